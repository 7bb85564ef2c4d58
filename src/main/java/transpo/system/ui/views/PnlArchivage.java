/*
 * Swing panel that searches card downloads by agency, driver and date range, shows them in a
 * table, and lets the user preview one download's report or copy the files to a folder. The
 * constructor builds the filter panel and the lower panel through lazy getters, then runs a first
 * search. Every filter change (agency combo, driver combo, a date picked in the calendar) ends in
 * MAJTable, which asks CardDownload.getTelechargement for rows and installs a new
 * TableFichierModele. The fields cleAgenceDL and cleConducteurDL hold the current filter keys
 * shared by the listeners, the driver list loader and the search. Export runs on a worker thread
 * that asks for the folder on the event thread through GetFile, then copies either the selected
 * rows or every row.
 */
package transpo.system.ui.views;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.CardDownload;
import fr.bradevio.data.bdd.Conducteur;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;

import transpo.system.TimsLogger;
import transpo.system.jsmartcard.DriverCardSaving;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.ProgressBarIndetermine;
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.FileManager;
import transpo.system.util.Fonctions;
import transpo.system.util.messaging.MessageSystemManager;

/**
 * Ecran d'archivage et de recherche des fichiers téléchargés depuis les cartes
 */
public class PnlArchivage extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Calling dialog; the Quit button disposes it, which closes this panel with it.
	 */
	private JDialog pere;
	
	private JComboBox cbConducteur = null;
	private JLabel lConducteur = null;
	private JLabel lSociete = null;
	private JComboBox cbAgence = null;
	private JLabel lDateDebut = null;
	private JTextField tfDateFin = null;
	private JLabel lDateFin = null;
	private JTextField tfDateDebut = null;
	private JPanel pBas = null;
	private JButton boutonApercu = null;
	private JButton boutonExporter = null;
	private JScrollPane jScrollPaneTable = null;
	private JTable tableFichierCAP = null;
	private JPanel pnlFilter = null;
	private JButton boutonQuitter = null;
	
	private BddTransport bdd = null;
	
	/* information recherche */
	private int cleConducteurDL = 0;
	/**
	 * Key of the selected agency, used both as a search filter and to load the driver list; it is
	 * 0 until the user picks an agency.
	 */
	private int cleAgenceDL = 0;
	
/**
 * 	Construit l'écran
 * @param dialogPere	dialog appelant
 * 
 * @param bddMF	acces a la base de données
 */
	public PnlArchivage(JDialog dialogPere, BddTransport bddMF) {
		super();
		pere = dialogPere;
		bdd = bddMF;
		initialize();
		// The first search runs with both keys at 0, the start date set to the first of the
		// current month and the end field empty.
		MAJTable();
	}
/**
 * 	construit l'IHM
 */
	private void initialize() {
		this.setLayout(new GridBagLayout());
		this.setSize(new Dimension(750, 500));
		// The filter panel gets weight 0 so it keeps its height, while the lower panel below gets
		// weight 1 in both directions and takes all extra space.
		this.add(getPnlFilter(), Fonctions.getGridBagConstraints(0,0,1,1,0,0,GridBagConstraints.VERTICAL,GridBagConstraints.NORTH,new Insets(0,20,10,20)));
		this.add(getPBas(), Fonctions.getGridBagConstraints(0,1,1,1,1,1,GridBagConstraints.BOTH,GridBagConstraints.NORTH,new Insets(0,20,0,20)));
	}
/**
 * 	Retourne le contour de recherche
 * @return
 */
	private JPanel getPnlFilter() {
		if (pnlFilter == null) {
			pnlFilter = new JPanel();
			pnlFilter.setPreferredSize(new Dimension(600, 100));
			lDateFin = new JLabel(LanguageTranslator.getString("generics.end"));
			lDateDebut = new JLabel(LanguageTranslator.getString("generics.begin"));
			lSociete = new JLabel(LanguageTranslator.getString("generics.agency"));
			lConducteur = new JLabel(LanguageTranslator.getString("generics.driver"));
			pnlFilter.setLayout(new GridBagLayout());
			pnlFilter.setBorder(BorderFactory.createTitledBorder(null, LanguageTranslator.getString("generics.filter"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			pnlFilter.add(lSociete, Fonctions.getGridBagConstraints(0,0,1,1,0,0,GridBagConstraints.NONE,GridBagConstraints.WEST,new Insets(0,50,0,10)));
			pnlFilter.add(lDateDebut, Fonctions.getGridBagConstraints(2,0,1,1,0,0,GridBagConstraints.RELATIVE,GridBagConstraints.WEST,new Insets(0,60,0,10)));
			pnlFilter.add(getCbAgence(), Fonctions.getGridBagConstraints(1,0,1,1,1,0,GridBagConstraints.BOTH,GridBagConstraints.WEST,new Insets(5,0,5,0)));
			pnlFilter.add(lConducteur, Fonctions.getGridBagConstraints(0,1,1,1,0,0,GridBagConstraints.RELATIVE,GridBagConstraints.WEST,new Insets(0,50,0,10)));
			pnlFilter.add(getCbConducteur(), Fonctions.getGridBagConstraints(1,1,1,1,1,0,GridBagConstraints.BOTH,GridBagConstraints.WEST,new Insets(5,0,5,0)));
			pnlFilter.add(getTfDateDebut(), Fonctions.getGridBagConstraints(3,0,1,1,1,0,GridBagConstraints.NONE,GridBagConstraints.WEST,null));
			pnlFilter.add(lDateFin, Fonctions.getGridBagConstraints(2,1,1,1,1,0,GridBagConstraints.RELATIVE,GridBagConstraints.WEST,new Insets(0,60,0,10)));
			pnlFilter.add(getTfDateFin(), Fonctions.getGridBagConstraints(3,1,1,1,1,0,GridBagConstraints.VERTICAL,GridBagConstraints.WEST,new Insets(5,0,5,0)));
		}
		return pnlFilter;
	}
/**
 * 	retourne le panneau inférieur
 * @return
 */
	private JPanel getPBas() {
		if (pBas == null) {
			pBas = new JPanel();
			pBas.setPreferredSize(new Dimension(600, 250));
			pBas.setLayout(new GridBagLayout());
			// The table scroll pane is the only child with non-zero weights, so it absorbs
			// resizing while the buttons keep their preferred size.
			pBas.add(getJScrollPaneTable(), Fonctions.getGridBagConstraints(0,0,1,3,1,1,GridBagConstraints.BOTH,GridBagConstraints.RELATIVE,new Insets(5,0,0,0)));
			pBas.add(getBoutonExporter(), Fonctions.getGridBagConstraints(0,1,1,1,0,0,GridBagConstraints.RELATIVE,GridBagConstraints.WEST,new Insets(5,0,15,0)));
			pBas.add(getBoutonApercu(), Fonctions.getGridBagConstraints(1,1,1,1,0,0,GridBagConstraints.RELATIVE,GridBagConstraints.RELATIVE,new Insets(5,10,15,0)));
			pBas.add(getBoutonQuitter(), Fonctions.getGridBagConstraints(2,1,1,1,0,0,GridBagConstraints.NONE,GridBagConstraints.EAST,new Insets(5,0,15,0)));
		}
		return pBas;
	}
/**
 * 	retourne la combo box de selection des conducteurs
 * @return
 */
	private JComboBox getCbConducteur() {
		if (cbConducteur == null) {
			cbConducteur = new JComboBox();
			cbConducteur.setPreferredSize(new Dimension(140, 20));
			// At construction cleAgenceDL is still 0, so the driver list is loaded with that key;
			// the listener is added after setModel, so installing this model does not trigger a
			// search.
			ComboBoxModel tmp = new ComboBoxModel(Conducteur.loadList(cleAgenceDL),false,LanguageTranslator.getString("generics.all"));
			cbConducteur.setModel(tmp);

			cbConducteur.addItemListener(new ItemListener() {

				public void itemStateChanged(ItemEvent e) {
					// JComboBox sends an item event for the deselected entry and another for the
					// newly selected one, so one change can run MAJTable twice with the same key.
					cleConducteurDL = ((ComboBoxModel)getCbConducteur().getModel()).getSelectedCle();
					MAJTable();
				}
			});
		}
		return cbConducteur;
	}
		
/**
 * 	met a jour la liste des conuducteurs en fonction de l'agence
 */
		private void updateDriver() {
			// Rebuilds the driver list for the newly chosen agency.
			ComboBoxModel tmp = new ComboBoxModel(Conducteur.loadList(cleAgenceDL),false,LanguageTranslator.getString("generics.all"));
			cbConducteur.setModel(tmp);
			cbConducteur.setSelectedItem("");
			// Resetting the key keeps a driver picked under the previous agency from staying in
			// the search filter.
			cleConducteurDL = 0;
		}
/**
 * 	effectue une recherchea partir des informations collectées et met a jour le tableau de résultats
 */
		private void MAJTable() {
			// The start text is converted from dd/MM/yyyy to the database format; a result of
			// 1970-01-01 is turned into null so the search gets no lower bound.
			String dateDebutDL = ConversionTime.dateFromFranceToBDD(getTfDateDebut().getText(),false);
			if (dateDebutDL.equals("1970-01-01"))
				dateDebutDL = null;
			
			// Same rule for the end bound: a 1970-01-01 result becomes null, leaving the range
			// open on that side.
			String dateFinDL = ConversionTime.dateFromFranceToBDD(getTfDateFin().getText(),false);
			if (dateFinDL.equals("1970-01-01"))
				dateFinDL = null;
			
			TimsLogger.debug("#pnlArchivage.MAJTable# "+dateDebutDL+" "+dateFinDL);
			Vector<CardDownload> dl = CardDownload.getTelechargement(cleAgenceDL, cleConducteurDL, dateDebutDL, dateFinDL);
			// A fresh model replaces the old one on every search instead of being updated in
			// place.
			getTableFichierCAP().setModel(new TableFichierModele(dl));
			// With its default settings JTable rebuilds its columns when the model changes, so
			// centering must be applied again after each new model or the renderers would be lost.
			Fonctions.centrerTable(tableFichierCAP);		
		}
/**
 * 	retourne la combo box de societé, et met a jour la liste des conduteurs
 * @return
 */
		private JComboBox getCbAgence() {
			if (cbAgence == null) {
				cbAgence = new JComboBox();
				cbAgence.setPreferredSize(new Dimension(140, 20));
				ComboBoxModel tmp = new ComboBoxModel(Agence.getList(),false,LanguageTranslator.getString("generics.all"));
				cbAgence.setModel(tmp);
				
				cbAgence.addItemListener(new ItemListener() {

					public void itemStateChanged(ItemEvent e) {
						// The driver list is rebuilt before the table is refreshed; updateDriver
						// replaces the driver model, which may fire the driver listener and
						// run the search a second time.
						cleAgenceDL = ((ComboBoxModel)getCbAgence().getModel()).getSelectedCle();
						updateDriver();
						MAJTable();
					}
				});
			}
			return cbAgence;
		}
/**
 * 	retourne le textField de date de fin
 * @return
 */
		private JTextField getTfDateFin() {
			if (tfDateFin == null) {
				tfDateFin = new JTextField();
				tfDateFin.setPreferredSize(new Dimension(80, 20));
			
				// A click opens the calendar; only a confirmed choice reruns the search, through
				// setDate.
				tfDateFin.addMouseListener(new MouseAdapter() { 
					public void mouseClicked(MouseEvent e) {    

						setDate((tfDateFin),2);
					}
				});
			}
			return tfDateFin;
		}
/**
 * 	retourne le TextField de date de debut, et initilise sa date au premier jour du mois
 * @return
 */
		private JTextField getTfDateDebut() {
			if (tfDateDebut == null) {
				SimpleDateFormat tmp = new SimpleDateFormat ("dd/MM/yyyy");
				GregorianCalendar date = new GregorianCalendar();
				date.setTime(new Date());
				// Moves the current date back to day 1 of the same month and year, so a panel
				// opened on the 17th starts its search from the 1st.
				date.set(Calendar.DAY_OF_MONTH, 1);
				tfDateDebut = new JTextField(tmp.format(date.getTime()));
				tfDateDebut.setPreferredSize(new Dimension(80, 20));
				
				tfDateDebut.addMouseListener(new MouseAdapter() {
					
					public void mouseClicked(MouseEvent e) {						
						setDate((tfDateDebut),1);
					}
				});
			}
			return tfDateDebut;
		}
/**
 * 	retourne le bouton d'apercu.
 * @return
 */
		private JButton getBoutonApercu() {
			if (boutonApercu == null) {
				boutonApercu = new JButton();
				boutonApercu.setPreferredSize(new Dimension(100, 20));
				boutonApercu.setText(LanguageTranslator.getString("button.overview"));
				
				boutonApercu.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e) {
						
						getApercu();					
					}
				});
			}
			return boutonApercu;
		}
/**
 * 	Génére une DriverCardSaving et affiche le rapport correspondant
 * 
 * @see transpo.system.jsmartcard.DriverCardSaving
 */
		private void getApercu() {
			try {
				// Preview uses only the first selected row. With nothing selected getSelectedRow
				// returns -1, the lookup throws, and the catch below prints the trace without
				// showing anything.
				int RowSel = tableFichierCAP.getSelectedRow();
				CardDownload tmp = ((TableFichierModele)getTableFichierCAP().getModel()).getCardDownloadAt(RowSel);
				
				// FileManager locates the stored file from the driver and the file name; null
				// means it cannot be found and the user gets an error message instead of a report.
				File fichier = FileManager.getFile(tmp.getDriver(), tmp.getFichier());
				if (fichier == null)
					MessageSystemManager.error(null, LanguageTranslator.getString("generics.fileNotFound",tmp.getFichier()), LanguageTranslator.getString("generics.error"));
				else {
					// The file is parsed into a DriverCardSaving, whose getApercu displays the
					// report.
					DriverCardSaving donneeCarte = new DriverCardSaving(fichier);
					donneeCarte.getApercu();
				}
			} catch (Exception ex) { ex.printStackTrace(); }
		}
/**
 * 	retourne le bouton d'exportation et Lance la copie des fichiers vers le repertoire choisi.
 * 	s'Il n'y a pas de fichier sélectionné, la totalité des fichiers présents seront transférés
 * 
 * @return
 */
		private JButton getBoutonExporter() {
			if (boutonExporter == null) {
				boutonExporter = new JButton();
				boutonExporter.setPreferredSize(new Dimension(100, 20));
				boutonExporter.setText(LanguageTranslator.getString("button.export"));
				
				boutonExporter.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// The copy runs on its own thread so the event thread stays free; the
						// folder chooser must run on the event thread, so invokeAndWait blocks
						// this worker until the user has answered.
						new Thread() {
							public void run() {
								
								try {
									GetFile tmp = new GetFile();
									SwingUtilities.invokeAndWait(tmp);
									// A null path means the chooser was cancelled, and nothing is
									// copied.
									if (tmp.getCheminSave() != null) {
										JDialog progres = new ProgressBarIndetermine(MainFrameTransport.getInstance(), LanguageTranslator.getString("download.copy"));
										progres.setVisible(true);
										saveFichier(tmp.getCheminSave());
										// saveFichier shows its completion message before
										// returning, so the progress dialog stays open until the
										// user closes that message.
										progres.dispose();
									}
								} catch (InvocationTargetException ex) {
									ex.printStackTrace();
								} catch (InterruptedException ex) {
									ex.printStackTrace();
								}
							}
						}.start();
					}
				});
			}
			return boutonExporter;
		}
/**
 * 	retourne la JScrollPane du tableau d'affichage
 * @return
 */
		private JScrollPane getJScrollPaneTable() {
			if (jScrollPaneTable == null) {
				jScrollPaneTable = new JScrollPane();
				jScrollPaneTable.setViewportView(getTableFichierCAP());
				jScrollPaneTable.setPreferredSize(new Dimension(600, 400));
			}
			return jScrollPaneTable;
		}
/**
 * 	Module le champs en entrée en fonction du choix de date dans calendrier
 * @param txt	JTextField a modifier
 * @param maj
 */
		private void setDate(JTextField txt, int maj) {
			// afficheCalendrier fills the field and reports whether a date was chosen; the search
			// is refreshed only in that case.
			if (Fonctions.afficheCalendrier(txt)) {
				MAJTable();
			}
		}
		
/**
 * 	Définit le modèle de visualisation des telechargement
 * @see CardDownload
 */
		public class TableFichierModele extends AbstractTableModel {
			private Vector<CardDownload> donnees;
			/**
			 * Column titles for driver, download date and file name; the optional fourth column
			 * takes its title in getColumnName.
			 */
			private String[] titres = { LanguageTranslator.getString("generics.driver"),LanguageTranslator.getString("download.date"),LanguageTranslator.getString("download.fileName")};
			
		/**
		 * 
		 * @param donnees	les données a préparer
		 * @see CardDownload
		 */	
			public TableFichierModele(Vector<CardDownload> donnees) {
				this.donnees = donnees;
			}

			public int getColumnCount() {
				// Adds a fourth column only when the system property URL is set. Without it there
				// are 3 columns; with it there are 4, and column 3 holds the flag from getValueAt
				// case 3.
				return System.getProperty("URL") == null?titres.length:titres.length+1;
			}
		/**
		 *  retourne le CardDownload a la ligne line
		 * @param line
		 * @return
		 */
			public CardDownload getCardDownloadAt(int line) {
				// Line indices come straight from the table, which has no sorter here, so view and
				// model rows match.
				return donnees.get(line);
			}
		/**
		 * retourne la valeur de la colonne column à la ligne row
		 */
			public Object getValueAt(int row, int column) {
				CardDownload tmp = donnees.get(row);
				
				switch (column) {
				// Driver column shows last name then first name, separated by one space.
				case 0 : return tmp.getDriver().getNom()+" "+tmp.getDriver().getPrenom();
				// Stored download timestamps are converted back to French display format for
				// column 1.
				case 1 : return ConversionTime.dateFromBDDToFrance(tmp.getTelechargement(),true,false);
				case 2 : return tmp.getFichier(); 
				// True when the download's user id is 0; as a Boolean it makes getColumnClass
				// report Boolean, so JTable shows it as a checkbox.
				case 3 : return (tmp.getUserId()==0);
				}
				// Any column outside 0 to 3 shows a question mark.
				return "?";
			}

			public Class getColumnClass(int c) {
				// With no rows there is no sample value, so null is returned; otherwise the class
				// comes from row 0, and String is used when that value is null.
				if (donnees == null || donnees.size() == 0)
					return null;
				else
					return getValueAt(0, c)==null?String.class:getValueAt(0, c).getClass();
			}

			public int getRowCount() {
				// Assumes the vector is not null; getColumnClass checks for null but this method
				// does not.
				return donnees.size();
			}

			public String getColumnName(int col) {
				// The index just past the fixed titles is the optional fourth column, titled with
				// the download.auto text.
				return col == titres.length?LanguageTranslator.getString("download.auto"):titres[col];
			}
		}
/**
 * 	retourne le tableau d'affichage
 * @return
 */
		private JTable getTableFichierCAP() {
			if (tableFichierCAP == null) {
				tableFichierCAP = new JTable();
				// Several rows can be selected for export; preview uses only the first of them.
				tableFichierCAP.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
				tableFichierCAP.setRowHeight(20);
			}
			return tableFichierCAP;
		}
/**
 * 	retourne le bouton de sortie
 * @return
 */
		private JButton getBoutonQuitter() {
			if (boutonQuitter == null) {
				boutonQuitter = new JButton();
				boutonQuitter.setPreferredSize(new Dimension(100, 20));
				boutonQuitter.setText(LanguageTranslator.getString("button.quit"));
				
				boutonQuitter.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e) {
						
						pere.dispose();						
					}
				});
			}
			return boutonQuitter;
		}
/**
 * 	Sauvegarde le ou les fichiers dans le repertoire souhaité
 * @param repertoireSauvegarde
 */
		private void saveFichier(String repertoireSauvegarde) {
			// With some rows selected only those are copied; with none, every row of the current
			// search is copied. For example, selecting rows 0 and 2 copies two files, and
			// selecting nothing in a 5-row table copies five.
			if (getTableFichierCAP().getSelectedRows().length != 0)
				for (int x : getTableFichierCAP().getSelectedRows()) {
				
					CardDownload tmp = ((TableFichierModele)getTableFichierCAP().getModel()).getCardDownloadAt(x);
					// Destination is the chosen folder plus a backslash and the stored file name,
					// so a file with the same name in that folder receives the copy.
					getFile(tmp,repertoireSauvegarde+"\\"+tmp.getFichier());					
				}
			else
				for (int x=0 ; x<getTableFichierCAP().getRowCount() ; x++) {
					
					CardDownload tmp = ((TableFichierModele)getTableFichierCAP().getModel()).getCardDownloadAt(x);
					getFile(tmp,repertoireSauvegarde+"\\"+tmp.getFichier());						
				}
			// The success message appears after the loop even if some files were reported missing
			// on the way.
			JOptionPane.showMessageDialog(MainFrameTransport.getInstance(), LanguageTranslator.getString("download.export.succeed"), LanguageTranslator.getString("message.done"), JOptionPane.INFORMATION_MESSAGE);
		}
		
		/**
		 * Récupere le fichier recherché d'un driverCard
		 * 
		 * @param tmp la filecard a récupéré
		 * @param destination de la copie de la filecard
		 * 
		 * @see CardDownload
		 */
		private void getFile(CardDownload tmp, String destination) {
			// Each missing file gets its own error message, and the export goes on with the next
			// row.
			File fichier = FileManager.getFile(tmp.getDriver(), tmp.getFichier());
			if (fichier == null)
				MessageSystemManager.error(null, LanguageTranslator.getString("generics.fileNotFound",tmp.getFichier()), LanguageTranslator.getString("generics.error"));
			else
				Fonctions.copyLocalFile(fichier, new File(destination),System.getProperty("URL")!=null);			
		}
		
/**
 * Choix du repertoire d'export, exécuté sur l'EDT via invokeAndWait
 *
 */
		class GetFile implements Runnable {
			/**
			 * Directory offered to the chooser, later replaced by the chosen path or by null on
			 * cancel; the export thread reads it after invokeAndWait returns.
			 */
			private String cheminSave = null;

			public GetFile() {
				// The last export folder is read from user preferences under TIMS/DIRECTORY, key
				// EXPORT, falling back to the user's home directory, with a backslash appended.
				cheminSave = Preferences.userRoot()
					.node("TIMS").node("DIRECTORY")
					.get("EXPORT",System.getProperty("user.home"))+"\\";
			}
			public void run() {				
				JFileChooser choix = new JFileChooser();
				choix.setDialogTitle("où desirez-vous sauvegarger les fichiers ?");
	            // Only directories can be chosen, since files are copied into the chosen folder
	            // under their stored names.
	            choix.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	            choix.setCurrentDirectory(new File(cheminSave)); 
	            if(choix.showSaveDialog(MainFrameTransport.getInstance()) == JFileChooser.APPROVE_OPTION) {
	           		cheminSave = choix.getSelectedFile().getAbsolutePath();
	           		// The approved folder is saved back to the same preference key, so the next
	           		// export opens there.
	           		Preferences.userRoot()
						.node("TIMS").node("DIRECTORY")
						.put("EXPORT",cheminSave);	
			
	            } else {
	            	// choix annulé : pas d'export
	            	cheminSave = null;
	            }

			}
			/**
			 * Retourne le chemin d'accès.
			 * @return chemin d'access
			 */
			public String getCheminSave() {
				// Null after a cancelled dialog, which tells the export thread to stop before
				// copying anything.
				return cheminSave;
			}
		}
}
