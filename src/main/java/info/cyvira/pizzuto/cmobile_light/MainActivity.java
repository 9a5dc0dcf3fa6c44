/*
 * Login screen that tracks the device position and pushes records kept in the local database to a
 * remote server. onStart uploads unsent set_gps rows, deletes non-admin set_gps rows, checks the
 * GPS provider, chooses a location provider and wires the buttons. onResume registers for location
 * updates and, when online, uploads unsent timbrature rows and a changed password. Location
 * callbacks set ConGps and the static gpsx, latx, longx and luogox strings. Login opens the menu
 * only when the credentials match personale, a fix exists and the device is online. AsyncTasks
 * share client, response and valori, and their completion handlers write back into the database.
 */
package info.cyvira.pizzuto.cmobile_light;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself with the LocationManager, so the LocationListener callbacks below
 * update both the screen and the static position fields.
 */
public class MainActivity extends AppCompatActivity implements LocationListener {


    /**
     * Helper for the local database, built with this activity as context; each use opens a fresh
     * handle into dbl or dbs and closes it again.
     */
    Db Db1 = new Db(this);
    /**
     * Shared handles: dbl is used for reads and dbs for writes. The login handler, the sync
     * methods and the async completion handlers all reassign them, so each use opens and closes
     * them in the same block.
     */
    SQLiteDatabase dbl,dbs;
    /**
     * Shared cursor that is reassigned by login and by every sync method; each of them closes it
     * before returning.
     */
    Cursor cur = null;
    protected TextView username, password, connect, latitudine, longitudine ,locate,MsgPermessi;
    Button login,aggiornaDB;
    String checkPsw;
    Context context=this;
    /**
     * Replaced with a new client in onStart; every AsyncTask below reads whichever instance is
     * current when it runs.
     */
    OkHttpClient client = new OkHttpClient();
    /**
     * Written by the doInBackground of every AsyncTask and then returned from it, so its value
     * belongs to the most recent request.
     */
    private String response;
    /**
     * Base prefix for every server script name used below; it is static, so every instance shares
     * the same value.
     */
    protected  static String url_x="https://server.example/public/CheckMobile/";
    /**
     * Reused by each database write in the completion handlers, which clear it first so that
     * columns from a previous row do not leak into the next write.
     */
    ContentValues valori = new ContentValues();
    private ImageView no_connesso,connesso,Gps_no,Gps;
    /**
     * Static values that outlive this screen: Usrx and Passx are set on a matching login, gpsx is
     * "no" until a fix arrives, and latx, longx and luogox hold the last fix and its locality.
     */
    protected static  String Usrx,gpsx,Passx,latx,longx,luogox;
    private EditText MultiGps;
    /**
     * Set to 0 when no fix is available and to 1 once onLocationChanged has run; login refuses
     * entry while it is below 1.
     */
    private int ConGps=0;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        username = findViewById(R.id.InputUser);
        password = findViewById(R.id.inputPassword);

        connect = findViewById(R.id.tConnessioneMain);
        latitudine = findViewById(R.id.tLatMain);
        longitudine = findViewById(R.id.tLongMain);
        locate = findViewById(R.id.tLocation);
        login = findViewById(R.id.bLogin);
        aggiornaDB =findViewById(R.id.bSincroPersonale);

        no_connesso =findViewById(R.id.iConnessoNo);
        connesso = findViewById(R.id.Iconnesso);
        Gps_no=findViewById(R.id.iGps_No);
        Gps=findViewById(R.id.imageView15);
        MsgPermessi= findViewById(R.id.textView12);

        // Readers of gpsx see "no" until the first fix replaces it with "lat,lng".
        gpsx="no";
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A fresh client is built on every start, and all later requests use this instance.
        client = new OkHttpClient();
        /* *******************************
        *      sincro gps fissi
        **********************************/
        Log.d("PRE_SINCRONIZZA2","chiamata Sincronizza2");
        // sincronizza2 reads the unsent set_gps rows through a cursor synchronously, so they are
        // captured before the delete below runs. Only the HTTP requests run later in the
        // background.
        sincronizza2();
        // After login, getContent3 fills set_gps again with the rows downloaded for that user.
        dbs = Db1.getWritableDatabase();
        dbs.delete("set_gps","matricola <> 'admin'",null); //cancella set_gps tranne utente admin
        dbs.close();


        /**************************************
         verifica provider GPS abilitato
         ****************************************/
            final boolean enabled = ((LocationManager) getSystemService(Context.LOCATION_SERVICE))
                .isProviderEnabled(LocationManager.GPS_PROVIDER);

            // When GPS is off, the dialog is shown and the location settings screen opens at once;
            // neither step waits for OK to be pressed.
            if (!enabled) {Log.d("provider gps",": non abilitati i permessi");
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle("Permessi Gps assenti !!");
                builder.setMessage("impostare i permessi gps per l'app CheckMobile !");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();

                Intent  e = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(e);
            }


        /*******************************************
         *      riprendere posizione da Gps
         *******************************************/
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            // Creating an empty criteria object
            Criteria criteria = new Criteria();
            // Coarse accuracy and medium power widen the candidates for getBestProvider, and its
            // true argument limits the result to providers that are currently enabled.
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            criteria.setPowerRequirement(Criteria.POWER_MEDIUM);

        // Getting the name of the best provider
             provider = locationManager.getBestProvider(criteria, true);
        if (provider == null) provider = LocationManager.GPS_PROVIDER; // nessun provider attivo: si attende il GPS

        // Getting Current Location From GPS
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Returning here also skips the click listeners set further down, so the login,
            // aggiornaDB and Gps_no buttons do nothing until a later onStart runs with permission
            // granted.
            Toast.makeText(this, "Abilitare I permessi in Gps ",  Toast.LENGTH_SHORT).show();
            MsgPermessi.setVisibility(View.VISIBLE);
            return;
        }
        else {
            MsgPermessi.setVisibility(View.GONE);
        }
        // The cached fix can be null when the provider has not reported a position yet, which is
        // what the branch below handles.
        Location location = locationManager.getLastKnownLocation(provider);

        // The geocoder has to exist before onLocationChanged runs, because that method resolves
        // the locality through it.
        mGeocoder = new Geocoder(this, Locale.getDefault());
        if (location != null) {
            System.out.println("Provider " + provider + " has been selected.");
            // The cached fix is fed through the normal callback so that the screen, ConGps and the
            // static fields are filled at once. Updates are then requested every 1000 ms or every
            // 1 m of movement.
            onLocationChanged(location);
            locationManager.requestLocationUpdates(provider, 1000, 1, this);
        } else {
            // With no cached fix, no updates are registered here; onResume registers them and the
            // first real fix sets ConGps to 1.
            ConGps=0;
            latitudine.setText("No Provider");
            longitudine.setText("No Provider");
            Gps_no.setVisibility(View.VISIBLE);
            Gps.setVisibility(View.INVISIBLE);

            connect.setText("NON CONNESSO");
        }

        /**************************************
         *      aggiornamento personale
         **************************************/
        aggiornaDB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes whatever matricola is currently typed in the field, which may be empty,
                // as the usr extra.
                Intent i = new Intent(getApplicationContext(),request.class);
                i.putExtra("usr", "" + username.getText());
                startActivity(i);
            }
        });

        /**************************************
         *      nuova richiesta posizione
         **************************************/
        Gps_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the lifecycle method directly to request updates again and to rerun the
                // online sync.
                onResume();
           }
        });

        /**************************************
         *      verifie utente e password
         *      memorie password
         **************************************/
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The typed matricola and password are bound as query parameters and compared with
                // the personale table; one or more matching rows means access is allowed.
                dbl = Db1.getReadableDatabase();
                cur = dbl.rawQuery("SELECT * FROM personale where " +
                        "matricola=? and " +
                        "password=?", new String[]{"" + username.getText(), "" + password.getText()});
                Log.d("user", ":" + username.getText());
                Log.d("conto", ":" + cur.getCount());

                if (cur.getCount() > 0) { //si puo accedere
                    // Both values are saved before the GPS and network checks, so they are set
                    // even when entry is then refused. sincronizza3 compares Passx with the stored
                    // password.
                    Passx = password.getText().toString();
                    Usrx = username.getText().toString();
                    Intent e = new Intent(getApplicationContext(), menu.class);
                    if (ConGps < 1) { //posizione GPS non ancora acquisita
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setTitle("Impossibile accedere !");
                        builder.setMessage("Necessaria posizione GPS");
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.show();
                        // onResumeFragments is called right after the dialog is shown.
                        onResumeFragments();
                    }
                    else { //abilitato GPS proseguire
                        //verificare connesione internet prima di entrare nel menù
                        if (InternetConnection.haveInternetConnection(MainActivity.this)) {
                            e.putExtra("pag", "main");
                            e.putExtra("usr",""+username.getText());
                            Log.d("usr 1","USR:"+username.getText());
                            // Starts the download of fixed positions in the background; the menu
                            // opens immediately afterwards and does not wait for it to finish.
                            getContent3();

                            startActivity(e);
                        } else { //no internet connection
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setTitle("Internet Assente !");
                            builder.setMessage("Controllare connessione dati");
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.show();
                            onResumeFragments();
                        }
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle("Accesso Negato");
                    builder.setMessage("Matricola o password non corrette!");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Do nothing, but close the dialog
                        }
                    });
                    builder.show();
                    onResumeFragments();
                }
                /* * chiude il database
                 * * ********************/
                cur.close();
                // Both the cursor and the read handle are closed on every path, including after an
                // access denial.
                dbl.close();
            }
        });
    }

    /**
     * Created in onStart and used by getCityNameByCoordinates.
     */
    private Geocoder mGeocoder;
    private LocationManager locationManager;
    /**
     * Chosen in onStart; it falls back to GPS_PROVIDER when no enabled provider matches the
     * criteria.
     */
    private String provider;

    @Override
    protected void onResume() {
        super.onResume();

        // Without location permission, the update request and the sync below are both skipped.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // locationManager and provider are set in onStart, which Android runs before onResume. Any
        // later direct call reuses the same provider.
        locationManager.requestLocationUpdates(provider, 1000, 1, this);

        if (InternetConnection.haveInternetConnection(this)) {
            Log.i("CONN..ON RESUME ", "Presente!");
            connect.setText("CONNESSO");
            connesso.setVisibility(View.VISIBLE);
            no_connesso.setVisibility(View.INVISIBLE);
            /* *
             *  aggiornare le timbrature sul server
             */
            Log.d("PRE_SINCRONIZZA","chiamata Sincronizza");
            // sincronizza uploads pending timbrature; sincronizza3 then sends the stored password
            // when it differs from the one used at login.
            sincronizza();
            Log.d("PRE_SINCRONIZZA3","chiamata Sincronizza3");
            sincronizza3();
        }else {
            Log.e("CONNESSIONE Internet","Assente!");
            connect.setText("NON CONNESSO");
            connesso.setVisibility(View.INVISIBLE);
            no_connesso.setVisibility(View.VISIBLE);
        }


    }

    //**************** GPS gestione ****************************

    @Override
    protected void onPause() {
        super.onPause();
        // Matches the request made in onResume, so location updates stop while the screen is not
        // in the foreground.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        Double lat = location.getLatitude();
        Double lng = location.getLongitude();
        ConGps=1; //posizione GPS acquisita

        String localita = "";
        try {
            // When the geocoder finds no address the result is null, and setText(null) shows empty
            // text. When an IOException is thrown, locate keeps its previous text.
            localita= getCityNameByCoordinates(lat, lng,1);
            locate.setText( localita );
        } catch (IOException e) {
            e.printStackTrace();
        }

        latitudine.setText(String.valueOf(lat));
        longitudine.setText(String.valueOf(lng));
        Gps_no.setVisibility(View.INVISIBLE);
        Gps.setVisibility(View.VISIBLE);
        // luogox copies whatever locate shows now, which is the new locality or the old text left
        // after a geocoder failure.
        luogox =locate.getText().toString();
        // For a fix at lat 45.1 and lng 9.2 this gives gpsx "45.1,9.2", latx "45.1" and longx
        // "9.2".
        gpsx=lat.toString()+","+lng.toString();
        latx=lat.toString();
        longx=lng.toString();

        Log.d("GPSX",""+gpsx);


    }

    private String getCityNameByCoordinates(double lat, double lon, int i) throws IOException {

        // At most one result is requested; the call blocks the calling thread, which here is the
        // UI thread.
        List<Address> addresses = mGeocoder.getFromLocation(lat, lon, 1);
        if (addresses != null && addresses.size() > 0) {
            // Only the locality of the first address is returned, and that locality can itself be
            // null.
            return addresses.get(0).getLocality();
        }

        return null;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {
        Toast.makeText(this, "Enabled new provider " + provider,Toast.LENGTH_SHORT).show();
        // The next onLocationChanged sets ConGps back to 1; until then login is refused.
        ConGps=0;//si aspetta posizione gps
        latitudine.setText("Ricerca...");
        longitudine.setText("Ricerca...");
        locate.setText("Ricerca...");
        Gps.setVisibility(View.VISIBLE);
        gpsx="no";
    }

    @Override
    public void onProviderDisabled(String provider) {
        Toast.makeText(this, "Disabled provider " + provider,Toast.LENGTH_SHORT).show();
        // Along with gpsx "no", this blocks login until the provider is enabled again and a new
        // fix arrives.
        ConGps=0;//GPS disabilitato impossibile accedere.
        Gps_no.setVisibility(View.VISIBLE);
        Gps.setVisibility(View.INVISIBLE);
        latitudine.setText("No GPS");
        longitudine.setText("No GPS");
        locate.setText("");
        gpsx="no";
    }
    /**************************************************
    /********* fine gps **********************
     **************************************************/


    /*******************************************
     * *
     * *  sincronizza presenze dal telefono a server
     * * ******************************************/
    private void sincronizza(){
        String Stringa_invio=""; String data1,ora1,matricola1,e_u1,causale1,gps1,luogo1;

        dbl = Db1.getReadableDatabase();
        // Rows still marked 'NO' have not been confirmed by the server; the completion handler
        // below changes them to 'SI'.
        cur = dbl.rawQuery("SELECT * FROM timbrature where inviato ='NO'" ,null);

        String url1=url_x+"scriviTimbrature.php?";

        Log.d("PRE_SINCRONIZZA","" + Stringa_invio);

        int conto = cur.getCount();
        Log.d("conto",""+conto);
        if(conto >0) {

            // Each pending row gets its own AsyncTask. With the default executor these tasks run
            // one after another.
            while (cur.moveToNext()) {
                String id = cur.getString(0);
                 data1 = cur.getString(1);
                 ora1 = cur.getString(2);
                 matricola1 = cur.getString(3);
                 e_u1 = cur.getString(4);
                 causale1 = cur.getString(5);
                 gps1 = cur.getString(6);
                 luogo1 = cur.getString(7);

                             // Only causale and luogo are URL-encoded; the other columns are
                             // appended as stored. For example, causale "uscita pranzo" is sent as
                             // "uscita%20pranzo".
                             Stringa_invio=url1+
                            "data="+data1+"&"+
                            "ora="+ora1+"&"+
                            "matricola="+matricola1+"&"+
                            "e_u="+e_u1+"&"+
                            "causale="+Uri.encode(causale1)+"&"+
                            "gps="+gps1+"&"+
                            "id="+id+"&"+
                            "luogo="+Uri.encode(luogo1);
                Log.d("STr",""+Stringa_invio);
                // The anonymous task needs an effectively final copy of the URL built in this pass
                // of the loop.
                final String finalStringa_invio = Stringa_invio;

                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... params) {

                        try {
                            // Stores the reply in the shared response field and returns it, so
                            // onPostExecute receives the reply for this row.
                            response = RestCall.get(client, ""+finalStringa_invio);
                           Log.d("Response",response);
                        } catch (IOException e) {
                            e.printStackTrace();
                            return null; // invio fallito: il record resta da inviare
                        }
                        return response;
                    }

                    @Override
                    protected void onPostExecute(String response) {
                        super.onPostExecute(response);
                        if (response == null) return; // si riprova alla prossima sincronizzazione
                        // The response must contain at least one double quote, and the piece after
                        // the first quote is taken as the row id; for example, the reply "17" in
                        // quotes splits into "" and "17".
                        String[] A=response.split("\""); // A[1] recordid
                        /*******************************
                         *  UPDATE a SI il record
                         *  con _id A[1]
                         *******************************/
                        valori.clear();
                        // A writable handle is opened and closed inside each completion handler,
                        // on the UI thread.
                        dbs = Db1.getWritableDatabase();

                        valori.put("inviato", "SI");

                        // Marking the row SI stops the next sincronizza from sending it again. If
                        // the id matches no row, nothing changes.
                        dbs.update("timbrature", valori, "_id=?", new String[]{A[1]});
                        Log.d("UPDATE OK", "" + A[1]);
                        dbs.close();


                    }
                }.execute();

            }

        }
        // The cursor can be closed while the tasks are still running, because each task holds only
        // its copied URL.
        cur.close();
        dbl.close();

    }

    /*******************************************
     * *  sincronizza set_gps dal telefono a server
     * * ******************************************/
    private void sincronizza2(){
        String Stringa_invio=""; String id;

        dbl = Db1.getReadableDatabase();
        // set_gps marks its sent state with '0' and '1', unlike the 'NO' and 'SI' used in
        // timbrature. Rows downloaded by getContent3 are saved as '1', so they are never uploaded.
        cur = dbl.rawQuery("SELECT * FROM set_gps where inviato ='0'" ,null);

        String url1=url_x+"scriviGpsFissi.php?";

        Log.d("PRE_SINCRONIZZA2","" + Stringa_invio);

        int conto = cur.getCount();
        Log.d("conto2",""+conto);
        if(conto >0) {

            while (cur.moveToNext()) {
                id = cur.getString(0);
                String matricola = cur.getString(1);
                String lat = cur.getString(2);
                String lng = cur.getString(3);
                String descr = cur.getString(4);


                // Only descr is URL-encoded; matricola, lat, lng and id are sent as stored.
                Stringa_invio=url1+
                        "matricola="+matricola+"&"+
                        "lat="+lat+"&"+
                        "lng="+lng+"&"+
                        "descr="+Uri.encode(descr)+"&"+
                        "id="+id;
                Log.d("STr2",""+Stringa_invio);
                final String finalStringa_invio = Stringa_invio;
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... params) {

                        try {
                            response = RestCall.get(client, ""+finalStringa_invio);
                            Log.d("Response",response);
                        } catch (IOException e) {
                            e.printStackTrace();
                            return null; // invio fallito: il record resta da inviare
                        }
                        return response;
                    }

                    @Override
                    protected void onPostExecute(String response) {
                        super.onPostExecute(response);
                        if (response == null) return; // si riprova alla prossima sincronizzazione
                        String[] A=response.split("\""); // A[1] recordid
                        /*******************************
                         *  UPDATE a 1 il record
                         *  con _id A[1]
                         *******************************/
                        valori.clear();
                        dbs = Db1.getWritableDatabase();

                        valori.put("inviato", "1");

                        // Setting inviato to '1' confirms the upload, so the next onStart does not
                        // send this row again.
                        dbs.update("set_gps", valori, "_id=?", new String[]{A[1]});
                        Log.d("UPDATE OK", "" + A[1]);
                        dbs.close();

                    }
                }.execute();




            }

        }
        cur.close();
        dbl.close();

    }
    /*******************************************
     * *  sincronizza password dal telefono a server
     * * ******************************************/
    private void sincronizza3(){
        String Stringa_invio="";
        dbl = Db1.getReadableDatabase();
        // String.valueOf turns a null Usrx into the text "null" before any login, so the query
        // then looks for that literal matricola.
        cur = dbl.rawQuery("SELECT * FROM personale where matricola = ?" ,new String[]{String.valueOf(Usrx)});
        int conto = cur.getCount();
        Log.d("Usrx3",""+Usrx);
        Log.d("conto3",""+conto);
        if(conto >0) {
            cur.moveToFirst();
            // Column 2 is read as the stored password, and its value is compared with the password
            // typed at login.
            String NewPassw=cur.getString(2);
            String url1=url_x+"scriviPassword.php?";
            Log.d("PRE_SINCRONIZZA3","" + Stringa_invio);
            Log.d("Matricola",""+Usrx);
            // For example, after a login with "abc" a stored password of "xyz" is sent to the
            // server, while a stored "abc" sends nothing.
            if (!NewPassw.equals(Passx) ) { //si invia la nuova password da salvare
                Stringa_invio = url1 +
                        "matric=" + Usrx + "&" +
                        "passw=" + Uri.encode(NewPassw);
                Log.d("STr3", "" + url1 + "matric=" + Usrx);
                final String finalStringa_invio = Stringa_invio;

                // This task has no completion handler and nothing is written back to the database,
                // so the same password is sent again on each onResume while the two values still
                // differ.
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... params) {

                        try {
                            response = RestCall.get(client, ""+finalStringa_invio);
                            Log.d("Response",response);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return response;
                    }

                }.execute();
            }

        }
        cur.close();
        dbl.close();
    }


    /*******************************************
     *  update a SI del record con _id=1
     *
     */
    private void Up (){
            /*******************************
             *  UPDATE
             *******************************/
            valori.put("inviato", "SI");

            // Writes through dbs, so the caller must already have opened it as a writable handle.
            dbs.update("timbrature", valori, "_id='1'", null);
            Log.d("UPDATE Response",""+response);

    }

    /******************************************************************
     *  prelevare GPS fissi da server
     */
    private void getContent3() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {

                try {
                    Log.d("invio GET username :", "" + username.getText());
                    // Asks for the fixed positions of the matricola currently typed in the
                    // username field.
                    response = RestCall.get(client, url_x + "leggiPosizioniFisseGps.php?matr="+username.getText() );
                    Log.d("richiesta GET", url_x + "leggiPosizioniFisseGps.php?matr="+ username.getText());
                } catch (IOException e) {
                    e.printStackTrace();
                    return null; // richiesta fallita: nessuna posizione da salvare
                }

                return response;
            }

            @Override
            protected void onPostExecute(String response) {
                super.onPostExecute(response);
                // A null response means the request threw, and set_gps is left unchanged.
                if (response == null) return;

                dbs = Db1.getWritableDatabase();
                Log.d("ResponseXXXXXX", "" + response);
                 try {
                    // The response must be a JSON array of objects that have descr, matricola, lat
                    // and lng. A bad item throws JSONException and stops the loop, while rows
                    // inserted before it stay in the table.
                    JSONArray jsonarray =new JSONArray(response);
                    for(int i =0; i< jsonarray.length();i++ ){
                        valori.clear();
                        JSONObject jsonobject =jsonarray.getJSONObject(i);
                        String  descr       = jsonobject.getString("descr");
                        String  matricola   = jsonobject.getString("matricola");
                        String  lat         = jsonobject.getString("lat");
                        String  lng         = jsonobject.getString("lng");

                        Log.d("descr",":"+descr);


                        valori.put("descr",descr);
                        valori.put("matricola", matricola);
                        valori.put("lat", lat);
                        valori.put("lng", lng);

                        // Saved as '1' so that sincronizza2 never uploads these downloaded rows
                        // back to the server.
                        valori.put("inviato","1");//acquisito nel device

                        // A plain insert that does no duplicate check; repeated logins add the
                        // rows again until the next onStart deletes the rows not owned by admin.
                        dbs.insert("set_gps", null, valori);
                        Log.d("UPDATE OK", "gps_fisse  :" + matricola+ " - "+descr);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Closed after the loop whether or not parsing stopped early.
                dbs.close();
            }
        }.execute();

    }


}
