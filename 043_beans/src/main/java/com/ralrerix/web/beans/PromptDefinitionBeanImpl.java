/*
 * Edits a prompt definition, keeping its kind in promptType and, before a prompt object exists,
 * pending constant data type and expression type values. The kind and data type pick the subtype
 * passed to the object source when the prompt is fetched or created. Getters and setters for the
 * pending values forward to the WebConstantPrompt or WebExpressionPrompt once _objectInfo exists
 * and matches the kind; otherwise they use local fields. saveXMLState writes state under a "pdb"
 * element, and the inner StateHandler reads back the same element names. Child prompt beans for
 * default answers and available lists are built lazily and linked into the bean tree under fixed
 * names.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.serialization.XMLStateSerializer;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.SAXXMLStringDumper;
import com.ralrerix.utils.xml.XMLSupportException;
import com.ralrerix.web.objects.WebConstantPrompt;
import com.ralrerix.web.objects.WebExpressionPrompt;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebPrompt;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Implementation of a <code>PromptDefinitionBean</code>.
 * 
 */
class PromptDefinitionBeanImpl extends AbstractEditableObjectBean
		implements PromptDefinitionBean {

	private static final String CLASSNAME = "com.ralrerix.web.beans.PromptDefinitionBeanImpl";

	/**
	 * Stays 0 until set or restored; getPromptSubType handles kinds 1 to 5, and kinds 1 and 3
	 * decide whether _objectInfo is cast to a constant or expression prompt.
	 */
	private int promptType = 0;

	/**
	 * Created on demand or restored from state; stays null when createNewPromptBean yields nothing
	 * for the current kind.
	 */
	private PromptBeanImpl defaultAnswerPromptBean = null;

	/**
	 * Only ever built for prompt kind 2, as createNewPromptBean allows.
	 */
	private PromptBeanImpl availListPromptBean = null;

	/**
	 * These names key the wrapper and inner prompt beans in the child tree, so a default-answer
	 * bean and an available-list bean can sit side by side.
	 */
	private static final String DEFAULT_PROMPTS_BEAN_NAME = "dpsb";

	private static final String DEFAULT_PROMPT_BEAN_NAME = "dpb";

	private static final String AVAILABLE_PROMPTS_BEAN_NAME = "apsb";

	private static final String AVAILABLE_PROMPT_BEAN_NAME = "apb";

	/**
	 * Pending constant data type; the default 5 maps to subtype 2564 in getPromptSubType when the
	 * kind is 1.
	 */
	private int cstDataType = 5;

	/**
	 * Pending expression type, pushed onto each new expression prompt by newObject and
	 * createNewObject.
	 */
	private int expressionType = 17;

	/**
	 * Fixes _objectType at 10, the same type createNewObject requests, which is why setObjectType
	 * refuses changes.
	 */
	PromptDefinitionBeanImpl() {
		super();
		this._objectType = 10;
		_flags |= 0x20;
		setXMLStatus(3);
	}

	public void setObjectType(int objectType) {
		throw new UnsupportedOperationException(
				"Cannot change type of object tied to PromptDefinitionBean.");
	}

	/**
	 * Loads or creates the object through getObjectInfo, then parses its XML; returns null when
	 * there is no object or no XML, and the early return still runs the finally block, which logs
	 * the exit with doc null.
	 */
	public Document getDocument() throws WebBeanException {

		Document doc = null;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(
				CLASSNAME,
				"getDocument");
		}
		try {
			String XML = null;
			getObjectInfo();
			if (!(_objectInfo == null)) {
				XML = _objectInfo.getXML();
				if (XML == null)
					return null;

				DOMSupport sup = DOMSupport.newInstance();
				try {
					doc = sup.parse(XML);
				} catch (XMLSupportException e) {
					throw new WebBeanException(e);
				}
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(
					CLASSNAME,
					"getDocument",
					doc);
			}
		}
		return doc;
	}
	
	/**
	 * Set the type of the constant prompt or the default value for the type of the constant prompt prior to
	 * creating the prompt
	 */
	public void setConstantPromptDataType(int dataType) {
		// the datatype should be set on the WebPrompt
		if (Log.logger.isLoggable(Level.FINE)) {
			String params = String.valueOf(dataType);
			Log.logger.logp(Level.FINE, CLASSNAME, "setConstantPromptDataType", "ENTRY", params);
		}
		try {			
			// Once a constant prompt exists, the value goes only to the prompt and the field is
			// left as is; setObjectInfo copies the prompt's value back into the field.
			if (promptType == 1 && (_objectInfo != null)) {
				((WebConstantPrompt)_objectInfo).setDataType(dataType);
			} else {
				this.cstDataType = dataType;
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "setConstantPromptDataType", "RETURN");
			}
		}			
	}


	public int getConstantPromptDataType() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getConstantPromptDataType", "ENTRY");
		}
		
		int returnValue = 0;
		try {
			// Mirrors the setter: the live prompt wins over the pending field only when it is a
			// constant prompt.
			if (this._objectInfo != null && promptType == 1) {
				returnValue = ((WebConstantPrompt)_objectInfo).getDataType();
			} else {
				returnValue = this.cstDataType;
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "getConstantPromptDataType", "RETURN", String.valueOf(returnValue));
			}
		}
		
		return returnValue;
	}
	
	/**
	 * Set the expression type of the expression prompt or the default value for it prior to
	 * creating the prompt
	 */
	public void setExpressionPromptExpressionType(int expressionType) {
		// the expressionType should be set on the WebPrompt
		if (Log.logger.isLoggable(Level.FINE)) {
			String params = String.valueOf(expressionType);
			Log.logger.logp(Level.FINE, CLASSNAME, "setExpressionPromptExpressionType", "ENTRY", params);
		}
		try {			
			// Same split as for the constant data type, here keyed on kind 3.
			if (promptType == 3 && (_objectInfo != null)) {
				((WebExpressionPrompt)_objectInfo).setExpressionType(expressionType);
			} else {
				this.expressionType = expressionType;
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "setExpressionPromptExpressionType", "RETURN");
			}
		}			
	}


	public int getExpressionPromptExpressionType() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getExpressionPromptExpressionType", "ENTRY");
		}
		
		int returnValue = 0;
		try {
			if (this._objectInfo != null && promptType == 3) {
				returnValue = ((WebExpressionPrompt)_objectInfo).getExpressionType();
			} else {
				returnValue = this.expressionType;
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "getExpressionPromptExpressionType", "RETURN", String.valueOf(returnValue));
			}
		}
		
		return returnValue;
	}
	
	/**
	 * Clearing the stored error before the refresh keeps an error from an earlier attempt from
	 * outliving a successful update.
	 */
	protected void doCollectData() throws WebBeanException {

		if (isStale()) {
			// do an update, which will refresh the stale data from the server
			setErrorInfo(null); // clear any previously stored error
			updateInfo();
		}

		setXMLStatus(3);
	}

	/**
	 * update must run first so promptType is synced before getObjectInfo, whose fetch depends on
	 * getPromptSubType.
	 */
	protected void updateInfo() throws WebBeanException {
		update();
		getObjectInfo();
	}

	/**
	 * Keeps promptType and _isNew in line with whatever object the superclass refresh left in
	 * place.
	 */
	protected void update() throws WebBeanException {
		super.update();
		if (!(_objectInfo == null)) {
			promptType = ((WebPrompt) _objectInfo).getPromptType();
			_isNew = _objectInfo.isNew();
		}
	}

	/**
	 * Flat state carries nothing for this bean; only the XML form holds its data.
	 */
	protected void doFlatState(FlatStateSerializer ss, int howMuchState,
			FlatStateTokenizer pt) {
	}

	/**
	 * Level 0 and unknown levels throw; levels 1 and 2 write bean(bt=pdb) > pdb(hms, folderId) >
	 * promptType, then either prompt_state or the two pending values, then any child beans.
	 * StateHandler looks for these names at depth 3, so renaming any one breaks restore.
	 */
	protected void saveXMLState(XMLStateSerializer ss, int howMuchState) {
		if (howMuchState == 0) {
			UnsupportedOperationException exc = new UnsupportedOperationException(
					"Expression Bean does not support this method for howMuchState = "
							+ howMuchState);
			Log.logger.logp(Level.WARNING, CLASSNAME, "saveXMLState",
					"EXCEPTION", exc);
			throw exc;
		} else if (howMuchState == 1 || howMuchState == 2) {
			ss.addChild("bean");
			ss.addAttribute("bt", "pdb");

			ss.addChild("pdb");
			ss.addAttribute("hms", howMuchState);
			ss.addAttribute("folderId", getFolderIdImpl());
			ss.addChild("promptType");
			ss.addText(String.valueOf(promptType));
			ss.closeElement();
			
			// save the prompt object info if object info exists.  Otherwise
			// save the constant prompt data type and expression type.
			if (super._objectInfo != null) {
				ss.addChild("prompt_state");
				WebPrompt prompt = (WebPrompt) _objectInfo;
				// The prompt is always saved at level 2 whatever howMuchState is, and its XML is
				// embedded raw so the restore side can capture it whole.
				String str = prompt.saveState(2);
				
				ss.addRawXML(str);
				ss.closeElement();				
			} else {
				ss.addChild("constant_datatype");
				ss.addText(String.valueOf(cstDataType));
				ss.closeElement();
				// save the expression type as well as the constant prompt data type
				ss.addChild("expressionType");
				ss.addText(String.valueOf(expressionType));
				ss.closeElement();
			}
			
			// Children are written after promptType and prompt_state on purpose: restoring them
			// calls createNewPromptBean, which reads the kind and the prompt restored earlier.
			if (defaultAnswerPromptBean != null) {
				ss.addChild("default_ans_bean");
				defaultAnswerPromptBean.saveState(ss, howMuchState);
				ss.closeElement();
			}

			if (availListPromptBean != null) {
				ss.addChild("avail_list_bean");
				availListPromptBean.saveState(ss, howMuchState);
				ss.closeElement();
			}

			// Closes every open element back up to the outer bean element in one call.
			ss.closeElements("bean", true);
		} else {
			IllegalArgumentException exc = new IllegalArgumentException(
					"Input parameter for howMuchState should be a value in EnumWebPersistableState.");
			Log.logger.logp(Level.WARNING, CLASSNAME, "saveXMLState",
					"EXCEPTION", exc);
			throw exc;
		}
	}

	/**
	 * Gathers the raw XML under prompt_state into a string, which doEndElement reads with
	 * getString.
	 */
	private static class PromptObjectStateHandler extends SAXXMLStringDumper {
		PromptObjectStateHandler() throws org.xml.sax.SAXException {
		}
	}

	/**
	 * Depth counts from the outer bean element at 1, so pdb is at 2 and its children at 3.
	 */
	private class StateHandler extends AbstractHandler {
		PromptObjectStateHandler posh = null;

		protected void doStartElement(String namespaceURI, String localName,
				String qName, AttributesXt atts) throws SAXException {
			try {
				if (depth == 2 && "pdb".equals(localName)) {
		            String folderId = atts.getValue("folderId");
		            setFolderId(folderId);
				} else if (depth == 3) {
					if ("prompt_state".equals(localName)) {
						// Pushing the dumper routes the nested prompt XML into a string instead of
						// through this handler.
						posh = new PromptObjectStateHandler();
						parser.pushContentHandler(posh);
					} else if ("default_ans_bean".equals(localName)) {
						// The child bean is made for the kind and prompt already restored, then
						// reads its own nested state from the same parser.
						defaultAnswerPromptBean = createNewPromptBean(true);
						defaultAnswerPromptBean.restoreState(parser, null,
								null, null, null);
					} else if ("avail_list_bean".equals(localName)) {
						availListPromptBean = createNewPromptBean(false);
						availListPromptBean.restoreState(parser, null, null,
								null, null);
					}
				}
			} catch (WebBeanException e) {
				throw new SAXException(e);
			}
		}

		protected void doEndElement(
			String namespaceURI,
			String localName,
			String qName) throws SAXException {

			// Text elements are parsed as integers, so non-numeric text raises
			// NumberFormatException out of the restore.
			if (depth == 3) {
				if ("promptType".equals(localName)) {
					promptType = Integer.parseInt(getText());
				} else if ("constant_datatype".equals(localName)) {
					cstDataType = Integer.parseInt(getText());
				} else if ("expressionType".equals(localName)) {
					expressionType = Integer.parseInt(getText());
				} else if ("prompt_state".equals(localName)) {
					String string = posh.getString();
					try {
						// Rebuilds the prompt from the captured XML and copies its name, ID and
						// new flag into the bean fields that later lookups use.
						_objectInfo = getObjectSource().getObjectFromState(
								string);
						if (_objectInfo != null) {
							_objectName = _objectInfo.getName();
							_objectID = _objectInfo.getID();
							_isNew = _objectInfo.isNew();
						}
						// in case the object retrieved from the source is null,
						// the new object will be created when getObjectInfo is
						// called from getWebPrompt()
					} catch (WebObjectsException e) {
						throw new SAXException(e);
					}
				} 

			}
		}
	}

	/**
	 * A fresh handler is returned for each restore, so posh never carries over between restores.
	 */
	protected AbstractHandler getStateHandler() {
		return new StateHandler();
	}

	public int getType() {
		return 524288;
	}

	public int getPromptType() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(
				Level.FINE,
				CLASSNAME,
				"getPromptType",
				"Property value",
				String.valueOf(promptType));
		}
		return promptType;
	}

	/**
	 * Only a real change of kind calls InitAsNew, so setting the current kind again keeps the
	 * existing prompt object.
	 */
	public void setPromptType(int type) {
		if (promptType != type) {
			promptType = type;
			// since the prompt type is being changed, create a new object in
			// all cases.
			super.InitAsNew();
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(
				Level.FINE,
				CLASSNAME,
				"setPromptType",
				"Property value",
				String.valueOf(promptType));
		}
	}

	/**
	 * Goes through getObjectInfo, so the prompt may be fetched or created here as a side effect.
	 */
	public WebPrompt getWebPrompt() throws WebBeanException {
		WebPrompt returnValue = null;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(
				Level.FINE,
				CLASSNAME,
				"getWebPrompt",
				"ENTRY");
		}
		try {
			returnValue = (WebPrompt) getObjectInfo();
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(
					Level.FINE,
					CLASSNAME,
					"getWebPrompt",
					"RETURN",
					returnValue);
			}
		}
		return returnValue;
	}

	protected WebObjectInfo newObject(int objectType) {
		WebObjectSource dsSrc = getObjectSource();
		// Local settings are applied to the shared source and the object requested under one lock,
		// so another caller on the same source cannot interleave between the two steps.
		synchronized (dsSrc) {
			WebObjectInfo oi = null;
			applyLocalSettings(dsSrc);
			// The constant data type reaches the new object only through the subtype; the
			// expression type is set on it directly below.
			oi = dsSrc.getNewObject(objectType, getPromptSubType());
			if (this.promptType == 3) {
				((WebExpressionPrompt) oi).setExpressionType(expressionType);
			}
			return oi;
		}
	}

	// maps the prompt type (and, for constant prompts, the data type) to the
	// prompt subtype used when fetching or creating the object
	private int getPromptSubType() {
		// E.g. kind 1 with cstDataType 8 gives 2563, kind 1 with an unlisted data type gives -1,
		// and kind 3 gives 2568 whatever cstDataType is.
		switch (promptType) {
			case 1:
				switch (cstDataType) {
					case 1:
					case 3:
					case 4:
					case 22:
						return 2562;
					case 5:
					case 6:
					case 7:
						return 2564;
					case 8:
						return 2563;
					case 14:
						return 2565;
					case 24:
						return 2561;
					case 30:
						return 2571;
					default:
						return -1;
				}
			case 2:
				return 2567;
			case 3:
				return 2568;
			case 4:
				return 2566;
			case 5:
				return 2570;
			default:
				return -1;
		}
	}

	/**
	 * Same as newObject but always asks for type 10, the type set by the constructor.
	 */
	protected WebObjectInfo createNewObject() {
		WebObjectSource dsSrc = getObjectSource();
		synchronized (dsSrc) {
			WebObjectInfo oi = null;
			applyLocalSettings(dsSrc);
			oi = dsSrc.getNewObject(
				10,
				getPromptSubType());
			if (this.promptType == 3) {
				((WebExpressionPrompt) oi).setExpressionType(expressionType);
			}
			return oi;
		}
	}

	/**
	 * Fetches by ID with the current subtype when known, else searches by name; does nothing if an
	 * object is already loaded or neither key is set.
	 */
	protected void getMinimumObjectInfo() throws IllegalArgumentException,
			WebBeanException {
		try {
			if (_objectInfo == null) {
				if (_objectID != null)
					_objectInfo = getObjectSource().getObject(
						_objectID,
						_objectType,
						getPromptSubType(),
						false);
				else if (_objectName != null)
					searchObject(_objectName, _objectType);
			}
		} catch (WebObjectsException ex) {
			throw new WebBeanException(ex);
		}
	}

	/**
	 * When the kind has no default-answer bean, creation yields null and is tried again on the
	 * next call.
	 */
	public PromptBean getDefaultAnswerPromptBean() throws WebBeanException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(
				Level.FINE,
				CLASSNAME,
				"getDefaultAnswerPromptBean",
				"ENTRY");
		}
		if (defaultAnswerPromptBean == null) {
			defaultAnswerPromptBean = createNewPromptBean(true);
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(
				Level.FINE,
				CLASSNAME,
				"getDefaultAnswerPromptBean",
				"RETURN",
				defaultAnswerPromptBean);
		}
		return defaultAnswerPromptBean;
	}

	public PromptBean getAvailableListPromptBean() throws WebBeanException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(
				Level.FINE,
				CLASSNAME,
				"getAvailableListPromptBean",
				"ENTRY");
		}
		if (availListPromptBean == null) {
			availListPromptBean = createNewPromptBean(false);
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(
				Level.FINE,
				CLASSNAME,
				"getAvailableListPromptBean",
				"RETURN",
				availListPromptBean);
		}
		return availListPromptBean;
	}

	/**
	 * The inner bean is wrapped in a new PromptsBeanImpl and both are linked as children (this →
	 * wrapper → prompt bean) with session info copied down; the default-answer branch covers kinds
	 * 2 and 4 only, the available-list branch kind 2 only.
	 */
	private PromptBeanImpl createNewPromptBean(boolean defaultAnswer)
			throws WebBeanException {
		PromptBeanImpl promptBean = null;
		PromptsBeanImpl promptsBean = new PromptsBeanImpl();
		if (defaultAnswer) {
			int promptType = this.getPromptType();
			switch (promptType) {
				case 2:
					promptBean = new DefaultAnswerElementsPromptBeanImpl(
							this.getWebPrompt(), new PromptsSourceImpl(1),
							promptsBean);
					break;
				case 4:
					promptBean = new DefaultAnswerObjectsPromptBeanImpl(
							this.getWebPrompt(), new PromptsSourceImpl(1),
							promptsBean);
					break;
				default:
					promptBean = null;
			}

			if (promptBean != null) {
				promptsBean.setName(PromptDefinitionBeanImpl.DEFAULT_PROMPTS_BEAN_NAME);
				promptBean.setName(PromptDefinitionBeanImpl.DEFAULT_PROMPT_BEAN_NAME);
				this.addChild(
					PromptDefinitionBeanImpl.DEFAULT_PROMPTS_BEAN_NAME,
					promptsBean);
				promptsBean.addChild(
					PromptDefinitionBeanImpl.DEFAULT_PROMPT_BEAN_NAME,
					promptBean);
				promptsBean.addPromptBeanChild(promptBean);
				promptsBean.setSessionInfo(getSessionInfo());
				promptBean.setSessionInfo(getSessionInfo());
			}
		} else if (this.getPromptType() == 2) {
			promptBean = new AvailableElementsPromptBeanImpl(
					this.getWebPrompt(), new PromptsSourceImpl(1), promptsBean);
			promptsBean.setName(PromptDefinitionBeanImpl.AVAILABLE_PROMPTS_BEAN_NAME);
			promptBean.setName(PromptDefinitionBeanImpl.AVAILABLE_PROMPT_BEAN_NAME);
			this.addChild(
				PromptDefinitionBeanImpl.AVAILABLE_PROMPTS_BEAN_NAME,
				promptsBean);
			promptsBean.addChild(
				PromptDefinitionBeanImpl.AVAILABLE_PROMPT_BEAN_NAME,
				promptBean);
			promptsBean.addPromptBeanChild(promptBean);
			promptsBean.setSessionInfo(getSessionInfo());
			promptBean.setSessionInfo(getSessionInfo());
		}
		// Context and output format are set on the wrapper only when a prompt bean was actually
		// built.
		if (promptBean != null) {
			if (this.getBeanContext() != null) {
				promptsBean.setBeanContext(this.getBeanContext());
			}
			promptsBean.setOutputFormat(this.getOutputFormat());
		}
		return promptBean;
	}

	/**
	 * Rejects objects that are not prompts, then copies the kind and the matching pending value
	 * from the object so getPromptSubType and the getters agree with it.
	 */
	public void setObjectInfo(WebObjectInfo oi) {
		if (!(oi instanceof WebPrompt)) {
			throw new IllegalArgumentException("Wrong object type "
					+ oi.getType() + ". Must be prompt.");
		}
		super.setObjectInfo(oi);
		// set the promptType value from the delivered obj
		promptType = ((WebPrompt) oi).getPromptType();
		if (promptType == 1) {
			cstDataType = ((WebConstantPrompt) oi).getDataType();
		} else if (promptType == 3) {
			expressionType = ((WebExpressionPrompt) oi).getExpressionType();
		}
		setHandledRequest(true);
	}

	protected com.ralrerix.web.beans.WebEventHandler newDefaultEventHandler() {
		return new PromptDefinitionEventHandlerImpl();
	}

	/**
	 * Level 1 is one of the two levels saveXMLState accepts.
	 */
	public int getDefaultStateLevel() {
		return 1;
	}
}
