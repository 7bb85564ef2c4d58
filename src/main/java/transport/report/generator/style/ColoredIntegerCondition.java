/*
 * Matches a cell whose Integer value falls within fixed bounds given at construction, with
 * ALWAYS_VALUE leaving a side open.
 */
package transport.report.generator.style;

import java.util.Map;

import transpo.system.Transport;

public class ColoredIntegerCondition extends BornedConditionStyle {

	public ColoredIntegerCondition(int min, int max){ 
		super() ; 
		this.min = min ; 
		this.max = max ; 
	}

	public Object evaluate(Map fields, Map variables, Map parameters) {
		Object value = getCurrentValue();
		try {
			// Any value that is not an Integer, such as a Long, is treated as no match.
			if ((value == null) || (!(value instanceof Integer)) || error()) { 
				return Boolean.FALSE ; 
			}
			int field = (Integer)value ; 
			if (Transport.debug >= 1) {
				System.err.println("ColoredIntegerCondition : " + value + " minValue = " + min + ", maxValue = " + max) ; 
			}
			// The minimum is inclusive and the maximum exclusive, so min 10 and max 20 match 10
			// through 19; a bound equal to -100000 is read as open.
			if (((min <= field) || (min == ALWAYS_VALUE))
					&& ((field < max) || (max == ALWAYS_VALUE))) { 
				if (Transport.debug >= 1) {
					System.err.println("ColoredIntegerCondition : TRUE " + value + " minValue = " + min + ", maxValue = " + max) ; 
				}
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
