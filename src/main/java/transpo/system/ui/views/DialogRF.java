/*
 * Shows nine numbered working-time thresholds from BddTransport as editable hour strings, grouped
 * into three titled panels, and writes them back on save. Setting the content pane in initialize
 * builds every component through lazy getters, and each of pnlTEJ, pnlTEC and pnlTEH calls its
 * load method right after its fields exist, so the fields are already filled from the store during
 * construction. Saving converts each field's text with ConversionTime and the "h" unit and updates
 * ids 21–23, 25 and 27–31. It then inserts a Tracking record listing the raw texts, confirms to
 * the user and disposes. The save button is added only when ConnexionSettings reports
 * "REGLEMENTATION" through isSupprimable; quitting just disposes.
 */
package transpo.system.ui.views;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.Tracking;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

/**
 * Every component field starts null and is created once by its getX() method, which returns the
 * same instance on later calls; code reads fields through those getters so a component exists
 * before use, and the load methods rely on this when they run mid-build.
 */
public class DialogRF extends JDialog {

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JPanel pnlTEJ = null;
	private JLabel lblSeuilTolereTEJ = null;
	private JTextField txtSeuilTolereTEJ = null;
	private JPanel pnlTEC = null;
	private JLabel lblSeuilTEC1 = null;
	private JLabel lblInterruptionTEC1 = null;
	private JTextField txtSeuilTEC1 = null;
	private JTextField txtInterruptionTEC1 = null;
	private JLabel lblSeuilTEC2 = null;
	private JTextField txtSeuilTEC2 = null;
	private JLabel lblInterruptionTEC2 = null;
	private JTextField txtInterruptionTEC2 = null;
	private JPanel pnlTEH = null;
	private JLabel lblSeuilGR = null;
	private JLabel lblSeuilZC = null;
	private JLabel lblSeuilME = null;
	private JTextField txtSeuilGRTEH = null;
	private JTextField txtSeuilZCTEH = null;
	private JTextField txtSeuilMETEH = null;
	private JPanel pnlBtn = null;
	private JButton btnEnregistrer = null;
	private JButton btnQuitter = null;
	private JPanel pnl1 = null;
	private JPanel pnl2 = null;
	private JPanel jPanel = null;
	/**
	 * Both the label and the field sit in jPanel and are created by getJPanel and
	 * getTxtInterruptionMini; the field is read by loadTEC (index 4) and written back by
	 * enregistrer as id 31.
	 */
	private JLabel lblInterruption = null;
	private JTextField txtInterruptionMini = null;

	/**
	 * Both the quit button and the end of enregistrer reach this override, so each close is logged
	 * before the window resources are released.
	 */
	@Override
	public void dispose() {
		TimsLogger.verbose("#DialogRF.dispose()#");
		super.dispose();
	}
	
	/**
	 * Creates the dialog for the given owner frame
	 */
	public DialogRF(Frame frame) {
		// The owner frame is passed to JDialog first so that initialize can centre the dialog on
		// it through getParent().
		super(frame);
		TimsLogger.verbose("#DialogRF()#");
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		// The size is set before setLocationRelativeTo because centring uses the dialog's current
		// size; with no size yet the dialog would be placed as if it were empty.
		this.setBounds(new Rectangle(0, 0, 700, 200));
		this.setTitle(LanguageTranslator.getString("offence.fr.title"));
		this.setLocationRelativeTo(getParent());
		// Setting the content pane triggers the whole lazy build, including the three database
		// reads in loadTEJ, loadTEC and loadTEH, so construction does not return until they
		// finish.
		this.setContentPane(getJContentPane());
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// The grid has row 0 holding pnlTEC in column 0, pnlTEJ in column 1 and pnlTEH in column
		// 2, and row 1 holding the button row spanning all three columns (gridwidth 3).
		if (jContentPane == null) {
		
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.gridwidth = 3;
			gridBagConstraints3.gridy = 1;

			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 2;
			gridBagConstraints2.gridy = 0;

			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.gridy = 0;

			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 1;
			gridBagConstraints.gridy = 0;
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			// Cells come from the explicit gridx/gridy values, not the add order; the order only
			// decides that pnlTEJ, and so loadTEJ, is built before loadTEC and loadTEH run.
			jContentPane.add(getPnlTEJ(), gridBagConstraints);// panel TEJ
			jContentPane.add(getPnlTEC(), gridBagConstraints1);// panel TEC
			jContentPane.add(getPnlTEH(), gridBagConstraints2);// panel TEH
			jContentPane.add(getPnlBtn(), gridBagConstraints3);// panel boutons
		}
		return jContentPane;
	}

	/**
	 * This method initializes pnlTEJ
	 * Panel aux seuils journaliers
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlTEJ() {
		if (pnlTEJ == null) {
			
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			// The field is not stretched; with weightx 1.0 and a WEST anchor it stays at its 40x20
			// preferred size and sits left in the column that absorbs the panel's spare width.
			gridBagConstraints2.fill = GridBagConstraints.NONE;
			gridBagConstraints2.gridy = 0;
			gridBagConstraints2.weightx = 1.0;
			gridBagConstraints2.anchor = GridBagConstraints.WEST;
			gridBagConstraints2.insets = new Insets(0, 5, 0, 0);
			gridBagConstraints2.gridx = 1;
			
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.insets = new Insets(0, 5, 0, 0);
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.gridy = 0;
			lblSeuilTolereTEJ = new JLabel();
			lblSeuilTolereTEJ.setText(LanguageTranslator.getString("offence.maxThreshold"));
			pnlTEJ = new JPanel();
			pnlTEJ.setLayout(new GridBagLayout());
			pnlTEJ.setPreferredSize(new Dimension(200, 100));
			pnlTEJ
					.setBorder(BorderFactory
							.createTitledBorder(
									null,
									LanguageTranslator.getString("offence.fr.dailyWT"),
									TitledBorder.DEFAULT_JUSTIFICATION,
									TitledBorder.DEFAULT_POSITION,
									new Font("Dialog", Font.BOLD, 12),
									new Color(51, 51, 51)));
			pnlTEJ.add(lblSeuilTolereTEJ, gridBagConstraints);
			pnlTEJ.add(getTxtSeuilTolereTEJ(), gridBagConstraints2);
			// loadTEJ is called only after the field has been created and added, so its call to
			// getTxtSeuilTolereTEJ returns this same field instead of building a second one.
			loadTEJ();
		}
		return pnlTEJ;
	}

	/**
	 * This method initializes txtSeuilTolereTEJ	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtSeuilTolereTEJ() {
		if (txtSeuilTolereTEJ == null) {
			txtSeuilTolereTEJ = new JTextField();
			txtSeuilTolereTEJ.setPreferredSize(new Dimension(40, 20));
			// The check runs on key release, when the typed character is already in the field's
			// text, so Fonctions.verifSaisieHeure sees the text as it now reads; the same listener
			// pattern is repeated on every hour field except txtInterruptionMini.
			txtSeuilTolereTEJ.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent e) {
					Fonctions.verifSaisieHeure(e,txtSeuilTolereTEJ);
				}
			});
		}
		return txtSeuilTolereTEJ;
	}

	/**
	 * This method initializes pnlTEC
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlTEC() {
		if (pnlTEC == null) {
		
			// Inside pnlTEC, pnl1 takes cell 0,0 and pnl2 cell 1,0, each padded by ipadx 5 and
			// ipady 10 and separated by the 5-pixel insets; jPanel fills row 1 across both columns
			// with a 2-pixel top gap.
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 0;
			gridBagConstraints6.fill = GridBagConstraints.NONE;
			gridBagConstraints6.gridwidth = 2;
			gridBagConstraints6.weightx = 0.0;
			gridBagConstraints6.weighty = 0.0;
			gridBagConstraints6.insets = new Insets(2, 0, 0, 0);
			gridBagConstraints6.gridy = 1;

			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 1;
			gridBagConstraints5.insets = new Insets(0, 5, 0, 0);
			gridBagConstraints5.ipadx = 5;
			gridBagConstraints5.ipady = 10;
			gridBagConstraints5.gridy = 0;

			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 0;
			gridBagConstraints4.insets = new Insets(0, 0, 0, 5);
			gridBagConstraints4.ipadx = 5;
			gridBagConstraints4.ipady = 10;
			gridBagConstraints4.gridy = 0;

			lblInterruptionTEC2 = new JLabel();
			lblInterruptionTEC2.setText(LanguageTranslator.getString("offence.fr.offThreshold"));
			lblSeuilTEC2 = new JLabel();
			lblSeuilTEC2.setText(LanguageTranslator.getString("offence.fr.WTThreshold"));
			lblInterruptionTEC1 = new JLabel();
			lblInterruptionTEC1.setText(LanguageTranslator.getString("offence.fr.offThreshold"));
			lblSeuilTEC1 = new JLabel();
			lblSeuilTEC1.setText(LanguageTranslator.getString("offence.fr.WTThreshold"));
			// The first threshold label is given no keyboard mnemonic.
			lblSeuilTEC1.setDisplayedMnemonic(KeyEvent.VK_UNDEFINED);
			pnlTEC = new JPanel();
			pnlTEC.setLayout(new GridBagLayout());
			pnlTEC.setPreferredSize(new Dimension(250, 100));
			pnlTEC
					.setBorder(BorderFactory
							.createTitledBorder(
									null,
									LanguageTranslator.getString("offence.fr.workTime"),
									TitledBorder.DEFAULT_JUSTIFICATION,
									TitledBorder.DEFAULT_POSITION,
									new Font("Dialog", Font.BOLD, 12),
									new Color(51, 51, 51)));
			pnlTEC.add(getPnl1(), gridBagConstraints4);
			pnlTEC.add(getPnl2(), gridBagConstraints5);
			pnlTEC.add(getJPanel(), gridBagConstraints6);
			// loadTEC fills five fields, and the fifth, txtInterruptionMini, was already created
			// by getJPanel just above, so the getter hands back that placed instance.
			loadTEC();
		}
		return pnlTEC;
	}

	/**
	 * This method initializes txtSeuilTEC1	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtSeuilTEC1() {
		if (txtSeuilTEC1 == null) {
			txtSeuilTEC1 = new JTextField();
			txtSeuilTEC1.setPreferredSize(new Dimension(40, 20));
			txtSeuilTEC1.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent e) {
					Fonctions.verifSaisieHeure(e,txtSeuilTEC1);
				}
			});
		}
		return txtSeuilTEC1;
	}

	/**
	 * This method initializes txtInterruptionTEC1	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtInterruptionTEC1() {
		if (txtInterruptionTEC1 == null) {
			txtInterruptionTEC1 = new JTextField();
			txtInterruptionTEC1.setPreferredSize(new Dimension(40, 20));
			txtInterruptionTEC1.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent e) {
					Fonctions.verifSaisieHeure(e,txtInterruptionTEC1);
				}
			});
		}
		return txtInterruptionTEC1;
	}

	/**
	 * This method initializes txtSeuilTEC2	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtSeuilTEC2() {
		if (txtSeuilTEC2 == null) {
			txtSeuilTEC2 = new JTextField();
			txtSeuilTEC2.setPreferredSize(new Dimension(40, 20));
			txtSeuilTEC2.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent e) {
					Fonctions.verifSaisieHeure(e,txtSeuilTEC2);
				}
			});
		}
		return txtSeuilTEC2;
	}

	/**
	 * This method initializes txtInterruptionTEC2	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtInterruptionTEC2() {
		if (txtInterruptionTEC2 == null) {
			txtInterruptionTEC2 = new JTextField();
			txtInterruptionTEC2.setPreferredSize(new Dimension(40, 20));
			txtInterruptionTEC2.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent e) {
					Fonctions.verifSaisieHeure(e,txtInterruptionTEC2);
				}
			});
		}
		return txtInterruptionTEC2;
	}

	/**
	 * This method initializes pnlTEH	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnlTEH() {
		if (pnlTEH == null) {
			
			// Labels occupy column 0 and fields column 1 in rows 0 to 2 (GR, ZC, ME), matching
			// indices 0 to 2 of the vector read in loadTEH.
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.fill = GridBagConstraints.VERTICAL;
			gridBagConstraints10.gridy = 2;
			gridBagConstraints10.weightx = 1.0;
			gridBagConstraints10.insets = new Insets(0, 5, 0, 0);
			gridBagConstraints10.anchor = GridBagConstraints.WEST;
			gridBagConstraints10.gridx = 1;
			
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.fill = GridBagConstraints.VERTICAL;
			gridBagConstraints9.gridy = 1;
			gridBagConstraints9.weightx = 1.0;
			gridBagConstraints9.insets = new Insets(0, 5, 0, 0);
			gridBagConstraints9.anchor = GridBagConstraints.WEST;
			gridBagConstraints9.gridx = 1;
			
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.fill = GridBagConstraints.VERTICAL;
			gridBagConstraints8.gridy = 0;
			gridBagConstraints8.weightx = 1.0;
			gridBagConstraints8.insets = new Insets(0, 5, 0, 0);
			gridBagConstraints8.anchor = GridBagConstraints.WEST;
			gridBagConstraints8.gridx = 1;
			
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.gridx = 0;
			gridBagConstraints7.insets = new Insets(0, 5, 0, 0);
			gridBagConstraints7.anchor = GridBagConstraints.WEST;
			gridBagConstraints7.gridy = 2;
			lblSeuilME = new JLabel();
			lblSeuilME.setText(LanguageTranslator.getString("offence.fr.METhreshold"));
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 0;
			gridBagConstraints6.anchor = GridBagConstraints.WEST;
			gridBagConstraints6.insets = new Insets(0, 5, 0, 0);
			gridBagConstraints6.gridy = 1;
			lblSeuilZC = new JLabel();
			lblSeuilZC.setText(LanguageTranslator.getString("offence.fr.ZCThreshold"));
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 0;
			gridBagConstraints5.insets = new Insets(0, 5, 0, 0);
			gridBagConstraints5.anchor = GridBagConstraints.WEST;
			gridBagConstraints5.gridy = 0;
			lblSeuilGR = new JLabel();
			lblSeuilGR.setText(LanguageTranslator.getString("offence.fr.GRThreshold"));
			pnlTEH = new JPanel();
			pnlTEH.setLayout(new GridBagLayout());
			pnlTEH.setPreferredSize(new Dimension(210, 100));
			pnlTEH
					.setBorder(BorderFactory
							.createTitledBorder(
									null,
									LanguageTranslator.getString("offence.fr.weeklyWT"),
									TitledBorder.DEFAULT_JUSTIFICATION,
									TitledBorder.DEFAULT_POSITION,
									new Font("Dialog", Font.BOLD, 12),
									new Color(51, 51, 51)));
			pnlTEH.add(lblSeuilGR, gridBagConstraints5);
			pnlTEH.add(lblSeuilZC, gridBagConstraints6);
			pnlTEH.add(lblSeuilME, gridBagConstraints7);
			pnlTEH.add(getTxtSeuilGRTEH(), gridBagConstraints8);
			pnlTEH.add(getTxtSeuilZCTEH(), gridBagConstraints9);
			pnlTEH.add(getTxtSeuilMETEH(), gridBagConstraints10);
			// As with the other panels, the load runs after all three fields are added so it fills
			// the displayed instances.
			loadTEH();
		}
		return pnlTEH;
	}

	/**
	 * This method initializes txtSeuilGRTEH	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtSeuilGRTEH() {
		if (txtSeuilGRTEH == null) {
			txtSeuilGRTEH = new JTextField();
			txtSeuilGRTEH.setPreferredSize(new Dimension(40, 20));
			txtSeuilGRTEH.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent e) {
					Fonctions.verifSaisieHeure(e,txtSeuilGRTEH);
				}
			});
		}
		return txtSeuilGRTEH;
	}

	/**
	 * This method initializes txtSeuilZCTEH	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtSeuilZCTEH() {
		if (txtSeuilZCTEH == null) {
			txtSeuilZCTEH = new JTextField();
			txtSeuilZCTEH.setPreferredSize(new Dimension(40, 20));
			txtSeuilZCTEH.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent e) {
					Fonctions.verifSaisieHeure(e,txtSeuilZCTEH);
				}
			});
		}
		return txtSeuilZCTEH;
	}

	/**
	 * This method initializes txtSeuilMETEH	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtSeuilMETEH() {
		if (txtSeuilMETEH == null) {
			txtSeuilMETEH = new JTextField();
			txtSeuilMETEH.setPreferredSize(new Dimension(40, 20));
			txtSeuilMETEH.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent e) {
					Fonctions.verifSaisieHeure(e,txtSeuilMETEH);
				}
			});
		}
		return txtSeuilMETEH;
	}

	/**
	 * This method initializes pnlBtn	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnlBtn() {
		if (pnlBtn == null) {
			
			// Both cells share the spare width (weightx 1.0), with the save button anchored EAST
			// and the quit button WEST, each 10 pixels from the shared column boundary.
			GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
			gridBagConstraints12.gridx = 1;
			gridBagConstraints12.weightx = 1.0;
			gridBagConstraints12.anchor = GridBagConstraints.WEST;
			gridBagConstraints12.insets = new Insets(0, 10, 0, 0);
			gridBagConstraints12.gridy = 0;
			
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridx = 0;
			gridBagConstraints11.weightx = 1.0;
			gridBagConstraints11.anchor = GridBagConstraints.EAST;
			gridBagConstraints11.insets = new Insets(0, 0, 0, 10);
			gridBagConstraints11.gridy = 0;
			pnlBtn = new JPanel();
			pnlBtn.setLayout(new GridBagLayout());
			pnlBtn.setPreferredSize(new Dimension(650, 40));
			// When the permission check fails, only the quit button is added and getBtnEnregistrer
			// is never called, so no save button is ever created; enregistrer itself stays public
			// and does no check of its own.
			if (ConnexionSettings.getInstance().isSupprimable("REGLEMENTATION"))
				pnlBtn.add(getBtnEnregistrer(), gridBagConstraints11);
			pnlBtn.add(getBtnQuitter(), gridBagConstraints12);

		}
		return pnlBtn;
	}

	/**
	 * This method initializes btnEnregistrer	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnEnregistrer() {
		if (btnEnregistrer == null) {
			btnEnregistrer = new JButton();
			btnEnregistrer.setText(LanguageTranslator.getString("button.save"));
			btnEnregistrer.setPreferredSize(new Dimension(100, 26));
			// The listener calls enregistrer on the event dispatch thread, so the dialog stays
			// unresponsive until every update, the tracking insert and the confirmation dialog
			// finish.
			btnEnregistrer.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					enregistrer();
				}
			});
		}
		return btnEnregistrer;
	}

	/**
	 * Process the button save click event.
	 */
	public void enregistrer() {
		
		BddTransport.getInstance().updateSeuil("27",ConversionTime.heureStringToInt(getTxtSeuilTEC1().getText(),
				"h"));
		BddTransport.getInstance().updateSeuil("28",ConversionTime.heureStringToInt(getTxtInterruptionTEC1().getText(),
				"h"));
		BddTransport.getInstance().updateSeuil("29",ConversionTime.heureStringToInt(getTxtSeuilTEC2().getText(),
				"h"));
		BddTransport.getInstance().updateSeuil("30",ConversionTime.heureStringToInt(getTxtInterruptionTEC2().getText(),
				"h"));
		BddTransport.getInstance().updateSeuil("31",ConversionTime.heureStringToInt(getTxtInterruptionMini().getText(),"h"));
		
		BddTransport.getInstance().updateSeuil("25",ConversionTime.heureStringToInt(getTxtSeuilTolereTEJ().getText(),
				"h"));
		
		BddTransport.getInstance().updateSeuil("21",ConversionTime.heureStringToInt(getTxtSeuilGRTEH().getText(),
				"h"));
		BddTransport.getInstance().updateSeuil("22",ConversionTime.heureStringToInt(getTxtSeuilZCTEH().getText(),
				"h"));
		BddTransport.getInstance().updateSeuil("23",ConversionTime.heureStringToInt(getTxtSeuilMETEH().getText(),
				"h"));
		// The trace holds the dialog title, then one line per id in ascending order, built from
		// the raw field text rather than the converted value; a weekly GR field reading 4h30 gives
		// the line "21 => 4h30".
		String tracer=LanguageTranslator.getString("offence.fr.title")
		+"\n"+"21 => "+getTxtSeuilGRTEH().getText()+"\n"+"22 => "+getTxtSeuilZCTEH().getText()
		+"\n"+"23 => "+getTxtSeuilMETEH().getText()+"\n"+"25 => "+this.getTxtSeuilTolereTEJ().getText()
		+"\n"+"27 => "+this.getTxtSeuilTEC1().getText()+"\n"+"28 => "+this.getTxtInterruptionTEC1().getText()
		+"\n"+"29 => "+this.getTxtSeuilTEC2().getText()+"\n"+"30 => "+this.getTxtInterruptionTEC2().getText()
		+"\n"+"31 => "+this.getTxtInterruptionMini().getText()+"\n";
		// The record carries the connected user's key from ConnexionSettings, the category string
		// "offence", the current date and the trace text, and is stored by insert() only after all
		// nine updates were issued.
		Tracking track= new Tracking(0, ConnexionSettings.getInstance().getUserCle(),
				"offence", 2,
				new Date(), tracer);
		track.insert();
		// The confirmation is modal, so dispose runs only after the user closes the message; the
		// success text is shown on reaching this line, as no return value from the updates or the
		// insert is checked.
		JOptionPane.showMessageDialog(this, LanguageTranslator.getString("message.saveSucceed"), LanguageTranslator.getString("message.done"), JOptionPane.INFORMATION_MESSAGE);
		this.dispose();
	}

	/**
	 * This method initializes btnQuitter	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnQuitter() {
		// Quitting disposes without reading the fields, so any unsaved edits are dropped.
		if (btnQuitter == null) {
			btnQuitter = new JButton();
			btnQuitter.setText(LanguageTranslator.getString("button.quit"));
			btnQuitter.setPreferredSize(new Dimension(100, 26));
			btnQuitter.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dispose();
				}
			});
		}
		return btnQuitter;
	}
	
	/**
	 * Charge les donnees se rapportant aux seuils de temps 
	 * journalier
	 */
	public void loadTEJ() {
		// Only element 1 of the daily vector is used and element 0 is ignored here, so the vector
		// must have at least two elements or get(1) throws; the stored integer is turned back into
		// an hour string with the "h" unit.
		Vector<Integer> seuilTEJ=BddTransport.getInstance().getSeuilTEJournalier();
		getTxtSeuilTolereTEJ().setText(ConversionTime.heureIntToString(seuilTEJ.get(1),"h"));
	}
	
	/**
	 * Charge les donnees se rapportant aux seuils de temps 
	 * hebdomadaires
	 */
	public void loadTEH() {
		// Despite the variable name, this holds the weekly vector; it needs at least three
		// elements, and indices 0, 1 and 2 fill the GR, ZC and ME fields, later saved as ids 21,
		// 22 and 23.
		Vector<Integer> seuilTEJ=BddTransport.getInstance().getSeuilTEHebdomadaire();
		getTxtSeuilGRTEH().setText(ConversionTime.heureIntToString(seuilTEJ.get(0),"h"));
		getTxtSeuilZCTEH().setText(ConversionTime.heureIntToString(seuilTEJ.get(1),"h"));
		getTxtSeuilMETEH().setText(ConversionTime.heureIntToString(seuilTEJ.get(2),"h"));
	}
	/**
	 * Charge les donnees se rapportant aux seuils de temps 
	 * en continu
	 */
	public void loadTEC() {
		// Needs at least five elements: indices 0 to 3 fill the two threshold/interruption pairs,
		// later saved as ids 27 to 30, and index 4 fills txtInterruptionMini, saved as id 31.
		Vector<Integer> seuilTEC=BddTransport.getInstance().getSeuilTEContinu();
		getTxtSeuilTEC1().setText(ConversionTime.heureIntToString(seuilTEC.get(0),"h"));
		getTxtInterruptionTEC1().setText(ConversionTime.heureIntToString(seuilTEC.get(1),"h"));
		getTxtSeuilTEC2().setText(ConversionTime.heureIntToString(seuilTEC.get(2),"h"));
		getTxtInterruptionTEC2().setText(ConversionTime.heureIntToString(seuilTEC.get(3),"h"));
		getTxtInterruptionMini().setText(ConversionTime.heureIntToString(seuilTEC.get(4),"h"));
	}
	/**
	 * This method initializes pnl1	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnl1() {
		if (pnl1 == null) {
			
			// Both fields sit in column 1, threshold in row 0 and interruption in row 1, beside
			// their labels in column 0, giving a 2x2 grid in a 110x40 area.
			GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
			gridBagConstraints15.fill = GridBagConstraints.VERTICAL;
			gridBagConstraints15.gridy = 1;
			gridBagConstraints15.weightx = 1.0;
			gridBagConstraints15.gridx = 1;
			
			GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
			gridBagConstraints14.fill = GridBagConstraints.VERTICAL;
			gridBagConstraints14.gridy = 0;
			gridBagConstraints14.weightx = 1.0;
			gridBagConstraints14.gridx = 1;
			
			GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
			gridBagConstraints13.gridx = 0;
			gridBagConstraints13.gridy = 1;
			
			GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
			// Relative placement puts the first label in cell 0,0.
			gridBagConstraints12.gridx = GridBagConstraints.RELATIVE;
			gridBagConstraints12.gridy = GridBagConstraints.RELATIVE;
			pnl1 = new JPanel();
			pnl1.setLayout(new GridBagLayout());
			pnl1.setPreferredSize(new Dimension(110, 40));
			// The 1-pixel border uses the system control colour, so it blends with the default
			// panel background and only reserves space around the grid.
			pnl1.setBorder(BorderFactory.createLineBorder(SystemColor.control, 1));
			pnl1.add(lblSeuilTEC1, gridBagConstraints12);
			pnl1.add(lblInterruptionTEC1, gridBagConstraints13);
			pnl1.add(getTxtSeuilTEC1(), gridBagConstraints14);
			pnl1.add(getTxtInterruptionTEC1(), gridBagConstraints15);
			
		
		}
		return pnl1;
	}

	/**
	 * This method initializes pnl2	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnl2() {
		if (pnl2 == null) {
			
			// pnl2 reaches the same 2x2 grid as pnl1 in a different way: the label added first
			// with RELATIVE placement lands at 0,0, the threshold field (also RELATIVE) goes
			// immediately to its right at 1,0, and the interruption pair takes row 1 at explicit
			// cells.
			GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
			gridBagConstraints18.fill = GridBagConstraints.VERTICAL;
			gridBagConstraints18.gridy = 1;
			gridBagConstraints18.weightx = 1.0;
			gridBagConstraints18.gridx = 1;
			
			GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
			gridBagConstraints17.gridx = 0;
			gridBagConstraints17.gridy = 1;
			
			GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
			gridBagConstraints16.fill = GridBagConstraints.VERTICAL;
			gridBagConstraints16.gridy = GridBagConstraints.RELATIVE;
			gridBagConstraints16.weightx = 1.0;
			gridBagConstraints16.gridx = GridBagConstraints.RELATIVE;
			
			
			GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
			gridBagConstraints13.gridx = GridBagConstraints.RELATIVE;
			gridBagConstraints13.gridy = GridBagConstraints.RELATIVE;
			pnl2 = new JPanel();
			pnl2.setLayout(new GridBagLayout());
			pnl2.setPreferredSize(new Dimension(110, 40));
			pnl2.setBorder(BorderFactory.createLineBorder(SystemColor.control, 1));
			
			// The add order matters here because RELATIVE cells depend on the previously added
			// component; moving the field before the label would swap their cells.
			pnl2.add(lblSeuilTEC2, gridBagConstraints13);
			pnl2.add(getTxtSeuilTEC2(), gridBagConstraints16);
			pnl2.add(lblInterruptionTEC2, gridBagConstraints17);
			pnl2.add(getTxtInterruptionTEC2(), gridBagConstraints18);
		}
		return pnl2;
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel() {
		// A single row with the label in column 0 and txtInterruptionMini in column 1, taking the
		// spare width of the 170x20 panel.
		if (jPanel == null) {
			
			GridBagConstraints gridBagConstraints20 = new GridBagConstraints();
			gridBagConstraints20.fill = GridBagConstraints.VERTICAL;
			gridBagConstraints20.gridy = 0;
			gridBagConstraints20.weightx = 1.0;
			gridBagConstraints20.gridx = 1;
			
			GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
			gridBagConstraints19.gridx = 0;
			gridBagConstraints19.gridy = 0;
			lblInterruption = new JLabel();
			lblInterruption.setText(LanguageTranslator.getString("offence.minInterruption"));
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jPanel.setPreferredSize(new Dimension(170, 20));
			jPanel.add(lblInterruption, gridBagConstraints19);
			jPanel.add(getTxtInterruptionMini(), gridBagConstraints20);
		}
		return jPanel;
	}

	/**
	 * This method initializes txtInterruptionMini	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtInterruptionMini() {
		// Unlike the other eight hour fields, no key listener is attached, so
		// Fonctions.verifSaisieHeure is never called for this field; its text still goes through
		// the same heureStringToInt conversion in enregistrer as id 31.
		if (txtInterruptionMini == null) {
			txtInterruptionMini = new JTextField();
			txtInterruptionMini.setPreferredSize(new Dimension(40, 20));
		}
		return txtInterruptionMini;
	}
}
