/*
 * Carries a found flag and a code, starting at -1, across factories.
 */
package com.qq.reader.readengine.kernel.layer.comment;

public class CommentResult {
   private boolean found;
   private int code = -1;

   public boolean isFound() {
      return this.found;
   }

   public int getCode() {
      return this.code;
   }
}
