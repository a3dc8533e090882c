package com.ralrerix.web.objects.rw;

/**
 * Sub-types of a document control: which kind of control object is built for a control
 * definition of a given control type.
 */
public enum EnumWebControlSubType {
    UNSPECIFIED,
    CONDITION_SELECTOR,
    TRANSACTION_INPUT_CONTROL
}
