/*
 * Shows a long toast whose text comes from a string resource id.
 */
package com.nl.keyboard.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void showToast(Context context, int textId) {
        Toast.makeText(context, textId, Toast.LENGTH_LONG).show();
    }
}
