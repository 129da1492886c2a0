/*
 * Wraps Glide image loads for the app. Most methods wrap the URL in a GlideUrl carrying a "token"
 * header taken from MyUser, then load it into an ImageView or a caller's target. Every method
 * returns at once when the Context is null. The variants differ in placeholder, fit or crop,
 * circular avatar rendering, cache bypass, or handing a Bitmap to an ImageDownloaderListener. The
 * callback variant loads the plain URL without the header.
 */
package com.fendenex.ungallery.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.fendenex.ungallery.R;
import com.fendenex.ungallery.model.MyUser;

public final class ImageDownloader {

    /**
     * The token is read for each request, so a login or a new token takes effect at once.
     */
    private static GlideUrl getGlideUrl(String imageUrl) {
        GlideUrl glideUrl = new GlideUrl(imageUrl, new LazyHeaders.Builder()
                .addHeader("token", MyUser.getInstance().getsToken())
                .build());
        return glideUrl;
    }

    public static void download(final Context ctx, String imageUrl, final ImageView imageView) {
        if (ctx == null) {
            return;
        }

        // If Glide rejects the load with an IllegalArgumentException, the ImageView's tag is
        // logged and nothing is loaded.
        try {
            Glide.with(ctx)
                    .load(getGlideUrl(imageUrl))
                    .into(imageView);
        } catch (IllegalArgumentException e) {
            Log.wtf("Glide-tag", String.valueOf(imageView.getTag()));
        }
    }

    public static void download(final Context ctx, String imageUrl, int placeHolder, final ImageView imageView) {
        if (ctx == null) {
            return;
        }

        RequestBuilder<Drawable> requestBuilderThumb = Glide.with(ctx)
                .load(getGlideUrl(imageUrl))
                .placeholder(placeHolder);

        requestBuilderThumb
                .into(imageView);

    }

    /**
     * Loads a Bitmap with no token header. A failure calls onLoadingError. Both listener methods
     * return false, so Glide goes on with its normal target handling, and a success reaches
     * onImageLoaded through the CustomTarget. A null callback is allowed.
     */
    public static void download(final Context ctx, final String imageUrl, final ImageDownloaderListener callback) {
        if (ctx == null) {
            return;
        }

        Glide.with(ctx)
                .asBitmap()
                .load(imageUrl)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        if (callback != null) {
                            callback.onLoadingError();
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        if (callback != null) {
                            callback.onImageLoaded(resource);
                        }
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }
                });
    }

    public static void downloadToFit(final Context ctx, final String imageUrl, final ImageView imageView) {
        if (ctx == null) {
            return;
        }

        RequestBuilder<Drawable> requestBuilderThumb = Glide.with(ctx)
                .load(getGlideUrl(imageUrl))
                .fitCenter();

        requestBuilderThumb
                .into(imageView);
    }

    public static void downloadAvatar(final Context ctx, final String imageUrl, final ImageView imageView) {
        if (ctx == null) {
            return;
        }

        // ctx must be an Activity for this unchecked cast. A destroyed Activity skips the load.
        if (((Activity) ctx).isDestroyed()) {
            return;
        }

        RequestBuilder<Bitmap> requestBuilderThumb = Glide.with(ctx).asBitmap().load(getGlideUrl(imageUrl));
        // Crops to a 300x300 px bitmap and wraps it in a circular RoundedBitmapDrawable before
        // setting it on the view. The target belongs to the view, so a new load into the same view
        // cancels the earlier one, and a cleared load takes its bitmap off the view.
        requestBuilderThumb.centerCrop()
                .override(300,300)
                .into(new CustomViewTarget<ImageView, Bitmap>(imageView) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(ctx.getResources(), resource);
                        roundedDrawable.setCircular(true);
                        imageView.setImageDrawable(roundedDrawable);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {

                    }

                    @Override
                    protected void onResourceCleared(Drawable placeholder) {
                        imageView.setImageDrawable(placeholder);
                    }
                });
    }

    public static void downloadAvatarNoCache(final Context ctx, final String imageUrl, final ImageView imageView) {
        if (ctx == null) {
            return;
        }


        if (((Activity) ctx).isDestroyed()) {
            return;
        }
        // Bypasses both the disk and memory caches, so each call fetches the image again.
        RequestBuilder<Drawable> requestBuilderThumb = Glide.with(ctx)
                .load(getGlideUrl(imageUrl))
                .placeholder(R.drawable.default_avatar)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true);

        requestBuilderThumb
                .into(imageView);
    }

    public static void downloadSquareAvatar(final Context ctx, final String imageUrl, final ImageView imageView) {
        if (ctx == null) {
            return;
        }

        RequestBuilder<Drawable> requestBuilderThumb = Glide.with(ctx)
                .load(getGlideUrl(imageUrl))
                .placeholder(R.drawable.default_avatar);

        requestBuilderThumb
                .into(imageView);
    }

    /**
     * The caller supplies and owns the target that receives the Bitmap.
     */
    public static void download(final Context ctx, final String imageUrl, CustomTarget<Bitmap> imageTarget) {
        if (ctx == null) {
            return;
        }

        Glide.with(ctx)
                .asBitmap().load(getGlideUrl(imageUrl))
                .into(imageTarget);
    }

    /**
     * Used only by the callback overload of download: onImageLoaded gets the decoded Bitmap, and
     * onLoadingError is called on failure.
     */
    public interface ImageDownloaderListener {
        void onImageLoaded(Bitmap bitmap);

        void onLoadingError();
    }
}
