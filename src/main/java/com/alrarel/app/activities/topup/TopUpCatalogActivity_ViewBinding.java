package com.alrarel.app.activities.topup;

import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.alrarel.app.R;

/**
 * Fills TopUpCatalogActivity's view fields from the source and clears them again on unbind. An instance can be
 * unbound only once.
 */
public class TopUpCatalogActivity_ViewBinding<T extends TopUpCatalogActivity> implements Unbinder {
  protected T target;

  public TopUpCatalogActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.catalogView = finder.findRequiredViewAsType(source, R.id.topup_catalog_view, "field 'catalogView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.catalogView = null;

    this.target = null;
  }
}
