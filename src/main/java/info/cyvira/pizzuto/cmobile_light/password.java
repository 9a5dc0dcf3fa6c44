/*
 * Lets the user named by the "usr" intent extra overwrite the password column of that user's row
 * in the personale table. onCreate shows the identifier and wires two buttons: one closes the
 * screen, the other writes the typed text through a writable handle and then shows a confirmation
 * dialog whose OK closes the activity.
 */
package info.cyvira.pizzuto.cmobile_light;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class password extends AppCompatActivity {

    Button Esci, Salva;
    EditText Passw;
    TextView Matrix;
    Context context= this;
    ContentValues valori = new ContentValues();
    Db Db1=new Db(this);
    SQLiteDatabase dbs; // varibile per accedere al db in scrittura
    Cursor cur = null; // cursore per accedere alle righe del db
    SQLiteDatabase dbl;  // variabile per accedere al db in lettura
    String usr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password);
        // Read once here and reused by the save handler as the key of the update; if the extra is
        // absent, String.valueOf below turns null into the text "null".
        usr = getIntent().getStringExtra("usr");
        Log.d("usr 1","USR:"+usr);
        Esci = findViewById(R.id.bEsciPassword);
        Salva = findViewById(R.id.button4);
        Passw= findViewById(R.id.InputPasswordPass);
        Matrix= findViewById(R.id.textViewMatricolaPassword);
        Matrix.setText(usr);

        Esci.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        Salva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // valori is a field reused across clicks, so clearing it drops any column left
                // from an earlier save before the new password is put.
                valori.clear();
                dbs=Db1.getWritableDatabase();
                valori.put("password",Passw.getText().toString());
                dbs.update("personale",valori,"matricola = ?",new String[]{String.valueOf(usr)});
                Log.d("UPDATE OK",""+usr);

                AlertDialog.Builder builder = new AlertDialog.Builder(password.this);
                builder.setTitle("RESET PASSWORD");
                builder.setMessage("Operazione eseguita!");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
                builder.show();
                // show() returns without waiting for the user, so the handle is closed right after
                // the dialog appears, not after OK is pressed.
                dbs.close();
            }
        });
    }
}
