/*
 * Loads a project's features from the object server, lets callers change their statuses, and sends
 * back only the changed ones. collectData parses the server's XML through the inner handler, which
 * fills featureInfos, and sets hasData so later calls do not fetch again. applyChanges turns every
 * dirty feature into a feature element and posts them together. getFeatureInfos returns the live
 * list, so status changes made through it reach applyChanges.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.ArrayList;

import org.xml.sax.SAXException;

/**
 * Implementation of FeatureInfos interface
 */
public class FeatureInfosImpl implements FeatureInfos
{
    /**
     * Guards collectData: while it is true, no server call is made. setHasData(false) makes the
     * next collectData fetch and parse again.
     */
    private boolean hasData = false;

    private ArrayList<FeatureInfo> featureInfos = new ArrayList<FeatureInfo>();

    /**
     * Collect feature data from Intelligence Server and store the site wide setting in memory, If
     * the data has been collected, skip this step.
     * 
     * @param designProjectID
     *            project id to collect data
     * @throws WebObjectsException
     *             throw error when parsing data
     */
    public void collectData(String designProjectID)
            throws WebObjectsException
    {
        if (!hasData)
        {
            try
            {
                // hasData is set only after parsing succeeds, so a failed fetch or parse is tried
                // again on the next call. Both failure types are wrapped in WebObjectsException.
                WebUtils.parseXML(WebUtils.getObjectServer().GetFeatureInfos(
                        designProjectID), new WebFeatureInfosHandler());
                hasData = true;
            }
            catch (MSTRWebAPIException e)
            {
                throw new WebObjectsException(e);
            }
            catch (SAXException e)
            {
                throw new WebObjectsException(e);
            }
        }
    }

    public boolean hasData()
    {
        return hasData;
    }

    public void setHasData(boolean hasData)
    {
        this.hasData = hasData;
    }

    public ArrayList<FeatureInfo> getFeatureInfos()
    {
        return featureInfos;
    }

    /**
     * Resets each feature to its default status. Only features whose status actually changes are
     * marked dirty, so a following applyChanges sends just those.
     */
    public void loadDefaultStatus()
    {
        for (int i = 0; i < featureInfos.size(); i++)
        {
            FeatureInfo info = featureInfos.get(i);
            info.setStatusAsDefault();
        }
    }

    /**
     * Sends the statuses of all dirty features for the given project in a single server call.
     */
    public void applyChanges(String designProjectID)
            throws WebObjectsException
    {
        String body = buildBody();

        if (StringUtils.isEmpty(body))
        {
            // No feature status changed, nothing to send
            return;
        }

        try
        {
            WebUtils.getObjectServer().ChangeFeatureStatus(designProjectID,
                    body);
        }
        catch (MSTRWebAPIException e)
        {
            throw new WebObjectsException(e);
        }
    }

    /**
     * Linear search by exact ID that returns the first match, or null when no feature has that ID.
     */
    public FeatureInfo getFeatureInfoByID(String ID)
    {
        for (int i = 0; i < featureInfos.size(); i++)
        {
            FeatureInfo info = featureInfos.get(i);
            if (info.getID().equals(ID))
            {
                return info;
            }
        }
        return null;
    }

    /**
     * Writes one feature element for each dirty feature, carrying its id and current status as
     * fst; a feature switched off, for example, gives a feature element with fst 2.
     */
    private String buildBody()
    {
        WebXMLBuilder builder = new WebXMLBuilder();
        for (int i = 0; i < featureInfos.size(); i++)
        {
            FeatureInfo info = featureInfos.get(i);
            if (info.isDirty())
            {
                builder.addChild("feature");
                builder.addAttribute("id", info.getID());
                builder.addAttribute("fst", info.getStatus());
                builder.closeElement();
            }
        }

        return builder.toString();
    }

    private class WebFeatureInfosHandler extends AbstractHandler
    {
        private FeatureInfoImpl featureInfo;

        protected void doStartElement(String namespaceURI, String localName,
                String qName, AttributesXt atts) throws SAXException
        {
            // A feature_list element at depth 1 replaces the list, so a second parse discards the
            // features loaded earlier instead of appending to them.
            if (depth == 1)
            {
                if ("feature_list".equals(localName))
                {
                    featureInfos = new ArrayList<FeatureInfo>();
                }
            }
            else if (depth == 2)
            {
                // Each feature element at depth 2 becomes one FeatureInfoImpl filled from its
                // attributes; feature elements at other depths are ignored.
                if ("feature".equals(localName))
                {
                    featureInfo = new FeatureInfoImpl();
                    featureInfo.handleFeatureInfo(parser, localName, atts);
                    featureInfos.add(featureInfo);
                }
            }
        }

        /**
         * No end-tag work is needed, since each feature is complete once its start tag has been
         * read.
         */
        protected void doEndElement(String namespaceURI, String localName,
                String qName) throws SAXException
        {
        }
    }
}
