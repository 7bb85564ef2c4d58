/*
 * Matches the row whose id field, looked up under the translated label for generics.id, equals the
 * id given at construction.
 */
package transport.report.generator.style;

import ar.com.fdvs.dj.domain.entities.conditionalStyle.ConditionStyleExpression;

import java.util.Map;

import transpo.system.Transport;
import transpo.system.ui.resources.i18n.LanguageTranslator;

public class ColoredLineByIdCondition extends ConditionStyleExpression{
	
	int id = 0 ; 
	

	public ColoredLineByIdCondition(int id) {
		super();
		this.id = id ; 
	}

	@Override
	public Object evaluate(Map fields, Map variables, Map parameters) {
		Boolean toReturn = Boolean.FALSE ; 
		// A missing id field becomes -1, so a condition built with id -1 matches rows without that
		// field; a value that is not an Integer throws ClassCastException.
		int lineId = fields.get(LanguageTranslator.getString("generics.id")) == null ? -1 : ((Integer)fields.get(LanguageTranslator.getString("generics.id"))).intValue() ;
		if (lineId == id) { 
			toReturn = Boolean.TRUE ;
		}
		if (Transport.debug >= 1) {
			System.err.println("ColoredLineByIdCondition : id = " + id + " =? " + lineId + " return " + toReturn) ; 
		}
		return toReturn ; 
	}

	@Override
	public String getClassName() {
		return Boolean.class.getName() ; 
	}

}
