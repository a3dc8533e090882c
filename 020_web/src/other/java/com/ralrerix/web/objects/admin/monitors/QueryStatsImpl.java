/*
 * Holds execution statistics for one query, filled from one XML element. The counts, durations,
 * start and finish times, error message and data source type come from the element's attributes.
 * handleQueryStats fills these scalar fields and then creates a QueryStatsHandler on the same
 * parser. The handler's doStartElement builds an AccessedTableImpl for each atbl child and a
 * QueryPassImpl for each qp child, and each new object reads its own attributes.
 */
package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.web.objects.WebObjectsException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xml.sax.SAXException;

class QueryStatsImpl implements QueryStats {
	private static final String CLASSNAME = QueryStatsImpl.class.getName();

	private Date startTime;

	private Date finishTime;

	private int sqlDuration;

	private int aeDuration;

	private int otherDuration;

	private int numRows;

	private int numCols;

	private int numTempTables;

	private int totalNumPasses;

	private int numSQLPasses;

	private int numAEPasses;

	private String errorMessage;

	private int dataSourceType;

	/**
	 * Stays null until the first atbl child arrives; getAccessedTablesCount reports 0 in that
	 * case.
	 */
	private List<AccessedTableImpl> accessedTables;

	/**
	 * Stays null until the first qp child arrives.
	 */
	private List<QueryPassImpl> queryPasses;

	public Date getStartTime() {
		return startTime;
	}

	public Date getFinishTime() {
		return finishTime;
	}

	public int getSqlDuration() {
		return sqlDuration;
	}

	public int getAEDuration() {
		return aeDuration;
	}

	public int getOtherDuration() {
		return otherDuration;
	}

	public int getNumRows() {
		return numRows;
	}

	public int getNumCols() {
		return numCols;
	}

	public int getNumTempTables() {
		return numTempTables;
	}

	public int getTotalNumPasses() {
		return totalNumPasses;
	}

	public int getNumSQLPasses() {
		return numSQLPasses;
	}

	public int getNumAEPasses() {
		return numAEPasses;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public int getDataSourceType() {
		return dataSourceType;
	}

	public int getAccessedTablesCount() {
		return (accessedTables != null ? accessedTables.size() : 0);
	}

	/**
	 * Index validation is done by MonitorUtils.checkListIndex before the list is touched; that
	 * call also receives a null list when no atbl element was seen.
	 */
	public AccessedTable getAccesseTable(int index) {
		MonitorUtils.checkListIndex(index, accessedTables);

		return accessedTables.get(index);
	}

	public QueryPass getQueryPass(int index) {
		MonitorUtils.checkListIndex(index, queryPasses);

		return queryPasses.get(index);
	}

	/* package */void handleQueryStats(final SAXSupport parser,
			final AttributesXt attributes) throws SAXException,
			WebObjectsException {
		this.numRows = attributes.getIntValue("nrows");
		this.numCols = attributes.getIntValue("ncols");
		this.numTempTables = attributes.getIntValue("ntt");

		this.totalNumPasses = attributes.getIntValue("nptotal");
		this.numSQLPasses = attributes.getIntValue("nsqlp");
		this.numAEPasses = attributes.getIntValue("naep");

		this.dataSourceType = attributes.getIntValue("data_st");
		this.errorMessage = attributes.getStrValue("emsg");

		// Only the three durations fall back to 0 when missing; the other counts are read without
		// a default.
		this.sqlDuration = attributes.getIntValue("sqldur", 0);
		this.aeDuration = attributes.getIntValue("aedur", 0);
		this.otherDuration = attributes.getIntValue("odur", 0);

		// Times are parsed after all scalar fields, so a ParseException leaves those fields
		// already set. The exception is rewrapped as SAXSupportException and logged at SEVERE.
		try {
			this.startTime = MonitorUtils.parseDateTime(attributes.getStrValue(
					"stt", null));
			this.finishTime = MonitorUtils.parseDateTime(attributes
					.getStrValue("ft", null));
		} catch (ParseException pe) {
			final SAXSupportException ex = new SAXSupportException(pe);

			Log.logger.logp(Level.SEVERE,
					"com.ralrerix.web.objects.admin.monitors.QueryStatsImpl",
					"readCacheAttributes", "EXCEPTION", ex);
			throw ex;
		}

		// The handler is not stored; its callbacks append to this object's lists through the inner
		// class's access to the outer fields.
		new QueryStatsHandler(parser);
	}

	private class QueryStatsHandler extends AbstractHandler {
		QueryStatsHandler(final SAXSupport p) {
			super(p);
		}

		@Override
		protected void doStartElement(String uri, String localName,
				String name, AttributesXt attributes) throws SAXException,
				WebObjectsException {
			// Each table is added to the list before it reads its attributes, so list order
			// follows document order. Element names other than atbl and qp are ignored.
			if ("atbl".equals(localName) == true) {
				if (accessedTables == null) {
					accessedTables = new ArrayList<AccessedTableImpl>();
				}

				final AccessedTableImpl table = new AccessedTableImpl();
				accessedTables.add(table);

				table.handleAccessedTable(parser, attributes);
			} else if ("qp".equals(localName) == true) {
				if (queryPasses == null) {
					queryPasses = new ArrayList<QueryPassImpl>();
				}

				final QueryPassImpl pass = new QueryPassImpl();
				queryPasses.add(pass);

				pass.handleQueryPass(parser, attributes);
			}
		}

		/**
		 * End tags need no handling; only start tags add objects.
		 */
		@Override
		protected void doEndElement(String uri, String localName, String name) {

		}
	}
}
