/*
 * Fills tvCod and tvNomeOnibus of an OnibusListaAdapter.ViewHolder from the views with ids
 * codOnibusTextView and nomeOnibusTextView, failing with the field name in the message if either
 * is missing. unbind nulls both fields.
 */
package com.soldelor.busdroid.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.soldelor.busdroid.R;

public class OnibusListaAdapter$ViewHolder$$ViewBinder<T extends OnibusListaAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.codOnibusTextView, "field 'tvCod'");
    target.tvCod = finder.castView(view, R.id.codOnibusTextView, "field 'tvCod'");
    view = finder.findRequiredView(source, R.id.nomeOnibusTextView, "field 'tvNomeOnibus'");
    target.tvNomeOnibus = finder.castView(view, R.id.nomeOnibusTextView, "field 'tvNomeOnibus'");
  }

  @Override public void unbind(T target) {
    target.tvCod = null;
    target.tvNomeOnibus = null;
  }
}
