/*
 * An ImageView that loads a local image file downsampled by a power-of-two factor, so a large
 * photo is not decoded at full resolution. setBitmapByFilePath checks the path and the file, then
 * decodeScaledBitmap first reads only the image bounds to choose a sample size, then decodes.
 */
package com.taldania.finance.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.taldania.finance.platform.util.CollectionUtils;
import com.taldania.finance.platform.util.Logger;

import java.io.File;

/**
 * 加载图片 view
 */
public class LoadImageView extends ImageView {
    public LoadImageView(Context context) {
        super(context);
    }

    public LoadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LoadImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // 压缩图片
    private Bitmap decodeScaledBitmap(String path, int maxHeight, int maxWidth) {
        // Decoding with inJustDecodeBounds fills outWidth and outHeight without allocating pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();//只解码边界来获取图片分辨率
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);//获取到图片的分辨率
        int width = options.outWidth;
        int height = options.outHeight;
        //计算采样率
        int sampleSize = 1;
        if (height > maxHeight || width > maxWidth) {
            // The factor doubles only while both sampled sides are still over their limits. For a
            // 4000x3000 image with a limit of 1000 it goes 1 → 2 (2000x1500) → 4, where 750 is no
            // longer over, giving about 1000x750.
            while (height / sampleSize > maxHeight && width / sampleSize > maxWidth) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(path, options);
            Logger.debug(null, "max size" + maxHeight + "*" + maxWidth);
            Logger.debug(null, "original size:" + width + "*" + height);
            Logger.debug(null, "output size:" + options.outWidth + "*" + options.outHeight);
        } catch (OutOfMemoryError error) {
            // When the decoder runs out of memory, null is returned, which then clears the image.
            error.printStackTrace();
            System.gc();
        }
        return bitmap;
    }

    // 根据filePath加载压缩后的图片
    public void setBitmapByFilePath(String filePath, int max) {
        if (CollectionUtils.isEmpty(filePath)) {
            return;
        }
        // A file that does not exist leaves the current image as it is. The same max is used for
        // both height and width.
        if (new File(filePath).exists()) {
            Bitmap bitmap = decodeScaledBitmap(filePath, max, max);
            setImageBitmap(bitmap);
        }
    }

}
