/*
 * Creates RWExportSettingsImpl objects through one lazily created shared factory. One path takes
 * an execution mode directly, another first maps an export format number to an execution mode, and
 * a third copies an existing settings object.
 */
package com.ralrerix.web.objects;

import com.ralrerix.web.objects.rw.RWInstance;

final class RWExportSettingsFactory {
	private static RWExportSettingsFactory _theInstance;
	
	/**
	 * Synchronized so that concurrent first calls create only one factory; every later call
	 * returns that same object.
	 */
	static synchronized RWExportSettingsFactory getInstance()	{
		if(_theInstance == null)	{
			_theInstance = new RWExportSettingsFactory();
		}
		
		return _theInstance;
	}
	
	private RWExportSettingsFactory() {
		super();
	}

	RWExportSettingsImpl createNewExportSettingsByExecutionMode(int mode, WebIServerSession session, RWInstance rwi) {
		RWExportSettingsImpl settings = new RWExportSettingsImpl(session, rwi);
		settings.setExecutionMode(mode);
		return settings;
	}

	// maps an export format to the matching export execution mode
	RWExportSettingsImpl createNewExportSettingsByExportFormat(int type, WebIServerSession session, RWInstance rwi) {
		RWExportSettingsImpl settings;
		// Format 1 gives mode 4, format 2 gives mode 3, and formats 4 and 7 to 11 give mode 2; any
		// other format, such as 3, throws.
		switch(type) {
		case 1:
			settings = createNewExportSettingsByExecutionMode(4, session, rwi);
			
			break;
		case 2:
			settings = createNewExportSettingsByExecutionMode(3, session, rwi);
			
			break;
		case 4:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
			settings = createNewExportSettingsByExecutionMode(2, session, rwi);
			
			break;
		default:
			throw new IllegalArgumentException("Invalid execution mode " + type); //$NON-NLS-1$
		}			
		
		return settings;
	}

	RWExportSettingsImpl copySettings(RWExportSettingsImpl source){
		RWExportSettingsImpl dest = null;
		if(source != null) {
			// A null source returns null. The copy shares the source's session and instance, and
			// copyTo then overwrites the other fields.
			dest = createNewExportSettingsByExecutionMode(source.getExecutionMode(), source.session, source.rwi);
			source.copyTo(dest);			
		}
		
		return dest;
	}

}
