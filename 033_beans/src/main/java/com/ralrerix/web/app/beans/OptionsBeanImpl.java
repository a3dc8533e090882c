package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEventHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * The <CODE>OptionsBeanImpl</CODE> is no longer in use.
 * </p>
 * 
 * @deprecated
 */
@Deprecated
public class OptionsBeanImpl extends PreferencesBeanImpl implements
		OptionsBean {

	/**
	 * <p>
	 * Whether or not the header/footer was changed in Options.
	 * </p>
	 */
	private boolean _headerFooterChanged = false;

	/**
	 * <P>
	 * Whether or not to show options.
	 * </P>
	 */
	private boolean _showOptions = false;

	/**
	 * <P>
	 * Whether or not to show advanced options.
	 * </P>
	 */
	private boolean _showAdvancedOptions = false;

	/**
	 * <p>
	 * Whether to use for print.
	 * </p>
	 */
	private boolean _useForPrint = false;

	/**
	 * <pre>
	 * Whether to use for PDF.&nbsp;&nbsp;Note that this includes
	 * export to PDF but not PDF printing.
	 * </pre>
	 */
	private boolean _useForPDF = false;

	/**
	 * <p>
	 * Whether to use for export.
	 * </p>
	 */
	private boolean _useForExport = false;

	/**
	 * <P>
	 * Whether to use for pdf print.
	 * </P>
	 */
	private boolean _useForPDFPrint = false;

	/**
	 * <p>
	 * Is editing project header/footer.
	 * </p>
	 */
	private boolean _isProjectHeaderFooter = false;

	/**
	 * <p>
	 * Whether or not to show a prompt.
	 * </p>
	 */
	private String _dontPromptAgain = "0"; // default to prompt

	/**
	 * <P>
	 * The header footer section name.
	 * </P>
	 */
	private String _headerFooterSectionName = "";

	/**
	 * <p>
	 * Left part of header.
	 * </p>
	 */
	private String _headerLeftText = null;

	/**
	 * <p>
	 * Center part of header.
	 * </p>
	 */
	private String _headerCenterText = null;

	/**
	 * <p>
	 * Right part of header.
	 * </p>
	 */
	private String _headerRightText = null;

	/**
	 * <p>
	 * Left part of footer.
	 * </p>
	 */
	private String _footerLeftText = null;

	/**
	 * <p>
	 * Center part of footer.
	 * </p>
	 */
	private String _footerCenterText = null;

	/**
	 * <p>
	 * Right part of footer.
	 * </p>
	 */
	private String _footerRightText = null;

	/**
	 * <P>
	 * All the header/footer properties from the options page, keyed by
	 * property name.
	 * </P>
	 */
	private HashMap<String, String> _headerFooterProperties;

	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.OptionsBeanImpl";

	
	protected static final String PREFERENCE_HEADER_LEFT = "hl";
	
	protected static final String PREFERENCE_HEADER_CENTER = "hc";
	
	protected static final String PREFERENCE_HEADER_RIGHT = "hr";
	
	protected static final String PREFERENCE_FOOTER_LEFT = "fl";
	
	protected static final String PREFERENCE_FOOTER_CENTER = "fc";
	
	protected static final String PREFERENCE_FOOTER_RIGHT = "fr";
	
	protected static final String PREFERENCE_HEADER_FOOTER_CHANGED = "hfc";
	
	private static final String EXPORT_HEADER_PREFIX = "{&";

	private static final String EXPORT_HEADER_SUFFIX = "}";

	private static final String PRINT_HEADER_PREFIX = "&[";

	private static final String PRINT_HEADER_SUFFIX = "]";

	/**
	 * <P>
	 * The cached <CODE>ReportBean</CODE> for this
	 * <CODE>OptionsBeanImpl</CODE>.
	 * </P>
	 */
	private ReportBean _rb = null;

	/**
	 * <P>
	 * The cached <CODE>DirectExportBean</CODE> for this
	 * <CODE>OptionsBeanImpl</CODE>.
	 * </P>
	 */
	private DirectExportBean _deb = null;

	/**
	 * <p>
	 * Constructs an instance of <CODE>OptionsBeanImpl</CODE>.
	 * </p>
	 */
	OptionsBeanImpl() {
		// The map is created here and never replaced, so getHeaderFooterProps always hands out
		// this one instance and clearing it through that reference empties the bean's own state.
		_headerFooterProperties = new HashMap<String, String>();
	}

	/**
	 * <P>
	 * Generates HTML output for this bean.
	 * </P>
	 * 
	 * @return <CODE>MarkupOutput</CODE>
	 */
	public MarkupOutput generateOutput() {

		// Output is built fresh on each call; nothing is cached between renders.
		MarkupOutput output = WebBeanFactory.getInstance().newMarkupOutput();

		ReportBean xmlBean = null;

		// 6: the XML of the report bean has been processed
		if (((xmlBean = getReportBean()) != null)
				&& (xmlBean.getXMLStatus() == 6)) {

			/*
			 * The options bean should at least contain a child ReportBean which
			 * will be used to transform the XML
			 */
			try {
				// spit it out
				output.append(xmlBean.transform());

			} catch (Exception e) {
				// A failed transform is logged and rendered inline as an error block between line
				// breaks instead of being rethrown, so the page still renders.
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "generateOutput", e
						.getMessage());
				output.append("<BR />");
				this.renderError(output, CLASS_NAME, "generateOutput", e,
						getDescriptor(811) + ":", e
								.getMessage());
				output.append("<BR />");
			}

		} else {
			output.append(super.generateOutput());
		}

		return output;
	}

	/**
	 * <P>
	 * Handles flat state serialization for this object.
	 * </P>
	 * 
	 * @param fss <CODE>FlatStateSerializer</CODE>, or null when restoring
	 * @param flagNum
	 * @param fst <CODE>FlatStateTokenizer</CODE> used when restoring
	 */
	protected void doFlatState(FlatStateSerializer fss, int flagNum,
			FlatStateTokenizer fst) {

		// The parent writes or reads its fields first; the field order below must match between
		// the write and read branches exactly, or every later token is misread.
		super.doFlatState(fss, flagNum, fst);

		boolean serialize = fss != null;
		if(serialize){
			// A null fss means restore, so fst must be non-null whenever fss is null.
			fss.addBoolean(_headerFooterChanged);
			fss.addStr(_headerLeftText);
			fss.addStr(_headerCenterText);
			fss.addStr(_headerRightText);
			fss.addStr(_footerLeftText);
			fss.addStr(_footerCenterText);
			fss.addStr(_footerRightText);
			fss.addStr(_dontPromptAgain);
			fss.addBoolean(_isProjectHeaderFooter);
			fss.addBoolean(_useForPDFPrint);
			
			// Each map entry is written as a nested serialized key/value pair, and the whole map
			// as one string, so an empty map serializes as a single empty string.
			FlatStateSerializer mapSerializer = new FlatStateSerializer();
            for (Map.Entry entry : _headerFooterProperties.entrySet()) {
                FlatStateSerializer entrySerializer = new FlatStateSerializer();
                entrySerializer.addStr((String)entry.getKey());
                entrySerializer.addStr((String)entry.getValue());
                mapSerializer.addStr(entrySerializer.getState());
            }
            fss.addStr(mapSerializer.getState());
			
		}
		else{
			// Restoring goes through the setters, so the header/footer setters call
			// invalidateChildrenState during restore as well.
			setHeaderFooterChanged(fst.nextBoolean());
			setHeaderLeftText(fst.nextStr());
			setHeaderCenterText(fst.nextStr());
			setHeaderRightText(fst.nextStr());
			setFooterLeftText(fst.nextStr());
			setFooterCenterText(fst.nextStr());
			setFooterRightText(fst.nextStr());
			setDontPromptAgain(fst.nextStr());
			setIsProjectHeaderFooter(fst.nextBoolean());
            setUseForPDFPrint(fst.nextBoolean());
            // An empty string means no entries were saved; the loop is skipped rather than
            // tokenizing nothing.
            String state = fst.nextStr();
            if (state.length() > 0) {
            	FlatStateTokenizer mapTokenizer = new FlatStateTokenizer(state);
                while (mapTokenizer.hasMoreTokens()) {
                    FlatStateTokenizer entryTokenizer = new FlatStateTokenizer(mapTokenizer.nextStr());
                    String propName = entryTokenizer.nextStr();
                    String propValue = entryTokenizer.nextStr();
                    // Restored entries are added to whatever the map already holds; existing keys
                    // are overwritten, other keys are kept.
                    _headerFooterProperties.put(propName, propValue);
                }
            }
		}
	}

	/**
	 * <p>
	 * Returns whether to show options.
	 * </p>
	 * @return <CODE>boolean</CODE>
	 */
	public boolean getShowOptions() {
		return _showOptions;
	}

	/**
	 * <p>
	 * Sets whether to show options.
	 * </p>
	 * @param value
	 */
	public void setShowOptions(boolean value) {
		_showOptions = value;
	}

	/**
	 * <P>
	 * Returns whether to show advanced options.
	 * </P>
	 * @return <CODE>boolean</CODE>
	 */
	public boolean getShowAdvancedOptions() {
		return _showAdvancedOptions;
	}

	/**
	 * <P>
	 * Sets whether to show advanced options.
	 * </P>
	 * @param value
	 */
	public void setShowAdvancedOptions(boolean value) {
		_showAdvancedOptions = value;
	}

	/**
	 * <p>
	 * Gets whether to use for print.
	 * </p>
	 * @return <CODE>boolean</CODE>
	 */
	public boolean getUseForPrint() {
		return _useForPrint;
	}

	/**
	 * <p>
	 * Sets whether to use for print.
	 * </p>
	 * @param value
	 */
	public void setUseForPrint(boolean value) {
		_useForPrint = value;
	}

	/**
	 * <p>
	 * Returns whether to use for PDF.&nbsp;&nbsp;Note that
	 * this includes export to PDF but not PDF printing.
	 * </p>
	 * @return <CODE>boolean</CODE>
	 */
	public boolean getUseForPDF() {
		return _useForPDF;
	}

	/**
	 * <p>
	 * Sets whether to use for PDF.&nbsp;&nbsp;Note that this
	 * includes export to PDF but not PDF printing.
	 * </p>
	 * @param value
	 */
	public void setUseForPDF(boolean value) {
		_useForPDF = value;
	}

	/**
	 * <P>
	 * Gets whether to use for pdf print.
	 * </P>
	 * @return <CODE>boolean</CODE>
	 */
	public boolean getUseForPDFPrint() {
		return _useForPDFPrint;
	}

	/**
	 * <P>
	 * Sets whether to use for pdf print.
	 * </P>
	 * @param value
	 */
	public void setUseForPDFPrint(boolean value) {
		// if this is pdfprint, then must also be pdf
		_useForPDFPrint = value;
		// Setting true forces _useForPDF on too; setting false leaves _useForPDF as it was. For
		// example, with _useForPDF true, setUseForPDFPrint(false) keeps it true.
		_useForPDF = value ? value : _useForPDF;
	}

	/**
	 * <p>
	 * Returns whether to use for export.
	 * </p>
	 * @return <CODE>boolean</CODE>
	 */
	public boolean getUseForExport() {
		return _useForExport;
	}

	/**
	 * <p>
	 * Sets whether to use for export.
	 * </p>
	 * @param value
	 */
	public void setUseForExport(boolean value) {
		_useForExport = value;
	}

	/**
	 * <p>
	 * Returns whether or not the header/footer was changed
	 * in Options.
	 * </p>
	 * @return <CODE>boolean</CODE>
	 */
	public boolean getHeaderFooterChanged() {
		return _headerFooterChanged;
	}

	/**
	 * <p>
	 * Sets whether or not the header/footer was changed
	 * in Options.
	 * </p>
	 * @param value
	 */
	public void setHeaderFooterChanged(boolean value) {
		_headerFooterChanged = value;
		// Children are invalidated on every call, even when the value is unchanged.
		this.invalidateChildrenState();
	}

	/**
	 * <P>
	 * Returns the header/footer section name.
	 * </P>
	 * @return <CODE>String</CODE>
	 */
	public String getHeaderFooterSectionName() {
		return _headerFooterSectionName;
	}

	/**
	 * <P>
	 * Sets the header/footer section name.
	 * </P>
	 * @param value
	 */
	public void setHeaderFooterSectionName(String value) {
		_headerFooterSectionName = value;
	}

	/**
	 * <p>
	 * Returns the left part of header.
	 * </p>
	 * @deprecated
	 * @return <CODE>String</CODE>
	 */
	@Deprecated
	public String getHeaderLeftText() {
		return _headerLeftText;
	}

	/**
	 * <p>
	 * Sets the left part of header.
	 * </p>
	 * @deprecated
	 * @param value
	 */
	@Deprecated
	public void setHeaderLeftText(String value) {
		_headerLeftText = value;
		this.invalidateChildrenState();
	}

	/**
	 * <p>
	 * Returns the center part of header.
	 * </p>
	 * @deprecated
	 * @return <CODE>String</CODE>
	 */
	@Deprecated
	public String getHeaderCenterText() {
		return _headerCenterText;
	}

	/**
	 * <p>
	 * Sets the center part of header.
	 * </p>
	 * @deprecated
	 * @param value
	 */
	@Deprecated
	public void setHeaderCenterText(String value) {
		_headerCenterText = value;
		this.invalidateChildrenState();
	}

	/**
	 * <p>
	 * Returns the right part of header.
	 * </p>
	 * @deprecated
	 * @return <CODE>String</CODE>
	 */
	@Deprecated
	public String getHeaderRightText() {
		return _headerRightText;
	}

	/**
	 * <p>
	 * Sets the right part of header.
	 * </p>
	 * @deprecated
	 * @param value
	 */
	@Deprecated
	public void setHeaderRightText(String value) {
		_headerRightText = value;
		this.invalidateChildrenState();
	}

	/**
	 * <p>
	 * Gets the left part of footer.
	 * </p>
	 * @deprecated
	 * @return <CODE>String</CODE>
	 */
	@Deprecated
	public String getFooterLeftText() {
		return _footerLeftText;
	}

	/**
	 * <p>
	 * Sets the left part of footer.
	 * </p>
	 * @deprecated
	 * @param value
	 */
	@Deprecated
	public void setFooterLeftText(String value) {
		_footerLeftText = value;
		this.invalidateChildrenState();
	}

	/**
	 * <p>
	 * Gets the center part of footer.
	 * </p>
	 * @deprecated
	 * @return <CODE>String</CODE>
	 */
	@Deprecated
	public String getFooterCenterText() {
		return _footerCenterText;
	}

	/**
	 * <p>
	 * Sets the center part of footer.
	 * </p>
	 * @deprecated
	 * @param value
	 */
	@Deprecated
	public void setFooterCenterText(String value) {
		_footerCenterText = value;
		this.invalidateChildrenState();
	}

	/**
	 * <p>
	 * Gets the right part of footer.
	 * </p>
	 * @deprecated
	 * @return <CODE>String</CODE>
	 */
	@Deprecated
	public String getFooterRightText() {
		return _footerRightText;
	}

	/**
	 * <p>
	 * Sets the right part of footer.
	 * </p>
	 * @deprecated
	 * @param value
	 */
	@Deprecated
	public void setFooterRightText(String value) {
		_footerRightText = value;
		this.invalidateChildrenState();
	}

	/**
	 * <p>
	 * Returns the <CODE>ReportBean</CODE>.
	 * </p>
	 * @return <CODE>ReportBean</CODE>
	 */
	public ReportBean getReportBean() {

		// The first ReportBean child found is cached; if no such child exists yet, null is
		// returned and the search repeats on the next call. A child added or removed after caching
		// is not noticed.
		if (_rb == null) {
			WebComponent child = null;
			// cache this bean so we don't have to always search for it
			for (int i = 0; i < this.getChildCount(); i++) {
				if ((child = this.getChild(i)) instanceof ReportBean) {
					_rb = (ReportBean) child;
					break;
				}
			}
		}

		return _rb;
	}

	/**
	 * <p>
	 * Returns the <CODE>DirectExportBean</CODE>.
	 * </p>
	 * @return <CODE>DirectExportBean</CODE>
	 */
	public DirectExportBean getDirectExportBean() {

		// Same caching rule as getReportBean: the first DirectExportBean child is kept, and a miss
		// is retried on every call.
		if (_deb == null) {
			WebComponent child = null;
			// cache this bean so we don't have to always search for it
			for (int i = 0; i < this.getChildCount(); i++) {
				if ((child = this.getChild(i)) instanceof DirectExportBean) {
					_deb = (DirectExportBean) child;
					break;
				}
			}
		}

		return _deb;
	}

	/**
	 * <p>
	 * Returns the bean type.
	 * </p>
	 * @return <CODE>int</CODE>
	 */
	public int getType() {
		// This type code matches the handler type set in OptionsEventHandler's constructor.
		return 42;
	}

	/**
	 * <p>
	 * Returns whether to show a prompt.
	 * </p>
	 * @return <CODE>String</CODE>
	 */
	public String getDontPromptAgain() {
		return _dontPromptAgain;
	}

	/**
	 * <p>
	 * Sets whether to show a prompt.
	 * </p>
	 * @param value
	 */
	public void setDontPromptAgain(String value) {
		// the combined checkbox values "1,0" and "0,1" are both stored as "1"
		if (value.equals("1,0") || value.equals("0,1")) {
			value = "1";
		}

		_dontPromptAgain = value;
	}

	/**
	 * <p>
	 * Returns whether this is the project header footer.
	 * </p>
	 * @return <CODE>boolean</CODE>
	 */
	public boolean getIsProjectHeaderFooter() {
		return _isProjectHeaderFooter;
	}

	/**
	 * <p>
	 * Sets whether this is the project header footer.
	 * </p>
	 * @param value
	 */
	public void setIsProjectHeaderFooter(boolean value) {
		_isProjectHeaderFooter = value;
	}

	/**
	 * <p>
	 * Creates a new default event handler.
	 * </p>
	 * @return <CODE>WebEventHandler</CODE>
	 */
	protected WebEventHandler newDefaultEventHandler() {
		return new OptionsEventHandler();
	}

	/**
	 * <P>
	 * Implements getting the prefix of header/footer information depending on
	 * what we are doing.
	 * </P>
	 * 
	 * @return
	 */
	public String getHeaderFooterMacroPrefix() {
		String prefix;
		// Print mode takes precedence: when getUseForPrint is true, "&[" is used even if export or
		// PDF flags are set. For example, section text "Page" becomes "&[Page]" for print and
		// "{&Page}" otherwise.
		if (getUseForPrint()) {
			prefix = PRINT_HEADER_PREFIX;
		} else {
			prefix = EXPORT_HEADER_PREFIX;
		}
		return prefix;
	}

	/**
	 * <P>
	 * Implements getting the suffix of header/footer information depending on
	 * what we are doing.
	 * </P>
	 * 
	 * @return
	 */
	public String getHeaderFooterMacroSuffix() {
		String suffix;
		if (getUseForPrint()) {
			suffix = PRINT_HEADER_SUFFIX;
		} else {
			suffix = EXPORT_HEADER_SUFFIX;
		}
		return suffix;
	}

	/**
	 * <P>
	 * Implements OptionsBean.getHeaderFooterPropValue.
	 */
	public String getHeaderFooterPropValue(String prop) {
		return _headerFooterProperties.get(prop);
	}

	/**
	 * <P>
	 * Implements OptionsBean.setHeaderFooterPropValue
	 */
	public void setHeaderFooterPropValue(String prop, String value) {
		_headerFooterProperties.put(prop, value);
	}

	/**
	 * <P>
	 * Implements OptionsBean.useForHeaderFooter tells whether the current group
	 * is headers and footers and should allow header footer properties to be
	 * passed
	 * 
	 */
    public boolean useForHeaderFooter() {
    	String currentGroupName = this.getCurrentGroupName();
    	// Group names are compared ignoring case; a null current group yields false.
    	return ("printHeaderFooter".equalsIgnoreCase(currentGroupName) || ("excelHeaderFooter".equalsIgnoreCase(currentGroupName) || ("pdfReportHeaderFooter".equalsIgnoreCase(currentGroupName) || "exportAdminHeaderFooter".equalsIgnoreCase(currentGroupName))));
    }
    /**
	 * <P>
	 * Implements OptionsBean.getHeaderFooterProps; returns the header/footer
	 * properties map itself.
	 * 
	 * @return <CODE>HashMap</CODE>
	 */
	public HashMap<String, String> getHeaderFooterProps() {
		// The live map is returned, not a copy; callers such as clearHeaderFooter rely on mutating
		// it.
		return _headerFooterProperties;
	}

}
