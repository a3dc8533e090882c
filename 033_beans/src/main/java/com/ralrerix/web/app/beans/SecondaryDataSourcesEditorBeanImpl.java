/*
 * Lazily builds and caches, per bean, the secondary data sources for the report unit that matches
 * the active view key. The target bean, when it is an RWBean, supplies the RW instance. That
 * instance's helper lists the available providers for the unit. The selected subset is the
 * providers whose keys appear in the comma-separated "secondaryKeys" request value. Each getter
 * resolves its inputs through the one below it, so with no RWBean both lists come back null.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.rw.RWSecondaryDataProviderHelper;
import com.ralrerix.web.objects.rw.RWUnitDef;

import java.util.ArrayList;
import java.util.List;

public class SecondaryDataSourcesEditorBeanImpl
    extends AbstractViewBeanParserBean
    implements SecondaryDataSourcesEditorBean  {
    
    private RWUnitDef _selectedUnit;
    private List      _available;
    private List      _selected;
    
    private com.ralrerix.web.beans.RWBean _rwBean;
    private RWSecondaryDataProviderHelper      _helper;
   

    /* (non-Javadoc)
     * @see com.ralrerix.web.app.beans.SecondaryDataSourcesEditorBean#getSelectedSources()
     */
    public List getSelectedSources() throws WebBeanException {
        // Returns null, and tries again on the next call, while no helper can be found; once
        // built, the list is cached even when it is empty.
        if (_selected == null && getSecondaryDataProviderHelper() != null) {
            _selected = new ArrayList();
            String sources = getAppContext().getRequestKeys().getValue("secondaryKeys");            
            // With no keys in the request the result is an empty list. Matches keep the order of
            // the available list, not of the request: keys "b,a" against available units a, b give
            // [a, b]. A key repeated in the request adds its unit once per repeat.
            if (StringUtils.isNotEmpty(sources)){
                String[] ids = sources.split(",");
                List    available = getAvailableSources();
                for (int i = 0; i < available.size(); i++) {
                    RWUnitDef unit = (RWUnitDef) available.get(i);
                    String       key  = unit.getKey();            
                    for (int z = 0; z < ids.length; z++) {
                        if (key.equals(ids[z])) {
                            _selected.add(unit);
                        }
                    }                    
                    
                }                
            }
        }
        
        return _selected;
       
    }
    
   public List getAvailableSources() throws WebBeanException {
         // A null answer from the helper is not remembered, so the helper is asked again on the
         // next call.
         if (_available == null && getSecondaryDataProviderHelper() != null){
            _available = getSecondaryDataProviderHelper().getAvailableSecondaryProviders(getSelectedRWUnitDef());
         }
         
         return _available;        
    }
    
   private RWUnitDef getSelectedRWUnitDef() throws WebBeanException {
        if (_selectedUnit == null && getRWBean() != null) {
            try {
                // The unit is looked up by the active view key in the instance definition, and
                // object-layer failures are rethrown as WebBeanException.
                _selectedUnit = getRWBean().getRWInstance().getDefinition().findUnit(getActiveViewKey());
            } catch (WebObjectsException e) {
                throw new WebBeanException(e);
            } 
        }
        
        return _selectedUnit;
    }
   
   private RWSecondaryDataProviderHelper getSecondaryDataProviderHelper() throws WebBeanException {
       if (_helper == null && getRWBean() != null) {
           _helper =  getRWBean().getRWInstance().getSecondaryDataProviderHelper();           
       }
       
       return _helper;
       
    }
    
   private com.ralrerix.web.beans.RWBean getRWBean() {
        if (_rwBean == null && getTargetBean() instanceof com.ralrerix.web.beans.RWBean) {
            _rwBean = (com.ralrerix.web.beans.RWBean) getTargetBean();        
        }
        
        return _rwBean;       
    }

   
    public boolean isEnabled() {
        return true;
    }

    public boolean isEditor() {
        return true;
    }
    
}
