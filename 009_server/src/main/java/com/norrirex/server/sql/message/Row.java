/*
 * Copies one result set row at construction and writes it later as a ROW token. The constructor
 * reads each column with the JDBC getter that matches the column's TypeInfo type, so the result
 * set must already be positioned on the row. write then encodes each stored value with the same
 * column's TypeInfo, in column order.
 */
package com.norrirex.server.sql.message;

import com.norrirex.server.sql.SqlSession;
import com.norrirex.server.sql.lang.PacketDataOutput;
import com.norrirex.server.sql.lang.PacketRWException;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * ROW token: the values of the current result set row, in the types of the column metadata.
 */
public class Row extends TokenStream {
	private final ColMetaData metaData;
	private final Object[] values;
	private final int rowNum;

	public Row(SqlSession session, ColMetaData metaData, ResultSet rs, int rowNum) throws SQLException {
		super(session);
		this.metaData = metaData;
		this.rowNum = rowNum;
		List<ColMetaData.ColumnData> cols = metaData.getColumns();
		this.values = new Object[cols.size()];
		// JDBC columns are numbered from 1 and the array from 0, hence i - 1.
		for (int i = 1; i <= cols.size(); i++) {
			Object v;
			switch (cols.get(i - 1).getTypeInfo().getType()) {
			case INTNTYPE:
				v = rs.getLong(i);
				break;
			case BITNTYPE:
				v = rs.getBoolean(i);
				break;
			case FLTNTYPE:
				v = rs.getDouble(i);
				break;
			case DECIMALNTYPE:
				v = rs.getBigDecimal(i);
				break;
			case DATENTYPE:
				v = rs.getDate(i);
				break;
			case TIMENTYPE:
				v = rs.getTime(i);
				break;
			case DATETIME2NTYPE:
				v = rs.getTimestamp(i);
				break;
			case BIGVARBINARYTYPE:
				v = rs.getBytes(i);
				break;
			// Any type not listed above is read as a string.
			default:
				v = rs.getString(i);
				break;
			}
			// Primitive getters return 0 or false for SQL NULL, so wasNull is checked afterwards.
			// For example, a NULL INTNTYPE column gives getLong 0 but stores null.
			values[i - 1] = rs.wasNull() ? null : v;
		}
	}

	@Override
	public void write(PacketDataOutput out) throws PacketRWException, IOException {
		out.write(getToken().getValue());
		List<ColMetaData.ColumnData> cols = metaData.getColumns();
		// values holds one entry per column as counted at construction.
		for (int i = 0; i < values.length; i++)
			cols.get(i).getTypeInfo().writeValue(out, values[i]);
	}

	@Override
	public Token getToken() {
		return Token.ROW;
	}

	@Override
	public String toString() {
		return String.format("%s{rowNum = %d}", getClass().getSimpleName(), rowNum);
	}
}
