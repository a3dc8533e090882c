/*
 * Writes the resolved form of one definition hyperlink as an "hl" element whose index is the
 * link's position in its parent list, and only when something needs resolving. For URL links
 * (types 0 and 2) the URL is copied raw, but only if it contains "{". For answer links (type 1),
 * each answer in mode 4 has its prompt origin fetched as object type 12 for its name, and a fetch
 * failure is logged and that answer skipped. Other link types write nothing.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;

import java.util.ArrayList;

class RWDefHyperLinkImpl extends WebHyperLinkBase {

    private static final String CLASSNAME = "com.ralrerix.web.objects.RWDefHyperLinkImpl";

    RWDefHyperLinkImpl(WebHyperLinksImpl links) {
        super(links);
    }

    void buildResolvedXML(WebXMLBuilder xml) {
        ArrayList extraElements = null;
        if (getLinkType() == 0
            || getLinkType() == 2) {
            // URL hyperlinks
            String url = getURL();
            if (url.indexOf("{") > -1) {
                xml.addChild("hl");
                xml.addAttribute("index", parent.indexOf(this));
                xml.addRawAttribute("url", url);
                xml.closeElement();
            }
        } else if (getLinkType() == 1) {
            WebHyperLinkAnswersImpl answers = (WebHyperLinkAnswersImpl)getAnswers();
            for (int i = 0; i < answers.size(); i++) {
                WebHyperLinkAnswerImpl a = (WebHyperLinkAnswerImpl)answers.get(i);
                if (a.getAnswerMode() != 4) {
                    continue;
                }
                String id = a.getPromptOriginId();
                try {
                    String name = this.factory.getObjectSource()
                        .getObject(id, 12, true)
                        .getName();
                    if (extraElements == null) {
                        extraElements = new ArrayList();
                    }
                    extraElements.add(name);
                } catch (WebObjectsException exc) {
                    Log.logger.logp(Level.SEVERE, CLASSNAME, "buildResolvedXML",
                                    "EXCEPTION", exc);
                    continue;
                }
            }
            // Each name becomes an "e" element. For the name Region, id is "{&[Region]@ElementID}"
            // and disp_n is "{[Region]}". No names means no "hl" element.
            if (extraElements != null && extraElements.size() > 0) {
                xml.addChild("hl");
                xml.addAttribute("index", parent.indexOf(this));
                xml.addChild("es");
                for (int i = 0; i < extraElements.size(); i++) {
                    xml.addChild("e");
                    StringBuilder sb = new StringBuilder();
                    sb.append("{&[");
                    sb.append((String)extraElements.get(i));
                    sb.append("]@ElementID}");
                    xml.addRawAttribute("id", sb.toString());
                    sb = new StringBuilder();
                    sb.append("{[");
                    sb.append((String)extraElements.get(i));
                    sb.append("]}");
                    xml.addRawAttribute("disp_n", sb.toString());
                    xml.closeElement(); // e
                }
                xml.closeElement(); // es
                xml.closeElement(); // hl
            }
        }

        return;
    }

}
