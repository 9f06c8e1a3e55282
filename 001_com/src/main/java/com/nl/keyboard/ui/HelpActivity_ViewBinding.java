/*
 * Binds HelpActivity's root and back views by id, failing if either is missing, and sets both to
 * null on unbind.
 */
package com.nl.keyboard.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.nl.keyboard.R;

public class HelpActivity_ViewBinding<T extends HelpActivity> implements Unbinder {
    protected T target;

    public HelpActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.mRoot = Utils.findRequiredView(source, R.id.activity_help, "field 'mRoot'");
        target.mBack = Utils.findRequiredView(source, R.id.back, "field 'mBack'");
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws, since target is cleared after the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mRoot = null;
        target.mBack = null;

        this.target = null;
    }
}
