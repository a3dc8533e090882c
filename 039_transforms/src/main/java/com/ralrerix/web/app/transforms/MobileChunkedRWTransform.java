/*
 * Renders a report-services document for chunked mobile output. The output is a chunk count, a
 * report_data_list XML chunk, the view chunks buffered during document iteration, the element map
 * chunks and a style chunk. The list tag is kept in a field so that renderGrid, the visitor
 * callback, can add one report_data_info child per view, recording the chunk index where that
 * view's chunks begin. Grid views are written through the preamble and data styles plus page-map
 * XML. Graph views are written as an image chunk, optionally with a length-prefixed header. Most
 * failures are stored on the MobileChunkedAppContext, and transformForRequestSuccessful writes
 * nothing to its output once an exception has been recorded.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.app.utils.BeanHelper;
import com.ralrerix.web.app.utils.MobileChunkingHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBeanVisitor2;
import com.ralrerix.web.beans.TransformInstance;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.objects.WebGraph;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.objects.rw.RWDefinition;
import com.ralrerix.web.objects.rw.RWObject;
import com.ralrerix.web.objects.rw.RWSectionDef;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.KeyDoesNotExistException;
import com.ralrerix.web.transform.TransformDoesNotExistException;
import com.ralrerix.web.transform.WebTransformException;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class MobileChunkedRWTransform extends AbstractSimplifiedRWXMLTransform
        implements RWBeanVisitor2
{
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.MobileChunkedRWTransform";

    /**
     * Parameters are registered with type codes 1, 2 and 4, paired with String, Integer and
     * Boolean defaults. getIntValue, the casts and isTrue depend on those value types.
     */
    public MobileChunkedRWTransform()
    {
        this._preambleStyle = addFormalParameter("gridPreambleStyle", 1, "", "Indicates the style to use when rendering the preamble of a grid.");
        this._dataStyle = addFormalParameter("gridDataStyle", 1, "", "Indicates the style to use when rendering the data portion of a grid.");
        // The default of -1 equals NO_CHUNK_ROW_LIMIT.
        this._chunkRowLimit = addFormalParameter("chunkRowLimit", 2, -1, "The limit on the number of grid rows in a single chunk.");
        this._compressionVersion = addFormalParameter("compressionVersion", 2, 2, "The compression version.  0 indicates no compression; 2 indicates GZIP compression.");

        this._graphHeight = addFormalParameter("graphHeight", 2, 0, "The height of the image to be displayed.");
        this._graphWidth = addFormalParameter("graphWidth", 2, 0, "The width of the image to be displayed.");
        this._graphType = addFormalParameter("graphType", 2, 4, "The type to render the graph object.");
        this._sendRawValues = addFormalParameter("sendRawValues", 4, Boolean.TRUE, "Whether to send raw values.");

        this._includeGraphDataHeader = addFormalParameter("includeGraphDataHeader", 4, Boolean.FALSE, "Whether to include graph data header.");
    }

    public String getDescription()
    {
        return "This transform will render an RWD for mobile chunked (crosstab) consumption.";
    }

    public void transformForRequestSuccessful(MarkupOutput output)
    {
        MobileChunkedAppContext context = (MobileChunkedAppContext)getRWBean().getBeanContext();
        // The document is started in the page map before any view registers a grid or graph in it.
        context.getPageMap().startRWD();
        // View chunks go into a separate buffer because the list chunk is only complete after
        // iteration and has to be written ahead of them.
        MarkupOutput rwdOutput = WebBeanFactory.getInstance().newMarkupOutput();

        // The field must exist before iteration, because renderGrid appends report_data_info
        // children to it.
        this.reportDataListTag = getTagsFactory().newTag("report_data_list");

        addCreatingTimeAtribute(this.reportDataListTag);
        if (isGroupBySupported())
        {
            try
            {
                this.reportDataListTag.setAttribute("name", getRWBean().getObjectName());
                this.reportDataListTag.setAttribute("id", getRWBean().getObjectID());

                // If reading the definition fails, the failure is only logged. The definition
                // stays null and no iteration runs, so the list gets no view entries.
                RWDefinition definition = null;

                try
                {
                    definition = getRWBean().getRWInstance().getDefinition();
                }
                catch (WebObjectsException e)
                {
                    Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MobileChunkedRWTransform", "transformForRequestSuccessful", "Error retrieving document layouts", e);
                }
                catch (WebBeanException e)
                {
                    Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MobileChunkedRWTransform", "transformForRequestSuccessful", "Error retrieving document layouts", e);
                }

                if (definition != null)
                {
                    // For a multi-layout document, only the current layout's section key is
                    // iterated.
                    if (definition.isMultiLayout())
                    {
                        RWSectionDef sectDef = (RWSectionDef)definition.getCurrentLayout();
                        startIteration(rwdOutput, sectDef.getKey(), false);
                    }
                    else
                    {
                        startIteration(rwdOutput, false);
                    }
                }
                try
                {
                    // Only the property set named "Mobile" is rendered, as a prs child whose pr
                    // children come from renderPropertySet.
                    WebPropertySet prs = getRWBean().getRWInstance().getDocumentProperties().findItemByName("Mobile");

                    if (prs != null)
                    {
                        Tag prsTag = this.reportDataListTag.addChild("prs");

                        prsTag.setAttribute("n", "Mobile");
                        renderPropertySet(prs, prsTag);
                    }
                }
                catch (WebObjectsException e)
                {
                    // The "Mobile" property set is skipped when the document properties cannot be read.
                }
            }
            catch (WebBeanException e)
            {
                // renderError replaces the list tag, so anything gathered so far is dropped and
                // only a count of 1 and an error chunk are written.
                renderError(output, "WebBeanException encountered: " + e.toString(), 0);

                return;
            }

            // A view that recorded an exception stops the response here, before any bytes reach
            // output.
            if (context.getTransformException() != null)
            {
                return;
            }
            StringBuffer overrideBuffer = new StringBuffer();
            // getMapChunks returns the map chunks and also fills overrideBuffer. That text is
            // appended as raw content of the list tag before the tag is rendered.
            List mapChunks = context.getElementIDMap().getMapChunks(context.getPageMap(), overrideBuffer);

            this.reportDataListTag.getContent().append(overrideBuffer.toString());

            // The write order is: chunk count (one more than the page map's next chunk index),
            // list chunk, buffered view chunks, map chunks, then the style XML chunk.
            output.append(MobileChunkingHelper.intToBytes(context.getPageMap().getNextChunkIndex() + 1));
            MobileChunkingHelper.renderChunk(this.reportDataListTag, output, ((Integer)this._compressionVersion.getValue()).intValue());

            output.append(rwdOutput);

            MobileChunkingHelper.renderChunks(mapChunks, output, (Integer)this._compressionVersion.getValue());

            MobileChunkingHelper.renderChunk(context.getMobileStyleManager().getStyleXML(), output, ((Integer)this._compressionVersion.getValue()).intValue());
        }
        else
        {
            String errMsg = "Custom visualizations do not support documents with group by selections set to 'All', please select one element";
            renderError(output, errMsg, -512);
        }
    }

    private void renderError(MarkupOutput output, String message, int errCode)
    {
        // A new list tag is built here, so children added by earlier views are not sent.
        this.reportDataListTag = getTagsFactory().newTag("report_data_list");
        Tag error = this.reportDataListTag.addChild("error");
        error.setAttribute("code", String.valueOf(errCode));
        error.addTextChild(XMLUtils.escapeString(message));
        // The count of 1 covers the single error chunk that follows.
        output.append(MobileChunkingHelper.intToBytes(1));
        MobileChunkingHelper.renderChunk(this.reportDataListTag, output, ((Integer)this._compressionVersion.getValue()).intValue());
    }

    private void renderPropertySet(WebPropertySet propertySet, Tag tags)
    {
        // Only properties whose getUseDefault is false are written. A set of three with one
        // overridden value yields one pr tag.
        for (int i = 0; i < propertySet.size(); i++)
        {
            WebProperty property = propertySet.get(i);
            if (!property.getUseDefault())
            {
                Tag prTag = tags.addChild("pr");
                prTag.setAttribute("n", property.getName());
                prTag.setAttribute("v", property.getValue());
            }
        }
    }

    public void renderGrid(MarkupOutput output, RWObject rwObject, ViewBean viewBean)
    {
        MobileChunkedAppContext context = (MobileChunkedAppContext)getRWBean().getBeanContext();
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering("com.ralrerix.web.app.transforms.MobileChunkedRWTransform", "renderGrid", new Object[] { output, rwObject, viewBean });
        }
        try
        {
            Tag reportDataInfoTag = getTagsFactory().newTag("report_data_info");

            // The view's title from the formatting definition is used as the name, and the view
            // name is the fallback when the title is empty.
            String name = rwObject.getDefinition().getFormat(1).getValue("FormattingView", "Title", "");
            if (StringUtils.isEmpty(name))
            {
                name = viewBean.getViewName();
            }
            int viewMode = viewBean.getViewMode();

            reportDataInfoTag.setAttribute("name", name);
            reportDataInfoTag.setAttribute("id", viewBean.getName());
            reportDataInfoTag.setAttribute("mode", String.valueOf(viewMode));

            // The chunk index is read before this view writes anything, so it points to the first
            // chunk of this view.
            reportDataInfoTag.setAttribute("chunk", String.valueOf(context.getPageMap().getNextChunkIndex()));

            this.reportDataListTag.addChild(reportDataInfoTag);
            // Modes 1 and 3 are rendered as grids and mode 2 as a graph. Any other mode only gets
            // its report_data_info entry.
            if ((viewMode == 1) || (viewMode == 3))
            {
                context.getPageMap().newGrid();
                output.append(viewBean.transform(getPreambleTransform(rwObject, viewBean).getKey()));
                if (context.getTransformException() != null)
                {
                    return;
                }
                TransformInstance guiBeanDataInstance = getDataTransform(rwObject, viewBean);

                // The data style's output is held back so the page-map grid XML chunk is written
                // before it.
                MarkupOutput overrideBuffer = WebBeanFactory.getInstance().newMarkupOutput();
                overrideBuffer.append(viewBean.transform(guiBeanDataInstance.getKey()));
                if (context.getTransformException() != null)
                {
                    return;
                }
                String gridStr = context.getPageMap().getXML(context
                                .getElementIDMap(), "",
                        (Integer)this._chunkRowLimit
                                .getValue());

                // The page map is cleared after its XML is taken, so the next grid starts from an
                // empty map.
                context.getPageMap().clearPageMap();
                MobileChunkingHelper.renderChunk(gridStr, output, ((Integer)this._compressionVersion.getValue()).intValue());

                output.append(overrideBuffer);
            }
            else if (viewMode == 2)
            {
                context.getPageMap().newGraph();
                WebGraph graph = viewBean.getGraphBean().getGraphObject();
                // Unlike MobileChunkedGraphDataTransform, size and type are set even when they are
                // 0.
                graph.setHeight(getIntValue(this._graphHeight));
                graph.setWidth(getIntValue(this._graphWidth));
                graph.setImageType(getIntValue(this._graphType));
                MarkupOutput imggraphbuffer = WebBeanFactory.getInstance().newMarkupOutput();
                try
                {
                    if (isGraphAvailable(graph))
                    {
                        if (isTrue(this._includeGraphDataHeader))
                        {
                            // The 4-byte prefix holds the header length, counting the prefix
                            // itself. An available graph has no header text, so the prefix is 4.
                            // An error header of 60 UTF-8 bytes gets a prefix of 64.
                            imggraphbuffer.append(toBytes(4));
                            imggraphbuffer.append(graph.getData());
                        }
                        else
                        {
                            imggraphbuffer.append(graph.getData());
                        }
                    }
                    else
                    {
                        String error = renderGraphError(graph);
                        // Without the header option, a graph error cannot be carried in the
                        // stream, so the view stops with an exception on the context.
                        if (!isTrue(this._includeGraphDataHeader))
                        {
                            context.setTransformException(new MSTRCheckedException(error));

                            return;
                        }
                        String header = buildHeaderXML(error);
                        byte[] headerData = (byte[])null;
                        try
                        {
                            headerData = header.getBytes("UTF-8");
                        }
                        catch (UnsupportedEncodingException e)
                        {
                            context.setTransformException(e);

                            return;
                        }
                        imggraphbuffer.append(toBytes(4 + headerData.length));
                        imggraphbuffer.append(headerData);
                    }
                }
                catch (WebObjectsException exp)
                {
                    context.setTransformException(exp);

                    return;
                }
                MobileChunkingHelper.renderChunk(imggraphbuffer, output, ((Integer)this._compressionVersion.getValue()).intValue());
            }
        }
        catch (KeyDoesNotExistException | TransformDoesNotExistException | WebBeanException e)
        {
            context.setTransformException(e);
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting("com.ralrerix.web.app.transforms.MobileChunkedRWTransform", "renderGrid");
        }
    }

    private String buildHeaderXML(String errorMessage)
    {
        return buildHeaderXML(0, errorMessage);
    }

    private String buildHeaderXML(int errorCode, String errorMessage)
    {
        XMLBuilder header = new XMLBuilder();
        header.addChild("header");
        header.addChild("error");
        header.addAttribute("code", errorCode);
        header.addChild("message");
        header.addText(errorMessage);
        header.closeAll();
        return header.getBuffer().toString();
    }

    /**
     * This applies the same three checks as MobileChunkedGraphDataTransform.isGraphAvailable, to
     * the graph passed in.
     */
    public boolean isGraphAvailable(WebGraph g)
    {
        if (!g.isChartAvailable())
        {
            return false;
        }
        if (StringUtils.isNotEmpty(g.getErrorInGraph()))
        {
            return false;
        }
        if (g.getGraphTypesAvailable() == 0)
        {
            return false;
        }
        return true;
    }

    private boolean isNoTypesAvailableError(WebGraph g)
    {
        return g.getGraphTypesAvailable() == 0;
    }

    private boolean isNoDataError(WebGraph g)
    {
        // Both totals come from the graph itself, and both must be zero to count as no data.
        int noOfSeries = g.getGraphTotalRows();
        int noOfValues = g.getGraphTotalColumns();
        return (noOfSeries == 0) && (noOfValues == 0);
    }

    private boolean isChartAvailable(WebGraph g)
    {
        return g.isChartAvailable();
    }

    private String renderNoDataError()
    {
        String customMessage = ReportTransformHelper.getNoDataCustomMessage(getAppContext()
                .getAppSessionManager().getActiveSession());
        if (StringUtils.isNotEmpty(customMessage))
        {
            return customMessage;
        }
        return getDescriptor(2388);
    }

    public String renderGraphError(WebGraph g)
    {
        // The first matching test wins: no types gives 983, no data gives the custom or 2388
        // message, an unavailable chart gives 6201, and anything else gives 6074.
        if (isNoTypesAvailableError(g))
        {
            return getDescriptor(983);
        }
        if (isNoDataError(g))
        {
            return renderNoDataError();
        }
        if (!isChartAvailable(g))
        {
            return getDescriptor(6201);
        }
        return getDescriptor(6074);
    }

    private byte[] toBytes(int i)
    {
        // Produces the int in little-endian order. For example, 300 is binary 100101100, which
        // gives bytes 0x2C, 0x01, 0x00, 0x00.
        byte[] result = new byte[4];
        insert(Integer.toBinaryString(i), result);
        return result;
    }

    private void insert(String s, byte[] bytes)
    {
        // The string is walked from its last character, the least significant bit. Bit position c
        // goes to byte c>>3, bit c%8, and at most 32 bits are taken.
        int max = bytes.length * 8;
        int c = 0;
        for (int i = s.length() - 1; (i >= 0) && (c < max); i--)
        {
            if (s.charAt(i) == '1')
            {
                int shift = c >> 3;
                bytes[shift] = ((byte)(bytes[shift] & 0xFF | 1 << c % 8));
            }
            c++;
        }
    }

    protected TransformInstance getPreambleTransform(RWObject rwObject, ViewBean viewBean)
    {
        // The result is null when the preamble style parameter is empty. Otherwise the style is
        // added to the view bean and given the compression version as a string.
        String preambleStyleName = getStringValue(this._preambleStyle);
        TransformInstance guiBeanInstance = null;
        if (StringUtils.isNotEmpty(preambleStyleName))
        {
            guiBeanInstance = BeanHelper.addStyle(viewBean, preambleStyleName);
            guiBeanInstance.setFormalParameter("compressionVersion", ((Integer)this._compressionVersion.getValue()).toString());
        }
        return guiBeanInstance;
    }

    protected TransformInstance getDataTransform(RWObject rwObject, ViewBean viewBean)
    {
        // The result is null when the data style is empty. Otherwise the style receives the
        // compression version, row limit and raw-values flag, each as a string.
        String dataStyleName = getStringValue(this._dataStyle);
        TransformInstance guiBeanInstance = null;
        if (StringUtils.isNotEmpty(dataStyleName))
        {
            guiBeanInstance = BeanHelper.addStyle(viewBean, dataStyleName);
            guiBeanInstance.setFormalParameter("compressionVersion", ((Integer)this._compressionVersion.getValue()).toString());

            guiBeanInstance.setFormalParameter("chunkRowLimit", ((Integer)this._chunkRowLimit
                    .getValue()).toString());

            guiBeanInstance.setFormalParameter("sendRawValues", ((Boolean)this._sendRawValues
                    .getValue()).toString());
        }
        return guiBeanInstance;
    }

    /**
     * No markup is rendered. The exception, or a WebTransformException built from errorMessage, is
     * stored on the context, and the other arguments appear only in the FINE entry log.
     */
    protected void displayError(MarkupOutput output, String toStyleName, String styleKey, Exception ex, String errorKeyBase, String errorMessage, boolean isFatal)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering("com.ralrerix.web.app.transforms.MobileChunkedRWTransform", "displayError", new Object[] { output, toStyleName, styleKey, ex, errorKeyBase, errorMessage,
                    String.valueOf(isFatal) });
        }
        MobileChunkedAppContext context = (MobileChunkedAppContext)getRWBean().getBeanContext();
        if (ex != null)
        {
            context.setTransformException(ex);
        }
        else
        {
            context.setTransformException(new WebTransformException(errorMessage));
        }
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting("com.ralrerix.web.app.transforms.MobileChunkedRWTransform", "displayError");
        }
    }

    protected FormalParameter _preambleStyle;
    protected FormalParameter _dataStyle;
    protected FormalParameter _chunkRowLimit;
    protected FormalParameter _compressionVersion;
    public static final String FP_GRID_PREAMBLE_STYLE = "gridPreambleStyle";
    public static final String FP_GRID_DATA_STYLE = "gridDataStyle";
    public static final String FP_CHUNK_ROW_LIMIT = "chunkRowLimit";
    public static final int NO_CHUNK_ROW_LIMIT = -1;
    public static final String FP_COMPRESSION_VERSION = "compressionVersion";
    public static final int NO_COMPRESSION = 0;
    /**
     * This tag is shared by transformForRequestSuccessful and renderGrid, and renderError replaces
     * it.
     */
    private Tag reportDataListTag;
    public static final int GZIP_COMPRESSION = 2;
    protected FormalParameter _graphHeight;
    protected FormalParameter _graphWidth;
    protected FormalParameter _graphType;
    public static final String FP_GRAPH_HEIGHT = "graphHeight";
    public static final String FP_GRAPH_WIDTH = "graphWidth";
    public static final String FP_GRAPH_TYPE = "graphType";
    public static final int GRAPH_TYPE_PNG = 4;
    protected FormalParameter _sendRawValues;
    public static final String FP_SEND_RAW_VALUES = "sendRawValues";
    protected FormalParameter _includeGraphDataHeader;
    public static final String FP_INCLUDE_GRAPH_DATA_HEADER = "includeGraphDataHeader";
}
