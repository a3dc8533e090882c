/*
 * Creates GUI element objects by mapping string keys to implementation class names and building
 * them by reflection. One lazily created instance fills the map with built-in defaults and then
 * lets entries from the GUIElements.properties resource replace them or add new ones. Each typed
 * creator, and the integer dispatcher newGuiElement, resolves its key through getImplClass. That
 * method loads the named class through ReflectionHelper and calls its no-argument constructor, so
 * each call returns a new object. The creators then cast the object to the expected interface and,
 * except for the no-argument newGuiComponent, pass it the caller's AppContext before returning it.
 */
package com.ralrerix.web.app.gui;

import com.ralrerix.utils.FileFinder;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.PropertyResourceBundle;

/**
 * A factory class for creating GuiComponent object instances.
 */
public final class GuiElementFactory {
    /**
     * Passed as the source class to every entering, exiting and logp call, so trace records name
     * this class without looking it up at runtime.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.gui.GuiElementFactory";

    /**
     * Holds the single instance; it stays null until the first getInstance call and is only
     * assigned while the class lock is held.
     */
    private static GuiElementFactory _instance = null;

    /**
     * Resource name looked up through FileFinder; its keys use the same strings as the public key
     * constants below, and each value is a fully qualified class name.
     */
    private static final String GUIELEMENT_IMPL_PROPS = "GUIElements.properties";

    /**
     * Loads the default implementations and then the overrides from the property file.
     */
    private GuiElementFactory() {
        // Defaults must be loaded first so that any key in the property file overwrites its
        // default entry; reversing these calls would let the built-in classes win.
        initWithDefaultImpl();
        // Keys that appear only in the property file are added as new entries. A missing or
        // unreadable file leaves the defaults unchanged.
        replaceWithPropertyFile();

    }

    /**
     * method getInstance JavaDoc
     *
     * @return GuiElementFactory
     */
    public static GuiElementFactory getInstance() {
        // Tracing calls are guarded so the logger is only called when FINE is enabled; the same
        // pattern repeats in every creator below.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getInstance");
        }
        // The check and the construction share one lock, so concurrent first callers build the
        // instance only once, and the defaults and the property file are each read once per class
        // loader.
        synchronized (GuiElementFactory.class) {
            if (_instance == null) {
                // The constructor runs while the lock is held, so any other thread that calls
                // getInstance waits until both map loads have finished.
                _instance = new GuiElementFactory();
            }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getInstance", _instance);
        }
        return _instance;
    }

    /**
     * method newGuiElement JavaDoc
     *
     * @param type    int
     * @param context AppContext
     * @return GuiElement
     */
    public GuiElement newGuiElement(int type, AppContext context) {
        // The array and the string form of the type are only allocated when tracing is on.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newGuiElement", new Object[]{String.valueOf(type)});
        }
        // Stays null when the type matches no case, so callers must handle a null result for any
        // code outside 0 to 15.
        GuiElement element = null;
        // Each integer code selects one typed creator. For example, type 4 calls newCart, which
        // looks up the "cart" key and yields a CartImpl unless the property file maps that key to
        // another class. Creators such as newTreeCart, newScroller or newSendNowWidget have no
        // code here and can only be reached by calling them directly.
        switch (type) {
            case 0:
                element = newEditor(context);
                break;

            case 1:
                element = newQuickLinks(context);
                break;

            case 2:
                element = newMenu(context);
                break;

            case 3:
                // Code 3 uses the context-taking overload, so the component gets its AppContext,
                // unlike the no-argument newGuiComponent.
                element = newGuiComponent(context);
                break;

            case 4:
                element = newCart(context);
                break;

            case 5:
                element = newCartExpression(context);
                break;

            case 6:
                element = newIncrementalFetch(context);
                break;

            case 7:
                element = newCalendar(context);
                break;

            case 8:
                element = newSubscriptionWidget(context);
                break;

            case 9:
                element = newScheduleWidget(context);
                break;

            case 10:
                element = newObjectInfoWidget(context);
                break;

            case 11:
                element = newToolbar(context);
                break;

            case 12:
                element = newShortcut(context);
                break;
            case 13:
                element = newShortcutList(context);
                break;
            case 14:
                element = newCartElementPicker(context);
                break;
            // Code 15 reaches newContactsCart, which skips the FINE tracing that the other
            // creators do.
            case 15:
                element = newContactsCart(context);
                break;
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newGuiElement", element);
        }
        // Returns null, without throwing, for an unknown code; a failure inside a creator instead
        // propagates as an exception from getImplClass or from a cast.
        return element;
    }

    /**
     * method newEditor JavaDoc
     *
     * @param context AppContext
     * @return com.ralrerix.web.app.gui.Editor
     */
    public Editor newEditor(AppContext context) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newEditor");
        }
        // The cast sits outside getImplClass's try block, so if the property file maps "editor" to
        // a class that does not implement Editor, a ClassCastException reaches the caller
        // unwrapped rather than as MSTRUncheckedException.
        Editor implClass = (Editor) getImplClass(EDITOR);
        // The context is set only after construction, so implementations receive it through this
        // setter rather than their constructor, which must take no arguments.
        implClass.setAppContext(context);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newEditor", implClass);
        }
        return implClass;
    }

    /**
     * method newQuickLinks JavaDoc
     *
     * @param context AppContext
     * @return QuickLinks
     */
    public QuickLinks newQuickLinks(AppContext context) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newQuickLinks");
        }
        QuickLinks implClass = (QuickLinks) getImplClass(QUICK_LINKS);
        implClass.setAppContext(context);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newQuickLinks", implClass);
        }
        return implClass;
    }

    /**
     * method newMenu JavaDoc
     *
     * @param context AppContext
     * @return com.ralrerix.web.app.gui.Menu
     */
    public Menu newMenu(AppContext context) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newMenu");
        }
        Menu implClass = (Menu) getImplClass(MENU);
        implClass.setAppContext(context);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newMenu", implClass);
        }
        return implClass;
    }

    /**
     * method newCart JavaDoc
     *
     * @param context AppContext
     * @return com.ralrerix.web.app.gui.Cart
     */
    public Cart newCart(AppContext context) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newCart");
        }
        // A new CartImpl (or its override) is built on every call, so carts are never shared
        // between callers through this factory.
        Cart implClass = (Cart) getImplClass(CART);
        implClass.setAppContext(context);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newCart", implClass);
        }
        return implClass;
    }

    /**
     * method newCartExpression JavaDoc
     *
     * @param context AppContext
     * @return com.ralrerix.web.app.gui.CartExpression
     */
    public CartExpression newCartExpression(AppContext context) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newCartExpression");
        }
        CartExpression implClass = (CartExpression) getImplClass(CART_EXPRESSION);
        implClass.setAppContext(context);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newCartExpression", implClass);
        }
        return implClass;
    }

    /**
     * method newTreeCart JavaDoc
     *
     * @param context AppContext
     * @return TreeCart
     */
    public TreeCart newTreeCart(AppContext context) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newTreeCart");
        }
        // Not reachable through newGuiElement; callers needing a tree cart must call this method
        // by name.
        TreeCart implClass = (TreeCart) getImplClass(TREE_CART);
        implClass.setAppContext(context);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newTreeCart", implClass);
        }
        return implClass;
    }

    /**
     * method newUserEntitiesTreeCart
     * Creates an instance of a class that implements the <code>TreeCart</code>
     * interface. The object created is of the class being set as implementation
     * of the USER_ENTITIES_TREE_CART object type.
     *
     * @param context AppContext
     * @return TreeCart
     */
    public TreeCart newUserEntitiesTreeCart(AppContext context) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newUserEntitiesTreeCart");
        }
        // Shares the TreeCart return type with newTreeCart but uses a separate key, so the two can
        // be overridden independently in the property file.
        TreeCart implClass = (TreeCart) getImplClass(USER_ENTITIES_TREE_CART);
        implClass.setAppContext(context);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newUserEntitiesTreeCart", implClass);
        }
        return implClass;
    }

    /**
     * method newCartFontStyles JavaDoc
     *
     * @param context AppContext
     * @return CartFontStyles
     */
    public CartFontStyles newCartFontStyles(AppContext context) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newCartFontStyles");
        }
        CartFontStyles implClass = (CartFontStyles) getImplClass(CART_FONT_STYLES);
        implClass.setAppContext(context);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newCartFontStyles", implClass);
        }
        return implClass;
    }

    /**
     * method newCartDualAxisDistribution JavaDoc
     *
     * @param context AppContext
     * @return CartDualAxisDistribution
     */
    public CartDualAxisDistribution newCartDualAxisDistribution(AppContext context) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newCartDualAxisDistribution");
        }
        // The key constant is named CART_DUAL_AXIS while the method and interface say
        // DualAxisDistribution; property-file overrides must use the key string "cart_dual_axis".
        CartDualAxisDistribution implClass = (CartDualAxisDistribution) getImplClass(CART_DUAL_AXIS);
        implClass.setAppContext(context);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newCartDualAxisDistribution", implClass);
        }
        return implClass;
    }

    /**
     * method newCartObjectBrowser JavaDoc
     *
     * @param context AppContext
     * @return CartObjectBrowser
     */
    public CartObjectBrowser newCartObjectBrowser(AppContext context) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newCartObjectBrowser");
        }
        CartObjectBrowser implClass = (CartObjectBrowser) getImplClass(CART_OBJECT_BROWSER);
        implClass.setAppContext(context);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newCartObjectBrowser", implClass);
        }
        return implClass;
    }

    /**
     * method newCartElementPicker JavaDoc
     *
     * @param context AppContext
     * @return CartElementPicker
     */
    public CartElementPicker newCartElementPicker(AppContext context) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newCartElementPicker");
        }
        CartElementPicker implClass = (CartElementPicker) getImplClass(CART_ELEMENT_PICKER);
        implClass.setAppContext(context);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newCartElementPicker", implClass);
        }
        return implClass;
    }

    /**
     * method newContactsCart JavaDoc
     *
     * @param context AppContext
     * @return ContactsCart
     */
    public ContactsCart newContactsCart(AppContext context) {
        // The cast is to ContactsCartImpl, not to the ContactsCart interface, so any class
        // configured for "contacts_cart" must be ContactsCartImpl or a subclass of it, or a
        // ClassCastException follows.
        ContactsCart implClass = (ContactsCartImpl) getImplClass(CONTACTS_CART);
        implClass.setAppContext(context);
        return implClass;
    }

    /**
     * method newCartAttForms JavaDoc
     *
     * @param context AppContext
     * @return Cart
     */
    public Cart newCartAttForms(AppContext context) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newCartAttForms");
        }
        // Uses its own key but returns the Cart type, so whatever class is mapped to
        // "cart_attforms" must implement Cart.
        Cart implClass = (Cart) getImplClass(CART_ATTFORMS);
        implClass.setAppContext(context);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newCartAttForms", implClass);
        }
        return implClass;
    }

    /**
     * Builds the element mapped to "tree_cart_expression", casts it to TreeCartExpression and sets
     * the caller's context, following the same steps as the other creators.
     */
    public TreeCartExpression newTreeCartExpression(AppContext context) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newTreeCartExpression");
        }
        TreeCartExpression implClass = (TreeCartExpression) getImplClass(TREE_CART_EXPRESSION);
        implClass.setAppContext(context);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newTreeCartExpression", implClass);
        }
        return implClass;
    }

    /**
     * method newTreeBox JavaDoc
     *
     * @param context AppContext
     * @return TreeBox
     * @deprecated you should not be using treeboxes or anything related.
     */
    @Deprecated
    public TreeBox newTreeBox(AppContext context) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newTreeBox");
        }
        // The "tree_box" key is still mapped by default, so this creator keeps working while the
        // constant and method are marked deprecated.
        TreeBox implClass = (TreeBox) getImplClass(TREE_BOX);
        implClass.setAppContext(context);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newTreeBox", implClass);
        }
        return implClass;
    }

    /**
     * method newTreeView JavaDoc
     *
     * @param context AppContext
     * @return TreeView
     */
    public TreeView newTreeView(AppContext context) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newTreeView");
        }
        TreeView implClass = (TreeView) getImplClass(TREE_VIEW);
        implClass.setAppContext(context);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newTreeView", implClass);
        }
        return implClass;
    }

    /**
     * method newIncrementalFetch JavaDoc
     *
     * @param context AppContext
     * @return IncrementalFetch
     */
    public IncrementalFetch newIncrementalFetch(AppContext context) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newIncrementalFetch");
        }
        // Code 6 in newGuiElement arrives here; the element gets the context before any caller can
        // use it.
        IncrementalFetch implClass = (IncrementalFetch) getImplClass(INCREMENTAL_FETCH);
        implClass.setAppContext(context);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newIncrementalFetch", implClass);
        }
        return implClass;
    }

    /**
     * method newScroller JavaDoc
     *
     * @param context AppContext
     * @return Scroller
     */
    public Scroller newScroller(AppContext context) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newScroller");
        }
        Scroller implClass = (Scroller) getImplClass(SCROLLER);
        implClass.setAppContext(context);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newScroller", implClass);
        }
        return implClass;
    }

    /**
     * method newCalendar JavaDoc
     *
     * @param context AppContext
     * @return GGCalendar
     */
    public GGCalendar newCalendar(AppContext context) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newCalendar");
        }
        // The interface is GGCalendar while the key is "calendar", so an override entry must use
        // "calendar" as its key.
        GGCalendar implClass = (GGCalendar) getImplClass(CALENDAR);
        implClass.setAppContext(context);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newCalendar", implClass);
        }
        return implClass;
    }

    /**
     * method newSubscriptionWidget JavaDoc
     *
     * @param context AppContext
     * @return SubscriptionWidget
     */
    public SubscriptionWidget newSubscriptionWidget(AppContext context) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newSubscriptionWidget");
        }
        SubscriptionWidget implClass = (SubscriptionWidget) getImplClass(SUBSCRIPTION_WIDGET);
        implClass.setAppContext(context);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newSubscriptionWidget", implClass);
        }
        return implClass;
    }

    /**
     * method newSubscriptionFileWidget JavaDoc
     *
     * @param context AppContext
     * @return SubscriptionFileWidget
     */
    public SubscriptionFileWidget newSubscriptionFileWidget(AppContext context) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newSubscriptionFileWidget");
        }
        // Reachable only by direct call; newGuiElement maps code 8 to newSubscriptionWidget, not
        // to this file variant.
        SubscriptionFileWidget implClass = (SubscriptionFileWidget) getImplClass(SUBSCRIPTION_FILE_WIDGET);
        implClass.setAppContext(context);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newSubscriptionFileWidget", implClass);
        }
        return implClass;
    }

    /**
     * method newSubscriptionPrintWidget JavaDoc
     *
     * @param context AppContext
     * @return SubscriptionPrintWidget
     */
    public SubscriptionPrintWidget newSubscriptionPrintWidget(AppContext context) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newSubscriptionPrintWidget");
        }
        SubscriptionPrintWidget implClass = (SubscriptionPrintWidget) getImplClass(SUBSCRIPTION_PRINT_WIDGET);
        implClass.setAppContext(context);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newSubscriptionPrintWidget", implClass);
        }
        return implClass;
    }

    /**
     * method newScheduleWidget JavaDoc
     *
     * @param context AppContext
     * @return ScheduleWidget
     */
    public ScheduleWidget newScheduleWidget(AppContext context) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newScheduleWidget");
        }
        ScheduleWidget implClass = (ScheduleWidget) getImplClass(SCHEDULE_WIDGET);
        implClass.setAppContext(context);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newScheduleWidget", implClass);
        }
        return implClass;
    }

    /**
     * method newSendNowWidget JavaDoc
     *
     * @param context AppContext
     * @return SendNowWidget
     */
    public SendNowWidget newSendNowWidget(AppContext context) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newSendNowWidget");
        }
        // The key string is "sendnow_widget", without an underscore between send and now, which is
        // what a property-file override must match.
        SendNowWidget implClass = (SendNowWidget) getImplClass(SENDNOW_WIDGET);
        implClass.setAppContext(context);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newSendNowWidget", implClass);
        }
        return implClass;
    }

    /**
     * method newObjectInfoWidget JavaDoc
     *
     * @param context AppContext
     * @return ObjectInfoWidget
     */
    public ObjectInfoWidget newObjectInfoWidget(AppContext context) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newObjectInfoWidget");
        }
        ObjectInfoWidget implClass = (ObjectInfoWidget) getImplClass(OBJECT_INFO_WIDGET);
        implClass.setAppContext(context);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newObjectInfoWidget", implClass);
        }
        return implClass;
    }

    /**
     * method newToolbar JavaDoc
     *
     * @param context AppContext
     * @return Toolbar
     */
    public Toolbar newToolbar(AppContext context) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newToolbar");
        }
        Toolbar implClass = (Toolbar) getImplClass(TOOLBAR);
        implClass.setAppContext(context);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newToolbar", implClass);
        }
        return implClass;
    }

    /**
     * method newShortcutList JavaDoc
     *
     * @param context AppContext
     * @return ShortcutListElement
     */
    public ShortcutListElement newShortcutList(AppContext context) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newShortcutList");
        }
        // Code 13 in newGuiElement reaches this method, while code 12 reaches newShortcut, which
        // has its own key.
        ShortcutListElement implClass = (ShortcutListElement) getImplClass(SHORTCUT_LIST_ELEMENT);
        implClass.setAppContext(context);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newShortcutList", implClass);
        }
        return implClass;
    }

    /**
     * method newShortcut JavaDoc
     *
     * @param context AppContext
     * @return ShortcutElement
     */
    public ShortcutElement newShortcut(AppContext context) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newShortcut");
        }
        ShortcutElement implClass = (ShortcutElement) getImplClass(SHORTCUT_ELEMENT);
        implClass.setAppContext(context);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newShortcut", implClass);
        }
        return implClass;
    }

    /**
     * method newGuiComponent JavaDoc
     *
     * @param context AppContext
     * @return GuiComponent
     */
    public GuiComponent newGuiComponent(AppContext context) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newGuiComponent");
        }
        // Same key as the no-argument overload below, so both return the same implementation class
        // and differ only in whether the context is set.
        GuiComponent implClass = (GuiComponent) getImplClass(GUI_COMPONENT);
        implClass.setAppContext(context);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newGuiComponent", implClass);
        }
        return implClass;
    }

    /**
     * method newGuiComponent JavaDoc
     *
     * @return GuiComponent
     */
    public GuiComponent newGuiComponent() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newGuiComponent");
        }
        // No context is set here, so the caller must call setAppContext before using the component
        // if it needs one.
        GuiComponent implClass = (GuiComponent) getImplClass(GUI_COMPONENT);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newGuiComponent", implClass);
        }
        return implClass;
    }

    /**
     * Maps each key constant to a fully qualified class name. It is written only during
     * construction, which runs under the class lock in getInstance, and is read on every create
     * call afterwards.
     */
    private Map<String, String> implClassMap = new HashMap<>();

    /**
     * Calendar.
     */
    public static final String CALENDAR = "calendar";

    /**
     * Cart.
     */
    public static final String CART = "cart";

    /**
     * Cart att forms.
     */
    public static final String CART_ATTFORMS = "cart_attforms";

    /**
     * CartExpression.
     */
    public static final String CART_EXPRESSION = "cart_expression";

    /**
     * Tree Cart.
     */
    public static final String TREE_CART = "tree_cart";

    /**
     * User Entities Tree Cart.
     */
    public static final String USER_ENTITIES_TREE_CART = "user_entities_tree_cart";

    /**
     * Cart Font Styles.
     */
    public static final String CART_FONT_STYLES = "cart_font_styles";

    /**
     * Cart Dual Axis Distribution.
     */
    public static final String CART_DUAL_AXIS = "cart_dual_axis";

    /**
     * Cart Object Browser.
     */
    public static final String CART_OBJECT_BROWSER = "cart_object_browser";

    /**
     * Category Picker.
     */
    public static final String CART_ELEMENT_PICKER = "cart_element_picker";

    /**
     * Editor.
     */
    public static final String EDITOR = "editor";

    /**
     * GuiComponent.
     */
    public static final String GUI_COMPONENT = "gui_component";

    /**
     * Incremental Fetch.
     */
    public static final String INCREMENTAL_FETCH = "incremental_fetch";

    /**
     * Scroller.
     */
    public static final String SCROLLER = "scroller";

    /**
     * Menu.
     */
    public static final String MENU = "menu";

    /**
     * ObjectInfoWidget.
     */
    public static final String OBJECT_INFO_WIDGET = "object_info_widget";

    /**
     * QuickLinks.
     */
    public static final String QUICK_LINKS = "quick_links";

    /**
     * ScheduleWidget.
     */
    public static final String SCHEDULE_WIDGET = "schedule_widget";

    /**
     * SendNowWidget.
     */
    public static final String SENDNOW_WIDGET = "sendnow_widget";

    /**
     * Shortcut.
     */
    public static final String SHORTCUT_ELEMENT = "shortcut_element";

    /**
     * ShortcutListElement.
     */
    public static final String SHORTCUT_LIST_ELEMENT = "shortcut_list_element";

    /**
     * Subscrption file widget.
     */
    public static final String SUBSCRIPTION_FILE_WIDGET = "subscription_file_widget";

    /**
     * Subscription print widget.
     */
    public static final String SUBSCRIPTION_PRINT_WIDGET = "subscription_print_widget";

    /**
     * Subscription widget.
     */
    public static final String SUBSCRIPTION_WIDGET = "subscription_widget";

    /**
     * Toolbar.
     */
    public static final String TOOLBAR = "toolbar";

    /**
     * Treebox.
     */
    // TreeBox is deprecated
    @Deprecated
    public static final String TREE_BOX = "tree_box";

    /**
     * Treeview.
     */
    public static final String TREE_VIEW = "tree_view";

    /**
     * Key for newTreeCartExpression and the "tree_cart_expression" entry in the property file.
     */
    public static final String TREE_CART_EXPRESSION = "tree_cart_expression";

    /**
     * Key for newContactsCart; the class mapped to it must satisfy that method's cast to
     * ContactsCartImpl.
     */
    public static final String CONTACTS_CART = "contacts_cart";

    /**
     * initWithDefaultImpl JavaDoc
     */
    private void initWithDefaultImpl() {
        // Each default pairs a key constant with the class in this package that newX will
        // instantiate when the property file does not override that key.
        implClassMap.put(CALENDAR, "com.ralrerix.web.app.gui.GGCalendarImpl");
        implClassMap.put(CART, "com.ralrerix.web.app.gui.CartImpl");
        implClassMap.put(CART_ATTFORMS, "com.ralrerix.web.app.gui.CartAttFormsImpl");
        implClassMap.put(CART_EXPRESSION, "com.ralrerix.web.app.gui.CartExpressionImpl");
        implClassMap.put(TREE_CART, "com.ralrerix.web.app.gui.TreeCartImpl");
        implClassMap.put(USER_ENTITIES_TREE_CART, "com.ralrerix.web.app.gui.UserEntitiesTreeCartImpl");
        implClassMap.put(CART_FONT_STYLES, "com.ralrerix.web.app.gui.CartFontStylesImpl");
        // Unlike most defaults this class name has no Impl suffix; the class named here is what
        // getImplClass loads for "cart_dual_axis".
        implClassMap.put(CART_DUAL_AXIS, "com.ralrerix.web.app.gui.CartDualAxisDistribution");
        implClassMap.put(CART_OBJECT_BROWSER, "com.ralrerix.web.app.gui.CartObjectBrowserImpl");
        implClassMap.put(EDITOR, "com.ralrerix.web.app.gui.EditorImpl");
        implClassMap.put(GUI_COMPONENT, "com.ralrerix.web.app.gui.GuiComponentImpl");
        implClassMap.put(INCREMENTAL_FETCH, "com.ralrerix.web.app.gui.IncrementalFetchImpl");
        implClassMap.put(SCROLLER, "com.ralrerix.web.app.gui.ScrollerImpl");
        implClassMap.put(MENU, "com.ralrerix.web.app.gui.MenuImpl");
        implClassMap.put(OBJECT_INFO_WIDGET, "com.ralrerix.web.app.gui.ObjectInfoWidgetImpl");
        implClassMap.put(QUICK_LINKS, "com.ralrerix.web.app.gui.QuickLinksImpl");
        implClassMap.put(SCHEDULE_WIDGET, "com.ralrerix.web.app.gui.ScheduleWidgetImpl");
        implClassMap.put(SENDNOW_WIDGET, "com.ralrerix.web.app.gui.SendNowWidgetImpl");
        implClassMap.put(SHORTCUT_ELEMENT, "com.ralrerix.web.app.gui.ShortcutElementImpl");
        implClassMap.put(SHORTCUT_LIST_ELEMENT, "com.ralrerix.web.app.gui.ShortcutListElementImpl");
        implClassMap.put(SUBSCRIPTION_FILE_WIDGET, "com.ralrerix.web.app.gui.SubscriptionFileWidgetImpl");
        implClassMap.put(SUBSCRIPTION_PRINT_WIDGET, "com.ralrerix.web.app.gui.SubscriptionPrintWidgetImpl");
        implClassMap.put(SUBSCRIPTION_WIDGET, "com.ralrerix.web.app.gui.SubscriptionWidgetImpl");
        implClassMap.put(TOOLBAR, "com.ralrerix.web.app.gui.ToolbarImpl");
        // The deprecated tree box keeps a default mapping so newTreeBox can still resolve its
        // class.
        implClassMap.put(TREE_BOX, "com.ralrerix.web.app.gui.TreeBoxImpl");
        implClassMap.put(TREE_VIEW, "com.ralrerix.web.app.gui.TreeViewImpl");
        implClassMap.put(TREE_CART_EXPRESSION, "com.ralrerix.web.app.gui.TreeCartExpressionImpl");
        implClassMap.put(CART_ELEMENT_PICKER, "com.ralrerix.web.app.gui.CartElementPickerImpl");
        implClassMap.put(CONTACTS_CART, "com.ralrerix.web.app.gui.ContactsCartImpl");

        // All default class names are passed to ReflectionHelper in one call after the map is
        // filled, before any of them is looked up through ReflectionHelper.classForName in
        // getImplClass.
        ReflectionHelper.addAllowedClassNames(implClassMap.values());
    }

    /**
     * replaceWithPropertyFile JavaDoc
     */
    private void replaceWithPropertyFile() {
        // Returning here leaves the defaults as the complete map and avoids the warning that a
        // failed stream open would log below.
        if (FileFinder.findResource(GUIELEMENT_IMPL_PROPS) == null) {
            return; // Don't open and close a stream if the file isn't there.
        }
        InputStream stream = null;
        try {
            // The stream is held in a variable declared outside the try so the finally block can
            // close it on both the success and failure paths.
            stream = FileFinder.getResourceAsStream(GUIELEMENT_IMPL_PROPS);
            // Parses the stream in Java properties format, so each non-comment line such as
            // cart=some.pkg.MyCart becomes one key and value.
            PropertyResourceBundle bundle = new PropertyResourceBundle(stream);
            // The raw Enumeration yields Object, hence the String cast on each key below.
            Enumeration keys = bundle.getKeys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                String value = bundle.getString(key);
                // Any key is accepted, including one that no constant names; such an entry is
                // stored but only reachable through getImplClass with that exact string.
                if (key != null && value != null) {
                    // A repeated key overwrites the default put by initWithDefaultImpl, so for
                    // "cart" the class from the file is instantiated from then on.
                    implClassMap.put(key, value);
                    // Each override is passed to ReflectionHelper one by one, in the same way the
                    // defaults are passed in bulk.
                    ReflectionHelper.addAllowedClassName(value);
                }
            }
        } catch (Exception ex) {
            // Any failure while reading or parsing is logged and swallowed, so construction still
            // completes; the defaults stay in place for any key the file did not overwrite before
            // the failure.
            Log.logger.logp(Level.WARNING, CLASS_NAME, "replaceWithPropertyFile", "EXCEPTION", ex);
        } finally {
            // The stream is null when getResourceAsStream threw before assigning it, so there is
            // nothing to close in that case.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                    // ignored
                }
            }
        }
    }

    /**
     * method getImplClassMap JavaDoc
     *
     * @return Map
     */
    protected Map getImplClassMap() {
        // Returns the map that getImplClass reads, so changes made through this reference affect
        // later create calls.
        return implClassMap;
    }

    /**
     * method getImplClass JavaDoc
     *
     * @param key String
     * @return Object
     */
    protected Object getImplClass(String key) {
        // A null key throws NullPointerException here, before the try block, so it is not wrapped
        // or logged like other lookup failures.
        String skey = key.intern();
        // Reads through getImplClassMap rather than the field directly; a key with no mapping
        // yields a null class name.
        String className = (String) getImplClassMap().get(skey);
        Object result = null;
        try {
            // An unmapped key passes null to ReflectionHelper.classForName, and any exception from
            // that call is caught below.
            Class<?> c = ReflectionHelper.classForName(className);
            // Calls the class's no-argument constructor; a class without an accessible no-argument
            // constructor, or whose constructor throws, ends in the catch block.
            return c.newInstance();
        } catch (Exception ex) {
            // Failures are logged at SEVERE before rethrowing, so the cause is recorded even if a
            // caller catches the unchecked exception.
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getImplClass", "EXCEPTION", ex);
            // Wraps every checked or unchecked failure in an unchecked exception that names the
            // key, so callers never see the checked reflection exceptions.
            throw new MSTRUncheckedException("Exception occurred during the creation of the " +
                    "component " + key, 0, ex);
        }
    }
}
