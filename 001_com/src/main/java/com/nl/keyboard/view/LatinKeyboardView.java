/*
 * Adds only the XML-inflation constructor; all behavior is inherited from BaseKeyboardView.
 */
package com.nl.keyboard.view;

import android.content.Context;
import android.util.AttributeSet;

import com.nl.keyboard.attr.BaseKeyboardView;

public class LatinKeyboardView extends BaseKeyboardView {

    public LatinKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
