/*
 * Draws the pin of one waypoint into a bitmap, in the style the waypoint's pinType asks for
 * (Globals.PIN_TYPE_*): a round pin holding its reference number, or the given number plus one
 * when it has none; a pin holding the marker icon; or a flat label with the waypoint's name
 * beside its point. Sizes follow the screen density. The pin's point is the bitmap's bottom centre.
 */
package com.fendenex.ungallery.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.fendenex.ungallery.Globals;
import com.fendenex.ungallery.R;
import com.fendenex.ungallery.model.GameLocation;

public class MarkerView {
    private static final int PIN_COLOR = Color.rgb(208, 32, 32);

    private final Context mContext;
    private final float density;

    public MarkerView(Context context) {
        mContext = context;
        density = context.getResources().getDisplayMetrics().density;
    }

    public Bitmap drawMarker(GameLocation location, int number) {
        if (location.pinType == Globals.PIN_TYPE_PARALLEL) {
            return drawLabel(location.getName());
        }
        int size = Math.round(32 * density);
        Bitmap bitmap = Bitmap.createBitmap(size, Math.round(size * 1.4f), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(PIN_COLOR);
        // a round head over a point at the bottom centre
        Path tip = new Path();
        tip.moveTo(size * 0.2f, size * 0.7f);
        tip.lineTo(size / 2f, bitmap.getHeight());
        tip.lineTo(size * 0.8f, size * 0.7f);
        tip.close();
        canvas.drawPath(tip, paint);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);

        if (location.pinType == Globals.PIN_TYPE_ICON) {
            Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_marker_red_bl);
            if (icon != null) {
                int inset = size / 5;
                canvas.drawBitmap(icon, null, new Rect(inset, inset, size - inset, size - inset), null);
            }
        } else {
            String text = location.referenceNumber != null && !location.referenceNumber.isEmpty()
                    ? location.referenceNumber : String.valueOf(number + 1);
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(size * 0.45f);
            paint.setFakeBoldText(true);
            canvas.drawText(text, size / 2f, size / 2f - (paint.ascent() + paint.descent()) / 2f, paint);
        }
        return bitmap;
    }

    private Bitmap drawLabel(String name) {
        String text = name == null ? "" : name;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(14 * density);
        float pad = 6 * density;
        int width = Math.round(paint.measureText(text) + 2 * pad);
        int boxHeight = Math.round(paint.getTextSize() + 2 * pad);
        int tipHeight = Math.round(6 * density);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), boxHeight + tipHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        paint.setColor(PIN_COLOR);
        canvas.drawRoundRect(new RectF(0, 0, width, boxHeight), pad, pad, paint);
        Path tip = new Path();
        tip.moveTo(width / 2f - tipHeight, boxHeight);
        tip.lineTo(width / 2f, boxHeight + tipHeight);
        tip.lineTo(width / 2f + tipHeight, boxHeight);
        tip.close();
        canvas.drawPath(tip, paint);
        paint.setColor(Color.WHITE);
        canvas.drawText(text, pad, pad - paint.ascent(), paint);
        return bitmap;
    }
}
