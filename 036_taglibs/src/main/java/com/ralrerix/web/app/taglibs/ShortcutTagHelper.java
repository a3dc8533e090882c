package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.ShortcutList;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.gui.ShortcutElement;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebFeatures;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The implementation of the shortcut tag.
 * <p>
 * The jsp tag leget&lt;shortcuthelper&rt; will iterate through the configured shortcuts and check if the shortcuts
 * are active for the current user and page. Only active shortcuts will be displayed.
 * The other available tags retrieve state of this helper and display the appropriate data.
 */
public class ShortcutTagHelper extends AbstractBodyTagHelper
{
	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.ShortcutTagHelper";

	/**
	 * The class to use for a normal shortcut.
	 */
	private String shortcutClass = null;
	
	/**
	 * The class to use for the selected shortcut.
	 */
	private String shortcutSelectedClass = null;

	/**
	 * The category of shortcuts to display.
	 */
	private String type = null;
	/**
	 * Use all upper case in shortcut bodies.
	 */
	private boolean ucase = false;
	/**
	 * Specifies that the named shortcut should always be selected, all other shortcuts will be unselected.
	 */
	private String selected = null;
	/**
	 * The list of shortcuts for this helper.
	 */
	private ShortcutList shortcutList;
	/**
	 * This variable detects the first call to hasMoreElements().
	 */
	private boolean firstItem = true;
	/**
	 * The current shortcut item.
	 */
	private ShortcutItem curItem;
	/**
	 * The next shortcut item.
	 */
	private ShortcutItem nextItem;
	/**
	 * The index into the shortcut list.
	 */
	private int shortcutIterator = 0;
	/**
	 * A map of property names and css styles to replace these properties with when generating the shortcut body.
	 */
	private Map<String, CssStyles> extraProperties = new HashMap<String, CssStyles>();

	
	/**
	 * A class for holding a shortcut and state information.
	 */
	private static class ShortcutItem
	{
		/**
		 * The shortcut for this item.
		 */
		private Shortcut shortcut;
		/**
		 * Set to true if the shortcut is active.
		 */
		private boolean isActive = true;
		/**
		 * Set to true if the shortcut is enabled.
		 */
		private boolean isEnabled = true;
		/**
		 * Set to true if the enabled flag needs to be checked. If checkEnabled is false, then there is no enable feature for
		 * this shortcut.
		 */
		private boolean checkEnabled = false;
		/**
		 * Set to true if the shortcut is selected.
		 */
		private boolean isSelected = false;
	}
	
	/**
	 * Clean the state of this tag helper.
	 */
	public void cleanState()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "cleanState");
		}
		super.cleanState();
		// Empty strings rather than null keep the class concatenation in getShortcutMarkup from
		// producing the text "null".
		this.shortcutClass = "";
		this.shortcutSelectedClass = "";
		this.type = null;
		this.ucase = false;
		this.selected = null;
		this.shortcutList = null;
		this.firstItem = true;
		this.curItem = null;
		this.nextItem = null;
		this.shortcutIterator = 0;
		this.extraProperties = new HashMap<String, CssStyles>();
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "cleanState");
		}
	}
	
	/**
	 * Do any preparation for the loop to extract the shortcuts.
	 * Then look for the next active shortcut.
	 * 
	 * @return true if there is another active shortcut, false otherwise.
	 */
	public boolean hasMoreElements()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "hasMoreElements");
		}
		boolean retval = false;
		if (_mstrPage == null)
		{
			return retval;
		}

		// The shortcut list is looked up only once per pass, on the first call, so a later change
		// to the type has no effect until cleanState resets firstItem.
		if (firstItem)
		{
			shortcutList = _mstrPage.getTemplateInfo().getShortcutListSet().getShortcutList(type);
			shortcutIterator = 0;
			firstItem = false;
		}
		
		// A pending nextItem is kept until nextElement consumes it, so calling hasMoreElements
		// repeatedly neither advances the index nor skips a shortcut.
		if (nextItem == null)
		{
			if (shortcutList != null)
			{
				// Shortcuts that are neither available nor enabled-with-a-feature are skipped
				// here; the loop stops at the first one that qualifies, with the index already
				// past it.
				while (shortcutIterator < shortcutList.size())
				{
					ShortcutItem shortcutItem = new ShortcutItem();
					WebComponent bb = _mstrPage;
					Shortcut shortcut = (Shortcut)shortcutList.get(shortcutIterator++);
					// A named base bean that cannot be found falls back to the page, so
					// availability is still evaluated rather than the shortcut being dropped.
					if (shortcut.getBaseBean() != null && shortcut.getBaseBean().length() > 0)
					{
						bb = _mstrPage.getRoot().searchChild(shortcut.getBaseBean());
						if (bb == null)
						{
		    	    		Log.logger.logp(Level.WARNING, CLASS_NAME, "hasMoreElements", "Could not fine base-bean (" + 
		    	    				shortcut.getBaseBean() + ") for shortcut " + shortcut.getName() + ". Will use page as base.");
		    	    		bb = _mstrPage;
						}
					}
					shortcutItem.shortcut = shortcut;
					
					// Check if shortcut is active (available).
					String enableFeatureId = shortcut.getEnableFeatureId();
					WebFeatures features = _mstrPage.getAppContext().getFeatures();
					shortcutItem.isActive = shortcut.isShortcutAvailable(features, bb);
					
					// Check if the shortcut is enabled.
					if (enableFeatureId != null && enableFeatureId.length() > 0)
					{
						shortcutItem.isEnabled = shortcut.isShortcutEnabled(features, bb);
						shortcutItem.checkEnabled = true;
					}
					
					// Determine if the shortcut will be selected  
					if (this.selected != null && this.selected.length() > 0)
					{
						// Use the selected shortcut
						shortcutItem.isSelected = shortcut.getName().equals(this.selected);
					}
					else
					{
						// Use the shortcuts selected flag
						shortcutItem.isSelected = shortcut.isSelected();
					}
					// An unavailable shortcut is still listed when it has an enable feature and
					// that feature is on; without an enable feature, isEnabled stays true but does
					// not count.
					if (shortcutItem.isActive || (shortcutItem.isEnabled && shortcutItem.checkEnabled))
					{
						nextItem = shortcutItem;
						break;
					}
				}
			}
		}
		
		retval = (nextItem != null);
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "hasMoreElements", String.valueOf(retval));
		}
		return retval;
	}
	
	/**
	 * Move to the next shortcut.
	 * 
	 * @return true if a next shortcut was found, false otherwise.
	 */
	public boolean nextElement()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "nextElement");
		}
		boolean retval = false;
		if (hasMoreElements())
		{
			// Found a shortcut
			curItem = nextItem;
			// Clearing nextItem lets the following hasMoreElements call search past this shortcut
			// instead of returning it again.
			nextItem = null;
			retval = true;
		}
		else
		{
			// Clean it for the next pass
			curItem = null;
		}

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "nextElement", String.valueOf(retval));
		}
		return retval;
	}
	
	/**
	 * A class for storing css styles for normal and selected.
	 */
	private static class CssStyles
	{
		public CssStyles(String normalCssClass, String selectedCssClass)
		{
			super();
			this.normalCssClass = normalCssClass;
			this.selectedCssClass = selectedCssClass;
		}
		
		public String normalCssClass;
		public String selectedCssClass;
	}
	
	
	/**
	 * Add a property class to be used when parsing the body.
	 * <p>
	 * If the shortcut is "selected", then insert the selectedCssClass in place of the property name.
	 * If the shortcut is "not selected", then insert the normalCssClass in place of the property name.  
	 * 
	 * @param propName The property name to set a class for.
	 * @param normalCssClass The class to insert if the shortcut is "not selected". This may be null.
	 * @param selectedCssClass The class to insert if the shortcut is "selected". This may be null.
	 */
	public void addPropertyClass(String propName, String normalCssClass, String selectedCssClass)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "addPropertyClass", new Object[]{propName, normalCssClass, selectedCssClass});
		}
		// A second call with the same property name replaces the earlier pair of classes.
		this.extraProperties.put(propName, new CssStyles(normalCssClass, selectedCssClass));
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "addPropertyClass");
		}
	}
	
	/**
	 * Get the current shortcut markup.
	 * 
	 * @return The markup for the current shortcut in a HTML block tag.
	 */
	public MarkupOutput getShortcutMarkup()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "getShortcutMarkup");
		}
		MarkupOutput retval = WebBeanFactory.getInstance().newMarkupOutput();
		if (_mstrPage == null)
		{
			return retval;
		}
		
		ShortcutElement shortcutXe = GuiElementFactory.getInstance().newShortcut(_mstrPage.getAppContext());
		shortcutXe.setWebComponent(_mstrPage);
		shortcutXe.setShortcut(this.curItem.shortcut);
	
		// Build the css class
		String cssClass = getNormalClass() + this.curItem.shortcut.getName() + " ";
		if (this.curItem.isSelected)
		{
			cssClass += getSelectedClass();
		}
		else
		{
			cssClass += getNormalClass();
		}

		// The concatenation always yields at least a trailing space, so the span wrapper is always
		// used and the else branch is not reached.
		if (cssClass != null && cssClass.length() > 0)
		{
			Tag spanTag = TagsFactory.getInstance().newSpanTag();
			spanTag.setCssClass(cssClass);
			spanTag.addChild(shortcutXe.renderElement());
			spanTag.render(retval);
		}
		else
		{
			shortcutXe.renderElement(retval);
		}

		return retval;
	}
	
	/**
	 * Scans the shortcut body and replaces the applyProperty commands with the normalCssClass / selectedCssClass
	 * registered for the property.
	 * <p>
	 * The "applyProperty" command will be replaced by the string contained in normalCssClass or 
	 * selectedCssClass, depending on if the shortcut is normal or selected. If that class is null, nothing is
	 * inserted. If no class was registered for the property, the command is kept in the resulting string.
	 * 
	 * @return The new body string.
	 */
	public String processShortcutBody(String body)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "processShortcutBody", body);
		}
		int startIdx = 0;
		int endIdx = 0;
		StringBuffer result = new StringBuffer();
		// Matching runs on an English-locale upper-case copy so the command is found in any letter
		// case; indexes are shared with body, which relies on the upper-case copy keeping the same
		// length.
		String upperBody = body.toUpperCase(Locale.ENGLISH);
		String propName;
		
		while((endIdx = upperBody.indexOf("APPLYPROPERTY", startIdx)) >=0)
		{
			int cmdIdx = endIdx;
			// Add to the result
			result.append(body.substring(startIdx, endIdx));
		
			// parse the quoted property name
			int strStart;
			// The property name is read from the first quote after the first equals sign following
			// the command; an apostrophe wins when it comes before any double quote.
			int _start = body.indexOf("=", endIdx);
			int _apostStart = body.indexOf("'", _start);
			int _quoteStart = body.indexOf("\"", _start);
			// When only a double quote exists, _apostStart is -1 and fails the test, so the
			// double-quote branch is taken.
			if (_apostStart <= _quoteStart && _apostStart != -1)
			{
				strStart = _apostStart + 1;
				endIdx = body.indexOf("'", strStart);
			}
			else
			{
				strStart = _quoteStart + 1;
				endIdx = body.indexOf("\"", strStart);
			}
			// For applyProperty='sel' this yields "sel"; the lookup is case-sensitive even though
			// the command match is not.
			propName = body.substring(strStart, endIdx);
			if (extraProperties.containsKey(propName))
			{
				CssStyles styles = extraProperties.get(propName);
				if(this.curItem.isSelected)
				{
					// If the shortcut is selected
					if(styles.selectedCssClass != null)
					{
						result.append(styles.selectedCssClass);
					}
				}
				else
				{
					// If the shortcut is not selected
					if(styles.normalCssClass != null)
					{
						result.append(styles.normalCssClass);
					}
				}
			}
			else
			{
				// An unregistered property keeps the command text up to and including the closing
				// quote, so a later pass can still see it.
				result.append(body.substring(cmdIdx, endIdx + 1));
			}
			// Scanning resumes just after the closing quote, which is also where the next copied
			// text starts.
			startIdx = endIdx + 1;
		}
		// Append the rest of the string
		result.append(body.substring(startIdx));
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "processShortcutBody", result);
		}
		return result.toString();
	}

	/**
	 * @return true: the logic of the tag should always be executed
	 */
	public boolean isTagVisible()
	{
		boolean retval = true;
		if (Log.logger.isLoggable(Level.FINE))
		{
			// Only the FINE check guards this call, so the message is logged at FINER whenever
			// FINE is enabled.
			Log.logger.logp(Level.FINER, CLASS_NAME, "isTagVisible", "Property value", String.valueOf(retval));
		}
		return retval;
	}

	/**
	 * @return false: no repeat
	 */
	public boolean shallRepeatTag()
	{
		boolean retval = false;
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINER, CLASS_NAME, "shallRepeatTag", "Property value", String.valueOf(retval));
		}
		return retval;
	}

	/**
	 * Get the contentHead for this widget.
	 * 
	 * @return an empty MarkupOutput.
	 */
	public MarkupOutput getContentHead() throws IOException
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "getContentHead");
		}
		MarkupOutput retval = WebBeanFactory.getInstance().newMarkupOutput();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "getContentHead", retval);
		}
		return retval;
	}

	/**
	 * Get the contentTail for this widget.
	 * 
	 * @return an empty MarkupOutput
	 */
	public MarkupOutput getContentTail() throws IOException
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "getContentTail");
		}
		MarkupOutput retval = WebBeanFactory.getInstance().newMarkupOutput();
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "getContentTail", retval);
		}
		return retval;
	}

    /**
     * Set all of the normal shortcut classes.
     * 
     * @param normalPropCssClass The class to set.
     */
    public void setNormalClass(String normalPropCssClass)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINER, CLASS_NAME, "setNormalClass", "Property value", normalPropCssClass);
        }
        this.shortcutClass = normalPropCssClass;
    }

    /**
     * Set all of the selected shortcut classes.
     * 
     * @param selectedPropCssClass The class to set.
     */
    public void setSelectedClass(String selectedPropCssClass)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINER, CLASS_NAME, "setSelectedClass", "Property value", selectedPropCssClass);
        }
        this.shortcutSelectedClass = selectedPropCssClass;
    }

    /**
     * Set the category for which shortcuts should be returned.
     * 
     * @param type The category for which shortcuts should be returned.
     */
    public void setType(String type)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
			Log.logger.logp(Level.FINER, CLASS_NAME, "setType", "Property value", type);
    	}
        this.type = type;
    }

    /**
     * Sets whether to use all uppercases in generating shortcuts
     * 
     * @param ucase Whether to use all uppercases.
     */
    public void setUcase(boolean ucase)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
			Log.logger.logp(Level.FINER, CLASS_NAME, "setUcase", "Property value", String.valueOf(ucase));
    	}
        this.ucase = ucase;
    }

    /**
     * Get whether to use all uppercases in generating shortcuts
     * 
     * @return Whether to use all uppercases.
     */
    public boolean getUcase()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
			Log.logger.logp(Level.FINER, CLASS_NAME, "getUcase", "Property value", String.valueOf(this.ucase));
    	}
        return this.ucase;
    }
	
    /**
     * Get the category for which shortcuts should be returned.
     * 
     * @return The category for which shortcuts should be returned.
     */
    public String getType()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
			Log.logger.logp(Level.FINER, CLASS_NAME, "getType", "Property value", this.type);
    	}
		return this.type;
    }

    /**
     * Get the selected shortcut class.
     * 
     * @return The selected class.
     */
	public String getSelectedClass()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
			Log.logger.logp(Level.FINER, CLASS_NAME, "getSelectedClass", "Property value", this.shortcutSelectedClass);
    	}
		return this.shortcutSelectedClass;
    }

	/**
     * Get the normal shortcut css class name.
     * 
     * @return The css class name.
     */
    public String getNormalClass()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
			Log.logger.logp(Level.FINER, CLASS_NAME, "getNormalClass", "Property value", this.shortcutClass);
    	}
		return this.shortcutClass;
    }

    /**
     * Get the shortcut that will be highlighted.
     * 
     * @return The shortcut name.
     */
    public String getSelectedShortcut()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
			Log.logger.logp(Level.FINER, CLASS_NAME, "getSelectedShortcut", "Property value", this.selected);
    	}
		return selected;
    }

    /**
     * Set the shortcut that will be highlighted.
     * 
     * @param selected The shortcut's name.
     */
    public void setSelectedShortcut(String selected)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
			Log.logger.logp(Level.FINER, CLASS_NAME, "setSelectedShortcut", "Property value", selected);
    	}
    	this.selected = selected;
    }
}
