/*
 * Shows a one-row legend of seven activity kinds, each a small bordered colour swatch beside a
 * short translated label. The swatch panels and their colours are static, so initCouleur can
 * colour every swatch without an instance. On first use it loads the colours from
 * TypeActivite.getList() through initParam, then sets each swatch's background and long-name
 * tooltip. The constructor only lays out swatches and labels, so colours and tooltips appear only
 * once initCouleur has been called, before or after construction.
 */
package transpo.system.ui.views;

import fr.bradevio.data.bdd.TypeActivite;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import transpo.system.ui.resources.i18n.LanguageTranslator;

public class PnlLegende extends JPanel {
	/**
	 * Colours per activity, filled by initParam from the keys 1 to 7; a colour stays null if its
	 * key is absent from the list.
	 */
	private static Color CouleurR;
	private static Color CouleurD;
	private static Color CouleurT;
	private static Color CouleurC;
	private static Color CouleurAA;
	private static Color CouleurDE;
	private static Color CouleurINC;
	/**
	 * Set once initParam has run, so initCouleur reads the activity list only on its first call;
	 * later changes to that list are picked up only by calling initParam directly.
	 */
	private static boolean init = false;

	private GridLayout gridLayout1 = new GridLayout();
	private JPanel jPanel1 = new JPanel();
	private JPanel jPanel2 = new JPanel();
	private JPanel jPanel3 = new JPanel();
	private JPanel jPanel4 = new JPanel();
	private JPanel jPanel5 = new JPanel();
	private JPanel jPanel6 = new JPanel();
	private JPanel jPanel7 = new JPanel();

	private static JPanel jPanelC = new JPanel();
	private JLabel jLabel1 = new JLabel();
	private static JPanel jPanelT = new JPanel();
	private JLabel jLabel2 = new JLabel();
	private static JPanel jPanelD = new JPanel();
	private JLabel jLabel3 = new JLabel();
	private static JPanel jPanelR = new JPanel();
	private JLabel jLabel4 = new JLabel();
	private static JPanel jPanelDE = new JPanel();
	private JLabel jLabel5 = new JLabel();
	private static JPanel jPanelAA = new JPanel();
	private static JPanel jPanelINC = new JPanel();
	private JLabel jLabel6 = new JLabel();
	private JLabel jLabel7 = new JLabel();

	public PnlLegende() {
		try {
			// Any exception from the layout code is printed and swallowed, so the constructor
			// still returns a panel, possibly with only some of its cells filled.
			jbInit();
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		// Zero rows lets GridLayout derive the row count from the seven columns, so the seven
		// cells added below sit on a single row.
		gridLayout1.setColumns(7);
		gridLayout1.setRows(0);
		this.setLayout(gridLayout1);
		jLabel1.setText(LanguageTranslator.getString("activity.drivingShort"));

		jPanelC.setBorder(BorderFactory.createLineBorder(Color.black));
		jPanelC.setPreferredSize(new Dimension(15, 15));
		jLabel2.setText(LanguageTranslator.getString("activity.workShort"));
		jPanelT.setBorder(BorderFactory.createLineBorder(Color.black));
		jPanelT.setPreferredSize(new Dimension(15, 15));
		jLabel3.setText(LanguageTranslator
				.getString("activity.availabilityShort"));
		jPanelD.setBorder(BorderFactory.createLineBorder(Color.black));
		jPanelD.setPreferredSize(new Dimension(15, 15));
		jPanelR.setBorder(BorderFactory.createLineBorder(Color.black));
		jPanelR.setPreferredSize(new Dimension(15, 15));
		jLabel4.setText(LanguageTranslator.getString("activity.restShort"));
		jLabel5.setText(LanguageTranslator.getString("activity.crewShort"));
		jPanelDE.setBorder(BorderFactory.createLineBorder(Color.black));
		jPanelDE.setPreferredSize(new Dimension(15, 15));
		jLabel6.setText(LanguageTranslator.getString("activity.otherShort"));
		jLabel7.setText(LanguageTranslator.getString("activity.unknownShort"));
		jPanelAA.setBorder(BorderFactory.createLineBorder(Color.black));
		jPanelINC.setBorder(BorderFactory.createLineBorder(Color.black));
		jPanelAA.setPreferredSize(new Dimension(15, 15));
		jPanelINC.setPreferredSize(new Dimension(15, 15));

		// Cells are added in key order 1 to 7 (C, T, D, R, DE, AA, INC), each holding a swatch
		// followed by its label.
		this.add(jPanel1, null);
		jPanel1.add(jPanelC, null);
		jPanel1.add(jLabel1, null);
		this.add(jPanel2, null);
		jPanel2.add(jPanelT, null);
		jPanel2.add(jLabel2, null);
		this.add(jPanel3, null);
		jPanel3.add(jPanelD, null);
		jPanel3.add(jLabel3, null);
		this.add(jPanel4, null);
		jPanel4.add(jPanelR, null);
		jPanel4.add(jLabel4, null);
		this.add(jPanel5, null);
		jPanel5.add(jPanelDE, null);
		jPanel5.add(jLabel5, null);
		this.add(jPanel6, null);
		jPanel6.add(jPanelAA, null);
		jPanel6.add(jLabel6, null);
		this.add(jPanel7, null);
		jPanel7.add(jPanelINC, null);
		jPanel7.add(jLabel7, null);

	}

	/**
	 * Maps each activity's key to its colour: 1 to C, 2 to T, 3 to D, 4 to R, 5 to DE, 6 to AA and
	 * 7 to INC; any other key is ignored.
	 */
	public static void initParam() {
		final Iterator iterator = TypeActivite.getList().iterator();
		while (iterator.hasNext()) {
			final TypeActivite elt = (TypeActivite) iterator.next();
			switch (elt.getCle()) {
			case 1:
				// C
				CouleurC = new Color(elt.getColor());
				break;
			case 2:
				// T
				CouleurT = new Color(elt.getColor());
				break;
			case 3:
				// D
				CouleurD = new Color(elt.getColor());
				break;
			case 4:
				// R
				CouleurR = new Color(elt.getColor());
				break;
			case 5:
				// DE
				CouleurDE = new Color(elt.getColor());
				break;
			case 6:
				// AA
				CouleurAA = new Color(elt.getColor());
				break;
			case 7:
				// INC
				CouleurINC = new Color(elt.getColor());
			}
		}
		// Set even when some keys were missing, so initCouleur does not look them up again.
		init = true;
	}

	public static void initCouleur() {
		if (init == false) {
			PnlLegende.initParam();
		}
		// A null colour, left by a missing key, makes the swatch inherit its parent's background.
		jPanelR.setBackground(CouleurR);
		jPanelR.setToolTipText(LanguageTranslator.getString("activity.rest"));
		jPanelD.setBackground(CouleurD);
		jPanelD.setToolTipText(LanguageTranslator
				.getString("activity.availability"));
		jPanelT.setBackground(CouleurT);
		jPanelT.setToolTipText(LanguageTranslator.getString("activity.work"));
		jPanelC.setBackground(CouleurC);
		jPanelC.setToolTipText(LanguageTranslator.getString("activity.driving"));
		jPanelDE.setBackground(CouleurDE);
		jPanelDE.setToolTipText(LanguageTranslator.getString("activity.crew"));
		jPanelAA.setBackground(CouleurAA);
		jPanelAA.setToolTipText(LanguageTranslator.getString("activity.other"));
		jPanelINC.setBackground(CouleurINC);
		jPanelINC.setToolTipText(LanguageTranslator
				.getString("activity.unknown"));
	}

}
