/*
 * Writes one export file per selected driver, holding the driver record followed by that driver's
 * days, services, conflicts, card downloads, vehicle use, comments, expenses and offenses.
 * `setParameters` must be called before `run`. For each list index, `run` reloads the driver,
 * opens a file in the working directory and calls the private write methods in a fixed order on
 * one shared stream. Each write method fetches `driverstoExport.get(x)` again, queries the data
 * layer and calls every returned record's own `write` on that stream. The remaining helpers create
 * directories, delete a driver, copy card-download files into an archive folder and show a file
 * chooser that remembers its last directory.
 */
package transpo.system.exp;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.CardDownload;
import fr.bradevio.data.bdd.Comment;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Conflit;
import fr.bradevio.data.bdd.DriverExpenses;
import fr.bradevio.data.bdd.Jour;
import fr.bradevio.data.bdd.Offense;
import fr.bradevio.data.bdd.Service;
import fr.bradevio.data.bdd.VehicleUsed;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;

import transpo.system.TimsLogger;
import transpo.system.ui.MainFrameTransport;
import transpo.system.util.Fonctions;

public class DriverExport
{
	/**
	 * Every method casts the elements of this raw Vector to `Conducteur`, so any other element
	 * type throws `ClassCastException` inside the per-driver try block of `run`.
	 */
	private Vector driverstoExport;
	private Date debutExport;
	private Date finExport;
	boolean delete = false;
	boolean archive = false;
	private BddTransport database = null;
	
	public DriverExport(BddTransport database){
		this.database = database;
	}
	
	/**
	 * Stores the export inputs. If the driver list is still null, `run` throws at `size()`, which
	 * is outside its try block. Only days, card downloads and vehicles are bounded by both dates,
	 * and the two conflict-activity sections use only the start date.
	 */
	public void setParameters(Vector driverstoExport, Date debutExport, Date finExport, boolean delete, boolean archive){
		this.driverstoExport = driverstoExport;
		this.debutExport = debutExport;
		this.finExport = finExport;
		this.delete = delete;
		this.archive = archive;
	}
	
	/**
	 * The loop index `x` is the only thing handed to each write method, and each method reads the
	 * driver back from the list by that index.
	 */
	public boolean run(){
		for(int x=0; x<this.driverstoExport.size();x++){
			try{
				
			    ((Conducteur)driverstoExport.get(x)).loadById(((Conducteur)driverstoExport.get(x)).getCleConducteur());
				// Logs the key, `getNom` and `getPrenom` of the driver being exported.
				TimsLogger.debug("pour " + ((Conducteur)driverstoExport.get(x)).getCleConducteur() + ", " +
						((Conducteur)driverstoExport.get(x)).getNom() + " " +
						((Conducteur)driverstoExport.get(x)).getPrenom());
				
				// The file name is `getNom` + two spaces + `getPrenom` + two spaces + "2.8.0.taf",
				// for example "ABC  DEF  2.8.0.taf". The path is relative, so the file lands in
				// the process working directory, and `FileOutputStream` truncates any existing
				// file of that name.
				FileOutputStream baos = new FileOutputStream(((Conducteur)driverstoExport.get(x)).getNom()+"  "+
						((Conducteur)driverstoExport.get(x)).getPrenom()+"  2.8.0.taf");
				/* Driver */
				this.writeDriver(x,baos);
				/* Days */
				this.writeDay(x,baos);
				// Day records are fetched twice over the same date range. `writeDay` passes true
				// as the last `getJourArchive` argument and this call passes false, and those
				// records follow the first set in the file.
				this.writeUpdatedDay(x,baos);
				this.writeService(x,baos);
				
				// Conflict activities from two tables are written one after the other, analysed
				// ones tagged 's' and base ones tagged 'r'. Both come before the conflict list and
				// the card downloads.
				this.writeAnalyzedConflict(x,baos);
				this.writeBaseConflict(x,baos);
				this.writeConflit(x,baos);
				this.writeCardDownload(x,baos);
				
				this.writeVehicles(x,baos);
				
				this.writeComment(x,baos);
				this.writeExpenses(x,baos);
				this.writeOffense(x,baos);
				
				baos.close();
				
			}catch(Exception ex){
				// A failure anywhere in one driver's sections is only printed. The loop then moves
				// to the next driver, and whatever was already written for the failed driver stays
				// in its file.
				ex.printStackTrace();
			}
		}
		
		// Returns true whatever happened in the loop, so per-driver failures show only in the
		// printed stack traces.
		return true;
	}
	
	private void writeDriver(int x,FileOutputStream baos)
	throws Exception{
		((Conducteur)driverstoExport.get(x)).write(baos);
	}
	
	private void writeAnalyzedConflict(int x,FileOutputStream baos)
	throws Exception{
		// Queries "t_activite_conflit_analyse" for this driver using only `debutExport`. Each
		// `ActiviteConducteur` is written with the tag 's'.
		Vector list = BddTransport.getInstance().getActivDetailConflit(((Conducteur)driverstoExport.get(x)).getCleConducteur(), debutExport, "t_activite_conflit_analyse", false);
		
		Iterator iterator = list.iterator();
		while (iterator.hasNext()) {
			ActiviteConducteur tmp = (ActiviteConducteur) iterator.next();
			tmp.write(baos, 's');
		}
	}
	
	private void writeBaseConflict(int x,FileOutputStream baos)
	throws Exception{
		// Same query as `writeAnalyzedConflict`, but against "t_activite_conflit_base". Each
		// record is written with 'r' instead of 's'.
		Vector list = BddTransport.getInstance().getActivDetailConflit(((Conducteur)driverstoExport.get(x)).getCleConducteur(), debutExport, "t_activite_conflit_base", false);
		
		Iterator iterator = list.iterator();
		while (iterator.hasNext()) {
			ActiviteConducteur tmp = (ActiviteConducteur) iterator.next();
			tmp.write(baos, 'r');
		}
	}
	
	private void writeDay(int x,FileOutputStream baos)
	throws Exception{
		// Both export dates are formatted as "yyyy-MM-dd" strings before the query, and true is
		// passed as the last argument.
		Vector list =  BddTransport.getInstance().getJourArchive(((Conducteur)driverstoExport.get(x)).getCleConducteur(),
				ConversionTime.dateToString(debutExport,"yyyy-MM-dd"),ConversionTime.dateToString(finExport,"yyyy-MM-dd"),true);
		
		Iterator iterator = list.iterator();
		while (iterator.hasNext()) {
			Jour tmp = (Jour) iterator.next();
			tmp.write(baos);
		}
	}
	private void writeUpdatedDay(int x,FileOutputStream baos)
	throws Exception{
		// Identical to `writeDay` except that false is passed as the last `getJourArchive`
		// argument.
		Vector list = BddTransport.getInstance().getJourArchive(((Conducteur)driverstoExport.get(x)).getCleConducteur(),
				ConversionTime.dateToString(debutExport,"yyyy-MM-dd"),ConversionTime.dateToString(finExport,"yyyy-MM-dd"),false);
		
		Iterator iterator = list.iterator();
		while (iterator.hasNext()) {
			Jour tmp = (Jour) iterator.next();
			tmp.write(baos);
		}
	}
	
	private void writeService(int x,FileOutputStream baos)
	throws Exception{
		// Passes 0 first and null for the last two arguments, so the export dates are not given to
		// this query.
		Vector list = Service.getService(0,((Conducteur)driverstoExport.get(x)).getCleConducteur(),null,null);
		Iterator iterator = list.iterator();
		while (iterator.hasNext()) {
			Service tmp = (Service) iterator.next();
			tmp.write(baos);
		}
	}
	private void writeCardDownload(int x,FileOutputStream baos)
	throws Exception{
		// Bounded by both export dates as "yyyy-MM-dd" strings. It passes 0 as the first argument,
		// whereas `saveArchive` passes the driver's `getCleAgence` in that position.
		Vector list = CardDownload.getTelechargement(0,((Conducteur)driverstoExport.get(x)).getCleConducteur(),
				ConversionTime.dateToString(debutExport,"yyyy-MM-dd"),ConversionTime.dateToString(finExport,"yyyy-MM-dd"));
		
		Iterator iterator = list.iterator();
		while (iterator.hasNext()) {
			CardDownload tmp = (CardDownload) iterator.next();
			tmp.write(baos);
		}
	}
	
	private void writeVehicles(int x,FileOutputStream baos)
	throws Exception{
		
		// Vehicle-use records for the driver between the two formatted dates. The typed Vector
		// needs no cast per element.
		Vector<VehicleUsed> list = VehicleUsed.loadListDriver(((Conducteur)driverstoExport.get(x)).getCleConducteur(), 0,
				ConversionTime.dateToString(debutExport,"yyyy-MM-dd"),ConversionTime.dateToString(finExport,"yyyy-MM-dd"));
		
		Iterator<VehicleUsed> iterator = list.iterator();
		while (iterator.hasNext()) {
			VehicleUsed tmp = iterator.next();
            tmp.write(baos);
		}
	}
	
	private void writeComment(int x,FileOutputStream baos)
	throws Exception{
		// Comments for the driver with null as the second argument; the export dates are not
		// passed.
		Vector list = BddTransport.getInstance().getComment(((Conducteur)driverstoExport.get(x)).getCleConducteur(),null);
		Iterator iterator = list.iterator();
		while (iterator.hasNext()) {
			Comment tmp = (Comment) iterator.next();
			tmp.write(baos);
		}
	}

	private void writeConflit(int x,FileOutputStream baos)
	throws Exception{
		// Conflict list with null, -1 and false as the extra arguments; the export dates are not
		// passed.
		Vector list = BddTransport.getInstance().getConflitList(((Conducteur)driverstoExport.get(x)).getCleConducteur(),null,-1,false);
		Iterator iterator = list.iterator();
		while (iterator.hasNext()) {
			Conflit tmp = (Conflit) iterator.next();
			tmp.write(baos);
		}
	}
	
	private void writeExpenses(int x,FileOutputStream baos)
	throws Exception{
		// Expenses with 0 first and nulls after the driver key; the export dates are not passed.
		Vector list = DriverExpenses.loadList(0,((Conducteur)driverstoExport.get(x)).getCleConducteur(),null,null);
		Iterator iterator = list.iterator();
		while (iterator.hasNext()) {
			DriverExpenses tmp = (DriverExpenses) iterator.next();
			tmp.write(baos);
		}
	}
	
	private void writeOffense(int x,FileOutputStream baos)
	throws Exception{
		// Offenses with null and false after the driver key; the export dates are not passed.
		Vector list = BddTransport.getInstance().getInfractionConducteur(((Conducteur)driverstoExport.get(x)).getCleConducteur(),null,false);
		Iterator iterator = list.iterator();
		while (iterator.hasNext()) {
			Offense tmp = (Offense) iterator.next();
			tmp.write(baos);
		}
	}
	
	
	/**
	 * Each "?" in the name becomes "_" before creation. `File.mkdir` creates only the last path
	 * element and returns false if it already exists or its parent is missing.
	 */
	private boolean createDirectory(String directoryName){
		File tmp = new File(directoryName.replace("?","_"));
		return tmp.mkdir();
		
	}
	
	/**
	 * Deletion is delegated entirely to `Conducteur.delete`.
	 */
	private void deleteAll(Conducteur toSave){
		
		toSave.delete();
		
	}
	
    /**
     * Copies the driver's card-download files in the export range into a "Fichiers C1B" subfolder
     * of `dir`, joined with backslashes. The subfolder is created only when at least one file is
     * found. The destination is `dir` + "\Fichiers C1B\" + the `getFichier` string, and `delete`
     * is passed on to `Fonctions.copyLocalFile`.
     */
    private void saveArchive(String dir,Conducteur toSave,boolean delete){
        
    	String debut = ConversionTime.dateToString(debutExport,"yyyy-MM-dd");
        String fin = ConversionTime.dateToString(finExport,"yyyy-MM-dd");
        Vector tmp = CardDownload.getTelechargement(toSave.getCleAgence(),toSave.getCleConducteur(),debut,fin);
        String stringFichier;
        String stringDestination;
        TimsLogger.debug(tmp.size()+" fichiers");
        if(tmp.size()> 0) new File(dir+"\\Fichiers C1B").mkdir();
        for(int x = 0; x< tmp.size(); x++){
            stringFichier = ((CardDownload)tmp.get(x)).getFichier( );
            stringDestination = dir+"\\Fichiers C1B\\" + stringFichier;
            Fonctions.copyLocalFile(new File(stringFichier),new File(stringDestination),delete);
        }
    }
	
	/**
	 * Shows a single-selection open dialog over the main frame and returns the chosen file. It
	 * returns null on cancel or on any exception. A non-null `defaultRep` is used as a key under
	 * the Preferences node TIMS/DIRECTORY to find the starting folder, falling back to
	 * `user.home`.
	 */
	public static File getFile(String title, String btnMsg, boolean repOnly, String defaultRep){
		try {
			//récupère le répertoire
			Preferences prefs = (Preferences.userRoot()).node("TIMS");
			String def = "";
			
			if(defaultRep != null && defaultRep != ""){
				def = prefs.node("DIRECTORY").get(defaultRep, System.getProperty("user.home"));
			}
			
			JFileChooser choix = new JFileChooser(def);
			
			if(repOnly){
				choix.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			}
			
			choix.setMultiSelectionEnabled(false);
			
			choix.setDialogTitle(title);
			choix.setApproveButtonText(btnMsg);
			// Returning here on cancel means the stored directory changes only when the user
			// approves.
			if (choix.showOpenDialog( MainFrameTransport.getInstance()) != JFileChooser.APPROVE_OPTION) return null;
			
			if(defaultRep != null && defaultRep != ""){
					// Saves the folder the dialog was browsing, which is not necessarily the
					// selected file, under the same key so the next call starts there.
					prefs.node("DIRECTORY").put(defaultRep, choix.getCurrentDirectory().getAbsolutePath() );
			}
				
			return choix.getSelectedFile();
		} catch (Exception ex) {
			TimsLogger.debug("transpo.system.util.Fonctions.getFile(  )  : "+ex);
			return null;
		}
	}
}
