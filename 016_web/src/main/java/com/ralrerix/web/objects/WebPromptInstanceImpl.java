/*
 * Holds one prompt instance for its owning collection: an optional prompt definition, a pin, a
 * plin and the dormant and system flags. Assigning a definition, in the constructor or in
 * setPromptDef, also gives that prompt a back-reference to this instance. setPromptDef first asks
 * the parent collection to check the prompt. The four build methods write a prompt_instance
 * element in either a main form (pin, dormant flag and the definition's object node) or a short
 * form (plin and pin).
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;

class WebPromptInstanceImpl implements WebPromptInstance
{
    private static final String CLASS_NAME = "com.ralrerix.web.objects.WebPromptInstanceImpl";
    /**
     * Package-private so classes in this package can read it directly.
     */
    WebPrompt promptDef;
    private boolean isDormant;
    private boolean isSystemPrompt;
    private int pin;
    private int plin;
    private WebPromptInstancesImpl parent;
    boolean isAddedToMain;

    WebPromptInstanceImpl(WebPromptInstancesImpl parent)
    {
        this(parent, null);
    }

    /**
     * The cast to WebPromptImpl means any non-null prompt must be that implementation; pin and
     * plin start at 0.
     */
    WebPromptInstanceImpl(WebPromptInstancesImpl parent, WebPrompt oPrompt)
    {
        this.parent = parent;
        this.promptDef = oPrompt;
        if (oPrompt != null)
        {
            ((WebPromptImpl)oPrompt).setPromptInstance(this);
        }
        this.isDormant = false;
        this.pin = 0;
        this.plin = 0;
        isAddedToMain = false;
    }

    public WebPrompt getPromptDef()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getPromptDef", "Property value", String.valueOf(this.promptDef));
        }
        return this.promptDef;
    }

    public boolean isDormant()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME, "isDormant", "Property value", String.valueOf(this.isDormant));
        }
        return this.isDormant;
    }

    public boolean isSystemPrompt()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME, "isSystemPrompt", "Property value", String.valueOf(this.isSystemPrompt));
        }
        return this.isSystemPrompt;
    }

    public void setSystemPrompt(boolean systemPrompt)
    {
        this.isSystemPrompt = systemPrompt;
    }

    public int getPin()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getPin", "Property value", String.valueOf(this.pin));
        }
        return this.pin;
    }

    public void setPromptDef(WebPrompt oPromptDef) throws WebObjectsException
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setPromptDef", "Property value", String.valueOf(oPromptDef));
        }
        // The parent's check runs before the field is assigned, so if it throws, the previous
        // definition and its link stay in place.
        parent.checkPromptType(oPromptDef);
        this.promptDef = oPromptDef;
        if (oPromptDef != null)
        {
            ((WebPromptImpl)oPromptDef).setPromptInstance(this);
        }
    }

    void setPin(int ipin)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setPin", "Property value", String.valueOf(ipin));
        }
        this.pin = ipin;
    }

    void setDormant(boolean bDormant)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setDormant", "Property value", String.valueOf(bDormant));
        }
        this.isDormant = bDormant;
    }

    /**
     * Main form with the full object node of the definition, omitted when no definition is set.
     */
    void buildXMLBodyMain(WebXMLBuilder xb)
    {
        xb.addChild("prompt_instance"); //<prompt_instance
        xb.addAttribute("pin", this.pin);
        xb.addBoolAttribute("ido", this.isDormant);
        if (promptDef != null)
        {
            ((WebPromptImpl)promptDef).buildObjectNode(xb);   // <object> node
        }
        xb.closeElements("prompt_instance", true);
    }

    /**
     * Delegates to the short form, so it writes only plin and pin.
     */
    void buildXMLBody(WebXMLBuilder xb)
    {
        buildShortXMLBody(xb);
    }

    void buildShortXMLBody(WebXMLBuilder xb)
    {
        xb.addChild("prompt_instance"); //<prompt_instance
        xb.addAttribute("plin", this.plin);
        xb.addAttribute("pin", this.pin);
        xb.closeElements("prompt_instance", true);
    }

    /**
     * Same as buildXMLBodyMain but with the definition's shorter object element.
     */
    void buildShortXMLBodyMain(WebXMLBuilder xb)
    {
        xb.addChild("prompt_instance"); //<prompt_instance
        xb.addAttribute("pin", this.pin);
        xb.addBoolAttribute("ido", this.isDormant);
        if (promptDef != null)
        {
            ((WebPromptImpl)promptDef).buildShortObjectElt(xb);   // <object> node
        }
        xb.closeElements("prompt_instance", true);
    }

    /**
     * plin appears only in the short forms; the main forms do not write it.
     */
    void setPlin(int plin)
    {
        this.plin = plin;
    }
}
