package com.ralrerix.web.beans;

import com.ralrerix.utils.serialization.AbstractPersistable;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.serialization.XMLStateSerializer;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The sort order of the subscriptions of each delivery mode: a sort field and a direction per
 * mode. A mode without an entry keeps the order of the bean.
 * <p>
 * Its XML state is a "dmsm" element holding one "dm" element per mode.
 */
class DeliveryModeSortMap extends AbstractPersistable
{
    static final String DELIVERY_MODE_SORT_MAP = "dmsm"; //$NON-NLS-1$

    private static final String DELIVERY_MODE = "dm"; //$NON-NLS-1$

    private static final String ATT_MODE = "m"; //$NON-NLS-1$

    private static final String ATT_SORT_FIELD = "f"; //$NON-NLS-1$

    private static final String ATT_SORT_ASCENDING = "a"; //$NON-NLS-1$

    /**
     * Sort field and direction by mode, in the order the modes were first given.
     */
    private final Map<Integer, Object[]> _sorts = new LinkedHashMap<Integer, Object[]>();

    /**
     * Sets the order of the mode, replacing its previous one.
     */
    void put(int mode, int field, boolean isAscending)
    {
        _sorts.put(Integer.valueOf(mode), new Object[] { Integer.valueOf(field), Boolean.valueOf(isAscending) });
    }

    boolean contains(int mode)
    {
        return _sorts.containsKey(Integer.valueOf(mode));
    }

    /**
     * @throws IllegalArgumentException if the mode has no order
     */
    int getSortField(int mode)
    {
        return ((Integer) get(mode)[0]).intValue();
    }

    /**
     * @throws IllegalArgumentException if the mode has no order
     */
    boolean isSortAscending(int mode)
    {
        return ((Boolean) get(mode)[1]).booleanValue();
    }

    private Object[] get(int mode)
    {
        Object[] sort = _sorts.get(Integer.valueOf(mode));
        if (sort == null)
            throw new IllegalArgumentException("No sort order for delivery mode " + mode); //$NON-NLS-1$
        return sort;
    }

    /**
     * The flat state: the number of modes, then mode, field and direction of each.
     */
    protected void doFlatState(FlatStateSerializer serializer, int stateLevel, FlatStateTokenizer tokenizer)
    {
        if (tokenizer != null)
        {
            _sorts.clear();
            int count = tokenizer.nextInt();
            for (int i = 0; i < count; i++)
            {
                int mode = tokenizer.nextInt();
                int field = tokenizer.nextInt();
                boolean ascending = tokenizer.nextBoolean();
                put(mode, field, ascending);
            }
        }
        else
        {
            serializer.addInt(_sorts.size());
            for (Iterator<Map.Entry<Integer, Object[]>> it = _sorts.entrySet().iterator(); it.hasNext();)
            {
                Map.Entry<Integer, Object[]> entry = it.next();
                serializer.addInt(entry.getKey().intValue());
                serializer.addInt(((Integer) entry.getValue()[0]).intValue());
                serializer.addBoolean(((Boolean) entry.getValue()[1]).booleanValue());
            }
        }
    }

    protected void saveXMLState(XMLStateSerializer serializer, int stateLevel)
    {
        serializer.addChild(DELIVERY_MODE_SORT_MAP);
        for (Iterator<Map.Entry<Integer, Object[]>> it = _sorts.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry<Integer, Object[]> entry = it.next();
            serializer.addChild(DELIVERY_MODE);
            serializer.addAttribute(ATT_MODE, entry.getKey().intValue());
            serializer.addAttribute(ATT_SORT_FIELD, ((Integer) entry.getValue()[0]).intValue());
            serializer.addRequiredBoolAttribute(ATT_SORT_ASCENDING, ((Boolean) entry.getValue()[1]).booleanValue());
            serializer.closeElements(DELIVERY_MODE, true);
        }
        serializer.closeElements(DELIVERY_MODE_SORT_MAP, true);
    }

    /**
     * Called at the start of the "dmsm" element of a bean state: reads the modes inside it,
     * replacing the ones held.
     */
    void handleTag(SAXSupport parser, String uri, String localName, String qName, AttributesXt attributes)
    {
        _sorts.clear();
        parser.pushContentHandler(new EntriesHandler());
    }

    protected AbstractHandler getStateHandler()
    {
        return new EntriesHandler();
    }

    private class EntriesHandler extends AbstractHandler
    {
        protected void doStartElement(String uri, String localName, String qName, AttributesXt attributes) throws Exception
        {
            if (DELIVERY_MODE.equals(localName))
            {
                put(attributes.getIntValue(ATT_MODE), attributes.getIntValue(ATT_SORT_FIELD), attributes.getBoolValue(ATT_SORT_ASCENDING));
            }
        }
    }
}
