/*
 * Holds the fields of one world-news message and lets it cross Android Parcels, for example as an
 * Intent extra. Instances start empty from the no-argument constructor and are filled through
 * setters. writeToParcel and the Parcel constructor must handle the same fields in the same order
 * and with the same types, because Parcel data carries no field names. CREATOR rebuilds instances
 * from a parcel through that constructor.
 */
package com.qq.reader.module.worldnews.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 世界消息数据模型
 */

public class WorldNewsModel implements Parcelable{

    private String billno;
    private long mid;
    private long ctime;
    /**
     * Sent through the parcel as one byte, 1 for true and 0 for false; only its setter changes it.
     */
    private boolean flagged = false;


    private long bid;
    private String bname;
    private String cid;
    private String nick;
    private long num;


    /**
     * These two values cross the parcel along with the rest and keep their starting values 0 and
     * -1 unless a parcel overwrites them.
     */
    private int cardType = 0;
    private int cardStatus = -1;


    public String getBillno() {
        return billno;
    }

    public void setBillno(String billno) {
        this.billno = billno;
    }

    public long getMid() {
        return mid;
    }

    public void setMid(long mid) {
        this.mid = mid;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public void setFlagged(boolean b){
        this.flagged = b;
    }

    public long getBid() {
        return bid;
    }

    public void setBid(long bid) {
        this.bid = bid;
    }

    public String getBname() {
        return bname;
    }

    public void setBname(String bname) {
        this.bname = bname;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }


    public long getNum() {
        return num;
    }

    public void setNum(long num) {
        this.num = num;
    }





    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here (string, long, long, byte, long, three strings, long, int, int) is
        // the order the Parcel constructor reads back. Inserting or moving a field on one side
        // alone shifts every later value.
        dest.writeString(this.billno);
        dest.writeLong(this.mid);
        dest.writeLong(this.ctime);
        dest.writeByte((byte) (flagged ? 1 : 0));
        dest.writeLong(this.bid);
        dest.writeString(this.bname);
        dest.writeString(this.cid);
        dest.writeString(this.nick);
        dest.writeLong(this.num);
        dest.writeInt(this.cardType);
        dest.writeInt(this.cardStatus);
    }

    public static final Creator<WorldNewsModel> CREATOR = new Creator<WorldNewsModel>() {
        @Override
        public WorldNewsModel createFromParcel(Parcel source) {
            return new WorldNewsModel(source);
        }

        @Override
        public WorldNewsModel[] newArray(int size) {
            return new WorldNewsModel[size];
        }
    };

    public WorldNewsModel() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them.
     */
    protected WorldNewsModel(Parcel in) {
        this.billno = in.readString();
        this.mid = in.readLong();
        this.ctime = in.readLong();
        this.flagged = in.readByte() != 0;
        this.bid = in.readLong();
        this.bname = in.readString();
        this.cid = in.readString();
        this.nick = in.readString();
        this.num = in.readLong();
        this.cardType = in.readInt();
        this.cardStatus = in.readInt();
    }
}
