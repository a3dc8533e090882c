/*
 * Runs two prompted reports and checks that each reports status 2 until its prompts are answered
 * and 1 afterwards, and that the answers decide which region rows the grid holds. One prompt takes
 * a constant value and the other takes elements picked from its suggested answers. In both cases
 * the answer is set on the prompt object and then submitted through answerPrompts on the
 * instance's prompt collection.
 */
package com.ralrerix.web.objects;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import com.ralrerix.webapi.StandIn;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Reports with prompts through the web objects against the stand-in back-end server: the report
 * waits for its prompts, and the answers filter the rows of its grid.
 */
class PromptedReportAgainstStandInTest {

    private static WebReportSource reports() throws Exception {
        WebObjectsFactory factory = WebObjectsFactory.getInstance();
        factory.getClusterAdmin().connect(StandIn.HOST, StandIn.server().getPort());
        WebIServerSession session = factory.getIServerSession();
        session.setServerName(StandIn.HOST);
        session.setServerPort(StandIn.server().getPort());
        session.setLogin("analyst");
        session.setPassword("analyst1");
        session.setProjectName("Tutorial");
        return factory.getReportSource();
    }

    /**
     * Reads the first header element of each grid row, in row order, so the result is the region
     * labels as the grid lists them.
     */
    private static List<String> regions(WebReportInstance report) throws Exception {
        WebGridRows rows = report.getResults().getWebReportGrid().getGridRows();
        List<String> regions = new ArrayList<String>();
        for (int i = 0; i < rows.size(); i++) {
            regions.add(rows.get(i).getHeaderElements().get(0).getDisplayName());
        }
        return regions;
    }

    @Test
    @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void answeredPromptsFilterTheRows() throws Exception {
        WebReportInstance report = reports().getNewInstance("5A3C7E9B1D2F4A6C8E0B3D5F7A9C1E4B");
        assertEquals(2, report.pollStatus());
        WebConstantPrompt minimum = (WebConstantPrompt) report.getPrompts().get(0);
        assertEquals("Minimum revenue", minimum.getTitle());
        // The constant answer is passed as a string, and only Northeast and South are expected to
        // meet this minimum.
        minimum.setAnswer("1500000");
        report.getPrompts().answerPrompts();

        assertEquals(1, report.pollStatus());
        assertEquals(List.of("Northeast", "South"), regions(report));

        WebReportInstance chosen = reports().getNewInstance("8E2A4C6E8B0D4F2A9C1E3B5D7F9A2C4E");
        assertEquals(2, chosen.pollStatus());
        // This local shares its name with the regions method, and the call at the end still
        // reaches the method because Java keeps method and variable names apart.
        WebElementsPrompt regions = (WebElementsPrompt) chosen.getPrompts().get(0);
        WebElements suggested = regions.getSuggestedAnswers();
        assertEquals(4, suggested.size());
        WebElements answer = regions.getAnswer();
        // Answers are picked by element ID: suggestions 0 and 3 of the four become the rows
        // Central and Web.
        answer.add(suggested.get(0).getID());
        answer.add(suggested.get(3).getID());
        chosen.getPrompts().answerPrompts();

        assertEquals(1, chosen.pollStatus());
        assertEquals(List.of("Central", "Web"), regions(chosen));
    }
}
