/*
 * Keeps one base OkHttpClient with 20 s connect and 25 s read timeouts and HeaderInterceptor,
 * built once at class load, and derives per-call clients from it. Since newBuilder copies the
 * base, derived clients share its connection pool and dispatcher while adding their own
 * interceptors.
 */
package com.qq.reader.common.conn.http;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import com.qq.reader.common.feature.FeatureSwitch;
import com.qq.reader.common.conn.http.interceptor.FeatureInterceptor;
import com.qq.reader.common.conn.http.interceptor.HeaderInterceptor;
import com.qq.reader.common.conn.http.interceptor.TraceInterceptor;

public class OkHttpClientFactory {
  
  private static OkHttpClient client = null;
  
  static {
    client = new OkHttpClient.Builder()
                    .connectTimeout(20 * 1000, TimeUnit.MILLISECONDS)
                    .readTimeout(25 * 1000, TimeUnit.MILLISECONDS)
                    .addInterceptor(new HeaderInterceptor())
                    .build();
  }
  
  /**
   * 获取OKhttp的客户端的builder
   *
   * @return 用来修改客户端配置的builder
   */
  public static OkHttpClient.Builder newClientBuilder() {
    return client.newBuilder();
  }
  
  /**
   * Constructs a new custom {@link OkHttpClient} from the singleton reference of {@link #client}
   *
   * @param interceptors 自定义的应用拦截器
   * @param networkInterceptors 自定义的网络拦截器
   * @return 新的客户端
   */
  public static OkHttpClient createClient(List<Interceptor> interceptors,
                                          List<Interceptor> networkInterceptors) {
    // 使用之前全局公用的client,包含一些header信息配置
    OkHttpClient.Builder builder = client.newBuilder();
    
    // 应用拦截器
    if (interceptors != null) {
      // Application interceptors run in the order added: HeaderInterceptor from the base, then the
      // caller's list, then FeatureInterceptor and TraceInterceptor when their switches are on;
      // the switches are read on each call, so a change affects only clients built afterwards.
      for (Interceptor interceptor : interceptors) {
        builder.addInterceptor(interceptor);
      }
    }
    
    // 网络拦截器
    if (networkInterceptors != null) {
      for (Interceptor interceptor : networkInterceptors) {
        builder.addNetworkInterceptor(interceptor);
      }
    }
    
    if (FeatureSwitch.enabled) {
      builder.addInterceptor(new FeatureInterceptor());
    }
    
    if (LogSwitch.enabled) {
      builder.addInterceptor(new TraceInterceptor());
    }
    
    return builder.build();
  }
}
