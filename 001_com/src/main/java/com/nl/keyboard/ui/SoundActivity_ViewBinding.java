/*
 * Assigns SoundActivity's six bound views from ids under the given root and nulls them on unbind.
 * mRoot, mBack, mVibration and mSound are bound as plain views with only their presence checked.
 * The RecyclerView and ImageView lookups also check the view's class.
 */
package com.nl.keyboard.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.nl.keyboard.R;

public class SoundActivity_ViewBinding<T extends SoundActivity> implements Unbinder {
	protected T target;

	public SoundActivity_ViewBinding(T target, View view) {
		this.target = target;

		target.mRoot = Utils.findRequiredView(view, R.id.activity_sound, "field 'mRoot'");
		target.mBack = Utils.findRequiredView(view, R.id.back, "field 'mBack'");
		target.mVibration = Utils.findRequiredView(view, R.id.vibration, "field 'mVibration'");
		target.mSound = Utils.findRequiredView(view, R.id.sound, "field 'mSound'");
		target.mRecyclerView = Utils.findRequiredViewAsType(view, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
		target.mFab = Utils.findRequiredViewAsType(view, R.id.fab, "field 'mFab'", ImageView.class);
	}

	@Override
	public void unbind() {
		T target = this.target;
		// unbind clears the stored target at its end, so a second call stops here with an
		// exception instead of clearing the fields again.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.mRoot = null;
		target.mBack = null;
		target.mVibration = null;
		target.mSound = null;
		target.mRecyclerView = null;
		target.mFab = null;

		this.target = null;
	}
}
