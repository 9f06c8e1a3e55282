/*
 * Assigns GuideActivity's root view and its two step layouts from the source view by id, requiring
 * each to exist and the step layouts to be ViewGroups. unbind sets all three fields to null.
 */
package com.nl.keyboard.ui;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.nl.keyboard.R;

public class GuideActivity_ViewBinding<T extends GuideActivity> implements Unbinder {
    protected T target;

    public GuideActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.mRoot = Utils.findRequiredView(source, R.id.activity_guide, "field 'mRoot'");
        target.mEnableView = Utils.findRequiredViewAsType(source, R.id.layout_enable_keyboard, "field 'mEnableView'", ViewGroup.class);
        target.mSelectView = Utils.findRequiredViewAsType(source, R.id.layout_select_keyboard, "field 'mSelectView'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws, because target is cleared at the end of the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mRoot = null;
        target.mEnableView = null;
        target.mSelectView = null;

        this.target = null;
    }
}
