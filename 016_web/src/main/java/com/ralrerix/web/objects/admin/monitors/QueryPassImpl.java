package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.web.objects.WebObjectsException;

import java.text.ParseException;
import java.util.Date;
import java.util.OptionalInt;

import org.xml.sax.SAXException;

/**
 * Filled in only by handleQueryPass. Until then the numbers are 0, the dates and the query are
 * null, and the optional timings are empty.
 */
class QueryPassImpl implements QueryPass {
	/** Class name for logging */
	private static final String CLASSNAME =	"com.ralrerix.web.objects.admin.monitors.QueryPassImpl";

	private int passNum;
	private int sqlType;
	private Date startTime;
	private Date finishTime;
	private int duration;
	private int numRows;
	private int numCols;
	private int passTableCount;
	private String query;
	private OptionalInt dataFetchingAndProcessingTime;
	private OptionalInt dataTransferFromDatasourceTime;
	private OptionalInt otherProcessingTime;

	/**
	 * The optional timings start empty rather than null, so the getters never return null even
	 * before parsing.
	 */
	QueryPassImpl(){
		this.dataFetchingAndProcessingTime = OptionalInt.empty();
		this.dataTransferFromDatasourceTime = OptionalInt.empty();
		this.otherProcessingTime = OptionalInt.empty();
	}
	public int getPassNum() {return passNum;}
	
	public int getSqlType() {return sqlType;}
	
	public Date getStartTime() {return startTime;}
	
	public Date getFinishTime() {return finishTime;}
	
	public int getDuration() {return duration;}
	

	public int getNumRows() {return numRows;}

	public int getNumCols() {return numCols;}
	
	public int getPassTableCount() {return passTableCount;}
	
	public String getQuery() { return query; }
	
	/**
	 * Returns the time in ms the server spend on physical execution of query and processing the result data.
	 * This includes: 1) fetching result data from data source 2) processing result data 3) inserting into temp table
	 * @return (OptionalInt) the time in ms the server spend on physical execution of query and processing result data.
	 *         It may not be available for all queries. Hence, it is declared as an Optional type.
	 */
	@Override
	public OptionalInt getDataFetchingAndProcessingDuration() {
	  return dataFetchingAndProcessingTime;
	}

	@Override
	public OptionalInt getDataTransferFromDatasourceDuration(){
	  return dataTransferFromDatasourceTime;	
        }
  
	@Override
	public OptionalInt getOtherProcessingDuration(){
	  return otherProcessingTime;	
        }
  
	void handleQueryPass(SAXSupport reader, AttributesXt atts)
			throws SAXException, WebObjectsException 
	{
		// These required attributes use no default value, unlike "dur", which falls back to 0 when
		// it is absent.
		passNum = atts.getIntValue("psn");
		sqlType = atts.getIntValue("sqltp");
		numRows = atts.getIntValue("nrows");
		numCols = atts.getIntValue("ncols");
		passTableCount = atts.getIntValue("ptblcn");
		query = atts.getStrValue("qry");
		duration = atts.getIntValue("dur", 0);
		// These timings may be missing from the XML, and then they stay empty instead of becoming
		// 0.
		dataFetchingAndProcessingTime = atts.getOptionalIntValue("ptft");
		dataTransferFromDatasourceTime = atts.getOptionalIntValue("pdft");
		otherProcessingTime = atts.getOptionalIntValue("popt");

		try {
			// A missing start or finish time is passed on as null. Only a date that cannot be
			// parsed becomes an error.
			startTime = MonitorUtils.parseDateTime(atts.getStrValue("stt", null));
			finishTime = MonitorUtils.parseDateTime(atts.getStrValue("ft", null));
		} catch (ParseException pe) {
			SAXSupportException ex = new SAXSupportException(pe);
			// The method name logged here is "readCacheAttributes", so searches of the log must
			// use that name for this failure.
			Log.logger.logp(Level.SEVERE, CLASSNAME, "readCacheAttributes",	"EXCEPTION", ex);
			throw ex;
		}
	}
}
