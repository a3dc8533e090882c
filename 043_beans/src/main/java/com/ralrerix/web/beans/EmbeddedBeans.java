/*
 * Lazily builds and caches the WebBeans for the units of the instance held by an RWBeanImpl.
 * Definition beans are kept per unit key, each in an entry with a list of data beans. The data
 * list is filled on first request from the RWUnits found in the instance data for that key. Each
 * data bean is also registered by the identity of its RWUnit, so it can be looked up from the unit
 * object. clear() drops both caches so beans are rebuilt on the next request.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.rw.RWGridGraphObject;
import com.ralrerix.web.objects.rw.RWObject;
import com.ralrerix.web.objects.rw.RWUnit;
import com.ralrerix.web.objects.rw.RWUnitDef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class EmbeddedBeans {

	private RWBeanImpl _rwBean;

	/**
	 * Map defined definition WebBeans. Key is the descriptor, value an
	 * EmbeddedEntry.
	 */
	private Map _beans = new HashMap(); // key=descriptor,value=EmbeddedEntry

	/**
	 * Map of WebBeans defining the data of a RWData instance. Key is a RWUnit,
	 * value a WebBean.
	 */
	private Map _unitWebBean = new IdentityHashMap(); // key=RWUnit,value=WebBean

	/**
	 * Pairs one definition bean with the data beans generated for the same key. The data list is
	 * filled in place by the enclosing class.
	 */
	static class EmbeddedEntry {
		private final WebBean _definition;

		private List _dataBeans;

		EmbeddedEntry(WebBean bean) {
			_definition = bean;
		}

		WebBean getDefinition() {
			return _definition;
		}

		List/* <WebBean> */getData() {
			// The list is created on first access, so callers get a live list they can append to.
			if (_dataBeans == null) {
				_dataBeans = new ArrayList();
			}
			return _dataBeans;
		}

		ViewBean getData(int index) {
			// Throws ClassCastException if the stored bean is not a ViewBean.
			return (ViewBean) getData().get(index);
		}

		int getDataSize() {
			return getData().size();
		}
	}

	EmbeddedBeans(RWBeanImpl rwBean) {
		_rwBean = rwBean;
	}

	/**
	 * Get the instance defining a component given its Key
	 */
	WebBean getDefinition(String key) {
		// An empty or null key yields null here, whereas getPopulatedData throws for it.
		if (StringUtils.isEmpty(key)) {
			return null;
		}

		EmbeddedEntry entry = getCreateDefinitionEntry(key);
		return (entry != null) ? entry.getDefinition() : null;
	}

	/**
	 * Get a list of the data item(s) described by the definition with the given key.
	 */
	List/* <WebBean> */getPopulatedData(String key) {

		if (StringUtils.isEmpty(key)) {
			throw new MSTRUncheckedException("Key must not be empty");
		}

		EmbeddedEntry entry = getCreateDefinitionEntry(key);

		if (entry == null) {
			throw new MSTRUncheckedException("No definition corresponding to key '" + key + "'");
		}

		List/* <WebBean> */beans = entry.getData();

		// On demand generate beans
		if (beans.isEmpty()) {
			try {
				// When the instance or its data is absent, the list stays empty and generation is
				// tried again on the next call.
				if (_rwBean.getRWInstance() != null && _rwBean.getRWInstance().getData() != null) {
					convertRWUnits2WebBeans(key, beans);
				}

			} catch (Exception e) {
				// Every failure, checked or not, reaches the caller as an MSTRUncheckedException.
				throw new MSTRUncheckedException(e);
			}
		}

		return beans;
	}

	private void convertRWUnits2WebBeans(String key, List/* <WebBean> */beans) throws WebObjectsException, WebBeanException {
		List/* <RWUnit> */units = _rwBean.getRWInstance().getData().findUnits(key);
		for (Iterator it = units.iterator(); it.hasNext();) {
			RWUnit unit = (RWUnit) it.next();
			WebBean bean = createDataWebBean(unit);                        
			// IdentityHashMap compares keys by reference, so a later lookup must pass this same
			// RWUnit object; an equal but distinct unit finds nothing.
			_unitWebBean.put(unit, bean); // Register the WebBean for later lookup
			beans.add(bean);
		}

	}

	private WebBean createDataWebBean(RWUnit unit) {
		// Only unit type 52 is mapped; any other type throws IllegalArgumentException, which
		// getPopulatedData wraps.
		switch (unit.getDefinition().getType()) {
			case 52: { // grid/graph unit
				RWGridGraphObject grid = (RWGridGraphObject) unit;
				return _rwBean.new RWDataViewBean(grid);
			}

		}
		throw new IllegalArgumentException("No corresponding WebBean available for " + unit);
	}

	ViewBean getViewBean(RWObject rwObject) throws IllegalArgumentException, IllegalStateException {
		// Throws ClassCastException if the bean found is not a ViewBean.
		return (ViewBean) getDataBean(rwObject);
	}

	WebBean getDataBean(RWUnit rwObject) throws IllegalArgumentException, IllegalStateException {
		if (rwObject == null) {
			throw new IllegalArgumentException("Missing RWObject");
		}

		WebBean bean = (WebBean) _unitWebBean.get(rwObject);
		if (bean == null) {
			// On demand generate the beans
			getPopulatedData(rwObject.getDefinition().getKey());
			bean = (WebBean) _unitWebBean.get(rwObject);
		}

		// Null when the unit was not among the beans generated for its definition key.
		return bean;
	}

	void clear() {
		_beans.clear();
		_unitWebBean.clear();
	}

	private EmbeddedEntry putDefinition(String key) {
		try {
			WebBean webBean = createDefinitionWebBean(key);

			if (webBean != null) {
				EmbeddedEntry entry = new EmbeddedEntry(webBean);
				// Only non-null beans are cached. A key with no definition is looked up again, and
				// misses again, on every call.
				_beans.put(key, entry);
				return entry;
			}
		} catch (MSTRCheckedException e) {
			// This catch must come before the general one, so that checked exceptions from this
			// library are rewrapped without being logged.
			throw new MSTRUncheckedException(e);
		} catch (Exception e) {
			MSTRUncheckedException mce = new MSTRUncheckedException(e);
			// Other failures are logged as severe before being rethrown wrapped.
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "putDefinition", "EXCEPTION", mce);
			throw mce;
		}

		return null;  
	}
	
	private final static String CLASS_NAME = "com.ralrerix.web.beans.EmbeddedBeans";

	private EmbeddedEntry getCreateDefinitionEntry(String key) {
		EmbeddedEntry entry = (EmbeddedEntry) _beans.get(key);

		if (entry == null) {
			// The first request for a key creates the entry; later requests reuse it.
			entry = putDefinition(key);
		}

		return entry;
	}

	private WebBean createDefinitionWebBean(String key) throws WebObjectsException, WebBeanException {
		if (_rwBean.getRWInstance() != null && _rwBean.getRWInstance().getDefinition() != null) {
			// Searches the whole instance definition for the key.
			RWUnitDef uDef = _rwBean.getRWInstance().getDefinition().findUnitAnywhere(key);
			if (uDef != null) {
				switch (uDef.getType()) {
					case 52: // grid/graph unit
						return _rwBean.new RWDefinitionViewBean(uDef.getKey());
				}
			}
		}

		// Null when the instance or its definition is missing, the key is not found, or the unit
		// type is not 52.
		return null;
	}
}
