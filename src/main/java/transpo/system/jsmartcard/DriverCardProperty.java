/*
 * Holds the layout facts for reading a tachograph driver card dump: return codes, the 3-byte
 * record ids, the expected byte sizes of each elementary file, and helpers that decode activity
 * words and walk a downloaded buffer. A dump is treated as a chain of records, each a 3-byte id
 * and a 2-byte length followed by that many data bytes, so getOffsetFile, checkFile and getEFSize
 * all depend on that 5-byte header (OFFSET_SIZE). The per-instance download list carries each
 * file's data size, and the setNumberOf... methods recompute one entry from record counts and also
 * overwrite a matching static size field. Because those static sizes are shared by every instance,
 * the last card configured decides the values all readers see.
 */
package transpo.system.jsmartcard;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.ChangementActivite;
import fr.bradevio.data.bdd.Pays;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.util.Fonctions;
import transpo.system.util.GenericFileFilter;

public class DriverCardProperty 
{
	// constantes de retour de la carte
	public static final int CARD_TRANSFER_ERROR					= 0;
	public static final int CARD_EVER_READ						= 1;
	public static final int CARD_READ_SUCCESS 					= 2;
	public static final int CARD_INFORMATION_ERROR 				= 3;
	public static final int CARD_SAVE_ERROR 					= 4;
	public static final int CARD_ERROR							= 5;
	public static final int CARD_NO_DATA						= 6;
	public static final int CARD_WRITING_ERROR					= 7;
	public static final int BAD_FILE							= 8;
	public static final int CARD_ACTIVITY_ERROR 				= 9;
	public static final int CARD_MYSQLFILE_SAVE_ERROR 			= 10;
	public static final int CARD_STRUCTURE_ERROR 				= 11;
	public static final int CARD_READ_CANCELLED					= 12;
	public static final int DRIVER_FOUND						= 13;
	public static final int DRIVER_UNKNOW						= 14;
	public static final int OFFENCE_CALCULATION_ERROR			= 15;
	public static final int CARD_ERROR_DOWNLOAD_DATE_AFTER_DATE = 16;
	public static final int CARD_ERROR_DOWNLOAD_DATE_BEFORE_LAST_ACT = 17;
	public static final int CARD_RENEWAL_ERROR					= 18;
	public static final int CARD_OLD_RENEWAL_ERROR				= 19;
	
	// constantes de types de cartes
	public static final int CARD_GENERATION_ALL					= 0;
	/**
	 * These values are also what the setters take as dfTachograph and what getDfTachoType reports;
	 * download list entries use 0 for the ICC and IC files that belong to no generation, and the
	 * unnamed value 3 for the generation 2 version 2 files.
	 */
	public static final int CARD_GENERATION_1					= 1;
	public static final int CARD_GENERATION_2					= 2;
	
	// constantes diverses
	public static final int OFFSET_SIZE							= 5;
	
	/**
	 * Labels returned by getEtatCarte and getEtatConduite and passed on into ChangementActivite.
	 */
	public static final String ETAT_NON_INSERE 		= "NON INSEREE";
	public static final String ETAT_INSERE 			= "INSEREE";
	public static final String ETAT_SM 				= "S. MAN";
	public static final String ETAT_SEUL			= "SEUL";
	public static final String ETAT_INCONNU			= "INCONNU";
	public static final String ETAT_EQUIPAGE		= "EQUIPAGE";
	
	/**
	 * Labels returned by getLecteur for the slot bit of an activity word.
	 */
	public static final String LECTEUR_CONDUCTEUR 	= "CONDUCTEUR";
	public static final String LECTEUR_CONVOYEUR	= "CONVOYEUR";
	
	/**
	 * 	masterFile = "3F00",
	 * 			iCCIdentification = "0002" ICC
	 * 			iCIdentification = "0005" IC
	 */
	public static final int idIcc = 0x0002,
							idIc  = 0x0005;
	
	/** Gen 1 
	 * 		EF Application_Identification = "0501"
	 * 		EF Card_Certificate = "C100"
	 * 		EF CA_Certificate = "C108"
	 * 		EF Identification = "0520"
	 * 		EF Card_Download = "050E"
	 * 		EF Driving_License_Info = "0521"
	 * 		EF Events_Data = "0502"
	 * 		EF Fauts_Data = "0503"
	 * 		EF Driver_Activity_Data = "0504"
	 * 		EF Vehicles_Used = "0505"
	 * 		EF Places = "0506"
	 * 		EF Current_Usage = "0507"
	 * 		EF Control_Activity_Data = "0508"
	 * 		EF Specific_Conditions = "0522"
	 */
	public static final int idApplicationIdentificationG1 	= 0x50100,
							idCardCertificateG1 			= 0xC10000,
							idCaCertificateG1 				= 0xC10800,
							idIdentificationG1 				= 0x52000,
							idCardDownloadG1 				= 0x50E00,
							idDrivingLicenseInfoG1  		= 0x52100,
							idEventsDataG1 					= 0x50200,
							idFaultsDataG1 					= 0x50300,
							idDriverActivityDataG1 			= 0x50400,
							idVehiclesUsedG1 				= 0x50500,
							idPlacesG1 						= 0x50600,
							idCurrentUsageG1 				= 0x50700,
							idControlActivityDataG1 		= 0x50800,
							idSpecificConditionsG1 			= 0x52200;
	
	/**
	 * 		EF DIR = "2F00"
	 * 		EF ATR = "2F01"
	 */
	public static final int idDir = 0x2F0000,
							idAtr = 0x2F0100;
	
	/** Generation 2 
	 * 		idExtLen = "0600"
	 * 		EF Application_Identification = "0501"
	 * 		EF CardMA_Certificate = "C100"
	 * 		EF CardSign_Certificate = "C101",
	 * 		EF CA_Certificate = "C108"
	 * 		EF Link_Certificate = "C109"
	 * 		EF Identification = "0520"
	 * 		EF Card_Download = "050E"
	 * 		EF Driving_License_Info = "0521"
	 * 		EF Events_Data = "0502"
	 * 		EF Fauts_Data = "0503"
	 * 		EF Driver_Activity_Data = "0504"
	 * 		EF Vehicles_Used = "0505"
	 * 		EF Places = "0506"
	 * 		EF Current_Usage = "0507"
	 * 		EF Control_Activity_Data = "0508"
	 * 		EF Specific_Conditions = "0522"
	 * 		EF VehicleUnits_Used = "0523"
	 * 		EF GNSS_Places = "0524"
	 */
	public static final int idExtLen = 0x0600,
							idApplicationIdentificationG2 	= 0x50102,
							idCardMACertificateG2   		= 0xC10002,
							idCardSignCertificateG2 		= 0xC10102,
							idCaCertificateG2 				= 0xC10802,
							idLinkCertificateG2 			= 0xC10902,
							idIdentificationG2 				= 0x52002,
							idCardDownloadG2 				= 0x50E02,
							idDrivingLicenseInfoG2  		= 0x52102,
							idEventsDataG2 					= 0x50202,
							idFaultsDataG2 					= 0x50302,
							idDriverActivityDataG2 			= 0x50402,
							idVehiclesUsedG2 				= 0x50502,
							idPlacesG2 						= 0x50602,
							idCurrentUsageG2 				= 0x50702,
							idControlActivityDataG2 		= 0x50802,
							idSpecificConditionsG2 			= 0x52202,
							idVehicleUnitsUsedG2   			= 0x52302,
							idGNSSPlacesG2 					= 0x52402;
	
	/**
	 * 		EF Application_Identification_V2 = "0525"
	 * 		EF Places_Authentication = "0526"
	 * 		EF GNSS_Authentication = "0527"
	 * 		EF Border_Crossing = "0528"
	 * 		EF Load_Unload_Operations = "0529"
	 * 		EF Load_Type_Entries = "0530"
	 */
	public static final int idApplicationIdentificationG2V2= 0x52502,
							idPlacesAuthentication 			= 0x52602,
							idGNSSAuthentication 			= 0x52702,
							idBorderCrossings 				= 0x52802,
							idLoadUnloadOperations 			= 0x52902,
							idLoadTypeEntries 				= 0x53002,
							idVuConfiguration				= 0x54002;		// VU configuration
	
	/**
	 * 		certificat = "C100", "C100" for the signature
	 * 		ca certificat = "C108"
	 * 		application identification = "0501",
	 * 		identification = "0520",
	 * 		card download = "050E",
	 * 		driving licence = "0521"
	 * 		evenements = "0502"
	 * 		defaut = "0503"
	 * 		driver activité = "0504"
	 * 		véhicules utilisés = "0505"
	 * 		places = "0506"
	 * 		current usage = "0507"
	 * 		control activité = "0508"
	 * 		specific conditions = "0522"
	 */
	// signature
	public static final int idsCardCertificate				= 0xC10001,
							idsCaCertificate				= 0xC10801;
	// application identification
	public static final int idsApplicationIdentification 	= 0x50101,
							idsIdentification				= 0x52001,
							idsCardDownload					= 0x50E01,
							idsDrivingLicenseInfo 			= 0x52101,
							idsEventsData 					= 0x50201,
							idsFaultsData 					= 0x50301,
							idsDriverActivityData 			= 0x50401,
							idsVehiclesUsed 				= 0x50501,
							idsPlaces 						= 0x50601,
							idsCurrentUsage			 		= 0x50701,
							idsControlActivityData 			= 0x50801,
							idsSpecificConditions 			= 0x52201;
	
	// Structure Size
	public static final int sizeOfSignatureG2 				= 64, 
							sizeOfSignatureG1 				= 128;
	
	/**
	 * Not final: the data-file sizes here include the 5-byte header and start at defaults that the
	 * setNumberOf... methods overwrite, and they are static, so a change made through any instance
	 * applies to all. For example 0x6C0 (1728) bytes of Events_Data plus 5 gives the 1733 default.
	 * The per-record sizes below are the factors those setters multiply by.
	 */
	public static int		sizeOfEventsData 				= 1733,
							sizeOfFaultsData 				= 1157,
							sizeOfDriverActivityData 		= 13785,
							sizeOfVehiclesUsedData 			= 6207,
							sizeOfPlacesData 				= 1126,
							sizeOfSpecificConditions 		= 285,
							sizeOfPlacesAuthenticationData  = 567,
							sizeOfGNSSAuthenticationData    = 1687,
							sizeOfBorderCrossingData    	= 19047,
							sizeOfLoadUnloadOperationData   = 32487,
							sizeOfLoadTypeEntryData         = 1687,
							sizeOfVuConfiguration    		= 3077,

							sizeOfEventRecords 				= 6,
							sizeOfEvent 					= 24,
							sizeOfFault 					= 24,
							sizeOfVehicleUsedG1 			= 31,
							sizeOfPlaceG1 					= 10,
							sizeOfVehicleUnitUsed 			= 10,
							sizeOfGNSSG2 					= 15,
							sizeOfSpecificCondition 		= 5,
							sizeOfPlaceG2 					= 21,
							sizeOfVehicleUsedG2 			= 48,
							sizeOfEventRecordsG2 			= 11,
							sizeOfPlacesAuthentication  	= 5,
							sizeOfGNSSAuthentication    	= 5,
							sizeOfBorderCrossing    		= 17,
							sizeOfLoadUnloadOperation   	= 20,
							sizeOfLoadTypeEntry         	= 5,
							sizeOfATR							= 7,

							sizeOfVehicleUnitUsedData 		= 842,
							sizeOfGNSSData 					= 3780,
							specificConditionCount 			= 56,
							cardStructureVersion			= 0,
							cardStructureUpdate				= 0;
							
	/**
	 * Built on first use by getDownloadList and then reused, so sizes changed through setSize stay
	 * on this instance's entries for later getEFSize calls.
	 */
	private ArrayList<ElementaryFile> downloadList = null;
	
	/**
	 * The same file id appears once per generation, so lookups must also compare getDfTachoType;
	 * the generation 2 version 2 files are tagged with type 3. Sizes here exclude the 5-byte
	 * record header, and getEFSize adds it back.
	 */
	public ArrayList<ElementaryFile> getDownloadList()
	{
		if( downloadList != null )
			return downloadList;
		
		// Entries are added in a fixed order, and getEFSize keeps the last entry that matches, so
		// reordering entries with the same id and a compatible type can change the size it
		// returns.
		downloadList = new ArrayList<ElementaryFile>();
		
		// Mf - ICC
		downloadList.add( new ElementaryFile( "ICC", "0002",0x19, false, 0 ) );
		downloadList.add( new ElementaryFile( "IC", "0005", 0x08, false, 0 ) );
		
		// ELEMENTARY FILES OF GENERATION 1
		downloadList.add( new ElementaryFile( "Application_Identification", "0501",  0x0A,  true, CARD_GENERATION_1 ) );
		downloadList.add( new ElementaryFile( "Card_Certificate", "C100", 0xC2,  false, CARD_GENERATION_1 ) );
		downloadList.add( new ElementaryFile( "CA_Certificate", "C108", 0xC2,  false, CARD_GENERATION_1 ) );
		
		downloadList.add( new ElementaryFile( "Identification", "0520", 0x8F,  true, CARD_GENERATION_1 ) );
		downloadList.add( new ElementaryFile( "Card_Download", "050E", 0x04,  false, CARD_GENERATION_1 ) );
		downloadList.add( new ElementaryFile( "Driving_License_Info", "0521", 0x35,  true, CARD_GENERATION_1 ) );
		downloadList.add( new ElementaryFile( "Events_Data", "0502", 0x6C0,  true, CARD_GENERATION_1 ) );
		downloadList.add( new ElementaryFile( "Fauts_Data", "0503", 0x480,  true, CARD_GENERATION_1 ) );
		downloadList.add( new ElementaryFile( "Driver_Activity_Data", "0504", 0x35D4,  true, CARD_GENERATION_1 ) );
		downloadList.add( new ElementaryFile( "Vehicles_Used", "0505", 0x183A,  true, CARD_GENERATION_1 ) );
		downloadList.add( new ElementaryFile( "Places", "0506", 0x461,  true, CARD_GENERATION_1 ) );
		downloadList.add( new ElementaryFile( "Current_Usage", "0507", 0x13,  true, CARD_GENERATION_1 ) );
		downloadList.add( new ElementaryFile( "Control_Activity_Data", "0508", 0x2E,  true, CARD_GENERATION_1 ) );
		downloadList.add( new ElementaryFile( "Specific_Conditions", "0522", 0x118,  true, CARD_GENERATION_1 ) );
		
		// ELEMENTARY FILES OF GENERATION 2
		downloadList.add( new ElementaryFile( "Application_Identification", "0501", 0x11,  true, CARD_GENERATION_2 ) );
		downloadList.add( new ElementaryFile( "CardMA_Certificate", "C100", 0xCC,  false, CARD_GENERATION_2 ) );
		downloadList.add( new ElementaryFile( "CardSign_Certificate", "C101", 0xCC,  false, CARD_GENERATION_2 ) );
		downloadList.add( new ElementaryFile( "CA_Certificate", "C108", 0xCC,  false, CARD_GENERATION_2 ) );
		downloadList.add( new ElementaryFile( "Link_Certificate", "C109", 0xCC,  false, CARD_GENERATION_2 ) );
		
		downloadList.add( new ElementaryFile( "Identification", "0520", 0x8F,  true, CARD_GENERATION_2 ) );
		downloadList.add( new ElementaryFile( "Card_Download", "050E", 0x04,  false, CARD_GENERATION_2 ) );
		downloadList.add( new ElementaryFile( "Driving_License_Info", "0521", 0x35,  true, CARD_GENERATION_2 ) );
		downloadList.add( new ElementaryFile( "Events_Data", "0502", 0x6C0,  true, CARD_GENERATION_2 ) );
		downloadList.add( new ElementaryFile( "Fauts_Data", "0503", 0x480,  true, CARD_GENERATION_2 ) );
		downloadList.add( new ElementaryFile( "Driver_Activity_Data", "0504", 0x35D4,  true, CARD_GENERATION_2 ) );
		downloadList.add( new ElementaryFile( "Vehicles_Used", "0505", 0x183A,  true, CARD_GENERATION_2 ) );
		downloadList.add( new ElementaryFile( "Places", "0506", 0X461,  true, CARD_GENERATION_2 ) );
		downloadList.add( new ElementaryFile( "Current_Usage", "0507", 0x13,  true, CARD_GENERATION_2 ) );
		downloadList.add( new ElementaryFile( "Control_Activity_Data", "0508", 0x2E,  true, CARD_GENERATION_2 ) );
		downloadList.add( new ElementaryFile( "Specific_Conditions", "0522", 0x118,  true, CARD_GENERATION_2 ) );
		downloadList.add( new ElementaryFile( "VehicleUnits_Used", "0523", 0x118,  true, CARD_GENERATION_2 ) );
		downloadList.add( new ElementaryFile( "GNSS_Places", "0524", 0x118,  true, CARD_GENERATION_2 ) );
		
		// ELEMENTARY FILES OF GENERATION 2 VERSION 2
		downloadList.add( new ElementaryFile( "Application_Identification_V2", "0525", 0x11,  false, 3 ) );
		downloadList.add( new ElementaryFile( "Places_Authentication", "0526", 0x232, true, 3 ) );
		downloadList.add( new ElementaryFile( "GNSS_Authentication", "0527", 0x692,  true, 3 ) );
		downloadList.add( new ElementaryFile( "Border_Crossing", "0528", 0x4A62,  true, 3 ) );
		downloadList.add( new ElementaryFile( "Load_Unload_Operations", "0529", 0x7EE2,  true, 3 ) );
		downloadList.add( new ElementaryFile( "Load_Type_Entries", "0530", 0x692,  true, 3 ) );
		
		return downloadList;
	}
	
	/**
	 * Updates only the first entry whose id matches exactly, case included, and whose type equals
	 * dfTachograph; it returns false and changes nothing when no entry matches, for example a
	 * "0522" entry asked for with type 3.
	 */
	public boolean setSize( String fichier, int dfTachograph, int size )
	{
		for( ElementaryFile ef:getDownloadList() )
			if( ef.getFileID().equals( fichier ) && ( ef.getDfTachoType() == dfTachograph ) )
			{
				TimsLogger.verbose( "#DCP.setSize# set size of "+ef.getFileName() +" on DF_Tachographe G"+dfTachograph +" to "+ size );
				ef.setSize( size );
				return true;
			}
		
		return false;
	}
	
	/**
	 * Retourne le Conducteur ou le Convoyeur
	 * 
	 * @param value : bit lecteur de l'activité
	 * 
	 * @return	Conducteur ou Convoyeur
	 */
	public static String getLecteur( String value )
	{
		// Stays empty when the bit is neither "0" nor "1", so callers get an empty slot label
		// rather than an exception.
		String lecteur = "";
		if( value.equals("0") )
		{
			lecteur = LECTEUR_CONDUCTEUR;
		}
		if( value.equals("1") )
		{
			lecteur = LECTEUR_CONVOYEUR;
		}		
		return lecteur;
	}
	
	/**
	 * Retourne l'état du Conducteur ( Seul, Equipage, S. Man ou Inconnu )
	 * 
	 * @param value : bit état de conduite de l'activité
	 * @param etatCarte : bit état de la carte de l'activité
	 * 
	 * @return Seul, Equipage, S. Man ou Inconnu
	 */
	public static String getEtatConduite( String value, String etatCarte )
	{	
		// Any card-status value other than "0", and any driving-status value other than "1", falls
		// into the else branches, so unexpected strings never raise an error.
		if( etatCarte.equals("0") )
		{		
			if( value.equals("1") )
			{
				return ETAT_EQUIPAGE;
			}
			else
			{
				return ETAT_SEUL;
			}		
		}
		else
		{
			if( value.equals("1") )
			{
				return ETAT_SM;
			}
			else
			{
				return ETAT_INCONNU;
			}
		}
	}
	
	/**
	 * Retourne si la carte est Insérée ou Non Insérée
	 * 
	 * @param value : bit état de la carte de l'activité
	 * 
	 * @return 	Insérée ou Non Insérée
	 */
	public static String getEtatCarte( String value )
	{
		if( value.equals("0") )
		{
			return ETAT_INSERE;
		}
		else
		{
			return ETAT_NON_INSERE;
		}		
	}
	
	/**
	 * Retourne le code entier de l'activité
	 * 
	 * @param value : bits de l'activité
	 * @param etatConduite : bit état de conduite
	 * @param etatCarte : bit état de la carte
	 * @param lecteur : bit lecteur
	 * 
	 * @return 1, 2, 3, 4, 5 ou 7
	 */
	
	public static int getActivite( String value, String etatConduite, String etatCarte, String lecteur )
	{
		// Case order matters: a card-status bit of 1 with a driving-status bit of 0 gives 7
		// whatever the two activity bits are, and only after that is the slot bit considered. For
		// example "01", c "0", p "1" gives 7, while "01", c "0", p "0" gives 3.
		if( etatConduite.equals("0") && etatCarte.equals("1") )
		{
			return 7;
		}
		else if( etatCarte.equals("0") && etatConduite.equals("1") && lecteur.equals("1") )
		{
			if( value.equals("00") )
				return 4;
			else
				return 5;
		}
		else
		{
			if( value.equals("00") )
			{
				return 4;
			}
			else if( value.equals("01") )
			{
				return 3;
			}
			else if( value.equals("10") )
			{
				return 2;
			}
			else
			{
				return 1;
			}
		}		
	}
	
	
	/**
	 * Retourne l'heure de l'activité liée
	 * 
	 * @param binaryValue : heure en binaire
	 * 
	 * @return 	valeur entière de l'heure
	 */	
	public static int getHeure( String binaryValue )
	{
        // Throws NumberFormatException on an empty string or a character other than 0 and 1; from
        // getDetailActivite it always receives 11 bits, so the result lies between 0 and 2047.
        return Integer.parseInt(binaryValue, 2);
	}
	
	// complète la chaîne binaire à 16 caractères avec des zéros à gauche
	public static String getBinaryActivity( String octet )
	{
		// Strings already 16 characters or longer are returned unchanged, so getDetailActivite
		// relies on the two-byte value never producing more than 16 bits.
		while( octet.length() < 16 )
			octet = "0" + octet;
		return octet;
	}
	
	/**
	 * Obtenir l'offsetCard ( le début d'un fichier ) à l'intérieur du buffer
	 * 
	 * @return		la valeur du début de l'offset
	 */
	public int getOffsetFile( byte buf[], int idOffset )
	{
		int offset = 0,
		    l = 0;
		
		boolean correctionDate = false;
		
		// The bound leaves room for the 3-byte id read; a buffer shorter than 4 bytes is never
		// searched and gives -1.
		while( offset  < ( buf.length - 3 ) )
		{
			if( Fonctions.bytesToInt( buf, offset, 3 ) == idOffset) 
			{
				TimsLogger.debug( "#CP# offset " + Integer.toHexString( idOffset ) + " found at " + offset + " / 0x"+ Integer.toHexString( offset ) );
				return offset;
			}	
			
			// Record length is the 2-byte length field plus the 5-byte header, so a length field
			// of 10 moves the next header 15 bytes further on.
			l = Fonctions.bytesToInt( buf, offset+3, 2 ) + 5;

			TimsLogger.verbose( "#CP# offset found : " + Integer.toHexString( Fonctions.bytesToInt( buf,  offset, 3 ) ) + " at " + offset + " / "+"0x"+Integer.toHexString( offset ) + " (" +l+ ")" );
			// Only a length field that reads as -6 produces -1 here. The first such record makes
			// the walk advance by 2 bytes and sets the flag; a second one immediately after it
			// ends the search with -1, and any normal record in between clears the flag.
			if( l == -1 )
			{
				if( correctionDate )
				{
					TimsLogger.verbose( "#CP# offset : date correction ever done " + offset +" (" +l +  ")" );
					return -1;
				}
				else
				{
					TimsLogger.verbose( "#CP# offset : date correction at " + offset + " (" +l+  ")" );
					l = 2; // date wrong, + 2 offset
					correctionDate = true;
				}
			}
			else
			{
				correctionDate = false;
			}
			
			offset = offset + l;
		}
		
		return -1;
	}
	
	/**
	 * Obtenir la taille d'un fichier élémentaire, en-tête compris, à partir de son identifiant
	 * 
	 * @return		la taille du fichier, ou -1 s'il est inconnu
	 */
	public int getEFSize( int idOffset )
	{
		int toReturn = -1;
		String sOffset = Integer.toHexString( idOffset );
		
		while( sOffset.length() < 6 )
			sOffset = "0" + sOffset;

		if( sOffset.endsWith("01") )
		{
			toReturn = sizeOfSignatureG1 + OFFSET_SIZE;
		}
		else if( sOffset.endsWith("03") )
		{
			toReturn = sizeOfSignatureG2 + OFFSET_SIZE;
		}
		else
		{
			// A last byte of "00" means generation 1, and any other suffix is treated as
			// generation 2. Entries with type 0 (ICC, IC) match either generation, and entries
			// with type 3 (generation 2 version 2) match generation 2.
			int dfTachograph = sOffset.substring(4, 6).equals("00") ? 1:2;
			
			// The loop does not stop on a match, so when several entries fit, the last one in list
			// order sets the size; -1 remains when none fits.
			for( ElementaryFile ef:getDownloadList() )
				if( ef.getFileID().equalsIgnoreCase( sOffset.substring(0, 4) ) && ( ef.getDfTachoType() == 0 || dfTachograph == ef.getDfTachoType() || ( dfTachograph == 2 && ef.getDfTachoType() == 3 ) ) )
					toReturn = ef.getSize() + 5;
		}
		
		return toReturn;
	}
	
	/**
	 * Retourne l'activité sous forme Objet
	 * 
	 * @param activite : variable contenant les deux octets décrivant l'activité
	 * 
	 * @return 	objet ChangementActivité
	 */	
	public static ChangementActivite getDetailActivite( byte[] activite, Date day, String source, String sourceName )
	{
		int tmpInt = Fonctions.bytesToInt( activite, 0, 2 );
		// toBinaryString drops leading zeros, so the padding below is needed for the fixed
		// substring positions to hit the right bits.
		String binaryActivite = Integer.toBinaryString( tmpInt );
		binaryActivite = getBinaryActivity( binaryActivite );
				
		String s = binaryActivite.substring( 0, 1 ); 
		String c = binaryActivite.substring( 1, 2 ); 
		String p = binaryActivite.substring( 2, 3 ); 
		String a = binaryActivite.substring( 3, 5 ); 
		String t = binaryActivite.substring( 5, 16 );
		String lecteur = 	getLecteur( s );
		String conduite = 	getEtatConduite( c, p );
		String carte = 		getEtatCarte( p );
		// Argument order differs from the field order: activity bits, then driving status, card
		// status and slot.
		int typeActivite = 	getActivite( a, c, p, s );
		int heure = 		getHeure( t );
		
		ChangementActivite retour = new ChangementActivite( typeActivite, day, heure, lecteur, conduite, carte, source, sourceName );
		// Prints the decoded object as a side effect of every decode.
		retour.affiche();
		
		return retour;
	}
	
	
	/*
	 * EventData
	 */
	public void setNumberOfEventsData( int dfTachograph, int numberOfEventsPerType )
	{
		// Worked case for generation 1: 12 events per type gives 12 * 6 * 24 = 1728 bytes (0x6C0)
		// and a static size of 1733. Any type other than 1 uses 11 event types, so generation 2
		// with 12 per type gives 3168 bytes.
		int tailleEventsData = numberOfEventsPerType * ( dfTachograph == CARD_GENERATION_1 ? sizeOfEventRecords:sizeOfEventRecordsG2 ) * sizeOfEvent ;
		
		setSize( "0502", dfTachograph, tailleEventsData );
		
		TimsLogger.verbose( "#DCP.setNumberOfEventsData# " + numberOfEventsPerType+" => "+  tailleEventsData + " (" +sizeOfEventsData+ ")" );
		sizeOfEventsData = tailleEventsData + 5;
	}
	
	
	/*
	 * FaultData
	 */	
	public void setNumberOfFaultsData( int dfTachograph, int numberOfFaultsPerType )
	{
		// Two fault groups of numberOfFaultsPerType records each: 24 per type gives 2 * 24 * 24 =
		// 1152 bytes (0x480), stored statically as 1157. The generation does not affect the size.
		int tailleFaultsData = 2 * ( numberOfFaultsPerType * sizeOfFault );
		
		setSize( "0503", dfTachograph, tailleFaultsData );
		
		TimsLogger.verbose( "#DCP.setNumberOfFaultsData# " + numberOfFaultsPerType +" => "+  tailleFaultsData + " (" +sizeOfFaultsData+ ")" );
		sizeOfFaultsData = tailleFaultsData + 5;
	}
	
	
	/*
	 * ActiviteData
	 */	
	public void setActiviteStructureLength( int dfTachograph, int activityStructureLength )
	{
		// Four bytes are added to the cyclic activity length, so 13776 gives 13780 (0x35D4) and a
		// static 13785.
		int tailleDriverActivityData = activityStructureLength + 2 + 2;
		
		setSize( "0504", dfTachograph, tailleDriverActivityData ); // 0504
		
		TimsLogger.verbose( "#DCP.setActiviteStructureLength# " + activityStructureLength +" => "+  tailleDriverActivityData + " (" +sizeOfDriverActivityData+ ")" );
		sizeOfDriverActivityData = tailleDriverActivityData + 5;
	}
	
	
	/*
	 * VehicleData
	 */	
	public void setNumberOfVehicleRecords( int dfTachograph, int numberOfCardVehicleRecords )
	{
		// Two bytes are added to the records, which take 31 bytes each on generation 1 and 48
		// otherwise; 200 records on generation 1 give 6202 bytes (0x183A).
		int tailleVehiclesUsedData = numberOfCardVehicleRecords * ( dfTachograph == CARD_GENERATION_1 ? sizeOfVehicleUsedG1:sizeOfVehicleUsedG2 ) + 2;
		
		
		setSize( "0505", dfTachograph, tailleVehiclesUsedData );
		
		TimsLogger.verbose( "#DCP.setNumberOfVehicleRecords# " + numberOfCardVehicleRecords +" => "+  tailleVehiclesUsedData + " (" +sizeOfVehiclesUsedData+ ")" );
		sizeOfVehiclesUsedData = tailleVehiclesUsedData + 5;
	}
	
	
	/*
	 * PlaceData
	 */	
	public void setNumberOfPlaceRecords( int dfTachograph, int numberOfCardPlaceRecords )
	{
		// Generation 1 adds 1 byte to the 10-byte records, while every other type adds 2 to
		// 21-byte records; 112 records on generation 1 give 1121 bytes (0x461).
		int taillePlacesData = dfTachograph == CARD_GENERATION_1 ?  numberOfCardPlaceRecords * sizeOfPlaceG1 + 1:numberOfCardPlaceRecords * sizeOfPlaceG2 + 2;
		
		setSize( "0506", dfTachograph, taillePlacesData );
		
		TimsLogger.verbose( "#DCP.setNumberOfPlaceRecords# " + numberOfCardPlaceRecords +" => "+  taillePlacesData + " (" +sizeOfPlacesData+ ")" );
		sizeOfPlacesData = taillePlacesData + 5;
	}
		
	
	/**
	 * Only generation 2 is resized here; a generation 1 call returns at once and leaves both the
	 * list entry and sizeOfSpecificConditions as they were.
	 */
	public void setNumberOfSpecificConditionRecords( int dfTachograph, int numberOfSpecificConditionRecords )
	{
		if( dfTachograph != CARD_GENERATION_2 )
			return;
		
		int newSize = numberOfSpecificConditionRecords * sizeOfSpecificCondition + 2;
		
		setSize( "0522", dfTachograph, newSize );
		
		TimsLogger.verbose( "#DCP.setNumberOfSpecificConditionRecords# " + numberOfSpecificConditionRecords +" => "+  newSize + " (" +sizeOfSpecificConditions+ ")" );
		sizeOfSpecificConditions = newSize + 5;
	}
	
	/**
	 * Generation 2 only: 10 bytes per vehicle unit record plus 2, and the static size adds the
	 * 5-byte header to that.
	 */
	public void setNumberOfVehicleUnitUsedRecords( int dfTachograph, int numberOfVehicleUnitUsedRecords )
	{
		if( dfTachograph != CARD_GENERATION_2 )
			return;
		
		int newSize = numberOfVehicleUnitUsedRecords * sizeOfVehicleUnitUsed + 2;
		
		setSize( "0523", dfTachograph, newSize );
		
		TimsLogger.verbose( "#DCP.setNumberOfVehicleUnitUsed# " + numberOfVehicleUnitUsedRecords +" => "+  newSize + " (" +sizeOfVehicleUnitUsedData+ ")" );
		sizeOfVehicleUnitUsedData = newSize + 5;
	}
	
	/**
	 * Generation 2 only: 15 bytes per GNSS record plus 2, and the static size adds the 5-byte
	 * header to that.
	 */
	public void setNumberOfGNSSRecords( int dfTachograph, int numberOfGNSSRecords )
	{
		if( dfTachograph != CARD_GENERATION_2 )
			return;
		
		int newSize = numberOfGNSSRecords * sizeOfGNSSG2 + 2;
		
		setSize( "0524", dfTachograph, newSize );
		
		TimsLogger.verbose( "#DCP.setNumberOfGNSSRecords# " + numberOfGNSSRecords +" => "+  newSize + " (" +sizeOfGNSSData+ ")" );
		sizeOfGNSSData = newSize + 5;
	}	
	
	/**
	 * These setters target the entries listed under type 3 (generation 2 version 2), and also
	 * update the static size.
	 */
	public void setNumberOfPlacesAuthenticationRecords( int numberOf )
	{
		// The list entry gets records * 5 + 2 while the static field gets records * 5 + 5, and the
		// logged figure is the bare records * 5.
		setSize( "0526", 3, numberOf * sizeOfPlacesAuthentication + 2 );
		TimsLogger.verbose( "#DCP.setNumberOfPlacesAuthenticationRecords# " + numberOf +" => "+  numberOf * sizeOfPlacesAuthentication + " (" +sizeOfPlacesAuthenticationData+ ")" );
		sizeOfPlacesAuthenticationData = numberOf * sizeOfPlacesAuthentication + 5;				
	}
	
	public void setNumberOfGNSSAuthenticationRecords( int numberOf )
	{
		setSize( "0527", 3, numberOf * sizeOfGNSSAuthentication + 2 );
		TimsLogger.verbose( "#DCP.setNumberOfGNSSAuthenticationRecords# " + numberOf +" => "+  numberOf * sizeOfGNSSAuthentication + " (" +sizeOfGNSSAuthenticationData+ ")" );
		sizeOfGNSSAuthenticationData = numberOf * sizeOfGNSSAuthentication + 5;				
	}
	
	public void setNumberOfCrossingBordersRecords( int numberOf )
	{
		// For example 1120 crossings give 1120 * 17 + 2 = 19042 bytes (0x4A62) in the list entry
		// and 19045 in sizeOfBorderCrossingData.
		setSize( "0528", 3, numberOf * sizeOfBorderCrossing + 2 );
		TimsLogger.verbose( "#DCP.setNumberOfCrossingBordersRecords# " + numberOf +" => "+  numberOf * sizeOfBorderCrossing + " (" +sizeOfBorderCrossingData+ ")" );
		sizeOfBorderCrossingData = numberOf * sizeOfBorderCrossing + 5;				
	}

	public void setNumberOfLoadUnloadOperationsRecords( int numberOf )
	{
		setSize( "0529", 3, numberOf * sizeOfLoadUnloadOperation + 2 );
		TimsLogger.verbose( "#DCP.setNumberOfLoadUnloadOperationsRecords# " + numberOf +" => "+  numberOf * sizeOfLoadUnloadOperation + " (" +sizeOfLoadUnloadOperationData+ ")" );
		sizeOfLoadUnloadOperationData = numberOf * sizeOfLoadUnloadOperation + 5;				
	}	
	
	public void setNumberOfLoadTypeEntriesRecords( int numberOf )
	{
		setSize( "0530", 3, numberOf * sizeOfLoadTypeEntry + 2 );
		TimsLogger.verbose( "#DCP.setNumberOfLoadTypeEntriesRecords# " + numberOf +" => "+  numberOf * sizeOfLoadTypeEntry + " (" +sizeOfLoadTypeEntryData+ ")" );
		sizeOfLoadTypeEntryData = numberOf * sizeOfLoadTypeEntry + 5;				
	}
	
	
	/**
	 * Returns the names in Transport.savePath accepted by a GenericFileFilter for ".C1B", the same
	 * extension extractFileName produces; File.list returns null when that path is not a readable
	 * directory.
	 */
	public static String[] getFailedCard()
	{
		File pathSave = new File( Transport.savePath );

		return pathSave.list( new GenericFileFilter( ".C1B" ) );
	}
	
	
	/**
	 * A null date is replaced by the current time, and the date is formatted as yyMMddHHmm before
	 * being appended to the name.
	 */
	public String extractFileName( byte fileBuffer[], Date dlDate ) throws Exception 
	{
		return extractFileName( fileBuffer, ConversionTime.dateToString( dlDate == null ? new Date() : dlDate, "yyMMddHHmm" ) );
	}

	public String extractFileName( byte fileBuffer[], String parsedDate ) throws Exception 
	{
		String result = "-1";
		// Looks up the generation 1 Identification record and skips its 5-byte header, so the
		// country byte and card number are read from the start of its data.
		int offset =  getOffsetFile( fileBuffer, DriverCardProperty.idIdentificationG1 ) + DriverCardProperty.OFFSET_SIZE;
		
		// Country card
		int tmpInt = Fonctions.bytesToInt( fileBuffer, offset, 1);
		// A country code beyond the Pays.LIBELLE table falls back to its first row, so an unknown
		// code still yields a name rather than an index error.
		if( Pays.LIBELLE.length <= tmpInt )
		{
			result = Pays.LIBELLE[0][0];
		}
		else
		{
			result = Pays.LIBELLE[tmpInt][0];
		}
		offset++;
		
		// card Number
		byte[] cardNumber = new byte[ 14 ];
		// Copies the 14 bytes that follow the country byte; a buffer that ends before them throws
		// ArrayIndexOutOfBoundsException.
		for( int i=0;i<cardNumber.length;i++ )
		{
			cardNumber[i] = fileBuffer[offset+i];
		}
		
		// The bytes are decoded with the platform default charset and trimmed, so padding spaces
		// vanish; the name is country label, card number, date, then ".C1B".
		result += new String( cardNumber ).trim() + parsedDate + ".C1B";
		
		return result;
	}	
	
	/**
	 * verifie si le fichier buf est coherent
	 * 
	 * @param buf
	 * @return true si tous les identifiants de fichiers sont connus
	 */
	public boolean checkFile( byte buf[] )
	{
			int offset = 0,
			    l = 0,
			    offsetId 		= 0; // identifiant du fichier à l'offset courant
			
			boolean correctionDate = false;
			
			while( offset  < ( buf.length - 3 ) )
			{
				offsetId = Fonctions.bytesToInt( buf, offset, 3 );
				l = Fonctions.bytesToInt( buf, offset+3, 2 ) + 5;
				TimsLogger.verbose( "#CP# offset found : " + Integer.toHexString( offsetId ) + " at " + offset + " / "+"0x"+Integer.toHexString( offset ) + " (" +l+ ")" );
				if( l == -1 )
				{
					if( correctionDate )
					{
						TimsLogger.verbose( "#CP# offset : date correction ever done " + offset +" (" +l +  ")" );
						return false;
					}
					else
					{
						TimsLogger.verbose( "#CP# offset : date correction at " + offset + " (" +l+  ")" );
						l = 2; // date wrong, + 2 offset
						correctionDate = true;
					}
				}
				else
				{
					correctionDate = false;
				}
				
				// The id is checked after the length step, so a record that triggered the 2-byte
				// skip is still required to have a known id.
				if( !checkId( offsetId ) )
					return false;
				
				offset = offset + l;
			}
		return true;
	}	
	
	/**
	 * The id is padded to at least 4 hex digits and compared case-sensitively with the ids in the
	 * list. It is also padded to 6 hex digits and its first 4 digits are compared ignoring case,
	 * so a full record id such as 0x52000 gives "0520". For example, 0x0002 gives "0002" and matches ICC.
	 */
	private boolean checkId( int id )
	{
		// Because only the first four of six hex digits are compared, the trailing generation or
		// signature byte is ignored; 0x50203, for example, passes as "0502".
		String hexId = null;
		
		for( ElementaryFile ef : getDownloadList() )
		{		
			hexId = Integer.toHexString( id );
			while( hexId.length() < 4 )
				hexId = "0" + hexId;
			String fullId = hexId;
			while( fullId.length() < 6 )
				fullId = "0" + fullId;
						
			if( ef.getFileID().equals( hexId ) || ef.getFileID().equalsIgnoreCase( fullId.substring( 0, 4 ) ) )
				return true;
		}
		return false;
	}
}
