/*
 * Loads the web application's styleCatalog.xml into a StyleCatalogImpl and gives it to a new
 * report bean through a BeanContextImpl. It then checks that the value of each of four template
 * style parameters of a new RWLayoutTransform can be added to the report's view bean as a
 * transform by style.
 */
package com.ralrerix.web.app.transforms;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.ralrerix.web.beans.BeanContextImpl;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.StyleCatalogImpl;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;

class RWLayoutTransformTest
{
    /**
     * The styles a document gives its grids and graphs by default come from the application's
     * style catalog and are added to the view beans of the document.
     */
    @Test
    void defaultTemplateStylesAreAddedToAViewBean() throws Exception
    {
        StyleCatalogImpl catalog = new StyleCatalogImpl();
        // Parsed with the JDK's DOM parser from a path relative to the working directory, so the
        // test expects to run from the project root.
        catalog.loadFromDocument(DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new File("src/main/webapp/WEB-INF/xml/styleCatalog.xml")));
        BeanContextImpl context = new BeanContextImpl();
        context.setStyleCatalog(catalog);
        ReportBean report = WebBeanFactory.getInstance().newReportBean();
        report.setBeanContext(context);
        ViewBean view = report.getViewBean();

        RWLayoutTransform layout = new RWLayoutTransform();
        // The transform is new, so each parameter holds its default value, which is used as a
        // style name.
        for (FormalParameter style : new FormalParameter[] {layout.gridTemplatesStyle, layout.gridTemplatesDesignStyle,
            layout.graphTemplatesStyle, layout.outlineGridTemplatesStyle})
            assertNotNull(view.addTransformByStyle(style.getValue().toString()));
    }
}
