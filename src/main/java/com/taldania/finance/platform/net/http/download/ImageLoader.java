package com.taldania.finance.platform.net.http.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.io.File;

/**
 * Loads images into views through Glide (memory and disk cache), showing loadingRes while
 * loading and failRes when the load fails or the address is empty.
 */
public class ImageLoader {
	private static final ImageLoader INSTANCE = new ImageLoader();

	public static ImageLoader getInstance() {
		return INSTANCE;
	}

	public void loadImage(Context context, String url, ImageView imageView) {
		Glide.with(context).load(url).into(imageView);
	}

	public void loadImage(Context context, String url, ImageView imageView, int loadingRes, int failRes) {
		Glide.with(context).load(url).placeholder(loadingRes).error(failRes).into(imageView);
	}

	/**
	 * Also shows the bitmap; the callback gets it (userData null), or a null bitmap when the
	 * load failed.
	 */
	public void loadImage(Context context, String url, ImageView imageView, int loadingRes, int failRes,
			final ImageCallback callback) {
		Glide.with(context).load(url).asBitmap().placeholder(loadingRes).error(failRes)
				.into(new BitmapImageViewTarget(imageView) {
					@Override
					public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
						super.onResourceReady(bitmap, animation);
						callback.onImageLoaded(null, getView(), bitmap);
					}

					@Override
					public void onLoadFailed(Exception e, Drawable errorDrawable) {
						super.onLoadFailed(e, errorDrawable);
						callback.onImageLoaded(null, getView(), null);
					}
				});
	}

	/** A file on this device, by its path. */
	public void loadLocal(Context context, String path, ImageView imageView, int loadingRes, int failRes) {
		Glide.with(context).load(path == null ? null : new File(path)).placeholder(loadingRes).error(failRes)
				.into(imageView);
	}
}
