/*
 * Reads binary vehicle-unit download buffers made of blocks, each opened by a 2-byte identifier
 * whose high byte is 0x76. getOffset walks those blocks by skipping each one's fixed part and its
 * count-driven repeated parts. extractFileNameG1 builds on getOffset to turn the identification
 * block into a file name made of a country label, a padded registration and a date.
 * getDetailActivite decodes one 16-bit activity word through the small get* mappers into a
 * ChangementActivite. printOffsetRecords logs typed records through printRecord, and
 * getVuGeneration guesses the generation from the second character of a file; these methods share
 * only the static constants.
 */
package transpo.system.uev;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.ChangementActivite;
import fr.bradevio.data.bdd.Pays;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.util.Fonctions;

public class UEVProperty {
	//ErrorCode
	public static final int EVER_READ = 1;
	public static final int READ_SUCCESS = 2;
	public static final int INFORMATION_ERROR = 3;
	public static final int SAVING_ERROR = 4;
	public static final int UNKNOWN_ERROR = 5;
	public static final int NO_DATA = 6;
	public static final int BAD_FILE = 7;
	public static final int WRITING_ERROR = 8;
	public static final int READ_CANCELLED = 9;
	public static final int DATA_ERROR = 10;
	
	//Libelle activite
	public static final String ETAT_NON_INSERE = "NON INSEREE";
	public static final String ETAT_INSERE = "INSEREE";
	public static final String ETAT_SM = "S. MAN";
	public static final String ETAT_SEUL = "SEUL";
	public static final String ETAT_INCONNU = "INCONNU";
	public static final String ETAT_EQUIPAGE = "EQUIPAGE";
	public static final String LECTEUR_CONDUCTEUR = "CONDUCTEUR";
	public static final String LECTEUR_CONVOYEUR = "CONVOYEUR";
	
	//IDENTIFIER
	public static int ID_IDENTIFICATION = 0x7601;
	public static int ID_ACTIVITE = 0x7602;
	public static int ID_EVT_ANOMALIE = 0x7603;
	public static int ID_SPEED = 0x7604;
	public static int ID_TECHNIQUE = 0x7605;
	
	/**
	 * Sizes used by extractFileNameG1 to step over the start of the identification block; they
	 * match the 194, 194, 17 and 1 in the fixed part that getOffset skips for that block.
	 */
	public static int MemberStateCertificateSize = 194;
	public static int VUCertificateSize = 194;
	public static int vehicleIdentificationNumberSize = 17;
	public static int vehicleMemberStateSize = 1;
	
	//Record type id
	public static final int RT_ActivityChangeInfo = 0x01;
	public static final int RT_CardSlotStatus = 0x02;
	public static final int RT_CurrentDateTime = 0x03;
	public static final int RT_MemberStateCertificate = 0x04;
	public static final int RT_OdometerValueMidnight = 0x05;
	public static final int RT_DateOfDayDonwloaded = 0x06;
	public static final int RT_SensorPaired = 0x07;
	public static final int RT_Signature = 0x08;
	public static final int RT_SpecificConditionRecord = 0x09;
	public static final int RT_VehicleIdentificationNumber = 0x0A;
	public static final int RT_VehicleRegistrationNumber = 0x0B;
	public static final int RT_VuCalibrationRecord = 0x0C;
	public static final int RT_VuCardIWRecord = 0x0D;
	public static final int RT_VuCardRecord = 0x0E;
	public static final int RT_VuCertificate = 0x0F;
	public static final int RT_VuCompanyLockRecord = 0x10;
	public static final int RT_VuControlActivityRecord = 0x11;
	public static final int RT_VuDetailedSpeedBlock = 0x12;
	public static final int RT_VuDownloadablePeriod = 0x13;
	public static final int RT_VuDownloadActivityData = 0x14;
	public static final int RT_VuEventRecord = 0x15;
	public static final int RT_VuGNSSCDRecord = 0x16;
	public static final int RT_VuITSConsentRecord = 0x17;
	public static final int RT_VuFaultRecord = 0x18;
	public static final int RT_VuIdetification = 0x19;
	public static final int RT_VuOverSpeedingControlData = 0x1A;
	public static final int RT_VuOverSpeedingEventRecord = 0x1B;
	public static final int RT_VuPlaceDailyWorkPeriodRecord = 0x1C;
	public static final int RT_VuTimeAdjustmentGNSSRecord = 0x1D;
	public static final int RT_VuTimeAdjustmentRecord = 0x1E;
	public static final int RT_VuPowerSupplyInterruptionRecord = 0x1F;
	public static final int RT_SensorPairedRecord = 0x20;
	public static final int RT_SensorExternalGNSSCoupledRecord = 0x21;
	
	/**
	 * Returns the position of the first 2-byte value equal to idOffset, found only at block
	 * boundaries reached by skipping whole known blocks; returns -1 when the walk passes the end,
	 * -2 on an unrecognised block identifier, and -1 or -3 when a read throws.
	 */
	public static int getOffset(byte[] fileBuffer, int idOffset){
		int offset = 0;
		
		try{
			while (offset < fileBuffer.length){
				// The match is tested before any skip, so asking for a block identifier stops at
				// that block's first byte instead of skipping over it.
				if (Fonctions.bytesToInt(fileBuffer, offset, 2) == idOffset){
					//idOffset found!
					break;
				}
					
				if (Fonctions.bytesToInt(fileBuffer, offset, 2) == ID_IDENTIFICATION){
					int tmp = offset;
					// Fixed part of the identification block, 493 bytes including the identifier;
					// two counted lists follow, and then a 128-byte tail on the last one.
					offset += 2 + 194 + 194 + 17 + 1 + 14 + 4 + 4 + 4 + 1 + 4 + 18 + 36;
					// Each count byte is followed by count fixed-size entries; for example counts
					// 2 and 0 give 493 + (2*98+1) + (0*31+1+128) = 819 bytes for the whole block.
					offset += Fonctions.bytesToInt(fileBuffer, offset, 1) * 98 + 1;
					offset += Fonctions.bytesToInt(fileBuffer, offset, 1) * 31 + 1 + 128;
					if (Transport.apiMode == 0)
						TimsLogger.verbose("#UEVP.getOffset# identification at " + tmp + " / 0x" + Integer.toHexString(tmp) + " (end at " + offset + ")");
					continue;
				}
				
				if (Fonctions.bytesToInt(fileBuffer, offset, 2) == ID_ACTIVITE){
					int tmp = offset;
					// Consecutive activity blocks share one identifier, so this inner loop
					// consumes them all before the outer loop checks for the next kind of block.
					while (offset < fileBuffer.length && Fonctions.bytesToInt(fileBuffer, offset, 2) == ID_ACTIVITE){
						if (Transport.apiMode == 0)
							TimsLogger.verbose("#UEVP.getOffset# day activity at " + offset + " / 0x" + Integer.toHexString(offset) + " (end at " + offset + ")");
						// Each activity block has 9 fixed bytes, then four counted lists: 2-byte
						// count of 129-byte entries, 2-byte count of 2-byte entries, 1-byte count
						// of 28-byte entries, 2-byte count of 5-byte entries, and a final 128-byte
						// tail.
						offset += 2 + 4 + 3;
						offset += Fonctions.bytesToInt(fileBuffer, offset, 2) * 129 + 2;
						offset += Fonctions.bytesToInt(fileBuffer, offset, 2) * 2 + 2;
						offset += Fonctions.bytesToInt(fileBuffer, offset, 1) * 28 + 1;
						offset += Fonctions.bytesToInt(fileBuffer, offset, 2) * 5 + 2 + 128;
					}
					if (Transport.apiMode == 0)
						TimsLogger.verbose("#UEVP.getOffset# activity at " + tmp + " / 0x" + Integer.toHexString(tmp) + " (end at " + offset + ")");
					continue;
				}
				
				if (Fonctions.bytesToInt(fileBuffer, offset, 2) == ID_EVT_ANOMALIE){
					int tmp = offset;
					// Four counted lists in sequence; between the event list and the speed count
					// sit 9 more fixed bytes (4+4+1), and the block ends with a 128-byte tail.
					offset += 2;
					int faultNb = Fonctions.bytesToInt(fileBuffer, offset, 1);
					offset += faultNb * 82 + 1;
					int eventNb = Fonctions.bytesToInt(fileBuffer, offset, 1);
					offset += eventNb * 83 + 1 + 4 + 4 + 1;
					int speedNb = Fonctions.bytesToInt(fileBuffer, offset, 1);
					offset += speedNb * 31 + 1;
					int adjustementNb = Fonctions.bytesToInt(fileBuffer, offset, 1);
					offset += adjustementNb * 98 + 1 + 128;
					if (Transport.apiMode == 0)
						TimsLogger.verbose("#UEVP.getOffset# anomalie at " + tmp + " / 0x" + Integer.toHexString(tmp) + " (end at " + offset + ", " + faultNb + " fault (offset end " + Integer.toHexString(tmp+faultNb*82 + 1 + 1 + 1) + ") and " + eventNb + " event (offset end " + Integer.toHexString(tmp+faultNb*82+eventNb*83+1 + 1 + 1 + 1 + 1 + 4 + 4) + ") and " + speedNb + " speed (offset end " + Integer.toHexString(tmp+faultNb*82+eventNb*83+speedNb*31+1+1+1+1+4+4+1+1) + ") and " + adjustementNb + " adjustement)");
					continue;
				}
				
				if (Fonctions.bytesToInt(fileBuffer, offset, 2) == ID_SPEED){
					int tmp = offset;
					offset += 2;
					// Block size is 2 + count*64 + 2 + 128; for example a count of 3 gives 324
					// bytes.
					offset += Fonctions.bytesToInt(fileBuffer, offset, 2) * 64 + 2 + 128;
					if (Transport.apiMode == 0)
						TimsLogger.verbose("#UEVP.getOffset# speed at " + tmp + " / 0x" + Integer.toHexString(tmp) + " (end at " + offset + ")");
					continue;
				}
				
				if (Fonctions.bytesToInt(fileBuffer, offset, 2) == ID_TECHNIQUE){
					int tmp = offset;
					// Fixed part of 138 bytes including the identifier, then a 1-byte count of
					// 167-byte entries and a 128-byte tail.
					offset += 2 + 36 + 36 + 16 + 8 + 4 + 4 + 4 + 8 + 8 + 8 + 4;
					offset += Fonctions.bytesToInt(fileBuffer, offset, 1) * 167 + 1 + 128;
					if (Transport.apiMode == 0)
						TimsLogger.verbose("#UEVP.getOffset# technic at " + tmp + " / 0x" + Integer.toHexString(tmp) + " (end at " + offset + ")");
					continue;
				}
				
				if (Transport.apiMode == 0)
					TimsLogger.verbose("#UEVP.getOffset# unknown " + Fonctions.bytesToInt(fileBuffer, offset, 2) + " at " + offset + " / 0x" + Integer.toHexString(offset));
				// Setting offset to -2 and breaking lets the final check return -2, because -2 is
				// below any buffer length.
				offset = -2;
				break;
			}
		}catch (Exception e){
			e.printStackTrace();
			// A read that fails far past the end is reported as -1 like a normal overrun; any
			// other failure gives -3.
			if (offset > fileBuffer.length + 2)
				return -1;
			return -3;
		}
		if (offset >= fileBuffer.length)
			return -1;
		return offset;
	}
	
	/**
	 * Logs each record of a typed-record buffer; every record group has a 1-byte type, a 2-byte
	 * record size and a 2-byte record count, followed by count records of that size.
	 */
	public static void printOffsetRecords(byte[] toParse){
		for (int x = 0; x < toParse.length; x++){
			int begin = x;
			int recordType = toParse[x];
			// Types above 34 are not record types; a 0x76 byte starts a 2-byte block identifier,
			// which is logged and skipped so x lands on the record type behind it, while any other
			// value stops the whole dump.
			if (recordType > 34){
				if (recordType == 0x76)
					TimsLogger.debug("#UEVProperty.printOffsetRecords# Printing records of offset "+Integer.toHexString(Fonctions.bytesToInt(toParse, x, 2)));
				else{
					TimsLogger.debug("#UEVProperty.printOffsetRecords# Unrecognize recort type " + recordType);
					return;
				}
				x += 2;
				recordType = toParse[x];
			}
			x++;
			int recordSize = Fonctions.bytesToInt(toParse, x, 2);
			x += 2;
			int noOfRecords = Fonctions.bytesToInt(toParse, x, 2);
			x += 2;
			if (noOfRecords != 0){
				for (int y = 0; y < noOfRecords; y++){
					// Each record is passed as its own copy, sliced from x by recordSize; for
					// example type 0x03 at x=10 with size 4 and count 1 gives header bytes 11 to
					// 14 and the slice 15 to 19.
					printRecord(recordType, Arrays.copyOfRange(toParse, x + y * recordSize, x + (y + 1) * recordSize));
				}
			}
			// Subtracts one because the for loop's x++ then lands on the next group header; in the
			// example above x becomes 18 and the next header is read at 19.
			x += recordSize * noOfRecords - 1;
			TimsLogger.debug("#UEVProperty.printOffsetRecords# recordType: " + Integer.toHexString(recordType) + "(from " + Integer.toHexString(begin) + " to " + Integer.toHexString(x) + "), recordSize: " + recordSize + " (" + Integer.toHexString(recordSize) + "), noOfRecords: " + noOfRecords);
		}
	}
	
	/**
	 * Dispatches one record to its printer by type; types with no case are ignored without
	 * logging.
	 */
	private static void printRecord(int recordType, byte[] toPrint){
		switch (recordType){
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
		case RT_VuIdetification:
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
	
	public static void printActivityChangeInfo(byte[] toPrint){
		
	}
	
	public static void printCardSlotStatus(byte[] toPrint){
		
	}
	
	public static void printCurrentDateTime(byte[] toPrint){
		// The first 4 bytes are a seconds value turned into a date by ConversionTime.getDate.
		TimsLogger.debug("#currentDateTime# "+ConversionTime.getDate(Fonctions.bytesToInt(toPrint, 0, 4)));
	}
	
	public static void printMemberStateCertificate(byte[] toPrint){
		TimsLogger.debug("#MemberStateCertificate# ");
	}
	
	public static void printOdometerValueMidnight(byte[] toPrint){
		// The odometer is read from the first 3 bytes.
		TimsLogger.debug("#odometerValueMidnight# "+Fonctions.bytesToInt(toPrint, 0, 3));
	}
	
	public static void printDateOfDayDonwloaded(byte[] toPrint){
		TimsLogger.debug("#dateOfDayDonwloaded# "+ConversionTime.getDate(Fonctions.bytesToInt(toPrint, 0, 4)));
	}
	
	public static void printSensorPaired(byte[] toPrint){
		
	}
	
	public static void printSignature(byte[] toPrint){
		TimsLogger.debug("#printSignature#");
	}
	
	public static void printSpecificConditionRecord(byte[] toPrint){
		
	}
	
	public static void printVehicleIdentificationNumber(byte[] toPrint){
		
	}
	
	public static void printVehicleRegistrationNumber(byte[] toPrint){
		
	}
	
	public static void printVuCalibrationRecord(byte[] toPrint){
		
	}
	
	public static void printVuCardIWRecord(byte[] toPrint){
		
	}
	
	public static void printVuCardRecord(byte[] toPrint){
		
	}
	
	public static void printVuCertificate(byte[] toPrint){
		
	}
	
	public static void printVuCompanyLockRecord(byte[] toPrint){
		
	}
	
	public static void printVuControlActivityRecord(byte[] toPrint){
		
	}
	
	public static void printVuDetailedSpeedBlock(byte[] toPrint){
		
	}
	
	public static void printVuDownloadablePeriod(byte[] toPrint){
		
	}
	
	public static void printVuDownloadActivityData(byte[] toPrint){
		
	}
	
	public static void printVuEventRecord(byte[] toPrint){
		
	}
	
	public static void printVuGNSSCDRecord(byte[] toPrint){
		
	}
	
	public static void printVuITSConsentRecord(byte[] toPrint){
		
	}
	
	public static void printVuFaultRecord(byte[] toPrint){
		
	}
	
	public static void printVuIdentification(byte[] toPrint){
		
	}
	
	public static void printVuOverSpeedingControlData(byte[] toPrint){
		
	}
	
	public static void printVuOverSpeedingEventRecord(byte[] toPrint){
		
	}
	
	public static void printVuPlaceDailyWorkPeriodRecord(byte[] toPrint){
		
	}
	
	public static void printVuTimeAdjustmentGNSSRecord(byte[] toPrint){
		
	}
	
	public static void printVuTimeAdjustmentRecord(byte[] toPrint){
		
	}
	
	public static void printVuPowerSupplyInterruptionRecord(byte[] toPrint){
		
	}
	
	public static void printSensorPairedRecord(byte[] toPrint){
		
	}
	
	public static void printSensorExternalGNSSCoupledRecord(byte[] toPrint){
		
	}
	
	/**
	 * Maps the driver/co-driver slot bit; any value other than "0" or "1" gives an empty string.
	 */
	public static String getLecteur(String value){
		String lecteur = "";
		
		if (value.equals("0"))
			lecteur = LECTEUR_CONDUCTEUR;
		if (value.equals("1"))
			lecteur = LECTEUR_CONVOYEUR;
		
		return lecteur;
	}
	
	/**
	 * Only "0" means a single driver; every other value, including malformed input, maps to crew.
	 */
	public static String getEtatConduite(String value){
		if (value.equals("0"))
			return ETAT_SEUL;
		return ETAT_EQUIPAGE;
	}
	
	/**
	 * Only "0" means the card is inserted; every other value maps to not inserted.
	 */
	public static String getEtatCarte(String value){
		if (value.equals("0"))
			return ETAT_INSERE;
		return ETAT_NON_INSERE;
	}
	
	/**
	 * Maps the two activity bits to a code: "00" gives 4, "01" gives 3, "10" gives 2, "11" gives
	 * 1, and anything else gives 0.
	 */
	public static int getActivite(String value) {
		if(value.equals("00")) 
			return 4;
		
		else if(value.equals("01")) 
			return 3;
		
		else if(value.equals("10")) 
			return 2;
		
		else if(value.equals("11")) 
			return 1;
		
		return 0;
	}
	
	/**
	 * Parses the bit string as base 2; the 11 bits passed by getDetailActivite give values from 0
	 * to 2047.
	 */
	public static int getHeure(String binaryValue){
		int lower = Integer.parseInt(binaryValue, 2);
		return lower;
	}
	
	/**
	 * Left-pads with zeros so the bit positions used by getDetailActivite hold whatever the
	 * leading bits are; strings already 16 characters or longer are returned unchanged.
	 */
	public static String getBinaryActivity(String octet){
		while(octet.length() < 16) {
			octet = "0"+octet;
		}
		
		return octet;
	}
	
	/**
	 * Decodes the first two bytes as a 16-bit word, most significant bit first: bit 0 slot, bit 1
	 * driving state, bit 2 card state, bits 3-4 activity and bits 5-15 the time value. For example
	 * 0x0878 pads to 0000100001111000, giving CONDUCTEUR, SEUL, INSEREE, activity "01" (code 3)
	 * and time 00001111000 (120).
	 */
	public static ChangementActivite getDetailActivite(byte[] activite, Date day, String source, String sourceName){
		int tmpInt = Fonctions.bytesToInt(activite, 0, 2);
		
		String binaryActivite = getBinaryActivity(Integer.toBinaryString(tmpInt));
		
		String lecteurBit = binaryActivite.substring(0,1);
		String conduiteBit = binaryActivite.substring(1,2);
		String carteBit = binaryActivite.substring(2,3);
		String activiteBits = binaryActivite.substring(3,5);
		String heureBits = binaryActivite.substring(5,16);

		String lecteur = getLecteur(lecteurBit);
		String conduite = getEtatConduite(conduiteBit);
		String carte = getEtatCarte(carteBit);
		
		int typeActivite = getActivite(activiteBits);
		int heure = getHeure(heureBits);
		
		return new ChangementActivite(typeActivite,day,heure,lecteur,conduite,carte,source,sourceName);
	}
	
	/**
	 * Reads the first two characters of the file as text; a second character at or above 0x20
	 * means generation 2, and a file shorter than two characters reads -1 and stays generation 1.
	 */
	public static int getVuGeneration(String fileName) throws IOException{
		FileReader fileReader = new FileReader(fileName);
		BufferedReader reader = new BufferedReader(fileReader);
		
		int read = reader.read();
		read = reader.read();
		
		int generation = 1;
		if (read >= 0x20)
			generation = 2;
		
		TimsLogger.debug("UEVProperty.getVuGeneration# "+Integer.toHexString(read)+" -> "+generation);
		
		reader.close();
		fileReader.close();
		
		return generation;
	}
	
	/**
	 * Builds a name of the form country label, registration padded with underscores to 16
	 * characters, date as yyMMddHHmm, then ".V1B".
	 */
	public static String extractFileNameG1(byte[] fileBuffer) throws Exception{
		String result = "-1";
		
		//Identification date
		int offset = 0;
		offset = getOffset(fileBuffer, ID_IDENTIFICATION);
		// Any negative result (-1, -2 or -3) is rejected here.
		if (offset < 0) {
			throw new Exception("Buffer doesn't seems to be a VuFile representation");
		}
		// Adds 407 bytes: the 2-byte identifier plus the two 194-byte certificates and the 17-byte
		// vehicle number, which lands on the member-state byte.
		offset += MemberStateCertificateSize + VUCertificateSize + vehicleIdentificationNumberSize + 2;
		//Lecture pays
		int UEVIssuingMemberState = Fonctions.bytesToInt(fileBuffer, offset, 1);
		String memberState = Pays.LIBELLE[0][0];
		// An index beyond the country table falls back to the table's first row.
		if (Pays.LIBELLE.length > UEVIssuingMemberState)
			memberState = Pays.LIBELLE[UEVIssuingMemberState][0];
		result = memberState;
		offset += vehicleMemberStateSize;
		
		//Lecture immatriculation camion
		offset++;
		byte[] vehicleRegistrationNumberchar = new byte[13];
		for (int j = 0;j<vehicleRegistrationNumberchar.length;j++) {
			vehicleRegistrationNumberchar[j] = fileBuffer[offset+j];
		}
		// The registration is trimmed before padding, so for a 2-character label and plate "AB123"
		// the result is 7 characters long and gets 9 underscores.
		result += new String(vehicleRegistrationNumberchar).trim();
		while (result.length() < 16){result += "_";};
		offset += 13;
		
		//Lecture identification date
		result += ConversionTime.dateToString(ConversionTime.getDate(Fonctions.bytesToInt(fileBuffer, offset, 4)), "yyMMddHHmm");
		result += ".V1B";
		
		return result;
	}
}
