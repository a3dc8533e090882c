/*
 * Holds retrieval settings: a data level and a multi-layout mode, both starting at 2, plus a set
 * of unit keys.
 */
package com.ralrerix.web.objects;

import java.util.HashSet;
import java.util.Set;

class RWDataSettingsImpl implements RWDataSettings {

    private int dataLevel = 2;

    private Set units = new HashSet();

    private int mlMode = 2;

    /**
     * Any level change drops previously added unit keys.
     */
    public void setDataLevel(int level) {
        this.units.clear();
        this.dataLevel = level;

    }

    public int getDataLevel() {
        return this.dataLevel;
    }

    /**
     * A key is stored only if the level is already below 2, yet every call sets it to 1. From the
     * default level 2, the first key is dropped and later keys are kept.
     */
    public void addUnit(String unitKey) {
        if (this.dataLevel < 2) {
            this.units.add(unitKey);
        }
        this.dataLevel = 1;
    }

    public Set getUnits() {
        return this.units;
    }

    public int getMultiLayoutMode() {
        return this.mlMode;
    }

    public void setMultiLayoutMode(int newMode) {
        this.mlMode = newMode;
    }

}
