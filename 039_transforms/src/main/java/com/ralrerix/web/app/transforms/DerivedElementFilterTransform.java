/*
 * Renders a derived element defined as a filter. It shows an empty-filter message when the bean's
 * expression is empty and a filter tree otherwise. Script is added only in DHTML mode for an
 * editable bean. When the bean is in RA mode, the cart comes from a nested subclass, and the same
 * flag controls whether items are kept in the cart.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.gui.Cart;
import com.ralrerix.web.app.gui.CartElement;
import com.ralrerix.web.app.gui.CartElements;
import com.ralrerix.web.beans.DerivedElementBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.objects.WebDerivedElement;
import com.ralrerix.web.objects.WebDisplayUnit;
import com.ralrerix.web.tags.UnmodifiableException;

import java.util.Enumeration;

public class DerivedElementFilterTransform extends DerivedElementTransform {
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.DerivedElementFilterTransform";

    public String getDescription() {
        return "Renders calculation derived element";
    }

    protected void renderJavascript(MarkupOutput out) {
        // Both conditions must hold. Otherwise no client script is rendered at all, so the
        // isEditable bone property is set only when it is true.
        if (isDhtml() && this._myBean.isEditable()) {
            getClientSideHelper().getBonePropertiesGenerator().setProperty("isEditable", this._myBean.isEditable());
            super.renderJavascript(out);
        }
    }


	protected void renderDerivedElement(MarkupOutput out, WebDerivedElement de) throws UnmodifiableException {
        // Passes type code 3 to the parent's type check before anything is written.
        checkDerivedElementType(de, 3);

        if (isFilterEmpty(this._myBean.getExpression())) {
            renderEmptyFilterMessage(out);
        } else {
            renderFilterTree(out);
        }
    }

    /**
     * Writes nothing; this transform renders no preview.
     */
    public void renderPreview(MarkupOutput out) {
    }

    String getAQExtraOptions() {
        // Supplies an extra option literal marking the derived-element case, with a leading comma.
        return ",{isDE:true}";
    }

    public void renderSpecificValidationErrorMessage(MarkupOutput out) {
    }

    protected Cart newCart() {
        if (this._myBean.isRA()) {
            // The RA cart is built from the bean's excluded elements and its from-search flag.
            return new MyRACart(getAppContext(), this._myBean);
        }
        return super.newCart();
    }

    private static class MyRACart extends DerivedElementRACart {
        MyRACart(AppContext appContext, DerivedElementBean myBean) {
            super(appContext, myBean.getExcludeElements(), myBean.fromSearch());
            // Called once the superclass state is set, so the cart starts initialized.
            initializeCart();
        }

        protected CartElements generateAvailableCartElements(Enumeration elements) {
            CartElements availElements = null;
            CartElement ele = null;
            // Returns null, not an empty list, when there is no enumeration or it has no items.
            // Each item is treated as a WebDisplayUnit and handed to addCartElement.
            if (elements != null && elements.hasMoreElements()) {
                availElements = new CartElements();
                while (elements.hasMoreElements()) {
                    WebDisplayUnit attr = (WebDisplayUnit) elements.nextElement();
                    String desc1 = null;
                    String desc2 = null;
                    addCartElement(availElements, attr);
                }
            }
            return availElements;
        }

        protected CartElements generateSelectedCartElements(Enumeration elements) {
            CartElements selectedElements = null;
            // Returns null for a missing or empty enumeration, in the same way as the available
            // list.
            if (elements != null && elements.hasMoreElements()) {
                selectedElements = new CartElements();
                CartElement ele = null;
                while (elements.hasMoreElements()) {
                    addCartElement(selectedElements, (WebDisplayUnit) elements.nextElement());
                }
            }
            return selectedElements;
        }
    }

    protected boolean isItemKeptInCartAvailable() {
        return this._myBean.isRA();
    }

}
