/*
 * Handles the body elements of a report instance response as a SAX parse reaches them, copying
 * their attributes into the owner's report data. handleBody runs at each element start. For a
 * stale instance it first drops a working set and template that are neither modified nor dirty,
 * and on the first body element it binds the report definition from the parsing context. Folder
 * and inbox message elements pass to their own handlers, and each rit element gets a report
 * instance handler. handleBodyEnd trims the folder's ancestor list and resolves grid titles when
 * those elements close; with appendFlag set, most attribute copying is skipped.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.EnumTriStateIndicator;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;

import org.xml.sax.SAXException;

class WebReportInstanceObjectInfoParser extends WebOISAXParser
{
    WebReportInstanceObjectInfoParser(WebReportInstanceObjectInfo info)
    {
        super(info);
    }

    /**
     * Every access in this class goes through this cast of the base parser's object, so that
     * object must be a WebReportInstanceObjectInfo.
     */
    WebReportInstanceObjectInfo WebReportInstanceObjectInfo()
    {
        return (WebReportInstanceObjectInfo) this.object;
    }

    public void handleBody(SAXSupport sax, String qName, AttributesXt attributes)
            throws SAXException
    {
        if (WebReportInstanceObjectInfo().ri.isStale)
        {
            if ((WebReportInstanceObjectInfo().ri.workingSet != null) && (!WebReportInstanceObjectInfo().ri.workingSet.isModified()))
            {
                WebReportInstanceObjectInfo().ri.workingSet = null;
            }
            if ((WebReportInstanceObjectInfo().ri.template != null) && (!WebReportInstanceObjectInfo().ri.template.isDirty()))
            {
                WebReportInstanceObjectInfo().ri.template = null;
            }
        }
        if ((!WebReportInstanceObjectInfo().appendFlag) && (WebReportInstanceObjectInfo().ri != null))
        {
            WebReportInstanceObjectInfo().ri.getPropertyGroupList().callOnPropertySetParse();
        }
        if (!WebReportInstanceObjectInfo().appendFlag)
        {
            // firstBodyTag is cleared before the lookup, so the definition is bound at most once
            // per parse even if the lookup fails. A SAXSupportException from the lookup is ignored
            // and parsing goes on; with an empty map the definition is left as it was.
            if (WebReportInstanceObjectInfo().firstBodyTag)
            {

                WebReportInstanceObjectInfo().firstBodyTag = false;
                try
                {
                    if (myRfdMap().size() > 0)
                    {
                        WebReportInstanceObjectInfo().owner.reportData.setReportDefinition(WebReportInstanceObjectInfo().owner.parsingContext.getDependent(WebReportInstanceObjectInfo().owner.parsingContext.getRootRfd()));
                    }
                }
                catch (SAXSupportException localSAXSupportException)
                {
                }
            }
            if ("fd".equals(qName))
            {
                // The rfd attribute names a folder entry held by the parsing context. That folder
                // becomes the report's folder and then reads its own embedded content from the
                // same parser.
                String fdRfd = SAXSupport.getStrAttribute("fd", attributes, "rfd");
                WebObjectInfoImpl folder = WebReportInstanceObjectInfo().owner.parsingContext.getDependent(fdRfd);
                WebReportInstanceObjectInfo().owner.reportData.setFolder(folder);
                ((WebFolderImpl) folder).handleEmbedded(sax);
            }
            else if ("im".equals(qName))
            {
                // A missing rtp attribute defaults to "0", giving request type 0; a non-numeric
                // value makes Integer.parseInt throw NumberFormatException.
                WebReportInstanceObjectInfo().owner.reportData.setRequestType(Integer.parseInt(SAXSupport.getStrAttribute(attributes, "rtp", String.valueOf(0))));
                WebReportInstanceObjectInfo().owner.inboxMessage.handle(sax, null, qName, null, attributes);
            }
        }
        if (qName.equals("rit"))
        {
            if (!WebReportInstanceObjectInfo().appendFlag)
            {
                WebReportInstanceObjectInfo().owner.reportData.setLastUpdate(SAXSupport.getStrAttribute(attributes, "rut", ""));
                WebReportInstanceObjectInfo().owner.reportData.setJobID(SAXSupport.getStrAttribute(attributes, "jid", ""));
                WebReportInstanceObjectInfo().owner.reportData.setType(SAXSupport.getIntAttribute(qName, attributes, "rt", 1));

                WebReportInstanceObjectInfo().owner.readCacheProperties(attributes);

                // Integer.MAX_VALUE marks an absent sta attribute. With no sta, stateAtt becomes
                // 2147483647 and isStateAttPresent false; sta="4" gives 4 and true.
                int sta = SAXSupport.getIntAttribute(qName, attributes, "sta", 2147483647);
                WebReportInstanceObjectInfo().owner.stateAtt = sta;
                WebReportInstanceObjectInfo().owner.isStateAttPresent = sta != 2147483647;

                WebReportInstanceObjectInfo().owner.cubeName = SAXSupport.getStrAttribute(attributes, "cname", "");
                WebReportInstanceObjectInfo().owner.isDormantPrompted = EnumTriStateIndicator.mapFromBoolean(SAXSupport.getBoolAttribute(attributes, "hp", false));

                WebReportInstanceObjectInfo().owner.isRepromptable = SAXSupport.getBoolAttribute(attributes, "repromptable", false);
            }

            // Created for every rit element, append mode included, after the attributes above are
            // stored on the owner.
            new WebReportInstanceHandlers.ReportInstanceHandler(WebReportInstanceObjectInfo().owner, sax);
        }
    }

    void handleBodyEnd(SAXSupport saxParser, String qName) throws SAXException
    {
        if ((qName.equals("fd")) && (!WebReportInstanceObjectInfo().appendFlag))
        {
            WebFolder f = WebReportInstanceObjectInfo().owner.reportData.getFolder();
            SimpleList ancs = f.getAncestors();
            // Removes the first ancestor whose ID equals the folder's own, so the folder is not
            // listed among its ancestors. The break stops after one removal, so the loop never
            // steps over the shifted items.
            for (int i = 0; i < ancs.size(); i++)
            {
                WebObjectInfo a = (WebObjectInfo) ancs.item(i);
                if (a.getID().equals(f.getID()))
                {
                    ancs.remove(i);
                    break;
                }
            }
        }
        else if (qName.equals("rit"))
        {
            WebReportInstanceObjectInfo wri = WebReportInstanceObjectInfo();
            if (wri.owner != null)
            {
                if (wri.owner.reportData != null)
                {
                    WebReportGridImpl g = wri.owner.reportData.grid;
                    if (g != null)
                    {
                        // Runs only when the rit element closes, after its content has been
                        // parsed. The returned units are discarded, and a WebObjectsException is
                        // rethrown wrapped in a SAXException so that it ends the parse.
                        try
                        {
                            g.rowTitles.getResolvedTitleUnits();
                            g.pageTitles.getResolvedTitleUnits();
                            g.columnTitles.getResolvedTitleUnits();
                        }
                        catch (WebObjectsException e)
                        {
                            throw new SAXException(e);
                        }
                    }
                }
                // A datamart flag still MAYBE when the report instance ends is settled as NO; any
                // other value stays as it is.
                if (wri.owner.isDatamart == EnumTriStateIndicator.MAYBE)
                {
                    wri.owner.isDatamart = EnumTriStateIndicator.NO;
                }
            }
        }
    }
}
