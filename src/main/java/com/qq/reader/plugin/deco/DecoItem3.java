package com.qq.reader.plugin.deco;

/**
 * A user-centre background: shown by its picture, set by its kind (decoType) and id.
 */
public class DecoItem3 extends BaseDecoItem {
}
