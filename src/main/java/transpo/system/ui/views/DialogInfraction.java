/*
 * Starts the offence calculation for one agency and driver filter, optionally first deleting
 * existing offences from a chosen date up to today. The agency combo drives the driver combo, and
 * two check boxes choose between original and updated data, mirroring each other on every click.
 * The date field is filled only through a calendar helper and is cleared whenever "last
 * calculation" is ticked. The date panel is shown only when the session may modify the INFRACTION
 * data. Pressing calculate may ask for a reset, then hands the driver list to
 * CalculInfractionPrincipal, starts it and closes the dialog.
 */
package transpo.system.ui.views;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.connexion.TimsSession;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Offence;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

import transport.offence.CalculInfractionPrincipal;

public class DialogInfraction extends JDialog {
	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JButton btnCalculer = null;
	private JButton btnQuitter = null;
	private JPanel pnlFiltre = null;
	private JPanel pnlChoix = null;
	private JCheckBox cbBrut = null;
	private JCheckBox cbModifie = null;
	private JCheckBox cbDernierCalcul = null;
	private JLabel lblAgence = null;
	private JComboBox cbAgence = null;
	private JPanel pnlDate = null;
	private JTextField txtDate = null;
	private JLabel lblDate = null;
	private JComboBox cbDriver = null;
	private JLabel lblDriver = null;

    public void dispose() {
		TimsLogger.verbose("#DialogInfraction.dispose()#");
		super.dispose();
	}
	
	public DialogInfraction(Frame owner) {
		super(owner);
		TimsLogger.verbose("#DialogInfraction()#");
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
        this.setTitle( LanguageTranslator.getString("offence.calculation") );
        this.setBounds(new Rectangle(0, 0, 400, 220));
        this.setContentPane(getJContentPane());
        this.setLocationRelativeTo( getParent() );
		// The driver combo has no model until this runs, so it must follow construction of the
		// agency combo. Running it here fills the drivers for the agency selected by default.
		setConducteur();		
        TimsSession.getInstance().addVisit(getClass().getName());
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// Row 0 holds the filter panel across both columns, taking all spare space. Row 1 holds
		// the choice panel across both columns, stretched horizontally. Row 2 puts quit in column
		// 0 and calculate in column 1.
		if (jContentPane == null) {
		    GridBagConstraints gridBagConstraints31 = new GridBagConstraints();
		    gridBagConstraints31.gridx = 0;
		    gridBagConstraints31.weightx = 0.0D;
		    gridBagConstraints31.weighty = 0.0D;
		    gridBagConstraints31.fill = GridBagConstraints.HORIZONTAL;
		    gridBagConstraints31.gridwidth = 2;
		    gridBagConstraints31.insets = new Insets(5, 0, 5, 0);
		    gridBagConstraints31.gridy = 1;
		    GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
		    gridBagConstraints11.gridx = 0;
		    gridBagConstraints11.ipadx = 0;
		    gridBagConstraints11.ipady = 0;
		    gridBagConstraints11.weightx = 1.0D;
		    gridBagConstraints11.weighty = 1.0D;
		    gridBagConstraints11.fill = GridBagConstraints.BOTH;
		    gridBagConstraints11.gridwidth = 2;
		    gridBagConstraints11.gridy = 0;
		    GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		    gridBagConstraints1.gridx = 0;
		    gridBagConstraints1.weightx = 1.0D;
		    gridBagConstraints1.weighty = 0.0D;
		    gridBagConstraints1.gridy = 2;
		    GridBagConstraints gridBagConstraints = new GridBagConstraints();
		    gridBagConstraints.gridx = 1;
		    gridBagConstraints.weighty = 0.0D;
		    gridBagConstraints.weightx = 1.0D;
		    gridBagConstraints.insets = new Insets(5, 0, 5, 0);
		    gridBagConstraints.gridy = 2;
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
		    jContentPane.add(getBtnCalculer(), gridBagConstraints);
	        jContentPane.add(getBtnQuitter(), gridBagConstraints1);
	        jContentPane.add(getPnlFiltre(), gridBagConstraints11);
	        jContentPane.add(getPnlChoix(), gridBagConstraints31); 

	        
		}
		return jContentPane;
	}

	/**
	 * This method initializes btnCalculer	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnCalculer() {
		if (btnCalculer == null) {
			btnCalculer = new JButton();
			btnCalculer.setText( LanguageTranslator.getString("button.calculation") );
			btnCalculer.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
				        // Every exit path below calls endOperation with the same label, so the
				        // timing started here is always closed.
				        Transport.ps.startOperation();
				        // The calculation is always keyed by today's date in yyyy-MM-dd form,
				        // whatever date the reset used.
				        String dateJour = ConversionTime.dateToString(new Date(),"yyyy-MM-dd");
				        // A reset is attempted only when a start date was chosen. Only a Cancel
				        // answer in raz stops the calculation; No skips the deletion but still
				        // calculates.
				        if (!getTxtDate().getText().equals("") && !raz()) {
				            Transport.ps.endOperation(PerformanceScanner.UPDATE, "offence calculation");
				            return;
				        }            
				        try {
				            int cleAgence = (((ComboBoxModel)getCbAgence().getModel()).getSelectedCle());
				            int cleConducteur = (((ComboBoxModel)getCbDriver().getModel()).getSelectedCle());
				            // Both keys come from the combo models' selected entries, so the
				            // driver list matches the current agency and driver filter.
				            Vector<Conducteur> listeConducteur = Transport.bdd.getConducteurListInfraction(cleAgence,cleConducteur);
				            // The mode flag is 1 when the original-data box is ticked and -1
				            // otherwise; the updated-data box is not read here, relying on the two
				            // boxes being kept opposite.
				            CalculInfractionPrincipal cip = new CalculInfractionPrincipal(dateJour, listeConducteur, (getCbBrut().isSelected())? 1 : -1);
				            cip.start();
				            // The dialog closes right after start returns, whatever the
				            // calculation is still doing.
				            dispose();
				        } catch(Exception ex) {
				            Transport.ps.endOperation(PerformanceScanner.UPDATE, "offence calculation");
				            System.err.println("calcul infraction erreur"+ex);
				        }
				        Transport.ps.endOperation(PerformanceScanner.UPDATE, "offence calculation");
					}
				}
			);
		}
		return btnCalculer;
	}

	private boolean raz() {
		// The Yes/No/Cancel dialog returns YES_OPTION, NO_OPTION, CANCEL_OPTION, or CLOSED_OPTION
		// when dismissed with the window's close button.
		int reponse = JOptionPane.showConfirmDialog(this, "Voulez-vous vraiment supprimer les infractions depuis le " + getTxtDate().getText() + " ?");
		// On Yes, the offences for the agency and driver keys are deleted between the chosen date
		// and today, and the drivers' offence date is set back to that start date; both calls use
		// the original-data flag.
		if( reponse == JOptionPane.YES_OPTION ) {
			int cleAgence = (((ComboBoxModel)getCbAgence().getModel()).getSelectedCle());
			int cleConducteur = (((ComboBoxModel)getCbDriver().getModel()).getSelectedCle());
	    	String begin = ConversionTime.dateFromFranceToBDD(getTxtDate().getText(), false);
	    	String end = ConversionTime.dateToString(new Date(),"yyyy-MM-dd");
			Offence.delete(cleAgence,cleConducteur,begin,end, getCbBrut().isSelected());
			Transport.bdd.updateDriverOffenceDate(begin, cleAgence, cleConducteur, getCbBrut().isSelected());
		} else if( reponse == JOptionPane.CANCEL_OPTION ) {
			return false;
		}
		return true;
	}

	/**
	 * This method initializes btnQuitter	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnQuitter() {
		if (btnQuitter == null) {
			btnQuitter = new JButton();
			btnQuitter.setText( LanguageTranslator.getString("button.quit") );
			btnQuitter.addActionListener( 
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						dispose();
					}
				}
			);
		}
		return btnQuitter;
	}

	/**
	 * This method initializes pnlFiltre	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnlFiltre() {
		if (pnlFiltre == null) {
		    GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
		    gridBagConstraints12.gridx = 0;
		    gridBagConstraints12.gridy = 1;
			lblDriver = new JLabel();
			lblDriver.setText( LanguageTranslator.getString( "generics.driver" ) );
		    GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
		    gridBagConstraints10.fill = GridBagConstraints.HORIZONTAL;
		    gridBagConstraints10.gridy = 1;
		    gridBagConstraints10.weightx = 1.0D;
		    gridBagConstraints10.insets = new Insets(5, 5, 5, 5);
		    gridBagConstraints10.gridx = 1;
		    GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		    gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
		    gridBagConstraints3.gridy = 0;
		    gridBagConstraints3.weightx = 1.0D;
		    gridBagConstraints3.insets = new Insets(5, 5, 5, 5);
		    gridBagConstraints3.gridx = 1;
		    GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		    gridBagConstraints2.gridx = 0;
		    gridBagConstraints2.insets = new Insets(0, 5, 0, 5);
		    gridBagConstraints2.gridy = 0;
			lblAgence = new JLabel();
			lblAgence.setText( LanguageTranslator.getString( "generics.agency" ) );
			pnlFiltre = new JPanel();
			pnlFiltre.setLayout(new GridBagLayout());
			pnlFiltre.add(lblAgence, gridBagConstraints2);
			pnlFiltre.add(getCbAgence(), gridBagConstraints3);
			pnlFiltre.add(getCbDriver(), gridBagConstraints10);
			pnlFiltre.add(lblDriver, gridBagConstraints12);
		}
		return pnlFiltre;
	}

	/**
	 * This method initializes pnlChoix	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnlChoix() {
		if (pnlChoix == null) {
		    GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
		    gridBagConstraints6.gridx = 1;
		    gridBagConstraints6.fill = GridBagConstraints.BOTH;
		    gridBagConstraints6.gridy = 1;
		    GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
		    gridBagConstraints7.gridx = 0;
		    gridBagConstraints7.anchor = GridBagConstraints.WEST;
		    gridBagConstraints7.gridy = 1;
		    GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
		    gridBagConstraints5.gridx = 1;
		    gridBagConstraints5.anchor = GridBagConstraints.WEST;
		    gridBagConstraints5.weightx = 1.0D;
		    gridBagConstraints5.gridy = 0;
		    GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
		    gridBagConstraints4.gridx = 0;
		    gridBagConstraints4.anchor = GridBagConstraints.WEST;
		    gridBagConstraints4.weightx = 1.0D;
		    gridBagConstraints4.gridy = 0;
			pnlChoix = new JPanel();
			pnlChoix.setLayout(new GridBagLayout());
			pnlChoix.add(getCbBrut(), gridBagConstraints4);
			pnlChoix.add(getCbModifie(), gridBagConstraints5);
			pnlChoix.add(getCbDernierCalcul(), gridBagConstraints7);
			// Without modify rights on INFRACTION, the date panel is never added. The date field
			// then stays empty, so calculate never asks for a reset.
			if (ConnexionSettings.getInstance().isModifiable("INFRACTION"))
				pnlChoix.add(getPnlDate(), gridBagConstraints6);
		}
		return pnlChoix;
	}

	/**
	 * This method initializes cbBrut	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getCbBrut() {
		if (cbBrut == null) {
			cbBrut = new JCheckBox();
			cbBrut.setText( LanguageTranslator.getString("offence.calculation.original") );
			cbBrut.addActionListener( new ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// A click sets the other box to the opposite state. setSelected does not fire
					// action events, so the two listeners never trigger each other in a loop.
					getCbModifie().setSelected(!getCbBrut().isSelected());
				}
			});
		}
		return cbBrut;
	}

	/**
	 * This method initializes cbModifie	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getCbModifie() {
		if (cbModifie == null) {
			cbModifie = new JCheckBox();
			cbModifie.setText( LanguageTranslator.getString("offence.calculation.updated") );
			// The updated-data box starts ticked and the original-data box unticked, so the
			// opposite pair holds from the start.
			cbModifie.setSelected(true);
			cbModifie.addActionListener( new ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					getCbBrut().setSelected(!getCbModifie().isSelected());
				}
			});
		}
		return cbModifie;
	}

	/**
	 * This method initializes cbDernierCalcul	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getCbDernierCalcul() {
		if (cbDernierCalcul == null) {
			cbDernierCalcul = new JCheckBox();
			cbDernierCalcul.setText( LanguageTranslator.getString("offence.calculation.last") );
			cbDernierCalcul.setSelected(true);
			cbDernierCalcul.addItemListener( new ItemListener() {
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					// The item listener fires on both tick and untick, but only ticking clears the
					// date, which cancels any pending reset.
					if (getCbDernierCalcul().isSelected()) {
						getTxtDate().setText("");						
					}										
				}
			});
		}
		return cbDernierCalcul;
	}

	/**
	 * This method initializes cbAgence	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getCbAgence() {
		if (cbAgence == null) {
			cbAgence = new JComboBox();
            ComboBoxModel tmp  = new ComboBoxModel(Agence.getList(), false, LanguageTranslator.getString("generics.all"));
            cbAgence.setModel(tmp);
			cbAgence.addItemListener( new ItemListener() {
                // Item events arrive for both the deselected and the newly selected agency, so the
                // driver model is rebuilt on each.
                public void itemStateChanged( ItemEvent e ) {
                    setConducteur();
                }
            } );
		}
		return cbAgence;
	}
	
	public void setConducteur() {
        int cleAgence = ((ComboBoxModel)getCbAgence().getModel()).getSelectedCle();
    	// A new model replaces the old one every time, so the driver selection falls back to the
    	// model's default whenever the agency changes.
    	ComboBoxModel modeleConducteur = new ComboBoxModel(Conducteur.loadList(cleAgence), true, LanguageTranslator.getString("generics.all"));
		getCbDriver().setModel(modeleConducteur);
	}

	/**
	 * This method initializes pnlDate	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnlDate() {
		if (pnlDate == null) {
		    GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
		    gridBagConstraints9.gridx = 0;
		    gridBagConstraints9.weightx = 1.0D;
		    gridBagConstraints9.anchor = GridBagConstraints.WEST;
		    gridBagConstraints9.insets = new Insets(0, 5, 0, 0);
		    gridBagConstraints9.gridy = 0;
			lblDate = new JLabel();
			lblDate.setText( LanguageTranslator.getString("offence.calculation.since") );
		    GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
		    gridBagConstraints8.fill = GridBagConstraints.NONE;
		    gridBagConstraints8.gridy = 0;
		    gridBagConstraints8.weightx = 1.0D;
		    gridBagConstraints8.anchor = GridBagConstraints.WEST;
		    gridBagConstraints8.gridx = 1;
			pnlDate = new JPanel();
			pnlDate.setLayout(new GridBagLayout());
			pnlDate.add(getTxtDate(), gridBagConstraints8);
			pnlDate.add(lblDate, gridBagConstraints9);
		}
		return pnlDate;
	}

	/**
	 * This method initializes txtDate	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtDate() {
		if (txtDate == null) {
			txtDate = new JTextField();
			txtDate.setText("");
			// Not editable, but left enabled so it still receives mouse clicks; its only input
			// path is the calendar opened on click.
			txtDate.setEditable(false);
			txtDate.setEnabled(true);
			txtDate.setPreferredSize(new Dimension(70, 20));
			txtDate.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					// Only when the calendar helper returns true is "last calculation" unticked,
					// which makes the chosen date the reset start.
					if (Fonctions.afficheCalendrier(getTxtDate())) {
						getCbDernierCalcul().setSelected(false);
					}
				}
			});
		}
		return txtDate;
	}

	/**
	 * This method initializes cbDriver	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getCbDriver() {
		if (cbDriver == null) {
			// Created empty; setConducteur supplies its model.
			cbDriver = new JComboBox();
		}
		return cbDriver;
	}

}
