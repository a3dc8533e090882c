package com.ralrerix.web.app.beans;

/**
 * This interface extends the TabBean interface to allow Graph Title properties
 * to be accessed.
 *
 *@see com.ralrerix.web.app.beans.TabBean
 */
public interface GraphTitleTabBean extends TabBean {
   /**
    * the set methods the GraphTitle must define
    **/
   /**
    * Set the type of areas the GraphTitle should set on the context
    *
    * @param   objectID : It will indicate what element of the graph title should be treated.
    */
   public void setObjectID(int objectID);

   /**
    * the get methods the GraphTitle must define
    **/
   /**
    * Return the specific element of the graph title
    *
    * @return int       : Element of the GraphTitle
    */
   public int getObjectID();
   

   /**
    * -1 is the default in the implementation and means no series has been set.
    */
   public void setSeriesID(int seriesID);
   public int getSeriesID();
  
}
