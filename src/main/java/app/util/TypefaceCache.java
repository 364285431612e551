/*
 * Loads typefaces by name. A name starting with "asset:" is loaded from the app assets, and the
 * result is kept in a static map guarded by the map itself. Any other name, including null, goes
 * to Typeface.create with the given style.
 */
package app.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public abstract class TypefaceCache {
    public static Typeface loadTypeface(final Context context, final String name, int fontStyle){
        // fontStyle applies only to the non-asset path; asset fonts are returned as loaded,
        // whatever style is asked for.
        if(name!=null && name.startsWith("asset:")) {
            synchronized (typefaceCache) {
                try {
                    if (typefaceCache.containsKey(name)) {
                        return (Typeface) typefaceCache.get(name);
                    }
                    // The prefix is stripped for the asset path, but the cache key keeps it. For
                    // example, "asset:fonts/a.ttf" loads fonts/a.ttf and is stored under
                    // "asset:fonts/a.ttf".
                    final Typeface typeface = Typeface.createFromAsset(context.getAssets(), name.substring("asset:".length()));
                    typefaceCache.put(name, typeface);
                    return typeface;
                } catch (Exception ex) {
                    // Failures are not cached, so a bad asset name is retried on every call.
                    return Typeface.DEFAULT;
                }
            }
        } else {
            return Typeface.create(name, fontStyle);
        }
    }

    private static final HashMap typefaceCache = new HashMap<String, Typeface>();
}
