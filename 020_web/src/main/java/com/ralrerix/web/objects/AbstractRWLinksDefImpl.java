/*
 * Builds a field's hyperlink collection lazily from the "FormattingNavigation"/"Hyperlinks" format
 * property and writes edits back as format deltas. getHyperLinks parses the stored XML into a
 * WebHyperLinksImpl once; onHyperLinksChange marks the collection dirty. addDeltas then serializes
 * the links back into "Hyperlinks", stores their resolved form in "ResolvedHyperlinks", passes on
 * to the superclass and clears the flag.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;

import org.xml.sax.SAXException;

abstract class AbstractRWLinksDefImpl
        extends RWFieldDefImpl
        implements
WebHyperLinkContainer
{

    /**
     * Null until getHyperLinks first runs. While it is null, addDeltas writes nothing and
     * newHyperLink receives null as its container.
     */
    private WebHyperLinksImpl links;
    /**
     * Set by onHyperLinksChange and cleared at the end of every addDeltas call, even when a
     * property write fails.
     */
    private boolean hyperLinksChanged;
    private static final String CLASSNAME = "com.ralrerix.web.objects.AbstractRWLinksDefImpl";

    AbstractRWLinksDefImpl(int keepRootReports, String theKey, RWDefinitionImpl d)
    {
        super(keepRootReports, theKey, d);
    }

    public WebHyperLinks getHyperLinks()
    throws WebObjectsException
    {
        if (links == null)
        {
            String hyperlinks = getHyperlinksPropertyValue();

            // Assigned before parsing, so if parsing throws, the partly filled collection stays
            // cached and later calls do not parse again.
            links = new WebHyperLinksImpl(this);

            // A missing or empty property yields an empty collection without invoking the parser.
            if (StringUtils.isNotEmpty(hyperlinks))
            {
                try
                {
                    links.handleStandalone(hyperlinks);
                }
                catch (SAXException sxe)
                {
                    WebObjectsException e = new WebObjectsException(sxe);

                    Log.logger.logp(Level.SEVERE, CLASSNAME, "getHyperLinks", "EXCEPTION", e);

                    throw e;
                }
            }
        }

        return links;
    }

    public WebHyperLink newHyperLink()
    throws WebObjectsException
    {
        return new RWDefHyperLinkImpl(links);
    }

    void addDeltas(boolean recursive)
    {
        if (hyperLinksChanged && links != null)
        {
            RWFormatImpl fmt = getFormatImpl();

            //
            // Update the hyperlinks property
            //
            try
            {
                if (fmt.hasProperty("FormattingNavigation",
                        "Hyperlinks"))
                {
                    // When no links remain, the property is set to an empty string rather than
                    // left holding the old XML.
                    String xml = "";

                    if (links.size() > 0)
                    {
                        WebXMLBuilder builder = new WebXMLBuilder();

                        links.saveXMLState(builder);

                        xml = builder.getBuffer().toString();
                    }

                    // Skips setValue when the serialized XML already matches the stored value, so
                    // an unchanged collection records no delta.
                    if (StringUtils.isNotEqual(getHyperlinksPropertyValue(), xml))
                    {
                        fmt.setValue("FormattingNavigation",
                                "Hyperlinks", xml);
                    }
                }
            }
            catch (WebObjectsException woe)
            {
                Log.logger.logp(Level.SEVERE, CLASSNAME, "addDeltas", "EXCEPTION", woe);
            }

            // Computed even when the "Hyperlinks" property is absent. Each property update catches
            // and logs its own exception, so a failure in one still lets the other run.
            String resolved = links.generateResolvedPropertyValue();

            //
            // Update the resolved hyperlinks property
            //
            try
            {
                if (fmt.hasProperty("FormattingNavigation",
                        "ResolvedHyperlinks"))
                {
                    fmt.setValue("FormattingNavigation",
                            "ResolvedHyperlinks", resolved);
                }
            }
            catch (WebObjectsException woe)
            {
                Log.logger.logp(Level.SEVERE, CLASSNAME, "addDeltas", "EXCEPTION", woe);
            }
        }

        super.addDeltas(recursive);

        hyperLinksChanged = false;
    }

    void onHyperLinksChange()
    {
        hyperLinksChanged = true;
    }

    private String getHyperlinksPropertyValue()
    throws WebObjectsException
    {
        // Returns null when the format lacks the property, which getHyperLinks treats like an
        // empty value.
        if (getFormatImpl()
                .hasProperty("FormattingNavigation",
                        "Hyperlinks"))
        {
            return getFormatImpl()
            .getValue("FormattingNavigation",
                    "Hyperlinks");
        }
        else
        {
            return null;
        }
    }

}
