/*
 * Hands the attribute values of the show-bundle-descriptor JSP tag to a
 * ShowBundleDescriptorTagHelper made in the constructor. getHelper returns that helper to the
 * inherited tag processing.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;

/**
 * ShowBundleDescriptor tag class
 *  
 */
public class ShowBundleDescriptorTag extends BundleDescriptorTag
{

	private static final long serialVersionUID = -5264397459926592696L;

	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.ShowBundleDescriptorTag";

	private transient ShowBundleDescriptorTagHelper _helper;

	public ShowBundleDescriptorTag()
	{
		super();
        _helper = new ShowBundleDescriptorTagHelper();
	}

	public AbstractNoBodyTagHelper getHelper()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASS_NAME, "getHelper", "Property value", _helper);
		}
		// The field is transient, so it can be null after deserialization. A fresh helper then
		// starts with default settings, not the values set earlier.
		if (_helper == null)
			_helper = new ShowBundleDescriptorTagHelper();
		return _helper;
	}


	public void setName(String name)
	{
		_helper.setName(name);
	}

	public void setTemplateName(String templateName)
	{
		_helper.setTemplateName(templateName);
	}

	@Deprecated
	public void setContentType(String contentType)
    { 
        _helper.setContentType(contentType);
    }
	
}
