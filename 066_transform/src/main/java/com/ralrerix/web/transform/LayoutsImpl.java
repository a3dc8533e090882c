package com.ralrerix.web.transform;

import com.ralrerix.utils.concurrent.ReadWriteLock;
import com.ralrerix.web.tags.LayoutTag;

/**
 * Holds at most one Layout, always under the key "Layout".
 */
public class LayoutsImpl
    extends AbstractStyleCatalogList
    implements Layouts {
    private static final String CLASS_NAME =
        LayoutsImpl.class.getName();

    protected static final String NODE_LAYOUTS = "Layouts";

    public LayoutsImpl() {
        super();
    }

    LayoutsImpl(ReadWriteLock lock) {
        this();
    }

    public Layout getLayout(int index)
        throws IndexOutOfBoundsException{
        return (Layout) get(index);
    }

    public Layout getLayout() {
        if (getCount() > 0) {
            return getLayout(0);
        }

        return null;
    }

    /**
     * Adds a new Layout element if the collection is empty and returns
     * the first Layout.
     * @return the Layout object
     * @exception UnsupportedOperationException If attempting to put an invalid
     *            element to this collection.
     */
    public Layout newLayout()
        throws UnsupportedOperationException{
        Layout layout;
        // Creates a layout only when the list is empty; otherwise it returns the existing first
        // layout and never adds a second.
        if (getCount() == 0) {
            layout = new LayoutImpl();
            put(LayoutImpl.NODE_LAYOUT, (LayoutImpl)layout);
        } else {
            layout = getLayout();
        }
        return layout;
    }

    public LayoutTag getLayoutDefinition(LayoutParser parser)
        throws WebTransformException {

        // An empty collection returns null rather than throwing.
        if (getCount() == 0) {
            return null;
        }
        return getLayout().getLayoutDefinition(parser);
    }

    protected Class getListClass() {
        return LayoutImpl.class;
    }

    protected String getListNodeName() {
        return LayoutImpl.NODE_LAYOUT;
    }
}
