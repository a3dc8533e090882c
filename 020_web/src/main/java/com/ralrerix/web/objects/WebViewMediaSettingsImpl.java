package com.ralrerix.web.objects;

/**
 * This class makes up the view media properties, including available modes and default view.
 * The lower 27 bits of the view media hold the available modes; the bits above them hold the
 * 1-based position of the default mode bit.
 */
class WebViewMediaSettingsImpl implements WebViewMediaSettings
{

    private WebObjectInfoImpl _owner;

    private int _viewMedia = 0;

    private boolean _isModified = false;

    /**
     * Mask for the low 27 bits, which hold the available-mode flags.
     */
    private static int ALL_AVAILABLE_MODES = 0x07ffffff;

    WebViewMediaSettingsImpl(WebObjectInfoImpl owner, int viewMedia)
    {
        _owner = owner;
        _viewMedia = viewMedia;
    }

    public int getAvailableModes()
    {
        return getModesFromMedia();
    }

    private int getModesFromMedia()
    {
        int availableModes = 0;

        availableModes = _viewMedia & ALL_AVAILABLE_MODES;

        return availableModes;
    }

    public int getDefaultMode()
    {
        return getDefaultModeFromViewMedia();
    }

    private int getDefaultModeFromViewMedia()
    {
        // The bits above 27 hold the 1-based position of the default bit. For example, media
        // (3<<27)|0b1110 gives position 3 and default 1<<2 = 4.
        int firstModeBit = _viewMedia >> 27;

        if (firstModeBit == 0) {
            return 0;
        } else {
            return 1 << (firstModeBit - 1);
        }
    }

    public void setAvailableModes(int availableModes)
    {

        // check if we have the same set of modes
        if (getModesFromMedia() == availableModes) {
            // set of modes is the same, so we don't need to do anything
            return;
        }

        updateViewMediaFromModes(availableModes);
        setModified();
    }

    /**
     * update the media with the given set of modes. Note that this method will blindly replace the
     * old set of modes with the given set of modes.
     * 
     * @param availableModes
     */
    private void updateViewMediaFromModes(int availableModes)
    {
        int firstAvailableMode = 0;
        int viewMedium = 0;

        int firstModeBit = getDefaultModeFromViewMedia();
        // If the old default is not in the new set, the lowest set bit becomes the default. For
        // example, default 4 with new modes 0b1010 gives position 2, so the default becomes 2.
        if ((availableModes & firstModeBit) == 0) {
            // default mode is not in our set of available modes, so we need to assign
            // a default mode
            firstAvailableMode = getPositionOfFirstModeFromAvailableList(availableModes);
        } else {
            firstAvailableMode = getPositionOfFirstModeFromAvailableList(firstModeBit);
        }
        viewMedium = firstAvailableMode << 27;
        viewMedium |= availableModes;
        _viewMedia = viewMedium;
    }

    /**
     * Get the position of the first bit that is set from the given set of modes
     * 
     * @param availableModes
     * @return Integer
     */
    private int getPositionOfFirstModeFromAvailableList(int availableModes)
    {
        // With no modes the position is 0, and getDefaultMode then returns 0.
        if (availableModes == 0) {
            return 0; // we've cleared out all of the modes!
        }
        int index = 1;

        // This loop ends because a zero input returned earlier.
        while ((availableModes & 1) == 0) {
            availableModes >>= 1;
            index++;
        }
        return index;
    }

    public void setDefaultMode(int defaultMode)
    {

        // check if default media is the same as the one we have
        if (getDefaultModeFromViewMedia() == defaultMode) {
            // they're the same, so no need to take action
            return;
        }

        // Default mode is different, so set the default mode in media.
        updateViewMediaFromDefaultMode(defaultMode);
        setModified();
    }

    /**
     * Update the view media with a new default mode. This method will blindly replace the existing
     * default mode with the given default mode.
     * 
     * @param defaultViewMode Integer
     */
    private void updateViewMediaFromDefaultMode(int defaultViewMode)
    {
        int availableModes = getModesFromMedia();
        // A default outside the available set is added to it, keeping default a subset of
        // available.
        if ((availableModes & defaultViewMode) == 0) {
            availableModes |= defaultViewMode;
        }

        // now set the value of the first bits in viewMedia
        int firstModeBit = getPositionOfFirstModeFromAvailableList(defaultViewMode);
        // availableModes came from the masked value, so the old default position is replaced, not
        // merged.
        availableModes |= (firstModeBit << 27);
        _viewMedia = availableModes;
    }

    int getViewMedia()
    {
        return _viewMedia;
    }

    void setModified()
    {
        if (_owner != null) {
            // Marks the owning object info dirty. With a null owner only the local flag is set.
            _owner.setOIDirty(true);
        }

        _isModified = true;
    }

    boolean isModified()
    {
        return _isModified;
    }

    /**
     * Adds the change of the view media to a document delta, as a manipulation of the document
     * object, like the icon path.
     */
    void addDelta(RWDelta delta)
    {
        RWInstanceImpl.addRWObjectManipulation(delta, "vwm", String.valueOf(_viewMedia));
    }

    public boolean isDefault()
    {
        // True when no modes are set, whatever the default-position bits hold.
        return getAvailableModes() == 0;
    }
}
