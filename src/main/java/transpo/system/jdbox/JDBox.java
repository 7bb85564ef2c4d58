/*
 * Unloads a download box through the JDBoxNatif native library, then splits the resulting dbox.tmp
 * dump in Transport.savePath into driver-card files (.C1B) and vehicle files (.V1B) and offers
 * them for reading. dechargerDBox starts the native download and hands the dump to decodeFichier,
 * which runs decodeTmp and reports the outcome in dialogs. decodeTmp depends on checkStructure,
 * which walks the dump's tag-length records and stores each record's start in fileBeginOffset.
 * decodeTmp then extracts each record through getC1BFile or getV1BFile and collects the results in
 * nomFichierCarte and nomFichierVehicule. lireFichier finally queues those files to
 * FileReadManager or moves them to a directory picked with the inner GetFile chooser.
 */
package transpo.system.jdbox;

import java.awt.GridLayout;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.jsmartcard.DriverCardSaving;
import transpo.system.uev.VuProcessingG1;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;
import transpo.system.util.reader.FileReadManager;

public class JDBox {

    /**
     * Return codes of JDBoxNatif.DechargementDBox; dechargerDBox only tells CODE_OK_LECTURE apart
     * from the rest.
     */
    public static int CODE_OK_LECTURE = 0;
    public static int CODE_ERREUR_LECTURE = 1;
    public static int CODE_LIBRAIRIE_ERREUR = 2;
    /**
     * Return codes of decodeTmp, switched on in decodeFichier. They reuse the values of the
     * reading codes, so a bare number does not tell which family it belongs to. Dialogs show a
     * code prefixed with 3, e.g. CODE_ERREUR_VIDE appears as 33.
     */
    public static int CODE_OK_DECOD = 0;
    public static int CODE_ERREUR_DECOD = 1;
    public static int CODE_ERREUR_ECRITURE = 2;
    public static int CODE_ERREUR_LECTURE_DECODAGE = 4;
    public static int CODE_ERREUR_VIDE = 3;
    public static String EXT_C1B = ".C1B";
    public static String EXT_V1B = ".V1B";
    /**
     * Start offset of the tag byte of each inner record in the dump. checkStructure rebuilds it on
     * every call, and it is null until the first call, so decodeTmp must only run after
     * checkStructure has run on the same file.
     */
    private Vector<Integer> fileBeginOffset = null;
    /**
     * Extracted driver-card and vehicle files, in order of discovery and without duplicate paths.
     * Nothing in this class clears these lists, so an instance reused for another unloading keeps
     * the earlier names.
     */
    private Vector<File> nomFichierCarte = new Vector<File>();
    private Vector<File> nomFichierVehicule = new Vector<File>();
    /**
     * Ten digits, two each for year, month, day, hour and minute. It is used both for the
     * temporary file name and for the download date inside card file names, so two dumps decoded
     * within the same minute share a temporary name.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmm");

    /**
     * Does nothing when JDBoxNatif.init() fails. On a successful native read, decodeFichier gets
     * savePath plus dbox.tmp, which is the same dump file that deleteTmp removes later.
     */
    public void dechargerDBox() {

        if (JDBoxNatif.init()) {

            // The version call has its own try because a library lacking that entry point raises
            // UnsatisfiedLinkError; the download still goes ahead.
            try {
                TimsLogger.info("#JDBox.dechargerDBox# Version de la dll JDboxNatif :" + //$NON-NLS-1$
                        JDBoxNatif.GetDllVersion());
            } catch (UnsatisfiedLinkError ex) {
                TimsLogger.warn("#JDBox.dechargerDBox# Impossible de déterminer la version de la dll JDboxNatif (fonction non présente dans la dll)");
            }

            String chemin = Transport.savePath;
            int retourLecture = JDBoxNatif.DechargementDBox(chemin);
            if (retourLecture == CODE_OK_LECTURE) {
                // Décodage des fichiers U/E/V/C
                TimsLogger.warn("#JDBox.DechargerDbox# retourLecture : " + retourLecture);
                decodeFichier(chemin + "dbox.tmp"); //$NON-NLS-1$
            } else {
                // Erreurs de lecture
                final String[] param = new String[]{String.valueOf(3) + "" + retourLecture}; //$NON-NLS-1$

                // The dialog is posted to the event thread without waiting, so the log copy below
                // may run before it appears.
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        JOptionPane.showMessageDialog(MainFrameTransport
                                .getInstance(),
                                LanguageTranslator.getString("dbox.unloading.error"), LanguageTranslator.getString( //$NON-NLS-1$
                                "message.numberedError", param), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
                    }
                });

                // Copies each line of log.txt from the save path into the application log. A read
                // failure is only logged as a warning, and the file itself is left in place here.
                File log = new File(Transport.savePath + "log.txt");
                if (log.exists()) {
                    try {
                        InputStreamReader in = new InputStreamReader(new FileInputStream(log));
                        BufferedReader br = new BufferedReader(in);
                        String ligne;

                        while ((ligne = br.readLine()) != null) {
                            TimsLogger.info(ligne);
                        }
                        br.close();
                    } catch (Exception e) {
                        TimsLogger.warn(e.toString());
                    }
                }
            }
        }
    }

    /**
     * Reports the outcome of decodeTmp. On success, invokeAndWait makes the user see the report of
     * extracted names before lireFichier asks what to do with them; the dump and log are removed
     * afterwards. The decode-error and write-error codes only show a dialog and keep dbox.tmp. A
     * structure error also keeps the dump and offers to move it with saveFichier. An empty dump is
     * deleted.
     */
    public void decodeFichier(String cheminFichier) {
        int retourDecode = 0;
        retourDecode = decodeTmp(cheminFichier);
        if (retourDecode == CODE_OK_DECOD) {
            try {
                SwingUtilities.invokeAndWait(new Runnable() {

                    public void run() {
                        JOptionPane.showMessageDialog(MainFrameTransport
                                .getInstance(), getReport(),
                                LanguageTranslator.getString("dbox.unloading.succeed"),
                                JOptionPane.INFORMATION_MESSAGE);
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            lireFichier(nomFichierCarte, nomFichierVehicule);
            deleteTmp();
        } else if (retourDecode == CODE_ERREUR_DECOD) {
            // Shown as "31"; the branches below follow the same 3-prefix scheme.
            final String[] param = new String[]{String.valueOf(3) + "" //$NON-NLS-1$
                    + CODE_ERREUR_DECOD};

            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    JOptionPane.showMessageDialog(MainFrameTransport
                            .getInstance(),
                            LanguageTranslator.getString("dbox.unloading.readError"),
                            LanguageTranslator.getString("message.numberedError", param), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
                }
            });
        } else if (retourDecode == CODE_ERREUR_ECRITURE) {
            final String[] param = new String[]{String.valueOf(3) + "" //$NON-NLS-1$
                    + CODE_ERREUR_ECRITURE};

            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    JOptionPane.showMessageDialog(MainFrameTransport
                            .getInstance(),
                            LanguageTranslator.getString("dbox.unloading.writeError"),
                            LanguageTranslator.getString("message.numberedError", param), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
                }
            });
        } else if (retourDecode == CODE_ERREUR_LECTURE_DECODAGE) {
            // invokeAndWait keeps the saveFichier chooser from opening before the user has read
            // why the dump should be kept.
            final String[] param = new String[]{String.valueOf(3) + "" //$NON-NLS-1$
                    + CODE_ERREUR_LECTURE_DECODAGE};

            try {
                SwingUtilities.invokeAndWait(new Runnable() {

                    public void run() {
                        JOptionPane.showMessageDialog(MainFrameTransport
                                .getInstance(),
                                "Certains fichiers ont une structure incorrect et ont provoqué une erreur.\n" +
                                "Merci d'enregistrer le fichier et de le faire parvenir à ACME" +
                                " pour une analyse de celui ci.",
                                LanguageTranslator.getString("message.numberedError", param), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$

                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            saveFichier(cheminFichier);
        } else if (retourDecode == CODE_ERREUR_VIDE) {
            final String[] param = new String[]{String.valueOf(3) + "" //$NON-NLS-1$
                    + CODE_ERREUR_VIDE};

            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    JOptionPane.showMessageDialog(MainFrameTransport
                            .getInstance(),
                            LanguageTranslator.getString("dbox.unloading.empty"),
                            LanguageTranslator.getString("message.numberedError", param), JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
                }
            });
            // An empty dump holds nothing worth keeping, so it is removed together with log.txt.
            deleteTmp();
        }
    }

    /**
     * Handles vehicle files first, then driver files. For each non-empty list the user either
     * accepts reading, which queues the files to FileReadManager, or declines and picks a
     * directory to move them into. Both steps share the single GetFile instance, and its selected
     * path is only replaced when the chooser is approved.
     */
    public void lireFichier(Vector<File> cardToRead, Vector<File> uevToRead) {
        GetFile tmpFile = new GetFile("Où souhaitez vous sauvegarder les fichiers ?",
                LanguageTranslator.getString("button.save"), true, false, null);

        String message = "";
        int reponse;
        if (uevToRead.size() != 0) {
            String[] param = new String[]{String.valueOf(uevToRead.size())};
            message = LanguageTranslator.getString("dbox.unloading.vehicles", param);
            reponse = JOptionPane.showConfirmDialog(MainFrameTransport
                    .getInstance(), message,
                    LanguageTranslator.getString("generics.reading"),
                    JOptionPane.YES_NO_OPTION);
            if (reponse == JOptionPane.YES_OPTION) {
                // Driver files must not be queued before vehicle reading ends, so this loop polls
                // isReading with a short pause and blocks the calling thread until reading stops.
                FileReadManager.getInstance().queueFiles(uevToRead);
                // Attendre la fin de la lecture des fichiers, avant d'enchainer sur les fichiers conducteurs.
                while (FileReadManager.getInstance().isReading()) {
                    Fonctions.pause(1);
                }
            } else {
                // Reopens the directory chooser until a directory is picked or the user confirms
                // giving up. After giving up, the files stay in the save path.
                do {
                    tmpFile.run();
                    if (tmpFile.getSelectedPath() == null) {
                        final int[] response = new int[1];

                        // The confirmation is awaited with invokeAndWait, so response[0] holds
                        // the user's answer when tested.
                        try {
                            SwingUtilities.invokeAndWait(new Runnable() {

                                public void run() {
                                    response[0] = JOptionPane.showConfirmDialog(MainFrameTransport
                                            .getInstance(),
                                            LanguageTranslator.getString("dbox.renunciationConfirm"),
                                            LanguageTranslator.getString("generics.warning"),
                                            JOptionPane.YES_NO_OPTION);
                                }
                            });
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // If invokeAndWait throws, response[0] keeps its initial 0, which equals
                        // JOptionPane.YES_OPTION, so the loop ends as though the user gave up.
                        if (response[0] == JOptionPane.YES_OPTION) {
                            break;
                        }
                    }
                } while (tmpFile.getSelectedPath() == null);
                if (tmpFile.getSelectedPath() != null) {
                    for (int x = 0; x < uevToRead.size(); x++) {
                        // Each file is moved by renaming it into the chosen directory, joined with
                        // a backslash. A file that renameTo cannot move stays in the save path
                        // without notice.
                        uevToRead.get(x).renameTo(new File(tmpFile.getSelectedPath().getAbsolutePath() + "\\" + uevToRead.get(x).getName()));
                    }
                }
            }
        }

        if (cardToRead.size() != 0) {
            String[] param = new String[]{String.valueOf(cardToRead.size())};
            message = LanguageTranslator.getString("dbox.unloading.drivers", param);
            reponse = JOptionPane.showConfirmDialog(MainFrameTransport
                    .getInstance(), message,
                    LanguageTranslator.getString("generics.reading"),
                    JOptionPane.YES_NO_OPTION);

            if (reponse == JOptionPane.YES_OPTION) {
                // Driver files are queued without waiting, since nothing in this method follows
                // them.
                FileReadManager.getInstance().queueFiles(cardToRead);
            } else {
                do {
                    // tmpFile was already run in the vehicle step, so a directory approved there
                    // is still held. Cancelling the chooser here therefore moves the driver files
                    // into that same directory, and the renunciation prompt does not appear.
                    tmpFile.run();
                    if (tmpFile.getSelectedPath() == null) {
                        final int[] response = new int[1];

                        try {
                            SwingUtilities.invokeAndWait(new Runnable() {

                                public void run() {
                                    response[0] = JOptionPane.showConfirmDialog(MainFrameTransport
                                            .getInstance(),
                                            LanguageTranslator.getString("dbox.renunciationConfirm"),
                                            LanguageTranslator.getString("generics.warning"),
                                            JOptionPane.YES_NO_OPTION);
                                }
                            });
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        if (response[0] == JOptionPane.YES_OPTION) {
                            break;
                        }
                    }
                } while (tmpFile.getSelectedPath() == null);
                if (tmpFile.getSelectedPath() != null) {
                    for (int x = 0; x < cardToRead.size(); x++) {
                        cardToRead.get(x).renameTo(new File(tmpFile.getSelectedPath().getAbsolutePath() + "\\" + cardToRead.get(x).getName()));
                    }
                }
            }
        }
    }

    /**
     * Removes the dump and the native log from the save path. File.delete returns false instead of
     * throwing when a file is missing, and that result is ignored.
     */
    public void deleteTmp() {
        File fichierDBox = new File(Transport.savePath + "dbox.tmp");
        fichierDBox.delete();
        File fichierLog = new File(Transport.savePath + "log.txt");
        fichierLog.delete();
    }

    /**
     * Walks the dump as nested tag-length records without interpreting types. Byte 0 is the outer
     * tag and its length follows; inside that span, each inner record has a tag byte, a length and
     * its content. The start offset of each inner record is added to fileBeginOffset. Returns
     * false when the file cannot be read or an inner header reaches the last byte. An empty file
     * returns true and leaves the offset list empty.
     */
    public boolean checkStructure(String file) {
        fileBeginOffset = new Vector<Integer>();
        int sizeOfFile = 0;
        byte buf[] = null;
        int offsetDebut;
        int octetF0 = 0;
        int lengthF0 = 0;
        int octetF1;
        int lengthF1;
        int limiteF1;
        int offset = 0;
        BufferedInputStream fs = null;

        try {

            FileInputStream channel = new FileInputStream(file);

            // The whole file is loaded into one array, with its size narrowed to int.
            sizeOfFile = (int) channel.getChannel().size();
            buf = new byte[sizeOfFile];
            if (sizeOfFile == 0) {
                return true;
            }

            fs = new BufferedInputStream(channel);
            InputStreamReader in = new InputStreamReader(fs);
            fs.read(buf);
            in.close();
        } catch (Exception ex) {
            System.err.println("#JDBox.checkStructure# Erreur de lecture du fichier tmp");
            return false;
        }

        // Skips the outer tag byte at offset 0 to reach its length byte.
        offset++;
        lengthF0 = unsignedByteToInt(buf[offset]);
        // Long length form, e.g. bytes 0x82 0x01 0x2C: 0x82 & 0x0F gives 2 length bytes, read
        // big-endian as 0x012C = 300, and offset ends just past them at 4.
        if (lengthF0 > 127) {
            octetF0 = unsignedByteToInt4Bits(buf[offset]);
            offset++;
            lengthF0 = arrayByteToInt(buf, offset, octetF0);
            offset += octetF0;
        }
        TimsLogger.debug("#JDBox.checkStructure# Longueur F0 = " + lengthF0 + " on va jusqu'a " + (lengthF0 + octetF0 + 2));
        int z = 0;
        // The outer content ends at lengthF0 + octetF0 + 2, counting the tag byte, the
        // length-of-length byte and octetF0 length bytes. In the 300-byte example that is 304, so
        // inner records are read from offset 4 up to 303.
        while (offset < (lengthF0 + octetF0 + 2)) {
            // Stops when this record's length byte would fall on or past the end of the file.
            if (offset + 1 >= sizeOfFile) {
                return false;
            }
            offsetDebut = offset;
            octetF1 = 0;
            lengthF1 = 0;
            z++;
            offset++;
            if (String.format("%x", Byte.valueOf(buf[offsetDebut])).equals("F1")) {
                TimsLogger.debug((buf[offsetDebut]) + " != F1");
                return false;
            }

            // Same short or long length form as the outer record. In the short form, offset steps
            // past the single length byte, so the content starts right after it.
            lengthF1 = unsignedByteToInt(buf[offset]);
            if (lengthF1 > 127) {
                octetF1 = unsignedByteToInt4Bits(buf[offset]);
                offset++;
                lengthF1 = arrayByteToInt(buf, offset, octetF1);
                offset += octetF1;
                TimsLogger.debug("#JDBox.checkStructure# *lengthF1 " + lengthF1);
            } else {
                TimsLogger.debug("#JDBox.checkStructure# **lengthF1 " + lengthF1);
                offset++;
            }
            limiteF1 = offset + lengthF1;
            fileBeginOffset.add(offsetDebut);
            TimsLogger.debug("#JDBox.checkStructure# Offset debut : " + offsetDebut + " on commence a " + offset
                    + " => Longueur F1 = " + lengthF1 + ", fin = " + limiteF1);
            // Jumps to the next record's tag; the guard at the top of the loop checks that its
            // header still lies inside the file.
            offset = limiteF1;
        }
        return true;

    }

    /**
     * Returns CODE_ERREUR_LECTURE_DECODAGE when checkStructure rejects the file or a record has an
     * unknown type, CODE_ERREUR_VIDE for a dump of 200 bytes or less, CODE_ERREUR_DECOD when the
     * file cannot be read, and CODE_OK_DECOD otherwise. A record whose extraction returns null is
     * only logged and does not change the result.
     */
    public int decodeTmp(String file) {
        if (!checkStructure(file)) {
            return CODE_ERREUR_LECTURE_DECODAGE;
        }

        Date date = new Date();
        String dateTelechargement = formatter.format(date);
        // Every record of this dump is first written to the same temporary path, a timestamp in
        // the save directory. The extractors rename that file away or delete it, and a later
        // record rewrites it.
        String tmpNameFile = Transport.savePath + dateTelechargement;
        int sizeOfFile = 0;
        byte buf[] = null;
        int offsetBegin;
        // CHAMP F0
        int offset = 0;
        int lengthF1;
        int octetF1;
        int limiteF1;

        // CHAMP F1
        int type;

        BufferedInputStream fs = null;

        try {

            FileInputStream stream = new FileInputStream(file);

            sizeOfFile = (int) stream.getChannel().size();
            buf = new byte[sizeOfFile];
            // A dump of 200 bytes or less is reported as empty before any of its bytes are read.
            if (sizeOfFile <= 200) {
                return CODE_ERREUR_VIDE;
            } else {
                TimsLogger.debug("#JDBox.DecodeTmp# La taille du fichier est : " + sizeOfFile);
            }

            fs = new BufferedInputStream(stream);
            InputStreamReader in = new InputStreamReader(fs);
            fs.read(buf);
            stream.close();
            in.close();
        } catch (Exception ex) {
            System.err.println("#JDBox.DecodeTmp# Erreur de lecture du fichier tmp");

            return CODE_ERREUR_DECOD;
        }

        // Reuses the offsets found by checkStructure instead of walking the records again, and
        // re-reads each record's length in the same way.
        for (Iterator<Integer> iter = fileBeginOffset.iterator(); iter.hasNext();) {
            offsetBegin = iter.next();
            // CHAMP F1
            offset = offsetBegin + 1;
            lengthF1 = unsignedByteToInt(buf[offset]);
            if (lengthF1 > 127) {
                octetF1 = unsignedByteToInt4Bits(buf[offset]);
                offset++;
                lengthF1 = arrayByteToInt(buf, offset, octetF1);
                offset += octetF1;
            } else {
                offset++;
            }
            limiteF1 = offset + lengthF1;
            TimsLogger.debug("\t#JDBox.DecodeTmp# Offset : " + offset + " => Longueur F1 = " + lengthF1 + ", fin = " + limiteF1);

            // The first content byte selects the extractor: 167 for a driver-card file, and 161
            // through 166 for vehicle data.
            type = arrayByteToInt(buf, offset, 1);
            TimsLogger.debug("#JDBox.DecodeTmp# type = " + type);
            File finalFile;
            if (type == 167) {
                TimsLogger.debug("#JDBox.DecodeTmp# fichier C1B à l'offset " + offsetBegin);
                finalFile = getC1BFile(buf, offset, limiteF1, tmpNameFile);
                if (finalFile == null) {
                    TimsLogger.warn("#JDBox.DecodeTmp# erreur de lecture du fichier ");
                } else {
                    // File.equals compares paths, so a card extracted twice under the same name is
                    // listed once.
                    if (!nomFichierCarte.contains(finalFile)) {
                        TimsLogger.info("Ajouté : " + finalFile.getName());
                        nomFichierCarte.add(finalFile);
                    } else {
                        TimsLogger.debug("Meme fichier deux fois : " + finalFile.getName());
                    }
                }
            } else if (type < 167 && type > 160) {
                finalFile = getV1BFile(buf, offset, limiteF1, tmpNameFile);
                if (finalFile == null) {
                    TimsLogger.warn("#JDBox.DecodeTmp# erreur de lecture du fichier ");
                } else {
                    if (!nomFichierVehicule.contains(finalFile)) {
                        TimsLogger.info("Ajouté : " + finalFile.getName());
                        nomFichierVehicule.add(finalFile);
                    } else {
                        TimsLogger.debug("Meme fichier deux fois : " + finalFile.getName());
                    }
                }
            } else {
                TimsLogger.debug("#JDBox.DecodeTmp# fichier " + type + " (offset = " + offset + ") inconnu");
                // An unknown type stops the remaining records from being processed. Files already
                // extracted stay in the lists and on disk, but decodeFichier does not offer them
                // for reading on this code.
                return CODE_ERREUR_LECTURE_DECODAGE;
            }
        }
        return CODE_OK_DECOD;
    }

    /**
     * Writes the content of the block at offset, after its type byte and length, to tmpNameFile.
     * DriverCardSaving then parses it to build the final name from the member state, the first 14
     * characters of the card number, the download date in yyMMddHHmm, and .C1B. Returns that file,
     * or null when the content is 200 bytes or less, the name leaves the save directory, or
     * parsing or writing throws.
     */
    private File getC1BFile(byte buf[], int offset, int limiteF1, String tmpNameFile) {
        int lengthA;
        String dateTel = null;
        FileOutputStream f;
        String nameFullFile;
        int type = arrayByteToInt(buf, offset, 1);
        offset++;
        lengthA = unsignedByteToInt(buf[offset]);
        if (lengthA > 127) {
            int octetA = unsignedByteToInt4Bits(buf[offset]);
            offset++;
            lengthA = arrayByteToInt(buf, offset, octetA);
            offset += octetA;
        } else {
            offset++;
        }
        try {
            f = new FileOutputStream(tmpNameFile);
            int limiteA = offset + lengthA;
            TimsLogger.debug("\t\t#JDBox.getC1BFile# Offset : " + offset + ". On a longueur " + type + " = " + lengthA
                    + " limitA =" + limiteA);
            while (offset < limiteA) {
                f.write(buf[offset]);
                offset++;
            }
            f.close();
            // Content of 200 bytes or less is treated as corrupt, and its temporary file is
            // removed.
            if (lengthA > 200) {
                try {
                    File fichier = new File(tmpNameFile);
                    DriverCardSaving tmp = new DriverCardSaving(fichier);
                    String cardNumber = tmp.getCardNumber();
                    Date dateTel1 = tmp.getCardDownload();
                    String memberState = tmp.getMemberState();
                    dateTel = formatter.format(dateTel1);
                    nameFullFile = Transport.savePath + memberState +
                            cardNumber.substring(0, 14) + dateTel + ".C1B";
                    File fichierdes = new File(nameFullFile);
                    // The name is built from card data, so it is rejected unless it resolves to
                    // the same directory as the temporary file.
                    if (!memeRepertoire(fichierdes, fichier)) {
                        TimsLogger.warn("#JDBox.getC1BFile# Nom de fichier invalide : " + nameFullFile);
                        fichier.delete();
                        return null;
                    }
                    // An existing card file is returned as it is, and the temporary copy stays for
                    // the next record to overwrite.
                    if (fichierdes.exists()) {
                        TimsLogger.debug("#JDBox.getC1BFile# file exists");
                    } else if (!fichier.renameTo(fichierdes)) {
                        TimsLogger.warn("#JDBox.getC1BFile# Une erreur est survenue lors du renommage : "
                                + fichier.getAbsolutePath() + " to " + fichierdes.getAbsolutePath());
                        fichier.delete();
                    }
                    return fichierdes;
                } catch (Exception ex) {
                    System.err.println("Erreur d'écriture du fichier à l'offset " + offset);
                    ex.printStackTrace();
                    return null;
                }
            } else {
                TimsLogger.warn("\t\t#JDBox.getC1BFile# Fichier corrompu");
                File fichier = new File(tmpNameFile);
                fichier.delete();
                return null;
            }
        } catch (Exception ex) {
            System.err.println("Erreur de lecture du fichier " + offset);
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Concatenates consecutive blocks whose type byte is 161 through 166, each with its own
     * length, into tmpNameFile until the record ends at limiteF1. VuProcessingG1 then derives a
     * name from the assembled data, and the temporary file is renamed to that name plus .V1B in
     * the save path. Returns null when a block of another type follows, the name leaves the save
     * directory, or any step throws.
     */
    private File getV1BFile(byte buf[], int offset, int limiteF1, String tmpNameFile) {
        TimsLogger.debug("#JDBox.getV1BFile# fichier V1B de l'offset " + offset + " à " + limiteF1);
        int type;
        int lengthA;
        int limiteA;
        int octetA;

        FileOutputStream f;
        String nameFullFile = null;
        String uev;
        type = arrayByteToInt(buf, offset, 1);
        try {
            f = new FileOutputStream(tmpNameFile); // Pour eviter de rajouter les fichiers.
            while (type < 167 && type > 160) {
                TimsLogger.debug("#JDBox.getV1BFile# offset : " + offset + " type : " + type + " .... ");
                offset++;
                lengthA = unsignedByteToInt(buf[offset]);
                if (lengthA > 127) {
                    octetA = unsignedByteToInt4Bits(buf[offset]);
                    offset++;
                    lengthA = arrayByteToInt(buf, offset, octetA);
                    offset += octetA;
                } else {
                    offset++;
                }

                limiteA = offset + lengthA;
                TimsLogger.debug("longueur = " + lengthA + " .... on lit jusqu'à " + limiteA + " .... ");
                while (offset < limiteA) {
                    f.write(buf[offset]);
                    offset++;
                }
                TimsLogger.debug(" end at " + offset);
                // A block that ends on or past limiteF1 closes the record, so no type byte is read
                // after it.
                if (offset >= limiteF1) {
                    break;
                }
                type = arrayByteToInt(buf, offset, 1);
                TimsLogger.debug(" next filetype " + type);
                // A block of any other type inside the record drops the whole vehicle file, and
                // the partly written temporary file is left in place.
                if (type >= 167 || type <= 160) {
                    TimsLogger.warn("#JDBox.getV1BFile# erreur type fichier inconnu");
                    f.close();
                    return null;
                }
            }
            f.close();
            TimsLogger.debug("#JDBox.getV1BFile# on sort : " + offset);

            try {
                File fichier = new File(tmpNameFile);
                VuProcessingG1 tmp = new VuProcessingG1(fichier);
                uev = tmp.extractFileName();
                // Each '?' in the extracted name becomes '_' before the name is used as a file
                // name.
                uev = uev.replace("?", "_");
                nameFullFile = Transport.savePath + uev + ".V1B";
                File fichierdes = new File(nameFullFile);
                // Same directory check as for card files, since this name also comes from the
                // data.
                if (!memeRepertoire(fichierdes, fichier)) {
                    TimsLogger.warn("#JDBox.getV1BFile# Nom de fichier invalide : " + nameFullFile);
                    fichier.delete();
                    return null;
                }
                if (fichierdes.exists()) {
                    TimsLogger.debug("#JDBox.getV1BFile# file exists");
                } else if (!fichier.renameTo(fichierdes)) {
                    TimsLogger.warn("#JDBox.getV1BFile# Une erreur est survenue lors du renommage : "
                            + fichier.getAbsolutePath() + " to " + fichierdes.getAbsolutePath());
                    fichier.delete();
                }
                return fichierdes;
            } catch (Exception ex) {
                System.err.println("#JDBox.getV1BFile# Erreur d'écriture du fichier tmp");
                ex.printStackTrace();
                return null;
            }
        } catch (Exception ex) {
            System.err.println("#JDBox.getV1BFile# Erreur d'écriture du fichier véhicule");
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Lets the user pick a directory and moves the dump there as dbox.tmp with renameTo, then
     * shows a success or failure dialog. Cancelling the chooser leaves the dump in place. These
     * dialogs are shown directly on the calling thread, not through SwingUtilities.
     */
    public void saveFichier(String cheminFichier) {
        GetFile tmp = new GetFile("Où desirez-vous sauvegarder le fichier ?",
                LanguageTranslator.getString("button.save"), true, false, null);
        tmp.run();
        String cheminSave = tmp.getSelectedPath() + "\\dbox.tmp";
        if (tmp.getSelectedPath() == null) {
            return;
        }
        File source = new File(cheminFichier);
        File destination = new File(cheminSave);
        if (!source.renameTo(destination)) {
            String[] param = new String[]{String.valueOf(3) + "" //$NON-NLS-1$
                    + CODE_ERREUR_ECRITURE};
            JOptionPane.showMessageDialog(MainFrameTransport.getInstance(),
                    "Erreur d'écriture des fichiers",
                    "Echec d'accès", JOptionPane.ERROR_MESSAGE);
        } else {
            JOptionPane.showMessageDialog(MainFrameTransport.getInstance(),
                    "Enregistrement effectué.",
                    "Fichier enregistré",
                    JOptionPane.INFORMATION_MESSAGE);
        }
        return;
    }

    /**
     * Builds a JOptionPane message whose three parts are stacked vertically: the summary text, a
     * row of two headings, and a row with the driver and vehicle file lists side by side.
     */
    private Object[] getReport() {
        JPanel pnl1 = new JPanel(new GridLayout(1, 2));
        JPanel pnl2 = new JPanel(new java.awt.GridLayout(1, 2));
        pnl1.add(new JLabel(LanguageTranslator.getString("generics.driver")));
        pnl1.add(new JLabel(LanguageTranslator.getString("generics.vehicle")));
        pnl2.add(new JScrollPane(new JList(new ComboBoxModel(nomFichierCarte))));
        pnl2.add(new JScrollPane(new JList(new ComboBoxModel(nomFichierVehicule))));

        Object[] message = new Object[]{LanguageTranslator.getString("dbox.unloading.done"), pnl1, pnl2};
        return message;
    }

    /**
     * Compares canonical parent directories, which resolves "..", so a name whose separators or
     * ".." lead elsewhere gives false. Canonicalisation may throw IOException; both callers catch
     * it and return null.
     */
    private static boolean memeRepertoire(File fichier, File reference) throws IOException {
        File parent = fichier.getCanonicalFile().getParentFile();
        return parent != null && parent.equals(reference.getCanonicalFile().getParentFile());
    }

    /**
     * Reads nb bytes from pos as an unsigned big-endian number, e.g. bytes 0x01 0x2C with nb 2
     * give 256 + 44 = 300. nb 0 gives 0. With nb 4, a first byte of 0x80 or more gives a negative
     * int, and nb must not exceed 4 for the shifts to place bytes correctly.
     */
    public static int arrayByteToInt(byte[] buf, int pos, int nb) {
        int i = 0;
        for (int x = 1; x <= nb; x++) {
            i += unsignedByteToInt(buf[pos++]) << ((nb - x)) * 8;
        }
        return i;
    }

    /**
     * Reads a signed byte as 0 to 255, e.g. (byte) 0xA7, which Java holds as -89, gives 167.
     */
    public static int unsignedByteToInt(byte b) {
        return b & 0xFF;
    }

    /**
     * Keeps the low four bits, which serve as the count of length bytes in the long length form,
     * e.g. 0x82 gives 2.
     */
    public static int unsignedByteToInt4Bits(byte b) {
        return b & 0x0F;
    }

    /**
     * Directory or file chooser that lireFichier and saveFichier run synchronously by calling
     * run() directly. Its result stays in selectedPath across runs.
     */
    class GetFile implements Runnable {

        private String title = null;
        private String btnMsg = null;
        private boolean repOnly = false;
        private boolean multi = false;
        private String defaultRep = null;
        /**
         * Null until a chooser is approved, and a cancelled run does not reset it.
         */
        private File selectedPath = null;

        public GetFile(String title, String btnMsg, boolean repOnly, boolean multi, String defaultRep) {
            this.title = title;
            this.btnMsg = btnMsg;
            this.repOnly = repOnly;
            this.multi = multi;
            this.defaultRep = defaultRep;
        }

        public void run() {
            try {
                Preferences prefs = Preferences.userRoot().node("TIMS");
                String def = "";

                // With a preference key, the chooser opens on the directory last stored under
                // TIMS/DIRECTORY for that key, defaulting to the user's home, and an approved
                // choice stores its current directory back. The callers in this class pass null,
                // so no preference is read or written.
                if (defaultRep != null && defaultRep != "") {
                    def = prefs.node("DIRECTORY").get(defaultRep, System.getProperty("user.home"));
                }
                JFileChooser choix = new JFileChooser(def);
                if (repOnly) {
                    choix.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                }
                choix.setMultiSelectionEnabled(multi);
                choix.setDialogTitle(title);
                choix.setApproveButtonText(btnMsg);

                if (choix.showOpenDialog(MainFrameTransport.getInstance()) == JFileChooser.APPROVE_OPTION) {
                    if (defaultRep != null && defaultRep != "") {
                        prefs.node("DIRECTORY").put(defaultRep, choix.getCurrentDirectory().getAbsolutePath());
                    }
                    selectedPath = choix.getSelectedFile();
                }
            } catch (Exception ex) {
                // Any exception, e.g. from the preferences store, is only logged and leaves
                // selectedPath as it was.
                TimsLogger.error("transpo.system.util.Fonctions.getFile(  )  : " + ex);
            }
        }

        public File getSelectedPath() {
            return selectedPath;
        }
    }
}
