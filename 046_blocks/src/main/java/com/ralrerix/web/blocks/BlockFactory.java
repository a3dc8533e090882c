package com.ralrerix.web.blocks;

import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.JsonPrettyPrinter;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.DefaultMessageRouter;
import com.ralrerix.utils.xml.XMLSupportException;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.beans.MessagesManager;
import com.ralrerix.web.blocks.macros.BlockPropertyMacros;
import com.ralrerix.web.blocks.renderers.Renderer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * A Factory class for creating new Block instances.
 *
 * Items of note:
 *  This class is a singleton.
 *  It holds the Block Library (via a BlockRegistry instance).
 *  It uses the BlockRegistry instance to find a Block entry in the library.
 *  Using this entry, it can create instances as necessary.
 *  Renderers used by individual Blocks are also created and maintained in this class.
 */

public class BlockFactory {
    private static final String CLASS_NAME = BlockFactory.class.getName();
    /**
     * Created eagerly when the class loads, so getInstance never returns null; the registry stays
     * null until setBlockRegistry is called, and the creation methods check for that.
     */
    private static BlockFactory singleton = new BlockFactory();
    private BlockRegistry blockRegistry;

    private Map<String,Renderer> renderers;

    /**
     * The constructor is private since this class is a singleton.
     */
    private BlockFactory() {}

    /**
     * @return BlockFactory   The instance of this singleton.
     */
    public static BlockFactory getInstance() {
        return singleton;
    }

    /**
     * @return BlockRegistry  The BlockRegistry instance that is containing the Block Library
     *                         information for this Factory.
     */
    public BlockRegistry getBlockRegistry() {
        return blockRegistry;
    }

    /**
     * Sets the injected BlockRegistry instance into this BlockFactory.
     *
     * @param blockRegistry The BlockRegistry instance that is containing the Block Library
     *                         information for this Factory.
     */
    public void setBlockRegistry(BlockRegistry blockRegistry) {
        this.blockRegistry = blockRegistry;
    }

    /**
     * Creates a new instance of block using the blockRegistry instance.
     *
     * @return Block   A Block instance created by the BlockRegistry instance.
     * @throws IllegalStateException If there is no blockRegistry associated with this factory.
     */
    public Block newBlock() {
        if (blockRegistry == null) {
            throw new IllegalStateException("There is no Block Library associated with the Block Factory.");
        }
        return blockRegistry.newBlock();
    }

    /**
     * This is just a convenience method that allows you to request a block without a mode
     * argument.
     *
     * @see   #newBlock(String,String)
     *
     * @param name  The name of the Block to create an instance of.
     * @throws IllegalArgumentException If 'name' is null or the empty string
     * @throws Exception If there is no blockRegistry associated with this factory, or the
     *                    block cannot be created.
     */
    public Block newBlock(String name) throws Exception {
        return newBlock(name, null);
    }

    /**
     * Creates a new instance of block using the blockRegistry instance.  The 'mode' passed
     * in is optional, and if it is not passed in, then a 'default' block is returned (if
     * it is supported.).
     *
     * @param name  The name of the Block to create an instance of.
     * @param mode  The mode to select, or null for the default mode.
     * @return Block   A Block instance constructed from the Block Library definition of the
     *                  block as defined in the BlockRegistry instance.
     * @throws IllegalArgumentException If 'name' is null or the empty string
     * @throws Exception If there is no blockRegistry associated with this factory, or the
     *                    'name' passed in is not a Block name that is in the configuration
     *                    file and available in the package of Blocks, or the mode is not valid.
     */
    public Block newBlock(String name, String mode) throws Exception {
        // Unlike the no-argument overloads, this one reports a missing registry as a checked
        // Exception rather than IllegalStateException, and checks the registry before the name, so
        // a null name with no registry gives the registry error.
        if (blockRegistry == null) {
            throw new Exception("There is no Block Library associated with the Block Factory.");
        }
        // A null mode is passed through unchanged and stands for the default mode.
        if (name == null || name.equals("")) {
            throw new IllegalArgumentException("Invalid 'name' parameter passed to " + CLASS_NAME + ".newBlock: null or empty.");
        }
        return blockRegistry.newBlockInternal(name, mode);
    }

    /**
     * Releases the Block Library and the cached renderers, when the application stops.
     */
    public void destroy() {
        blockRegistry = null;
        renderers = null;
    }

    /**
     * Creates a new instance of BlockList.
     *
     * @throws IllegalStateException   If there is no blockRegistry associated with this factory.
     */
    public BlockList newBlockList() {
        if (blockRegistry == null) {
            throw new IllegalStateException("There is no Block Library associated with the Block Factory.");
        }
        return blockRegistry.newBlockList();
    }

    /**
     * This method loads up the macros object from the BlockRegistry.  This method returns
     * null if there is no BlockRegistry associated with this factory.
     *
     * @return Returns the BlockPropertyMacros object of the BlockRegistry
     */
    BlockPropertyMacros getMacros() {
        // Returns null rather than throwing when no registry is set, so callers have to handle a
        // missing macros object.
        if (blockRegistry != null) {
            return blockRegistry.getMacros(false);
        } else {
            return null;
        }
    }

    /**
     * Allows blocks to use the factory as a generic API to renderers. We can load renderer classes
     * via the Factory class to ensure that they are cached properly.
     *
     * @param className  The classname of the Renderer to load.
     * @return Renderer The renderer class that is loaded or created using the Class.forName() along
     *                   with a new instance.
     * @throws Exception If we cannot find or create the renderer instance.
     */
    Renderer loadRenderer(String className) throws Exception {
        // Renderers are cached by class name so each class is created once and the same instance
        // is shared by every block asking for it. The map is created lazily and is not
        // synchronized, so concurrent first loads can create and store more than one instance.
        if (renderers != null && renderers.containsKey(className)) {
            return renderers.get(className);
        } else {
            try {
                // The class needs a public no-argument constructor; the three reflective failures
                // are rethrown as a plain Exception carrying only the class name, which drops the
                // original cause.
                Renderer r = (Renderer) Class.forName(className).newInstance();
                if (renderers == null) {
                    renderers = new HashMap<String,Renderer> ();
                }
                renderers.put(className, r);
                return r;
            } catch (ClassNotFoundException e) {
                throw new Exception("Unable to create an instance of the renderer: " + className);
            } catch (InstantiationException e) {
                throw new Exception("Unable to create an instance of the renderer: " + className);
            } catch (IllegalAccessException e) {
                throw new Exception("Unable to create an instance of the renderer: " + className);
            }
        }
    }

    /**
     * This class is used to do the XML pretty-printing.
     */
    private static class XMLPrettyPrinter {
        public static String prettyPrint(String content, int indent) {
            try {
                // Use a Transformer for output
                Document doc = DOMSupport.newInstance().parse(content);
                TransformerFactory tFactory = TransformerFactory.newInstance();
                Transformer transformer = tFactory.newTransformer();
                transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                // The indent amount is set through a processor-specific output property of the
                // Apache XSLT processor; a transformer that does not support it may ignore it or
                // reject it.
                transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", Integer.toString(indent));
                StringWriter sw = new StringWriter();
                transformer.transform(new DOMSource(doc), new StreamResult(sw));
                return sw.toString();
            } catch (XMLSupportException e) {
                e.printStackTrace();
            } catch (TransformerException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Command Line Arguments.
     *
     * This class encapsulates the process of parsing, validating and using all of the command
     * line arguments.
     */
    private static class CommandLineArgs {
        /**
         * Default library file name, resolved against the -dir directory when -library is not
         * given.
         */
        private static final String DEFAULT_LIBRARY_NAME = "blockLibrary.xml";
        private static final String ACTION_VALIDATE = "validate";
        private static final String ACTION_DUMPDEFN = "dumpDefn";
        private static final String ACTION_DUMPDATA = "dumpData";
        private static final String ACTION_DUMPMARKUP = "dumpMarkup";

        private int problems;
        private String action;
        private File rootDir;
        private String outputFile;
        private String blockName;
        private String blockMode;
        private PrintWriter printWriter;
        private File libraryPath;
        private boolean closePrintWriter;
        private String language;
        private String country;
        private String contentType;
        /**
         * The markup is reformatted only when -pretty is given; the indent of 4 applies to both
         * the JSON and the XML printer.
         */
        private boolean makePretty = false;
        private int prettyPrintIndentLevel = 4;

        /**
         * The constructor for this class.
         */
        public CommandLineArgs() {
            problems = 0;
            action = null;
            printWriter = null;
            rootDir = null;
            blockMode = null;
            blockName = null;
            language = null;
            country = null;
        }

        /**
         * Parse and validate the commandline arguments.
         *
         * @param argv  The command line argument vector.
         * @return boolean  Returns true if the parsing/validation has succeeded.
         *
         */
        @SuppressWarnings("unused")
        public boolean parse(String[] argv) {
            String libName = null;

            // Each value-taking switch may appear only once and consumes the next argument through
            // ++i; a switch in the last position has no value and is counted as a problem. All
            // problems are counted so every bad argument is reported before parse returns false.
            for (int i = 0; i < argv.length; i++) {
                if (argv[i].equals("-dir")) {
                    if (rootDir != null) {
                        System.err.println("Switch " + argv[i] + " is already specified: " + rootDir.toString());
                        problems++;
                    } else if (i == (argv.length-1)) {
                        System.err.println("No value for switch " + argv[i]);
                        problems++;
                    } else {
                        File newFile = new File(argv[i+1]);
                        // The value is taken only when it names an existing directory; otherwise
                        // the index is not advanced, so the rejected value is read next as a stray
                        // argument and reported a second time.
                        if (newFile.isDirectory()) {
                            rootDir = new File(argv[++i]);
                        } else {
                            System.err.println("Unacceptable value for switch " + argv[i] + ": " + argv[i+1]);
                            problems++;
                        }
                    }
                } else if (argv[i].equals("-library")) {
                    if (libName != null) {
                        System.err.println("Switch " + argv[i] + " is already specified: " + libName);
                        problems++;
                    } else if (i == (argv.length-1)) {
                        System.err.println("No value for switch " + argv[i]);
                        problems++;
                    } else {
                        libName = argv[++i];
                    }
                } else if (argv[i].equals("-language")) {
                    if (language != null) {
                        System.err.println("Switch " + argv[i] + " is already specified: " + language);
                        problems++;
                    } else if (i == (argv.length-1)) {
                        System.err.println("No value for switch " + argv[i]);
                        problems++;
                    } else {
                        language = argv[++i];
                    }
                } else if (argv[i].equals("-country")) {
                    if (country != null) {
                        System.err.println("Switch " + argv[i] + " is already specified: " + country);
                        problems++;
                    } else if (i == (argv.length-1)) {
                        System.err.println("No value for switch " + argv[i]);
                        problems++;
                    } else {
                        country = argv[++i];
                    }
                } else if (argv[i].equals("-output")) {
                    if (outputFile != null) {
                        System.err.println("Switch " + argv[i] + " is already specified: " + outputFile);
                        problems++;
                    } else if (i == (argv.length-1)) {
                        System.err.println("No value for switch " + argv[i]);
                        problems++;
                    } else {
                        outputFile = argv[++i];
                    }
                } else if (argv[i].equals("-action")) {
                    if (action != null) {
                        System.err.println("Switch " + argv[i] + " is already specified: " + action);
                        problems++;
                    } else if (i == (argv.length-1)) {
                        System.err.println("No value for switch " + argv[i]);
                        problems++;
                    } else if (!argv[i+1].equals(ACTION_DUMPDATA) &&
                               !argv[i+1].equals(ACTION_DUMPDEFN) &&
                               !argv[i+1].equals(ACTION_DUMPMARKUP) &&
                               !argv[i+1].equals(ACTION_VALIDATE) ) {
                        System.err.println("Unacceptable value for switch " + argv[i] + ": " + argv[i+1]);
                        problems++;
                    } else {
                        action = argv[++i];
                    }
                } else if (argv[i].equals("-block")) {
                    if (blockName != null) {
                        System.err.println("Switch " + argv[i] + " is already specified: " + blockName);
                        problems++;
                    } else if (i == (argv.length-1)) {
                        System.err.println("No value for switch " + argv[i]);
                        problems++;
                    } else {
                        blockName = argv[++i];
                    }
                } else if (argv[i].equals("-contentType")) {
                    if (contentType != null) {
                        System.err.println("Switch " + argv[i] + " is already specified: " + contentType);
                        problems++;
                    } else if (i == (argv.length-1)) {
                        System.err.println("No value for switch " + argv[i]);
                        problems++;
                    } else {
                        contentType = argv[++i];
                    }
                } else if (argv[i].equals("-pretty")) {
                    makePretty = true;
                } else if (argv[i].equals("-mode")) {
                    if (blockMode != null) {
                        System.err.println("Switch " + argv[i] + " is already specified: " + blockMode);
                        problems++;
                    } else if (i == (argv.length-1)) {
                        System.err.println("No value for switch " + argv[i]);
                        problems++;
                    } else {
                        blockMode = argv[++i];
                    }
                } else {
                    if (argv[i].startsWith("-")) {
                        System.err.println("Switch " + argv[i] + " is not recognized.");
                        problems++;
                    } else {
                        System.err.println("Argument " + argv[i] + " is not expected.");
                        problems++;
                    }
                }
            }

            // Modify defaults and perform final validations.
            if (rootDir == null) {
                // The canonical path is preferred for clearer messages; if resolving it fails, the
                // relative "." is still usable as the root.
                try {
                    rootDir = new File(".").getCanonicalFile();
                } catch (IOException ioe) {
                    rootDir = new File(".");
                }
            }
            if (libName == null) {
                libName = DEFAULT_LIBRARY_NAME;
            }
            // The library name is resolved against the root directory, so a -library value is
            // meant as a file name inside that directory.
            libraryPath = new File(rootDir, libName);
            if (outputFile == null) {
                // Start up the PrintWriter.
                printWriter = new PrintWriter(new OutputStreamWriter(System.out), true);
                closePrintWriter = false;
            } else {
                try {
                    // Start up the PrintWriter.
                    printWriter = new PrintWriter(new FileOutputStream(outputFile), true);     // auto-flush = true
                    closePrintWriter = true;
                } catch (FileNotFoundException fnf) {
                    // Reached only when the -output file cannot be opened for writing, although
                    // the message names the library path. printWriter stays null here, and parse
                    // returns false because problems was incremented.
                    System.err.println("Library Configuration file does not exist: " + libraryPath);
                    problems++;
                }
            }
            if (action == null) {
                action = ACTION_VALIDATE;
            }
            if (blockName == null) {
                blockName = "all";
            }
            if (language == null) {
                language = "en";
            }
            // An empty country gives a Locale with only the language, so message lookup uses the
            // language-level bundle.
            if (country == null) {
                country = "";
            }
            if (contentType == null) {
                contentType = "JSON";
            }
            return (problems == 0);
        }

        /**
         * The main processing actions are performed in this method.  We carefully look for problems
         * when operating on the input file/folder.
         */
        @SuppressWarnings("unchecked")
        public void doIt() throws Exception {
            try {
                BlockRegistry blockRegistry = BlockRegistry.loadConfigurationFile(
                        FileLoader.getInstance().getRelativePath(libraryPath.getAbsolutePath()),
                        new DefaultMessageRouter());
                // Loading reports failure through the registry rather than by throwing, so the
                // stored exception is rethrown here to stop before any action runs on a
                // half-loaded library.
                if (blockRegistry.hasException()) {
                    throw blockRegistry.getException();
                }

                // We must maintain a reference to the block registry in this thing.
                BlockFactory.getInstance().setBlockRegistry(blockRegistry);
                // The instance is fetched after the registry is set, so every newBlock call below
                // reaches the registry just loaded; reversing the order would not change the
                // shared singleton but would read more confusingly.
                BlockFactory blockFactory = BlockFactory.getInstance();   // required
                BlockContext context = createBlockContext();

                // Perform validations for the library.
                if (action.equals(ACTION_VALIDATE)) {
                    // Validate the directory or file contents.
                    performValidation(blockRegistry, libraryPath);
                } else {
                    Iterator blockEntries = blockRegistry.getBlockEntries();
                    while (blockEntries != null && blockEntries.hasNext()) {
                        Map.Entry entry = (Map.Entry) blockEntries.next();
                        BlockCacheEntry blockEntry = (BlockCacheEntry)entry.getValue();
                        // "all" is a reserved block name: it matches every entry, so a block that
                        // is actually named "all" cannot be selected on its own.
                        if (!blockName.equals("all") && !blockEntry.getName().equals(blockName)) {
                            continue;
                        }
                        if (action.equals(ACTION_DUMPDEFN)) {
                            Block b = blockEntry.getDefinition(false, blockRegistry);
                            if (b != null) {
                                b.dump(printWriter, 0, true);
                                printWriter.println();
                            }
                        } else if (action.equals(ACTION_DUMPDATA) || action.equals(ACTION_DUMPMARKUP)) {
                            // A mode of "all" walks every mode the registry lists for the block
                            // and labels each output with its mode, printing DEFAULT when a mode
                            // is null; any other value, including null, builds one block in that
                            // mode.
                            if (blockMode != null && blockMode.equals("all")) {
                                Iterator modes = blockRegistry.getBlockModes(blockEntry.getName());
                                while (modes.hasNext()) {
                                    String mode = (String)modes.next();
                                    Block b = blockFactory.newBlock(blockEntry.getName(), mode);
                                    if (action.equals(ACTION_DUMPDATA)) {
                                        printWriter.println();
                                        printWriter.println("<!-- Assignments for block: " + b.getName() + " of mode: " + (mode == null? "DEFAULT" : mode) + "-->");
                                        b.dump(printWriter, 0, false);
                                    } else {
                                        printWriter.println();
                                        printWriter.println("<!-- Markup for block: " + b.getName() + " of mode: " + (mode == null? "DEFAULT" : mode) + "-->");
                                        generateMarkup(context, b);
                                    }
                                }
                            } else {
                                Block b = blockFactory.newBlock(blockEntry.getName(), blockMode);
                                if (action.equals(ACTION_DUMPDATA)) {
                                    b.dump(printWriter, 0, false);
                                    printWriter.println();
                                } else {
                                    generateMarkup(context, b);
                                }
                            }
                        }
                    }
                }
            } finally {
                // The finally block assumes parse has set printWriter; if doIt runs after a failed
                // parse that left it null, this flush throws NullPointerException and hides the
                // original exception.
                printWriter.flush();
                // Only a writer opened on the -output file is closed; the stdout writer is flushed
                // but left open so System.out stays usable.
                if (closePrintWriter) {
                    printWriter.close();
                }
            }
        }

        /**
         * Create a BlockContext from the command line parameters passed in by the user.
         *
         * @return BlockContext The BlockContext object to use to configure the user's
         *                       selected operational mode.
         */
        private BlockContext createBlockContext() {
            BlockContext context = new BlockContext();
            context.setUnconditionalContentType(contentType);
            context.setMessages(getMessages());
            return context;
        }

        /**
         * This method uses the locale information provide to locate the Messages object from
         * the local MessagesManager class.
         */
        private Messages getMessages() {
            return MessagesManager.getInstance().getMessages(
                                                    new Locale(language, country, ""));
        }

        /**
         * This helper method is used to create the markup and decide if it needs pretty-printing.
         */
        private void generateMarkup(BlockContext context, Block block) throws Exception {
            String output = block.generateMarkup(context).getCopyAsString();
            if (makePretty) {
                // The choice between the JSON and XML pretty printers rests only on the first
                // character of the markup; anything not starting with '{' goes to the XML path. An
                // empty markup string makes charAt(0) throw StringIndexOutOfBoundsException before
                // either printer runs.
                if (output.charAt(0) == '{') {
                    output = JsonPrettyPrinter.prettyPrintJSON(output, prettyPrintIndentLevel);
                } else {
                    // The XML printer returns null when parsing or transforming fails, after
                    // printing the stack trace, so the println below then writes "null" in place
                    // of the markup.
                    output = XMLPrettyPrinter.prettyPrint(output, prettyPrintIndentLevel);
                }
            }
            printWriter.println(output);
        }

        /**
         * For a given block entry, instantiate it in the given mode and record in the block
         * information whether the instantiation succeeded or not.
         *
         * @param entry       The block entry to instantiate.
         * @param blocks      The BlockInfo object that saves extra processed information.
         * @param mode        The mode to use for the instantiation. Can be null (for default mode)
         */
        @SuppressWarnings("unused")
        private void loadBlock(BlockCacheEntry entry, ConcreteBlockInfo blocks, String mode) {
            try {
                BlockFactory.getInstance().newBlock(entry.getName(), mode);
                // A null mode means the default mode, which is counted in the success or failure
                // totals but has no key in the instantiates map, so it never shows in the per-mode
                // list of the summary.
                if (mode != null) {
                    blocks.instantiates.put(mode, Boolean.TRUE);
                }
                blocks.successfulInstantiates++;
            } catch (Exception ex) {
                if (mode != null) {
                    blocks.instantiates.put(mode, Boolean.FALSE);
                }
                blocks.failedInstantiates++;
            }
        }

        /**
         * Validate the library passed in.
         *
         * @param blockRegistry The BlockRegistry that holds all of the data to use
         *                       for validation.
         * @param file       The library file whose path is shown in the summary.
         */
        @SuppressWarnings("unused")
        void performValidation(BlockRegistry blockRegistry, File file) {
            List<ConcreteBlockInfo> blocks = new ArrayList<ConcreteBlockInfo> ();

            Iterator blockEntries = blockRegistry.getBlockEntries();

            while (blockEntries != null && blockEntries.hasNext()) {
                Map.Entry entry = (Map.Entry) blockEntries.next();
                BlockCacheEntry blockEntry = (BlockCacheEntry)entry.getValue();
                ConcreteBlockInfo cbi = new ConcreteBlockInfo();
                cbi.name = (String)entry.getKey();
                cbi.instantiates = new HashMap<String,Boolean>();
                cbi.successfulInstantiates = 0;
                cbi.failedInstantiates = 0;
                blocks.add(cbi);

                // This code visits every hard assignment mode and loads each one to
                // ensure that all the mode assignments pass muster.
                Iterator modes = blockEntry.getAssignmentModes(true);
                while (modes.hasNext()) {
                    String mode = (String)modes.next();
                    loadBlock(blockEntry, cbi, mode);
                }
            }

            // Print out the summary information for the library, showing the modes of each block.
            printWriter.println();
            String header = "Information for Library: " + file.getPath();
            printWriter.println(header);
            // The underline is drawn one character per header character so it matches the header
            // width; for example a 30-character header gets 30 '=' signs.
            for (int i = 0; i < header.length(); i++) {
                printWriter.print("=");
            }
            printWriter.println();
            printWriter.println();
            String problemsHeader = "Blocks [" + blocks.size() + "]";
            printWriter.println(problemsHeader);
            for (int i = 0; i < problemsHeader.length(); i++) {
                printWriter.print("-");
            }
            printWriter.println();

            for (ConcreteBlockInfo blockEntry : blocks) {
                printWriter.println();
                printWriter.println("o " + blockEntry.name);
                printWriter.print("  - successfully instantiated in modes: ");
                // The summary prints "ALL" or "NONE" only when exactly four modes succeeded or
                // failed; any other count falls through to listing the successful modes from the
                // instantiates map, so a block with a different number of assignment modes never
                // prints either word.
                if (blockEntry.successfulInstantiates == 4) {
                    printWriter.println("ALL");
                } else if (blockEntry.failedInstantiates == 4) {
                    printWriter.println("NONE");
                } else {
                    Iterator modes = blockEntry.instantiates.entrySet().iterator();
                    while (modes.hasNext()) {
                        Map.Entry entry = (Map.Entry) modes.next();
                        String mode = (String)entry.getKey();
                        if (((Boolean) entry.getValue()).booleanValue()) {
                            printWriter.print(mode + " ");
                        }
                    }
                    printWriter.println();
                }
            }
        }

        /**
         * Show the user how to use this program.
         */
        void showUsage() {
            System.err.println("Usage: java " + BlockFactory.class.getName() + " [options]");
            System.err.println("Options:");
            System.err.println();
            System.err.println("-dir D:             This is the directory where the Block library");
            System.err.println("                    is located. If omitted, the current directory is used.");
            System.err.println();
            System.err.println("-library F:         This is the name of the LIBRARY CONFIGURATION file. It is");
            System.err.println("                    assumed to be a NAME ONLY.  It must exist in the directory");
            System.err.println("                    specified by the -dir switch (or its default).  If omitted,");
            System.err.println("                    the default is 'blockLibrary.xml'.");
            System.err.println();
            System.err.println("-output F:          Redirects output to file F.  If omitted, output goes to");
            System.err.println("                    stdout.");
            System.err.println();
            System.err.println("-action A:          The action to perform.  Acceptable values include: ");
            System.err.println();
            System.err.println("        validate:   Perform a validation of the file, checking that all");
            System.err.println("                    blocks can be instantiated. If -action is omitted,");
            System.err.println("                    this action is performed by default.");
            System.err.println("        dumpDefn:   Dump out the definition of a Block (or all).");
            System.err.println("                    Uses the -block switch to decide what to dump.");
            System.err.println("        dumpData:   Dump out the data of a Block (and its nested");
            System.err.println("                    children). See the -block and -mode switches for how to");
            System.err.println("                    control this output.");
            System.err.println("        dumpMarkup: Dump out the markup of a Block (and its nested");
            System.err.println("                    children). See the -block, -mode and -contentType switches");
            System.err.println("                    for how to control this output.");
            System.err.println();
            System.err.println("-block N | 'all':   Specifies the name of the Block to perform the");
            System.err.println("                    action on. If 'all' is specified, then the action is per-");
            System.err.println("                    formed on all Blocks.  If -block is omitted, then");
            System.err.println("                    'all' is assumed.");
            System.err.println();
            System.err.println("-mode M | 'all':    Specifies the output mode that should be selected (for data");
            System.err.println("                    or markup generation). If omitted, then the default mode");
            System.err.println("                    is selected.");
            System.err.println();
            System.err.println("-contentType CT:    Specifies the content type to use for selecting the ren-");
            System.err.println("                    derer. If omitted, then the 'JSON' is used.");
            System.err.println();
            System.err.println("-pretty:            In addition to generating the markup, we can add a 'pretty-");
            System.err.println("                    print' step to format the response for better readability.");
            System.err.println("                    We currently pretty-print JSON and XML contents based on");
            System.err.println("                    the first character of the generated content ('{' for JSON,");
            System.err.println("                    '<' for XML).");
            System.err.println();
            System.err.println("-language L:        Specifies the language to use for message bundles. Accep-");
            System.err.println("                    table values include are the standard 2 character abbre-");
            System.err.println("                    viations for languages, such as 'en', 'fr', 'es', 'de',");
            System.err.println("                    etc. If absent, defaults to 'en'.");
            System.err.println();
            System.err.println("-country C:         Specifies the country to use for message bundles. Accep-");
            System.err.println("                    table values include are the standard 2 character abbre-");
            System.err.println("                    viations for countries, such as 'US', 'FR', 'GB', etc.");
            System.err.println("                    If absent, it defaults to the default country for the");
            System.err.println("                    specified language.");
        }

        /**
         * Used to map the statistics from the files to the output coming out of validate.
         */
        static class ConcreteBlockInfo {
            String     name;
            Map<String,Boolean> instantiates;
            int        successfulInstantiates;
            int        failedInstantiates;
        }
    } // CommandLineArgs
} // BlockFactory
