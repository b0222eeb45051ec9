/*
 * Carries the profile fields the editor reads and edits, and lets them cross between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor mirror each other field by
 * field, and CREATOR is what the framework calls to rebuild an instance. The other members are
 * accessors that store values as given, with no range checks.
 */
package com.qq.reader.module.usercenter.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The profile the editor works on: nickname, signature, gender (0 男, 1 女), avatar and its audit
 * state (0 none, -1 rejected, 1 approved, 2 under review) and the days left until the nickname
 * may change again.
 */
public class UserEditorInfo implements Parcelable {
    private String name;
    private String signature;
    /**
     * Starts at -1, which is outside the 0 and 1 codes, so an unset gender can be told apart.
     */
    private int gender = -1;
    private String avatarUrl;
    private int auditState;
    private int renameRemainDays;

    public UserEditorInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; reordering only one side shifts every later
     * value into the wrong field.
     */
    protected UserEditorInfo(Parcel in) {
        name = in.readString();
        signature = in.readString();
        gender = in.readInt();
        avatarUrl = in.readString();
        auditState = in.readInt();
        renameRemainDays = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings are fine here, because Parcel.writeString records null and readString gives
        // it back.
        dest.writeString(name);
        dest.writeString(signature);
        dest.writeInt(gender);
        dest.writeString(avatarUrl);
        dest.writeInt(auditState);
        dest.writeInt(renameRemainDays);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    /**
     * Android looks up this public static field by the name CREATOR to unmarshal the class.
     */
    public static final Creator<UserEditorInfo> CREATOR = new Creator<UserEditorInfo>() {
        @Override
        public UserEditorInfo createFromParcel(Parcel in) {
            return new UserEditorInfo(in);
        }

        @Override
        public UserEditorInfo[] newArray(int size) {
            return new UserEditorInfo[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getAuditState() {
        return auditState;
    }

    public void setAuditState(int auditState) {
        this.auditState = auditState;
    }

    public int getRenameRemainDays() {
        return renameRemainDays;
    }

    public void setRenameRemainDays(int renameRemainDays) {
        this.renameRemainDays = renameRemainDays;
    }
}
