/*
 * Scans the content once with a single alternation regex. Text between matches becomes text parts,
 * and each tag becomes an image, book or linked-text part, all in source order. The cursor "last"
 * marks where unmatched text resumes after each match.
 */
package com.qq.reader.common.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits a comment's content into its parts: text, pictures and books. In the content a picture
 * stands as "[img]URL[/img]", a book as "[book]{JSON}[/book]" and a link as "[url=URL]text[/url]";
 * everything else is text.
 */
public class ContentParser {
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_BOOK = 2;

    /**
     * The non-greedy groups stop at the nearest closing tag, and DOTALL lets a tag span several
     * lines. Group 1 holds the image URL, group 2 the book JSON, and groups 3 and 4 the link URL
     * and its text. An unclosed tag never matches and stays plain text.
     */
    private static final Pattern TAG = Pattern.compile(
            "\\[img\\](.*?)\\[/img\\]|\\[book\\](.*?)\\[/book\\]|\\[url=([^\\]]*)\\](.*?)\\[/url\\]",
            Pattern.DOTALL);

    /** One part of the content. */
    public static class ContentPart {
        /** TYPE_TEXT, TYPE_IMAGE or TYPE_BOOK. */
        public int type;
        /** The text; a picture's URL; a book's JSON. */
        public String text;
        /** The link a text part opens, "" for none. */
        public String url = "";
        /** The text's colour, 0 for the default. */
        public int color;
        /** The text's size in dp, 0 for the default. */
        public float textSize;
        public boolean bold;

        ContentPart(int type, String text) {
            this.type = type;
            this.text = text;
        }
    }

    /** The parts in the order they stand; empty for null or empty content. */
    public static List<ContentPart> parse(String content) {
        List<ContentPart> parts = new ArrayList<>();
        if (content == null || content.isEmpty()) {
            return parts;
        }
        Matcher m = TAG.matcher(content);
        int last = 0;
        while (m.find()) {
            // Text before this tag is added only when there is some, so adjacent tags produce no
            // empty text parts.
            if (m.start() > last) {
                parts.add(new ContentPart(TYPE_TEXT, content.substring(last, m.start())));
            }
            if (m.group(1) != null) {
                parts.add(new ContentPart(TYPE_IMAGE, m.group(1).trim()));
            } else if (m.group(2) != null) {
                parts.add(new ContentPart(TYPE_BOOK, m.group(2).trim()));
            } else {
                // A link becomes a text part whose label is kept untrimmed; only its URL is
                // trimmed.
                ContentPart link = new ContentPart(TYPE_TEXT, m.group(4));
                link.url = m.group(3).trim();
                parts.add(link);
            }
            last = m.end();
        }
        // For example, "hi[img] a.png [/img]!" gives the text "hi", the image "a.png" and the text
        // "!".
        if (last < content.length()) {
            parts.add(new ContentPart(TYPE_TEXT, content.substring(last)));
        }
        return parts;
    }
}
