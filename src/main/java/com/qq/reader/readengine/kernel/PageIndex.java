/*
 * Names the nine pages a turn can address: three single pages and their left and right halves.
 */
package com.qq.reader.readengine.kernel;

/**
 * Which page of the turn a request is about: the one before, the one shown or the one after; in
 * two-page (landscape) mode also its left or right half.
 */
public enum PageIndex {
    previous, current, next,
    previous_left, current_left, next_left,
    previous_right, current_right, next_right
}
