/*
 * Binds ThemeFragment's root view and RecyclerView from the inflated layout and nulls both on
 * unbind. The RecyclerView lookup also checks its class. A binder that has already been cleared
 * throws if unbound again.
 */
package com.nl.keyboard.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.nl.keyboard.R;

public class ThemeFragment_ViewBinding<T extends ThemeFragment> implements Unbinder {
	protected T target;

	public ThemeFragment_ViewBinding(T target, View view) {
		this.target = target;

		target.mRoot = Utils.findRequiredView(view, R.id.fragment_theme, "field 'mRoot'");
		target.mRecyclerView = Utils.findRequiredViewAsType(view, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
	}

	@Override
	public void unbind() {
		T target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.mRoot = null;
		// Once this field is null, ThemeFragment's event handlers skip the refresh, because they
		// test mRecyclerView for null first.
		target.mRecyclerView = null;

		this.target = null;
	}
}
