/*
 * Lists the kinds of files and book formats that can be shared, as plain enum constants with no
 * fields or methods.
 */
package com.ixlefen.fangtang.wxapi;

public enum WXShareTypeEnum {
    /**
     * Each constant's ordinal follows declaration order, so inserting or reordering constants
     * changes the ordinals of those after it.
     */
    EBookTXT,
    EBookEPUB,
    EBookPDF,
    EBookUMD,
    EBookMagazine,
    EBookDOC,
    EBookPPT,
    EBookXLS,
    EBookCHM,
    EBookZip,
    EBookKey,
    EBookDrmEpub,
    EBookHTML,
    EBookOnlineTXT,
    EBookRAR,
    EBookCBZ,
    EBookCBR,
    EBookDrmPDF,
    EBookDOCX,
    EBookXLSX,
    EBookPPTX,
    EBookWeixin_1
}
