package com.pelvirex.collector.plugin.ralrerix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvirex.collector.plugin.ContentType;
import com.pelvirex.collector.plugin.pluginterface2.entity.ExternalReport;
import com.pelvirex.collector.plugin.pluginterface2.response.DataCollectorResponse;
import com.pelvirex.collector.plugin.pluginterface2.response.ExternalReportListResponse;
import com.pelvirex.collector.plugin.pluginterface2.response.ExternalReportResponse;
import com.pelvirex.collector.plugin.pluginterface2.response.MediaResponse;
import com.pelvirex.collector.plugin.pluginterface2.response.QueryResponse;
import com.pelvirex.collector.plugin.pluginterface2.response.StatusResponse;
import com.pelvirex.collector.plugin.settings.CommandType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;

/**
 * The RalreRix plug-in ("mstr") as the collector runs it (CollectorHost) against the web
 * application and the stand-in back-end: the folders and objects through the folderBrowse task,
 * a report's schema and rows through its plain-text export, a document's PDF through the
 * exportDocument task, all from the stand-in's data (backend-data.xml).
 */
class RalreRixPluginTest {

    /**
     * An object ID is 32 hex digits, a bar and a type number; in the expected lines below 768 goes
     * with reports, 2048 with folders and 14081 with the document.
     */
    private static final String REPORT = "CF5FE42E42C3C0C6E3E0B5A6D3A0E7E1|768";

    @Test
    void hierarchyListsTheFoldersAndTheirReportsAndDocuments() throws Exception {
        // Folders come back as well although only reports and documents are asked for, as the
        // expected lines show.
        DataCollectorResponse response = CollectorHost.run("mstr", CommandType.getObjects, "object_types", "Report,Document");
        List<String> objects = new ArrayList<>();
        for (ExternalReport report : ((ExternalReportListResponse) response).getReports()) {
            // Entries are compared as "id name in parentId": folders have a null parent, and their
            // names carry the parent path before " \", so the root folder's empty path leaves a
            // leading space and two spaces after its ID.
            objects.add(report.getId() + " " + report.getName() + " in " + report.getParentId());
        }
        // each folder with its path, each report and document in its folder
        assertTrue(objects.containsAll(Arrays.asList(
                "6F1D2B3C4A5E4F60817293A4B5C6D7E8|2048  \\Tutorial in null",
                "98FE182C2A10427EACE0CD30B6768258|2048 Tutorial \\Public Objects in null",
                "D3C7D461F69C4610AA6BAA5EF51F4125|2048 Tutorial\\Public Objects \\Reports in null",
                "A4B3C2D1E0F94E8D7C6B5A4938271605|14081 Sales Overview (document) in 7C2E1D0F3B4A4E5F8A9B0C1D2E3F4A5B|2048",
                "CF5FE42E42C3C0C6E3E0B5A6D3A0E7E1|768 Revenue by Region (report) in D3C7D461F69C4610AA6BAA5EF51F4125|2048",
                "1F0B6E8A4A9C4C1B8E3D2F7A6B5C4D3E|768 Units Sold by Year (report) in D3C7D461F69C4610AA6BAA5EF51F4125|2048")), objects.toString());
    }

    @Test
    void reportSchemaAndRowsAreTheReportsColumnsAndRows() throws Exception {
        // Columns print as "name (TYPE)", in the report's column order.
        ExternalReport schema = ((ExternalReportResponse) CollectorHost.run("mstr", CommandType.getSchema,
                "external_report_id", REPORT)).getReport();
        assertEquals("[Region (STRING), Revenue (NUMBER)]", schema.getColumns().toString());

        // Numbers in the rows come back as Double, so 1250000 compares as 1250000.0.
        QueryResponse data = (QueryResponse) CollectorHost.run("mstr", CommandType.query, "external_report_id", REPORT);
        assertEquals(Arrays.asList(Arrays.asList("Central", 1250000.0), Arrays.asList("Northeast", 2380500.0),
                Arrays.asList("South", 1874200.0), Arrays.asList("Web", 964300.0)), data.getData());
    }

    @Test
    void documentPdfHoldsTheRowsOfItsDatasets() throws Exception {
        // The document's ID carries type 14081, the one the getPDF command is asked to export.
        MediaResponse pdf = (MediaResponse) CollectorHost.run("mstr", CommandType.getPDF,
                "external_report_id", "A4B3C2D1E0F94E8D7C6B5A4938271605|14081");
        assertEquals(ContentType.PDF, pdf.getContentType());
        try (PDDocument document = PDDocument.load(pdf.getContent())) {
            String text = new PDFTextStripper().getText(document);
            // The check looks for the document's title, one region and one number printed with a
            // thousands separator anywhere in the extracted text.
            assertTrue(text.contains("Sales Overview") && text.contains("Northeast") && text.contains("51,377"), text);
        }
    }

    @Test
    void wrongPasswordGivesTheLoginError() throws Exception {
        // With a wrong password the run returns a failed StatusResponse instead of throwing, and
        // its error text is the command's prefix, the HTTP status 500 and the server's login
        // message.
        StatusResponse status = (StatusResponse) CollectorHost.run("mstr", CommandType.getObjects, "password", "wrong");
        assertFalse(status.isSuccess());
        assertEquals("Error getting objects: 500 : Login failure: wrong login or password.", status.getError());
    }
}
