/*
 * Keeps the project's custom prompt styles in nested maps and saves them as XML in one project
 * property. The map levels are prompt type, then base style, then style name. Loading reads the
 * property and rebuilds the maps through CustomStylesParser. The public add and remove methods
 * change the maps and then call save, which writes the XML back, stores the property set and
 * reloads. A session must be set before load or save can reach the project properties.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.utils.xml.XMLSupportRuntimeException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.xml.sax.SAXException;

public class WebPromptCustomStylesImpl implements WebPromptCustomStyles {
	//---- styles
	//hashmap<prompttype name, promptstyles hashmap<basestyle name, custom styles hashmap<style name, custom style>>>

	public static final String customStylePropSetName = "WebProperties";
	public static final String customStylepropName = "WebPromptAvailableCustomStyles";
	
	private static final String CLASS_NAME = "com.ralrerix.web.objects.WebPromptCustomStylesImpl";

	
	private HashMap styles = new HashMap();
	/**
	 * Static lookup from prompt type name to the number written as PTYPENAMEID; every instance
	 * shares it.
	 */
	private static HashMap<String, Integer> PTYPENAMEID = new HashMap<String, Integer>();

	private WebIServerSession session = null;
	/**
	 * Property set from the most recent load; save writes into this same object.
	 */
	private WebPropertySet props = null;

    static {
    	PTYPENAMEID.put("Constant", 42900);
    	PTYPENAMEID.put("Object", 42901);
		PTYPENAMEID.put("Element", 42902);
		PTYPENAMEID.put("Hierarchical", 42904);
		PTYPENAMEID.put("Attribute Qualification", 42905);
		PTYPENAMEID.put("Metric Qualification", 42906);
	}

    /**
     * Loads at once but logs any WebObjectsException instead of throwing, so construction never
     * fails on it; the maps may then be empty or only partly filled.
     */
    public WebPromptCustomStylesImpl(WebIServerSession session) {
    	this.session = session;
    	try {
			load();
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "<init>", e.getMessage(), e); //$NON-NLS-1$
		}
	}
    
    /**
     * Does not reload; the next load or save uses the new session.
     */
    void setSession(WebIServerSession session) {
    	this.session = session;
    }

    void load() throws WebObjectsException {
    	props = session.getFactory().getProjectSource().getProjectProperties(customStylePropSetName);
    	WebPropertyItem item = props.getItemByName(customStylepropName);
    	String xmlStr = item.getValue();
    	try {
	    	// An empty value creates no parser, so the maps are not cleared and keep their current
	    	// content.
	    	if(StringUtils.isNotEmpty(xmlStr)) {
	    		SAXSupport.getInstance().parse(xmlStr, new CustomStylesParser(this));
	    	}
    	} catch (XMLSupportRuntimeException e) {
    		Log.logger.logp(Level.WARNING, CLASS_NAME, "load", e.getMessage(), e); //$NON-NLS-1$
    		throw new WebObjectsException(e);
    	} catch (SAXException e) {
    		Log.logger.logp(Level.WARNING, CLASS_NAME, "load", e.getMessage(), e); //$NON-NLS-1$
    		throw new WebObjectsException(e);
    	}
    	
    }

	/**
	 * A style with the same type, base style and name replaces the earlier one before saving.
	 */
	public void addCustomStyle(String promptStyletypeName, String baseStyleName,
		String name, String description) throws WebObjectsException {

		addCustomStyleInternally(promptStyletypeName, baseStyleName, name, description);
		save();		
	}
	
	/**
	 * Adds a type with an empty map, so a PROMPTTYPE with no styles still appears in
	 * getPromptTypes after loading.
	 */
	private void addCustomStylpePromptType(String promptStyletypeName) {
		if(styles.get(promptStyletypeName) == null){
			HashMap promptStyle = new HashMap();
			styles.put(promptStyletypeName, promptStyle);
		}
	}
	
	/**
	 * Creates any missing type and base-style maps, then stores the style under its name. The map
	 * change is not saved here.
	 */
	private void addCustomStyleInternally(String promptStyletypeName, String baseStyleName,
			String name, String description)  {
			WebPromptCustomStyle promptStyle = new WebPromptCustomStyleImpl(name, description, baseStyleName,promptStyletypeName );
				if(styles.get(promptStyletypeName) == null){
					HashMap basestyle = new HashMap();
					styles.put(promptStyletypeName, basestyle);
				}
				HashMap basestyles = (HashMap) styles.get(promptStyletypeName);
				if(basestyles.get(baseStyleName) == null){
					HashMap promptstyles = new HashMap();
					basestyles.put(baseStyleName, promptstyles);
				}
			
				HashMap customstyles = (HashMap) basestyles.get(baseStyleName);
				customstyles.put(name, promptStyle);
	}

	/**
	 * Flattens all three levels into one array, in HashMap iteration order rather than insertion
	 * order; it returns an empty array when there are no styles.
	 */
	public WebPromptCustomStyle[] getAllCustomStyles() {
		ArrayList arr = new ArrayList();
		String[] promptTypes = this.getPromptTypes();
		for(int i=0; i<promptTypes.length; i++){
			HashMap promptstyles = (HashMap) styles.get(promptTypes[i]);
			if(promptstyles == null || promptstyles.values() == null) {
				continue;
			}
			Collection stylecoll = promptstyles.values();

			for(Iterator iter = stylecoll.iterator(); iter.hasNext(); ){
				HashMap customstyles = (HashMap) iter.next();
		
				arr.addAll(customstyles.values());
			}
		}

		WebPromptCustomStyle[] cusStyles = 
			(WebPromptCustomStyle[]) arr.toArray(new WebPromptCustomStyle[arr.size()]);
		return cusStyles;	
	}

	/**
	 * Returns null for an unknown type and an empty array for a known type that has no styles.
	 */
	public WebPromptCustomStyle[] getCustomStyles(String promptStyletypeName) {
		HashMap promptstyles = (HashMap) styles.get(promptStyletypeName);
		if(promptstyles == null || promptstyles.values() == null) {
			return null;
		}
		Collection stylecoll = promptstyles.values();
		ArrayList arr = new ArrayList();
		for(Iterator iter = stylecoll.iterator(); iter.hasNext(); ){
			HashMap customstyles = (HashMap) iter.next();

			arr.addAll(customstyles.values());
		}
		WebPromptCustomStyle[] cusStyles = 
			(WebPromptCustomStyle[]) arr.toArray(new WebPromptCustomStyle[arr.size()]);
		return cusStyles;
	}

	/**
	 * Returns null when either the type or the base style is unknown.
	 */
	public WebPromptCustomStyle[] getCustomStyles(
			String promptStyletypeName, String baseStyleName) {
		HashMap customstyles = (HashMap) styles.get(promptStyletypeName);
		if(customstyles != null){
			HashMap custstyles = (HashMap) customstyles.get(baseStyleName);
			
			if(custstyles != null)
				return (WebPromptCustomStyle[]) custstyles.values().toArray(new WebPromptCustomStyle[custstyles.size()]);
		}
		
		return null;
	}

	/**
	 * Unlike the getCustomStyles methods, returns an empty array for an unknown type.
	 */
	public String[] getBaseStyles(String promptStyletypeName) {
		HashMap customstyles = (HashMap) styles.get(promptStyletypeName);
		if(customstyles != null) {
			return (String[]) customstyles.keySet().toArray(new String[customstyles.size()]);
		}
		
		return new String[0];
	}

	public String[] getPromptTypes() {
		return (String[]) styles.keySet().toArray(new String[styles.size()]);
	}

	/**
	 * Missing entries are ignored but save still runs. An emptied base-style map stays in place,
	 * so that base style is still listed by getBaseStyles.
	 */
	public void removeCustomStyle(String styleTypeName, String baseStyleName,
			String name) throws WebObjectsException {
		
		removeCustomStyleInternally(styleTypeName, baseStyleName, name);
		save();
	}
	
	private void removeCustomStyleInternally(String styleTypeName, String baseStyleName,
		String name) {
		HashMap basestylesmap = (HashMap) styles.get(styleTypeName);
		if(basestylesmap != null){
			HashMap customstylesmap = (HashMap) basestylesmap.get(baseStyleName);
			if(customstylesmap != null){
				customstylesmap.remove(name);
			}
		}
	}
	
	/**
	 * Reloading after the save rebuilds the maps from the XML just written.
	 */
	void save() throws WebObjectsException {
		WebPropertyItem wpi = props.getItemByName(customStylepropName);
		
		wpi.setValue(getXML());
		WebProjectSource ps = session.getFactory().getProjectSource();
		ps.saveProjectProperties(props);
		//reload here so cache is updated with saved results.
		load();
	}
	
	/**
	 * Base style is not a nesting level here: each PROMPTSTYLE sits directly under its PROMPTTYPE
	 * and carries the base style as PSBASE. For example, type "Element" gets PTYPENAMEID "42902"
	 * from the static table.
	 */
	String getXML() {
		XMLBuilder builder = new XMLBuilder();
		builder.addChild("WEBPROMPTAVAILABLECUSTOMSTYLES");
		String[] promptTypes = getPromptTypes();
		for(int x=0; x<promptTypes.length; x++){

			builder.addChild("PROMPTTYPE");
			builder.addAttribute("PTYPE", promptTypes[x]);
			builder.addAttribute("PTYPENAMEID", String.valueOf(PTYPENAMEID.get(promptTypes[x])));
			// This local array hides the styles field inside the loop.
			WebPromptCustomStyle[] styles = getCustomStyles(promptTypes[x]);

			for(int i=0; i<styles.length; i++){
				WebPromptCustomStyle style = styles[i];

				builder.addChild("PROMPTSTYLE");
				builder.addAttribute("PSNAME", style.getName());
				builder.addAttribute("PSBASE", style.getBaseStyleName());
				builder.addAttribute("PSDEF", style.getDescription());
				builder.closeElement();
				
			}
			builder.closeElement();

		}
		builder.closeAll();
		return builder.toString();
	}
	
	/**
	 * Empties each type's maps but keeps the type keys, so getPromptTypes still lists them;
	 * nothing is saved.
	 */
	void clear() {
		String[] promptTypes = getPromptTypes();
		for(int i=0; i<promptTypes.length; i++) {
			HashMap promptStyle = (HashMap) styles.get(promptTypes[i]);
			promptStyle.clear();
		}
	}
	
	/**
	 * Remembers the last PROMPTTYPE seen and files each following PROMPTSTYLE under it; a style
	 * that comes before any type goes under "".
	 */
	private static class CustomStylesParser extends AbstractHandler {

		private WebPromptCustomStylesImpl cusStyles;
	    
		private String currentPromptType = "";
		
	    public CustomStylesParser(WebPromptCustomStylesImpl cusStyles) {
			super();
			this.cusStyles = cusStyles;
			// Clearing here makes each parse replace the maps instead of merging into them.
			this.cusStyles.styles.clear();
		}

		@Override
		protected void doStartElement(String uri, String localName,
				String qName, AttributesXt atts) throws Exception {
			if("PROMPTTYPE".equals(localName)) {
				currentPromptType = atts.getStrValue("PTYPE");
	            cusStyles.addCustomStylpePromptType(currentPromptType);

			} else if("PROMPTSTYLE".equals(localName)) {
				String name = atts.getStrValue("PSNAME");
				String baseStyle = atts.getStrValue("PSBASE");
				String def = atts.getStrValue("PSDEF");
				cusStyles.addCustomStyleInternally(currentPromptType, baseStyle, name, def);
				
			}
		}

		/**
		 * End tags are ignored, so currentPromptType keeps its value until the next PROMPTTYPE.
		 */
		@Override
		protected void doEndElement(String uri, String localName, String qName)
				throws Exception {
		}
		
		
	}

}
