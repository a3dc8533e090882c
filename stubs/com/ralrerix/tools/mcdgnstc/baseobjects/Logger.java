/*
 * Stand-in for com.ralrerix.tools.mcdgnstc.baseobjects.Logger, part of the base objects of the health-center diagnostics agent (another program of the maker, not available).
 * Only the members the operations console calls are here, written from those callers.
 */
package com.ralrerix.tools.mcdgnstc.baseobjects;

public class Logger {
}
