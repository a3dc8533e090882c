package com.ralrerix.web.app.tasks.actions;

import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.webapi.EnumDSSXMLObjectTypes;

/**
 * Handler that reads the definition of a project attribute, with its forms including compound
 * forms.
 */
public class GetProjectAttributeInfoHandler
{
	/**
	 * Returns the attribute's XML as the object source gives it with its class details.
	 */
	public static String process(WebObjectsFactory factory, String attributeID) throws HandlerException
	{
		try
		{
			WebObjectInfo attribute = factory.getObjectSource().getObject(attributeID,
					EnumDSSXMLObjectTypes.DssXmlTypeAttribute, true);
			return attribute.getXML();
		}
		catch (WebObjectsException e)
		{
			throw new HandlerException(e);
		}
		catch (IllegalArgumentException e)
		{
			throw new HandlerException(e);
		}
	}
}
