/*
 * Lazily computes and caches rendering settings that every display cell of one report grid
 * transform shares, so formal parameters, feature flags, template sorts and frame lookups are
 * resolved once per grid rather than once per cell. Most accessors test a nullable cache field,
 * fill it from the owning ReportGridTransformImpl on first use and return the cached value
 * afterwards. init copies the sort keys, drill editor name, subtotal positions, image path and
 * browser flags into a cell's fields. Formal parameter reads go through getFormalParameter, and
 * the isFPTrue, getFPStringValue and getFPIntValue helpers turn a missing parameter into false, ""
 * or 0.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.IntegerPool;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.FrameBean;
import com.ralrerix.web.app.beans.ReportFrameBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebElementHelper;
import com.ralrerix.web.objects.WebElements;
import com.ralrerix.web.objects.WebFormSort;
import com.ralrerix.web.objects.WebMetric;
import com.ralrerix.web.objects.WebMetricSort;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSort;
import com.ralrerix.web.objects.WebSorts;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.transform.FormalParameter;

class SharedCellProperties {

  private static final String CLASSNAME = "com.ralrerix.web.app.transforms.SharedCellProperties";
  /**
   * Joins the parts of each sort key built in getAppliedSorts.
   */
  private static final String SORT_KEY_SEPERATOR = "!";
  private ReportGridTransformImpl gridTransform;
  private WebTemplate template;
  /**
   * Cache indexed directly by axis number; getAppliedSorts reads and writes only slots 1 to 3, and
   * a null slot means not yet computed.
   */
  private String[][][] appliedSorts = new String[5][][];
  private String drillEditorName;
  private String sortSubtotalRowPostion;
  private String sortSubtotalColPosition;
  private String imgBasePath;
  private String preTextForMetricValue;
  private String postTextForMetricValue;
  private String preTextForNonMetricValue;
  private String postTextForNonMetricValue;
  private String returnReplacement;
  /**
   * Boxed fields from here down use null to mean not yet computed, which lets a computed false or
   * 0 stay cached.
   */
  private Boolean isIFrameRequest;
  private Boolean isNetscape;
  private Boolean encodeMV;
  private Boolean convertNonbreakingSpaceOnMV;
  private Boolean useBuiltInFormat;
  private Boolean wrapMetricValue;
  private Boolean forceMetricValuesAsTextForExcel;
  private Boolean showDrillRMC;
  private Boolean showDrillRMCMetric;
  private Boolean showDrillDownOnly;
  private Boolean featureDrillShowMetricValueLink;
  private Boolean featureDrillShowMetricValueRMCAvailable;
  private Boolean isContextMenusEnabled;
  private Boolean showDrillHyperlink;
  private Boolean isDragAndDropEnabled;
  private Integer reportDesignMode;

  /**
   * The transform may be null; the accessors check it and fall back to null, false, "" or 0.
   */
  SharedCellProperties(ReportGridTransformImpl reportGridTransformImpl) {
    this.gridTransform = reportGridTransformImpl;
  }

  /**
   * Axis 1 is the row and axis 2 the column, per getAppliedSorts; every cell receives the same
   * cached array objects, so writing into one cell's sort array changes it for all cells.
   */
  void init(AbstractReportGridDisplayCell cell) {
    cell._appliedSorts = getAppliedSorts(1);
    cell._appliedColSorts = getAppliedSorts(2);
    cell._drillEditorName = this.getDrillEditorName();
    cell._sortSubtotalPosition = this.getSortSubtotalRowPosition();
    cell._sortSubtotalColPosition = this.getSortSubtotalColPosition();
    cell._imgBasePath = this.getImgBasePath();
    cell._isIFrameRequest = this.isIFrameRequest();
    cell._isNetscape = isNetscape();
  }

  /**
   * Cached as true only when the parameter is true and HTMLHelper.isDefaultPreferenceValue returns
   * false for "allowHTMLOnMetricValues" with "1"; the cache is filled only when the parameter
   * exists.
   */
  boolean encodeMV() {
    if (this.encodeMV == null) {
      FormalParameter fp = getFormalParameter("encodeMV");
      if (fp != null) {
        this.encodeMV = AbstractAppTransform.isTrue(fp) && !HTMLHelper.isDefaultPreferenceValue("allowHTMLOnMetricValues", "1");
      }
    }

    return this.encodeMV.booleanValue();
  }

  boolean convertNonbreakingSpaceOnMV() {
    if (this.convertNonbreakingSpaceOnMV == null) {
      // Like the boolean accessors below, a missing parameter yields false, and that false is
      // cached.
      this.convertNonbreakingSpaceOnMV = Boolean.valueOf(isFPTrue("convertNonbreakingSpaceOnMV"));
    }
    return this.convertNonbreakingSpaceOnMV.booleanValue();
  }
  
  boolean useBuiltInFormat() {
    if (this.useBuiltInFormat == null) {
      this.useBuiltInFormat = Boolean.valueOf(isFPTrue("useBuiltInFormat"));
    }
    return this.useBuiltInFormat.booleanValue();
  }

  boolean wrapMetricValue() {
    if (this.wrapMetricValue == null) {
      this.wrapMetricValue = Boolean.valueOf(isFPTrue("wrapMetricValue"));
    }
    return this.wrapMetricValue.booleanValue();
  }

  boolean forceMetricValuesAsTextForExcel() {
    if (this.forceMetricValuesAsTextForExcel == null) {
      this.forceMetricValuesAsTextForExcel = Boolean.valueOf(isFPTrue("forceMetricValuesAsTextForExcel"));
    }
    return this.forceMetricValuesAsTextForExcel.booleanValue();
  }

  boolean showDrillRMC() {
    if (this.showDrillRMC == null) {
      this.showDrillRMC = Boolean.valueOf(isFPTrue("showDrillRMC"));
    }
    return this.showDrillRMC.booleanValue();
  }

  boolean showDrillRMCMetric() {
    if (this.showDrillRMCMetric == null) {
      this.showDrillRMCMetric = Boolean.valueOf(isFPTrue("showDrillRMCMetric"));
    }
    return this.showDrillRMCMetric.booleanValue();
  }

  boolean showDrillDownOnly() {
    if (this.showDrillDownOnly == null) {
      this.showDrillDownOnly = Boolean.valueOf(isFPTrue("showDrillDownOnly"));
    }
    return this.showDrillDownOnly.booleanValue();
  }
  
  /**
   * The value comes from the component passed on the first call; later calls return it whatever
   * component they pass.
   */
  boolean isFeatureDrillShowMetricValueLinkAvailable(WebComponent comp) {
    if (featureDrillShowMetricValueLink == null) {
    	featureDrillShowMetricValueLink = Boolean.valueOf(isFeatureAvailable(comp, "drill-show-metricvalue-link"));
    }
    return featureDrillShowMetricValueLink.booleanValue();
  }
  
  boolean isFeatureDrillShowMetricValueRMCAvailable(WebComponent comp) {
    if (featureDrillShowMetricValueRMCAvailable == null) {
    	featureDrillShowMetricValueRMCAvailable = Boolean.valueOf(isFeatureAvailable(comp, "drill-show-metricvalue-rmc"));
    }
    return featureDrillShowMetricValueRMCAvailable.booleanValue();
  }

  boolean isContextMenusEnabled() {
    if (this.isContextMenusEnabled == null) {
      // Reads the formal parameter named "isContextMenuEnabled", singular, not the method's name.
      this.isContextMenusEnabled = Boolean.valueOf(isFPTrue("isContextMenuEnabled"));
    }
    return this.isContextMenusEnabled.booleanValue();
  }

  boolean showDrillHyperlink() {
    if (this.showDrillHyperlink == null) {
      this.showDrillHyperlink = Boolean.valueOf(isFPTrue("showDrillHyperlink"));
    }
    return this.showDrillHyperlink.booleanValue();
  }

  boolean isDragAndDropEnabled() {
    if (this.isDragAndDropEnabled == null) {
      this.isDragAndDropEnabled = Boolean.valueOf(isFPTrue("isDragAndDropEnabled"));
    }
    return this.isDragAndDropEnabled.booleanValue();
  }

  /**
   * @param axis
   *            int value for the axis. 1 for row, and 2 for column
   * @return a two dimensional arry containing the sorts that are applied to
   *         this member. The key of a sort is the formatted id of the elements
   *         that make up the sort, and the value is whether the sort is
   *         ascending.
   */
  String[][] getAppliedSorts(int axis) {
    String[][] result = null;
    // An axis outside 1 to 3 returns null and nothing is cached.
    if ((axis > 0) && (axis < 4)) {
      result = this.appliedSorts[axis];
      // With a null transform the method returns null each time without caching.
      if ((result == null) && (this.gridTransform != null)) {
        try {
          WebTemplate webTemplate = this.gridTransform.getWebTemplate();
          if (webTemplate != null) {
            WebSorts webSorts = webTemplate.getAxis(axis).getSorts();
            int position = 0;
            int sortCount = 0;

            // First pass counts sorts of types 2, 24, 4 and 5 so the array is exactly that size;
            // the second pass fills it through position, so skipped sort types leave no gaps.
            for (int j = 0; j < webSorts.size(); j++) {
              WebSort sort = webSorts.get(j);
              if ((sort.getSortType() == 2) || (sort.getSortType() == 24) || (sort.getSortType() == 4) || (sort.getSortType() == 5)) {
                sortCount++;
              }
            }
            result = new String[sortCount][2];

            for (int i = 0; i < webSorts.size(); i++) {
              WebSort sort = webSorts.get(i);
              boolean isSortAdded = false;
              StringBuffer buffer = new StringBuffer();
              // form sorts
              if ((sort.getSortType() == 2) || (sort.getSortType() == 24)) {
                WebObjectInfo targetAxis = ((WebFormSort) sort).getTarget();
                WebObjectInfo formSort = ((WebFormSort) sort).getForm();

                if (targetAxis != null) {
                  buffer.append(String.valueOf(targetAxis.getType()));
                  buffer.append(SORT_KEY_SEPERATOR);
                  buffer.append(targetAxis.getID());
                  buffer.append(SORT_KEY_SEPERATOR);
                }

                buffer.append((formSort != null) ? formSort.getID() : " ");
                buffer.append(SORT_KEY_SEPERATOR);
                buffer.append((formSort != null) ? String.valueOf(formSort.getType()) : " ");

                // column axis
                if (axis == 2) {
                  buffer.append(SORT_KEY_SEPERATOR);
                  buffer.append("");
                  buffer.append(SORT_KEY_SEPERATOR);
                  buffer.append(axis);
                }
                isSortAdded = true;
              }

              // metric sorts
              if ((sort.getSortType() == 4) || (sort.getSortType() == 5)) {
                WebMetric metric = ((WebMetricSort) sort).getMetric();
                buffer.append(String.valueOf(metric.getType()));
                buffer.append(SORT_KEY_SEPERATOR);

                buffer.append(metric.getID());
                buffer.append(SORT_KEY_SEPERATOR);
                buffer.append("");
                buffer.append(SORT_KEY_SEPERATOR);
                buffer.append("");
                buffer.append(SORT_KEY_SEPERATOR);
                WebElements webElements = ((WebMetricSort) sort).getElements();
                for (int x = 0; x < webElements.size(); x++) {
                  if (x > 0) {
                    buffer.append(";");
                  }
                  buffer.append(WebElementHelper.getElementIDForSortID(webElements.get(x)));
                }
                buffer.append(SORT_KEY_SEPERATOR);
                buffer.append(axis);
                isSortAdded = true;
              }

              if (isSortAdded) {
                result[position][0] = buffer.toString();
                // Second column is "1" for ascending and "0" for descending.
                if (sort.isAscending()) {
                  result[position][1] = "1";
                } else {
                  result[position][1] = "0";
                }
                position++;
              }
            }
          }

        } catch (WebBeanException e) {
          // Any rows built before the exception are dropped, and the empty array is cached below,
          // so the lookup is not retried for that axis.
          result = new String[0][2];
        } catch (WebObjectsException e) {
          result = new String[0][2];
        }

        this.appliedSorts[axis] = result;
      }
    }

    return result;
  }

  /**
   * The name is set only when the parent's frame is a ReportFrameBean with a drill editor;
   * otherwise it stays null and the lookup repeats on every call.
   */
  private String getDrillEditorName() {
    if (this.drillEditorName == null && this.gridTransform != null) {
      FrameBean frameBean = this.gridTransform.getFrameBean(this.gridTransform._bean.getParent());
      if ((frameBean instanceof ReportFrameBean)) {
        ReportFrameBean reportFrameBean = (ReportFrameBean) frameBean;
        if (reportFrameBean.getDrillEditorBean() != null) {
          this.drillEditorName = reportFrameBean.getDrillEditorBean().getName();
        }
      }
    }
    return this.drillEditorName;
  }

  String getPreTextForMetricValue() {
    if (preTextForMetricValue == null) {
      // A missing parameter yields "", which is cached because the test is against null; the other
      // text accessors behave the same.
      preTextForMetricValue = getFPStringValue("preTextForMetricValue");
    }
    return preTextForMetricValue;
  }

  String getPostTextForMetricValue() {
    if (postTextForMetricValue == null) {
      postTextForMetricValue = getFPStringValue("postTextForMetricValue");
    }
    return postTextForMetricValue;
  }

  String getPreTextForNonMetricValue() {
    if (preTextForNonMetricValue == null) {
      preTextForNonMetricValue = getFPStringValue("preTextForNonMetricValue");
    }
    return preTextForNonMetricValue;
  }

  String getPostTextForNonMetricValue() {
    if (postTextForNonMetricValue == null) {
      postTextForNonMetricValue = getFPStringValue("postTextForNonMetricValue");
    }
    return postTextForNonMetricValue;
  }

  String getReturnReplacement() {
    if (returnReplacement == null) {
      returnReplacement = getFPStringValue("returnReplacement");
    }
    return returnReplacement;
  }
  
  ReportGridTransformImpl getReportGridTransformImpl() {
  	return this.gridTransform;
  }
  
  int getReportDesignMode() {
	if (reportDesignMode == null) {
	  // A missing parameter yields 0; the value is boxed through IntegerPool.
	  reportDesignMode = IntegerPool.get(getFPIntValue("reportDesignMode"));
	}
	return reportDesignMode.intValue();
  }

  /**
   * Unlike getAppliedSorts, which turns these checked exceptions into an empty result, this method
   * rethrows them as MSTRUncheckedException.
   */
  private WebTemplate getWebTemplate() {
    if (template == null && gridTransform != null) {
      try {
        template = gridTransform.getWebTemplate();
      } catch (WebBeanException e) {
        throw new MSTRUncheckedException(e);
      } catch (WebObjectsException e) {
        throw new MSTRUncheckedException(e);
      }
    }
    return template;
  }

  private String getSortSubtotalRowPosition() {
    if (sortSubtotalRowPostion == null) {
      // Computed for axis 1 here and axis 2 in the column version, converted to a string once and
      // cached.
      sortSubtotalRowPostion = String.valueOf(ViewBeanTransformHelper.getSortsubtotalPostion(getWebTemplate(), 1));
    }
    return sortSubtotalRowPostion;
  }

  private String getSortSubtotalColPosition() {
    if (sortSubtotalColPosition == null) {
      sortSubtotalColPosition = String.valueOf(ViewBeanTransformHelper.getSortsubtotalPostion(getWebTemplate(), 2));
    }
    return sortSubtotalColPosition;
  }

  private String getImgBasePath() {
    if ((imgBasePath == null) && (gridTransform != null)) {
      imgBasePath = gridTransform.getResourcesFolder("Image");
    }
    return imgBasePath;
  }

  /**
   * Returns a Boolean, not a boolean, so a null transform hands the cell a null value.
   */
  private Boolean isIFrameRequest() {
    if ((isIFrameRequest == null) && (gridTransform != null)) {
      isIFrameRequest = gridTransform.isIFrameRequest() ? Boolean.TRUE : Boolean.FALSE;
    }

    return isIFrameRequest;
  }
  
  /**
   * With a null transform this returns false without caching, so the check repeats on each call.
   */
  private boolean isNetscape() {
    if (isNetscape == null) {
      if (gridTransform == null) {
        return false;
      }
      isNetscape = gridTransform.isFeatureAvailable("netscape") ? Boolean.TRUE : Boolean.FALSE;
    }

    return isNetscape.booleanValue();
  }

  private boolean isFPTrue(String parameterName) {
    FormalParameter fp = getFormalParameter(parameterName);
    return fp != null ? AbstractAppTransform.isTrue(fp) : false;
  }

  private String getFPStringValue(String parameterName) {
    FormalParameter fp = getFormalParameter(parameterName);
    return fp != null ? AbstractAppTransform.getStringValue(fp) : "";
  }

  private int getFPIntValue(String parameterName) {
    FormalParameter fp = getFormalParameter(parameterName);
    return fp != null ? AbstractAppTransform.getIntValue(fp) : 0;
  }

  /**
   * An IllegalArgumentException from the lookup is logged at SEVERE and turned into null, so
   * callers fall back to their defaults instead of failing.
   */
  private FormalParameter getFormalParameter(String parameterName) {
    try {
      return gridTransform == null ? null : gridTransform.getFormalParams().getFormalParameter(parameterName);
    } catch (IllegalArgumentException e) {
      Log.logger.logp(Level.SEVERE, CLASSNAME, "getFormalParameter", "EXCEPTION", e);
    }
    return null;
  }

  /**
   * A null component is treated as the feature being unavailable.
   */
  static boolean isFeatureAvailable(WebComponent webComponent, String feature) {
    boolean result = false;
    if (webComponent != null) {
      result = webComponent.isFeatureAvailable(feature);
    }

    return result;
  }
}
