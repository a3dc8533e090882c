/*
 * Renders the HTML controls of the threshold format editor and configures its help topic and
 * script. The controls are a name input, a replace checkbox, a replace-type select with its text
 * and image inputs, a quick symbol select, and a hide checkbox with a label. Which options appear
 * depends on the selected-types string from _tabManagerBean, compared against "obj." followed by a
 * number. When that string is non-empty and is not "obj.52", the editor counts as being in
 * conditional formatting mode. In that mode, initEditor lets conditionalFormattingHelpTopic
 * replace the help topic, and renderJavascript later publishes a defaultHelpURL built from that
 * topic.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.app.utils.EnumQuickSymbol;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HelpHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

/**
 * Transform for the threshold format editor.
 */
public class ThresholdsFormatEditorTransform extends TabManagerTransform{

	// quick symbol types offered in the quick symbol select box
	private final int[] _quickSymbolOptionTypes = {
		1,
		2,
		3,
		4,
		5,
		6,
		7,
		8,
		29,
		30,
		31,
	};
	// For conditional formatting
	public static final String FP_CONDITIONAL_FORMATTING_HELP_TOPIC = "conditionalFormattingHelpTopic";
	/**
	 * The default is an empty string, which leaves the inherited help topic unchanged.
	 */
	public FormalParameter   conditionalFormattingHelpTopic = addFormalParameter("conditionalFormattingHelpTopic", 
				1, "", "Indicates the help topic for the help when in conditional formatting mode.");

	public ThresholdsFormatEditorTransform()
	{
	    setAnnotation(this.conditionalFormattingHelpTopic, 
	      FormalParameterAnnotation.USABLE);
	}
		  
	protected void initEditor(Editor editor)
	{
	    super.initEditor(editor);
	    
	    // Both conditions must hold; otherwise the editor keeps the topic set by super.initEditor.
	    String s = getStringValue(this.conditionalFormattingHelpTopic);
	    if (StringUtils.isNotEmpty(s) && isConditionalFormatting()) {
		      this._helpTopic = s;
		      editor.setHelpTopic(this._helpTopic);
	    }
	}
	
	public boolean isShowReplaceSelect(){
		String types = _tabManagerBean.getSelectedTypes();
		// Returns true for an empty selection or exactly "obj.106" or "obj.52"; any other string
		// returns false.
		return (StringUtils.isEmpty(types) || types.equals("obj." + String.valueOf(106)) || types.equals("obj." + String.valueOf(52)));
	}
	
	/**
	 * Generate Threshold name
	 * @param dest 
	 */
	public void renderNameInput(MarkupOutput dest)
	{
		// The input id "thName" is namespaced through the encoder and starts empty.
		Tag nameInput = HTMLHelper.newInputText("thName", "", "30", "255", newNamespaceEncoder());
		nameInput.render(dest);
	}
	
	/**
	 * Generate Replace checkbox
	 * @param dest 
	 */
	public void renderReplaceCheckbox(MarkupOutput dest)
	{
		Tag replaceCheckbox = HTMLHelper.newInputCheck("thReplace", "", false, newNamespaceEncoder());
		replaceCheckbox.render(dest);
	}

	/**
	 * Generate Replace Select Box
	 * 
	 * @param dest
	 */
	public void renderReplaceSelectbox(MarkupOutput dest) {
		String types = _tabManagerBean.getSelectedTypes();
		// Example: "obj.106" shows the two image-position options only, "obj.52" shows the text
		// option only, an empty selection shows both groups, and any other type shows neither.
		boolean isShowAllTypes = StringUtils.isEmpty(types) || types.equals("obj." + String.valueOf(106));
		boolean isShowTextOption = StringUtils.isEmpty(types) || types.equals("obj." + String.valueOf(52));
		
		// replace type options
		SelectTag imgOrSimpleSelect = getTagsFactory().newSelectTag();
		imgOrSimpleSelect.setId("thReplaceOption");
		
		Tag imagePosition = null;
		if (isShowAllTypes) {
			imagePosition = imgOrSimpleSelect.addOption();
			imagePosition.setId(String.valueOf(3));
			imagePosition.addTextChild(getDescriptor(5999));
			imagePosition.setAttribute("value", String.valueOf(3));

			Tag simpleImgPosition = imgOrSimpleSelect.addOption();
			simpleImgPosition.setId(String.valueOf(10));
			simpleImgPosition.addTextChild(getDescriptor(6000));
			simpleImgPosition.setAttribute("value", String.valueOf(10));
		}

		if (isShowTextOption) {
			Tag imageReplace = imgOrSimpleSelect.addOption();
			imageReplace.setId(String.valueOf(4));
			imageReplace.addTextChild(getDescriptor(2922));
			imageReplace.setAttribute("value", String.valueOf(4));
		}

		// The -1 option is added only when some type is selected, and it is preselected; an empty
		// selection therefore has no default selection marked.
		if (!StringUtils.isEmpty(types)) {
			Tag noReplaceImage = imgOrSimpleSelect.addOption();
			noReplaceImage.setId(String.valueOf(-1));
			noReplaceImage.setAttribute("value", String.valueOf(-1));
			noReplaceImage.addTextChild(getDescriptor(2772));
			noReplaceImage.setAttribute("selected", "");
		}

		imgOrSimpleSelect.render(dest);

		// html text
		Tag replaceText = HTMLHelper.newInputText("thReplaceText", "",	"20", "255", newNamespaceEncoder());
		// The replace-text input starts visible, while the two image inputs below start hidden.
		replaceText.render(dest);

		Tag applyImage = HTMLHelper.newInputText("thImage", "", "20", "255", newNamespaceEncoder());
		applyImage.setStyle("display: none;");
		applyImage.render(dest);

		// quick simbol types
		SelectTag quickSymbolType = getTagsFactory().newSelectTag();
		String style = "";
		// isWindowsClient: check if it is running on IE
		boolean isWindowsClient = isFeatureAvailable("IE") || getAppContext().getBrowserSettings().getBrowserTypeAndVersion() == 432;
		
		// set id
		quickSymbolType.setId("thQuickSimbol");
		// Clients other than Windows get an Arial font on the quick symbol select.
		if (!isWindowsClient) {
			style = "font-family:Arial;";
		}
		
		// Options follow the array order, with the value set to the type number. The label is the
		// Wingdings string on Windows clients and the Unicode HTML otherwise.
		for (int i = 0; i < _quickSymbolOptionTypes.length; i++) {
			Tag quickSymbolIcon = quickSymbolType.addOption();
			quickSymbolIcon.setAttribute("value",String.valueOf(_quickSymbolOptionTypes[i]));
			if (isWindowsClient) {
				quickSymbolIcon.addTextChild(EnumQuickSymbol.get(_quickSymbolOptionTypes[i]).getWingdingsString());
			} else {
				quickSymbolIcon.addTextChild(EnumQuickSymbol.get(_quickSymbolOptionTypes[i]).getUnicodeHTML());
			}
		}
		// Example: a client other than Windows gets "font-family:Arial;display: none;", so the
		// select always starts hidden.
		quickSymbolType.setStyle(style + "display: none;");
		quickSymbolType.render(dest);

		//input text, for replace image
		Tag replaceImage = HTMLHelper.newInputText("thReplaceImage", "", "20", "255", newNamespaceEncoder());
		replaceImage.setStyle("display: none;");
		replaceImage.render(dest);
	}
	
	/**
	 * Generate Hide checkbox
	 * 
	 * @param dest
	 */
	public void renderHideCheckbox(MarkupOutput dest) {
		Tag input = HTMLHelper.newInputCheck("thHide",	String.valueOf(-1), false , newNamespaceEncoder());
		input.render(dest);
		
		// The label is descriptor 2772 followed by a name for types 4, 101, 102, 105 or 107. Any
		// other type leaves objName empty, so the label ends with a trailing space.
		String selected = _tabManagerBean.getSelectedTypes();
		String objName = "";
		if (selected.equals("obj." + String.valueOf(4))) {
			objName = getDescriptor(3580);
		} else if (selected.equals("obj." + String.valueOf(101))) {
			objName = getDescriptor(2923);
		} else if (selected.equals("obj." + String.valueOf(102))) {
			objName = getDescriptor(3698);
		} else if (selected.equals("obj." + String.valueOf(105))) {
			objName = getDescriptor(3546);
		} else if (selected.equals("obj." + String.valueOf(107))) {
			objName = getDescriptor(4538);
		}
		dest.append(getDescriptor(2772) + " " + objName );
	}
	
	protected void renderJavascript(MarkupOutput output)
	{

   		// The script dependency is registered before the parent renders its JavaScript.
   		getClientSideHelper().addScriptDependency(getScriptClass() + ".js", getScriptClass() + "Script");
      super.renderJavascript(output);
      
      // The help URL is skipped entirely when the help type is "none".
      if (StringUtils.isNotEqual(getStringValue(this.helpType), "none")) {
          String str = getStringValue(this.conditionalFormattingHelpTopic);
          if (StringUtils.isNotEmpty(str) && isConditionalFormatting()) {
              // This uses _helpTopic, which initEditor set under the same condition, so initEditor
              // must have run first.
              getClientSideHelper().getBonePropertiesGenerator().setProperty("defaultHelpURL", HelpHelper.getHelpLink(this._helpType, getAppContext(), this._helpTopic)); 
          }
      }
	}
	
	private boolean isConditionalFormatting(){
		String selected = _tabManagerBean.getSelectedTypes();
		// Example: "obj.4" returns true, while "obj.52" or an empty selection returns false.
		if (StringUtils.isNotEmpty(selected) && !selected.equals("obj." + String.valueOf(52))){
			return true;
		}else {
			return false;
		}
	}
}
