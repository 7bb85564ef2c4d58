/*
 * Time-range style condition whose bounds come from two row fields, parsed as integers and stored
 * into the inherited min and max before the parent compares the parsed cell time.
 */
package transport.report.generator.style;

import java.util.Map;

import transpo.system.Transport;

public class AdvancedColoredTimeCondition extends ColoredTimeCondition {

	String fieldMinDayCount = null ; 
	String fieldMaxDayCount = null ; 

	public AdvancedColoredTimeCondition (String fieldMinDayCount, String fieldMaxDayCount){ 
		super() ; 
		this.fieldMaxDayCount = fieldMaxDayCount ; 
		this.fieldMinDayCount = fieldMinDayCount ; 
	}

	public Object evaluate(Map fields, Map variables, Map parameters) {
		if (Transport.debug >= 1) {
			System.err.println("#AdvancedColoredTimeCondiction.evaluate# fieldMinDayCount : " + fieldMinDayCount + " (" + fields.get(fieldMinDayCount) + ")" + ", fieldMaxDayCount = " + fieldMaxDayCount + ", (" + fields.get(fieldMaxDayCount) + ")") ; 
		}
		// A null field means an open bound: for example, a min field of 480 with a null max field
		// matches any time above 480.
		min = fields.get(fieldMinDayCount) == null ? ALWAYS_VALUE : Integer.parseInt(fields.get(fieldMinDayCount).toString()) ; 
		max = fields.get(fieldMaxDayCount) == null ? ALWAYS_VALUE : Integer.parseInt(fields.get(fieldMaxDayCount).toString()) ;
		return super.evaluate(fields, variables, parameters);
	}

}
