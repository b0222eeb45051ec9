/*
 * Breaks strings into width-limited lines using per-char widths from DensityUtil and gives the
 * per-char x offsets within a line. breakLines re-breaks a chapter's stored line list from a char
 * index onward.
 */
package com.qq.reader.readengine.layout;

import android.text.TextPaint;

import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.readengine.fileparse.ChapterContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Breaks text into lines that fit a width, char by char (the reader's text is mostly CJK, where a
 * line may break after any char). A Latin word is not split unless it alone is wider than a line.
 */
public class TextLineBreaker {

    /** The {start, end} char ranges of the lines of text. An empty text gives one empty line. */
    public static List<int[]> breakText(String text, float width, TextPaint paint) {
        List<int[]> lines = new ArrayList<>();
        DensityUtil.prepareTextDraw();
        int n = text.length();
        if (n == 0) {
            lines.add(new int[]{0, 0});
            return lines;
        }
        int start = 0;
        float x = 0;
        int i = start;
        while (i < n) {
            char c = text.charAt(i);
            float w = DensityUtil.getCharWidth(c, paint);
            // A char that would overflow starts a new line, but never as the line's first char, so
            // each line holds at least one char.
            if (x + w > width && i > start) {
                int end = i;
                if (isWordChar(c)) {
                    int k = i;
                    // A break inside a word moves back to the word's start: with 10 px chars and
                    // width 50, "ab cdef" becomes "ab " and "cdef". If the word began at the line
                    // start, it is cut at the overflow instead.
                    while (k > start && isWordChar(text.charAt(k - 1))) {
                        k--;
                    }
                    if (k > start) {
                        end = k;
                    }
                }
                lines.add(new int[]{start, end});
                start = end;
                i = end;
                x = 0;
                continue;
            }
            x += w;
            i++;
        }
        lines.add(new int[]{start, n});
        return lines;
    }

    /** x of each char of text[start, end) from the line's left edge, as x,y pairs (y 0). */
    public static float[] positions(String text, int start, int end, TextPaint paint) {
        // Two floats per char: "ab" with widths 10 and 12 gives {0, 0, 10, 0}.
        float[] pos = new float[(end - start) * 2];
        float x = 0;
        for (int i = start; i < end; i++) {
            pos[(i - start) * 2] = x;
            x += DensityUtil.getCharWidth(text.charAt(i), paint);
        }
        return pos;
    }

    private static boolean isWordChar(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9');
    }

    /** Breaks the chapter's text again from char index from on, keeping the lines before it. */
    public static void breakLines(int from, int pageWidth, ChapterContent content, TextPaint paint) {
        List<int[]> lines = content.getLines();
        int keep = 0;
        // Lines ending at or before from are kept, and breaking resumes at the end of the last
        // kept one: with [0,10), [10,20), [20,30) and from 15, only [0,10) stays and the text from
        // 10 is broken again.
        while (keep < lines.size() && lines.get(keep)[1] <= from) {
            keep++;
        }
        int start = keep > 0 ? lines.get(keep - 1)[1] : 0;
        while (lines.size() > keep) {
            lines.remove(lines.size() - 1);
        }
        String rest = content.content.substring(start);
        for (int[] l : breakText(rest, pageWidth, paint)) {
            // The new ranges are relative to the substring, so adding start shifts them back to
            // chapter indexes.
            lines.add(new int[]{l[0] + start, l[1] + start});
        }
    }
}
