package tracker;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.ixtafen.lib.sdk.R;

/**
 * After an ad could not be shown: tells the user when the device has no network.
 */
public final class NetworkCheckHelper {
    public static void check(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as no network, so the toast still shows.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that is present but not connected also counts as none.
        if (info == null || !info.isConnected()) {
            Toast.makeText(context, R.string.ixtafen_ad_network_error, Toast.LENGTH_SHORT).show();
        }
    }
}
