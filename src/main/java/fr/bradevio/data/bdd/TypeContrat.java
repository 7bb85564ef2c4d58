package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;
import fr.bradevio.exception.ContractNotFoundException;
import fr.bradevio.exception.TypeContratNotFoundException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.util.Constants;

/**
 * Cette class represente un type de contrat (hebdo, mensuel, trimestriel,
 * bimensuel ...) Elle permet aussi de charger une liste contenant tous les
 * types de contrat. Elle dispose egalement de methodes statiques pour recuperer
 * un type de contrat.
 */
public class TypeContrat extends MainElement {

    //Nom de la table permettant de rechercher ou update. Utilisee par defaut 
    static public final String table = "type_contrat";
    /**
     * Type de calcul, journalièrement
     */
    public static final int DAILY = 0;
    /**
     * Type de calcul, hebdomadairement
     */
    public static final int WEEKLY = 1;
    /**
     * Type de calcul, mensuellement
     */
    public static final int MONTHLY = 2;
    /**
     * Type de calcul, trimestriellement
     */
    public static final int QUARTERLY = 3;
    /**
     * Type de calcul, toutes les 2 semaines
     */
    public static final int BIWEEKLY = 4;
    /***
     * Liste en cache de tous les types de contrat
     */
    private static Vector<TypeContrat> list = null;

    /**
     * Clé primaire
     */
    private int cle = 0;
    /**
     * Designation du type de contrat
     */
    private String designation = null;
    /**
     * Temps total en heures du contrat
     */
    private int contractHour = 0;
    /**
     * Valeur journaliere du contrat
     */
    private int dailyValue = 0;
    /**
     * Temps maximum en heures du contrat
     */
    private int maximumHour = 0;
    /**
     * Seuil HN, exprime selon le type de calcul
     */
    private int seuilHN = 0;
    /**
     * Seuil HE, exprime selon le type de calcul
     */
    private int seuilHE = 0;
    /**
     * Seuil HS25, exprime selon le type de calcul
     */
    private int seuilHS25 = 0;
    /**
     * Type de calcul
     */
    private int calculationType = 2;
    /**
     * Permet de savoir si le contrat est garanti ou non
     */
    private boolean guaranteed = false;

    /** 
     * Creer une instance avec les valeurs par defaut. 
     */
    public TypeContrat() {
        designation = "NOUVEAU CONTRAT";
    }

    /** 
     * Creer une instance en recuperant les variables fournies en parametre. 
     */
    public TypeContrat(int cle, String designation, int seuilHN, int seuilHE, int seuilHS25, int calculationType, int contractHour, int dailyValue, int maximumHour, boolean guaranteed) {
        this.cle = cle;
        this.designation = designation;
        this.seuilHN = seuilHN;
        this.seuilHE = seuilHE;
        this.seuilHS25 = seuilHS25;
        this.calculationType = calculationType;
        this.contractHour = contractHour;
        this.dailyValue = dailyValue;
        this.maximumHour = maximumHour;
        this.guaranteed = guaranteed;
    }

    /** 
     * Insert le contrat courant dans la base de donnees.
     * @return Vrai si l'insertion etait un succes, Faux sinon
     */
    public boolean insert() {
        boolean toReturn = false;
        String sql = "";
        // The SGBDR system property selects the SQL dialect and defaults to mysql. Oracle needs an
        // explicit key from a sequence, while MySQL generates it itself. Any other value leaves
        // sql empty.
        if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
            sql = "INSERT INTO type_contrat (CLE, DESIGNATION, SEUIL_HN, " //
                    + "SEUIL_HE, SEUIL_HS25, CALCULATION_TYPE, HEURE_CONTRAT, DAILY_VALUE, HEURE_MAXIMUM, GARANTIE) " //
                    + "VALUES (GEN_TYPE_CONTRAT.nextval,?,?,?,?,?,?,?,?,?)";
        }
        if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
            sql = "INSERT INTO type_contrat (DESIGNATION, SEUIL_HN, " //
                    + "SEUIL_HE, SEUIL_HS25, CALCULATION_TYPE, HEURE_CONTRAT, DAILY_VALUE, HEURE_MAXIMUM, GARANTIE) " //
                    + "VALUES (?,?,?,?,?,?,?,?,?)";
        }
        try {
            statement = getConnection().prepareStatement(sql, new String[] {"CLE"});
            // Parameter order must follow the column list in the INSERT above. It differs from the
            // order used in updateValue.
            statement.setObject(1, designation, Types.VARCHAR);
            statement.setObject(2, seuilHN, Types.VARCHAR);
            statement.setObject(3, seuilHE, Types.VARCHAR);
            statement.setObject(4, seuilHS25, Types.VARCHAR);
            statement.setObject(5, calculationType, Types.VARCHAR);
            statement.setObject(6, contractHour, Types.INTEGER);
            statement.setObject(7, dailyValue, Types.INTEGER);
            statement.setObject(8, maximumHour, Types.INTEGER);
            // GARANTIE is stored as 0 or 1, and loadList reads it back with getBoolean.
            statement.setObject(9, guaranteed ? 1 : 0, Types.INTEGER);
            statement.executeUpdate();
            ResultSet keys = statement.getGeneratedKeys();
            if (keys.next()) {
                cle = keys.getInt(1);
            }
            keys.close();
            statement.close();
            // Listeners are notified only after executeUpdate succeeds. On failure no event is
            // sent, and insert returns false.
            BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.CREATE));
            toReturn = true;
        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            // The statement is closed in the try block too. This block covers the exception path.
            if (statement != null) {
                try {
                    statement.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        return toReturn;
    }

    /** 
     * Met a jour le type de contrat dans la base de donnees, ou l'insere s'il n'a pas encore de cle. 
     * @return Vrai si la mise a jour etait un succès, Faux sinon
     */
    public boolean update() {
        // A key of 0 means the row was never persisted, as in the no-arg constructor. insert()
        // stores the generated key in cle, so calling update() again on the same object updates
        // that row.
        if (cle == 0) {
            return insert();
        } else {
            return updateValue();
        }
    }

    public boolean updateValue() {
        String sql = "UPDATE type_contrat SET  DESIGNATION =?," //
                + " SEUIL_HN =?, SEUIL_HE =?, SEUIL_HS25 =?, CALCULATION_TYPE =?, DAILY_VALUE =?, HEURE_CONTRAT =?"
                + ", HEURE_MAXIMUM =?, GARANTIE =? WHERE CLE=?";

        try {
            statement = getConnection().prepareStatement(sql);
            statement.setObject(1, designation, Types.VARCHAR);
            statement.setObject(2, seuilHN, Types.INTEGER);
            statement.setObject(3, seuilHE, Types.INTEGER);
            statement.setObject(4, seuilHS25, Types.INTEGER);
            statement.setObject(5, calculationType, Types.INTEGER);
            // DAILY_VALUE comes before HEURE_CONTRAT here, unlike the INSERT, so the indexes must
            // match this SET clause.
            statement.setObject(6, dailyValue, Types.INTEGER);
            statement.setObject(7, contractHour, Types.INTEGER);
            statement.setObject(8, maximumHour, Types.INTEGER);
            statement.setObject(9, guaranteed ? 1 : 0, Types.INTEGER);
            // The WHERE key is the last parameter, after the nine SET values.
            statement.setObject(10, cle);
            statement.executeUpdate();
            statement.close();
            BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.UPDATE));
            return true;
        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /** 
     * Recupere la clé primaire du type de contrat. 
     * @return Cle primaire du type de contrat. 
     */
    public int getCle() {
        return cle;
    }

    /** 
     * Recupere la designation du type de contrat. 
     * @return Designation du type de contrat.
     */
    public String getDesignation() {
        return designation;
    }

    /** 
     * Recupere le seuil HE converti dans le type de calcul demande.
     * @param type Type de calcul demande, -1 pour celui du contrat.
     * @return Seuil HE pour le contrat actuel.
     */
    public int getSeuilHE(int type) {
        if (type == -1) {
            type = calculationType;
        }
        // The stored threshold is always expressed in the contract's own calculationType. Only the
        // returned value is converted.
        return getValue(seuilHE, calculationType, type);
    }

    /**
     * Définition du seuil
     * @param seuilHE seuil à définir
     * @see TypeContrat#getSeuilHE(int) getSeuilHE pour les paramètres.
     */
    public void setSeuilHE(int type, int seuilHE) {
        // The given value is converted into calculationType before being stored. Changing
        // calculationType afterward does not rescale the stored thresholds.
        this.seuilHE = getValue(seuilHE, type, calculationType);
    }

    /** 
     * Recupere le seuil HN converti dans le type de calcul demande.
     * @param type Type de calcul demande, -1 pour celui du contrat.
     * @return Seuil HN pour le contrat actuel.
     */
    public int getSeuilHN(int type) {
        if (type == -1) {
            type = calculationType;
        }
        return getValue(seuilHN, calculationType, type);
    }

    /**
     * Definit le seuil HN, exprime dans le type de calcul donne.
     * @see TypeContrat#getSeuilHN(int)
     * @param seuilHN Seuil HN.
     */
    public void setSeuilHN(int type, int seuilHN) {
        this.seuilHN = getValue(seuilHN, type, calculationType);
    }

    /** 
     * Recupere le seuil HS25 converti dans le type de calcul demande.
     * @param type Type de calcul demande, -1 pour celui du contrat.
     * @return Seuil HS25 pour le contrat actuel.
     */
    public int getSeuilHS25(int type) {
        if (type == -1) {
            type = calculationType;
        }
        return getValue(seuilHS25, calculationType, type);
    }

    /**
     * Definit le seuil HS25, exprime dans le type de calcul donne.
     * @see TypeContrat#getSeuilHS25(int)
     * @param seuilHS25 Seuil HS25.
     */
    public void setSeuilHS25(int type, int seuilHS25) {
        this.seuilHS25 = getValue(seuilHS25, type, calculationType);
    }

    /**
     * Definit la designation du type de contrat.
     * @param designation Designation du type de contrat. 
     */
    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public int getCalculationType() {
        return calculationType;
    }

    /**
     * Existing seuil values are not converted here. They would then be read as if they were
     * expressed in the new type.
     */
    public void setCalculationType(int calculationType) {
        this.calculationType = calculationType;
    }

    /**
     * Methode de test permettant d'afficher le type de contrat actuel.
     */
    public void affiche() {
        TimsLogger.info("#TypeContrat.affiche# " + designation + ", " + seuilHN + " " + seuilHE + " " + seuilHS25);
    }

    public int getDailyValue() {
        return dailyValue;
    }

    public void setDailyValue(int dailyValue) {
        this.dailyValue = dailyValue;
    }

    /**
     * @param value Valeur a manipuler.
     * @param typeValue Type de valeur courant (JOURNALIER, HEBDO, etc.)
     * @param typeQuery Type de valeur demandee (JOURNALIER, HEBDO, etc.)
     * @return Valeur demandee suivant le type
     */
    private int getValue(int value, int typeValue, int typeQuery) {
        // Converts a stored threshold from its own calculation type (typeValue) to the requested
        // one (typeQuery). For example, 2600 monthly asked as weekly gives 2600 * 12 / 52 = 600.
        // Integer division truncates at each step.
        switch (typeQuery) {
            // Cases have no break. When typeValue is unknown, no branch returns, so control falls
            // into the next case and finally returns 0.
            case DAILY:
                if (typeValue == DAILY) {
                    return getRoundedValue(value);
                } else if (typeValue == WEEKLY) {
                    return getRoundedValue(value / 5);
                } else if (typeValue == BIWEEKLY) {
                    return getRoundedValue(value / 10);
                } else if (typeValue == MONTHLY) {
                    // 21.666666666666664 is 65 / 3 days per month, so a quarter of 65 days divided
                    // by 3. For example, 2166 monthly gives 99 daily.
                    return getRoundedValue((int) ((double) value / 21.666666666666664));
                } else if (typeValue == QUARTERLY) {
                    return getRoundedValue((int) ((double) value / 65.0));
                }
            case WEEKLY:
                if (typeValue == DAILY) {
                    return getRoundedValue(value * 5);
                } else if (typeValue == WEEKLY) {
                    return getRoundedValue(value);
                } else if (typeValue == BIWEEKLY) {
                    return getRoundedValue(value / 2);
                } else if (typeValue == MONTHLY) {
                    // Monthly to weekly is twelve months over 52 weeks. The product value * 12 is
                    // computed in int before the division, so very large values could overflow.
                    return getRoundedValue(((value * 12) / 52));
                } else if (typeValue == QUARTERLY) {
                    return getRoundedValue(((value * 4) / 52));
                }
            case BIWEEKLY:
                if (typeValue == DAILY) {
                    return getRoundedValue(value * 10);
                } else if (typeValue == WEEKLY) {
                    return getRoundedValue(value) * 2;
                } else if (typeValue == BIWEEKLY) {
                    return getRoundedValue(value);
                } else if (typeValue == MONTHLY) {
                    // Biweekly comes from the truncated weekly value doubled. For example, 1000
                    // monthly gives 230 * 2 = 460, not 461.
                    return getRoundedValue((((value * 12) / 52)) * 2);
                } else if (typeValue == QUARTERLY) {
                    return getRoundedValue((((value * 4) / 52)) * 2);
                }
            case MONTHLY:
                if (typeValue == DAILY) {
                    return getRoundedValue((value * 65) / 3);
                } else if (typeValue == WEEKLY) {
                    return getRoundedValue((value * 52) / 12);
                } else if (typeValue == BIWEEKLY) {
                    return getRoundedValue((value * 26) / 12);
                } else if (typeValue == MONTHLY) {
                    return getRoundedValue(value);
                } else if (typeValue == QUARTERLY) {
                    return getRoundedValue(value / 3);
                }
            case QUARTERLY:
                if (typeValue == DAILY) {
                    return getRoundedValue(value * 65);
                } else if (typeValue == WEEKLY) {
                    // Quarterly is three months, so weekly to quarterly is value * 52 * 3 / 12.
                    // For example, 35 weekly gives 455.
                    return getRoundedValue((value * 52 * 3) / 12);
                } else if (typeValue == BIWEEKLY) {
                    return getRoundedValue((value * 26 * 3) / 12);
                } else if (typeValue == MONTHLY) {
                    return getRoundedValue((value * 3));
                } else if (typeValue == QUARTERLY) {
                    return getRoundedValue(value);
                }
        }

        // This is reached only when typeQuery is not one of the five constants, or when an unknown
        // source type falls through every case.
        return 0;
    }

    /**
     * This currently returns its input unchanged. Every conversion above passes through here, so
     * any rounding rule belongs in this method.
     */
    private int getRoundedValue(int value) {
        return value;
    }

    public int getContractGroup(Date date) {
        switch (calculationType) {
            case WEEKLY:
                // The group is the week of the year ("w" pattern) and is used to bucket dates into
                // calculation periods.
                return Integer.parseInt(ConversionTime.dateToString(date, "w"));
            case MONTHLY:
                return Integer.parseInt(ConversionTime.dateToString(date, "M"));
            case QUARTERLY:
                // Integer division maps months 1 to 3 to 0, months 4 to 6 to 1, and so on, so the
                // groups line up with calendar quarters.
                return (Integer.parseInt(ConversionTime.dateToString(date, "M")) - 1) / 3;
            case BIWEEKLY:
                // Two consecutive weeks share a group. For example, weeks 10 and 11 both give 5.
                return Integer.parseInt(ConversionTime.dateToString(date, "w")) / 2;
        }
        // This is returned for DAILY or any unknown calculationType, which have no grouping.
        return -1;

    }

    public boolean isGuaranteed() {
        return guaranteed;
    }

    public void setGuaranteed(boolean guaranteed) {
        this.guaranteed = guaranteed;
    }

    public int getContractHour() {
        return contractHour;
    }

    public void setContractHour(int contractHour) {
        this.contractHour = contractHour;
    }

    public int getMaximumHour() {
        return maximumHour;
    }

    public void setMaximumHour(int maximumHour) {
        this.maximumHour = maximumHour;
    }

    /**
     * @return the list
     */
    public static Vector<TypeContrat> getList() {
        // The list is loaded lazily once and cached for the whole process. It is not refreshed
        // after insert or update unless setList is called. If the first load fails, the empty
        // result is cached.
        if (list == null) {
            list = loadList();
        }
        return list;
    }

    /**
     * @param list the list to set
     */
    public static void setList(Vector<TypeContrat> list) {
        TypeContrat.list = list;
    }

    /**
     * The search goes through the cached list. A key missing from the cache throws even if the row
     * exists in the database.
     */
    public static TypeContrat getTypeContrat(int idTypeContrat) throws TypeContratNotFoundException {
        TypeContrat tmp;
        for (Iterator it = getList().iterator(); it.hasNext();) {
            tmp = (TypeContrat) it.next();
            if (tmp.getCle() == idTypeContrat) {
                return tmp;
            }
        }
        throw new TypeContratNotFoundException();
    }

    /**
     * Charge tous les types de contrat depuis la base de donnees.
     * @return Liste des types de contrat, tries par designation
     */
    public static Vector<TypeContrat> loadList() {
        // On a database error the list is returned empty or partial rather than null. The rows are
        // sorted by designation.
        Vector<TypeContrat> toReturn = new Vector<>();
        ResultSet rs = null;
        String sql = "SELECT CLE, DESIGNATION, SEUIL_HN, SEUIL_HE, SEUIL_HS25, " //
                + "CALCULATION_TYPE, HEURE_CONTRAT, DAILY_VALUE, HEURE_MAXIMUM, GARANTIE FROM type_contrat ORDER BY DESIGNATION";
        try {
            Statement stm = getConnection().createStatement();
            rs = stm.executeQuery(sql);
            while (rs.next()) {
                toReturn.add(new TypeContrat(rs.getInt("CLE"),
                        rs.getString("DESIGNATION"),
                        rs.getInt("SEUIL_HN"), rs.getInt("SEUIL_HE"),
                        rs.getInt("SEUIL_HS25"), rs.getInt("CALCULATION_TYPE"),
                        rs.getInt("HEURE_CONTRAT"), rs.getInt("DAILY_VALUE"),
                        rs.getInt("HEURE_MAXIMUM"), rs.getBoolean("GARANTIE")));
            }
        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException ex) {
            TimsLogger.warn("TypeContrat.loadList()  : " + ex);
            TimsLogger.debug(sql);
        }
        return toReturn;
    }

    /**
     * The search goes through the caller-supplied list instead of the cache. It throws
     * ContractNotFoundException, whereas getTypeContrat throws TypeContratNotFoundException.
     */
    public static TypeContrat getContractType(
            Vector<TypeContrat> contractList,
            int contractId) throws ContractNotFoundException {
        TypeContrat tmp;
        for (Iterator it = contractList.iterator(); it.hasNext();) {
            tmp = (TypeContrat) it.next();
            if (tmp.getCle() == contractId) {
                return tmp;
            }
        }
        throw new ContractNotFoundException();
    }
}
