package com.ralrerix.web.objects;

import com.ralrerix.web.objects.rw.RWGroupByElements;
import java.util.List;

public interface WebHyperLinkAnswer {

    public int getAnswerMode();

    /**
     * Only a real change triggers reportChange; setAnswerModeValue updates the mode without
     * notifying.
     */
    public void setAnswerMode(int value);

    public String getPromptId();

    public int getPromptType();

    /**
     * The type is updated and reported only when the id differs. A new type with the same id is
     * ignored.
     */
    public void setPrompt(String value, int type);

    public String getPromptOriginId();

    public int getPromptOriginType();

    /**
     * As with setPrompt, the type changes only together with a different origin id.
     */
    public void setPromptOrigin(String value, int type);

    public Object getStaticAnswer();

    public List getDynamicUnits() throws WebObjectsException;

    public List getDynamicUnits(WebReportGrid grid) throws WebObjectsException;

    /**
     * For modes 4 and 9, either every attribute title on the allowed axes is collected, or, given
     * an origin id, only the first title whose target id matches. Mode 6 uses the clicked unit's
     * own title, and mode 7 collects all. Other modes return an empty list.
     */
    public List getDynamicUnits(WebReportGrid grid, boolean useAllAxisTus) throws WebObjectsException;

    public RWGroupByElements getDynamicSelectorValue(String selectorId);

    public String getFormID();

    public void setFormID(String value);
}
