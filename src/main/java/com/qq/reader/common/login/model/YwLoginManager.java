package com.qq.reader.common.login.model;

/** The user of an account login (type 50); everything it knows is in the stored login state. */
public class YwLoginManager extends LoginUser {
}
