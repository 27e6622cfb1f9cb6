/*
 * Decodes an image file into a smaller RGB_565 bitmap in two passes: the first reads only the
 * dimensions, and the second decodes the pixels with a sample size chosen by comparing the longer
 * side with the target size.
 */
package com.taldania.finance.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;

public class BitmapLoader {

    public static String downloadDir = Environment.getExternalStorageDirectory().getPath()
            + File.separator + "loanapp" + File.separator + "imgdownload" + File.separator;

    /**
     * Width decides only when it is strictly the longer side; otherwise height does. Example:
     * 4000x3000 with target width 800 gives 4000/800 = 5, plus 2, so the sample size is 7. A file
     * that cannot be read leaves a non-positive outWidth, so the size stays 1.
     */
    public static Bitmap decodeSampledBitmap(String filePath, float targetWidth, float targetHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeFile(filePath, options);
        options.inJustDecodeBounds = false;

        final int width = options.outWidth;
        final int height = options.outHeight;
        int inSampleSize = 1;
        if (width > height && width > targetWidth) {
            inSampleSize = (int) (width / targetWidth);
            inSampleSize = inSampleSize + 2;
        } else if (height >= width && height > targetHeight) {
            inSampleSize = (int) (height / targetHeight);
            inSampleSize = inSampleSize + 2;
        }
        options.inSampleSize = inSampleSize > 0 ? inSampleSize : 1;
        return BitmapFactory.decodeFile(filePath, options);
    }
}
