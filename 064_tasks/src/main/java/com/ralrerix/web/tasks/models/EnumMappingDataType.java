/*
 * Gives each mapping type a base form code. The numeric types also get a data type code matching
 * EnumColumnDataType, e.g. Long's 22 is DssDataTypeLong. The rest carry null, so unboxing
 * getDataType() into an int throws NullPointerException.
 */
package com.ralrerix.web.tasks.models;

public enum EnumMappingDataType {
    /**
     * Inside this enum, a plain expression such as Integer.valueOf resolves to this constant
     * rather than java.lang.Integer, because variables obscure types.
     */
    Integer(2, 1),
    Long(2, 22),
    BigInteger(2, 34),
    Float(2, 7),
    Double(2, 6),
    BigDecimal(11, 30),
    Date(8, null),
    DateTime(1, null),
    Time(9, null),
    Text(3, null),
    HTMLTag(7, null),
    PhoneNumber(12, null),
    Symbol(10, null),
    URL(5, null),
    Email(6, null);

    private final Integer baseFormType;
    private final Integer dataType;

    private EnumMappingDataType(Integer baseFormType, Integer dataType)
    {
        this.baseFormType = baseFormType;
        this.dataType = dataType;
    }

    public Integer getBaseFormType()
    {
        return baseFormType;
    }

    public Integer getDataType()
    {
        return dataType;
    }

}
