/*
 * Binds the activity's view fields to views in its layout by id; each view is required, so a
 * missing id fails during bind. The recycler, FAB and drawer are cast to their field types.
 */
package com.soldelor.busdroid.activities;

import butterknife.ButterKnife;

import com.soldelor.busdroid.R;

public class ListaActivity$$ViewBinder<T extends ListaActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.recyclerView = finder.castView(finder.findRequiredView(source, R.id.recyclerViewLISTA, "field 'recyclerView'"), R.id.recyclerViewLISTA, "field 'recyclerView'");
    target.instrucoes = finder.findRequiredView(source, R.id.instrucoes, "field 'instrucoes'");
    target.fab = finder.castView(finder.findRequiredView(source, R.id.fab, "field 'fab'"), R.id.fab, "field 'fab'");
    target.mDrawerLayout = finder.castView(finder.findRequiredView(source, R.id.drawer_layout_listaactivity, "field 'mDrawerLayout'"), R.id.drawer_layout_listaactivity, "field 'mDrawerLayout'");
  }

  /**
   * Clears every field set in bind, so the activity stops holding its views after unbinding.
   */
  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.instrucoes = null;
    target.fab = null;
    target.mDrawerLayout = null;
  }
}
