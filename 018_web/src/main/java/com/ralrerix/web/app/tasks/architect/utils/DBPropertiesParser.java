package com.ralrerix.web.app.tasks.architect.utils;

import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.XMLSupportException;
import com.ralrerix.web.app.tasks.architect.DBPropertiesTask;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.config.DBPropertiesInfo;
import com.ralrerix.web.tasks.TaskException;

/**
 * Converts the contents of a database properties file (a "dbProperties" XML document) into the
 * same "props" block DBPropertiesTask builds from the application's configured database
 * properties.
 */
public class DBPropertiesParser {

	/**
	 * The configuration passed on to DBPropertiesTask, the same one that task uses.
	 */
	private static final int CONFIGURATION = 64;

	/**
	 * Parses the XML text into a DBPropertiesInfo and builds its block; a parse failure is
	 * rethrown wrapped in a TaskException.
	 */
	public static Block GetProperties(String xml) throws TaskException {
		try {
			DBPropertiesInfo info = new DBPropertiesInfo();
			info.initFromXML(DOMSupport.newInstance().parse(xml).getDocumentElement());
			return DBPropertiesTask.createDBPropertiesBlock(info, CONFIGURATION);
		} catch (XMLSupportException e) {
			throw new TaskException(e);
		}
	}
}
