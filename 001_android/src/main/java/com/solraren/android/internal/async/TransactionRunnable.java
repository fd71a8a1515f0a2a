package com.solraren.android.internal.async;

/**
 * Runnable that does something and is also able to roll back the action.
 */
public interface TransactionRunnable extends Runnable {

    /**
     * Roll back the action
     */
    void rollBack();
}
