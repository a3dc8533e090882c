/*
 * Hands out ReadWriteLock adapters over a ReentrantReadWriteLock, a new one per createLock call,
 * from a single factory. Both acquire methods wait interruptibly. Before unlocking, each release
 * checks that the current thread holds that side, so a release without a matching acquire returns
 * quietly instead of throwing IllegalMonitorStateException.
 */
package com.ralrerix.utils.concurrent;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Creates {@link ReadWriteLock}s. The locks are reentrant; a writer may also take the read lock,
 * a reader must release the read lock before taking the write lock.
 */
public class ReadWriteLockFactory {

    private static final ReadWriteLockFactory INSTANCE = new ReadWriteLockFactory();

    private ReadWriteLockFactory() {
    }

    public static ReadWriteLockFactory getInstance() {
        return INSTANCE;
    }

    public ReadWriteLock createLock() {
        return new Lock();
    }

    private static class Lock implements ReadWriteLock {
        private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

        private final Sync read = new Sync() {
            public void acquire() throws InterruptedException {
                lock.readLock().lockInterruptibly();
            }

            public void release() {
                // getReadHoldCount counts only this thread's holds, so each release undoes one
                // reentrant acquire.
                if (lock.getReadHoldCount() > 0) {
                    lock.readLock().unlock();
                }
            }
        };

        private final Sync write = new Sync() {
            public void acquire() throws InterruptedException {
                lock.writeLock().lockInterruptibly();
            }

            public void release() {
                if (lock.isWriteLockedByCurrentThread()) {
                    lock.writeLock().unlock();
                }
            }
        };

        public Sync readLock() {
            return read;
        }

        public Sync writeLock() {
            return write;
        }
    }
}
