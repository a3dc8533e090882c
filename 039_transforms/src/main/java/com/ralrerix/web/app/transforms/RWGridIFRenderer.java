/*
 * Renders an incremental-fetch paging control for one axis of a grid inside a document. render
 * stores the transform, output, grid object, grid bean and axis in fields before calling
 * getIncrementalFetchComponent, which reads all of them. The page event carries the unit key and
 * the grid's row and column limits and modes. The control's begin, page size and total come from
 * the paged axis.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.gui.IncrementalFetch;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebViewInstance;
import com.ralrerix.web.objects.rw.RWGridGraphObject;
import com.ralrerix.web.objects.rw.RWGridIfSettings;
import com.ralrerix.web.objects.rw.RWUnitDef;

public class RWGridIFRenderer {
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.RWGridIFRenderer";

    RWLayoutTransform _rwTransform;
    MarkupOutput _mo;
    RWGridGraphObject _rwObj;
    ViewBean _grid;
    /**
     * Axis 1 pages rows, and any other value pages columns.
     */
    private int _axis;

    public void render( MarkupOutput mo, RWLayoutTransform aTransform,
                        RWGridGraphObject aRWObj, ViewBean aGrid,
                        int anAxis )
    {
        _rwTransform = aTransform;
        _mo = mo;
        _rwObj = aRWObj;
        _grid = aGrid;
        _axis = anAxis;
        // The fields are replaced on every call and read during this call.
        getIncrementalFetchComponent().renderElement(mo);
    }

    protected IncrementalFetch getIncrementalFetchComponent()
    {
        IncrementalFetch iFetch = GuiElementFactory.getInstance().newIncrementalFetch(_rwTransform.getAppContext());
        // When a WebObjectsException occurs, the component is still returned, keeping whatever
        // properties were set before the failure.
        iFetch.initializeIncrementalFetch();

        try {
            int pageBy = 5;
            RWGridIfSettings gridIFSetting = _rwObj.getIfSettings();
            RWUnitDef rwUnit = _rwObj.getDefinition();
            WebViewInstance gridInstance = (WebViewInstance) _rwObj.getValue();

            // The unit key set next ties the event to this grid.
            WebEvent pageEvent = _rwTransform.getRWBean().getWebEvent(2048119);
            pageEvent.setArgumentValue(2048012,rwUnit.getKey());
            pageEvent.setArgumentValue(2048179,String.valueOf(gridIFSetting.getMaxRows()));
            pageEvent.setArgumentValue(2048180, String.valueOf(gridIFSetting.getMaxColumns()));
            pageEvent.setArgumentValue(2048267,String.valueOf(gridIFSetting.getRowMode()));
            pageEvent.setArgumentValue(2048268, String.valueOf(gridIFSetting.getColMode()));

            int iPagePos = 0;
            int iTotalNavPos = 0;
            int iPageSize = 0;

            // 2048181 is the row position argument, 2048182 the column position argument
            if(_axis==1){
              iPagePos = gridIFSetting.getRowPosition();
              iPageSize = gridIFSetting.getMaxRows();
              if(gridIFSetting.getRowMode()==2)
                iTotalNavPos = gridInstance.getGridData().getGridTotalRowBlocks();
              else
                iTotalNavPos = gridInstance.getGridData().getGridTotalRows();

              pageEvent.setArgumentValue(2048182, String.valueOf(gridIFSetting.getColPosition()));
            }
            else{
              // The column case mirrors the row case and holds the row position steady in the
              // event.
              iPagePos = gridIFSetting.getColPosition();
              iPageSize = gridIFSetting.getMaxColumns();
              if(gridIFSetting.getRowMode()==2)
                iTotalNavPos = gridInstance.getGridData().getGridTotalColumnBlocks();
              else
                iTotalNavPos = gridInstance.getGridData().getGridTotalColumns();

              pageEvent.setArgumentValue(2048181,String.valueOf(gridIFSetting.getRowPosition()));
            }

            iFetch.setWebComponent(_grid);
            // The iframe choice follows the transform's i-frame feature.
            iFetch.setUseIFrame(_rwTransform.isFeatureAvailable("i-frame"));

            iFetch.setProperty("blockBegin", iPagePos);
            iFetch.setProperty("blockCount", iPageSize);
            iFetch.setProperty("totalCount", iTotalNavPos);
            iFetch.setProperty("listSize", pageBy);
            iFetch.setProperty("navButtons", 5);
            iFetch.setProperty("useForm", Boolean.FALSE);
            iFetch.setProperty("elemDisplay", Boolean.FALSE);
            iFetch.setProperty("showDisabled", Boolean.TRUE);
            iFetch.setProperty("fetchEvent", pageEvent);
            // goToArgId names the position argument of the axis being paged, the counterpart of
            // the one set unchanged above.
            iFetch.setProperty("goToArgId",_axis == 1?
                                            2048181:
                                            2048182);

        } catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING,CLASS_NAME,
                "getIncrementalFetchComponent",
                "Cannot render incremental fetch: couldn't retrieve pageInfo for links",e);
        }
       return iFetch;
    }
}
