/*
 * Finds the fab and toolbar views by id in the given source, casts each one and assigns it to the
 * activity's field. unbind sets both fields back to null. The quoted names are only text for the
 * lookup's error report.
 */
package com.soldelor.busdroid.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.soldelor.busdroid.R;

public class ListaClicacaActivity$$ViewBinder<T extends ListaClicacaActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fab, "field 'fab'");
    target.fab = finder.castView(view, R.id.fab, "field 'fab'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
  }

  @Override public void unbind(T target) {
    target.fab = null;
    target.toolbar = null;
  }
}
