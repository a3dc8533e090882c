package com.ralrerix.web.app.gui;

import com.ralrerix.web.app.utils.ClientSideHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.tags.Tag;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * Cart that renders its available and selected lists as nested divs and registers a client-side
 * bone that handles them.
 */
public class DivBasedCartImpl extends CartImpl
{
  private static final String CLASSNAME = DivBasedCartImpl.class.getName();

  private ClientSideHelper _clientSideHelper;

  /**
   * Returns the following attributes that apply to the shell div. Subclasses can
   * add or overwrite certain attributes.
   * 1. id
   * 2. name
   * 3. scriptClass = mstrDivBasedCartImpl
   * @return the attribute map for the shell div
   */
  protected Map generateShellDivAttributes()
  {
    // A fresh map is built on each call, so subclasses may change it freely without affecting
    // other renders.
    HashMap attributes = new HashMap();
    attributes.put("id", getName());
    attributes.put("name", getName());
    attributes.put("scriptClass", "mstrDivBasedCartImpl");
    return attributes;
  }

  /**
   * This is the main method where the cart is rendered.
   * The cart output is wrapped in a shell div and the client-side bone is registered:
   * <div id="..." name="..." scriptClass="mstrDivBasedCartImpl">
   *   <div class='cartAvailableDiv' ty="1">
   *     <div isCartElement="1" class="divCartElement" id="...">element 1</div>
   *     ...
   *   </div>
   *   <div class='cartSelectedDiv' ty="2">
   *     <div isCartElement="1" class="divCartElement" id="...">element 1</div>
   *     ...
   *   </div>
   * </div>
   */
  protected void renderGenericCart(MarkupOutput out, Object availableElements, Object selectedElements)
  {
    // The shell div carries the id that the bone is registered under, so the bone script must go
    // inside it.
    Tag cart =getTagsFactory().newDivTag();
    cart.setAttributes(generateShellDivAttributes());
    cart.addChild(getCartOutput(availableElements, selectedElements));
    
    // The registration script is written into the shell's content before render, so it is emitted
    // inside the wrapper div.
    renderRegisterBone(cart.getContent());
    
    cart.render(out);
  } 
  
  public void renderSearch(MarkupOutput out)
  {
    super.renderSearch(out);
    renderClearSearch(out);
  } 

  public void renderClearSearch(MarkupOutput out)
  {
    // Unboxed directly: a missing "enableClearSearch" property throws instead of being read as
    // false.
    if ((Boolean)getProperty("enableClearSearch"))
    {
      Tag clearDiv = getTagsFactory().newDivTag();
      clearDiv.setId("clearSearch");
      // Starts hidden; the client script is expected to show it once a search is active.
      clearDiv.setStyle("display: none;");
      
      Tag clearAnchor = getTagsFactory().newAnchorTag();
      clearAnchor.setAttribute("href", "#");
      clearAnchor.setCssClass("mstrLink");
      clearAnchor.addTextChild(getDescriptor(2902));      
      clearDiv.addChild(clearAnchor);
      clearDiv.render(out);
    } 
	}

  void renderRegisterBone(MarkupOutput out)
  {
    getClientSideHelper().addScriptDependency("mstrDivBasedCartImpl.js", "mstrDivBasedCartImplScript");
    setBoneProperties(getClientSideHelper().getBonePropertiesGenerator());    
    // The script dependency and bone properties must be set before this call, or the generated
    // registration lacks them.
    getClientSideHelper().generateRegisterBoneJS(out, getName());
  }

  protected void setBoneProperties(JsonGenerator gen)
  {
    gen.setProperty("defaultAvailable", (String) getProperty("sharedAvailableArgumentName"));
    // Throws NullPointerException if "allowMultipleAdd" is not set.
    gen.setProperty("allowMultipleAdd", ((Boolean) getProperty("allowMultipleAdd")).booleanValue());
  }

  /**
   * The rendering of the "available" portion of the widget.
   * <div id="..." ty="1" class="cartAvailableDiv">
   *   <div isCartElement="1" class='divCartElement' id="...">Format Name</div>
   *   <div isCartElement="1" class='divCartElement' id="...">Profit</div>
   * </div>
   */
  public void renderAvailable(MarkupOutput out, CartElements available)
  {
    Tag availableDiv = getTagsFactory().newDivTag();
    availableDiv.setCssClass("cartAvailableDiv");
    availableDiv.setId((String) getProperty("availableArgumentName"));
    // The "ty" value (1 for available, 2 for selected) lets client code tell the two lists apart.
    availableDiv.setAttribute("ty", "1");
    renderCartElements(availableDiv.getContent(), available);
    availableDiv.render(out);
  } 

  /**
   * The rendering of the "selected" portion of the widget.
   * <div id="..." ty="2" class="cartSelectedDiv">
   *   <div isCartElement="1" class='divCartElement' id="...">Revenue</div>
   *   <div isCartElement="1" class='divCartElement' id="...">Cost</div>
   * </div>
   */
  public void renderSelected(MarkupOutput out, CartElements selected)
  {
    Tag selectedDiv = getTagsFactory().newDivTag();
    selectedDiv.setCssClass("cartSelectedDiv");
    selectedDiv.setId((String) getProperty("selectedArgumentName"));
    selectedDiv.setAttribute("ty", "2");
    renderCartElements(selectedDiv.getContent(), selected);
    selectedDiv.render(out);
  } 

  /**
   * Render all elements in a container.
   * <div isCartElement="1" class='divCartElement' id="...">Format Name</div>
   * @param out
   * @param elements
   */
  private void renderCartElements(MarkupOutput out, CartElements elements)
  {
    // Null or empty lists render nothing, leaving the container div empty.
    if ((elements == null) || (elements.isEmpty()))
    {
      return;
    }
    
    for (Enumeration iter = elements.elements(); iter.hasMoreElements();)
    {
      CartElement element = (CartElement)iter.nextElement();
      // Null entries are skipped instead of rendered as empty divs.
      if (element != null)
      {
        Tag elementDiv = getTagsFactory().newDivTag();
        elementDiv.setAttribute("isCartElement", "1");
        elementDiv.setCssClass("divCartElement");
        // The element value becomes the DOM id, so duplicate values in one page produce duplicate
        // ids.
        elementDiv.setAttribute("id", element.getValue());   
                    
        // Prefix, child and suffix write into the element div in that order, so subclass markup
        // surrounds the display name.
        renderItemSpecificPrefix(elementDiv.getContent(), element);
        addChild(elementDiv, element);
        renderItemSpecificSuffix(elementDiv.getContent(), element);
        
        elementDiv.render(out);
      } 
    }
  } 

  void renderItemSpecificPrefix(MarkupOutput output, CartElement element)
  {
    // NOP - subclass handles
  }

  void addChild(Tag div, CartElement element)
  {
    // The true flag is passed with the display name; the shown code does not reveal its exact
    // effect on how the text is written.
    div.addTextChild(element.getDisplayName(), true);
  }

  void renderItemSpecificSuffix(MarkupOutput output, CartElement element)
  {
    // NOP - subclass handles
  } 

  /**
   * Created lazily and reused so every call during one render shares the same helper.
   */
  protected ClientSideHelper getClientSideHelper()
  {
    if (_clientSideHelper == null)
    {
      _clientSideHelper = new ClientSideHelper(getAppContext());
    }
    return _clientSideHelper;
  }
  
  public String getName()
  {
    // The "_cart" suffix makes this name the shell div id and bone name, different from the base
    // widget name.
    return super.getName() + "_cart";
  }
}
