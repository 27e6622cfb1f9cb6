package com.taldania.finance.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Description: Async task to save pictures
 *
 */
public class BitmapSaveTask extends AsyncTask {
    /**
     * Saving runs off the main thread. The media scan and listener call start from onPostExecute.
     */
    private Context context;
    private File file;
    private OnSavedListener listener;

    /**
     * Constructor.
     */
    public BitmapSaveTask(Context context, File file, OnSavedListener listener) {
        this.context = context;
        this.listener = listener;
        this.file = file;
    }

    /**
     * Save content
     */
    private String saveBitmap(Bitmap bitmap) {
        // Delete the old file if existed
        if (file.exists())
            file.delete();

        return compressAndRecycle(bitmap);
    }

    /**
     * Compress and recycle the bitmap
     * @param bitmap The bitmap to be compressed
     * @return String The bitmap filename
     */
    private String compressAndRecycle(Bitmap bitmap) {
        String filename = compressToFile(bitmap);
        // The bitmap is recycled even when writing failed, so it must not be drawn afterwards.
        recycleBitmap(bitmap);
        return filename;
    }

    /**
     * Compress the bitmap.
     */
    private String compressToFile(Bitmap bitmap) {
        try {
            FileOutputStream stream = new FileOutputStream(file);
            // Always JPEG at quality 80, whatever extension the file has.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            stream.flush();
            stream.close();
            return file.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null signals any failure. onPostExecute then skips the scan and the listener is not
        // called.
        return null;
    }

    /**
     * Recycle the bitmap to save memory.
     */
    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled())
            bitmap.recycle();
    }

    /**
     * Save the given content in background.
     */
    protected String saveInBackground(Bitmap... bitmaps) {
        // Without a file nothing is written and the bitmap stays unrecycled.
        if (file == null)
            return null;
        // Only the first bitmap is saved. Executing with none throws.
        return saveBitmap(bitmaps[0]);
    }

    /**
     * Scan the file and notify to system when completed.
     */
    protected void scanAndNotify(final String path) {
        if (path == null)
            return;

        // Scan and save
        MediaScannerConnection.scanFile(
            context,
            new String[]{ path },
            null,
            new MediaScannerConnection.OnScanCompletedListener() {

                @Override
                public void onScanCompleted(String scannedPath, Uri uri) {
                    // Reports the path that was saved, not scannedPath.
                    if (listener != null)
                        listener.onSaved(path);
                }

            }
        );
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // execute must receive an actual Bitmap[] array; a plain Object[] fails this cast.
        return saveInBackground((Bitmap[])objects);
    }

    @Override
    protected void onPostExecute(Object o) {
        scanAndNotify((String)o);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Defines a interface when the pictures was saved.
     */
    public interface OnSavedListener {

        public void onSaved(String path);

    }
}
