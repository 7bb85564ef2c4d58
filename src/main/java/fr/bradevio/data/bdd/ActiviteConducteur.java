/*
 * Represents one driver activity for one day and moves it between memory, an SQL table and two
 * packed binary forms. Rows are written through JDBC with insert, update, updateModification and
 * delete, and each success is announced through BddTransport. Those methods share the inherited
 * statement field, and getPreparedStatement reuses it while it is non-null.
 * getCondensedRepresentation and loadCondensedRepresentation handle a 4-byte form, which
 * toCondensed and the fromCondensed overloads apply to whole lists. write and read handle a 6-byte
 * record that also carries the date, flags and source name.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;
import fr.bradevio.exception.ActivityTypeNotFoundException;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Constants;
import transpo.system.util.Fonctions;


public class ActiviteConducteur extends Activite {

  public static final int ACTIVITY = 102;
  public static final int UPDATED_ACTIVITY = 103;

  public static final int CONFLICT_ACTIVITY_BASE = 114;
  public static final int CONFLICT_ACTIVITY_ANALYZE = 115;

  /**
   * Driver key, bound as CLE_CHAUFFEUR and compared by equals.
   */
  private int cleConducteur = 0;
  private String typeSource = null;
  private String nomSource = null;
  private int cleDisque;
  private int cleAgence;
  private String dateJour;
  /**
   * Target table name; insert() refuses to run while it is null or empty, and getPreparedStatement
   * puts it straight into the SQL text.
   */
  private String table;

  /**
   * Estimated distance for the activity, filled only by the fromCondensed overloads and only for
   * type 1.
   */
  private float avgDistance = 0;

  public ActiviteConducteur(String table) {
    this.table = table;
  }

  /**
   * Copies every persisted field, but not the table name or avgDistance, so insert() on the copy
   * returns false until a table is supplied.
   */
  public ActiviteConducteur(ActiviteConducteur activite) {
    this.cleActivite = activite.cleActivite;
    this.cleConducteur = activite.cleConducteur;
    this.cleAgence = activite.cleAgence;
    this.cleType = activite.cleType;
    this.description = activite.description;
    this.couleur = activite.couleur;
    this.heureDebut = activite.heureDebut;
    this.heureFin = activite.heureFin;
    this.duree = activite.duree;
    this.dateJour = activite.dateJour;
    this.etatCarte = activite.etatCarte;
    this.etatConduite = activite.etatConduite;
    this.lecteur = activite.lecteur;
    this.typeSource = activite.typeSource;
    this.nomSource = activite.nomSource;
    this.cleDisque = activite.cleDisque;
    this.modification = activite.modification;
    this.suppression = activite.suppression;
  }

  /**
   * The date string is cut to its first 10 characters, which keeps "yyyy-MM-dd" from a longer
   * timestamp such as "2000-01-02 00:00:00.0"; an empty string is kept as is, and a shorter
   * non-empty string makes substring throw.
   */
  public ActiviteConducteur(int cleActivite, int cleConducteur, int cleAgence, int cleType, String description, String couleur, int heureDebut, int heureFin, int duree, String dateJour, String typeSource, String nomSource, String etatCarte, String etatConduite, String lecteur, int cleDisque, int modification, int suppression) {
    this.cleActivite = cleActivite;
    this.cleConducteur = cleConducteur;
    this.cleAgence = cleAgence;
    this.cleType = cleType;
    this.description = description;
    this.couleur = couleur;
    this.heureDebut = heureDebut;
    this.heureFin = heureFin;
    this.duree = duree;
    this.dateJour = "".equals(dateJour) ? "" : dateJour.substring(0, 10);
    this.etatCarte = etatCarte;
    this.etatConduite = etatConduite;
    this.lecteur = lecteur;
    this.typeSource = typeSource;
    this.nomSource = nomSource;
    this.cleDisque = cleDisque;
    this.modification = modification;
    this.suppression = suppression;
  }

  /**
   * Unlike the full constructor, the date is stored untouched, so it must already be in
   * "yyyy-MM-dd" form before insert or update bind it with java.sql.Date.valueOf.
   */
  public ActiviteConducteur(int cleConducteur, int cleAgence, int cleType, String description, int heureDebut, int heureFin, int duree, String dateJour, String typeSource, String nomSource, String etatCarte, String etatConduite, String lecteur, int cleDisque) {
    this.cleConducteur = cleConducteur;
    this.cleAgence = cleAgence;
    this.cleType = cleType;
    this.description = description;
    this.heureDebut = heureDebut;
    this.heureFin = heureFin;
    this.duree = duree;
    this.dateJour = dateJour;
    this.etatCarte = etatCarte;
    this.etatConduite = etatConduite;
    this.lecteur = lecteur;
    this.typeSource = typeSource;
    this.nomSource = nomSource;
    this.cleDisque = cleDisque;
  }

  /**
   * Fills the day, driver and flag values from the arguments, then decodes start, end, duration,
   * type and source from the first 4 bytes; reader, crew and card state are only set when the
   * encoded source is card.
   */
  public ActiviteConducteur(byte[] one, String source, String date, int driverId, int deleted, int updated) {
    this.dateJour = date;
    this.cleConducteur = driverId;
    this.modification = updated;
    this.suppression = deleted;
    loadCondensedRepresentation(one);
  }

  /**
   * Sets the same fields as the 14-argument constructor; activity key, colour, modification and
   * suppression keep their current values.
   */
  public void setActivite(int cleConducteur, int cleAgence, int cleType, String description, int heureDebut, int heureFin, int duree, String dateJour, String typeSource, String nomSource, String etatCarte, String etatConduite, String lecteur, int cleDisque) {
    this.cleConducteur = cleConducteur;
    this.cleAgence = cleAgence;
    this.cleType = cleType;
    this.description = description;
    this.heureDebut = heureDebut;
    this.heureFin = heureFin;
    this.duree = duree;
    this.dateJour = dateJour;
    this.etatCarte = etatCarte;
    this.etatConduite = etatConduite;
    this.lecteur = lecteur;
    this.typeSource = typeSource;
    this.nomSource = nomSource;
    this.cleDisque = cleDisque;

  }

  /**
   * Two activities match when driver, type, start, end and parsed calendar day agree; the activity
   * key and source are ignored, so a row read back from the database equals the object that
   * produced it.
   */
  @Override
  public boolean equals(Object o) {
    if (o instanceof ActiviteConducteur
        && ((ActiviteConducteur) o).getDate().equals(getDate())
        && ((ActiviteConducteur) o).getHeureDebut() == getHeureDebut()
        && ((ActiviteConducteur) o).getHeureFin() == getHeureFin()
        && ((ActiviteConducteur) o).getCleType() == getCleType()
        && ((ActiviteConducteur) o).getCleConducteur() == getCleConducteur()) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * The source, reader, card and crew details are appended to the debug line only when
   * Transport.debug is at least 1.
   */
  public void affiche() {
    TimsLogger.debug("#ActiviteConducteur.affiche# "
        + dateJour
        + " " + cleType
        + " " + ConversionTime.heureIntToString(heureDebut, "h")
        + " - " + ConversionTime.heureIntToString(heureFin, "h")
        + " (" + duree + ")" + " : modif:" + modification
        + ((Transport.debug >= 1) ? " src:"
        + typeSource + "-lect:" + lecteur + "-carte:" + etatCarte + "-conduite:"
        + etatConduite : ""));
  }

  public int getCleConducteur() {
    return cleConducteur;
  }

  public void setCleConducteur(int cleConducteur) {
    this.cleConducteur = cleConducteur;
  }

  public int getCleDisque() {
    return cleDisque;
  }

  public void setCleDisque(int cleDisque) {
    this.cleDisque = cleDisque;
  }

  public String getDateJour() {
    return dateJour;
  }

  public Date getDate() {
    return ConversionTime.stringToDate(dateJour, "yyyy-MM-dd");
  }

  public void setDateJour(String date) {
    this.dateJour = date;
  }

  public String getNomSource() {
    return nomSource;
  }

  public void setNomSource(String nomSource) {
    this.nomSource = nomSource;
  }

  public String getTypeSource() {
    return typeSource;
  }

  public void setTypeSource(String typeSource) {
    this.typeSource = typeSource;
  }

  public float getAvgDistance() {
    return avgDistance;
  }

  public void setAvgDistance(float avgDistance) {
    this.avgDistance = avgDistance;
  }

  public String getTable() {
    return this.table;
  }

  /**
   * Returns false without touching the database when no table name is set.
   */
  public boolean insert() {
    if (this.table != null && !this.table.equals("")) {
      return insert(this.table);
    } else {
      return false;
    }
  }

  // Packs the activity into 32 bits: start (11), end (11), type (5), source (2), reader, crew, card.
  public byte[] getCondensedRepresentation() {
    ByteArrayOutputStream tmp = new ByteArrayOutputStream();
    String activite = Integer.toBinaryString(this.heureDebut + (int) Math.pow(2, 11)).substring(1);
    activite += Integer.toBinaryString(this.heureFin + (int) Math.pow(2, 11)).substring(1);
    activite += Integer.toBinaryString(this.cleType + (int) Math.pow(2, 5)).substring(1);
    if (this.typeSource == null) {
      activite += "11";
    } else if (LanguageTranslator.getString("generics.disc").equals(this.typeSource)) {
      activite += "00";
    } else if ("CAP".equals(this.typeSource)) {
      activite += "01";
    } else if (LanguageTranslator.getString("generics.card").equals(this.typeSource)) {
      activite += "01";
    } else if (LanguageTranslator.getString("generics.graphic").equals(this.typeSource)) {
      activite += "10";
    } else {
      activite += "11";
    }
    activite += "CONVOYEUR".equals(this.lecteur) ? "1" : "0";
    activite += ("SEUL".equals(this.etatConduite) || "INCONNU".equals(this.etatConduite)) ? "0" : "1";
    activite += "INSEREE".equals(this.etatCarte) ? "0" : "1";
    // The 32-character bit string is cut into four 8-bit groups, most significant first.
    for (int x = 0; x < 4; x++) {
      tmp.write(Integer.parseInt(activite.substring(x * 8, (x + 1) * 8), 2));
    }
    TimsLogger.debug(Fonctions.parseHexAscii(tmp.toByteArray(), 0, -1) + " => "
        + Fonctions.parseBinaryAscii(tmp.toByteArray(), 0, -1) + " : ");
    return tmp.toByteArray();
  }

  /**
   * Needs at least 4 bytes; only the first 4 are read.
   */
  public boolean loadCondensedRepresentation(byte[] buffer) {
    String tmp = "";
    for (int x = 0; x < 4; x++) {
      // A negative Java byte is shifted by 256 to its unsigned value, then 256 is added again so
      // the binary string always has 9 digits and dropping the first keeps exactly 8; for example,
      // -1 becomes 255, then 511 = "111111111", then "11111111".
      tmp += Integer.toBinaryString(256 + (buffer[x] < 0 ? buffer[x] + 256 : (int) buffer[x])).substring(1);
    }
    heureDebut = Integer.parseInt(tmp.substring(0, 11), 2);
    heureFin = Integer.parseInt(tmp.substring(11, 22), 2);
    duree = heureFin - heureDebut;
    cleType = Integer.parseInt(tmp.substring(22, 27), 2);
    int source = Integer.parseInt(tmp.substring(27, 29), 2);
    // Code 3 decodes to the translated "auto" label, although encoding writes 11 for null or
    // unrecognised sources.
    if (source == 0) {
      typeSource = LanguageTranslator.getString("generics.disc");
    } else if (source == 1) {
      typeSource = LanguageTranslator.getString("generics.card");
    } else if (source == 2) {
      typeSource = LanguageTranslator.getString("generics.graphic");
    } else if (source == 3) {
      typeSource = LanguageTranslator.getString("generics.auto");
    }
    // Bits 29 to 31 are only decoded for card activities; for other sources reader, crew and card
    // state keep their previous values.
    if (source == 1) {
      lecteur = (tmp.substring(29, 30).equals("0")) ? "CONDUCTEUR" : "CONVOYEUR";
      int eConduite = Integer.parseInt(tmp.substring(30, 31));
      int eCarte = Integer.parseInt(tmp.substring(31, 32));
      // The card bit selects between two pairs of crew states. With the card inserted, crew bit 1
      // means "EQUIPAGE" and 0 means "SEUL". Without it, crew bit 1 means "S. MAN" and 0 means
      // "INCONNU". This is the state isManualInput looks for.
      etatConduite = (eCarte == 0) ? (eConduite == 1) ? "EQUIPAGE" : "SEUL"
          : (eConduite == 1) ? "S. MAN" : "INCONNU";
      etatCarte = (eCarte == 0) ? "INSEREE" : "NON INSEREE";
    }
    return true;
  }

  public boolean insert(String table) {
    boolean toReturn = false;
    this.table = table;
    try {
      // The statement's SQL is tied to the table name in use when it is prepared. Because it is
      // closed in finally below, a fresh statement is prepared on each insert.
      statement = null;
      statement = getPreparedStatement();
      // Parameter positions follow the column list in getPreparedStatement, which is the same for
      // both databases apart from the Oracle key column, which is not a placeholder.
      statement.setObject(1, cleConducteur, Types.INTEGER);
      statement.setObject(2, cleType, Types.INTEGER);
      statement.setObject(3, heureDebut, Types.INTEGER);
      statement.setObject(4, heureFin, Types.INTEGER);
      statement.setObject(5, duree, Types.INTEGER);
      statement.setObject(6, etatCarte, Types.VARCHAR);
      statement.setObject(7, typeSource, Types.VARCHAR);
      // java.sql.Date.valueOf accepts only "yyyy-MM-dd" and throws IllegalArgumentException
      // otherwise, which is not an SQLException and so leaves this method uncaught.
      statement.setDate(8, java.sql.Date.valueOf(dateJour));
      statement.setObject(9, etatConduite, Types.VARCHAR);
      statement.setObject(10, lecteur, Types.VARCHAR);
      statement.setObject(11, cleDisque, Types.INTEGER);
      statement.setObject(12, nomSource, Types.VARCHAR);
      statement.setObject(13, modification, Types.INTEGER);
      statement.executeUpdate();
      // Listeners are told about the new row only after executeUpdate has succeeded, and toReturn
      // becomes true only after that.
      BddTransport.getInstance().fireDBChanged(
              new BddEvent(table, Constants.ACTION_TYPE.CREATE));
      toReturn = true;
    } catch (CommunicationsException ex) {
      BddTransport.getInstance().showTimeout();
    } catch (SQLException e) {
      e.printStackTrace();
    } finally {
      try {
        if (statement != null) {
          statement.close();
        }
      } catch (SQLException ex) {
        ex.printStackTrace();
      }
    }
    TimsLogger.debug("add activity " + cleType + " on " + dateJour + " (return "
        + toReturn + ")");
    return toReturn;
  }

  /**
   * Builds the INSERT only when no statement is held, so it returns whatever statement is already
   * stored; callers wanting a statement for a different table must clear the field first, as
   * insert does.
   */
  public PreparedStatement getPreparedStatement() {
    if (statement == null) {
      String sql = "";
      // The SGBDR system property, defaulting to "mysql", picks the dialect. For "oracle" the
      // activity key comes from the sequence GEN_<TABLE upper-cased>.nextval. For "mysql"
      // CLE_ACTIVITE is left out of the column list. For any other value the SQL stays empty.
      if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
        sql = "INSERT INTO " + table
            + " (CLE_ACTIVITE,CLE_CHAUFFEUR,CLE_TYPE_ACTIV,HEURE_DEBUT,HEURE_FIN,DUREE_EN_MINUTE,"
            + "ETAT_CARTE,SOURCE,ANNEE_ACTIVITE,ETAT_CONDUITE,LECTEUR,CLE_DISQUE,NOM_SOURCE,MODIFICATION) "
            + "VALUES (GEN_" + table.toUpperCase() + ".nextval,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }
      if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
        sql = "INSERT INTO " + table
            + " (CLE_CHAUFFEUR,CLE_TYPE_ACTIV,HEURE_DEBUT,HEURE_FIN,DUREE_EN_MINUTE,"
            + "ETAT_CARTE,SOURCE,ANNEE_ACTIVITE,ETAT_CONDUITE,LECTEUR,CLE_DISQUE,NOM_SOURCE,MODIFICATION) "
            + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }
      // Preparation failures are logged or reported as a timeout, and the field is then returned
      // unchanged.
      try {
        statement = getConnection().prepareStatement(sql);
      } catch (CommunicationsException ex) {
        BddTransport.getInstance().showTimeout();
      } catch (Exception ex) {
        TimsLogger.error("#ActiviteConducteur.getPreparedStatement# erreur ");
      }
    }
    return statement;
  }

  /**
   * Closes the held statement but keeps the reference, so a later getPreparedStatement still
   * returns the closed object unless the field is reset.
   */
  public void closeStatement() {
    try {
      if (statement != null) {
        statement.close();
      }
    } catch (Exception ex) {
      TimsLogger.error("#ActiviteConducteur.closeStatement# erreur");
    }
  }

  /**
   * Rewrites every stored column of the row whose CLE_ACTIVITE equals cleActivite; the 14th
   * parameter is that key in the WHERE clause.
   */
  public void update(String table) {
    String sql = "UPDATE " + table + " SET "
        + "CLE_CHAUFFEUR=? ,"
        + "CLE_TYPE_ACTIV=? ,"
        + "HEURE_DEBUT=? ,"
        + "HEURE_FIN=? ,"
        + "DUREE_EN_MINUTE=? ,"
        + "ETAT_CARTE=? ,"
        + "SOURCE=? ,"
        + "ANNEE_ACTIVITE=? ,"
        + "ETAT_CONDUITE=? ,"
        + "LECTEUR=? ,"
        + "CLE_DISQUE=? ,"
        + "NOM_SOURCE=? ,"
        + "MODIFICATION=? "
        + "WHERE CLE_ACTIVITE=?";
    try {
      statement = getConnection().prepareStatement(sql);
      statement.setObject(1, cleConducteur, Types.INTEGER);
      statement.setObject(2, cleType, Types.INTEGER);
      statement.setObject(3, heureDebut, Types.INTEGER);
      statement.setObject(4, heureFin, Types.INTEGER);
      statement.setObject(5, duree, Types.INTEGER);
      statement.setObject(6, etatCarte, Types.VARCHAR);
      statement.setObject(7, typeSource, Types.VARCHAR);
      statement.setDate(8, java.sql.Date.valueOf(dateJour));
      statement.setObject(9, etatConduite, Types.VARCHAR);
      statement.setObject(10, lecteur, Types.VARCHAR);
      statement.setObject(11, cleDisque, Types.INTEGER);
      statement.setObject(12, nomSource, Types.VARCHAR);
      statement.setObject(13, modification, Types.INTEGER);
      statement.setObject(14, cleActivite, Types.INTEGER);
      statement.executeUpdate();
      statement.close();
      BddTransport.getInstance().fireDBChanged(
              new BddEvent(table, Constants.ACTION_TYPE.UPDATE));
    } catch (CommunicationsException ex) {
      BddTransport.getInstance().showTimeout();
    } catch (SQLException e) {
      e.printStackTrace();
    } finally {
      try {
        // The statement may already be closed by the try block; a second close on a closed JDBC
        // statement has no effect.
        if (statement != null) {
          statement.close();
        }
      } catch (SQLException ex) {
        ex.printStackTrace();
      }
    }
  }

  /**
   * Sets only the MODIFICATION flag to 1 for the row keyed by cleActivite, leaving the other
   * columns unchanged.
   */
  public void updateModification(String table) {
    String sql = "UPDATE " + table + " SET "
        + "MODIFICATION=1 "
        + "WHERE CLE_ACTIVITE=?";
    try {
      statement = getConnection().prepareStatement(sql);
      statement.setObject(1, cleActivite, Types.INTEGER);
      statement.executeUpdate();
      statement.close();
      BddTransport.getInstance().fireDBChanged(
              new BddEvent(table, Constants.ACTION_TYPE.UPDATE));
    } catch (CommunicationsException ex) {
      BddTransport.getInstance().showTimeout();
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  /**
   * Removes the row keyed by cleActivite and then notifies listeners with a DELETE event.
   */
  public void delete(String table) {
    String sql = "DELETE FROM " + table + " WHERE CLE_ACTIVITE=?";
    try {
      statement = getConnection().prepareStatement(sql);
      statement.setObject(1, cleActivite, Types.INTEGER);
      statement.executeUpdate();
      statement.close();
      BddTransport.getInstance().fireDBChanged(
              new BddEvent(table, Constants.ACTION_TYPE.DELETE));
    } catch (CommunicationsException ex) {
      BddTransport.getInstance().showTimeout();
    } catch (SQLException e) {
      e.printStackTrace();
    } finally {
      try {
        if (statement != null) {
          statement.close();
        }
      } catch (SQLException ex) {
        ex.printStackTrace();
      }
    }
  }

  /**
   * An activity counts as rest when its type pays 0 percent; an unknown type key is also treated
   * as rest after a warning.
   */
  public boolean isRest() {
    try {
      if (TypeActivite.getActivityType(cleType).getPaidPercentage() == 0) {
        return true;
      } else {
        return false;
      }
    } catch (ActivityTypeNotFoundException e) {
      TimsLogger.warn("Activity key " + cleType + " not found");
      return true;
    }
  }

  /**
   * Builds a 48-bit record. Its fields are date (the first 13 bits, which is where read expects
   * it), start and end (11 bits each), modification (4 bits), suppression (1), reader, crew, card
   * and type (3 bits), then source (2). The record is followed by the source name bytes, or a
   * single 0 byte when there is none. Modification must fit in 0..15, and suppression is appended
   * as a decimal number, so it must be 0 or 1 to take one bit.
   */
  public byte[] write(OutputStream out, int offset) {
    affiche();
    try {
      ByteArrayOutputStream tmp = new ByteArrayOutputStream();
      String activite = ConversionTime.dateStringToBinary(this.dateJour);
      activite += Integer.toBinaryString(this.heureDebut + (int) Math.pow(2, 11)).substring(1);
      activite += Integer.toBinaryString(this.heureFin + (int) Math.pow(2, 11)).substring(1);
      activite += Integer.toBinaryString(this.modification + (int) Math.pow(2, 4)).substring(1);
      activite += suppression;
      activite += lecteur.equals("CONDUCTEUR") ? "0" : "1";
      // Only "SEUL" writes 0 here, so "INCONNU" and "S. MAN" both come back as "EQUIPAGE" in read.
      activite += etatConduite.equals("SEUL") ? "0" : "1";
      activite += etatCarte.equals("INSEREE") ? "0" : "1";
      // Types 7 and above are written as 000, which read turns into 8; for example, type 9 is read
      // back as 8.
      if (cleType < 7) {
        activite += Integer.toBinaryString(this.cleType + (int) Math.pow(2, 3)).substring(1);
      } else {
        activite += "000";
      }
      // A null reader, crew state, card state or source here throws, is caught below, and makes
      // the method return null without writing anything.
      if (typeSource.equals(LanguageTranslator.getString("generics.disc"))) {
        activite += "00";
      } else if (typeSource.equals(LanguageTranslator.getString("generics.card"))) {
        activite += "01";
      } else if (typeSource.equals(LanguageTranslator.getString("generics.graphic"))) {
        activite += "10";
      } else {
        activite += "11";
      }
      for (int x = 0; x < 6; x++) {
        tmp.write(Integer.parseInt(activite.substring(x * 8, (x + 1) * 8), 2));
      }
      if (nomSource != null) {
        tmp.write(nomSource.getBytes());
      } else {
        tmp.write(0);
      }
      TimsLogger.debug("#ActiviteConducteur.write# toByteArray() " + new String(tmp.toByteArray()));
      // The header is the offset byte, then payload length / 255 + 1, then the length truncated to
      // one byte. For source "abc" the payload is 6 + 3 = 9 bytes, so the header is offset, 1, 9.
      out.write((byte) offset);
      out.write((byte) (tmp.toByteArray().length / 0xFF + 1));
      out.write((byte) (tmp.toByteArray().length));
      out.write(tmp.toByteArray());
      return tmp.toByteArray();
    } catch (Exception ex) {
      TimsLogger.error("#ActiviteConducteur.write# error " + ex.getMessage());
    }
    return null;
  }

  /**
   * Needs at least 6 bytes and inverts write. The source becomes the numeric code as a string ("0"
   * to "3") rather than a translated label, and the crew bit maps only to "SEUL" or "EQUIPAGE".
   */
  public void read(byte[] fileBuffer) {
    String tmp = "";
    for (int x = 0; x < 6; x++) {
      tmp += Integer.toBinaryString(256 + (fileBuffer[x] < 0 ? fileBuffer[x] + 256 : (int) fileBuffer[x])).substring(1);
      TimsLogger.debug("#ImportConducteur.readActivity#" + ((fileBuffer[x] < 0) ? (fileBuffer[x] + 256) : (int) fileBuffer[x])
          + " => " + tmp.substring(x * 8));
    }
    this.dateJour = ConversionTime.binaryToDateString(tmp);
    this.heureDebut = Integer.parseInt(tmp.substring(13, 24), 2);
    this.heureFin = Integer.parseInt(tmp.substring(24, 35), 2);
    this.duree = heureFin - heureDebut;

    this.modification = Integer.parseInt(tmp.substring(35, 39), 2);
    this.suppression = Integer.parseInt(tmp.substring(39, 40), 2);
    lecteur = (tmp.substring(40, 41).equals("0")) ? "CONDUCTEUR" : "CONVOYEUR";
    etatConduite = (tmp.substring(41, 42).equals("0")) ? "SEUL" : "EQUIPAGE";
    etatCarte = (tmp.substring(42, 43).equals("0")) ? "INSEREE" : "NON INSEREE";
    cleType = (Integer.parseInt(tmp.substring(43, 46), 2) == 0) ? 8 : Integer.parseInt(tmp.substring(43, 46), 2);
    typeSource = String.valueOf(Integer.parseInt(tmp.substring(46, 48), 2));
    // Everything after the first 6 bytes becomes the source name, decoded with the default
    // charset. A record written without a name still carries its single 0 byte, so the name comes
    // back as one NUL character.
    if (new String(fileBuffer).length() > 6) {
      nomSource = new String(fileBuffer).substring(6);
    }
  }

  /**
   * Produces 4 bytes per activity, in vector order, so activity i occupies bytes 4i to 4i+3.
   */
  public static byte[] toCondensed(Vector<ActiviteConducteur> tmp) {
    byte[] toReturn = new byte[tmp.size() * 4];
    int offset = 0;
    for (ActiviteConducteur activite : tmp) {
      byte[] activity = activite.getCondensedRepresentation();
      System.arraycopy(activity, 0, toReturn, offset, 4);
      offset += 4;
    }
    return toReturn;
  }

  /**
   * Buffer length must be a multiple of 4, or the last arraycopy throws. For driving activities
   * (type 1), distance is km / driving, divided by 60 and multiplied by the duration. For example,
   * km 300 and driving 5 give 60, then 60 / 60 = 1, so 90 minutes gives 90. A day with zero
   * driving gives 0.
   */
  public static Vector<ActiviteConducteur> fromCondensed(byte[] tmp, Jour from) {
    Vector<ActiviteConducteur> toReturn = new Vector<ActiviteConducteur>();
    float distancePerKm = (float) ((from.getDriving() == 0) ? 0 : from.getKm() / from.getDriving());
    for (int x = 0; x < tmp.length; x += 4) {
      byte[] one = new byte[4];
      System.arraycopy(tmp, x, one, 0, 4);
      ActiviteConducteur toAdd = new ActiviteConducteur(one, "", from.getDate(), from.getDriverId(), from.isDelete() ? 1 : 0, from.getUpdate());
      if (toAdd.getCleType() == 1) {
        float avgActDistance = ((distancePerKm / 60) * toAdd.getDuree());
        toAdd.setAvgDistance(avgActDistance);
      }
      toReturn.add(toAdd);
    }
    return toReturn;
  }

  /**
   * Passes a rate of 0, so driving activities decoded here get an average distance of 0.
   */
  public static Vector<ActiviteConducteur> fromCondensed(byte[] tmp, Date date, int driverId) {
    return fromCondensed(tmp, ConversionTime.dateToStringDb(date), driverId, false, 0, 0);
  }

  /**
   * Here the rate is multiplied by the duration directly, without the division by 60 used by the
   * Jour overload; for example, 0.5 × 90 gives 45. The buffer length must again be a multiple of
   * 4.
   */
  public static Vector<ActiviteConducteur> fromCondensed(byte[] tmp, String date, int driverId, boolean deleted, int updated, float distancePerKm) {
    Vector<ActiviteConducteur> toReturn = new Vector<ActiviteConducteur>();
    for (int x = 0; x < tmp.length; x += 4) {
      byte[] one = new byte[4];
      System.arraycopy(tmp, x, one, 0, 4);
      ActiviteConducteur toAdd = new ActiviteConducteur(one, "", date, driverId, deleted ? 1 : 0, updated);
      if (toAdd.getCleType() == 1) {
        float avgActDistance = (distancePerKm * toAdd.getDuree());
        toAdd.setAvgDistance(avgActDistance);
      }
      toReturn.add(toAdd);
    }
    return toReturn;
  }

  /**
   * True only for the "S. MAN" crew state, which loadCondensedRepresentation sets for a card
   * activity whose card and crew bits are both 1.
   */
  public boolean isManualInput() {
    return "S. MAN".equals(this.getEtatConduite());
  }
}
