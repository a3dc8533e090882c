/*
 * Copies column properties from a JDBC catalog onto every column reference in a parsed SELECT,
 * recursing into sub-selects and sub-joins. The catalog is first turned into a
 * schema-to-table-to-columns map. The FROM clause and its joins then build a case-insensitive map
 * from each alias to its columns. Every later clause resolves its referenced columns through that
 * alias map, and sub-selects are exposed as virtual tables made of their aliased select items.
 */
package com.norrirex.jdbc;

import com.norrirex.util.NamedObjectList;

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
import net.sf.jsqlparser.statement.select.SubJoin;
import net.sf.jsqlparser.statement.select.SubSelect;

public class SelectEnhancer<T extends JdbcColumn> {
  @SuppressWarnings("unchecked")
  public void enhance(PlainSelect plainSelect, JdbcCatalog<T> jCatalog, IColumnEnhancer<T> columnEnhancer) throws SQLException {
    Map<String, Map<String, NamedObjectList<Column>>> database = 
        SQLUtils.convertToSqlColumn(jCatalog, plainSelect, columnEnhancer);
    enhancePlainSelect(plainSelect, database, columnEnhancer);
  }
  
  /**
   * FROM must run first: every later step resolves column references through the alias map it
   * returns, so moving a clause above it would leave nothing to look up.
   */
  private void enhancePlainSelect(PlainSelect ps, Map<String, Map<String, NamedObjectList<Column>>> database, IColumnEnhancer<T> columnEnhancer) throws SQLException {
    // process from and join clauses
    Map<String, NamedObjectList<Column>> fromTables = enhanceFromItems(ps, database, columnEnhancer);
    // process select items
    enhanceSelectItems(ps, fromTables, columnEnhancer);
    // process where clause
    enhanceWhere(ps, fromTables, columnEnhancer);
    // process group by clause
    enhanceGroupBy(ps, fromTables, columnEnhancer);
    // process having clause
    enhanceHaving(ps, fromTables, columnEnhancer);
    // process order by clause
    enhanceOrderBy(ps, fromTables, columnEnhancer);   
  }

  private Map<String, NamedObjectList<Column>> enhanceFromItems(PlainSelect ps, Map<String, Map<String, NamedObjectList<Column>>> database, IColumnEnhancer<T> columnEnhancer) throws SQLException {
    // Keys ignore case, so a reference qualified as T1 finds a table aliased t1.
    Map<String, NamedObjectList<Column>> fromTables = new TreeMap<String, NamedObjectList<Column>>(String.CASE_INSENSITIVE_ORDER);

    fromTables.putAll(enhanceFromItem(ps.getFromItem(), database, columnEnhancer));

    if (ps.getJoins() != null) {
      for (Join j : ps.getJoins()) {
        // putAll replaces any earlier entry with the same alias.
        fromTables.putAll(enhanceFromItem(j.getRightItem(), database, columnEnhancer));
        // The ON condition is resolved after its right item is added, so it sees every table
        // joined so far but none joined later.
        enhanceExpression(j.getOnExpression(), fromTables, columnEnhancer);
      }
    }

    return fromTables;
  }

  private Map<String, NamedObjectList<Column>> enhanceFromItem(FromItem fi, Map<String, Map<String, NamedObjectList<Column>>> database, IColumnEnhancer<T> columnEnhancer) throws SQLException {
    Map<String, NamedObjectList<Column>> fromTables = new TreeMap<String, NamedObjectList<Column>>(String.CASE_INSENSITIVE_ORDER);

    if (fi instanceof Table) {
      Table t = (Table) fi;

      NamedObjectList<Column> columns = new NamedObjectList<Column>();

      // Columns are looked up by schema and then table name, and each is copied with its table
      // renamed to the alias, so a table written sales.orders o exposes its columns under o.
      for (Column c : database.get(t.getSchemaName()).get(t.getName()).values()) {
        Column copy = c.copy();
        copy.getTable().setName(t.getAlias().getName());
        columns.add(copy.getColumnName(), copy);
      }
      // Only the alias is used as the key, so the table must have one.
      fromTables.put(fi.getAlias().getName(), columns);
    }
    else if (fi instanceof SubSelect) {
      SubSelect ss = (SubSelect) fi;
      // process sub select

      fromTables.put(ss.getAlias().getName(), enhanceSubSelect(ss, database, columnEnhancer));
    }
    else if (fi instanceof SubJoin) {
      SubJoin sj = (SubJoin) fi;
      fromTables.putAll(enhanceSubJoin(sj, database, columnEnhancer));
    }
    else
    {
      throw new SQLException(SQLUtils.unsupportedSqlString(fi));
    }

    return fromTables;
  }

  private NamedObjectList<Column> enhanceSubSelect(SubSelect ss, Map<String, Map<String, NamedObjectList<Column>>> database, IColumnEnhancer<T> columnEnhancer) throws SQLException {
    NamedObjectList<Column> table = new NamedObjectList<Column>();

    // The body is cast to a plain select and enhanced with the same database map before its items
    // are read, so the virtual columns are built from expressions already resolved inside.
    PlainSelect ps = (PlainSelect) ss.getSelectBody();

    enhancePlainSelect(ps, database, columnEnhancer);

    for (SelectItem si : ps.getSelectItems()) {
      SelectExpressionItem sei = (SelectExpressionItem) si;
      String n = sei.getAlias().getName();

      // Each item needs an alias, which becomes a column of a virtual table named after the
      // sub-select; e.g. (SELECT SUM(x) AS total FROM t) s yields column total in table s.
      Column c = new Column(new Table(ss.getAlias().getName()), n, SQLUtils.getJdbcDataType(sei.getExpression()));
      columnEnhancer.populateProperties(sei.getExpression(), c);
      
      table.add(n, c);
    }

    return table;
  }

  private Map<String, NamedObjectList<Column>> enhanceSubJoin(SubJoin sj, Map<String, Map<String, NamedObjectList<Column>>> database, IColumnEnhancer<T> columnEnhancer) throws SQLException {
    Map<String, NamedObjectList<Column>> fromTables = new TreeMap<String, NamedObjectList<Column>>(String.CASE_INSENSITIVE_ORDER);

    // Left and right items are merged first so the ON condition can resolve columns from both.
    fromTables.putAll(enhanceFromItem(sj.getLeft(), database, columnEnhancer));
    fromTables.putAll(enhanceFromItem(sj.getJoin().getRightItem(), database, columnEnhancer));

    enhanceExpression(sj.getJoin().getOnExpression(), fromTables, columnEnhancer);

    return fromTables;
  }

  private void enhanceSelectItems(PlainSelect ps, Map<String, NamedObjectList<Column>> fromTables, IColumnEnhancer<T> columnEnhancer) throws SQLException {
    for (SelectItem si : ps.getSelectItems()) {
      if (si instanceof SelectExpressionItem) {
        SelectExpressionItem sei = (SelectExpressionItem) si; 
        enhanceExpression(sei.getExpression(), fromTables, columnEnhancer);
      }
      else {
        // Items other than expressions, such as *, must already be expanded into explicit columns
        // before this runs.
        throw new SQLException(String.format("'%s' should have been expended.", si));        
      }
    }
  }

  private void enhanceWhere(PlainSelect ps, Map<String, NamedObjectList<Column>> fromTables, IColumnEnhancer<T> columnEnhancer) throws SQLException {
    if (ps.getWhere() != null) {
      enhanceExpression(ps.getWhere(), fromTables, columnEnhancer);
    }
  }

  private void enhanceGroupBy(PlainSelect ps, Map<String, NamedObjectList<Column>> fromTables, IColumnEnhancer<T> columnEnhancer) throws SQLException {
    if (ps.getGroupByColumnReferences() != null) {
      for (Expression expr : ps.getGroupByColumnReferences()) {
        enhanceExpression(expr, fromTables, columnEnhancer);
      }
    }
  }

  private void enhanceHaving(PlainSelect ps, Map<String, NamedObjectList<Column>> fromTables, IColumnEnhancer<T> columnEnhancer) throws SQLException {
    if (ps.getHaving()!= null) {
      enhanceExpression(ps.getHaving(), fromTables, columnEnhancer);
    }
  }

  private void enhanceOrderBy(PlainSelect ps, Map<String, NamedObjectList<Column>> fromTables, IColumnEnhancer<T> columnEnhancer) throws SQLException {
    if (ps.getOrderByElements() != null) {
      for (OrderByElement obe : ps.getOrderByElements()) {
        // skip order by with column only
        Expression expr = obe.getExpression();
        // An unqualified column has no table name to look up in the alias map, so it is skipped;
        // qualified ones such as o.id are resolved.
        if (expr instanceof Column && (((Column) expr).getTable() == null || ((Column) expr).getTable().getName() == null)) {
          continue;
        }
        enhanceExpression(obe.getExpression(), fromTables, columnEnhancer);
      }      
    }
  }
  
  private void enhanceExpression(Expression expr, Map<String, NamedObjectList<Column>> fromTables, IColumnEnhancer<T> columnEnhancer) throws SQLException {
    if (expr == null) {
      return;
    }
    
    // Each referenced column is found by its table alias and then its column name, and the
    // source's properties are copied onto the reference inside the expression.
    List<Column> columns = SQLUtils.getRefColumns(expr);
    for (Column c : columns) {
      Column src = fromTables.get(c.getTable().getName()).get(c.getColumnName());
      columnEnhancer.copyProperties(src, c);
    }
  }
}
