/*
 * A theme bundled in the app's assets under themes/<dir>/, holding a JSON description, a preview
 * image and an APK. The constructor parses the JSON with Gson into name, package name and version.
 * If reading or parsing fails, mThemeInfo stays null, isValid returns false, and the info getters
 * and isInstalled would throw NullPointerException. Callers should therefore check isValid first.
 */
package com.nl.theme.model;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.nl.theme.util.PackageUtil;

import java.io.IOException;
import java.io.InputStream;

public class Theme {
    private class ThemeInfo {
        @SerializedName("name") String mName;
        @SerializedName("packageName") String mPackageName;
        @SerializedName("version") int mVersion;
    }

    /**
     * Every asset path is built as THEME_DIR/dir/file; with dir "blue", the JSON is opened as
     * themes/blue/info.mp3.
     */
    public static final String THEME_DIR = "themes";
    public static final String JSON = "info.mp3";
    public static final String APK = "theme.mp3";
    private static final String PREVIEW = "preview.png";

    private static final String TAG = "Theme";
    private final Context mContext;
    private final AssetManager mAssetManager;
    private ThemeInfo mThemeInfo;
    private String mDir;

    public Theme(Context context, String dir) {
        mContext = context;
        mAssetManager = mContext.getAssets();
        mDir = dir;
        try {
            // When readJson returns null, Gson returns null as well, so a missing file ends in the
            // same invalid state as a parse error.
            mThemeInfo = new Gson().fromJson(readJson(), ThemeInfo.class);
        } catch (Exception e) {
            Log.e(TAG, "Failed to read infos", e);
        }
    }

    /**
     * Returns null when the asset cannot be opened. No result is cached, so each getPreview call
     * decodes the image again.
     */
    private Drawable createDrawableFromAsset(String name) {
        InputStream inputStream;
        Drawable drawable = null;
        try {
            inputStream = mAssetManager.open(THEME_DIR + "/" + mDir + "/" + name);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            drawable = new BitmapDrawable(mContext.getResources(), bitmap);
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable;
    }

    public String getName() {
        return mThemeInfo.mName;
    }

    public String getPackageName() {
        return mThemeInfo.mPackageName;
    }

    public Drawable getPreview() {
        return createDrawableFromAsset(PREVIEW);
    }

    public int getVersion() {
        return mThemeInfo.mVersion;
    }

    /**
     * Try-with-resources closes the APK stream after PackageUtil has used it. Failures are only
     * logged, so the caller gets no signal.
     */
    public void install() {
        try (InputStream inputStream = mAssetManager.open(THEME_DIR + "/" + mDir + "/" + APK)) {
            PackageUtil.installApkFromStream(mContext, getPackageName(), inputStream);
        } catch (Exception e) {
            Log.e(TAG, "Failed to install theme", e);
        }
    }

    /**
     * Checks the system for the package named in the JSON, not for anything inside the assets.
     */
    public boolean isInstalled() {
        return PackageUtil.isPackageInstalled(mContext, mThemeInfo.mPackageName);
    }

    public boolean isValid() {
        return mThemeInfo != null;
    }

    /**
     * Decodes the bytes as UTF-8 and returns null on an IOException rather than throwing.
     */
    public String readJson() {
        InputStream inputStream;
        String jsonStr = null;
        try {
            inputStream = mAssetManager.open(THEME_DIR + "/" + mDir + "/" + JSON);
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            jsonStr = new String(buffer, "UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "Failed to read json", e);
        }
        return jsonStr;
    }
}
