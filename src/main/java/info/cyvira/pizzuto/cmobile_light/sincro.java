/*
 * Uploads rows not yet sent to the server: timbrature rows with inviato 'NO' and set_gps rows with
 * inviato '0'. onCreate runs sincronizza, then sincronizza2. Each reads its pending rows, appends
 * them to the on-screen log, and starts one AsyncTask per row. That task sends a GET to a server
 * script and, when a reply arrives, marks the row by the _id taken from it. The dialog is chosen
 * right after both methods return, before any upload finishes, from the CC flag they set.
 */
package info.cyvira.pizzuto.cmobile_light;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

import okhttp3.OkHttpClient;

public class sincro extends AppCompatActivity {

    Db Db1=new Db(this);
    Cursor cur = null;

    Context context= this;
    OkHttpClient client = new OkHttpClient();
    private String response;
    SQLiteDatabase dbs;// variabile per accedere al db in scrittura

    ContentValues valori = new ContentValues();
    SQLiteDatabase dbl; // variabile per accedere al db in lettura
    private EditText multi;
    private String url_x;
    private ProgressBar ss;
    String CC;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sincro);
        url_x=MainActivity.url_x;
        multi = findViewById(R.id.eTimbratureSincro);
        ss = findViewById(R.id.progressBar2);
        client = new OkHttpClient();
        // CC becomes "1" when either method found at least one pending row; it reflects rows
        // queued, not uploads completed.
        CC="0";
        ss.setVisibility(View.VISIBLE);
        sincronizza();
        sincronizza2();

        // Both dialogs share the same OK action, so the screen closes either way; pending uploads
        // keep running, since finish() does not cancel AsyncTasks.
        if(CC=="1" ) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("AGGIORNAMENTO");
            builder.setMessage("Operazione Completata!");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                }
            });
            builder.show();}
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("AGGIORNAMENTO");
            builder.setMessage("Nessun record in attesa!");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                }
            });
            builder.show();
        }

    }

    private void sincronizza() {
        String Stringa_invio = "";
        dbl=Db1.getReadableDatabase();  // variabile per accedere al db in lettura
        cur = dbl.rawQuery("SELECT * FROM timbrature where inviato ='NO'", null);
        String url1 = url_x + "scriviTimbrature.php?";
        Log.d("PRE_SINCRONIZZA", "" +Stringa_invio);

        // getCount decides the branch, so with zero pending rows no task is started and CC keeps
        // its value.
        int conto=cur.getCount();
        Log.d("conto", "" + conto);
        multi.append("\n");
        multi.append(" CARICAMENTO PERSONALE   \n");
        multi.append("\n");
        if (conto > 0) {
            while (cur.moveToNext())
            {
                // Values are read by column position, so reordering the timbrature columns changes
                // which value goes to which query parameter. Column 0 is sent as id so the reply
                // can name the row to mark.
                String data1 = cur.getString(1);
                String ora1 = cur.getString(2);
                String matricola1 = cur.getString(3);
                String e_u1 = cur.getString(4);
                String causale1 = cur.getString(5);
                String gps1 = cur.getString(6);
                String luogo1 = cur.getString(7);
                String id1 = cur.getString(0);

                Stringa_invio=url1+"data="+data1+"&ora="+ora1+"&matricola="+matricola1
                        +"&e_u="+e_u1+"&causale="+Uri.encode(causale1)+"&gps="+gps1+"&id="+id1+"&luogo="+Uri.encode(luogo1);

                multi.append(matricola1 + "  "+data1+ "  "+ora1+ "\n");
                Log.d("STr",""+Stringa_invio);
                // Each row gets its own full URL; this final copy lets the anonymous task capture
                // this iteration's value.
                final String finalStringa_invio = Stringa_invio;
                new AsyncTask<Void, Void, String>()
                {
                    @Override
                    protected String doInBackground(Void... params) {
                        try {
                            // All tasks write the shared response field, but each onPostExecute
                            // uses the value passed to it.
                            response = RestCall.get(client, ""+ finalStringa_invio);
                            Log.d("Response", response);
                        } catch (IOException e) {
                            e.printStackTrace();
                            return null; // invio fallito: il record resta da inviare
                        }

                        return response;
                    }

                    @Override
                    protected void onPostExecute(String response) {
                        super.onPostExecute(response);
                        if (response == null) return;
                        // The reply is split on double quotes, and A[1], the text between the
                        // first two quotes, is taken as the row _id. A reply of "17" with its
                        // quotes gives A = ["", "17"] and marks row 17 as SI. A reply with no
                        // double quote yields one element, and A[1] throws.
                        String[] A = response.split("\"");
                        valori.clear();
                        dbs=Db1.getWritableDatabase();
                        valori.put("inviato","SI");
                        dbs.update("timbrature",valori,"_id=?",new String[]{A[1]});
                        Log.d("UPDATE OK",""+A[1]);
                        dbs.close();
                        // The progress bar is hidden when the first timbrature reply is handled.
                        // sincronizza2's tasks never touch it, so with only GPS rows pending it
                        // stays visible.
                        ss.setVisibility(View.GONE);
                    }
                }.execute();
            }

            CC="1";
        }

        // Closing the reader here does not affect the tasks; each opens and closes its own
        // writable handle when its reply arrives.
        cur.close();
        dbl.close();
    }

    private void sincronizza2() {
        String Stringa_invio = "";
        dbl=Db1.getReadableDatabase();
        // Pending means inviato '0'; rows loaded by request arrive as "1" and are skipped.
        cur = dbl.rawQuery("SELECT * FROM set_gps where inviato ='0'", null);
        String url1 = url_x + "scriviGpsFissi.php?";
        Log.d("PRE_SINCRONIZZA2", "" +Stringa_invio);

        int conto=cur.getCount();
        Log.d("conto", "" + conto);
        multi.append("\n");
        multi.append("\n");
        multi.append(" CARICAMENTO GPS FISSI   \n");
        multi.append("\n");
        if (conto > 0) {
            while (cur.moveToNext())
            {
                String id = cur.getString(0);
                String matricola = cur.getString(1);
                String lat = cur.getString(2);
                String lng = cur.getString(3);
                String descr = cur.getString(4);

                Stringa_invio=url1+"matricola="+matricola+"&lat="+lat+"&lng="+lng+"&descr="+Uri.encode(descr)+"&id="+id;

                multi.append(matricola + "  "+lat+ "  "+descr+ "\n");
                Log.d("STr2",""+Stringa_invio);
                final String finalStringa_invio = Stringa_invio;
                new AsyncTask<Void, Void, String>()
                {
                    @Override
                    protected String doInBackground(Void... params) {
                        try {
                            response = RestCall.get(client, ""+ finalStringa_invio);
                            Log.d("Response", response);
                        } catch (IOException e) {
                            e.printStackTrace();
                            return null; // invio fallito: il record resta da inviare
                        }

                        return response;
                    }

                    @Override
                    protected void onPostExecute(String response) {
                        super.onPostExecute(response);
                        if (response == null) return;
                        String[] A = response.split("\"");
                        valori.clear();
                        dbs=Db1.getWritableDatabase();
                        // Marks the row with "1", the same value request.getContent3 writes, so
                        // the '0' query does not select it again.
                        valori.put("inviato","1");
                        dbs.update("set_gps",valori,"_id=?",new String[]{A[1]});
                        Log.d("UPDATE OK",""+A[1]);
                        dbs.close();
                    }
                }.execute();
            }

            CC="1";
        }

        cur.close();
        dbl.close();
    }
}
