/*
 * Loads an XML description of graph formatting into a tree of configuration elements and writes it
 * out as a JavaScript assignment of a JSON object. GraphFormatInfo is the root, and its
 * constructor registers four sections: major types, minor types, objects and attributes. Each
 * section is a list element whose entries are registered by node name and keyed by one of their
 * XML attributes. main loads the XML file into the static root, four private converters walk the
 * sections into JsonGenerator values, and the result is written as "graphFormatInfo = " followed
 * by the serialized JSON. Loading must come before conversion, because every converter reads its
 * section from the loaded root.
 */
package com.ralrerix.web.app;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.utils.config.AbstractConfigurationElementList;
import com.ralrerix.utils.config.ConfigException;
import com.ralrerix.utils.config.ConfigurationElement;
import com.ralrerix.utils.config.ConfigurationValue;
import com.ralrerix.web.app.utils.JsonGenerator;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class GraphFormatInfoHelper
{
	/**
	 * Set and loaded by main before any converter runs; the converters receive it as a parameter
	 * rather than reading the field directly.
	 */
	private static GraphFormatInfo _graphInfo = null;

	public static class GraphFormatInfo extends AbstractConfigurationElement
	{
		public static final String	NODE_GRAPH_FORMAT_INFO	= "graph_format_info";

		public GraphFormatInfo()
		{
			setNodeName( NODE_GRAPH_FORMAT_INFO );
			// Each registration maps a child XML node name to the class created for it; the
			// getters below fetch the children by the same names, so a name changed here must also
			// change there.
			registerElement( GraphMajorTypes.NODE_GRAPH_MAJOR_TYPES, GraphMajorTypes.class );
			registerElement( GraphMinorTypes.NODE_GRAPH_MINOR_TYPES, GraphMinorTypes.class );
			registerElement( GraphObjects.NODE_GRAPH_OBJECTS, GraphObjects.class );
			registerElement( GraphAttributes.NODE_GRAPH_ATTRIBUTES, GraphAttributes.class );
		}

		/**
		 * Returns null because the root is a single element and is not held in a keyed list.
		 */
		protected String getKeyAttribute()
		{
			return null;
			// not required, single instance of GraphFormatInfo element
		}

		public GraphMajorTypes getGraphMajorTypes()
		{
			return (GraphMajorTypes) getElement( GraphMajorTypes.NODE_GRAPH_MAJOR_TYPES );
		}

		public GraphMinorTypes getGraphMinorTypes()
		{
			return (GraphMinorTypes) getElement( GraphMinorTypes.NODE_GRAPH_MINOR_TYPES );
		}

		public GraphObjects getGraphObjects()
		{
			return (GraphObjects) getElement( GraphObjects.NODE_GRAPH_OBJECTS );
		}

		public GraphAttributes getGraphAttributes()
		{
			return (GraphAttributes) getElement( GraphAttributes.NODE_GRAPH_ATTRIBUTES );
		}
	}

	public static class GraphAttributes extends AbstractConfigurationElementList
	{
		public static final String	NODE_GRAPH_ATTRIBUTES	= "graph_attributes";

		public GraphAttributes()
		{
			setNodeName( NODE_GRAPH_ATTRIBUTES );
			// Each "graph_attribute" child becomes an entry of this list and is read back through
			// getList under the same node name.
			registerElementInList( GraphAttribute.NODE_GRPAH_ATTRIBUTE, GraphAttribute.class );
		}

		public String getNodeName()
		{
			return NODE_GRAPH_ATTRIBUTES;
		}

		public AbstractConfigurationElement.FilteredList getGraphAttributeList()
		{
			return getList( GraphAttribute.NODE_GRPAH_ATTRIBUTE );
		}
	}

	public static class GraphAttribute extends AbstractConfigurationElement
	{
		public static final String	NODE_GRPAH_ATTRIBUTE	= "graph_attribute";

		public static final String	ATT_NAME				= "n";

		public GraphAttribute()
		{
			setNodeName( NODE_GRPAH_ATTRIBUTE );
			// Nested "attribute" children become name/value pairs added as extra output
			// properties, and the "expts" child holds the per-entry exceptions.
			registerElementList( Attribute.NODE_ATTRIBUTE, Attribute.class );
			registerElement( Exceptions.NODE_EXCEPTIONS, Exceptions.class );
		}

		public String getNodeName()
		{
			return NODE_GRPAH_ATTRIBUTE;
		}

		/**
		 * The "n" value is returned by getKey() and used in getGraphAttributes as this entry's
		 * property name in the output object.
		 */
		protected String getKeyAttribute()
		{
			return ATT_NAME;
		}

		public FilteredList getAttributeList()
		{
			return getList( Attribute.NODE_ATTRIBUTE );
		}

		public Exceptions getExceptions()
		{
			return (Exceptions) getElement( Exceptions.NODE_EXCEPTIONS );
		}
	}

	public static class Exceptions extends AbstractConfigurationElementList
	{
		public static final String	NODE_EXCEPTIONS	= "expts";

		public Exceptions()
		{
			setNodeName( NODE_EXCEPTIONS );
			registerElementInList( Exception.NODE_EXCEPTION, Exception.class );
		}

		public String getNodeName()
		{
			return NODE_EXCEPTIONS;
		}

		public AbstractConfigurationElement.FilteredList getExceptionList()
		{
			return getList( Exception.NODE_EXCEPTION );
		}
	}

	public static class Exception extends AbstractConfigurationElement
	{
		public static final String	NODE_EXCEPTION      = "expt";
		public static final String	ATT_GRAPH_OBJECT_ID	= "goid";

		public Exception()
		{
			setNodeName( NODE_EXCEPTION );
		}

		protected String getKeyAttribute()
		{
			// The "goid" value becomes this exception's property name inside the "expts" output
			// object.
			return ATT_GRAPH_OBJECT_ID;
		}
	}

	public static class GraphObjects extends AbstractConfigurationElementList
	{
		public static final String	NODE_GRAPH_OBJECTS	= "graph_objects";

		public GraphObjects()
		{
			setNodeName( NODE_GRAPH_OBJECTS );
			registerElementInList( GraphObject.NODE_GRAPH_OBJECT, GraphObject.class );
		}

		public AbstractConfigurationElement.FilteredList getGraphObjectList()
		{
			return getList( GraphObject.NODE_GRAPH_OBJECT );
		}
	}

	public static class GraphObject extends AbstractConfigurationElement
	{
		public static final String	NODE_GRAPH_OBJECT	= "graph_object";

		public static final String	ATT_NAME			= "n";

		public GraphObject()
		{
			setNodeName( NODE_GRAPH_OBJECT );
			registerElementList( Attribute.NODE_ATTRIBUTE, Attribute.class );
			// Same layout as GraphAttribute, except that the optional child list is "incTps"
			// instead of "expts".
			registerElement( IncludeTypes.NODE_INCLUDE_TYPES, IncludeTypes.class );
		}

		protected String getKeyAttribute()
		{
			return ATT_NAME;
		}

		public FilteredList getAttributeList()
		{
			return getList( Attribute.NODE_ATTRIBUTE );
		}

		public IncludeTypes getIncludeTypes()
		{
			return (IncludeTypes) getElement( IncludeTypes.NODE_INCLUDE_TYPES );
		}
	}

	public static class IncludeTypes extends AbstractConfigurationElementList
	{
		public static final String	NODE_INCLUDE_TYPES	= "incTps";

		public IncludeTypes()
		{
			setNodeName( NODE_INCLUDE_TYPES );
			registerElementInList( IncludeType.NODE_INCLUDE_TYPE, IncludeType.class );
		}

		public String getNodeName()
		{
			return NODE_INCLUDE_TYPES;
		}

		public AbstractConfigurationElement.FilteredList getIncludeTypeList()
		{
			return getList( IncludeType.NODE_INCLUDE_TYPE );
		}
	}

	public static class IncludeType extends AbstractConfigurationElement
	{
		public static final String	NODE_INCLUDE_TYPE	= "incTp";

		public static final String	ATT_MAJOR_TYPE		= "mj";

		public IncludeType()
		{
			setNodeName( NODE_INCLUDE_TYPE );
		}

		protected String getKeyAttribute()
		{
			// The "mj" value becomes this entry's property name inside the "incTps" output object.
			return ATT_MAJOR_TYPE;
		}
	}

	public static class GraphMinorTypes extends AbstractConfigurationElementList
	{
		public static final String	NODE_GRAPH_MINOR_TYPES	= "graph_minor_types";

		public GraphMinorTypes()
		{
			setNodeName( NODE_GRAPH_MINOR_TYPES );
			registerElementInList( GraphMinorType.NODE_GRAPH_MINOR_TYPE, GraphMinorType.class );
		}

		public String getNodeName()
		{
			return NODE_GRAPH_MINOR_TYPES;
		}

		public AbstractConfigurationElement.FilteredList getMinorTypeList()
		{
			return getList( GraphMinorType.NODE_GRAPH_MINOR_TYPE );
		}
	}

	public static class GraphMinorType extends AbstractConfigurationElement
	{
		public static final String	NODE_GRAPH_MINOR_TYPE	= "graph_minor_type";
		public static final String	ATT_NAME				= "n";

		public GraphMinorType()
		{
			// No setNodeName call here; the node name comes from the getNodeName override below.
			registerElementList( Attribute.NODE_ATTRIBUTE, Attribute.class );
		}

		public String getNodeName()
		{
			return NODE_GRAPH_MINOR_TYPE;
		}

		public FilteredList getAttributeList()
		{
			return getList( Attribute.NODE_ATTRIBUTE );
		}

		protected String getKeyAttribute()
		{
			return ATT_NAME;
		}
	}

	public static class GraphMajorTypes extends AbstractConfigurationElementList
	{
		public static final String	NODE_GRAPH_MAJOR_TYPES	= "graph_major_types";

		public GraphMajorTypes()
		{
			setNodeName( NODE_GRAPH_MAJOR_TYPES );
			registerElementInList( GraphMajorType.NODE_GRAPH_MAJOR_TYPE, GraphMajorType.class );
		}

		public String getNodeName()
		{
			return NODE_GRAPH_MAJOR_TYPES;
		}

		public AbstractConfigurationElement.FilteredList getMajorTypeList()
		{
			return getList( GraphMajorType.NODE_GRAPH_MAJOR_TYPE );
		}
	}

	public static class GraphMajorType extends AbstractConfigurationElement
	{
		public static final String	NODE_GRAPH_MAJOR_TYPE	= "graph_major_type";
		public static final String	ATT_NAME				= "n";
		public static final String	ATT_TYPE				= "t";
		public static final String	ATT_DESC_ID				= "did";

		public GraphMajorType()
		{
			setNodeName( NODE_GRAPH_MAJOR_TYPE );
		}

		protected String getKeyAttribute()
		{
			// Major types are emitted as an array, so this key only affects lookups inside the
			// configuration and not the JSON output.
			return ATT_NAME;
		}

		protected String getName()
		{
			return getStrAttribute( ATT_NAME );
		}

		protected String getType()
		{
			return getStrAttribute( ATT_TYPE );
		}

		protected String getDescId()
		{
			return getStrAttribute( ATT_DESC_ID );
		}
	}

	public static class Attribute extends AbstractConfigurationElement
	{
		public static final String	NODE_ATTRIBUTE	= "attribute";
		public static final String	ATT_NAME		= "name";
		public static final String	ATT_VALUE		= "value";

		public Attribute()
		{
			setNodeName( NODE_ATTRIBUTE );
		}

		protected String getKeyAttribute()
		{
			// The "name" attribute identifies the entry, and generateAttributes turns
			// getName()/getValue() into one output property.
			return ATT_NAME;
		}

		protected String getName()
		{
			return getStrAttribute( ATT_NAME );
		}

		protected String getValue()
		{
			return getStrAttribute( ATT_VALUE );
		}
	}

	public static void main( String[] args )
	{
		// With fewer than two arguments it prints the usage and exits with -1; any extra arguments
		// are ignored.
		if( args.length < 2 )
		{
			System.out.println( "Wrong usage !!!!" );
			System.out.println( "Argument 1: Name of the xml file where the mapping of formatting properties is provided." );
			System.out.println( "Argument 2: Name of the javascript file where we need to generate this mapping." );
			System.exit( -1 );
		}

		String xmlFile = args[0];
		String javaScriptFile = args[1];

		_graphInfo = new GraphFormatInfo();

		try
		{
			_graphInfo.load( xmlFile );
		}
		catch( ConfigException e )
		{
			// On a load failure the stack trace is printed and main returns without creating the
			// output file.
			e.printStackTrace();
			return;
		}

		JsonGenerator jg = new JsonGenerator();

		// The property names repeat the XML section names. Major and minor types become arrays in
		// list order, while objects and attributes become objects keyed by each entry's key.
		jg.setProperty( "graph_major_types", getGraphMajorTypes( _graphInfo ) );
		jg.setProperty( "graph_minor_types", getGraphMinorTypes( _graphInfo ) );
		jg.setProperty( "graph_objects", getGraphObjects( _graphInfo ) );
		jg.setProperty( "graph_attributes", getGraphAttributes( _graphInfo ) );

		PrintWriter pw = null;
		try
		{
			pw = new PrintWriter( new BufferedWriter( new FileWriter( javaScriptFile ) ) );

			StringBuilder sb = new StringBuilder();

			// The file holds a single statement, "graphFormatInfo = " followed by the serialized
			// generator; no semicolon or newline is appended.
			sb.append( "graphFormatInfo" ).append( " = " );
			jg.serializeInto( sb );

			pw.append( sb.toString() );
			pw.flush();
			pw.close();
		}
		catch( IOException e )
		{
			e.printStackTrace();
		}

	}

	/**
	 * Each major type yields one generator holding only that element's XML attributes, for example
	 * n, t and did. An empty list gives a zero-length array.
	 */
	private static JsonGenerator[] getGraphMajorTypes( GraphFormatInfo graphInfo )
	{
		AbstractConfigurationElement.FilteredList flist = graphInfo.getGraphMajorTypes().getMajorTypeList();
		JsonGenerator graphMajorTypes[] = new JsonGenerator[flist.size()];
		int l = flist.size();
		for( int i = 0; i < l; i++ )
		{
			JsonGenerator tmp = new JsonGenerator();
			generateAttributes( tmp, flist.get( i ) );
			graphMajorTypes[i] = tmp;
		}
		return graphMajorTypes;
	}

	/**
	 * The XML attributes are added first and the nested attribute pairs second, so a nested pair
	 * whose name repeats an XML attribute is set after it.
	 */
	private static JsonGenerator[] getGraphMinorTypes( GraphFormatInfo graphInfo )
	{
		AbstractConfigurationElement.FilteredList flist = graphInfo.getGraphMinorTypes().getMinorTypeList();
		JsonGenerator graphMinorTypes[] = new JsonGenerator[flist.size()];
		int l = flist.size();
		for( int i = 0; i < l; i++ )
		{
			JsonGenerator tmp = new JsonGenerator();
			GraphMinorType minorType = (GraphMinorType) flist.get( i );
			// Add node attributes
			generateAttributes( tmp, minorType );

			// Now add attribute list
			generateAttributes( tmp, minorType.getAttributeList() );

			graphMinorTypes[i] = tmp;
		}
		return graphMinorTypes;
	}

	/**
	 * Builds one object whose properties are the graph objects' keys. Each value combines the
	 * element's XML attributes, its nested attribute pairs and, when present, an "incTps" object
	 * keyed by "mj".
	 */
	private static JsonGenerator getGraphObjects( GraphFormatInfo graphInfo )
	{
		JsonGenerator obj = new JsonGenerator();

		AbstractConfigurationElement.FilteredList flist = graphInfo.getGraphObjects().getGraphObjectList();
		int l = flist.size();
		for( int i = 0; i < l; i++ )
		{
			JsonGenerator graphObject = new JsonGenerator();
			GraphObject element = (GraphObject) flist.get( i );
			// Add node attributes
			generateAttributes( graphObject, element );

			// Now add attribute list
			generateAttributes( graphObject, element.getAttributeList() );

			AbstractConfigurationElement.FilteredList includeList = element.getIncludeTypes().getIncludeTypeList();
			// The "incTps" property is added only when there is at least one include type, so
			// objects without any have no such property.
			if( includeList.size() > 0 )
			{
				JsonGenerator includeTypes = new JsonGenerator();
				int sz = includeList.size();
				for( int k = 0; k < sz; k++ )
				{
					JsonGenerator includeType = new JsonGenerator();
					IncludeType incType = (IncludeType) includeList.get( k );

					generateAttributes( includeType, incType );
					includeTypes.setProperty( (String) incType.getKey(), includeType );
				}

				graphObject.setProperty( IncludeTypes.NODE_INCLUDE_TYPES, includeTypes );
			}
			obj.setProperty( (String) element.getKey(), graphObject );
		}
		return obj;
	}

	/**
	 * Mirrors getGraphObjects: entries are keyed by "n", and exceptions keyed by "goid" go under
	 * "expts" only when the list is non-empty.
	 */
	private static JsonGenerator getGraphAttributes( GraphFormatInfo graphInfo )
	{

		JsonGenerator obj = new JsonGenerator();
		AbstractConfigurationElement.FilteredList flist = graphInfo.getGraphAttributes().getGraphAttributeList();
		int l = flist.size();
		for( int i = 0; i < l; i++ )
		{
			JsonGenerator graphAttribute = new JsonGenerator();
			GraphAttribute element = (GraphAttribute) flist.get( i );
			// Add node attributes
			generateAttributes( graphAttribute, element );

			// Now add attribute list
			generateAttributes( graphAttribute, element.getAttributeList() );

			AbstractConfigurationElement.FilteredList exceptionList = element.getExceptions().getExceptionList();
			if( exceptionList.size() > 0 )
			{
				JsonGenerator exceptions = new JsonGenerator();
				int sz = exceptionList.size();
				for( int k = 0; k < sz; k++ )
				{
					JsonGenerator exception = new JsonGenerator();
					Exception exc = (Exception) exceptionList.get( k );

					generateAttributes( exception, exc );
					exceptions.setProperty( (String) exc.getKey(), exception );
				}

				graphAttribute.setProperty( Exceptions.NODE_EXCEPTIONS, exceptions );
			}
			obj.setProperty( (String) element.getKey(), graphAttribute );
		}
		return obj;
	}

	private static void generateAttributes( JsonGenerator jsonGenerator, ConfigurationElement element )
	{
		// Iterates by index to take keys in the HashList's order, then looks each value up by its
		// key. Every value is cast to String, so a non-string configuration value would throw a
		// ClassCastException.
		HashList attributes = element.getAttributes();
		int l = attributes.size();
		for( int j = 0; j < l; j++ )
		{
			String key = (String) attributes.getKey( j );
			String value = (String) ( ( (ConfigurationValue) attributes.get( key ) ).getValue() );
			jsonGenerator.setProperty( key, value );
		}
	}

	private static void generateAttributes( JsonGenerator jsonGenerator, AbstractConfigurationElement.FilteredList filterList )
	{
		// Each Attribute in the list adds one property named by its "name" and valued by its
		// "value".
		Attribute attr = null;
		int l = filterList.size();
		for( int j = 0; j < l; j++ )
		{
			if( filterList.get( j ) instanceof Attribute )
			{
				attr = (Attribute) filterList.get( j );
			}
			jsonGenerator.setProperty( attr.getName(), attr.getValue() );
		}
	}
}
