/*
 * Loads, edits, queries and saves a style catalog backed by an XML document, and turns a style
 * name into a ready-to-use Transform. The catalog is a tree element whose child sections (bean,
 * layout parser, transform, layout source and mapper definitions, style maps and styles) are
 * registered by node name in the constructor and fetched back by those same names through
 * getElement. The list methods check a sortBy code, filter the catalog's transforms or styles into
 * an ArrayList, optionally sort it with one of the nested comparators, and copy it forward or
 * backward into a fresh collection. getTransformByStyle maps the requested name through the style
 * maps, creates the transform class by reflection, binds actual parameters to formal ones, and
 * attaches a parsed layout when the style needs one.
 */
package com.ralrerix.web.transform;

import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.config.ConfigException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.XMLSupportException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.w3c.dom.Document;

public class StyleCatalogImpl extends AbstractStyleCatalogElement implements StyleCatalog
{	
	private static final String CLASSNAME = StyleCatalogImpl.class.getName();
	
	protected static final String ATT_NAME = "name";
	protected static final String ATT_DESCRIPTION = "description";
	protected static final String ATT_VERSION = "version";
	protected static final String NODE_STYLE_CATALOG = "StyleCatalog";
	
	public static final String DTD_FILE = "styleCatalog.dtd";
	
	/**
	 * Maps a lookup type string to its SourceLookup. The constructor puts "preference" in it,
	 * setSourceLookup replaces any entry with the same key, and getSourceLookup returns null for a
	 * type never set.
	 */
	private Map sourceLookupMap = new HashMap();
	
	/**
	 * Creates a new style catalog from filename
	 * @param filename				the XML document file
	 */
	StyleCatalogImpl(String filename)
	{
		// this() runs first so the node name, the child element registrations, the preference
		// lookup and the validation flag are all in place before load reads the file.
		this();
		try
		{
			load(filename);
		}
		catch (ConfigException e)
		{
			// A failed load is only logged, not rethrown, so the caller still gets an object and
			// cannot tell from the constructor alone that loading failed.
			Log.logger.logp(Level.WARNING, CLASSNAME, "<init>", "EXCEPTION", e);			
		}
	}
	
	/**
	 * Creates an empty style catalog
	 */
	public StyleCatalogImpl()
	{
		setNodeName(NODE_STYLE_CATALOG);
		// Each node name registered here is the same key that the typed getters below pass to
		// getElement, so a name changed in one place must be changed in the other.
		registerElement("BeanDefns", BeanDefnsImpl.class);
		registerElement("LayoutParserDefns", LayoutParserDefnsImpl.class);
		registerElement("TransformDefns", TransformDefnsImpl.class);
		registerElement("LayoutSourceDefns", LayoutSourceDefnsImpl.class);
		registerElement("MapperDefns", MapperDefnsImpl.class);			
		registerElement("StyleMaps", StyleMapsImpl.class);							
		registerElement("Styles", StylesImpl.class);
		
		setSourceLookup("preference", new PreferencesSourceLookup()); 
		
		// Validation is turned on for every catalog, and getDTDFileName supplies the DTD that
		// documents are checked against.
		setUseValidation(true);
	}
	
	protected String getDTDFileName()
	{
		return DTD_FILE;
	}
	
	protected void initDefaultAttributes()
	{
		setName("Empty style catalog");
	}
	
	/**
	 * @see com.ralrerix.web.transform.StyleCatalog#getFileName()
	 */
	public String getFileName()
	{
		// The catalog's file name is the path the element uses to initialise itself, so
		// loadFromFile and save work against this same path.
		return getSelfInitPath();
	}
	
	/**
	 * @see com.ralrerix.web.transform.StyleCatalog#setFileName(java.lang.String)
	 */
	public void setFileName(String fileName)
	{
		setSelfInitPath(fileName);
	}	

	/**
	 * @see com.ralrerix.web.transform.StyleCatalog#getName()
	 */
	public String getName()
	{
		return getStrAttribute(ATT_NAME);
	}
	
	/**
	 * @see com.ralrerix.web.transform.StyleCatalog#setName(java.lang.String)
	 */
	public void setName(String name)
	{
		setStrAttribute(ATT_NAME, name);
	}

	/**
	 * @see com.ralrerix.web.transform.StyleCatalog#getDescription()
	 */
	public String getDescription()
	{
		return getStrAttribute(ATT_DESCRIPTION);
	}
	
	/**
	 * @see com.ralrerix.web.transform.StyleCatalog#setDescription(java.lang.String)
	 */
	public void setDescription(String description)
	{
		setStrAttribute(ATT_DESCRIPTION, description);
	}
	
	/**
	 * @see com.ralrerix.web.transform.StyleCatalog#getStyles()
	 */
	public Styles getStyles()
	{
		return (Styles)getElement("Styles");
	}	
	
	/**
	 * @see com.ralrerix.web.transform.StyleCatalog#getTransformDefns()
	 */
	public TransformDefns getTransformDefns()
	{
		return (TransformDefns)getElement("TransformDefns");
	}	
	
	/**
	 * @see com.ralrerix.web.transform.StyleCatalog#getBeanDefn(com.ralrerix.web.transform.TransformDefn)
	 */
	public BeanDefn getBeanDefn(TransformDefn transformDefn)
	{
		// Finds the bean definition by the transform's supported bean type class name, so the
		// result depends on BeanDefns having an entry for that class.
		String beanClassName = transformDefn.getSupportedBeanType();						
		return getBeanDefns().getBeanDefnByClass(beanClassName);
	}
	
	/**
	 * @see com.ralrerix.web.transform.StyleCatalog#getBeanDefns()
	 */
	public BeanDefns getBeanDefns()
	{
		return (BeanDefns)getElement("BeanDefns");
	}	
	
	/**
	 * @see com.ralrerix.web.transform.StyleCatalog#hasChanged()
	 */	
	public boolean hasChanged()
	{
		return isDirty();
	}
	
	/**
	 * @see com.ralrerix.web.transform.StyleCatalog#save()
	 */
	public void save() throws WebTransformException
	{
		try
		{
			// Only ConfigException is wrapped; anything else thrown by the inherited save passes
			// through unchanged.
			super.save();	
		}
		catch (ConfigException e)
		{
			throw new WebTransformException(e);
		}		
	}
	
	/**
	 * @see com.ralrerix.web.transform.StyleCatalog#saveAs(java.lang.String, boolean)
	 */
	public StyleCatalog saveAs(String fileName, boolean overwrite) throws WebTransformException, IllegalArgumentException
	{
		try
		{
			// When overwrite is false an existing file aborts the save;
			// throwIllegalArgumentException throws an unchecked exception, so it escapes the
			// ConfigException handler below and nothing is written.
			if (!overwrite)
				if ((new File(fileName)).exists())
					throwIllegalArgumentException("The style catalog in the file '" + fileName + "' already exists.", "saveAs");						
		
			saveFlatXML(fileName);
		
			// The returned catalog is a new instance read back from the file just written, so its
			// state reflects what was actually saved; this instance is not switched to the new
			// file by this method itself.
			StyleCatalogImpl styleCatalog = new StyleCatalogImpl();
			styleCatalog.load(fileName);
				
			return styleCatalog;
		}
		catch (ConfigException e)
		{
			throw new WebTransformException(e);
		}		
	}
	
	public void loadFromDocument(Document document) throws WebTransformException
	{
		// A null document is ignored, leaving the catalog's current content in place.
		if (document != null)
			initFromXML(document.getDocumentElement());
	}
	
	/**
	 * @see com.ralrerix.web.transform.StyleCatalog#getStyleMaps()
	 */
	public StyleMaps getStyleMaps()
	{
		return (StyleMaps)getElement("StyleMaps");
	}
			
	/**
	 * @see com.ralrerix.web.transform.StyleCatalog#getMapperDefns()
	 */
	public MapperDefns getMapperDefns()
	{
		return (MapperDefns)getElement("MapperDefns");
	}	
	
	void loadFromString(String catalogString) throws WebTransformException
	{
		try
		{
			// Parses the string with this catalog's parser parameters, then hands the parsed
			// document to loadFromDocument; a parse failure is logged as severe and rethrown
			// wrapped.
			loadFromDocument(DOMSupport.newInstance().parse(catalogString, getXMLParserParameters(null)));			
		}
		catch (XMLSupportException e)
		{
			WebTransformException we = new WebTransformException(e);
			Log.logger.logp(Level.SEVERE, CLASSNAME, "loadFromString", "EXCEPTION", we);				
			throw we;	
		}	
	}
	
	void loadFromFile() throws WebTransformException
	{
		try
		{	
			// Reloads from the path held by getFileName, so setFileName must have been called or a
			// file given at construction.
			load(getFileName());
		}
		catch (ConfigException e)
		{
			throw new WebTransformException(e);
		}					
	}	
		
	/**
	 * @see com.ralrerix.web.transform.StyleCatalog#listTransformDefns(java.lang.String, int)
	 */
	public TransformDefns listTransformDefns(String beanType, int sortBy) throws IllegalArgumentException
	{
		// sortBy is checked before anything else, so an invalid code such as 0 or 5 is rejected
		// even when the catalog has no transforms.
		checkSortyBy(sortBy, 4);
		
		TransformDefnsImpl transformDefns = new TransformDefnsImpl();
		
		// With no transforms at all the result is an empty collection, whatever beanType is.
		if (getTransformDefns().getCount() > 0)
		{
			ArrayList origCol = filterTransforms(beanType);
			
			boolean ascending = false;
			
			// -1 keeps the filtered order; odd values sort ascending, even values descending
			switch (sortBy)
			{
				// Case -1 leaves the filtered order and adds it forward. Cases 1 and 3 set
				// ascending and fall through into the sort of cases 2 and 4; for example names [b,
				// a, c] with sortBy 2 sort to [a, b, c] and are added backward as [c, b, a].
				case -1:
					ascending = true; break;
				case 1:
					ascending = true;
				case 2:
					Collections.sort(origCol, new TransformByNameComparator()); break;
				case 3:
					ascending = true;
				case 4:
					Collections.sort(origCol, new TransformByTypeComparator()); break;
				default:
					break;
		 	}
		 			
			// Descending order is produced by walking the ascending sort from the end, not by a
			// reversed comparator.
			if (ascending)
			{
				for (int i = 0; i < origCol.size(); i++)
					transformDefns.addTransformDefn((TransformDefn)origCol.get(i));	
			}
			else
			{
				for (int i = origCol.size()-1; i >= 0; i--)
					transformDefns.addTransformDefn((TransformDefn)origCol.get(i));				
			}		
		}
		
		return transformDefns;
	}

	/**
	 * Accepts -1 or any value from 1 to maxValue inclusive; for example with maxValue 4 the codes
	 * -1, 1, 2, 3 and 4 pass, while 0 and 5 are logged and thrown.
	 */
	private void checkSortyBy(int sortBy, int maxValue) throws IllegalArgumentException
	{
		if (sortBy != -1 && (sortBy < 1 || sortBy > maxValue))
		{
			IllegalArgumentException e = new IllegalArgumentException("Invalid sortBy type.");
			Log.logger.logp(Level.SEVERE, CLASSNAME, "checkSortyBy", "EXCEPTION", e);				
			throw e;
		}
	}
		
	/**
	 * @see com.ralrerix.web.transform.StyleCatalog#listStylesForBean(java.lang.String, int)
	 */
	public Styles listStylesForBean(String beanType, int sortBy) throws IllegalArgumentException
	{
		checkSortyBy(sortBy, 6);
		
		StylesImpl styles = new StylesImpl();
		
		// An empty style section yields an empty result, skipping the bean lookup entirely.
		if (getStyles().getCount() > 0)
		{
			ArrayList origCol = filterStylesByBean(beanType);
			
			boolean ascending = false;
			
			switch (sortBy)
			{
				case -1:
					ascending = true; break;
				case 1:
					ascending = true;
				case 2:
					Collections.sort(origCol, new StyleByNameComparator()); break;
				case 3:
					ascending = true;
				case 4:
					Collections.sort(origCol, new StyleByTypeComparator()); break;
				// Cases 5 and 6 sort by transform name with ties broken by style name; 5 sets
				// ascending and falls through to the same sort as 6.
				case 5:
					ascending = true;
				case 6:
					Collections.sort(origCol, new StyleByTransformComparator()); break;
				default:
					break;
		 	}
		 			
			if (ascending)
			{
				for (int i = 0; i < origCol.size(); i++)
					styles.addStyle((Style)origCol.get(i));	
			}
			else
			{
				for (int i = origCol.size()-1; i >= 0; i--)
					styles.addStyle((Style)origCol.get(i));				
			}			
			
		}
		
		return styles;
	}
	
	/**
	 * @see com.ralrerix.web.transform.StyleCatalog#listStyles(com.ralrerix.web.transform.TransformDefn, int)
	 */
	public Styles listStyles(TransformDefn transformDefn, int sortBy) throws IllegalArgumentException
	{
		// The sortBy check comes before the null check, so a bad code is reported even when
		// transformDefn is also null.
		checkSortyBy(sortBy, 6);
		
		if (transformDefn == null)
		{
			IllegalArgumentException e = new IllegalArgumentException("Cannot filter on a null TransfromDefn object.");
			Log.logger.logp(Level.SEVERE, CLASSNAME, "listStyles", "EXCEPTION", e);				
			throw e;
		}		
		
		StylesImpl styles = new StylesImpl();
		
		if (getStyles().getCount() > 0)
		{
			// Unlike listStylesForBean, styles here are matched by transform name rather than by
			// bean support.
			ArrayList origCol = filterStylesByTransform(transformDefn);
			
			boolean ascending = false;
			
			switch (sortBy)
			{
				case -1:
					ascending = true; break;
				case 1:
					ascending = true;
				case 2:
					Collections.sort(origCol, new StyleByNameComparator()); break;
				case 3:
					ascending = true;
				case 4:
					Collections.sort(origCol, new StyleByTypeComparator()); break;
				case 5:
					ascending = true;
				case 6:
					Collections.sort(origCol, new StyleByTransformComparator()); break;
				default:
					break;
		 	}
		 			
			if (ascending)
			{
				for (int i = 0; i < origCol.size(); i++)
					styles.addStyle((Style)origCol.get(i));	
			}
			else
			{
				for (int i = origCol.size()-1; i >= 0; i--)
					styles.addStyle((Style)origCol.get(i));				
			}			
			
		}
		
		return styles;		
	}

	private ArrayList filterTransforms(String beanType)
	{
		ArrayList cols = new ArrayList();
		
		BeanDefn beanDefn = null;
		String beanClassName = null;	
		Class beanClazz = null;
		
		// A null beanType means no filter, and every transform is kept.
		if (beanType != null)
		{
			try
			{
				// Any exception from looking up the bean definition or its class is logged as a
				// warning and leaves both the class name and the class null.
				beanDefn = getBeanDefns().getBeanDefn(beanType);
				beanClassName = beanDefn.getImplClassName();
				beanClazz = beanDefn.getImplClass();
			}
			catch (Exception e)
			{
				Log.logger.logp(Level.WARNING, CLASSNAME, "filterTransforms", e.getMessage(), e);
			}
		}
			
		// If a bean type was asked for but neither its class nor its class name could be found, no
		// transform can match, so an empty list is returned at once.
		if (beanClassName == null && beanClazz == null && beanType != null)
			return cols;
		
		for (int i = 0; i < getTransformDefns().getCount(); i++)
		{
			TransformDefn transformDefn = getTransformDefns().getTransformDefn(i);
			
			if (beanType == null)
				cols.add(transformDefn);
			else
			if (beanClazz != null)
			{
				if (transformDefn.supports(beanClazz))
					cols.add(transformDefn);
			}
			else
			{
				if (transformDefn.supports(beanClassName))
					cols.add(transformDefn);
			}
		}		
		
		return cols;
	}	
	
	private ArrayList filterStylesByBean(String beanType)
	{
		ArrayList cols = new ArrayList();
		
		BeanDefn beanDefn = null;
		String beanClassName = null;	
		Class beanClazz = null;
		
		if (beanType != null)
		{
			try
			{
				beanDefn = getBeanDefns().getBeanDefn(beanType);
				beanClassName = beanDefn.getImplClassName();
				beanClazz = beanDefn.getImplClass();
			}
			catch (Exception e)
			{
				Log.logger.logp(Level.WARNING, CLASSNAME, "filterStylesByBean", e.getMessage(), e);
			}
		}
			
		if (beanClassName == null && beanClazz == null && beanType != null)
			return cols;
		
		for (int i = 0; i < getStyles().getCount(); i++)
		{
			Style style = getStyles().getStyle(i);
			TransformDefn transform = style.getTransformDefn();
			
			// Styles without a transform are always left out, even when beanType is null and no
			// bean filter applies.
			if (transform != null)
			{
				if (beanType == null)
					cols.add(style);
				else
				if (beanClazz != null)
				{
					if (transform.supports(beanClazz))
						cols.add(style);
				}
				else
				{
					if (transform.supports(beanClassName))
						cols.add(style);
				}
			}
		}		
		
		return cols;
	}	
	
	private ArrayList filterStylesByTransform(TransformDefn transformDefn)
	{
		ArrayList cols = new ArrayList();
		
		for (int i = 0; i < getStyles().getCount(); i++)
		{
			Style style = getStyles().getStyle(i);
			TransformDefn transform = style.getTransformDefn();
			
			if (transform != null)
			{
				// Transforms are matched by name with compareTo, so two different TransformDefn
				// objects with equal names count as the same transform.
				if (transform.getName().compareTo(transformDefn.getName()) == 0)
					cols.add(style);
			}
		}			
		
		return cols;
	}
	
	/**
	 * @see com.ralrerix.web.transform.StyleCatalog#deleteTransformDefnFromStyles(com.ralrerix.web.transform.TransformDefn, boolean)
	 */
	public void deleteTransformDefnFromStyles(TransformDefn defn, boolean deleteTransformless) throws IllegalArgumentException
	{
		if (defn == null)
		{
			IllegalArgumentException e = new IllegalArgumentException("The TransformDefn object cannot be null.");
			Log.logger.logp(Level.SEVERE, CLASSNAME, "deleteTransformDefnFromStyles", "EXCEPTION", e);
			throw e;
		}		
		
		Styles matchingStyles = null;						
		// Sort code -1 keeps the catalog order. The loop walks the separate collection built by
		// listStyles, not getStyles(), so removing styles from the catalog does not shift the
		// loop's index.
		matchingStyles = listStyles(defn, -1);
		
		for (int i = 0; i < matchingStyles.getCount(); i++)
		{
			StyleImpl style = (StyleImpl)matchingStyles.getStyle(i);
			// Each matching style has its transform cleared; when deleteTransformless is true it
			// is also removed from the catalog by name.
			style.resetTransformDefn();
			if (deleteTransformless)	
				getStyles().remove(style.getName());	
		}		
	}
	
	/**
	 * @see com.ralrerix.web.transform.StyleCatalog#getTransformByStyle(java.lang.String)
	 */
	public Transform getTransformByStyle(String styleName) throws WebTransformException, IllegalArgumentException
	{
		// Delegates with a null request context, which is passed on to the style maps and to the
		// parameter matching.
		return getTransformByStyle(styleName, null);
	}	
		
	/**
	 * @see com.ralrerix.web.transform.StyleCatalog#getLayoutParserDefns()
	 */	
	public LayoutParserDefns getLayoutParserDefns()
	{
		return (LayoutParserDefns)getElement("LayoutParserDefns");		
	}
	
	/**
	 * @see com.ralrerix.web.transform.StyleCatalog#getLayoutSourceDefns()
	 */
	public LayoutSourceDefns getLayoutSourceDefns()
	{
		return (LayoutSourceDefns)getElement("LayoutSourceDefns");
	}		
	
	/**
	 * @see com.ralrerix.web.transform.StyleCatalog#reset()
	 */
	public void reset() throws WebTransformException
	{
		try
		{
			// Reloads the catalog through the inherited reload; ConfigException is wrapped so
			// callers see only WebTransformException.
			reload();
		}
		catch (ConfigException e)
		{
			throw new WebTransformException(e);			
		}			
	}
	
	/**
	 * @see com.ralrerix.web.transform.StyleCatalog#getVersion()
	 */
	public String getVersion()
	{
		return getStrAttribute(ATT_VERSION);
	}
	
	/**
	 * @see com.ralrerix.web.transform.StyleCatalog#setVersion(java.lang.String)
	 */	
	public void setVersion(String version)
	{
		if (version == null)
			throwIllegalArgumentException("Version value cannot null.", "setVersion");
		
		// The version must split on dots into exactly two tokens: "1.2" passes, while "1" and
		// "1.2.3" are rejected. StringTokenizer skips empty tokens, so "1..2" also yields two
		// tokens and passes.
		StringTokenizer version2 = new StringTokenizer(version, ".");
		
	 	if (!version2.hasMoreTokens())
	 		throwIllegalArgumentException("Version must be in #.# form: " + version, "setVersion");
		
		version2.nextToken();
				
		if (!version2.hasMoreTokens())
			throwIllegalArgumentException("Version must be in #.# form: " + version, "setVersion");		 	
	 	
		version2.nextToken();
			
		if (version2.hasMoreTokens())	  
			throwIllegalArgumentException("Version must be in #.# form: " + version, "setVersion");
		
		setStrAttribute(ATT_VERSION, version);
	}
	
	/**
	 * @see com.ralrerix.web.transform.StyleCatalog#getSourceLookup(java.lang.String)
	 */
	public SourceLookup getSourceLookup(String type)
	{
		return (SourceLookup)sourceLookupMap.get(type);
	}	
	
	/**
	 * @see com.ralrerix.web.transform.StyleCatalog#setSourceLookup(java.lang.String, com.ralrerix.web.transform.SourceLookup)
	 */
	public void setSourceLookup(String type, SourceLookup sourceLookup)
	{
		sourceLookupMap.put(type, sourceLookup);
	}		
	
	/**
	 * @see com.ralrerix.web.transform.StyleCatalog#getTransformByStyle(java.lang.String, com.ralrerix.web.transform.StyleRequestContext)
	 */
	public Transform getTransformByStyle(String styleName, StyleRequestContext context) throws WebTransformException, IllegalArgumentException
	{
		// The requested name is first passed through the style maps with the context, and every
		// later lookup and message uses the mapped name.
		String actualStyleName = getStyleMaps().mapStyle(styleName, context);
		
		Style style = null;		
		style = getStyles().getStyle(actualStyleName);
		
		// A missing style and a style with no transform both end in the same logged
		// WebTransformException.
		if (style == null)
		{
			WebTransformException e = new WebTransformException("No transform specified with the style: " + actualStyleName);
			Log.logger.logp(Level.SEVERE, CLASSNAME, "getTransformByStyle", "EXCEPTION", e);					
			throw e;
		}
		
		TransformDefn transformDefn = style.getTransformDefn();
		
		if (transformDefn == null)
		{
			WebTransformException e = new WebTransformException("No transform specified with the style: " + actualStyleName);
			Log.logger.logp(Level.SEVERE, CLASSNAME, "getTransformByStyle", "EXCEPTION", e);					
			throw e;			
		}
		
		Transform transform = null;
		String transformClassName = transformDefn.getImplClassName();
		
		try
		{	
			// A fresh transform instance is created on every call from the class name in the
			// definition; only ClassNotFoundException is wrapped here.
			transform = (Transform)ReflectionHelper.newInstance(transformClassName);
		}
		catch (ClassNotFoundException e)
		{
			WebTransformException te = new WebTransformException("The class name associated with the transform (" + transformClassName + ") was not found. " + e.toString(), e);			
			Log.logger.logp(Level.SEVERE, CLASSNAME, "getTransformByStyle", "EXCEPTION", te);				
			throw te;
		}

		// Each formal parameter takes its value from a same-named actual parameter of the style
		// when that parameter matches the context; an unmatched optional parameter keeps whatever
		// value the transform gave it, and an unmatched required one aborts the call.
		FormalParameters fpcol = transform.getFormalParams();
		
		if (fpcol != null)
		{
			for (int i = 0; i < fpcol.getCount(); i++)
			{
				FormalParameter fp = fpcol.getFormalParameter(i);
				
				boolean actualParamExists = false;
				
				if (style.getActualParams().hasActualParameter(fp))
				{
					ActualParameter ap = style.getActualParams().getActualParameter(fp);
					
					if (ap.isMatched(context))
					{
						fp.setValue(ap.getValue(context));
						actualParamExists = true;
					}
				}

				if (!actualParamExists)
				{
					if (fp.isRequired())
					{
						WebTransformException e = new WebTransformException("The style '" + styleName + "' has not been resolved. Formal parameter '" + fp.getName() + "' is required, but missing ActualParameter declaration");
						Log.logger.logp(Level.SEVERE, CLASSNAME, "getTransformByStyle", "EXCEPTION", e);							
						throw e;	
					}						
				}	
			}
		}
			
		// A layout is attached only when the style has at least one layout and is layout aware;
		// the transform must then be a LayoutTransform or the cast fails.
		if (style.getLayouts().getCount() > 0 && style.isLayoutAware())
		{	
			LayoutTransform layoutTransform = (LayoutTransform)transform;
			LayoutParserDefn layoutParserDefn = style.getTransformDefn().getLayoutParserDefn();
							
			// The transform's own layout parser definition wins; the global parser definition is
			// the fallback, and if neither exists the call fails.
			if (layoutParserDefn == null)
				layoutParserDefn = getLayoutParserDefns().getGlobalParserDefn();		
			
			if (layoutParserDefn == null)
			{
				WebTransformException e = new WebTransformException("No LayoutParser available for style " + style.getName());
				Log.logger.logp(Level.SEVERE, CLASSNAME, "getTransformByStyle", "EXCEPTION", e);		
				throw e;
			}
			
			LayoutParser parser = layoutParserDefn.getLayoutParserInstance();
						
			layoutTransform.setLayoutDefinition(style.getLayouts().getLayoutDefinition(parser));			
		}
				
		return transform;
	}	
	
	protected String getKeyAttribute()
	{
		return null;
	}
	
	/**
	 * Logs the exception as severe under the given method name before throwing it, so callers see
	 * a normal IllegalArgumentException.
	 */
	private void throwIllegalArgumentException(String message, String method)
	{
		IllegalArgumentException e = new IllegalArgumentException(message);
		Log.logger.logp(Level.SEVERE, CLASSNAME, method, "EXCEPTION", e);					
		throw e;						
	}	
	
	/**
	 * Non-static because it calls the enclosing catalog's getBeanDefn; transforms are ordered by
	 * the name of the bean definition they support, with "--" standing for no bean definition.
	 */
	private class TransformByTypeComparator implements Comparator
	{
		public int compare(Object o1, Object o2)
		{
			TransformDefn t1 = (TransformDefn)o1;
			
			BeanDefn b1 = getBeanDefn(t1);			
			String tt1 = (b1 == null? "--" : b1.getName());
			
			TransformDefn t2 = (TransformDefn)o2;
			
			BeanDefn b2 = getBeanDefn(t2);			
			String tt2 = (b2 == null? "--" : b2.getName());
			
			return tt1.compareTo(tt2);
		}
	}
	
	static class TransformByNameComparator implements Comparator
	{
		public int compare(Object o1, Object o2)
		{
			TransformDefn t1 = (TransformDefn)o1;
			TransformDefn t2 = (TransformDefn)o2;
			return t1.getName().compareTo(t2.getName());
		}
	}		

	/**
	 * Orders styles by the bean definition name of their transform; a style with no transform, or
	 * whose transform has no bean definition, sorts as "--".
	 */
	private class StyleByTypeComparator implements Comparator
	{
		public int compare(Object o1, Object o2)
		{
			Style s1 = (Style)o1;
			TransformDefn t1 = s1.getTransformDefn();
			String tt1 = "--";
			if (t1 != null)
			{
				BeanDefn b1 = getBeanDefn(t1);
				if (b1 != null)
					tt1 = b1.getName();
			}		
			
			Style s2 = (Style)o2;			
			String tt2 = "--";
			TransformDefn t2 = s2.getTransformDefn();
			if (t2 != null)
			{
				BeanDefn b2 = getBeanDefn(t2);
				if (b2 != null)
					tt2 = b2.getName();
			}
					
			return tt1.compareTo(tt2);
		}
	}
	
	static class StyleByNameComparator implements Comparator
	{
		public int compare(Object o1, Object o2)
		{
			Style s1 = (Style)o1;
			Style s2 = (Style)o2;
			return s1.getName().compareTo(s2.getName());
		}
	}		

	/**
	 * A null transform becomes " ", which sorts before any name starting with a letter or digit.
	 * Styles whose transform names are equal, such as two styles both using transform "a", are
	 * ordered by style name.
	 */
	static class StyleByTransformComparator implements Comparator
	{
		public int compare(Object o1, Object o2)
		{
			Style s1 = (Style)o1;
			Style s2 = (Style)o2;
			
			TransformDefn t1 = s1.getTransformDefn();
			TransformDefn t2 = s2.getTransformDefn();
			
			String tt1 = " ";
			String tt2 = " ";
			if (t1 == null)
				tt1 = " ";
			else
				tt1 = t1.getName();
			
			if (t2 == null)
				tt2 = " ";
			else
				tt2 = t2.getName();
			
			if (tt1.compareTo(tt2) == 0)
				return s1.getName().compareTo(s2.getName());
				
			return tt1.compareTo(tt2);
		}
	}		
}
