/*
 * Tests the select parser and its normalization against a small in-memory catalog. A missing FROM
 * becomes SESSION.DUAL, and statements other than select are refused. Columns are qualified and
 * typed, or rejected when ambiguous or unknown. $n placeholders and bare keywords get their own
 * node types, and GROUP BY ordinals are resolved. The HSQLDB rewriter maps EXTRACT parts and adds
 * LIKE escapes.
 */
package com.norrirex.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.SQLException;
import java.sql.Types;

import net.sf.jsqlparser.expression.JdbcParameter;
import net.sf.jsqlparser.expression.Keyword;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Parsing, normalizing against a catalog and rewriting a select for HSQLDB.
 */
class SelectRulesTest {

	/**
	 * Rebuilt before each test, so no test sees catalog objects left by another.
	 */
	private JdbcCatalog<JdbcColumn> catalog;

	@BeforeEach
	void createCatalog() throws SQLException {
		catalog = new JdbcCatalog<>("DB");
		// One table S.T with an integer A, a varchar B of length 20 and a date D; the column
		// objects are not kept, so their constructors are what attach them to the table.
		JdbcTable<JdbcColumn> t = new JdbcTable<>(new JdbcSchema<>(catalog, "S"), "T", JdbcCatalog.TABLE);
		new JdbcColumn(t, "A", null, JdbcDataType.createDataType(Types.INTEGER));
		new JdbcColumn(t, "B", null, JdbcDataType.createDataType(Types.VARCHAR, 20));
		new JdbcColumn(t, "D", null, JdbcDataType.createDataType(Types.DATE));
	}

	/**
	 * Parses and then normalizes, the order every test below needs; normalizing resolves names and
	 * types against the catalog.
	 */
	private PlainSelect normalize(String sql) throws SQLException {
		return new SelectParser().normalize(new SelectParser().parse(sql), catalog);
	}

	private static String expression(PlainSelect ps, int i) {
		return ((SelectExpressionItem) ps.getSelectItems().get(i)).getExpression().toString();
	}

	@Test
	void selectWithoutFromReadsTheDualTable() throws SQLException {
		// Parsing alone, with no catalog, already supplies the dual table as the FROM item.
		Table t = (Table) new SelectParser().parse("SELECT 1").getFromItem();
		assertEquals("SESSION", t.getSchemaName());
		assertEquals("DUAL", t.getName());
	}

	@Test
	void onlySelectIsAccepted() {
		// A DELETE fails at parse time, before any catalog lookup.
		assertThrows(SQLException.class, () -> new SelectParser().parse("DELETE FROM S.T"));
	}

	@Test
	void columnsAreQualifiedWithTheirTableAndTyped() throws SQLException {
		PlainSelect ps = normalize("SELECT A FROM S.T");
		// Unqualified A is rewritten as T.A, and its data type, taken from the catalog column, is
		// INTEGER.
		assertEquals("T.A", expression(ps, 0));
		assertEquals(Types.INTEGER, SQLUtils.getJdbcDataType(
			((SelectExpressionItem) ps.getSelectItems().get(0)).getExpression()).getType());
	}

	@Test
	void columnInTwoTablesIsAmbiguousAndUnknownColumnIsInvalid() {
		// Aliases x and y both name S.T, so A matches in two FROM items and is ambiguous; the
		// message quotes the column name.
		SQLException ambiguous = assertThrows(SQLException.class, () -> normalize("SELECT A FROM S.T x, S.T y"));
		assertTrue(ambiguous.getMessage().contains("'A'"));
		SQLException invalid = assertThrows(SQLException.class, () -> normalize("SELECT Z FROM S.T"));
		assertTrue(invalid.getMessage().startsWith("Invalid column"));
	}

	@Test
	void dollarPlaceholderBecomesParameterAndBareKeywordBecomesKeyword() throws SQLException {
		// $2 becomes a JdbcParameter with index 2, the number after the dollar sign, and
		// CURRENT_DATE without parentheses becomes a Keyword instead of a column.
		PlainSelect ps = normalize("SELECT CURRENT_DATE FROM S.T x WHERE x.A = $2");
		JdbcParameter p = assertInstanceOf(JdbcParameter.class, ((EqualsTo) ps.getWhere()).getRightExpression());
		assertEquals(2, p.getIndex());
		assertInstanceOf(Keyword.class, ((SelectExpressionItem) ps.getSelectItems().get(0)).getExpression());
	}

	@Test
	void groupByOrdinalIsReplacedByTheSelectedExpression() throws SQLException {
		// Ordinal 1 refers to the first select item, so it is replaced by the qualified T.B.
		PlainSelect ps = normalize("SELECT B FROM S.T GROUP BY 1");
		assertEquals("T.B", ps.getGroupByColumnReferences().get(0).toString());
	}

	@Test
	void hsqlRewriteMapsCenturyAndEscapesLike() throws SQLException {
		// Normalize first so that D and B are qualified, then rewrite for HSQLDB.
		PlainSelect ps = normalize("SELECT EXTRACT(CENTURY FROM D) FROM S.T WHERE B LIKE 'a%'");
		new HsqlSelectRewriter().rewrite(ps);
		// CENTURY becomes the year divided by 100.0 and rounded up: 2001 gives 20.01 and so 21,
		// while 2000 gives exactly 20. LIKE gets an explicit backslash escape.
		assertEquals("CEIL(EXTRACT(YEAR FROM T.D) / 100.0)", expression(ps, 0));
		assertEquals("T.B LIKE 'a%' ESCAPE '\\'", ps.getWhere().toString());
	}

	@Test
	void hsqlRewriteRejectsUnknownExtractPart() throws SQLException {
		// Normalization lets the unknown part FOO through; only the rewrite rejects it.
		PlainSelect ps = normalize("SELECT EXTRACT(FOO FROM D) FROM S.T");
		assertThrows(SQLException.class, () -> new HsqlSelectRewriter().rewrite(ps));
	}
}
