/*
 * Base class for prompt widget transforms. initializeWebComponent caches the prompt app bean, its
 * prompt bean and the prompt position, and the other methods then read the prompt's definition,
 * display properties and saved answers and turn them into strings, flags and blocks for rendering.
 * Most style checks go through isStyle, which compares the DisplayStyle display property ignoring
 * case. Property reads go through getDisplayProperty, and most fall back to a default value when a
 * read fails. Whether answers can be saved depends on three things: the project's
 * ProjectAnswerRestriction setting from the active session, the prompt's own AnswerRestriction
 * property and the save-personal-answers feature.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.FormatUtils;
import com.ralrerix.utils.HtmlSanitizer;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.PromptAppBean;
import com.ralrerix.web.app.beans.PromptsContainerBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.PromptBean;
import com.ralrerix.web.beans.ResultSetBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBean;
import com.ralrerix.web.beans.WebBeanError;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.blocks.BlockProperty;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebElement;
import com.ralrerix.web.objects.WebElements;
import com.ralrerix.web.objects.WebProjectSource;
import com.ralrerix.web.objects.WebPrompt;
import com.ralrerix.web.objects.WebPromptAnswer;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.objects.WebResultSetInstance;
import com.ralrerix.web.objects.WebSearch;
import com.ralrerix.web.objects.WebUserAnswers;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AbstractPromptWidgetTransform extends
		AbstractAppWidgetTransform {
	/**
	 * Class name passed to the entering/exiting trace calls in isReprompting and to some log
	 * calls; other log calls repeat the same literal.
	 */
	private static final String CLASSNAME = "com.ralrerix.web.app.transforms.AbstractPromptWidgetTransform";
	/**
	 * The three fields below are set only in initializeWebComponent, so every other method assumes
	 * that call has already happened and would fail with a NullPointerException before it.
	 */
	protected PromptAppBean _promptAppBean;
    protected PromptBean _prompt;
    protected int _promptPosition;
    /**
     * Formal parameter that defaults to TRUE and is read by isDisplayingModel; the constructor
     * marks it USABLE.
     */
    public FormalParameter displayModel = addFormalParameter("displayModel", 4, Boolean.TRUE, "Specifies whether the prompt widget transform is rendering the model or view");
    
	public AbstractPromptWidgetTransform() {
		setAnnotation(this.displayModel, FormalParameterAnnotation.USABLE);
	}

	/**
	 * Calls the superclass first so that _bean is set, then casts it to PromptAppBean; a bean of
	 * any other type throws ClassCastException here.
	 */
	public void initializeWebComponent(Transformable bean) {
		super.initializeWebComponent(bean);
		this._promptAppBean = ((PromptAppBean) this._bean);
		this._prompt = this._promptAppBean.getPromptBean();
        this._promptPosition = this._prompt.getPromptPosition();
	}

	public String getPromptTitle() {
		// An empty title falls back to the prompt name. On mobile, or when the
		// allowHTMLOnPromptDesc preference is "1", HTML is kept but sanitized; otherwise the whole
		// text is encoded. The cast assumes the bean's parent is a PromptsContainerBean.
		String title = this._prompt.getWebPrompt().getTitle();
		if (StringUtils.isEmpty(title)) {
			title = this._prompt.getWebPrompt().getName();
		}
		
		String promptTitle = "";
		
		if( ((PromptsContainerBean) _bean.getParent()).isMobile() || HTMLHelper.isDefaultPreferenceValue("allowHTMLOnPromptDesc", "1") ) {
			promptTitle = HtmlSanitizer.sanitize(title);
	        } else {
			promptTitle = HTMLHelper.encode(title);
		}
		
		return promptTitle;
	}

	public String getPromptMeaning() {
		// Same sanitize-or-encode rule as getPromptTitle, except that a null meaning becomes an
		// empty string and there is no fallback to another field.
		String meaning = this._prompt.getWebPrompt().getMeaning();
		if (meaning == null) {
			meaning = "";
		}
		
		String promptMeaning = "";
		
		if( ((PromptsContainerBean) _bean.getParent()).isMobile() || HTMLHelper.isDefaultPreferenceValue("allowHTMLOnPromptDesc", "1") ) {
			promptMeaning = HtmlSanitizer.sanitize(meaning);
        } else {
		promptMeaning = HTMLHelper.encode(meaning);
		}
		
		return promptMeaning;
	}

	public String getAnswerFormat() {
		return String.valueOf(1);
	}

	public String getAnswerOption() {
		return String.valueOf(2);
	}

	public boolean hasError() {
		// Any validation info counts as an error, whatever its code; getErrorMessage maps the code
		// to text.
		return this._prompt.getValidationInfo() != null;
	}

	public String getErrorMessage() {
		// Returns an empty string when there is no validation info. Known codes map to fixed
		// descriptors, and any other code shows the bean's own message, HTML-encoded.
		String errorMessage = "";
		WebBeanError validationInfo = this._prompt.getValidationInfo();
		if (validationInfo != null) {
			int errorCode = validationInfo.getErrorCode();
			switch (errorCode) {
			case -2147205101:
				errorMessage = this.getDescriptor(475);
				break;
			case -2147214570:
			case -2147207172:
				errorMessage = getDescriptor(743);
				break;
			case -2147207171:
				errorMessage = this.getDescriptor(750) + " " + this.getDescriptor(456);
				break;
			// These two codes share one case, and the inner if splits them. Each code picks a
			// descriptor by prompt type 2, 4, 3 or 5, and any other type falls back to descriptor
			// 899.
			case -2147205099:
			case -2147205100:
				WebPrompt prompt = this._prompt.getWebPrompt();
				if (errorCode == -2147205099) {
					if (prompt.getPromptType() == 2) {
						errorMessage = this.getDescriptor(466);
					} else if (prompt.getPromptType() == 4) {
						errorMessage = this.getDescriptor(464);
					} else if (prompt.getPromptType() == 3) {
                        errorMessage = this.getDescriptor(592);
                    } else if (prompt.getPromptType() == 5) {
                        errorMessage = this.getDescriptor(595);
                    } else {
						errorMessage = this.getDescriptor(899);
					}
				} else if (prompt.getPromptType() == 2) {
					errorMessage = this.getDescriptor(467);
				} else if (prompt.getPromptType() == 4) {
					errorMessage = this.getDescriptor(465);
				} else if (prompt.getPromptType() == 3) {
					errorMessage = this.getDescriptor(594);
				} else if (prompt.getPromptType() == 5) {
                    errorMessage = this.getDescriptor(596);
                } else {
					errorMessage = this.getDescriptor(899);
				}
				break;
			case -2147205029:
				errorMessage = this.getDescriptor(472);
				break;
			case -2147205030:
				errorMessage = this.getDescriptor(476);
				break;
			case -2147205027:
				errorMessage = this.getDescriptor(2361);
				break;
			case -2147205010:
				errorMessage = this.getDescriptor(3815);
				break;
			case -2147205034:
				errorMessage = this.getDescriptor(2360);
				break;
			default:
				errorMessage = HTMLHelper.encode(validationInfo.getErrorMessage());
				break;
			}
		}

		return errorMessage;
	}

	public String getRestriction() {
		WebPrompt prompt = this._prompt.getWebPrompt();
		// Both bounds are parsed with the current locale only to test whether they are present and
		// usable. The summary text is built from the raw getMax/getMin strings. A bound that fails
		// to parse is logged and treated as absent.
		Number max = null;
        Number min = null;

		if (prompt.getMax() != null) {
			try {
				max = FormatUtils.parseNumber(prompt.getMax(), this.getLocale());
			} catch (ParseException e) {
				Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.AbstractPromptWidgetTransform", "getRestriction", e.getMessage());
			}
		}

		if (prompt.getMin() != null) {
			try {
				min = FormatUtils.parseNumber(prompt.getMin(), this.getLocale());
			} catch (ParseException e) {
				Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.AbstractPromptWidgetTransform", "getRestriction", e.getMessage());
			}
		}

        String summary = "";
        // With no bounds, or with none that parse, the method returns an empty string before
        // looking at the subtype.
        if (max == null && min == null) {
            // no restriction
            return summary;
        }
        switch (prompt.getSubType()) {
        // For subtypes 2562, 2564 and 2571, one of three descriptors is chosen according to which
        // bounds exist.
        case 2562:
        case 2564:
        case 2571:
            if (max != null) {
                if (min != null) {
                    //max and min are both defined;
                    summary = getDescriptor(731);
                    // "###" is replaced before "##", so the three-character token is used up
                    // before the shorter token could match inside it. For example, with min "1"
                    // and max "5", "## to ###" becomes "## to 5" and then "1 to 5".
                    summary = StringUtils.replaceString(summary, "###", prompt.getMax());
                    summary = StringUtils.replaceString(summary, "##", prompt.getMin());                    
                } else {
                    //only max is defined
                    summary = getDescriptor(733);
                    summary = StringUtils.replaceString(summary, "##", prompt.getMax());
                }
            } else {
                //only min is defined
                if (min != null) {
                    summary = getDescriptor(732);
                    summary = StringUtils.replaceString(summary, "##", prompt.getMin());
                } 
            }
            break;
        // For subtype 2563, equal bounds get their own descriptor, which shows only the min
        // string.
        case 2563:
            if (max != null) {
                if (min != null) {
                    if (min.equals(max)) {
                        //max and min are both defined, but they are in same date
                        summary = getDescriptor(1980);
                        summary = StringUtils.replaceString(summary, "##", prompt.getMin());
                    } else {
                        //max and min are both defined;
                        summary = getDescriptor(1977);
                        summary = StringUtils.replaceString(summary, "###", prompt.getMax());
                        summary = StringUtils.replaceString(summary, "##", prompt.getMin());
                    }
                } else {
                    //only max is defined;
                    summary = getDescriptor(1979);
                    summary = StringUtils.replaceString(summary, "##", prompt.getMax());
                }
            } else {
                //only min is defined
                if (min != null) {
                    summary = getDescriptor(1978);
                    summary = StringUtils.replaceString(summary, "##", prompt.getMin());
                }  
            }
            break;
        default:
            // Default subtypes compare intValue, which truncates, so a max of "1.5" counts as 1. A
            // max above 1 gives a range or upper-bound text, and a max of exactly 1 gives
            // descriptor 968 even when a min is set. A max of 0 or below leaves the summary empty.
            // With no max, a min of 1 gives descriptor 987, and any other min is filled into
            // descriptor 917.
            if (max != null) {
                if (max.intValue() > 1) {
                    if (min != null) {
                        if (min.equals(max)) {
                            summary = getDescriptor(936);
                            summary = StringUtils.replaceString(summary, "##", prompt.getMin());
                        } else {
                            summary = getDescriptor(916);
                            summary = StringUtils.replaceString(summary, "###", prompt.getMax());
                            summary = StringUtils.replaceString(summary, "##", prompt.getMin());
                        }
                    } else {
                        //only max is defined
                        summary = getDescriptor(918);
                        summary = StringUtils.replaceString(summary, "##", prompt.getMax());                        
                    }                                            
                } else if (max.intValue() == 1) {
                    //one selection. 
                    summary = getDescriptor(968);
                } 
            } else {
                //only min is defined
                if (min != null) {
                    if (min.intValue() == 1) {
                        summary =  getDescriptor(987) ;
                    } else {
                        summary = getDescriptor(917);
                        summary = StringUtils.replaceString(summary, "##", prompt.getMin());                   
                    }
                } 
            }
            break;
        }
		
		return  summary;
		} 
	
	public boolean isTextboxStyle() {
		return this.isStyle("Text box");
	}

	public boolean isRadioStyle() {
		return this.isStyle("Option button");
	}

	public boolean isCheckboxStyle() {
		// Two spellings of the checkbox style are both accepted.
		return this.isStyle("CheckBox") || this.isStyle("Check box");
	}

	private boolean isList() {
		return this.isStyle("List");
	}

	public boolean isListStyle() {
		return this.isList();
	}

	public boolean isSingleListStyle() {
		// Single and multi list styles differ only in isMultiSelectAllowed, which treats a missing
		// or non-integer max as unlimited.
		return !this.isMultiSelectAllowed() && this.isListStyle();
	}

	public boolean isMultiListStyle() {
		return this.isMultiSelectAllowed() && this.isListStyle();
	}

	public boolean isPulldownStyle() {
		return this.isStyle("Pull down");
	}

	public boolean isCartStyle() {
		// The four default styles (Cart, Calendar, Barcode, GeoLocation) are split by the
		// UseFolderStructure property: off gives the plain cart, on gives the HI cart.
		return this.isDefaultStyle() && !this.isUseFolderStructure();
	}

	public boolean isHICartStyle() {
		return this.isDefaultStyle() && this.isUseFolderStructure();
	}

	public boolean isTreeStyle() {
		return this.isStyle("Tree");
	}

	public String getDisplayStyleName() {
		// Returns an empty string only if reading the property throws IllegalArgumentException.
		String style = "";

		try {
			WebProperty styleProperty = this.getDisplayProperty("DisplayStyle");
			style = styleProperty.getValue();
		} catch (IllegalArgumentException e) {
			;
		}

		return style;
	}

	private boolean isDefaultStyle() {
		return this.isStyle("Cart") || this.isStyle("Calendar") || this.isStyle("Barcode") || this.isStyle("GeoLocation");
	}

	private boolean isStyle(String val) {
		// Style names match without regard to case. An IllegalArgumentException is logged and
		// counts as no match.
		boolean returnVal = false;

		try {
			WebProperty property = this.getDisplayProperty("DisplayStyle");
			returnVal = val != null && val.equalsIgnoreCase(property.getValue());
		} catch (IllegalArgumentException e) {
			Log.logger.logp(Level.SEVERE, "com.ralrerix.web.app.transforms.AbstractPromptWidgetTransform", "isStyle", e.getMessage(), e);
		}

		return returnVal;
	}

	private boolean isMultiSelectAllowed() {
		WebPrompt prompt = this._prompt.getWebPrompt();
		// Starts at Integer.MAX_VALUE, so a null, decimal or non-numeric max keeps multi-select
		// on. For example, max "1" gives false, "3" gives true and null gives true.
		int max = 2147483647;

		try {
			max = Integer.parseInt(prompt.getMax());
		} catch (Exception e) {
			;
		}

		return max > 1;
	}

	public boolean isPropertyWidthFixed() {
		try {
			WebProperty property = this.getDisplayProperty("WidthMode");
			// Fixed width is the value "1". Any failure, including a missing property, is logged
			// and counts as fixed.
			return property.getValue().equals(String.valueOf(1));
		} catch (Exception e) {
			Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.AbstractPromptWidgetTransform", "isPropertyWidthFixed", e.getMessage(), e);
			return true;
		}
	}

	public boolean isUseFolderStructure() {
		boolean bUse = false;

		try {
			// The folder-structure flag is read only for the default styles and Tree, and is on
			// only when its value is "-1"; every other style returns false.
			if (this.isDefaultStyle() || this.isStyle("Tree")) {
				WebProperty property = this.getDisplayProperty("UseFolderStructure");
				bUse = "-1".equals(property.getValue());
			}
		} catch (Exception e) {
			Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.AbstractPromptWidgetTransform", "isUseFolderStructure", e.getMessage(), e);
		}

		return bUse;
	}

	public String getPropertyValue(String propertyName) {
		try {
			WebProperty property = this.getDisplayProperty(propertyName);
			String value = property.getValue();
			// Missing values and failed reads both give an empty string, so callers can compare
			// the result without a null check.
			return value == null ? "" : value;
		} catch (Exception e) {
			Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.AbstractPromptWidgetTransform", "getPropertyValue", e.getMessage(), e);
			return "";
		}
	}

	public WebProperty getDisplayProperty(String propertyName) {
		try {
			// Any exception from the lookup chain is logged and turned into null, so callers must
			// handle a null property.
			return this._prompt.getWebPrompt().getDisplayProperties().getByName(propertyName);
		} catch (Exception e) {
			Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.AbstractPromptWidgetTransform", "getDisplayProperty", e.getMessage(), e);
			return null;
		}
	}

	public String getPropertyWidthValue() {
		try {
			WebProperty property = this.getDisplayProperty("Width");
			// Appends inches to the raw value, so "2.5" becomes "2.5in". A missing property or any
			// other failure gives "0in".
			return property.getValue() + "in";
		} catch (Exception e) {
			Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.AbstractPromptWidgetTransform", "getPropertyWidthValue", e.getMessage(), e);
			return "0in";
		}
	}

	public int getPropertyDefaultSelection() {		
		try {
			WebProperty property = this.getDisplayProperty("DefaultSelection");
			// The value must parse as an integer; a missing property or non-numeric text is logged
			// and gives 0.
			return Integer.valueOf(property.getValue());
		} catch (Exception e) {
			Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.AbstractPromptWidgetTransform", "getPropertyWidthValue", e.getMessage(), e);
			return 0;
		}
	}

	public String getPropertyHeightValue() {
		try {
			WebProperty property = this.getDisplayProperty("Height");
			return property.getValue() + "in";
		} catch (Exception e) {
			Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.AbstractPromptWidgetTransform", "getPropertyHeightValue", e.getMessage(), e);
			return "0in";
		}
	}

	public Block getChildWidget(WebBean webbean, String defaultName) {
		// Both overloads pass straight through to WidgetTransformHelper.
		return WidgetTransformHelper.getChildWidget(webbean, defaultName);
	}

	public Block getChildWidget(WebBean webbean, String defaultName,
			String[] propertyNames, Object[] propertyValues) {
		return WidgetTransformHelper.getChildWidget(webbean, defaultName,
				propertyNames, propertyValues);
	}

	public boolean showSearchBox() {
		// The search box shows only when three things hold: the display property allows it, a
		// search object exists, and that search has an empty name pattern.
		boolean definedShowSearchBox = this.isDisplaySearchPropOn();
		if (definedShowSearchBox) {
			definedShowSearchBox = definedShowSearchBox
					&& this.getSearchObject() != null;
		}
		if (definedShowSearchBox) {
			definedShowSearchBox = definedShowSearchBox
					&& StringUtils.isEmpty(this.getSearchObject()
							.getNamePattern());
		}

		return definedShowSearchBox;
	}

	protected boolean isDisplaySearchPropOn() {
		WebProperty dispProperty;
		boolean setToSearch = false;
		
		dispProperty = this.getDisplayProperty("DisplaySearchBox");
		if(dispProperty!= null){
			// An explicit setting is on only when it is "-1". When the default is used, the box is
			// on for the cart, tree and HI cart styles. With no property at all, the box is off.
			setToSearch = (!dispProperty.getUseDefault() && "-1".equals(dispProperty
					.getValue()))
					|| (dispProperty.getUseDefault() && (isCartStyle() || isTreeStyle() || isHICartStyle()));
		}
		
		return setToSearch;
	}

	public ArrayList getElementsAsList(WebElements elements) {
		// Copies the enumeration into a new ArrayList in enumeration order.
		return Collections.list(elements.elements());
	}

	/**
	 * Method getSearchObject.
	 * 
	 * @return WebSearch
	 */
	public WebSearch getSearchObject() {
		// Returns null here, so in this class showSearchBox is false, isAvailableFolderAvailable
		// is true, getSearchTypes is empty and isTrimmedTree is false.
		return null;
	}

	public Block getDataFormsWidget(WebAttributeForms forms) {
		// Builds the column header block: form0 is the ID and form1 the display name, and each
		// attribute form i becomes form(i+2). getItemWidget uses the same keys, so the item values
		// line up with these headers. If an exception occurs partway through, it is logged and the
		// block is returned with only the columns added so far.
		Block promptElements = BlockFactory.getInstance().newBlock();

		try {
			// ID form
			BlockProperty idFormProperty = promptElements.defineProperty(
					"form0", "Block");
			Block formBlock = BlockFactory.getInstance().newBlock("DataForm");
			formBlock.getProperty("title").setValue("ID");
			formBlock.getProperty("tp").setValue("1");
			idFormProperty.setValue(formBlock);
			
			// dispName form
			BlockProperty dispNameFormProperty = promptElements.defineProperty(
					"form1", "Block");
			Block dispNameFormBlock = BlockFactory.getInstance().newBlock(
					"DataForm");
			dispNameFormBlock.getProperty("title").setValue("dispName");
			dispNameFormBlock.getProperty("tp").setValue("1");
			dispNameFormProperty.setValue(dispNameFormBlock);
			
			if(forms != null){
				// attribute forms
				for (int i = 0; i < forms.size(); i++) {
					BlockProperty formProprty = promptElements.defineProperty(
							"form" + (i + 2), "Block");
					Block formBlockTest = BlockFactory.getInstance()
							.newBlock("DataForm");
					formBlockTest.getProperty("title").setValue(
							forms.get(i).getDisplayName());
					formBlockTest.getProperty("tp").setValue("1");
					formProprty.setValue(formBlockTest);
				}
			}
			
		} catch (Exception e) {
			Log.logger.logp(Level.SEVERE,"com.ralrerix.web.app.transforms.AbstractPromptWidgetTransform", "getDataFormsWidget", e.getMessage(), e);
		}

		return promptElements;
	}

	public void getItemWidget(BlockList list, WebElement element, WebAttributeForms forms) {
		try {
			// Each item stores the ID, the display name and the browse value of each attribute
			// form under the same formN keys as getDataFormsWidget, plus the type "ae" and the
			// element type. The item is added to the list last, so an exception leaves the list
			// unchanged.
			Block promptItem = BlockFactory.getInstance().newBlock();

			// id
			BlockProperty promptItemIDProperty = promptItem.defineProperty("form0" , "String"); 
			promptItemIDProperty.setValue(element.getID());

			// dispName
			BlockProperty promptItemDispNameProperty = promptItem.defineProperty("form1" , "String"); 
			promptItemDispNameProperty.setValue(element.getDisplayName());
			
			if(forms != null){
				// attribute forms
				for (int i = 0; i < forms.size(); i++) {
					BlockProperty promptItemPropty = promptItem.defineProperty("form"+(i+2), "String");
					promptItemPropty .setValue(element.getBrowseFormValue(forms.get(i)));
				}
			}

			// type
			BlockProperty promptTypeProperty = promptItem.defineProperty("tp",
					"String");
			promptTypeProperty.setValue("ae");

			// emt
			BlockProperty emtProperty = promptItem.defineProperty("emt",
					"Integer");
			emtProperty.setValue(element.getElementType());

			list.add(promptItem);
		} catch (Exception e) {
			Log.logger.logp(Level.SEVERE,
					"com.ralrerix.web.app.transforms.AbstractPromptWidgetTransform", "getItemWidget", e.getMessage(),
					e);
		}
	}

	/**
	 * Method isAvailableFolderAvailable.
	 * 
	 * @return boolean
	 */
	public boolean isAvailableFolderAvailable() {
		// With no search object the folder is assumed to be available. Otherwise it is available
		// only when the search status is 0.
		boolean bAvailable = false;
		WebSearch ws = this.getSearchObject();
		if (ws == null) {
			// not searching yet. search for availableFilter automatically.
			bAvailable = true;
		}
		else {
			// there is a available folder as long as at least one object found.
			bAvailable = (ws.getStatus() == 0);			
		}
		return bAvailable;
	}

	/**
	 * Method showObjectDescription.
	 * 
	 * @return String
	 */
	public String showObjectDescription() {
		// Returns the preference value, or an empty string when it is null.
		return getPreferenceValueReplaceNull("showObjectDescription", "");
	}

	public String getSearchTypes() {
		// Joins the search object's types with commas and no spaces, so two types a and b give
		// "a,b". It returns an empty string when there is no search object.
		StringBuilder typesString = new StringBuilder();
		if (getSearchObject() != null) {
			SimpleList types = getSearchObject().types();
			for (int i = 0; i < types.size(); i++) {
				if (i != 0)
					typesString.append(",");
				typesString.append(types.item(i).toString());
			}
		}
		return typesString.toString();
	}

	public boolean isOneByOneDisplayMode() {
		String mode = getPreferenceValue("promptsMode");
		// One-by-one mode is the promptsMode preference value "2"; any other value, including
		// null, gives false.
		return "2".equals(mode) ;
	}
	
	public boolean isDisplayingModel() {
		return this.isTrue(this.displayModel);
	}

	public int getPromptIndex() {
		return this._promptPosition;
	}
	
	public boolean showSearchBoxOrTreeStyle(){
		return this.showSearchBox() || isTreeStyle();
	}
	
	public boolean isHICart_or_TreeStyle(){
		return this.isHICartStyle() || isTreeStyle();
	}
	
	public boolean hasSavedAnswers(){
		// Answers are copied one by one into a new list in index order.
		return _prompt.getWebPrompt().getUserAnswers().size()>0;
	}
	
	public List getSavedAnswers(){
		WebUserAnswers answers =_prompt.getWebPrompt().getUserAnswers();
		ArrayList resultAnswers = new ArrayList();	
		for (int i=0;i<answers.size();i++) {
			resultAnswers.add(answers.get(i));
		}
		return resultAnswers;
	}
	
	public WebPromptAnswer getDefaultAnswer(){
		return _prompt.getWebPrompt().getUserAnswers().getDefaultAnswer();
	}

	public boolean isDefaultAnswer(WebPromptAnswer answer) {
		if(answer == null){
			return false;
		}
		
		int reuse = answer.getReuse();

		// Reuse values 2 and 3 both count as default answers, and only 3 also counts as
		// auto-close. Every auto-close answer is therefore also a default answer, and a null
		// answer is neither.
		return reuse == 2 || reuse == 3;
	}

	public boolean isAutoCloseAnswer(WebPromptAnswer answer) {
		if(answer == null){
			return false;
		}
		
		int reuse = answer.getReuse();

		return reuse == 3;
	}
	
	public boolean isReprompting() {
        boolean bReprompted = false;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, "isReprompting");
        }
         // Goes up the parent chain from this bean to the prompts container, then to its prompts
         // bean, then to that bean's parent. Only a ResultSetBean with a result set instance can
         // report a re-prompt, and a WebBeanException counts as no re-prompt.
         WebComponent promptsViewBean =((PromptsContainerBean) _bean.getParent()).getPromptsBean().getParent();
        if (promptsViewBean instanceof ResultSetBean) {
            try {
                ResultSetBean rsBean = (ResultSetBean) promptsViewBean;
                WebResultSetInstance rs = rsBean.getResultSetInstance();
                if (rs != null) {
                    bReprompted = rs.isReprompted();
                }
            } catch (WebBeanException e) {
                bReprompted = false;
            }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASSNAME, "isReprompting");
        }
        return bReprompted;
    }
	
	public boolean usingDefaultAnswer() {
		// The default answer is used only when it exists and the project setting is not "0". It
		// must also be either a first prompt or, during a re-prompt, single saved answers must be
		// allowed.
		return getDefaultAnswer() != null && !isUserAnswerDisabledByProjectSetting() && (! isReprompting() || allowSingleUserAnswer());		
	}
	
	private boolean isUserAnswerDisabledByProjectSetting() {
		return "0".equals(getProjectAnswerRestriction());
	}
	
	private String getProjectAnswerRestriction() {	
		// A missing property set or item gives "0", and any exception while reading them gives
		// "1". The chain that gets the project source sits outside the try, so exceptions there
		// reach the caller.
		String prop = null;
		
		WebProjectSource projectSource = getAppContext().getAppSessionManager().getActiveSession().getFactory().getProjectSource();
		try {
			WebPropertySet pset = projectSource.getProjectProperties("PromptProperties");
			if (pset == null || !pset.hasItemByName("ProjectAnswerRestriction")) {
				prop = "0";
			} else {
				prop = pset.getItemByName("ProjectAnswerRestriction").getValue();
			}
		} catch (Exception exception) {
			Log.logger.logp(Level.WARNING, CLASSNAME, "getProjectAnswerRestriction", exception.getMessage(), exception);
			prop = "1";
		}
		
		return prop;
	}
	
	private String getPromptAnswerRestriction() {
		return getPropertyValue("AnswerRestriction");
	}
	
	public boolean allowMultipleUserAnswer() {
		// Multiple saved answers need the feature to be on and both the project and the prompt
		// settings to be "-1".
		return _bean.isFeatureAvailable("save-personal-answers") 
			&& "-1".equals(getProjectAnswerRestriction()) && "-1".equals(getPromptAnswerRestriction());
	}
	
	public String getAnswerRestriction() {
		// A project value of "0" always wins. A project value of "1" gives "0" if the prompt value
		// is "0" and "1" otherwise. Any other project value returns the prompt's own setting
		// unchanged, so a project "-1" with a prompt "1" gives "1".
		String pSetting = getProjectAnswerRestriction();
		String oSetting = getPromptAnswerRestriction();
		
		if ("0".equals(pSetting)) {
			return "0";
		} else if ("1".equals(pSetting)) {
			if ("0".equals(oSetting)) {
				return "0";
			} else {
				return "1";
			}
		}
		return oSetting;
	}
	
	public boolean allowSingleUserAnswer() {
		return _bean.isFeatureAvailable("save-personal-answers") 
			&& "1".equals(getAnswerRestriction());
	}
	
	public String getNamePrefixForSingleSavedAnswer() {
		return "My Answer - ";
	}
	
	public String getPromptName(){
		return this._prompt.getWebPrompt().getName();
	}
	
	public boolean getDefaultSavingAnswer() {
		return allowSingleUserAnswer() && getDefaultAnswer() != null;
	}

	public boolean isTrimmedTree() {
		WebSearch search = getSearchObject();
		// A tree is trimmed only when it uses folder structure, a search object exists and
		// DonotShowEmptyFolders is "-1".
		return isTreeStyle() && isUseFolderStructure() &&
		((search != null) && "-1".equalsIgnoreCase(getPropertyValue("DonotShowEmptyFolders")));
	}
	
	public boolean isNonCartStyle(){
		// True for every style except cart, HI cart and tree.
		return !isCartStyle() && !isHICart_or_TreeStyle();
	}
	
}
