/*
 * Holds a record made only of strings, filled by one of two constructors: the long one assigns
 * every value it receives, the short one only four.
 */
package fr.bradevio.data.bdd;

public class Tournee extends DataElement{
	
	/**
	 * Each argument goes to the field of the same name without the trailing underscore; nothing is
	 * parsed or checked.
	 */
	public Tournee(String cle_tour_, String des_tour_, String lieu_depart_, String lieu_arrivee_, String H_dep_,String H_arr_,String dure_C_,String dure_T_,
			  String dure_D_, String dure_Re_,String dure_total_, String dist_, String NB_dessert_, String dessert_H_, String km_dessert_, String tps_moy_, 
			  String frais_, String remarque_, String H_debut_coupure_, String H_fin_coupure_){
		
		cle_tour=cle_tour_;  des_tour=des_tour_; lieu_depart=lieu_depart_; 
		lieu_arrivee=lieu_arrivee_;  H_dep= H_dep_;   H_arr=H_arr_;   dure_C=dure_C_; 
		dure_T=dure_T_;  dure_D=dure_D_;   dure_Re=dure_Re_;  dure_total=dure_total_;  dist=dist_;  NB_dessert= NB_dessert_; 
		dessert_H =dessert_H_; km_dessert=km_dessert_ ;tps_moy=tps_moy_;  frais=frais_;   remarque=remarque_ ;
		H_debut_coupure= H_debut_coupure_;  H_fin_coupure=H_fin_coupure_;
	}

	/**
	 * Assigns only these four values and leaves every other field untouched.
	 */
	public Tournee(String des_tour_,String H_dep_, String H_arr_, String Hr_point_){
		H_dep=H_dep_;
		H_arr=H_arr_;
		Hr_point = Hr_point_;
		des_tour = des_tour_;
	}
	
}
