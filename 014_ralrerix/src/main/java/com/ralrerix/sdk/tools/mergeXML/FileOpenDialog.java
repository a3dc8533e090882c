/*
 * Builds a dialog of three path rows with Browse buttons, a file-type list and a sub-section
 * checkbox, then shows it. Open and Open Recent both go through close(status), which checks that
 * every path names an existing file and that a type is selected before it stores the files, type
 * and status and sets okClicked. Only a successful Open writes the paths and type to the
 * recent-files properties that Open Recent reads back in a later dialog. Callers check
 * getOkClicked before they use the file getters.
 */
package com.ralrerix.sdk.tools.mergeXML;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Modal dialog of CompareGUI that asks for the three versions of a file (the previous version's
 * default file, the user-customized previous version and the new version) and its file type.
 * "Open" starts a new merge (status FILE_DIALOG_OPEN_NEW_FILES); "Open Recent" reuses the files of
 * the last merge, kept in tempFiles/recentFiles.properties (status FILE_DIALOG_OPEN_RECENT_FILES).
 * The constructor returns once the dialog is closed.
 */
public class FileOpenDialog extends JDialog
{
	/**
	 * A relative path, so it resolves against the working directory; loadRecentFiles and
	 * saveRecentFiles share it.
	 */
	private static final String RECENT_FILES = XMLMergeUtils.TEMP_FOLDER + "/recentFiles.properties";

	private String sConfigFileName;
	private JFileChooser fileChooser = new JFileChooser(new File("."));
	private JTextField[] fileFields = new JTextField[3];
	private JComboBox fileTypes;
	private JCheckBox pageConfigSubSections = new JCheckBox("Load page configuration sub-sections (config-src)", true);
	/**
	 * Stays false on Cancel or when the window is closed, and also while validation in close keeps
	 * failing.
	 */
	private boolean okClicked = false;
	private int dialogStatus = XMLMergeUtils.FILE_DIALOG_OPEN_NEW_FILES;
	/**
	 * Indexes 0, 1 and 2 match fileFields, the three labels and the base, version1 and version2
	 * keys.
	 */
	private File[] files = new File[3];
	private String sFileTypeName;

	public FileOpenDialog(JFrame parentFrame, String title, boolean isModal, String[] supportedFiles, String configFileName)
	{
		super(parentFrame, title, isModal);
		this.sConfigFileName = configFileName;
		fileTypes = new JComboBox(supportedFiles);

		String[] labels = { XMLMergeUtils.FILE_DIALOG_LABEL_ORIGINAL, XMLMergeUtils.FILE_DIALOG_LABEL_USER,
				XMLMergeUtils.FILE_DIALOG_LABEL_MSTR };
		JPanel fields = new JPanel(new GridLayout(0, 1));
		for (int i = 0; i < 3; i++) {
			// Final so that this row's Browse listener writes into its own field.
			final JTextField field = new JTextField(40);
			fileFields[i] = field;
			JButton browse = new JButton("Browse...");
			browse.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (fileChooser.showOpenDialog(FileOpenDialog.this) == JFileChooser.APPROVE_OPTION) {
						field.setText(fileChooser.getSelectedFile().getPath());
						// Choosing a file whose name equals a configured type, ignoring case,
						// selects that type; for example, picking any pageConfig.xml selects
						// "pageConfig.xml".
						selectFileType(fileChooser.getSelectedFile().getName());
					}
				}
			});
			JPanel row = new JPanel(new BorderLayout());
			row.add(field, BorderLayout.CENTER);
			row.add(browse, BorderLayout.EAST);
			fields.add(new JLabel(labels[i]));
			fields.add(row);
		}
		fields.add(new JLabel("File type (" + configFileName + ")"));
		fields.add(fileTypes);
		fields.add(pageConfigSubSections);

		JButton open = new JButton("Open");
		open.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close(XMLMergeUtils.FILE_DIALOG_OPEN_NEW_FILES);
			}
		});
		// Read once while the dialog is built; the listener uses this snapshot.
		final Properties recent = loadRecentFiles();
		JButton openRecent = new JButton("Open Recent");
		// Enabled only when the stored file had a base entry.
		openRecent.setEnabled(recent.getProperty("base") != null);
		openRecent.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fileFields[0].setText(recent.getProperty("base"));
				fileFields[1].setText(recent.getProperty("version1"));
				fileFields[2].setText(recent.getProperty("version2"));
				// A type that is no longer in the list leaves the current selection unchanged,
				// because the combo box is not editable.
				fileTypes.setSelectedItem(recent.getProperty("fileType"));
				close(XMLMergeUtils.FILE_DIALOG_OPEN_RECENT_FILES);
			}
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Closes without setting okClicked, so the caller sees the dialog as cancelled.
				dispose();
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(open);
		buttons.add(openRecent);
		buttons.add(cancel);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(parentFrame);
		// With isModal true, this call blocks until dispose runs.
		setVisible(true);
	}

	private void selectFileType(String fileName)
	{
		// There is no break, so when names repeat, the last match stays selected.
		for (int i = 0; i < fileTypes.getItemCount(); i++) {
			if (fileName.equalsIgnoreCase((String) fileTypes.getItemAt(i))) {
				fileTypes.setSelectedIndex(i);
			}
		}
	}

	private void close(int status)
	{
		for (int i = 0; i < 3; i++) {
			files[i] = new File(fileFields[i].getText().trim());
			// Stops at the first missing file and leaves the dialog open, so the user can correct
			// the path.
			if (!files[i].isFile()) {
				JOptionPane.showMessageDialog(this, "File not found: " + files[i].getPath());
				return;
			}
		}
		// Null when the configuration listed no file types.
		if (fileTypes.getSelectedItem() == null) {
			JOptionPane.showMessageDialog(this, "No file type is configured in " + sConfigFileName);
			return;
		}
		sFileTypeName = (String) fileTypes.getSelectedItem();
		dialogStatus = status;
		okClicked = true;
		// Open Recent does not rewrite the file, so the stored entries stay as they were.
		if (status == XMLMergeUtils.FILE_DIALOG_OPEN_NEW_FILES) {
			saveRecentFiles();
		}
		dispose();
	}

	private static Properties loadRecentFiles()
	{
		Properties recent = new Properties();
		File file = new File(RECENT_FILES);
		// A missing file gives empty properties, which disables Open Recent.
		if (file.isFile()) {
			try {
				InputStream in = new FileInputStream(file);
				try {
					recent.load(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				// A read failure is only printed, and whatever was loaded is returned.
				e.printStackTrace();
			}
		}
		return recent;
	}

	private void saveRecentFiles()
	{
		Properties recent = new Properties();
		recent.setProperty("base", files[0].getPath());
		recent.setProperty("version1", files[1].getPath());
		recent.setProperty("version2", files[2].getPath());
		recent.setProperty("fileType", sFileTypeName);
		try {
			// Creates the folder first so that the FileOutputStream can open the file inside it.
			new File(XMLMergeUtils.TEMP_FOLDER).mkdirs();
			OutputStream out = new FileOutputStream(RECENT_FILES);
			try {
				recent.store(out, "files of the last merge");
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean getOkClicked()
	{
		return okClicked;
	}

	public File getBaseFile()
	{
		return files[0];
	}

	public File getVersion1File()
	{
		return files[1];
	}

	public File getVersion2File()
	{
		return files[2];
	}

	public String getFileTypeName()
	{
		return sFileTypeName;
	}

	public int getDialogStatus()
	{
		return dialogStatus;
	}

	/**
	 * Lets the caller replace the status after the dialog has closed.
	 */
	public void setDialogStatus(int status)
	{
		dialogStatus = status;
	}

	public boolean loadPageConfigSubSections()
	{
		return pageConfigSubSections.isSelected();
	}

	public JFileChooser getFileChooser()
	{
		// This chooser, which starts in the working directory, serves all three Browse buttons.
		return fileChooser;
	}
}
