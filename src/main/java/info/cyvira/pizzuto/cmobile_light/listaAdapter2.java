/*
 * RecyclerView adapter that shows each ListaItem2 from a list supplied by the caller as one
 * item_presenze row. Each row shows the matricola, date, time, causale, E_U and sent-status text.
 * The holder is created with the listener set through setOnItemClickListener.
 */
package info.cyvira.pizzuto.cmobile_light;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class listaAdapter2 extends RecyclerView.Adapter<listaAdapter2.ExampleViewHolder>  {
    /**
     * The adapter keeps the caller's list object itself, so later changes to it appear only after
     * a RecyclerView notify call.
     */
    private List<ListaItem2> mExampleList;
    private OnItemClickListener mListener;

    /**
     * Both callbacks receive the adapter position of the row they concern.
     */
    public  interface OnItemClickListener {
        void onItemClick(int position);
        void onInsertClick(int position);

    }
    /**
     * The listener is handed to holders only when they are created, so it has to be set before
     * rows are first built.
     */
    public void  setOnItemClickListener( OnItemClickListener listener){
        mListener = listener;

    }


    /**
     * Finds the row's views once, so later bindings only set their text.
     */
    public static class ExampleViewHolder extends RecyclerView.ViewHolder {

        public TextView mMatricola;
        public TextView mData;
        public TextView mOra;
        public TextView mCausale;
        public TextView mE_U;
        public TextView mInviato;

        public ConstraintLayout mLayout;

        public ExampleViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            mMatricola = itemView.findViewById(R.id.tMatricola);

            mLayout =    itemView.findViewById(R.id.LayoutItem);
            mData =      itemView.findViewById(R.id.tDataItem);
            mOra =       itemView.findViewById(R.id.tOraItem);
            mCausale =   itemView.findViewById(R.id.tCausaleItem);
            mE_U =      itemView.findViewById(R.id.tE_Uitem);
            mInviato=      itemView.findViewById(R.id.tInviato);
        }
    }
    public listaAdapter2( ArrayList<ListaItem2> exampleList) {
        mExampleList = exampleList;
    }

    @Override
    public listaAdapter2.ExampleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_presenze, parent, false);
        return new ExampleViewHolder(v,mListener);
    }

    @Override
    public void onBindViewHolder(ExampleViewHolder holder, int position) {
        // position runs from 0 to getItemCount() minus 1, so get() always finds an item in the
        // current list.
        ListaItem2 currentItem = mExampleList.get(position);
        holder.mMatricola.setText(currentItem.getMatricola());

        holder.mData.setText(currentItem.getData());
        holder.mOra.setText(currentItem.getOra());
        holder.mCausale.setText(currentItem.getCausale());
        holder.mE_U.setText(currentItem.getE_U());

        holder.mInviato.setText(currentItem.getInviato());


    }

    @Override
    public int getItemCount() {
        // The row count follows the list size at the moment it is called.
        return mExampleList.size();
    }


}
