package android.support.v7.a.a;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatDrawableManager;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import java.util.WeakHashMap;

/**
 * Loads color state lists. Below API 23, results are cached per Context and per configuration.
 */
public final class b {
    /**
     * Each thread reuses one TypedValue, so resource lookups don't allocate.
     */
    private static final ThreadLocal<TypedValue> a_4 = new ThreadLocal<>();
    /**
     * Weak keys let a Context be collected even while its cached entries remain.
     */
    private static final WeakHashMap<Context, SparseArray<a>> b = new WeakHashMap<>(0);
    /**
     * Guards every read and write of the cache map b.
     */
    private static final Object c = new Object();

    public static ColorStateList a(Context context, int resId) {
        // Context.getColorStateList exists from API 23, and then the framework does all the work.
        if (Build.VERSION.SDK_INT >= 23)
            return context.getColorStateList(resId);
        // The order is cache, then XML inflation (which is cached on success), then the fallback.
        // The fallback's result is never cached.
        ColorStateList colorStateList = d(context, resId);
        if (colorStateList == null) {
            colorStateList = c(context, resId);
            if (colorStateList != null) {
                a(context, resId, colorStateList);
            } else {
                colorStateList = android.support.v4.content.ContextCompat.getColorStateList(context, resId);
            }
        }
        return colorStateList;
    }

    private static TypedValue a() {
        TypedValue typedValue = a_4.get();
        if (typedValue == null) {
            typedValue = new TypedValue();
            a_4.set(typedValue);
        }
        return typedValue;
    }

    private static void a(Context context, int resId, ColorStateList colorStateList) {
        synchronized (c) {
            SparseArray<a> entries = b.get(context);
            if (entries == null) {
                entries = new SparseArray<>();
                b.put(context, entries);
            }
            // The configuration is stored alongside the list so d can drop the entry once the
            // configuration changes.
            entries.append(resId, new a(colorStateList, context.getResources().getConfiguration()));
            return;
        }
    }

    public static Drawable b(Context context, int resId) {
        return AppCompatDrawableManager.get().getDrawable(context, resId);
    }

    private static ColorStateList c(Context context, int resId) {
        ColorStateList colorStateList = null;
        // Plain color values skip XML inflation, which returns null here and sends the caller to
        // the fallback.
        if (!e(context, resId)) {
            Resources resources = context.getResources();
            XmlResourceParser xmlParser = resources.getXml(resId);
            try {
                colorStateList = android.support.v7.a.a.a.a(resources, xmlParser, context.getTheme());
            } catch (Exception exception) {
                Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", exception);
            } finally {
                xmlParser.close();
            }
        }
        return colorStateList;
    }

    private static ColorStateList d(Context context, int resId) {
        synchronized (c) {
            SparseArray<a> entries = b.get(context);
            if ((entries != null) && (entries.size() > 0)) {
                a entry = entries.get(resId);
                if (entry != null) {
                    // An entry made under a different configuration is stale; it is removed and
                    // null is returned.
                    if (entry.b.equals(context.getResources().getConfiguration())) {
                        return entry.a;
                    }
                    entries.remove(resId);
                }
            }
            return null;
        }
    }

    // true when the resource resolves to a plain color value
    private static boolean e(Context context, int resId) {
        Resources resources = context.getResources();
        TypedValue typedValue = a();
        resources.getValue(resId, typedValue, true);
        // 28 to 31 is TypedValue's color-int type range.
        return (typedValue.type >= 28) && (typedValue.type <= 31);
    }

    /**
     * Cache entry: a list paired with the configuration it was inflated under.
     */
    private static class a {
        final ColorStateList a;
        final Configuration b;

        a(ColorStateList colorStateList, Configuration configuration) {
            this.a = colorStateList;
            this.b = configuration;
        }
    }
}
