/*
 * Base class for change-password page transforms that ties each request state to one abstract
 * render method. initializeTransform keeps the bean as a ChangePasswordBean for subclasses. A
 * successful request renders the success markup, a request waiting for input renders the general
 * form, and a request in error renders the error markup. Autocomplete is read from the admin
 * preferences.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.ChangePasswordBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.controller.ControllerHelper;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.transform.FormalParameterAnnotation;

/***
 * Abstract Change Password Transform 
 */
public abstract class AbstractChangePasswordTransform extends AbstractAppTransform 
{
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.AbstractChangePasswordTransform";
	private ChangePasswordBean _cpb;
	
	public AbstractChangePasswordTransform()
	{
		super();
		// Marks the inherited iframeEnabled parameter as not used by this transform.
		setAnnotation(iframeEnabled, FormalParameterAnnotation.NOT_USED);
	}
	
	public void initializeTransform( Transformable bean )
	{
		super.initializeTransform(bean);
		// Runs after the parent initialization; a bean of another type throws ClassCastException
		// here.
		_cpb = (ChangePasswordBean)bean;
	}


	public String getTitle() 
	{
		return getDescriptor(497);
	}

	/**
	 * Returns the bean class, ChangePasswordBean, that is supported by this transform.
	 * 
	 * @return ChangePasswordBean.class
	 */
	public Class getSupportedBeanType() 
	{
 		Class cpb = ChangePasswordBean.class;
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASS_NAME,
					"getSupportedBeanType", "Property value",
					cpb);
		}
		return cpb;
	}

	public abstract void renderChangePasswordSuccessful(MarkupOutput mo);

	public abstract void renderChangePasswordError(MarkupOutput mo);

	public abstract void renderChangePasswordGeneral(MarkupOutput mo);

	public void transformForRequestSuccessful(MarkupOutput mo) 
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "transformForRequestSuccessful", mo);
		}

		renderChangePasswordSuccessful(mo);
		
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "transformForRequestSuccessful");
		}
	}

	/**
	 * Overriding this method to show the change password page
	 */
	public void transformForRequestWaitingForUserInput(MarkupOutput mo) 
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME,	"transformForRequestWaitingForUserInput", mo);
		}
		
		// Before the user submits, the general change-password form is shown.
		renderChangePasswordGeneral(mo);
		
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "transformForRequestWaitingForUserInput");
		}
	}

	/**
	 * Overriding this method to show the change password error.
	 */
	public void transformForRequestInError(MarkupOutput mo) 
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "transformForRequestInError", mo);
		}
		
		renderChangePasswordError(mo);
		
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "transformForRequestInError");
		}
	}

	public boolean isAutoCompleteEnabled() 
	{
		Preferences adminPrefs = ControllerHelper.getAdminPrefs();
		boolean autoComplete = false;
		if (adminPrefs != null) 
		{
			// Enabled only when the admin preference value is exactly "1"; missing preferences or
			// any other value give false.
			autoComplete = "1".equals(adminPrefs.getValue(AutoComplete));
		}
		return autoComplete;
	}
	
	private static final String AutoComplete = "autocomplete";
	
	protected ChangePasswordBean getChangePasswordBean() 
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASS_NAME, "getChangePasswordBean",
				"Property value", _cpb);
		}
		// Null until initializeTransform has run.
		return _cpb;
	}
}
