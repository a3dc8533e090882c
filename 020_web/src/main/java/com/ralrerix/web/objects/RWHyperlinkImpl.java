/*
 * Represents one hyperlink on a field. The link is either a plain URL (link type 0) or an object
 * link (type 1) to a target object, and it also carries display text, a default flag, a new-window
 * flag, a prompt-answers type and a list of dataset attributes. Each setter that actually changes
 * a value sets the modified flag, which the container reads and the delta writers can reset.
 * handleEmbedded loads the state from XML attributes and pushes LinkHandler to collect nested
 * Attribute children. The two append methods write the state back as XML.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.objects.rw.RWDataSets;
import com.ralrerix.web.objects.rw.RWHyperlink;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class RWHyperlinkImpl implements RWHyperlink
{

	/**
	 * Set by every effective change. It is read by the container through isModified and cleared
	 * only when a delta writer is told to reset it.
	 */
	private boolean modified = false;

	private boolean isDefault;

	private boolean newWindow;

	private int paType;

	private WebObjectInfo target;

	private String url;

	private int type;

	private String display;

	/**
	 * Holds WebAttribute objects found in the field's datasets. It stays null until
	 * getAttributesImpl first creates it, and clearAttributes sets it back to null.
	 */
	private ArrayList attributes;

	private RWFieldDefImpl field;

	private RWHyperlinksImpl container;

	RWHyperlinkImpl(RWFieldDefImpl field, RWHyperlinksImpl container)
	{
		this.field = field;
		this.container = container;
	}

	public void clearAttributes()
	{
		attributes = null;
	}

	public WebAttribute[] getAttributes()
	{
		// Creates the list if it is absent and returns a new array, so callers get an empty array
		// rather than null.
		return(WebAttribute[])(WebAttribute[])getAttributesImpl().toArray(new WebAttribute[0]);
	}

	private ArrayList getAttributesImpl()
	{
		if(attributes == null)
			attributes = new ArrayList();
		return attributes;
	}

	public void addAttribute(String id) throws IllegalArgumentException
	{
		Object obj = null;
		// Searches every dataset of the field's definition and takes the first match.
		WebAttribute attr = getDatasetAttribute(id);
		if(attr == null)
			throw new IllegalArgumentException("The id passed in does not correspond to a valid attribute in one of the datasets");
		// A duplicate attribute is ignored and leaves the modified flag untouched.
		if(!getAttributesImpl().contains(attr))
		{
			getAttributesImpl().add(attr);
			modified = true;
		}
	}

	public String getHyperlink()
	{
		// Only object links are assembled from macros. Any other type returns the stored url,
		// which is null on a link that was never loaded or given a URL.
		if(type == 1)
		{
			// For a report target with ID X and one attribute Region, this produces
			// {&WEBSERVER}?server={&SERVERNAME}&project={&PROJECT}&evt=4001&reportID=X&originMessageID={&DOCUMENTMESSAGEID}&elementsPromptAnswers={&Region@GUID};{&Region@ElementID}.
			StringBuffer result = new StringBuffer("{&WEBSERVER}");
			result.append("?");
			result.append((new StringBuilder()).append("server=").append("{&SERVERNAME}").toString());
			result.append((new StringBuilder()).append("&project=").append("{&PROJECT}").toString());
			buildTargetObjURL(result);
			result.append("&originMessageID={&DOCUMENTMESSAGEID}");
			addAttributeMacros(result);
			return result.toString();
		} else
		{
			return url;
		}
	}

	protected void buildTargetObjURL(StringBuffer buff)
	{
		String evtId = null;
		String objParamName = null;
		// Without a target, nothing is appended, so the URL carries no event or object parameter.
		if(target != null)
		{
			// 3 is a report target, 55 a document target
			switch(target.getType())
			{
			case 3:
				evtId = "4001";
				objParamName = "reportID";
				break;
			case 55:
				// For document targets, the subtype selects between two event IDs, while the
				// parameter name stays documentID.
				if(target.getSubType() == 14080)
					evtId = "32001";
				else
					evtId = "2048001";
				objParamName = "documentID";
				break;
			default:
				break;
			}
			buff.append("&evt=").append(evtId);
			buff.append("&").append(objParamName).append("=").append(target.getID());
		}
	}

	void appendPropertyValueForDelta(XMLBuilder editBuilder, boolean resetModified)
	{
		editBuilder.addChild("Hyperlink");
		editBuilder.addAttribute("IsDefault", !isDefault ? "false" : "true");
		editBuilder.addAttribute("OpenInNewWindow", !newWindow ? "false" : "true");
		editBuilder.addAttribute("DisplayText", display);
		editBuilder.addAttribute("URL", url);
		editBuilder.addAttribute("HyperlinkType", String.valueOf(type));
		// Both target fields are written as empty strings when no target is set.
		editBuilder.addAttribute("TargetGUID", target != null ? target.getID() : "");
		editBuilder.addAttribute("TargetType", target != null ? String.valueOf(target.getType()) : "");
		editBuilder.addAttribute("PromptAnswers", String.valueOf(paType));
		addAttributes(editBuilder);
		editBuilder.closeElement();
		// Callers pass true when writing a delta, so this link counts as unchanged afterwards.
		if(resetModified)
			modified = false;
	}

	void appendResolvedPropertyValueForDelta(XMLBuilder builder, int linkIndex, boolean resetModified)
	{
		// Emits an element only when attributes exist. With Region and Year, elements becomes
		// {&[Region]@ElementID},{&[Year]@ElementID}, and linkIndex becomes the key that
		// ResolvedLinksParser reads back.
		if(attributes != null && attributes.size() > 0)
		{
			builder.addChild("Hyperlink");
			builder.addAttribute("index", linkIndex);
			StringBuffer macroBuff = new StringBuffer();
			for(int i = 0; i < attributes.size(); i++)
			{
				macroBuff.append("{&[").append(((WebAttribute)attributes.get(i)).getName()).append("]").append("@ElementID}");
				if(i < attributes.size() - 1)
					macroBuff.append(",");
			}

			builder.addAttribute("elements", macroBuff.toString());
			builder.closeElement();
		}
		// The flag is reset even when no element was written.
		if(resetModified)
			modified = false;
	}

	private void addAttributes(XMLBuilder builder)
	{
		if(attributes != null && attributes.size() > 0)
		{
			builder.addChild("Attributes");
			for(int i = 0; i < attributes.size(); i++)
			{
				builder.addChild("Attribute").addAttribute("GUID", ((WebObjectInfo)attributes.get(i)).getID());
				builder.closeElement();
			}

			builder.closeElement();
		}
	}

	private void addAttributeMacros(StringBuffer buff)
	{
		if(attributes != null && attributes.size() > 0)
		{
			StringBuilder tmp = new StringBuilder();
			for(int i = 0; i < attributes.size(); i++)
			{
				String attrName = ((WebAttribute)attributes.get(i)).getName();
				tmp.setLength(0);
				// Names that contain a space are bracketed, so Sales Region becomes [Sales
				// Region]. Names without a space are used bare.
				if(attrName.indexOf(' ') != -1)
				{
					tmp.append((new StringBuilder()).append("[").append(attrName).append("]").toString());
				} else
				{
					tmp.append(attrName);
				}
				// Each attribute adds its own elementsPromptAnswers parameter, which holds a GUID
				// macro and an element ID macro separated by a semicolon.
				buff.append("&elementsPromptAnswers=");
				buff.append("{&").append(tmp).append("@GUID};");
				buff.append("{&").append(tmp).append("@ElementID}");
			}

		}
	}

	public String getURL()
	{
		return url;
	}

	public int getLinkType()
	{
		return type;
	}

	public void setLinkType(int linkType)
	{
		if(type != linkType)
		{
			modified = true;
			type = linkType;
		}
	}

	/**
	 * Changes only this link's flag, without calling the container. The container uses it to clear
	 * the other links.
	 */
	boolean setDefaultImpl(boolean dfault)
	{
		if(isDefault != dfault)
		{
			modified = true;
			isDefault = dfault;
			return true;
		} else
		{
			return false;
		}
	}

	public String getDisplayText()
	{
		return display;
	}

	public void setDisplayText(String displayText)
	{
		// Null and unchanged text are both ignored.
		if(displayText != null && !displayText.equals(display))
		{
			modified = true;
			display = displayText;
		}
	}

	public boolean openInNewWindow()
	{
		return newWindow;
	}

	public void setOpenInNewWindow(boolean open)
	{
		if(newWindow != open)
		{
			newWindow = open;
			modified = true;
		}
	}

	public boolean isDefault()
	{
		return isDefault;
	}

	public void setDefault(boolean dfault)
	{
		// After a real change, the container clears the default flag on every other link in its
		// list.
		if(setDefaultImpl(dfault) && container != null)
			container.setDefault(this);
	}

	public WebObjectInfo getTargetObject()
	{
		return target;
	}

	/**
	 * A null target is ignored. Any non-null target switches the link to type 1 and marks it
	 * modified, even when it is the same object.
	 */
	public void setTargetObject(WebObjectInfo targetObject)
	{
		if(targetObject != null)
		{
			target = targetObject;
			setLinkType(1);
			modified = true;
		}
	}

	public int getPromptAnswersType()
	{
		return paType;
	}

	public void setPromptsAnswersType(int promptsAnsType)
	{
		if(paType != promptsAnsType)
		{
			paType = promptsAnsType;
			modified = true;
		}
	}

	public void handleEmbedded(SAXSupport parser, String ns, String tName, String qName, AttributesXt attr)
		throws Exception
	{
		// Reading from XML bypasses the setters, so loading does not mark the link modified.
		isDefault = Boolean.valueOf(attr.getStrValue("IsDefault", "false")).booleanValue();
		display = attr.getStrValue("DisplayText", "");
		type = attr.getIntValue("HyperlinkType", 0);
		url = attr.getStrValue("URL", "");
		String targetGuid = attr.getStrValue("TargetGUID", "");
		int targetType = attr.getIntValue("TargetType", -1);
		// The target is resolved through the factory's object source only when both a GUID and a
		// type are present.
		if(StringUtils.isNotEmpty(targetGuid) && targetType != -1)
			target = field.getFactory().getObjectSource().getObject(targetGuid, targetType);
		paType = attr.getIntValue("PromptAnswers", 0);
		newWindow = Boolean.valueOf(attr.getStrValue("OpenInNewWindow", "false")).booleanValue();
		// The nested Attribute elements of this Hyperlink element are handled by LinkHandler for
		// this link.
		parser.pushContentHandler(new LinkHandler());
	}

	WebAttribute getDatasetAttribute(String id)
	{
		RWDataSets dataSets = field.getRwDefinition().getDataSets();
		for(int i = 0; i < dataSets.size(); i++)
		{
			RWDataSetImpl set = (RWDataSetImpl)dataSets.get(i);
			WebAttribute attr = set.findAttribute(id);
			if(attr != null)
				return attr;
		}

		return null;
	}

	boolean isModified()
	{
		return modified;
	}

	/**
	 * Assigning a URL switches the link to type 0 but keeps any target.
	 */
	public void setURL(String url1)
	{
		if(url1 != null)
		{
			url = url1;
			modified = true;
			setLinkType(0);
		}
	}

	private class LinkHandler extends AbstractHandler
	{

		protected void doStartElement(String ns, String tName, String qName, Attributes attr)
			throws SAXException
		{
			// Reads only Attribute elements at depth 2 of this handler. GUIDs that match no
			// dataset attribute are skipped, and no duplicate check or modified flag is applied.
			if(depth == 2 && "Attribute".equals(tName))
			{
				String guid = attr.getValue("GUID");
				WebAttribute datasetAttr = getDatasetAttribute(guid);
				if(datasetAttr != null)
					getAttributesImpl().add(datasetAttr);
			}
		}

		protected void doEndElement(String ns, String tName, String qName)
			throws Exception
		{
		}

	}

}
