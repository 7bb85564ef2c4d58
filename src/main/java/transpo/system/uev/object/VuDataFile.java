/*
 * Groups file identifier constants, implicitly public, static and final, with one print method
 * that implementing classes must define.
 */
package transpo.system.uev.object;

/**
 * 
 * Interface VuDataFile.
 * Regroupe les identifiants de fichiers
 * 
 *
 */
public interface VuDataFile {

	/**
	 * The low digit repeats across groups, from 1 for identification to 5 for technical; the G2V2
	 * group defines no speed id.
	 */
	static final int ID_IDENTIFICATION 				= 0x7601;
	static final int ID_ACTIVITE 					= 0x7602;
	static final int ID_EVT_ANOMALIE 				= 0x7603;
	static final int ID_SPEED 						= 0x7604;
	static final int ID_TECHNIQUE 					= 0x7605;
	static final int ID_IDENTIFICATION_G2			= 0x7621;
	static final int ID_ACTIVITE_G2 				= 0x7622;
	static final int ID_EVT_ANOMALIE_G2 			= 0x7623;
	static final int ID_SPEED_G2 					= 0x7624;
	static final int ID_TECHNIQUE_G2 				= 0x7625;
	static final int ID_VERSION_G2V2 				= 0x7600;
	static final int ID_IDENTIFICATION_G2V2 	 	= 0x7631;
	static final int ID_ACTIVITE_G2V2	 			= 0x7632;
	static final int ID_EVT_ANOMALIE_G2V2	 		= 0x7633;
	static final int ID_TECHNIQUE_G2V2				= 0x7635;
	
	public void print();
	
}
