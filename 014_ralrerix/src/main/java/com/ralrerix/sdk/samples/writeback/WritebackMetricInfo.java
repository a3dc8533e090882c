package com.ralrerix.sdk.samples.writeback;

import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.app.beans.AbstractPersistableAppComponent;
import com.ralrerix.web.beans.RequestPersistable;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * A container class used to store information about a metric currently selected by a user.
 * This class will be persisted with Flat State Serialisation.
 */

public class WritebackMetricInfo extends AbstractPersistableAppComponent implements RequestPersistable
{
    // the metric id.
    protected String _guid = null;
    // the writer SQL to use for this metric
    protected String _writerReportSQL = "";
    // the type of metric for this object.
    protected int _style = 2;
    // if true then the sql is split into separate statements
    protected boolean _splitSqlStatements = false;

    // style specific properties.
    protected ArrayList _properties = null;

    class Property
    {
        String _name = null;
        String _value = null;

        Property(String name, String value)
        {
            _name = name;
            _value = value;
        }

        String getName()
        {
            return _name;
        }

        String getValue()
        {
            return _value;
        }

        void setValue(String value)
        {
            _value = value;
        }
    }

    public WritebackMetricInfo(String guid)
    {
        super();
        if( null == guid )
        {
            throw new NullPointerException("Invalid metric GUID supplied to WritebackMetricInfo (null)");
        }
        _guid = guid;
    }

    public WritebackMetricInfo(String guid, int style,  String writerSQL, boolean splitSQL)
    {
        super();
        _guid = guid;
        _style =style;
        _writerReportSQL = writerSQL;
        _splitSqlStatements = splitSQL;
    }

    /**
     * Make a list of macros that need to be supplied to the sql before execution.
     * @return  list of macros.
     */
    public ArrayList getRequiredMacros()
    {

        if( (null != _writerReportSQL) && (_writerReportSQL.length() >= 2 ) )
        {
            return WritebackUtils.parseStringForMacros(_writerReportSQL);
        } else {
            return null;
        }
    }

    /**
     * Adds a named property to the metric, or updates its value if it already exists.
     *
     * @param name  name of the property.
     * @param value  value of the property.
     */
    public void addProperty(String name, String value)
    {
        if( null == _properties )    {   _properties = new ArrayList();   }

        int index = findPropertyIndex(name);
        if( index == -1 )
        {
            _properties.add(new Property(name, value));
        } else {
            ((Property)_properties.get(index)).setValue(value);
        }
    }

    /**
     * Return the value of the named property.
     *
     * @param name  name of the property.
     * @return  the value of the named property.
     */
    public String getPropertyValue(String name)
    {
        if (null == _properties) return null;

        int index = findPropertyIndex(name);
        if( index == -1 )
        {
            return null;
        } else {
            return ((Property)_properties.get(index)).getValue();
        }
    }

    /**
     * Remove a property from the collection by name.
     *
     * @param name  name of the property to remove.
     */
    public void removeProperty(String name)
    {
        if (null == _properties) return;

        int index = findPropertyIndex(name);
        if( index == -1 )
        {
            return;
        } else {
            _properties.remove(index);
        }
    }

    /**
     * Retrieve the index of the named property in the collection.
     *
     * @param name  name of property to find.
     *
     * @return index of property or -1 if property not found.
     */
    private int findPropertyIndex(String name)
    {
        if (null == _properties) return -1;

        for (int cc = 0; cc < _properties.size(); cc++)
        {
            if(((Property)_properties.get(cc)).getName().equals(name))
            {
                return cc;
            }
        }
        return -1;
    }

    public void setSplitSqlStatements(boolean split)
    {
        _splitSqlStatements = split;
    }

    public boolean getSplitSqlStatements()
    {
        return _splitSqlStatements;
    }
    public void setWriterSql(String sql)
    {
        _writerReportSQL = sql;
    }
    public String getWriterSql()
    {
        return _writerReportSQL;
    }

    /**
     * Create a new object from the serialised state.
     *
     * @param fst  the FlatStateTokenizer.
     */
    protected WritebackMetricInfo(FlatStateTokenizer fst)
    {
        super();

        doFlatState(null, 0, fst);
    }

    public void setGuid(String guid)
    {
        _guid = guid;
    }
    public String getGuid()
    {
        return _guid;
    }

    public void setStyle(int style)
    {
        _style = style;
    }
    public int getStyle()
    {
        return _style;
    }

    private String serialiseProps()
    {
        StringBuffer theState = new StringBuffer();
        // don't do this if no properties
        if( (null == _properties) || (_properties.equals("")) ) return "";

        for( int cc = 0; cc < _properties.size(); cc++)
        {
            Property prop = (Property)_properties.get(cc);
            theState.append(prop.getName());
            theState.append("!");
            theState.append(prop.getValue());
            theState.append("~");
        }

        return theState.toString();
    }

    public void setSerialisedProps(String sprops)
    {
        if( (null == sprops) || (sprops.equals("")) )   return;

        StringTokenizer tokener = new StringTokenizer(sprops, "~");

        while( tokener.hasMoreTokens() )
        {
            // got a name!value tuplet
            String currPropString = tokener.nextToken();
            StringTokenizer tokener2 = new StringTokenizer(currPropString, "!");
            String name = tokener2.nextToken();
            String value = "";
            if( tokener2.hasMoreTokens() )
            {
                value = tokener2.nextToken();
            }
            addProperty(name, value);
        }
    }

    /**
     * Store or restore the bean state with the FlatStateSerializer.
     *
     * @param foss  the FlatStateSerializer, null if not storing object.
     * @param version  the version information.
     * @param fst  the FlatStateTokenizer, null if not restoring from persisted form.
     */
    protected void doFlatState(FlatStateSerializer foss, int version, FlatStateTokenizer fst)
    {
        if( foss != null )
        {
            foss.addStr(getGuid());
            foss.addInt(getStyle());
            foss.addStr(getWriterSql());
            foss.addBoolean(getSplitSqlStatements());
            foss.addStr(serialiseProps());
        } else {
            try
            {
                setGuid(fst.nextStr());
                setStyle(fst.nextInt());
                setWriterSql(fst.nextStr());
                setSplitSqlStatements(fst.nextBoolean());
                setSerialisedProps(fst.nextStr());
            }
            catch(RuntimeException e)
            {
                throw new WritebackException("Error restoring metric info state:" + fst.toString());
            }
        }
    }
    public Object clone()
    {
        FlatStateSerializer fss = new FlatStateSerializer();
        doFlatState(fss, 0, null);

        FlatStateTokenizer fst = new FlatStateTokenizer(fss.getState());
        WritebackMetricInfo cloned = new WritebackMetricInfo(fst);
        cloned.setBeanContext(getBeanContext());

        return cloned;
    }
}
