package transpo.system.ui.views.conducteur;

import transpo.system.ui.ViewPanel;

public class PnlTourneeC extends ViewPanel {

	
	String VIEW_NAME = "Tournée";
	
	
	/** 
	 * Accesseur de l'attribut <code>VIEW_NAME</code> 
	 * 
	 * @return VIEW_NAME 
	 */
	
	public String getViewName() {
		return VIEW_NAME;
	}

	public void refresh() {
		
	}

	public void close() {
		
	}

	
	/** 
	 * Accesseur de l'attribut <code>mnemo</code> 
	 * 
	 * @return mnemo 
	 */
	
	public String getMnemo() {
		return "";
	}

	/**
	 * Champ instance
	 */
	private static PnlTourneeC Cond = null;
	
	/**
	 * Créateur de singleton
	 * 
	 * @return instance
	 */
	public static PnlTourneeC getInstance(){
		if(Cond==null){
			Cond = new PnlTourneeC();
		}
		return Cond;
	}
	
	
	/** 
	 * @see transpo.system.ui.ViewPanel#loadData()
	 */
	
	public void loadData() {
		
	}

}
