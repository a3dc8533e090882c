/*
 * Builds a column metadata token from JDBC result set metadata and serializes it. The constructor
 * walks the columns in order and turns each label, JDBC type with precision and scale, and
 * nullability into a ColumnData. write then emits the token byte and the column count as a short.
 * For each column it then writes the user type, the flags, the TYPE_INFO and the name, in that
 * order. getColumns returns the list itself, so entries can be changed before write.
 */
package com.norrirex.server.sql.message;

import com.norrirex.server.sql.SqlSession;
import com.norrirex.server.sql.lang.GenBVarChar;
import com.norrirex.server.sql.lang.GenULong;
import com.norrirex.server.sql.lang.PacketDataOutput;
import com.norrirex.server.sql.lang.PacketRWException;
import com.norrirex.server.sql.lang.TypeInfo;

import java.io.IOException;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * COLMETADATA token: per column the user type, the flags, the TYPE_INFO and the name.
 */
public class ColMetaData extends TokenStream {
	private static final int FLAG_NULLABLE = 0x01;
	private static final int FLAG_UPDATEABLE_UNKNOWN = 0x08;

	public static class ColumnData {
		private GenBVarChar columnName;
		private TypeInfo typeInfo;
		/**
		 * The user type is 0 unless a caller sets another.
		 */
		private GenULong userType = new GenULong(0);
		private boolean nullable = true;

		public GenBVarChar getColumnName() {
			return columnName;
		}

		public void setColumnName(GenBVarChar columnName) {
			this.columnName = columnName;
		}

		public TypeInfo getTypeInfo() {
			return typeInfo;
		}

		public void setTypeInfo(TypeInfo typeInfo) {
			this.typeInfo = typeInfo;
		}

		public GenULong getUserType() {
			return userType;
		}

		public void setUserType(GenULong userType) {
			this.userType = userType;
		}

		public boolean isNullable() {
			return nullable;
		}

		public void setNullable(boolean nullable) {
			this.nullable = nullable;
		}
	}

	private final List<ColumnData> columns = new ArrayList<>();

	/**
	 * Column types follow the JDBC types of the metadata; the label is sent as the column name.
	 */
	public ColMetaData(SqlSession session, ResultSetMetaData md) throws SQLException {
		super(session);
		// JDBC column indexes are 1-based, so i runs from 1 to getColumnCount() inclusive.
		for (int i = 1; i <= md.getColumnCount(); i++) {
			ColumnData col = new ColumnData();
			col.setColumnName(new GenBVarChar(md.getColumnLabel(i)));
			col.setTypeInfo(TypeInfo.fromJdbcType(md.getColumnType(i), md.getPrecision(i), md.getScale(i)));
			// columnNullableUnknown counts as nullable; only columnNoNulls clears the nullable
			// flag.
			col.setNullable(md.isNullable(i) != ResultSetMetaData.columnNoNulls);
			columns.add(col);
		}
	}

	public List<ColumnData> getColumns() {
		return columns;
	}

	@Override
	public void write(PacketDataOutput out) throws PacketRWException, IOException {
		out.write(getToken().getValue());
		out.writeShort(columns.size());
		for (ColumnData col : columns) {
			out.write(col.getUserType());
			// The updateable-unknown bit is always set. A nullable column gives 0x01 | 0x08 = 0x09
			// and a non-nullable one gives 0x08.
			out.writeShort((col.isNullable() ? FLAG_NULLABLE : 0) | FLAG_UPDATEABLE_UNKNOWN);
			out.write(col.getTypeInfo());
			out.write(col.getColumnName());
		}
	}

	@Override
	public Token getToken() {
		return Token.COLMETADATA;
	}
}
