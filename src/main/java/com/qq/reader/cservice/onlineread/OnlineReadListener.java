package com.qq.reader.cservice.onlineread;

/** Hears the online reading service's state; the reader sets none (null) when it leaves. */
public interface OnlineReadListener {
}
