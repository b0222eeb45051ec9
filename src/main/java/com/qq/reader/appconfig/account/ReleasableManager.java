/*
 * Base type for managers whose per-account state a subclass frees in release.
 */
package com.qq.reader.appconfig.account;

/**
 * A manager that holds per-account state and lets it go (on logout or account switch) through
 * {@link #release()}.
 */
public abstract class ReleasableManager {
    public abstract void release();
}
