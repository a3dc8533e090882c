/*
 * Keeps an ordered list of filter conditions that callers add, read, remove and clear by index or
 * by reference, and serializes the whole list in two forms: an ffs element written through
 * XMLBuilder with a cn count and one ff child per condition, or an if block of fe lines for inbox
 * filters. Both serializers cast each stored item to MonitorFilterConditionImpl, and the add
 * methods are the only place items enter the list. Conditions stay live after they are added, so
 * later edits to them show up in the next serialization.
 */
package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLBuilder;

import java.util.ArrayList;

public class MonitorFilterImpl implements MonitorFilter
{

    private static final String CLASSNAME = "com.ralrerix.web.objects.admin.monitors.MonitorFilterImpl"; //$NON-NLS-1$

    /**
     * Raw list in insertion order; the position here is the index used by get and remove(int).
     */
    private ArrayList filterConditions;

    public MonitorFilterImpl()
    {
        filterConditions = new ArrayList();
    }

    public MonitorFilterCondition add(int fieldName, int operator, String value)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "add", "ENTRY", new String[]
            { String.valueOf(fieldName), String.valueOf(operator), value });
        } //$NON-NLS-1$ //$NON-NLS-2$
        // Stays null if construction throws, so the exit log then records null.
        MonitorFilterConditionImpl mfci = null;

        try
        {
            mfci = new MonitorFilterConditionImpl(fieldName, operator, value);
            filterConditions.add(mfci);
            // The returned object is the one stored in the list, so a caller's later setValue or
            // setOperator changes what is serialized.
            return mfci;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "add", mfci); //$NON-NLS-1$
        }
    }

    public MonitorFilterCondition add(int fieldName, int operator, String[] values)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "add", "ENTRY", new Object[]
            { String.valueOf(fieldName), String.valueOf(operator), values });
        } //$NON-NLS-1$ //$NON-NLS-2$
        MonitorFilterConditionImpl mfci = null;
        try
        {
            // This constructor throws IllegalArgumentException for null, empty or over-long
            // arrays; nothing is added then, and the finally block logs a null result.
            mfci = new MonitorFilterConditionImpl(fieldName, operator, values);
            filterConditions.add(mfci);
            return mfci;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "add", mfci); //$NON-NLS-1$
        }
    }

    public MonitorFilterCondition get(int index)
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "get", "ENTRY", String.valueOf(index)); //$NON-NLS-1$ //$NON-NLS-2$
        MonitorFilterCondition retObj = null;
        try
        {
            MonitorUtils.checkListIndex(index, filterConditions);
            retObj = (MonitorFilterCondition) filterConditions.get(index);
            return retObj;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "get", retObj); //$NON-NLS-1$
        }
    }

    public int size()
    {
        int result = filterConditions.size();
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "size", "Property value", String.valueOf(result)); //$NON-NLS-1$ //$NON-NLS-2$
        return result;
    }

    public void clear()
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "clear", "ENTRY"); //$NON-NLS-1$
        try
        {
            filterConditions.clear();
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "clear"); //$NON-NLS-1$
        }
    }

    public void remove(int index)
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "remove", "ENTRY"); //$NON-NLS-1$
        try
        {
            MonitorUtils.checkListIndex(index, filterConditions);
            filterConditions.remove(index);
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "remove"); //$NON-NLS-1$
        }
    }

    public void remove(MonitorFilterCondition rule)
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "remove", "ENTRY"); //$NON-NLS-1$
        try
        {
            // Matching uses equals, and only the first matching entry is removed; a condition that
            // is not in the list leaves it unchanged.
            if (filterConditions.contains(rule))
            {
                filterConditions.remove(rule);
            }
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "remove"); //$NON-NLS-1$
        }
    }

    /**
     * Standalone form of buildXML(XMLBuilder) that writes into a new builder and returns its text.
     */
    String buildXML()
    {
        XMLBuilder builder = new XMLBuilder();
        buildXML(builder);
        return builder.toString();
    }

    void buildXML(XMLBuilder builder)
    {
        // An empty filter writes nothing at all, not even an empty ffs element.
        if (filterConditions.size() > 0)
        {
            builder.addChild("ffs"); //$NON-NLS-1$
            // cn carries the count, so three conditions give cn="3" followed by three ff children.
            builder.addAttribute("cn", filterConditions.size()); //$NON-NLS-1$
            for (int i = 0; i < filterConditions.size(); i++)
            {
                ((MonitorFilterConditionImpl) filterConditions.get(i)).buildXML(builder);
            }
            builder.closeElement();
        }
    }

    public String buildInboxFilterXML() 
    {
    	StringBuilder sb = new StringBuilder();
    	// An empty list returns an empty string rather than an empty if block; two conditions give
    	// an if line, two fe lines and a closing if line, each ended by a newline.
    	if (!filterConditions.isEmpty())
    	{
    		sb.append("<if>\n"); //$NON-NLS-1$	
    		for (int i = 0; i < filterConditions.size(); i++) 
    		{									
    			String filterCondition = ((MonitorFilterConditionImpl)filterConditions.get(i)).buildInboxFilterCondition();	
    			sb.append(filterCondition);	
    			sb.append("\n"); //$NON-NLS-1$	
    		}  		
    		sb.append("</if>\n"); //$NON-NLS-1$	
    	}
    	
    	return sb.toString();
 	
    }
}
