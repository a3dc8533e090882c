/*
 * Queues source-manipulation tasks and sends them as XML commands to the object server, using the
 * session ID from the factory's server session. The add methods check their file paths and append
 * a typed task with string attributes to taskList; invoke turns every queued task, plus the shared
 * flag, into one source_manipulations document. updateSchema, both createObjectDeltaPackage
 * methods and applyDeltaPackage build and send their own XML at once without touching the queue.
 * reset empties the queue and zeroes the flag, and server API exceptions are rethrown wrapped in
 * WebObjectsException.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IDSSXMLObjectServer;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class WebSourceManipulatorImpl implements WebSourceManipulator {
	/**
	 * Source of the server session whose ID goes with every request sent from here.
	 */
	WebObjectsFactory factory;
	/**
	 * Pending tasks in the order they were added; invoke emits them in that order.
	 */
	private ArrayList<ManipulationTask> taskList;
	/**
	 * Written as the fg attribute on queued, delta-creation and delta-apply requests; updateSchema
	 * sends its properties argument as fg instead.
	 */
	private int flag;

	WebSourceManipulatorImpl(WebObjectsFactory factory) {
		this.factory = factory;
		this.taskList = new ArrayList<ManipulationTask>();
		this.flag = 0;
	}

	@Override
	public void reset() {
		// Clearing the queue here is the only way queued tasks are dropped, since invoke leaves
		// them in place.
		this.taskList.clear();
		this.flag = 0;

	}

	@Override
	public void setFlag(int theFlag) {
		this.flag = theFlag;
	}

	@Override
	public int getFlag() {
		return this.flag;
	}

	@Override
	public void addBulkMergeFromFile(String fileName) {
		// Defaults to using the file's rules, so the task carries use_file_rules="1".
		addBulkMergeFromFile(fileName, true);
	}

	@Override
	public void addBulkMergeFromFile(String fileName, boolean useFileRules) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "addBulkMergeFromFile",
					"ENTRY", new String[]{fileName,
					String.valueOf(useFileRules)});
		}
		try {
			// The exception is logged at SEVERE before it is thrown, and the finally block still
			// logs RETURN.
			if (StringUtils.isEmpty(fileName)) {
				IllegalArgumentException ex = new IllegalArgumentException(
						"Null or empty file path");
				Log.logger.logp(Level.SEVERE, CLASSNAME,
						"addBulkMergeFromFile", "EXCEPTION", ex);
				throw ex;
			}
			Map attMap = new HashMap();
			attMap.put("fn", fileName);
			// Stored as "1" or "0" because buildManipulationXML casts every attribute value to
			// String.
			attMap.put("use_file_rules", useFileRules == true ? "1" : "0");
			// manipulation type 1: bulk merge from file
			taskList.add(new ManipulationTask(
					1,
					attMap));
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "addBulkMergeFromFile",
						"RETURN");
			}
		}
	}

	@Override
	public void addCreateUndoFile(String sourceFileName, String undoFileName) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "addCreateUndoFile",
					"ENTRY", new String[]{sourceFileName, undoFileName});
		}
		try {
			// Both paths are required; if either one is null or empty, nothing is queued.
			if (StringUtils.isEmpty(sourceFileName)
					|| StringUtils.isEmpty(undoFileName)) {
				IllegalArgumentException ex = new IllegalArgumentException(
						"Null or empty file path or undoFileName path");
				Log.logger.logp(Level.SEVERE, CLASSNAME, "addCreateUndoFile",
						"EXCEPTION", ex);
				throw ex;
			}
			Map attMap = new HashMap();
			attMap.put("sfn", sourceFileName);
			attMap.put("ufn", undoFileName);
			// manipulation type 3: create undo file
			taskList.add(new ManipulationTask(
					3,
					attMap));
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "addCreateUndoFile",
						"RETURN");
			}
		}
	}

	@Override
	public void invoke() throws WebObjectsException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "invoke", "ENTRY");
		}
		try {
			// With an empty queue nothing is sent and no session lookup happens; the queue is not
			// cleared afterwards, so a second call resends the same tasks unless reset runs first.
			if (this.taskList.size() > 0) {
				IDSSXMLObjectServer server = WebUtils.getObjectServer();
				String sessionID = this.factory.getIServerSession()
						.getSessionID();
				String content = buildManipulationXML();
				server.InvokeSourceManipulator(sessionID, content);
			}
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "invoke", "RETURN");
			}
		}
	}

	@Override
	public void updateSchema(int properties) throws WebObjectsException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "updateSchema", "ENTRY");
		}
		// Sends right away, independent of the queue and of the flag.
		IDSSXMLObjectServer server = WebUtils.getObjectServer();
		try {
			String sessionID = this.factory.getIServerSession().getSessionID();
			server.InvokeSourceManipulator(sessionID, buildManipulationSchemaXML(properties));
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "updateSchema", "RETURN");
			}
		}
	}

	@Override
	public void updateSchema() throws WebObjectsException {
		// 65535 selects all schema update properties
		updateSchema(65535);
	}

	@Override
	public byte[] createObjectDeltaPackage(String objectID, int objectType, int conflictDomain,
										   int parts, int conflictResolve) throws IllegalArgumentException,
			WebObjectsException {

		if(StringUtils.isEmpty(objectID) ){
			IllegalArgumentException e = new IllegalArgumentException("Input parameter is empty.");
			Log.logger.logp(Level.SEVERE, CLASSNAME,
					"createObjectDeltaPackage", "EXCEPTION", e);
			throw e;
		}
		// Builds source_manipulations(file_out=1) > source_manipulation(sm_type=4, fg) > oi, then
		// sm_cr; the server's delta comes back as the returned bytes.
		XMLBuilder xb = new XMLBuilder();
		createObjectDeltaManipulation(xb);
		xb.addChild("oi");
		xb.addAttribute("did", objectID);
		xb.addAttribute("tp", objectType);
		// Closing oi makes sm_cr its sibling inside source_manipulation rather than its child.
		xb.closeElement();
		appendObjectDeltaRules(xb, conflictDomain, parts,conflictResolve);
		xb.closeAll();
		IDSSXMLObjectServer server = WebUtils.getObjectServer();
		try {
			String sessionID = this.factory.getIServerSession().getSessionID();
			return server.GetSourceManipulatorDelta(sessionID, xb.toString());
		}
		catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		}
	}

	@Override
	public byte[] createObjectDeltaPackage(WebObjectInfo[] objectColl,
			int conflictDomain, int parts, int conflictResolve) throws IllegalArgumentException,
			WebObjectsException {

		if(objectColl == null || objectColl.length==0){
			IllegalArgumentException e = new IllegalArgumentException("Input parameter is empty.");
			Log.logger.logp(Level.SEVERE, CLASSNAME,
					"createObjectDeltaPackage", "EXCEPTION", e);
			throw e;
		}
		XMLBuilder xb = new XMLBuilder();
		createObjectDeltaManipulation(xb);
		// One oi element per object, in array order; a null element throws NullPointerException at
		// getID.
		for(int i=0;i<objectColl.length;i++){
			xb.addChild("oi");
			xb.addAttribute("did",objectColl[i].getID());
			xb.addAttribute("tp",objectColl[i].getType());
			xb.closeElement();
		}
		appendObjectDeltaRules(xb, conflictDomain, parts,conflictResolve);
		xb.closeAll();

		IDSSXMLObjectServer server = WebUtils.getObjectServer();

		try {
			String sessionID = this.factory.getIServerSession().getSessionID();
			return server.GetSourceManipulatorDelta(sessionID, xb.toString());
		}
		catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		}
	}

	@Override
	public void applyDeltaPackage(InputStream theInputStream, long sourceSize)
			throws WebObjectsException {
		String strSessionID = this.factory.getIServerSession()
				.getSessionID();
		XMLBuilder builder = new XMLBuilder();
		builder.addChild("st");
		builder.addChild("sst");
		builder.addChild("st");
		builder.addChild("cmd");
		builder.addChild("ism");
		// Only the first 32 characters of the session ID go into the XML; a shorter ID throws
		// StringIndexOutOfBoundsException.
		builder.addAttribute("sid", strSessionID.substring(0, 32));
		builder.addChild("source_manipulations");
		// file_in and sz describe the binary stream that follows; sourceSize is passed again to
		// sendBinaryXMLCommand.
		builder.addAttribute("file_in", 1);
		builder.addAttribute("sz", String.valueOf(sourceSize));
		builder.addAttribute("fg", getFlag());
		builder.addChild("source_manipulation");
		// manipulation type 6: apply delta package
		builder.addAttribute("sm_type", 6);
		builder.addText("");
		builder.closeAll();

		try {
			// Sent through the server session instance rather than the object server, with the
			// full session ID and the raw input stream.
			DSSXMLClassFactory.getServerSessionInstance()
					.sendBinaryXMLCommand(builder.toString(), strSessionID,
							theInputStream, sourceSize, null, null);
		}
		catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		}
	}

	/**
	 * Emits a single sm_type 2 element whose fg holds the properties, with no fg on the outer
	 * element; updateSchema() therefore sends fg="65535".
	 */
	private String buildManipulationSchemaXML(int properties) {
		XMLBuilder builder = new XMLBuilder();
		builder.addChild("source_manipulations");
		builder.addChild("source_manipulation");
		// manipulation type 2: update schema
		builder.addAttribute("sm_type",
				2);
		builder.addAttribute("fg", properties);
		builder.closeElement();
		builder.closeAll();
		return builder.toString();
	}

	/**
	 * For example, after one addBulkMergeFromFile("a.xml") with flag 0 this yields
	 * source_manipulations fg="0" holding one source_manipulation with sm_type="1", fn="a.xml" and
	 * use_file_rules="1".
	 */
	private String buildManipulationXML() {
		XMLBuilder builder = new XMLBuilder();
		builder.addChild("source_manipulations");
		builder.addAttribute("fg", getFlag());
		for (int i = 0; i < this.taskList.size(); i++) {
			ManipulationTask task = (ManipulationTask) this.taskList.get(i);
			builder.addChild("source_manipulation");
			builder.addAttribute("sm_type", task.manipulationType);
			// Attribute order follows HashMap iteration, which is unspecified, not the order the
			// attributes were put in.
			for (String att : task.attMap.keySet()) {
				builder.addAttribute(att, (String) task.attMap.get(att));
			}
			builder.closeElement();
		}
		builder.closeAll();
		return builder.toString();
	}

	/**
	 * Leaves source_manipulation open so the caller can add oi children and then the sm_cr rules
	 * inside it.
	 */
	private void createObjectDeltaManipulation(XMLBuilder xb){
		xb.addChild("source_manipulations");
		xb.addAttribute("file_out",1);
		xb.addChild("source_manipulation");
		// manipulation type 4: create object delta
		xb.addAttribute("sm_type",4);
		xb.addAttribute("fg",getFlag());
	}

	/**
	 * Leaves sm_cr open; the caller's closeAll closes it along with its parents.
	 */
	private void appendObjectDeltaRules(XMLBuilder xb, int conflictDomain, int parts,int conflictResolve){
		xb.addChild("sm_cr");
		xb.addAttribute("conflict_dmn", conflictDomain);
		xb.addAttribute("parts",parts);
		xb.addAttribute("conflict_res",conflictResolve);
	}

	/**
	 * One queued request: a numeric manipulation type plus the attributes written on its
	 * source_manipulation element.
	 */
	private static class ManipulationTask {
		private int manipulationType;

		private Map<String, String> attMap;

		ManipulationTask(int type, Map<String, String> map) {
			this.manipulationType = type;
			this.attMap = map;
		}
	}

	/**
	 * Passed as the source class name in every log record written here.
	 */
	private static final String CLASSNAME = "com.ralrerix.web.objects.WebSourceManipulatorImpl";
}
