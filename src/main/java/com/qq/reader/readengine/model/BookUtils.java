package com.qq.reader.readengine.model;

import com.qq.reader.common.utils.charset.CharsetUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/** Book type and encoding of a file, told from its name and first bytes. */
public class BookUtils {
    public static final int TYPE_UMD = 100;
    public static final int TYPE_EPUB = 101;

    /**
     * 100 for .umd, 101 for .epub and .trial; for text files the encoding code (CharsetUtil)
     * told from the file's first 4 KB.
     */
    public static int getEncoding(String path) {
        String lower = path == null ? "" : path.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".umd")) {
            return TYPE_UMD;
        }
        if (lower.endsWith(".epub") || lower.endsWith(".trial")) {
            return TYPE_EPUB;
        }
        return detectCharset(path);
    }

    public static int detectCharset(String path) {
        byte[] head = new byte[4096];
        int len = 0;
        try (InputStream in = new FileInputStream(path)) {
            int r;
            while (len < head.length && (r = in.read(head, len, head.length - len)) > 0) {
                len += r;
            }
        } catch (IOException e) {
            return CharsetUtil.GBK;
        }
        return CharsetUtil.detect(head, len);
    }

    /** Only epub books have a trial edition. */
    public static boolean supportsTrial(String path) {
        return path != null && path.toLowerCase(Locale.ROOT).endsWith(".epub");
    }

    public static boolean isTrialBook(String path) {
        return path != null && path.toLowerCase(Locale.ROOT).endsWith(".trial");
    }

    public static boolean isFileExists(String path) {
        return path != null && new File(path).exists();
    }
}
