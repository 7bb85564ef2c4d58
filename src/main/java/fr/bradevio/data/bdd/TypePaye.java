/*
 * Holds a pay type's key and description, set once by the constructor and then only read through
 * getters.
 */
package fr.bradevio.data.bdd;

public class TypePaye extends MainElement {

    int cleType;
    String description;

    public TypePaye(int cleType, String description) {
        this.description = description;
        this.cleType = cleType;
    }

    public int getCleType() {
        return cleType;
    }

    public String getDescription() {
        return description;
    }
}
