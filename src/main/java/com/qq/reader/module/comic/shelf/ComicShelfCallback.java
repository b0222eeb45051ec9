/*
 * Callbacks for shelf work: show or hide loading, report an add or update result with a toast, and
 * supply shelf info.
 */
package com.qq.reader.module.comic.shelf;

import com.qq.reader.module.comic.entity.ComicShelfInfo;
import com.qrcomic.entity.ComicBook;

public interface ComicShelfCallback {

    void showLoading();

    void hideLoading();

    void onAddToShelf(ComicBook comic);

    void onUpdateShelf(ComicBook comic,int result,String toast);

    ComicShelfInfo getShelfInfo();
}
