/*
 * Style values that the registry hands to each renderer's applyPaint.
 */
package com.qq.reader.readengine.kernel.layer.render;

public class RenderStyle {
   public boolean useConfigStyle;
   public int color;
   public int size;
}
