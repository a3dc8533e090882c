package com.ralrerix.web.app.utils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.ralrerix.utils.log.Level;

/**
 * The collapsed sections of an outline mode report, read from its outline mode state: the
 * {@code <outlinemode>} XML that the Excel export settings carry. Each {@code <collapsed>} element
 * names a collapsed row header by its absolute row index ({@code row}), its outline depth
 * ({@code depth}) and the number of rows its section covers ({@code span}, the header row itself
 * included). An attribute that is absent reads as 0.
 */
public class OutlineExpansionState
{
    private static final String CLASS_NAME = "com.ralrerix.web.app.utils.OutlineExpansionState";

    private List<int[]> _collapsed = new ArrayList<int[]>();

    public OutlineExpansionState(String state)
    {
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            NodeList nodes = factory.newDocumentBuilder().parse(new InputSource(new StringReader(state)))
                .getElementsByTagName("collapsed");
            for (int i = 0; i < nodes.getLength(); i++)
            {
                Element e = (Element) nodes.item(i);
                _collapsed.add(new int[] { getInt(e, "row"), getInt(e, "depth"), getInt(e, "span") });
            }
        }
        catch (Exception e)
        {
            // an unreadable state collapses nothing
            Log.logger.logp(Level.WARNING, CLASS_NAME, "OutlineExpansionState", "Outline mode state could not be read", e);
            _collapsed.clear();
        }
    }

    private static int getInt(Element e, String name)
    {
        String value = e.getAttribute(name);
        return (value == null || value.length() == 0) ? 0 : Integer.parseInt(value.trim());
    }

    /**
     * Returns whether the rows of a header, starting at the absolute row index and spanning
     * rowSpan rows at the given depth, lie inside the section of a collapsed header of a lower
     * depth (the collapsed header row itself stays shown).
     */
    public boolean isRowHidden(int row, int depth, int rowSpan)
    {
        int last = row + Math.max(rowSpan, 1) - 1;
        for (int[] c : _collapsed)
        {
            int start = c[0];
            int end = c[0] + c[2] - 1;
            if (c[1] < depth && row > start && last <= end)
            {
                return true;
            }
        }
        return false;
    }
}
