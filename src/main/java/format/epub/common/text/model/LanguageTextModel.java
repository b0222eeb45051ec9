/*
 * A TextModel that also keeps a language string, which ChapterPage passes in from the book's
 * metadata and which may be null.
 */
package format.epub.common.text.model;

import java.util.List;

/** A text model that knows the language of its text (from the book's metadata). */
public class LanguageTextModel extends TextModel {
    private final String language;

    public LanguageTextModel(String id, String language, List<TextParagraph> paragraphs) {
        super(id, paragraphs);
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }
}
