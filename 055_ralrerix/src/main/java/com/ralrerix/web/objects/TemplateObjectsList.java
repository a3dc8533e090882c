package com.ralrerix.web.objects;

/**
 * A simple list of template objects. Each object added to the list is also
 * looked up as a template unit of the given template.
 *
 */
class TemplateObjectsList extends SimpleListImpl
{
  /**
   * Default constructor. Given a template, intercepts the items being added to the list
   * and adds them as new template units to the template.
   *
   */
  public TemplateObjectsList(WebTemplate tp)
  {
    template = tp;
  }



  /**
   * Overriding the SimpleListImpl to intercept item addition to ensure uniqueness of
   * object references of the same ID and type.
   *
   */
  public void add(Object item) throws UnsupportedOperationException, ClassCastException, IllegalArgumentException
  {
    // The template lookup runs before the add. If the cast or the lookup throws, the item is not
    // added. Items that are not WebObjectInfo fail with ClassCastException.
    this.template.getTemplateUnit((WebObjectInfo)item);
    super.add(item);
  }
  private WebTemplate template;
}
