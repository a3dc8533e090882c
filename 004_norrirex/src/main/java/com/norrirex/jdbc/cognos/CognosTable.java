package com.norrirex.jdbc.cognos;

import com.cognos.developer.schemas.bibus._3.BaseReport;
import com.norrirex.jdbc.JdbcSchema;
import com.norrirex.jdbc.JdbcTable;

import java.sql.SQLException;

/**
 * A table of a Cognos package: a query subject, dimension, hierarchy or the calculations, or a
 * report, report view or query of a folder, whose rows come from running it.
 */
public class CognosTable extends JdbcTable<CognosColumn> {

	private static final long serialVersionUID = 1L;

	private TableType cognosTableType;

	private transient BaseReport report;

	public CognosTable() {
	}

	public CognosTable(JdbcSchema<CognosColumn> schema, String name, String type, TableType cognosTableType)
			throws SQLException {
		super(schema, name, type);
		this.cognosTableType = cognosTableType;
	}

	@Override
	protected JdbcTable<CognosColumn> newInstance() throws SQLException {
		return new CognosTable();
	}

	@Override
	protected void copyTo(JdbcTable<CognosColumn> t) throws SQLException {
		super.copyTo(t);
		((CognosTable) t).cognosTableType = cognosTableType;
		((CognosTable) t).report = report;
	}

	public TableType getCognosTableType() {
		return cognosTableType;
	}

	public void setCognosTableType(TableType cognosTableType) {
		this.cognosTableType = cognosTableType;
	}

	/**
	 * @return the report, report view or query the table's rows come from, or null.
	 */
	public BaseReport getReport() {
		return report;
	}

	public void setReport(BaseReport report) {
		this.report = report;
	}
}
