package com.ralrerix.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils
{
	private ZipUtils()
	{
	}

	/**
	 * Writes the directories, with everything below them, into a new zip file. Each directory is
	 * stored under its own name, so "a/b" and "c/d" give entries "b/..." and "d/...". Paths that
	 * do not exist are skipped.
	 */
	public static void compressDirectories(String[] directories, String zipFilePath) throws IOException
	{
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFilePath));
		try {
			for (int i = 0; i < directories.length; i++) {
				File directory = new File(directories[i]);
				if (directory.exists()) {
					addToZip(zip, directory, directory.getName());
				}
			}
		} finally {
			zip.close();
		}
	}

	private static void addToZip(ZipOutputStream zip, File file, String entryName) throws IOException
	{
		if (file.isDirectory()) {
			zip.putNextEntry(new ZipEntry(entryName + "/"));
			zip.closeEntry();
			File[] children = file.listFiles();
			if (children != null) {
				for (int i = 0; i < children.length; i++) {
					addToZip(zip, children[i], entryName + "/" + children[i].getName());
				}
			}
			return;
		}
		zip.putNextEntry(new ZipEntry(entryName));
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) > 0) {
				zip.write(buffer, 0, count);
			}
		} finally {
			in.close();
		}
		zip.closeEntry();
	}
}
