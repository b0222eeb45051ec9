package com.qq.reader.module.bookstore.qnative.listener;

import java.util.Map;

/**
 * 数据回调
 */
public interface DataCallback {

    /**
     * 结果回调
     */
    void onResult(Map<String, String> map);

    /**
     * 结果回调,附带一个long值
     */
    void onResultAt(Map<String, String> map, long localData);

}
