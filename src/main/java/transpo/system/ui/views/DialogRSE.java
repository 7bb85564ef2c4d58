/*
 * Shows a set of numeric thresholds held by BddTransport, grouped into titled panels for driving
 * time and time off, and lets the user edit them. Building the content pane builds every panel
 * through lazy getters. As each group panel is built, it calls a public load method that reads a
 * Vector<Integer> from BddTransport and writes each element into a text field, so every database
 * read happens during construction. Saving runs the other way: enregistrer converts each field's
 * text back to an int, writes it with updateSeuil under a numeric string id, inserts a Tracking
 * record of the typed text, confirms, and closes. The save button is placed only when
 * ConnexionSettings reports "REGLEMENTATION" as modifiable; the quit button is always placed.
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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

/**
 * Every Swing component lives in a field that starts null and is created on first request by its
 * getter, which then keeps returning that same instance. Because of this, the load methods and
 * enregistrer can reach any text field through its getter, whether or not its panel has been built
 * yet, without ever creating a second copy.
 */
public class DialogRSE extends JDialog {

	

	private static final long serialVersionUID = 1L;
	/**
	 * Root panel, built once by getJContentPane; every other panel hangs off it.
	 */
	private JPanel jContentPane = null;
	private JPanel pnlCC = null;
	private JLabel lblSeuilCC = null;
	private JLabel lblInterruptionMiniCC = null;
	private JLabel lblPeriodeMiniCC1 = null;
	private JLabel lblPeriodeMiniCC2 = null;
	/**
	 * These four fields show elements 0 to 3 of getSeuilConduiteContinue and are saved under ids
	 * "1" to "4".
	 */
	private JTextField txtSeuilCC = null;
	private JTextField txtInterruptionCC = null;
	private JTextField txtPeriodeMiniCC1 = null;
	private JTextField txtPeriodeMiniCC2 = null;
	private JPanel pnlCJ = null;
	private JLabel lblSeuilMaxiCJ = null;
	private JLabel lblSeuilTolereCJ = null;
	private JLabel lblNbJourCJ = null;
	/**
	 * These fields show elements 0 to 2 of getSeuilConduiteJournaliere and are saved under ids "5"
	 * to "7"; txtNbJourCJ holds a plain count, not a time.
	 */
	private JTextField txtSeuilCJ = null;
	private JTextField txtSeuilTolereCJ = null;
	private JTextField txtNbJourCJ = null;
	private JPanel pnlCH = null;
	private JLabel lblSeuilMaxiCH = null;
	/**
	 * Shows element 0 of getSeuilConduiteHebdomadaire and is saved under id "8".
	 */
	private JTextField txtSeuilCH = null;
	private JPanel pnlC2H = null;
	private JLabel lblMaxiC2H = null;
	/**
	 * Shows element 1 of the same getSeuilConduiteHebdomadaire vector that feeds txtSeuilCH, and
	 * is saved under id "9".
	 */
	private JTextField txtSeuilC2H = null;
	private JPanel pnlRJC = null;
	private JLabel lblSeuilMiniRJC = null;
	/**
	 * The three RJC fields show elements 0 to 2 of getSeuilReposJournalier and are saved under ids
	 * "10" to "12"; txtNbJourRJC holds a plain count.
	 */
	private JTextField txtSeuilRJC = null;
	private JLabel lblRJCTolere = null;
	private JTextField txtSeuilTolereRJC = null;
	private JLabel lblNbJourTolere = null;
	private JTextField txtNbJourRJC = null;
	private JPanel pnlRJT = null;
	private JPanel pnlRJF = null;
	private JLabel lblSeuilMiniRJF = null;
	/**
	 * The RJF fields show elements 3 to 5 of the same getSeuilReposJournalier vector: element 3 to
	 * txtSeuilRJF (id "15"), 4 to txtReposConsecutifRJF (id "16") and 5 to txtFractionMiniRJF (id
	 * "17").
	 */
	private JTextField txtSeuilRJF = null;
	private JTextField txtFractionMiniRJF = null;
	private JLabel lblFractionMiniRJF = null;
	private JLabel lblReposConsecutifRJF = null;
	private JTextField txtReposConsecutifRJF = null;
	private JPanel pnlRJDE = null;
	private JLabel lblSeuilMiniRJDE = null;
	private JLabel lblPeriodeRJDE = null;
	/**
	 * These fields show elements 0 and 1 of getSeuilReposJournalierDE and are saved under ids "13"
	 * and "14".
	 */
	private JTextField txtSeuilRJDE = null;
	private JTextField txtPeriodeRJDE = null;
	private JPanel pnlRH = null;
	private JLabel lblSeuilMiniRH = null;
	private JLabel lblSeuilTolereRH = null;
	/**
	 * These fields show elements 0 and 1 of getSeuilReposHebdomadaire and are saved under ids "18"
	 * and "19".
	 */
	private JTextField txtSeuilRH = null;
	private JTextField txtSeuilTolereRH = null;
	private JPanel pnlBtn = null;
	/**
	 * Stays null unless getPnlBtn finds the "REGLEMENTATION" permission, because only that branch
	 * calls getBtnEnregistrer.
	 */
	private JButton btnEnregistrer = null;
	private JButton btnQuitter = null;

	/**
	 * The quit button and the last step of enregistrer both call this override, so every close is
	 * logged before JDialog releases the window.
	 */
	@Override
	public void dispose() {
		TimsLogger.verbose("#DialogRSE.dispose()#");

		super.dispose();
	}

	/**
	 * The owner is both the dialog's parent and the component it is centred on in initialize.
	 * Construction builds the whole panel tree, so all thresholds are read from BddTransport
	 * before the constructor returns.
	 */
	public DialogRSE(Frame owner) {
		super(owner);
		TimsLogger.verbose("#DialogRSE()#");
		initialize();
	}

	/**
	 * The bounds are set before setLocationRelativeTo because centring uses the window's current
	 * size. With no size set, the dialog's top-left corner would land at the parent's centre. The
	 * 0,0 origin in the rectangle is always overwritten by the centring step.
	 */
	private void initialize() {
		this.setTitle(LanguageTranslator.getString("offence.esc.title"));
		this.setBounds(new Rectangle(0, 0, 670, 390));
		this.setLocationRelativeTo(this.getParent());

		// Calling getJContentPane here builds every panel and runs every load method, so any
		// exception from BddTransport or ConversionTime surfaces from the constructor.
		this.setContentPane(getJContentPane());
	}

	/**
	 * Lays out a GridBagLayout of three columns. CC (column 0) and CJ (column 1) each span rows 0
	 * and 1, while CH and C2H stack in column 2 on rows 0 and 1. The daily time-off panel, the
	 * weekly panel and the buttons take rows 2, 3 and 4, each spanning all three columns. No fill
	 * or weight is set, so each panel keeps its preferred size and the group is centred in the
	 * pane.
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			GridBagConstraints pnlBtnConstraints = new GridBagConstraints();
			pnlBtnConstraints.gridx = 0;
			pnlBtnConstraints.gridwidth = 3;
			pnlBtnConstraints.gridy = 4;

			GridBagConstraints pnlRHConstraints = new GridBagConstraints();
			pnlRHConstraints.gridx = 0;
			pnlRHConstraints.gridwidth = 3;
			pnlRHConstraints.gridy = 3;

			GridBagConstraints pnlRJTConstraints = new GridBagConstraints();
			pnlRJTConstraints.gridx = 0;
			pnlRJTConstraints.gridwidth = 3;
			pnlRJTConstraints.gridy = 2;

			GridBagConstraints pnlC2HConstraints = new GridBagConstraints();
			pnlC2HConstraints.gridx = 2;
			pnlC2HConstraints.gridy = 1;

			GridBagConstraints pnlCHConstraints = new GridBagConstraints();
			pnlCHConstraints.gridx = 2;
			pnlCHConstraints.gridy = 0;

			GridBagConstraints pnlCJConstraints = new GridBagConstraints();
			pnlCJConstraints.gridx = 1;
			pnlCJConstraints.gridheight = 2;
			pnlCJConstraints.gridy = 0;

			GridBagConstraints pnlCCConstraints = new GridBagConstraints();
			pnlCCConstraints.gridx = 0;
			pnlCCConstraints.gridheight = 2;
			pnlCCConstraints.gridy = 0;

			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());

			// The add order fixes the order of the loads: CC, CJ, CH, C2H, then loadRJ and
			// loadRJDE inside getPnlRJT, then RH. Grid positions come from the constraints, so
			// reordering these calls changes only the order of the database reads, not the layout.
			jContentPane.add(getPnlCC(), pnlCCConstraints);
			jContentPane.add(getPnlCJ(), pnlCJConstraints);
			jContentPane.add(getPnlCH(), pnlCHConstraints);
			jContentPane.add(getPnlC2H(), pnlC2HConstraints);

			jContentPane.add(getPnlRJT(), pnlRJTConstraints);
			jContentPane.add(getPnlRH(), pnlRHConstraints);

			jContentPane.add(getPnlBtn(), pnlBtnConstraints);
		}
		return jContentPane;
	}

	/**
	 * Builds four label and field rows, with labels in column 0 and fields in column 1. Each
	 * field's constraints use vertical fill and a west anchor, so a field keeps its 40-pixel
	 * preferred width and sits 5 pixels to the right of its column edge instead of stretching
	 * across the cell.
	 */
	private JPanel getPnlCC() {
		if (pnlCC == null) {

			GridBagConstraints txtPeriodeMiniCC2Constraints = new GridBagConstraints();
			txtPeriodeMiniCC2Constraints.fill = GridBagConstraints.VERTICAL;
			txtPeriodeMiniCC2Constraints.gridy = 3;
			txtPeriodeMiniCC2Constraints.weightx = 1.0;
			txtPeriodeMiniCC2Constraints.insets = new Insets(0, 5, 0, 0);
			txtPeriodeMiniCC2Constraints.anchor = GridBagConstraints.WEST;
			txtPeriodeMiniCC2Constraints.gridx = 1;

			GridBagConstraints txtPeriodeMiniCC1Constraints = new GridBagConstraints();
			txtPeriodeMiniCC1Constraints.fill = GridBagConstraints.VERTICAL;
			txtPeriodeMiniCC1Constraints.gridy = 2;
			txtPeriodeMiniCC1Constraints.weightx = 1.0;
			txtPeriodeMiniCC1Constraints.insets = new Insets(0, 5, 0, 0);
			txtPeriodeMiniCC1Constraints.anchor = GridBagConstraints.WEST;
			txtPeriodeMiniCC1Constraints.gridx = 1;

			GridBagConstraints txtInterruptionCCConstraints = new GridBagConstraints();
			txtInterruptionCCConstraints.fill = GridBagConstraints.VERTICAL;
			txtInterruptionCCConstraints.gridy = 1;
			txtInterruptionCCConstraints.weightx = 1.0;
			txtInterruptionCCConstraints.insets = new Insets(0, 5, 0, 0);
			txtInterruptionCCConstraints.anchor = GridBagConstraints.WEST;
			txtInterruptionCCConstraints.gridx = 1;

			GridBagConstraints txtSeuilCCConstraints = new GridBagConstraints();
			txtSeuilCCConstraints.fill = GridBagConstraints.VERTICAL;
			txtSeuilCCConstraints.gridy = 0;
			txtSeuilCCConstraints.weightx = 1.0;
			txtSeuilCCConstraints.insets = new Insets(0, 5, 0, 0);
			txtSeuilCCConstraints.anchor = GridBagConstraints.WEST;
			txtSeuilCCConstraints.gridx = 1;

			GridBagConstraints lblPeriodeMiniCC2Constraints = new GridBagConstraints();
			lblPeriodeMiniCC2Constraints.gridx = 0;
			lblPeriodeMiniCC2Constraints.insets = new Insets(0, 5, 0, 0);
			lblPeriodeMiniCC2Constraints.anchor = GridBagConstraints.WEST;
			lblPeriodeMiniCC2Constraints.gridy = 3;
			lblPeriodeMiniCC2 = new JLabel();
			lblPeriodeMiniCC2.setText(LanguageTranslator.getString("offence.esc.secondInterruption"));

			GridBagConstraints lblPeriodeMiniCC1Constraints = new GridBagConstraints();
			lblPeriodeMiniCC1Constraints.gridx = 0;
			lblPeriodeMiniCC1Constraints.insets = new Insets(0, 5, 0, 0);
			lblPeriodeMiniCC1Constraints.anchor = GridBagConstraints.WEST;
			lblPeriodeMiniCC1Constraints.weightx = 1.0;
			lblPeriodeMiniCC1Constraints.gridy = 2;
			lblPeriodeMiniCC1 = new JLabel();
			lblPeriodeMiniCC1.setText(LanguageTranslator.getString("offence.esc.firstInterruption"));

			GridBagConstraints lblInterruptionMiniCCConstraints = new GridBagConstraints();
			lblInterruptionMiniCCConstraints.gridx = 0;
			lblInterruptionMiniCCConstraints.insets = new Insets(0, 5, 0, 0);
			lblInterruptionMiniCCConstraints.anchor = GridBagConstraints.WEST;
			lblInterruptionMiniCCConstraints.weightx = 1.0;
			lblInterruptionMiniCCConstraints.gridy = 1;
			lblInterruptionMiniCC = new JLabel();
			lblInterruptionMiniCC.setText(LanguageTranslator.getString("offence.minInterruption"));

			GridBagConstraints lblSeuilCCConstraints = new GridBagConstraints();
			lblSeuilCCConstraints.gridx = 0;
			lblSeuilCCConstraints.insets = new Insets(0, 5, 0, 0);
			lblSeuilCCConstraints.anchor = GridBagConstraints.WEST;
			lblSeuilCCConstraints.weightx = 1.0;
			lblSeuilCCConstraints.gridy = 0;
			lblSeuilCC = new JLabel();
			lblSeuilCC.setText(LanguageTranslator.getString("offence.maxThreshold"));
			pnlCC = new JPanel();
			pnlCC.setLayout(new GridBagLayout());
			pnlCC.setPreferredSize(new Dimension(210, 110));
			// The same titled-border style (bold 12-point Dialog font, grey 51,51,51 title) is
			// repeated on every group panel; a changed look has to be applied to each panel in
			// turn.
			pnlCC.setBorder(BorderFactory.createTitledBorder(null,
					LanguageTranslator.getString("offence.esc.drivingTime"), TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			pnlCC.add(lblSeuilCC, lblSeuilCCConstraints);
			pnlCC.add(lblInterruptionMiniCC, lblInterruptionMiniCCConstraints);
			pnlCC.add(lblPeriodeMiniCC1, lblPeriodeMiniCC1Constraints);
			pnlCC.add(lblPeriodeMiniCC2, lblPeriodeMiniCC2Constraints);
			pnlCC.add(getTxtSeuilCC(), txtSeuilCCConstraints);
			pnlCC.add(getTxtInterruptionCC(), txtInterruptionCCConstraints);
			pnlCC.add(getTxtPeriodeMiniCC1(), txtPeriodeMiniCC1Constraints);
			pnlCC.add(getTxtPeriodeMiniCC2(), txtPeriodeMiniCC2Constraints);

			// loadCC runs only on the first build, after the four fields are in place; to refresh
			// the values later, call loadCC directly.
			this.loadCC();
		}
		return pnlCC;
	}

	/**
	 * Needs at least four elements in the vector; Vector.get throws ArrayIndexOutOfBoundsException
	 * if fewer come back. Each element goes through heureIntToString with the "h" separator, the
	 * same separator enregistrer passes to heureStringToInt. A value left unchanged therefore
	 * passes through both conversions on save.
	 */
	public void loadCC() {
		Vector<Integer> seuilCC = BddTransport.getInstance().getSeuilConduiteContinue();
		this.getTxtSeuilCC().setText(ConversionTime.heureIntToString(seuilCC.get(0).intValue(), "h"));
		this.getTxtInterruptionCC().setText(ConversionTime.heureIntToString(seuilCC.get(1).intValue(), "h"));
		this.getTxtPeriodeMiniCC1().setText(ConversionTime.heureIntToString(seuilCC.get(2).intValue(), "h"));
		this.getTxtPeriodeMiniCC2().setText(ConversionTime.heureIntToString(seuilCC.get(3).intValue(), "h"));
	}

	/**
	 * Elements 0 and 1 are time-converted, but element 2 is shown with toString because it is a
	 * count. For example, 2 is displayed as "2", and enregistrer reads it back with
	 * Integer.parseInt rather than heureStringToInt.
	 */
	public void loadCJ() {
		Vector<Integer> seuilCJ = BddTransport.getInstance().getSeuilConduiteJournaliere();
		this.getTxtSeuilCJ().setText(ConversionTime.heureIntToString(seuilCJ.get(0).intValue(), "h"));
		this.getTxtSeuilTolereCJ().setText(ConversionTime.heureIntToString(seuilCJ.get(1).intValue(), "h"));
		this.getTxtNbJourCJ().setText(seuilCJ.get(2).toString());
	}

	/**
	 * Uses only element 0 of the vector that loadC2H also reads; each method fetches the vector
	 * separately.
	 */
	public void loadCH() {
		Vector<Integer> seuilCH = BddTransport.getInstance().getSeuilConduiteHebdomadaire();
		this.getTxtSeuilCH().setText(ConversionTime.heureIntToString(seuilCH.get(0).intValue(), "h"));
	}

	/**
	 * Reads the same getSeuilConduiteHebdomadaire vector as loadCH, but takes element 1, so the
	 * vector must hold at least two elements.
	 */
	public void loadC2H() {
		Vector<Integer> seuilC2H = BddTransport.getInstance().getSeuilConduiteHebdomadaire();
		this.getTxtSeuilC2H().setText(ConversionTime.heureIntToString(seuilC2H.get(1).intValue(), "h"));
	}

	/**
	 * One six-element vector fills two panels. Elements 0 to 2 go to the RJC fields, with element
	 * 2 a plain count, and elements 3 to 5 go to the RJF fields. Note the crossed order: element 4
	 * goes to the consecutive-rest field and 5 to the fraction field, matching ids "16" and "17"
	 * in enregistrer. getPnlRJT calls this method because neither getPnlRJC nor getPnlRJF loads
	 * its own fields.
	 */
	public void loadRJ() {
		Vector<Integer> seuilRJ = BddTransport.getInstance().getSeuilReposJournalier();
		this.getTxtSeuilRJC().setText(ConversionTime.heureIntToString(seuilRJ.get(0).intValue(), "h"));
		this.getTxtSeuilTolereRJC().setText(ConversionTime.heureIntToString(seuilRJ.get(1).intValue(), "h"));
		this.getTxtNbJourRJC().setText(seuilRJ.get(2).toString());

		this.getTxtSeuilRJF().setText(ConversionTime.heureIntToString(seuilRJ.get(3).intValue(), "h"));
		this.getTxtReposConsecutifRJF().setText(ConversionTime.heureIntToString(seuilRJ.get(4).intValue(), "h"));
		this.getTxtFractionMiniRJF().setText(ConversionTime.heureIntToString(seuilRJ.get(5).intValue(), "h"));
	}

	/**
	 * Needs two elements; both are time values, saved back under ids "13" and "14".
	 */
	public void loadRJDE() {
		Vector<Integer> seuilRJ = BddTransport.getInstance().getSeuilReposJournalierDE();
		this.getTxtSeuilRJDE().setText(ConversionTime.heureIntToString(seuilRJ.get(0).intValue(), "h"));
		this.getTxtPeriodeRJDE().setText(ConversionTime.heureIntToString(seuilRJ.get(1).intValue(), "h"));
	}

	/**
	 * Needs two elements: element 0 fills the field in column 1 of the RH row, and element 1 the
	 * field in column 3.
	 */
	public void loadRH() {
		Vector<Integer> seuilRH = BddTransport.getInstance().getSeuilReposHebdomadaire();
		this.getTxtSeuilRH().setText(ConversionTime.heureIntToString(seuilRH.get(0).intValue(), "h"));
		this.getTxtSeuilTolereRH().setText(ConversionTime.heureIntToString(seuilRH.get(1).intValue(), "h"));
	}

	/**
	 * The empty text set here is replaced by loadCC as soon as the panel is built; the other field
	 * getters leave the text unset.
	 */
	private JTextField getTxtSeuilCC() {
		if (txtSeuilCC == null) {
			txtSeuilCC = new JTextField();
			txtSeuilCC.setPreferredSize(new Dimension(40, 20));
			txtSeuilCC.setText("");
		}
		return txtSeuilCC;
	}

	private JTextField getTxtInterruptionCC() {
		if (txtInterruptionCC == null) {
			txtInterruptionCC = new JTextField();
			txtInterruptionCC.setPreferredSize(new Dimension(40, 20));
		}
		return txtInterruptionCC;
	}

	private JTextField getTxtPeriodeMiniCC1() {
		if (txtPeriodeMiniCC1 == null) {
			txtPeriodeMiniCC1 = new JTextField();
			txtPeriodeMiniCC1.setPreferredSize(new Dimension(40, 20));
		}
		return txtPeriodeMiniCC1;
	}

	private JTextField getTxtPeriodeMiniCC2() {
		if (txtPeriodeMiniCC2 == null) {
			txtPeriodeMiniCC2 = new JTextField();
			txtPeriodeMiniCC2.setPreferredSize(new Dimension(40, 20));
		}
		return txtPeriodeMiniCC2;
	}

	/**
	 * Builds three label and field rows with the same cell rules as the CC panel. It uses the same
	 * 210x110 preferred size, so the two panels spanning rows 0 and 1 line up.
	 */
	private JPanel getPnlCJ() {
		if (pnlCJ == null) {

			GridBagConstraints txtNbJourCJConstraints = new GridBagConstraints();
			txtNbJourCJConstraints.fill = GridBagConstraints.VERTICAL;
			txtNbJourCJConstraints.gridy = 2;
			txtNbJourCJConstraints.weightx = 1.0;
			txtNbJourCJConstraints.insets = new Insets(0, 5, 0, 0);
			txtNbJourCJConstraints.anchor = GridBagConstraints.WEST;
			txtNbJourCJConstraints.gridx = 1;

			GridBagConstraints txtSeuilTolereCJConstraints = new GridBagConstraints();
			txtSeuilTolereCJConstraints.fill = GridBagConstraints.VERTICAL;
			txtSeuilTolereCJConstraints.gridy = 1;
			txtSeuilTolereCJConstraints.weightx = 1.0;
			txtSeuilTolereCJConstraints.insets = new Insets(0, 5, 0, 0);
			txtSeuilTolereCJConstraints.anchor = GridBagConstraints.WEST;
			txtSeuilTolereCJConstraints.gridx = 1;

			GridBagConstraints txtSeuilCJConstraints = new GridBagConstraints();
			txtSeuilCJConstraints.fill = GridBagConstraints.VERTICAL;
			txtSeuilCJConstraints.gridy = 0;
			txtSeuilCJConstraints.weightx = 1.0;
			txtSeuilCJConstraints.insets = new Insets(0, 5, 0, 0);
			txtSeuilCJConstraints.anchor = GridBagConstraints.WEST;
			txtSeuilCJConstraints.gridx = 1;

			GridBagConstraints lblNbJourCJConstraints = new GridBagConstraints();
			lblNbJourCJConstraints.gridx = 0;
			lblNbJourCJConstraints.insets = new Insets(0, 5, 0, 0);
			lblNbJourCJConstraints.anchor = GridBagConstraints.WEST;
			lblNbJourCJConstraints.gridy = 2;
			lblNbJourCJ = new JLabel();
			lblNbJourCJ.setText(LanguageTranslator.getString("offence.dayCount"));

			GridBagConstraints lblSeuilTolereCJConstraints = new GridBagConstraints();
			lblSeuilTolereCJConstraints.gridx = 0;
			lblSeuilTolereCJConstraints.insets = new Insets(0, 5, 0, 0);
			lblSeuilTolereCJConstraints.anchor = GridBagConstraints.WEST;
			lblSeuilTolereCJConstraints.gridy = 1;
			lblSeuilTolereCJ = new JLabel();
			lblSeuilTolereCJ.setText(LanguageTranslator.getString("offence.tolerateThreshold"));

			GridBagConstraints lblSeuilMaxiCJConstraints = new GridBagConstraints();
			lblSeuilMaxiCJConstraints.gridx = 0;
			lblSeuilMaxiCJConstraints.weightx = 1.0;
			lblSeuilMaxiCJConstraints.insets = new Insets(0, 5, 0, 0);
			lblSeuilMaxiCJConstraints.anchor = GridBagConstraints.WEST;
			lblSeuilMaxiCJConstraints.gridy = 0;
			lblSeuilMaxiCJ = new JLabel();
			lblSeuilMaxiCJ.setText(LanguageTranslator.getString("offence.maxThreshold"));

			pnlCJ = new JPanel();
			pnlCJ.setLayout(new GridBagLayout());
			pnlCJ.setPreferredSize(new Dimension(210, 110));
			pnlCJ.setBorder(BorderFactory.createTitledBorder(null, LanguageTranslator.getString("offence.esc.dailyDT"),
					TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12),
					new Color(51, 51, 51)));
			pnlCJ.add(lblSeuilMaxiCJ, lblSeuilMaxiCJConstraints);
			pnlCJ.add(lblSeuilTolereCJ, lblSeuilTolereCJConstraints);
			pnlCJ.add(lblNbJourCJ, lblNbJourCJConstraints);

			pnlCJ.add(getTxtSeuilCJ(), txtSeuilCJConstraints);
			pnlCJ.add(getTxtSeuilTolereCJ(), txtSeuilTolereCJConstraints);
			pnlCJ.add(getTxtNbJourCJ(), txtNbJourCJConstraints);

			// As in getPnlCC, the load runs once, after the fields have been added.
			this.loadCJ();
		}
		return pnlCJ;
	}

	private JTextField getTxtSeuilCJ() {
		if (txtSeuilCJ == null) {
			txtSeuilCJ = new JTextField();
			txtSeuilCJ.setPreferredSize(new Dimension(40, 20));
		}
		return txtSeuilCJ;
	}

	private JTextField getTxtSeuilTolereCJ() {
		if (txtSeuilTolereCJ == null) {
			txtSeuilTolereCJ = new JTextField();
			txtSeuilTolereCJ.setPreferredSize(new Dimension(40, 20));
		}
		return txtSeuilTolereCJ;
	}

	/**
	 * This field holds an integer count, not a time. Text such as "3h" makes Integer.parseInt
	 * throw NumberFormatException when enregistrer runs.
	 */
	private JTextField getTxtNbJourCJ() {
		if (txtNbJourCJ == null) {
			txtNbJourCJ = new JTextField();
			txtNbJourCJ.setPreferredSize(new Dimension(40, 20));
		}
		return txtNbJourCJ;
	}

	/**
	 * Sized 210x55 so that CH and C2H, stacked in column 2, add up to 55 + 55 = 110. This matches
	 * the height of CC and CJ, which each span the same two rows.
	 */
	private JPanel getPnlCH() {
		if (pnlCH == null) {

			GridBagConstraints txtSeuilCHConstraints = new GridBagConstraints();
			txtSeuilCHConstraints.fill = GridBagConstraints.VERTICAL;
			txtSeuilCHConstraints.gridy = 0;
			txtSeuilCHConstraints.weightx = 1.0;
			txtSeuilCHConstraints.insets = new Insets(0, 5, 0, 0);
			txtSeuilCHConstraints.anchor = GridBagConstraints.WEST;
			txtSeuilCHConstraints.gridx = 1;

			GridBagConstraints lblSeuilMaxiCHConstraints = new GridBagConstraints();
			lblSeuilMaxiCHConstraints.gridx = 0;
			lblSeuilMaxiCHConstraints.weightx = 1.0;
			lblSeuilMaxiCHConstraints.anchor = GridBagConstraints.WEST;
			lblSeuilMaxiCHConstraints.insets = new Insets(0, 5, 0, 0);
			lblSeuilMaxiCHConstraints.gridy = 0;
			lblSeuilMaxiCH = new JLabel();
			lblSeuilMaxiCH.setText(LanguageTranslator.getString("offence.maxThreshold"));
			pnlCH = new JPanel();
			pnlCH.setLayout(new GridBagLayout());
			pnlCH.setPreferredSize(new Dimension(210, 55));
			pnlCH.setBorder(BorderFactory.createTitledBorder(null, LanguageTranslator.getString("offence.esc.weeklyDT"),
					TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12),
					new Color(51, 51, 51)));
			pnlCH.add(lblSeuilMaxiCH, lblSeuilMaxiCHConstraints);
			pnlCH.add(getTxtSeuilCH(), txtSeuilCHConstraints);

			// loadCH fetches getSeuilConduiteHebdomadaire independently of loadC2H.
			this.loadCH();
		}
		return pnlCH;
	}

	private JTextField getTxtSeuilCH() {
		if (txtSeuilCH == null) {
			txtSeuilCH = new JTextField();
			txtSeuilCH.setPreferredSize(new Dimension(40, 20));
		}
		return txtSeuilCH;
	}

	/**
	 * Same 210x55 size and single row as the CH panel; its value comes from element 1 of the
	 * shared vector.
	 */
	private JPanel getPnlC2H() {
		if (pnlC2H == null) {

			GridBagConstraints txtSeuilC2HConstraints = new GridBagConstraints();
			txtSeuilC2HConstraints.fill = GridBagConstraints.VERTICAL;
			txtSeuilC2HConstraints.gridy = 0;
			txtSeuilC2HConstraints.weightx = 1.0;
			txtSeuilC2HConstraints.insets = new Insets(0, 5, 0, 0);
			txtSeuilC2HConstraints.anchor = GridBagConstraints.WEST;
			txtSeuilC2HConstraints.gridx = 1;

			GridBagConstraints lblMaxiC2HConstraints = new GridBagConstraints();
			lblMaxiC2HConstraints.gridx = 0;
			lblMaxiC2HConstraints.weightx = 1.0;
			lblMaxiC2HConstraints.insets = new Insets(0, 5, 0, 0);
			lblMaxiC2HConstraints.anchor = GridBagConstraints.WEST;
			lblMaxiC2HConstraints.gridy = 0;
			lblMaxiC2H = new JLabel();
			lblMaxiC2H.setText(LanguageTranslator.getString("offence.maxThreshold"));
			pnlC2H = new JPanel();
			pnlC2H.setLayout(new GridBagLayout());
			pnlC2H.setPreferredSize(new Dimension(210, 55));
			pnlC2H.setBorder(BorderFactory.createTitledBorder(null,
					LanguageTranslator.getString("offence.esc.twiceWeeklyDT"), TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			pnlC2H.add(lblMaxiC2H, lblMaxiC2HConstraints);
			pnlC2H.add(getTxtSeuilC2H(), txtSeuilC2HConstraints);

			this.loadC2H();
		}
		return pnlC2H;
	}

	private JTextField getTxtSeuilC2H() {
		if (txtSeuilC2H == null) {
			txtSeuilC2H = new JTextField();
			txtSeuilC2H.setPreferredSize(new Dimension(40, 20));
		}
		return txtSeuilC2H;
	}

	/**
	 * Builds three rows: threshold, tolerated threshold and day count. No load call is made here;
	 * loadRJ, run from getPnlRJT, fills these fields.
	 */
	private JPanel getPnlRJC() {
		if (pnlRJC == null) {

			GridBagConstraints txtNbJourRJCConstraints = new GridBagConstraints();
			txtNbJourRJCConstraints.fill = GridBagConstraints.VERTICAL;
			txtNbJourRJCConstraints.gridy = 2;
			txtNbJourRJCConstraints.weightx = 1.0;
			txtNbJourRJCConstraints.insets = new Insets(0, 5, 0, 0);
			txtNbJourRJCConstraints.anchor = GridBagConstraints.WEST;
			txtNbJourRJCConstraints.gridx = 1;

			GridBagConstraints lblNbJourTolereConstraints = new GridBagConstraints();
			lblNbJourTolereConstraints.gridx = 0;
			lblNbJourTolereConstraints.insets = new Insets(0, 5, 0, 0);
			lblNbJourTolereConstraints.anchor = GridBagConstraints.WEST;
			lblNbJourTolereConstraints.gridy = 2;
			lblNbJourTolere = new JLabel();
			lblNbJourTolere.setText(LanguageTranslator.getString("offence.tolerateThreshold"));

			GridBagConstraints txtSeuilTolereRJCConstraints = new GridBagConstraints();
			txtSeuilTolereRJCConstraints.fill = GridBagConstraints.VERTICAL;
			txtSeuilTolereRJCConstraints.gridy = 1;
			txtSeuilTolereRJCConstraints.weightx = 1.0;
			txtSeuilTolereRJCConstraints.insets = new Insets(0, 5, 0, 0);
			txtSeuilTolereRJCConstraints.anchor = GridBagConstraints.WEST;
			txtSeuilTolereRJCConstraints.gridx = 1;

			GridBagConstraints lblRJCTolereConstraints = new GridBagConstraints();
			lblRJCTolereConstraints.gridx = 0;
			lblRJCTolereConstraints.insets = new Insets(0, 5, 0, 0);
			lblRJCTolereConstraints.anchor = GridBagConstraints.WEST;
			lblRJCTolereConstraints.gridy = 1;
			lblRJCTolere = new JLabel();
			lblRJCTolere.setText(LanguageTranslator.getString("offence.tolerateThreshold"));

			GridBagConstraints txtSeuilRJCConstraints = new GridBagConstraints();
			txtSeuilRJCConstraints.fill = GridBagConstraints.VERTICAL;
			txtSeuilRJCConstraints.gridy = 0;
			txtSeuilRJCConstraints.weightx = 1.0;
			txtSeuilRJCConstraints.insets = new Insets(0, 5, 0, 0);
			txtSeuilRJCConstraints.anchor = GridBagConstraints.WEST;
			txtSeuilRJCConstraints.gridx = 1;

			GridBagConstraints lblSeuilMiniRJCConstraints = new GridBagConstraints();
			lblSeuilMiniRJCConstraints.gridx = 0;
			lblSeuilMiniRJCConstraints.anchor = GridBagConstraints.WEST;
			lblSeuilMiniRJCConstraints.insets = new Insets(0, 5, 0, 0);
			lblSeuilMiniRJCConstraints.weightx = 1.0;
			lblSeuilMiniRJCConstraints.gridy = 0;
			lblSeuilMiniRJC = new JLabel();
			lblSeuilMiniRJC.setText(LanguageTranslator.getString("offence.minThreshold"));

			pnlRJC = new JPanel();
			pnlRJC.setLayout(new GridBagLayout());
			pnlRJC.setPreferredSize(new Dimension(210, 100));
			pnlRJC.setBorder(BorderFactory.createTitledBorder(null,
					LanguageTranslator.getString("offence.esc.dailyContinuousTO"), TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			pnlRJC.add(lblSeuilMiniRJC, lblSeuilMiniRJCConstraints);
			pnlRJC.add(getTxtSeuilRJC(), txtSeuilRJCConstraints);
			pnlRJC.add(lblRJCTolere, lblRJCTolereConstraints);
			pnlRJC.add(getTxtSeuilTolereRJC(), txtSeuilTolereRJCConstraints);
			pnlRJC.add(lblNbJourTolere, lblNbJourTolereConstraints);
			pnlRJC.add(getTxtNbJourRJC(), txtNbJourRJCConstraints);

		}
		return pnlRJC;
	}

	private JTextField getTxtSeuilRJC() {
		if (txtSeuilRJC == null) {
			txtSeuilRJC = new JTextField();
			txtSeuilRJC.setPreferredSize(new Dimension(40, 20));
		}
		return txtSeuilRJC;
	}

	private JTextField getTxtSeuilTolereRJC() {
		if (txtSeuilTolereRJC == null) {
			txtSeuilTolereRJC = new JTextField();
			txtSeuilTolereRJC.setPreferredSize(new Dimension(40, 20));
		}
		return txtSeuilTolereRJC;
	}

	/**
	 * Holds an integer count that enregistrer parses with Integer.parseInt; empty or non-numeric
	 * text throws NumberFormatException.
	 */
	private JTextField getTxtNbJourRJC() {
		if (txtNbJourRJC == null) {
			txtNbJourRJC = new JTextField();
			txtNbJourRJC.setPreferredSize(new Dimension(40, 20));
		}
		return txtNbJourRJC;
	}

	/**
	 * Places RJC, RJF and RJDE side by side in row 0 of its own grid. Their widths, 210 + 210 +
	 * 200 = 620, fit inside this panel's 650-pixel preferred width, leaving room for the border.
	 */
	private JPanel getPnlRJT() {
		if (pnlRJT == null) {

			GridBagConstraints pnlRJDEConstraints = new GridBagConstraints();
			pnlRJDEConstraints.gridx = 2;
			pnlRJDEConstraints.gridy = 0;

			GridBagConstraints pnlRJFConstraints = new GridBagConstraints();
			pnlRJFConstraints.gridx = 1;
			pnlRJFConstraints.gridy = 0;

			GridBagConstraints pnlRJCConstraints = new GridBagConstraints();
			pnlRJCConstraints.gridx = 0;
			pnlRJCConstraints.gridy = 0;
			pnlRJT = new JPanel();
			pnlRJT.setLayout(new GridBagLayout());
			pnlRJT.setPreferredSize(new Dimension(650, 130));
			pnlRJT.setBorder(BorderFactory.createTitledBorder(null,
					LanguageTranslator.getString("offence.esc.dailyTimeOff"), TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			pnlRJT.add(getPnlRJC(), pnlRJCConstraints);
			pnlRJT.add(getPnlRJF(), pnlRJFConstraints);
			pnlRJT.add(getPnlRJDE(), pnlRJDEConstraints);

			// The two loads run here, after all three sub-panels and their fields exist. Calling
			// getPnlRJC, getPnlRJF or getPnlRJDE on its own leaves their fields empty.
			this.loadRJ();
			this.loadRJDE();
		}
		return pnlRJT;
	}

	/**
	 * Rows follow the constraints, not the add order: threshold in row 0, consecutive rest in row
	 * 1, minimum fraction in row 2. Adding the fraction field before its label has no effect on
	 * placement.
	 */
	private JPanel getPnlRJF() {
		if (pnlRJF == null) {

			GridBagConstraints txtReposConsecutifRJFConstraints = new GridBagConstraints();
			txtReposConsecutifRJFConstraints.fill = GridBagConstraints.VERTICAL;
			txtReposConsecutifRJFConstraints.gridy = 1;
			txtReposConsecutifRJFConstraints.weightx = 1.0;
			txtReposConsecutifRJFConstraints.insets = new Insets(0, 5, 0, 0);
			txtReposConsecutifRJFConstraints.anchor = GridBagConstraints.WEST;
			txtReposConsecutifRJFConstraints.gridx = 1;

			GridBagConstraints lblReposConsecutifRJFConstraints = new GridBagConstraints();
			lblReposConsecutifRJFConstraints.gridx = 0;
			lblReposConsecutifRJFConstraints.insets = new Insets(0, 5, 0, 0);
			lblReposConsecutifRJFConstraints.anchor = GridBagConstraints.WEST;
			lblReposConsecutifRJFConstraints.gridy = 1;

			lblReposConsecutifRJF = new JLabel();
			lblReposConsecutifRJF.setText(LanguageTranslator.getString("offence.esc.straightTimeOff"));

			GridBagConstraints lblFractionMiniRJFConstraints = new GridBagConstraints();
			lblFractionMiniRJFConstraints.gridx = 0;
			lblFractionMiniRJFConstraints.insets = new Insets(0, 5, 0, 0);
			lblFractionMiniRJFConstraints.anchor = GridBagConstraints.WEST;
			lblFractionMiniRJFConstraints.gridy = 2;
			lblFractionMiniRJF = new JLabel();
			lblFractionMiniRJF.setText(LanguageTranslator.getString("offence.esc.minFragmentation"));

			GridBagConstraints txtFractionMiniRJFConstraints = new GridBagConstraints();
			txtFractionMiniRJFConstraints.fill = GridBagConstraints.VERTICAL;
			txtFractionMiniRJFConstraints.gridy = 2;
			txtFractionMiniRJFConstraints.weightx = 1.0;
			txtFractionMiniRJFConstraints.insets = new Insets(0, 5, 0, 0);
			txtFractionMiniRJFConstraints.anchor = GridBagConstraints.WEST;
			txtFractionMiniRJFConstraints.gridx = 1;

			GridBagConstraints txtSeuilRJFConstraints = new GridBagConstraints();
			txtSeuilRJFConstraints.fill = GridBagConstraints.VERTICAL;
			txtSeuilRJFConstraints.gridy = 0;
			txtSeuilRJFConstraints.weightx = 1.0;
			txtSeuilRJFConstraints.insets = new Insets(0, 5, 0, 0);
			txtSeuilRJFConstraints.anchor = GridBagConstraints.WEST;
			txtSeuilRJFConstraints.gridx = 1;

			GridBagConstraints lblSeuilMiniRJFConstraints = new GridBagConstraints();
			lblSeuilMiniRJFConstraints.gridx = 0;
			lblSeuilMiniRJFConstraints.anchor = GridBagConstraints.WEST;
			lblSeuilMiniRJFConstraints.insets = new Insets(0, 5, 0, 0);
			lblSeuilMiniRJFConstraints.weightx = 1.0;
			lblSeuilMiniRJFConstraints.gridy = 0;
			lblSeuilMiniRJF = new JLabel();
			lblSeuilMiniRJF.setText(LanguageTranslator.getString("offence.maxThreshold"));

			pnlRJF = new JPanel();
			pnlRJF.setLayout(new GridBagLayout());
			pnlRJF.setPreferredSize(new Dimension(210, 100));
			pnlRJF.setBorder(BorderFactory.createTitledBorder(null,
					LanguageTranslator.getString("offence.esc.dailySplittedTO"), TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			pnlRJF.add(lblSeuilMiniRJF, lblSeuilMiniRJFConstraints);
			pnlRJF.add(getTxtSeuilRJF(), txtSeuilRJFConstraints);
			pnlRJF.add(getTxtFractionMiniRJF(), txtFractionMiniRJFConstraints);
			pnlRJF.add(lblFractionMiniRJF, lblFractionMiniRJFConstraints);
			pnlRJF.add(lblReposConsecutifRJF, lblReposConsecutifRJFConstraints);
			pnlRJF.add(getTxtReposConsecutifRJF(), txtReposConsecutifRJFConstraints);

		}
		return pnlRJF;
	}

	private JTextField getTxtSeuilRJF() {
		if (txtSeuilRJF == null) {
			txtSeuilRJF = new JTextField();
			txtSeuilRJF.setPreferredSize(new Dimension(40, 20));
		}
		return txtSeuilRJF;
	}

	private JTextField getTxtFractionMiniRJF() {
		if (txtFractionMiniRJF == null) {
			txtFractionMiniRJF = new JTextField();
			txtFractionMiniRJF.setPreferredSize(new Dimension(40, 20));
		}
		return txtFractionMiniRJF;
	}

	private JTextField getTxtReposConsecutifRJF() {
		if (txtReposConsecutifRJF == null) {
			txtReposConsecutifRJF = new JTextField();
			txtReposConsecutifRJF.setPreferredSize(new Dimension(40, 20));
		}
		return txtReposConsecutifRJF;
	}

	/**
	 * Two rows, threshold and period, in a panel 10 pixels narrower than its two neighbours. It
	 * has no load of its own; loadRJDE is called from getPnlRJT.
	 */
	private JPanel getPnlRJDE() {
		if (pnlRJDE == null) {

			GridBagConstraints txtPeriodeRJDEConstraints = new GridBagConstraints();
			txtPeriodeRJDEConstraints.fill = GridBagConstraints.VERTICAL;
			txtPeriodeRJDEConstraints.gridy = 1;
			txtPeriodeRJDEConstraints.weightx = 1.0;
			txtPeriodeRJDEConstraints.insets = new Insets(0, 5, 0, 0);
			txtPeriodeRJDEConstraints.anchor = GridBagConstraints.WEST;
			txtPeriodeRJDEConstraints.gridx = 1;

			GridBagConstraints txtSeuilRJDEConstraints = new GridBagConstraints();
			txtSeuilRJDEConstraints.fill = GridBagConstraints.VERTICAL;
			txtSeuilRJDEConstraints.gridy = 0;
			txtSeuilRJDEConstraints.weightx = 1.0;
			txtSeuilRJDEConstraints.insets = new Insets(0, 5, 0, 0);
			txtSeuilRJDEConstraints.anchor = GridBagConstraints.WEST;
			txtSeuilRJDEConstraints.gridx = 1;

			GridBagConstraints lblPeriodeRJDEConstraints = new GridBagConstraints();
			lblPeriodeRJDEConstraints.gridx = 0;
			lblPeriodeRJDEConstraints.insets = new Insets(0, 5, 0, 0);
			lblPeriodeRJDEConstraints.anchor = GridBagConstraints.WEST;
			lblPeriodeRJDEConstraints.gridy = 1;
			lblPeriodeRJDE = new JLabel();
			lblPeriodeRJDE.setText(LanguageTranslator.getString("offence.esc.period"));

			GridBagConstraints lblSeuilMiniRJDEConstraints = new GridBagConstraints();
			lblSeuilMiniRJDEConstraints.gridx = 0;
			lblSeuilMiniRJDEConstraints.insets = new Insets(0, 5, 0, 0);
			lblSeuilMiniRJDEConstraints.anchor = GridBagConstraints.WEST;
			lblSeuilMiniRJDEConstraints.weightx = 1.0;
			lblSeuilMiniRJDEConstraints.gridy = 0;
			lblSeuilMiniRJDE = new JLabel();
			lblSeuilMiniRJDE.setText(LanguageTranslator.getString("offence.maxThreshold"));

			pnlRJDE = new JPanel();
			pnlRJDE.setLayout(new GridBagLayout());
			pnlRJDE.setPreferredSize(new Dimension(200, 100));
			pnlRJDE.setBorder(BorderFactory.createTitledBorder(null,
					LanguageTranslator.getString("offence.esc.doubleCrewTO"), TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			pnlRJDE.add(lblSeuilMiniRJDE, lblSeuilMiniRJDEConstraints);
			pnlRJDE.add(lblPeriodeRJDE, lblPeriodeRJDEConstraints);
			pnlRJDE.add(getTxtSeuilRJDE(), txtSeuilRJDEConstraints);
			pnlRJDE.add(getTxtPeriodeRJDE(), txtPeriodeRJDEConstraints);

		}
		return pnlRJDE;
	}

	private JTextField getTxtSeuilRJDE() {
		if (txtSeuilRJDE == null) {
			txtSeuilRJDE = new JTextField();
			txtSeuilRJDE.setPreferredSize(new Dimension(40, 20));
		}
		return txtSeuilRJDE;
	}

	private JTextField getTxtPeriodeRJDE() {
		if (txtPeriodeRJDE == null) {
			txtPeriodeRJDE = new JTextField();
			txtPeriodeRJDE.setPreferredSize(new Dimension(40, 20));
		}
		return txtPeriodeRJDE;
	}

	/**
	 * Puts both pairs on a single row across four cells: label in column 0, field in column 1,
	 * label in column 2, field in column 3. This is why the panel is only 50 pixels tall but 630
	 * wide.
	 */
	private JPanel getPnlRH() {
		if (pnlRH == null) {

			GridBagConstraints txtSeuilTolereRHConstraints = new GridBagConstraints();
			txtSeuilTolereRHConstraints.fill = GridBagConstraints.VERTICAL;
			txtSeuilTolereRHConstraints.gridy = 0;
			txtSeuilTolereRHConstraints.weightx = 1.0;
			txtSeuilTolereRHConstraints.insets = new Insets(0, 5, 0, 0);
			txtSeuilTolereRHConstraints.anchor = GridBagConstraints.WEST;
			txtSeuilTolereRHConstraints.gridx = 3;

			GridBagConstraints txtSeuilRHConstraints = new GridBagConstraints();
			txtSeuilRHConstraints.fill = GridBagConstraints.VERTICAL;
			txtSeuilRHConstraints.gridy = 0;
			txtSeuilRHConstraints.weightx = 1.0;
			txtSeuilRHConstraints.insets = new Insets(0, 5, 0, 0);
			txtSeuilRHConstraints.anchor = GridBagConstraints.WEST;
			txtSeuilRHConstraints.gridx = 1;

			GridBagConstraints lblSeuilTolereRHConstraints = new GridBagConstraints();
			lblSeuilTolereRHConstraints.gridx = 2;
			lblSeuilTolereRHConstraints.insets = new Insets(0, 5, 0, 0);
			lblSeuilTolereRHConstraints.anchor = GridBagConstraints.WEST;
			lblSeuilTolereRHConstraints.gridy = 0;
			lblSeuilTolereRH = new JLabel();
			lblSeuilTolereRH.setText(LanguageTranslator.getString("offence.tolerateThreshold"));

			GridBagConstraints lblSeuilMiniRHConstraints = new GridBagConstraints();
			lblSeuilMiniRHConstraints.gridx = 0;
			lblSeuilMiniRHConstraints.weightx = 1.0;
			lblSeuilMiniRHConstraints.anchor = GridBagConstraints.WEST;
			lblSeuilMiniRHConstraints.insets = new Insets(0, 5, 0, 0);
			lblSeuilMiniRHConstraints.gridy = 0;
			lblSeuilMiniRH = new JLabel();
			lblSeuilMiniRH.setText(LanguageTranslator.getString("offence.maxThreshold"));

			pnlRH = new JPanel();
			pnlRH.setLayout(new GridBagLayout());
			pnlRH.setPreferredSize(new Dimension(630, 50));
			pnlRH.setBorder(BorderFactory.createTitledBorder(null, LanguageTranslator.getString("offence.esc.weeklyTO"),
					TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12),
					new Color(51, 51, 51)));
			pnlRH.add(lblSeuilMiniRH, lblSeuilMiniRHConstraints);
			pnlRH.add(lblSeuilTolereRH, lblSeuilTolereRHConstraints);
			pnlRH.add(getTxtSeuilRH(), txtSeuilRHConstraints);
			pnlRH.add(getTxtSeuilTolereRH(), txtSeuilTolereRHConstraints);

			this.loadRH();
		}
		return pnlRH;
	}

	private JTextField getTxtSeuilRH() {
		if (txtSeuilRH == null) {
			txtSeuilRH = new JTextField();
			txtSeuilRH.setPreferredSize(new Dimension(40, 20));
		}
		return txtSeuilRH;
	}

	private JTextField getTxtSeuilTolereRH() {
		if (txtSeuilTolereRH == null) {
			txtSeuilTolereRH = new JTextField();
			txtSeuilTolereRH.setPreferredSize(new Dimension(40, 20));
		}
		return txtSeuilTolereRH;
	}

	/**
	 * Both buttons take weightx 1, so the two columns split the width evenly. Save is anchored
	 * east with a 10-pixel right inset and quit is anchored west with a 10-pixel left inset, which
	 * places them on either side of the centre line, 20 pixels apart.
	 */
	private JPanel getPnlBtn() {
		if (pnlBtn == null) {
			GridBagConstraints btnQuitterConstraints = new GridBagConstraints();
			btnQuitterConstraints.gridx = 1;
			btnQuitterConstraints.weightx = 1.0;
			btnQuitterConstraints.anchor = GridBagConstraints.WEST;
			btnQuitterConstraints.insets = new Insets(0, 10, 0, 0);
			btnQuitterConstraints.gridy = 0;
			GridBagConstraints btnEnregistrerConstraints = new GridBagConstraints();
			btnEnregistrerConstraints.gridx = 0;
			btnEnregistrerConstraints.weightx = 1.0;
			btnEnregistrerConstraints.anchor = GridBagConstraints.EAST;
			btnEnregistrerConstraints.insets = new Insets(0, 0, 0, 10);
			btnEnregistrerConstraints.gridy = 0;
			pnlBtn = new JPanel();
			pnlBtn.setLayout(new GridBagLayout());
			pnlBtn.setPreferredSize(new Dimension(630, 30));

			// The permission is checked once, when the panel is first built; if it changes
			// afterwards, the button does not appear or disappear.
			if (ConnexionSettings.getInstance().isModifiable("REGLEMENTATION")) {
				pnlBtn.add(getBtnEnregistrer(), btnEnregistrerConstraints);
			}

			pnlBtn.add(getBtnQuitter(), btnQuitterConstraints);
		}
		return pnlBtn;
	}

	/**
	 * Created only through getPnlBtn under the permission check. The listener delegates to
	 * enregistrer, which performs the whole save and then closes the dialog.
	 */
	private JButton getBtnEnregistrer() {
		if (btnEnregistrer == null) {
			btnEnregistrer = new JButton();
			btnEnregistrer.setText(LanguageTranslator.getString("button.save"));
			btnEnregistrer.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					enregistrer();
				}
			});
		}
		return btnEnregistrer;
	}

	/**
	 * Each text field is converted and written with its own updateSeuil call, in panel order. No
	 * exception is caught, so a bad value stops the method at that point. Every updateSeuil call
	 * before it has already run, and the tracking record, the message and the dispose are skipped.
	 */
	public void enregistrer() {

		BddTransport.getInstance().updateSeuil("1",
				ConversionTime.heureStringToInt(this.getTxtSeuilCC().getText(), "h"));
		BddTransport.getInstance().updateSeuil("2",
				ConversionTime.heureStringToInt(this.getTxtInterruptionCC().getText(), "h"));
		BddTransport.getInstance().updateSeuil("3",
				ConversionTime.heureStringToInt(this.getTxtPeriodeMiniCC1().getText(), "h"));
		BddTransport.getInstance().updateSeuil("4",
				ConversionTime.heureStringToInt(this.getTxtPeriodeMiniCC2().getText(), "h"));

		BddTransport.getInstance().updateSeuil("5",
				ConversionTime.heureStringToInt(this.getTxtSeuilCJ().getText(), "h"));
		BddTransport.getInstance().updateSeuil("6",
				ConversionTime.heureStringToInt(this.getTxtSeuilTolereCJ().getText(), "h"));
		// Unlike the time fields, the day count is parsed directly: "2" becomes 2, while "", " 2"
		// or "2h" throw NumberFormatException.
		BddTransport.getInstance().updateSeuil("7", Integer.parseInt(this.getTxtNbJourCJ().getText()));

		BddTransport.getInstance().updateSeuil("8",
				ConversionTime.heureStringToInt(this.getTxtSeuilCH().getText(), "h"));
		BddTransport.getInstance().updateSeuil("9",
				ConversionTime.heureStringToInt(this.getTxtSeuilC2H().getText(), "h"));

		BddTransport.getInstance().updateSeuil("10",
				ConversionTime.heureStringToInt(this.getTxtSeuilRJC().getText(), "h"));
		BddTransport.getInstance().updateSeuil("11",
				ConversionTime.heureStringToInt(this.getTxtSeuilTolereRJC().getText(), "h"));
		BddTransport.getInstance().updateSeuil("12", Integer.parseInt(this.getTxtNbJourRJC().getText()));

		// Ids "15" to "17" are written before "13" and "14" because the split-rest panel comes
		// before the double-crew panel on screen. The tracer below lists the values in numeric
		// order instead.
		BddTransport.getInstance().updateSeuil("15",
				ConversionTime.heureStringToInt(this.getTxtSeuilRJF().getText(), "h"));
		BddTransport.getInstance().updateSeuil("16",
				ConversionTime.heureStringToInt(this.getTxtReposConsecutifRJF().getText(), "h"));
		BddTransport.getInstance().updateSeuil("17",
				ConversionTime.heureStringToInt(this.getTxtFractionMiniRJF().getText(), "h"));

		BddTransport.getInstance().updateSeuil("13",
				ConversionTime.heureStringToInt(this.getTxtSeuilRJDE().getText(), "h"));
		BddTransport.getInstance().updateSeuil("14",
				ConversionTime.heureStringToInt(this.getTxtPeriodeRJDE().getText(), "h"));

		BddTransport.getInstance().updateSeuil("18",
				ConversionTime.heureStringToInt(this.getTxtSeuilRH().getText(), "h"));
		BddTransport.getInstance().updateSeuil("19",
				ConversionTime.heureStringToInt(this.getTxtSeuilTolereRH().getText(), "h"));

		// The trace is built from the raw field texts, so it records what the user typed rather
		// than the converted ints. The dialog title comes first, then one "id => text" line for
		// each id from 1 to 19, for example "7 => 2" for a day count of 2.
		String tracer = LanguageTranslator.getString("offence.esc.title") + "\n" + "1 => "
				+ this.getTxtSeuilCC().getText() + "\n" + "2 => " + this.getTxtInterruptionCC().getText() + "\n"
				+ "3 => " + this.getTxtPeriodeMiniCC1().getText() + "\n" + "4 => " + this.getTxtPeriodeMiniCC2().getText()
				+ "\n" + "5 => " + this.getTxtSeuilCJ().getText() + "\n" + "6 => " + this.getTxtSeuilTolereCJ().getText()
				+ "\n" + "7 => " + this.getTxtNbJourCJ().getText() + "\n" + "8 => " + this.getTxtSeuilCH().getText()
				+ "\n" + "9 => " + this.getTxtSeuilC2H().getText() + "\n" + "10 => " + this.getTxtSeuilRJC().getText()
				+ "\n" + "11 => " + this.getTxtSeuilTolereRJC().getText() + "\n" + "12 => "
				+ this.getTxtNbJourRJC().getText() + "\n" + "13 => " + this.getTxtSeuilRJDE().getText() + "\n" + "14 => "
				+ this.getTxtPeriodeRJDE().getText() + "\n" + "15 => " + this.getTxtSeuilRJF().getText() + "\n" + "16 => "
				+ this.getTxtReposConsecutifRJF().getText() + "\n" + "17 => " + this.getTxtFractionMiniRJF().getText()
				+ "\n" + "18 => " + this.getTxtSeuilRH().getText() + "\n" + "19 => "
				+ this.getTxtSeuilTolereRH().getText() + "\n";

		// The record is built with the user key from ConnexionSettings, the "offence" string, the
		// current time and the trace, and is inserted at once, after all updateSeuil calls have
		// completed.
		new Tracking(0, ConnexionSettings.getInstance().getUserCle(), "offence",
				2, new Date(), tracer).insert();

		// showMessageDialog blocks until the user dismisses the message, so the dialog stays open
		// behind it and closes only afterwards.
		JOptionPane.showMessageDialog(this, LanguageTranslator.getString("message.saveSucceed"),
				LanguageTranslator.getString("message.done"), JOptionPane.INFORMATION_MESSAGE);
		this.dispose();
	}

	/**
	 * Has a fixed 98x26 preferred size, unlike the save button, which keeps its natural size.
	 */
	private JButton getBtnQuitter() {
		if (btnQuitter == null) {
			btnQuitter = new JButton();
			btnQuitter.setText(LanguageTranslator.getString("button.quit"));
			btnQuitter.setPreferredSize(new Dimension(98, 26));
			btnQuitter.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Resolves to DialogRSE.dispose, so closing is logged. Nothing is written to
					// BddTransport, and any edited values are lost with the dialog.
					dispose();
				}
			});
		}
		return btnQuitter;
	}

}
