/*
 * Binding that ButterKnife.bind uses in LeftScrollView.onFinishInflate. It finds the left_panel
 * LinearLayout in source and stores it in mLeftPanel. unbind clears the field and throws if called
 * a second time.
 */
package com.nl.keyboard.view;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.nl.keyboard.R;

public class LeftScrollView_ViewBinding<T extends LeftScrollView> implements Unbinder {

    protected T target;

    public LeftScrollView_ViewBinding(T target, View source) {
        this.target = target;

        target.mLeftPanel = Utils.findRequiredViewAsType(source, R.id.left_panel, "field 'mLeftPanel'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mLeftPanel = null;

        this.target = null;
    }
}
