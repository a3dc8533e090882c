package com.ralrerix.web.app.tasks.architect.json;

import java.io.StringWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;

/**
 * A JSONArray is an ordered sequence of values. Its external text form is a
 * string wrapped in square brackets with commas separating the values. The
 * internal form is an object having <code>get</code> and <code>opt</code>
 * methods for accessing the values by index, and <code>put</code> methods for
 * adding or replacing values. The values can be any of these types:
 * <code>Boolean</code>, <code>JSONArray</code>, <code>JSONObject</code>,
 * <code>Number</code>, <code>String</code>, or the
 * <code>JSONObject.NULL object</code>.
 * <p>
 * The constructor can convert a JSON text into a Java object. The
 * <code>toString</code> method converts to JSON text.
 * <p>
 * A <code>get</code> method returns a value if one can be found, and throws an
 * exception if one cannot be found. An <code>opt</code> method returns a
 * default value instead of throwing an exception, and so is useful for
 * obtaining optional values.
 * <p>
 * The generic <code>get()</code> and <code>opt()</code> methods return an object
 * which you can cast or query for type. There are also typed
 * <code>get</code> and <code>opt</code> methods that do type checking and type
 * coercion for you. The opt methods differ from the get methods in that they do
 * not throw. Instead, they return a specified value, such as null.
 * <p>
 * The <code>put</code> methods add or replace values in an array. For example,
 * 
 * <pre>
 * 
 * {@code
 * myString = new JSONObject()
 *         .put("JSON", "Hello, World!").toString();
 * }
 * </pre>
 * 
 * produces the string <code>{"JSON":"Hello, World!"}</code>.
 * <p>
 * The texts produced by the <code>toString</code> methods strictly conform to
 * the JSON syntax rules. The constructors are more forgiving in the texts they
 * will accept:
 * <ul>
 * <li>An extra <code>,</code>&nbsp;<small>(comma)</small> may appear just
 * before the closing bracket.</li>
 * <li>The <code>null</code> value will be inserted when there is <code>,</code>
 * &nbsp;<small>(comma)</small> elision.</li>
 * <li>Strings may be quoted with <code>'</code>&nbsp;<small>(single
 * quote)</small>.</li>
 * <li>Strings do not need to be quoted at all if they do not begin with a quote
 * or single quote, and if they do not contain leading or trailing spaces, and
 * if they do not contain any of these characters:
 * <code>{ } [ ] / \ : , = ; #</code> and if they do not look like numbers and
 * if they are not the reserved words <code>true</code>, <code>false</code>, or
 * <code>null</code>.</li>
 * <li>Values can be separated by <code>;</code> <small>(semicolon)</small> as
 * well as by <code>,</code> <small>(comma)</small>.</li>
 * <li>Numbers may have the <code>0-</code> <small>(octal)</small> or
 * <code>0x-</code> <small>(hex)</small> prefix.</li>
 * <li>Comments written in the slashshell syntax
 * <code>/&#42; &#42;/</code> or slashslash syntax <code>//</code> will be
 * ignored.</li>
 * </ul>
 */
public class JSONArray
{
    private org.json.JSONArray jsonArray;

    JSONArray(org.json.JSONArray jsonArray)
    {
        super();

        this.jsonArray = jsonArray;
    }

    org.json.JSONArray toOrgJSON()
    {
        return (this.jsonArray);
    }

    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return (true);
        }
        else if ((obj == null) || (getClass() != obj.getClass()))
        {
            return (false);
        }

        JSONArray other = (JSONArray) obj;

        return (this.jsonArray.equals(other.jsonArray));
    }

    public int hashCode()
    {
        return (Objects.hash(this.jsonArray));
    }

    /**
     * Construct an empty JSONArray.
     */
    public JSONArray()
    {
        super();

        this.jsonArray = new org.json.JSONArray();
    }

    /**
     * Construct a JSONArray from a JSONTokener.
     * 
     * @param x
     *            A JSONTokener
     * @throws JSONException
     *             If there is a syntax error.
     */
    public JSONArray(JSONTokener x) throws JSONException
    {
        super();

        try
        {
            this.jsonArray = new org.json.JSONArray(x.toOrgJSON());
        }
        catch (org.json.JSONException e)
        {
            throw (new JSONException(e));
        }
    }

    /**
     * Construct a JSONArray from a source JSON text.
     * 
     * @param source
     *            A string that begins with <code>[</code>&nbsp;<small>(left
     *            bracket)</small> and ends with <code>]</code>
     *            &nbsp;<small>(right bracket)</small>.
     * @throws JSONException
     *             If there is a syntax error.
     */
    public JSONArray(String source) throws JSONException
    {
        super();

        try
        {
            this.jsonArray = new org.json.JSONArray(source);
        }
        catch (org.json.JSONException e)
        {
            throw (new JSONException(e));
        }
    }

    /**
     * Construct a JSONArray from a Collection.
     * 
     * @param collection
     *            A Collection.
     */
    @SuppressWarnings(
        { "rawtypes" })
    public JSONArray(Collection collection)
    {
        super();

        this.jsonArray = new org.json.JSONArray((Collection) JSONObject.unwrapToOrgJson(collection));
    }

    /**
     * Construct a JSONArray from an array.
     * 
     * @param x
     *            Can be an array type, such as <code>int[]</code>,
     *            <code>String[]</code>, or <code>double[]</code>.
     * @throws JSONException
     *             If a value in the Collection is non-finite number.
     */
    public JSONArray(Object x) throws JSONException
    {
        super();

        try
        {
            this.jsonArray = new org.json.JSONArray(JSONObject.unwrapToOrgJson(x));
        }
        catch (org.json.JSONException e)
        {
            throw (new JSONException(e));
        }
    }

    /**
     * Get the object value associated with an index.
     * 
     * @param index
     *            The index must be between 0 and length()-1.
     * @return An object value.
     * @throws JSONException
     *             If there is no value for the index.
     */
    public Object get(int index) throws JSONException
    {
        Object object;

        try
        {
            object = JSONObject.wrapOrgJson(this.jsonArray.get(index));
        }
        catch (org.json.JSONException e)
        {
            throw (new JSONException(e));
        }

        return (object);
    }

    /**
     * Get the boolean value associated with an index. The string values "true"
     * and "false" are converted to boolean.
     * 
     * @param index
     *            The index must be between 0 and length()-1.
     * @return The truth.
     * @throws JSONException
     *             If there is no value for the index or if the value is not
     *             convertible to boolean.
     */
    public boolean getBoolean(int index) throws JSONException
    {
        boolean b;

        try
        {
            b = this.jsonArray.getBoolean(index);
        }
        catch (org.json.JSONException e)
        {
            throw (new JSONException(e));
        }

        return (b);
    }

    /**
     * Get the double value associated with an index.
     * 
     * @param index
     *            The index must be between 0 and length()-1.
     * @return The value.
     * @throws JSONException
     *             If the key is not found or if the value is not convertible to
     *             double.
     */
    public double getDouble(int index) throws JSONException
    {
        double d;

        try
        {
            d = this.jsonArray.getDouble(index);
        }
        catch (org.json.JSONException e)
        {
            throw (new JSONException(e));
        }

        return (d);
    }

    /**
     * Get the int value associated with an index.
     * 
     * @param index
     *            The index must be between 0 and length()-1.
     * @return The value.
     * @throws JSONException
     *             If the key is not found or if the value is not a number.
     */
    public int getInt(int index) throws JSONException
    {
        int i;

        try
        {
            i = this.jsonArray.getInt(index);
        }
        catch (org.json.JSONException e)
        {
            throw (new JSONException(e));
        }

        return (i);
    }

    /**
     * Get the JSONArray associated with an index.
     * 
     * @param index
     *            The index must be between 0 and length()-1.
     * @return A JSONArray value.
     * @throws JSONException
     *             If there is no value for the index. or if the value is not a
     *             JSONArray
     */
    public JSONArray getJSONArray(int index) throws JSONException
    {
        JSONArray output;

        try
        {
            org.json.JSONArray nestedArray = this.jsonArray.getJSONArray(index);

            output = new JSONArray(nestedArray);
        }
        catch (org.json.JSONException e)
        {
            throw (new JSONException(e));
        }

        return (output);
    }

    /**
     * Get the JSONObject associated with an index.
     * 
     * @param index
     *            subscript
     * @return A JSONObject value.
     * @throws JSONException
     *             If there is no value for the index or if the value is not a
     *             JSONObject
     */
    public JSONObject getJSONObject(int index) throws JSONException
    {
        JSONObject output;

        try
        {
            org.json.JSONObject nestedObject = this.jsonArray.getJSONObject(index);

            output = new JSONObject(nestedObject);
        }
        catch (org.json.JSONException e)
        {
            throw (new JSONException(e));
        }

        return (output);
    }

    /**
     * Get the long value associated with an index.
     * 
     * @param index
     *            The index must be between 0 and length()-1.
     * @return The value.
     * @throws JSONException
     *             If the key is not found or if the value cannot be converted
     *             to a long.
     */
    public long getLong(int index) throws JSONException
    {
        long l;

        try
        {
            l = this.jsonArray.getLong(index);
        }
        catch (org.json.JSONException e)
        {
            throw (new JSONException(e));
        }

        return (l);
    }

    /**
     * Get the string associated with an index.
     * 
     * @param index
     *            The index must be between 0 and length()-1.
     * @return A string value.
     * @throws JSONException
     *             If there is no string value for the index.
     */
    public String getString(int index) throws JSONException
    {
        String s;

        try
        {
            s = this.jsonArray.getString(index);
        }
        catch (org.json.JSONException e)
        {
            throw (new JSONException(e));
        }

        return (s);
    }

    /**
     * Determine if the value is null.
     * 
     * @param index
     *            The index must be between 0 and length()-1.
     * @return true if the value at the index is null, or if there is no value.
     */
    public boolean isNull(int index)
    {
        return (this.jsonArray.isNull(index));
    }

    /**
     * Make a string from the contents of this JSONArray. The
     * <code>separator</code> string is inserted between each element. Warning:
     * This method assumes that the data structure is acyclical.
     * 
     * @param separator
     *            A string that will be inserted between the elements.
     * @return a string.
     * @throws JSONException
     *             If the array contains an invalid number.
     */
    public String join(String separator) throws JSONException
    {
        String output;

        try
        {
            output = this.jsonArray.join(separator);
        }
        catch (org.json.JSONException e)
        {
            throw (new JSONException(e));
        }

        return (output);
    }

    /**
     * Get the number of elements in the JSONArray, included nulls.
     *
     * @return The length (or size).
     */
    public int length()
    {
        return (this.jsonArray.length());
    }

    /**
     * Get the optional object value associated with an index.
     * 
     * @param index
     *            The index must be between 0 and length()-1.
     * @return An object value, or null if there is no object at that index.
     */
    public Object opt(int index)
    {
        return (JSONObject.wrapOrgJson(this.jsonArray.opt(index)));
    }

    /**
     * Get the optional boolean value associated with an index. It returns false
     * if there is no value at that index, or if the value is not Boolean.TRUE
     * or the String "true".
     * 
     * @param index
     *            The index must be between 0 and length()-1.
     * @return The truth.
     */
    public boolean optBoolean(int index)
    {
        return (this.jsonArray.optBoolean(index));
    }

    /**
     * Get the optional boolean value associated with an index. It returns the
     * defaultValue if there is no value at that index or if it is not a Boolean
     * or the String "true" or "false" (case insensitive).
     * 
     * @param index
     *            The index must be between 0 and length()-1.
     * @param defaultValue
     *            A boolean default.
     * @return The truth.
     */
    public boolean optBoolean(int index, boolean defaultValue)
    {
        return (this.jsonArray.optBoolean(index, defaultValue));
    }

    /**
     * Get the optional double value associated with an index. NaN is returned
     * if there is no value for the index, or if the value is not a number and
     * cannot be converted to a number.
     * 
     * @param index
     *            The index must be between 0 and length()-1.
     * @return The value.
     */
    public double optDouble(int index)
    {
        return (this.jsonArray.optDouble(index));
    }

    /**
     * Get the optional double value associated with an index. The defaultValue
     * is returned if there is no value for the index, or if the value is not a
     * number and cannot be converted to a number.
     * 
     * @param index
     *            subscript
     * @param defaultValue
     *            The default value.
     * @return The value.
     */
    public double optDouble(int index, double defaultValue)
    {
        return (this.jsonArray.optDouble(index, defaultValue));
    }

    /**
     * Get the optional int value associated with an index. Zero is returned if
     * there is no value for the index, or if the value is not a number and
     * cannot be converted to a number.
     * 
     * @param index
     *            The index must be between 0 and length()-1.
     * @return The value.
     */
    public int optInt(int index)
    {
        return (this.jsonArray.optInt(index));
    }

    /**
     * Get the optional int value associated with an index. The defaultValue is
     * returned if there is no value for the index, or if the value is not a
     * number and cannot be converted to a number.
     * 
     * @param index
     *            The index must be between 0 and length()-1.
     * @param defaultValue
     *            The default value.
     * @return The value.
     */
    public int optInt(int index, int defaultValue)
    {
        return (this.jsonArray.optInt(index, defaultValue));
    }

    /**
     * Get the optional JSONArray associated with an index.
     * 
     * @param index
     *            subscript
     * @return A JSONArray value, or null if the index has no value, or if the
     *         value is not a JSONArray.
     */
    public JSONArray optJSONArray(int index)
    {
        return ((JSONArray) (JSONObject.wrapOrgJson(this.jsonArray.optJSONArray(index))));
    }

    /**
     * Get the optional JSONObject associated with an index. Null is returned if
     * the key is not found, or null if the index has no value, or if the value
     * is not a JSONObject.
     * 
     * @param index
     *            The index must be between 0 and length()-1.
     * @return A JSONObject value.
     */
    public JSONObject optJSONObject(int index)
    {
        return ((JSONObject) (JSONObject.wrapOrgJson(this.jsonArray.optJSONObject(index))));
    }

    /**
     * Get the optional long value associated with an index. Zero is returned if
     * there is no value for the index, or if the value is not a number and
     * cannot be converted to a number.
     * 
     * @param index
     *            The index must be between 0 and length()-1.
     * @return The value.
     */
    public long optLong(int index)
    {
        return (this.jsonArray.optLong(index));
    }

    /**
     * Get the optional long value associated with an index. The defaultValue is
     * returned if there is no value for the index, or if the value is not a
     * number and cannot be converted to a number. If the value is a string, an
     * attempt will be made to evaluate it as a number.
     * 
     * @param index
     *            The index must be between 0 and length()-1.
     * @param defaultValue
     *            The default value.
     * @return The value.
     */
    public long optLong(int index, long defaultValue)
    {
        return (this.jsonArray.optLong(index, defaultValue));
    }

    /**
     * Get the optional string associated with an index. It returns an empty
     * string if there is no value at that index. If the value is not a string
     * and is not null, then it is converted to a string.
     * 
     * @param index
     *            The index must be between 0 and length()-1.
     * @return A String value.
     */
    public String optString(int index)
    {
        return (this.jsonArray.optString(index));
    }

    /**
     * Get the optional string associated with an index. The defaultValue is
     * returned if the key is not found.
     * 
     * @param index
     *            The index must be between 0 and length()-1.
     * @param defaultValue
     *            The default value.
     * @return A String value.
     */
    public String optString(int index, String defaultValue)
    {
        return (this.jsonArray.optString(index, defaultValue));
    }

    /**
     * Append a boolean value. This increases the array's length by one.
     * 
     * @param value
     *            A boolean value.
     * @return this.
     */
    public JSONArray put(boolean value)
    {
        this.jsonArray.put(value);

        return (this);
    }

    /**
     * Put a value in the JSONArray, where the value will be a JSONArray which
     * is produced from a Collection.
     * 
     * @param value
     *            A Collection value.
     * @return this.
     */
    @SuppressWarnings(
        { "rawtypes" })
    public JSONArray put(Collection value)
    {
        this.jsonArray.put((Collection) JSONObject.unwrapToOrgJson(value));

        return (this);
    }

    /**
     * Append a double value. This increases the array's length by one.
     * 
     * @param value
     *            A double value.
     * @throws JSONException
     *             if the value is not finite.
     * @return this.
     */
    public JSONArray put(double value) throws JSONException
    {
        try
        {
            this.jsonArray.put(value);
        }
        catch (org.json.JSONException e)
        {
            throw (new JSONException(e));
        }

        return (this);
    }

    /**
     * Append an int value. This increases the array's length by one.
     * 
     * @param value
     *            An int value.
     * @return this.
     */
    public JSONArray put(int value)
    {
        this.jsonArray.put(value);

        return (this);
    }

    /**
     * Append an long value. This increases the array's length by one.
     * 
     * @param value
     *            A long value.
     * @return this.
     */
    public JSONArray put(long value)
    {
        this.jsonArray.put(value);

        return (this);
    }

    /**
     * Put a value in the JSONArray, where the value will be a JSONObject which
     * is produced from a Map.
     * 
     * @param value
     *            A Map value.
     * @return this.
     */
    @SuppressWarnings(
        { "rawtypes" })
    public JSONArray put(Map value)
    {
        this.jsonArray.put((Map) JSONObject.unwrapToOrgJson(value));

        return (this);
    }

    /**
     * Append an object value. This increases the array's length by one.
     * 
     * @param value
     *            An object value. The value should be a Boolean, Double,
     *            Integer, JSONArray, JSONObject, Long, or String, or the
     *            JSONObject.NULL object.
     * @return this.
     */
    public JSONArray put(Object value)
    {
        this.jsonArray.put(JSONObject.unwrapToOrgJson(value));

        return (this);
    }

    /**
     * Put or replace a boolean value in the JSONArray. If the index is greater
     * than the length of the JSONArray, then null elements will be added as
     * necessary to pad it out.
     * 
     * @param index
     *            The subscript.
     * @param value
     *            A boolean value.
     * @return this.
     * @throws JSONException
     *             If the index is negative.
     */
    public JSONArray put(int index, boolean value) throws JSONException
    {
        try
        {
            this.jsonArray.put(index, value);
        }
        catch (org.json.JSONException e)
        {
            throw (new JSONException(e));
        }

        return (this);
    }

    /**
     * Put a value in the JSONArray, where the value will be a JSONArray which
     * is produced from a Collection.
     * 
     * @param index
     *            The subscript.
     * @param value
     *            A Collection value.
     * @return this.
     * @throws JSONException
     *             If the index is negative or if the value is not finite.
     */
    @SuppressWarnings(
        { "rawtypes" })
    public JSONArray put(int index, Collection value) throws JSONException
    {
        try
        {
            this.jsonArray.put(index, (Collection) JSONObject.unwrapToOrgJson(value));
        }
        catch (org.json.JSONException e)
        {
            throw (new JSONException(e));
        }

        return (this);
    }

    /**
     * Put or replace a double value. If the index is greater than the length of
     * the JSONArray, then null elements will be added as necessary to pad it
     * out.
     * 
     * @param index
     *            The subscript.
     * @param value
     *            A double value.
     * @return this.
     * @throws JSONException
     *             If the index is negative or if the value is not finite.
     */
    public JSONArray put(int index, double value) throws JSONException
    {
        try
        {
            this.jsonArray.put(index, value);
        }
        catch (org.json.JSONException e)
        {
            throw (new JSONException(e));
        }

        return (this);
    }

    /**
     * Put or replace an int value. If the index is greater than the length of
     * the JSONArray, then null elements will be added as necessary to pad it
     * out.
     * 
     * @param index
     *            The subscript.
     * @param value
     *            An int value.
     * @return this.
     * @throws JSONException
     *             If the index is negative.
     */
    public JSONArray put(int index, int value) throws JSONException
    {
        try
        {
            this.jsonArray.put(index, value);
        }
        catch (org.json.JSONException e)
        {
            throw (new JSONException(e));
        }

        return (this);
    }

    /**
     * Put or replace a long value. If the index is greater than the length of
     * the JSONArray, then null elements will be added as necessary to pad it
     * out.
     * 
     * @param index
     *            The subscript.
     * @param value
     *            A long value.
     * @return this.
     * @throws JSONException
     *             If the index is negative.
     */
    public JSONArray put(int index, long value) throws JSONException
    {
        try
        {
            this.jsonArray.put(index, value);
        }
        catch (org.json.JSONException e)
        {
            throw (new JSONException(e));
        }

        return (this);
    }

    /**
     * Put a value in the JSONArray, where the value will be a JSONObject that
     * is produced from a Map.
     * 
     * @param index
     *            The subscript.
     * @param value
     *            The Map value.
     * @return this.
     * @throws JSONException
     *             If the index is negative or if the the value is an invalid
     *             number.
     */
    @SuppressWarnings(
        { "rawtypes" })
    public JSONArray put(int index, Map value) throws JSONException
    {
        try
        {
            this.jsonArray.put(index, (Map) JSONObject.unwrapToOrgJson(value));
        }
        catch (org.json.JSONException e)
        {
            throw (new JSONException(e));
        }

        return (this);
    }

    /**
     * Put or replace an object value in the JSONArray. If the index is greater
     * than the length of the JSONArray, then null elements will be added as
     * necessary to pad it out.
     * 
     * @param index
     *            The subscript.
     * @param value
     *            The value to put into the array. The value should be a
     *            Boolean, Double, Integer, JSONArray, JSONObject, Long, or
     *            String, or the JSONObject.NULL object.
     * @return this.
     * @throws JSONException
     *             If the index is negative or if the the value is an invalid
     *             number.
     */
    public JSONArray put(int index, Object value) throws JSONException
    {
        try
        {
            this.jsonArray.put(index, JSONObject.unwrapToOrgJson(value));
        }
        catch (org.json.JSONException e)
        {
            throw (new JSONException(e));
        }

        return (this);
    }

    /**
     * Remove an index and close the hole.
     * 
     * @param index
     *            The index of the element to be removed.
     * @return The value that was associated with the index, or null if there
     *         was no value.
     */
    public Object remove(int index)
    {
        return (JSONObject.wrapOrgJson(this.jsonArray.remove(index)));
    }

    /**
     * Produce a JSONObject by combining a JSONArray of names with the values of
     * this JSONArray.
     * 
     * @param names
     *            A JSONArray containing a list of key strings. These will be
     *            paired with the values.
     * @return A JSONObject, or null if there are no names or if this JSONArray
     *         has no values.
     * @throws JSONException
     *             If any of the names are null.
     */
    public JSONObject toJSONObject(JSONArray names) throws JSONException
    {
        JSONObject output;

        try
        {
            org.json.JSONArray
                unwrappedNames =
                    (org.json.JSONArray) JSONObject.unwrapToOrgJson(names);

            output =
                (JSONObject) JSONObject.wrapOrgJson(this.jsonArray.toJSONObject(unwrappedNames));
        }
        catch (org.json.JSONException e)
        {
            throw (new JSONException(e));
        }

        return (output);
    }

    /**
     * Make an JSON text of this JSONArray. For compactness, no unnecessary
     * whitespace is added. If it is not possible to produce a syntactically
     * correct JSON text then null will be returned instead. This could occur if
     * the array contains an invalid number.
     * <p>
     * Warning: This method assumes that the data structure is acyclical.
     *
     * @return a printable, displayable, transmittable representation of the
     *         array.
     */
    public String toString()
    {
        return (this.jsonArray.toString());
    }

    /**
     * Make a pretty printed JSON text of this JSONArray.
     * <p>
     * Warning: This method assumes that the data structure is acyclical.
     *
     * @param indentFactor
     *            The number of spaces to add to each level of indentation.
     * @throws JSONException
     *             If the object contains an invalid number.
     * @return A pretty printed JSON text.
     */
    public String toString(int indentFactor) throws JSONException
    {
        String output;

        try
        {
            output = this.jsonArray.toString(indentFactor);
        }
        catch (org.json.JSONException e)
        {
            throw (new JSONException(e));
        }

        return (output);
    }

    /**
     * Make a pretty-printed JSON text of this JSONArray.
     * <p>
     * Warning: This method assumes that the data structure is acyclical.
     * 
     * @param indentFactor
     *            The number of spaces to add to each level of indentation.
     * @param indent
     *            The indention of the top level.
     * @throws JSONException
     *             If the array contains an invalid number.
     * @return A pretty printed JSON text.
     */
    String toString(int indentFactor, int indent) throws JSONException
    {
        StringWriter writer = new StringWriter();
        String output;

        synchronized (writer.getBuffer())
        {
            try
            {
                output = this.jsonArray.write(writer, indentFactor, indent).toString();
            }
            catch (org.json.JSONException e)
            {
                throw (new JSONException(e));
            }
        }

        return (output);
    }

    /**
     * Write the contents of the JSONArray for which the method was invoked as a
     * JSON text (compact form).
     * <p>
     * Warning: This method assumes that the data structure is acyclical.
     *
     * @param writer
     *            The Writer to which the JSON text representation should be
     *            written.
     * @throws JSONException
     *             If an error occurs while writing to the writer.
     * @return The writer.
     */
    public Writer write(Writer writer) throws JSONException
    {
        Writer output;

        try
        {
            output = this.jsonArray.write(writer);
        }
        catch (org.json.JSONException e)
        {
            throw (new JSONException(e));
        }

        return (output);
    }
}
