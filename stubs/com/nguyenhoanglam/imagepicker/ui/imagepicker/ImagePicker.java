// Stand-in for the image picker library's entry point: a small replacement that opens ImagePickerActivity.
package com.nguyenhoanglam.imagepicker.ui.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;

public class ImagePicker {
    public static final String EXTRA_IMAGES = "ImagePickerImages";
    public static final String EXTRA_MAX_SIZE = "ImagePickerMaxSize";
    public static final String EXTRA_DONE_TITLE = "ImagePickerDoneTitle";
    public static final String EXTRA_FOLDER_TITLE = "ImagePickerFolderTitle";
    public static final String EXTRA_LIMIT_MESSAGE = "ImagePickerLimitMessage";
    public static final String EXTRA_KEEP_SCREEN_ON = "ImagePickerKeepScreenOn";
    public static final String EXTRA_TOOLBAR_COLOR = "ImagePickerToolbarColor";
    public static final String EXTRA_TOOLBAR_TEXT_COLOR = "ImagePickerToolbarTextColor";
    public static final String EXTRA_STATUS_BAR_COLOR = "ImagePickerStatusBarColor";
    public static final String EXTRA_BACKGROUND_COLOR = "ImagePickerBackgroundColor";
    public static final int DEFAULT_REQUEST_CODE = 100;

    private final Activity activity;
    private final Intent intent;
    private int requestCode = DEFAULT_REQUEST_CODE;

    private ImagePicker(Activity activity) {
        this.activity = activity;
        this.intent = new Intent(activity, ImagePickerActivity.class);
    }

    public static ImagePicker with(Activity activity) {
        return new ImagePicker(activity);
    }

    public ImagePicker setToolbarColor(String color) {
        intent.putExtra(EXTRA_TOOLBAR_COLOR, Color.parseColor(color));
        return this;
    }

    public ImagePicker setStatusBarColor(String color) {
        intent.putExtra(EXTRA_STATUS_BAR_COLOR, Color.parseColor(color));
        return this;
    }

    public ImagePicker setToolbarTextColor(String color) {
        intent.putExtra(EXTRA_TOOLBAR_TEXT_COLOR, Color.parseColor(color));
        return this;
    }

    /** Accepted for compatibility; the stand-in screen has no toolbar icons. */
    public ImagePicker setToolbarIconColor(String color) {
        return this;
    }

    /** Accepted for compatibility; the stand-in screen shows no progress bar. */
    public ImagePicker setProgressBarColor(String color) {
        return this;
    }

    public ImagePicker setBackgroundColor(String color) {
        intent.putExtra(EXTRA_BACKGROUND_COLOR, Color.parseColor(color));
        return this;
    }

    public ImagePicker setFolderTitle(String title) {
        intent.putExtra(EXTRA_FOLDER_TITLE, title);
        return this;
    }

    public ImagePicker setDoneTitle(String title) {
        intent.putExtra(EXTRA_DONE_TITLE, title);
        return this;
    }

    public ImagePicker setLimitMessage(String message) {
        intent.putExtra(EXTRA_LIMIT_MESSAGE, message);
        return this;
    }

    public ImagePicker setMaxSize(int maxSize) {
        intent.putExtra(EXTRA_MAX_SIZE, maxSize);
        return this;
    }

    /** Accepted for compatibility; the stand-in screen takes no photos, so saves nothing. */
    public ImagePicker setSavePath(String path) {
        return this;
    }

    /** Accepted for compatibility; the stand-in screen always shows its done button. */
    public ImagePicker setAlwaysShowDoneButton(boolean alwaysShow) {
        return this;
    }

    public ImagePicker setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public ImagePicker setKeepScreenOn(boolean keepScreenOn) {
        intent.putExtra(EXTRA_KEEP_SCREEN_ON, keepScreenOn);
        return this;
    }

    public void start() {
        activity.startActivityForResult(new Intent(intent), requestCode);
    }
}
