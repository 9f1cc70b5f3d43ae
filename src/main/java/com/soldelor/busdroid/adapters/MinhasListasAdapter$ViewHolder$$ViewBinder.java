/*
 * Fills the tvText field of a MinhasListasAdapter.ViewHolder with the view whose id is
 * nome_da_lista, failing with the field name if it is missing. unbind sets the field back to null.
 */
package com.soldelor.busdroid.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.soldelor.busdroid.R;

public class MinhasListasAdapter$ViewHolder$$ViewBinder<T extends MinhasListasAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.nome_da_lista, "field 'tvText'");
    target.tvText = finder.castView(view, R.id.nome_da_lista, "field 'tvText'");
  }

  @Override public void unbind(T target) {
    target.tvText = null;
  }
}
