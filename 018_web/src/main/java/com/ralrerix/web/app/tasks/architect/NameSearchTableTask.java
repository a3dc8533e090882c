/*
 * Looks up metadata objects for an architect client in one of two modes. With a non-empty
 * namepattern, processRequest runs a name search, trying quick search first when tryQS is
 * non-zero. The reply is turned into Obj records by GetObjects and returned as an "es" list, with
 * a flag showing which search produced it. With an empty pattern, the "dependent" parameter is
 * read as JSON describing one object, a table search chosen by that object's type is run, and the
 * XML reply goes to the XML/JSON converter.
 */
package com.ralrerix.web.app.tasks.architect;

import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.web.app.tasks.architect.utils.ParserUtils;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NameSearchTableTask extends AbstractAppTask {
	public NameSearchTableTask() {
		super("This task searches the metadata to find objects by name");

		addSessionStateParam(true, null);
		schemaIDTaskParam = addParameterMetadata(PARAM_SCHEMAID,
				"The schema id to be worked on", false, "", "guid", null);
		nameTaskParam = addParameterMetadata(PARAM_SRCHNAME, "name pattern",
				false, "", "simplestring", null);
		dependentTaskParam = addParameterMetadata(PARAM_DEPEDENT,
				"dependent object", false, "", "string", null);
		// Defaults to 1, so quick search is attempted unless the client sends tryQS=0.
		tryQuickSearchTaskParam = addParameterMetadata(PARAM_TRY_QS,
				"try quick search", false, Integer.valueOf(1), "int", null);
	}

	private static final String PARAM_SCHEMAID = "schemaid";
	private static final String PARAM_SRCHNAME = "namepattern";
	private static final String PARAM_DEPEDENT = "dependent";
	private static final String PARAM_TRY_QS = "tryQS";
	private TaskParameterMetadata schemaIDTaskParam;
	private TaskParameterMetadata nameTaskParam;
	private TaskParameterMetadata dependentTaskParam;
	private TaskParameterMetadata tryQuickSearchTaskParam;

	public void processRequest(TaskRequestContext reqContext,
			TaskOutput outContent) throws TaskException {
		RequestKeys rk = reqContext.getRequestKeys();
		checkForRequiredParameters(rk);

		WebIServerSession webIServerSession = reqContext.getWebIServerSession(
				"sessionState", null);
		// Runs before any parameter value is read, so a user without privilege 5 is rejected
		// whatever the request contains.
		checkUserPrivilege(webIServerSession);

		String schemaID = (String) schemaIDTaskParam.getValue(rk);
		String name = (String) nameTaskParam.getValue(rk);
		String dependent = (String) dependentTaskParam.getValue(rk);
		// Any non-zero value, not only 1, enables the quick search attempt.
		boolean tryQS = tryQuickSearchTaskParam.getIntValue(rk) == 0 ? false
				: true;

		String sessionID;
		try {
			sessionID = webIServerSession.getSessionID(false);
		} catch (WebObjectsException e1) {
			throw new TaskException(e1);
		}

		String result = "";

		// The pattern parameter is declared with an empty-string default, so a request that leaves
		// it out takes the dependent-object path below.
		if (!name.equals("")) {
			// Created before the search so that RunDependentsSearch can record on it which search
			// mode produced the result.
			Block dependentsBlock = BlockFactory.getInstance().newBlock();
			result = RunDependentsSearch(sessionID, name, schemaID, tryQS,
					dependentsBlock);

			List<Obj> objs = GetObjects(result);
			BlockList objsBlockList = BlockFactory.getInstance()
					.newBlockList();

			for (Obj obj : objs) {
				objsBlockList.add(obj.getBlockInfo());
			}

			// Each Obj contributes a block holding n, the upper-cased did and tp.
			dependentsBlock.setOrCreateProperty("es", "List", objsBlockList);

			reqContext.setRootBlock(dependentsBlock,
					outContent.getPrimaryContent(true));
			return;
		}

		Obj node;
		try {
			// dependent must be a JSON object with string fields n and did and an integer tp, such
			// as {"n":"x","did":"y","tp":12}. A missing field fails inside the Obj constructor.
			node = new Obj(new JSONObject(dependent));
		} catch (com.ralrerix.web.app.tasks.architect.json.JSONException e) {
			throw new TaskException(e);
		}

		// Types other than 26 need a single search; type 26 uses the two-step search in
		// RunTableSearchColumn.
		if (node.type != 26) {
			result = RunTableSearchAttrFact(sessionID, schemaID, node);
			// When the search reply is empty, no root block is written.
			if (!result.equals(""))
				XMLJSONFactory
						.getInstance()
						.getXMLJSONConverter()
						.populateSearchTaskOutputFromXML(reqContext, outContent,
								result);

			return;
		}

		if (node.type == 26) {
			result = RunTableSearchColumn(sessionID, schemaID, node);
			if (!result.equals(""))
				XMLJSONFactory
						.getInstance()
						.getXMLJSONConverter()
						.populateSearchTaskOutputFromXML(reqContext, outContent,
								result);

			return;
		}

		Block r = BlockFactory.getInstance().newBlock();
		r.setOrCreateProperty("oi", "List", BlockFactory.getInstance()
				.newBlockList());
		reqContext.setRootBlock(r, outContent.getPrimaryContent(true));
	}

	/**
	 * Builds a search with one dss value of 15 and a single oi entry (the node's id and type)
	 * under us. The raw XML reply is returned for the caller to convert.
	 */
	private String RunTableSearchAttrFact(String sessionID, String schemaID,
			Obj node) throws TaskException {
		XMLBuilder reqBuilder = ParserUtils.basicSearchBbuilder(sessionID,
				schemaID);

		reqBuilder.addChild("sct");
		reqBuilder.addAttribute("acg", 5);
		reqBuilder.addAttribute("dmn", 2);
		reqBuilder.addAttribute("mo", -1);
		reqBuilder.addAttribute("dirty", 1);
		reqBuilder.addAttribute("bbn", 1);
		reqBuilder.addAttribute("bct", -1);

		reqBuilder.addChild("dss");
		reqBuilder.addRawText(Integer.toString(15));
		reqBuilder.closeElement();

		reqBuilder.addChild("us");
		reqBuilder.addChild("oi");
		reqBuilder.addAttribute("did", node.id);
		reqBuilder.addAttribute("tp", node.type);
		reqBuilder.closeElement();

		// us and sct are still open at this point; closeAll closes them so that toString yields
		// complete XML.
		reqBuilder.closeAll();

		return ParserUtils.ExecuteSearch(sessionID, reqBuilder, 3, 1);
	}

	/**
	 * Runs two searches. The first (dss 53) starts from node. Its results, parsed by GetObjects,
	 * become the oi entries of the second search (dss 15, fg 16), and only the second raw reply is
	 * returned. If the first search finds nothing, the second is sent with an empty us element.
	 */
	private String RunTableSearchColumn(String sessionID, String schemaID,
			Obj node) throws TaskException {
		XMLBuilder reqBuilder = ParserUtils.basicSearchBbuilder(sessionID,
				schemaID);

		reqBuilder.addChild("sct");
		reqBuilder.addAttribute("acg", 5);
		reqBuilder.addAttribute("dmn", 2);
		reqBuilder.addAttribute("mo", -1);

		reqBuilder.addAttribute("dirty", 1);
		reqBuilder.addAttribute("bbn", 1);
		reqBuilder.addAttribute("bct", -1);

		reqBuilder.addChild("dss");
		reqBuilder.addRawText(Integer.toString(53));
		reqBuilder.closeElement();

		reqBuilder.addChild("us");
		reqBuilder.addChild("oi");
		reqBuilder.addAttribute("did", node.id);
		reqBuilder.addAttribute("tp", node.type);
		reqBuilder.closeElement();

		reqBuilder.closeAll();

		List<Obj> objs = GetObjects(ParserUtils.ExecuteSearch(sessionID,
				reqBuilder, 3, 1));

		XMLBuilder facSearchBuilder = ParserUtils.basicSearchBbuilder(sessionID,
				schemaID);

		facSearchBuilder.addChild("sct");
		facSearchBuilder.addAttribute("acg", 5);
		facSearchBuilder.addAttribute("dmn", 2);
		facSearchBuilder.addAttribute("fg", Integer.toString(16));
		facSearchBuilder.addAttribute("mo", -1);

		facSearchBuilder.addAttribute("dirty", 1);
		facSearchBuilder.addAttribute("bbn", 1);
		facSearchBuilder.addAttribute("bct", -1);

		facSearchBuilder.addChild("dss");
		facSearchBuilder.addRawText(Integer.toString(15));
		facSearchBuilder.closeElement();

		facSearchBuilder.addChild("us");

		for (Obj obj : objs) {
			facSearchBuilder.addChild("oi");
			facSearchBuilder.addAttribute("did", obj.id);
			facSearchBuilder.addAttribute("tp", obj.type);
			facSearchBuilder.closeElement();
		}

		facSearchBuilder.closeAll();

		return ParserUtils.ExecuteSearch(sessionID, facSearchBuilder, 3, 1);
	}

	/**
	 * Wraps the name in wildcards, so "Cust" is sent as "*Cust*", and adds one dss child per type:
	 * four for {12,13,15,26}. It passes 768 instead of 3 as the first ExecuteSearch argument used
	 * by the table searches.
	 */
	private String RunRegularSearch(String sessionID, String name,
			String schemaID, int[] types) throws TaskException {

		XMLBuilder reqBuilder = ParserUtils.basicSearchBbuilder(sessionID,
				schemaID);
		reqBuilder.addChild("sct");
		reqBuilder.addAttribute("acg", 5);
		reqBuilder.addAttribute("dmn", 2);
		reqBuilder.addAttribute("fg", Integer.toString(1));
		reqBuilder.addAttribute("mo", -1);

		reqBuilder.addAttribute("dirty", 1);
		reqBuilder.addAttribute("bbn", 1);
		reqBuilder.addAttribute("bct", -1);

		reqBuilder.addAttribute("np", "*" + name + "*");

		for (int i = 0; i < types.length; i++) {
			reqBuilder.addChild("dss");
			reqBuilder.addRawText(Integer.toString(types[i]));
			reqBuilder.closeElement();
		}

		reqBuilder.closeAll();

		return ParserUtils.ExecuteSearch(sessionID, reqBuilder, 768, 1);
	}

	/**
	 * Sends a quick_search command nested in st/sst/st/cmd and returns its XML reply. Server
	 * errors arrive as MSTRWebAPIException so that RunDependentsSearch can choose whether to fall
	 * back. Unlike the regular search, the pattern is sent without added wildcards.
	 */
	private String RunQuickSearch(String sessionID, String searchStr,
			String schemaID, int[] types) throws MSTRWebAPIException {
		XMLBuilder reqBuilder = new XMLBuilder();
		reqBuilder.addChild("st");
		{
			reqBuilder.addChild("sst");
			{
				reqBuilder.addChild("st");
				{
					reqBuilder.addChild("cmd");
					{
						reqBuilder.addChild("quick_search");
						XMLUtils.appendResolvedSessionId(sessionID, reqBuilder);
						reqBuilder.addAttribute("siid", schemaID);
						reqBuilder.addAttribute("qscmd", "2");
						reqBuilder.addAttribute("np", searchStr, false);
						reqBuilder.addAttribute("sto", 0);
						reqBuilder.addAttribute("cn", -1);
						reqBuilder.addAttribute("qsr", 0);
						reqBuilder.addAttribute("outputType", 2);
						reqBuilder.addAttribute("imo", 1);

						// space-separated list of object types to search
						String typesAttr = "";
						for (int i = 0; i < types.length; i++)
							typesAttr = typesAttr.concat(Integer
									.toString(types[i]) + " ");
						// For {12,13,15,26} the loop builds "12 13 15 26 ", and trim drops the
						// trailing space.
						reqBuilder.addAttribute("types", typesAttr.trim(), false);
					}
				}
			}
		}
		reqBuilder.closeAll();

		return DSSXMLClassFactory.getServerSessionInstance()
				.sendXMLCommand(reqBuilder.toString(), sessionID, null, 0,
						new IntWrapper(), new StringWrapper());
	}

	/**
	 * Stores 1 on block under the tryQS key when the quick search result is returned, and 0 when
	 * the regular search runs. The response therefore shows which path produced the objects.
	 */
	private String RunDependentsSearch(String sessionID, String name,
			String schemaID, boolean tryQS, Block block) throws TaskException {
		String result = "";
		int[] types = { 12, 13, 15, 26 };

		if (tryQS) {
			try {
				result = RunQuickSearch(sessionID, name, schemaID, types);
				block.setOrCreateProperty(PARAM_TRY_QS, "Integer", 1);
				return result;
			} catch (MSTRWebAPIException e1) {
				block.setOrCreateProperty(PARAM_TRY_QS, "Integer", 0);
				// fall back to the regular search only for these quick search errors
				if (e1.getErrorCode() != -2147212154
						&& e1.getErrorCode() != -2147212073
						&& e1.getErrorCode() != -2147212163)
					throw new TaskException(e1);
				else {
					// The fallback reuses the same name and types. GetObjects reads either reply
					// shape, so the caller sees the same result type from both paths.
					result = RunRegularSearch(sessionID, name, schemaID, types);
				}
			}
		} else {
			block.setOrCreateProperty(PARAM_TRY_QS, "Integer", 0);
			result = RunRegularSearch(sessionID, name, schemaID, types);
		}
		return result;
	}

	/**
	 * Parses either reply format into Obj records in document order. Any parse or number-format
	 * failure becomes a TaskException; an empty string cannot be parsed as XML and is reported the
	 * same way.
	 */
	public static List<Obj> GetObjects(String rslt) throws TaskException {
		List<Obj> objs = new ArrayList<Obj>();

		try {
			InputStream objInputStream = new ByteArrayInputStream(
					rslt.getBytes("UTF-8"));

			SAXParserFactory factory = SAXSupport.newSAXParserFactory();
			SAXParser saxparser = SAXSupport.getInstance(factory);
			DefaultHandler dfHandler = new GetObjectsParser(objs);
			saxparser.parse(objInputStream, dfHandler);
		} catch (Exception e) {
			throw new TaskException(e);
		}

		return objs;
	}

	protected void checkUserPrivilege(WebIServerSession iServerSession)
			throws TaskException {
		boolean hasPrivilege = false;

		try {
			// On a lookup failure only the exception's message is kept in the TaskException.
			hasPrivilege = iServerSession.getFactory().checkUserPrivilege(5);
		} catch (WebObjectsException e) {
			throw new TaskException(e.getMessage());
		}

		if (hasPrivilege == false) {
			throw new TaskException(
					"Please make sure that the user has been granted the following privilege to use this task: Use Architect editors");
		}
	}

	/**
	 * Record of name, id and numeric type, built from reply XML or from the client's JSON and
	 * turned into response blocks.
	 */
	private static class Obj {
		String n = "";
		String id = "";
		int type = 0;

		public Obj() {
			n = "";
			id = "";
			type = 0;
		}

		public Obj(String name, String id, String type) {
			this.n = name;
			this.id = id;
			// A missing or non-numeric tp makes parseInt throw NumberFormatException.
			this.type = Integer.parseInt(type);
		}

		public Obj(JSONObject obj) throws TaskException {
			try {
				this.n = obj.getString("n");
				this.id = obj.getString("did");
				this.type = obj.getInt("tp");
			} catch (JSONException e) {
				throw new TaskException(e);
			}
		}

		public Block getBlockInfo() {
			Block b = BlockFactory.getInstance().newBlock();
			b.setOrCreateProperty("n", "String", n);
			// Only the output block gets the upper-cased id; the stored id keeps the case the
			// server sent.
			b.setOrCreateProperty("did", "String", id.toUpperCase());
			b.setOrCreateProperty("tp", "Integer", type);
			return b;
		}
	}

	/**
	 * Accepts two reply shapes. An oi element with a non-empty n attribute becomes an Obj straight
	 * from its n, did and tp attributes. An objects element starts a new Obj, which its did, n and
	 * tp child elements fill through characters. That Obj is appended when objects closes, and
	 * children inside an a element are skipped.
	 */
	private static class GetObjectsParser extends DefaultHandler {

		/**
		 * Each flag is true only between the start and end tags of its element, and characters
		 * fills the field whose flag is set.
		 */
		private boolean inQSObj = false, inQSa = false, inQSdid = false,
				inQSname = false, inQStype = false;
		private Obj obj;
		private List<Obj> objects;

		public GetObjectsParser(List<Obj> objs) {
			objects = objs;
		}

		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {

			if (qName.equalsIgnoreCase("oi")) {
				String name = attributes.getValue("n");

				// An oi element without a name falls through to the later checks, which ignore it.
				if (name != null && !name.equals("")) {
					Obj obj = new Obj(name, attributes.getValue("did"),
							attributes.getValue("tp"));
					objects.add(obj);

					return;
				}
			}

			if (qName.equalsIgnoreCase("objects")) {
				inQSObj = true;
				obj = new Obj();

				return;
			}

			if (qName.equalsIgnoreCase("a")) {
				inQSa = true;
				return;
			}

			// Tags nested in an a element are not read as fields, so a did or n inside a cannot
			// overwrite the object's own values.
			if (inQSObj && !inQSa) {
				if (qName.equalsIgnoreCase("did")) {
					inQSdid = true;
					return;
				}

				if (qName.equalsIgnoreCase("n")) {
					inQSname = true;
					return;
				}

				if (qName.equalsIgnoreCase("tp")) {
					inQStype = true;
					return;
				}
			}
		}

		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if (qName.equalsIgnoreCase("objects")) {
				inQSObj = false;
				// The Obj was created at the matching start tag, so each objects element adds
				// exactly one record. Missing fields keep their defaults of "" or 0.
				objects.add(obj);

				return;
			}

			if (qName.equalsIgnoreCase("a")) {
				inQSa = false;
				return;
			}

			if (inQSObj && !inQSa) {
				if (qName.equalsIgnoreCase("did")) {
					inQSdid = false;
					return;
				}

				if (qName.equalsIgnoreCase("n")) {
					inQSname = false;
					return;
				}

				if (qName.equalsIgnoreCase("tp")) {
					inQStype = false;
					return;
				}
			}
		}

		public void characters(char[] ch, int start, int length)
				throws SAXException {
			if (inQSdid) {
				obj.id = new String(ch, start, length);
				return;
			}

			if (inQSname) {
				obj.n = new String(ch, start, length);
				return;
			}

			if (inQStype) {
				String s = new String(ch, start, length);
				// tp text must be a whole number; anything else throws NumberFormatException,
				// which GetObjects wraps in a TaskException.
				obj.type = Integer.parseInt(s);
				return;
			}
		}
	};
}
