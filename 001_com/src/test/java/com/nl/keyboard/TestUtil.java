/*
 * Helpers that tests share to settle asynchronous work, size views, reach list rows and play the
 * host's package installer. waitFor underlies list, which waits for an adapter and then lays the
 * activity out at 540 by 960 so the rows exist for row to return. playInstaller reads the package
 * name from the archive it is handed and passes it to installPackage. installPackage registers the
 * package with Robolectric's package manager and then sends ACTION_PACKAGE_ADDED through
 * packageBroadcast. holdNewThreads changes a global RxJava hook that stays in place until
 * RxJavaHooks.reset is called.
 */
package com.nl.keyboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Scheduler;
import rx.functions.Func1;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/**
 * Waits for work the app hands to background threads, lays views out as a window would, and plays
 * the host's package installer.
 */
public final class TestUtil {
    private TestUtil() {
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Uses a ten-second wall-clock deadline. The condition is always checked at least once,
        // and an exception thrown by it ends the wait.
        long end = System.currentTimeMillis() + 10000;
        // Idles the main looper before the first check and after each 5 ms sleep, so results that
        // background threads post back are delivered before the condition is read.
        ShadowLooper.idleMainLooper();
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(5);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Work the app hands to a new thread waits on loader until the test triggers it.
     */
    public static void holdNewThreads(final TestScheduler loader) {
        // Every request for a new-thread scheduler now returns loader, so work subscribed on one
        // waits until loader.triggerActions() runs. The hook is global and lasts until
        // RxJavaHooks.reset().
        RxJavaHooks.setOnNewThreadScheduler(new Func1<Scheduler, Scheduler>() {
            @Override
            public Scheduler call(Scheduler scheduler) {
                return loader;
            }
        });
    }

    public static void layout(View view, int width, int height) {
        // Both dimensions are EXACTLY, so the view takes precisely the given size, unlike the
        // AT_MOST height that StartApp uses for views with no layout yet.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    public static void layout(Activity activity) {
        // Uses 540 by 960 pixels, the same size StartApp's save gives a view with no layout yet.
        layout(activity.getWindow().getDecorView(), 540, 960);
    }

    /**
     * Waits for the list's adapter, then lays the screen out so its rows exist.
     */
    public static RecyclerView list(final Activity activity, int id) throws Exception {
        final RecyclerView list = (RecyclerView) activity.findViewById(id);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        // Laying the screen out after the adapter arrives is what creates the row views.
        layout(activity);
        return list;
    }

    public static View row(RecyclerView list, int position) {
        // The row must already be laid out, as list and layout(Activity) ensure. Otherwise there
        // is no holder and this line throws NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The host's installer: installs the package from the file handed over with ACTION_VIEW and
     * reports it added. Returns the package name.
     */
    public static String playInstaller(Context context, Intent view) throws Exception {
        // Only an ACTION_VIEW intent carrying the package-archive type passes; anything else fails
        // the test.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/vnd.android.package-archive", view.getType());
        File file = new File(view.getData().getPath());
        // The package name comes from the archive itself, not from the intent. An archive the
        // package manager cannot parse yields null here, and the call throws.
        String packageName = context.getPackageManager().getPackageArchiveInfo(file.getPath(), 0).packageName;
        installPackage(context, packageName, file);
        return packageName;
    }

    public static void installPackage(Context context, String packageName, File file) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // Both source paths point at the given file, so code that reads the installed package's
        // files finds it.
        info.applicationInfo.sourceDir = file.getPath();
        info.applicationInfo.publicSourceDir = file.getPath();
        shadowOf(context.getPackageManager()).installPackage(info);
        // The broadcast comes after registration, so receivers see the package already installed.
        packageBroadcast(context, Intent.ACTION_PACKAGE_ADDED, packageName);
    }

    /**
     * The host's delivery of a package broadcast to the receivers the manifest declares for it
     * (Robolectric's own registration of manifest receivers drops their data scheme).
     */
    public static void packageBroadcast(Context context, String action, String packageName) throws Exception {
        packageBroadcast(context, action, packageName, false);
    }

    /**
     * replacing marks the broadcasts of an update, as the host sends them.
     */
    public static void packageBroadcast(Context context, String action, String packageName, boolean replacing) throws Exception {
        // The package: data URI lets receivers whose filters name that scheme match.
        // EXTRA_REPLACING is always present and is false unless set.
        Intent intent = new Intent(action, Uri.parse("package:" + packageName)).putExtra(Intent.EXTRA_REPLACING, replacing);
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        // Exactly one manifest receiver must match, so a missing or duplicate declaration fails
        // here.
        assertEquals(1, receivers.size());
        // Each receiver is created through its no-argument constructor, and its onReceive is
        // called directly with this context.
        for (ResolveInfo receiver : receivers) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(context, intent);
        }
        // Runs whatever the receiver posted to the main thread before returning.
        ShadowLooper.idleMainLooper();
    }
}
