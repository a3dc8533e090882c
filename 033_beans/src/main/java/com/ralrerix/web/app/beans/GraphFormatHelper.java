package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.ShortcutList;
import com.ralrerix.web.app.WebAttribute;
import com.ralrerix.web.app.WebAttributeList;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.app.utils.cache.ResourceCacheManager;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebGraph;
import com.ralrerix.web.objects.WebGraphProperties;
import com.ralrerix.web.objects.WebGraphProperty;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GraphFormatHelper {
	// Indexes into the array returned by retrieveMinMaxFromScale for the
	// manual Min and Max of the axis
	public static final int SHOW_MINIMUM_INDEX = 0;
	public static final int SHOW_MAXIMUM_INDEX = 1;
	public static final int VALUE_MINIMUM_INDEX = 2;
	public static final int VALUE_MAXIMUM_INDEX = 3;

	private static String GRAPH_MAJOR_TYPES_FILE = "/WEB-INF/xml/GraphTypes.xml"; //$NON-NLS-1$

	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.GraphFormatHelper"; //$NON-NLS-1$
	
	// Default series index, meaning that no specific series is addressed
	public static final int LocalShowGraphAttributeID = -1;

	/**
	 * 
	 * generateMajorGraphTypesImages generate an array of images with major graph
	 * types
	 * 
	 * (This generates the image buttons with the graph type icons. See also
	 * generateMinorGraphTypesCombo)
	 * 
	 * @param comp
	 *            optional component to look available shortcuts for
	 * @param appContext
	 *            AppContext to pull messages and resources folder from
	 * @param imageArray
	 *            List of shortcuts describing the graph type images
	 * @param id
	 *            Prefix to form the uniqueID of the images.
	 * @param selectedValue
	 *            String representing what value to show as selected
	 * @param selectedClass
	 *            CSS classname set as the attribute
	 */
	public static Tag[] generateMajorGraphTypesImages(WebComponent comp,
			AppContext appContext, ShortcutList imageArray, String id,
			String selectedValue, String selectedClass) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME,
					"generateMajorGraphTypesImages", new Object[] { comp, appContext, imageArray, id, //$NON-NLS-1$
							selectedValue, selectedClass });
		}
		
		Tag imageArrayRet[] = null;
		java.util.ArrayList alImages = new java.util.ArrayList();
	
		
		Messages msgs = null;
		// The component's bean context is used only when no AppContext is passed and it actually
		// is one.
		if (appContext == null && comp != null) {
			if (comp.getBeanContext() instanceof AppContext) {
				appContext = (AppContext) comp.getBeanContext();
			}
		}
		if (appContext != null) {
			msgs = appContext.getMessages();
		}

		if (imageArray != null) {
			for (int i = 0; i < imageArray.size(); i++) { 

				Shortcut scut = (Shortcut) imageArray.get(i);

				// first check if this shortcut should be shown given the
				// features enabled for the current user and the document
				boolean isAvailable = true;

				// The availability filter applies only when both the component and the context are
				// present. Otherwise every shortcut is shown.
				if (comp != null && appContext != null) {
					isAvailable = scut.isShortcutAvailable(appContext
							.getFeatures(), comp.getRoot());
				}

				if (isAvailable) {
					boolean isSelected = false;

					// appContext is dereferenced here even when it was null above and no component
					// supplied one.
					String resourcesFolder = appContext
							.getResourcesFolder("Image"); //$NON-NLS-1$

					Tag imageTag = TagsFactory.getInstance().newTag("img"); //$NON-NLS-1$

					WebAttributeList wal = scut.getAttributeList();
					String text = scut.getDescriptor();

					if (msgs != null && scut.getDescriptorID() != null
							&& scut.getDescriptorID().length() > 0) {
						text = msgs.getString(scut.getDescriptorID());
					}
					// by default set the alt text to the static desc attribute
					imageTag.setAttribute("alt", text); //$NON-NLS-1$

					String value = null;

					// use scut imgSrc attribute if it exists
					if (scut.getImgSrc() != null && scut.getImgSrc().length() > 0) {
						// The image path is resolved against the image resources folder, and a
						// "src" attribute from the attribute list is prefixed the same way.
						imageTag.setAttribute("src", resourcesFolder + scut.getImgSrc()); //$NON-NLS-1$
					}

					if (wal != null) {
						for (int j = 0; j < wal.size(); j++) {
							WebAttribute item = (WebAttribute) wal.get(j);

							// First check if we need to drop this attribute based
							// on features check
							boolean fFeatureAvailable = true;
							String featureId = item.getFeatureId();
							if (featureId != null && featureId.length() > 0
									&& comp != null) {
								fFeatureAvailable = comp
										.isFeatureAvailable(featureId);
							}

							if (fFeatureAvailable) {
								String name = item.getName();
								value = item.getValue();

								// Only "src" gets the folder prefix. All other attribute values
								// are copied verbatim.
								if (name.equals("src")) { //$NON-NLS-1$
									value = resourcesFolder + value;
								}
								imageTag.setAttribute(name, value);
								
								// The selected value stays a plain img with the selected CSS
								// class. Every other value becomes a clickable image input with a
								// namespaced id of id plus value.
								if (item.getName().equals("value")) { //$NON-NLS-1$
									if (item.getValue().equals(selectedValue)) {
										isSelected = true;
									} else {
										imageTag.setTagName("input"); //$NON-NLS-1$
										imageTag.setAttribute("type", "image"); //$NON-NLS-1$ //$NON-NLS-2$
										imageTag.setId(appContext.getContainerServices().newNamespaceEncoder().encodeName(id + value));
									}
								}

							}
						}
					}

					if (isSelected) {
						imageTag.setCssClass(selectedClass);
					}

					alImages.add(imageTag);
				}
			}
		}

		// With no visible shortcut the method returns null rather than an empty array.
		if (alImages.size() > 0) {
			imageArrayRet = new Tag[alImages.size()];
			imageArrayRet = (Tag[]) alImages.toArray(imageArrayRet);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME,
					"generateMajorGraphTypesImages", imageArrayRet); //$NON-NLS-1$
		}

		return imageArrayRet;
	}

	/**
	 * 
	 * generateMinorGraphTypesCombo search for minor graph types and generate
	 * html combo accordingly
	 * 
	 * (This generates the dropdown combo for the minor graph types. See also
	 * generateMajorGraphTypesImages
	 * 
	 * @param comp
	 *            optional component to look available shortcuts for
	 * @param appContext
	 *            AppContext to pull messages and resources folder from
	 * @param graphTypeList
	 *            Pass in an array of Shortcuts and this method will add the
	 *            options to the dropdown using the ShortcutArray
	 * @param id
	 *            Id of the select element.
	 * @param selectedValue
	 *            String representing what value to show as selected
	 */

	public static Tag generateMinorGraphTypesCombo(WebComponent comp,
			AppContext appContext, ShortcutList graphTypeList, String id,
			String selectedValue) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME,
					"generateMinorGraphTypesCombo", new Object[] { comp, appContext, graphTypeList, id, //$NON-NLS-1$
							selectedValue });
		}

		Tag select = null;
		
		Messages msgs = null;
		if (appContext == null && comp != null) {
			if (comp.getBeanContext() instanceof AppContext) {
				appContext = (AppContext) comp.getBeanContext();
			}
		}

		if (appContext != null) {
			msgs = appContext.getMessages();
		}

		
		
		// A null list yields a null select. An empty list yields a select with no options.
		if (graphTypeList != null) {
			select = TagsFactory.getInstance().newTag("select"); //$NON-NLS-1$
			select.setId(id);
			
			// Size 1 renders the select as a dropdown rather than a list box.
			select.setAttribute("size", "1"); //$NON-NLS-1$ //$NON-NLS-2$
			for (int i = 0; i < graphTypeList.size(); i++) {

				Shortcut scut = (Shortcut) graphTypeList.get(i);

				boolean isAvailable = true;
				if (comp != null && appContext != null) {
					isAvailable = scut.isShortcutAvailable(appContext
							.getFeatures(), comp.getRoot());
				}

				if (isAvailable) {
					Tag option = select.addChild("option"); //$NON-NLS-1$

					WebAttributeList wal = scut.getAttributeList();

					String text = scut.getDescriptor();

					if (msgs != null && scut.getDescriptorID() != null
							&& scut.getDescriptorID().length() > 0) {
						text = msgs.getString(scut.getDescriptorID());
					}

					// The option text comes from the localized descriptor when a descriptor ID is
					// present, otherwise from the static descriptor.
					option.addTextChild(text);
					if (wal != null) {
						for (int j = 0; j < wal.size(); j++) {
							WebAttribute item = (WebAttribute) wal.get(j);

							// first check if we need to drop this attribute
							// based
							// on features check
							boolean fFeatureAvailable = true;
							String featureId = item.getFeatureId();
							if (featureId != null && featureId.length() > 0
									&& comp != null) {
								fFeatureAvailable = comp
										.isFeatureAvailable(featureId);
							}

							if (fFeatureAvailable) {
								option.setAttribute(item.getName(), item
										.getValue());

								if (item.getName().equals("value")) { //$NON-NLS-1$
									if (item.getValue().equals(selectedValue)) {
										// Every option whose value matches is marked selected, so
										// duplicate values can mark more than one option.
										option.setAttribute("selected", "1"); //$NON-NLS-1$ //$NON-NLS-2$
									}
								}
							}
						}
					}
				}
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME,
					"generateMinorGraphTypesCombo", select); //$NON-NLS-1$
		}

		return select;
	}

	/**
	 * 
	 * isGraph3D
	 * 
	 * Determines if this is a 3D graph
	 * 
	 * @param majorType
	 *            type of major graph
	 * 
	 * @return boolean
	 */
	public static boolean isGraph3D(int majorType) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "isGraph3D", //$NON-NLS-1$
					String.valueOf(majorType));
		}

		boolean isGraph3D = false;

		// These six major types count as 3D. Axis titles, axis values and legend support all
		// branch on this test.
		switch (majorType) {
		case 8192:
		case 16384:
		case 32768:
		case 65536:
		case 131072:
		case 262144:
			isGraph3D = true;
			break;
		default:
			break;
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "isGraph3D", //$NON-NLS-1$
					String.valueOf(isGraph3D));
		}

		return isGraph3D;
	}

	/**
	 * 
	 * getGraphAttributeID Some attributes need the ObjectID and AttributeID to
	 * do a lookup. Given the ObjectID we need to return the AttributeID to be
	 * used in the look up.
	 * 
	 * @param objectID
	 *            ObjectID specific to a give WebGraph property
	 * @return AttributeID to be used along with the ObjectID to lookup
	 *         the value of a WebGraphProperty, or -1 if there is none
	 */
	public static int getGraphAttributeID(int objectID) {
		return getGraphAttributeID(objectID, LocalShowGraphAttributeID);
	}
	
	public static int getGraphAttributeID(int objectID, int seriesIndex) {
        if (Log.logger.isLoggable(Level.FINE)) {

            Log.logger.entering(CLASS_NAME, "getGraphAttributeID", //$NON-NLS-1$
                    String.valueOf(objectID));

        }
        int attributeID;
        switch (objectID) {
        
            case (3):
                attributeID = 596;
                break;
            case (4):
                attributeID = 597;
                break;
            case (5):
                attributeID = 598;
                break;
            case (9): 
                attributeID = 116;
                break;
	        case (260):
	            // Object 260 maps to attribute 113 when no series is given and to 247 when a
	            // series index is supplied. Callers that pass -1 get the graph-wide attribute.
	            attributeID = (seriesIndex == LocalShowGraphAttributeID) ? (113) : 247; // series specific value if a series is given
	            break;
	        case (272): 
	        case (450):
	            attributeID = 117;
	            break;
	        case (290): 
	            attributeID = 127;
	            break;
	        case (293): 
	            attributeID = 124;
	            break;
	        case (296): 
	            attributeID = 128;
	            break;
	        case (299): 
	            attributeID = 125;
	            break;
	        case (302): 
	            attributeID = 129;
	            break;
	        case (305): 
	            attributeID = 126;
	            break;
	        case (338): 
	        case (418):
	            // The negative result for objects 338 and 418 is returned as is. Callers such as
	            // getValueForAllSeriesLabelTarget then use it as an attribute ID under object
	            // 9999.
	            attributeID = -205;
	            break;
            case (339):
                attributeID = 206;
                break;
	        case (512):
	            attributeID = 318; 
	            break;
	        case (515): 
	            attributeID = 319;
	            break;
	        case (531): 
	            attributeID = 321;
	            break;
	        case (534):
	            attributeID = 322;
	            break;
	        case (552): 
	            attributeID = 325;
	            break;
	        case (555):
	            attributeID = 326;
	            break;
	        case (558): 
	            attributeID = 323;
	            break;
	        case (561):
	            attributeID = 324;
	            break;
            default:
                // -1 means no mapping exists. Because -1 equals LocalShowGraphAttributeID, callers
                // must not confuse a missing mapping with the "no series" marker.
                attributeID = -1;
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getGraphAttributeID", //$NON-NLS-1$
                    String.valueOf(attributeID));
        }

        return attributeID;
    }	

	/**
	 * 
	 * getGraphNumFormatObjectID Returns the number format object ID to be used
	 * for the given object ID.
	 * 
	 * @param objectID
	 *            object ID of the target
	 * @return object ID holding the number format
	 */
	public static int getGraphNumFormatObjectID(int objectID) {
		// All the following object IDs keep their number format
		// in the generic object 9999.

		switch (objectID) {

		case (272):
		case (290):
		case (296):
		case (302):
		case (512):
		case (531):
		case (552):
		case (558):
			// Only these axis objects are redirected. Every other object ID is returned unchanged
			// as its own number-format holder.
			objectID = 9999;
			break;
		}
		return objectID;
	}

	/**
	 * 
	 * getGraphNumFormatAttributeID Returns the attribute id for the number
	 * format case.
	 * 
	 * @param objectID
	 *            object ID of the target
	 * @return attribute ID of the number format
	 */
	public static int getGraphNumFormatAttributeID(int objectID) {
		// -616 is the default for every object not listed below.
		int attributeID = -616;
		switch (objectID) {
		case (272):
		case (290):
			attributeID = 618;
			break;
		case (296):
		case (531):
		case (558):
			attributeID = 619;
			break;
		case (302):
			attributeID = 620;
			break;
		case (512):
		case (552):
			attributeID = 621;
			break;
		case (10002):
			attributeID = 10077;
			break;
		}
		return attributeID;
	}
	
	private static GraphTitleInformation getGraphTitleInformationInstance(
			int objectID) {
		return new GraphTitleInformation(objectID);
	}
	
	private static GraphSeriesInformation getGraphSeriesInformationInstance(int objectID, int majorType, int minorType) {
		return new GraphSeriesInformation(objectID, majorType, minorType);
	}

	private static GraphTitleInformation getGraphTitleInformationInstance(
			int objectID, int descriptorID, int argID) {
		GraphTitleInformation info = GraphFormatHelper
				.getGraphTitleInformationInstance(objectID);

		info.setDescriptorID(descriptorID);
		info.setArgumentID(argID);

		return info;

	}

	/**
	 * Each entry pairs an object ID with a message ID and an argument ID, in display order.
	 */
	private static GraphTitleInformation[] getGenericAxisTitles() {
		GraphTitleInformation[] result = new GraphTitleInformation[3];

		result[0] = getGraphTitleInformationInstance(5, 2095,
				34014);
		result[1] = getGraphTitleInformationInstance(4, 2096,
				34015);
		result[2] = getGraphTitleInformationInstance(3, 2097,
				34016);
		return result;
	}

	private static GraphTitleInformation[] get3DAxisTitles() {

		GraphTitleInformation[] result = new GraphTitleInformation[7];

		result[0] = getGraphTitleInformationInstance(512,
				3743, 34025);
		result[1] = getGraphTitleInformationInstance(515,
				3748, 34002);
		result[2] = getGraphTitleInformationInstance(552,
				3744, 34028);

		result[3] = getGraphTitleInformationInstance(555,
				2084, 34004);
		result[4] = getGraphTitleInformationInstance(531,
				3750, 34026);
		result[5] = getGraphTitleInformationInstance(558,
				3751, 34027);

		result[6] = getGraphTitleInformationInstance(534,
				3749, 34003);

		return result;

	}

	private static GraphTitleInformation[] get2DAxisTitles() {
		GraphTitleInformation[] result = new GraphTitleInformation[10];

		result[0] = getGraphTitleInformationInstance(9, 2080, 34013);
		
		// Objects 418 and 260 share the same descriptor and argument IDs.
		result[1] = getGraphTitleInformationInstance(418, 2081, 34017);
		
		result[2] = getGraphTitleInformationInstance(260, 2081, 34017);
		result[3] = getGraphTitleInformationInstance(272,
				3741, 34029);
		result[4] = getGraphTitleInformationInstance(293,
				2084, 34004);
		result[5] = getGraphTitleInformationInstance(290,
				3747, 34030);
		result[6] = getGraphTitleInformationInstance(296,
				3742, 34031);
		result[7] = getGraphTitleInformationInstance(299,
				2086, 34005);
		result[8] = getGraphTitleInformationInstance(302,
				3746, 34032);
		result[9] = getGraphTitleInformationInstance(305,
				2087, 34006);

		return result;

	}

	/**
	 * 
	 * getApplicableAxisTitles
	 * 
	 * Unlike the overload below, this one does not filter by major or minor
	 * type and returns all the axis titles.
	 * 
	 * @return GraphTitleInformation[]
	 * 
	 * @deprecated
	 */
	@Deprecated
	public static GraphTitleInformation[] getApplicableAxisTitles() {
		GraphTitleInformation[] genericInfos = getGenericAxisTitles();
		GraphTitleInformation[] threeDInfos = get3DAxisTitles();
		GraphTitleInformation[] twoDInfos = get2DAxisTitles();

		// The order is fixed: generic titles, then 3D titles, then 2D titles, with no type
		// filtering.
		GraphTitleInformation[] infos = new GraphTitleInformation[genericInfos.length
				+ threeDInfos.length + twoDInfos.length];

		int i = 0;
		for (int j = 0; j < genericInfos.length; j++) {
			infos[i] = genericInfos[j];
			i++;
		}

		for (int j = 0; j < threeDInfos.length; j++) {
			infos[i] = threeDInfos[j];
			i++;
		}

		for (int j = 0; j < twoDInfos.length; j++) {
			infos[i] = twoDInfos[j];
			i++;
		}

		return infos;
	}

	/**
	 * List of titles + axis titles that apply to the major type received
	 * 
	 * @param majorType
	 *            int major graph type
	 * @param minorType
	 *            int minor graph type
	 * @return Array of Axis titles
	 * 
	 * @deprecated
	 */
	@Deprecated
	public static GraphTitleInformation[] getApplicableAxisTitles(int majorType,
			int minorType) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME,
					"getApplicableAxisTitles", String.valueOf(majorType)); //$NON-NLS-1$
		}

		GraphTitleInformation[] array_infos = null;
		ArrayList tempList = new ArrayList();
		GraphTitleInformation tempInfo = null;

		GraphTitleInformation[] genericInfos = getGenericAxisTitles();
		for (int i = 0; i < genericInfos.length; i++) {
			tempInfo = genericInfos[i];

			if (tempInfo.isTypeSupported(majorType, minorType)) {
				tempList.add(tempInfo);
			}
		}

		// 3D and 2D axis titles are mutually exclusive. Generic titles are always considered.
		// Every entry must also pass the title's own isTypeSupported filter.
		if (isGraph3D(majorType)) {
			GraphTitleInformation[] threeDInfos = get3DAxisTitles();

			for (int i = 0; i < threeDInfos.length; i++) {
				tempInfo = threeDInfos[i];

				if (tempInfo.isTypeSupported(majorType, minorType)) {
					tempList.add(tempInfo);
				}
			}
		} else {
			GraphTitleInformation[] twoDInfos = get2DAxisTitles();
			for (int i = 0; i < twoDInfos.length; i++) {
				tempInfo = twoDInfos[i];

				if (tempInfo.isTypeSupported(majorType, minorType)) {
					tempList.add(tempInfo);
				}
			}
		}

		// An empty result is a zero-length array, never null.
		array_infos = (GraphTitleInformation[]) tempList
				.toArray(new GraphTitleInformation[0]);

		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME,
					"getApplicableAxisTitles", array_infos); //$NON-NLS-1$
		}
		return array_infos;

	}

	/**
	 * 
	 * isLegendSupported This method receives the major type of a graph and
	 * determines if the legend position property is applicable
	 * 
	 * @param majorType
	 *            int major graph type
	 * @return boolean Is legend position applicable to the graph type received?
	 */
	public static boolean isLegendSupported(int majorType) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME,
					"isLegendSupported", String.valueOf(majorType)); //$NON-NLS-1$
		}
		
		// legend is supported for all types except the 3D graphs (other than 262144)
		// and the special types listed below
		boolean isSupported = true;
		
		// 3D graphs drop the legend. Major type 262144 is the only 3D type that keeps it.
		if (isGraph3D(majorType) && majorType != 262144)
		{
			isSupported = false;
		}
		else
		{
		    switch (majorType) //if the graph is a 'special' case, deal with it
		    {
			case 4096:   
			case 4194304:
				isSupported = false;			
				break;
			default:
				break;
		    }
		}

		

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME,
					"isLegendSupported", String.valueOf(isSupported)); //$NON-NLS-1$
		}

		return isSupported;
	}

	/**
	 * getApplicableAxisValues return an array of proper titles information for
	 * axis by its type. 3D graphs get a single axis value, 2D graphs get
	 * three.
	 * 
	 * @param majorType
	 *            int major graph type
	 * @return Array of applicable axis values for the major graph type received
	 */
	public static GraphAxisInformation[] getApplicableAxisValues(int majorType) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME,
					"getApplicableAxisValues", String.valueOf(majorType)); //$NON-NLS-1$
		}

		GraphAxisInformation[] result = null;

		// 3D graphs get one axis-value entry and 2D graphs get three. Every entry is created with
		// its flag set to true.
		if (isGraph3D(majorType)) {
			result = new GraphAxisInformation[1];

			result[0] = new GraphAxisInformation(
					3730, 34008, true);

		} else {
			result = new GraphAxisInformation[3];
			result[0] = new GraphAxisInformation(3731,
					34010, true);

			result[1] = new GraphAxisInformation(
					3732, 34011, true);

			result[2] = new GraphAxisInformation(
					3733, 34012, true);

		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME,
					"getApplicableAxisValues", result); //$NON-NLS-1$
		}

		return result;
	}

	public static String retrieveIntervalValues(String scaleValue) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME,
					"retrieveIntervalValues", scaleValue); //$NON-NLS-1$
		}

		String result = null;

		if (scaleValue != null && scaleValue.length() > 0) {

			String delimiter = ","; //$NON-NLS-1$
			// StringTokenizer drops empty tokens, so "1,,25" still counts as two tokens.
			StringTokenizer strTokens = new StringTokenizer(scaleValue,
					delimiter);

			// The scale must be exactly two comma-separated tokens with mode "1" to yield an
			// interval. Any other shape returns null. For example, "1,25" gives "25" and "0,25"
			// gives null.
			if (strTokens.countTokens() == 2) {
				String check = strTokens.nextToken();

				// 1 means that the interval value follows
				if (check.equals("1")) { //$NON-NLS-1$
					result = strTokens.nextToken();
				}

			}

		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME,
					"retrieveIntervalValues", result); //$NON-NLS-1$
		}

		return result;
	}

	/**
	 * Splits the scale value of an axis into its manual min and max settings
	 * 
	 * @param format
	 *            Scale value to be "broken" using comma delimiter
	 * @return String[] Array of four elements [0] - Show specified Minimum [1] -
	 *         Show specified Maximum [2] - Value of specified Minimum [3] -
	 *         Value of specified Maximum
	 */

	public static String[] retrieveMinMaxFromScale(String format) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME,
					"retrieveMinMaxFromScale", format); //$NON-NLS-1$
		}

		// Every slot starts with a default, so callers always get four non-null strings: "false"
		// for the show flags and "" for the values.
		String[] result = new String[4];
		result[SHOW_MAXIMUM_INDEX] = "false"; //$NON-NLS-1$
		result[SHOW_MINIMUM_INDEX] = "false"; //$NON-NLS-1$
		result[VALUE_MAXIMUM_INDEX] = ""; //$NON-NLS-1$
		result[VALUE_MINIMUM_INDEX] = ""; //$NON-NLS-1$

		if (format != null && format.length() > 0) {
			String delimiter = ","; //$NON-NLS-1$
			StringTokenizer strTokens = new StringTokenizer(format, delimiter);

			// the scale holds three elements: the mode followed by the max
			// and the min values; anything else keeps the defaults
			if (strTokens.countTokens() == 3) {
				String temp = strTokens.nextToken();
				// 1 both, 2 min only, 3 max only
				if (temp.equals("1")) { //$NON-NLS-1$
					// both are being used
					result[SHOW_MAXIMUM_INDEX] = "true"; //$NON-NLS-1$
					result[SHOW_MINIMUM_INDEX] = "true"; //$NON-NLS-1$
					result[VALUE_MAXIMUM_INDEX] = strTokens.nextToken();
					result[VALUE_MINIMUM_INDEX] = strTokens.nextToken();
				} else if (temp.equals("2")) { //$NON-NLS-1$
					// only min is being used, skip the max value
					result[SHOW_MINIMUM_INDEX] = "true"; //$NON-NLS-1$
					// This skips the max token so the min token lines up.
					strTokens.nextToken();
					result[VALUE_MINIMUM_INDEX] = strTokens.nextToken();
				} else if (temp.equals("3")) { //$NON-NLS-1$
					// only max is being used
					result[SHOW_MAXIMUM_INDEX] = "true"; //$NON-NLS-1$
					result[VALUE_MAXIMUM_INDEX] = strTokens.nextToken();
				}
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME,
					"retrieveMinMaxFromScale", result); //$NON-NLS-1$
		}

		return result;

	}

	/**
	 * 
	 * getGraphProperty
	 * 
	 * Given properties, and the objectID and attributeID of the property to
	 * look for, this method returns the value of that matching property, or
	 * null if it could not be found.
	 * 
	 * @param properties
	 *            The WebGraphProperties with available graph properties
	 * @param objectID
	 *            The objectID of the property to get
	 * @param attributeID
	 *            The attributeID of the property to get
	 * @return String value of the found property
	 */

	public static String getGraphProperty(WebGraphProperties properties,
			int objectID, int attributeID) {

		if (Log.logger.isLoggable(Level.FINE)) {

			Log.logger.entering(CLASS_NAME, "getGraphProperty", new Object[] { //$NON-NLS-1$
							properties, String.valueOf(objectID),
							String.valueOf(attributeID) });

		}

		String value = getGraphProperty(properties, objectID, attributeID, LocalShowGraphAttributeID);


		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getGraphProperty", value); //$NON-NLS-1$
		}

		return value;

	}

	public static ArrayList getGraphSeries(int maxSeries, WebGraphProperties properties)
	{
		ArrayList series = new ArrayList();

		// Null properties give an empty list rather than null, so callers can loop without
		// checking.
		if (properties == null)
			return series;

		// Get all series-specific properties
		Enumeration props = properties.elements(286, 9999);

		while (props.hasMoreElements())
		{
			WebGraphProperty prop = (WebGraphProperty) props.nextElement();
			// skip series beyond the maximum, if one is given
			if (maxSeries != -1 && prop.getSeriesID() >= maxSeries)
				continue;
			series.add(prop);
		}

		return series;
	}
	
	public static String getGraphProperty(WebGraphProperties properties, int objectID, int attributeID, int seriesIndex)
	{
	    if (Log.logger.isLoggable(Level.FINE)) {
	        Log.logger.entering(CLASS_NAME, "getGraphProperty", new Object[] { //$NON-NLS-1$
	                properties, String.valueOf(objectID),
	                String.valueOf(attributeID), String.valueOf(seriesIndex) });
	    }
	
	    String value = null;
	
	    // without properties there is no value to return
	    if (properties != null)
	    {
	    	// The lookup is by object, attribute and series together. Passing -1 as the series
	    	// asks for the property that is not series specific.
	    	WebGraphProperty prop = properties.findGraphProperty(objectID, attributeID, seriesIndex);

	        if (prop != null) {
	            value = prop.getValue();
	        }
	    }
	
	    if (Log.logger.isLoggable(Level.FINE)) {
	        Log.logger.exiting(CLASS_NAME, "getGraphProperty", value); //$NON-NLS-1$
	    }
	
	    return value;
	}

	/**
	 * obtainMajorTypesFilter Receives an array with the list of major types
	 * and returns a string with the major types separated by commas.
	 * 
	 * @param majorTypesList
	 *            The array of major types.
	 * 
	 * @return A string with the majorTypes separated by commas.
	 */
	public static String obtainMajorTypesFilter(int[] majorTypesList) {
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME,
					"obtainMajorTypesFilter", majorTypesList); //$NON-NLS-1$
		}
		
        StringBuffer majorTypes = new StringBuffer();
        String separator = ","; //$NON-NLS-1$
        String keyBit = ""; //$NON-NLS-1$
        
        if(majorTypesList != null && majorTypesList.length > 0)
        {
           for(int i = 0; i< majorTypesList.length; i++)
           {				
				keyBit = Integer.toString(majorTypesList[i]);
				majorTypes.append(keyBit).append(separator);
           }
        }
        
		String majorTypesStr = majorTypes.toString();
		// This trims the trailing separator. An empty or null list yields "".
		if (majorTypesStr.length() > 0) {
			majorTypesStr = majorTypesStr.substring(0, majorTypesStr.length()-1);
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME,
                    "obtainMajorTypesFilter", majorTypesStr); //$NON-NLS-1$
        }
                
		return majorTypesStr;
	}
	
	/**
	 * generateMacroInformationTag
	 * 
	 * Generate an ImageTag with formatting info to be displayed in the 'Macro'
	 * dropdown.
	 * 
	 * It checks whether the IE feature is available and accordingly changes
	 * the information message to be shown.
	 * 
	 * @param comp
	 *            component providing the context and the features
	 * @return ImageTag, or null if no messages are available
	 */

	public static ImageTag generateMacroInformationTag(WebComponent comp) {
		Messages msgs = null;
		ImageTag img = null;
		AppContext appContext = null;
		if (comp.getBeanContext() instanceof AppContext) {
			appContext = (AppContext) comp.getBeanContext();
			// The null check sits inside the instanceof check, where appContext cannot be null. A
			// non-AppContext context leaves msgs null, and the method returns null.
			if (appContext != null)
				msgs = appContext.getMessages();
		}

		if (msgs != null) {
			StringBuffer macroInfo = new StringBuffer();

			// Browsers with the IE feature get the full multi-line list of macros. Others get the
			// single summary message.
			if (comp.isFeatureAvailable("IE")) { //$NON-NLS-1$
				// IE gets the detailed multi-line tooltip
				String strNL = " \r\n "; //$NON-NLS-1$
				macroInfo.append(
						msgs.getString("mstrWeb.3898")) //$NON-NLS-1$
						.append(strNL);
				macroInfo.append(
						msgs.getString("mstrWeb.3886")) //$NON-NLS-1$
						.append(strNL);
				macroInfo.append(
						msgs.getString("mstrWeb.3887")) //$NON-NLS-1$
						.append(strNL);
				macroInfo.append(
						msgs.getString("mstrWeb.3888")) //$NON-NLS-1$
						.append(strNL);
				macroInfo.append(
						msgs.getString("mstrWeb.3889")) //$NON-NLS-1$
						.append(strNL);
				macroInfo.append(
						msgs.getString("mstrWeb.3890")).append(strNL); //$NON-NLS-1$
				macroInfo.append(
						msgs.getString("mstrWeb.3891")).append(strNL); //$NON-NLS-1$
				macroInfo.append(
						msgs.getString("mstrWeb.3892")).append(strNL); //$NON-NLS-1$
				macroInfo.append(
						msgs.getString("mstrWeb.3893")).append(strNL); //$NON-NLS-1$
				macroInfo.append(
						msgs.getString("mstrWeb.3894")).append(strNL); //$NON-NLS-1$
				macroInfo.append(
						msgs.getString("mstrWeb.3895")).append(strNL); //$NON-NLS-1$
				macroInfo.append(
						msgs.getString("mstrWeb.5703")).append(strNL); //$NON-NLS-1$
				macroInfo.append(
						msgs.getString("mstrWeb.5704")); //$NON-NLS-1$

			} else {
				macroInfo.append(
						msgs.getString("mstrWeb.3897")); //$NON-NLS-1$
			}

			img = TagsFactory.getInstance().newImageTag();
			img
					.setSrc(appContext.getResourcesFolder("Image") + "info.gif"); //$NON-NLS-1$
			img.setAttribute("title", macroInfo.toString()); //$NON-NLS-1$
			img.setAttribute("longDesc", macroInfo.toString()); //$NON-NLS-1$
			// The id is fixed, so at most one such tag should be rendered per page.
			img.setId("infoMacro");
		}
		return img;

	}
	
	/**
	 * obtainMajorTypesFilter Returns a string with the known major types
	 * that are not in the discard list, separated by commas.
	 * 
	 * @param discardMajorTypesList
	 *            The hashtable of major types that needs to be discarded.
	 * 
	 * @return A string with the majorTypes separated by commas.
	 */
	public static String obtainMajorTypesFilter(Hashtable discardMajorTypesList) {
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME,
					"obtainMajorTypesFilter", discardMajorTypesList); //$NON-NLS-1$
		}
		
        StringBuffer majorTypes = new StringBuffer();
        String separator = ","; //$NON-NLS-1$
        String keyBit = ""; //$NON-NLS-1$
        
        // The output order is fixed by the sequence of checks below, not by numeric value.
        keyBit = String.valueOf(32768);
       	// Keys are compared as decimal strings, so the table must hold String keys for any type to
       	// be discarded. This method reads discardMajorTypesList without a null check.
       	if (!discardMajorTypesList.containsKey(keyBit))
       	{
			majorTypes.append(keyBit).append(separator);
       	}
       	
        keyBit = String.valueOf(65536);
       	if (!discardMajorTypesList.containsKey(keyBit))
       	{
			majorTypes.append(keyBit).append(separator);
       	}
       	
       	keyBit = String.valueOf(16384);
       	if (!discardMajorTypesList.containsKey(keyBit))
       	{
			majorTypes.append(keyBit).append(separator);
       	}
       	
       	keyBit = String.valueOf(8192);
       	if (!discardMajorTypesList.containsKey(keyBit))
       	{
			majorTypes.append(keyBit).append(separator);
       	}
       	
       	keyBit = String.valueOf(262144);
       	if (!discardMajorTypesList.containsKey(keyBit))
       	{
			majorTypes.append(keyBit).append(separator);
       	}
        	
       	keyBit = String.valueOf(131072);
       	if (!discardMajorTypesList.containsKey(keyBit))
       	{
			majorTypes.append(keyBit).append(separator);
       	}
      	
       	keyBit = String.valueOf(1024);
       	if (!discardMajorTypesList.containsKey(keyBit))
       	{
			majorTypes.append(keyBit).append(separator);
       	}
       	
       	keyBit = String.valueOf(2048);
       	if (!discardMajorTypesList.containsKey(keyBit))
       	{
			majorTypes.append(keyBit).append(separator);
       	}
       	
       	keyBit = String.valueOf(4096);
       	if (!discardMajorTypesList.containsKey(keyBit))
       	{
			majorTypes.append(keyBit).append(separator);
       	}
       	
       	keyBit = String.valueOf(2);
       	if (!discardMajorTypesList.containsKey(keyBit))
       	{
			majorTypes.append(keyBit).append(separator);
       	}
       	
       	keyBit = String.valueOf(8);
       	if (!discardMajorTypesList.containsKey(keyBit))
       	{
			majorTypes.append(keyBit).append(separator);
       	}
       	
       	keyBit = String.valueOf(32);
       	if (!discardMajorTypesList.containsKey(keyBit))
       	{
			majorTypes.append(keyBit).append(separator);
       	}
       	
       	keyBit = String.valueOf(64);
       	if (!discardMajorTypesList.containsKey(keyBit))
       	{
			majorTypes.append(keyBit).append(separator);
       	}
       	
       	keyBit = String.valueOf(256);
       	if (!discardMajorTypesList.containsKey(keyBit))
       	{
			majorTypes.append(keyBit).append(separator);
       	}
     
       	keyBit = String.valueOf(8388608);
       	if (!discardMajorTypesList.containsKey(keyBit))
       	{
			majorTypes.append(keyBit).append(separator);
       	}
       	
       	keyBit = String.valueOf(512);
       	if (!discardMajorTypesList.containsKey(keyBit))
       	{
			majorTypes.append(keyBit).append(separator);
       	}
       	
       	keyBit = String.valueOf(128);
       	if (!discardMajorTypesList.containsKey(keyBit))
       	{
			majorTypes.append(keyBit).append(separator);
       	}
       	
       	keyBit = String.valueOf(1);
       	if (!discardMajorTypesList.containsKey(keyBit))
       	{
			majorTypes.append(keyBit).append(separator);
       	}
       	
       	keyBit = String.valueOf(4);
       	if (!discardMajorTypesList.containsKey(keyBit))
       	{
			majorTypes.append(keyBit).append(separator);
       	}
       	
       	keyBit = String.valueOf(16);
       	if (!discardMajorTypesList.containsKey(keyBit))
       	{
			majorTypes.append(keyBit).append(separator);
       	}
       	
       	keyBit = String.valueOf(524288);
       	if (!discardMajorTypesList.containsKey(keyBit))
       	{
			majorTypes.append(keyBit).append(separator);
       	}
       	
       	keyBit = String.valueOf(1048576);
       	if (!discardMajorTypesList.containsKey(keyBit))
       	{
			majorTypes.append(keyBit).append(separator);
       	}
       	
       	keyBit = String.valueOf(2097152);
       	if (!discardMajorTypesList.containsKey(keyBit))
       	{
			majorTypes.append(keyBit).append(separator);
       	}
       	
       	keyBit = String.valueOf(4194304);
       	if (!discardMajorTypesList.containsKey(keyBit))
       	{
			majorTypes.append(keyBit).append(separator);
       	}
       	
       	keyBit = String.valueOf(16777216);
       	if (!discardMajorTypesList.containsKey(keyBit))
       	{
			majorTypes.append(keyBit).append(separator);
       	}
		
		String majorTypesStr = majorTypes.toString();
		if (majorTypesStr.length() > 0) {
			majorTypesStr = majorTypesStr.substring(0, majorTypesStr.length()-1);
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME,
                    "obtainMajorTypesFilter", majorTypesStr); //$NON-NLS-1$
        }
                
		return majorTypesStr;
	}
    	
	// Targets offered in the graph format selection list, starting with the ALL option
	public static GraphTitleInformation[] getGraphFormatTargets()
	{
		GraphTitleInformation array_info[] = new GraphTitleInformation[6];		
		// Index 0 is the "all" target, and isTargetForAll recognises it.
		array_info[0] = getGraphTitleInformationInstance(10000);
		array_info[1] = getGraphTitleInformationInstance(1);
		array_info[2] = getGraphTitleInformationInstance(2); 
		array_info[3] = getGraphTitleInformationInstance(9);
		array_info[4] = getGraphTitleInformationInstance(6);
		array_info[5] = getGraphTitleInformationInstance(444); 
		
		return array_info;
	}
	
	/**
	 * return array of title infos which target the labels of the graph
	 * 
	 * @return label targets
	 */
	public static GraphTitleInformation[] getGraphLabelTargets()
	{
		GraphTitleInformation array_info[] = new GraphTitleInformation[2];		
		array_info[0] = getGraphTitleInformationInstance(260);
		array_info[1] = getGraphTitleInformationInstance(418);
		
		return array_info;
	}
	
	
	// Targets offered in the graph title selection list, starting with the ALL option
	public static GraphTitleInformation[] getGraphTitleTargets()
	{
		GraphTitleInformation array_info[] = new GraphTitleInformation[11];		
		array_info[0] = getGraphTitleInformationInstance(10001);
		array_info[1] = getGraphTitleInformationInstance(5);
		array_info[2] = getGraphTitleInformationInstance(4);
		array_info[3] = getGraphTitleInformationInstance(3);

		array_info[4] = getGraphTitleInformationInstance(293);

		array_info[5] = getGraphTitleInformationInstance(299);

		array_info[6] = getGraphTitleInformationInstance(305);
		
		array_info[7] = getGraphTitleInformationInstance(515);
		
		array_info[8] = getGraphTitleInformationInstance(555);
		
		array_info[9] = getGraphTitleInformationInstance(534);
		
		array_info[10] = getGraphTitleInformationInstance(561);
		
		return array_info;
	}
	
	// Targets offered in the graph axis selection list, starting with the ALL option
	public static GraphTitleInformation[] getGraphAxisTargets()
	{
		GraphTitleInformation array_info[] = new GraphTitleInformation[11];
		// 10002 is the "all" axis target. Its number-format attribute maps to 10077 in
		// getGraphNumFormatAttributeID.
		array_info[0] = getGraphTitleInformationInstance(10002);
		array_info[1] = getGraphTitleInformationInstance(272);
		array_info[2] = getGraphTitleInformationInstance(290);
		array_info[3] = getGraphTitleInformationInstance(296);
		array_info[4] = getGraphTitleInformationInstance(302);
		array_info[5] = getGraphTitleInformationInstance(512);
		array_info[6] = getGraphTitleInformationInstance(552);
		array_info[7] = getGraphTitleInformationInstance(531);
		array_info[8] = getGraphTitleInformationInstance(558);
		array_info[9] = getGraphTitleInformationInstance(339);
		array_info[10] = getGraphTitleInformationInstance(450);

		return array_info;
	}
	
	

	
	public static boolean isTargetForAll(int objectID){
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "isTargetForAll", //$NON-NLS-1$
					Integer.valueOf(objectID));
		}
		// does this target have an 'ALL' in it?

		boolean returnValue = false;
		// 260 and 418 are treated as "all" targets, alongside the synthetic IDs 10000 to 10002.
		switch (objectID) // check the objectID passed in against 'all' option
		{
		case 260:
		case 418:
		case 10000:
		case 10001:
		case 10002:
			returnValue = true;
			break;
		default:
			break;
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "isTargetForAll", String //$NON-NLS-1$
					.valueOf(returnValue));
		}

		return returnValue;
	}



	public static GraphSeriesInformation[] getGraphSeriesColorTargets(int majorType, int minorType)
	{
	    ArrayList targets = new ArrayList();
	    validateAndAddSeriesElement(targets, 286, majorType, minorType);
	    validateAndAddSeriesElement(targets, 258, majorType, minorType);
	    validateAndAddSeriesElement(targets, 341, majorType, minorType);
	    validateAndAddSeriesElement(targets, 329, majorType, minorType);
       

		// Targets are returned in the fixed order of the calls above, with unsupported ones left
		// out. The array can be empty but never null.
		return (GraphSeriesInformation[])targets.toArray(new GraphSeriesInformation[targets.size()]);
	}
	
	private static void validateAndAddSeriesElement(ArrayList list, int objectID, int majorType, int minorType)
	{
		GraphSeriesInformation info = getGraphSeriesInformationInstance(objectID, majorType, minorType);
		
		// The availability test uses only the major type. A second instance is built for the list,
		// so the tested instance is discarded.
		if(info.isTypeSupported(majorType))
		{
			list.add(getGraphSeriesInformationInstance(objectID, majorType, minorType));
		}
	}
	
	public static GraphSeriesInformation[] getGraphSeriesLabelTargets(int majorType, int minorType)
    {
    	ArrayList targets = new ArrayList();

		// Label targets keep the order 260, 338, 418 after filtering.
		validateAndAddSeriesElement(targets, 260, majorType, minorType);
		validateAndAddSeriesElement(targets, 338, majorType, minorType);
		validateAndAddSeriesElement(targets, 418, majorType, minorType);

		return (GraphSeriesInformation[])targets.toArray(new GraphSeriesInformation[targets.size()]);
    }
	
	private static boolean isSeriesPropertyAvailable(WebGraphProperties properties, int objID, int seriesIndex)
	{
	    int majorType = properties.getMajorType();
	    switch (majorType)
	    {
	    case 16:
	    case 32:
	    case 128:
	    case 512:
	        if( objID == 286)
	        {
				String overlapRating = getGraphProperty(properties, 9999,
														96, seriesIndex);
				
				int legalValue = HTTPHelper.fixInt(overlapRating, 2);
				// Only the lowest bit of the series' overlap value (object 9999, attribute 96)
				// decides availability. A missing or non-numeric value falls back to 2, so the
				// default is unavailable. For example, 3 gives 3 & 1 = 1 and is available, while 2
				// gives 2 & 1 = 0 and is not.
				return (legalValue & 1) > 0; 

	        }
	        break;
	    case 256:
	    case 262144:
	        // Pie-like major types keep their explode flag under different attributes: 218 for
	        // major type 256 and 308 for major type 262144. Only object 258 is gated by it. Every
	        // other object for these two types falls through to the final return true.
	        int attributeID = (majorType == 256) ? 218 : 308;
	        if(objID == 258)         
	        {
				String explodable = getGraphProperty(properties, 9999, attributeID);
				return "true".equalsIgnoreCase(explodable);
	        }
	    	break;
	    // Every other case
	    default:
	        return true;
	    }
	    
	    return true;
	    
	}
	
	
	private static String getSeriesOptionTagDescriptor(AppContext appContext, WebGraphProperties properties, GraphSeriesInformation info, WebGraphProperty prop, int seriesIndex, boolean isModalEditor)
	{
		String descriptor = null;
		if (appContext != null && appContext.getMessages() != null)
		{
			Messages msgs = appContext.getMessages();
			int majorType = properties.getMajorType();
			int minorType = properties.getMinorType();
			int bubblePosition = 0;
			String bubblePositionValue = GraphFormatHelper.getGraphProperty(properties, info.getObjectID(), 97, seriesIndex);
			
			if (bubblePositionValue != null)
				bubblePosition = Integer.parseInt(bubblePositionValue);
			
			descriptor = msgs.getString(info.getDescriptorID(seriesIndex));
			
			// A positive bubble position, or the riser object 286 on major type 16777216, swaps
			// the generic descriptor for a riser-specific message key chosen from the major type,
			// minor type and that position.
			if (bubblePosition > 0 || (majorType == 16777216 && info.getObjectID() == 286))
			{
				// use the riser specific descriptor for this series
				String descriptorID = GraphFormatHelper.getRiserSpecificDescriptor(majorType, minorType, bubblePosition);
				descriptor = msgs.getString(descriptorID);
			}
			
			// For major type 524288, series 0 returns the bare descriptor with no series suffix.
			if ((majorType == 524288 && seriesIndex == 0))
				return descriptor;
			else if (isModalEditor)
			{
				// use the localized series descriptor with the 1-based series number
				descriptor = descriptor + " " + StringUtils.replaceString(GraphFormatHelper.getDescriptor(appContext, 4490), "@@", Integer.toString(prop.getSeriesID() + 1));
			}
			else
			{
				// Outside the modal editor the series property's own value is appended as the
				// label suffix.
				descriptor = descriptor + " " + prop.getValue();
			}
		}
		
		return descriptor;
		
	}
	
	/**
	 * Returns the riser specific message key.
	 * 
	 * @param majorType - Graph's major type
	 * @param minorType - Graph's minor type
	 * @param riserType - Show Risers 'Display riser' value for the specified major and minor type of graph
	 */
	private static String getRiserSpecificDescriptor(int majorType, int minorType, int riserType)
	{
		//Message Identifiers
		String emulatedRisers = "mstrWeb.3914"; //$NON-NLS-1$
		String displayPhantom = "mstrWeb.3915"; //$NON-NLS-1$
		String noRisers = "mstrWeb.3913"; //$NON-NLS-1$
		
		String descriptorID = emulatedRisers; //initialized to default 
		
		switch(majorType){
			
			case 1:
			case 2:
			{
				// For each major type, riser values not listed keep the default emulated-risers
				// key assigned above.
				switch(riserType){
				
					case 1:
						descriptorID = displayPhantom;
						break;
					case 2:
						descriptorID = emulatedRisers;
						break;
				}
			}
			break;
			
			case 4:
			case 8:
			{
				switch(riserType){
				
					case 1:
						descriptorID = displayPhantom;
						break;
					case 2:
						descriptorID = noRisers;
						break;
				}
			}
			break;
			
			case 16:
			case 32:{
				switch(riserType){
					case 1:
						descriptorID = emulatedRisers;
						break;
					case 2:
						descriptorID = noRisers;
						break;
				}
			}
			break;
			
			case 16777216:
			{
				// For major type 16777216, minor types not listed also keep the default
				// emulated-risers key.
				switch(minorType){
					case 1:
					case 2:
					case 8:
					case 16:{
						switch(riserType){
							case 0:
								descriptorID = emulatedRisers;
								break;
							case 1:
								descriptorID = displayPhantom;
								break;
							case 2:
								descriptorID = noRisers;
								break;
						}
					}
					break;
					
					case 4:
					case 32:{
						switch(riserType){
							case 1:
								descriptorID = displayPhantom;
								break;
							// Here 0 and 2 map to the same no-risers key, unlike minor types 1, 2,
							// 8 and 16, where 0 maps to emulated risers.
							case 0:
							case 2:
								descriptorID = noRisers;
								break;
						}
					}
					break;
				}
			}
			break;
		}
		
		return descriptorID;
	}
	
	private static String getDescriptor(AppContext appContext, int descriptorId)
	{
		String message = "";
		Messages msgs = null;
		if (appContext.getMessagesManager() != null)
		{
			// The messages are taken for the browser locale, not from appContext.getMessages().
			// This can yield a different language from the other descriptors. The result is ""
			// when no manager or messages are present.
			msgs = appContext.getMessagesManager().getMessages(appContext.getBrowserLocaleId());
		}
		if (msgs != null)
		{
			message = msgs.getString("mstrWeb." + descriptorId);
		}
		return message;
	}
	
	
	private static ArrayList getGraphSeriesTargets(AppContext appContext, WebGraphProperties properties, GraphSeriesInformation[] array_info, GraphSeriesTargetInfo targetInfo)
	{
	    ArrayList arrayList = new ArrayList();
	    
		if(array_info != null)
		{
		    
		    ArrayList seriesList = GraphFormatHelper.getGraphSeries(targetInfo.getMaxSeries(), properties);
			// for each property ID (overlap, bar width, etc.)
			for(int j=0; j< array_info.length; j++)
			{
			    GraphSeriesInformation seriesTarget = (GraphSeriesInformation)array_info[j];

			    // for each series in the graph
			    for(int k=0; k < seriesList.size(); k++)
			    {

			        WebGraphProperty prop = (WebGraphProperty)seriesList.get(k);
				    if(seriesTarget.isSupported(prop.getSeriesID()))
				    {
				    	// The series position k in the filtered list is passed here, not
				    	// prop.getSeriesID(). The two agree only when the enumeration yields
				    	// series in order with none skipped.
				    	if(isSeriesPropertyAvailable(properties,
				    			seriesTarget.getObjectID(), k))
				    	{
					        // Each series gets its own clone of the target, so setting the series
					        // index and descriptor never alters the shared entry in array_info.
					        GraphSeriesInformation info = (GraphSeriesInformation)seriesTarget.clone();
					        info.setSeriesIndex(prop.getSeriesID());
					        info.setCustomDescriptor(getSeriesOptionTagDescriptor(appContext, properties, seriesTarget, prop, prop.getSeriesID(), targetInfo.getIsRWD()));
					        arrayList.add(info);
				    	}
				    }
			    }
			}
		}
		return arrayList;
	}
	
	public static ArrayList getGraphSeriesColorTargets(AppContext appContext, WebGraphProperties properties)
	{
	    GraphSeriesTargetInfo targetInfo = new GraphSeriesTargetInfo();
	    // This overload uses the non-modal descriptor form and no series limit.
	    targetInfo.setIsRWD(false);
	    targetInfo.setMaxSeries(-1);
	    
	    return GraphFormatHelper.getGraphSeriesColorTargets(appContext, properties, targetInfo);
	}
	
	public static ArrayList getGraphSeriesColorTargets(AppContext appContext, WebGraphProperties properties, GraphSeriesTargetInfo targetInfo)
	{
		int majorType = properties.getMajorType();
		int minorType = properties.getMinorType();
		
		return getGraphSeriesTargets(appContext, properties, getGraphSeriesColorTargets(majorType, minorType), targetInfo);
	}
	
	public static ArrayList getGraphSeriesLabelTargets(AppContext appContext, WebGraphProperties properties, GraphSeriesTargetInfo targetInfo)
	{
		int majorType = properties.getMajorType();
		int minorType = properties.getMinorType();
		
		return getGraphSeriesTargets(appContext, properties, getGraphSeriesLabelTargets(majorType, minorType), targetInfo);
	}

	 /**
	 * 
	 * Two routines that render the graph type choices as plain HTML
	 * 
	 */
		
	@Deprecated
	public static void renderMajorGraphTypes(MarkupOutput output, int validGraphs, int type, String stretchValue,
            String fieldName, AppContext ac) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderMajorGraphTypes", new Object[] { //$NON-NLS-1$
							output, String.valueOf(validGraphs), String.valueOf(type), stretchValue, fieldName, ac });
		}

		try {

			output.append("<TABLE BORDER=0 CELLSPACING=4 CELLPADDING=1>");
			output.append("<TR>");

			try {
				DOMSupport support = DOMSupport.newInstance();
				Document xmlTypes = null;
				xmlTypes = ResourceCacheManager.getInstance()
						.getResourceObjectDocument(GRAPH_MAJOR_TYPES_FILE);
				if (xmlTypes != null) {
					Messages msgs = ac.getMessages();

					NodeList allTypes = support.getDescendents(xmlTypes.getFirstChild(),
							"/mi/types/major_types/type");
					int firstIndex = 0;

					for (int i = firstIndex; i < allTypes.getLength(); i++) {
						Node currentType = allTypes.item(i);
						NamedNodeMap map = currentType.getAttributes();

						Node iconNode = map.getNamedItem("icon");
						Node typeNode = map.getNamedItem("major");
						Node sizeNode = map.getNamedItem("desc_id");

						// A missing or non-numeric major attribute gives 0, which never matches
						// any valid-graph bit.
						int graphType = HTTPHelper.fixInt(typeNode.getNodeValue(), 0);

						// validGraphs is a bit mask. A type is shown when its bit is set. The
						// current type is drawn as a highlighted static image rather than as a
						// button.
						if ((graphType & validGraphs) > 0) {

							if (graphType != type) {
								output.append("<TD BGCOLOR=#000000 VALIGN=TOP>");

								output.append("<INPUT NAME=\"");
								output.appendHtml(fieldName);
								output.append(String.valueOf(graphType));
								output.append("\" TYPE=IMAGE SRC=\"");
								output.append(stretchValue);
								output.append(iconNode.getNodeValue());
								output.append("\" VALUE=\"\" WIDTH=15 HEIGHT=15 ALT=\"");
								output.append(msgs.getString("mstrWeb."
										+ sizeNode.getNodeValue()));
								output.append("\" />");

								output.append("</TD>");
							} else {
								Node selIconNode = map.getNamedItem("selected_icon");
								output.append("<TD BGCOLOR=#CC0000 VALIGN=TOP>");
								HTMLHelper.generateIMG(output, 0, stretchValue + selIconNode.getNodeValue(), 15, 15, msgs
										.getString("mstrWeb." + sizeNode.getNodeValue()), 0);
								output.append("</TD>");
							}

						}
					}
				} else {
					IOException e = new IOException("File "
							+ GRAPH_MAJOR_TYPES_FILE + " not found");
					Log.logger.logp(Level.SEVERE, CLASS_NAME,
							"renderMajorGraphTypes", "EXCEPTION", e);
					// The missing-file error is logged as severe and then caught just below, so
					// its text is written into the markup instead of propagating.
					throw e;
				}

			} catch (IOException e) {
				Log.logger
						.logp(
								Level.WARNING,
								CLASS_NAME,
								"renderMajorGraphTypes",
								"Error happened while accessing the configuration file containing the available graph major types.");
				output.append(e);
			}

			// The table is closed even after a load error, so the markup stays balanced.
			output.append("</TR></TABLE>");
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASS_NAME, "renderMajorGraphTypes");
			}
		}

	}

	@Deprecated
    public static void renderMinorGraphTypes(MarkupOutput output, int majorType, int currentMinorType, String fieldName,
            AppContext ac, String init) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME,
                    "renderMinorGraphTypes", new Object[] { //$NON-NLS-1$
                            output, String.valueOf(majorType),
                            String.valueOf(currentMinorType), fieldName, ac, init });
        }

        try {

            output.append("<SELECT NAME=\"");
            output.appendHtml(fieldName);
            output.append("\" SIZE=1 ");
            if (init != null)
                output.appendHtml(init);
            output.append(">");

            try {
                DOMSupport support = DOMSupport.newInstance();
                Document xmlTypes = ResourceCacheManager.getInstance().getResourceObjectDocument(GRAPH_MAJOR_TYPES_FILE);
                Element major = null;
                NodeList allMinors = null;

                if (xmlTypes != null) {

                    NodeList allTypes = support.getDescendents(xmlTypes.getFirstChild(), "/mi/types/minor_types/major_type");

                    for (int i = 0; i < allTypes.getLength(); i++) {

                        Element cursor = (Element) allTypes.item(i);

                        // Integer.parseInt throws on a missing or non-numeric major attribute.
                        // Unlike fixInt, it has no default.
                        int typeNumber = Integer.parseInt(cursor.getAttribute("major")); //$NON-NLS-1$

                        // Only the first matching major_type element is used.
                        if (majorType == typeNumber) {
                            major = cursor;
                            break;
                        }
                    }

                    if (major != null) {
                        allMinors = support.getChildren(major, "type");
                    }

                    Messages msg = ac.getMessages();
                    int firstIndex = 0;
                    if (allMinors != null) {
                        for (int i = firstIndex; i < allMinors.getLength(); i++) {
                            Node minorNode = allMinors.item(i);
                            NamedNodeMap minorAtt = minorNode.getAttributes();
                            Node typeNode = minorAtt.getNamedItem("minor");
                            Node sizeNode = minorAtt.getNamedItem("desc_id");

                            int typeInt = HTTPHelper.fixInt(typeNode.getNodeValue(), 0);

                            HTMLHelper.generateOPTION(output, 0, typeNode.getNodeValue(), msg.getString("mstrWeb."
                                    + sizeNode.getNodeValue()), (typeInt == currentMinorType), "");
                        }
                    }
                } else {
                    IOException e = new IOException("File " + GRAPH_MAJOR_TYPES_FILE
                            + " not found");
                    Log.logger.logp(Level.SEVERE, CLASS_NAME,
                            "renderMinorGraphTypes", "EXCEPTION", e);
                    throw e;
                }

            } catch (IOException e) {
                Log.logger
                        .logp(
                                Level.WARNING,
                                CLASS_NAME,
                                "renderMinorGraphTypes",
                        "Error happened while accessing the configuration file containing the available graph minor types.");
                output.append(e);

            }
            // The select is closed even after a load error.
            output.append("</SELECT>");

        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASS_NAME, "renderMinorGraphTypes");
            }
        }
    }

	@Deprecated
    public static GraphTitleInformation[] getApplicableAxisTitles(int majorType) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME,
					"getApplicableAxisTitles", String.valueOf(majorType)); //$NON-NLS-1$
		}

		// Minor type 1 is passed as the default when only the major type is known.
		GraphTitleInformation[] result = GraphFormatHelper.getApplicableAxisTitles(majorType, 1);
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME,
					"getApplicableAxisTitles", result); //$NON-NLS-1$
		}
		return result;
	}	
	
	// Maps an attribute ID to the property support flag it requires
	public static int getSupportPropertyId(int attributeId){
		// This returns a single support bit per attribute group, tested with a bitwise AND against
		// a title's property support. 0 means the attribute is supported by no target.
		switch (attributeId){
		case -1:
			return 16;

		case 564:
		case 608:
		case 879:
			return 4; 
		
        case 574:
        case 576:
        case 584:
        case 603:
        	return 1; 

        case 588:
        	return 2;

        case 601:
        	return 128;

        case 644:
        	return 32;

        case 9999:
        	return 8;
        	
        case 10004:
        case 10005:
        case 10041:
        case 10042:
        	return 64;

        }
		return 0;
	}

	/**
	 * @param graph
	 *            graph the series targets are computed for
	 * @param isModalEditor
	 *            whether the series descriptors use the series number
	 * @return target info holding the maximum series and the editor mode
	 */
	public static GraphSeriesTargetInfo getGraphSeriesTargetInfo(WebGraph graph, boolean isModalEditor) {
		GraphSeriesTargetInfo targetInfo = new GraphSeriesTargetInfo();
		targetInfo.setMaxSeries(getMaxGraphSeries(graph));
		targetInfo.setIsRWD(isModalEditor);
		return targetInfo;
	}

	/**
	 * @param graph
	 *            graph to inspect
	 * @return number of series of the graph, or -1 if it is unknown
	 */
	public static int getMaxGraphSeries(WebGraph graph) {
		int maxSeries = -1;
		try {
			WebGraphProperties mainProperties = graph.getGraphProperties();
			if (mainProperties != null)
			{
				// The series count follows the data orientation: the column total when series run
				// by columns, the row total otherwise.
				if (mainProperties.isSeriesByColumns())
					maxSeries = graph.getGraphTotalColumns();
				else
					maxSeries = graph.getGraphTotalRows();
			} 
		} catch (WebObjectsException e) {
			// On failure the count stays -1, which getGraphSeries treats as "no limit".
			Log.logger.logp(Level.WARNING, CLASS_NAME,
					"getMaxGraphSeries", e.getMessage());
		}
		return maxSeries;
	}
	
	/**
	 * @param objectId
	 *            object ID to map
	 * @return 286 for the riser object IDs, the object ID itself otherwise
	 */
	public static int getRiserObjectID(int objectId) {
		int newObjectId = objectId;
		switch (objectId)
		{
			// Objects 256, 341, 350 and 520 all share the properties of riser object 286.
			case 256:
			case 341:
			case 350:
			case 520:
			{
				newObjectId = 286;
			}	
		}
		return newObjectId;
	}

	/**
	 * @param attributeId
	 *            attribute ID to check
	 * @return whether the attribute can be combined
	 */
	public static boolean isCombinableAttr(int attributeId) {
		// -1 is listed as combinable, along with the explicit attribute IDs.
		if (attributeId == 603 || attributeId == 584 || attributeId == 576 || attributeId == 879
			|| attributeId == 601 || attributeId == 574 || attributeId == -1)
    	{
    		return true;
    	}
		return false;
	}
	
	public static boolean hasPrivilegesForTitle(WebComponent mainComp, int objectId){
		// The simple-graph-formatting feature grants only objects 9, 260 and 418. The
		// grid-graph-formatting feature grants every object.
		boolean hasRights =  ((mainComp.isFeatureAvailable("simple-graph-formatting")) && 
				(objectId == 9 || 
				 objectId == 260 ||
				 objectId == 418 ));
		
		if (!hasRights) {
			hasRights = mainComp.isFeatureAvailable("grid-graph-formatting");
		}
		
		return hasRights;
	}
	
	/**
	 * @param properties the graph properties
	 * @param values the titles from which the common values are going to be calculated
	 * @param ignoreObject object title id to be ignored when calculating the common values
	 * @param attributeId attribute id which is going to be checked 
	 * @param mainComp component used to check the formatting features
	 * @return all same value for the correspondent title or an empty String in case it doesn't exist a "common value"
	 */
	public static String getValueForAllTitleTarget(WebGraphProperties properties, GraphTitleInformation[] values, int ignoreObject, int attributeId, WebComponent mainComp){
		String returnValue = null;
		String value;
		for(int i=0; i<values.length; i++){
			// The object being edited is excluded, so the common value reflects only the other
			// titles.
			if (ignoreObject!=values[i].getObjectID()) {
				
				boolean hasRights =  hasPrivilegesForTitle(mainComp, values[i].getObjectID());

				// A title counts only when the user may format it, it applies to the current graph
				// type, and its support flags include the flag required for attributeId.
				if(hasRights && values[i].isTypeSupported(properties.getMajorType(), properties.getMinorType()) && isValidTitleProperty(values[i].getObjectID(), attributeId)){	
					value = getPropertyValue(properties, values[i].getObjectID(), attributeId);		
					returnValue = checkValue(returnValue, value);
				}
			}
		}			

		// null here means no title passed the filters. It is reported the same way as "no common
		// value", as "".
		if (returnValue == null) {
			returnValue="";
		}
		return returnValue;
	}
	
	public static String getValueForAllSeriesLabelTarget(WebGraphProperties properties, ArrayList values, int attributeId, WebComponent mainComp){
		
		String returnValue = null;
		String value = "";
		GraphSeriesInformation info;
		
		
		// Without either formatting feature, no series is examined and the result is "", or the
		// fallback for -1.
		if(mainComp.isFeatureAvailable("grid-graph-formatting") || mainComp.isFeatureAvailable("simple-graph-formatting")){
			for(int i=0; i<values.size(); i++){
				
				info = (GraphSeriesInformation) values.get(i);
					
					int id;
					int featureID; 
					// FEATURE is actually objectID
					if( attributeId < 0 )
					{
						id = getGraphAttributeID(info.getObjectID(), info.getSeriesIndex());
						featureID = 9999;
					}
					else if (attributeId == 10041)
					{
						id = 10004;
						featureID = 9999;
					}
					else if (attributeId == 10042)
					{
						id = 10005;
						featureID = 9999;
					}
					else
					{
						id = attributeId;
						featureID = info.getObjectID();
					}
					
					value = getPropertyValue(properties, featureID, id, info.getSeriesIndex());
					returnValue = checkValue(returnValue, value);
				
			}
		}

		if (returnValue == null) {
			returnValue="";
		}
		
		// with no common value for attribute -1, fall back to the generic show value
		if(attributeId == -1 && "".equals(returnValue)){
			returnValue = getGraphProperty(properties, 9999, 113);
			if(returnValue == null || "".equals(returnValue)){
				returnValue = "false";
			}
		}
		return returnValue;
	}
	
	/**
	 * This folds values into one common value. The first value is kept. Any later mismatch turns
	 * it into "" for good, because "" will then differ from every non-empty value. Null is treated
	 * as "". For example, "a","a" gives "a", while "a","b","a" gives "".
	 */
	private static String checkValue(String returnValue, String value){
		if (value == null) {
			value="";
		}
		if(returnValue == null)		
			returnValue = value;
		else if(!returnValue.equals(value))
			returnValue = "";
		
		return returnValue;
	}
	
	public static String getPropertyValue(WebGraphProperties properties, int featureId, int attributeId, int seriesIndex){
				
		switch (attributeId){		
			case 564:			
				// Attribute 564 on the riser object 286 is stored as attribute 556 on object 9999.
				// Other objects keep their own 564.
				if (featureId == 286){
					attributeId = 556;
					featureId = 9999;				
				}
				break;
			case 10004:
			case 10005:
				featureId = 9999;
				break;
		}
		
		return getGraphProperty(properties, featureId, attributeId, seriesIndex);
	}
	
   public static String getPropertyValue(WebGraphProperties properties, int objectId, int attributeId)
	{		
		String value=null;
		// Negative attribute IDs are placeholders. The stored attribute is resolved from the
		// object via getGraphAttributeID and always read from object 9999.
		if( attributeId < 0 )
		{        
			// look up the real attribute ID for the object
			value = getGraphProperty(properties, 9999, getGraphAttributeID(objectId));
		}
		else
		{
			value = getPropertyValueForSpecialAttributesNObjects(properties, objectId, attributeId);
		}
		
		if (value == null) {
		    value="";
		}
		
		switch (attributeId){
    		case 574:
    			// Attribute 574 values are returned with a leading "#". An empty value stays ""
    			// rather than becoming "#".
    			if (value.length() > 0)
    				value = "#" + value;
    			break;
		}
		
		return value;

	}
	
   private static String getPropertyValueForSpecialAttributesNObjects(WebGraphProperties properties, int objectId, int attributeId)
    {
        switch( attributeId )
        {
            case 644:
                return getGraphProperty(properties, 9999, attributeId);
            case 10004:
                return getGraphProperty(properties, 9999, 10004);
            case 10005:
                return getGraphProperty(properties, 9999, 10005);
            case 10041:
                return getGraphProperty(properties, 9999, 10041);
            case 10042:
                return getGraphProperty(properties, 9999, 10042);
            default:
                switch (objectId){
                    case 534:
                    case 561:
                        // Objects 534 and 561 share object 299's attribute 9999 value.
                        if (attributeId == 9999) {
                            objectId = 299;
                        }
                        break;
                    default:
                        break;
                }
                // major type 262144 swaps objects 515 and 555 for attribute 9999
                if (properties.getMajorType() == 262144 && attributeId == 9999) {
                    if (objectId == 515) {
                        objectId = 555;
                    } else if (objectId == 555) {
                        objectId = 515;
                    }
                }
                return getGraphProperty(properties, objectId, attributeId);
        }
	}
	
	private static boolean isValidTitleProperty(int objectId, int attributeId){
		int supportPropertyId = getSupportPropertyId(attributeId);	
		GraphTitleInformation target = new GraphTitleInformation(objectId);
		// The title is valid only if its support mask shares a bit with the flag required by the
		// attribute. Unknown attributes map to 0 and are therefore never valid.
		return (((target.getPropertySupport() & supportPropertyId) > 0));
		
		
	}
}
