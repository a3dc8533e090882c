/*
 * Provides shared rewriting steps that subclasses of this abstract ISelectRewriter apply to
 * JSqlParser PlainSelect trees, changing the nodes in place. Several steps walk down through
 * nested subselects found by SQLUtils.getChildFromItems before or while handling the current
 * level. One group of steps checks whether a query uses columns other than the link column, swaps
 * its tables for SESSION.DUAL and puts a literal in place of the link column. Another group
 * extracts a predicate made only of column-versus-literal comparisons, or turns a SUBSTRING
 * comparison into a STARTS_WITH or ENDS_WITH function.
 */
package com.norrirex.jdbc;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.BooleanFunction;
import net.sf.jsqlparser.expression.CaseExpression;
import net.sf.jsqlparser.expression.DateValue;
import net.sf.jsqlparser.expression.DoubleValue;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.Parenthesis;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.TimeValue;
import net.sf.jsqlparser.expression.TimestampValue;
import net.sf.jsqlparser.expression.operators.arithmetic.Addition;
import net.sf.jsqlparser.expression.operators.arithmetic.Subtraction;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.conditional.OrExpression;
import net.sf.jsqlparser.expression.operators.relational.Between;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.expression.operators.relational.GreaterThan;
import net.sf.jsqlparser.expression.operators.relational.GreaterThanEquals;
import net.sf.jsqlparser.expression.operators.relational.InExpression;
import net.sf.jsqlparser.expression.operators.relational.IsNullExpression;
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
import net.sf.jsqlparser.statement.select.SubSelect;

public abstract class ASelectRewriter implements ISelectRewriter {

    /**
     * Returns true as soon as any column referenced here, or in any nested subselect, fails
     * SQLUtils.isLinkColumn; false means the query touches only the link column.
     */
    protected boolean refColumns(PlainSelect ps, String linkColumnName) throws SQLException {
        // Subselects are searched depth-first before this level's own columns, so a hit deep in
        // the tree returns without scanning the outer select.
        for(FromItem fi: SQLUtils.getChildFromItems(ps)) {
            if(fi instanceof SubSelect) {
                if(refColumns((PlainSelect)((SubSelect) fi).getSelectBody(), linkColumnName)) {
                    return true;
                }
            }
        }
        for(Column col: SQLUtils.getRefColumns(ps)) {
            if(!SQLUtils.isLinkColumn(ps, col, linkColumnName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Seeds one counter from SQLUtils.getTableSeq(ps, -1) and hands it to every nesting level, so
     * all replacement aliases come from the same sequence.
     */
    protected void changeToDualTable(PlainSelect ps, String linkColumnName) throws SQLException {
        SQLUtils.Sequence tblSeq = new SQLUtils.Sequence();
        tblSeq.set(SQLUtils.getTableSeq(ps, -1));
        changeToDualTable(ps, linkColumnName, tblSeq);
    }

    /**
     * Each table at this level becomes SESSION.DUAL under a fresh alias, subselects are handled
     * recursively, and then this level's link-column references become the literal 1.
     */
    private void changeToDualTable(PlainSelect ps, String linkColumnName, SQLUtils.Sequence tblSeq) throws SQLException {
        for(FromItem fi: SQLUtils.getChildFromItems(ps)) {
            if(fi instanceof Table) {
                Table tbl = (Table) fi;
                // The old qualifier is the alias when there is one, otherwise the bare table name,
                // because columns may be qualified by either.
                final String oldAliasName = tbl.getAlias()==null? tbl.getName(): tbl.getAlias().getName();
                // For example, if the counter yields 3, FROM emp e becomes FROM SESSION.DUAL AS T3
                // and e.sal becomes T3.sal.
                final String newAliasName = "T" + tblSeq.next();
                tbl.setDatabase(null);
                tbl.setSchemaName("SESSION");
                tbl.setName("DUAL");

                tbl.setAlias(new Alias(newAliasName, true));

                for(Column c: SQLUtils.getRefColumns(ps)) {
                    // An unqualified column is also moved to the new alias; once moved it carries
                    // a qualifier, so with several tables, unqualified columns bind to the first
                    // table in child order.
                    if(c.getTable()==null || c.getTable().getName()==null
                            || c.getTable().getName().equalsIgnoreCase(oldAliasName)) {
                        c.setTable(new Table(newAliasName));
                    }
                }
            }
            else if(fi instanceof SubSelect) {
                changeToDualTable((PlainSelect)((SubSelect) fi).getSelectBody(), linkColumnName, tblSeq);
            }
            else {
                // Any from-item that is neither a table nor a subselect stops the rewrite with an
                // SQLException.
                throw new SQLException(SQLUtils.unsupportedSqlString(fi));
            }
        }
        // This runs after the aliases change; the match is by column name alone, so the new
        // qualifiers do not affect which columns are replaced.
        replaceLinkColumns(ps, linkColumnName, new LongValue(1));
    }

    /**
     * Replaces every column whose name equals linkColumnName, ignoring case and table qualifier,
     * with a copy of replacement across the select list, join conditions, WHERE, GROUP BY, HAVING
     * and ORDER BY, with nested subselects done first.
     */
    protected void replaceLinkColumns(PlainSelect ps, final String linkColumnName,
                                      final Expression replacement) throws SQLException {
        for(FromItem child: SQLUtils.getChildFromItems(ps)) {
            if(child instanceof SubSelect) {
                replaceLinkColumns((PlainSelect)((SubSelect) child).getSelectBody(), linkColumnName, replacement);
            }
        }

        IExpressionRewriter rewriter = new IExpressionRewriter() {
            @Override
            public Expression rewrite(Expression expr) throws SQLException {
                if(expr!=null && expr instanceof net.sf.jsqlparser.schema.Column
                        && linkColumnName.equalsIgnoreCase(((Column)expr).getColumnName())) {
                    // Each match gets its own clone so that no expression node is shared between
                    // places in the tree.
                    return SQLUtils.clone(replacement);
                }
                return expr;
            }
        };

        for(SelectItem si: ps.getSelectItems()) {
            if(si instanceof SelectExpressionItem) {
                SelectExpressionItem sei = (SelectExpressionItem)si;
                sei.setExpression(SQLUtils.rewriteExpression(rewriter, sei.getExpression()));
            }
            else {
                // Callers must pass a select whose list is already expanded into expression items;
                // a wildcard item gets here and throws.
                throw new RuntimeException("Never - SelectParser.parse() should expend all columns to SelectExpressionItem.");
            }
        }
        if(ps.getJoins() != null) {
            for(Join j: ps.getJoins()) {
                j.setOnExpression(SQLUtils.rewriteExpression(rewriter, j.getOnExpression()));
            }
        }
        // A null WHERE is passed to rewriteExpression as is.
        ps.setWhere(SQLUtils.rewriteExpression(rewriter, ps.getWhere()));
        if(ps.getGroupByColumnReferences() != null) {
            List<Expression> gs = new ArrayList<Expression>();
            for(Expression g : ps.getGroupByColumnReferences()) {
                g = SQLUtils.rewriteExpression(rewriter, g);
                // A grouping entry is kept only if it still references a column; an entry that
                // became a bare literal such as 1 would otherwise be read by many SQL dialects as
                // a column position.
                if(SQLUtils.getRefColumns(g).size() > 0) {
                    gs.add(g);
                }
            }
            // The list is replaced even when every entry was dropped, leaving an empty list rather
            // than null.
            ps.setGroupByColumnReferences(gs);
        }
        Expression h = ps.getHaving();
        if(h != null) {
            ps.setHaving(SQLUtils.rewriteExpression(rewriter, h));
        }
        if(ps.getOrderByElements() != null) {
            List<OrderByElement> os = new ArrayList<OrderByElement>();
            for(OrderByElement obe: ps.getOrderByElements()) {
                Expression o = obe.getExpression();
                o = SQLUtils.rewriteExpression(rewriter, o);
                // The same rule decides which ORDER BY elements stay; the kept element is the
                // original obe object, and the rewritten o is only used for this test.
                if(SQLUtils.getRefColumns(o).size() > 0) {
                    os.add(obe);
                }
            }
            ps.setOrderByElements(os);
        }

    }

    /**
     * Returns expr when it, after this method trims and rewrites it in place, is built only of
     * AND/OR over simple tests that compare a column on the left with literals, and references
     * only tables in inputTableNames; otherwise null.
     */
    protected Expression getApplicablePredicate(Set<String> inputTableNames, Expression expr, boolean leadingNot)
            throws SQLException {
        if(expr == null) {
            return null;
        }
        TreeSet<String> tns = SQLUtils.getRefColumnTableNames(expr);
        // A predicate that references any table outside the input set cannot be applied and is
        // rejected whole.
        if(!inputTableNames.containsAll(tns)) {
            return null;
        }

        expr = SQLUtils.trimParenthesis(expr);
        // Both sides of AND/OR must qualify; one bad branch makes the whole conjunction or
        // disjunction return null, never a partial predicate.
        if(expr instanceof AndExpression || expr instanceof OrExpression) {
            BinaryExpression biExpr = (BinaryExpression)expr;
            expr = getApplicablePredicate(inputTableNames, biExpr.getLeftExpression(), leadingNot);
            if(expr == null) return null;
            else if(biExpr instanceof AndExpression && expr instanceof OrExpression) {
                biExpr.setLeftExpression(new Parenthesis(expr));
            }
            else {
                biExpr.setLeftExpression(expr);
            }
            expr = getApplicablePredicate(inputTableNames, biExpr.getRightExpression(), leadingNot);
            if(expr == null) return null;
            else if(biExpr instanceof AndExpression && expr instanceof OrExpression) {
                biExpr.setRightExpression(new Parenthesis(expr));
            }
            else {
                biExpr.setRightExpression(expr);
            }
            return biExpr;
        }

        expr = SQLUtils.trimParenthesis(expr);
        Column col = null;
        List<Expression> values = new ArrayList<Expression>();
        if( (expr instanceof GreaterThan)
                || (expr instanceof GreaterThanEquals)
                || (expr instanceof MinorThan)
                || (expr instanceof MinorThanEquals)
                || (expr instanceof EqualsTo)
                || (expr instanceof NotEqualsTo) ) {
            // All six comparison classes share this base, so one branch reads both operands; the
            // trimmed operands are written back so the returned tree has no redundant parentheses.
            OldOracleJoinBinaryExpression oojbe = (OldOracleJoinBinaryExpression)expr;
            Expression left = SQLUtils.trimParenthesis(oojbe.getLeftExpression());
            Expression right = SQLUtils.trimParenthesis(oojbe.getRightExpression());
            oojbe.setLeftExpression(left);
            oojbe.setRightExpression(right);
            // Only the column-on-left form is recognized; 5 < price leaves col null and the
            // predicate is rejected.
            if(left instanceof Column) {
                col = (Column)left;
            }
            values.add(right);
        }
        else if(expr instanceof Between) {
            Between btw = (Between)expr;
            Expression left = SQLUtils.trimParenthesis(btw.getLeftExpression());
            Expression start = SQLUtils.trimParenthesis(btw.getBetweenExpressionStart());
            Expression end = SQLUtils.trimParenthesis(btw.getBetweenExpressionEnd());
            btw.setLeftExpression(left);
            btw.setBetweenExpressionStart(start);
            btw.setBetweenExpressionEnd(end);
            if(left instanceof Column) {
                col = (Column)left;
            }
            values.add(start);
            values.add(end);
        }
        else if(expr instanceof IsNullExpression) {
            // IS NULL contributes no values, so with a column on the left it always qualifies.
            IsNullExpression ine = (IsNullExpression)expr;
            Expression left = SQLUtils.trimParenthesis(ine.getLeftExpression());
            ine.setLeftExpression(left);
            if(left instanceof Column) {
                col = (Column)left;
            }
        }
        else if(expr instanceof InExpression) {
            InExpression ie = (InExpression)expr;
            Expression left = SQLUtils.trimParenthesis(ie.getLeftExpression());
            ie.setLeftExpression(left);
            if(left instanceof Column) {
                col = (Column)left;
            }
            // Every item in the IN list is checked against the literal types below.
            values.addAll(SQLUtils.getExpressions(ie.getRightItemsList()));
        }

        if(col != null) {
            boolean valuesOnly = true;
            for(Expression v: values) {
                // Only numeric, date, time, timestamp and string literals count; any expression,
                // function or column among the values rejects the predicate.
                if(!(v instanceof LongValue || v instanceof DoubleValue
                        || v instanceof DateValue || v instanceof TimeValue
                        || v instanceof TimestampValue || v instanceof StringValue)) {
                    valuesOnly = false;
                    break;
                }
            }
            if(valuesOnly) {
                return expr;
            }
        }

        return null;
    }

    /**
     * Recognizes col-substring tests of the form SUBSTRING(col, start, CHAR_LENGTH('s')) = 's' (or
     * <>) and returns an escaped STARTS_WITH or ENDS_WITH(col, 's') function; any other shape
     * yields null.
     */
    protected Expression getTableauWildcardExpressoin(Expression expr, boolean leadingNot) throws SQLException {
        class IC {
            /**
             * Peels parentheses and LCASE, UCASE, LTRIM, RTRIM and TRIM wrappers down to their
             * first argument, stopping at any other function.
             */
            private Expression trimCases(Expression expr) {
                while(expr instanceof Function || expr instanceof Parenthesis) {
                    if(expr instanceof Function) {
                        Function f = (Function) expr;
                        String name = f.getName().toUpperCase();
                        if(name.equals("LCASE") || name.equals("UCASE")
                                || name.equals("LTRIM") || name.equals("RTRIM") || name.equals("TRIM")) {
                            expr = f.getParameters().getExpressions().get(0);
                        }
                        else {
                            break;
                        }
                    }
                    else { // Parenthesis
                        expr = ((Parenthesis)expr).getExpression();
                    }
                }
                return expr;
            }
        }
        IC ic = new IC();

        // Only equality or inequality against a string literal on the right is considered.
        if( (expr instanceof EqualsTo || expr instanceof NotEqualsTo)
                && ((OldOracleJoinBinaryExpression)expr).getRightExpression() instanceof StringValue) {
            OldOracleJoinBinaryExpression oojbe = (OldOracleJoinBinaryExpression) expr;
            Expression left = oojbe.getLeftExpression();
            StringValue strV = (StringValue)oojbe.getRightExpression();

            Map<String, Column> colMap = new HashMap<String, Column>();
            for(Column c: SQLUtils.getRefColumns(expr)) {
                colMap.put(c.getFullyQualifiedName().toUpperCase(), c);
            }

            // The map is keyed by upper-cased fully qualified name, so repeated references to one
            // column count once; exactly one distinct column is required.
            if(colMap.size() != 1) return null;

            Column col = colMap.values().iterator().next();
            Function f = null;
            // Descends through the ELSE branches of CASE expressions until it reaches a SUBSTRING
            // or SUBSTR call; anything else ends the search with f still null.
            while(f == null) {
                if(left instanceof Function && (((Function)left).getName().equalsIgnoreCase("SUBSTRING")
                        || ((Function)left).getName().equalsIgnoreCase("SUBSTR"))) {
                    f = (Function)left;
                    break;
                }
                if(left instanceof CaseExpression && ((CaseExpression)left).getElseExpression() != null) {
                    left = ((CaseExpression)left).getElseExpression();
                } else {
                    break;
                }
            }

            if(f == null) return null;

            List<Expression> params = f.getParameters().getExpressions();
            Expression p0 = ic.trimCases(params.get(0));
            Expression p1 = SQLUtils.trimParenthesis(params.get(1));
            if(p1 instanceof CaseExpression && ((CaseExpression)p1).getElseExpression() != null) {
                p1 = ((CaseExpression)p1).getElseExpression();
            }
            Expression p2 = SQLUtils.trimParenthesis(params.get(2));

            // The substring must be taken from the same column, and its length must be CHAR_LENGTH
            // of a literal equal, ignoring case, to the compared string.
            if(p0 instanceof net.sf.jsqlparser.schema.Column
                    && ((Column)p0).getFullyQualifiedName().equalsIgnoreCase(col.getFullyQualifiedName())
                    && p2 instanceof Function
                    && ((Function)p2).getName().equalsIgnoreCase("CHAR_LENGTH")
                    && ((Function)p2).getParameters().getExpressions().get(0) instanceof StringValue
                    && ((StringValue)((Function)p2).getParameters().getExpressions().get(0)).getValue().equalsIgnoreCase(strV.getValue())) {

                BooleanFunction bFunc = new BooleanFunction();
                // p0 has already been stripped of case and trim wrappers, so the new function
                // receives the bare column.
                bFunc.setParameters(new ExpressionList(Arrays.asList(new Expression[] {p0, strV})));
                bFunc.setEscaped(true);
                // The result is negated when exactly one of the two negations holds: = under a
                // leading NOT, or <> without one.
                bFunc.setNot( (oojbe instanceof EqualsTo && leadingNot)
                        || (oojbe instanceof NotEqualsTo && !leadingNot));

                // A start position of 1 means the literal is matched at the beginning of the
                // column.
                if(p1 instanceof LongValue && ((LongValue)p1).getValue() == 1) { // STARTS_WITH
                    bFunc.setName("STARTS_WITH");
                    return bFunc;
                }
                else if(p1 instanceof Addition && (((Addition)p1).getLeftExpression() instanceof Subtraction)) {
                    Addition add = (Addition)p1;
                    Subtraction sub = (Subtraction)add.getLeftExpression();
                    Expression one = add.getRightExpression();
                    Expression lenCol = sub.getLeftExpression();
                    Expression lenStr = sub.getRightExpression();
                    // The start must read CHAR_LENGTH(col) - CHAR_LENGTH(...) + 1, that is the
                    // literal's length counted back from the end; the second CHAR_LENGTH argument
                    // only needs to contain the literal's text.
                    if(one instanceof LongValue && ((LongValue)one).getValue() == 1
                            && lenCol instanceof Function && ((Function)lenCol).getName().toUpperCase().equals("CHAR_LENGTH")
                            && ic.trimCases(((Function)lenCol).getParameters().getExpressions().get(0)).toString().equalsIgnoreCase(col.toString())
                            && lenStr instanceof Function && ((Function)lenStr).getName().toUpperCase().equals("CHAR_LENGTH")
                            && ((Function)lenStr).getParameters().getExpressions().get(0).toString().contains(strV.getValue())) {
                        bFunc.setName("ENDS_WITH");
                        return bFunc;
                    }
                }
            }
        }

        return null;
    }

}
