/*
 * Generates a JavaScript source file from a fixed list of feature name/value pairs. main reads the
 * output path from its first argument and passes it to generateJavaScriptFile. That method first
 * builds the whole script in memory through generateFeatureInformation and generateFeature. It
 * then opens the file and writes the script in one print call while holding the read side of a
 * class-wide lock. A failure to open the file surfaces as WebAppConfigurationRuntimeException, and
 * an interruption while waiting for the lock surfaces as MSTRUncheckedException, so callers see no
 * checked exceptions.
 */
package com.ralrerix.web.app;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.concurrent.ReadWriteLock;
import com.ralrerix.utils.concurrent.ReadWriteLockFactory;
import com.ralrerix.utils.log.Level;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Command-line tool that writes a JavaScript file of feature constants, one "ralrerix.NAME =
 * 'value';" line per feature. Because each line assigns a property, the ralrerix object must
 * exist before the generated script runs.
 */
public class FeaturesHelper {
    /**
     * Prefix of every generated assignment; each name appended by generateFeature becomes a
     * property of this object.
     */
    public final static String javascriptObject = "ralrerix";

    /**
     * One lock for every call in the JVM; only its read side is taken here, so concurrent calls
     * from this class do not exclude each other and wait only while the write side is held.
     */
    private static ReadWriteLock lock = ReadWriteLockFactory.getInstance().createLock();
    private final static String CLASS_NAME = FeaturesHelper.class.getName();

    /**
     * Only args[0] is read and any further arguments are ignored. With no argument, the usage text
     * goes to standard output and the process exits with a non-zero status before any file is
     * touched.
     */
    public static void main(String[] args) {
        if (args.length < 1) {
            System.out.println("Wrong usage !!!!");
            System.out.println("Argument 1: Name of the output javascript file.");
            System.exit(-1);
        }

        String outputFileName = args[0];
        generateJavaScriptFile(outputFileName);
    }

    private static void generateJavaScriptFile(String outputFileName) {
        // The script is assembled before the lock is taken, so the lock covers only opening and
        // writing the file.
        StringBuffer javascriptStrBuffer = new StringBuffer();
        generateFeatureInformation(javascriptStrBuffer);

        try {
            // Acquired outside the inner try so that an interrupted acquire skips the inner
            // finally and never releases a lock it did not obtain.
            lock.readLock().acquire();

            PrintWriter printWriterJavascriptFile = null;
            try {
                // FileWriter creates the file or truncates an existing one, so each run replaces
                // the previous output rather than appending to it.
                printWriterJavascriptFile = new PrintWriter(new BufferedWriter(new FileWriter(outputFileName)));
                // PrintWriter does not throw on write errors and only records them for checkError,
                // so the IOException caught below can come only from opening the file.
                printWriterJavascriptFile.print(javascriptStrBuffer.toString());
            } catch (IOException e) {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "generateJavaScriptFile", "EXCEPTION", e);
                // The cause is logged at SEVERE and rethrown unchecked; the finally block still
                // closes the writer and releases the lock.
                throw new WebAppConfigurationRuntimeException(e);
            } finally {
                if (printWriterJavascriptFile != null) {
                    // Closing flushes the BufferedWriter, and without it the buffered script could
                    // stay unwritten. The writer is still null when the FileWriter constructor
                    // failed.
                    printWriterJavascriptFile.close();
                }
                // Released last, on every path out of the inner try, including the IOException
                // path.
                lock.readLock().release();
            }
        } catch (InterruptedException e) {
            // Only acquire throws this, so nothing has been written yet when the interrupt is
            // wrapped.
            throw new MSTRUncheckedException(e);
        } finally {
            // Runs on success and on both failure paths, so the RETURN trace is logged at FINE
            // even while an exception propagates.
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASS_NAME, "generateJavaScriptFile", "RETURN");
            }
        }
    }

    /**
     * The value goes between single quotes without escaping, so it must not contain a quote,
     * backslash or line break. The name must be a valid JavaScript identifier. Example:
     * ("FEATURE_WEB_PIVOT", "web-pivot") appends "ralrerix.FEATURE_WEB_PIVOT = 'web-pivot';"
     * and a newline.
     */
    private static void generateFeature(final String name, final String value, StringBuffer javascriptStrBuffer) {
        javascriptStrBuffer.append(javascriptObject).append(".").append(name).append(" = '").append(value).append("';\n");
    }

    /**
     * Lines are emitted in call order, one per call. A name passed twice would yield two
     * assignments, and the later one wins when the script runs. Each value is inserted verbatim,
     * so any new value must meet the quoting restrictions described on generateFeature.
     */
    private static void generateFeatureInformation(StringBuffer javascriptStrBuffer) {
        generateFeature("FEATURE_CHECK_SHOW_SUBTOTALS",                     "check-show-subtotals",                     javascriptStrBuffer);
        generateFeature("FEATURE_CHECK_MERGE_COL_HEADER",                   "check-merge-col-header",                   javascriptStrBuffer);
        generateFeature("FEATURE_CHECK_MERGE_ROW_HEADER",                   "check-merge-row-header",                   javascriptStrBuffer);
        generateFeature("FEATURE_CHECK_OUTLINE_MODE",                       "check-outline-mode",                       javascriptStrBuffer);
        generateFeature("FEATURE_WEB_REMOVE_FROM_GRID",                     "web-remove-from-grid",                     javascriptStrBuffer);
        generateFeature("FEATURE_INSERT_NEW_METRIC",                        "insert-new-metric",                        javascriptStrBuffer);
        generateFeature("FEATURE_INSERT_TRANSFORMATION_METRICS",            "insert-transformation-metrics",            javascriptStrBuffer);
        generateFeature("FEATURE_MODIFY_GRID_LEVEL_IN_DOCUMENTS",           "modify-grid-level-in-documents",           javascriptStrBuffer);
        generateFeature("FEATURE_DOCUMENTS_DESIGN_MODE",                    "documents-design-mode",                    javascriptStrBuffer);
        generateFeature("FEATURE_SET_ATTRIBUTEFORM_DISPLAY",                "set-attributeform-display",                javascriptStrBuffer);
        generateFeature("FEATURE_RW_INTERACTIVE_VIEW_MODE_EPLUS",           "rw-interactive-view-mode-eplus",           javascriptStrBuffer);
        generateFeature("FEATURE_RW_EDITABLE_VIEW_MODE_EPLUS",              "rw-editable-view-mode-eplus",              javascriptStrBuffer);
        generateFeature("FEATURE_DATASET_OBJECTS_LIST",                     "dataset-objects-list",                     javascriptStrBuffer);
        generateFeature("FEATURE_WEB_PIVOT",                                "web-pivot",                                javascriptStrBuffer);
        generateFeature("FEATURE_CHECK_SHOW_PIVOT_BUTTONS",                 "check-show-pivot-buttons",                 javascriptStrBuffer);
        generateFeature("FEATURE_CHECK_SHOW_SORT_BUTTONS",                  "check-show-sort-buttons",                  javascriptStrBuffer);
        generateFeature("FEATURE_USE_OFFICE",                               "useOffice",                                javascriptStrBuffer);
        generateFeature("FEATURE_MODIFY_REPORT_LIST",                       "modify-report-list",                       javascriptStrBuffer);
        generateFeature("FEATURE_REPORT_FROM_REPORT",                       "web-remove-from-report",                   javascriptStrBuffer);
        generateFeature("FEATURE_USE_REPORT_OBJECT_WINDOW",                 "report-objects-window",                    javascriptStrBuffer);
        generateFeature("FEATURE_EMBEDDED_TEMPLATE_NODE",                   "embedded-template-node",                   javascriptStrBuffer);
        generateFeature("FEATURE_RW_EDITABLE_VIEW_MODE",                    "rw-editable-view-mode",                    javascriptStrBuffer);
        generateFeature("FEATURE_ENABLE_REEXECUTE",                         "enable-reexecute",                         javascriptStrBuffer);
        generateFeature("FEATURE_CHECK_SHOW_BANDING",                       "check-show-banding",                       javascriptStrBuffer);
        generateFeature("FEATURE_ENABLE_SCHEDULING",                        "enable-scheduling",                        javascriptStrBuffer);
        generateFeature("FEATURE_IS_NON_VIEWABLE_REPORT",                   "is-non-viewable-report",                   javascriptStrBuffer);
        generateFeature("FEATURE_REPORT_FILTER",                            "report-filter",                            javascriptStrBuffer);
        generateFeature("FEATURE_CREATE_HTML_CONTAINER",                    "create-html-container",                    javascriptStrBuffer);
        generateFeature("FEATURE_CHECK_SHOW_GRAPH_ZONES",                   "check-show-graph-zones",                   javascriptStrBuffer);
        generateFeature("FEATURE_INSERT_INTO_PANEL",                        "insert-into-panel",                        javascriptStrBuffer);
        generateFeature("FEATURE_CHECK_DESIGN_MODE",                        "check-design-mode",                        javascriptStrBuffer);
        generateFeature("FEATURE_ENABLE_SHOW_SUBTOTALS",                    "enable-show-subtotals",                    javascriptStrBuffer);
        generateFeature("FEATURE_IS_VIEW_REPORT",                           "is-view-report",                           javascriptStrBuffer);
		generateFeature("FEATURE_CHECK_LOCK_COLUMN_HEADERS",                "check-lock-column-headers",                javascriptStrBuffer);
		generateFeature("FEATURE_CHECK_LOCK_ROW_HEADERS",                   "check-lock-row-headers",                   javascriptStrBuffer);
		generateFeature("FEATURE_CONFIGURE_TRANSACTIONS",                   "configure-transactions",                   javascriptStrBuffer);
		generateFeature("FEATURE_ASK_BEFORE_SAVE_CHANGES",                  "ask-before-save-changes",                  javascriptStrBuffer);
        generateFeature("FEATURE_FORCE_SAVE_AS",                            "force-save-as",                            javascriptStrBuffer);
		generateFeature("FEATURE_REPORT_TEMPLATE_SEARCH",                   "report-template-search",                   javascriptStrBuffer);
		generateFeature("FEATURE_SINGLE_SOURCE_GRID",                       "single-source-grid",                       javascriptStrBuffer);
    }

}
