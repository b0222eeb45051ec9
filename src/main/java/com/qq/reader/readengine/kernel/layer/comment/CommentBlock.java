/*
 * Holds the page contexts that one comment factory produced, plus a height; the manager keeps a
 * block only when items is non-empty.
 */
package com.qq.reader.readengine.kernel.layer.comment;

import com.qq.reader.readengine.kernel.PageContext;

import java.util.ArrayList;
import java.util.List;

public class CommentBlock {
   public List<PageContext> items = new ArrayList();
   private int height;

   public List<PageContext> getItems() {
      return this.items;
   }

   public int getHeight() {
      return this.height;
   }
}
