/*
 * Adds a collate-option switch to the file widget contract.
 */
package com.ralrerix.web.app.transforms;

interface SubscriptionPrintWidget extends SubscriptionFileWidget {
	void showCollateOption(boolean bool);
}
