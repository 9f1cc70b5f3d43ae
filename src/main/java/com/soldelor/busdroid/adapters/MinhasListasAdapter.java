/*
 * Lists Lista items by name in a RecyclerView with the item_minhas_listas layout, reading the
 * given list directly on every bind and count. Two optional listeners receive the row's Lista: one
 * on tap and one on long press. Either listener can be null, in which case this adapter attaches
 * no handler for that gesture.
 */
package com.soldelor.busdroid.adapters;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.soldelor.busdroid.R;
import com.soldelor.busdroid.classes.Lista;

import java.util.List;

public class MinhasListasAdapter extends RecyclerView.Adapter<MinhasListasAdapter.ViewHolder> {

    public MinhasListasAdapter(Context context, List<Lista> listas,
                               @Nullable final ClickListener clickListener,
                               @Nullable final LongClickListener longClickListener) {
        this.listas = listas;
        this.context = context;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    /**
     * The list is held, not copied, so callers that change it must notify the adapter for the rows
     * to update.
     */
    List<Lista> listas;
    Context context;
    private final ClickListener clickListener;
    private final LongClickListener longClickListener;

    public interface ClickListener {
        void callback(Lista lista);
    }

    /**
     * Called on a long press with the row's Lista. It is a separate type from ClickListener, so
     * callers can pass different handlers for each gesture.
     */
    public interface LongClickListener {
        void callback(Lista lista);
    }

    @Override
    public MinhasListasAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_minhas_listas, parent, false);
        return new ViewHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(MinhasListasAdapter.ViewHolder holder, int position) {
        final Lista lista = listas.get(position);

        if (lista != null) {
            holder.tvText.setText(lista.getNome());

            if (clickListener != null) {
                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickListener.callback(lista);
                    }
                });
            }

            if (longClickListener != null) {
                holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        longClickListener.callback(lista);
                        // Returning true marks the long press as consumed, so no click follows it.
                        return true;
                    }
                });
            }
        }

    }

    @Override
    public int getItemCount() {
        return listas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final View rootView;
        @Bind(R.id.nome_da_lista) TextView tvText;
        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            // Binds tvText from nome_da_lista. rootView is kept so that onBindViewHolder can
            // attach both listeners to the whole row.
            ButterKnife.bind(this, rootView);

        }
    }
}
