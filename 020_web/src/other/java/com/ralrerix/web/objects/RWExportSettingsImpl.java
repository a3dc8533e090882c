/*
 * Holds the options for exporting a report instance: export mode and range, execution mode and
 * Excel options. buildExtParam writes them into an export_mode request element and stores a
 * snapshot of the current values, which hasSettingsChanged and getLastExecutionMode later read.
 * The same fields are written to and read from a flat state string in one fixed order, which
 * serves equals, hashCode, XML persistence through an exportSettings element, and newInstance. An
 * unset mode or range falls back to the instance's document properties, and an unset Excel version
 * falls back to session preferences.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.objects.rw.RWExcelExportSettings;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.preferences.Preferences;

import org.xml.sax.SAXException;

class RWExportSettingsImpl extends AbstractPersistableWebObject implements RWExcelExportSettings {
	private final static String CLASSNAME = "com.ralrerix.web.objects.RWExportSettingsImpl"; //$NON-NLS-1$
	private String lastRebuildState;
	WebIServerSession session;
	RWInstance rwi;	
	/**
	 * -1 means unset; getMode and getRange then look up the document properties, while resolveMode
	 * sees the raw -1.
	 */
	private int exportMode = -1;
	private int exportRange = -1;
	private int executionMode = 3;
	private String gridKey = null;
	// properties
	private String excelVersion = null;
	private boolean addOfficeComment = false;
	/**
	 * A null Boolean option is unset and is left out of the request attributes.
	 */
	private Boolean embedGraphs = null;
	private Boolean embedImages = null;
		
	// size to fit in window
	private Boolean autoSize = null;
	
	/**
	 * Reused by every getFlatState call and cleared after each one, so results don't pile up.
	 */
	private StringBuffer flatStateBuffer = new StringBuffer();
	
	RWExportSettingsImpl(WebIServerSession ses, RWInstance instance) {
		super();
		this.session = ses;
		this.rwi = instance;
	}

	public void setMode(int exportMode) {
		this.exportMode = exportMode;
	}

	public int getMode() {
		/**from rwi */
		if( exportMode == -1 ){
			if( rwi != null ){
				try {
					/**get document instance document properties */
					WebPropertyGroup properties = rwi.getDocumentProperties();
					if( properties != null ){
						WebPropertySet propertySet = properties.findItemByName("RWDocumentProperties"); //$NON-NLS-1$
						if( propertySet != null){
							return Integer.parseInt(propertySet.getItemByName("DefaultPageByExportMode").getValue());
						}
					}
				} catch (WebObjectsException e) {
					// return default
					return 1;
				} 
			}
		}
		
		return exportMode;
	}

	public void setRange(int exportRange) {
		this.exportRange = exportRange;
	}

	public int getRange(){
		/**from rwi */
		if( exportRange == -1 ){
			if( rwi != null ){
				try {
					//get document instance document properties
					WebPropertyGroup properties = rwi.getDocumentProperties();
					if( properties != null ){
						WebPropertySet propertySet = properties.findItemByName("RWDocumentProperties"); //$NON-NLS-1$
						// Unlike getMode, this checks for the ExportRange item first, so a missing
						// item also falls through to -1.
						if( propertySet != null && propertySet.hasItemByName("ExportRange") ){ //$NON-NLS-1$
							return Integer.parseInt(propertySet.getItemByName("ExportRange").getValue()); //$NON-NLS-1$
						}
					}
				} catch (WebObjectsException e) {
					// return default
					return 1;
				} 
			}
		}

		return exportRange;
	}
	
	int getExecutionMode() {
		return this.executionMode;
	}

	int getLastExecutionMode() {
		if (lastRebuildState != null) {
			try {
				// The snapshot comes from getFlatState(false), whose third int is executionMode.
				// Any read failure is logged and gives -1, as does a missing snapshot.
				FlatStateTokenizer st = new FlatStateTokenizer(lastRebuildState);
				// skip export mode and export range
				st.nextInt();
				st.nextInt();
				return st.nextInt();
			} catch (Exception e) {
				Log.logger.logp(Level.SEVERE, CLASSNAME,
						"getLastExecutionMode", "EXCEPTION", e);
				return -1;
			}
		}
		return -1;
	}

	void setExecutionMode(int executionMode) {
		// Only 2, 3, 4 and 7 are accepted; the factory's format mapping yields 2, 3 or 4.
		switch(executionMode) {
			case 2:
			case 3:
			case 4:
			case 7:
				break;
			default:
				throw new IllegalArgumentException("Not an export execution mode: " + executionMode); //$NON-NLS-1$
		}
		
		this.executionMode = executionMode;
	}

	boolean hasSettingsChanged() {
		if( lastRebuildState == null ) {
			return true;
		}		
		// Compares the current values with the snapshot taken by buildExtParam, and returns true
		// while no snapshot exists.
		return !getFlatState(false).equals(lastRebuildState); 
	}
	
	void copyTo(RWExportSettingsImpl dest) {		 
		// gridKey, session and rwi are not copied; copySettings gives the destination the same
		// session and instance through its constructor.
		if(dest != null) {
			dest.lastRebuildState = lastRebuildState;
			dest.exportMode = exportMode;
			dest.exportRange = exportRange;
			dest.executionMode = executionMode;
			dest.excelVersion = excelVersion;
			dest.addOfficeComment = addOfficeComment;
			dest.autoSize = autoSize;
			dest.embedGraphs = embedGraphs;
			dest.embedImages = embedImages;
		}
	}

	
	@Override
	public boolean equals(Object o) {
		if(o == null) {
			return false;
		}
		if(o instanceof RWExportSettingsImpl) {
			// Compares the full flat state, so two settings differ if their snapshots differ even
			// when their current values match; gridKey takes no part.
			return getFlatState(true).equals(((RWExportSettingsImpl)o).getFlatState(true));
		}			
		return false;
	}
	
	@Override
	public int hashCode() {
		return getFlatState(true).hashCode();
	}
	
	void buildExtParam(XMLBuilder builder) {
		// An instance's execution mode overrides this object's own, and a data PDF instance is
		// always treated as mode 3.
		int tempExecutionMode = getExecutionMode();
		String key = getGridKey();
		if( rwi != null) {
			if( ((RWInstanceImpl)rwi).isDataPDF() ) {
				tempExecutionMode = 3;
			} else {
				tempExecutionMode = rwi.getExecutionMode();
			}
		}
		
		// Modes 3 and 4 may add an enk attribute with the grid key, and mode 4 also adds the Excel
		// options. Any other mode, such as 7, writes nothing and leaves the snapshot unchanged.
		switch (tempExecutionMode) {				
			case 3:
				if(!StringUtils.isEmpty(key)) {
					builder.addAttribute("enk", key); //$NON-NLS-1$
				}
				// falls through
			case 2:
				builder.addChild("export_mode"); //$NON-NLS-1$
				
				break;
			case 4:
				if(!StringUtils.isEmpty(key)) {
					builder.addAttribute("enk", key); //$NON-NLS-1$
				}
				addExcelExportOptionAttributes(builder);
				builder.addChild("export_mode"); //$NON-NLS-1$
				
				break;
			default:
				return;
		}
		 
		int exportMode = resolveMode();
		builder.addText(String.valueOf(exportMode));
		
		// The snapshot below is taken after the Excel options are written, so a version cached
		// from preferences by getExcelVersion is part of it.
		builder.closeElement();		
		
		// for checking modification
		lastRebuildState = getFlatState(false);
	}

	int resolveMode() {
		// Uses the raw fields, not getMode or getRange. Range 0 gives 0 for mode 0 and 2
		// otherwise, so mode -1 with range 0 gives 2. Any other range gives -1 for mode -1, 3 for
		// mode 0, and 1 for any other mode, such as 5.
		int exportWholeReport = exportMode;
		if(exportRange == 0) {
			exportWholeReport = exportMode == 0 ? 0 : 2;
		} else if(exportMode == -1) {
			exportWholeReport = -1;
		}
		else {
			exportWholeReport = (exportMode == 0 ? 3 : 1);
		}
		return exportWholeReport;
	};
	
	private void addExcelExportOptionAttributes(XMLBuilder builder) {
		builder.addAttribute("vr", EnumExcelVersion.formalizeVersion(getExcelVersion()));	
		// oc is always written; ei, eg and as are written only once set.
		builder.addAttribute("oc", getAddOfficeCommentBlock()?"1":"0");
		
		if (embedImages != null) {
			builder.addAttribute("ei", embedImages?"1":"0");
		}
		
		if (embedGraphs != null) {
			builder.addAttribute("eg", embedGraphs?"1":"0");
		}
		
		if(autoSize != null) {
			builder.addAttribute("as", autoSize?"1":"0");
		}
	}

	private com.ralrerix.web.preferences.Preferences getPreferences() {
		com.ralrerix.web.preferences.Preferences pref = null;
		
		if(session != null) {
			pref = session.getFactory().getPreferences();
		}		
			
		return pref;
	}

	
	public void handleExtendableParameters(SAXSupport support, AttributesXt atts) {
		getExtParamHandler(support);
	}
	
	void getExtParamHandler(SAXSupport support) {
			new ExtParamsHandler(support);
	}
	
	void configureSources(WebIServerSession session, RWInstance rwi) {
		this.session = session;
		this.rwi = rwi;		
	}
	
	String getFlatState(boolean isFull) {
		FlatStateSerializer fss = new FlatStateSerializer(flatStateBuffer);
		// Full state adds the snapshot string after the current values; current-only state is what
		// buildExtParam stores as the snapshot.
		if(isFull) {
			saveFlatState(fss);
		} else {
			saveCurrentFlatStateOnly(fss);
		}
		String state = fss.getState();
		flatStateBuffer.setLength(0);
		
		return state;
	}
	protected void doFlatState(FlatStateSerializer serializer, int major, FlatStateTokenizer tokenizer) {
		// A tokenizer means restore; otherwise the full state is saved. The major argument is not
		// read.
		if(tokenizer != null) {
			restoreFlatState(tokenizer);
		} else {
			saveFlatState(serializer);
		}			
	}
	
	//full state
	void saveFlatState(FlatStateSerializer serializer){		
		saveCurrentFlatStateOnly(serializer);

		// last state	
		serializer.addStr(lastRebuildState);
	}
	
	void saveCurrentFlatStateOnly(FlatStateSerializer serializer){
		// This order must match restoreCurrentFlatStateOnly and getLastExecutionMode, which takes
		// the third int as executionMode.
		serializer.addInt(exportMode);
		serializer.addInt(exportRange);
		serializer.addInt(executionMode);
		// excel options
		serializer.addStr(excelVersion);
		serializer.addBoolean(addOfficeComment);
		// embed
		serializer.addBooleanObj(embedGraphs);		
		serializer.addBooleanObj(embedImages);		
		// auto size
		serializer.addBooleanObj(autoSize);			
	}
	
		
	static RWExportSettingsImpl newInstance(String stateStr, WebIServerSession ses, RWInstance instance) {
		RWExportSettingsImpl instance2 = new RWExportSettingsImpl(ses, instance);
		// Fills the new object, bound to the given session and instance, from stateStr through the
		// inherited restoreState.
		instance2.restoreState(stateStr);
		
		return instance2;
	}
	
	void restoreFlatState(FlatStateTokenizer tokenizer){
		
		try {
			// If reading fails partway, the exception is logged; fields read before the failure
			// keep their new values and the rest stay unchanged.
			restoreCurrentFlatStateOnly(tokenizer);
			lastRebuildState = tokenizer.nextStr();
		} catch (Exception e) {
			Log.logger.logp(Level.SEVERE, CLASSNAME,
					"restoreFlatState", "EXCEPTION", e);
		}			
	}
	
	private void restoreCurrentFlatStateOnly(FlatStateTokenizer tokenizer){		
		exportMode = tokenizer.nextInt();
		exportRange = tokenizer.nextInt();
		executionMode = tokenizer.nextInt();	
		
		// excel options
		excelVersion = tokenizer.nextStr();
		addOfficeComment = tokenizer.nextBoolean();
		embedGraphs = tokenizer.nextBooleanObj();
		embedImages = tokenizer.nextBooleanObj();
		autoSize = tokenizer.nextBooleanObj();
	}
	
	
	@Override
	protected void saveXMLState(WebXMLBuilder builder, int mode) {
		builder.addChild("exportSettings");
		builder.addText(getFlatState(true));
		builder.closeElement();		
	};
	
	/**implement AbstractPersistableWebObject */
	protected AbstractHandler getStateHandler() {
		return new StateHandler();
	}
	
	private class ExtParamsHandler extends AbstractHandler {

		ExtParamsHandler(SAXSupport s) {
			super(s);
		}

		protected void doEndElement(String ns, String el, String qn)  throws Exception {
			if("export_mode".equals(el)) { //$NON-NLS-1$
				// Non-numeric text makes parseInt throw, and the exception propagates out of
				// doEndElement.
				exportMode = Integer.parseInt(this.getText());
			}
		}
		
	}
	
	private class StateHandler extends AbstractHandler{
		@Override
		protected void doStartElement(String ns, String el, String qn,
				AttributesXt atts) throws SAXException {
		}
		
		 protected void doEndElement(String ns,String el, String qn) throws SAXException {
			 //root level
			 if ( (this.depth == 1) && ("exportSettings".equals(el))) { //$NON-NLS-1$
				 String state = getText();
				 if( StringUtils.isNotEmpty(state) ) {
					 FlatStateTokenizer tokenizer = new FlatStateTokenizer(state);
					 doFlatState(null, 0, tokenizer);
				 }
			 }
		 }
	}
	
	//excel setting
	public String getExcelVersion() {
		// The first lookup caches the preference value in excelVersion, so it then appears in flat
		// state and equality; with no session the result stays null.
		if( excelVersion == null ) {
			com.ralrerix.web.preferences.Preferences pref = getPreferences();
			
			if (pref != null) {
				excelVersion = pref.getValue("exportExcelVersion"); //$NON-NLS-1$
			}
		}
		
		return excelVersion;
	}

	public void setExcelVersion(String excelVersion) {
		this.excelVersion = excelVersion;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.rw.RWExcelExportSettings#setAddOfficeCommentBlock(boolean)
	 */
	public void setAddOfficeCommentBlock(boolean comment) {
		addOfficeComment = comment;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.rw.RWExcelExportSettings#setAutoSize(boolean)
	 */
	public void setAutoSize(boolean auto) {
		autoSize = auto;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.rw.RWExcelExportSettings#getAddOfficeCommentBlock()
	 */
	public boolean getAddOfficeCommentBlock() {
		return addOfficeComment;
	}


	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.rw.RWExcelExportSettings#setEmbedGraphs(boolean)
	 */
	public void setEmbedGraphs(boolean embed) {
		embedGraphs = embed;		
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.rw.RWExcelExportSettings#setEmbedImages(boolean)
	 */
	public void setEmbedImages(boolean embed) {
		embedImages = embed;		
	}

	public String getGridKey() {
		return gridKey;
	}

	public void setGridKey(String value) {
		//this is the grid information
		this.gridKey = value;
	}
}
