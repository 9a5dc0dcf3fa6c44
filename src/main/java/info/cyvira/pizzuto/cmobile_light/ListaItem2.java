/*
 * Immutable holder for the six text fields of one stamp: employee id, date, time, E/U, reason and
 * sent flag. They are set once by the constructor and read through getters, so a changed row needs
 * a new object.
 */
package info.cyvira.pizzuto.cmobile_light;

public class ListaItem2 {
    private String mMatricola, mData, mOra, mE_U, mCausale, mInviato;

    public ListaItem2(String matricola, String data, String ora, String e_u, String causale, String inviato) {
        mMatricola = matricola;
        mData = data;
        mOra = ora;
        mE_U = e_u;
        mCausale = causale;
        mInviato = inviato;
    }

    public String getMatricola() { return mMatricola; }
    public String getData() { return mData; }
    public String getOra() { return mOra; }
    public String getE_U() { return mE_U; }
    public String getCausale() { return mCausale; }
    public String getInviato() { return mInviato; }
}
