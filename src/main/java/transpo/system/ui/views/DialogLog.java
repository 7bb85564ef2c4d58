/*
 * Shows the log entries returned by TimsLogger in a list and lets the user copy the log files for
 * the selected entries into a chosen directory. The constructor builds the content lazily through
 * the getters and then shows the dialog. Save starts a worker thread. That thread runs the
 * directory chooser on the event thread, shows a progress dialog, and calls saveFichier, which
 * turns each selected entry's text into a file name and copies that file out of
 * Transport.savePath.
 */
package transpo.system.ui.views;

import fr.bradevio.conversion.ConversionTime;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.ProgressBarIndetermine;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

public class DialogLog extends JDialog {

	private JPanel jContentPane = null;
	/**
	 * La liste
	 */
	private Vector<String>list=null;
	/**
	 * Le composant graphique pour visualiser les logs
	 */
	private JList listeLog = null;
	/**
	 * Le panneau bouttons
	 */
	private JPanel pnlBtn = null;
	/**
	 * Le buttons quitter
	 */
	private JButton btnQuit = null;
	/**
	 * Le button save
	 */
	private JButton btnSave = null;
	/**
	 * Le scrollpane
	 */
	private JScrollPane jspList = null;

	
	/**
	 * Logs the close before delegating. Both the Quit button and the window close go through here.
	 */
	public void dispose(){
		TimsLogger.verbose("#DialogLog.dispose()#");
		super.dispose();
	}
	
	/**
	 * The dialog shows itself once initialize has built it, so callers do not need to call
	 * setVisible.
	 */
	public DialogLog(Frame owner) {
		super(owner);
		TimsLogger.verbose("#DialogLog()#");
		initialize();
		setVisible(true);
		
		
	}
	
	/**
	 * Permet de retourner la liste des logs
	 * @return
	 */
	public Vector getList(){
		// The logger's list is fetched only on the first call and cached in the field, so later
		// calls return that same Vector.
		if(list==null){
			list=TimsLogger.getList();
		}
		
		return list;
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		
		this.setTitle(LanguageTranslator.getString("generics.log"));
		this.setSize(200, 250);
		// Centring comes after setSize so that it uses the final 200x250 size.
		this.setLocationRelativeTo(this.getParent());
		this.setContentPane(getJContentPane());
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			((BorderLayout)jContentPane.getLayout()).setVgap(5);
			((BorderLayout)jContentPane.getLayout()).setHgap(5);
			jContentPane.add(getPnlBtn(), BorderLayout.SOUTH);
			jContentPane.add(getJspList(), BorderLayout.CENTER);
		}
		return jContentPane;
	}

	/**
	 * This method initializes listeLog	
	 * 	
	 * @return javax.swing.JList	
	 */
	private JList getListeLog() {
		if (listeLog == null) {
			listeLog = new JList(getList());
			
		}
		return listeLog;
	}

	/**
	 * This method initializes pnlBtn	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnlBtn() {
		if (pnlBtn == null) {
			pnlBtn = new JPanel();
			pnlBtn.add(getBtnQuit(), null);
			pnlBtn.add(getBtnSave(), null);
		}
		return pnlBtn;
	}

	/**
	 * This method initializes btnQuit	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnQuit() {
		if (btnQuit == null) {
			btnQuit =new JButton(LanguageTranslator.getString("button.quit"));
			btnQuit.addActionListener(new java.awt.event.ActionListener(){
				public void actionPerformed(ActionEvent e){
					dispose();
				}
			});
		}
		return btnQuit;
	}

	/**
	 * This method initializes btnSave	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnSave() {
		if (btnSave == null) {
			btnSave = new JButton(LanguageTranslator.getString("button.save"));
			btnSave.addActionListener(new java.awt.event.ActionListener(){
				public void actionPerformed(ActionEvent e){

					// The work runs off the event thread. The chooser inside it is pushed back
					// onto the event thread with invokeAndWait.
					new Thread(){
						public void run(){
							try{
								GetFile tmp=new GetFile();
								// invokeAndWait blocks this worker until the chooser closes, so
								// getCheminSave is read only after run has finished. A null path
								// means the user cancelled, and nothing is done.
								SwingUtilities.invokeAndWait(tmp);
								if(tmp.getCheminSave()!=null){
									JDialog progres=new ProgressBarIndetermine(MainFrameTransport.getInstance(),LanguageTranslator.getString("download.copy"));
									progres.setVisible(true);
									String cheminSave=tmp.getCheminSave();
									//Ajout d'un /
									saveFichier(cheminSave+"/");
									progres.dispose();

									//Envoi d'une boite de dialogue permettant de dire que l'export c'est bien fini
									JOptionPane.showMessageDialog(MainFrameTransport.getInstance(), LanguageTranslator.getString("download.export.succeed"), LanguageTranslator.getString("message.done"), JOptionPane.INFORMATION_MESSAGE);
								}
							}catch(InvocationTargetException ex){
								ex.printStackTrace();
							}catch(InterruptedException ex){
								ex.printStackTrace();
							}

						}
					}.start();

				}
			});
		}
		return btnSave;
	}

	/**
	 * This method initializes jspList	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJspList() {
		if (jspList == null) {
			jspList = new JScrollPane();
			jspList.setViewportView(getListeLog());
		}
		return jspList;
	}
	
	/**
	 * Permet de sauvegarder les fichiers sélectionnés
	 *
	 */
	private void saveFichier(String repertoireSauvegarde){
		// With no selection the array is empty and the loop copies nothing.
		int[] selectedIndices = getListeLog().getSelectedIndices();
		int count = selectedIndices.length;
		for ( int i = 0; i < count; i++ ) {
			int x=selectedIndices[i];
			try{

				// The entry text must match "dd/MM/yyyy HH'h'mm". It is reformatted as
				// "yyyyMMddHHmm", so an entry yields "tims" plus 12 digits plus ".log". The same
				// name is used for the source and for the destination.
				String fileName="tims"+ConversionTime.dateStringToFormat(getListeLog().getModel().getElementAt(x).toString(),"dd/MM/yyyy HH'h'mm","yyyyMMddHHmm") + ".log";
				Fonctions.copy(Transport.savePath+fileName,repertoireSauvegarde+fileName);
				getListeLog().getModel().getElementAt(x);

			}catch(Exception ex){
				// Each entry has its own try, so a parse or copy failure is printed and the loop
				// moves on to the next selected entry.
				ex.printStackTrace();
			}
		}///////fin du for
	}
	
	/**
	 * Permet de choisir le répertoire de sauvegarde
	 */
	class GetFile implements Runnable{
		private String cheminSave=null;
		
		public void run(){
			JFileChooser choix=new JFileChooser();
			choix.setApproveButtonText("Sauvegarder les fichiers dans");
			choix.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			int retour=choix.showSaveDialog(MainFrameTransport.getInstance());
			
			// cheminSave keeps its null value unless the user approves, and the Save handler
			// relies on that.
			if(retour==JFileChooser.APPROVE_OPTION){
				cheminSave=choix.getSelectedFile().getAbsolutePath();
			}
		}
		
		/**
		 * @return the cheminSave
		 */
		public String getCheminSave() {
			return cheminSave;
		}
	}
}
