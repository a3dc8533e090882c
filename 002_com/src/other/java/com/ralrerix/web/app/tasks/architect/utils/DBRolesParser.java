/*
 * Turns search-result XML into a block that holds two lists of database roles, dbRoles and
 * allNames. parse creates both lists, attaches them to the root block, and streams the XML through
 * a SAX handler that builds one DBRole from each outermost oi element and its def and ace
 * children. When that element closes, the role adds itself to allNames unless its subtype is one
 * of three excluded ones. It is added to dbRoles only if its database type and version also pass
 * the include and exclude filters, along with owned, writable and shared flags worked out from its
 * access entries.
 */
package com.ralrerix.web.app.tasks.architect.utils;

import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.tasks.GetDBInstancesTask;
import com.ralrerix.web.tasks.TaskException;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DBRolesParser {

	public DBRolesParser() throws TaskException {
	}

	public Block parse(String s, String userID, String everyoneID, String typeFilter, String versionFilter, String typeExcludeFilter,
			String versionExcludeFilter) throws TaskException {
		try {
			// The string is encoded as UTF-8 bytes for the parser. Any failure, including a parse
			// error in the XML, is rethrown as TaskException.
			ByteArrayInputStream is = new ByteArrayInputStream(s.getBytes("UTF-8"));
			Block block = BlockFactory.getInstance().newBlock();
			BlockList dbRolesList = BlockFactory.getInstance().newBlockList();
			// Both lists are attached before parsing starts and the handler fills them in place,
			// so the returned block holds everything added during the parse.
			block.setOrCreateProperty("dbRoles", "List", dbRolesList);
			BlockList allNamesList = BlockFactory.getInstance().newBlockList();
			block.setOrCreateProperty("allNames", "List", allNamesList);
			ParserUtils.getParser().parse(is, new GetDBRolesParser(dbRolesList,
					allNamesList, userID, everyoneID, typeFilter, versionFilter,
					typeExcludeFilter, versionExcludeFilter));
			return block;
		} catch (Exception e) {
			throw new TaskException(e);
		}
	}

	private static class GetDBRolesParser extends DefaultHandler {

		/**
		 * This state is shared across the SAX callbacks. oiCounter is the nesting depth of oi
		 * elements, inDef and inACE mark being inside the outer object's def and ace elements, and
		 * dbRole is the role currently being filled.
		 */
		BlockList dbRolesList;
		BlockList dbRolesNamesList;
		int oiCounter = 0;
		boolean inDef = false;
		DBRole dbRole;
		boolean inACE = false;
		String userID;
		String everyoneID;

		/**
		 * The filter strings are converted once per parse by processFilters, and the same arrays
		 * are checked for every role.
		 */
		int[] typeFiltersInt;
		int[] versionFiltersInt;
		int[] typeExcludeFiltersInt;
		int[] versionExcludeFiltersInt;

		GetDBInstancesTask dbInfo;

		public GetDBRolesParser(BlockList dbRolesList, BlockList dbRolesNamesList, String userID, String everyoneID, String typeFilter,
				String versionFilter, String typeExcludeFilter, String versionExcludeFilter) {
			this.dbRolesList = dbRolesList;
			this.dbRolesNamesList = dbRolesNamesList;
			this.userID = userID;
			this.everyoneID = everyoneID;
			this.dbInfo = new GetDBInstancesTask();
			typeFiltersInt = dbInfo.processFilters(typeFilter);
			versionFiltersInt = dbInfo.processFilters(versionFilter);
			typeExcludeFiltersInt = dbInfo.processFilters(typeExcludeFilter);
			versionExcludeFiltersInt = dbInfo.processFilters(versionExcludeFilter);
		}

		@Override
		public void startElement(String namespaceURI, String localName, String rawName, Attributes attrs) throws SAXException {
			// Every oi element raises the depth, nested ones included. Only an oi whose tp is 29
			// starts a new DBRole, which replaces the current one.
			if (rawName.equalsIgnoreCase("oi")) {
				oiCounter++;
				int type = Integer.parseInt(attrs.getValue("tp"));
				String autobind = attrs.getValue("ab");
				// 29 is the object type of a database role
				if (type == 29) {
					dbRole = new DBRole(attrs.getValue("n"), attrs.getValue("did"));
					dbRole.desc = attrs.getValue("des");
					dbRole.tp = type;
					// The ab attribute is optional; without it, ab keeps its default of 0.
					if (autobind != null) {
						dbRole.ab = Integer.parseInt(autobind);
					}
					dbRole.stp = Integer.parseInt(attrs.getValue("stp"));
					dbRole.owner = attrs.getValue("owid");
				}
			} else if (rawName.equalsIgnoreCase("def") && oiCounter == 1) {
				// def and ace are only tracked at depth 1, directly under the outermost oi, so the
				// same element names inside nested objects are ignored. dbms is only read while
				// inside that def.
				inDef = true;
				dbRole.dbtp = Integer.parseInt(attrs.getValue("dbtp"));
				dbRole.dbver = Integer.parseInt(attrs.getValue("dbv"));
			} else if (rawName.equalsIgnoreCase("dbms") && inDef) {
				dbRole.dbms = attrs.getValue("did");
			} else if (rawName.equalsIgnoreCase("ace") && oiCounter == 1) {
				inACE = true;
			} else if (rawName.equalsIgnoreCase("e") && inACE) {
				// Each e element inside ace adds one trustee entry with its rights and deny
				// values.
				dbRole.addACE(attrs.getValue("trustee"),
						Integer.parseInt(attrs.getValue("rights")),
						Integer.parseInt(attrs.getValue("deny")));
			}
		}

		@Override
		public void endElement(String uri, String localName, String name) throws SAXException {
			// The role is committed only when the depth returns to 0, after all nested oi elements
			// have closed.
			if (name.equalsIgnoreCase("oi")) {
				oiCounter--;
				if (oiCounter == 0) {
					dbRole.addtoBlockList(this.dbRolesList, this.dbRolesNamesList, this.userID, this.everyoneID, this.dbInfo, this.typeFiltersInt,
							this.versionFiltersInt, this.typeExcludeFiltersInt, this.versionExcludeFiltersInt);
				}
			} else if (name.equalsIgnoreCase("def") && oiCounter == 1) {
				inDef = false;
			} else if (name.equalsIgnoreCase("ace") && oiCounter == 1) {
				inACE = false;
			}
		}

		/**
		 * Text content is ignored; every value comes from attributes.
		 */
		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
		}

		/**
		 * Holds one role's attributes and trustee entries until addtoBlockList turns them into
		 * blocks.
		 */
		private static class DBRole {

			String name;
			String dssid;
			String desc;
			String dbms;
			String owner;
			int tp;
			int ab;
			int stp;
			int dbtp;
			int dbver;

			private static class ACE {
				String userID;
				int rights;
				int denied;
			}

			private List<ACE> aceList;

			private static final int MSTR_PROJECT_INSTANCE_SUBTYPE = 7428;
			private static final int OAUTH_DATABASE_INSTANCE_SUBTYPE = 7427;
			private static final int DATA_IMPORT_DATABASE_INSTANCE_SUBTYPE = 7426;

			public DBRole(String name, String dssid) {
				this.name = name;
				this.dssid = dssid;
				this.aceList = new ArrayList<ACE>();
			}

			public void addACE(String userID, int rights, int denied) {
				ACE ace = new ACE();
				ace.userID = userID;
				ace.rights = rights;
				ace.denied = denied;
				aceList.add(ace);
			}

			/**
			 * The subtype check comes first, so the three excluded subtypes appear in neither
			 * list. allNames is filled before the filter check, so it also lists roles that the
			 * filters keep out of dbRoles.
			 */
			public void addtoBlockList(BlockList dbRolesList, BlockList dbRolesNamesList, String userID, String everyoneID, GetDBInstancesTask dbInfo,
					int[] typeFilterInt, int[] versionFilterInt, int[] typeExcludeFiltersInt, int[] versionExcludeFiltersInt) {

				// Don't return SPECIFIC STYPES:
				if (stp == MSTR_PROJECT_INSTANCE_SUBTYPE) {
					return;
				} else if (stp == OAUTH_DATABASE_INSTANCE_SUBTYPE) {
					return;
				} else if (stp == DATA_IMPORT_DATABASE_INSTANCE_SUBTYPE) {
					return;
				}

				// we add the name and dssid of all DBRoles to this list:
				Block blockAllDBRolesNames = BlockFactory.getInstance().newBlock();
				blockAllDBRolesNames.setOrCreateProperty("did", "String", dssid);
				blockAllDBRolesNames.setOrCreateProperty("n", "String", name);
				dbRolesNamesList.add(blockAllDBRolesNames);

				// if it does not fit the filters, we don't add the DBRole further:
				if (!dbInfo.checkInFilter(dbtp, typeFilterInt, typeExcludeFiltersInt)
						|| !dbInfo.checkInFilter(dbver, versionFilterInt, versionExcludeFiltersInt)) {
					return;
				}

				Block blockDBRole = BlockFactory.getInstance().newBlock();

				blockDBRole.setOrCreateProperty("did", "String", dssid);
				blockDBRole.setOrCreateProperty("n", "String", name);
				blockDBRole.setOrCreateProperty("des", "String", desc);
				blockDBRole.setOrCreateProperty("tp", "Integer", tp);
				blockDBRole.setOrCreateProperty("stp", "Integer", stp);
				blockDBRole.setOrCreateProperty("ab", "Integer", ab);
				blockDBRole.setOrCreateProperty("dbms", "String", dbms);
				blockDBRole.setOrCreateProperty("db_type", "Integer", dbtp);
				blockDBRole.setOrCreateProperty("db_ver", "Integer", dbver);
				// owned is "1" only when the role's owner ID equals the userID passed in.
				blockDBRole.setOrCreateProperty("owned", "String", userID.equals(owner) ? "1" : "0");

				// writable is "1" if any entry for userID has bit 8 set in its rights. For
				// example, rights 9 gives 9 & 8 = 8, so "1", while rights 5 gives "0". The denied
				// value is not consulted.
				boolean writable = false;
				int WRITEABLEMASK = 8;
				for (ACE iACE : aceList) {
					if (iACE.userID.equals(userID)) {
						if ((iACE.rights & WRITEABLEMASK) != 0) {
							writable = true;
							break;
						}
					}
				}
				blockDBRole.setOrCreateProperty("writable", "String", writable ? "1" : "0");

				// shared is "1" if any entry for everyoneID shares a bit with 132. For example,
				// rights 4 gives 4 & 132 = 4, so "1", while rights 1 gives 0, so "0".
				boolean shared_readable = false;
				int SHAREDREADMASK = 132;
				for (ACE iACE : aceList) {
					if (iACE.userID.equals(everyoneID)) {
						if ((iACE.rights & SHAREDREADMASK) != 0) {
							shared_readable = true;
							break;
						}
					}
				}
				blockDBRole.setOrCreateProperty("shared", "String", shared_readable ? "1" : "0");
				dbRolesList.add(blockDBRole);
			}
		}
	}
}
