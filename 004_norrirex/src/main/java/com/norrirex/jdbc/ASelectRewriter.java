/*
 * Base for select rewriters that walk a parsed JSqlParser select tree and edit its nodes in place.
 * The two rewrite overloads dispatch on the body: a plain select goes to rewrite(PlainSelect), and
 * each member of a set operation is sent back through rewrite(SelectBody). Because each overload
 * calls the other, a subclass must override at least one of them. The protected helpers recurse
 * into FROM sub-selects. refColumns checks for columns other than the link column.
 * changeToDualTable points every table at SESSION.DUAL and replaces the link column with 1.
 * getApplicablePredicate keeps a condition only when each part compares a column with literals.
 */
package com.norrirex.jdbc;

import java.sql.Connection;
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
import net.sf.jsqlparser.expression.Keyword;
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
import net.sf.jsqlparser.statement.select.SelectBody;
import net.sf.jsqlparser.statement.select.SetOperationList;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.select.SubSelect;

public abstract class ASelectRewriter implements ISelectRewriter {
    
    /**
     * Searches depth first: any FROM sub-select, then this select's own columns. It returns true
     * at the first column that SQLUtils.isLinkColumn rejects. The result is false when every
     * referenced column is the link column, and also when none is referenced.
     */
    protected boolean refColumns(PlainSelect ps, String linkColumnName) throws SQLException {
        for (FromItem fi : SQLUtils.getChildFromItems(ps)) {
            if (fi instanceof SubSelect) {
                if (refColumns((PlainSelect)((SubSelect)fi).getSelectBody(), linkColumnName))
                    return(true);
            }
        }
        for (Column col : SQLUtils.getRefColumns(ps)) {
            if (!SQLUtils.isLinkColumn(ps, col, linkColumnName))
                return(true);
        }
        return(false);
    }

    /**
     * Seeds one Sequence with the value SQLUtils.getTableSeq gives for ps. That same object is
     * passed down through every nested sub-select, so all the new T-aliases come from one counter.
     */
    protected void changeToDualTable(PlainSelect ps, String linkColumnName) throws SQLException {
        SQLUtils.Sequence tblSeq = new SQLUtils.Sequence();
        tblSeq.set(SQLUtils.getTableSeq(ps, -1));
        changeToDualTable(ps, linkColumnName, tblSeq);
    }

    private void changeToDualTable(PlainSelect ps, String linkColumnName, SQLUtils.Sequence tblSeq) throws SQLException {
        for (FromItem fi : SQLUtils.getChildFromItems(ps)) {
            if (fi instanceof Table) {
                Table tbl = (Table)fi;
                // A column may qualify a table by its alias or, when there is no alias, by the
                // table name, so that is the name to match columns against.
                String oldAliasName = (tbl.getAlias() == null) ? tbl.getName() : tbl.getAlias().getName();
                String newAliasName = "T" + tblSeq.next();
                // The table loses its database and schema and becomes SESSION.DUAL. From here on,
                // its old name survives only in oldAliasName for the column loop.
                tbl.setDatabase(null);
                tbl.setSchemaName("SESSION");
                tbl.setName("DUAL");
                tbl.setAlias(new Alias(newAliasName, true));
                for (Column c : SQLUtils.getRefColumns(ps)) {
                    // Unqualified columns are moved to the new alias too. For example, in FROM a,
                    // b with the counter yielding 3 then 4, a bare x becomes T3.x while a is
                    // processed, and b.y becomes T4.y afterwards.
                    if ((c.getTable() == null) || (c.getTable().getName() == null) || c.getTable().getName().equalsIgnoreCase(oldAliasName))
                        c.setTable(new Table(newAliasName));
                }
            }
            else if (fi instanceof SubSelect) {
                changeToDualTable((PlainSelect)((SubSelect)fi).getSelectBody(), linkColumnName, tblSeq);
            }
            else {
                // Any FROM item other than a table or a sub-select is rejected with an
                // SQLException.
                throw new SQLException(SQLUtils.unsupportedSqlString(fi));
            }
        }
        // Runs after this level's tables are renamed. It replaces every link column in this select
        // and its sub-selects with the literal 1.
        replaceLinkColumns(ps, linkColumnName, new LongValue(1L));
    }

    /**
     * Replaces each column whose name equals linkColumnName, ignoring case, in select items, join
     * ON, WHERE, GROUP BY, HAVING and ORDER BY. FROM sub-selects are handled first. Table
     * qualifiers are not compared, so a matching column of any table is replaced.
     */
    protected void replaceLinkColumns(PlainSelect ps, String linkColumnName, final Expression replacement) throws SQLException {
        for (FromItem fi : SQLUtils.getChildFromItems(ps)) {
            if (fi instanceof SubSelect) {
                replaceLinkColumns((PlainSelect)((SubSelect)fi).getSelectBody(), linkColumnName, replacement);
            }
        }

        final String linkColumnName2 = linkColumnName;
        IExpressionRewriter rewriter = new IExpressionRewriter() {
            public Expression rewrite(Expression expr) throws SQLException {
                if (    (expr != null) &&
                        (expr instanceof Column) &&
                        linkColumnName2.equalsIgnoreCase(((Column)expr).getColumnName())) {
                    // Cloning gives each match its own node, so one replacement object is never
                    // placed at several points of the tree.
                    return(SQLUtils.clone(replacement));
                }
                else {
                    return((Expression)expr);
                }
            }
        };

        for (SelectItem si : ps.getSelectItems()) {
            if (si instanceof SelectExpressionItem) {
                SelectExpressionItem sei = (SelectExpressionItem)si;
                sei.setExpression(SQLUtils.rewriteExpression(rewriter, (Expression)sei.getExpression()));
            }
            else {
                // Every select item must already be an expression item; a * or table.* item ends
                // here with an unchecked exception.
                throw new RuntimeException("Never - SelectParser.parse() should expend all columns to " +
                        "SelectExpressionItem.");
            }
        }

        if (ps.getJoins() != null) {
            for (Join j : ps.getJoins()) {
                j.setOnExpression(SQLUtils.rewriteExpression(rewriter, (Expression)j.getOnExpression()));
            }
        }
        ps.setWhere(SQLUtils.rewriteExpression(rewriter, (Expression)ps.getWhere()));
        
        if (ps.getGroupByColumnReferences() != null) {
            List<Expression> gs = new ArrayList<Expression>();
            for (Expression g : ps.getGroupByColumnReferences()) {
                g = SQLUtils.rewriteExpression(rewriter, g);
                // GROUP BY terms that no longer reference any column are dropped, e.g. a term that
                // was only the link column and is now 1.
                if (SQLUtils.getRefColumns(g).size() > 0)
                    gs.add(g);
            }
            // If every term was dropped, an empty list is set.
            ps.setGroupByColumnReferences(gs);
        }
        Expression h = ps.getHaving();
        if (h != null) {
            ps.setHaving(SQLUtils.rewriteExpression(rewriter, h));
        }
        if (ps.getOrderByElements() != null) {
            List<OrderByElement> os = new ArrayList<OrderByElement>();
            for (OrderByElement obe : ps.getOrderByElements()) {
                Expression o = obe.getExpression();
                o = SQLUtils.rewriteExpression(rewriter, o);
                // The rewritten expression only decides whether any column remains; the element
                // kept in the list is the original obe.
                if (SQLUtils.getRefColumns(o).size() > 0)
                    os.add(obe);
            }
            ps.setOrderByElements(os);
        }
    }

    /**
     * @return a replacement of 'expr' with a predicate only combined by applicable sub-predicates 
     * if any predicate is non-applicable, then null is returned.
     */
    protected Expression getApplicablePredicate(Set<String> inputTableNames, Expression expr, boolean leadingNot) throws SQLException {
        // A null expression has nothing to keep and maps to null.
        if (expr == null)
            return(null);
        TreeSet<String> tns = SQLUtils.getRefColumnTableNames(expr);
        // A column from any table outside inputTableNames makes the whole expression unusable. For
        // example, with inputs {A}, A.x = 1 AND B.y = 2 returns null right away.
        if (!inputTableNames.containsAll(tns))
            return(null);

        expr = SQLUtils.trimParenthesis(expr);
        // AND and OR nodes are rebuilt in place from their filtered halves. If either half comes
        // back null the whole result is null, so an OR is never kept with a branch missing.
        if ((expr instanceof AndExpression) || (expr instanceof OrExpression)) {
            BinaryExpression biExpr = (BinaryExpression)(expr);
            // Parentheses were trimmed above, so an OR operand under an AND is wrapped again.
            // Otherwise a AND (b OR c) would print as a AND b OR c.
            expr = getApplicablePredicate(inputTableNames, biExpr.getLeftExpression(), leadingNot);
            if (expr == null)
                return(null);
            else if (((biExpr instanceof AndExpression) && (expr instanceof OrExpression)))
                biExpr.setLeftExpression(new Parenthesis(expr));
            else
                biExpr.setLeftExpression(expr);
            expr =  getApplicablePredicate(inputTableNames, biExpr.getRightExpression(), leadingNot);
            if (expr == null)
                return(null);
            else if ((biExpr instanceof AndExpression) && (expr instanceof OrExpression))
                biExpr.setRightExpression(new Parenthesis(expr));
            else
                biExpr.setRightExpression(expr);
            // The same node object is returned with its filtered children.
            return(biExpr);
        }
        else {
            expr = SQLUtils.trimParenthesis(expr);
            Column col = null;
            List<Expression> values = new ArrayList<Expression>();
            // Each recognised leaf form records its column, when the left side is a column, plus
            // the operands that must be literals. Trimmed operands are written back into the node.
            if (    (expr instanceof GreaterThan) || 
                    (expr instanceof GreaterThanEquals) || 
                    (expr instanceof MinorThan)|| 
                    (expr instanceof MinorThanEquals) || 
                    (expr instanceof EqualsTo) || 
                    (expr instanceof NotEqualsTo)) {
                OldOracleJoinBinaryExpression oojbe = (OldOracleJoinBinaryExpression)expr;
                Expression left = SQLUtils.trimParenthesis(oojbe.getLeftExpression());
                Expression right = SQLUtils.trimParenthesis(oojbe.getRightExpression());
                oojbe.setLeftExpression(left);
                oojbe.setRightExpression(right);
                if (left instanceof Column)
                    col = (Column)left;
                // Only the right side is a value to test. For 5 < A.x the left is not a column, so
                // col stays null and the result is null.
                values.add(right);
            }
            else if (expr instanceof Between) {
                Between btw = (Between)expr;
                Expression left = SQLUtils.trimParenthesis(btw.getLeftExpression());
                Expression start = SQLUtils.trimParenthesis(btw.getBetweenExpressionStart());
                Expression end = SQLUtils.trimParenthesis(btw.getBetweenExpressionEnd());
                btw.setLeftExpression(left);
                btw.setBetweenExpressionStart(start);
                btw.setBetweenExpressionEnd(end);
                if (left instanceof Column)
                    col = (Column)left;
                values.add(start);
                values.add(end);
            }
            else if (expr instanceof IsNullExpression) {
                IsNullExpression ine = (IsNullExpression)expr;
                Expression left = SQLUtils.trimParenthesis(ine.getLeftExpression());
                ine.setLeftExpression(left);
                if (left instanceof Column)
                    col = (Column)left;
            }
            else if (expr instanceof LikeExpression) {
                LikeExpression oojbe = (LikeExpression)expr;
                Expression left = SQLUtils.trimParenthesis(oojbe.getLeftExpression());
                oojbe.setLeftExpression(left);
                if (left instanceof Column)
                    col = (Column)left;
                values.add(oojbe.getRightExpression());
            }
            else if (expr instanceof InExpression) {
                InExpression ie = (InExpression)expr;
                Expression left = SQLUtils.trimParenthesis(ie.getLeftExpression());
                ie.setLeftExpression(left);
                if (left instanceof Column)
                    col = (Column)left;
                values.addAll(SQLUtils.getExpressions(ie.getRightItemsList()));
            }
            else if (expr instanceof NotExpression) {
                // NOT is kept only when it directly wraps a bare column, as in NOT A.flag; it adds
                // no values to test.
                NotExpression ne = (NotExpression)expr;
                Expression boolExpr = ne.getExpression();
                if (boolExpr instanceof Column)
                    col = (Column)boolExpr;                
            }
            
            // A leaf is kept only with a column on the left and every operand a number, date,
            // time, timestamp or string literal. For example, A.x BETWEEN 1 AND 10 is returned,
            // while A.x = A.y and A.x = 1 + 1 give null. IS NULL and NOT have no operands, so they
            // pass once the column is found. Any other form leaves col null and yields null.
            if (col != null) {
                boolean valuesOnly = true;
                for (Expression v : values) {
                    if (!  (    (v instanceof LongValue) ||
                                (v instanceof DoubleValue) ||
                                (v instanceof DateValue) ||
                                (v instanceof TimeValue) ||
                                (v instanceof TimestampValue) ||
                                (v instanceof StringValue))) {
                        valuesOnly = false;
                        break;
                    }
                }
                if (valuesOnly)
                    return(expr);
                else
                    return(null);
            }
            else
                return(null);
        }
    }
    
    /**
     * Rewrites a plain select as a select body. A subclass overrides this method or
     * {@link #rewrite(SelectBody)}, each calls the other.
     */
    @Override
    public void rewrite(PlainSelect ps) throws SQLException {
        rewrite((SelectBody) ps);
    }

    /**
     * Rewrites each plain select of a select body with {@link #rewrite(PlainSelect)}; the selects
     * of a set operation one by one.
     */
    @Override
    public void rewrite(SelectBody sBody) throws SQLException {
        if (sBody instanceof PlainSelect) {
            rewrite((PlainSelect) sBody);
        } else if (sBody instanceof SetOperationList) {
            // Each member is dispatched again, so nested set operations are walked recursively.
            for (SelectBody sb : ((SetOperationList) sBody).getSelects())
                rewrite(sb);
        } else {
            throw new SQLException(SQLUtils.unsupportedSqlString(sBody));
        }
    }

    /**
     * Thin hook over SQLUtils.replaceEnvVariables; note that the argument order there is reversed.
     */
    protected void replaceEnvVariables(final Connection conn, PlainSelect ps) throws SQLException {
        SQLUtils.replaceEnvVariables(ps, conn);
    }

}
