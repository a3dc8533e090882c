package com.ralrerix.web.app.tasks.architect.utils;

import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.tasks.TaskException;

/**
 * Reads the replies of the schema commands the architect tasks send.
 */
public class SchemaManipulationParser {

	/**
	 * Returns the ids of the database roles the source names, separated by commas. A source in XML
	 * is a database-role listing, read by DBRolesParser with the given user and filters (only the
	 * roles in its "dbRoles" list count); any other source is the id of a single role and is
	 * returned as it is.
	 */
	public static String GetDBRoles(String source, String userID, String everyoneID,
			String typeFilter, String versionFilter,
			String typeExcludeFilter, String versionExcludeFilter) throws TaskException {
		if (!source.trim().startsWith("<")) {
			return source.trim();
		}
		Block block = new DBRolesParser().parse(source, userID, everyoneID, typeFilter,
				versionFilter, typeExcludeFilter, versionExcludeFilter);
		BlockList roles = (BlockList) block.getProperty("dbRoles").getValue();
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < roles.size(); i++) {
			Block role = (Block) roles.get(i);
			if (ids.length() > 0) {
				ids.append(',');
			}
			ids.append(role.getProperty("did").getValue());
		}
		return ids.toString();
	}
}
