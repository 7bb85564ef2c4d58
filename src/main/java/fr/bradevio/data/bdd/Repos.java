/*
 * Stores the five string arguments, unchanged, in matching fields it inherits from DataElement.
 */
package fr.bradevio.data.bdd;

public class Repos extends DataElement {
	
	public Repos(String cle_repos_, String des_repos_, String seuil_RR_, String nb_demi_journee_, String code_repos_RR_) {
		super();
		
		cle_repos = cle_repos_;
		des_repos = des_repos_;
		seuil_RR = seuil_RR_;
		nb_demi_journee = nb_demi_journee_;
		code_repos_RR = code_repos_RR_;	

	}
	
}
