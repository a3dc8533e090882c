/*
 * Copies column properties from a catalog onto every column reference inside a parsed SELECT
 * statement, changing the statement in place. enhance builds one schema-to-table-to-column map
 * from the catalog and hands it to a recursive walk over the select body. For each plain select,
 * the FROM clause is resolved first into a map from table alias to columns. The select list,
 * WHERE, GROUP BY, HAVING and ORDER BY are then resolved against that map. A subselect in FROM is
 * enhanced recursively and becomes a table whose columns are named by its select-item aliases.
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
import net.sf.jsqlparser.statement.select.SelectBody;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.select.SetOperationList;
import net.sf.jsqlparser.statement.select.SubJoin;
import net.sf.jsqlparser.statement.select.SubSelect;

/**
 * The given SelectBody is the source of the enhancement; its referenced columns are enhanced in place.
 */
public class SelectEnhancer<T extends JdbcColumn>
{
    public void enhance(SelectBody sBody, JdbcCatalog<T> jCatalog, IColumnEnhancer<T> columnEnhancer) throws SQLException
    {
        // The map is built once and shared, without change, by every recursion level, including
        // subselects and set-operation branches.
        Map<String, Map<String, NamedObjectList<Column>>> database = SQLUtils.convertToSqlColumn(jCatalog, sBody, columnEnhancer);
            
        enhanceSelectBody(sBody, database, columnEnhancer);
    }

    private void enhanceSelectBody(SelectBody sBody, Map<String, Map<String, NamedObjectList<Column>>> database, IColumnEnhancer<T> columnEnhancer) throws SQLException
    {
        // Each branch of a UNION-style list is enhanced on its own, so branches never see each
        // other's FROM aliases.
        if(sBody instanceof SetOperationList)
        {
            for(SelectBody subSBody : ((SetOperationList)sBody).getSelects())
            {
                enhanceSelectBody(subSBody, database, columnEnhancer);
            }
        }
        else if(sBody instanceof PlainSelect)
        {
            PlainSelect ps = (PlainSelect)sBody;

            // FROM must be resolved before the other clauses, because they look up each column by
            // its table alias in the map this returns.
            Map<String, NamedObjectList<Column>> fromTables = enhanceFromItems(ps, database, columnEnhancer);
            enhanceSelectItems(ps, fromTables, columnEnhancer);
            enhanceWhere(ps, fromTables, columnEnhancer);
            enhanceGroupBy(ps, fromTables, columnEnhancer);
            enhanceHaving(ps, fromTables, columnEnhancer);
            enhanceOrderBy(ps, fromTables, columnEnhancer);
        }
        else
        {
            throw new SQLException(SQLUtils.unsupportedSqlString(sBody));
        }
    }

    private Map<String, NamedObjectList<Column>> enhanceFromItems(PlainSelect ps, Map<String, Map<String, NamedObjectList<Column>>> database, IColumnEnhancer<T> columnEnhancer) throws SQLException
    {
        // Alias keys are compared case-insensitively, so a reference to "T1" finds a table aliased
        // "t1". A later item with the same alias replaces the earlier one through putAll.
        Map<String, NamedObjectList<Column>> fromTables = new TreeMap<String, NamedObjectList<Column>>(
            String.CASE_INSENSITIVE_ORDER);

        fromTables.putAll(enhanceFromItem(ps.getFromItem(), database, columnEnhancer));
        if(ps.getJoins() != null)
        {
            for(Join j : ps.getJoins())
            {
                fromTables.putAll(enhanceFromItem(j.getRightItem(), database, columnEnhancer));
                // The ON expression is enhanced right after its right item is added, so it can
                // reference the FROM item and any earlier join, but no later join.
                enhanceExpression(j.getOnExpression(), fromTables, columnEnhancer);
            }
        }

        return fromTables;
    }

    private Map<String, NamedObjectList<Column>> enhanceFromItem(FromItem fi, Map<String, Map<String, NamedObjectList<Column>>> database, IColumnEnhancer<T> columnEnhancer) throws SQLException
    {
        Map<String, NamedObjectList<Column>> fromTables = new TreeMap<String, NamedObjectList<Column>>(
            String.CASE_INSENSITIVE_ORDER);
        if(fi instanceof Table)
        {
            Table t = (Table)fi;

            // Copy the columns so that renaming the table to its alias does not change the catalog's columns.
            NamedObjectList<Column> columns = new NamedObjectList<Column>();

            // Both the schema name and the table name must already be present in the database map.
            for(Column c : database.get(t.getSchemaName()).get(t.getName()).values())
            {
                Column copy =  c.copy();
                // The copy's table is renamed to the alias, so later lookups by alias match its
                // columns. The table must therefore already carry an alias.
                copy.getTable().setName(t.getAlias().getName());

                columns.add(copy.getColumnName(), copy);
            }

            // The entry is keyed by alias, not by the real table name, matching how references are
            // looked up in enhanceExpression.
            fromTables.put(fi.getAlias().getName(), columns);
        }
        else if(fi instanceof SubSelect)
        {
            SubSelect ss = (SubSelect)fi;
            fromTables.put(ss.getAlias().getName(), enhanceSubSelect(ss, database, columnEnhancer));
        }
        else if(fi instanceof SubJoin)
        {
            SubJoin sj = (SubJoin)fi;
            // A parenthesised join adds each of its tables under its own alias, so outer clauses
            // can reference them directly.
            fromTables.putAll(enhanceSubJoin(sj, database, columnEnhancer));
        }
        else
        {
            throw new SQLException(SQLUtils.unsupportedSqlString(fi));
        }

        return fromTables;
    }

    private NamedObjectList<Column> enhanceSubSelect(SubSelect ss, Map<String, Map<String, NamedObjectList<Column>>> database, IColumnEnhancer<T> columnEnhancer) throws SQLException
    {
        NamedObjectList<Column> table = new NamedObjectList<Column>();

        SelectBody sBody = ss.getSelectBody();
        // The inner select is enhanced first so that its expressions already carry properties when
        // populateProperties reads them below.
        enhanceSelectBody(sBody, database, columnEnhancer);

        // Each inner select item is cast to SelectExpressionItem and must have an alias, because
        // the alias becomes the outer column name.
        for(SelectItem si : SQLUtils.getSelectExpressionItems(sBody))
        {
            SelectExpressionItem sei = (SelectExpressionItem)si;
            String n = sei.getAlias().getName();
            // The new column belongs to a table named after the subselect's alias, and its JDBC
            // type is derived from the item's expression.
            Column c = new Column(new Table(ss.getAlias().getName()), n, SQLUtils.getJdbcDataType(sei.getExpression()));

            columnEnhancer.populateProperties(sei.getExpression(), c);
            table.add(n, c);
        }

        return table;
    }

    private Map<String, NamedObjectList<Column>> enhanceSubJoin(SubJoin sj, Map<String, Map<String, NamedObjectList<Column>>> database, IColumnEnhancer<T> columnEnhancer) throws SQLException
    {
        Map<String, NamedObjectList<Column>> fromTables = new TreeMap<String, NamedObjectList<Column>>(
            String.CASE_INSENSITIVE_ORDER);

        fromTables.putAll(enhanceFromItem(sj.getLeft(), database, columnEnhancer));
        fromTables.putAll(enhanceFromItem(sj.getJoin().getRightItem(), database, columnEnhancer));
        // The ON expression is enhanced after both sides are added, so it can reference either
        // side of the parenthesised join.
        enhanceExpression(sj.getJoin().getOnExpression(), fromTables, columnEnhancer);

        return fromTables;
    }

    /**
     * Enhances the columns referenced by each SelectExpressionItem.
     * Any other select item (such as a wildcard) must have been expanded beforehand.
     */
    private void enhanceSelectItems(PlainSelect ps, Map<String, NamedObjectList<Column>> fromTables, IColumnEnhancer<T> columnEnhancer) throws SQLException
    {
        for(SelectItem si : ps.getSelectItems())
        {
            if(si instanceof SelectExpressionItem)
            {
                SelectExpressionItem sei = (SelectExpressionItem)si;
                enhanceExpression(sei.getExpression(), fromTables, columnEnhancer);
            }
            else
            {
                // Items such as wildcards cannot be mapped to columns here, so they must be
                // replaced by explicit expressions before enhance is called.
                throw new SQLException(String.format("'%s' should have been expended.", si));
            }
        }
    }

    private void enhanceWhere(PlainSelect ps, Map<String, NamedObjectList<Column>> fromTables, IColumnEnhancer<T> columnEnhancer) throws SQLException
    {
        if(ps.getWhere() != null)
        {
            enhanceExpression(ps.getWhere(), fromTables, columnEnhancer);
        }
    }

    private void enhanceGroupBy(PlainSelect ps, Map<String, NamedObjectList<Column>> fromTables, IColumnEnhancer<T> columnEnhancer) throws SQLException
    {
        if(ps.getGroupByColumnReferences() != null)
        {
            for(Expression expr : ps.getGroupByColumnReferences())
            {
                enhanceExpression(expr, fromTables, columnEnhancer);
            }
        }
    }

    private void enhanceHaving(PlainSelect ps, Map<String, NamedObjectList<Column>> fromTables, IColumnEnhancer<T> columnEnhancer) throws SQLException
    {
        if(ps.getHaving() != null)
        {
            enhanceExpression(ps.getHaving(), fromTables, columnEnhancer);
        }
    }

    private void enhanceOrderBy(PlainSelect ps, Map<String, NamedObjectList<Column>> fromTables, IColumnEnhancer<T> columnEnhancer) throws SQLException
    {
        if(ps.getOrderByElements() != null)
        {
            for(OrderByElement obe : ps.getOrderByElements())
            {
                Expression expr = obe.getExpression();
                // An unqualified ORDER BY column is skipped, because it may name a select-list
                // alias that has no entry in fromTables. For example, ORDER BY total is skipped,
                // while ORDER BY t.total is enhanced.
                if(expr instanceof Column && (((Column)expr).getTable() == null || ((Column)expr).getTable().getName() == null))
                {
                    continue;
                }

                enhanceExpression(obe.getExpression(), fromTables, columnEnhancer);
            }
        }
    }

    private void enhanceExpression(Expression expr, Map<String, NamedObjectList<Column>> fromTables, IColumnEnhancer<T> columnEnhancer) throws SQLException
    {
        if(expr == null)
        {
            return;
        }
        
        // Every column found in the expression must be qualified with a table name that is a key
        // in fromTables. Otherwise the lookup below fails.
        List<Column> columns = SQLUtils.getRefColumns(expr);
        for(Column c : columns)
        {
            // Resolution uses the alias first and then the column name. For example, t.id reads
            // fromTables.get("t") and then get("id") on that table's columns.
            Column src = fromTables.get(c.getTable().getName()).get(c.getColumnName());
            // Properties move from the resolved catalog or subselect column onto the reference in
            // the statement, which is the in-place change this class exists to make.
            columnEnhancer.copyProperties(src, c);
        }
    }
}
