/*
 * Hands out web event handler objects keyed by integer codes, through one lazily built factory
 * instance. getInstance creates that instance under a class-wide lock, parses
 * /WEB-INF/xml/config/events.xml and passes the tree to the inherited initEventHandlers.
 * initEventHandler takes one code and one XML element: it reuses the handler the base factory
 * already holds for that code, or creates one for a listed code, then adds the element's events to
 * it. newEventHandler sends a code through createEventHandler to a private builder for that code.
 * Each builder either clones the held handler or constructs a fresh one, and the result is marked
 * for init when it is an AbstractAppComponentEventHandler.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.XMLSupportException;
import com.ralrerix.web.admin.beans.AdminBeanEventHandler;
import com.ralrerix.web.admin.beans.DiagnosticsBeanEventHandler;
import com.ralrerix.web.beans.AbstractEventHandlerFactory;
import com.ralrerix.web.beans.GenericEventHandler;
import com.ralrerix.web.beans.WebEventHandler;

import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An instance of this class could be used to create event handler objects.
 */
@Deprecated
public final class AppEventHandlerFactory extends AbstractEventHandlerFactory {
    //Class name for logging
    private static final String           CLASS_NAME    = 
                                                          "com.ralrerix.web.app.beans.AppEventHandlerFactory";
    
    //Singleton instance
    private static AppEventHandlerFactory _instance     = null;
    
    /**
     * Prototype cloned by newGenericEventHandler for every code that reaches the default branch of
     * createEventHandler. It is assigned only in the static block below and never reassigned in
     * this class, so it is non-null whenever a method reads it. Each per-code builder declares a
     * local with the same name, which hides this field inside that builder.
     */
    private static GenericEventHandler    genericEventHandler;
    
    static {
        // Built once at class load, before any factory instance exists, so generic clones do not
        // depend on events.xml being found. No events are added to it here, so its clones carry
        // only what the GenericEventHandler constructor sets up.
        genericEventHandler = new GenericEventHandler();
    }
    
    /**
     * Private constructor.
     */
    private AppEventHandlerFactory() {
        // Private, so every instance comes from getInstance, which keeps the single shared factory
        // in _instance.
        super();
    }
    
    /**
     * Gets an instance of this class.
     * 
     * @return an instance of this class.
     */
    public static AppEventHandlerFactory getInstance() {
        // The isLoggable guard skips the tracing call and its argument building unless FINE
        // logging is enabled. Every method in this class uses the same guard on entry and exit.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getInstance");
        }
        
        // Holding the class lock makes the null check, the construction and the XML load a single
        // step. Two threads calling at the same time therefore cannot build two factories or load
        // the file twice.
        synchronized (AppEventHandlerFactory.class) {
            // Only the first call loads the file. _instance is assigned before the stream is
            // opened, so a missing file or an XMLSupportException still leaves a non-null factory.
            // Later calls return that factory without trying to load the file again.
            if (_instance == null) {
                // The factory is built before parsing because initEventHandlers is an instance
                // method, called on it below and inherited, since this class does not declare it.
                _instance = new AppEventHandlerFactory();
                try {
                    // FileLoader resolves the path and returns null when it cannot open the file.
                    // That null goes to the SEVERE branch below instead of raising an exception.
                    InputStream isEvents = FileLoader.getInstance().getFileInputStream(
                        "/WEB-INF/xml/config/events.xml");
                    // Parsing and handler setup run only when a stream was obtained. DOMSupport
                    // builds the Document, and initEventHandlers then receives the whole tree from
                    // this one file.
                    if (isEvents != null) {
                        //Parse the data from the file
                        DOMSupport xmlSupport = DOMSupport.newInstance();
                        
                        //Parse the file
                        Document xmlTree = xmlSupport.parse(isEvents);
                        
                        //Process it events according to the information provide
                        _instance.initEventHandlers(xmlTree);
                    } else {
                        // With no file, nothing from events.xml is held by the base factory. The
                        // builders then fall back to constructing fresh handlers, and the default
                        // branch still has the static generic prototype.
                        Log.logger.logp(Level.SEVERE, CLASS_NAME, "getInstance",
                            "'/WEB-INF/xml/config/events.xml' file used to initialize the events could not be found");
                    }
                } catch (XMLSupportException ex) {
                    // Only XMLSupportException is caught here: its error code and message are
                    // logged, and the factory is still returned holding whatever was set up before
                    // the failure. Any other exception leaves this method with _instance already
                    // assigned.
                    Log.logger.logp(Level.SEVERE, CLASS_NAME, "getInstance", "(" + ex.getErrorCode()
                            + ") Error parsing the appBeanEvents.xml file: " + ex.getMessage(), ex);
                }
            }//if
        }//sync
        
        // Exit tracing runs after the lock is released, so logging does not extend the time other
        // callers wait on the class lock.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getInstance", _instance);
        }
        // The caller either assigned this inside the lock or read it there after another thread
        // did, so it is non-null here unless the constructor threw.
        return _instance;
    }
    
    /**
     * Creates the desired type of event handler. So it set all the events that 
     * will be handler by the component. This version uses the cached event
     * handlers when available.
     * 
     * @param code
     *                  The code of the desired type of event handler
     * 
     * @return  The created event handler.
     */
    public WebEventHandler newEventHandler(int code) {
        // This overload always passes true to the two-argument form. It therefore clones the
        // handler held for the code whenever one exists and constructs a new one otherwise. Call
        // newEventHandler(code, false) to force a freshly built handler.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newEventHandler", String.valueOf(code));
        }
        //Create the instance
        WebEventHandler evtHandler = null;
        
        //Create the handler from the cache
        evtHandler = newEventHandler(code, true);
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newEventHandler", evtHandler);
        }
        // Can be null: code 43 maps explicitly to null in createEventHandler, and newEventHandler
        // passes that result through unchanged.
        return evtHandler;
    }
    
    /**
     * Constructs a ServletEventHandlerImpl object. When requested, the cached
     * event handler is cloned; otherwise a new instance is created.
     * 
     * @param noCache Specifies whether to obtain the created ServletEventHandler
     *                from the cache.
     * @return a new ServletEventHandlerImpl object.
     */
    private WebEventHandler newServletEventHandler(boolean noCache) {
        // Reached from createEventHandler only for code 3. It looks up that same code, so a clone
        // comes from the handler registered for the kind the caller asked for.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newServletEventHandler", String.valueOf(noCache));
        }
        WebEventHandler webEventHandler = null;
        // Example: with noCache true and a handler held under code 3, the clone is returned. With
        // noCache false the lookup is skipped, and with nothing held it yields null; in both cases
        // a new ServletEventHandlerImpl is built below.
        if (noCache) {
            // The cast requires whatever the base factory holds under code 3 to be a
            // GenericEventHandler, or it throws ClassCastException. This local hides the static
            // prototype field of the same name.
            GenericEventHandler genericEventHandler = (GenericEventHandler)getEventHandler(3);
            if (genericEventHandler != null) {
                // clone is called on the held prototype and the result is cast to WebEventHandler.
                // The prototype itself is never handed out by this method.
                webEventHandler = (WebEventHandler) genericEventHandler.clone();
            }
        }
        // Reached both when caching was not requested and when nothing was held. The fresh object
        // has only what its constructor sets; no XML events are added to it here.
        if (webEventHandler == null) {
            webEventHandler = new ServletEventHandlerImpl();
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newServletEventHandler", webEventHandler);
        }
        return webEventHandler;
    }

    /**
     * Builder for code 5, with the same three outcomes as the code 3 builder. A clone of the
     * handler held under 5 is returned when noCache is true and one is held. Otherwise a new
     * PageEventHandlerImpl is returned with no events added from events.xml.
     */
    private WebEventHandler newPageEventHandler(boolean noCache) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newPageEventHandler", String.valueOf(noCache));
        }
        WebEventHandler webEventHandler = null;
        if (noCache) {
            GenericEventHandler genericEventHandler = (GenericEventHandler)getEventHandler(5);
            if (genericEventHandler != null) {
                webEventHandler = (WebEventHandler) genericEventHandler.clone();
            }
        }
        if (webEventHandler == null) {
            webEventHandler = new PageEventHandlerImpl();
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newPageEventHandler", webEventHandler);
        }
        return webEventHandler;
    }

    /**
     * Builder for code 6. Trace: newEventHandler(6) passes true, so if events.xml registered code
     * 6 the caller gets a clone of it; if the file was missing, getEventHandler(6) gives null and
     * a bare ReportFrameEventHandlerImpl is returned instead.
     */
    private WebEventHandler newReportFrameEventHandler(boolean noCache) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newReportFrameEventHandler", String.valueOf(noCache));
        }
        WebEventHandler webEventHandler = null;
        if (noCache) {
            GenericEventHandler genericEventHandler = (GenericEventHandler)getEventHandler(6);
            if (genericEventHandler != null) {
                webEventHandler = (WebEventHandler) genericEventHandler.clone();
            }
        }
        if (webEventHandler == null) {
            webEventHandler = new ReportFrameEventHandlerImpl();
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newReportFrameEventHandler", webEventHandler);
        }
        return webEventHandler;
    }

    /**
     * Builder for code 41. It clones the handler held under 41 when noCache is true and that
     * handler exists, and otherwise constructs a DocumentFrameEventHandlerImpl. Passing false
     * skips the lookup entirely, even when a handler is held.
     */
    private WebEventHandler newDocumentFrameEventHandler(boolean noCache) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newDocumentFrameEventHandler", String.valueOf(noCache));
        }
        WebEventHandler webEventHandler = null;
        if (noCache) {
            GenericEventHandler genericEventHandler = (GenericEventHandler)getEventHandler(41);
            if (genericEventHandler != null) {
                webEventHandler = (WebEventHandler) genericEventHandler.clone();
            }
        }
        if (webEventHandler == null) {
            webEventHandler = new DocumentFrameEventHandlerImpl();
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newDocumentFrameEventHandler", webEventHandler);
        }
        return webEventHandler;
    }
    
    /**
     * Builder for code 55. It returns a clone of the held code-55 handler on request, falling back
     * to a new RWFrameEventHandler when caching was not requested or nothing is held.
     */
    private WebEventHandler newRWFrameEventHandler(boolean noCache) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newRWFrameEventHandler", String.valueOf(noCache));
        }
        WebEventHandler webEventHandler = null;
        if (noCache) {
            GenericEventHandler genericEventHandler = (GenericEventHandler)getEventHandler(55);
            if (genericEventHandler != null) {
                webEventHandler = (WebEventHandler) genericEventHandler.clone();
            }
        }
        if (webEventHandler == null) {
            webEventHandler = new RWFrameEventHandler();
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newRWFrameEventHandler", webEventHandler);
        }
        return webEventHandler;
    }

    /**
     * Builder for code 12. With noCache true and a held handler it returns a clone, so repeated
     * calls give separate objects rather than the same instance. Otherwise it returns a new
     * FormulaBarEventHandlerImpl.
     */
    private WebEventHandler newFormulaBarEventHandler(boolean noCache) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newFormulaBarEventHandler", String.valueOf(noCache));
        }
        WebEventHandler webEventHandler = null;
        if (noCache) {
            GenericEventHandler genericEventHandler = (GenericEventHandler)getEventHandler(12);
            if (genericEventHandler != null) {
                webEventHandler = (WebEventHandler) genericEventHandler.clone();
            }
        }
        if (webEventHandler == null) {
            webEventHandler = new FormulaBarEventHandlerImpl();
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newFormulaBarEventHandler", webEventHandler);
        }
        return webEventHandler;
    }

    /**
     * Builder for code 13. The lookup key matches the case in createEventHandler, so changing one
     * number without the other would clone a different kind of handler. The fallback is a new
     * GridAutoStylesEventHandler.
     */
    private WebEventHandler newGridAutoStylesEventHandler(boolean noCache) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newGridAutoStylesEventHandler", String.valueOf(noCache));
        }
        WebEventHandler webEventHandler = null;
        if (noCache) {
            GenericEventHandler genericEventHandler = (GenericEventHandler)getEventHandler(13);
            if (genericEventHandler != null) {
                webEventHandler = (WebEventHandler) genericEventHandler.clone();
            }
        }
        if (webEventHandler == null) {
            webEventHandler = new GridAutoStylesEventHandler();
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newGridAutoStylesEventHandler", webEventHandler);
        }
        return webEventHandler;
    }
    /**
     * Builder for code 71. It clones the held code-71 handler when asked and one exists; otherwise
     * it constructs an AttributeFormsEditorEventHandler.
     */
    private WebEventHandler newAttributeFormsEditorEventHandler(boolean noCache) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newAttributeFormsEditorEventHandler", String.valueOf(noCache));
        }
        WebEventHandler webEventHandler = null;
        if (noCache) {
            GenericEventHandler genericEventHandler = (GenericEventHandler)getEventHandler(71);
            if (genericEventHandler != null) {
                webEventHandler = (WebEventHandler) genericEventHandler.clone();
            }
        }
        if (webEventHandler == null) {
            webEventHandler = new AttributeFormsEditorEventHandler();
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newAttributeFormsEditorEventHandler", webEventHandler);
        }
        return webEventHandler;
    }
    
    /**
     * Builder for code 73. The fallback class is EditorEventHandler, the same class
     * initEventHandler creates for code 73, so the fresh and cloned paths start from the same type
     * unless a different type was registered.
     */
    private WebEventHandler newMetricQualEditorEventHandler(boolean noCache) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newMetricQualEditorEventHandler", String.valueOf(noCache));
        }
        WebEventHandler webEventHandler = null;
        if (noCache) {
            GenericEventHandler genericEventHandler = (GenericEventHandler)getEventHandler(73);
            if (genericEventHandler != null) {
                webEventHandler = (WebEventHandler) genericEventHandler.clone();
            }
        }
        if (webEventHandler == null) {
            webEventHandler = new EditorEventHandler();
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newMetricQualEditorEventHandler", webEventHandler);
        }
        return webEventHandler;
    }
    
    /**
     * Builder for code 11. It returns a clone of the handler held under 11 when noCache is true
     * and it exists, or else a new FilterEditorEventHandlerImpl.
     */
    private WebEventHandler newFilterEditorEventHandler(boolean noCache) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newFilterEditorEventHandler", String.valueOf(noCache));
        }
        WebEventHandler webEventHandler = null;
        if (noCache) {
            GenericEventHandler genericEventHandler = (GenericEventHandler)getEventHandler(11);
            if (genericEventHandler != null) {
                webEventHandler = (WebEventHandler) genericEventHandler.clone();
            }
        }
        if (webEventHandler == null) {
            webEventHandler = new FilterEditorEventHandlerImpl();
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newFilterEditorEventHandler", webEventHandler);
        }
        return webEventHandler;
    }

    /**
     * Builder for code 10. It clones the held code-10 handler when requested, or else constructs a
     * ChangePasswordEventHandlerImpl with only its constructor's setup.
     */
    private WebEventHandler newChangePasswordEventHandler(boolean noCache) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newChangePasswordEventHandler", String.valueOf(noCache));
        }
        WebEventHandler webEventHandler = null;
        if (noCache) {
            GenericEventHandler genericEventHandler = (GenericEventHandler)getEventHandler(10);
            if (genericEventHandler != null) {
                webEventHandler = (WebEventHandler) genericEventHandler.clone();
            }
        }
        if (webEventHandler == null) {
            webEventHandler = new ChangePasswordEventHandlerImpl();
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newChangePasswordEventHandler", webEventHandler);
        }
        return webEventHandler;
    }
    
    /**
     * Builder for code 25. It returns a clone of the code-25 handler held by the base factory when
     * asked and present. A new PreferencesEventHandler is returned on either miss.
     */
    private WebEventHandler newPreferencesEventHandler(boolean noCache) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newPreferencesEventHandler", String.valueOf(noCache));
        }
        WebEventHandler webEventHandler = null;
        if (noCache) {
            GenericEventHandler genericEventHandler = (GenericEventHandler)getEventHandler(25);
            if (genericEventHandler != null) {
                webEventHandler = (WebEventHandler) genericEventHandler.clone();
            }
        }
        if (webEventHandler == null) {
            webEventHandler = new PreferencesEventHandler();
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newPreferencesEventHandler", webEventHandler);
        }
        return webEventHandler;
    }

    /**
     * Builder for code 26. It clones the held code-26 handler on request; otherwise it constructs
     * a SaveAsEventHandler.
     */
    private WebEventHandler newSaveAsEventHandler(boolean noCache) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newSaveAsEventHandler", String.valueOf(noCache));
        }
        WebEventHandler webEventHandler = null;
        if (noCache) {
            GenericEventHandler genericEventHandler = (GenericEventHandler)getEventHandler(26);
            if (genericEventHandler != null) {
                webEventHandler = (WebEventHandler) genericEventHandler.clone();
            }
        }
        if (webEventHandler == null) {
            webEventHandler = new SaveAsEventHandler();
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newSaveAsEventHandler", webEventHandler);
        }
        return webEventHandler;
    }

    /**
     * Builder for code 9. A clone comes from the handler held under 9 when noCache is true; a new
     * LogoutEventHandlerImpl is returned when caching was not requested or nothing is held.
     */
    private WebEventHandler newLogoutEventHandler(boolean noCache) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newLogoutEventHandler", String.valueOf(noCache));
        }
        WebEventHandler webEventHandler = null;
        if (noCache) {
            GenericEventHandler genericEventHandler = (GenericEventHandler)getEventHandler(9);
            if (genericEventHandler != null) {
                webEventHandler = (WebEventHandler) genericEventHandler.clone();
            }
        }
        if (webEventHandler == null) {
            webEventHandler = new LogoutEventHandlerImpl();
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newLogoutEventHandler", webEventHandler);
        }
        return webEventHandler;
    }
    
    /**
     * Builder for code 28. It returns a clone of the held code-28 handler when asked and present,
     * otherwise a new TemplateFilterExecEventHandler.
     */
    private WebEventHandler newTemplateFilterExecEventHandler(boolean noCache) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newTemplateFilterExecEventHandler", String.valueOf(noCache));
        }
        WebEventHandler webEventHandler = null;
        if (noCache) {
            GenericEventHandler genericEventHandler = (GenericEventHandler)getEventHandler(28);
            if (genericEventHandler != null) {
                webEventHandler = (WebEventHandler) genericEventHandler.clone();
            }
        }
        if (webEventHandler == null) {
            webEventHandler = new TemplateFilterExecEventHandler();
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newTemplateFilterExecEventHandler", webEventHandler);
        }
        return webEventHandler;
    }
    
    /**
     * Builder for code 27. It clones the held code-27 handler when asked and it exists; otherwise
     * it returns a new ObjectBrowserBeanEventHandlerImpl.
     */
    private WebEventHandler newObjectBrowserBeanEventHandler(boolean noCache) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newObjectBrowserBeanEventHandler", String.valueOf(noCache));
        }
        WebEventHandler webEventHandler = null;
        if (noCache) {
            GenericEventHandler genericEventHandler = (GenericEventHandler)getEventHandler(27);
            // Inside this block noCache is already true, so only the null check decides between
            // cloning and construction. The same shape recurs in the builders below.
            if (noCache && genericEventHandler != null) {
                webEventHandler = (WebEventHandler) genericEventHandler.clone();
            }
        }
        if (webEventHandler == null) {
            webEventHandler = new ObjectBrowserBeanEventHandlerImpl();
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newObjectBrowserBeanEventHandler", webEventHandler);
        }
        return webEventHandler;
    }
    
    /**
     * Builder for code 76. It clones the code-76 handler held by the base factory when requested,
     * or else constructs a ReportWorkingSetTabBeanEventHandler.
     */
    private WebEventHandler newReportWorkingSetTabEventHandler(boolean noCache) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newReportWorkingSetTabEventHandler", String.valueOf(noCache));
        }
        WebEventHandler webEventHandler = null;
        if (noCache) {
            GenericEventHandler genericEventHandler = (GenericEventHandler)getEventHandler(76);
            if (noCache && genericEventHandler != null) {
                webEventHandler = (WebEventHandler) genericEventHandler.clone();
            }
        }
        if (webEventHandler == null) {
            webEventHandler = new ReportWorkingSetTabBeanEventHandler();
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newReportWorkingSetTabEventHandler", webEventHandler);
        }
        return webEventHandler;
    }
    
    /**
     * Builder for code 23. With noCache true and a held handler it returns a clone; on either miss
     * it returns a new DrillEditorEventHandler.
     */
    private WebEventHandler newDrillEditorEventHandler(boolean noCache) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newDrillEditorEventHandler", String.valueOf(noCache));
        }
        WebEventHandler webEventHandler = null;
        if (noCache) {
            GenericEventHandler genericEventHandler = (GenericEventHandler)getEventHandler(23);
            if (noCache && genericEventHandler != null) {
                webEventHandler = (WebEventHandler) genericEventHandler.clone();
            }
        }
        if (webEventHandler == null) {
            webEventHandler = new DrillEditorEventHandler();
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newDrillEditorEventHandler", webEventHandler);
        }
        return webEventHandler;
    }
    
    /**
     * Builder for code 30. It returns a clone of the held code-30 handler on request, or a fresh
     * DrillFilterEditorEventHandler otherwise.
     */
    private WebEventHandler newDrillFilterEditorEventHandler(boolean noCache) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newDrillFilterEditorEventHandler", String.valueOf(noCache));
        }
        WebEventHandler webEventHandler = null;
        if (noCache) {
            GenericEventHandler genericEventHandler = (GenericEventHandler)getEventHandler(30);
            if (noCache && genericEventHandler != null) {
                webEventHandler = (WebEventHandler) genericEventHandler.clone();
            }
        }
        if (webEventHandler == null) {
            webEventHandler = new DrillFilterEditorEventHandler();
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newDrillFilterEditorEventHandler", webEventHandler);
        }
        return webEventHandler;
    }
    
    /**
     * Builder for code 24. It clones the handler held under 24 when asked and present, and
     * otherwise returns a new SortEditorEventHandler.
     */
    private WebEventHandler newSortEditorEventHandler(boolean noCache) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newSortEditorEventHandler", String.valueOf(noCache));
        }
        WebEventHandler webEventHandler = null;
        if (noCache) {
            GenericEventHandler genericEventHandler = (GenericEventHandler)getEventHandler(24);
            if (noCache && genericEventHandler != null) {
                webEventHandler = (WebEventHandler) genericEventHandler.clone();
            }
        }
        if (webEventHandler == null) {
            webEventHandler = new SortEditorEventHandler();
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newSortEditorEventHandler", webEventHandler);
        }
        return webEventHandler;
    }
    
    /**
     * Builder for code 66. It returns a clone of the held code-66 handler when requested, falling
     * back to a new SubtotalsEditorEventHandler.
     */
    private WebEventHandler newSubtotalsEditorEventHandler(boolean noCache) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newSubtotalsEditorEventHandler", String.valueOf(noCache));
        }
        WebEventHandler webEventHandler = null;
        if (noCache) {
            GenericEventHandler genericEventHandler = (GenericEventHandler)getEventHandler(66);
            if (noCache && genericEventHandler != null) {
                webEventHandler = (WebEventHandler) genericEventHandler.clone();
            }
        }
        if (webEventHandler == null) {
            webEventHandler = new SubtotalsEditorEventHandler();
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newSubtotalsEditorEventHandler", webEventHandler);
        }
        return webEventHandler;
    }
    
    /**
     * Builder for code 45. It clones the code-45 handler when noCache is true and one is held;
     * otherwise it constructs a ResizeEditorEventHandler.
     */
    private WebEventHandler newResizeEditorEventHandler(boolean noCache) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newResizeEditorEventHandler", String.valueOf(noCache));
        }
        WebEventHandler webEventHandler = null;
        if (noCache) {
            GenericEventHandler genericEventHandler = (GenericEventHandler)getEventHandler(45);
            if (noCache && genericEventHandler != null) {
                webEventHandler = (WebEventHandler) genericEventHandler.clone();
            }
        }
        if (webEventHandler == null) {
            webEventHandler = new ResizeEditorEventHandler();
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newResizeEditorEventHandler", webEventHandler);
        }
        return webEventHandler;
    }
    
    /**
     * Builder for code 39. It returns a clone of the held code-39 handler on request, or else a
     * new SubscriptionEditorEventHandler.
     */
    private WebEventHandler newSubscriptionEditorEventHandler(boolean noCache) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newSubscriptionEditorEventHandler", String.valueOf(noCache));
        }
        WebEventHandler webEventHandler = null;
        if (noCache) {
            GenericEventHandler genericEventHandler = (GenericEventHandler)getEventHandler(39);
            if (noCache && genericEventHandler != null) {
                webEventHandler = (WebEventHandler) genericEventHandler.clone();
            }
        }
        if (webEventHandler == null) {
            webEventHandler = new SubscriptionEditorEventHandler();
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newSubscriptionEditorEventHandler", webEventHandler);
        }
        return webEventHandler;
    }
        
    /**
     * Builder for code 29. It clones the handler held under 29 when asked; otherwise it returns a
     * new GridFormatEditorEventHandlerImpl.
     */
    private WebEventHandler newGridFormatEditorEventHandler(boolean noCache) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newGridFormatEditorEventHandler", String.valueOf(noCache));
        }
        WebEventHandler webEventHandler = null;
        if (noCache) {
            GenericEventHandler genericEventHandler = (GenericEventHandler)getEventHandler(29);
            if (noCache && genericEventHandler != null) {
                webEventHandler = (WebEventHandler) genericEventHandler.clone();
            }
        }
        if (webEventHandler == null) {
            webEventHandler = new GridFormatEditorEventHandlerImpl();
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newGridFormatEditorEventHandler", webEventHandler);
        }
        return webEventHandler;
    }

    /**
     * Builder for code 34. It returns a clone of the held code-34 handler when requested and
     * present, or else a fresh GraphFormatEditorEventHandlerImpl.
     */
    private WebEventHandler newGraphFormatEditorEventHandler(boolean noCache) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newGraphFormatEditorEventHandler", String.valueOf(noCache));
        }
        WebEventHandler webEventHandler = null;
        if (noCache) {
            GenericEventHandler genericEventHandler = (GenericEventHandler)getEventHandler(34);
            if (noCache && genericEventHandler != null) {
                webEventHandler = (WebEventHandler) genericEventHandler.clone();
            }
        }
        if (webEventHandler == null) {
            webEventHandler = new GraphFormatEditorEventHandlerImpl();
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newGraphFormatEditorEventHandler", webEventHandler);
        }
        return webEventHandler;
    }
    
    /**
     * Builder for code 33. It clones the code-33 handler on request, falling back to a new
     * GridFormatToolbarEventHandlerImpl.
     */
    private WebEventHandler newGridFormatToolbarEventHandler(boolean noCache) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newGridFormatToolbarEventHandler", String.valueOf(noCache));
        }
        WebEventHandler webEventHandler = null;
        if (noCache) {
            GenericEventHandler genericEventHandler = (GenericEventHandler)getEventHandler(33);
            if (noCache && genericEventHandler != null) {
                webEventHandler = (WebEventHandler) genericEventHandler.clone();
            }
        }
        if (webEventHandler == null) {
            webEventHandler = new GridFormatToolbarEventHandlerImpl();
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newGridFormatToolbarEventHandler", webEventHandler);
        }
        return webEventHandler;
    }

    /**
     * Builder for code 35. It returns a clone of the handler held under 35 when asked, or else
     * constructs a GraphFormatToolbarEventHandlerImpl.
     */
    private WebEventHandler newGraphFormatToolbarEventHandler(boolean noCache) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newGraphFormatToolbarEventHandler", String.valueOf(noCache));
        }
        WebEventHandler webEventHandler = null;
        if (noCache) {
            GenericEventHandler genericEventHandler = (GenericEventHandler)getEventHandler(35);
            if (noCache && genericEventHandler != null) {
                webEventHandler = (WebEventHandler) genericEventHandler.clone();
            }
        }
        if (webEventHandler == null) {
            webEventHandler = new GraphFormatToolbarEventHandlerImpl();
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newGraphFormatToolbarEventHandler", webEventHandler);
        }
        return webEventHandler;
    }
    
    /**
     * Builder for code 53. It clones the held code-53 handler when requested and present;
     * otherwise it returns a new WizardBeanEventHandler.
     */
    private WebEventHandler newWizardBeanEventHandler(boolean noCache) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newWizardBeanEventHandler", String.valueOf(noCache));
        }
        WebEventHandler webEventHandler = null;
        if (noCache) {
            GenericEventHandler genericEventHandler = (GenericEventHandler)getEventHandler(53);
            if (noCache && genericEventHandler != null) {
                webEventHandler = (WebEventHandler) genericEventHandler.clone();
            }
        }
        if (webEventHandler == null) {
            webEventHandler = new WizardBeanEventHandler();
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newWizardBeanEventHandler", webEventHandler);
        }
        return webEventHandler;
    }

    /**
     * Builder for code 54, next to the code 53 builder but with an independent lookup. It clones
     * the code-54 handler on request, or else returns a new WizardStepBeanEventHandler.
     */
    private WebEventHandler newWizardStepBeanEventHandler(boolean noCache) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newWizardStepBeanEventHandler", String.valueOf(noCache));
        }
        WebEventHandler webEventHandler = null;
        if (noCache) {
            GenericEventHandler genericEventHandler = (GenericEventHandler)getEventHandler(54);
            if (noCache && genericEventHandler != null) {
                webEventHandler = (WebEventHandler) genericEventHandler.clone();
            }
        }
        if (webEventHandler == null) {
            webEventHandler = new WizardStepBeanEventHandler();
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newWizardStepBeanEventHandler", webEventHandler);
        }
        return webEventHandler;
    }
    
    /**
     * Builder for code 56. It returns a clone of the held code-56 handler when asked, or a new
     * ToolbarSetBeanEventHandler.
     */
    private WebEventHandler newToolbarSetBeanEventHandler(boolean noCache) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newToolbarSetBeanEventHandler", String.valueOf(noCache));
        }
        WebEventHandler webEventHandler = null;
        if (noCache) {
            GenericEventHandler genericEventHandler = (GenericEventHandler)getEventHandler(56);
            if (noCache && genericEventHandler != null) {
                webEventHandler = (WebEventHandler) genericEventHandler.clone();
            }
        }
        if (webEventHandler == null) {
            webEventHandler = new ToolbarSetBeanEventHandler();
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newToolbarSetBeanEventHandler", webEventHandler);
        }
        return webEventHandler;
    }
    
    /**
     * Builder for code 75. It clones the handler held under 75 on request; otherwise it constructs
     * a ToolbarBeanEventHandler.
     */
    private WebEventHandler newToolbarBeanEventHandler(boolean noCache) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newToolbarBeanEventHandler", String.valueOf(noCache));
        }
        WebEventHandler webEventHandler = null;
        if (noCache) {
            GenericEventHandler genericEventHandler = (GenericEventHandler)getEventHandler(75);
            if (noCache && genericEventHandler != null) {
                webEventHandler = (WebEventHandler) genericEventHandler.clone();
            }
        }
        if (webEventHandler == null) {
            webEventHandler = new ToolbarBeanEventHandler();
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newToolbarBeanEventHandler", webEventHandler);
        }
        return webEventHandler;
    }
    
    /**
     * Builder for code 78. It returns a clone of the held code-78 handler when requested, falling
     * back to a new FormatToolbarEventHandler.
     */
    private WebEventHandler newFormatToolbarBeanEventHandler(boolean noCache) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newFormatToolbarBeanEventHandler", String.valueOf(noCache));
        }
        WebEventHandler webEventHandler = null;
        if (noCache) {
            GenericEventHandler genericEventHandler = (GenericEventHandler)getEventHandler(78);
            if (noCache && genericEventHandler != null) {
                webEventHandler = (WebEventHandler) genericEventHandler.clone();
            }
        }
        if (webEventHandler == null) {
            webEventHandler = new FormatToolbarEventHandler();
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newFormatToolbarBeanEventHandler", webEventHandler);
        }
        return webEventHandler;
    }
    
    /**
     * Builder for code 60. The fallback AdminBeanEventHandler comes from the admin beans package
     * imported above. A clone of the code-60 handler is returned instead when noCache is true and
     * one is held.
     */
    private WebEventHandler newAdminBeanEventHandler(boolean noCache) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newAdminBeanEventHandler", String.valueOf(noCache));
        }
        WebEventHandler webEventHandler = null;
        if (noCache) {
            GenericEventHandler genericEventHandler = (GenericEventHandler)getEventHandler(60);
            if (noCache && genericEventHandler != null) {
                webEventHandler = (WebEventHandler) genericEventHandler.clone();
            }
        }
        if (webEventHandler == null) {
            webEventHandler = new AdminBeanEventHandler();
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newAdminBeanEventHandler", webEventHandler);
        }
        return webEventHandler;
    }
    
    /**
     * Builder for code 38. It clones the held code-38 handler when asked and present; otherwise it
     * returns a new PrintEventHandlerImpl.
     */
    private WebEventHandler newPrintEventHandler(boolean noCache) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newPrintEventHandler", String.valueOf(noCache));
        }
        WebEventHandler webEventHandler = null;
        if (noCache) {
            GenericEventHandler genericEventHandler = (GenericEventHandler)getEventHandler(38);
            if (noCache && genericEventHandler != null) {
                webEventHandler = (WebEventHandler) genericEventHandler.clone();
            }
        }
        if (webEventHandler == null) {
            webEventHandler = new PrintEventHandlerImpl();
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newPrintEventHandler", webEventHandler);
        }
        return webEventHandler;
    }
    
    /**
     * Builder for code 62, with the imported DiagnosticsBeanEventHandler as its fallback. The
     * inner check here tests only null, which behaves the same as the builders that repeat the
     * noCache test.
     */
    private WebEventHandler newDiagnosticsEventHandler(boolean noCache) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newDiagnosticsEventHandler", String.valueOf(noCache));
        }
        WebEventHandler webEventHandler = null;
        if (noCache) {
            GenericEventHandler genericEventHandler = (GenericEventHandler)getEventHandler(62);
            if (genericEventHandler != null) {
                webEventHandler = (WebEventHandler) genericEventHandler.clone();
            }
        }
        if (webEventHandler == null) {
            webEventHandler = new DiagnosticsBeanEventHandler();
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newDiagnosticsEventHandler", webEventHandler);
        }
        return webEventHandler;
    }

    /**
     * Builder for code 42. It returns a clone of the held code-42 handler on request, or else a
     * new OptionsEventHandler.
     */
    private WebEventHandler newOptionsBeanEventHandler(boolean noCache) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newOptionsBeanEventHandler", String.valueOf(noCache));
        }
        WebEventHandler webEventHandler = null;
        if (noCache) {
            GenericEventHandler genericEventHandler = (GenericEventHandler)getEventHandler(42);
            if (noCache && genericEventHandler != null) {
                webEventHandler = (WebEventHandler) genericEventHandler.clone();
            }
        }
        if (webEventHandler == null) {
            webEventHandler = new OptionsEventHandler();
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newOptionsBeanEventHandler", webEventHandler);
        }
        return webEventHandler;
    }
    
    /**
     * Builder for code 49. The fallback is TabManagerBeanGenericEventHandler, the same class
     * initEventHandler creates for 49. A clone of the held handler is returned instead when
     * requested.
     */
    private WebEventHandler newObjectBrowserManagerBeanEventHandler(boolean noCache) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newObjectBrowserManagerBeanEventHandler", String.valueOf(noCache));
        }
        WebEventHandler webEventHandler = null;
        if (noCache) {
            GenericEventHandler genericEventHandler = (GenericEventHandler)getEventHandler(49);
            if (noCache && genericEventHandler != null) {
                webEventHandler = (WebEventHandler) genericEventHandler.clone();
            }
        }
        if (webEventHandler == null) {
            webEventHandler = new TabManagerBeanGenericEventHandler();
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newObjectBrowserManagerBeanEventHandler", webEventHandler);
        }
        return webEventHandler;
    }
    
    /**
     * Builder for code 70. It clones the code-70 handler when asked and present; otherwise it
     * constructs a GroupbyPropertiesEditorEventHandler.
     */
    private WebEventHandler newGroupbyPropertiesEditorEventHandler(boolean noCache) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newGroupbyPropertiesEditorEventHandler", String.valueOf(noCache));
        }
        WebEventHandler webEventHandler = null;
        if (noCache) {
            GenericEventHandler genericEventHandler = (GenericEventHandler)getEventHandler(70);
            if (noCache && genericEventHandler != null) {
                webEventHandler = (WebEventHandler) genericEventHandler.clone();
            }
        }
        if (webEventHandler == null) {
            webEventHandler = new GroupbyPropertiesEditorEventHandler();
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newGroupbyPropertiesEditorEventHandler", webEventHandler);
        }
        return webEventHandler;
    }

    /**
     * Builder for code 51, marked deprecated but still reached from createEventHandler for that
     * code. It returns a clone of the held code-51 handler on request, or a new
     * RWProjectBrowserTabBeanEventHandler.
     */
    @Deprecated
    private WebEventHandler newRWProjectBrowserTabBeanEventHandler(boolean noCache) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newRWProjectBrowserTabBeanEventHandler", String.valueOf(noCache));
        }
        WebEventHandler webEventHandler = null;
        if (noCache) {
            GenericEventHandler genericEventHandler = (GenericEventHandler)getEventHandler(51);
            if (noCache && genericEventHandler != null) {
                webEventHandler = (WebEventHandler) genericEventHandler.clone();
            }
        }
        if (webEventHandler == null) {
            webEventHandler = new RWProjectBrowserTabBeanEventHandler();
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newRWProjectBrowserTabBeanEventHandler", webEventHandler);
        }
        return webEventHandler;
    }
    
    /**
     * Builder for code 72. It clones the handler held under 72 when requested, falling back to a
     * new FormatTabManagerEventHandler.
     */
    private WebEventHandler newFormatTabManagerEventHandler(boolean noCache) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newFormatTabManagerEventHandler", String.valueOf(noCache));
        }
        WebEventHandler webEventHandler = null;
        if (noCache) {
            GenericEventHandler genericEventHandler = (GenericEventHandler)getEventHandler(72);
            if (noCache && genericEventHandler != null) {
                webEventHandler = (WebEventHandler) genericEventHandler.clone();
            }
        }
        if (webEventHandler == null) {
            webEventHandler = new FormatTabManagerEventHandler();
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newFormatTabManagerEventHandler", webEventHandler);
        }
        return webEventHandler;
    }
    
    /**
     * Builder for code 20. It returns a clone of the held code-20 handler when asked and present,
     * or else a new PageByEventHandler.
     */
    private WebEventHandler newPageByEventHandler(boolean noCache) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newPageByEventHandler", String.valueOf(noCache));
        }
        WebEventHandler webEventHandler = null;
        if (noCache) {
            GenericEventHandler genericEventHandler = (GenericEventHandler)getEventHandler(20);
            if (noCache && genericEventHandler != null) {
                webEventHandler = (WebEventHandler) genericEventHandler.clone();
            }
        }
        if (webEventHandler == null) {
            webEventHandler = new PageByEventHandler();
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newPageByEventHandler", webEventHandler);
        }
        return webEventHandler;
    }
    
    /**
     * Builder for code 74. It clones the code-74 handler on request; otherwise it returns a new
     * ColorPickerBeanEventHandler.
     */
    private WebEventHandler newColorPickerEventHandler(boolean noCache) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newColorPickerEventHandler", String.valueOf(noCache));
        }
        WebEventHandler webEventHandler = null;
        if (noCache) {
            GenericEventHandler genericEventHandler = (GenericEventHandler)getEventHandler(74);
            if (noCache && genericEventHandler != null) {
                webEventHandler = (WebEventHandler) genericEventHandler.clone();
            }
        }
        if (webEventHandler == null) {
            webEventHandler = new ColorPickerBeanEventHandler();
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newColorPickerEventHandler", webEventHandler);
        }
        return webEventHandler;
    }
    
    /**
     * Builder for code 98. It returns a clone of the held code-98 handler when requested, or a new
     * FolderObjectExplorerEventHandler.
     */
    private WebEventHandler newObjectExplorerEventHandler(boolean noCache) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newObjectExplorerEventHandler", String.valueOf(noCache));
        }
        WebEventHandler webEventHandler = null;
        if (noCache) {
            GenericEventHandler genericEventHandler = (GenericEventHandler)getEventHandler(98);
            if (noCache && genericEventHandler != null) {
                webEventHandler = (WebEventHandler) genericEventHandler.clone();
            }
        }
        if (webEventHandler == null) {
            webEventHandler = new FolderObjectExplorerEventHandler();
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newObjectExplorerEventHandler", webEventHandler);
        }
        return webEventHandler;
    }
    
    /**
     * Builder for code 117, the highest code with its own case. It clones the handler held under
     * 117 when asked; otherwise it constructs a DatasetObjectExplorerEventHandler.
     */
    private WebEventHandler newDatasetExplorerEventHandler(boolean noCache) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newDatasetExplorerEventHandler", String.valueOf(noCache));
        }
        WebEventHandler webEventHandler = null;
        if (noCache) {
            GenericEventHandler genericEventHandler = (GenericEventHandler)getEventHandler(117);
            if (noCache && genericEventHandler != null) {
                webEventHandler = (WebEventHandler) genericEventHandler.clone();
            }
        }
        if (webEventHandler == null) {
            webEventHandler = new DatasetObjectExplorerEventHandler();
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newDatasetExplorerEventHandler", webEventHandler);
        }
        return webEventHandler;
    }
    
    
    /**
     * Builder for code 99. It returns a clone of the held code-99 handler on request, or else a
     * fresh XDADataExplorerEventHandler.
     */
    private WebEventHandler newXDADataExplorerEventHandler(boolean noCache) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newXDADataExplorerEventHandler", String.valueOf(noCache));
        }
        WebEventHandler webEventHandler = null;
        if (noCache) {
            GenericEventHandler genericEventHandler = (GenericEventHandler)getEventHandler(99);
            if (noCache && genericEventHandler != null) {
                webEventHandler = (WebEventHandler) genericEventHandler.clone();
            }
        }
        if (webEventHandler == null) {
            webEventHandler = new XDADataExplorerEventHandler();
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newXDADataExplorerEventHandler", webEventHandler);
        }
        return webEventHandler;
    }


    /**
     * Fallback for every code without its own case. Unlike the per-code builders, it never asks
     * the base factory for a held handler. It clones only the static prototype built at class
     * load.
     */
    private WebEventHandler newGenericEventHandler(boolean noCache) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newGenericEventHandler", String.valueOf(noCache));
        }
        WebEventHandler webEventHandler = null;
        // No local of that name exists here, so the name refers to the static field, which is
        // non-null after class load. True therefore always yields a clone and false always yields
        // a new GenericEventHandler.
        if (noCache && genericEventHandler != null) {
            webEventHandler = (WebEventHandler)genericEventHandler.clone();
        } else {
            webEventHandler = new GenericEventHandler();
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newGenericEventHandler", webEventHandler);
        }
        return webEventHandler;
    }
    
    
    /**
     * Creates the desired type of event handler. So it set all the events that 
     * will be handler by the component.
     * 
     * @param code
     *                  The code of the desired type of event handler
     * @param noCache
     *                  Specify whether to create the instance from the cache
     * @return  The created event handler.
     */
     public WebEventHandler newEventHandler(int code, boolean noCache) {
        // Two steps: createEventHandler picks or builds the object, then any
        // AbstractAppComponentEventHandler, cloned or new, gets markInit before it is returned.
        // Other types pass through unmarked, and the null for code 43 fails the instanceof test
        // and is returned as null.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newEventHandler", new Object[]{String.valueOf(code), String.valueOf(noCache)});
        }
        //Create the instance
        WebEventHandler webEventHandler = createEventHandler(code, noCache);
        
        //Mark to init
        if(webEventHandler instanceof AbstractAppComponentEventHandler)
        {
            ((AbstractAppComponentEventHandler)webEventHandler).markInit();
        }// if

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newEventHandler", webEventHandler);
        }
        return webEventHandler;
    }
     
    /**
     * Package-private dispatcher. Each numbered case forwards to the builder that looks up that
     * same code, so adding a code means adding a case here, a builder, and a matching case in
     * initEventHandler.
     */
    WebEventHandler createEventHandler(int code, boolean noCache){
        //Create the instance
        WebEventHandler webEventHandler = null;
        //Set the events
        switch (code) {
        // Cases are grouped by kind of handler, not in numeric order, so search for a code before
        // adding it to avoid a duplicate case label, which Java rejects at compile time.
        case 3:
            webEventHandler = newServletEventHandler(noCache);
            break;
        case 5:
            webEventHandler = newPageEventHandler(noCache);
            break;
        case 6:
            webEventHandler = newReportFrameEventHandler(noCache);
            break;
        case 41:
            webEventHandler = newDocumentFrameEventHandler(noCache);
            break;
        case 55:
            webEventHandler = newRWFrameEventHandler(noCache);
            break;
        case 12:
            webEventHandler = newFormulaBarEventHandler(noCache);
            break;
        case 13:
            webEventHandler = newGridAutoStylesEventHandler(noCache);
            break;
        case 71:
            webEventHandler = newAttributeFormsEditorEventHandler(noCache);
            break;
        case 73:
            webEventHandler = newMetricQualEditorEventHandler(noCache);
            break;
        case 11:
            webEventHandler = newFilterEditorEventHandler(noCache);
            break;
        case 10:
            webEventHandler = newChangePasswordEventHandler(noCache);
            break;
        case 25:
            webEventHandler = newPreferencesEventHandler(noCache);
            break;
        case 26:
            webEventHandler = newSaveAsEventHandler(noCache);
            break;
        case 9:
            webEventHandler = newLogoutEventHandler(noCache);
            break;
        case 28:
            webEventHandler = newTemplateFilterExecEventHandler(noCache);
            break;
        case 27:
            webEventHandler = newObjectBrowserBeanEventHandler(noCache);
            break;
        case 23:
            webEventHandler = newDrillEditorEventHandler(noCache);
            break;
        case 30:
            webEventHandler = newDrillFilterEditorEventHandler(noCache);
            break;
        case 24:
            webEventHandler = newSortEditorEventHandler(noCache);
            break;
        case 66:
            webEventHandler = newSubtotalsEditorEventHandler(noCache);
            break;
        case 45:
            webEventHandler = newResizeEditorEventHandler(noCache);
            break;
        case 39:
            webEventHandler = newSubscriptionEditorEventHandler(noCache);
            break;
        case 29:
            webEventHandler = newGridFormatEditorEventHandler(noCache);
            break;
        case 34:
            webEventHandler = newGraphFormatEditorEventHandler(noCache);
            break;
        case 33:
            webEventHandler = newGridFormatToolbarEventHandler(noCache);
            break;
        case 35:
            webEventHandler = newGraphFormatToolbarEventHandler(noCache);
            break;
        case 53:
            webEventHandler = newWizardBeanEventHandler(noCache);
            break;
        case 54:
            webEventHandler = newWizardStepBeanEventHandler(noCache);
            break;
        case 56:
            webEventHandler = newToolbarSetBeanEventHandler(noCache);
            break;
        case 75:
            webEventHandler = newToolbarBeanEventHandler(noCache);
            break;
        case 60:
            webEventHandler = newAdminBeanEventHandler(noCache);
            break;
        case 38:
            webEventHandler = newPrintEventHandler(noCache);
            break;
        case 42:
            webEventHandler = newOptionsBeanEventHandler(noCache);
            break;
        // Code 43 deliberately yields null without calling any builder or the generic fallback.
        // Callers of newEventHandler must expect null for it.
        case 43:
            webEventHandler = null;
            break;
        case 62:
            webEventHandler = newDiagnosticsEventHandler(noCache);
            break;
        case 49:
            webEventHandler = newObjectBrowserManagerBeanEventHandler(noCache);
            break;
        case 51:
            webEventHandler = newRWProjectBrowserTabBeanEventHandler(noCache);
            break;
        case 72:
            webEventHandler = newFormatTabManagerEventHandler(noCache);
            break;
        case 70:
            webEventHandler = newGroupbyPropertiesEditorEventHandler(noCache);
            break;
        case 20:
            webEventHandler = newPageByEventHandler(noCache);
            break;
        case 74:
            webEventHandler = newColorPickerEventHandler(noCache);
            break;
        case 76:
            webEventHandler = newReportWorkingSetTabEventHandler(noCache);
            break;
        case 78:
            webEventHandler = newFormatToolbarBeanEventHandler(noCache);
            break;
        // Codes 80 to 83 use builders defined after initEventHandler, further down in the class.
        case 80:
            webEventHandler = newObjectManipulationDialogEventHandler(noCache);
            break;
        case 81:
            webEventHandler = newFilterElementEventHandler(noCache);
            break;
        case 82:
            webEventHandler = newOMDCreateFolderEventHandler(noCache);
            break;
        case 83:
            webEventHandler = newProjectBrowserEventHandler(noCache);
            break;
        // Codes 98, 99 and 117 reach the explorer builders; any code not listed, such as 1024,
        // falls to the default.
        case 98:
        	webEventHandler = newObjectExplorerEventHandler(noCache);
        	break;
        case 99:
        	webEventHandler = newXDADataExplorerEventHandler(noCache);
            break;
        case 117:
        	webEventHandler = newDatasetExplorerEventHandler(noCache);
        	break;
        //Any other code gets a generic handler
        default:
            // Example: code 7 has no case, so it gets a clone of the static prototype when noCache
            // is true and a new GenericEventHandler when false. Code 1024, which initEventHandler
            // treats specially, lands here too.
            webEventHandler = newGenericEventHandler(noCache);
            break;
        }//switch
        // Null only for code 43; every other code reaches a builder that returns a non-null
        // handler.
        return webEventHandler;
    }//createEventHandler(.)
    
    /**
     * Constructs the specified type of event handler initializing the same with the
     * information contained within the element.
     * 
     * @param code
     *                  The code of the event handler to create
     * @param root
     *                  The element used to create the component (Document element)
     * 
     * @return  An instance of the desired type of component, or null if there is
     *          not information for the specified component type.
     */
    protected WebEventHandler initEventHandler(int code, Element root) {
        // Entry point for one code and one XML element; the element is passed unchanged to
        // addEvents on the chosen handler.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initEventHandler", new Object[] { String.valueOf(code), root });
        }
        
        //The event handler to return
        Object evtHandler = (GenericEventHandler) getEventHandler(code);
        
        // Based on the code set the instance
        if (evtHandler == null) {
            // Runs only when nothing is held. Codes without a case, including 43 and values such
            // as 7, leave evtHandler null, so no events are added and null is returned.
            switch (code) {
            case 3:
                evtHandler = new ServletEventHandlerImpl();
                break;
            case 5:
                evtHandler = new PageEventHandlerImpl();
                break;
            case 6:
                evtHandler = new ReportFrameEventHandlerImpl();
                break;
            case 41:
                evtHandler = new DocumentFrameEventHandlerImpl();
                break;
            case 55:
                evtHandler = new RWFrameEventHandler();
                break;
            case 12:
                evtHandler = new FormulaBarEventHandlerImpl();
                break;
            case 13:
                evtHandler = new GridAutoStylesEventHandler();
                break;
            case 71:
                evtHandler = new AttributeFormsEditorEventHandler();
                break;
            case 73:
                evtHandler = new EditorEventHandler();
                break;
            case 11:
                evtHandler = new FilterEditorEventHandlerImpl();
                break;
            case 10:
                evtHandler = new ChangePasswordEventHandlerImpl();
                break;
            case 25:
                evtHandler = new PreferencesEventHandler();
                break;
            case 26:
                evtHandler = new SaveAsEventHandler();
                break;
            case 9:
                evtHandler = new LogoutEventHandlerImpl();
                break;
            case 28:
                evtHandler = new TemplateFilterExecEventHandler();
                break;
            case 27:
                evtHandler = new ObjectBrowserBeanEventHandlerImpl();
                break;
            case 23:
                evtHandler = new DrillEditorEventHandler();
                break;
            case 30:
                evtHandler = new DrillFilterEditorEventHandler();
                break;
            case 24:
                evtHandler = new SortEditorEventHandler();
                break;
            case 66:
                evtHandler = new SubtotalsEditorEventHandler();
                break;
            case 45:
                evtHandler = new ResizeEditorEventHandler();
                break;
            case 39:
                evtHandler = new SubscriptionEditorEventHandler();
                break;
            case 29:
                evtHandler = new GridFormatEditorEventHandlerImpl();
                break;
            case 34:
                evtHandler = new GraphFormatEditorEventHandlerImpl();
                break;
            case 33:
                evtHandler = new GridFormatToolbarEventHandlerImpl();
                break;
            case 35:
                evtHandler = new GraphFormatToolbarEventHandlerImpl();
                break;
            case 53:
                evtHandler = new WizardBeanEventHandler();
                break;
            case 54:
                evtHandler = new WizardStepBeanEventHandler();
                break;
            case 56:
                evtHandler = new ToolbarSetBeanEventHandler();
                break;
            case 75:
                evtHandler = new ToolbarBeanEventHandler();
                break;
            case 60:
                evtHandler = new AdminBeanEventHandler();
                break;
            case 38:
                evtHandler = new PrintEventHandlerImpl();
                break;
            case 42:
                evtHandler = new OptionsEventHandler();
                break;
            case 62:
                evtHandler = new DiagnosticsBeanEventHandler();
                break;
            case 49:
                evtHandler = new TabManagerBeanGenericEventHandler();
                break;
            case 51:
                evtHandler = new RWProjectBrowserTabBeanEventHandler();
                break;
            case 72:
                evtHandler = new FormatTabManagerEventHandler();
                break;
            case 70:
                evtHandler = new GroupbyPropertiesEditorEventHandler();
                break;
            case 20:
                evtHandler = new PageByEventHandler();
                break;
            case 74:
                evtHandler = new ColorPickerBeanEventHandler();
                break;
            case 76:
                evtHandler = new ReportWorkingSetTabBeanEventHandler();
                break;
            case 78:
                evtHandler = new FormatToolbarEventHandler();
                break;
            case 80:
                evtHandler = new ObjectManipulationDialogEventHandler();
                break;
            case 81:
                evtHandler = new FilterElementEventHandler();
                break;
            case 82:
                evtHandler = new OMDCreateFolderEventHandler();
                break;
            case 83:
                evtHandler = new ProjectBrowserEventHandler();
                break;
            case 98:
                evtHandler = new FolderObjectExplorerEventHandler();
                break;
            case 99:
            	evtHandler = new XDADataExplorerEventHandler();
            	break;
            case 117:
                evtHandler = new DatasetObjectExplorerEventHandler();
                break;
            //Add other components
            case 1024:
                // Only code 1024 gets a generic handler here. createEventHandler instead sends
                // every unlisted code to the generic fallback, so the two switches differ for
                // unlisted codes.
                evtHandler = new GenericEventHandler();
                break;
            }//switch
        }
        
        //Add the events into each event handler given the information within the XML
        if (evtHandler != null) {
            ((GenericEventHandler)evtHandler).addEvents(root);
        }
        
        // Exit tracing logs the held or new handler after addEvents has run on it.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initEventHandler", evtHandler);
        }
        // The earlier cast to GenericEventHandler before addEvents requires every class
        // constructed above to extend it. Otherwise a ClassCastException is thrown before this
        // return.
        return (WebEventHandler) evtHandler;
    }
    
    /**
     * Builder for code 80. It clones the held code-80 handler when noCache is true and one exists;
     * otherwise it constructs an ObjectManipulationDialogEventHandler.
     */
    private WebEventHandler newObjectManipulationDialogEventHandler(boolean noCache) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newObjectManipulationDialogEventHandler", String.valueOf(noCache));
        }
        WebEventHandler webEventHandler = null;
        if (noCache) {
            GenericEventHandler genericEventHandler = (GenericEventHandler)getEventHandler(80);
            if (noCache && genericEventHandler != null) {
                webEventHandler = (WebEventHandler) genericEventHandler.clone();
            }
        }
        if (webEventHandler == null) {
            webEventHandler = new ObjectManipulationDialogEventHandler();
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newObjectManipulationDialogEventHandler", webEventHandler);
        }
        return webEventHandler;
    }
    
    /**
     * Builder for code 81. It returns a clone of the handler held under 81 on request, or else a
     * new FilterElementEventHandler.
     */
    private WebEventHandler newFilterElementEventHandler(boolean noCache) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newFilterElementEventHandler", String.valueOf(noCache));
        }
        WebEventHandler webEventHandler = null;
        if (noCache) {
            GenericEventHandler genericEventHandler = (GenericEventHandler)getEventHandler(81);
            if (noCache && genericEventHandler != null) {
                webEventHandler = (WebEventHandler) genericEventHandler.clone();
            }
        }
        if (webEventHandler == null) {
            webEventHandler = new FilterElementEventHandler();
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newFilterElementEventHandler", webEventHandler);
        }
        return webEventHandler;
    }
    
    /**
     * Builder for code 82. It clones the held code-82 handler when asked and present, falling back
     * to a new OMDCreateFolderEventHandler.
     */
    private WebEventHandler newOMDCreateFolderEventHandler(boolean noCache) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newOMDCreateFolderEventHandler", String.valueOf(noCache));
        }
        WebEventHandler webEventHandler = null;
        if (noCache) {
            GenericEventHandler genericEventHandler = (GenericEventHandler)getEventHandler(82);
            if (noCache && genericEventHandler != null) {
                webEventHandler = (WebEventHandler) genericEventHandler.clone();
            }
        }
        if (webEventHandler == null) {
            webEventHandler = new OMDCreateFolderEventHandler();
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newOMDCreateFolderEventHandler", webEventHandler);
        }
        return webEventHandler;
    }
    
    /**
     * Builder for code 83, the last of the four builders that createEventHandler calls for codes
     * 80 to 83. It returns a clone of the held handler on request, or a new
     * ProjectBrowserEventHandler.
     */
    private WebEventHandler newProjectBrowserEventHandler(boolean noCache) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newProjectBrowserEventHandler", String.valueOf(noCache));
        }
        WebEventHandler webEventHandler = null;
        if (noCache) {
            GenericEventHandler genericEventHandler = (GenericEventHandler)getEventHandler(83);
            if (noCache && genericEventHandler != null) {
                webEventHandler = (WebEventHandler) genericEventHandler.clone();
            }
        }
        if (webEventHandler == null) {
            webEventHandler = new ProjectBrowserEventHandler();
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newProjectBrowserEventHandler", webEventHandler);
        }
        return webEventHandler;
    }
}//AppEventHandlerFactory
