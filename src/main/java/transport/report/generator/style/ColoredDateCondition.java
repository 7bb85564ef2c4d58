/*
 * Marks a cell TRUE when its Date lies within a day-count window measured from today, using the
 * inherited min and max.
 */
package transport.report.generator.style;

import fr.bradevio.conversion.ConversionTime;

import java.util.Date;
import java.util.Map;

public class ColoredDateCondition extends BornedConditionStyle {

	public ColoredDateCondition() { 
		super() ; 
	}

	public ColoredDateCondition(int minDaycount, int maxDayCount){ 
		super() ; 
		min = minDaycount ; 
		max = maxDayCount ; 
	}

	public Object evaluate(Map fields, Map variables, Map parameters) {
		Object value = getCurrentValue();
		try {
			// Cells that hold anything other than a Date never match.
			if ((value == null) || (!(value instanceof Date)) || (error())) { 
				return Boolean.FALSE ; 
			}
			int dayCount = ConversionTime.getDaysBetween(new Date(), (Date)value) ;
			// The lower bound is inclusive and the upper exclusive: with min 0 and max 7, day
			// counts 0 to 6 match and 7 does not.
			if (((min <= dayCount) || (min == ALWAYS_VALUE))
					&& ((dayCount < max) || (max == ALWAYS_VALUE))) { 
				return Boolean.TRUE ; 
			}
			else {
				return Boolean.FALSE ;
			}
		}
		catch (Exception ex) { 
			ex.printStackTrace() ; 
			return Boolean.FALSE ; 
		}
	}

	@Override
	public String getClassName() {
		return Boolean.class.getName() ;
	}
}
