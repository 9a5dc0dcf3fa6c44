/*
 * Robolectric tests for the whole app, run against a local ServerAzienda whose URL is placed in
 * MainActivity.url_x before each test. They seed the app database directly through Db, drive the
 * screens, and check three things: the stored rows, the latest dialog, and the data the fake
 * server received. Dispositivo.prepara, principale and attendi set up and run the main screen.
 * attendi is called after actions that depend on location updates or background work, before their
 * results are asserted. Several tests then stop the server or remove the network to check that
 * pending rows stay pending.
 */
package info.cyvira.pizzuto.cmobile_light;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CheckMobileTest {

    ServerAzienda server;
    /**
     * Field initializers run per test instance, so each test gets the application from a fresh
     * Robolectric environment.
     */
    Context app = RuntimeEnvironment.getApplication();
    SQLiteDatabase db;

    @Before
    public void avvia() throws Exception {
        server = new ServerAzienda();
        MainActivity.url_x = server.url();
        // Opening a writable database here makes Db create its tables before any test inserts
        // rows.
        db = new Db(app).getWritableDatabase();
    }

    @After
    public void ferma() {
        // Stopping an already stopped server has to be tolerated, because several tests stop it
        // themselves before this runs.
        server.stop();
    }

    /**
     * Takes alternating column/value pairs, e.g. ("matricola", "1001", "password", "rossi") gives
     * two columns; an odd count throws on the missing value.
     */
    private void inserisci(String tabella, String... campiValori) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < campiValori.length; i += 2) {
            v.put(campiValori[i], campiValori[i + 1]);
        }
        db.insert(tabella, null, v);
    }

    private String leggi(String sql, String... args) {
        // Returns the first column of the first row; a query with no rows throws instead of
        // returning null.
        return DatabaseUtils.stringForQuery(db, sql, args);
    }

    /**
     * Fixed entry for employee 1001 on one date; only the time and the sent flag vary, so tests
     * can pick rows out by ora.
     */
    private void timbratura(String ora, String inviato) {
        inserisci("timbrature", "data", "2026-12-18", "ora", ora, "matricola", "1001", "e_u", "E",
                "causale", "ORD", "gps", "41.9,12.4", "luogo", "Via Roma #2", "inviato", inviato);
    }

    private static String testo(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String messaggio() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Joins title and message with " / " so one assertEquals checks both.
        return shadowOf(d).getTitle() + " / " + shadowOf(d).getMessage();
    }

    private static void clicca(android.app.Activity a, int id) {
        a.findViewById(id).performClick();
        // Waiting after each click lets screens that start work on click settle before the caller
        // asserts.
        Dispositivo.attendi();
    }

    /* * rete attiva, null senza rete */
    private void rete(NetworkInfo attiva) {
        // Passing null makes the app see no active network.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(attiva);
    }

    /* * connessione, posizione e localita', poi GPS spento */
    @Test
    public void principaleMostraPosizioneEGpsSpento() {
        LocationManager lm = Dispositivo.prepara(Dispositivo.posizione(41.9028, 12.4964));
        MainActivity main = Dispositivo.principale();
        shadowOf(lm).simulateLocation(Dispositivo.posizione(41.9100, 12.5100));
        Dispositivo.attendi();
        assertEquals("CONNESSO", testo(main, R.id.tConnessioneMain));
        assertEquals(View.VISIBLE, main.findViewById(R.id.Iconnesso).getVisibility());
        // The displayed coordinates follow the simulated fix, 41.9100/12.5100, shown with two
        // decimals, not the prepared starting position.
        assertEquals("41.91", testo(main, R.id.tLatMain));
        assertEquals("12.51", testo(main, R.id.tLongMain));
        assertEquals("Roma", testo(main, R.id.tLocation));
        assertEquals(View.VISIBLE, main.findViewById(R.id.imageView15).getVisibility());

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Dispositivo.attendi();
        assertEquals("No GPS", testo(main, R.id.tLatMain));
        assertEquals(View.VISIBLE, main.findViewById(R.id.iGps_No).getVisibility());
        assertEquals("Disabled provider gps", ShadowToast.getTextOfLatestToast());

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Dispositivo.attendi();
        // Turning GPS back on resets the label to "Ricerca..." until a new fix arrives.
        assertEquals("Ricerca...", testo(main, R.id.tLatMain));
    }

    /* * senza permessi il messaggio, col GPS spento l'avviso e le impostazioni; nessun provider attivo: si attende il GPS */
    @Test
    public void principaleSenzaPermessiEGps() {
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.textView12).getVisibility());
        assertEquals("Permessi Gps assenti !! / impostare i permessi gps per l'app CheckMobile !", messaggio());
        // After the permission dialog, the next started activity must be the location settings
        // screen.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
        // A fresh MainActivity is needed because the permission and provider state are read during
        // setup.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("No GPS", testo(main, R.id.tLatMain));
    }

    /* * aggiornamento del personale dal server, server irraggiungibile (tabelle invariate) e senza rete */
    @Test
    public void aggiornaPersonale() {
        Dispositivo.prepara(null);
        request r = Robolectric.buildActivity(request.class).setup().get();
        Dispositivo.attendi();
        assertEquals("rossi", leggi("SELECT password FROM personale WHERE matricola='1001'"));
        assertEquals("3", leggi("SELECT count(*) FROM personale"));
        assertEquals("Straordinario", leggi("SELECT descr FROM causale WHERE cod='STR'"));
        assertEquals("2", leggi("SELECT count(*) FROM posizioni_gps"));
        assertEquals("Sede centrale", leggi("SELECT descr FROM set_gps WHERE matricola='admin' AND inviato='1'"));
        // Passwords are masked in the list, so only the asterisks are checked.
        assertTrue(testo(r, R.id.tTmulti).contains("1002 : ************"));
        assertEquals("AGGIORNAMETO / Operazione eseguita!", messaggio());

        server.stop();
        Robolectric.buildActivity(request.class).setup();
        Dispositivo.attendi();
        // After the server stops, the counts match the first run, so a failed update leaves
        // existing rows in place.
        assertEquals("3", leggi("SELECT count(*) FROM personale"));
        assertEquals("2", leggi("SELECT count(*) FROM causale"));

        rete(null);
        Robolectric.buildActivity(request.class).setup();
        // With no network, the check comes before any request, so the dialog appears without
        // waiting.
        assertEquals("CONNESSIONE ASSENTE ! / controllare connessione internet !", messaggio());
    }

    /* * accesso negato, senza rete, accesso al menu, server irraggiungibile, senza posizione GPS */
    @Test
    public void accesso() {
        inserisci("personale", "matricola", "1001", "password", "rossi");
        LocationManager lm = Dispositivo.prepara(Dispositivo.posizione(41.9028, 12.4964));
        MainActivity main = Dispositivo.principale();
        ((TextView) main.findViewById(R.id.InputUser)).setText("1001");
        ((TextView) main.findViewById(R.id.inputPassword)).setText("bianchi");
        clicca(main, R.id.bLogin);
        assertEquals("Accesso Negato / Matricola o password non corrette!", messaggio());

        ((TextView) main.findViewById(R.id.inputPassword)).setText("rossi");
        // The real network info is saved here so that rete(attiva) can restore it after the
        // offline check.
        NetworkInfo attiva = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        rete(null);
        clicca(main, R.id.bLogin);
        assertEquals("Internet Assente ! / Controllare connessione dati", messaggio());

        rete(attiva);
        clicca(main, R.id.bLogin);
        Intent menu = shadowOf(main).getNextStartedActivity();
        assertEquals(menu.class.getName(), menu.getComponent().getClassName());
        assertEquals("1001", menu.getStringExtra("usr"));
        // A successful login also pulls this user's fixed position from the server into set_gps.
        assertEquals("Cantiere Nord", leggi("SELECT descr FROM set_gps WHERE matricola='1001'"));

        server.stop();
        clicca(main, R.id.bLogin);
        // With the server down, a second login must not duplicate or drop the stored fixed
        // position: the count stays at 1.
        assertEquals("1", leggi("SELECT count(*) FROM set_gps WHERE matricola='1001'"));

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Dispositivo.attendi();
        clicca(main, R.id.bLogin);
        // Login refuses to proceed once GPS is disabled, even with valid credentials and network.
        assertEquals("Impossibile accedere ! / Necessaria posizione GPS", messaggio());
    }

    /* * all'avvio i GPS fissi nuovi, alla ripresa le timbrature in attesa; server irraggiungibile: restano da inviare */
    @Test
    public void invioAutomatico() {
        inserisci("set_gps", "matricola", "admin", "lat", "41.0", "lng", "12.0", "descr", "Deposito 1&2", "inviato", "0");
        inserisci("set_gps", "matricola", "1002", "lat", "45.0", "lng", "9.0", "descr", "Filiale", "inviato", "1");
        timbratura("08:00:00", "NO");
        Dispositivo.prepara(Dispositivo.posizione(41.9028, 12.4964));
        Dispositivo.principale();

        // server.fisse keeps each received fixed position as an array whose index 3 is the
        // description; the last entry is the latest. The "&" checks that the value survives
        // encoding.
        assertEquals("Deposito 1&2", server.fisse.get(server.fisse.size() - 1)[3]);
        assertEquals("1", leggi("SELECT inviato FROM set_gps WHERE descr='Deposito 1&2'"));
        // Startup leaves no non-admin set_gps rows: the 1002 row inserted above with inviato "1"
        // is gone.
        assertEquals("0", leggi("SELECT count(*) FROM set_gps WHERE matricola<>'admin'"));
        assertEquals("08:00:00", server.timbrature.get(0).get("ora"));
        assertEquals("Via Roma #2", server.timbrature.get(0).get("luogo"));
        assertEquals("SI", leggi("SELECT inviato FROM timbrature"));

        server.stop();
        timbratura("10:00:00", "NO");
        inserisci("set_gps", "matricola", "admin", "lat", "42.0", "lng", "13.0", "descr", "Porto", "inviato", "0");
        Dispositivo.principale();
        // With the server stopped, the new punch and the new fixed position both keep their unsent
        // flags.
        assertEquals("NO", leggi("SELECT inviato FROM timbrature WHERE ora='10:00:00'"));
        assertEquals("0", leggi("SELECT inviato FROM set_gps WHERE descr='Porto'"));
    }

    /* * ogni pulsante del menu apre la sua schermata con la matricola */
    @Test
    public void menuApreLeSchermate() {
        Intent i = new Intent(app, menu.class).putExtra("usr", "1001");
        menu m = Robolectric.buildActivity(menu.class, i).setup().get();
        // pulsanti and schermate are parallel arrays: button k must open screen k.
        int[] pulsanti = {R.id.bPresenze, R.id.bSincro, R.id.button3, R.id.bLista};
        Class<?>[] schermate = {Check.class, sincro.class, password.class, presenze.class};
        for (int k = 0; k < pulsanti.length; k++) {
            clicca(m, pulsanti[k]);
            Intent aperta = shadowOf(m).getNextStartedActivity();
            assertEquals(schermate[k].getName(), aperta.getComponent().getClassName());
            assertEquals("1001", aperta.getStringExtra("usr"));
        }
        clicca(m, R.id.bEsci);
        assertTrue(m.isFinishing());
    }

    /* * entrata presso una posizione fissa, uscita altrove, la lista le mostra */
    @Test
    public void timbraEntrataEUscita() {
        inserisci("causale", "cod", "ORD", "descr", "Ordinario");
        inserisci("causale", "cod", "STR", "descr", "Straordinario");
        inserisci("set_gps", "matricola", "1001", "lat", "41.9100", "lng", "12.5100", "descr", "Cantiere Nord", "inviato", "1");
        // 41.9103,12.5102 is about 37 m from Cantiere Nord, inside Check's 100 m radius, so the
        // entry takes that label.
        MainActivity.latx = "41.9103";
        MainActivity.longx = "12.5102";
        MainActivity.gpsx = "41.9103,12.5102";
        MainActivity.luogox = "Roma";
        Intent i = new Intent(app, Check.class).putExtra("usr", "1001");

        Check entrata = Robolectric.buildActivity(Check.class, i).setup().get();
        ((Spinner) entrata.findViewById(R.id.spinnerCausale)).setSelection(1);
        clicca(entrata, R.id.bEntrata);
        assertEquals("TIMBRATURA / Operazione eseguita!", messaggio());
        assertEquals("1001|E|STR|41.9103,12.5102|Cantiere Nord|NO",
                leggi("SELECT matricola||'|'||e_u||'|'||causale||'|'||gps||'|'||luogo||'|'||inviato FROM timbrature"));

        // Moving latitude to 41.8000 puts the device about 12 km away, so the exit falls back to
        // luogox "Roma" and the spinner default ORD.
        MainActivity.latx = "41.8000";
        Check uscita = Robolectric.buildActivity(Check.class, i).setup().get();
        clicca(uscita, R.id.bUscita);
        assertEquals("U|ORD|Roma", leggi("SELECT e_u||'|'||causale||'|'||luogo FROM timbrature WHERE _id=2"));

        presenze lista = Robolectric.buildActivity(presenze.class, i).setup().visible().get();
        RecyclerView rv = lista.findViewById(R.id.recyclerViewpresenze);
        assertEquals(2, rv.getAdapter().getItemCount());
        // Child 0 is the exit, so the list shows the newer punch first.
        assertEquals("U", ((TextView) rv.getChildAt(0).findViewById(R.id.tE_Uitem)).getText().toString());
    }

    /* * sincronizzazione manuale, con e senza record in attesa; pagina di errore: restano in attesa */
    @Test
    public void sincroInviaInAttesa() {
        Dispositivo.prepara(null);
        Robolectric.buildActivity(sincro.class).setup();
        // With nothing pending, the sync screen reports it at once.
        assertEquals("AGGIORNAMENTO / Nessun record in attesa!", messaggio());

        timbratura("09:00:00", "NO");
        inserisci("set_gps", "matricola", "admin", "lat", "41.0", "lng", "12.0", "descr", "Magazzino A&B", "inviato", "0");
        sincro s = Robolectric.buildActivity(sincro.class).setup().get();
        assertEquals("AGGIORNAMENTO / Operazione Completata!", messaggio());
        Dispositivo.attendi();
        assertEquals("SI", leggi("SELECT inviato FROM timbrature"));
        assertEquals("1001", server.timbrature.get(0).get("matricola"));
        assertEquals("Via Roma #2", server.timbrature.get(0).get("luogo"));
        assertEquals("Magazzino A&B", server.fisse.get(server.fisse.size() - 1)[3]);
        assertTrue(testo(s, R.id.eTimbratureSincro).contains("1001  2026-12-18  09:00:00"));

        // Swapping the path segment makes the server answer with an error page instead of the
        // endpoint.
        MainActivity.url_x = server.url().replace("CheckMobile", "Altro"); // pagina di errore 404
        timbratura("10:00:00", "NO");
        Robolectric.buildActivity(sincro.class).setup();
        Dispositivo.attendi();
        // An error page must not count as success, so the row stays "NO".
        assertEquals("NO", leggi("SELECT inviato FROM timbrature WHERE ora='10:00:00'"));
    }

    /* * la nuova password e' salvata e inviata alla ripresa della schermata principale */
    @Test
    public void cambioPassword() {
        inserisci("personale", "matricola", "1001", "password", "rossi");
        // The main screen's static credentials are set to match the stored row before the password
        // screen runs.
        MainActivity.Usrx = "1001";
        MainActivity.Passx = "rossi";
        password p = Robolectric.buildActivity(password.class, new Intent(app, password.class).putExtra("usr", "1001")).setup().get();
        ((TextView) p.findViewById(R.id.InputPasswordPass)).setText("nuova#1");
        clicca(p, R.id.button4);
        assertEquals("RESET PASSWORD / Operazione eseguita!", messaggio());
        assertEquals("nuova#1", leggi("SELECT password FROM personale WHERE matricola='1001'"));

        Dispositivo.prepara(Dispositivo.posizione(41.9028, 12.4964));
        Dispositivo.principale();
        // The new password reaches the server only when the main screen runs again, not when it is
        // saved.
        assertEquals("nuova#1", server.personale.get("1001"));
    }

    /* * le ultime 10 timbrature, la piu' recente per prima */
    @Test
    public void listaUltimeDieci() {
        for (int k = 0; k < 11; k++) {
            // Eleven punches from 07:00:00 to 17:00:00 (7 + 10); the list should drop the oldest
            // and start with 17:00:00.
            timbratura(String.format("%02d:00:00", 7 + k), "SI");
        }
        presenze lista = Robolectric.buildActivity(presenze.class).setup().visible().get();
        RecyclerView rv = lista.findViewById(R.id.recyclerViewpresenze);
        assertEquals(10, rv.getAdapter().getItemCount());
        assertEquals("17:00:00", ((TextView) rv.getChildAt(0).findViewById(R.id.tOraItem)).getText().toString());
    }
}
