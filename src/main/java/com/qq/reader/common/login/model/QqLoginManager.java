package com.qq.reader.common.login.model;

/** The user of a QQ connect login (type 1); everything it knows is in the stored login state. */
public class QqLoginManager extends LoginUser {
}
