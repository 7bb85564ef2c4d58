/*
 * Contract for elements exposing a key, code, label, integer status and archive flag; status
 * constants run consecutively from STATUS_OK = 0 to STATUS_ARCHIVE = 5.
 */
package fr.bradevio.data.bdd;

public interface ElementArbre {

    final static int STATUS_OK = 0;
    final static int STATUS_ALERTE = 0 + 1;
    final static int STATUS_TOO_LATE = STATUS_ALERTE + 1;
    final static int STATUS_DEAD = STATUS_TOO_LATE + 1;
    final static int STATUS_NODL = STATUS_DEAD + 1;
    final static int STATUS_ARCHIVE = STATUS_NODL + 1;

    int getCle();

    String getCode();

    String getLibelle();

    int getStatus();

    boolean isArchive();
}
