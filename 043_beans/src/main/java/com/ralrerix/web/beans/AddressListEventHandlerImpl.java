/*
 * Routes address-list request events to handler methods that read event arguments by numeric ID
 * and update the bean. processRequest stores the keys, fetches the bean and the event, then
 * dispatches on the event ID. Each handler reads its arguments through the shared event field, so
 * that field must be set before any handler runs. Object-layer and bean exceptions are rewrapped
 * as WebException, and entry and exit are logged at FINE. Saving either selects or creates the
 * active address, fills in its fields, then saves the bean.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSubscriptionAddress;
import com.ralrerix.web.objects.WebSubscriptionDevice;

import java.util.StringTokenizer;

class AddressListEventHandlerImpl extends SysEventHandler implements EnumAddressListBeanEvents {
	private AddressListBean _ab = null;
	private WebEvent event;
	private RequestKeys keys;
	private static final String CLASSNAME = "com.ralrerix.web.beans.AddressListEventHandlerImpl";

	AddressListEventHandlerImpl() {
		// The handler type 64 is the same number that prefixes every event ID in the switch below.
		this.setHandlerType(64);
	}

	public boolean processRequest(RequestKeys keys) throws WebException {
		boolean ret = false;
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASSNAME, "processRequest", new Object[] { keys });
		try {
			this.keys = keys;
			try {
				_ab = (AddressListBean) this.getWebComponent();
				// The bean is checked before the keys, so a missing bean is reported even when
				// keys is also null.
				if (_ab == null) {
					WebException we = new WebException(
							"There is no AddressListBean assciated with this event handler");
					Log.logger.logp(Level.SEVERE, CLASSNAME, "processRequest", "EXCEPTION", we);
					throw we;
				}
				if (keys == null) {
					WebException we = new WebException("Illegal Argument: null RequestKeys object.");
					Log.logger.logp(Level.SEVERE, CLASSNAME, "processRequest", "EXCEPTION", we);
					throw we;
				}
				event = getWebEvent(keys);
				// When the keys carry no event for this handler, the method returns false without
				// throwing, and the finally block still logs the exit with false.
				if (event == null) {
					return false;
				}
				int eid = event.getID();
				switch (eid) {
				case 64001:
					ret = handleSaveAddress();
					break;
				case 64002:
					ret = handleDeleteAddresses();
					break;
				case 64003:
					ret = handleSortAddress();
					break;
				case 64004:
					ret = handleCreateNewAddress();
					break;
				case 64005:
					ret = handleInitAddressInfo();
					break;
				case 64006:
					ret = handleChangeDefault();
					break;
				case 64007:
					ret = handleCancel();
					break;
				// Any other ID is logged at SEVERE and thrown instead of returning false, so an
				// unrecognised event fails the whole request.
				default:
					WebException we = new WebException("Not yet implemented handling the event of id ." + eid);
					Log.logger.logp(Level.SEVERE, CLASSNAME, "processRequest", "EXCEPTION", we);
					throw we;
				}
			} catch (WebObjectsException e) {
				throw new WebException(e);
			} catch (WebBeanException e) {
				throw new WebException(e);
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASSNAME, "processRequest", String.valueOf(ret));
		}
		return ret;
	}

	private boolean handleCreateNewAddress() throws WebBeanException {
		boolean ret = false;
		try {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering(CLASSNAME, "handleCreateNewAddress");

			// The delivery mode argument is applied to the bean before getNewAddress is called.
			setDeliverMode();
			_ab.getNewAddress();
			ret = true;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "handleCreateNewAddress", String.valueOf(ret));
			}
		}
		return ret;
	}

	private boolean handleInitAddressInfo() throws WebBeanException, WebException {
		boolean ret = false;
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, "handleInitAddressInfo");
			}
			String activeIDStr = getArgumentValue(64006);
			// The ID is checked under the argument name the event reports before the bean switches
			// to that address.
			validateRequiredArgument(event.getArgumentName(64006),
					activeIDStr);
			_ab.setActiveAddress(activeIDStr);
			ret = true;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "handleInitAddressInfo", String.valueOf(ret));
			}
		}
		return ret;
	}

	private boolean handleCancel() throws WebBeanException, WebException {
		boolean ret = false;
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, "handleCancel");
			}
			_ab.cancel();
			ret = true;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "handleCancel", String.valueOf(ret));
			}
		}
		return ret;
	}

	private boolean handleChangeDefault() throws WebBeanException, WebObjectsException, WebException {
		boolean ret = false;
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, "handleChangeDefault");
			}
			String activeIDStr = getArgumentValue(64006);
			validateRequiredArgument(event.getArgumentName(64006),
					activeIDStr);
			((AddressListBeanImpl) _ab).changeDefaultAddress(activeIDStr);
			ret = true;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "handleChangeDefault", String.valueOf(ret));
			}
		}
		return ret;
	}

	private boolean handleDeleteAddresses() throws WebBeanException, WebException {
		boolean ret = false;
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, "handleDeleteAddresses");
			}
			String deleteList = getArgumentValue(64009);
			validateRequiredArgument(event.getArgumentName(64009), deleteList);
			// For "a,b", address a is made active and deleted, then b. StringTokenizer merges
			// adjacent commas, so "a,,b" also deletes exactly two addresses.
			StringTokenizer st = new StringTokenizer(deleteList, ",");
			while (st.hasMoreTokens()) {
				String next = st.nextToken();
				_ab.setActiveAddress(next);
				_ab.delete();
			}
			ret = true;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "handleDeleteAddresses", String.valueOf(ret));
			}
		}
		return ret;
	}

	private boolean handleSortAddress() {
		boolean ret = false;
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, "handleSortAddress");
			}

			String field = getArgumentValue(64007);
			String sort = getArgumentValue(64008);

			// A non-numeric field is skipped silently and the sort order is still applied. A
			// missing field or order leaves that setting as it was.
			if (field != null) {
				try {
					int fieldVal = Integer.parseInt(field);
					_ab.setSortField(fieldVal);
				} catch (NumberFormatException nfe) {
				}
			}

			if (sort != null) {
				// Only "1" sets ascending. Any other present value, such as "0", sets descending.
				if ("1".equals(sort)) {
					_ab.setSortAscending(true);
				} else {
					_ab.setSortAscending(false);
				}
			}
			ret = true;
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASSNAME, "handleSortAddress", String.valueOf(ret));
		}
		return ret;
	}

	private boolean handleSaveAddress() throws WebObjectsException, WebBeanException {
		boolean ret = false;
		try {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering(CLASSNAME, "handleSaveAddress");

			String name = getArgumentValue(64001);
			String pin = getArgumentValue(64004);
			String window = getArgumentValue(64003);
			String isDefault = getArgumentValue(64005);
			String addressName = getArgumentValue(64010);
			String activeIDStr = getArgumentValue(64006);

			// A missing or empty ID keeps whatever address is already active. If none is active, a
			// new address is created below.
			if (activeIDStr != null && activeIDStr.length() > 0) {
				_ab.setActiveAddress(activeIDStr);
			}
			WebSubscriptionAddress wsa = _ab.getActiveAddress();
			if (wsa == null) {
				setDeliverMode();
				wsa = _ab.getNewAddress();
			}

			// The value and the name are set even when their arguments are null, unlike the PIN
			// and window, which are only set when present.
			wsa.setValue(name);
			setDeviceForAddress(wsa);
			wsa.setName(addressName);

			if (pin != null) {
				wsa.setPIN(pin);
			}
			if (window != null) {
				wsa.setDeliveryWindow(window);
			}
			if (isDefault != null) {
				// Only "1" marks the address as default. Other values never clear an existing
				// default.
				if ("1".equals(isDefault)) {
					wsa.setDefault();
				}
			}
			_ab.save();
			ret = true;
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASSNAME, "handleSaveAddress", String.valueOf(ret));
		}
		return ret;
	}

	private void setDeviceForAddress(WebSubscriptionAddress wsa) throws WebBeanException {

		String deviceId = this.getArgumentValue(64002);

		// This runs on every save, so on the new-address path the delivery mode is applied a
		// second time.
		setDeliverMode();
		if (StringUtils.isNotEmpty(deviceId)) {
			SimpleList devices = _ab.getAvailableDevices();
			if (devices != null) {
				// The first device whose ID equals the argument is assigned. If nothing matches,
				// the list is null, or the ID is empty, the address keeps its current device.
				for (int i = 0; i < devices.size(); i++) {
					WebSubscriptionDevice tempDevice = (WebSubscriptionDevice) devices.item(i);
					if (tempDevice.getID().equals(deviceId)) {
						wsa.setDevice(tempDevice);
						return;
					}
				}
			}
		}
	}

	private void setDeliverMode() {
		String delyMode = this.getArgumentValue(64011);
		if (StringUtils.isNotEmpty(delyMode)) {
			// A non-numeric mode makes parseInt throw NumberFormatException. That exception is not
			// caught here and is not among those processRequest rewraps.
			_ab.setDeliveryMode(Integer.parseInt(delyMode));
		}
	}

	private String getArgumentValue(int argId) {
		// This relies on the event field that processRequest sets before dispatching.
		return event.getArgumentValue(argId);
	}

	public Class getSupportedWebComponentType() {
		// This names AddressListBean as the component type, the same type processRequest casts
		// getWebComponent to.
		return AddressListBean.class;
	}
}
