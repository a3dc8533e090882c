package com.ralrerix.web.objects;

/**
 * One column of a transaction report: its index among the columns the transaction writes, the
 * data type of the column and the data type of the attribute form or metric it is bound to.
 */
class TransactionUnitBase {

    private final int columnIndex;

    private final int dataType;

    private final int baseFormDataType;

    TransactionUnitBase(int columnIndex, int dataType, int baseFormDataType) {
        this.columnIndex = columnIndex;
        this.dataType = dataType;
        this.baseFormDataType = baseFormDataType;
    }

    int getColumnIndex() {
        return columnIndex;
    }

    int getDataType() {
        return dataType;
    }

    int getBaseFormDataType() {
        return baseFormDataType;
    }
}
