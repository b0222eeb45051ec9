/*
 * Carries one purchase's outcome from PurchaseTask to its callback as a value that never changes:
 * every field is set once in the constructor and only read afterwards. A failed purchase still
 * carries the server's price and balance when the reply had them. Its purchase info is empty, as
 * PurchaseTask builds it.
 */
package com.qq.reader.cservice.buy.task;

/**
 * How a whole-book purchase ended. The status is the purchase's type (1: bought from the pay
 * page). Error codes: 0 bought, -6 the balance falls short, -2 the login is not accepted, -1
 * anything else.
 */
public class PurchaseResult {
    /**
     * These error codes are the app's, not the server's: PurchaseTask maps server code -2 to
     * ERROR_BALANCE and server code -1 to ERROR_LOGIN.
     */
    public static final int ERROR_NONE = 0;
    public static final int ERROR_OTHER = -1;
    public static final int ERROR_LOGIN = -2;
    public static final int ERROR_BALANCE = -6;

    private final String bookId;
    private final int status;
    private final int errorCode;
    private final String message;
    /**
     * The server's purchaseInfo string on success; an empty string on failure.
     */
    private final String purchaseInfo;
    private final int price;
    private final int balance;

    public PurchaseResult(String bookId, int status, int errorCode, String message, String purchaseInfo,
            int price, int balance) {
        this.bookId = bookId;
        this.status = status;
        this.errorCode = errorCode;
        this.message = message;
        this.purchaseInfo = purchaseInfo;
        this.price = price;
        this.balance = balance;
    }

    public String getBookId() {
        return bookId;
    }

    public int getStatus() {
        return status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public String getPurchaseInfo() {
        return purchaseInfo;
    }

    public int getPrice() {
        return price;
    }

    public int getBalance() {
        return balance;
    }
}
