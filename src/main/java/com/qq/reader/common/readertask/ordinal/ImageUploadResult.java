/*
 * A plain holder in which width and height are public fields and the rest go through accessors.
 * Two getters use different names from their setters: getMediaType reads contentType and
 * getFormKey reads fieldName.
 */
package com.qq.reader.common.readertask.ordinal;

/**
 * One picture to upload and, once uploaded, where the server keeps it: the file, the form field
 * and content type it goes under, its size in pixels and the URL the server gave it.
 */
public class ImageUploadResult {
    public int width;
    public int height;
    private String filePath;
    private String fileName;
    private String contentType;
    private String fieldName;
    /**
     * Stays null until setUrl is called, and toString shows it as "null" until then.
     */
    private String url;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /** The content type the file goes up with, e.g. "image/jpg". */
    public String getMediaType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /** The multipart form field the file goes up in. */
    public String getFormKey() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Example: fileName "a.jpg" with url still unset gives "a.jpg -> null".
        return fileName + " -> " + url;
    }
}
