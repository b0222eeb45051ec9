/*
 * A mutable holder that pairs a level number with that level's privilege items; the list starts
 * empty.
 */
package com.qq.reader.module.usercenter.model;

import java.util.ArrayList;
import java.util.List;

/** The privileges of one level. */
public class PrivilegeGroup {
    public int level;
    public List<PrivilegeItem> privileges = new ArrayList<>();
}
