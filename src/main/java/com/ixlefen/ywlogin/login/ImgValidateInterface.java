/*
 * The caller answers through it with the typed code, or asks for a fresh image.
 */
package com.ixlefen.ywlogin.login;

/** Handed to {@link YWCallBack#doValidate}: sends the typed image code, or asks for a new image. */
public interface ImgValidateInterface {
    void doValidate(String sessionKey, String code, YWCallBack ywCallBack);

    void reGetImgValidateCode(YWCallBack ywCallBack);
}
