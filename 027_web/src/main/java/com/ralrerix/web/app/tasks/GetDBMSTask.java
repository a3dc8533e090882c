package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.objects.WebDBMS;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.objects.WebSearch;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.util.ArrayList;

/**
 * This Task searches for all the DBMS objects available in the MD and returns
 * an XML containing information about them.
 * 
 */
public class GetDBMSTask extends AbstractAppTask {
	private static final String VLDB_REPORT = "VLDB Report";
	private static final String DB_ROLE_DB_VERSION = "DBRole DB Version";
	private static final String DB_ROLE_DB_TYPE = "DBRole DB Type";

	public GetDBMSTask() {
		super(
				"This task searches for all the DBMS objects available in the MD and returns an XML containing information about them");
		addSessionStateParam(false, null);
	}

	public void processRequest(TaskRequestContext context, MarkupOutput output)
			throws TaskException {

		AppTaskRequestContext taskContext = ((AppTaskRequestContext) context);
		WebIServerSession webIServerSession = taskContext
				.getWebIServerSession("sessionState", null);

		WebObjectSource objectSource = webIServerSession.getFactory().getObjectSource();

		// create a search object for DBMS objects
		WebSearch webSearch = objectSource.getNewSearchObject();

		// set the object type to be searched: DBMS
		webSearch.types().add(new Integer(57));

		// set the search domain
		webSearch.setDomain(3);

		// The search runs synchronously, so the results can be read right after submit().
		webSearch.setAsync(false);

		WebFolder results = null;
		try {

			// set the flags to search objects
			webSearch.setFlags(24577);

			// submit the search
			webSearch.submit();

			// get the results
			results = webSearch.getResults();
		} catch (WebObjectsException e) {
			throw new TaskException(e);
		}

		ArrayList<WebDBMS> arrayList = new ArrayList<WebDBMS>();
		// Bit 4 of the granted access is the execute right; a DBMS is kept only when that bit is
		// set.
		int EXEC_RIGHT = 4;
		for (int i = 0; i < results.size(); i++) {
			WebDBMS dbms = (WebDBMS) results.get(i);
			if ((dbms.getAccessGranted() & EXEC_RIGHT) == EXEC_RIGHT) {
				// filter out those DBMS on which the user doesn't have EXECUTE
				// privilege
				arrayList.add(dbms);
			}
		}

		// construct the output XML
		XMLBuilder xml = new XMLBuilder();
		xml.addChild("dbmss");
		// "cn" holds the count after filtering, so it always equals the number of dbms children
		// that follow.
		xml.addAttribute("cn", arrayList.size());

		for (WebDBMS dbms : arrayList) {
			xml.addChild("dbms");
			xml.addAttribute("n", dbms.getName());
			xml.addAttribute("did", dbms.getID());
			try {
				// Each DBMS is expected to carry a "VLDB Report" property set with type and
				// version entries; the shown code has no fallback if they are absent.
				WebPropertySet dbms_prop_set = dbms.getPropertySets()
						.getItemByName(VLDB_REPORT);

				xml.addAttribute("db_type",
						dbms_prop_set.getItemByName(DB_ROLE_DB_TYPE).getValue());

				xml.addAttribute("db_ver", dbms_prop_set.getItemByName(
						DB_ROLE_DB_VERSION).getValue());

			} catch (WebObjectsException e) {
				throw new TaskException(e);
			}
			// Closes the element for this DBMS so that the next one becomes a sibling rather than
			// a child.
			xml.closeElement();
		}
		xml.closeAll();

		output.append(xml.toString());
	}
}
