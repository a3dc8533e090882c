/*
 * Turns layout text into a sealed LayoutTag tree by running a SAX reader over it, with one Handler
 * acting as content, error, entity and lexical handler. The Handler keeps a stack of open tags.
 * The first element becomes the root that every tag points to, and each later tag is appended to
 * the tag on top of the stack. Character data is buffered and attached to the current tag only
 * when an element start, an element end or a CDATA boundary flushes it. Include tags are resolved
 * as their element closes, and the root is sealed once the reader returns.
 */
package com.ralrerix.web.transform;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.tags.IncludeTag;
import com.ralrerix.web.tags.LayoutParserAware;
import com.ralrerix.web.tags.LayoutTag;
import com.ralrerix.web.tags.ReplaceTag;
import com.ralrerix.web.tags.SlotTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.DefaultHandler2;

/**
 * Parses layouts written as XML (the form {@link LayoutSourceFile} saves) into a tree of
 * {@link Tag}s made by the {@link TagsFactory}.
 * <p>
 * The root element is <code>mstrlayout:layout</code>. Elements with the <code>mstrlayout:</code>
 * prefix become the dynamic tags of that name; other elements are markup tags of their name.
 * Attributes are set on the tags, text becomes text children (escaped, except CDATA sections) and
 * text of white space only that breaks a line is dropped. The DTD named by the document type is
 * read through {@link #getEntityAsStream(String)}.
 * <p>
 * Slots are registered with the layout, include tags read the layout they name through the same
 * source and parser and their replace tags fill its slots; the layout is sealed when parsed.
 */
public class MSTRLayoutParser implements LayoutParser {

    private static final String CLASS_NAME = "com.ralrerix.web.transform.MSTRLayoutParser"; //$NON-NLS-1$

    /** The prefix of the dynamic (layout) tags. */
    public static final String LAYOUT_PREFIX = "mstrlayout:"; //$NON-NLS-1$

    public String getDescription() {
        return "This layout parser reads layouts written as XML, with the layout tags under the \"" + LAYOUT_PREFIX
            + "\" prefix.";
    }

    /**
     * @deprecated use {@link #parseLayout(String, String, LayoutSource, LayoutParser.MessageListener)}
     */
    @Deprecated
    public LayoutTag parseLayout(String text, String locator, MessageListener ml) throws LayoutParsingException {
        // Passes no layout source, so the root and any include tags are handed null as their
        // source.
        return parseLayout(text, locator, null, ml);
    }

    public LayoutTag parseLayout(String text, String locator, LayoutSource layoutSource,
        LayoutParser.MessageListener messageSink) throws LayoutParsingException {
        if (text == null) {
            throw new LayoutParsingException("No layout text for '" + locator + "'");
        }
        // A new handler per call keeps each parse's tag stack and text buffer separate, so the
        // parser itself holds no parse state.
        Handler handler = new Handler(locator, layoutSource, messageSink);
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Namespace processing is off, so qName arrives exactly as written, with the
            // mstrlayout: prefix that startElement tests as plain text.
            factory.setNamespaceAware(false);
            factory.setValidating(false);
            org.xml.sax.XMLReader reader = factory.newSAXParser().getXMLReader();
            reader.setContentHandler(handler);
            reader.setErrorHandler(handler);
            reader.setEntityResolver(handler);
            // Registering the handler as lexical handler makes the reader report CDATA boundaries;
            // without it startCDATA and endCDATA never run and CDATA text would be escaped like
            // any other text.
            reader.setProperty("http://xml.org/sax/properties/lexical-handler", handler); //$NON-NLS-1$
            reader.parse(new InputSource(new StringReader(text)));
        } catch (SAXException e) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "parseLayout", "Error parsing layout '" + locator + "'", e);
            // The exception wrapped inside the SAXException becomes the cause when there is one,
            // otherwise the SAXException itself does.
            Throwable cause = (e.getException() != null) ? e.getException() : e;
            throw new LayoutParsingException("Error parsing layout '" + locator + "': " + e.getMessage(), cause);
        } catch (IOException e) {
            throw new LayoutParsingException("Error reading layout '" + locator + "'", e);
        } catch (javax.xml.parsers.ParserConfigurationException e) {
            throw new LayoutParsingException("Error parsing layout '" + locator + "'", e);
        } catch (RuntimeException e) {
            throw new LayoutParsingException("Error building layout '" + locator + "': " + e.getMessage(), e);
        }
        if (handler.root == null) {
            throw new LayoutParsingException("Layout '" + locator + "' has no " + LAYOUT_PREFIX + "layout root element");
        }
        // Sealing waits until the whole tree, including included layouts and replaced slots, has
        // been built.
        handler.root.setSealed();
        return handler.root;
    }

    /**
     * @return the DTD (or other external entity) of that system id, read from the class path by
     *         its file name; null when there is none
     */
    protected InputStream getEntityAsStream(String systemId) throws IOException {
        if (systemId == null) {
            return null;
        }
        // Keeps only the file name, splitting on either kind of slash. For dtds\layout.dtd the
        // converted text dtds/layout.dtd has its last slash at 4, so substring(5) gives
        // layout.dtd; with no slash, -1 + 1 = 0 keeps the whole id.
        String name = systemId.substring(systemId.replace('\\', '/').lastIndexOf('/') + 1);
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // The thread context class loader is tried first; if it is absent or lacks the resource,
        // the leading slash makes the class lookup start at the class path root instead of this
        // package.
        InputStream in = (loader == null) ? null : loader.getResourceAsStream(name);
        return (in != null) ? in : MSTRLayoutParser.class.getResourceAsStream("/" + name);
    }

    /**
     * Builds the tags as the elements come.
     */
    private class Handler extends DefaultHandler2 {
        private final String locator;

        private final LayoutSource layoutSource;

        private final LayoutParser.MessageListener messageSink;

        /**
         * Stack of tags whose start has been seen but not their end; the last entry is the
         * innermost open tag.
         */
        private final List<Tag> open = new ArrayList<Tag>();

        private final StringBuilder text = new StringBuilder();

        private boolean inCData = false;

        private Locator position;

        /**
         * Assigned only while the stack is empty, which well-formed XML allows just for its single
         * root element.
         */
        LayoutTag root;

        Handler(String locator, LayoutSource layoutSource, LayoutParser.MessageListener messageSink) {
            this.locator = locator;
            this.layoutSource = layoutSource;
            this.messageSink = messageSink;
        }

        public void setDocumentLocator(Locator position) {
            this.position = position;
        }

        public InputSource resolveEntity(String name, String publicId, String baseURI, String systemId)
            throws SAXException, IOException {
            InputStream in = getEntityAsStream(systemId);
            // the parser does not validate: a DTD not found is read as empty
            return (in != null) ? new InputSource(in) : new InputSource(new StringReader(""));
        }

        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            // Text read before this element belongs to the parent, so it is flushed before the new
            // tag is pushed.
            flushText();
            // For qName mstrlayout:x the factory receives x and dynamic is true; for td it
            // receives td unchanged and dynamic is false.
            boolean dynamic = qName.startsWith(LAYOUT_PREFIX);
            String tagName = dynamic ? qName.substring(LAYOUT_PREFIX.length()) : qName;
            Tag tag = TagsFactory.getInstance().newTag(tagName);
            if (open.isEmpty()) {
                // The first element must carry the prefix and yield a LayoutTag; otherwise the
                // SAXException stops the parse and parseLayout rewraps it.
                if (!dynamic || !(tag instanceof LayoutTag)) {
                    throw new SAXException("The root element of layout '" + locator + "' is <" + qName + ">, not <"
                        + LAYOUT_PREFIX + "layout>");
                }
                root = (LayoutTag) tag;
                root.setLayoutSource(layoutSource);
                root.setLayoutParser(MSTRLayoutParser.this);
                root.setLayoutLocation(locator);
            }
            // A prefixed element forces the tag dynamic whatever the factory set; an unprefixed
            // one keeps the factory's setting.
            if (dynamic && !tag.isDynamic()) {
                tag.setDynamic(true);
            }
            if (position != null) {
                tag.setLineNumber(position.getLineNumber());
            }
            // For the root element this points the tag at itself, since root was just assigned.
            tag.setRootTag(root);
            for (int i = 0; i < attributes.getLength(); i++) {
                tag.setAttribute(attributes.getQName(i), attributes.getValue(i));
            }
            if (tag instanceof SlotTag) {
                ((SlotTag) tag).setSlotName(tag.getAttribute(SlotTag.ATTR_NAME_NAME));
                root.addSlotTag((SlotTag) tag);
            } else if (tag instanceof ReplaceTag) {
                ((ReplaceTag) tag).setSlotName(tag.getAttribute(ReplaceTag.ATTR_NAME_SLOT_NAME));
            }
            if (!open.isEmpty()) {
                open.get(open.size() - 1).addChild(tag);
            }
            open.add(tag);
        }

        public void endElement(String uri, String localName, String qName) throws SAXException {
            flushText();
            Tag tag = open.remove(open.size() - 1);
            // An include is resolved only at its end, once its replace children exist. The named
            // file is loaded through the same source and this parser, and each ReplaceTag child is
            // applied to the loaded template content when there is any.
            if (tag instanceof IncludeTag) {
                IncludeTag include = (IncludeTag) tag;
                include.populateTemplate(tag.getAttribute(IncludeTag.ATTR_NAME_FILE_NAME), layoutSource,
                    MSTRLayoutParser.this);
                if (include.getTemplateContent() != null) {
                    for (Enumeration children = tag.getChildren(); children.hasMoreElements();) {
                        Object child = children.nextElement();
                        if (child instanceof ReplaceTag) {
                            ((ReplaceTag) child).replaceSlot(include.getTemplateContent());
                        }
                    }
                }
            }
            if (tag instanceof LayoutParserAware) {
                ((LayoutParserAware) tag).childrenAdded();
            }
        }

        public void characters(char[] ch, int start, int length) {
            text.append(ch, start, length);
        }

        public void startCDATA() {
            // Flushing at both CDATA boundaries keeps escaped text and CDATA text in separate
            // children, each with the right escape flag.
            flushText();
            inCData = true;
        }

        public void endCDATA() {
            flushText();
            inCData = false;
        }

        private void flushText() {
            if (text.length() == 0) {
                return;
            }
            String value = text.toString();
            text.setLength(0);
            // Text that is blank and contains a line break is dropped. For example, \n followed by
            // spaces between tags is dropped, while two spaces with no break, or " a\n", is kept.
            boolean layoutSpace = value.trim().length() == 0 && (value.indexOf('\n') >= 0 || value.indexOf('\r') >= 0);
            if (!open.isEmpty() && !layoutSpace) {
                open.get(open.size() - 1).addTextChild(value, !inCData);
            }
        }

        /**
         * Warnings and recoverable errors go to the sink and parsing continues; with no sink they
         * are dropped. Fatal errors keep DefaultHandler's behaviour of throwing.
         */
        public void warning(SAXParseException e) {
            if (messageSink != null) {
                messageSink.warning(message(e));
            }
        }

        public void error(SAXParseException e) {
            if (messageSink != null) {
                messageSink.error(message(e));
            }
        }

        private String message(SAXParseException e) {
            return locator + " (line " + e.getLineNumber() + "): " + e.getMessage();
        }
    }
}
