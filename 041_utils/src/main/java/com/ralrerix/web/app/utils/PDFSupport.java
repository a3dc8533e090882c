/*
 * Converts an XML string to PDF bytes in memory: the XSLT stylesheet transforms the XML, and
 * Apache FOP's Driver renders that output as PDF. Any failure is rethrown as WebAppUtilsException
 * built from the exception's text.
 */
package com.ralrerix.web.app.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayReader;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.fop.apps.Driver;
import org.xml.sax.InputSource;

public class PDFSupport 
{
  
  public static final ByteArrayOutputStream convertToPDF(String xml, String xslt) throws WebAppUtilsException
  {
    try
    {
      // Holds the stylesheet's output, which FOP then reads as its input document.
      ByteArrayOutputStream fp = new ByteArrayOutputStream();
      StreamResult res = new StreamResult(fp);
      CharArrayReader xmlReader = new CharArrayReader(xml.toCharArray());
      CharArrayReader xsltReader = new CharArrayReader(xslt.toCharArray());
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      try
      {
        TransformerFactory tff = TransformerFactory.newInstance();
        Transformer transformer = tff.newTransformer(new StreamSource(xsltReader));
        transformer.transform(new StreamSource(xmlReader), res);
      
        // Reads fp only after transform has completed, so FOP parses the whole result.
        Driver driver = new Driver(new InputSource(new ByteArrayInputStream(fp.toByteArray())), out);
        driver.setRenderer(Driver.RENDER_PDF);
        driver.run();
      }
      catch(Exception ex)
      {
        throw new WebAppUtilsException(ex.toString());
      }
  
      // The returned stream holds the complete PDF.
      return out;
    }
    catch (Exception e)
    {
      throw new WebAppUtilsException(e.toString());
    }
  }
}
