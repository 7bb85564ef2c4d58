/*
 * Represents a country as a tree element with a key, a code and a translated label, backed by a
 * static table of code/label pairs whose row index serves as the key. The labels are translated
 * once, when the class loads. Static helpers build instances either from a table index or from a
 * label. Equality and hashing depend only on the label, so two instances with different keys but
 * the same label compare equal.
 */
package fr.bradevio.data.bdd;

import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;

public class Pays implements ElementArbre {

	/**
	 * Each row is {code, translated label}, and the row position is the key used by getVector,
	 * getPays and the static getters. Inserting a row shifts every later index, so keys stored
	 * elsewhere would then name another country. Row 0 is the fallback in getPays(String). Labels
	 * are resolved during class initialisation, so a later language change does not update them.
	 */
	public static String[][]	LIBELLE			= { { "UNK", LanguageTranslator.getString("UNKNOWN") },
						{ "A__", LanguageTranslator.getString("AUSTRIA") },
						{ "AL_", LanguageTranslator.getString("ALBANIA") },
						{
										"AND",
										LanguageTranslator.getString("ANDORRA") },
						{ "ARM", LanguageTranslator.getString("ARMENIA") },
						{
										"AZ_",
										LanguageTranslator.getString("AZERBAIDJAN") },
						{ "B__", LanguageTranslator.getString("BELGIUM") },
						{ "BG_", LanguageTranslator.getString("BULGARIA") },
						{
										"BIH",
										LanguageTranslator
														.getString("BOSNIA_AND_HERZEGOVINA") },
						{ "BY_", LanguageTranslator.getString("BELARUS") },
						{ "CH_", LanguageTranslator.getString("SWITZERLAND") },
						{ "CY_", LanguageTranslator.getString("CYPRUS") },
						{
										"CZ_",
										LanguageTranslator.getString("CZECH_REPUBLIC") },
						{ "D__", LanguageTranslator.getString("GERMANY") },
						{ "DK_", LanguageTranslator.getString("DENMARK") },
						{ "E__", LanguageTranslator.getString("SPAIN") },
						{ "EST", LanguageTranslator.getString("ESTONIA") },
						{ "F__", LanguageTranslator.getString("FRANCE") },
						{ "FIN", LanguageTranslator.getString("FINLAND") },
						{
							"FL_",
							LanguageTranslator
								.getString("LIECHTENSTEIN") },
						{
							"FR_",
							LanguageTranslator
								.getString("FAEROE_ISLANDS") },
						{
										"UK_",
										LanguageTranslator.getString("UNITED_KINGDOM") },
						{ "GE_", LanguageTranslator.getString("GEORGIA") },
						{ "GR_", LanguageTranslator.getString("GREECE") },
						{ "H__", LanguageTranslator.getString("HUNGARY") },
						{ "HR_", LanguageTranslator.getString("CROATIA") },
						{ "I__", LanguageTranslator.getString("ITALY") },
						{ "IRL", LanguageTranslator.getString("IRELAND") },
						{ "IS_", LanguageTranslator.getString("ICELAND") },
						{
										"KZ_",
										LanguageTranslator.getString("KAZAKHSTAN") },
						{
										"L__",
										LanguageTranslator.getString("LUXEMBOURG") },
						{
										"LT_",
										LanguageTranslator.getString("LITHUANIA") },
						{
										"LV_",
										LanguageTranslator.getString("LATVIA") },
						{ "M__", LanguageTranslator.getString("MALTA") },
						{
										"MC_",
										LanguageTranslator.getString("MONACO") },
						{
										"MD_",
										LanguageTranslator.getString("REPUBLIC_OF_MOLDOVA") },
						{
										"MK_",
										LanguageTranslator.getString("MACEDONIA") },
						{
										"N__",
										LanguageTranslator.getString("NORWAY") },
						{
										"NL_",
										LanguageTranslator.getString("NETHERLANDS") },
						{
										"P__",
										LanguageTranslator.getString("PORTUGAL") },
						{
										"PL_",
										LanguageTranslator.getString("POLAND") },
						{
										"RO_",
										LanguageTranslator.getString("ROMANIA") },
						{
										"RSM",
										LanguageTranslator.getString("SAN_MARINO") },
						{
										"RUS",
										LanguageTranslator.getString("RUSSIA") },
						{
										"S__",
										LanguageTranslator.getString("SWEDEN") },
						{
										"SK_",
										LanguageTranslator.getString("SLOVAKIA") },
						{
										"SLO",
										LanguageTranslator.getString("SLOVENIA") },
						{
										"TM_",
										LanguageTranslator.getString("TURKMENISTAN") },
						{
										"TR_",
										LanguageTranslator.getString("TURKEY") },
						{
										"UA_",
										LanguageTranslator.getString("UKRAINE") },
						{
										"V__",
										LanguageTranslator.getString("VATICAN") },
						{
										"YU_",
										LanguageTranslator.getString("YUGOSLAVIA") },
						{
										"EC_",
										LanguageTranslator.getString("EUROPE") },
						{
										"EUR",
										LanguageTranslator
														.getString("REST_OF_EUROPE") },
						{
										"WLD",
										LanguageTranslator
														.getString("REST_OF_THE_WORLD") } };

	/**
	 * Matches the row index in LIBELLE when built by the static factories, but the constructor and
	 * setCle accept any int.
	 */
	private int					cle;
	private String				code;
	private String				libelle;

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.bradevio.data.bdd.ElementArbre#getStatus()
	 */
	@Override
	public int getStatus() {
		// Countries carry no status of their own, so every instance reports 0.
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.bradevio.data.bdd.ElementArbre#isArchive()
	 */
	@Override
	public boolean isArchive() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object object) {
		// Only the label is compared; key and code are ignored. Both labels must be non-null, so
		// an instance whose label is null is not equal even to itself.
		boolean toReturn = (object instanceof Pays) && (((Pays) object).getLibelle() != null) && (getLibelle() != null)
						&& ((Pays) object).getLibelle().equals(getLibelle());
		return toReturn;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Hashes only the label, which keeps it consistent with equals. A null label contributes
		// 0, so the result is then just the constant string's hash. The sum may wrap around under
		// int overflow.
		int libelleHash = (getLibelle() == null ? 0 : getLibelle().hashCode());
		int sum = libelleHash + "pays".hashCode();
		return sum;
	}

	/**
	 * Stores the values as given, with no check against the LIBELLE table.
	 */
	public Pays(final int cle, final String abreviation, final String libelle) {
		this.cle = cle;
		this.code = abreviation;
		this.libelle = libelle;
	}

	@Override
	public int getCle() {
		return this.cle;
	}

	public void setCle(final int cle) {
		this.cle = cle;
	}

	@Override
	public String getLibelle() {
		return this.libelle;
	}

	public void setLibelle(final String libelle) {
		this.libelle = libelle;
	}

	@Override
	public String getCode() {
		return this.code;
	}

	public void setCode(final String code) {
		this.code = code;
	}

	/**
	 * @return les pays dans un vecteur
	 */
	public static Vector<Pays> getVector() {
		// Builds a fresh Vector on each call with keys 0 to LIBELLE.length - 1 in table order, so
		// callers may modify it without affecting the table.
		Vector<Pays> tmp = new Vector<>();
		for (int i = 0; i < LIBELLE.length; i++) {
			tmp.add(new Pays(i, LIBELLE[i][0], LIBELLE[i][1]));
		}
		return tmp;
	}

	/**
	 * @param libelle the position in the table
	 * @return the country label
	 */
	public static String getLibellePays(final int libelle) {
		// Only the upper bound is checked. With the 55 rows above, index 55 logs a warning and
		// returns "ERROR", while a negative index throws ArrayIndexOutOfBoundsException.
		if (libelle >= LIBELLE.length) {
			TimsLogger.warn("#Pays.getLibelle# unknown country " + libelle);
			return "ERROR";
		}
		return LIBELLE[libelle][1];
	}

	/**
	 * @param libelle the position in the table
	 * @return the code
	 */
	public static String getCodePays(final int libelle) {
		// Same bound as getLibellePays, but no warning is logged here.
		if (libelle >= LIBELLE.length) {
			return "ERROR";
		}
		return LIBELLE[libelle][0];
	}

	/**
	 * @param libelle la position de l'ensemble Abreviation/libelle
	 * @return un pays déduit de la position
	 */
	public static Pays getPays(final int libelle) {
		// For an index past the table, this yields a Pays that keeps that index, with "ERROR" as
		// both code and label. The warning comes from getLibellePays.
		return new Pays(libelle, getCodePays(libelle), getLibellePays(libelle));
	}

	/**
	 * @param libelle the country full name
	 * @return the country data item
	 */
	public static Pays getPays(final String libelle) {
		// Linear, case-sensitive search against the translated labels, so the argument must be in
		// the loaded language. The first matching row wins.
		for (int x = 0; x < LIBELLE.length; x++) {
			if (LIBELLE[x][1].equals(libelle)) {
				return new Pays(x, getCodePays(x), libelle);
			}
		}
		// Any unmatched label, null included, falls back to row 0.
		return new Pays(0, getCodePays(0), getLibellePays(0));
	}
}
