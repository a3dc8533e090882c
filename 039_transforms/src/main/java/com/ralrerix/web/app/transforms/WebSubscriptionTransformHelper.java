package com.ralrerix.web.app.transforms;

import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.SubscriptionEditorBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.SubscriptionBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebMetric;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebSubscription;
import com.ralrerix.web.objects.WebSubscriptionRecipientList;
import com.ralrerix.web.objects.WebTemplateMetrics;
import com.ralrerix.web.objects.rw.RWDataSet;
import com.ralrerix.web.objects.rw.RWDataSets;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.objects.rw.RWUserMetric;
import com.ralrerix.web.objects.rw.RWUserMetrics;

import java.util.ArrayList;
import java.util.List;

public class WebSubscriptionTransformHelper {

  /**
   * Writes the message for key mstrWeb.1237 inside a NOBR element, so that part does not wrap. It
   * is followed by a space, the message for mstrWeb.456 and a newline.
   */
  static void getInvalidSchedulesError(MarkupOutput mo, AppContext c) {
    Messages m = c.getMessages();
    mo.append("<NOBR>");
    mo.append(m.getString("mstrWeb.1237"));
    mo.append("</NOBR>");
    mo.append(" ");
    mo.append(m.getString("mstrWeb.456"));
    mo.append("\n");
  }

  /**
   * Same layout as getInvalidSchedulesError, but it leads with the message for key mstrWeb.1171.
   */
  static void getSchedulesDisabledError(MarkupOutput mo, AppContext c) {
    Messages m = c.getMessages();
    mo.append("<NOBR>");
    mo.append(m.getString("mstrWeb.1171"));
    mo.append("</NOBR>");
    mo.append(" ");
    mo.append(m.getString("mstrWeb.456"));
    mo.append("\n");
  }

  /**
   * Picks one of four descriptors by target kind and count. Report targets use 1093 or 11881, and
   * every other target uses 1115 or 11882. The singular descriptor is used only when the count is
   * exactly 1, so a count of 0 takes the plural form.
   */
  public static String getSubscriptionCountMessage(final SubscriptionEditorBean seb, AbstractAppTransform t) {
    int subCount = seb.getSubscriptionsCount();
    String toReturn = "";

    if (seb.getTargetBean() instanceof ReportBean) {
      if (subCount != 1) {
        toReturn = t.getDescriptor(1093);
      }
      else {
        toReturn = t.getDescriptor(11881);
      }
    }
    else {
      if (subCount != 1) {
        toReturn = t.getDescriptor(1115);
      }
      else {
        toReturn = t.getDescriptor(11882);
      }
    }

    return toReturn;
  }

  /**
   * Checks whether the current subscription uses a dynamic recipient list or not.
   *
   * @param seb the SubscriptionBean of the current report/document
   * @return true if the subscription uses a dynamic recipient list, false otherwise.
   */
  public static boolean isDynamicRecipientList(SubscriptionBean seb) {
    // Only the first recipient is inspected. A mixed list whose first entry is dynamic counts as
    // dynamic. An empty or absent list, a null subscription, or a WebBeanException all give false.
    boolean isDynamicList = false;
    WebSubscription sub;
    try {
      sub = seb.getSubscription();
      if (sub == null)
        return isDynamicList;
      WebSubscriptionRecipientList recipients = sub.getRecipients();
      // contact type 32 marks a dynamic recipient list
      if (recipients != null && recipients.size() > 0 && recipients.get(0).getContact().getContactType() == 32) {
        isDynamicList = true;
      }
    }
    catch (WebBeanException e) {
      // return the default value
    }
    return isDynamicList;
  }

  /**
   * Get the metrics list from the given object. Currently, it supports two types of object: Template and RWD.
   *
   * @param fac WebObjectsFactory
   * @param objectID the object id
   * @param type object type (here only the template and the RWD types are expected)
   * @return metrics in this object.
   */
  public static List<WebMetric> getMetricsFromObject(WebObjectsFactory fac, String objectID, int type) {
    // Never returns null. Unsupported types, and any failure along the way, leave whatever metrics
    // were collected before the failure, possibly none.
    List<WebMetric> metricsList = new ArrayList<WebMetric>();
    try {
      switch (type) {
        case 55:
          RWInstance rwdInstance = fac.getRWSource().getNewInstance(objectID);
          // The result flags are set before pollStatus so that they apply to this execution.
          rwdInstance.getResultSettings().setResultFlags(1073741889);
          rwdInstance.pollStatus();
          RWDataSets dataSets = rwdInstance.getDefinition().getDataSets();
          // Metrics are collected per data set without removing duplicates. The same metric used
          // in two data sets appears twice.
          for (int i = 0; i < dataSets.size(); i++) {
            RWDataSet dataSet = dataSets.get(i);
            WebFolder workingSetFolder = dataSet.getWorkingSet().getWorkingSetObjects();
            for (int j = 0; j < workingSetFolder.size(); j++) {
              WebObjectInfo item = workingSetFolder.get(j);
              // type 4 is a metric
              if (item.getType() == 4) {
                // The cast relies on type 4 objects in the working set being WebMetric instances.
                metricsList.add((WebMetric) item);
              }
            }
            // User metrics defined on the data set are appended after that data set's working-set
            // metrics.
            RWUserMetrics userMetrics = dataSet.getUserMetrics();
            for (int k = 0; k < userMetrics.size(); k++) {
              metricsList.add(((RWUserMetric) userMetrics.get(k)).getMetric());
            }
          }
          break;
        // Type 3 is handled through a new report instance, and its template metrics are read in
        // template order.
        case 3:
          WebTemplateMetrics metrics = fac.getReportSource().getNewInstance(objectID).getTemplate().getTemplateMetrics();

          for (int i = 0; i < metrics.size(); i++) {
            metricsList.add(metrics.get(i).getMetric());
          }
      }

    }
    catch (Exception e) {
      // return an empty metrics List.
    }
    return metricsList;
  }

}
