// Stand-in for SoundCloud android-crop's Crop.
package com.soundcloud.android.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Stand-in for SoundCloud android-crop's Crop builder: starts CropImageActivity for request code
 * 6709. The result carries the output Uri (RESULT_OK), an "error" Throwable (result code 404), or
 * result code 1587 when the image is smaller than the minimum size.
 * {@code a(int)} (the minimum size in px) is not in upstream android-crop; the app's build of the
 * library had it, and its real name is not known, so it keeps the short name the code calls.
 */
public class Crop {

    public static final int REQUEST_CROP = 6709;
    public static final int RESULT_ERROR = 404;
    static final String EXTRA_ERROR = "error";
    static final String EXTRA_MIN_SIZE = "min_size";
    static final String EXTRA_SQUARE = "square";

    private final Intent cropIntent;

    public Crop(Uri source) {
        cropIntent = new Intent();
        cropIntent.setData(source);
    }

    public Crop output(Uri output) {
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        return this;
    }

    /** The smallest width and height, in px, the source image may have. */
    public Crop a(int minSize) {
        cropIntent.putExtra(EXTRA_MIN_SIZE, minSize);
        return this;
    }

    public Crop asSquare() {
        cropIntent.putExtra(EXTRA_SQUARE, true);
        return this;
    }

    public void start(Activity activity) {
        cropIntent.setClass(activity, CropImageActivity.class);
        activity.startActivityForResult(cropIntent, REQUEST_CROP);
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }

    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }
}
