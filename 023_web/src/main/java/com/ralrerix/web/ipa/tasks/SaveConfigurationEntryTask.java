/*
 * Applies edited configuration values to one knowledge item. It finds the top-level item whose GUI
 * name, product and machine match the request, then works on a deep copy of its entries, setting
 * each named entry from the paired value arrays and validating it. Each failure is collected as a
 * block. Only when no entry failed is the copy finished, stored back on the item and assessed
 * against the global state. Otherwise the failures go to the "items" property of a
 * HealthCenterItemList root block and the item keeps its old entries.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.tools.mcdgnstc.baseobjects.SystemStub;
import com.ralrerix.tools.mcdgnstc.pluginapi.ConfigurationEntries;
import com.ralrerix.tools.mcdgnstc.pluginapi.ConfigurationEntry;
import com.ralrerix.tools.mcdgnstc.pluginapi.ConfigurationValue;
import com.ralrerix.tools.mcdgnstc.pluginapi.DiagnosticException;
import com.ralrerix.tools.mcdgnstc.pluginapi.KnowledgeItem;
import com.ralrerix.tools.mcdgnstc.pluginapi.StateContainer;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.AppTaskRequestContext;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.ipa.IPASessionManager;
import com.ralrerix.web.ipa.MHAAdmin;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.web.tasks.TaskRequestMalformedException;

import java.util.Collection;

/**
 * This task is used to validate action parameter in the RalreRix Health Center system.
 * 
 *
 */

public class SaveConfigurationEntryTask extends AbstractAppTask
{
  
  /////////////////////
  // Constants
  /////////////////////  
  protected static final String BLK_HC_ITEM_LIST  				= "HealthCenterItemList";
  
  ///////////////////////
  // Member Variables
  ///////////////////////
  
  private static final String TASK_DESC = "This task is used to validate action parameter in the RalreRix Health Center system.";
  
  public static final String PARAM_NAME_MACHINE = "machine";
  
  public static final String PARAM_NAME_PRODUCT = "product";
  
  public static final String PARAM_NAME_KI = "ki";
  
  public static final String PARAM_NAME_ENTRY = "entry";
  
  public static final String PARAM_NAME_ENTRY_VALUE = "value";
  
  protected TaskParameterMetadata mMachineTaskParam;
  
  protected TaskParameterMetadata mProductTaskParam;
  
  protected TaskParameterMetadata mKiTaskParam;
  
  protected TaskParameterMetadata mEntryNameTaskParam;
  
  protected TaskParameterMetadata mEntryValueTaskParam;
  
  /////////////////////
  // Constructor
  /////////////////////
  public SaveConfigurationEntryTask()
  {
    super(TASK_DESC);
    // All five parameters are required, so a request missing any of them fails in
    // checkForRequiredParameters before the system stub is contacted.
    mMachineTaskParam = addParameterMetadata(PARAM_NAME_MACHINE, "The machine name.",
        true, null, "simplestring", null);
    mProductTaskParam = addParameterMetadata(PARAM_NAME_PRODUCT, "The product name.",
        true, null, "simplestring", null);
    mKiTaskParam = addParameterMetadata(PARAM_NAME_KI, "The knowledge item name.",
        true, null, "simplestring", null);
    mEntryNameTaskParam = addParameterMetadata(PARAM_NAME_ENTRY, "The entry name.",
        true, null, "simplestring", null);
    mEntryValueTaskParam = addParameterMetadata(PARAM_NAME_ENTRY_VALUE, "The entry value.",
        true, null, "simplestring", null);
  }

  /////////////////////
  // Methods
  /////////////////////
	public void processRequest(TaskRequestContext context,
			TaskOutput primaryOutputPage) throws TaskException {
		RequestKeys reqKeys = context.getRequestKeys();
	    checkForRequiredParameters(reqKeys);
	    BlockList invalidateList = BlockFactory.getInstance().newBlockList();
	    try
	    {
	      String machine = mMachineTaskParam.getValue(reqKeys);
	      String product = mProductTaskParam.getValue(reqKeys);
	      String ki = mKiTaskParam.getValue(reqKeys);
	      IPASessionManager asm = new IPASessionManager(
	          ((AppTaskRequestContext)context).getAppContext());
	      SystemStub sysStub = MHAAdmin.getInstance().getSystemStub(asm);
	      // The loop keeps the first item whose three names all match, ignoring case. An item
	      // whose getters throw DiagnosticException is skipped rather than ending the search.
	      Collection <KnowledgeItem> kis = sysStub.GetAllTopLevelKnowledgeItemsEx();      
	      KnowledgeItem ku = null;
	      for (KnowledgeItem k : kis)
	      {
	         try
	         {
		         if (ki.equalsIgnoreCase(k.GetGUIName()) 
		        		 && product.equalsIgnoreCase(k.GetSupportedProductName()) 
		        		 && machine.equalsIgnoreCase(k.GetMachineName()))
		         {
	        		 ku = k;
	        		 break;		//we got it
		         }
	         }
	         catch (DiagnosticException dx)
	         {
	        	 // skip knowledge items that cannot be read
	         }
	      }
	      
	      // With no matching item the request is treated as malformed, and the message comes from
	      // the session manager's descriptor 8599.
	      if (ku == null) 
	      {
	    	  IPASessionManager ism = new IPASessionManager(
	          ((AppTaskRequestContext)context).getAppContext());
	        throw new TaskRequestMalformedException(ism.getDescriptor(8599));
	      }
	      // Edits go into a deep copy, so the live item's entries stay unchanged unless every edit
	      // validates and the copy is set back further down.
	      ConfigurationEntries ces = ku.ConfigurationEntriesEx().DeepCopy();
	      String[] names = mEntryNameTaskParam.getArrayValue(reqKeys);
	      // Names and values are paired by index, so names[0] is set from vals[0] and so on; the
	      // assert checks the lengths only when assertions are enabled.
	      String[] vals = mEntryValueTaskParam.getArrayValue(reqKeys);
	      assert (names.length == vals.length);
	      	      
	      String sv, sn;
	      for (int i = 0; i < names.length; i++)
	      {
	        sn = names[i];
	        // The leading-dot strip runs before the type is known, so it applies to every entry
	        // type: ".30" becomes "30" for a string entry as well as for a number.
	        sv = vals[i];
	        // for number type need remove leading "."
	        if (sv != null && sv.startsWith("."))
	            sv = new String(sv.substring(1));
	        // j is incremented before the name test, so it holds the zero-based position of the
	        // current entry in GetValues(); with a match on the third entry, the failure block's
	        // id is 2.
	        int j = -1;
	        for (ConfigurationEntry ce : (Collection<ConfigurationEntry>) (Collection) ces.GetValues())
	        {
	          try
	          {
	            j++;
	            // Names match ignoring case. After a successful set and validation the break stops
	            // the scan, so only one entry changes. If an exception is thrown instead, the
	            // catch records it and the scan goes on to later entries.
	            if (ce.GetName().equalsIgnoreCase(sn))
	            {
	              ConfigurationValue cv = ce.GetConfigurationValue();
	              switch (cv.GetConfigurationType())
	              {
	                case STRING :
	                  ConfigurationValue.ConfigurationString ct = (ConfigurationValue.ConfigurationString) cv;
	                  ct.SetValue(sv);
	                  break;	                  
	                case LONG_STRING:
	                  ConfigurationValue.ConfigurationLongString cl = (ConfigurationValue.ConfigurationLongString) cv;
	                  cl.SetValue(sv);
	                  break;
	                	                  
	                case PASSWORD :
	                  ConfigurationValue.ConfigurationPassword cp = (ConfigurationValue.ConfigurationPassword) cv;
	                  cp.SetValue(sv);
	                  break;
	                  
	                case INTEGER :
	                  ConfigurationValue.ConfigurationInteger ci = (ConfigurationValue.ConfigurationInteger) cv;
	                  try
	                  {
	                    // A value such as "12abc" makes parseLong throw. The NumberFormatException
	                    // is turned into a DiagnosticException carrying descriptor 8602, the entry
	                    // name and the value, and the per-entry catch below records it.
	                    ci.SetValue(Long.parseLong(sv));
	                  } catch (NumberFormatException ne)
	                  {
	                	  IPASessionManager ism = new IPASessionManager(
	                  	          ((AppTaskRequestContext)context).getAppContext());
	                    throw new DiagnosticException(ism.getDescriptor(8602) +
	                        " " + ce.GetName() + " : " + sv);
	                  }	                  
	                  break;
	                  
	                case TIME_FILTER:
	                  ConfigurationValue.ConfigurationTimeFilter ctf = (ConfigurationValue.ConfigurationTimeFilter)cv;
	                  try
	                  {
	                	long timeValue = Long.parseLong(sv);
	                	ctf.SetValue(timeValue);
	                	//toggle filter on/off by value
	                	ctf.setFilter(timeValue>0);
	                  }
	                  catch (NumberFormatException nfe)
	                  {
	                	  IPASessionManager ism = new IPASessionManager(
	                  	          ((AppTaskRequestContext)context).getAppContext());
	                      throw new DiagnosticException(ism.getDescriptor(8602) + 
	                    		  ce.GetName() + " : " + sv);
	                  }
	                  break;
	                  
	                case ENUM :
	                  ConfigurationValue.ConfigurationEnum ce1= (ConfigurationValue.ConfigurationEnum)cv;
	                  ce1.SetValue(sv);
	                  break;
	                  	                 
	                // Types not listed get no new value. With assertions enabled, assert(false)
	                // throws AssertionError, which the DiagnosticException catch does not handle;
	                // otherwise the entry is still validated unchanged.
	                default :
	                  assert (false);
	                  break;
	              }
	              // Validation failures surface as DiagnosticException and are recorded by the
	              // catch below, like parse failures.
	              sysStub.ValidateConfigurationEntry(ce);
	              break;
	            }
	          }
	          catch (DiagnosticException d)
	          {
	            // Each failure block carries the entry's position, its name and the localized
	            // message, so the page can mark the field.
	            Block b = BlockFactory.getInstance().newBlock();
	            b.setOrCreateProperty("id", "String", j);
	            b.setOrCreateProperty("name", "String", ce.GetName());
	            b.setOrCreateProperty("error", "String", d.getLocalizedMessage());
	            invalidateList.add(b);
	          }	          
	        }	        
	      }	      
	      
	      // A single failed entry is enough to report the list and save nothing.
	      if(invalidateList.size() > 0)
	      {
	        Block root = context.getRootBlock(BLK_HC_ITEM_LIST,
	            primaryOutputPage.getPrimaryContent(true));      
	        root.getProperty("items").setValue(invalidateList);
	      }
	      else
	      {
	        // Order matters here: validation is finished on the whole copy, then the copy replaces
	        // the item's entries, and only then is the item assessed with them.
	        sysStub.ValidateConfigurationEntryFinish(ces);
	        ku.SetConfigurationEntries(ces);
	        ku.Assess(StateContainer.GetGlobalState(), ces);
	      }
	    } catch (DiagnosticException e)
	    {      
	      // A DiagnosticException from lookup or saving, outside the per-entry catch, ends the
	      // task as an internal error with code 0.
	      throw new TaskInternalException(0, e.getLocalizedMessage());
	    }
	}

}
