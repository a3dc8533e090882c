/*
 * Represents a hyperlink on a document data object whose settings come from the definition-level
 * link at the same position in the unit definition's hyperlink collection. Each getter uses that
 * definition link and returns a fixed default when it cannot be found. getAnswerXML builds the
 * prompt-answer XML for links of type 1. It takes element answers from the definition's static
 * answers or, for modes 4 and 9, from resolvedElements in order.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.objects.rw.RWObject;
import com.ralrerix.web.objects.rw.RWUnitDef;

import java.util.ArrayList;

class RWDataHyperLinkImpl extends WebHyperLinkBase {		
	private static final String CLASSNAME = "com.ralrerix.web.objects.RWDataHyperLinkImpl";
	
	/**
	 * Read in order by getAnswerXML, one entry per answer that consumes an element slot.
	 */
	ArrayList<ResolvedElement> resolvedElements;
	RWUnitDef unitDef;
	RWDefHyperLinkImpl defLink;
	
	RWDataHyperLinkImpl(WebHyperLinksImpl parent) {
		super(parent);
		this.unitDef = ((RWObject) parent.getWebHyperLinkContainer()).getDefinition();
	}
	
	/**
	 * Resolved lazily by this link's index in its parent. After a logged failure the field stays
	 * null, so the next call tries again and getters in the meantime fall back to their defaults.
	 */
	private RWDefHyperLinkImpl getDefinitionLink() {
		if(defLink == null) {
			try {
				defLink = (RWDefHyperLinkImpl) ((WebHyperLinkContainer) unitDef).getHyperLinks().
					get(parent.indexOf(this));
			} catch (WebObjectsException e) {
				Log.logger.logp(Level.SEVERE, CLASSNAME, "getDefinitionLink", "EXCEPTION", e);
			}
		}
		return defLink;
	}
	
	public WebHyperLinkAnswers getAnswers() {
		RWDefHyperLinkImpl defLink = getDefinitionLink();
		return (defLink != null) ? defLink.getAnswers() : null;
	}

	public String getAnswerXML() {
		if(getLinkType() != 1)
			return null;
		
		WebHyperLinkAnswers answers = getAnswers();
		// With no answers and default mode 2, the result is an empty string instead of an empty hl
		// element.
		if(answers.size() == 0 && getDefaultAnswerMode() == 2)
			return ""; //$NON-NLS-1$
		WebXMLBuilder xml = new WebXMLBuilder();
		
		// A shared cursor into resolvedElements that moves forward once for each mode 4 or 9
		// answer that takes a slot. Answers [4, 4] with elements [("", a), (id2, b)] produce mode
		// 3 for the first, then element id2 for the second, ending at index 2.
		int resolvedIndex = 0;
		
		xml.addChild("hl"); //$NON-NLS-1$

		try {
			String mid;
			RWInstance rwInstance = unitDef.getRwDefinition().getRwInstance();
			// If no message is available, mid is written as an empty string so the attribute is
			// always present.
			if(rwInstance.getMessage() != null) {
				mid = rwInstance.getMessage().getID();
			} else {
				mid = ""; //$NON-NLS-1$
			}
			xml.addAttribute("mid", mid); //$NON-NLS-1$
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.SEVERE, CLASSNAME, "getAnswerXML", "EXCEPTION", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		xml.addAttribute("srct", 55); //$NON-NLS-1$
		xml.addAttribute("aopam", getDefaultAnswerMode()); //$NON-NLS-1$
		
		xml.addChild("prms"); //$NON-NLS-1$
		for(int i = 0; i < answers.size(); i++) {
			xml.addChild("prm"); //$NON-NLS-1$
			WebHyperLinkAnswer answer = answers.get(i);
			int answerMode = answer.getAnswerMode();
			xml.addAttribute("id", answer.getPromptId()); //$NON-NLS-1$
			// Mode 4 without a resolved element falls back to mode 3 and skips that element slot.
			if (answerMode == 4 &&
					(resolvedElements == null || StringUtils.isEmpty(resolvedElements.get(resolvedIndex).getElementID()))) {
				answerMode = 3;
				resolvedIndex++;
			}
			xml.addAttribute("am", answerMode); //$NON-NLS-1$
			if(StringUtils.isNotEmpty(answer.getPromptOriginId())){
				xml.addAttribute("orid", answer.getPromptOriginId()); //$NON-NLS-1$
				xml.addAttribute("ortp", answer.getPromptOriginType()); //$NON-NLS-1$
			}
			if(answerMode == 5 || answerMode == 4 ||
					answerMode == 9) {
				xml.addChild("pa"); //$NON-NLS-1$
				xml.addAttribute("ia", "1"); //$NON-NLS-1$ //$NON-NLS-2$
				
				xml.addChild("es"); //$NON-NLS-1$
				// Mode 5 lists every element of the static answer, and writes none when that
				// answer is null.
				if(answerMode == 5) {
					WebElements elements = (WebElements)answer.getStaticAnswer();
					if(elements != null) {
						for(int j = 0; j < elements.size(); j++) {
							WebElement element = elements.get(j);
							xml.addChild("e"); //$NON-NLS-1$
							xml.addAttribute("ei", element.getElementID()); //$NON-NLS-1$
							xml.addAttribute("emt", element.getElementType()); //$NON-NLS-1$
							xml.addAttribute("disp_n", element.getDisplayName()); //$NON-NLS-1$
							xml.closeElement();
						}
					}
				} else if ((answerMode == 4 || 
						answerMode == 9) &&
						resolvedElements != null && resolvedElements.size() > 0 && resolvedIndex < resolvedElements.size()){
					xml.addChild("e"); //$NON-NLS-1$
					xml.addAttribute("ei", resolvedElements.get(resolvedIndex).getElementID()); // $NON-NLS-1$ //$NON-NLS-2$
					// Resolved elements are always written with element type 1, and the name read
					// afterwards advances the cursor.
					xml.addAttribute("emt", 1);  //$NON-NLS-1$
					xml.addAttribute("disp_n", resolvedElements.get(resolvedIndex++).getElementName()); //$NON-NLS-1$
					xml.closeElement();
				}	
				// Closes es, then pa; the closeElement after this block closes prm.
				xml.closeElement();
				xml.closeElement();
			}
			xml.closeElement();
			
		}
		// Closes prms, then hl.
		xml.closeElement();
		xml.closeElement();

		return xml.getBuffer().toString();
	}

	public String getURL() {
		// A URL set on this link itself takes priority over the definition link's URL.
		if(StringUtils.isNotEmpty(url)) return url;
		RWDefHyperLinkImpl defLink = getDefinitionLink();
		return (defLink != null) ? defLink.getURL() : ""; //$NON-NLS-1$
	}

	public String getSelectorOptions() {
		RWDefHyperLinkImpl defLink = getDefinitionLink();
		return (defLink != null) ? defLink.getSelectorOptions() : ""; //$NON-NLS-1$
	}

	public int getLinkType() {
		RWDefHyperLinkImpl defLink = getDefinitionLink();
		return (defLink != null) ? defLink.getLinkType() : 0;
	}

	public boolean isDefault() {
		RWDefHyperLinkImpl defLink = getDefinitionLink();
		return defLink != null && defLink.isDefault();
	}

	public int getDefaultAnswerMode() {
		RWDefHyperLinkImpl defLink = getDefinitionLink();
		return (defLink != null) ? defLink.getDefaultAnswerMode() : 2;
	}

	public String getDisplayText() {
		RWDefHyperLinkImpl defLink = getDefinitionLink();
		return (defLink != null) ? defLink.getDisplayText() : ""; //$NON-NLS-1$
	}

	public WebObjectInfo getTargetObject() {
		RWDefHyperLinkImpl defLink = getDefinitionLink();
		return (defLink != null) ? defLink.getTargetObject() : null;
	} 
	
	/**
	 * An element ID and display name pair used to fill mode 4 and 9 answers.
	 */
	static class ResolvedElement {
		String elementID;
		String elementName;
		
		ResolvedElement(String elementID, String elementName){
			this.elementID=elementID;
			this.elementName=elementName;
		}
		
		String getElementID(){
			return this.elementID;
		}
		
		String getElementName(){
			return this.elementName;
		}
	}

}
