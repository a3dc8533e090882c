/*
 * Exposes an XML document of report output as a JDBC result set, reading it forward with a StAX
 * stream reader. The constructor parses the item elements of the metadata section into column
 * definitions and sizes a single row buffer. hasNext then moves to the next row element, doNext
 * copies that row's value texts into the buffer, and getCellValue converts one buffered string to
 * the requested SQL type. These methods share the reader's position, so rows are read only once
 * and in order. doClose releases both the stream reader and the underlying Reader.
 */
package com.norrirex.jdbc.cognos;

import com.norrirex.jdbc.ARFJdbcResultSet;
import com.norrirex.jdbc.JdbcDataType;
import com.norrirex.jdbc.JdbcResultSetMetaData;

import java.io.Reader;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.log4j.Logger;

class CognosXmlResultSet extends ARFJdbcResultSet {
	
	private static final Logger LOGGER = Logger.getLogger(CognosXmlResultSet.class);
	
	/**
	 * SimpleDateFormat keeps parse state, so each result set has its own instance; it parses in
	 * the JVM default time zone.
	 */
	private DateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	
	private Reader reader = null;
	private XMLStreamReader xmlReader = null;
	/**
	 * Text of each value element of the current row, by column position; null marks a value that
	 * is absent.
	 */
	private String[] currRecord = null;
	
	public CognosXmlResultSet(Statement parentStmt, Reader reader) throws SQLException {
		setParentStatement(parentStmt);
		this.reader = reader;
		
		XMLInputFactory inputFactory = XMLInputFactory.newInstance();
		// Turns off external entity resolution before the reader is created, so the XML cannot
		// pull in outside content.
		inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		try {
			xmlReader = inputFactory.createXMLStreamReader(reader);
		} catch (XMLStreamException e) {
			throw new SQLException("Faild to read output xml.", e);
		}
		
		List<CognosColumn> columns = getColumns(reader);
		setMetaData(new JdbcResultSetMetaData(columns));
		// The buffer length equals the column count and does not change afterwards.
		this.currRecord = new String[columns.size()];
	}
	
	// Reads the column definitions up to the closing 'metadata' tag
	List<CognosColumn> getColumns(Reader reader) throws SQLException {
		List<CognosColumn> columns = new ArrayList<CognosColumn>();
		
		try {
			// move to the root element and then to its first child
			xmlReader.nextTag();
			xmlReader.nextTag();
			
			while (xmlReader.hasNext()) {
				
				// Each item element becomes one column, in document order; other elements are
				// passed over.
				if(xmlReader.isStartElement()) {
					if(xmlReader.getLocalName().equals("item")) {
						String name = null;
						String type = null;
						int length = 0;
						int precision = 0;
						int scale = 0;
						for(int i = 0; i < xmlReader.getAttributeCount(); i++) {
							switch(xmlReader.getAttributeLocalName(i)) {
							case "name":
								name = xmlReader.getAttributeValue(i);
								break;
							case "type":
								type = xmlReader.getAttributeValue(i);
								break;
							case "length":
								length = Integer.parseInt(xmlReader.getAttributeValue(i));
								break;
							case "precision":
								precision = Integer.parseInt(xmlReader.getAttributeValue(i));
								break;
							case "scale":
								scale = Integer.parseInt(xmlReader.getAttributeValue(i));
								break;
							}
						}
						
						int jDataType = XmlDataType.fromXmlTypeName(type).sqlType();						
						// Missing or non-positive sizes fall back to the type's defaults before
						// the limits below are applied.
						length = length <= 0 ? JdbcDataType.getDefaultPrecision(jDataType) : length;
						precision = precision <=0 ? JdbcDataType.getDefaultPrecision(jDataType) : precision;
						scale = scale <= 0 ? JdbcDataType.getDefaultScale(jDataType) : scale;
						int precisionLimit = JdbcDataType.getPrecisionLimit(jDataType);
						
						// Character types take their precision from length, capped at the type
						// limit. Numeric types cap precision first and then keep scale within
						// precision. For example, a precision of 50 against a limit of 38 becomes
						// 38, and a scale of 40 then drops to 38.
						switch(jDataType) {
						case Types.NCHAR:
						case Types.NVARCHAR:
						case Types.CHAR:
						case Types.VARCHAR:
							 precision = length;
							if(precision > precisionLimit) {
								LOGGER.warn(String.format("Length %d of field %s is greater than limitation, set it to %d, ", length, name, precisionLimit));
								precision = precisionLimit;
							}
							break;
						case Types.DECIMAL:
						case Types.FLOAT:
						case Types.REAL:
						case Types.DOUBLE:
							if(precision > precisionLimit) {
								LOGGER.warn(String.format("Precision %d of field %s is greater than limitation, set it to %d, ", precision, name, precisionLimit));
								precision = precisionLimit;
							}
							if(scale > precision) {
								LOGGER.warn(String.format("Scale %d of field %s is greater than precision, set it to %d, ", scale, name, precision));
								scale = precision;
							}
								
							break;
						}
						
						columns.add(new CognosColumn(
								null, 
								name, 
								JdbcDataType.createDataType(jDataType, precision, scale), 
								name,// label 
								ColumnUsage.unknown, 
								ColumnType.reportField, 
								-1));
					}

				}
				else {
					if(xmlReader.isEndElement()) {
						if(xmlReader.getLocalName().equals("metadata")) {
							// Moves past the metadata end tag, so the first hasNext call's own
							// nextTag lands on the first row.
							xmlReader.nextTag();
							return columns;
						}
					}
				}
				xmlReader.next();
			}
		} catch (XMLStreamException e) {
			throw new SQLException("Faild to extract column information from Cognos output xml.", e);
		}

		// Reached only when the document ends without a metadata end tag.
		return columns;
	}
	
	@Override
	protected boolean hasNext() throws SQLException {
		try {
			xmlReader.nextTag();
			return xmlReader.isStartElement() && xmlReader.getLocalName().toUpperCase().equals("ROW");
		} catch (XMLStreamException e) {
			throw new SQLException(e);
		}
	}

	@Override
	protected void doNext() throws SQLException {
		try {
			int idx = 0;
			while (xmlReader.hasNext()) {
				if(xmlReader.isStartElement()) {
					if(xmlReader.getLocalName().toUpperCase().equals("VALUE")) {
						currRecord[idx++] = xmlReader.getElementText();
					}
				}
				else {
					if(xmlReader.isEndElement()) {
						if(xmlReader.getLocalName().toUpperCase().equals("ROW")) {
							break;
						}
					}
				}
				xmlReader.next();
			}
					
			// Slots beyond the last value found are cleared, so a row with fewer values than
			// columns reads the rest as null instead of the previous row's data.
			for(int i = idx; i < currRecord.length; ++i)
				currRecord[i] = null;
		} catch (XMLStreamException e) {
			throw new SQLException(e);
		}
	}

	@Override
	protected void doClose() throws SQLException {
		// Closes the stream reader and then the Reader even when the first close fails; only the
		// first failure is thrown.
		SQLException sqle = null;
		try {
			xmlReader.close();
		} catch (XMLStreamException e) {
			sqle = new SQLException(e);
		} finally {
			try {
				reader.close();
			} catch (Exception e) {
				if(sqle == null)
					sqle = new SQLException(e);
			}
			
			if(sqle != null) throw sqle;
		}		
	}

	@Override
	protected Object getCellValue(int columnIndex, int type) throws SQLException {
		// Column indexes are 1-based, as in JDBC.
		if(columnIndex < 1 || columnIndex > currRecord.length)
			throw new SQLException(String.format("Column index %d is out of range 1 to %s.", columnIndex, currRecord.length));
		
		String str = currRecord[columnIndex - 1];
		
		// Empty text and an absent value both read as SQL NULL.
		if(str == null || str.length() == 0)
			return null;
		if(type == Types.TIMESTAMP) {			
            try {
            	// Timestamp text must begin with the form yyyy-MM-ddTHH:mm:ss; every other type is
            	// handed to parseValue.
            	return new Timestamp(TIMESTAMP_FORMAT.parse(str).getTime());
			} catch (ParseException e) {
				throw new SQLException(String.format("Failed to read value '%s' as '%s'.", str, JdbcDataType.typeToName(type)));
			}
		} else {
			return parseValue(str, columnIndex, type);
		}
	}
}
