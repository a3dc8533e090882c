package com.ralrerix.web.objects;

import java.util.Set;

public interface RWDataSettings {

    public void setDataLevel(int level);

    public int getDataLevel();

    /**
     * Units are only collected while the level is already below 2, yet the level always drops to
     * 1, so the first call after level 2 records nothing.
     */
    public void addUnit(String unitKey);

    public Set getUnits();

    public int getMultiLayoutMode();

    public void setMultiLayoutMode(int newMode);
}
