package transpo.system.ui.resources.i18n;

import java.util.EventListener;

/** class which enable different view to react on language changing
 *  Implementation of the pattern "observer"
 * 
 *
 */
public interface LanguageListener extends EventListener{

	/** Called on containers of view when language is changing
	 *	
	 */
	public void updateLabel();
	
	
}
