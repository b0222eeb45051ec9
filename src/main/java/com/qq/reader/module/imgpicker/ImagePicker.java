/*
 * Holds the picking session as one process-wide instance that the picker screens read and write
 * across activities. Callers set the crop and selection options, launch the gallery or the camera
 * from an activity, and read the chosen images back. The camera's output file is remembered here
 * so that the result handler can find it. destroy() discards the instance, and the next
 * getInstance() starts over with default settings.
 */
package com.qq.reader.module.imgpicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.qq.reader.module.imgpicker.bean.ImageItem;
import com.qq.reader.widget.CropImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * The shared picture-picking state: the album and camera requests, the pictures selected and the
 * crop settings the crop screen reads (frame shape and size, output size, whether the crop is
 * saved and whether the source is a plain file). destroy() drops it all.
 */
public class ImagePicker {
    /** Request code of the album pick. */
    public static final int REQUEST_CODE_ALBUM = 1017;

    /**
     * Created on the first getInstance() and cleared by destroy(); both are synchronized on the
     * class.
     */
    private static ImagePicker instance;

    private boolean cropEnabled;
    private CropImageView.Style cropStyle = CropImageView.Style.RECTANGLE;
    /**
     * Starts true, and setSingleSelect turns it off. Nothing here turns it back on, so only a
     * fresh instance after destroy() is multi-select again.
     */
    private boolean multiSelect = true;
    private int focusWidth;
    private int focusHeight;
    private int outputX;
    private int outputY;
    private boolean saveCropped;
    private boolean sourceIsFile;
    /**
     * Set by each takePicture call, so it names only the latest camera file.
     */
    private File takeImageFile;
    private ArrayList<ImageItem> selectedImages = new ArrayList<>();

    public static synchronized ImagePicker getInstance() {
        if (instance == null) {
            instance = new ImagePicker();
        }
        return instance;
    }

    public static synchronized void destroy() {
        // Later getInstance calls build a fresh picker; code still holding the old one keeps that
        // object's state.
        instance = null;
    }

    /** Opens the system gallery; the picture comes back to onActivityResult under 1017. */
    public void pickFromAlbum(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_CODE_ALBUM);
    }

    /** Opens the camera writing to a new file in the app's pictures folder (getTakeImageFile). */
    public void takePicture(Activity activity, int requestCode) {
        // Prefers the app's own external pictures folder. getExternalFilesDir returns null when
        // that storage is unavailable, and the internal files folder is used instead.
        File dir = activity.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = activity.getFilesDir();
        }
        dir.mkdirs();
        // Named from the current time in milliseconds. The path is stored before the camera
        // starts, so the result can be read from it.
        takeImageFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes the full picture to this file instead of returning a
        // thumbnail in the result.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(takeImageFile));
        activity.startActivityForResult(intent, requestCode);
    }

    /** Tells the media scanner about a new picture so the gallery shows it. */
    public static void addToGallery(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        context.sendBroadcast(intent);
    }

    public File getTakeImageFile() {
        return takeImageFile;
    }

    public void clearSelection() {
        selectedImages.clear();
    }

    public void setSelectedImages(ArrayList<ImageItem> images) {
        // Null becomes a new empty list. Any other list is kept as given, so the caller's later
        // changes show up here and clearSelection clears the caller's list.
        selectedImages = images == null ? new ArrayList<ImageItem>() : images;
    }

    public ArrayList<ImageItem> getSelectedImages() {
        return selectedImages;
    }

    public void setSingleSelect() {
        multiSelect = false;
    }

    public void setCropEnabled(boolean cropEnabled) {
        this.cropEnabled = cropEnabled;
    }

    public void setCropStyle(CropImageView.Style style) {
        cropStyle = style;
    }

    public CropImageView.Style getCropStyle() {
        return cropStyle;
    }

    public void setFocusWidth(int focusWidth) {
        this.focusWidth = focusWidth;
    }

    public void setFocusHeight(int focusHeight) {
        this.focusHeight = focusHeight;
    }

    public void setOutputX(int outputX) {
        this.outputX = outputX;
    }

    public int getOutputX() {
        return outputX;
    }

    public void setOutputY(int outputY) {
        this.outputY = outputY;
    }

    public int getOutputY() {
        return outputY;
    }

    public void setSaveCropped(boolean saveCropped) {
        this.saveCropped = saveCropped;
    }

    public boolean isSaveCropped() {
        return saveCropped;
    }

    public void setSourceIsFile(boolean sourceIsFile) {
        this.sourceIsFile = sourceIsFile;
    }

    public boolean isSourceIsFile() {
        return sourceIsFile;
    }
}
