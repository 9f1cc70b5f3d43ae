/*
 * Finds the recyclerView and toolbar views by id in the given source, casts each one and assigns
 * it to the activity's field of the same name. unbind sets both fields back to null. The quoted
 * field names are passed only as text for the lookup's error report.
 */
package com.soldelor.busdroid.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.soldelor.busdroid.R;

public class EscolhaEmpresaActivity$$ViewBinder<T extends EscolhaEmpresaActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.toolbar = null;
  }
}
