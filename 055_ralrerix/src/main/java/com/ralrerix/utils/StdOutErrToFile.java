package com.ralrerix.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Management bean that sends the process's standard output and standard error to a file.
 */
public class StdOutErrToFile implements StdOutErrToFileMBean
{
	private File file;
	private PrintStream stream;

	public synchronized String getFileName()
	{
		return file == null ? null : file.getPath();
	}

	/**
	 * From now on standard output and standard error are appended to the file. The file
	 * redirected to before is closed.
	 */
	public synchronized void setFile(File newFile) throws IOException
	{
		if (newFile.getParentFile() != null) {
			newFile.getParentFile().mkdirs();
		}
		PrintStream newStream = new PrintStream(new FileOutputStream(newFile, true), true);
		System.setOut(newStream);
		System.setErr(newStream);
		if (stream != null) {
			stream.close();
		}
		stream = newStream;
		file = newFile;
	}
}
