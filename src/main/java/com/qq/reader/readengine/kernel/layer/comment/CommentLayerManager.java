package com.qq.reader.readengine.kernel.layer.comment;

import android.text.TextPaint;

import com.qq.reader.readengine.fileparse.ChapterContent;
import com.qq.reader.readengine.layout.ReaderEngine;
import com.qq.reader.readengine.layout.TextLineBreaker;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide holder of comment factories, created lazily under the class lock.
 */
public class CommentLayerManager {
   private List<CommentLayerFactory> factories = new ArrayList();
   private static CommentLayerManager instance;

   public static synchronized CommentLayerManager getInstance() {
      if(instance == null) {
         instance = new CommentLayerManager();
         instance.addFactory(new EndPageCommentLayerFactory());
      }

      return instance;
   }

   public void addFactory(CommentLayerFactory factory) {
      this.factories.add(factory);
   }

   /**
    * Never returns null. A disabled chapter yields an empty list. Factories run in list order and
    * share one CommentResult, so a later factory sees what earlier ones set in it.
    */
   public List<CommentBlock> buildComments(ChapterContent chapterContent, TextPaint textPaint, int pageWidth, int pageHeight) {
      ArrayList<CommentBlock> blocks = new ArrayList();
      if(!this.isEnabled(chapterContent)) {
         return blocks;
      } else {
         CommentResult result = new CommentResult();

         for(CommentLayerFactory factory : this.factories) {
            if(factory.canBuild(chapterContent)) {
               CommentBlock block = factory.buildLayer(chapterContent, textPaint, pageWidth, pageHeight, result);
               // Blocks with no items are discarded, as are null ones.
               if(block != null && block.getItems().size() > 0) {
                  blocks.add(block);
               }
            }
         }

         if(result.isFound()) {
            int code = result.getCode();
            // The default code of -1 means no line re-break is run.
            if(code >= 0) {
               TextLineBreaker.breakLines(code, pageWidth, chapterContent, textPaint);
            }
         }

         return blocks;
      }
   }

   /**
    * Requires the engine to be enabled, a chapter id above 0, non-null content and a length above
    * 0.
    */
   private boolean isEnabled(ChapterContent chapterContent) {
      return !ReaderEngine.isEnabled()?false:(chapterContent.getChapterId() <= 0?false:(chapterContent.content == null?false:chapterContent.getLength() > 0));
   }
}
