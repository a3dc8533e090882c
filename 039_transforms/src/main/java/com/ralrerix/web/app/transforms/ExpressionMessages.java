/*
 * Groups named int constants under prefixes OP_, MRP_, DM_ and FN_. It has no methods, and
 * ExpressionPartsImpl implements it, so code in that class and its subclasses can use these names
 * without qualifying them.
 */
package com.ralrerix.web.app.transforms;

/**
 * Interface fields are implicitly public static final, so every constant below is a compile-time
 * constant that any implementing class inherits.
 */
public interface ExpressionMessages {

    public static final int OP_AND                  = 701;
    public static final int OP_OR                   = 2201;
    public static final int OP_NOT                  = 1099;

    /**
     * These two share their values with MRP_EQUAL and MRP_NOT_EQUAL, so a single switch cannot
     * list both names of a pair as case labels, because duplicate case constants do not compile.
     */
    public static final int OP_EQUAL                = 2795;
    public static final int OP_NOT_EQUAL            = 2796;

    public static final int OP_GREATER              = 521;
    public static final int OP_GREATER_EQUAL        = 522;
    
    public static final int OP_LESS                 = 523;
    public static final int OP_LESS_EQUAL           = 524;
    
    /**
     * These equal MRP_BETWEEN and MRP_NOT_BETWEEN (696 and 746), with the same switch restriction.
     */
    public static final int OP_BETWEEN              = 696;
    public static final int OP_NOT_BETWEEN          = 746;
    
    public static final int OP_IN                   = 587;
    public static final int OP_NOT_IN               = 2204;
    
    public static final int OP_LIKE                 = 525;
    public static final int OP_NOT_LIKE             = 526;
    
    public static final int OP_BEGINS_WITH          = 687;
    public static final int OP_CONTAINS             = 686;
    public static final int OP_IS_NULL              = 2202;
    
    public static final int OP_IS_NOT_NULL          = 2203;
    
    /**
     * These equal MRP_HIGHEST and MRP_LOWEST (529 and 530).
     */
    public static final int OP_PLUS                 = 529;
    public static final int OP_MINUS                = 530;
    /**
     * OP_DIVIDE and OP_TIMES hold the same value, so code comparing against them gets the same
     * result for either name.
     */
    public static final int OP_DIVIDE               = -1;
    public static final int OP_TIMES                = -1;
    
    public static final int MRP_HIGHEST             = 529;
    public static final int MRP_EXCL_HIGHEST        = 1101;
    public static final int MRP_LOWEST              = 530;
    public static final int MRP_EXCL_LOWEST         = 1102;
    public static final int MRP_EQUAL               = 2795;
    public static final int MRP_NOT_EQUAL           = 2796;
    public static final int MRP_BETWEEN             = 696;
    public static final int MRP_NOT_BETWEEN         = 746;
    public static final int DM_RPT_BASE_LVL         = 1106;
    public static final int DM_RPT_LVL              = 1107;
    public static final int DM_DEFAULT_LVL          = 1108;
    public static final int DM_UNKNOWN_LVL          = 1109;
    /**
     * From here on the constants follow neither name order nor value order.
     */
    public static final int OP_NOT_CONTAINS         = 2784;
    public static final int OP_NOT_BEGINS_WITH      = 2785;
    public static final int OP_ENDS_WITH            = 688;
    public static final int OP_NOT_ENDS_WITH        = 2786;
    public static final int MRP_PERCENT_TEMPLATE    = 2787;
    public static final int MRP_RANK_TEMPLATE       = 2788;
    public static final int MRP_PERCENT             = 2053;
    public static final int MRP_RANK                = 2789;
    public static final int DM_PREF_SETOF           = 2790;
    public static final int DM_PREF_EVALSET         = 2791;
    public static final int DM_PREF_BREAKBY         = 2792;
    public static final int DM_WHERE                = 2793;
    public static final int OP_IN_LIST              = 2219;
    public static final int OP_NOT_IN_LIST          = 2220;
    
    public static final int FN_APPLY_SYMPLE = 2794;
    public static final int FN_APPLY_COMPARISON =3426;
    public static final int FN_APPLY_AGGREGATION = 3429;
    public static final int FN_APPLY_LOGIC=3428;
    public static final int FN_APPLY_RELATIVE=3427;
}
