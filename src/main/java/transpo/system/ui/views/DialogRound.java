/*
 * Edits round types in a dialog, with a list of rounds on the left, a form of their fields on the
 * right and a row of buttons below. Each Swing component is built lazily by its getter on first
 * call, and the constructor's initialize() sets off building all of them through the content pane.
 * Selecting a list entry or pressing New passes a RoundType to load(), which stores it in the
 * shared field current and copies its values into the form. Save runs check() and then
 * compareAndUpdate() with the form values, and Archive marks current archived after a
 * confirmation; both then rebuild the list through updateList(). The archive checkbox swaps the
 * list between two sources and clears current, so Save and Archive do nothing until another round
 * is loaded.
 */
package transpo.system.ui.views;

import fr.bradevio.component.JTextHour;
import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.connexion.TimsSession;
import fr.bradevio.data.bdd.RoundType;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import transpo.system.TimsLogger;
import transpo.system.ui.modele.LMRound;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

public class DialogRound extends JDialog {

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;

	private JPanel pnlListe = null;
	private JPanel pnlDetail = null;
	private JScrollPane jpsListe = null;
	private JList list = null;
	private JCheckBox cbArchive = null;
	private JPanel pnlBtn = null;
	private JButton btnCreer = null;
	private JButton btnQuitter = null;
	private JButton btnArchive = null;
	private JButton btnEnregistrer = null;

	private JPanel pnlContent = null;
	private JLabel lblCode = null;
	private JTextField txtCode = null;
	private JLabel lblDescription = null;
	private JTextField txtDescription = null;
	private JLabel lblBeginTime = null;
	private JTextHour txtBeginTime = null;
	private JLabel lblLoadTime = null;
	private JTextHour txtLoadTime = null;
	private JLabel lblTotalCutTime = null;
	private JTextHour txtTotalCutTime = null;
	private JLabel lblReturnTime = null;
	private JTextHour txtReturnTime = null;
	private JLabel lblUnloadTime = null;
	private JTextHour txtUnloadTime = null;
	private JLabel lblTotalTime = null;
	private JTextHour txtTotalTime = null;
	private JLabel lblMaxServicePoint = null;
	private JTextField txtMaxServicePoint = null;
	private JLabel lblMaxParcel = null;
	private JTextField txtMaxParcel = null;
	private JLabel lblAvgDeliveryTime = null;
	private JTextHour txtAvgDeliveryTime = null;
	private JLabel lblKm = null;
	private JTextField txtKm = null;
	/* LOGIC */

	private RoundType current = null;

	@Override
	public void dispose() {
		// Logs before handing over to JDialog so the trace shows the dialog closing; the Quit
		// button reaches this method too.
		TimsLogger.verbose("#DialogRound.dispose()#");
		super.dispose();
	}

	/**
	 * Builds the whole component tree before the dialog is shown, then records a visit under this
	 * class's fully qualified name in the session singleton.
	 */
	public DialogRound(Frame owner) {
		super(owner);
		TimsLogger.verbose("#DialogRound()#");
		initialize();
		TimsSession.getInstance().addVisit(this.getClass().getName());
	}

	private void initialize() {
		// The size is set before setLocationRelativeTo so that centring over the owner uses the
		// final 570 by 340 dimensions.
		this.setSize(570, 340);
		this.setLocationRelativeTo(this.getParent());
		this.setTitle(LanguageTranslator.getString("generics.round"));
		// Calling getJContentPane here is what builds every panel, list and field, since all of
		// them are created on demand by their getters.
		this.setContentPane(getJContentPane());
	}

	/**
	 * Lays out three areas on one GridBagLayout: the list panel, the form panel and the button
	 * panel, each placed by a constraint built with Fonctions.getGridBagConstraints.
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			GridBagConstraints gcbList = Fonctions.getGridBagConstraints(0, 0,
					1, 1, 0, 0, GridBagConstraints.BOTH,
					-1, new Insets(5, 5, 5, 5));
			GridBagConstraints gcbContent = Fonctions.getGridBagConstraints(1,
					0, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL,
					GridBagConstraints.NORTH, new Insets(5, 0, 5, 5));
			GridBagConstraints gcbBtn = Fonctions.getGridBagConstraints(0, 1, 1,
					2, 1, 0, GridBagConstraints.BOTH, GridBagConstraints.SOUTH,
					new Insets(2, 2, 2, 2));
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			// Adding the list panel first calls getList(), which loads the round list from
			// RoundType.getList() while the dialog is still being built.
			jContentPane.add(getPnlListe(), gcbList);
			jContentPane.add(getPnlContent(), gcbContent);
			jContentPane.add(getPnlBtn(), gcbBtn);
		}
		return jContentPane;
	}

	/**
	 * This method initializes pnlListe
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlListe() {
		// Stacks the scroll pane holding the round list above the archive checkbox.
		if (pnlListe == null) {
			GridBagConstraints gcbListe = Fonctions.getGridBagConstraints(0, 0,
					1, 1, 1, 1, GridBagConstraints.BOTH,
					-1, new Insets(0, 0, 5, 0));
			GridBagConstraints gcbArchive = Fonctions.getGridBagConstraints(0,
					1, 1, 1, 0, 0, GridBagConstraints.BOTH,
					-1, new Insets(0, 0, 5, 0));
			pnlListe = new JPanel();
			pnlListe.setLayout(new GridBagLayout());
			// A preferred width of 150 fixes how wide the list column asks to be; the height of 0
			// leaves the height to the layout.
			pnlListe.setPreferredSize(new Dimension(150, 0));
			pnlListe.add(getJpsListe(), gcbListe);
			pnlListe.add(getCbArchive(), gcbArchive);
		}
		return pnlListe;
	}

	/**
	 * This method initializes jScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJpsListe() {
		if (jpsListe == null) {
			jpsListe = new JScrollPane();
			// A 0 by 0 preferred size keeps the length of the round list from setting how big the
			// scroll pane asks to be, so its size comes from its grid cell.
			jpsListe.setPreferredSize(new Dimension(0, 0));
			jpsListe.setViewportView(getList());
		}
		return jpsListe;
	}

	/**
	 * This method initializes list
	 * 
	 * @return javax.swing.JList
	 */
	private JList getList() {
		// The list's model is always an LMRound, here and wherever setModel is called in this
		// class, which is what lets the selection listener cast it.
		if (list == null) {
			list = new JList();
			list.setModel(new LMRound(RoundType.getList()));
			list.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					// Events fired while a selection is still changing are skipped, and so is
					// index -1, which the list reports when nothing is selected, for example after
					// its model is replaced.
					if (!e.getValueIsAdjusting()
							&& getList().getSelectedIndex() != -1) {
						LMRound tmp = (LMRound) getList().getModel();
						// getSpecifiedObjectAt turns the selected row index back into its
						// RoundType, which load() then puts into the form and into current.
						load(tmp
								.getSpecifiedObjectAt(getList()
										.getSelectedIndex()));
					}
				}
			});
		}
		return list;
	}

	/**
	 * This method initializes btnCreer
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnCreer() {
		// New hands load() a freshly built RoundType, so the form shows that object's values and
		// current points at an object with no stored row; check() treats that case through its id
		// test.
		if (btnCreer == null) {
			btnCreer = new JButton();
			btnCreer.setText(LanguageTranslator.getString("button.new"));
			btnCreer.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					load(new RoundType());
				}
			});
		}
		return btnCreer;
	}

	/**
	 * This method initializes pnlBtn
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlBtn() {
		// Buttons appear in the order New, Archive, Quit, Save. Archive is added only when the
		// connection settings allow deletion for "TOURNEE", and Save only when they allow
		// modification. Other methods still call getBtnArchive and getBtnEnregistrer, which build
		// the buttons even when they are not shown.
		if (pnlBtn == null) {
			pnlBtn = new JPanel();
			pnlBtn.add(getBtnCreer());
			if (ConnexionSettings.getInstance().isSupprimable("TOURNEE"))
				pnlBtn.add(getBtnArchive());
			pnlBtn.add(getBtnQuitter());
			if (ConnexionSettings.getInstance().isModifiable("TOURNEE"))
				pnlBtn.add(getBtnEnregistrer());
		}
		return pnlBtn;
	}

	/**
	 * This method initializes btnQuitter
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnQuitter() {
		if (btnQuitter == null) {
			btnQuitter = new JButton();
			btnQuitter.setText(LanguageTranslator.getString("button.quit"));
			btnQuitter.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					// Calls the overridden dispose(), so closing with this button is logged.
					dispose();
				}
			});
		}
		return btnQuitter;
	}

	/**
	 * This method initializes btnArchive
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnArchive() {
		if (btnArchive == null) {
			btnArchive = new JButton();
			// Starts disabled; load() enables it only for a round that is not archived.
			btnArchive.setEnabled(false);
			btnArchive.setText(LanguageTranslator.getString("button.archive"));
			btnArchive.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					archive();
				}
			});
		}
		return btnArchive;
	}

	/**
	 * Archives the current round after confirmation.
	 */
	public void archive() {
		// Does nothing when no round is loaded, which is the case after the archive checkbox is
		// toggled.
		if (current != null) {
			if (JOptionPane.showConfirmDialog(this, LanguageTranslator
					.getString("generics.confirmArchive", current.getCode()),
					LanguageTranslator.getString("button.archive"),
					JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
				// The flag is set on the in-memory object first and update() then stores it.
				// updateList() runs last, so the rebuilt list reflects the stored change.
				current.setArchived(true);
				current.update();
				updateList();
			}
		}
	}

	/**
	 * This method initializes btnEnregistrer
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnEnregistrer() {
		if (btnEnregistrer == null) {
			btnEnregistrer = new JButton();
			btnEnregistrer.setText(LanguageTranslator
					.getString("button.save"));
			btnEnregistrer.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					// current is null until load() runs, so pressing Save before choosing or
					// creating a round does nothing. updateList() runs even when check() rejected
					// the form, which rebuilds the list and tries to select current again.
					if (current != null) {
						save();
						updateList();
					}
				}
			});
		}
		return btnEnregistrer;
	}

	/**
	 * This method initializes txtCode
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTxtCode() {
		if (txtCode == null) {
			txtCode = new JTextField();
		}
		return txtCode;
	}

	/**
	 * This method initializes txtDescription
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTxtDescription() {
		if (txtDescription == null) {
			txtDescription = new JTextField();
		}
		return txtDescription;
	}

	/**
	 * This method initializes txtBeginTime
	 * 
	 * @return fr.bradevio.component.JTextHour
	 */
	private JTextHour getTxtBeginTime() {
		if (txtBeginTime == null) {
			txtBeginTime = new JTextHour();
		}
		return txtBeginTime;
	}

	/**
	 * This method initializes txtLoadTime
	 * 
	 * @return fr.bradevio.component.JTextHour
	 */
	private JTextHour getTxtLoadTime() {
		if (txtLoadTime == null) {
			txtLoadTime = new JTextHour();
		}
		return txtLoadTime;
	}

	/**
	 * This method initializes txtTotalCutTime
	 * 
	 * @return fr.bradevio.component.JTextHour
	 */
	private JTextHour getTxtTotalCutTime() {
		if (txtTotalCutTime == null) {
			txtTotalCutTime = new JTextHour();
		}
		return txtTotalCutTime;
	}

	/**
	 * This method initializes txtReturnTime
	 * 
	 * @return fr.bradevio.component.JTextHour
	 */
	private JTextHour getTxtReturnTime() {
		if (txtReturnTime == null) {
			txtReturnTime = new JTextHour();
		}
		return txtReturnTime;
	}

	/**
	 * This method initializes txtUnloadTime
	 * 
	 * @return fr.bradevio.component.JTextHour
	 */
	private JTextHour getTxtUnloadTime() {
		if (txtUnloadTime == null) {
			txtUnloadTime = new JTextHour();
		}
		return txtUnloadTime;
	}

	/**
	 * This method initializes txtTotalTime
	 * 
	 * @return fr.bradevio.component.JTextHour
	 */
	private JTextHour getTxtTotalTime() {
		if (txtTotalTime == null) {
			txtTotalTime = new JTextHour();
		}
		return txtTotalTime;
	}

	/**
	 * This method initializes txtMaxServicePoint
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTxtMaxServicePoint() {
		if (txtMaxServicePoint == null) {
			txtMaxServicePoint = new JTextField();
		}
		return txtMaxServicePoint;
	}

	/**
	 * This method initializes txtMaxParcel
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTxtMaxParcel() {
		if (txtMaxParcel == null) {
			txtMaxParcel = new JTextField();
		}
		return txtMaxParcel;
	}

	/**
	 * This method initializes txtKm
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTxtKm() {
		if (txtKm == null) {
			txtKm = new JTextField();
		}
		return txtKm;
	}

	/**
	 * This method initializes txtAvgDeliveryTime
	 * 
	 * @return fr.bradevio.component.JTextHour
	 */
	private JTextHour getTxtAvgDeliveryTime() {
		if (txtAvgDeliveryTime == null) {
			txtAvgDeliveryTime = new JTextHour();
		}
		return txtAvgDeliveryTime;
	}

	/**
	 * This method initializes pnlContent
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlContent() {
		if (pnlContent == null) {

			// The labels are created here, not by getters, and are added to the panel in the same
			// block.
			this.lblCode = new JLabel(LanguageTranslator
					.getString("generics.code"));
			this.lblDescription = new JLabel(LanguageTranslator
					.getString("generics.description"));
			this.lblBeginTime = new JLabel(LanguageTranslator
					.getString("round.beginTime"));
			this.lblLoadTime = new JLabel(LanguageTranslator
					.getString("round.loadDuration"));
			this.lblTotalCutTime = new JLabel(LanguageTranslator
					.getString("round.totalCutTime"));
			this.lblReturnTime = new JLabel(LanguageTranslator
					.getString("round.returnTime"));
			this.lblUnloadTime = new JLabel(LanguageTranslator
					.getString("round.unloadDuration"));
			this.lblTotalTime = new JLabel(LanguageTranslator
					.getString("round.totalTime"));
			this.lblMaxServicePoint = new JLabel(LanguageTranslator
					.getString("round.maxServicePoint"));
			this.lblMaxParcel = new JLabel(LanguageTranslator
					.getString("round.maxParcel"));
			this.lblAvgDeliveryTime = new JLabel(LanguageTranslator
					.getString("round.avgDeliveryTime"));
			this.lblKm = new JLabel(LanguageTranslator
					.getString("generics.km"));

			// line is the GridBag row index: code and description take a row each, and the
			// following rows each hold two label and field pairs in columns 0 to 3.
			int line = 0;
			GridBagConstraints gcbLblCode = Fonctions.getGridBagConstraints(0,
					line, 1, 1, 0, 0, -1,
					GridBagConstraints.WEST, new Insets(5, 5, 0, 5));
			GridBagConstraints gcbTxtCode = Fonctions.getGridBagConstraints(1,
					line, 1, 3, 1, 0, GridBagConstraints.HORIZONTAL,
					GridBagConstraints.EAST, new Insets(5, 0, 0, 5));
			line++;
			GridBagConstraints gcbLblDescription = Fonctions
					.getGridBagConstraints(0, line, 1, 1, 0, 0,
							-1, GridBagConstraints.WEST,
							new Insets(5, 5, 0, 5));
			GridBagConstraints gcbTxtDescription = Fonctions
					.getGridBagConstraints(1, line, 1, 3, 0, 0,
							GridBagConstraints.HORIZONTAL,
							GridBagConstraints.EAST, new Insets(5, 0, 0, 5));
			line++;
			GridBagConstraints gcbLblBeginTime = Fonctions
					.getGridBagConstraints(0, line, 1, 1, 0, 0,
							-1, GridBagConstraints.WEST,
							new Insets(5, 5, 0, 5));
			GridBagConstraints gcbTxtBeginTime = Fonctions
					.getGridBagConstraints(1, line, 1, 1, 0, 0,
							-1, GridBagConstraints.EAST,
							new Insets(5, 0, 0, 5));

			// The begin time and load time pairs share row 2.
			GridBagConstraints gcbLblLoadTime = Fonctions.getGridBagConstraints(
					2, line, 1, 1, 0, 0, -1,
					GridBagConstraints.NORTHWEST, new Insets(5, 5, 0, 5));
			GridBagConstraints gcbTxtLoadTime = Fonctions.getGridBagConstraints(
					3, line, 1, 1, 0, 0, -1,
					GridBagConstraints.EAST, new Insets(5, 0, 0, 5));
			line++;
			// Row 3 pairs total cut time with return time.
			GridBagConstraints gcbLblTotalCutTime = Fonctions
					.getGridBagConstraints(0, line, 1, 1, 0, 0,
							-1, GridBagConstraints.NORTHWEST,
							new Insets(5, 5, 0, 5));
			GridBagConstraints gcbTxtTotalCutTime = Fonctions
					.getGridBagConstraints(1, line, 1, 1, 0, 0,
							-1, GridBagConstraints.EAST,
							new Insets(5, 0, 0, 5));
			GridBagConstraints gcbLblReturnTime = Fonctions
					.getGridBagConstraints(2, line, 1, 1, 0, 0,
							-1, GridBagConstraints.WEST,
							new Insets(5, 5, 0, 5));
			GridBagConstraints gcbTxtReturnTime = Fonctions
					.getGridBagConstraints(3, line, 1, 1, 0, 0,
							-1, GridBagConstraints.EAST,
							new Insets(5, 0, 0, 5));
			line++;
			// Row 4 pairs unload time with total time.
			GridBagConstraints gcbLblUnloadTime = Fonctions
					.getGridBagConstraints(0, line, 1, 1, 0, 0,
							-1, GridBagConstraints.WEST,
							new Insets(5, 5, 0, 5));
			GridBagConstraints gcbTxtUnloadTime = Fonctions
					.getGridBagConstraints(1, line, 1, 1, 0, 0,
							-1, GridBagConstraints.EAST,
							new Insets(5, 0, 0, 5));
			GridBagConstraints gcbLblTotalTime = Fonctions
					.getGridBagConstraints(2, line, 1, 1, 0, 0,
							-1, GridBagConstraints.WEST,
							new Insets(5, 5, 0, 5));
			GridBagConstraints gcbTxtTotalTime = Fonctions
					.getGridBagConstraints(3, line, 1, 1, 0, 0,
							-1, GridBagConstraints.EAST,
							new Insets(5, 0, 0, 5));
			line++;
			// Row 5 pairs average delivery time with kilometres.
			GridBagConstraints gcbLblAvg = Fonctions.getGridBagConstraints(0,
					line, 1, 1, 0, 0, -1,
					GridBagConstraints.WEST, new Insets(5, 5, 0, 5));
			GridBagConstraints gcbTxtAvg = Fonctions.getGridBagConstraints(1,
					line, 1, 1, 0, 0, GridBagConstraints.HORIZONTAL,
					GridBagConstraints.EAST, new Insets(5, 0, 0, 5));
			GridBagConstraints gcbLblKm = Fonctions.getGridBagConstraints(2,
					line, 1, 1, 0, 0, -1,
					GridBagConstraints.WEST, new Insets(5, 5, 0, 5));
			GridBagConstraints gcbTxtKm = Fonctions.getGridBagConstraints(3,
					line, 1, 1, 0, 0, GridBagConstraints.HORIZONTAL,
					GridBagConstraints.EAST, new Insets(5, 0, 0, 5));
			line++;
			// Row 6 pairs the maximum service point count with the maximum parcel count.
			GridBagConstraints gcbLblMaxServicePt = Fonctions
					.getGridBagConstraints(0, line, 1, 1, 0, 0,
							-1, GridBagConstraints.WEST,
							new Insets(5, 5, 0, 5));
			GridBagConstraints gcbTxtMaxServicePt = Fonctions
					.getGridBagConstraints(1, line, 1, 1, 0, 0,
							GridBagConstraints.HORIZONTAL,
							GridBagConstraints.EAST, new Insets(5, 0, 0, 5));
			GridBagConstraints gcbLblMaxParcel = Fonctions
					.getGridBagConstraints(2, line, 1, 1, 0, 0,
							-1, GridBagConstraints.WEST,
							new Insets(5, 5, 0, 5));
			GridBagConstraints gcbTxtMaxParcel = Fonctions
					.getGridBagConstraints(3, line, 1, 1, 0, 0,
							GridBagConstraints.HORIZONTAL,
							GridBagConstraints.EAST, new Insets(5, 0, 0, 5));
			line++;

			// Each component is added with the constraint built for it above; a getter call here
			// creates the field if it does not exist yet.
			pnlContent = new JPanel();
			pnlContent.setLayout(new GridBagLayout());
			pnlContent.add(lblCode, gcbLblCode);
			pnlContent.add(getTxtCode(), gcbTxtCode);
			pnlContent.add(lblDescription, gcbLblDescription);
			pnlContent.add(getTxtDescription(), gcbTxtDescription);
			pnlContent.add(lblBeginTime, gcbLblBeginTime);
			pnlContent.add(getTxtBeginTime(), gcbTxtBeginTime);
			pnlContent.add(lblLoadTime, gcbLblLoadTime);
			pnlContent.add(getTxtLoadTime(), gcbTxtLoadTime);
			pnlContent.add(lblTotalCutTime, gcbLblTotalCutTime);
			pnlContent.add(getTxtTotalCutTime(), gcbTxtTotalCutTime);
			pnlContent.add(lblReturnTime, gcbLblReturnTime);
			pnlContent.add(getTxtReturnTime(), gcbTxtReturnTime);
			pnlContent.add(lblUnloadTime, gcbLblUnloadTime);
			pnlContent.add(getTxtUnloadTime(), gcbTxtUnloadTime);
			pnlContent.add(lblTotalTime, gcbLblTotalTime);
			pnlContent.add(getTxtTotalTime(), gcbTxtTotalTime);
			pnlContent.add(lblMaxServicePoint, gcbLblMaxServicePt);
			pnlContent.add(getTxtMaxServicePoint(), gcbTxtMaxServicePt);
			pnlContent.add(lblMaxParcel, gcbLblMaxParcel);
			pnlContent.add(getTxtMaxParcel(), gcbTxtMaxParcel);
			pnlContent.add(lblAvgDeliveryTime, gcbLblAvg);
			pnlContent.add(getTxtAvgDeliveryTime(), gcbTxtAvg);
			pnlContent.add(lblKm, gcbLblKm);
			pnlContent.add(getTxtKm(), gcbTxtKm);

		}
		return pnlContent;
	}

	/**
	 * This method initializes cbArchive
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getCbArchive() {
		// Toggling the checkbox switches the list between RoundType.loadList("AND ARCHIVED = 1")
		// when it is checked and RoundType.getList() when it is not.
		if (cbArchive == null) {
			cbArchive = new JCheckBox();
			cbArchive.setText(LanguageTranslator
					.getString("generics.seeArchive"));
			cbArchive.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					boolean enable = getCbArchive().isSelected();
					// current is cleared before the model is replaced, so any Save or Archive
					// after the toggle does nothing until a new load().
					current = null;
					getList()
							.setModel(
									new LMRound(
											enable ? RoundType
													.loadList("AND ARCHIVED = 1")
													: RoundType.getList()));
					// While archived rounds are shown, Save, Archive and New are all disabled.
					// Unchecking enables all three, and Archive can then be pressed with current
					// still null, which archive() ignores.
					getBtnEnregistrer().setEnabled(!enable);
					getBtnArchive().setEnabled(!enable);
					getBtnCreer().setEnabled(enable ? false : true);
				}
			});
		}
		return cbArchive;
	}

	/**
	 * Replaces current with toLoad and overwrites every form field from it; a null argument would
	 * fail at the first getter.
	 */
	private void load(RoundType toLoad) {
		current = toLoad;
		getTxtCode().setText(current.getCode());
		getTxtDescription().setText(current.getDescription());
		// Time values go through setHourMinute on the JTextHour fields, while the three integer
		// values are shown with String.valueOf.
		getTxtBeginTime().setHourMinute(current.getBeginTime());
		getTxtLoadTime().setHourMinute(current.getLoadTime());
		getTxtTotalCutTime().setHourMinute(current.getTotalCutTime());
		getTxtReturnTime().setHourMinute(current.getReturnTime());
		getTxtUnloadTime().setHourMinute(current.getUnloadTime());
		getTxtTotalTime().setHourMinute(current.getTotalTime());
		getTxtMaxServicePoint()
				.setText(String.valueOf(current.getMaxServicePoint()));
		getTxtMaxParcel().setText(String.valueOf(current.getMaxParcel()));
		getTxtAvgDeliveryTime().setHourMinute(current.getAvgDeliveryTime());
		getTxtKm().setText(String.valueOf(current.getKm()));

		// Leaves Archive disabled for a round already archived, so archiving cannot be asked for
		// twice from the form.
		getBtnArchive().setEnabled(current.isArchived() ? false : true);
	}

	private void save() {
		// check() comes first because it tests the maximum service point, maximum parcel and
		// kilometre fields with Fonctions.isInt before they reach Integer.parseInt below.
		if (!check())
			return;
		// The form values go to compareAndUpdate in the same order load() reads them, and the
		// archived flag is passed through unchanged. The success message appears only when the
		// call returns true.
		if (current.compareAndUpdate(getTxtCode().getText(),
				getTxtDescription().getText(),
				getTxtBeginTime().getMinuteHour(),
				getTxtLoadTime().getMinuteHour(),
				getTxtTotalCutTime().getMinuteHour(),
				getTxtReturnTime().getMinuteHour(),
				getTxtUnloadTime().getMinuteHour(),
				getTxtTotalTime().getMinuteHour(),
				Integer.parseInt(getTxtMaxServicePoint().getText()),
				Integer.parseInt(getTxtMaxParcel().getText()),
				getTxtAvgDeliveryTime().getMinuteHour(),
				Integer.parseInt(getTxtKm().getText()), current.isArchived()))
			JOptionPane.showMessageDialog(this, LanguageTranslator
					.getString("message.saveSucceed"), LanguageTranslator
					.getString("message.done"), JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Every field test runs even after an earlier one fails, so all invalid fields are coloured
	 * pink (255, 192, 203) in one pass, and valid ones are reset to white.
	 */
	private boolean check() {
		boolean toReturn = true;
		// The uniqueness test against the list model applies to a round built by the New button
		// and not yet stored (id 0), and to an existing round whose code is changed. An existing
		// round that keeps its code finds its own code in the list, so it is not tested.
		if (getTxtCode().getText().equals("")
				|| getTxtCode().getText().length() > 16
				|| ((current.getId() == 0 || !getTxtCode().getText().equals(current.getCode()))
						&& ((LMRound) getList().getModel()).isExisting(getTxtCode().getText()))) {
			// The tooltip follows the order of the conditions. Example: on a new round (id 0), a
			// 20 character code fails the length test and gets the 16-character message without
			// the duplicate test being reached; a 5 character code already in the list gets the
			// already-exists message.
			getTxtCode().setBackground(new Color(255, 192, 203));
			if (getTxtCode().getText().equals(""))
				getTxtCode().setToolTipText(
						LanguageTranslator.getString("generics.fillNeeded"));
			else if (getTxtCode().getText().length() > 16)
				getTxtCode().setToolTipText(
						LanguageTranslator.getString(
								"generics.maxAuthorised", "16"));
			else
				getTxtCode().setToolTipText(
						LanguageTranslator.getString("generics.everExist",
								getTxtCode().getText()));
			toReturn = false;
		} else
			getTxtCode().setBackground(Color.white);
		// The description is only tested for being empty; it has no length limit here.
		if (getTxtDescription().getText().equals("")) {
			getTxtDescription().setToolTipText(
					LanguageTranslator.getString("generics.fillNeeded"));
			getTxtDescription().setBackground(new Color(255, 192, 203));
			toReturn = false;
		} else
			getTxtDescription().setBackground(Color.white);
		// The three integer fields are tested the same way, each with the int-required tooltip.
		if (!Fonctions.isInt(getTxtMaxServicePoint().getText())) {
			getTxtMaxServicePoint().setBackground(new Color(255, 192, 203));
			getTxtMaxServicePoint().setToolTipText(
					LanguageTranslator.getString("generics.intRequired"));
			toReturn = false;
		} else
			getTxtMaxServicePoint().setBackground(Color.white);
		if (!Fonctions.isInt(getTxtMaxParcel().getText())) {
			getTxtMaxParcel().setBackground(new Color(255, 192, 203));
			getTxtMaxParcel().setToolTipText(
					LanguageTranslator.getString("generics.intRequired"));
			toReturn = false;
		} else
			getTxtMaxParcel().setBackground(Color.white);
		if (!Fonctions.isInt(getTxtKm().getText())) {
			getTxtKm().setBackground(new Color(255, 192, 203));
			getTxtKm().setToolTipText(
					LanguageTranslator.getString("generics.intRequired"));
			toReturn = false;
		} else
			getTxtKm().setBackground(Color.white);
		return toReturn;
	}

	/**
	 * Rebuilds the list model from the same source the checkbox selects, which drops the old
	 * selection.
	 */
	public void updateList() {
		getList().setModel(
				new LMRound(getCbArchive().isSelected() ? RoundType
						.loadList("AND ARCHIVED = 1") : RoundType.getList()));
		// Asks the list to select and scroll to the element equal to current's code; if one is
		// selected, the selection listener runs load() again with the model's object at that row.
		if (current != null)
			getList().setSelectedValue(current.getCode(), true);
	}
}
