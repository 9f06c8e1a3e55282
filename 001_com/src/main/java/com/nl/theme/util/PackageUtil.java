/*
 * Wraps the package manager to look up or test for an installed package, and hands an APK to the
 * system installer through a view intent. installApkFromStream first copies the stream into a temp
 * file in the external cache directory, then calls installApk to launch the installer activity for
 * that file.
 */
package com.nl.theme.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PackageUtil {
	public static PackageInfo getPackageInfo(Context ctx, String packageName) {
		PackageManager manager = ctx.getPackageManager();
		// Stays null when the package is not found, which isPackageInstalled turns into false.
		PackageInfo packageInfo = null;
		try {
			packageInfo = manager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return packageInfo;
	}

	public static void installApk(Context ctx, File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// Starting an activity from a context that is not an activity needs this flag.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	public static void installApkFromStream(Context ctx, String fileName, InputStream apkStream) throws IOException {
		// createTempFile adds a random part to fileName, so repeated installs under one name get
		// separate files; fileName must be at least three characters or it throws.
		File apkFile = File.createTempFile(fileName, ".apk", ctx.getExternalCacheDir());
		copyStreamToFile(apkStream, apkFile);
		installApk(ctx, apkFile);
	}

	private static void copyStreamToFile(InputStream in, File file) throws IOException {
		byte[] buffer = new byte[in.available()];
		in.read(buffer);
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(buffer);
			out.flush();
		}
	}

	public static boolean isPackageInstalled(Context ctx, String packageName) {
		PackageInfo packageInfo = getPackageInfo(ctx, packageName);
		return packageInfo != null;
	}
}
