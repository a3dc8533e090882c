package com.ralrerix.web.objects;

/**
 * Height and width accept positive pixel values or -1; zero and other negatives are rejected. Set
 * the major type first and then a matching minor type; otherwise the graph falls back to the major
 * type's default minor type. getData returns the whole file, header included, in the format chosen
 * by setImageType. saveToDisk overwrites an existing file at the path.
 */
public interface WebGraph 
{

    /**
     * Get the height of the image to be returned by the server.
     * @return the height of the image as specified by the user in setHeight()
     * @see #setHeight
     */
    int getHeight();

    /**
     * Get the width of the image to be returned by the server.
     * @return the width of the image as specified by the user in setWidth()
     * @see #setWidth
     */
    int getWidth(); 


    /**
     * Get one of the predefined major data types that identify the type of the graph.
     * Note that the major graph type is identical to the corresponding WebObjectInfo type,
     *  for example, DssXmlTypeBarGraph is both a value WebGraph.getMajorType() can return and
     *   the type of the corresponding WebObjectInfo.
     *
     * The possible values of the major type can be:
     * DssXmlTypeCurveGraph
     * DssXmlTypeBarGraph
     * DssXmlTypeComboGraph
     * DssXmlTypePieGraph
     * DssXmlTypeSurfaceGraph
     * 
     * @return one of values of a pre-defined major graph types
     * @see #setMajorType
     */
    int getMajorType();

    /**
     * Get one of the predefined minor data types that identify the type of the graph.
     *
     * The possible values of the main type can be:
     * DssXmlMinorBarFlat3D
     * DssXmlMinorBarTransparent3D
     * DssXmlMinorBarFlatCombo
     * DssXmlMinorCurve
     * DssXmlMinorBar
     * DssXmlMinorPieFlat
     * DssXmlMinorSurfaceTransparent
     * DssXmlMinorSurface3D
     * DssXmlMinorCurveGrid
     * DssXmlMinorSurfaceWireframe
     * DssXmlMinorSurfaceTransparentGrid
     * DssXmlMinorSurfaceGrid
     * DssXmlMinorPie3D
     * DssXmlMinorSurfaceGridNF
     * DssXmlMinorCurveRamp
     * DssXmlMinorCurveScattered
     * DssXmlMinorPieNested
     * DssXmlMinorCurveSimple
     * DssXmlMinorBar3DFirstFlat
     * DssXmlMinorComboCurves
     * DssXmlMinorBarTransparent
     * DssXmlMinorComboCurveBar
     * DssXmlMinorBar3D
     * DssXmlMinorSurfaceWireframeNF
     * DssXmlMinorPieFlat3D
     * DssXmlMinorSurfaceScatter3D
     * 
     * @return 1 of values of pre-defined minor graph types
     * @see #setMinorType
     */
    int getMinorType();


    /**
     * Set the height of the image to be returned by the server.
     * @param height the height of the image in pixels
     * @exception IllegalArgumentException if the input height value is either equal to or below zero, and is not -1
     * @see #getHeight
     */
    void setHeight(int height) 
        throws IllegalArgumentException;

    /**
     * Set the width of the image to be returned by the server.
     * @param width the width of the image in pixels
     * @exception IllegalArgumentException if the input width value is either equal to or below zero, and is not -1
     * @see #getWidth
     */
    void setWidth(int width)
        throws IllegalArgumentException; 


    /**
     * Set the major data type that identifies the type of the graph.
     * @param majorType major graph type
     * @exception IllegalArgumentException if the input major type is not one of the predefined major types.
     * @see #getMajorType
     */
    void setMajorType(int majorType)
        throws IllegalArgumentException;

    /**
     * Set the minor type that identifies the type of the graph. If you do not call this method,
     * the graph displays the default minor type associated with the specified major type. If you do
     * not call this method with the proper parameters after calling the setMajorType() method, the
     * graph displays the default minor type associated with the major type, which may not have
     * been the intended one.
     *
     * @param minorType minor graph type
     * @exception IllegalArgumentException if the input minor type is not one of the predefined minor types.
     * @see #setMajorType
     * @see #getMinorType
     */
    void setMinorType(int minorType)
        throws IllegalArgumentException;
	/**
	 * Return the ResultWindow object that overviews the data that is associated with this graph in
	 * the current report, document, etc.
	 * @return a WebResultWindow
	 */
	WebResultWindow getResultWindow();
    
    /**
     * Get the type of image file format of the returned image.
     */
    int getImageType();

    /**
     * Set the type of image file format returned by the server.
     * The image type can be one, and only one, of the type entries defined in WebConstants.
     *
     * @see #getImageType
     */
    void setImageType(int type);

    /**
     * Get the image data, which uses the setting specified by WebGraph.setImageType()
     * @return the image data of the graph loaded into a byte array; 
     *		   the data represents the whole image including the header of the file type
     */
    byte[] getData()
        throws WebObjectsException;

    /**
     * Streams the image data, as getData() returns it, to the given consumer.
     */
    void getData(com.ralrerix.webapi.IContentConsumer consumer)
        throws WebObjectsException;

    /**
     * Save the graph to a file on the client machine by the file path as specified in the input parameter.
     * If a file already exists at the path, the file is overwritten.
     * @param filePath the path including the file name of the file to save graph data to
     */
    void saveToDisk(String filePath)
        throws WebObjectsException; 

    /**
     * @return the graph properties read from the template
     */
    WebGraphProperties getGraphProperties()
        throws WebObjectsException;

    /**
     * @param bLoadFromRDef if true, the graph information comes from the result definition,
     *        otherwise from the template
     * @return the graph properties of this graph
     */
    WebGraphProperties getGraphProperties(boolean bLoadFromRDef)
        throws WebObjectsException;

    /**
     * @return the number of columns in the graph
     */
    int getGraphTotalColumns();

    /**
     * @return the number of rows in the graph
     */
    int getGraphTotalRows();

    /**
     * @return the number of graph types available for the chart
     */
    int getGraphTypesAvailable();

    /**
     * @return any error that occurred while processing this graph
     */
    String getErrorInGraph();

    /**
     * @return true if a graph image is available
     */
    boolean isChartAvailable();

    /**
     * @return true if the graph has the autosize horizontal property set
     */
    boolean getAutosizeHorizontal();

    /**
     * @return true if the graph has the autosize vertical property set
     */
    boolean getAutosizeVertical();

    void setAutosizeHorizontal(boolean autosize);

    void setAutosizeVertical(boolean autosize);

    /**
     * @return column or row number used as graph categories
     */
    int getCategories();

    /**
     * @return column or row number used as graph series
     */
    int getSeries();

    /**
     * @return the WebGraphArea objects of the graph template areas
     */
    SimpleList getGraphAreas()
        throws WebObjectsException;

    /**
     * @return true if this graph is linked to any of the controls on the views
     */
    boolean isLinkedToControl();
}
