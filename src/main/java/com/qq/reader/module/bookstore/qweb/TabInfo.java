/*
 * Describes one tab: either a fragment class to create later or a fragment already built, with its
 * tag, title and argument map.
 */
package com.qq.reader.module.bookstore.qweb;

import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;

import java.util.HashMap;

/**
 * One tab of a paged screen: the fragment class that shows it (or a fragment already made), its
 * title and the arguments the fragment gets.
 */
public class TabInfo {
    public final Class<?> cls;
    public final String tag;
    public final String title;
    public final HashMap<String, Object> args;
    /**
     * Null for tabs made from a class; set only by the constructor that takes a fragment.
     */
    public BaseFragment mFragment;

    public TabInfo(Class<?> cls, String tag, String title, HashMap<String, Object> args) {
        this.cls = cls;
        this.tag = tag;
        this.title = title;
        this.args = args;
    }

    public TabInfo(BaseFragment fragment, String tag, String title, HashMap<String, Object> args) {
        // The class is taken from the fragment, so cls is always set; a null fragment throws here.
        this(fragment.getClass(), tag, title, args);
        mFragment = fragment;
    }
}
