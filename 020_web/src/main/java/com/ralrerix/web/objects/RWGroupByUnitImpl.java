package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.rw.RWGroupByElement;
import com.ralrerix.web.objects.rw.RWGroupByElements;
import com.ralrerix.web.objects.rw.RWGroupByUnit;

/**
 * An object of this class represents the unit of a document group by. The <code>getTarget</code>
 * method returns the <code>WebObjectInfo</code> object for the object the group by is based on,
 * and the <code>getType</code> method returns its group by unit type.
 */
class RWGroupByUnitImpl implements RWGroupByUnit
{
    final private static String CLASSNAME = "com.ralrerix.web.objects.RWGroupByUnitImpl";

    private WebObjectInfoImpl target;
    private RWGroupByImpl parent;
    private int type;
    private RWGroupByElement currentElement;
    private RWGroupByElementsImpl elements;

    /**
     * Class constructor specifying the group by unit parent and the object target.
     *
     * @param parent group by unit parent object
     * @param t group by unit target
     */
    RWGroupByUnitImpl(RWGroupByImpl parent, WebObjectInfo t)
    {
        this.parent = parent;
        // The cast assumes every target passed in is a WebObjectInfoImpl; another implementation
        // fails here with ClassCastException before the type check runs.
        target = (WebObjectInfoImpl)t;
        // maps the target object type to the group by unit type
        switch (t.getType())
            {
            // Only target types 1, 12 and 47 are accepted; each maps to a fixed unit type (1 to 4,
            // 12 to 2, 47 to 3). Any other target type fails here, so a unit never holds an
            // unmapped type.
            case 1:
                type = 4;
                break;

            case 12:
                type = 2;
                break;

            case 47:
                type = 3;
                break;

            // The type is read again from t rather than from the cast field, so the message
            // reports the rejected value even if the cast result differs in kind.
            default:
                throw new IllegalArgumentException("Wrong group by target type "+t.getType());
            }
    }

    /**
     * Returns the type of this group by unit.
     *
     * @return the type of this group by unit.
     */
    public int getType()
    {
        if( Log.logger.isLoggable(Level.FINE) ){
            Log.logger.logp(Level.FINE, CLASSNAME, "getType", "Property value", String.valueOf( type ));
        }
        return type;
    }

    /**
     * Returns the <code>WebObjectInfo</code> object for the object represented by this group by unit.
     *
     * @return the <code>WebObjectInfo</code> object for the object represented by this group by unit.
     */
    public WebObjectInfo getTarget()
    {
        if( Log.logger.isLoggable(Level.FINE) ){
            Log.logger.logp(Level.FINE, CLASSNAME, "getTarget", "Property value", target);
        }
        return target;
    }

    /**
     * Sets the page-by style of the group by this unit belongs to.
     *
     * @param value the page-by style value
     */
    public void setPageByStyle(int value)
    {
        // Page-by style belongs to the parent group by, not to the unit, so setting it here
        // changes it for the whole group by.
        parent.setPageByStyle(value, true);
    }

    /**
     * Returns the page-by style of the group by this unit belongs to.
     *
     * @return the page-by style value.
     */
    public int getPageByStyle()
    {
        return parent.getPageByStyle();
    }


    /**
     * Returns the current page-by element, or <code>null</code> if none is set.
     *
     * @return the current page-by element.
     */
    public RWGroupByElement getCurrentElement()
    {
        return currentElement;
    }

    /**
     * Returns the collection of page-by elements of this unit, creating it on first use.
     *
     * @return a collection of page-by elements.
     */
    public RWGroupByElements getElements()
    {
        // The collection is created lazily, so a unit that never had elements set still returns a
        // non-null, initially empty collection.
        if( elements == null ){
            elements = new RWGroupByElementsImpl( this );
        }
        return elements;
    }

    /* package */ void setElements(RWGroupByElementsImpl g)
    {
        elements = g;
    }

    /* package */ void setCurrentElement(RWGroupByElementImpl e)
    {
        currentElement = e;
    }

    /**
     * The unit has no key of its own and reports the key of its parent group by.
     */
    String getKey()
    {
        return parent.getKey();
    }

    /**
     * Intentionally contributes nothing to the OIS section of the state; only the body carries
     * unit data.
     */
    void buildStateOis(WebXMLBuilder xmlBuilder, WebObjectInfoImpl ois, int flags) {};

    /**
     * Writes the target object first, then the current element only when one is set; with no
     * current element the state holds just the target node.
     */
    void buildStateBody(WebXMLBuilder xmlBuilder, WebObjectInfoImpl ois, int flags)
    {
        target.buildObjectNode(xmlBuilder);

        if( currentElement != null ) {
            xmlBuilder.addChild("current_element");
            xmlBuilder.addValueTag("element_id", currentElement.getID());
            xmlBuilder.addValueTag("display_text", currentElement.getDisplayName());
            xmlBuilder.closeElement();
        }
    }
}
