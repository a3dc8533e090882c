/*
 * Provides a graph object for a report or an RW view bean by delegating to one of two retriever
 * strategies, picked from the owner's view type. setOwnerViewType must be called before
 * setViewBean, getGraphObject or the writing side of doFlatState, because getGraphDataRetriever
 * throws while the type is still UNKNOWN. The retriever is created lazily and cached; the bean
 * itself only forwards to it. State is saved only as flat state: the type number first, then the
 * retriever's own fields, and reading replays the same order.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.serialization.XMLStateSerializer;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.web.objects.WebGraph;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebReportSource;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.objects.rw.RWSource;

import org.w3c.dom.Document;

class GraphBeanImpl extends AbstractWebBean implements GraphBean {
    GraphDataRetriever graphRetriever = null;
    GraphViewType ownerViewType = GraphViewType.UNKNOWN;
    
    private static final String CLASSNAME = "com.ralrerix.web.beans.GraphBeanImpl";
    
    /**
     * A different type drops the cached retriever, so the next access builds one of the new kind,
     * without its earlier view bean or instance. Setting the same type keeps it. Either way the
     * bean is marked stale.
     */
    void setOwnerViewType(GraphViewType type) {
        if (ownerViewType != type) {
            graphRetriever = null;
        }
        
        ownerViewType = type;
        setStale(true);
    }

    
    /**
     * Only REPORT_GRAPH and RW_GRAPH build a retriever here; UNKNOWN or any other type throws an
     * unchecked exception instead of returning null.
     */
    private GraphDataRetriever getGraphDataRetriever() {
        if (graphRetriever == null) {
            if (ownerViewType == GraphViewType.REPORT_GRAPH) {
                graphRetriever = new ReportGraph();
            } else if (ownerViewType == GraphViewType.RW_GRAPH) {
                graphRetriever = new RWGraph();
            } else {
                throw new MSTRUncheckedException("Graph View type (Report or RW) is unspecified");
            }
        }
        return graphRetriever;
    }
    
    /**
     * Needs the owner view type to be set already, since the retriever is looked up or created
     * here.
     */
    void setViewBean(ViewBeanImpl viewBean) {
        getGraphDataRetriever().setViewBean(viewBean);
        setStale(true);
    }
    
    public WebGraph getGraphObject() throws WebBeanException {
        return getGraphDataRetriever().getGraphObject();
    }

    protected void update() throws WebBeanException {}
    
    
    public int getType() {
        return 8192;
    }
    
    protected void doCollectData() throws WebBeanException {
        setXMLStatus(3);
    }


    /**
     * A null serializer means reading from the tokenizer. The type number leads the state so that
     * on read setOwnerViewType can choose the right retriever before that retriever reads its own
     * tokens. For example, an RW graph writes the RW_GRAPH number, then the RWGraph fields.
     */
    protected void doFlatState(FlatStateSerializer serializer, int paramFlags,
        FlatStateTokenizer tokenizer) {
        if (serializer != null) {
            serializer.addInt(getGraphDataRetriever().getType().mapToInt());
        } else {
            setOwnerViewType(GraphViewType.mapFromInt(tokenizer.nextInt()));
        }
        getGraphDataRetriever().doFlatState(serializer, paramFlags, tokenizer);
    }
    /**
     * XML state is refused on purpose, so only doFlatState can save or restore this bean.
     */
    protected void saveXMLState(XMLStateSerializer serializer, int flags) {
        throw new UnsupportedOperationException("Only minimal state allowed for Graph beans");
    }

    protected AbstractHandler getStateHandler() {
        return null;
    }

    public Document getDocument() throws WebBeanException {
        return null;
    }

    protected WebEventHandler newDefaultEventHandler() {
        return null;
    }
    
    /**
     * Strategy for fetching and serializing the graph; ReportGraph and RWGraph are its two
     * implementations.
     */
    interface GraphDataRetriever {
        public WebGraph getGraphObject() throws WebBeanException ;
        public void doFlatState(FlatStateSerializer serializer, int paramFlags, FlatStateTokenizer tokenizer);
        public void setViewBean(ViewBeanImpl viewBean);
        public GraphViewType getType();
        
    }
    
    /**
     * Base for both retrievers: it keeps the view bean and fails with IllegalStateException for
     * graph access and flat state until a subclass overrides them.
     */
    class DefaultGraphDataRetriever implements GraphDataRetriever {
        ViewBeanImpl viewBean;
        
        public WebGraph getGraphObject() throws WebBeanException {
            throw new IllegalStateException("The view type of the owner has'nt been set correctly");
        }
        
        public void doFlatState(FlatStateSerializer serializer, int paramFlags, FlatStateTokenizer tokenizer) {
            throw new IllegalStateException("The view type of the owner has'nt been set correctly");
        }
        
        public GraphViewType getType() {
            return GraphViewType.UNKNOWN;
        }
        
        public void setViewBean(ViewBeanImpl viewBean) {
            this.viewBean = viewBean;
        }
    }
    
    class ReportGraph extends DefaultGraphDataRetriever {
        WebReportInstance wri ;
        
        private static final String CLASSNAME = "com.ralrerix.web.beans.GraphBeanImpl$ReportGraph";
        
        /**
         * The report instance is looked up once from the view bean's parent, which must be a
         * ReportBean, and then cached. If there is neither an instance nor a view bean, a
         * WebBeanException is thrown.
         */
        public WebGraph getGraphObject() throws WebBeanException {
            if (wri == null && viewBean != null) {
                wri = ((ReportBean)viewBean.getParent()).getReportInstance();
            }
            
            if (wri == null) {
                throw new WebBeanException("Null report instance");
            }
            
            try {
                return wri.getGraphObject();
            } catch (WebObjectsException woe) {
                throw new WebBeanException(woe);
            }
        }
        
        /**
         * Writing stores the parent's current report instance, not the cached wri, or null when
         * there is no view bean. Reading rebuilds the instance through the session factory's
         * report source. A null string keeps the current wri. A failed restore is logged and
         * leaves wri null, so the next getGraphObject falls back to the view bean's parent.
         */
        public void doFlatState(FlatStateSerializer serializer, int paramFlags, FlatStateTokenizer tokenizer) {
            boolean isReading = (tokenizer != null);
            
            if (isReading) {
                String serializedRWI = tokenizer.nextStr();
                
                if ( serializedRWI != null) {
                    WebReportSource source = getSessionInfo().getFactory().getReportSource();
                    wri = null;
                    
                    try {
                        wri = source.getInstanceFromState(serializedRWI);
                    } catch (WebObjectsException woe) {
                        Log.logger.logp(Level.WARNING, CLASSNAME, "doFlatState", "EXCEPTION", woe);
                    }
                }
            } else {
                try {
                    if (viewBean != null) {
                        serializer.addObject(((ReportBean)viewBean.getParent()).getReportInstance());
                    } else {
                        serializer.addObject(null);
                    }
                } catch (WebBeanException e) {
                    Log.logger.logp(Level.WARNING, CLASSNAME, "doFlatState", "EXCEPTION", e);
                }
            }
        }
        
        public GraphViewType getType() {
            return GraphViewType.REPORT_GRAPH;
        }
    }
    
    class RWGraph extends DefaultGraphDataRetriever {
        String key;
        int graphSliceIdentifier;
        RWInstance rwi;
        boolean isViewGraph ;
        
        private static final String CLASSNAME = "com.ralrerix.web.beans.GraphBeanImpl$RWGraph";
        
        /**
         * The view bean must be non-null, because its key is read straight away. Data-view beans
         * also give a slice ID, which marks the graph as belonging to one slice. Any other view
         * bean uses the whole view's graph under the key.
         */
        public void setViewBean(ViewBeanImpl viewBean) {
            super.setViewBean(viewBean);
            key = this.viewBean.getKey();
            
            if (viewBean instanceof RWBeanImpl.RWDataViewBean) {
                isViewGraph = false;
                graphSliceIdentifier = ((RWBeanImpl.RWDataViewBean)this.viewBean).getSliceID();
            } else {
                isViewGraph = true;
            }
        }
        
        /**
         * The instance is resolved the same way as for reports, but the parent must be an RWBean.
         * The cached flag then decides whether the graph is looked up by key alone or by key and
         * slice ID.
         */
        public WebGraph getGraphObject() throws WebBeanException {
            if (rwi == null && viewBean != null) {
                rwi = ((RWBean)viewBean.getParent()).getRWInstance();
            }
            
            if (rwi == null) {
                throw new WebBeanException("Null rw instance");
            }
            
            try {
                if (isViewGraph) {
                    return rwi.getGraphObject(key);
                } else {
                    return rwi.getGraphObject(key , graphSliceIdentifier);
                }
            } catch (WebObjectsException woe) {
                throw new WebBeanException(woe);
            }        
        }
        
        /**
         * Tokens are written and read in a fixed order: key, view flag, slice ID, instance, image
         * type. The slice ID is present only when the flag just read is false. For example, a view
         * graph uses four tokens and a data-view slice graph uses five.
         */
        public void doFlatState(FlatStateSerializer serializer, int paramFlags, FlatStateTokenizer tokenizer) {
            boolean isReading = (tokenizer != null);
            
            if (isReading) {
                key = tokenizer.nextStr();
            } else {
                serializer.addStr(key);
            }

            if (isReading) {
                isViewGraph = tokenizer.nextBoolean();
            } else {
                serializer.addBoolean(isViewGraph);
            }

            if (!isViewGraph) {
                if (isReading) {
                    graphSliceIdentifier = tokenizer.nextInt();
                } else {
                    serializer.addInt(graphSliceIdentifier);
                }
            }
            
            if (isReading) {
                // As in ReportGraph, a null string keeps the current rwi, and a failed restore is
                // logged and leaves rwi null.
                String serializedRWI = tokenizer.nextStr();

                if ( serializedRWI != null) {
                    RWSource rwSource = getSessionInfo().getFactory().getRWSource();
                    rwi = null;
                    
                    try {
                        rwi = rwSource.getInstanceFromState(serializedRWI);
                    } catch (WebObjectsException woe) {
                        Log.logger.logp(Level.WARNING, CLASSNAME, "doFlatState", "EXCEPTION", woe);
                    }
                }
            } else {
                if (viewBean != null) {
                    try {
                        // The instance is written with flag 2. If looking up the parent instance
                        // fails, the error is only logged and no instance token is written, which
                        // would shift what a reader takes as the image type.
                        serializer.addObject(((RWBean)viewBean.getParent()).getRWInstance() , 2);
                    } catch (WebBeanException e) {
                        Log.logger.logp(Level.WARNING, CLASSNAME, "doFlatState", "EXCEPTION", e);
                    }        
                } else {
                    serializer.addObject(null);
                }
            }
            
            // -1 marks that no image type is stored
            if (isReading) {
                int sifedImageType = tokenizer.nextInt();
                if (sifedImageType != -1) {
                    try {
                        // This runs after rwi has been restored, because getGraphObject needs it.
                        // If no graph can be obtained, the exception is swallowed and the stored
                        // image type is dropped.
                        getGraphObject().setImageType(sifedImageType);
                    } catch (WebBeanException wbe) {
                    }
                }
            } else {
                int sifedImageType = -1;
                try {
                    // If no graph can be obtained, -1 is written, so a reader skips setting the
                    // image type.
                    sifedImageType = getGraphObject().getImageType();
                } catch (WebBeanException wbe) {
                }
                serializer.addInt(sifedImageType);
            }
        }
        
        public GraphViewType getType() {
            return GraphViewType.RW_GRAPH;
        }
        
    }    
}
