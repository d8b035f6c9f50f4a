package message;

import java.util.ArrayList;
import java.util.List;

/** Delivers messages between SDK modules by name space (e.g. "sys.ad"). */
public final class MessageCenter {
    private static final List<MessageFactory> factories = new ArrayList<>();

    private MessageCenter() {
    }

    public static synchronized void register(MessageFactory factory) {
        factories.add(factory);
    }

    /** Hands the message to every factory registered for the name space. */
    public static void send(String nameSpace, Message message) {
        List<MessageFactory> receivers;
        synchronized (MessageCenter.class) {
            // Copied under the lock, so a receiver may register a factory during delivery without
            // breaking the loop.
            receivers = new ArrayList<>(factories);
        }
        for (MessageFactory factory : receivers) {
            // A name space with no factory drops the message.
            if (factory.onGetNameSpace().equals(nameSpace)) factory.onReceive(message);
        }
    }
}
