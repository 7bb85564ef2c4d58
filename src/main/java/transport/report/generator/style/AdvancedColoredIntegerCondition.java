/*
 * Style condition that reads its bounds from two row fields on every call and then applies the
 * parent's time test, so the cell value is parsed as a time rather than compared as a plain
 * integer.
 */
package transport.report.generator.style;

import java.util.Map;

import transpo.system.Transport;

public class AdvancedColoredIntegerCondition extends ColoredTimeCondition {

	String fieldMinDayCount = null ; 
	String fieldMaxDayCount = null ; 

	public AdvancedColoredIntegerCondition (String fieldMinDayCount, String fieldMaxDayCount){ 
		super() ; 
		this.fieldMaxDayCount = fieldMaxDayCount ; 
		this.fieldMinDayCount = fieldMinDayCount ; 
	}

	public Object evaluate(Map fields, Map variables, Map parameters) {
		if (Transport.debug >= 1) {
			System.err.println("#AdvancedColoredTimeCondition.evaluate# fieldMinDayCount : " + fieldMinDayCount + " (" + fields.get(fieldMinDayCount) + ")" + ", fieldMaxDayCount = " + fieldMaxDayCount + ", (" + fields.get(fieldMaxDayCount) + ")") ; 
		}
		// The bounds are shared instance fields overwritten on each call, and a non-numeric bound
		// value throws from here, outside the parent's try block.
		min = fields.get(fieldMinDayCount) == null ? ALWAYS_VALUE : Integer.parseInt(fields.get(fieldMinDayCount).toString()) ; 
		max = fields.get(fieldMaxDayCount) == null ? ALWAYS_VALUE : Integer.parseInt(fields.get(fieldMaxDayCount).toString()) ;
		return super.evaluate(fields, variables, parameters);
	}

}
