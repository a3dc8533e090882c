/*
 * Builds a gsrcinf command for the server session, sends it and returns the raw XML reply.
 * processSaid is a separate helper that parses XML and rewrites said attributes. basicXMLBbuilder
 * opens the st/sst/st/cmd wrapper, and process adds gsrcinf with the resolved session id. The
 * command body takes one of three forms, in this order of precedence: a file URL, a keyword search
 * over an xsrc source, or an oasrc source with optional query, account, gbqpid and token data.
 */
package com.ralrerix.web.app.tasks.actions;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.ParserParameters;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.utils.xml.XMLSupportException;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

import java.io.StringWriter;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FetchSourceObjectsHandler {

  public static String process(WebObjectsFactory webObjectsFactory,
      String fullyQualifiedName,
      String fileURL,
      String dbrid,
      String keyword,
      String fg,
      String qry,
      String SAID,
      String gbqpid,
      String dsid,
      String tbid,
      String acid,
      String pri,
      String userName,
      String locale,
      String sessionIdToken,
      String wishost,
      String refreshToken,
      String newClientId,
      String newClientSecret,
      boolean isOauthPreconfig) throws HandlerException {

    // The wrapper leaves cmd as the current element, so gsrcinf is added as its child.
    XMLBuilder bldr = basicXMLBbuilder();
    WebIServerSession wisSession = webObjectsFactory.getIServerSession();
    String sessionId = "";
    try {
      sessionId = wisSession.getSessionID(false);
    } catch (WebObjectsException e1) {
      throw new HandlerException(e1);
    }

    bldr.addChild("gsrcinf");
    XMLUtils.appendResolvedSessionId(sessionId, bldr);
    if (StringUtils.isNotEmpty(fullyQualifiedName)) {
      bldr.addAttribute("fdn", fullyQualifiedName);
    }
    // pass the file URL to the iServer
    if (StringUtils.isNotEmpty(fileURL)) {
      // In the file URL form, types is 1 and dbrid is optional.
      bldr.addAttribute("types", "1");
      if (StringUtils.isNotEmpty(dbrid)) {
        bldr.addAttribute("dbrid", dbrid);
      }
      bldr.addValueTag("url", fileURL);
    } else if(!StringUtils.isEmpty(keyword)) {
        bldr.addAttribute("fg", 1);
        bldr.addAttribute("types", 2);
        bldr.addChild("xsrc");
        bldr.addAttribute("dbrid", dbrid);
    } else {
      // In this form userName is always dereferenced, so it must not be null. newClientId and
      // newClientSecret must not be null when sessionIdToken is set, and neither may acid or pri.
      bldr.addAttribute("fg", fg);
      bldr.addChild("oasrc");
      if (isOauthPreconfig){
          bldr.addAttribute("preconfig_oauth", "1");
      }
      bldr.addAttribute("dbrid", dbrid);
      if (StringUtils.isNotEmpty(qry)) {
        bldr.addAttribute("qry", qry);
      }
      if (StringUtils.isNotEmpty(SAID)) {
        bldr.addAttribute("said", SAID);
      }
      // Google Big Query
      if (StringUtils.isNotEmpty(gbqpid)) {
        bldr.addAttribute("gbqpid", gbqpid);
        // dsid is written whenever gbqpid is set, even when dsid is empty.
        bldr.addAttribute("dsid", dsid);
        if (StringUtils.isNotEmpty(tbid)) {
          bldr.addAttribute("tbid", tbid);
        }
      }
      // The literal string "null" for acid or pri means the attribute is omitted.
      if (!acid.equals("null")) {
        bldr.addAttribute("acid", acid);
      }
      if (!pri.equals("null")) {
        bldr.addAttribute("pri", pri);
      }

      if (!userName.equals("")) {
        bldr.addChild("sinf");
        bldr.addAttribute("cn", 5);
        bldr.addAttribute("un", userName);
        if (!"".equals(locale)){
        bldr.addAttribute("lcldn", locale);
        }
      }
      if(StringUtils.isNotEmpty(sessionIdToken)){
        bldr.addChild("stkn");
        bldr.addAttribute("n", "SESSION_ID");
        bldr.addAttribute("v",sessionIdToken);
        bldr.closeElement();
        // SERVER_URL is sent only when gbqpid is exactly the empty string, so a null gbqpid skips
        // it just as a non-empty one does.
        if ("".equals(gbqpid)){
          bldr.addChild("stkn");
          bldr.addAttribute("n", "SERVER_URL");
          if ("undefined".equals(wishost)) {
            bldr.addAttribute("v", "null"); //an undefined host is sent as the string null
          }
          else {
            bldr.addAttribute("v", wishost);
          }
          bldr.closeElement();
        }
        if(!"".equals(refreshToken)){
          bldr.addChild("stkn");
          bldr.addAttribute("n", "REFRESH_TOKEN");
          bldr.addAttribute("v",refreshToken);
          bldr.closeElement();
        }
          // Client id and secret are sent only as a pair; if either is empty, neither is written.
          if(!newClientId.equals("") && !newClientSecret.equals("")) {
            bldr.addChild("stkn");
            bldr.addAttribute("n", "CLIENT_ID");
            bldr.addAttribute("v",newClientId);
            bldr.closeElement();
            
            bldr.addChild("stkn");
            bldr.addAttribute("n", "CLIENT_SECRET");
            bldr.addAttribute("v",newClientSecret);
          }
      }
    }
    // closeAll closes every element still open, including the last stkn written.
    bldr.closeAll();

    String xml = "";
    try {
      // set timeout time to 5 mins for these sources
      if(dbrid.equals("136A993630BE4A72B6E24C8029DC7FEE") || dbrid.equals("B1FC634FBB214FF8884C0ADEBED36AA0") || dbrid.equals("AC41E217C55342DC871C511E77EBE4D0")){
        xml = DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(bldr.toString(), sessionId, null, 0, 5 * 60 * 1000,
                                     new IntWrapper(), new StringWrapper());
      }else{
        xml = DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(bldr.toString(), sessionId, null, 0, new IntWrapper(),
                                       new StringWrapper());
      }
    } catch (MSTRWebAPIException e) {
      throw new HandlerException(e);
    }

    return xml;
  }

  private static XMLBuilder basicXMLBbuilder() {
    XMLBuilder bldr = new XMLBuilder();

    bldr.addChild("st");
    bldr.addChild("sst");
    bldr.addChild("st");
    bldr.addChild("cmd");

    return bldr;
  }

  /**
   * Prefixes every said attribute on sinf elements below the root with "#said:" and returns the
   * reserialized document; for example, said="A1" becomes said="#said:A1". Null or blank input,
   * parse failures and transform failures all return the input unchanged. getElementsByTagName
   * returns only descendants, so a root sinf is not changed. A second call adds the prefix again.
   */
  public static String processSaid(String xmlStr) {
    Document doc = null;

    if (xmlStr == null || xmlStr.trim().length() == 0) {
      return xmlStr;
    }
    try {
      ParserParameters pp = new ParserParameters();
      pp.setEntityResolver(new XMLUtils.DefaultEntityResolver());
      doc = XMLUtils.parse(xmlStr, pp);
      Element root = doc.getDocumentElement();
      NodeList sinfList = root.getElementsByTagName("sinf");
      String said = null;
      for (int i = 0; i < sinfList.getLength(); i++) {
        Element sinf = (Element) sinfList.item(i);
        if (sinf.hasAttribute("said")) {
          said = sinf.getAttribute("said");
          said = "#said:" + said;
          sinf.setAttribute("said", said);
        }
      }
      StringWriter writer = new StringWriter();
      StreamResult result = new StreamResult(writer);
      Transformer trans = XMLUtils.newInstance();
      trans.transform(new DOMSource(doc), result);
      return writer.toString();
    } catch (TransformerException e) {
      return xmlStr;
    } catch (XMLSupportException e) {
      return xmlStr;
    }
  }
}
