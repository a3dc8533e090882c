/*
 * Answers JDBC parameter metadata for a prepared select from a list of parsed parameters, where
 * index i maps to list element i-1. setParams keeps its own copy of the given list, and null gives
 * an empty one, so later changes to the caller's list do not show here. Every per-parameter method
 * first goes through getDataType, which checks the index and that the parameter's data type is
 * known.
 */
package com.norrirex.jdbc;

import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.sf.jsqlparser.expression.JdbcParameter;

/**
 * Metadata of the parameters (?) of a prepared select, in the order they appear; a statement
 * without parameters has none.
 */
public class JdbcParameterMetaData implements ParameterMetaData {

	private List<JdbcParameter> params = new ArrayList<>();

	public void setParams(List<JdbcParameter> params) {
		// A null list means no parameters, so getParameterCount returns 0 and every indexed call
		// fails the range check.
		this.params = (params == null) ? new ArrayList<>() : new ArrayList<>(params);
	}

	// param is 1-based
	private JdbcDataType getDataType(int param) throws SQLException {
		// With two parameters, index 0 or 3 throws, and index 2 reads element 1.
		if (param < 1 || param > params.size())
			throw new SQLException(String.format("Parameter index %d is out of range 1 to %d.", param, params.size()));
		JdbcDataType dt = params.get(param - 1).getDataType();
		// An unknown type fails every per-parameter call, including isNullable and
		// getParameterMode, whose answers do not depend on it.
		if (dt == null)
			throw new SQLException(String.format("Data type of parameter %d is not known.", param));
		return dt;
	}

	@Override
	public int getParameterCount() throws SQLException {
		return params.size();
	}

	@Override
	public int isNullable(int param) throws SQLException {
		// The call is made only for its checks; any valid parameter is reported as nullable.
		getDataType(param);
		return ParameterMetaData.parameterNullable;
	}

	@Override
	public boolean isSigned(int param) throws SQLException {
		return getDataType(param).isSigned();
	}

	@Override
	public int getPrecision(int param) throws SQLException {
		return getDataType(param).getPrecision();
	}

	@Override
	public int getScale(int param) throws SQLException {
		return getDataType(param).getScale();
	}

	@Override
	public int getParameterType(int param) throws SQLException {
		return getDataType(param).getType();
	}

	@Override
	public String getParameterTypeName(int param) throws SQLException {
		return getDataType(param).getTypeName();
	}

	@Override
	public String getParameterClassName(int param) throws SQLException {
		return getDataType(param).getJavaClassName();
	}

	/**
	 * The select's parameters are inputs only.
	 */
	@Override
	public int getParameterMode(int param) throws SQLException {
		getDataType(param);
		return ParameterMetaData.parameterModeIn;
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Only this object itself can be returned, since no other object is wrapped.
		if (iface.isInstance(this))
			return iface.cast(this);
		throw new SQLException(String.format("Not a wrapper for %s.", iface.getName()));
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}
}
