/*
 * Adds up a driver's per-day records (Jour) into seven-day totals of driving and service time,
 * then walks those weekly totals paired with the previous week. The thresholds are read from
 * Transport.bdd by either constructor. setActiviteConducteur replaces the day list and clears the
 * three weekly vectors. traiterActivite fills those vectors and then calls trouverInfraction, so a
 * day list must be set before traiterActivite runs.
 */
package transport.offence;

import fr.bradevio.data.bdd.Jour;

import java.util.Vector;

import transpo.system.Transport;

public class InfractionHebdomadaire {

	/**
	 * Driving total of each seven-day block; index i of tempsSemaine, tempsTESemaine and jour all
	 * describe the same block.
	 */
	Vector<Integer> tempsSemaine;
	Vector<Integer> tempsTESemaine;
	/**
	 * Date of the last day in each seven-day block.
	 */
	Vector<String> jour;
	
	private CalculInfractionPrincipal pere = null;

	
	private Vector<Jour> calculJour;
	
	// SEUILS
	private int ConduiteHebdoMax = 0;
	private int ConduiteBiHebdoMax = 0;
	/**
	 * Weekly service limits, indexed by typeConducteur - 1.
	 */
	private Vector<Integer> TEHebdoMax = null;
	private int typeConducteur=1;
	private int TEBiHebdoMax = 0;
	
	public InfractionHebdomadaire(CalculInfractionPrincipal source)
	{
		recupererSeuil();
		pere = source;
		this.jour = new Vector<String>(); 
		this.tempsSemaine = new Vector<Integer> (); 
		this.tempsTESemaine = new Vector<Integer> (); 
	}
	
	public InfractionHebdomadaire(Vector<Jour> act, CalculInfractionPrincipal source)
	{
		recupererSeuil();
		pere = source;
		tempsSemaine = new Vector<Integer> (); 
		tempsTESemaine = new Vector<Integer> (); 
		jour = new Vector<String>();
		calculJour = act;
	}
	
	public void setActiviteConducteur(Vector<Jour> act, int typeConducteur)
	{
		this.tempsSemaine = new Vector<Integer> (); 
		this.tempsTESemaine = new Vector<Integer> (); 
		this.jour = new Vector<String>();
		
		this.typeConducteur = typeConducteur;
		// A type of 0 becomes 1, so typeConducteur - 1 stays a usable index into TEHebdoMax.
		if(typeConducteur == 0)
			this.typeConducteur = 1;
		this.calculJour = act;
		
	}

	public void recupererSeuil()
	{	
		Vector<Integer> seuilsConduiteHebdo;
			try 
			{
				//récupérer les seuils
				seuilsConduiteHebdo = Transport.bdd.getSeuilConduiteHebdomadaire();
				TEHebdoMax = Transport.bdd.getSeuilTEHebdomadaire();
				
				// Index 0 is the one-week driving limit and index 1 is the two-week limit. If
				// reading fails, only a message is printed and the fields keep their defaults.
				ConduiteHebdoMax = seuilsConduiteHebdo.get(0);
				ConduiteBiHebdoMax = seuilsConduiteHebdo.get(1);
				
			}
			catch(Exception ex){
				System.err.println("Impossible de récupérer les seuils de l'infraction (Conduite journalière/hebdo).");
			}
		}	
	
	public void traiterActivite() throws Exception
	{
		// Calculer le temps de chaque semaine
		
		int x = 0;
		
		while(x < calculJour.size())
		{
			int cumulConduite = 0;
			int cumulTE = 0;
			
			// Each pass takes seven consecutive day records, so x advances by seven per week. The
			// day list needs a length that is a multiple of seven, or get(x) goes out of range.
			for (int jour = 0; jour < 7; jour++)
			{
				cumulConduite += calculJour.get(x).getDriving();
				cumulTE += calculJour.get(x).getService();
				x++;
			}
			
			tempsSemaine.add(cumulConduite);
			tempsTESemaine.add(cumulTE);
			jour.add(calculJour.get(x-1).getDate()); 
			
						
		}
		this.trouverInfraction();
	}
	
	public void trouverInfraction()
	{
		// Type 1 gives "TEHMGR", type 2 gives "TEHMZC" and any other value gives "TEHMME".
		String nomInf = (this.typeConducteur == 1) ? "TEHMGR" : (this.typeConducteur == 2) ? "TEHMZC" : "TEHMME";
		
		// Starts at 1 so that week x can be added to week x-1. For example, weekly driving of 3000
		// and 2800 gives tempsBilane 5800.
		for (int x = 1; x < this.tempsSemaine.size(); x++)
		{
			int tempsTotal = this.tempsSemaine.get(x);
			int tempsBilane = this.tempsSemaine.get(x) + this.tempsSemaine.get(x-1);

			int tempsTotalTE = this.tempsTESemaine.get(x);
			int teHebdoMax = this.TEHebdoMax.get(this.typeConducteur-1);
		}
		
		
	}
	
}
