/*
 * Manages a field's ordered list of hyperlinks and keeps it in step with the field's
 * FormattingNavigation format properties. init loads the links from the Hyperlinks XML property
 * through LinksParser; when that property is empty, it builds one default link from the single
 * Hyperlink property. generatePropertyValue writes the list back as Hyperlinks and
 * ResolvedHyperlinks XML when something has changed. getResolvedLinks parses a resolved-links
 * string into an index-keyed HashList and wraps each link together with its resolved element IDs.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.objects.rw.RWHyperlink;
import com.ralrerix.web.objects.rw.RWHyperlinks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.SAXException;

public class RWHyperlinksImpl
	implements RWHyperlinks
{

	/**
	 * Created lazily by getLinks. The list order supplies the index used in the resolved-links
	 * XML.
	 */
	ArrayList links;

	/**
	 * Keyed by the link index as a string. It is parsed only while it is empty, and later calls
	 * reuse it.
	 */
	HashList resolvedLinksList;

	RWFieldDefImpl field;

	/**
	 * Set only by remove. Changes to individual links are tracked by each link.
	 */
	private boolean modified;

	private static final String CLASSNAME = "com.ralrerix.web.objects.RWHyperlinksImpl";

	RWHyperlinksImpl(RWFieldDefImpl field)
	{
		modified = false;
		this.field = field;
	}

	public int size()
	{
		return getLinks().size();
	}

	public Iterator elements()
	{
		return getLinks().iterator();
	}

	public RWHyperlink get(int idx)
	{
		return(RWHyperlink)getLinks().get(idx);
	}

	/**
	 * Adding a link does not set the list flag, and the new link starts unmodified.
	 */
	public RWHyperlink add()
	{
		RWHyperlinkImpl link = new RWHyperlinkImpl(field, this);
		getLinks().add(link);
		return link;
	}

	public RWHyperlink remove(int idx)
	{
		RWHyperlink link = (RWHyperlink)getLinks().remove(idx);
		modified = true;
		return link;
	}

	public void clear()
	{
		getLinks().clear();
	}

	private List getLinks()
	{
		if(links == null)
			links = new ArrayList();
		return links;
	}

	public RWHyperlink[] getResolvedLinks(String resolvedLinksString)
		throws WebObjectsException
	{
		RWHyperlink resolvedLinks[] = null;
		resolvedLinksList = getResolvedLinksList();
		// Returns null when there are no links, because no map is created in that case.
		if(getLinks().size() > 0 && resolvedLinksList != null)
		{
			if(resolvedLinksList.size() == 0 && !StringUtils.isEmpty(resolvedLinksString))
				try
				{
					SAXSupport.getInstance().parse(resolvedLinksString, new ResolvedLinksParser());
				}
				catch(SAXException e)
				{
					Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.RWHyperlinksImpl", "getResolvedLinks", "EXCEPTION", e);
					throw new WebObjectsException(e);
				}
			List links = getLinks();
			resolvedLinks = new RWHyperlink[links.size()];
			for(int i = 0; i < links.size(); i++)
			{
				RWResolvedHyperLinkImpl resolvedLink = new RWResolvedHyperLinkImpl((RWHyperlinkImpl)links.get(i), field);
				// A link whose index has no entry gets no resolved attribute IDs. For example, the
				// entry for key "0" goes to the first link.
				if(resolvedLinksList.containsKey(String.valueOf(i)))
					resolvedLink.setResolvedAttribueIDs((String)resolvedLinksList.get(String.valueOf(i)));
				resolvedLinks[i] = resolvedLink;
			}

		}
		return resolvedLinks;
	}

	private HashList getResolvedLinksList()
	{
		// Created only when links exist, and sized to their count.
		if(resolvedLinksList == null && getLinks().size() > 0)
			resolvedLinksList = new HashList(getLinks().size());
		return resolvedLinksList;
	}

	public void handleStandalone(String htmlHyperlink)
		throws SAXException
	{
		SAXSupport.getInstance().parse(htmlHyperlink, new LinksParser());
	}

	void generatePropertyValue(boolean forDelta)
	{
		XMLBuilder builder = new XMLBuilder();
		if(links != null)
		{
			// A lone link is always made the default before anything is written.
			if(links.size() == 1)
				((RWHyperlink)links.get(0)).setDefault(true);
			// The non-short-circuit operator makes the legacy-property sync run even when a link
			// has already changed.
			if(isAnyLinkModified() | synchronizeWithOldHyperlinkProperty())
			{
				builder.addChild("Hyperlinks");
				for(Iterator iterator = links.iterator(); iterator.hasNext();)
				{
					RWHyperlinkImpl link = (RWHyperlinkImpl)iterator.next();
					// forDelta is passed as resetModified, so writing a delta clears each link's
					// flag.
					link.appendPropertyValueForDelta(builder, forDelta);
				}

				builder.closeElements("Hyperlinks", true);
				try
				{
					// The property is written only when the format defines it, and a
					// WebObjectsException is ignored.
					if(field.getFormatImpl().hasProperty("FormattingNavigation", "Hyperlinks"))
						field.getFormatImpl().setValue("FormattingNavigation", "Hyperlinks", builder.getBuffer().toString());
				}
				catch(WebObjectsException e) { }
				XMLBuilder resolvedLinksBuilder = new XMLBuilder();
				resolvedLinksBuilder.addChild("Hyperlinks");
				for(Iterator iterator = links.iterator(); iterator.hasNext();)
				{
					RWHyperlinkImpl link = (RWHyperlinkImpl)iterator.next();
					// indexOf gives the list position, which matches the index that
					// getResolvedLinks looks up.
					link.appendResolvedPropertyValueForDelta(resolvedLinksBuilder, links.indexOf(link), forDelta);
				}

				resolvedLinksBuilder.closeElements("Hyperlinks", true);
				try
				{
					if(field.getFormatImpl().hasProperty("FormattingNavigation", "ResolvedHyperlinks"))
						field.getFormatImpl().setValue("FormattingNavigation", "ResolvedHyperlinks", resolvedLinksBuilder.getBuffer().toString());
				}
				catch(WebObjectsException e) { }
			}
		}
	}

	private boolean synchronizeWithOldHyperlinkProperty()
	{
		boolean linkDelta = false;
		RWHyperlinkImpl link = getDefaultLink();
		try
		{
			// If the single Hyperlink property was edited directly, a differing value becomes the
			// default link's URL, and true forces the list to be rewritten. Otherwise the default
			// link's hyperlink is copied into that property, and IsHyperlink is set to -1.
			if(field.getFormatImpl().isPropertyDirty("FormattingNavigation", "Hyperlink"))
			{
				String hlink = field.getFormatImpl().getValue("FormattingNavigation", "Hyperlink");
				if(hlink != null && !hlink.equals(link.getHyperlink()))
					link.setURL(hlink);
				linkDelta = true;
			} else
			if(field.getFormatImpl().hasProperty("FormattingNavigation", "Hyperlink"))
			{
				String hl = getDefaultLink().getHyperlink();
				if(StringUtils.isNotEmpty(hl))
				{
					field.getFormatImpl().setValue("FormattingNavigation", "Hyperlink", hl);
					field.getFormatImpl().setValue("FormattingNavigation", "IsHyperlink", "-1");
				}
			}
			// Mirrors the default link's new-window flag as 1 or 0. Any exception raised in this
			// method is swallowed.
			if(field.getFormatImpl().hasProperty("FormattingNavigation", "OpenInNewWindow") && getDefaultLink() != null)
				field.getFormatImpl().setValue("FormattingNavigation", "OpenInNewWindow", link.openInNewWindow() ? "1" : "0");
		}
		catch(Exception e) { }
		return linkDelta;
	}

	private boolean isAnyLinkModified()
	{
		// A removed link alone is enough to count as modified, without scanning the links.
		boolean isModified = modified;
		if(!modified)
		{
			RWHyperlinkImpl link;
			for(Iterator iterator = links.iterator(); iterator.hasNext();)
			{
				link = (RWHyperlinkImpl)iterator.next();
				if(!link.isModified())
					continue;
				isModified = true;
				break;
			}

		}
		return isModified;
	}

	void setDefault(RWHyperlinkImpl defLink)
	{
		if(links != null)
		{
			for(Iterator iterator = links.iterator(); iterator.hasNext();)
			{
				RWHyperlinkImpl link = (RWHyperlinkImpl)iterator.next();
				// setDefaultImpl is used instead of setDefault so that clearing a link does not
				// call back into this method.
				if(link != defLink)
					link.setDefaultImpl(false);
			}

		}
	}

	/**
	 * Returns the first link flagged as default, or null if none is.
	 */
	RWHyperlinkImpl getDefaultLink()
	{
		if(links != null)
		{
			RWHyperlinkImpl link;
			for(Iterator iterator = links.iterator(); iterator.hasNext();)
			{
				link = (RWHyperlinkImpl)iterator.next();
				if(link.isDefault())
					return link;
			}

		}
		return null;
	}

	public void init()
		throws WebObjectsException
	{
		String htmlHyperlinks = null;
		if(field.getFormatImpl().hasProperty("FormattingNavigation", "Hyperlinks"))
			htmlHyperlinks = field.getFormatImpl().getValue("FormattingNavigation", "Hyperlinks");
		if(StringUtils.isNotEmpty(htmlHyperlinks))
		{
			try
			{
				handleStandalone(htmlHyperlinks);
			}
			catch(SAXException e)
			{
				Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.RWHyperlinksImpl", "init", "EXCEPTION", e);
				throw new WebObjectsException(e);
			}
		} else
		{
			String oldHyperLink = field.getFormatImpl().getValue("FormattingNavigation", "Hyperlink");
			if(StringUtils.isNotEmpty(oldHyperLink))
			{
				RWHyperlink link = add();
				link.setURL(oldHyperLink);
				link.setDisplayText(oldHyperLink);
				link.setDefault(true);
				String value = field.getFormatImpl().getValue("FormattingNavigation", "OpenInNewWindow");
				// An empty value means false. Any other value except 0 means true.
				boolean newWindow = StringUtils.isEmpty(value) ? false : !"0".equals(value);
				link.setOpenInNewWindow(newWindow);
			}
		}
	}

	private class LinksParser extends AbstractHandler
	{

		RWHyperlinkImpl currentLink;

		protected void doStartElement(String ns, String tName, String qName, AttributesXt attr)
			throws Exception
		{
			// Each Hyperlink element at depth 2 becomes a new link, which pushes its own handler
			// for its children. The list flag is not set.
			if(depth == 2 && "Hyperlink".equals(tName))
			{
				currentLink = new RWHyperlinkImpl(field, RWHyperlinksImpl.this);
				currentLink.handleEmbedded(parser, ns, tName, qName, attr);
				getLinks().add(currentLink);
			}
		}

		protected void doEndElement(String ns, String tName, String qName)
			throws Exception
		{
		}

	}


	private class ResolvedLinksParser extends AbstractHandler
	{

		protected void doStartElement(String ns, String tName, String qName, AttributesXt attr)
			throws Exception
		{
			// Stores the index and elements attribute strings. The index becomes the key that
			// getResolvedLinks looks up.
			if(depth == 2 && "Hyperlink".equals(tName))
				getResolvedLinksList().add(attr.getStrValue("index"), attr.getStrValue("elements"));
		}

		protected void doEndElement(String ns, String tName, String qName)
			throws Exception
		{
		}

	}

}
