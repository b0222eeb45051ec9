package com.qq.reader.module.bookstore.qnative.activity;

/**
 * The detail screen of the store (a book's detail page, "pn_bookdetailpage"): shows the native
 * page its intent's extras name, as the two-level screen does.
 */
public class NativeBookStoreConfigDetailActivity extends NativeBookStoreTwoLevelActivity {
}
