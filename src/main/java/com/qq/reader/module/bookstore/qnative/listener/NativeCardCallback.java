/*
 * Receives an activity result that the card's host hands on.
 */
package com.qq.reader.module.bookstore.qnative.listener;

import android.content.Intent;

/** A card that hears the result of the screen it opened (its host hands the result on). */
public interface NativeCardCallback {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
