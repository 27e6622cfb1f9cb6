package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;

/**
 * Replacement for the photo picker library (me.iwf.photopicker): start(activity) lets the user
 * pick up to photoCount images with the system picker; the activity gets, for REQUEST_CODE,
 * RESULT_OK and the images' file paths as a string list under KEY_SELECTED_PHOTOS.
 */
public class PhotoPicker {
    public static final int REQUEST_CODE = 233;
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";
    static final String EXTRA_MAX_COUNT = "MAX_COUNT";

    private int photoCount = 1;

    public static PhotoPicker builder() {
        return new PhotoPicker();
    }

    public PhotoPicker setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
        return this;
    }

    public void start(Activity activity) {
        Intent intent = new Intent(activity, PhotoPickerActivity.class);
        intent.putExtra(EXTRA_MAX_COUNT, photoCount);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
