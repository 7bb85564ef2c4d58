/*
 * Builds a Swing dialog for exporting vehicles: the user picks an agency, selects vehicles from
 * that agency's list, and can enter optional start and end dates plus delete and archive options.
 * The constructor calls load() first, which creates the agency combo and vehicle list through
 * their lazy getters and gives them models. initialize() then lays out those same instances.
 * Changing the agency calls reloadListe(), which refills the existing LMVehicle model rather than
 * replacing it. The export button runs runExport() between start and end calls on the shared
 * Transport.ps scanner, so the timing covers the whole export.
 */
package transpo.system.ui.views.export;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Vehicule;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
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
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import transpo.system.PerformanceScanner;
import transpo.system.Transport;
import transpo.system.exp.VehicleExport;
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.modele.LMVehicle;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

/**
 * Boîte de dialogue pour l'exportation de véhicules.
 * 
 */
public class DialogExportVehicule extends JDialog {


  private static final long serialVersionUID = 1L;

  private JPanel    jContentPane  = null;

  private JList     listeVehicule = null;

  private JComboBox cbAgence      = null;

  private JPanel    pnlDetail     = null;

  private JScrollPane jspListe      = null;

  private JTextField  txtDebut        = null;

  private JTextField  txtFin          = null;

  private JLabel      lblFin          = null;

  private JLabel      lblDebut        = null;

  private JCheckBox   cbSuppression   = null;

  private JButton     btnEnvoyer      = null;

  private JButton     btnQuitter      = null;

  private BddTransport database = null;

  private JCheckBox    cbArchive        = null;

  /**
   * The caller owns showing the dialog: initialize() sizes and places it but never calls
   * setVisible, unlike DialogHardness.
   */
  public DialogExportVehicule(Frame owner, BddTransport db) {
    super(owner);
    database = db;
    // load() creates the combo and list through the lazy getters. initialize() then adds those
    // same instances to the layout, so the models set here are the ones displayed.
    load();
    initialize();
  }


  /**
   * This method initializes this
   * 
   * @return void
   */
  private void initialize() {
    this.setSize(500, 300);
    this.setTitle(LanguageTranslator.getString("export.vehicle.title"));
    this.setContentPane(getJContentPane());
    // Centers the dialog on the owner frame passed to the constructor.
    this.setLocationRelativeTo(getParent());
  }


  /**
   * This method initializes jContentPane
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getJContentPane() {
    // The agency combo sits at column 0, row 0. The scrolled vehicle list is at column 0, row 1
    // and takes all vertical slack. The detail panel occupies column 1 across both rows and takes
    // all extra width, so growing the window widens only the details.
    if (jContentPane == null) {
      GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
      gridBagConstraints3.fill = GridBagConstraints.BOTH;
      gridBagConstraints3.gridy = 0;
      gridBagConstraints3.weightx = 0.0D;
      gridBagConstraints3.insets = new Insets(5, 5, 5, 0);
      gridBagConstraints3.gridx = 0;
      GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.fill = GridBagConstraints.BOTH;
      gridBagConstraints1.weighty = 1.0D;
      gridBagConstraints1.gridx = 0;
      gridBagConstraints1.gridy = 1;
      gridBagConstraints1.insets = new Insets(0, 5, 5, 0);
      gridBagConstraints1.weightx = 0.0D;
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.fill = GridBagConstraints.BOTH;
      gridBagConstraints.weightx = 1.0D;
      gridBagConstraints.weighty = 1.0D;
      gridBagConstraints.gridwidth = 1;
      gridBagConstraints.gridheight = 2;
      gridBagConstraints.insets = new Insets(5, 5, 5, 5);
      gridBagConstraints.gridy = 0;
      jContentPane = new JPanel();
      jContentPane.setLayout(new GridBagLayout());
      jContentPane.add(getJspListe(), gridBagConstraints1);
      jContentPane.add(getPnlDetail(), gridBagConstraints);
      jContentPane.add(getCbAgence(), gridBagConstraints3);
    }
    return jContentPane;
  }


  /**
   * This method initializes listeVehicule
   * 
   * @return javax.swing.JList
   */
  private JList getListeVehicule() {
    if (listeVehicule == null) {
      listeVehicule = new JList();
    }
    return listeVehicule;
  }


  /**
   * This method initializes cbAgence
   * 
   * @return javax.swing.JComboBox
   */
  private JComboBox getCbAgence() {
    if (cbAgence == null) {
      cbAgence = new JComboBox();
      cbAgence.addItemListener(new ItemListener() {

        // Every item event triggers a reload, both deselection and selection, so one agency change
        // can reload the vehicle list twice. reloadListe casts the list model to LMVehicle, so the
        // list must already hold that model when an event fires.
        public void itemStateChanged(ItemEvent e) {
          reloadListe();
        }

      });
    }
    return cbAgence;
  }


  /**
   * This method initializes pnlDetail
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getPnlDetail() {
    // Grid of the detail panel: row 0 holds begin label and field (columns 0-1) and end label and
    // field (columns 2-3). Row 1 holds the delete checkbox (columns 0-1) and the archive checkbox
    // (columns 2-3). Row 2 holds quit (columns 0-1) and export (columns 2-3).
    if (pnlDetail == null) {
      GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
      gridBagConstraints11.gridx = 2;
      gridBagConstraints11.gridwidth = 2;
      gridBagConstraints11.gridy = 1;
      GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
      gridBagConstraints8.gridx = 0;
      gridBagConstraints8.gridwidth = 2;
      gridBagConstraints8.gridy = 2;
      GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
      gridBagConstraints7.gridx = 2;
      gridBagConstraints7.gridwidth = 2;
      gridBagConstraints7.gridy = 2;
      GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
      gridBagConstraints6.gridx = 0;
      gridBagConstraints6.gridwidth = 2;
      gridBagConstraints6.gridy = 1;
      GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
      gridBagConstraints5.gridx = 0;
      gridBagConstraints5.gridy = 0;
      lblDebut = new JLabel();
      lblDebut.setText(LanguageTranslator.getString("generics.begin"));
      GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
      gridBagConstraints4.gridx = 2;
      gridBagConstraints4.gridy = 0;
      lblFin = new JLabel();
      lblFin.setText(LanguageTranslator.getString("generics.end"));
      GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
      // VERTICAL fill with weightx 1 gives the column extra width but keeps the field at its
      // preferred 60-pixel width.
      gridBagConstraints2.fill = GridBagConstraints.VERTICAL;
      gridBagConstraints2.gridy = 0;
      gridBagConstraints2.weightx = 1.0;
      gridBagConstraints2.gridx = 3;
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.fill = GridBagConstraints.VERTICAL;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.gridx = 1;
      pnlDetail = new JPanel();
      pnlDetail.setLayout(new GridBagLayout());
      pnlDetail.add(getTxtDebut(), gridBagConstraints);
      pnlDetail.add(getTxtFin(), gridBagConstraints2);
      pnlDetail.add(lblFin, gridBagConstraints4);
      pnlDetail.add(lblDebut, gridBagConstraints5);
      pnlDetail.add(getCbSuppression(), gridBagConstraints6);
      pnlDetail.add(getBtnEnvoyer(), gridBagConstraints7);
      pnlDetail.add(getBtnQuitter(), gridBagConstraints8);
      pnlDetail.add(getCbArchive(), gridBagConstraints11);
    }
    return pnlDetail;
  }


  /**
   * This method initializes jspListe
   * 
   * @return javax.swing.JScrollPane
   */
  private JScrollPane getJspListe() {
    if (jspListe == null) {
      jspListe = new JScrollPane();
      // Fixes the list column at 150 pixels wide. The zero height lets the grid's weighty decide
      // the vertical size.
      jspListe.setPreferredSize(new Dimension(150, 0));
      jspListe.setViewportView(getListeVehicule());
    }
    return jspListe;
  }


  /**
   * This method initializes txtDebut
   * 
   * @return javax.swing.JTextField
   */
  private JTextField getTxtDebut() {
    if (txtDebut == null) {
      txtDebut = new JTextField();
      txtDebut.setPreferredSize(new Dimension(60, 20));
      // A mouse click hands this field to Fonctions.afficheCalendrier. Whatever text ends up in
      // the field is parsed with the dd/MM/yyyy pattern in runExport.
      txtDebut.addMouseListener(new MouseAdapter() {

        public void mouseClicked(MouseEvent e) {
          Fonctions.afficheCalendrier(getTxtDebut());
        }

      });
    }
    return txtDebut;
  }


  /**
   * This method initializes txtFin
   * 
   * @return javax.swing.JTextField
   */
  private JTextField getTxtFin() {
    if (txtFin == null) {
      txtFin = new JTextField();
      txtFin.setPreferredSize(new Dimension(60, 20));
      txtFin.addMouseListener(new MouseAdapter() {

        public void mouseClicked(MouseEvent e) {
          Fonctions.afficheCalendrier(getTxtFin());
        }

      });
    }
    return txtFin;
  }


  /**
   * This method initializes cbSuppression
   * 
   * @return javax.swing.JCheckBox
   */
  private JCheckBox getCbSuppression() {
    if (cbSuppression == null) {
      cbSuppression = new JCheckBox();
      cbSuppression.setText(LanguageTranslator.getString("export.delete"));
    }
    return cbSuppression;
  }


  /**
   * This method initializes btnEnvoyer
   * 
   * @return javax.swing.JButton
   */
  private JButton getBtnEnvoyer() {
    if (btnEnvoyer == null) {
      btnEnvoyer = new JButton();
      btnEnvoyer.setText(LanguageTranslator.getString("button.export"));
      btnEnvoyer.addActionListener(new ActionListener() {

        // The export runs synchronously on the event dispatch thread, so the dialog stays
        // unresponsive until exporter.run() returns. The measurement is recorded under READING
        // with the label "vehicle export".
        public void actionPerformed(ActionEvent e) {
          Transport.ps.startOperation();
          runExport();
          Transport.ps
              .endOperation(PerformanceScanner.READING, "vehicle export");
        }

      });
    }
    return btnEnvoyer;
  }


  /**
   * Lance l'export des véhicules sélectionnés sur la période saisie
   * (dates vides = pas de borne).
   */
  public void runExport() {
    // A new exporter is built on each click from the database handed to the constructor.
    VehicleExport exporter = new VehicleExport(database);
    // Only an exactly empty field gives a null bound. Whitespace-only text is not empty and goes
    // to the parser, as does "05/03/2024", which is read as day 5, month 3.
    Date debut = (getTxtDebut().getText().equals("") ? null
        : ConversionTime.stringToDate(getTxtDebut().getText(), "dd/MM/yyyy"));
    Date fin = (getTxtFin().getText().equals("") ? null : ConversionTime
        .stringToDate(getTxtFin().getText(), "dd/MM/yyyy"));
    // The list's selected indices are mapped to Vehicule objects through the LMVehicle model. With
    // nothing selected, an empty index array is passed.
    Vector<Vehicule> vehicules = ((LMVehicle) getListeVehicule().getModel())
        .get(getListeVehicule().getSelectedIndices());
    // The delete and archive checkbox states are read at click time and passed, in that order,
    // after the two dates.
    exporter.setParameters(vehicules, debut, fin, getCbSuppression()
        .isSelected(), getCbArchive().isSelected());
    exporter.run();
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
          // Closes the dialog without exporting anything.
          DialogExportVehicule.this.dispose();
        }

      });
    }
    return btnQuitter;
  }


  /**
   * Chargement des données dans les différents composants.
   */
  private void load() {
    // The agency model is built from Agence.getList() plus an entry labelled with the translated
    // "generics.all" text.
    ComboBoxModel agenceModel = new ComboBoxModel(Agence.getList(), false,
        LanguageTranslator.getString("generics.all"));
    getCbAgence().setModel(agenceModel);
    // The initial vehicle list is loaded for whichever key the new model reports as selected, so
    // the list matches the combo before any item event occurs.
    LMVehicle mlv = new LMVehicle(Vehicule.loadList(Integer
        .valueOf(agenceModel.getSelectedCle())));
    getListeVehicule().setModel(mlv);
  }


  /**
   * Method #reloadListe()# Recharge la liste des véhicules, si l'agence a
   * changé
   */
  private void reloadListe() {
    // The key of the current agency selection is reloaded into the existing LMVehicle. Keeping the
    // same model instance is what lets runExport cast it back later.
    int selectedCle = ((ComboBoxModel) getCbAgence().getModel())
        .getSelectedCle();
    ((LMVehicle) getListeVehicule().getModel()).setVector(Vehicule
        .loadList(Integer.valueOf(selectedCle)));
  }


  /**
   * This method initializes cbArchive
   * 
   * @return javax.swing.JCheckBox
   */
  private JCheckBox getCbArchive() {
    if (cbArchive == null) {
      cbArchive = new JCheckBox();
      // The label comes from the "export.archive" key. The checked state is read only when
      // runExport runs.
      cbArchive.setText(LanguageTranslator.getString("export.archive"));
    }
    return cbArchive;
  }

} // @jve:decl-index=0:visual-constraint="10,10"
