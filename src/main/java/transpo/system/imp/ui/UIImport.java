/*
 * Shows a modal dialog where the user picks an import rule and a file, then previews what that
 * rule reads from the file in a table. Each Swing component is built on the first call to its
 * getter and cached in a field, so later calls return the same instance; getJContentPane pulls all
 * the getters in while the layout is assembled. Pressing the load button runs select, which asks
 * getFile for a file, gives it to the rule chosen in the combo box, and on success replaces the
 * table model with a TMImport built from the rule's links and value. Every visible label is looked
 * up through LanguageTranslator.
 */
package transpo.system.imp.ui;

import fr.bradevio.data.bdd.Rule;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import transpo.system.TimsLogger;
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.modele.TMImport;
import transpo.system.ui.resources.i18n.LanguageTranslator;

public class UIImport extends JDialog {

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JPanel pnlContent = null;
	/**
	 * Its model holds the rules from Rule.getRules(); select reads the chosen Rule back through
	 * that model by the selected index.
	 */
	private JComboBox cbImportRule = null;
	private JPanel pnlListe = null;
	private JTextField fileToImport = null;
	private JButton btnGetFile = null;
	private JButton btnDetail = null;
	private JScrollPane jspTable = null;
	/**
	 * Starts with an empty default model; each successful load installs a new TMImport, discarding
	 * what was shown before.
	 */
	private JTable tblData = null;
	private JButton btnSave = null;

	/**
	 * Creates the import dialog for the given owner
	 */
	public UIImport(Frame owner) {
		super(owner);
		// Runs after super(owner) so the dialog already has its owner when size, title and content
		// are set.
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		// Being modal, making the dialog visible blocks the caller until the dialog is closed.
		this.setModal(true);
		this.setSize(500, 400);
		this.setTitle(LanguageTranslator.getString("import.title"));
		this.setContentPane(getJContentPane());
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// Grid: the rule/file/table panel sits at column 2, row 0, and takes all spare width and
		// height with 5-pixel margins; the side panel sits at column 0 and stretches only
		// vertically; the save button sits under the main panel at column 2, row 1.
		if (jContentPane == null) {
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridx = 2;
			gridBagConstraints11.gridy = 1;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.weighty = 1.0;
			gridBagConstraints1.fill = GridBagConstraints.VERTICAL;
			gridBagConstraints1.weightx = 0.0;
			gridBagConstraints1.gridy = 0;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 2;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.weighty = 1.0;
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints.gridy = 0;
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(getPnlContent(), gridBagConstraints);
			jContentPane.add(getPnlListe(), gridBagConstraints1);
			jContentPane.add(getBtnSave(), gridBagConstraints11);
		}
		return jContentPane;
	}

	/**
	 * This method initializes pnlContent
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlContent() {
		// Grid: row 0 holds the rule combo box (stretching horizontally) and the detail button;
		// row 1 holds the file path field and the load button; row 2 holds the table, spanning
		// both columns and taking all spare height.
		if (pnlContent == null) {
			GridBagConstraints gridBagConstraintsTextFileTo = new GridBagConstraints();
			gridBagConstraintsTextFileTo.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraintsTextFileTo.gridy = 1;
			gridBagConstraintsTextFileTo.weightx = 1.0;
			gridBagConstraintsTextFileTo.weighty = 0.0;
			gridBagConstraintsTextFileTo.gridx = 0;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.gridy = 2;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.weighty = 1.0;
			gridBagConstraints.gridwidth = 2;
			gridBagConstraints.gridx = 0;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 1;
			gridBagConstraints2.gridy = 0;
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 1;
			gridBagConstraints3.gridy = 1;
			GridBagConstraints gridBagConstraintscbImportRule = new GridBagConstraints();
			gridBagConstraintscbImportRule.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraintscbImportRule.gridy = 0;
			gridBagConstraintscbImportRule.weightx = 1.0;
			gridBagConstraintscbImportRule.gridwidth = 1;
			gridBagConstraintscbImportRule.gridx = 0;
			pnlContent = new JPanel();
			pnlContent.setLayout(new GridBagLayout());
			pnlContent.add(getCbImportRule(), gridBagConstraintscbImportRule);
			pnlContent.add(getBtnGetFile(), gridBagConstraints3);
			pnlContent.add(getBtnDetail(), gridBagConstraints2);
			pnlContent.add(getJspTable(), gridBagConstraints);
			pnlContent.add(getFileToImport(), gridBagConstraintsTextFileTo);
		}
		return pnlContent;
	}

	/**
	 * This method initializes cbImportRule
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getCbImportRule() {
		if (cbImportRule == null) {
			cbImportRule = new JComboBox();
			cbImportRule.setModel(new ComboBoxModel(Rule.getRules(), true, null));

		}
		return cbImportRule;
	}

	/**
	 * This method initializes pnlListe
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlListe() {
		if (pnlListe == null) {
			pnlListe = new JPanel();
			// A fixed preferred width of 150 pixels keeps the side column narrow; the height of 0
			// is overridden by the vertical fill set in getJContentPane.
			pnlListe.setPreferredSize(new Dimension(150, 0));
			pnlListe.setLayout(new GridBagLayout());
		}
		return pnlListe;
	}

	/**
	 * This method initializes fileToImport
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getFileToImport() {
		if (fileToImport == null) {
			fileToImport = new JTextField();
		}
		return fileToImport;
	}

	/**
	 * This method initializes btnGetFile
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnGetFile() {
		if (btnGetFile == null) {
			btnGetFile = new JButton();
			btnGetFile.setText(LanguageTranslator.getString("button.load"));
			// Clicking runs the whole pick, check and load sequence on the Swing event thread.
			btnGetFile.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					select();
				}
			});
		}
		return btnGetFile;
	}

	/**
	 * select file and refresh table
	 */
	private void select() {
		// Null means the chooser was cancelled or failed, and then nothing changes.
		File selected = getFile();
		if (selected != null) {
			// get Rule
			Rule current = null;
			// The cast relies on the combo box keeping the ComboBoxModel that getCbImportRule
			// installed.
			current = (Rule) ((ComboBoxModel) getCbImportRule().getModel()).getObjectAt(getCbImportRule()
					.getSelectedIndex());
			// The rule is given the file before checkPattern and getValue, which then work on that
			// file.
			current.setToLoad(selected);
			// Only a result of exactly 1 is accepted; any other value shows an error dialog and
			// leaves the table as it was.
			if (current.checkPattern() != 1) {
				JOptionPane.showMessageDialog(this, LanguageTranslator.getString(""),
						LanguageTranslator.getString("message.numberedError", "11"), JOptionPane.ERROR_MESSAGE);
			} else if (current.getValue() != null) {
				// If the rule yields a null value, no model is built and the table keeps its
				// previous contents.
				TMImport tmp = new TMImport(current.getLinks(), current.getValue());
				getTblData().setModel(tmp);
			}
		}
	}

	/**
	 * This method initializes btnDetail
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnDetail() {
		if (btnDetail == null) {
			btnDetail = new JButton();
			btnDetail.setText(LanguageTranslator.getString("button.details"));
		}
		return btnDetail;
	}

	/**
	 * File selection
	 * 
	 * @return File en cours d'utilisation
	 */
	private File getFile() {
		try {
			// A new chooser is made on each call, so it does not reopen in the folder used last
			// time.
			JFileChooser choix = new JFileChooser();
			choix.setFileSelectionMode(JFileChooser.FILES_ONLY);
			choix.setMultiSelectionEnabled(false);
			choix.setDialogTitle(LanguageTranslator.getString("message.selectFile"));
			choix.setApproveButtonText(LanguageTranslator.getString("button.valid"));
			// showOpenDialog blocks until the chooser closes; its int result is boxed here and
			// unboxed again for the comparison below.
			Integer opt = choix.showOpenDialog(this);

			// Cancel, closing the window, or an error all return null, which select treats as "do
			// nothing".
			if (opt != JFileChooser.APPROVE_OPTION) {
				return null;
			}
			return choix.getSelectedFile();

		} catch (Exception ex) {
			// Any exception is logged and turned into null, so a chooser failure looks to select
			// like a cancel.
			TimsLogger.warn("transpo.system.uev.UIImport.getFile(  )  : " + ex);
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * This method initializes jspTable
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJspTable() {
		if (jspTable == null) {
			jspTable = new JScrollPane();
			// Putting the table in a scroll pane shows its column header and lets long data
			// scroll.
			jspTable.setViewportView(getTblData());
		}
		return jspTable;
	}

	/**
	 * This method initializes tblData
	 * 
	 * @return javax.swing.JTable
	 */
	private JTable getTblData() {
		if (tblData == null) {
			tblData = new JTable();
		}
		return tblData;
	}

	/**
	 * This method initializes btnSave
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnSave() {
		if (btnSave == null) {
			btnSave = new JButton();
			btnSave.setText(LanguageTranslator.getString("button.save"));
			btnSave.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// TODO save
					TimsLogger.debug("TODO save()");
				}
			});
		}
		return btnSave;
	}

}
