/*
 * Holds one picture's location and pixel size; because it is Serializable, it can go into an
 * Intent or Bundle as an extra.
 */
package com.qq.reader.module.imgpicker.bean;

import java.io.Serializable;

/**
 * A picture picked by the user or shown in a comment: its path (a file path or a URL) and size.
 */
public class ImageItem implements Serializable {
    public String path;
    public int width;
    public int height;
}
