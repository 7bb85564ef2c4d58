/*
 * Modal dialog that lists unprocessed waiting files so the user can load some of them or delete
 * them. The list model comes from WaitingFile.searchUnprocessed, and majListe rebuilds it after
 * deletions. Loading stores the chosen entries in selected, sets valid and closes, while quitting
 * only closes. Callers therefore read isValid and getSelected after setVisible returns. How many
 * entries may be selected at once depends on the system property scan.speed.
 */
package transpo.system.ui.views.scan;

import fr.bradevio.data.bdd.WaitingFile;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import transpo.system.TimsLogger;
import transpo.system.ui.modele.LMScanPicture;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.FileManager;

public class DialogWaitingScan extends JDialog {

	private static final long	serialVersionUID	= 1L;

	private JPanel				jContentPane		= null;
	private JList				listeScanPicture	= null;
	private JPanel				pnlBtn				= null;
	private JButton				btnCharger			= null;
	private JButton				btnQuitter			= null;
	private JButton				btnDelete			= null;
	private JScrollPane			jspListe			= null;
	/**
	 * The list, the load action and the delete action all use this model; majListe replaces it
	 * with a new one instead of editing it.
	 */
	private LMScanPicture		modeleListe			= null;

	/**
	 * Becomes true only in loadScan and stays false if the user quits or closes the window.
	 */
	private boolean				valid				= false;
	/**
	 * Null until loadScan runs; after that it holds the entries at the indices that were selected.
	 */
	private Vector<WaitingFile>	selected			= null;

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.JDialog#dispose()
	 */
	@Override
	public void dispose() {
		TimsLogger.verbose("#DialogWaitingScan.dispose()#");
		super.dispose();
	}

	public DialogWaitingScan(Frame owner) {
		super(owner);
		TimsLogger.verbose("#DialogWaitingScan()#");
		initialize();
	}

	/**
	 * Same setup as the Frame constructor, but without the trace log.
	 */
	public DialogWaitingScan(Dialog owner) {
		super(owner);
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		// Modality is set before the dialog is shown, so the caller's setVisible(true) blocks
		// until a button disposes it.
		this.setModal(true);
		this.setBounds(new java.awt.Rectangle(0, 0, 350, 400));
		this.setTitle(LanguageTranslator.getString("scan.getWaiting"));
		this.setContentPane(getJContentPane());
		this.setLocationRelativeTo(this.getParent());
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (this.jContentPane == null) {
			java.awt.GridBagConstraints constraintsBtn = new java.awt.GridBagConstraints();
			constraintsBtn.gridx = 0;
			constraintsBtn.fill = java.awt.GridBagConstraints.HORIZONTAL;
			constraintsBtn.insets = new Insets(0, 10, 0, 10);
			constraintsBtn.gridy = 2;
			java.awt.GridBagConstraints constraintsList = new java.awt.GridBagConstraints();
			constraintsList.fill = java.awt.GridBagConstraints.BOTH;
			constraintsList.gridy = 1;
			constraintsList.weightx = 0.5;
			constraintsList.weighty = 1.0;
			constraintsList.insets = new java.awt.Insets(10, 10, 10, 10);
			constraintsList.gridx = 0;
			this.jContentPane = new JPanel();
			this.jContentPane.setLayout(new java.awt.GridBagLayout());
			this.jContentPane.add(getJspListe(), constraintsList);
			this.jContentPane.add(getPnlBtn(), constraintsBtn);
		}
		return this.jContentPane;
	}

	public void majListe() {
		// Runs the query again and swaps in a new model. JList clears its selection when the model
		// changes, so any indices taken before this call no longer apply.
		this.modeleListe = new LMScanPicture(WaitingFile.searchUnprocessed());
		getListeScanPicture().setModel(this.modeleListe);
	}

	/**
	 * This method initializes listeScanPicture
	 * 
	 * @return javax.swing.JList
	 */
	private JList getListeScanPicture() {
		if (this.listeScanPicture == null) {
			this.listeScanPicture = new JList();
			this.listeScanPicture.setSize(new java.awt.Dimension(0, 0));
			this.listeScanPicture.setModel(getModeleScanPicture());
			this.listeScanPicture.setAutoscrolls(true);
			this.listeScanPicture.addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					if (!e.getValueIsAdjusting()) {
						// Runs once per finished selection change. The limit is 3 when scan.speed
						// is "1" and 6 otherwise, including when the property is missing. Going
						// over the limit, for example picking a seventh entry, clears the whole
						// selection instead of dropping only the last pick.
						if (getListeScanPicture().getSelectedIndices().length > (System.getProperty("scan.speed", "0").equals("1") ? 3 : 6)) {
							getListeScanPicture().getSelectionModel().clearSelection();
						}
					}
				}
			});
		}
		return this.listeScanPicture;
	}

	/**
	 * This method initializes pnlBtn
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlBtn() {
		if (this.pnlBtn == null) {
			java.awt.GridBagConstraints constraintsQuitter = new java.awt.GridBagConstraints();
			constraintsQuitter.gridx = 2;
			constraintsQuitter.gridy = 0;
			constraintsQuitter.weightx = 1.0;
			constraintsQuitter.weighty = 1.0;
			java.awt.GridBagConstraints constraintsDelete = new java.awt.GridBagConstraints();
			constraintsDelete.gridx = 1;
			constraintsDelete.gridy = 0;
			java.awt.GridBagConstraints constraintsCharger = new java.awt.GridBagConstraints();
			constraintsCharger.gridx = 0;
			constraintsCharger.gridy = 0;
			constraintsCharger.fill = java.awt.GridBagConstraints.NONE;
			constraintsCharger.gridwidth = 1;
			constraintsCharger.weightx = 1.0;
			constraintsCharger.weighty = 1.0;
			constraintsCharger.anchor = java.awt.GridBagConstraints.CENTER;
			this.pnlBtn = new JPanel();
			this.pnlBtn.setLayout(new java.awt.GridBagLayout());
			this.pnlBtn.setPreferredSize(new java.awt.Dimension(167, 50));
			// Load, Delete and Quit run left to right in columns 0 to 2, and Load and Quit share
			// the extra width.
			this.pnlBtn.add(getBtnCharger(), constraintsCharger);
			this.pnlBtn.add(getBtnDelete(), constraintsDelete);
			this.pnlBtn.add(getBtnQuitter(), constraintsQuitter);
		}
		return this.pnlBtn;
	}

	/**
	 * This method initializes btnCharger
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnCharger() {
		if (this.btnCharger == null) {
			this.btnCharger = new JButton();
			this.btnCharger.setText(LanguageTranslator.getString("button.load"));
			this.btnCharger.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					loadScan();
				}
			});
		}
		return this.btnCharger;
	}

	public void loadScan() {
		this.valid = true;
		// The selection is captured before dispose, so getSelected reflects what was highlighted
		// when Load was pressed.
		this.selected = getModeleScanPicture().get(getListeScanPicture().getSelectedIndices());
		this.dispose();
	}

	/**
	 * This method initializes btnQuitter
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnQuitter() {
		if (this.btnQuitter == null) {
			this.btnQuitter = new JButton();
			this.btnQuitter.setText(LanguageTranslator.getString("button.quit"));
			this.btnQuitter.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Closes without touching valid or selected, so the caller sees the values
					// from before.
					DialogWaitingScan.this.dispose();
				}
			});
		}
		return this.btnQuitter;
	}

	/**
	 * This method initializes btnDelete
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnDelete() {
		if (this.btnDelete == null) {
			this.btnDelete = new JButton();
			this.btnDelete.setText(LanguageTranslator.getString("button.delete"));
			this.btnDelete.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					deleteScan();
				}
			});
		}
		return this.btnDelete;
	}

	public void deleteScan() {
		// The model is replaced only after the loop, so re-reading the selected indices on each
		// pass keeps pointing at the same entries.
		for (int x = 0; x < getListeScanPicture().getSelectedIndices().length; x++) {
			try {
				// Each entry's temporary file is removed before its record. If one entry throws,
				// the exception is printed and the loop moves on to the next.
				WaitingFile tmp = getModeleScanPicture().getWaitingFileAt(getListeScanPicture().getSelectedIndices()[x]);
				FileManager.deleteTemporaryFile(tmp.getName());
				tmp.delete();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// The refresh runs once even if every deletion failed, so the list shows what the query
		// now returns.
		majListe();
	}

	/**
	 * This method initializes jspListe
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJspListe() {
		if (this.jspListe == null) {
			this.jspListe = new JScrollPane();
			this.jspListe.setPreferredSize(new java.awt.Dimension(200, 200));
			this.jspListe.setViewportView(getListeScanPicture());
			// The vertical scrollbar is always shown, so the list width stays the same whether or
			// not the entries overflow.
			this.jspListe.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		}
		return this.jspListe;
	}

	/**
	 * This method initializes modeleListe
	 * 
	 * @return transpo.system.ui.modele.LMScanPicture
	 */
	private LMScanPicture getModeleScanPicture() {
		if (this.modeleListe == null) {
			// The query first runs during construction, when getListeScanPicture asks for the
			// model.
			this.modeleListe = new LMScanPicture(WaitingFile.searchUnprocessed());
		}
		return this.modeleListe;
	}

	/**
	 * @return the valid
	 */
	@Override
	public boolean isValid() {
		// Overrides the AWT isValid to report the load flag, which is true only after loadScan has
		// run.
		return this.valid;
	}

	/**
	 * @return the selected
	 */
	public Vector<WaitingFile> getSelected() {
		return this.selected;
	}
}
