package com.ralrerix.web.objects;

/**
 * The single row header column of an attribute whose forms are shown merged (indented), in place
 * of one column per form.
 */
class WebMergedColumnImpl extends WebColumnImpl {

    WebMergedColumnImpl(WebTitleImpl title, WebColumnsImpl owner) throws WebObjectsException {
        super(title.getValue(), title.getTarget(), 1, owner);
        setWidth(title.getColumnWidth());
    }
}
