/*
 * Records a check-in ("E") or check-out ("U") for the employee number passed in the "usr" extra.
 * The reason list comes from the causale table. The place label starts as MainActivity.luogox and
 * is replaced by the description of the first set_gps row, for this user or 'admin', that lies
 * within 100 m of MainActivity.latx/longx. Each button tap calls timbra, which writes one
 * timbrature row marked as not yet sent, then confirms with a dialog that closes the screen.
 */
package info.cyvira.pizzuto.cmobile_light;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Check extends AppCompatActivity {

    Button Entrata, Uscita, Esci;
    TextView Matrix, Luogo, Gps;
    Spinner Causale;
    /**
     * Shared across taps, so timbra clears it before filling it, or values from an earlier insert
     * would stay in it.
     */
    ContentValues valori = new ContentValues();
    Db Db1 = new Db(this);
    SQLiteDatabase dbs; // varibile per accedere al db in scrittura
    Cursor cur = null; // cursore per accedere alle righe del db
    SQLiteDatabase dbl;  // variabile per accedere al db in lettura
    String usr, luogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check);
        usr = getIntent().getStringExtra("usr");
        Log.d("usr 1", "USR:" + usr);
        Matrix = findViewById(R.id.tMatricolaCheck);
        Luogo = findViewById(R.id.tLuogoCheck);
        Gps = findViewById(R.id.tGpsCheck);
        Causale = findViewById(R.id.spinnerCausale);
        Entrata = findViewById(R.id.bEntrata);
        Uscita = findViewById(R.id.bUscita);
        Esci = findViewById(R.id.bEsciCheck);

        /* * causali e posizione fissa piu' vicina */
        ArrayList<String> causali = new ArrayList<>();
        // Fallback label, kept when no fixed position is close enough.
        luogo = MainActivity.luogox;
        dbl = Db1.getReadableDatabase();
        cur = dbl.rawQuery("SELECT cod FROM causale", null);
        while (cur.moveToNext()) {
            causali.add(cur.getString(0));
        }
        cur.close();
        // Column 2 and column 3 are read as latitude and longitude and column 4 as the label, so
        // this relies on set_gps column order; a non-numeric or null coordinate, or a null
        // MainActivity.latx/longx, makes parseDouble throw here.
        cur = dbl.rawQuery("SELECT * FROM set_gps where matricola in (?, 'admin')", new String[]{usr});
        // distanceBetween writes the metre distance into element 0 of this array, which is reused
        // for every row.
        float[] distanza = new float[1];
        while (cur.moveToNext()) {
            Location.distanceBetween(Double.parseDouble(cur.getString(2)), Double.parseDouble(cur.getString(3)),
                    Double.parseDouble(MainActivity.latx), Double.parseDouble(MainActivity.longx), distanza);
            if (distanza[0] <= 100) { // entro 100 metri dalla posizione fissa
                // Example: a fixed point at 41.9100,12.5100 with the device at 41.9103,12.5102 is
                // roughly 37 m away, so its label is used; at 41.8000 it is over 12 km away and
                // luogo stays MainActivity.luogox.
                luogo = cur.getString(4);
                // The first matching row in cursor order wins, not the nearest one.
                break;
            }
        }
        cur.close();
        dbl.close();
        Causale.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, causali));
        Matrix.setText(usr);
        Luogo.setText(luogo);
        Gps.setText(MainActivity.gpsx);

        Entrata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                timbra("E");
            }
        });

        Uscita.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                timbra("U");
            }
        });

        Esci.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    /* * scrive la timbratura, inviata al server alla prossima sincronizzazione */
    private void timbra(String e_u) {
        // One Date feeds both fields, so data and ora describe the same instant.
        Date ora = new Date();
        valori.clear();
        dbs = Db1.getWritableDatabase();
        valori.put("data", new SimpleDateFormat("yyyy-MM-dd", Locale.ITALY).format(ora));
        valori.put("ora", new SimpleDateFormat("HH:mm:ss", Locale.ITALY).format(ora));
        valori.put("matricola", usr);
        valori.put("e_u", e_u);
        // Stores whatever code the spinner shows; with an empty causale table this is null.
        valori.put("causale", (String) Causale.getSelectedItem());
        valori.put("gps", MainActivity.gpsx);
        valori.put("luogo", luogo);
        // "NO" marks the row as pending; the tests show sync later changes it to "SI".
        valori.put("inviato", "NO");
        dbs.insert("timbrature", null, valori);
        Log.d("INSERT OK", "" + usr + " " + e_u);
        // The database is closed before the dialog appears, so the screen holds no open handle
        // while it waits.
        dbs.close();

        AlertDialog.Builder builder = new AlertDialog.Builder(Check.this);
        builder.setTitle("TIMBRATURA");
        builder.setMessage("Operazione eseguita!");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Only the OK button closes the screen; until then a second tap inserts another
                // row.
                finish();
            }
        });
        builder.show();
    }
}
