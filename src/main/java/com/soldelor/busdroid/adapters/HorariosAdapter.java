/*
 * Lists Horario entries in a RecyclerView using the onibus_na_lista_row layout. Each row shows the
 * time text, the bus as "codigo - nome" and the route text of the bus's Trajeto. On API levels
 * below JELLY_BEAN, a U+267F character in the time text is removed and a 25x25 copy of the
 * wheelchair drawable is shown to the right of the text instead. Taps are passed to the optional
 * ClickListener with the row's Horario.
 */
package com.soldelor.busdroid.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.soldelor.busdroid.R;
import com.soldelor.busdroid.classes.Horario;
import com.soldelor.busdroid.classes.Onibus;
import com.soldelor.busdroid.classes.Trajeto;

import java.util.List;

public class HorariosAdapter extends RecyclerView.Adapter<HorariosAdapter.ViewHolder> {

    private List<Horario> horariosList;
    private ClickListener listener;
    /**
     * Built once in the constructor and shared by every row that needs it.
     */
    private Drawable icon;

    public HorariosAdapter(Context context, List<Horario> horarios, @Nullable final ClickListener listener) {
        horariosList = horarios;
        this.listener = listener;
        // icone de acessibilidade reduzido para 25x25
        icon = ContextCompat.getDrawable(context, R.drawable.wheelchair);
        // The cast requires R.drawable.wheelchair to resolve to a BitmapDrawable. The bitmap is
        // then rescaled with filtering and wrapped with the context's resources, so the new
        // drawable takes their density.
        Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();
        icon = new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(bitmap, 25, 25, true));
    }

    @Override
    public HorariosAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.onibus_na_lista_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HorariosAdapter.ViewHolder holder, int position) {
        final Horario horario = horariosList.get(position);

        if (horario != null) {
            String horarioString = horario.getHorario();
            // Example: a time text containing U+267F on API 15 loses that character and gets the
            // icon at its end. On API 16 or later the text is kept as it is and any drawable is
            // removed. The else branch also clears an icon left on a recycled row.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN && horarioString.contains("\u267f")) {
                horarioString = horarioString.replace("\u267f", "");
                holder.tvHorario.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
            } else {
                holder.tvHorario.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

            holder.tvHorario.setText(horarioString);

            Onibus onibus = horario.getOnibus();

            // When Onibus or Trajeto is null, the name and route views are cleared so a recycled
            // row does not keep its previous values.
            holder.tvNomeOnibus.setText("");
            holder.tvTrajeto.setText("");
            if (onibus != null) {
                // Code and name are joined by " - "; for example, codigo 101 and nome Centro show
                // as "101 - Centro".
                holder.tvNomeOnibus.setText(onibus.getCodigo() + " - " + onibus.getNome());

                Trajeto trajeto = onibus.getTrajeto();
                if (trajeto != null) {
                    holder.tvTrajeto.setText(trajeto.getTrajeto());
                }
            }

            if (listener != null) {
                // Set on every bind, so a recycled row reports the Horario it currently shows.
                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.callback(horario);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return horariosList.size();
    }

    public interface ClickListener {
        void callback(Horario horario);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View rootView;
        @Bind(R.id.horarioTextView)
        TextView tvHorario;
        @Bind(R.id.nomeOnibusTextView)
        TextView tvNomeOnibus;
        @Bind(R.id.trajetoTextView)
        TextView tvTrajeto;

        public ViewHolder(View view) {
            super(view);
            rootView = view;
            ButterKnife.bind(this, view);
        }
    }
}
