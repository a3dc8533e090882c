/*
 * Wraps an editable object bean found among its children, directs events at it, and adds a save-as
 * dialog bean and its own features manager. Child beans are looked up on demand and cached in
 * fields, and a save-as dialog is created when no such child exists.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.BeanFactory;
import com.ralrerix.web.beans.EditableObjectBean;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebFeatures;

/**
 * Editable object app bean implementation.
 */
class EditableObjectAppBeanImpl extends AbstractPersistableAppComponent implements EditableObjectAppBean {

	
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.EditableObjectAppBeanImpl";
	
	
	//Resolved lazily from the children
	protected EditableObjectBean _objectBean  = null;
	
	//Resolved lazily from the children, or created on first use
	private SaveObjectAsDialogBean _saveAsBean = null;
	
	
	/**
	 * Returns the object bean as the target for the events.
	 */
	public WebComponent getTargetBean() {
		// Events aimed at this component go to the child found by getObjectBean, which is null if
		// there is no EditableObjectBean child.
		return getObjectBean();
	}

	/**
	 * Returns the features manager, created on first use.
	 */
	public WebFeatures getFeaturesManager() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME,"getFeaturesManager");
		}
		
		
		
        // The manager is created once and cached in the inherited _features field; later calls
        // return the same instance, which resolves show-definition-tab itself.
        if (_features == null) {
        	
        	_features = new EditableObjectAppBeanFeaturesImpl(this);
        }
        if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME,"getFeaturesManager",_features);
		}
        return _features;
	}	
	
	public EditableObjectBean getObjectBean() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getObjectBean");
		}
		
		// While no child is found the lookup is repeated on each call; once found, the bean is
		// cached.
		if(_objectBean == null){
			_objectBean =  (EditableObjectBean)getChildByClass(EditableObjectBean.class);
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getObjectBean",_objectBean);
		}
		
		return _objectBean;
	}
	
	
	
	public SaveObjectAsDialogBean getSaveObjectAsDialogBean() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME,"getSaveObjectAsDialogBean");
		}
		
		if(_saveAsBean == null){
			// An existing child dialog is preferred; otherwise a new bean from the factory is
			// registered under id "_ftb" and given persist mode 2.
			_saveAsBean = (SaveObjectAsDialogBean) getChildByClass(SaveObjectAsDialogBean.class);
			if(_saveAsBean == null){
				String id = "_ftb";
				_saveAsBean  = (SaveObjectAsDialogBean)initComponent(BeanFactory.getInstance().newBean("SaveObjectAsDialogBean"), id);
				
				_saveAsBean.setPersistMode(2);
			}
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME,"getSaveObjectAsDialogBean",_saveAsBean);
		}
		return _saveAsBean; 	
	}
	
	
	public int getDefaultStateLevel() {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getDefaultStateLevel");
		}

		// Fixed at 2 regardless of state.
		int result = 2;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getDefaultStateLevel", String
					.valueOf(result));
		}
		return result;
	}	
	
}
