/*
 * Keeps the column-width switch for a report instance and turns it into result flags; enabling it
 * also flushes the owner's user cache and puts ColumnWidthProperties in the owner's property-set
 * filter.
 */
package com.ralrerix.web.objects;

class WebResultSettingsImpl implements WebResultSettings {
	private WebReportInstanceImpl ownerInstance;

	private boolean columnWidthEnabled;

	WebResultSettingsImpl(WebReportInstanceImpl ownerInstance) {
		this.ownerInstance = ownerInstance;
		this.columnWidthEnabled = false;
	}
	
	public boolean getColumnWidthEnabled() {
		return columnWidthEnabled;
	}

	public void setColumnWidthEnabled(boolean enable) {
		if (enable) {
			this.columnWidthEnabled = enable;
			ownerInstance.flushUserCache();
			enableColumnWidthProperties();
		}
		else {
			this.columnWidthEnabled = enable;
		}
	}

	/**
	 * Bit 1 follows columnWidthEnabled and bit 2 is always set, so this returns 3 when enabled and
	 * 2 when not.
	 */
	int getResultFlags2() {
		int flag = 0;
		if (this.columnWidthEnabled) {
			flag |= 1;
		}
		flag = flag | 2;
		return flag;
	}
	
	private void enableColumnWidthProperties() {
		SimpleList filterList = ownerInstance.getPropertySetFilter(4);
		boolean columnWidthPropertiesExist = false;
		int count = 0;
		while (count < filterList.size()) {
			if ("ColumnWidthProperties".equals((String) filterList.item(count))) {
				columnWidthPropertiesExist = true;
				break;
			}
			count++;
		}
		// The entry is added only when the scan found none, so enabling again leaves a single
		// copy.
		if (!columnWidthPropertiesExist) {
			filterList.add("ColumnWidthProperties");
		}
	}
}
