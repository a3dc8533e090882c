/*
 * Renders an editor where the user picks which forms of an attribute appear, and in what order.
 * The output can include a select list of attributes with an image submit button, then a cart with
 * an available box and a selected box of forms, then hidden inputs for the add, remove, up, down
 * and OK events. initializeTransform must run first: it stores the bean that every render method
 * reads, and it sets the title and width. initializeImages builds the button image path, and
 * getCart creates and configures the cart once on first use. renderCart sorts the bean's
 * form-element strings into available or selected, and orders the selected ones by position.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AttributeFormsEditorBean;
import com.ralrerix.web.app.gui.Cart;
import com.ralrerix.web.app.gui.CartElementWebAttributeForm;
import com.ralrerix.web.app.gui.CartElements;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.utils.AttributeFormsElement;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.LayoutTransform;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class AttributeFormsEditorTransform extends AbstractEditorTransform implements LayoutTransform {
	/**
	 * Holds an image file name only; initializeImages later puts the image resource folder in
	 * front of it.
	 */
	public FormalParameter goImage = addFormalParameter(
			"goImage",
			1,
			"IconCheck_colored.gif",
			"Indicates the image to use for the submit button.");
			
	/**
	 * Default 8; initializeCart passes this value through unchanged as the cart's availableSize
	 * property.
	 */
	public FormalParameter availableSize = addFormalParameter(
			"availableSize",
			2,
			new Integer(8),	
			"Specifies the size of the Available listbox of the shopping cart.");
			
	/**
	 * Full image path used by renderSubmitButton, so initializeImages must run before rendering.
	 */
	private String _goImage;


	/**
	 * Set by initializeTransform; every render and cart method dereferences it.
	 */
	private AttributeFormsEditorBean _attFormsEditorBean;
	/**
	 * Cache filled by getCart, so the factory call and initializeCart happen once per transform
	 * instance.
	 */
	private Cart _cart;
	
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.AttributeFormsEditorTransform";

	/**
	 * The scriptClass value matches the mstrAttFormsImpl.js file loaded in initializeTransform,
	 * and the wait image is marked as not used.
	 */
	public AttributeFormsEditorTransform() {
		this.scriptClass.setValue("mstrAttFormsImpl");
		this.setAnnotation(this.availableSize, FormalParameterAnnotation.USABLE);
		this.setAnnotation(this.goImage, FormalParameterAnnotation.USABLE);
		this.setAnnotation(this.imgWait, FormalParameterAnnotation.NOT_USED);

	}
	
	/**
	 * super runs before the cast; a bean that is not an AttributeFormsEditorBean throws
	 * ClassCastException here.
	 */
	public void initializeTransform(Transformable bean) {
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME,"initializeTransform");
		}
		
		super.initializeTransform(bean);
		this._attFormsEditorBean = (AttributeFormsEditorBean)bean;
		
		//title bar: set default value if needed
		if (this.titleLabel.getValue().equals(this.titleLabel.getDefaultValue())) {
		    // The title is only replaced while it still equals its default. When the attribute
		    // list is hidden, only one attribute is being edited, so its name is appended, for
		    // example "<descriptor 2890> - Region".
		    if (!_attFormsEditorBean.getShowAttributeList()) {
			    this.titleLabel.setValue(this.getDescriptor(2890) + " - " + _attFormsEditorBean.getAttribute().getName());
		   } else {
			    this.titleLabel.setValue(this.getDescriptor(2890));
		    }
		           
		}
		     
		//init script files
		this.addDynamicScriptFile("AttForms.js", "AttFormsScript");
		this.addDynamicScriptFile("mstrAttFormsImpl.js", "mstrAttFormsImplScript");
		
		//set default width
		if (isDhtml()){
		    // Only DHTML output whose width is still the default gets a new one: 400 when
		    // modify-report-list is available, otherwise 200. setWidth then applies the chosen
		    // string.
		    if (((String)this.width.getValue()).compareTo((String)this.width.getDefaultValue()) == 0) {
		        if (_attFormsEditorBean.isFeatureAvailable("modify-report-list"))
		            this.width.setValue("400");
		        else
			        this.width.setValue("200");
			    this.setWidth((String)this.width.getValue());
		    }
		}
		
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME,"initializeTransform");
		}
	}

	public void initializeImages() {
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME,"initializeImages");
		}

		super.initializeImages(); //don't remove
		String resPath = this.getResourcesFolder("Image");
		
		// If goImage keeps its default and resPath is "images/", _goImage becomes
		// "images/IconCheck_colored.gif".
		if (this.goImage != null)
			this._goImage = (String)this.goImage.getValue();
			
		this._goImage = resPath + _goImage;

		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME,"initializeImages");
		}
	}
	
	/**
	 * Called only from getCart, on the freshly created cart; initializeCart runs before any
	 * property is set.
	 */
	protected void initializeCart(Cart cart) {
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME,"initializeCart");
		}

		cart.initializeCart();
		
		//set all needed properties.
		cart.setProperty("outputMode", this.isDhtml() ? Boolean.TRUE : Boolean.FALSE);
		cart.setProperty("searchAvailable", Boolean.FALSE);
		cart.setProperty("matchCaseAvailable", Boolean.FALSE);
		
		cart.setProperty("availableLabel", this.getDescriptor(2893));
		cart.setProperty("selectedLabel", this.getDescriptor(2894));
		cart.setProperty("upAndDownAvailable", Boolean.TRUE);
		cart.setProperty("availableSize", availableSize.getValue());
		
		cart.setProperty("multiSelect", Boolean.FALSE);
		
		// The available box is switched off (availableItemsAvailable false) when the bean lacks
		// modify-report-list or its target bean reports is-view-report.
		if (!_attFormsEditorBean.isFeatureAvailable("modify-report-list") || 
		     _attFormsEditorBean.getTargetBean().isFeatureAvailable("is-view-report") )
			cart.setProperty("availableItemsAvailable",Boolean.FALSE);

		cart.setProperty("availableArgumentName", "AvailableForms");
		cart.setProperty("selectedArgumentName", "SelectedForms");
		// The add, remove, up and down argument names are the event ids 69003 to 69006, the same
		// ids renderHiddenInputs looks up on the bean.
		cart.setProperty("addArgumentName", String.valueOf(69003));
		cart.setProperty("removeArgumentName", String.valueOf(69004));
		cart.setProperty("upArgumentName", String.valueOf(69005));
		cart.setProperty("downArgumentName", String.valueOf(69006));
		cart.setProperty("disableIDFromSelectedBox", Boolean.TRUE);
		
		// Each array gives a script function name followed by its already-quoted argument, such as
		// AddOptionsToTable with 'AvailableForms'.
		cart.setProperty("addArgumentList", new String[] {"AddOptionsToTable", "'AvailableForms'"});
		cart.setProperty("removeArgumentList", new String[] {"AddOptionsToList", "'AvailableForms'"});
		
		cart.setProperty("moveSelectedUp", new String[] {"MoveRowInTableUp"});
		cart.setProperty("moveSelectedDown", new String[] {"MoveRowInTableDown"});
		
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME,"initializeCart");
		}
	}

	public Class getSupportedBeanType() {
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE,CLASS_NAME,"getSupportedBeanType","Property value");
		}

		return AttributeFormsEditorBean.class;
	}
	
	/**
	 * Lazily builds the cart from the bean's app context, so it needs initializeTransform to have
	 * run.
	 */
	protected Cart getCart() {
		if (this._cart == null) {
			this._cart = GuiElementFactory.getInstance().newCartAttForms(_attFormsEditorBean.getAppContext());
			this.initializeCart(this._cart);
		}
		return this._cart;
	}

	public String getDescription() {
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE,CLASS_NAME,"getDescription","Property value");
		}

		return "This class generates the output for the AttributeFormsEditorBean." +
				" It is used to allow users to select the forms of an attribute to be displayed in a grid.";
	}
	
	public boolean showAttributeList() {
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME,"showAttributeList");
		}

		// Non-DHTML output always shows the list; DHTML output shows it only when the bean asks
		// for it.
		boolean showList = !this.isDhtml() || _attFormsEditorBean.getShowAttributeList();
		
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME,"showAttributeList",Boolean.toString(showList));
		}
		
		return showList;
	}
	/**
	 * Return the events to set the attribute forms of a report.
	 */
	protected WebEvent getAttributeFormsProcessEvent() {
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME,"getAttributeFormsProcessEvent");
		}

		// Event 69001's argument name also names the attribute select, which ties the chosen
		// attribute to this event.
		WebEvent event = _attFormsEditorBean.getWebEvent(69001);

		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME,"getAttributeFormsProcessEvent",event);
		}

		return event;
	}	
	
	/**
	 * Renders the attribute list with its submit button and the
	 * shopping cart of attribute forms.
	 */
	public void renderEditorContents(MarkupOutput out) {
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME,"renderEditorContents",out);
		}
  
        // When renderLayout returns false, a fallback table is built inside the div. Hidden inputs
        // are added and the div is rendered in either case, so the event inputs are always
        // present.
        Tag divTagAroundContents = getDivTagAroundContents();
		if (!renderLayout(divTagAroundContents.getContent())){		
		TableTag tag = getTagsFactory().newTableTag();
		tag.setCellSpacing("1");
		
		//add the table tag into the div tag that contains the contents
		divTagAroundContents.addChild(tag);

		//Render the Attribute List
		if (this.showAttributeList()) {
			// One nowrap, top-aligned cell holds the label, the attribute select and the submit
			// button, so they sit on one line.
			RowTag rowTag = tag.addRow();
			Tag childTag = rowTag.addCell();
			childTag.setAttribute("nowrap", "");
			childTag.setAttribute("valign", "TOP");
			childTag.getContent().append(this.getDescriptor(2892));
			this.renderAttributeList(childTag.getContent());
			
			this.renderSubmitButton(childTag.getContent());		
		}
		
		// The cart row is always added in the fallback table, whether or not the attribute list is
		// shown.
		RowTag rowTag = tag.addRow();

		Tag childTag = rowTag.addCell();
		this.renderCart(childTag.getContent());
		}
		
		this.renderHiddenInputs(divTagAroundContents.getContent());
		
		divTagAroundContents.render(out);

		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME,"renderEditorContents");
		}
	}
	
	/**
	 * Renders a listbox with all the attributes in the grid.
	 * User can select another attribute and display their attributes forms, in
	 * the grid
	 * @param output
	 */
	public void renderAttributeList(MarkupOutput output) {
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME,"renderAttributeList",output);
		}
		
		SelectTag tag = getTagsFactory().newSelectTag();
		
		//get the event on the Bean and use its ArgumentName
		String argumentName = this.getAttributeFormsProcessEvent().getArgumentName(69001);
		// The id is set only for DHTML, but the name is always set so that form posts carry the
		// value.
		if (this.isDhtml()) 
			tag.setId(argumentName);
		
		tag.setAttribute("name", argumentName);
		
		ArrayList attributeList = _attFormsEditorBean.getAttributeList();
		WebAttribute attribute;
		WebAttribute targetAttribute = _attFormsEditorBean.getSelectedAttribute();
		//go across the attribute list to render the scrolling list
		for (int i = 0; i< attributeList.size(); i++) {
			attribute = (WebAttribute)attributeList.get(i);
			Tag child = tag.addOption();
			child.setAttribute("value",attribute.getID());
			child.getContent().appendHtml(attribute.getDisplayName());
			// IDs are compared case-insensitively; the option matching the bean's selected
			// attribute is preselected.
			if (attribute.getID().equalsIgnoreCase(targetAttribute.getID()))
				child.setAttribute("selected","true");
		}
		
		// An empty attribute list still yields one selected option, with value -1 and descriptor
		// 181 as its text.
		if (attributeList.isEmpty()) {
			Tag child = tag.addOption();
			child.setAttribute("value","-1");
			child.getContent().append(this.getDescriptor(181));
			child.setAttribute("selected", "true");
		}
		
		//Render the scrolling list
		tag.render(output);
		
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME,"renderAttributeList");			
		}
	}
	
	public void renderSubmitButton(MarkupOutput output) {
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME,"renderSubmitButton",output);
		}
		
		
		Tag tag = null;
		
		// The input's name is 69002, the same id as the OK event that renderHiddenInputs emits;
		// the button is 22 by 21.
		tag = HTMLHelper.newInputImage(String.valueOf(69002), this._goImage, "22", "21", this.getDescriptor(110),this.newNamespaceEncoder());
		tag.setAttribute("align", "absmiddle");
		
		tag.render(output);
		
		
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME,"renderSubmitButton");			
		}		
	}
	

	
	/**
	 * Renders the shopping cart.
	 * @param output
	 */
	public void renderCart(MarkupOutput output) {
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME,"renderCart",output);
		}
		
		Cart cart = getCart();
		CartElements availableElements = new CartElements();
		CartElements selectedElements = new CartElements();
		
		//get the form elements and the attribute forms of the attribute
		Vector attFormsVector = _attFormsEditorBean.getAttFormsVector();
		WebAttributeForms attForms = _attFormsEditorBean.getAttributeForms();
		
		// If either bean value is null, a warning is logged and the cart renders with both boxes
		// empty.
		if (attFormsVector != null && attForms != null){
			//create a hashtable where to put the selected attribute forms
			//the key is the position of the selected atr form
			Hashtable selectedAttForms = new Hashtable();
			
			for (int i = 0; i< attFormsVector.size(); i++) {
				// Each vector entry is a string parsed by AttributeFormsElement into an
				// on-workspace flag, form id, position and on-view flag.
				AttributeFormsElement formElement = new AttributeFormsElement((String)attFormsVector.get(i));
				// Forms not on the workspace go to the available box. They are matched by a
				// linear, case-insensitive ID search, and an entry with no matching form is
				// dropped.
				if (!formElement.isOnWs()){ //available forms for the attribute
					//search for the attribute form on the list
					WebAttributeForm attForm = null;
					for (int j = 0; j < attForms.size(); j++) {
						if (attForms.get(j).getID().equalsIgnoreCase(formElement.getAttributeFormId())) {
							attForm = attForms.get(j);
							break;
						}
					}
					if (attForm != null)
						availableElements.add(new CartElementWebAttributeForm(attForm));
				} else { //selected forms
					// Keyed by position, so a duplicate position replaces the earlier entry. The
					// loop below reads keys "1" up to the count of stored entries, so positions
					// "2" and "1" render in the order 1, 2.
					selectedAttForms.put(formElement.getPosition(), formElement);
				}
			}
			//display the selected forms in the selected box
			for (int i = 1; i<=selectedAttForms.size(); i++) {
				AttributeFormsElement formElement = (AttributeFormsElement)selectedAttForms.get(String.valueOf(i));
				if (formElement != null) {
					//find the attribute form
					WebAttributeForm attForm = null;
					for (int j = 0; j < attForms.size(); j++) {
						if (attForms.get(j).getID().equalsIgnoreCase(formElement.getAttributeFormId())) {
							attForm = attForms.get(j);
							break;
						}
					}
					if (attForm != null) {
						//find if it is on view. if so add the corresponding style
						CartElementWebAttributeForm cartElement = new CartElementWebAttributeForm(attForm);
						// The on-view flag is copied to the cart element so the cart can style it
						// differently.
						if (formElement.isOnView())
							cartElement.setIsOnView(true);
						selectedElements.add(cartElement);
					}
				}
			}
		} else Log.logger.logp(Level.WARNING, CLASS_NAME, "renderCart", "Cannot render attribute forms list.  Attribute Forms or Form Elements are null.");
			
		// The cart is rendered even when both element lists are empty.
		cart.renderCart(output, availableElements, selectedElements);
		
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME,"renderCart");
		}
	}
	
	/**
	 * Emits hidden inputs for five events in a fixed order (add, remove, up, down, OK), matching
	 * the ids configured on the cart and the submit button.
	 */
	protected void renderHiddenInputs(MarkupOutput output) {
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME,"renderHiddenInputs",output);
		}
		
		//create a list of hidden input and call the helper method to create these hidden inputs
		ArrayList eventsList = new ArrayList();
		WebEvent addEvent = _attFormsEditorBean.getWebEvent(69003);
		WebEvent removeEvent = _attFormsEditorBean.getWebEvent(69004);
		WebEvent upEvent = _attFormsEditorBean.getWebEvent(69005);
		WebEvent downEvent = _attFormsEditorBean.getWebEvent(69006);
		WebEvent okEvent = _attFormsEditorBean.getWebEvent(69002);
		
		eventsList.add(addEvent);
		eventsList.add(removeEvent);
		eventsList.add(upEvent);
		eventsList.add(downEvent);
		eventsList.add(okEvent);
		HTMLHelper.generateHiddenInputsForEventList(output, getContainerServices(), 0, eventsList, true, newNamespaceEncoder());
		
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME,"renderHiddenInputs");
		}
	}

}
