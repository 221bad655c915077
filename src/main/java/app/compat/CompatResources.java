package app.compat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.res.ColorStateListInflaterCompat;
import androidx.core.content.res.ResourcesCompat;

import java.util.WeakHashMap;

/**
 * method to load the resources depending on the api-level
 */
@SuppressLint("RestrictedAPI")
public final class CompatResources {
    /**
     * the typed value cache
     */
    public static final ThreadLocal<TypedValue> TYPED_VALUE_CACHE = new ThreadLocal<>();
    /**
     * the weak hash map for the color states
     */
    public static final WeakHashMap<Context, SparseArray<CachedColorStates>> COLOR_STATE_LIST_CACHE = new WeakHashMap<>(0);
    /**
     * the lock to make the color-state-list-cache thread-safe
     */
    public static final Object CACHE_LOCK = new Object();
    /**
     * the color state list-cache
     */
    public static class CachedColorStates {
        /**
         * the color states loaded from the xml files
         */
        public final ColorStateList colorStates;
        /**
         * the configuration the color states were loaded with
         */
        public final Configuration configuration;
        /**
         * the color state list-cache
         * @param colorStates the color states loaded from the xml files
         * @param configuration the configuration the color states were loaded with
         */
        public CachedColorStates(final ColorStateList colorStates, final Configuration configuration) {
            this.colorStates = colorStates;
            this.configuration = configuration;
        }
    }
    /**
     * get the color-state list dependent on the cache and the api-level
     * @param context the context
     * @param resId expected id
     * @return list of resources
     */
    public static ColorStateList getColorStateList(final Context context,
                                                   final int resId) {
        // From API 23 the context resolves themed color state lists itself, so the cache below is
        // used only on older versions.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColorStateList(resId);
        }
        ColorStateList list = null;
        synchronized (CACHE_LOCK) {
            // The map holds contexts weakly, so a context's entries disappear once it is garbage
            // collected.
            final SparseArray<CachedColorStates> entry = COLOR_STATE_LIST_CACHE.get(context);
            if(entry != null && entry.size() > 0) {
                final CachedColorStates colorStates = entry.get(resId);
                if(colorStates != null) {
                    // An entry loaded under a different configuration, such as after rotation, is
                    // dropped and loaded again.
                    if(colorStates.configuration.equals(context.getResources().getConfiguration())) {
                        list = colorStates.colorStates;
                    } else {
                        entry.remove(resId);
                    }
                }
            }
        }
        // The return happens outside the lock, so parsing below never blocks other readers.
        if(list != null) {
            return list;
        }
        Resources resources = context.getResources();
        // One TypedValue per thread is reused to avoid an allocation per lookup; the ThreadLocal
        // keeps concurrent callers from sharing it.
        TypedValue value = TYPED_VALUE_CACHE.get();
        if (value == null) {
            value = new TypedValue();
            TYPED_VALUE_CACHE.set(value);
        }
        resources.getValue(resId, value, true);
        // Plain color ints are not XML files, so only other value types are parsed as a state
        // list.
        final boolean complexColor = value.type >= TypedValue.TYPE_FIRST_COLOR_INT &&
                value.type <= TypedValue.TYPE_LAST_COLOR_INT;

        if(!complexColor) {
            final XmlResourceParser parser = resources.getXml(resId);
            try {
                // A parse failure is logged and leaves list null, so the lookup further down
                // handles the id.
                list = ColorStateListInflaterCompat.createFromXml(resources, parser, context.getTheme());
            } catch (final Exception e) {
                Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
            } finally {
                parser.close();
            }
        }

        if(list != null) {
            // If we reach here then we've been able to inflate the ColorStateList,
            // so add it to the cache
            synchronized (CACHE_LOCK) {
                // As we're adding to the cache, grab the entry for this context.
                SparseArray<CachedColorStates> entry = COLOR_STATE_LIST_CACHE.get(context);
                if (entry == null) {
                    entry = new SparseArray<>();
                    COLOR_STATE_LIST_CACHE.put(context, entry);
                }
                // append is fastest when ids arrive in increasing order and still places other ids
                // correctly.
                entry.append(resId, new CachedColorStates(list, context.getResources().getConfiguration()));
            }
            return list;
        }

        // fall back to the theme-aware lookup with its own cache
        final Resources themedResources = context.getResources();
        final Resources.Theme theme = context.getTheme();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return themedResources.getColorStateList(resId, theme);
        }
        return ResourcesCompat.getColorStateList(themedResources, resId, theme);
    }
    /**
     * get the internal drawable via the shared manager
     * @param context the context
     * @param resourceId the resource id
     * @return a drawable resource
     */
    public static Drawable getDrawable(final Context context, final int resourceId) {
        // Drawables are loaded through the shared manager from ResourceManagerInternal.get() rather
        // than through the context's resources directly.
        final ResourceManagerInternal manager = ResourceManagerInternal.get();
        return manager.getDrawable(context, resourceId);
    }

}
