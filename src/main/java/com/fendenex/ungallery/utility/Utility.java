/*
 * Small helpers shared by the screens: dp/px conversion, the soft keyboard, UI-thread posts, list
 * heights measured from their rows (for lists inside scroll views), HTML wrapped with the app's
 * font, and the map tile layer.
 */
package com.fendenex.ungallery.utility;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;

public class Utility {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static float pxToDp(Context context, int px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /**
     * Wraps an HTML fragment in a page whose body uses the app's OpenSans font at the given pixel
     * size; a null fragment gives an empty body.
     */
    public static String addFontToHtmlCode(String html, int size) {
        return "<html><head><style type=\"text/css\">"
                + "@font-face {font-family: AppFont; src: url(\"file:///android_asset/fonts/OpenSans-Regular.ttf\")}"
                + "body {font-family: AppFont; font-size: " + size + "px;}"
                + "</style></head><body>" + (html == null ? "" : html) + "</body></html>";
    }

    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) return;
        View focus = activity.getCurrentFocus();
        if (focus == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    /**
     * Runs r on the activity's UI thread; a fragment that has left its activity passes null, and
     * then nothing runs.
     */
    public static void runOnUiThread(Activity activity, Runnable r) {
        if (activity != null) activity.runOnUiThread(r);
    }

    /**
     * A touch on any view of the tree that is not a text field hides the keyboard.
     */
    public static void setupUIForHideKeyboard(View view, final Activity activity) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener((v, event) -> {
                hideSoftKeyboard(activity);
                return false;
            });
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setupUIForHideKeyboard(group.getChildAt(i), activity);
            }
        }
    }

    /**
     * The list's layout params with the height of all its rows and dividers, measured at the
     * list's width; the list itself is not changed.
     */
    public static ViewGroup.LayoutParams getListParamsBasedOnChildren(ListView listView) {
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        }
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) return params;

        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                listView.getWidth() > 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED);
        int total = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            if (item.getLayoutParams() == null) {
                item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            total += item.getMeasuredHeight();
        }
        params.height = total + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1)
                + listView.getPaddingTop() + listView.getPaddingBottom();
        return params;
    }

    public static void setListViewHeightBasedOnChildren(ListView listView) {
        if (listView.getAdapter() == null) return;
        listView.setLayoutParams(getListParamsBasedOnChildren(listView));
        listView.requestLayout();
    }

    /**
     * A map without a base layer gets the normal one, so the marker is shown over streets.
     */
    public static void setMapTileLayerIfNeeded(GoogleMap map) {
        if (map.getMapType() == GoogleMap.MAP_TYPE_NONE) {
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
    }
}
