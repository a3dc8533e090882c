package com.norrirex.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.JdbcParameter;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.statement.select.PlainSelect;

import org.junit.jupiter.api.Test;

/**
 * The ? parameters of a prepared select, as the driver's statements (behind the driver's licence)
 * keep them: collected from the parsed select, typed by what they are compared with, set through
 * the statement's setters and bound to the query the statement runs on its local database.
 */
class PreparedStatementParametersTest {

	@Test
	void parametersOfASelectAreTypedSetAndBoundToTheLocalQuery() throws Exception {
		JdbcCatalog<JdbcColumn> catalog = new JdbcCatalog<>("DB");
		JdbcTable<JdbcColumn> t = new JdbcTable<>(new JdbcSchema<>(catalog, "S"), "T", JdbcCatalog.TABLE);
		new JdbcColumn(t, "A", null, JdbcDataType.createDataType(Types.INTEGER));
		new JdbcColumn(t, "B", null, JdbcDataType.createDataType(Types.VARCHAR, 20));
		// The parser takes ? only under a licence that activates parameters (no key is made here),
		// so the test begins behind it: the literals of the parsed select are replaced by
		// parameters, as the parser leaves them.
		PlainSelect ps = new SelectParser().parse("SELECT B FROM S.T WHERE A > 0 AND B <> ''");
		AndExpression where = (AndExpression) ps.getWhere();
		((BinaryExpression) where.getLeftExpression()).setRightExpression(new JdbcParameter());
		((BinaryExpression) where.getRightExpression()).setRightExpression(new JdbcParameter());
		ps = new SelectParser().normalize(ps, catalog);

		AJdbcPreparedStatement stmt = new AJdbcPreparedStatement() {
		};
		stmt.jParams.addAll(SQLUtils.getJdbcParameters(ps));
		ParameterMetaData metaData = stmt.getParameterMetaData();
		assertEquals(2, metaData.getParameterCount());
		assertEquals(Types.INTEGER, metaData.getParameterType(1));
		assertEquals(Types.VARCHAR, metaData.getParameterType(2));

		assertThrows(SQLException.class, () -> stmt.setDate(1, new Date(0)));
		assertThrows(SQLException.class, () -> stmt.setInt(3, 1));
		stmt.setInt(1, 1);
		stmt.setString(2, "north");

		try (Connection db = DriverManager.getConnection("jdbc:hsqldb:mem:parameters;shutdown=true", "SA", "");
				Statement setup = db.createStatement()) {
			setup.execute("CREATE SCHEMA S");
			setup.execute("CREATE TABLE S.T (A INTEGER, B VARCHAR(20))");
			setup.execute("INSERT INTO S.T VALUES (1, 'east'), (2, 'north'), (3, 'south')");
			new HsqlSelectRewriter().rewrite(ps);
			PreparedStatement local = db.prepareStatement(ps.toString());
			AJdbcPreparedStatement.bindParameters(local, SQLUtils.getJdbcParameters(ps));
			try (ResultSet rs = local.executeQuery()) {
				assertTrue(rs.next());
				assertEquals("south", rs.getString(1));
				assertFalse(rs.next());
			}
		}
	}
}
