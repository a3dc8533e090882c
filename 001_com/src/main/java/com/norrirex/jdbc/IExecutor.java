/*
 * Lifecycle states and the cancel and close operations that every executor shares; getStatus
 * reports the current state.
 */
package com.norrirex.jdbc;

import java.sql.SQLException;

/**
 * @title IExecutor
 */
public interface IExecutor {

	public enum Status {
		initialized,
		preparing,
		prepared,
		executing,
		canceling,
		cancelled,
		succeeded,
		failed,
		closed;
	}

	/**
	 * @return the status
	 */
	public Status getStatus();

	public void cancel() throws SQLException;

	public void close() throws SQLException;

}
