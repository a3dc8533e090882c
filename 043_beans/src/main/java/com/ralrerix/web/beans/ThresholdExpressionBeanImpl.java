/*
 * Adds threshold-specific rules on top of the general expression bean by looking at the bean two
 * levels down its target chain. When that bean is a ReportBean and design mode is off, element
 * sources are switched to type 2 using the report's message ID. When it is an RWBean and the
 * context asks for conditional formatting, element sources use type 3 with the dataset that holds
 * the attribute. In that same conditional-formatting case, element selection is allowed only when
 * exactly one dataset holds the attribute. The parent context supplies the thresholds container
 * used when element sources are initialised.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebElementSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSessionInfo;
import com.ralrerix.web.objects.WebThresholdsContainer;
import com.ralrerix.web.objects.rw.RWDataSet;
import com.ralrerix.web.objects.rw.RWDataSets;

public class ThresholdExpressionBeanImpl extends ExpressionBeanImpl implements ThresholdExpressionBean
{
  public ThresholdExpressionBeanImpl()
  {
    super();
  }

  public ThresholdExpressionBeanImpl( WebSessionInfo sessionInfo )
  {
    super( sessionInfo );
  }

  public int getExpressionBeanType()
  {
    return 10;
  }

  public void reset()
  {
    super.reset();
  }

  public int getDefaultStateLevel()
  {
    return 2;
  }

  /**
   * Assumes the parent is a ThresholdExpressionBeanContext; any other parent makes this cast throw
   * ClassCastException.
   */
  private ThresholdExpressionBeanContext getContext()
  {
    return (ThresholdExpressionBeanContext) getParent();
  }

  private WebThresholdsContainer getContainer()
  {
    return getContext().getContainer();
  }

  void initElementSource( WebAttribute attribute, WebElementSource source )
  {
    // The thresholds container prepares the source before the superclass does its own setup on the
    // same source.
    getContainer().initElementSource( attribute, source );
    super.initElementSource( attribute, source );
  }

  /* Points the element source at the target report instance, or at the matching document dataset instance */
  public WebElementSource getElementSource( WebAttribute attr ) throws WebObjectsException, WebBeanException
  {
    WebElementSource es = super.getElementSource( attr );
    // The first target is the threshold context, and its own target is the report or document bean
    // that is tested below.
    WebComponent tb = getTargetBean().getTargetBean();

    if ( tb instanceof ReportBean && !isDesignMode() )
    {
      try
      {
        // If the change fails it is logged, and the source is still returned as the superclass
        // built it.
        es.changeType( 2, ( (ReportBean) tb ).getMessageID() );
      }
      catch ( WebBeanException e )
      {
        Log.logger.logp( Level.SEVERE, CLASSNAME, "getElementSource", e.getMessage() );
      }
    }
    else if ( tb instanceof RWBean && isConditionalFormatting() )
    {
      RWDataSet dataset = getDatasetFor( attr );

      // When none or several datasets hold the attribute, the source is left unchanged.
      if ( dataset != null )
        es.changeType( 3, ( (RWBean) tb ).getRWInstance().getMessageID(),
            dataset.getSourceObject().getID() );
    }

    return es;
  }

  public boolean canSelectElements( WebAttribute a )
  {
    if( !super.canSelectElements( a ) )
      return false;

    // In conditional formatting, elements can be selected only when a single dataset holds the
    // attribute, and any lookup error counts as not selectable.
    if( isConditionalFormatting() )
    {
      try
      {
        return getDatasetFor( a ) != null;
      }
      catch ( WebObjectsException e )
      {
        return false;
      }
      catch ( WebBeanException e )
      {
        return false;
      }
    }

    return true;
  }

  public boolean shallSelectElements( WebAttribute a )
  {
    // Outside design mode, the superclass answer decides.
    return super.shallSelectElements( a ) && !isDesignMode();
  }

  private boolean isConditionalFormatting()
  {
    WebComponent tb = getTargetBean();

    // Only the direct target decides this; a target that is not a context gives false.
    if ( tb != null && tb instanceof ThresholdExpressionBeanContext )
      return ( (ThresholdExpressionBeanContext) tb ).isConditionalFormatting();

    return false;
  }

  /* Returns the only dataset containing the attribute, or null if none or several contain it */
  private RWDataSet getDatasetFor( WebAttribute a ) throws WebObjectsException, WebBeanException
  {
    // Casts without a check, so the target's target must be an RWBean.
    RWBean bean = (RWBean) getTargetBean().getTargetBean();
    RWDataSets dss = bean.getRWInstance().getDefinition().getDataSets();
    RWDataSet targetDS = null;
    int dscount = dss.size();

    for( int i = 0; i < dscount; i++ )
    {
      RWDataSet rds = dss.get( i );

      // Example: if the attribute is only in dataset 1, that dataset is returned; if it is in
      // datasets 0 and 2, the loop returns null at the second match without scanning further.
      if ( rds.getWorkingSet().getWorkingSetObjects().contains( a ) )
      {
        if ( targetDS != null )
          return null;

        targetDS = rds;
      }
    }

    return targetDS;
  }

  private boolean isDesignMode()
  {
    // Design mode is read as a feature flag of the bean two levels down.
    return getTargetBean().getTargetBean().isFeatureAvailable( "check-design-mode" );
  }

  public void collectData() throws WebBeanException
  {
      try {
          super.collectData();
      } catch (WebBeanException e) {
          // collection errors are ignored
      }
  }

  private static final String CLASSNAME = "com.ralrerix.web.beans.ThresholdExpressionBeanImpl"; // for logging
}
