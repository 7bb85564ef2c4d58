/*
 * Hands out TimeConverter instances that convert durations between minutes and text. Each instance
 * is created lazily and kept in a static map by name, so later calls reuse it.
 */
package transport.report.generator;

import fr.bradevio.conversion.ConversionTime;

import java.text.DecimalFormat;
import java.util.HashMap;

import transpo.system.TimsLogger;

public class TimeConverterFactory {


	private static HashMap<String,TimeConverter> list = new HashMap<String,TimeConverter>() ;
	public static final int MINUT = 1 ; 
	public static final int HUNDREED = 0 ;


	public static TimeConverter getTimeConverter(int type){
		TimsLogger.debug("#TimeConverterFactory.getTimeConverter# asking for "+type+" converter.");
		// HUNDREED (0) gives decimal hours, while MINUT (1) and any other value fall through to
		// the minute converter.
		switch(type){
		case HUNDREED:
			return hundreedConverter() ;
		case MINUT:

		default:
			return minutConverter() ;
		}		
	}


	/**
	 * Convertisseur en minute
	 */
	public static TimeConverter minutConverter(){
		TimeConverter minutConverter = list.get("minutConverter") ;
		if (minutConverter!=null)
			return minutConverter ;
		TimsLogger.debug("#TimeConverterFactory.minutConverter# creating minutConverter");
		minutConverter = new TimeConverter() {

			public int parse(String duration) throws Exception  {
				// Accepts an optional leading character, digits, exactly one h or comma, then up
				// to two digits, for example "7h30" or "-1h05". Input such as "7:30" throws before
				// conversion.
				if (!duration.matches(".?\\d*[h\\,]{1}\\d{0,2}"))
				{
					throw new Exception("Bad Pattern");
				}
					
				return ConversionTime.heureStringToInt(duration, "h");
			}

			public String format(int duration) {
				return ConversionTime.heureIntToString(duration, "h") ;	
			}
		};	
		list.put("minutConverter", minutConverter) ;
		return minutConverter ;
	}

	/**
	 * Convertisseur en 00 hundred
	 */
	public static TimeConverter hundreedConverter(){
		TimeConverter hundreedConverter = list.get("hundreedConverter") ;
		if (hundreedConverter!=null)
			return hundreedConverter ;
		TimsLogger.debug("#TimeConverterFactory.hundreedConverter# creating hundreddConverter");
		hundreedConverter = new TimeConverter() {

			public int parse(String duration) throws Exception {
				if (!duration.matches(".?\\d*[h\\,]{1}\\d{0,2}"))
				{
					throw new Exception("Bad Pattern "+duration);
				}
				// The pattern check is the same as for minutes, but ConversionTime is given the
				// comma as separator.
				return  ConversionTime.heureStringToInt(duration, ",");
			}

			public  String format(int duration) {
				// Shows minutes as decimal hours with two decimals and digit grouping; for
				// example, 90 gives 1.50, written with the default locale's separators.
				return new DecimalFormat("#,###,###,##0.00").format( ((float) Float.valueOf(duration) /60f));	
			}
		};	
		list.put("hundreedConverter", hundreedConverter) ;
		return hundreedConverter ;
	}



}
