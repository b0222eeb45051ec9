/*
 * Contract for a comment source: the manager calls buildLayer only after canBuild returns true,
 * and passes one CommentResult that all factories share.
 */
package com.qq.reader.readengine.kernel.layer.comment;

import android.text.TextPaint;

import com.qq.reader.readengine.fileparse.ChapterContent;

public interface CommentLayerFactory {
   boolean canBuild(ChapterContent chapterContent);

   CommentBlock buildLayer(ChapterContent chapterContent, TextPaint textPaint, int pageWidth, int pageHeight, CommentResult result);
}
