/*
 * Tests three helpers: splitting a script at semicolons outside quotes, replacing the environment
 * keywords of a normalized select with literals read from a live HSQLDB connection, and printing a
 * decimal parameter's value as text.
 */
package com.norrirex.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;

import net.sf.jsqlparser.expression.JdbcParameter;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;

import org.junit.jupiter.api.Test;

/**
 * Splitting statements, environment variables and parameter literals.
 */
class SQLUtilsTest {

	@Test
	void semicolonsInQuotesDoNotSplitStatements() {
		// Semicolons inside single- and double-quoted text stay in their statement; splitting
		// works with or without a following space, and the space is not kept, giving three
		// statements.
		assertEquals(Arrays.asList("SELECT ';' FROM a", "SELECT \"x;y\" FROM b", "SELECT 1"),
			SQLUtils.splitStatements("SELECT ';' FROM a; SELECT \"x;y\" FROM b;SELECT 1"));
	}

	@Test
	void environmentVariablesBecomeTheConnectionsValues() throws SQLException {
		JdbcCatalog<JdbcColumn> catalog = new JdbcCatalog<>("DB");
		PlainSelect ps = new SelectParser().normalize(
			new SelectParser().parse("SELECT USER, CURRENT_SCHEMA FROM SESSION.DUAL"), catalog);
		try (Connection conn = DriverManager.getConnection("jdbc:hsqldb:mem:sqlutilstest", "SA", "")) {
			// The connection is only needed while the keywords are replaced; the resulting
			// literals stay in the select after it closes.
			SQLUtils.replaceEnvVariables(ps, conn);
		}
		// HSQLDB's in-memory defaults, user SA and schema PUBLIC, each now a quoted string
		// literal.
		assertEquals("'SA'", ((SelectExpressionItem) ps.getSelectItems().get(0)).getExpression().toString());
		assertEquals("'PUBLIC'", ((SelectExpressionItem) ps.getSelectItems().get(1)).getExpression().toString());
	}

	@Test
	void fractionalParameterValueKeepsItsFraction() throws SQLException {
		JdbcParameter p = new JdbcParameter();
		p.setDataType(JdbcDataType.createDataType(Types.DECIMAL, 10, 2));
		p.setValue(new BigDecimal("12.50"));
		// A BigDecimal and a plain string both come back with their fraction digits as given, so
		// 12.50 keeps its trailing zero.
		assertEquals("12.50", p.getValueString());
		p.setValue("3.25");
		assertEquals("3.25", p.getValueString());
	}
}
