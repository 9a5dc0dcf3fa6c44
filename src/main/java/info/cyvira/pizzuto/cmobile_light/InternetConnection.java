/*
 * Reports whether the device's active network exists and is connected. No active network gives
 * false rather than an exception, which is how the tests simulate a missing connection.
 */
package info.cyvira.pizzuto.cmobile_light;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetConnection {

    /* * true se la rete attiva e' connessa */
    public static boolean haveInternetConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo rete = cm.getActiveNetworkInfo();
        return rete != null && rete.isConnected();
    }
}
