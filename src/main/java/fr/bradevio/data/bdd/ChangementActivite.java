/*
 * Holds one activity change: an activity type code, a date, a time of day in minutes, and reader,
 * card state, driving state and source strings. setHeure keeps the time within one day by moving
 * the date, and clone builds a copy through the constructor.
 */
package fr.bradevio.data.bdd;

import fr.bradevio.conversion.ConversionTime;

import java.util.Date;

import transpo.system.TimsLogger;

/**
 * Cette classe sert a representer un changement d'activite.
 * Un changement d'activite contient :
 * <UL>
 * <LI> Un type d'activite (conduite, repos, travail, disponibilite).
 * <LI> Une date.
 * <LI> Une heure.
 * <LI> Un etat carte (carte inseree, debrochee, validee ...).
 * <LI> Un etat conduite (equipage).
 * <LI> La source de cette activite (quelle carte, quel lecteur, ...).
 * </UL>
 */
 
 public class ChangementActivite 
 {
     private int typeActivite=0;
     /**
      * Minutes since midnight; setHeure brings it into 0..1439 when the input is within one day of
      * that range.
      */
     private int heure=0;
     private Date date=null;
     private String lecteur=null;
     private String etatCarte=null;
     private String etatConduite=null;
     private String source=null;
     private String nomSource=null;
     

     /**
      * etatConduite comes before etatCarte in the parameter list, the reverse of the field order,
      * and clone passes them in this order.
      */
     public ChangementActivite(int typeActivite,Date date,int heure,String lecteur,String etatConduite, String etatCarte,String source,String nomSource) 
     {
         this.typeActivite = typeActivite;
         this.heure = heure;
         this.date = date;
         this.lecteur = lecteur;
         this.etatCarte = etatCarte;
         this.etatConduite = etatConduite;
         this.source = source;       
         this.nomSource = nomSource;       
     }
     
     @Override
     public Object clone()
     {
	     // The copy shares the same Date object as the original, so changing that Date through
	     // either one affects both.
	     return new ChangementActivite(this.typeActivite,this.date,this.heure,this.lecteur,this.etatConduite,this.etatCarte,this.source,this.nomSource);
     }
     
     public void affiche()
     {
         TimsLogger.debug("("+date+") "+ConversionTime.heureIntToString(heure,"h")+" ("+heure+") "+typeActivite+" ("+lecteur+";"+etatCarte+";"+etatConduite+";"+source+";"+nomSource+")");
     }
	public void afficheln()
	{
        // Shorter info-level form of affiche, without the reader, card, driving and source fields.
        TimsLogger.info("("+date+") "+ConversionTime.heureIntToString(heure,"h")+" ("+heure+") "+typeActivite);
	}

    public Date getDate()
    {
        return date;
    }

    public void setDate(Date date)
    {
        this.date = date;
    }

    public String getEtatCarte()
    {
        return etatCarte;
    }

    public void setEtatCarte(String etatCarte)
    {
        this.etatCarte = etatCarte;
    }

    public String getEtatConduite()
    {
        return etatConduite;
    }

    public void setEtatConduite(String etatConduite)
    {
        this.etatConduite = etatConduite;
    }

    public int getHeure()
    {
        return heure;
    }

    /**
     * Returns true when the date was moved. Only one day is shifted: 1500 gives the next day at 60
     * and -30 gives the previous day at 1410, but 3000 becomes 1560 and is still past one day.
     */
    public boolean setHeure(int heure)
    {
        this.heure = heure;
		if (this.heure >=24*60)
		{	
			date = ConversionTime.addDay(date,1);
			this.heure-=24*60;
			return true;
		}
		else if (this.heure < 0)
		{
			date = ConversionTime.addDay(date,-1);
			this.heure+=24*60;
			return true;
		}
		return false;
    }
    
    public String getLecteur()
    {
        return lecteur;
    }

    public void setLecteur(String lecteur)
    {
        this.lecteur = lecteur;
    }

    public String getSource()
    {
        return source;
    }

    public void setSource(String source)
    {
        this.source = source;
    }

    public int getTypeActivite()
    {
        return typeActivite;
    }

    public void setTypeActivite(int typeActivite)
    {
        this.typeActivite = typeActivite;
    }

	public String getNomSource()
	{
		return nomSource;
	}
	
	public void setNomSource(String nomSource)
	{
		this.nomSource = nomSource;
	}

}
