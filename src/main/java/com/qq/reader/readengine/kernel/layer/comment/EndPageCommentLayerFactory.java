package com.qq.reader.readengine.kernel.layer.comment;

import android.text.TextPaint;

import com.qq.reader.readengine.fileparse.ChapterContent;
import com.qq.reader.readengine.kernel.layer.EndPageCommentLayer;

/** Builds the comment block shown after the text of a chapter of a book on the server. */
public class EndPageCommentLayerFactory implements CommentLayerFactory {

    @Override
    public boolean canBuild(ChapterContent chapterContent) {
        return chapterContent.getChapterId() > 0;
    }

    @Override
    public CommentBlock buildLayer(ChapterContent chapterContent, TextPaint textPaint, int pageWidth, int pageHeight, CommentResult result) {
        CommentBlock block = new CommentBlock();
        block.items.add(new EndPageCommentLayer(String.valueOf(chapterContent.getChapterId())));
        return block;
    }
}
