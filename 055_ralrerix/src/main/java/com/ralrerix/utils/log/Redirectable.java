package com.ralrerix.utils.log;

/**
 * A handler whose output file can be changed while it runs.
 */
public interface Redirectable {

	void redirect(String newLogFileName);
}
