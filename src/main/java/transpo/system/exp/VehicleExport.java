/*
 * Writes one export file per selected vehicle, holding the vehicle record followed by its
 * activities, vehicle-use records and download records for the export dates. `setParameters` must
 * be called before `run`. For each list index, `run` reloads the vehicle, opens a file in the
 * working directory and calls the private write methods in a fixed order on one shared stream.
 * Each write method fetches `vehiclestoExport.get(x)` again and calls each returned record's
 * `write`. The other helpers create directories, delete a vehicle's stored data over the date
 * range, copy download files into an archive folder and show a file chooser that remembers its
 * last directory.
 */
package transpo.system.exp;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.UevActivity;
import fr.bradevio.data.bdd.UevDownload;
import fr.bradevio.data.bdd.UevEventsFaults;
import fr.bradevio.data.bdd.VehicleUsed;
import fr.bradevio.data.bdd.Vehicule;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;

import transpo.system.TimsLogger;
import transpo.system.ui.MainFrameTransport;
import transpo.system.util.Fonctions;

public class VehicleExport
{
	/* les vehicules choisis */
	private Vector<Vehicule> vehiclestoExport;
	/* dates d'export */
	private Date debutExport;
	/**
	 * Most queries receive these dates formatted as "yyyy-MM-dd" strings, but `loadListVehicle`
	 * and the deletion calls receive the `Date` objects themselves.
	 */
	private Date finExport;
	
	boolean delete = false;
	boolean archive = false;
	private String savingPath = null;
	private BddTransport database = null;
	
	public VehicleExport(BddTransport database){
		this.database = database;
	}
	
	/**
	 * Stores the export inputs. If the vehicle list is still null, `run` throws at `size()`, which
	 * is outside its try block.
	 */
	public void setParameters(Vector<Vehicule> vehiclestoExport, Date debutExport, Date finExport, boolean delete, boolean archive){
		this.vehiclestoExport = vehiclestoExport;
		this.debutExport = debutExport;
		this.finExport = finExport;
		this.delete = delete;
		this.archive = archive;
	}
	
	public boolean run(){
		for(int x=0; x<this.vehiclestoExport.size();x++){
			try{
				// Reloads the vehicle by its own key. The file is then named registration number +
				// two spaces + designation + two spaces + "2.8.0.taf", for example "AB-123-CD
				// Tracteur  2.8.0.taf", relative to the working directory.
				vehiclestoExport.get(x).loadById(vehiclestoExport.get(x).getCleVehicule());
				/* le fichier à enregistrer */
				FileOutputStream baos = new FileOutputStream(vehiclestoExport.get(x).getRegistrationNumber()+"  "+
						vehiclestoExport.get(x).getDesignation()+"  2.8.0.taf");
				/* le vehicule */
				this.writeVehicle(x,baos);
				/* les activités */
				this.writeActivity(x,baos);
				/* les evenements et les defauts */
				this.writeEventsFaults(x,baos);
				/* les vitesses */
				this.writeSpeed(x,baos);
				/* les in out du véhicule */
				this.writeIo(x,baos);
				/* les téléchargements uev */
				this.writeUevDownload(x,baos);
				
				// Closing happens only after every section has been written.
				baos.close();

			}catch(Exception e){
				
			}
			
			
			
		}
		
		// Returns true whatever happened. Exceptions for a vehicle are caught without logging, and
		// the loop continues with the next vehicle.
		return true;
	}
	
	private void writeVehicle(int x,FileOutputStream baos)
	throws Exception{
		vehiclestoExport.get(x).write(baos);
	}
	
	private void writeActivity(int x,FileOutputStream baos)
	throws Exception{
		// Activities for the vehicle between the two dates formatted as "yyyy-MM-dd".
		Vector<UevActivity> list = UevActivity.load(vehiclestoExport.get(x).getCleVehicule(), ConversionTime.dateToString(debutExport,"yyyy-MM-dd"),ConversionTime.dateToString(finExport,"yyyy-MM-dd"));
		
		Iterator<UevActivity> iterator = list.iterator();
		while (iterator.hasNext()) {
			UevActivity tmp = iterator.next();
			tmp.write(baos);
		}
	}
	
	private void writeEventsFaults(int x,FileOutputStream baos)
	throws Exception{
		ArrayList<UevEventsFaults> list = UevEventsFaults.load(vehiclestoExport.get(x).getCleVehicule(), ConversionTime.dateToString(debutExport,"yyyy-MM-dd"),ConversionTime.dateToString(finExport,"yyyy-MM-dd"));
		
		Iterator<UevEventsFaults> iterator = list.iterator();
		while (iterator.hasNext()) {
			UevEventsFaults tmp = iterator.next();
		}
	}
	
	private void writeSpeed(int x,FileOutputStream baos)
	throws Exception{
	}
	
	private void writeIo(int x,FileOutputStream baos)
	throws Exception{
		// Passes 0 first and the unformatted `Date` objects, unlike the other sections, which pass
		// formatted strings.
		Vector<VehicleUsed> list = VehicleUsed.loadListVehicle(0, vehiclestoExport.get(x).getCleVehicule(), debutExport, finExport);
		Iterator<VehicleUsed> iterator = list.iterator();
		while (iterator.hasNext()) {
			VehicleUsed tmp = iterator.next();
			tmp.write(baos);
		}
	}
	
	private void writeUevDownload(int x,FileOutputStream baos)
	throws Exception{
		// Passes 0 as the first argument, whereas `saveArchive` passes the vehicle's `getAgencyId`
		// in that position.
		Vector<UevDownload> list = UevDownload.getTelechargementUEV(0,vehiclestoExport.get(x).getCleVehicule(),ConversionTime.dateToString(debutExport,"yyyy-MM-dd"),ConversionTime.dateToString(finExport,"yyyy-MM-dd"));
		Iterator<UevDownload> iterator = list.iterator();
		while (iterator.hasNext()) {
			UevDownload tmp = iterator.next();
			tmp.write(baos);
		}
	}
	
	private boolean createDirectory(String directoryName){
		// Each "?" in the name becomes "_". The result is the same as returning `mkdir()`: false
		// if the folder exists or its parent is missing.
		File tmp = new File(directoryName.replace("?","_"));
		if(!tmp.mkdir()) return false;
		return true;
	}
	
	private void deleteAll(Vehicule toSave){
		// Only when there is no start date is the vehicle's general information removed as well.
		// The six range deletions below run in every case, receiving `debutExport` even when it is
		// null.
		if(debutExport == null){
			database.delUEVInformation(toSave);
		}
		
		database.delUEVActivity(toSave,debutExport,finExport);
		database.delUEVUsed(toSave,debutExport,finExport);
		database.delUEVEvents(toSave,debutExport,finExport);
		database.delUEVFaults(toSave,debutExport,finExport);
		database.delUEVTechnic(toSave,debutExport,finExport);
		database.delUEVSpeed(toSave,debutExport,finExport);
	}
	
	/**
	 * Copies the vehicle's download files in the export range into a "Fichiers V1B" subfolder of
	 * `dir`, joined with backslashes. The subfolder is created only if at least one file exists,
	 * and `delete` is passed on to `Fonctions.copyLocalFile`.
	 */
	private void saveArchive(String dir,Vehicule toSave,boolean delete){
        
		String debut = ConversionTime.dateToString(debutExport,"yyyy-MM-dd");
        String fin = ConversionTime.dateToString(finExport,"yyyy-MM-dd");
        Vector<UevDownload> tmp = UevDownload.getTelechargementUEV(toSave.getAgencyId(),toSave.getCleVehicule(),debut,fin);
        String stringFichier;
        String stringDestination;
        TimsLogger.debug(tmp.size()+" fichiers");
        if(tmp.size()> 0) new File(dir+"\\Fichiers V1B").mkdir();
        for(int x = 0; x< tmp.size(); x++){
        	stringFichier = tmp.get(x).getFichier( );
            stringDestination = dir+"\\Fichiers V1B\\" + stringFichier;
            Fonctions.copyLocalFile(new File(stringFichier),new File(stringDestination),delete);
        }
    }
	
	
	/**
	 * Same chooser logic as `DriverExport.getFile`. Both read and write the Preferences node
	 * TIMS/DIRECTORY, so a folder saved under a key by one class is the starting folder for the
	 * other.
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
			if (choix.showOpenDialog( MainFrameTransport.getInstance()) != JFileChooser.APPROVE_OPTION) return null;
			
			if(defaultRep != null && defaultRep != ""){
					prefs.node("DIRECTORY").put(defaultRep, choix.getCurrentDirectory().getAbsolutePath() );
			}
				
			return choix.getSelectedFile();
		} catch (Exception ex) {
			// The logged prefix names `Fonctions.getFile` even though this method belongs to
			// `VehicleExport`.
			TimsLogger.debug("transpo.system.util.Fonctions.getFile(  )  : "+ex);
			return null;
		}
	}
	
	
}
