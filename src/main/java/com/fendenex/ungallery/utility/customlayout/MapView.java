/*
 * An image view that draws a pin bitmap over its picture for each waypoint of a level and reports
 * matching tap regions. setLevelData must run first, because drawing and getClickableAreas both
 * read the level and the marker cache that it fills. That cache is keyed by location id and is
 * shared by onDraw, getMarker and the area builder.
 */
package com.fendenex.ungallery.utility.customlayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import at.lukle.clickableareasimage.ClickableArea;

import com.fendenex.ungallery.model.GameLocation;
import com.fendenex.ungallery.model.Level;
import com.fendenex.ungallery.utility.MarkerView;
import com.fendenex.ungallery.utility.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapView extends AppCompatImageView {
    private Context mContext;

    private Level myLevel;

    /**
     * Marker bitmaps keyed by location id. The map is never cleared, so markers from an earlier
     * level stay and are reused for any later waypoint with the same id.
     */
    private final Map<Integer, Bitmap> markerForWaypoints = new HashMap<>();

    public MapView(final Context context) {
        super(context);
        inititalize(context);
    }

    public MapView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        inititalize(context);
    }

    public MapView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inititalize(context);
    }

    private void inititalize(Context context) {
        mContext = context;
    }

    public void setLevelData(final Level level) {
        this.myLevel = level;
        if (myLevel == null)
            return;

        //generate all the marker form level data and put it on the hashmap
        MarkerView markerView = new MarkerView(mContext);
        // The index k is passed to drawMarker. A waypoint whose id is already cached keeps its old
        // bitmap, so for duplicate ids in one level only the first waypoint's bitmap is made.
        for (int k = 0; k < myLevel.wayPoints.size(); k++) {
            GameLocation gameLocation = myLevel.wayPoints.get(k);
            if (!markerForWaypoints.containsKey(gameLocation.getLocationId())) {
                Bitmap marker = markerView.drawMarker(gameLocation, k);
                markerForWaypoints.put(gameLocation.getLocationId(), marker);
            }
        }
    }

    public Bitmap getMarker(int locationId) {
        return markerForWaypoints.get(locationId);
    }

    /**
     * return list of clickable Area base on the gameLocation of level object
     */
    public List<ClickableArea> getClickableAreas() {
        List<ClickableArea> result = new ArrayList<>();

        //if myLevel is null
        if (myLevel == null) return result;

        for (GameLocation gameLocation : myLevel.wayPoints) {
            Bitmap marker = getMarker(gameLocation.getLocationId());
            //if marker is null
            if (marker == null)
                continue;

            // Each marker is anchored at its bottom centre on the waypoint. For x=100, y=200 and a
            // 40x60 marker, the area is left 80, top 140, 40 wide and 60 high, and each value is
            // then passed through pxToDp. The integer division rounds odd half-widths down.
            ClickableArea clickableArea = new ClickableArea(
                    pxToDp(gameLocation.x - marker.getWidth() / 2),
                    pxToDp(gameLocation.y - marker.getHeight()),
                    pxToDp(marker.getWidth()),
                    pxToDp(marker.getHeight()),
                    gameLocation);
            result.add(clickableArea);
        }

        return result;
    }

    private int pxToDp(int value) {
        return (int) Utility.pxToDp(mContext, value);
    }

    @Override protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();
        // Applying the image matrix lets waypoint coordinates be given in the drawable's own pixel
        // space, so markers follow the image's scaling and offset.
        canvas.concat(getImageMatrix());

        if (myLevel == null) {
            canvas.restore();
            return;
        }
        for (int i = 0; i < myLevel.wayPoints.size(); i++) {
            GameLocation gameLocation = myLevel.wayPoints.get(i);
            if (markerForWaypoints.containsKey(gameLocation.getLocationId())) {
                Bitmap bitmapMarker = markerForWaypoints.get(gameLocation.getLocationId());
                canvas.drawBitmap(bitmapMarker,
                        gameLocation.x - bitmapMarker.getWidth() / 2f,
                        gameLocation.y - bitmapMarker.getHeight(),
                        null);
            }
        }
        canvas.restore();
    }
}
