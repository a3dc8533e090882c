package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IDSSXMLObjectServer;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds source manipulation instructions and sends them to the server.
 * 
 * usage pattern:
 * <ol>
 * <li>Use the available addBulkMergeFromFile, and addCreateUndoFile methods to
 * build up instruction set</li>
 * <li>Then call invoke() or updateSchema() to execute the instructions</li>
 * </ol>
 */
class WebSourceManipulatorImpl implements WebSourceManipulator {
	/** full qualified name of this class */
	private static final String CLASSNAME = "com.ralrerix.web.objects.WebSourceManipulatorImpl"; //$NON-NLS-1$

	/** factory for returning related objects */
	WebObjectsFactory factory;

	/** task list of this source manipulator */
	private ArrayList<WebSourceManipulatorImpl.ManipulationTask> taskList;

	/** manipulation flag */
	private int flag;

	/** acl */
	private int inheritACL;

	private int ACLConflictRule;

	/**
	 * constructor
	 * 
	 * @param factory
	 *            WebObjectsFactory of related session
	 */
	WebSourceManipulatorImpl(WebObjectsFactory factory) {
		super();
		this.factory = factory;
		taskList = new ArrayList<ManipulationTask>();
		flag = 0;
		// Default inheritance setting for every request this manipulator builds. It is sent as the
		// "acl" attribute on each source_manipulations element, and reset() restores it to the
		// same value.
		inheritACL = 3;
		// Zero means no extra ACL conflict rule. Any other value makes both
		// createObjectDeltaPackage forms append an additional sm_cr element with domain 7 and
		// parts 64.
		ACLConflictRule = 0;
	}

	/**
	 * WebSource manipulator interface: reset all tasks and settings
	 */
	@Override
	public void reset() {
		// Clears the queued tasks and restores the constructor defaults, so the object can be
		// reused for a new instruction set. This keeps the defaults here in step with the
		// constructor.
		taskList.clear();
		flag = 0;
		inheritACL = 3;
		ACLConflictRule = 0;
	}

	@Override
	public void setFlag(int flag) {
		this.flag = flag;
	}

	@Override
	public int getFlag() {
		return flag;
	}

	@Override
	public void setInheritACL(int inheritACL) {
		this.inheritACL = inheritACL;
	}

	@Override
	public int getInheritACL() {
		return inheritACL;
	}

	/**
	 * set ACL conflict rule
	 * 
	 * @param aclConflictRule
	 */
	@Override
	public void setACLConflictRule(int aclConflictRule) {
		ACLConflictRule = aclConflictRule;
	}

	/**
	 * get ACL conflict rule
	 * 
	 * @return int
	 */
	@Override
	public int getACLConflictRule() {
		return ACLConflictRule;
	}

	/********************************************
	 * Building the source manipulation tasks *
	 ********************************************/

	/**
	 * Add a new Merge script task
	 * 
	 * @param filePath
	 *            the filePath to Merge
	 * 
	 */
	@Override
	public void addBulkMergeFromFile(String filePath) {
		addBulkMergeFromFile(filePath, true);
	}

	/**
	 * Add a new Merge file task
	 * 
	 * @param filePath
	 *            the file path to Merge
	 * @param fileMergeRule
	 *            whether or not use merge rules stored in the file
	 */
	@Override
	public void addBulkMergeFromFile(String filePath, boolean fileMergeRule) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "addBulkMergeFromFile",
					"ENTRY", new String[] { filePath,
							String.valueOf(fileMergeRule) });
		}
		try {
			// validate inputs
			if (StringUtils.isEmpty(filePath)) {
				IllegalArgumentException e = new IllegalArgumentException(
						"Null or empty file path"); //$NON-NLS-1$
				Log.logger.logp(Level.SEVERE, CLASSNAME, "addBulkMergeFromFile",
						"EXCEPTION", e);
				throw e;
			}

			Map<String, String> map = new HashMap<String, String>();
			map.put("fn", filePath); //$NON-NLS-1$
			// The server receives the boolean as the string "1" or "0". Each call queues a
			// separate task, so adding the same path twice merges it twice.
			map.put("use_file_rules", fileMergeRule ? "1" : "0"); //$NON-NLS-1$ //$NON-NLS-2$
			// The type 1 task carries attributes fn and use_file_rules, which buildManipulationXML
			// later writes onto its own source_manipulation element.
			taskList.add(new ManipulationTask(1, map));

		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "addBulkMergeFromFile",
						"RETURN");
			}
		}
	}

	/**
	 * create undo for an input source manipulation file
	 * 
	 * @param sourceFileName
	 *            source manipulation with no undo steps
	 * @param undoFileName
	 *            to save the undo script to.
	 */
	@Override
	public void addCreateUndoFile(String sourceFileName, String undoFileName) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "addCreateUndoFile",
					"ENTRY", new String[] { sourceFileName, undoFileName });
		}
		try {
			// validate inputs
			if (StringUtils.isEmpty(sourceFileName)
					|| StringUtils.isEmpty(undoFileName)) {
				final IllegalArgumentException e = new IllegalArgumentException(
						"Null or empty file path or undoFileName path"); //$NON-NLS-1$
				Log.logger.logp(Level.SEVERE, CLASSNAME, "addCreateUndoFile",
						"EXCEPTION", e);
				throw e;
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("sfn", sourceFileName); //$NON-NLS-1$
			map.put("ufn", undoFileName); //$NON-NLS-1$
			// The type 3 task carries sfn and ufn, the same type and attribute names that
			// createUndoPackageServerToServer sends directly.
			taskList.add(new ManipulationTask(3, map));
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "addCreateUndoFile",
						"RETURN");
			}
		}

	}

	/**
	 * execute the queued manipulation tasks
	 */
	@Override
	public void invoke() throws WebObjectsException {
		invoke(null);
	}

	/**
	 * 
	 * execute the queued manipulation tasks
	 */
	@Override
	public void invoke(String namespaceClientName) throws WebObjectsException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "invoke", "ENTRY");
		}

		try {
			// With no tasks queued, neither the object server nor the session is touched, so no
			// exception can come from those calls.
			if (taskList.size() > 0) {
				IDSSXMLObjectServer os = WebUtils.getObjectServer();
				os.InvokeSourceManipulator(
						factory.getIServerSession().getSessionID(),
						buildManipulationXML(namespaceClientName));
			}
		} catch (MSTRWebAPIException ex) {
			throw new WebObjectsException(ex);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "invoke", "RETURN");
			}
		}
	}

	/**
	 * update the schema
	 * 
	 */
	@Override
	public void updateSchema(int schemaRules) throws WebObjectsException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "updateSchema", "ENTRY");
		}

		// Unlike invoke, this ignores the task list and the flag and sends a single type 2
		// element. The schemaRules argument goes out as that element's "fg".
		IDSSXMLObjectServer os = WebUtils.getObjectServer();
		try {
			os.InvokeSourceManipulator(
					factory.getIServerSession().getSessionID(),
					buildManipulationSchemaXML(schemaRules));
		} catch (MSTRWebAPIException ex) {
			throw new WebObjectsException(ex);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "updateSchema", "RETURN");
			}
		}

	}

	/**
	 * update the schema
	 * 
	 */
	@Override
	public void updateSchema() throws WebObjectsException {
		// 0xFFFF sets all sixteen low bits, so every rule bit up to bit 15 is passed.
		updateSchema(0xFFFF);
	}

	/**
	 * create object delta
	 */
	@Override
	public byte[] createObjectDeltaPackage(String objectID, int objectType,
			int conflitionRule, int conflitPart, int conflitResolution)
			throws IllegalArgumentException, WebObjectsException {
		// check the parameter
		if (StringUtils.isEmpty(objectID)) {
			IllegalArgumentException e = new IllegalArgumentException(
					"Input parameter is empty."); //$NON-NLS-1$
			Log.logger.logp(Level.SEVERE, CLASSNAME, "createObjectDeltaPackage",
					"EXCEPTION", e);
			throw e;
		}

		XMLBuilder xb = new XMLBuilder();

		createObjectDeltaManipulation(xb);
		xb.addChild("oi"); //$NON-NLS-1$
		xb.addAttribute("did", objectID); //$NON-NLS-1$
		xb.addAttribute("tp", objectType); //$NON-NLS-1$
		xb.closeElement();

		appendObjectDeltaRules(xb, conflitionRule, conflitPart,
				conflitResolution, null);

		// The ACL rule element comes after the caller's rule, so the server sees the caller's
		// conflict rule first.
		if (getACLConflictRule() != 0) {
			appendObjectDeltaRules(xb, 7, 64, getACLConflictRule(), null);
		}
		xb.closeAll();
		IDSSXMLObjectServer os = WebUtils.getObjectServer();

		try {
			return os.GetSourceManipulatorDelta(factory.getIServerSession()
					.getSessionID(), xb.toString());
		} catch (MSTRWebAPIException ex) {
			throw new WebObjectsException(ex);
		}
	}

	@Override
	public byte[] createObjectDeltaPackage(WebObjectInfo[] objInfoArray,
			int conflitionRule, int conflitPart, int conflitResolution)
			throws IllegalArgumentException, WebObjectsException {
		// A single flags entry with no spec domain, so the shared builder writes one sm_cr element
		// without spec_dmn.
		ObjectDeltaFlags[] objDiffFlagsArray = new ObjectDeltaFlags[] { new ObjectDeltaFlags(
				conflitionRule, null, conflitPart, conflitResolution) };
		return createObjectDeltaPackage(objInfoArray, objDiffFlagsArray);

	}

	/**
	 * build manipulation schema xml String
	 * 
	 * @return xml String
	 */
	private String buildManipulationSchemaXML(int schemaRules) {
		XMLBuilder xb = new XMLBuilder();

		xb.addChild("source_manipulations"); //$NON-NLS-1$
		xb.addChild("source_manipulation"); //$NON-NLS-1$
		xb.addAttribute("sm_type", 2); //$NON-NLS-1$
		xb.addAttribute("fg", schemaRules); //$NON-NLS-1$
		xb.addAttribute("acl", getInheritACL()); //$NON-NLS-1$
		xb.closeElement();
		xb.closeAll();
		return xb.toString();
	}

	/**
	 * build manipulation xml String
	 * 
	 * @return xml String
	 */
	private String buildManipulationXML(String namespaceClientName) {
		XMLBuilder xb = new XMLBuilder();
		xb.addChild("source_manipulations"); //$NON-NLS-1$
		xb.addAttribute("fg", getFlag()); //$NON-NLS-1$
		xb.addAttribute("acl", getInheritACL()); //$NON-NLS-1$
		// cjc is left off for a null or empty name, so invoke() and invoke(null) produce the same
		// XML.
		if (StringUtils.isNotEmpty(namespaceClientName)) {
			xb.addAttribute("cjc", namespaceClientName);
		}
		for (int i = 0; i < taskList.size(); i++) {
			ManipulationTask task = taskList.get(i);
			xb.addChild("source_manipulation"); //$NON-NLS-1$
			xb.addAttribute("sm_type", task.manipulationType); //$NON-NLS-1$
			// HashMap order is not defined, so attribute order within an element may vary. Each
			// key is unique per task, so no attribute is written twice.
			for (String attName : task.attMap.keySet()) {
				xb.addAttribute(attName, task.attMap.get(attName));
			}
			xb.closeElement();
		}
		xb.closeAll();
		return xb.toString();
	}

	/**
	 * opens the object delta manipulation elements
	 */
	private void createObjectDeltaManipulation(XMLBuilder xb) {
		xb.addChild("source_manipulations"); //$NON-NLS-1$
		// file_out asks the server to return the result as bytes, which GetSourceManipulatorDelta
		// hands back to the caller. This opens two elements; the callers add the oi and sm_cr
		// children and close them with closeAll.
		xb.addAttribute("file_out", 1); //$NON-NLS-1$
		xb.addAttribute("acl", getInheritACL()); //$NON-NLS-1$

		xb.addChild("source_manipulation"); //$NON-NLS-1$
		xb.addAttribute("sm_type", 4); //$NON-NLS-1$
		xb.addAttribute("fg", getFlag()); //$NON-NLS-1$
	}

	/**
	 * appends a conflict rule element
	 */
	private void appendObjectDeltaRules(XMLBuilder xb, int conflictionRule,
			int conflitPart, int conflitResolution, Object specDomain) {
		xb.addChild("sm_cr"); //$NON-NLS-1$
		xb.addAttribute("conflict_dmn", conflictionRule); //$NON-NLS-1$
		xb.addAttribute("parts", conflitPart); //$NON-NLS-1$
		xb.addAttribute("conflict_res", conflitResolution); //$NON-NLS-1$
		// Only a String or Integer spec domain is written. A spec domain of any other type is
		// dropped without notice.
		if (specDomain != null) {

			if (specDomain instanceof String) {
				xb.addAttribute("spec_dmn", (String) specDomain);
			} else if (specDomain instanceof Integer) {
				xb.addAttribute("spec_dmn", ((Integer) specDomain).intValue());
			}
		}
		xb.closeElement();
	}

	/**
	 * create object delta Package
	 * 
	 * @return byte[]
	 */
	@Override
	public byte[] createObjectDeltaPackage(WebObjectInfo[] objInfoArray,
			ObjectDeltaFlags[] objDiffFlagsArray)
			throws IllegalArgumentException, WebObjectsException {
		// check the parameter
		if (objInfoArray == null || objInfoArray.length == 0) {
			IllegalArgumentException e = new IllegalArgumentException(
					"Input parameter is empty."); //$NON-NLS-1$
			Log.logger.logp(Level.SEVERE, CLASSNAME, "createObjectDeltaPackage",
					"EXCEPTION", e);
			throw e;
		}

		XMLBuilder xb = new XMLBuilder();
		createObjectDeltaManipulation(xb);

		for (int i = 0; i < objInfoArray.length; i++) {
			xb.addChild("oi"); //$NON-NLS-1$
			xb.addAttribute("did", objInfoArray[i].getID()); //$NON-NLS-1$
			xb.addAttribute("tp", objInfoArray[i].getType()); //$NON-NLS-1$
			xb.closeElement();
		}

		// Flags are written after every oi element. A null objDiffFlagsArray throws
		// NullPointerException here, after the object check has already passed.
		for (ObjectDeltaFlags flag : objDiffFlagsArray) {
			appendObjectDeltaRules(xb, flag.getConflictDomain(),
					flag.getConflictParts(), flag.getConflictResolution(),
					flag.getSpecDomain());
		}

		if (getACLConflictRule() != 0) {
			appendObjectDeltaRules(xb, 7, 64, getACLConflictRule(), null);
		}

		xb.closeAll();
		IDSSXMLObjectServer os = WebUtils.getObjectServer();

		try {
			return os.GetSourceManipulatorDelta(factory.getIServerSession()
					.getSessionID(), xb.toString());
		} catch (MSTRWebAPIException ex) {
			throw new WebObjectsException(ex);
		}
	}

	/**
	 * Apply delta package located in inputStream
	 */
	@Override
	public void applyDeltaPackage(InputStream inputStream, long filesize)
			throws WebObjectsException {
		this.applyDeltaPackage(inputStream, filesize, null);
	}

	/**
	 * Apply delta package located in inputStream
	 */
	@Override
	public void applyDeltaPackage(InputStream inputStream, long filesize,
			String namespaceClientName) throws WebObjectsException {
		String sessionID = factory.getIServerSession().getSessionID();
		XMLBuilder xb = new XMLBuilder();
		// The st/sst/st/cmd/ism wrapper is needed because this request goes through
		// sendBinaryXMLCommand, not the object server. The session id is embedded inside ism as
		// well as passed separately.
		xb.addChild("st"); //$NON-NLS-1$
		xb.addChild("sst"); //$NON-NLS-1$
		xb.addChild("st"); //$NON-NLS-1$

		xb.addChild("cmd"); //$NON-NLS-1$

		xb.addChild("ism"); //$NON-NLS-1$
		XMLUtils.appendResolvedSessionId(sessionID, xb);
		xb.addChild("source_manipulations"); //$NON-NLS-1$
		// file_in and sz tell the server that the package body follows as a binary stream of
		// filesize bytes, so filesize must match what the stream supplies.
		xb.addBoolAttribute("file_in"); //$NON-NLS-1$
		xb.addAttribute("sz", String.valueOf(filesize)); //$NON-NLS-1$
		xb.addAttribute("fg", getFlag()); //$NON-NLS-1$
		xb.addAttribute("acl", getInheritACL()); //$NON-NLS-1$
		if (StringUtils.isNotEmpty(namespaceClientName)) {
			xb.addAttribute("cjc", namespaceClientName);
		}
		xb.addChild("source_manipulation"); //$NON-NLS-1$
		xb.addAttribute("sm_type", 6); //$NON-NLS-1$
		// Empty text keeps source_manipulation as an open/close element pair rather than a
		// self-closed one.
		xb.addText(""); //$NON-NLS-1$
		xb.closeAll();

		try {
			DSSXMLClassFactory.getServerSessionInstance().sendBinaryXMLCommand(
					xb.toString(), sessionID, inputStream, filesize, null, null);
		} catch (MSTRWebAPIException ex) {
			throw new WebObjectsException(ex);
		}

	}

	/**
	 * helper class describing a task
	 */
	private static class ManipulationTask {
		/**
		 * task manipulation type
		 */
		private int manipulationType;

		/**
		 * task attribute table
		 */
		private Map<String, String> attMap;

		ManipulationTask(int manipulationType, Map<String, String> attMap) {
			super();
			this.manipulationType = manipulationType;
			this.attMap = attMap;
		}
	}

	/**
	 * create undo for an input source manipulation file
	 * 
	 * @param inputStream
	 *            the opened stream for source manipulation file with no undo
	 *            steps
	 * @param size
	 *            size of the stream content
	 * @throws WebObjectsException
	 */
	@Override
	public byte[] createUndoPackageClientToClient(InputStream inputStream,
			long size) throws WebObjectsException {
		String sessionID = factory.getIServerSession().getSessionID();
		XMLBuilder xb = new XMLBuilder();

		xb.addChild("st"); //$NON-NLS-1$
		xb.addChild("sst"); //$NON-NLS-1$
		xb.addChild("st"); //$NON-NLS-1$

		xb.addChild("cmd"); //$NON-NLS-1$

		xb.addChild("ism"); //$NON-NLS-1$

		XMLUtils.appendResolvedSessionId(sessionID, xb);

		xb.addChild("source_manipulations"); //$NON-NLS-1$
		xb.addAttribute("file_in", 1); //$NON-NLS-1$
		xb.addAttribute("sz", String.valueOf(size)); //$NON-NLS-1$

		// Setting both file_in and file_out makes the undo script come back as the returned bytes
		// instead of being written to a server file.
		xb.addAttribute("file_out", 1); //$NON-NLS-1$
		xb.addAttribute("fg", getFlag()); //$NON-NLS-1$
		xb.addAttribute("acl", getInheritACL()); //$NON-NLS-1$
		xb.addChild("source_manipulation"); //$NON-NLS-1$
		xb.addAttribute("sm_type", 3); //$NON-NLS-1$
		xb.addText(""); //$NON-NLS-1$
		xb.closeAll();

		try {
			return DSSXMLClassFactory.getServerSessionInstance()
					.sendBinaryXMLCommand(xb.toString(), sessionID,
							inputStream, size, null, null);
		} catch (MSTRWebAPIException ex) {
			throw new WebObjectsException(ex);
		}
	}

	@Override
	public void createUndoPackageClientToServer(InputStream fileInputStream,
			long size, String undoFileName) throws WebObjectsException {
		String sessionID = factory.getIServerSession().getSessionID();
		XMLBuilder xb = new XMLBuilder();

		xb.addChild("st"); //$NON-NLS-1$
		xb.addChild("sst"); //$NON-NLS-1$
		xb.addChild("st"); //$NON-NLS-1$

		xb.addChild("cmd"); //$NON-NLS-1$

		xb.addChild("ism"); //$NON-NLS-1$

		XMLUtils.appendResolvedSessionId(sessionID, xb);

		xb.addChild("source_manipulations"); //$NON-NLS-1$
		xb.addAttribute("file_in", 1); //$NON-NLS-1$
		xb.addAttribute("sz", String.valueOf(size)); //$NON-NLS-1$

		xb.addAttribute("fg", getFlag()); //$NON-NLS-1$
		xb.addAttribute("acl", getInheritACL()); //$NON-NLS-1$
		xb.addChild("source_manipulation"); //$NON-NLS-1$
		xb.addAttribute("sm_type", 3); //$NON-NLS-1$
		// Unlike the client-to-client form, the undo goes to the server-side file named by
		// undoFileName and nothing is returned.
		xb.addAttribute("ufn", undoFileName); //$NON-NLS-1$
		xb.addText(""); //$NON-NLS-1$
		xb.closeAll();

		try {
			DSSXMLClassFactory.getServerSessionInstance().sendBinaryXMLCommand(
					xb.toString(), sessionID, fileInputStream, size, null, null);
		} catch (MSTRWebAPIException ex) {
			throw new WebObjectsException(ex);
		}

	}

	/**
	 * create undo for an input source manipulation file
	 * 
	 * @param sourceFileName
	 *            input source manipulation file with no undo steps
	 */
	@Override
	public byte[] createUndoPackageServerToClient(String sourceFileName)
			throws WebObjectsException {

		XMLBuilder xb = new XMLBuilder();
		xb.addChild("source_manipulations"); //$NON-NLS-1$
		xb.addAttribute("file_out", 1); //$NON-NLS-1$

		xb.addAttribute("fg", getFlag()); //$NON-NLS-1$
		xb.addAttribute("acl", getInheritACL()); //$NON-NLS-1$
		xb.addChild("source_manipulation"); //$NON-NLS-1$
		xb.addAttribute("sm_type", 3); //$NON-NLS-1$
		xb.addAttribute("sfn", sourceFileName); //$NON-NLS-1$
		xb.closeAll();

		try {

			IDSSXMLObjectServer os = WebUtils.getObjectServer();
			return os.GetSourceManipulatorDelta(factory.getIServerSession()
					.getSessionID(), xb.toString());
		} catch (MSTRWebAPIException ex) {
			throw new WebObjectsException(ex);
		}
	}

	/**
	 * create undo for an input source manipulation file
	 * 
	 * @param sourceFileName
	 *            input source manipulation file with no undo steps
	 */
	@Override
	public void createUndoPackageServerToServer(String sourceFileName,
			String prefix) throws WebObjectsException {

		XMLBuilder xb = new XMLBuilder();
		xb.addChild("source_manipulations"); //$NON-NLS-1$
		xb.addAttribute("fg", getFlag()); //$NON-NLS-1$
		xb.addAttribute("acl", getInheritACL()); //$NON-NLS-1$
		xb.addChild("source_manipulation"); //$NON-NLS-1$
		xb.addAttribute("sm_type", 3); //$NON-NLS-1$
		xb.addAttribute("sfn", sourceFileName); //$NON-NLS-1$
		// prefix is sent as ufn, the same attribute used for the undo file name. The bytes
		// returned by the call are discarded.
		xb.addAttribute("ufn", prefix); //$NON-NLS-1$
		xb.closeAll();

		try {
			IDSSXMLObjectServer os = WebUtils.getObjectServer();
			os.GetSourceManipulatorDelta(factory.getIServerSession()
					.getSessionID(), xb.toString());
		} catch (MSTRWebAPIException ex) {
			throw new WebObjectsException(ex);
		}
	}

}
