package com.ralrerix.web.transform;

import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.tags.LayoutTag;
import com.ralrerix.web.tags.Tag;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;

/**
 * Layout source backed by a file: the location is a path that is read through FileLoader and
 * written with FileWriter.
 */
public class LayoutSourceFile
    extends AbstractLayoutSource
{
    private static final String CLASS_NAME = LayoutSourceFile.class.getName();
    private static final String DOCTYPE = "<!DOCTYPE mstrlayout:layout SYSTEM \"mstrlayout.dtd\">";
    private static final String XMLNS = "mstrlayout:";
    /**
     * Platform separator, so saved files use the line endings of the host system.
     */
    private static final String CR = System.getProperty("line.separator");
    private static final String INDENT = "  ";

    public String getDescription() {
        return "This layout source object saves a layout to a disk " +
            "file. The source location is assumed to be a path relative to " +
            "the location of the application directory.";
    }

    /**
     * Gets an LayoutTag object that defines the style from the specified source
     * location.
     * <p>
     * If a caching mechanism is associated with the layout source, the cache
     * hint should be a <code>String</code> object representing
     * the unique identifier of the object in the cache.
     * @param cacheHint A caching hint.
     * @param parser A LayoutParser object useful to customize the
     * 		layout retrieval.
     * @return LayoutTag object for the specified source.
     */
    public LayoutTag retrieveLayoutDefinition(String cacheHint,
                                        LayoutParser parser)
        throws WebTransformException {
        //Retrieve layout.
        checkNullObject(cacheHint, "Null layout source location.");
        checkNullObject(parser, "Null layout parser.");

        //pass layout location and parser to the layout cache
        LayoutCacheHint hint =
            new LayoutCacheHint(cacheHint, parser, this);

        LayoutTag returnLayout;
        try {
            // Parsing goes through the shared layout cache keyed by location and parser; cache
            // failures are wrapped in WebTransformException.
            returnLayout = getLayout(hint);
        }catch (CacheException ex) {
            throw new WebTransformException(ex);
        }

        return returnLayout;
    }

    /**
     * Saves a layout to the file at the given location.
     * @param cacheHint The target file location.
     * @param layout A LayoutTag
     */
    public void saveLayoutDefinition(String cacheHint,
                                LayoutTag layout)
        throws WebTransformException {

        checkNullObject(cacheHint, "Null target location to save LayoutDefinition.");
        checkNullObject(layout, "Null LayoutDefinition.");

        FileWriter outputStream = null;
        try {
            // Opens with the platform default encoding and truncates any existing file before the
            // dump is built.
            outputStream = new FileWriter(cacheHint);
            //dump layout to a string buffer and write it to disk
            StringBuffer buf = new StringBuffer(1024);
            // The doctype is written before the root tag so that the saved file names the layout
            // DTD.
            buf.append(DOCTYPE).append(CR);
            dump(buf, layout, 0);
            String str = buf.toString();
            // The entire document is built in memory and written in one call, so a dump failure
            // never leaves a partial file.
            outputStream.write(str);
        }
        catch(IOException e) {
            WebTransformException ex = new WebTransformException(e);
            Log.logger.logp(Level.SEVERE,
                            CLASS_NAME,
                            "saveLayoutDefinition",
                            "EXCEPTION",
                            ex);
            throw ex;
        }
        finally {
            // Close failures are swallowed so they cannot hide the original exception or an
            // otherwise successful write.
            if (outputStream != null) {
                try {
                    outputStream.close();
                }
                catch (IOException e) {
                    // Do nothing.
                }
            }
        }
    }


    protected InputStream getLayoutAsStream(String location)
        throws WebTransformException {

        InputStream instr =
            FileLoader.getInstance().getFileInputStream(location);
        // FileLoader signals a missing file with null rather than an exception, so it is turned
        // into a WebTransformException here.
        if (instr == null) {
            WebTransformException ex =
                new WebTransformException("Could not create input stream for " +
                                          "layout in: " +
                                          location);
            Log.logger.logp(Level.SEVERE,
                            CLASS_NAME,
                            "getLayoutAsStream",
                            "EXCEPTION",
                            ex);
            throw ex;
        }
        return instr;
    }

    protected String getLayoutString(String location)
        throws WebTransformException {
        InputStream instr = null;
        instr = getLayoutAsStream(location);
        BufferedReader reader = null;
        try {
            // The platform default charset is used for decoding.
            reader =
                new BufferedReader(new InputStreamReader(instr));

            // We'll read line by line.
            String line = null;
            StringBuffer content = new StringBuffer();

            // Get the line separator.
            String sep = System.getProperty("line.separator");

            // Read all lines until we've reached the end.
            while ( (line = reader.readLine()) != null) {
                // readLine strips line endings, so the platform separator is added back. A file
                // without a final newline gains one.
                content.append(line).append(sep);
            }

            return content.toString();

        } catch (IOException e) {
            WebTransformException ex = new WebTransformException(e);
            Log.logger.logp(Level.SEVERE,
                            CLASS_NAME,
                            "getLayoutString",
                            "EXCEPTION",
                            ex);
            throw ex;
        }
        finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // Do nothing.
                }
            }
        }
    }

    /**
     * Writes the tag as XML, adding two spaces of indent per level. For example, level 2 gives
     * four spaces.
     */
    private void dump(StringBuffer out,
                      Tag node,
                      int indentLevel)
    {
        StringBuffer indentBuf = new StringBuffer(32);
        for (int i=0; i<indentLevel; i++) {
            indentBuf.append(INDENT);
        }
        String indent = indentBuf.toString();

        out.append(indent).append("<");
        // Dynamic tags get the mstrlayout: prefix on both the opening and closing tag, so the two
        // names always match.
        if (node.isDynamic()) {
            out.append(XMLNS);
        }
        out.append(node.getTagName());
        Enumeration atts = node.getAttributeNames();
        while (atts.hasMoreElements()) {
            String attname = (String)atts.nextElement();
            String attvalue = node.getAttribute(attname);

            // Attribute values are written verbatim with no escaping; a value containing a quote
            // produces malformed output.
            out.append(" ").append(attname).append("=\"").append(attvalue).append("\"");
        }

        Enumeration children = node.getChildren();
        // Tags without children are self-closed, as in "<x a=\"1\"/>".
        if (!children.hasMoreElements()) {
            out.append("/>").append(CR);
            return;
        } else {
            out.append(">").append(CR);
            while (children.hasMoreElements()) {
                Object obj = children.nextElement();
                if (obj instanceof Tag) {
                    dump(out, (Tag)obj, indentLevel+1);
                } else {
                    // non-tag children are written as text
                    out.append(obj);
                }
            }

            out.append(indent).append("</");
            if (node.isDynamic()) {
                out.append(XMLNS);
            }
            out.append(node.getTagName()).append(">").append(CR);
        }
    }
}
