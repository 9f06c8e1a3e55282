/*
 * Binding that ButterKnife.bind uses for SettingView. The constructor finds the root and the four
 * tile ViewGroups by id in source and stores them in the target's fields, failing if any is
 * missing or is not a ViewGroup. unbind nulls all five fields and then the target.
 */
package com.nl.keyboard.view;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.nl.keyboard.R;

public class SettingView_ViewBinding<T extends SettingView> implements Unbinder {

    protected T target;

    public SettingView_ViewBinding(T target, View source) {
        this.target = target;

        target.mRoot = Utils.findRequiredViewAsType(source, R.id.root, "field 'mRoot'", ViewGroup.class);
        target.mHelp = Utils.findRequiredViewAsType(source, R.id.help, "field 'mHelp'", ViewGroup.class);
        target.mSound = Utils.findRequiredViewAsType(source, R.id.sound, "field 'mSound'", ViewGroup.class);
        target.mFont = Utils.findRequiredViewAsType(source, R.id.font, "field 'mFont'", ViewGroup.class);
        target.mShare = Utils.findRequiredViewAsType(source, R.id.share, "field 'mShare'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // Calling unbind a second time throws rather than clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mRoot = null;
        target.mHelp = null;
        target.mSound = null;
        target.mFont = null;
        target.mShare = null;

        this.target = null;
    }
}
