/*
 * Shows one hint in full: its title, an optional credit line, its text either plain or as HTML,
 * and a media view chosen by the hint's simple type (image, audio or video). The hint lives in a
 * field set by the constructor or by updateHintData. updateView binds it to a given root view both
 * when the view is created and whenever the hint changes. Tapping the image opens a reusable
 * full-width dialog that downloads the picture again and lets it be zoomed. The audio and video
 * views are cleared and unloaded whenever the fragment pauses.
 */
package com.fendenex.ungallery.infospot;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fendenex.ungallery.Globals;
import com.fendenex.ungallery.R;
import com.fendenex.ungallery.model.Hint;
import com.fendenex.ungallery.utility.AudioPlayerView;
import com.fendenex.ungallery.utility.ImageDownloader;
import com.fendenex.ungallery.utility.YouTubeVideoWebView;

import java.util.Objects;

import uk.co.senab.photoview.PhotoViewAttacher;

public class HintDisplayFragment extends Fragment {

    private Hint mHint;
    private PreviewPhotoDialog mPreviewPhoto;
    private ImageView mPhotoHint;
    YouTubeVideoWebView mVideoHint;
    AudioPlayerView apAudioHint;

    public HintDisplayFragment() {
    }

    public HintDisplayFragment (Hint hint) {
        mHint = hint;
    }

    /**
     * getView() is null until onCreateView has returned; in that case only the field changes, and
     * onCreateView binds the new hint later.
     */
    public  void updateHintData (Hint hint) {
        mHint = hint;
        updateView(getView());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.custom_hint_display_layout, container, false);
        updateView(rootView);

        return rootView;
    }

    /**
     * Looks up the views afresh on every call and replaces the image click listener; with no hint,
     * only that lookup and the listener happen.
     */
    private void updateView (View rootView) {
        if (rootView == null) {
            return;
        }
        TextView tvHintTitle = rootView.findViewById(R.id.hint_title);
        mPhotoHint = rootView.findViewById(R.id.hint_image_display);
        mVideoHint = rootView.findViewById(R.id.hint_video_display);
        apAudioHint = rootView.findViewById(R.id.hint_audio_display);

        mPhotoHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageDetails();
            }
        });

        TextView  tvCredit = rootView.findViewById(R.id.tv_credit);

        TextView tvHintText = rootView.findViewById(R.id.hint_text_display);
        WebView wvAboutHint = rootView.findViewById(R.id.web_text_display);
        wvAboutHint.setBackgroundColor(Color.TRANSPARENT);

        if (mHint != null) {
            tvHintTitle.setText(mHint.getStrName());

            // A null or empty credit hides the line and clears its text.
            if (mHint.credit == null || mHint.credit.equals("")) {
                tvCredit.setVisibility(View.GONE);
                tvCredit.setText("");
            } else {
                tvCredit.setVisibility(View.VISIBLE);
                tvCredit.setText(mHint.credit);
            }

            // An empty parsedText falls back to the plain TextView; otherwise the HTML version is
            // loaded into the WebView with no base URL.
            if (mHint.parsedText == null || mHint.parsedText.equals("")) {
                tvHintText.setVisibility(View.VISIBLE);
                wvAboutHint.setVisibility(View.GONE);
                tvHintText.setText(mHint.getText());
            } else {
                tvHintText.setVisibility(View.GONE);
                wvAboutHint.setVisibility(View.VISIBLE);
                wvAboutHint.loadDataWithBaseURL(null, mHint.getParsedTextAsHtml(), "text/html", "UTF-8", null);
            }

            // The media views of an earlier hint are hidden; the case for this hint's type shows
            // its own.
            mPhotoHint.setVisibility(View.GONE);
            mVideoHint.setVisibility(View.GONE);
            apAudioHint.setVisibility(View.GONE);
            switch (mHint.getTypeSimple()) {
                case Globals.HINT_TYPE_IMAGE:
                    mPhotoHint.setVisibility(View.VISIBLE);
                    // Clears any bitmap from a previous hint before the new download finishes.
                    mPhotoHint.setImageBitmap(null);
                    ImageDownloader.download(getActivity(), Globals.HINT_PATH + mHint.getId(), new ImageDownloader.ImageDownloaderListener() {
                        @Override
                        public void onImageLoaded(Bitmap bmp) {
                            if (bmp != null) {
                                mPhotoHint.setImageBitmap(bmp);
                                // The callback may arrive after the fragment has detached. The
                                // bitmap is still set, but sizing needs the activity.
                                if (getActivity() == null) {
                                    return;
                                }
                                DisplayMetrics dm = new DisplayMetrics();
                                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                                // Keeps the image's aspect ratio against the screen width minus 40
                                // px. On a 1080 px screen the width is 1040, and an 800x600 bitmap
                                // gets height 600/800*1040 = 780.
                                int width = dm.widthPixels - 40;
                                int height = (int)(((double) bmp.getHeight() / (double) bmp.getWidth()) * width);
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                        height);

                                mPhotoHint.setLayoutParams(params);
                            }
                        }

                        @Override
                        public void onLoadingError() {
                        }
                    });
                    break;
                case Globals.HINT_TYPE_AUDIO:
                    apAudioHint.setVisibility(View.VISIBLE);
                    apAudioHint.constructAudioView(getActivity(), Globals.HINT_PATH + mHint.getId(), new AudioPlayerView.AudioPlayerListener() {
                        @Override
                        public void onStartLoadingAudio() {

                        }

                        @Override
                        public void onFinishPlaying() {

                        }

                        @Override
                        public void onLoadingError() {

                        }
                    });
                    break;
                case Globals.HINT_TYPE_VIDEO:
                    mVideoHint.setVisibility(View.VISIBLE);
                    mVideoHint.loadVideo(mHint.getVideoId());
                    break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopActivityIfNeeded();
    }

    public void stopActivityIfNeeded() {
        // Both fields stay null until updateView has run, hence the checks.
        if (apAudioHint != null) apAudioHint.clearData();
        if (mVideoHint != null) mVideoHint.unloadVideo();
    }

    /**
     * Creates the dialog once and reuses it, and skips show() while it is already on screen so a
     * second tap does not start another download.
     */
    private void showImageDetails() {
        if (mPreviewPhoto == null) {
            mPreviewPhoto = new PreviewPhotoDialog();
        }
        if (!mPreviewPhoto.isShowing()) {
            mPreviewPhoto.show();
        }
    }

    public class PreviewPhotoDialog implements View.OnClickListener{

        Dialog dialog;
        private final ViewHolder holder;

        /**
         * Requires the fragment to be attached, since requireNonNull throws otherwise.
         * onKeyListener is a field initializer, so it is already set when this body runs. The
         * no-title feature is requested before setContentView because window features must be
         * requested before content is added.
         */
        public PreviewPhotoDialog() {
            dialog = new Dialog(Objects.requireNonNull(getActivity()));
            dialog.setOnKeyListener(onKeyListener);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.view_photo_review);

            holder = new ViewHolder();

            holder.btnClose = dialog.findViewById(R.id.tv_close);
            holder.btnClose.setOnClickListener(this);
            holder.imageView = dialog.findViewById(R.id.iv_photo);
        }

        @Override
        public void onClick(android.view.View v) {
            // Only the close label is handled; other clicked views are ignored.
            switch (v.getId()) {
                case R.id.tv_close:
                    dismiss();
                    break;
            }
        }

        public void show() {
            // The download starts before the finishing check below. When it completes, the bitmap
            // gets a PhotoViewAttacher, which adds pinch zoom and panning to the ImageView.
            ImageDownloader.download(getActivity(), Globals.HINT_PATH + mHint.getId(), new ImageDownloader.ImageDownloaderListener() {
                @Override
                public void onImageLoaded(Bitmap bmp) {
                    holder.imageView.setImageBitmap(bmp);
                    new PhotoViewAttacher(holder.imageView);
                }

                @Override
                public void onLoadingError() {
                }
            });
            if (getActivity() == null || getActivity().isFinishing()) return;
            dialog.show();
            // Applied after show() so the dialog's window spans the full width. resizeView copies
            // the current attributes first, so only width and height change.
            resizeView();
        }

        public boolean isShowing() {
            return dialog != null && dialog.isShowing();
        }

        public void resizeView() {
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            lp.copyFrom(window.getAttributes());

            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        public void dismiss() {
            if (dialog != null)
                dialog.cancel();
        }

        DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back dismisses the dialog, and returning true for every key marks each key event
                // as handled by the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return true;
            }
        };

        private class ViewHolder {
            TextView btnClose;
            ImageView imageView;
        }
    }
}
