/*
 * Parses the cell value as a time with a converter chosen by the RESOLUTION report parameter, and
 * marks the cell TRUE when the result falls within the min/max window; every outcome is printed to
 * standard error.
 */
package transport.report.generator.style;

import java.util.Map;

import transpo.system.TimsLogger;

import transport.report.generator.TimeConverter;
import transport.report.generator.TimeConverterFactory;

public class ColoredTimeCondition extends BornedConditionStyle {

	public ColoredTimeCondition(int min, int max){ 
		super() ; 
		this.min = min ; 
		this.max = max ; 
	}

	public ColoredTimeCondition(){ 
		super() ; 
	}

	public Object evaluate(Map fields, Map variables, Map parameters) {
		Object value = getCurrentValue();
		// Without a RESOLUTION parameter, the converter for resolution 0 is used.
		int resolution = parameters.get("RESOLUTION") == null ? 0 : Integer.valueOf(parameters.get("RESOLUTION").toString()) ; 
		TimeConverter convert = TimeConverterFactory.getTimeConverter(resolution) ; 
		if ((value == null) || (error())) { 
			System.err.println(" (NULL) => FALSE (1)") ; 
			return Boolean.FALSE ; 
		}

		try {
			int time = convert.parse(value.toString()) ;
			// Here the lower bound is exclusive and the upper inclusive, the reverse of the date
			// and integer conditions: min 480 and max 600 match 481 through 600.
			if (((min < time) || (min == ALWAYS_VALUE))
					&& ((time <= max) || (max == ALWAYS_VALUE))) { 
				System.err.println(" (" + time + ") => TRUE") ; 
				return Boolean.TRUE ; 
			}
			else {
				System.err.println(" (" + time + ") => FALSE (2)") ; 
			}
		}
		catch (Exception ex) { 
			TimsLogger.warn("#ColoredTimeCondition.evaluate# parse error " + value + " " + ex.getMessage()) ; 
			ex.printStackTrace() ; 
		}
		System.err.println(" (" + value.toString() + ") => FALSE (3)") ; 
		return Boolean.FALSE ; 
	}

	@Override
	public String getClassName() {
		return Boolean.class.getName() ;
	}
}
