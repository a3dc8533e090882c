/*
 * Represents an attribute whose forms, browse forms and template forms are built lazily from the
 * cached object XML under /mi/fi/fms, /mi/fi/bfs and /mi/fi/tfs. populate and populateFromXMLNode
 * reset those collections and mark the object cached, and the form getters and
 * generateDisplayXMLFragment call unCache before reading. addDetails may populate the object and
 * fetch element XML from the element source. generateDisplayXMLFragment later parses that XML into
 * an es element, placed next to an fms element that lists the forms. The dimension attribute is
 * either passed in or looked up once in the system dimension by this object's ID.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.XMLSupportException;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class WebAttributeImpl extends WebObjectInfoImpl implements WebAttribute 
{
    /**
     * Created on the first getElementSource call and then kept; setDefaultElementSource copies
     * settings into this same object.
     */
    private WebElementSourceImpl displayElementSource;
    private DOMSupport domSupport;
    /**
     * Element XML fetched by addDetails. reset clears it, and generateDisplayXMLFragment renders
     * it only when it is non-empty.
     */
    private String elementXMLString;
    /**
     * Each collection stays null until its getter builds it; reset sets them back to null so that
     * the next getter rebuilds them from the newly loaded XML.
     */
    private WebAttributeFormsImpl formCollection;
    private WebAttributeFormsImpl browseFormCollection;
    private WebAttributeFormsImpl templateFormCollection;
    private boolean isCached;
    /**
     * Null when the object is constructed without one; getDimensionAttribute fills it in on first
     * use.
     */
    private WebDimensionAttribute dimAttr;
    /**
     * Changed only by setProjectAttribute; reset leaves it alone.
     */
    private boolean projectAttribute;

    WebAttributeImpl( WebObjectsFactory factory, WebDimensionAttribute dimAttr ) 
    {
        super( factory, 12 ); //DssXMLTypeAttribute = 12
        this.dimAttr = dimAttr;
        displayElementSource = null;
        domSupport = DOMSupport.newInstance();
        reset();
    }

    WebAttributeImpl( WebObjectsFactory factory, String id, WebDimensionAttribute dimAttr ) 
    {
        super( factory, id, 12 );
        this.dimAttr = dimAttr;
        displayElementSource = null;
        domSupport = DOMSupport.newInstance();
        reset();
    }

    WebAttributeImpl( WebObjectsFactory factory ) 
    {
        super( factory, 12 );
        this.dimAttr = null;
        displayElementSource = null;
        domSupport = DOMSupport.newInstance();
        reset();   
    }

    WebAttributeImpl( WebObjectsFactory factory, String id ) 
    {
        super( factory, id, 12 );
        this.dimAttr = null;
        displayElementSource = null;
        domSupport = DOMSupport.newInstance();
        reset();   
    }



    /**
     * dimAttr, displayElementSource and projectAttribute survive a reset.
     */
    private void reset() 
    {
        formCollection = null;
        elementXMLString = null;
        browseFormCollection = null;
        templateFormCollection = null;
        isCached = false;
    }

    public WebAttributeForms getForms() 
    {
        if( isCached ) 
        {
            unCache();
        }
        // lazy instantiation
        if( formCollection == null ) 
        {
            formCollection = new WebAttributeFormsImpl( factory );
            // With no cached XML or no /mi/fi/fms node, the collection stays empty but is still
            // kept in the field, so later calls return that same empty object until the next
            // populate resets it.
            if( objectXMLCache != null ) 
            {
                Node contextNode =
                    domSupport.selectSingleNode( objectXMLCache, "/mi/fi/fms" );

                if( contextNode != null ) 
                {
                    formCollection.populateFromXMLNodes( objectXMLCache, contextNode );
                }
            }
        }
        return formCollection;
    }


    /**
     * 0 selects all forms, 1 the browse forms and 2 the template forms; any other value returns
     * null rather than throwing.
     */
    public WebAttributeForms getForms( int displayedForms ) 
    {
        switch( displayedForms ) 
        {
            case 0:
                return getForms();
            case 1:
                return getBrowseForms();
            case 2:
                return getTemplateForms();
            default:
                return null;
        }
    }


    public WebAttributeForms getBrowseForms() 
    {
        if( isCached ) 
        {
            unCache();
        }
        // lazy instantiation
        if( browseFormCollection == null ) 
        {
            browseFormCollection = new WebAttributeFormsImpl( factory );
            if( objectXMLCache != null ) 
            {
                Node contextNode =
                    domSupport.selectSingleNode( objectXMLCache, "/mi/fi/bfs" );

                if( contextNode != null ) 
                {
                    browseFormCollection.populateFromXMLNodes( objectXMLCache, contextNode );
                }
            }
        }
        return browseFormCollection;
    }


    public WebAttributeForms getTemplateForms() 
    {

        if( isCached ) 
        {
            unCache();
        }
        // lazy instantiation
        if( templateFormCollection == null ) 
        {
            templateFormCollection = new WebAttributeFormsImpl( factory );
            if( objectXMLCache != null ) 
            {
                Node contextNode =
                    domSupport.selectSingleNode( objectXMLCache, "/mi/fi/tfs" );

                if( contextNode != null ) 
                {
                    templateFormCollection.populateFromXMLNodes( objectXMLCache, contextNode );
                }
            }
        }

        return templateFormCollection;
    }

    

    /**
     * Binds the new source to this attribute with setObjectLocked(true) on creation, then returns
     * the same instance on every later call.
     */
    public WebElementSource getElementSource() 
    {
        if (displayElementSource==null){
    	displayElementSource = new WebElementSourceImpl(factory);
    	displayElementSource.setObject(this);
    	displayElementSource.setObjectLocked(true);
        }
    	return displayElementSource;    }

    /**
     * With detailed true, the object is populated only if it is not already fully populated and is
     * populatable, which leaves it cached. Elements are fetched only when the element source has a
     * non-zero block count, and any exception while reading the lock type counts as unlocked.
     * displayUnitDetailed takes the flag in both cases, so false turns off the form and element
     * output of generateDisplayXMLFragment.
     */
    public void addDetails(boolean detailed) throws WebObjectsException 
    {
        if( detailed ) 
        {
            		
            if(!isFullyPopulated() && isPopulatable()) 
            {
            	super.populate();
                isCached = true;
            }
            
                        
            WebElementSource elSrc = getElementSource();
            // elements are not fetched for an attribute with lock type 2
            boolean locked;
            try 
            {
                locked = getDimensionAttribute().getLockType() == 2;
            } catch( Exception e ) 
            {
                locked = false;
            }
            if (elSrc.getBlockCount() != 0 && !locked) 
            {
                elementXMLString = elSrc.getElementsXML();
            }

        }
        displayUnitDetailed = detailed;
    }

    //------- Functions for the XMLFragment Generation
    private String processFormInfoForSingleElement( Element elem ) 
    {
        // join the text of all fv children with ':'
        StringBuffer propValues = new StringBuffer();
        NodeList children = domSupport.selectNodes( elem, "fv/text()" );
        if( children != null ) 
        {
            for( int i = 0; i < children.getLength(); i++ ) 
            {
                propValues.append( children.item( i ).getNodeValue() );
                propValues.append( ":" );
            }
        }

        // Example: fv texts "A" and "B" build "A:B:", and the trailing colon is cut to give "A:B";
        // with no fv text the result is an empty string.
        if( propValues.length() > 1 ) 
        {
            return propValues.substring( 0, propValues.length() - 1 );
        } 
        else 
        {
            return propValues.toString();
        }
    }

    Element generateDisplayXMLFragment( Node parent ) throws WebObjectsException 
    {
        if( isCached ) 
        {
            unCache();
        }
        Element current = super.generateDisplayXMLFragment( parent );
        if( displayUnitDetailed ) 
        {
            Document doc = parent.getOwnerDocument();
            Element subElement = null;
            WebWorkingSetInfo cachedInfo = getWorkingSetInfo();
            WebAttributeForms formCollection;
            // Working-set base forms take precedence over the attribute's own forms whenever
            // working-set info exists.
            if (cachedInfo != null)
            {
            	formCollection = cachedInfo.getBaseForms();
            }
            else
            {
            	formCollection = getForms();
            }
            int size = formCollection.size();
            if( size > 0 ) 
            {
                subElement = doc.createElement( "fms" );
                current.appendChild( subElement );
                // acc counts the forms that are not selected: with 3 forms of which 1 is selected,
                // cc and pcc are 3 and acc is 2.
                int invisibleCount = 0;
                for( int i = 0; i < size; i++ ) 
                {
                    // The cast requires each entry to be a WebAttributeFormImpl; any other
                    // WebAttributeForm implementation would throw ClassCastException here.
                    WebAttributeFormImpl form =
                        (WebAttributeFormImpl)formCollection.get( i );
                    form.generateDisplayXMLFragment( subElement );
                    if( form.isSelected()) 
                    {
                        invisibleCount++;
                    }
                }
                subElement.setAttribute( "cc", String.valueOf( size ));
                subElement.setAttribute("pcc", String.valueOf(size));
                subElement.setAttribute( "acc", String.valueOf( size - invisibleCount));
            }
        
            // render elementsource information
            if( elementXMLString != null &&
                elementXMLString.length() != 0 ) 
            {
                Document xmlDoc = null;
                try 
                {
                    xmlDoc = domSupport.parse( elementXMLString );
                } catch( XMLSupportException e ) 
                {
                    // A parse failure of the element XML becomes a WebObjectsException carrying
                    // the parser's message.
                    throw new WebObjectsException( e.getMessage(),
                                                   -2147205070 ); 
                }

                // loop over all elements
                Element elemSource =
                    (Element)domSupport.selectSingleNode( xmlDoc, "/mi/es" );
                Element elemSourceRes =
                    doc.createElement( "es" );
                current.appendChild( elemSourceRes );
                elemSourceRes.setAttribute( "cc",
                                            elemSource.getAttribute( "cc" ));
                elemSourceRes.setAttribute("pcc",elemSource.getAttribute("pcc"));
                elemSourceRes.setAttribute( "acc",
                                            elemSource.getAttribute( "pcc" ));
                // Each e child is copied with only its ei attribute and a disp_n joined from its
                // fv values.
                NodeList children = domSupport.selectNodes( elemSource, "./e" );
                if( children != null ) 
                {
                    for( int i = 0; i < children.getLength(); i++ ) 
                    {
                        Element child = (Element)children.item( i );
                        Element newChild = doc.createElement( "e" );
                        newChild.setAttribute( "ei", 
                                               child.getAttribute( "ei" ));
                        newChild.setAttribute( "disp_n",
                                                processFormInfoForSingleElement( child ));
                        elemSourceRes.appendChild( newChild );
                    }
                }
            }
        }
        return current;
    }

    public void populate() throws WebObjectsException 
    {
        reset();
        super.populate();
        isCached = true;
    }

    public void populate( String id ) throws WebObjectsException 
    {
        reset();
        super.populate( id );
        isCached = true;
    }

    void unCache() 
    {
        if( isCached ) 
        {
            super.unCache();
            isCached = false;
        }
    }

    /**
     * The object XML is kept as a document before the parser may drop it, for the form lists.
     */
    void unCache( boolean whetherTosaveMem )
    {
        keepObjectXMLDocument();
        super.unCache( whetherTosaveMem );
    }
    
    /**
     * Unlike populate, isCached is set before the super call, so it is already true while
     * super.populateFromXMLNode runs.
     */
    void populateFromXMLNode( Node apiChildNode ) throws WebObjectsException
    {
        reset();
        isCached = true;
        super.populateFromXMLNode( apiChildNode );
    }
        
    /**
     * Scans all forms and keeps the last highlighted one. Only when none is highlighted does the
     * first form receive the on flag, and an empty collection does nothing.
     */
    void highlightDefault(boolean on, WebElementSource elementSource)  throws WebObjectsException
    {
    	WebAttributeForms attrForms = this.getForms();
    	WebAttributeFormImpl myForm = null;
    	if (attrForms != null){
    		for(int j=0; j<attrForms.size(); j++)
    			if (((WebAttributeFormImpl)attrForms.get(j)).isHighlighted())  { 
    				myForm = (WebAttributeFormImpl)attrForms.get(j);
    				}
    	
    		// nothing highlighted yet: highlight the first form
    		if (myForm==null) 
    			if(attrForms.size()>0)
    				attrForms.get(0).highlightUnit(on);
    	}
    	}

    /**
     * Returns a one-element list holding the first form equal to the key. It returns null when the
     * key is not a WebObjectInfo, when its type is not 21 (the type WebAttributeFormImpl passes to
     * its superclass), or when no form matches.
     */
    ArrayList findDisplayUnits(Object key) {
		WebObjectInfo oi;
		try{
			oi = (WebObjectInfo) key;
		}catch(ClassCastException e)
		{
			return null;
		}
		if (oi.getType()==21)
		{
			WebAttributeForms forms = this.getForms();
			for(int j=0; j<forms.size(); j++)
			{
				WebAttributeForm wf = forms.get(j);
				if (wf.equals(key))
				{
					ArrayList ar = new ArrayList();
					ar.add(wf);
					return ar;
				}	
			}
			return null;
	    	
		}
		return null;
	}
	

    /**
     * Copies the block window, browse path, flags, level, resolution and form XML from src into
     * this attribute's own element source instead of replacing it, so the binding made in
     * getElementSource is kept.
     */
    void setDefaultElementSource(WebElementSource src){
    	WebElementSource elementSource = this.getElementSource();
    	elementSource.setBlockBegin(src.getBlockBegin());
	    elementSource.setBlockCount(src.getBlockCount());
	    elementSource.setBrowsePathXML(src.getBrowsePathXML());
	    elementSource.setFlags(src.getFlags());
	    elementSource.setLevel(src.getLevel());
	    elementSource.setResolutionXML(src.getResolutionXML());
	    elementSource.setAttributeFormsXML(src.getAttributeFormsXML());
        // if the source is a list, make this element source a list too
	    if (src.getType() == 2)
	    	elementSource.changeType(2, src.getMessageID());
	    else
	    	elementSource.changeType(1);
    }
    
    /**
     * A successful lookup is stored in dimAttr and reused. When the system dimension has no entry
     * for this ID, a localized WebObjectsException is thrown and dimAttr stays null, so the lookup
     * is tried again on the next call.
     */
    public WebDimensionAttribute getDimensionAttribute() throws WebObjectsException
    {
        
        if( null == dimAttr )
        {
            dimAttr = SystemAttributeManager.getSystemDimension( factory ).itemByID( getID() );
            if( null == dimAttr )
            {
                String msg = ErrorMsgLib.getAndFormatString( factory.getIServerSession().getLocale(),
                        -2147205057 );
                throw new WebObjectsException( msg, -2147205057 );
            }
        }
        return dimAttr;
    }

    void setDimenstionAttribute( WebDimensionAttribute dimAttr )
    {
        this.dimAttr = dimAttr;
    }

    /**
     * Whether the attribute is a project attribute (the "ipa" flag of an MDX hierarchy).
     */
    public boolean isProjectAttribute()
    {
        return projectAttribute;
    }

    void setProjectAttribute( boolean projectAttribute )
    {
        this.projectAttribute = projectAttribute;
    }
}
