/*
 * Builds and shows a context menu when the right mouse button is released over a tree node. The
 * menu can offer monthly report generation, an archive entry for drivers and an accident entry,
 * each depending on the user's rights from ConnexionSettings and on the licence. Choosing a month
 * runs a ReportMenuAction on a new thread. That action collects the agencies, drivers or vehicles
 * tied to the clicked node, fills a parameter map and hands everything to a MasterReport, which is
 * loaded by class name when the report names one.
 */
package transpo.system.ui.views.tree;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Report;
import fr.bradevio.data.bdd.Vehicule;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.event.MouseInputAdapter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import transpo.system.LicenceManager;
import transpo.system.TimsLogger;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.actions.Accident;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.ProgressBar;

import transport.report.MasterReport;

/**
 * Menu qui s'affiche à l'aide du clic 3 de la souris
 * 
 */
class TreeMouseListener extends MouseInputAdapter {
	
	public void mouseReleased(MouseEvent e) {
		
		/* fait le test sur le clic droit */
		if (e.getButton() == MouseEvent.BUTTON3) {
			
			TimsLogger.verbose("#TreeMouseListener.mouseClicked# clic 3 : ");
			
			JTree tree = (JTree) e.getSource();
			
			// The menu targets the node under the pointer, which may differ from the selected
			// node.
			TreePath selPath = tree.getPathForLocation(e.getX(), e.getY());
			
			// A right-click on empty space shows no menu.
			if (selPath == null) {
				return;
			}
			
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) selPath.getLastPathComponent();
			
			TimsLogger.debug("elt is "+node.getUserObject().getClass());
			
			JPopupMenu menu = new JPopupMenu();
			
			// **** DEBUT SAISIE RAPPORTS
			JMenu report = null;
			
			if(ConnexionSettings.getInstance().isConsultable("RAPPORT")) { 
				report = new JMenu("éditer un rapport");
				
				Vector<Report> reports = Report.loadAccessible(ConnexionSettings.getInstance().user.getCleProfil());
				
				for(Report toAdd : reports){
					// The root node (a String) gets every report; driver and agency nodes get type
					// 1 reports and vehicle nodes type 2. Region or country nodes get none.
					if ( node.getUserObject() instanceof String || (node.getUserObject() instanceof Conducteur && toAdd.getType() == 1 ) || ( node.getUserObject() instanceof Agence && toAdd.getType() == 1) || ( node.getUserObject() instanceof Vehicule && toAdd.getType() == 2)){
						
						// Reports that need a higher licence level than the current one are left
						// out.
						if(toAdd.getMinimumVersion() > LicenceManager.getInstance().level) {
							continue;
						}
											
						Calendar cal = new GregorianCalendar();
						cal.setTime(ConversionTime.dateTruncate(new Date()));
						// cal now points to the last day of the current month, with the time
						// truncated.
						cal.set(GregorianCalendar.DATE,cal.getActualMaximum(GregorianCalendar.DATE));
			
						// Menu de rapport
						JMenu reportMenu = new JMenu(toAdd.getCustomizedName()) ;
						
						// Each pass records end, moves to the 1st of that month for begin, then
						// steps back one day to the last day of the previous month. From 15 March
						// this gives March 1–31, then February 1–28 or 29, and so on for twelve
						// months, newest first.
						for(int x=0;x<12;x++){
							Date end = cal.getTime();
							cal.set(GregorianCalendar.DATE,1);
							Date begin = cal.getTime();
							cal.add(GregorianCalendar.DATE,-1);
							JMenuItem month = new JMenuItem(ConversionTime.dateToString(begin,"MMMMM yyyy"));
							month.addActionListener(new ReportMenuAction(toAdd,node,begin,end));
							reportMenu.add(month);
						}
						
						report.add(reportMenu);
					}
				}
				// The submenu is added even when no report matched, in which case it stays empty.
				menu.add(report);
			}
			
			// **** DEBUT SAISIE ARCHIVE
			JMenuItem archive = null;
			
			if (node.getUserObject() instanceof Conducteur && ConnexionSettings.getInstance().isModifiable("CONDUCTEUR")) {
				archive = new JMenuItem("archiver");
				menu.add(archive);
			}
			
			if (node.getUserObject() instanceof Conducteur || node.getUserObject() instanceof Agence || node.getUserObject() instanceof Vehicule) {
				// Only the id matching the node type is set; the other two stay 0 when passed to
				// Accident.
				int driverId = 0, agencyId = 0, vehicleId = 0;
				if( node.getUserObject()instanceof Agence)
					agencyId = ((Agence)node.getUserObject()).getCleAgence();
				if( node.getUserObject()instanceof Conducteur)
					driverId = ((Conducteur)node.getUserObject()).getCleConducteur();
				if( node.getUserObject()instanceof Vehicule)
					vehicleId = ((Vehicule)node.getUserObject()).getCleVehicule();
				
				if(ConnexionSettings.getInstance().isAjoutable("ACCIDENT") && LicenceManager.isModuleEnable(LicenceManager.MODULE_ACCIDENT)){
					JMenuItem accidentAdd =new JMenuItem(LanguageTranslator.getString("accident.add"));
					accidentAdd.addActionListener(new Accident(agencyId, driverId, vehicleId));
					menu.add(accidentAdd);
				}
			}
			
			menu.show(e.getComponent(), e.getX(), e.getY());
		}
	}
	
	/**
	 * Captures the report, the clicked node and one month's bounds for a single menu item. The
	 * node's user object is read only when the item is chosen.
	 */
	class ReportMenuAction implements ActionListener{
		
		private Report toGenerate = null ;
		private DefaultMutableTreeNode node = null ;
		
		public ReportMenuAction(Report toGenerate,DefaultMutableTreeNode node,Date begin,Date end){
			this.toGenerate = toGenerate ;
			this.node = node ;
			this.begin = begin ;
			this.end = end ;			
		}
		
		private Date begin = null ;
		private Date end = null ;
		public void actionPerformed(ActionEvent arg0) {
			// Runs the report off the event dispatch thread so the interface keeps responding
			// while it is processed.
			Thread t = new Thread(){
				public void run() {
					ProgressBar pb = new ProgressBar(MainFrameTransport.getInstance(), LanguageTranslator.getString("generics.loading"));
					pb.setVisible(true);
					
					Vector<Conducteur> driver = null ;
					Vector<Agence> agency = null ;
					Vector<Vehicule> vehicle = null ;
					
					// Only String, Agence, Conducteur or Vehicule nodes reach this point, because
					// of the report filter in mouseReleased.
					Object elt = node.getUserObject();
					
					if( elt instanceof Agence ){
						agency = new Vector<Agence>() ;
						agency.add(((Agence)elt));
						driver = Conducteur.loadList( ((Agence)elt).getCleAgence() ) ;
					}
					
					if( elt instanceof Conducteur ){
						agency = new Vector<Agence>() ;
						// Only the agency key is known here, so an Agence is built from it rather
						// than taken from the tree.
						agency.add( new Agence( ((Conducteur)elt).getCleAgence()) ) ;
						driver = new Vector<Conducteur>() ;
						driver.add(((Conducteur)elt)) ;
					}
					
					if( elt instanceof Vehicule ){
						agency = new Vector<Agence>() ;
						agency.add( new Agence( ((Vehicule)elt).getAgencyId()) ) ;
						vehicle = new Vector<Vehicule>() ;
						vehicle.add(((Vehicule)elt)) ;
					}
					
					if( elt instanceof String ){
						// For the root, every driver is loaded and agency stays null, so NOM_SOC
						// becomes "TOUTES".
						driver = Conducteur.loadList() ;
					}
					
					try{
						HashMap<String,Object> params = new HashMap<String,Object>();
						// SERVEUR takes HOME_PATH only when the URL property is set; otherwise it
						// is an empty string.
						if(System.getProperty("URL")!=null)
							params.put("SERVEUR",System.getProperty("HOME_PATH"));
						else
							params.put("SERVEUR","");
						
						params.put("DATE_DEBUT",ConversionTime.dateToString(begin,"dd/MM/yyyy"));
						params.put("DATE_FIN",ConversionTime.dateToString(end,"dd/MM/yyyy"));
						
						params.put("NOM_SOC",agency!=null?agency.get(0).getDescription():"TOUTES");
						
						params.put("BEGIN",begin);
						params.put("END",end);
						params.put("RESOLUTION",1);
						
						params.put("DETAIL",false);
						params.put("BRUTE","1");
						
						params.put("RSE_OFF","1");
						params.put("DF_OFF","1");
						params.put("UEV_OFF","1");
						
						params.put("OUT","écran");
						if(elt instanceof Conducteur){
							params.put("CLE_CH",String.valueOf( ((Conducteur)elt).getCleConducteur()));
							params.put("NOM_CH",((Conducteur)elt).getNom());
							params.put("PRENOM_CH",((Conducteur)elt).getPrenom());
						}
						
						MasterReport mr = null ;
						// A class name of "NONE" selects the base MasterReport. Any other name is
						// instantiated by reflection and has to be a MasterReport subclass with a
						// no-argument constructor.
						if(!toGenerate.getClassToLoad().equals("NONE")) {
							Class c = Class.forName(toGenerate.getClassToLoad());
							mr = (MasterReport)c.newInstance();
						} else {
							mr = new MasterReport();
						}
						mr.setValues(pb, toGenerate,agency,driver,vehicle, params);
										
						mr.process();
						pb.dispose();
					}catch(ClassNotFoundException ex){
						ex.printStackTrace();
					} catch (IllegalAccessException ex) {
						ex.printStackTrace();
					} catch (InstantiationException ex) {
						ex.printStackTrace();
					}catch (Exception ex) {
						TimsLogger.warn("#PCA.printTbl()# error during report process") ;
						ex.printStackTrace();
					}
				}
			};
			t.start();
		}
		
	}
	
}
