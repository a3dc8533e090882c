/*
 * Stand-in for com.ralrerix.tools.mautils.utilities.cleaner.Cleaner, part of the shared utilities library of the maker's tools (not available).
 * Only the members the operations console calls are here, written from those callers.
 */
package com.ralrerix.tools.mautils.utilities.cleaner;

public class Cleaner {
}
