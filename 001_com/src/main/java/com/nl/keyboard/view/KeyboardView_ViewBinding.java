/*
 * Binding that ButterKnife.bind uses for KeyboardView. The constructor looks up each of the five
 * views by id in source and stores it in the matching field, failing if a view is missing or has
 * the wrong type. unbind clears those fields and drops the target.
 */
package com.nl.keyboard.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.nl.keyboard.R;

public class KeyboardView_ViewBinding<T extends KeyboardView> implements Unbinder {

    protected T target;

    public KeyboardView_ViewBinding(T target, View source) {
        this.target = target;

        target.mRoot = Utils.findRequiredView(source, R.id.root, "field 'mRoot'");
        target.mTibetan = Utils.findRequiredViewAsType(source, R.id.tibetan, "field 'mTibetan'", TextView.class);
        target.mChinese = Utils.findRequiredViewAsType(source, R.id.chinese, "field 'mChinese'", TextView.class);
        target.mChineseT9 = Utils.findRequiredViewAsType(source, R.id.chinese_t9, "field 'mChineseT9'", TextView.class);
        target.mEnglish = Utils.findRequiredViewAsType(source, R.id.english, "field 'mEnglish'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind on the same binding throws instead of clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mRoot = null;
        target.mTibetan = null;
        target.mChinese = null;
        target.mChineseT9 = null;
        target.mEnglish = null;

        this.target = null;
    }
}
