/*
 * Checks that a style read from catalog XML resolves to its transform class, that the style's
 * actual parameter reaches the transform's formal parameter, and that the bean's markup is the
 * result. It also checks that an unknown style name is refused with WebTransformException.
 */
package com.ralrerix.web.transform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ralrerix.web.beans.BeanContextImpl;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.TestWebBean;
import com.ralrerix.web.beans.Transformable;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;

class StyleCatalogTest
{
    /**
     * Writes the value of the bean after the text of its formal parameter.
     */
    public static class ValueTransform extends AbstractTransform
    {
        /**
         * Name 'label' and type 1 match the name and type attributes of the ActualParameter in
         * CATALOG; the value the style supplies is read in transform.
         */
        private final FormalParameterImpl label = new FormalParameterImpl("label", 1);

        public ValueTransform()
        {
            // Marked required, so the style has to supply it; CATALOG gives "v=".
            label.setRequired(true);
            addFormalParam(label);
        }

        public void transform(Transformable bean, MarkupOutput output)
        {
            output.append(label.getValue() + String.valueOf(((TestWebBean) bean).value));
        }

        public String getDescription()
        {
            return "value";
        }

        public Class getSupportedBeanType()
        {
            return TestWebBean.class;
        }
    }

    private static final String CATALOG = "<StyleCatalog name='test'>"
        + "<TransformDefns><TransformDefn name='ValueTransform' class='" + ValueTransform.class.getName() + "'/></TransformDefns>"
        + "<StyleMaps/>"
        + "<Styles><Style name='ValueStyle' transform='ValueTransform'>"
        + "<ActualParameters><ActualParameter name='label' type='1' value='v='/></ActualParameters><Layouts/>"
        + "</Style></Styles></StyleCatalog>";

    @Test
    void transformOfAStyleInTheCatalogIsFoundAndRunOnABean() throws Exception
    {
        StyleCatalogImpl catalog = new StyleCatalogImpl();
        catalog.loadFromDocument(DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new InputSource(new StringReader(CATALOG))));
        BeanContextImpl context = new BeanContextImpl();
        context.setStyleCatalog(catalog);
        TestWebBean bean = new TestWebBean();
        bean.setBeanContext(context);
        bean.value = 7;

        bean.addTransformByStyle("ValueStyle");

        // The label "v=" followed by the bean's value 7.
        assertEquals("v=7", bean.transform().getCopyAsString());
        assertEquals(1, bean.collections);
        // An unknown style name fails when it is attached, before any transform runs.
        assertThrows(WebTransformException.class, () -> bean.addTransformByStyle("NoSuchStyle"));
    }
}
