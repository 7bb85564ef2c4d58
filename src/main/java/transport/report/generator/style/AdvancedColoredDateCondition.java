/*
 * Date-range style condition whose day bounds are read for each row from two named fields and then
 * checked by the inherited date comparison.
 */
package transport.report.generator.style;

import java.util.Map;

public class AdvancedColoredDateCondition extends ColoredDateCondition {

	String fieldMinDayCount = null ; 
	String fieldMaxDayCount = null ; 

	public AdvancedColoredDateCondition (String fieldMinDayCount, String fieldMaxDayCount){ 
		super() ; 
		this.fieldMaxDayCount = fieldMaxDayCount ; 
		this.fieldMinDayCount = fieldMinDayCount ; 
	}

	public Object evaluate(Map fields, Map variables, Map parameters) {
		// A missing field leaves that side open through ALWAYS_VALUE; if both are missing, the
		// parent returns FALSE.
		min = fields.get(fieldMinDayCount) == null ? ALWAYS_VALUE : Integer.parseInt(fields.get(fieldMinDayCount).toString()) ; 
		max = fields.get(fieldMaxDayCount) == null ? ALWAYS_VALUE : Integer.parseInt(fields.get(fieldMaxDayCount).toString()) ;
		return super.evaluate(fields, variables, parameters);
	}

}
