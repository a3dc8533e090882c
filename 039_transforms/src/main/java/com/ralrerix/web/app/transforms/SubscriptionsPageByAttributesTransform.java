/*
 * Builds one JSON block that lists the attributes a subscription can page on, with each
 * attribute's forms. transform stores the bean in _bean, sets the output to JSON and then calls
 * render. When the bean is a ReportBean, render reads the page-by axis of the report's template;
 * otherwise it reads the group-by units of a report services document. Both paths fill two
 * HashLists keyed by attribute ID, one with display names and one with form sets, and a final loop
 * joins them into "atts" entries that carry id, n and a forms list. Lookup errors are swallowed,
 * so the result can be partial or empty.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.ResultSetBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockContext;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebAxis;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateAttribute;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.web.objects.rw.RWDataSet;
import com.ralrerix.web.objects.rw.RWDataSets;
import com.ralrerix.web.objects.rw.RWGroupBy;
import com.ralrerix.web.objects.rw.RWGroupByUnit;
import com.ralrerix.web.objects.rw.RWGroupBys;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.transform.AbstractTransform;

import java.util.HashSet;
import java.util.Iterator;

/**
 * This transform returns a JSON with the list of attributes on a report's page axis or a report
 * services' group by axis
 */
public class SubscriptionsPageByAttributesTransform extends AbstractTransform 
{
  /**
   * Bean being transformed, set by transform and read by render and getAppContext, so it always
   * holds the last bean passed in.
   */
  ResultSetBean _bean;
  ///////////////////////////////////////////////////////////////////////////////
  //// Transform
  ///////////////////////////////////////////////////////////////////////////////
  public void transform(Transformable t, MarkupOutput output) 
  {
    // Must be assigned before prepareMarkupOutput, because getAppContext reads the context from
    // _bean; otherwise the BlockContext would come from the previous bean or be built with a null
    // context.
    _bean = (ResultSetBean)t;
    
    prepareMarkupOutput(output);
    render(output);
  }
 
  protected void render(MarkupOutput output)
  {
    // Render the output
    BlockFactory f = BlockFactory.getInstance();
    Block resultBlock = f.newBlock();
    
    BlockList pageByAttributesList = f.newBlockList();
    
    // The list is registered under "atts" while still empty and is filled only by the join loop at
    // the end of this method, so an early failure in either branch leaves it short or empty.
    resultBlock.setOrCreateProperty("atts", "List", pageByAttributesList);
    
    // ids and allForms must share keys: the join loop looks up allForms by each key of ids and
    // casts the value to HashSet, so every ID added to ids needs a form set added under the same
    // ID.
    HashList ids = new HashList(); // attribute ID -> display name
    HashList allForms = new HashList(); // attribute ID -> HashSet of WebAttributeForm

    // let's build list of contributing attributes
    if (_bean instanceof ReportBean) 
    {
      ReportBean reportBean = (ReportBean)_bean;
      try 
      {
        // A WebObjectsException or WebBeanException anywhere in this block ends the axis scan
        // silently and keeps the attributes already gathered.
        WebTemplate template = reportBean.getReportInstance().getTemplate();

        WebAxis display = template.getAxis(3); // page-by axis

        //Get all the objects in the page-by axis.
        for ( int i = 0; i < display.size(); i++ ) 
        {
          WebTemplateUnit unit = display.get(i);
          if (unit.getUnitType() == 1 ) // attribute unit
          {
            WebTemplateAttribute attr = (WebTemplateAttribute)unit.getTarget();
            WebObjectInfo objInfo = attr.getAttributeInfo();
            // The name shown is the unit's alias on the template, not the attribute's own name.
            String objName = unit.getAlias();

            ids.add(objInfo.getID(), objName);

            String attributeDisplayName = null;

            WebWorkingSet workingSet = reportBean.getReportInstance().getWorkingSet();
            WebAttributeForms forms = workingSet.getForms(objInfo);

            // A HashSet drops a form equal to one already added, and its iteration order is
            // unspecified, so forms are not emitted in working-set order.
            HashSet perAttributeforms = new HashSet();

            for (int j = 0; j < forms.size(); ++j) 
            {
              perAttributeforms.add(forms.get(j));
            }

            allForms.add(objInfo.getID(), perAttributeforms);
          }
        }
      }
      catch (WebObjectsException e) 
      {
      } 
      catch (WebBeanException e) 
      {
      }
      
    } 
    else //report services
    {
      WebWorkingSet ws = null;
      // Any ResultSetBean that is not a ReportBean is cast to RWBean here; a bean of neither type
      // throws ClassCastException.
      RWBean rwBean = (RWBean)_bean;//report services
      
      try 
      {
    	  // This first lookup only fetches the default dataset's working set, used below to
    	  // resolve aliases; on failure ws stays null and names fall back to the attribute's
    	  // display name.
    	  RWInstance rwInst = rwBean.getRWInstance();
    	  RWDataSet dataSet = rwInst.getDefinition().getDataSets().getDefault();
        
    	  if(dataSet != null)
    	  {
    		  ws = dataSet.getWorkingSet();
    	  }
      } 
      catch (WebObjectsException e) 
      {
      } 
      catch (WebBeanException e) 
      {
      }
      
      RWInstance rwInstance = null;  
      
      try
      {
    	  // The instance is fetched again so it is in scope for the WebObjectsException handler;
    	  // if this call throws, rwInstance stays null and no prompt flag is set.
    	  rwInstance = ((RWBean)_bean).getRWInstance(); 

          if(rwInstance != null)
          {
        	  // The current layout key is returned under "layout" alongside the attribute list.
        	  resultBlock.setOrCreateProperty("layout",   "String",  rwInstance.getCurrentLayoutKey());
        	  
              RWGroupBys groupbys = rwInstance.getDefinition().getGroupBys();

              if(groupbys != null)
              {
            	  RWDataSets dataSets = rwInstance.getDefinition().getDataSets();
            	  
                  for(int itr = 0; itr < groupbys.size(); itr++)
                  { 
                	  RWGroupBy rwGBU  = groupbys.get(itr);

                	  if(rwGBU.getLevel()>= 1 && rwGBU.getLevel() <= 99)// group-by levels 1 to 99
                	  {
                		  RWGroupByUnit rwGroupByUnit = rwGBU.getUnit(); 
                		  WebObjectInfo woi = rwGroupByUnit.getTarget();
                		  
                		  if(rwGroupByUnit.getType() == 2)  // Attribute
                		  {
                              String attributeDisplayName = null;
                              // This key and the allForms key below both come from the group-by
                              // unit's target ID, which keeps ids and allForms aligned.
                              String attributeDisplayKey = ((WebAttribute)rwGroupByUnit.getTarget()).getID(); 

                              // Use the default dataset's alias for the attribute when that
                              // working set exists; otherwise use the attribute's own display
                              // name.
                              if(ws != null)
                              {
                                  attributeDisplayName = ws.getAlias(woi);
                              }
                              else
                              {
                                  attributeDisplayName = ((WebAttribute)rwGroupByUnit.getTarget()).getDisplayName();
                              }

                              ids.add(attributeDisplayKey, attributeDisplayName);

                              // insert forms
                              HashSet perAttributeforms = new HashSet();

                              WebAttribute attributeObject = (WebAttribute)woi;

                              if(attributeObject.getSubType() == 3077) // derived attribute: take the attribute's own forms
                              { 
                                  WebAttributeForms forms = null;

                                  forms = attributeObject.getForms();

                                  if(forms != null)
                                  {
                                      for(int z=0; z < forms.size(); z++)
                                      {
                                        perAttributeforms.add(forms.get(z));
                                      }
                                  }
                              }
                              else
                              {
                            	  // collect the working set forms from every dataset
                            	  for(int z = 0; z < dataSets.size(); z++)
                            	  {
                                      WebAttributeForms forms = null;

                                      try
                                      {
                                    	  // A dataset whose working set rejects the attribute with
                                    	  // IllegalArgumentException is skipped; forms found in
                                    	  // several datasets merge into the one set.
                                    	  forms = dataSets.get(z).getWorkingSet().getWorkingSetForms(attributeObject);
                                      }
                                      catch (IllegalArgumentException e)
                                      {
                                          continue;
                                      } 
                                      if(forms != null)
                                      {
                                        for(int c = 0; c < forms.size(); c++)
                                        {
                                          perAttributeforms.add(forms.get(c));
                                        }                                	 
                                      }
                            	  } 
                              }

                              allForms.add(attributeObject.getID(), perAttributeforms);
                		  }
                	  }
                  }
              }
          }
      }
      catch (WebBeanException e) 
      {
      }
      catch(WebObjectsException e)     // a pending prompt status means there are prompts to answer
      {
          if(rwInstance != null && rwInstance.isPromptStatus())
          {
        	  resultBlock.setOrCreateProperty("hasUnansweredPrompt",   "Boolean",  true);
          }
      }
      
    }  

    // Join loop: for each index of ids, emit a block with the attribute ID and name plus a forms
    // list of blocks holding each form's ID and display name.
    for ( int i = 0; i < ids.size() ; i++) 
    {
      Block attributeBlock = f.newBlock();
      attributeBlock.setOrCreateProperty("id", "String", ids.getKey(i));
      attributeBlock.setOrCreateProperty("n", "String", ids.get(i));
      
      BlockList formsList = f.newBlockList();
      // loop through all forms
      Iterator iter = ((HashSet)allForms.get((String)ids.getKey(i))).iterator(); 
      while (iter.hasNext())
      {
        Block formBlock = f.newBlock();
        WebAttributeForm webForm = (WebAttributeForm) iter.next();
        formBlock.setOrCreateProperty("id", "String", webForm.getID());
        formBlock.setOrCreateProperty("n", "String", webForm.getDisplayName());
        formsList.add(formBlock);
      }
      attributeBlock.setOrCreateProperty("forms", "List", formsList);
      
      pageByAttributesList.add(attributeBlock);
    }

    // add the resultBlock to output
    output.addBlock(resultBlock);    
  }

  /**
   * Builds a BlockContext from the bean's AppContext, which may be null, and fixes its content
   * type to JSON so the output is Block JSON unconditionally.
   */
  private void prepareMarkupOutput(MarkupOutput output)
  {
    // Get the application context
    AppContext ac = getAppContext();

    // Instantiate the BlockContext
    BlockContext context = new BlockContext(ac);

    // Set the BlockContext to return only Block-JSON data
    context.setUnconditionalContentType("JSON");

    // Set the BlockContext for output
    output.setBlockContext(context);
  }
  
  /**
   * Returns the bean's context only when it is an AppContext; returns null when no bean is set or
   * the context is of another kind.
   */
  protected AppContext getAppContext()
  {
      AppContext ac = null;
      if (_bean != null)
      {
          BeanContext bc = _bean.getBeanContext();
          if (bc != null && bc instanceof AppContext)
          {
              ac = (AppContext) bc;
          }
      }
      return ac;
  }
  ///////////////////////////////////////////////////////////////////////////
  //// Standard methods
  ///////////////////////////////////////////////////////////////////////////
  public Class getSupportedBeanType() 
  {
    // Declares ResultSetBean, but render handles only ReportBean and RWBean instances.
    return ResultSetBean.class;
  }

  public String getDescription() 
  {
    return "Returns a JSON with the list of attributes on a report's page by axis or a report services' group by axis";
  }
}
