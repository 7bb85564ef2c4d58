/*
 * Swing dialog for resolving a conflict between two recorded versions of one driver's day. Two day
 * graphs show the "base" and "analyse" activities, and a third graph shows the result being built.
 * The user can keep either whole day, or click an activity and merge everything up to its end into
 * the result; both source graphs are then cut to what remains after that point. Saving replaces
 * the driver's day in the database with the result and the chosen km, saves the vehicle panel, and
 * marks the conflict as processed by the current user. Conflicts that are already processed open
 * read-only, showing the saved day and who processed it.
 */
package transpo.system.ui.views;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Conflit;
import fr.bradevio.data.bdd.Utilisateur;
import fr.bradevio.data.bdd.VehicleUsed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Date;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.traitement.TraitementTempsService;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.conducteur.PnlVehiculeConducteur;
import transpo.system.util.Fonctions;

/**
 * Fenetre permettant d'ouvrir un conflit.
 */
public class DialogDetailConflit extends JDialog {
    private static final long serialVersionUID = 1L;
    /**
     * Both thresholds are minutes since midnight (360 = 6 × 60, 1260 = 21 × 60), the same unit as
     * activity start and end times and as the 1440 end of day checked by isComplete.
     */
    public int seuilMatin = 360;  // 6h
    public int seuilSoir = 1260;  // 21h
    
    // variables d'instance
    private Conflit toShow = null;                  // le conflit à afficher    
    /**
     * The day being built. The keep-day buttons and each merge replace its vector, raz replaces
     * the whole object, and save and saveData read it.
     */
    private VecteurResultat resultat = new VecteurResultat();               // Le résultat

    /**
     * Set by a click on either source graph and cleared after a merge or a reset. The "until"
     * button does nothing while it is null.
     */
    private ActiviteConducteur activiteSelectionnee = null;                 // Activité actuellement sélectionnée pour le résultat

    /**
     * 1 means the base graph was clicked, 2 the analyse graph and 0 no selection. These match the
     * SOURCE_ codes of VecteurResultat and decide which graph's earlier activities get merged.
     */
    private int sourceSelect;                                                           // source utilisée pour récupérer l'heure de l'activité sélectionnée
    private JPanel jContentPane = null;
    
    @Override
    public void dispose() {
        TimsLogger.verbose("#DialogDetailConflit.dispose()#");
        super.dispose();
    }
    
    
    /**
     * The conflict must be stored before initialize, because every panel getter reads it. Building
     * the dialog also displays it, since initialize ends with setVisible(true).
     */
    public DialogDetailConflit(JFrame owner, Conflit toShow) {
        super(owner);
        TimsLogger.verbose("#DialogDetailConflit()#");
        this.toShow = toShow;
        initialize();
    }
   
    /**
     * Same set-up as the JFrame-owned constructor, without the verbose log line.
     */
    public DialogDetailConflit(JDialog owner, Conflit toShow) {
        super(owner);
        this.toShow = toShow;
        initialize();
    }
    
    /**
     * This method initializes this
     * 
     */
    private void initialize() {
        // The title combines the conflict date, converted from its database form to the French
        // display form, with the conflict's creation date.
        this.setTitle(LanguageTranslator.getString("conflict.title", ConversionTime.dateFromBDDToFrance(toShow.getDateConflit(), false, false), toShow.getDateCreation()));
        this.setBounds(new java.awt.Rectangle(0,0,800,500));
        this.setContentPane(getJContentPane());
        // Runs last, so the dialog is shown only after its whole content pane exists.
        this.setVisible(true);                                          // On affiche la fenêtre
    }
    
    /**
     * This method initializes jContentPane
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane() {
        // Built once and then reused. It has a single column with five rows: base graph (0),
        // analyse graph (1), choice or processed panel (2), result graph (3) and vehicles (4). All
        // rows stretch with weight 1.
        if (jContentPane == null) {
            GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
            gridBagConstraints15.gridx = 0;
            gridBagConstraints15.weightx = 1.0;
            gridBagConstraints15.weighty = 1.0;
            gridBagConstraints15.fill = java.awt.GridBagConstraints.BOTH;
            gridBagConstraints15.gridy = 4;
            GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
            gridBagConstraints2.gridx = 0;
            gridBagConstraints2.fill = java.awt.GridBagConstraints.BOTH;
            gridBagConstraints2.weightx = 1.0;
            gridBagConstraints2.weighty = 1.0;
            gridBagConstraints2.insets = new java.awt.Insets(5,5,5,5);
            gridBagConstraints2.gridy = 3;
            GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
            gridBagConstraints11.gridx = 0;
            gridBagConstraints11.fill = java.awt.GridBagConstraints.BOTH;
            gridBagConstraints11.weightx = 1.0;
            gridBagConstraints11.weighty = 1.0;
            gridBagConstraints11.insets = new java.awt.Insets(5,5,5,5);
            gridBagConstraints11.gridy = 2;
            GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
            gridBagConstraints1.weighty = 1.0;
            gridBagConstraints1.gridx = 0;
            gridBagConstraints1.gridy = 0;
            gridBagConstraints1.insets = new java.awt.Insets(5,5,5,5);
            gridBagConstraints1.weightx = 1.0;
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
            gridBagConstraints.weightx = 1.0;
            gridBagConstraints.weighty = 1.0;
            gridBagConstraints.insets = new java.awt.Insets(5,5,5,5);
            gridBagConstraints.gridy = 1;
            jContentPane = new JPanel();
            jContentPane.setLayout(new java.awt.GridBagLayout());
            jContentPane.add(getPnlBase(), gridBagConstraints1);
            jContentPane.add(getPnlAnalyse(), gridBagConstraints);
            
            // Unprocessed conflicts get the editing controls. Processed ones get only a label
            // saying who processed the conflict and when.
            if(!toShow.isTraite()) 
                jContentPane.add(getPnlChoix(), gridBagConstraints11);
            else 
                jContentPane.add(getPnlConflit(), gridBagConstraints11);
            
            jContentPane.add(getPnlResultat(), gridBagConstraints2);
            jContentPane.add(getPnlVehicle(), gridBagConstraints15);
         
        }
        return jContentPane;
    }
    
    /**
     * This method initializes pnlAnalyse
     * 
     * @return javax.swing.JPanel
     */
    private GraphJour pnlAnalyse = null;
    private GraphJour getPnlAnalyse() {
        if (pnlAnalyse == null) {

            // The same table name is passed to the graph and to the database query that fills it.
            pnlAnalyse = new GraphJour("t_activite_conflit_analyse");

            // Loads the analyse activities of the conflict's driver for the conflict date, parsed
            // as yyyy-MM-dd. The processed flag is passed along to the query.
            pnlAnalyse.initialiser(Transport.bdd.getActivDetailConflit(toShow.getCleConducteur(), ConversionTime.stringToDate(toShow.getDateConflit(),"yyyy-MM-dd"),"t_activite_conflit_analyse", toShow.isTraite()), 0,0);
            pnlAnalyse.addMouseListener(new java.awt.event.MouseAdapter() {
                public void mouseClicked(java.awt.event.MouseEvent e){
                    // The click's x pixel selects the activity under it. Its start, end and
                    // description are copied to the text field, the "until" button is enabled, and
                    // source 2 records that the selection came from the analyse graph.
                    activiteSelectionnee = pnlAnalyse.getActivite((int )e.getPoint().getX());
                    getTxtActivite().setText(ConversionTime.heureIntToString(activiteSelectionnee.getHeureDebut(), "h")+" - "+ ConversionTime.heureIntToString(activiteSelectionnee.getHeureFin(), "h")+" : "+activiteSelectionnee.getDescription());
                    getBtnDerniereActivite().setEnabled(true);
                    sourceSelect = 2;
                }
            }); 
        }
        return pnlAnalyse;
    }
    
    /**
     * This method initializes pnlBase
     * 
     * @return javax.swing.JPanel
     */
    private GraphJour pnlBase = null;
    private GraphJour getPnlBase() {
        if (pnlBase == null) {
   
            pnlBase = new GraphJour("t_activite_conflit_base"); 
            
            pnlBase.initialiser(Transport.bdd.getActivDetailConflit(toShow.getCleConducteur(),ConversionTime.stringToDate(toShow.getDateConflit(),"yyyy-MM-dd"),"t_activite_conflit_base", toShow.isTraite() ), 0,0);
            pnlBase.addMouseListener(new java.awt.event.MouseAdapter() {
                public void mouseClicked(java.awt.event.MouseEvent e){
                    // Same as the analyse graph's click handler, but source 1 marks the selection
                    // as coming from the base graph.
                    activiteSelectionnee = pnlBase.getActivite((int )e.getPoint().getX());
                    getTxtActivite().setText(ConversionTime.heureIntToString(activiteSelectionnee.getHeureDebut(), "h")+" - "+ ConversionTime.heureIntToString(activiteSelectionnee.getHeureFin(), "h")+" : "+activiteSelectionnee.getDescription());
                    getBtnDerniereActivite().setEnabled(true);
                    sourceSelect = 1;
                }
            }); 
        }
        return pnlBase;
    }
    
    /**
     * This method initializes pnlChoix
     * 
     * @return javax.swing.JPanel
     */
    private JPanel pnlChoix = null;
    private JLabel lblActivite = null;
    private GraphJour pnlResultat = null;
    /**
     * Grid layout of the choice panel. Row 0 holds the selection label and the selected-activity
     * field. Row 1 holds the "until", keep-day-1 and keep-day-2 buttons plus reset. Row 2 holds
     * the km label and field, quit and save. lblKm1 is created here, so it exists only when this
     * panel is built.
     */
    private JPanel getPnlChoix() {
        if (pnlChoix == null) {
            GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
            gridBagConstraints14.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints14.gridy = 0;
            gridBagConstraints14.weightx = 1.0;
            gridBagConstraints14.weighty = 1.0;
            gridBagConstraints14.gridwidth = 2;
            gridBagConstraints14.gridx = 2;
            GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
            gridBagConstraints13.gridx = 0;
            gridBagConstraints13.gridwidth = 2;
            gridBagConstraints13.weighty = 1.0;
            gridBagConstraints13.gridy = 0;
            lblActivite = new JLabel();
            lblActivite.setText(LanguageTranslator.getString("conflict.select"));
            GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
            gridBagConstraints12.gridx = 2;
            gridBagConstraints12.weightx = 1.0;
            gridBagConstraints12.gridy = 2;
            GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
            gridBagConstraints10.gridx = 3;
            gridBagConstraints10.weightx = 1.0;
            gridBagConstraints10.fill = java.awt.GridBagConstraints.NONE;
            gridBagConstraints10.gridy = 1;
            GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
            gridBagConstraints9.gridx = 3;
            gridBagConstraints9.weightx = 1.0;
            gridBagConstraints9.gridy = 2;
            GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
            gridBagConstraints8.fill = java.awt.GridBagConstraints.HORIZONTAL;
            gridBagConstraints8.gridy = 2;
            gridBagConstraints8.weightx = 0.5;
            gridBagConstraints8.insets = new java.awt.Insets(0,10,0,10);
            gridBagConstraints8.gridx = 1;
            GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
            gridBagConstraints7.gridx = 0;
            gridBagConstraints7.weightx = 0.0;
            gridBagConstraints7.weighty = 1.0;
            gridBagConstraints7.fill = java.awt.GridBagConstraints.HORIZONTAL;
            gridBagConstraints7.gridy = 2;
            lblKm1 = new JLabel();
            lblKm1.setText(LanguageTranslator.getString("generics.km"));
            GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
            gridBagConstraints6.gridx = 2;
            gridBagConstraints6.weightx = 1.0;
            gridBagConstraints6.gridy = 1;
            GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
            gridBagConstraints5.gridx = 1;
            gridBagConstraints5.weightx = 1.0;
            gridBagConstraints5.gridy = 1;
            GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
            gridBagConstraints4.gridx = 0;
            gridBagConstraints4.weightx = 1.0;
            gridBagConstraints4.gridy = 1;
            pnlChoix = new JPanel();
            pnlChoix.setLayout(new GridBagLayout());
            pnlChoix.add(getBtnDerniereActivite(), gridBagConstraints4);
            pnlChoix.add(getBtnGarder1(), gridBagConstraints5);
            pnlChoix.add(getBtnGarder2(), gridBagConstraints6);
            pnlChoix.add(lblKm1, gridBagConstraints7);
            pnlChoix.add(getTxtKmSomme(), gridBagConstraints8);
            pnlChoix.add(getBtnEnregistrer(), gridBagConstraints9);
            pnlChoix.add(getBtnReinitialiser(), gridBagConstraints10);
            pnlChoix.add(getBtnQuitter(), gridBagConstraints12);
            pnlChoix.add(lblActivite, gridBagConstraints13);
            pnlChoix.add(getTxtActivite(), gridBagConstraints14);
        }
        return pnlChoix;
    }
    
    /**
     * This method initializes pnlConflit
     * 
     * @return javax.swing.JPanel
     */
    private JPanel pnlConflit = null;

    private JPanel getPnlConflit() {
        if (pnlConflit == null) {
            GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
            gridBagConstraints14.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints14.gridy = 0;
            gridBagConstraints14.weightx = 1.0;
            gridBagConstraints14.weighty = 1.0;
            gridBagConstraints14.gridx = 0;
            lblActivite = new JLabel();
            // Looks up who processed the conflict. If no user is found, the label gives only the
            // processing date, without a name.
            Utilisateur user = Utilisateur.getUser(toShow.getCleTraitant());
            if (user == null)
                lblActivite.setText(LanguageTranslator.getString("conflict.processed", toShow.getDateProcession()));
            else
                lblActivite.setText(LanguageTranslator.getString("conflict.processedBy",
                        user.getNom()+" "+user.getPrenom(), toShow.getDateProcession()));
            pnlConflit = new JPanel();
            pnlConflit.setLayout(new GridBagLayout());
            pnlConflit.add(lblActivite, gridBagConstraints14);
        }
        return pnlConflit;
    }
    
    /**
     * This method initializes pnlResultat
     * 
     * @return javax.swing.JPanel
     */
    private GraphJour getPnlResultat() {
        if (pnlResultat == null) {
            pnlResultat = new GraphJour("t_activite");
            // For a processed conflict, the result graph shows the activities saved for that
            // single day in the main activity table. Otherwise it shows the in-progress result,
            // which is empty when the dialog opens.
            if(toShow.isTraite())
                pnlResultat.initialiser(Transport.bdd.getActivite(toShow.getCleConducteur(),toShow.getDateConflit(),toShow.getDateConflit(),-1,0), 0,0);
            else 
                pnlResultat.initialiser(resultat.getResultat(),0,0);
        }
        return pnlResultat;
    }

    private JButton btnDerniereActivite = null;
    private JButton btnGarder1 = null;
    private JButton btnGarder2 = null;
    private JLabel lblKm1 = null;
    private JTextField txtKmSomme = null;
    private JButton btnEnregistrer = null;

    private JButton btnReinitialiser = null;
    private JButton btnQuitter = null;
    /**
     * This method initializes btnDerniereActivite
     * 
     * @return javax.swing.JButton 
     */
    private JButton getBtnDerniereActivite() {
        if (btnDerniereActivite == null) {
            btnDerniereActivite = new JButton();
            btnDerniereActivite.setText(LanguageTranslator.getString("conflict.until"));
            btnDerniereActivite.setEnabled(false);
            // Merges the activities before the selected one's end into the result, then trims both
            // source graphs to what follows. For example, picking 0–480 in the base graph while
            // the result is empty gives a result of 0–480, and both graphs keep only activities
            // after 480. Save stays disabled until a later merge reaches 1440.
            btnDerniereActivite.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e){
                    if(activiteSelectionnee != null){
                        if (sourceSelect == 2){
                            // The analyse graph's activities before the selected end are merged
                            // into the result first, so both graphs can then be trimmed.
                            resultat.setResultat(fusion(pnlAnalyse.getActiviteAvant(activiteSelectionnee.getHeureFin())));
                            pnlBase.initialiser(getGrapheDerniereActiviteClique(pnlBase,activiteSelectionnee.getHeureFin()), 0,0);
                            pnlAnalyse.initialiser(getGrapheDerniereActiviteClique(pnlAnalyse,activiteSelectionnee.getHeureFin()), 0,0);
                        }
                        if(sourceSelect == 1){
                            resultat.setResultat(fusion(pnlBase.getActiviteAvant(activiteSelectionnee.getHeureFin())));
                            pnlAnalyse.initialiser(getGrapheDerniereActiviteClique(pnlAnalyse,activiteSelectionnee.getHeureFin()), 0,0);
                            pnlBase.initialiser(getGrapheDerniereActiviteClique(pnlBase,activiteSelectionnee.getHeureFin()), 0,0);
                        }
                        // Refreshes the result graph and clears the selection, so the next merge
                        // needs a new click.
                        pnlResultat.initialiser(resultat.getResultat(),0,0);
                        sourceSelect = 0;
                        activiteSelectionnee = null;
                        getBtnDerniereActivite().setEnabled(false);
                        getBtnEnregistrer().setEnabled(resultat.isComplete());
                    }
                }
            });
        }
        return btnDerniereActivite;
    }
    /**
     * This method initializes btnGarder1
     * 
     * @return javax.swing.JButton
     */
    private JButton getBtnGarder1() {
        if (btnGarder1 == null) {
            btnGarder1 = new JButton();
            btnGarder1.setText(LanguageTranslator.getString("conflict.day1"));
            btnGarder1.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e){
                    // Keeping day 1 replaces the result with the whole base day and marks both its
                    // start and end as base-sourced. The km field becomes the base km. Save is
                    // enabled here without a completeness check.
                    resultat.setResultat(pnlBase.getJour());
                    resultat.setDebutSource(1);
                    resultat.setFinSource(1);

                    pnlResultat.initialiser(resultat.getResultat(), 0,0);
                    getBtnEnregistrer().setEnabled(true);
                    getTxtKmSomme().setText(String.valueOf(toShow.getKmBase()));
                }
            });
        }
        return btnGarder1;
    }
    /**
     * This method initializes btnGarder2
     * 
     * @return javax.swing.JButton
     */
    private JButton getBtnGarder2() {
        if (btnGarder2 == null) {
            btnGarder2 = new JButton();
            btnGarder2.setText(LanguageTranslator.getString("conflict.day2"));
            btnGarder2.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e){    
                    // Mirror of keeping day 1, using the analyse day and the analyse km.
                    resultat.setResultat(pnlAnalyse.getJour());
                    pnlResultat.initialiser(resultat.getResultat(), 0,0);
                    resultat.setDebutSource(2);
                    resultat.setFinSource(2);
                    getBtnEnregistrer().setEnabled(true);
                    getTxtKmSomme().setText(String.valueOf(toShow.getKmAnalyse()));
                }
            });
        }
        return btnGarder2;
    }
    /**
     * This method initializes txtKmSomme
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getTxtKmSomme() {
        if (txtKmSomme == null) {
            txtKmSomme = new JTextField();
            // Starts at the sum of both km values, for example 120 base + 80 analyse = 200. The
            // keep-day buttons overwrite it with one side's value.
            txtKmSomme.setText(String.valueOf(toShow.getKmAnalyse()+toShow.getKmBase()));
        }
        return txtKmSomme;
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
            btnEnregistrer.setEnabled(false);
            btnEnregistrer.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e){
                    // Benchmark saving
                    Transport.ps.startOperation();
                    save();
                    Transport.ps.endOperation(PerformanceScanner.INSERT, "conlfict process");
                }
            });
        }
        return btnEnregistrer;
    }
    
    /**
     * Enregistre le résultat, en signalant au préalable s'il est incomplet
     *
     */
    private void save(){
        // isComplete reads the result's first and last activities, so the result must hold at
        // least one. The error dialog is modal, but once it is closed the save still goes ahead.
        if(!resultat.isComplete()){
           JOptionPane.showMessageDialog(
                    this, LanguageTranslator.getString("conflict.incomplete", "0"), LanguageTranslator.getString("message.numberedError", "0"), JOptionPane.ERROR_MESSAGE);
        } 
        
        saveData();
        
        // Defaults to "0" when the property is unset, so the export update runs only when the
        // property is exactly "1".
        if (System.getProperty("horoquartz","0").equals("1")) {
            Date lastExport = BddTransport.getInstance().getLastExport(toShow.getCleConducteur());
            Date jour = ConversionTime.stringToDate(toShow.getDateConflit(), "yyyy-MM-dd");
            // Runs only when the conflict day is on or before the driver's last export.
            // Date.equals matches only the exact millisecond, and the parsed day is midnight, so a
            // same-day export at a later time does not count as equal.
            if(lastExport != null && (jour.before(lastExport) || jour.equals(lastExport))){
                BddTransport.getInstance().updateExportHoroquartz(toShow.getCleConducteur(), toShow.getDateConflit());
            }
        }
        
        // Marks the conflict as processed by the current user, with the current time. "HH" is a
        // 24-hour field.
        Transport.bdd.updateConflit(toShow.getCleConducteur(), toShow.getDateConflit(), ConnexionSettings.getInstance().getUserCle(),true,ConversionTime.dateToString(new Date(),"yyyy-MM-dd HH:mm:ss"));
            
        // The success message and dispose are reached only if every step above completed without
        // throwing.
        JOptionPane.showMessageDialog(
             this, LanguageTranslator.getString("message.saveSucceed"), LanguageTranslator.getString("message.done"), JOptionPane.INFORMATION_MESSAGE);
             this.dispose();
    }
    
    /** fusionne les données de b et du résultat pour compléter le résultat 
     * @param  b  vecteur d'activités du jour à fusionner avec le résultat
     * @return vecteur A contenant le résultat
     */
    private Vector<ActiviteConducteur> fusion(Vector<ActiviteConducteur> b){
        // Merges b with the current result a by start time, dropping zero-duration activities on
        // both sides. It works like a two-pointer merge that takes one element per pass.
        Vector <ActiviteConducteur> retour = new Vector<ActiviteConducteur>();
        Vector <ActiviteConducteur> a;
        boolean baseFinished = false, analyseFinished = false;
        // i indexes b and j indexes a. Both are 1-based, so the current elements are at i-1 and
        // j-1.
        int i =1,j=1;
        
        // With either side empty, the other vector itself is returned rather than a merged copy.
        if(resultat.getResultat().size() == 0)
            return b;
        
        if(b.size() == 0)
            return resultat.getResultat();
        
        a = resultat.getResultat();
        for(int x = 0; x<b.size(); x++) b.get(x).affiche();
        if (Transport.debug>=1) {
            TimsLogger.debug("");
            for(int x = 0; x<a.size(); x++) a.get(x).affiche();
        }
        // Each pass moves exactly one pointer or sets one finished flag, so the loop ends once
        // both sides are used up.
        while(!baseFinished || !analyseFinished){
            ActiviteConducteur activBase = b.get(i-1);
            ActiviteConducteur activAnalyse = a.get(j-1);
            if (Transport.debug>=1) activBase.affiche();
            if (Transport.debug>=1) activAnalyse.affiche();
            TimsLogger.debug("");
            // Zero-duration activities are skipped without being added, first on the a side and
            // then on the b side.
            if(!analyseFinished && activAnalyse.getDuree() == 0) {        
                if (j == a.size())
                    analyseFinished = true;
                else
                    j++;
            } else if(!baseFinished && activBase.getDuree() == 0) {
                if (i == b.size())
                    baseFinished = true;
                else
                    i++;
            } else if((!baseFinished && (activBase.getHeureDebut()<activAnalyse.getHeureDebut())) || analyseFinished ) {
                retour.add(activBase);
                if (i == b.size())
                    baseFinished = true;
                else
                    i++;
            } else if((!analyseFinished && (activAnalyse.getHeureDebut()<=activBase.getHeureDebut())) || baseFinished || activBase.getDuree() == 0) {
                retour.add(activAnalyse);
                if (j == a.size()) 
                    analyseFinished = true;
                else
                    j++;
            }
        }
        return retour;
    }
    /**
     * This method initializes btnReinitialiser
     * 
     * @return javax.swing.JButton
     */
    private JButton getBtnReinitialiser() {
        if (btnReinitialiser == null) {
            btnReinitialiser = new JButton();
            btnReinitialiser.setText(LanguageTranslator.getString("conflict.reinit"));
            btnReinitialiser.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e){    
                    raz();
                }
            });
        }
        return btnReinitialiser;
    }
    
    /** Réinitialisation de la fenêtre.
     *   Efface toutes les modifications apportées. 
     */
    private void raz(){
        // Discards the result and reloads both source graphs from the database, undoing every
        // merge and keep-day choice. The source markers and the selection are reset as well.
        resultat = new VecteurResultat();
        getPnlResultat().initialiser(resultat.getResultat(), 0,0);
        getPnlAnalyse().initialiser(Transport.bdd.getActivDetailConflit(toShow.getCleConducteur(),ConversionTime.stringToDate(toShow.getDateConflit(),"yyyy-MM-dd"),"t_activite_conflit_analyse", toShow.isTraite()), 0,0);
        getPnlBase().initialiser(Transport.bdd.getActivDetailConflit(toShow.getCleConducteur(),ConversionTime.stringToDate(toShow.getDateConflit(),"yyyy-MM-dd"),"t_activite_conflit_base", toShow.isTraite() ), 0,0);
        resultat.setDebutSource(0);
        resultat.setFinSource(0);
        sourceSelect = 0;
        activiteSelectionnee = null;
        getBtnDerniereActivite().setEnabled(false);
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
            btnQuitter.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e){    
                    dispose();
                }
            });
        }
        return btnQuitter;
    }

    /**
     * Classe de gestion du résultat
     *
     */
    public class VecteurResultat{
        private static final long serialVersionUID = 1L;
        
        /**
         * Origin codes for the start and end of the result: 0 unknown, 1 base, 2 analyse.
         */
        public static final int SOURCE_INCONNUE = 0;
        public static final int SOURCE_BASE = 1;
        public static final int SOURCE_ANALYSE = 2;
        
        /** Rappel de la source d'origine */
        private int debutSource = 0;
        private int finSource = 0;
        
        private Vector<ActiviteConducteur> resultat = null;
        
        public VecteurResultat(){
            resultat = new Vector<ActiviteConducteur>();
        }
        
        public VecteurResultat(Vector<ActiviteConducteur> v){
            resultat = v;
        }
        
        public int getDebutSource() {
            return debutSource;
        }
        public void setDebutSource(int debutSource) {
            this.debutSource = debutSource;
        }
        public int getFinSource() {
            return finSource;
        }
        public void setFinSource(int finSource) {
            this.finSource = finSource;
        }
        public Vector<ActiviteConducteur> getResultat() {
            return resultat;
        }
        public void setResultat(Vector<ActiviteConducteur> resultat) {
            this.resultat = resultat;
        }
        public void clear(){
            resultat.clear();
        }
        
        /** Vérifie que le résultat est complet (heure début = 0 and heure fin = 1440 */
        public boolean isComplete(){
            // A day counts as complete when it runs from minute 0 to minute 1440 (24 × 60).
            // Activities in between are not checked.
            ActiviteConducteur premiereActiv = resultat.get(0);                                 // premiere est forcément le début de journée
            ActiviteConducteur derniereActiv = resultat.get(resultat.size()-1);                 // derniere est forcément la fin de journée
            if(premiereActiv.getHeureDebut() == 0 && derniereActiv.getHeureFin() == 1440){
                return true;
            } else {
                return false;
            }
        }
        
    }

    private JTextField txtActivite = null;
    /**
     * This method initializes txtActivite
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getTxtActivite() {
        if (txtActivite == null) {
            txtActivite = new JTextField();
        }
        return txtActivite;
    }
    
    
    public void saveData(){
        // The order matters. The driver's day is deleted before the chosen activities are written,
        // and the conflict's activity copies are removed only after that write.
        // The km field must hold an integer. Any other text makes parseInt throw, and that happens
        // before the day is deleted.
        int km = Integer.parseInt(getTxtKmSomme().getText());
        // The source names are gathered before the day is deleted, so they are ready for the save
        // call.
        String sources = getSource(resultat.getResultat());
        Transport.bdd.delJour(toShow.getCleConducteur(), toShow.getDateConflit(), "Gestion de conflit");
        // The driver is loaded by key so the activities can be saved against the driver record.
        Conducteur toSave = new Conducteur();
        toSave.loadById(toShow.getCleConducteur());
        Fonctions.saveDriverActivities(resultat.getResultat(),toSave,km,sources);
        
        Transport.bdd.delActiviteConflit(toShow.getCle(), toShow.getCleConducteur(), toShow.getDateConflit());
        // The vehicle panel saves its own data last, after the activities are written.
        getPnlVehicle().sauvegarde();
    }
    
    private String getSource(Vector<ActiviteConducteur> result) {
        Vector<String> sources = new Vector<String>();
        
        // Keeps each non-null source name once, in first-seen order. For example, names A, B, A
        // and null give "A;B".
        for (ActiviteConducteur act : result) 
            if (act.getNomSource() != null && !sources.contains(act.getNomSource()))
                sources.add(act.getNomSource());
        
        String sSources = "";
        for (String s : sources)
            sSources += ";"+s;
        
        // substring(1) removes the leading ";". If no activity has a source name, the string is
        // empty and is returned as is.
        return sSources.length() > 0 ? sSources.substring(1) : "";
    }
    
    /**
     * Recomputes and stores service time for the conflict day only, since start and end are both
     * that day. Any exception is printed and swallowed, so callers are not told of a failure.
     */
    public void majService() {
        TimsLogger.debug("#DialogDetailConflit.majService# début "+toShow.getDateConflit()+" fin "+toShow.getDateConflit());
        try {
            
        TraitementTempsService tts = new TraitementTempsService(toShow.getCleConducteur(), toShow.getDateConflit(), toShow.getDateConflit(),true);   
        
        tts.loadActivite();
        tts.calculService();
        tts.saveListe();
        } catch (Exception ex) { ex.printStackTrace(); }
    }
    
    /**
     * Returns the graph's activities after the given minute. The "until" action uses it to trim
     * both source graphs after a merge.
     */
    private Vector getGrapheDerniereActiviteClique(GraphJour graphe,int limite) {
        return graphe.getActiviteApres(limite);
    }

    private PnlVehiculeConducteur pnlVehicle = null;
    /**
     * This method initializes pnlVehicle
     * 
     * @return PnlVehiculeConducteur
     */
    private PnlVehiculeConducteur getPnlVehicle() {
        if (pnlVehicle == null) {
            pnlVehicle = new PnlVehiculeConducteur(); 
            // For a processed conflict, the vehicle panel is created but left without data.
            if(!toShow.isTraite()) {
                // Loads the vehicles the driver used on the conflict date, then passes them to the
                // panel with the date in display form.
                Vector<VehicleUsed> tmp = VehicleUsed.loadListDriver(toShow.getCleConducteur(), 0, toShow.getDateConflit(), null);
                pnlVehicle.initialise(null, tmp, new Conducteur(toShow.getCleConducteur()), ConversionTime.dateFromBDDToFrance(toShow.getDateConflit(), false, false));
            }
        }
        return pnlVehicle;
    }
}
