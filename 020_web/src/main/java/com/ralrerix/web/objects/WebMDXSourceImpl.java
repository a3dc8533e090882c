/*
 * Represents one MDX source tied to a database role and loads its catalogs from the cube server on
 * demand. parseXML requests a cube listing as XML and passes it through CubeBrowsingOIAdaptor,
 * which starts an XDASourceHandler on the xsrcs element. That handler sets the role from the dbr
 * element and builds a WebMDXCatalogImpl for each xctg element, appending it to childUnits.
 * WebMDXSourcesImpl reuses the same handler through handleXDASource when it parses a whole list of
 * sources. childUnits also serves as the populated flag.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.io.IOException;

import org.xml.sax.SAXException;

class WebMDXSourceImpl extends WebMDXDisplayUnitImpl implements WebMDXSource {
   /**
    * Catalogs are keyed from 1 in document order. Null means the catalogs are not loaded yet, and
    * it also stays null after a response that held no xctg element.
    */
   private WebDisplayUnitsImpl childUnits = null;
   private static final String CLASSNAME = "com.ralrerix.web.objects.WebMDXSourceImpl";

   /**
    * Both constructors mark the unit as a non-prunable container. This one receives the role up
    * front, while the package-private one relies on a later dbr element to set it.
    */
   public WebMDXSourceImpl(WebObjectsFactory factory, WebDBRole role) {
      super(factory, role);
      this.isPrunable = false;
      this.isContainer = true;
   }

   WebMDXSourceImpl(WebObjectsFactory factory) {
      super(factory);
      this.isPrunable = false;
      this.isContainer = true;
   }

   public WebDBRole getDBRole() {
      return (WebDBRole)this.getSourceObject();
   }

   public WebMDXCatalog get(int index) throws WebObjectsException {
      return (WebMDXCatalog)this.getChildUnits().get(index);
   }

   public int size() throws WebObjectsException {
      return this.getChildUnits().size();
   }

   public int getDisplayUnitType() {
      int type = 1048583;
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebMDXSourceImpl", "getDisplayUnitType", "Property value", String.valueOf(type));
      }

      return type;
   }

   public WebDisplayUnits getChildUnits() throws WebObjectsException {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebMDXSourceImpl", "getChildUnits", "ENTRY");
      }

      try {
         // A response without catalogs leaves childUnits null, so the result can be null and the
         // next call queries the server again.
         if (!this.isPopulated()) {
            this.parseXML("");
         }

         return this.childUnits;
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebMDXSourceImpl", "getChildUnits", "RETURN", this.childUnits);
         }

      }
   }

   private boolean isPopulated() {
      return this.childUnits != null;
   }

   private void parseXML(String catalogName) throws WebObjectsException {
      try {
         // getChildUnits passes an empty catalog name and getCatalog passes the requested one. The
         // role ID always comes from the source object, so that object must already be set.
         String xml = DSSXMLClassFactory.getServerSessionInstance().getMDXCubeServer().GetMDXCubes(this.factory.getIServerSession().getSessionID(), 1, 1, -1, 0, "", this.getDBRole().getID(), catalogName);
         (new CubeBrowsingOIAdaptor(this.factory)).handleStandalone(xml);
      } catch (MSTRWebAPIException e) {
         throw new WebObjectsException(e);
      } catch (IOException e) {
         throw new WebObjectsException(e);
      } catch (SAXException e) {
         throw new WebObjectsException(e);
      }
   }

   public WebMDXDisplayUnit getParent() {
      return null;
   }

   /**
    * The handler is not stored. It receives the parser support and the container used to resolve
    * dbr references, and it fills this source as parsing continues.
    */
   void handleXDASource(String name, AttributesXt attrs, SAXSupport support, WebObjectInfoImpl dependentContainer) throws SAXException {
      new XDASourceHandler(support, dependentContainer);
   }

   WebMDXCatalogImpl getCatalog(String catalogName) throws WebObjectsException {
      WebMDXCatalogImpl catalog;
      // When the catalogs are already loaded, the search is linear by exact name and returns null
      // on no match; it never goes back to the server.
      if (this.childUnits != null) {
         for(int i = 0; i < this.childUnits.size(); ++i) {
            catalog = (WebMDXCatalogImpl)this.childUnits.get(i);
            if (catalog.getName().equals(catalogName)) {
               return catalog;
            }
         }

         return null;
      } else {
         // Fetch only the requested catalog without keeping the source populated
         try {
            this.parseXML(catalogName);
            if (this.childUnits == null) {
               return null;
            } else {
               // The filtered response is taken to hold the wanted catalog first, and its name is
               // not checked.
               catalog = (WebMDXCatalogImpl)this.childUnits.get(0);
               return catalog;
            }
         } finally {
            this.childUnits = null;
         }
      }
   }

   private class XDASourceHandler extends AbstractHandler {
      private WebObjectInfoImpl dependentContainer;
      private WebMDXCatalogImpl currentCatalog;
      private int nextKey = 1;

      XDASourceHandler(SAXSupport support, WebObjectInfoImpl dependentContainer) {
         super(support);
         this.dependentContainer = dependentContainer;
         this.currentCatalog = null;
      }

      protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws Exception {
         if ("dbr".equals(localName)) {
            // The rfd attribute names a dependent registered on the container. The result becomes
            // this source's object, which getDBRole casts to WebDBRole.
            WebObjectInfoImpl dependent = this.dependentContainer.getDependent(attrs.getValue("rfd"));
            WebMDXSourceImpl.this.setSourceObject(dependent);
         } else if ("xctg".equals(localName)) {
            this.currentCatalog = new WebMDXCatalogImpl(WebMDXSourceImpl.this.factory, WebMDXSourceImpl.this);
            this.currentCatalog.handleXDACatalog(localName, attrs, this.parser, this.dependentContainer);
         }

      }

      protected void doEndElement(String uri, String localName, String qName) throws Exception {
         // A catalog is committed only when its element closes. The collection is created on first
         // use, so a source without catalogs keeps childUnits null. Keys start at 1.
         if ("xctg".equals(localName) && this.currentCatalog != null) {
            if (WebMDXSourceImpl.this.childUnits == null) {
               WebMDXSourceImpl.this.childUnits = new WebDisplayUnitsImpl(WebMDXSourceImpl.this.factory);
            }

            WebMDXSourceImpl.this.childUnits.addInternal(this.currentCatalog, this.nextKey++);
            this.currentCatalog = null;
         }

      }
   }

   class CubeBrowsingOIAdaptor extends WebObjectInfoImpl {
      public CubeBrowsingOIAdaptor(WebObjectsFactory factory) {
         super(factory, 29);
      }

      /**
       * Only the xsrcs body element starts parsing, and the adaptor itself is the container that
       * dbr references resolve against.
       */
      void handleBody(SAXSupport support, String name, AttributesXt attrs) throws SAXException {
         if (name.equals("xsrcs")) {
            new XDASourceHandler(support, this);
         }

      }
   }
}
