/*
 * Turns an XML listing of objects into a Block holding two lists, "dbRoles" and "allNames",
 * through a SAX handler. parse builds the empty lists, hands them to a GetDBRolesParser and
 * returns the Block once the stream has been read. The handler gathers each outermost "oi"
 * element, its "def" attributes and its "ace" entries into a DBRole. When that element closes,
 * DBRole.addtoBlockList decides, by subtype, optional DSSID filters and type/version filters, what
 * goes into each list. Any exception during parsing, including a missing or non-numeric number
 * attribute, surfaces as a TaskException.
 */
package com.ralrerix.web.app.tasks.architect.utils;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.tasks.GetDBInstancesTask;
import com.ralrerix.web.tasks.TaskException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DBRolesParser {
	public DBRolesParser() throws TaskException {
	}

	/**
	 * Same as the overload below but with no DSSID filter list; the handler's DSSIDFilters stays
	 * null, so addtoBlockList takes its unfiltered branch.
	 */
	public Block parse(String xml, String userID, String everyoneID,
			String typeFilter, String versionFilter,
			String typeExcludeFilter, String versionExcludeFilter)
			throws TaskException {
		try {
			// The string is encoded as UTF-8 bytes so the SAX parser can read it from memory.
			InputStream in = new ByteArrayInputStream(xml
					.getBytes("UTF-8"));
			Block block = BlockFactory.getInstance().newBlock();
			BlockList list = BlockFactory.getInstance().newBlockList();
			// Both lists are attached to the Block before parsing, and the handler fills them in
			// place, so the returned Block sees every entry it adds.
			block.setOrCreateProperty("dbRoles", "List", list);
			BlockList list2 = BlockFactory.getInstance().newBlockList();
			block.setOrCreateProperty("allNames", "List", list2);
			SAXSupport saxSupport = SAXSupport.getInstance(
					SAXSupport.newSAXParserFactory());
			saxSupport.parse(in, new DBRolesParser.GetDBRolesParser(list, list2,
					userID, everyoneID, typeFilter, versionFilter, typeExcludeFilter,
					versionExcludeFilter));
			return block;
		} catch (Exception e) {
			throw new TaskException(e);
		}
	}

	/**
	 * Passes DSSIDFilters through to each role's check; a null or empty list behaves like the
	 * overload above.
	 */
	public Block parse(String xml, String userID, String everyoneID,
			String typeFilter, String versionFilter,
			String typeExcludeFilter, String versionExcludeFilter, ArrayList DSSIDFilters)
			throws TaskException {
		try {
			InputStream in = new ByteArrayInputStream(xml
					.getBytes("UTF-8"));
			Block block = BlockFactory.getInstance().newBlock();
			BlockList list = BlockFactory.getInstance().newBlockList();
			block.setOrCreateProperty("dbRoles", "List", list);
			BlockList list2 = BlockFactory.getInstance().newBlockList();
			block.setOrCreateProperty("allNames", "List", list2);
			SAXSupport saxSupport = SAXSupport.getInstance(
					SAXSupport.newSAXParserFactory());
			saxSupport.parse(in, new DBRolesParser.GetDBRolesParser(list, list2,
					userID, everyoneID, typeFilter, versionFilter, typeExcludeFilter,
					versionExcludeFilter, DSSIDFilters));
			return block;
		} catch (Exception e) {
			throw new TaskException(e);
		}
	}

	/**
	 * A new instance is built for each parse call and keeps its state across callbacks, so one
	 * instance must not be shared between documents.
	 */
	private static class GetDBRolesParser extends DefaultHandler {
		BlockList dbRolesList;
		BlockList dbRolesNamesList;
		DBRolesParser.GetDBRolesParser.DBRole dbRole;
		/**
		 * Depth of open "oi" elements; 1 means directly inside the outermost one, the only level
		 * where "def" and "ace" are read.
		 */
		int oiCounter;
		/**
		 * True between the start and end of a depth-1 "def"; only then is "dbms" read.
		 */
		boolean inDef;
		/**
		 * True between the start and end of a depth-1 "ace"; only then are "e" entries read.
		 */
		boolean inACE;
		String userID;
		String everyoneID;
		GetDBInstancesTask dbInfo;
		int typeFiltersInt[];
		int versionFiltersInt[];
		int typeExcludeFiltersInt[];
		int versionExcludeFiltersInt[];
		ArrayList DSSIDFilters;

		public GetDBRolesParser(BlockList list, BlockList list2,
				String userID, String everyoneID, String typeFilter, String versionFilter,
				String typeExcludeFilter, String versionExcludeFilter) {
			this.oiCounter = 0;
			this.inDef = false;
			this.inACE = false;
			this.dbRolesList = list;
			this.dbRolesNamesList = list2;
			this.userID = userID;
			this.everyoneID = everyoneID;
			this.dbInfo = new GetDBInstancesTask();
			// The filter strings are converted once here through dbInfo.processFilters, so every
			// role's check reuses the same arrays.
			this.typeFiltersInt = this.dbInfo.processFilters(typeFilter);
			this.versionFiltersInt = this.dbInfo.processFilters(versionFilter);
			this.typeExcludeFiltersInt = this.dbInfo.processFilters(typeExcludeFilter);
			this.versionExcludeFiltersInt = this.dbInfo.processFilters(versionExcludeFilter);
		}

		/**
		 * Same setup as the constructor above, but also keeps the DSSID list, which the other
		 * constructor leaves null.
		 */
		public GetDBRolesParser(BlockList list, BlockList list2,
				String userID, String everyoneID, String typeFilter, String versionFilter,
				String typeExcludeFilter, String versionExcludeFilter, ArrayList DSSIDFilters ) {
			this.oiCounter = 0;
			this.inDef = false;
			this.inACE = false;
			this.dbRolesList = list;
			this.dbRolesNamesList = list2;
			this.userID = userID;
			this.everyoneID = everyoneID;
			this.dbInfo = new GetDBInstancesTask();
			this.typeFiltersInt = this.dbInfo.processFilters(typeFilter);
			this.versionFiltersInt = this.dbInfo.processFilters(versionFilter);
			this.typeExcludeFiltersInt = this.dbInfo.processFilters(typeExcludeFilter);
			this.versionExcludeFiltersInt = this.dbInfo.processFilters(versionExcludeFilter);
			this.DSSIDFilters = DSSIDFilters;
		}

		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if (qName.equalsIgnoreCase("oi")) {
				++this.oiCounter;
				// tp is parsed for every "oi", so a missing or non-numeric tp throws and aborts
				// the parse.
				int tp = Integer.parseInt(attributes.getValue("tp"));
				String ab = attributes.getValue("ab");
				String acg = attributes.getValue("acg");
				// Only tp 29 starts a new DBRole; other "oi" elements only move oiCounter.
				if (tp == 29) {
					this.dbRole = new DBRolesParser.GetDBRolesParser.DBRole(attributes.getValue("n"), attributes.getValue("did"));
					// acg stays 0 when the attribute is absent or empty, which later gives "0" for
					// every permission flag.
					if (StringUtils.isNotEmpty(acg)) {
						this.dbRole.acg = Integer.parseInt(acg);
					}

					this.dbRole.desc = attributes.getValue("des");
					this.dbRole.tp = tp;
					if (StringUtils.isNotEmpty(ab)) {
						this. dbRole.ab = ab;
					}

					// Unlike acg, stp is parsed without a check and must be present and numeric.
					this.dbRole.stp = Integer.parseInt(attributes.getValue("stp"));
					this.dbRole.owner = attributes.getValue("owid");
				}
			} else {
				if (qName.equalsIgnoreCase("def") && this.oiCounter == 1) {
					this.inDef = true;
					// dbtp, dbv and dbrt are required numeric attributes of "def"; they feed the
					// type/version filter and the output block.
					this.dbRole.dbtp = Integer.parseInt(attributes.getValue("dbtp"));
					this.dbRole.dbver = Integer.parseInt(attributes.getValue("dbv"));
					this.dbRole.dbrt = Integer.parseInt(attributes.getValue("dbrt"));
				}

				if (qName.equalsIgnoreCase("dbms") && this.inDef) {
					this.dbRole.dbms = attributes.getValue("did");
				}

				if (qName.equalsIgnoreCase("ace") && this.oiCounter == 1) {
					this.inACE = true;
				}

				// Each "e" inside the depth-1 "ace" becomes one ACE; rights and deny must be
				// numeric.
				if (qName.equalsIgnoreCase("e") && this.inACE) {
					this.dbRole.addACE(attributes.getValue("trustee"), Integer.parseInt(attributes.getValue("rights")), Integer.parseInt(attributes.getValue("deny")));
				}
			}

		}

		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if (qName.equalsIgnoreCase("oi")) {
				--this.oiCounter;
				// The role is emitted only when the outermost "oi" closes, after all of its nested
				// "def" and "ace" data has been collected.
				if (this.oiCounter == 0) {
					this.dbRole.addtoBlockList(this.dbRolesList, this.dbRolesNamesList, this.userID, this.everyoneID, this.dbInfo, this.typeFiltersInt, this.versionFiltersInt, this.typeExcludeFiltersInt, this.versionExcludeFiltersInt, this.DSSIDFilters);
				}
			} else {
				if (qName.equalsIgnoreCase("def") && this.oiCounter == 1) {
					this.inDef = false;
				}

				if (qName.equalsIgnoreCase("ace") && this.oiCounter == 1) {
					this.inACE = false;
				}
			}

		}

		public void characters(char[] ch, int start, int length)
				throws SAXException {
		}

		/**
		 * Holds the attributes collected for one role until addtoBlockList writes it out.
		 */
		private static class DBRole {
			String name;
			String dssid;
			String desc;
			String dbms;
			String owner;
			int tp;
			String ab;
			int stp;
			int dbtp;
			int dbrt;
			int dbver;
			int acg;
			private List<DBRolesParser.GetDBRolesParser.DBRole.ACE> aceList;
			private static final int MSTR_PROJECT_INSTANCE_SUBTYPE = 7428;
			private static final int OAUTH_DATABASE_INSTANCE_SUBTYPE = 7427;
			private static final int DATA_IMPORT_DATABASE_INSTANCE_SUBTYPE = 7426;
			private static final int DATA_IMPORT_CREATE_INSTANCE_SUBTYPE = 7425;

			public DBRole(String name, String dssid) {
				this.name = name;
				this.dssid = dssid;
				this.aceList = new ArrayList();
			}

			public void addACE(String userID, int rights, int denied) {
				DBRolesParser.GetDBRolesParser.DBRole.ACE ace = new DBRolesParser.GetDBRolesParser.DBRole.ACE();
				ace.userID = userID;
				ace.rights = rights;
				ace.denied = denied;
				this.aceList.add(ace);
			}

			/**
			 * Filtering runs in two stages. Subtype and DSSID rules set "ok"; a role that passes
			 * goes into list2 with only its id and name. Only if dbInfo.checkInFilter also accepts
			 * both dbtp and dbver does the full block go into list. Example with a non-empty
			 * DSSIDFilters: stp 7425 passes without a list lookup, stp 7426 passes only if its
			 * dssid is listed, and stp 7428 or 7427 never passes.
			 */
			public void addtoBlockList(BlockList list, BlockList list2,
					String userID, String everyoneID, GetDBInstancesTask dbInfo, int[] typeFiltersInt, 
					int[] versionFiltersInt, int[] typeExcludeFiltersInt, 
					int[] versionExcludeFiltersInt, ArrayList DSSIDFilters) {
				boolean ok = true;
				// Without DSSID filters, subtypes 7428, 7427 and 7426 are dropped and every other
				// subtype is kept.
				if(DSSIDFilters == null || DSSIDFilters.isEmpty()){
					if(this.stp == MSTR_PROJECT_INSTANCE_SUBTYPE){
						ok = false;
					} else if(this.stp ==OAUTH_DATABASE_INSTANCE_SUBTYPE){
						ok = false;
					} else if(this.stp ==DATA_IMPORT_DATABASE_INSTANCE_SUBTYPE){
						ok = false;
					}
				} else {
					//Filter out all Projects and OAUTH databases
					if(this.stp ==MSTR_PROJECT_INSTANCE_SUBTYPE){
						ok = false;
					} else if(this.stp ==OAUTH_DATABASE_INSTANCE_SUBTYPE){
						ok = false;
					} else {
						//for Normal databases and import accounts, evaluate if is in filter list
						if(this.stp !=DATA_IMPORT_CREATE_INSTANCE_SUBTYPE && !DSSIDFilters.contains(this.dssid)){
							ok =false;
						}
					}

				}
				if(ok){
					Block tempAllNamesBlock = BlockFactory.getInstance().newBlock();
					tempAllNamesBlock.setOrCreateProperty("did", "String", this.dssid);
					tempAllNamesBlock.setOrCreateProperty("n", "String", this.name);
					list2.add(tempAllNamesBlock);
					// Type and version are each checked against their own include and exclude
					// arrays, and both checks must pass.
					if (dbInfo.checkInFilter(this.dbtp, typeFiltersInt, typeExcludeFiltersInt) && dbInfo.checkInFilter(this.dbver, versionFiltersInt, versionExcludeFiltersInt)) {
						Block tempBlock = BlockFactory.getInstance().newBlock();
						tempBlock.setOrCreateProperty("did", "String", this.dssid);
						tempBlock.setOrCreateProperty("n", "String", this.name);
						tempBlock.setOrCreateProperty("des", "String", this.desc);
						tempBlock.setOrCreateProperty("tp", "Integer", this.tp);
						tempBlock.setOrCreateProperty("stp", "Integer", this.stp);
						int ab = 0;

						// Integer.parseInt throws NumberFormatException on null or non-numeric
						// text, so an absent or bad ab is written as 0.
						try {
							ab = Integer.parseInt(this.ab);
						} catch (NumberFormatException e) {
							;
						}

						tempBlock.setOrCreateProperty("ab", "Integer", ab);
						tempBlock.setOrCreateProperty("dbms", "String", this.dbms);
						tempBlock.setOrCreateProperty("db_type", "Integer", this.dbtp);
						tempBlock.setOrCreateProperty("db_ver", "Integer", this.dbver);
						tempBlock.setOrCreateProperty("dbr_type", "Integer", this.dbrt);
						// "owned" is "1" only when the requesting user's ID equals the role's
						// owner ID exactly.
						tempBlock.setOrCreateProperty("owned", "String", userID.equals(this.owner) ? "1" : "0");
						int acgWrite = 0;
						int acgRead = 0;
						int acgBrowse = 0;
						int acgDelete = 0;
						int acgControl = 0;
						int acgUse = 0;
						int acgExecute = 0;
						int writeCheck = 8;
						int readCheck = 4;
						int browseCheck = 1;
						int deleteCheck = 16;
						int controlCheck = 32;
						int useCheck = 64;
						int executeCheck = 128;
						// Each flag tests one bit of acg. Example: acg 12 has bits 8 and 4 set,
						// giving writable and readable "1" and the other five flags "0".
						if ((this.acg & writeCheck) != 0) {
							acgWrite = 1;
						}

						if ((this.acg & readCheck) != 0) {
							acgRead = 1;
						}

						if ((this.acg & browseCheck) != 0) {
							acgBrowse = 1;
						}

						if ((this.acg & deleteCheck) != 0) {
							acgDelete = 1;
						}

						if ((this.acg & controlCheck) != 0) {
							acgControl = 1;
						}

						if ((this.acg & useCheck) != 0) {
							acgUse = 1;
						}

						if ((this.acg & executeCheck) != 0) {
							acgExecute = 1;
						}

						tempBlock.setOrCreateProperty("writable", "String", acgWrite != 0 ? "1" : "0");
						tempBlock.setOrCreateProperty("readable", "String", acgRead != 0 ? "1" : "0");
						tempBlock.setOrCreateProperty("browsable", "String", acgBrowse != 0 ? "1" : "0");
						tempBlock.setOrCreateProperty("deletable", "String", acgDelete != 0 ? "1" : "0");
						tempBlock.setOrCreateProperty("controllable", "String", acgControl != 0 ? "1" : "0");
						tempBlock.setOrCreateProperty("usable", "String", acgUse != 0 ? "1" : "0");
						tempBlock.setOrCreateProperty("executable", "String", acgExecute != 0 ? "1" : "0");
						int shared = 0;

						// shared when the Everyone trustee holds any of the rights in this mask
						int everyoneCheck = 132;
						// Only ACEs whose trustee equals everyoneID count, and the first match
						// holding either bit ends the loop. Example: rights 4 gives shared "1",
						// while rights 8 gives "0".
						for (DBRolesParser.GetDBRolesParser.DBRole.ACE ace : this.aceList) {
							if (ace.userID.equals(everyoneID) && (ace.rights & everyoneCheck) != 0) {
								shared = 1;
								break;
							}
						}

						tempBlock.setOrCreateProperty("shared", "String", shared != 0 ? "1" : "0");
						list.add(tempBlock);
					}
				}

			}

			/**
			 * One access entry built from an "e" element inside the role's "ace".
			 */
			private static class ACE {
				String userID;
				int rights;
				int denied;

				private ACE() {
				}
			}
		}
	}
}
