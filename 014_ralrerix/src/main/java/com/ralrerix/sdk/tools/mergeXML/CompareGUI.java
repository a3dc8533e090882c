/*
 * Drives a three-way XML merge tool: a default base file, a user-customized version 1 and an
 * updated version 2 are chosen in a dialog. New files are ID-updated, compared and merged into
 * delta and normalized files under "tempFiles/". Those files are then read back into three tree
 * panels and a list of differences that the user steps through. MergeDeltaManager holds the
 * current difference and the accept/undo state, and the Action inner classes route menu and
 * toolbar events into it. Saving patches the original base document with the combined delta, or
 * else keeps the work in the temporary files for a later session.
 */
package com.ralrerix.sdk.tools.mergeXML;

import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.XMLSupportException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.xpath.CachedXPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressWarnings("unchecked")
public class CompareGUI extends javax.swing.JFrame {

  /**
   * Public flag that no method here reads.
   */
  public boolean DEBUGGING_GUI = false;
  /**
   * Non-modal progress window, reused by every long step; it is hidden and re-centred on the frame
   * before each use.
   */
  public StatusBar statusBar;
  public StatusBar messageWindow;
  public StatusBar errorWindow;
  private JSplitPane splitPane;
  private JSplitPane splitPaneBottom;
  private JLabel statusArea;
  private JLabel colorCodeLabel;
  private JLabel insertLabel;
  private JLabel deleteLabel;
  private JLabel updateLabel;
  private JLabel conflictLabel;
  private XMLTreePanel treePanelTop;
  private XMLTreePanel treePanelBottomLeft;
  private XMLTreePanel treePanelBottomRight;
  private JList list;
  /**
   * Differences shown in the list, from oMergeDeltaManager.getAllChanges(); list indexes, the
   * renderer's index and the manager's current index all refer to positions in this array.
   */
  private XMLListItem[] changes;
  /**
   * Created in initFilesForGUI; almost every handler dereferences it, so it must exist before the
   * menus, toolbar or list are built.
   */
  private MergeDeltaManager oMergeDeltaManager;
  private PatchXML oPatchXML;

  private DOMSupport domSupport;

  private String[] supportedFilesList;
  private String sBaseFileName;
  private String sVersion1FileName;
  private String sVersion2FileName;
  /**
   * Base file name up to its first dot, wrapped in underscores, e.g. "_styleCatalog_" for
   * "styleCatalog.xml"; it prefixes every per-merge temporary file.
   */
  private String sBasePrefix;

  private File fileBase;
  private File fileVersion1;
  private File fileVersion2;

  private Document baseDoc;
  /**
   * Base document as it stood before normalization, read back from
   * "tempFiles/<prefix>Original.xml"; saving patches this document, not the normalized tree shown
   * on top.
   */
  private Document originalBaseDoc;
  private Document v1Doc;
  private Document v2Doc;

  private String sNormalizedBaseFileName;
  private String sNormalizedVersion1FileName;
  private String sNormalizedVersion2FileName;
  private String sFileTypeName;
  private String sConfigFileName = "UpgradeConfig.xml";

  private static final int FRAME_WIDTH = 800;
  private static final int FRAME_HEIGHT = 600;

  /**
   * Results of openFiles: cancelled, files ready to load, or recent files whose temporary copies
   * are gone.
   */
  private static final int OPEN_FILES_CANCEL = 0;
  private static final int OPEN_FILES_VALID_FILE = 1;
  private static final int OPEN_FILES_INVALID_FILE = 2;
  private JToolBar toolBar;

  private JSplitPane bottomSplitPane;
  /**
   * True once the merged output has been written through the save dialog; further saves then skip
   * the dialog.
   */
  private boolean isOutputFileSaved = false;
  /**
   * Set by every apply method and cleared by either kind of save; it decides whether the temporary
   * files are rewritten.
   */
  private boolean fileChanged = false;

  //Actions
  FileOpenAction fileOpenAction;
  CloseAppAction closeAppAction;
  FileSaveAsAction fileSaveAsAction;
  NavigatePrevAction navigatePrevAction;
  NavigateNextAction navigateNextAction;
  ChooseFileOneAction chooseFileOneAction;
  ChooseFileTwoAction chooseFileTwoAction;
  ChooseUndoAction chooseUndoAction;
  FileOpenDialog fileOpenDialog;

  AcceptMSTRChanges acceptMSTRChanges;
  AcceptUserChanges acceptUserChanges;

  Container contentPane;
  private Container _statusContainer = null;

  /**
   * Closing is left to the window listener added in initGUIComponents, so the frame never closes
   * on its own. The frame is centred on screen: on 1920x1080 it is placed at ((1920-800)/2,
   * (1080-600)/2) = (560, 240).
   */
  public CompareGUI(String title) {
    super(title);

    this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    setBackground(Color.lightGray);
    contentPane = this.getContentPane();
    contentPane.setLayout(new BorderLayout());
    Dimension frameSize = Toolkit.getDefaultToolkit().getScreenSize();
    int screenHeight = (int)frameSize.height;
    int screenWidth = (int)frameSize.width;
    this.setBounds((screenWidth - FRAME_WIDTH) / 2,
                   (screenHeight - FRAME_HEIGHT) / 2, FRAME_WIDTH, FRAME_HEIGHT);
    this.setVisible(true);
  }

  /**************************************************************************
   * loadXMLFile
   *
   * Purpose: Load the selected file and return a Document object
   *
   * Arguments: path of the XML file
   *
   * Return value: A org.w3c.dom.Document object
   *               If an error occured during this process,
   *               an XMLSupportException is thrown
   **************************************************************************/

  public Document loadXMLFile(String filePathAndName)
  throws XMLSupportException {

    File inputFile = new File(filePathAndName);
    Document returnDocument;

    try {

      DOMSupport oDOMSupport = DOMSupport.newInstance();
      returnDocument = oDOMSupport.parse(inputFile, false, null, false);

    }
    catch (XMLSupportException oException) {

      oException.printStackTrace();
      throw oException;
    }

    return (Document)returnDocument;

  } //end of loadXMLFile

  public JFrame getFrame() {
    return this;
  }

  /**
   * An optional first argument replaces the window title; initApplication then runs the whole
   * start-up sequence.
   */
  public static void main(String[] args) {

    String title = "Web Customization Upgrade Utility";
    if (args.length > 0) {

      title = args[0];
    }
    new CompareGUI(title).initApplication();
  }

  public void actionPerformed(ActionEvent event) {

  }

  /**
   * Requires initMenu to have created every action and oMergeDeltaManager to exist. The choose and
   * undo items start disabled until updateMenuItems sets them from the current difference, and the
   * two check box items start ticked according to the manager's version selection.
   */
  public JMenuBar createMenuBar() {

    JMenuBar menuBar = null;
    menuBar = new JMenuBar();

    JMenu menu = new JMenu("File");
    menu.add(new JMenuItem(fileOpenAction));
    menu.add(new JMenuItem(fileSaveAsAction));
    JMenu navigateMenu = new JMenu("Navigate");
    navigateMenu.add(new JMenuItem(navigatePrevAction));
    navigateMenu.add(new JMenuItem(navigateNextAction));

    menu.add(new JMenuItem(closeAppAction));
    navigateNextAction.setEnabled(oMergeDeltaManager.hasNext());
    navigatePrevAction.setEnabled(oMergeDeltaManager.hasPrev());
    chooseFileOneAction.setEnabled(false);
    chooseFileTwoAction.setEnabled(false);
    chooseUndoAction.setEnabled(false);
    fileSaveAsAction.setEnabled(true);

    acceptMSTRChanges.setEnabled(true);
    acceptUserChanges.setEnabled(true);

    JMenu chooseMenu = new JMenu("Choose");
    chooseMenu.add(new JMenuItem(chooseFileOneAction));

    chooseMenu.add(new JMenuItem(chooseFileTwoAction));
    chooseMenu.add(new JMenuItem(chooseUndoAction));

    JMenu actionMenu = new JMenu("Action");
    // AcceptUserChanges and AcceptMSTRChanges read their state by casting the event source to
    // JCheckBoxMenuItem, so they must be attached only to check box items such as these.
    JCheckBoxMenuItem cbMenuItem = new JCheckBoxMenuItem(acceptUserChanges);
    cbMenuItem.setSelected(oMergeDeltaManager.isV1Selected());
    actionMenu.add(cbMenuItem);

    cbMenuItem = new JCheckBoxMenuItem(acceptMSTRChanges);
    cbMenuItem.setSelected(oMergeDeltaManager.isV2Selected());
    actionMenu.add(cbMenuItem);

    menuBar.add(menu);
    menuBar.add(navigateMenu);
    menuBar.add(chooseMenu);
    menuBar.add(actionMenu);
    return menuBar;

  }

  /**
   * Adds a new toolbar to the north of the content pane and one button per action. A button drops
   * its text only when its action has an icon; initMenu creates every action with a null icon, so
   * the buttons keep their titles.
   */
  public void createToolBar() {

    JButton button = null;
    toolBar = new JToolBar();
    getContentPane().add(toolBar, "North");

    button = new JButton(fileOpenAction);
    if (button.getIcon() != null) {
      button.setText("");
    }
    toolBar.add(button);

    button = new JButton(fileSaveAsAction);
    if (button.getIcon() != null) {
      button.setText("");
    }
    toolBar.add(button);

    button = new JButton(navigatePrevAction);
    if (button.getIcon() != null) {
      button.setText("");
    }
    toolBar.add(button);

    button = new JButton(navigateNextAction);
    if (button.getIcon() != null) {
      button.setText("");
    }
    toolBar.add(button);

    button = new JButton(chooseFileOneAction);
    if (button.getIcon() != null) {
      button.setText("");
    }
    toolBar.add(button);

    button = new JButton(chooseFileTwoAction);
    if (button.getIcon() != null) {
      button.setText("");
    }
    toolBar.add(button);

    button = new JButton(chooseUndoAction);
    if (button.getIcon() != null) {
      button.setText("");
    }
    toolBar.add(button);

  } //end of createToolBar

  /**
   * Brings the actions' enabled state and the list selection in line with the manager's current
   * index. The index must be valid in changes, or the array access fails.
   */
  private void updateMenuItems() {

    navigateNextAction.setEnabled(oMergeDeltaManager.hasNext());
    navigatePrevAction.setEnabled(oMergeDeltaManager.hasPrev());
    chooseFileOneAction.setEnabled(oMergeDeltaManager.isFileOneEnabled());
    chooseFileTwoAction.setEnabled(oMergeDeltaManager.isFileTwoEnabled());
    chooseUndoAction.setEnabled(oMergeDeltaManager.isUndoEnabled());
    fileSaveAsAction.setEnabled(true);
    list.setSelectedIndex(oMergeDeltaManager.getCurrentIndex());
    list.setSelectedValue(changes[oMergeDeltaManager.getCurrentIndex()], true);
    list.ensureIndexIsVisible(oMergeDeltaManager.getCurrentIndex());
  } //end of updateMenuItems

  /**
   * Each action is created only while its field is still null, so calling this again after
   * reopening files keeps the existing actions and their enabled state.
   */
  public void initMenu() {

    if (fileOpenAction == null) {

      fileOpenAction = new FileOpenAction("New...", null, "", new Integer('O'));
    }
    if (fileSaveAsAction == null) {

      fileSaveAsAction = new FileSaveAsAction("Save", null, "", new Integer('S'));
    }
    if (navigatePrevAction == null) {

      navigatePrevAction = new NavigatePrevAction("Prev", null, "", new Integer('P'));
    }
    if (navigateNextAction == null) {

      navigateNextAction = new NavigateNextAction("Next", null, "", new Integer('N'));
    }
    if (chooseFileOneAction == null) {

      chooseFileOneAction = new ChooseFileOneAction("Choose User Change", null, "",
          new Integer('1'));
    }
    if (chooseFileTwoAction == null) {

      chooseFileTwoAction = new ChooseFileTwoAction("Choose RalreRix Change", null, "",
          new Integer('2'));
    }
    if (chooseUndoAction == null) {

      chooseUndoAction = new ChooseUndoAction("Undo", null, "", new Integer('U'));
    }
    if (acceptUserChanges == null) {

      acceptUserChanges = new AcceptUserChanges("Accept All User Customizations", null, "",
          new Integer('M'));
    }
    if (acceptMSTRChanges == null) {

      acceptMSTRChanges = new AcceptMSTRChanges("Accept All RalreRix Updates", null, "",
          new Integer('U'));
    }
    if (closeAppAction == null) {

      closeAppAction = new CloseAppAction("Exit", null, "", new Integer('X'));
    }

  } //end of initMenu

  //Size the StatusBar and set it in the middle of the main frame
  private void setStatusBarLocation(Frame mainFrame) {

    statusBar.setSize(400, 80);
    statusBar.setLocation(mainFrame.getX() - 200 + (mainFrame.getWidth() / 2),
                          mainFrame.getY() - 40 + (mainFrame.getHeight() / 2));
  }

  private void setMessageWindowLocation(Frame mainFrame) {

    messageWindow.setSize(400, 80);
    messageWindow.setLocation(mainFrame.getX() - 200 + (mainFrame.getWidth() / 2),
                              mainFrame.getY() - 40 + (mainFrame.getHeight() / 2));

  }

  /**
   * Same centring as above, but the 530-pixel width needs a 265-pixel offset.
   */
  private void setErrorWindowLocation(Frame mainFrame) {

    errorWindow.setSize(530, 80);
    errorWindow.setLocation(mainFrame.getX() - 265 + (mainFrame.getWidth() / 2),
                            mainFrame.getY() - 40 + (mainFrame.getHeight() / 2));

  }

  /**************************************************************************
   * openFiles
   *
   * Purpose: Calls the FileOpenDialog.java to open the file in which users
   *                  can select files for three different versions
   *
   * Arguments: None
   *
   * Return value: OPEN_FILES_CANCEL if the dialog was aborted by the user
   *               OPEN_FILES_VALID_FILE if new files were selected or the
   *               temporary files of the recent files are available
   *               OPEN_FILES_INVALID_FILE if the temporary files of the
   *               recent files are not available
   **************************************************************************/

  public int openFiles() {

    int retValue = OPEN_FILES_CANCEL;

    //every dialog needs a parent
    JFrame parentFrame = getFrame();
    String sApplicationTitle = " Select Files for New Merge ";
    boolean isModal = true;

    fileOpenDialog = new FileOpenDialog(parentFrame, sApplicationTitle,
                                        isModal, supportedFilesList, sConfigFileName);

    if (fileOpenDialog.getOkClicked()) { //the Cancel button was NOT clicked

      statusBar.setVisible(false);
      setStatusBarLocation(this.getFrame());
      statusBar.setVisible(true);

      //set local private variables to represent the file names of the selected files
      fileBase = fileOpenDialog.getBaseFile();
      fileVersion1 = fileOpenDialog.getVersion1File();
      fileVersion2 = fileOpenDialog.getVersion2File();
      sBaseFileName = fileBase.getName();
      // Expects the base name to contain a dot; "_" + text before it + "_" gives the prefix used
      // for every temporary file of this merge.
      sBasePrefix = "_" + sBaseFileName.substring(0, sBaseFileName.indexOf(".")) + "_";

      sVersion1FileName = fileVersion1.getName();
      sVersion2FileName = fileVersion2.getName();
      sFileTypeName = fileOpenDialog.getFileTypeName();

      // Status 2 means recent files were chosen, so their temporary files must already exist;
      // status 1, set for new files, leads processFiles to rebuild them.
      if (fileOpenDialog.getDialogStatus() == 2) { //Recent files were selected

        retValue = getFilesAvailability();
      }
      else {

        retValue = OPEN_FILES_VALID_FILE;
      }
    }

    return retValue;
  }

  /**
   * Recent files are usable only if all four temporary files exist: for base "a.xml" with versions
   * "b.xml" and "c.xml" these are tempFiles/_base_a.xml, _version1_b.xml, _version2_c.xml and
   * _a_CombinedDelta.xml.
   */
  private int getFilesAvailability() {

    String normalizedBaseFile;
    String normalizedVersion1File;
    String normalizedVersion2File;
    String combinedDeltaFileName;

    normalizedBaseFile = "tempFiles/" + "_base_" + sBaseFileName;
    normalizedVersion1File = "tempFiles/" + "_version1_" + sVersion1FileName;
    normalizedVersion2File = "tempFiles/" + "_version2_" + sVersion2FileName;
    combinedDeltaFileName = "tempFiles/" + sBasePrefix + "CombinedDelta.xml";

    File baseFile = new File(normalizedBaseFile);
    File version1File = new File(normalizedVersion1File);
    File version2File = new File(normalizedVersion2File);
    File combinedDeltaFile = new File(combinedDeltaFileName);

    int retValue;

    boolean allFilesExist = combinedDeltaFile.exists()
                            && baseFile.exists()
                            && version1File.exists()
                            && version2File.exists();

    if (allFilesExist) {

      retValue = OPEN_FILES_VALID_FILE;
    }
    else {

      retValue = OPEN_FILES_INVALID_FILE;
    }

    return retValue;
  }

  /**
   * Reads back what processFiles wrote or a previous session left, and builds the manager, the
   * patcher and the three tree panels from it. The locals baseDoc, v1Doc and v2Doc hide the fields
   * of the same names, so the fields are not changed here.
   */
  private void initFilesForGUI() {

    Document baseDoc = null;
    Document v1Doc = null;
    Document v2Doc = null;
    Document oCombinedDoc = null;

    try {

      //loading the original, not customized version of the Base Version, which is NOT normalized
      domSupport = DOMSupport.newInstance();
      statusBar.setMessage("   Loading Previous Version's Default, Uncustomized File...");
      originalBaseDoc = loadXMLFile("tempFiles/" + sBasePrefix + "Original.xml");

      //loading the Combined Delta file
      statusBar.setMessage("   Loading differences between versions...");
      oCombinedDoc = loadXMLFile("tempFiles/" + sBasePrefix + "CombinedDelta.xml");

      sNormalizedBaseFileName = "tempFiles/" + "_base_" + sBaseFileName;
      sNormalizedVersion1FileName = "tempFiles/" + "_version1_" + sVersion1FileName;
      sNormalizedVersion2FileName = "tempFiles/" + "_version2_" + sVersion2FileName;

      statusBar.setMessage("   Loading Normalized files...");
      statusBar.setDescription("   Previous Version's Default, Uncustomized File: " + sBaseFileName);
      baseDoc = loadXMLFile(sNormalizedBaseFileName);

      statusBar.setDescription("   Previous Version User-Customized File: " + sVersion1FileName);
      v1Doc = loadXMLFile(sNormalizedVersion1FileName);

      statusBar.setDescription("   New Version, RalreRix-Updated File: " + sVersion2FileName);
      v2Doc = loadXMLFile(sNormalizedVersion2FileName);

      // The manager gets the combined delta by file name only, while PatchXML receives the parsed
      // document; the output name given here is replaced at save time.
      oMergeDeltaManager = new MergeDeltaManager(sNormalizedBaseFileName, sBasePrefix + "CombinedDelta.xml");
      oPatchXML = new PatchXML(originalBaseDoc, oCombinedDoc, "output_" + sBaseFileName);

      treePanelTop = new XMLTreePanel(baseDoc.getDocumentElement(),
                                      "  Final Merged Output (Previous Version's Default Uncustomized File plus All User Changes and RalreRix Updates Selected by User)");
      treePanelBottomLeft = new XMLTreePanel(v1Doc.getDocumentElement(), "  User-Customized File:   " + sVersion1FileName);
      treePanelBottomRight = new XMLTreePanel(v2Doc.getDocumentElement(), "  RalreRix-Updated File:   " + sVersion2FileName);

      Element nextNode = (Element)oMergeDeltaManager.Current();

      // When the manager has no current difference yet, it is moved to the first one.
      if ((nextNode == null) && oMergeDeltaManager.hasNext()) {

        nextNode = (Element)oMergeDeltaManager.Next();
      }
    }

    catch (XMLSupportException oException) {

      //could not find one of the files referenced in the most recent list
      //display error message to user and do NOT proceed with the process
      errorWindow = new StatusBar(getFrame(), "Web Customization Upgrade Utility", false,
          true);
      errorWindow.setVisible(false);
      setErrorWindowLocation(this.getFrame());
      errorWindow.setTitle("Error loading file");
      errorWindow.setMessage("One of the 'Recent Files' was not found, please ");
      errorWindow.setDescription(" try loading the files without using this option.");
      errorWindow.setModal(true);
      errorWindow.setVisible(true);
      errorWindow.repaint();
      errorWindow.getContentPane().repaint();
    }

  }

  /**
   * Either writes the merged output through a save dialog or, when the dialog is cancelled or
   * skipped, stores the delta and the current top tree in the temporary files. With exitAfterSave
   * set it exits only when neither save happened: on a first close an approved save shows "Your
   * changes have been saved." and stays open; on the next close the dialog is skipped, returnVal
   * stays CANCEL_OPTION, fileChanged is false, and since isOutputFileSaved is true the application
   * exits.
   */
  private void saveOutputFiles(boolean exitAfterSave) {

    int returnVal = JFileChooser.CANCEL_OPTION;
    //when closing, a confirmation message is shown instead of exiting right away
    boolean exitApplication = exitAfterSave;

    //if the outputDir is present then copy the styleCatalog.dtd into the directory
    String outputDir = "";
    String outputFileName = "";

    // Once the output has been saved, the dialog is not offered again in this session.
    if (oMergeDeltaManager.isSaveAsEnabled() && !isOutputFileSaved) {

      JFileChooser fc = fileOpenDialog.getFileChooser();

      returnVal = fc.showSaveDialog(contentPane);

      if (returnVal == JFileChooser.APPROVE_OPTION) {

        outputDir = fc.getSelectedFile().getParent();
        outputFileName = fc.getSelectedFile().getName();

        // For this file type the DTD beside the version 2 file is copied next to the output too.
        if (sFileTypeName.equals("styleCatalog.xml")) {

          String sFileName = fileVersion2.getParent() + "/" + "styleCatalog.dtd";

          XMLMergeUtils.copyStyleCatalog(sFileName, outputDir + "/" + "styleCatalog.dtd");
        }
        //loading the original, not customized version of the Base Version, which is NOT normalized
        try {

          // The original base document is read again from disk just before patching; if loading
          // fails, the earlier copy stays in use.
          originalBaseDoc = loadXMLFile("tempFiles/" + sBasePrefix + "Original.xml");
        }
        catch (XMLSupportException oException) {
          ; //do nothing
        }

        oPatchXML.setBaseDoc(originalBaseDoc);
        oPatchXML.setOutputFileName(outputDir + "/" + outputFileName);
        oPatchXML.setDeltaDoc(oMergeDeltaManager.getDeltaDocument());

        oPatchXML.applyPatchFromCombinedDelta();

        // Writing the delta file here keeps the temporary state in step with the output just
        // written.
        oMergeDeltaManager.saveDeltaFile();
        isOutputFileSaved = true;
        fileChanged = false;
        if (exitAfterSave) {

          showMessageWindow("Your changes have been saved.");
          exitApplication = false;
        }
      }
    }

    // Also reached when no dialog was shown, since returnVal keeps its CANCEL_OPTION default; any
    // other dialog result skips both saves.
    if ((returnVal == JFileChooser.CANCEL_OPTION) && fileChanged) {

      //save the Deltas and the Current Normalized Base Document so when the applications is re-opened all the user's changes are present
      XMLMergeUtils.save(oMergeDeltaManager.getDeltaDocument(),
                         "tempFiles/" + sBasePrefix + "CombinedDelta.xml");
      // The top tree's document holds the normalized base with the user's choices applied, so
      // overwriting _base_ lets the next session reopen it through the recent files.
      XMLMergeUtils.save(treePanelTop.getTreeModel().getDocument(),
                         "tempFiles/" + "_base_" + sBaseFileName);
      isOutputFileSaved = false;
      fileChanged = false;
      if (exitAfterSave) {

        showMessageWindow("Changes saved to temporary files.");
        exitApplication = false;
      }
    }

    // Exits when there is nothing left to save as and no unsaved change, or when the output has
    // already been written.
    if (exitApplication && !oMergeDeltaManager.isSaveAsEnabled() && !fileChanged) {

      System.exit(0);
    }
    else if (exitApplication && isOutputFileSaved) {

      System.exit(0);
    }
  } //end saveOutputFiles

  private void showMessageWindow(String message) {

    messageWindow.setMessage(message);
    messageWindow.setVisible(true);
    messageWindow.repaint();
    messageWindow.getContentPane().repaint();
  }

  /**************************************************************************
   * processFiles
   *
   * Purpose: Need to use UpgradeConfig.xml along with the delta generation
   * process between a set of two for any three versions of a HTML (xml) file.
   *
   * Arguments: None
   *
   * Return value: None
   **************************************************************************/

  private void processFiles() {

    this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    if (fileOpenDialog.getDialogStatus() == 1) { //a new set of files was selected, we need to compare them

      //prepare a temporary structured way to hold information regarding Update Ids in the Base XML
      ConfigFileParser oConfigFileParser = new ConfigFileParser(sConfigFileName, sFileTypeName);

      statusBar.setMessage("   Updating IDs...");
      statusBar.setDescription("   Previous Version's Default, Uncustomized File: " + sBaseFileName);

      UpdateXML oUpdateBaseXML = new UpdateXML(fileBase.getPath());
      oUpdateBaseXML.oConfigFileParser = oConfigFileParser;
      baseDoc = oUpdateBaseXML.doc;
      oUpdateBaseXML.update(baseDoc.getDocumentElement());
      // This ID-updated base is what initFilesForGUI and saveOutputFiles later load as the
      // original, unnormalized base.
      XMLMergeUtils.save(oUpdateBaseXML.doc,
                         "tempFiles/" + sBasePrefix + "Original.xml", true);

      if (sFileTypeName.equals("styleCatalog.xml")) {

        //save the styleCatalog.dtd into the temp dir so it can be used later
        String sFileName = fileVersion2.getParent() + "/" + "styleCatalog.dtd";

        XMLMergeUtils.copyStyleCatalog(sFileName, "tempFiles/" + "styleCatalog.dtd");
      }

      statusBar.setDescription("   Previous Version User-Customized File: " + sVersion1FileName);
      UpdateXML oUpdateV1XML = new UpdateXML(fileVersion1.getPath());
      oUpdateV1XML.oConfigFileParser = oConfigFileParser;
      v1Doc = oUpdateV1XML.doc;
      oUpdateV1XML.update(v1Doc.getDocumentElement());

      statusBar.setDescription("   New Version, RalreRix-Updated File: " + sVersion2FileName);
      UpdateXML oUpdateV2XML = new UpdateXML(fileVersion2.getPath());
      oUpdateV2XML.oConfigFileParser = oConfigFileParser;
      v2Doc = oUpdateV2XML.doc;
      oUpdateV2XML.update(v2Doc.getDocumentElement());

      statusBar.setMessage("   Files comparison: ");
      statusBar.setDescription("   Comparing " + sBaseFileName + " and " + sVersion1FileName);

      // Base against version 1 writes <prefix>FirstDelta.xml; the second comparison, against
      // version 2, writes <prefix>SecondDelta.xml.
      Compare oCompare = new Compare(fileBase.getPath(), baseDoc,
                                     fileVersion1.getPath(), v1Doc,
                                     oConfigFileParser,
                                     sBasePrefix + "FirstDelta.xml",
                                     fileOpenDialog.loadPageConfigSubSections());
      oCompare.generateDeltaXML();

      statusBar.setDescription("   Comparing " + sBaseFileName + " and " + sVersion2FileName);
      oCompare = new Compare(fileBase.getPath(), baseDoc,
                             fileVersion2.getPath(), v2Doc,
                             oConfigFileParser,
                             sBasePrefix + "SecondDelta.xml",
                             fileOpenDialog.loadPageConfigSubSections());
      // The same baseDoc went through the first comparison, and this flag tells the second Compare
      // so.
      oCompare.setBaseAlreadyProcessed(true);
      oCompare.generateDeltaXML();
      // With page config subsections loaded, baseDoc is written out again so Original.xml matches
      // the base as it stands after both comparisons.
      if (fileOpenDialog.loadPageConfigSubSections()) {

        XMLMergeUtils.save(baseDoc,
                           "tempFiles/" + sBasePrefix + "Original.xml", true);
      }

      statusBar.setMessage("   Merging file differences...");
      statusBar.setDescription("");
      // Both deltas are merged into <prefix>CombinedDelta.xml, the file that getFilesAvailability
      // and initFilesForGUI expect.
      MergeDelta oMergeDelta = new MergeDelta("tempFiles/" + sBasePrefix + "FirstDelta.xml",
                                              "tempFiles/" + sBasePrefix + "SecondDelta.xml",
                                              "tempFiles/" + sBasePrefix + "CombinedDelta.xml");
      oMergeDelta.merge();

      statusBar.setMessage("   Normalizing Files...");
      statusBar.setDescription("");
      NormalizeXML oNormalizeXML = new NormalizeXML(baseDoc, v1Doc, v2Doc,
          sBaseFileName,
          sVersion1FileName,
          sVersion2FileName,
          "tempFiles/" + sBasePrefix + "CombinedDelta.xml");

      oNormalizeXML.Normalize(); //this method also writes the normalized files to disk

    } //end-if( new files selected )

    // initFilesForGUI must run before initGUIComponents, which reads the manager and tree panels
    // it creates.
    initFilesForGUI();
    this.setCursor(Cursor.getDefaultCursor());
    initGUIComponents();

    statusBar.setVisible(false);

  }

  /**
   * Start-up order: progress and message windows, supported file types from UpgradeConfig.xml,
   * file dialog, processing, then selection of the first difference.
   */
  private void initApplication() {

    //recently executed the application or selected files from the "Recent" menu
    //we now have a chance to check for input files availability

    statusBar = new StatusBar(getFrame(), "Status Bar", false, false);
    statusBar.setVisible(false);
    messageWindow = new StatusBar(getFrame(), "Web Customization Upgrade Utility",
                                  false, true);

    setMessageWindowLocation(this.getFrame());
    messageWindow.setVisible(false);

    supportedFilesList = ConfigFileParser.getSupportedFileTypes("UpgradeConfig.xml");
    // Without a readable configuration the tool cannot continue: a modal alert is shown and the
    // application exits.
    if (supportedFilesList == null) {

      StatusBar alertWindow;
      alertWindow = new StatusBar(getFrame(), "Status Bar", false, true);
      alertWindow.setVisible(false);
      alertWindow.setModal(true);
      alertWindow.setSize(400, 80);
      alertWindow.setLocation(this.getFrame().getX() - 200
                              + (this.getFrame().getWidth() / 2),
                              this.getFrame().getY() - 40
                              + (this.getFrame().getHeight() / 2));
      alertWindow.setDescription("UpgradeConfig.xml was not found");
      alertWindow.setVisible(true);
      System.exit(0);
      return;
    }

    int openFileStatus = openFiles();

    if (openFileStatus == OPEN_FILES_CANCEL) {

      System.exit(0);
      return;
    }
    else if (openFileStatus == OPEN_FILES_INVALID_FILE) {

      // Missing temporary files are not fatal: status 1 makes processFiles regenerate them from
      // the selected original files.
      messageWindow.setCloseApplication(false);
      messageWindow.setDescription("Loading original files...");
      showMessageWindow("     Temporary files not available.");
      fileOpenDialog.setDialogStatus(1);
    }

    processFiles();

    Element nextNode = (Element)oMergeDeltaManager.getFirstDifference();

    if (nextNode != null) {

      highlightNodes(nextNode);
      this.updateMenuItems();
      this.updateStatusArea();
    }

  }

  /**
   * Called after every load, so old split panes and the status container are removed first so that
   * the new ones replace them. The frame is hidden while rebuilding and shown again after
   * validate.
   */
  private void initGUIComponents() {

    setVisible(false);

    if (splitPane != null) {

      getContentPane().remove(splitPane);
    }

    if (bottomSplitPane != null) {

      getContentPane().remove(bottomSplitPane);
    }

    if (_statusContainer != null) {

      getContentPane().remove(_statusContainer);
    }

    changes = oMergeDeltaManager.getAllChanges();

    // The model set next replaces the one built from the array; XMLListModel reads the same
    // changes array.
    list = new JList(changes);
    list.setModel(new XMLListModel(changes));

    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    list.setSelectionForeground(Color.black);
    list.setSelectionBackground(new Color(148, 189, 201));
    list.addListSelectionListener(new SingleListSelectionHandler());
    list.setCellRenderer(new ListItemsRenderer());

    //put the list in a scroll pane so it can scroll
    JScrollPane listScrollPane = new JScrollPane(list);

    //need another split pane to divide the two bottom areas (tree diffs windows and list of changes)
    splitPaneBottom = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                                     treePanelBottomLeft,
                                     treePanelBottomRight);
    // setDividerLocation with a fraction works from the pane's current size, so each pane is sized
    // first: the outer pane at 500 pixels high and 0.4 puts its divider at about 200 pixels.
    splitPaneBottom.setSize(800, 165);

    splitPaneBottom.setDividerLocation(.50);
    splitPaneBottom.setBorder(null);

    bottomSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                                     splitPaneBottom,
                                     listScrollPane);
    bottomSplitPane.setSize(800, 335);
    bottomSplitPane.setDividerLocation( .6);
    //need another split pane to divide the two windows
    splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, treePanelTop,
                               bottomSplitPane);
    splitPane.setSize(800, 500);
    splitPane.setDividerLocation( .4);
    getContentPane().add(splitPane, BorderLayout.CENTER);
    _statusContainer = this.getStatusContainer();
    getContentPane().add(_statusContainer, BorderLayout.SOUTH);
    initMenu();
    setJMenuBar(createMenuBar());
    createToolBar();
    validate();
    this.setVisible(true);
    getContentPane().repaint();

    // Both the window's close button and Exit go through saveOutputFiles(true).
    class InputEventHandler extends WindowAdapter {

      public void windowClosing(WindowEvent event) {

        saveOutputFiles(true);
      }
    };
    this.addWindowListener(new InputEventHandler());

  }

  /**************************************************************************
   * getStatusContainer
   *
   * Purpose: Returns a Container that acts as a status bar, showing the
   *          current difference and the color code of the operations
   *
   * Arguments: None
   *
   * Return value: Container
   **************************************************************************/

  private Container getStatusContainer() {

    Container oStatusContainer = new Container();
    oStatusContainer.setLayout(new GridBagLayout());

    //Create the panel used to show colors/labels
    Container oStatusLabelsPanel = new Container();
    oStatusLabelsPanel.setLayout(new FlowLayout());

    //Next, add each label and color
    colorCodeLabel = new JLabel("Color code for operations: ");
    insertLabel = new JLabel("Insert ");
    deleteLabel = new JLabel("Delete ");
    updateLabel = new JLabel("Update ");
    conflictLabel = new JLabel("Conflict ");

    insertLabel.setForeground(new Color(0, 128, 0));
    deleteLabel.setForeground(new Color(128, 0, 0));
    updateLabel.setForeground(Color.blue);

    conflictLabel.setForeground(Color.black);
    conflictLabel.setFont(new Font(getFont().getFamily(), Font.BOLD, getFont().getSize()));

    Container oLabelsContainer = new Container();
    oLabelsContainer.setLayout(new FlowLayout());

    oLabelsContainer.add(colorCodeLabel);
    oLabelsContainer.add(insertLabel);
    oLabelsContainer.add(deleteLabel);
    oLabelsContainer.add(updateLabel);
    oLabelsContainer.add(conflictLabel);

    oStatusLabelsPanel.add(oLabelsContainer);

    //asign the Labels Panel and the empty status area to the different columns of the layout manager
    GridBagConstraints oConstraints = new GridBagConstraints();

    //first component is the Status JLabel: 1 row, 1 column
    oConstraints.fill = GridBagConstraints.HORIZONTAL;
    oConstraints.weightx = .5;
    oConstraints.gridx = 0;
    oConstraints.gridy = 0;

    statusArea = new JLabel("");
    oStatusContainer.add(statusArea, oConstraints);

    //second component is an empty Label: 1 row, 1 columns, some size
    oConstraints.gridx = 1;
    oConstraints.gridy = 0;
    oStatusContainer.add(new JLabel(""), oConstraints);

    //third component is the Labels and Colors Panel: 1 row, 2 columns
    oConstraints.gridwidth = 2;
    oConstraints.gridx = 2;
    oConstraints.gridy = 0;
    oStatusContainer.add(oStatusLabelsPanel, oConstraints);

    return oStatusContainer;

  } //end of getStatusContainer

  /************************************ Handle actions ******************************************/

  public void applyUndo() {

    XMLListItem selectedValue = null;
    Element selectedElement = (Element)oMergeDeltaManager.Current();
    String path = oMergeDeltaManager.applyUndo(treePanelTop.getTreeModel().getDocument());
    treePanelTop.getTree().ReloadNode(path);
    highlightNodes(selectedElement);
    updateMenuItems();
    fileChanged = true;
  }

  /**
   * Passes "2" and the check box state to the manager, which applies or withdraws version 2
   * changes on the top tree's document. Afterwards only the node at the current difference's own
   * path is reloaded, and only when the path is non-empty.
   */
  public void applyMSTRChanges(boolean selected) {

    statusBar.setVisible(false);
    setStatusBarLocation(this.getFrame());
    statusBar.setMessage("   Applying MSTR Changes...");
    statusBar.setVisible(true);
    statusBar.repaint();
    statusBar.getContentPane().repaint();

    oMergeDeltaManager.applyVersionChanges(treePanelTop.getTreeModel().getDocument(),
                                           "2", selected);
    statusBar.setVisible(false);

    Element nextNode = (Element)oMergeDeltaManager.Current();

    if (nextNode != null) {

      String sPath = nextNode.getAttribute("path");

      if (sPath.length() > 0) {

        treePanelTop.getTree().ReloadNode(sPath);
      }
      highlightNodes(nextNode);
      updateMenuItems();

    }
    fileChanged = true;

  }

  /**
   * Same as applyMSTRChanges but for version "1", and it reloads the parent of the current
   * difference's path instead of the path itself.
   */
  public void applyUserChanges(boolean selected) {

    statusBar.setVisible(false);
    setStatusBarLocation(this.getFrame());
    statusBar.setMessage("   Applying User Changes...");
    statusBar.setVisible(true);
    oMergeDeltaManager.applyVersionChanges(treePanelTop.getTreeModel().getDocument(),
                                           "1", selected);
    statusBar.setVisible(false);

    Element nextNode = (Element)oMergeDeltaManager.Current();

    if (nextNode != null) {

      String sPath = XMLMergeUtils.getParentPath(nextNode.getAttribute("path"));

      if (sPath.length() > 0) {

        treePanelTop.getTree().ReloadNode(sPath);
      }

      highlightNodes(nextNode);
      updateMenuItems();
    }
    fileChanged = true;
  }

  /**
   * choice is "1" or "2" from the choose actions; the manager applies that version's side of the
   * current difference and returns the path to reload.
   */
  public void applyChange(String choice) {

    XMLListItem selectedValue = null;
    Element selectedElement = (Element)oMergeDeltaManager.Current();
    String path = oMergeDeltaManager.ApplyChange(treePanelTop.getTreeModel().getDocument(),
                                                 choice);

    treePanelTop.getTree().ReloadNode(path);
    highlightNodes(selectedElement);

    fileChanged = true;
  }

  /**
   * Needs a non-null element. Insert, delete and update highlight the same path in all three
   * trees; any other node name except conflict highlights nothing.
   */
  public void highlightNodes(Element selectedElement) {

    boolean applyToOne = true;
    boolean applyToTwo = true;
    String path = selectedElement.getAttribute("path");

    if (selectedElement.getNodeName().equals("insert")) {

      treePanelTop.getTree().HighlightNode(path);
      treePanelBottomLeft.getTree().HighlightNode(path);
      treePanelBottomRight.getTree().HighlightNode(path);
    }
    else if (selectedElement.getNodeName().equals("delete")) {

      treePanelTop.getTree().HighlightNode(path);
      treePanelBottomLeft.getTree().HighlightNode(path);
      treePanelBottomRight.getTree().HighlightNode(path);
    }
    else if (selectedElement.getNodeName().equals("update")) {

      treePanelTop.getTree().HighlightNode(path);
      treePanelBottomLeft.getTree().HighlightNode(path);
      treePanelBottomRight.getTree().HighlightNode(path);
    }
    else if (selectedElement.getNodeName().equals("conflict")) {

      String sChoice = selectedElement.getAttribute("choice");

      // For a conflict, "version1" limits the top tree to version 1's nodes, any other non-empty
      // choice limits it to version 2's, and an empty choice shows both. Example: two version1
      // children, three version2 children and choice "version2" give the top tree three paths,
      // while the bottom trees always get two and three.
      if (sChoice.length() > 0) { //a choice has been done highlight just that version

        if (sChoice.equals("version1")) { //the user chose version 1

          applyToTwo = false;
        }
        else {

          applyToOne = false;
        }
      }

      CachedXPathAPI oXPathAPI = domSupport.getNewCachedXPathAPI();

      Node version1 = domSupport.selectSingleNode(
          selectedElement, "version1", oXPathAPI);
      Node version2 = domSupport.selectSingleNode(
          selectedElement, "version2", oXPathAPI);

      NodeList version1NodeList = domSupport.selectNodes(version1, "*", oXPathAPI);
      NodeList version2NodeList = domSupport.selectNodes(version2, "*", oXPathAPI);

      int n = version1NodeList.getLength();
      int m = version2NodeList.getLength();

      ArrayList version1List = new ArrayList();
      ArrayList version2List = new ArrayList();
      ArrayList conflictList = new ArrayList();

      for (int i = 0; i < n; i++) { // We need a list of every node selected regardless of what version is user choice

        // in order to highlight the conflicting nodes
        path = ( (Element)version1NodeList.item(i)).getAttribute(
            "path");
        version1List.add(path);
        if (applyToOne) {

          conflictList.add(path);
        }
      }

      for (int i = 0; i < m; i++) { // We need a list of every node selected regardless of what version is user choice

        // in order to highlight the conflicting nodes
        path = ( (Element)version2NodeList.item(i)).getAttribute(
            "path");
        version2List.add(path);
        if (applyToTwo) {

          conflictList.add(path);
        }
      }

      treePanelBottomLeft.getTree().HighlightNode(version1List);
      treePanelBottomRight.getTree().HighlightNode(version2List);
      treePanelTop.getTree().HighlightNode(conflictList);
    }

  }

  /********************************************* Status used majorly by next and prev button*********************************/

  private void updateStatusArea() {

    statusArea.setText("Difference "
                       + (oMergeDeltaManager.currentPosition + 1) + " of "
                       + oMergeDeltaManager.totalDeltaChanges);
  }

  // Listen for scrollbar events

	class ScrollBarAdjustmentListener implements AdjustmentListener {

		public void adjustmentValueChanged(AdjustmentEvent e) {
			e.getAdjustable();
			String name = ((JScrollBar)e.getSource()).getName();

			switch (e.getAdjustmentType()) {
			case AdjustmentEvent.UNIT_INCREMENT:
				if (name.equals("verticalTopScrollBar")) {
					JScrollBar verticalScrollBar = treePanelBottomLeft.getScrollPane()
							.getVerticalScrollBar();
					verticalScrollBar.setValue(verticalScrollBar.getValue()
							+ verticalScrollBar.getUnitIncrement());
					verticalScrollBar = treePanelBottomRight.getScrollPane()
							.getVerticalScrollBar();
					verticalScrollBar.setValue(verticalScrollBar.getValue()
							+ verticalScrollBar.getUnitIncrement());
				} else if (name.equals("horizontalTopScrollBar"))
				{} else if (name.equals("verticalBottomLeftScrollBar"))
				{} else if (name.equals("horizontalBottomLeftScrollBar"))
				{} else if (name.equals("verticalBottomRightScrollBar"))
				{} else if (name.equals("horizontalBottomRightScrollBar"))
				{}
				break;

			case AdjustmentEvent.UNIT_DECREMENT:
				break;
			case AdjustmentEvent.TRACK:
				if (name.equals("verticalTopScrollBar")) {
					JScrollBar verticalScrollBar = treePanelBottomLeft.getScrollPane()
							.getVerticalScrollBar();
					verticalScrollBar.setValue(verticalScrollBar.getValue()
							+ verticalScrollBar.getUnitIncrement());
					verticalScrollBar = treePanelBottomRight.getScrollPane()
							.getVerticalScrollBar();
					verticalScrollBar.setValue(verticalScrollBar.getValue()
							+ verticalScrollBar.getUnitIncrement());
				} else if (name.equals("horizontalTopScrollBar"))
				{} else if (name.equals("verticalBottomLeftScrollBar"))
				{} else if (name.equals("horizontalBottomLeftScrollBar"))
				{} else if (name.equals("verticalBottomRightScrollBar"))
				{} else if (name.equals("horizontalBottomRightScrollBar"))
				{}
				break;
			}
		}
	}



/**
 * One check box instance paints every cell; each call resets background, colour, tick and text, so
 * nothing carries over from the previous cell. The tick shows whether the manager allows undo at
 * that index, which the code uses as the mark of an applied difference.
 */
class ListItemsRenderer extends JCheckBox implements ListCellRenderer {


  public ListItemsRenderer() {

    setOpaque(true);
  }

  public Component getListCellRendererComponent(JList list,
                                                Object value,
                                                int index,
                                                boolean isSelected,
                                                boolean cellHasFocus) {

    XMLListItem item = (XMLListItem)value;
    boolean isSelectedCheck = oMergeDeltaManager.isUndoEnabled(index);
    if (isSelected) {

      setBackground(list.getSelectionBackground());

    }
    else {

      setBackground(list.getBackground());
    }

    // Node names other than these four keep the colour left by the previous cell.
    if (item.nodeName.equals("conflict")) {

      setForeground(Color.black);
    }
    else if (item.nodeName.equals("insert")) {

      setForeground(new Color(0, 128, 0));
    }
    else if (item.nodeName.equals("update")) {

      setForeground(Color.blue);
    }
    else if (item.nodeName.equals("delete")) {

      setForeground(new Color(128, 0, 0));
    }

    setSelected(isSelectedCheck);

    setText(value.toString());
    return this;
  }
}

/**
 * Answers size and elements straight from the array passed in, so the list shows exactly the
 * changes array.
 */
private static class XMLListModel extends DefaultListModel {

  private XMLListItem[] items;

  public XMLListModel(XMLListItem[] items) {

    this.items = items;
  }

  public Object getElementAt(int index) {

    return items[index];
  }

  public int getSize() {

    return items.length;
  }

}

class SingleListSelectionHandler
    implements ListSelectionListener {


  public SingleListSelectionHandler() {

  }

  /**
   * Ignores intermediate drag events and empty selections. The call to updateMenuItems selects the
   * same index again, which the default selection model does not report as a change, so the
   * handler does not fire again.
   */
  public void valueChanged(ListSelectionEvent e) {

    JList list = (JList)e.getSource();
    ListSelectionModel lsm = list.getSelectionModel();

    if ( ( !e.getValueIsAdjusting()) && ( !lsm.isSelectionEmpty())) {

      int firstIndex = lsm.getMinSelectionIndex();
      oMergeDeltaManager.setCurrentIndex(firstIndex);
      Element nextNode = (Element)oMergeDeltaManager.Current();
      highlightNodes(nextNode);
      updateMenuItems();
      updateStatusArea();
    }
  }
}

public class AcceptUserChanges extends AbstractAction {

  public AcceptUserChanges(String title, ImageIcon icon, String toolTip,
                           Integer mnemonic) {

    super(title, icon);
    putValue(SHORT_DESCRIPTION, toolTip);
    putValue(MNEMONIC_KEY, mnemonic);
  }

  public void actionPerformed(ActionEvent e) {

    applyUserChanges( ( (JCheckBoxMenuItem)e.getSource()).getState());
  }
}

public class AcceptMSTRChanges extends AbstractAction {

  public AcceptMSTRChanges(String title, ImageIcon icon, String toolTip,
                           Integer mnemonic) {

    super(title, icon);
    putValue(SHORT_DESCRIPTION, toolTip);
    putValue(MNEMONIC_KEY, mnemonic);
  }

  public void actionPerformed(ActionEvent e) {

    applyMSTRChanges( ( (JCheckBoxMenuItem)e.getSource()).getState());
  }
}

public class ChooseUndoAction extends AbstractAction {

  public ChooseUndoAction(String title, ImageIcon icon, String toolTip,
                          Integer mnemonic) {

    super(title, icon);
    putValue(SHORT_DESCRIPTION, toolTip);
    putValue(MNEMONIC_KEY, mnemonic);
  }

  /**
   * applyUndo already calls updateMenuItems; the second call leaves the state unchanged.
   */
  public void actionPerformed(ActionEvent e) {

    applyUndo();
    updateMenuItems();
  }

}

public class ChooseFileTwoAction extends AbstractAction {

  public ChooseFileTwoAction(String title, ImageIcon icon, String toolTip,
                             Integer mnemonic) {

    super(title, icon);
    putValue(SHORT_DESCRIPTION, toolTip);
    putValue(MNEMONIC_KEY, mnemonic);
  }

  public void actionPerformed(ActionEvent e) {

    applyChange("2");
    updateMenuItems();
  }

}

public class ChooseFileOneAction extends AbstractAction {

  public ChooseFileOneAction(String title, ImageIcon icon, String toolTip,
                             Integer mnemonic) {

    super(title, icon);
    putValue(SHORT_DESCRIPTION, toolTip);
    putValue(MNEMONIC_KEY, mnemonic);
  }

  public void actionPerformed(ActionEvent e) {

    applyChange("1");
    updateMenuItems();
  }
}

public class NavigateNextAction extends AbstractAction {

  public NavigateNextAction(String title, ImageIcon icon, String toolTip,
                            Integer mnemonic) {

    super(title, icon);
    putValue(SHORT_DESCRIPTION, toolTip);
    putValue(MNEMONIC_KEY, mnemonic);
  }

  /**
   * Enabled only while the manager reports a next difference, so Next() returns an element for
   * highlightNodes.
   */
  public void actionPerformed(ActionEvent e) {

    Element nextNode = (Element)oMergeDeltaManager.Next();
    highlightNodes(nextNode);
    updateMenuItems();
    updateStatusArea();
  }

}

public class NavigatePrevAction extends AbstractAction {

  public NavigatePrevAction(String title, ImageIcon icon, String toolTip,
                            Integer mnemonic) {

    super(title, icon);
    putValue(SHORT_DESCRIPTION, toolTip);
    putValue(MNEMONIC_KEY, mnemonic);
  }

  public void actionPerformed(ActionEvent e) {

    Element nextNode = (Element)oMergeDeltaManager.Prev();
    highlightNodes(nextNode);
    updateMenuItems();
    updateStatusArea();
  }

}

public class FileSaveAsAction extends AbstractAction {

  public FileSaveAsAction(String title, ImageIcon icon, String toolTip,
                          Integer mnemonic) {

    super(title, icon);
    putValue(SHORT_DESCRIPTION, toolTip);
    putValue(MNEMONIC_KEY, mnemonic);
  }

  public void actionPerformed(ActionEvent e) {

    // With false the method never exits, whichever branch runs.
    saveOutputFiles(false);
  }
}

public class CloseAppAction extends AbstractAction {

  public CloseAppAction(String title, ImageIcon icon, String toolTip,
                        Integer mnemonic) {

    super(title, icon);
    putValue(SHORT_DESCRIPTION, toolTip);
    putValue(MNEMONIC_KEY, mnemonic);
  }

  public void actionPerformed(ActionEvent e) {

    saveOutputFiles(true);
  }
}

//File | Open
public class FileOpenAction extends AbstractAction {

  public FileOpenAction(String title, ImageIcon icon, String toolTip,
                        Integer mnemonic) {

    super(title, icon);
    putValue(SHORT_DESCRIPTION, toolTip);
    putValue(MNEMONIC_KEY, mnemonic);
  }

  /**
   * Reopening goes through the same steps as start-up; the frame is hidden while highlighting so
   * the rebuilt view appears once.
   */
  public void actionPerformed(ActionEvent event) {

    if (openFiles() == OPEN_FILES_VALID_FILE) {

      processFiles();

      Element nextNode = (Element)oMergeDeltaManager.getFirstDifference();
      if (nextNode != null) {

        setVisible(false);
        highlightNodes(nextNode);
        updateMenuItems();
        updateStatusArea();
        setVisible(true);
      }
    }

  }
}

}
