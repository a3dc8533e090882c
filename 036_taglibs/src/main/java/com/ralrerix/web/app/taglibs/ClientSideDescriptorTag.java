/*
 * JSP tag with no body that collects descriptor IDs and a message prefix and forwards them to a
 * ClientSideDescriptorTagHelper, which the framework obtains through getHelper to produce the
 * output.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;

public class ClientSideDescriptorTag extends AbstractNoBodyTag 
{
	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.ClientSideDescriptorTag";
	private static final long serialVersionUID = -27596434004236103L;
	
	private transient ClientSideDescriptorTagHelper _helper = new ClientSideDescriptorTagHelper();

	@Override
	public AbstractNoBodyTagHelper getHelper()
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getHelper", "Property value", _helper);
		}
		// The transient helper field is not restored by deserialization, so a new helper with
		// default state is created when it is null.
		if (_helper == null)
		{
			_helper = new ClientSideDescriptorTagHelper();
		}
		return _helper;
	}

	/**
	 * @see com.ralrerix.web.app.taglibs.ClientSideDescriptorTagHelper#setIDs(java.lang.String)
	 */
	public void setIDs(String IDs){
		((ClientSideDescriptorTagHelper)_helper).setIDs(IDs);
	}

	/**
	 * @see com.ralrerix.web.app.taglibs.ClientSideDescriptorTagHelper#setPrefix(java.lang.String)
	 */
	public void setPrefix(String prefix){
		((ClientSideDescriptorTagHelper)_helper).setPrefix(prefix);
	}
}
