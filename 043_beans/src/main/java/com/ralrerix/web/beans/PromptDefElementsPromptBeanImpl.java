/*
 * Abstract element prompt base that keeps a current answer and a snapshot of the original answer,
 * both supplied by subclasses. Edits go to the current answer. Cancel copies the snapshot back
 * into the current answer, while accept just discards the snapshot. Saving and restoring XML state
 * go through a lazily created helper and an inner callback. The callback writes the snapshot as
 * "ans" children with "ei" and "disp_n" attributes and parses them back into the snapshot.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.serialization.XMLStateSerializer;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebElement;
import com.ralrerix.web.objects.WebElements;
import com.ralrerix.web.objects.WebElementsPrompt;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebPrompt;

import org.xml.sax.SAXException;

/**
 * Base class for element prompts based on prompt definitions
 */
abstract class PromptDefElementsPromptBeanImpl extends ElementPromptBeanImpl
		implements PromptBeanImpl.PromptDefPromptBean {
	
	/**
	 * Whichever of getStateHandler or saveState runs first creates the helper, and both then share
	 * it.
	 */
	private PromptDefPromptBeanHelper helper = null ;
	
	WebElementsPrompt _webElementsPrompt;

	public PromptDefElementsPromptBeanImpl(WebPrompt wprompt, PromptsSource promptSrc, PromptsBeanImpl promptsBean) {
		super(0, wprompt, promptSrc, promptsBean);

		// A prompt that is not a WebElementsPrompt fails here with ClassCastException.
		_webElementsPrompt = (WebElementsPrompt) wprompt;
	}

	public WebElements getAnswer() 
	{
		return getCurrentAnswer();
	}

	public void clearAnswer() 
	{
		getCurrentAnswer().clear();
	}

	/**
	 * Changes the current answer only, so cancel undoes them if a snapshot exists.
	 */
	public void addElement ( String eid, String dn ){
		getCurrentAnswer().add ( eid, dn ) ;
	}
	
	public void removeElement ( int eIndex ){
		getCurrentAnswer().removeItemByKey ( eIndex ) ;
	}
	
	public WebDisplayUnits getSelectedItems() {
		try
		{
			// An empty answer gives null rather than an empty unit collection.
			if ( getCurrentAnswer().isEmpty() )
			{
				return null;
			}
			else
			{			
				return getCurrentAnswer().getChildUnits();
			}
		}
		catch ( WebObjectsException e )
		{
			// The failure is recorded as validation info, and the method falls through to return
			// null.
			setValidationInfo ( new WebBeanErrorImpl ( e ) ) ;
		}
		return null;	
	}

	abstract WebElements getCurrentAnswer() ;
	/**
	 * Callers pass true where they use the result at once, and false where they test it for null.
	 */
	abstract WebElements getOriginalAnswer(boolean create) ;
	abstract void clearOriginalAnswer() ;
	
	/**
	 * @see com.ralrerix.web.beans.PromptBeanImpl.PromptDefPromptBean#accept()
	 */
	public void accept() {
		clearOriginalAnswer() ;
	}
	
	/**
	 * @see com.ralrerix.web.beans.PromptBeanImpl.PromptDefPromptBean#cancel()
	 */
	public void cancel() {
		WebElements ans = getCurrentAnswer() ;
		WebElements orig = getOriginalAnswer(false) ;
		
		// With no snapshot, the current answer is left as it is and only the snapshot clearing
		// below runs.
		if(orig != null) {
			// Clearing first makes the result match the snapshot exactly: current {A, B} with
			// snapshot {A} becomes {A}, not a union.
			ans.clear() ;
			for(int i = 0 ; i < orig.size(); i++) {
				WebElement e = orig.get(i) ;
				ans.add(e.getElementID(), e.getDisplayName()) ;
			}
		}
		
		// Dropping the snapshot means a second cancel leaves the current answer unchanged.
		clearOriginalAnswer() ;
	}

	public AbstractHandler getStateHandler() {
		if(helper == null)
			helper = new PromptDefPromptBeanHelper(new ElementsPromptCallback()) ;
		
		return helper.getStateHandler() ;
	}
	
	protected void saveState(XMLStateSerializer ser, int flags) {
		if(helper == null)
			helper = new PromptDefPromptBeanHelper(new ElementsPromptCallback()) ;
		
		helper.saveXMLState(ser, flags) ;
	}

	class ElementsPromptCallback extends PromptBeanCallback {
		ElementsPromptCallback() {
			super(PromptDefElementsPromptBeanImpl.this) ;
		}
		
		void beginRestoreState() {
			// Discarding the old snapshot first keeps restored answers from merging with stale
			// ones.
			PromptDefElementsPromptBeanImpl.this.clearOriginalAnswer() ;
		}
		
		void restoreAnswer(SAXSupport sax, String uri, String local, String qName, AttributesXt a) throws SAXSupportException {
			WebElements orig = PromptDefElementsPromptBeanImpl.this.getOriginalAnswer(true) ;
			// A missing disp_n becomes an empty string, which matches what saving writes for a
			// null display name.
			orig.add(a.getStrValue("ei"), a.getStrValue("disp_n", "")) ;
		}
		
		void restoreAnswer(SAXSupport support) {
			new AnswerParser(support) ;
		}
		
		void saveGenericPromptBeanState(XMLStateSerializer ser, int flags) {
			// Calls ElementPromptBeanImpl's saveState and skips this class's override, which would
			// route back into the helper.
			PromptDefElementsPromptBeanImpl.super.saveState(ser, flags) ;
		}
		
		boolean hasOriginalAnswer() {
			return PromptDefElementsPromptBeanImpl.this.getOriginalAnswer(false) != null ;
		}
		
		void buildOriginalAnswerState(XMLStateSerializer ser, int flags) {
			// With create set to true, a snapshot exists even when none was held, and it may be
			// written as no children.
			WebElements orig = PromptDefElementsPromptBeanImpl.this.getOriginalAnswer(true) ;
			
			for(int i = 0; i < orig.size(); i++) {
				WebElement ans = orig.get(i) ;
				ser.addChild("ans") ;
				ser.addAttribute("ei", ans.getID()) ;
				ser.addAttribute("disp_n", ans.getDisplayName() == null? "" : ans.getDisplayName()) ;
				ser.closeElement() ;
			}
		}
		private class AnswerParser extends AbstractHandler {
			private WebElements originalAnswer ;
			AnswerParser(SAXSupport sax) {
				super(sax) ;
				// Clearing in the constructor makes the parse replace the snapshot's contents.
				originalAnswer = PromptDefElementsPromptBeanImpl.this.getOriginalAnswer(true) ;
				originalAnswer.clear() ;
			}
	
			protected void doStartElement(String uri, String local, String qName, AttributesXt a) throws SAXException {
				// Only "ans" elements at this handler's depth 1 are read, and any other element is
				// ignored.
				if(depth == 1) {
					if("ans".equals(local)) {
						originalAnswer.add(a.getStrValue("ei"), a.getStrValue("disp_n", "")) ;
					}
				}
			}
			protected void doEndElement(String uri, String local, String qName) throws SAXException {
			}
		}
		
		public PromptBeanImpl getPromptBeanImpl() {
			return _pb ;
		}
	}
}
