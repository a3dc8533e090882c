package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * The answers of one hyperlink. Each change is reported to the link, and the answers reach the
 * link's source message and template unit through it.
 *
 * <prms><prm id="..." pt="7" am="4" orid="..." ortp="12"/>...</prms>
 */
class WebHyperLinkAnswersImpl implements WebHyperLinkAnswers {

    private final WebHyperLinkBase link;

    private final List<WebHyperLinkAnswerImpl> answers = new ArrayList<WebHyperLinkAnswerImpl>();

    WebHyperLinkAnswersImpl(WebHyperLinkBase link) {
        this.link = link;
    }

    public int size() {
        return this.answers.size();
    }

    public WebHyperLinkAnswer get(int index) {
        return this.answers.get(index);
    }

    /**
     * The answer is matched to the prompt by the prompt's ID.
     */
    public WebHyperLinkAnswer get(WebPrompt prompt) {
        if (prompt == null) {
            return null;
        }
        for (WebHyperLinkAnswerImpl answer : this.answers) {
            if (StringUtils.isEqual(answer.getPromptId(), prompt.getID())) {
                return answer;
            }
        }
        return null;
    }

    public WebHyperLinkAnswer add() {
        WebHyperLinkAnswerImpl answer = newAnswer();
        this.answers.add(answer);
        onChange();
        return answer;
    }

    public void clear() {
        if (!this.answers.isEmpty()) {
            this.answers.clear();
            onChange();
        }
    }

    public Iterator elements() {
        return Collections.unmodifiableList(this.answers).iterator();
    }

    private WebHyperLinkAnswerImpl newAnswer() {
        WebHyperLinkAnswerImpl answer = new WebHyperLinkAnswerImpl(this.link.getFactory());
        answer.setParentValue(this);
        return answer;
    }

    void onChange() {
        this.link.onChange();
    }

    /**
     * @return the answers given in the URL that opened the link's source, when the link has them
     */
    String getSrcAnswers() {
        return this.link instanceof WebHyperLinkImpl ? ((WebHyperLinkImpl) this.link).getSrcAnswers() : null;
    }

    /**
     * @return the prompts of the link's source message, when the link has one
     */
    WebPrompts getMessageAnswers() throws WebObjectsException {
        return this.link instanceof WebHyperLinkImpl ? ((WebHyperLinkImpl) this.link).getMessageAnswers() : null;
    }

    WebTemplateUnitImpl getTuImpl() {
        return this.link.getTuImpl();
    }

    void buildState(WebXMLBuilder xml) {
        xml.addChild("prms");
        for (WebHyperLinkAnswerImpl answer : this.answers) {
            answer.buildState(xml);
        }
        xml.closeElement(); // prms
    }

    /**
     * Reads the "prm" children of the "prms" element whose start the parser is at; the answers
     * read replace the present ones.
     */
    void handle(SAXSupport parser, AttributesXt attribs) throws SAXSupportException {
        this.answers.clear();
        new AnswersHandler(parser);
    }

    private class AnswersHandler extends AbstractHandler {

        AnswersHandler(SAXSupport parser) {
            super(parser);
        }

        protected void doStartElement(final String uri, final String localName, final String qName, final AttributesXt attribs) throws SAXException {
            if (depth == 1 && "prm".equals(localName)) {
                WebHyperLinkAnswerImpl answer = newAnswer();
                answer.handle(parser, attribs);
                answers.add(answer);
            }
        }

        protected void doEndElement(final String uri, final String localName, final String qName) throws SAXException {
        }
    }
}
