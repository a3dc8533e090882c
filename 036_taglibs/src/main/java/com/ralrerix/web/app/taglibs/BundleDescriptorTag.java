/*
 * JSP tag with no body that forwards its attributes to a BundleDescriptorTagHelper, which the
 * framework obtains through getHelper to render bundle descriptors.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;

public class BundleDescriptorTag extends AbstractNoBodyTag 
{
	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.ClientSideDescriptorTag";
	private static final long serialVersionUID = -27596434004236102L;
	
	private transient BundleDescriptorTagHelper _helper = new BundleDescriptorTagHelper();

	@Override
	public AbstractNoBodyTagHelper getHelper()
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getHelper", "Property value", _helper);
		}
		// The transient helper field is null after deserialization, so an empty helper is created
		// here.
		if (_helper == null)
		{
			_helper = new BundleDescriptorTagHelper();
		}
		return _helper;
	}

	/**
	 * @see com.ralrerix.web.app.taglibs.BundleDescriptorTagHelper#setName(java.lang.String)
	 */
	public void setName(String name){
		((BundleDescriptorTagHelper)_helper).setName(name);
	}
	
	/**
	 * The helper's setContentType ignores the value, so this attribute has no effect.
	 */
	@Deprecated
	public void setContentType(String type){
		((BundleDescriptorTagHelper)_helper).setContentType(type);
	}
}
