/*
 * Keeps the ordered link items of one link, along with the items removed since the last save, and
 * moves them to and from the object server. load sends a "lis" request and parses the reply
 * through LinkItemsHandler. That handler files "li" elements under "rm_lis" into the removed set
 * and all other "li" elements into the list, resolving references through object infos that
 * InHandler gathers from an "in" block. Edits go through add and remove, and savePartialOrALL
 * later writes the removed items first and the kept items after them. filter returns a detached
 * view that holds the same item objects but its own copy of the removed set.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Spliterator;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.xml.sax.SAXException;

class WebLinkItemsImpl
  implements WebLinkItems, Iterable<WebLinkItem>
{
  WebObjectsFactory _factory;
  WebLinkImpl _wl;
  List<WebLinkItemImpl> _itemList;
  /**
   * Items taken out of the list that still have to be reported to the server. Stays null until
   * getRemoved first creates it, and hasRemoved treats null and empty alike.
   */
  Set<WebLinkItemImpl> _removed;
  /**
   * Maps the "id" attribute of each "oi" in the reply's "in" block to its parsed object info, and
   * is handed to each link item while it parses.
   */
  private Map rfdMap;

  /**
   * Starts with an empty list and no removed set.
   */
  WebLinkItemsImpl(WebLinkImpl wl, WebObjectsFactory factory) {
    this._factory = factory;
    this._wl = wl;
    this._itemList = new ArrayList();
  }

  /**
   * Used by filter, and keeps the given list and set as they are.
   */
  private WebLinkItemsImpl(WebLinkImpl wl, WebObjectsFactory factory, List<WebLinkItemImpl> itemList, Set<WebLinkItemImpl> removed)
  {
    this._factory = factory;
    this._wl = wl;
    this._itemList = itemList;
    this._removed = removed;
  }

  /**
   * The new item is flagged new, and any equal item is dropped from the removed set, so re-adding
   * an item that was removed keeps it out of the "removed" part of the save.
   */
  public WebLinkItem add(WebObjectInfo[] src)
  {
    WebLinkItemImpl item = new WebLinkItemImpl(this._wl, src, this._factory);
    item.setIsNew();
    this._itemList.add(item);

    if (hasRemoved()) {
      this._removed.remove(item);
    }
    return item;
  }

  public WebLinkItem get(int index)
    throws IndexOutOfBoundsException
  {
    return ((WebLinkItem)this._itemList.get(index));
  }

  /**
   * Builds a probe item from the keys, so the match depends on WebLinkItemImpl.equals rather than
   * on identity.
   */
  public boolean containsItem(WebObjectInfo[] wol)
  {
    return this._itemList.contains(new WebLinkItemImpl(this._wl, wol, this._factory));
  }

  /**
   * Scans in list order and returns the stored instance, not the probe, or null when nothing
   * matches.
   */
  public WebLinkItem get(WebObjectInfo[] wol)
    throws WebObjectsException
  {
    WebLinkItemImpl item = new WebLinkItemImpl(this._wl, wol, this._factory);
    int index = 0;
    while (index < this._itemList.size()) {
      if (((WebLinkItemImpl)this._itemList.get(index)).equals(item)) {
        item = (WebLinkItemImpl)this._itemList.get(index);
        return item;
      }
      ++index;
    }
    return null;
  }

  /**
   * An item flagged new never reached the server, so it is simply discarded. Any other item is
   * queued in the removed set so that save and buildXML can report it. A bad index throws from
   * List.remove before anything is queued.
   */
  public void remove(int index)
    throws IndexOutOfBoundsException
  {
    WebLinkItemImpl item = (WebLinkItemImpl)this._itemList.remove(index);
    if (item.isNew()) {
      return;
    }
    getRemoved().add(item);
  }

  /**
   * Only the first matching item is removed, and nothing happens when no item matches.
   */
  public void remove(WebObjectInfo[] wol)
    throws WebObjectsException
  {
    WebLinkItemImpl item = new WebLinkItemImpl(this._wl, wol, this._factory);
    int index = 0;
    while (index < this._itemList.size()) {
      if (((WebLinkItemImpl)this._itemList.get(index)).equals(item)) {
        remove(index);
        return;
      }
      ++index;
    }
  }

  private Set<WebLinkItemImpl> getRemoved()
  {
    if (this._removed == null) {
      this._removed = new HashSet();
    }
    return this._removed;
  }

  /**
   * Removes index 0 once per original item, so each item passes through remove(int). For example,
   * with 3 items of which 1 is new, the removed set gains 2.
   */
  public void clear() {
    int size = this._itemList.size();
    for (int i = 0; i < size; ++i) {
      remove(0);
    }
  }

  public boolean isEmpty() {
    return this._itemList.isEmpty();
  }

  public int size() {
    return this._itemList.size();
  }

  public Enumeration elements() {
    return Collections.enumeration(this._itemList);
  }

  /**
   * Without object infos the request carries no "uc" block.
   */
  public void load()
    throws WebObjectsException
  {
    load(null);
  }

  /**
   * Request shape: lis with did, additional_info=1 and source_flags=70, plus an optional uc
   * containing one oi (did, tp) per given object. The block range comes from the link. Parsed
   * items are appended to _itemList, which is not cleared first.
   */
  public void load(WebObjectInfo[] oilist)
    throws WebObjectsException
  {
    XMLBuilder xmlBuilder = new XMLBuilder();
    xmlBuilder.addChild("lis");

    xmlBuilder.addAttribute("did", this._wl.getID());

    xmlBuilder.addAttribute("additional_info", 1);
    xmlBuilder.addAttribute("source_flags", 70);
    if (oilist != null) {
      xmlBuilder.addChild("uc");

      int i = 0;
      while (i < oilist.length) {
        xmlBuilder.addChild("oi").addAttribute("did", oilist[i].getID()).addAttribute("tp", oilist[i].getType()).closeElement();

        ++i;
      }

      xmlBuilder.closeElements("uc", true);
    }
    xmlBuilder.closeElements("lis", true);

    String responseXML = null;
    try {
      responseXML = WebUtils.getObjectServer().GetLinkItems(this._factory.getIServerSession().getSessionID(), xmlBuilder.getBuffer().toString(), this._wl.getBlockBegin(), this._wl.getBlockCount(), 0);
    }
    catch (MSTRWebAPIException e)
    {
      throw new WebObjectsException(e);
    }

    populate(responseXML);
  }

  /**
   * Runs a fresh top-level parse with a new LinkItemsHandler.
   */
  private void populate(String xml) throws WebObjectsException
  {
    try {
      SAXSupport.getInstance().parse(xml, new LinkItemsHandler());
    }
    catch (SAXException e) {
      throw new WebObjectsException(e);
    }
  }

  /**
   * Binds the handler to the caller's running parser instead of starting a new parse, so nested
   * "lis"/"rm_lis" content is read into this collection.
   */
  protected void handleEmbedded(SAXSupport parser) {
    new LinkItemsHandler(parser);
  }

  /**
   * Writes every current item under "lis", then adds "rm_lis" only when removed items exist.
   * Removed items come out in HashSet order, so their order is not fixed.
   */
  protected void buildXML(WebXMLBuilder xml) {
    xml.addChild("lis");
    int i = 0;
    while (i < this._itemList.size()) {
      ((WebLinkItemImpl)this._itemList.get(i)).buildXML(xml);
      ++i;
    }
    xml.closeElement();

    if (hasRemoved()) {
      xml.addChild("rm_lis");
      Iterator removedIterator = this._removed.iterator();

      while (removedIterator.hasNext()) {
        WebLinkItemImpl link = (WebLinkItemImpl)removedIterator.next();
        link.buildXML(xml);
      }
      xml.closeElement();
    }
  }

  /**
   * Same layout as buildXML, but each item writes its embedded form.
   */
  void buildEmbeddedXML(WebXMLBuilder xml)
  {
    xml.addChild("lis");
    int i = 0;
    while (i < this._itemList.size()) {
      ((WebLinkItemImpl)this._itemList.get(i)).buildEmbeddedXML(xml);
      ++i;
    }
    xml.closeElement();

    if (hasRemoved()) {
      xml.addChild("rm_lis");
      Iterator removedIterator = this._removed.iterator();

      while (removedIterator.hasNext()) {
        WebLinkItemImpl link = (WebLinkItemImpl)removedIterator.next();
        link.buildEmbeddedXML(xml);
      }
      xml.closeElement();
    }
  }

  /**
   * Every key array must be non-empty and no longer than the link's type count. Example: with
   * keyList [[12→x], [3→y, 12→z]], an item keyed {3→y, 12→z} passes through the second set. An
   * item keyed {3→y, 12→x} fails the second set but passes the first.
   */
  public WebLinkItems filter(List<WebObjectInfo[]> keyList)
  {
    if ((null == keyList) || (keyList.size() == 0))
    {
      throw new IllegalArgumentException("Please provide at least one keys");
    }

    for (WebObjectInfo[] keys : keyList) {
      if ((keys == null) || (keys.length == 0))
      {
        throw new IllegalArgumentException("There should at least one key passed in to filter the objects");
      }

      if (keys.length > this._wl.getTypes().size()) {
        throw new IllegalArgumentException("There should no more than " + this._wl.getTypes().size() + " keys passed in to filter the objects");
      }
    }

    // keep an item if, for any key set, every key matches the item's key of the same type
    List filteredItemList = this._itemList.stream().filter((link) -> {
      HashMap linkKeyMap = link._keyMap;
      return keyList.stream().anyMatch((keys) -> Arrays.stream(keys).allMatch((key) -> {
        Integer keyType = key.getType();
        return (linkKeyMap.containsKey(keyType)) && (key.getID().equals(((WebObjectInfo)linkKeyMap.get(keyType)).getID()));
      }));
    }).collect(Collectors.toList());

    // The copy keeps later removals in the filtered view from reaching this collection's set. The
    // getRemoved call creates this object's set as a side effect.
    Set removedLinkItems = new HashSet();
    removedLinkItems.addAll(getRemoved());
    return new WebLinkItemsImpl(this._wl, this._factory, filteredItemList, removedLinkItems);
  }

  /**
   * Saves every item, not only the changed ones.
   */
  public void save()
    throws WebObjectsException
  {
    save(false);
  }

  public void save(String oiID, String oiType)
    throws WebObjectsException
  {
  }

  public void save(boolean bSaveChangedOnly)
    throws WebObjectsException
  {
    savePartialOrALL(bSaveChangedOnly);
  }

  /**
   * Builds <lis did='...'>, then removed items with their properties reset to defaults, then the
   * items to save, and closes with </lis>. The removed set is set to null once it has been
   * written.
   */
  private void savePartialOrALL(boolean bSaveChangedOnly) throws WebObjectsException
  {
    StringBuffer xmlOut = new StringBuffer();
    xmlOut.append("<lis");
    xmlOut.append(" did='").append(this._wl.getID()).append("'>");

    if (hasRemoved()) {
      Iterator removedIterator = this._removed.iterator();

      while (removedIterator.hasNext()) {
        WebLinkItemImpl link = (WebLinkItemImpl)removedIterator.next();
        // removed items are saved with all properties reset to their defaults
        ((WebPropertyGroupImpl)link.getPropertySets()).setUseDefaultAll();
        xmlOut.append(link.getSaveXML());
      }
      this._removed = null;
    }

    // When only changes are wanted, a new list collects the new or updated items. Otherwise the
    // live list itself is used.
    List itemsToSave = bSaveChangedOnly ? new ArrayList() : this._itemList;
    if (bSaveChangedOnly) {
      WebLinkItemImpl item = null;
      Iterator itemIterator = this._itemList.iterator();

      while (itemIterator.hasNext()) {
        item = (WebLinkItemImpl)itemIterator.next();
        if ((item.isNew()) || (item.isUpdated()))
          itemsToSave.add(item);
      }
    }
    int i = 0;
    while (i < itemsToSave.size()) {
      xmlOut.append(((WebLinkItemImpl)itemsToSave.get(i)).getSaveXML());
      ++i;
    }

    xmlOut.append("</lis>");
    try {
      WebUtils.getObjectServer().SetLinkItems(this._factory.getIServerSession().getSessionID(), xmlOut.toString());
    }
    catch (MSTRWebAPIException e)
    {
      throw new WebObjectsException(e);
    }
  }

  private boolean hasRemoved()
  {
    return (this._removed != null) && (this._removed.size() > 0);
  }

  /**
   * Sends delete XML for the items currently in the list, leaves the removed set out, and leaves
   * the local list unchanged.
   */
  public void delete()
    throws WebObjectsException
  {
    StringBuffer xmlBuffer = new StringBuffer();

    xmlBuffer.append("<lis>");
    int i = 0;
    while (i < this._itemList.size()) {
      xmlBuffer.append(((WebLinkItemImpl)this._itemList.get(i)).getDeleteXML());

      ++i;
    }
    xmlBuffer.append("</lis>");
    try {
      WebUtils.getObjectServer().DeleteLinkItems(this._factory.getIServerSession().getSessionID(), xmlBuffer.toString());
    }
    catch (MSTRWebAPIException e) {
      throw new WebObjectsException(e);
    }
  }

  /**
   * The iterator reads the live list by index, so changes made during iteration show up in it
   * instead of raising an error.
   */
  public Iterator<WebLinkItem> iterator()
  {
    return new WebLinkItemsIterator();
  }

  /**
   * Goes through iterator(), like the spliterator below.
   */
  public void forEach(Consumer<? super WebLinkItem> action)
  {
    Iterable.super.forEach(action);
  }

  public Spliterator<WebLinkItem> spliterator()
  {
    return Iterable.super.spliterator();
  }

  /**
   * Created lazily, on the first "oi" read by InHandler.
   */
  private Map getRfdMap()
  {
    if (this.rfdMap == null) {
      this.rfdMap = new HashMap();
    }
    return this.rfdMap;
  }

  /**
   * Runs on each "in" element, so object infos from an earlier block are not reused.
   */
  private void clearRfdMap() {
    if (this.rfdMap != null)
      this.rfdMap.clear();
  }


  public class WebLinkItemsIterator
    implements Iterator<WebLinkItem>
  {
    /**
     * Index of the next item to return.
     */
    int cursor = 0;

    public boolean hasNext() {
      return this.cursor < WebLinkItemsImpl.this._itemList.size();
    }

    public WebLinkItem next()
    {
      if (hasNext()) {
        return ((WebLinkItem)WebLinkItemsImpl.this._itemList.get(cursor++));
      }
      throw new NoSuchElementException();
    }
  }

  // collects the referenced object infos, keyed by their id, for the link items that follow
  class InHandler extends AbstractHandler
  {
    InHandler(SAXSupport parser)
    {
      super(parser);
    }

    protected void doStartElement(String namespaceURI, String localName, String qualifiedName, AttributesXt cAttribs) throws SAXException
    {
      // Only "oi" elements at depth 1 are taken. handleOi lets the new object info read its own
      // nested content.
      if ((this.depth == 1) && ("oi".equals(localName))) {
        WebObjectInfoImpl objectInfo = WebObjectInfoImpl.getNewObjectInfo(WebLinkItemsImpl.this._factory, cAttribs, 70);

        objectInfo.handleOi(this.parser, cAttribs);

        String rfd = SAXSupport.getStrAttribute("oi", cAttribs, "id");
        WebLinkItemsImpl.this.getRfdMap().put(rfd, objectInfo);
      }
    }

    protected void doEndElement(String namespaceURI, String localName, String qualifiedName)
      throws SAXException
    {
    }
  }

  /**
   * Routes parsed "li" elements by the section they appear in, and hands each "in" element over to
   * InHandler.
   */
  private class LinkItemsHandler extends AbstractHandler
  {
    private boolean inRemoved;

    LinkItemsHandler()
    {
    }

    LinkItemsHandler(SAXSupport parser)
    {
      super(parser);
    }

    protected void doStartElement(String namespaceURI, String localName, String qualifiedName, AttributesXt cAttribs) throws SAXException
    {
      // A depth-1 element sets which section its "li" children go to, and anything other than
      // "rm_lis" counts as the current list.
      if (depth == 1) {
        this.inRemoved = "rm_lis".equals(localName);
      }
      else if (depth == 2) {
        if ("li".equals(localName)) {
          WebLinkItemImpl linkItem = new WebLinkItemImpl(WebLinkItemsImpl.this._wl, null, WebLinkItemsImpl.this._factory, false);

          // Passes the rfdMap field itself, which is null until an "in" element has been seen.
          // Only object infos read before this item are available to it.
          linkItem.handleEmbedded(this.parser, WebLinkItemsImpl.this.rfdMap, cAttribs);
          if (this.inRemoved)
            WebLinkItemsImpl.this.getRemoved().add(linkItem);
          else
            WebLinkItemsImpl.this._itemList.add(linkItem);
        }
        else if ("in".equals(localName)) {
          WebLinkItemsImpl.this.clearRfdMap();
          new InHandler(this.parser);
        }
      }
    }

    protected void doEndElement(String namespaceURI, String localName, String qualifiedName)
      throws SAXException
    {
    }
  }
}
