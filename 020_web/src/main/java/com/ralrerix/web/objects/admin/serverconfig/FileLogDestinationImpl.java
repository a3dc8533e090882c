package com.ralrerix.web.objects.admin.serverconfig;

import com.ralrerix.utils.xml.XMLBuilder;

import java.util.List;

/**
 * A log destination written to a file (the diagnostics and performance log types), with the
 * largest size of its file (max_size; -1 when not given). A changed size puts the destination on
 * the owner's list of destinations to update.
 */
class FileLogDestinationImpl extends LogDestinationImpl {
	private int maxFileSize;
	private List addUpdateList;

	FileLogDestinationImpl(String name, int type, boolean existing, List addUpdateList) {
		this(name, type, -1, existing, addUpdateList);
	}

	FileLogDestinationImpl(String name, int type, int maxFileSize, boolean existing, List addUpdateList) {
		super(name, type, existing);
		this.maxFileSize = maxFileSize;
		this.addUpdateList = addUpdateList;
	}

	int getMaxFileSize() {
		return maxFileSize;
	}

	void setMaxFileSize(int maxFileSize) {
		this.maxFileSize = maxFileSize;
		if (!addUpdateList.contains(this)) {
			addUpdateList.add(this);
		}
	}

	void addDestinationSpecificAttributes(XMLBuilder builder) {
		if (maxFileSize >= 0) {
			builder.addAttribute("max_size", maxFileSize);
		}
	}
}
