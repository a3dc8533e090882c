package com.ralrerix.utils.cache;

/**
 * A hint that is a string; two hints with equal strings ask for the same entry. Entries loaded
 * for it never go stale through the hint.
 */
public class SimpleHint implements CacheHint {

    private String hint;

    /**
     * A hint whose string is set later ({@link #setHint}).
     */
    public SimpleHint() {
        this(null);
    }

    public SimpleHint(String hint) {
        this.hint = hint;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public Long getCacheStateId(String cacheName) {
        return ZERO_STATE_ID;
    }

    public void setCacheStateId(String cacheName, Long stateId) {
        // the state never changes
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || other.getClass() != getClass()) {
            return false;
        }
        String otherHint = ((SimpleHint) other).hint;
        return (hint == null) ? otherHint == null : hint.equals(otherHint);
    }

    @Override
    public int hashCode() {
        return (hint == null) ? 0 : hint.hashCode();
    }

    @Override
    public String toString() {
        return hint;
    }
}
