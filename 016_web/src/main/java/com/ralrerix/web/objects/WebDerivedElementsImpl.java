package com.ralrerix.web.objects;

/**
 * The derived elements of an attribute in a report's working set. Changes made directly on it,
 * and those an editor applies, go to the delta of the owner's report at once.
 */
class WebDerivedElementsImpl extends WebDerivedElementsBase
{
    private WebDerivedElementsContainer container;

    WebDerivedElementsImpl(WebDerivedElementsContainer container, boolean isLocal)
    {
        super(container.getFactory());
        this.container = container;
        this.isLocal = isLocal;
    }

    String getAttId()
    {
        return container.getAttributeID();
    }

    /**
     * Adds report manipulations recorded elsewhere (by an editor) to the owner's delta.
     */
    void appendDeltas(StringBuffer deltas)
    {
        if (deltas.length() > 0)
            container.appendDEDeltas(deltas, false);
    }

    public WebDerivedElement remove(int index) throws IndexOutOfBoundsException
    {
        WebDerivedElement de = super.remove(index);
        flushDelta();
        return de;
    }

    public WebDerivedElement remove(String id)
    {
        WebDerivedElement de = super.remove(id);
        flushDelta();
        return de;
    }

    public void moveTo(String id, int newPos) throws IllegalArgumentException, IndexOutOfBoundsException
    {
        super.moveTo(id, newPos);
        flushDelta();
    }

    public void clear()
    {
        super.clear();
        flushDelta();
    }

    private void flushDelta()
    {
        if (delta != null && delta.getBuffer().length() > 0)
        {
            container.appendDEDeltas(delta.getBuffer(), true);
            delta.reset();
        }
    }
}
