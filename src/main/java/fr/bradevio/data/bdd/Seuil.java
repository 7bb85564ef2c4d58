/*
 * Holds a named threshold kept as a weekly figure, converted to monthly or quarterly figures at 52
 * weeks per 12 months in integer arithmetic.
 */
package fr.bradevio.data.bdd;

import transpo.system.TimsLogger;

public class Seuil {
	
	public static final int HEBDOMADAIRE = 1;

	public static final int MENSUEL = 2;
	
	public static final int TRIMESTRIEL = 3;
	
	private String nom = null;
	
	private int value = 0;
	
	public Seuil(String nom, int value) {
		this.nom = nom;
		this.value = value;
	}

	/**
	 * @return the nom
	 */
	public String getNom() {
		return nom;
	}
	
	/**
	 * Truncates: weekly 10 gives 10*52/12 = 43 monthly and 130 quarterly; unknown types give 0.
	 */
	public int getValue(int type) {
		
		switch (type) {
		case HEBDOMADAIRE:
			return value;
			
		case MENSUEL:
			return (value*52/12);
			
		case TRIMESTRIEL:
			return (3*value*52/12);
			
		default:
			break;
		}
		
		return 0;
	}
	
	/**
	 * @param value the value to set
	 */
	public void setValue(int type, int value) {
		
		// Truncates too: monthly 43 stores 43*12/52 = 9, not 10; unknown types change nothing.
		switch (type) {
		case HEBDOMADAIRE:
			this.value = value;
			break;

		case MENSUEL:
			this.value = (value*12/52);
			break;
			
		case TRIMESTRIEL:
			this.value = (value*4/52);
			break;

		default:
			break;
		}
	}

	public void affiche() {
		TimsLogger.info("#Seuil# " + nom + " => "+value);
	}
}
