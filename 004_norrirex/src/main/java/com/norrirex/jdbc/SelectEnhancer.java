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
import net.sf.jsqlparser.statement.select.SelectBody;
import net.sf.jsqlparser.statement.select.SetOperationList;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.select.SubJoin;
import net.sf.jsqlparser.statement.select.SubSelect;

/**
 * Utility class to enhance a {@link PlainSelect}
 */
public class SelectEnhancer<T extends JdbcColumn> {

    /**
     * Enhances the specified {@link PlainSelect}
     * 
     * @param plainSelect the {@link PlainSelect} to be enhanced.
     * @param jCatalog    the {@link JdbcCatalog} object used to construct
     *                    {@link Column} objects in the {@link PlainSelect}.
     * @param columnEnhancer the {@link IColumnEnhancer} object used to further enhance {@link Column} objects.
     * @throws SQLException
     */
    public void enhance(PlainSelect plainSelect, JdbcCatalog<T> jCatalog, IColumnEnhancer<T> columnEnhancer)
        throws SQLException {
        // A Map (schemas) -> Map (tables) -> Map(columns)
        Map<String, Map<String, Map<String, Column>>> database = SQLUtils.convertToSqlColumn(jCatalog, plainSelect, columnEnhancer);
        // The lookup map is built once from the whole statement, including nested sub-selects, and
        // is passed down unchanged to every level of recursion.
        enhancePlainSelect(plainSelect, database, columnEnhancer);
    }

    /**
     * Enhances each plain select of a select body; the selects of a set operation one by one.
     */
    public void enhance(SelectBody sBody, JdbcCatalog<T> jCatalog, IColumnEnhancer<T> columnEnhancer)
        throws SQLException {
        if (sBody instanceof PlainSelect) {
            enhance((PlainSelect) sBody, jCatalog, columnEnhancer);
        } else if (sBody instanceof SetOperationList) {
            for (SelectBody sb : ((SetOperationList) sBody).getSelects())
                enhance(sb, jCatalog, columnEnhancer);
        } else {
            throw new SQLException(SQLUtils.unsupportedSqlString(sBody));
        }
    }

    /**
     * @param ps {@link PlainSelect} to be enhanced.
     * @param database {@link Map} object which contains all columns in this {@link PlainSelect}.
     * @param columnEnhancer the {@link IColumnEnhancer} object used to further enhance {@link Column} objects.
     * @throws SQLException
     */
    private void enhancePlainSelect(PlainSelect ps, Map<String, Map<String, Map<String, Column>>> database, IColumnEnhancer<T> columnEnhancer)
        throws SQLException {
        // FROM <table>, <join_clause> ...,<sub_select>,<sub_join>
        Map<String, Map<String, Column>> fromTables = enhanceFromItems(ps, database, columnEnhancer);
        // FROM must be resolved first, because every later clause looks up its columns by table
        // alias in the map it returns.
        enhanceSelectItems(ps, fromTables, columnEnhancer);
        enhanceWhere(ps, fromTables, columnEnhancer);
        enhanceGroupBy(ps, fromTables, columnEnhancer);
        enhanceHaving(ps, fromTables, columnEnhancer);
        enhanceOrderBy(ps, fromTables, columnEnhancer);
    }

    /**
     * Enhance the FROM clause of the specified {@link PlainSelect}
     * 
     * @param ps the {@link PlainSelect} to be enhanced.
     * @param database the {@link Map} object which contains all columns in this {@link PlainSelect}.
     * @param columnEnhancer the {@link IColumnEnhancer} object used to further enhance {@link Column} objects.
     * @return {@link Map} object which contains all columns in this {@link PlainSelect} after from item enhancement.
     * @throws SQLException
     */
    private Map<String, Map<String, Column>> enhanceFromItems(PlainSelect ps, Map<String, Map<String, Map<String, Column>>> database,
                                                              IColumnEnhancer<T> columnEnhancer)
        throws SQLException {
        // Case-insensitive keys let a reference such as "T1.x" resolve against an alias declared
        // as "t1".
        Map<String, Map<String, Column>> fromTables = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        // FROM <table> [alias]
        fromTables.putAll(enhanceFromItem(ps.getFromItem(), database, columnEnhancer));
        // JOIN clause
        if (ps.getJoins() != null) {
            // Each join's right item is added before its ON clause is enhanced, so the ON clause
            // can see every table to its left plus the one just joined, but none that follow it.
            for (Join j : ps.getJoins()) {
                // <from_item>
                fromTables.putAll(enhanceFromItem(j.getRightItem(), database, columnEnhancer));
                // ON clause
                enhanceExpression(j.getOnExpression(), fromTables, columnEnhancer);
            }
        }
        // When two FROM items share an alias, putAll keeps the later one, and earlier ON clauses
        // will already have used the first.
        return fromTables;
    }

    /**
     * Enhance a single item of the FROM clause
     * 
     * @param fi the {@link FromItem} to be enhanced.
     * @param database the {@link Map} object which contains all columns in this {@link PlainSelect}.
     * @param columnEnhancer the {@link IColumnEnhancer} object used to further enhance {@link Column} objects.
     * @return {@link Map} object which contains all columns in this {@link PlainSelect} after from item enhancement.
     * @throws SQLException
     */
    private Map<String, Map<String, Column>> enhanceFromItem(FromItem fi, Map<String, Map<String, Map<String, Column>>> database,
                                                             IColumnEnhancer<T> columnEnhancer)
        throws SQLException {
        // Each FROM item contributes one entry per alias; a sub-join can contribute several.
        Map<String, Map<String, Column>> fromTables = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        // <from_item>:
        if (fi instanceof Table) {
            Table t = (Table)fi;
            Map<String, Column> columns = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            // clone the sql columns form the original table under the alias.
            for (Column c : database.get(t.getSchemaName()).get(t.getName()).values()) {
                // Catalog columns are copied so that renaming their table to the alias does not
                // change the shared catalog entry, which other aliases of the same table still
                // use.
                Column copy = c.copy();
                // This needs an alias on every table item; an unaliased table gives a null alias
                // here.
                copy.getTable().setName(t.getAlias().getName());
                columns.put(copy.getColumnName(), copy);
            }
            // Columns are keyed under the alias, so a table selected twice under two aliases gets
            // two independent column sets.
            fromTables.put(fi.getAlias().getName(), columns);
        } else if (fi instanceof SubSelect) {
            SubSelect ss = (SubSelect)fi;
            // The sub-select's output columns are exposed under the sub-select's alias, the same
            // way as a table.
            fromTables.put(ss.getAlias().getName(), enhanceSubSelect(ss, database, columnEnhancer));
        } else if (fi instanceof SubJoin) {
            SubJoin sj = (SubJoin)fi;
            // A sub-join adds no alias of its own, so its inner aliases are merged straight into
            // the outer scope.
            fromTables.putAll(enhanceSubJoin(sj, database, columnEnhancer));
        } else {
            // Any other FROM item type, such as a lateral or values list, is rejected rather than
            // left unresolved.
            throw new SQLException(SQLUtils.unsupportedSqlString(fi));
        }
        return fromTables;
    }

    /**
     * Enhance the {@link SubSelect} in the FROM clause of an original {@link PlainSelect}
     * 
     * @param ss the {@link SubSelect} to be enhanced
     * @param database the {@link Map} object which contains all columns in the original {@link PlainSelect}.
     * @param columnEnhancer the {@link IColumnEnhancer} object used to further enhance {@link Column} objects.
     * @return {@link Map} object which contains all columns in this {@link SubSelect} after enhancement.
     * @throws SQLException
     */
    private Map<String, Column> enhanceSubSelect(SubSelect ss, Map<String, Map<String, Map<String, Column>>> database,
                                                 IColumnEnhancer<T> columnEnhancer)
        throws SQLException {
        // The keys are the sub-select's output aliases, compared without regard to case.
        Map<String, Column> table = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        // Same logic as enhancePlainSelect(), but different output of the enhancement.
        PlainSelect ps = (PlainSelect)ss.getSelectBody();
        // The inner query is enhanced first, so its select expressions carry resolved properties
        // before they are turned into outer columns.
        enhancePlainSelect(ps, database, columnEnhancer);
        // All select_expression_items => columns
        for (SelectItem si : ps.getSelectItems()) {
            // Only expression items are accepted here; a star or other item type fails the cast.
            // Every item also needs an alias to name its column.
            SelectExpressionItem sei = (SelectExpressionItem)si;
            String n = sei.getAlias().getName();
            // The data type of the new column is taken from the expression itself, for example the
            // type of a function call's result.
            Column c = new Column(new Table(ss.getAlias().getName()), n, SQLUtils.getJdbcDataType(sei.getExpression()));
            columnEnhancer.populateProperties(sei.getExpression(), c);
            table.put(n, c);
        }
        return table;
    }

    /**
     * Enhance the {@link SubJoin} in the FROM clause of an original {@link PlainSelect}
     * 
     * @param sj the {@link SubJoin} to be enhanced
     * @param database the {@link Map} object which contains all columns in the original {@link PlainSelect}.
     * @param columnEnhancer the {@link IColumnEnhancer} object used to further enhance {@link Column} objects.
     * @return {@link Map} object which contains all columns in this {@link SubJoin} after enhancement.
     * @throws SQLException
     */
    private Map<String, Map<String, Column>> enhanceSubJoin(SubJoin sj, Map<String, Map<String, Map<String, Column>>> database,
                                                            IColumnEnhancer<T> columnEnhancer)
        throws SQLException {
        // Left is added before right, so the ON clause can resolve columns from both sides.
        Map<String, Map<String, Column>> fromTables = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        fromTables.putAll(enhanceFromItem(sj.getLeft(), database, columnEnhancer));
        fromTables.putAll(enhanceFromItem(sj.getJoin().getRightItem(), database, columnEnhancer));
        enhanceExpression(sj.getJoin().getOnExpression(), fromTables, columnEnhancer);
        return fromTables;
    }

    /**
     * @param ps the original {@link PlainSelect} to be enhanced.
     * @param fromTables the {@link Map} object which contains all the columns in the original {@link PlainSelect} under a SELECT item.
     * @param columnEnhancer the {@link IColumnEnhancer} object used to further enhance {@link Column} objects.
     * @throws SQLException
     */
    private void enhanceSelectItems(PlainSelect ps, Map<String, Map<String, Column>> fromTables, IColumnEnhancer<T> columnEnhancer)
        throws SQLException {
        for (SelectItem si : ps.getSelectItems()) {
            if (si instanceof SelectExpressionItem) {
                SelectExpressionItem sei = (SelectExpressionItem)si;
                enhanceExpression(sei.getExpression(), fromTables, columnEnhancer);
            } else {
                // Star items are expected to have been expanded into explicit columns before
                // enhancement; any left over are an error.
                throw new SQLException(String.format("'%s' should have been expended.", si));
            }
        }
    }

    /**
     * @param ps the original {@link PlainSelect} to be enhanced.
     * @param fromTables the {@link Map} object which contains all the columns in the original {@link PlainSelect} under its WHERE clause.
     * @param columnEnhancer the {@link IColumnEnhancer} object used to further enhance {@link Column} objects.
     * @throws SQLException
     */
    private void enhanceWhere(PlainSelect ps, Map<String, Map<String, Column>> fromTables, IColumnEnhancer<T> columnEnhancer)
        throws SQLException {
        if (ps.getWhere() != null) {
            enhanceExpression(ps.getWhere(), fromTables, columnEnhancer);
        }
    }

    /**
     * @param ps the original {@link PlainSelect} to be enhanced.
     * @param fromTables the {@link Map} object which contains all the columns in the original {@link PlainSelect} under its GROUP BY clause.
     * @param columnEnhancer the {@link IColumnEnhancer} object used to further enhance {@link Column} objects.
     * @throws SQLException
     */
    private void enhanceGroupBy(PlainSelect ps, Map<String, Map<String, Column>> fromTables, IColumnEnhancer<T> columnEnhancer)
        throws SQLException {
        if (ps.getGroupByColumnReferences() != null) {
            for (Expression expr : ps.getGroupByColumnReferences()) {
                // The "GROUP BY" part is a plain list of expressions, not a "GROUP BY" object.
                enhanceExpression(expr, fromTables, columnEnhancer);
            }
        }
    }

    /**
     * @param ps the original {@link PlainSelect} to be enhanced.
     * @param fromTables {@link Map} object which contains all columns in the original {@link PlainSelect} under its HAVING clause.
     * @param columnEnhancer the {@link IColumnEnhancer} object used to further enhance {@link Column} objects.
     * @throws SQLException
     */
    private void enhanceHaving(PlainSelect ps, Map<String, Map<String, Column>> fromTables, IColumnEnhancer<T> columnEnhancer)
        throws SQLException {
        if (ps.getHaving() != null) {
            enhanceExpression(ps.getHaving(), fromTables, columnEnhancer);
        }
    }

    /**
     * @param ps the original {@link PlainSelect} to be enhanced.
     * @param fromTables {@link Map} object which contains all columns in the original {@link PlainSelect} under its ORDER BY clause.
     * @param columnEnhancer the {@link IColumnEnhancer} object used to further enhance {@link Column} objects.
     * @throws SQLException
     */
    private void enhanceOrderBy(PlainSelect ps, Map<String, Map<String, Column>> fromTables, IColumnEnhancer<T> columnEnhancer)
        throws SQLException {
        if (ps.getOrderByElements() != null) {
            for (OrderByElement obe : ps.getOrderByElements()) {
                // skip columns without a table, e.g. references to select-item aliases
                Expression expr = obe.getExpression();
                // A bare column with no table qualifier cannot be found in the alias map, so
                // looking it up would fail.
                if (expr instanceof Column && (((Column)expr).getTable() == null || ((Column)expr).getTable().getName() == null)) {
                    continue;
                }
                enhanceExpression(obe.getExpression(), fromTables, columnEnhancer);
            }
        }
    }

    /**
     * Copy column properties from the FROM tables to the columns referenced by the expression
     * 
     * @param expr the {@link Expression} to be enhanced.
     * @param fromTables {@link Map} object which contains all columns in the original {@link PlainSelect}.
     * @param columnEnhancer the {@link IColumnEnhancer} object used to further enhance {@link Column} objects.
     * @throws SQLException
     */
    private void enhanceExpression(Expression expr, Map<String, Map<String, Column>> fromTables,
                                   IColumnEnhancer<T> columnEnhancer)
        throws SQLException {
        if (expr != null) {
            List<Column> columns = SQLUtils.getRefColumns(expr);
            for (Column c : columns) {
                // Every referenced column must carry a table alias that exists in the current
                // scope. A missing alias or column returns null and fails here, or passes null to
                // copyProperties.
                Column src = fromTables.get(c.getTable().getName()).get(c.getColumnName());
                columnEnhancer.copyProperties(src, c);
            }
        }
    }

}
