package transpo.system.ui.views.conducteur;

import fr.bradevio.data.bdd.ActiviteConducteur;

import java.util.Vector;

import javax.swing.JDialog;

public class DeleteActivite {
	private int heure = 0;
	
	//element passé en paramètre
	
	public Vector<ActiviteConducteur> activiteJour= null;

	public DeleteActivite(JDialog pere,Vector<ActiviteConducteur> activiteJour,int heure){
		super();
		this.activiteJour=activiteJour;
		this.heure=heure;
		supprimer();
	}

	
	public void supprimer(){
		//recherche de l'element dont c'est la dernière heure de fin
		int x=0;
		
		// Scans for the first activity whose end hour is not before heure; the list is assumed to
		// hold such an entry, since the loop has no upper bound.
		for(x=0;activiteJour.get(x).getHeureFin()<heure;x++);
		if(x==0)// s'il est le premier
		 return; //ne rien faire
		//sinon ... fusionner les deux activitées
		activiteJour.get(x-1).setHeureFin(activiteJour.get(x).getHeureFin());
		//puis supprimer l'element de la liste
		activiteJour.remove(x);	
	}

	
}
