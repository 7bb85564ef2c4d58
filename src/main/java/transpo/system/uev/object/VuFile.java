package transpo.system.uev.object;

import fr.bradevio.conversion.ConversionTime;

import java.util.ArrayList;
import java.util.Date;

/**
 * Objet representant un fichier VU
 */
public class VuFile {
	
	
	/**
	 * Le nom du fichier
	 * Exemple: GHV.VDD.1204061730.bin
	 */
	private String fileName=null;
	
	
	/**
	 * L'identification du VU
	 * @see IdentificationInfo
	 */
	private IdentificationInfo identification=null;
	
	/**
	 * declarer comme une liste mais normalement un seul download
	 */
	private ArrayList<ActivityInfo> activityInfoList=null;
	
	
	/**
	 * Information sur les évenements
	 */
	private EventInfo event=null;
	
	/**
	 * Information sur les vitesse
	 */
	private SpeedInfo speed=null;
	
	/**
	 * Information technique du Vehicule
	 */
	private TechnicalInfo technical=null;
	
	
	public String getFileName() {
		return fileName;
	}



	public void setFileName(String fileName) {
		this.fileName = fileName;
	}



	public IdentificationInfo getIdentification() {
		return identification;
	}



	public void setIdentification(IdentificationInfo identification) {
		this.identification = identification;
	}



	public ArrayList<ActivityInfo> getActivity() {
		return activityInfoList;
	}



	public void setActivity(ArrayList<ActivityInfo> activity) {
		this.activityInfoList = activity;
	}


	
	public void addActivityInfo(ActivityInfo toAdd) {
		// The list is created lazily, so it stays null until the first activity is added or set.
		if ( activityInfoList == null ) activityInfoList = new ArrayList<ActivityInfo>();
		activityInfoList.add(toAdd);
	}



	public EventInfo getEvent() {
		return event;
	}



	public void setEvent(EventInfo event) {
		this.event = event;
	}



	public SpeedInfo getSpeed() {
		return speed;
	}



	public void setSpeed(SpeedInfo speed) {
		this.speed = speed;
	}



	public TechnicalInfo getTechnical() {
		return technical;
	}



	public void setTechnical(TechnicalInfo technical) {
		this.technical = technical;
	}

	
	
	/**
	 * Requires the activity list to be set or added to first; getActivity returns null otherwise.
	 */
	public void printActivity() {
		for (ActivityInfo act : getActivity()) {
			act.print();
		}
	}
	
	
	public VuFile() {
		
	}
	


	/**
	 * Obtenir notre nom de fichier
	 */
	public void obtainFileName() {
		
	}
	
	
	/**
	 * Obtenir la date de download depuis le nom du fichier
	 * GHV.VDD.1204061730.bin >>> 2012/04/06 17h30
	 */
	public Date getDownloadDate() {
		
		// Takes the 10 characters just before the 4-character ".bin" suffix and prefixes the
		// century. For example, GHV.VDD.1204061730.bin gives "1204061730", then "201204061730",
		// parsed as yyyyMMddHHmm. Names shorter than 14 characters make substring throw.
		if ( getFileName() == null) return null;
		String tmp = "20"+getFileName().substring(getFileName().length()-14,getFileName().length()-4);
		return ConversionTime.stringToDate(tmp, "yyyyMMddHHmm");
	}
	
}
