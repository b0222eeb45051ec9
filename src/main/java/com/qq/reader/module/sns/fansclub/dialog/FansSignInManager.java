/*
 * One process-wide sign-in state, written when a task's reply carries it.
 */
package com.qq.reader.module.sns.fansclub.dialog;

/**
 * The fans-club sign-in state of the club on screen, as the server last told it: 1 the user can
 * sign in today, 0 signed in already (-1 not known yet).
 */
public class FansSignInManager {
    /**
     * Volatile so a write on one thread is seen on others; one value serves every club.
     */
    private static volatile int sSignInState = -1;

    public static int getSignInState() {
        return sSignInState;
    }

    public static void setSignInState(int state) {
        sSignInState = state;
    }
}
