/*
 * Static helpers that put the Robolectric device in a known state for the app's tests. They build
 * location fixes and grant location permissions. They turn GPS on with a given last known position
 * and make AsyncTask work run inline. They also give MainActivity's Geocoder a fixed locality and
 * drain the main looper. prepara must run before principale, so that the permissions and the
 * provider are in place when the screen starts.
 */
package info.cyvira.pizzuto.cmobile_light;

import android.Manifest;
import android.app.Application;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/* * la parte del dispositivo: permessi, GPS con ultima posizione, indirizzo del Geocoder */
class Dispositivo {

    static Location posizione(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // Each fix is stamped with the current time.
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /* * permessi concessi, GPS acceso con l'ultima posizione nota (o nessuna), task eseguiti subito */
    static LocationManager prepara(Location ultima) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A null argument means the GPS provider has no last known position.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, ultima);
        // AsyncTask background work then runs on the calling thread as soon as the task is
        // executed.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return lm;
    }

    /* * indirizzo che il Geocoder della schermata principale restituisce */
    static void localita(MainActivity main, String nome) {
        Address a = new Address(Locale.ITALY);
        a.setLocality(nome);
        // Reads MainActivity's private field by reflection, so it only works once the activity has
        // been created.
        Geocoder g = ReflectionHelpers.getField(main, "mGeocoder");
        shadowOf(g).setFromLocation(Collections.singletonList(a));
    }

    /* * schermata principale avviata, con "Roma" come localita' del Geocoder */
    static MainActivity principale() {
        // Stopping after start lets the Geocoder result be set before resume, so the first
        // locality lookup already gets "Roma".
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create().start();
        localita(c.get(), "Roma");
        return c.resume().visible().get();
    }

    static void attendi() {
        // Runs every task queued on the paused main looper, including work posted by callbacks and
        // finished tasks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
