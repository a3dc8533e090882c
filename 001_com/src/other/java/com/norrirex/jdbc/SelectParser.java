/*
 * Turns a SQL query string into a parsed, checked and normalized JSqlParser PlainSelect for one
 * JDBC catalog. parse tidies whitespace inside JDBC escape braces and parses the text. It rejects
 * anything that is not a single plain SELECT without WITH or INTO. It then walks the tree with
 * Visitor, which throws UnsupportedSQLException at the first construct it refuses and adds a
 * default FROM table, and finally hands the same tree to Normalizer. Normalizer resolves each
 * table to a schema and alias, expands star items, aliases every select item, qualifies column
 * references and rewrites GROUP BY and ORDER BY references. Both passes change the parsed tree in
 * place, and parse returns that same object.
 */
package com.norrirex.jdbc;

import java.io.StringReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Stack;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Pattern;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.AllComparisonExpression;
import net.sf.jsqlparser.expression.AnalyticExpression;
import net.sf.jsqlparser.expression.AnyComparisonExpression;
import net.sf.jsqlparser.expression.CaseExpression;
import net.sf.jsqlparser.expression.CastExpression;
import net.sf.jsqlparser.expression.DateValue;
import net.sf.jsqlparser.expression.DoubleValue;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.ExpressionVisitor;
import net.sf.jsqlparser.expression.ExtractExpression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.IntervalExpression;
import net.sf.jsqlparser.expression.JdbcNamedParameter;
import net.sf.jsqlparser.expression.JdbcParameter;
import net.sf.jsqlparser.expression.JsonExpression;
import net.sf.jsqlparser.expression.KeepExpression;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.NullValue;
import net.sf.jsqlparser.expression.NumericBind;
import net.sf.jsqlparser.expression.OracleHierarchicalExpression;
import net.sf.jsqlparser.expression.Parenthesis;
import net.sf.jsqlparser.expression.SignedExpression;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.TimeValue;
import net.sf.jsqlparser.expression.TimestampValue;
import net.sf.jsqlparser.expression.UserVariable;
import net.sf.jsqlparser.expression.WhenClause;
import net.sf.jsqlparser.expression.WithinGroupExpression;
import net.sf.jsqlparser.expression.operators.arithmetic.Addition;
import net.sf.jsqlparser.expression.operators.arithmetic.BitwiseAnd;
import net.sf.jsqlparser.expression.operators.arithmetic.BitwiseOr;
import net.sf.jsqlparser.expression.operators.arithmetic.BitwiseXor;
import net.sf.jsqlparser.expression.operators.arithmetic.Concat;
import net.sf.jsqlparser.expression.operators.arithmetic.Division;
import net.sf.jsqlparser.expression.operators.arithmetic.Modulo;
import net.sf.jsqlparser.expression.operators.arithmetic.Multiplication;
import net.sf.jsqlparser.expression.operators.arithmetic.Subtraction;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.conditional.OrExpression;
import net.sf.jsqlparser.expression.operators.relational.Between;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.expression.operators.relational.ExistsExpression;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.expression.operators.relational.GreaterThan;
import net.sf.jsqlparser.expression.operators.relational.GreaterThanEquals;
import net.sf.jsqlparser.expression.operators.relational.InExpression;
import net.sf.jsqlparser.expression.operators.relational.IsNullExpression;
import net.sf.jsqlparser.expression.operators.relational.ItemsListVisitor;
import net.sf.jsqlparser.expression.operators.relational.LikeExpression;
import net.sf.jsqlparser.expression.operators.relational.Matches;
import net.sf.jsqlparser.expression.operators.relational.MinorThan;
import net.sf.jsqlparser.expression.operators.relational.MinorThanEquals;
import net.sf.jsqlparser.expression.operators.relational.MultiExpressionList;
import net.sf.jsqlparser.expression.operators.relational.NotEqualsTo;
import net.sf.jsqlparser.expression.operators.relational.RegExpMatchOperator;
import net.sf.jsqlparser.expression.operators.relational.RegExpMySQLOperator;
import net.sf.jsqlparser.parser.CCJSqlParserManager;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Database;
import net.sf.jsqlparser.schema.Server;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.AllColumns;
import net.sf.jsqlparser.statement.select.AllTableColumns;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.FromItemVisitor;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.LateralSubSelect;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.OrderByVisitor;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.select.SelectItemVisitor;
import net.sf.jsqlparser.statement.select.SelectVisitor;
import net.sf.jsqlparser.statement.select.SetOperationList;
import net.sf.jsqlparser.statement.select.SubJoin;
import net.sf.jsqlparser.statement.select.SubSelect;
import net.sf.jsqlparser.statement.select.ValuesList;
import net.sf.jsqlparser.statement.select.WithItem;

import org.apache.log4j.Logger;

///////////////////////////////////////////////////////////////////////
// PUBLIC CLASS                                                      //
///////////////////////////////////////////////////////////////////////

public class SelectParser {

    /**
     * Shared class logger; parse writes its call trace only when TRACE is enabled.
     */
    private static final Logger LOGGER;

    static {
        LOGGER = Logger.getLogger(SelectParser.class);
    }

    /**
     * Names accepted as function calls without the supported-function check and without any visit
     * of their arguments; the case-insensitive ordering makes sql_varchar(x) match as well as
     * SQL_VARCHAR(x).
     */
    private static final TreeSet<String> SQL_TYPE_NAMES_AS_FUNC;

    static {
        SQL_TYPE_NAMES_AS_FUNC = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        SQL_TYPE_NAMES_AS_FUNC.add("SQL_DECIMAL");
        SQL_TYPE_NAMES_AS_FUNC.add("SQL_CHAR");
        SQL_TYPE_NAMES_AS_FUNC.add("SQL_VARCHAR");
        SQL_TYPE_NAMES_AS_FUNC.add("SQL_NCHAR");
        SQL_TYPE_NAMES_AS_FUNC.add("SQL_NVARCHAR");
    }

    private static final Pattern LBRACKET_SPACE;
    private static final Pattern RBRACKET_SPACE;

    static {
        // Matches an opening brace followed by whitespace, but only where an even number of quote
        // characters follow the match to the end of the text, single and double quotes counted
        // alike, so braces inside a quoted literal are left alone; e.g. '{  fn NOW()' becomes '{fn
        // NOW()'.
        LBRACKET_SPACE = Pattern.compile("\\{\\s+(?=([^\\\"']*[\\\"'][^\\\"']*[\\\"'])*[^\\\"']*$)");
        // Same quote-parity rule for whitespace before a closing brace, e.g. 'NOW()  }' becomes
        // 'NOW()}', while in SELECT 'a  }' only one quote follows the match, so it is not touched.
        RBRACKET_SPACE = Pattern.compile("\\s+\\}(?=([^\\\"']*[\\\"'][^\\\"']*[\\\"'])*[^\\\"']*$)");
    }

    /**
     * Returns the parsed PlainSelect after validation and in-place normalization. Parse errors,
     * non-SELECT statements, refused constructs and catalog resolution failures all surface as
     * SQLException, while a null argument raises NullPointerException before any work is done.
     */
    public PlainSelect parse(final String query, final JdbcCatalog<?> jCatalog) throws SQLException {
        if (query == null) {
            throw new NullPointerException("Parameter query is null.");
        }

        if (jCatalog == null) {
            throw new NullPointerException("Parameter jCatalog is null.");
        }

        final String nQuery;
        final String nQuery50;
        {
            // Single-line copy used only for the trace message and for the 50-character excerpt in
            // error messages; the parser gets the original text. Each tab, CR or LF becomes
            // exactly one space, so the length is unchanged and query.length() is a valid bound
            // for the substring.
            nQuery = query.replaceAll("[\\t\\n\\r]", " ");
            nQuery50 = nQuery.substring(0, Math.min(50, query.length()));

            if (LOGGER.isTraceEnabled()) {
                final String msg = String.format("%s.%s(%s, %s)",
                        this, "parse", nQuery, jCatalog.getName());
                LOGGER.trace(msg);
            }
        }

        // The brace clean-up runs on the original multi-line text, so SELECT {  fn CURDATE()  }
        // reaches the parser as SELECT {fn CURDATE()}.
        String _query = query;
        _query = LBRACKET_SPACE.matcher(_query).replaceAll("{");
        _query = RBRACKET_SPACE.matcher(_query).replaceAll("}");

        try {
            // Parse query.
            final CCJSqlParserManager pm;
            final Statement statement;
            {
                pm = new CCJSqlParserManager();
                try {
                    statement = pm.parse(new StringReader(_query));
                } catch (final JSQLParserException ex) {
                    // Keeps only the first line of the underlying cause's message and pairs it
                    // with the query excerpt in the SQLException text.
                    String msg = ex.getCause().getMessage();
                    msg = msg.split("[\\r\\n]")[0];
                    msg = String.format("Failed parsing sql, error: %s. , sql: %s...", msg, nQuery50);
                    throw new SQLException(msg);
                }
            }

            // Any parsed statement other than a SELECT is refused, with the text built by
            // SQLUtils.unsupportedSqlString for that statement.
            if (statement instanceof Select == false) {
                final String msg = SQLUtils.unsupportedSqlString(statement);
                throw new SQLException(msg);
            }

            {
                // Check if we are doing WITH.
                final Select selectStatement = (Select) statement;
                // A WITH list with at least one item is refused here; a null or empty list counts
                // as no WITH.
                if (selectStatement.getWithItemsList() != null && selectStatement.getWithItemsList().size() > 0) {
                    final String msg = String.format("WITH clause is not supported, sql: %s...", nQuery50);
                    throw new SQLException(msg);
                }
            }

            // Get PlainSelect.
            final PlainSelect ps;
            {
                final Select select = (Select) statement;
                // The select body is used as a PlainSelect from here on; the INTO check, the
                // Visitor and the Normalizer all work on this one object.
                ps = (PlainSelect) select.getSelectBody();

                if (ps.getIntoTables() != null && ps.getIntoTables().size() > 0) {
                    final String msg = String.format("SELECT INTO is not supported, sql: %s...", nQuery50);
                    throw new SQLException(msg);
                }
            }

            // Check if query is containing unsupported syntax or features.
            {
                // Validation pass: the Visitor throws UnsupportedSQLException at the first refused
                // construct. It also adds the SESSION.DUAL table when FROM is missing and sets
                // join flags, so it runs before the Normalizer, which needs a FROM item to
                // resolve.
                final Visitor visitor = new Visitor();
                ps.accept(visitor);
            }

            // Qualify tables and columns and fill in aliases.
            {
                // Normalization changes ps in place against the catalog and reports its own
                // failures as SQLException directly, not through UnsupportedSQLException.
                new Normalizer().normalize(ps, jCatalog);
            }

            return ps;

        } catch (final UnsupportedSQLException ex) {
            // The visit methods override interface methods that declare no checked exceptions, so
            // a refusal travels as the unchecked UnsupportedSQLException and is turned into
            // SQLException here, keeping the original as the cause.
            throw new SQLException(ex.getMessage(), ex); // Caught and convert UnsupportedSqlException to SQLException.
        }
    }

    ///////////////////////////////////////////////////////////////////////
    // CONTENT CLASS                                                     //
    ///////////////////////////////////////////////////////////////////////

    public static class Visitor implements SelectVisitor, FromItemVisitor, SelectItemVisitor, ExpressionVisitor, ItemsListVisitor, OrderByVisitor {

        /**
         * Holds the chain of nodes enclosing the one being visited; the composite visit methods
         * push their node before descending into its children and pop it afterwards. It is
         * protected, so a subclass can inspect the enclosing nodes during a walk.
         */
        protected Stack<Object> context = new Stack<>();

        /**
         * @param plainSelect
         */
        @Override
        public void visit(final PlainSelect plainSelect) {
            // Checks one SELECT level and descends in this order: select items, FROM item, each
            // join's right item and ON, WHERE, GROUP BY, HAVING and ORDER BY. Subselects come back
            // here through visit(SubSelect), so every nested level gets the same checks and the
            // same default FROM.
            this.context.push(plainSelect);

            // Plain DISTINCT is accepted; only DISTINCT ON with at least one expression is
            // refused.
            if (plainSelect.getDistinct() != null) {
                if (plainSelect.getDistinct().getOnSelectItems() != null && plainSelect.getDistinct().getOnSelectItems().size() > 0) {
                    throw new UnsupportedSQLException("DISTINCT ON () is not supported.");
                }
            }

            // A SELECT with no FROM, such as SELECT 1, gets the table SESSION.DUAL with alias
            // DUAL. The Normalizer then looks that table up like any other, so the catalog must
            // hold a SESSION schema with a DUAL table, or the query fails there as an invalid
            // schema or table.
            if (plainSelect.getFromItem() == null) {
                final Table t = new Table("SESSION", "DUAL");
                t.setAlias(new Alias("DUAL", true));
                t.setDatabase(new Database(new Server(null, null), null));
                plainSelect.setFromItem(t);
            }

            // Select items are checked before the FROM item; the order only decides which error is
            // reported when several constructs would be refused.
            for (final SelectItem selectItem : plainSelect.getSelectItems()) {
                selectItem.accept(this);
            }

            plainSelect.getFromItem().accept(this);

            if (plainSelect.getJoins() != null) {
                for (final Join join : plainSelect.getJoins()) {
                    // LEFT, RIGHT and FULL joins get the OUTER flag; every other join, including a
                    // plain JOIN, gets the INNER flag.
                    if (join.isLeft() || join.isRight() || join.isFull()) {
                        join.setOuter(true);
                    } else {
                        join.setInner(true);
                    }

                    // A USING list with at least one column, a NATURAL join and a CROSS join are
                    // each refused, with the message built from the join itself.
                    if ((join.getUsingColumns() != null && join.getUsingColumns().size() > 0)
                            || join.isNatural()
                            || join.isCross()) {
                        throw new UnsupportedSQLException(join);
                    }

                    // The right item may be a subselect, which is checked recursively through
                    // visit(SubSelect); the ON condition, when present, goes through the
                    // expression visits.
                    join.getRightItem().accept(this);

                    if (join.getOnExpression() != null) {
                        join.getOnExpression().accept(this);
                    }
                }
            }

            if (plainSelect.getWhere() != null) {
                plainSelect.getWhere().accept(this);
            }

            if (plainSelect.getGroupByColumnReferences() != null && plainSelect.getGroupByColumnReferences().size() > 0) {
                for (final Expression exp : plainSelect.getGroupByColumnReferences()) {
                    exp.accept(this);
                }
            }

            if (plainSelect.getHaving() != null) {
                plainSelect.getHaving().accept(this);
            }

            if (plainSelect.getOrderByElements() != null) {
                for (final OrderByElement orderBy : plainSelect.getOrderByElements()) {
                    orderBy.accept(this);
                }
            }

            this.context.pop();
        }

        /**
         * @param setOpList
         */
        @Override
        public void visit(final SetOperationList setOpList) {
            // UNION, INTERSECT and other set operations are refused wherever the walk reaches
            // them, for example as the body of a subselect in FROM.
            throw new UnsupportedSQLException(setOpList);
        }

        /**
         * @param withItem
         */
        @Override
        public void visit(final WithItem withItem) {
            throw new UnsupportedSQLException(withItem);
        }

        /**
         * @param tableName
         */
        @Override
        public void visit(final Table tableName) {
            // visiting table name is not required.
        }

        /**
         * @param subSelect
         */
        @Override
        public void visit(final SubSelect subSelect) {
            // A subselect is checked by visiting its body; a plain body runs through
            // visit(PlainSelect) with all the same rules, including the default SESSION.DUAL table
            // when it has no FROM.
            this.context.push(subSelect);
            subSelect.getSelectBody().accept(this);
            this.context.pop();
        }

        /**
         * @param subjoin
         */
        @Override
        public void visit(final SubJoin subjoin) {
            throw new UnsupportedSQLException(subjoin);
        }

        /**
         * @param lateralSubSelect
         */
        @Override
        public void visit(final LateralSubSelect lateralSubSelect) {
            throw new UnsupportedSQLException(lateralSubSelect);
        }

        /**
         * @param valuesList
         */
        @Override
        public void visit(final ValuesList valuesList) {
            throw new UnsupportedSQLException(valuesList);
        }

        /**
         * @param allColumns
         */
        @Override
        public void visit(final AllColumns allColumns) {
            // visiting all columns is not required, '*'
        }

        /**
         * @param allTableColumns
         */
        @Override
        public void visit(final AllTableColumns allTableColumns) {
            // visiting (tablename)"."'*' is not required.
        }

        /**
         * @param selectExprItem
         */
        @Override
        public void visit(final SelectExpressionItem selectExprItem) {
            this.context.push(selectExprItem);
            selectExprItem.getExpression().accept(this);
            this.context.pop();
        }

        /**
         * @param column
         */
        @Override
        public void visit(final Column column) {
            // Columns are resolved later by the Normalizer.
        }

        /**
         * @param f
         */
        @Override
        public void visit(final Function f) {
            // A name in SQL_TYPE_NAMES_AS_FUNC passes at once. Any other name must pass
            // SQLUtils.isSupportedFunction, a star argument is refused, so COUNT(*) fails here,
            // and otherwise each argument is checked recursively. A call with no parameter list,
            // such as NOW(), has nothing further to check.
            this.context.push(f);

            // check for the functions supported.
            final String fn = f.getName();
            if (SQL_TYPE_NAMES_AS_FUNC.contains(fn)) {
                return;
            }
            if (!SQLUtils.isSupportedFunction(fn)) {
                final String msg = String.format("Function %s is not supported.", fn);
                throw new UnsupportedSQLException(msg);
            } else if (f.isAllColumns()) {
                // (*) is not supported as a function parameter.
                final String msg = "All columns (*) is not supported as a valid function parameter, " + fn;
                throw new UnsupportedSQLException(msg);
            } else if (f.getParameters() != null) {
                for (final Expression expr : f.getParameters().getExpressions()) {
                    expr.accept(this);
                }
            }

            this.context.pop();
        }

        /**
         * @param castExpr
         */
        @Override
        public void visit(final CastExpression castExpr) {
            // Only the expression being cast is checked; the target type is not examined.
            this.context.push(castExpr);
            castExpr.getLeftExpression().accept(this);
            this.context.pop();
        }

        /**
         * @param nul
         */
        @Override
        public void visit(final NullValue nul) {
            // represents null expression "NULL".
            // a null value.
        }

        /**
         * @param l
         */
        @Override
        public void visit(final LongValue l) {
            // we dont worry about long values.
            // number is here, we can relax our minds.
        }

        /**
         * @param d
         */
        @Override
        public void visit(final DoubleValue d) {
            // we dont worry about double values.
            // number is here, we can relax our minds.
        }

        /**
         * @param date
         */
        @Override
        public void visit(final DateValue date) {
            // we dont worry about date values.
        }

        /**
         * @param timeValue
         */
        @Override
        public void visit(final TimeValue timeValue) {
            // we dont worry about time values.
        }

        /**
         * @param ts
         */
        @Override
        public void visit(final TimestampValue ts) {
            // we dont worry about timestamp values.
        }

        /**
         * @param strValue
         */
        @Override
        public void visit(final StringValue strValue) {
            // we dont worry about string values.
            // string is here, we can relax out minds.
        }

        /**
         * @param exp
         */
        @Override
        public void visit(final SignedExpression exp) {
            // we DO worry about signed expressions.
            // '+', '-' before an expression.
            this.context.push(exp);
            // The sign itself is accepted; only its operand is checked, so -col or -(a + b) passes
            // exactly when the operand would.
            exp.getExpression().accept(this);
            this.context.pop();
        }

        /** {@inheritDoc} */
        @Override
        public void visit(final Parenthesis par) {
            this.context.push(par);
            final Expression expr = par.getExpression();
            expr.accept(this);
            this.context.pop();
        }

        /**
         * @param add
         */
        @Override
        public void visit(final Addition add) {
            // Addition, subtraction, multiplication, division, modulo and concatenation are
            // accepted and check their left operand, then their right; the AND, OR and comparison
            // visits below follow the same pattern.
            this.context.push(add);
            add.getLeftExpression().accept(this);
            add.getRightExpression().accept(this);
            this.context.pop();
        }

        /**
         * @param div
         */
        @Override
        public void visit(final Division div) {
            this.context.push(div);
            div.getLeftExpression().accept(this);
            div.getRightExpression().accept(this);
            this.context.pop();
        }

        /**
         * @param mul
         */
        @Override
        public void visit(final Multiplication mul) {
            this.context.push(mul);
            mul.getLeftExpression().accept(this);
            mul.getRightExpression().accept(this);
            this.context.pop();
        }

        /**
         * @param sub
         */
        @Override
        public void visit(final Subtraction sub) {
            this.context.push(sub);
            sub.getLeftExpression().accept(this);
            sub.getRightExpression().accept(this);
            this.context.pop();
        }

        /**
         * @param mod
         */
        @Override
        public void visit(final Modulo mod) {
            this.context.push(mod);
            mod.getLeftExpression().accept(this);
            mod.getRightExpression().accept(this);
            this.context.pop();
        }

        /**
         * @param concat
         */
        @Override
        public void visit(final Concat concat) {
            this.context.push(concat);
            concat.getLeftExpression().accept(this);
            concat.getRightExpression().accept(this);
            this.context.pop();
        }

        /**
         * @param andExpr
         */
        @Override
        public void visit(final AndExpression andExpr) {
            this.context.push(andExpr);
            andExpr.getLeftExpression().accept(this);
            andExpr.getRightExpression().accept(this);
            this.context.pop();
        }

        /**
         * @param orExpr
         */
        @Override
        public void visit(final OrExpression orExpr) {
            this.context.push(orExpr);
            orExpr.getLeftExpression().accept(this);
            orExpr.getRightExpression().accept(this);
            this.context.pop();
        }

        /**
         * @param eq
         */
        @Override
        public void visit(final EqualsTo eq) {
            this.context.push(eq);
            eq.getLeftExpression().accept(this);
            eq.getRightExpression().accept(this);
            this.context.pop();
        }

        /**
         * @param neq
         */
        @Override
        public void visit(final NotEqualsTo neq) {
            this.context.push(neq);
            neq.getLeftExpression().accept(this);
            neq.getRightExpression().accept(this);
            this.context.pop();
        }

        /**
         * @param gt
         */
        @Override
        public void visit(final GreaterThan gt) {
            this.context.push(gt);
            gt.getLeftExpression().accept(this);
            gt.getRightExpression().accept(this);
            this.context.pop();
        }

        /**
         * @param gte
         */
        @Override
        public void visit(final GreaterThanEquals gte) {
            this.context.push(gte);
            gte.getLeftExpression().accept(this);
            gte.getRightExpression().accept(this);
            this.context.pop();
        }

        /**
         * @param lt
         */
        @Override
        public void visit(final MinorThan lt) {
            this.context.push(lt);
            lt.getLeftExpression().accept(this);
            lt.getRightExpression().accept(this);
            this.context.pop();
        }

        /**
         * @param lte
         */
        @Override
        public void visit(final MinorThanEquals lte) {
            this.context.push(lte);
            lte.getLeftExpression().accept(this);
            lte.getRightExpression().accept(this);
            this.context.pop();
        }

        /**
         * @param btw
         */
        @Override
        public void visit(final Between btw) {
            // All three parts are checked, the tested value and both bounds; x BETWEEN 1 AND y
            // visits x, then 1, then y.
            this.context.push(btw);
            btw.getLeftExpression().accept(this);
            btw.getBetweenExpressionStart().accept(this);
            btw.getBetweenExpressionEnd().accept(this);
            this.context.pop();
        }

        /**
         * @param in
         */
        @Override
        public void visit(final InExpression in) {
            this.context.push(in);

            // Row lists such as IN ((1, 2), (3, 4)) are refused.
            if (in.getRightItemsList() instanceof MultiExpressionList) {
                throw new UnsupportedSQLException(in.getRightItemsList());
            }
            // IN (SELECT ...) is refused, even though a subselect is accepted as a FROM item.
            if (in.getRightItemsList() instanceof SubSelect) {
                final String msg = "SubSelect is not supported on the right of InExpression.";
                throw new UnsupportedSQLException(msg);
            }

            // When there is no single left expression, the left side must be an ExpressionList of
            // exactly one item; a tuple such as (a, b) IN (...) has two and is refused, as is a
            // left side of any other list type.
            if (in.getLeftExpression() == null) {
                if (in.getLeftItemsList() == null
                        || !(in.getLeftItemsList() instanceof ExpressionList)
                        || ((ExpressionList) in.getLeftItemsList()).getExpressions().size() != 1) {
                    final String msg = String.format("Error around '%s', left expression must be a single value expression.", in);
                    throw new UnsupportedSQLException(msg);
                }
            }

            // Only the single left value is visited, taken from whichever of the two forms the
            // parser produced.
            if (in.getLeftExpression() != null) {
                in.getLeftExpression().accept(this);
            } else {
                ((ExpressionList) in.getLeftItemsList()).getExpressions().get(0).accept(this);
            }

            // By now the right side is neither a row list nor a subselect; an ExpressionList goes
            // through visit(ExpressionList) item by item.
            in.getRightItemsList().accept(this);

            this.context.pop();
        }

        /**
         * @param isNull
         */
        @Override
        public void visit(final IsNullExpression isNull) {
            this.context.push(isNull);
            isNull.getLeftExpression().accept(this);
            this.context.pop();
        }

        /**
         * @param likeExpression
         */
        @Override
        public void visit(final LikeExpression likeExpression) {
            // LIKE comparisons are refused outright; neither operand is visited.
            throw new UnsupportedSQLException(likeExpression);
        }

        /**
         * @param existsExpression
         */
        @Override
        public void visit(final ExistsExpression existsExpression) {
            // EXISTS (subselect) is refused, so the subselect inside it is never checked.
            throw new UnsupportedSQLException(existsExpression);
        }

        /**
         * @param caseExpr
         */
        @Override
        public void visit(final CaseExpression caseExpr) {
            // With a switch value (CASE x WHEN ...), that value is visited first; the searched
            // form has none. Each WHEN clause then goes through visit(WhenClause), and the ELSE
            // part is visited only when present.
            this.context.push(caseExpr);

            {
                if (caseExpr.getSwitchExpression() != null) {
                    caseExpr.getSwitchExpression().accept(this);
                }
                for (final Expression wc : caseExpr.getWhenClauses()) {
                    wc.accept(this);
                }
                if (caseExpr.getElseExpression() != null) {
                    caseExpr.getElseExpression().accept(this);
                }
            }

            this.context.pop();
        }

        /**
         * @param wc
         */
        @Override
        public void visit(final WhenClause wc) {
            // The condition is visited before the result value.
            this.context.push(wc);
            wc.getWhenExpression().accept(this);
            wc.getThenExpression().accept(this);
            this.context.pop();
        }

        /**
         * @param allComparisonExpression
         */
        @Override
        public void visit(final AllComparisonExpression allComparisonExpression) {
            // Comparisons with ALL (subselect) and ANY (subselect) are each refused.
            throw new UnsupportedSQLException(allComparisonExpression);
        }

        /**
         * @param anyComparisonExpression
         */
        @Override
        public void visit(final AnyComparisonExpression anyComparisonExpression) {
            throw new UnsupportedSQLException(anyComparisonExpression);
        }

        /**
         * A ? placeholder is accepted only when the license object on JdbcDriver reports the
         * feature in this check as enabled; otherwise it fails with a license message. Nothing
         * else about the placeholder is checked.
         */
        @Override
        public void visit(final JdbcParameter param) {
            // check enabled items.
            if (!JdbcDriver.license.isEnabled(JdbcDriver.License.Feature.PowerBI)) {
                final String msg = "You license does not activate this feature. Please contact support@vendor.example or (555)010-0100x100 for assistance.";
                throw new UnsupportedSQLException(msg);
            }
        }

        @Override
        public void visit(final Matches matches) {
            throw new UnsupportedSQLException(matches);
        }

        /**
         * Bitwise AND, OR and XOR are each refused.
         */
        @Override
        public void visit(final BitwiseAnd bitwiseAnd) {
            throw new UnsupportedSQLException(bitwiseAnd);
        }

        @Override
        public void visit(final BitwiseOr bitwiseOr) {
            throw new UnsupportedSQLException(bitwiseOr);
        }

        @Override
        public void visit(final BitwiseXor bitwiseXor) {
            throw new UnsupportedSQLException(bitwiseXor);
        }

        /**
         * Named :name parameters are refused, while ? placeholders are governed by the license
         * check above.
         */
        @Override
        public void visit(final JdbcNamedParameter jdbcNamedParameter) {
            throw new UnsupportedSQLException(jdbcNamedParameter);
        }

        /**
         * Window functions, WITHIN GROUP, EXTRACT, INTERVAL, hierarchical queries,
         * regular-expression matches, JSON expressions, user variables, numeric binds and KEEP
         * clauses are each refused below, with a message that SQLUtils.unsupportedSqlString builds
         * from the node.
         */
        @Override
        public void visit(final AnalyticExpression analyticExpression) {
            throw new UnsupportedSQLException(analyticExpression);
        }

        @Override
        public void visit(final WithinGroupExpression withinGroupExpression) {
            throw new UnsupportedSQLException(withinGroupExpression);
        }

        @Override
        public void visit(final ExtractExpression extractExpression) {
            throw new UnsupportedSQLException(extractExpression);
        }

        @Override
        public void visit(final IntervalExpression intervalExpression) {
            throw new UnsupportedSQLException(intervalExpression);
        }

        @Override
        public void visit(final OracleHierarchicalExpression oracleHierarchicalExpression) {
            throw new UnsupportedSQLException(oracleHierarchicalExpression);
        }

        @Override
        public void visit(final RegExpMatchOperator regExpMatchOperator) {
            throw new UnsupportedSQLException(regExpMatchOperator);
        }

        @Override
        public void visit(final JsonExpression jsonExpression) {
            throw new UnsupportedSQLException(jsonExpression);
        }

        /**
         * @param regExpMySQLOperator
         */
        @Override
        public void visit(final RegExpMySQLOperator regExpMySQLOperator) {
            throw new UnsupportedSQLException(regExpMySQLOperator);
        }

        /**
         * @param userVariable
         */
        @Override
        public void visit(final UserVariable userVariable) {
            throw new UnsupportedSQLException(userVariable);
        }

        @Override
        public void visit(final NumericBind numericBind) {
            throw new UnsupportedSQLException(numericBind);
        }

        /**
         * @param keepExpression
         */
        @Override
        public void visit(final KeepExpression keepExpression) {
            throw new UnsupportedSQLException(keepExpression);
        }

        /**
         * @param expList
         */
        @Override
        public void visit(final ExpressionList expList) {
            // In the shown code this is reached from visit(InExpression) for the right-hand list;
            // each item is checked in order.
            this.context.push(expList);
            for (final Expression expr : expList.getExpressions()) {
                expr.accept(this);
            }
            this.context.pop();
        }

        @Override
        public void visit(final MultiExpressionList multiExpressionList) {
            throw new UnsupportedSQLException(multiExpressionList);
        }

        /**
         * @param orderBy
         */
        @Override
        public void visit(final OrderByElement orderBy) {
            // not having the null ordering, order ASC DESC is fine.
            final OrderByElement.NullOrdering nullOrdering = orderBy.getNullOrdering();
            // NULLS FIRST or NULLS LAST makes the element fail; ASC and DESC are accepted, and the
            // sort expression is then checked.
            if (nullOrdering != null) {
                final String msg = "Null ordering is not supported, '" + orderBy + "'.";
                throw new UnsupportedSQLException(msg);
            } else {
                orderBy.getExpression().accept(this);
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////
    // CONTENT CLASS                                                     //
    ///////////////////////////////////////////////////////////////////////

    private class Normalizer {

        /**
         * Entry point of normalization. It builds the catalog lookup, keyed by schema, then table,
         * then column name, through SQLUtils.convertToSqlColumn, plus two counters seeded from
         * SQLUtils.getTableSeq and getColumnSeq for the query. The lookup and both counters are
         * passed down into every nested subselect, so generated names across the whole query come
         * from the same two counters.
         */
        private void normalize(final PlainSelect ps, final JdbcCatalog<?> jCatalog) throws SQLException {

            // The Column objects held in this lookup are later renamed in place to the FROM alias
            // they are used under; see normalizeFromItem.
            final Map<String, Map<String, Map<String, Column>>> database = SQLUtils.convertToSqlColumn(jCatalog, ps, null);

            // tblSeq numbers generated table aliases (T plus a number) and colSeq numbers
            // generated column aliases (c plus a number).
            final SQLUtils.Sequence tblSeq = new SQLUtils.Sequence();
            tblSeq.set(SQLUtils.getTableSeq(ps, -1));
            final SQLUtils.Sequence colSeq = new SQLUtils.Sequence();
            colSeq.set(SQLUtils.getColumnSeq(ps, -1));

            normalizePlainSelect(ps, database, tblSeq, colSeq);
        }

        /**
         * FROM is processed first because it builds fromTables, the map from alias to that entry's
         * columns, which every later clause is qualified against. Select items come before GROUP
         * BY and ORDER BY, because those look up select items by alias, position or printed
         * expression and need the aliases and qualified expressions already in place.
         */
        private void normalizePlainSelect(final PlainSelect ps, final Map<String, Map<String, Map<String, Column>>> database, final SQLUtils.Sequence tblSeq, final SQLUtils.Sequence colSeq) throws SQLException {

            // Normalize FromItems() and create 'fromTables'
            final Map<String, Map<String, Column>> fromTables = normalizeFromItems(ps, database, tblSeq, colSeq);

            // Normalize select items and fill from << fromTables >>
            normalizeSelectItems(ps, fromTables, colSeq);

            // Normalize columns in WHERE.
            normalizeWhere(ps, fromTables);

            // Normalize columns in GROUP BY.
            normalizeGroupBy(ps, fromTables);

            // Normalize columns in HAVING.
            normalizeHaving(ps, fromTables);

            // Normalize columns in ORDER BY.
            normalizeOrderBy(ps, fromTables);
        }

        /**
         * Normalizes the inner select fully, then builds the columns the subselect exposes. There
         * is one new Column per select item, keyed case-insensitively by its alias, attached to a
         * table named by the subselect alias and typed by SQLUtils.getJdbcDataType. For example,
         * (SELECT e.a, e.b + 1 FROM emp e) T1 exposes T1.a and T1.c<n>.
         */
        private Map<String, Column> normalizeSubSelect(final SubSelect ss, final Map<String, Map<String, Map<String, Column>>> database, final SQLUtils.Sequence tblSeq, final SQLUtils.Sequence colSeq) throws SQLException {

            final Map<String, Column> table = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            final PlainSelect ps = (PlainSelect) ss.getSelectBody();

            normalizePlainSelect(ps, database, tblSeq, colSeq);

            for (final SelectItem si : ps.getSelectItems()) {
                // The cast holds and getAlias() is set, because normalizeSelectItems, run inside
                // normalizePlainSelect just above, replaced star items with SelectExpressionItems
                // and gave every item an alias.
                final SelectExpressionItem sei = (SelectExpressionItem) si;

                final String n = sei.getAlias().getName();
                // The map compares names ignoring case, so aliases x and X in one subselect count
                // as duplicates.
                if (table.containsKey(n)) {
                    final String msg = String.format("Duplicate output column name '%s' in subselect '%s'.", n, ss.getAlias().getName());
                    throw new SQLException(msg);
                }

                final Column c = new Column(new Table(ss.getAlias().getName()), n, SQLUtils.getJdbcDataType(sei.getExpression()));
                table.put(n, c);
            }

            // ORDER BY inside a subselect is allowed only together with TOP or LIMIT; (SELECT a
            // FROM t ORDER BY a) fails, but (SELECT a FROM t ORDER BY a LIMIT 5) is accepted.
            if (ps.getOrderByElements() != null && ps.getOrderByElements().size() > 0) {
                // Check if has TOP or LIMIT clause.
                if (ps.getTop() == null && ps.getLimit() == null) {
                    final String msg = String.format("Invalid SubSelect '%s', order by clause is invalid without top or limit clause.", ss.getAlias().getName());
                    throw new SQLException(msg);
                }
            }

            return table;
        }

        private Map<String, Map<String, Column>> normalizeFromItems(final PlainSelect ps, final Map<String, Map<String, Map<String, Column>>> database, final SQLUtils.Sequence tblSeq, final SQLUtils.Sequence colSeq) throws SQLException {
            // Fill in the schema of non-schema-qualified table names, e.g. "tn" to "sn.tn".
            for (final FromItem fi : SQLUtils.getChildFromItems(ps)) {
                // Schemas are filled in and existence is checked first, because normalizeFromItem
                // looks tables up by schema and name and expects both to be present.
                qualifyFromItem(fi, database);
            }

            // Process FromItems and fill 'fromTables'.
            final Map<String, Map<String, Column>> fromTables = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

            {
                // Entries are registered in FROM order, and each join's ON condition is qualified
                // right after its own right item is added. ON can therefore refer to that item and
                // to earlier ones, while a column found only in a later joined table is reported
                // as invalid.
                normalizeFromItem(ps.getFromItem(), database, tblSeq, colSeq, fromTables);

                if (ps.getJoins() != null) {
                    for (final Join j : ps.getJoins()) {
                        normalizeFromItem(j.getRightItem(), database, tblSeq, colSeq, fromTables);

                        if (j.getOnExpression() != null) {
                            // SQLUtils.normalizePredicate returns a rewritten expression. It is
                            // stored back before qualifying, so qualifyColumn changes the tree
                            // that stays on the join.
                            j.setOnExpression(SQLUtils.normalizePredicate(j.getOnExpression())); // Returns with normalized predicate.
                            qualifyColumn(j.getOnExpression(), fromTables);
                        }
                    }
                }
            }

            return fromTables;
        }

        private void normalizeFromItem(final FromItem fi, final Map<String, Map<String, Map<String, Column>>> database, final SQLUtils.Sequence tblSeq, final SQLUtils.Sequence colSeq, final Map<String, Map<String, Column>> fromTables) throws SQLException {
            if (fi instanceof Table) {
                final Table t = (Table) fi;
                // An unaliased table is aliased by its own name, so FROM emp registers under the
                // key emp.
                if (t.getAlias() == null) {
                    t.setAlias(new Alias(t.getName(), true));
                }

                // Relies on qualifyFromItem having set and checked the schema; the catalog's own
                // column map object is stored under the alias.
                fromTables.put(t.getAlias().getName(), database.get(t.getSchemaName()).get(t.getName()));

                // Renames the table of each catalog Column to the alias, so select items built
                // from these columns print as alias.column. These are the lookup's shared objects,
                // so they carry the alias of the latest registration of that catalog table.
                for (final Column c : database.get(t.getSchemaName()).get(t.getName()).values()) {
                    c.getTable().setName(t.getAlias().getName());
                }
            } else if (fi instanceof SubSelect) {
                final SubSelect ss = (SubSelect) fi;
                // An unaliased subselect is named T plus the next table counter value before it is
                // normalized, since normalizeSubSelect uses the alias for its columns and its
                // messages.
                if (fi.getAlias() == null || fi.getAlias().getName() == null) {
                    fi.setAlias(new Alias("T" + tblSeq.next()));
                }

                // Registers the subselect's computed column map under its alias; the inner select
                // is fully normalized by the time this returns.
                fromTables.put(ss.getAlias().getName(), normalizeSubSelect(ss, database, tblSeq, colSeq));
            } else {
                // Any other kind of FROM item is refused here.
                final String msg = SQLUtils.unsupportedSqlString(fi);
                throw new SQLException(msg);
            }
        }

        /**
         * Builds a new select list that replaces the old one. * expands to every column of every
         * FROM entry, t.* to the columns registered under t, and each expression item is qualified
         * and given an alias if it has none.
         */
        private void normalizeSelectItems(final PlainSelect ps, final Map<String, Map<String, Column>> fromTables, final SQLUtils.Sequence colSeq) throws SQLException {
            // Fill in 'Alias' names for Expressions that doesn't have one..
            // Replace 'AllColumns & AllTableColumns' with 'SelectExpressionItem'(s) instead.
            final List<SelectItem> siList = new ArrayList<>();
            for (final SelectItem si : ps.getSelectItems()) {
                if (si instanceof AllColumns) {
                    // Expansion follows fromTables, whose keys are sorted by alias ignoring case
                    // rather than by FROM order; FROM b, a yields a's columns before b's. Each new
                    // item holds the Column object from fromTables and is aliased by its map key.
                    for (final Entry<String, Map<String, Column>> tableEntry : fromTables.entrySet()) {
                        for (final Entry<String, Column> columnEntry : tableEntry.getValue().entrySet()) {
                            final SelectExpressionItem sei = new SelectExpressionItem(columnEntry.getValue());
                            sei.setAlias(new Alias(columnEntry.getKey(), true));
                            siList.add(sei);
                        }
                    }
                } else if (si instanceof AllTableColumns) {
                    // The qualifier of t.* is matched against the FROM aliases ignoring case; a
                    // name that is not among them fails.
                    final String tableName = ((AllTableColumns) si).getTable().getName();
                    final Map<String, Column> table = fromTables.get(tableName);
                    if (table == null) {
                        final String msg = String.format("Invalid table neam near '%s'.", si);
                        throw new SQLException(msg);
                    }
                    for (final Entry<String, Column> columnEntry : table.entrySet()) {
                        final SelectExpressionItem sei = new SelectExpressionItem(columnEntry.getValue());
                        sei.setAlias(new Alias(columnEntry.getKey(), true));
                        siList.add(sei);
                    }
                } else if (si instanceof SelectExpressionItem) {
                    // The expression's columns are qualified before any alias is chosen; a
                    // reference that matches no FROM entry, or matches several, throws here.
                    final SelectExpressionItem sei = (SelectExpressionItem) si;

                    // Qualify the referenced columns.
                    qualifyColumn(sei.getExpression(), fromTables);

                    // Default alias: a bare column keeps its column name, and anything else gets c
                    // plus the next column counter value. For example, SELECT e.name, salary * 12
                    // gets aliases name and c<n>. Explicit aliases are kept as written.
                    if (sei.getAlias() == null) {
                        Alias alias = null;

                        if (sei.getExpression() instanceof Column) {
                            alias = new Alias(((Column) sei.getExpression()).getColumnName(), true);
                        } else {
                            alias = new Alias("c" + colSeq.next(), true);
                        }

                        sei.setAlias(alias);
                    }

                    siList.add(sei);
                } else {
                    // Internal Error.
                    final String msg = SQLUtils.unsupportedSqlString(si);
                    throw new SQLException(msg);
                }
            }

            // Replace the current select items.
            ps.setSelectItems(siList);
        }

        /**
         * WHERE is rewritten by SQLUtils.normalizePredicate and stored back before its columns are
         * qualified, the same order as for ON.
         */
        private void normalizeWhere(final PlainSelect ps, final Map<String, Map<String, Column>> fromTables) throws SQLException {
            if (ps.getWhere() != null) {
                ps.setWhere(SQLUtils.normalizePredicate(ps.getWhere()));
                qualifyColumn(ps.getWhere(), fromTables);
            }
        }

        /**
         * Rewrites GROUP BY entries in place. A qualified column is checked, an unqualified name
         * that matches a select alias becomes that item's expression, a number is a 1-based select
         * position, and anything else is qualified. With SELECT d.name AS dn, both GROUP BY dn and
         * GROUP BY 1 become d.name.
         */
        private void normalizeGroupBy(final PlainSelect ps, final Map<String, Map<String, Column>> fromTables) throws SQLException {
            if (ps.getGroupByColumnReferences() == null) {
                return;
            }

            for (int i = 0; i < ps.getGroupByColumnReferences().size(); ++i) {
                final Expression expr = ps.getGroupByColumnReferences().get(i);
                if (expr instanceof Column) {
                    final Column c = (Column) expr;

                    if (c.getTable() != null && c.getTable().getName() != null) {
                        qualifyColumn(expr, fromTables);
                    } else {
                        // The alias lookup comes first, so a select alias wins over a FROM column
                        // of the same name. The select expression it copies was already qualified
                        // by normalizeSelectItems, so no further qualification follows.
                        final SelectExpressionItem sei = getSelectExpressionItemByAliasName(ps, c.getColumnName());
                        if (sei != null) {
                            ps.getGroupByColumnReferences().set(i, SQLUtils.clone(sei.getExpression()));
                        } else {
                            qualifyColumn(expr, fromTables);
                        }
                    }
                } else if (expr instanceof LongValue) {
                    // GROUP BY 2 takes the second select item; 0, negative or past-the-end
                    // positions throw in getSelectExpressionItemByIndex.
                    final SelectExpressionItem sei = getSelectExpressionItemByIndex(ps, (int) ((LongValue) expr).getValue());
                    ps.getGroupByColumnReferences().set(i, SQLUtils.clone(sei.getExpression()));
                } else {
                    qualifyColumn(expr, fromTables);
                }
            }
        }

        /**
         * Handled like WHERE. Since fromTables holds only FROM entries, a HAVING reference to a
         * select alias that is not also a column of some FROM entry fails as an invalid column.
         */
        private void normalizeHaving(final PlainSelect ps, final Map<String, Map<String, Column>> fromTables) throws SQLException {
            if (ps.getHaving() != null) {
                ps.setHaving(SQLUtils.normalizePredicate(ps.getHaving()));
                qualifyColumn(ps.getHaving(), fromTables);
            }
        }

        /**
         * Rewrites ORDER BY to refer to select items by alias where it can. An unqualified name
         * that already matches a select alias is left alone, and a number becomes the alias at
         * that 1-based position. Any other expression is qualified and, if it prints the same as a
         * select item's expression, ignoring case and outer parentheses, is replaced by that
         * item's alias.
         */
        private void normalizeOrderBy(final PlainSelect ps, final Map<String, Map<String, Column>> fromTables) throws SQLException {
            if (ps.getOrderByElements() == null) {
                return;
            }

            for (int i = 0; i < ps.getOrderByElements().size(); ++i) {
                final OrderByElement obe = ps.getOrderByElements().get(i);
                // Outer parentheses are stripped before any test, so ORDER BY (x) is treated like
                // ORDER BY x.
                final Expression expr = SQLUtils.trimParenthesis(obe.getExpression());
                if (expr instanceof Column) {
                    final Column c = (Column) expr;

                    if (c.getTable() == null || c.getTable().getName() == null) {
                        final SelectExpressionItem sei = getSelectExpressionItemByAliasName(ps, c.getColumnName());
                        if (sei != null) {
                            continue; // Already refers to a select item, no need to replace.
                        }
                    }
                }

                String aliasName = null;
                if (expr instanceof LongValue) {
                    // Positions are 1-based, so with SELECT a, b + 1 the clause ORDER BY 2 becomes
                    // ORDER BY c<n>; out-of-range positions throw.
                    aliasName = getAliasNameByColumnIndex(ps, (int) ((LongValue) expr).getValue());
                } else {
                    qualifyColumn(expr, fromTables); // Throws if a column cannot be resolved.
                    // The printed forms are compared after qualification, so ORDER BY salary
                    // matches the select item e.salary once salary has been resolved to e.
                    aliasName = getAliasNameByExpression(ps, expr);
                }

                // When no alias is found, the element keeps the expression it already has.
                if (aliasName != null) {
                    final Column c = new Column(aliasName);
                    obe.setExpression(c);
                }
            }
        }

        /**
         * Checks a table reference against the catalog lookup and fills in its schema; a non-table
         * item such as a subselect is skipped.
         */
        private void qualifyFromItem(final FromItem fi, final Map<String, Map<String, Map<String, Column>>> database) throws SQLException {
            if (fi instanceof Table == false) {
                return;
            }

            final Table t = (Table) fi;
            String sn = null;

            // An unqualified name is searched in every schema, ignoring case. A match in two
            // schemas is ambiguous ('Arbitrary table') and no match is invalid; orders present in
            // both sales and archive fails, while sales.orders is accepted.
            if (t.getSchemaName() == null) {
                for (final Entry<String, Map<String, Map<String, Column>>> schemaEntry : database.entrySet()) {
                    for (final Entry<String, Map<String, Column>> tableEntry : schemaEntry.getValue().entrySet()) {
                        if (tableEntry.getKey().equalsIgnoreCase(t.getName())) {
                            if (sn != null) {
                                final String msg = String.format("Arbitrary table '%s'.", t);
                                throw new SQLException(msg);
                            }
                            sn = schemaEntry.getKey();
                        }
                    }
                }

                if (sn == null) {
                    final String msg = String.format("Invalid table '%s'.", t);
                    throw new SQLException(msg);
                }

                // The stored schema name is the catalog key, while the table name keeps the
                // spelling written in the query.
                t.setSchemaName(sn);
            } else {
                // A qualified name must name an existing schema and a table within it; these
                // lookups use the catalog maps' own key comparison rather than the ignore-case
                // scan above.
                if (database.get(t.getSchemaName()) == null) {
                    final String msg = String.format("Invalid schema '%s'.", t.getSchemaName());
                    throw new SQLException(msg);
                }

                if (database.get(t.getSchemaName()).get(t.getName()) == null) {
                    final String msg = String.format("Invalid table '%s'.", t);
                    throw new SQLException(msg);
                }
            }
        }

        /**
         * Resolves every column that SQLUtils.getRefColumns finds in the expression against
         * fromTables, then copies the JDBC type of the matching source column onto it. The Column
         * nodes are changed in place.
         */
        private void qualifyColumn(final Expression expr, final Map<String, Map<String, Column>> fromTables) throws SQLException {
            // Find and change column.
            for (final Column c : SQLUtils.getRefColumns(expr)) {
                // A qualified column must name a FROM alias and one of that entry's columns. The
                // qualifier is checked as written, so after FROM emp e the reference emp.x fails
                // as an invalid table.
                if (c.getTable() != null && c.getTable().getName() != null) {
                    if (fromTables.get(c.getTable().getName()) == null) {
                        final String msg = String.format("Invalid table '%s'.", c.getTable());
                        throw new SQLException(msg);
                    } else if (fromTables.get(c.getTable().getName()).get(c.getColumnName()) == null) {
                        final String msg = String.format("Invalid column '%s'.", c);
                        throw new SQLException(msg);
                    }
                } else {
                    String tn = null;

                    // An unqualified column is looked for in every FROM entry; two hits make it
                    // ambiguous ('Arbitrary column') and none makes it invalid. With FROM emp e
                    // JOIN dept d, an id in both fails, while salary, found only in e, becomes
                    // e.salary.
                    for (final Entry<String, Map<String, Column>> tableEntry : fromTables.entrySet()) {
                        if (tableEntry.getValue().containsKey(c.getColumnName())) {
                            if (tn != null) {
                                final String msg = String.format("Arbitrary column '%s'.", c.getColumnName());
                                throw new SQLException(msg);
                            }
                            tn = tableEntry.getKey();
                        }
                    }

                    if (tn == null) {
                        final String msg = String.format("Invalid column '%s'.", c);
                        throw new SQLException(msg);
                    }

                    // The new qualifier is a Table holding only the alias name, with no schema.
                    c.setTable(new Table(tn));
                }

                // Both branches leave a table name that is a key of fromTables and a column
                // present under it, so this lookup finds the source column.
                c.setJdbcDataType(fromTables.get(c.getTable().getName()).get(c.getColumnName()).getJdbcDataType());
            }
        }

        /**
         * Returns the first select item, in select order, whose alias equals the name ignoring
         * case, or, for an unaliased bare column, whose column name equals it exactly; returns
         * null when none matches.
         */
        private SelectExpressionItem getSelectExpressionItemByAliasName(final PlainSelect ps, final String aliasName) {
            for (final SelectItem si : ps.getSelectItems()) {
                if (si instanceof SelectExpressionItem) {
                    final SelectExpressionItem sei = (SelectExpressionItem) si;

                    if (sei.getAlias() != null) {
                        if (sei.getAlias().getName().equalsIgnoreCase(aliasName)) {
                            return sei;
                        }
                    } else if (sei.getExpression() instanceof Column) {
                        if (((Column) sei.getExpression()).getColumnName().equals(aliasName)) {
                            return sei;
                        }
                    }
                }
            }

            return null;
        }

        /**
         * Maps a 1-based GROUP BY position to its select item. With three items, 0 fails with '0 <
         * 1' and 4 fails with '4 > 3'. The cast holds after normalizeSelectItems, which leaves
         * only SelectExpressionItems in the list.
         */
        private SelectExpressionItem getSelectExpressionItemByIndex(final PlainSelect ps, final int index) throws SQLException {
            if (index < 1) {
                final String msg = String.format("Index out of bound, %d < 1.", index);
                throw new SQLException(msg);
            }

            if (index > ps.getSelectItems().size()) {
                final String msg = String.format("Index out of bound, %d > %d.", index, ps.getSelectItems().size());
                throw new SQLException(msg);
            }

            return (SelectExpressionItem) ps.getSelectItems().get(index - 1);
        }

        /**
         * Returns the alias of the first select item whose expression prints the same as expr,
         * ignoring case and outer parentheses, or its column name if it is an unaliased bare
         * column; returns null when nothing matches.
         */
        private String getAliasNameByExpression(final PlainSelect ps, final Expression expr) {
            for (final SelectItem si : ps.getSelectItems()) {
                if (si instanceof SelectExpressionItem == false) {
                    continue;
                }

                final SelectExpressionItem sei = (SelectExpressionItem) si;
                if (sei.getExpression() != null && expr != null && SQLUtils.trimParenthesis(sei.getExpression()).toString().equalsIgnoreCase(SQLUtils.trimParenthesis(expr).toString())) {
                    if (sei.getAlias() != null) {
                        return sei.getAlias().getName();
                    } else if (sei.getExpression() instanceof Column) {
                        return ((Column) sei.getExpression()).getColumnName();
                    }
                }
            }

            return null;
        }

        /**
         * Applies the same 1-based bounds as getSelectExpressionItemByIndex and returns that
         * item's alias, falling back to its column name, or null.
         */
        private String getAliasNameByColumnIndex(final PlainSelect ps, final int index) throws SQLException {
            if (index < 1) {
                final String msg = String.format("Index out of bound, %d < 1.", index);
                throw new SQLException(msg);
            } else if (index > ps.getSelectItems().size()) {
                final String msg = String.format("Index out of bound, %d > %d.", index, ps.getSelectItems().size());
                throw new SQLException(msg);
            }

            final SelectExpressionItem sei = (SelectExpressionItem) ps.getSelectItems().get(index - 1);

            if (sei.getAlias() != null) {
                return sei.getAlias().getName();
            } else if (sei.getExpression() instanceof Column) {
                return ((Column) sei.getExpression()).getColumnName();
            }

            return null;
        }
    }

    ///////////////////////////////////////////////////////////////////////
    // INNER CLASS                                                       //
    ///////////////////////////////////////////////////////////////////////

    private static class UnsupportedSQLException extends RuntimeException {

        private static final long serialVersionUID = 1L;

        /**
         * Carries a message the visitor wrote itself to explain the refusal.
         */
        private UnsupportedSQLException(final String msg) {
            super(msg);
        }

        /**
         * Builds the message from the refused node through SQLUtils.unsupportedSqlString. A String
         * argument selects the constructor above by overload resolution, so only non-String nodes
         * arrive here.
         */
        private UnsupportedSQLException(final Object obj) {
            super(SQLUtils.unsupportedSqlString(obj));
        }
    }
}
