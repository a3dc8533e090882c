package com.ralrerix.web.ipa;

import com.ralrerix.macmdmgr.Executor.CommandParser.qra.IServerParserConstants;
import com.ralrerix.macmdmgr.Executor.Procedures.Exceptions.ProcedureIOException;
import com.ralrerix.macmdmgr.Executor.Procedures.IProcedureProperties;
import com.ralrerix.macmdmgr.Executor.Procedures.InputTypePair;
import com.ralrerix.macmdmgr.Executor.Procedures.ProcedureIOFileSystem;
import com.ralrerix.tools.mautils.utilities.FileUtilities;
import com.ralrerix.utils.JsonEncoder;
import com.ralrerix.utils.StringUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Generate outline & sample file tree structure for auto completion.
 * <p/>
 * The tree is built from the *.otl and *.cmp files found in the outline directory.
 * To enable a procedure to be added into this auto completion list,
 * just add the related *.cmp file in the directory.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class IPAWebCMOutlineJSBuilder {

    private static final String PRO_NAME = "\"name\":";
    private static final String PRO_OUTLINE = "\"outline\":";
    private static final String PRO_SAMPLE = "\"sample\":";
    private static final String PRO_CHILDREN = "\"children\":";
    private static final String OUTLINE_JS_NAME = "IPAWebCMOutline.js";
    private static final String OTL_EXTENSION = ".otl";
    private static final String CMP_EXTENSION = ".cmp";
    private static final String COMMENT_OPEN = "/* ==================================   ";
    private static final String COMMENT_CLOSE = "   ================================== */";
    private static final String DESC_SAMPLE_DELIMITER = "!-";

    private static final IPAWebCMOutlineJSBuilder singleton = new IPAWebCMOutlineJSBuilder();
    private static File jsOutputDir;
    private static File outlineDir;

    //** private constructor which prohibit other classes to create instance **//
    private IPAWebCMOutlineJSBuilder() {
    }

    //** singleton pattern to return an instance **//
    public static IPAWebCMOutlineJSBuilder getInstance() {
        return singleton;
    }

    /**
     * Scan command manager outline & procedures files recursively, and generate the JS code.
     * @param sb			OUTPUT useful for recursion invoking
     * @param rootDir		current direction to be scan and considered
     * @param isRootLevel	if the current level is root level
     */
    public synchronized void buildTree( StringBuilder sb, File rootDir, boolean isRootLevel )
            throws Exception {
        //** skip the Privileges_List.otl & VLDB_Properties.otl & Web_Preferences.otl file. **//
        if (isSpecial(rootDir))
            return;

        // Node name is the file name up to its last dot, so "Create_User.cmp" becomes
        // "Create_User". A leading dot (sep == 0) keeps the whole name, as in ".otl".
        String fname = rootDir.getName();
        int sep = fname.lastIndexOf('.');
        String fileName = (sep > 0) ? fname.substring(0, sep) : fname;

        StringBuilder outlineStr = new StringBuilder();
        StringBuilder sampleStr = new StringBuilder();
        //** if it's a leaf, get the OUTLINE and SAMPLE **//
        if (!rootDir.isDirectory()) {
            // Only leaves are read; directory nodes are written with empty outline and sample
            // strings and serve purely as groups.
            this.getContent(rootDir, outlineStr, sampleStr);
            //** encoding the special string into escape chars **//
            outlineStr = new JsonEncoder().encode(outlineStr);
            sampleStr = new JsonEncoder().encode(sampleStr);
        }

        //** start with '{' **//
        sb.append("{");
        //** add file name as the node name **//
        sb.append(PRO_NAME);
        // The name is written without JSON escaping, so a file or directory name holding a quote
        // or backslash ends up in the output unchanged.
        sb.append("\"" + fileName + "\"");
        sb.append(",");
        //** followed by OUTLINE & SAMPLE **//
        sb.append(PRO_OUTLINE);
        sb.append("\"" + outlineStr.toString() + "\"");
        sb.append(",");
        sb.append(PRO_SAMPLE);
        sb.append("\"" + sampleStr.toString() + "\"");
        sb.append(",");
        //** append the children field **//
        sb.append(PRO_CHILDREN);
        //** put children into '[' ']' **//
        sb.append("[");
        //** iterate the root dir **//
        int size = 0;
        // listFiles returns null for a plain file, which is how leaves end up with an empty
        // children array.
        File[] children = rootDir.listFiles();
        if (children != null) {
            // Sorting gives a stable order between runs and must match the sort done below, where
            // the last sibling is picked out.
            Arrays.sort(children);
            for (File child : children) {
                // Each child appends its own trailing comma unless it is the last entry in its
                // parent's sorted listing.
                this.buildTree(sb, child, false);
            }
        }
        sb.append("]");
        //** end with '}' **//
        sb.append("}");

        //** if the rootDir is not the first level, then add a comma character **//
        if (!isRootLevel) {
            // The comma decision lists and sorts the parent once for every child, so a directory
            // with n entries is listed n more times.
            File parent = rootDir.getParentFile();
            if (parent != null) {
                children = parent.listFiles();
                if (children != null) {
                    Arrays.sort(children);

                    //** should not append comma to the last sibling in the directory **//
                    if (!StringUtils.isEqualIgnoreCase(children [children.length - 1].getName(), rootDir.getName())) {
                        sb.append(",");
                    }
                }
            }
        }
    }

    // Matches on the bare name only, so a file with one of these names is skipped in any directory
    // at any depth.
    private boolean isSpecial(File file) {
        String name = file.getName();
        // comparing of file names is not case sensitive
        if (StringUtils.isEqualIgnoreCase(name, "Privileges_List.otl") ||
                StringUtils.isEqualIgnoreCase(name, "VLDB_Properties.otl") ||
                StringUtils.isEqualIgnoreCase(name, "Web_Preferences.otl")) {
            return true;
        }
        return false;
    }

    private void getContent(File dir, StringBuilder outlineStr, StringBuilder sampleStr) throws ProcedureIOException {
        String fname = dir.getName();
        // A contains check, not endsWith: a name such as "a.otl.bak" is also read as an outline
        // file.
        if (fname.contains(OTL_EXTENSION)) {
            try {
                String content = FileUtilities.getContents(dir);
                int sep = 0;
                // The split happens only when "!-" sits after index 0. A file that starts with the
                // delimiter is kept whole as the outline, and its sample stays empty.
                if ((sep = content.indexOf(DESC_SAMPLE_DELIMITER)) > 0) {
                    outlineStr.append(content.substring(0, sep));
                    // Only the first "!-" splits the content; any later "!-" stays inside the
                    // sample text.
                    sampleStr.append(content.substring(sep + DESC_SAMPLE_DELIMITER.length()));
                } else {
                    outlineStr.append(content);
                    sampleStr.append("");
                }
            } catch (IOException e) {
                throw new ProcedureIOException("IDS_CMDMGR_BACKEND_PROCEDURE_ERROR_GENERATING_PROCEDURE_FROM_FILE", e,
                        new String[0]);
            }
        } else if (fname.contains(CMP_EXTENSION)) {
            this.getProcedureContent(dir, outlineStr, sampleStr);
        }
    }

    /**
     * Read procedure files and reformat the content for autocompletion.
     */
    private void getProcedureContent(File dir, StringBuilder outlineStr, StringBuilder sampleStr)
            throws ProcedureIOException {
        IProcedureProperties properties = new ProcedureIOFileSystem().createProcedure(
                dir.getAbsolutePath());
        //** get comment text **//
        String comment = "";
        if (properties.getDescription() != null) {
            // The description is wrapped in a banner comment so that it shows above the signature
            // in the outline.
            comment = COMMENT_OPEN + "\n" + properties.getDescription() + "\n" + COMMENT_CLOSE + "\n";
        }

        //** construct outline signature text **//
        String outline = "";
        if (properties.getName() != null) {
            outline = properties.getName();
        }
        // Builds a call signature such as "Name (a, b);". With no inputs this gives "Name ();".
        outline = comment + outline + " (";
        for (InputTypePair input : (List<InputTypePair>) (List) properties.getInputs()) {
            outline += input.toString() + ", ";
        }
        // Drops the ", " left after the last input. If there are no inputs, the string ends in "
        // (" and nothing is removed.
        if (outline.endsWith(", ")) {
            outline = outline.substring(0, outline.length() - 2);
        }
        outline += ");";

        outlineStr.append(outline + "\n");
        // The leading newline puts the sample on a line of its own. A null sample is appended as
        // the text "null".
        sampleStr.append("\n" + properties.getSample());
    }

    /**
     * Point of Entery of this util class.
     * We will start from the outline directory and scan the file tree under this directory.
     */
    public static void main(String[] args) {
        //** parse command line passed in **//
        if (!parseCommandLine(args)) {
            // Exiting here stops anything from being generated when the paths are not valid
            // directories.
            System.exit(1);
        }

        //** build the outline js file **/
        buildOutlineJs(args);

        //** build the keyword file **/
        createKeywordJs(args);
    }

    /**
     * build the outline js file
     */
    private static void buildOutlineJs(String[] args) {
        // Creates a separate instance instead of the singleton. buildTree keeps no fields, so
        // either works.
        IPAWebCMOutlineJSBuilder builder = new IPAWebCMOutlineJSBuilder();
        try {
            StringBuilder sb = new StringBuilder();
            //** prefix the outline js content with "var OUTLINE = ". **//
            sb.append("var OUTLINE = ");
            System.out.println("\nstart to generate the file:" + OUTLINE_JS_NAME);
            System.out.println("\n...");
            //** scan file tree from the outline directory. **//
            builder.buildTree(sb, outlineDir, true);

            File file = new File(jsOutputDir.getAbsolutePath() + "/" + OUTLINE_JS_NAME);

            // if file doesnt exists, then create it
            if (!file.exists()) {
                file.createNewFile();
            }

            // FileWriter truncates an existing file, so the createNewFile step above is not needed
            // for the write.
            FileWriter fw = new FileWriter(file.getAbsoluteFile());
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(sb.toString());
            bw.close();
        } catch (Exception e) {
            System.err.println(e.toString());
        }
        // Printed even after an exception has been caught and reported above.
        System.out.println("\nSuccessfully generated the file:" + OUTLINE_JS_NAME);
    }

    /**
     * Parse the command argumes
     */
    private static boolean parseCommandLine(String[] args) {
        if (args.length < 2) {
            System.err.println("Invalid arguments: [mstrweb.mojo.ipa] [outlinesouce]");
            return false;
        }
        System.out.println(args[0]);
        System.out.println(args[1]);

        //** destination of JS to be generated. **//
        jsOutputDir = new File(args[0]);
        if (!jsOutputDir.exists()) {
            System.err.println("The js output directory does not exist: " + jsOutputDir.toString());
            return false;
        }
        if (!jsOutputDir.isDirectory()) {
            System.err.println("The js output directory argument is not a directory: " + jsOutputDir.toString());
            return false;
        }

        //** outline directory **//
        outlineDir = new File(args[1]);
        if (!outlineDir.exists()) {
            System.err.println("The outline directory does not exist: " + outlineDir.toString());
            return false;
        }
        if (!outlineDir.isDirectory()) {
            System.err.println("The outline directory argument is not a directory: " + outlineDir.toString());
            return false;
        }
        return true;
    }

    private static void createKeywordJs(String[] args) {
        try {
            System.out.println("\nStart to generate the command manager keyword file: IPAWebCMKeywords.js");
            System.out.println("  ....  ");
            StringBuilder sb = new StringBuilder();

            String[] tokens = IServerParserConstants.tokenImage;

            Set<String> words = new HashSet<String>();
            // Keyword values are token indices in the parser's token table, so the output depends
            // on how that table is ordered.
            sb.append("/**Automatically generated code. DO NOT change manually. by jdoe**/(function (){CodeMirror.IPAWebCMKeywords = function(){return {");
            for (int i = 0; i < tokens.length; i++) {
                String str = tokens[i];
                // Only quoted literals made of letters, digits and spaces count as keywords. A
                // literal with several words, such as "\"GROUP BY\"", is split into "GROUP" and
                // "BY".
                if (Pattern.matches("\\\"([a-zA-Z0-9]| )*\\\"", str)) {
                    str = str.replace("\"", "");
                    String[] wordArrays = str.trim().split(" ");
                    for (String w : wordArrays) {
                        // The first token index wins for each word; a word that appears again in
                        // later tokens keeps its earlier index.
                        if (!words.contains(w)) {
                            words.add(w);
                            sb.append("\"").append(w).append("\":").append(i).append(",");
                        }
                    }
                }
            }
            // Removes the trailing comma. If no token matched, this removes the "{" instead and
            // the output breaks.
            sb.deleteCharAt(sb.length()-1);
            sb.append("}}}());");
            String file = jsOutputDir.getAbsolutePath() + File.separator + "IPAWebCMKeywords.js";
            FileWriter fileWriter = new FileWriter(file);
            fileWriter.write(sb.toString());
            fileWriter.close();
        } catch (IOException e) {
            System.err.println(e.getMessage());
        }
        System.out.println("Successfully generate the command manager keyword file: IPAWebCMKeywords.js");
    }
}
