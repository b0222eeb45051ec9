/*
 * An immutable node label whose index and text are fixed by the constructor and exposed as final
 * public fields.
 */
package com.qq.reader.module.usercenter.model;

/** A node of the level line: its index (-1 for the start) and its text ("三阶"). */
public class PrivilegeTitle {
    public final int id;
    public final String title;

    public PrivilegeTitle(int id, String title) {
        this.id = id;
        this.title = title;
    }
}
