/*
 * A mutable bean for one book in a book list, with a Parcelable form that is written and read
 * field by field in one fixed order. A book is identified by the pair of id and type: equals and
 * hashCode use only those, and buildKey makes a string from the same pair. Several getters and
 * setters are alternate names for one field, such as id, type, intro and cover.
 */
package com.qq.reader.module.booklist.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A book of a book list: a text book, audio book or comic (type), with the list creator's
 * recommendation reason. Parcelable (handed between the edit screens) and plain for Gson (drafts).
 */
public class BookListBook implements Parcelable {
    private long id;
    private int type;
    /**
     * key is a plain field; buildKey neither reads nor writes it.
     */
    private String key;
    private String title;
    private String author;
    private String intro;
    private String cover;
    private String recommendReason;
    private String categoryName;
    private String categoryNameV3;
    private String hotValue;
    private String totalWords;
    private String timeIntro;
    private String qurl;
    private int finished;
    private int form;

    public BookListBook() {
    }

    public long getId() {
        return id;
    }

    /**
     * getBookId reads id, the same as getId.
     */
    public long getBookId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * setBookId(long), setBid and setId all write id.
     */
    public void setBookId(long id) {
        this.id = id;
    }

    public void setBid(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    /**
     * getBookType and getType read the same type field.
     */
    public int getBookType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * setBookType writes type, the same as setType.
     */
    public void setBookType(int type) {
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getIntro() {
        return intro;
    }

    /**
     * getDescription reads intro, the same as getIntro.
     */
    public String getDescription() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getCover() {
        return cover;
    }

    /**
     * getCoverUrl and getCover read cover; setCoverUrl and setCover write it.
     */
    public String getCoverUrl() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setCoverUrl(String cover) {
        this.cover = cover;
    }

    public String getRecommendReason() {
        return recommendReason;
    }

    public void setRecommendReason(String recommendReason) {
        this.recommendReason = recommendReason;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryNameV3() {
        return categoryNameV3;
    }

    public void setCategoryNameV3(String categoryNameV3) {
        this.categoryNameV3 = categoryNameV3;
    }

    public String getHotValue() {
        return hotValue;
    }

    public void setHotValue(String hotValue) {
        this.hotValue = hotValue;
    }

    public String getTotalWords() {
        return totalWords;
    }

    public void setTotalWords(String totalWords) {
        this.totalWords = totalWords;
    }

    public String getTimeIntro() {
        return timeIntro;
    }

    public void setTimeIntro(String timeIntro) {
        this.timeIntro = timeIntro;
    }

    public String getQurl() {
        return qurl;
    }

    public void setQurl(String qurl) {
        this.qurl = qurl;
    }

    public int getFinished() {
        return finished;
    }

    public void setFinished(int finished) {
        this.finished = finished;
    }

    public int getForm() {
        return form;
    }

    public void setForm(int form) {
        this.form = form;
    }

    /** setBookId from a boxed id (the shelf's marks hand Long). */
    public void setBookId(Long id) {
        // A null Long gives id 0. A call with a Long object picks this overload over the long one,
        // so a null is never unboxed here.
        this.id = id != null ? id : 0L;
    }

    /** The key a book is told apart by in a list: its type and id (a book and a comic may share an id). */
    public static String buildKey(int type, long bookId) {
        // Example: type 2 and book id 123 give "2_123"; the same id with type 1 gives a different
        // key.
        return type + "_" + bookId;
    }

    @Override
    public boolean equals(Object o) {
        // Only id and type decide equality, so two copies with different titles or reasons are
        // equal, and list contains, indexOf and remove treat them as one book. Null gives false.
        if (!(o instanceof BookListBook)) {
            return false;
        }
        BookListBook other = (BookListBook) o;
        return id == other.id && type == other.type;
    }

    @Override
    public int hashCode() {
        // Folds the long id into an int the way Long.hashCode does, multiplies by 31 and adds
        // type, so equal objects share a hash. Example: id 5 and type 2 give 5 times 31 plus 2,
        // which is 157.
        return (int) (id ^ (id >>> 32)) * 31 + type;
    }

    /**
     * Reads in exactly the order writeToParcel writes; the two must change together.
     */
    protected BookListBook(Parcel in) {
        id = in.readLong();
        type = in.readInt();
        key = in.readString();
        title = in.readString();
        author = in.readString();
        intro = in.readString();
        cover = in.readString();
        recommendReason = in.readString();
        categoryName = in.readString();
        categoryNameV3 = in.readString();
        hotValue = in.readString();
        totalWords = in.readString();
        timeIntro = in.readString();
        qurl = in.readString();
        finished = in.readInt();
        form = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(type);
        dest.writeString(key);
        dest.writeString(title);
        dest.writeString(author);
        dest.writeString(intro);
        dest.writeString(cover);
        dest.writeString(recommendReason);
        dest.writeString(categoryName);
        dest.writeString(categoryNameV3);
        dest.writeString(hotValue);
        dest.writeString(totalWords);
        dest.writeString(timeIntro);
        dest.writeString(qurl);
        dest.writeInt(finished);
        dest.writeInt(form);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Needed by Parcelable, and by BookList's readTypedList, to rebuild each book.
     */
    public static final Creator<BookListBook> CREATOR = new Creator<BookListBook>() {
        @Override
        public BookListBook createFromParcel(Parcel in) {
            return new BookListBook(in);
        }

        @Override
        public BookListBook[] newArray(int size) {
            return new BookListBook[size];
        }
    };
}
