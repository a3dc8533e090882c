package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;

/**
 * Base implementation of a statement belonging to a schedule.
 */
abstract class WebStatementImpl implements WebStatement {
    private static final String CLASSNAME =
	WebStatementImpl.class.getName();
    /**
     * Type of this statement
     */
    int type = 0;
    
    WebObjectsFactory factory;
    WebScheduleImpl parentSchedule;

    WebStatementImpl(WebObjectsFactory factory, WebSchedule parent) {
	this.factory = factory;
	// The parent must be a WebScheduleImpl, or this cast throws ClassCastException.
	parentSchedule = (WebScheduleImpl) parent;
    }



    /**
     * Not exception-safe: if getObject throws, the source keeps flags 66, and the caller's flags
     * are lost for later loads.
     */
    WebObjectInfo getObjectWithMinInfo(String id, int type,
	    boolean setFlag) throws WebObjectsException {
	WebObjectSource source = factory.getObjectSource();
	int originalFlag = source.getFlags();
	// temporarily load the object with minimal flags, then restore the source's flags
	source.setFlags(66);
	WebObjectInfo info = source.getObject(id, type, setFlag);
	source.setFlags(originalFlag);
	return info;
    }

    /**
     * Same as the three-argument form with setFlag false.
     */
    WebObjectInfo getObjectWithMinInfo(String id, int type)
	    throws WebObjectsException{
	return getObjectWithMinInfo(id, type, false);
    }
    
    /**
     * Returns the statement type.
     *
     * @return statement type
     */
    public int getStatementType() {
	if (Log.logger.isLoggable(Level.FINE)) {
	    Log.logger.logp(Level.FINE, CLASSNAME, "getStatementType",
		"Property value", String.valueOf(type));
	}

	return type;
    }

    /**
     * Returns the string represent this object
     *
     *
     * @return string representation of this object
     */
    public String toString() {
	StringBuffer str = new StringBuffer();
	str.append(" StatementType=").append(type);
	return str.toString();
    }
    
    abstract void copy(WebStatementImpl statement);
    abstract void saveState(XMLBuilder builder, int flag);
    abstract boolean restoreState(SAXSupport support);
    abstract boolean doFlatState(FlatStateSerializer serializer,
	    FlatStateTokenizer flatStateTokenizer);
}
