/*
 * Builds three static lookup tables. Each table maps a key to a Privileges set, whose
 * access-control names (view, edit and sometimes extra names) map to arrays of privilege ids. The
 * tables are filled once, when the class initializes and the private constructor of the single
 * shared instance calls loadPrivileges. createAcessBlk turns one table into a Block tree with one
 * child block per key. Each child holds 1 or 0 per access control, depending on whether the
 * session's factory grants the user every listed id.
 */
package com.ralrerix.web.ipa;

import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.ipa.utils.IPAEnvironmentWrapper;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.webapi.EnumDSSXMLPrivilegeTypes;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class IPAPrivileges implements EnumDSSXMLPrivilegeTypes {
	public static final String AC_VIEW = "view";
	public static final String AC_EDIT = "edit";
	/**
	 * Privileges for folder managers
	 */
	public static final Map<String, Privileges> MGR_PLGS = new HashMap<String, Privileges>();

	/**
	 * Privileges for folder mnts
	 */
	public static final Map<String, Privileges> MNT_PLGS = new HashMap<String, Privileges>();

	public static final Map<String, Privileges> CNTR_PLGS = new HashMap<String, Privileges>();

	/**
	 * Declared after the three maps so they already exist when this initializer runs the
	 * constructor; placed above them, loadPrivileges would write into null maps.
	 */
	private static final IPAPrivileges mInstance = new IPAPrivileges();

	public static IPAPrivileges getInstance() {
		return mInstance;
	}

	private IPAPrivileges() {
		loadPrivileges();
	}

	/**
	 * The environment list is fetched but not kept. Any exception from it becomes an IOException
	 * carrying only its localized message; otherwise a new empty block is returned.
	 */
	public Block getAllAccesses(IPASessionManager sessionManager) throws IOException {
		final Block blk = BlockFactory.getInstance().newBlock();
		try {
			IPAEnvironmentWrapper envs = IPAEnvironmentWrapper.getInstance();
			envs.getEnvironmentList();
		} catch (Exception e) {
			throw new IOException(e.getLocalizedMessage());
		}

		return blk;
	}

	/**
	 * Returns the caller's block as given, or a new empty block when null is passed.
	 */
	public Block getAccessForEnv(IPASessionManager sessionManager, String env, Block block) throws Exception {
		if (block == null) {
			block = BlockFactory.getInstance().newBlock();
		}
		return block;
	}

	/**
	 * A repeated key in a put replaces the earlier entry, so each key holds the last set given for
	 * it.
	 */
	private static void loadPrivileges() {
		Object unusedFirst = null;
		Object unusedSecond = null;
		MNT_PLGS.put("jmnt", new Privileges("jmnt", new int[] { 56, 51 }, new int[] { 181 }));
		MNT_PLGS.put("cmnt", new Privileges("cmnt", new int[] { 56, 55 }, new int[] { 140 }));
		MNT_PLGS.put("umnt", new Privileges("umnt", new int[] { 56, 52 }, new int[] { 182 }));
		MNT_PLGS.put("dmnt", new Privileges("dmnt", new int[] { 56, 53 }, new int[] { 183 }));
		MNT_PLGS.put("cjmnt", new Privileges("cjmnt", new int[] { 56, 178 }, new int[] { 176 }));
		MNT_PLGS.put("qsmnt", new Privileges("qsmnt", new int[] { 56, 51 }, new int[] { 176 }));

		MGR_PLGS.put("pamgr", new Privileges("pamgr", new int[] { 148, 153 }, new int[] { 149 }));
		// view and edit share the same privilege array
		int[] dimgrKeys = { 57, 155, 183 };
		MGR_PLGS.put("dimgr", new Privileges("dimgr", dimgrKeys, dimgrKeys));
		int[] srmgrKeys = { 148 };
		MGR_PLGS.put("srmgr", new Privileges("srmgr", srmgrKeys, srmgrKeys));
		int[] shmgrKeys = { 58 };
		MGR_PLGS.put("shmgr", new Privileges("shmgr", shmgrKeys, shmgrKeys));
		int[] lmgrKeys = { 177 };
		MGR_PLGS.put("lmgr", new Privileges("lmgr", lmgrKeys, lmgrKeys));
		MGR_PLGS.put("smgr", new Privileges("smgr", new int[] { 54 }, new int[] { 48, 175 }));

		// With empty id arrays the check loop in createAcessBlk never runs, so view and edit
		// report 1 for every user.
		Privileges dovPriv = new Privileges("dmgr", new int[] {}, new int[] {});
		MGR_PLGS.put("dmgr", dovPriv);

		int[] umgrKeys = { 50 };
		Privileges umgr = new Privileges("umgr", umgrKeys, umgrKeys);
		// Extra access controls sit beside view and edit in the same map; passing the name view or
		// edit here would replace that entry.
		umgr.addAccessControl("editSecurity", new int[] { 151 });
		umgr.addAccessControl("editMembership", new int[] { 154 });
		umgr.addAccessControl("editContacts", new int[] { 147 });
		umgr.addAccessControl("enableUser", new int[] { 174 });
		MGR_PLGS.put("umgr", umgr);

		int[] unusedKeys = { 50 };
		Privileges clmgr = new Privileges("clmgr", new int[] { 56 }, new int[] { 157 });
		clmgr.addAccessControl("loadProject", new int[] { 158 });
		clmgr.addAccessControl("idleProject", new int[] { 159 });
		MGR_PLGS.put("clmgr", clmgr);

		MGR_PLGS.put("wcmgr", new Privileges("wcmgr", new int[] { 109 }, new int[] { 109 }));
		MGR_PLGS.put("schmgr", new Privileges("schmgr", new int[] {}, new int[] {}));
		MGR_PLGS.put("profmgr", new Privileges("profmgr", new int[] {}, new int[] {}));
		MGR_PLGS.put("cjmgr", new Privileges("cjmgr", new int[] {}, new int[] {}));
		MGR_PLGS.put("cmgr", new Privileges("cmgr", new int[] {}, new int[] {}));
		MGR_PLGS.put("tmgr", new Privileges("tmgr", new int[] {}, new int[] {}));

		// The empty edit array makes edit report 1 for any user whenever this table is rendered.
		CNTR_PLGS.put("perfmon", new Privileges("perfmon", new int[] { 121 }, new int[] {}));
	}

	/**
	 * Child blocks are created in HashMap iteration order, so their order is not defined. Example:
	 * for smgr, edit is 1 only if both 48 and 175 pass checkUserPrivilege; the first failing id
	 * ends the loop and 0 is written.
	 */
	private void createAcessBlk(WebIServerSession session, Map<String, Privileges> privs, Block blk) throws Exception {
		for (final String key : privs.keySet()) {
			Block subBlk = BlockFactory.getInstance().newBlock();
			blk.getOrCreateProperty(key, "Block").setValue(subBlk);
			Privileges plg = privs.get(key);

			// 1 when the user holds every privilege listed for the access control
			for (final String action : plg.privileges.keySet()) {
				int[] privIds = plg.privileges.get(action);
				boolean isGranted = true;
				for (int i = 0; i < privIds.length; i++) {
					if (session.getFactory().checkUserPrivilege(privIds[i]) == false) {
						isGranted = false;
						break;
					}
				}
				subBlk.getOrCreateProperty(action, "Integer").setValue(isGranted ? 1 : 0);
			}
		}

	}

	/**
	 * Named set of access controls, each requiring a list of privileges.
	 */
	static class Privileges {
		/**
		 * map key: access control name, value: privileges required for it
		 */
		final Map<String, int[]> privileges = new HashMap<String, int[]>();
		final String name;

		/**
		 * Starts with no access controls, so getAccessControl returns null for view and edit until
		 * they are added.
		 */
		Privileges(String name) {
			this.name = name;
		}

		Privileges(String name, int[] viewPlgKeys, int[] editPlgKeys) {
			this.name = name;
			privileges.put(AC_VIEW, viewPlgKeys);
			privileges.put(AC_EDIT, editPlgKeys);
		}

		/**
		 * Stores the given array itself, so later changes to it show through; an existing name is
		 * replaced.
		 */
		void addAccessControl(String key, int[] privilege) {
			privileges.put(key, privilege);
		}

		int[] getAccessControl(String key) {
			return privileges.get(key);
		}
	}

}
