/*
 * Builds a plain-text share intent from the app's name and share text, then opens it through the
 * system chooser.
 */
package com.nl.keyboard.util;

import android.content.Context;
import android.content.Intent;

import com.nl.keyboard.R;

public class ShareHelper {
    /**
     * Opens the system chooser for sending a short text about the app. NEW_TASK lets it start
     * from the keyboard service as well as from a screen.
     */
    public static void share(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        send.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_text));
        // The flag goes on the chooser because the chooser is the intent that is started.
        Intent chooser = Intent.createChooser(send, context.getString(R.string.setting_share));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
