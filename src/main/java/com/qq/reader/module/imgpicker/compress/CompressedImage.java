/*
 * Carries one result of ImageCompressor.compress: where the picture came from, the JPEG it was
 * written to, and the decoded bitmap's size.
 */
package com.qq.reader.module.imgpicker.compress;

import java.io.File;

/**
 * A picture made smaller by {@link ImageCompressor}: the source it came from, the file it went to
 * and its size in pixels.
 */
public class CompressedImage {
    private final String sourcePath;
    /**
     * Unlike the other fields this one is not final, so setFile can swap it after construction.
     */
    private File file;
    private final int width;
    private final int height;

    public CompressedImage(String sourcePath, File file, int width, int height) {
        this.sourcePath = sourcePath;
        this.file = file;
        // Width and height are those of the decoded, possibly down-sampled bitmap, not of the
        // source file.
        this.width = width;
        this.height = height;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
