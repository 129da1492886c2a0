/*
 * Shows one Level's map image with tappable waypoint areas in a zoomable view. On start it reads
 * the level from its arguments and fetches icons for waypoints of pin type 1 or 2. Every waypoint
 * counts as finished once its icon has loaded, been skipped or failed. Only when that count
 * reaches the number of waypoints does it download the first layer image, or reuse the cached one,
 * and show it. A tap on an area, or a call to showInfoSpotOnMaps, opens a MarkerInfoDialog, and a
 * waypoint chosen there goes to the MapWidgetListener. A request to center on a spot made before
 * the zoom attacher exists is kept and replayed once the map is shown.
 */
package com.fendenex.ungallery.home.widgets;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import at.lukle.clickableareasimage.ClickableArea;
import at.lukle.clickableareasimage.ClickableAreasImage;
import at.lukle.clickableareasimage.OnClickableAreaClickedListener;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.fendenex.ungallery.Globals;
import com.fendenex.ungallery.R;
import com.fendenex.ungallery.model.GameLocation;
import com.fendenex.ungallery.model.Level;
import com.fendenex.ungallery.utility.ImageDownloader;
import com.fendenex.ungallery.utility.customlayout.MapView;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class MapWidgetFragment extends WidgetFragment implements OnClickableAreaClickedListener {

    public interface MapWidgetListener {
        void onInfoSpotSelected(GameLocation info);
    }

    private MapView ivMap;
    private Level myLevel;
    private Bitmap mapImage;
    private PhotoViewAttacher photoAttacher;
    private MarkerInfoDialog infoDialog;
    /**
     * Location ids whose icons have downloaded, so a later onStart does not fetch them again.
     */
    private final ArrayList<Integer> loadedWaypoints = new ArrayList<>();
    private MapWidgetListener listener;
    /**
     * Together with infoSpotNeedToShow, holds a center-on-spot request made before photoAttacher
     * existed; displayMapsWithImage consumes it.
     */
    private boolean showInfoSpot = false;
    private GameLocation infoSpotNeedToShow;

    public MapWidgetFragment() {
    }

    /**
     * The level goes into the arguments bundle under "levelData", where loadMaps reads it back;
     * the listener is kept only in a field.
     */
    public MapWidgetFragment(Level level, MapWidgetListener listener) {
        this.listener = listener;
        Bundle args = new Bundle();
        args.putSerializable("levelData", level);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_widget_level, container, false);
        ivMap = rootView.findViewById(R.id.iv_maps);
        return rootView;
    }

    @Override
    public void onStart() {
        // Loading runs on every start, so returning to the fragment repeats the waypoint pass,
        // while the cached mapImage spares a second map download.
        super.onStart();
        loadMaps();
    }

    private void loadMaps() {
        // ivMap is set in onCreateView; before that there is no view to fill.
        if (ivMap == null) return;

        if (getArguments() != null) {
            myLevel = (Level) getArguments().getSerializable("levelData");

            if (myLevel != null) {
                // A level without layers has no map image, so nothing is loaded or shown.
                if (myLevel.layers.size() > 0) {
                    preloadImageForWaypoints();
                }
            }
        }
    }

    private void displayMapsWithImage(Bitmap image) {
        if (ivMap == null || myLevel == null) return;

        // The clickable areas are read from the MapView only after it has both the level and the
        // image.
        ivMap.setLevelData(myLevel);
        ivMap.setImageBitmap(image);

        final List<ClickableArea> clickableAreas = ivMap.getClickableAreas();
        // The attacher makes the view zoomable, and ClickableAreasImage sends taps on the areas
        // back to onClickableAreaTouched.
        photoAttacher = new PhotoViewAttacher(ivMap);
        ClickableAreasImage cai = new ClickableAreasImage(photoAttacher, this);
        cai.setClickableAreas(clickableAreas);

        // The flag is cleared first, so the stored request is replayed once rather than on every
        // later display.
        if (showInfoSpot && infoSpotNeedToShow != null) {
            showInfoSpot = false;
            showInfoSpotOnMaps(infoSpotNeedToShow, true);
        }
    }

    @Override
    public void onClickableAreaTouched(Object item) {
        if (item instanceof GameLocation) {
            GameLocation info = (GameLocation) item;
            showInfoSpotOnMaps(info, false);
        }
    }

    /**
     * isHomeClicked also zooms to the spot; the dialog gets the spot's position in the level's
     * waypoint list, or -1 if it is not in it.
     */
    public void showInfoSpotOnMaps(GameLocation info, boolean isHomeClicked) {
        if (infoDialog == null) {
            infoDialog = new MarkerInfoDialog(getActivity(), infoDialogListener);
        }
        infoDialog.show(info, myLevel.wayPoints.indexOf(info));

        if (isHomeClicked) {
            if (photoAttacher != null) {
                final int showX = info.x;
                final int showY = info.y;
                final float maxScale = photoAttacher.getMaximumScale();
                // The zoom runs one second later, through a Handler on the calling thread's
                // looper.
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                // Zoom in and center the view on the info spot
                                photoAttacher.setScale(maxScale);
                                Matrix transform = photoAttacher.getDisplayMatrix();
                                float[] matrixValues = new float[9];
                                transform.getValues(matrixValues);
                                // The offsets put the spot at the view center. With the spot at
                                // (100, 50), a scale of 3 and a 600 by 400 view, leftOffset is 300
                                // - 300 = 0 and topOffset is 150 - 200 = -50. The translation is
                                // then (0, 50), which maps the spot to (300, 200).
                                float leftOffset = showX * matrixValues[Matrix.MSCALE_X] - ivMap.getWidth() / 2.0F;
                                float topOffset = showY * matrixValues[Matrix.MSCALE_Y] - ivMap.getHeight() / 2.0F;
                                Matrix mat = new Matrix();
                                // Only the scale and translation entries change; skew and
                                // perspective keep the display matrix's values.
                                matrixValues[Matrix.MSCALE_X] = maxScale;
                                matrixValues[Matrix.MSCALE_Y] = maxScale;
                                matrixValues[Matrix.MTRANS_X] = -leftOffset;
                                matrixValues[Matrix.MTRANS_Y] = -topOffset;
                                mat.setValues(matrixValues);
                                photoAttacher.setDisplayMatrix(mat);
                            }
                        }, 1000);
            } else {
                // No attacher yet means the map is not shown, so the spot is kept for
                // displayMapsWithImage to replay.
                showInfoSpot = true;
                infoSpotNeedToShow = info;
            }
        }
    }

    /**
     * Counts waypoints handled in the current pass; preloadImageForWaypoints resets it, and
     * showMapsWhenDone compares it with the waypoint count.
     */
    private int doneLoaded;
    private void preloadImageForWaypoints() {
        doneLoaded = 0;
        for (int index = 0; index < myLevel.wayPoints.size(); ++index) {
            final GameLocation info = myLevel.wayPoints.get(index);
            // Pin types other than 1 and 2 need no icon and count as done at once.
            if (info.pinType != Globals.PIN_TYPE_ICON && info.pinType != Globals.PIN_TYPE_PARALLEL) {
                showMapsWhenDone();
            } else if (info.icon != null && info.icon.url != null && !loadedWaypoints.contains(info.getLocationId())) {
                ImageDownloader.download(getActivity(), info.icon.url, new ImageDownloader.ImageDownloaderListener() {
                    @Override
                    public void onImageLoaded(Bitmap image) {
                        loadedWaypoints.add(info.getLocationId());
                        showMapsWhenDone();
                    }

                    @Override
                    public void onLoadingError() {
                        // A failed download still counts, so one bad icon does not hold back the
                        // map.
                        showMapsWhenDone();
                    }
                });
            } else {
                showMapsWhenDone();
            }
        }
        // A level without waypoints has no icon to wait for, so its map is shown at once.
        if (myLevel.wayPoints.isEmpty()) {
            showMapsWhenDone();
        }
    }

    private void showMapsWhenDone() {
        // With 4 waypoints, the fourth call shows the map, whichever callback it comes from; the
        // first three only raise the count. With none, the one call shows it.
        if (++doneLoaded == myLevel.wayPoints.size() || myLevel.wayPoints.isEmpty()) {
            if (mapImage == null) {
                // The first layer is the map image; it is cached in mapImage so a restart reuses
                // it.
                ImageDownloader.download(getActivity(), myLevel.layers.get(0).url, new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        mapImage = resource;
                        displayMapsWithImage(mapImage);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
            } else {
                displayMapsWithImage(mapImage);
            }
        }
    }

    MarkerInfoDialog.MarkerInfoDialogListener infoDialogListener = new MarkerInfoDialog.MarkerInfoDialogListener() {

        @Override
        public void onClose() {

        }

        @Override
        public void onWaypointSelected(GameLocation info) {
            // The dialog is closed before the choice is passed on to the outer listener.
            infoDialog.dismiss();
            if (listener != null) listener.onInfoSpotSelected(info);
        }
    };


}
