/*
 * Renders a qualification widget for one attribute's forms through a tree-cart expression.
 * initializeTransform configures the cart: a one-row form list, an operator type taken from the
 * qualification bean or defaulting to 1, operator value 17, OK-button script built from the cart's
 * argument names, an operator-change script, and a calendar for DHTML.
 * renderAttributeQualification then hands the bean's attribute, if any, to the cart. The cart and
 * calendar are created lazily through the factory and stay null without an app context.
 * initializeTransform calls setProperty on the cart straight away, so it needs the bean's app
 * context to be present.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.SimpleListObj;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.AttributeFormsEditorBean;
import com.ralrerix.web.app.beans.AttributeFormsQualificationBean;
import com.ralrerix.web.app.gui.GGCalendar;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.gui.TreeCartExpression;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.transform.FormalParameterAnnotation;

public class AttributeFormsQualificationTransform extends AbstractEditorTransform {

	//instance variables
	private AttributeFormsEditorBean _attFormsEditorBean;
	/**
	 * Set only when the bean is an AttributeFormsQualificationBean; null otherwise, and the code
	 * then falls back to default operator settings.
	 */
	private AttributeFormsQualificationBean _attFormsQualificationBean;
	/**
	 * Created and initialized by getCartExpression, then configured in initializeTransform before
	 * any rendering.
	 */
	private TreeCartExpression _cart;
	/**
	 * Cached by getCalendar; stays null while no app context is available.
	 */
	private GGCalendar _calendar = null;
	
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.AttributeFormsQualificationTransform";

	public AttributeFormsQualificationTransform() {
		super();
		this.editorElements.setValue(new Integer(101));
		this.scriptClass.setValue("mstrTreeAttributeFormsQualificaionImpl");
		// okJS is marked ignored because initializeTransform overwrites its value with the
		// generated script.
		this.setAnnotation(this.okJS, FormalParameterAnnotation.IGNORED);
		this.setAnnotation(this.imgWait, FormalParameterAnnotation.NOT_USED);
	}
	
	public void initializeTransform(Transformable bean)	{
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "initializeTransform", bean);
		}

		// super runs first, and the cast follows; a bean of another type throws
		// ClassCastException.
		super.initializeTransform(bean);
		
		this._attFormsEditorBean = (AttributeFormsEditorBean)bean;
		if (bean instanceof AttributeFormsQualificationBean) {
			_attFormsQualificationBean = (AttributeFormsQualificationBean)bean;
		}
		
		// getCartExpression has already called initializeCart, so the properties set below are not
		// reset afterwards.
		this._cart = getCartExpression();
		
		//add dhtml properties
		this._cart.setProperty("outputMode", this.isDhtml() ? Boolean.TRUE:Boolean.FALSE);

		//specify which list box has to be filled with the selected attribute
		this._cart.setProperty("availableArgumentName", "attributeFormList");
		this._cart.setProperty("availableSize", new Integer(1));
		this._cart.setProperty("multiSelect", Boolean.FALSE);
		this._cart.setProperty("expandAttributeForms", Boolean.TRUE);
		
		// The hidden forms property is set only when the bean returns a non-null value.
		if (_attFormsQualificationBean != null) {
			this._cart.setProperty("operatorType", _attFormsQualificationBean.getOperatorType());
			if (_attFormsQualificationBean.getHiddenAttributeForms() != null)
				this._cart.setProperty("HiddenAttributeForms", _attFormsQualificationBean.getHiddenAttributeForms());
		}
		else this._cart.setProperty("operatorType", new Integer(1));
		
		this._cart.setProperty("operatorValue", new Integer(17));
		
		//Specify the js code to execute when the user clicks on the OK button
		String jsString = "addAttributeQualification('" 
		      + (String)this._cart.getProperty("availableArgumentName")+"', '"
			  + (String)this._cart.getProperty("operatorArgumentName")+"', '"
			  + (String)this._cart.getProperty("inputArgumentName")+"');\n";
			  
		// operatorArgumentName and inputArgumentName are read from the cart and not set here. With
		// names a, o and i, okJS becomes addAttributeQualification('a', 'o', 'i');.
		this.okJS.setValue(jsString);
		
		//Specify the ops on change JS to execute
		this.addDynamicScriptFile("mstrTreeAttributeFormsQualificaionImpl.js", "mstrTreeAttributeFormsQualificaionImplScript");
		// The first element is the function name and the rest are quoted arguments;
		// 'calendar_button' matches the button name given to the calendar below.
		String[] opsOnChangeArgs = new String[]{"hideExpressionValueTextbox", "'"+this._cart.getProperty("operatorArgumentName")+"'",
				"'"+this._cart.getProperty("inputArgumentName")+"'", "'calendar_button'", "'"+this._cart.getProperty("availableArgumentName")+"'"};
		
		this._cart.setProperty("opsOnChangeJS", opsOnChangeArgs);
		
		//set the calendar
		if (this.isDhtml()) {
			// The calendar is attached only for DHTML output, and skipped if the app context
			// yields none.
			GGCalendar calendar = getCalendar();
			if (calendar != null) {
				calendar.setCalendarButtonName("calendar_button");
				this._cart.setCalendar(calendar);
			}
		}


		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "initializeTransform");
		}
	}
	
	/**
	 * Uses the transform's own app context, unlike createCartExpression, which uses the bean's.
	 */
	private GGCalendar getCalendar(){
		if(Log.logger.isLoggable(Level.FINEST)) {
			Log.logger.entering(CLASS_NAME, "getCalendar");
		}

		AppContext appContext = getAppContext();
		if (this._calendar == null && appContext != null){
			this._calendar = GuiElementFactory.getInstance().newCalendar(appContext);
		}

		if(Log.logger.isLoggable(Level.FINEST)) {
			Log.logger.exiting(CLASS_NAME, "getCalendar", this._calendar);
		}

		return this._calendar;
	}
	
	public String getDescription() {
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getDescription");
		}

		String description = "This transform renders the attribute forms qualification form.";

		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getDescription", description);
		}

		return description;
	}
	
	public Class getSupportedBeanType() {
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getSupportedBeanType");
		}

		Class supportedBeanClass = AttributeFormsEditorBean.class;
		
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getSupportedBeanType", supportedBeanClass);
		}

		return supportedBeanClass;
	}
	
	/**
	 * Renders the attribute forms qualification form.
	 * @param output Where to put the rendered text.
	 */
	public void renderEditorContents(MarkupOutput output) {
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME,"renderEditorContents",output);
		}
		
		renderAttributeQualification(output);

		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME,"renderEditorContents");
		}
	}
	
    /**
     * Renders the cart qualification widget
     * @param output
     */
    public void renderAttributeQualification(MarkupOutput output) {
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME,"renderAttributeQualification",output);
        }
        
		// The list holds at most one attribute and stays empty when the bean has none.
		WebAttribute atr = _attFormsEditorBean.getAttribute();
		
		SimpleListObj selectedElementsList = new SimpleListObj();
		//only one attribute
		if (atr != null)
			selectedElementsList.add(atr);
		
		this._cart.renderAttributeFormQualification(output, selectedElementsList.elements());
		
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME,"renderAttributeQualification");
        }
    }
	
    protected TreeCartExpression getCartExpression() {
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME,"getCartExpression");
        }
        
	    // The cart is created and initialized once; a null result is cached as null and retried on
	    // the next call.
	    if(_cart == null) {
			_cart = createCartExpression();
			
			if (_cart != null)
				_cart.initializeCart();
	    }
        
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME,"getCartExpression",_cart);
        }
        return _cart;
    }
    

    
    /**
     * Returns null when the bean has no app context.
     */
    protected TreeCartExpression createCartExpression() {
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME,"createCartExpression");
        }
        
        TreeCartExpression cart = null;
        AppContext appContext = _attFormsEditorBean.getAppContext();
	    if (appContext != null){
		    cart = GuiElementFactory.getInstance().newTreeCartExpression(appContext);
	    }

        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME,"createCartExpression", cart);
        }
        return cart;
    }
    
	
}
