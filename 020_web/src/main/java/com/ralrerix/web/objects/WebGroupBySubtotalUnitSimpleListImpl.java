package com.ralrerix.web.objects;

/**
 * One list of units of a group-by subtotal instance; a group-by subtotal holds several of these
 * lists, each written as its own "sb" element. Reading and writing are those of the unit
 * subtotal's list.
 */
class WebGroupBySubtotalUnitSimpleListImpl extends WebSubtotalUnitSimpleListImpl {

    WebGroupBySubtotalUnitSimpleListImpl(WebObjectsFactory factory, WebTemplateImpl ownerTemplate, WebTemplateSubtotalImpl ownerSubtotal) {
        super(factory, ownerTemplate, ownerSubtotal);
    }
}
