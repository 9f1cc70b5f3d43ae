/*
 * Lists Onibus items as code and name in a RecyclerView and filters them by a text query.
 * listaOnibus is what the rows show, while listaOnibus_original keeps the full list the adapter
 * was built with; both start as the same list object. The Filter always searches the full list,
 * and publishResults swaps listaOnibus for the result and refreshes every row. Taps go to the
 * optional ClickListener with the row's Onibus.
 */
package com.soldelor.busdroid.adapters;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.soldelor.busdroid.R;
import com.soldelor.busdroid.classes.Onibus;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class OnibusListaAdapter extends RecyclerView.Adapter<OnibusListaAdapter.ViewHolder> implements Filterable {

    private List<Onibus> listaOnibus;
    /**
     * Source for every filter pass; it is assigned only in the constructor.
     */
    private List<Onibus> listaOnibus_original;

    private ClickListener listener;

    public OnibusListaAdapter(Context context, List<Onibus> list, @Nullable final ClickListener listener) {
        listaOnibus = list;
        listaOnibus_original = list;
        this.listener = listener;
    }

    @Override
    public OnibusListaAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cod_nome_onibuslist, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OnibusListaAdapter.ViewHolder holder, int position) {
        final Onibus onibus = listaOnibus.get(position);
        if (onibus != null) {
            holder.tvCod.setText(onibus.getCodigo());
            holder.tvNomeOnibus.setText(onibus.getNome());
            if (listener != null) {
                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.callback(onibus);
                    }
                });
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // The item id is the Onibus id of the row currently shown, so it follows the filtered
        // list.
        return listaOnibus.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return listaOnibus.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults results) {

                // The list is replaced before notifyDataSetChanged, so getItemCount and
                // onBindViewHolder see the filtered rows during the refresh.
                listaOnibus = (List) results.values;
                notifyDataSetChanged();

            }

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();
                List<Onibus> filterList = new LinkedList<Onibus>();

                // If a previous query left no matches, the shown list is reset to the full one.
                if (listaOnibus.size() == 0) {
                    listaOnibus = listaOnibus_original;
                }

                // An empty query returns the full list object itself rather than a copy.
                if (charSequence.length() != 0) {

                    // The query is uppercased with the pt-BR locale. Each name is uppercased the
                    // same way and matched by substring, while the code is tested as it is against
                    // the uppercased query. For example, "cen" becomes "CEN" and matches the nome
                    // "Centro".
                    String txt = charSequence.toString().toUpperCase(new Locale("pt", "BR"));

                    for (int i = 0; i < listaOnibus_original.size(); i++) {
                        if (listaOnibus_original.get(i).getNome().toUpperCase(new Locale("pt", "BR")).contains(txt)
                                || listaOnibus_original.get(i).getCodigo().contains(txt)) {

                            filterList.add(listaOnibus_original.get(i));
                        }
                    }

                    results.count = filterList.size();
                    results.values = filterList;

                } else {
                    results.count = listaOnibus_original.size();
                    results.values = listaOnibus_original;
                }

                return results;
            }
        };
    }

    public interface ClickListener {
        void callback(Onibus onibus);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.codOnibusTextView)
        TextView tvCod;
        @Bind(R.id.nomeOnibusTextView)
        TextView tvNomeOnibus;
        View rootView;

        public ViewHolder(View itemView) {

            super(itemView);
            // rootView is the whole row, used as the tap target in onBindViewHolder.
            rootView = itemView;
            ButterKnife.bind(this, itemView);
        }
    }
}
