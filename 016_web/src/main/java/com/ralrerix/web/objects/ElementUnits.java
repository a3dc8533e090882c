/*
 * A display-unit collection that accepts only WebElement items. It stores on each added element
 * the key returned by the base class's addInternal, and lets callers remove an element by its
 * element ID.
 */
package com.ralrerix.web.objects;

import java.util.Enumeration;

/**
 * Display units collection that holds only element units.
 */
class ElementUnits extends AbstractDisplayUnits
{
    private WebObjectsFactory factory;

    /**
     * Construct using a factory reference.
     * 
     * @param fact
     *            - the factory reference
     */
    ElementUnits(WebObjectsFactory fact)
    {
        super();
        factory = fact;
    }

    WebObjectsFactory getFactory()
    {
        return factory;
    }

    /**
     * Checks a unit before it is stored. Null is let through, and any object that is not a
     * WebElement raises IllegalArgumentException naming its class.
     */
    void beforeUpdate(WebDisplayUnit wdu)
            throws UnsupportedOperationException
    {

        if (wdu == null)
        {
            return;
        }

        if (!(wdu instanceof WebElement))
        {
            throw new IllegalArgumentException("Wrong object type "
                    + wdu.getClass());
        }

        return;
    }

    @Override
    public int getBlockBegin()
    {
        return 1;
    }

    @Override
    public int getBlockCount()
    {
        return -1;
    }

    /**
     * The unit must be a WebElementImpl, because the key that addInternal returns is written back
     * onto it.
     */
    void addUnit(WebDisplayUnit wdu, int idx)
    {
        ((WebElementImpl) wdu).setKey(super.addInternal(wdu, idx));
    }

    /**
     * Remove the element with the given <code>elementID</code>.
     * 
     * @param elementID
     *            - the elementID
     */
    void removeItemByID(String elementID)
    {
        // Scans every element. If several share the ID, only the last match is removed; if nothing
        // matches, the collection is unchanged.
        if (isEmpty())
        {
            return;
        }

        Enumeration enum_ = elements();
        WebElement we = null;
        while (enum_.hasMoreElements())
        {
            WebElement curWe = (WebElement) enum_.nextElement();
            if (curWe.getElementID().equals(elementID))
            {
                we = curWe;
            }
        }
        if (we != null)
            remove(we);
    }
}
