package com.ralrerix.web.app.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.config.Visualization;
import com.ralrerix.web.config.VisualizationList;
import com.ralrerix.web.objects.WebIServerSession;

/**
 * The grid widgets a document grid can show: the visualizations shown in Web that are valid for
 * document grids, the session and the component, joined by id into one {@link GridWidget} per id
 * and kept when the widget has one of the requested view mode types.
 */
public class GridWidgetList
{
    private List<GridWidget> _widgets = new ArrayList<GridWidget>();

    /**
     * @param type the {@link GridWidget} type bits (TYPE_FLASH, TYPE_DTHML, ...) a widget must have one of
     */
    public GridWidgetList(int type, AppContext appContext, WebComponent bean)
    {
        WebIServerSession session = appContext.getAppSessionManager().getActiveSession();
        VisualizationList visualizations = appContext.getPageManager().getVisualizations().getAllWebVisualizations();
        Map<String, GridWidget> widgets = new LinkedHashMap<String, GridWidget>();
        for (int i = 0; i < visualizations.size(); i++)
        {
            Visualization v = visualizations.getVisualization(i);
            if (v == null || !v.isValid(-1, Visualization.SCOPE_RW_GRID, session, bean))
            {
                continue;
            }
            GridWidget widget = widgets.get(v.getId());
            if (widget == null)
            {
                widgets.put(v.getId(), new GridWidget(v, appContext));
            }
            else
            {
                widget.addVisualization(v);
            }
        }
        for (GridWidget widget : widgets.values())
        {
            if ((widget.getType() & type) != 0)
            {
                _widgets.add(widget);
            }
        }
    }

    public int size()
    {
        return _widgets.size();
    }

    public GridWidget get(int index)
    {
        return _widgets.get(index);
    }
}
