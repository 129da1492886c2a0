/*
 * Shows a dialog with no title, no dimming and a transparent background, describing one
 * GameLocation, with an optional marker icon and an optional image loaded for a hint. The
 * constructor builds the dialog and looks up its views once. Each public show overload fills those
 * views and then calls the private show(), which displays the dialog and stretches it to full
 * width. The OK button passes the last shown location to the listener; the close button and any
 * dismissal report onClose. The context must be an Activity, because show() and the image callback
 * cast it to one.
 */
package com.fendenex.ungallery.home.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendenex.ungallery.Globals;
import com.fendenex.ungallery.R;
import com.fendenex.ungallery.model.GameLocation;
import com.fendenex.ungallery.model.Hint;
import com.fendenex.ungallery.utility.ImageDownloader;
import com.fendenex.ungallery.utility.MarkerView;

import java.util.Objects;

public class MarkerInfoDialog implements View.OnClickListener {

    private final Context     mContext;
    /**
     * Location from the most recent show call, passed to onWaypointSelected by the OK button; it
     * stays null until a show overload has run.
     */
    private GameLocation mWaypoint;
    private final ViewHolder          holder;
    private final MarkerView          markerView;
    Dialog              dialog;
    MarkerInfoDialogListener listener;

    public interface MarkerInfoDialogListener {
        void onWaypointSelected(GameLocation waypoint);
        void onClose();
    }

    /**
     * Back dismisses the dialog, and returning true for every key code means the dialog consumes
     * all key events, not only back.
     */
    DialogInterface.OnKeyListener onKeyListener = (dialog, keyCode, event) -> {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            dialog.dismiss();
        }
        return true;
    };

    public MarkerInfoDialog(final Context context, MarkerInfoDialogListener listener) {
        mContext = context;
        this.listener = listener;
        markerView = new MarkerView(context);

        dialog = new Dialog(mContext);
        dialog.setOnKeyListener(onKeyListener);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        dialog.setContentView(R.layout.view_marker_info);
        // Every dismissal, including the one from the back key, reaches onClose through this
        // listener.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (MarkerInfoDialog.this.listener != null) {
                    MarkerInfoDialog.this.listener.onClose();
                }
            }
        });

        // Views are looked up once here, so later show calls only update their content and
        // visibility.
        holder = new ViewHolder();
        holder.ivIcon = dialog.findViewById(R.id.iv_icon);
        holder.tvTitle = dialog.findViewById(R.id.tv_marker_title);
        holder.tvContent = dialog.findViewById(R.id.tv_marker_content);
        holder.btnClose = dialog.findViewById(R.id.btn_close);
        holder.btnClose.setOnClickListener(this);
        holder.btnOk = dialog.findViewById(R.id.btn_ok);
        holder.btnOk.setOnClickListener(this);
        holder.ivImageView = dialog.findViewById(R.id.iv_image);
        holder.ivImageView.setVisibility(View.VISIBLE);
    }

    public void show(GameLocation wp) {
        // This variant shows no images, so an image left by an earlier show call is hidden.
        holder.ivIcon.setVisibility(View.GONE);
        holder.ivImageView.setVisibility(View.GONE);
        mWaypoint = wp;
        holder.tvTitle.setText(mWaypoint.getName());
        holder.tvTitle.setSelected(true);
        holder.tvContent.setText(mWaypoint.getStrDesc());

        show();
    }

    public void show(GameLocation wp, int displayDensity) {

        holder.ivIcon.setVisibility(View.VISIBLE);
        // The marker bitmap is redrawn by MarkerView for the given density on every call.
        holder.ivIcon.setImageBitmap(markerView.drawMarker(wp, displayDensity));

        mWaypoint = wp;
        holder.tvTitle.setText(mWaypoint.getName());
        holder.tvTitle.setSelected(true);
        holder.tvContent.setText(wp.getStrDesc());

        // An image is requested only when the first hint has type 2; an empty hint list or any
        // other type hides the image view.
        if (wp.getHintList().size() <= 0) {
            holder.ivImageView.setVisibility(View.GONE);
        } else {
            Hint hint = wp.getHintList().get(0);
            if (hint.getTypeSimple() == Globals.HINT_TYPE_IMAGE) {
                // The image view stays hidden until the download delivers a bitmap; onLoadingError
                // is empty, so it also stays hidden after a failure.
                holder.ivImageView.setVisibility(View.GONE);
                ImageDownloader.download(mContext, Globals.HINT_PATH + hint.getId(), new ImageDownloader.ImageDownloaderListener() {
                    public void onImageLoaded(Bitmap bitmap) {
                        if (bitmap != null) {
                            holder.ivImageView.setVisibility(View.VISIBLE);
                            holder.ivImageView.setImageBitmap(bitmap);

                            DisplayMetrics displaymetrics = new DisplayMetrics();
                            ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                            int width = displaymetrics.widthPixels;
                            int height = displaymetrics.heightPixels;
                            // Example: on a 1080x1920 screen with an 800x600 bitmap, newWidth is
                            // 972 and newHeight is 972*0.75=729, which is capped at 1920/3=640.
                            int newWidth = (int) (width * 0.9f);
                            int newHeight = (int) ((newWidth * ((double) bitmap.getHeight() / (double) bitmap.getWidth())));
                            if (newHeight > height / 3) {
                                newHeight = height / 3;
                            }

                            holder.ivImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, newHeight));
                        }
                    }

                    public void onLoadingError() {
                    }
                });
            } else {
                holder.ivImageView.setVisibility(View.GONE);
            }
        }
        show();
    }

    /**
     * Nothing is shown over an Activity that is already finishing.
     */
    private void show() {
        if (!((Activity)mContext).isFinishing()) {
            dialog.show();
            // The resize runs after dialog.show(), so it applies to the window that is now
            // displayed.
            resizeView();
        }
    }

    /**
     * Copies the current window attributes and overrides only the size, so the transparent
     * background and cleared dim flag set in the constructor are kept.
     */
    public void resizeView(){
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    private static class ViewHolder {
        TextView                tvTitle;
        TextView                tvContent;
        ImageView               ivIcon;
        ImageView               ivImageView;
        Button                  btnClose;
        Button                  btnOk;
    }

    /**
     * cancel() also dismisses the dialog, so the dismiss listener from the constructor calls
     * onClose; the direct call below is only for a dialog that was never built.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.cancel();
        } else if (listener != null) {
            listener.onClose();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close: {
                dismiss();
            } break;

            // OK leaves the dialog open; what happens next is up to the listener.
            case R.id.btn_ok: {
                if (listener != null) {
                    listener.onWaypointSelected(mWaypoint);
                }
            } break;
        }
    }
}
