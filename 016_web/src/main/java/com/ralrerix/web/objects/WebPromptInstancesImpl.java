package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.xml.sax.SAXException;

/**
 * Implementation of WebPromptInstances interface.
 * Supports Lazy building.
 */
class WebPromptInstancesImpl implements WebPromptInstances {

  private final static String CLASS_NAME = "com.ralrerix.web.objects.WebPromptInstancesImpl";

  /**
   * List of prompt instances in this container;
   */
  List<WebPromptInstanceImpl> piList;

  /**
   * Can be null.
   */
  private int[] typesAllowed;

  /**
   * WebObjectsFactory associated with this object.
   */
  WebObjectsFactory factory;

  /**
   * Collection of prompt instances that corresponds to this prompt container.
   */
  private PiCollection piCollection;

  /**
   * A buffer containing string representation of the prompt instance collection.
   * Can be null.
   * Its content is written as raw XML when building the XML body.
   */
  private StringBuffer sbPis;

  /**
   * Default comparator for ordering PIs by PIN
   */
  private final static Comparator<WebPromptInstanceImpl> webPromptInstancesComparator = new Comparator<WebPromptInstanceImpl>() {

    @Override
    public int compare(WebPromptInstanceImpl pi1, WebPromptInstanceImpl pi2) {
      // Subtraction is safe only while pins stay far enough apart that the difference cannot
      // overflow int; pins handed out here start at 1 and count up. Two PIs with equal pins
      // compare as equal, so a TreeSet built with this comparator keeps just one of them.
      return pi1.getPin() - pi2.getPin();
    }
  };

  
  /**
   * Constructor.
   * Creates a non-main prompt instances collection (i.e., an embedded collection).
   * 
   * @param factory WebObjectsFactory associated with this object.
   * @param owner object which owns this container for laziness.
   */
  WebPromptInstancesImpl(WebObjectsFactory factory, Object owner) {
    this(factory, owner, false);
  }

  
  /**
   * Constructor.
   * 
   * @param factory WebObjectsFactory associated with this object.
   * @param owner object which owns this container for laziness.
   *     This is WebObjectInfoImpl for main collections, WebPromptableNodeImpl for embedded
   *     prompt instances collections.
   * @param isMain Indicates whether this collection is a main collection
   */
  WebPromptInstancesImpl(WebObjectsFactory factory, Object owner, boolean isMain) {

    this.factory = factory;
    // The collection strategy is fixed at construction, and its constructor assigns piList, so
    // every list-based method relies on this call having run first.
    this.piCollection = newPiCollection(isMain, owner);
  }
  
  public int size() {
    
    // piList is assigned only by the PiCollection constructors, so it is non-null once
    // construction finishes.
    int size = this.piList.size();

    if(Log.logger.isLoggable(Level.FINE) ) {
      Log.logger.logp(Level.FINE, CLASS_NAME, "size", "Property value", String.valueOf(size));
    }
    
    return size;
  }

  public boolean isEmpty() {
    
    boolean empty = this.piList.isEmpty();

    if(Log.logger.isLoggable(Level.FINE) ) {
      Log.logger.logp(Level.FINE, CLASS_NAME, "isEmpty", "Property value", String.valueOf(empty));
    }
    
    return empty;
  }

  public WebPromptInstance get(int index) {
    
    WebPromptInstance rc = this.piList.get(index);

    if(Log.logger.isLoggable(Level.FINE) ) {
      Log.logger.logp(Level.FINE, CLASS_NAME, "get", "Property value", String.valueOf(rc));
    }
    
    return rc;
  }

  public WebPromptInstance findByPin(int pin) {
    
    if(Log.logger.isLoggable(Level.FINE) ) {
      Log.logger.entering(CLASS_NAME, "findByPin", new Object[]{String.valueOf(pin)});
    }
    
    WebPromptInstance rc = null;
    try {

      // Linear scan that returns the first match. Embedded collections can hold several PIs with
      // the same pin, so any later ones are never returned.
      for (int i = 0; i < this.piList.size(); i++) {
        WebPromptInstance currentPi = this.piList.get(i);
        if (currentPi.getPin() == pin) {
          rc = currentPi;
          break;
        }
      }
    } finally {
      
      if(Log.logger.isLoggable(Level.FINE) ) {
        Log.logger.exiting(CLASS_NAME, "findByPin", rc);
      }
    }

    return rc;
  }

  public void remove(int index) {
    
    if(Log.logger.isLoggable(Level.FINE) ) {
      Log.logger.entering(CLASS_NAME, "remove", new Object[]{String.valueOf(index)});
    }
    
    try {
      piCollection.remove(index);
      
    } finally {
    
      if(Log.logger.isLoggable(Level.FINE) ) {
        Log.logger.exiting(CLASS_NAME, "remove");
      }
    }
  }

  
  public void removeByPin(int pin) {
    
    if(Log.logger.isLoggable(Level.FINE) ) {
      Log.logger.entering(CLASS_NAME, "removeByPin", new Object[]{String.valueOf(pin)});
    }
    
    try {
      piCollection.removeByPin(pin);
      
    } finally {
    
      if(Log.logger.isLoggable(Level.FINE) ) {
        Log.logger.exiting(CLASS_NAME, "removeByPin");
      }
    }
  }
  
  public WebPromptInstance newPromptInstance() {
    
    WebPromptInstance rc = null;
    try {
      rc = newPromptInstance(null);
      
    } catch (WebObjectsException ex) {
      // The one-argument overload is called with a null prompt, which checkPromptType ignores, so
      // a checked exception here is treated as a broken state, not a caller error.
      throw new IllegalStateException("Unexpected WebObjectsException occurred: " + ex);
    }
    
    return rc;
  }

  
  
  /**
   * Creates a new promp instance based on the given prompt.
   * 
   * @param prompt WebPrompt on which the new prompt instance is based. 
   * This can be null.
   * 
   * @return WebPromptInstance The new prompt instance.
   * 
   * @throws WebObjectsException
   */
  public WebPromptInstance newPromptInstance(WebPrompt prompt) throws WebObjectsException {
    
    WebPromptInstance rc = null;
    try {
      
      if(Log.logger.isLoggable(Level.FINE) ) {
        Log.logger.entering(CLASS_NAME, "newPromptInstance", new Object[]{String.valueOf(prompt)});
      }
      
       rc = piCollection.newPromptInstance(prompt);
      
    } finally {
    
      if(Log.logger.isLoggable(Level.FINE) ) {
        Log.logger.exiting(CLASS_NAME, "newPromptInstance", rc);
      }
    }
    
    return rc;
  }

  /**
   * Creates a new prompt instance based on the given prompt, marking
   * whether it is a system prompt.
   */
  public WebPromptInstance newPromptInstance(WebPrompt prompt, boolean isSystemPrompt) throws WebObjectsException {
    
    WebPromptInstance rc = null;
    try {
      if(Log.logger.isLoggable(Level.FINE) ) {
        Log.logger.entering(CLASS_NAME, "newPromptInstance", new Object[]{String.valueOf(prompt)});
      }
      
       rc = piCollection.newPromptInstance(prompt, isSystemPrompt);
      
    } finally {
    
      if(Log.logger.isLoggable(Level.FINE) ) {
        Log.logger.exiting(CLASS_NAME, "newPromptInstance", rc);
      }
    }
    
    return rc;
  }


  public void clear() {
    
    if(Log.logger.isLoggable(Level.FINE) ) {
      Log.logger.logp(Level.FINE, CLASS_NAME, "clear", "Property value");
    }
    
    piCollection.clear();
  }

  
 void checkPromptType(WebPrompt prompt) throws WebObjectsException {

   // for types checking, consider only valid prompt types
   if ((prompt != null) && (typesAllowed != null) && (typesAllowed.length > 0)) {
     int promptType = prompt.getPromptType();

     for (int i = 0; i < typesAllowed.length; i++) {
       if (promptType == typesAllowed[i]) return;
     }

     // Invalid prompt type.
     String msg = getAllowedPromptTypeMessage();
     // The display locale comes from the factory's server session, so the factory must have a
     // session before a type check can fail.
     String sErrMsg = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(),
         -2147205102,
      new String[] { msg });
     WebObjectsException e = new WebObjectsException(sErrMsg, -2147205102);
     Log.logger.logp(Level.SEVERE, CLASS_NAME, "checkPromptType", "EXCEPTION", e);
     throw e;
   }
 }

 private String getAllowedPromptTypeMessage() {
   // Called only once typesAllowed is known to be non-empty, so index 0 is always present. For
   // example, {2, 4} gives "Elements or Objects".
   StringBuffer msg = new StringBuffer().append(getPromptTypeName(typesAllowed[0]));
   for (int i = 1; i < typesAllowed.length; i++)
    msg.append(" or ").append(getPromptTypeName(typesAllowed[i]));
   return msg.toString();
 }

 private String getPromptTypeName(int type) {
   switch (type) {
     case 1:
       return "Constant";
     case 2:
       return "Elements";
     case 3:
       return "Expression";
     case 4:
       return "Objects";
     case 5:
       return "Dimty";
     default:
       return "Unsupported";
   }
 }


  /**
   * see WebPromptInstanceImpl handleState
   */
  void handleState(SAXSupport handler, Map state) {
    
    this.piCollection.handleState(handler, state);
  }


  /**
   * see WebPromptInstanceImpl handleState
   */
  void handleShort(SAXSupport handler, AttributesXt attrs) {
    
    this.piCollection.handleShort(handler, attrs);
  }


  /**
   * Registers each prompt definition as a dependent of the object info so it is serialized
   * alongside; PIs without a prompt definition are skipped.
   */
  void buildOis(WebXMLBuilder pXMLBuilder, WebObjectInfoImpl oi) {

    for (int i = 0; i < this.piList.size(); i++) {
      
      WebPromptInstance tempPi = this.get(i);
      WebPromptImpl promptDef = (WebPromptImpl) tempPi.getPromptDef();
      if (promptDef != null)
        oi.addDependent(pXMLBuilder, promptDef);
    }
  }

  
  void buildXMLBody(WebXMLBuilder pXMLBuilder) {

    // No element at all is written when there are neither PIs nor hard-coded XML, so empty
    // containers leave no trace in the output.
    if (hasPrompts()) {
      pXMLBuilder.addChildMixed("prompt_instances");
      
      // Hard-coded XML takes precedence: when sbPis has content, the PIs in piList are not
      // serialized, even if some exist.
      if (hasHardCodedPromptInstance() == true) {
        pXMLBuilder.addRawXML(this.sbPis.toString());
      } else {
        piCollection.buildXMLBody(pXMLBuilder);
      }
      
      pXMLBuilder.closeElements("prompt_instances", true);
    }
  }

  
  /**
   * SHORT mode for piCollection
   * @param pXMLBuilder
   */
  void buildShortXMLBody(WebXMLBuilder pXMLBuilder) {
    
    // Unlike buildXMLBody, short mode never writes sbPis, so PIs that were buffered as raw XML are
    // dropped here.
    if (hasPrompts()) {
      pXMLBuilder.addChildMixed("prompt_instances");
      
      piCollection.buildShortXMLBody(pXMLBuilder);
      
      pXMLBuilder.closeElements("prompt_instances", true);
    }
  }
  
  /**
   * Indicates whether there are prompts in this prompt container.
   * 
   * @return True if there are prompts in this container.
   */
  boolean hasPrompts() {

    // Hard-coded XML counts as having prompts even when piList is empty.
    return hasHardCodedPromptInstance() || (this.size() > 0);
  }


  /**
   * Indicates whether there are non-system prompts in this prompt container.
   * 
   * @return True if there are non-system prompts in this container.
   */
  boolean hasNonSystemPrompts() {

   // Buffered raw PIs cannot be inspected, so they are assumed to hold non-system prompts.
   if (hasHardCodedPromptInstance())
      return true;
   
   for (int i = 0; i < this.size(); i++) {
      WebPromptInstance tempPi = this.piList.get(i);
      if (!tempPi.isSystemPrompt()) return true;
    }
    
    return false;
  }


  boolean hasHardCodedPromptInstance() {

    return (sbPis != null) && (sbPis.length() > 0);
  }

 
 void setTypesAllowed(int[] types) {
   // The array is stored by reference, not copied, so later changes the caller makes to it affect
   // the type checks.
   this.typesAllowed = types;
 }
 
 
 /**
  * Returns immediately the value of the next unused pin.
  * 
  * @return <code>int</code> The value of the next unused pin.
  */
 int getNextUniquePin() {
   
   return piCollection.getNextUniquePin();
 }

 
  /**
   * Creates a Prompt Instances collection.
   * 
   * @param isMain Indicates whether to create a main or an embedded 
   *     collection.
   * @param owner Object that owns this container for laziness.
   * 
   * @return PiCollection The newly created prompt instance collection.
   */
  private PiCollection newPiCollection(boolean isMain, Object owner) {

    // The owner's runtime type must match the flavour chosen, because each collection constructor
    // casts it: WebObjectInfoImpl for main, WebPromptableNodeImpl for embedded.
    if (isMain)
      return new MainPiCollection(owner);
    else
      return new EmbeddedPiCollection(owner);
  }


  /**
   * Prompt Instance collection interface.
   */
  private interface PiCollection {

    public void handleShort(SAXSupport handler, AttributesXt handShort);
    
    public void remove(int index);

    public void removeByPin(int pin);
    
    public WebPromptInstance newPromptInstance(WebPrompt prompt) throws WebObjectsException;
    
    public WebPromptInstance newPromptInstance(WebPrompt prompt, boolean isSystemPrompt) throws WebObjectsException;

    public void handleState(SAXSupport handler, Map state);

    /**
     * Called when collection changes.
     */
    void setOwnerDirty();

    
    void clear();
    
    /**
     * Returns the Main Prompt Instances collection. It can be
     * itself or be the corresponding prompt instances collection 
     * on the Expression's object info.
     * 
     * @return The Main Prompt Instances collection. It can be null.
     */
    WebPromptInstancesImpl getMainPromptInstances();

    
    /**
     * Returns immediately the value of the next unused pin.
     * 
     * @return <code>int</code> The value of the next unused pin.
     */
    int getNextUniquePin();
    
    /**
     * Generates XML for the prompt instances collection.
     * 
     * @param pXMLBuilder WebXMLBuilder into which generated XML for 
     *    the prompt instances collection is appended.
     */
    void buildXMLBody(WebXMLBuilder pXMLBuilder);
    
    /**
     * Generates XML in SHORT mode for the prompt instances collection.
     * 
     * @param builder WebXMLBuilder into which generated XML for 
     *    the prompt instances collection is appended.
     */
    void buildShortXMLBody(WebXMLBuilder builder);
  }


  /**
   * Prompt Instances collection for "parameters" in NEW PROMPTING.
   */
  private class MainPiCollection implements PiCollection {

    /**
     * WebObjectInfoImpl object owning this PromptInstances collection.
     */
    WebObjectInfoImpl owner;

    /**
     * Next pin number to be used when adding new PIs.
     */
    int nextPin;
    
    private final static String INNER_CLASS_NAME="com.ralrerix.web.objects.WebPromptInstancesImpl$MainPiCollection";

    
    /**
     * Constructor.
     * 
     * @param ownerInfo Object owning this collection.  It MUST be
     *        a WebObjectInfoImpl.
     */
    public MainPiCollection(Object ownerInfo) {

      super();
      this.owner = (WebObjectInfoImpl) ownerInfo;

      piList = new ArrayList<WebPromptInstanceImpl>(4);

      // Pins start at 1, and ensurePin moves nextPin past every parsed pin, so newly issued pins
      // never clash with loaded ones.
      this.nextPin = 1; // Make sure that pins do start at 1.

    }

    public void remove(int index) {
      
      IllegalStateException rc = new IllegalStateException("Main prompt instances collection is read-only.");
   
      Log.logger.logp(Level.SEVERE, INNER_CLASS_NAME, "remove", "EXCEPTION", rc);
      
      throw rc;
    }

    
    public void removeByPin(int pin) {
      
      IllegalStateException rc = new IllegalStateException("Main prompt instances collection is read-only.");
   
      Log.logger.logp(Level.SEVERE, INNER_CLASS_NAME, "removeByPin", "EXCEPTION", rc);
      
      throw rc;
    }
    
    public WebPromptInstance newPromptInstance(WebPrompt prompt) throws WebObjectsException {
      
      IllegalStateException rc = new IllegalStateException("Main prompt instances collection is read-only.");
   
      Log.logger.logp(Level.SEVERE, INNER_CLASS_NAME, "newPromptInstance", "EXCEPTION", rc);
      
      throw rc;
    }


    /**
     * Generates the XML for the prompt instances collection, ordered by pin.
     * 
     * @param pXMLBuilder WebXMLBuilder into which generated XML for 
     *    the prompt instances collection is appended.
     */
    public void buildXMLBody(WebXMLBuilder pXMLBuilder) {

      // Sorting by pin gives a deterministic output order. Because the comparator treats equal
      // pins as duplicates, "cn" counts unique pins, not list entries.
      TreeSet set = new TreeSet<WebPromptInstanceImpl>(webPromptInstancesComparator);

      set.addAll(piList);
      pXMLBuilder.addAttribute("cn", set.size());

      Iterator it = set.iterator();
      while (it.hasNext()) {
        WebPromptInstanceImpl pi = (WebPromptInstanceImpl) it.next();

        pi.buildXMLBodyMain(pXMLBuilder);
      }
    }
    
    
    /**
     * Creates the XML for the prompt instances collection in SHORT mode.
     * 
     * @param builder WebXMLBuilder into which generated XML for 
     *    the prompt instances collection is appended.
     */
    public void buildShortXMLBody(WebXMLBuilder builder) {

      TreeSet set = new TreeSet<WebPromptInstanceImpl>(webPromptInstancesComparator);
      set.addAll(piList);

      Iterator it = set.iterator();
      while (it.hasNext()) {
        WebPromptInstanceImpl pi = (WebPromptInstanceImpl) it.next();

        pi.buildShortXMLBodyMain(builder);
      }
    }

    
    /**
     * Sets up the handler to analyze Main prompt instances content when
     * it is retrieved from I-Server.
     * 
     * @param handler SAXSupport that acts as a factory for the OIS
     *    parsing of Prompt Instances.
     * @param state Map containing definition of all objects in the OIS.
     */
    public void handleState(SAXSupport handler, Map state) {

      new MainHandler(handler, state);
    }


    /**
     * Called when collection changes.
     */
    public void setOwnerDirty() {
      owner.setBodyDirty(true);
    }

    
    public void clear() {

      IllegalStateException rc = new IllegalStateException("Main prompt instances collection is read-only.");
      
      Log.logger.logp(Level.SEVERE, INNER_CLASS_NAME, "clear", "EXCEPTION", rc);
      
      throw rc;
    }
    

    public WebPromptInstancesImpl getMainPromptInstances() {

      return WebPromptInstancesImpl.this;
    }


    /**
     * Updates the next pin value so that it is now greater than the
     * given pin value.
     * 
     * @param pin <code>int</code> Value of the pin to test.
     */
    private void ensurePin(int pin) {

      // Keeps nextPin strictly above every pin seen. For example, parsing pins 1, 5, 3 leaves
      // nextPin at 6.
      if (pin >= this.nextPin) {
        this.nextPin = pin + 1;
      }
    }

    
    /**
     * Returns immediately the value of the next unused pin.
     * 
     * @return <code>int</code> The value of the next unused pin.
     */
    public int getNextUniquePin() {

      // Post-increment: the value is returned and then consumed, so two calls never return the
      // same pin.
      return this.nextPin++;
    }
    
    
    /**
     * Called when building Main PI collection from I-Server in SHORT mode.
     * 
     * @param handler SAXSupport that acts as a factory for the OIS
     *      parsing of Prompt Instances.
     */
    public void handleShort(SAXSupport handler, AttributesXt handShort) {
      
      new ShortHandler(handler);
    }

    
    public WebPromptInstance newPromptInstance(WebPrompt prompt, boolean isSystemPrompt) throws WebObjectsException {
      
      IllegalStateException rc = new IllegalStateException("Main prompt instances collection is read-only.");
   
      Log.logger.logp(Level.SEVERE, INNER_CLASS_NAME, "newPromptInstance", "EXCEPTION", rc);
      
      throw rc;
    }

    
    /**
     * Handles Direct I-Server XML (DiXML) for the Main version
     * of the Prompt Instances collections
     * 
     */
    private class MainHandler extends WebObjectHandlerBase {

      WebPromptInstanceImpl tempPi = null;

      MainHandler(SAXSupport handler) {

        super(handler);
      }

      MainHandler(SAXSupport handler, Map state) {

        super(handler, state);
      }

      protected void doStartElement(String uri, String localName, String qName,
          AttributesXt attributes) throws SAXException {

        // Only direct prompt_instance children are taken; the depth check skips same-named
        // elements nested deeper.
        if (depth == 1 && "prompt_instance".equals(localName)) {
            
          this.tempPi = new WebPromptInstanceImpl(WebPromptInstancesImpl.this);
          this.tempPi.setPin(attributes.getIntValue("pin"));
          // When the spt attribute is absent it defaults to 1, so the PI is treated as a system
          // prompt.
          this.tempPi.setSystemPrompt(attributes.getIntValue("spt", 1) == 1);           

          String ido = attributes.getStrValue("ido", "0");
          
          // Both "1" and "-1" count as dormant; the default "0" and any other value do not.
          boolean isDormant = "1".equals(ido) || "-1".equals(ido);
          this.tempPi.setDormant(isDormant);

          this.tempPi.isAddedToMain = true;
          piList.add(this.tempPi);
          ensurePin(this.tempPi.getPin());
          
        } else if (depth == 2 && "p".equals(localName)) {
          
          WebPromptImpl prompt = (WebPromptImpl) getOi(attributes);
          // A p element that arrives before any prompt_instance is still resolved, but it is not
          // linked to anything.
          if (tempPi != null) {
            tempPi.promptDef = prompt;
            prompt.setPromptInstance(tempPi);
          }
        }
      }

      protected void doEndElement(String uri, String localName, String qName)
          throws SAXException {

        // do nothing to end of Prompt instances
      }
    }
    
    
    /**
     * Handles Direct I-Server XML (DiXML) for the SHORT version
     * of the Prompt Instances collections
     */
    private class ShortHandler extends WebObjectHandlerBase {

      WebPromptInstanceImpl tempPi = null;

      ShortHandler(SAXSupport handler) {

        super(handler);
      }

      protected void doStartElement(String uri, String localName, String qName,
          AttributesXt attributes) throws SAXException {

        if (depth == 1 && "prompt_instance".equals(localName)) {

          this.tempPi = new WebPromptInstanceImpl(WebPromptInstancesImpl.this);

          // Short XML carries no spt attribute, so the system-prompt flag is left at the
          // instance's own default.
          this.tempPi.setPin(attributes.getIntValue("pin"));

          String ido = attributes.getStrValue("ido", "0");
          boolean isDormant = "1".equals(ido) || "-1".equals(ido);
          this.tempPi.setDormant(isDormant);
          this.tempPi.isAddedToMain = true;
          piList.add(this.tempPi);
          ensurePin(this.tempPi.getPin());

        } else if (depth == 2 && "p".equals(localName)) {
          
          WebPromptImpl prompt = (WebPromptImpl) WebOISAXParser.handleShortObjectElt(
              localName, attributes, WebPromptInstancesImpl.this.factory);
            
          if (this.tempPi != null) {
            this.tempPi.promptDef = prompt;
            prompt.setPromptInstance(this.tempPi);
          }
        }
      }

      protected void doEndElement(String uri, String localName, String qName)
          throws SAXException {

        // do nothing to end of Prompt instances
      }
    }// end class MainPiCollection.ShortHandler
  }// end class MainPiCollection


  /**
   * Prompt Instances collection for "dependents" (contained) in NEW PROMPTING.
   */
  private class EmbeddedPiCollection implements PiCollection {

    private WebPromptableNodeImpl owner;

    
    public EmbeddedPiCollection(Object owner) {

      super();
      this.owner = (WebPromptableNodeImpl) owner;
      piList = new ArrayList<WebPromptInstanceImpl>(2);
    }


    public WebPromptInstance newPromptInstance(WebPrompt prompt) throws WebObjectsException {
      
      WebPromptInstanceImpl pi = new WebPromptInstanceImpl(WebPromptInstancesImpl.this, prompt);
      
      piList.add(pi);
      addToMainCollection(pi);
      
      setOwnerDirty();
      
      return pi;
    }

    
    public void remove(int index) {

      // The PI is also taken out of the main list even if another embedded collection still refers
      // to it.
      WebPromptInstanceImpl pi = piList.remove(index);
      
      removeFromMainCollection(pi);        
      setOwnerDirty();
    }
    
    
    public void removeByPin(int pin) {
      
      WebPromptInstance foundPi = findByPin(pin);
      
      if (foundPi != null) {
        // Removes by object identity, so only the exact PI found by findByPin is removed, even
        // when other entries share its pin.
        piList.remove(foundPi);
        removeFromMainCollection((WebPromptInstanceImpl) foundPi);        
        setOwnerDirty();
      }
    }

    /**
     * see WebPromptInstancesImpl buildXMLBody
     */
    public void buildXMLBody(WebXMLBuilder pXMLBuilder) {
    
      // A pin can appear more than once after system-prompt sharing, so only the first PI for each
      // pin is written.
      Set<Integer> pins = new HashSet<Integer>();
      for (int i = 0; i < piList.size(); i++) {
        
        int pin = piList.get(i).getPin();
        if (pins.contains(pin)) // if the PI has already been built, don't build it twice.
          continue;
        else {
          piList.get(i).buildXMLBody(pXMLBuilder);
          pins.add(pin);
        }
      }
    }

    
    /**
     * Generate the XML in SHORT mode 
     * @param pXMLBuilder
     */
    public void buildShortXMLBody(WebXMLBuilder pXMLBuilder) {
      
      Set<Integer> pins = new HashSet<Integer>();
      for (int i = 0; i < piList.size(); i++) {
        
        int pin = piList.get(i).getPin();
        if (pins.contains(pin)) // if the PI has already been built, don't build it twice.
          continue;
        else {
          piList.get(i).buildShortXMLBody(pXMLBuilder);
          pins.add(pin);
        }
      }
    }

    
    public void handleState(SAXSupport handler, Map state) {

      // Scan output to devise the Prompt Instances collection. That is,
      // those PI's are all embedded, that is, simply referred to their
      // id alone.
      new EmbeddedHandler(handler);
    }


    public WebPromptInstancesImpl getMainPromptInstances() {

      // Reached through the owner node's expression, so it can be null when the expression has no
      // prompt instances.
      return owner.getOwnerExpression().getPromptInstances();
    }


    /**
     * Removes the specified PI from the Main PI collection if still
     * present.
     * 
     * @param embeddedPi PI to be removed.
     */
    private void removeFromMainCollection(WebPromptInstanceImpl embeddedPi) {

      if (getMainPromptInstances() != null) {

        getMainPromptInstances().piList.remove(embeddedPi);

        // We are no longer in the main collection
        embeddedPi.isAddedToMain = false;
      }
    }


    private void addToMainCollection(WebPromptInstanceImpl pi) {

      
      if (getMainPromptInstances() != null) {
      
      
        List mainPis = getMainPromptInstances().piList;
        WebPromptInstanceImpl systemPi = null;
        
        // A system PI whose prompt ID already exists in the main list reuses that PI's pin and is
        // not added again. That way one system prompt is answered once across the expression.
        if (pi.isSystemPrompt()) {
          for (int j = 0; j < mainPis.size(); j++) {
            WebPromptInstanceImpl localSystemPi = (WebPromptInstanceImpl ) mainPis.get(j);  
            // The last matching entry wins. Every main PI checked here must have a non-null
            // promptDef.
            if (localSystemPi.promptDef.getID().equals(pi.getPromptDef().getID()))
              systemPi = localSystemPi;
          }
        }
        
        if (systemPi == null) {
   
          
          getMainPromptInstances().piList.add(pi);
          // The PI is appended before its pin is assigned, so a pin collision is possible only if
          // the caller has set a pin of its own.
          pi.setPin(getNextUniquePin());
          
          pi.isAddedToMain = true;

        } else {
          pi.setPin(systemPi.getPin());
          pi.isAddedToMain = false;
        }
      }
    }



    /**
     * Called when collection changes.
     */
    public void setOwnerDirty() {

      owner.setModified(true);
    }

    
    /**
     * Returns immediately the value of the next unused pin.
     * This method should only be called after making sure getMainPromptInstances has
     * been previously assigned a correct value.
     * 
     * @return <code>int</code> The value of the next unused pin.
     */
    public int getNextUniquePin() {
      
      if (getMainPromptInstances() != null) {
        return this.getMainPromptInstances().piCollection.getNextUniquePin();
      }
        
      // -1 signals that there is no main collection; callers reach this only through paths that
      // have already checked for one.
      return -1;
    }

    
    public void clear() {
      
      if (piList.size() > 0) {
        
        if (getMainPromptInstances() != null)   
          getMainPromptInstances().piList.removeAll(piList);
        // The flags are reset even when there is no main collection, which keeps isAddedToMain
        // consistent with the cleared list.
        WebExpressionImpl.setIsAddedToMain(piList, false);
        piList.clear() ;
        setOwnerDirty();
      }
    }
    

    public void handleShort(SAXSupport handler, AttributesXt handShort) {
      
      // Scan output to devise the Prompt Instances collection. That is,
      // those PI's are all embedded, that is, simply referred to their
      // id alone.
      new EmbeddedHandler(handler);
    }
    
    
    public WebPromptInstance newPromptInstance(WebPrompt prompt, boolean isSystemPrompt) throws WebObjectsException {
      
      WebPromptInstanceImpl pi = new WebPromptInstanceImpl(WebPromptInstancesImpl.this, prompt);
      pi.setSystemPrompt(isSystemPrompt);
      piList.add(pi);
      addToMainCollection(pi);
      
      setOwnerDirty();
      
      return pi;
    }

    
    /**
     * see WebPromptInstancesImpl EmbeddedHandler
     */
    private class EmbeddedHandler extends AbstractHandler {

      EmbeddedHandler(SAXSupport handler) {

        super(handler);
      }
      
      @SuppressWarnings("null")
      protected void doStartElement(String uri, String localName, String qName,
          AttributesXt attributes) throws SAXException {

        if (depth == 1 && "prompt_instance".equals(localName)) {
          
          int pin = attributes.getIntValue("pin");

          // Check if we already have this PI in the expression's main
          // Prompt Instances Collection. If so, add it to the embedded
          // prompt instances collection and continue with the next one.
          WebPromptInstanceImpl foundPi = null;
          if (getMainPromptInstances() != null) {
            // An embedded PI is identified by pin alone, so the main collection has to be parsed
            // before this handler runs for the lookup to succeed.
            foundPi = (WebPromptInstanceImpl) getMainPromptInstances().findByPin(pin);
          }
          if (foundPi != null) {
            // The shared PI from main is reused rather than copied, so later changes show in both
            // collections.
            piList.add(foundPi);
          } else {
            // The Prompt Instance is not found in the main collection.
            // Copy it into the string buffer so that it is written as
            // raw XML when building the XML body.
            String did = attributes.getStrValue("did", null);
            // A PI that is missing from main and has no did is silently dropped. One that has a
            // did is kept as raw XML and is later written out instead of piList.
            if (StringUtils.isNotEmpty(did)) {
              
              if (sbPis == null) {
                sbPis = new StringBuffer(256);
              }
              
              WebXMLBuilder diXMLBuilder = new WebXMLBuilder(sbPis); 
              diXMLBuilder.addChild(localName);
              diXMLBuilder.addAttributes(new AttrList(attributes.getAttrs()));
              diXMLBuilder.closeElements(localName, true);
            }          
          }
        }
      // no more work to do
      }
      
      
      protected void doEndElement(String uri, String localName, String qName)
          throws SAXException {

        // do nothing
      }
    }
  }
 
 
  void addToMain(WebPromptInstancesImpl main) {
    
    int size = main.size();
    for (int i = 0;  i < size; i++) {
      WebPromptInstanceImpl pi = (WebPromptInstanceImpl ) main.get(i);
      
      piList.add(pi);
      // Each PI taken from main gets a new pin from this collection's counter, which overwrites
      // its existing pin even though it is the same object that main holds.
      pi.setPin(this.piCollection.getNextUniquePin());
      pi.isAddedToMain = true;
    }
  }

  
}
