/*
 * Lists Empresa items by name in a RecyclerView, one item_minhas_listas row each. The adapter
 * reads the list it was given on every bind and count, so changes to that list show only after the
 * owner notifies the adapter. Row taps are passed to the optional listener with that row's
 * Empresa.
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
import com.soldelor.busdroid.classes.Empresa;

import java.util.List;

public class EmpresaAdapter extends RecyclerView.Adapter<EmpresaAdapter.ViewHolder> {

    public EmpresaAdapter(List<Empresa> empresaList, Context context, @Nullable final EmpresaClicadaListener listener) {
        this.empresaList = empresaList;
        this.context = context;
        this.listener = listener;
    }

    List<Empresa> empresaList;
    Context context;
    EmpresaClicadaListener listener;

    /**
     * Receives the Empresa whose row was tapped.
     */
    public interface EmpresaClicadaListener {
        void callback(Empresa Empresa);
    }

    @Override
    public EmpresaAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_minhas_listas, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EmpresaAdapter.ViewHolder holder, int position) {
        final Empresa empresa = empresaList.get(position);
        if (empresa != null) {
            holder.tvText.setText(empresa.getNome());
            // The click listener is set on every bind, so a recycled row reports the item it now
            // shows, not the one it showed before.
            if (listener != null) {
                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.callback(empresa);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return empresaList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        final View rootView;
        @Bind(R.id.nome_da_lista) TextView tvText;

        public ViewHolder(View view) {
            super(view);
            rootView = view;
            // ButterKnife.bind fills tvText from the view with id nome_da_lista; rootView is the
            // whole row, which receives the taps.
            ButterKnife.bind(this, view);
        }
    }
}
