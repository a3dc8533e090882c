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

/**
 * Result set read row by row from CSV text. Date, time and timestamp cells are parsed by trying
 * each format in a list in turn.
 */
public class CsvResultSet extends ARFJdbcResultSet
{
    private List<DateFormat> dateParsers = new ArrayList<DateFormat>();
    private List<DateFormat> timeParsers = new ArrayList<DateFormat>();
    private List<DateFormat> timestampParsers = new ArrayList<DateFormat>();
    private CSVParser csvParser;
    private Iterator<CSVRecord> recordIt;
    private CSVRecord currRecord;

    public CsvResultSet(
        Statement parentStmt,
        ResultSetMetaData rsMetaData,
        Reader reader,
        char delimiter,
        String terminator,
        char qualifier,
        boolean hasHeader
    ) throws SQLException
    {
        super(parentStmt, rsMetaData);

        try {
            // If a header is present, its line is consumed before the parser sees the reader, so
            // the header never appears as a record. A header with a quoted line break inside would
            // not be skipped in full.
            BufferedReader br = reader instanceof BufferedReader? (BufferedReader)reader: new BufferedReader(reader);
            if (hasHeader)
                br.readLine();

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

            dateParsers.add(new SimpleDateFormat("yyyy-MM-dd"));
            
            timeParsers.add(new SimpleDateFormat("HH:mm:ss.S"));
            timeParsers.add(new SimpleDateFormat("HH:mm:ss"));

            timestampParsers.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S"));
            timestampParsers.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
        }
        catch (IOException e) {
            throw new SQLException(e);
        }
    }

    public List<DateFormat> getDateParsers()
    {
        return Collections.unmodifiableList(dateParsers);
    }
    /**
     * Rejects null or empty input with a NullPointerException. The formats are then sorted from
     * most to least precise, and each must be a SimpleDateFormat or the sort throws a
     * ClassCastException.
     */
    public void setDateParsers(List<DateFormat> dateFormats)
    {
        if (dateFormats == null || dateFormats.size() == 0)
            throw new NullPointerException("Parameter dateFormats is null or empty.");
        dateParsers.clear();
        dateParsers.addAll(dateFormats);
        sort(dateParsers);
    }
    public List<DateFormat> getTimeParsers()
    {
        return Collections.unmodifiableList(timeParsers);
    }
    public void setTimeParsers(List<DateFormat> timeFormats)
    {
        if (timeFormats == null || timeFormats.size() == 0)
            throw new NullPointerException("Parameter timeFormats is null or empty.");
        timeParsers.clear();
        timeParsers.addAll(timeFormats);
        sort(timeParsers);
    }
    public List<DateFormat> getTimestampParsers()
    {
        return Collections.unmodifiableList(timestampParsers);
    }
    public void setTimestampParsers(List<DateFormat> timestampFormats)
    {
        if (timestampFormats == null || timestampFormats.size() == 0)
            throw new NullPointerException("Parameter timestampFormats is null or empty.");
        timestampParsers.clear();
        timestampParsers.addAll(timestampFormats);
        sort(timestampParsers);
    }

    @Override protected boolean hasNext() throws SQLException
    {
        return recordIt.hasNext();
    }

    @Override protected void doNext() throws SQLException
    {
        currRecord = recordIt.next();
    }

    @Override
    protected void doClose() throws SQLException
    {
        try {
            currRecord = null;
            recordIt = null;
            csvParser.close();
            csvParser = null;
        }
        catch (IOException e) {
            throw new SQLException(e);
        }

    }

    @Override
    protected Object getCellValue(int columnIndex, int type) throws SQLException
    {
        // currRecord is null until doNext has run, so a read before then throws a
        // NullPointerException.
        if (columnIndex < 1 || columnIndex > currRecord.size())
            throw new SQLException(String.format("Column index %d is out of range 1 to %s.", columnIndex, currRecord.size()));

        String str = currRecord.get(columnIndex-1);
        // An empty cell is returned as the empty string in a string column and as null in any
        // other column.
        if (str == null || str.length() == 0)
            if (JdbcDataType.isString(type))
                return str;
            else
                return null;

        // "\0" in a string column stands for null
        if (JdbcDataType.isString(type) && "\\0".equals(str))
            return null;

        if (type == Types.DATE)
        {
            for (int i=0; i<dateParsers.size(); i++)
                try {
                    // parse
                    Date d = new Date(dateParsers.get(i).parse(str).getTime());

                    // move the matching format to the front of the line for faster matching
                    dateParsers.add(0, dateParsers.remove(i));

                    // return
                    return d;
                }
                catch (ParseException e) {
                    // An SQLException is thrown only when the last format fails. Only the date
                    // error keeps the ParseException as its cause.
                    if (i < dateParsers.size()-1) // try the next format
                        ;
                    else
                        throw new SQLException(String.format("Failed to parse date value '%s'.", str), e);
                }
        }
        else if (type == Types.TIME)
        {
            for (int i=0; i<timeParsers.size(); i++)
                try {
                    // parse
                    Time t = new Time(timeParsers.get(i).parse(str).getTime());

                    // move the matching format to the front of the line for faster matching
                    timeParsers.add(0, timeParsers.remove(i));

                    // return
                    return t;
                }
                catch (ParseException e) {
                    if (i < timeParsers.size()-1) // try the next format
                        ;
                    else
                        throw new SQLException(String.format("Failed to parse time value '%s'.", str));
                }
            
        }
        else if (type == Types.TIMESTAMP)
        {
            for (int i=0; i<timestampParsers.size(); i++)
                try {
                    // parse
                    Timestamp ts = new Timestamp(timestampParsers.get(i).parse(str).getTime());

                    // move the matching format to the front of the line for faster matching
                    timestampParsers.add(0, timestampParsers.remove(i));

                    // return
                    return ts;
                }
                catch (ParseException e) {
                    if (i < timestampParsers.size()-1) // try the next format
                        ;
                    else
                        throw new SQLException(String.format("Failed to read timestamp value '%s'.", str));
                }
            
        }

        // All other types go to the base class, and so does a date or time type whose parser list
        // is empty.
        return super.parseValue(str, columnIndex, type);
    }

    private static void sort(List<DateFormat> formats)
    {
        formats.sort(new Comparator<DateFormat>() {
            @Override
            public int compare(DateFormat df1, DateFormat df2) {
                return getPrecision((SimpleDateFormat) df2) - getPrecision((SimpleDateFormat) df1);
            }
            // Sort key; a higher value sorts first. The hour letters score above the second and
            // minute letters, so "HH" (15) sorts ahead of "HH:mm:ss" (7). Because of the "> 0"
            // test, a pattern that starts with d, M or y is not matched by that branch;
            // "yyyy-MM-dd" scores 3 through d, but "yyyy" alone scores 0.
            private int getPrecision(SimpleDateFormat sdf) {
                /*
                Definition of SimpleDateFormat pattern letters:

                    Letter	    Date or Time Component	Presentation	Example
                    ------      -----------------------	------------    -------
                    G	        Era designator	        Text	        AD
                    y	        Year	                Year	        1996; 96
                    M	        Month in year	        Month	        July; Jul; 07
                    w	        Week in year	        Number	        27
                    W	        Week in month	        Number	        2
                    D	        Day in year	            Number	        189
                    d	        Day in month	        Number	        10
                    F	        Day of week in month	Number	        2
                    E	        Day in week	            Text	        Tuesday; Tue
                    a	        Am/pm marker	        Text	        PM
                    H	        Hour in day (0-23)	    Number	        0
                    k	        Hour in day (1-24)	    Number	        24
                    K	        Hour in am/pm (0-11)	Number	        0
                    h	        Hour in am/pm (1-12)	Number	        12
                    m	        Minute in hour	        Number	        30
                    s	        Second in minute	    Number	        55
                    S	        Millisecond	            Number	        978
                    z	        Time zone	            General time zone	Pacific Standard Time; PST; GMT-08:00
                    Z	        Time zone	            RFC 822 time zone	-0800
                    X	        Time zone	            ISO 8601 time zone	-08; -0800; -08:00
                */
                String p = sdf.toPattern();
                if (p.indexOf('S') > -1)
                    return 8;
                else if (p.indexOf('s') > -1)
                    return 7;
                else if (p.indexOf('m') > -1)
                    return 6;
                else if (p.indexOf('H') > -1)
                    return 15;
                else if (p.indexOf('h') > -1)
                    return 16;
                else if (p.indexOf('d') > 0)
                    return 3;
                else if (p.indexOf('M') > 0)
                    return 2;
                else if (p.indexOf('y') > 0)
                    return 1;
                else
                    return 0;
            }
        });
    }
}
