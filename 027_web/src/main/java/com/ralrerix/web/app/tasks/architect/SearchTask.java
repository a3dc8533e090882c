/*
 * Runs an object search against the server session tied to the request and writes the reply to the
 * task output. processRequest resolves the session ID and passes it with the request keys to
 * RunSearch. RunSearch builds one XML command from the task parameters and sends it. While the
 * reply is empty, it polls once a second with a follow-up command that carries the returned
 * message ID. A non-empty reply goes to the search converter from XMLJSONFactory, and an empty one
 * writes nothing. basicXMLBbuilder supplies the shared envelope that both commands are built
 * inside.
 */
package com.ralrerix.web.app.tasks.architect;

import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.web.tasks.TaskRequestMalformedException;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

import java.util.UUID;

public class SearchTask extends AbstractAppTask {

	private static final String PARAM_SCHEMAID = "schemaid";
	private static final String PARAM_OBJECTTYPES = "objecttypes";
	private static final String PARAM_SRCHACG = "accessgranted";
	private static final String PARAM_SRCHDOMAIN = "domain";
	private static final String PARAM_SRCHFLAGS = "flags";
	private static final String PARAM_SRCHNAME = "namepattern";
	private static final String PARAM_SRCHUSES = "uses";

	protected TaskParameterMetadata objectTypesTaskParam;
	protected TaskParameterMetadata schemaIDTaskParam;
	protected TaskParameterMetadata accessTaskParam;
	protected TaskParameterMetadata domainTaskParam;
	protected TaskParameterMetadata flagsTaskParam;
	protected TaskParameterMetadata nameTaskParam;
	protected TaskParameterMetadata usesTaskParam;

	/**
	 * Every parameter is registered as optional. Access, domain and flags fall back to the
	 * defaults given here. The empty-string defaults are what the equals("") checks below test
	 * for, so those optional parts of the command are skipped.
	 */
	public SearchTask() {
		super("This task saves the object from the metadata");

		addSessionStateParam(true, null);
		objectTypesTaskParam = addParameterMetadata(PARAM_OBJECTTYPES, "The object type to be searched", false, "");
		schemaIDTaskParam = addParameterMetadata(PARAM_SCHEMAID, "The schema id to be worked on", false, "");
		accessTaskParam = addParameterMetadata(PARAM_SRCHACG, "access granted on the searched objects", false, 5);
		domainTaskParam = addParameterMetadata(PARAM_SRCHDOMAIN, "domain of the searched objects", false, 2);
		flagsTaskParam = addParameterMetadata(PARAM_SRCHFLAGS, "flags of the searched objects", false, 1);
		nameTaskParam = addParameterMetadata(PARAM_SRCHNAME, "name pattern", false, "");
		usesTaskParam = addParameterMetadata(PARAM_SRCHUSES, "uses objects id1,type1; id2,tp2;", false, "");
	}

	@Override
	public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException {

		RequestKeys requestKeys = context.getRequestKeys();

		checkForRequiredParameters(requestKeys);
		// The session comes from the "sessionState" parameter that addSessionStateParam registered
		// in the constructor.
		WebIServerSession webIServerSession = context.getWebIServerSession("sessionState", null);

		String sessionID;

		try {
			sessionID = webIServerSession.getSessionID(false);
		} catch (WebObjectsException e) {
			throw new TaskException(e);
		}

		String xmlOutput = RunSearch(sessionID, requestKeys);

		// RunSearch ends with an empty string only after all its polls return nothing, so in that
		// case no output is written.
		if (!xmlOutput.equals("")) {
			XMLJSONFactory.getInstance().getXMLJSONConverter().populateSearchTaskOutputFromXML(context, output,
					xmlOutput);
		}
	}

	private String RunSearch(String sessino34, RequestKeys requestKeys) throws TaskException {
		String objectTypes = objectTypesTaskParam.getValue(requestKeys);
		String access = accessTaskParam.getValue(requestKeys);
		String domain = domainTaskParam.getValue(requestKeys);
		String flags = flagsTaskParam.getValue(requestKeys);
		String namePattern = nameTaskParam.getValue(requestKeys);
		String uses = usesTaskParam.getValue(requestKeys);

		XMLBuilder xmlb = basicXMLBbuilder();

		xmlb.addChild("srch");
		// Only the first 32 characters of the session ID go into the sid attribute, while the full
		// ID is still passed to sendXMLCommand. The poll command repeats the same cut.
		xmlb.addAttribute("sid", sessino34.substring(0, 32));

		String schemaId = schemaIDTaskParam.getValue(requestKeys);
		if (!schemaId.equals(""))
			xmlb.addAttribute("siid", schemaId);

		// Builds mi > in > oi to describe a new search object. The two closeElement calls below
		// return to mi, so sct becomes a sibling of in rather than a child of oi.
		xmlb.addChild("mi");
		xmlb.addAttribute("rfd", 1);
		xmlb.addChild("in");
		xmlb.addChild("oi");
		xmlb.addAttribute("id", 1);
		// A random UUID with its four hyphens removed gives a 32-character hex ID, which is new on
		// every call.
		String searchID = UUID.randomUUID().toString().replaceAll("-", "");
		xmlb.addAttribute("did", searchID);
		xmlb.addAttribute("ab", "");
		xmlb.addAttribute("des", "");
		xmlb.addAttribute("bodyDirty", 1);
		xmlb.addAttribute("n", "");
		xmlb.addAttribute("nct", "");
		xmlb.addAttribute("nmdt", "");
		xmlb.addAttribute("tp", 39);
		xmlb.addAttribute("stp", 0);
		xmlb.addAttribute("acg", 0);
		xmlb.addAttribute("sta", 0);
		xmlb.addAttribute("hid", 0);
		xmlb.addAttribute("mf", 1);
		xmlb.addAttribute("dirty", 1);
		xmlb.addAttribute("new", 1);

		xmlb.closeElement();
		xmlb.closeElement();

		// sct holds the search criteria. The dss and ub elements from the two Split helpers nest
		// inside it because it is still open when they run.
		xmlb.addChild("sct");
		xmlb.addAttribute("acg", access);
		xmlb.addAttribute("dmn", domain);
		xmlb.addAttribute("fg", 0);
		xmlb.addAttribute("mo", -1);
		xmlb.addAttribute("dirty", 1);
		xmlb.addAttribute("bbn", 1);
		xmlb.addAttribute("bct", -1);
		if (!namePattern.equals(""))
			xmlb.addAttribute("np", namePattern);

		SplitAndAddTypes(xmlb, objectTypes);
		SplitAndAddUses(xmlb, uses);

		// closeAll also closes the four envelope elements that basicXMLBbuilder left open.
		xmlb.closeAll();

		IntWrapper resultLength = new IntWrapper();
		StringWrapper messageId = new StringWrapper();
		String retvalue = null;
		try {
			retvalue = DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(xmlb.toString(), sessino34, null, 0,
					resultLength, messageId);

			// The message ID captured after the first send is reused in every poll.
			String msgId = messageId.toString();
			int counter = 0;
			// poll for the search results, once a second, up to 100 times
			while (retvalue.equals("") && counter < 100) {
				try {
					counter++;
					// An interrupted sleep is swallowed and polling continues. After 100 polls,
					// roughly 100 seconds, the loop stops and whatever the last reply was is
					// returned, possibly an empty string.
					Thread.currentThread().sleep(1000);
				} catch (Exception e) {
				}

				XMLBuilder xmlb2 = basicXMLBbuilder();

				// The gsr command asks for the results of the earlier message. Its fg attribute
				// carries the flags parameter, which the first command never uses, since its sct
				// fg is fixed at 0.
				xmlb2.addChild("gsr");
				xmlb2.addAttribute("sid", sessino34.substring(0, 32));
				xmlb2.addAttribute("mid", msgId);
				xmlb2.addAttribute("fg", flags);
				xmlb2.addAttribute("bb", 1);
				xmlb2.addAttribute("bc", -1);

				xmlb2.closeAll();
				retvalue = DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(xmlb2.toString(), sessino34,
						null, 0, resultLength, messageId);
			}

		} catch (MSTRWebAPIException e) {
			throw new TaskException(e);
		}
		return retvalue;
	}

	private void SplitAndAddTypes(XMLBuilder xmlb, String objectTypes) {
		if (objectTypes.equals("")) {
			return;
		}
		// Example: "4, 12" gives two dss elements with texts 4 and 12 after trimming. "4,,12"
		// still yields an empty middle dss, while trailing commas add none because split drops
		// trailing empty strings.
		String[] splitTypes = objectTypes.split("[,]");
		for (int i = 0; i < splitTypes.length; i++) {
			xmlb.addChild("dss");
			// Escaping keeps markup characters in a type value from changing the command
			// structure; for example, "a<b" becomes "a&lt;b".
			xmlb.addRawText(escapeXMLText(splitTypes[i].trim()));
			xmlb.closeElement();
		}
	}

	/**
	 * Replaces the five XML special characters with entity references and copies every other
	 * character unchanged. An empty input returns an empty string.
	 */
	private static String escapeXMLText(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private void SplitAndAddUses(XMLBuilder xmlb, String uses) throws TaskRequestMalformedException {
		if (uses.equals("")) {
			return;
		}
		// Example: "id1,3; id2,4;" splits into "id1,3" and " id2,4", since split drops the
		// trailing empty piece. That produces one ub with two oi children: did id1 with tp 3, and
		// did id2 with tp 4. Blank pieces between semicolons are skipped.
		String[] splitObjects = uses.split("[;]");
		xmlb.addChild("ub");
		for (int i = 0; i < splitObjects.length; i++) {
			if (splitObjects[i].trim().equals(""))
				continue;
			// Each non-blank piece must contain a comma. Otherwise one_object has a single element
			// and reading index 1 throws ArrayIndexOutOfBoundsException. Text after a second comma
			// is ignored.
			String[] one_object = splitObjects[i].trim().split("[,]");

			xmlb.addChild("oi");
			xmlb.addAttribute("did", one_object[0].trim());
			xmlb.addAttribute("tp", one_object[1].trim());
			xmlb.closeElement();
		}

		xmlb.closeElement();
	}

	/**
	 * Opens st > sst > st > cmd and leaves all four open, so callers add their command under cmd
	 * and finish with closeAll.
	 */
	private XMLBuilder basicXMLBbuilder() {
		XMLBuilder xmlb = new XMLBuilder();
		xmlb.addChild("st");

		xmlb.addChild("sst");

		xmlb.addChild("st");
		xmlb.addChild("cmd");
		return xmlb;
	}

}
