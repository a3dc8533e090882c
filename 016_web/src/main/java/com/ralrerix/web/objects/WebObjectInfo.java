/*
 * Declares the public operations on a web object: identity and type, names and descriptive
 * metadata, creation and modification times, ownership and security, population from the server,
 * XML output, ancestry and per-object settings such as view media, comments, flags and prompt
 * instances. It extends WebDisplayUnit, WebFeatures and WebPromptSite, so implementers answer
 * those contracts as well. Getters for the owner and property sets, and both populate methods,
 * declare WebObjectsException; the ancestry methods also declare UnsupportedOperationException, so
 * callers should be ready for either.
 */
package com.ralrerix.web.objects;

/**
 *  The interface of <code>WebObjectInfoImpl</code> providing the operations on Web Objects.
 */
      
public interface WebObjectInfo
extends WebDisplayUnit, WebFeatures, WebPromptSite {
    
    /**
     * Redeclares the id method inherited from a super interface.
     */
    @Override
    String getID();

    String getVersionID();

    int getType();

    int getSubType();

    String getName();

    void setName( String name );
    
    int getOtherNameTransCount();

    WebObjectsFactory getFactory();

    String getAbbreviation();

    String getDescription();

    String getCreationTime();

    int getCardStatus();

    String getModificationTime();

    boolean isHidden();

    void setHidden( boolean hidden );

    int getAccessGranted();

    int getState();

    WebObjectInfo getOwner() throws WebObjectsException;

    boolean hasOwner();
    
    WebPropertyGroup getPropertySets() throws WebObjectsException;
    
    SimpleList getPropertySetFilter();

    int getFlags();

    void setFlags( int flags ); 
            
    void setDescription( String description );

    void populate() throws WebObjectsException;

    void populate( String propertySetFilter ) throws WebObjectsException;

    String getXML();

    /**
     * The flag chooses whether the XML text comes back encoded.
     */
    String getXML( boolean encoded );

    boolean isPopulated();

    SimpleList getAncestors() throws UnsupportedOperationException;

    WebFolder getParent() throws UnsupportedOperationException;

    /**
     * Tests whether one of the object's ancestors is the named folder of the given type.
     */
    boolean isAncestorNamedFolder( int folderType ) throws WebObjectsException, UnsupportedOperationException;

    WebObjectSecurity getSecurity();
    
    boolean isDirty();
    
    boolean isNew();

    String[] getComments();
    
    void setComments(String[] comments);
    
    boolean isEmbedded();
    
    void setDataSources( String dataSourcesCSV );
    
    String getDataSources();

    void setAbbreviation( String proposedName );
    
    WebViewMediaSettings getViewMediaSettings();

    String getIconPath();

    void setIconPath(String iconSource);
    
    void buildShortXML( WebXMLBuilder builder );

    void buildShortObjectAttributes( WebXMLBuilder builder );

    int getVisualizationViewMode();

    int getPropertyFlags();

    void setPropertyFlags(int flags);

    public void setExtendedType(int type);

    public int getExtendedType();

    String getContainerType();

    String getContainerDid();

    boolean getNonSchedulable();

    void setNonSchedulable( boolean value );
    
    /**
     * The long timestamps sit beside the string time getters.
     */
    long getModificationTimeStamp();
    
    long getCreationTimeStamp();
    
    WebCertifiedInfo getCertifiedInfo();
    
    WebTemplateInfo getTemplateInfo();
    
    //Getter for the project ID
    String getProjectId();
    
    //Getter for the object default language
    String getDefaultLanguage();
    //Setter for the object default language
    void setDefaultLanguage(String language);
    
    //Getter for the project name
    String getProjectName();
    
    /**
     * Get the Recommendation Info available for the object
     * 
     * @return  WebRecommendationInfo
     */
    WebRecommendationInfo getRecommendationInfo();    
    
    /**
     * Flags kept for the save-as step, read and written as one int.
     */
    public int getPreSaveAsFlags();

    public void setPreSaveAsFlags( int presaveAsFlags );

    /**
     * Get the prompt instances of the object, created empty on first use
     * 
     * @return  WebPromptInstances
     */
    WebPromptInstances getPromptInstances();
}
