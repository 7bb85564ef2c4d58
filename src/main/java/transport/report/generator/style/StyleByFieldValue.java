/*
 * Matches rows where a named Integer field equals a fixed value given at construction.
 */
package transport.report.generator.style;

import ar.com.fdvs.dj.domain.entities.conditionalStyle.ConditionStyleExpression;

import java.util.Map;

import transpo.system.Transport;

public class StyleByFieldValue extends ConditionStyleExpression{
	
	int matchValue = 0 ; 
	String fieldName = null ; 
	

	public StyleByFieldValue(String fieldName, int matchValue) {
		super() ; 
		this.fieldName = fieldName ; 
		this.matchValue = matchValue ; 
	}

	@Override
	public Object evaluate(Map fields, Map variables, Map parameters) {
		Boolean toReturn = Boolean.FALSE ; 
		// An absent field reads as -1, so a matchValue of -1 matches rows lacking the field; the
		// cast throws for values that are not Integers.
		int fieldValue = fields.get(fieldName) == null ? -1 : ((Integer)fields.get(fieldName)).intValue() ;
		if (fieldValue == matchValue) { 
			toReturn = Boolean.TRUE ;
		}
		if (Transport.debug >= 1) {
			System.err.println("StyleByFieldValue : value = " + matchValue + " =? " + fieldValue + " (" + fieldName + ") return " + toReturn) ; 
		}
		return toReturn ; 
	}

	/**
	 * Declares Boolean as the result type, so the report engine reads the result of evaluate as a
	 * condition.
	 */
	@Override
	public String getClassName() {
		return Boolean.class.getName() ; 
	}

}
