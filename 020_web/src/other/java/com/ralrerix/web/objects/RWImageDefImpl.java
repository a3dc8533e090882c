/*
 * An image field definition whose path is held in the inherited text and whose constructor passes
 * 102 to the base. setPath stores the path and then generates an edit delta. The path appears as
 * the flv attribute of the unit tag and as the value of objects added for missing data.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.rw.RWImageDef;

class RWImageDefImpl extends AbstractRWLinksDefImpl
	implements RWImageDef
{

	private static final String CLASSNAME = "com.ralrerix.web.objects.RWImageDefImpl";

	RWImageDefImpl(String key, RWDefinitionImpl rwDef)
	{
		super(102, key, rwDef);
	}

	public String getPath()
	{
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.RWImageDefImpl", "getPath", "Property value", text);
		return text;
	}

	public void setPath(String path)
	{
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.RWImageDefImpl", "setPath", "Property value", path);
		// The text is set before the delta is generated, so the delta sees the new path.
		internalSetText(path);
		generateEditDelta();
	}

	void buildUnitTag(WebXMLBuilder b, WebObjectInfoImpl obj, int style)
	{
		super.buildUnitTag(b, obj, style);
		b.addAttribute("flv", getPath());
	}

	int getDssFieldType()
	{
		return 2;
	}

	void addMissingData(RWDataImpl rwData, RWSectionImpl section, int style)
	{
		RWObjectImpl obj = rwData.newObject(this, style);
		obj.setValue(getPath());
		section.add(obj);
	}

}
