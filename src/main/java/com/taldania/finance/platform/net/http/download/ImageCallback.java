/*
 * Callback that hands a loaded Bitmap back with its target ImageView and an extra object.
 */
package com.taldania.finance.platform.net.http.download;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImageCallback
{
	public abstract void onImageLoaded(Object obj, ImageView imageView,
			Bitmap bitmap);
}
