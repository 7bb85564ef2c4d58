/*
 * Lists pay periods in a table backed by TMPayPeriod. When the connection settings allow additions
 * to "PAY_PERIOD", it also offers Import and Add. Add inserts the period that follows the last
 * table row, or the current month when the table is empty, and then reloads the table. Import runs
 * on its own thread. The file chooser runs on the event thread, and the chosen spreadsheet is read
 * into rows. insertPayPeriod then inserts each new period and, for rows flagged closed, adds one
 * closing record per agency. Progress is shown in a ProgressBar that getPg creates lazily and
 * insertPayPeriod disposes.
 */
package transpo.system.ui.views;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.ClosePayPeriod;
import fr.bradevio.data.bdd.PayPeriod;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import transpo.system.TimsLogger;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.modele.TMPayPeriod;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.ExcelReading;
import transpo.system.util.Fonctions;

public class DialogPayPeriod extends JDialog{

	private JPanel jContentPane = null;
	private JScrollPane jspTable = null;
	private JTable tblPayPeriod = null;
	private JPanel pnlBtn = null;
	private JButton btnQuit = null;
	private JButton btnImport = null;
	private JButton btnAdd = null;
	/**
	 * Created lazily by getPg during an import and reset to null afterwards, so each import gets a
	 * new progress dialog.
	 */
	private ProgressBar pg=null;
	
	public DialogPayPeriod(JFrame pere){
		super(pere);
		initialize();
	}

	private void initialize(){
		this.setSize(300,400);
		this.setContentPane(getJContentPane());
		this.setLocationRelativeTo(this.getParent());
		this.setTitle(LanguageTranslator.getString("pay.period.title"));
	}
	
	private JPanel getJContentPane(){
		if(jContentPane==null){
			jContentPane=new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getJspTable(),BorderLayout.CENTER);
			jContentPane.add(getPnlBtn(), BorderLayout.SOUTH);
		}
		return jContentPane;
	}
	
	private JScrollPane getJspTable(){
		if(jspTable==null){
			jspTable=new JScrollPane();
			jspTable.setViewportView(getTblPayPeriod());
		}
		return jspTable;
	}

	private JTable getTblPayPeriod(){
		if(tblPayPeriod==null){
			tblPayPeriod=new JTable();
			// loadTbl needs the field to be assigned already, so it can only run after the
			// constructor call above.
			loadTbl();
		}
		return tblPayPeriod;
	}
	
	private void loadTbl(){
		// Used both when the table is first built and after each Add. It replaces the whole model
		// and reapplies the row height and the centring.
		tblPayPeriod.setModel(new TMPayPeriod(PayPeriod.loadList(null)));
		tblPayPeriod.setRowHeight(22);
		Fonctions.centrerTable(tblPayPeriod);
	}
	
	/**
	 *  This method initializes pnlBtn	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnlBtn() {
		if (pnlBtn == null) {
			pnlBtn = new JPanel();
			pnlBtn.add(getBtnQuit(), null);
			
			// Import and Add share the same permission check, so they appear together or not at
			// all.
			if (ConnexionSettings.getInstance().isAjoutable("PAY_PERIOD")){
				pnlBtn.add(getBtnImport(), null);
			}
			
			if (ConnexionSettings.getInstance().isAjoutable("PAY_PERIOD")){
				pnlBtn.add(getBtnAdd(), null);
			}
			
		}
		return pnlBtn;
	}
	
	/**
	 * 	This method initializes btnQuit	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnQuit() {
		if (btnQuit == null) {
			btnQuit = new JButton();
			btnQuit.setText(LanguageTranslator.getString("button.quit"));
			btnQuit.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(ActionEvent e) {    
					DialogPayPeriod.this.dispose();
				}
			});
		}
		return btnQuit;
	}
	
	/**
	 * 	This method initializes btnAdd	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnAdd() {
		if (btnAdd == null) {
			btnAdd = new JButton();
			btnAdd.setText(LanguageTranslator.getString("button.add"));
			btnAdd.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(ActionEvent e) {    
					addLine();
				}
			});
		}
		return btnAdd;
	}
	
	private void addLine(){
		// Takes the last row of the current model as the latest period. The new period's dates
		// depend on that row order.
		Vector<PayPeriod> existing=((TMPayPeriod)getTblPayPeriod().getModel()).getData();
		PayPeriod last=null;

		if(existing.size()!=0){
			last=existing.get(existing.size()-1);
		}

		if(last==null){
			//Création d'un lot par défaut
			
			Date begin=(Date)ConversionTime.getFirstDayOfMonth(new Date(), ConversionTime.DATE);
			// With an empty table the default period covers the current month, from its first to
			// its last day, and is named with the current month as yyyyMM.
			Date end=(Date)ConversionTime.getLastDayOfMonth(new Date(),ConversionTime.DATE);
			String name=ConversionTime.dateToString(new Date(), "yyyyMM");

			PayPeriod toAdd=new PayPeriod(0, name, begin, end);
			toAdd.insert();
		}else{
			// The new period starts the day after the last one ends and runs to the end of that
			// month. A period ending on the 15th gives one from the 16th to the month's last day,
			// named after that same month.
			Date begin=ConversionTime.add(last.getEnd(),Calendar.DATE,1);
			Date end=(Date)ConversionTime.getLastDayOfMonth(begin, ConversionTime.DATE);
			String name=ConversionTime.dateToString(end, "yyyyMM");
			
			PayPeriod toAdd=new PayPeriod(0, name, begin, end);
			toAdd.insert();
		}

		loadTbl();
	}
	
	/**
	 * 	This method initializes btnImport	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnImport() {
		if (btnImport == null) {
			btnImport = new JButton();
			btnImport.setText(LanguageTranslator.getString("button.import"));
			btnImport.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(ActionEvent e) {    
					// Runs off the event thread. The table model is rebuilt from
					// PayPeriod.loadList whether the import succeeded, failed or was cancelled.
					new Thread(){
						public void run(){
							getData();
							getTblPayPeriod().setModel(new TMPayPeriod(PayPeriod.loadList(null)));
						}
					}.start();
				}
			});
		}
		return btnImport;
	}
	
	/**
	 * Permet de lancer l'importation des périodes
	 *
	 */
	private void getData(){
		try{
			GetFile tmp=new GetFile();
			// invokeAndWait blocks until the chooser closes, so getPath is read only after the
			// user has answered. Null means cancelled.
			SwingUtilities.invokeAndWait(tmp);
			if(tmp.getPath()!=null){
				if(insertPayPeriod(tmp.getPath())){
					JOptionPane.showMessageDialog(this, LanguageTranslator.getString("message.done"));
				}else{
					JOptionPane.showMessageDialog(this,LanguageTranslator.getString("payPeriod.importError"),LanguageTranslator.getString("generics.error"),JOptionPane.ERROR_MESSAGE);
				}
			}
		}catch(Exception ex){
			// Catches failures from invokeAndWait and from the import alike. It only logs them,
			// with no message to the user.
			TimsLogger.warn("#DialogPayPeriod.getData()# Erreur swingutilities");
			ex.printStackTrace();
		}
		
	}
	
	/**
	 * Permet d'insérer les périodes de paie depuis un fichier
	 * @return
	 */
	private boolean insertPayPeriod(File toInsert){
		boolean toReturn=true;
		
		// The first getPg call creates and shows the progress dialog before the file is read.
		getPg().getBar().setString(LanguageTranslator.getString("generic.fileReading"));
		
		// Duplicates are checked against the periods in the table when the import starts, not
		// against rows added earlier in this same file.
		Vector<PayPeriod> existing=((TMPayPeriod)getTblPayPeriod().getModel()).getData();
		Vector<String[]> toProcess=getDataFromFile(toInsert);
		Vector<Agence> agencies=null;
		
		
		getPg().getBar().setMinimum(0);
		// The maximum is the row count, and the value goes up once per row, including rows that
		// are skipped.
		getPg().getBar().setMaximum(toProcess.size());
		try{
			for(String[] line:toProcess){
				// Each row must have at least four cells: name, start, end and closed flag. A
				// shorter row throws, which ends the loop and makes the method return false. Rows
				// inserted before it stay in place.
				TimsLogger.debug("#DPayPeriod.insertPayPeriod# line to insert : " + line[0] + "," + line[1] + "," + line[2] + "," + line[3]);
				
				getPg().getBar().setValue(getPg().getBar().getValue()+1);
				
				getPg().getBar().setString(LanguageTranslator.getString("payPeriod.addPeriod",line[0]));
				
				if(!line[0].equals("") && !line[1].equals("") && !line[2].equals("") && !line[3].equals("")){
					
					
					// Only the first 10 characters of each date cell are parsed, as "dd MM yyyy".
					// A cell shorter than that also throws and aborts the rest of the import.
					PayPeriod toAdd=new PayPeriod(0, line[0], ConversionTime.stringToDate(line[1].substring(0,10), "dd MM yyyy"), ConversionTime.stringToDate(line[2].substring(0,10), "dd MM yyyy"));
					
					if(!existing.contains(toAdd)){
						toAdd.insert();
					
						// A flag of exactly "1" marks the period as closed. Any other value
						// inserts the period without closing it.
						if(line[3].equals("1")){
							//On génère un closePayPeriod
							getPg().getBar().setString(LanguageTranslator.getString("payPeriod.closePeriod",line[0]));
					
							// The agency list is loaded only once, and only if at least one row is
							// flagged closed.
							if(agencies==null){
								agencies=Agence.getList();
							}
							
							for(Agence agency:agencies){
								// One closing record is made for each agency, linked to the newly
								// inserted period's id and to the current user.
								ClosePayPeriod toClose=new ClosePayPeriod(0, toAdd.getId(),agency.getCleAgence(),ConnexionSettings.getInstance().getUserCle(),1,1,new Date(), 1);
								toClose.insert();
							}
							
						}
						
					}else{
						TimsLogger.debug("Période " + toAdd.getName()+ " déjà existante");
					}
					
				}else{
					TimsLogger.debug("#DPayPeriod.insertPayPeriod# pas d'informations, on saute...");
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
			toReturn=false;
		}
		
		
		
		// Runs after the loop whether or not it failed, before the caller reloads the list.
		PayPeriod.setList(null);
		
		getPg().dispose();
		// Clearing the field means the next getPg call opens a new dialog instead of reusing the
		// one just disposed.
		pg=null;
		
		return toReturn;
	}
	
	private Vector<String[]> getDataFromFile(File toInsert){
		// The true argument is passed straight to ExcelReading. The rows come back as string
		// arrays, one per spreadsheet line.
		return ExcelReading.convertXlsToArray(toInsert,true);
	}
	
	class GetFile implements Runnable{
		private File path=null;
		
		public void run(){
			JFileChooser choix=new JFileChooser();
			choix.setFileSelectionMode(JFileChooser.FILES_ONLY);
			choix.setMultiSelectionEnabled(false);
			choix.setDialogTitle(LanguageTranslator.getString("message.selectFile"));
			choix.setApproveButtonText(LanguageTranslator.getString("button.valid"));
			int retour=choix.showOpenDialog(MainFrameTransport.getInstance());
			
			if(retour==JFileChooser.APPROVE_OPTION){
				path=choix.getSelectedFile();
			}
		}

		/**
		 * @return the path
		 */
		public File getPath() {
			return path;
		}
	}
	
	private ProgressBar getPg(){
		if(pg==null){
			pg=new ProgressBar(MainFrameTransport.getInstance(),LanguageTranslator.getString("payPeriod.import"));
			pg.setVisible(true);
		}
		return pg;
	}
}
