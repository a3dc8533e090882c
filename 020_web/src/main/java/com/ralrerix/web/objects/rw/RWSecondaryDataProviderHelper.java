package com.ralrerix.web.objects.rw;

import com.ralrerix.web.objects.WebObjectsException;

import java.util.List;
import java.util.Set;

/**
 * Finds the secondary data providers (other datasets) a document unit can use.
 */
public interface RWSecondaryDataProviderHelper {

    /** The secondary providers available to the given unit. */
    public List getAvailableSecondaryProviders(RWUnitDef unitDef);

    /** Whether the given selection differs from the secondary providers the unit has. */
    public boolean haveSelectedSecondaryProvidersChanged(RWUnitDef unitDef, List selectedProviders);

    /** The secondary providers selected for the given unit, among the given ones (all when null). */
    public List getSelectedSecondaryProviders(RWUnitDef unitDef, List availableProviders);

    /** Sets the secondary providers of the unit from a list of dataset IDs. */
    public void setProviders(RWUnitDef unitDef, String dataSetIds) throws WebObjectsException;

    /** The keys of the units that depend on the control through secondary providers. */
    public Set<String> extraKeys(RWControl control) throws WebObjectsException;
}
