package com.ralrerix.web.objects;

import com.ralrerix.utils.GUID_Generator;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.List;

/**
 * WebParsedMetricImpl is the wrapper of a parsed metric. It is an implementation of
 * WebParsedMetric.
 */
class WebParsedMetricImpl implements WebParsedMetric, WebFormatHost {
  //------------------------------------------------------------
  // Instance variables
  //------------------------------------------------------------
  private WebObjectsFactory factory;
  /**
   * Used both as the logging source class and for the metric's other logging.
   */
  private static final String CLASSNAME = WebParsedMetricImpl.class.getName();

  //name/description
  private String dssID;
  private String name;
  private String desc;

  //type
  private int type;
  private int subType;

  // Property sets
  private WebPropertyGroup propertySets;

  //subtotal
  private List<WebMetricSubtotal> subtotals;

  //dataType
  private WebDataTypeImpl dataType;

  //symbol folder
  private WebFolder localSymbolFolder;
  private WebFolder searchResultsFolder;

  //token stream
  private WebTokenStreamImpl tokenStream;

  //format
  private WebFormatImpl headerFormat;
  private WebFormatImpl gridFormat;

  //reject error
  private int rejectErrorCode;
  private String rejectErrorDescription;

  private String metricEditType;

  //other properties
  private int allChildrenJoinType;
  private int metricType;
  private int decomposable;
  private boolean isAggregateFromBase;
  private int subtotalFromBase = 1;
  private int fromBaseFlag;
  private int metricFormatType;

  private boolean isNew;

  /**
   * Creates an empty metric.
   *
   * @param factory the factory object for creating other objects related to the parsed metric in the future.
   */
  WebParsedMetricImpl ( WebObjectsFactory factory ) {
    this(factory, null);
  }

  /**
   * Creates a metric wrapper with the specific DSS ID.
   *
   * @param factory the factory object for creating other objects related to the parsed metric in the future.
   * @param id The unique ID of the parsed metric in a DSS environment, delivered from iServer
   */
  WebParsedMetricImpl(WebObjectsFactory factory, String id) {
    this.factory = factory;
    dssID = id;
    //default value
    type = 4;
    subType = 1024;
    propertySets = null;
    subtotals = null;
    dataType = null;
    localSymbolFolder = null;
    searchResultsFolder = null;
    headerFormat = null;
    gridFormat = null;
    rejectErrorCode = 0;
    rejectErrorDescription = null;
    metricEditType = null;
    isNew = false;
    resetProperties();
  }

  /**
   * Retrieves the description of this parsed metric.
   *
   * @return the description of the parsed metric
   */
  public String getDescription ( ) {
    return desc;
  }

  /**
   * Sets the description for this parsed metric.
   *
   * @param desc the description of the parsed metric
   */
  public void setDescription ( String desc ) {
    this.desc = desc;
  }

  /**
   * Returns the ID of the parsed metric.
   *
   * @return the Dss ID of the parsed metric
   */
  public String getID ( ) {
    return dssID;
  }

  /**
   * This is not supposed to be called by users. Library calls this method to set the dssID of the metric
   * after it is delivered from iServer.
   *
   * @param id the dssID of the metric
   */
  void setID ( String id ) {
    dssID = id;
  }

  /**
   * Returns the name of this parsed metric.
   *
   * @return the name of the parsed metric
   */
  public String getName ( ) {
    return name;
  }

  /**
   * Sets the name of this parsed metric.
   *
   * @param name the name of the parsed metric for being set
   */
  public void setName ( String name ) {
    this.name = name;
  }

  /**
   * Returns the sub type of this parsed metric.
   *
   * @return the sub type of this parsed metric
   */
  public int getSubType ( ) {
    return subType;
  }

  /**
   * This is not supposed to be called by users. Library calls this method to set the sub type of the parsed metric.
   *
   * @param subtype the subtype of the parsed metric
   */
  void setSubType ( int subtype ) {
    this.subType = subtype;
  }

  /**
   * Returns the type of this parsed metric.
   *
   * @return the type of this parsed metric
   */
  public int getType ( ) {
    return type;
  }

  /**
   * This is not supposed to be called by users. Library calls this method to set the type of the parsed metric.
   *
   * @param type the type of the parsed metric
   */
  void setType ( int type ) {
    this.type = type;
  }

  /**
   * Returns the grid format associated with this parsed metric.
   *
   * @return the grid format associated with this parsed metric
   */
  public WebFormat getGridFormat ( ) {
    return gridFormat;
  }

  /**
   * Returns the header format associated with this parsed metric.
   *
   * @return the header format associated with this parsed metric
   */
  public WebFormat getHeaderFormat ( ) {
    return headerFormat;
  }

  /**
   * This is not supposed to be called by users. Library calls this method to set the grid format.
   */
  void setGridFormat(WebFormat gridFormat) {
      this.gridFormat = (WebFormatImpl)gridFormat;
  }

  /**
   * This is not supposed to be called by users. Library calls this method to set the header format.
   */
  void setHeaderFormat(WebFormat headerFormat) {
      this.headerFormat = (WebFormatImpl)headerFormat;
  }

  /**
   * Returns the property sets for this parsed metric.
   *
   * @return the property sets for this parsed metric
   */
  public WebPropertyGroup getPropertySets ( ) {
    return propertySets;
  }

  /**
   * This is not supposed to be called by users. Library calls this method to set the property sets(propertySets) for this parsed metric.
   */
  void setPropertySets( WebPropertyGroup propertySets ) {
    this.propertySets = propertySets;
  }

  /**
   * Returns the list of subtotals on this parsed metric.
   *
   * @return the list of subtotals on this parsed metric
   */
  public List<WebMetricSubtotal> getSubtotals ( ) {
     return subtotals;
  }

  /**
   * This is not supposed to be called by users. Library calls this method to set the subtotals for this parsed metric.
   */
  void setSubtotals ( List<WebMetricSubtotal> subtotals ) {
    this.subtotals = subtotals;
  }

  /**
   * Returns the data type associated with this parsed metric.
   *
   * @return the data type associated with this parsed metric
   */
  public WebDataType getDataType ( ) {
    return dataType;
  }

  /**
   * This is not supposed to be called by users. Library calls this method to set the data type for this parsed metric.
   */
  void setDataType( WebDataTypeImpl dataType ) {
    this.dataType = dataType;
  }

  /**
   * Returns the local symbol folder associated with this parsed metric.
   *
   * @return the local symbol folder associated with this parsed metric
   */
  public WebFolder getLocalSymbolFolder() {
    return localSymbolFolder;
  }

  /**
   * Returns the search results folder associated with this parsed metric.
   *
   * @return the search results folder associated with this parsed metric
   */
  public WebFolder getSearchResultsFolder() {
    return searchResultsFolder;
  }

  /**
   * This is not supposed to be called by users. Library calls this method to set the local symbol folder associated with this parsed metric
   */
  void setLocalSymbolFolder( WebFolder localSymbolFolder ) {
    this.localSymbolFolder = localSymbolFolder;
  }

  /**
   * This is not supposed to be called by users. Library calls this method to set search results folder associated with this parsed metric
   */
  void setSearchResultsFolder( WebFolder searchResultsFolder ) {
    this.searchResultsFolder = searchResultsFolder;
  }

  /**
   * Returns the token stream.
   *
   * @return WebTokenStream for the metric
   */
  public WebTokenStream getTokenStream() {
      // The token stream is created on first access, so this method never returns null. A metric
      // that was never read this way can still send no token stream XML.
      if(Log.logger.isLoggable(Level.FINE)) {
          Log.logger.entering(CLASSNAME, "getTokenStream");
      }
      if(this.tokenStream == null) {
          this.tokenStream = new WebTokenStreamImpl ((WebObjectsFactory)this.factory);
      }
      if(Log.logger.isLoggable(Level.FINE)) {
          Log.logger.exiting(CLASSNAME, "getTokenStream");
      }
      return this.tokenStream;
  }

  /**
   * This is not supposed to be called by users. Library calls this method to set the token stream for this parsed metric.
   *
   * @param tokenStream the token stream for this parsed metric
   */
  void setTokenStream ( WebTokenStream tokenStream ) {
    this.tokenStream = (WebTokenStreamImpl) tokenStream;
  }

  /**
   * Returns whether or not any of the children are joined as All-Children Join
   *
   * @return the status of joinType as all children join
   */
  public int getAllChildrenJoin() {
    return this.allChildrenJoinType;
  }

  /**
   * This is not supposed to be called by users. Library calls this method to set the status of allChildrenJoinType.
   *
   * @param allChildrenJoinType the status of allChildrenJoinType
   */
  public void setAllChildrenJoin(int allChildrenJoinType) {
    this.allChildrenJoinType = allChildrenJoinType;
  }

    /**
     * Sets the multistage design for this parsed metric.
     *
     * @param decomposabilityRule multistage design
     */
    public void setDecomposable(int decomposabilityRule) {
    this.decomposable = decomposabilityRule;
    }

    /**
     * Gets the multistage design for this parsed metric.
     *
     * @return multistage design being set
     */
    public int getDecomposable() {
    return this.decomposable;
  }


    /**
     * Sets the status of metricType.
     *
     * @param metricType the status of metricType
     */
    public void setMetricType(int metricType) {
     this.metricType = metricType;
   }


    /**
    * Returns the type of the metric.
    *
    * @return the metric type
    */
    public int getMetricType() {
    return this.metricType;
  }


    /**
   * Returns whether the parsed metric needs to go to the base before being aggregated
   */
  public boolean isAggregateFromBase() {
    return this.isAggregateFromBase;
  }


    /**
     * Sets whether the parsed metric needs to go to the base before being aggregated
     *
     * @param isAggregateFromBase the flag that indicates whether the parsed metric needs to go to the base before being aggregated
     */
    public void setAggregateFromBase(boolean isAggregateFromBase) {
     this.isAggregateFromBase = isAggregateFromBase;
   }

    /**
     * Sets the aggregate-from-base flag as the server writes it, 1 for true.
     */
    public void setAggregateFromBase(int aggregateFromBase) {
      this.isAggregateFromBase = aggregateFromBase != 0;
    }

    void setSubtotalFromBase(int subtotalFromBase) {
      this.subtotalFromBase = subtotalFromBase;
    }

    /**
     * The combined aggregate and subtotal from base flags; read from the server but not written
     * back.
     */
    void setFromBaseFlag(int fromBaseFlag) {
      this.fromBaseFlag = fromBaseFlag;
    }

    public void setMetricFormatType(int metricFormatType) {
      this.metricFormatType = metricFormatType;
    }

    /**
     * Reset properties.
     */
    private void resetProperties() {
        this.allChildrenJoinType = 1;
        this.metricType = -8;
        this.decomposable = 1;
        this.isAggregateFromBase = false;
    }

    /**
     * Returns whether the parsed metric can be smart.
     *
     * @return true if the parsed metric is smart; otherwise return false
     */
    public boolean canBeSmart() {
    // Bit 1 of the result flags, when set, rules out a smart metric. A metric with no token stream
    // cannot be smart.
    return (tokenStream != null && (tokenStream.getResultFlags()&1) !=
                                   1);
  }

    /**
     * This is not supposed to be called by users. Library calls this method to set reject error code for the parsed metric.
     */
    void setRejectErrorCode(int code) {
    rejectErrorCode = code;
  }

    /**
     * This is not supposed to be called by users. Library calls this method to set reject error description for the parsed metric.
     */
    void setRejectErrorDescription(String description) {
    rejectErrorDescription = description;
    }

    /**
     * Reloads the metric from the DSS server.
     *
     * @param loadOptions the load options condition
     * @throws WebObjectsException if it fails, an exception is thrown that containing the error details.
     */
    public void load(int loadOptions) throws WebObjectsException {
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, "load");
        }
        // The server reloads by ID, so an empty ID is rejected before any call. Null XML arguments
        // ask for the stored definition (action 2).
        if (StringUtils.isEmpty(dssID)) {
            throw new IllegalArgumentException("No metric DSS id is specified.");
        }
        parseMetric(null, null, null, 2, loadOptions, null);
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASSNAME, "load");
        }
    }

    /**
     * Validates the metric.
     *
     * @param validateOptions the validate options condition
     * @throws WebObjectsException if it fails, an exception is thrown that contains the error details.
     */
    public void validate(int validateOptions) throws WebObjectsException {
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, "validate");
        }
        // Action bits: 4 validates, 1 adds "new", and saveAs uses 16 for save as and 0x20 for
        // replace. For example, validating a new metric sends 4|1 = 5.
        int action = 4;
        if (isNew()) {
            action |= 1;
        }
        parseMetric(action, validateOptions, null);
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASSNAME, "validate");
        }
    }


    /**
     * Saves the metric into repository.
     *
     * @param saveOptions the validate options condition
     * @throws WebObjectsException if it fails, an exception is thrown that contains the error details.
     */
    public void save(int saveOptions) throws WebObjectsException {
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, "save");
        }
        // Plain save sends action 8 with no "new" bit, even for a new metric.
        parseMetric(8,
                    saveOptions, null);
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASSNAME, "save");
        }
    }


    /**
     * Saves the metric with the specified new name into repository.
     *
     * @param newDssID  the new object name passed to the server.
     * @param replaceMode indicate whether the old object is replaced.
     * @param saveOptions the validate options condition
     * @throws WebObjectsException if it fails, an exception is thrown that contains the error details.
     */
    public void saveAs(String newDssID, boolean replaceMode, int saveOptions) throws WebObjectsException {
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, "saveAs");
        }
        // A new metric gets a generated GUID before saving as, because the call sends getID().
        if (isNew() && StringUtils.isEmpty(this.dssID)) {
            this.dssID = GUID_Generator.getGUID();
        }
        int action = 16;
        if (isNew()) {
            action |= 1;
        }
        if (replaceMode) {
            // A new metric saved with replace sends 16|1|0x20 = 49.
            action |= 0x20;
        }
        parseMetric(action, saveOptions, newDssID);
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASSNAME, "saveAs");
        }
    }

    /**
     * Sends the metric definition to the object server and parses the returned XML into this metric.
     *
     * @param MetricXML the metricXML that is used for parsing.
     * @param TokenStreamXML the tokenStreamXML that is used for parsing.
     * @param lsymfdXML the lsymfdXML that is used for parsing.
     * @param action the action condition
     * @param macros task condition
     * @param newObjectName  the new object name, or null.
     * @throws WebObjectsException if it fails, an exception is thrown that contains the error details.
     */
    private void parseMetric (String MetricXML, String TokenStreamXML, String lsymfdXML,
                                                      int action, int macros, String newObjectName) throws WebObjectsException{
        try {
            // The reply XML is parsed back into this object, overwriting fields such as ID,
            // formats and reject error. An API failure is wrapped as WebObjectsException.
            String oiXML = WebUtils.getObjectServer().ParseMetric(this.factory.getIServerSession().getSessionID(), this.getID(),
                       MetricXML, TokenStreamXML, lsymfdXML, action, macros, newObjectName);
            new WebParsedMetricParser(this.factory,
                                                                                                   WebParsedMetricParser.ParsedMetricXMLTypes.LONG,
                                                                                                   oiXML, this).parse();
        } catch (MSTRWebAPIException wap) {
            throw new WebObjectsException(wap);
        }
    }

    /**
     * Saves the Metric with the current property values to iServer.
     *
     * @param action an action that indicates what iServer should do with the metric, such as
     *        validate, save or save as.
     * @param macros task conditions that control the execution of various tasks during the creation of
     *        metric.
     * @param newObjectName new object name.
     * @throws WebObjectsException If it failed, an exception is thrown that contains the error details.
     */
    private void parseMetric(int action, int macros, String newObjectName) throws WebObjectsException {
        // Three separate documents are built: the metric, the token stream and the local symbol
        // folder. The last two are sent as null when their fields are unset.
        StringBuffer buf = new StringBuffer();
        WebXMLBuilder builder = new WebXMLBuilder(buf, true);
        String metricXML = null;
        String tokenStreamXML = null;
        String lsymfdXML = null;
        buildScaledDownXML(builder);
        metricXML = builder.getBuffer().toString();
        if (this.tokenStream != null) {
            buf = new StringBuffer();
            builder = new WebXMLBuilder(buf, true);
            tokenStream.buildXML(builder);
            tokenStreamXML = builder.getBuffer().toString();
        }
        if (this.localSymbolFolder != null) {
            buf = new StringBuffer();
            builder = new WebXMLBuilder(buf, true);
            buildLocalSymbolFolerXML(builder);
            lsymfdXML = builder.getBuffer().toString();
        }
        parseMetric(metricXML, tokenStreamXML, lsymfdXML, action, macros, newObjectName);
    }

    /**
     * Checks whether this WebParsedMetricImpl is a newly created unsaved metric.
     *
     * @return true if the metric is a newly created unsaved metric; otherwise return false
     */
    private boolean isNew(){
        return isNew;
    }

    /**
     * This is not supposed to be called by users. Library calls this method if this WebParsedMetricImpl is
     * created newly.
     */
    public void setNew(boolean isNew){
        // Logs under the name "isNew" although this is the setter.
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, "isNew");
        }
        this.isNew = isNew;
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASSNAME, "isNew");
        }
    }

    /**
     * Get the error code iServer gives when it cannot parse the metric
     */
    public int getRejectErrorCode() {
        return rejectErrorCode;
    }

    /**
     * Get the error description iServer gives when it cannot parse the metric
     */
    public String getRejectErrorDescription() {
        return rejectErrorDescription;
    }

    /**
     * Set the editing type of the metric
     *
     * @param type the editing type of the metric
     */
    public void setMetricEditType(String type) {
        metricEditType = type;
    }

    /**
     * Get the editing type of the metric
     *
     * @return editing type of metric which has been set
     */
    public String getMetricEditType() {
        return metricEditType;
    }

    /**
     * Required by WebFormatHost; format changes here produce no delta.
     */
    public void generateFormatDelta(WebFormat generatingFormat,
                                              WebPropertyObj existingFormat) {
        //do nothing
    }

    public WebObjectsFactory getFactory() {
        return factory;
    }

    /**
     * The combined form nests all three parts under one "mi" element. parseMetric sends them
     * separately instead.
     */
    void buildXML(WebXMLBuilder builder) {
        builder.addChild("mi");
        buildScaledDownXML(builder);
        buildTokenStreamXML(builder);
        buildLocalSymbolFolerXML(builder);
        builder.closeElement();
    }

    /**
     * Opens "mt" and "mi" and closes both at the end. Each child element is closed before the next
     * opens, so the nesting stays balanced.
     */
    private void buildScaledDownXML(WebXMLBuilder builder) {
        builder.addChild("mt");
        // The "rfd" attribute is added to the "mi" element just opened.
        builder.addChild("mi").addAttribute("rfd", 0);
        builder.addChild("in");
        buildOis(builder);
        builder.closeElement();
        builder.addChild("mprs");
        builder.addAttribute("macj", this.allChildrenJoinType);
        builder.addAttribute("mtp", this.metricType);
        builder.addAttribute("mstl", this.decomposable);
        builder.addAttribute("afb", this.isAggregateFromBase ? 1 : 0);
        builder.addAttribute("sfb", this.subtotalFromBase);
        builder.addAttribute("mft", this.metricFormatType);
        builder.closeElement();
            if (this.dataType != null )
              this.dataType.buildXML(builder);
            if ( this.headerFormat != null )
              this.headerFormat.buildXMLBody(builder);
            if ( this.gridFormat != null)
              this.gridFormat.buildXMLBody(builder);

            // A null subtotal list writes no "msbs" element. An empty list writes an empty one.
            if (this.subtotals != null) {
               builder.addChild("msbs");
               for( WebMetricSubtotal subtotal : subtotals ) {
                  builder.addChild("msb");
                  if (subtotal.getDefinition() != null) {
                      builder.addChild("sbdm");
                      ((WebObjectInfoImpl)subtotal.getDefinition()).buildObjectNode(builder);
                      builder.closeElement();
                  }
                  if (subtotal.getImplementation() != null) {
                      builder.addChild("sbim");
                      ((WebObjectInfoImpl)subtotal.getImplementation()).buildObjectNode(builder);
                      builder.closeElement();
                  }
                  builder.closeElement();
              }
                builder.closeElement();
            }
        builder.closeElement();
        builder.closeElement();
    }


    private void buildTokenStreamXML(WebXMLBuilder builder) {
        if (this.tokenStream != null ){
            this.tokenStream.buildXML(builder);
        }
    }


    private void buildLocalSymbolFolerXML(WebXMLBuilder builder) {
        if (this.localSymbolFolder != null ) {
            builder.addChild("lsymfd");
            builder.addRawXML(this.localSymbolFolder.getXML(true));
            builder.closeElement();
        }
    }

    /**
     * The metric's own object info uses id 0 and comes first, followed by infos for each
     * subtotal's definition and implementation.
     */
    private void buildOis(WebXMLBuilder builder) {
      buildOi (builder, 0);

      if (this.subtotals != null) {
         for( WebMetricSubtotal subtotal : subtotals ) {
            if (subtotal.getDefinition() != null)
               ((WebObjectInfoImpl)subtotal.getDefinition()).addOi (builder, false);
            if (subtotal.getImplementation() != null)
               ((WebObjectInfoImpl)subtotal.getImplementation()).addOi (builder, false);
         }
      }
  }


  private void buildOi(WebXMLBuilder builder, int id) {
      builder.addChild("oi");
      builder.addAttribute("id", id);
      builder.addAttribute("n", this.getName());
      builder.addAttribute("des", this.getDescription());
      builder.addAttribute("did", this.getID());
      builder.addAttribute("tp", this.getType());
      builder.addAttribute("stp", this.getSubType());
      if ( this.propertySets != null ){
         ((WebPropertyGroupImpl)propertySets).buildXMLBody(builder);
      }
      builder.closeElement();
  }
}
