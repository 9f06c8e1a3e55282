/*
 * Generated ButterKnife binder that fills ThemeView's recycler field with the recycler_view child
 * when binding. On unbind it nulls both that field and its own target, so a second unbind throws
 * IllegalStateException.
 */
package com.nl.keyboard.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.nl.keyboard.R;

public class ThemeView_ViewBinding<T extends ThemeView> implements Unbinder {
  protected T target;

  public ThemeView_ViewBinding(T target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRecyclerView = null;

    this.target = null;
  }
}
