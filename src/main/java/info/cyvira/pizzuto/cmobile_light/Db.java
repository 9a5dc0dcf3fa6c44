/*
 * Opens the app database checkmobile.db at version 1 and creates its five tables the first time it
 * is opened. onUpgrade does nothing, so the tables exist only as onCreate builds them. Callers
 * read columns by position, so the column order here is part of their contract.
 */
package info.cyvira.pizzuto.cmobile_light;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Db extends SQLiteOpenHelper {

    public Db(Context context) {
        super(context, "checkmobile.db", null, 1);
    }

    /* *****************************************
     *  tabelle: le colonne sono lette per indice
     * *****************************************/
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE personale (_id INTEGER PRIMARY KEY AUTOINCREMENT, matricola TEXT, password TEXT)");
        db.execSQL("CREATE TABLE timbrature (_id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT, ora TEXT, matricola TEXT, " +
                "e_u TEXT, causale TEXT, gps TEXT, luogo TEXT, inviato TEXT)");
        // The inviato flag here holds "0" for a point still to send and "1" once sent, unlike the
        // "NO"/"SI" values in timbrature.
        db.execSQL("CREATE TABLE set_gps (_id INTEGER PRIMARY KEY AUTOINCREMENT, matricola TEXT, lat TEXT, lng TEXT, " +
                "descr TEXT, inviato TEXT)");
        db.execSQL("CREATE TABLE causale (cod TEXT, descr TEXT)");
        db.execSQL("CREATE TABLE posizioni_gps (descrizione TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
