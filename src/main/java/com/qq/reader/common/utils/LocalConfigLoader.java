/*
 * Opens the asset file named by the id through the application's assets, copies it in 4 KB chunks
 * into memory and decodes the bytes as UTF-8. One shared instance serves all callers, and a
 * missing file surfaces as IOException.
 */
package com.qq.reader.common.utils;

import com.qq.reader.ReaderApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the configs the app ships (assets/localconfig/&lt;id&gt;.json), such as the channel
 * sections of a screen with tabs (16: the book-list square).
 */
public class LocalConfigLoader {
    private static final LocalConfigLoader INSTANCE = new LocalConfigLoader();

    public static LocalConfigLoader getInstance() {
        return INSTANCE;
    }

    /** The config's text. */
    public String getConfig(int id) throws IOException {
        InputStream in = ReaderApplication.getApplicationImp().getAssets().open("localconfig/" + id + ".json");
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // Closed even when reading throws.
            in.close();
        }
    }
}
