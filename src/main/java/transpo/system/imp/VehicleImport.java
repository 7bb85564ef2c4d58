package transpo.system.imp;

import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.UevActivity;
import fr.bradevio.data.bdd.UevDownload;
import fr.bradevio.data.bdd.UevEventsFaults;
import fr.bradevio.data.bdd.UevSpeed;
import fr.bradevio.data.bdd.VehicleUsed;
import fr.bradevio.data.bdd.Vehicule;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;

import transpo.system.TimsLogger;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.views.vehicule.DialogCreationVehicule;
import transpo.system.util.Fonctions;

/**
 * Cette classe sert à importer les données de fichiers véhicule dans une base
 * de données. ici nous traitons uniquement les véhicules
 */
public class VehicleImport {

    private File[] sourcePath = null;
    private BddTransport database = null;
    private byte[] fileBuffer = null;

    public VehicleImport(File[] path) {
        sourcePath = path;
    }

    public boolean run() {
        if (sourcePath == null) {
            return false;
        }
        TimsLogger.debug("nb de fichier " + sourcePath.length);
        for (int x = 0; x < sourcePath.length; x++) {
            String fileName = sourcePath[x].getName();
            // The file name may contain a run of two spaces; with none, the whole name is logged as
            // the first name. The text before the first run is logged as
            // the first name, the text between the first and last runs as the last name.
            int sep = fileName.indexOf("  ");
            String firstName = sep < 0 ? fileName : fileName.substring(0, sep);
            String lastName = sep < 0 ? "" : fileName.substring(sep, fileName.lastIndexOf("  "));
            fileName.substring(Math.max(0, fileName.lastIndexOf("  ")));
            TimsLogger.debug("import de " + lastName + " " + firstName);
            // The return value of loadVehicle is not checked, so a file with no vehicle record is
            // only logged and the next file is still processed.
            loadVehicle(sourcePath[x]);
        }
        return true;
    }

    /**
     * Cette méthode va se charger de sauver les informations se trouvant dans
     * le fichier Vehicule.
     *
     * @param toRead - Un pointeur de fichier du fichier à lire
     * @return Vrai si le fichier a été lu / Faux si non.
     */
    private boolean loadVehicle(File toRead) {
        // This method returns false when no vehicle record is found, the vehicle is not saved or
        // an activity is not stored; the other inserts are not checked here.
        boolean returnValue = true;

        // On lit le fichier dans un array de byte
        readFile(toRead);
        // On réccupére le véhicule.
        Vehicule vehicle = readVehicule();
        // si le véhicule est introuvable dans le fichier.
        if (vehicle == null) {
            TimsLogger.debug("conducteur impossible à trouver");
            return false;
        }
        // All records are decoded before the dialog opens, so the dialog sees a fully parsed file
        // and the inserts below do not interleave with user input.
        Vector<UevActivity> activityList = readActivity();
        Vector<UevEventsFaults> eventsfaultsList = readEventsFaults();
        Vector<UevSpeed> speedList = readSpeed();
        Vector<VehicleUsed> ioList = readInputOutput();
        Vector<UevDownload> downloadList = readDownload();


        // The dialog lets the user create or confirm the vehicle before any dependent rows are
        // written.
        DialogCreationVehicule creation = new DialogCreationVehicule(MainFrameTransport.getInstance(), vehicle);
        creation.setVisible(true);
        if (creation.enregistrement) {
            // Reloading by registration number after a save fetches the database key, which the
            // following inserts need.
            vehicle.loadByImmat(vehicle.getRegistrationNumber(), false);
        } else {
            return false;
        }

        // Every dependent row is tied to this key, so it must be read after the possible reload.
        int cle = vehicle.getCleVehicule();
        for (UevActivity tmp : activityList) {
            tmp.setCleVehicule(cle);
            if (!tmp.insert()) {
                returnValue = false;
            }
        }
        for (UevEventsFaults tmp : eventsfaultsList) {
            tmp.setVehicleId(cle);
            tmp.insert();
        }
        for (UevSpeed tmp : speedList) {
            tmp.setCleVehicule(cle);
            tmp.insert();
        }
        for (VehicleUsed tmp : ioList) {
            tmp.setCleVehicule(cle);
            tmp.insert("vehicle_used");
        }
        // Download rows are inserted as read, without a vehicle key.
        for (UevDownload tmp : downloadList) {
            tmp.insert();
        }

        return returnValue;
    }

    public Vehicule readVehicule() {
        Vehicule tmp = new Vehicule();
        // Record id 48 marks the vehicle block; only the first match is used.
        int offset = getOffset(48);
        if (offset == -1) {
            TimsLogger.warn("Error offset vehicle unknown");
            return null;
        } else {
            tmp.read(fileBuffer, offset);
        }
        return tmp;
    }

    /**
     * Cette méthode va lire tous les UevActivity se trouvant dans le fichier et
     * va les renvoyer dans un vector
     *
     * @return Un Vector de UevActivity
     */
    public Vector<UevActivity> readActivity() {
        Vector<UevActivity> returnList = new Vector<UevActivity>();
        int offset = getOffset(49);
        if (offset == -1) {
            TimsLogger.warn("no data for EF UevActivity ");
            return returnList;
        }
        // Dans un premier temps, on lit la taille de la première ligne d'activité
        while (offset >= 0 && offset < fileBuffer.length) {
            // Nous vérifions que nous avons bien le bon identifiant
            int idTmp = Fonctions.bytesToInt(fileBuffer, offset, 1);
            if (idTmp != 49) {
                // Setting -1 ends the loop through the while condition.
                offset = -1;
            } else {
                byte[] one = getObjectByte(offset);
                if (one == null) {
                    // A null result means the size fields run past the buffer, so reading stops
                    // with the records gathered so far.
                    break;
                }
                UevActivity tmp = new UevActivity();
                tmp.read(one);
                returnList.add(tmp);
                // On ajoute la taille de l'objet suivi du numero d'information + un octet représentant la taille de la taille.
                offset += one.length + 2 + Fonctions.bytesToInt(fileBuffer, offset + 1, 1);
            }
        }
        TimsLogger.debug("#VehicleImport.readActivity#size of UevActivity = " + returnList.size());
        return returnList;
    }

    /**
     * Cette méthode va lire tous les UevEventsFaults se trouvant dans le
     * fichier et va les renvoyer dans un vector
     *
     * @return Un Vector de UevEventsFaults
     */
    public Vector<UevEventsFaults> readEventsFaults() {
        Vector<UevEventsFaults> returnList = new Vector<UevEventsFaults>();
        int offset = getOffset(51);
        if (offset == -1) {
            TimsLogger.warn("no data for EF UevEvents ");
            return returnList;
        }
        // Dans un premier temps, on lit la taille de la première ligne d'activité
        while (offset >= 0 && offset < fileBuffer.length) {
            // Nous vérifions que nous avons bien le bon identifiant
            int idTmp = Fonctions.bytesToInt(fileBuffer, offset, 1);
            if (idTmp != 51) {
                offset = -1;
            } else {
                byte[] one = getObjectByte(offset);
                if (one == null) {
                    break;
                }
                UevEventsFaults tmp = new UevEventsFaults();
                // Each UevEventsFaults is added as built, without reading the record bytes.
                returnList.add(tmp);
                // On ajoute la taille de l'objet suivi du numero d'information + un octet représentant la taille de la taille.
                offset += one.length + 2 + Fonctions.bytesToInt(fileBuffer, offset + 1, 1);
            }
        }
        TimsLogger.debug("#VehicleImport.readEvents#size of UevEvents = " + returnList.size());
        return returnList;
    }

    /**
     * Cette méthode va lire tous les UevSpeed se trouvant dans le fichier et va
     * les renvoyer dans un vector
     *
     * @return Un Vector d'UevSpeed
     */
    public Vector<UevSpeed> readSpeed() {
        Vector<UevSpeed> returnList = new Vector<UevSpeed>();
        int offset = getOffset(53);
        if (offset == -1) {
            TimsLogger.warn("no data for EF UevSpeed ");
            return returnList;
        }
        // Dans un premier temps, on lit la taille de la première ligne d'activité
        while (offset >= 0 && offset < fileBuffer.length) {
            // Nous vérifions que nous avons bien le bon identifiant
            int idTmp = Fonctions.bytesToInt(fileBuffer, offset, 1);
            if (idTmp != 53) {
                offset = -1;
            } else {
                byte[] one = getObjectByte(offset);
                if (one == null) {
                    break;
                }
                UevSpeed tmp = new UevSpeed();
                tmp.read(one);
                returnList.add(tmp);
                // On ajoute la taille de l'objet suivi du numero d'information + un octet représentant la taille de la taille.
                offset += one.length + 2 + Fonctions.bytesToInt(fileBuffer, offset + 1, 1);
            }
        }
        TimsLogger.debug("#VehicleImport.readSpeed#size of UevSpeed = " + returnList.size());
        return returnList;
    }

    /**
     * Cette méthode va lire tous les VehicleUsed se trouvant dans le fichier et va
     * les renvoyer dans un vector
     *
     * @return Un Vector de VehicleUsed
     */
    public Vector<VehicleUsed> readInputOutput() {
        Vector<VehicleUsed> returnList = new Vector<VehicleUsed>();
        int offset = getOffset(52);
        if (offset == -1) {
            TimsLogger.warn("no data for EF VehicleUsed ");
            return returnList;
        }
        // Dans un premier temps, on lit la taille de la première ligne d'activité
        while (offset >= 0 && offset < fileBuffer.length) {
            // Nous vérifions que nous avons bien le bon identifiant
            int idTmp = Fonctions.bytesToInt(fileBuffer, offset, 1);
            if (idTmp != 52) {
                offset = -1;
            } else {
                byte[] one = getObjectByte(offset);
                if (one == null) {
                    break;
                }
                VehicleUsed tmp = new VehicleUsed();
                tmp.read(one);
                returnList.add(tmp);
                // On ajoute la taille de l'objet suivi du numero d'information + un octet représentant la taille de la taille.
                offset += one.length + 2 + Fonctions.bytesToInt(fileBuffer, offset + 1, 1);
            }
        }

        TimsLogger.debug("#VehicleImport.readInputOutput#size of VehicleUsed = " + returnList.size());
        return returnList;
    }

    /**
     * Cette méthode va lire tous les UevDownload se trouvant dans le fichier et
     * va les renvoyer dans un vector
     *
     * @return Un Vector d'UevDownload
     */
    public Vector<UevDownload> readDownload() {
        Vector<UevDownload> returnList = new Vector<UevDownload>();
        int offset = getOffset(54);
        if (offset == -1) {
            TimsLogger.warn("no data for EF UevDownload ");
            return returnList;
        }
        // Dans un premier temps, on lit la taille de la première ligne d'activité
        while (offset >= 0 && offset < fileBuffer.length) {
            // Nous vérifions que nous avons bien le bon identifiant
            int idTmp = Fonctions.bytesToInt(fileBuffer, offset, 1);
            if (idTmp != 54) {
                offset = -1;
            } else {
                byte[] one = getObjectByte(offset);
                if (one == null) {
                    break;
                }
                UevDownload tmp = new UevDownload();
                tmp.read(one);
                returnList.add(tmp);
                // On ajoute la taille de l'objet suivi du numero d'information + un octet représentant la taille de la taille.
                offset += one.length + 2 + Fonctions.bytesToInt(fileBuffer, offset + 1, 1);
            }

        }
        TimsLogger.debug("#VehicleImport.readDownload#size of UevDownload = " + returnList.size());
        return returnList;
    }

    /**
     * Cette méthode va lire un fichier et sauver son contenu sous forme d'un
     * tableau de byte.
     *
     * @param toRead - Un File correspondant au fichier à lire
     */
    public void readFile(File toRead) {
        BufferedInputStream fs = null;
        try {
            FileInputStream channel = new FileInputStream(toRead);
            fs = new BufferedInputStream(channel);
            // available() on a file stream gives the bytes left in the file, so the whole file is
            // read in one buffer. If the read fails, fileBuffer is left empty.
            int taille = fs.available();
            fileBuffer = new byte[taille];
            fs.read(fileBuffer, 0, taille);
            channel.close();
            fs.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            fileBuffer = new byte[0];
        }
    }

    /**
     * Cette méthode sert à retrouver dans le fileBuffer[] la position de
     * l'objet portant le numéro demandé, en sautant les objets précédents
     * grâce aux informations relatives à leur taille. Ces informations seront
     * ensuite traitées par d'autre méthode.
     *
     * @param idOffset - le numéro de l'objet recherché
     * @return Un Offset si cela à fonctionné et -1 si cela a été impossible à
     * trouvé
     */
    public int getOffset(int idOffset) {
        // The layout is a list of records: one id byte, one byte giving the size-of-size N, N
        // bytes giving the payload length L, then L payload bytes.
        int sizeSize = 0;
        int sizeOffset = 0;
        int offset = 0;
        // On parcour le tableau et on cherche à trouver l'endroit ou se trouve
        // notre fichier.
        while (offset < fileBuffer.length) {
            // On lit un numérique
            int noFichierTmp = Fonctions.bytesToInt(fileBuffer, offset, 1);
            // Si c'est celui là que l'on recherche?.

            if (noFichierTmp == idOffset) {
                // The scan returns the first record whose id matches, so later records of the same
                // id are reached only by the read methods walking forward.
                return offset;
            } else {
                offset++;
                if (offset >= fileBuffer.length) {
                    return -1;
                }
                sizeSize = Fonctions.bytesToInt(fileBuffer, offset, 1);
                offset++;
                // These bounds checks stop a corrupt size from moving the offset outside the
                // buffer; any such value ends the search with -1.
                if (sizeSize < 0 || sizeSize > fileBuffer.length - offset) {
                    return -1;
                }
                sizeOffset = Fonctions.bytesToInt(fileBuffer, offset, sizeSize);
                if (sizeOffset < 0 || sizeOffset > fileBuffer.length - offset - sizeSize) {
                    return -1;
                }
                // This skips the size field and the payload. For example, at offset 0 with id 49,
                // N=1 and L=5, offset is 2 here and the next record starts at 8.
                offset += sizeSize + sizeOffset;
            }
        }
        return -1;
    }

    /**
     * Cette méthode va se charger de récuppérer les octets d'un objet dans le
     * fileBuffer[], à partir du numéro de l'objet et des informations
     * relatives à sa taille.
     *
     * @param offset - Ce paramétre est un entier qui définit l'endroit ou se
     * trouve ainsi que la taille de l'objet.
     * @return un tableau de bytes avec l'objet dedans, ou null si la taille
     * lue dépasse les limites du fichier.
     */
    public byte[] getObjectByte(int offset) {
        // On incrémeente pour lire un octet relatif à la taille
        offset++;
        // The id byte at the given offset is skipped first; this is the size-of-size byte.
        if (offset < 0 || offset >= fileBuffer.length) {
            return null;
        }
        // Nous lisons le nombre de bytes servant à définir la taille effective de l'activité
        int lengthSize = Fonctions.bytesToInt(fileBuffer, offset, 1);
        // On incrémeente pour déplacer l'offset sur la taille
        offset++;
        if (lengthSize < 0 || lengthSize > fileBuffer.length - offset) {
            return null;
        }
        // Nous lisons la taille effective de l'objet
        int activityLength = Fonctions.bytesToInt(fileBuffer, offset, lengthSize);
        TimsLogger.debug("#VehicleImport.getObjectByte#objectLength = " + activityLength + " (" + offset + ")");
        // On incrémente l'offset pour se déplacer sur les informations relatives à l'objet.
        offset += lengthSize;
        // A negative length or one longer than the bytes left gives null instead of an
        // out-of-range copy.
        if (activityLength < 0 || activityLength > fileBuffer.length - offset) {
            TimsLogger.warn("#VehicleImport.getObjectByte#invalid object length " + activityLength);
            return null;
        }
        byte[] one = new byte[activityLength];
        for (int x = 0; x < activityLength; x++, offset++) {
            one[x] = fileBuffer[offset];
        }
        return one;

    }

    public static File[] getFile(String title, String btnMsg, boolean repOnly, String defaultRep) {
        try {
            // The last directory used is stored under the user preferences node TIMS/DIRECTORY,
            // keyed by defaultRep, so each caller key remembers its own folder.
            Preferences prefs = Preferences.userRoot().node("TIMS");
            // Changement du répertoire par défaut
            String def = "";
            if (defaultRep != null && defaultRep != "") {
                def = prefs.node("DIRECTORY").get(defaultRep, System.getProperty("user.home"));
            }

            /* Création de l'objet JFileChooser */
            JFileChooser choix = new JFileChooser(def);
            if (repOnly) {
                choix.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            }
            // Several files can be picked at once; run() imports each of them.
            choix.setMultiSelectionEnabled(true);
            choix.setDialogTitle(title);
            choix.setApproveButtonText(btnMsg);

            /* Activation de la boite de dialogue */
            int valeur = choix.showOpenDialog(MainFrameTransport.getInstance());
            if (valeur != JFileChooser.APPROVE_OPTION) {
                // Both a cancelled dialog and any exception give null, which run() treats as
                // nothing to import.
                return null;
            }

            // Sauvegarde du répertoire par défaut
            if (defaultRep != null && defaultRep != "") {
                prefs.node("DIRECTORY").put(defaultRep, choix.getCurrentDirectory().getAbsolutePath());
            }
            return choix.getSelectedFiles();
        } catch (Exception ex) {
            TimsLogger.warn("transpo.system.util.Fonctions.getFile(  ) "
                    + " : " + ex);
            return null;
        }

    }
}
