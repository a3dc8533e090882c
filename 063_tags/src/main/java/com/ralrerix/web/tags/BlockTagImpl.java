/*
 * Plain tag built with TagImpl's no-argument constructor and flagged dynamic.
 */
package com.ralrerix.web.tags;

class BlockTagImpl extends TagImpl {

	BlockTagImpl() {
		setDynamicInternal( true);
	}

}
