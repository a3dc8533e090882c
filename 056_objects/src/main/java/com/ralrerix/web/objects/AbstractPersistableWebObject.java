/*
 * Wraps the caller's buffer in a WebXMLBuilder and delegates; the builder overload throws unless a
 * subclass overrides it.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.serialization.AbstractPersistable;

class AbstractPersistableWebObject extends AbstractPersistable {
   protected void saveXMLState(StringBuffer buffer, int flags) {
      this.saveXMLState(new WebXMLBuilder(buffer), flags);
   }

   /**
    * Flags arrive unchanged from the buffer overload.
    */
   protected void saveXMLState(WebXMLBuilder builder, int flags) {
      throw new UnsupportedOperationException("XML state format is not supported");
   }
}
