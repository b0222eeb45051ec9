/*
 * Maps the stored encoding codes to Java charset names, measures a leading byte-order mark for a
 * given code, and guesses a code from a file's first bytes. detect tries the marks first and then
 * a strict UTF-8 decode of the sample; anything that fails counts as GBK. bomLength lets a reader
 * skip the mark that detect saw.
 */
package com.qq.reader.common.utils.charset;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/**
 * The encodings of local text books, kept as small codes in marks and intents ("fileencode").
 */
public class CharsetUtil {
    public static final int GBK = 0;
    public static final int UTF8 = 1;
    public static final int UTF16LE = 2;
    public static final int UTF16BE = 3;

    /**
     * Any code outside 1 to 3 falls back to "GBK".
     */
    public static String toEncodingName(int code) {
        switch (code) {
            case UTF8:
                return "UTF-8";
            case UTF16LE:
                return "UTF-16LE";
            case UTF16BE:
                return "UTF-16BE";
            default:
                return "GBK";
        }
    }

    /** Bytes of the byte-order mark that starts a file of this encoding, 0 when none. */
    public static int bomLength(byte[] head, int len, int code) {
        // The mark must belong to the given code, so a file without a mark, or with another
        // encoding's mark, gives 0.
        if (code == UTF8 && len >= 3 && (head[0] & 0xFF) == 0xEF && (head[1] & 0xFF) == 0xBB && (head[2] & 0xFF) == 0xBF) {
            return 3;
        }
        if (code == UTF16LE && len >= 2 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xFE) {
            return 2;
        }
        if (code == UTF16BE && len >= 2 && (head[0] & 0xFF) == 0xFE && (head[1] & 0xFF) == 0xFF) {
            return 2;
        }
        return 0;
    }

    /**
     * Tells the encoding of a file's first bytes: a byte-order mark decides; else bytes that read
     * as well-formed UTF-8 (a sequence cut at the end of the sample allowed) are UTF-8; else GBK.
     */
    public static int detect(byte[] head, int len) {
        if (len >= 3 && (head[0] & 0xFF) == 0xEF && (head[1] & 0xFF) == 0xBB && (head[2] & 0xFF) == 0xBF) {
            return UTF8;
        }
        if (len >= 2 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xFE) {
            return UTF16LE;
        }
        if (len >= 2 && (head[0] & 0xFF) == 0xFE && (head[1] & 0xFF) == 0xFF) {
            return UTF16BE;
        }
        // The number of sample bytes handed to the decoder.
        int end = len;
        // drop a multi-byte sequence cut by the end of the sample
        for (int i = Math.max(0, len - 3); i < len; i++) {
            int b = head[i] & 0xFF;
            // A lead byte gives its sequence length, while ASCII and continuation bytes count as 1
            // and never cut. Example: len 10 with a three-byte lead at index 8 gives 8 + 3 > 10,
            // so end = 8.
            int need = b >= 0xF0 ? 4 : b >= 0xE0 ? 3 : b >= 0xC0 ? 2 : 1;
            if (need > 1 && i + need > len) {
                end = i;
                break;
            }
        }
        // REPORT makes a malformed byte throw instead of being replaced, and that throw is what
        // turns the sample into GBK; an empty or all-ASCII sample decodes and counts as UTF-8.
        CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT);
        try {
            decoder.decode(ByteBuffer.wrap(head, 0, end));
            return UTF8;
        } catch (CharacterCodingException e) {
            return GBK;
        }
    }
}
