/*
 * Rewrites a parsed SELECT so that, at each nesting level that has physical tables, those tables
 * are folded into one generated derived table. The public rewrite first substitutes environment
 * variables. Queries that do not reference the link column go to changeToDualTable; otherwise
 * link-column references become the literal 1 and the statement is walked depth-first. At each
 * level, moveTablesToTop puts a table first when subqueries are mixed in. mergTables then wraps
 * the table joins in a subquery aliased T<n>, pushes applicable WHERE conjuncts into it, and has
 * rewriteColumns project the referenced columns and repoint outer references. Two sequences,
 * shared across all levels, number the generated table and column aliases.
 */
package com.norrirex.jdbc.ralrerix;

import com.norrirex.jdbc.ASelectRewriter;
import com.norrirex.jdbc.ISelectRewriter;
import com.norrirex.jdbc.SQLUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.select.SubSelect;

class RalreRixSelectRewriter extends ASelectRewriter implements ISelectRewriter {

    /**
     * Supplies the connection used for environment-variable substitution and the settings read in
     * the constructor.
     */
    private final RalreRixClient mstrClient;

    /**
     * Read once from the client at construction; rewrite takes the server's link column name from
     * it.
     */
    private final RalreRixConnectionSettings connSettings;

    RalreRixSelectRewriter(RalreRixClient mstrClient) {
        this.mstrClient = mstrClient;
        this.connSettings = this.mstrClient.getConnectionSettings();
    }

    @Override
    public void rewrite(final PlainSelect ps) throws SQLException {
        super.replaceEnvVariables(this.mstrClient.getConnection(), ps);
        String linkColumnName = this.connSettings.getServer().getLinkColumnName();
        // When refColumns reports false for the link column, the statement is handed to
        // changeToDualTable and no merging or column rewriting happens.
        if (!refColumns(ps, linkColumnName)) {
            changeToDualTable(ps, linkColumnName);
            return;
        }
        // Both counters are seeded from SQLUtils for the whole statement and passed to every
        // level, so each generated T<n> or c<n> alias draws from one sequence.
        SQLUtils.Sequence tableSeq = new SQLUtils.Sequence();
        tableSeq.set(SQLUtils.getTableSeq(ps, -1));
        SQLUtils.Sequence columnSeq = new SQLUtils.Sequence();
        columnSeq.set(SQLUtils.getColumnSeq(ps, -1));
        // Link-column references are replaced by the constant 1 before merging, so they never
        // appear in the derived tables' select lists.
        replaceLinkColumns(ps, this.connSettings.getServer().getLinkColumnName(), new LongValue(1L));
        rewrite(null, ps, tableSeq, columnSeq);
    }

    /**
     * Post-order walk: subqueries in FROM are rewritten first, so their inner tables are already
     * merged before this level is handled. A level whose FROM holds only subqueries is left
     * unchanged.
     */
    private void rewrite(PlainSelect outerPS, PlainSelect ps, SQLUtils.Sequence tableSeq, SQLUtils.Sequence columnSeq) throws SQLException {
        for (FromItem fi : SQLUtils.getChildFromItems(ps)) {
            if (fi instanceof SubSelect)
                rewrite(ps, (PlainSelect)((SubSelect)fi).getSelectBody(), tableSeq, columnSeq);
        }
        List<Table> tables = new ArrayList<>();
        List<SubSelect> subSelects = new ArrayList<>();
        // Any FROM item other than a table or subquery makes the whole rewrite fail with
        // SQLException.
        for (FromItem fi : SQLUtils.getChildFromItems(ps)) {
            if (fi instanceof Table)
                tables.add((Table)fi);
            else if (fi instanceof SubSelect)
                subSelects.add((SubSelect)fi);
            else
                throw new SQLException(SQLUtils.unsupportedSqlString(fi));
        }
        if (tables.size() == 0)
            return;
        // Only mixed levels need reordering; a level made only of tables already has a table in
        // FROM and no subquery joins.
        if (subSelects.size() > 0)
            moveTablesToTop(ps);
        mergTables(ps, tableSeq, columnSeq);
    }

    private void moveTablesToTop(PlainSelect ps) throws SQLException {
        Table t0 = null;
        // Works on a copy of the join list; the statement receives the reordered list only at the
        // end.
        List<Join> joins = new ArrayList<>(ps.getJoins());
        // When FROM is a subquery, the first table join is promoted to FROM. The old FROM item
        // becomes a leading inner join that takes over that join's ON condition. The caller
        // guarantees at least one table, so such a join exists.
        if (!(ps.getFromItem() instanceof Table)) {
            Join join = null;
            for (Join j : joins) {
                if (j.getRightItem() instanceof Table) {
                    join = j;
                    break;
                }
            }
            if (join != null) {
                t0 = (Table) join.getRightItem();
                Join j0 = new Join();
                j0.setInner(true);
                j0.setRightItem(ps.getFromItem());
                j0.setOnExpression(join.getOnExpression());
                joins.remove(join);
                joins.add(0, j0);
            }
        } else {
            t0 = (Table) ps.getFromItem();
        }
        // List.sort is stable, so table joins move ahead of subquery joins while each group keeps
        // its original relative order.
        joins.sort(new Comparator<Join>() {
            public int compare(Join j1, Join j2) {
                if (j1.getRightItem() instanceof Table) {
                    if (j2.getRightItem() instanceof Table)
                        return 0;
                    if (j2.getRightItem() instanceof SubSelect)
                        return -1;
                } else if (j1.getRightItem() instanceof SubSelect) {
                    if (j2.getRightItem() instanceof Table)
                        return 1;
                    if (j2.getRightItem() instanceof SubSelect)
                        return 0;
                }
                return 0;
            }
        });
        // Every ON condition is split into conjuncts and cleared. Each conjunct is then
        // reattached, ANDed, to the earliest join at which every table it qualifies is in scope.
        List<Expression> predicates = new ArrayList<>();
        for (Join j : joins)
            predicates.addAll(SQLUtils.splitPredicates(j.getOnExpression()));
        for (Join j : joins)
            j.setOnExpression(null);
        // Example: FROM a JOIN b JOIN s with conjunct s.x = a.x. tns {s, a} loses a (t0), then b
        // (no effect), then s at join s, so the conjunct lands on join s.
        for (Expression p : predicates) {
            Set<String> tns = getReferenceTableNames(p);
            tns.remove((t0.getAlias() == null) ? t0.getName() : t0.getAlias().getName());
            for (Join j : joins) {
                if (j.getRightItem() instanceof Table) {
                    Table t = (Table) j.getRightItem();
                    tns.remove((t.getAlias() == null) ? t.getName() : t.getAlias().getName());
                } else {
                    // Subquery joins are matched by alias name, so each must have an alias.
                    tns.remove(j.getRightItem().getAlias().getName());
                }
                if (tns.size() == 0) {
                    if (j.getOnExpression() == null) {
                        j.setOnExpression(p);
                        break;
                    }
                    j.setOnExpression((Expression)new AndExpression(j.getOnExpression(), p));
                    break;
                }
            }
        }
        // Joins left without a condition get 1 = 1 so every join keeps an ON clause.
        for (Join j : joins) {
            if (j.getOnExpression() == null) {
                EqualsTo e = new EqualsTo();
                e.setLeftExpression(new LongValue(1L));
                e.setRightExpression(new LongValue(1L));
                j.setOnExpression((Expression)e);
            }
        }
        ps.setFromItem((FromItem)t0);
        ps.setJoins(joins);
    }

    private void mergTables(PlainSelect ps, SQLUtils.Sequence tableSeq, SQLUtils.Sequence columnSeq) throws SQLException {
        Set<String> inputTableNames = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        SubSelect ss = new SubSelect();
        // The new subquery gets the next table alias, e.g. T4 when tableSeq yields 4.
        String ssName = "T" +tableSeq.next();
        ss.setAlias(new Alias(ssName));
        PlainSelect sps = new PlainSelect();
        ss.setSelectBody(sps);
        sps.setFromItem(ps.getFromItem());
        // The FROM table must carry an alias. These alias names, compared case-insensitively,
        // decide which column qualifiers belong to the merged tables.
        inputTableNames.add(sps.getFromItem().getAlias().getName());
        List<Join> joins = new ArrayList<>();
        if (ps.getJoins() != null) {
            // Walks backwards so remove(i) does not shift unvisited indexes, and add(0, j)
            // restores the original order. Subquery joins stay on the outer select, and moved
            // joins keep their ON conditions.
            for (int i = ps.getJoins().size() - 1; i >= 0; i--) {
                Join j = ps.getJoins().get(i);
                if (j.getRightItem() instanceof Table) {
                    joins.add(0, j);
                    inputTableNames.add(j.getRightItem().getAlias().getName());
                    ps.getJoins().remove(i);
                }
            }
        }
        if (joins.size() > 0)
            sps.setJoins(joins);
        if (ps.getWhere() != null) {
            List<Expression> outerPredicates = SQLUtils.splitPredicates(ps.getWhere());
            List<Expression> innerPredicates = new ArrayList<>();
            // Conjuncts that getApplicablePredicate accepts are moved, in their original order and
            // in the returned form, into the inner WHERE; the rest stay outside.
            for (int i = outerPredicates.size() - 1; i >= 0; i--) {
                Expression p = outerPredicates.get(i);
                Expression mstrP = getApplicablePredicate(inputTableNames, p, false);
                if (mstrP != null) {
                    outerPredicates.remove(i);
                    innerPredicates.add(0, mstrP);
                }
            }
            ps.setWhere(SQLUtils.concatPredicates(outerPredicates));
            sps.setWhere(SQLUtils.concatPredicates(innerPredicates));
        }
        // Columns are rewritten before the outer FROM is replaced by the derived table.
        rewriteColumns(ps, ss, columnSeq, inputTableNames);
        SQLUtils.rewriteRollupFunctions(ps);
        ps.setFromItem((FromItem)ss);
    }

    private void rewriteColumns(final PlainSelect ps, final SubSelect ss, SQLUtils.Sequence columnSeq, Set<String> inputTableNames) throws SQLException {
        final PlainSelect sps = (PlainSelect)ss.getSelectBody();
        Set<Column> refColumnSet = new TreeSet<>(SQLUtils.ColumnComparator.CASE_INSENSITIVE);
        refColumnSet.addAll(SQLUtils.getRefColumns(ps));
        Map<Column, Column> refColumnMap = new TreeMap<>(SQLUtils.ColumnComparator.CASE_INSENSITIVE);
        List<SelectItem> outputSelectItems = new ArrayList<>();
        Set<String> outputColumnNames = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        // With no column references the inner select still needs an item, so it emits the constant
        // 1 under a generated alias such as c7.
        if (refColumnSet.size() == 0) {
            SelectExpressionItem sei = new SelectExpressionItem();
            sei.setExpression(new LongValue(1L));
            sei.setAlias(new Alias("c" + columnSeq.next(), true));
            outputSelectItems.add(sei);
        } else {
            // Attribute-form columns are grouped by their parentId in first-seen order and output
            // before all metrics.
            LinkedHashMap<String, List<Column>> afs = new LinkedHashMap<>();
            List<Column> ms = new ArrayList<>();
            for (Column c : refColumnSet) {
                ColumnType ct = (ColumnType)c.getProperty("columnType");
                String parentId = (String)c.getProperty("parentId");
                if (ColumnType.attributeForm.equals(ct)) {
                    List<Column> l = afs.get(parentId);
                    if (l == null) {
                        l = new ArrayList<>();
                        afs.put(parentId, l);
                    }
                    l.add(c);
                    continue;
                }
                if (ColumnType.metric.equals(ct)) {
                    ms.add(c);
                    continue;
                }
                // Any column type other than attribute form or metric makes the rewrite fail.
                throw new SQLException(SQLUtils.unsupportedSqlString(ct));
            }
            List<Column> allColumns = new ArrayList<>();
            for (Map.Entry<String, List<Column>> e : afs.entrySet())
                allColumns.addAll(e.getValue());
            allColumns.addAll(ms);
            for (Column c : allColumns) {
                // Only columns qualified by a merged table's name or alias are projected; columns
                // of subquery joins are skipped.
                if (inputTableNames.contains(c.getTable().getName())) {
                    SelectExpressionItem sei = new SelectExpressionItem(SQLUtils.clone(c));
                    String an = c.getColumnName();
                    // Duplicate output names are compared case-insensitively. Example: a.name and
                    // b.NAME yield aliases name and c5, when columnSeq yields 5.
                    if (outputColumnNames.contains(an)) {
                        an = "c" + columnSeq.next();
                    }
                    sei.setAlias(new Alias(an));
                    outputColumnNames.add(an);
                    outputSelectItems.add(sei);
                    // Maps the original column to the derived table's column, for example a.name
                    // to T4.name, carrying the JDBC type taken from the select expression.
                    refColumnMap.put((Column) SQLUtils.clone(c), new Column(new Table(null, ss.getAlias().getName()), an, SQLUtils.getJdbcDataType(sei.getExpression())));
                }
            }
        }

        sps.setSelectItems(outputSelectItems);
        // Iterates every reference again, not the deduplicated set, so each occurrence of a merged
        // column is renamed in place through the case-insensitive map.
        for (Column c : SQLUtils.getRefColumns(ps)) {
            Column newC = refColumnMap.get(c);
            if (newC != null) {
                c.setColumnName(newC.getColumnName());
                if (newC.getTable() == null) {
                    c.setTable(null);
                    continue;
                }
                c.setTable(new Table(newC.getTable().getSchemaName(), newC.getTable().getName()));
            }
        }
    }

    @Override
    protected Expression getApplicablePredicate(Set<String> inputTableNames, Expression expr, boolean leadingNot) throws SQLException {
        if (expr == null)
            return null;
        Expression e = super.getApplicablePredicate(inputTableNames, expr, leadingNot);
        if (e != null)
            return e;
        if (expr instanceof Function) {
            Function f = (Function) expr;
            String fn = f.getName().toUpperCase();
            if ("STARTS_WITH".equals(fn) || "ENDS_WITH".equals(fn) || "CONTAINS".equals(fn)) {
                // The first argument is replaced by the first column SQLUtils.getRefColumns finds
                // in it. Only the first two arguments are kept, and the function is modified in
                // place before being returned.
                Column col = SQLUtils.getRefColumns(f.getParameters().getExpressions().get(0)).get(0);
                Expression val = f.getParameters().getExpressions().get(1);
                f.setParameters(new ExpressionList(Arrays.asList(new Expression[] { col, val })));
                return (Expression)f;
            }
        }
        return null;
    }

    /**
     * Collects column qualifiers case-insensitively; unqualified columns are ignored, so they
     * never hold a predicate back in moveTablesToTop.
     */
    private static Set<String> getReferenceTableNames(Expression expr) throws SQLException {
        TreeSet<String> tns = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (Column c : SQLUtils.getRefColumns(expr)) {
            if (c.getTable() == null || c.getTable().getName() == null)
                continue;
            tns.add(c.getTable().getName());
        }
        return tns;
    }
}
