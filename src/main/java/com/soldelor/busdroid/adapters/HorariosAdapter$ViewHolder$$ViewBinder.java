/*
 * Fills the three TextView fields of a HorariosAdapter.ViewHolder from the views with ids
 * horarioTextView, nomeOnibusTextView and trajetoTextView. bind fails with a message naming the
 * field if any of these ids is missing from the layout. unbind sets all three fields back to null,
 * so the holder no longer holds the views.
 */
package com.soldelor.busdroid.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.soldelor.busdroid.R;

public class HorariosAdapter$ViewHolder$$ViewBinder<T extends HorariosAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.horarioTextView, "field 'tvHorario'");
    target.tvHorario = finder.castView(view, R.id.horarioTextView, "field 'tvHorario'");
    view = finder.findRequiredView(source, R.id.nomeOnibusTextView, "field 'tvNomeOnibus'");
    target.tvNomeOnibus = finder.castView(view, R.id.nomeOnibusTextView, "field 'tvNomeOnibus'");
    view = finder.findRequiredView(source, R.id.trajetoTextView, "field 'tvTrajeto'");
    target.tvTrajeto = finder.castView(view, R.id.trajetoTextView, "field 'tvTrajeto'");
  }

  @Override public void unbind(T target) {
    target.tvHorario = null;
    target.tvNomeOnibus = null;
    target.tvTrajeto = null;
  }
}
