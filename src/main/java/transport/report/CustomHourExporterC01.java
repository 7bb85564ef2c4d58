/*
 * Builds a monthly hours export for each driver over the period from begin to end, and emits it
 * twice: as rows of a generated report and as fixed-width lines in heures.txt. The constructor
 * resolves the destination directory and ties a custom report, its columns and a DJGenerator
 * together. process() loads services, day links and expenses once per agency, then walks each
 * driver of that agency day by day. It consumes those lists from the front, so it relies on them
 * being grouped by driver in the order of drivers, and sorted by date within a driver. Each
 * complete driver then yields one map row and one line through writeFile.
 */
package transport.report;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.CustomReport;
import fr.bradevio.data.bdd.CustomReportColumn;
import fr.bradevio.data.bdd.DriverExpenses;
import fr.bradevio.data.bdd.ExpensesType;
import fr.bradevio.data.bdd.GlobalCalendarDay;
import fr.bradevio.data.bdd.JourType;
import fr.bradevio.data.bdd.LienJourConducteur;
import fr.bradevio.data.bdd.Region;
import fr.bradevio.data.bdd.Service;
import fr.bradevio.data.bdd.TypeContrat;
import fr.bradevio.exception.DayTypeNotFoundException;
import fr.bradevio.exception.TypeContratNotFoundException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.SwingUtilities;

import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

import transport.report.generator.DJGenerator;

public class CustomHourExporterC01 extends DynamicGeneric
{
	/**
	 * Joined to destinationPath with the platform separator when process opens the output file.
	 */
	public final static String EXPORT_FILE = "heures.txt";
	/**
	 * Selects how format renders a value: TIME treats the amount as minutes and shows hours, COUNT
	 * shows the raw number.
	 */
	private final static int TIME = 0,
							COUNT = 1;
	/**
	 * Opened in process, written once per complete driver by writeFile, and closed only after
	 * every agency has been generated.
	 */
	private PrintWriter file = null;
	/**
	 * Three decimals with '.' as separator whatever the default locale, so the export text does
	 * not change with the machine's language settings.
	 */
	private DecimalFormat df = null;
	private String destinationPath = null;
	/**
	 * Report rows for the agency being processed; rebuilt at the start of each agency and cleared
	 * after loadReport has taken them.
	 */
	private Collection<Map<String,?>> data = null;
	private Vector<Region> regions = null;
	
	/**
	 * The system property export_default_path is used only when it is non-empty and names an
	 * existing path; otherwise the user is asked for one through MasterReport.GetFile.
	 */
	public CustomHourExporterC01()
	{
		destinationPath = System.getProperty("export_default_path");
		
		if (destinationPath == null || destinationPath.equals("")
				|| !new File(destinationPath).exists())
		{
			MasterReport.GetFile tmp = new MasterReport.GetFile("heures.txt");
			// The chooser must run on the Swing event thread; invokeAndWait blocks the caller
			// until the choice is made, so getCheminSave below reads a settled value.
			if (SwingUtilities.isEventDispatchThread()) tmp.run();
			else
			{
				try
				{
					SwingUtilities.invokeAndWait(tmp);
				}
				catch (Exception ex)
				{
					// On failure the trace is printed and getCheminSave is still read below,
					// whatever it then holds.
					ex.printStackTrace();
				}
			}
			destinationPath = tmp.getCheminSave();
		}
		
		// Example: 135 minutes divided by 60 gives 2.25, which this pattern renders as "2.250"; 0
		// renders as "0.000".
		df = new DecimalFormat("##0.000");
		DecimalFormatSymbols symbols = df.getDecimalFormatSymbols();
		symbols.setDecimalSeparator('.');
		df.setDecimalFormatSymbols(symbols);
		
		// The report gets the columns from getColumn, whose names must match the keys put into
		// each row map in process.
		CustomReport cr = getCR();
		
		super.setCustomReport(cr);
		super.setGenerator(new DJGenerator());
		super.getGenerator().setReport(cr);
	}
	
	public void process() throws Exception
	{
		regions = Region.loadList(0);
		
		// The report title parameter is the custom report name, "Export heures" from getCR.
		userParameters.put("TITLE", super.getCustomReport().getName());
		
		super.getGenerator().prebuild();
		
		//Pour la liste des heures, c'est un fichier exporté pour traitement
		try
		{
			// FileWriter with append false truncates any previous heures.txt; if opening fails,
			// process returns before any driver is read.
			this.file = new PrintWriter(new BufferedWriter(new FileWriter(destinationPath+File.separator+EXPORT_FILE, false)));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return;
		}

		// The bar's maximum counts every selected driver; each driver of the current agency
		// advances it by one.
		pb.getBar().setMaximum(drivers.size());
		pb.getBar().setMinimum(0);
		
		for (Agence currentAgency : agencies)
		{
			// toProcess only feeds the count in the log line below; the driver loop iterates
			// drivers.
			Vector<Conducteur> toProcess = (drivers.size()==1 ? drivers : Conducteur.loadListWithArchive(currentAgency.getCleAgence()));
			data = new ArrayList<Map<String,?>>();
			
			// These three lists are shrunk destructively while the driver loop runs: each driver
			// removes its own entries from the head, leaving the next driver's entries in front.
			Vector<Service> tmpS = Service.getService(currentAgency.getCleAgence(), drivers , begin , end); //Services de toute l'agence
			Vector<LienJourConducteur> tmpL = LienJourConducteur.loadList(currentAgency.getCleAgence(), drivers, begin, end); //Jours travaillés
			Vector<DriverExpenses> tmpE = DriverExpenses.loadList(currentAgency.getCleAgence(), drivers, begin, end);
			
			TimsLogger.info("#CustomHourExporter.process()# "+tmpS.size()+" services, "+tmpL.size()+" jours, "+tmpE.size()+" frais, "
					+drivers.size()+" conducteurs ("+toProcess.size()+" avec archive)");
			
			// Declared outside the driver loop, so a driver whose contract lookup fails keeps the
			// previous driver's contract and day length.
			TypeContrat currentContract = null;
			int defaultDayLength = 0;
			for (int x=0 ; x<drivers.size() ; x++)
			{
				// Drivers of other agencies skip the computation, but the else branch still drops
				// their entries from the list heads.
				if (drivers.get(x).getCleAgence() == currentAgency.getCleAgence())
				{
					int	workedTime = 0, //Temps de service en minutes
						workedDay = 0,  //Nombre de services effectués
						altPaidHour = 0, //somme en minute des heures payées
						altGenerateHSHour = 0,
						altGenerateRCHour = 0,
						altDayCount = 0, //Nombre de jours positionnés
						cumul4Night = 0, //Cumul des éléments de nuit
						driving = 0, //Conduite en minutes
						availability = 0, //disponibilité en minutes
						work = 0, //Conduite+dispos+TA+RT+RO
						range = 0, //Amplitude globale en minutes
						guarantedRange = 0, //Amplitude garantie en minutes
						cp = 0, //Nombre de jours de CP
						hs05 = 0, //ensemble du temps non travaillé réglementaire
						hs08 = 0, //Heures non payées et non décomptées (formation, arrêts)
						cumul7 = 0, //Durée des jours fériés en minutes
						jfCount = 0, //Nombre de jours fériés chômés
						rcCount = 0, //Jours de RC
						cpCount = 0,
						ha05 = 0, //CP en minutes
						cumul15 = 0, //Nombre de jours de déplacement
						cumul23 = 0, //Nombre de jours de départ avant 8h, incluant la veille
						cumul25 = 0, //Nombre de jours positionnés au midi ou au soir
						cumul26 = 0; //Nombre de jours de repas de nuit
					
					ConversionTime.getWeek(begin);
						
					// Resetting to -1 makes getAvgValue compute the average again for this driver
					// on first use.
					avgValue = -1; //Pour recalculer le nombre moyen d'heures travaillées par jour pour chaque conducteur
					Conducteur currentDriver = drivers.get(x);
					
					boolean requirements = true; // devient false s'il manque des infos dans la base

					//On récupère le type de contrat
					try
					{
						// defaultDayLength stays 0 unless contract_day_length_reference is "1",
						// and it is the length passed to getDuree for every day link.
						currentContract = TypeContrat.getTypeContrat(currentDriver.getCleTypeContrat());
						
						//Si demandé, la durée par défaut d'une journée est celle du contrat
						if (System.getProperty("contract_day_length_reference", "0").equals("1"))
							defaultDayLength = currentContract.getDailyValue();
					}
					catch (TypeContratNotFoundException ex)
					{
						requirements = false;
						TimsLogger.error("#CustomHourExporter.process# unable to retrieve contract type "+currentDriver.getCleTypeContrat());
						if (Transport.debug >= 1) ex.printStackTrace();
					}

					if (currentDriver.getMatricule() == null ||
							currentDriver.getMatricule().equals("")) requirements = false;
					
					// A driver missing a matricule or contract is still walked, so its entries are
					// consumed, but it gets no row or file line and is listed in warningList.
					if (!requirements)	{
						warningList.add(currentDriver);
					}
					
					pb.getBar().setString(currentAgency+" : "+currentDriver.getNom()+" "+currentDriver.getPrenom());
					pb.getBar().setValue(pb.getBar().getValue()+1);
					
					//Jours du calendrier global du conducteur
					Vector<GlobalCalendarDay> tmpC = null; 
					// A calendar id of 0 means no global calendar, and tmpC stays null so that
					// step is skipped each day.
					if (currentDriver.getCalendarId() != 0) 
						tmpC = GlobalCalendarDay.loadList(currentDriver.getCalendarId(), begin, end);

					// Each flag becomes false once its list head belongs to another driver, which
					// stops checking that list for the rest of this driver.
					boolean	serviceLeft = true,
							ljcLeft = true,
							expenseLeft = true;
					
					// The loop includes end itself, so a period of 1 to 31 visits 31 days.
					for (Date day = begin; day.compareTo(end) <= 0; day=ConversionTime.addDay(day, 1))
					{	//On parcourt les jours de début de mois en fin de mois
						
						//On parcourt les services, s'il y en a encore à parcourir
						if (serviceLeft && tmpS.size() != 0)
						{
							// A head owned by another driver means this driver has no services
							// left. Example: services for D1 on day 3, then D2: day 3 consumes
							// D1's service, and on day 4 the head is D2, so serviceLeft turns
							// false.
							if (tmpS.get(0).getDriverId() != currentDriver.getCleConducteur())
								serviceLeft = false;
							else if (day.equals(ConversionTime.stringToDate(tmpS.get(0).getBeginDate().substring(0, 10), "yyyy-MM-dd")))
							{
								// The first service of the day adds its amplitude to range;
								// availability and crew time both go into hs05.
								workedTime+=tmpS.get(0).getService();
								driving+=tmpS.get(0).getDriving();
								work+=tmpS.get(0).getWork();
								range+=tmpS.get(0).getAmplitude();
								cumul4Night+=tmpS.get(0).getNight();
								hs05+=tmpS.get(0).getAvailability();
								hs05+=tmpS.get(0).getCrew();
								
								workedDay++;
								// Removing the head makes the next service the candidate for the
								// same or a later day.
								tmpS.remove(0);
								
								// Every further service on the same day is absorbed, and each adds
								// to workedTime, driving, work, hs05, cumul4Night and workedDay,
								// but not to range.
								while (tmpS.size() != 0 && day.equals(ConversionTime.stringToDate(tmpS.get(0).getBeginDate().substring(0, 10), "yyyy-MM-dd"))
									&& tmpS.get(0).getDriverId() == currentDriver.getCleConducteur())
								{	//S'il y a plus d'un service par jour, on décompte à chaque fois

System.out.print("#TimeToCcmxCayon.process# 2 services sur le même jour ");
tmpS.get(0).affiche();
									
									workedTime+= tmpS.get(0).getService();
									driving+=tmpS.get(0).getDriving();
									work+=tmpS.get(0).getWork();
									hs05+=tmpS.get(0).getAvailability();
									hs05+=tmpS.get(0).getCrew();
									cumul4Night+=tmpS.get(0).getNight();
									workedDay++;

									tmpS.remove(0);
								}
							}
						}
	
						//On parcourt les absences, s'il y en a encore
						if (ljcLeft && tmpL.size() != 0)
						{
							// Every link of this driver dated today is handled in the loop below.
							// A link whose type cannot be found is still removed at the end, so
							// the loop always advances.
							if (tmpL.get(0).getCleConducteur() != currentDriver.getCleConducteur())
								ljcLeft = false;
							else while(	tmpL.size()!=0 && day.equals(tmpL.get(0).getDateJour()) && 
										tmpL.get(0).getCleConducteur()==currentDriver.getCleConducteur())
							{	//Package des jours travaillés pour une journée

								try
								{
									JourType jt = JourType.getDayType(tmpL.get(0).getCleJourType());
									// For an average-valued day type with type 2, a shorter length
									// is raised to the driver's monthly average. Example: 0 with
									// an average of 420 becomes 420.
									int length = tmpL.get(0).getDuree(defaultDayLength);
									
									if (jt.isAvgValue() && 
											tmpL.get(0).getType()==2 && 
											length < getAvgValue(currentDriver))
										length = getAvgValue(currentDriver);
									
									// A "CP" link on day-of-week value 7 is skipped entirely,
									// including altDayCount.
									if (ConversionTime.getDayOfWeek(tmpL.get(0).getDateJour(), false) == 7 && jt.getCode().equals("CP"))
									{
										TimsLogger.debug("#CustomHourExporter.process# CP le samedi, on ignore");
									}
									else
									{
										// The export code picks the bucket: 4 adds to cumul7 and
										// jfCount, 1 to ha05 and cpCount, 2 to hs05, 3 to hs08.
										// For links these apply whether or not shouldPay holds;
										// "RC" codes count into rcCount separately.
										if (jt.getExport() == 4)
										{
											jfCount++;
											cumul7+=length;
										}
										if (jt.getExport() == 1)
										{
											cpCount++;
											ha05+=length;
										}
										if (jt.getExport() == 2)
											hs05+=length;
										
										if (jt.getCode().equals("RC"))
											rcCount++;
										
										if (jt.getExport() == 3)
											hs08+=length;
										
										//Ces paramètres sont déjà géré par DayType. Si les conditions ne favorise pas le paiement, ils sont false
										if (jt.shouldPay(currentDriver, tmpL.get(0).getDateJour()))
										{
											if (jt.isPaid()) altPaidHour+= length;
											if (jt.isGenerateHS()) altGenerateHSHour+= length;
											if (jt.isGenerateRC()) altGenerateRCHour+= length;
										}
										if (tmpL.get(0).getType() == 2) altDayCount++;
									}
								}
								catch (DayTypeNotFoundException ex)
								{
									// Unknown day types are only logged at debug level here, while
									// the calendar path below logs them as warnings.
									TimsLogger.debug("type d'absence non trouvé, on ignore "+tmpL.get(0).getCleJourType());
								}
								tmpL.remove(0);
							}
						}

						//On applique les jours du calendrier global du conducteur
						if (tmpC != null)
						{
							// At most one calendar entry counts per day: the match is removed and
							// the loop breaks at once, so the index shift caused by remove is
							// never iterated over.
							for (int y=0 ; y<tmpC.size() ; y++)
							{
								if (day.equals(tmpC.get(y).getDate()))
								{
									LienJourConducteur toAdd = new LienJourConducteur();
									// A synthetic day link is built for this driver and day, so
									// the calendar entry goes through getDuree and the same type
									// checks as stored links.
									toAdd.setValues(	-1, currentDriver.getCleConducteur(), tmpC.get(y).getDayTypeId(), 0, day, 0,
														0, 2);
									
									try
									{
										JourType jt = JourType.getDayType(toAdd.getCleJourType());
										int length = toAdd.getDuree(defaultDayLength);
										
										if (jt.isAvgValue() && 
												toAdd.getType() == 2 && 
												length < getAvgValue(currentDriver))
											length = getAvgValue(currentDriver);
										
										if (ConversionTime.getDayOfWeek(toAdd.getDateJour(), false) == 7 && jt.getCode().equals("CP"))
										{
											TimsLogger.debug("#CustomHourExporter.process# CP le samedi, on ignore");
										}
										else
										{
											// Unlike stored links, calendar days add to the export
											// buckets and RC count only when shouldPay holds.
											if (jt.shouldPay(currentDriver, toAdd.getDateJour()))
											{
												if (jt.getExport() == 4)
												{
													jfCount++;
													cumul7+=length;
												}
												if (jt.getExport() == 1)
												{
													cpCount++;
													ha05+=length;
												}
												if (jt.getExport() == 2)
													hs05+=length;
												
												if (jt.getCode().equals("RC"))
													rcCount++;
												
												if (jt.getExport() == 3)
													hs08+=length;
												
												//Ces paramètres sont déjà géré par DayType. Si les conditions ne favorise pas le paiement, ils sont false
												if (jt.isPaid()) altPaidHour+= length;
												if (jt.isGenerateHS()) altGenerateHSHour+= length;
												if (jt.isGenerateRC()) altGenerateRCHour+= length;
											}
											if (toAdd.getType() == 2) altDayCount++;
										}
									}
									catch (DayTypeNotFoundException ex)
									{
										TimsLogger.warn("type d'absence non trouvé, on ignore "+toAdd.getCleJourType());
									}
									
									tmpC.remove(y);
									break;
								}
							}
						}
						
						//Semaine du lendemain pour les contrats de type de calcul 1
						if (currentContract != null && currentContract.getCalculationType() == TypeContrat.WEEKLY)
						{
							ConversionTime.getWeek(ConversionTime.addDay(day, 1));
						}
					}
	
					//Il y a des éléments de déplacement sur la feuille de temps, hors service
					while (expenseLeft)
					{
						// Expenses are read after the day loop, and every head entry of this
						// driver counts regardless of its date.
						if (tmpE.size() == 0 || tmpE.get(0).getDriverId() != currentDriver.getCleConducteur())
							expenseLeft = false;
						else
						{
							ExpensesType type = ExpensesType.getExpenses(tmpE.get(0).getExpensesId());
							
							// Export codes 1 to 4 each add one to cumul15, cumul23, cumul25 or
							// cumul26; other codes are consumed without counting.
							if (type.getExport() == 1) cumul15++;
							if (type.getExport() == 2) cumul23++;
							if (type.getExport() == 3) cumul25++;
							if (type.getExport() == 4) cumul26++;
							
							tmpE.remove(0);
						}
					}

					TimsLogger.debug("\r\n#CustomHourExporter.process# "+currentDriver.getNom()+" "+currentDriver.getPrenom()+" :"+
							(requirements?"":"Matricule ou type de contrat manquants")+
							" base rémun. contrat = "+(currentContract != null ? currentContract.getContractHour()/60f : 0f)+
							"HA05 = "+ha05+"HS03 = "+driving+"HS04 = "+work+"HS05 = "+hs05+"HS08 = "+hs08+
							"CUMUL4 = "+cumul4Night+"CUMUL7 = "+cumul7+"CP_PRIS = "+cpCount+
							"REPOS_PRIS = "+rcCount+"CUMUL15 (départ dimanche) = "+cumul15+
							"CUMUL23 (nb cc) = "+cumul23+"CUMUL25 (nb midi + soir) = "+cumul25+
							"CUMUL26 (nuit) = "+cumul26);
					
					// Only drivers with a contract type and a matricule reach the report and the
					// export file.
					if (requirements)
					{
						// The value keys match the column names from getColumn; the matricule
						// entry has no matching column there.
						Map<String,Object> tmp = new HashMap<String,Object>();
	
						tmp.put(LanguageTranslator.getString("generics.driver"), currentDriver.getNom()+" "+currentDriver.getPrenom());
						tmp.put(LanguageTranslator.getString("generics.matricule"), currentDriver.getMatricule());
						tmp.put("HA05", ha05);
						tmp.put("HS03", driving);
						tmp.put("HS04", work);
						tmp.put("HS05", hs05);
						tmp.put("HS08", hs08);
						tmp.put("CUMUL4", cumul4Night);
						tmp.put("CUMUL7", cumul7);
						tmp.put("CP_PRIS", cpCount);
						tmp.put("REPOS_PRIS", rcCount);
						tmp.put("CUMUL15", cumul15);
						tmp.put("CUMUL23", cumul23);
						tmp.put("CUMUL25", cumul25);
						tmp.put("CUMUL26", cumul26);
						
						
						this.data.add(tmp);
						
						// The file line receives the same totals as the map row, in minutes for
						// time fields and as counts otherwise.
						writeFile(file, currentAgency, currentDriver, ha05, driving, work, hs05, hs08, cumul4Night, cumul7, cpCount, rcCount,
								cumul15, cumul23, cumul25, cumul26);
					}
				}
				else
				{
					// Drops the heads owned by a driver of another agency, so the next driver of
					// this agency finds its own entries at the front.
					while (tmpS.size() != 0 && tmpS.get(0).getDriverId() == drivers.get(x).getCleConducteur())
						tmpS.remove(0);
					while (tmpL.size() != 0 && tmpL.get(0).getCleConducteur() == drivers.get(x).getCleConducteur())
						tmpL.remove(0);
					while (tmpE.size() != 0 && tmpE.get(0).getDriverId() == drivers.get(x).getCleConducteur())
						tmpE.remove(0);
				}
			}
			
			
			// Prints the agency's rows to standard output before they go to the report.
			afficheData();
			loadReport(currentAgency, new JRMapCollectionDataSource(data));
			// Cleared after loadReport has been given the rows, ready for the next agency's list.
			data.clear();
		}
		
		// The report is generated once, after every agency has been loaded; close then flushes the
		// buffered export lines to disk.
		generate();
		file.close();
		
		pb.dispose();
	}
	
	/**
	 * Writes one fixed-width record: "VB", the matricule padded to 10, "0", 12-character fields
	 * separated by blank fillers, a constant MOY_HEB_REF, three dd/MM/yy dates, then 384 spaces
	 * and CRLF.
	 */
	public void writeFile(PrintWriter file, Agence agency, Conducteur driver, int ha05, int hs03, int hs04,
								int hs05, int hs08, int cumul4, int cumul7, int cpCount,
								int rcCount, int cumul15, int cumul23, int cumul25, int cumul26)
	{
		// process calls this only after checking that the matricule is non-null and non-empty.
		String 	matricule = driver.getMatricule();
		
		while (matricule.length() < 10) matricule+=" ";
		
		// The third date is end plus 15 days; with end on the 31st it falls on the 15th of the
		// next month.
		file.write("VB"+matricule+"0"+// MatriculeCS
				"                                                "+// Filler
				format(TIME, ha05, 12)+// HA05
				"                                                                                    "+// Filler
				format(TIME, hs03, 12)+// HS03
				format(TIME, hs04, 12)+// HS04
				format(TIME, hs05, 12)+// HS05
				"                        "+// Filler
				format(TIME, hs08, 12)+// HS08
				"                                                                                    "+// Filler
				format(TIME, cumul4, 12)+// CUMUL4
				"                        "+// Filler
				format(TIME, cumul7, 12)+// CUMUL7
				"                                                                                    "+// Filler
				format(COUNT, cpCount, 12)+// CP_PRIS
				"                          "+// Filler
				"       0.000"+// MOY_HEB_REF
				format(COUNT, rcCount, 12)+// REPOS_PRIS
				"                                                "+// Filler
				"                                                            "+// Filler
				"                                                            "+// Filler
				"                                                "+// Filler
				format(COUNT, cumul15, 12)+// CUMUL15
				"                                                                                    "+// Filler
				format(COUNT, cumul23, 12)+// CUMUL23
				"            "+// Filler
				format(COUNT, cumul25, 12)+// CUMUL25
				format(COUNT, cumul26, 12)+// CUMUL26
				"                                                                        "+// Filler
				ConversionTime.dateToString(begin, "dd/MM/yy")+// JOURNEE1
				ConversionTime.dateToString(end, "dd/MM/yy")+// JOURNEE2
				ConversionTime.dateToString(ConversionTime.addDay(end, 15), "dd/MM/yy"));// JOURNEE3

		// This local end hides the inherited end date for the rest of the method, after the dates
		// above have been formatted.
		String end = "";
		for (int x=0 ; x<384 ; x++) end+=" ";
		// write adds no line separator, so the record ends with an explicit CRLF.
		file.write(end+"\r\n");//Fin de ligne	
	}
	
	/**
	 * Right-aligns the formatted value to length with spaces; a longer value is returned whole and
	 * never cut.
	 */
	private String format(int type, int amount, int length)
	{
		String toReturn = "";
		
		// Minutes become hours: 135 gives 2.25, rendered as "2.250" and padded to twelve
		// characters.
		if (type==TIME) toReturn = df.format(amount/60f);
		if (type==COUNT) {
		// Counts keep three decimals: 3 becomes "3.000".
		toReturn = df.format(amount);
		TimsLogger.debug("CustomHourExporterC01.format# "
				+amount+" (count) -> "+toReturn);
		}
		
		while(toReturn.length() < length) toReturn = " "+toReturn; //Alignement à droite
		return toReturn;
	}
	
	/**
	 * Prints each row's keys and values to standard output, in HashMap order.
	 */
	public void afficheData()
	{
		for(Map<String,?> tmp : data)
		{
			System.out.print("\n=> ");
			for (Object value : tmp.keySet())
			{
				System.out.print(value.toString());
				System.out.print(" : "+tmp.get(value).toString()+"  ");
			}
		}
	}
	
	//Permet de calculer la durée moyenne d'une journée sur le mois, le premier jour
	private int avgValue = -1;
	/**
	 * Computes the average day length once per driver via Fonctions.getAvgValue over begin to end,
	 * using -1 as the "not yet computed" marker that process resets for each driver.
	 */
	private int getAvgValue(Conducteur current)
	{
		if (avgValue == -1)
		{
			avgValue = Fonctions.getAvgValue(current, begin, end);
		}
		return avgValue;
	}
	
	private CustomReport getCR()
	{
		// A generic report named "Export heures" with the fixed column set below.
		CustomReport toReturn = CustomReportFactory.getGeneric("Export heures");
		toReturn.setColumn(getColumn());
		return toReturn;
	}
	private Vector<CustomReportColumn> getColumn()
	{
		// Each column's last argument is its 1-based position, taken from size()+1 before the add.
		// The six minute totals use the "time" format and the counts use none.
		Vector<CustomReportColumn> toReturn = new Vector<CustomReportColumn>();

		toReturn.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.driver"), String.class.getName(),
				"", 12 , toReturn.size()+1));
		toReturn.add(new CustomReportColumn(0, 0, "HA05", Integer.class.getName(),
				"time", 8, toReturn.size()+1));
		toReturn.add(new CustomReportColumn(0, 0, "HS03", Integer.class.getName(),
				"time", 8, toReturn.size()+1));
		toReturn.add(new CustomReportColumn(0, 0, "HS04", Integer.class.getName(),
				"time", 8, toReturn.size()+1));
		toReturn.add(new CustomReportColumn(0, 0, "HS05", Integer.class.getName(),
				"time", 8, toReturn.size()+1));
		toReturn.add(new CustomReportColumn(0, 0, "HS08", Integer.class.getName(),
				"time", 8, toReturn.size()+1));
		toReturn.add(new CustomReportColumn(0, 0, "CUMUL4", Integer.class.getName(),
				"time", 8, toReturn.size()+1));
		toReturn.add(new CustomReportColumn(0, 0, "CUMUL7", Integer.class.getName(),
				"time", 8, toReturn.size()+1));
		toReturn.add(new CustomReportColumn(0, 0, "CP_PRIS", Integer.class.getName(),
				"", 8, toReturn.size()+1));
		toReturn.add(new CustomReportColumn(0, 0, "REPOS_PRIS", Integer.class.getName(),
				"", 8, toReturn.size()+1));
		toReturn.add(new CustomReportColumn(0, 0, "CUMUL15", Integer.class.getName(),
				"", 8, toReturn.size()+1));
		toReturn.add(new CustomReportColumn(0, 0, "CUMUL23", Integer.class.getName(),
				"", 8, toReturn.size()+1));
		toReturn.add(new CustomReportColumn(0, 0, "CUMUL25", Integer.class.getName(),
				"", 8, toReturn.size()+1));
		toReturn.add(new CustomReportColumn(0, 0, "CUMUL26", Integer.class.getName(),
				"", 8, toReturn.size()+1));

		return toReturn;
	}
}
