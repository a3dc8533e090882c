/*
 * Renders an expression prompt as a single listbox of available display units plus an input, with
 * the operator fixed in a hidden field instead of chosen by the user. renderPromptContent builds a
 * div holding a one-row table whose cell stacks a header label, the listbox from renderAvailable,
 * the labelled input and the content below it. renderOperators writes the hidden operator into
 * that row. isNodeComplex treats a node as simple only when it uses that same operator. The
 * listbox height comes from the selectSize parameter, which the constructor marks usable.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.objects.WebDisplayUnit;
import com.ralrerix.web.objects.WebExpressionPrompt;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebOperatorNode;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.util.Enumeration;

public class PromptExpressionTextboxTransform extends PromptExpressionNonCartTransform {
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.PromptExpressionTextboxTransform";

    public PromptExpressionTextboxTransform() {
        // renderAvailable casts selectSize's value to Integer for the listbox's SIZE attribute, so
        // the parameter has to be usable and hold an Integer.
        setAnnotation(selectSize, FormalParameterAnnotation.USABLE);
    }

    public void initializeCss() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "initializeCss");
        super.initializeCss();
        // Assigned after super.initializeCss() so this value replaces any global class set there;
        // the outer div adds _cssPrefix in front of it.
        this._globalCss = "prmExpressionTextbox";
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "initializeCss");
    }

    public void renderPromptContent(MarkupOutput markupoutput) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderPromptContent", markupoutput);
        // The whole tag tree is built first and written to markupoutput only once, by
        // divtag.render at the end.
        Tag divtag = getTagsFactory().newDivTag();
        divtag.setCssClass(this._cssPrefix + this._globalCss);
        TableTag tabletag1 = getTagsFactory().newTableTag();
        tabletag1.setCssClass(this._cssPrefix + "singleExpression");
        divtag.addChild(tabletag1);
        tabletag1.setCellPadding(null);
        tabletag1.setCellSpacing(null);
        tabletag1.setBorder(null);
        RowTag rowtag = tabletag1.addRow();
        CellTag celltag = rowtag.addCell();
        // The cell's four divs appear in this order: list header, available list, value input,
        // then the level content.
        Tag divtag1 = celltag.addChild("div");
        divtag1.setCssClass(this._cssPrefix + "listHeader");
        divtag1.addChild("label").addTextChild(this._availableLabel);
        divtag1 = celltag.addChild("div");
        divtag1.setCssClass(this._cssPrefix + "list");
        // The SELECT markup is written straight into the list div's content.
        renderAvailable(divtag1.getContent());
        divtag1 = celltag.addChild("div");
        divtag1.setCssClass(this._cssPrefix + "value");
        divtag1.addChild("label").addTextChild(this._inputLabel);
        renderInput(divtag1.getContent());
        divtag1 = celltag.addChild("div");
        divtag1.setCssClass(this._cssPrefix + "level");
        renderEditContentBelowInput(divtag1.getContent());
        // Operators go into the row's content rather than the cell's, so the hidden field sits
        // beside the cell.
        renderOperators(rowtag.getContent());
        divtag.render(markupoutput);
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderPromptContent");
    }

    public void renderAvailable(MarkupOutput markupoutput) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderAvailable", markupoutput);
        Enumeration enumeration = getAvailableDisplayUnits().elements();
        // The listbox height is the integer value of selectSize, e.g. 5 gives SIZE="5".
        markupoutput.append("<SELECT SIZE=\"" + ((Integer) selectSize.getValue()).intValue() + "\" ");
        markupoutput.append("ID=\"" + this._availableArgument + "\" NAME=\"" + this._availableArgument + "\" ");
        // In DHTML mode, a change of selection calls two client functions. One gets the listbox ID
        // and the operator argument name, the other gets the listbox ID and the argument name for
        // 8236.
        if (isDhtmlMode) {
            markupoutput.append("onChange=\"javascript:");
            markupoutput.append("updateOperatorsListBasedOnUnitDatatype('");
            markupoutput.append(this._availableArgument);
            markupoutput.append("', '");
            markupoutput.append(this._operatorArg);
            markupoutput.append("', 0);");
            markupoutput.append("showOrHideCalendarButton('");
            markupoutput.append(this._availableArgument);
            markupoutput.append("', '");
            markupoutput.append(getArgumentName(8236));
            markupoutput.append("');\"");
        }
        markupoutput.append(">\n");
        // An option is marked selected when its unit reports isSelected or its ID equals this ID
        // taken from the answer.
        String s1 = getObjectIDfromAnswer();
        while (enumeration.hasMoreElements()) {
            WebDisplayUnit webdisplayunit = (WebDisplayUnit) enumeration.nextElement();
            if (webdisplayunit != null) {
                String s = webdisplayunit.getDisplayName();
                // Option values pack ID, unit type and display name with "~", e.g. ID "A1", type
                // 12, name "Region" gives "A1~12~Region". Units that are null or have no display
                // name are skipped.
                String s2 = webdisplayunit.getID() + "~" + webdisplayunit.getDisplayUnitType() + "~" + s;
                if (s != null && s2 != null)
                    displayOption(markupoutput, this._availableArgument, s, s2, webdisplayunit.isSelected() || s1.equals(webdisplayunit.getID()));
            }
        }
        markupoutput.append("</SELECT>");
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderAvailable");
    }

    /**
     * Only expression types 6, 10 or 17 with node type 4 and function type 1 are examined, and a
     * node is simple only if it uses the operator renderOperators writes. E.g. with prompt
     * expression type 10, function 8 yields false and function 22 yields true.
     */
    protected boolean isNodeComplex(WebNode webnode) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "isNodeComplex", new Object[]{webnode});
        // Starts true, so every node not matched below counts as complex.
        boolean flag = true;
        switch (webnode.getExpressionType()) {
            case 6:
            case 10:
            case 17:
                if (webnode.getNodeType() == 4) {
                    WebOperatorNode webopernode = (WebOperatorNode) webnode;
                    if (webopernode.getFunctionType() == 1) {
                        int i = ((WebExpressionPrompt) getPrompt().getWebPrompt()).getExpressionType();
                        // Only the operator matching the prompt's expression type counts as simple
                        switch (webopernode.getFunction()) {
                            case 8:
                                flag = i != 10;
                                break;

                            case 22:
                                flag = i == 10;
                                break;
                        }
                    }
                }
        }
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "isNodeComplex", String.valueOf(flag));
        return flag;
    }

    /**
     * Every option goes through HTMLHelper.generateOPTION with s2 placed ahead of s1; the entry
     * log leaves out s1.
     */
    protected void displayOption(MarkupOutput markupoutput, String s, String s1, String s2, boolean flag, String s3) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "displayOption", new Object[]{
                    markupoutput, s, s2, flag ? Boolean.TRUE : Boolean.FALSE, s3
            });
        HTMLHelper.generateOPTION(markupoutput, 1, s2, s1, flag, s3);
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "displayOption");
    }

    public void renderOperators(MarkupOutput markupoutput) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderOperators", markupoutput);
        // Operator 22 is the default, switched to 8 when the prompt's expression type is 10, the
        // same pairing isNodeComplex accepts as simple.
        int i = 22;
        WebExpressionPrompt webexpressionprompt = (WebExpressionPrompt) getPrompt().getWebPrompt();
        if (webexpressionprompt.getExpressionType() == 10)
            i = 8;
        // Submits the operator as "22~1" or "8~1" under the argument name for 8222, so the page
        // needs no operator control.
        HTMLHelper.newInputHidden(getArgumentName(8222), i + "~1", newNamespaceEncoder()).render(markupoutput);
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderOperators");
    }
}
