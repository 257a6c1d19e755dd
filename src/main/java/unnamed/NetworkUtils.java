/*
 * Reports whether the active network is connected and keeps the latest answer in the static
 * connected field.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    public static boolean connected;

    public static boolean isOnline(Context context) {
         ConnectivityManager cm = (ConnectivityManager)
            context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
         // No active network gives false. Otherwise the network must be connecting-or-connected,
         // available and connected, so a network that is still only connecting gives false.
         connected = (
                activeNetwork != null
                        && activeNetwork.isConnectedOrConnecting()
                        && cm.getActiveNetworkInfo().isAvailable()
                     && cm.getActiveNetworkInfo().isConnected());
        return connected;
    }
    
}
