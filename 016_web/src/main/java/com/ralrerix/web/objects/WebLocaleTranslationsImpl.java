/*
 * Builds the request XML for listing, updating and deleting an object's locale translations, and
 * turns the list response into translation objects. When the object info reports it is embedded,
 * the update body is wrapped in an efd element holding the object's oi element. List requests wrap
 * that in a further oi element for the container. setTranslations runs a SAX handler over the
 * response. The handler resolves oi elements through the factory's object source, collects one
 * translation per item element, and its container's default language is then copied onto this
 * object's info. getTranslations returns null until setTranslations has parsed a response.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;

import java.util.ArrayList;

import org.xml.sax.SAXException;

public class WebLocaleTranslationsImpl implements WebLocaleTranslations {
  /**
   * Null until setTranslations runs, then replaced wholesale on each later call.
   */
  private WebLocaleTranslation[] translationArray;
  private WebObjectInfo objectInfo;
  private WebObjectsFactory factory;
  /**
   * Fixed at construction; a null objectInfo counts as not embedded. It decides whether request
   * XML gets the efd and oi wrapping.
   */
  private boolean isEmbedded = false;

  WebLocaleTranslationsImpl(WebObjectsFactory factory, WebObjectInfo objInfo) {
    this.factory = factory;
    this.objectInfo = objInfo;
    this.isEmbedded = this.objectInfo == null ? false : objectInfo.isEmbedded();
  }

  public WebLocaleTranslation[] getTranslations() {
    return this.translationArray;
  }

  /**
   * objectInfo must be non-null, since its default language is set after parsing. The response
   * must contain an oi element outside efd, because the container's language is read here.
   */
  void setTranslations(String xml) throws SAXException {
    ListTranslationsHandler translationsHandler = new ListTranslationsHandler();
    WebUtils.parseXML(xml, translationsHandler);
    this.translationArray = translationsHandler.getList();
    this.objectInfo.setDefaultLanguage(translationsHandler.container.getDefaultLanguage());
  }

  /**
   * Writes all update elements before all delete elements; a null list adds nothing. Updating key
   * "k", locale 1033, string "N" yields <update key="k" lcl="1033" n="N"/>. When not embedded the
   * elements are returned with no enclosing element.
   */
  String getUpdateTranslationsXML(WebLocaleTranslation[] updateList,
      WebLocaleTranslation[] deleteList) {
    StringBuilder sXML = new StringBuilder();
    StringBuilder body = new StringBuilder();

    if (updateList != null) {
      int i = 0;
      for (i = 0; i < updateList.length; ++i) {
        body.append(createBodyXML(updateList[i].getTranslationKey(), updateList[i].getLocaleID(),
            updateList[i].getTranslationString(), true));
      }
    }

    if (deleteList != null) {
      for (int i = 0; i < deleteList.length; i++) {
        body.append(createBodyXML(deleteList[i].getTranslationKey(), deleteList[i].getLocaleID(),
            "", false));
      }
    }
    if (isEmbedded) {
      sXML.append(createHeaderXMLForEmbedded());
      sXML.append(body.toString());
      sXML.append(createFooterXMLForEmbedded());
    } else {
      sXML.append(body.toString());
    }

    return sXML.toString();
  }

  /**
   * Non-embedded example: quality 0, keys {"a"}, locales {1033} gives <oi oid="ID"
   * ot="TYPE"></oi><key v="a" /><lcl v="1033" />. Key and locale elements always follow the closed
   * oi elements as siblings.
   */
  String getListTranslationsXML(String[] keyArray, int[] lclArray, int quality) {

    StringBuilder sXML = new StringBuilder();

    if (isEmbedded) {
      // In the embedded case the outer oi names the container by its DID and type and carries the
      // quality.
      sXML.append(startObjectInfoTag(objectInfo.getContainerDid(), objectInfo.getContainerType(),
          quality));
      sXML.append(startEmbeddedTag());
      // Quality 0 suppresses the ql attribute, so only the outer container tag carries it.
      sXML.append(startObjectInfoTag(objectInfo, 0));
    } else {
      sXML.append(startObjectInfoTag(objectInfo, quality));
    }
    sXML.append(endObjectInfoTag());
    if (isEmbedded) {
      sXML.append(endEmbeddedTag());
      sXML.append(endObjectInfoTag());
    }
    if (keyArray != null) {
      for (String key : keyArray) {
        sXML.append(createKeyTag(key));
      }
    }
    if (lclArray != null) {
      for (int lcl : lclArray) {
        sXML.append(createLCLTag(lcl));
      }
    }
    return sXML.toString();

  }

  private String createHeaderXMLForEmbedded() {
    StringBuilder sXML = new StringBuilder();
    sXML.append(startEmbeddedTag());
    sXML.append(startObjectInfoTag(objectInfo, 0));
    return sXML.toString();
  }

  /**
   * Deletes pass isUpdate false, so the name argument is ignored and no n attribute is written.
   */
  private String createBodyXML(String key, int lcl, String name, Boolean isUpdate) {
    StringBuilder sXML = new StringBuilder();
    String objTag = isUpdate ? "<update" : "<delete";
    sXML.append(objTag);
    sXML.append(" key=" + "\"" + key + "\"");
    sXML.append(" lcl=" + "\"" + lcl + "\"");
    if (isUpdate) {
      sXML.append(" n=" + "\"" + name + "\"");
    }
    sXML.append("/>");
    return sXML.toString();
  }

  private String createFooterXMLForEmbedded() {
    StringBuilder sXML = new StringBuilder();
    sXML.append(endObjectInfoTag());
    sXML.append(endEmbeddedTag());
    return sXML.toString();
  }

  private String startEmbeddedTag() {
    return "<" + "efd" + ">";
  }

  private String endEmbeddedTag() {
    return "</" + "efd" + ">";
  }

  private String startObjectInfoTag(WebObjectInfo oi, int quality) {
    return startObjectInfoTag(oi.getID(), String.valueOf(oi.getType()), quality);
  }

  private String startObjectInfoTag(String id, String type, int quality) {
    StringBuilder sXML = new StringBuilder();

    sXML.append("<" + "oi");
    sXML.append(" oid=" + "\"" + id + "\"");
    sXML.append(" ot=" + "\"" + type + "\"");
    // Zero means no quality, so the attribute is left out entirely.
    if (0 != quality)
      sXML.append(" ql=" + "\"" + quality + "\"");
    sXML.append(">");
    return sXML.toString();
  }

  private String endObjectInfoTag() {
    return "</" + "oi" + ">";
  }

  private String createKeyTag(String key) {
    return "<" + "key" + " v=" + "\"" + key + "\"" + " />";
  }

  private String createLCLTag(int lcl) {
    return "<" + "lcl" + " v=" + "\"" + String.valueOf(lcl) + "\"" + " />";
  }

  /**
   * Holds the state of one parse. container is the last oi seen outside an efd, and embeddedObject
   * is the last oi seen inside one once a container exists.
   */
  private class ListTranslationsHandler extends AbstractHandler {
    ArrayList<WebLocaleTranslation> itemList = new ArrayList<WebLocaleTranslation>();
    WebObjectInfo container = null;
    WebObjectInfo embeddedObject = null;
    /**
     * Tracks efd nesting in the response and is separate from the outer field of the same name.
     */
    boolean isEmbedded = false;

    public ListTranslationsHandler() {
    }

    protected void doStartElement(String namespaceURI, String localName, String qName,
        AttributesXt attrs) throws SAXException, WebObjectsException {
      if ("oi".equals(localName)) {
        String containerDID = attrs.getStrValue("oid");
        String defaultLocaleID = attrs.getStrValue("lcl", null);
        int containerType = attrs.getIntValue("ot");
        // An oi inside efd becomes the embedded object, marked new and linked to the container.
        // Any other oi replaces the container, and its lcl attribute is parsed as an int locale ID
        // to set the default language.
        if (isEmbedded && container != null) {
          embeddedObject = factory.getObjectSource().getObject(containerDID, containerType);
          ((WebObjectInfoImpl) embeddedObject).setIsNew(true);
          ((WebObjectInfoImpl) embeddedObject).setContainerObj(container);
        } else {
          container = factory.getObjectSource().getObject(containerDID, containerType);
          int defaultLocaleIDInt = Integer.parseInt(defaultLocaleID);
          String lang = LocaleInfo.getInstance(defaultLocaleIDInt).getLocale().getLanguage();
          container.setDefaultLanguage(lang);
        }
      } else if ("efd".equals(localName)) {
        isEmbedded = true;
      } else if ("item".equals(localName)) {
        String tkey = attrs.getStrValue("key");
        int lclID = attrs.getIntValue("lcl");
        String tName = attrs.getStrValue("n");
        String tUUID = attrs.getStrValue("kn", null);
        // Items inside efd belong to the embedded object, and all others belong to the container.
        // The kn attribute is optional and defaults to null.
        itemList.add(new WebLocaleTranslationImpl(isEmbedded && container != null ? embeddedObject
            : container, tkey, lclID, tName, tUUID));

      }
    }

    protected void doEndElement(String namespaceURI, String localName, String qName)
        throws SAXException {
      if ("efd".equals(localName)) {
        // After efd closes, the next oi is treated as a container again.
        isEmbedded = false;
      }
    }

    public WebLocaleTranslation[] getList() {
      // Returns the items in document order; the array is empty if the response had no item
      // elements.
      return itemList.toArray(new WebLocaleTranslation[0]);
    }

  }

}
