package com.ralrerix.utils.log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A file handler that starts a new file every day. "%systemdate%" in the pattern is replaced by
 * the current date as MMddyyyy, and the file number, starting at 1, is added as
 * "_&lt;number&gt;" before the extension (or replaces "%g"): the pattern
 * "/logs/MSTRLog%systemdate%.log" gives "/logs/MSTRLog03072024_1.log" on 7 March 2024.
 */
public class DatedFileHandler extends FileHandler {

	private final SimpleDateFormat dateFormat = new SimpleDateFormat("MMddyyyy");

	private String currentDate;

	public DatedFileHandler() {
		super();
	}

	protected String getFileName(int generation) {
		String name = getBaseFileName().replace("%systemdate%", today());
		String number = String.valueOf(generation + 1);
		if (name.indexOf("%g") >= 0) {
			return name.replace("%g", number);
		}
		return insertBeforeExtension(name, "_" + number);
	}

	/**
	 * On a new day the numbering starts again at 1.
	 */
	public synchronized void setupFile() {
		String date = today();
		if (currentDate != null && !currentDate.equals(date)) {
			setGeneration(0);
		}
		currentDate = date;
		super.setupFile();
	}

	private String today() {
		synchronized (dateFormat) {
			return dateFormat.format(new Date());
		}
	}
}
