/*
 * Keeps one shared, mutable registration in a public static field that push code reads and can
 * replace.
 */
package com.qq.reader.common.push;

public class PushRegistrationHolder {

    public static PushRegistration registration = new PushRegistration();
}
