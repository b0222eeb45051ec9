/*
 * One method only, so a lambda can stand in wherever a menu is built.
 */
package com.qq.reader.view.menu;

/**
 * Told which item of a menu was tapped (by the item's id); true when it was handled.
 */
public interface OnMenuItemClickListener {
    boolean onMenuItemClick(int menuID);
}
