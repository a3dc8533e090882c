/*
 * Loads image resources named by IconConstants keys from an images folder beside this class,
 * building paths as images/<key>.gif or .jpg and returning null from the Icon getters when the
 * resource is absent.
 */
package com.ralrerix.workbench.common.icons;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class IconUtilities {
   public static void setWindowImage(JFrame aframe, String astrImage) {
	  // The relative path is resolved against this class's package, so "images/" means the images
	  // folder inside com/ralrerix/workbench/common/icons.
	  Image img = Toolkit.getDefaultToolkit().createImage(IconUtilities.class.getResource("images/" + astrImage + ".gif"));
	  aframe.setIconImage(img);
   }
   public static Icon getIcon(String astrIcon) {
      Icon retVal = null;
      String strPackagePath = "images/";
      String ext = ".gif";
      String path = strPackagePath + astrIcon + ext;
      URL url = IconUtilities.class.getResource(path);
	  
      if ( url != null) {
         retVal = new ImageIcon(Toolkit.getDefaultToolkit().createImage(url));
      }
      return retVal;
   }
   
   public static Icon getIconJPG(String astrIcon) {
      Icon retVal = null;
      String strPackagePath = "images/";
      String ext = ".jpg";
      String path = strPackagePath + astrIcon + ext;
      URL url = IconUtilities.class.getResource(path);
	  
      if ( url != null) {
         retVal = new ImageIcon(Toolkit.getDefaultToolkit().createImage(url));
      }
      return retVal;
   }
}
