/*
 * Extends prompt SAX parsing to fill a WebObjectsPromptImpl. Each parameter element becomes a
 * folder in the matching answers slot, res elements load the search restriction, and short answers
 * load slot 0. Nested handlers are constructed with the parser and act only at a fixed element
 * depth.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class WebObjectsPromptParser extends WebPromptParser {

  WebObjectsPromptParser(WebObjectsPromptImpl object) {
    super(object);

  }

  private class ResHandler extends AbstractHandler {
    ResHandler(SAXSupport parser) {
      super(parser);

    }

    protected void doStartElement(String namespaceURI, String localName,
      String qName, AttributesXt attrs) throws SAXException {
      // Only direct so children are read. The new search replaces any existing one without marking
      // the prompt dirty and takes the prompt's current data sources.
      if (depth == 1) {
        if ("so".equals(localName)) {
          getWebObjectsPromptImpl().search = handleSearch(parser, attrs);
          getWebObjectsPromptImpl().search.setDataSources(getWebObjectsPromptImpl()
            .getDataSources());
        }
      }
    }

    protected void doEndElement(String namespaceURI, String localName,
      String qName) {
    }
  }

  private class ShortPaHandler extends AbstractHandler {
    ShortPaHandler(SAXSupport parser) {
      super(parser);
    }

    protected void doStartElement(String namespaceURI, String localName,
      String qName, AttributesXt attrs) {
      // A fct element at depth 2 replaces the current answer with a new folder, which the short
      // answer handler then fills.
      if (depth == 2) {
        if ("fct".equals(localName)) {
          WebFolderImpl folder =
            new WebFolderImpl(getWebObjectsPromptImpl().factory);
          getWebObjectsPromptImpl().answers[0] = folder;
          new WebFolderShortAnswerHandler(parser, folder);
        }
      }
    }

    protected void doEndElement(String namespaceURI, String localName,
      String qName) {
    }
  }

  WebObjectsPromptImpl getWebObjectsPromptImpl() {
    return (WebObjectsPromptImpl)object;
  }

  void handlePa(SAXSupport parser, int paNum, Attributes attrs)
    throws SAXException {
    WebFolderImpl parameter =
      new WebFolderImpl(getWebObjectsPromptImpl().factory);
    parameter.handleEmbedded(parser);
    // Only the current answer in slot 0 stays writable; the previous, default and suggested
    // folders are loaded read-only.
    if (paNum != 0) {
      parameter.setReadOnly(true);
    }
    getWebObjectsPromptImpl().answers[paNum] = parameter;
  }

  protected void handlePaEnd(SAXSupport parser, int paNum) {
    if (paNum == 3) {
      // Get rid of hidden parameters in the suggested list
      WebFolderImpl parameter =
        (WebFolderImpl) getWebObjectsPromptImpl().answers[paNum];
      parameter.setReadOnly(false);
      // Walks backwards so a removal does not shift entries not yet visited. With three entries
      // and the middle one hidden, index 2 stays, index 1 is removed and index 0 stays.
      for (int i = parameter.size()-1; i >= 0; --i) {
        if (parameter.get(i).isHidden()) {
          parameter.remove(i);
        }
      }
      // Restores the read-only state that handlePa set.
      parameter.setReadOnly(true);
    }
  }

  void handleTypeSpecific(SAXSupport parser, String qName, Attributes attrs) {
    // Elements other than res are ignored here.
    if ("res".equals(qName)) {
    	new ResHandler(parser);
    } else {
    	return;
    }
  }

  void handleTypeSpecificTypicalState(SAXSupport parser, String qName,
    Attributes attrs) {
    if ("res".equals(qName)) {
    	new ResHandler(parser);
    }
  }

  void handleShortPa(SAXSupport parser, Attributes attrs) {
  	new WebObjectsPromptParser.ShortPaHandler(parser);
  }
}
