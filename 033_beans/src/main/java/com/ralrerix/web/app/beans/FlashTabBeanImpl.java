/*
 * Works out, for a tab bound to an RW bean, which unit is selected and which secondary data
 * providers are available and selected for it. Each question is passed to the RW instance's
 * secondary data provider helper. The three getters cache their answers in fields, and nothing in
 * this class clears them, so the first non-null answer is kept for the bean's life.
 * needToCorrectSelection combines the cached unit and provider lists to ask the helper whether the
 * selected providers have changed.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.rw.RWDefinition;
import com.ralrerix.web.objects.rw.RWUnitDef;

import java.util.List;

class FlashTabBeanImpl extends TabBeanImpl implements FlashTabBean
{
    private RWUnitDef _selectedUnit;

    private List<RWUnitDef> _available;

    private List<RWUnitDef> _selected;

    /**
     * Returns false when the target bean is not an RWBean, or when resolving the unit or providers
     * throws a WebBeanException.
     */
    public boolean needToCorrectSelection()
    {
        if (getTargetBean() instanceof RWBean)
        {
            RWBean rwBean = (RWBean) getTargetBean();
            try
            {
                return rwBean.getRWInstance().getSecondaryDataProviderHelper().haveSelectedSecondaryProvidersChanged(
                        this.getSelectedRWUnitDef(),
                        this.getSelectedDataSources((this.getAllSecondaryDataSources())));
            }
            catch (WebBeanException wbe)
            {
                return false;
            }
        }
        return false;
    }

    public List getAllSecondaryDataSources() throws WebBeanException
    {
        if ((_available == null) && getTargetBean() instanceof RWBean)
        {

            RWBean rwBean = (RWBean) getTargetBean();

            _available = rwBean.getRWInstance().getSecondaryDataProviderHelper().getAvailableSecondaryProviders(
                    getSelectedRWUnitDef());
        }

        return _available;
    }

    public RWUnitDef getSelectedRWUnitDef() throws WebBeanException
    {
        // Parses the parent frame's comma-separated selections, and only a single entry names a
        // unit. For example, "A,B" splits into two parts, leaves the field null and is retried on
        // the next call.
        if ((_selectedUnit == null) && getTargetBean() instanceof RWBean)
        {
            RWBean rwBean = (RWBean) getTargetBean();
            String selectionString = ((RWFrameBean) rwBean.getParent()).getSelections();
            String splitedStrings[] = selectionString.split(",");
            if (splitedStrings.length == 1)
            {
                RWDefinition def = null;
                try
                {
                    def = rwBean.getRWInstance().getDefinition();
                }
                catch (WebObjectsException wbe)
                {
                    throw new WebBeanException(wbe);
                }
                _selectedUnit = ((RWDefinition) def).findUnit(splitedStrings[0]);
            }
        }
        return _selectedUnit;
    }

    public List getSelectedDataSources(List _available) throws WebBeanException
    {
        if (_selected == null && getTargetBean() instanceof RWBean)
        {
            RWBean rwBean = (RWBean) getTargetBean();
            // Computed from the selected unit and the cached available list, which is loaded first
            // if needed.
            _selected = rwBean.getRWInstance().getSecondaryDataProviderHelper().getSelectedSecondaryProviders(
                    this.getSelectedRWUnitDef(), this.getAllSecondaryDataSources());
        }
        return _selected;
    }
}
