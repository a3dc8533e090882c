package com.ralrerix.web.objects;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Represents a set of WebToken objects.
 */

class WebTokenStreamImpl implements WebTokenStream {

	private ArrayList<WebToken> tokens;
	private Map<String,WebObjectInfo> rfdMap;
	private int resultFlags;

	/**
	 * Create a <code>WebTokenStreamImpl</code>.
	 *
	 * @param factory The WebObjects Factory.
	 */
	WebTokenStreamImpl(WebObjectsFactory factory) {
		tokens = new ArrayList<WebToken>();
	}

	/**
	 * Get an iterator for the collection of WebToken objects.
	 * @return The collection iterator.
	 */
	public Iterator<WebToken> getTokens() {
		return tokens.iterator();
	}


	/**
	 * Adds a WebToken to the end of the list.

	 * @return The new token

	 */
	WebToken addToken() {
		WebToken t = new WebTokenImpl();
		tokens.add(t);
		return t;
	}

	void setRfdMap(Map<String,WebObjectInfo> map) {
		rfdMap = map;
	}

	void setResultFlags(int flags) {
		resultFlags = flags;
	}

	int getResultFlags() {
		return resultFlags;
	}


	public String toString() {
		StringBuilder buff = new StringBuilder();
		Iterator<WebToken> iter = getTokens();
		while (iter.hasNext()) {
			WebToken token = iter.next();
			// Joins the raw token values with no separator; a null value appears as "null".
			buff.append(token.getValue());
		}
		return buff.toString();
	}

	void buildXML(WebXMLBuilder builder) {
		// The element order is fixed: the tknstrm element, then mi with the token count, then an
		// in block listing object infos, then one tkn per token.
		builder.addChild("tknstrm").addAttribute("resf",resultFlags);
		builder.addChild("mi").addAttribute("cn",tokens.size());
		builder.addChild("in");
		buildOis(builder);
		// Closes back up to the in element, so the token bodies are written as siblings of in
		// inside mi.
		builder.closeElements("in",true);

		// build the bodies
		buildXMLBody(builder);

		builder.closeElements("mi",true);

		builder.closeElement(); // tknstrm
	}

	void buildOis(WebXMLBuilder builder)
	{
		// With no rfd map the in element is written empty.
		if (rfdMap != null)
		{
			Collection<WebObjectInfo> coll = rfdMap.values();
			Iterator<WebObjectInfo> iter = coll.iterator();
			while (iter.hasNext())
			{
				WebObjectInfoImpl info = (WebObjectInfoImpl)iter.next();
				info.addOi(builder,false);
			}
		}
	}

	void buildXMLBody(WebXMLBuilder builder)
	{
		Iterator<WebToken> iter = getTokens();
		while (iter.hasNext()) {
			WebTokenImpl token = (WebTokenImpl)iter.next();
			token.buildXML(builder);
		}
	}

}
