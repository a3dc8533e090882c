/*
 * Keeps the export settings of one document instance, writes them into the XML
 * extension-parameters block sent to the server, and persists them as an ordered flat token
 * string. buildExtParam writes XML that depends on the execution mode, then stores the current
 * flat state as lastRebuildState; hasSettingsChanged compares against that snapshot.
 * ExtParamsHandler reads the XML block back into the same fields, and StateHandler with
 * restoreFlatState reads the persisted string. The save and restore methods must list the fields
 * in the same order, with lastRebuildState appended last. session and rwi come from the
 * constructor or configureSources, and several getters fall back to document properties or
 * preferences when they are set.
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
import com.ralrerix.web.objects.rw.RWGridGraphDef;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.EnumCipher;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.ViewMedia;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Persistence runs through the base-class hooks doFlatState, saveXMLState and getStateHandler,
 * which all use the same flat token order.
 */
class RWExportSettingsImpl extends AbstractPersistableWebObject implements RWExcelExportSettings{
	
	private static final String CLASSNAME = "com.ralrerix.web.objects.RWExportSettingsImpl";

	private static final String key = "ENCRYPTION_KEY_PLACEHOLDER";

	/**
	 * Flat state without the rebuild token, captured at the end of buildExtParam or restored from
	 * persisted state. It stays null until one of those happens, and while it is null
	 * hasSettingsChanged reports true and getLastExecutionMode returns -1.
	 */
	private String lastRebuildState;
	
	//RWD non-config settings
	private int exportMode= -1;	
	/**
	 * Saved and restored in the flat state but not written to the XML block.
	 */
	private int stateID = -1;
	private int exportRange = -1;
	
	/**
	 * Only the values accepted by setExecutionMode are expected here. buildExtParam replaces it
	 * with the instance's mode whenever rwi is set.
	 */
	private int executionMode = 3;
	
	// RP related
	private int sliceId = 0;
	/**
	 * getSio recomputes this on each call. It is not in the flat state and copyTo does not copy
	 * it.
	 */
	private int sio = 0;
	private String gridKey = null;
	/**
	 * When non-null and the execution mode is 3 or 4, the export range is written as 5 and each
	 * key becomes a target_key element. It is not part of the flat state, so equals and
	 * hasSettingsChanged ignore it.
	 */
	private List<String> nodeKeys = null; //export target key 
	
	// excel export settings
	private String excelVersion =null; 
	private boolean addOfficeComment = false;
	/**
	 * A null Boolean here means the matching attribute is left out of the XML.
	 */
	private Boolean embedGraphs = null;
	private Boolean embedImages = null;
	private Boolean autoSize = null;
	private Boolean pagePerSheet = null;
	
	// compatibility
	private int onetierVersion = -1;
	
	// pdf export settings
	private String exportPaperHeight = "8.5";
	/**
	 * Defaults: width 11 and height 8.5. The ept_nee handler replaces them with null when the
	 * attributes are absent.
	 */
	private String exportPaperWidth = "11";
	private int exportOrientation = -1;
	private int exportPDFHeader = 1;
	private int exportPDFFooter = 1;
	private int exportOverview = 1;
	private int exportViz = 0;
	/**
	 * A negative value keeps the cdt attribute out of the XML, and reading XML without cdt
	 * restores -1.
	 */
	private int htmlDelayTime = -1;
	/**
	 * Only the encrypted form is kept. It is written to the XML and the flat state as is, and
	 * getPassword decrypts it on demand.
	 */
	private String encryptedPassword = null;
	
	private int viewportWidth = 0;
	private int viewportHeight = 0;
	private int tableOfContents = 0;
	private int filterSummary = 0;
	/**
	 * 0 keeps gpm out of the XML. ehp and rgh are always written inside ept_nee, with defaults 1
	 * and 3.
	 */
	private int gridPagingMode = 0; 
	private int gridHorizontalPagination = 1;
	private int gridRepeatHeader = 3;
	private boolean fromShowData = false;
	
	/**
	 * Read only by buildExtParam in mode 3 when there is no instance. It is not persisted.
	 */
	private boolean isHtml5Vi = false;
	
	/** indicate whether this is a export setting without rebuild */
	private boolean isNewExportSetting = true;
	
	RWInstance rwi;
	
	WebIServerSession session;
	
	/**
	 * Reused by every getFlatState call, which clears it after taking the state so each call
	 * starts empty.
	 */
	private StringBuffer flatStateBuffer = new StringBuffer();

	
	/**
	 * parentRPI may be null, in which case getMode, getRange and buildExtParam use only the stored
	 * fields.
	 */
	RWExportSettingsImpl(WebIServerSession session, RWInstance parentRPI) {
		this.session = session;
		this.rwi = parentRPI;
	}
	
	public void setMode(int mode)
	{
		this.exportMode = mode;
		
	}
	
	/**
	 * An explicit mode (anything but -1) wins. Otherwise the value is parsed from
	 * DefaultPageByExportMode in RWDocumentProperties. A WebObjectsException yields 1, and a
	 * missing group or property set leaves -1.
	 */
	public int getMode()
	{
		if(exportMode != -1 || rwi == null)
			return exportMode;

		try {
			WebPropertyGroup props = rwi.getDocumentProperties();
			if(props != null) {
				WebPropertySet docProp = props.findItemByName("RWDocumentProperties");
				if(docProp != null) {
					return Integer.parseInt(docProp.getItemByName("DefaultPageByExportMode").getValue());
				}
			}
		} catch (WebObjectsException e) {
			return 1;
		}
		
		return exportMode;
	}
	
	//RWD
	public void setStateID(int stateID)
	{
		this.stateID = stateID;
		
	}
	
	//RWD
	public int getStateID()
	{
		return this.stateID;
	}
	
	//RWD
	public void setRange(int range)
	{
		this.exportRange = range;
		
	}
	
	//RWD
	public int getRange()
	{
		// Same lookup as getMode, using the ExportRange property, which is read only if the set
		// has it. Otherwise -1 is returned, or 1 after a WebObjectsException.
		if(exportRange != -1 || rwi == null)
			return exportRange;
		
		try {
			WebPropertyGroup props = rwi.getDocumentProperties();
			if( props != null ){
				WebPropertySet docProp = props.findItemByName("RWDocumentProperties");
				if(docProp != null && docProp.hasItemByName("ExportRange")){
					return Integer.parseInt(docProp.getItemByName("ExportRange").getValue());
				}
			}
		} catch (WebObjectsException e) {
			return 1;
		}
		return exportRange;
	}
	

	//RWD  
	public String getExportPaperHeight()
	{
		return exportPaperHeight;
	}
	
	//RWD
	public void setExportPaperHeight(String exportPaperHeight)
	{
		this.exportPaperHeight = exportPaperHeight;
	}
	
	//RWD
	public String getExportPaperWidth()
	{
		return exportPaperWidth;
	}
	
	//RWD
	public void setExportPaperWidth(String exportPaperWidth)
	{
		this.exportPaperWidth = exportPaperWidth;
	}
	
	//RWD
	public int getExportOrientation()
	{
		return exportOrientation;
	}
	
	//RWD
	public void setExportOrientation(int orientation)
	{
		this.exportOrientation = orientation;
	}
	
	//RWD
	public int getExportPDFHeader()
	{
		return exportPDFHeader;
	}
	
	//RWD
	public void setExportPDFHeader(int header)
	{
		this.exportPDFHeader = header;
	}
	
	//RWD
	public int getExportPDFFooter()
	{
		return exportPDFFooter;
	}
	
	//RWD
	public void setExportPDFFooter(int footer)
	{
		this.exportPDFFooter = footer;
	}
	
	//RWD
	public int getExportOverview()
	{
		return exportOverview;
	}
	
	//RWD
	public void setExportOverview(int exportOverview)
	{
		this.exportOverview = exportOverview;
	}
	
	//RWD
	public int getExportViz()
	{
		return exportViz;
	}
	
	//RWD
	public void setExportViz(int exportViz)
	{
		this.exportViz = exportViz;
	}
	
	//RWD
	public int getHtmlDelayTime()
	{
		return htmlDelayTime;
	}
	
	//RWD
	public void setHtmlDelayTime(int htmlDelayTime)
	{
		this.htmlDelayTime = htmlDelayTime;
	}
	
	//RWD 
	public String getPassword()
	{
		// Returns an empty string, not null, when no password is stored.
		String decrypted = "";
		if (StringUtils.isNotEmpty(encryptedPassword)) {
			decrypted = DSSXMLClassFactory.getEncryptorInstance().Decrypt(key, encryptedPassword);
		}		
		return decrypted;
	}
	
	//RWD 
	public void setPassword(String password)
	{
		// A null or empty password clears the stored value. Otherwise the password is encrypted
		// with the version of the best supported cipher.
		if(password == null || password.length() <= 0){
			encryptedPassword = null;
		} else {
			// always use the strongest encryption
			encryptedPassword = DSSXMLClassFactory.getEncryptorInstance().Encrypt(key, password, EnumCipher.getBestSupported().getVersion());
		}

	}
	
	/**
	 * return the viewport width
	 */
	public int getViewportWidth() {
		return viewportWidth;
	}
	
	/**
	 * sets the viewport width
	 */
	public void setViewportWidth(int width) {
		viewportWidth = width;
	}

	/**
	 * return the viewport height
	 */
	public int getViewportHeight() {
		return viewportHeight;
	}
	
	/**
	 * sets the viewport height
	 */
	public void setViewportHeight(int height) {
		viewportHeight = height;
	}
	

	public void setTableOfContents(int tableOfContents) {
		this.tableOfContents = tableOfContents;
	}

	public int getTableOfContents() {
		return tableOfContents;
	}

	public void setFilterSummary(int filterSummary) {
		this.filterSummary = filterSummary;
	}

	public int getFilterSummary() {
		return filterSummary;
	}
	
	/**
	 * @param horizontalPagination 0 - Apply column layout/default horizontal pagination
	 * 1 - One/Multiple fixed header, horizontal pagination
	 */
	public void setGridHorizontalPagination(int horizontalPagination) {
		this.gridHorizontalPagination = horizontalPagination;
	}
	
	/**
	 * @return 0 - Apply column layout/default horizontal pagination
	 * 1 - One/Multiple fixed header, horizontal pagination
	 */
	public int getGridHorizontalPagination() {
		return gridHorizontalPagination;
	}
	
	/**
	 *  @param repeatHeader Fixed header for all pages of the grid,Fixed header for each pages of the grid
	 */
	public void setGridRepeatHeader(int repeatHeader) {
		this.gridRepeatHeader = repeatHeader;
	}

	/**
	 * @return Fixed header for all pages of the grid,Fixed header for each pages of the grid
	 */
	public int getGridRepeatHeader() {
		return gridRepeatHeader;
	}
	
	//internal
	int getExecutionMode() {
		return executionMode;
	}
	
	/**
	 * The first three tokens of the rebuild snapshot are exportMode, exportRange and
	 * executionMode, so skipping two ints yields the mode used at the last build. For example, a
	 * snapshot starting 1,1,4 returns 4. Any parse failure is logged and returns -1.
	 */
	int getLastExecutionMode() {
		if(lastRebuildState == null)
			return -1;
		try {
			FlatStateTokenizer tok = new FlatStateTokenizer(lastRebuildState);
			// skip export mode and export range
			tok.nextInt();
			tok.nextInt();
			return tok.nextInt();
		} catch (Exception e) {
			Log.logger.logp(Level.SEVERE, CLASSNAME, "getLastExecutionMode", "EXCEPTION", e);
			return -1;
		}		
	}
	
	/**
	 * Only modes 2, 3, 4, 7, 10 and 18 are accepted. Any other value, such as 5, throws
	 * IllegalArgumentException and leaves the field unchanged.
	 */
	void setExecutionMode(int mode) {
		switch(mode) {
			case 2:
			case 3:
			case 4:
			case 7:
			case 10:
			case 18:
				executionMode = mode;
				break;
			default:
				throw new IllegalArgumentException("Not an export execution mode: " + mode);
		}
	}
	
	/**
	 * Compares without the rebuild token, so the snapshot does not include itself. Any settings
	 * change made after the last buildExtParam makes this true.
	 */
	boolean hasSettingsChanged() {
		return (lastRebuildState == null) || !getFlatState(false).equals(lastRebuildState);
	}
	
	/**
	 * A null target is ignored. stateID, sliceId, sio, nodeKeys, isHtml5Vi, isNewExportSetting,
	 * session and rwi are not copied.
	 */
	void copyTo(RWExportSettingsImpl copyExportSettings) {
		if(copyExportSettings != null) {
			copyExportSettings.lastRebuildState = this.lastRebuildState;
			
			copyExportSettings.exportMode = this.exportMode ;
			copyExportSettings.exportRange = this.exportRange ;
			copyExportSettings.executionMode = this.executionMode  ;
			copyExportSettings.exportPaperHeight = this.exportPaperHeight ;
			copyExportSettings.exportPaperWidth = this.exportPaperWidth ;
			copyExportSettings.exportOrientation = this.exportOrientation;
			copyExportSettings.exportPDFHeader = this.exportPDFHeader ;
			copyExportSettings.exportPDFFooter = this.exportPDFFooter;
			copyExportSettings.exportOverview = this.exportOverview;
			copyExportSettings.exportViz = this.exportViz;
			copyExportSettings.htmlDelayTime = this.htmlDelayTime;
			copyExportSettings.excelVersion = this.excelVersion ;
			copyExportSettings.addOfficeComment = this.addOfficeComment ;
			copyExportSettings.autoSize = this.autoSize;
			copyExportSettings.embedGraphs = this.embedGraphs;
			copyExportSettings.embedImages = this.embedImages  ;
			copyExportSettings.onetierVersion = this.onetierVersion ;
			copyExportSettings.encryptedPassword = this.encryptedPassword ;
			copyExportSettings.viewportWidth = this.viewportWidth;
			copyExportSettings.viewportHeight = this.viewportHeight;
			copyExportSettings.tableOfContents = this.tableOfContents;
			copyExportSettings.filterSummary = this.filterSummary;
			copyExportSettings.gridHorizontalPagination = this.gridHorizontalPagination;
			copyExportSettings.gridRepeatHeader = this.gridRepeatHeader;
			copyExportSettings.gridKey = this.gridKey;
			copyExportSettings.gridPagingMode = this.gridPagingMode;
			copyExportSettings.fromShowData = fromShowData;
			copyExportSettings.pagePerSheet = this.pagePerSheet;
		}
	}
	
	/**
	 * Two RWExportSettingsImpl are considered to be the same if and only if
	 * their flat states, including the last rebuild state, are the same
	 */
	@Override
	public boolean equals(Object obj)
	{
		if(obj == null)
			return false;
		if( obj instanceof RWExportSettingsImpl){
			RWExportSettingsImpl another = (RWExportSettingsImpl) obj;
			// Compares the full flat state including lastRebuildState. Two objects with the same
			// settings but different build snapshots are therefore unequal, and fields outside the
			// flat state, such as nodeKeys, do not matter.
			return this.getFlatState(true).equals(another.getFlatState(true));
		}
		else
			return false;
		
	}
	
	@Override
	public int hashCode()
	{
		// Hashes the same string equals compares, which keeps the two methods consistent.
		return getFlatState(true).hashCode();
	}
	
	/**
	 * Attributes are added to whichever element is open at that moment, so slice_id, enk and the
	 * Excel attributes go on the caller's element, which must be open before this call. Each
	 * handled mode ends inside an export_mode element whose text is the resolved range.
	 */
	void buildExtParam(XMLBuilder bld) {
		
		int executionMode = getExecutionMode();
		String exportKey = getGridKey();
		
		int sliceId = getSliceId();
		if( sliceId > 0 )
			bld.addAttribute("slice_id", sliceId);
		
		// take the execution mode from the instance when available
		if(rwi != null) {
			// The instance's mode overrides the stored or local value. An instance flagged as data
			// PDF is always treated as mode 3.
			executionMode = ((RWInstanceImpl)rwi).isDataPDF() ? 3 : rwi.getExecutionMode();
		}
		boolean mm = false;
		boolean nee = false;
		switch( executionMode )
		{
			case 2:
				bld.addChild("export_mode");				
				break;
				
			case 3:
				
				//add the grid key if it is available
				if( !StringUtils.isEmpty(exportKey) )
					bld.addAttribute("enk", exportKey);
				
				// mm becomes true when the instance's available view modes share any bit with this
				// mask.
				int availableViewMedia = 0x2800;
				
				try {
					if(rwi != null) {
						mm = (rwi.getViewMediaSettings().getAvailableModes() & availableViewMedia ) != 0;
					} else {
						// without the instance, fall back to the HTML5 flag
						mm = isHtml5Vi;
					}

					if(mm){
						// The feature flag is queried only when mm is true, so nee stays false
						// otherwise.
						nee = DSSXMLClassFactory.getServerSessionInstance().getObjectServer().IsFeatureEnabled(session.getSessionID(), "EE/NewEEExportOption");
					}

				} catch (WebObjectsException e) {
					// A failure leaves mm and nee as they were when it happened, which keeps
					// ept_nee out of the output whenever nee was not confirmed.
					Log.logger.logp(Level.SEVERE, CLASSNAME, "getSessionID", "EXCEPTION", e);
				} catch (MSTRWebAPIException e) {
					Log.logger.logp(Level.SEVERE, CLASSNAME, "getNeeFeatureFlag",  "EXCEPTION", e);
				}
				
				if(mm && nee) {
					addPDFExportToExtParams(bld);
				}
				
				bld.addChild("export_mode");
				
				break;
				
			case 4:
				
				//add the grid key if it is available
				if( !StringUtils.isEmpty(exportKey) )
					bld.addAttribute("enk", exportKey);
				
				addExcelExportOptionAttributes(bld);
				
				bld.addChild("export_mode");

				// Added after export_mode is opened, so page_per_sheet goes on that element.
				if(pagePerSheet != null) {
					bld.addAttribute("page_per_sheet", pagePerSheet ? 1 : 0);
				}
				
				break;
				
			case 10:
				//add the grid key if it is available
				if( !StringUtils.isEmpty(exportKey) )
					bld.addAttribute("enk", exportKey);

				bld.addChild("ept");
				// daf is T only when displayForm finds a nonzero LongNames setting for the grid.
				// Any lookup failure gives F.
				bld.addAttribute("daf", displayForm(exportKey) ? "T" : "F");
				bld.addAttribute("sep", ",");
				bld.addAttribute("vex", "\"");
				bld.addAttribute("vox", "\"");
				bld.addAttribute("hex", "\"");
				bld.addAttribute("hox", "\"");
				// The cast requires the session to be a WebIServerSessionImpl. trmv is 1 when the
				// session's trim-cell preference is on.
				String trimValueString = ((WebIServerSessionImpl)session).getTrimReportCellPreference() ? "1" : "0";
				bld.addAttribute("trmv", trimValueString);
				bld.closeElement();

				bld.addChild("export_mode");
				
				break;
				
			// Modes 7 and 18, and any instance mode other than 2, 3, 4 or 10, write only the
			// onetier version. They return before the snapshot is taken, so hasSettingsChanged
			// keeps comparing against the previous build.
			default:
				addOnetierVersionToExtParams(bld);
				return;// lastRebuildState is not updated for other modes
				
		}
		
		boolean exportSelected = executionMode == 4 ||
				executionMode == 3;
		
		// Modes 2 and 10 always use resolveMode. Modes 3 and 4 use 5 when target keys exist. For
		// example, mode 4 with two node keys writes 5 followed by two target_key tags, while mode
		// 2 with exportMode 0 and range 1 writes 3.
		int exportRangeValue = !exportSelected || nodeKeys == null ? resolveMode()
			: 5;

		// With the new export option active and no target keys, an explicit range of 4 is written
		// unchanged instead of the resolved value.
		if (executionMode == 3 && mm && nee && nodeKeys == null) {
		  if (exportRange == 4) {
				exportRangeValue = 4;
			}
		}
		
		// ExtParamsHandler parses this text back into exportMode and derives exportRange from it.
		bld.addText(String.valueOf(exportRangeValue));
		bld.closeElement();//close "export_mode"
		
		// write out the export target keys
		if (exportSelected && nodeKeys != null) {
			bld.addChild("target_key_collection");
			for (int i = 0; i < nodeKeys.size(); i++) {
				bld.addValueTag("target_key", nodeKeys.get(i));
			}
			bld.closeElement(); // for target_key_collection
		}
		
		addOnetierVersionToExtParams(bld);
		
		// Snapshot taken only after a handled mode has written its XML. This is what
		// hasSettingsChanged and getLastExecutionMode read.
		lastRebuildState = getFlatState(false);
	}
	
    /**
     * Always writes ori, enh, enf, ovw, viz, ehp and rgh. Paper size is written only when both
     * values are non-empty, and viewport only when both are positive. toc and efs are written when
     * positive, gpm when nonzero, cdt when zero or more, pwd when non-empty, and fsd only when
     * true.
     */
    public void addPDFExportToExtParams(XMLBuilder bld){
		String exportPaperHeight = getExportPaperHeight();
		String exportPaperWidth = getExportPaperWidth();
		int exportOrientation = getExportOrientation();
		int exportPDFHeader = getExportPDFHeader();
		int exportPDFFooter = getExportPDFFooter();
		int exportOverview = getExportOverview();
		int exportViz = getExportViz();
		int htmlDelayTime = getHtmlDelayTime();
		
		bld.addChild("ept_nee");
		if (StringUtils.isNotEmpty(exportPaperWidth) && StringUtils.isNotEmpty(exportPaperHeight)) {
			bld.addAttribute("epw", exportPaperWidth);
			bld.addAttribute("eph", exportPaperHeight);
		}
		
		if (viewportWidth > 0 && viewportHeight > 0) {
			bld.addAttribute("evw", viewportWidth);
			bld.addAttribute("evh", viewportHeight);
		}
		
		bld.addAttribute("ori", exportOrientation);
		bld.addAttribute("enh", exportPDFHeader);
		bld.addAttribute("enf", exportPDFFooter);

		bld.addAttribute("ovw", exportOverview);
		bld.addAttribute("viz", exportViz);
		
		if (tableOfContents > 0){
			bld.addAttribute("toc", tableOfContents);
		}
		
		if(isFromShowData()){
			bld.addRequiredBoolAttribute("fsd", isFromShowData());
		}
		
		int filterSummary = getFilterSummary();
		if (filterSummary > 0){
			bld.addAttribute("efs", filterSummary);
		}
		
		int gridPagingMode = getGridPagingMode();
		if (gridPagingMode != 0){
			bld.addAttribute("gpm", gridPagingMode);
		}
		bld.addAttribute("ehp", getGridHorizontalPagination());
		bld.addAttribute("rgh", getGridRepeatHeader());
		
		if (htmlDelayTime >= 0){
			bld.addAttribute("cdt", htmlDelayTime);
		}
		
		if (encryptedPassword != null && encryptedPassword.length() > 0) {
			bld.addAttribute("pwd", encryptedPassword);
		}
		
		bld.closeElement(); //ept_nee close
    }
    
    /**
     * A negative version, the default -1, writes nothing.
     */
    public void addOnetierVersionToExtParams(XMLBuilder bld){
    	if(onetierVersion >= 0) {
			bld.addChild("onetier_version");
			bld.addText(String.valueOf(onetierVersion));
			bld.closeElement();
		}
    }
    
    /**
     * Finds the grid unit by key and reads LongNames from its Template Formatting property set. A
     * missing unit returns false, and so does any exception, including a null rwi or a unit that
     * is not an RWGridGraphDef.
     */
    private boolean displayForm(String gridKey){
		RWGridGraphDef mgrdf;
		try {
			mgrdf = (RWGridGraphDef) rwi.getDefinition().findUnit(gridKey);
			if(mgrdf==null){
				return false;
			}
			
			WebPropertySet tfSet = mgrdf.getViewInstance().getTemplatePropertySet("Template Formatting");
			
			return Integer.parseInt(tfSet.getItemByName("LongNames").getValue()) != 0;
		} catch (Exception e) {
			return false;
		}
    }
	
	/**
	 * Traced: range 0 gives 0 when mode is 0, else 2. For any other range, mode 0 gives 3, mode -1
	 * gives -1, and any other mode gives 1. For example, range 4 with mode 1 resolves to 1.
	 */
	int resolveMode() {
		int exportMode = this.exportMode;
		if(exportRange == 0) {
			if(exportMode == 0) {
				return 0;
			}
			else
			{
				return 2;
			}
		}
		
		if(exportMode != -1) {
			if(exportMode == 0) {
				return 3;
			}
			else
			{
				return 1;
			}
		}
		else
			return exportMode;
	}
	
	/**
	 * Reverses resolveMode for the values it emits: 0 and 2 give range 0, 1 and 3 give 1, and 4
	 * gives 4. Any other mode, including 5 and -1, falls back to 1.
	 */
	int getRangeFromExportMode(int mode) {
		int range = 1;
		switch(mode){
			case 0:
			case 2:
				range = 0;
				break;
			case 1:
			case 3:
				range = 1;
				break;
			case 4:
				range = 4;
				break;
		}
		return range;
	}
	
	private void addExcelExportOptionAttributes(XMLBuilder builder) {
		// With target keys present, vr is forced to 4. Otherwise it is the formalized Excel
		// version, which may come from preferences.
		builder.addAttribute("vr", nodeKeys != null ? String.valueOf(4) : EnumExcelVersion.formalizeVersion(getExcelVersion()));

		String oc = getAddOfficeCommentBlock() ? "1" : "0";
		builder.addAttribute("oc", oc);
		if (embedImages != null){
			String ei = embedImages ? "1" : "0";
			builder.addAttribute("ei", ei);
		}
		if (embedGraphs != null) {
			String eg = embedGraphs ? "1" : "0";
			builder.addAttribute("eg", eg);
		}
		if (autoSize != null) {
			String as = autoSize ? "1" : "0";
			builder.addAttribute("as", as);
		}

		// trim report cell preference of the session
		String trmv = ((WebIServerSessionImpl)session).getTrimReportCellPreference() ? "1" : "0";
		builder.addAttribute("trmv", trmv);
	}
	
	private Preferences getPreferences() {
		if (session != null) {
			return session.getFactory().getPreferences();
		} else {
			return null;
		}
	}			
	
	/**
	 * getExtParamHandler only constructs this handler with the SAXSupport. Its callbacks then
	 * write directly into the enclosing object's fields.
	 */
	private class ExtParamsHandler extends AbstractHandler
    {
    	ExtParamsHandler(SAXSupport support){
    		super(support);
    		
    	}
    	
    	private boolean insideTargetKeyCollection;


		protected void doStartElement(String uri, String localName, String qName, AttributesXt xmlAttributes) throws SAXException {
			if("ept_nee".equals(localName)){
				// ori, enh, enf, ovw and viz are read without defaults, unlike the optional
				// attributes below, which fall back to the field defaults or to null.
				exportOrientation = xmlAttributes.getIntValue("ori");
				exportPDFHeader = xmlAttributes.getIntValue("enh");
				exportPDFFooter = xmlAttributes.getIntValue("enf");
				exportOverview = xmlAttributes.getIntValue("ovw");
				exportViz = xmlAttributes.getIntValue("viz");
				// Get the page height/width
				exportPaperHeight = xmlAttributes.getStrValue("eph", null);
				exportPaperWidth = xmlAttributes.getStrValue("epw", null);
				
				viewportWidth = xmlAttributes.getIntValue("evw", 0);
				viewportHeight = xmlAttributes.getIntValue("evh", 0);
				
				encryptedPassword = xmlAttributes.getStrValue("pwd", null);
				
				htmlDelayTime = xmlAttributes.getIntValue("cdt", -1);
				
				tableOfContents = xmlAttributes.getIntValue("toc", 0);
				filterSummary = xmlAttributes.getIntValue("efs", 0);
				gridHorizontalPagination = xmlAttributes.getIntValue("ehp", 1);
				gridRepeatHeader = xmlAttributes.getIntValue("rgh", 3);
				gridPagingMode = xmlAttributes.getIntValue("gpm", 0);
			}
			else if (depth == 2 && "target_key_collection".equals(localName))
			{
				// Create node keys collection
				nodeKeys = new ArrayList<String>();
				insideTargetKeyCollection = true;
			}
			
		}


		protected void doEndElement(String uri, String localName, String qName) throws Exception {
			if ("export_mode".equals(localName)) {
				// A non-numeric export_mode text makes parseInt throw, and the exception
				// propagates out of the handler.
				exportMode = Integer.parseInt(getText());
				exportRange = getRangeFromExportMode(exportMode);
			} else if (depth == 2 && "target_key_collection".equals(localName)) {
				insideTargetKeyCollection = false;
			} else if ((insideTargetKeyCollection) && ("target_key".equals(localName))) {
				String value = getText();
				nodeKeys.add(value);
			}
			
		}

    }
	
	/**
	 * After parsing, the settings are marked as not new, meaning they came from existing
	 * parameters.
	 */
	public void handleExtendableParameters(SAXSupport extParamsSAXSupport,
			AttributesXt atts)
	{
		getExtParamHandler(extParamsSAXSupport);
		
		setIsNewExportSetting(false);
	}
	
	void getExtParamHandler(SAXSupport extParamsSAXSupport) {
		new ExtParamsHandler(extParamsSAXSupport);
	}
	
	/** configure the sources of information after the object is un-persisted **/ 
	void configureSources(WebIServerSession istnc,RWInstance oi)
    {
		this.session = istnc;
		this.rwi = oi;

    }
	
	/**
	 * true appends lastRebuildState, which equals, hashCode and XML persistence use. false omits
	 * it, which change detection and the snapshot use.
	 */
	String getFlatState(boolean includeRebuild) {
		FlatStateSerializer serzr = new FlatStateSerializer(flatStateBuffer);
		if(includeRebuild)
			saveFlatState(serzr);
		else
			saveCurrentFlatStateOnly(serzr);
		String state = serzr.getState();
		flatStateBuffer.setLength(0);
		return state;
	}

	/**
	 * A non-null tokenizer means restore. Otherwise the full state, including the rebuild token,
	 * is written.
	 */
	protected void doFlatState(FlatStateSerializer serzr, int flags, FlatStateTokenizer tok) {
		if(tok != null) {
			restoreFlatState(tok);
		}
		else
			saveFlatState(serzr);
	}
	
	void saveFlatState(FlatStateSerializer serzr) {
		saveCurrentFlatStateOnly(serzr);
		// Must come after the current fields, because restoreFlatState reads it last.
		serzr.addStr(lastRebuildState);

	}
	
	/**
	 * Writes 29 values whose order must match restoreCurrentFlatStateOnly exactly.
	 * getLastExecutionMode also depends on the first three being exportMode, exportRange and
	 * executionMode.
	 */
	void saveCurrentFlatStateOnly(FlatStateSerializer serzr)
	{
		serzr.addInt(exportMode);
		serzr.addInt(exportRange);
		serzr.addInt(executionMode);
		serzr.addStr(exportPaperHeight);
		serzr.addStr(exportPaperWidth);
		serzr.addInt(exportOrientation);
		serzr.addInt(exportPDFHeader);
		serzr.addInt(exportPDFFooter);
		serzr.addInt(exportOverview);
		serzr.addInt(exportViz);
		serzr.addInt(htmlDelayTime);
		serzr.addStr(encryptedPassword);
		serzr.addStr(excelVersion);
		serzr.addBoolean(addOfficeComment);
		serzr.addBooleanObj(embedGraphs);
		serzr.addBooleanObj(embedImages);
		serzr.addBooleanObj(autoSize);
		serzr.addInt(onetierVersion);
		serzr.addInt(viewportWidth);
		serzr.addInt(viewportHeight);
		serzr.addInt(stateID);
		serzr.addInt(filterSummary);
		serzr.addInt(gridHorizontalPagination);
		serzr.addInt(gridRepeatHeader);
		serzr.addStr(gridKey);
		serzr.addInt(gridPagingMode);
		serzr.addInt(tableOfContents);
		serzr.addBoolean(fromShowData);
		serzr.addBooleanObj(pagePerSheet);
	}
	
	/**
	 * Creates a RWExportSettingsImpl object from a previously serialized object
	 */
	static RWExportSettingsImpl newInstance(String token, WebIServerSession parentSession, RWInstance parentRPI) {
		// restoreState from the base class feeds the token back through doFlatState.
		RWExportSettingsImpl inst = new RWExportSettingsImpl(parentSession, parentRPI);
		inst.restoreState(token);
		return inst;
	}
	
	void restoreFlatState(FlatStateTokenizer tok)
	{
		// A failure is logged rather than thrown. Fields read before the failure keep their new
		// values and the rest keep their previous ones, so a truncated string leaves the object
		// partly restored.
		try
		{
			restoreCurrentFlatStateOnly(tok);
			lastRebuildState = tok.nextStr();
		}
		catch(Exception e)
		{
			Log.logger.logp(Level.SEVERE, CLASSNAME, "restoreFlatState", "EXCEPTION", e);
		}
	}
	
	private void restoreCurrentFlatStateOnly(FlatStateTokenizer tok)	{
		exportMode = tok.nextInt(); 
		exportRange = tok.nextInt();
		executionMode = tok.nextInt(); 
		exportPaperHeight = tok.nextStr();
		exportPaperWidth = tok.nextStr();
		exportOrientation = tok.nextInt();
		exportPDFHeader = tok.nextInt();
		exportPDFFooter = tok.nextInt();
		exportOverview = tok.nextInt();
		exportViz = tok.nextInt();
		htmlDelayTime = tok.nextInt();
		encryptedPassword = tok.nextStr();
		excelVersion = tok.nextStr();
		addOfficeComment = tok.nextBoolean();
		embedGraphs = tok.nextBooleanObj();
		embedImages = tok.nextBooleanObj();
		autoSize = tok.nextBooleanObj();
		onetierVersion = tok.nextInt();
		viewportWidth = tok.nextInt();
		viewportHeight = tok.nextInt();
		stateID = tok.nextInt();
		filterSummary = tok.nextInt();
		gridHorizontalPagination = tok.nextInt();
		gridRepeatHeader = tok.nextInt();
		gridKey = tok.nextStr();
		gridPagingMode = tok.nextInt();
		tableOfContents = tok.nextInt();
		fromShowData = tok.nextBoolean();
		pagePerSheet = tok.nextBooleanObj();
	}
	
	/**
	 * Wraps the full flat state, including the rebuild token, as the text of an exportSettings
	 * element. StateHandler reads it back from depth 1.
	 */
	protected void saveXMLState(WebXMLBuilder xb, int flags)
    {
		xb.addChild("exportSettings");
		xb.addText(getFlatState(true));
		xb.closeElement();
    }
	
	protected com.ralrerix.utils.xml.AbstractHandler getStateHandler()
	{
		return new StateHandler();
	}
	
	private class StateHandler extends AbstractHandler
    {
		StateHandler() {
		}
		
	    protected void doStartElement(String uri, String localName, String qName, AttributesXt xmlAttributes) throws SAXException
	    {

	    }
	    
	    protected void doEndElement(String uri, String localName, String qName) throws SAXException
	    {
	    	if(depth == 1 && "exportSettings".equals(localName))
	    	{
	    		String str = getText();
	    		// Empty text is skipped, leaving the current field values as they are.
	    		if(StringUtils.isNotEmpty(str)) {
	    			FlatStateTokenizer tok = new FlatStateTokenizer(str);
	    			doFlatState(null, 0, tok);
	    		}
	    	}
	    }

	
    }			

	/**
	 * Fills the field from the exportExcelVersion preference on first use and caches it, so later
	 * preference changes are not picked up. Returns null when there is no session.
	 */
	public String getExcelVersion() {
		if(excelVersion == null) {
			Preferences prefs = getPreferences();
			if(prefs == null) return null;
			excelVersion = prefs.getValue("exportExcelVersion");			
		}
		return excelVersion;
	}
	
	public void setExcelVersion(String excelVersion) {
		this.excelVersion = excelVersion;
	}
	
	public void setAddOfficeCommentBlock(boolean addComment)
	{
		this.addOfficeComment = addComment;
	}
	
	/**
	 * Boxing makes the field non-null, so after any call as is always written. These setters
	 * cannot set it back to null.
	 */
	public void setAutoSize(boolean autoSize)
	{
		this.autoSize = autoSize;
	}
	
	public boolean getAddOfficeCommentBlock()
	{
		return this.addOfficeComment;
	}
	
	public void setEmbedGraphs(boolean embedGraphs)
	{
		this.embedGraphs = embedGraphs;
	}
	
	public void setEmbedImages(boolean embedImages)
	{
		this.embedImages = embedImages;
	}

	public String getGridKey() {
		return gridKey;
	}

	public void setGridKey(String gridKey) {
		this.gridKey = gridKey;
	}

	public void setNodeKeys(List<String> nodeKeys) {
		this.nodeKeys = nodeKeys;
	}

	public List<String> getNodeKeys() {
		return nodeKeys;
	}

	public int getSliceId() {
		return sliceId;
	}

	public void setSliceId(int sliceId) {
		this.sliceId = sliceId;
	}
	
	public void setSio(int sio){
		this.sio = sio;
	}
	
	/**
	 * Recomputed on every call. An HTML5 default view mode gives -1; otherwise the value is parsed
	 * from the system default subtotalInOutlineMode preference, defaulting to 0. If an exception
	 * occurs, the previous value, possibly from setSio, is returned.
	 */
	public int getSio(){
		try {
			if(rwi != null && rwi.getViewMediaSettings().getDefaultMode() == ViewMedia.AVAILABLE_VIEW_ANALYSIS_HTML5.getValue()) {
				sio = -1;
			} else {
				Preferences prefs = PreferencesMgr.getInstance().getSysDefaultPreferences();
				String value = prefs.getValue("subtotalInOutlineMode","0");
				sio = Integer.parseInt(value);
			}
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASSNAME, "resolveViewMedia", "EXCEPTION", e);
		} catch (PreferencesException e) {
			Log.logger.logp(Level.WARNING, CLASSNAME, "getSysDefaultPreferences", "EXCEPTION", e);
		} catch (NumberFormatException e) {
			//for some reason, the parameter was not an int. Ignore 
		}
		
		return sio;
	}
	
	public void setOnetierVersion(int version) {
		this.onetierVersion = version;
	}
	
	public int getOnetierVersion() {
		return this.onetierVersion;
	}

	/**
	 * Read only by buildExtParam in mode 3 when no instance is available.
	 */
	public void setHtml5Vi(boolean isHtml5Vi) {
		this.isHtml5Vi = isHtml5Vi;
	}
	
	public boolean getHtml5Vi() {
		return this.isHtml5Vi;
	}

	/**
	 * handleExtendableParameters sets this to false once settings have been parsed from extension
	 * parameters.
	 */
	public void setIsNewExportSetting(boolean isNewExportSetting)
	{
		this.isNewExportSetting = isNewExportSetting;
	}

	public boolean getIsNewExportSetting() {
		return isNewExportSetting;
	}	
	
	public void setGridPagingMode(int gridPagingMode) {
		this.gridPagingMode = gridPagingMode;
	}
	
	public int getGridPagingMode() {
		return gridPagingMode;
	}

	public boolean isFromShowData() {
		return fromShowData;
	}

	public void setFromShowData(boolean fromShowData) {
		this.fromShowData = fromShowData;
	}

	public Boolean getPagePerSheet() {
		return pagePerSheet;
	}

	public void setPagePerSheet(Boolean pagePerSheet) {
		this.pagePerSheet = pagePerSheet;
	}
	
}
