/*
 * Resolves Typeface objects for font assets using two caches: one keyed by family name for loaded
 * base fonts and one keyed by family plus style for styled results. getTypeface checks the styled
 * cache first. On a miss it gets a base font through loadTypeface, adjusts it with applyStyle and
 * stores the result. A base font comes from the family cache, from the asset's own typeface, or
 * from app assets. App assets can be read only when the drawable callback is a View.
 */
package app.font2;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import util.LayoutResult;

import java.util.HashMap;
import java.util.Map;

import delegate.FontAssetDelegate;
import model.EventDrawInfo;
import model.KeyResolver;

public class FontLoader {

    /**
     * Null when the callback was not a View; loadTypeface then falls back to Typeface.DEFAULT.
     */
    private final AssetManager assets;
    /**
     * Reused lookup key that every getTypeface call overwrites, so this object must never be
     * stored as a key in typefaceByKey.
     */
    private final KeyResolver keyResolver = new KeyResolver();
    private final Map typefaceByKey = new HashMap();
    private final Map typefaceByName = new HashMap();
    /**
     * Appended to the family name to build the asset path, e.g. family Roboto gives
     * fonts/Roboto.ttf.
     */
    private String fileExtension = ".ttf";

    public FontLoader(Drawable.Callback callback, FontAssetDelegate delegate) {
        if (!(callback instanceof View)) {
            LayoutResult.warning("LottieDrawable must be inside of a view for images to work.");
            assets = null;
            return;
        }
        assets = ((View) callback).getContext().getAssets();
    }

    private Typeface loadTypeface(EventDrawInfo fontAsset) {
        String fontFamily = fontAsset.getFamily();
        Typeface typeface = (Typeface) typefaceByName.get(fontFamily);
        if (typeface != null) {
            return typeface;
        }
        fontAsset.getStyle();
        fontAsset.getName();
        if (fontAsset.getTypeface() != null) {
            return fontAsset.getTypeface();
        }
        // The default typeface is not put in typefaceByName, but getTypeface still caches its
        // styled form under the family and style key.
        if (assets == null) {
            return Typeface.DEFAULT;
        }
        String path = "fonts/" + fontFamily + fileExtension;
        typeface = Typeface.createFromAsset(assets, path);
        typefaceByName.put(fontFamily, typeface);
        return typeface;
    }

    // Style values: 0 normal, 1 bold, 2 italic, 3 bold italic
    private Typeface applyStyle(Typeface typeface, String style) {
        boolean isItalic = style.contains("Italic");
        boolean isBold = style.contains("Bold");
        int textStyle = 0;
        if (isItalic && isBold) {
            textStyle = 3;
        } else if (isItalic) {
            textStyle = 2;
        } else if (isBold) {
            textStyle = 1;
        }
        // Avoids creating a new Typeface when the style already matches, e.g. style text Bold
        // Italic gives 3, and a typeface already at style 3 is returned unchanged.
        if (typeface.getStyle() == textStyle)
            return typeface;
        return Typeface.create(typeface, textStyle);
    }

    public Typeface getTypeface(EventDrawInfo fontAsset) {
        keyResolver.set(fontAsset.getFamily(), fontAsset.getStyle());
        Typeface typeface = (Typeface) typefaceByKey.get(keyResolver);
        if (typeface != null)
            return typeface;
        typeface = applyStyle(loadTypeface(fontAsset), fontAsset.getStyle());
        // A fresh key is stored because keyResolver is overwritten on the next lookup, which would
        // silently change a stored key and break later hash lookups.
        KeyResolver key = new KeyResolver();
        key.set(fontAsset.getFamily(), fontAsset.getStyle());
        typefaceByKey.put(key, typeface);
        return typeface;
    }

    /**
     * Only affects families not yet in typefaceByName; fonts already cached keep the path they
     * were loaded from.
     */
    public void setFileExtension(String extension) {
        fileExtension = extension;
    }

    public void setDelegate(FontAssetDelegate delegate) {
    }
}
