/*
 * Supplies the folder browser for importing derived elements: each data collection installs a
 * fresh filter on the folder bean before the parent collects the listing. The filter passes most
 * objects at once, but objects of type 48 or 18 pass only if a one-time search finds them and both
 * access bits in 0xC0 are granted. That search runs under the current folder and is limited to
 * objects that use the target editor bean's attribute. Opening the bean marks it open and changed;
 * child state is saved only while it is open.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectFilter;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSearch;
import com.ralrerix.web.objects.WebShortcut;
import com.ralrerix.web.platform.ParameterBuilder;

class ImportDerivedElementsBeanImpl extends FolderObjectExplorerBeanImpl
  implements ImportDerivedElementsBean
{
  protected WebEventHandler newDefaultEventHandler()
  {
    return new ImportDerivedElementsEventHandler();
  }

  public void open()
  {
    setIsOpen(true);
    setChanged(true);
  }

  /**
   * A new filter per collection discards the previous cached search, so results follow the current
   * folder; it must be set before the parent collects.
   */
  public void doCollectData() {
    getFolderBean().setFilter(new MyFilter());
    super.doCollectData();
  }

  public void addChildStateInfo(ParameterBuilder stateInfo)
  {
    // When closed, only this bean's own state is written, at the default level.
    if (isOpen())
      super.addChildStateInfo(stateInfo);
    else
      addStateInfo(stateInfo, getDefaultStateLevel());
  }

  protected boolean isSaveStateEnabled()
  {
    return true;
  }

  private class MyFilter
    implements WebObjectFilter
  {
    /**
     * Stays null until the first object of type 48 or 18 reaches the folder check.
     */
    private WebFolder folder;

    private MyFilter()
    {
    }

    public boolean accept(WebObjectInfo obj)
    {
      // Type 18 is cast to WebShortcut; a shortcut whose target has type 8 always passes.
      if ((obj.getType() == 18) && (((WebShortcut)obj).getTarget().getType() == 8))
      {
        return true;
      }if ((obj.getType() != 48) && (obj.getType() != 18)) {
        return true;
      }
      if (this.folder == null) {
        initFolder();
      }
      // Both bits must be set: 0x80 alone gives 0x80, not 192, and is rejected.
      return this.folder.contains(obj) && ((obj.getAccessGranted() & 0xC0) == 192);
    }

    private void initFolder()
    {
      try
      {
        // The target bean must be a DerivedElementsEditorBean, or this cast throws.
        DerivedElementsEditorBean myTarget = (DerivedElementsEditorBean)ImportDerivedElementsBeanImpl.this.getTargetBean();
        WebSearch s = ImportDerivedElementsBeanImpl.this.getObjectSource().getNewSearchObject();
        // The search runs synchronously, so results can be read right after submit.
        s.setAsync(false);
        s.setBlockBegin(1);
        s.setBlockCount(-1);
        s.setFlags(16387);
        s.types().add(12288);
        s.uses().add(myTarget.getAttribute());
        s.setSearchRoot(ImportDerivedElementsBeanImpl.this.getFolderBean().getObjectID());
        s.submit();
        this.folder = s.getResults();
        int i = 0;
      }
      catch (WebBeanException e) {
        // Checked exceptions are wrapped because accept cannot declare them.
        throw new MSTRUncheckedException(e);
      } catch (WebObjectsException e) {
        throw new MSTRUncheckedException(e);
      }
    }
  }
}
