package servertime;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.LongSupplier;

/**
 * Stands in for the outside web host whose HTTP Date header the policy SDK reads as server time
 * (PolicyHttpUtil.syncServerTime). Listens on loopback only and answers every GET with 200, an
 * empty body and a Date header taken from its clock. Point PolicyHttpUtil.serverTimeUrl (or the
 * system property ew.policy.server_time_url) at {@link #url()}.
 */
public final class ServerTimeServer implements AutoCloseable {
    private final ServerSocket socket;
    private final LongSupplier clock;
    private final Thread thread;

    public ServerTimeServer(LongSupplier clock) throws IOException {
        this.clock = clock;
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        thread = new Thread(this::serve, "server-time-stub");
        thread.setDaemon(true);
        thread.start();
    }

    public String url() {
        return "http://127.0.0.1:" + socket.getLocalPort() + "/";
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
                String line;
                while ((line = in.readLine()) != null && !line.isEmpty()) {
                    // request line and headers are not needed
                }
                SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("GMT"));
                String response = "HTTP/1.1 200 OK\r\nDate: " + format.format(new Date(clock.getAsLong()))
                        + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n";
                OutputStream out = client.getOutputStream();
                out.write(response.getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            } catch (IOException e) {
                // closed, or a client went away: go on with the next one
            }
        }
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
