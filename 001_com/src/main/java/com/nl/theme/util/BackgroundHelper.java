/*
 * Replaces a view's background while keeping its padding, because setting a drawable background
 * can apply that drawable's own padding instead.
 */
package com.nl.theme.util;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

public class BackgroundHelper {
    public static void setBackgroundKeepPadding(View view, Drawable background) {
        Rect padding = ViewPaddingUtil.getPadding(view);
        view.setBackground(background);
        ViewPaddingUtil.setPadding(view,padding);
    }
}
