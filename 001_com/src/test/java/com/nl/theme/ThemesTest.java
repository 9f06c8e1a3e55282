/*
 * Robolectric tests of the theme feature, driven through ThemeUtil, ResourceUtil, ThemeSettings
 * and the settings screen. ResourceUtil keeps the current theme package in static calls and gives
 * colours from it. Each check therefore reads both the package name and a themed colour, so a
 * switch is proved by the resources and not only by the name. The long test is one sequence whose
 * later steps rely on the state left by earlier ones: install through the installer, apply,
 * switch, persist, survive an update, then fall back on removal.
 */
package com.nl.theme;

import static com.nl.keyboard.TestUtil.list;
import static com.nl.keyboard.TestUtil.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.nl.keyboard.R;
import com.nl.keyboard.TestUtil;
import com.nl.keyboard.ui.InputTestActivity;
import com.nl.keyboard.ui.SettingActivity;
import com.nl.theme.constant.ResourceConstant;
import com.nl.theme.model.Theme;
import com.nl.theme.setting.ThemeSettings;
import com.nl.theme.util.ResourceUtil;
import com.nl.theme.util.ThemeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThemesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads the composing-text colour from whatever package ResourceUtil currently serves. The
     * value differs between the app and each theme, so comparing it before and after a step shows
     * whether resources really changed.
     */
    private int themeColor() {
        return ResourceUtil.getColor(ResourceConstant.COLOR_COMPOSING_TEXT);
    }

    @Test
    public void bundledThemesAreListedWithPreviews() {
        List<Theme> themes = ThemeUtil.listThemes(app);
        // Two bundled themes are expected. The first, com.nl.theme1, already has a preview while
        // it is not installed, so listing does not wait for the package to be on the device.
        assertEquals(2, themes.size());
        assertEquals("com.nl.theme1", themes.get(0).getPackageName());
        assertNotNull(themes.get(0).getPreview());
        assertFalse(themes.get(0).isInstalled());
    }

    @Test
    public void appThemeHasEveryThemedName() throws Exception {
        ResourceUtil.init(app);
        // Every public field of ResourceConstant is read as a static String name. A name whose
        // field starts with COLOR_ is looked up as a color, any other as a drawable. getIdentifier
        // gives 0 for a missing resource, and the assertion then fails with the name as its
        // message.
        for (java.lang.reflect.Field field : ResourceConstant.class.getFields()) {
            String name = (String) field.get(null);
            String type = field.getName().startsWith("COLOR_") ? "color" : "drawable";
            assertNotEquals(name, 0, app.getResources().getIdentifier(name, type, app.getPackageName()));
        }
        // After init, with no theme applied, the colour must be the app's own
        // composing_text_color.
        assertEquals(app.getResources().getColor(R.color.composing_text_color), themeColor());
    }

    @Test
    public void themePageInstallsThenAppliesAndTheChoiceSurvivesRestart() throws Exception {
        int appColor = themeColor();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        RecyclerView grid = list(activity, R.id.recycler_view);
        // One row per listed theme, matching the two that listThemes returns.
        assertEquals(2, grid.getAdapter().getItemCount());

        // not installed: the package goes to the system installer, which adds it; then it applies
        row(grid, 0).performClick();
        // The click on an uninstalled theme starts an activity. playInstaller plays that intent
        // and gives back the installed package name. The theme must then be applied without a
        // second click, which the package name and the changed colour both confirm.
        String installed = TestUtil.playInstaller(app, shadowOf(app).getNextStartedActivity());
        assertEquals("com.nl.theme1", installed);
        assertEquals("com.nl.theme1", ResourceUtil.getThemePackageName());
        int theme1Color = themeColor();
        assertNotEquals(appColor, theme1Color);
        com.nl.keyboard.TestUtil.layout(activity);
        // Only the applied theme's row shows its checkbox selected.
        assertTrue(row(grid, 0).findViewById(R.id.checkbox).isSelected());
        assertFalse(row(grid, 1).findViewById(R.id.checkbox).isSelected());

        // another installed theme applies at once and opens the input test
        row(grid, 1).performClick();
        // Row 1 is not installed either, so it also goes through the installer. Its colour must
        // differ from theme1's.
        TestUtil.playInstaller(app, shadowOf(app).getNextStartedActivity());
        assertNotEquals(theme1Color, themeColor());
        // theme1 is installed by now, so this click applies it with no installer step and starts
        // InputTestActivity instead.
        row(grid, 0).performClick();
        assertEquals("com.nl.theme1", ResourceUtil.getThemePackageName());
        assertEquals(InputTestActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // kept and restored at the next start
        assertEquals("com.nl.theme1", ThemeSettings.getTheme(app));
        // Running init again stands in for a restart. It must pick up the stored choice and serve
        // theme1's colour again.
        ResourceUtil.init(app);
        assertEquals(theme1Color, themeColor());

        // an update of the current package keeps it
        TestUtil.packageBroadcast(app, Intent.ACTION_PACKAGE_REMOVED, "com.nl.theme1", true);
        TestUtil.packageBroadcast(app, Intent.ACTION_PACKAGE_ADDED, "com.nl.theme1", true);
        TestUtil.packageBroadcast(app, Intent.ACTION_PACKAGE_REPLACED, "com.nl.theme1", true);
        assertEquals("com.nl.theme1", ResourceUtil.getThemePackageName());
        assertEquals(theme1Color, themeColor());

        // removing the current package brings the app's own theme back
        TestUtil.packageBroadcast(app, Intent.ACTION_PACKAGE_REMOVED, "com.nl.theme1");
        // Removing the applied package resets both the package name and the colour to the app's
        // own.
        assertEquals(app.getPackageName(), ResourceUtil.getThemePackageName());
        assertEquals(appColor, themeColor());
    }

    @Test
    public void anAddedPackageThatIsNotWantedIsNotApplied() throws Exception {
        ResourceUtil.init(app);
        // com.nl.theme2 is installed straight from a file without being chosen on the theme page.
        // Its package-added event alone must not change the applied theme.
        File file = new File(app.getCacheDir(), "other.apk");
        TestUtil.installPackage(app, "com.nl.theme2", file);
        assertEquals(app.getPackageName(), ResourceUtil.getThemePackageName());
    }
}
