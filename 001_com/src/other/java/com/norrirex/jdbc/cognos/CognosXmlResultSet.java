/*
 * Exposes an XML document from Cognos as a JDBC result set, read forward only through a StAX
 * stream reader. The constructor opens the stream, then getColumns walks the metadata section to
 * build typed columns and leaves the reader just past it. Row reading depends on call order:
 * hasNext moves to the next row start tag, and doNext then copies that row's value texts into the
 * shared currRecord array. getCellValue converts one cached string to a Java object by its JDBC
 * type, and doClose closes the stream reader and then the Reader under it.
 */
package com.norrirex.jdbc.cognos;

import com.norrirex.jdbc.ARFJdbcResultSet;
import com.norrirex.jdbc.JdbcDataType;
import com.norrirex.jdbc.JdbcResultSetMetaData;

import java.io.Reader;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Statement;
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

/**
 * 
 * <b>INTERNAL CLASS - </b> XML based ResultSet for Cognos driver.
 * 
 *
 */
class CognosXmlResultSet extends ARFJdbcResultSet {
	private static final Logger LOGGER = Logger.getLogger(CognosXmlResultSet.class);

	/**
	 * Patterns used to parse DATE, TIME and TIMESTAMP cells; the timestamp text must have a
	 * literal T between the date and the time parts.
	 */
	private DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
	private DateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss");
	private DateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

	private Reader reader = null;
	private XMLStreamReader xmlReader = null;
	/**
	 * Raw text of the current row, one slot per column in metadata order; a null slot means the
	 * value was absent.
	 */
	private String[] currRecord = null;

	/**
	 * 
	 * <b>INTERNAL METHOD -</b> Construct a JDBC ResultSet from XML reader.
	 * 
	 * @param parentStmt - the parent JDBC Statement interface
	 * @param reader     - the reader reads from the XML file
	 * @throws SQLException - if there is failure in reading XML file or read
	 *                      column names.
	 */
	public CognosXmlResultSet(Statement parentStmt, Reader reader) throws SQLException {
		setParentStatement(parentStmt);
		this.reader = reader;
		XMLInputFactory inputFactory = XMLInputFactory.newInstance();
		// do not resolve DTDs or external entities
		inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
		inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		try {
			// The stream reader must exist before getColumns runs, because getColumns reads from
			// the xmlReader field and never uses its Reader argument.
			xmlReader = inputFactory.createXMLStreamReader(reader);
		} catch (XMLStreamException e) {
			throw new SQLException("Faild to read output xml.", e);
		}
		// getColumns consumes the whole metadata section, so the first later call to hasNext
		// starts right after it.
		List<CognosColumn> columns = getColumns(reader);
		setMetaData(new JdbcResultSetMetaData(columns));
		currRecord = new String[columns.size()];
	}

	/**
	 * 
	 * <b>INTERNAL METHOD -</b> Extract column attributes from XML file.
	 * 
	 * @param reader - the reader reads from XML file.
	 * @return - the list of CognosColumns.
	 * @throws SQLException - if there is failure in reading column attributes from
	 *                      XML file.
	 */
	List<CognosColumn> getColumns(Reader reader) throws SQLException {
		List<CognosColumn> columns = new ArrayList<>();
		try {
			// These two nextTag calls step over the first two start tags before the scan for item
			// elements begins.
			xmlReader.nextTag(); // root
			xmlReader.nextTag(); // list
			while (xmlReader.hasNext()) {
				if (xmlReader.isStartElement()) {
					if (xmlReader.getLocalName().equals("item")) {
						String name = null;
						String type = null;
						int length = 0;
						int precision = 0;
						int scale = 0;
						for (int i = 0; i < xmlReader.getAttributeCount(); i++) {
							switch (xmlReader.getAttributeLocalName(i)) {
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
						// Missing or non-positive length, precision and scale attributes fall back
						// to the defaults for the mapped JDBC type.
						int jDataType = XmlDataType.fromXmlTypeName(type).sqlType();
						length = length > 0 ? length : JdbcDataType.getDefaultPrecision(jDataType);
						precision = precision > 0 ? precision : JdbcDataType.getDefaultPrecision(jDataType);
						scale = scale > 0 ? scale : JdbcDataType.getDefaultScale(jDataType);
						int precisionLimit = JdbcDataType.getPrecisionLimit(jDataType);
						switch (jDataType) {
						case Types.CHAR:
						case Types.VARCHAR:
						case Types.NCHAR:
						case Types.NVARCHAR:
							// For character types the length attribute becomes the precision,
							// capped at the type's limit with a warning.
							precision = length;
							if (precision > precisionLimit) {
								LOGGER.warn(
										String.format("Length %d of field %s is greater than limitation, set it to %d, ",
												precision, name, precisionLimit));
								precision = precisionLimit;
							}
							break;
						case Types.DECIMAL:
						case Types.DOUBLE:
						case Types.REAL:
						case Types.FLOAT:
							if (precision > precisionLimit) {
								LOGGER.warn(String
										.format("Precision %d of field %s is greater than limitation, set it to %d, ",
												precision, name, precisionLimit));
								precision = precisionLimit;
							}
							// Scale is checked after precision is capped, so it is clamped against
							// the final precision; for example, scale 12 with a capped precision
							// of 10 becomes 10.
							if (scale > precision) {
								LOGGER.warn(String
										.format("Scale %d of field %s is greater than precision, set it to %d, ",
												scale, name, precision));
								scale = precision;
							}
							break;
						}
						// Every column is given usage unknown and type reportField, and the item
						// name is passed in two argument positions.
						columns.add(new CognosColumn(null, name,
								JdbcDataType.createDataType(jDataType, precision, scale), name, ColumnUsage.unknown,
								ColumnType.reportField, -1));
					}

				} else if (xmlReader.isEndElement()) {
					// At the end of metadata, nextTag moves to the following start tag, so
					// hasNext's own nextTag then lands on the first row.
					if (xmlReader.getLocalName().equals("metadata")) {
						xmlReader.nextTag(); // list
						break;
					}
				}
				xmlReader.next();
			}
		} catch (XMLStreamException e) {
			throw new SQLException("Faild to extract column information from Cognos output xml.", e);
		}
		return columns;
	}

	@Override
	protected boolean hasNext() throws SQLException {
		try {
			// This is true only for a row start tag, compared without regard to case; an end tag
			// or any other element ends the iteration.
			xmlReader.nextTag(); // {row, list}
			return xmlReader.isStartElement() && xmlReader.getLocalName().toUpperCase().equals("ROW");
		} catch (XMLStreamException e) {
			throw new SQLException(e);
		}
	}

	@Override
	protected void doNext() throws SQLException {
		try {
			int idx = 0;
			// Collects the text of each value element in document order until the row's end tag;
			// getElementText leaves the reader on the value's end tag.
			while (xmlReader.hasNext()) {
				if (xmlReader.isStartElement()) {
					if (xmlReader.getLocalName().toUpperCase().equals("VALUE")) {
						currRecord[idx++] = xmlReader.getElementText();
					}
				} else if (xmlReader.isEndElement()) {
					if (xmlReader.getLocalName().toUpperCase().equals("ROW")) {
						break;
					}
				}
				xmlReader.next();
			}

			// Slots past the last value found are cleared, so a short row cannot keep values from
			// the previous row; with 3 columns and 2 values, slot 3 becomes null.
			for (int i = idx; i < currRecord.length; i++) {
				currRecord[i] = null;
			}
		} catch (XMLStreamException e) {
			throw new SQLException(e);
		}
	}

	@Override
	protected void doClose() throws SQLException {
		// Both readers are always closed; if both closes fail, the stream reader's failure is the
		// one thrown.
		SQLException sqle = null;
		try {
			try {
				xmlReader.close();
			} catch (XMLStreamException xe) {
				sqle = new SQLException(xe);
			}
		} finally {
			try {
				reader.close();
			} catch (Exception ioe) {
				if (sqle == null)
					sqle = new SQLException(ioe);
			}
		}

		if (sqle != null)
			throw sqle;
	}

	@Override
	protected Object getCellValue(int columnIndex, int type) throws SQLException {
		// Column indexes are 1-based, following JDBC.
		if (columnIndex < 1 || columnIndex > currRecord.length)
			throw new SQLException(String.format("Column index %d is out of range 1 to %s.", columnIndex,
					currRecord.length));

		String str = currRecord[columnIndex - 1];
		if (str == null)
			return null;
		// For string types only the two-character text backslash-zero means null. Other types are
		// trimmed and blank text means null; for example, " 42 " in an INTEGER column gives
		// Integer 42.
		if (JdbcDataType.isString(type)) {
			str = "\\0".equals(str) ? null : str;
		} else {
			str = str.trim();
			str = str.length() == 0 ? null : str;
		}
		if (str == null)
			return null;
		
		try {
			switch (type) {
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.NCHAR:
			case Types.NVARCHAR:
				return str;
			case Types.SMALLINT:
				return Short.valueOf(str);
			case Types.INTEGER:
				return Integer.valueOf(str);
			case Types.BIGINT:
				return Long.valueOf(str);
			case Types.DECIMAL:
			case Types.NUMERIC:
				return new BigDecimal(str);
			case Types.REAL:
				return Float.valueOf(str);
			case Types.DOUBLE:
			case Types.FLOAT:
				return Double.valueOf(str);
			case Types.DATE:
				return new java.sql.Date(DATE_FORMAT.parse(str).getTime());
			case Types.TIME:
				return new java.sql.Time(TIME_FORMAT.parse(str).getTime());
			case Types.TIMESTAMP:
				return new java.sql.Timestamp(TIMESTAMP_FORMAT.parse(str).getTime());
			default:
				throw new SQLException(String.format("Unsupported data type: type %d.", type));
			}

		} catch (ParseException | NumberFormatException e) {
			throw new SQLException(
					String.format("Failed to read value, caused by exception '%s'.", e.getClass().getName()), e);
		}

	}

}
