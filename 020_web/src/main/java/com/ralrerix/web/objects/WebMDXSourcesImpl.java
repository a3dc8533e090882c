/*
 * Builds the full list of MDX sources once, at construction, from a cube-server listing requested
 * with empty role and catalog arguments. The XML passes through CubeBrowsingOIAdaptor to
 * XDASourcesHandler, which creates a WebMDXSourceImpl for each top-level xsrc element. That
 * source's own handler then fills in its role and catalogs. Sources whose role never resolved are
 * dropped, and the list is made read-only after loading.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.io.IOException;

import org.xml.sax.SAXException;

class WebMDXSourcesImpl extends WebDisplayUnitsImpl implements WebMDXSources {
   private WebObjectsFactory factory;

   WebMDXSourcesImpl(WebObjectsFactory factory) throws WebObjectsException {
      super(factory);
      this.factory = factory;
      this.populate();
      // Entries are added during populate, before the collection is locked.
      this.setReadOnly(true);
   }

   private void populate() throws WebObjectsException {
      try {
         String xml = DSSXMLClassFactory.getServerSessionInstance().getMDXCubeServer().GetMDXCubes(this.factory.getIServerSession().getSessionID(), 1, 1, -1, 0, "", "", "");
         (new CubeBrowsingOIAdaptor(this.factory)).handleStandalone(xml);
      } catch (MSTRWebAPIException e) {
         throw new WebObjectsException(e);
      } catch (IOException e) {
         throw new WebObjectsException(e);
      } catch (SAXException e) {
         throw new WebObjectsException(e);
      }
   }

   class XDASourcesHandler extends AbstractHandler {
      private WebObjectInfoImpl dependentContainer;
      private WebMDXSourceImpl currentSrc;
      private int nextKey;

      XDASourcesHandler(SAXSupport support, WebObjectInfoImpl dependentContainer) {
         super(support);
         this.nextKey = 1;
         this.currentSrc = null;
         this.dependentContainer = dependentContainer;
      }

      protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws Exception {
         // Only an xsrc element at handler depth 1 starts a source, so elements of the same name
         // deeper in the tree are ignored.
         if (this.depth == 1 && "xsrc".equals(localName)) {
            this.currentSrc = new WebMDXSourceImpl(WebMDXSourcesImpl.this.factory);
            this.currentSrc.handleXDASource(localName, attrs, this.parser, this.dependentContainer);
         }

      }

      protected void doEndElement(String uri, String localName, String qName) throws Exception {
         // A source is kept only if its dbr reference resolved to a role. Otherwise it is skipped,
         // and the next xsrc element overwrites it. Kept sources get keys 1, 2, 3 in document
         // order.
         if (this.depth == 1 && "xsrc".equals(localName) && this.currentSrc != null && this.currentSrc.getDBRole() != null) {
            WebMDXSourcesImpl.this.addInternal(this.currentSrc, this.nextKey++);
            this.currentSrc = null;
         }

      }
   }

   class CubeBrowsingOIAdaptor extends WebObjectInfoImpl {
      public CubeBrowsingOIAdaptor(WebObjectsFactory factory) {
         super(factory, 29);
      }

      void handleBody(SAXSupport support, String name, AttributesXt attrs) throws SAXException {
         if (name.equals("xsrcs")) {
            new XDASourcesHandler(support, this);
         }

      }
   }
}
