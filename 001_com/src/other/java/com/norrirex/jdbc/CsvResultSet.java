/*
 * Serves rows of a CSV stream as a JDBC result set on top of ARFJdbcResultSet, which drives it
 * through hasNext, doNext, getCellValue and doClose. The constructor wraps the reader, optionally
 * discards one header line and opens a Commons CSV parser whose iterator supplies one record per
 * doNext. getCellValue converts the current record's text by JDBC type, turning blank non-string
 * cells into null. Dates, times and timestamps are parsed by trying each list of DateFormat
 * objects in turn, and the lists reorder themselves as values parse.
 */
package com.norrirex.jdbc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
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
     * Each list is kept non-empty: it starts with built-in patterns, and the setters reject null
     * or empty input.
     */
    private List<DateFormat> dateFormats = new ArrayList<DateFormat>();
    private List<DateFormat> timeFormats = new ArrayList<DateFormat>();
    private List<DateFormat> timestampFormats = new ArrayList<DateFormat>();

    private CSVParser csvParser;
    private Iterator<CSVRecord> recordIt;
    private CSVRecord currRecord;

    public CsvResultSet(Statement parentStmt, ResultSetMetaData rsMetaData,
                        Reader reader, char delimiter, String terminator, char qualifier,
                        boolean hasHeader) throws SQLException {
        super(parentStmt, rsMetaData);

        try {
            BufferedReader br = (reader instanceof BufferedReader) ? (BufferedReader) reader : new BufferedReader(reader);
            // The header is consumed as one raw line before the parser sees the stream, so the
            // parser's first record is the first data row.
            if(hasHeader) {
                br.readLine();
            }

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

            dateFormats.add(new SimpleDateFormat("yyyy-MM-dd"));
            timeFormats.add(new SimpleDateFormat("HH:mm:ss.S"));
            timeFormats.add(new SimpleDateFormat("HH:mm:ss"));
            // Patterns with fractional seconds are listed first here; a value without them fails
            // that pattern and falls back to the next.
            timestampFormats.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S"));
            timestampFormats.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
        }
        catch(IOException e) {
            throw new SQLException(e);
        }
    }

    public List<DateFormat> getDateFormats() {
        return Collections.unmodifiableList(dateFormats);
    }
    /**
     * Replaces the list with the given formats sorted by descending precision; each element must
     * be a SimpleDateFormat or sorting throws ClassCastException.
     */
    public void setDateFormats(List<DateFormat> dateFormats) {
        if(dateFormats==null || dateFormats.size()==0) {
            throw new NullPointerException("Parameter dateFormats is null or empty.");
        }
        this.dateFormats.clear();
        this.dateFormats.addAll(dateFormats);
        sort(this.dateFormats);
    }
    public List<DateFormat> getTimeFormats() {
        return Collections.unmodifiableList(timeFormats);
    }
    public void setTimeFormats(List<DateFormat> timeFormats) {
        if(timeFormats==null || timeFormats.size()==0) {
            throw new NullPointerException("Parameter timeFormats is null or empty.");
        }
        this.timeFormats.clear();
        this.timeFormats.addAll(timeFormats);
        sort(this.timeFormats);
    }
    public List<DateFormat> getTimestampFormats() {
        return Collections.unmodifiableList(timestampFormats);
    }
    public void setTimestampFormats(List<DateFormat> timestampFormats) {
        if(timestampFormats==null || timestampFormats.size()==0) {
            throw new NullPointerException("Parameter timestampFormats is null or empty.");
        }
        this.timestampFormats.clear();
        this.timestampFormats.addAll(timestampFormats);
        sort(this.timestampFormats);
    }

    @Override
    protected boolean hasNext() throws SQLException {
        // The parent class presumably calls hasNext before doNext, since the iterator's next fails
        // when no record remains.
        return recordIt.hasNext();
    }

    @Override
    protected void doNext() throws SQLException {
        currRecord = recordIt.next();
    }

    @Override
    protected void doClose() throws SQLException {
        // The parser is closed last; if closing throws IOException, the record and iterator fields
        // have already been cleared.
        try {
            currRecord = null;
            recordIt = null;
            csvParser.close();
            csvParser = null;
        }
        catch(IOException e) {
            throw new SQLException(e);
        }
    }

    @Override
    protected Object getCellValue(int columnIndex, int type) throws SQLException {
        // Requires doNext to have loaded a record; indexes are 1-based as in JDBC, and a row
        // shorter than the metadata makes higher indexes fail here.
        if(columnIndex < 1 || columnIndex > currRecord.size()) {
            throw new SQLException(String.format(
                    "Column index %d is out of range 1 to %s.", columnIndex, currRecord.size()));
        }

        String str = currRecord.get(columnIndex-1);
        if(JdbcDataType.isString(type)) {
            // String cells keep their spaces and an empty string stays empty; only the
            // two-character text backslash-zero stands for SQL NULL.
            str = "\\0".equals(str)? null : str;
        }
        else {
            // Other types are trimmed, and a blank cell becomes null instead of failing to parse.
            str = str.trim();
            str = str.length()==0? null : str;
        }
        if(str == null) {
            return null;
        }

        try {
            switch(type) {
                case Types.BIGINT:
                    return Long.valueOf(str);
                case Types.INTEGER:
                    return Integer.valueOf(str);
                case Types.SMALLINT:
                    return Short.valueOf(str);
                case Types.REAL:
                    return Float.valueOf(str);
                case Types.FLOAT:
                case Types.DOUBLE:
                    return Double.valueOf(str);
                case Types.DECIMAL:
                case Types.NUMERIC:
                    return new BigDecimal(str);
                case Types.CHAR:
                case Types.VARCHAR:
                case Types.NCHAR:
                case Types.NVARCHAR:
                    return str;

                // A format that parses is moved to the front so it is tried first next time.
                case Types.DATE:
                    for(int i=0; i<dateFormats.size(); i++) {
                        try {
                            java.util.Date d = dateFormats.get(i).parse(str);
                            // For example, with the two timestamp patterns, a value without
                            // fractional seconds fails index 0, parses at index 1 and is moved to
                            // index 0, so later such values parse on the first try.
                            dateFormats.add(0, dateFormats.remove(i));
                            return new Date(d.getTime());
                        }
                        catch(ParseException e) {
                            // A failure is swallowed while other formats remain; the last format's
                            // ParseException is rethrown and wrapped in an SQLException below.
                            if(i >= dateFormats.size()-1) {
                                throw e;
                            }
                        }
                    }
                case Types.TIME:
                    for(int i=0; i<timeFormats.size(); i++) {
                        try {
                            java.util.Date d = timeFormats.get(i).parse(str);
                            timeFormats.add(0, timeFormats.remove(i));
                            return new Time(d.getTime());
                        }
                        catch(ParseException e) {
                            if(i >= timeFormats.size()-1) {
                                throw e;
                            }
                        }
                    }
                case Types.TIMESTAMP:
                    for(int i=0; i<timestampFormats.size(); i++) {
                        try {
                            java.util.Date d = timestampFormats.get(i).parse(str);
                            timestampFormats.add(0, timestampFormats.remove(i));
                            return new Timestamp(d.getTime());
                        }
                        catch(ParseException e) {
                            if(i >= timestampFormats.size()-1) {
                                throw e;
                            }
                        }
                    }
            }

            // Types outside the cases above, such as BOOLEAN, are rejected here.
            throw new SQLException(String.format("Unsupported data type: type %d.", type));
        }
        catch(ParseException | NumberFormatException e) {
            // Number and date parse errors both surface as SQLException, with the original
            // exception kept as the cause.
            throw new SQLException(String.format("Failed to read value, caused by exception '%s'.",
                    e.getClass().getName()), e);
        }
    }

    private static void sort(List<DateFormat> formats) {
        Collections.sort(formats, new Comparator<DateFormat>() {
            @Override
            public int compare(DateFormat df1, DateFormat df2) {
                // Orders formats by descending score, so for example yyyy-MM-dd HH:mm:ss.S (8)
                // sorts before yyyy-MM-dd HH:mm:ss (7).
                return getPrecision((SimpleDateFormat)df2) - getPrecision((SimpleDateFormat)df1);
            }
            private int getPrecision(SimpleDateFormat sdf) {
                // Scores by the first letter found in this order: S, s, m, H, h; the date letters
                // d, M and y only count when they are not the pattern's first character.
                String p = sdf.toPattern();
                if(p.indexOf('S')>-1) return 8;
                if(p.indexOf('s')>-1) return 7;
                if(p.indexOf('m')>-1) return 6;
                if(p.indexOf('H')>-1) return 15;
                if(p.indexOf('h')>-1) return 16;
                if(p.indexOf('d')>0)  return 3;
                if(p.indexOf('M')>0)  return 2;
                if(p.indexOf('y')>0)  return 1;
                return 0;
            }
        });
    }

}
