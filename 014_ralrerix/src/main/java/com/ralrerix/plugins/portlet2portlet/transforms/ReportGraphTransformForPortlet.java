/*
 * Builds the graph drill onclick as a graphDrill call taking the bone name, path key, display mode
 * and a final true argument.
 */
package com.ralrerix.plugins.portlet2portlet.transforms;

import com.ralrerix.web.app.transforms.ReportGraphTransformImpl;
import com.ralrerix.web.objects.WebDrillPath;

/**
 * Graph transform whose drill clicks go through mstrPortlet
 *
 */
public class ReportGraphTransformForPortlet extends ReportGraphTransformImpl {

  protected String getOnClickJS(WebDrillPath path) {
    // For an RW bean the fourth argument is '1' or '0' from isDrillWithin; otherwise it is null.
    if (isRWBean())
      return "mstrPortlet.graphDrill('" + getGraphBoneName() + "','" + path.getKey() + "','" + getDisplayMode(path) + "','"
          + (path.isDrillWithin() ? "1" : "0") + "', true)";
    return "mstrPortlet.graphDrill('" + getGraphBoneName() + "','" + path.getKey() + "','" + getDisplayMode(path) + "',null, true)";
  }
}
