/*
 * Builds the map of common request parameters: fixed platform, version and text-type values, the
 * session id, device, agent, channel and safe-key values, and login credentials whose key names
 * depend on the login type. Each call replaces the protected params field with a freshly built
 * map.
 */
package com.qq.reader.cservice;

import android.content.Context;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.model.LoginUser;
import com.qq.reader.common.utils.DensityUtil;

import java.util.HashMap;

public class CommonParamsThread extends Thread
{
  private Context context = ReaderApplication.getApplicationImp();
  protected HashMap<String, String> params;

  protected void buildCommonParams()
  {
    AppConfig.AppConfigStore appConfigStore = null;
    String sid = "" + appConfigStore.getSid();
    // A sid of "0" is sent as an empty value
    String sidParam = sid.equals("0") ? "" : sid;
    // A new map on every call, so keys from an earlier login state do not linger.
    this.params = new HashMap<String, String>();
    this.params.put("text_type", "1");
    this.params.put("sid", sidParam);
    LoginUser loginUser = LoginManager.getLoginUser();
    // Credentials are added only for a logged-in user. Type 1 sends ywkey and ywguid plus a ckey
    // derived from that key. Types 2, 10 and 50 send usid and uid. Any other type adds no
    // credential keys.
    if (LoginManager.isLoggedIn())
    {
      switch (loginUser.getLoginType())
      {
      case 1:
      {
        String ywKey = loginUser.getLoginKey(this.context);
        this.params.put("ywkey", ywKey);
        this.params.put("ywguid", loginUser.getUserId());
        String cKey = appConfigStore.getCKey(ywKey);
        this.params.put("ckey", cKey);
        break;
      }
      case 2:
      case 10:
      case 50:
      {
        String usid = loginUser.getLoginKey(this.context);
        this.params.put("usid", usid);
        String uid = loginUser.getUserId();
        this.params.put("uid", uid);
        break;
      }
      default:
        break;
      }
    }
    this.params.put("qimei", appConfigStore.getQimei(this.context));
    this.params.put("nosid", "1");
    this.params.put("c_platform", "androidfree");
    this.params.put("c_version", "fangtang_1.0.1.0888_android");
    this.params.put("ua", appConfigStore.getUserAgent());
    this.params.put("channel", DensityUtil.getChannel(this.context));
    // loginType is sent whether or not the user is logged in, taken from the same user object read
    // above.
    String loginType = String.valueOf(loginUser.getLoginType());
    this.params.put("loginType", loginType);
    this.params.put("safekey", appConfigStore.getSafeKey(this.context));
  }
}
