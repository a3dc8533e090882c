/*
 * Builds a JavaScript file that registers a table of named web events, each with its numeric id
 * and argument list, read from two event-definition XML files. main parses both XML files into
 * static DOM documents. generateJavaScriptFile then uses the scope number to choose one of twelve
 * group methods, and that method calls generateEvent once for each event name. generateEvent looks
 * up the event's arguments by id, first in the first document and, only if that finds nothing, in
 * the second, and adds a JSON entry to one shared GenericJsonGenerator. The finished object is
 * written as a single addEvent call on mstrUpdateManager, followed by a constructor stub named
 * after the output file.
 */
package com.ralrerix.web.app;

import com.ralrerix.utils.GenericJsonGenerator;
import com.ralrerix.utils.HashList;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.concurrent.ReadWriteLock;
import com.ralrerix.utils.concurrent.ReadWriteLockFactory;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.XMLSupportException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * All members are static and main drives them. The two parsed documents live in static fields, so
 * one run of main produces one output file for one scope, and the generate methods depend on main
 * having filled those fields first.
 */
public class UpdateManagerHelper {
	
	/**
	 * Lock taken from the shared factory. This class only ever takes its read lock, and only
	 * around writing the output file, not around parsing or building the event table.
	 */
	private static ReadWriteLock lock = ReadWriteLockFactory.getInstance().createLock();
	
	private static final String CLASS_NAME = UpdateManagerHelper.class.getName();
	
	/**
	 * Event definitions parsed by main, searched first by getEventArguments. Both documents stay
	 * null until main sets them, so the generate methods cannot run on their own.
	 */
	private static Document _mdBeanEventsDoc;
	/**
	 * Fallback definitions, searched only when the first document yields no arguments for an id.
	 */
	private static Document _appBeanEventsDoc;

	/**
	 * args[0] and args[1] are the two XML definition paths, args[2] is the output path and args[3]
	 * is the scope number. Both files are parsed before the scope is read, so a non-numeric scope
	 * makes Integer.parseInt throw NumberFormatException only after both parses have succeeded.
	 */
	public static void main (String[] args) {
		// With fewer than four arguments it prints the usage text and exits with status -1.
		// Arguments beyond the fourth are ignored.
		if (args.length < 4) {
			System.out.println("Wrong usage !!!!");
			System.out.println("Argument 1: Name of the sdk events xml definition file.");
			System.out.println("Argument 2: Name of the spp events xml definition file.");
			System.out.println("Argument 3: Name of the output javascript file.");
			System.out.println("Argument 4: Scope of the javascript to be generated.");
			System.exit(-1);
		}
		// Only the paths are read here. The output file is not opened until every event has been
		// generated, so a failure during generation leaves any existing output file untouched.
		String mdBeanEventsFile = args[0];
		String appBeanEventsFile = args[1];
		String javaScriptFile = args[2];
		// A parse failure is logged at SEVERE with the XMLSupportException error code, the path
		// and the message, then rethrown unchecked. Because this file is parsed first, the second
		// file is never read after such a failure.
		try {
			_mdBeanEventsDoc = DOMSupport.newInstance().parse(new File(mdBeanEventsFile));
		} catch (XMLSupportException e) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "main", new StringBuilder().append("(").append(e.getErrorCode()).append(") ").append("Error parsing the xml information available at ").append(mdBeanEventsFile).append(": ").append(e.getMessage()).toString());
			throw new WebAppConfigurationRuntimeException(e);
		}
		// Same handling for the second file. If this parse fails, the first document is already
		// stored in its static field.
		try {
			_appBeanEventsDoc = DOMSupport.newInstance().parse(new File(appBeanEventsFile));
		} catch (XMLSupportException e) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "main", new StringBuilder().append("(").append(e.getErrorCode()).append(") ").append("Error parsing the xml information available at ").append(appBeanEventsFile).append(": ").append(e.getMessage()).toString());
			throw new WebAppConfigurationRuntimeException(e);
		}
		int scope = Integer.parseInt(args[3]);
		generateJavaScriptFile(javaScriptFile, scope);
	}
	
	/**
	 * Name of the JavaScript object whose addEvent method receives the generated table. It
	 * prefixes the first line written to the output file.
	 */
	public static final String javascriptObject = "mstrUpdateManager";
	
	/**
	 * Fills one generator with the events for scope_type, then writes it out under the read lock.
	 * A scope outside 1 to 12 matches no case, so no events are added, but the file is still
	 * created and written from the empty generator.
	 */
	private static void generateJavaScriptFile(String javaScriptFile, int scope_type) {
		// A fresh generator for each run. Every group method and shared sub-group receives this
		// same instance and adds its entries to it.
		GenericJsonGenerator eventObj = new GenericJsonGenerator();
		
		// Some sub-groups are called from several group methods, but within one run only one case
		// executes, so the output holds exactly the events reachable from that single group
		// method.
		switch(scope_type) {
			case 1: {
				generateRWEvents(eventObj);
			} break;
			case 2: {
				generateReportEvents(eventObj);
			} break;
			case 3: {
				generateDocumentEvents(eventObj);
			} break;	
			case 4: {
				generateAdminEvents(eventObj);
			} break;	
			case 5: {
				generateFilterEvents(eventObj);
			} break;	
			case 6: {
				generatePromptEvents(eventObj);
			} break;	
			case 7: {
				generateFolderBrowserEvents(eventObj);
			} break;
			case 8: {
				generateCreateReportEvents(eventObj);
			} break;
			case 9: {
				generateInboxEvents(eventObj);
			} break;	
			case 10: {
				generateEditSubscriptionEvents(eventObj);
			} break;	
			case 11: {
				generateSubscriptionsFolderEvents(eventObj);
			} break;	
			case 12: {
				generateImportEvents(eventObj);
			} break;	
		}
		
		// The read lock is taken only after the event table is complete, so it guards just the
		// file creation and the two writes. The inner finally releases it whether or not writing
		// fails.
		try {
			lock.readLock().acquire();
			
			PrintWriter writer = null;
			
			try {
				// FileWriter creates or truncates the file. Only this constructor can raise the
				// IOException caught below, because PrintWriter's println records write errors
				// internally instead of throwing them.
				writer = new PrintWriter(new BufferedWriter(new FileWriter(javaScriptFile)));
				// The whole table goes out on one line, of the form
				// mstrUpdateManager.addEvent({...});.
				writer.println(javascriptObject + ".addEvent(" + eventObj.toString() + ");");
				// The class name is the part of the path between the last '/' and the last '.'.
				// For example, 'scripts/RWEvents.js' gives 'RWEvents'. With no '/' the start index
				// is 0. The path needs a '.' after its last '/', or substring throws
				// StringIndexOutOfBoundsException.
				String className = javaScriptFile.substring(javaScriptFile.lastIndexOf('/') + 1, javaScriptFile.lastIndexOf('.'));
				// For 'RWEvents' the second line reads RWEventsObj.prototype = new Object();
				// function RWEventsObj (){}.
				writer.println(className + "Obj.prototype = new Object(); function " + className + "Obj (){}");
			} catch (IOException e) {
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "generateJavaScriptFile", "EXCEPTION", e);
				throw new WebAppConfigurationRuntimeException (e);
			} finally {
			    // writer stays null when the FileWriter constructor fails, so close is skipped in
			    // that case.
			    if (writer != null) {
			    	writer.close();
			    }
			    
			    // Released after close, so the file has been flushed and closed before the lock is
			    // given up.
			    lock.readLock().release();
			}
		} catch (InterruptedException e) {
			throw new MSTRUncheckedException(e);
		} finally {
			// Runs on every exit, exceptions included, and logs RETURN only when FINE is enabled.
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASS_NAME, "generateJavaScriptFile", "RETURN");
			}
		}
	}
	
	
	/**
	 * Scope 11. Each call adds one named entry whose arguments come from whichever XML document
	 * defines that id.
	 */
	private static void generateSubscriptionsFolderEvents (GenericJsonGenerator eventObj) {
		generateEvent("REPORT_INIT_FROM_SUBSCRIPTION", 4058, eventObj);
		generateEvent("DOCUMENT_INIT_FROM_SUBSCRIPTION", 32008, eventObj);
		generateEvent("RW_INIT_FROM_SUBSCRIPTION", 2048026, eventObj);
		generateEvent("RW_EXPORT", 3103, eventObj);
		generateEvent("EDIT_INBOX_SUBSCRIPTION", 3129, eventObj);
		generateEvent("EDIT_MOBILE_SUBSCRIPTION", 3133, eventObj);
		generateEvent("EDIT_EMAIL_SUBSCRIPTION", 3035, eventObj);
		generateEvent("EDIT_FILE_SUBSCRIPTION", 3073, eventObj);
		generateEvent("EDIT_PRINT_SUBSCRIPTION", 3075, eventObj);
		generateEvent("EDIT_PERSONAL_VIEW_SUBSCRIPTION", 3173, eventObj);
		generateEvent("DELETE_SUBSCRIPTION", 128001, eventObj);
		generateEvent("SORT_SUBSCRIPTIONS", 128002,	eventObj);
		generateEvent("CONVERT_TO_DOCUMENT", 3104, eventObj);
	}
	
	/**
	 * Scope 10. Besides its own events, this scope pulls in three shared groups: contact browser,
	 * threshold editor and expression events. A change to any of those groups also changes this
	 * scope's output.
	 */
	private static void generateEditSubscriptionEvents(GenericJsonGenerator eventObj) {
		generateEvent("SHOW_BEAN", 5010, eventObj);
		generateSubscriptionContactBrowserEvents(eventObj);
		generateThresholdEditorEvents(eventObj);
		generateExpressionEvents(eventObj);
		generateEvent("SAVE_SUBSCRIPTION_EMAIL", 256001, eventObj);
		generateEvent("SAVE_SUBSCRIPTION_MOBILE", 256019, eventObj);
		generateEvent("SET_SUBSCRIPTION_EMAIL_PROPERTIES", 256003, eventObj);
		generateEvent("SET_SUBSCRIPTION_MOBILE_PROPERTIES", 256020, eventObj);
		generateEvent("NC_SUBS_CONFIRM", 3107, eventObj);
		generateEvent("SUBSCRIPTION_CANCEL", 256004, eventObj);
		generateEvent("SET_ALERT_CONTENT", 256018, eventObj);
		generateEvent("SET_CURRENT_TAB", 49001, eventObj);
		generateEvent("PROCESS_ALL_PROMPTS", 8008, eventObj);
	}
	
	/**
	 * Scope 4. Every event here comes from a direct generateEvent call; no shared group is used.
	 */
	private static void generateAdminEvents(GenericJsonGenerator eventObj) {
		generateEvent("RETURN_TO", 3026, eventObj);
		generateEvent("SET_CURRENT_TAB", 49001, eventObj);
		generateEvent("SAVE_USER_ENTITY", 32768007, eventObj);
		generateEvent("MODIFY_USER_ENTITY_BASIC", 32768001,	eventObj);
		generateEvent("MODIFY_USER_ENTITY_AUTH", 32768002, eventObj);
		generateEvent("MODIFY_USER_PRIVILEGES", 32768003, eventObj);
		generateEvent("MODIFY_ENTITY_PARENTS", 32768005, eventObj);
		generateEvent("MODIFY_ENTITY_MEMBERS", 8192001, eventObj);
		generateEvent("MODIFY_SECURITY_FILTERS", 32768004, eventObj);
		generateEvent("SET_SELECTED_ENTITIES", 91008, eventObj);
		generateEvent("MODIFY_ANALYSIS_QUOTAS", 32768014, eventObj);
		generateEvent("SEARCH_SELECTOR_ELEMENTS", 91002, eventObj);
		// SELECT_USER_ENTITES reuses id 91008 of SET_SELECTED_ENTITIES. Arguments are looked up by
		// id alone, so both names get separate entries with the same i, n and p.
		generateEvent("SELECT_USER_ENTITES", 91008, eventObj);
		generateEvent("CLEAR_USER_ENTITES", 91007, eventObj);
		generateEvent("UPDATE_PROJECT_ID", 97001, eventObj);
		generateEvent("SET_OBJECT_ID", 1001, eventObj);
		generateEvent("SET_SECURITY_FILTER_FOLDER", 2001, eventObj);
		// INIT_AS_NEW and SAVE_SECURITY_ROLE carry the largest ids in this scope, 1048576003 and
		// 1048576002.
		generateEvent("INIT_AS_NEW", 1048576003, eventObj);
		// SEARCH_CONTACTS shares id 100001 with CONTACT_BROWSER_SET_SEARCH, which the contact
		// browser group adds for other scopes.
		generateEvent("SEARCH_CONTACTS", 100001, eventObj);
		generateEvent("UPDATE_CONTACT_SELECTIONS", 107001, eventObj);
		generateEvent("SAVE_CONTACT_SELECTIONS", 107002, eventObj);
		generateEvent("NEW_ADDRESS", 64004, eventObj);
		generateEvent("EDIT_ADDRESS", 64005, eventObj);
		generateEvent("DELETE_ADDRESS", 64002, eventObj);
		generateEvent("SAVE_ADDRESS", 64001, eventObj);
		generateEvent("SET_DEFAULT_ADDRESS", 64006,	eventObj);
		generateEvent("CANCEL_ADDRESS", 64007, eventObj);
		generateEvent("MODIFY_SECURITY_ROLE", 4105001, eventObj);
		generateEvent("SAVE_SECURITY_ROLE", 1048576002,	eventObj);
		generateEvent("SET_SECURITY_ROLE_PROJECT_ID", 102005, eventObj);
		generateEvent("SET_SECURITY_ROLE_ENTITIES", 102004,	eventObj);
		generateEvent("CLEAR_SECURITY_ROLE_ENTITIES", 102003, eventObj);
		generateEvent("DELETE_ENTITY_OBJECT", 16384001,	eventObj);
	}
	
	/**
	 * Scope 3. The contact browser group is added in the middle of this scope's own events.
	 */
	private static void generateDocumentEvents(GenericJsonGenerator eventObj) {
		generateEvent("SHOW_BEAN", 5010, eventObj);
		generateEvent("SWITCH_SCREEN_MODE", 5026, eventObj);
		generateEvent("SET_PERMANENT_BROWSER_SETTING", 5008, eventObj);
		generateSubscriptionContactBrowserEvents(eventObj);
		generateEvent("PROCESS_ALL_PROMPTS", 8008, eventObj);
		generateEvent("CONVERT_TO_DOCUMENT", 3104, eventObj);
	}
	
	/**
	 * Scope 7, made of direct calls only.
	 */
	private static void generateFolderBrowserEvents(GenericJsonGenerator eventObj) {
		generateEvent("EXPAND_NODE", 93001, eventObj);
		generateEvent("SELECT_NODE", 93002, eventObj);
		generateEvent("SET_PERMANENT_BROWSER_SETTING", 5008, eventObj);
		generateEvent("SET_SESSION_BROWSER_SETTING", 5028,	eventObj);
		generateEvent("SHOW_BEAN", 5010, eventObj);
		generateEvent("DELETE_OBJECT", 2004, eventObj);
		generateEvent("CREATE_NEW_FILTER", 3113, eventObj);
		generateEvent("CREATE_NEW_PROMPT", 3118, eventObj);
		generateEvent("RENAME_OBJECT", 2007, eventObj);
		generateEvent("CONVERT_TO_DOCUMENT", 3104, eventObj);
		generateEvent("OPEN_IMPORT", 3137, eventObj);
		generateEvent("OPEN_IMPORT_ENTRY", 3172, eventObj);
		generateEvent("SET_PREFERENCE", 5003, eventObj);
	}
	
	/**
	 * Finds the first event element under /eventHandlers/eventHandler/events/event whose id
	 * attribute equals id written in decimal. It then appends one pair for each argument child in
	 * document order, keyed by the argument's id attribute with its name attribute as the value.
	 * If no event matches, arguments is left unchanged. Each call walks the whole document again;
	 * nothing is cached between events.
	 */
	private static void getArgumentsFromXML(int id, Document doc, HashList<String, String> arguments) {
		DOMSupport domSupport = DOMSupport.newInstance();
		NodeList eventNodes = domSupport.getDescendents(doc, "/eventHandlers/eventHandler/events/event");
		Node event = null;
		Element e;
		// Matching is by string, so id 4001 matches id="4001" but not id="04001" or id=" 4001".
		String idStr = String.valueOf(id);
		for (int j=0; j<eventNodes.getLength(); j++) {
			e = (Element) eventNodes.item(j);
			// The loop stops at the first match, so a later event with the same id in this
			// document is never read.
			if(idStr.equals(e.getAttribute("id"))) {
				event = eventNodes.item(j);
				break;
			}
		}

		if(event != null) {
			// Get the arguments
			NodeList argumentNodes = domSupport.getDescendents(event, "./arguments/argument");
			Element argElement;
			// Pairs are appended to the caller's list, so anything already in it is kept ahead of
			// these.
			for (int i=0; i<argumentNodes.getLength(); i++) {
				argElement = (Element) argumentNodes.item(i);
				arguments.add(argElement.getAttribute("id"), argElement.getAttribute("name"));
			}
		}
	}
	
	/**
	 * Builds the argument list for one event id. The second document is searched only when the
	 * first adds nothing. As a result, an event found in the first document but declaring no
	 * arguments also falls through to the second. An id absent from both documents yields an empty
	 * list, and the event is still emitted.
	 */
	private static HashList<String, String> getEventArguments(int id) {
		HashList<String, String> arguments = new HashList<String, String>();
		getArgumentsFromXML(id, _mdBeanEventsDoc, arguments);
		if(arguments.size() == 0) {
			getArgumentsFromXML(id, _appBeanEventsDoc, arguments);
		}
		return arguments;
	}
	
	/**
	 * Adds one entry, named name, to eventObj. Its value is an object whose i is the id, whose n
	 * holds the argument names and whose p holds the argument ids, both written as array text in
	 * matching order.
	 */
	private static void generateEvent(String name, int id, GenericJsonGenerator eventObj) {
		HashList<String, String> arguments = getEventArguments(id);
		
		GenericJsonGenerator eventInfo = new GenericJsonGenerator();
		// i gets the int id as passed. The largest id in this class, 1048576006, is well below
		// Integer.MAX_VALUE (2147483647).
		eventInfo.setProperty("i", id);

		StringBuilder paramStr = new StringBuilder();
		StringBuilder paramNameStr = new StringBuilder();
		// Builds both lists in one pass, so position j in p and in n always refers to the same
		// argument. Each value is wrapped in single quotes as it stands, with a comma between
		// items but not after the last. For example, arguments ('1','objectID') and ('2','type')
		// give '1','2' and 'objectID','type'.
		for (int j=0; j<arguments.size(); j++) {
			paramStr.append("'").append(arguments.getKey(j)).append("'");
			paramNameStr.append("'").append(arguments.get(j)).append("'");
			if(j<arguments.size()-1) {
				paramStr.append(",");
				paramNameStr.append(",");
			}
		}
		
		// The brackets are added here, so an event with no arguments gets [] for both n and p
		// rather than a missing property. The text goes through setJSObjectProperty, not
		// setProperty.
		eventInfo.setJSObjectProperty("n", "[" + paramNameStr.toString() + "]");
		eventInfo.setJSObjectProperty("p", "[" + paramStr.toString() + "]");
		// Entries are keyed by event name, so different names that share an id still get separate
		// entries.
		eventObj.setProperty(name, eventInfo);
	}
	
	/**
	 * Scope 1, the largest group. It mixes direct calls with the page-by, expression, control,
	 * threshold editor, contact browser, text hyperlink, derived elements and view groups, and the
	 * view group in turn adds the hyperlink group.
	 */
	private static void generateRWEvents (GenericJsonGenerator eventObj) {
		generateEvent("RUN_REPORT", 4001, eventObj);
		generateEvent("RUN_DOCUMENT", 32001, eventObj);
		generateEvent("RUN_RW_DOCUMENT", 2048001, eventObj);
		generateEvent("APPLY_CHANGES", 2048014, eventObj);
		generateEvent("ADD_DELTAXML", 2048127, eventObj);
		generateEvent("EDIT_PROPS", 2048009, eventObj);
		generateEvent("CREATE_NEW_DOCUMENT", 3100, eventObj);
		generateEvent("SAVE_DOC_PROPERIES", 2048033, eventObj);
		generateEvent("CHANGE_BONE_PROPERTY", 5019, eventObj);
		generateEvent("PAGE_REFRESH", 5005, eventObj);
		generateEvent("SHOW_BEAN", 5010, eventObj);
		generateEvent("SWITCH_FULL_SCREEN_MODE", 5026, eventObj);
		generateEvent("SET_CURRENT_VIEW_MODE", 55006, eventObj);
		generateEvent("CHANGE_DESIGN_MODE", 55001, eventObj);
		generateEvent("SET_TOPLEFT_POSITION", 73001, eventObj);
		generateEvent("SET_CURRENT_TAB", 49001,	eventObj);
		generateEvent("CONFIGURE_EXPORT_SETTINGS",2048062, eventObj);
		generateEvent("RW_EXPORT", 3103, eventObj);
		generateEvent("RW_FAST_EXPORT",	3132, eventObj);
		generateEvent("ADD_TEXT", 2048003, eventObj);
		generateEvent("ADD_LINE", 2048031, eventObj);
		generateEvent("ADD_SHAPE", 2048043, eventObj);
		generateEvent("ADD_SUBSECTION",	2048015, eventObj);
		generateEvent("ADD_TEMPLATE", 2048017, eventObj);
		generateEvent("ADD_DATASET_TEMPLATE", 2048055, eventObj);
		generateEvent("ADD_IMAGE", 2048018, eventObj);
		generateEvent("ADD_HTML_CONTAINER",	2048097, eventObj);
		generateEvent("REMOVE_OBJECT", 2048004,	eventObj);
		generateEvent("REMOVE_DATASET", 2048008, eventObj);
		generateEvent("REMOVE_SUBSECTION",	2048016, eventObj);
		generateEvent("REMOVE_DERIVED_METRICS_FROM_DATASET", 2048042, eventObj);
		generateEvent("EDIT_TEXT", 2048013,	eventObj);
		generateEvent("EDIT_IMAGE", 2048019, eventObj);
		generateEvent("MOVE_OBJECT", 2048005, eventObj);
		generateEvent("PROCESS_SINGLE_FORMAT_TOOLBAR_REQUEST", 78002, eventObj);
		generateEvent("CHANGE_FORMAT_TOOLBAR_TARGET", 78003, eventObj);
		generateEvent("CHANGE_FORMAT_TOOLBAR_TARGET_OBJECT", 78005, eventObj);
		generateEvent("CHANGE_FORMATTING_TARGET", 72001, eventObj);
		generateEvent("PASTE_FORMATTING", 2048035, eventObj);
		generateEvent("SET_CTRL_DEFAULT", 2048034, eventObj);
		generateEvent("APPLY_CONTROL_DEFAULT", 2048050, eventObj);
		generateEvent("SET_PRIMARY_DATASET", 2048039, eventObj);
		generateEvent("COPY_OBJECT", 2048036, eventObj);
		generateEvent("COPY_TO_CLIPBOARD", 2048045, eventObj);
		generateEvent("CUT_TO_CLIPBOARD", 2048046, eventObj);
		generateEvent("PASTE_FROM_CLIPBOARD", 2048047, eventObj);
		generateEvent("FORMAT_USER_METRIC", 2048060, eventObj);
		generateEvent("FIX_STATE", 2048051, eventObj);
		generateEvent("ADD_GROUP", 2048002,	eventObj);
		generateEvent("CHANGE_VIEW_MODE", 4096024, eventObj);
		generateEvent("ADD_TEMPLATE_UNIT", 4096007, eventObj);
		generateEvent("ADD_TEMPLATE_METRIC", 4096028, eventObj);
		generateEvent("ADD_FORM", 4096038, eventObj);
		generateEvent("PIVOT_TEMPLATE_UNIT", 4096002, eventObj);
		generateEvent("PIVOT_MULTIPLE_UNITS", 4096059, eventObj);
		generateEvent("PIVOT_TEMPLATE_METRIC", 4096009, eventObj);
		generateEvent("REMOVE_TEMPLATE_UNIT", 4096008, eventObj);
		generateEvent("REMOVE_MULTIPLE_UNITS", 4096049, eventObj);
		generateEvent("REMOVE_TEMPLATE_METRIC", 4096027, eventObj);
		generateEvent("REMOVE_FORM", 4096039, eventObj);
		generateEvent("TOGGLE_SUBTOTALS", 4096025, eventObj);
		generateEvent("TOGGLE_BANDING", 4096033, eventObj);
		generateEvent("SET_PROPERTY_VALUES", 4096001, eventObj);
		generateEvent("RESIZE_SINGLE_COLUMN", 4096035, eventObj);
		generateEvent("RESIZE_MULTIPLE_COLUMNS", 4096034, eventObj);
		generateEvent("SET_RESIZE_COLUMNS_SCENARIO", 4096036, eventObj);
		generateEvent("SET_RESIZE_ROW_SCENARIO", 4096037, eventObj);
		generateEvent("SAVE_GRID_NUMBER_PROPERTIES", 4096016, eventObj);
		generateEvent("SAVE_GRID_FONT_PROPERTIES", 4096015, eventObj);
		generateEvent("SAVE_GRID_PATTERN_PROPERTIES", 4096019, eventObj);
		generateEvent("SAVE_GRID_ALIGNMENT_PROPERTIES", 4096017, eventObj);
		generateEvent("SAVE_GRID_BORDER_PROPERTIES", 4096018, eventObj);
		generateEvent("EDIT_GRAPH_PROPS", 4096021, eventObj);
		generateEvent("EDIT_GRAPH_TEXT_PROPS", 4096022, eventObj);
		generateEvent("EDIT_GRAPH_AXIS_PROPS", 4096023, eventObj);
		generateEvent("EDIT_GRAPH_WINDOW_SIZE", 4096040, eventObj);
		generateEvent("TOGGLE_GRID_THRESHOLDS", 4096041, eventObj);
		generateEvent("SET_PERMANENT_BROWSER_SETTING", 5008, eventObj);
		generateEvent("SET_PREFERENCE",	5003, eventObj);
		generateEvent("SWAP_TEMPLATE_AXES", 4096042, eventObj);
		generateEvent("CHANGE_DATA_SET", 2048063, eventObj);
		generateEvent("INSERT_PERCENT_TO_TOTAL_METRIC", 4096045, eventObj);
		generateEvent("INSERT_TRANSFORMATION_METRIC", 4096044, eventObj);
		generateEvent("INSERT_RANK_METRIC", 4096043, eventObj);
		generateEvent("CHANGE_STYLE", 4096014, eventObj);
		generateEvent("SET_RULERS_DISPLAY", 55002, eventObj);
		generateEvent("SET_ALIGNMENT_GRID_DISPLAY", 55003, eventObj);
		generateEvent("SET_DIVIDERS_DISPLAY", 55004, eventObj);
		generateEvent("SET_TB_COLOR", 78004, eventObj);
		generateEvent("SET_COLOR_PICKER_COLOR", 74001, eventObj);
		generateEvent("TOGGLE_DOC_THRESHOLDS", 2048064, eventObj);
		generateEvent("SET_VISUALIZATION_PROPERTIES", 4096048, eventObj);
		generateEvent("SET_DOC_VISUALIZATION_PROPERTIES", 2048066, eventObj);
		generateEvent("SET_VISUALIZATION_MODE", 2048065, eventObj);
		generateEvent("SET_CUR_CTL_ELEMENTS", 2048084, eventObj);
		generateEvent("ADD_CONTROL_TO_GRID", 2048085, eventObj);
		generateEvent("REMOVE_CONTROL_FROM_GRID", 2048120, eventObj);
		generateEvent("SET_CURRENT_GROUP_BY_ELEMENT", 2048029, eventObj);
		generateEvent("SORT", 4096003, eventObj);
		generateEvent("SET_CURRENT_LAYOUT", 2048093, eventObj);
		generateEvent("ADD_LAYOUT", 2048094, eventObj);
		generateEvent("MOVE_LAYOUT", 2048095, eventObj);
		generateEvent("REMOVE_LAYOUT", 2048096, eventObj);
		generateEvent("ADD_AXIS_SUBTOTAL", 4096055, eventObj);
		generateEvent("ADD_UNIT_SUBTOTAL", 4096051, eventObj);
		generateEvent("SET_SUBTOTAL_POSITION", 4096053, eventObj);
		generateEvent("ADD_QUICK_SUBTOTAL", 4096054, eventObj);
		generateEvent("DISABLE_SUB_TOTALS", 4096006, eventObj);
		generateEvent("SET_CURRENT_SUBTOTAL_INDEX", 66002, eventObj);
		generateEvent("UPDATE_FORMULA_EDITOR", 12001, eventObj);
		// The page-by and control groups are called from no other group, so their events appear
		// only in this scope.
		generatePagebyEvents(eventObj);
		generateExpressionEvents(eventObj);
		generateControlEvents(eventObj);
		generateEvent("ADD_PANEL_STACK", 2048070, eventObj);
		generateEvent("ADD_PANEL", 2048072, eventObj);
		generateEvent("REMOVE_PANEL", 2048074, eventObj);
		generateEvent("SET_CURRENT_PANEL", 2048076, eventObj);
		generateEvent("MOVE_PANEL", 2048078, eventObj);
		generateEvent("ADD_DATASET_AND_TEMPLATE", 2048087, eventObj);
		generateEvent("POPULATE_TEMPLATE_FROM_DATASET", 2048088, eventObj);
		generateEvent("SET_GRID_GRAPH_DISPLAY_MODE", 2048090, eventObj);
		generateEvent("SET_DOCUMENT_ZOOM", 2048091, eventObj);
		generateEvent("RW_IMPORT_DOC", 2048104, eventObj);
		generateEvent("SET_VIEW_MEDIA",	2048108, eventObj);
		// VIEW_EVENT_SORT repeats id 4096003 of SORT above, giving two entries with identical i, n
		// and p.
		generateEvent("VIEW_EVENT_SORT", 4096003, eventObj);
		generateEvent("CLEAR_SORT", 4096029, eventObj);
		generateEvent("DELETE_HYPERLINK", 2048100, eventObj);
		generateEvent("SET_DATASET_JOIN_MODE", 2048105, eventObj);
		generateEvent("GRID_DRILL", 4096010, eventObj);
		generateEvent("GRID_DRILL_OUTSIDE", 3125, eventObj);
		generateEvent("GRAPH_DRILL_OUTSIDE", 3126, eventObj);
		generateEvent("FILTER_ON_SELECTIONS", 4096032, eventObj);
		generateEvent("FORMAT_FILTER_DETAILS", 2048106, eventObj);
		generateEvent("CHANGE_TEMPLATE_ORIGIN", 2048107, eventObj);
		generateEvent("DRILL_OUT_TO_FIXED_TEMPLATE", 3127, eventObj);
		generateEvent("DRILL_GRAPH", 4096011, eventObj);
		generateEvent("RWD_GROUPING_SORT", 2048020, eventObj);
		generateEvent("RWD_DETAILS_SORT", 2048048, eventObj);
		generateEvent("RWD_SORTS_CLEAR", 2048049, eventObj);
		// The threshold editor and contact browser groups are also used by the report and edit
		// subscription scopes.
		generateThresholdEditorEvents(eventObj);
		generateSubscriptionContactBrowserEvents(eventObj);
		generateEvent("RW_ADD_DATASET", 2048007, eventObj);
		generateEvent("RW_REPLACE_DATASET", 2048131, eventObj);
		generateTextHyperlinkEvents(eventObj);
		generateDerivedElementsEvents(eventObj);
		generateEvent("RW_SAVE_AS", 3102, eventObj);
		generateEvent("RW_IF_SETTINGS", 2048111, eventObj);
		generateEvent("SET_TOOLBAR_PROP", 75002, eventObj);
		generateEvent("RW_HTML_EXPORT", 3130, eventObj);
		generateEvent("DUPLICATE_PANEL_STACK", 2048116, eventObj);
		generateEvent("DUPLICATE_PANEL", 2048117, eventObj);
		generateEvent("RW_REFRESH", 2048030, eventObj);
		generateEvent("RW_REORDER_CONTROL_GROUP_BY", 2048118, eventObj);
		generateEvent("RW_SAVE_TO_INBOX", 2048038, eventObj);
		generateEvent("RW_DOC_DETAILS", 3105, eventObj);
		generateEvent("SET_RW_SELECTED_RIBBON", 120003, eventObj);
		// Adds the view group, which brings in the hyperlink group as well.
		generateViewEvents(eventObj);
		generateEvent("BROWSE_FOLDER", 2001, eventObj);
		generateEvent("PROCESS_ALL_PROMPTS", 8008, eventObj);
		generateEvent("RW_GRAPH_DZ_SET_ZOOMFACTOR", 121001, eventObj);
		generateEvent("RW_SET_CONTROL_DATA_FILTER_MODE", 2048122, eventObj);
		generateEvent("NUMBER_FORMAT", 4096066,	eventObj);
		generateEvent("FIELD_NUMBER_FORMAT", 2048121, eventObj);
		generateEvent("OPEN_HISTORY_PAGE", 3124, eventObj);
		generateEvent("SET_GRID_VIEW_FILTER", 2048130, eventObj);
		generateEvent("REPORT_WRITER_EVENT_UNSET_SELECTOR_CONTROL", 2048128, eventObj);
		generateEvent("REPORT_WRITER_EVENT_CHANGE_UNSET_SELECTOR_PROPERTIES", 2048129, eventObj);
		generateEvent("OPEN_DESKTOP", 3010, eventObj);
		generateEvent("SET_CTL_ACTIONS", 2048136, eventObj);
		generateEvent("SET_CTL_SUBSEQUENT_ACTIONS", 2048137, eventObj);
		generateEvent("SET_CTL_DISPLAY_TEXT", 2048138, eventObj);
		generateEvent("SET_CUR_DOC_VIEW", 2048139, eventObj);
		generateEvent("REMOVE_DOC_VIEW", 2048140, eventObj);
		generateEvent("ADD_DOC_VIEW", 2048141, eventObj);
		generateEvent("EDIT_DOC_VIEW", 2048142, eventObj);
		generateEvent("SET_DEFAULT_INSERT_MODE", 55007, eventObj);
		generateEvent("SET_DEFAULT_DELETE_MODE", 55008, eventObj);
		generateEvent("SET_CTL_FORM_DELIMITER", 2048144, eventObj);
		generateEvent("SET_CTL_FORM_DISPLAY_TYPE", 2048145, eventObj);
		generateEvent("SET_CTL_FORMS", 2048146, eventObj);
		generateEvent("SET_CTL_SORTS", 2048147, eventObj);
		generateEvent("SET_ASSO_NODES", 2048143, eventObj);
		generateEvent("OPEN_IMPORT", 3137, eventObj);
		// IMPORT_WIZARD and OPEN_IMPORT both carry id 3137.
		generateEvent("IMPORT_WIZARD", 3137, eventObj);
		generateEvent("OPEN_IMPORT_ENTRY", 3172, eventObj);
		generateEvent("OPEN_QUERY_BUILDER", 3171, eventObj);
		generateEvent("SAVEAS_OBJECT", 89001, eventObj);
		generateEvent("SAVE_OBJECT", 89002, eventObj);
		generateEvent("OPEN_MYREPORT", 3003, eventObj);
		generateEvent("LOGOUT", 3008, eventObj);
		generateEvent("RW_ADD_SHORTCUT_METRIC", 2048148, eventObj);
		generateEvent("SAVE_RW_ASSOCIATED_SCHEDULES", 2048153, eventObj);
		generateEvent("CONVERT_TO_DOCUMENT", 3104, eventObj);
		generateEvent("ATTRIBUTE_REMAPPING", 2048154, eventObj);
	}
	
	/**
	 * Adds one event and then the hyperlink group. It is called from the RW and report scopes and
	 * is the only caller of generateHyperlinkEvents.
	 */
	private static void generateViewEvents (GenericJsonGenerator eventObj) {
		generateEvent("CLEAR_DERIVED_ELEMENTS", 4096065, eventObj);
		generateHyperlinkEvents(eventObj);
	}
	
	/**
	 * Reached only through generateViewEvents.
	 */
	private static void generateHyperlinkEvents(GenericJsonGenerator eventObj) {
		generateEvent("ADD_WEB_HYPERLINK", 4096060, eventObj);
		generateEvent("EDIT_WEB_HYPERLINK", 4096061, eventObj);
		generateEvent("EDIT_WEB_HYPERLINKS", 4096063, eventObj);
		generateEvent("CLEAR_WEB_HYPERLINKS", 4096064, eventObj);
	}
	
	/**
	 * Called only from the RW scope. Its ids differ from those in generateHyperlinkEvents, even
	 * though the names differ only by the _RW suffix.
	 */
	private static void generateTextHyperlinkEvents(GenericJsonGenerator eventObj) {
		generateEvent("ADD_WEB_HYPERLINK_RW", 2048098, eventObj);
		generateEvent("EDIT_WEB_HYPERLINK_RW", 2048099, eventObj);
		generateEvent("EDIT_WEB_HYPERLINKS_RW", 2048112, eventObj);
		generateEvent("CLEAR_WEB_HYPERLINKS_RW", 2048113, eventObj);
	}

	/**
	 * Page-by events, used only by the RW scope. The report scope instead adds SET_PAGE_BY_ELEMENT
	 * directly, with the same id 20003 as SET_PAGEBY_ELEMENT here.
	 */
	private static void generatePagebyEvents(GenericJsonGenerator eventObj) {
		generateEvent("ADD_PAGEBY", 20005, eventObj);
		generateEvent("REMOVE_PAGEBY", 20004, eventObj);
		generateEvent("MOVE_PAGEBY", 20001, eventObj);
		generateEvent("SORT_PAGEBY", 20002, eventObj);
		generateEvent("SET_PAGEBY_ELEMENT", 20003, eventObj);
		generateEvent("DISPLAYTYPE_PAGEBY", 20008, eventObj);
		generateEvent("ATTRFORMS_PAGEBY", 20009, eventObj);
	}
	
	/**
	 * Scope 2. Some names here carry ids different from those in the RW scope. Each output file
	 * holds one scope, so one table never contains both versions.
	 */
	private static void generateReportEvents (GenericJsonGenerator eventObj) {
		generateEvent("RUN_REPORT", 4001, eventObj);
		generateEvent("RUN_DOCUMENT", 32001, eventObj);
		generateEvent("RUN_RW_DOCUMENT", 2048001, eventObj);
		// APPLY_CHANGES is 4028 here, while generateRWEvents uses 2048014 for the same name.
		generateEvent("APPLY_CHANGES", 4028, eventObj);
		generateEvent("SET_REPORT_PROPERTY_VALUES", 4052, eventObj);
		generateEvent("CHANGE_VIEW_MODE", 4096024, eventObj);
		generateEvent("ADD_TEMPLATE_UNIT", 4096007, eventObj);
		generateEvent("ADD_TEMPLATE_METRIC", 4096028, eventObj);
		generateEvent("ADD_FORM", 4096038, eventObj);
		generateEvent("PIVOT_TEMPLATE_UNIT", 4096002, eventObj);
		generateEvent("PIVOT_MULTIPLE_UNITS", 4096059, eventObj);
		generateEvent("PIVOT_TEMPLATE_METRIC", 4096009, eventObj);
		generateEvent("REMOVE_TEMPLATE_UNIT", 4096008, eventObj);
		generateEvent("REMOVE_MULTIPLE_UNITS", 4096049, eventObj);
		generateEvent("REMOVE_TEMPLATE_METRIC", 4096027, eventObj);
		generateEvent("REMOVE_FORM", 4096039, eventObj);
		generateEvent("REMOVE_FORM_FROM_WS", 4060, eventObj);
		generateEvent("TOGGLE_SUBTOTALS", 4096025, eventObj);
		generateEvent("TOGGLE_BANDING", 4096033, eventObj);
		generateEvent("SET_PROPERTY_VALUES", 4096001, eventObj);
		generateEvent("RESIZE_SINGLE_COLUMN", 4096035, eventObj);
		generateEvent("RESIZE_MULTIPLE_COLUMNS", 4096034, eventObj);
		generateEvent("SET_RESIZE_COLUMNS_SCENARIO", 4096036, eventObj);
		generateEvent("SET_RESIZE_ROW_SCENARIO", 4096037, eventObj);
		generateEvent("SAVE_GRID_NUMBER_PROPERTIES", 4096016, eventObj);
		generateEvent("SAVE_GRID_FONT_PROPERTIES", 4096015, eventObj);
		generateEvent("SAVE_GRID_PATTERN_PROPERTIES", 4096019, eventObj);
		generateEvent("SAVE_GRID_ALIGNMENT_PROPERTIES", 4096017, eventObj);
		generateEvent("SAVE_GRID_BORDER_PROPERTIES", 4096018, eventObj);
		generateEvent("EDIT_GRAPH_PROPS", 4096021, eventObj);
		generateEvent("EDIT_GRAPH_TEXT_PROPS", 4096022, eventObj);
		generateEvent("EDIT_GRAPH_AXIS_PROPS", 4096023, eventObj);
		generateEvent("EDIT_GRAPH_WINDOW_SIZE", 4096040, eventObj);
		generateEvent("TOGGLE_GRID_THRESHOLDS", 4096041, eventObj);
		generateEvent("OPEN_FRAME_ELEMENT", 6011, eventObj);
		generateEvent("CLOSE_FRAME_ELEMENT", 6012, eventObj);
		generateEvent("OPEN_FORMULA_EDITOR", 6014, eventObj);
		generateEvent("SET_TOPLEFT_POSITION", 73001, eventObj);
		generateEvent("CHANGE_FORMATTING_TARGET", 72001, eventObj);
		generateEvent("SET_CURRENT_TAB", 49001,	eventObj);
		generateEvent("OB_NAVIGATE", 51001,	eventObj);
		generateEvent("OB_SEARCH", 51003, eventObj);
		generateEvent("OB_FETCH", 51002, eventObj);
		generateEvent("ADD_FILTER_UNIT", 6004, eventObj);
		generateEvent("ADD_ATTR_ELEM_QUAL", 6020, eventObj);
		generateEvent("REMOVE_WORKINGSET_OBJECT", 4019, eventObj);
		generateEvent("REMOVE_ALL_WORKINGSET_METRICS", 4061, eventObj);
		generateEvent("OPEN_ATT_FORMS_EDITOR", 6018, eventObj);
		generateEvent("PROCESS_SINGLE_FORMAT_TOOLBAR_REQUEST", 78002, eventObj);
		generateEvent("CHANGE_FORMAT_TOOLBAR_TARGET", 78003, eventObj);
		generateEvent("REPORT_UNDO", 4065, eventObj);
		generateEvent("REPORT_REDO", 4064, eventObj);
		generateEvent("PAGE_REFRESH", 5005, eventObj);
		generateEvent("SHOW_BEAN", 5010, eventObj);
		generateEvent("SWITCH_FULL_SCREEN_MODE", 5026, eventObj);
		generateEvent("SET_PERMANENT_BROWSER_SETTING", 5008, eventObj);
		generateEvent("SET_PREFERENCE", 5003, eventObj);
		generateEvent("SWAP_TEMPLATE_AXES", 4096042, eventObj);
		generateEvent("INSERT_PERCENT_TO_TOTAL_METRIC", 4096045, eventObj);
		generateEvent("INSERT_TRANSFORMATION_METRIC", 4096044, eventObj);
		generateEvent("INSERT_RANK_METRIC", 4096043, eventObj);
		generateEvent("SET_PAGE_BY_ELEMENT", 20003, eventObj);
		generateEvent("CHANGE_STYLE", 4096014, eventObj);
		generateEvent("OPEN_FORMULA_EDITOR", 6014, eventObj);
		generateEvent("OPEN_ADV_DRILL_EDITOR", 6006, eventObj);
		generateEvent("OPEN_DERIVED_ELEMENTS_EDITOR", 6021, eventObj);
		// ACCEPT_ATTR_FORM_QUAL and TOGGLE_QUAL_EXPR_MODE share their ids with
		// EXPRESSION_ACCEPT_ATTR_FORM_QUAL and EXPRESSION_TOGGLE_QUAL_EXPR_MODE, which
		// generateExpressionEvents adds later in this scope.
		generateEvent("ADD_UNIT_TO_RHS", 262144051, eventObj);
		generateEvent("ACCEPT_ATTR_FORM_QUAL", 262144016, eventObj);
		generateEvent("TOGGLE_QUAL_EXPR_MODE", 262144008, eventObj);
		generateEvent("SET_TB_COLOR", 78004, eventObj);
		generateEvent("SET_COLOR_PICKER_COLOR", 74001, eventObj);
		generateEvent("BROWSE_XDA_ELEMENT", 99001, eventObj);
		generateEvent("SET_VISUALIZATION_PROPERTIES", 4096048, eventObj);
		generateEvent("DRILL_GRAPH", 4096011, eventObj);
		generateEvent("REPORT_CHANGE_VIEW_MODE", 4031, eventObj);
		generateEvent("PROCESS_ALL_PROMPTS", 8008, eventObj);
		generateEvent("ADD_AUTO_THRESHOLDS", 4096050, eventObj);
		generateEvent("SAVE_GRID", 3013, eventObj);
		// EXECUTE_RWDOC reuses id 2048001 of RUN_RW_DOCUMENT.
		generateEvent("EXECUTE_RWDOC", 2048001, eventObj);
		generateEvent("CONVERT_TO_DOCUMENT", 3104, eventObj);
		generateEvent("REMOVE_MULTIPLE_UNITS_FROM_WORKING_SET", 4074, eventObj);
		generateEvent("ADD_AXIS_SUBTOTAL", 4096055, eventObj);
		generateEvent("ADD_UNIT_SUBTOTAL", 4096051, eventObj);
		generateEvent("DISABLE_SUB_TOTALS", 4096006, eventObj);
		generateEvent("SET_SUBTOTAL_POSITION", 4096053, eventObj);
		generateEvent("SET_CURRENT_SUBTOTAL_INDEX", 66002, eventObj);
		generateEvent("CLEAR_UNIT_LIMIT", 104004, eventObj);
		generateEvent("SET_UNIT_LIMIT", 104001, eventObj);
		generateEvent("ADD_SUBEXPRESSION", 104003, eventObj);
		generateEvent("EDIT_UNIT_LIMIT", 104002, eventObj);
		generateEvent("SET_RESULT_WINDOW", 4009, eventObj);
		generateEvent("CANCEL_REPROMPT", 4046, eventObj);
		generateEvent("UPDATE_FORMULA_EDITOR", 12001, eventObj);
		generateEvent("SET_REPORT_VIEW_MEDIA", 4078, eventObj);
		// The expression, contact browser, derived elements and threshold editor groups are
		// interleaved with direct calls. Since all of them write into the same generator, this
		// order only decides the order in which entries are added.
		generateExpressionEvents(eventObj);
		generateEvent("VIEW_EVENT_SORT", 4096003, eventObj);
		generateEvent("CLEAR_SORT", 4096029, eventObj);
		generateSubscriptionContactBrowserEvents(eventObj);
		generateEvent("GRID_DRILL", 4096010, eventObj);
		generateEvent("FILTER_ON_SELECTIONS", 4096032, eventObj);
		generateDerivedElementsEvents(eventObj);
		generateThresholdEditorEvents(eventObj);
		generateEvent("DESIGN_MODE_PROCESS", 6010, eventObj);
		// DESIGN_MODE_SAVE_AS shares id 3013 with SAVE_GRID.
		generateEvent("DESIGN_MODE_SAVE_AS", 3013, eventObj);
		generateEvent("SAVE_SUBSCRIPTION_EMAIL", 256001, eventObj);
		generateEvent("SET_SUBSCRIPTION_EMAIL_PROPERTIES", 256003, eventObj);
		generateEvent("SAVE_SUBSCRIPTION_MOBILE", 256019, eventObj);
		generateEvent("SET_SUBSCRIPTION_MOBILE_PROPERTIES", 256020, eventObj);
		generateEvent("COPY_THRESHOLDS_TO_ALERTS", 4096058, eventObj);
		generateEvent("SET_ALERT_CONTENT", 256018, eventObj);
		generateEvent("SET_TOOLBAR_PROP", 75002, eventObj);
		generateEvent("SET_REPORT_SELECTED_RIBBON", 120002, eventObj);
		generateEvent("REPORT_NEW", 3011, eventObj);
		generateEvent("OPEN_PRINT_OPTIONS", 3052, eventObj);
		generateEvent("OPEN_PDF_OPTIONS", 3053, eventObj);
		generateEvent("SHOW_SUBTOTALS",4032, eventObj);
		generateEvent("ADD_QUICK_SUBTOTAL",	4096054, eventObj);
		generateEvent("REPORT_EVENT_REFRESH", 4047, eventObj);
		generateEvent("REPORT_EVENT_RESET", 4048, eventObj);
		generateEvent("REPORT_EVENT_SET_PROPERTY_VALUES", 4052, eventObj);
		generateEvent("ADD_VIEW_FILTER_CONDITION", 6015, eventObj);
		generateEvent("REPORT_EVENT_SET_THRESHOLDS_DISPLAY", 4066, eventObj);
		generateEvent("REPORT_EVENT_SHOW_BANDING", 4041, eventObj);
		generateEvent("REPORT_EVENT_SHOW_OUTLINE_MODE",	4034, eventObj);
		generateEvent("MERGE_COLUMN_HEADERS", 6016, eventObj);
		generateEvent("REPORT_EVENT_SET_COLUMN_SCENARIO", 4055, eventObj);
		generateEvent("EXPORT_REPORT", 3068, eventObj);
		// EXPORT_PDF_REPORT and PRINT_REPORT reuse ids 3053 and 3052 of OPEN_PDF_OPTIONS and
		// OPEN_PRINT_OPTIONS.
		generateEvent("EXPORT_PDF_REPORT", 3053, eventObj);
		generateEvent("PRINT_REPORT", 3052, eventObj);
		// CHANGE_DESIGN_MODE is 6001 in this scope but 55001 in the RW scope.
		generateEvent("CHANGE_DESIGN_MODE",	6001, eventObj);
		generateEvent("CHANGE_OPTIMIZED_MODE",	40011, eventObj);
		generateViewEvents(eventObj);
		generateEvent("SAVE_OBJECT", 89002, eventObj);
		generateEvent("SAVEAS_OBJECT", 89001, eventObj);
		// RETURN_TO and OPEN_HISTORY_PAGE both carry id 3124 in this scope. In the admin scope,
		// RETURN_TO is 3026.
		generateEvent("RETURN_TO", 3124, eventObj);
		generateEvent("ADD_HISTORY_LIST", 4030, eventObj);
		generateEvent("BROWSE_FOLDER", 2001, eventObj);
		generateEvent("TOGGLE_REPORT_BAR", 6022, eventObj);
		generateEvent("REPORT_DETAILS_PAGE", 3021, eventObj);
		generateEvent("NUMBER_FORMAT", 4096066,	eventObj);
		generateEvent("OPEN_HISTORY_PAGE", 3124, eventObj);
		generateEvent("EXPORT_FLASH_REPORT", 3136, eventObj);
		generateEvent("EXPORT_REDIRECT", 3131, eventObj);
		generateEvent("ADD_SHORTCUT_METRIC", 4081, eventObj);
		generateEvent("OPEN_DESKTOP", 3010, eventObj);
		generateEvent("SAVE_REPORT_ASSOCIATED_SCHEDULES", 4082, eventObj);
	}
	
	/**
	 * Contact browser events, shared by the RW, report, document and edit subscription scopes.
	 */
	private static void generateSubscriptionContactBrowserEvents(
			GenericJsonGenerator eventObj) {
		generateEvent("CONTACT_BROWSER_SET_SEARCH", 100001, eventObj);
		generateEvent("CONTACT_BROWSER_UPDATE_SELECTIONS", 106002, eventObj);
		generateEvent("CONTACT_BROWSER_SAVE_SELECTIONS", 106003, eventObj);
		generateEvent("CONTACT_BROWSER_ADD_NEW_PERSONAL_RECIPIENT", 106004, eventObj);
		generateEvent("CONTACT_BROWSER_SET_INCREMENTAL_FETCH", 100002, eventObj);
	}
	
	/**
	 * Derived elements events, shared by the RW and report scopes.
	 */
	private static void generateDerivedElementsEvents(GenericJsonGenerator eventObj) {
		generateEvent("DE_SET_CUR_ELEMENT", 109001, eventObj);
		generateEvent("DEBR_EVENT_MOVE_UP", 110001, eventObj);
		generateEvent("DEBR_EVENT_MOVE_DOWN", 110002, eventObj);
		generateEvent("DE_SET_NAME", 109007, eventObj);
		generateEvent("DE_REMOVE", 109008, eventObj);
		generateEvent("DE_REMOVE_ALL", 109009, eventObj);
		generateEvent("DE_TOGGLE_SHOW_PARENT", 109006, eventObj);
		generateEvent("DE_TOGGLE_SHOW_CHILDREN", 109005, eventObj);
		generateEvent("DE_UPDATE_FORMAT", 109011, eventObj);
		generateEvent("DE_TOGGLE_VISIBLE", 109012, eventObj);
		generateEvent("DE_ADD_QUICK_CALCULATION", 4096057, eventObj);
		generateEvent("DE_ADD_QUICK_LIST", 4096056, eventObj);
	}
	
	
	/**
	 * Scope 5. The expression group is added after this scope's own events.
	 */
	private static void generateFilterEvents (GenericJsonGenerator eventObj) {
		generateEvent("OB_NAVIGATE", 51001, eventObj);
		generateEvent("OB_SEARCH", 51003, eventObj);
		generateEvent("OB_FETCH", 51002, eventObj);
		generateEvent("ADD_FILTER_UNIT", 6004, eventObj);
		generateEvent("SAVE_OBJECT", 89002, eventObj);
		// RETURN_TO is 3124 here, the same as in the report scope.
		generateEvent("RETURN_TO", 3124, eventObj);
		generateExpressionEvents(eventObj);
	}
	
	/**
	 * Scope 8, two events.
	 */
	private static void generateCreateReportEvents (GenericJsonGenerator eventObj) {
		generateEvent("CHANGE_DISPLAY_FORMAT", 98004, eventObj);
		generateEvent("SET_TOPLEFT_POSITION", 73001, eventObj);
	}
	
	/**
	 * Scope 9. CONVERT_TO_DOCUMENT keeps id 3104, the same as in most other scopes that include
	 * it.
	 */
	private static void generateInboxEvents (GenericJsonGenerator eventObj) {
		generateEvent("FAST_EXPORT_REPORT", 3067, eventObj);
		generateEvent("FAST_EXPORT_RW", 3069, eventObj);
		generateEvent("FAST_PDF_EXPORT_REPORT", 3062, eventObj);
		generateEvent("CONVERT_TO_DOCUMENT", 3104, eventObj);
	}
	
	/**
	 * Scope 6, made of direct calls only. Some keys here are mixed case rather than upper case
	 * with underscores; the name is used exactly as given as the key in the output.
	 */
	private static void generatePromptEvents (GenericJsonGenerator eventObj) {
		generateEvent("EDITABLE_OBJECT_EVENT_SET_NAME", 1048576006, eventObj);
		generateEvent("PROMPT_SET_TITLE", 4097005, eventObj);
		generateEvent("PROMPT_SET_DESC", 4097006, eventObj);
		generateEvent("PROMPT_SET_REQUIRED", 4097002, eventObj);
		generateEvent("PROMPT_SET_MAX", 4097004, eventObj);
		generateEvent("PROMPT_SET_MIN", 4097003, eventObj);
		generateEvent("PROMPT_CONST_SET_DATATYPE", 4097009, eventObj);
		generateEvent("PROMPT_CONST_SET_DEFAULT_ANS", 4097010, eventObj);
		generateEvent("PROMPTDEF_EVENT_SET_ATTRIBUTE", 4097011, eventObj);
		generateEvent("PROMPTDEF_EVENT_SET_ELEMENTS_AVAILABLE_LIST", 4097014, eventObj);
		generateEvent("PROMPTDEF_EVENT_REMOVE_DEFAULT_ANSWER_ELEMENTS", 4097015, eventObj);
		generateEvent("PROMPTDEF_EVENT_CLEAR_RESTRICTION", 4097013, eventObj);
		generateEvent("PROMPTDEF_EVENT_SET_OBJECTS_AVAILABLE_LIST", 4097016, eventObj);
		generateEvent("PROMPTDEF_EVENT_SET_EXPR_ORIGIN", 4097018, eventObj);
		generateEvent("PROMPTDEF_EVENT_SET_ATTRIBUTE_FORM_DISPLAY", 4097019, eventObj);
		generateEvent("PROMPTDEF_EVENT_SET_PROMPT_PROPERTY", 4097020, eventObj);
		generateEvent("PROMPTDEF_EVENT_SET_OP_SEARCH", 4097021, eventObj);
		generateEvent("PROMPTDEF_EVENT_SET_EP_FILTER", 4097022, eventObj);
		generateEvent("WebEventOpenSelectionBean", 92002, eventObj);
		generateEvent("WebEventOpenPromptsContainerBean",	92003, eventObj);
		generateEvent("WebEventUpdateSelections", 94001, eventObj);
		generateEvent("WebEventCancelSelector",	94002, eventObj);
		generateEvent("WebEventAddSelections", 94003, eventObj);
		generateEvent("WebEventRemoveSelections", 94004, eventObj);
		generateEvent("PROMPTS_EVENT_ANSWER_ALL_PROMPTS", 8001,	eventObj);
		generateEvent("PROMPT_EVENT_ANSWER_PROMPT", 4098001, eventObj);
		generateEvent("DOCUMENT_EVENT_CANCEL_REPROMPT_REQUEST", 32006, eventObj);
		generateEvent("DOCUMENT_EVENT_CANCEL_REQUEST", 32003, eventObj);
		// The cancel events for reports, documents and report-writer documents each have their own
		// id, so each gets its own argument list.
		generateEvent("REPORT_EVENT_CANCEL_REPROMPT_REQUEST", 4046, eventObj);
		generateEvent("REPORT_EVENT_CANCEL_REQUEST", 4042, eventObj);
		generateEvent("REPORT_WRITER_EVENT_CANCEL_REPROMPT_REQUEST", 2048028, eventObj);
		generateEvent("REPORT_WRITER_EVENT_CANCEL_REQUEST", 2048027, eventObj);
		generateEvent("PROMPTDEF_EVENT_CANCEL_PROMPT_BEAN",	4097017, eventObj);
		generateEvent("SCHEDULE_EVENT_CANCEL", 512004, eventObj);
		generateEvent("SUBSCRIPTION_EVENT_CANCEL", 256004, eventObj);
		generateEvent("WebEventSaveAs", 3013, eventObj);
		generateEvent("WebEventRWSaveAs", 3102, eventObj);
	}
	
	/**
	 * Threshold editor events, shared by the RW, report and edit subscription scopes. Its last
	 * entry, SELECT_EXPRESSION_UNIT, uses an id from the 262144 series that
	 * generateExpressionEvents also uses.
	 */
	private static void generateThresholdEditorEvents(GenericJsonGenerator eventObj) {
		generateEvent("ADD_THRESHOLD", 111001, eventObj);
		generateEvent("REMOVE_THRESHOLD", 111002, eventObj);
		generateEvent("CLEAR_THRESHOLDS", 111003, eventObj);
		generateEvent("ADD_SHORTCUT_THRESHOLD", 111004, eventObj);
		generateEvent("EDIT_THRESHOLD", 111005, eventObj);
		generateEvent("COPY_THRESHOLD", 111006, eventObj);
		generateEvent("PASTE_THRESHOLD", 111007, eventObj);
		generateEvent("MOVE_THRESHOLD", 111008, eventObj);
		generateEvent("APPLY_THRESHOLD_CHANGES", 111009, eventObj);
		generateEvent("CANCEL_THRESHOLD_CHANGES", 111010, eventObj);
		generateEvent("ALLOW_TOGGLE_THRESHOLDS", 111011, eventObj);
		generateEvent("SET_EDITOR_THRESHOLD_EXPRESSION", 111012, eventObj);
		generateEvent("SET_THRESHOLDS_AUTO_APPLY", 111013, eventObj);
		generateEvent("SELECT_EXPRESSION_UNIT",262144001, eventObj);
	}
	
	/**
	 * Expression events, shared by the filter, report, RW and edit subscription scopes.
	 */
	private static void generateExpressionEvents(GenericJsonGenerator eventObj) {
		generateEvent("EXPRESSION_CLEAR_ALL", 262144007, eventObj);
		generateEvent("EXPRESSION_SYNCHRONIZE", 262144023, eventObj);
		generateEvent("EXPRESSION_CANCEL_SYNCHRONIZE", 262144024, eventObj);
		generateEvent("FILTER_TOGGLE_AUTO_APPLY", 81001, eventObj);
		generateEvent("EXPRESSION_ACCEPT_ATTR_FORM_QUAL", 262144016, eventObj);
		generateEvent("EXPRESSION_ACCEPT_ATTR_ELEMS_QUAL", 262144017, eventObj);
		generateEvent("EXPRESSION_ACCEPT_ATTR_FORM_EXPR", 262144018, eventObj);
		generateEvent("EXPRESSION_ACCEPT_METRIC_QUAL", 262144019, eventObj);
		generateEvent("EXPRESSION_ACCEPT_METRIC_EXPR", 262144020, eventObj);
		generateEvent("EXPRESSION_EVENT_ACCEPT_MENODE_QUAL", 262144050, eventObj);
		generateEvent("EXPRESSION_ACCEPT_BRANCH_QUAL", 262144025, eventObj);
		generateEvent("EXPRESSION_TOGGLE_QUAL_EXPR_MODE", 262144008, eventObj);
		generateEvent("EXPRESSION_SHIFT_LEFT", 262144013, eventObj);
		generateEvent("EXPRESSION_SHIFT_RIGHT",	262144014, eventObj);
		generateEvent("EXPRESSION_SHIFT_UP", 262144011, eventObj);
		generateEvent("EXPRESSION_SHIFT_DOWN", 262144012, eventObj);
		generateEvent("EXPRESSION_DELETE_SUBEXPRESSION", 262144021, eventObj);
		generateEvent("EXPRESSION_TOGGLE_OPERATOR", 262144010, eventObj);
		generateEvent("EXPRESSION_START_SEARCH", 262144009, eventObj);
		generateEvent("EXPRESSION_CREATE_PROMPT_FORM_OBJECT", 262144032, eventObj);
		generateEvent("EXPRESSION_ADD_EMBEDDED_PROMPT", 262144036, eventObj);
		generateEvent("EXPRESSION_EDIT_EMBEDDED_PROMPT", 262144037, eventObj);
		generateEvent("EXPRESSION_OK_PROMPT_EDIT", 262144038, eventObj);
		generateEvent("EXPRESSION_REMOVE_PROMPT", 262144039, eventObj);
		generateEvent("EXPRESSION_EVENT_MOVE_NODE_TO_EXPRESSION", 262144040, eventObj);
		generateEvent("EXPRESSION_EVENT_CANCEL", 262144015, eventObj);
	}
	
	/**
	 * Control events, used only by the RW scope.
	 */
	private static void generateControlEvents(GenericJsonGenerator eventObj) {
		generateEvent("CTRL_ADD", 2048068, eventObj);
		generateEvent("CTRL_SET_TARGETS", 2048067, eventObj);
		generateEvent("CTRL_SET_SOURCE", 2048069, eventObj);
		// CTRL_ADD_TO_GRID reuses 2048085, the id of ADD_CONTROL_TO_GRID, which the RW group adds
		// directly, so the same scope gets two entries with identical arguments.
		generateEvent("CTRL_ADD_TO_GRID", 2048085, eventObj);
		generateEvent("CTRL_SET_STYLE", 2048079, eventObj);
		generateEvent("CTRL_APPLY_GRAPH_SELECTION",	2048082, eventObj);
		generateEvent("CTRL_SHOW_ALL_SETTING", 2048083, eventObj);
		generateEvent("CTRL_SET_ALL_ALIAS",	2048086, eventObj);
		generateEvent("CTRL_MULTISELECT_SETTING", 2048081, eventObj);
		generateEvent("CTRL_SET_TYPE", 2048080,	eventObj);
		generateEvent("CTRL_SET_MOUSE_OVER_ACTION", 2048089, eventObj);
		generateEvent("CTRL_SET_AUTO_SYNC",	2048092, eventObj);
		generateEvent("CTRL_SET_SHOW_TOTAL", 2048114, eventObj);
		generateEvent("CTRL_SET_TOTAL_POSITION", 2048115, eventObj);
		generateEvent("CTRL_SET_INCLUDE", 2048133, eventObj);
		generateEvent("CTRL_SET_EXPRESSION", 2048132, eventObj);
	}
	
	/**
	 * Scope 12. Several names here reuse ids from other groups: ADD_IMPORT_AS_SOURCE shares
	 * 2048007 with RW_ADD_DATASET, EDIT_IMPORT_RW shares 3104 with CONVERT_TO_DOCUMENT, and CLOSE
	 * shares 3124 with RETURN_TO in the report scope. In each case the arguments come from the
	 * same XML event definition.
	 */
	private static void generateImportEvents(GenericJsonGenerator eventObj) {
		generateEvent("RUN_IMPORT_IVE", 4111001, eventObj);
		generateEvent("EDIT_IMPORT_REPORT", 3005, eventObj);
		generateEvent("EDIT_IMPORT_RW", 3104, eventObj);
		 generateEvent("ADD_IMPORT_AS_SOURCE", 2048007, eventObj);
		 generateEvent("PAGE_REFRESH", 5005, eventObj);
		 generateEvent("CLOSE", 3124, eventObj);
		 generateEvent("OPEN_ANALYSIS", 3169, eventObj);
		 generateEvent("RW_REPLACE_DATASET", 2048131, eventObj);
		 generateEvent("LOGOUT", 3008, eventObj);
	}	
	
}
