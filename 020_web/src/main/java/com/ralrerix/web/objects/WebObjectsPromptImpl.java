/*
 * Holds the state of an object prompt. Its current, previous, default and suggested answers are
 * folders in slots 0 to 3 of the inherited answers array, and an optional search lists candidate
 * objects. Getters create empty folders on demand, and setters mark the body dirty so the prompt
 * is written again. During XML output, buildOis must run before buildTypeSpecificXML, because
 * buildOis assigns the reference id that buildTypeSpecificXML writes for the search.
 * WebObjectsPromptParser fills the same slots and search field when state is loaded.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Node;

class WebObjectsPromptImpl extends WebPromptImpl implements WebObjectsPrompt {
  /**
   * Search restriction; the parser's res handler also assigns it directly, which skips
   * setSearchRestriction and its dirty flag.
   */
  WebSearchImpl search = null;
  /**
   * Builder id given to the search in buildOis and reused as the rfd attribute in
   * buildTypeSpecificXML; it stays null until buildOis has run with a search set.
   */
  private String searchRfd = null;
  private static final String CLASSNAME =
    "com.ralrerix.web.objects.WebObjectsPromptImpl";

  WebObjectsPromptImpl(WebObjectsFactory factory, String clientID) {
    super(factory, 4, clientID);
  }

  /**
   * Creates an empty answer folder on first use and makes the folder writable on every call, so
   * callers can edit it in place; isDirty calls this, so it also creates the folder.
   */
  public WebFolder getAnswer() {
    if (answers[0] == null) {
      answers[0] = new WebFolderImpl(factory);
    }
    WebFolderImpl result = (WebFolderImpl) answers[0];
    result.setReadOnly(false);

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "getAnswer", "Property value",
        result);
    }

    return result;
  }

  public WebFolder setAnswer(WebFolder answer) {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASSNAME, "setAnswer", new Object[] { answer });
    }

    WebFolder result;
    // For the same instance nothing changes and the body is not marked dirty. Otherwise the prompt
    // keeps its own clone, so later edits to the caller's folder do not reach the prompt; callers
    // should go on with the returned folder.
    if (answer == answers[0]) {
      result = answer;
    } else {
      // Store a copy of the given folder
      WebFolderImpl nAns = (WebFolderImpl) ((WebFolderImpl)answer).createClone();

      answers[0] = nAns;

      result = nAns;
      setBodyDirty(true);
    }

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "setAnswer", "RETURN", result);
    }

    return result;
  }

  /**
   * The default folder is created and made writable only for a prompt definition; otherwise this
   * returns whatever the parser loaded, which may be null or read-only.
   */
  public WebFolder getDefaultAnswer() {
    if (isDefinition() && (answers[2] == null)) {
      answers[2] = new WebFolderImpl(factory);
    }
    WebFolder value = (WebFolder) answers[2];
    if (isDefinition()) {
      ((WebFolderImpl) value).setReadOnly(false);
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "getDefaultAnswer",
        "Property value", value);
    }
    return value;

  }

  /**
   * In definition mode this can create an empty default folder as a side effect, and that empty
   * folder still counts as having no default.
   */
  public boolean hasDefaultAnswer() {
    WebFolder defaultAns = getDefaultAnswer();
    return (defaultAns != null && defaultAns.size() > 0);
  }

  public WebFolder getPreviousAnswer() {
    WebFolder value = (WebFolder) answers[1];
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "getPreviousAnswer",
        "Property value", value);
    }
    return value;

  }

  public WebFolder getSuggestedAnswers() {
    return getSuggestedAnswers(false);
  }

  /**
   * With create false the result is null when no suggested list exists; validateDefinition and
   * getDisplayHelper use that null to choose between the list and the search.
   */
  public WebFolder getSuggestedAnswers(boolean create) {
    if (create && answers[3] == null) {
      answers[3] = new WebFolderImpl(factory);
    }
    WebFolder value = (WebFolder) answers[3];

    if (isDefinition() && value != null) {
      ((WebFolderImpl) value).setReadOnly(false);
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "getSuggestedAnswers",
        "Property value", value);
    }
    return value;
  }

  public void removeSuggestedAnswers() {
    if (answers[3] != null) {
    	answers[3] = null;
      setBodyDirty(true);
    }
  }

  public WebSearch getSearchRestriction() {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "getSearchRestriction",
        "Property value", search);
    }
    return search;
  }

  public void setSearchRestriction(WebSearch search) {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "setSearchRestriction",
        "Property value", search);
    }
    // The prompt is marked dirty only when the reference changes, so passing the same search again
    // leaves the flag alone. The container link gives the search its owning prompt.
    if (this.search != search) {
      setBodyDirty(true);
    }
    this.search = (WebSearchImpl) search;
    if (this.search != null) {
      this.search.setContainerObj(this);
    }
  }

  /**
   * A null answer is checked as a count of 0 by validateMinMax.
   */
  void validateAnswer(Object obj) throws WebObjectsException {
    int cnt = 0;
    WebFolder ans = (WebFolder) obj;
    if (ans != null) {
      cnt = ans.size();
    }
    validateMinMax(cnt);
  }

  public void validateDefinition() throws WebObjectsException {
    if (getSuggestedAnswers() == null && getSearchRestriction() == null) {
      throw new WebObjectsException(
        "Cannot save object prompt without search restriction or suggested answers.");
    }
  }

  public boolean isAnswerEmpty() {
    WebFolder ans = (WebFolder) answers[0];
    return (ans == null || ans.size() == 0);
  }

  public WebDisplayHelper getDisplayHelper(boolean populate)
    throws WebObjectsException {
    WebDisplayHelperImpl dh = new WebDisplayHelperImpl(factory, this);
    try {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering(CLASSNAME, "getDisplayHelper",
          new Object[] { String.valueOf(populate) });
      }
      if (!populate) {
        return dh;
      }

      // Suggested answers take precedence, and the search is used only when no suggested folder
      // exists. useHBTree becomes true only when the PSXSL display property names the cart
      // browsing stylesheet, compared ignoring case.
      boolean useHBTree = false;

      WebFolder folder = getSuggestedAnswers();
      if (folder != null) {
        dh.populateFromFolder(folder);
      } else {
        WebSearch search = getSearchRestriction();
        if (search != null) {
          WebProperties props = getDisplayProperties();
          if (props != null) {
            WebProperty prop = props.getByName("PSXSL");
            if (prop != null) {
              String xslFile = prop.getValue();
              useHBTree =
                "PromptObject_cart_HIbrowsing.xsl".equalsIgnoreCase(xslFile);
            }
          }
          dh.populateFromSearch(search, useHBTree);
        }
      }
      return dh;
    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting(CLASSNAME, "getDisplayHelper", dh);
      }
    }

  }

  /**
   * Returns the shared immutable empty set when no answer exists. Otherwise it copies the answer
   * into a new set, so duplicate entries collapse and changes to the set do not touch the folder.
   */
  Set getSelectedUnits() {
    if (answers[0] == null) {
      return Collections.EMPTY_SET;
    }
    Set result = new HashSet();
    for (Enumeration e = getAnswer().elements(); e.hasMoreElements();) {
      result.add(e.nextElement());
    }
    return result;
  }

  void setPreviousAnswerAsAnswer() {
    setAnswer(getPreviousAnswer());
  }

  void setDefaultAnswerAsAnswer() {
    setAnswer(getDefaultAnswer());
  }

  /**
   * paNum selects the answers slot to render, and that slot must hold a folder; the folder's style
   * and details settings are changed as a side effect.
   */
  void generatePaDisplayXML(WebXMLBuilder builder, int paNum)
    throws WebObjectsException {
    WebFolderImpl ans = (WebFolderImpl) answers[paNum];
    ans.setStyle(2);
    ans.addDetails(true);
    ans.generateDisplayXMLFragment(builder);
  }

  void generatePaDisplayXML(Node parent, int paNum) throws WebObjectsException {
    WebFolderImpl ans = (WebFolderImpl) answers[paNum];
    ans.setStyle(2);
    ans.addDetails(true);
    ans.generateDisplayXMLFragment(parent);
  }

  /**
   * Applies only to a runtime prompt that has neither a suggested list nor a search. It installs a
   * new synchronous search from the object source, and going through setSearchRestriction marks
   * the body dirty.
   */
  void validatePrompt() {
    if (getSuggestedAnswers() == null && getSearchRestriction() == null
      && !isDefinition()) {
      WebSearch search = factory.getObjectSource().getNewSearchObject();
      search.setFlags(1);
      search.setMaxObjects(-1);
      search.setAsync(false);
      setSearchRestriction(search);
    }
  }

  void buildOis(WebXMLBuilder builder) {
    super.buildOis(builder);
    if (search != null) {
      // The id assigned here is kept for buildTypeSpecificXML, which refers back to this search
      // element by it.
      searchRfd = builder.getId();
      search.addOi(builder, searchRfd, false, true);
      if (search.excludeDssId()) {
        search.buildXML(builder);
      }
      builder.closeElement();
    }
  }

  void buildPaXML(WebXMLBuilder builder, int paNum) {
    buildPaXML(builder, (WebFolderImpl) answers[paNum]);
  }

  static void buildPaXML(WebXMLBuilder builder, WebFolderImpl answer) {
    builder.addChild("mi");
    builder.addChild("in");

    // The id map is reset before each dependent of the folder is added; the folder body is written
    // only after the in element closes.
    answer.clearIdMap();
    for (int i = 0; i < answer.size(); ++i) {
      answer.addDependent(builder, (WebObjectInfoImpl) answer.get(i));
    }
    builder.closeElements("in", true);

    answer.buildXMLBody(builder);
    builder.closeElements("mi", true);
  }

  void buildTypeSpecificXML(WebXMLBuilder builder) {
    if (search != null) {
      builder.addChild("res");
      builder.addChild("so").addAttribute("rfd", searchRfd);
      if (search.isPopulated()) {
        search.buildXML(builder);
      }
      builder.closeElements("res", true);
    }
  }

  public void buildShortAnswerXML(WebXMLBuilder builder) {
    WebFolderImpl ans = (WebFolderImpl) answers[0];
 	// A missing answer is written as an empty folder, and that folder is not stored in the slot.
 	if (ans == null) {
 		ans = new WebFolderImpl(factory);
 	}
 	ans.buildShortXML(builder);
  }

  boolean isWebStateDirty() {
    return super.isWebStateDirty()
        || (search != null && search.isWebStateDirty())
        || (answers[0] != null && ((WebFolderImpl) answers[0])
          .isWebStateDirty());
  }

  /**
   * Written only when the search's own web state is dirty; here the search is identified by its ID
   * rather than by the rfd used in full XML.
   */
  void buildTypeSpecificTypicalState(WebXMLBuilder builder) {
    if (search != null && search.isWebStateDirty()) {
      builder.addChild("res");
      builder.addChild("so").addAttribute("did",
          search.getID());
      search.saveState(builder, 2);
      builder.closeElements("res", true);
    }
  }

  protected WebOISAXParser createSAXParser() {
    return new WebObjectsPromptParser(this);
  }

  public boolean isDirty() {
    return super.isDirty()
        || ((getDefaultAnswer() != null) && getDefaultAnswer().isDirty())
        || ((getAnswer() != null) && getAnswer().isDirty())
        || ((getSuggestedAnswers() != null) && getSuggestedAnswers().isDirty());
  }

  /**
   * The suggested list is consulted only after the superclass allows persistence. It is then
   * persisted when it is non-empty, or when it is empty but dirty.
   */
  boolean isAvailableListPersistable() {
    return super.isAvailableListPersistable()
        && ((getSuggestedAnswers().size() > 0) || getSuggestedAnswers()
          .isDirty());
  }

  boolean isDefaultAnswerPersistable() {
    return super.isDefaultAnswerPersistable()
        && ((getDefaultAnswer().size() > 0) || getDefaultAnswer().isDirty());
  }

  /**
   * Keeps the search's data sources in step with the prompt's, as the parser does when it loads a
   * search.
   */
  public void setDataSources(String dataSources) {
    super.setDataSources(dataSources);
    if (getSearchRestriction() != null) {
      getSearchRestriction().setDataSources(dataSources);
    }
  }
}
