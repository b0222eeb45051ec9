/*
 * Describes one backend address with its network type and a validity rule: the built-in host is
 * flagged https and never expires, while any other host stays usable for 30 minutes after
 * construction.
 */
package com.qq.reader.common.conn.ip;

/**
 * 代表阅读服务器地址
 */
public class ServerIp {
  private boolean http     = false;
  private boolean https = false;

  private long    expireAt = -1;
  private int     ttlMillis  = 30 * 60 * 1000; // 30 min

  private String  networkType; // 当前网络类型：wifi，3g ...

  private String  ip;
  private String  host;

  public ServerIp(String currentNetworkType, String ip_, String host_) {
    this.networkType = currentNetworkType;
    this.ip = ip_;
    this.host = host_;
    if ("service.example/minerva".equals(host_)) {
      //书城域名默认采用https
      this.https = true;
      this.http = false;
    } else if ("service.example/minerva".equals(host_)) {
      //采用http
      this.https = false;
      this.http = true;
      expireAt = System.currentTimeMillis() + ttlMillis;
    } else {
      expireAt = System.currentTimeMillis() + ttlMillis;
    }
  }

  /**
   *
   * @return  返回地址
   */
  public String getHost() {
    return host;
  }

  /**
   *
   * @return  是否为wifi网络
   */
  public boolean isWifi() {
    return (this.networkType != null && this.networkType.indexOf("wifi") != -1);
  }

  public boolean isHttps() {
    return https;
  }


  public boolean isHttp() {
    return http;
  }

  /**
   * True if the https flag is set, or if the current time is still before expireAt; an https entry
   * keeps expireAt at -1 and relies on the flag alone.
   */
  public boolean isUsable() {
    return isHttpValid()||hasHttpsFlag()||isPlainValid();
  }

  private boolean hasHttpsFlag() {
    return this.https;
  }


  private boolean isHttpValid() {
    return http && System.currentTimeMillis() < expireAt;
  }

  private boolean isPlainValid() {
    return !https && !http && System.currentTimeMillis() < expireAt;
  }
}
