/*
 * Gson model of one row of the voucher detail; each field is filled from the JSON key named in its
 * annotation.
 */
package com.qq.reader.common.charge.voucher.model;

import com.google.gson.annotations.SerializedName;

// 书卷明细的一项
public class VoucherItem {
  @SerializedName("name")
  public String name;      // 书卷名称
  @SerializedName("count")
  public int    count;     // 张数
  @SerializedName("expireTime")
  public long   expireTime;// 到期时间
  @SerializedName("usable")
  public boolean usable;   // 是否可用
}
