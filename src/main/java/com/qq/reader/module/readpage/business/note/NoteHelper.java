package com.qq.reader.module.readpage.business.note;

/** The reader screen's note helper; the screen holds one but calls nothing on it. */
public class NoteHelper {
}
