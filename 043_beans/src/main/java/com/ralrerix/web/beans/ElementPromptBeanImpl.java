package com.ralrerix.web.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebElements;
import com.ralrerix.web.objects.WebElementsPrompt;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebPrompt;

/**
 * <code>ElementPromptBeanImpl</code> corresponds to a WebPrompt whose
 * <code>promptType</code> is data element prompt.
 * The prompt is a WebElementsPrompt.
 *
 */
class ElementPromptBeanImpl extends PromptBeanImpl implements ElementPromptBean {

//  ------------------------------------------------------------------------
//  PRIVATE VARIABLES
//  ------------------------------------------------------------------------

  /**
   * The WebElementsPrompt object
   */
  private WebElementsPrompt _webElementsPrompt;
  
  private static final String CLASS_NAME = "com.ralrerix.web.beans.ElementPromptBeanImpl";
  
//  ------------------------------------------------------------------------
//  CONSTRUCTOR
//  ------------------------------------------------------------------------

  /**
   * The ElementPromptBeanImpl constructor, uses the given WebPrompt
     * as a WebElementsPrompt.
   *
   * @param objIndex       The prompt index of this prompt
   * @param webPrompt      The WebPrompt object
   * @param source         The source of this prompt
   * @param owner <code>PromptsBeanImpl</code> object who owns this prompt
     */
  public ElementPromptBeanImpl(int objIndex, WebPrompt webPrompt,
                               PromptsSource source, PromptsBeanImpl owner) {
    super(objIndex, webPrompt, source, owner);
    // The constructor casts, so a prompt that is not a WebElementsPrompt fails here with a
    // ClassCastException.
    _webElementsPrompt = (WebElementsPrompt)webPrompt;
    setWebEventHandler(new ElementPromptEventHandlerImpl());
  }

//  ------------------------------------------------------------------------
//  PUBLIC METHODS
//  ------------------------------------------------------------------------

  /**
   * Get all the current selected data elements of this prompt
   *
   * @return WebElements     The elements currently selected by this prompt.
     */
  public WebElements getAnswer() {
    return _webElementsPrompt.getAnswer();
  }
  
   /**
    * @exclude
    */
   public void clearAnswer(){  
    _webElementsPrompt.getAnswer().clear();
  }

  /**
   * Add the unique key and name of the selected data element to this prompt.
   * If the element with the unique key already exists for this prompt,
   * the previous selected data element will be replaced.
   *
   * @param key  The unique key of the data element to be selected with this prompt
   * @param name The name of the data element to be selected with this prompt
   */
  public void addElement(String key, String name) {
    // As the comment above says, adding an existing key replaces that selection instead of adding
    // a second one.
    _webElementsPrompt.getAnswer().add(key,name);
  }

  /**
   * Remove the selected data element by the specified unique key for this prompt.
   *
   * @param objId   The unique key of the data element which has been selected
     *                and is to be removed from this prompt
   */
  public void removeElement(int objId) {
      _webElementsPrompt.getAnswer().removeItemByKey(objId);
  }

  /**
   * Return the available items for the prompt.  null is returned if there is error.
   *
   */
  @Override
  public WebDisplayUnits getAvailableItems() {
        try {
              return _webElementsPrompt.getDisplayHelper().getAvailableDisplayUnits();
        } catch (WebObjectsException woe){
          // The error is kept as validation info and null is returned instead of throwing, so
          // callers must handle null.
          setValidationInfo(new WebBeanErrorImpl(woe));
          return null;
        }
  }

  /**
   * @exclude
   */
  @Override
  public WebDisplayUnits getSelectedItems() {
     try {
           // With no answer this returns null, not an empty list.
           if(_webElementsPrompt.hasAnswer() == false)
             return null;

           return _webElementsPrompt.getAnswer().getChildUnits();
     } catch (WebObjectsException woe){
           setValidationInfo(new WebBeanErrorImpl(woe));
           return null;
     }
    }

  /**
   * @exclude
   */
  public boolean canSupportIncrementalFetch() {
    // Incremental fetch is allowed only when there is no suggested answer list.
    boolean fetch = !hasSuggestedAnswerList();
    return fetch;
  }

  protected boolean hasSuggestedAnswerList() {
    boolean hasList = (
      _webElementsPrompt.getSuggestedAnswers() != null &&
      _webElementsPrompt.getSuggestedAnswers().size() > 0
      );
    return hasList;
  }

  protected boolean hasFilterRestriction() {
    // A restriction counts only if it has a non-empty expression and is dirty; a clean restriction
    // is ignored.
    return (
      _webElementsPrompt.getFilterRestriction() != null && (
        _webElementsPrompt.getFilterRestriction().getExpression() != null &&
        _webElementsPrompt.getFilterRestriction().getExpression().getSubExpressionCount() > 0 &&
        _webElementsPrompt.getFilterRestriction().isDirty() == true
      )
    );
  }

  /**
   * @exclude
   */
  public boolean canSupportSearch(){
    if (Log.logger.isLoggable(Level.FINE)) {
	    Log.logger.entering(CLASS_NAME, "canSupportSearch");
    }
    
    boolean supportSearch = true;
    
    // if the prompt has a suggested answers list, search is only supported with a user search pattern
    if (hasSuggestedAnswerList() &&
        (getUserSearchPattern() == null || getUserSearchPattern().length() == 0)) {
      supportSearch = false;
    } else {
      // Search can only be done if BROWSE_FORMS have been set on the attribute.
      WebAttribute attr = _webElementsPrompt.getOrigin();
      // With no origin attribute, search stays allowed.
      if (attr != null) {
    	// if details haven't been added, request form information even if design time information has been lazy loaded
        try {
          ensureAttributeDetails(attr);
        } catch(WebObjectsException woe) {
          // A failure to load details is only logged; the browse forms check below still decides.
          Log.logger.logp(Level.WARNING, CLASS_NAME, "canSupportSearch", woe.getMessage(), woe);
        }
        if (attr.getBrowseForms() == null) {
          supportSearch = false;
        }
      }
    }

    if (Log.logger.isLoggable(Level.FINE)) {
	    Log.logger.exiting(CLASS_NAME, "canSupportSearch", String.valueOf(supportSearch));
    }
    return supportSearch;
  }

  /**
   * @exclude
   */
  void ensureAttributeDetails(WebAttribute attr) throws WebObjectsException {
    if (!attr.hasDetails()){
      int retBlockCnt = attr.getElementSource().getBlockCount();
      // The block count is set to 0 only while details are added and is put back afterwards, so
      // the element source's paging setting does not change.
      attr.getElementSource().setBlockCount(0);
      attr.addDetails(true);
      attr.getElementSource().setBlockCount(retBlockCnt);
    }
  }
  
  /**
   * @exclude
   */
   public boolean isPromptEmpty () {
  	if (Log.logger.isLoggable(Level.FINE)) {
	    Log.logger.entering(CLASS_NAME, "isPromptEmpty");
    }
    
  	boolean isEmpty = true;
  	WebDisplayUnits availableItems = this.getAvailableItems();
  	// A prompt with no available items still counts as non-empty when it has an active filter
  	// restriction, which may narrow the items to none.
  	if (availableItems != null && availableItems.getChildCount() > 0) {
  		isEmpty = false;
  	} else if (hasFilterRestriction()) {
  		isEmpty = false;
  	}
  	
  	if (Log.logger.isLoggable(Level.FINE)) {
	    Log.logger.exiting(CLASS_NAME, "isPromptEmpty", String.valueOf(isEmpty));
    }
    
  	return isEmpty;
  }
}
