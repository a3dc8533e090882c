/*
 * Reads default property sets from a cached properties file and helps apply them to a property
 * group. initializePropsFile turns the comma-separated propertySetList into PropertySetInfo
 * records. Each record holds the set's ID and, for each property, its name, value, datatype and
 * ID. findPropertySet then looks a set up by that ID in a WebPropertyGroup, and can create and add
 * the set when it is absent. formatValue rewrites values of type 7 for the session's locale.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.FormatUtils;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.PropertiesCache;

import java.text.ParseException;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * A class that provides methods to set default properties on any
 * WebObjectSource.
 */
class DefaultPropertyFixer
{

    private static final String PROPERTY_SET_LIST = "propertySetList";

    private static final String PROPERTY_NAMES = ".names";

    private static final String PROPERTY_VALUE = ".value";

    private static final String PROPERTY_DATATYPE = ".datatype";

    private static final String PROPERTY_ID = ".id";

    /**
     * Holder for one property set read from the file. The names, values, data types and IDs arrays
     * are filled in parallel, so index i of each array describes the same property. Every field
     * except the name stays null until initializePropsFile sets it, and the setters store the
     * arrays as given.
     */
    protected static class PropertySetInfo
    {
        private String propertySetName;

        private String[] propertyNames;

        private String[] propertyValues;

        private String id;

        private int[] dataTypes;

        private int[] propertyIds;

        PropertySetInfo(String name)
        {
            propertySetName = name;
            propertyNames = null;
            propertyValues = null;
            dataTypes = null;
            id = null;
            propertyIds = null;
        }

        void setNames(String[] names)
        {
            propertyNames = names;
        }

        void setValues(String[] values)
        {
            propertyValues = values;
        }

        String[] getNames()
        {
            return propertyNames;
        }

        String[] getValues()
        {
            return propertyValues;
        }

        void setDataTypes(int[] dataTypes)
        {
            this.dataTypes = dataTypes;
        }

        int[] getDataTypes()
        {
            return dataTypes;
        }

        void setID(String ID)
        {
            id = ID;
        }

        String getID()
        {
            return id;
        }

        String getName()
        {
            return propertySetName;
        }

        void setPropertyIds(int[] ids)
        {
            this.propertyIds = ids;
        }

        int[] getPropertyIds()
        {
            return this.propertyIds;
        }
    }

    /**
     * Returns the set in wpg whose ID matches psInfo's ID, or null when there is none and createPS
     * is false. An IllegalArgumentException from the lookup counts as not found. When a set is
     * created, wpg must be a WebPropertyGroupImpl, because the new set is added through that
     * class.
     */
    protected static WebPropertySet findPropertySet(PropertySetInfo psInfo,
            WebObjectInfoImpl obj, WebPropertyGroup wpg, boolean createPS)
    {
        WebPropertySet wps = null;
        String id = psInfo.getID();

        try
        {
            wps = wpg.findItemByID(id);
        }
        catch (IllegalArgumentException e)
        {
            wps = null;
        }

        if (wps == null && createPS)
        {
            // Property set does not exist on Intelligence Server,
            // so create it on the fly
            wps = new WebPropertySetImpl(obj.getFactory(), id);
            wps.setName(psInfo.getName());

            ((WebPropertyGroupImpl) wpg).add(wps);
        }

        return wps;

    }// findPropertySet

    /**
     * Returns null when the file has no properties or no propertySetList. Otherwise the array has
     * one slot per listed set. A set whose .names entry is missing or empty is skipped without
     * advancing index, so the unused slots stay null at the end: for "a,b,c" where only b lacks
     * names, the result is [a, c, null]. A non-numeric .datatype or .id value makes
     * Integer.parseInt throw NumberFormatException out of this method.
     */
    protected static PropertySetInfo[] initializePropsFile(String fileName)
    {
        PropertySetInfo[] psInfo = null;

        // get the properties for the default props
        Properties props = PropertiesCache.getProperties(fileName);

        if (props != null)
        {
            // Get the property set list from the file
            String ps = props.getProperty(PROPERTY_SET_LIST);

            if (StringUtils.isNotEmpty(ps))
            {
                StringTokenizer tokenizer = new StringTokenizer(ps, ",");
                psInfo = new PropertySetInfo[tokenizer.countTokens()];

                int index = 0;

                while (tokenizer.hasMoreTokens())
                {
                    String propertySetName = tokenizer.nextToken();

                    PropertySetInfo psInfoObj = new PropertySetInfo(
                            propertySetName.trim());

                    // Keys are built from the token before it is trimmed. For the list "a, b", the
                    // second set's keys begin with " b", while its stored name is "b".
                    psInfoObj.setID(props.getProperty(propertySetName
                            + PROPERTY_ID));

                    // get the property names and property values for this
                    // property set

                    String names = props.getProperty(propertySetName
                            + PROPERTY_NAMES);
                    String[] propNames = processCommaString(names);

                    if (propNames != null)
                    {
                        psInfoObj.setNames(propNames);

                        String[] propValues = new String[propNames.length];
                        int dType[] = new int[propNames.length];
                        int ipIds[] = new int[propNames.length];

                        for (int i = 0; i < propNames.length; i++)
                        {
                            // The value, datatype and ID keys use only the property name, not the
                            // set name. A property listed under two sets therefore gets the same
                            // value and datatype in both. A missing value stays null.
                            String val = props.getProperty(propNames[i]
                                    + PROPERTY_VALUE);

                            propValues[i] = val;

                            String dataType = props.getProperty(propNames[i]
                                    + PROPERTY_DATATYPE);

                            if (dataType != null)
                            {
                                dType[i] = Integer.parseInt(dataType);
                            }
                            else
                            {
                                dType[i] = 8;
                            }

                            String id = props.getProperty(propNames[i]
                                    + PROPERTY_ID);

                            if (id != null)
                            {
                                ipIds[i] = Integer.parseInt(id);
                            }
                            else
                            {
                                // Without an explicit .id, the property ID is its position in the
                                // names list, so the third name gets 2. Explicit and positional
                                // IDs within one set can coincide.
                                ipIds[i] = i;
                            }
                        }

                        psInfoObj.setValues(propValues);
                        psInfoObj.setDataTypes(dType);
                        psInfoObj.setPropertyIds(ipIds);
                        psInfo[index] = psInfoObj;
                        index++;
                    }
                }
            }
        }

        return psInfo;

    }

    /**
     * Splits on commas and trims each piece. Null or empty input yields null rather than an empty
     * array. StringTokenizer skips empty fields, so "x,,y" gives two names, while a field of only
     * spaces, as in "x, ,y", gives an empty string in the middle.
     */
    private static String[] processCommaString(String input)
    {
        String[] output = null;

        if (StringUtils.isNotEmpty(input))
        {
            StringTokenizer tokensList = new StringTokenizer(input, ",");
            output = new String[tokensList.countTokens()];

            int index = 0;

            while (tokensList.hasMoreTokens())
            {
                String aToken = tokensList.nextToken();
                output[index] = aToken.trim();
                index++;
            }
        }

        return output;
    }

    /**
     * Format various dates for locale.
     * 
     * @param value
     *            - the value
     * @param type
     *            - the type
     * @param fact
     *            - the factory
     * @return formatted date
     */
    protected static String formatValue(String value, int type,
            WebObjectsFactory fact)
    {
        // Only type 7 is converted. The value is read as a US-locale date and rewritten in the
        // locale of the session's number web locale. Any other type, or a value that fails to
        // parse, is returned unchanged.
        if (type == 7)
        {
            try
            {
                value = FormatUtils.convertAnyDate(value, Locale.US, fact
                        .getIServerSession().getNumberWebLocale().getLocale());
            }
            catch (IllegalArgumentException ex)
            {

            }
            catch (ParseException ex)
            {

            }
        }
        return value;
    }

}
