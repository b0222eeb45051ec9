/*
 * Holds the voucher balance counts, display texts and the VoucherInfo detail, with loaded marking
 * whether copyFrom has filled it since the last reset.
 */
package com.qq.reader.common.charge.voucher.model;

import com.qq.reader.common.charge.voucher.BalanceFormatter;

public final class VoucherState {
  public int    baseCount  = 0;
  public int    bonusCount = 0;
  public int    extraCount = 0;
  public String remark     = ""; // 备注
  public int    rank       = 0;
  public String bannerText = ""; // 活动横幅

  public VoucherInfo info; // 书卷明细

  public boolean loaded = false; // 是否已经加载过一次

  public VoucherState() {
  }

  /**
   * Sums the three counts; e.g. base 10, bonus 5 and extra 2 give 17.
   */
  public int total() {
    return this.bonusCount + this.extraCount + this.baseCount;
  }

  public String toDisplayString() {
    return BalanceFormatter.format(this.baseCount, this.bonusCount, this.extraCount);
  }

  /**
   * Zeroes only the counts and loaded; remark, rank, bannerText and info stay, and the voucher
   * list is cleared in place, so any state sharing that info sees it emptied.
   */
  public void reset() {
    this.bonusCount = 0;
    this.extraCount = 0;
    this.baseCount = 0;
    if (info != null && info.vouchers != null) {
      info.vouchers.clear();
    }
    loaded = false;
  }

  /**
   * info is shared, not copied, and remaining is written on that shared object, e.g. total 8 and
   * usable 5 give 3.
   */
  public void copyFrom(VoucherState other) {
    if (other == null) {
      return;
    }
    this.baseCount = other.baseCount;
    this.extraCount = other.extraCount;
    this.bonusCount = other.bonusCount;
    this.remark = other.remark;
    this.rank = other.rank;
    this.bannerText = other.bannerText;
    this.info = other.info;
    if (other.info != null) {
      info.remaining = other.info.totalCount - other.info.usableCount;
    }
    this.loaded = true;
  }

}
