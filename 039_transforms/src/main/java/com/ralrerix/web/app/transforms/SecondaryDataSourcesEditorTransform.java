/*
 * Renders the body of an editor for choosing secondary data sources as a two-list cart of
 * available and selected sources, unless a custom layout is rendered instead. initializeTransform
 * must run first: it stores the bean that getCart, renderCart and setBoneProperties read, and it
 * registers the client scripts. The cart is built lazily by getCart and kept in _cart.
 * setBoneProperties reads button classes from _cart directly, so the cart must already exist, for
 * example after renderCart, when the bone properties are set.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.SecondaryDataSourcesEditorBean;
import com.ralrerix.web.app.gui.Cart;
import com.ralrerix.web.app.gui.CartElementBasic;
import com.ralrerix.web.app.gui.CartElements;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.rw.RWUnitDef;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.LayoutTransform;

import java.util.List;

/**
 * This class contains the API for the contents of Secondary Data Source Editor. 
 */
public class SecondaryDataSourcesEditorTransform extends AbstractEditorTransform implements LayoutTransform
{
    /**
     * Stays null until the first getCart call, then is reused for the life of this transform.
     */
    private Cart _cart = null;
    private SecondaryDataSourcesEditorBean _editorBean = null;
    
    /**
     * Source class name passed to every log call in this class.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.SecondaryDataSourcesEditorTransform";
    /**
     * Sent to the client as the available section id and given to the cart as the available
     * argument name, so both sides name the same list.
     */
    private static final String AVAILABLE_SOURCES_NAME = "AvailableSources";
    private static final String SELECTED_SOURCES_NAME = "SelectedSources";
    
    /**
     * @see com.ralrerix.web.app.transforms.AbstractEditorTransform#renderEditorContents(com.ralrerix.web.beans.MarkupOutput)
     */
    @Override
    public void renderEditorContents(MarkupOutput output)
    {
        // Default cart markup is produced only when renderLayout reports that no layout was
        // rendered.
        if (!(renderLayout(output)))
        {
            renderCart(output);
        }
    }
    
    @Override
    public void initializeTransform(Transformable transformableBean) {
        super.initializeTransform(transformableBean);
        // The cast throws ClassCastException for any other bean type; getSupportedBeanType
        // declares the expected type.
        _editorBean = (SecondaryDataSourcesEditorBean)transformableBean;
        // Builds the script name from getScriptClass: "mstrSecondaryDataSourcesImpl.js" is
        // registered under "mstrSecondaryDataSourcesImplScript".
        addDynamicScriptFile(getScriptClass() + ".js", getScriptClass() + "Script");
        addDynamicScriptFile("Cart.js", "cartScript");
        addDynamicScriptFile("mstrCartImpl.js", "mstrCartImplScript");
    }

    @Override
    public Class getSupportedBeanType() {
        // The level check avoids the logging call when FINE output is off.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedBeanType",
                    "Property value", SecondaryDataSourcesEditorBean.class);
        }
        return SecondaryDataSourcesEditorBean.class;
    }
    
    /**
     * Sets the Bone properties needed for this object on the client side. 
     */
    @Override
    protected void setBoneProperties(JsonGenerator oJSONBones) {
        oJSONBones.setProperty("cartAvailableSectionId", AVAILABLE_SOURCES_NAME);
        oJSONBones.setProperty("cartSelectedSectionId", SELECTED_SOURCES_NAME);
        // visEditorId is copied unchanged from the current request keys.
        oJSONBones.setProperty("visEditorId", _editorBean.getAppContext().getRequestKeys().getValue("visEditorId"));
        // Reads the _cart field rather than calling getCart, so these four button classes come
        // from a cart created earlier.
        oJSONBones.setProperty("upButtonClass", (String) _cart.getProperty("upCssImage"));
        oJSONBones.setProperty("downButtonClass", (String) _cart.getProperty("downCssImage"));
        oJSONBones.setProperty("addButtonClass", (String) _cart.getProperty("addCssImage"));
        oJSONBones.setProperty("removeButtonClass", (String) _cart.getProperty("removeCssImage"));
        super.setBoneProperties(oJSONBones);
    }

    @Override
    protected String getScriptClass() 
    {
        return "mstrSecondaryDataSourcesImpl";
    }
    
    /**
     * Return the cart used by this editor. It will be initialized first if
     * it isn't ready.
     * @return the initialized cart
     */
    protected Cart getCart() 
    {
        if (_cart == null) {
            // Uses the bean's app context, so initializeTransform must have stored the bean first.
            _cart = GuiElementFactory.getInstance().newCart(_editorBean.getAppContext());
            initializeCart(_cart);
        }
        
        return _cart;
    }
    
    /**
     * Renders the cart for selecting data providers.
     */
    @SuppressWarnings("unchecked")
    public void renderCart(MarkupOutput output) 
    {
        // drop target for available data sources
        Tag targetDiv = getTagsFactory().newDivTag();
        // Tags the div with the "dataProvider" command id, and its id joins this transform's id
        // with "obDataProvider".
        targetDiv.setAttribute("cmdid", "dataProvider");
        targetDiv.setId(getID() + "obDataProvider");
        targetDiv.setCssClass("targetDiv");

        Cart cart = getCart();
        
        CartElements viewElements = new CartElements();
        CartElements selectedElements = new CartElements();
        
        try {
            // selected data sources in the cart
            List selectedSources = _editorBean.getSelectedSources();            
            if (selectedSources != null) {
                for (int i = 0; i < selectedSources.size(); i++) {
                    RWUnitDef selectedSource = (RWUnitDef)selectedSources.get(i);
                    // Each cart element uses the unit's key as its identifier and the unit's name
                    // as its label.
                    selectedElements.add(new CartElementBasic(selectedSource.getKey(), selectedSource.getName()));
                }
            }
            
            // available data sources in the cart
            List availableSources = _editorBean.getAvailableSources();
            if (availableSources != null) {                
                for (int i = 0; i < availableSources.size(); i++) {
                    RWUnitDef availableSource = (RWUnitDef)availableSources.get(i);
                    CartElementBasic availableSourceElement = new CartElementBasic(availableSource.getKey(), availableSource.getName());
                    // don't add to the cart if the data source is selected
                    if (!selectedElements.containsObject(availableSourceElement)) {
                        viewElements.add(availableSourceElement);
                    }
                }
            }
        
            // The cart writes into the div's content, so its markup ends up inside the drop
            // target.
            cart.renderCart(targetDiv.getContent(), viewElements, selectedElements); 
        }catch (WebBeanException wexcep){
            // The exception is only logged, and rendering continues.
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderCart", "Error rendering cart", wexcep);
        }

        // Runs in every case, so after a failure the div is still emitted, possibly without cart
        // markup.
        targetDiv.render(output);
    }
   
    /**
     * Initializes the Cart.
     */
    protected void initializeCart(Cart cart) {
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
        cart.setProperty("availableStyle", "width: 100%;");
        cart.setProperty("selectedStyle", "width: 100%;");
        
        // Prefix of the client-side cart calls.
        String bonePrefix = "ralrerix.bone('" + getID() + "').cart.";
        // Each array holds a client method name and a flag argument: add passes "false" and remove
        // passes "true" to updateCartSelections, while up passes "true" and down passes "false" to
        // moveCartSelections.
        cart.setProperty("addArgumentList", new String[]{bonePrefix + "updateCartSelections", "false"});
        cart.setProperty("removeArgumentList", new String[]{bonePrefix + "updateCartSelections", "true"});
        cart.setProperty("moveSelectedUp", new String[]{bonePrefix + "moveCartSelections", "true"});
        cart.setProperty("moveSelectedDown", new String[]{bonePrefix + "moveCartSelections", "false"});

        // These names match the section ids that setBoneProperties sends, so the client script
        // finds the same lists.
        cart.setProperty("availableArgumentName", AVAILABLE_SOURCES_NAME);
        cart.setProperty("selectedArgumentName", SELECTED_SOURCES_NAME);
    }
    
    public String getDescription() 
    {
        return "Transform used to display the content of the Secondary Data Providers editor.";
    }

}
