/*
 * Assigns FontActivity's back view, list and fab from the source view by id, then clears them on
 * unbind. The findRequired calls fail if a view is missing, and the typed variants also check the
 * view's class.
 */
package com.nl.keyboard.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.nl.keyboard.R;

public class FontActivity_ViewBinding<T extends FontActivity> implements Unbinder {
    protected T target;

    public FontActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.mBack = Utils.findRequiredView(source, R.id.back, "field 'mBack'");
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mFab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'mFab'", ImageView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // unbind works only once; after it target is null, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mBack = null;
        target.mRecyclerView = null;
        target.mFab = null;

        this.target = null;
    }
}
