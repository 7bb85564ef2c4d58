/*
 * Shows the calibration records of one vehicle, one record at a time, with previous and next
 * buttons and a position-of-total label. A caller picks the vehicle with setVehicle, which clears
 * the inherited load flag, and the next loadData then runs reload to fetch that vehicle's
 * calibration list from Transport.bdd and show the first entry. The constructor builds the whole
 * form through lazy getters, each of which creates its panel or text field once on first request.
 * setEtalonnage is the one place that fills every text field from a record and sets the button
 * states from the 1-based position numeroEtalonnage and the list size. The button handlers depend
 * on those states to stay inside the list.
 */
package transpo.system.ui.views.vehicule;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Pays;
import fr.bradevio.data.bdd.UevCalibration;
import fr.bradevio.data.bdd.Vehicule;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import transpo.system.Transport;
import transpo.system.ui.ViewPanel;
import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * Overrides the ViewPanel contract (loadData, close, getMnemo, getViewName, refresh) and uses the
 * inherited load flag to decide when data must be fetched again.
 */
public class PnlEtalonnage extends ViewPanel{
	
	private static final long	serialVersionUID	= 1L;
	
	/** Véhicule courrant dont on veut voir les infos. */
	private Vehicule					current					= null;
	/**
	 * 1-based position of the displayed record, so the record shown is
	 * listeEtalonnage.get(numeroEtalonnage-1); 0 means the list is empty and nothing is shown. For
	 * a list of 4 records it runs from 1 to 4.
	 */
	private int 						numeroEtalonnage 		= 0;
	
	/**
	 * Calibration records of the current vehicle, filled by reload; it stays null until the first
	 * loadData, so anything that reads it needs reload to have run.
	 */
	private Vector<UevCalibration> 		listeEtalonnage 		= null;
	/**
	 * The enabled state of both navigation buttons is managed by setEtalonnage from the current
	 * position and the list size.
	 */
	private JButton btnPrecedent = null;
	private JButton btnSuivant = null;
	/**
	 * Shows the position-of-total text; it is created directly in initialize rather than by a
	 * getter, so setEtalonnage must not run before initialize.
	 */
	private JLabel lblNumeroEtalonnage = null;
	/**
	 * Outer form holding the type row and the calibrator block; the other panel and field
	 * references below are each filled once by their own getter.
	 */
	private JPanel pnlEtalonnage = null;
	private JPanel pnlType = null;
	private JLabel lblType = null;
	private JTextField txtTypeEtalonnage = null;
	private JPanel pnlEtalonneur = null;
	private JLabel lblNom = null;
	private JTextField txtNom = null;
	private JLabel lblAdresse = null;
	private JTextField txtAdresse = null;
	private JPanel pnlCarte = null;
	private JPanel pnlVehicule = null;
	private JPanel pnlDetail = null;
	private JLabel lblIdentification = null;
	private JTextField txtIdentification = null;
	private JLabel lblEtat = null;
	private JTextField txtEtat = null;
	private JLabel lblTaillPneu = null;
	private JTextField txtPneu = null;
	private JLabel lblRegistration = null;
	private JTextField txtRegistration = null;
	private JLabel lblVitesse = null;
	private JTextField txtVitesse = null;
	private JLabel lblTypeCarte = null;
	private JTextField txtTypeCarte = null;
	private JLabel lblNumeroCarte = null;
	private JTextField txtNumeroCarte = null;
	private JLabel lblPaysCarte = null;
	private JTextField txtPaysCarte = null;
	private JLabel lblExpirationCarte = null;
	private JTextField txtExpirationCarte = null;
	private JPanel pnlNouveauAncien = null;
	private JTextField txtNouveauKM = null;
	private JLabel lblNouveauKM = null;
	private JTextField txtAncienKM = null;
	private JLabel lblAncienKM = null;
	private JLabel lblAncienneDate = null;
	private JTextField txtAncienneDate = null;
	private JLabel lblNouvelleDate = null;
	private JTextField txtNouvelleDate = null;
	private JPanel pnlProchain = null;
	private JLabel lblProchain = null;
	private JTextField txtProchain = null;

	/**
	 * Constructeur.
	 */
	public PnlEtalonnage(){
		super();
		
		// Builds the full component tree now; no data is read until loadData runs after
		// setVehicle.
		initialize();
	}
	@Override
	public void loadData(){
		// The inherited load flag means the database is read only once per vehicle, however often
		// the view is shown, until setVehicle clears the flag again.
		if( !load ){
			reload();
			load = true;
		}
	}
	/** Définit le véhicule dont on veut voir les infos ; les données seront rechargées au prochain affichage. */
	public void setVehicle(Vehicule v){
		// Storing the vehicle and clearing load, rather than reloading at once, defers the
		// database read to the next loadData call.
		this.current = v;
		load = false;
	}
	private void reload() {
		// Needs a vehicle set by setVehicle, since its key is read here to query the calibration
		// list.
		listeEtalonnage = Transport.bdd.getEtalonnage(current.getCleVehicule());
		// With at least one record, start at position 1, which is index 0. Example: 3 records give
		// position 1, the label 1 of 3, previous disabled and next enabled.
		if( listeEtalonnage.size() != 0 ){
			numeroEtalonnage = 1;
			setEtalonnage(listeEtalonnage.get(numeroEtalonnage-1));
		} else {
			// Empty list: position 0 and a null record blank every field, show 0 of 0, and disable
			// both buttons because 0 >= 0 and 0 <= 1.
			numeroEtalonnage = 0;
			setEtalonnage(null);
		}
	}
	/**
	 * This method initializes this
	 */
	private void initialize() {
		// Outer grid: row 0 holds previous (column 0), the counter label (column 1) and next
		// (column 2); row 1 holds the form across all three columns. This constraint is for the
		// form: weighty 1 gives it the spare height, fill NONE keeps it at its preferred size, and
		// NORTH pins it to the top.
		GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
		gridBagConstraints10.gridx = 0;
		gridBagConstraints10.weightx = 1.0D;
		gridBagConstraints10.weighty = 1.0D;
		gridBagConstraints10.gridwidth = 3;
		gridBagConstraints10.fill = GridBagConstraints.NONE;
		gridBagConstraints10.insets = new Insets(5, 5, 5, 5);
		gridBagConstraints10.anchor = GridBagConstraints.NORTH;
		gridBagConstraints10.gridy = 1;
		// The counter label gets the middle column of row 0, between the two buttons.
		GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
		gridBagConstraints21.gridx = 1;
		gridBagConstraints21.weightx = 1.0D;
		gridBagConstraints21.weighty = 0.0D;
		gridBagConstraints21.insets = new Insets(15, 0, 15, 0);
		gridBagConstraints21.gridy = 0;
		lblNumeroEtalonnage = new JLabel();
		
		GridBagConstraints gridBagConstraints26 = new GridBagConstraints();
		gridBagConstraints26.gridx = 2;
		gridBagConstraints26.weightx = 1.0D;
		gridBagConstraints26.weighty = 0.0D;
		gridBagConstraints26.insets = new Insets(15, 0, 15, 0);
		gridBagConstraints26.gridy = 0;
		GridBagConstraints gridBagConstraints25 = new GridBagConstraints();
		gridBagConstraints25.gridx = 0;
		gridBagConstraints25.fill = GridBagConstraints.NONE;
		gridBagConstraints25.weightx = 1.0D;
		gridBagConstraints25.weighty = 0.0D;
		gridBagConstraints25.insets = new Insets(15, 0, 15, 0);
		gridBagConstraints25.gridy = 0;
		this.setLayout(new GridBagLayout());
		this.setLocation(new Point(0, 0));
		this.setPreferredSize(new Dimension(0, 0));
		this.setSize(new Dimension(650, 500));
		// Calling the button getters here creates the buttons and attaches their listeners before
		// any record is shown.
		this.add(getBtnPrecedent(), gridBagConstraints25);
		this.add(getBtnSuivant(), gridBagConstraints26);
		this.add(lblNumeroEtalonnage, gridBagConstraints21);
		this.add(getPnlEtalonnage(), gridBagConstraints10);
	}

	@Override
	public void close() {
	}

	@Override
	public String getMnemo() {
		// No mnemonic is supplied for this view.
		return null;
	}

	@Override
	public String getViewName() {
		// The view title comes from the translation resources.
		return LanguageTranslator.getString("vehicle.calibration");
	}

	/**
	 * Does nothing; displayed data changes only through loadData after setVehicle, or through the
	 * navigation buttons.
	 */
	@Override
	public void refresh() {
	}
	/**
	 * This method initializes btnPrecedent	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnPrecedent() {
		// Created on first call and reused afterwards, like every getter in this class;
		// setEtalonnage relies on receiving the same instance each time to enable or disable it.
		if (btnPrecedent == null) {
			btnPrecedent = new JButton();
			btnPrecedent.setText("<");
			btnPrecedent.addActionListener(new ActionListener() {
	
							public void actionPerformed(ActionEvent e) {
								// Steps back one position and shows index position-1; for example,
								// at position 3 a press gives position 2 and shows get(1). Nothing
								// here stops the position from going below 1; that rests on
								// setEtalonnage disabling this button at position 1.
								numeroEtalonnage--;
								setEtalonnage(listeEtalonnage.get( numeroEtalonnage-1 ));
							}
			});
		}
		return btnPrecedent;
	}
	/**
	 * This method initializes btnSuivant	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnSuivant() {
		if (btnSuivant == null) {
			btnSuivant = new JButton();
			btnSuivant.setText(">");
			btnSuivant.addActionListener(new ActionListener() {
	
							public void actionPerformed(ActionEvent e) {
								// Steps forward one position; at position 2 of 3 a press gives
								// position 3 and shows get(2), after which setEtalonnage disables
								// next because 3 >= 3.
								numeroEtalonnage++;
								setEtalonnage(listeEtalonnage.get( numeroEtalonnage-1 ));
							}
			});
		}
		return btnSuivant;
	}
	/**
	 * This method initializes pnlEtalonnage	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnlEtalonnage() {
		if (pnlEtalonnage == null) {
			// Two stacked rows: the type row (weighty 0, keeps its height) above the calibrator
			// block (weighty 1, takes the remaining height), both stretched with fill BOTH and
			// inset 10 pixels on each side.
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.gridx = 0;
			gridBagConstraints8.weightx = 1.0D;
			gridBagConstraints8.weighty = 1.0D;
			gridBagConstraints8.fill = GridBagConstraints.BOTH;
			gridBagConstraints8.insets = new Insets(0, 10, 5, 10);
			gridBagConstraints8.gridy = 1;
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.gridx = 0;
			gridBagConstraints9.weightx = 1.0D;
			gridBagConstraints9.weighty = 0.0D;
			gridBagConstraints9.fill = GridBagConstraints.BOTH;
			gridBagConstraints9.insets = new Insets(5, 10, 5, 10);
			gridBagConstraints9.gridy = 0;
			pnlEtalonnage = new JPanel();
			pnlEtalonnage.setLayout(new GridBagLayout());
			// Preferred size 600x400; because the outer grid uses fill NONE for this panel, the
			// form keeps this size instead of stretching with the view.
			pnlEtalonnage.setPreferredSize(new Dimension(600, 400));
			pnlEtalonnage.add(getPnlType(), gridBagConstraints9);
			pnlEtalonnage.add(getPnlEtalonneur(), gridBagConstraints8);
		}
		return pnlEtalonnage;
	}
	/**
	 * This method initializes pnlType	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnlType() {
		if (pnlType == null) {
			// The type field sits in column 1 with weightx 1 and stretches horizontally, while the
			// label in column 0 keeps its natural size.
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints11.gridy = 0;
			gridBagConstraints11.weightx = 1.0D;
			gridBagConstraints11.weighty = 1.0D;
			gridBagConstraints11.gridx = 1;
			GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
			gridBagConstraints14.gridx = 0;
			gridBagConstraints14.gridy = 0;
			lblType = new JLabel();
			lblType.setText(LanguageTranslator.getString("vehicle.calibration.type"));
			pnlType = new JPanel();
			pnlType.setLayout(new GridBagLayout());
			pnlType.add(lblType, gridBagConstraints14);
			pnlType.add(getTxtTypeEtalonnage(), gridBagConstraints11);
		}
		return pnlType;
	}
	/**
	 * This method initializes txtTypeEtalonnage	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtTypeEtalonnage() {
		if (txtTypeEtalonnage == null) {
			txtTypeEtalonnage = new JTextField();
		}
		return txtTypeEtalonnage;
	}
	/**
	 * This method initializes pnlEtalonneur	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnlEtalonneur() {
		if (pnlEtalonneur == null) {
			// Row 0 holds name and address as two label/field pairs across columns 0 to 3. Rows 1,
			// 2 and 3 hold the three titled sub-panels, each spanning all four columns and sharing
			// the extra height through weighty 1.
			GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
			gridBagConstraints21.gridx = 0;
			gridBagConstraints21.fill = GridBagConstraints.BOTH;
			gridBagConstraints21.weightx = 1.0D;
			gridBagConstraints21.weighty = 1.0D;
			gridBagConstraints21.gridwidth = 4;
			gridBagConstraints21.insets = new Insets(0, 10, 0, 10);
			gridBagConstraints21.gridy = 3;
			GridBagConstraints gridBagConstraints20 = new GridBagConstraints();
			gridBagConstraints20.gridx = 0;
			gridBagConstraints20.weightx = 1.0D;
			gridBagConstraints20.weighty = 1.0D;
			gridBagConstraints20.gridwidth = 4;
			gridBagConstraints20.fill = GridBagConstraints.BOTH;
			gridBagConstraints20.insets = new Insets(10, 10, 10, 10);
			gridBagConstraints20.gridy = 2;
			GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
			gridBagConstraints19.gridx = 0;
			gridBagConstraints19.fill = GridBagConstraints.BOTH;
			gridBagConstraints19.weightx = 1.0D;
			gridBagConstraints19.weighty = 1.0D;
			gridBagConstraints19.gridwidth = 4;
			gridBagConstraints19.insets = new Insets(10, 10, 10, 10);
			gridBagConstraints19.gridy = 1;
			GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
			gridBagConstraints18.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints18.gridy = 0;
			gridBagConstraints18.weightx = 1.0D;
			gridBagConstraints18.gridx = 3;
			GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
			gridBagConstraints17.gridx = 2;
			gridBagConstraints17.insets = new Insets(0, 10, 0, 10);
			gridBagConstraints17.gridy = 0;
			lblAdresse = new JLabel();
			lblAdresse.setText(LanguageTranslator.getString("generics.address"));
			GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
			gridBagConstraints16.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints16.gridy = 0;
			gridBagConstraints16.weightx = 1.0D;
			gridBagConstraints16.gridx = 1;
			GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
			gridBagConstraints15.gridx = 0;
			gridBagConstraints15.insets = new Insets(0, 10, 0, 10);
			gridBagConstraints15.gridy = 0;
			lblNom = new JLabel();
			lblNom.setText(LanguageTranslator.getString("generics.name"));
			pnlEtalonneur = new JPanel();
			pnlEtalonneur.setLayout(new GridBagLayout());
			pnlEtalonneur.setPreferredSize(new Dimension(500, 350));
			pnlEtalonneur.add(lblNom, gridBagConstraints15);
			pnlEtalonneur.add(getTxtNom(), gridBagConstraints16);
			pnlEtalonneur.add(lblAdresse, gridBagConstraints17);
			pnlEtalonneur.add(getTxtAdresse(), gridBagConstraints18);
			pnlEtalonneur.add(getPnlCarte(), gridBagConstraints19);
			pnlEtalonneur.add(getPnlVehicule(), gridBagConstraints20);
			pnlEtalonneur.add(getPnlDetail(), gridBagConstraints21);
		}
		return pnlEtalonneur;
	}
	/**
	 * This method initializes txtNom	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtNom() {
		if (txtNom == null) {
			txtNom = new JTextField();
		}
		return txtNom;
	}
	/**
	 * This method initializes txtAdresse	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtAdresse() {
		if (txtAdresse == null) {
			txtAdresse = new JTextField();
		}
		return txtAdresse;
	}
	/**
	 * This method initializes pnlCarte	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnlCarte() {
		if (pnlCarte == null) {
			// Two label/field pairs per row over four columns: labels get weightx 0.2 and fields
			// 1.0, so fields take most of the width. Rows are identification and country (0),
			// registration and tyre size (1), and authorized speed alone (2).
			GridBagConstraints gridBagConstraints28 = new GridBagConstraints();
			gridBagConstraints28.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints28.gridy = 2;
			gridBagConstraints28.weightx = 1.0D;
			gridBagConstraints28.gridx = 1;
			GridBagConstraints gridBagConstraints27 = new GridBagConstraints();
			gridBagConstraints27.gridx = 0;
			gridBagConstraints27.weightx = 0.2D;
			gridBagConstraints27.gridy = 2;
			lblVitesse = new JLabel();
			lblVitesse.setText(LanguageTranslator.getString("vehicle.authorizedSpeed"));
			GridBagConstraints gridBagConstraints26 = new GridBagConstraints();
			gridBagConstraints26.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints26.gridy = 1;
			gridBagConstraints26.weightx = 1.0D;
			gridBagConstraints26.gridx = 1;
			GridBagConstraints gridBagConstraints25 = new GridBagConstraints();
			gridBagConstraints25.gridx = 0;
			gridBagConstraints25.weightx = 0.2D;
			gridBagConstraints25.gridy = 1;
			lblRegistration = new JLabel();
			lblRegistration.setText(LanguageTranslator.getString("vehicle.enreg."));
			GridBagConstraints gridBagConstraints24 = new GridBagConstraints();
			gridBagConstraints24.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints24.gridy = 1;
			gridBagConstraints24.weightx = 1.0D;
			gridBagConstraints24.gridx = 3;
			GridBagConstraints gridBagConstraints23 = new GridBagConstraints();
			gridBagConstraints23.gridx = 2;
			gridBagConstraints23.weightx = 0.2D;
			gridBagConstraints23.gridy = 1;
			lblTaillPneu = new JLabel();
			lblTaillPneu.setText(LanguageTranslator.getString("vehicle.tyre"));
			GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
			gridBagConstraints22.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints22.gridy = 0;
			gridBagConstraints22.weightx = 1.0D;
			gridBagConstraints22.gridx = 3;
			GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
			gridBagConstraints12.gridx = 2;
			gridBagConstraints12.weightx = 0.2D;
			gridBagConstraints12.gridy = 0;
			lblEtat = new JLabel();
			lblEtat.setText(LanguageTranslator.getString("generics.country"));
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints7.gridy = 0;
			gridBagConstraints7.weightx = 1.0D;
			gridBagConstraints7.gridx = 1;
			GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
			gridBagConstraints13.gridx = 0;
			gridBagConstraints13.weightx = 0.2D;
			gridBagConstraints13.gridy = 0;
			lblIdentification = new JLabel();
			lblIdentification.setText(LanguageTranslator.getString("vehicle.identification"));
			pnlCarte = new JPanel();
			pnlCarte.setLayout(new GridBagLayout());
			// Titled border with a bold 12-point Dialog font in dark grey; the two other titled
			// sub-panels use the same style with their own titles.
			pnlCarte.setBorder(BorderFactory.createTitledBorder(null, LanguageTranslator.getString("vehicle.information"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			pnlCarte.add(lblIdentification, gridBagConstraints13);
			pnlCarte.add(getTxtIdentification(), gridBagConstraints7);
			pnlCarte.add(lblEtat, gridBagConstraints12);
			pnlCarte.add(getTxtEtat(), gridBagConstraints22);
			pnlCarte.add(lblTaillPneu, gridBagConstraints23);
			pnlCarte.add(getTxtPneu(), gridBagConstraints24);
			pnlCarte.add(lblRegistration, gridBagConstraints25);
			pnlCarte.add(getTxtRegistration(), gridBagConstraints26);
			pnlCarte.add(lblVitesse, gridBagConstraints27);
			pnlCarte.add(getTxtVitesse(), gridBagConstraints28);
		}
		return pnlCarte;
	}
	/**
	 * This method initializes pnlVehicule	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnlVehicule() {
		if (pnlVehicule == null) {
			// Same four-column label/field pattern for card data: card type and card number in row
			// 0, card country and expiry in row 1.
			GridBagConstraints gridBagConstraints36 = new GridBagConstraints();
			gridBagConstraints36.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints36.gridy = 1;
			gridBagConstraints36.weightx = 1.0D;
			gridBagConstraints36.gridx = 3;
			GridBagConstraints gridBagConstraints35 = new GridBagConstraints();
			gridBagConstraints35.gridx = 2;
			gridBagConstraints35.weightx = 0.2D;
			gridBagConstraints35.gridy = 1;
			lblExpirationCarte = new JLabel();
			lblExpirationCarte.setText(LanguageTranslator.getString("generics.expiry"));
			GridBagConstraints gridBagConstraints34 = new GridBagConstraints();
			gridBagConstraints34.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints34.gridy = 1;
			gridBagConstraints34.weightx = 1.0D;
			gridBagConstraints34.weighty = 0.0D;
			gridBagConstraints34.gridx = 1;
			GridBagConstraints gridBagConstraints33 = new GridBagConstraints();
			gridBagConstraints33.gridx = 0;
			gridBagConstraints33.weightx = 0.2D;
			gridBagConstraints33.gridy = 1;
			lblPaysCarte = new JLabel();
			lblPaysCarte.setText(LanguageTranslator.getString("generics.country"));
			GridBagConstraints gridBagConstraints32 = new GridBagConstraints();
			gridBagConstraints32.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints32.gridy = 0;
			gridBagConstraints32.weightx = 1.0D;
			gridBagConstraints32.gridx = 3;
			GridBagConstraints gridBagConstraints31 = new GridBagConstraints();
			gridBagConstraints31.gridx = 2;
			gridBagConstraints31.weightx = 0.2D;
			gridBagConstraints31.gridy = 0;
			lblNumeroCarte = new JLabel();
			lblNumeroCarte.setText(LanguageTranslator.getString("generics.cardNumber"));
			GridBagConstraints gridBagConstraints30 = new GridBagConstraints();
			gridBagConstraints30.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints30.gridy = 0;
			gridBagConstraints30.weightx = 1.0D;
			gridBagConstraints30.weighty = 0.0D;
			gridBagConstraints30.gridx = 1;
			GridBagConstraints gridBagConstraints29 = new GridBagConstraints();
			gridBagConstraints29.gridx = 0;
			gridBagConstraints29.weightx = 0.2D;
			gridBagConstraints29.gridy = 0;
			lblTypeCarte = new JLabel();
			lblTypeCarte.setText(LanguageTranslator.getString("card.type"));
			pnlVehicule = new JPanel();
			pnlVehicule.setLayout(new GridBagLayout());
			pnlVehicule.setBorder(BorderFactory.createTitledBorder(null, LanguageTranslator.getString("vehicle.card.information"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			pnlVehicule.add(lblTypeCarte, gridBagConstraints29);
			pnlVehicule.add(getTxtTypeCarte(), gridBagConstraints30);
			pnlVehicule.add(lblNumeroCarte, gridBagConstraints31);
			pnlVehicule.add(getTxtNumeroCarte(), gridBagConstraints32);
			pnlVehicule.add(lblPaysCarte, gridBagConstraints33);
			pnlVehicule.add(getTxtPaysCarte(), gridBagConstraints34);
			pnlVehicule.add(lblExpirationCarte, gridBagConstraints35);
			pnlVehicule.add(getTxtExpirationCarte(), gridBagConstraints36);
		}
		return pnlVehicule;
	}
	/**
	 * This method initializes pnlDetail	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnlDetail() {
		if (pnlDetail == null) {
			// Stacks the old/new readings panel (row 0) above the next-calibration panel (row 1),
			// both filling their cells and sharing the space evenly.
			GridBagConstraints gridBagConstraints43 = new GridBagConstraints();
			gridBagConstraints43.gridx = 0;
			gridBagConstraints43.weighty = 1.0;
			gridBagConstraints43.weightx = 1.0;
			gridBagConstraints43.fill = GridBagConstraints.BOTH;
			gridBagConstraints43.gridy = 1;
			GridBagConstraints gridBagConstraints42 = new GridBagConstraints();
			gridBagConstraints42.gridx = 0;
			gridBagConstraints42.fill = GridBagConstraints.BOTH;
			gridBagConstraints42.weightx = 1.0D;
			gridBagConstraints42.weighty = 1.0D;
			gridBagConstraints42.gridy = 0;
			pnlDetail = new JPanel();
			pnlDetail.setLayout(new GridBagLayout());
			pnlDetail.setBorder(BorderFactory.createTitledBorder(null, LanguageTranslator.getString("vehicle.calibration.information"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			pnlDetail.add(getPnlNouveauAncien(), gridBagConstraints42);
			pnlDetail.add(getPnlProchain(), gridBagConstraints43);
		}
		return pnlDetail;
	}
	/**
	 * This method initializes txtIdentification	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtIdentification() {
		if (txtIdentification == null) {
			txtIdentification = new JTextField();
		}
		return txtIdentification;
	}
	/**
	 * This method initializes txtEtat	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtEtat() {
		if (txtEtat == null) {
			txtEtat = new JTextField();
		}
		return txtEtat;
	}
	/**
	 * This method initializes txtPneu	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtPneu() {
		if (txtPneu == null) {
			txtPneu = new JTextField();
		}
		return txtPneu;
	}
	/**
	 * This method initializes txtRegistration	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtRegistration() {
		if (txtRegistration == null) {
			txtRegistration = new JTextField();
		}
		return txtRegistration;
	}
	/**
	 * This method initializes txtVitesse	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtVitesse() {
		if (txtVitesse == null) {
			txtVitesse = new JTextField();
		}
		return txtVitesse;
	}
	/**
	 * This method initializes txtTypeCarte	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtTypeCarte() {
		if (txtTypeCarte == null) {
			txtTypeCarte = new JTextField();
		}
		return txtTypeCarte;
	}
	/**
	 * This method initializes txtNumeroCarte	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtNumeroCarte() {
		if (txtNumeroCarte == null) {
			txtNumeroCarte = new JTextField();
		}
		return txtNumeroCarte;
	}
	/**
	 * This method initializes txtPaysCarte	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtPaysCarte() {
		if (txtPaysCarte == null) {
			txtPaysCarte = new JTextField();
		}
		return txtPaysCarte;
	}
	/**
	 * This method initializes txtExpirationCarte	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtExpirationCarte() {
		if (txtExpirationCarte == null) {
			txtExpirationCarte = new JTextField();
		}
		return txtExpirationCarte;
	}
	/**
	 * This method initializes pnlNouveauAncien	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnlNouveauAncien() {
		if (pnlNouveauAncien == null) {
			// Old values sit in columns 0 and 1 and new values in columns 2 and 3: kilometres in
			// row 0, dates in row 1, with each field stretched horizontally.
			GridBagConstraints gridBagConstraints53 = new GridBagConstraints();
			gridBagConstraints53.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints53.gridy = 1;
			gridBagConstraints53.weightx = 1.0D;
			gridBagConstraints53.gridx = 3;
			GridBagConstraints gridBagConstraints52 = new GridBagConstraints();
			gridBagConstraints52.gridx = 2;
			gridBagConstraints52.gridy = 1;
			lblNouvelleDate = new JLabel();
			lblNouvelleDate.setText(LanguageTranslator.getString("vehicle.calibration.newDate"));
			GridBagConstraints gridBagConstraints51 = new GridBagConstraints();
			gridBagConstraints51.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints51.gridy = 1;
			gridBagConstraints51.weightx = 1.0D;
			gridBagConstraints51.gridx = 1;
			GridBagConstraints gridBagConstraints50 = new GridBagConstraints();
			gridBagConstraints50.gridx = 0;
			gridBagConstraints50.gridy = 1;
			lblAncienneDate = new JLabel();
			lblAncienneDate.setText(LanguageTranslator.getString("vehicle.calibration.oldDate"));
			GridBagConstraints gridBagConstraints49 = new GridBagConstraints();
			gridBagConstraints49.gridx = 0;
			gridBagConstraints49.gridy = 0;
			lblAncienKM = new JLabel();
			lblAncienKM.setText(LanguageTranslator.getString("vehicle.calibration.oldKm"));
			GridBagConstraints gridBagConstraints48 = new GridBagConstraints();
			gridBagConstraints48.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints48.gridy = 0;
			gridBagConstraints48.weightx = 1.0D;
			gridBagConstraints48.gridx = 1;
			GridBagConstraints gridBagConstraints47 = new GridBagConstraints();
			gridBagConstraints47.gridx = 2;
			gridBagConstraints47.gridy = 0;
			lblNouveauKM = new JLabel();
			lblNouveauKM.setText(LanguageTranslator.getString("vehicle.calibration.newKm"));
			GridBagConstraints gridBagConstraints46 = new GridBagConstraints();
			gridBagConstraints46.fill = GridBagConstraints.BOTH;
			gridBagConstraints46.weighty = 0.0D;
			gridBagConstraints46.gridx = 3;
			gridBagConstraints46.weightx = 1.0D;
			pnlNouveauAncien = new JPanel();
			pnlNouveauAncien.setLayout(new GridBagLayout());
			pnlNouveauAncien.add(getTxtNouveauKM(), gridBagConstraints46);
			pnlNouveauAncien.add(lblNouveauKM, gridBagConstraints47);
			pnlNouveauAncien.add(getTxtAncienKM(), gridBagConstraints48);
			pnlNouveauAncien.add(lblAncienKM, gridBagConstraints49);
			pnlNouveauAncien.add(lblAncienneDate, gridBagConstraints50);
			pnlNouveauAncien.add(getTxtAncienneDate(), gridBagConstraints51);
			pnlNouveauAncien.add(lblNouvelleDate, gridBagConstraints52);
			pnlNouveauAncien.add(getTxtNouvelleDate(), gridBagConstraints53);
		}
		return pnlNouveauAncien;
	}
	/**
	 * This method initializes txtNouveauKM	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtNouveauKM() {
		if (txtNouveauKM == null) {
			txtNouveauKM = new JTextField();
		}
		return txtNouveauKM;
	}
	/**
	 * This method initializes txtAncienKM	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtAncienKM() {
		if (txtAncienKM == null) {
			txtAncienKM = new JTextField();
		}
		return txtAncienKM;
	}
	/**
	 * This method initializes txtAncienneDate	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtAncienneDate() {
		if (txtAncienneDate == null) {
			txtAncienneDate = new JTextField();
		}
		return txtAncienneDate;
	}
	/**
	 * This method initializes txtNouvelleDate	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtNouvelleDate() {
		if (txtNouvelleDate == null) {
			txtNouvelleDate = new JTextField();
		}
		return txtNouvelleDate;
	}
	/**
	 * This method initializes pnlProchain	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnlProchain() {
		if (pnlProchain == null) {
			// Label in column 0 with fill NONE and the next-calibration date field in column 1
			// stretched horizontally; both columns have weightx 1.
			GridBagConstraints gridBagConstraints56 = new GridBagConstraints();
			gridBagConstraints56.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints56.gridy = 0;
			gridBagConstraints56.weightx = 1.0D;
			gridBagConstraints56.weighty = 1.0D;
			gridBagConstraints56.gridx = 1;
			GridBagConstraints gridBagConstraints55 = new GridBagConstraints();
			gridBagConstraints55.gridx = 0;
			gridBagConstraints55.weighty = 0.0D;
			gridBagConstraints55.weightx = 1.0;
			gridBagConstraints55.fill = GridBagConstraints.NONE;
			gridBagConstraints55.gridy = 0;
			lblProchain = new JLabel();
			lblProchain.setText(LanguageTranslator.getString("vehicle.calibration.nextCalibration"));
			pnlProchain = new JPanel();
			pnlProchain.setLayout(new GridBagLayout());
			pnlProchain.add(lblProchain, gridBagConstraints55);
			pnlProchain.add(getTxtProchain(), gridBagConstraints56);
		}
		return pnlProchain;
	}
	/**
	 * This method initializes txtProchain	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtProchain() {
		if (txtProchain == null) {
			txtProchain = new JTextField();
		}
		return txtProchain;
	}
	/**
	 * The parameter current is the calibration record to show and hides the vehicle field of the
	 * same name inside this method. Button states come from numeroEtalonnage and the list size, so
	 * callers must set the position before calling, and listeEtalonnage must already be loaded.
	 */
	private void setEtalonnage(UevCalibration current) {
		// Next is enabled only while a later record exists: position 2 of 3 enables it, 3 of 3
		// disables it.
		if( numeroEtalonnage >= listeEtalonnage.size() ){
			getBtnSuivant().setEnabled(false);
		} else {
			getBtnSuivant().setEnabled(true);
		}
		// Previous is enabled only from position 2 on; position 1, and position 0 for an empty
		// list, disable it.
		if( numeroEtalonnage <= 1 ){
			getBtnPrecedent().setEnabled(false);
		} else {
			getBtnPrecedent().setEnabled(true);
		}
		// Example: position 2 of 5 records gives the text 2, then the translated generics.of word,
		// then 5.
		lblNumeroEtalonnage.setText(numeroEtalonnage+" "+LanguageTranslator.getString("generics.of")+" "+listeEtalonnage.size());
		// btnSuivant is used directly; it already exists because getBtnSuivant ran in initialize
		// and again just above.
		if( numeroEtalonnage == listeEtalonnage.size() ){
			btnSuivant.setEnabled(false);
		}
		// Every field is blanked when the record is null. The type text is looked up by index in
		// UevCalibration.LIBELLE_TYPE, so getTypeEtalonnage must lie within that array.
		getTxtTypeEtalonnage().setText(current==null?"":UevCalibration.LIBELLE_TYPE[current.getTypeEtalonnage()]);
		getTxtNom().setText(current==null?"":current.getNom());
		getTxtAdresse().setText(current==null?"":current.getAdresse());
		getTxtIdentification().setText(current==null?"":current.getIdentificationVehicule());
		// Country text is column 1 of the Pays.LIBELLE row for the country key, followed by the
		// key in parentheses; key 7, for example, gives that label then (7).
		getTxtEtat().setText(current==null?"":Pays.LIBELLE[current.getClePays()][1]+" ("+current.getClePays()+")");
		getTxtRegistration().setText(current==null?"":current.getEnregistrementVehicule());
		getTxtPneu().setText(current==null?"":current.getTyreSize());
		// Numeric values are shown with String.valueOf, without any unit or formatting.
		getTxtVitesse().setText(current==null?"":String.valueOf(current.getAuthorizedSpeed()));
		// The card type text is looked up by index in UevCalibration.LIBELLE_TYPE_EQUIPEMENT, so
		// getTypeCarte must lie within that array.
		getTxtTypeCarte().setText(current==null?"":UevCalibration.LIBELLE_TYPE_EQUIPEMENT[current.getTypeCarte()]);
		getTxtNumeroCarte().setText(current==null?"":current.getNumeroCarte());
		// Built from the same getClePays key as the country field above, so both fields show the
		// same text.
		getTxtPaysCarte().setText(current==null?"":Pays.LIBELLE[current.getClePays()][1]+" ("+current.getClePays()+")");
		getTxtExpirationCarte().setText(current==null?"":current.getExpirationCarte());
		getTxtNouveauKM().setText(current==null?"":String.valueOf(current.getNouveauKM()));
		getTxtAncienKM().setText(current==null?"":String.valueOf(current.getAncienKM()));
		// Database dates are converted for display by ConversionTime.dateFromBDDToFrance with both
		// flags false; the same call formats the old date and the next calibration date below.
		getTxtNouvelleDate().setText(current==null?"":ConversionTime.dateFromBDDToFrance(current.getNouvelleDate(), false, false));
		getTxtAncienneDate().setText(current==null?"":ConversionTime.dateFromBDDToFrance(current.getAncienneDate(), false, false));
		getTxtProchain().setText(current==null?"":ConversionTime.dateFromBDDToFrance(current.getProchainEtalonnage(), false, false));
	}

}
