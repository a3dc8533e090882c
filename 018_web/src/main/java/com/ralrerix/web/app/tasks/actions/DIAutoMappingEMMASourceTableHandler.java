/*
 * Builds report-manipulation XML for a data source, applies it to a report instance and returns a
 * block with the resulting message id. process opens the instance, sets fixed execution and result
 * flags on its manipulator, and then picks one of two builders. The single builder works from
 * request parameters and writes an optional method 115 stb manipulation followed by one method 118
 * idc manipulation. The multi builder works from a JSON list of reports and writes one idc
 * manipulation per entry. Table ids the code generates go back to the caller: a single tbid on the
 * single path, or a tbids list from the ids the multi builder collects.
 */
package com.ralrerix.web.app.tasks.actions;

import com.ralrerix.utils.GUID_Generator;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.tasks.architect.json.JSONArray;
import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebReportManipulation;
import com.ralrerix.web.objects.WebReportSource;
import com.ralrerix.web.objects.WebReportValidationException;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.web.objects.actions.HandlerRequestMalformedException;

import java.util.ArrayList;

public class DIAutoMappingEMMASourceTableHandler {

  /**
   * Returns an empty, unnamed block when the applied instance has no message id, and a ROOT block
   * otherwise. WebObjectsException and WebReportValidationException from opening or changing the
   * instance are wrapped in HandlerException.
   */
  public static Block process(WebObjectsFactory webObjectsFactory, String report_id,
      String tbid, String did, String rid, String dbrid, String dtname, String dtdbrnsp,
      String said, boolean isURL, boolean isDTable, String executionFlags, String resultFlags,
      String rdtr, String qt, String chrn, String flags, String reportsIDJson, String max,
      boolean isMultiOAuth, String xt, String dict, String fg, String urlAddr, String data_link,
      String path, String fileDescription, String fileType, String sheetIndex, String fileName,
      String url, int applyFlags, String dtopt) throws HandlerException {
    Block blk = BlockFactory.getInstance().newBlock();

    WebReportSource wReportSource = webObjectsFactory.getReportSource();
    WebReportInstance wReportInstance = null;
    WebReportManipulation wReportManipulation = null;
    String sRelaDidXmlNode = null;
    String sDictXmlNode = null;
    String msgID = null;
    String pTBID = null;
    ArrayList<String> relaDidXmlList = new ArrayList<String>();

    // The GUID is made only when no tbid is passed. It becomes the builder's did, so it is both
    // the did of the new stb manipulation and the tbid of the idc element, and it is reported back
    // below.
    if (StringUtils.isEmpty(tbid)) {
      pTBID = getRandomGUID();
    }

    try {
      wReportInstance = wReportSource.getInstance(report_id);
      wReportManipulation = wReportInstance.getReportManipulator();
      // These fixed values are set on the manipulator itself. The executionFlags and resultFlags
      // strings are not used here; the single builder inserts them into the delta XML instead.
      wReportManipulation.setExecutionFlags(17301504);
      wReportManipulation.setResultFlags(1234833824);
      if (isMultiOAuth) {
        // The multi builder appends each GUID it generates to relaDidXmlList, which is read after
        // applyChanges returns.
        wReportInstance = wReportManipulation.applyChanges(getMultiOAuthAutoMappingDeltaXML(max, reportsIDJson, xt, rid, dbrid, fg, flags, said, data_link, sheetIndex, relaDidXmlList), applyFlags);
      } else {
        // Arguments bind by position: pTBID fills the did parameter, this method's did fills
        // dictXmlNode, dbrid fills dtdbrid and qt fills quoteText.
        wReportInstance = wReportManipulation.applyChanges(getAutoMappingDeltaXML(pTBID, did, xt, dict,
          tbid, rid, fg, max, flags, isDTable, isURL, urlAddr, dtname, dbrid, dtdbrnsp, said,
          sheetIndex, chrn, data_link, path, fileDescription, fileType, fileName, executionFlags,
          resultFlags, qt, url, rdtr, dtopt), applyFlags);
      }
      msgID = wReportInstance.getMessageID();
    } catch (WebObjectsException e) {
      throw new HandlerException(e);
    } catch (WebReportValidationException e) {
      throw new HandlerException(e);
    }

    if (msgID != null) {
      blk.setName("ROOT");
      blk.setOrCreateProperty("msgid", "String", msgID);
      // The single path never adds to the list, so there the block gets tbid only when a GUID was
      // made above. Otherwise each generated id becomes a child block holding one tbid property,
      // in the order the entries appeared.
      if (relaDidXmlList.isEmpty() == true) {
        if (StringUtils.isNotEmpty(pTBID)){
          blk.setOrCreateProperty("tbid", "String", pTBID);
        }
      } else {
        BlockList bl = BlockFactory.getInstance().newBlockList();
        for (int i=0; i<relaDidXmlList.size(); i++) {
          String relaDidXml = relaDidXmlList.get(i);
          Block tbidBlock = BlockFactory.getInstance().newBlock();
          tbidBlock.setOrCreateProperty("tbid", "String", relaDidXml);
          bl.add(tbidBlock);
        }
        blk.setOrCreateProperty("tbids", "List", bl);
      }
    }

    return blk;
  }

  /**
   * Writes vss/vpr/report_manipulations, then a method 115 stb manipulation when did is set, then
   * one method 118 idc manipulation with a source child and optional value tags, then
   * accept_sql_manipulation. A non-numeric max or sheetIndex throws NumberFormatException. So does
   * a non-numeric xt, but only when the spark or file branch is reached.
   */
  private static String getAutoMappingDeltaXML(
      String did,
      String dictXmlNode,
      String xt,
      String dict,
      String tbid,
      String rid,
      String fg,
      String max,
      String flags,
      boolean isDTable,
      boolean isURL,
      String urlAddr,
      String dtname,
      String dtdbrid,
      String dtdbrnsp,
      String said,
      String sheetIndex,
      String chrn,
      String data_link,
      String path,
      String fileDescription,
      String fileType,
      String fileName,
      String executionFlags,
      String resultFlags,
      String quoteText,
      String url,
      String rdtr,
      String dtopt) throws HandlerRequestMalformedException {
    XMLBuilder bldr = new XMLBuilder();

    bldr.addChild("vss");
    bldr.addChild("vpr");
    bldr.addChild("report_manipulations");

    if (StringUtils.isNotEmpty(did)){
      bldr.addChild("report_manipulation");
      bldr.addValueTag("report_manipulation_method", 115);
      bldr.addChild("stb");
      bldr.addAttribute("did", did);
      // dictXmlNode is written as the stb element's tbid, and only when it is not empty.
      if (StringUtils.isNotEmpty(dictXmlNode)){
          bldr.addAttribute("tbid", dictXmlNode);
      }
      bldr.addAttribute("xt", xt);
      bldr.addAttribute("dict", dict);
      bldr.closeElement();
      bldr.closeElement();
    }

    bldr.addChild("report_manipulation");
    bldr.addValueTag("report_manipulation_method", 118);

    bldr.addChild("idc");
    // a newly created table id takes precedence over the passed one
    if (StringUtils.isNotEmpty(did)){
        bldr.addAttribute("tbid", did);
    } else {
        bldr.addAttribute("tbid", tbid);
    }

    if (StringUtils.isNotEmpty(rid)) {
      bldr.addAttribute("rid", rid);
    }

    if (StringUtils.isNotEmpty(fg)) {
      bldr.addAttribute("fg", fg);
    }

    // Written only when positive: "25" writes max=25, while "0" or "-1" writes nothing.
    if (StringUtils.isNotEmpty(max)) {
      int nMax = Integer.parseInt(max);
      if(nMax > 0) {
        bldr.addAttribute("max", nMax);
      }
    }

    if (StringUtils.isNotEmpty(flags)) {
      bldr.addAttribute("flags", flags);
    }

    // The first matching case wins: dtable when isDTable is set, url when isURL is set, oasrc when
    // dtdbrid or said is set, spark when xt parses to 416, and fl otherwise.
    if (isDTable) {
      bldr.addChild("dtable");
      bldr.addAttribute("n", dtname);
      bldr.addAttribute("dbiid", dtdbrid);
      // n and dbiid are always written; ns is added only when a namespace is given.
      if (!StringUtils.isEmpty(dtdbrnsp)) {
        bldr.addAttribute("ns", dtdbrnsp);
      }
    } else if (isURL) {
      bldr.addChild("url");

      if (StringUtils.isNotEmpty(urlAddr)) {
        bldr.addValueTag("address", urlAddr);
      }

      if (StringUtils.isNotEmpty(dtdbrid)) {
        bldr.addValueTag("dbrid", dtdbrid);
      }
    } else
      if (StringUtils.isNotEmpty(dtdbrid) || StringUtils.isNotEmpty(said)) {
        bldr.addChild("oasrc");
        // dbrid is written even when only said was set.
        bldr.addAttribute("dbrid", dtdbrid);
        if (StringUtils.isNotEmpty(said)) {
          bldr.addAttribute("said", said);
        }
        // sinf and fl are each closed right away, so both stay direct children of oasrc.
        if (StringUtils.isNotEmpty(data_link)) {
          bldr.addChild("sinf");
          bldr.addAttribute("cn", 5);
          bldr.addAttribute("un", data_link);
          bldr.closeElement();
        }
        if (StringUtils.isNotEmpty(path)) {
          bldr.addChild("fl");
          bldr.addAttribute("address", path);
          bldr.addAttribute("des", fileDescription);
          bldr.addAttribute("mimetype", fileType);
          bldr.addAttribute("n", fileName);
          bldr.closeElement();
        }
      } else if (Integer.parseInt(xt) == 416) {
        bldr.addChild("spark");
      } else {
        // isDTable is always false in this branch, so fl is always opened here. file_name is added
        // only for a non-empty url.
        if(!isDTable) {
            bldr.addChild("fl");
            if (StringUtils.isNotEmpty(url)) {
              bldr.addValueTag("file_name", url);
            }
        }
      }

    // None of the source branches closes the element it opened, so these value tags are added
    // while that element is still current.
    if (StringUtils.isNotEmpty(sheetIndex)) {
        bldr.addValueTag("sheet_index", Integer.parseInt(sheetIndex));
    }
    if (StringUtils.isNotEmpty(executionFlags)) {
        // Both strings go to addRawXML as given rather than being wrapped in a value tag.
        bldr.addRawXML(executionFlags);
    }
    if (StringUtils.isNotEmpty(resultFlags)) {
        bldr.addRawXML(resultFlags);
    }
    // Named delimiters are mapped to characters: "tab" becomes a tab, "space" a single space and
    // "none" an empty value. Any other value, such as ";", is written unchanged.
    if (StringUtils.isNotEmpty(rdtr)) {
        if(rdtr.equals("tab")) {
          rdtr = "\t";
        }
        else if(rdtr.equals("space")) {
          rdtr = " ";
        }
        else if(rdtr.equals("none")) {
          rdtr = "";
        }
        bldr.addValueTag("rdtr", rdtr);
    }
    if (StringUtils.isNotEmpty(dtopt)) {
      bldr.addValueTag("dtopt", dtopt);
    }
    // "none" writes an empty qt. Any other value loses its first character, so "x'" writes ' and a
    // one-character value writes an empty qt.
    if (StringUtils.isNotEmpty(quoteText)) {
        if(quoteText.equals("none")) {
          bldr.addValueTag("qt", "");
        }
        else {
          bldr.addValueTag("qt", quoteText.substring(1, quoteText.length()));
        }
    }
    if (StringUtils.isNotEmpty(chrn)) {
        bldr.addValueTag("chrn", chrn);
    }

    // Because the source element is still open, these three calls close it, the idc element and
    // the report_manipulation. That leaves report_manipulations current for
    // accept_sql_manipulation, and closeAll closes the rest.
    bldr.closeElement(); // idc
    bldr.closeElement(); // rpm
    bldr.closeElement(); // rpms

    bldr.addValueTag("accept_sql_manipulation", 1);

    bldr.closeAll();

    return bldr.toString();
  }

  /**
   * Reads the reports array and writes one idc manipulation per entry. An entry whose tbid isNull
   * gets a fresh GUID: it is preceded by a method 115 stb manipulation using that GUID as did, the
   * same GUID becomes the idc tbid, and it is appended to relaDidXmlList. JSONException becomes
   * HandlerRequestMalformedException.
   */
  private static String getMultiOAuthAutoMappingDeltaXML(
      String max,
      String reportsIDJson,
      String xt,
      String rid,
      String dbrid_cfg,
      String fg,
      String flags,
      String said,
      String data_link,
      String sheetIndex,
      ArrayList<String> relaDidXmlList) throws HandlerRequestMalformedException {

    XMLBuilder bldr = new XMLBuilder();
    // max is parsed with no emptiness check, so an empty or non-numeric value throws
    // NumberFormatException before any XML is built. A value of zero or below only omits the max
    // attribute.
    int nMax = Integer.parseInt(max);
    JSONArray jsonArray;

    try {
      JSONObject json = new JSONObject(reportsIDJson);
      jsonArray = json.getJSONArray("reports");
      bldr.addChild("vss");
      bldr.addChild("vpr");
      bldr.addChild("report_manipulations");
      for (int i = 0; i < jsonArray.length(); i++) {
        String tbid = null;
        JSONObject item = jsonArray.getJSONObject(i);
        // GUIDs are appended in array order, so relaDidXmlList lists the new ids in the same order
        // as the entries that needed them.
        if (item.isNull("tbid") == true) {
          tbid = getRandomGUID();
          relaDidXmlList.add(tbid);
          // Create a relationship did
          bldr.addChild("report_manipulation");
          bldr.addValueTag("report_manipulation_method", 115);
          bldr.addChild("stb");
          bldr.addAttribute("did", tbid);
          bldr.addAttribute("xt", xt);
          bldr.closeElement();
          bldr.closeElement();
        } else {
          tbid = item.getString("tbid");
        }
        bldr.addChild("report_manipulation");
        bldr.addValueTag("report_manipulation_method", 118);
        bldr.addChild("idc");
        bldr.addAttribute("tbid", tbid);

        if (StringUtils.isNotEmpty(rid)) {
          bldr.addAttribute("rid", rid);
        }

        if (nMax > 0) {
          bldr.addAttribute("max", nMax);
        }

        if (StringUtils.isNotEmpty(fg)) {
          bldr.addAttribute("fg", fg);
        }

        if (StringUtils.isNotEmpty(flags)) {
          bldr.addAttribute("flags", flags);
        }

        // add source connection information for oauth datasource
        bldr.addChild("oasrc");
        // Every entry gets an oasrc with the same dbrid, said and data_link; only the fl element
        // varies between entries.
        bldr.addAttribute("dbrid", dbrid_cfg);
        /* use original Said */
        if (StringUtils.isNotEmpty(said)) {
          bldr.addAttribute("said", said);
        }
        if (StringUtils.isNotEmpty(data_link)) {
          bldr.addChild("sinf");
          bldr.addAttribute("cn", 5);
          bldr.addAttribute("un", data_link);
          bldr.closeElement();
        }
        // fl is written only when the entry has reportAddress. A missing description, mimetype or
        // name is written as an empty string.
        if (!item.isNull("reportAddress")) {
          bldr.addChild("fl");
          bldr.addAttribute("address", item.getString("reportAddress"));
          bldr.addAttribute("des", item.isNull("reportDesc") ? "" : item.getString("reportDesc"));
          bldr.addAttribute("mimetype", item.isNull("reportMimetype") ? "" : item.getString("reportMimetype"));
          bldr.addAttribute("n", item.isNull("reportName") ? "" : item.getString("reportName"));
          bldr.closeElement();
        }

        if (StringUtils.isNotEmpty(sheetIndex)) {
          bldr.addValueTag("sheet_index", Integer.parseInt(sheetIndex));
        }
        // oasrc is still open, so these calls close oasrc, idc and report_manipulation.
        // report_manipulations stays open for the next entry.
        bldr.closeElement(); // idc
        bldr.closeElement(); // rpm
        bldr.closeElement(); // rpms
      }
      bldr.addValueTag("accept_sql_manipulation", 1);
      bldr.closeAll();
    } catch (JSONException ex) {
      throw new HandlerRequestMalformedException(ex);
    }
    return bldr.toString();
  }

  private static String getRandomGUID() {
    return GUID_Generator.getGUID();
  }

}
