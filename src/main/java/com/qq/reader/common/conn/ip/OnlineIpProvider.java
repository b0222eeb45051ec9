/*
 * Lazily created singleton that tracks which backend host the reader calls and builds the base URL
 * from it. The host is held as a ServerIp entry; updateHost, getCurrentIp and switchProtocol
 * replace that entry under the instance lock, falling back to DEFAULT_HOST. DEFAULT_HOST is the
 * reader.server property when set, else the built-in host, which ServerIp flags as https with no
 * expiry.
 */
package com.qq.reader.common.conn.ip;

import android.content.Context;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.Logger2;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.utils.networkUtil.NetworkChecker;

public final class OnlineIpProvider {
  private static OnlineIpProvider instance = null;

  /**
   * The backend's host: the system property "reader.server" (e.g. http://127.0.0.1:8080, read at
   * start) when set, else the service's own host.
   */
  private static final String SERVER_SETTING = System.getProperty("reader.server", "")
          .replaceFirst("^https?://", "").replaceFirst("/+$", "");
  private static final String DEFAULT_HOST = SERVER_SETTING.isEmpty() ? "service.example/minerva" : SERVER_SETTING;

  private ServerIp ipInfo = null;
  private Context context = null;

  private OnlineIpProvider() {
    context = ReaderApplication.getApplicationImp().getApplicationContext();
    ipInfo = new ServerIp(NetworkChecker.getNetworkType(context), "",
            DEFAULT_HOST);
  }

  public synchronized static OnlineIpProvider getInstance() {
    if (instance == null) {
      instance = new OnlineIpProvider();
    }
    return instance;
  }

  /**
   * 更新服务器地址，空串时恢复默认地址
   */
  public synchronized void updateHost(String host) {
    if (host == null) {
      return;
    }

    if (host.length() == 0) {
      ipInfo = new ServerIp(NetworkChecker.getNetworkType(context), "", DEFAULT_HOST);
    } else {
      ipInfo = new ServerIp(NetworkChecker.getNetworkType(context), "", host);
    }
  }

  /**
   * 返回基础URL
   */
  public String getMinervaUrl() {
    // Without reader.server the fixed gateway URL is returned and the current entry is ignored;
    // with it, the URL comes from getBaseUrl.
    return SERVER_SETTING.isEmpty() ? "http://gateway.example/minerva" : getBaseUrl();
  }


  /**
   * 返回基础URL
   */
  public String getBaseUrl() {
    return "service.example/minerva".equals(ipInfo.getHost())?"https://service.example/minerva" : "http://"+ipInfo.getHost();
  }

  /**
   * 获得当前服务器地址，不可用时重置为默认地址
   */
  public synchronized ServerIp getCurrentIp() {
    // An https entry is kept as is; any other entry is replaced with a fresh default once it stops
    // being usable, e.g. 30 minutes after a plain host was set.
    if (!(ipInfo.isHttps())) {
      if (!ipInfo.isUsable()) {
        ipInfo = new ServerIp(NetworkChecker.getNetworkType(context), "",
                DEFAULT_HOST);
      }
    }
    return ipInfo;
  }


  /**
   * 请求的IP被认为不可用时调用，以变换请求协议
   *
   * @param usingIp 请求的IP
   */
  public synchronized void switchProtocol(ServerIp usingIp) {
    if (usingIp == null) {
      return;
    }
    try {
      if (usingIp.isHttps()) {
        Logger.d("OKHTTP", "change https -> http");
        ipInfo = new ServerIp(NetworkChecker.getNetworkType(context), "", DEFAULT_HOST);
      } else if (usingIp.isHttp()) {
        Logger.d("OKHTTP", "change http -> https");
        ipInfo = new ServerIp(NetworkChecker.getNetworkType(context), "", DEFAULT_HOST);
      } else {
        Logger.d("OKHTTP", "change push ip -> https");
        ipInfo = new ServerIp(NetworkChecker.getNetworkType(context), "", DEFAULT_HOST);
      }
    } catch (Throwable e1) {
      Logger2.error("OnlineIpProvider", "usingIpFailed error : " + e1.toString());
    }
  }
}
