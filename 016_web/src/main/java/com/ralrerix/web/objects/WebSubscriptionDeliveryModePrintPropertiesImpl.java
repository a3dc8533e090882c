/*
 * Holds print delivery settings (copies, orientation, collation and a page range) and converts
 * them to and from two text forms. saveState and restoreState use a flat token string that starts
 * with the mode number 4. getTransProps and restoreTransProps use a quoted name="value" attribute
 * string, and restoreTransProps parses it through PrintTransPropsParser. Each setter and getter
 * logs at FINE before acting. The print-range switch, expiration, contact security and execution
 * flags return fixed values, and their setters drop the argument.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.Properties;

import org.xml.sax.Attributes;

/**
 * Implementation of Print delivery Mode Propperties.
 *
 */
class WebSubscriptionDeliveryModePrintPropertiesImpl implements
		WebSubscriptionDeliveryModePrintProperties, Cloneable {

	/**
	 * Defaults for a new instance: one copy, portrait, not collated, with a range of 0 to 0.
	 */
	private int _copies = 1;
	private boolean _isPortrait = true;
	private boolean _isCollated = false;
    /**
     * Both range ends are stored as given, with no check that the start is at most the end or that
     * either is non-negative.
     */
    private int _rangeStart = 0; // range starts at 0;
    private int _rangeEnd = 0;
	/**
	 * Copied by clone but left out of saveState and getTransProps, so it is lost when the object
	 * is persisted.
	 */
	private boolean _isReadOnly = false;

	private final static String CLASSNAME = "com.ralrerix.web.objects.WebSubscriptionDeliveryModePrintPropertiesImpl";

	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	public Object clone() {
		// Copies all six fields, including the read-only flag, into a fresh instance.
		WebSubscriptionDeliveryModePrintPropertiesImpl printProps = new WebSubscriptionDeliveryModePrintPropertiesImpl();

		printProps._copies = _copies;
		printProps._isPortrait = _isPortrait;
		printProps._isCollated = _isCollated;
		printProps._rangeStart = _rangeStart;
		printProps._rangeEnd = _rangeEnd;
		printProps._isReadOnly = _isReadOnly;	// no accessor for readOnly.

		return printProps;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.WebSubscriptionDeliveryModeProperties#getMode()
	 */
	public int getMode() {
		// The isLoggable guard avoids building the message when FINE logging is off; 4 must match
		// the first token of saveState.
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASSNAME, "getMode", "Property value", String.valueOf(4));

		return 4;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.WebSubscriptionDeliveryModePrintProperties#getCopies()
	 */
	public int getCopies() {
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASSNAME, "getCopies", "Property value", String.valueOf(_copies));

		return _copies;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.WebSubscriptionDeliveryModePrintProperties#setCopies(int)
	 */
	public void setCopies(int copies) {
		// Any int is accepted, including 0 or a negative count.
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASSNAME, "setCopies", "Property value", String.valueOf(copies));

		_copies = copies;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.WebSubscriptionDeliveryModePrintProperties#setRangeStart(int)
	 */
	public void setRangeStart(int rangeStart) {
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASSNAME, "setRangeStart", "Property value", String.valueOf(rangeStart));

		_rangeStart = rangeStart;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.WebSubscriptionDeliveryModePrintProperties#setRangeEnd(int)
	 */
	public void setRangeEnd(int rangeEnd) {
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASSNAME, "setRangeEnd", "Property value", String.valueOf(rangeEnd));

		_rangeEnd = rangeEnd;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.WebSubscriptionDeliveryModePrintProperties#getRangeStart()
	 */
	public int getRangeStart() {
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASSNAME, "getRangeStart", "Property value", String.valueOf(_rangeStart));

		return _rangeStart;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.WebSubscriptionDeliveryModePrintProperties#getRangeEnd()
	 */
	public int getRangeEnd() {
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASSNAME, "getRangeEnd", "Property value", String.valueOf(_rangeEnd));

		return _rangeEnd;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.WebSubscriptionDeliveryModePrintProperties#isPortrait()
	 */
	public boolean isPortrait() {
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASSNAME, "isPortrait", "Property value", String.valueOf(_isPortrait));

		return _isPortrait;
	}

	/**
	 * usePrintRange always reports false and this setter drops its value; the range fields are
	 * still stored, saved and written by getTransProps regardless.
	 */
	public void setUsePrintRange(boolean printRange) 
	{ 
	}
	
	public boolean usePrintRange() 
	{ 
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.WebSubscriptionDeliveryModePrintProperties#setPortrait(boolean)
	 */
	public void setPortrait(boolean portrait) {
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASSNAME, "setPortrait", "Property value", String.valueOf(portrait));

		_isPortrait = portrait;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.WebSubscriptionDeliveryModePrintProperties#isCollated()
	 */
	public boolean isCollated() {
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASSNAME, "isCollated", "Property value", String.valueOf(_isCollated));

		return _isCollated;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.WebSubscriptionDeliveryModePrintProperties#setCollate(boolean)
	 */
	public void setCollate(boolean collate) {
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASSNAME, "setCollate", "Property value", String.valueOf(isCollated()));

		_isCollated = collate;
	}

	public String getExpiration(){
		return null;
	}

	public void setExpiration(String time){
	}
	public String getExpirationTimeZone(){
		return null;
	}
	public void setExpirationTimeZone(String time,String id){
	}
	public String getContactSecurity(){
		return null;
	}
	public void setContactSecurity(String option){
	}

	/**
	 * With 2 copies, collated, landscape and range 1 to 5 this gives NumberOfCopies="2"
	 * Collate="yes" Orientation="Landscape" PrintRangeMin="1" PrintRangeMax="5".
	 */
	String getTransProps(){
		StringBuffer sb = new StringBuffer();
		sb.append( "NumberOfCopies=\"" );
		sb.append( _copies );
		sb.append( "\" Collate=\"" );
		sb.append( _isCollated ? "yes" : "no" );
		sb.append( "\" Orientation=\"" );
		sb.append( _isPortrait ? "Portrait" : "Landscape" );
		sb.append( "\" PrintRangeMin=\"");
		sb.append( _rangeStart );
		sb.append( "\" PrintRangeMax=\"");
		sb.append( _rangeEnd );
		sb.append('\"');

		return sb.toString();

	}

	void restoreTransProps(String transProps){
		// Each numeric key is parsed separately. Integer.parseInt throws NumberFormatException for
		// a missing (null) or non-numeric value, and the catch keeps the current value; for
		// example, a missing NumberOfCopies leaves a fresh object at 1.
		Properties props = PrintTransPropsParser.getProperties( transProps );
		try{
			setCopies( Integer.parseInt(props.getProperty( "NumberOfCopies")));
		}catch(NumberFormatException e){
		}
		// Only the exact string yes turns collation on; a missing key or Yes with a capital gives
		// false.
		setCollate( "yes".equals( props.getProperty( "Collate" ) ) );
		// Portrait unless the value is exactly Landscape, so a missing or unknown Orientation
		// gives portrait.
		setPortrait( !"Landscape".equals( props.getProperty( "Orientation" ) ) );
		try{
			setRangeStart( Integer.parseInt(props.getProperty( "PrintRangeMin")));
		}catch(NumberFormatException e){
		}
		try{
			setRangeEnd( Integer.parseInt(props.getProperty( "PrintRangeMax")));
		}catch(NumberFormatException e){
		}

	}


	/* (non-Javadoc)
	 * @see com.ralrerix.utils.serialization.Persistable#saveState(int)
	 */
	public String saveState(int iFlagValues) {
		return saveState();
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.utils.serialization.Persistable#saveState()
	 */
	public String saveState() {
		// The tokens are mode 4, copies, collated, portrait, range start and range end;
		// restoreState reads them in this exact order, so a new field must be added at the same
		// place in both methods.
		FlatStateSerializer fss = new FlatStateSerializer();

		fss.addInt(4);
		fss.addInt(_copies);
		fss.addBoolean(_isCollated);
		fss.addBoolean(_isPortrait);
		fss.addInt(_rangeStart);
		fss.addInt(_rangeEnd);

		return fss.getState();
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.utils.serialization.Persistable#restoreState(java.lang.String)
	 */
	public boolean restoreState(String strState) {
		// There is no catch here, so an exception from the tokenizer reaches the caller instead of
		// becoming false. Fields read before the failure keep their new values, and true is
		// returned whenever all reads finish.
		FlatStateTokenizer fst = new FlatStateTokenizer(strState);
		fst.nextInt();	// not used;
		_copies = fst.nextInt();
		_isCollated = fst.nextBoolean();
		_isPortrait = fst.nextBoolean();
        _rangeStart = fst.nextInt();
        _rangeEnd = fst.nextInt();
		return true;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.utils.serialization.Persistable#saveState(java.lang.StringBuffer, int, int)
	 */
	public void saveState(StringBuffer buffer, int flags, int depth)
			throws UnsupportedOperationException {
		saveState(buffer, flags);
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.utils.serialization.Persistable#saveState(java.lang.StringBuffer, int)
	 */
	public void saveState(StringBuffer buffer, int flags)
			throws UnsupportedOperationException {
		// A null buffer is skipped without error.
		if (buffer != null) {
			buffer.append(saveState());
		}
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.utils.serialization.Persistable#restoreState(com.ralrerix.utils.xml.SAXSupport, java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	public boolean restoreState(SAXSupport support, String ns, String tag,
			String name, Attributes attributes) {
		// Restoring from SAX XML always throws; only the flat string form is supported.
		throw new UnsupportedOperationException();
	}

	/**
	 * Always 0, whatever was passed to setExecutionFlags.
	 */
	public int getExecutionFlags()
	{
		return 0;
	}
	
	public void setExecutionFlags(int iExeceFlags){
	}
}
