/*
 * Menu screen reached after login. Four of its buttons open the Check, sincro, password and
 * presenze screens, and each passes along the usr extra this screen received. Esci closes the
 * menu.
 */
package info.cyvira.pizzuto.cmobile_light;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

public class menu extends AppCompatActivity {
    Button Presenze, Sincro, Esci,Password,Lista,Attrezzi,LeggiTutto,Singolo,Registro;
    String usr;
    ListView lista;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu);
        // The launching intent must carry "usr", because the button handlers call usr.toString()
        // and would throw on null.
        usr = getIntent().getStringExtra("usr"); Log.d("usr 1","USR:"+usr);

        Presenze =findViewById(R.id.bPresenze);
        Sincro =  findViewById(R.id.bSincro);
        Esci =    findViewById(R.id.bEsci);
        Lista =   findViewById(R.id.bLista);
        // The button3 view is the button that opens the password screen.
        Password =findViewById(R.id.button3);



        Presenze.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), Check.class);
                i.putExtra("usr", usr.toString());
                startActivity(i);
            }
        });

        Sincro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), sincro.class);
                i.putExtra("usr", usr.toString());
                startActivity(i);
            }
        });

        Password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), password.class);
                i.putExtra("usr", usr.toString());
                startActivity(i);
            }
        });




        Esci.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() closes only this menu and goes back to the screen that started it; no
                // other screen is affected.
                finish();
            }
        });

        Lista.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the presenze screen for the same usr.
                Intent i = new Intent(getApplicationContext(), presenze.class);
                i.putExtra("usr", usr.toString());
                startActivity(i);
            }
        });








    }


}
