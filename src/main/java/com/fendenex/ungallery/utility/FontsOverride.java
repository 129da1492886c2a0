/*
 * Loads fonts from the app's assets and applies them. One way overwrites a static Typeface field
 * through reflection, so later lookups of that default get the asset font; the other sets fonts
 * directly on TextViews, either one by one or across a whole view tree. get and getReg cache the
 * condensed bold and light OpenSans faces, so the recursive tree walk loads each file once. The
 * per-TextView setters and regularFont/boldFont create a new Typeface on every call.
 */
package com.fendenex.ungallery.utility;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Hashtable;

public final class FontsOverride {
    /**
     * Keyed by font file base name. Every access in get and getReg is inside a block synchronized
     * on this map.
     */
    private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

    public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        replaceFont(staticTypefaceFieldName, Typeface.createFromAsset(context.getAssets(), fontAssetName));
    }

    /**
     * The name must match a static field declared on Typeface, such as "SANS_SERIF". The null
     * target in set works because the field is static. A missing field or a denied access is only
     * printed, and the default font stays as it was.
     */
    protected static void replaceFont(String staticTypefaceFieldName, final Typeface newTypeface) {
        try {
            Field staticField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            staticField.setAccessible(true);
            staticField.set(null, newTypeface);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }


    /**
     * Maps SANS_SERIF to the condensed bold file and MONOSPACE to the condensed light file.
     */
    public static void overrideFonts(final Context context) {
        setDefaultFont(context, "SANS_SERIF", "fonts/OpenSans-CondBold.ttf");
        setDefaultFont(context, "MONOSPACE", "fonts/OpenSans-CondLight.ttf");
    }

    public static void setFontArvo(final TextView mTextView, final Context context) {
        // Only a style of exactly BOLD selects the bold file, so a BOLD_ITALIC view gets the
        // regular one.
        String fontName = mTextView.getTypeface().getStyle() == Typeface.BOLD ? "Arvo-Bold_0" : "Arvo-Regular_0";
        Typeface mFont = Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s.ttf", fontName));
        mTextView.setTypeface(mFont);
    }

    public static void setFontPrime(final TextView mTextView, final Context context) {
        Typeface mFont = Typeface.createFromAsset(context.getAssets(), "fonts/Prime-Regular.otf");
        mTextView.setTypeface(mFont);
    }
    
    public static void setFontOpenSans(final TextView mTextView, final Context context) {
        String fontName = mTextView.getTypeface().getStyle() == Typeface.BOLD ? "OpenSans-Bold" : "OpenSans-Regular";
        Typeface mFont = Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s.ttf", fontName));
        mTextView.setTypeface(mFont);
    }

    public static void setFontOswald(final TextView mTextView, final Context context) {
        String fontName = mTextView.getTypeface().getStyle() == Typeface.BOLD ? "Oswald-Bold" : "Oswald-Regular";
        Typeface mFont = Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s.ttf", fontName));
        mTextView.setTypeface(mFont);
    }
    
    public static Typeface regularFont(Context context)
    {
    	return Typeface.createFromAsset(context.getAssets(), "fonts/agencyfb-reg.ttf");
    }
    
    public static Typeface boldFont(Context context)
    {
    	return Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-CondBold.ttf");
    }

    /**
     * The check and the insert share one lock, so concurrent callers never load the file twice.
     */
    public static Typeface get(Context c) {
        String name = "OpenSans-CondBold";
        synchronized (cache) {
            if (!cache.containsKey(name)) {
                Typeface t = Typeface.createFromAsset(c.getAssets(),
                        String.format("fonts/%s.ttf", name));
                cache.put(name, t);
            }
            return cache.get("OpenSans-CondBold");
        }
    }
    public static Typeface getReg(Context c) {
        String name = "OpenSans-CondLight";
        synchronized (cache) {
            if (!cache.containsKey(name)) {
                Typeface t = Typeface.createFromAsset(c.getAssets(),
                        String.format("fonts/%s.ttf", name));
                cache.put(name, t);
            }
            return cache.get("OpenSans-CondLight");
        }
    }


    /**
     * Walks every child. TextViews with a BOLD style get the cached bold face; all others,
     * including those with no typeface set, get the light face. Nested ViewGroups are handled
     * recursively.
     */
    public static void setViewGroupTypeface(ViewGroup mViewGroup, Context context) {
        int count = mViewGroup.getChildCount();
        Typeface mBoldFonts = get(context);
        Typeface mRegFonts = getReg(context);
        for (int i = 0; i < count; i++) {
            View v = mViewGroup.getChildAt(i);
            if (v instanceof TextView) {
                TextView mTextView = ((TextView)v);
                if (mTextView.getTypeface() != null) {

                    if (mTextView.getTypeface().getStyle() == Typeface.BOLD) {

                        setTextViewTypeface(mTextView, mBoldFonts);
                    } else {

                        setTextViewTypeface(mTextView, mRegFonts);
                    }
                } else {
                    setTextViewTypeface(mTextView, mRegFonts);
                }
            } else if (v instanceof ViewGroup) {
                setViewGroupTypeface((ViewGroup)v, context);
            }
        }
    }
    /**
     * Applies the same bold/light choice without the null typeface check. Nested groups are passed
     * to setViewGroupTypeface.
     */
    public static void setViewGroupTypefaceReg(ViewGroup mViewGroup, Context context) {
        int count = mViewGroup.getChildCount();
        Typeface mBoldFonts = get(context);
        Typeface mRegFonts = getReg(context);
        for (int i = 0; i < count; i++) {
            View v = mViewGroup.getChildAt(i);
            if (v instanceof TextView) {
                TextView mTextView = ((TextView)v);
                if (mTextView.getTypeface().getStyle() == Typeface.BOLD) {

                    setTextViewTypeface(mTextView, mBoldFonts);
                } else {

                    setTextViewTypeface(mTextView, mRegFonts);
                }
            } else if (v instanceof ViewGroup) {
                setViewGroupTypeface((ViewGroup)v, context);
            }
        }
    }
    public static void setTextViewTypeface(TextView mTextView, Typeface mFonts) {
        mTextView.setTypeface(mFonts);
    }
}
