/*
 * Shows the ten most recent rows of the timbrature table in a list. onCreate reads the "usr" extra
 * and wires the exit button. It must call createExampleList before buildRecyclerView, because the
 * adapter is built from the mExampleList field that the first call fills.
 */
package info.cyvira.pizzuto.cmobile_light;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class presenze extends AppCompatActivity {
    Context context = this;
    ContentValues valori = new ContentValues();
    Db Db1 = new Db(this);
    SQLiteDatabase dbs; // varibile per accedere al db in scrittura
    Cursor cur = null; // cursore per accedere alle righe del db
    SQLiteDatabase dbl;  // variabile per accedere al db in lettura
    private RecyclerView mRecyclerView;
    private listaAdapter2 mAdapter;
    private RecyclerView.LayoutManager mlayoutManager;
    int tot = 0;
    String[] A;
    private ArrayList<ListaItem2> mExampleList;
    private Button esci;
    private TextView numPres;
    private TextView dataVis;
    public String dataIns;
    String usr;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leggi_pres);
        usr = getIntent().getStringExtra("usr");

        esci = findViewById(R.id.bEsciLeggiPres);

        esci.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        createExampleList();
        buildRecyclerView();
    }

    /**
     * Fills mExampleList from at most ten rows ordered by _ID descending; with _ID values 1 to 25
     * it holds rows 25 down to 16, and an empty table gives an empty list.
     */
    public void createExampleList() {
        int s = 0;
        dbl = Db1.getReadableDatabase();
        cur = dbl.rawQuery("SELECT  * FROM timbrature ORDER BY _ID DESC LIMIT 10 ", null);
        mExampleList = new ArrayList<>();
        while (cur.moveToNext()) {
            // Columns are read by position and passed in the order 3, 1, 2, 4, 5, 8, skipping 0, 6
            // and 7, so the item fields depend on the table's column order.
            mExampleList.add(new ListaItem2(cur.getString(3), cur.getString(1), cur.getString(2), cur.getString(4), cur.getString(5), cur.getString(8)));
            s++;
        }
        cur.close();
    }

    public void buildRecyclerView() {
        mRecyclerView = findViewById(R.id.recyclerViewpresenze);
        // setHasFixedSize tells RecyclerView that item changes will not resize the view itself, so
        // it can skip some layout passes.
        mRecyclerView.setHasFixedSize(true);
        mlayoutManager = new LinearLayoutManager(this);
        mAdapter = new listaAdapter2(mExampleList);

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(mlayoutManager);
    }
}
