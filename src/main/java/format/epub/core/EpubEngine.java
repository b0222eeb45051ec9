/*
 * Turns one XHTML chapter file into a list of TextParagraphs by walking pull-parser events. Start
 * and end tags of block elements close the text gathered so far into a paragraph. Heading tags
 * mark the next paragraph as a title. Text inside head, script or style is dropped. Results go
 * into EngineCache by file path, so a second read of the same file skips the parse, and release
 * empties that cache. newParser and localName are static helpers that the read loop relies on.
 */
package format.epub.core;

import android.util.Xml;

import format.epub.common.filesystem.FileRef;
import format.epub.common.text.model.TextParagraph;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Reads the XHTML files of epub books into paragraphs of plain text: block elements (p, div,
 * headings, list items, br ...) end a paragraph, white space is collapsed, head, script and style
 * are left out.
 */
public class EpubEngine {
    /**
     * Both the opening and the closing tag of any of these end the current paragraph; inline tags
     * such as span or em do neither, so their text joins the surrounding paragraph.
     */
    private static final Set<String> BLOCKS = new HashSet<>(Arrays.asList(
            "p", "div", "h1", "h2", "h3", "h4", "h5", "h6", "li", "blockquote", "br", "tr", "pre",
            "section", "article", "dt", "dd", "hr", "table", "ul", "ol", "body"));
    /**
     * Counted as nesting depth in readChapter rather than a flag, so nested skipped elements don't
     * switch text back on early.
     */
    private static final Set<String> SKIPPED = new HashSet<>(Arrays.asList("head", "script", "style"));
    private static final String[][] ENTITIES = {
            {"nbsp", " "}, {"mdash", "—"}, {"ndash", "–"}, {"hellip", "…"}, {"ldquo", "“"},
            {"rdquo", "”"}, {"lsquo", "‘"}, {"rsquo", "’"}, {"copy", "©"}, {"middot", "·"}};
    /**
     * Created lazily under the class lock, so concurrent first calls share one engine.
     */
    private static EpubEngine instance;

    public static synchronized EpubEngine getInstance() {
        if (instance == null) {
            instance = new EpubEngine();
        }
        return instance;
    }

    /** Drops the chapters read so far. */
    public void release() {
        EngineCache.clear();
    }

    /** The paragraphs of a chapter file; null when it can't be read. */
    public List<TextParagraph> readChapter(FileRef file) {
        // A cached list is returned as the same object, shared with earlier callers.
        List<TextParagraph> cached = EngineCache.get(file.getPath());
        if (cached != null) {
            return cached;
        }
        List<TextParagraph> out = new ArrayList<>();
        try (InputStream in = file.getInputStream()) {
            XmlPullParser p = newParser(in);
            StringBuilder text = new StringBuilder();
            byte kind = TextParagraph.KIND_TEXT;
            // Depth of open skipped elements; text is kept only while it is 0.
            int skip = 0;
            for (int ev = p.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
                if (ev == XmlPullParser.START_TAG) {
                    String name = localName(p.getName());
                    if (SKIPPED.contains(name)) {
                        skip++;
                    } else if (BLOCKS.contains(name)) {
                        // The flush comes before the title mark because flush always returns
                        // KIND_TEXT. For "<p>a</p><h2>B</h2>", "a" is flushed as text at the p end
                        // tag. The h2 start tag then flushes nothing and sets KIND_TITLE, and "B"
                        // is flushed as a title at the h2 end tag. A block tag inside a heading
                        // (such as br) flushes the part before it as a title and the rest as text.
                        kind = flush(out, text, kind);
                        if (name.length() == 2 && name.charAt(0) == 'h' && Character.isDigit(name.charAt(1))) {
                            kind = TextParagraph.KIND_TITLE;
                        }
                    }
                } else if (ev == XmlPullParser.END_TAG) {
                    String name = localName(p.getName());
                    if (SKIPPED.contains(name)) {
                        // Clamped at 0 so a stray closing tag can't push the depth negative and
                        // hide later text.
                        skip = Math.max(0, skip - 1);
                    } else if (BLOCKS.contains(name)) {
                        kind = flush(out, text, kind);
                    }
                } else if (ev == XmlPullParser.TEXT && skip == 0) {
                    text.append(p.getText());
                }
            }
            // Text after the last block tag, or in a file with no block tags, still becomes a
            // paragraph.
            flush(out, text, kind);
        } catch (IOException | XmlPullParserException e) {
            e.printStackTrace();
            // On a read or parse error nothing is cached and the partial paragraphs are dropped,
            // so a later call parses the file again.
            return null;
        }
        EngineCache.put(file.getPath(), out);
        return out;
    }

    /** A lenient XML pull parser over in, knowing the usual HTML entities. */
    public static XmlPullParser newParser(InputStream in) throws XmlPullParserException {
        XmlPullParser p = Xml.newPullParser();
        try {
            // Document type declarations are not processed.
            p.setFeature(XmlPullParser.FEATURE_PROCESS_DOCDECL, false);
            // Lenient mode lets the parser get past markup that isn't well-formed XML.
            p.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
        } catch (XmlPullParserException ignored) {
            // a parser without a relaxed mode reads well-formed files only
        }
        // A null encoding lets the parser detect the file's encoding itself.
        p.setInput(in, null);
        // Entity texts are defined only after setInput has been called, and each one that the
        // parser refuses is skipped on its own, so the rest still get defined.
        for (String[] e : ENTITIES) {
            try {
                p.defineEntityReplacementText(e[0], e[1]);
            } catch (XmlPullParserException | IllegalStateException | UnsupportedOperationException ignored) {
                // the parser resolves this entity itself
            }
        }
        return p;
    }

    public static String localName(String name) {
        int i = name.indexOf(':');
        // Drops any namespace prefix and lowercases with the root locale, so "xhtml:P" and "H2"
        // match the sets as "p" and "h2".
        return (i >= 0 ? name.substring(i + 1) : name).toLowerCase(Locale.ROOT);
    }

    private static byte flush(List<TextParagraph> out, StringBuilder text, byte kind) {
        // Runs of white space, no-break space and ideographic space become one space and the ends
        // are trimmed: "  a \n b " becomes "a b". The buffer is always emptied, and only a
        // non-empty result becomes a paragraph, so back-to-back block tags make no empty
        // paragraphs.
        String s = text.toString().replaceAll("[\\s\\u00A0\\u3000]+", " ").trim();
        text.setLength(0);
        if (!s.isEmpty()) {
            out.add(new TextParagraph(kind, s));
        }
        // Always KIND_TEXT, so each caller's kind falls back to text after every flush.
        return TextParagraph.KIND_TEXT;
    }
}
