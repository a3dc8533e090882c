package com.norrirex.jdbc;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLType;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Base PreparedStatement whose own methods all throw UnsupportedOperationException, like the
 * Statement methods of {@link AJdbcStatement}. Subclasses override only what they need.
 */
public abstract class AJdbcPreparedStatement extends AJdbcStatement implements PreparedStatement {

	@Override
	public void addBatch() throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void clearParameters() throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public boolean execute() throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public long executeLargeUpdate() throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public ResultSet executeQuery() throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public int executeUpdate() throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public ParameterMetaData getParameterMetaData() throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setArray(int index, Array x) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setAsciiStream(int index, InputStream x, int scaleOrLength) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setAsciiStream(int index, InputStream x, long length) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setAsciiStream(int index, InputStream x) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setBigDecimal(int index, BigDecimal x) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setBinaryStream(int index, InputStream x, int scaleOrLength) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setBinaryStream(int index, InputStream x, long length) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setBinaryStream(int index, InputStream x) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setBlob(int index, InputStream x, long length) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setBlob(int index, InputStream x) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setBlob(int index, Blob x) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setBoolean(int index, boolean x) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setByte(int index, byte x) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setBytes(int index, byte[] x) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setCharacterStream(int index, Reader x, int scaleOrLength) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setCharacterStream(int index, Reader x, long length) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setCharacterStream(int index, Reader x) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setClob(int index, Reader x, long length) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setClob(int index, Reader x) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setClob(int index, Clob x) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setDate(int index, Date x, Calendar cal) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setDate(int index, Date x) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setDouble(int index, double x) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setFloat(int index, float x) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setInt(int index, int scaleOrLength) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setLong(int index, long length) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setNCharacterStream(int index, Reader x, long length) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setNCharacterStream(int index, Reader x) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setNClob(int index, Reader x, long length) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setNClob(int index, Reader x) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setNClob(int index, NClob x) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setNString(int index, String x) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setNull(int index, int sqlType, String typeName) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setNull(int index, int sqlType) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setObject(int index, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setObject(int index, Object x, int targetSqlType) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setObject(int index, Object x, SQLType targetSqlType, int scaleOrLength) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setObject(int index, Object x, SQLType targetSqlType) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setObject(int index, Object x) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setRef(int index, Ref x) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setRowId(int index, RowId x) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setSQLXML(int index, SQLXML x) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setShort(int index, short x) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setString(int index, String x) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setTime(int index, Time x, Calendar cal) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setTime(int index, Time x) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setTimestamp(int index, Timestamp x, Calendar cal) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setTimestamp(int index, Timestamp x) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setURL(int index, URL x) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setUnicodeStream(int index, InputStream x, int scaleOrLength) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

}
