package com.norrirex.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

/**
 * An exclusive lock on a file, held against other processes (and other holders in this process)
 * that lock the same file, e.g. while a metadata cache file is written.
 */
public class CrossProcessLock {

	// pause between two tries
	private static final long RETRY_MILLIS = 50;

	private final File lockFile;
	private final long timeoutMillis;
	private RandomAccessFile raf;
	private FileChannel channel;
	private FileLock lock;

	public CrossProcessLock(File lockFile, long timeoutMillis) {
		this.lockFile = lockFile;
		this.timeoutMillis = timeoutMillis;
	}

	/**
	 * Waits until the lock is had.
	 * 
	 * @throws IOException when it is not had within the timeout.
	 */
	public synchronized void acquire() throws IOException, InterruptedException {
		if (lock != null) {
			return;
		}
		if (lockFile.getParentFile() != null) {
			lockFile.getParentFile().mkdirs();
		}
		raf = new RandomAccessFile(lockFile, "rw");
		channel = raf.getChannel();
		long deadline = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			try {
				lock = channel.tryLock();
			} catch (OverlappingFileLockException e) {
				lock = null;
			}
			if (lock != null) {
				return;
			}
			if (System.currentTimeMillis() >= deadline) {
				closeChannel();
				throw new IOException(String.format("Timed out after %d ms waiting for lock %s.", timeoutMillis, lockFile));
			}
			Thread.sleep(RETRY_MILLIS);
		}
	}

	/**
	 * Gives the lock up; does nothing when it is not held.
	 */
	public synchronized void release() {
		try {
			if (lock != null) {
				lock.release();
			}
		} catch (IOException e) {
			// The lock goes with the channel closed below.
		} finally {
			lock = null;
			closeChannel();
		}
	}

	private void closeChannel() {
		try {
			if (raf != null) {
				raf.close();
			}
		} catch (IOException e) {
			// nothing left to free
		}
		raf = null;
		channel = null;
	}
}
