package com.ralrerix.webapi;

/**
 * LoadGraph and SaveGraph share the same defaults: empty window setting and graph properties,
 * image type 1 and state ID -1. The state ID is documented as not to be used, so callers pass the
 * -1 default. SaveGraph needs the ID of the document instance the graph came from, while LoadGraph
 * takes only the graph ID. LoadGraph returns the image as a byte array, not XML.
 */
public interface IDSSXMLFileLoader
{
	/** Default for parameter windowSetting. Value = "". */
	public static final String DEFAULT_LoadGraph_windowSetting = "";

	/** Default for parameter stateID. Value = -1. */
	public static final int DEFAULT_LoadGraph_stateID = -1;

	/** Default for parameter graphImgType. Value = 1. */
	public static final int DEFAULT_LoadGraph_graphImgType = 1;

	/** Default for parameter graphProp. Value = "". */
	public static final String DEFAULT_LoadGraph_graphProp = "";

	/**
	 * Loads a previously saved graph image.
	 * 
	 * 
	 * @param pSessionState
	 *            The session state which identifies the current session with a
	 *            server.
	 * @param pGraphID
	 *            The ID of the graph to load.
	 * @param pWindowSetting
	 *            The Size of the graph image.
	 * @param pStateID
	 *            Should not be used.
	 * @param pGraphImgType
	 *            Type of graph image.
	 * @param pGraphProp
	 *            Additional graph display properties.
	 * @return An image byte array.
	 * @throws MSTRWebAPIException
	 */
	public abstract byte[] LoadGraph(String pSessionState, String pGraphID,
			String pWindowSetting, int pStateID,
			int pGraphImgType, String pGraphProp) throws MSTRWebAPIException;

	/** Default for parameter windowSetting. Value = "". */
	public static final String DEFAULT_SaveGraph_windowSetting = "";

	/** Default for parameter stateID. Value = -1. */
	public static final int DEFAULT_SaveGraph_stateID = -1;

	/** Default for parameter graphImgType. Value = 1. */
	public static final int DEFAULT_SaveGraph_graphImgType = 1;

	/** Default for parameter graphProp. Value = "". */
	public static final String DEFAULT_SaveGraph_graphProp = "";

	/**
	 * Saves a graph image to a pre-assigned location.
	 * 
	 * @param pSessionState
	 *            The session state which identifies the current session with a
	 *            server.
	 * @param pDocumentID
	 *            The ID of the document instance where the graph to save was
	 *            generated from.
	 * @param pGraphID
	 *            The ID of the graph to be saved.
	 * @param pWindowSetting
	 *            The size of the image.
	 * @param pStateID
	 *            Should not be used.
	 * @param pGraphImgType
	 *            Type of image in EnumDSSGraphImage.
	 * @param pGraphProp
	 *            Additional graph display properties.
	 * @throws MSTRWebAPIException
	 */
	public abstract void SaveGraph(String pSessionState, String pDocumentID,
			String pGraphID, String pWindowSetting, int pStateID,
			int pGraphImgType, String pGraphProp) throws MSTRWebAPIException;

	/**
	 * Loads the graph of a report instance; see CDSSXMLFileLoader.
	 */
	public abstract byte[] LoadGraph(String sessionID, String messageID, String graphProperties, int stateID, int graphIndex, String windowSetting, IntWrapper status) throws MSTRWebAPIException;

	public abstract void LoadGraph(String sessionID, String messageID, String graphProperties, int stateID, int graphIndex, String windowSetting, IContentConsumer consumer) throws MSTRWebAPIException;
}
