/*
 * Tests that a style's layout, stored as escaped text inside a catalog built in memory, is parsed
 * and run by the transform the style names. The layout tags call back into the transform for four
 * things: the bean's value, a list of its digits, a caption for each digit and an even/odd branch.
 * A second style with no layouts shows the transform's own fallback markup instead. The catalog
 * helper builds and loads the catalog XML, and render attaches a style by name to a fresh bean and
 * returns its markup. Two error cases are also checked: a layout naming a method the transform
 * lacks, and a layout with another root element.
 */
package com.ralrerix.web.transform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrerix.web.beans.BeanContextImpl;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.TestWebBean;
import com.ralrerix.web.beans.Transformable;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;

/**
 * A style whose layout (kept as text in the catalog, parsed by MSTRLayoutParser into the tags of
 * TagsFactory) renders the bean through render, list, display, argument and if tags calling back
 * into the transform.
 */
class LayoutTransformTest
{
    /**
     * Renders the bean's value through the layout the style gives it, its own markup when none.
     */
    public static class DigitsTransform extends AbstractLayoutTransform
    {
        /**
         * Set at the start of transform and read by the methods the layout calls back, so those
         * methods only give a result during a transform call on this instance.
         */
        private TestWebBean bean;

        public void transform(Transformable target, MarkupOutput output)
        {
            bean = (TestWebBean) target;
            try
            {
                // transformUsingLayout returns false when the style gives no layout, as with the
                // Plain style, and the transform then writes its own text; when there is a layout,
                // the layout's output takes its place.
                if (!transformUsingLayout(target, output, false))
                    output.append("plain " + bean.value);
            }
            catch (WebTransformException e)
            {
                // A failure while rendering the layout becomes text instead of an exception,
                // written after whatever the layout already produced; the second test expects
                // '<p>failed: ' followed by the cause's message.
                output.append("failed: " + e.getCause().getMessage());
            }
        }

        /**
         * Target of the render tag named 'value': the error the second test checks shows that the
         * tag looks for render plus the capitalised name, taking one MarkupOutput argument.
         */
        public void renderValue(MarkupOutput output)
        {
            output.append(String.valueOf(bean.value));
        }

        /**
         * Called by the list tag; for 250 it gives ["2", "5", "0"], and the list exposes each item
         * under its id 'digits' to the argument tag inside it.
         */
        public List getDigits()
        {
            List digits = new ArrayList();
            for (char digit : String.valueOf(bean.value).toCharArray())
                digits.add(String.valueOf(digit));
            return digits;
        }

        /**
         * Called by the display tag with each digit passed as a string argument, so "5" becomes
         * "d5".
         */
        public String getCaption(String digit)
        {
            return "d" + digit;
        }

        /**
         * Read by the if tag with operator eq: 250 % 2 == 0 selects the then branch ("even"),
         * while 7 selects the else branch.
         */
        public Boolean isEven()
        {
            return Boolean.valueOf(bean.value % 2 == 0);
        }

        public String getDescription()
        {
            return "digits";
        }

        public Class getSupportedBeanType()
        {
            return TestWebBean.class;
        }
    }

    /**
     * In the else branch, escaped text keeps its escaping on output ('&amp;' stays '&amp;'), while
     * CDATA content is written as it is, so a raw '<b>' ends the first test's second result.
     */
    private static final String LAYOUT = "<mstrlayout:layout>"
        + "<div class='v'><mstrlayout:render base='transform' name='value'/></div>"
        + "<mstrlayout:list id='digits' base='transform' name='getDigits'><i><mstrlayout:display base='transform' name='getCaption'>"
        + "<mstrlayout:argument type='string' base='digits'/></mstrlayout:display></i></mstrlayout:list>"
        + "<mstrlayout:if base='transform' name='isEven' operator='eq'><mstrlayout:then>even</mstrlayout:then>"
        + "<mstrlayout:else>odd &amp; <![CDATA[<b>]]></mstrlayout:else></mstrlayout:if>"
        + "</mstrlayout:layout>";

    /**
     * The layout is escaped so that it sits as text in the Layout element and the catalog parser
     * does not read it as elements. Ampersands are replaced first; otherwise the '&' of each
     * '&lt;' would be escaped a second time.
     */
    private static StyleCatalogImpl catalog(String layout) throws Exception
    {
        String catalog = "<StyleCatalog name='test'>"
            + "<LayoutParserDefns><LayoutParserDefn name='xml' class='" + MSTRLayoutParser.class.getName() + "'/></LayoutParserDefns>"
            + "<LayoutSourceDefns><LayoutSourceDefn name='text' class='" + LayoutSourceString.class.getName() + "'/></LayoutSourceDefns>"
            + "<TransformDefns><TransformDefn name='DigitsTransform' class='" + DigitsTransform.class.getName() + "'/></TransformDefns>"
            + "<StyleMaps/><Styles>"
            + "<Style name='LaidOut' transform='DigitsTransform'><ActualParameters/>"
            + "<Layouts><Layout layout_source='text'>"
            + layout.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</Layout></Layouts></Style>"
            + "<Style name='Plain' transform='DigitsTransform'><ActualParameters/><Layouts/></Style>"
            + "</Styles></StyleCatalog>";
        StyleCatalogImpl result = new StyleCatalogImpl();
        result.loadFromDocument(DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new InputSource(new StringReader(catalog))));
        return result;
    }

    /**
     * Each call builds a new context and bean, so nothing attached for one style carries over to
     * the next render.
     */
    private static String render(StyleCatalogImpl catalog, String style, int value) throws Exception
    {
        BeanContextImpl context = new BeanContextImpl();
        context.setStyleCatalog(catalog);
        TestWebBean bean = new TestWebBean();
        bean.setBeanContext(context);
        bean.value = value;
        bean.addTransformByStyle(style);
        return bean.transform().getCopyAsString();
    }

    @Test
    void layoutOfTheStyleRendersTheBeanThroughTheTransformsMethods() throws Exception
    {
        StyleCatalogImpl catalog = catalog(LAYOUT);

        // The layout's single-quoted class='v' comes out as class="v", so the tags' markup is
        // written anew rather than copied as text.
        assertEquals("<div class=\"v\">250</div><i>d2</i><i>d5</i><i>d0</i>even",
            render(catalog, "LaidOut", 250));
        assertEquals("<div class=\"v\">7</div><i>d7</i>odd &amp; <b>", render(catalog, "LaidOut", 7));
        assertEquals("plain 7", render(catalog, "Plain", 7));
    }

    @Test
    void layoutNamingAMethodTheTransformLacksOrWithAnotherRootIsAnError() throws Exception
    {
        String missing = render(catalog("<mstrlayout:layout><p><mstrlayout:render base='transform' name='nothing'/></p></mstrlayout:layout>"), "LaidOut", 7);
        assertTrue(missing.startsWith("<p>failed: ") && missing.contains("renderNothing(" + MarkupOutput.class.getName() + ")"), missing);

        // Unlike the missing method, which transform catches and writes out, a layout whose root
        // is not the layout element makes WebTransformException escape from loading or rendering.
        assertThrows(WebTransformException.class, () -> render(catalog("<div>7</div>"), "LaidOut", 7));
    }
}
