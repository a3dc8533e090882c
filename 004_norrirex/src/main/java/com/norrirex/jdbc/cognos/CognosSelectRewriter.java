/*
 * Restructures a parsed SELECT tree in place into nested sub-selects that the connected catalog's
 * data source can run. The public rewrite entry first handles environment variables and the case
 * with no link-column references. It then walks the tree bottom-up. At each level, eligible
 * sub-selects are flattened into the parent (pullUpTables with its before and after helpers), runs
 * of plain tables are wrapped into generated sub-selects by the relational or multidimensional
 * strategy, and at the top every sub-select finally gets a distinct alias. Generated aliases T<n>
 * and c<n> come from two Sequence counters shared by the whole pass, and the link column from the
 * server settings marks the dummy join predicates that decide what may be pulled up or merged.
 */
package com.norrirex.jdbc.cognos;

import com.norrirex.jdbc.ASelectRewriter;
import com.norrirex.jdbc.IExpressionRewriter;
import com.norrirex.jdbc.ISelectRewriter;
import com.norrirex.jdbc.SQLUtils;
import com.norrirex.jdbc.SQLUtils.Sequence;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.select.SubSelect;

class CognosSelectRewriter extends ASelectRewriter implements ISelectRewriter {

	/**
	 * Client whose connection and catalog supply the settings, the query type and the table
	 * metadata that isReportTable reads.
	 */
	private final CognosClient cogClient;
	/**
	 * Settings of the client's connection, cast to the concrete settings type; their server part
	 * gives the link column name used in every dummy-predicate check.
	 */
	private final CognosConnectionSettings connSettings;
	/**
	 * Query type of the catalog, read once at construction; it picks the rewrite strategy and
	 * changes how getApplicablePredicate filters WHERE conjuncts.
	 */
	private final DataSourceQueryType dsQueryType;
	
	CognosSelectRewriter(CognosClient cogClient) throws SQLException {
		this.cogClient = cogClient;
		this.connSettings = (CognosConnectionSettings)this.cogClient.getConnection().getConnectionSettings();
		dsQueryType = this.cogClient.getCatalog().getDataSourceQueryType();
	}

    /**
     * Synchronized entry point that mutates ps in place. When the inherited refColumns check
     * returns false for the link column, the statement is turned into a dual-table query and
     * nothing else is restructured. Otherwise the two counters are set from SQLUtils.getTableSeq
     * and getColumnSeq on this statement, and those same two objects are then passed through every
     * level of the recursion, so each generated name is drawn from one running count.
     */
    @Override
    public synchronized void  rewrite(PlainSelect ps)
    throws SQLException {
        super.replaceEnvVariables(this.cogClient.getConnection(), ps);
        String linkColumnName = this.connSettings.getServer().getLinkColumnName();
        
        if(this.refColumns(ps, linkColumnName) == false) {
            this.changeToDualTable(ps, linkColumnName);
            return;
        }

        Sequence tableSeq = new Sequence();
        tableSeq.set(SQLUtils.getTableSeq(ps, -1));
        Sequence columnSeq = new Sequence();
        columnSeq.set(SQLUtils.getColumnSeq(ps, -1));

        rewrite(null, ps, tableSeq, columnSeq);
    }

	/**
	 * Handles one level only after all of its direct sub-selects, so children are already in their
	 * final shape when the parent pulls them up or merges around them. Per level, sub-selects are
	 * pulled up first, then the level is restructured by query type, then dummy parts are stripped
	 * from mixed ON expressions. Only the outermost call, where outerPS is null, renames
	 * sub-selects, because that walk covers the whole tree and needs every alias.
	 */
	private void rewrite(PlainSelect outerPS, PlainSelect ps, Sequence tableSeq, Sequence columnSeq)
    throws SQLException {
        for(FromItem fi : SQLUtils.getChildFromItems(ps)) {
            if(fi instanceof SubSelect) {
                // Children get ps as their outer select; the cast requires the sub-select body to
                // be a PlainSelect.
                this.rewrite(ps, (PlainSelect)((SubSelect)fi).getSelectBody(), tableSeq, columnSeq);
            }
        }

        this.pullUpTables(ps, tableSeq, columnSeq);
        
        switch(this.dsQueryType) {
            case relational:
                rewriteRelational(outerPS, ps, tableSeq, columnSeq);
                break;
            case multidimensional:
                rewriteMultiDimensional(outerPS, ps, tableSeq, columnSeq);
                break;
            default:
                throw new SQLException("Unexpected DataSourceQueryType " + this.dsQueryType);
        }

        // Runs after the strategy step because reordering and merging use the dummy link
        // predicates to decide which joins may be combined.
        this.removeDummyPredictes(ps);

        if(outerPS == null) {
            this.renameSubSelects(null, ps, tableSeq);
        }
    }
    
    /**
     * Flattens sub-selects of this level into it when shouldPullUp allows. A FROM sub-select is
     * always checked, but a joined sub-select only when its ON is a dummy link predicate. Inner
     * table names are made unique against tableNames before the move. Afterwards, parent
     * references to the sub-select alias are replaced by the inner select expressions. firstJ and
     * lastJ bound the joins present on entry, so joins brought up from an inner select are not
     * examined again.
     */
    private void pullUpTables(PlainSelect ps, Sequence tableSeq, Sequence columnSeq)
    throws SQLException {
        // An empty list lets inner joins be inserted with addAll; if it is still empty at the end
        // it is set back to null.
        if(ps.getJoins() == null) {
            ps.setJoins(new ArrayList<Join>());
        }
        int firstJ = 0;
        int lastJ = ps.getJoins().size()-1;

        // Reference names used at this level: alias, else table name, upper-cased.
        // beforePullUpTables checks the inner names against this set.
        TreeSet<String> tableNames = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        tableNames.add(getRefTableName(ps.getFromItem()));
        for(Join j : ps.getJoins()) {
          tableNames.add(getRefTableName(j.getRightItem()));
        }

        // Only a table or a sub-select may be the FROM item; anything else raises SQLException
        // below.
        if(ps.getFromItem() instanceof Table) {
            //OK
        }
        else if(ps.getFromItem() instanceof SubSelect) {
            SubSelect ss = (SubSelect)ps.getFromItem();
            if(this.shouldPullUp(ss)) {
                this.beforePullUpTables(ps, ss, tableSeq, tableNames);
                PlainSelect sps = (PlainSelect)ss.getSelectBody();
                ps.setFromItem(sps.getFromItem());

                if(sps.getJoins() != null) {
                    // Inner joins go in front of the existing ones, right after the new FROM
                    // table, and the range of original joins shifts by the same count; for
                    // example, two inner joins move firstJ from 0 to 2.
                    ps.getJoins().addAll(0, sps.getJoins());
                    firstJ += sps.getJoins().size();
                    lastJ += sps.getJoins().size();
                }
                this.afterPullUpTables(ps, ss);
                
                // The sub-select alias no longer names any item here, so it is freed for later
                // collision checks.
                tableNames.remove(ss.getAlias().getName().toUpperCase());
            }
        }
        else {
            throw new SQLException(SQLUtils.unsupportedSqlString(ps.getFromItem()));
        }
        
        if(ps.getJoins() != null) {
            for(int i=firstJ; i<=lastJ; i++) {
               Join j = ps.getJoins().get(i);
               if(j.getRightItem() instanceof Table) {
                   //OK
               }
               else if(j.getRightItem() instanceof SubSelect) {
                   SubSelect ss = (SubSelect)j.getRightItem();
                   // Only a sub-select linked purely by the link column qualifies; one joined by
                   // any other condition, or holding user joins, summaries or grouping, stays as
                   // it is.
                   if(!SQLUtils.isDummyPredicate(ps, j.getOnExpression(), this.connSettings.getServer().getLinkColumnName()) || 
                           !this.shouldPullUp(ss)) {
                       continue;
                   }

                   this.beforePullUpTables(ps, ss, tableSeq, tableNames);
                   
                   PlainSelect sps = (PlainSelect)ss.getSelectBody();
                   
                   // The sub-select's join is replaced by an inner join to its FROM item, and the
                   // link equality between the two link columns is kept as its condition.
                   Join newJ = new Join();
                   newJ.setRightItem(sps.getFromItem());
                   newJ.setInner(true);
                   newJ.setOnExpression(null);
                   
                   Column col1 = null, col2= null;
                   // Of the link-column references in the old ON, the one qualified by the
                   // sub-select alias becomes the right side and the other the left side. Because
                   // newJ is already in the parent's join list when afterPullUpTables runs, that
                   // right side is then swapped for the inner select expression behind the alias.
                   for(Column col : SQLUtils.getRefColumns(j.getOnExpression())) {
                       if(col.getColumnName().equalsIgnoreCase(this.connSettings.getServer().getLinkColumnName())) {
                           if(col.getTable().getName().equalsIgnoreCase(ss.getAlias().getName())) {
                               col2 = col;
                           }
                           else {
                               col1 = col;
                           }
                       }
                   }
                   EqualsTo eq = new EqualsTo();
                   eq.setLeftExpression(col1);
                   eq.setRightExpression(col2);
                   newJ.setOnExpression(eq);
                   
                   tableNames.remove(ss.getAlias().getName().toUpperCase());

                   // The new join takes the old position, and the inner joins follow it. i moves
                   // to the last inserted join and lastJ grows by the same count. For example, an
                   // old join at index 1 with two inner joins puts them at 2 and 3, sets i to 3,
                   // and the loop resumes at 4.
                   ps.getJoins().set(i, newJ);
                   if(sps.getJoins() != null) {
                       ps.getJoins().addAll(i + 1, sps.getJoins());
                       i += sps.getJoins().size();
                       lastJ += sps.getJoins().size();
                   }

                   this.afterPullUpTables(ps, ss);
                   tableNames.remove(ss.getAlias().getName().toUpperCase());
               }
               else {
                   throw new SQLException(SQLUtils.unsupportedSqlString(j.getRightItem()));
               }
            }
        }
        
        // A join list left empty is put back to null, the form the null checks in this class
        // expect.
        if(ps.getJoins().size() == 0) {
            ps.setJoins(null);
        }
    }

    /**
     * A sub-select can be flattened only when it is a PlainSelect whose joins all use dummy link
     * predicates and which has no summary select expression and no GROUP BY. Flattening an
     * aggregating select would change its rows. Any body other than a PlainSelect raises
     * SQLException instead of returning false.
     */
    private boolean shouldPullUp(SubSelect ss)
    throws SQLException {
        PlainSelect sps = null;
        if(ss.getSelectBody() instanceof PlainSelect) {
            sps = (PlainSelect)ss.getSelectBody();

            if(sps.getJoins() != null && sps.getJoins().size() > 0) {
                for(Join j : sps.getJoins()) {
                    if(!SQLUtils.isDummyPredicate(sps, j.getOnExpression(), this.connSettings.getServer().getLinkColumnName())){
                        return false;
                    }
                }
            }
            
            for(SelectItem si : sps.getSelectItems()) {
                if(si instanceof SelectExpressionItem) {
                    if(SQLUtils.isSummary(((SelectExpressionItem)si).getExpression())) {
                        return false;
                    }
                }
            }
            
            if(sps.getGroupByColumnReferences() != null && sps.getGroupByColumnReferences().size() > 0) {
                return false;
            }
            return true;
        }
        throw new SQLException(SQLUtils.unsupportedSqlString(ss.getSelectBody()));
    }

    /**
     * Gives each FROM item of the inner select a reference name not yet used in the parent, then
     * requalifies inner columns to match. A clashing table first falls back to its own upper-cased
     * name, which drops the alias. If that also clashes, or the item is a sub-select, it gets
     * T<n>. For example, if the parent uses A and the inner select has SALES aliased A, the alias
     * becomes SALES and A.QTY inside becomes SALES.QTY; if SALES is taken too, a name such as T5
     * is used.
     */
    private void beforePullUpTables(PlainSelect ps, SubSelect ss, Sequence tableSeq, TreeSet<String> tableNames)
    throws SQLException {
        PlainSelect sps = (PlainSelect)ss.getSelectBody();
        TreeMap<String, String> tableMap = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        for(FromItem fi : SQLUtils.getChildFromItems(sps)) {
            String oldTN = getRefTableName(fi);
            String newTN = oldTN;
            
            if(tableNames.contains(newTN)) {
                if(fi instanceof Table) {
                    newTN = ((Table)fi).getName().toUpperCase();
                    if(tableNames.contains(newTN)) {
                        newTN = "T"+tableSeq.next();
                    }
                }
                else {
                    newTN = "T"+tableSeq.next();
                }
            }
            
            if(!oldTN.equalsIgnoreCase(newTN)) {
                tableMap.put(oldTN, newTN);
                fi.setAlias(new Alias(newTN, true));
            }

            // Each chosen name is added, so later items of the same inner select are checked
            // against it too.
            tableNames.add(newTN);
        }
        
        // The map ignores case, so qualifiers written a or A both follow the rename; columns of
        // unrenamed tables stay untouched.
        for(Column c : SQLUtils.getRefColumns(sps)) {
            String newName = tableMap.get(c.getTable().getName()); 
            if(newName != null) {
                c.getTable().setName(newName);
            }
        }
    }
    
    /**
     * Replaces each parent reference to the flattened sub-select alias with the inner select
     * expression it named. The map key is the item's alias, else the column name of a bare column.
     * Any other unaliased item, or an item that is not a SelectExpressionItem, raises
     * SQLException. For example, inner PRICE*QTY AS AMOUNT turns the parent's S.AMOUNT into
     * PRICE*QTY, qualified by the already renamed inner tables.
     */
    private void afterPullUpTables(PlainSelect ps, SubSelect ss)
    throws SQLException {
        PlainSelect sps = (PlainSelect)ss.getSelectBody();
        final String subSelectName = ss.getAlias().getName().toUpperCase();
        
        // Build mapping list
        final TreeMap<String, Expression> columnMap = new TreeMap<String, Expression>(String.CASE_INSENSITIVE_ORDER);
        for(SelectItem si : sps.getSelectItems()) {
            if(si instanceof SelectExpressionItem) {
                SelectExpressionItem sei = (SelectExpressionItem)si;                
                Expression expr = sei.getExpression();
                
                if(sei.getAlias() != null) {
                    columnMap.put(sei.getAlias().getName().toUpperCase(), expr);
                }
                else if(expr instanceof Column) {
                    columnMap.put(((Column)expr).getColumnName().toUpperCase(), expr);
                }
                else {
                    throw new SQLException(String.format("Alias name is missing: %s.", sei));
                }
            }
            else {
                throw new SQLException(SQLUtils.unsupportedSqlString(si));
            }
        }
        
        // Rewriter applied to each clause below. It replaces only columns whose qualifier equals
        // the sub-select alias, ignoring case, and returns any other expression unchanged;
        // reaching nested parts is left to SQLUtils.rewriteExpression.
        IExpressionRewriter rewriter = new IExpressionRewriter() {
            @Override
            public Expression rewrite(Expression expr)
            throws SQLException {
                if(expr == null) {
                    return null;
                }

                if(expr instanceof Column) {
                    Column col = (Column)expr;

                    if(!col.getTable().getName().equalsIgnoreCase(subSelectName)) {
                        return col;
                    }
                    // Lookup is by column name alone, ignoring case, which matches the keys built
                    // above.
                    return columnMap.get(col.getColumnName());
                }
                else {
                    return expr;
                }
            }
        };
        
        // Column references in select items
        for(SelectItem si : ps.getSelectItems()) {
            if(si instanceof SelectExpressionItem) {
                SelectExpressionItem sei = (SelectExpressionItem)si;
            	sei.setExpression(SQLUtils.rewriteExpression(rewriter, sei.getExpression()));
            }
            else {
                throw new SQLException(SQLUtils.unsupportedSqlString(si));
            }
        }
            
        // Column references in joins
        if(ps.getJoins() != null) {
            for(Join j : ps.getJoins()) {
                j.setOnExpression(SQLUtils.rewriteExpression(rewriter, j.getOnExpression()));
            }
        }
            
        // Column references in predicate        
        List<Expression> l = new ArrayList<Expression>();
        // The inner WHERE loses its select once the tables move up, so its conjuncts are appended
        // to the parent's and the combined condition is rewritten in one pass.
        if(ps.getWhere() != null) {
            l.addAll(SQLUtils.splitPredicates(ps.getWhere()));
        }
        if(sps.getWhere() != null) {
            l.addAll(SQLUtils.splitPredicates(sps.getWhere()));
        }
        if(l.size() != 0) {
        	Expression where = SQLUtils.rewriteExpression(rewriter, SQLUtils.concatPredicates(l));
            ps.setWhere(where);
        }

        // Column references in having
        ps.setHaving(SQLUtils.rewriteExpression(rewriter, ps.getHaving()));
        
        // Column references in group by
        if(ps.getGroupByColumnReferences() != null) {
            for(int i=0; i<ps.getGroupByColumnReferences().size(); i++) {
                ps.getGroupByColumnReferences().set(i, SQLUtils.rewriteExpression(rewriter, ps.getGroupByColumnReferences().get(i)));
            }
        } 

        // Column references in order by; unqualified columns are left as they are
        if(ps.getOrderByElements() != null) {
            for(int i=0; i<ps.getOrderByElements().size(); i++) {
                OrderByElement obe = ps.getOrderByElements().get(i);
                if(obe.getExpression() instanceof Column) {
                    Column col = (Column)obe.getExpression();
                    if(col.getTable() == null || col.getTable().getName() == null) {
                        continue;
                    }
                }
                obe.setExpression(SQLUtils.rewriteExpression(rewriter, obe.getExpression()));
            }
        } 
    }
    
    /**
     * Decides whether this level needs restructuring, then wraps runs of plain tables into
     * generated sub-selects and finally folds sub-selects two at a time. Merging is skipped when
     * there are no report tables and either only plain tables with nothing but link joins, or no
     * plain tables and one or two sub-selects. With report tables present, it is skipped when no
     * plain table sits beside them. For example, two tables joined only by link predicates stay as
     * they are.
     */
    private void rewriteRelational(PlainSelect outerPS, PlainSelect ps, Sequence tableSeq, Sequence columnSeq)
    throws SQLException {
        List<String> tableNames = new ArrayList<String>();
        List<String> subSelectNames = new ArrayList<String>();
        List<String> reportNames = new ArrayList<String>();
        boolean hasUserJoins = false;
        
        for(FromItem fi : SQLUtils.getChildFromItems(ps)) {
            if(fi instanceof Table) {
                if(isReportTable((Table)fi)) {
                    reportNames.add(getRefTableName(fi));
                }
                else {
                    tableNames.add(getRefTableName(fi));
                }
            }
            else if(fi instanceof SubSelect) {
                subSelectNames.add(getRefTableName(fi));
            }
            else {
                throw new SQLException(SQLUtils.unsupportedSqlString(fi));
            }
        }

        if(ps.getJoins() != null) {
            for(Join j : ps.getJoins()) {
                // A join counts as a user join when its ON is anything other than a dummy link
                // predicate; one such join is enough.
                if(!SQLUtils.isDummyPredicate(ps, j.getOnExpression(), this.connSettings.getServer().getLinkColumnName())) {
                    hasUserJoins = true;
                    break;
                }
            }
        }
        
        boolean skipMerge = false;
        if(reportNames.size() == 0) {
            if (tableNames.size() > 0 && subSelectNames.size() == 0) {
                if (hasUserJoins == false) {
                    skipMerge = true;
                }
            }
            else if(tableNames.size() == 0 && subSelectNames.size() > 0 && subSelectNames.size() <= 2) {
                skipMerge = true;
            }
        }
        else
            if(tableNames.size() == 0) {
                skipMerge = true;
            }
        
        if(!skipMerge) {
            // Reordering needs at least one plain table and more than one FROM item in all, for
            // example one table plus one sub-select.
            if(tableNames.size() > 0 && tableNames.size()+subSelectNames.size()+reportNames.size() > 1) {
                this.reOrgTables(ps);
            }

            // Each mergeTables call wraps one run of tables, so the list is rebuilt from the
            // current items until no plain non-report table remains at this level.
            while(tableNames.size()>0) {
                this.mergeTables(ps, tableSeq, columnSeq);
                // Refresh other's table list
                tableNames.clear();
                for(FromItem fi : SQLUtils.getChildFromItems(ps)) {
                    if(fi instanceof Table && !isReportTable((Table)fi)) {
                        tableNames.add(getRefTableName(fi));
                    }
                }
            } 

            // Folds the remaining items into nested sub-selects until at most one join is left.
            this.mergeSubSelects(ps, tableSeq, columnSeq);    
        }
    }
    
    /**
     * Same shape as the relational strategy, but with its own skip rules and no final folding of
     * sub-selects. Merging is skipped when no plain table is present. It is also skipped for a
     * nested select with no user join, no summary select expression, no GROUP BY and no
     * sub-select.
     */
    private void rewriteMultiDimensional(PlainSelect outerPS, PlainSelect ps, Sequence tableSeq, Sequence columnSeq)
    throws SQLException {
        List<String> tableNames = new ArrayList<String>();
        List<String> subSelectNames = new ArrayList<String>();
        List<String> reportNames = new ArrayList<String>();
        boolean hasUserJoins = false;
        boolean hasSummaries = false;
        boolean hasGroups = false;
        
        for(FromItem fi : SQLUtils.getChildFromItems(ps)) {
            if(fi instanceof Table) {
                if(isReportTable((Table)fi)) {
                    reportNames.add(getRefTableName(fi));
                }
                else {
                    tableNames.add(getRefTableName(fi));
                }
            }
            else if(fi instanceof SubSelect) {
                subSelectNames.add(getRefTableName(fi));
            }
            else {
                throw new SQLException(SQLUtils.unsupportedSqlString(fi));
            }
        }
        
        if(ps.getJoins() != null) {
            for(Join j : ps.getJoins()) {
                if(!SQLUtils.isDummyPredicate(ps, j.getOnExpression(), this.connSettings.getServer().getLinkColumnName())) {
                    hasUserJoins = true;
                    break;
                }
            }
        }

        for(SelectItem si : ps.getSelectItems()) {
            // Every select item is cast to SelectExpressionItem here, so the list may hold only
            // that kind.
            if(SQLUtils.isSummary(((SelectExpressionItem)si).getExpression())) {
                hasSummaries = true;
                break;
            }
        }
        if(ps.getGroupByColumnReferences() != null && ps.getGroupByColumnReferences().size() > 0) {
            hasGroups = true;
        }
        
        boolean skipMerge = false;
        if(tableNames.size() == 0) {
            skipMerge = true;
        }
        else if(outerPS != null && !hasUserJoins && !hasSummaries && !hasGroups) {
            // Both parts hold exactly when the sub-select list is empty, because a zero total of
            // sub-selects and report tables already implies no sub-selects.
            if (subSelectNames.size() == 0 || (subSelectNames.size() + reportNames.size() == 0)) {
                skipMerge = true;
            }
        }
        
        if(!skipMerge) {
            // Unlike the relational strategy, reordering needs only some join to exist beside a
            // plain table.
            if(ps.getJoins() != null && ps.getJoins().size() > 0 && tableNames.size() > 0) {
                this.reOrgTables(ps);
            }

            while(tableNames.size() > 0) {
                this.mergeTables(ps, tableSeq, columnSeq);
                // Refresh other's table list
                tableNames.clear();
                for(FromItem fi : SQLUtils.getChildFromItems(ps)) {
                    if(fi instanceof Table) {
                        tableNames.add(getRefTableName(fi));
                    }
                }
            }                    
        }
    }

    // Re-orgnize tables and join order
    private void reOrgTables(PlainSelect ps)
    throws SQLException {
        // Initialize cluster tables
        List<LinkedHashMap<String, FromItem>> clusterTables = new ArrayList<LinkedHashMap<String,FromItem>>();
        // Sorts the FROM items into clusters, starting with the FROM item. A table joined by a
        // dummy link predicate is added to the cluster holding the table on the other side of that
        // equality. A table with any other ON, or a sub-select, starts a new cluster. For example,
        // FROM A, then X joined on a user condition, then B joined on the link of A and B, gives
        // clusters {A, B} and {X}, so the join order becomes B, X.
        FromItem fi = null;
        String tn = null;
        LinkedHashMap<String, FromItem> tnMap = null;
        fi = ps.getFromItem();
        tn = getRefTableName(fi);
        tnMap = new LinkedHashMap<String, FromItem>();
        tnMap.put(tn, fi);
        clusterTables.add(tnMap);
        
        // Add tables to clusters
        for(Join j : ps.getJoins()) {
            fi = j.getRightItem();
            tn = getRefTableName(fi);
            tnMap = null;

            if(fi instanceof Table) {
                if(SQLUtils.isDummyPredicate(ps, j.getOnExpression(), this.connSettings.getServer().getLinkColumnName())) {
                    // The dummy predicate is read as an equality of two columns; the side not
                    // qualified by this table names the table to link to.
                    EqualsTo expr = (EqualsTo)j.getOnExpression();
                    String otn = ((Column)expr.getLeftExpression()).getTable().getName().toUpperCase();
                    
                    if(otn.equalsIgnoreCase(tn)) {
                        otn = ((Column)expr.getRightExpression()).getTable().getName().toUpperCase();
                    }
                    
                    for(LinkedHashMap<String, FromItem> m : clusterTables) {
                        if(m.containsKey(otn)) {
                            tnMap = m;
                            break;
                        }
                    }
                    
                    if(tnMap != null) {
                        tnMap.put(tn, fi);
                    }
                    else {
                        // The linked table must already be in a cluster, which means it is the
                        // FROM item or came in an earlier join; otherwise the join cannot be
                        // placed.
                        throw new SQLException(String.format("Invalid join on expression near '%s'.", j));
                    }
                }
                else {
                    tnMap = new LinkedHashMap<String, FromItem>();
                    tnMap.put(tn, fi);
                    clusterTables.add(tnMap);
                }
            }
            else if(j.getRightItem() instanceof SubSelect) {
                tnMap = new LinkedHashMap<String, FromItem>();
                tnMap.put(tn, fi);
                clusterTables.add(tnMap);
            }
            else {
                throw new SQLException(SQLUtils.unsupportedSqlString(j.getRightItem()));
            }
        }
        
        // Construct joins
        List<Join> joins = new ArrayList<Join>();
        // The FROM item owns no join, so its name matches none; each other name takes the first
        // join whose right item carries it.
        for(LinkedHashMap<String, FromItem> m : clusterTables) {
            for(String n : m.keySet()) {
                for(Join j : ps.getJoins()) {
                    tn = getRefTableName(j.getRightItem());
                    if(n.equalsIgnoreCase(tn)) {
                        joins.add(j);
                        break;
                    }
                }
            }
        }
            
        // Re-distribute on-expressions in joins
        List<Expression> predicates = new ArrayList<Expression>();
        // All ON conditions are pooled as separate conjuncts and reattached below, because the new
        // order can place a condition before a table it names.
        for(Join j : joins) {
            if(j.getOnExpression()!= null) {
                predicates.addAll(SQLUtils.splitPredicates(j.getOnExpression()));
            }
            j.setOnExpression(null);
        }
        // Each conjunct goes to the earliest join at which every table it names is available: the
        // FROM table is removed first, then each join's table in order. For example, with FROM A
        // and join order B, C, the conjunct A.x = C.y still needs C after B, so it lands on C's
        // join, ANDed with any condition already there.
        for(Expression p : predicates) {
            TreeSet<String> tns = SQLUtils.getRefColumnTableNames(p);
            tns.remove(getRefTableName(ps.getFromItem()));
            for(Join j : joins) {
                tns.remove(getRefTableName(j.getRightItem()));
                
                if(tns.size() == 0) {
                    if(j.getOnExpression() == null) {
                        j.setOnExpression(p);
                    }
                    else {
                        j.setOnExpression(new AndExpression(j.getOnExpression(), p));
                    }
                    break;
                }
            }
        }

        // Joins should have on-expressions
        for(Join j : joins) {
            // A join that received no conjunct gets the always-true 1 = 1, so every join keeps an
            // ON expression.
            if(j.getOnExpression() == null) {
                EqualsTo e = new EqualsTo();
                e.setLeftExpression(new LongValue(1));
                e.setRightExpression(new LongValue(1));
                j.setOnExpression(e);
            }
        }

        ps.setJoins(joins);
    }
    
    /**
     * Wraps one run of plain, non-report tables into a new sub-select T<n> that takes their place.
     * If the FROM item is such a table, the run is that table plus the directly following tables
     * joined by dummy link predicates. Otherwise the run starts at the first join to such a table
     * and continues while the next joins are of the same kind with dummy predicates. Applicable
     * WHERE conjuncts move inside, and parent column references are redirected to the sub-select's
     * output columns.
     */
    private void mergeTables(PlainSelect ps, Sequence tableSeq, Sequence columnSeq)
    throws SQLException {
        Set<String> inputTables = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        SubSelect ss = new SubSelect();
        String ssName = "T" + tableSeq.next();
        ss.setAlias(new Alias(ssName));
        PlainSelect sps  = new PlainSelect();
        ss.setSelectBody(sps);
        
        if(ps.getFromItem() instanceof Table && !this.isReportTable((Table)ps.getFromItem())) {
            Table firstTable = (Table)ps.getFromItem();
            sps.setFromItem(firstTable);
            inputTables.add(getRefTableName(firstTable));
            
            if(ps.getJoins() != null) {
                List<Join> joins = new ArrayList<Join>();
                for(Join j : ps.getJoins()) {
                    if(!(j.getRightItem() instanceof Table) || 
                            this.isReportTable((Table)j.getRightItem()) ||
                            !SQLUtils.isDummyPredicate(ps, j.getOnExpression(), this.connSettings.getServer().getLinkColumnName())) {
                        // Stop at the first join that cannot be merged to keep the join order
                        break;
                    }
                    joins.add(j);
                    inputTables.add(getRefTableName(j.getRightItem()));
                }
                if(joins.size() > 0) { 
                    // The merged joins leave the parent before its columns are rewritten, so their
                    // ON expressions keep naming the inner tables inside the sub-select.
                    ps.getJoins().removeAll(joins);
                    sps.setJoins(joins);
                }
            }
            
            // Seperate predicate
            this.splitWhere(ps, ss, inputTables);

            // Rewrite columns
            this.rewriteColumnsAfterMerge(ps, ss, columnSeq, inputTables);

            // Replace the first table with the merged sub-select
            ps.setFromItem(ss);
        }
        else if(ps.getJoins() != null) {
            Join firstJoin = null;
            List<Join> joins = new ArrayList<Join>();
            for(Join j : ps.getJoins()) {
                // Report tables and sub-selects before the first plain table are passed over;
                // after it, the first item of another kind ends the run.
                if(j.getRightItem() instanceof Table && !this.isReportTable((Table)j.getRightItem())) {
                    if(firstJoin == null) {
                        firstJoin = j;
                    }
                    else {
                        if(!SQLUtils.isDummyPredicate(ps, j.getOnExpression(), this.connSettings.getServer().getLinkColumnName())) {
                            // Stop at the first join that cannot be merged to keep the join order
                            break;
                        }
                        joins.add(j);
                    }
                    inputTables.add(getRefTableName(j.getRightItem()));
                }
                else if(firstJoin != null) {
                    break;
                }
            }
            // The first plain table becomes the inner FROM item without its join; its condition is
            // kept for the join that will point at the sub-select.
            sps.setFromItem(firstJoin.getRightItem());
            ps.getJoins().removeAll(joins);
            if(joins.size() > 0) {
                sps.setJoins(joins);
            }
            
            // Seperate predicate
            this.splitWhere(ps, ss, inputTables);

            // Rewrite columns
            this.rewriteColumnsAfterMerge(ps, ss, columnSeq, inputTables);
            
            // Append joins
            Join newJoin = new Join();
            newJoin.setRightItem(ss);
            // firstJoin is still in the parent during the column rewrite, so its ON expression
            // already refers to the sub-select's output columns; the new join reuses that
            // expression along with every join-type flag.
            newJoin.setOnExpression(firstJoin.getOnExpression());
            newJoin.setCross(firstJoin.isCross());
            newJoin.setFull(firstJoin.isFull());
            newJoin.setInner(firstJoin.isInner());
            newJoin.setLeft(firstJoin.isLeft());
            newJoin.setNatural(firstJoin.isNatural());
            newJoin.setOuter(firstJoin.isOuter());
            newJoin.setRight(firstJoin.isRight());

            // The new join takes the exact list position of the run's first join, which keeps the
            // join order.
            int idx = ps.getJoins().indexOf(firstJoin);
            ps.getJoins().remove(idx);
            ps.getJoins().add(idx, newJoin);
        }

        SQLUtils.rewriteRollupFunctions(ps);
    }
    
    /**
     * Moves the WHERE conjuncts that getApplicablePredicate accepts from the parent into the new
     * sub-select and leaves the rest outside. The list is walked from the end so that removing by
     * index does not shift items still to be visited. Inserting at the front keeps the moved
     * conjuncts in their original order.
     */
    private void splitWhere(PlainSelect ps, SubSelect ss, Set<String> inputTableNames)
    throws SQLException {
        if(ps.getWhere() != null) {
            PlainSelect sps = (PlainSelect)ss.getSelectBody();
            List<Expression> outerPredicates = SQLUtils.splitPredicates(ps.getWhere());
            List<Expression> innerPredicates = new ArrayList<Expression>();
                
            for(int i=outerPredicates.size()-1; i>=0; i--) {
                Expression p = outerPredicates.get(i);
                Expression cogP = getApplicablePredicate(inputTableNames, p, false);
                if(cogP != null) {
                    outerPredicates.remove(i);
                    innerPredicates.add(0, p);
                }
            }
            
            ps.setWhere(SQLUtils.concatPredicates(outerPredicates));
            sps.setWhere(SQLUtils.concatPredicates(innerPredicates));    
        }
    }
    
    /**
     * Builds the sub-select's select list from the distinct parent column references, compared
     * ignoring case, that are qualified by one of the input names. Those references are then
     * redirected to the sub-select. Each output keeps its column name as alias unless an earlier
     * output already took it, in which case it gets c<n>. For example, A.ID and B.ID give outputs
     * ID and c<n>, and in a sub-select T7 the parent's second reference becomes T7.c<n>.
     */
    private void rewriteColumnsAfterMerge(final PlainSelect ps, SubSelect ss, Sequence columnSeq, Set<String> inputTables) 
    throws SQLException {
        final PlainSelect sps = (PlainSelect)ss.getSelectBody();
        
        // Build select list
        Set<Column> refColumnSet = new TreeSet<Column>(SQLUtils.ColumnComparator.CASE_INSENSITIVE);
        refColumnSet.addAll(SQLUtils.getRefColumns(ps));
            
        final Map<Column, Column> colMap = new TreeMap<Column, Column>(SQLUtils.ColumnComparator.CASE_INSENSITIVE);
        List<SelectItem> outputSelectItems = new ArrayList<SelectItem>();
        Set<String> outputColumnNames = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);

        if(refColumnSet.size() == 0) {
            // No referred columns: select a constant so the intermediate result-set is not empty
            SelectExpressionItem sei = new SelectExpressionItem();
            sei.setExpression(new LongValue(1));
            sei.setAlias(new Alias("c"+columnSeq.next(), true));
            outputSelectItems.add(sei);
        }
        else {
            for(Column c : refColumnSet) {
                // Columns of tables outside the run get no output and are left for the parent.
                if(inputTables.contains(c.getTable().getName())) {
                    // Clones serve as select item and map key because the parent's Column objects
                    // are renamed in place below; sharing them would rename the inner select list
                    // as well.
                    SelectExpressionItem sei = new SelectExpressionItem((Column)SQLUtils.clone(c));
                    String an = c.getColumnName();
                    if(outputColumnNames.contains(an)) {
                        an = "c" + columnSeq.next();
                    }
                    sei.setAlias(new Alias(an));
                    outputColumnNames.add(an);
                    
                    outputSelectItems.add(sei);
                    // The replacement column is qualified by the sub-select alias and carries the
                    // type that SQLUtils.getJdbcDataType derives from the selected column.
                    colMap.put((Column)SQLUtils.clone(c), new Column( 
                            new Table(null, ss.getAlias().getName()), an, SQLUtils.getJdbcDataType(sei.getExpression())));
                }
            }
        }        
        sps.setSelectItems(outputSelectItems);
        
        // Column references in paraents
        for(Column c : SQLUtils.getRefColumns(ps)) {
            // Matching uses the case-insensitive comparator, so every repeated reference to the
            // same column is redirected, not just the one kept in the set. Each Column object is
            // changed in place, so the expressions holding it need no rebuilding.
            Column newC = colMap.get(c);
            if(newC != null) {
                c.setColumnName(newC.getColumnName());
                if(newC.getTable() == null) {
                    c.setTable(null);
                }
                else {
                    c.setTable(new Table(newC.getTable().getSchemaName(), newC.getTable().getName()));
                }
            }
        }
    }
    
    /**
     * Folds the parent's items two at a time. The FROM item and the first join, with its ON, move
     * into a new sub-select T<n> that becomes the FROM item, and the call repeats until fewer than
     * two joins are left. For example, FROM S1 with joins S2, S3, S4 becomes T9(S1, S2) with joins
     * S3, S4, then T10(T9, S3) with join S4, where it stops. Every item must carry an alias,
     * because alias names are the inputs whose columns get redirected.
     */
    private void mergeSubSelects(PlainSelect ps, Sequence tableSeq, Sequence columnSeq)
    throws SQLException {
        // Require at least two tables for merging
        if(ps.getJoins() == null || ps.getJoins().size() < 2) {
            return;
        }
        
        Set<String> inputSubSelects = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        SubSelect ss = new SubSelect();
        String ssName = "T" + tableSeq.next();
        ss.setAlias(new Alias(ssName));
        PlainSelect sps = new PlainSelect();
        ss.setSelectBody(sps);
        
        // First table without join
        sps.setFromItem(ps.getFromItem());
        inputSubSelects.add(sps.getFromItem().getAlias().getName());

        List<Join> joins = new ArrayList<Join>(1);
        Join j = ps.getJoins().get(0);
        joins.add(0, j);
        inputSubSelects.add(j.getRightItem().getAlias().getName());

        ps.getJoins().remove(0);
        sps.setJoins(joins);
        
        // Rewrite columns and predicates
        this.rewriteColumnsAfterMerge(ps, ss, columnSeq, inputSubSelects);            
        
        // Append new sub-select
        ps.setFromItem(ss);

        this.mergeSubSelects(ps, tableSeq, columnSeq);
    }

    /**
     * Only mixed ON expressions are touched: a join whose whole condition is a dummy link
     * predicate keeps it, while any other join has its dummy parts stripped by
     * SQLUtils.removeDummyPredicates.
     */
    private void removeDummyPredictes(PlainSelect ps)
    throws SQLException {
        if(ps.getJoins() == null) {
            return;
        }
        for(Join j : ps.getJoins()) {
            if(!SQLUtils.isDummyPredicate(ps, j.getOnExpression(), this.connSettings.getServer().getLinkColumnName())) {
                j.setOnExpression(SQLUtils.removeDummyPredicates(ps, j.getOnExpression(), this.connSettings.getServer().getLinkColumnName()));
            }
        }
    }
    
    /**
     * Gives every sub-select in the tree an alias that no other sub-select uses. Children are
     * visited before their parent, so inner aliases are claimed first. ssNames starts empty at the
     * top and is shared across the whole walk. On a clash the alias becomes T<n>, and the
     * enclosing select's columns qualified by the old alias follow it. For example, two branches
     * that each hold a T3 keep the first and rename the second to a new T<n>.
     */
    private void renameSubSelects(Set<String> ssNames, PlainSelect ps, Sequence tblSeq)
    throws SQLException {
        if(ssNames == null) {
            ssNames = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        }
        for(FromItem fi : SQLUtils.getChildFromItems(ps)) {
            if(fi instanceof SubSelect) {
                PlainSelect sps = (PlainSelect)((SubSelect)fi).getSelectBody();
                renameSubSelects(ssNames, sps, tblSeq);
                String oldName = getRefTableName(fi);
                String newName = oldName;
                
                if(ssNames.contains(newName)) {
                    newName = "T"+ tblSeq.next();
                    fi.getAlias().setName(newName);
                    
                    for(Column c : SQLUtils.getRefColumns(ps)) {
                        if(c.getTable().getName().equalsIgnoreCase(oldName)) {
                            c.getTable().setName(newName);
                        }
                    }
                }
                
                ssNames.add(newName);
            }
        }
    }

    /**
     * Looks the table up in the catalog by schema and name, casts the entry to the catalog's table
     * class and asks its table type whether it is a report.
     */
    private boolean isReportTable(Table tbl) 
    throws SQLException {
        CognosTable cogTbl = (CognosTable)this.cogClient.getCatalog().getSchema(tbl.getSchemaName()).getTable(tbl.getName());
        return cogTbl.getCognosTableType().isReport();
    }

    /**
     * Name used in qualifiers: a table's alias, else its name, or a sub-select's alias, which must
     * be present. The result is upper-cased so that keys from different sources compare equal in
     * the lists and maps here; for example, table orders with alias o gives O.
     */
    private static String getRefTableName(FromItem fi) 
    throws SQLException {
        if(fi instanceof Table) {
            return fi.getAlias() == null ? ((Table)fi).getName().toUpperCase() : fi.getAlias().getName().toUpperCase();
        }
        else if(fi instanceof SubSelect) {
            return fi.getAlias().getName().toUpperCase();
        }
        throw new SQLException(SQLUtils.unsupportedSqlString(fi));
    }

    /**
     * Decides which WHERE conjuncts splitWhere may move into a merged sub-select. A null
     * expression gives null. For a relational source every conjunct is accepted as is. Otherwise a
     * conjunct naming columns of more than one table, or of none, is refused with null, and one
     * naming exactly one table is passed to the inherited check. For example, A.X = 1 reaches the
     * inherited check, while A.X = B.Y is refused.
     */
    @Override
    protected Expression getApplicablePredicate(Set<String> inputTableNames, Expression expr, boolean leadingNot)
    throws SQLException {
    	if(expr == null) {
    		return null;
    	}
    	
        if(this.dsQueryType.equals(DataSourceQueryType.relational)) {
        	// Relational sources accept every predicate
        	return expr;
        }
        
		TreeSet<String> refTables = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		for(Column c : SQLUtils.getRefColumns(expr)) {
			String tableName = c.getTable().getName();
			refTables.add(tableName);
		}
		
		if(refTables.size() != 1) {
			return null;
		}
		
        return super.getApplicablePredicate(inputTableNames, expr, leadingNot);
    }
}
