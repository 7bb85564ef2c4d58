/*
 * Dialog for importing driver activity files. A list on the left shows past imports from
 * ImportActivity.loadList. The detail area shows warnings, unknown registration numbers and day
 * anomalies, with buttons to create, preview, save or quit. Picking a past import and analysing a
 * new file both go through the ImportActivityController in controller, and showAnalyzeResult then
 * copies that controller's warnings, anomalies and unknown numbers into the widgets. New imports
 * are analysed and saved on background threads started by the New and Save buttons; Save and
 * Overview are enabled only after a successful analysis and are disabled again after loading or
 * saving.
 */
package transpo.system.ui.views;

import fr.bradevio.component.JPanelButton;
import fr.bradevio.component.ui.renderer.CheckBoxHeader;
import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.DriverDayAnomaly;
import fr.bradevio.data.bdd.ImportActivity;
import fr.bradevio.data.bdd.Jour;
import fr.bradevio.data.bdd.JourType;
import fr.bradevio.data.bdd.LienJourConducteur;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.controller.ImportActivityController;
import transpo.system.ui.modele.LMImportActivity;
import transpo.system.ui.modele.TMDriverDayAnomalies;
import transpo.system.ui.modele.TMDriverWarning;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.viewable.ProgressViewManager;
import transpo.system.util.Fonctions;
import transpo.system.util.ProcessType;
import transpo.system.util.messaging.MessageSystemManager;

public class DialogImportActivity extends JDialog {
	
	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JPanel pnlListe = null;
	private JPanel pnlDetail = null;
	private JScrollPane jspListe = null;
	private JList<ImportActivity> importList = null;
	private JPanelButton pnlBtn = null;
	private JButton btnNew = null;
	private JButton btnSave = null;
	private JButton btnOverview = null;
	private JButton btnQuit = null;
	private JLabel  lblImportStatus = null;	
	private JPanel pnlWarning = null;
	private JScrollPane jspWarning = null;
	private JTable tblWarning = null;
	private JPanel pnlUnknown = null;
	private JScrollPane jspUnknown = null;
	private JList<String> listUnknown = null;
	private JPanel pnlAnomaly = null;
	private JScrollPane jspAnomaly = null;
	private JTable tblAnomaly = null;	
	/**
	 * Every detail widget reads from this controller. createNewImport replaces it for each new
	 * file, while load only swaps its current import.
	 */
	private ImportActivityController controller = null;
	/**
	 * Built lazily by getProgression and handed to every controller, so all imports report to the
	 * same progress bar.
	 */
	private ProgressViewManager pgBar = null;
	
	
	/**
	 * Overridden only to log the closing before the normal JDialog disposal.
	 */
	public void dispose(){
		TimsLogger.verbose("#DialogImportActivity.dispose()#");
		super.dispose();
	}
	
	public DialogImportActivity(Frame owner) {
		super(owner);
		TimsLogger.verbose("#DialogImportActivity()#");
		// The controller must exist before initialize runs, because getLblImportStatus reads its
		// current import while the content pane is being built.
		this.controller = new ImportActivityController(getProgression());
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		this.setSize(950, 700);
		this.setLocationRelativeTo(this.getParent());
		this.setTitle(LanguageTranslator.getString("import.activity"));
		this.setContentPane(getJContentPane());
	}

	/**
	 * Lazily creates the progress manager on first call; the constructor calls it before any
	 * widget exists, and createNewImport reuses the same instance.
	 */
	public ProgressViewManager getProgression(){
		if (pgBar==null){
			pgBar = new ProgressViewManager(new ProgressBar(this, "Import..."));			
		}
		return pgBar;
	}
	
	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// Places the import list on the left with no horizontal weight, and the detail panel on
		// the right, which takes all extra width.
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(getPnlListe(), Fonctions.getGridBagConstraints(0, 0, 1, 1, 0, 1, GridBagConstraints.BOTH, -1, new Insets(5, 0, 5, 5)));
			jContentPane.add(getPnlDetail(), Fonctions.getGridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.BOTH, -1, new Insets(5, 5, 5, 5)));			
		}
		return jContentPane;
	}

	
	private JPanel getPnlListe(){
		if (pnlListe==null){
			pnlListe = new JPanel();
			pnlListe.setLayout(new GridBagLayout());
			pnlListe.setPreferredSize(new Dimension(120, 0));
			pnlListe.add(getJspListe(), Fonctions.getGridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.BOTH, -1, new Insets(5, 5, 5, 5)));
			pnlListe.add(getBtnCreer(), Fonctions.getGridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.BOTH, -1, new Insets(0, 5, 5, 5)));
		}
		return pnlListe;
	}
	
	/**
	 * Stacks the status label, then the warning table beside the unknown-number list, then the
	 * anomaly table with the largest vertical weight, then the buttons.
	 */
	private JPanel getPnlDetail(){
		if (pnlDetail==null){
			pnlDetail = new JPanel();
			pnlDetail.setLayout(new GridBagLayout());
			pnlDetail.add(getLblImportStatus(), Fonctions.getGridBagConstraints(0, 0, 1, 2, 0, 0, GridBagConstraints.HORIZONTAL, -1, new Insets(5, 5, 5, 5)));
			pnlDetail.add(getPnlWarning(), Fonctions.getGridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.BOTH, -1, new Insets(5, 5, 5, 5)));
			pnlDetail.add(getPnlUnknown(), Fonctions.getGridBagConstraints(1, 1, 1, 1, 0, 1, GridBagConstraints.VERTICAL, -1, new Insets(5, 5, 5, 5)));
			pnlDetail.add(getPnlAnomaly(), Fonctions.getGridBagConstraints(0, 2, 1, 2, 2, 2, GridBagConstraints.BOTH, -1, new Insets(0, 5, 5, 5)));
			pnlDetail.add(getPnlBtn(), Fonctions.getGridBagConstraints(0, 3, 1, 2, 0, 0, GridBagConstraints.NONE, -1, new Insets(5, 5, 5, 5)));
		}
		return pnlDetail;
	}
	
	private JLabel getLblImportStatus(){
		if 	(lblImportStatus==null){
			lblImportStatus = new JLabel();
			// Until an import is selected or analysed the label shows a prompt; otherwise it shows
			// the import state, which showAnalyzeResult later replaces with a full message.
			lblImportStatus.setText(
					controller.getCurrentImport()==null?"Sélectionner un import":controller.getCurrentImport().getState()+"");
		}
		return lblImportStatus;
	}
	
	private JPanel getPnlWarning(){
		if (pnlWarning==null){
			pnlWarning = new JPanel();
			pnlWarning.setLayout(new BorderLayout());
			pnlWarning.setBorder(new TitledBorder(LanguageTranslator.getString("import.activity.warning.title")));
			pnlWarning.add(getJspWarning(), BorderLayout.CENTER);
		}
		return pnlWarning;
	}
	
	private JScrollPane getJspWarning() {
		if (jspWarning == null) {
			jspWarning = new JScrollPane();
			jspWarning.setViewportView(getTblWarning());
		}
		return jspWarning;
	}
	
	private JTable getTblWarning(){
		if (tblWarning==null){
			tblWarning = new JTable();
			// Starts with a model built from null; showAnalyzeResult swaps in a new model holding
			// the controller's warnings.
			tblWarning.setModel(new TMDriverWarning(null));
		}
		return tblWarning;
	}
	
	private JPanel getPnlUnknown(){
		if (pnlUnknown==null){
			pnlUnknown = new JPanel();
			pnlUnknown.setLayout(new BorderLayout());
			pnlUnknown.setBorder(new TitledBorder(LanguageTranslator.getString("import.activity.unknown.title")));
			pnlUnknown.add(getJspUnknown(), BorderLayout.CENTER);
		}
		return pnlUnknown;
	}
	
	private JScrollPane getJspUnknown() {
		if (jspUnknown == null) {
			jspUnknown = new JScrollPane();
			jspUnknown.setViewportView(getListUnknown());
			jspUnknown.setMinimumSize(new Dimension(130,0));
		}
		return jspUnknown;
	}
	
	private JList<String> getListUnknown(){
		if (listUnknown==null){
			// Filled by showAnalyzeResult through setListData with the controller's unknown
			// registration numbers.
			listUnknown = new JList<>();
		}
		return listUnknown;
	}
	
	private JPanel getPnlAnomaly(){
		if (pnlAnomaly==null){
			pnlAnomaly = new JPanel();
			pnlAnomaly.setLayout(new BorderLayout());
			pnlAnomaly.setBorder(new TitledBorder(LanguageTranslator.getString("import.activity.anomaly.title")));
			pnlAnomaly.add(getJspAnomaly(), BorderLayout.CENTER);
		}
		return pnlAnomaly;
	}
	
	private JScrollPane getJspAnomaly() {
		if (jspAnomaly == null) {
			jspAnomaly = new JScrollPane();
			jspAnomaly.setViewportView(getTblAnomaly());
		}
		return jspAnomaly;
	}
	

	private JTable getTblAnomaly(){
		if (tblAnomaly==null){
			tblAnomaly = new JTable();
			// This model instance is kept for the table's whole life; showAnalyzeResult only calls
			// setData on it, so the checkbox headers added below stay attached to their columns.
			tblAnomaly.setModel(new TMDriverDayAnomalies(null));
			tblAnomaly.addMouseListener(new MouseAdapter() {
			
				public void mouseClicked(MouseEvent e) {
					TMDriverDayAnomalies model = (TMDriverDayAnomalies)getTblAnomaly().getModel();
					// Clicks in the first three columns open the anomaly detail for the selected
					// row; the columns from index 3 hold the per-row process choices and are left
					// to the table.
					if(getTblAnomaly().getSelectedColumn()<3) {
						DriverDayAnomaly tmp = model.getData().get(getTblAnomaly().getSelectedRow());
						showAnomaly(tmp);					
					}
				}
			});
			// Shared by every checkbox header: choosing a header applies that column's process to
			// all anomalies at once.
			ItemListener anomalyProcessUpdater = new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					String state = (e.getStateChange() == ItemEvent.SELECTED) ? "checked" : "unchecked";
					int column = ((CheckBoxHeader) e.getItem()).getColumn();
					TimsLogger.verbose(column + " - " + state);
					// Only the selecting event acts; the deselection that the button group sends
					// to the previously chosen header is logged and ignored.
					if (e.getStateChange() == ItemEvent.SELECTED) {
						TMDriverDayAnomalies model = (TMDriverDayAnomalies)getTblAnomaly().getModel();
						// The column index picks the process: column 3 gives ERASE, column 4 gives
						// MERGE, and any other column, such as 5, gives IGNORE.
						ProcessType toSet = column==3?ProcessType.ERASE:column==4?ProcessType.MERGE:ProcessType.IGNORE;						
						if (model.getData()!=null){
							for (DriverDayAnomaly dda:model.getData()){
								dda.setProcess(toSet);
							}
							// Notifies the table that every row changed, so each row's process
							// cells are redrawn with the new value.
							model.fireTableRowsUpdated( 0, model.getRowCount()-1);
						}
					}
				}
			};
			
			// Putting the headers in one ButtonGroup means at most one header is selected at a
			// time, matching one bulk process choice.
			ButtonGroup bg = new ButtonGroup();
			Enumeration<TableColumn> enumeration = tblAnomaly.getColumnModel().getColumns();
			while (enumeration.hasMoreElements()) {
				TableColumn aColumn = enumeration.nextElement();
				// Columns 0 to 2 keep their default headers; each column from model index 3 gets
				// its own checkbox header wired to the shared listener.
				if (aColumn.getModelIndex() < 3) {
					continue;
				}
				CheckBoxHeader cbh = new CheckBoxHeader(anomalyProcessUpdater);
				bg.add(cbh);
				aColumn.setHeaderRenderer(cbh);
			}			
		}
		return tblAnomaly;		
	}
	
	/**
	 * Opens a modeless window comparing one anomaly's imported day with the day already stored,
	 * plus the resulting day when both sides exist.
	 */
	private void showAnomaly(DriverDayAnomaly toShow){
		JDialog tmpj = new JDialog();
		tmpj.setSize(new Dimension(800,350));
		tmpj.setTitle("Détail d'une anomalie");
		JPanel jcontent = new JPanel();
		jcontent.setLayout(new GridBagLayout());
		tmpj.setContentPane(jcontent);
		
		JLabel lblDetail = new JLabel("Anomalie du "+ConversionTime.dateToStringFr(toShow.getAnomalyDay())+" pour "+Conducteur.getDriverLibelle(toShow.getDriverId()));
		
		JPanel pnlImported = new JPanel();
		pnlImported.setLayout(new GridBagLayout());
		pnlImported.setBorder(new TitledBorder("Importé depuis le fichier "+controller.getCurrentImport().getFileName()));
		// With no imported activity, the section instead names the imported day type; if the type
		// lookup throws, the trace is printed and the section stays empty.
		if(toShow.getImported()!=null) {
			GraphJour imported = new GraphJour();
			imported.initialiser(toShow.getImported(), 0, 0);
			pnlImported.add(imported,Fonctions.getGridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.BOTH, -1, new Insets(5,5,0,5)));
		}else {
			try {
				JLabel abs = new JLabel(JourType.getDayType(toShow.getImportedDayType()).getDesignation());
				pnlImported.add(abs,Fonctions.getGridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.BOTH, -1, new Insets(5,5,0,5)));
			}catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		
		JPanel pnlInitial = new JPanel();
		pnlInitial.setLayout(new GridBagLayout());
		pnlInitial.setBorder(new TitledBorder("Présent dans la base"));
		// Same rule for the stored side: a graph of its activity, or else the designation of its
		// day type.
		if(toShow.getInitial()!=null) {
			GraphJour initial = new GraphJour();
			initial.initialiser(toShow.getInitial(), 0, 0);
			pnlInitial.add(initial,Fonctions.getGridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.BOTH, -1, new Insets(5,5,0,5)));
		}else {
			try {
				JLabel abs = new JLabel(JourType.getDayType(toShow.getInitialDayType()).getDesignation());
				pnlInitial.add(abs,Fonctions.getGridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.BOTH, -1, new Insets(5,5,0,5)));
			}catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		
		jcontent.add(lblDetail, Fonctions.getGridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.HORIZONTAL, -1, new Insets(5,5,0,5)));
		jcontent.add(pnlImported, Fonctions.getGridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.BOTH, -1, new Insets(5,5,0,5)));
		jcontent.add(pnlInitial, Fonctions.getGridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.BOTH, -1, new Insets(5,5,0,5)));
		// The result section appears only when both days have activity; MERGE shows the
		// combination from Fonctions.mergeForImport, and any other process shows the imported day.
		if(toShow.getImported()!=null && toShow.getInitial()!=null){
			JPanel pnlMerge = new JPanel();
			pnlMerge.setLayout(new GridBagLayout());
			pnlMerge.setBorder(new TitledBorder("Résultat ("+toShow.getProcess().getText()+")"));
			GraphJour merge = new GraphJour();
			merge.initialiser(toShow.getProcess()==ProcessType.MERGE?Fonctions.mergeForImport(toShow):toShow.getImported() , 0, 0);
			pnlMerge.add(merge,Fonctions.getGridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.BOTH, -1, new Insets(5,5,0,5)));
			jcontent.add(pnlMerge, Fonctions.getGridBagConstraints(0, 3, 1, 1, 1, 1, GridBagConstraints.BOTH, -1, new Insets(5,5,5,5)));
		}
		tmpj.setVisible(true);
	}
	
	private JScrollPane getJspListe() {
		if (jspListe == null) {
			jspListe = new JScrollPane();
			jspListe.setMinimumSize(new Dimension(150, 0));
			jspListe.setViewportView(getImportList());
		}
		return jspListe;
	}

	private JList<ImportActivity> getImportList() {
		if (importList == null) {
			importList = new JList<ImportActivity>();
			// The list model is loaded once here and rebuilt by updateList after each save.
			importList.setModel(new LMImportActivity(ImportActivity.loadList()));
			importList.addListSelectionListener(new ListSelectionListener() {

				public void valueChanged(ListSelectionEvent e) {
					// Skips the intermediate events of a selection in progress, and the index -1
					// sent when the selection is cleared, such as when updateList replaces the
					// model.
					if (!e.getValueIsAdjusting() && getImportList().getSelectedIndex()!=-1) {
						LMImportActivity tmp = (LMImportActivity)getImportList().getModel();
						load(tmp.get(getImportList().getSelectedIndex()));
					}					
				}
			});
			importList.setCellRenderer(new ListCellRenderer<ImportActivity>() {
				
				protected DefaultListCellRenderer defaultRenderer = new DefaultListCellRenderer();
				@Override
				public Component getListCellRendererComponent(JList<? extends ImportActivity> list, ImportActivity value, int index, boolean isSelected, boolean cellHasFocus) {
					JLabel renderer = (JLabel) defaultRenderer.getListCellRendererComponent( list, value, index, isSelected, cellHasFocus);
					// Each entry is labelled only by its integration date, as day/month/year
					// followed by hours and minutes separated by a literal h.
					renderer.setText(ConversionTime.dateToString(value.getIntegrationDate(), "dd/MM/yyyy HH'h'mm"));
					return renderer;
				}
			});
		}
		return importList;
	}	
	
	private JButton getBtnCreer() {
		if (btnNew==null) {
			btnNew = new JButton();
			btnNew.setText(LanguageTranslator.getString("button.new"));
			btnNew.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {	
					// Runs on its own thread so that file selection, analysis and the progress bar
					// do not block the button's event handler.
					newImportThread = new Thread("uploader"){
						@Override
						public void run() {
							createNewImport();
						}
					};
					newImportThread.start();
				}
			});
		}
		return btnNew;
	}
	
	private Thread newImportThread = null;
	/**
	 * Uses a fresh controller for each new file, so nothing from a previously loaded or analysed
	 * import carries over.
	 */
	private void createNewImport() {		
		controller = new ImportActivityController(getProgression());
		// In debug mode, a fixed local file is used when it exists
		File toRead = new File("C:\\Users\\user.DESKTOP-EXAMPLE\\Desktop\\FICHIERS\\client\\IMPORT\\Export_FITv2_TIMS_202002200252.csv");
		// When debug is below 1, or the fixed file is missing, the user picks a file; if the
		// chooser returns nothing, toRead keeps the fixed path and is still passed to the
		// controller.
		if (Transport.debug<1  || !toRead.exists()) {			
			File[] files = Fonctions.selectFile(JFileChooser.FILES_ONLY, null, LanguageTranslator.getString("generics.import"), LanguageTranslator.getString("generics.import"), false);
			if (files!=null && files.length!=0) {
				toRead = files[0];
			}		
		}
		controller.setFile(toRead);		
		int result = controller.analyzeFile();
		// A result of 1 means the analysis succeeded, which shows the results and unlocks preview
		// and save; any other value shows an analysis error message.
		if (result== 1) {
			showAnalyzeResult();
			getBtnOverview().setEnabled(true);
			getBtnSave().setEnabled(true);
		}else {
			MessageSystemManager.error(this, LanguageTranslator.getString("import.analyzeError"), LanguageTranslator.getString("message.done"));
		}
	}
	
	private JButton getBtnOverview() {
		if (btnOverview==null) {
			btnOverview = new JButton();
			btnOverview.setText(LanguageTranslator.getString("button.overview"));
			btnOverview.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					createDialogAct();
				}
			});
			// Disabled until createNewImport completes a successful analysis.
			btnOverview.setEnabled(false);
		}
		return btnOverview;
	}
	
	private JPanelButton getPnlBtn() {
		if (pnlBtn == null) {
			pnlBtn = new JPanelButton(new JButton[] { getBtnQuitter(), getBtnOverview()});
			// Save is added to the panel only when the connection settings allow adding for
			// IMPORT_ACTIVITY; otherwise only Quit and Overview are shown.
			if (ConnexionSettings.getInstance().isAjoutable("IMPORT_ACTIVITY")) {
				pnlBtn.addBtn(getBtnSave());
			}
		}
		return pnlBtn;
	}	
	
	private JButton getBtnQuitter() {
		if (btnQuit==null) {
			btnQuit = new JButton();
			btnQuit.setText(LanguageTranslator.getString("button.quit"));
			btnQuit.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					dispose();					
				}
			});
		}
		return btnQuit;
	}
	
	private JButton getBtnSave() {
		if (btnSave==null) {
			btnSave = new JButton();
			btnSave.setText(LanguageTranslator.getString("import.save"));
			btnSave.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Saving is allowed only while the current import is in the ANALYZED state;
					// the button is disabled before the thread starts, so a second click cannot
					// start another save.
					if (controller!=null && controller.getCurrentImport().getState()==ImportActivity.Status.ANALYZED) {
						getBtnSave().setEnabled(false);
						saveThread = new Thread("saver") {
							public void run() {
								save();
							}
						};
						saveThread.start();
					}					
				}
			});
			btnSave.setEnabled(false);
		}
		return btnSave;
	}


	
		
	/**
	 * Shows an existing import read-only: its results are displayed, but saving and preview stay
	 * disabled because no fresh analysis backs them.
	 */
	private void load(ImportActivity toLoad) {
		controller.setCurrentImport(toLoad);
		showAnalyzeResult();
		getBtnSave().setEnabled(false);
		getBtnOverview().setEnabled(false);
	}
	
	private Thread saveThread = null;
	
	
	
	/**
	 * Runs on the saver thread. Whatever the outcome, the list is reloaded and both action buttons
	 * are disabled, so the same analysis cannot be saved twice from this view.
	 */
	private void save() {
		if(controller.save()) {
			MessageSystemManager.information(this, LanguageTranslator.getString("message.saveSucceed"), LanguageTranslator.getString("message.done"));
		}else {
			MessageSystemManager.error(this, LanguageTranslator.getString("import.saveError"), LanguageTranslator.getString("message.done"));
		}
		updateList();
		getBtnSave().setEnabled(false);
		getBtnOverview().setEnabled(false);
	}
	
	/**
	 * Rebuilds the list from the stored imports and reselects the controller's current import,
	 * which through the selection listener reloads it into the detail panel.
	 */
	public void updateList() {
		getImportList().setModel(new LMImportActivity(ImportActivity.loadList()));
		if (controller!=null) {
			getImportList().setSelectedValue(controller.getCurrentImport(), true);
		}
	}
	
	private void showAnalyzeResult() {
		TimsLogger.debug("#DialogImportActivity.showAnalyzeResult# print " + controller.getDriverWarnings().size() + " warnings and " + controller.getDriverDayAnomalies().size()+ " anomalies");
		// The warning table gets a new model each time, while the anomaly table keeps its model
		// and only receives new data, because a new model would rebuild the columns and drop the
		// checkbox headers.
		getTblWarning().setModel(new TMDriverWarning(controller.getDriverWarnings()));
		((TMDriverDayAnomalies) getTblAnomaly().getModel()).setData(controller.getDriverDayAnomalies());
		getListUnknown().setListData(controller.getUnknownRegistrationNumber());
		
		// An import not yet INTEGRATED is described as an analysis waiting to be reviewed and
		// saved; an integrated one shows its integration day and time.
		if (controller.getCurrentImport().getState()!=ImportActivity.Status.INTEGRATED) {
			getLblImportStatus().setText("<html>Résultat de l'analyse du fichier "+controller.getCurrentImport().getFileName()+".<br>"
				+"Vous pouvez consulter les activités grâce à l'aperçu et définir le traitement des anomalies avant de sauvegarder les informations.");
		}else {
			getLblImportStatus().setText("<html>Les données du fichier "+controller.getCurrentImport().getFileName()+" ont été intégrées le "
				+ConversionTime.dateToStringFr(controller.getCurrentImport().getIntegrationDate())+ " à "+ConversionTime.dateToString(controller.getCurrentImport().getIntegrationDate(), "HH'h'mm")+".<br> Les avertissements et anomalies suivants ont été gérés lors de cet import</html>");
		}		
	}
	
	@SuppressWarnings({ "serial", "unused" })
	public class DialogActivity extends JDialog {
		private JButton next = null;
		private JButton previous = null;
		private JLabel driver = null;		
		private JPanel content = null;
		private JPanel detail = null;
		// Activity days grouped by driver id.
		HashMap<Integer, ArrayList<Jour>> ordonnedActivities = null;
		// Missing days grouped by driver id, using the driver key of each link.
		HashMap<Integer, ArrayList<LienJourConducteur>> ordonnedDays = null;
		// Drivers in first-seen order: those with activities first, then those that appear only in
		// missing days; current indexes into this list.
		ArrayList<Integer> driverOrder = null;
		int current=0;
		
		public DialogActivity(ArrayList<Jour> activities, ArrayList<LienJourConducteur> days) {
			ordonnedActivities = new HashMap<Integer, ArrayList<Jour>>();
			ordonnedDays = new HashMap<Integer, ArrayList<LienJourConducteur>>();
			driverOrder = new ArrayList<Integer>();
			// Groups activities by driver id, creating each driver's list on its first day.
			for(Jour toOrder:activities) {		
				ArrayList<Jour> list = ordonnedActivities.get(toOrder.getDriverId());
				if (list==null) {
					TimsLogger.debug("new activity list created for "+toOrder.getDriverId());
					list = new ArrayList<Jour>();
					ordonnedActivities.put(toOrder.getDriverId(), list);
					if (!driverOrder.contains(toOrder.getDriverId())) {
						driverOrder.add(toOrder.getDriverId());
					}
					
				}
				list.add(toOrder);
			}
			for(LienJourConducteur toOrder:days) {
				ArrayList<LienJourConducteur> list = ordonnedDays.get(toOrder.getCleConducteur());
				if (list==null) {
					TimsLogger.debug("new day list created for "+toOrder.getCleConducteur());
					list = new ArrayList<LienJourConducteur>();
					ordonnedDays.put(toOrder.getCleConducteur(), list);
					// A driver already seen among the activities is not added twice, so each
					// driver appears once in the paging order.
					if (!driverOrder.contains(toOrder.getCleConducteur())) {
						driverOrder.add(toOrder.getCleConducteur());
					}
				}
				list.add(toOrder);
			}
			initialize();		
			TimsLogger.debug(ordonnedActivities.size()+" "+ordonnedDays.size());
			// An increment of 0 shows the first driver and sets the button states; with no driver
			// the preview stays empty, both buttons disabled.
			if (!driverOrder.isEmpty())
				showDriver(0);
		}
		
		// Built by getContent during initialize; current is still 0 then, so next starts enabled
		// only when there is more than one driver.
		private JButton getBtnNext(){
			if (next==null) {
				next = new JButton();
				next.setIcon(Fonctions.getIcon("images/rightArrow.png"));
				next.setPreferredSize(new Dimension(32,32));
				next.addActionListener(new ActionListener() {					
					@Override
					public void actionPerformed(ActionEvent e) {
						showDriver(1);					
					}
				});
				next.setEnabled(current<driverOrder.size()-1);
			}
			return next;
		}
		
		private JButton getBtnPrevious() {
			if (previous==null) {
				previous = new JButton();
				previous.setIcon(Fonctions.getIcon("images/leftArrow.png"));
				previous.setPreferredSize(new Dimension(32,32));
				previous.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						showDriver(-1);										
					}
				});
				previous.setEnabled(false);
			}
			return previous;
		}
		
		
		private JLabel getDriver() {
			if (driver==null) {
				driver = new JLabel();				
			}
			return driver;
		}
		
		// Moves the index by inc and recomputes both arrows. With 3 drivers: at index 0 previous
		// is off and next is on; after two next clicks the index is 2 and next is off.
		private void showDriver(int inc) {			
			current+=inc;
			previous.setEnabled(current>0);
			next.setEnabled(current<driverOrder.size()-1);
			load();
		}		
		
		// The dialog becomes visible here, inside the constructor; being modeless, it does not
		// block, so the constructor goes on to show the first driver.
		private void initialize() {
			setSize(new Dimension(800,350));
			setTitle("Détail du fichier d'import");
			setContentPane(getContent());
			setVisible(true);
		}
		
		private JPanel getContent() {
			if (content==null) {
				content= new JPanel();
				content.setLayout(new GridBagLayout());
				content.add(getBtnPrevious(), Fonctions.getGridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NONE, -1, new Insets(5,5,0,5)));
				content.add(getDriver(), Fonctions.getGridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.HORIZONTAL, -1, new Insets(5,5,0,5)));
				content.add(getBtnNext(), Fonctions.getGridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.NONE, -1, new Insets(5,5,0,5)));
				content.add(getDetail(), Fonctions.getGridBagConstraints(0, 1, 1, 3, 1, 1, GridBagConstraints.BOTH, -1, new Insets(5,5,0,5)));	
			}
			return content;
		}
		
		private JPanel getDetail() {
			if (detail==null) {
				detail = new JPanel();
				detail.setLayout(new GridBagLayout());
			}
			return detail;
		}
		
		// Rebuilds the detail area for the driver at current: the old content is removed, then one
		// row is added per activity day (a graph) and per missing day (its type code and date).
		private void load() {
			ArrayList<Jour> activities = ordonnedActivities.get(driverOrder.get(current));
			ArrayList<LienJourConducteur> days = ordonnedDays.get(driverOrder.get(current));
			String toPrint = Conducteur.getDriverLibelle(driverOrder.get(current));
			JScrollPane jsp = new JScrollPane();
			getDetail().removeAll();
			getDetail().add(jsp, Fonctions.getGridBagConstraints(0, 0, 1	, 1, 1, 1, GridBagConstraints.BOTH, -1, new Insets(0,0,0,0)));
			JPanel globalPnl = new JPanel();
			TimsLogger.debug((activities==null?0: activities.size())+" activities and "+(days==null?0:days.size())+ " days for "+toPrint);
			// One column, with as many rows as days to show, for example 4 activity days plus 2
			// missing days gives 6 rows.
			globalPnl.setLayout(new GridLayout(( activities==null?0: activities.size())+(days==null?0:days.size()), 1));
			jsp.setViewportView(globalPnl);
			if (activities!=null) {
				for (Jour dayToShow:activities) {
					TimsLogger.debug("#DialogImportActivity.showAnalyzeResult# Journée du "+dayToShow.getDate());
					JPanel pnlGraph = new JPanel();
					pnlGraph.setPreferredSize(new Dimension(0, 70));
					pnlGraph.setLayout(new GridBagLayout());
					pnlGraph.setBorder(new TitledBorder("Journée du "+ConversionTime.dateFromBDDToFrance(dayToShow.getDate())));
					GraphJour g = new GraphJour();
					g.initialiser(dayToShow.getActivity(), 0, 0);
					pnlGraph.add(g,Fonctions.getGridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.BOTH, -1, new Insets(5,5,0,5)));
					globalPnl.add(pnlGraph);
				}
			}else {
				TimsLogger.debug("no activities for "+ driverOrder.get(current));
			}
			
			if (days!=null) {
				for (LienJourConducteur dayToShow:days) {
					TimsLogger.debug("#DialogImportActivity.showAnalyzeResult# Journée du "+dayToShow.getDateJour());
					JPanel pnlGraph = new JPanel();
					pnlGraph.setPreferredSize(new Dimension(0, 70));
					pnlGraph.setLayout(new GridBagLayout());
					pnlGraph.add(new JLabel(dayToShow.getDayType().getCode()  +" le "+ConversionTime.dateToStringFr(dayToShow.getDateJour())), Fonctions.getGridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.BOTH, -1, new Insets(5,5,0,5)));
					globalPnl.add(pnlGraph);
				}
			}else {
				TimsLogger.debug("no missing days for "+ driverOrder.get(current));
			}
			getDriver().setText(toPrint);
		}
	}
	
	
	/**
	 * The preview dialog shows itself from its constructor, so no reference needs to be kept here.
	 */
	public void createDialogAct(){
		new DialogActivity(controller.getDriverDays(), controller.getDriverMissings()); 				
	}

}
