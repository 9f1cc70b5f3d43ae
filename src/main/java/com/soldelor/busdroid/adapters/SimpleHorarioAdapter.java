/*
 * Shows Horario time texts in a RecyclerView, one item_minhas_listas row each. The icon passed in
 * by the caller is used as it is. On API levels below JELLY_BEAN, it is drawn to the right of any
 * time containing U+267F, and that character is removed from the text. No click handling is
 * attached to the rows.
 */
package com.soldelor.busdroid.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.soldelor.busdroid.R;
import com.soldelor.busdroid.classes.Horario;

import java.util.List;

public class SimpleHorarioAdapter extends RecyclerView.Adapter<SimpleHorarioAdapter.ViewHolder> {

    private List<Horario> horarioList;
    /**
     * Not scaled here, so its intrinsic size sets how large it appears. A null icon draws nothing.
     */
    private final Drawable icon;

    public SimpleHorarioAdapter(List<Horario> listHorarios, Context context, Drawable icon) {
        horarioList = listHorarios;
        this.icon = icon;

    }

    @Override
    public SimpleHorarioAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_minhas_listas, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SimpleHorarioAdapter.ViewHolder holder, int position) {
        Horario horario = horarioList.get(position);

        if (horario != null) {
            String horarioString = horario.getHorario();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN && horarioString.contains("\u267f")) {
                horarioString = horarioString.replace("\u267f", "");
                holder.tvText.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
            } else {
                // Clearing the drawable in this branch removes an icon that a recycled row may
                // still show.
                holder.tvText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            // Logs every bound text at debug level under the tag "Adapter".
            Log.d("Adapter", "Setting: " + horarioString);
            holder.tvText.setText(horarioString);
        }
    }

    @Override
    public int getItemCount() {
        return horarioList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        final View rootView;
        @Bind(R.id.nome_da_lista)
        TextView tvText;

        public ViewHolder(View view) {
            super(view);
            rootView = view;
            ButterKnife.bind(this, view);

        }
    }
}
