package com.ralrerix.utils;

public class WebTools {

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

}
