/*
 * Drills from a report services document message into a report. getDrilledInstance reloads the
 * document instance from the message ID and applies any group-by selections through setupGroupBy.
 * It then fills RWDrill2ReportSettings from the drill parameters and asks the report source for
 * the drilled report instance. The same group-by string is parsed twice, once by setupGroupBy for
 * the document and once by getElementIDs for the settings, so both see the same selection.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.RWDrill2ReportSettings;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebReportSource;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.objects.rw.RWManipulation;

import java.util.StringTokenizer;

public class RWDrillTask extends AbstractGridDrillTask
{

    private static final String PARAM_NAME_GROUP_BY_ELEMENTS =
        "rwGroupByElements";
    private TaskParameterMetadata groupByElements;

    public RWDrillTask()
    {
        super(
            "This task performs a drill operation on an RW message and "
                + "returns the resulting report message");
        this.groupByElements =
            addParameterMetadata(
                PARAM_NAME_GROUP_BY_ELEMENTS,
                "List of pageBy keys.",
                false, null, "simplestring", null);
    }

    protected WebReportInstance getDrilledInstance(WebObjectsFactory factory,
        RequestKeys requestKeys) throws WebObjectsException
    {
        // 55 is the report services document type
        RWInstance rwInstance =
            (RWInstance) AnswerPromptsTask.getResultSetInstance(factory,
                getMessageID(requestKeys), -1, 55);

        RWManipulation rwManipulation =
            rwInstance.getRWManipulator(false);

        String groupByValue = this.groupByElements.getValue(requestKeys);
        boolean changesMade = RWDrillTask.setupGroupBy(rwManipulation, 
                                                       groupByValue);
        // The changes are applied, followed by a status poll on the result, only when setupGroupBy
        // set at least one element; an empty or missing rwGroupByElements skips this step.
        if(changesMade)
        {
            rwManipulation.applyChanges().pollStatusOnly();
        }
        
        WebReportSource reportSource = factory.getReportSource();
        reportSource
            .setLastExecutionMode(1);
        RWDrill2ReportSettings settings =
            reportSource.getRWDrill2ReportSettings();
        settings.setDrillElements(getDrillElements(requestKeys));
        settings.setDrillPathKey(getDrillPathKey(requestKeys));
        settings.setDrillProperties(getDrillProperties(requestKeys));
        // The drill settings carry the same message ID that was used to load the document above.
        settings.setRWMessageID(getMessageID(requestKeys));
        settings.setGroupByElements(getElementIDs(groupByValue));

        return reportSource.getInstanceFromRWDrill(settings);
    }

    /**
     * Add groupby elements to RW manipulation.
     * 
     * @param manipulation The RW manipulation to update.
     * @param groupBy a string includes groupby elements.
     * @return whether any groupby element was set on the manipulation.
     * @throws WebObjectsException when getting any exceptions in extracting
     *             groupby elements
     */
    public static boolean setupGroupBy(RWManipulation manipulation,
        String groupBy) throws WebObjectsException
    {
        boolean changesMade = false;

        if(StringUtils.isNotEmpty(groupBy))
        {
            // Tokens are separated by the U+001F unit separator character and consumed in triples
            // of unit ID, integer type and element ID. For example, A, 12, B, C, 12, D joined by
            // U+001F gives two calls, (A, 12, B) and (C, 12, D), and the method returns true.
            StringTokenizer st =
                new StringTokenizer(groupBy, "\u001f");
            while(st.hasMoreElements())
            {
                String did = (String) st.nextElement();
                // The second token of each triple must be a decimal integer, because
                // Integer.valueOf parses it.
                int type =
                    Integer.valueOf((String) st.nextElement()).intValue();
                String id = (String) st.nextElement();
                manipulation.setCurrentGroupByElementByUnitID(did, type, id,
                    false);
                changesMade = true;
            }
        }

        return changesMade;
    }
}
