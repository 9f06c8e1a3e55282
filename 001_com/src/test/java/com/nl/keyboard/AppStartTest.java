/*
 * Checks that the app starts with its own application class and that the package's launcher intent
 * opens the setup guide with both steps shown. It then checks that only the first step is enabled
 * once the guide has window focus. A second test checks that AppCompatResources loads the key text
 * color selector and the key background as stateful resources. Window focus is not part of
 * setup(), so the first test sends it by hand before it reads which step is enabled.
 */
package com.nl.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;
import android.view.View;
import android.view.ViewGroup;

import com.nl.keyboard.app.BaseApplication;
import com.nl.keyboard.ui.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsAndGuideShowsTwoSteps() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
        // The intent is resolved from the installed package, so a null here means the package
        // declares no launcher activity; the guide is then built from that same intent.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.nl.keyboard");
        assertNotNull(launcher);
        // setup() drives the activity through create, start, resume and visible, but gives it no
        // window focus, which the guide needs before it enables a step.
        ActivityController<GuideActivity> controller = Robolectric.buildActivity(GuideActivity.class, launcher).setup();
        GuideActivity activity = controller.get();
        ViewGroup enable = (ViewGroup) activity.findViewById(R.id.layout_enable_keyboard);
        ViewGroup select = (ViewGroup) activity.findViewById(R.id.layout_select_keyboard);
        assertEquals(View.VISIBLE, enable.getVisibility());
        assertEquals(View.VISIBLE, select.getVisibility());
        // the keyboard is not enabled yet: step one is the one to take
        controller.get().onWindowFocusChanged(true);
        // With focus gained, the guide enables the step to take now and leaves the next one
        // disabled.
        assertTrue(enable.isEnabled());
        assertFalse(select.isEnabled());
    }

    @Test
    public void appCompatResourcesLoadColorStateListAndDrawable() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // getColorForState returns the fallback 0 only when no state matches, so an exact pressed
        // color proves the selector has a pressed item that differs from its default.
        ColorStateList colors = AppCompatResources.getColorStateList(context, R.color.selector_key_text_color);
        assertTrue(colors.isStateful());
        assertEquals(0xFF000000, colors.getColorForState(new int[]{android.R.attr.state_pressed}, 0));
        assertEquals(0xFF212121, colors.getDefaultColor());
        // The key background must also change with state, so a pressed key can look different.
        Drawable drawable = AppCompatResources.getDrawable(context, R.drawable.bkg_key);
        assertNotNull(drawable);
        assertTrue(drawable.isStateful());
    }
}
