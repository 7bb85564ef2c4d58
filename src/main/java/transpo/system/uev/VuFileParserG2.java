/*
 * Parses a vehicle unit download held in a byte array into a VuFile, and offers helpers that dump
 * records to the debug log and decode activity-change words. parseFile walks consecutive blocks,
 * each opened by a two-byte identifier whose hex form starts with 76. It uses searchEnd to find
 * where each block's records stop, then hands the block to parseIdentification, parseActivity,
 * parseEvent, parseSpeed or parseTechnical according to that identifier. Each of those re-reads
 * the identifier and loops over record headers: one type byte, a two-byte record size and a
 * two-byte record count. It bounds-checks the data with checkRecordsBounds and builds its info
 * object from the copied records. printOffsetRecords is a separate debug walk over the same header
 * layout through printRecord, and getDetailActivite with its get helpers splits a 16-bit activity
 * word into its fields; no method keeps state between calls.
 */
package transpo.system.uev;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.ChangementActivite;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.uev.exception.VuFileStructureException;
import transpo.system.uev.object.ActivityInfo;
import transpo.system.uev.object.CardSlotStatus;
import transpo.system.uev.object.EventInfo;
import transpo.system.uev.object.IdentificationInfo;
import transpo.system.uev.object.SpeedInfo;
import transpo.system.uev.object.TechnicalInfo;
import transpo.system.uev.object.VehicleRegistrationNumber;
import transpo.system.uev.object.VuActivityDailyRecord;
import transpo.system.uev.object.VuBorderCrossing;
import transpo.system.uev.object.VuCalibration;
import transpo.system.uev.object.VuCardRecord;
import transpo.system.uev.object.VuCompanyLockData;
import transpo.system.uev.object.VuControlActivityData;
import transpo.system.uev.object.VuDetailedBlockSpeed;
import transpo.system.uev.object.VuDownloadActivityData;
import transpo.system.uev.object.VuDownloadablePeriod;
import transpo.system.uev.object.VuEventRecord;
import transpo.system.uev.object.VuFaultRecord;
import transpo.system.uev.object.VuFile;
import transpo.system.uev.object.VuGNSS;
import transpo.system.uev.object.VuITSConsent;
import transpo.system.uev.object.VuIdentification;
import transpo.system.uev.object.VuLoadUnload;
import transpo.system.uev.object.VuOverSpeedingControl;
import transpo.system.uev.object.VuOverSpeedingEvent;
import transpo.system.uev.object.VuPlaceDailyWorkPeriod;
import transpo.system.uev.object.VuPowerSupplyInterruption;
import transpo.system.uev.object.VuSensorExternalGNSSCoupled;
import transpo.system.uev.object.VuSensorPaired;
import transpo.system.uev.object.VuSpecificCondition;
import transpo.system.uev.object.VuTimeAdjustement;
import transpo.system.uev.object.VuTimeAdjustementGNSS;
import transpo.system.util.Fonctions;

/**
 * Every field and method is static, so the parsers and helpers are called without constructing the
 * class.
 */
public class VuFileParserG2 {

    public static final int EVER_READ        = 1;
    public static final int READ_SUCCESS     = 2;
    public static final int INFORMATION_ERROR = 3;
    public static final int SAVING_ERROR      = 4;
    public static final int UNKNOWN_ERROR     = 5;
    public static final int NO_DATA           = 6;
    public static final int BAD_FILE          = 7;
    public static final int WRITING_ERROR     = 8;
    public static final int READ_CANCELLED    = 9;
    public static final int DATA_ERROR        = 10;

    public static final String ETAT_NON_INSERE  = "NON INSEREE";
    public static final String ETAT_INSERE      = "INSEREE";
    public static final String ETAT_SM          = "S. MAN";
    public static final String ETAT_SEUL        = "SEUL";
    public static final String ETAT_INCONNU     = "INCONNU";
    public static final String ETAT_EQUIPAGE    = "EQUIPAGE";
    public static final String LECTEUR_CONDUCTEUR = "CONDUCTEUR";
    public static final String LECTEUR_CONVOYEUR  = "CONVOYEUR";

    /**
     * These are the block identifiers the matching parse methods accept, two per kind. parseFile's
     * switch writes the same values as literals, so changing one of these public fields alters
     * only the check inside the parse method.
     */
    public static int ID_IDENTIFICATION_G2      = 0x7621;
    public static int ID_ACTIVITY_G2            = 0x7622;
    public static int ID_EVENT_G2               = 0x7623;
    public static int ID_SPEED_G2               = 0x7624;
    public static int ID_TECHNICAL_G2           = 0x7625;
    public static int ID_IDENTIFICATION_G2V2     = 0x7631;
    public static int ID_ACTIVITY_G2V2           = 0x7632;
    public static int ID_EVENT_G2V2              = 0x7633;
    public static int ID_SPEED_G2V2              = 0x7634;
    public static int ID_TECHNICAL_G2V2          = 0x7635;

    /**
     * The parsing paths below take record sizes from each record header rather than from these
     * public sizes.
     */
    public static int MemberStateCertificateSize = 194;
    public static int VUCertificateSize = 194;
    public static int vehicleIdentificationNumberSize = 17;
    public static int vehicleMemberStateSize = 1;
    // Valeurs possibles pour recordType
    public static final int RT_ActivityChangeInfo           = 0x01;
    public static final int RT_CardSlotStatus               = 0x02;
    public static final int RT_CurrentDateTime              = 0x03;
    public static final int RT_MemberStateCertificate       = 0x04;
    public static final int RT_OdometerValueMidnight        = 0x05;
    public static final int RT_DateOfDayDonwloaded          = 0x06;
    public static final int RT_SensorPaired                 = 0x07;
    public static final int RT_Signature                    = 0x08;
    public static final int RT_SpecificConditionRecord      = 0x09;
    public static final int RT_VehicleIdentificationNumber  = 0x0A;
    public static final int RT_VehicleRegistrationNumber    = 0x0B;
    public static final int RT_VuCalibrationRecord          = 0x0C;
    public static final int RT_VuCardIWRecord               = 0x0D;
    public static final int RT_VuCardRecord                 = 0x0E;
    public static final int RT_VuCertificate                = 0x0F;
    public static final int RT_VuCompanyLockRecord          = 0x10;
    public static final int RT_VuControlActivityRecord      = 0x11;
    public static final int RT_VuDetailedSpeedBlock         = 0x12;
    public static final int RT_VuDownloadablePeriod         = 0x13;
    public static final int RT_VuDownloadActivityData       = 0x14;
    public static final int RT_VuEventRecord                = 0x15;
    public static final int RT_VuGNSSCDRecord               = 0x16;
    public static final int RT_VuITSConsentRecord           = 0x17;
    public static final int RT_VuFaultRecord                = 0x18;
    public static final int RT_VuIdentification             = 0x19;
    public static final int RT_VuOverSpeedingControlData    = 0x1A;
    public static final int RT_VuOverSpeedingEventRecord    = 0x1B;
    public static final int RT_VuPlaceDailyWorkPeriodRecord  = 0x1C;
    public static final int RT_VuTimeAdjustmentGNSSRecord   = 0x1D;
    public static final int RT_VuTimeAdjustmentRecord       = 0x1E;
    public static final int RT_VuPowerSupplyInterruptionRecord  = 0x1F;
    public static final int RT_SensorPairedRecord               = 0x20;
    public static final int RT_SensorExternalGNSSCoupledRecord  = 0x21;
    public static final int RT_VuBorderCrossingRecord       = 0x22;
    public static final int RT_VuLoadUnloadRecord           = 0x23;
    /**
     * This is the highest record type that parseIdentification and parseActivity accept before
     * throwing; the event, speed and technical parsers stop at RT_VuBorderCrossingRecord instead.
     */
    public static final int RT_VehicleRegistrationIdentification     = 0x24;

    /**
     * Debug walk over a whole download. For each header it logs the block identifier when the type
     * byte is 0x76, reads size and count, and passes each record slice of recordSize bytes to
     * printRecord. It then logs the span the group covered.
     */
    public static void printOffsetRecords(byte[] toParse) {
        int x = 0;
        while (x<toParse.length) {
            int begin = x;
            int recordType = toParse[x];
            // A type byte above 0x22 is either the 0x76 high byte of a block identifier, which is
            // logged and stepped over so the record header after it is read, or any other value,
            // which ends the walk.
            if (recordType>0x22){
                if (recordType==0x76) { // File type
                    TimsLogger.debug("#UEVProperty.printOffsetRecords# Printing records of offset "+Integer.toHexString(Fonctions.bytesToInt(toParse, x, 2)));
                    // Moving two bytes skips both identifier bytes and puts x on the first record
                    // type of the block.
                    x+=2;
                    recordType = toParse[x];
                }else{
                    TimsLogger.debug("#UEVProperty.printOffsetRecords# Unrecognize recort type "+recordType);
                    break;
                }
            }
            x++;
            int recordSize = Fonctions.bytesToInt(toParse, x, 2);
            x+=2;
            int noOfRecords = Fonctions.bytesToInt(toParse, x, 2);
            x+=2;
            // A zero count prints nothing. Record y is copied from x+y*recordSize up to
            // x+(y+1)*recordSize, so with size 4 the second record spans x+4 to x+8.
            if (noOfRecords!=0) {
                for (int y=0; y<noOfRecords;y++) {
                    printRecord(recordType, Arrays.copyOfRange(toParse, x+y*recordSize, x+(y+1)*recordSize));
                }
            }
            // This leaves x on the last data byte of the group, which is the "to" offset shown in
            // the log line below.
            x+=recordSize*noOfRecords-1;
            TimsLogger.debug("#UEVProperty.printOffsetRecords# recordType: "+Integer.toHexString(recordType)
                +"(from "+Integer.toHexString(begin)+" to "+Integer.toHexString(x)+"), recordSize: "+recordSize+" ("+Integer.toHexString(recordSize)
                +"), noOfRecords: "+noOfRecords);
        }
        // When Transport.debug is 1 or more, System.exit ends the JVM here, so callers get control
        // back only when the debug level is below 1.
        if (Transport.debug>=1)
            System.exit(0);
    }
    /**
     * Splits the download into blocks and fills one VuFile from them. It returns null as soon as a
     * block does not begin with a 76 identifier. Activity blocks are added one per block, while
     * the other kinds are set, so a later identification, event, speed or technical block replaces
     * an earlier one.
     */
    public static VuFile parseFile(byte[] toParse, String fileName) throws VuFileStructureException {
        VuFile toReturn = new VuFile();
        toReturn.setFileName(fileName);
        int endOfFile = 0;
        // searchEnd returns the index of the block's last byte, so assigning it to x and then
        // incrementing puts x on the next block's identifier. For example, a block ending at 0x1F3
        // makes the next one read from 0x1F4.
        for (int x=0; x<toParse.length;x=endOfFile, x++) {
            int fileType = Fonctions.bytesToInt(toParse, x, 2);
            // The test is made on the hex text of the two bytes, so a value such as 0x7621 or
            // 0x7600 passes here and the switch below decides what is parsed.
            if (!Integer.toHexString(fileType).startsWith("76")){
                TimsLogger.debug("#VuFileParser.parseFile# bad file type "+Integer.toHexString(fileType)+" at "+Integer.toHexString(x));
                return null;
            }

            endOfFile = searchEnd(toParse, x);
            // The copy starts at the identifier and stops before endOfFile, and each block parser
            // re-reads that identifier from the copy's first two bytes.
            byte[] dataFileToParse = Arrays.copyOfRange(toParse, x, endOfFile);
            try{
                // 0x7600 blocks are only logged, and a 76xx identifier with no case is skipped
                // without a message. Each kind has two accepted identifiers, 0x762n and 0x763n,
                // routed to the same parser.
                switch (fileType) {
                    case 0x7600:
                        TimsLogger.debug("#VuFileParser.parseFile# parseVersion from "+Integer.toHexString(x+2)+" to "+Integer.toHexString(endOfFile));
                        break;
                    case 0x7621: case 0x7631:
                        TimsLogger.debug("#VuFileParser.parseFile# parseIdentification from "+Integer.toHexString(x+2)+" to "+Integer.toHexString(endOfFile));
                        toReturn.setIdentification(parseIdentification(dataFileToParse));
                        break;
                    case 0x7622: case 0x7632:
                        TimsLogger.debug("#VuFileParser.parseFile# parseActivity from "+Integer.toHexString(x+2)+" to "+Integer.toHexString(endOfFile));
                        // The block's start offset is passed so parseActivity can log positions
                        // relative to the whole download instead of the copied block.
                        toReturn.addActivityInfo(parseActivity(dataFileToParse, x));
                        break;
                    case 0x7623: case 0x7633:
                        TimsLogger.debug("#VuFileParser.parseFile# parseEvent from "+Integer.toHexString(x+2)+" to "+Integer.toHexString(endOfFile));
                        toReturn.setEvent(parseEvent(dataFileToParse));
                        break;
                    case 0x7624: case 0x7634:
                        TimsLogger.debug("#VuFileParser.parseFile# parseSpeed from "+Integer.toHexString(x+2)+" to "+Integer.toHexString(endOfFile));
                        toReturn.setSpeed(parseSpeed(dataFileToParse));
                        break;
                    case 0x7625: case 0x7635:
                        TimsLogger.debug("#VuFileParser.parseFile# parseTechnique from "+Integer.toHexString(x+2)+" to "+Integer.toHexString(endOfFile));
                        toReturn.setTechnical(parseTechnical(dataFileToParse));
                        break;
                }
            }catch (VuFileStructureException ex) {
                // A structure error aborts the whole parse. Any other exception, including
                // ParseException from parseActivity, is printed, and the loop moves on to the next
                // block.
                throw ex;
            }catch (Exception ex) { ex.printStackTrace(); }
        }
        return toReturn;
    }

    /**
     * Finds the last byte of the block whose identifier sits at x by hopping over record headers.
     * After the two identifier bytes it reads a type byte, a two-byte size and a two-byte count,
     * then skips size times count data bytes. Example: with the identifier at 0 and one header
     * with size 3 and count 2, x reaches 7 after the header and 13 after the data. If the byte at
     * 13 is 0x76, the result is 12.
     */
    private static int searchEnd(byte[] toParse, int x) {
        String searchedEnd = Integer.toHexString(Fonctions.bytesToInt(toParse, x, 2));
        String seachLog = "";
        x+=2;
        int recordType = toParse[x];
        // The loop continues while the type byte is below 0x25, so the 0x76 that opens the next
        // identifier stops it. The byte is signed, so values of 0x80 and up read as negative and
        // keep the loop going.
        while (recordType<0x25) {
            x++;
            int recordSize = Fonctions.bytesToInt(toParse, x, 2);
            x+=2;
            int noOfRecords = Fonctions.bytesToInt(toParse, x, 2);
            x+=2;
            // The product is computed in long and then clamped to the array length, so a large
            // size or count does not overflow int before the clamp.
            long next = x + (long) recordSize * noOfRecords;
            x = (int) Math.min(next, toParse.length);
            // Reaching the end of the array closes the block there. The method then returns length
            // minus one, and parseFile's loop finishes after this block.
            if(x>=toParse.length) {
                TimsLogger.warn("#VuFileParser.searchEnd# Reach the end");
                break;
            }
            seachLog+=Integer.toHexString(recordType)+" <"+Integer.toHexString(noOfRecords)+" * "+Integer.toHexString(recordSize)+"> // "+Integer.toHexString(x)+" // --- ";
            recordType = toParse[x];
        }
        TimsLogger.debug("#VuFileParser.searchEnd# end of "+searchedEnd+" is "+Integer.toHexString(x-1)+" ("+seachLog+" "+Integer.toHexString(recordType)+")");
        // x sits on the first byte after the block, so x-1 is the block's last byte.
        return x-1;
    }

    /**
     * Throws VuFileStructureException when noOfRecords records of recordSize bytes, starting at x,
     * would end more than one byte past the array. For a 100-byte block with records starting at
     * 90 and count 1, size 11 passes because the end is 101, while size 12 fails because the end
     * is 102.
     */
    private static void checkRecordsBounds(byte[] toParse, int x, int recordSize, int noOfRecords) throws VuFileStructureException {
        // parseFile passes each block without its last byte
        long end = x + (long) recordSize * noOfRecords;
        if (end > toParse.length + 1L) {
            throw new VuFileStructureException("Records exceed file size at "+Integer.toHexString(x));
        }
    }

    /**
     * Dispatches one record slice to its printer by type byte; a type with no case, such as 0x22
     * to 0x24, prints nothing.
     */
    private static void printRecord(int recordType, byte[] toPrint) {
        switch (recordType) {
            case RT_ActivityChangeInfo:
                printActivityChangeInfo(toPrint);
                break;                
            case RT_CardSlotStatus:
                printCardSlotStatus(toPrint);
                break;
            case RT_CurrentDateTime:
                printCurrentDateTime(toPrint);
                break;
            case RT_MemberStateCertificate:
                printMemberStateCertificate(toPrint);
                break;
            case RT_OdometerValueMidnight:
                printOdometerValueMidnight(toPrint);
                break;
            case RT_DateOfDayDonwloaded:
                printDateOfDayDonwloaded(toPrint);
                break;
            case RT_SensorPaired:
                printSensorPaired(toPrint);
                break;
            case RT_Signature:
                printSignature(toPrint);
                break;
            case RT_SpecificConditionRecord:
                printSpecificConditionRecord(toPrint);
                break;
            case RT_VehicleIdentificationNumber:
                printVehicleIdentificationNumber(toPrint);
                break;
            case RT_VehicleRegistrationNumber:
                printVehicleRegistrationNumber(toPrint);
                break;
            case RT_VuCalibrationRecord:
                printVuCalibrationRecord(toPrint);
                break;
            case RT_VuCardIWRecord:
                printVuCardIWRecord(toPrint);
                break;
            case RT_VuCardRecord:
                printVuCardRecord(toPrint);
                break;
            case RT_VuCertificate:
                printVuCertificate(toPrint);
                break;
            case RT_VuCompanyLockRecord:
                printVuCompanyLockRecord(toPrint);
                break;
            case RT_VuControlActivityRecord:
                printVuControlActivityRecord(toPrint);
                break;
            case RT_VuDetailedSpeedBlock:
                printVuDetailedSpeedBlock(toPrint);
                break;
            case RT_VuDownloadablePeriod:
                printVuDownloadablePeriod(toPrint);
                break;
            case RT_VuDownloadActivityData:
                printVuDownloadActivityData(toPrint);
                break;
            case RT_VuEventRecord:
                printVuEventRecord(toPrint);
                break;
            case RT_VuGNSSCDRecord:
                printVuGNSSCDRecord(toPrint);
                break;
            case RT_VuITSConsentRecord:
                printVuITSConsentRecord(toPrint);
                break;
            case RT_VuFaultRecord:
                printVuFaultRecord(toPrint);
                break;
            case RT_VuIdentification:
                printVuIdentification(toPrint);
                break;
            case RT_VuOverSpeedingControlData:
                printVuOverSpeedingControlData(toPrint);
                break;
            case RT_VuOverSpeedingEventRecord:
                printVuOverSpeedingEventRecord(toPrint);
                break;
            case RT_VuPlaceDailyWorkPeriodRecord:
                printVuPlaceDailyWorkPeriodRecord(toPrint);
                break;
            case RT_VuTimeAdjustmentGNSSRecord:
                printVuTimeAdjustmentGNSSRecord(toPrint);
                break;
            case RT_VuTimeAdjustmentRecord:
                printVuTimeAdjustmentRecord(toPrint);
                break;
            case RT_VuPowerSupplyInterruptionRecord:
                printVuPowerSupplyInterruptionRecord(toPrint);
                break;
            case RT_SensorPairedRecord:
                printSensorPairedRecord(toPrint);
                break;
            case RT_SensorExternalGNSSCoupledRecord:
                printSensorExternalGNSSCoupledRecord(toPrint);
                break;
            }
    }

    public static void printActivityChangeInfo(byte[] toPrint) {
        // missing information
    }

    public static void printCardSlotStatus(byte[] toPrint) {
        // missing information
    }

    /**
     * The four-byte value is scaled by 1000L, so the product is computed in long and cannot
     * overflow int before ConversionTime formats it.
     */
    public static void printCurrentDateTime(byte[] toPrint) {
        TimsLogger.debug("#currentDateTime# "+ConversionTime.getDate(Fonctions.bytesToInt(toPrint, 0, 4) * 1000L));
    }

    public static void printMemberStateCertificate(byte[] toPrint) {
        TimsLogger.debug("#MemberStateCertificate# ");
    }

    public static void printOdometerValueMidnight(byte[] toPrint) {
        // The odometer value is read from three bytes rather than two or four.
        TimsLogger.debug("#odometerValueMidnight# "+Fonctions.bytesToInt( toPrint, 0, 3));
    }

    /**
     * This uses the same long scaling by 1000 as printCurrentDateTime.
     */
    public static void printDateOfDayDonwloaded(byte[] toPrint) {
        TimsLogger.debug("#dateOfDayDonwloaded# "+ConversionTime.getDate(Fonctions.bytesToInt( toPrint, 0, 4)*1000L));
    }

    public static void printSensorPaired(byte[] toPrint) {
        // missing information
    }

    public static void printSignature(byte[] toPrint) {
        TimsLogger.debug("#printSignature#");
    }

    public static void printSpecificConditionRecord(byte[] toPrint) {
        // missing information
    }

    public static void printVehicleIdentificationNumber(byte[] toPrint) {
        // missing information
    }

    public static void printVehicleRegistrationNumber(byte[] toPrint) {
        // missing information
    }

    public static void printVuCalibrationRecord(byte[] toPrint) {
        // missing information
    }

    public static void printVuCardIWRecord(byte[] toPrint) {
        // missing information
    }

    public static void printVuCardRecord(byte[] toPrint) {
        // missing information
    }

    public static void printVuCertificate(byte[] toPrint) {
        // missing information
    }

    public static void printVuCompanyLockRecord(byte[] toPrint) {
        TimsLogger.debug("#printVuCompanyLockRecord#");
    }

    public static void printVuControlActivityRecord(byte[] toPrint) {
        // missing information
    }

    public static void printVuDetailedSpeedBlock(byte[] toPrint) {
        // missing information
    }

    public static void printVuDownloadablePeriod(byte[] toPrint) {
        // missing information
    }

    public static void printVuDownloadActivityData(byte[] toPrint) {
        // missing information
    }

    public static void printVuEventRecord(byte[] toPrint) {
        // missing information
    }

    public static void printVuGNSSCDRecord(byte[] toPrint) {
        // missing information
    }

    public static void printVuITSConsentRecord(byte[] toPrint) {
        // missing information
    }

    public static void printVuFaultRecord(byte[] toPrint) {
        // missing information
    }

    public static void printVuIdentification(byte[] toPrint) {
        // missing information
    }

    public static void printVuOverSpeedingControlData(byte[] toPrint) {
        // missing information
    }

    public static void printVuOverSpeedingEventRecord(byte[] toPrint) {
        // missing information
    }

    public static void printVuPlaceDailyWorkPeriodRecord(byte[] toPrint) {
        // missing information
    }

    public static void printVuTimeAdjustmentGNSSRecord(byte[] toPrint) {
        // missing information
    }

    public static void printVuTimeAdjustmentRecord(byte[] toPrint) {
        // missing information
    }

    public static void printVuPowerSupplyInterruptionRecord(byte[] toPrint) {
        // missing information
    }

    public static void printSensorPairedRecord(byte[] toPrint) {
        // missing information
    }

    public static void printSensorExternalGNSSCoupledRecord(byte[] toPrint) {
        // missing information
    }
    
    /**
     * Logs and returns null when the first two bytes are neither identification identifier;
     * otherwise it fills one IdentificationInfo from the record groups that follow. A type byte
     * above 0x24 throws VuFileStructureException. Known types without handling are logged, and a
     * group with count zero only moves past its header.
     */
    public static IdentificationInfo parseIdentification(byte[] toParse) throws VuFileStructureException {
        IdentificationInfo toReturn = null;
        if (Fonctions.bytesToInt(toParse, 0, 2)!=ID_IDENTIFICATION_G2&&Fonctions.bytesToInt(toParse, 0, 2)!=ID_IDENTIFICATION_G2V2){
            TimsLogger.error("#VuFileParser.parseIdentification# bad identification file "+Integer.toHexString(Fonctions.bytesToInt(toParse, 0, 2)));
        }else{
            toReturn = new IdentificationInfo();
            // Each pass reads one header, and the closing x+=recordSize*noOfRecords-1 together
            // with the loop's x++ lands on the next header. Starting at 2, the header takes bytes
            // 2 to 6 and the data begins at 7; with size 4 and count 3, the next header is at 19.
            for (int x = 2;x<toParse.length;x++){ // re pars from identifier
                int begin = x;
                int recordType = toParse[x];
                // Only the upper bound is tested. The byte is signed, so a value of 0x80 or more
                // reads as negative and reaches the switch's default branch, which logs it.
                if(recordType>RT_VehicleRegistrationIdentification){
                    throw new VuFileStructureException("Unrecognize recordType "+recordType);
                }
                x++;
                int recordSize = Fonctions.bytesToInt(toParse, x, 2);
                x+=2;
                int noOfRecords = Fonctions.bytesToInt(toParse, x, 2);
                x+=2;
                checkRecordsBounds(toParse, x, recordSize, noOfRecords);
                TimsLogger.debug("#VuFileParser.parseIdentification# recordType: "+Fonctions.getVuRecordTypeLibelle(recordType)+"("+Integer.toHexString(recordType)+" => from "+Integer.toHexString(begin)+" to "+Integer.toHexString(x+recordSize*noOfRecords-1)+"), "
                        +"recordSize: "+recordSize+" ("+Integer.toHexString(recordSize)+"), "
                        +"noOfRecords: "+noOfRecords+" -> "+((noOfRecords!=0)?Fonctions.parseHexAscii(Arrays.copyOfRange(toParse, x, x+recordSize*noOfRecords)):""));
                // With a zero count no data is copied and the x adjustment below is -1, so the
                // loop's increment puts the next header right after this one.
                if (noOfRecords!=0) {
                    byte tmp[];
                    tmp =Arrays.copyOfRange(toParse, x, x+recordSize*noOfRecords);
                    switch (recordType) {
                        case RT_CardSlotStatus:
                            toReturn.setCardSlotStatus(new CardSlotStatus(tmp));
                            break;
                        case RT_CurrentDateTime:
                            // bytesToInt is applied to the whole record group, and its result goes
                            // to getDate without scaling.
                            toReturn.setCurrentDateTime(ConversionTime.getDate(Fonctions.bytesToInt(tmp)));
                            break;
                        case RT_MemberStateCertificate:
                            toReturn.setMemberStateCertificate(new String(tmp));
                            break;
                        case RT_Signature:
                            toReturn.setSignature(new String(tmp));
                            break;
                        case RT_VehicleIdentificationNumber:
                            toReturn.setVehicleIdentificationNumber(new String(tmp));
                            break;
                        case RT_VehicleRegistrationNumber:
                            // This type and RT_VehicleRegistrationIdentification set the same
                            // field, so whichever group comes later in the block wins.
                            toReturn.setVehicleRegistrationIdentification(new VehicleRegistrationNumber(tmp));
                            break;
                        case RT_VuCertificate:
                            toReturn.setVuCertificate(new String(tmp));
                            break;
                        case RT_VuCompanyLockRecord:
                            toReturn.setVuCompanyLocksData(VuCompanyLockData.parse(tmp));
                            break;
                        case RT_VuControlActivityRecord:
                            toReturn.setVuControlActivityData(VuControlActivityData.parse(tmp));
                            break;
                        case RT_VuDownloadablePeriod:
                            toReturn.setVuDownloadablePeriod(new VuDownloadablePeriod(tmp));
                            break;
                        case RT_VuDownloadActivityData:
                            // Only the first RECORD_SIZE bytes are decoded, so when the group
                            // holds several records just the first is kept.
                            toReturn.setVuDownloadActivityData(new VuDownloadActivityData(Arrays.copyOfRange(tmp, 0, VuDownloadActivityData.RECORD_SIZE)));
                            break;
                        // Border crossing and load/unload groups only leave a debug line and are
                        // not stored in the identification.
                        case RT_VuBorderCrossingRecord:
                            TimsLogger.debug("RT_VuBorderCrossingRecord");
                            break;
                        case RT_VuLoadUnloadRecord:
                            TimsLogger.debug("RT_VuLoadUnloadRecord");
                            break;
                        case RT_VehicleRegistrationIdentification:
                            toReturn.setVehicleRegistrationIdentification(new VehicleRegistrationNumber(tmp));
                            break;
                        default:
                            TimsLogger.warn("#VuFileParser.parseIdentification# unknown recordType : "+recordType);
                    }
                }
                x+=recordSize*noOfRecords-1;
            }
        }
        return toReturn;
   }
    
    /**
     * Builds one ActivityInfo per activity block, using the same header loop as
     * parseIdentification with three differences. Record types without a case throw
     * VuFileStructureException instead of being logged. offsetBegin is added to every logged
     * position so positions match offsets in the whole download. The downloaded-day group can
     * raise ParseException. The method logs and returns null when the identifier is not an
     * activity one.
     */
    public static ActivityInfo parseActivity(byte[] toParse, int offsetBegin) throws VuFileStructureException, ParseException {
        ActivityInfo toReturn = null;
        int recordType;
        int recordSize;
        int noOfRecords;

        // A new formatter is made on each call, set to GMT, so the day truncation below does not
        // depend on the JVM's default zone or on any shared formatter.
        DateFormat GMTFormat = new SimpleDateFormat("yyyy-MM-dd");
        GMTFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        if (Fonctions.bytesToInt(toParse, 0, 2)!=ID_ACTIVITY_G2&&Fonctions.bytesToInt(toParse, 0, 2)!=ID_ACTIVITY_G2V2){
            TimsLogger.error("#VuFileParser.parseActivity# bad activity file "+Integer.toHexString(Fonctions.bytesToInt(toParse, 0, 2)));
        }else{
            toReturn = new ActivityInfo();
            for (int x = 2;x<toParse.length;x++){ // re pars from identifier
                int begin = x;
                recordType = toParse[x];
                if(recordType>RT_VehicleRegistrationIdentification){
                    TimsLogger.error("Unrecognize recordType "+recordType);
                    throw new VuFileStructureException("Unrecognize recordType "+recordType);
                }
                x++;
                recordSize = Fonctions.bytesToInt(toParse, x, 2);
                x+=2;
                noOfRecords = Fonctions.bytesToInt(toParse, x, 2);
                x+=2;

                checkRecordsBounds(toParse, x, recordSize, noOfRecords);
                TimsLogger.debug("#VuFileParser.parseActivity# recordType: "+Fonctions.getVuRecordTypeLibelle(recordType)+"(from 0x"+Integer.toHexString(begin+offsetBegin)+" to 0x"+Integer.toHexString(x+recordSize*noOfRecords-1+offsetBegin)+"), ");
                TimsLogger.debug("#VuFileParser.parseActivity# recordSize: "+recordSize+" (0x"+Integer.toHexString(recordSize)+"), ");
                // Hex dumps are limited to groups under 2000 bytes to bound the log line. Larger
                // or empty groups log their byte total instead, for example 0 for an empty group.
                TimsLogger.debug("#VuFileParser.parseActivity# noOfRecords: "+noOfRecords+" -> "+((noOfRecords!=0 && recordSize*noOfRecords<2000)?Fonctions.parseHexAscii(Arrays.copyOfRange(toParse, x, x+recordSize*noOfRecords)):("no record or too much car ("+recordSize*noOfRecords+")")));


                if (noOfRecords!=0) {
                    byte tmp[];
                    tmp =Arrays.copyOfRange(toParse, x, x+recordSize*noOfRecords);
                    switch (recordType) {
                        case RT_ActivityChangeInfo:
                            toReturn.setActivities(new VuActivityDailyRecord(tmp));
                            break;
                        case RT_OdometerValueMidnight:
                            toReturn.setOdometerValueMidnight(Fonctions.bytesToInt( tmp, 0, 3));
                            break;
                        case RT_DateOfDayDonwloaded:
                            // Formatting to yyyy-MM-dd and parsing the text back drops the time of
                            // day. A timestamp at 15:40 GMT therefore becomes 00:00 GMT of the
                            // same day.
                            String dateTruncated = GMTFormat.format(ConversionTime.getDate(Fonctions.bytesToInt( tmp)));
                            toReturn.setDay(GMTFormat.parse(dateTruncated));
                            TimsLogger.debug("#VuFileParser# dateofdaydownloaded = "+toReturn.getDay()+" "+ConversionTime.dateToString(ConversionTime.getDate(Fonctions.bytesToInt( tmp)), "dd/MM/yyyy HH:mm"));
                            break;
                        case RT_Signature:
                            toReturn.setSignature(new String(tmp));
                            break;
                        case RT_SpecificConditionRecord:
                            toReturn.setSpecificConditions(VuSpecificCondition.parse(tmp));
                            break;
                        case RT_VuCardIWRecord:
                            toReturn.setVuCardRecords(VuCardRecord.parse(tmp));
                            break;
                        case RT_VuGNSSCDRecord:
                            toReturn.setGnss(VuGNSS.parse(tmp));
                            break;
                        case RT_VuPlaceDailyWorkPeriodRecord:
                            toReturn.setPlaces(VuPlaceDailyWorkPeriod.parse(tmp));
                            break;
                        case RT_VuBorderCrossingRecord:
                            toReturn.setBorderCrossing(VuBorderCrossing.parse(tmp));
                            break;
                        case RT_VuLoadUnloadRecord:
                            toReturn.setLoadUnload(VuLoadUnload.parse(tmp));
                            break;
                        default:
                            TimsLogger.warn("#VuFileParser.parseActivity# unknown recordType : "+recordType);
                            // An unhandled type below the 0x24 limit throws here too, and
                            // parseFile rethrows it, so one unexpected group stops the whole
                            // download.
                            throw new VuFileStructureException("Unrecognize recordType "+recordType);
                    }
                }
                x+=recordSize*noOfRecords-1;
                TimsLogger.debug("#VuFileParser.parseActivity# end of record (0x"+Integer.toHexString(x+offsetBegin)+")");
            }
            // Activities stay null when the block held no activity-change group, which the ternary
            // reports instead of calling size.
            TimsLogger.debug("#VuFileParser.parseActivity# end of parseActivity "+toReturn.getDay()+" : odometer value "+toReturn.getOdometerValueMidnight()+" - "+((toReturn.getActivities() == null)?"null":toReturn.getActivities().size())+" activities");
        }
        return toReturn;
   }
    
    /**
     * Runs the same header loop over an event block and produces an EventInfo, or logs and returns
     * null when the identifier does not match ID_EVENT_G2 or ID_EVENT_G2V2. Events, faults,
     * overspeeding control and events, and both kinds of time adjustment are decoded; other type
     * bytes at or below the limit are only logged.
     */
    public static EventInfo parseEvent(byte[] toParse) throws VuFileStructureException {
        EventInfo toReturn = null;
        int recordType;
        int recordSize;
        int noOfRecords;
        if (Fonctions.bytesToInt(toParse, 0, 2)!=ID_EVENT_G2&&Fonctions.bytesToInt(toParse, 0, 2)!=ID_EVENT_G2V2){
            TimsLogger.error("#VuFileParser.parseEvent# bad event file "+Integer.toHexString(Fonctions.bytesToInt(toParse, 0, 2)));
        }else{
            toReturn = new EventInfo();
            for (int x = 2;x<toParse.length;x++){ // re pars from identifier
                int begin = x;
                recordType = toParse[x];
                // The limit here is 0x22, lower than the 0x24 used by the identification and
                // activity parsers, so type bytes 0x23 and 0x24 throw in event, speed and
                // technical blocks.
                if(recordType>RT_VuBorderCrossingRecord)
                    throw new VuFileStructureException("Unrecognize recordType "+recordType);
                x++;
                recordSize = Fonctions.bytesToInt(toParse, x, 2);
                x+=2;
                noOfRecords = Fonctions.bytesToInt(toParse, x, 2);
                x+=2;
                checkRecordsBounds(toParse, x, recordSize, noOfRecords);
                TimsLogger.debug("#VuFileParser.parseEvent# recordType: "+Fonctions.getVuRecordTypeLibelle(recordType)+"(from "+Integer.toHexString(begin)+" to "+Integer.toHexString(x+recordSize*noOfRecords-1)+"), "
                        +"recordSize: "+recordSize+" ("+Integer.toHexString(recordSize)+"), "
                        +"noOfRecords: "+noOfRecords+" -> "+((noOfRecords!=0)?Fonctions.parseHexAscii(Arrays.copyOfRange(toParse, x, x+recordSize*noOfRecords)):""));


                if (noOfRecords!=0) {
                    byte tmp[];
                    tmp =Arrays.copyOfRange(toParse, x, x+recordSize*noOfRecords);
                    switch (recordType) {
                        case RT_Signature:
                            toReturn.setSignature(new String(tmp));
                            break;
                        case RT_VuEventRecord:
                            toReturn.setVuEvents(VuEventRecord.parse(tmp));
                            break;
                        case RT_VuFaultRecord:
                            toReturn.setVuFaults(VuFaultRecord.parse(tmp));
                            break;
                        case RT_VuOverSpeedingControlData:
                            toReturn.setVuOverSpeedingControl(new VuOverSpeedingControl(tmp));
                            break;
                        case RT_VuOverSpeedingEventRecord:
                            toReturn.setVuOverSpeeding(VuOverSpeedingEvent.parse(tmp));
                            break;
                        case RT_VuTimeAdjustmentGNSSRecord:
                            toReturn.setVuTimeAdjustementGNSS(VuTimeAdjustementGNSS.parse(tmp));
                            break;
                        case RT_VuTimeAdjustmentRecord:
                            toReturn.setVuTimeAdjustements(VuTimeAdjustement.parse(tmp));
                            break;
                        default:
                            TimsLogger.warn("#VuFileParser.parseEvent# unknown recordType : "+recordType);
                    }
                }
                x+=recordSize*noOfRecords-1;
            }
        }
        return toReturn;
   }
    
    /**
     * Runs the header loop for a speed block and keeps only the signature and the detailed speed
     * block group, logging any other type. Its debug line carries no hex dump of the data.
     */
    public static SpeedInfo parseSpeed(byte[] toParse) throws VuFileStructureException {
        SpeedInfo toReturn = null;
        if (Fonctions.bytesToInt(toParse, 0, 2)!=ID_SPEED_G2&&Fonctions.bytesToInt(toParse, 0, 2)!=ID_SPEED_G2V2){
            TimsLogger.error("#VuFileParser.parseSpeed# bad speed file "+Integer.toHexString(Fonctions.bytesToInt(toParse, 0, 2)));
        }else{
            toReturn = new SpeedInfo();
            for (int x = 2;x<toParse.length;x++){ // re pars from identifier
                int begin = x;
                int recordType = toParse[x];
                if(recordType>RT_VuBorderCrossingRecord)
                    throw new VuFileStructureException("Unrecognize recordType "+recordType);
                x++;
                int recordSize = Fonctions.bytesToInt(toParse, x, 2);
                x+=2;
                int noOfRecords = Fonctions.bytesToInt(toParse, x, 2);
                x+=2;
                checkRecordsBounds(toParse, x, recordSize, noOfRecords);
                TimsLogger.debug("#VuFileParser.parseSpeed# recordType: "+Fonctions.getVuRecordTypeLibelle(recordType)+"(from "+Integer.toHexString(begin)+" to "+Integer.toHexString(x+recordSize*noOfRecords-1)+"), "
                        +"recordSize: "+recordSize+" ("+Integer.toHexString(recordSize)+"), "
                        +"noOfRecords: "+noOfRecords);


                if (noOfRecords!=0) {
                    byte tmp[];
                    tmp =Arrays.copyOfRange(toParse, x, x+recordSize*noOfRecords);
                    switch (recordType) {
                        case RT_Signature:
                            toReturn.setSignature(new String(tmp));
                            break;
                        case RT_VuDetailedSpeedBlock:
                            toReturn.setVuDetailedBlockSpeed(VuDetailedBlockSpeed.parse(tmp));
                            break;
                        default:
                            TimsLogger.warn("#VuFileParser.parseSpeed# unknown recordType : "+recordType);
                    }
                }
                x+=recordSize*noOfRecords-1;
            }
        }
        return toReturn;
   }
    
    /**
     * Runs the header loop for a technical block. It decodes calibration, ITS consent, unit
     * identification, power supply interruption, paired sensor and external GNSS coupling groups
     * into the TechnicalInfo. Card record groups are stepped over without decoding, and other
     * types are logged with their label from Fonctions.getVuRecordTypeLibelle.
     */
    public static TechnicalInfo parseTechnical(byte[] toParse) throws VuFileStructureException {
        TechnicalInfo toReturn = null;
        if (Fonctions.bytesToInt(toParse, 0, 2)!=ID_TECHNICAL_G2&&Fonctions.bytesToInt(toParse, 0, 2)!=ID_TECHNICAL_G2V2){
            TimsLogger.error("#VuFileParser.parseTechnical# bad technical file "+Integer.toHexString(Fonctions.bytesToInt(toParse, 0, 2)));
        }else{
            toReturn = new TechnicalInfo();
            for (int x = 2;x<toParse.length;x++){ // re pars from identifier
                int begin = x;
                int recordType = toParse[x];
                if(recordType>RT_VuBorderCrossingRecord)
                    throw new VuFileStructureException("Unrecognize recordType "+recordType);
                x++;
                int recordSize = Fonctions.bytesToInt(toParse, x, 2);
                x+=2;
                int noOfRecords = Fonctions.bytesToInt(toParse, x, 2);
                x+=2;
                checkRecordsBounds(toParse, x, recordSize, noOfRecords);
                TimsLogger.debug("#VuFileParser.parseTechnical# recordType: "+Fonctions.getVuRecordTypeLibelle(recordType)+"(from "+Integer.toHexString(begin)+" to "+Integer.toHexString(x+recordSize*noOfRecords-1)+"), "
                        +"recordSize: "+recordSize+" ("+Integer.toHexString(recordSize)+"), "
                        +"noOfRecords: "+noOfRecords+" -> "+((noOfRecords!=0)?Fonctions.parseHexAscii(Arrays.copyOfRange(toParse, x, x+recordSize*noOfRecords)):""));

                if (noOfRecords!=0) {
                    byte tmp[];
                    tmp =Arrays.copyOfRange(toParse, x, x+recordSize*noOfRecords);
                    switch (recordType) {
                        case RT_Signature:
                            toReturn.setSignature(new String(tmp));
                            break;
                        case RT_VuCalibrationRecord:
                            toReturn.setVuCalibrationList(VuCalibration.parse(tmp));
                            break;
                        case RT_VuCardRecord:
                            TimsLogger.debug("VuCardRecord not used");
                            break;
                        case RT_VuITSConsentRecord:
                            toReturn.setVuITSConsentList(VuITSConsent.parse(tmp));
                            break;
                        case RT_VuIdentification:
                            toReturn.setVuIdentification(new VuIdentification(tmp));
                            break;
                        case RT_VuPowerSupplyInterruptionRecord:
                            toReturn.setVuPowerSupplyInterruptionList(VuPowerSupplyInterruption.parse(tmp));
                            break;
                        case RT_SensorPairedRecord:
                            toReturn.setVuSensorPairedList(VuSensorPaired.parse(tmp));
                            break;
                        case RT_SensorExternalGNSSCoupledRecord:
                            toReturn.setVuSensorExternalGNSSCoupledList(VuSensorExternalGNSSCoupled.parse(tmp));
                            break;
                        default:
                            TimsLogger.warn("#VuFileParser.parseTechnical# unprocessed recordType : "+recordType+" ("+Fonctions.getVuRecordTypeLibelle(recordType)+")");
                    }
                }
                x+=recordSize*noOfRecords-1;
            }
        }
        return toReturn;
   }


    /**
     * Maps the reader bit to a slot label: "0" gives CONDUCTEUR, "1" gives CONVOYEUR, and any
     * other value an empty string.
     */
    public static String getLecteur(String value) {

        String lecteur = "";
        if (value.equals("0")) {
            lecteur = LECTEUR_CONDUCTEUR;
        }
        if (value.equals("1")) {
            lecteur = LECTEUR_CONVOYEUR;
        }
        return lecteur;
    }

    /**
     * Any value other than "0", including an empty string, is reported as crew.
     */
    public static String getEtatConduite(String value) {

        if (value.equals("0")) {
            return ETAT_SEUL;
        }
        return ETAT_EQUIPAGE;
    }

    /**
     * "0" means the card is inserted; every other value maps to not inserted.
     */
    public static String getEtatCarte(String value) {

        if (value.equals("0")) {
            return ETAT_INSERE;
        }
        return ETAT_NON_INSERE;
    }

    /**
     * Maps the two activity bits to a code in reverse binary order: "00" gives 4, "01" gives 3,
     * "10" gives 2, "11" gives 1, and any other string gives 0.
     */
    public static int getActivite(String value) {

        if (value.equals("00")) {
            return 4;
        }
        if (value.equals("01")) {
            return 3;
        }
        if (value.equals("10")) {
            return 2;
        }
        if (value.equals("11")) {
            return 1;
        }
        return 0;
    }

    /**
     * Parses a base-2 string. The eleven bits passed by getDetailActivite give 0 to 2047, used as
     * minutes, and a non-binary or empty string throws NumberFormatException.
     */
    public static int getHeure(String binaryValue) {
        int minutes = Integer.parseInt(binaryValue, 2);
        return minutes;
    }

    /**
     * Left-pads with zeros to 16 characters so fixed bit positions can be sliced. "101" becomes
     * thirteen zeros followed by 101, and a string already 16 or more characters long is returned
     * unchanged.
     */
    public static String getBinaryActivity(String octet) {
        while (octet.length()<16) {
            octet = "0"+octet;
        }
        return octet;
    }



    /**
     * Decodes the first two bytes of an activity-change word into a ChangementActivite for the
     * given day and source. The word becomes a 16-character bit string, most significant bit
     * first: position 0 is the reader, 1 the driving mode, 2 the card, 3 to 4 the activity and 5
     * to 15 the minute. Example: 0x1878 is 0001100001111000, giving CONDUCTEUR, SEUL, INSEREE,
     * activity code 1 and minute 120.
     */
    public static ChangementActivite getDetailActivite(byte[] activite, Date day, String source, String sourceName) {

        int tmpInt;
        String binaryActivite;
        String lecteurBit;
        String conduiteBit;
        String carteBit;
        String activiteBits;
        String heureBits;
        String lecteur;
        String conduite;
        String carte;
        int typeActivite;
        int heure;

        // Only two bytes are read, so anything after them in activite is ignored.
        tmpInt = Fonctions.bytesToInt(activite, 0, 2);

        binaryActivite = getBinaryActivity(Integer.toBinaryString(tmpInt));

        lecteurBit = binaryActivite.substring(0, 1);
        conduiteBit = binaryActivite.substring(1, 2);
        carteBit = binaryActivite.substring(2, 3);
        activiteBits = binaryActivite.substring(3, 5);
        // The substrings assume exactly 16 characters, which getBinaryActivity guarantees for
        // values from 0 to 0xFFFF.
        heureBits = binaryActivite.substring(5, 16);

        lecteur = getLecteur(lecteurBit);
        conduite = getEtatConduite(conduiteBit);
        carte = getEtatCarte(carteBit);
        typeActivite = getActivite(activiteBits);
        heure = getHeure(heureBits);


        return new ChangementActivite(typeActivite, day, heure, lecteur, conduite, carte, source, sourceName);
    }
}
