package com.ralrerix.web.beans;

import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;

import org.w3c.dom.Document;

/**
 * A bean for the tests: it keeps one number in its flat state and counts its data collections.
 */
public class TestWebBean extends AbstractWebBean
{
    public int value;

    public int collections;

    public TestWebBean()
    {
        super(false);
    }

    protected void doCollectData()
    {
        collections++;
        setStale(false);
        setXMLStatus(3);
    }

    protected void doFlatState(FlatStateSerializer serializer, int stateLevel, FlatStateTokenizer tokenizer)
    {
        if (tokenizer != null)
            value = tokenizer.nextInt();
        else
            serializer.addInt(value);
    }

    public int getType()
    {
        return 0;
    }

    public Document getDocument()
    {
        return null;
    }
}
