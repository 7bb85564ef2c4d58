/*
 * Downloads the contents of a tachograph driver card into a ".C1B" file through a card
 * communicator, then renames and queues that file and writes a download timestamp back to the
 * card. launchCardReading connects to and resets the communicator, then calls readCardProcess.
 * readCardProcess walks the download list of cardStructure, selects the matching DF and each EF,
 * and writes a 5-byte header from getHeader followed by the data in chunks of up to 255 bytes. For
 * signed files it also writes a header from getSignHeader and the signature. Record counts parsed
 * from EFs 0501 and 0525 are stored into the shared cardStructure. Card responses are read through
 * getBuffer(), whose last two bytes are the status word, so the code strips them before writing.
 */
package transpo.system.jsmartcard;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.JOptionPane;

import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.resources.Fmresources;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.ProgressBar;
import transpo.system.util.FileManager;
import transpo.system.util.Fonctions;
import transpo.system.util.reader.FileReadManager;

public class DriverCardAcquisition extends CardAcquisition {

    /**
     * Lazily created on the first getInstance call with a null communicator, so the constructor
     * supplies a CCIDReader.
     */
    private static DriverCardAcquisition instance = null;

    public static DriverCardAcquisition getInstance() {
        if (instance == null) {
            instance = new DriverCardAcquisition(null);
        }
        return instance;
    }

    /**
     * Holds the ordered download list and receives the record counts parsed during a read, so it
     * keeps state from one read to the next on the same instance.
     */
    DriverCardProperty cardStructure = new DriverCardProperty();

    public Fmresources res = new Fmresources();

    public DriverCardAcquisition(CardCommunicator communicator) {
        // A null communicator is replaced by a new CCIDReader, so communicator is never null after
        // construction.
        this.communicator = communicator == null ? new CCIDReader() : communicator;
    }

    /**
     * Returns -1 if connect or reset fails, 0 if the card read fails, 7 if the downloaded file
     * cannot be moved, and 2 on success or on any other exception.
     */
    public int launchCardReading() {

        String returnCode = "";

        if (communicator == null || !communicator.connect()) {
            TimsLogger.warn("#DriverCardAcquisition# Erreur init communicator : " + (communicator == null));
            return -1;
        }

        if (!communicator.reset()) {
            TimsLogger.warn("#DriverCardAcquisition# Erreur while sending ATR");
            return -1;
        } else {
            TimsLogger.info("#DCA.initSession# Contact OK ...\n");
        }

        try {
            Transport.ps.startOperation();
            sound sound = null;
            InputStream source = null;
            // The notification sound is only prepared for the "salvesen" company, and every later
            // play call checks the same property, so the null sound is never used. source stays
            // null if the samples could not be loaded, and play then returns at once.
            if (System.getProperty("company", "PGH").equals("salvesen")) {
                String filename = System.getenv("SystemRoot") + "\\Media\\notify.wav";
                sound = new sound(filename);
                if (sound.getSamples() != null) {
                    source = new ByteArrayInputStream(sound.getSamples());
                }
            }

            // On lance la lecture de la carte tachygraphique
            String nameFile = "";
            String workFile = "";

            // fichier
            SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmm");
            Date date = new Date();
            String dd = formatter.format(date);
            // Seconds since the epoch written as lowercase hex. For example, 4096 seconds gives
            // "1000". This is the value later written to the card by WriteFECardDownLoad.
            String lastCardDownload = Long.toHexString(date.getTime() / 1000);
            // The temporary name is the ten-digit yyMMddHHmm timestamp plus ".C1B". The member
            // state and card number are prefixed to it after a successful read.
            nameFile = dd + ".C1B";
            workFile = Transport.savePath + nameFile;
            returnCode = readCardProcess(workFile);
            // Any status other than "9000" counts as a failure, including "0000" from a file
            // creation error in readCardProcess.
            if (!(returnCode.equals("9000"))) {
                if (System.getProperty("company", "PGH").equals("salvesen")) {
                    sound.play(source);
                }
                // The title argument is String.valueOf(2) + 0, which concatenates to "20".
                JOptionPane.showMessageDialog(MainFrameTransport.getInstance(), LanguageTranslator.getString("card.transfer.error"),
                        LanguageTranslator.getString("message.numberedError", String.valueOf(2) + 0),
                        JOptionPane.ERROR_MESSAGE);

                // Removes any partial file that readCardProcess left behind. Some signature
                // failure paths there close the file without deleting it.
                File tmp = new File(workFile);
                tmp.delete();
                Transport.ps.endOperation(PerformanceScanner.READING, "card dowload");
                return 0;
            } else {

                try {
                    // Parses the downloaded file to obtain the card number and member state that
                    // go into the final file name.
                    File source_ = new File(workFile);
                    DriverCardSaving tmp = new DriverCardSaving(source_);
                    String cardNumber = tmp.getCardNumber();
                    String pays = tmp.getMemberState();
                    // substring(0, 14) throws if the card number is shorter than 14 characters.
                    // The catch below then leaves workFile pointing at the unrenamed temporary
                    // file.
                    nameFile = pays + cardNumber.substring(0, 14) + nameFile;
                    // Without a "URL" system property, the file goes to the archive directory.
                    // Otherwise it stays in savePath under its new name.
                    if (System.getProperty("URL") == null) {
                        workFile = FileManager.ARCHIVE_DIRECTORY + nameFile;
                    } else {
                        workFile = Transport.savePath + nameFile;
                    }
                    File dest = new File(workFile);
                    TimsLogger.debug(dest.getAbsolutePath());
                    // If the move fails, the method returns 7 without writing the download
                    // timestamp to the card.
                    if (!source_.renameTo(dest)) {
                        TimsLogger.warn("Erreur de déplacement du fichier");

                        Transport.ps.endOperation(PerformanceScanner.READING, "card dowload");
                        return 7;
                    }
                } catch (Exception e) {
                    try {
                        if (System.getProperty("company", "PGH").equals("salvesen")) {
                            sound.play(source);
                        }
                    } catch (Exception ew) {
                        ew.printStackTrace();
                    }
                    TimsLogger.warn("#DCA# il y a une exception");
                    e.printStackTrace();
                }

                // The timestamp is written only after the card was read with status "9000".
                WriteFECardDownLoad(lastCardDownload);
                Transport.ps.endOperation(PerformanceScanner.READING, "card download");

                if (System.getProperty("company", "PGH").equals("salvesen")) {
                    sound.play(source);
                }
                // The success dialog is shown only when "automatic.tools.detection" is "1".
                if ("1".equals(System.getProperty("automatic.tools.detection", "0"))) {
                    JOptionPane.showMessageDialog(
                            MainFrameTransport.getInstance(),
                            LanguageTranslator.getString("card.transfer.success"),
                            LanguageTranslator.getString("message.done"),
                            JOptionPane.INFORMATION_MESSAGE);
                }
                // Hands the final file to FileReadManager for processing.
                FileReadManager.getInstance().addFile(new File(workFile), null);
                return 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 2;
    }

    /**
     * Read the full content of the card and write it to path
     *
     * @param path File to write to
     * @return Response code of any error
     */
    public String readCardProcess(String path) {

        // currentDFType 0 means no DF has been selected yet. It becomes 1 or 2 after selecting the
        // G1 or G2 DF.
        String returnCode = null;
        int currentDFType = 0;
        // Set only from EF 0501 of the G2 DF. It lets shouldDownload accept type-3 files.
        boolean g2v2 = false;
        try {

            //Open the file
            FileOutputStream file = new FileOutputStream(path);

            //Open the progress bar
            ProgressBar bar = new ProgressBar(MainFrameTransport.getInstance(),
                    LanguageTranslator.getString("card.reading"));
            bar.setVisible(true);
            bar.getBar().setMinimum(0);
            bar.getBar().setMaximum(100);
            int workedFiles = 0;

            //Read elementary files
            for (ElementaryFile ef : cardStructure.getDownloadList()) {

                //Check if we should download this file
                if (!ef.shouldDownload(currentDFType, g2v2)) {
                    // While currentDFType is 0 or 1, every file passes. Once the G2 DF is
                    // selected, only type-2 files and, with g2v2, type-3 files pass, so G1 files
                    // after that point are skipped. The order of the download list therefore
                    // matters.
                    TimsLogger.debug("#DCA.readCardProcess# skipping " + ef.getFileID() + " (" + ef.getDfTachoType() + ") " + "for generation " + currentDFType + " download");
                    continue;
                }

                // Counts only the files not skipped above, so the bar is an approximation. For
                // example, the 3rd file worked out of a 12-entry list gives 3 * 100 / 12 = 25.
                workedFiles++;
                //It is now time
                TimsLogger.debug("#DCA.readCardProcess# reading " + ef.getFileID() + "...");

                //Update the progress bar
                int progression = workedFiles * 100 / cardStructure.getDownloadList().size();
                bar.getBar().setValue(progression);

                //Try to select G1 DF
                if (ef.getDfTachoType() != currentDFType) {
                    // If selecting the G1 DF fails, only this file is skipped. The next file of
                    // the same type retries the selection because currentDFType is unchanged.
                    if (ef.getDfTachoType() == 1) {
                        returnCode = communicator.selectFile("FF544143484F");
                        if (!returnCode.equals("9000")) {
                            TimsLogger.warn(returnCode
                                    + " : "
                                    + "DF TACHOGRAPH : Error for selecting the file... \n");
                            continue;
                        } else {
                            TimsLogger.warn(returnCode
                                    + " : "
                                    + "DF TACHOGRAPH : selected \n");
                            currentDFType = 1;
                        }
                    } else if (ef.getDfTachoType() == 2) {
                        // On a G1-only card this selection fails. Each G2 file is then skipped one
                        // by one, each retrying the selection.
                        returnCode = communicator.selectFile("FF534D524454");
                        if (!returnCode.equals("9000")) {
                            TimsLogger.info(returnCode
                                    + " : "
                                    + "DF TACHOGRAPH 2 non sélectionnable, c'est une version 1... \n");
                            continue;
                        } else {
                            TimsLogger.warn(returnCode
                                    + " : "
                                    + "DF TACHOGRAPH G2 : selected \n");
                            currentDFType = 2;
                        }
                    } else if (ef.getDfTachoType() == 3) {
                        // Type-3 files reach this branch because currentDFType is never set to 3,
                        // so they are logged and skipped without being read.
                        TimsLogger.warn(" EF of G2V2");
                        continue;
                    } else {
                        TimsLogger.warn(" wrong DF TACHOGRAPH "
                                + ef.getDfTachoType());
                        continue;
                    }

                }

                // Failing to select an EF aborts the whole download. The partial file is deleted
                // and the card's status word is returned.
                returnCode = communicator.selectFile(ef.getFileID());
                if (!returnCode.equals("9000")) {
                    TimsLogger.debug("selectFile returns " + returnCode);
                    file.close();
                    new File(path).delete();
                    bar.dispose();
                    return returnCode;
                }

                //Update the progress bar to show we are now beginning the download of the given file.
                bar.getBar().setString(LanguageTranslator.getString("card.transfer.state", ef.getFileName(), String.valueOf(progression)));

                //Work around for buggy DF G2 certificate files - no correct size response
                if (currentDFType == 2 && ef.isDFG2Certificate()) {
                    // Probes the certificate size with readBinary. It tries lengths from 0xCC up
                    // to 0x154, and the first "6700" (wrong length) response gives the size as x -
                    // 1. If no probe returns "6700", the size from cardStructure is kept.
                    TimsLogger.debug("#DCA.RCP# Certificate workaround");
                    for (int x = 0xCC; x < 0x155; x++) {

                        // Up to 0xFF the probe reads x bytes from offset 0. Beyond that it reads x
                        // - 0xFF bytes from offset 0xFF. For example, x = 0x101 reads 2 bytes at
                        // offset 255, and a "6700" there gives a size of 256.
                        int y = x >= 0x100 ? 0xFF : 0x00;
                        String p1 = Integer.toHexString(y >> 8);
                        String p2 = Integer.toHexString(y & 0xFF);
                        String le = Integer.toHexString(Math
                                .min((x - y), 255));
                        // P1, P2 and Le must each be two hex digits, so single digits get a
                        // leading zero.
                        if (p1.length() == 1)
                            p1 = "0" + p1;
                        if (p2.length() == 1)
                            p2 = "0" + p2;
                        if (le.length() == 1)
                            le = "0" + le;

                        returnCode = communicator.readBinary(p1, p2,
                                le);
                        if (returnCode.equals("6700")) {
                            TimsLogger.debug("#DCA.RCP# Certificate " + ef.getFileID() + "'s size is " + (x - 1));
                            ef.setSize(x - 1);
                            break;
                        }
                    }
                }
                //Write the element file header
                file.getChannel().write(getHeader(ef));
                TimsLogger.verbose("#DCA.RCP# " + ef.getFileID() + ":" + ef.getFileName() + " => " + ef.getSize() + " octets (param in DCP)");
                //Loop over the element file
                for (int readed_Byte = 0; readed_Byte < ef.getSize(); readed_Byte += 255) {
                    String p1 = Integer.toHexString(readed_Byte >> 8);
                    String p2 = Integer.toHexString(readed_Byte & 0xFF);
                    String le = Integer.toHexString(Math.min(ef.getSize() - readed_Byte, 255));

                    if (p1.length() == 1) {
                        p1 = "0" + p1;
                    }
                    if (p2.length() == 1) {
                        p2 = "0" + p2;
                    }
                    if (le.length() == 1) {
                        le = "0" + le;
                    }

                    //Update the progress bar
                    progression = readed_Byte * 100 / ef.getSize();
                    bar.getBar().setString(
                            LanguageTranslator.getString("card.transfer.state", ef.getFileName(),
                                    String.valueOf(progression)));
                    returnCode = communicator.readBinary(p1, p2, le);
                    // A failed chunk read aborts the download, deletes the partial file and
                    // returns the status word.
                    if (!returnCode.equals("9000")) {
                        TimsLogger.debug("readBinary returns " + returnCode + " for " + p1 + "," + p2 + "," + le);
                        file.close();
                        new File(path).delete();
                        bar.dispose();
                        return returnCode;
                    } else {
                        TimsLogger.verbose(ef.getFileID() + ":" + ef.getFileName() + " (" + p1 + "," + p2 + "," + le + ") => " + Fonctions.hexify(getBuffer()));
                        // The last two bytes of the response are the status word and are not
                        // written to the file.
                        file.write(getBuffer(), 0, getBuffer().length - 2);
                    }
                }
                // The counts are read from the buffer of the last readBinary response. Their
                // offsets therefore describe the whole file only when it fit into one chunk.
                if (ef.getFileID().equals("0501")) {

                    //Save event data
                    int dfType = ef.getDfTachoType();
                    // Byte 3 holds the event count, byte 4 the fault count, bytes 5-6 the activity
                    // structure length and bytes 7-8 the vehicle record count. Each value is
                    // stored under the DF type of this file.
                    cardStructure.setNumberOfEventsData(dfType, Fonctions.bytesToInt(getBuffer(), 3, 1));

                    //Save fault data
                    cardStructure.setNumberOfFaultsData(dfType, Fonctions.bytesToInt(getBuffer(), 4, 1));

                    //Save activity structure
                    cardStructure.setActiviteStructureLength(dfType, Fonctions.bytesToInt(getBuffer(), 5, 2));

                    //Save number of vehicle record
                    cardStructure.setNumberOfVehicleRecords(dfType, Fonctions.bytesToInt(getBuffer(), 7, 2));

                    //Save number of place records
                    cardStructure.setNumberOfPlaceRecords(dfType, Fonctions.bytesToInt(getBuffer(), 9,
                            currentDFType == 2 ? 2 : 1));

                    //Only for G2 cards
                    if (dfType == 2) {

                        // g2v2 is true only when the two bytes at offset 1 equal 5. This lets
                        // later type-3 files pass shouldDownload.
                        g2v2 = (Fonctions.bytesToInt(getBuffer(), 1, 2) == 5);
                        TimsLogger.debug("#DCA.readCardProcess# g2v2 = " + Fonctions.bytesToInt(getBuffer(), 1, 2));

                        //Save number of GNSS record
                        cardStructure.setNumberOfGNSSRecords(dfType, Fonctions.bytesToInt(getBuffer(), 11, 2));

                        //Save number of specific condition record
                        cardStructure.setNumberOfSpecificConditionRecords(dfType, Fonctions.bytesToInt(getBuffer(), 13, 2));

                        //Save number of vehicle unit used records
                        cardStructure.setNumberOfVehicleUnitUsedRecords(dfType, Fonctions.bytesToInt(getBuffer(), 15, 2));
                    }
                }

                // These counts are stored without a DF type, unlike those of EF 0501.
                if (ef.getFileID().equals("0525")) {

                    //Save number of crossing borders records
                    cardStructure.setNumberOfCrossingBordersRecords(Fonctions.bytesToInt(getBuffer(), 2, 2));

                    //Save number of load/unload operations records
                    cardStructure.setNumberOfLoadUnloadOperationsRecords(Fonctions.bytesToInt(getBuffer(), 4, 2));

                    //Save number of load type records
                    cardStructure.setNumberOfLoadTypeEntriesRecords(Fonctions.bytesToInt(getBuffer(), 6, 2));

                }

                if (ef.isSigned()) {

                    // The requested signature length starts at 128 under the G1 DF and 64 under
                    // the G2 DF. The card must hash the currently selected file before it can
                    // compute the signature.
                    int size = currentDFType == 2 ? 64 : 128;
                    returnCode = communicator.performHashOfFile();

                    if (returnCode.equals("9000")) {
                        returnCode = communicator.computeDigitalSignature(size);
                    } else {
                        TimsLogger.debug("hashOfFile of computeDigitalSignature returns " + returnCode + " " + path);
                        file.close();
                        bar.dispose();
                        return returnCode;
                    }

                    if (returnCode.equals("9000")) {
                        if (currentDFType == 2) {
                            TimsLogger.debug("#DCA.RCP# Signature workaround " + returnCode);
                            // Under the G2 DF, the requested length grows until the card stops
                            // answering "9000". It then steps back one and recomputes. For
                            // example, if 65 is the first length rejected, the signature is
                            // recomputed with 64. The real length is then taken from the response
                            // size.
                            while (returnCode.equals("9000")) {
                                size += 1;
                                communicator.performHashOfFile();
                                returnCode = communicator.computeDigitalSignature(size);
                                TimsLogger.debug("#DCA.RDP# boucle signature " + (size) + " returns "
                                        + returnCode + " (" + (getBuffer().length) + " car in buffer)");
                            }
                            // On reprend la bonne taille
                            size--;
                            returnCode = communicator.performHashOfFile();
                            if (returnCode.equals("9000")) {
                                returnCode = communicator.computeDigitalSignature(size);
                            }
                            if (!returnCode.equals("9000")) {
                                TimsLogger.debug("hashOfFile of computeDigitalSignature returns " + returnCode + " " + path);
                                file.close();
                                bar.dispose();
                                return returnCode;
                            }
                            // The signature length written in the header is the response length
                            // minus the two status bytes.
                            size = getBuffer().length - 2;
                        }
                        TimsLogger.debug(ef.getFileID() + ":" + ef.getFileName()
                                + " sign (length=" + size + ") => "
                                + Fonctions.hexify(getBuffer()));
                        // The signature follows its own 5-byte header directly after the file
                        // data.
                        file.getChannel().write(getSignHeader(ef, size));
                        file.write(getBuffer(), 0, getBuffer().length - 2);
                    } else {
                        TimsLogger.debug("hashOfFile of computeDigitalSignature returns " + returnCode + " " + path);
                        file.close();
                        bar.dispose();
                        return returnCode;
                    }

                }
            }

            // On ferme la progressbar
            bar.dispose();
            // On ferme le fichier
            file.close();

            // Now we should be finished
            return "9000";

        } catch (IOException e) {
            System.err.println("Erreur création du fichier : " + e);
            // Signals a local file error as "0000", which launchCardReading treats as a failed
            // read.
            return "0000";
        }
    }

    /**
     * Create 5 bytes element file signature header
     *
     * @param ef
     * @param signatureLength
     * @return
     */
    private ByteBuffer getSignHeader(ElementaryFile ef, int signatureLength) {

        //Create buffer with given size
        ByteBuffer buff = ByteBuffer.allocate(5);

        //Insert the file's id
        short fileId = (short) Integer.parseInt(ef.getFileID(), 16);
        // The 4-digit hex ID becomes two big-endian bytes. For example, "0501" becomes 05 01.
        buff.putShort(fileId);

        //Insert the tachograph type
        buff.put((byte) (ef.getDfTachoType() == 2 ? 3 : 1));

        //Bypass the byte 3
        buff.put((byte) 0);

        //Insert the signature length
        buff.put((byte) signatureLength);

        //Let's go
        buff.flip();
        // Flipping limits the buffer to the 5 bytes written and rewinds it, so the channel write
        // sends exactly those bytes.
        return buff;
    }

    /**
     * Create 5 bytes element file header
     *
     * @param ef
     * @return
     */
    private ByteBuffer getHeader(ElementaryFile ef) {

        //Create buffer with given size
        ByteBuffer buff = ByteBuffer.allocate(5);

        //Insert the file's id
        short fileId = (short) Integer.parseInt(ef.getFileID(), 16);
        buff.putShort(fileId);

        //Insert the tachograph type
        buff.put((byte) (ef.getDfTachoType() == 2 ? 2 : 0));

        //Insert the file length in hex
        String lengthHex = Integer.toHexString(ef.getSize());
        // Converting to hex and parsing back gives the original size, so the padding has no effect
        // on the value.
        if (lengthHex.length() == 1) {
            lengthHex = "0" + lengthHex;
        }
        short length = (short) Integer.parseInt(lengthHex, 16);
        // Written as two big-endian bytes. For example, a size of 600 gives 02 58. Sizes above
        // 0xFFFF would be truncated by the short cast.
        buff.putShort(length);

        //Let's go
        buff.flip();
        return buff;
    }

    /**
     * Selects EF 050E by ID only, so it targets whichever DF was selected last during the read. It
     * then writes the hex timestamp with updateBinary. Failures are logged and not reported to the
     * caller.
     */
    public void WriteFECardDownLoad(String date) {

        String returnCode = null;
        String result = null;

        // On selectionne le fichier 0x050E
        result = communicator.selectFile("050E");
        if (!(result.equals("9000"))) {
            TimsLogger.warn(" Error for selecting the file 050E...");
            return;
        }

        returnCode = communicator.updateBinary(date);

        if (!(returnCode.equals("9000"))) {
            TimsLogger.warn(returnCode + " : "
                    + "Error for Write in the file .... \n");
            return;
        }

    }

    /**
     * This class implements audio playback.
     */
    public class sound {

        /**
         * format and samples stay null if the file cannot be opened or decoded. play then returns
         * without doing anything.
         */
        private AudioFormat format;
        private byte[] samples;

        public sound(String filename) {
            try {
                // Load sound from the audio file with the AudioSystem class.
                AudioInputStream sound = AudioSystem.getAudioInputStream(new File(filename));
                format = sound.getFormat();
                // Reads the whole stream into memory at construction, so playback needs no file
                // access.
                samples = getSamples(sound);
            } catch (UnsupportedAudioFileException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        public byte[] getSamples() {
            return samples;
        }

        /**
         * Retourne sous forme de tableau d'octets tous les échantillons audio
         * du flux sonore passé en paramètre
         */
        public byte[] getSamples(AudioInputStream audioStream) {
            // On prépare un octet tableau
            int length = (int) (audioStream.getFrameLength() * format.getFrameSize());
            // The buffer size is the frame count times the frame size. For example, 22050 frames
            // of 4 bytes gives 88200 bytes.
            byte[] samples = new byte[length];
            DataInputStream is = new DataInputStream(audioStream);
            try {
                // On lit la totalité des échantillons
                is.readFully(samples);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return samples;
        }

        /**
         * On effectue la lecture du son
         */
        public void play(InputStream source) {
            // This guard also covers a sound whose file failed to load.
            if (format == null || source == null) {
                return;
            }
            // On prépare le buffer d'écoute audio du PC
            int bufferSize = format.getFrameSize() * Math.round(format.getSampleRate() / 10);
            byte[] buffer = new byte[bufferSize];

            // On prépare le périphérique audio au basniveau de l'API JavaSound pour
            // jouer le son.
            SourceDataLine line;
            try {
                DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);
                // Asks the sound system for an output line matching the clip's format. If none is
                // available, the method returns without playing.
                line = (SourceDataLine) AudioSystem.getLine(info);
                line.open(format, bufferSize);
            } catch (LineUnavailableException e) {
                e.printStackTrace();
                return;
            }

            // On démarre la ligne et effectue la lecture
            line.start();
            // On lit le flux dans un tampon pour le passer au périphérique audio
            int numBytesRead = 0;
            try {
                // Copies the source to the line until read returns -1. A ByteArrayInputStream that
                // has already been read through yields -1 at once.
                while (numBytesRead != -1) {
                    numBytesRead = source.read(buffer, 0, buffer.length);
                    if (numBytesRead != -1) {
                        line.write(buffer, 0, numBytesRead);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // On ferme le périphérique audio
            line.drain();
            line.close();
        }
    }

    /**
     * Delegates to the communicator, which blocks according to its own implementation.
     */
    public void waitForWithdraw() {
        communicator.waitForWithdraw();
    }
}
