package com.torlerex.helper;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.LruCache;

/**
 * TextView that always renders with the fontawesome-webfont.ttf asset so glyph codes in its text
 * show as FontAwesome icons.
 */
public class TextAwesome extends AppCompatTextView
{
    private static final String NAME = "FONTAWESOME";
    /**
     * Shared by all instances so the font file is read from assets once.
     */
    private static LruCache<String, Typeface> sTypefaceCache = new LruCache<>(12);

    public TextAwesome(final Context context) {
        super(context);
        init();
    }

    public TextAwesome(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Public and also run by both constructors; calling it again only reapplies the same typeface.
     */
    public void init() {
        Typeface typeface = sTypefaceCache.get(NAME);
        // Only the first instance reads the asset; later ones reuse the cached Typeface.
        if (typeface == null) {
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fontawesome-webfont.ttf");
            sTypefaceCache.put(NAME, typeface);
        }
        this.setTypeface(typeface);
    }

}
