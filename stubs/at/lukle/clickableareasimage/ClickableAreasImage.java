/*
 * Stand-in for the clickable-areas library's image. It listens to the photo attacher's taps, which
 * come as fractions of the shown image, turns them into dp of the image's own pixel space, and
 * tells the listener the item of the last-added area under the tap; a tap beside every area is
 * ignored.
 */
package at.lukle.clickableareasimage;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ClickableAreasImage implements PhotoViewAttacher.OnPhotoTapListener {
    private final PhotoViewAttacher attacher;
    private final OnClickableAreaClickedListener listener;
    private List<ClickableArea> clickableAreas = new ArrayList<>();

    public ClickableAreasImage(PhotoViewAttacher attacher, OnClickableAreaClickedListener listener) {
        this.attacher = attacher;
        this.listener = listener;
        attacher.setOnPhotoTapListener(this);
    }

    public void setClickableAreas(List<ClickableArea> clickableAreas) {
        this.clickableAreas = clickableAreas;
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        ImageView image = attacher.getImageView();
        Drawable drawable = image.getDrawable();
        if (drawable == null) return;
        float density = image.getResources().getDisplayMetrics().density;
        float dpX = x * drawable.getIntrinsicWidth() / density;
        float dpY = y * drawable.getIntrinsicHeight() / density;
        for (int i = clickableAreas.size() - 1; i >= 0; i--) {
            ClickableArea area = clickableAreas.get(i);
            if (area.contains(dpX, dpY)) {
                listener.onClickableAreaTouched(area.getItem());
                return;
            }
        }
    }
}
