package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.VisualizationsEditorBean;
import com.ralrerix.web.app.gui.Cart;
import com.ralrerix.web.app.gui.CartElementBasic;
import com.ralrerix.web.app.gui.CartElements;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.config.Visualization;
import com.ralrerix.web.config.VisualizationList;
import com.ralrerix.web.config.Visualizations;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.LayoutTransform;

public class VisualizationsEditorTransform extends AbstractEditorTransform implements LayoutTransform
{
    /**
     * Name of the formal parameter that indicates whether to show the list 
     * name on the cart.
     */
    public static final String FP_SHOW_LIST_NAME_ON_CART = "showListNameOnCart";
    
	/**
	 * The shopping cart expects its available items list to be called
	 * "AvailableVisualizations", and selected items list to be called
	 * "SelectedVisualizations".
	 */
	private static final String AVAILABLE_VISUALIZATIONS_NAME = "AvailableVisualizations";
	private static final String SELECTED_VISUALIZATIONS_NAME = "SelectedVisualizations";
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.VisualizationsEditorTransform";

    public FormalParameter showListNameOnCart = addFormalParameter(FP_SHOW_LIST_NAME_ON_CART, 4, Boolean.TRUE, 
        "Indicates whether to show the visualizations list name ('FLASH') as a title on the shopping cart");
	
	/**
	 * The VisualizationsEditorBean processed by this transform.
	 */
	private VisualizationsEditorBean _editorBean;
	
	/**
	 * The shopping cart to select visualizations.
	 */
	private Cart _cart;

    /**
     * A public default constructor.
     */
    public VisualizationsEditorTransform()
    {
        // Marking the parameter USABLE makes it available to layouts and configuration for this
        // transform.
        setAnnotation(this.showListNameOnCart, FormalParameterAnnotation.USABLE);
    }
	
    
    /**
     * Initializes the transform with the <code>Transformable</code> bean it will process.
     * @param b The <code>VisualizationsEditorBean</code> processed by this <code>Transform</code>
     */
	public void initializeTransform(Transformable b)
	{
        if (Log.logger.isLoggable(Level.FINE))
        	Log.logger.entering(CLASS_NAME, "initializeTransform");
        
        super.initializeTransform(b);
        
        // The cast throws ClassCastException for any bean that is not a VisualizationsEditorBean,
        // which getSupportedBeanType declares as the only supported type.
        _editorBean = (VisualizationsEditorBean)b;
        
        // Add the bone main script file.
        addDynamicScriptFile(getScriptClass() + ".js", getScriptClass() + "Script");

        if (Log.logger.isLoggable(Level.FINE))
        	Log.logger.exiting(CLASS_NAME, "initializeTransform");
	}
	
    /**
     * Gets the class of <code>Transformable</code> bean that this transform can
     * be applicable to.
     *
     * @return Bean class that this transform can be applicable to.
     */
    public Class getSupportedBeanType()
    {
        // The value is held in a local variable only so it can be logged. The class literal is
        // returned directly.
        Object propertyValue = VisualizationsEditorBean.class;
        if (Log.logger.isLoggable(Level.FINE))
        	Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedBeanType", 
        		"Property value", propertyValue);
        
        return (VisualizationsEditorBean.class);
    }
    
    protected void setBoneProperties(JsonGenerator boneDiv)
    {
        boneDiv.setProperty("scope", _editorBean.getScope());
        
        // Secondary data source keys only matter for scope 2. If fetching them fails, the error is
        // logged and the bone is sent without them, instead of the page failing.
        if (_editorBean.getScope() == 2)
        {
            try
			{
            	boneDiv.setProperty("secondaryKeys", _editorBean.getSelectedSecondaryDataSourceKeys());
                boneDiv.setProperty("secondarySourcesChanged", _editorBean.haveSecondarySourcesChanged());
            }
			catch (WebBeanException e)
			{
				// The method name logged here is renderRegisterBone, not setBoneProperties.
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderRegisterBone",
	    			  		    "Error while obtaining the list of selected secondary providers: " + e.getMessage());
			}
        }
        
        @SuppressWarnings("unchecked")
		HashList _visProps = _editorBean.getVisProps();
        JsonGenerator visPropsDiv = new JsonGenerator(); 
        
        for (int i = 0; i < _visProps.size(); i++)
        {
        	// Property values are HTML-decoded before being written into the bone JSON. Keys are
        	// cast to String, so every key in the bean's visProps must be a String.
        	visPropsDiv.setProperty((String)_visProps.getKey(i), HTMLHelper.decode(_visProps.get(i).toString()));
        }
      	// visProps goes to the shared bone properties generator rather than to boneDiv.
      	getClientSideHelper().getBonePropertiesGenerator().setProperty("visProps", visPropsDiv);
        
    	boneDiv.setProperty("activeLayoutID", _editorBean.getActiveLayoutID());
        
        // This transform's properties are set first; the superclass adds its own properties last.
        super.setBoneProperties(boneDiv);
    }
    
	/* (non-Javadoc)
	 * @see com.ralrerix.web.app.transforms.AbstractEditorTransform#renderEditorContents(com.ralrerix.web.beans.MarkupOutput)
	 */
	public void renderEditorContents(MarkupOutput output)
	{
		// A layout, when one is defined, replaces the whole default sequence below. Without a
		// layout, the sections render in this order.
		if (!renderLayout(output))
		{
			renderVisualizationsEnabled(output);
			renderCart(output);
			renderSetVisualizationMode(output);
			renderSecondaryDataSources(output);
            renderVisPropsEditorButton(output);
		}
	}

	/**
     * Returns the cart that should be used to choose the visualizations,
     * creating and initializing it on first use.
     * @return The cart
     */    
    protected Cart getCart()
    {
		// The cart is created lazily and only once per transform instance, so initializeCart runs
		// only a single time.
		if (_cart == null)
		{
			// Creates the shopping cart that will list the visualizations.
			_cart = GuiElementFactory.getInstance().newCart(_editorBean.getAppContext());
			initializeCart(_cart);
		}
		return _cart;
	}
    
    /**
     * Renders the input that lets the user enable or disable RalreRix 
     * Visualizations for reports and documents.
     * @param output The MarkupOutput to which the html will be written to.
     */
	public void renderVisualizationsEnabled(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE))
        	Log.logger.entering(CLASS_NAME, "renderVisualizationsEnabled", output);
        
        boolean areVisualizationsEnabled = _editorBean.areVisualizationsEnabled();
        // The checked value is "-1" and the unchecked value is "0".
        String value = (areVisualizationsEnabled ? "-1" : "0");
        InputTag inputCheck = HTMLHelper.newInputCheck("VisualizationsEnabled", value,
                                                        areVisualizationsEnabled, newNamespaceEncoder());
        inputCheck.setAttribute("onclick", "ralrerix.bone('" + getID() + "').updateCheck(this);");
		
        inputCheck.render(output);
        
        Tag label = getTagsFactory().newTag("label");
        label.setAttribute("for", "VisualizationsEnabled");
        
        // Scope 4 and scope 1 each get their own label text. Every other scope, including 2, uses
        // the third descriptor.
        if (_editorBean.getScope() == 4)
        {
        	label.addTextChild("&nbsp;" + getDescriptor(4635));
        }
        else if (_editorBean.getScope() == 1)
        {
            label.addTextChild("&nbsp;" + getDescriptor(4634));
        }
        else
        {
        	label.addTextChild("&nbsp;" + getDescriptor(7758));
        }
        	
        label.render(output);
        
        if (Log.logger.isLoggable(Level.FINE))
        	Log.logger.exiting(CLASS_NAME, "renderVisualizationsEnabled");
	}

	/**
     * Fills a shopping cart with the visualizations and renders it for the
     * user to select from.
     * @param output The MarkupOutput to which the html will be written to.
     */
	public void renderCart(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE))
        	Log.logger.entering(CLASS_NAME, "renderCart", output);
        
        Cart cart = getCart();
        CartElements availableItems = new CartElements();

        CartElements selectedItems = new CartElements();
        VisualizationList selectedVisualizations = _editorBean.getSelectedVisualizations(); 
        if (selectedVisualizations != null)
        {
			for (int i = 0; i < selectedVisualizations.size(); i++)
			{
                String value = null;
                Visualization visualization = selectedVisualizations.getVisualization(i);
                String text = visualization.getDescriptor();
                // A non-empty descriptor ID takes precedence over the literal descriptor text.
                // This rule is repeated in every place that builds a display label.
                if (StringUtils.isNotEmpty(visualization.getDescriptorId()))
                    text = getDescriptor(visualization.getDescriptorId());
                value = getVisCartElemValue(visualization);
                CartElementBasic element = new CartElementBasic(value, text);
                selectedItems.add(element);
			}
        }

        // Add the selected visualizations to the available items list, or not, depending
        // on a set property.
        Visualizations visualizations = getAppContext().getPageManager().getVisualizations();
        for (int i = 0; i < visualizations.size(); i++)
        {
            VisualizationList vl = visualizations.getVisualizationList(i);
            
            if (vl.getShowInWeb() == false)
            	continue;
            
            // filterList returns null for an empty input list, so the null check below is required
            // as well as the size check.
            VisualizationList validList = filterList(vl);
            if (validList != null && validList.size() > 0)
            {
            	// If the list is not empty, add the list name to the list of items (only if the 
            	// flag is set, of course).
            	String startOfList = "";
            	if (isTrue(this.showListNameOnCart))
            	{
            		// Add the list name to the cart.
            		availableItems.add(new CartElementBasic("-none-", vl.getName().toUpperCase()));
            		// Items under a title are indented by two spaces. This text prefix is why
            		// element equality no longer matches selected items in this mode.
            		startOfList = "  ";
            	}
            	
                for (int j = 0; j < validList.size(); j++)
                {
                    String value = null;
                    Visualization visualization = validList.getVisualization(j);
                    String text = visualization.getDescriptor();
                    if (StringUtils.isNotEmpty(visualization.getDescriptorId()))
                        text = getDescriptor(visualization.getDescriptorId());
                    value = getVisCartElemValue(visualization);
                    CartElementBasic element = new CartElementBasic(value, startOfList + text);

                    // Only add the selectable element if it has not been selected already.
                    if (!isItemKeptInCartAvailable())
                    {
	                    // This match uses the whole element, value and text together, so the "  "
	                    // prefix added under a shown list name keeps an item from matching its
	                    // selected copy. That only stays harmless because showing list names also
	                    // forces items to remain available.
	                    if (!selectedItems.containsObject(element))
	                    {
	                    	availableItems.add(element);
	                    }
                    }
                    else
                    {
                    	availableItems.add(element);
                    }
                }
            }
        }
        cart.renderCart(output, availableItems, selectedItems);
        
        if (Log.logger.isLoggable(Level.FINE))
        	Log.logger.exiting(CLASS_NAME, "renderCart");
	}

	/**
	 * Takes a VisualizationList and returns a new list of Visualizations in 
	 * which the visualizations which are not valid for this user, rights or 
	 * default settings, have been filtered out.
	 * @param vizList A list of Visualizations.
	 * @return A list of Visualizations where all non valid entries have been
	 *         filtered out. Returns <code>null</code> if <code>vizList</code> 
	 *         contains no visualizations.
	 */
	private VisualizationList filterList(VisualizationList vizList)
	{
		VisualizationList validVizList = null;
		if (vizList != null && vizList.size() > 0)
		{
			// Create a new list and start adding the valid entries.
			validVizList = new VisualizationList();
			for (int i = 0; i < vizList.size(); i++)
			{
				Visualization visualization = vizList.getVisualization(i); 
				String styleName = visualization.getStyleName();
				
				// ESRI map visualizations are excluded.
				if (!Visualization.isESRIMapVisualization(styleName) && 
						visualization.isValid(-1, _editorBean.getScope(), getAppContext().getAppSessionManager().getActiveSession(), _editorBean))
				{
					// Entries are keyed by visualization key, so two entries with the same key
					// leave only one in the filtered list.
					validVizList.put(visualization.getKey(), visualization);
				}
			}
		}
		return validVizList;
	}

	/** 
	 * Returns a digested representation of this visualization to be used as
	 * the value of its cart element.
	 * @param v The visualization from which the information will be extracted.
	 * @return  A String representation of this visualization, with its fields
	 *          separated by "|". 
	 */
	private String getVisCartElemValue(Visualization v)
	{
		// Fields are joined with "|" in a fixed order (style name, view mode, min and max
		// secondary providers, show-in-web flag, whether a props editor is set), so anything that
		// splits this value relies on both the order and the separator. A style name that itself
		// contains "|" would shift every later field by one.
		return (v.getStyleName() + "|" +	// Position Zero.
				v.getViewMode() + "|" +		// Position One.
				v.getMinSecondaryProviders() + "|" + // Position Two.
				v.getMaxSecondaryProviders() + "|" + // Position Three.
				v.getShowInWeb() + "|" +		// Position Four.
				StringUtils.isNotEmpty(v.getPropsEditor()));			// Position Five.
	}
	

    /**
     * Renders the always checked "SetVisualizationMode" input checkbox and
     * its label.
     * @param output The MarkupOutput to which the HTML will be written to.
     */
	public void renderSetVisualizationMode(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE))
        	Log.logger.entering(CLASS_NAME, "renderSetVisualizationMode", output);
        
        // This checkbox is always rendered checked with the value "1".
        InputTag setViz = HTMLHelper.newInputCheck("SetVisualizationMode", 
                                                    "1", true, newNamespaceEncoder());
        setViz.render(output);
        
        // The label.
        Tag label = getTagsFactory().newTag("label");
        label.setAttribute("id", "SetVisualizationMode_label");
        label.setAttribute("for", "SetVisualizationMode");
        label.addTextChild("&nbsp;" + getDescriptor(4684));
        label.render(output);
        
        if (Log.logger.isLoggable(Level.FINE))
        	Log.logger.exiting(CLASS_NAME, "renderSetVisualizationMode");
	}

	/**
     * Renders a button that lets the user choose the secondary data source.
     * @param output The MarkupOutput to which the html will be written to.
     */	
	public void renderSecondaryDataSources(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE))
        	Log.logger.entering(CLASS_NAME, "renderSecondaryDataSources", output);
        
		// Render the Secondary Data Set button only if any of the available
    	// visualizations has a max supported secondary data set source.
    	if (doRenderSecondaryDataSourcesButton() && (_editorBean.getScope() == 2))
    	{
    		output.append("<br><br>");
    		InputTag button = getTagsFactory().newInputButtonTag();
			button.setId("SecondaryDataSources");
			button.setValue(getDescriptor(5021));
			button.setAttribute("onclick", "ralrerix.bone('" + getID() + "').openSecondarySourcesEditor();");
			button.render(output);
    	}
    	
        if (Log.logger.isLoggable(Level.FINE))
        	Log.logger.exiting(CLASS_NAME, "renderSecondaryDataSources");
	}
	
    /**
     * Renders the app specific properties button, only when at least one of
     * the available visualizations has app specific properties defined.
     */
    public void renderVisPropsEditorButton(MarkupOutput mo)
    {
        boolean enabled = false;
        
        VisualizationList list = _editorBean.getAvailableVisualizations();
        
        // This assumes getAvailableVisualizations never returns null here, unlike
        // doRenderSecondaryDataSourcesButton, which checks for null.
        for (int i=0; i<list.size(); i++)
        {
            Visualization viz = list.getVisualization(i);
            if (StringUtils.isNotEmpty(viz.getPropsEditor()))
            {
                enabled = true;
                break;
            }
        }
        
        if (!enabled)
            return;
        
        mo.append("<br><br>");
        InputTag button = getTagsFactory().newInputButtonTag();
        button.setId("visPropsEditorButton");
        button.setValue(getDescriptor(7554) + "...");
        button.setAttribute("onclick", "ralrerix.bone('" + getID() + "').openVisPropsEditor();");
        button.render(mo);
        
    }

    /**
     * Renders the mobile visualization options.
     * @param output The MarkupOutput to which the html will be written to.
     * @deprecated Use {@link #renderMobileOptions(MarkupOutput)} instead.
     */
    @Deprecated
    public void renderIPhoneIPadOptions(MarkupOutput output)
    {
        renderMobileOptions(output);
    }
    
    /**
     * Renders a series of <SELECT> elements showing the available mobile 
     * visualizations and buttons for selecting additional settings for those
     * visualizations. 
     * @param output The MarkupOutput to which the html will be written to.
     */
    public void renderMobileOptions(MarkupOutput output)
    {
    	// Mobile options apply only to scope 1. Each device row below is added only when its list
    	// is non-empty, so the table can render with no rows.
    	if (_editorBean.getScope() != 1)
    		return;

    	output.append("<br><br>");
    	TableTag table = getTagsFactory().newTableTag();
    	RowTag row;
    	CellTag cell;
    	
		VisualizationList visList = _editorBean.getIPhoneVisualizations();
        if(visList != null && visList.size() > 0)
        {
            row = table.addRow();
            cell = row.addCell();
            cell.addTextChild(getDescriptor(7725) + ": ");
            cell = row.addCell();
            cell.setStyle("width: 150px;");
            renderVisPulldown(cell.getContent(), "iPhoneVisualization", visList, _editorBean.getSelectedIPhoneVisualization());
            
            // Button for additional settings for this visualization (if available).
            cell = row.addCell();
            String onClick = "ralrerix.bone('" + getID() + "').openIPhoneVisPropsEditor();";
            renderVisPropsEditorButton(cell.getContent(), onClick, "visPropsIPhone");
        }

        visList = _editorBean.getIPadVisualizations();
        if(visList != null && visList.size() > 0)
        {
            row = table.addRow();
            cell = row.addCell();
            cell.addTextChild(getDescriptor(7726) + ":");
            cell = row.addCell();
            renderVisPulldown(cell.getContent(), "iPadVisualization", visList, _editorBean.getSelectedIPadVisualization());
            
            // Button for additional settings for this visualization (if available).
            cell = row.addCell();
            String onClick = "ralrerix.bone('" + getID() + "').openIPadVisPropsEditor();";
            renderVisPropsEditorButton(cell.getContent(), onClick, "visPropsIPad");
        }
        
        visList = _editorBean.getAndroidVisualizations();
        if(visList != null && visList.size() > 0)
        {
            row = table.addRow();
            cell = row.addCell();
            cell.addTextChild(getDescriptor(8433) + ":&nbsp;");
            cell = row.addCell();
            renderVisPulldown(cell.getContent(), "APhoneVisualization", visList, _editorBean.getSelectedAndroidVisualization());

            cell = row.addCell();
            String onClick = "ralrerix.bone('" + getID() + "').openAndroidVisPropsEditor();";
            renderVisPropsEditorButton(cell.getContent(), onClick, "visPropsAPhone");
        }

        visList = _editorBean.getAndroidTabletVisualizations();
        if(visList != null && visList.size() > 0)
        {
            row = table.addRow();
            cell = row.addCell();
            cell.addTextChild(getDescriptor(8434) + ":&nbsp;");
            cell = row.addCell();
            renderVisPulldown(cell.getContent(), "ATabletVisualization", visList, _editorBean.getSelectedAndroidTabletVisualization());

            cell = row.addCell();
            String onClick = "ralrerix.bone('" + getID() + "').openAndroidTabletVisPropsEditor();";
            renderVisPropsEditorButton(cell.getContent(), onClick, "visPropsATablet");
        }
        
    	table.render(output);
    }

    /*
     * Renders a button that opens the app specific properties editor for the 
     * selected visualization.
     * @param output The MarkupOutput to which the html will be written to.
     * @param onClick The code to execute when the button is clicked.
     * @param id The ID of the button.
     */
    private void renderVisPropsEditorButton(MarkupOutput output, String onClick, String id)
    {
    	Tag visPropsEditor = getTagsFactory().newDivTag();
    	visPropsEditor.setAttribute("class", "mstrToolButtonRounded");
    	ImageTag imgTag = getTagsFactory().newImageTag();
    	imgTag.setAttribute("src","../images/1ptrans.gif");
    	imgTag.setAlt(getDescriptor(7554) + "...");
    	imgTag.setCssClass("mstrVisPropsBtn");
    	imgTag.setId(id);
    	imgTag.setAttribute("onclick", onClick);
    	visPropsEditor.addChild(imgTag);
    	visPropsEditor.render(output);
    }
    
    /**
     * Renders a pulldown with the given visualizations.
     * @param output The MarkupOutput to which the html will be written to.
     * @param id The ID of the <SELECT> element.
     * @param visList The list of visualizations to list.
     * @param selected The visualization that is currently selected.
     */
    private void renderVisPulldown(MarkupOutput output, String id, 
    							   VisualizationList visList, String selected)
    {
    	// An empty list renders nothing. renderMobileOptions already checks for this, so this
    	// check only guards other callers.
    	if (visList.size() == 0)
    		return;
    	
    	SelectTag pullDown = getTagsFactory().newSelectTag();
    	pullDown.setId(id);
    	pullDown.setAttribute("onchange","ralrerix.bone('" + getID() + "').updateVisPropsBtns();");
        pullDown.setAttribute("style", "width:100%");

		// The first entry is empty.
		Tag option = pullDown.addOption();
		option.addTextChild(getDescriptor(181));
		option.setAttribute("value", "");
            
		for (int i = 0; i< visList.size(); i++)
		{
			option = pullDown.addOption();
			Visualization visualization = visList.getVisualization(i);
            String text = visualization.getDescriptor();
            if (StringUtils.isNotEmpty(visualization.getDescriptorId()))
                text = getDescriptor(visualization.getDescriptorId());
            			
			// If there is no description, use the style name instead.
			if (StringUtils.isEmpty(text))
				text = visualization.getStyleName();
			option.addTextChild(text);
				
			String value = visualization.getStyleName();
			option.setAttribute("value", value);		
			option.setAttribute("visPropsStyle", visualization.getPropsEditor());
			
			// Set the selected option.
			if (selected.equals(value ))
				option.setAttribute("selected", "1");
		}
		
		pullDown.render(output);
    }

	/**
	 * 
	 * @return true if the secondary data sources button needs to be 
	 * 		   enabled when the visualizations editor is shown.
	 */
	private boolean doRenderSecondaryDataSourcesButton()
	{
		VisualizationList visList = _editorBean.getAvailableVisualizations();
		if (visList != null)
		{
			for (int i = 0; i < visList.size(); i++)
			{
				// A maximum of zero or less means the visualization takes no secondary source.
				if (visList.getVisualization(i).getMaxSecondaryProviders() > 0)
					return true;
			}
		}
		
		return false;
	}
	
    /**
     * Initializes the shopping cart with all its properties.
     */
    protected void initializeCart(Cart cart)
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "initializeCart");

        cart.initializeCart();
        
        cart.setProperty("outputMode", Boolean.TRUE);
        cart.setProperty("searchAvailable", Boolean.FALSE);
        cart.setProperty("matchCaseAvailable", Boolean.FALSE);
        cart.setProperty("upAndDownAvailable", Boolean.TRUE);
        cart.setProperty("multiSelect", Boolean.TRUE);
        cart.setProperty("availableItemsAvailable", Boolean.FALSE);
        cart.setProperty("addAllAvailable", Boolean.FALSE);
        cart.setProperty("removeAllAvailable", Boolean.FALSE);
        cart.setProperty("availableSize", 10);
        cart.setProperty("selectedSize", 10);


        // The fourth argument tells the client add handler whether an added item stays in the
        // available list. It has to agree with the server-side filtering in renderCart, or the
        // list would change shape after the first add.
        String selectedParamDefaultValue = (isItemKeptInCartAvailable() ? "true" : "false");
        cart.setProperty("addArgumentList", new String[] {"ralrerix.bone('" + getID() + "').AddOptionsToList", 
        		"'" + AVAILABLE_VISUALIZATIONS_NAME + "'", "'" + SELECTED_VISUALIZATIONS_NAME + "'", selectedParamDefaultValue, "true"});
        // Removing never keeps a copy in the selected list, so both of its flags are always
        // "false", whatever the preference says.
        cart.setProperty("removeArgumentList", new String[] {"ralrerix.bone('" + getID() + "').AddOptionsToList", 
        		"'" + SELECTED_VISUALIZATIONS_NAME + "'", "'" + AVAILABLE_VISUALIZATIONS_NAME + "'", "false", "false"});
        
        cart.setProperty("moveSelectedUp", new String[] {"ralrerix.bone('" + getID() + "').MoveOptionsInListUp", 
                "'" + SELECTED_VISUALIZATIONS_NAME + "'"});
        
        // Add the cart action of down movement of selected items (in the list).
        cart.setProperty("moveSelectedDown", new String[] {"ralrerix.bone('" + getID() + "').MoveOptionsInListDown", 
                "'" + SELECTED_VISUALIZATIONS_NAME + "'"});

        // These names must match AVAILABLE_VISUALIZATIONS_NAME and SELECTED_VISUALIZATIONS_NAME as
        // used in the argument lists above, because the client code looks up both lists by these
        // names.
        cart.setProperty("availableArgumentName", AVAILABLE_VISUALIZATIONS_NAME);
        cart.setProperty("selectedArgumentName", SELECTED_VISUALIZATIONS_NAME);

        // Use the titles for the options.
        cart.setProperty("optionTitleValue", true);

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "initializeCart");
    }

	/**
	 * Gets the value of the preference that indicates whether items kept in 
	 * the cart must be made available again after being selected.
	 * 
	 * @return True if a selected item must be available again, false otherwise.
	 */
	private boolean isItemKeptInCartAvailable() 
	{
		boolean available = true;

		// Showing list names overrides the cart preference and keeps selected items available, so
		// the cart is never left holding a list title with nothing under it.
		if (isTrue(showListNameOnCart))
		{
			// When the list names are shown on the cart, the preference is 
			// ignored and selected items stay available.
			available = true;
		}
		else
		{
			// Otherwise use the cart preference, when it is set.
			String preference = getPreferenceValue("cartItemKeptInCartAvailable");
			if ((preference != null) && (preference.length() > 0))
	        {
				// Any non-empty value other than "1" turns availability off. A missing or empty
				// preference keeps the default of true.
				available = "1".equals(preference);
	        }
		
		}
		return available;
	}

	
	/**
	 * Initializes all the help information.
	 */
	protected void initHelp(Editor editor)
    {
        // Help type is always "user".
        _helpType = "user";
        
        // Set the topic to use.
        String helpTopic = "Adding_custom_visualizations_to_documents.htm";
        // Scopes 1 and 2 use the reports help topic. Every other scope falls back to the documents
        // topic.
        if ((_editorBean.getScope() == 2) ||
            (_editorBean.getScope() == 1)    )
        {
            helpTopic  = "Adding_custom_visualizations_to_reports.htm"; 
        }

        _helpTopic = helpTopic;

        editor.setHelpType(_helpType);
        editor.setHelpTopic(_helpTopic);
    }
	
	/**
     * Returns the JavaScript implementation class name for the visualizations
     * editor bone.
     */
	protected String getScriptClass()
	{
		String scriptClass = "mstrVisualizationsEditorImpl";
    	
    	if (Log.logger.isLoggable(Level.FINE))
    		Log.logger.logp(Level.FINE,
    					    CLASS_NAME, "getScriptClass", 
    					    "Property value", scriptClass);
    	
		return scriptClass;
	}

    public String getDescription()
    {
        String str = "This transform used by the visualizations editor bean, allows the user to enable visualizations and " +
                     "specify a list of visualizations for reports and report writer documents.";
        
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASS_NAME, "getDescription",
                            "Property value", str);
        return str;
    }
}
