/*
 * Gson-mapped voucher summary from the server; remaining has no @SerializedName and is filled in
 * by VoucherState.copyFrom as totalCount minus usableCount.
 */
package com.qq.reader.common.charge.voucher.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

// 书卷表
public class VoucherInfo {
  @SerializedName("comment")
  public String             comment;    // 书卷备注
  @SerializedName("totalVoucher")
  public int                totalCount; // 书卷总数
  @SerializedName("usableVoucher")
  public int                usableCount;// 可用书卷
  @SerializedName("voucherVoList")
  public List<VoucherItem>  vouchers;   // 书卷列表

  public int                remaining;  // 不可用书卷 totalCount - usableCount
}
