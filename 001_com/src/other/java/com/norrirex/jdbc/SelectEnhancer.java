/*
 * Spreads catalog column properties through a parsed PlainSelect. The catalog is first turned into
 * a schema → table → column map. Each FROM and JOIN item is then resolved to a column map keyed by
 * its alias. Every column reference in the select list, join conditions, WHERE, GROUP BY, HAVING
 * and ORDER BY gets properties copied from the matching source column. Subselects in FROM are
 * enhanced recursively first, and their select items become new columns whose properties are
 * derived through populateProperties.
 */
package com.norrirex.jdbc;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.select.SubSelect;

public class SelectEnhancer<T extends JdbcColumn> {

	
	/////////////////////////////////////////////////////////////////////////
	/////////////////// Public Methods ///////////////////
	/////////////////////////////////////////////////////////////////////////
	public void enhance (PlainSelect plainSelect, JdbcCatalog<T> jCatalog, IColumnEnhancer<T> columnEnhancer) 
			throws SQLException {
		// The nested map is keyed by schema name, then table name, then column name, and is shared
		// by every recursive level of the query.
		Map<String, Map<String, Map<String, Column>>> database = SQLUtils.convertToSqlColumn(jCatalog, plainSelect, 
				columnEnhancer);
		enhancePlainSelect (plainSelect, database, columnEnhancer);
	}
	

	
	/////////////////////////////////////////////////////////////////////////
	/////////////////// Private Methods ///////////////////
	/////////////////////////////////////////////////////////////////////////
	private void enhancePlainSelect (PlainSelect ps, Map<String, Map<String, Map<String, Column>>> database,
			IColumnEnhancer<T> columnEnhancer) throws SQLException {
		// FROM items are resolved first because every later clause looks up its column references
		// by table alias in fromTables.
		Map<String, Map<String, Column>> fromTables = enhanceFromItems (ps, database, columnEnhancer);
		enhanceSelectItems (ps, fromTables, columnEnhancer);
		enhanceWhere (ps, fromTables, columnEnhancer);
		enhanceGroupBy (ps, fromTables, columnEnhancer);
		enhanceHaving (ps, fromTables, columnEnhancer);
		enhanceOrderBy (ps, fromTables, columnEnhancer);
	}
	
	private Map<String, Map<String, Column>> enhanceFromItems(PlainSelect ps, 
			Map<String, Map<String, Map<String, Column>>> database, IColumnEnhancer<T> columnEnhancer)
			throws SQLException {
		// The map is case-insensitive and keyed by alias name. The FROM item and every joined item
		// are expected to carry an alias, since getAlias().getName() is called on each without a
		// check.
		Map<String,Map<String,Column>> fromTables = new TreeMap<String,Map<String,Column>>(
				String.CASE_INSENSITIVE_ORDER);
		fromTables.put(ps.getFromItem().getAlias().getName(), enhanceFromItem(ps.getFromItem(), database,
				columnEnhancer));
		if (ps.getJoins() != null) {
			for (Join j: ps.getJoins()) {
				fromTables.put(j.getRightItem().getAlias().getName(), 
						enhanceFromItem(j.getRightItem(), database, columnEnhancer));
				// Each ON expression is enhanced right after its right item is added. It can
				// therefore resolve the main table and any earlier joins, but not tables joined
				// later.
				enhanceExpression (j.getOnExpression(), fromTables, columnEnhancer);
			}
		}
		return fromTables;
	}
	
	private Map<String, Column> enhanceFromItem(FromItem fi, Map<String, Map<String, Map<String, Column>>> database,
			IColumnEnhancer<T> columnEnhancer) throws SQLException {
		if (fi instanceof Table) {
			Table t = (Table) fi;
			// Looks up a plain table by schema name and then table name in the converted catalog.
			return database.get(t.getSchemaName()).get(t.getName());
		} else if (fi instanceof SubSelect) {
			SubSelect ss = (SubSelect) fi;
			return enhanceSubSelect (ss, database, columnEnhancer);
		}
		// Only tables and subselects can be resolved; any other FromItem is rejected with an
		// SQLException.
		throw new SQLException(SQLUtils.unsupportedSqlString(fi));
	}
	
	private Map<String,Column> enhanceSubSelect(SubSelect ss, Map<String,Map<String,Map<String,Column>>> database,
			IColumnEnhancer<T> columnEnhancer) throws SQLException {
		Map<String,Column> table = new TreeMap<String,Column>(String.CASE_INSENSITIVE_ORDER);
		// The subselect body is cast to PlainSelect, and each of its select items is cast below to
		// SelectExpressionItem with an alias.
		PlainSelect ps = (PlainSelect) ss.getSelectBody();
		// The inner query is enhanced before its items are wrapped. This way its column references
		// already carry "usage", which populateProperties reads through getColumnUsage.
		enhancePlainSelect (ps, database, columnEnhancer);
		for (SelectItem si: ps.getSelectItems()) {
			SelectExpressionItem sei = (SelectExpressionItem) si;			
			String n = sei.getAlias().getName();
			// The new column belongs to a Table named after the subselect alias. For example, item
			// "SUM(x) AS total" in subselect "t" becomes column "total" with ref "[t].[total]" and
			// usage fact.
			Column c = new Column(new Table(ss.getAlias().getName()), n, SQLUtils.getJdbcDataType(sei.getExpression()));
			columnEnhancer.populateProperties(sei.getExpression(), c);
			table.put(n, c);
		}
		return table;
	}
	
	private void enhanceSelectItems(PlainSelect ps, Map<String, Map<String, Column>> fromTables,
			IColumnEnhancer<T> columnEnhancer) throws SQLException {
		for (SelectItem si: ps.getSelectItems()) {
			// Items other than SelectExpressionItem are skipped, as they hold no single expression
			// to enhance.
			if (si instanceof SelectExpressionItem) {
				SelectExpressionItem sei = (SelectExpressionItem) si;
				enhanceExpression (sei.getExpression(), fromTables, columnEnhancer);
			}
		}
	}
	
	private void enhanceWhere (PlainSelect ps, Map<String, Map<String, Column>> fromTables,
			IColumnEnhancer<T> columnEnhancer) throws SQLException {
		if (ps.getWhere() != null) {
			enhanceExpression (ps.getWhere(), fromTables, columnEnhancer);
		}
	}
	
	private void enhanceGroupBy (PlainSelect ps, Map<String, Map<String, Column>> fromTables,
			IColumnEnhancer<T> columnEnhancer) throws SQLException {
		if (ps.getGroupByColumnReferences() != null) {
			for (Expression expr: ps.getGroupByColumnReferences()) {
				enhanceExpression (expr, fromTables, columnEnhancer);
			}
		}
	}
	
	private void enhanceHaving (PlainSelect ps, Map<String, Map<String, Column>> fromTables,
			IColumnEnhancer<T> columnEnhancer) throws SQLException {
		if (ps.getHaving() != null) {
			enhanceExpression (ps.getHaving(), fromTables, columnEnhancer);
		}
	}
	
	private void enhanceOrderBy (PlainSelect ps, Map<String, Map<String, Column>> fromTables,
			IColumnEnhancer<T> columnEnhancer) throws SQLException {
		if (ps.getOrderByElements() != null) {
			for (OrderByElement obe: ps.getOrderByElements()) {
				Expression expr = obe.getExpression();
				// ORDER BY columns with no table name are skipped, because enhanceExpression can
				// only resolve columns through their table alias.
				if (expr instanceof Column && (((Column) expr).getTable() == null ||
						((Column) expr).getTable().getName() == null)) {
					continue;
				}
				enhanceExpression (obe.getExpression(), fromTables, columnEnhancer);
			}
		}
	}

	private void enhanceExpression (Expression expr, Map<String,Map<String,Column>> fromTables,
			IColumnEnhancer<T> columnEnhancer) throws SQLException {
		// Each referenced column is resolved by its table name in fromTables and then by column
		// name. An unknown column yields a null source passed to copyProperties.
		List<Column> columns = SQLUtils.getRefColumns(expr);
		for (Column c: columns) {
			Column src = fromTables.get(c.getTable().getName()).get((c).getColumnName());
			columnEnhancer.copyProperties(src, c);
		}
	}
}
