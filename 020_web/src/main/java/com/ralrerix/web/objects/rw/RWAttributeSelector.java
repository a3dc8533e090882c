package com.ralrerix.web.objects.rw;

import com.ralrerix.web.objects.WebAttribute;

import java.util.List;

/**
 * A selector that replaces an attribute of its targets by one of its candidate attributes.
 */
public interface RWAttributeSelector extends RWSelectorControl {

    public List<WebAttribute> getCandidateAttrs();
}
