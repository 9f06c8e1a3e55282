/*
 * Resolves a color resource to a ColorStateList. From API 23 the framework does it; below that the
 * code checks a per-Context cache, then inflates the XML with AppCompatColorStateListInflater,
 * then falls back to ContextCompat. The cache maps each Context to a SparseArray of entries keyed
 * by resource id, each holding the list and the Configuration it was made under, and every access
 * goes through one lock. Drawables are passed on to AppCompatDrawableManager.
 */
package android.support.v7.content.res;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatDrawableManager;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import java.util.WeakHashMap;

/**
 * Loads color state lists. Below API 23, results are cached per Context and per configuration.
 */
public final class AppCompatResources {
    /**
     * Each thread reuses one TypedValue, so resource lookups don't allocate.
     */
    private static final ThreadLocal<TypedValue> TL_TYPED_VALUE = new ThreadLocal<>();
    /**
     * Weak keys let a Context be collected even while its cached entries remain.
     */
    private static final WeakHashMap<Context, SparseArray<ColorStateListCacheEntry>> sColorStateCaches = new WeakHashMap<>(0);
    /**
     * Guards every read and write of the cache map sColorStateCaches.
     */
    private static final Object sColorStateCacheLock = new Object();

    public static ColorStateList getColorStateList(Context context, int resId) {
        // Context.getColorStateList exists from API 23, and then the framework does all the work.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return context.getColorStateList(resId);
        // The order is cache, then XML inflation (which is cached on success), then the fallback.
        // The fallback's result is never cached.
        ColorStateList colorStateList = getCachedColorStateList(context, resId);
        if (colorStateList == null) {
            // Inflation runs outside the lock, so two threads that miss the cache at the same time
            // may each inflate the same list before caching it.
            colorStateList = inflateColorStateList(context, resId);
            if (colorStateList != null) {
                addColorStateListToCache(context, resId, colorStateList);
            } else {
                colorStateList = ContextCompat.getColorStateList(context, resId);
            }
        }
        return colorStateList;
    }

    /**
     * Creates one TypedValue per thread on first use. Each lookup overwrites it, so its contents
     * hold only until the next lookup on that thread.
     */
    private static TypedValue getTypedValue() {
        TypedValue typedValue = TL_TYPED_VALUE.get();
        if (typedValue == null) {
            typedValue = new TypedValue();
            TL_TYPED_VALUE.set(typedValue);
        }
        return typedValue;
    }

    private static void addColorStateListToCache(Context context, int resId, ColorStateList colorStateList) {
        synchronized (sColorStateCacheLock) {
            // The Context's SparseArray is created the first time anything is cached for it.
            SparseArray<ColorStateListCacheEntry> entries = sColorStateCaches.get(context);
            if (entries == null) {
                entries = new SparseArray<>();
                sColorStateCaches.put(context, entries);
            }
            // The configuration is stored alongside the list so getCachedColorStateList can drop
            // the entry once the configuration changes.
            entries.append(resId, new ColorStateListCacheEntry(colorStateList, context.getResources().getConfiguration()));
        }
    }

    /**
     * Nothing is cached here; the call goes straight to AppCompatDrawableManager.
     */
    public static Drawable getDrawable(Context context, int resId) {
        return AppCompatDrawableManager.get().getDrawable(context, resId);
    }

    /**
     * Returns null both for plain colors and when parsing fails. A parse failure is logged rather
     * than thrown, and the parser is closed either way.
     */
    private static ColorStateList inflateColorStateList(Context context, int resId) {
        ColorStateList colorStateList = null;
        // Plain color values skip XML inflation, which returns null here and sends the caller to
        // the fallback.
        if (!isColorInt(context, resId)) {
            Resources resources = context.getResources();
            XmlResourceParser xmlParser = resources.getXml(resId);
            try {
                colorStateList = AppCompatColorStateListInflater.createFromXml(resources, xmlParser, context.getTheme());
            } catch (Exception exception) {
                Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", exception);
            } finally {
                xmlParser.close();
            }
        }
        return colorStateList;
    }

    /**
     * Returns the cached list only while the stored configuration still equals the Context's
     * current one.
     */
    private static ColorStateList getCachedColorStateList(Context context, int resId) {
        synchronized (sColorStateCacheLock) {
            SparseArray<ColorStateListCacheEntry> entries = sColorStateCaches.get(context);
            if ((entries != null) && (entries.size() > 0)) {
                ColorStateListCacheEntry entry = entries.get(resId);
                if (entry != null) {
                    // An entry made under a different configuration is stale; it is removed and
                    // null is returned.
                    if (entry.configuration.equals(context.getResources().getConfiguration())) {
                        return entry.value;
                    }
                    entries.remove(resId);
                }
            }
            return null;
        }
    }

    // true when the resource resolves to a plain color value
    private static boolean isColorInt(Context context, int resId) {
        Resources resources = context.getResources();
        TypedValue typedValue = getTypedValue();
        // resolveRefs is true, so a reference to another color is followed to its final value; a
        // missing id makes getValue throw Resources.NotFoundException.
        resources.getValue(resId, typedValue, true);
        // A color literal gives a type in the color-int range. An XML selector gives a string type
        // holding its file path, so it goes on to inflation.
        return (typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT) && (typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT);
    }

    /**
     * Cache entry: a list paired with the configuration it was inflated under.
     */
    private static class ColorStateListCacheEntry {
        final ColorStateList value;
        /**
         * The Configuration in effect when value was cached; it is compared by equals on every
         * read.
         */
        final Configuration configuration;

        ColorStateListCacheEntry(ColorStateList colorStateList, Configuration configuration) {
            this.value = colorStateList;
            this.configuration = configuration;
        }
    }
}
