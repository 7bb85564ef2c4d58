package transpo.system.imp;

/**
 * Generic class for import
 * 
 */

public class DataImport {

}
