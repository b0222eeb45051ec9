/*
 * A mutable bean for a book list, with a Parcelable form that is written and read field by field
 * in one fixed order. Several fields have more than one getter or setter name, each reading or
 * writing the same field, so data set under any of those names ends in one place. focused,
 * focusedCount, chickens, editedCount and maxEditLimit have setters but no getters here, yet still
 * travel through the parcel. honors and books start as empty lists, and their setters turn null
 * into an empty list.
 */
package com.qq.reader.module.booklist.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's book list: title, description, creator and its books. Parcelable (handed between
 * screens and in the commit broadcast) and plain for Gson (the draft file).
 */
public class BookList implements Parcelable {
    private long id;
    /**
     * draftId has a getter but no setter here; it is filled only by the parcel constructor or by
     * Gson's field reflection.
     */
    private long draftId;
    private int type;
    private int status;
    private String name;
    private String intro;
    private String recommendDesc;
    private long uin;
    private long authorId;
    private String creatorName;
    private String creatorIcon;
    private int haveHonor;
    private int vipLevel;
    private int isManito;
    private int isOwner;
    private int focusedCreator;
    private int focused;
    private String focusedCount;
    private int booksCount;
    private int totalCount;
    /**
     * focusedCount, storeNum and timeIntro are strings copied as given; nothing here parses them.
     */
    private String storeNum;
    private int commentCount;
    private int chickens;
    private int editedCount;
    private int maxEditLimit;
    private int maxAddBooksNum;
    private String timeIntro;
    private long lastUpdateTime;
    /**
     * Both lists start empty so the parcel constructor can read into them in place.
     */
    private ArrayList<String> honors = new ArrayList<>();
    private ArrayList<BookListBook> books = new ArrayList<>();

    public BookList() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getDraftId() {
        return draftId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    /**
     * getTitle and getName read the same name field.
     */
    public String getTitle() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * setTitle and setName both write name; the last call wins.
     */
    public void setTitle(String name) {
        this.name = name;
    }

    public String getIntro() {
        return intro;
    }

    /**
     * getDescription is the same as getIntro.
     */
    public String getDescription() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    /**
     * setDescription and setIntro both write intro.
     */
    public void setDescription(String intro) {
        this.intro = intro;
    }

    public String getRecommendDesc() {
        return recommendDesc;
    }

    public void setRecommendDesc(String recommendDesc) {
        this.recommendDesc = recommendDesc;
    }

    public long getUin() {
        return uin;
    }

    public void setUin(long uin) {
        this.uin = uin;
    }

    public long getAuthorId() {
        return authorId;
    }

    public void setAuthorId(long authorId) {
        this.authorId = authorId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    /**
     * getAuthorName reads creatorName, the same as getCreatorName.
     */
    public String getAuthorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    /**
     * setAuthorName, setNickname and setCreatorName all write creatorName; whichever runs last is
     * kept.
     */
    public void setAuthorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public void setNickname(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getCreatorIcon() {
        return creatorIcon;
    }

    public void setCreatorIcon(String creatorIcon) {
        this.creatorIcon = creatorIcon;
    }

    /**
     * setAuthorIcon and setIcon write creatorIcon, the same as setCreatorIcon.
     */
    public void setAuthorIcon(String creatorIcon) {
        this.creatorIcon = creatorIcon;
    }

    public void setIcon(String creatorIcon) {
        this.creatorIcon = creatorIcon;
    }

    public int getHaveHonor() {
        return haveHonor;
    }

    public void setHaveHonor(int haveHonor) {
        this.haveHonor = haveHonor;
    }

    /**
     * setAuthorHonor writes haveHonor, the same as setHaveHonor.
     */
    public void setAuthorHonor(int haveHonor) {
        this.haveHonor = haveHonor;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public int getIsManito() {
        return isManito;
    }

    public void setIsManito(int isManito) {
        this.isManito = isManito;
    }

    public int getIsOwner() {
        return isOwner;
    }

    public void setIsOwner(int isOwner) {
        this.isOwner = isOwner;
    }

    public int getFocusedCreator() {
        return focusedCreator;
    }

    public void setFocusedCreator(int focusedCreator) {
        this.focusedCreator = focusedCreator;
    }

    public void setFocused(int focused) {
        this.focused = focused;
    }

    public void setFocusedCount(String focusedCount) {
        this.focusedCount = focusedCount;
    }

    public int getBooksCount() {
        return booksCount;
    }

    public void setBooksCount(int booksCount) {
        this.booksCount = booksCount;
    }

    /**
     * setBookCount and setBookNum write booksCount. That field is separate from totalCount and
     * from the size of books, and nothing here keeps them in step.
     */
    public void setBookCount(int booksCount) {
        this.booksCount = booksCount;
    }

    public void setBookNum(int booksCount) {
        this.booksCount = booksCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public String getStoreNum() {
        return storeNum;
    }

    public void setStoreNum(String storeNum) {
        this.storeNum = storeNum;
    }

    /**
     * setStoreNumText and setCollectText write storeNum, the same as setStoreNum.
     */
    public void setStoreNumText(String storeNum) {
        this.storeNum = storeNum;
    }

    public void setCollectText(String storeNum) {
        this.storeNum = storeNum;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setChickens(int chickens) {
        this.chickens = chickens;
    }

    public void setEditedCount(int editedCount) {
        this.editedCount = editedCount;
    }

    public void setMaxEditLimit(int maxEditLimit) {
        this.maxEditLimit = maxEditLimit;
    }

    public int getMaxAddBooksNum() {
        return maxAddBooksNum;
    }

    public void setMaxAddBooksNum(int maxAddBooksNum) {
        this.maxAddBooksNum = maxAddBooksNum;
    }

    public String getTimeIntro() {
        return timeIntro;
    }

    public void setTimeIntro(String timeIntro) {
        this.timeIntro = timeIntro;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    /**
     * setUpdateTime writes lastUpdateTime, the same as setLastUpdateTime.
     */
    public void setUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public ArrayList<String> getHonors() {
        return honors;
    }

    public void setHonors(List<String> honors) {
        // honors is copied, so later changes to the caller's list do not show here; null gives an
        // empty list.
        this.honors = honors != null ? new ArrayList<>(honors) : new ArrayList<String>();
    }

    public ArrayList<BookListBook> getBooks() {
        return books;
    }

    public void setBooks(ArrayList<BookListBook> books) {
        // Unlike setHonors, books keeps the caller's list itself, so edits through either
        // reference show in both; null gives an empty list.
        this.books = books != null ? books : new ArrayList<BookListBook>();
    }


    /**
     * Reads in exactly the order writeToParcel writes. A field added to one must go to the other
     * at the same place, or every later value is read into the wrong field.
     */
    protected BookList(Parcel in) {
        id = in.readLong();
        draftId = in.readLong();
        type = in.readInt();
        status = in.readInt();
        name = in.readString();
        intro = in.readString();
        recommendDesc = in.readString();
        uin = in.readLong();
        authorId = in.readLong();
        creatorName = in.readString();
        creatorIcon = in.readString();
        haveHonor = in.readInt();
        vipLevel = in.readInt();
        isManito = in.readInt();
        isOwner = in.readInt();
        focusedCreator = in.readInt();
        focused = in.readInt();
        focusedCount = in.readString();
        booksCount = in.readInt();
        totalCount = in.readInt();
        storeNum = in.readString();
        commentCount = in.readInt();
        chickens = in.readInt();
        editedCount = in.readInt();
        maxEditLimit = in.readInt();
        maxAddBooksNum = in.readInt();
        timeIntro = in.readString();
        lastUpdateTime = in.readLong();
        // readStringList fills the existing honors list, and readTypedList fills books with items
        // made by BookListBook.CREATOR; this is why both fields start non-null.
        in.readStringList(honors);
        in.readTypedList(books, BookListBook.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(draftId);
        dest.writeInt(type);
        dest.writeInt(status);
        dest.writeString(name);
        dest.writeString(intro);
        dest.writeString(recommendDesc);
        dest.writeLong(uin);
        dest.writeLong(authorId);
        dest.writeString(creatorName);
        dest.writeString(creatorIcon);
        dest.writeInt(haveHonor);
        dest.writeInt(vipLevel);
        dest.writeInt(isManito);
        dest.writeInt(isOwner);
        dest.writeInt(focusedCreator);
        dest.writeInt(focused);
        dest.writeString(focusedCount);
        dest.writeInt(booksCount);
        dest.writeInt(totalCount);
        dest.writeString(storeNum);
        dest.writeInt(commentCount);
        dest.writeInt(chickens);
        dest.writeInt(editedCount);
        dest.writeInt(maxEditLimit);
        dest.writeInt(maxAddBooksNum);
        dest.writeString(timeIntro);
        dest.writeLong(lastUpdateTime);
        // The two lists go last, matching where the parcel constructor reads them.
        dest.writeStringList(honors);
        dest.writeTypedList(books);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Parcelable needs this public static CREATOR to rebuild the object; it calls the parcel
     * constructor.
     */
    public static final Creator<BookList> CREATOR = new Creator<BookList>() {
        @Override
        public BookList createFromParcel(Parcel in) {
            return new BookList(in);
        }

        @Override
        public BookList[] newArray(int size) {
            return new BookList[size];
        }
    };
}
