/*
 * Swing panel that lists the UEV files downloaded into the system, filtered by agency, vehicle and
 * a begin/end date, and lets the user export them to a directory or view speed data for one of
 * them. Each filter change stores its key in cleAgenceDL or cleVehiculeDL, or edits a date field,
 * and then calls MAJTable, which queries UevDownload and installs a fresh TableFichierModele.
 * Export runs on a worker thread: it asks for a directory on the event thread through GetFile and
 * invokeAndWait, then copies rows through saveFichier and getFile. The constructor must build the
 * widgets before the first MAJTable, because MAJTable uses the table field directly.
 */
package transpo.system.ui.views;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.UevDownload;
import fr.bradevio.data.bdd.Vehicule;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.TreeMap;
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
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;

import transpo.system.TimsLogger;
import transpo.system.uev.UEVProperty;
import transpo.system.uev.VuProcessingG1;
import transpo.system.uev.VuProcessingG2;
import transpo.system.uev.exception.VuFileNotFoundException;
import transpo.system.uev.exception.VuFileStructureException;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.ProgressBarIndetermine;
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.vehicule.DialogSpeedNew;
import transpo.system.util.FileManager;
import transpo.system.util.Fonctions;
import transpo.system.util.messaging.MessageSystemManager;

/**
 * 
 * Archive.
 * Permet d'acceder à l'ensemble des UEV telechargé dans le systeme. y Compris ceux non lu manuellement pas l'utilisateur.
 * Permet de les exporter dans un dossier.
 */
public class PnlArchivageUEV extends JPanel {

	private static final long serialVersionUID = 1L;
	/**
	 * Dialog that hosts this panel; the Quit button disposes it, which closes the whole archive
	 * window.
	 */
	private JDialog pere = null;
	private JComboBox cbVehicule = null;
	private JLabel lVehicule = null;
	private JLabel lSociete = null;
	private JComboBox cbAgence = null;
	private JLabel lDateDebut = null;
	private JTextField tfDateFin = null;
	private JLabel lDateFin = null;
	private JTextField tfDateDebut = null;
	private JPanel pBas = null;
	private JButton boutonExporter = null;
	private JScrollPane jScrollPaneTable = null;
	private JTable tableFichierUEV = null;
	private JPanel pnlFilter = null;
	private JButton boutonQuitter = null;
	
	private BddTransport bdd = null;

	/**
	 * Filter keys passed to UevDownload.getTelechargementUEV. Both start at 0 and are overwritten
	 * only by the item listeners of the agency and vehicle combos, from the model's
	 * getSelectedCle.
	 */
	private int cleVehiculeDL = 0;
	private int cleAgenceDL = 0;
	private JButton btnVitesse = null;
	
	/**
	 * initialize must run first: it creates tableFichierUEV through getPBas, getJScrollPaneTable
	 * and getTableFichierUEV, and MAJTable then sets a model on that table.
	 */
	public PnlArchivageUEV(JDialog dialogPere, BddTransport bddMF){
		pere = dialogPere;
		bdd = bddMF;
		//DESIGN
		initialize();
		
		//CHARGE INFO
		MAJTable();
		
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 **/
	private void initialize() {
		setLayout(new GridBagLayout());
		setSize(new Dimension(900, 600));
		  
		// The filter panel has zero weights and keeps its preferred height. The bottom panel has
		// weights 1,1 and fill BOTH, so it takes all extra space when the dialog is resized.
		this.add(getPnlFilter(), Fonctions.getGridBagConstraints(0,0,1,1,0,0,GridBagConstraints.VERTICAL,GridBagConstraints.NORTH,new Insets(0,20,10,20)));
		this.add(getPBas(), Fonctions.getGridBagConstraints(0,1,1,1,1,1,GridBagConstraints.BOTH,GridBagConstraints.NORTH,new Insets(0,20,0,20)));
	}

	/**
	 * Lazily builds the filter grid: agency and vehicle labels and combos sit in columns 0 and 1,
	 * and the begin and end labels and fields in columns 2 and 3 of rows 0 and 1. Repeat calls
	 * return the same panel.
	 */
	private JPanel getPnlFilter() {
		if (pnlFilter == null) {
			pnlFilter = new JPanel();
			pnlFilter.setPreferredSize(new Dimension(600, 100));
			lDateFin = new JLabel(LanguageTranslator.getString("generics.end"));
			lDateDebut = new JLabel(LanguageTranslator.getString("generics.begin"));
			lSociete = new JLabel(LanguageTranslator.getString("generics.agency"));
			lVehicule = new JLabel(LanguageTranslator.getString("generics.vehicle"));
			pnlFilter.setLayout(new GridBagLayout());
			pnlFilter.setBorder(BorderFactory.createTitledBorder(null, LanguageTranslator.getString("generics.filter"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			pnlFilter.add(lSociete, Fonctions.getGridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.WEST, new Insets(0,50,0,10)));
			pnlFilter.add(lDateDebut, Fonctions.getGridBagConstraints(2, 0, 1, 1, 0, 0, -1, GridBagConstraints.WEST, new Insets(0,60,0,10)));
			pnlFilter.add(getCbAgence(), Fonctions.getGridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.BOTH, GridBagConstraints.WEST, new Insets(5,0,5,0)));
			pnlFilter.add(lVehicule, Fonctions.getGridBagConstraints(0,1,1,1,0,0,-1,GridBagConstraints.WEST,new Insets(0,50,0,10)));
			pnlFilter.add(getCbVehicule(), Fonctions.getGridBagConstraints(1,1,1,1,1,0,GridBagConstraints.BOTH,GridBagConstraints.WEST,new Insets(5,0,5,0)));
			pnlFilter.add(getTfDateDebut(), Fonctions.getGridBagConstraints(3, 0, 1, 1, 1, 0, GridBagConstraints.NONE, GridBagConstraints.WEST, null));
			pnlFilter.add(lDateFin, Fonctions.getGridBagConstraints(2, 1, 1, 1, 1, 0, -1, GridBagConstraints.WEST, new Insets(0,60,0,10)));
			pnlFilter.add(getTfDateFin(), Fonctions.getGridBagConstraints(3, 1, 1, 1, 1, 0, GridBagConstraints.VERTICAL, GridBagConstraints.WEST, new Insets(5,0,5,0)));
		}
		return pnlFilter;
	}

	private JPanel getPBas() {
		if (pBas == null) {
			pBas = new JPanel();
			pBas.setPreferredSize(new Dimension(600, 250));
			pBas.setLayout(new GridBagLayout());
			// The scroll pane spans three grid rows at column 0, and the buttons share row 1 below
			// it: Export on the left, Speed in the middle, Quit anchored east.
			pBas.add(getJScrollPaneTable(), Fonctions.getGridBagConstraints(0,0,1,3,1,1,GridBagConstraints.BOTH,-1, new Insets(5,0,0,0)));
			pBas.add(getBoutonExporter(), Fonctions.getGridBagConstraints(0,1,1,1,0,0,-1,GridBagConstraints.WEST, new Insets(5,0,15,0)));
		    pBas.add(getBtnVitesse(), Fonctions.getGridBagConstraints(1, 1, 1, 1, 0, 0, -1, -1, new Insets(5,10,15,0)));
			pBas.add(getBoutonQuitter(), Fonctions.getGridBagConstraints(2,1,1,1,0,0,GridBagConstraints.NONE,GridBagConstraints.EAST, new Insets(5,0,15,0)));
		}
		return pBas;
	}

	private JComboBox getCbVehicule() {
		if (cbVehicule == null) {
			cbVehicule = new JComboBox();
			cbVehicule.setPreferredSize(new Dimension(140, 20));
			// The vehicle list is loaded for cleAgenceDL as it is when the combo is first built,
			// which is 0 because no agency has been picked yet. updateVehicle replaces this model
			// later.
			ComboBoxModel tmp = new ComboBoxModel(Vehicule.loadList(cleAgenceDL), false, LanguageTranslator.getString("generics.all"));
			cbVehicule.setModel(tmp);
			cbVehicule.addItemListener(new java.awt.event.ItemListener() {
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					// Stores the chosen vehicle key and reloads the table at once, so the list
					// always reflects the current combo selection.
					cleVehiculeDL = ((ComboBoxModel) getCbVehicule().getModel()).getSelectedCle();
					
					MAJTable();
				}
			});
		}
		return cbVehicule;
	}
	
	/**
	 * Rebuilds the vehicle combo model for the agency just chosen, so that only that agency's
	 * vehicles are offered. cleVehiculeDL itself changes only through the vehicle combo's item
	 * listener.
	 */
	private void updateVehicle(){
		ComboBoxModel tmp = new ComboBoxModel(Vehicule.loadList(cleAgenceDL), false, LanguageTranslator.getString("generics.all"));
		cbVehicule.setModel(tmp);
		cbVehicule.setSelectedItem("");
	}
	
	/**
	 * Reloads the table from the current filters. Each date field is converted from dd/MM/yyyy
	 * text to database form, and a converted value of "1970-01-01" is sent as null, which leaves
	 * that side of the range open.
	 */
	private void MAJTable(){
		String dateDebutDL = ConversionTime.dateFromFranceToBDD(getTfDateDebut().getText(),false);
		if(dateDebutDL.equals("1970-01-01")) dateDebutDL = null;
		String dateFinDL  = ConversionTime.dateFromFranceToBDD(getTfDateFin().getText(),false);
		if(dateFinDL.equals("1970-01-01")) dateFinDL = null;
		
		TimsLogger.debug("#PnlArchiveUEV.MAJTable# "+dateDebutDL+" "+dateFinDL);
		long start = System.currentTimeMillis();
		// The query time is logged in milliseconds to help diagnose slow loads on large archives.
		Vector<UevDownload> dl = UevDownload.getTelechargementUEV(cleAgenceDL, cleVehiculeDL, dateDebutDL, dateFinDL);
		TimsLogger.info("#PnlArchivageUev.MAJTable()# load uev download in "+(System.currentTimeMillis()-start));
		// A new model is installed on every reload rather than updating the old one, so
		// getColumnClass and getColumnCount are evaluated again against the new rows.
		tableFichierUEV.setModel(new TableFichierModele(dl));
		
		Fonctions.centrerTable(tableFichierUEV);
	}
	
	private JComboBox getCbAgence() {
		if (cbAgence == null) {
			cbAgence = new JComboBox();
			cbAgence.setPreferredSize(new Dimension(140, 20));
			ComboBoxModel tmp = new ComboBoxModel(Agence.getList(), false, LanguageTranslator.getString("generics.all"));
			cbAgence.setModel(tmp);
			cbAgence.addItemListener(new java.awt.event.ItemListener() { 
				public void itemStateChanged(java.awt.event.ItemEvent e) { 
					// The table reloads before updateVehicle runs, so this query pairs the new
					// agency key with whatever vehicle key was selected before.
					cleAgenceDL = ((ComboBoxModel) getCbAgence().getModel()).getSelectedCle();
					
					MAJTable();
					
					updateVehicle();
				}
			});
		}
		return cbAgence;
	}

	private JTextField getTfDateFin() {
		if (tfDateFin == null) {
			tfDateFin = new JTextField();
			tfDateFin.setPreferredSize(new Dimension(80, 20));
			// The end field starts empty; clicking it opens the calendar through setDate, which
			// reloads the table when a date is picked.
			tfDateFin.addMouseListener(new java.awt.event.MouseAdapter() { 

				public void mouseClicked(java.awt.event.MouseEvent e) {
					setDate(getTfDateFin(),2);
				}
			});
		}
		return tfDateFin;
	}

	private JTextField getTfDateDebut() {
		if (tfDateDebut == null) {
			// Defaults the begin date to the first day of the current month. For example, on
			// 17/05/2024 the field shows 01/05/2024, so the first load covers the current month
			// onward.
			SimpleDateFormat tmp = new SimpleDateFormat("dd/MM/yyyy");
			GregorianCalendar date = new GregorianCalendar();
			date.setTime(new Date());
			date.set(GregorianCalendar.DAY_OF_MONTH, 1);
			
			tfDateDebut = new JTextField(tmp.format(date.getTime()));
			tfDateDebut.setPreferredSize(new Dimension(80, 20));
			tfDateDebut.addMouseListener(new java.awt.event.MouseAdapter() { 
				public void mouseClicked(java.awt.event.MouseEvent e) {
					setDate(getTfDateDebut(),1);
					
					//TODO : gestion des date null et date debut > date fin
					
				}
			});
		}
		return tfDateDebut;
	}

	private JButton getBoutonExporter() {
		if (boutonExporter == null) {
			boutonExporter = new JButton();
			boutonExporter.setPreferredSize(new Dimension(100, 20));
			boutonExporter.setText(LanguageTranslator.getString("button.export"));
			boutonExporter.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {
					
					// Work runs off the event thread so the progress dialog can stay up while
					// files are copied.
					new Thread(){
						public void run(){
							try {
								GetFile tmp = new GetFile();
								// invokeAndWait shows the chooser on the event thread and blocks
								// this worker until it closes, so getCheminSave is read only after
								// run has set it or nulled it on cancel.
								javax.swing.SwingUtilities.invokeAndWait(tmp);
								
								// A null path means the chooser was cancelled, and nothing is
								// copied.
								if(tmp.getCheminSave()!=null){
									JDialog progres = new ProgressBarIndetermine(MainFrameTransport.getInstance(),LanguageTranslator.getString("download.copy"));
									progres.setVisible(true);
									
									String cheminSave = tmp.getCheminSave();
									saveFichier(cheminSave);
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
	
	private JScrollPane getJScrollPaneTable() {
		if (jScrollPaneTable == null) {
			jScrollPaneTable = new JScrollPane();
			jScrollPaneTable.setViewportView(getTableFichierUEV());
			jScrollPaneTable.setPreferredSize(new Dimension(600, 400));
		}
		return jScrollPaneTable;
	}
	
	/**
	 * The table reloads only when Fonctions.afficheCalendrier returns true for the field;
	 * otherwise the current rows stay as they are.
	 */
	private void setDate(JTextField txt, int maj) {
		if (Fonctions.afficheCalendrier(txt)) MAJTable();
	}
	
	/**
	 * Read-only table model over the UevDownload rows returned by the query. Rows are served
	 * straight from the vector, so model row x is donnees.get(x).
	 */
	public class TableFichierModele extends AbstractTableModel {

		Vector<UevDownload> donnees;
		String[] titres = {
				LanguageTranslator.getString("generics.vehicle"),
				LanguageTranslator.getString("download.date"),
				LanguageTranslator.getString("download.fileName"),
				LanguageTranslator.getString("download.activity"),
				LanguageTranslator.getString("download.previousDownload"),
				LanguageTranslator.getString("download.auto") };

		public TableFichierModele(Vector<UevDownload> donnees) {
			this.donnees = donnees;
		}

		public int getColumnCount() {
			// With the system property "URL" unset, the model reports 5 columns and the last one
			// (download.auto) is hidden; with it set, it reports all 6.
			return (System.getProperty("URL") == null)?titres.length-1:titres.length;
		}
		public boolean isCellEditable(int row, int col) {
			return false;
		}

		/**
		 * parm1 is the row index and parm2 the column index. The column order matches the titres
		 * array.
		 */
		public Object getValueAt(int parm1, int parm2) {

			UevDownload tmp = donnees.get(parm1);

			switch (parm2) {
			case 0:
				return tmp.getVehicle().getRegistrationNumber();

			case 1:
				return ConversionTime.dateToString(tmp.getTelechargement(), "dd/MM/yyyy HH'h'mm");

			case 2:
				return tmp.getFichier();

			case 3:
				// The activity period is shown as "dd/MM/yy -> dd/MM/yy" only when both ends are
				// known; otherwise the translated "unknown" text is shown.
				if(tmp.getBeginActivity()!=null && tmp.getEndActivity()!=null){
					return ConversionTime.dateToString(tmp.getBeginActivity(), "dd/MM/yy")+" -> "+ConversionTime.dateToString(tmp.getEndActivity(), "dd/MM/yy");
				}else{
					return LanguageTranslator.getString("generics.unknown");
				}
				
			case 4:
				if( tmp.getPreviousDownload() == null){
					return LanguageTranslator.getString("generics.unknown");
				}else{
					return ConversionTime.dateToString(tmp.getPreviousDownload(), "dd/MM/yyyy HH'h'mm");
				}
			case 5:
				// A row whose userId is 0 is flagged true in the auto column, and any other userId
				// gives false.
				return tmp.getUserId()==0?new Boolean(true):new Boolean(false);
			default:
				return "?";
			}

		}
		
		@Override
		public Class getColumnClass(int c){	
			// Takes the column class from the first row's value, for example Boolean for column 5,
			// so JTable picks a matching renderer. A null value maps to String, and an empty model
			// returns null.
			if(donnees == null || donnees.size()==0) return null;	
			TimsLogger.debug((getValueAt(0, c)==null)?String.class.getName():getValueAt(0, c).getClass().getName());
			return (getValueAt(0, c)==null)?String.class:getValueAt(0, c).getClass();
		}
		
		/**
		 * Indexes the model directly. No row sorter is set on the table, so view row numbers from
		 * the selection match these indices.
		 */
		public UevDownload getUevDownloadAt(int line){
			return donnees.get(line);
		}
		public int getRowCount() {
			return donnees.size();
		}
		public String getColumnName(int col) {
			return titres[col];
		}
	}
	
	private JTable getTableFichierUEV() {
		if (tableFichierUEV == null) {
			tableFichierUEV = new JTable();
			// Multiple-interval selection lets the user pick non-adjacent rows for a single
			// export.
			tableFichierUEV.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			tableFichierUEV.setRowHeight(20);
		}
		return tableFichierUEV;
	}

	private JButton getBoutonQuitter() {
		if (boutonQuitter == null) {
			boutonQuitter = new JButton();
			boutonQuitter.setPreferredSize(new Dimension(100, 20));
			boutonQuitter.setText(LanguageTranslator.getString("button.quit"));
			boutonQuitter.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) { 
					pere.dispose();
				}
			});
		}
		return boutonQuitter;
	}
	
	/**
	 * Copies the selected rows, or every listed row when nothing is selected, into the chosen
	 * directory. The success dialog is shown after the loop even if getFile reported some files
	 * missing, since getFile shows its own error for each one.
	 */
	private void saveFichier(String repertoireSauvegarde){
		if(getTableFichierUEV().getSelectedRows().length!=0){
			for (int x : getTableFichierUEV().getSelectedRows()) {
				// RECUPERATION UevDownload EN FONCTION DE LA LIGNE SELECTIONNEE
				UevDownload tmp = ((TableFichierModele) getTableFichierUEV().getModel()).getUevDownloadAt(x);
				// The destination is the directory, a backslash and the stored file name, e.g.
				// C:\exports plus \ plus the file name; files with the same name overwrite or
				// collide according to Fonctions.copyLocalFile.
				getFile(tmp, repertoireSauvegarde + "\\" + tmp.getFichier());
			}
		}else{
			for (int x = 0; x < tableFichierUEV.getRowCount(); x++) {
				// RECUPERATION UevDownload EN FONCTION DE LA LIGNE
				UevDownload tmp = ((TableFichierModele) getTableFichierUEV().getModel()).getUevDownloadAt(x);
				getFile(tmp, repertoireSauvegarde + "\\" + tmp.getFichier());
			}
		}
		
		JOptionPane.showMessageDialog(MainFrameTransport.getInstance(), LanguageTranslator.getString("download.export.succeed"),LanguageTranslator.getString("message.done"),JOptionPane.INFORMATION_MESSAGE);
	}
	
	/**
	 * Resolves the archived file from the vehicle and the file name through FileManager. A null
	 * result shows a not-found error naming the file, and anything else is copied; the last copy
	 * flag is true only when the "URL" property is set.
	 */
	private void getFile(UevDownload tmp, String destination){
		File fichier = FileManager.getFile(tmp.getVehicle(), tmp.getFichier());
		 
		if(fichier == null){
			MessageSystemManager.error(null, LanguageTranslator.getString("generics.fileNotFound",tmp.getFichier()), LanguageTranslator.getString("generics.error"));
		}else{
			Fonctions.copyLocalFile(fichier, new File(destination),(System.getProperty("URL") != null)?true:false);
		}
	}
	
	/**
	 * Runnable for the export directory chooser, meant for the event thread. cheminSave carries
	 * the result back to the calling thread: a path on approve, or null on cancel.
	 */
	class GetFile implements Runnable {

		private String cheminSave = null;

		public GetFile() {

			// RECUPERATION DU REPERTOIRE DE TRAVAIL
			cheminSave = Preferences.userRoot().node("TIMS").node("DIRECTORY").get("EXPORT", System.getProperty("user.home")) + "\\";
		}

		public void run() {
			JFileChooser choix = new JFileChooser();
			choix.setDialogTitle("où desirez-vous sauvegarger les fichiers ?");
			choix.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			choix.setCurrentDirectory(new File(cheminSave));

			if (choix.showSaveDialog(MainFrameTransport.getInstance()) == JFileChooser.APPROVE_OPTION) {
				cheminSave = choix.getSelectedFile().getAbsolutePath();
				// The chosen directory is saved back to preferences so the next export opens
				// there.
				Preferences.userRoot().node("TIMS").node("DIRECTORY").put("EXPORT", cheminSave);
			}else{
				// no export when the dialog is cancelled
				cheminSave = null;
			}
		}
		
		public String getCheminSave(){
			return cheminSave;
		}
	}
	
    private JButton getBtnVitesse() {
        if (btnVitesse == null) {
            btnVitesse = new JButton();
            btnVitesse.setText(LanguageTranslator.getString("button.speed"));
            // The Speed button works on the single selected row through loadVitesse.
            btnVitesse.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e)
                {
                    loadVitesse();
                }
            });
        }
        return btnVitesse;
    }
    
    /**
     * Opens the selected row's archived file with VuProcessingG1.readInformation, or shows a
     * not-found error when FileManager finds no file.
     */
    public void overview(){
        int RowSel = getTableFichierUEV().getSelectedRow();
	    UevDownload tmp = ((TableFichierModele)getTableFichierUEV().getModel()).getUevDownloadAt(RowSel);
	    File fichier = FileManager.getFile(tmp.getVehicle(), tmp.getFichier());
		
	    if(fichier == null){
			MessageSystemManager.error(null, LanguageTranslator.getString("generics.fileNotFound",tmp.getFichier()), LanguageTranslator.getString("generics.error"));
		}else{
			new VuProcessingG1(fichier).readInformation();
		}
    }

    private void loadVitesse() {
    	TimsLogger.debug("print speed data");
        int RowSel = getTableFichierUEV().getSelectedRow();
        // getSelectedRow returns -1 when no row is selected; in that case the method returns
        // without a message.
        if (RowSel < 0) return;
	    UevDownload tmp = ((TableFichierModele)getTableFichierUEV().getModel()).getUevDownloadAt(RowSel);
	    File fichier = FileManager.getFile(tmp.getVehicle(), tmp.getFichier());

	    if(fichier == null){
			MessageSystemManager.error(null, LanguageTranslator.getString("generics.fileNotFound",tmp.getFichier()), LanguageTranslator.getString("generics.error"));
		}else{
			try {
			    TreeMap<String, Hashtable<Integer, String>> detailedSpeeds = null;
			    // The VU generation read from the file picks the parser: 2 uses VuProcessingG2,
			    // and any other value uses VuProcessingG1. Both give a TreeMap of detailed speeds
			    // that DialogSpeedNew displays.
			    if( UEVProperty.getVuGeneration(fichier.getAbsolutePath()) == 2 ){
			        detailedSpeeds = 
			            new VuProcessingG2(fichier).getDetailedSpeed(); 
			    }else{
			        detailedSpeeds = new VuProcessingG1(fichier).getDetailedSpeed();
			    }

			    new DialogSpeedNew(MainFrameTransport.getInstance(),detailedSpeeds);
			}catch (VuFileNotFoundException ex) {		
				MessageSystemManager.error(null, LanguageTranslator.getString("generics.fileNotFound",LanguageTranslator.getString("generics.speed")), LanguageTranslator.getString("generics.error"));
			}catch (VuFileStructureException ex) {
				MessageSystemManager.error(null, LanguageTranslator.getString("generics.fileError",LanguageTranslator.getString("generics.speed")), LanguageTranslator.getString("generics.error"));
			}catch(Exception ex){
			    MessageSystemManager.error(null, ex.getMessage(), LanguageTranslator.getString("generics.error"));
			    
			}
		}
    }
}
