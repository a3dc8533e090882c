/*
 * Binds the base cursor to a WebFormatImpl: it walks the property sets of the format's definition
 * while reading each value and use-default flag from the format itself, so values inherited from a
 * base format or taken from definition defaults are resolved for each property.
 */
package com.ralrerix.web.objects;

class WebFormatIteratorImpl extends WebFormatIteratorBase {
   WebFormatIteratorImpl(WebFormatImpl format) {
      this.reset(format);
   }

   public void reset(WebFormat format) {
      super.reset(((WebFormatImpl)format).getDefImpl().getPropertySetsImpl());
      this.format = (WebFormatImpl)format;
   }

   public String getValue() {
      if (this.propDef == null) {
         throw new IllegalStateException("This method cannot be called before getNextProperty or getNextProperySet call");
      } else {
         return ((WebFormatImpl)this.format).getValueImpl(this.propDef);
      }
   }

   public boolean getUseDefault() {
      if (this.propDef == null) {
         throw new IllegalStateException("This method cannot be called before getNextProperty or getNextProperySet call");
      } else {
         return ((WebFormatImpl)this.format).getUseDefaultImpl(this.propDef);
      }
   }
}
