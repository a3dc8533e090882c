/*
 * Rewrites parsed JSqlParser PlainSelect trees in place and walks into the subselects found among
 * each select's from items, including both sides of a SubJoin. refColumns tells whether a query,
 * at any nesting level, touches a column other than the link column. changeToDualTable turns every
 * table into an aliased SESSION.DUAL and then calls replaceLinkColumns to put the literal 1
 * wherever the link column appeared. getApplicablePredicate extracts a predicate that can be
 * evaluated against a given group of tables. Every method changes the tree it is given, so callers
 * see the changes in their own PlainSelect.
 */
package com.norrirex.jdbc;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.DateValue;
import net.sf.jsqlparser.expression.DoubleValue;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.NotExpression;
import net.sf.jsqlparser.expression.Parenthesis;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.TimeValue;
import net.sf.jsqlparser.expression.TimestampValue;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.conditional.OrExpression;
import net.sf.jsqlparser.expression.operators.relational.Between;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.expression.operators.relational.GreaterThan;
import net.sf.jsqlparser.expression.operators.relational.GreaterThanEquals;
import net.sf.jsqlparser.expression.operators.relational.InExpression;
import net.sf.jsqlparser.expression.operators.relational.IsNullExpression;
import net.sf.jsqlparser.expression.operators.relational.LikeExpression;
import net.sf.jsqlparser.expression.operators.relational.MinorThan;
import net.sf.jsqlparser.expression.operators.relational.MinorThanEquals;
import net.sf.jsqlparser.expression.operators.relational.NotEqualsTo;
import net.sf.jsqlparser.expression.operators.relational.OldOracleJoinBinaryExpression;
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

public abstract class ASelectRewriter implements ISelectRewriter
{
    /**
     * Returns true as soon as any column referenced by ps, or by a subselect reachable through its
     * from items, fails SQLUtils.isLinkColumn. It returns false only when every level reads
     * nothing but the link column. Nested subselects are checked before ps's own columns, and a
     * SubJoin side is searched only when it is a SubSelect.
     */
    protected boolean refColumns(PlainSelect ps, final String linkColumnName) throws SQLException
    {
        for (FromItem fi: SQLUtils.getChildFromItems(ps))
        {
            if (fi instanceof SubSelect)
            {
                // The cast requires each subselect body to be a PlainSelect.
                if (
                    refColumns(
                        (PlainSelect) (
                            (SubSelect) fi
                        ).getSelectBody(),
                        linkColumnName
                    )
                )
                    return true;
            }
            else if (fi instanceof SubJoin)
            {
                SubJoin sj = (SubJoin) fi;
                if (
                    sj.getLeft() instanceof SubSelect                      &&
                    refColumns(
                        (PlainSelect) (
                            (SubSelect) sj.getLeft()
                        ).getSelectBody(),
                        linkColumnName
                    )
                )
                    return true;
                if (
                    sj.getJoin().getRightItem() instanceof SubSelect       &&
                    refColumns(
                        (PlainSelect) (
                            (SubSelect) sj.getJoin().getRightItem()
                        ).getSelectBody(),
                        linkColumnName
                    )
                )
                    return true;
            }
        }

        // Reached only when no nested select returned true.
        for (Column col: SQLUtils.getRefColumns(ps))
        {
            if (!SQLUtils.isLinkColumn(ps, col, linkColumnName))
                return true;
        }
        return false;
    }
    /**
     * Seeds one counter with the value SQLUtils.getTableSeq gives for ps, and every nesting level
     * shares it, so all generated T aliases come from a single sequence.
     */
    protected void changeToDualTable(PlainSelect ps, String linkColumnName) throws SQLException
    {
        final SQLUtils.Sequence tblSeq = new SQLUtils.Sequence();
        tblSeq.set(SQLUtils.getTableSeq(ps));

        changeToDualTable(ps, linkColumnName, tblSeq);
    }
    /**
     * Renames each from item at this level, recursing into subselects, and then replaces the link
     * column with the literal 1. For example, SELECT LINK, A FROM X ends up selecting 1 and A from
     * a DUAL alias.
     */
    private void changeToDualTable(PlainSelect ps, String linkColumnName, final SQLUtils.Sequence tblSeq) throws SQLException
    {
        for (FromItem fi: SQLUtils.getChildFromItems(ps))
        {
            changeToDualTable(ps, linkColumnName, tblSeq, fi);
        }

        replaceLinkColumns(ps, linkColumnName, new LongValue(1));
    }
    /**
     * Chooses by the kind of from item. A Table is renamed in place, and a SubSelect restarts the
     * level walk on its own body. A SubJoin handles its left item and its join's right item with
     * the same outer ps, so their columns are requalified against the enclosing select. Any other
     * kind raises SQLException.
     */
    private void changeToDualTable(PlainSelect ps, String linkColumnName, final SQLUtils.Sequence tblSeq, FromItem fi) throws SQLException
    {
        if (fi instanceof Table)
        {
            Table tbl = (Table) fi;
            // Gets the name that columns use to qualify this table: the alias if there is one,
            // otherwise the bare table name. ORDERS O gives O, and plain ORDERS gives ORDERS.
            String oldAliasName = tbl.getAlias() == null? tbl.getName(): tbl.getAlias().getName();
            // Builds the new alias from T and the next value of the shared counter.
            String newAliasName = "T" + tblSeq.next();
            // Overwrites the database and schema so the item prints as SESSION.DUAL followed by AS
            // and the new alias.
            tbl.setDatabase(null);
            tbl.setSchemaName("SESSION");
            tbl.setName("DUAL");
            tbl.setAlias(new Alias(newAliasName, true));
            for (Column c: SQLUtils.getRefColumns(ps))
            {
                // Points at the new alias every column that has no qualifier or is qualified by
                // the old name, ignoring case. An unqualified column handled here gains a
                // qualifier, so later tables only pick up columns that name them. With FROM A, B,
                // an unqualified X therefore follows A's new alias.
                if (c.getTable() == null || c.getTable().getName() == null || c.getTable().getName().equalsIgnoreCase(oldAliasName))
                    c.setTable(new Table(newAliasName));
            }
        }
        else if (fi instanceof SubSelect)
        {
            // Walks a subselect body as its own level, so its columns are matched against its own
            // tables and its link column is replaced too.
            changeToDualTable((PlainSelect) ((SubSelect) fi).getSelectBody(), linkColumnName, tblSeq);
        }
        else if (fi instanceof SubJoin)
        {
            SubJoin sj = (SubJoin) fi;
            changeToDualTable(ps, linkColumnName, tblSeq, sj.getLeft());
            changeToDualTable(ps, linkColumnName, tblSeq, sj.getJoin().getRightItem());
        }
        else
        {
            throw new SQLException(SQLUtils.unsupportedSqlString(fi));
        }
    }
    /**
     * Replaces every Column whose column name equals linkColumnName, ignoring case, with a clone
     * of replacement, in ps and in the subselects reachable from its from items. The qualifier is
     * not consulted, so L.ID and ID both match when the link column is ID. Nested selects are
     * rewritten before the outer clauses.
     */
    protected void replaceLinkColumns(PlainSelect ps, final String linkColumnName, final Expression replacement) throws SQLException
    {
        for (FromItem fi: SQLUtils.getChildFromItems(ps))
        {
            if (fi instanceof SubSelect)
            {
                replaceLinkColumns(
                    (PlainSelect) (
                        (SubSelect) fi
                    ).getSelectBody(),
                    linkColumnName,
                    replacement
                );
            }
            else if (fi instanceof SubJoin)
            {
                SubJoin sj = (SubJoin) fi;
                if (
                    sj.getLeft() instanceof SubSelect
                )
                    replaceLinkColumns(
                        (PlainSelect) (
                            (SubSelect) sj.getLeft()
                        ).getSelectBody(),
                        linkColumnName,
                        replacement
                    );
                if (
                    sj.getJoin().getRightItem() instanceof SubSelect
                )
                    replaceLinkColumns(
                        (PlainSelect) (
                            (SubSelect) sj.getJoin().getRightItem()
                        ).getSelectBody(),
                        linkColumnName,
                        replacement
                    );
            }
        }

        IExpressionRewriter rewriter = new IExpressionRewriter()
        {
            @Override public Expression rewrite(Expression expr) throws SQLException
            {
                // Gives each match its own clone, so no two places in the tree share one
                // replacement node.
                if (
                    expr != null         &&
                    expr instanceof Column  &&
                    linkColumnName.equalsIgnoreCase(((Column) expr).getColumnName())
                )
                    return SQLUtils.clone(replacement);
                else
                    return expr;
            }
        };

        // replace link columns in the select items
        for (SelectItem si: ps.getSelectItems())
        {
            if (si instanceof SelectExpressionItem)
            {
                SelectExpressionItem sei = (SelectExpressionItem) si;
                sei.setExpression(SQLUtils.rewriteExpression(rewriter, sei.getExpression()));
            }
            else
            {
                throw new RuntimeException("Never - SelectParser.parse() should expend all columns to SelectExpressionItem.");
            }
        }

        // replace link columns in join
        if (ps.getJoins() != null)
        {
            for (Join j: ps.getJoins())
            {
                j.setOnExpression(SQLUtils.rewriteExpression(rewriter, j.getOnExpression()));
            }
        }

        // where
        ps.setWhere(SQLUtils.rewriteExpression(rewriter, ps.getWhere()));

        // group
        if (ps.getGroupByColumnReferences() != null)
        {
            // Drops GROUP BY entries that refer to no column after rewriting, such as a bare link
            // column that became 1. An entry like L.ID + X is kept as 1 + X.
            List<Expression> gs = new ArrayList<Expression>();
            for (Expression g: ps.getGroupByColumnReferences())
            {
                g = SQLUtils.rewriteExpression(rewriter, g);
                if (SQLUtils.getRefColumns(g).size() > 0)
                    gs.add(g);
            }
            ps.setGroupByColumnReferences(gs);
        }

        // having
        Expression h = ps.getHaving();
        if (h != null)
            ps.setHaving(SQLUtils.rewriteExpression(rewriter, h));

        // orderBy
        if (ps.getOrderByElements() != null)
        {
            // Removes ORDER BY entries whose rewritten expression refers to no column. Left in
            // place, a literal such as 1 would be read by SQL as the position of a select item.
            List<OrderByElement> os = new ArrayList<OrderByElement>();
            for (OrderByElement obe: ps.getOrderByElements())
            {
                Expression o = obe.getExpression();
                o = SQLUtils.rewriteExpression(rewriter, o);
                if (SQLUtils.getRefColumns(o).size() > 0)
                    os.add(obe);
            }
            ps.setOrderByElements(os);
        }
    }
    /**
     * Returns the part of expr that can be applied to the tables in inputTableNames, or null when
     * it cannot be. Each leaf must test a bare column against literals only, and an AND or OR
     * qualifies only when both children do, so one unfit leaf makes the whole result null.
     * Redundant parentheses are stripped from the tree in place.
     */
    protected Expression getApplicablePredicate(
        final Set<String> inputTableNames,
        Expression expr,
        boolean leadingNot
    ) throws SQLException
    {
        if (expr == null) return null;

        // Collects the table names of every column in expr. An expression with no columns gives an
        // empty set and passes. With inputs {T1}, T1.A = 1 AND T2.B = 2 returns null here before
        // any leaf is examined.
        TreeSet<String> tns = SQLUtils.getRefColumnTableNames(expr);
        if (!inputTableNames.containsAll(tns))
            return null;   // all tables referenced by the current node must be in the input table group

        // boolean
        expr = SQLUtils.trimParenthesis(expr);
        // After parentheses are stripped, (A OR B) shows up as an OrExpression, so both children
        // are checked recursively.
        if (expr instanceof AndExpression || expr instanceof OrExpression)
        {
            BinaryExpression biExpr = (BinaryExpression) expr;

            // calculate left child
            expr = getApplicablePredicate(inputTableNames, biExpr.getLeftExpression(), leadingNot);
            // trimParenthesis removed the parentheses around an OR child of an AND, so they are
            // put back to keep precedence. Without them, A = 1 AND (B = 2 OR C = 3) would print as
            // A = 1 AND B = 2 OR C = 3, which groups differently.
            if (expr == null)
                return null;
            else if (biExpr instanceof AndExpression && expr instanceof OrExpression)
                biExpr.setLeftExpression(new Parenthesis(expr));
            else
                biExpr.setLeftExpression(expr);

            // calculate right child
            expr = getApplicablePredicate(inputTableNames, biExpr.getRightExpression(), leadingNot);
            if (expr == null)
                return null;
            else if (biExpr instanceof AndExpression && expr instanceof OrExpression)
                biExpr.setRightExpression(new Parenthesis(expr));
            else
                biExpr.setRightExpression(expr);

            // return
            return biExpr;
        }
        else
        {
            Column col = null;
            Expression left, right;
            List<Expression> values = new ArrayList<Expression>();

            // leaf
            expr = SQLUtils.trimParenthesis(expr);
            // A comparison counts only when the column is on the left. T1.A > 5 qualifies, but 5 <
            // T1.A does not, because col stays null.
            if (expr instanceof GreaterThan || expr instanceof GreaterThanEquals || expr instanceof MinorThan || expr instanceof MinorThanEquals || expr instanceof EqualsTo || expr instanceof NotEqualsTo)
            {
                OldOracleJoinBinaryExpression oojbe = (OldOracleJoinBinaryExpression) expr;
                // trim parenthesis for the left and right before checking the type
                left = SQLUtils.trimParenthesis(oojbe.getLeftExpression());
                right = SQLUtils.trimParenthesis(oojbe.getRightExpression());
                oojbe.setLeftExpression(left);
                oojbe.setRightExpression(right);
                if (left instanceof Column)
                    col = (Column) left;
                values.add(right);
            }
            else if (expr instanceof Between)
            {
                Between btw = (Between) expr;
                Expression start, end;
                // trim parenthesis for the left, start and end before checking the type
                left = SQLUtils.trimParenthesis(btw.getLeftExpression());
                // Both bounds become values, so T1.A BETWEEN 1 AND 10 qualifies but T1.A BETWEEN 1
                // AND T1.B does not.
                start = SQLUtils.trimParenthesis(btw.getBetweenExpressionStart());
                end = SQLUtils.trimParenthesis(btw.getBetweenExpressionEnd());
                btw.setLeftExpression(left);
                btw.setBetweenExpressionStart(start);
                btw.setBetweenExpressionEnd(end);
                // read
                if (left instanceof Column)
                    col = (Column) left;
                values.add(start);
                values.add(end);
            }
            else if (expr instanceof IsNullExpression)
            {
                // trim parenthesis for the left before checking the type
                IsNullExpression ine = (IsNullExpression) expr;
                left = SQLUtils.trimParenthesis(ine.getLeftExpression());
                // read
                ine.setLeftExpression(left);
                // IS NULL adds no values, so any bare column on the left qualifies.
                if (left instanceof Column)
                    col = (Column) left;
            }
            else if (expr instanceof LikeExpression)
            {
                // trim parenthesis for the left before checking the type
                LikeExpression like = (LikeExpression) expr;
                left = SQLUtils.trimParenthesis(like.getLeftExpression());
                like.setLeftExpression(left);
                if (left instanceof Column)
                    col = (Column) left;
                values.add(like.getRightExpression());
            }
            else if (expr instanceof InExpression)
            {
                InExpression ie = (InExpression) expr;
                // left
                left = SQLUtils.trimParenthesis(ie.getLeftExpression());
                ie.setLeftExpression(left);
                if (left instanceof Column)
                    col = (Column) left;
                // right
                values.addAll(SQLUtils.getExpressions(ie.getRightItemsList()));
            }
            else if (expr instanceof NotExpression)
            {
                NotExpression ne = (NotExpression) expr;
                Expression boolExpr = ne.getExpression();
                // Handles NOT applied to a bare column. No values are collected, so it qualifies
                // whenever the column is found.
                if (boolExpr instanceof Column)
                    col = (Column) boolExpr;
            }

            // qualified only if col is a column and all values are literals
            if (col != null)
            {
                // Accepts only long, double, date, time, timestamp and string literals. Any other
                // value, such as another column or a function call, disqualifies the leaf.
                boolean valuesOnly = true;
                for (Expression v: values)
                {
                    if (
                        !(v instanceof LongValue)       &&
                        !(v instanceof DoubleValue)     &&
                        !(v instanceof DateValue)       &&
                        !(v instanceof TimeValue)       &&
                        !(v instanceof TimestampValue)  &&
                        !(v instanceof StringValue)
                    )
                    {
                        valuesOnly = false;
                        break;
                    }
                }
                // Returns the same leaf node, with its parentheses already trimmed.
                return valuesOnly? expr: null;
            }
            else
                return null;
        }
    }
}
