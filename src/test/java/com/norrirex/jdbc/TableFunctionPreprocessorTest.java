/*
 * Tests the text preprocessor that cuts a table-function call out of a query. The call is replaced
 * by its table name, and the named arguments are collected per table. Calls inside string literals
 * are ignored, and a call with no table name fails.
 */
package com.norrirex.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.SQLException;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.sf.jsqlparser.schema.Table;

import org.junit.jupiter.api.Test;

/**
 * Table functions are cut out of the query and their arguments kept per table.
 */
class TableFunctionPreprocessorTest {

	@Test
	void callIsReplacedByItsTableAndParametersAreGathered() throws SQLException {
		// The constant chosen decides which function name is recognised; here it matches runreport
		// written in lower case.
		TableFunctionPreprocessor p = new TableFunctionPreprocessor(TableFunctionPreprocessor.RunReport);
		String sql = p.process("SELECT r.A FROM runreport(\"Sales\".\"Orders\", Year = '2020', year='2021') AS r WHERE 1 = 1");
		// The call is replaced by its quoted table name with a space on each side, hence the
		// double spaces; the arguments disappear from the text.
		assertEquals("SELECT r.A FROM  \"Sales\".\"Orders\"  AS r WHERE 1 = 1", sql);

		Map.Entry<Table, TreeMap<String, Set<String>>> e = p.getFunctionParams().entrySet().iterator().next();
		assertEquals("r", e.getKey().getAlias().getName());
		// Argument names are upper-cased, so Year and year merge into YEAR, and their values are
		// kept as a set without their quotes.
		assertEquals(Set.of("2020", "2021"), e.getValue().get("YEAR"));
	}

	@Test
	void callsInsideStringLiteralsAreLeftAlone() throws SQLException {
		TableFunctionPreprocessor p = new TableFunctionPreprocessor(TableFunctionPreprocessor.OpenTable);
		String sql = "SELECT 'OpenTable(x) y' FROM t";
		// The text comes back unchanged, and no parameters are recorded.
		assertEquals(sql, p.process(sql));
		assertTrue(p.getFunctionParams().isEmpty());
	}

	@Test
	void callWithoutTableNameIsRejected() {
		TableFunctionPreprocessor p = new TableFunctionPreprocessor(TableFunctionPreprocessor.OpenTable);
		// The first argument is a name-value pair, not a table, so processing throws.
		assertThrows(SQLException.class, () -> p.process("SELECT * FROM OpenTable(p = 'x') t"));
	}
}
