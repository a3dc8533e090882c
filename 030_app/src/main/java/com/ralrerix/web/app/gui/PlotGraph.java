/*
 * Builds an HTML performance chart from per-counter sample arrays. The constructor turns point
 * counts, pixels per point and tick intervals into pixel sizes and tick counts. render then writes
 * a bordered table as the background grid, one DIV layer per counter filled with line segments,
 * and a legend table showing each counter's last sample. Each segment is drawn by Line as a run of
 * absolutely positioned one-colour DIVs built by Point. render rebuilds the counters array and the
 * per-counter previous heights on every call, and plotPoint and AddCounterToTable read those
 * arrays by index, so they work only for counters render has already registered.
 */
package com.ralrerix.web.app.gui;

import com.ralrerix.web.beans.MarkupOutput;

public class PlotGraph
{
    /**
     * Both stay 0 and are copied into xAxisStart and yAxisStart, so pixel offsets are measured
     * from sample index 0 and value 0.
     */
    private int                 XAXIS_START         = 0;
    private int                 YAXIS_START         = 0;

    /**
     * Never assigned in the shown code, so every id built by getPointID and getCounterDivID begins
     * with plot0.
     */
    private int                 ID                  = 0;

    /**
     * For each axis, count is the number of data points, width is the pixels per point (on y, per
     * value unit), tick interval is the points per grid cell, and range is count times width in
     * pixels.
     */
    private int                 xAxisPointCount     = 0;
    private int                 xAxisPointWidth     = 0;
    private int                 xAxisTickInterval   = 0;
    private int                 xAxisRange          = 0;

    private int                 yAxisPointCount     = 0;
    private int                 yAxisPointWidth     = 0;
    private int                 yAxisTickInterval   = 0;
    private int                 yAxisRange          = 0;

    private int                 xAxisStart          = 0;
    private int                 yAxisStart          = 0;

    private int                 plotWidthPixels     = 0;
    private int                 plotHeightPixels    = 0;

    private int                 xAxisTickCount      = 0;
    private int                 yAxisTickCount      = 0;

    /**
     * Both arrays are sized by render to its counterCount. nPrevX holds, for each counter, the
     * clamped pixel height of its last plotted sample so the next segment starts there.
     */
    private PlotCounter[]       counters;
    private double[]            nPrevX;

    //-------------------------------------------------------------------------
    //****************************** <PRIVATE> *********************************
    private int calcPlotHeightPixels()
    {
        // Plot height equals the y range: 50 points of 2 pixels give 100.
        return yAxisRange;
    }

    //-------------------------------------------------------------------------
    private int calcPlotWidthPixels()
    {
        // Plot width equals the x range: 10 points of 5 pixels give 50.
        return xAxisRange;
    }

    //-------------------------------------------------------------------------
    private int calcXAxisTickCount()
    {
        // Rounds points per interval to the nearest whole cell. 10 points with interval 3 give
        // 3.33, so 3 columns, and interval 4 gives 2.5, which rounds up to 3. A zero interval
        // gives no meaningful count, so intervals are expected to be positive.
        long tickCount = Math.round((double)xAxisPointCount / (double)xAxisTickInterval);
        return (int)tickCount;
    }

    //-------------------------------------------------------------------------
    private int calcYAxisTickCount()
    {
        long tickCount = Math.round((double)yAxisPointCount / (double)yAxisTickInterval);
        return (int)tickCount;
    }

    //-------------------------------------------------------------------------
    private void renderGridLines(MarkupOutput output, long widthPixels, long heightPixels)
    {
        // The table is sized to the whole plot, while each cell below takes one tick interval's
        // worth of pixels.
        output.append("<TABLE ID=\"gridLines" + ID + "\" BORDER=\"1\" BORDERCOLORDARK=\"white\" CELLPADDING=\"0\" CELLSPACING=\"0\" HEIGHT=\"" + heightPixels + "\" WIDTH=\"" + widthPixels + "\">\n");

        // Each cell spans one tick interval: interval 3 with 5-pixel points gives 15-pixel-wide
        // cells.
        int newCellWidth  = xAxisTickInterval * xAxisPointWidth;
        int newCellHeight = yAxisTickInterval * yAxisPointWidth;

        // One row per y tick and one cell per x tick; a tick count of 0 leaves the table empty.
        for (int iY = 1; iY <= yAxisTickCount; iY++)
        {
            output.append("<TR  height=\"" + newCellHeight + "\">\n");

            for (int iX = 1; iX <= xAxisTickCount; iX++)
            {
                output.append("<TD WIDTH=\"" + newCellWidth + "\">&nbsp;</TD>\n");
            }

            output.append("</TR>\n");
        }

        output.append("</TABLE>\n");
    }

    //-------------------------------------------------------------------------
    private String getPointID(int plotId, int counterId, long pointLeft)
    {
        // Combines plot id, counter id and horizontal pixel; render passes only the counter's
        // index as counter id.
        return "plot" + plotId + "counter" + counterId + "pointLeft" + pointLeft;
    }

    //-------------------------------------------------------------------------
    private String getCounterDivID(int plotId, int counterId)
    {
        return "plot" + plotId + "counter" + counterId;
    }

    //-------------------------------------------------------------------------
    //****************************** </PRIVATE> ********************************

    @Deprecated
    public PlotGraph(MarkupOutput output, int xAxisPointCount, int xAxisPointWidth, int xAxisTickInterval, int xAxisRange, int yAxisPointCount, int yAxisPointWidth, int yAxisTickInterval, int yAxisRange)
    {
        // The deprecated form does not pass on its xAxisRange and yAxisRange arguments, because
        // the ranges are always recomputed as count times width.
        this(output, xAxisPointCount, xAxisPointWidth, xAxisTickInterval, yAxisPointCount, yAxisPointWidth, yAxisTickInterval);
    }

    public PlotGraph(MarkupOutput output, int xAxisPointCount, int xAxisPointWidth, int xAxisTickInterval, int yAxisPointCount, int yAxisPointWidth, int yAxisTickInterval)
    {
        // The ranges must be set before calcPlotWidthPixels and calcPlotHeightPixels run, since
        // those return the range fields. The tick counts need only the counts and intervals.
        this.xAxisPointCount   = xAxisPointCount;
        this.xAxisPointWidth   = xAxisPointWidth;
        this.xAxisRange        = xAxisPointCount * xAxisPointWidth;
        this.xAxisTickInterval = xAxisTickInterval;

        this.yAxisPointCount   = yAxisPointCount;
        this.yAxisPointWidth   = yAxisPointWidth;
        this.yAxisRange        = yAxisPointCount * yAxisPointWidth;
        this.yAxisTickInterval = yAxisTickInterval;

        this.xAxisStart = this.XAXIS_START;
        this.yAxisStart = this.YAXIS_START;

        this.plotWidthPixels  = calcPlotWidthPixels();
        this.plotHeightPixels = calcPlotHeightPixels();

        this.xAxisTickCount = calcXAxisTickCount();
        this.yAxisTickCount = calcYAxisTickCount();
    }

    //-------------------------------------------------------------------------
    private static class PlotCounter
    {
        /**
         * ID is the counter's index in counters and is reused inside point ids.
         */
        public int    ID    = 0;
        public String name  = "";
        public String color = "";
        public double scale = 1.0;

        public PlotCounter(int ID, String name, String color, String scale)
        {
            this.ID    = ID;
            this.name  = name;
            this.color = color;
            
            // The scale arrives as text; a non-numeric string makes Double.parseDouble throw
            // NumberFormatException, which stops render partway through its output.
            this.scale = Double.parseDouble(scale);
        }
    }

    //-------------------------------------------------------------------------
    public void render(MarkupOutput output, int counterCount, int sampleCount, double[][] samples)
    {
        // Rebuilt on each call, so nothing from an earlier render carries over. Every counter's
        // previous height starts at 0, so its first segment rises from the plot's bottom edge.
        counters = new PlotCounter[counterCount];
        nPrevX   = new double[counterCount];

        for (int iPrevX = 0; iPrevX < counterCount; iPrevX++)
            nPrevX[iPrevX] = 0;

        output.append("<FONT SIZE=4><B>Performance Monitoring-Processor</B></FONT>\n");
        output.append("<FORM NAME=\"counterForm\" ID=\"counterForm\">\n");
            output.append("<TABLE ID=\"tbMain\" WIDTH=\"100%\" BORDER=\"0\" >\n");

                output.append("<TR>\n");

                    output.append("  <TD colspan=\"2\" height=\"" + plotHeightPixels + "\">\n");

                        output.append("      <UL>\n");

                            // The wrapper is 50 pixels larger than the plot in each direction.
                            output.append("          <DIV ID=\"divPlot\" CLASS=\"divPlot\" width=\"" + (plotWidthPixels + 50) + "\" height=\"" + (plotHeightPixels + 50) + "\">\n");

                            //----------------------------------------------------------

                            this.renderGridLines(output, plotWidthPixels, plotHeightPixels);

                            // Render points
                            for (int iCounter = 0; iCounter < counterCount; iCounter++)
                            {
                                // Every counter gets the same fixed name, colour and a scale of
                                // 1.0. It must be registered here before plotPoint and
                                // AddCounterToTable, which read counters by index.
                                AddCounter(output, iCounter, "Test", "#ff0000", "1.0");

                                // The layer's style carries zIndex set to the counter index plus
                                // 3, and the layer is given the full plot size.
                                output.append("          <DIV STYLE=\"zIndex:" + (iCounter + 3) +  "\" ID=\"" + getCounterDivID(ID, iCounter) + "\" CLASS=\"plotAreaNoPos\" width=\"" + plotWidthPixels + "\" height=\"" + plotHeightPixels + "\">\n");

                                // samples is indexed [counter][point] and needs at least
                                // counterCount rows, each holding at least sampleCount values. The
                                // point index is used as the x value.
                                for (int iPoint = 0; iPoint < sampleCount; iPoint++)
                                    plotPoint(output, iCounter,  iPoint, samples[iCounter][iPoint]);

                                output.append("          </DIV>\n");
                            }

                            // End :renderPoints
                            //----------------------------------------------------------

                            output.append("          </DIV>\n");

                        output.append("      </UL>\n");

                    output.append("  </TD>\n");

                output.append("</TR>\n");

                output.append("<TR>\n");

                output.append("<TD align=\"right\"><A HREF=\"mstrWebAdmin?pg=pceditor\" Class=\"mstrLink\">Configure...</A></TD>\n");
                output.append("<TD width=\"50\"></TD>\n");

                output.append("</TR>\n");

                output.append("<TR>\n");

                    output.append("  <TD colspan=\"2\">\n");

                        // Legend rows use each counter's final sample at index sampleCount - 1, so
                        // sampleCount must be at least 1 or that index throws.
                        output.append("  <TABLE ID=\"counterTable\" CLASS=\"listTableView-table\" WIDTH=\"100%\" CELLPADDING=\"0\" CELLSPACING=\"0\">\n");

                        output.append("  <TR>\n");
                            output.append("      <TD NOWRAP WIDTH=\"10%\" CLASS=\"listTableView-header\" >Color</TD>\n");
                            output.append("      <TD NOWRAP WIDTH=\"40%\" CLASS=\"listTableView-header\" >Counter</TD>\n");
                            output.append("      <TD NOWRAP WIDTH=\"10%\" CLASS=\"listTableView-header\" >Last</TD>\n");
                            output.append("      <TD NOWRAP WIDTH=\"20%\" CLASS=\"listTableView-header\" >Average</TD>\n");
                            output.append("      <TD NOWRAP WIDTH=\"10%\" CLASS=\"listTableView-header\" >Maximum</TD>\n");
                            output.append("      <TD NOWRAP WIDTH=\"10%\" CLASS=\"listTableView-header\" >Minimum</TD>\n");
                        output.append("  </TR>\n");

                        // Render counter rows
                        for (int iCounter = 0; iCounter < counterCount; iCounter++)
                            AddCounterToTable(output, iCounter, samples[iCounter][sampleCount - 1]);

                        // End :renderCounterRows
                        //----------------------------------------------------------

                        output.append("  </TABLE>\n");

                        output.append("  </TD>\n");

                output.append("</TR>\n");

            output.append("</TABLE>\n");
        output.append("</FORM>\n");
    }

    //-------------------------------------------------------------------------
    private void AddCounter(MarkupOutput output, int ID, String name, String color, String scale)
    {
        // Stores the counter at its own index, replacing any entry from an earlier render; nothing
        // is written to output here.
        PlotCounter pCounter = new PlotCounter(ID, name, color, scale);

        counters[ID] = pCounter;
    }

    //-------------------------------------------------------------------------
    private void AddCounterToTable(MarkupOutput output, int ID, double value)
    {
        // Last shows the raw sample, not multiplied by the counter's scale; Average, Maximum and
        // Minimum are fixed text 0.
        PlotCounter pCounter = counters[ID];

        output.append("<TR>\n");
            output.append("<TD BGCOLOR=\"" + pCounter.color + "\">&nbsp;</TD>\n");
            output.append("<TD CLASS=\"listTableView-otherDetails\" NOWRAP>" + pCounter.name + "</TD>\n");
            output.append("<TD CLASS=\"listTableView-otherDetails\" >" + value + "</TD>\n"); // Last
            output.append("<TD CLASS=\"listTableView-otherDetails\" >0</TD>\n"); // Avg
            output.append("<TD CLASS=\"listTableView-otherDetails\" >0</TD>\n"); // Max
            output.append("<TD CLASS=\"listTableView-otherDetails\" >0</TD>\n"); // Min
        output.append("</TR>\n");
        // A second row per counter holds a one-pixel image spanning all six columns as a separator
        // line.
        output.append("<TR>\n");
            output.append("<TD COLSPAN=\"6\" CLASS=\"listTableView-HR\" ><IMG ALT=\"\" SRC=\"../images/1ptrans.gif\" WIDTH=\"1\" HEIGHT=\"1\" BORDER=\"0\"  /></TD>\n");
        output.append("</TR>\n");
    }

    //-------------------------------------------------------------------------
    private void plotPoint(MarkupOutput output, int counterId, double pointIndex, double value)
    {
        // Turns one sample into a line segment, one point width long, from the previous sample's
        // height to this one, wrapped in a SPAN.
        PlotCounter pCounter = counters[counterId];

        double scaledValue = value * pCounter.scale;

        double x = pointIndex;
        double y = scaledValue;

        // Indices before the axis start draw nothing and leave nPrevX unchanged.
        if (x < XAXIS_START)
            return;

        // With 5-pixel points and a 50-pixel range, index 12 gives 60, wraps to 60 % 50 = 10 and
        // is shifted to 11, so samples beyond the plot width restart near the left edge.
        long left   = Math.round((x - xAxisStart) * xAxisPointWidth);
              left  = (left % xAxisRange) + 1; // wrap around the plot width

        // The height in pixels is the value above yAxisStart times yAxisPointWidth. Values taller
        // than the plot are clamped to its height, while negative values are kept.
        long top   = Math.round((y - yAxisStart) * yAxisPointWidth);

        if (top > plotHeightPixels)
            top = plotHeightPixels;

        // HTML y grows downward, so both heights are flipped against the plot height. With plot
        // height 100, a previous height 0 starts at 100 (the bottom), and a value of 30 with
        // 2-pixel units (top 60) ends at 40.
        long nextX = Math.round(plotHeightPixels - nPrevX[counterId]);
        long nextY = (long)(plotHeightPixels - top);

        // Saved after the flip so the next sample of this counter starts where this one ended.
        nPrevX[counterId] = top;

        String pointID = getPointID(ID, pCounter.ID, left);

        output.append("<SPAN ID=\"" + pointID + "connector\">\n");

        // A new Line is made for each segment, because Line.getHTML changes its Point's width or
        // height for straight runs.
        Line pLine = new Line();

        pLine.setColor(pCounter.color);
        pLine.setLineWidth(2);
        // The segment runs from (left, previous height) to (left plus point width, current height)
        // in plot pixels, 2 pixels thick.
        pLine.setCoordinates(left, nextX, left + xAxisPointWidth, nextY);

        output.append(pLine.getHTML());
        output.append("</SPAN>\n");    
    }

    //-------------------------------------------------------------------------

    private static class Point
    {
        /**
         * Describes one absolutely positioned DIV in pixels; center shifts the box so left and top
         * mark its middle instead of its corner.
         */
        private double  left      = 0;
        private double  top       = 0;
        private double  height    = 0;
        private double  width     = 0;
        private String  color;
        private boolean center;

        public Point()
        {
            setColor("black");
            setHeight(1);
            setWidth(1);
            setCenter(false);
        }

        private void setLeft(double left)
        {
            this.left = left;
        }

        private double getLeft()
        {
            return left;
        }

        private void setTop(double top)
        {
            this.top = top;
        }

        private double getTop()
        {
            return top;
        }

        private void setColor(String color)
        {
            this.color = color;
        }

        private String getColor()
        {
            return color;
        }

        private void setHeight(double height)
        {
            this.height = height;
        }

        private double getHeight()
        {
            return height;
        }

        private void setWidth(double width)
        {
            this.width = width;
        }

        private double getWidth()
        {
            return width;
        }

        private void setCenter(boolean isCentered)
        {
            center = isCentered;
        }

        private boolean getCenter()
        {
            return center;
        }

        private void setCoordinates(double left, double top)
        {
            // Floors both values so the dot sits on whole pixels; the other setters keep fractions
            // until getHTML truncates them.
            setLeft(Math.floor(left));
            setTop(Math.floor(top));
        }

        private String getHTML()
        {
            // The long casts truncate. With center set, a 3-pixel box at left 10 is placed at 10 -
            // 1 = 9.
            return "<div style=\'position:absolute;background-Color:" + getColor()    + ";left:"
                                                              + (long)(getCenter() ? getLeft() - Math.floor(getWidth()  / 2)  : getLeft())
                                                              + "px;top:"
                                                              + (long)(getCenter() ? getTop()  - Math.floor(getHeight() / 2) : getTop())
                                                              + "px;width:"
                                                              + (long)getWidth()   + "px;height:"
                                                              + (long)getHeight()  + "px;font-size:0px\'></div>";
        }
    }

    private static class Line
    {
        /**
         * One Point is reused for every dot this line emits; lineWidth sets its width and height.
         */
        private Point pt             = null;
        private int   lineWidth      = 1;
        private String color; 
        double        x0             = 0;
        double        y0             = 0;
        double        x1             = 0;
        double        y1             = 0;
        /**
         * Differences in x or y below this value count as zero and select the vertical or
         * horizontal branch.
         */
        static final double INSIGNIFICANT = 0.00001; 

        public Line()
        {
            pt = new Point();
            setLineWidth(1);
            setColor("black");
        }

        private void setColor(String color)
        {
            this.color = color;
        }

        private String getColor()
        {
            return color;
        }

        private void setCoordinates(double x0, double y0, double x1, double y1)
        {
            this.x0 = x0;
            this.y0 = y0;
            this.x1 = x1;
            this.y1 = y1;
        }

        private int getLineWidth()
        {
            return lineWidth;
        }

        private void setLineWidth(int lineWidth)
        {
            this.lineWidth = lineWidth;
            // Keeps the dot square, with a side equal to the line width.
            pt.setWidth(getLineWidth());
            pt.setHeight(getLineWidth());
        }

        private String getHTML()
        {
            // The slope and intercept b = y1 - slope*x1 serve only the diagonal branch. For a
            // vertical line the division gives an infinite or NaN slope, but the first test below
            // diverts that case before the slope is used.
            double slope = (y1 - y0) / (x1 - x0);
            double bNum  = y1 - slope * x1;

            StringBuffer buf = new StringBuffer();
            pt.setColor(getColor());

            // A vertical or horizontal run is a single stretched DIV: its height or width becomes
            // the span, placed at the smaller coordinates.
            if (Math.abs(x1-x0) < INSIGNIFICANT)
            {
                // vertical line
                pt.setHeight(Math.abs(y1-y0));
                pt.setTop(Math.min(y0,y1));
                pt.setLeft(Math.min(x0,x1));
                buf.append(pt.getHTML());
            }
            else if ( Math.abs(y1-y0) < INSIGNIFICANT )
            {
                // horizontal line
                pt.setWidth(Math.abs(x1-x0));
                pt.setTop(Math.min(y0,y1));
                pt.setLeft(Math.min(x0,x1));
                buf.append(pt.getHTML());
            }
            else
            {
                // Steps x by 1 pixel, or by 1/|slope| for steep lines, so y moves about one pixel
                // per dot and the dots touch; slope 4 gives dx 0.25, four dots per x pixel. The
                // loop stops before the larger x, so that end pixel gets no dot.
                double dx = 1;
                if ( Math.abs(slope) > 1 )
                {
                    dx = Math.abs( 1 / slope);
                }
                for (double x = Math.min(x0, x1); x < Math.max(x0, x1); x += dx)
                {
                    // get y-coordinate
                    double y = slope * x + bNum;

                    // create point
                    pt.setCoordinates(x, y);

                    // append point to string
                    buf.append( pt.getHTML() );
                }
            }
            // end if
            return buf.toString(); 
        }
    }
};
