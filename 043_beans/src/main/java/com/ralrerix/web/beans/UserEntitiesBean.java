/*
 * Declares a web bean over a collection of user entity beans, which can be added, removed, read by
 * index or enumerated. The list is read in blocks, moved with gotoBlock and checked with
 * hasNextBlock and hasPreviousBlock. The bean also keeps an expanded flag, a source type, an XML
 * document and a restore hook.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.xml.SAXSupport;
import java.util.Enumeration;
import org.w3c.dom.Document;
import org.xml.sax.Attributes;

public interface UserEntitiesBean extends WebBean {

    public void add(UserEntityBean element) throws WebBeanException;

    public void remove(UserEntityBean element) throws WebBeanException;

    public Enumeration<UserEntityBean> elements() throws WebBeanException;

    public int size() throws WebBeanException;

    public int totalCount();

    /**
     * The delete event walks the indices from 0 up to size() with get to find an entity by its ID.
     */
    public UserEntityBean get(int index) throws WebBeanException;

    public boolean isExpanded();

    public void setExpanded(boolean expanded);

    public int getType();

    public Document getDocument() throws WebBeanException;

    public boolean restoreState(SAXSupport parser, String namespaceURI, String localName, String qName, Attributes attrs, WebBean parent);

    public void setSourceType(int source);

    public int getSourceType();

    public void clear() throws WebBeanException;

    public int getBlockPosition() throws MSTRCheckedException;

    public int getBlockSize();

    /**
     * The go-to-block event parses its argument before this call, so a value that is not a number
     * fails there.
     */
    public void gotoBlock(int newPosition) throws MSTRCheckedException, IllegalArgumentException;

    public boolean hasNextBlock() throws MSTRCheckedException;

    public boolean hasPreviousBlock() throws MSTRCheckedException;

    public void setBlockSize(int size) throws MSTRCheckedException;
}
