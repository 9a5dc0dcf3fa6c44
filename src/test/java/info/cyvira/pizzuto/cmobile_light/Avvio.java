/*
 * Starts the app's main screen under Robolectric against the local test server and prints what it
 * shows. The server URL is placed in MainActivity.url_x before the activity exists. The device
 * gets permissions and a last known position in Rome, and the test then simulates a fix at the
 * same point. After the main looper is drained, it prints the connection, latitude, longitude and
 * locality labels. It asserts nothing.
 */
package info.cyvira.pizzuto.cmobile_light;

import android.location.LocationManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/* *****************************************************************
 *  Avvio dell'app nel suo ospite (Robolectric), col server di prova:
 *  mvn -q test -Dtest=Avvio   stampa cio' che mostra la schermata principale
 * *****************************************************************/
@RunWith(RobolectricTestRunner.class)
public class Avvio {

    @Test
    public void avvia() throws Exception {
        ServerAzienda server = new ServerAzienda();
        // Must be set before the activity is built, since the screen contacts the server while it
        // starts.
        MainActivity.url_x = server.url();
        LocationManager lm = Dispositivo.prepara(Dispositivo.posizione(41.9028, 12.4964));
        MainActivity main = Dispositivo.principale();
        shadowOf(lm).simulateLocation(Dispositivo.posizione(41.9028, 12.4964));
        // Lets the location callbacks posted to the main looper update the labels before they are
        // read.
        Dispositivo.attendi();
        for (int id : new int[]{R.id.tConnessioneMain, R.id.tLatMain, R.id.tLongMain, R.id.tLocation}) {
            System.out.println(main.getResources().getResourceEntryName(id) + ": " + ((TextView) main.findViewById(id)).getText());
        }
        server.stop();
    }
}
