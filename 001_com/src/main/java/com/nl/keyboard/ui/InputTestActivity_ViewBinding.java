/*
 * Binds InputTestActivity's root view and EditText by id, requiring both and checking the field's
 * type, and sets them to null on unbind.
 */
package com.nl.keyboard.ui;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.nl.keyboard.R;

public class InputTestActivity_ViewBinding<T extends InputTestActivity> implements Unbinder {
    protected T target;

    public InputTestActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.mRoot = Utils.findRequiredView(source, R.id.activity_input_test, "field 'mRoot'");
        target.mEditText = Utils.findRequiredViewAsType(source, R.id.edit_text, "field 'mEditText'", EditText.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // unbind may run only once; after it target is null and a second call throws
        // IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mRoot = null;
        target.mEditText = null;

        this.target = null;
    }
}
