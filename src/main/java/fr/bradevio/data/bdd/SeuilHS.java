package fr.bradevio.data.bdd;

/**
 * @brief Définit les differents types d'heures supplementaires applicables par l'entreprise
 *
 */

public class SeuilHS extends DataElement {
	
	// Constructeurs
	public SeuilHS(String cleHS, String desHS, String tauxHS, String HSSemaine, String HSQuinzaine, String HSMois, String HSAnnuelle){
		// All values are kept as strings, as passed in, with no parsing.
		cle_HS = cleHS;
		des_HS = desHS;
		taux_HS = tauxHS;
		HS_semaine = HSSemaine; 
		HS_quinzaine = HSQuinzaine; 
		HS_mois = HSMois; 
		HS_annuelle = HSAnnuelle;
		
	}
	
}
