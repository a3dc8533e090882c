/*
 * Combines a server-name text field with a "..." button that opens the ActiveServers dialog.
 * actionPerformed handles events from either child: events from the field are re-fired to the
 * panel's own listeners through FireActionEvent, and a browse that ends in DSSSuccess copies the
 * chosen server into the field. The listener passed to the constructor is added to the inherited
 * listener list that FireActionEvent walks.
 */
package com.ralrerix.workbench.common.commoncontrols;

import com.ralrerix.tools.mautils.utilities.SystemProperties;
import com.ralrerix.workbench.common.commondialogs.ActiveServers;
import com.ralrerix.workbench.common.enumDSSGUIReturnValue;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class GUISettingActiveServersBrowser extends GUISettingPanel implements ActionListener
{

  // -----------------------------------------------------------------------
  // VARIABLES
  // -----------------------------------------------------------------------
  GUISettingTextField      txtServer = new GUISettingTextField(this);
  /**
   * GUISettingButton registers this panel as its action listener; the empty label skips the string
   * lookup, and jbInit later sets the text to "...".
   */
  GUISettingButton         cmdBrowse = new GUISettingButton(this, "");
  /**
   * Guards FireActionEvent against re-entry: a fire requested by a listener while one is already
   * in progress is dropped.
   */
  private boolean                  _bFiringActionEvent = false;
  private ActionListener _oListener = null;

  // -----------------------------------------------------------------------
  // CONSTRUCTORS:
  // -----------------------------------------------------------------------
  public GUISettingActiveServersBrowser(ActionListener iListener)
  {
    super();
    try
    {
      // Field initializers have already run after super(), so txtServer and cmdBrowse exist here;
      // an exception is printed and construction goes on.
      jbInit();
    }
    catch(Exception e)
    {
       e.printStackTrace();
    }
    _oListener = iListener;
    if (iListener != null)
    {
       // Stored as a (class, listener) pair, which is the layout FireActionEvent reads.
       this.listenerList.add(ActionListener.class, iListener);
    }
  }

  // -----------------------------------------------------------------------
  // METHODS:  OVERRIDDEN
  // -----------------------------------------------------------------------
  public void setPreferredSize(Dimension oSize)
  {
    // Leaves j pixels of the width for the button: a requested 200 by 21 gives a text field of 180
    // by 21 on Windows and 165 by 21 elsewhere. The panel's own preferred size is not set, and the
    // button is asked for 20 by 20, which GUISettingButton grows by its platform adjustment.
    int j = 0;
    if(SystemProperties.isWindowsPlatform())
    {
        j = 20;
    }
    else
    {
        j = 35;
    }
    txtServer.setPreferredSize(new Dimension((int)oSize.getWidth() - j, (int)oSize.getHeight()));
    cmdBrowse.setPreferredSize(new Dimension(20, 20));
  }


  // -----------------------------------------------------------------------
  // METHODS:  PRIVATE
  // -----------------------------------------------------------------------
   private void jbInit() throws Exception
  {
    GUISettingPanel jpBrowse   = new GUISettingPanel(new BorderLayout());
    GUISettingPanel jpTemp     = new GUISettingPanel(new BorderLayout());

    setLayout(new BorderLayout());
    cmdBrowse.setText("...");
    // BorderLayout gives the NORTH component its preferred height, so the row does not stretch
    // when the panel is taller.
    add(jpBrowse, BorderLayout.NORTH);
    jpTemp.add(txtServer,  BorderLayout.CENTER);
    // Goes through the override above, so this sizes the text field and the button, not the panel.
    setPreferredSize(new Dimension(5,21));

    // On Windows a 5-pixel spacer separates the field from the button.
    if (SystemProperties.isWindowsPlatform())
    {
        GUISettingPanel jpSpacer1 = new GUISettingPanel();
        jpSpacer1.setPreferredSize(new Dimension(5,5));
        jpTemp.add(jpSpacer1, BorderLayout.EAST);
    }
    else // other platforms: spacers above and below the text field
    {
        GUISettingPanel jpSpacer1 = new GUISettingPanel();
        jpSpacer1.setPreferredSize(new Dimension(5,5));
        jpTemp.add(jpSpacer1, BorderLayout.NORTH);

        GUISettingPanel jpSpacer2 = new GUISettingPanel();
        jpSpacer2.setPreferredSize(new Dimension(5,5));
        jpTemp.add(jpSpacer2, BorderLayout.SOUTH);
    }

    jpBrowse.add(jpTemp,    BorderLayout.CENTER);
    jpBrowse.add(cmdBrowse,    BorderLayout.EAST);
  }

  // -----------------------------------------------------------------------
  // METHODS:  PUBLIC
  // -----------------------------------------------------------------------
  public void setText(String sServer)
  {
    txtServer.setText(sServer);
  }
  public String getText()
  {
    return txtServer.getText().trim();
  }
  public String toString()
  {
    return txtServer.getText().trim();
  }

  protected void FireActionEvent(String sActionCommand)
   {
      if (!_bFiringActionEvent)
      {
         _bFiringActionEvent    = true;

         // Guaranteed to return a non-null array
         Object[] oListeners = this.listenerList.getListenerList();

         // The event object. Lazily initialized
         ActionEvent oEvent = null;

         // Process the listeners last to first, notifying those that
         // are interested in this event
         for (int i = oListeners.length - 2; i >= 0; i -= 2)
         {
            if (oListeners[i] == ActionListener.class)
            {
               if (oEvent == null)
               {
                  oEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getActionCommand(sActionCommand));
               }
               ((ActionListener) oListeners[i + 1]).actionPerformed(oEvent);
            }
         }
         _bFiringActionEvent    = false;
      }
   }

  public String getActionCommand(String sCommand)
  {
    String sCustomCommand = "ServerChanged";
    // Only "VK_ENTER" passes through unchanged; any other command reaches listeners as
    // "ServerChanged".
    if ( sCommand.equals("VK_ENTER"))
      return sCommand;
    return sCustomCommand;
  }

  public void actionPerformed(ActionEvent iEvent)
  {
    Object _oObject = iEvent.getSource();

    if ((_oObject == txtServer))
    {
      FireActionEvent(iEvent.getActionCommand());
    }
    else if (_oObject == cmdBrowse)
    {
      // After show returns, the field changes only when the dialog reports DSSSuccess; a cancel or
      // error leaves the text as it was. Setting the text here does not call FireActionEvent.
      ActiveServers o = new ActiveServers();
      o.show();

      if (o.getReturnValue() == enumDSSGUIReturnValue.DSSSuccess )
      {
         txtServer.setText(o.getSelectedServer());
      }
    }
  }

  public void setEnabled(boolean bb)
  {
    // Enables or disables both children; the panel's own enabled state is not changed.
    txtServer.setEnabled(bb);
    cmdBrowse.setEnabled(bb);
  }
  public void requestFocus()
  {
    txtServer.requestFocus();
  }


}
