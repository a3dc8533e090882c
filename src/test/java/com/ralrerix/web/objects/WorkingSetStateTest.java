/*
 * Parses a report document into a report instance and checks its working set: a metric with an
 * alias and formula, and an attribute with one form. The working set must come back whole from a
 * maximal saved state, a state the parser rejects must change nothing, and a form without disp_id
 * must still be kept. Each test builds its own instance from REPORT and reads entries through the
 * info helper.
 */
package com.ralrerix.web.objects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrerix.utils.serialization.EnumWebPersistableState;

import org.junit.jupiter.api.Test;

/**
 * Reads a report's working set from a report document and takes it through the report instance's
 * saved state and back.
 */
class WorkingSetStateTest {

    /**
     * The in section lists three object infos by id; each unit object in the working set points at
     * one of them by rfd, and the attribute's form points at the third. The last test strips
     * disp_id from this text to get a form without it.
     */
    private static final String REPORT = "<mi><in>"
            + "<oi id=\"1\" did=\"AAAA0000000000000000000000000001\" tp=\"4\" n=\"Profit Margin\"/>"
            + "<oi id=\"2\" did=\"AAAA0000000000000000000000000002\" tp=\"12\" n=\"Region\"/>"
            + "<oi id=\"3\" did=\"AAAA0000000000000000000000000003\" tp=\"21\" n=\"ID\"/>"
            + "</in><rit><working_set><unit_objects_collection>"
            + "<unit_object><mt rfd=\"1\"/><alias>Margin</alias>"
            + "<derived_metric_formula>[Profit]/[Revenue]</derived_metric_formula></unit_object>"
            + "<unit_object><at rfd=\"2\"/><attribute_forms><attribute_form id_form=\"1\"><fm rfd=\"3\" disp_id=\"1\"/>"
            + "<form_details><use_name>ID</use_name></form_details></attribute_form></attribute_forms></unit_object>"
            + "</unit_objects_collection></working_set></rit></mi>";

    /**
     * Looks an entry up by its position in the working set folder and asks it for its info against
     * that same working set; in REPORT's order, index 0 is the metric and 1 the attribute.
     */
    private static WebWorkingSetInfo info(WebReportInstanceImpl report, int index) {
        WebWorkingSetImpl workingSet = report.getWorkingSetImpl();
        return ((WebObjectInfoImpl) workingSet.wsFolder.get(index)).getWorkingSetInfo(workingSet);
    }

    @Test
    void aliasFormulaAndIDFormSurviveTheSavedState() throws Exception {
        WebObjectsFactory factory = WebObjectsFactory.getInstance();
        WebReportInstanceImpl report = new WebReportInstanceImpl(factory, "MSG1", 1);
        report.populateReportData(REPORT);
        // Parsing alone already marks the form as an ID form, so the same check after the restore
        // tests the saved state rather than the parser.
        assertTrue(info(report, 1).getAllForms().get(0).isIDForm());

        WebReportInstanceImpl restored = new WebReportInstanceImpl(factory, "MSG1", 1);
        // The saved state is fed to a fresh instance built with the same factory, message and
        // number; restoreState must answer true for the checks below to read anything.
        assertTrue(restored.restoreState(report.saveState(EnumWebPersistableState.MAXIMAL_STATE_INFO)));

        assertEquals(2, restored.getWorkingSetImpl().wsFolder.size());
        assertEquals("Margin", info(restored, 0).getAlias());
        assertEquals("[Profit]/[Revenue]", info(restored, 0).getFormula());
        WebAttributeForm form = info(restored, 1).getAllForms().get(0);
        assertEquals("ID", form.getUseName());
        assertTrue(form.isIDForm());
    }

    @Test
    void aStateTheParserRejectsLeavesTheReportAsItWas() throws Exception {
        WebReportInstanceImpl report = new WebReportInstanceImpl(WebObjectsFactory.getInstance(), "MSG1", 1);
        report.populateReportData(REPORT);

        // An unclosed root element makes restoreState answer false, and the folder still holding
        // both entries shows nothing was cleared beforehand.
        assertFalse(report.restoreState("<report_instance>"));
        assertEquals(2, report.getWorkingSetImpl().wsFolder.size());
    }

    @Test
    void aFormWithoutDisplayIDIsAppended() throws Exception {
        WebReportInstanceImpl report = new WebReportInstanceImpl(WebObjectsFactory.getInstance(), "MSG1", 1);
        // With disp_id cut from the form element, the form is still listed under its use name.
        report.populateReportData(REPORT.replace(" disp_id=\"1\"", ""));

        assertEquals("ID", info(report, 1).getAllForms().get(0).getUseName());
    }
}
