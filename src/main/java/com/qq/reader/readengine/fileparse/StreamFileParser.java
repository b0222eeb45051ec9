/*
 * Reads a random-access file by byte range: openFile picks the encoding and skips any byte-order
 * mark, readParagraph decodes up to one line or MAX_PARAGRAPH bytes keeping each char's byte
 * offset, and findParagraphStart walks back to the line feed before a place, then forward again,
 * so it lands on the same boundaries readParagraph produces. Both readers move the shared file
 * pointer, hence the synchronization.
 */
package com.qq.reader.readengine.fileparse;

import com.qq.reader.common.utils.charset.CharsetUtil;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

/**
 * Reads a book file's text by byte offset, paragraph by paragraph (a paragraph ends with a line
 * feed, or after MAX_PARAGRAPH bytes). Each char read keeps the byte offset it starts at, so a
 * place in the text is a byte offset into the file.
 */
public abstract class StreamFileParser extends BookParser {
    /** Longest paragraph read at once; longer runs of text without a line feed are split. */
    public static final int MAX_PARAGRAPH = 4096;

    protected RandomAccessFile file;
    protected int encodingCode = CharsetUtil.GBK;
    protected Charset charset = Charset.forName("GBK");
    protected long dataStart;
    protected long fileLength;
    private boolean opened;

    /** Opens the file; the encoding is the given code, found from the first bytes when it is -1. */
    protected boolean openFile(String path, int code) {
        // Any file opened before is closed first, so one parser holds one file.
        close();
        try {
            file = new RandomAccessFile(path, "r");
            fileLength = file.length();
            byte[] head = new byte[4096];
            file.seek(0);
            // read returns -1 on an empty file; clamping gives 0 bytes to detect from.
            int len = Math.max(0, file.read(head));
            // A code below 0 or above CharsetUtil.UTF16BE counts as unknown and is detected from
            // the head bytes.
            encodingCode = code < 0 || code > CharsetUtil.UTF16BE ? CharsetUtil.detect(head, len) : code;
            charset = Charset.forName(CharsetUtil.toEncodingName(encodingCode));
            // readParagraph and findParagraphStart never go before this offset.
            dataStart = CharsetUtil.bomLength(head, len, encodingCode);
            opened = true;
        } catch (IOException e) {
            e.printStackTrace();
            opened = false;
        }
        return opened;
    }

    public boolean isOpened() {
        return opened;
    }

    /** The file open now; another one stands here once a next chapter's file is loaded in. */
    public Object getSource() {
        return file;
    }

    @Override
    public boolean isClosed() {
        return !opened;
    }

    @Override
    public void close() {
        opened = false;
        if (file != null) {
            try {
                file.close();
            } catch (IOException ignored) {
            }
            file = null;
        }
    }

    @Override
    public void releaseResources() {
        close();
    }

    public int getEncodingCode() {
        return encodingCode;
    }

    /** Byte offset of the first char (after a byte-order mark). */
    public long getDataStart() {
        return dataStart;
    }

    @Override
    public long getFileLength() {
        return fileLength;
    }

    private int unit() {
        return encodingCode == CharsetUtil.UTF16LE || encodingCode == CharsetUtil.UTF16BE ? 2 : 1;
    }

    private boolean isLineFeed(byte[] b, int i) {
        if (encodingCode == CharsetUtil.UTF16LE) {
            // UTF-16 line feeds are two bytes, 0A 00 little-endian and 00 0A big-endian; the bound
            // check stops at an odd last byte.
            return i + 1 < b.length && b[i] == '\n' && b[i + 1] == 0;
        }
        if (encodingCode == CharsetUtil.UTF16BE) {
            return i + 1 < b.length && b[i] == 0 && b[i + 1] == '\n';
        }
        return b[i] == '\n';
    }

    /** Bytes of the char that starts at b[i]. */
    private int charLength(byte[] b, int i, int end) {
        int v = b[i] & 0xFF;
        int n;
        switch (encodingCode) {
            case CharsetUtil.UTF8:
                // From the UTF-8 lead byte: F0 and up starts 4 bytes, E0 3, C0 2, anything lower
                // 1.
                n = v >= 0xF0 ? 4 : v >= 0xE0 ? 3 : v >= 0xC0 ? 2 : 1;
                break;
            case CharsetUtil.UTF16LE:
            case CharsetUtil.UTF16BE:
                n = 2;
                break;
            default:
                // Other encodings are taken as double-byte: a lead from 81 to FE starts 2 bytes.
                n = v >= 0x81 && v <= 0xFE ? 2 : 1;
        }
        // Clamped to the bytes left, so a 3-byte lead at want minus 2 gives 2; never less than 1,
        // so the loop always moves on.
        return Math.max(1, Math.min(n, end - i));
    }

    /**
     * Reads the paragraph that starts at byte offset start; null at or past the end of the file.
     */
    public synchronized Paragraph readParagraph(long start) {
        if (!opened || start >= fileLength) {
            return null;
        }
        start = Math.max(start, dataStart);
        try {
            // Four bytes more than MAX_PARAGRAPH so a char starting just before the limit can be
            // measured whole; 1000 bytes left gives want 1000.
            int want = (int) Math.min(MAX_PARAGRAPH + 4, fileLength - start);
            byte[] b = new byte[want];
            file.seek(start);
            file.readFully(b);
            int u = unit();
            int end = -1;
            // end is the byte after the first line feed within MAX_PARAGRAPH, or -1 when there is
            // none.
            for (int i = 0; i + u <= want && i < MAX_PARAGRAPH; i += u) {
                if (isLineFeed(b, i)) {
                    end = i + u;
                    break;
                }
            }
            StringBuilder text = new StringBuilder();
            int[] offsets = new int[Math.max(want, 1) + 1];
            int count = 0;
            int i = 0;
            int limit = end < 0 ? Math.min(want, MAX_PARAGRAPH) : end;
            while (i < limit) {
                int n = charLength(b, i, want);
                // Without a line feed, a char that would cross the limit is left for the next read
                // unless it is the first. Example: a GBK lead at 4095 with limit 4096 stops at
                // 4095, so the paragraph ends there and the next read starts with that char.
                if (i + n > limit && end < 0 && i > 0) {
                    break;
                }
                String s = new String(b, i, n, charset);
                for (int k = 0; k < s.length(); k++) {
                    char c = s.charAt(k);
                    // CR and LF leave the text but their bytes still count in i, so the
                    // paragraph's end covers them; chars decoded from one group of bytes share its
                    // offset.
                    if (c == '\n' || c == '\r') {
                        continue;
                    }
                    text.append(c);
                    offsets[count++] = i;
                }
                i += n;
            }
            offsets[count] = i;
            int[] exact = new int[count + 1];
            for (int k = 0; k <= count; k++) {
                exact[k] = offsets[k];
            }
            // Example in GBK: bytes 41 42 0A at start give text "AB", offsets 0, 1, 3 and end at
            // start plus 3.
            return new Paragraph(start, start + i, text.toString(), exact);
        } catch (IOException e) {
            e.printStackTrace();
            // A read error looks the same as the end of the file to callers.
            return null;
        }
    }

    /** Byte offset of the start of the paragraph that holds the byte at offset. */
    public synchronized long findParagraphStart(long offset) {
        if (!opened || offset <= dataStart) {
            return dataStart;
        }
        int u = unit();
        long pos = offset;
        try {
            scan:
            while (pos > dataStart) {
                // Reads backwards in blocks of up to 1024 bytes, never before the data start.
                int n = (int) Math.min(1024, pos - dataStart);
                byte[] b = new byte[n];
                file.seek(pos - n);
                file.readFully(b);
                // The byte at offset itself is not tested, so a line feed just before offset makes
                // offset the answer.
                for (int i = n - u; i >= 0; i -= u) {
                    if (isLineFeed(b, i)) {
                        // pos becomes the byte after the line feed: with offset 5000 and a line
                        // feed at byte 4876, pos is 4877.
                        pos = pos - n + i + u;
                        break scan;
                    }
                }
                pos -= n;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (pos <= dataStart) {
            pos = dataStart;
        }
        // from the line feed before (or the data start): continue from where a forward read of full paragraphs lands
        long p = pos;
        // A line longer than MAX_PARAGRAPH is read as several paragraphs, so walk forward. Example
        // in single-byte text from 100 with offset 9000: reads end at 4196 and 8292, then 12388
        // passes 9000, so 8292 is returned.
        while (true) {
            Paragraph para = readParagraph(p);
            // A null read, at the end of the file or on error, stops the walk where it is.
            if (para == null || para.end > offset) {
                return p;
            }
            p = para.end;
        }
    }

    /** A run of text and the byte offset each of its chars starts at (one more for its end). */
    public static class Paragraph {
        public final long start;
        public final long end;
        public final String text;
        /**
         * Relative to start, one per char plus one more; the last holds the paragraph's byte
         * length.
         */
        private final int[] offsets;

        Paragraph(long start, long end, String text, int[] offsets) {
            this.start = start;
            this.end = end;
            this.text = text;
            this.offsets = offsets;
        }

        /** File offset of char index (index == text length gives the end of the text). */
        public long offsetOf(int index) {
            // Indexes past the text clamp to the end slot.
            return start + offsets[Math.min(index, offsets.length - 1)];
        }

        /** Index of the first char that starts at or after the file offset. */
        public int indexOf(long offset) {
            // Linear scan. With start 100 and offsets 0, 1, 3: offset 101 gives 1, and 102 gives
            // 2, the text length.
            for (int k = 0; k < text.length(); k++) {
                if (start + offsets[k] >= offset) {
                    return k;
                }
            }
            return text.length();
        }
    }
}
