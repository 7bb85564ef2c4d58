package transpo.system.uev.comm;

import transpo.system.TimsLogger;

/**
 * this class is a data object
 * 
 */
public class UevStructure {

	public String[] arrayFE = {"21","22","23","25"};
	public String[] arrayRead;
	
	
	
	
	public UevStructure(){
		
	}
	
	/**
	 * Builds one request code per file identifier; identifier "22" is expanded into one entry per
	 * day from timeStart to timeStop inclusive.
	 */
	public void makeTable(long timeStart,long timeStop){
	
		int i=0;
		int k=0;
		int nbOfDay = 0;
		String time ="";
		
		// truncate both bounds to the start of their day
		long timeStopFormat = timeStop -(timeStop%86400000);
		long timeStartFormat = timeStart -(timeStart%86400000);
		
		
		// Both bounds are day-aligned, so one day apart gives 2 days. With timeStop before
		// timeStart this is zero or negative and the array size breaks.
		nbOfDay = (int)((timeStopFormat - timeStartFormat)/86400000)+1;
		// Exactly one identifier is expanded per day, so the others add arrayFE.length - 1 slots.
		// A second daily identifier would overflow the array.
		int nbFiles = nbOfDay + arrayFE.length -1;
		arrayRead = new String[nbFiles];
		

	
		for (i=0; i<arrayFE.length; i++){
		
			if (arrayFE[i].equalsIgnoreCase("02") || arrayFE[i].equalsIgnoreCase("22")){
				
				// one request per day, suffixed with the day timestamp in hex seconds
				while (timeStartFormat <= timeStopFormat){
				    // Day start in seconds as lowercase hex, appended after "36" and the
				    // identifier.
				    time =  Long.toString(timeStartFormat/(1000),16);
					arrayRead[k]= "36"+arrayFE[i]+time;
					timeStartFormat+=86400000;
					k++;
				}
			}else{

				arrayRead[k]= "36"+arrayFE[i];
				k++;
				
			}

		}
		
		this.afficheTable();

	}
	
	/**
	 * One undated request per identifier; no day expansion.
	 */
	public void makeFirstTable(){
		
		int i=0;
		
		arrayRead = new String[arrayFE.length];
	
		for (i=0; i<arrayFE.length; i++){
			
			arrayRead[i]= "36"+arrayFE[i];

		}
		
	}
	
	
	/**
	 * print array
	 */
	public void afficheTable(){
		String toPrint = "";
		int z=0;
		
		for (z = 0; z < arrayRead.length; z++)
		{
			toPrint += "["+z+"]"+arrayRead[z]+"\n";
		}
		TimsLogger.debug(toPrint);
	}

}
