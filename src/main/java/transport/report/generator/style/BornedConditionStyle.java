package transport.report.generator.style;

import ar.com.fdvs.dj.domain.entities.conditionalStyle.ConditionStyleExpression;

public abstract class BornedConditionStyle extends ConditionStyleExpression {
	
	// Sentinel bound value meaning "no limit on this side"
	public static int ALWAYS_VALUE = -100000 ; 
	public int min = 0 ;
	public int max = 0 ; 
	
	// True when neither bound is set
	public boolean error() { 
		if (min == ALWAYS_VALUE && max == ALWAYS_VALUE) { 
			return true ; 
		}
		else { 
			return false ; 
		}
	}

}
