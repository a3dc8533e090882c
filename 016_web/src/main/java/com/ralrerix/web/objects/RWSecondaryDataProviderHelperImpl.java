package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.objects.rw.RWControl;
import com.ralrerix.web.objects.rw.RWSecondaryDataProviderHelper;
import com.ralrerix.web.objects.rw.RWUnitDef;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Secondary data providers of the units of a document instance. The providers of a unit (a grid
 * or graph feeding a widget with extra data) are the keys of other grids and graphs, kept comma
 * separated in the FormattingWidget/SecondaryDataProviders property of the unit's format 1. The
 * helper also keeps, for every provider, the units it feeds, so that the units reached by a
 * control through secondary providers can be found.
 */
class RWSecondaryDataProviderHelperImpl implements RWSecondaryDataProviderHelper {

    private static final String PROPERTY_SET = "FormattingWidget";
    private static final String PROPERTY = "SecondaryDataProviders";

    private final RWInstanceImpl instance;

    /** provider key to the keys of the units it feeds */
    private final Map<String, Set<String>> dependents = new HashMap<String, Set<String>>();

    RWSecondaryDataProviderHelperImpl(RWInstanceImpl instance) {
        this.instance = instance;
    }

    /**
     * Every grid or graph of the document other than the unit itself.
     */
    public List getAvailableSecondaryProviders(RWUnitDef unitDef) {
        List result = new ArrayList();
        RWDefinitionImpl definition = instance.getDefinitionImpl();
        if (unitDef == null || definition == null)
            return result;
        RWUnitDef[] grids = definition.findUnitsByType(52);
        for (int i = 0; i < grids.length; i++) {
            if (!grids[i].getKey().equals(unitDef.getKey()))
                result.add(grids[i]);
        }
        return result;
    }

    /**
     * The providers kept on the unit that are among the given units (all grids and graphs when
     * null), in the order they are kept.
     */
    public List getSelectedSecondaryProviders(RWUnitDef unitDef, List availableProviders) {
        List result = new ArrayList();
        if (unitDef == null)
            return result;
        if (availableProviders == null)
            availableProviders = getAvailableSecondaryProviders(unitDef);
        List<String> keys = getProviderKeys(unitDef);
        for (int k = 0; k < keys.size(); k++) {
            for (int i = 0; i < availableProviders.size(); i++) {
                RWUnitDef provider = (RWUnitDef) availableProviders.get(i);
                if (keys.get(k).equals(provider.getKey())) {
                    result.add(provider);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * True when the given selection does not hold exactly the providers kept on the unit, in the
     * same order (for example after a provider was removed from the document).
     */
    public boolean haveSelectedSecondaryProvidersChanged(RWUnitDef unitDef, List selectedProviders) {
        if (unitDef == null)
            return false;
        List<String> keys = getProviderKeys(unitDef);
        int selectedCount = selectedProviders == null ? 0 : selectedProviders.size();
        if (keys.size() != selectedCount)
            return true;
        for (int i = 0; i < selectedCount; i++) {
            if (!keys.get(i).equals(((RWUnitDef) selectedProviders.get(i)).getKey()))
                return true;
        }
        return false;
    }

    /**
     * Keeps the given comma separated unit keys as the providers of the unit; the format records
     * the change.
     */
    public void setProviders(RWUnitDef unitDef, String dataSetIds) throws WebObjectsException {
        forget(unitDef.getKey());
        unitDef.getFormat(1).setValue(PROPERTY_SET, PROPERTY, dataSetIds == null ? "" : dataSetIds);
        remember(unitDef);
    }

    /**
     * The keys of the units fed, as secondary providers, by the targets of the control.
     */
    public Set<String> extraKeys(RWControl control) throws WebObjectsException {
        Set<String> result = new LinkedHashSet<String>();
        for (Enumeration targets = control.getTargets(); targets.hasMoreElements();) {
            RWUnitDef target = (RWUnitDef) targets.nextElement();
            Set<String> fed = dependents.get(target.getKey());
            if (fed != null)
                result.addAll(fed);
        }
        return result;
    }

    /**
     * Records the providers of a grid or graph once the document definition is parsed.
     */
    void populate(RWGridGraphDefImpl unit) {
        remember(unit);
    }

    /**
     * Forgets a unit about to be removed, and drops it from the providers of the units it fed.
     */
    void beforeRemove(RWUnitDefImpl unit) {
        String key = unit.getKey();
        forget(key);
        Set<String> fed = dependents.remove(key);
        if (fed == null)
            return;
        RWDefinitionImpl definition = instance.getDefinitionImpl();
        for (Iterator<String> it = fed.iterator(); it.hasNext();) {
            RWUnitDef dependent = definition == null ? null : definition.findUnit(it.next());
            if (dependent == null)
                continue;
            List<String> keys = getProviderKeys(dependent);
            keys.remove(key);
            try {
                dependent.getFormat(1).setValue(PROPERTY_SET, PROPERTY, String.join(",", keys));
            } catch (WebObjectsException e) {
                throw new WebObjectsRuntimeException(e);
            }
        }
    }

    private void remember(RWUnitDef unit) {
        List<String> keys = getProviderKeys(unit);
        for (int i = 0; i < keys.size(); i++) {
            Set<String> fed = dependents.get(keys.get(i));
            if (fed == null) {
                fed = new HashSet<String>();
                dependents.put(keys.get(i), fed);
            }
            fed.add(unit.getKey());
        }
    }

    private void forget(String unitKey) {
        for (Iterator<Set<String>> it = dependents.values().iterator(); it.hasNext();) {
            it.next().remove(unitKey);
        }
    }

    private static List<String> getProviderKeys(RWUnitDef unit) {
        List<String> keys = new ArrayList<String>();
        WebFormat format = unit.getFormat(1);
        String value = format == null ? null : format.getValue(PROPERTY_SET, PROPERTY, null);
        if (StringUtils.isNotEmpty(value)) {
            String[] parts = value.split(",");
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].trim().length() > 0)
                    keys.add(parts[i].trim());
            }
        }
        return keys;
    }
}
