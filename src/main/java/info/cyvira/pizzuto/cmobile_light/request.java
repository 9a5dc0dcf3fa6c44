/*
 * Refreshes four local tables from server scripts under MainActivity.url_x: causale, personale,
 * posizioni_gps and set_gps. When a connection is available, onCreate starts one AsyncTask per
 * table. Each task fetches JSON off the main thread. Then, on the main thread, it empties its
 * table, inserts one row per array element and appends a log to the ttmulti view. The tasks share
 * the response field, the valori buffer and the dbs handle. Every onPostExecute runs on the main
 * thread, so two loops never fill valori at once.
 */
package info.cyvira.pizzuto.cmobile_light;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class request extends AppCompatActivity {


    Db Db1 = new Db(this);
    ContentValues valori = new ContentValues();
    OkHttpClient client = new OkHttpClient();
    private String response;
    private TextView result;
    private TextView ttmulti;
    SQLiteDatabase dbs;
    SQLiteDatabase dbl;
    public String xx;
    private EditText multi;
    private String url_x;
    private ProgressBar pp;
    public EditText lista;
    Cursor cur = null;
    private String usr;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aggiorna_db);

        // Read once from the static field in MainActivity; every request URL below is this base
        // plus a script name.
        url_x=MainActivity.url_x;
        ttmulti = findViewById(R.id.tTmulti);
        pp = findViewById(R.id.progressBar);
        usr = getIntent().getStringExtra("usr");
        client = new OkHttpClient();
        // With the default AsyncTask executor the four background fetches run one at a time in
        // this start order, so causali are fetched first and personale second.
        if (InternetConnection.haveInternetConnection(this)) {
        getContent1();
        getContent();
        getContent2();
        getContent3();}
        else  {   pp.setVisibility(View.INVISIBLE);
            AlertDialog.Builder builder = new AlertDialog.Builder(request.this);
            builder.setTitle("CONNESSIONE ASSENTE !");
            builder.setMessage("controllare connessione internet !");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                }
            });
            builder.show();}
    }
    private void getContent() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Runs off the main thread; on IOException it returns null, so onPostExecute stops
                // before the delete and personale keeps its old rows.
                try {
                    response = RestCall.get(client, url_x+"leggiPersonale.php");
                } catch (IOException e) {
                    e.printStackTrace();
                    return null; // richiesta fallita: tabella invariata
                }

                return response;
            }

            @Override
            protected void onPostExecute(String response) {
                super.onPostExecute(response);
                // A failed fetch shows no dialog, so the screen stays open and the progress bar
                // stays visible.
                if (response == null) return;

                Log.d("ResponseXXXXXX", "" + response);
                try {
                    // Parsing the whole array before the delete means a body that is not a JSON
                    // array throws here and leaves personale intact. A failure later throws after
                    // the delete: with three elements and a second one lacking "password", the
                    // table keeps only the first row and no dialog appears.
                    JSONArray jsonarray = new JSONArray(response);
                    // CANCELLA DB PERSONALE
                    dbs = Db1.getWritableDatabase();
                    dbs.delete("personale", null, null);
                    ttmulti.append("\n");
                    ttmulti.append(" CARICAMENTO PERSONALE   \n");
                    for (int i = 0; i < jsonarray.length(); i++) {
                        valori.clear();
                        JSONObject jsonobject = jsonarray.getJSONObject(i);
                        String matr = jsonobject.getString("matricola");
                        String passw = jsonobject.getString("password");
                        Log.d("matr", ":" + matr);
                        // The password is masked in the on-screen log but stored as received.
                        ttmulti.append(matr + " : ************\n");
                        valori.put("password", passw);
                        valori.put("matricola", matr);
                        // The progress bar is hidden only inside this loop, so an empty personale
                        // array leaves it visible.
                        pp.setVisibility(View.INVISIBLE);
                        dbs.insert("personale", null,valori);
                        Log.d("UPDATE OK", "" + matr);
                    }

                    // finish() on OK does not cancel the other tasks started in onCreate, so tasks
                    // still queued keep running after the screen closes.
                    AlertDialog.Builder builder = new AlertDialog.Builder(request.this);
                    builder.setTitle("AGGIORNAMETO");
                    builder.setMessage("Operazione eseguita!");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    });
                    builder.show();


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }.execute();
    }

    private void getContent1() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    response = RestCall.get(client, url_x+"leggiCausali.php");
                } catch (IOException e) {
                    e.printStackTrace();
                    return null; // richiesta fallita: tabella invariata
                }

                return response;
            }

            @Override
            protected void onPostExecute(String response) {
                super.onPostExecute(response);
                if (response == null) return;

                Log.d("ResponseXXXXXX", "" + response);
                try {
                    JSONArray jsonarray = new JSONArray(response);
                    dbs = Db1.getWritableDatabase();
                    // Same delete-then-insert pattern as the personale task: causale is emptied
                    // only after the body parses as a JSON array.
                    dbs.delete("causale", null, null);

                    ttmulti.append(" CARICAMENTO CAUSALI   \n");
                    for (int i = 0; i < jsonarray.length(); i++) {
                        valori.clear();
                        JSONObject jsonobject = jsonarray.getJSONObject(i);
                        String codice = jsonobject.getString("codice");
                        String descr = jsonobject.getString("descr");
                        Log.d("cod", ":" + codice);
                        Log.d("descr", ":" + descr);
                        ttmulti.append("Causale  :" + codice + "\n");
                        // The JSON key "codice" is stored in column "cod", while "descr" keeps its
                        // name.
                        valori.put("cod",codice);
                        valori.put("descr",descr);
                        dbs.insert("causale", null,valori);
                        Log.d("UPDATE OK", "CAUSALE  :" + codice );
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }.execute();
    }

    private void getContent2() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    response = RestCall.get(client, url_x+"leggiPosizioniGps.php");
                } catch (IOException e) {
                    e.printStackTrace();
                    return null; // richiesta fallita: tabella invariata
                }

                return response;
            }

            @Override
            protected void onPostExecute(String response) {
                super.onPostExecute(response);
                if (response == null) return;

                Log.d("ResponseXXXXXX", "" + response);
                try {
                    JSONArray jsonarray = new JSONArray(response);
                    dbs = Db1.getWritableDatabase();
                    // posizioni_gps gets only the "descrizione" value of each element; any other
                    // keys are ignored.
                    dbs.delete("posizioni_gps", null, null);
                    ttmulti.append("\n");
                    ttmulti.append(" CARICAMENTO VALORI GPS   \n");
                    for (int i = 0; i < jsonarray.length(); i++) {
                        valori.clear();
                        JSONObject jsonobject = jsonarray.getJSONObject(i);
                        String descr = jsonobject.getString("descrizione");
                        Log.d("descrizione", ":" + descr);
                        ttmulti.append("descrizione  :" + descr + "\n");
                        valori.put("descrizione", descr);
                        dbs.insert("posizioni_gps", null,valori);
                        Log.d("UPDATE OK", "gps  :" + descr);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }.execute();
    }

    private void getContent3() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    // The query fixes matr=admin, so this always asks the server for the same set
                    // regardless of the usr extra.
                    response = RestCall.get(client, url_x+"leggiPosizioniFisseGps.php?matr=admin");
                } catch (IOException e) {
                    e.printStackTrace();
                    return null; // richiesta fallita: tabella invariata
                }

                return response;
            }

            @Override
            protected void onPostExecute(String response) {
                super.onPostExecute(response);
                if (response == null) return;

                Log.d("ResponseXXXXXX", "" + response);
                try {
                    JSONArray jsonarray = new JSONArray(response);
                    dbs = Db1.getWritableDatabase();
                    dbs.delete("set_gps", null, null);
                    ttmulti.append("\n");
                    ttmulti.append(" CARICAMENTO POSIZIONI FISSE GPS   \n");
                    for (int i = 0; i < jsonarray.length(); i++) {
                        valori.clear();
                        JSONObject jsonobject = jsonarray.getJSONObject(i);
                        String descr = jsonobject.getString("descr");
                        String matricola = jsonobject.getString("matricola");
                        // lat and lng are kept as text; getString also converts JSON numbers to
                        // strings.
                        String lat = jsonobject.getString("lat");
                        String lng = jsonobject.getString("lng");

                        Log.d("descr", ":" + descr);
                        ttmulti.append(matricola +" - "+descr+"\n");
                        valori.put("descr", descr); valori.put("matricola",matricola);
                        // Rows arrive marked inviato "1", so sincro's GPS upload, which selects
                        // only inviato = '0', does not send these server-provided positions back.
                        valori.put("lat", lat);valori.put("lng", lng);valori.put("inviato","1");
                        dbs.insert("set_gps", null,valori);
                        Log.d("UPDATE OK", "gps_fisse  :" + matricola+" - "+descr);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }.execute();
    }
}
