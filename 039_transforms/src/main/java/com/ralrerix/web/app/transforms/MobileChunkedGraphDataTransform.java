/*
 * Renders one report graph as two chunks for a chunked mobile response: an XML graph_header chunk
 * followed by the image bytes. transform stores the bean, its graph and its context in fields that
 * the private helpers read. It then opens a page in the context's page map, using the page-by
 * element keys and names taken from the grid's page headers, and registers a chunked graph on it.
 * Next it applies the size and image-type parameters, and either fetches the image or writes an
 * error element into the header. WebBeanException and WebObjectsException are recorded on the
 * context instead of being thrown.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.utils.MobileChunkingHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebAxis;
import com.ralrerix.web.objects.WebGraph;
import com.ralrerix.web.objects.WebHeader;
import com.ralrerix.web.objects.WebHeaders;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebReportData;
import com.ralrerix.web.objects.WebReportGrid;
import com.ralrerix.web.transform.AbstractTransform;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterImpl;

public class MobileChunkedGraphDataTransform extends AbstractTransform
{
    public String getDescription()
    {
        return "This transform generates the header and data chunks for a single graph.";
    }

    public Class getSupportedBeanType()
    {
        return ReportBean.class;
    }

    public boolean supports(Transformable transformable)
    {
        return transformable instanceof ReportBean;
    }

    public void transform(Transformable transformable, MarkupOutput markupOutput)
    {
        try
        {
            // These three fields carry the state for this call, and every helper below reads them,
            // so they must be assigned before any helper runs.
            this._rb = (ReportBean)transformable;

            this._graph = this._rb.getWebGraph();

            // The cast throws ClassCastException when the bean context is not a
            // MobileChunkedAppContext, and the catch blocks below do not catch it.
            this._context = (MobileChunkedAppContext)this._rb.getBeanContext();

            // The page, with its page-by keys, is opened in the page map before the chunked graph
            // is registered in that map.
            startNewPage();

            this._context.getPageMap().newChunkedGraph();

            int height = getIntValue(this._height);
            int width = getIntValue(this._width);
            // Width and height default to 0, and any value of 0 or less leaves the graph's current
            // size as it is. The image type is always applied.
            if (height > 0)
            {
                getGraph().setHeight(height);
            }
            if (width > 0)
            {
                getGraph().setWidth(width);
            }
            getGraph().setImageType(getIntValue(this._imgType));

            XMLBuilder header = new XMLBuilder();
            header.addChild("graph_header");
            Object errorMessage = null;
            byte[] image = null;
            if (isGraphAvailable())
            {
                image = getGraph().getData();
            }
            else
            {
                // On an error the image becomes a single zero byte, so the image chunk still
                // carries one byte after the header that holds the error.
                renderGraphHeaderError(header, getGraphErrorMessage());
                image = new byte[]{0};
            }
            header.closeAll();

            // The last argument matches the compressionVersion values used by
            // MobileChunkedRWTransform. The header is sent with 2 (GZIP by that parameter's
            // description) and the image with 0 (none).
            MobileChunkingHelper.renderChunk(header
                    .getBuffer().toString(), markupOutput, 2);
            MobileChunkingHelper.renderChunk(image, markupOutput, 0);
        }
        catch (WebBeanException ex)
        {
            // When either exception is thrown before rendering, neither chunk is written and only
            // the recorded exception remains.
            this._context.setTransformException(ex);
        }
        catch (WebObjectsException ex)
        {
            this._context.setTransformException(ex);
        }
    }

    private void startNewPage()
            throws WebBeanException, WebObjectsException
    {
        String[] outerKeys = null;
        String[] outerNames = null;

        WebAxis pageBy = getReportBean()
                .getReportInstance().getTemplate()
                .getAxis(3);
        // Axis 3 of the template is read as the page-by axis. If it is empty, both arrays stay
        // null when they are passed to startPage.
        if (pageBy.size() > 0)
        {
            outerKeys = new String[pageBy.size()];
            outerNames = new String[pageBy.size()];
            WebReportGrid grid = getReportBean()
                    .getReportData().getWebReportGrid();
            // When the grid has no page headers, the arrays keep their size but every slot stays
            // null.
            if (grid.getPageHeaders().size() > 0)
            {
                int count = 0;
                WebHeaders headers = grid.getPageHeaders().get(0);
                // Each pass stores one level's element key (through the element ID map) and its
                // display name. It then descends to that element's children and stops when
                // getChildren returns null.
                while (headers != null)
                {
                    WebHeader header = headers.getCurrentElement();
                    outerKeys[count] = this._context.getElementIDMap()
                            .getRfd(header);
                    outerNames[count] = headers.getCurrentElement()
                            .getDisplayName();
                    headers = header.getChildren();
                    count++;
                }
            }
        }
        this._context.getPageMap().startPage(outerKeys, outerNames);
    }

    private void renderGraphHeaderError(XMLBuilder tag, String errorMessage)
    {
        renderGraphHeaderError(tag, 0, errorMessage);
    }

    private void renderGraphHeaderError(XMLBuilder tag, int errorCode,
            String errorMessage)
    {
        tag.addChild("error");
        tag.addAttribute("code", errorCode);
        tag.addAttribute("message", errorMessage);
    }

    private ReportBean getReportBean()
    {
        return this._rb;
    }

    private WebGraph getGraph()
    {
        return this._graph;
    }

    /**
     * The graph counts as available only if the chart is available, the error string is empty and
     * at least one graph type is available.
     */
    private boolean isGraphAvailable()
    {
        WebGraph graph = getGraph();
        if (!graph.isChartAvailable())
        {
            return false;
        }
        if (StringUtils.isNotEmpty(graph.getErrorInGraph()))
        {
            return false;
        }
        if (graph.getGraphTypesAvailable() == 0)
        {
            return false;
        }
        return true;
    }

    /**
     * The first test that matches chooses the message. For example, a graph with no available
     * types and no data gets 983, not the no-data message. No data together with page headers gets
     * 2252 before the plain no-data check is reached.
     */
    private String getGraphErrorMessage()
            throws WebBeanException, WebObjectsException
    {
        if (isNoTypesAvailableError())
        {
            return getDescriptor(983);
        }
        if (isInvalidPageByError())
        {
            return getDescriptor(2252);
        }
        if (isNoDataError())
        {
            return getNoDataError();
        }
        if (!isChartAvailable())
        {
            return getDescriptor(6201);
        }
        return getDescriptor(6074);
    }

    private boolean isChartAvailable()
    {
        WebGraph graph = getGraph();
        return graph.isChartAvailable();
    }

    private String getNoDataError()
    {
        // A custom no-data message from the active session takes priority over descriptor 2388.
        String customMessage = ReportTransformHelper.getNoDataCustomMessage(getAppContext()
                .getAppSessionManager().getActiveSession());
        if (StringUtils.isNotEmpty(customMessage))
        {
            return customMessage;
        }
        return getDescriptor(2388);
    }

    protected boolean isNoTypesAvailableError()
    {
        WebGraph graph = getGraph();
        return graph.getGraphTypesAvailable() == 0;
    }

    protected boolean isInvalidPageByError()
            throws WebBeanException, WebObjectsException
    {
        // An invalid page-by is only reported when there is no data and the grid still has page
        // headers.
        if (isNoDataError())
        {
            WebReportData data = getReportBean().getReportData();
            return data.getWebReportGrid().getPageHeaders().size() > 0;
        }
        return false;
    }

    protected boolean isNoDataError()
            throws WebBeanException
    {
        WebReportData data = getReportBean().getReportData();
        int noOfSeries = data.getGraphTotalRows();
        int noOfValues = data.getGraphTotalColumns();
        // Both totals must be zero. A graph with 0 rows but 5 columns is not treated as a no-data
        // error.
        return (noOfSeries == 0) && (noOfValues == 0);
    }

    private FormalParameter addFormalParameter(String name, int dataType,
            Object defaultValue, String description)
    {
        FormalParameterImpl param = new FormalParameterImpl(
                name, dataType);
        param.setDefaultValue(defaultValue);
        param.setDescription(description);
        addFormalParam(param);
        return param;
    }

    private String getDescriptor(int k)
    {
        // Builds the message key from the number, so 983 becomes "mstrWeb.983".
        return getDescriptor("mstrWeb." + k);
    }

    private String getDescriptor(String k)
    {
        // "[na]" is returned when the bean, its context or its messages are missing. Otherwise the
        // result is whatever the messages lookup returns for the key.
        String value = "[na]";
        if ((getReportBean() != null)
                && (getReportBean().getBeanContext() != null)
                && (getReportBean().getBeanContext().getMessages() != null))
        {
            value = getReportBean().getBeanContext().getMessages()
                    .getString(k);
        }
        return value;
    }

    private AppContext getAppContext()
    {
        return (AppContext)getReportBean().getBeanContext();
    }

    private int getIntValue(FormalParameter fp)
    {
        // The value must be an Integer. A null value or a value of another type throws here.
        return ((Integer)fp.getValue()).intValue();
    }

    private ReportBean _rb;
    private WebGraph _graph;
    private MobileChunkedAppContext _context;
    public static final String FP_WIDTH = "width";
    /**
     * These initializers run while the object is constructed and register the parameters in
     * declaration order. The imgType default of 4 equals MobileChunkedRWTransform.GRAPH_TYPE_PNG.
     */
    public final FormalParameter _width = addFormalParameter(
            "width", 2, 0, "The desired graph image width");
    public static final String FP_HEIGHT = "height";
    public final FormalParameter _height = addFormalParameter(
            "height", 2, 0, "The desired graph image height");
    public static final String FP_IMAGE_TYPE = "imgType";
    public final FormalParameter _imgType = addFormalParameter(
            "imgType", 2, 4, "The desired graph image type");
}
