package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.FlattenedTreeNode;
import com.ralrerix.utils.FormatUtils;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebTools;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.GUIOperator;
import com.ralrerix.web.app.beans.PromptExpressionAppBean;
import com.ralrerix.web.beans.ExpressionObject;
import com.ralrerix.web.beans.ExpressionPromptBean;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebExpressionPrompt;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebPrompt;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.objects.WebSearch;
import com.ralrerix.web.transform.LayoutTransform;

import java.text.ParseException;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

/**
 * This transform render the expression prompt (AQ, HQ, and MQ) using Widgets. All
 * expression prompts
 * include System Prompts are mapped to this Template by default
 * <b>Type Name:</b> com.ralrerix.web.app.transforms.PromptExpressionWidgetTransform<br>
 * <b>Supported Bean Type:</b> PromptExpressionAppBean<br>
 *
 */
public class PromptExpressionWidgetTransform extends
                                            AbstractPromptWidgetTransform
    implements LayoutTransform
{
    /** used for logging */
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.PromptExpressionWidgetTransform";

    /**
     * The WebExpressionPrompt object associated with this prompt.
     */
    protected WebExpressionPrompt _ep;

    /**
     * The ExpressionPromptBean that this transform is using.
     */
    protected ExpressionPromptBean _expPromptBean;

    /**
     * Answer to the prompt is stored here.
     */
    private List<FlattenedTreeNode> _answer;

    /**
     * required to implement the LayoutTransform interface
     *
     * @return a descriptive string.
     */
    public String getDescription()
    {
        return "Transform for rendering expression prompt (AQ, MQ, HP) using widgets.";
    }

    /**
     * used to initialize both the _promptAppBean and the _prompt bean variable,
     * from the transformable object.
     */
    @Override
    public void initializeWebComponent(Transformable setCurrentBeanTo)
    {
        super.initializeWebComponent(setCurrentBeanTo);

        // The prompt bean set by the superclass must be an ExpressionPromptBean; any other type
        // fails here with a ClassCastException before any getter runs.
        _expPromptBean = (ExpressionPromptBean) _prompt;

        // Cached so later methods read the expression prompt directly without casting again on
        // every call.
        _ep = (WebExpressionPrompt) _expPromptBean.getWebPrompt();
    }

    /**
     * used to get a block representation of a Available Folder Widget for the
     * Available Listbox
     *
     * @param name the name of the folder widget
     * @return Block representation of the Folder Widget
     */
    private Block getAvailableFolderWidget(String name, String[] names,
            Object[] values)
    {
        try
        {
            FolderBean folderBean = ((ExpressionPromptBean) _prompt)
                    .getAvailablesAsFolder();
            folderBean.setBeanContext(_bean.getBeanContext());
            folderBean.setOutputFormat(_bean.getOutputFormat());
            WebSearch searchObject = getSearchObject();
            // Without a search origin the folder is given an extra "sortedItems" parameter set to
            // false, appended after the caller's names and values so both arrays keep matching
            // positions.
            if (null == searchObject)
            {
                // Copies into arrays one slot longer; for two caller pairs the result holds three
                // names and three values, the last being "sortedItems" and Boolean.FALSE.
                String[] nameswithSort = new String[names.length + 1];
                for (int i = 0; i < names.length; i++)
                {
                    nameswithSort[i] = names[i];
                }
                nameswithSort[nameswithSort.length - 1] = "sortedItems";

                Object[] valueswithSort = new Object[values.length + 1];
                for (int i = 0; i < values.length; i++)
                {
                    valueswithSort[i] = values[i];
                }
                valueswithSort[valueswithSort.length - 1] = Boolean.FALSE;

                names = nameswithSort;
                values = valueswithSort;
            }

            return getChildWidget(folderBean, name, names, values);
        }
        catch (WebBeanException we)
        {
            Log.logger.logp(Level.SEVERE, CLASS_NAME,
                "getAvailableFolderWidget", we.getMessage(), we);
        }
        // A WebBeanException is logged and turns into a null block, so callers must accept null.
        return null;
    }

    /**
     * used to get a Folder Widget containing prompt available choices for the
     * Available Listbox
     *
     * @param name the name of the folder widget
     * @return Block representation of the Folder Widget
     */
    public Block getAvailableFolderWidget(String name)
    {
        // Empty arrays still reach the private overload, which may append the "sortedItems" pair
        // to them.
        return getAvailableFolderWidget(name,
            new String[]{}, new Object[]{});
    }

    /**
     * used to get a Folder Widget containing prompt available choices for the
     * Available Listbox
     *
     * @param name the name of the folder widget
     * @return Block representation of the Folder Widget
     */
    public Block getAvailableFolderWidget(String name, String name1,
            Object value1)
    {
        return getAvailableFolderWidget(name,
            new String[]{name1}, new Object[]{value1});
    }

    /**
     * used to get a Folder Widget containing prompt available choices for the
     * Available Listbox
     *
     * @param name the name of the folder widget
     * @return Block representation of the Folder Widget
     */
    public Block getAvailableFolderWidget(String name, String name1,
            Object value1, String name2, Object value2, String name3,
            Object value3, String name4, Object value4, String name5,
            Object value5)
    {
        // All five pairs are passed in order; names and values are matched by position.
        return getAvailableFolderWidget(name, new String[]{name1, name2, name3,
                name4, name5}, new Object[]{value1, value2, value3, value4,
                value5});
    }

    /**
     * used to return a flattened representation of the answer of the prompt.
     *
     * @return a List object with FlattenedTreeNode objects
     */
    public List<FlattenedTreeNode> getAnswer()
    {
        // Built on first call and cached for the life of this transform, so later changes to the
        // prompt answer are not seen here.
        if (_answer == null)
            _answer = buildFlattenedExpression(_ep.getAnswer());

        return _answer;
    }

    /**
     * used to get the search object associated with the AQ, HP, or MQ prompt
     *
     * @return WebSearch object associated with the AQ, HP, or MQ prompt, if
     *         any.
     */
    @Override
    public WebSearch getSearchObject()
    {
        WebSearch searchObj = null;

        try
        {
            // The origin decides whether the prompt draws its choices from a search; other origin
            // types give a null result.
            WebObjectInfo origin = _ep.getOrigin();

            // 39 is the search object type
            if (origin.getType() == 39)
                searchObj = (WebSearch) origin;
        }
        catch (WebObjectsException ex)
        {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getSearchObject",
                ex.getMessage(), ex);
        }

        return searchObj;
    }

    /**
     * used to get a list of displayed attribute forms for the specified
     * attribute.
     *
     * @param att the attribute
     * @return a list of WebAttributeForm objects.
     */
    public List<WebAttributeForm> getAttForms(WebAttribute att)
    {
        // -1 means custom displayed forms are specified
        if (_ep.getDisplayedForms() == -1)
            return Collections.list(_ep.getCustomDisplayedForms().elements());

        // Custom displayed forms are returned even when att is null; only the standard path needs
        // an attribute.
        if (att == null)
            return Collections.emptyList();

        return getAttForms(att, _ep.getDisplayedForms());
    }

    /**
     * Checks if the expression prompt flattener (used to flatten either the
     * available choices object or answer object) object exists.
     *
     * @return always false.
     */
    public boolean isAvailableFlattenedExisting()
    {
        return false;
    }

    /**
     * used to return the answer to this prompt represented as an HTML string.
     *
     * @return an HTML representation the default answer.
     */
    public String getDefaultAnswerAsString()
    {
        String answerStr = "";
        WebExpression webExpression = null;

        // The answer shown prefers the current answer, then the previous answer, then the default
        // answer.
        if (_ep.hasAnswer())
            webExpression = _ep.getAnswer();
        else
            if (_ep.hasPreviousAnswer())
                webExpression = _ep.getPreviousAnswer();
            else
                webExpression = _ep.getDefaultAnswer();

        // An expression with no sub-expressions is treated like no answer and falls through to the
        // descriptor text.
        if (webExpression != null
                && webExpression.getSubExpressionCount() > 0)
        {
            // render a plain text version of the expression prompt
            ExpressionObject exprObject = WebBeanFactory.getInstance()
                    .newExpressionObject(webExpression,
                        _promptAppBean.getBeanContext());

            ExpressionPlainTextTransform exprTransform = new ExpressionPlainTextTransform();
            // Line breaks and tabs become HTML markup, and text encoding is turned on, because the
            // result is placed in HTML.
            exprTransform.setBreakSeparator("<BR />");
            exprTransform.setTabSeparator("&nbsp;&nbsp;");
            exprTransform.setMessages(_promptAppBean.getBeanContext()
                    .getMessages());
            exprTransform.setTransformType(2);
            exprTransform.setEncodeText(true);

            MarkupOutput mkOutput = WebBeanFactory.getInstance()
                    .newMarkupOutput();

            exprTransform.transform(exprObject, mkOutput);
            answerStr = mkOutput.getCopyAsString();
        }
        else
            answerStr = getDescriptor(1068);

        return answerStr;
    }

    /**
     * used to check if the search result is not empty.
     */
    public boolean hasNonEmptySearchResults()
    {
        // A null search object is not checked here, so this is only meant for prompts whose origin
        // is a search; otherwise a NullPointerException reaches the caller.
        WebSearch searchObj = getSearchObject();
        try
        {
            return searchObj.getResults().size() != 0;
        }
        catch (WebObjectsException ex)
        {
            // fall under here in case the search results are not available.
        }
        return false;
    }

    /**
     * used to get the default text that would appear in case the given tree is
     * empty
     *
     * @param treeType the descriptor index of the text which will appear
     *        between the "---" markers.
     * @return the empty text, according to the number
     */
    public String getEmptyTreeText(int treeType)
    {
        return "--- " + getDescriptor(treeType) + " ---";
    }

    /**
     * used to get the search required text in case the prompt is search
     * required
     *
     * @return the search required text
     */
    public String getSearchRequiredText()
    {
        return getDescriptor(552) + " "
                + getDescriptor(553);
    }

    /**
     * use to get the value of all forms in integer
     *
     * @return the value of All forms, 0.
     */
    public String getAllFormsInteger()
    {
        return "0";
    }

    /**
     * used to get the WebFolder object of the prompt suggested answers.
     *
     * @return always null, expression prompts have no suggested answers.
     */
    public WebFolder getSuggestedAnswers()
    {
        return null;
    }

    public boolean isAttributeQualification()
    {
        try
        {
            // Types 1, 2 and 3 count as attribute qualification; type 3 is also reported as SAP by
            // isSAPQualification.
            return _expPromptBean.getBeanExpressionType() == 1
                    || _expPromptBean.getBeanExpressionType() == 2
                    || _expPromptBean.getBeanExpressionType() == 3;
        }
        catch (WebBeanException ex)
        {
        }
        return false;
    }

    public boolean isMetricQualification()
    {
        try
        {
            return _expPromptBean.getBeanExpressionType() == 4
                    || _expPromptBean.getBeanExpressionType() == 5;
        }
        catch (WebBeanException ex)
        {
        }
        return false;
    }

    public boolean isHierarchyQualification()
    {
        try
        {
            // Types 6, 7 and 8 count as hierarchy qualification; type 8 also counts as SAP.
            return _expPromptBean.getBeanExpressionType() == 6
                    || _expPromptBean.getBeanExpressionType() == 7
                    || _expPromptBean.getBeanExpressionType() == 8;
        }
        catch (WebBeanException ex)
        {
        }
        return false;
    }

    /**
     * used to check if the expression prompt is SAP-enabled.
     */
    public boolean isSAPQualification()
    {
        try
        {
            return _expPromptBean.getBeanExpressionType() == 3
                    || _expPromptBean.getBeanExpressionType() == 8;
        }
        catch (WebBeanException ex)
        {
        }
        return false;
    }

    /**
     * used to get a list of allowed functions for the current prompt.
     *
     * @param funcBlockList the BlockList that receives one block for each
     *        function, with ID (the webfunction) and tp (the functiontype)
     */
    public void getAllowedFunctions(BlockList funcBlockList)
    {
        try
        {
            PromptExpressionAppBean appBean = (PromptExpressionAppBean) _promptAppBean;
            GUIOperator[] operators = appBean.getOperators();
            if (operators != null)
            {
                for (int i = 0; i < operators.length; i++)
                {
                    GUIOperator operator = operators[i];

                    // One "ItemInfo" block per operator; "dssid" joins function type and web
                    // function as "type,function", and "tp" and "id" carry the same two values
                    // separately.
                    Block funcBlock = BlockFactory.getInstance().newBlock(
                        "ItemInfo");

                    funcBlock.setOrCreateProperty("dssid", "String",
                    	operator.getFunctionType() + ","
                                + operator.getWebFunction());
                    
                    funcBlock.setOrCreateProperty("tp", "String",
                        String.valueOf(operator.getFunctionType()));
                    funcBlock.setOrCreateProperty("id", "String",
                        String.valueOf(operator.getWebFunction()));

                    funcBlock.setOrCreateProperty("n", "String",
                        operator.getDisplayName());

                    funcBlockList.add(funcBlock);
                }
            }
        }
        catch (Exception e)
        {
            // Any failure, including a cast of the app bean to PromptExpressionAppBean, is logged
            // as a warning and leaves whatever blocks were already added in the list.
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getAllowedFunctions",
                e.getMessage());
        }
    }

    /**
     * use to get the default function, if any
     *
     * @return the default function string in the format : "ftyp,webfunction"
     */
    public String getDefaultFunction()
    {
        String function = null;
        int functionType = 0;
        int webFunction = 1;
        boolean showOperator = true;

        WebProperty defOpProperty = getDisplayProperty("DefaultOperator");
        // A display property that uses its default, or holds "-1", is ignored in favour of the
        // style and preference defaults below.
        if (defOpProperty != null
                && !defOpProperty.getUseDefault() && !"-1"
                        .equals(defOpProperty.getValue()))
        {
            function = defOpProperty.getValue();
        }
        else
        {
            if (isMetricQualification())
            {
                // Textbox style uses a fixed operator instead of the user preference.
                if (isTextboxStyle())
                {
                    function = "8,1";
                }
                else
                {
                    // MQDefaultOperator, AQHQDefaultOperator
                    function = getPreferenceValue("MQDefaultOperator");
                }
            }
            else
            {
                if (isTextboxStyle())
                {
                    function = "22,1";
                }
                else
                {
                    // MQDefaultOperator, AQHQDefaultOperator
                    function = getPreferenceValue("AQHQDefaultOperator");
                }
            }
        }

        // The string is read as "functionType,webFunction[,showOperator]"; with "8,1" functionType
        // is 8 and webFunction is 1. A third token of "0" hides the operator.
        if (StringUtils.isNotEmpty(function))
        {
            StringTokenizer st = new StringTokenizer(function, ",");
            if (st.hasMoreTokens())
            {
                // A non-numeric token throws NumberFormatException, which this method does not
                // catch.
                functionType = Integer.parseInt(st.nextToken());
            }
            if (st.hasMoreElements())
            {
                webFunction = Integer.parseInt(st.nextToken());
            }
            if (st.hasMoreTokens())
            {
                showOperator = !st.nextToken().equals("0");
            }
        }

        // With webFunction 1 the original string is returned unchanged, which may be null when no
        // value was found; otherwise the function type is rewritten through
        // WebTools.getMRPFunction and webFunction is appended, e.g. type and 7 give "<mapped>,7".
        if (webFunction == 1)
        {
            return function;
        }
        else
        {
            return WebTools.getMRPFunction(functionType, webFunction,
                showOperator)
                    + "," + webFunction;
        }
    }

    /**
     * used to get the displayed form of the attributes
     *
     * @return the displayed forms
     */
    public String getDisplayedForms()
    {
        int xmlDisplayedForms = _ep.getDisplayedForms();
        // For custom forms the result is "-1," followed by each form ID and a trailing comma, e.g.
        // "-1,idA,idB,"; otherwise just the number.
        if (xmlDisplayedForms == -1)
        {
            WebFolder formFolder = _ep.getCustomDisplayedForms();
            StringBuffer strBuf = new StringBuffer();
            strBuf.append(xmlDisplayedForms);
            strBuf.append(",");
            for (int i = 0; i < formFolder.size(); i++)
            {
                strBuf.append(formFolder.get(i).getID());
                strBuf.append(",");
            }
            return strBuf.toString();
        }
        else
        {
            return String.valueOf(xmlDisplayedForms);
        }

    }

    /**
     * gets the restriction information
     */
    @Override
    public String getRestriction()
    {
        WebPrompt prompt = _prompt.getWebPrompt();
        String restriction = "";
        // An empty string is returned when neither min nor max is set.
        if (prompt.getMax() != null || prompt.getMin() != null)
        {
            if (prompt.getMax() != null)
            {
                try
                {
                    Number intNum = FormatUtils.parseNumber(prompt.getMax(), getLocale());
                    // Max above 1 with a min set shows a range, or a single count when min equals
                    // max; max of exactly 1 gets its own text.
                    if (intNum != null && intNum.intValue() > 1 && prompt.getMin() != null)
                    {
                        // equal min and max are shown as a single count
                        if (intNum.equals(FormatUtils.parseNumber(prompt.getMin(), getLocale())))
                        {
                            restriction = getDescriptor(6004);
                            // "###" is replaced before "##" in the range text so the shorter
                            // marker does not consume part of the longer one.
                            restriction = StringUtils.replaceString(restriction, "##", prompt.getMin());
                        }
                        else
                        {
                            restriction = getDescriptor(5509);
                            restriction = StringUtils.replaceString(restriction, "###", prompt.getMax());
                            restriction = StringUtils.replaceString(restriction, "##", prompt.getMin());
                        }
                    }
                    else
                    {
                        if (intNum != null && intNum.intValue() == 1)
                        {
                            restriction = getDescriptor(5508);
                        }
                        else
                        {
                            // Reached with max not 1 and either no min, a max of 1 or less other
                            // than 1, or an unparseable result of null.
                            restriction = getDescriptor(5507);
                            restriction = StringUtils.replaceString(restriction, "##", prompt.getMax());
                        }
                    }
                }
                catch (ParseException pe)
                {
                    // A parse failure is logged and leaves the restriction empty.
                    Log.logger.logp(Level.WARNING, CLASS_NAME,
                        "getRestriction", pe.getMessage());
                }
            }
            else
            {
                try
                {
                    // check if min is equal to 1
                    Number intNum = FormatUtils.parseNumber(prompt.getMin(), getLocale());
                    // Only min is set here; a min of 1 gets its own wording, other values are
                    // substituted into "##".
                    if (intNum != null && intNum.intValue() == 1)
                    {
                        restriction = getDescriptor(5505);
                    }
                    else
                    {
                        restriction = getDescriptor(5506);
                        restriction = StringUtils.replaceString(restriction, "##", prompt.getMin());
                    }
                }
                catch (ParseException pe)
                {
                    Log.logger.logp(Level.WARNING, CLASS_NAME,
                        "getRestriction", pe.getMessage());
                }
            }
        }
        return restriction;
    }

    /**
     * identifies if the OutputLevelObjecTypeSelector is to be displayed.
     *
     * @return true if selector is to be displayed, false otherwise.
     */
    public boolean isAllowDisplayOutputLevelSelector()
    {
        // The property value "-1" means the selector is shown; any other value, including null,
        // hides it.
        return "-1".equals(getPropertyValue("ShowOutputLevelSelector"));
    }

    /**
     * Decides if the "Incremental" button should be displayed.
     * @return true if it should should be displayed
     */
    public boolean showIncrementalFetch()
    {
        boolean showIncrementalFetch = false;

        try
        {
            // 39 is the search object type
            if (!isTreeStyle() && (_ep.getOrigin() != null)
                    && (_ep.getOrigin().getType() == 39))
            {
                showIncrementalFetch = true;
            }
        }
        catch (WebObjectsException e)
        {
            showIncrementalFetch = false;
        }

        return showIncrementalFetch;
    }

    /**
     * checks if the "none" option should be rendered.
     *
     * @return true for optional prompts in pulldown, list, textbox or radio
     *         style.
     */
    public boolean shouldRenderNoneOption()
    {
        boolean shouldDisplay = false;
        // Required prompts never get a "none" option, whatever the style.
        if (!_ep.isRequired() && (isPulldownStyle() || isListStyle()
                || isTextboxStyle() || isRadioStyle()))
        {
            shouldDisplay = true;
        }

        return shouldDisplay;
    }

    /**
     * used to check if the dual cart should be displayed, which is the case
     * for SAP attribute qualifications when the default function is empty.
     *
     * @return true if the dual cart should be displayed.
     */
    public boolean shouldRenderDualCart()
    {
        try
        {
            // Only type 3 with no default function shows the dual cart; a bean error returns
            // false.
            return _expPromptBean.getBeanExpressionType() == 3
                    && _ep.getDefaultFunction() == null;
        }
        catch (WebBeanException e)
        {
        }
        return false;
    }

    /**
     * Identifies the supported bean type of this transform.
     */
    @Override
    public Class getSupportedBeanType()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedBeanType",
                "Property value",
                PromptExpressionAppBean.class);
        }

        return PromptExpressionAppBean.class;
    }
}
