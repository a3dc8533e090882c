package com.ralrerix.utils.concurrent;

/**
 * A lock held by many readers or by one writer.
 */
public interface ReadWriteLock {

    /**
     * One side of a {@link ReadWriteLock}.
     */
    public interface Sync {
        /**
         * Waits until the lock is held.
         *
         * @throws InterruptedException if the thread is interrupted while waiting
         */
        public void acquire() throws InterruptedException;

        /**
         * Gives the lock up; does nothing if the thread doesn't hold it.
         */
        public void release();
    }

    public Sync readLock();

    public Sync writeLock();
}
