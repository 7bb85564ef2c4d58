package transpo.system.uev.comm;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Pays;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import transpo.system.TimsLogger;
import transpo.system.jsmartcard.DriverCardSaving;
import transpo.system.uev.VuFileParserG2;
import transpo.system.uev.object.IdentificationInfo;
import transpo.system.ui.viewable.ProgressView;
import transpo.system.util.Fonctions;

/**
 * Classe permettant d'acceder physiquement à l'UEV grâce au
 * protocole UEV sur RS232.
 */
public class UEVAcquisition {
	
	/**
	 * The dedicated connection to the UEV.
	 */
	private UEVConnection uevConnection = null;
	
	/**
	 * Used to help construct a UEV .V1B file.
	 */
	private UevStructure tableFichier = new UevStructure();
	
	/**
	 * Remonte des informations sur la progression et l'etat du téléchargement
	 */
	private ProgressView progressView = null;
	
	/**
	 * Set this field to decide where we want to store our Driver Card File
	 */
	private String driverCardFilePath = "temp.C1B";
	
	/**
	 * Set this field to decide where we want to store our UEV File
	 */
	private String uevFilePath = "temp.V1B";
	
	/**
	 * this option force the tims to download only what is needed and not the due time
	 */
	private boolean fromLast = true;		
	
	/**
	 * Construit une liaison série à partir du protocole WINDOWS
	 * pour construire la connection UEV-TIMS.
	 */
	public UEVAcquisition() {
		// Every acquisition uses a new connection over the Windows serial connector; there is no
		// way to inject another connector.
		this.uevConnection = new UEVConnection(new WindowsRS232Connector());
	}
	
	/**
	 * Defini la vue de remontée des informations
	 * @param v
	 */
	public void setProgressView(ProgressView v){
		progressView = v;
	}	
	
	/**
	 * Télécharge les données de l'UEV et, si une carte conducteur est présente, celles de la carte.
	 * 
	 * @return SUCCESS, un code d'erreur, ou -1 si la connexion n'a pas pu être établie
	 */
	public int process(){
	
		try {			
			int toReturn = BasicUEVConnection.SUCCESS;			
			
			// informons la vue !!!
			if (progressView!=null){
				progressView.setVisible(true);
				progressView.setMinimum(0);
				progressView.setText("initialisation");				
			}
			
			File file = new File(uevFilePath);
			// The .V1B output is opened before any connection attempt, so a file is created even
			// when the device does not answer.
			OutputStream os = new FileOutputStream(file);
			boolean driverCard = false;
			
			String finalName = "";
			
			SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmm"); 
			String dd = null;
											
			// Etabli la connection UEV-TIMS & Download request			
			if ( 
				(uevConnection.etablishConnexion() == BasicUEVConnection.SUCCESS) // Etabli une connexion TIMS-UEV
				&& (uevConnection.openDiagnosticSession() == BasicUEVConnection.SUCCESS) // Demande de diagnostic avant de downloader
				&& (uevConnection.downloadRequest() == BasicUEVConnection.SUCCESS) // Demande de download
				){				
				
				
				// The first table only lists the fixed reads; the 3621/01 answers later rebuild
				// arrayRead with the real date range, so the loop bound is re-read on every pass.
				tableFichier.makeFirstTable();
				
				// File C1B
				File c1b = new File(driverCardFilePath);
				OutputStream c1bOS = new FileOutputStream(c1b);
																
				// informons la vue !!!															
				if (progressView!=null){
					// The maximum comes from the first table; when the table is rebuilt mid-loop,
					// the progress count no longer matches this maximum.
					progressView.setMaximum(tableFichier.arrayRead.length);
				}
				
				// The identification buffer starts with the SAP/service header so that the parser
				// receives a complete block; the 3621 answers are appended to it.
				String identificationFile = Fonctions.parseString("7621");
					
				// Main loop
				for (int trameNb = 0; trameNb < tableFichier.arrayRead.length; trameNb++) {
																				
					// informons la vue !!!		
					if (progressView!=null){
						progressView.incrementValue(1);
					}					
					if (progressView!=null){
						progressView.setText("lecture "+tableFichier.arrayRead[trameNb]);
					}
					
					int trameCount = 1;
					TimsLogger.verbose("readUev() select trame = " + tableFichier.arrayRead[trameNb] + " part " + trameCount);						
					int response = this.uevConnection.sendCommand(tableFichier.arrayRead[trameNb]);
					// DATA_UNAVAILABLE is not fatal: the block is skipped and the loop goes on to
					// the next request.
					if (response == BasicUEVConnection.SUCCESS || response == BasicUEVConnection.DATA_UNAVAILABLE) {
																
						if (response != BasicUEVConnection.DATA_UNAVAILABLE) {
					
							String buffer = this.uevConnection.getLastResponse();
							// supprime l'en-tête de la réponse (numero du block envoyé pour une trame complète)
							String receivedDate = buffer.substring( buffer.length() >=  255 ?   4   :	2 );							
							// Each block written to the .V1B file starts with the SAP prefix and
							// the two-digit request type taken from the command, for example
							// "3621" gives "21".
							String toWrite = Fonctions.parseString(EUV_SAP_ID)
	  						+ Fonctions.parseString(tableFichier.arrayRead[trameNb].substring(2, 4))
	  						+ receivedDate;

							if (tableFichier.arrayRead[trameNb].equals("3621"))
								identificationFile += receivedDate;
							
							TimsLogger.verbose("#UEVAcquisition.readUev()# on ecrit dans le fichier " + Fonctions.parseAscii(toWrite));
							TimsLogger.verbose("#UEVAcquisition.readUev()# length " + toWrite.length() + " " + toWrite.getBytes().length );
							os.write(toWrite.getBytes(StandardCharsets.ISO_8859_1));
														
							// we have to check if we have not a partial frame...
							while (uevConnection.getLastResponse().length() >= 255) {
				
								
								// informons la vue !!!
								if (progressView!=null){
									progressView.setText("lecture " + tableFichier.arrayRead[trameNb] + " part " + trameCount);
								}								
								
								trameCount++;
								TimsLogger.verbose("readUev() select trame = " + tableFichier.arrayRead[trameNb] + " part " + trameCount);
								// The part number is zero-padded to four hex digits, so part 2
								// gives receipt "83760002".
								String receipt = Integer.toHexString(trameCount);
								while (receipt.length() != 4) {
									receipt = "0" + receipt;
								}
								
								receipt = "8376" + receipt;
																
								response = uevConnection.sendCommand(receipt);
								// An error while fetching a part only leaves this inner loop; the
								// outer loop still goes on to the next request with toReturn set
								// to the error.
								if (response != BasicUEVConnection.SUCCESS && response != BasicUEVConnection.DATA_UNAVAILABLE){
									TimsLogger.warn("readUev() return error " + response);
									toReturn = response;
									break;
								}else if (response == BasicUEVConnection.DATA_UNAVAILABLE){
									TimsLogger.warn("readUev() DATA_UNAVAILABLE");
								}else{									
									buffer = uevConnection.getLastResponse();
									String part = tableFichier.arrayRead[trameNb].substring(2, 4);
									if (part.equalsIgnoreCase("01") && trameCount == 2) {
										// The offsets used here (158, 160..173, 173..189) assume
										// the second part of the type-01 answer; the date fields
										// are seconds since the epoch, hence the multiplication by
										// 1000.
										int cardIssuingMemberState = UevProperty.bytesToInt(buffer.getBytes(StandardCharsets.ISO_8859_1), 158, 1);
										String pays = Pays.LIBELLE[cardIssuingMemberState][0];
										TimsLogger.verbose("readUev() code pays = " + cardIssuingMemberState + " (" + pays + ")");
										String immat = buffer.substring(160, 173);
										TimsLogger.verbose("readUev() immat = " + immat);
										
										byte[] byteBuffer = buffer.getBytes(StandardCharsets.ISO_8859_1);
										int dateInt = 0;
										dateInt = Fonctions.bytesToInt(byteBuffer, 173, 4 );
										Date dateNow =  new Date( dateInt * 1000L );
										dateInt = Fonctions.bytesToInt(byteBuffer, 177, 4 );
										Date dateMin =  new Date( dateInt * 1000L );
										dateInt = Fonctions.bytesToInt(byteBuffer, 181, 4 );
										Date dateMax =  new Date( dateInt * 1000L );
										dateInt = Fonctions.bytesToInt(byteBuffer, 186, 4 );
										Date lastDl =  new Date( dateInt * 1000L );
																																							
										dd = formatter.format(dateNow);										
										
										finalName = pays + immat + dd+".V1B"; 
										
										// fromLast limits the new table to the time since the last
										// download; otherwise it covers everything since the
										// oldest downloadable day.
										if (fromLast){
											tableFichier.makeTable(lastDl.getTime(),(new Date()).getTime());
										}else{
											tableFichier.makeTable(dateMin.getTime(),(new Date()).getTime());
										}
										
										// on verifie si la carte est presente
										int slotStatus = buffer.charAt(185);
										if ((slotStatus & 0x0F) == 0x01 || (slotStatus & 0xF0) == 0x10) {
											driverCard = true;
										}else{
											TimsLogger.debug("Carte out");
										}
									}
									
									// Create the identification part here
									if (part.equalsIgnoreCase("21")) {							
										identificationFile += buffer.substring(4);
									}									
									
									// Type-06 parts are also copied to the driver card file; they
									// are still written to the .V1B file below.
									if ( tableFichier.arrayRead[trameNb].substring(2, 4).equalsIgnoreCase("06") ){
										toWrite = buffer.substring(4);
										c1bOS.write(toWrite.getBytes(StandardCharsets.ISO_8859_1));
										c1bOS.flush();
									}
									
									toWrite = buffer.substring(4);							
									TimsLogger.verbose("#UEVAcquisition.readUev()# on ecrit dans le fichier " + Fonctions.parseAscii(toWrite));
									os.write(toWrite.getBytes(StandardCharsets.ISO_8859_1));
								}																									
						
							}
							TimsLogger.verbose("#UEVAcquisition.readUev()# fin de réponse pour le fichier " + 
									tableFichier.arrayRead[trameNb]);
							
							if ( tableFichier.arrayRead[trameNb].equals("3621") ){							
								
								TimsLogger.debug("#UEVAcquisition.readUev()# on lit l'identification et on construit le tableau");
								IdentificationInfo info = VuFileParserG2.parseIdentification(identificationFile.getBytes(StandardCharsets.ISO_8859_1));
								TimsLogger.debug("#UEVAcquisition.readUev()# "+info.getVehicleRegistrationIdentification().toString()+
										" <> "+info.getVuDownloadActivityData()+
										" <> "+info.getVuDownloadablePeriod().getMinDownloadableTime()+
										" <> "+info.getVuDownloadablePeriod().getMaxDownloadableTime());
								

								long begin = info.getVuDownloadActivityData().getDownloadTime().getTime();
								// The start never goes before the oldest downloadable time, and
								// always equals it when fromLast is off.
								if(!fromLast || (begin < info.getVuDownloadablePeriod().getMinDownloadableTime().getTime())){
									begin = info.getVuDownloadablePeriod().getMinDownloadableTime().getTime();
								}
								TimsLogger.debug("#UEVAcquisition.readUev()# construct table from "+ConversionTime.getDate(begin/1000));
								
								tableFichier.makeTable(begin,(new Date()).getTime());
								
								if (info.getCardSlotStatus().isDriverCardInserted()){
									driverCard = true;
								}
								
								String vrn = info.getVehicleRegistrationIdentification().getVehicleRegistrationNumber();
																
								// The registration number is padded with '_' to 13 characters so
								// that the file names have a fixed width.
								while (vrn.length()<13){
									vrn = vrn+"_";
								}
								
								String date = formatter.format(info.getCurrentDateTime());
								dd = date;
								
								finalName = vrn + date+".V1B"; 
							}
					
						} else {
							TimsLogger.warn("readUev() DATA_UNAVAILABLE");
						}
						
					}else{
						TimsLogger.warn("readUev() return error " + response);
						toReturn = response;
						break;
					}
		
				}
				
				// En fin, on ferme la connexions
																
				c1bOS.close();
				
				// informons la vue !!!							
				if (progressView!=null){
					progressView.setText("fermeture de la connexion");
				}				
				
				// Ferme la communication suite au téléchargement				
				if (uevConnection.endOfDownload() == BasicUEVConnection.ERROR) return BasicUEVConnection.ERROR; // end of download				
				if (uevConnection.endOfCommunication() == BasicUEVConnection.ERROR) return BasicUEVConnection.ERROR; //end of communication
				os.flush();							
				os.close();
				
				
				// The temporary file keeps its name unless a 01 or 3621 answer supplied the
				// vehicle name.
				if (!finalName.equals("")){
					TimsLogger.debug("renameTo " + finalName);
					file.renameTo(new File(finalName));					
				}
				
				if (driverCard){
					File toRename = new File(driverCardFilePath);
					DriverCardSaving dcs = new DriverCardSaving(toRename);
					// dd is set by the type-01 path or, when only 3621 was read, by the
					// identification path.
					String finalCardName = dcs.getMemberState() + dcs.getCardNumber() + dd + ".C1B";
					toRename.renameTo(new File(finalCardName));																		
				}
				
				return toReturn;				
																					
			} else{								
				// -1 covers a failure in any of the three opening steps, whatever code they
				// returned.
				os.close();
				return -1;								
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
			return BasicUEVConnection.ERROR;
			
		}
		
	}	
	
    /**
     * Préfixe SAP des blocs écrits dans le fichier de l'uev
     */    
    private static final String EUV_SAP_ID = "76";
}
