/*
 * Builds and renders cart options that show the hierarchy level of each element. addCartElement
 * wraps each WebElement in an RACartElement whose value packs ID, type, name and level joined by
 * '~'; other display units go to the CartImpl default. Elements that are already selected, or
 * whose ID is in the exclude list, are marked selected, and the available list renders those as
 * disabled options. Levels pass through ceLevel, which yields 0 when ignoreLevel is set.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.KeyedList;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.gui.CartElement;
import com.ralrerix.web.app.gui.CartElements;
import com.ralrerix.web.app.gui.CartImpl;
import com.ralrerix.web.app.gui.SimpleCartElement;
import com.ralrerix.web.objects.WebDisplayUnit;
import com.ralrerix.web.objects.WebElement;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.Tag;

class DerivedElementRACart extends CartImpl {
    
    /**
     * Keyed by element ID; may be null, in which case only each unit's own selected flag counts.
     */
    private KeyedList excludeList;
    /**
     * When true, every element is treated as level 0: no indentation, and "lvl" is written as 0.
     */
    private boolean ignoreLevel;
    
    private static final String NBSP = "&nbsp;&nbsp;";
    
    DerivedElementRACart(AppContext context, KeyedList excludes, boolean ignoreLevel) {
        setAppContext(context);
        this.excludeList = excludes;
        this.ignoreLevel = ignoreLevel;
    }
    
    protected CartElement addCartElement(CartElements cartelements, WebDisplayUnit webdisplayunit) {
        if (webdisplayunit instanceof WebElement) {
            String name = webdisplayunit.getDisplayName();
            int level = ((WebElement)webdisplayunit).getLevel();
            // For example, ID A1, type 2, name North and level 1 give A1~2~North~1.
            String value = webdisplayunit.getID() + "~" + webdisplayunit.getDisplayUnitType() + "~" + name + "~" + level;
            RACartElement rae = new RACartElement(name, value, level, ((WebElement)webdisplayunit).hasChildren());
            if (webdisplayunit.isSelected() || (excludeList != null && excludeList.containsKey(webdisplayunit.getID())) ) {
                rae.setSelected(true);
            }
            cartelements.add(rae);
            return rae;
        } else {
            return super.addCartElement(cartelements, webdisplayunit);
        }
    }
    
    /**
     * Options carry a "lvl" attribute and, for elements with children, "hcd" set to 1. Elements
     * marked selected stay listed but are disabled.
     */
    protected void renderAvailableItem(Tag tag, CartElement cartelement) {
        Tag t = ((SelectTag) tag).addOption();
        t.setAttribute("value", cartelement.getValue());
        if (cartelement.isSelected()) {
            t.setAttribute("disabled", "1");
        }
        String name = cartelement.getDisplayName();
        if (cartelement instanceof RACartElement) {
            int l = ceLevel((RACartElement)cartelement);
            t.setAttribute("lvl", String.valueOf(l));
            if (((RACartElement)cartelement).hasChildren) {
                t.setAttribute("hcd", "1");
            }
            // Indents by two non-breaking spaces per level. Example: level 2 gives four &nbsp;
            // before the name.
            if (l > 0) {
                StringBuilder buf = new StringBuilder();
                for (int i = 0; i < l; i++) {
                    buf.append(NBSP);
                }
                buf.append(name);
                name = buf.toString();
            }
        }
        t.addTextChild(name);
    }
    
    private int ceLevel(RACartElement c) {
        return ignoreLevel ? 0 : c.level;
    }
    
    /**
     * Selected options carry the same "lvl" and "hcd" attributes but get no indentation and are
     * never disabled.
     */
    protected void renderSelectedItem(Tag tag, RACartElement cartelement) {
        Tag t = ((SelectTag) tag).addOption();
        t.setAttribute("value", cartelement.getValue());
        if (cartelement instanceof RACartElement) {
            t.setAttribute("lvl", String.valueOf(ceLevel((RACartElement)cartelement)));
            if (((RACartElement)cartelement).hasChildren) {
                t.setAttribute("hcd", "1");
            }
        }
        t.addTextChild(cartelement.getDisplayName());
    }
    
    /**
     * Keeps the raw level and child flag next to the name and packed value passed to
     * SimpleCartElement.
     */
    private static class RACartElement extends SimpleCartElement {
        int level;
        private boolean hasChildren;
        
        public RACartElement(String s, String s1, int lvl, boolean hasChildren) {
            super(s, s1);
            level = lvl;
            this.hasChildren = hasChildren;
        }
    }
    
}
