/*
 * Exports each selected driver's day records between begin and end as event lines, writing them
 * both to a tab-separated text file and to a list of maps that feeds a generated report. process
 * loads every record, walks them in order, and sends single days to loadOneDay and runs of type-2
 * records to loadPeriod; both end in write, which builds one file line and one report row per
 * event. The writer and the row list are fields set up inside process and shared by every helper,
 * so loadOneDay and loadPeriod produce nothing unless process has set them up first.
 */
package transport.report;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.CustomReport;
import fr.bradevio.data.bdd.CustomReportColumn;
import fr.bradevio.data.bdd.GlobalCalendarDay;
import fr.bradevio.data.bdd.JourType;
import fr.bradevio.data.bdd.LienJourConducteur;
import fr.bradevio.data.bdd.TypeContrat;
import fr.bradevio.exception.ContractNotFoundException;
import fr.bradevio.exception.DriverNotFoundException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.SwingUtilities;

import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.resources.i18n.LanguageTranslator;

import transport.report.generator.DJGenerator;

public class DayExporter extends DynamicGeneric{

	/**
	 * Output file name; process joins it to destinationPath, and the no-argument constructor hands
	 * it to GetFile when no usable folder is configured.
	 */
	public static final String DAY_CCMX_FILE="evenements-ccmx.txt";

	private PrintWriter file=null;
	/**
	 * Formats hours with two decimals using the default locale's separator, e.g. 7.5 gives 7.50
	 * and 0.5 gives .50, since the integer part is optional.
	 */
	private DecimalFormat df=new DecimalFormat("##.00");

	private String destinationPath=null;

	/**
	 * Report rows, one map per written event, keyed by the same titles that getColumn gives the
	 * report columns.
	 */
	private ArrayList<Map<String, ?>> data=null;
	
	/**
	 * Uses the export_default_path system property when it names an existing folder, otherwise
	 * takes the folder from GetFile.
	 */
	public DayExporter() {
		destinationPath=System.getProperty("export_default_path");
		if(	destinationPath==null || destinationPath.equals("") || !new File(destinationPath).exists()){
			GetFile tmp=new GetFile(DAY_CCMX_FILE);
			// invokeAndWait throws an Error when called from the event dispatch thread itself, so
			// on that thread GetFile is run directly; off it, the call blocks until GetFile
			// finishes so getCheminSave can be read.
			if(SwingUtilities.isEventDispatchThread()) {
				tmp.run();
			}else {
				try {
					SwingUtilities.invokeAndWait(tmp);
				} catch (Exception ex) {
					// On failure the trace is printed and the destination is still read from
					// GetFile.
					ex.printStackTrace();
				}
			}
			destinationPath=tmp.getCheminSave();
		}
		setCustomReport(getCR());
		setGenerator(new DJGenerator());
	}

	/**
	 * Takes the folder as given, without checking that it exists.
	 */
	public DayExporter(String destinationPath) {
		this.destinationPath=destinationPath;
		setCustomReport(getCR());
		setGenerator(new DJGenerator());
	}

	@Override
	public void process() throws Exception {

		// The generator gets a freshly built report before the writer is opened; if opening fails,
		// the stack trace is printed and process returns with no output.
		getGenerator().setReport(getCR());
		getGenerator().prebuild();

		try{
			
			// false means an existing file is
			// overwritten, not appended to.
			file=new PrintWriter(
					new BufferedWriter(
							new FileWriter(
									new StringBuilder(String.valueOf(destinationPath))
									.append(File.separator)
									.append(DAY_CCMX_FILE)
									.toString(),false)));
			

		}catch(Exception ex){ex.printStackTrace(); return;}

		pb.getBar().setMaximum(drivers.size());
		pb.getBar().setMinimum(0);

		// The loop treats a change of driver key as the end of that driver's records, so this list
		// must hold each driver's records together and in date order for periods and flushes to
		// come out right.
		Vector<LienJourConducteur> tmpL=LienJourConducteur.loadList(null,drivers,begin,end);

		TimsLogger.debug(new StringBuilder("#DayToCcmxCayon.process()# ").append(tmpL.size()).append(" jours").toString());

		Conducteur currentDriver=null;
		TypeContrat contrat=null;
		int defaultDayLength=0;
		data=new ArrayList<Map<String,?>>();
		Vector<LienJourConducteur> periodList=new Vector<LienJourConducteur>();
		ArrayList<LienJourConducteur> globalCal=null;
		// Cleared when the driver's contract is missing: that driver's periods are then dropped,
		// while single days are still exported through loadOneDay.
		boolean requirements=true;
		// tmpL can grow inside the loop when calendar days are inserted, and y can skip a record
		// when a holiday is merged into a period.
		for(int y=0;y<tmpL.size();y++){

			LienJourConducteur tmp=tmpL.get(y);

			// Records with code CP on day-of-week value 7 are skipped entirely; the value-6
			// handling in loadOneDay and loadPeriod writes the following day instead.
			if(ConversionTime.getDayOfWeek(tmp.getDateJour(),false)==7 && tmp.getDayType().getCode().equals("CP"))continue;

			if(currentDriver==null || tmp.getCleConducteur()!=currentDriver.getCleConducteur()){

				// The previous driver's pending period is flushed before any state is switched, so
				// it is written with that driver's own details.
				if(currentDriver!=null){
					if(periodList.size()!=0){
						if(requirements) loadPeriod(periodList, currentDriver, defaultDayLength);
						periodList.clear();
					}
				}

				requirements=true;

				try {
					// If the key is not in drivers the record is skipped; currentDriver keeps the
					// previous driver, so each further record with that key again fails here and
					// is skipped too.
					currentDriver=Conducteur.getDriver(drivers,tmp.getCleConducteur());
					
					globalCal=GlobalCalendarDay.toLJC(
							GlobalCalendarDay.loadList(
									currentDriver.getCalendarId(),
									begin, 
									end),
									currentDriver.getCleConducteur());

					contrat=TypeContrat.getContractType(TypeContrat.getList(),
							currentDriver.getCleTypeContrat());

					// defaultDayLength is only taken from the contract when
					// contract_day_length_reference is "1"; otherwise it stays 0 and getDuree
					// receives 0.
					if(System.getProperty("contract_day_length_reference","0").equals("1")){
						defaultDayLength=contrat.getDailyValue();
					}
					

				} catch (DriverNotFoundException e) {
					TimsLogger.warn(
							new StringBuilder()
							.append("#DayToCcmxCayon.process# driver not found ")
							.append(tmp.getCleConducteur())
							.toString()
							);
					continue;
				}catch (ContractNotFoundException e) {
					TimsLogger.warn(
							new StringBuilder()
							.append("#DayToCcmxCayon.process# contract not found ")
							.append(tmp.getCleConducteur())
							.toString()
							);
					requirements=false;
					// Processing of the driver continues; its records still reach loadOneDay, but
					// loadPeriod calls are gated by requirements.
					warningList.add(currentDriver);
				}

			}

			//si c'est un jour on le charge
			if(tmp.getType()!=2){
				// A non-period record ends any pending period, which is flushed first so output
				// stays in date order.
				if(periodList.size()!=0){
					if(requirements) loadPeriod(periodList, currentDriver, defaultDayLength);
					periodList.clear();
				}

				loadOneDay(tmp, currentDriver, defaultDayLength);
			}else{ //c'est une période et on a l'info de la date de début !

				//est ce qu'il faut recharger à cause d'un changement de période ?
				if(periodList.size()!=0){
					LienJourConducteur last=periodList.get(periodList.size()-1);
					// A pending period is closed unless one of the cases below keeps it open, in
					// which case tmp joins it.
					boolean close=true;
					// A JF record after an unpaid period is merged only when the record after it
					// has the same type key as the period and getWorkday from last to it is 3;
					// then both JF and that record join the period and y moves past it.
					if((!last.getDayType().isPaid() && tmp.getDayType().getCode().equals("JF"))){

						TimsLogger.debug(
								new StringBuilder()
								.append("On est sur JF... (avant ")
								.append(last.getDayType().getCode())
								.append(")")
								.toString()
								);

						// A JF record that is the very last record is dropped, neither written nor
						// added; the pending period is flushed after the loop.
						if(y==tmpL.size()-1)continue;

						LienJourConducteur next=tmpL.get(y+1);

						TimsLogger.debug(
								new StringBuilder()
								.append("suivant ")
								.append(next.getDayType().getCode())
								.append(" : ")
								.append(ConversionTime.getWorkday(last.getDateJour(), next.getDateJour()))
								.toString()
								);

						if( last.getDayType().getCle()==next.getDayType().getCle() && ConversionTime.getWorkday(last.getDateJour(), next.getDateJour())==3 ){
							TimsLogger.debug("on ne ferme pas la période");
							periodList.add(tmp);
							tmp=next;
							y++;
							close=false;
						}
						
					}else if(last.getDayType().getCle()==tmp.getDayType().getCle()){
						int nbJour=ConversionTime.getWorkday(last.getDateJour(), tmp.getDateJour());
						if(nbJour==2){
							close=false;
						}else if(	nbJour<2 &&	!tmp.getDayType().isPaid()	
								){
							close=false;
						}
					}
					
					if(close){
						if(requirements) loadPeriod(periodList, currentDriver, defaultDayLength);
						periodList.clear();
					}					
				}
				// tmp either extends the kept period or starts a new one after the flush.
				periodList.add(tmp);
			}

			//est ce qu'il arrive des jour spéciaux du calendrier ?
			if(globalCal!=null && globalCal.size()!=0 && y<tmpL.size()-1){
				for(LienJourConducteur tmpG:globalCal){
					if(
							tmp.getDateJour().before(tmpG.getDateJour()) &&
							tmpL.get(y+1).getDateJour().after(tmpG.getDateJour())
					){

						TimsLogger.debug(
								new StringBuilder()
								.append("#dayToCcmxCayon.process# add ")
								.append(tmpG.getDayType().getCode())
								.append(" on ")
								.append(tmpG.getDateJour())
								.append(" (between ")
								.append(tmp.getDateJour())
								.append(" and ")
								.append(tmpL.get(y+1).getDateJour())
								.append(")")
								.toString()
								);

						tmpL.add(
								y+1,
								tmpG
								);
					}

				}
			}
		}
		
		// Flushes the period still pending after the last record.
		if(periodList.size()!=0){
			if(requirements) loadPeriod(periodList, currentDriver, defaultDayLength);
			periodList.clear();
		}		
		
		// The report is generated before the file is closed, and the file is closed only on this
		// path.
		load(new JRMapCollectionDataSource(data), "rapport");
		generate();
		
		file.close();
		pb.dispose();		

	}

	/**
	 * Writes one event line for a record, plus a second for the following day when a CP record
	 * falls on day-of-week value 6; types whose export flag is 0 write nothing.
	 */
	public void loadOneDay(LienJourConducteur day,Conducteur currentDriver, int defaultDayLength){
		TimsLogger.debug("#loadOneDay#");
		String societeCode=Transport.bdd.getCompany().getCode();
		JourType tmpJT=day.getDayType();
		if(tmpJT.getExport()==0) return;

		// Duration in minutes turned into hours, e.g. 450 gives 7.5.
		double length=day.getDuree(defaultDayLength)/60f;		
		String sCode=tmpJT.getCode();
		// The code is left-padded with spaces to four characters, so CP becomes two spaces
		// followed by CP.
		while(sCode.length()<4){
			sCode=new StringBuilder()
			.append(" ")
			.append(sCode)
			.toString();
		}

		Date dJ=day.getDateJour();
		// For CP on day-of-week value 6 the event's end date moves one day later to cover the
		// added day.
		if(ConversionTime.getDayOfWeek(day.getDateJour(), false)==6 && tmpJT.getCode().equals("CP")){
			dJ=ConversionTime.addDay(dJ, 1);
		}

		// Type 2 gives a full unit, type 1 a half, any other 0,00.
		String amount=day.getType()==2?"1,00":
					day.getType()==1?"0,50":"0,00";


		// A zero length is written as the literal 0,00; paid types leave the last field null,
		// unpaid ones put 1,00 there.
		write(
				file,
				data,
				societeCode,
				currentDriver,
				sCode,
				day.getDateJour(),
				amount,
				length==0?"0,00":df.format(length),
				day.getDateJour(),
				dJ,
				tmpJT.isPaid()?null:"1,00"
				);
			
		//ajout du dimanche
		if(ConversionTime.getDayOfWeek(day.getDateJour(), false)==6 && tmpJT.getCode().equals("CP")){		
			write(
					file,
					data,
					societeCode,
					currentDriver,
					sCode,
					ConversionTime.addDay(day.getDateJour(), 1),
					tmpJT.isPaid()?"1,00":"0,00",
					"0,00",
					day.getDateJour(),
					dJ,
					null
					);

		}

	}

	/**
	 * Writes one line per record of a run, each carrying the run's first and last dates as its
	 * bounds; type, code and export flag all come from the first record.
	 */
	public void loadPeriod(Vector<LienJourConducteur> periodList, Conducteur currentDriver, int defaultDayLength){
		TimsLogger.debug("#loadPeriod#");
	if(periodList.size()==0)return;


	// A single-record run is written as a lone day, with that day as its own bounds.
	if(periodList.size()==1)
	{
		loadOneDay(periodList.get(0),currentDriver, defaultDayLength);
		return;
	}

	String societeCode=Transport.bdd.getCompany().getCode();
	Date begin=periodList.get(0).getDateJour();
	Date end=periodList.get(periodList.size()-1).getDateJour();

	JourType tmpJT=periodList.get(0).getDayType();
	// As in loadOneDay, a CP run ending on day-of-week value 6 has its end bound moved one day
	// later.
	if(ConversionTime.getDayOfWeek(end, false)==6 && tmpJT.getCode().equals("CP"))end=ConversionTime.addDay(end, 1);


	if(tmpJT.getExport()==0) return;

	String sCode=tmpJT.getCode();
	while(sCode.length()<4){
		sCode=new StringBuilder()
		.append(" ")
		.append(sCode)
		.toString();
	}

	for(int x=0;x<periodList.size();x++){
		LienJourConducteur tmp=periodList.get(x);

		TimsLogger.debug(new StringBuilder("Process ").append(tmp.getDateJour()).toString());
		double length=tmp.getDuree(defaultDayLength)/60f;

		String amount=tmp.getType()==2?"1,00":
					tmp.getType()==1?"0,50":"0,00";

		String sLength = (length==0?"0,00":df.format(length));		
		
		
		// Set from the run's type, not from each record's own type.
		String other = (tmpJT.isPaid()?null:"1,00");
		
		// JF records merged into the run in process are written with zero amount and length and
		// 1,00 in the last field.
		if(tmp.getDayType().getCode().equals("JF")){
			amount="0,00";
			sLength = "0,00";
			other ="1,00";
		}
		
		// Weekend records of an unpaid run keep their amount but get zero length.
		if(ConversionTime.isWE(tmp.getDateJour()) && !tmpJT.isPaid()){
			TimsLogger.debug(
					new StringBuilder("On met length à 0 (week end et jour non payé) ")
					.append(tmp.getDateJour())
					.toString());
			sLength="0,00";
		}
		
		write(
				file,
				data,
				societeCode,
				currentDriver,
				sCode,
				tmp.getDateJour(),
				amount,
				sLength,
				begin,
				end,
				other
				);

		//ajout du dimanche
		if(ConversionTime.getDayOfWeek(tmp.getDateJour(), false)==6){

			//le WE s'arrete la
			if(x==periodList.size()-1){
				// A CP run ending on day-of-week value 6 gets a line for the next day with amount
				// 1,00 and length 0,00.
				if(tmpJT.getCode().equals("CP")){
					write(
							file,
							data,
							societeCode,
							currentDriver,
							sCode,
							ConversionTime.addDay(tmp.getDateJour(),1),
							"1,00",
							"0,00",
							begin,
							end,
							other
							);
				}
				//la période continue le lundi
			}else if(
					ConversionTime.getDayOfWeek(periodList.get(x+1).getDateJour(), false)==2 ){
				// When the next record is on day-of-week value 2, the two days in between are
				// filled: the first for CP or unpaid runs, the second only for unpaid ones, e.g.
				// an unpaid run with records on values 6 and 2 writes that day, +1, +2, then the
				// value-2 record.
				if(tmpJT.getCode().equals("CP") || !tmpJT.isPaid()){
					write(
							file,
							data,
							societeCode,
							currentDriver,
							sCode,
							ConversionTime.addDay(tmp.getDateJour(),1),
							"1,00",
							"0,00",
							begin,
							end,
							other
							);
				}

				if(!tmpJT.isPaid()){
					write(
							file,
							data,
							societeCode,
							currentDriver,
							sCode,
							ConversionTime.addDay(tmp.getDateJour(),2),
							"1,00",
							"0,00",
							begin,
							end,
							tmpJT.isPaid()?null:"1,00"
							);
				}
			}
		}
	}
	}
	
	/**
	 * Left-pads length with zeros to five characters, e.g. 7,50 becomes 07,50 and .50 becomes
	 * 00.50; dates are formatted as dd/MM/yyyy, and each target is skipped when null.
	 */
	private void write(PrintWriter file,ArrayList<Map<String, ?>> map,String company,Conducteur driver,String code,Date day,String amount,String length,Date begin,Date end,String other){
		while(length.length() < 5) length = new StringBuilder("0").append(length).toString();
		
		String sDay=ConversionTime.dateToString(day,"dd/MM/yyyy");
		String sBegin=ConversionTime.dateToString(begin,"dd/MM/yyyy");
		String sEnd=ConversionTime.dateToString(end,"dd/MM/yyyy");
		
		if(file!=null){
			file.write(
					getFileLine(
							company,
							driver.getMatricule(),
							code,
							sDay,
							amount,
							length,
							sBegin,
							sEnd,
							other
							)
					);	
		}
		if(map!=null){
			map.add(
					getReportLine(
							company,
							driver.getNom(),
							code,
							sDay,
							amount,
							length,
							sBegin,
							sEnd,
							other
							)
					);			
		}
		
	}
	
	/**
	 * Tab-separated with CRLF endings; the driver field is the matricule, and the last field is
	 * added only when other is not null.
	 */
	private String getFileLine(String company,String driver,String code,String day,String amount,String length,String begin,String end,String other){
		return new StringBuilder(String.valueOf(company))
		.append("\t")
		.append(driver)
		.append("\t")
		.append(code)
		.append("\t")
		.append(day)
		.append("\t")
		.append(amount)
		.append("\t")
		.append(length)
		.append("\t")
		.append(begin)
		.append("\t")
		.append(end)
		.append(other==null?"\r\n":new StringBuilder("\t").append(other).append("\r\n").toString())
		.toString();
	}

	/**
	 * Uses the driver's name where the file line uses the matricule; the keys must equal the
	 * column titles from getColumn or the values will not show in those columns.
	 */
	private Map<String, Object> getReportLine(String company,String driver,String code,String day,String amount,String length,String begin,String end,String other){
		Map<String, Object> map = new HashMap<String, Object>();
		
		map.put("SOCIETE", company);
		map.put(LanguageTranslator.getString("generics.driver"), driver);
		map.put(LanguageTranslator.getString("generics.code"), code);
		map.put(LanguageTranslator.getString("generics.date"), day);
		map.put("DEBUT PERIODE", begin);
		map.put("FIN PERIODE", end);
		map.put(LanguageTranslator.getString("generics.amount"), amount);
		map.put(LanguageTranslator.getString("generics.length"), length);
		map.put(LanguageTranslator.getString("generics.other"), other);
		
		
		return map;
	}
	
	
	private CustomReport getCR(){
		CustomReport toReturn=CustomReportFactory.getGeneric("Evenements");
	
		toReturn.setColumn(getColumn());
		
		return toReturn;
	}

	private Vector<CustomReportColumn> getColumn(){
		Vector<CustomReportColumn> toReturn=new Vector<CustomReportColumn>();

		// The last argument is the column position, computed before each add, so it runs from 1 to
		// 9 in the same order as the file fields.
		toReturn.add(new CustomReportColumn(0,0,"SOCIETE",String.class.getName(),"",0,toReturn.size()+1));
		toReturn.add(new CustomReportColumn(0,0,LanguageTranslator.getString("generics.driver"),String.class.getName(),"",0,toReturn.size()+1));
		toReturn.add(new CustomReportColumn(0,0,LanguageTranslator.getString("generics.code"),String.class.getName(),"",0,toReturn.size()+1));
		toReturn.add(new CustomReportColumn(0,0,LanguageTranslator.getString("generics.date"),String.class.getName(),"",0,toReturn.size()+1));
		toReturn.add(new CustomReportColumn(0,0,LanguageTranslator.getString("generics.amount"),String.class.getName(),"",0,toReturn.size()+1));
		toReturn.add(new CustomReportColumn(0,0,LanguageTranslator.getString("generics.length"),String.class.getName(),"",0,toReturn.size()+1));
		toReturn.add(new CustomReportColumn(0,0,"DEBUT PERIODE",String.class.getName(),"",0,toReturn.size()+1));
		toReturn.add(new CustomReportColumn(0,0,"FIN PERIODE",String.class.getName(),"",0,toReturn.size()+1));
		toReturn.add(new CustomReportColumn(0,0,LanguageTranslator.getString("generics.other"),String.class.getName(),"",0,toReturn.size()+1));
		
		
		return toReturn;
	}
}
