/*
 * Represents a hyperlink on a unit instance that takes most of its properties from the matching
 * hyperlink on the unit's definition, found at the same position in the parent collection and
 * cached on first use. Its main work is building an XML answer string. For each answer of the
 * definition link, it writes a prm element with the answer's mode and origin. For modes 5 and 4 it
 * also adds element values, taken from the static answer or from resolvedElements. When
 * resolvedElements is set, a counter reads it in step with the answers.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.objects.rw.RWObject;
import com.ralrerix.web.objects.rw.RWUnitDef;

import java.util.ArrayList;

class RWDataHyperLinkImpl extends WebHyperLinkBase
{
    private static final String CLASSNAME = "com.ralrerix.web.objects.RWDataHyperLinkImpl";

    /**
     * Definition of the owning unit, read from the parent's container at construction. It is the
     * source of the definition links and of the message ID.
     */
    RWUnitDef unitDef;

    /**
     * Cached counterpart link on the definition. It stays null until getDefinitionLink first
     * succeeds.
     */
    RWDefHyperLinkImpl defLink;

    /**
     * Element picks consumed in order by mode-4 answers. When null, those answers are downgraded
     * to mode 3.
     */
    ArrayList<ResolvedElement> resolvedElements;

    /**
     * Pairs an element ID with its display name, which are written into the ei and disp_n
     * attributes.
     */
    static class ResolvedElement
    {
        String elementID;

        String elementName;

        ResolvedElement(String id, String name)
        {
            this.elementID = id;
            this.elementName = name;
        }

        String getElementID()
        {
            return this.elementID;
        }

        String getElementName()
        {
            return this.elementName;
        }
    }

    RWDataHyperLinkImpl(WebHyperLinksImpl parent)
    {
        super(parent);
        // The parent's container is cast to RWObject, so construction needs such a container.
        this.unitDef = ((RWObject) parent.getWebHyperLinkContainer()).getDefinition();
    }

    /**
     * Looks up the definition link at this link's own index in its parent, relying on both lists
     * sharing one order. On WebObjectsException it logs and returns null, and because the field
     * stays null, the lookup is attempted again on the next call.
     */
    private RWDefHyperLinkImpl getDefinitionLink()
    {
        if (this.defLink == null)
        {
            try
            {
                this.defLink = (RWDefHyperLinkImpl) ((WebHyperLinkContainer) this.unitDef).getHyperLinks().get(parent.indexOf(this));
            }
            catch (WebObjectsException e)
            {
                Log.logger.logp(Level.SEVERE, CLASSNAME, "getDefinitionLink", "EXCEPTION", e);
            }
        }
        return this.defLink;
    }

    public WebHyperLinkAnswers getAnswers()
    {
        return getDefinitionLink().getAnswers();
    }

    /**
     * Returns null unless the link type is 1. Returns an empty string when there are no answers
     * and the default answer mode is 2. Otherwise it produces hl, then prms, then one prm per
     * answer. Example: two mode-4 answers with two resolved elements that have non-empty IDs write
     * element 0 and then element 1.
     */
    public String getAnswerXML()
    {
        // Index into resolvedElements. It advances when an element is written and also when a
        // mode-4 answer is downgraded.
        int nAnswerCount = 0;
        if (getLinkType() != 1)
        {
            return null;
        }

        WebHyperLinkAnswers answers = getAnswers();
        if (answers.size() == 0 && getDefaultAnswerMode() == 2)
        {
            return "";
        }

        WebXMLBuilder docBuilder = new WebXMLBuilder();
        docBuilder.addChild("hl");
        try
        {
            RWInstance instance = this.unitDef.getRwDefinition().getRwInstance();
            String messageID;
            // With no message, mid is still written, as an empty string. If reading the definition
            // throws, the error is logged and hl gets no mid.
            if (instance.getMessage() != null)
            {
                messageID = instance.getMessage().getID();
            }
            else
            {
                messageID = "";
            }
            docBuilder.addAttribute("mid", messageID);
        }
        catch (WebObjectsException e)
        {
            Log.logger.logp(Level.SEVERE, CLASSNAME, "getAnswerXML", "EXCEPTION", e);
        }
        docBuilder.addAttribute("srct", 55);
        docBuilder.addAttribute("aopam", getDefaultAnswerMode());

        docBuilder.addChild("prms");
        for (int i = 0; i < answers.size(); i++)
        {
            docBuilder.addChild("prm");
            WebHyperLinkAnswer answer = answers.get(i);
            docBuilder.addAttribute("id", answer.getPromptId());
            if (answer.getAnswerMode() == 4)
            {
                // This check runs before am is written, so a downgraded answer shows mode 3 and
                // skips the element branch below.
                if (this.resolvedElements == null || StringUtils.isEmpty(this.resolvedElements.get(nAnswerCount).getElementID()))
                {
                    //this prompt answer depends on grid element, but no grid element
                    //selected, can not use the answer
                    answer.setAnswerMode(3);
                    nAnswerCount++;
                }
            }
            docBuilder.addAttribute("am", answer.getAnswerMode());
            if (StringUtils.isNotEmpty(answer.getPromptOriginId()))
            {
                docBuilder.addAttribute("orid", answer.getPromptOriginId());
                docBuilder.addAttribute("ortp", answer.getPromptOriginType());
            }
            // Both modes write pa with ia="1" and an es list. Mode 5 fills the list from the
            // static answer and mode 4 from the next resolved element, so es can end up empty.
            if (answer.getAnswerMode() == 5 || answer.getAnswerMode() == 4)
            {
                docBuilder.addChild("pa");
                docBuilder.addAttribute("ia", "1");
                docBuilder.addChild("es");
                if (answer.getAnswerMode() == 5)
                {
                    WebElements staticAnswer = (WebElements) answer.getStaticAnswer();
                    if (staticAnswer != null)
                    {
                        for (int ie = 0; ie < staticAnswer.size(); ie++)
                        {
                            WebElement e = staticAnswer.get(ie);
                            docBuilder.addChild("e");
                            docBuilder.addAttribute("ei", e.getElementID());
                            docBuilder.addAttribute("emt", e.getElementType());
                            docBuilder.addAttribute("disp_n", e.getDisplayName());
                            docBuilder.closeElement();
                        }
                    }
                }
                else if (answer.getAnswerMode() == 4 && this.resolvedElements != null && this.resolvedElements.size() > 0 && nAnswerCount < this.resolvedElements.size())
                {
                    docBuilder.addChild("e");
                    docBuilder.addAttribute("ei", this.resolvedElements.get(nAnswerCount).getElementID());
                    docBuilder.addAttribute("emt", 1);
                    docBuilder.addAttribute("disp_n", this.resolvedElements.get(nAnswerCount++).getElementName());
                    docBuilder.closeElement();
                }
                // These two calls close es and pa; the closeElement after the block closes prm.
                docBuilder.closeElement();
                docBuilder.closeElement();
            }
            docBuilder.closeElement();
        }
        // Closes prms and then hl, balancing the two opening addChild calls.
        docBuilder.closeElement();
        docBuilder.closeElement();

        return docBuilder.getBuffer().toString();
    }

    /**
     * A URL set on the base class takes priority; otherwise the definition's URL is used.
     */
    public String getURL()
    {
        if (StringUtils.isNotEmpty(this.url))
        {
            return this.url;
        }
        else
            return getDefinitionLink().getURL();
    }

    /**
     * This getter and those below delegate straight to the definition link, with no local
     * override.
     */
    public String getSelectorOptions()
    {
        return getDefinitionLink().getSelectorOptions();
    }

    public int getLinkType()
    {
        return getDefinitionLink().getLinkType();
    }

    public boolean isDefault()
    {
        return getDefinitionLink().isDefault();
    }

    public int getDefaultAnswerMode()
    {
        return getDefinitionLink().getDefaultAnswerMode();
    }

    public String getDisplayText()
    {
        return getDefinitionLink().getDisplayText();
    }

    public WebObjectInfo getTargetObject()
    {
        return getDefinitionLink().getTargetObject();
    }
}
