/*
 * Matches a cell whose field holds a list of day plannings with exactly one entry, of the
 * configured day type.
 */
package transport.report.generator.style;

import ar.com.fdvs.dj.domain.entities.conditionalStyle.ConditionStyleExpression;

import fr.bradevio.data.bdd.DayPlanning;

import java.util.Map;
import java.util.Vector;

public class PlanningBackgroundColor extends ConditionStyleExpression {
	
	int dayTypeId = 0 ; 
	String fieldName = null ; 

	public PlanningBackgroundColor(String fieldName, int dayTypeId) {
		super();
		this.fieldName = fieldName ; 
		this.dayTypeId = dayTypeId ; 
	}

	/* (non-Javadoc)
	 * @see ar.com.fdvs.dj.domain.entities.conditionalStyle.ConditionStyleExpression#evaluate(java.util.Map, java.util.Map, java.util.Map)
	 */
	@Override
	public Object evaluate(Map fields, Map variables, Map parameters) {
		// The field is cast unchecked to Vector<DayPlanning>, so another type fails with
		// ClassCastException either here or when an element is read.
		Vector<DayPlanning> currentValue = (Vector<DayPlanning>)fields.get(fieldName) ; 
		// Null, empty or multi-entry lists return false, so a day with several plannings never
		// takes this style.
		if ((currentValue != null) && 
			(currentValue.size() == 1))  {
			if (currentValue.get(0).getDayTypeId() == dayTypeId) { 
				return true ; 
			}
			else { 
				return false ; 
			}
		}
		else { 
			return false ; 
		}
	}

	/* (non-Javadoc)
	 * @see ar.com.fdvs.dj.domain.entities.conditionalStyle.ConditionStyleExpression#getClassName()
	 */
	@Override
	public String getClassName() {
		return Boolean.class.getName() ; 
	}

}
