/*
 * A connection map whose link item also carries a locale key; it exposes that key and adds it to
 * the key string.
 */
package com.ralrerix.web.objects;

class WebLocalizedConnectionMapImpl
	extends WebConnectionMapImpl
	implements WebLocalizedConnectionMap
{
	private static final int LOCALE_TYPE = 45;
	WebLocalizedConnectionMapImpl(WebLinkItem li, boolean clone)
	{
		super(li, clone);
	}
	public WebLocaleObjectInfo getLocale() {
		return (WebLocaleObjectInfo)this.internal.getKeyByType(LOCALE_TYPE);
	}
	@Override
	protected String getKeyString()
	{
		// Appends the locale's name, so a base string X becomes "X,locale=" followed by that name.
		return super.getKeyString() + "," + "locale" + "=" + this.getName(this.getLocale());
	}
}
