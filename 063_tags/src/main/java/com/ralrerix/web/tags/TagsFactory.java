package com.ralrerix.web.tags;

import com.ralrerix.utils.FileFinder;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.log.Level;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.StringTokenizer;

/**
 * This is a singleton factory class that maps a tag name to its
 * implementation class. The data structure is a HashMap whose
 * key is the tag name and the value is the implementation class.
 * TagImpl is the default implementation class, and supporters
 * of the tags only need to add their implementation classes into
 * the factory by implementing the Tag interface and overriding
 * TagImpl. This factory is initialized in the following way,
 * 
 * 1. Hard-coded default values.
 * 2. Values from the data file that is found by the file finder
 *    in Utils.
 */
public class TagsFactory {

    private static final String CLASS_NAME = "com.ralrerix.web.tags.TagsFactory";

    private static final String DEFAULT_KEY = "*";

    public static final String TAG_IMPL_PROPS = "TagsFactory.properties";

    public static final String TAGPROPERTIES_DELIMITER = ".";

    public static final String IMPLEMENTATION_CLASS_PROPERTY_NAME = "impl";

    public static final String IS_CLOSE_TAG_REQUIRED_PROPERY_NAME = "isCloseTagRqd";

    public static final String PRESERVE_CASE = "preserveCase";

    private static TagsFactory factory = null;

    // The key of this Map is a tag name, and the value is an implementation class name.
    private Map implClassMap;

    // The key of this Map is a tag name, and the value indicates if 
    // the tags should be closed.
    private Map closeTagMap;

    // This key of this Map is a tag name, and the value indicates if
    // the tags should have the case of their name preserved.
    private Map preserveCaseMap;
    
    /**
     * The maps must exist before the defaults go in, and the defaults must go in before the
     * property file so that file entries overwrite them under the same keys.
     */
    protected TagsFactory() {
        implClassMap = new HashMap();
        closeTagMap = new HashMap();
        preserveCaseMap = new HashMap();
        initWithDefault();
        replaceWithPropertyFile();
    }

    /**
     * Instantiate an TagsFactory object if it does not already exist.
     * 
     * @return TagsFactory a singleton of this class
     */
    public static synchronized TagsFactory getInstance() {
        // Synchronized, so concurrent first calls build only one factory; later calls return the
        // same instance and never reload the property file.
        if (factory == null) {
            factory = new TagsFactory();
        }

        return factory;
    }

    public AnchorTag newAnchorTag() {
        return (AnchorTag) newTag("a");
    }

    /**
     * Create a tag by giving its name.
     * 
     * @param tagName The name of the new tag
     * @return Tag A new tag
     */
    public Tag newTag(String tagName) {
        // An unknown tag name falls back to the "*" entry, so every name resolves to some class,
        // by default TagImpl.
        String implClassName = getImplClassName(tagName);
        Tag tag = null;
        Class implClass = null;
        Object impl = null;
        try {
            // Instantiation uses the public no-argument constructor. Any failure, including a
            // class that does not implement Tag, is logged and rethrown unchecked.
            implClass = ReflectionHelper.classForName(implClassName);
            impl = implClass.newInstance();
            tag = (Tag) impl;
        } catch (Exception e) {
            MSTRUncheckedException me =
                    new MSTRUncheckedException("Fail to instantiate Tag " + tagName, 0, e);
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "newTag", "EXCEPTION", me);
            throw me;
        }

        // HTMLTag specific
        if (tag.getTagName() == null || tag.getTagName().length() == 0) {
            tag.setTagName(tagName);
        }

        // This only ever turns the flag on. A "false" setting leaves whatever the implementation's
        // constructor chose.
        if (getIsCloseTagRequired(tagName)) {
            tag.setIsClosedRequired(true);
        }

        // Unlike the close flag, preserve-case is always assigned, so the configured value
        // overrides the implementation's own setting.
        tag.setPreserveCase(getPreserveCase(tagName));

        return tag;
    }

    public TableTag newTableTag() {
        TableTag tag = (TableTag) newTag("table");
        // The table starts with zero spacing, padding and border; callers override these with
        // setAttribute.
        tag.setAttribute("cellspacing", "0");
        tag.setAttribute("cellpadding", "0");
        tag.setAttribute("border", "0");
        return tag;
    }

    public RowTag newRowTag() {
        return (RowTag) newTag("tr");
    }

    public CellTag newCellTag() {
        return (CellTag) newTag("td");
    }

    public Tag newDivTag() {
        return newTag("div");
    }

    public SelectTag newDropDownBoxTag() {
        SelectTag tag = (SelectTag) newTag("select");
        // A size of 1 is what makes a select render as a drop-down rather than a list box.
        tag.setAttribute("size", "1");
        return tag;
    }

    public SelectTag newSelectTag() {
        return (SelectTag) newTag("select");
    }

    public Tag newSpanTag() {
        return newTag("span");
    }

    public Tag newScriptTag() {
        Tag tag = newTag("script");
        tag.setAttribute("language", "javascript");
        return tag;
    }

    /**
     * setupTag all formatting for image tags happen here
     */
    public ImageTag newImageTag() {
        ImageTag tag = (ImageTag) newTag("img");
        tag.setAttribute("border", "0");
        tag.setAttribute("alt", "");
        return tag;
    }

    public InputTag newInputTag() {
        return (InputTag) newTag("input");
    }

    public InputTag newInputImageTag() {
        InputTag tag = newInputTag();
        tag.setType("image");
        tag.setAttribute("border", "0");
        return tag;
    }

    public InputTag newInputCheckTag() {
        InputTag tag = newInputTag();
        tag.setType("checkbox");
        return tag;
    }

    public InputTag newInputRadioTag() {
        InputTag tag = newInputTag();
        tag.setType("radio");
        return tag;
    }

    public InputTag newInputButtonTag() {
        InputTag tag = newInputTag();
        tag.setType("button");
        return tag;
    }

    public InputTag newInputSubmitTag() {
        InputTag tag = newInputTag();
        tag.setType("submit");
        return tag;
    }

    public InputTag newInputTextTag() {
        InputTag tag = newInputTag();
        tag.setType("text");
        return tag;
    }

    public InputTag newInputNumberTag() {
        InputTag tag = newInputTag();
        tag.setType("number");
        return tag;
    }

    public InputTag newInputHiddenTag() {
        InputTag tag = newInputTag();
        tag.setType("hidden");

        // Hidden inputs are marked with the mstrHiddenInput class
        tag.setCssClass("mstrHiddenInput");

        return tag;
    }

    public LayoutTag newLayoutTag() {
        return (LayoutTag) newTag("layout");
    }

    public IfTag newIfTag() {
        return (IfTag) newTag("if");
    }

    public ListTag newListTag() {
        return (ListTag) newTag("list");
    }

    public NextTag newNextTag() {
        return (NextTag) newTag("next");
    }

    public RenderTag newRenderTag() {
        return (RenderTag) newTag("render");
    }

    public DisplayTag newDisplayTag() {
        return (DisplayTag) newTag("display");
    }
    
    public BaseTag newBaseTag()
    {
    	return (BaseTag) newTag("base");
    }
    public ArgumentTag newArgumentTag()
    {
    	return (ArgumentTag)newTag("argument");
    }
    
    public AttrTag newAttrTag()
    {
    	return (AttrTag)newTag("attr");
    }
    
    public IncludeTag newIncludeTag()
    {
    	return (IncludeTag)newTag("include");
    }
    
    public ReplaceTag newReplaceTag()
    {
    	return (ReplaceTag)newTag("replace");
    }
    
    public SlotTag newSlotTag()
    {
    	return (SlotTag)newTag("slot");
    }
    
    /**
     * create an option
     * @param value the option value
     * @param content the option description 
     * @param selected true if the option should have been selected 
     * @return a tag of an option
     */
    public Tag newOptionTag(String value, String content, boolean selected) { 
        // This goes through the singleton rather than this instance, so a subclass instance's map
        // lookups are not used for options.
        Tag tag = getInstance().newTag("option");
        tag.setAttribute("value", value);
        tag.getContent().append(content);
        // Only a selected option gets the attribute; an unselected option carries no "selected"
        // attribute at all.
        if (selected == true) {
            tag.setAttribute("selected", "1");
        }
        return tag;
    }

    /**
     * Get the value for the if-close tag flag from the CloseTagMap hashtable. If 
     * Closetagmap does not contain the key, the default key value is used instead.
     * 
     * @param tagName - the key of the tag name under which this data is stored
     * 
     * @return boolean value of the retrieved value
     */
    protected boolean getIsCloseTagRequired(String tagName) {
        if (tagName == null) {
            throw new IllegalArgumentException("Null tag name.");
        }
        boolean value = false;

        // Lookups are case-insensitive only if stored keys are lower case. Keys of the form
        // "tag.attr" are lowered on load, but bare one-token keys are stored as written.
        tagName = tagName.toLowerCase(Locale.getDefault());

        String val = (String) getCloseTagClassMap().get(tagName);

        if (val != null) {
            // Any value other than "true", ignoring case, reads as false. A missing "*" entry also
            // yields false.
            value = Boolean.valueOf(val).booleanValue();
        } else {

            value =
                    Boolean
                            .valueOf((String) getCloseTagClassMap().get(TagsFactory.DEFAULT_KEY))
                            .booleanValue();
        }

        return value;
    }

    /**
     * Get the value for the preserve case flag from the PreserveCaseMap hashtable. If 
     * PreserveCaseMap does not contain the key, the default key value is used instead.
     * 
     * @param tagName - the key of the tag name under which this data is stored
     * 
     * @return boolean value of the retrieved value
     */
    protected boolean getPreserveCase(String tagName) {
        if (tagName == null) {
            throw new IllegalArgumentException("Null tag name.");
        }
        boolean value = false;

        // Case is lowered with the default locale, the same as when keys are stored, so both sides
        // fold the same way.
        tagName = tagName.toLowerCase(Locale.getDefault());

        String val = (String) getPreserveCaseMap().get(tagName);

        if (val != null) {
            value = Boolean.valueOf(val).booleanValue();
        } else {
            value =
                    Boolean
                            .valueOf((String) getPreserveCaseMap().get(TagsFactory.DEFAULT_KEY))
                            .booleanValue();
        }

        return value;
    }

    /**
     * Get the implementation class name from the ImpplClassMap hashtable. If 
     * implclassmap does not contain the key, the default key value is used instead.
     * 
     * @param tagName - the key of the tag name under which this data is stored
     * 
     * @return String value of the retrieved value
     */
    protected String getImplClassName(String tagName) {
        if (tagName == null) {
            throw new IllegalArgumentException("Null tag name.");
        }

        // A null result is possible only if the "*" entry has been removed from the map.
        tagName = tagName.toLowerCase(Locale.getDefault());

        String value = (String) getImplClassMap().get(tagName);

        if (value == null) {
            value = (String) getImplClassMap().get(TagsFactory.DEFAULT_KEY);
        }

        return value;
    }

    protected Map getCloseTagClassMap() {
        return closeTagMap;
    }

    protected Map getPreserveCaseMap() {
        return preserveCaseMap;
    }

    protected Map getImplClassMap() {
        return implClassMap;
    }

    private void initWithDefault() {
        // The default tag implementation is TagImpl. Clients can only override tags
        // that they want to render differently.
        implClassMap.put(DEFAULT_KEY, "com.ralrerix.web.tags.TagImpl");
        // Tags are closed by default, so an explicit "tag.isCloseTagRqd=false" is needed for void
        // elements.
        closeTagMap.put(DEFAULT_KEY, "true");
        preserveCaseMap.put(DEFAULT_KEY, "false");
        
        // Every class name that newTag may load has to be registered with ReflectionHelper;
        // properties loading registers its entries the same way.
        ReflectionHelper.addAllowedClassNames(implClassMap.values());
    }

    /**
     * Reads tag settings from the properties file, if it can be found.
     * <ul>
     * <li><code>place=com.acme.PlaceImpl</code> sets the implementation class
     * of the tag <code>place</code>.</li>
     * <li><code>place.impl=com.acme.PlaceImpl</code></li>
     * <li><code>place.isCloseTagRqd=false</code></li>
     * <li><code>place.preserveCase=false</code></li>
     * </ul>
     */
    private void replaceWithPropertyFile() {
        // A missing file is not an error; the hard-coded defaults stay in force.
        if (FileFinder.findResource(TAG_IMPL_PROPS) != null) {
            InputStream propStream = null;
            try {
                propStream = FileFinder.getResourceAsStream(TAG_IMPL_PROPS);
                PropertyResourceBundle prb = new PropertyResourceBundle(propStream);

                Enumeration e = prb.getKeys();
                String key = null, value = null;
                StringTokenizer words = null;

                while (e.hasMoreElements()) {
                    key = (String) e.nextElement();
                    value = prb.getString(key);

                    if (key == null || value == null) {
                        continue;
                    }

                    words = new StringTokenizer(key, TAGPROPERTIES_DELIMITER);

                    // e.g. place = com.acme.PlaceImpl.
                    if (words.countTokens() == 1) {
                        implClassMap.put(key, value);
                        ReflectionHelper.addAllowedClassName(value);
                        continue;
                    }

                    // Example 
                    //   place.impl=com.acme.PlaceImpl
                    if (words.countTokens() == 2) {

                        String tagName = words.nextToken().toLowerCase(Locale.getDefault());
                        String attribName = words.nextToken();

                        if (IMPLEMENTATION_CLASS_PROPERTY_NAME.equalsIgnoreCase(attribName)) {
                            implClassMap.put(tagName, value);
                            ReflectionHelper.addAllowedClassName(value);
                        } else if (IS_CLOSE_TAG_REQUIRED_PROPERY_NAME.equalsIgnoreCase(attribName)) {
                            closeTagMap.put(tagName, value);
                        } else if (PRESERVE_CASE.equalsIgnoreCase(attribName)) {
                            preserveCaseMap.put(tagName, value);
                        }
                    }
                }
            } catch (Exception e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "replaceWithPropertyFile",
                        "EXCEPTION", e);
            } finally {
                if (propStream != null) {
                    try {
                        propStream.close();
                    } catch (IOException fe) { /* Nothing to do. */
                    }
                }
            }
        }
    }
}
