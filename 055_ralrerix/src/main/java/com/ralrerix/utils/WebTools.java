package com.ralrerix.utils;

public class WebTools {

	/** Sort field code for getObjectComparator: the display name. */
	public static final int SORT_FIELD_NAME = 1;
	/** Sort field code for getObjectComparator: the description. */
	public static final int SORT_FIELD_DESCRIPTION = 2;
	/** Sort field code for getObjectComparator: the owner's name. */
	public static final int SORT_FIELD_OWNER = 3;
	/** Sort field code for getObjectComparator: the creation time. */
	public static final int SORT_FIELD_CREATION_TIME = 4;
	/** Sort field code for getObjectComparator: the modification time. */
	public static final int SORT_FIELD_MODIFICATION_TIME = 5;
	/** Sort field code for getObjectComparator: folders first, then the display name (the folder default). */
	public static final int SORT_FIELD_TYPE_AND_NAME = 6;

	public static String getObjectNodeName(int objectTypeInt) {
		String nodeName;
		
		switch (objectTypeInt) {
			case 1:
				nodeName="f";
				break;
			case 2:
				nodeName="tm";
				break;
			case 3:
				nodeName="rd";
				break;
			case 4:
				nodeName="mt";
				break;
			case 6:
				nodeName="sty";
				break;
			case 7:
				nodeName="amt";
				break;
			case 8:
				nodeName="fd";
				break;
			case 10:
				nodeName="p";
				break;
			case 11:
				nodeName="fun";
				break;
			case 12:
				nodeName="at";
				break;
			case 13:
				nodeName="fc";
				break;
			case 14:
				nodeName="dm";
				break;
			case 15:
				nodeName="tb";
				break;
			case 17:
				nodeName="fcg";
				break;
			case 18:
				nodeName="shct";
				break;
			case 19:
				nodeName="rsl";
				break;
			case 21:
				nodeName="fm";
				break;
			case 22:
				nodeName="sch";
				break;
			case 23:
				nodeName="fmt";
				break;
			case 24:
				nodeName="ctg";
				break;
			case 25:
				nodeName="ctgd";
				break;
			case 26:
				nodeName="c";
				break;
			case 28:
				nodeName="prst";
				break;
			case 29:
				nodeName="dbr";
				break;
			case 30:
				nodeName="dbl";
				break;
			case 31:
				nodeName="dbc";
				break;
			case 32:
				nodeName="pj";
				break;
			case 33:
				nodeName="svrd";
				break;
			case 34:
				nodeName="u";
				break;
			case 36:
				nodeName="cfg";
				break;
			case 37:
				nodeName="req";
				break;
			case 38:
				nodeName="scr";
				break;
			case 39:
				nodeName="so";
				break;
			case 40:
				nodeName="sf";
				break;
			case 42:
				nodeName="fpd";
				break;
			case 43:
				nodeName="role";
				break;
			case 44:
				nodeName="scrl";
				break;
			case 47:
				nodeName="con";
				break;
			case 48:
				nodeName="ce";
				break;
			case 49:
				nodeName="schev";
				break;
			case 50:
				nodeName="schob";
				break;
			case 51:
				nodeName="schtr";
				break;
			case 52:
				nodeName="lnk";
				break;
			case 53:
				nodeName="dbt";
				break;
			case 54:
				nodeName="tbs";
				break;
			case 55:
				nodeName="dd";
				break;
			case 56:
				nodeName="drmp";
				break;
			case 57:
				nodeName="dbms";
				break;
			case 58:
				nodeName="mdsf";
				break;
			default:
				nodeName="resv";
		}
		return nodeName;
	}
	public static String getObjectNodeName(Integer obj) {
		return (getObjectNodeName(obj.intValue()));
	}
	
	/**
	 * Maps the comparison function of a rank or percent qualification (webFunction other than 1)
	 * to its constraint function (EnumWebMRPFunction), as the operator nodes do: 6 and 35 give 7,
	 * 7 and 36 give 8, 17 and 39 give 3, 44 and 71 give 6, 10 and 37 give 4 (5 without the
	 * operator shown), 11 and 38 give 1 (2 without the operator shown); banding (40 to 42) and
	 * any other function stay as they are.
	 */
	public static int getMRPFunction(int functionType, int webFunction, boolean showOperator) {
		switch (functionType) {
			case 6:
			case 35:
				return 7;
			case 7:
			case 36:
				return 8;
			case 10:
			case 37:
				return showOperator ? 4 : 5;
			case 11:
			case 38:
				return showOperator ? 1 : 2;
			case 17:
			case 39:
				return 3;
			case 44:
			case 71:
				return 6;
			default:
				return functionType;
		}
	}

	public static String removeParameterFromURL(String url,String parameterName) {
		StringBuffer buf=new StringBuffer();
		if (url!=null && url.length()>0) {
			int urlLen = url.length();
			int pos = url.indexOf("&"+parameterName+"=");
			if (pos<0) {
				pos = url.indexOf(parameterName+"=");
				if (pos!=0) {
					// parameter not found in url
					return url;
				}
			}
			
			int endpos = url.indexOf("&", pos+1);
			if (endpos<0) endpos=urlLen;
			if (pos==0 && endpos==urlLen) {
				//there is only this parameter in the url
				return "";
			}else {
				if (pos==0 && endpos<urlLen) {
					endpos++; //pass the ampersand
				}
				buf.append(url);
				buf.delete(pos, endpos);
				return buf.toString();
			}
		}else{
			return "";
		}
	}

	/**
	 * Whether the web application holds a connection to the server node of this name listening on
	 * this port (a port of 0 or less matches any port).
	 */
	/**
	 * @return Whether hyper cards (documents of subtype 781) are shown with the documents; set by
	 *         the "showHyperCard" system property, off by default
	 */
	public static boolean showHyperCard() {
		return Boolean.getBoolean("showHyperCard");
	}

	public static boolean isConnected(String serverName, int port) {
		if (serverName == null || serverName.length() == 0) {
			return false;
		}
		try {
			com.ralrerix.webapi.IDSSXMLClusterNode node =
				com.ralrerix.webapi.DSSXMLClassFactory.getAdminInstance().FindClusterNode(serverName, true);
			return node != null && (port <= 0 || node.getPort() == port);
		} catch (com.ralrerix.webapi.MSTRWebAPIException e) {
			return false;
		}
	}

	/**
	 * Whether the elements of the attribute can be listed for selection: it needs an element
	 * source and a form to show the elements by (its browse forms, else any form). When the
	 * attribute holds no forms yet, its definition is first read from the metadata.
	 *
	 * @throws com.ralrerix.web.objects.WebObjectsException when the definition cannot be read
	 */
	public static boolean canSelectElements(com.ralrerix.web.objects.WebAttribute attribute,
			com.ralrerix.web.objects.WebElementSource elementSource) throws com.ralrerix.web.objects.WebObjectsException {
		if (attribute == null || elementSource == null) {
			return false;
		}
		if (attribute.getBrowseForms().size() == 0 && attribute.getForms().size() == 0) {
			attribute.populate();
		}
		return attribute.getBrowseForms().size() > 0 || attribute.getForms().size() > 0;
	}

	/**
	 * Builds a comparator for the units of a folder (WebDisplayUnitEntry or WebDisplayUnit values).
	 * Names are compared with a collator for the session's display locale.
	 *
	 * @param sortField one of the SORT_FIELD_ codes; any other value sorts by name
	 * @param session the session whose locale orders the names, may be null
	 * @param ascending false reverses the order of the field (folders stay first for SORT_FIELD_TYPE_AND_NAME)
	 */
	public static java.util.Comparator getObjectComparator(final int sortField,
			com.ralrerix.web.objects.WebIServerSession session, final boolean ascending) {
		java.util.Locale locale = null;
		if (session != null) {
			locale = session.getDisplayLocale() != null ? session.getDisplayLocale() : session.getLocale();
		}
		final java.text.Collator collator = java.text.Collator.getInstance(locale != null ? locale : java.util.Locale.getDefault());
		return new java.util.Comparator() {
			public int compare(Object first, Object second) {
				com.ralrerix.web.objects.WebDisplayUnit unit1 = getUnit(first);
				com.ralrerix.web.objects.WebDisplayUnit unit2 = getUnit(second);
				if (sortField == SORT_FIELD_TYPE_AND_NAME) {
					int folders = Boolean.compare(!isFolder(unit1), !isFolder(unit2));
					if (folders != 0) {
						return folders;
					}
				}
				int result = compareField(unit1, unit2);
				if (result == 0 && sortField != SORT_FIELD_NAME && sortField != SORT_FIELD_TYPE_AND_NAME) {
					result = collator.compare(nonNull(unit1.getDisplayName()), nonNull(unit2.getDisplayName()));
				}
				return ascending ? result : -result;
			}

			private int compareField(com.ralrerix.web.objects.WebDisplayUnit unit1, com.ralrerix.web.objects.WebDisplayUnit unit2) {
				com.ralrerix.web.objects.WebObjectInfo info1 = unit1.isObjectInfo() ? (com.ralrerix.web.objects.WebObjectInfo) unit1 : null;
				com.ralrerix.web.objects.WebObjectInfo info2 = unit2.isObjectInfo() ? (com.ralrerix.web.objects.WebObjectInfo) unit2 : null;
				switch (sortField) {
					case SORT_FIELD_DESCRIPTION:
						return collator.compare(info1 != null ? nonNull(info1.getDescription()) : "",
								info2 != null ? nonNull(info2.getDescription()) : "");
					case SORT_FIELD_OWNER:
						return collator.compare(ownerName(info1), ownerName(info2));
					case SORT_FIELD_CREATION_TIME:
						return Long.compare(info1 != null ? info1.getCreationTimeStamp() : 0L,
								info2 != null ? info2.getCreationTimeStamp() : 0L);
					case SORT_FIELD_MODIFICATION_TIME:
						return Long.compare(info1 != null ? info1.getModificationTimeStamp() : 0L,
								info2 != null ? info2.getModificationTimeStamp() : 0L);
					default:
						return collator.compare(nonNull(unit1.getDisplayName()), nonNull(unit2.getDisplayName()));
				}
			}

			private String ownerName(com.ralrerix.web.objects.WebObjectInfo info) {
				if (info == null || !info.hasOwner()) {
					return "";
				}
				try {
					com.ralrerix.web.objects.WebObjectInfo owner = info.getOwner();
					return owner != null ? nonNull(owner.getDisplayName()) : "";
				} catch (com.ralrerix.web.objects.WebObjectsException e) {
					return "";
				}
			}
		};
	}

	private static com.ralrerix.web.objects.WebDisplayUnit getUnit(Object value) {
		if (value instanceof com.ralrerix.web.objects.WebDisplayUnitEntry) {
			return ((com.ralrerix.web.objects.WebDisplayUnitEntry) value).getValue();
		}
		return (com.ralrerix.web.objects.WebDisplayUnit) value;
	}

	// Folders are object infos of type 8.
	private static boolean isFolder(com.ralrerix.web.objects.WebDisplayUnit unit) {
		return unit.isObjectInfo() && ((com.ralrerix.web.objects.WebObjectInfo) unit).getType() == 8;
	}

	private static String nonNull(String value) {
		return value != null ? value : "";
	}

}
