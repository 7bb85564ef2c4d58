package transpo.system.exp;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.DriverExpenses;
import fr.bradevio.data.bdd.ExpensesType;
import fr.bradevio.data.bdd.GlobalCalendarDay;
import fr.bradevio.data.bdd.JourType;
import fr.bradevio.data.bdd.LienJourConducteur;
import fr.bradevio.data.bdd.PayPeriod;
import fr.bradevio.data.bdd.Region;
import fr.bradevio.data.bdd.Service;
import fr.bradevio.data.bdd.TypeActivite;
import fr.bradevio.data.bdd.TypeContrat;
import fr.bradevio.exception.DayTypeNotFoundException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.DialogExportError;
import transpo.system.ui.views.ProgressBar;
import transpo.system.util.Fonctions;

/**
 * Exports the activities, absence days and expenses of a pay period into three fixed-width text
 * files, transfers them, and closes the pay period for the exported agencies only when everything
 * succeeded.
 */
public class ActivityToCcmx extends PayPeriodCloser {

	/**
	 * suffix of the files "XXXYY.txt", with XXX = company code and YY = regionCode
	 */
	public static final String SUFFIX = "xxxyy.txt";
	public static final String HEUXXXYY = "HEU";
	public static final String ABSXXXYY = "ABS";
	public static final String ELVXXXYY = "ELV";
	/** HEUxxxyy file */
	private PrintWriter heuxxxyy = null;
	/** ABSxxxyy file */
	private PrintWriter absxxxyy = null;
	/** ELVxxxyy file */
	private PrintWriter elvxxxyy = null;
	/** decimal format */
	private DecimalFormat df = null;
	/** error returned by the transfer */
	private String	transferResult = null;
	/** Checksum for HEUxxxyy file */
	double heuCheckSum ;
	/** Total number of lines in HEUxxxyy file */
	int heuTotalLines ;
	/** Checksum for ABSxxxyy file */
	double absCheckSum ;
	/** Total number of lines in ABSxxxyy file */
	int absTotalLines ;
	/** Checksum for ELVxxxyy file */
	double elvCheckSum ;
	/** Total number of lines in ELVxxxyy file */
	int elvTotalLines ;
	
	/** The company code read from the company_code system property, or BAT by default. */
    public static String companyCode = System.getProperty("company_code", "BAT");
    
	/**
	 * Builds the export of the given agencies on a pay period
	 * @param agencies - the agencies to export
	 * @param payPeriodToExport - the pay period to export
	 */
	public ActivityToCcmx(Vector<Agence> agencies, PayPeriod payPeriodToExport){
		// The counters accumulate over every driver of every agency, since each file gets one
		// trailer for the whole export.
		this.heuCheckSum = 0;
		this.heuTotalLines = 0;
		this.absCheckSum = 0;
		this.absTotalLines = 0;
		this.elvCheckSum = 0;
		this.elvTotalLines = 0;
		TimsLogger.debug("#ActivityToCcmx# Export "+agencies.size()+" agencies on "+payPeriodToExport.getName());
		this.agencies = agencies;
		toClose = payPeriodToExport;
	}
	
	
	/**
	 * Overrides the run method of Thread
	 */
	@Override
	public void run() {
		// The pre-checks and the export run over notYetClosed, so an agency already closed is not
		// sent twice. When every agency is closed already (the export of a closed period), all of
		// them are exported again.
		init();
		// Pre-checkings
		for (Agence agency : notYetClosed) {
			globalErrors.putAll(checkingDataProcess(agency));
		}
		
		// Any missing day cancels the whole export. Status 0 means nothing was written or closed.
		if (globalErrors.size() != 0) {
			TimsLogger.debug("#ActivityToCcmx.run# Errors : " + globalErrors);
			DialogExportError tmp = new DialogExportError(MainFrameTransport.getInstance());
			tmp.setDatas(globalErrors);
			tmp.setVisible(true);
			status = 0;
			return;
		}
		
		// Export
		int x = 0;
		x = exportProcess(notYetClosed.isEmpty() ? agencies : notYetClosed);
		// notify
		if(x == 1){
			// The pay period is closed only after the export and the transfer both succeeded.
			for (Agence agency : notYetClosed)
				toClose.close(agency.getCleAgence());
			status = 1;
		}else{
			status = x;
		}
		// Cleaning
		new File(HEUXXXYY).delete();
		new File(ABSXXXYY).delete();
		new File(ELVXXXYY).delete();
	}
	
	
	/**
	 * Checks that every working day of the pay period has data for each driver of the agency
	 * @param agency - the agency to check
	 * @return the missing days by driver
	 */
	public HashMap<Conducteur,ArrayList<Date>>  checkingDataProcess(Agence agency){
		HashMap<Conducteur,ArrayList<Date>> toReturn = new HashMap<Conducteur,ArrayList<Date>>();
		
	    // Initialisation
		pg.getBar().setToolTipText(LanguageTranslator.getString("generics.checking",agency.getDescription()));
		Vector<Conducteur> drivers = Conducteur.loadList(Integer.valueOf(agency.getCleAgence()));
		Vector<Service> tmpS = Service.getService(agency.getCleAgence(),0,toClose.getBegin(),toClose.getEnd());
		Vector<LienJourConducteur> tmpL = LienJourConducteur.loadList(agency.getCleAgence(),0,toClose.getBegin(),toClose.getEnd());
		
		Conducteur currentDriver = null;
		pg.getBar().setMaximum(drivers.size());
		pg.getBar().setMinimum(0);
		// Check the drivers one by one 
		for(int x = 0; x < drivers.size(); x++){
			currentDriver = drivers.get(x);
			boolean check = true;
			if (currentDriver.getMatricule()==null || currentDriver.getMatricule().equals(""))
				check = false;
			pg.getBar().setString(agency.getDescription()+" : "+currentDriver.getNom()+" "+currentDriver.getPrenom());
			pg.getBar().setValue(pg.getBar().getValue()+1);
			ArrayList <Date> errorList = new ArrayList <Date> ();
			// load user calendar
			Vector<GlobalCalendarDay> tmpC = null;
			if(currentDriver.getCalendarId() != 0)
				tmpC = GlobalCalendarDay.loadList(currentDriver.getCalendarId(),toClose.getBegin(),toClose.getEnd());
			// check every days for driver
			boolean serviceLeft = true;
			boolean ljcLeft = true;
			// Services and day links are consumed from the head of lists loaded once per agency,
			// so these lists must be ordered by driver, then by date, in the same driver order as
			// the drivers list. Once the head belongs to another driver, the flag stops any
			// further lookup for the current driver.
			for(Date day = toClose.getBegin(); day.compareTo(toClose.getEnd()) <= 0; day = ConversionTime.addDay(day,1)){
				boolean dayFound = false;
				if(serviceLeft && tmpS.size() != 0){
					if(tmpS.get(0).getDriverId() != currentDriver.getCleConducteur())
						serviceLeft = false;
					else if(day.equals(ConversionTime.stringToDate(tmpS.get(0).getBeginDate().substring(0,10),"yyyy-MM-dd"))){
						dayFound = true;
						tmpS.remove(0);
						// Every further service beginning on the same day for the same driver is
						// also consumed, so the next day starts on a fresh head.
						while(tmpS.size() != 0 && day.equals(ConversionTime.stringToDate(tmpS.get(0).getBeginDate().substring(0,10),"yyyy-MM-dd"))
								&& tmpS.get(0).getDriverId() == currentDriver.getCleConducteur())
							tmpS.remove(0);
					}
				}
				if(ljcLeft && tmpL.size() != 0){
					if(tmpL.get(0).getCleConducteur() != currentDriver.getCleConducteur()){
						ljcLeft = false;
					}else{
						// Every day link of this driver on this day is removed, so the next day
						// starts on a fresh head.
						while(tmpL.size() != 0 && day.equals(tmpL.get(0).getDateJour()) && tmpL.get(0).getCleConducteur() == currentDriver.getCleConducteur()){
							dayFound = true;
							tmpL.remove(0);
						}
					}
				}
				if (tmpC != null)
					for(int y = 0; y < tmpC.size(); y++)
						if(day.equals(tmpC.get(y).getDate())){
							LienJourConducteur toAdd = new LienJourConducteur();
							toAdd.setValues(-1,currentDriver.getCleConducteur(),tmpC.get(y).getDayTypeId(),0,day,0,0,2);
							dayFound = true;
							// The matched calendar day is removed, so later days scan a shorter
							// list.
							tmpC.remove(y);
							break;
						}
				// A day counts as missing only when the driver has a matricule and the day is not
				// a weekend day.
				if(!dayFound && check && !ConversionTime.isWE(day))
					errorList.add(day);
			}
			
			if (errorList.size() != 0)
				toReturn.put(currentDriver, errorList);
		}
		pg.dispose();
		TimsLogger.debug("#ATCCMX.CheckingDataProcess# return "+toReturn);
		return toReturn;
	}
	
	/**
	 * Export activities method
	 * @param agenciesToExport - the agencies to export
	 * @return 1 when done, 32 on transfer error, 16 on other errors
	 */
	public int exportProcess(Vector<Agence> agenciesToExport){
		// ProgressBar loading
		ProgressBar pg = new ProgressBar(MainFrameTransport.getInstance(),LanguageTranslator.getString("generics.export"));
		pg.setVisible(true);
		pg.getBar().setToolTipText(LanguageTranslator.getString("generics.initialization"));
		// Process treatment
		try{
			// The region code comes from the first agency only. A region id of 0 gives "UNK".
			String regionCode = agenciesToExport.get(0).getRegionId() == 0 ? "UNK" : Region.find(Region.loadList(0),agenciesToExport.get(0).getRegionId()).getCode();
			
			// name of the file
			String dynSuffix = SUFFIX.replace("xxx", companyCode).replace("yy",regionCode);
			heuxxxyy = new PrintWriter(new BufferedWriter(new FileWriter(Transport.savePath+HEUXXXYY+dynSuffix, false)));
			absxxxyy = new PrintWriter(new BufferedWriter(new FileWriter(Transport.savePath+ABSXXXYY+dynSuffix, false)));
			elvxxxyy = new PrintWriter(new BufferedWriter(new FileWriter(Transport.savePath+ELVXXXYY+dynSuffix, false)));
			// With a locale whose decimal separator is a comma, 7.5 is formatted as "7,50". Padded
			// to 6 characters it becomes "007,50", and once the comma is removed it is written as
			// "00750", an implied two decimals.
			df = new DecimalFormat("##.00"); 
			for(Agence agency : agenciesToExport){
				Vector<Conducteur> list = Conducteur.loadList(Integer.valueOf(agency.getCleAgence()));
				pg.getBar().setMaximum(list.size());
				pg.getBar().setMinimum(0);
				for (Conducteur driver : list){
					if (driver.getMatricule()!=null && !driver.getMatricule().equals("")){
						pg.getBar().setString(driver.getNom()+" "+driver.getPrenom());
						pg.getBar().setValue(pg.getBar().getValue()+1);
						driver.affiche();
						exportActivities(driver, toClose);
						exportDays(driver, toClose );
						exportExpenses(driver, toClose);
					}
				}
			}
			// small formatting for heuxxxyy file
			String sHeuTotalLines = String.valueOf(heuTotalLines);
			String sHeuCheckSum = df.format(heuCheckSum);
			while (sHeuTotalLines.length() < 6) sHeuTotalLines = "0"+sHeuTotalLines;
			while (sHeuCheckSum.length() < 21) sHeuCheckSum = "0"+sHeuCheckSum;
			// The trailer is "09", the line count on 6 digits, then the checksum padded to 21
			// characters before the comma is removed, which leaves 20 digits. For example, 12
			// lines and 95.5 give "09000012" followed by 16 zeros and "9550".
			heuxxxyy.write("09"+sHeuTotalLines+sHeuCheckSum.replace(",", ""));
			// small formating for absxxxyy file
			String sAbsTotalLines = String.valueOf(absTotalLines);
			String sAbsCheckSum = df.format(absCheckSum);
			while (sAbsTotalLines.length() < 6) sAbsTotalLines = "0"+sAbsTotalLines;
			while (sAbsCheckSum.length() < 21) sAbsCheckSum = "0"+sAbsCheckSum;
			absxxxyy.write("09"+sAbsTotalLines+sAbsCheckSum.replace(",", ""));
			// small formating for elvxxxyy
			String sElvTotalLines = String.valueOf(elvTotalLines);
			String sElvCheckSum = df.format(elvCheckSum);
			while (sElvTotalLines.length() < 6) sElvTotalLines = "0"+sElvTotalLines;
			while (sElvCheckSum.length() < 21) sElvCheckSum = "0"+sElvCheckSum;
			elvxxxyy.write("09"+sElvTotalLines+sElvCheckSum.replace(",", ""));
			
			// Closing flushes the buffered writers, so the files are complete before the transfer
			// reads them.
			heuxxxyy.close();
			absxxxyy.close();
			elvxxxyy.close();
			
			// Transfer exported file to Ccmx serv
			pg.getBar().setString(LanguageTranslator.getString("ftp.transfer"));
			
			// The files are sent from savePath, where they were written.
			String transfer = Fonctions.FTPTransfer(new File(Transport.savePath+HEUXXXYY+dynSuffix), new File(Transport.savePath+ABSXXXYY+dynSuffix), new File(Transport.savePath+ELVXXXYY+dynSuffix));
			// An empty string means success. Null or any message returns 32, and the message is
			// kept in transferResult.
			if(transfer == null || !transfer.equals("")){
				transferResult = transfer;
				pg.dispose();
				return 32;
			}
		}catch(IOException ex){
			ex.printStackTrace();
			pg.dispose();
			return 16;
		}catch(Exception ex){
			ex.printStackTrace();
			pg.dispose();
			return 16;
		}
		pg.dispose();
		return 1;
	}
	
	/**
	 * 
	 * @param driver - the driver to export
	 * @param payPeriod - the pay period to export
	 */
	public void exportActivities(Conducteur driver, PayPeriod payPeriod)throws Exception{
		Vector<ActiviteConducteur> activities = BddTransport.getInstance().getActivite(driver.getCleConducteur(), payPeriod.getBegin(), payPeriod.getEnd(), -1, 0);
		ActiviteConducteur begin = null;
		int rest = 0;
		int sequenceCpt = 1;
		for (ActiviteConducteur activity : activities){
			TypeActivite activityType = TypeActivite.getActivityType(activity.getCleType());
			
			if (activityType.getPaidPercentage() != 0){
				// A span opens on the first paid activity and stays open through the following
				// paid ones.
				if(begin == null){
					begin = activity;
				}
				// reset rest for 7 hours rule
				rest = 0;
			}
			// An unpaid activity closes the open span and writes one hours line covering it.
			if (activityType.getPaidPercentage() == 0){
				if(begin != null){
					String beginTime = df.format((double)begin.getHeureDebut()/60);
					String endTime = df.format((double)activity.getHeureDebut()/60);
					int time = activity.getHeureDebut() - begin.getHeureDebut();
					// A span can cross midnight, so whole days are added as 1440 minutes each. For
					// example, a span from 22:00 (1320) to 06:00 the next day (360) gives 360 -
					// 1320 + 1440 = 480 minutes, written as 8.00.
					time += (ConversionTime.getNbJourBetween(begin.getDateJour(), activity.getDateJour(), "yyyy-MM-dd")*1440);
					String totalTime = df.format((double)time/60);
					String week = ConversionTime.dateStringToFormat(begin.getDateJour(), "yyyy-MM-dd", "w");
					String dayOfWeek = String.valueOf(ConversionTime.getDayOfWeek(begin.getDateJour(), "yyyy-MM-dd", true));
					String daySequence = String.valueOf(sequenceCpt);
					sequenceCpt++;
					
					// adding zeros in order to match the format asked
					while (beginTime.length() < 6)
						beginTime = "0" + beginTime;
					while (endTime.length() < 6)
						endTime = "0" + endTime;
					while (totalTime.length() < 6)
						totalTime = "0" + totalTime;
					while (week.length() < 2)
						week = "0" + week;
					while (dayOfWeek.length() < 2)
						dayOfWeek = "0" + dayOfWeek;
					while (daySequence.length() < 2)
						daySequence = "0" + daySequence;
					
					heuxxxyy.write("06"+companyCode+driver.getMatricule()+ConversionTime.dateStringToFormat(begin.getDateJour(), "yyyy-MM-dd", "yyyyMMdd")+daySequence+
							"08"+payPeriod.getName()+"000"+ beginTime.replace(",", "") + endTime.replace(",", "")+
							totalTime.replace(",", "")+week+dayOfWeek+"  "+"  "+"              \r\n");
					// The checksum adds the unrounded hours, while each line carries the value
					// rounded by df.
					heuCheckSum += ((double)time)/60;
					heuTotalLines ++;
					begin = null;
				}
				
				// Rest adds up the unpaid durations since the last paid activity.
				rest += activity.getDuree();
				// checking if activity will allow conducteur to work next day without starting a new service
				if (rest >= 420){
					rest = 0;
					sequenceCpt = 1;
				}
			}
		}
	}
	
	/**
	 * 
	 * @param driver - the driver to export
	 * @param payPeriod - the pay period to export
	 */
	public void exportDays(Conducteur driver, PayPeriod payPeriod)throws Exception{
		Vector<LienJourConducteur> days = LienJourConducteur.loadList(0,driver.getCleConducteur(),payPeriod.getBegin(),payPeriod.getEnd());
		TypeContrat driverContract = null;
		int sequenceCpt = 1;
		JourType jourType = null;
		int defaultDayLength = 0;
		// The contract daily value is used as the default day length only when the property equals
		// "1". Otherwise, or when the lookup fails, it stays 0.
		if(System.getProperty("contract_day_length_reference", "0").equals("1")) {
			try{
			driverContract = TypeContrat.getTypeContrat(driver.getCleTypeContrat());
			defaultDayLength = driverContract.getDailyValue();
			} catch(Exception ex){
				TimsLogger.warn("pas de contrat trouvé pour "+driver.getNom());
				ex.printStackTrace();
			}
		}
		for(LienJourConducteur day : days){
			day.affiche();
			jourType = JourType.getDayType(day.getCleJourType());
			String beginTime = df.format((double)day.getHeureDebut()/60);
			String endTime = df.format((double)day.getHeureFin()/60);
			String totalTime = df.format(((double)day.getDuree(defaultDayLength))/60);
			String week = ConversionTime.dateToString(day.getDateJour(),"w");
			String dayOfWeek = String.valueOf(ConversionTime.getDayOfWeek(day.getDateJour(), true));
			String absSequence = String.valueOf(sequenceCpt);
			String codeAbs = jourType.getCode();
			// A type of 2 gives "J", a type of 0 gives "H", and any other type gives "D".
			String typeAbs = day.getType() == 2 ? "J":"D";
			if(day.getType() == 0){
				typeAbs = "H";
			}
			sequenceCpt ++;
			
			// adding zeros in order to match the format asked
			while (beginTime.length() < 6)
				beginTime = "0" + beginTime;
			while (endTime.length() < 6)
				endTime = "0" + endTime;
			while (totalTime.length() < 6)
				totalTime = "0" + totalTime;
			while (week.length() < 2)
				week = "0" + week;
			while (dayOfWeek.length() < 2)
				dayOfWeek = "0" + dayOfWeek;
			while (absSequence.length() < 2)
				absSequence = "0" + absSequence;
			// The absence code is left-padded with zeros to 3 characters, for example "5" becomes
			// "005".
			while (codeAbs.length() < 3)
				codeAbs = "0" + codeAbs;
			
			absxxxyy.write(
				"06"		+	companyCode 					+	driver.getMatricule()	+	ConversionTime.dateToString(day.getDateJour(), "yyyyMMdd") +
				absSequence	+	"08"							+	payPeriod.getName()		+	codeAbs			+
				typeAbs		+	beginTime.replace(",", "")		+	endTime.replace(",", "")+	totalTime.replace(",", "")+
				week		+	dayOfWeek						+"              \r\n");
			absCheckSum += ((double)day.getDuree(defaultDayLength))/60;
			absTotalLines ++;
		}
		// load absences from calendar if used
		Vector<GlobalCalendarDay> tmpC = null;
		if(driver.getCalendarId() != 0){
			tmpC = GlobalCalendarDay.loadList(driver.getCalendarId(),toClose.getBegin(),toClose.getEnd());
			
			if (tmpC != null)
				for(GlobalCalendarDay day : tmpC){
					try{
					jourType = JourType.getDayType(day.getDayTypeId());
					String beginTime = "0.00";
					String endTime = "0.00";
					String totalTime = df.format(((double)jourType.getService())/60);
					String week = ConversionTime.dateToString(day.getDate(),"w");
					String dayOfWeek = String.valueOf(ConversionTime.getDayOfWeek(day.getDate(), true));
					String absSequence = String.valueOf(sequenceCpt);
					String codeAbs = jourType.getCode();
					sequenceCpt ++;
					
					// adding zeros in order to match the format asked
					while (beginTime.length() < 6)
						beginTime = "0" + beginTime;
					while (endTime.length() < 6)
						endTime = "0" + endTime;
					while (totalTime.length() < 6)
						totalTime = "0" + totalTime;
					while (week.length() < 2)
						week = "0" + week;
					while (dayOfWeek.length() < 2)
						dayOfWeek = "0" + dayOfWeek;
					while (absSequence.length() < 2)
						absSequence = "0" + absSequence;
					while (codeAbs.length() < 3)
						codeAbs = "0" + codeAbs;
					
					// Calendar lines always have type "J" and zero begin and end times, and they
					// carry one extra space before the pay period name.
					absxxxyy.write(
							"06"		+	companyCode 										+	driver.getMatricule()	+	ConversionTime.dateToString(day.getDate(), "yyyyMMdd") +
							absSequence	+	"08"												+	" "			+	payPeriod.getName()		+
							codeAbs		+	"J"													+	beginTime.replace(",", "")		+
							endTime.replace(",", "")+	totalTime.replace(",", "")	+	week		+	dayOfWeek						+
							"              \r\n");
					// The duration of a calendar line comes from the service value of its day
					// type, in minutes.
					absCheckSum += ((double)jourType.getService())/60;
					absTotalLines ++;
					}catch(DayTypeNotFoundException ex){
						ex.printStackTrace();
					}
			}	
		}
	}
	
	/**
	 * 
	 * @param driver - the driver to export
	 * @param payPeriod - the pay period to export
	 */
	public void exportExpenses(Conducteur driver, PayPeriod payPeriod)throws Exception{
		Vector<DriverExpenses> driverExpenses = DriverExpenses.loadList(0,driver.getCleConducteur(),payPeriod.getBegin(),payPeriod.getEnd());
		ExpensesType exp = null;
		int sequenceCpt = 1;
		for(DriverExpenses driverExpense : driverExpenses){
			exp = ExpensesType.getExpenses(driverExpense.getExpensesId());
			driverExpense.affiche();
			String base = df.format(driverExpense.getBase());
			String rate = df.format(driverExpense.getRate());
			String amount = df.format(driverExpense.getAmount());
			String week = ConversionTime.dateToString(driverExpense.getDate(),"w");
			String dayOfWeek = String.valueOf(ConversionTime.getDayOfWeek(driverExpense.getDate(), true));
			String codeExp = exp.getCode();
			String elvSequence=String.valueOf(sequenceCpt);
			sequenceCpt++;
			
			// adding zeros in order to match the format asked
			while (elvSequence.length() < 2)
				elvSequence = "0" + elvSequence;
			// Base, rate and amount each take 11 characters before the comma is removed, leaving
			// 10 digits with two implied decimals.
			while (base.length() < 11)
				base = "0" + base;
			while (rate.length() < 11)
				rate = "0" + rate;
			while (amount.length() < 11)
				amount = "0" + amount;
			while (week.length() < 2)
				week = "0" + week;
			while (dayOfWeek.length() < 2)
				dayOfWeek = "0" + dayOfWeek;
			// The expense code is left-padded with zeros to 4 characters.
			while (codeExp.length() < 4)
				codeExp = "0" + codeExp;
			elvxxxyy.write("06"+companyCode+driver.getMatricule()+ConversionTime.dateToString(driverExpense.getDate(), "yyyyMMdd")+
					codeExp+elvSequence+"08"+payPeriod.getName()+base.replace(",", "")+rate.replace(",", "")+amount.replace(",", "")+
					week+dayOfWeek+"              \r\n");
			// The expense checksum adds the raw amounts, not their formatted values.
			elvCheckSum += driverExpense.getAmount();
			elvTotalLines ++;
		}
	}
}
