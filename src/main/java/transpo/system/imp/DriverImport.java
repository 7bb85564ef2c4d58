package transpo.system.imp;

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

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;

import transpo.system.TimsLogger;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.views.conducteur.DialogCreationConducteur;
import transpo.system.util.Fonctions;

/**
 * import d'un conducteur
 *
 */
public class DriverImport {

	/**
	 * offset du contenu du FileDay
	 */
	public static int DAY = 0x69;
	/**
	 * offset du contenu du FileUpdatedDay
	 */
	public static int UPDATED_DAY = 0x70;
	/**
	 * offset du contenu du FileHistoriseActivity
	 */
	public static int HISTORISED_ACTIVITY = 0x80;
	/**
	 * fichier
	 */
	private File[] sourcePath = null;
	/**
	 * buffer de lecture des données
	 */
	private byte[] fileBuffer = null;

	public DriverImport(File[] path) {
		sourcePath = path;
	}

	/**
	 * import du fichier de chaque conducteur
	 *
	 * @return true si l'action a réussi
	 */
	public boolean run() {
		if (sourcePath == null) {
			return false;
		}
		TimsLogger.debug("nb de fichier " + sourcePath.length);

		for (int x = 0; x < sourcePath.length; x++) {

			String fileName = sourcePath[x].getName();
			// The name is expected to hold two double-space separators; without them the whole
			// name is logged as firstName and the file is still imported.
			// lastName keeps the leading double space.
			String firstName = fileName;
			String lastName = "";
			if (fileName.indexOf("  ") >= 0) {
				firstName = fileName.substring(0, fileName.indexOf("  "));
				lastName = fileName.substring(fileName.indexOf("  "), fileName.lastIndexOf("  "));
				// The result is discarded; the call only throws if no double space is present, which
				// the check above already rules out.
				fileName.substring(fileName.lastIndexOf("  "));
			}

			TimsLogger.debug("import de " + lastName + " " + firstName);
			loadDriver(sourcePath[x]);
		}

		return true;
	}

	/**
	 * Chargement des données du fichier et affichage des données pour validation
	 *
	 * @param toRead fichier à lire
	 * @return true si lecture et sauvegarde reussies
	 */
	private boolean loadDriver(File toRead) {
		/* lecture du fichier */
		readFile(toRead);

		/* lecture du conducteur */
		Conducteur driver = readDriver();
		// Without the driver record (tag 0x65) nothing else from this file is read or stored.
		if (driver == null) {
			TimsLogger.warn("Erreur de lecture de conducteur");
			return false;
		}

		/* lecture des jours */
		Vector<Jour> dayList = readDay(DAY);
		/* lecture des jours modifiés */
		Vector<Jour> updatedDayList = readDay(UPDATED_DAY);
		/* lecture des services */
		Vector<Service> serviceList = readServices();
		/* lecture des conflits */
		Vector<ActiviteConducteur> AConflictList = readActivity(0x72);
		/* lecture des conflits */
		Vector<ActiviteConducteur> BConflictList = readActivity(0x73);
		/* lecture des conflits */
		Vector<Conflit> conflitList = readConflict();
		/* lecture des téléchargements de carte */
		Vector<CardDownload> cdList = readCardDownload();
		/* lecture des véhicules utilisés */
		Vector<VehicleUsed> vuList = readVehicles();
		/* lecture des commentaires */
		Vector<Comment> commentList = readComment();
		/* lecture des dépenses liées au conducteur */
		Vector<DriverExpenses> deList = readDriverExpenses();
		/* lecture des infractions */
		Vector<Offense> offenseList = readOffense();


		/* affichage pour validation et ajout en base */
		DialogCreationConducteur creation = new DialogCreationConducteur(MainFrameTransport.getInstance(), driver);
		creation.setVisible(true);
		// When the dialog saved the driver, reload it by name to get the key assigned on insert;
		// otherwise nothing else from this file is stored.
		if (creation.enregistrement) {//load the last one
			driver.loadByName(driver.getNom(), driver.getPrenom());
		} else {
			return false;
		}
		// Every child record below is tied to this key, so it must be read after the reload above.
		int cle = driver.getCleConducteur();

		for (Jour tmp : dayList) {
			tmp.setDriverId(cle);
			tmp.insert();
		}
		for (Jour tmp : updatedDayList) {
			tmp.setDriverId(cle);
			tmp.insert();
		}
		for (Service tmp : serviceList) {
			tmp.setDriverId(cle);
			tmp.insert();
		}
		for (ActiviteConducteur tmp : AConflictList) {
			tmp.setCleConducteur(cle);
			tmp.insert();
		}
		for (ActiviteConducteur tmp : BConflictList) {
			tmp.setCleConducteur(cle);
			tmp.insert();
		}
		for (Conflit tmp : conflitList) {
			tmp.setCleConducteur(cle);
			tmp.insert();
		}
		// CardDownload records get no driver key here, unlike every other list.
		for (CardDownload tmp : cdList) {
			tmp.insert();
		}
		for (VehicleUsed tmp : vuList) {
			tmp.setCleConducteur(cle);
			// Vehicles are written to an explicitly named table.
			tmp.insert("driver_vehicle_used");
		}
		for (Comment tmp : commentList) {
			tmp.setDriverId(cle);
			tmp.insert();
		}
		for (DriverExpenses tmp : deList) {
			tmp.setDriverId(cle);
			tmp.insert();
		}
		for (Offense tmp : offenseList) {
			tmp.setDriverId(cle);
			tmp.insert();
		}
		return true;
	}

	/**
	 * on construit un objet conducteur
	 *
	 * @return le conducteur lu dans le fichier
	 */
	private Conducteur readDriver() {
		Conducteur tmp = new Conducteur();
		// The driver record is parsed in place from the whole buffer starting at its tag byte, not
		// from an extracted data slice like the lists.
		int offset = getOffset(0x65);
		if (offset == -1) {
			TimsLogger.warn("Error offset driver unknown");
			return null;
		}
		tmp.read(fileBuffer, offset);
		return tmp;
	}

	/**
	 * @param idOffset soit 0x72 pour les conflits de base ou 0x73 pour les conflits d'analyse
	 * @return liste des conflits
	 */
	private Vector<ActiviteConducteur> readActivity(int idOffset) {
		String table = "";
		// Any other idOffset leaves table empty, and the empty name is passed on to
		// ActiviteConducteur.
		if (idOffset == 0x72)
			table = "t_activite_conflit_base";
		if (idOffset == 0x73)
			table = "t_activite_conflit_analyse";
		Vector<ActiviteConducteur> returnList = new Vector<ActiviteConducteur>();
		int offset = getOffset(idOffset);
		if (offset == -1) {
			TimsLogger.warn("no data for EF Activity " + table);
			return returnList;
		}
		while (hasObject(offset, idOffset)) {
			byte[] one = getObjectByte(offset);
			// Moves to the next record header: the header bytes plus the data length.
			offset += one.length + headerLength(offset);
			ActiviteConducteur tmp = new ActiviteConducteur(table);
			tmp.read(one);
			returnList.add(tmp);
		}
		TimsLogger.debug("#ImportConducteur.readActivity#size of " + table + " = " + returnList.size());
		return returnList;
	}

	/**
	 * @param idOffset soit 0x69 pour les jours ou 0x70 pour les jours modifiés
	 * @return liste des jours
	 */
	private Vector<Jour> readDay(int idOffset) {
		Vector<Jour> returnList = new Vector<Jour>();
		int offset = getOffset(idOffset);
		if (offset == -1) {
			TimsLogger.warn("no data for EF Day " + idOffset);
			return returnList;
		}
		while (hasObject(offset, idOffset)) {
			byte[] one = getObjectByte(offset);
			offset += one.length + headerLength(offset);
			Jour tmp = new Jour();
			tmp.read(one);
			// A day record holds the day's totals only, not its activities.
			tmp.setActivity(new Vector<ActiviteConducteur>());
			returnList.add(tmp);
		}
		TimsLogger.debug("#ImportConducteur.readDay#size = " + returnList.size());
		return returnList;
	}

	/**
	 * @return liste des CardDownload
	 */
	public Vector<CardDownload> readCardDownload() {
		Vector<CardDownload> returnList = new Vector<>();
		int offset = getOffset(0x74);
		if (offset == -1) {
			TimsLogger.warn("no data for CardDownload");
			return returnList;
		}
		while (hasObject(offset, 0x74)) {
			byte[] one = getObjectByte(offset);
			offset += one.length + headerLength(offset);
			CardDownload tmp = new CardDownload();
			tmp.read(one);
			returnList.add(tmp);
		}
		
		TimsLogger.debug("#ImportConducteur.readCardDownload#size = " + returnList.size());
		return returnList;
	}

	/**
	 * @return liste des Comment
	 */
	public Vector<Comment> readComment() {
		Vector<Comment> returnList = new Vector<>();
		int offset = getOffset(0x75);
		if (offset == -1) {
			TimsLogger.warn("no data for EF Comment");
			return returnList;
		}
		while (hasObject(offset, 0x75)) {
			byte[] one = getObjectByte(offset);
			offset += one.length + headerLength(offset);
			Comment tmp = new Comment();
			tmp.read(one);
			returnList.add(tmp);
		}
		TimsLogger.debug("#ImportConducteur.readComment#size = " + returnList.size());
		return returnList;
	}

	/**
	 * @return liste des DriverExpenses
	 */
	public Vector<DriverExpenses> readDriverExpenses() {
		Vector<DriverExpenses> returnList = new Vector<>();
		int offset = getOffset(DriverExpenses.OFFSET);
		if (offset == -1) {
			TimsLogger.warn("no data for EF DriverExpenses");
			return returnList;
		}
		while(hasObject(offset, DriverExpenses.OFFSET)) {
			byte[] one = getObjectByte(offset);
			offset += one.length + headerLength(offset);
			DriverExpenses tmp = new DriverExpenses();
			tmp.read(one);
			returnList.add(tmp);
		}
		TimsLogger.debug("#ImportConducteur.readDriverExpenses#size = " + returnList.size());
		return returnList;
	}

	/**
	 * @return liste des Service
	 */
	public Vector<Service> readServices() {
		Vector<Service> returnList = new Vector<>();
		int offset = getOffset(Service.OFFSET);
		if (offset == -1) {
			TimsLogger.warn("no data for Service");
			return returnList;
		}
		while(hasObject(offset, Service.OFFSET)) {
			byte[] one = getObjectByte(offset);
			offset += one.length + headerLength(offset);
			Service tmp = new Service();
			tmp.read(one);
			returnList.add(tmp);
		}
		TimsLogger.debug("#ImportConducteur.readDriverExpenses#size = " + returnList.size());
		return returnList;
	}

	/**
	 * @return liste des Conflit
	 */
	public Vector<Conflit> readConflict() {
		Vector<Conflit> returnList = new Vector<>();
		int offset = getOffset(0x81);
		if (offset == -1) {
			TimsLogger.warn("no data for EF Conflit");
			return returnList;
		}
		while(hasObject(offset, 0x81)) {
			byte[] one = getObjectByte(offset);
			offset += one.length + headerLength(offset);
			Conflit tmp = new Conflit();
			tmp.read(one);
			returnList.add(tmp);
		}
		TimsLogger.debug("#ImportConducteur.readConflict#size = " + returnList.size());
		return returnList;
	}

	/**
	 * @return liste des vehicule Utilisées
	 */
	public Vector<VehicleUsed> readVehicles() {
		Vector<VehicleUsed> returnList = new Vector<>();
		int offset = getOffset(0x34);
		if (offset == -1) {
			TimsLogger.warn("no data for EF VehicleUsed");
			return returnList;
		}
		while(hasObject(offset, 0x34)) {
			byte[] one = getObjectByte(offset);
			offset += one.length + headerLength(offset);
			VehicleUsed tmp = new VehicleUsed();
			tmp.read(one);
			returnList.add(tmp);
		}
		TimsLogger.debug("#ImportConducteur.readVehicles#size = " + returnList.size());
		return returnList;
	}

	/**
	 * @return liste des Offense
	 */
	public Vector<Offense> readOffense() {
		Vector<Offense> returnList = new Vector<>();
		int offset = getOffset(Offense.OFFSET);
		if (offset == -1) {
			TimsLogger.warn("no data for EF Offense");
			return returnList;
		}
		while(hasObject(offset, Offense.OFFSET)) {
			byte[] one = getObjectByte(offset);
			offset += one.length + headerLength(offset);
			Offense tmp = new Offense();
			tmp.read(one);
			returnList.add(tmp);
		}
		TimsLogger.debug("#ImportConducteur.readOffense#size = " + returnList.size());
		return returnList;
	}

	/**
	 * recherche le offset correspondant à un eventuel objet
	 *
	 * @param idOffset id de l'objet
	 * @return index de {@code fileBuffer} correspondant au datas de l'objet
	 */
	public int getOffset(int idOffset) {
		// Walks a flat tag-length-value layout: one tag byte, one byte giving how many bytes hold
		// the length (0 to 4), then that many length bytes, then the data. Returns the index of
		// the first tag byte equal to idOffset, so a tag value inside an earlier record's data is
		// never matched because whole records are skipped.
		for (int offset = 0; offset < fileBuffer.length; ) {
			if (Fonctions.bytesToInt(fileBuffer, offset, 1) == idOffset) {
				return offset;
			}
			offset++;
			if (offset >= fileBuffer.length) {
				break;
			}
			int lengthSize = Fonctions.bytesToInt(fileBuffer, offset, 1);
			offset++;
			// Stops the scan, instead of reading past the end, when the length-size byte is above
			// 4 or runs beyond the buffer; a damaged header makes the object look absent (-1).
			if (lengthSize < 0 || lengthSize > 4 || lengthSize > fileBuffer.length - offset) {
				break;
			}
			int lengthOffset = Fonctions.bytesToInt(fileBuffer, offset, lengthSize);
			if (lengthOffset < 0 || lengthOffset > fileBuffer.length - offset - lengthSize) {
				break;
			}
			// Jumps over the length bytes and the data. Example: tag at 10, length-size 1, length
			// 5 means the next tag is at 10 + 2 + 1 + 5 = 18.
			offset += lengthSize + lengthOffset;
		}
		return -1;
	}

	/**
	 * longueur des données de l'objet commençant à {@code offset}
	 *
	 * @param offset index de debut d'objet
	 * @return la longueur lue, ou -1 si l'entête dépasse le buffer
	 */
	private int objectLength(int offset) {
		// Needs at least the tag and length-size bytes; returns -1 rather than throwing so that
		// callers treat a truncated header as the end of the list.
		if (offset < 0 || fileBuffer.length - offset < 2) {
			return -1;
		}
		int lengthSize = Fonctions.bytesToInt(fileBuffer, offset + 1, 1);
		if (lengthSize < 0 || lengthSize > 4 || lengthSize > fileBuffer.length - offset - 2) {
			return -1;
		}
		// Only the length bytes from offset + 2 are read; the data starts at offset + 2 plus the
		// length-size, which is the header length that callers skip.
		return Fonctions.bytesToInt(fileBuffer, offset + 2, lengthSize);
	}

	/**
	 * longueur de l'entête (tag, taille de longueur et octets de longueur)
	 */
	private int headerLength(int offset) {
		return 2 + Fonctions.bytesToInt(fileBuffer, offset + 1, 1);
	}

	/**
	 * indique si un objet complet de type {@code idOffset} commence à {@code offset}
	 */
	private boolean hasObject(int offset, int idOffset) {
		// A list of one object type is a run of consecutive records with the same tag; the first
		// record with another tag ends the loop in each read method.
		if (offset < 0 || offset >= fileBuffer.length
				|| Fonctions.bytesToInt(fileBuffer, offset, 1) != idOffset) {
			return false;
		}
		int length = objectLength(offset);
		// Rejects an object whose data would run past the end of the buffer, so getObjectByte is
		// never called on a truncated last record.
		return length >= 0 && length <= fileBuffer.length - offset - headerLength(offset);
	}

	/**
	 * lecture des données d'un fichier en tableau de byte
	 *
	 * @param offset index de debut d'objet
	 * @return les données d'un objet
	 */
	public byte[] getObjectByte(int offset) {
		int activityLength = objectLength(offset);
		// Same bound as hasObject; this check throws because callers reach it only after hasObject
		// returned true.
		if (activityLength < 0 || activityLength > fileBuffer.length - offset - headerLength(offset)) {
			throw new IndexOutOfBoundsException("object length out of range at offset " + offset);
		}
		// Skips tag, length-size and the length bytes, as the callers do when moving to the next
		// record.
		offset += headerLength(offset);
		byte[] one = new byte[activityLength];
		for (int x = 0; x < one.length; x++, offset++) {
			one[x] = fileBuffer[offset];
		}
		return one;
	}

	/**
	 * contenu du fichier stocké dans {@code fileBuffer}
	 *
	 * @param toRead le fichier à lire
	 */
	public void readFile(File toRead) {
		FileInputStream channel;
		BufferedInputStream fs = null;
		try {
			channel = new FileInputStream(toRead);
			fs = new BufferedInputStream(channel);
			// available() is taken as the whole file size, and the result of a single read() is
			// not checked; on any exception fileBuffer is left empty.
			int taille = fs.available();
			fileBuffer = new byte[taille];
			fs.read(fileBuffer, 0, taille);
			channel.close();
			fs.close();
		} catch (Exception ex) {
			fileBuffer = new byte[0];
			ex.printStackTrace();
		}
	}

	/**
	 * dialogue pour selectionner le fichier ou dossier
	 *
	 * @param title   titre de la fenetre
	 * @param btnMsg  le lebel du bouton de fermeture de la fenetre
	 * @param repOnly vrai le fichier pourra pas être selectionné
	 */
	public static File[] getFile(String title, String btnMsg, boolean repOnly, String defaultRep) {
		try {
			Preferences prefs = Preferences.userRoot().node("TIMS");
			String def = "";
			// Compares with == against the empty literal, so only an interned empty string skips
			// the preference lookup; with no key the chooser opens on an empty path.
			if (!(defaultRep == null || (defaultRep != null && defaultRep == ""))) {
				def = prefs.node("DIRECTORY").get(defaultRep, System.getProperty("user.home"));
			}

			JFileChooser choix = new JFileChooser(def);

			if (repOnly) {
				choix.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			}

			// Several driver files can be chosen at once; run() imports them one after another.
			choix.setMultiSelectionEnabled(true);
			choix.setDialogTitle(title);
			choix.setApproveButtonText(btnMsg);
			// Returns null on cancel, the same value as on error, and run() treats null as nothing
			// to import.
			if (choix.showOpenDialog(MainFrameTransport.getInstance()) != JFileChooser.APPROVE_OPTION) {
				return null;
			}

			// Remembers the last directory under defaultRep so the next dialog opens there.
			if (!(defaultRep == null || (defaultRep != null && defaultRep == ""))) {
				prefs.node("DIRECTORY").put(defaultRep, choix.getCurrentDirectory().getAbsolutePath());
			}
			return choix.getSelectedFiles();
		} catch (Exception ex) {
			TimsLogger.warn("transpo.system.util.Fonctions.getFile(  ) " + " : " + ex);
		}
		return null;
	}

}
