package fr.bradevio.data.bdd;

/**
 * Interface pour rendre un objet archivable
 *
 */
public interface Archivable {

    /**
     * Returns the object serialised as bytes for archiving.
     */
    public byte[] write();

}
