/*
 * Holds a code and a colour for each emoticon, plus a fixed list of system emoticons that find
 * searches by exact code. Each call builds a fresh coloured oval as the picture, so callers can
 * size pictures independently.
 */
package com.qq.reader.common.emotion;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * An emoticon: the code that stands for it in text (e.g. "[微笑]") and the picture shown in its
 * place. The app ships the system set; each picture is a plain coloured dot of its own colour.
 */
public class Emoticon {
    /** The system emoticons, in the order the panel shows them. */
    public static final List<Emoticon> SYSTEM = Collections.unmodifiableList(Arrays.asList(
            new Emoticon("[微笑]", 0xFFFFC107),
            new Emoticon("[大笑]", 0xFFFF9800),
            new Emoticon("[流泪]", 0xFF03A9F4),
            new Emoticon("[害羞]", 0xFFF48FB1),
            new Emoticon("[生气]", 0xFFF44336),
            new Emoticon("[惊讶]", 0xFF9C27B0),
            new Emoticon("[点赞]", 0xFF4CAF50),
            new Emoticon("[爱心]", 0xFFE91E63)));

    private final String code;
    private final int color;

    public Emoticon(String code, int color) {
        this.code = code;
        this.color = color;
    }

    public String getCode() {
        return code;
    }

    /** The emoticon's picture, sized size x size pixels. */
    public Drawable getDrawable(int size) {
        // Each call makes a new drawable, so spans never share bounds. Setting both the intrinsic
        // size and the bounds lets it draw at that size without further layout.
        ShapeDrawable d = new ShapeDrawable(new OvalShape());
        d.getPaint().setColor(color);
        d.setIntrinsicWidth(size);
        d.setIntrinsicHeight(size);
        d.setBounds(0, 0, size, size);
        return d;
    }

    /** The system emoticon with this code, or null. */
    public static Emoticon find(String code) {
        for (Emoticon e : SYSTEM) {
            // Compares with equals on the stored code, so a null code gives null rather than
            // throwing. Matching is exact and includes the brackets.
            if (e.code.equals(code)) {
                return e;
            }
        }
        return null;
    }
}
