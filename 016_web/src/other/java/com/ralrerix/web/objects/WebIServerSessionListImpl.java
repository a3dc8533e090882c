/*
 * Keeps the server sessions of a web session: it creates them, optionally as copies moved to
 * another project, server or port, and finds them by server, project or key. It also turns the
 * whole list into a flat state string and back. Every newSession variant adds the session to the
 * list and then marks it active. Server matching resolves names through the factory's cluster
 * admin, so a session on another node of the requested cluster still matches. saveState writes a
 * single session in that session's own format and larger lists as an "l" record with a shared
 * string table; restoreState reads either form and drops sessions whose server is not connected.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebTools;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

class WebIServerSessionListImpl extends WebSessionInfoListImpl implements
		WebIServerSessionList {
	private static final String CLASSNAME = "com.ralrerix.web.objects.WebIServerSessionListImpl";

	WebIServerSessionListImpl(WebObjectsFactory webobjectsfactory) {
		super(webobjectsfactory);
	}

	public WebIServerSession newSession() {
		WebIServerSessionImpl webiserversessionimpl = new WebIServerSessionImpl(
				factory, this);
		add(webiserversessionimpl);
		webiserversessionimpl.setActive();
		return webiserversessionimpl;
	}

	/**
	 * The source must be a WebIServerSessionImpl or the cast throws. The project is set after the
	 * copy so it overrides the copied value, and clearSession runs last so whatever it resets is
	 * not carried over from the source.
	 */
	public WebIServerSession newSession(WebIServerSession webiserversession, String s) {
		WebIServerSessionImpl webiserversessionimpl = new WebIServerSessionImpl(
				factory, this);
		((WebIServerSessionImpl) webiserversession).copySession(
				(WebSessionInfoImpl) webiserversession, webiserversessionimpl);
		webiserversessionimpl.setProjectName(s);
		webiserversessionimpl.clearSession();
		add(webiserversessionimpl);
		webiserversessionimpl.setActive();
		return webiserversessionimpl;
	}

	/**
	 * Argument order is project, server, port, which differs from the order of the setter calls
	 * below.
	 */
	public WebIServerSession newSession(WebIServerSession webiserversession, String s,
			String s1, int i) {
		WebIServerSessionImpl webiserversessionimpl = new WebIServerSessionImpl(
				factory, this);
		((WebIServerSessionImpl) webiserversession).copySession(
				(WebSessionInfoImpl) webiserversession, webiserversessionimpl);
		webiserversessionimpl.setServerName(s1);
		webiserversessionimpl.setServerPort(i);
		webiserversessionimpl.setProjectName(s);
		webiserversessionimpl.clearSession();
		add(webiserversessionimpl);
		webiserversessionimpl.setActive();
		return webiserversessionimpl;
	}

	/**
	 * Adds an already built session as is, without copying or clearing it.
	 */
	public void newSession(WebIServerSessionImpl webiserversessionimpl) {
		add(webiserversessionimpl);
		webiserversessionimpl.setActive();
	}

	/**
	 * Builds the set of acceptable node names: all nodes of the cluster found for s, or just s
	 * when no cluster is found. It then keeps every session whose server, mapped to its cluster
	 * node name where one exists, equals one of those names ignoring case. For example, with nodes
	 * "A" and "B", a session whose server resolves to "b" matches.
	 */
	private ArrayList findSessionsByServer(String s, int i) {
		WebClusterAdmin webclusteradmin = factory.getClusterAdmin();
		WebCluster webcluster = null;
		String as[] = null;
		try {
			webcluster = webclusteradmin.getCluster(s);
		} catch (WebObjectsException webobjectsexception) {
			Object aobj2[] = { s };
			Log.logger
					.logp(
							Level.WARNING,
							"com.ralrerix.web.objects.WebIServerSessionListImpl",
							"findSessionsByServer",
							"Failed to get cluster",
							webobjectsexception);
		}
		String as1[];
		if (webcluster != null) {
			as1 = new String[webcluster.size()];
			for (int j = 0; j < webcluster.size(); j++)
				try {
					as1[j] = webcluster.get(j).getNodeName();
				} catch (WebObjectsException webobjectsexception2) {
					Log.logger
							.logp(
									Level.WARNING,
									"com.ralrerix.web.objects.WebIServerSessionListImpl",
									"findSessionsByServer",
									"Failed to get cluster node from cluster",
									webobjectsexception2);
				}

		} else {
			as1 = (new String[] { s });
		}
		ArrayList arraylist = new ArrayList();
		if (as1 != null)
			for (int k = 0; k < size(); k++) {
				WebIServerSession webiserversession = (WebIServerSession) get(k);
				// Falls back to the raw server name when the node lookup returns null or fails.
				String s1 = webiserversession.getServerName();
				String s2 = s1;
				try {
					WebClusterNode webclusternode = webclusteradmin
							.getClusterNode(s1);
					if (webclusternode != null)
						s2 = webclusternode.getNodeName();
				} catch (WebObjectsException webobjectsexception1) {
					Log.logger
							.logp(
									Level.WARNING,
									"com.ralrerix.web.objects.WebIServerSessionListImpl",
									"findSessionsByServer",
									(new StringBuilder())
											.append("Failed to get cluster for name: ")
											.append(s1).toString(),
									webobjectsexception1);
				}
				boolean flag = false;
				for (int l = 0; l < as1.length; l++) {
					if (!as1[l].equalsIgnoreCase(s2))
						continue;
					flag = true;
					break;
				}

				if (flag)
					arraylist.add(webiserversession);
			}

		return arraylist;
	}

	public WebIServerSession[] getByServer(String s, int i) {
		ArrayList arraylist = findSessionsByServer(s, i);
		return (WebIServerSession[]) (WebIServerSession[]) arraylist
				.toArray(new WebIServerSession[arraylist.size()]);
	}

	/**
	 * Comparison is exact and case-sensitive.
	 */
	public WebIServerSession[] getByProject(String s) {
		ArrayList arraylist = new ArrayList();
		for (int i = 0; i < size(); i++) {
			WebIServerSession webiserversession = (WebIServerSession) get(i);
			if (s.equals(webiserversession.getProjectName()))
				arraylist.add(webiserversession);
		}

		return (WebIServerSession[]) (WebIServerSession[]) arraylist
				.toArray(new WebIServerSession[arraylist.size()]);
	}

	/**
	 * A throwaway session carrying only server and port is used to look up the project ID for name
	 * s1. If the lookup fails, s2 stays null and only the name check applies. The loop runs
	 * backwards so removals do not shift the elements still to be visited, and a second remove of
	 * the same session does nothing.
	 */
	public WebIServerSession[] getByServerProject(String s, int i, String s1) {
		List arraylist = findSessionsByServer(s, i);
		WebIServerSession webiserversession = WebObjectsFactory.getInstance()
				.getIServerSession();
		String s2 = null;
		webiserversession.setServerName(s);
		webiserversession.setServerPort(i);
		try {
			s2 = WebProjectLookup.getInstance().getProjectID(webiserversession,
					s1);
		} catch (Exception exception) {
		}
		for (int j = arraylist.size() - 1; j >= 0; j--) {
			WebIServerSession webiserversession2 = (WebIServerSession) arraylist
					.get(j);
			try {
				if (s2 != null
						&& StringUtils.isNotEqual(s2, webiserversession2
								.getProjectID()))
					arraylist.remove(webiserversession2);
			} catch (WebObjectsException webobjectsexception) {
			}
			if (StringUtils.isNotEqual(s1, webiserversession2.getProjectName()))
				arraylist.remove(webiserversession2);
		}

		return (WebIServerSession[]) (WebIServerSession[]) arraylist
				.toArray(new WebIServerSession[arraylist.size()]);
	}

	/**
	 * Returns the first session whose key equals s, or null when none does.
	 */
	public WebIServerSession getByKey(String s) {
		for (int i = 0; i < size(); i++) {
			WebIServerSession webiserversession = (WebIServerSession) get(i);
			if (s.equals(webiserversession.getKey()))
				return webiserversession;
		}

		return null;
	}

	public void saveState(StringBuffer stringbuffer, int i, int j) {
		saveState(stringbuffer, i);
	}

	/**
	 * For three sessions the output is "l", i, 3, then an active flag and the session state for
	 * each session, then the string table. An empty list writes "l", i, 0 and no table.
	 */
	public void saveState(StringBuffer stringbuffer, int i) {
		int j = size();
		if (j == 1) {
			String s = get(0).saveState(i);
			stringbuffer.append(s);
		} else {
			FlatStateSerializer flatstateserializer = new FlatStateSerializer();
			flatstateserializer.addStr("l");
			flatstateserializer.addInt(i);
			flatstateserializer.addInt(j);
			if (j > 0) {
				// Sessions store repeated strings once in this shared table, and the table is
				// written after every session.
				StateStringTable statestringtable = new StateStringTable();
				for (int k = 0; k < j; k++) {
					WebIServerSessionImpl webiserversessionimpl = (WebIServerSessionImpl) get(k);
					flatstateserializer.addBoolean(webiserversessionimpl
							.isActive());
					webiserversessionimpl.saveSessionState(flatstateserializer,
							i, statestringtable);
				}

				statestringtable.appendState(flatstateserializer);
			}
			stringbuffer.append(flatstateserializer.getState());
		}
	}

	/**
	 * Passes 1 as the integer that saveState hands to each session.
	 */
	public String saveState() {
		return saveState(1);
	}

	public String saveState(int i) {
		StringBuffer stringbuffer = new StringBuffer();
		saveState(stringbuffer, i);
		return stringbuffer.toString();
	}

	public boolean restoreState(SAXSupport saxsupport, String s, String s1,
			String s2, Attributes attributes) {
		throw new UnsupportedOperationException(
				"XML format for session list savestate not supported.");
	}

	/**
	 * reset runs first so that only restored sessions remain; null or empty input leaves the list
	 * empty. The method returns true in every case that does not throw.
	 */
	public boolean restoreState(String s) {
		reset();
		if (s == null || s.length() == 0)
			return true;
		FlatStateTokenizer flatstatetokenizer = new FlatStateTokenizer(s);
		String s1 = flatstatetokenizer.nextStr();
		if ("l".equals(s1)) {
			int i = flatstatetokenizer.nextInt();
			int j = flatstatetokenizer.nextInt();
			if (j > 0) {
				WebIServerSession webiserversession = null;
				for (int k = 0; k < j; k++) {
					WebIServerSessionImpl webiserversessionimpl = new WebIServerSessionImpl(
							factory, this);
					// The active flag is read before the session state, in the same order
					// saveState wrote them.
					boolean flag = flatstatetokenizer.nextBoolean();
					webiserversessionimpl.restoreSessionFromListState(
							flatstatetokenizer, i, true);
					// A session whose server is not connected is skipped only after its tokens are
					// consumed, so the tokenizer stays aligned for the next session and the string
					// table.
					if (!WebTools.isConnected(
							webiserversessionimpl.getServerName(),
							webiserversessionimpl.getServerPort())) {
						continue;
					}
					add(webiserversessionimpl, Integer
							.parseInt(webiserversessionimpl.getKey()));
					// If several sessions were saved as active, the last one kept wins. It is
					// activated only after every kept session has resolved its strings.
					if (flag)
						webiserversession = webiserversessionimpl;
				}

				// The table is read after all sessions because it was written last, and only kept
				// sessions resolve their strings from it.
				StateStringTable statestringtable = new StateStringTable();
				statestringtable.restoreState(flatstatetokenizer);
				for (int l = 0; l < size(); l++)
					((WebIServerSessionImpl) get(l))
							.resolveCachedStrings(statestringtable);

				if (webiserversession != null) {
					WebIServerSessionImpl webiserversessionimpl1 = (WebIServerSessionImpl) webiserversession;
					webiserversessionimpl1.setActive();
				}
			}
		} else {
			// A first token other than "l" means the string is a single session's state, so the
			// whole string goes to that session's restoreState.
			WebIServerSessionImpl webiserversessionimpl2 = new WebIServerSessionImpl(
					factory, this);
			webiserversessionimpl2.restoreState(s);
			add(webiserversessionimpl2, Integer
					.parseInt(webiserversessionimpl2.getKey()));
			webiserversessionimpl2.setActive();
		}
		return true;
	}

	/**
	 * Maps strings to small integer indices so repeated strings are serialized once.
	 */
	static class StateStringTable {

		/**
		 * Linear search returns the first index of s; adding "a", "b", "a" returns 0, 1, 0.
		 */
		int addValue(String s) {
			int i = stringTable.indexOf(s);
			if (i == -1) {
				stringTable.add(s);
				i = stringTable.size() - 1;
			}
			return i;
		}

		/**
		 * An index that is not a number or is out of range gives "" instead of an exception.
		 */
		String get(String s) {
			String s1;
			try {
				s1 = get(Integer.parseInt(s));
			} catch (Exception exception) {
				s1 = "";
			}
			return s1;
		}

		String get(int i) {
			return (String) stringTable.get(i);
		}

		void appendState(FlatStateSerializer flatstateserializer) {
			flatstateserializer.addInt(stringTable.size());
			for (int i = 0; i < stringTable.size(); i++)
				flatstateserializer.addStr((String) stringTable.get(i));

		}

		/**
		 * Appends to the existing entries, so it is used only on a freshly constructed table.
		 */
		void restoreState(FlatStateTokenizer flatstatetokenizer) {
			int i = flatstatetokenizer.nextInt();
			for (int j = 0; j < i; j++)
				stringTable.add(flatstatetokenizer.nextStr());

		}

		ArrayList stringTable;

		StateStringTable() {
			stringTable = new ArrayList();
		}
	}
}
