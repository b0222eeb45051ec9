package com.ixlefen.ywlogin.ui.constans;

/** Extras of the login screens' result intent. */
public class LoginConstance {
    /** The account key (String). */
    public static final String YWKEY = "ywKey";
    /** The account guid (long). */
    public static final String YWGUID = "ywGuid";
}
