package com.ralrerix.web.config;

import com.ralrerix.utils.CustomizationInfo;
import com.ralrerix.utils.GenericJsonGenerator;
import com.ralrerix.utils.ObjectRegistry;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.config.AbstractConfigurationElementList;
import com.ralrerix.utils.config.ConfigException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.objects.WebIServerSession;

import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.function.BiFunction;

import org.w3c.dom.Node;

/**
 * Represents a Visualizations element in the configuration
 *
 */
public class Visualizations extends AbstractConfigurationElementList {
	
	// Class name for logger
	private static final String CLASS_NAME = "com.ralrerix.web.config.Visualizations";
	
	public static final String NODE_VISUALIZATIONS = "visualizations";
	
	private VisualizationList _allVisualizationsList = null;
	private VisualizationList _allWebVisualizationsList = null;
	private HashMap<String, GenericJsonGenerator> _allVisListJson = null;

	
	/**
	 * Visualizations constructor
	 */
	public Visualizations() {
		setNodeName(NODE_VISUALIZATIONS);
		registerElementInList("visualization-list", VisualizationList.class);
		// Each new instance is bound under the same registry name, so the most recently built
		// instance is the one that stays registered.
		ObjectRegistry.getInstance().bind(NODE_VISUALIZATIONS, this);
	}
	
	/**
	 * Visualizations constructor
	 */
	public Visualizations(Node node) {
		this();
		initFromXML(node);
	}
	
	public String getNodeName() {
		return NODE_VISUALIZATIONS;
	}
	
	protected void initFromFile(String fileName, CustomizationInfo customInfo) throws ConfigException {
		// A customization's copy of the file (a plug-in's) replaces or adds visualizations; every
		// visualization object present after its load and not before comes from the plug-in.
		Set<Visualization> loaded = null;
		if (customInfo != null) {
			loaded = Collections.newSetFromMap(new IdentityHashMap<Visualization, Boolean>());
			collectVisualizations(loaded);
		}
		super.initFromFile(fileName, customInfo);
		if (loaded != null) {
			Set<Visualization> current = Collections.newSetFromMap(new IdentityHashMap<Visualization, Boolean>());
			collectVisualizations(current);
			for (Visualization vis : current) {
				if (!loaded.contains(vis)) {
					vis.setCustomized(true);
				}
			}
		}

		// The merged lists and the JSON cache are built lazily from the loaded entries. They are
		// dropped after every reload so the next read rebuilds them from the new configuration.
		clean();
	}

	private void collectVisualizations(Set<Visualization> visualizations) {
		for (int i = 0; i < size(); i++) {
			VisualizationList currentList = getVisualizationList(i);
			for (int j = 0; j < currentList.size(); j++) {
				visualizations.add(currentList.getVisualization(j));
			}
		}
	}

	private void clean() {
		_allVisualizationsList = null;
		_allWebVisualizationsList = null;
		_allVisListJson = null;
	}

	/**
	 * Returns a list of Visualizations selected from the full list with names in the provided array
	 * @param names The names of the selected Visualizations
	 * @return	A list of Visualizations
	 */
	public VisualizationList getVisualizationListFromNames(String[] names) {
		VisualizationList list = new VisualizationList();
		if (names != null) {
			for (int i = 0; i < names.length; i++) {
				// Names are looked up among Web visualizations only. Null names and unknown names
				// are skipped, so the result may hold fewer entries than names given, and none
				// when names is null.
				Visualization vis = getAllWebVisualizations().getVisualization(names[i]);
				if (vis != null) {
					list.put(names[i], vis);
				}
			}
		}
		
		return list;
	}
	
	/**
	 * Returns all the visualizations
	 * @return A list of all the visualizations present in the configuration
	 */
	public VisualizationList getAllVisualizations() {
		// This is built once and kept until clean(). Entries are keyed by visualization key, so a
		// later list overrides an earlier one with the same key.
		if (_allVisualizationsList == null) {
			_allVisualizationsList = new VisualizationList();
			
			for (int i = 0; i < size(); i++) {
				VisualizationList currentList = getVisualizationList(i);
				for (int j = 0; j < currentList.size(); j++) {
					Visualization currentVis = currentList.getVisualization(j);
					String key = currentVis.getKey().toString();
					_allVisualizationsList.put(key, currentVis);
				}
			}
		} 
		return _allVisualizationsList;
	}
	
	/**
	 * Gets all the visualizations, skipping the ones explicitly marked  as not available in web
	 * @return A VisualizationList containing all the visualizations to be shown under Web
	 */
	public VisualizationList getAllWebVisualizations() {
		if (_allWebVisualizationsList == null) {
			_allWebVisualizationsList = new VisualizationList();
			
			for (int i = 0; i < size(); i++) {
				VisualizationList currentList = getVisualizationList(i);
				// Whole lists marked as hidden in Web are skipped. Visualizations inside a shown
				// list are added whatever their own showInWeb flag says.
				if (currentList.getShowInWeb()) {
					for (int j = 0; j < currentList.size(); j++) {
						Visualization currentVis = currentList.getVisualization(j);
						String key = currentVis.getKey().toString();
						_allWebVisualizationsList.put(key, currentVis);
					}
				}
			}
		} 
		return _allWebVisualizationsList;
	}
	
	/**
	 * Checks if any visualization of this list is valid for the given definition flags and view mode and is shown in web
	 * @param defFlags The definition flags
	 * @param viewMode The view mode
	 * @param visualizationList The list of visualizations to be checked
	 * @param session The session
 	 * @return True if the visualizations are available, false otherwise
	 */
	public static boolean areVisualizationsAvailable(int defFlags, int viewMode, VisualizationList visualizationList, WebIServerSession session) {
		if (visualizationList != null) {
			for (int i = 0; i < visualizationList.size(); i++) {
				Visualization vis = visualizationList.getVisualization(i);
				// Returns true when the first visualization is both valid for the mode and flags
				// and shown in Web. A null list gives false.
				if (vis.isValid(viewMode, defFlags, session)) {
					if (vis.getShowInWeb()) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * @deprecated
	 */
	@Deprecated
	public VisualizationList getAllVisualizations(int scope) {
		VisualizationList vizs = new VisualizationList();
		VisualizationList temp = getAllVisualizations();
		for (int i = 0; i < temp.size(); i++) {
			Visualization o = temp.getVisualization(i);
			// A visualization is kept when it shares at least one bit with scope. For example,
			// scope 3 keeps visualizations with scope 1, 2 or 3, and scope 0 keeps none.
			if ((scope & o.getScope()) != 0) {
				vizs.put(o.getKey().toString(), o);
			}
		}
		return vizs;	
	}

	/**
	 * Gets a VisualizationList entry by position
	 */
	public VisualizationList getVisualizationList(int i) {
		return (VisualizationList) get(i);
	}
	
	/**
	 * Gets a VisualizationList (from the stored ViewModes) entry by key
	 */
	public VisualizationList getVisualizationList(Object key) {
		return (VisualizationList) get(key);
	}
	
	/**
	 * Gets a VisualizationList entry for the specified view mode
	 * @param mode JUST ONE OF THE Constants.VIEW_MODEs
	 */
	public VisualizationList getVisualizationListForViewMode(int mode) {
		return getVisualizationList(getVisualizationListName(mode));
	}
	
	public String getVisualizationListName(int mode) {
		for (int i = 0; i < size(); i++) {
			VisualizationList visList = getVisualizationList(i);
			if (visList.getViewMode() == mode) {
				return visList.getName();
			}
		}
		
		// When no list has this view mode, the empty name is returned and passed to the keyed
		// lookup.
		return "";
	}
	
	/**
	 * @deprecated
	 */
	@Deprecated
	public String getAllVisualizationsJson(Messages mojoCaptions) {
		return generateAllVisualizationsJson(mojoCaptions).toString();
	}
	
	/**
	 * Generate JSON for all visualizations, cached per locale
	 */
	public GenericJsonGenerator generateAllVisualizationsJson(Messages mojoCaptions) {
		String locale = mojoCaptions.getLocaleId();
		GenericJsonGenerator json = null;
		// The cache is keyed by the locale id from the captions, because descriptors resolved
		// through descriptorId depend on the locale. Two requests with the same locale share one
		// generator.
		if (_allVisListJson == null || _allVisListJson.get(locale) == null) {
			// Only a successful run stores its generator. On failure the partial JSON is still
			// returned to the caller, but the callback logs the error and leaves the cache as it
			// was.
			json = generateVisualizationsJson(mojoCaptions, getAllVisualizations(), (jgen, success) -> {
				if (success) {
					if (_allVisListJson == null)
						_allVisListJson = new HashMap<>();
					_allVisListJson.put(locale, jgen);
					return true;
				}
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "generateAllVisualizationsJson", "Cache cleared due to error encountered");
				return false;
			});
		} else {
			json = _allVisListJson.get(locale);
		}
		
		return json;
	}
	
	/**
	 * Private method to generate visualizations in JSON format
	 * 
	 * @param cacheMethod called with the result and whether generation succeeded
	 */
	private GenericJsonGenerator generateVisualizationsJson(Messages mojoCaptions, VisualizationList vizList, BiFunction<GenericJsonGenerator, Boolean, Boolean> cacheMethod) {
		boolean success = true;
		GenericJsonGenerator json = new GenericJsonGenerator();
		try {
			for (int i = 0; i < vizList.size(); i++) {
				Visualization viz = vizList.getVisualization(i);
				GenericJsonGenerator visNode = new GenericJsonGenerator();
				
				String descriptor = viz.getDescriptor();
				String descriptorId = viz.getDescriptorId();
				// A non-empty descriptorId replaces the plain descriptor with its localized
				// caption.
				if (StringUtils.isNotEmpty(descriptorId)) {
					descriptor = mojoCaptions.getString(descriptorId);
				}

				visNode.setProperty("d", descriptor);
				visNode.setProperty("vm", viz.getViewMode());
				String midprops = viz.getIncludeMDProperties();
				// Property "ip" is left out when the value is "0". A null value is not "0", so it
				// is still written.
				if (!("0".equals(midprops))) {
					visNode.setProperty("ip", midprops);
				}
				
				// The entry is keyed by style name, so two visualizations with the same style name
				// leave only the later one's node. Properties set after this line still reach the
				// stored node.
				json.setProperty(viz.getStyleName(), visNode);
				
				String image = viz.getImage();
				if (StringUtils.isNotEmpty(image)) {
					visNode.setProperty("im", image);
				}
				if (!viz.getShowInWeb()) {
					visNode.setProperty("sw", "0");
				}

				visNode.setProperty("id", viz.getId());
			}
		} catch (Exception e) {
			success = false;
		} finally {
			// This runs in finally, so the callback sees every outcome. Success is false when any
			// visualization throws, and then json holds the entries written before the failure.
			cacheMethod.apply(json, success);
		}
		
		return json;
	}
	
	/**
	 * Generates the visualizations Json without using any caching method
	 * 
	 * @return A GenericJsonGenerator
	 */
	public GenericJsonGenerator generateVisualizationsJson(Messages mojo, VisualizationList vizList) {
		// Callback that does nothing
		BiFunction<GenericJsonGenerator, Boolean, Boolean> cacheMethod = (json, success) -> false;
		
		return generateVisualizationsJson(mojo, vizList, cacheMethod);
	}
}
