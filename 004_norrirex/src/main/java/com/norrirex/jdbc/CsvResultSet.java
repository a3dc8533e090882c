/*
 * Serves the rows of a delimited text stream as a JDBC result set, with column types and metadata
 * supplied by the caller. The constructor drops an optional header line and hands the reader to a
 * Commons CSV parser, whose record iterator backs hasNext and doNext. getCellValue converts text
 * from the current record into the requested SQL type. Dates, times and timestamps are tried
 * against ordered format lists, and the format that succeeded moves to the front; other types go
 * to the parent's parseValue. After doClose the iterator and parser are null, so row methods can
 * no longer be used.
 */
package com.norrirex.jdbc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.sql.Date;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.csv.QuoteMode;

public class CsvResultSet extends ARFJdbcResultSet {
    
    /**
     * These lists are mutable state: they are reordered on each successful parse and shared by all
     * columns of this result set.
     */
    private List<DateFormat> dateFormats = new ArrayList<DateFormat>();
    private List<DateFormat> timeFormats = new ArrayList<DateFormat>();
    private List<DateFormat> timestampFormats = new ArrayList<DateFormat>();
    private CSVParser csvParser;
    private Iterator<CSVRecord> recordIt;
    private CSVRecord currRecord;
    
    public CsvResultSet(Statement parentStmt, ResultSetMetaData rsMetaData, Reader reader, char delimiter,
                            String terminator, char qualifier, boolean hasHeader) throws SQLException {
        super(parentStmt, rsMetaData);
        
        try {
            // Skip header if exists
            BufferedReader br = (reader instanceof BufferedReader) ? (BufferedReader)reader : new BufferedReader(reader);
            // Reading the header as one raw line keeps it out of the records, so the parser starts
            // at the first data line.
            if (hasHeader)
                br.readLine();
        
            // Empty lines are kept as records. A blank line becomes a row with one empty field:
            // column 1 reads as null and higher indexes are out of range.
            CSVFormat csvFormat = CSVFormat.DEFAULT
                    .withDelimiter(delimiter)
                    .withRecordSeparator(terminator)
                    .withQuote(qualifier)
                    .withQuoteMode(QuoteMode.MINIMAL)
                    .withIgnoreEmptyLines(false);

            csvParser = new CSVParser(br, csvFormat);
            csvParser.getRecordNumber();
            recordIt = csvParser.iterator();
            currRecord = null;
        
            // With the default time and timestamp formats, the fractional-seconds form is tried
            // first. A value like 12:30:45 fails the .S pattern and then matches the plain one.
            dateFormats.add(new SimpleDateFormat("yyyy-MM-dd"));
            timeFormats.add(new SimpleDateFormat("HH:mm:ss.S"));
            timeFormats.add(new SimpleDateFormat("HH:mm:ss"));
            timestampFormats.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S"));
            timestampFormats.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
        } catch (IOException e) {
            throw new SQLException(e);
        }
    }
    
    public List<DateFormat> getDateFormats() {
        return(Collections.unmodifiableList(dateFormats));
    }
    
    /**
     * Replaces the list with the given formats, sorted by sort(). Every element must be a
     * SimpleDateFormat, because sort() casts it. A null or empty list is rejected, since parsing
     * needs at least one format.
     */
    public void setDateFormats(List<DateFormat> dateFormats) {
        if ((dateFormats == null) || (dateFormats.size() == 0))
            throw new NullPointerException("Parameter dateFormats is null or empty.");
        this.dateFormats.clear();
        this.dateFormats.addAll(dateFormats);
        sort(this.dateFormats);
    }
    
    public List<DateFormat> getTimeFormats() {
        return(Collections.unmodifiableList(timeFormats));
    }

    /**
     * Same contract as setDateFormats, applied to TIME columns.
     */
    public void setTimeFormats(List<DateFormat> timeFormats) {
        if ((timeFormats == null) || (timeFormats.size() == 0))
            throw new NullPointerException("Parameter timeFormats is null or empty.");
        this.timeFormats.clear();
        this.timeFormats.addAll(timeFormats);
        sort(this.timeFormats);
    }
    
    public List<DateFormat> getTimestampFormats() {
        return(Collections.unmodifiableList(timestampFormats));
    }

    /**
     * Same contract as setDateFormats, applied to TIMESTAMP columns.
     */
    public void setTimestampFormats(List<DateFormat> timestampFormats) {
        if ((timestampFormats == null) || (timestampFormats.size() == 0))
            throw new NullPointerException("Parameter timestampFormats is null or empty.");
        this.timestampFormats.clear();
        this.timestampFormats.addAll(timestampFormats);
        sort(this.timestampFormats);
    }


    @Override
    protected boolean hasNext() throws SQLException {
        return(recordIt.hasNext());
    }

    @Override
    protected void doNext() throws SQLException {
        // currRecord stays the row that getCellValue reads until the next call.
        currRecord = recordIt.next();
    }

    @Override
    protected void doClose() throws SQLException {
        try {
            currRecord = null;
            recordIt = null;
            csvParser.close();
            csvParser = null;
        } catch (IOException e) {
            throw new SQLException(e);
        }
    }

    
    @Override
    protected Object getCellValue(int columnIndex, int type) throws SQLException {
        // Result set column index is 1-based, so minus 1 when accessing the record
        if ((columnIndex >= 1) && (columnIndex <= currRecord.size())) {
            String str = currRecord.get(columnIndex - 1);
            // An empty field reads as SQL NULL for every type, so an empty string is never
            // returned.
            if ((str == null) || (str.length() == 0))
                return(null);
            if (JdbcDataType.isString(type)) {
                // For string types, the two-character text backslash zero also reads as NULL.
                if ("\\0".equals(str))
                    return(null);
            }
            if (type == Types.DATE) {
                for (int i = 0; i < dateFormats.size(); i++) {
                    try {
                        // DateFormat.parse reads from the start of the text and may leave trailing
                        // text unused. A value with both date and time parts can therefore still
                        // match a date-only pattern.
                        Date d = new Date((dateFormats.get(i)).parse(str).getTime());
                        // Moves the successful format to the front, so the next value in the same
                        // layout parses on the first try. For example, with formats [A, B], a
                        // match on B makes the list [B, A].
                        dateFormats.add(0, dateFormats.remove(i));
                        return(d);
                    } catch (ParseException e) {
                        // Only a failure on the last format raises an error; earlier failures fall
                        // through to the next format.
                        if (i >= dateFormats.size() - 1)
                            throw new SQLException(String.format("Failed to parse date value '%s'.", str), e);
                    }
                }
            }
            else if (type == Types.TIME) {
                for (int i = 0; i < timeFormats.size(); i++) {
                    try {
                        Time t = new Time(timeFormats.get(i).parse(str).getTime());
                        timeFormats.add(0, timeFormats.remove(i));
                        return(t);
                    } catch (ParseException e) {
                        if (i >= timeFormats.size() - 1)
                            throw new SQLException(String.format("Failed to parse time value '%s'.", str));
                    }
                }
            }
            else if (type == Types.TIMESTAMP) {
                for (int i = 0; i < timestampFormats.size(); i++) {
                    try {
                        Timestamp ts = new Timestamp(timestampFormats.get(i).parse(str).getTime());
                        timestampFormats.add(0, timestampFormats.remove(i));
                        return(ts);
                    } catch (ParseException e) {
                        if (i >= timestampFormats.size() - 1)
                            throw new SQLException(String.format("Failed to read timestamp value '%s'.", str));
                    }
                }
            }
            // Reached only by non-temporal types; a temporal type either returns or throws inside
            // its loop, because its list is never empty.
            return(super.parseValue(str, columnIndex, type));
        }
        else
            throw new SQLException(String.format("Column index %d is out of range 1 to %s.",
                    columnIndex, currRecord.size()));
    }

    /**
     * Sorts in descending order of a rank taken from the first matching pattern letter. The ranks
     * are S 8, s 7, m 6, H 15, h 16, d 3, M 2, y 1, and 0 otherwise. The letters d, M and y count
     * only when they are not the first character. So yyyy-MM-dd HH:mm:ss.S ranks 8 and is tried
     * before yyyy-MM-dd HH:mm:ss, which ranks 7.
     */
    private static void sort(List<DateFormat> formats) {
        formats.sort(new Comparator<DateFormat>() {
            public int compare(DateFormat df1, DateFormat df2) {
                return(getPrecision((SimpleDateFormat)df2) - getPrecision((SimpleDateFormat)df1));
            }
            private int getPrecision(SimpleDateFormat sdf) {
                String p = sdf.toPattern();
                if (p.indexOf('S') > -1)
                    return(8);
                else if (p.indexOf('s') > -1)
                    return(7);
                else if (p.indexOf('m') > -1)
                    return(6);
                else if (p.indexOf('H') > -1)
                    return(15);
                else if (p.indexOf('h') > -1)
                    return(16);
                else if (p.indexOf('d') > 0)
                    return(3);
                else if (p.indexOf('M') > 0)
                    return(2);
                else if (p.indexOf('y') > 0)
                    return(1);
                else
                    return(0);
            }
        });
    }

}
