/*
 * Text view that draws its text with an icon font loaded from the app's assets. The loaded
 * Typeface is kept in a static cache, so every instance after the first reuses the same object
 * instead of reading the font file again.
 */
package com.torlerex.helper;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.LruCache;

public class TextIcoFont extends AppCompatTextView
{
    private static final String NAME = "ICOFONT";
    private static LruCache<String, Typeface> sTypefaceCache = new LruCache<>(12);

    public TextIcoFont(final Context context) {
        super(context);
        init();
    }

    public TextIcoFont(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        // The cache is static and shared by all instances; a miss happens only until the first
        // successful load.
        Typeface typeface = sTypefaceCache.get(NAME);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(getContext().getAssets(), "icofont.ttf");
            sTypefaceCache.put(NAME, typeface);
        }
        this.setTypeface(typeface);
    }

}
