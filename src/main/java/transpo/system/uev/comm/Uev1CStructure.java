/*
 * Builds the list of read commands for a download. Each entry is "36" followed by a block code,
 * and block "22" becomes one entry per day carrying that day's start in hexadecimal seconds.
 * makeFirstTable lists only the fixed codes, while makeTable expands "22" over a date range.
 */
package transpo.system.uev.comm;

/**
 * Fichier .Uev1C structure
 */
public class Uev1CStructure {
	
    public String[] arrayFE = {"21", "22", "23", "24", "25"};
	public String[] arrayRead;
	
	/**
	 * @param timeStart le temps en mili secondes
	 * @param timeStop le temps en mili secondes
	 */
	public void makeTable(long timeStart, long timeStop){		
		int i=0, k=0;
		
		// Rounds both bounds down to a whole day in milliseconds, counted from the epoch in UTC.
		long timeStopFormat = timeStop - (timeStop%(1000*3600*24));
		long timeStartFormat = timeStart  - (timeStart%(1000*3600*24));
				
		int nbOfDay = (int)((timeStopFormat - timeStartFormat)/(1000*3600*24))+1;
						
		// Example: start and stop on the same day give nbOfDay 1 and five entries; a stop two days
		// later gives 3 days and seven entries.
		int nbFiles = arrayFE.length + nbOfDay -1;
		
		arrayRead = new String[nbFiles];
		
		for(i = 0; i< arrayFE.length; i++){
			if (arrayFE[i].equalsIgnoreCase("22")){							
				while (timeStartFormat<=timeStopFormat){					
					// Example: a day starting at 86400000 ms gives 86400 seconds, written as
					// "15180".
					String time = Long.toString(timeStartFormat/1000, 16);					
					arrayRead[k] = "3602" + time; 
					timeStartFormat += 1000*3600*24;
					k++;					
				}				
			}else{
				arrayRead[k] = "36" + arrayFE[i];
				k++;
			}			
		}		
	}
	
	
	
    public void makeFirstTable() {
        int i = 0;
        arrayRead = new String[arrayFE.length];
        for (i=0;i<arrayFE.length;i++){
            arrayRead[i] = "36"+arrayFE[i];
        }
        afficheTable();
    }
    
    public void afficheTable(){
        String toprint = "";
        for (int z=0;z<arrayRead.length;z++){
            toprint += "["+z+"]"+arrayRead[z]+"\n";
        }
    }
		
}
