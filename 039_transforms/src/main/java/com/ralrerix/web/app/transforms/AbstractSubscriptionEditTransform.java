/*
 * Renders an HTML form for creating or editing a subscription or schedule bean. The form holds a
 * panel with a title bar and help button, an optional delivery-settings pane drawn by the
 * subclass, and then either the bean's open prompts or a personalization link with OK/Cancel
 * buttons. It closes with hidden inputs for the events the form can raise. Subclasses supply the
 * events, prompts bean, view mode, triggers and schedule rendering through abstract methods.
 * initializeTransform must run first, because it stores the bean in __bean, which the title and
 * prompt-frame checks read.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.PromptsContainerBean;
import com.ralrerix.web.app.beans.SubscriptionFrameBean;
import com.ralrerix.web.app.utils.BeanHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HelpHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.PromptsBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.ScheduleBean;
import com.ralrerix.web.beans.SubscriptionBean;
import com.ralrerix.web.beans.TransformInstance;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.util.ArrayList;

public abstract class AbstractSubscriptionEditTransform extends AbstractAppTransform
{
    /**
     * Passed as the source class name in every log call made here.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.AbstractSubscriptionEditTransform";

    @Deprecated
    public String PROMPTS_TRANSFORM_STYLE = "PromptsTransformSubscription";

    /**
     * Formal parameter name whose value selects the style used for prompts in getPromptsTransform;
     * an empty value falls back to the default prompts transform.
     */
    public static final String FP_PROMPTS_TRANSFORM_STYLE = "promptsTransformStyle";

    public static final String FP_IMG_GRAPH = "graphImage";
    public static final String FP_IMG_GRID = "gridImage";
    public static final String FP_IMG_DATAMART = "datamartImage";
    public static final String FP_IMG_GRID_GRAPH = "gridGraphImage";
    public static final String FP_IMG_DOCUMENT = "documentImage";
    public static final String FP_IMG_RW_DOCUMENT = "rwDocumentImage";
    public static final String FP_FORM_ID = "formID";

    /**
     * Placeholders until initHelp copies the helpType and helpTopic parameter values in;
     * addOutlines passes them to the help button.
     */
    protected String _helpTopic = "";
    protected String _helpType = "none";

    // view modes
    public final int VIEW_MODE_GRID = 0;
    public final int VIEW_MODE_GRAPH = 1;
    public final int VIEW_MODE_GRID_GRAPH = 2;
    public final int VIEW_MODE_DOCUMENT = 3;
    public final int VIEW_MODE_RW_DOCUMENT = 4;
    public final int VIEW_MODE_DATAMART = 5;
    public final int VIEW_MODE_CUBE = 6;
    public final int VIEW_MODE_BULK_EXPORT = 6;

    /**
     * Request key read by initializeTransform; only the exact value "1" turns on the save-as flag.
     */
    public final String SUBSCRIBE_FROM_SAVEAS = "subscribeFromSaveAs";

    /**
     * Filled by setupEvents from the subclass getters, then read by renderFormStart, renderFormEnd
     * and the button renderers.
     */
    private WebEvent _addEvent;
    private WebEvent _cancelEvent;
    private WebEvent _promptsEvent;
    private WebEvent _returnEvent;
    private WebEvent _updatePropertiesEvent;
    /**
     * Stays false unless the request carries SUBSCRIBE_FROM_SAVEAS set to "1".
     */
    private boolean _subscribeFromSaveAs = false;

    public FormalParameter promptsTransformStyle;
    
    @Deprecated
    public FormalParameter graphImage;
    /**
     * Each _img field holds a full image path, built in initializeImages by prefixing the image
     * resource folder to the matching parameter value; renderImage compares against these paths.
     */
    private String _imgGraph;
    @Deprecated
    public FormalParameter gridGraphImage;
    private String _imgGridGraph;
    @Deprecated
    public FormalParameter gridImage;
    private String _imgGrid;
    @Deprecated
    public FormalParameter datamartImage;
    private String _imgDatamart;
    @Deprecated
    public FormalParameter documentImage;
    private String _imgDocument;
    @Deprecated
    public FormalParameter rwDocumentImage;
    private String _imgRwDocument;

    public FormalParameter formID;

    public FormalParameter helpType;
    public FormalParameter helpTopic;
    public static final String FP_HELP_TYPE = "helpType";
    public static final String FP_HELP_TOPIC = "helpTopic";

    /**
     * Id of the inner panel body div, also passed as the first script argument so the collapse
     * image can toggle this div.
     */
    private static final String SUBSCRIPTION_PANEL_BODY_ID = "DIV_subscriptionPanelBody";

    private WebEvent _personalizationLinkEvent;

    /**
     * The bean given to initializeTransform, cast to WebBean; null until that call.
     */
    private WebBean __bean;

    /**
     * Registers each formal parameter with a default value and description, marks the six image
     * parameters deprecated and marks formID, promptsTransformStyle, helpType and helpTopic
     * usable.
     */
    public AbstractSubscriptionEditTransform()
    {
        graphImage = addFormalParameter(FP_IMG_GRAPH, 1, "graph_big.gif", "Name of the image used to depict a subscription to a graph.");
        gridImage = addFormalParameter(FP_IMG_GRID, 1, "report_big.gif", "Name of the image used to depict a subscription to a grid.");
        datamartImage = addFormalParameter(FP_IMG_DATAMART, 1, "datamart_big.gif", "Name of the image used to depict a subscription to a datamart.");
        gridGraphImage = addFormalParameter(FP_IMG_GRID_GRAPH, 1, "gridgraph_big.gif", "Name of the image used to depict a subscription to a grid-graph.");
        documentImage = addFormalParameter(FP_IMG_DOCUMENT, 1, "document_big.gif", "Name of the image used to depict a subscription to a document.");
        rwDocumentImage = addFormalParameter(FP_IMG_RW_DOCUMENT, 1, "rwdocument_big.gif", "Name of the image used to depict a subscription to a document.");
        formID = addFormalParameter(FP_FORM_ID, 1, "PromptForm", "The ID and the name to use for the subscriptions's HTML Form tag");
        promptsTransformStyle = addFormalParameter(FP_PROMPTS_TRANSFORM_STYLE, 1, "", "Name of the style to apply for rendering prompts on this transform.");
        setDeprecated( graphImage, "We no longer render the images when the user tries to edit/create a new subscription.");
        setDeprecated( gridImage, "We no longer render the images when the user tries to edit/create a new subscription." );
        setDeprecated( datamartImage, "We no longer render the images when the user tries to edit/create a new subscription." );
        setDeprecated( gridGraphImage, "We no longer render the images when the user tries to edit/create a new subscription." );
        setDeprecated( documentImage, "We no longer render the images when the user tries to edit/create a new subscription." );
        setDeprecated( rwDocumentImage, "We no longer render the images when the user tries to edit/create a new subscription." );

        setAnnotation( formID, FormalParameterAnnotation.USABLE );
        setAnnotation( promptsTransformStyle, FormalParameterAnnotation.USABLE );

        // Defaults to "user", so once initHelp runs the field default "none" is replaced unless
        // the parameter is set otherwise.
        helpType = addFormalParameter(FP_HELP_TYPE, 1, "user", "Indicates the type of help.");
        setAnnotation(helpType, FormalParameterAnnotation.USABLE);
        helpTopic = addFormalParameter(FP_HELP_TOPIC, 1, "", "Indicates the help topic for the help.");
        setAnnotation(helpTopic, FormalParameterAnnotation.USABLE);
    }

    /**
     * A successful request renders the same form as one still waiting for user input.
     */
    @Override
    public void transformForRequestSuccessful(MarkupOutput markupOutput)
    {
        transformForRequestWaitingForUserInput(markupOutput);
    }

    @Override
    public void transformForRequestWaitingForUserInput(MarkupOutput markupOutput)
    {
          // Computed once and passed to both setupEvents and the form start/end calls, so event
          // setup and the form markup agree on whether prompts are shown.
          boolean shouldRenderPrompts = shouldRenderPrompts();

          // Must precede renderFormStart, which opens the form with _addEvent and reads
          // _promptsEvent.
          setupEvents( shouldRenderPrompts );

        // The opening FORM tag goes straight to markupOutput before divBody renders. The closing
        // tag is appended inside divBody's content, so the whole panel ends up inside the form.
        renderFormStart(markupOutput, shouldRenderPrompts);
        Tag divBody = getTagsFactory().newDivTag();

        // Runs before addOutlines, which hands _helpType and _helpTopic to the help button.
        initHelp();

        addOutlines( divBody );

        Tag nestedDivBody = getTagsFactory().newDivTag();
        divBody.addChild(nestedDivBody);
        nestedDivBody.setId( SUBSCRIPTION_PANEL_BODY_ID );
        nestedDivBody.setCssClass("mstrPanelBody");
        // Delivery settings go first in the inner body, above prompts or the personalization link.
        checkAndRenderDeliverySettings( nestedDivBody );

        // When prompts are shown, no OK/Cancel buttons are rendered in this method; the prompts
        // replace them.
        if (shouldRenderPrompts)
          {
            nestedDivBody.addChild(getDescriptor(1082));
            renderPrompts(nestedDivBody.getContent());
            }
        else
        {
            // The link is shown only if the subscription is personalized, editable and the
            // subclass allows it; the breaks space it from surrounding content.
            if ( this.isPersonalized() && this.canEditPersonalization() && shouldRenderPersonalizationLink() ) {
                nestedDivBody.addChild( "br" );
                nestedDivBody.addChild( "br" );
                renderPersonalizationLink(nestedDivBody.getContent());
                nestedDivBody.addChild( "br" );
                nestedDivBody.addChild( "br" );
            }
            // If the enclosing subscription frame already shows prompts through web blocks, the
            // buttons are left out here.
            if (!isSubscriptionFrameRenderingPrompts()) {
                renderExecuteButtons(divBody.getContent());
            }
        }
        // Hidden event inputs and the closing FORM tag are appended after the panel body, and then
        // the whole div is written out.
        renderFormEnd(divBody.getContent(), shouldRenderPrompts);
          divBody.render(markupOutput);
    }

    /**
     * The prompts event is fetched only when prompts will be rendered; otherwise _promptsEvent
     * keeps whatever value it already had, which getPromptsEvent may have filled lazily.
     */
    private void setupEvents( boolean shouldRenderPrompts ) {
        _addEvent = getAddEvent();
        _updatePropertiesEvent = getUpdatePropertiesEvent();
        _cancelEvent = getCancelEvent();
        _returnEvent = getReturnEvent();
        _personalizationLinkEvent = getPersonalizationLinkEvent();

        if (shouldRenderPrompts) {
            _promptsEvent = getPromptsEvent();
        }
    }
    
    protected abstract WebEvent getUpdatePropertiesEvent();
    
    protected abstract WebEvent getPersonalizationLinkEvent();

    /**
     * Delegates to the subclass decision and writes the schedule pane into the inner body's
     * content.
     */
    private void checkAndRenderDeliverySettings(Tag nestedDivBody)
    {
        boolean renderSchedule = shouldRenderDeliverySettings();
        if (renderSchedule)
        {
            MarkupOutput schedulePaneMarkUpOutput = nestedDivBody.getContent();
            renderSchedulePane(schedulePaneMarkUpOutput);
        }
    }

    protected void initHelp()
    {
        _helpType = getStringValue(helpType);
        _helpTopic = getStringValue(helpTopic);
    }

    /**
     * True only in DHTML mode when the parent is a SubscriptionFrameBean whose prompts container
     * is null, or uses web blocks and has at least one child. It reads _bean from the superclass,
     * not __bean.
     */
    private boolean shouldRenderPromptsInFrame()
    {
        if (!isDhtml())
        {
            return false;
        }
        else {
            WebComponent parent = _bean.getParent();
            if (parent != null && parent instanceof SubscriptionFrameBean)
            {
                PromptsContainerBean promptBean = ((SubscriptionFrameBean) parent).getPromptsContainerBean();
                if (promptBean == null || (promptBean.useWebBlocks() && promptBean.getChildCount() > 0))
                {
                    return true;
                }
            }
        }
        return false;
    }

    private void addOutlines(Tag divBody)
    {
        divBody.setCssClass("mstrPanelPortrait");
        Tag divControl = getTagsFactory().newDivTag();
        divControl.setCssClass("mstrPanelTitleBar");
        Tag divTitle = getTagsFactory().newSpanTag();
        divTitle.setCssClass("mstrPanelTitle");

        // The collapse toggle image is added only when prompts render in the frame and delivery
        // settings are also shown.
        if (shouldRenderPromptsInFrame() && shouldRenderDeliverySettings())
        {
            String imageFolderResource = getAppContext().getResourcesFolder("Image");
            Tag collapseImgTag = HTMLHelper.newImageTag(imageFolderResource + "treeCollapse.gif", "11", "11", getDescriptor(3296));
            // Five script arguments: the panel body id, the expand and collapse image paths, and
            // two descriptor texts, passed in that order to toggleSubscriptionPanel.
            String[] tokens = new String[5];
            tokens[0] = SUBSCRIPTION_PANEL_BODY_ID;
            tokens[1] = imageFolderResource + "treeExpand.gif";
            tokens[2] = imageFolderResource + "treeCollapse.gif";
            tokens[3] = getDescriptor(3296);
            tokens[4] = getDescriptor(1995);
            collapseImgTag.setAttribute("onclick", HTMLHelper.generateJavaScriptMethodCall("toggleSubscriptionPanel",
                                                                            tokens,
                                                                            true,
                                                                            0));
            collapseImgTag.setCssClass("mstrImageLink");
            collapseImgTag.setStyle("vertical-align:middle;");
            divTitle.addChild(collapseImgTag);
        }
        divTitle.addTextChild(getTitle());

        Tag help = getTagsFactory().newSpanTag();
        help.setCssClass("mstrPanelTitleButtonBar");

        // The help text is descriptor 2409 with its "###" marker replaced by the panel title.
        HelpHelper.renderHelpButton(help.getContent(), _helpType, _helpTopic, StringUtils.replaceString(getDescriptor(2409), "###", getTitle()), _bean, getAppContext());

        // The help span is added before the title span, so it comes first in the title bar markup.
        divControl.addChild(help);
        divControl.addChild(divTitle);

        divBody.addChild(divControl);
    }

    /**
     * Returns false when the frame already renders prompts; otherwise true only if the prompts
     * bean reports a positive count.
     */
    boolean shouldRenderPrompts() {
        if (isSubscriptionFrameRenderingPrompts()) {
            return false;
        }
        return hasOpenPrompts();
    }

    /**
     * Unlike shouldRenderPromptsInFrame, this check ignores DHTML mode and reads __bean, so
     * initializeTransform must have run first.
     */
    private boolean isSubscriptionFrameRenderingPrompts() {
        if (__bean.getParent() instanceof SubscriptionFrameBean) {
            SubscriptionFrameBean frameBean = (SubscriptionFrameBean)__bean.getParent();
            PromptsContainerBean promptContainerBean = frameBean.getPromptsContainerBean();
            if (promptContainerBean.useWebBlocks() &&
                promptContainerBean.getChildCount() > 0)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * If reading the count throws WebBeanException, the failure is logged and the count stays 0,
     * so no prompts are rendered.
     */
    private boolean hasOpenPrompts() {
        int openPrompts = 0;
        try {
            openPrompts = getPromptsBean().getCount(2);
        } catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "hasOpenPrompts", "Could not read prompts count", e);
        }
        return (openPrompts > 0);
    }

    /**
     * Package-private hooks the subclass implements to control personalization and
     * delivery-settings output.
     */
    abstract void renderPersonalizationLink( MarkupOutput markupOutput);

    abstract boolean shouldRenderDeliverySettings();
    
    abstract boolean shouldRenderPersonalizationLink();
    
    abstract boolean isPersonalized();
    
    abstract boolean canEditPersonalization();

    
    /**
     * When the frame renders prompts, an iframe form is opened for a freshly fetched add event.
     * Otherwise a normal POST form is opened, with a submit script added only when prompts exist
     * and the client is DHTML.
     */
    public void renderFormStart(MarkupOutput markupOutput, boolean bPromptExists)
    {
    	if(isSubscriptionFrameRenderingPrompts())
    	{
            this.getEventManager().generateIframeOpenFormForEvent(markupOutput, 0, getAddEvent(), String.valueOf(formID.getValue()), "POST");
    	}
    	else
        {
            StringBuffer eventScript = new StringBuffer();
            if (bPromptExists && isDhtml())
            {
                // Fetched lazily here in case setupEvents did not set it.
                if (_promptsEvent == null)
                    _promptsEvent = getPromptsEvent();
    
                // Builds an attribute string such as onSubmit="return(BuildUserSelections('a',
                // 'b', 'c', 5));" enctype="multipart/form-data". Here a, b and c are argument
                // names from the prompts event, and 5 is the prompt count read below.
                eventScript.append("  onSubmit=\"return(BuildUserSelections('");
                eventScript.append(_promptsEvent.getArgumentName(8214));
                eventScript.append("', '");
                eventScript.append(_promptsEvent.getArgumentName(8216));
                eventScript.append("', '");
                eventScript.append(_promptsEvent.getArgumentName(8219));
                eventScript.append("', ");

                int count = 0;
                // A WebBeanException is swallowed, leaving the count at 0 in the script.
                try
                {
                    count = getPromptsBean().getCount(63);
                }
                catch (WebBeanException webbeanexception)
                {
                }
                eventScript.append(String.valueOf(count));
                eventScript.append("));");
                eventScript.append("\" enctype=\"multipart/form-data\"");
            }
            // eventScript is empty when no prompts are shown or the client is not DHTML, giving a
            // plain form tag.
            getEventManager().generateOpenFormForEvent(markupOutput,
                    0, _addEvent, String.valueOf(formID.getValue()), "POST", "", eventScript.toString());
        }
    }

    /**
     * Hook for subclasses to append extra events before hidden inputs are generated; by default it
     * adds nothing.
     */
    void addTypeSpecificEventsForForm(ArrayList list)
    {
    }
    
    public void renderFormEnd(MarkupOutput markupOutput, boolean bPromptExists)
    {
        // The list order sets the order of generated hidden inputs. Cancel, prompts, add and
        // return events are added even when null, while the update-properties and personalization
        // events are added only if set.
        ArrayList list = new ArrayList();
        if (_updatePropertiesEvent != null)
            list.add(_updatePropertiesEvent);
            
        list.add(_cancelEvent);
        list.add(_promptsEvent);
        list.add(_addEvent);
        if ( _personalizationLinkEvent != null ) {
            list.add( _personalizationLinkEvent );
        }
        list.add(_returnEvent);
        
        addTypeSpecificEventsForForm(list);

        // A hidden input named by the return event id with value "1" is emitted whenever a return
        // event exists.
        if (_returnEvent != null)
        {
            InputTag hiddenTag = HTMLHelper.newInputHidden(String.valueOf(_returnEvent.getID()), "1", newNamespaceEncoder());
            hiddenTag.render(markupOutput);
        }

        // The update-properties input is emitted only when the delivery settings pane was
        // rendered.
        if (_updatePropertiesEvent != null  &&  shouldRenderDeliverySettings()) {
            InputTag hiddenTag = HTMLHelper.newInputHidden( String.valueOf(_updatePropertiesEvent.getID() ), "1", newNamespaceEncoder() );
            hiddenTag.render(markupOutput);
        }

        HTMLHelper.generateHiddenInputsForEventList(markupOutput, getContainerServices(), 0, list, false, 1, newNamespaceEncoder());
        // Requires _addEvent to be non-null; its source's default state level is set to 1 after
        // the inputs are written.
        _addEvent.getSource().setDefaultStateLevel(1);
        markupOutput.append("</FORM>\n");
    }

    /**
     * Maps view modes 0 to 5 to their image path; any other mode produces an empty cell.
     */
    @Deprecated
    public void renderIconPane(MarkupOutput markupOutput)
    {
        switch (getViewMode())
        {

            case VIEW_MODE_GRID:
              renderImage(markupOutput, _imgGrid);
              break;

            case VIEW_MODE_GRAPH:
                renderImage(markupOutput, _imgGraph);
                break;

            case VIEW_MODE_GRID_GRAPH:
                renderImage(markupOutput, _imgGridGraph);
                break;

            case VIEW_MODE_DOCUMENT:
                renderImage(markupOutput, _imgDocument);
                break;
            case VIEW_MODE_RW_DOCUMENT:
                renderImage(markupOutput, _imgRwDocument);
                break;
            case VIEW_MODE_DATAMART:
              renderImage(markupOutput, _imgDatamart);
              break;
            default:
                markupOutput.append(emptyCell());
                break;

        }
    }

    /**
     * Hides the transform for an iframe request that still has prompts to answer; otherwise the
     * parent class decides.
     */
    @Override
    protected boolean shouldDisplay() {
        boolean displaySubscriptionBean = true;
        if(isIFrameRequest() && shouldRenderPrompts()) {
            displaySubscriptionBean = false;
        } else {
            displaySubscriptionBean = super.shouldDisplay();
        }
        return displaySubscriptionBean;
    }

    /**
     * Tries the configured style first. If none is set or no instance results, it adds a
     * PromptsSubscriptionTransform keyed as the bean name plus "_MSTRDefaultTransform", e.g. bean
     * "p1" gives "p1_MSTRDefaultTransform". A key failure is only logged, and the instance is
     * still returned.
     */
    protected TransformInstance getPromptsTransform(PromptsBean promptsBean)
    {
        String style = getStringValue(promptsTransformStyle);
        TransformInstance transformInstance = null;
        if (StringUtils.isNotEmpty(style))
        {
            transformInstance = BeanHelper.addStyle(promptsBean, style);
        }
        if (transformInstance == null)
        {
            transformInstance = promptsBean.addTransform(new PromptsSubscriptionTransform());
            try
            {
                transformInstance.setKey(promptsBean.getName() +"_MSTRDefaultTransform");
            }
            catch (Exception e)
            {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getPromptsTransform", "Key could not be defined for default transform", e);
            }
        }
        return transformInstance;
    }

    /**
     * Renders the prompts through the chosen transform's key, then adds a hidden input for the
     * prompts event. Any exception is logged and shown as an inline error instead of propagating.
     */
    public void renderPrompts(MarkupOutput markupOutput)
    {
        try
        {
            PromptsBean promptsBean = getPromptsBean();
            TransformInstance transform = getPromptsTransform(promptsBean);
            markupOutput.append(promptsBean.transform(transform.getKey()));
            markupOutput.append("\n");

            if (getPromptsEvent() != null)
            {
                InputTag hiddenTag = HTMLHelper.newInputHidden(String.valueOf(getPromptsEvent().getID()), "1", newNamespaceEncoder());
                hiddenTag.render(markupOutput);
                markupOutput.append("\n");
            }
            
        }
        catch (Exception exception)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderPrompts", "Could not render Prompts.", exception);
            displayError(markupOutput, CLASS_NAME, "renderPrompts", exception, "Could not transform PromptsBean", exception.getLocalizedMessage());
        }
    }

    /**
     * The OK button is rendered only when triggers are available; the Cancel button is always
     * attempted.
     */
    public void renderExecuteButtons(MarkupOutput markupOutput)
    {
       
            boolean bOk = shouldRenderOkButton(); 
    	    Tag divTag = getDivButtonBar();

            // Both outputs come from the same div's content, so OK is written before Cancel within
            // one button bar.
            MarkupOutput markupOutputOk = divTag.getContent();
            
            if ( bOk ) {
                renderOkButton( markupOutputOk );
            }
    	    
            MarkupOutput markupOutputCancel = divTag.getContent();
    	    renderCancelButton( markupOutputCancel );
    	    
    	    
    	    divTag.render( markupOutput );
            

    }

    /**
     * False when the subclass returns null or an empty trigger list.
     */
    boolean shouldRenderOkButton() {
        Object allTrigger = null;
        boolean bOk = true;
        SimpleList availableTrigger = getAvailableTriggers();
        if ( availableTrigger == null || availableTrigger.size() == 0 ) {
            bOk = false;
        }
        return bOk;
    }

    protected Tag getDivButtonBar() {
        Tag divTag = getTagsFactory().newDivTag();
        divTag.setCssClass("mstrPanelButtonBar");      
               
        return divTag;
    }

    /**
     * Nothing is rendered without an add event. The submit button's onclick returns the result of
     * validateInputs, so a false result stops the submit.
     */
    void renderOkButton( MarkupOutput markupOutput )
    {
        if (_addEvent != null)
        {
            InputTag inputTagSubmit = HTMLHelper.newInputSubmit(String.valueOf(_addEvent.getID()), getDescriptor(1442), newNamespaceEncoder());
            //performs the client side validation of the settings
            inputTagSubmit.setAttribute("onclick", "return validateInputs(this)");
            
            inputTagSubmit.setType("submit");           
            inputTagSubmit.setCssClass("mstrButton");
            inputTagSubmit.render(markupOutput);
        }
    }
    
    /**
     * Nothing is rendered without a cancel event; the button is named by the event id.
     */
    @Override
    protected void renderCancelButton(MarkupOutput markupOutput)
    {
	    if (_cancelEvent != null)
	    {
	        InputTag inputTagSubmit = HTMLHelper.newInputSubmit(String.valueOf(_cancelEvent.getID()), getDescriptor(221), newNamespaceEncoder());
	        inputTagSubmit.setCssClass("mstrButton");
	        inputTagSubmit.render(markupOutput);
	    }
    }
    
    public abstract void renderSchedulePane(MarkupOutput markupOutput);

    /**
     * A path matching any of the six subscription image paths, ignoring case, is drawn at 60x76;
     * any other path goes to the parent. imagePath must be non-null.
     */
    @Override
    public void renderImage(MarkupOutput markupOutput, String imagePath)
    {
        if (imagePath.equalsIgnoreCase(_imgGraph) 
                        || imagePath.equalsIgnoreCase(_imgGridGraph)
                        || imagePath.equalsIgnoreCase(_imgGrid)
                        || imagePath.equalsIgnoreCase(_imgDatamart)
                        || imagePath.equalsIgnoreCase(_imgDocument)
                        || imagePath.equalsIgnoreCase(_imgRwDocument))
        {
            ImageTag img = getTagsFactory().newImageTag();
            img.setSrc(imagePath);
            img.setWidth("60");
            img.setHeight("76");
            img.render(markupOutput);
        }
        else
            super.renderImage(markupOutput, imagePath);
    }

    /**
     * Stores the bean for later checks and reads the save-as flag from the request keys, with
     * entry and exit logged at FINE.
     */
    @Override
    public void initializeTransform(Transformable bean)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "initializeTransform", bean);
        }

        super.initializeTransform(bean);
        __bean = (WebBean)bean;

        RequestKeys requestKeys = getRequestKeys();
        if (requestKeys != null && requestKeys.getValue(SUBSCRIBE_FROM_SAVEAS) !=  null) {
            // compareTo equal to 0 means an exact match, so "1" sets true and values like "true"
            // set false.
            setSubscribeFromSaveAs(requestKeys.getValue(SUBSCRIBE_FROM_SAVEAS).compareTo("1")==0);
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "initializeTransform");
        }
    }

    /**
     * For example, a folder "img/" and the default graph value give "img/graph_big.gif".
     */
    @Override
    public void initializeImages()
    {
        super.initializeImages();

        String imageFolder = getResourcesFolder("Image");
        _imgGraph = imageFolder + graphImage.getValue();
        _imgGrid = imageFolder + gridImage.getValue();
        _imgDatamart = imageFolder + datamartImage.getValue();
        _imgGridGraph = imageFolder + gridGraphImage.getValue();
        _imgDocument = imageFolder + documentImage.getValue();
        _imgRwDocument = imageFolder + rwDocumentImage.getValue();
    }

    /**
     * Cached after the first lookup; returns null while the prompts bean is null.
     */
    public WebEvent getPromptsEvent()
    {
        if (_promptsEvent == null && getPromptsBean() != null)
        {
            _promptsEvent = getPromptsBean().getWebEvent(8008);
        }
        return _promptsEvent;
    }

  @Override
  public boolean supports(Transformable transformable)
  {
    return supports(transformable.getClass());
  }

  /**
   * Accepts SubscriptionBean, ScheduleBean and any of their subclasses.
   */
  public boolean supports(Class clazz) {
      return SubscriptionBean.class.isAssignableFrom(clazz) || ScheduleBean.class.isAssignableFrom(clazz);
  }

  /**
   * A mobile-enabled ScheduleBean gets a different title descriptor than every other bean.
   */
  public String getTitle() {
    if (__bean instanceof ScheduleBean && ((ScheduleBean) __bean).isMobileEnabled()) {
      return getDescriptor(5010);
    }
    return getDescriptor(3462);
  }

    public abstract int getViewMode();

    public abstract WebEvent getAddEvent();
    /**
     * Returns null by default; subclasses may override it.
     */
    public WebEvent getAddressEvent() { return null; }
    @Override
    public abstract WebEvent getCancelEvent();

    public abstract WebEvent getReturnEvent();
    /**
     * True only when the subclass reports VIEW_MODE_RW_DOCUMENT.
     */
    public boolean isRWD() { return getViewMode() == VIEW_MODE_RW_DOCUMENT; }

    public abstract PromptsBean getPromptsBean();

    public boolean isSubscriptionFromSaveAs() { return _subscribeFromSaveAs; }

    public void setSubscribeFromSaveAs(boolean _subscribeFromSaveAs) { this._subscribeFromSaveAs = _subscribeFromSaveAs; }

    /**
     * A null or empty result hides the OK button via shouldRenderOkButton.
     */
    public abstract SimpleList getAvailableTriggers();
}
