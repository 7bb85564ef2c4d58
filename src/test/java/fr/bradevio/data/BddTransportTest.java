package fr.bradevio.data;

import static org.junit.Assert.assertEquals;

import fr.bradevio.data.bdd.Societe;

import java.sql.ResultSet;

import org.junit.Test;

import transpo.system.TestBases;

/**
 * The company of the session and the base the connection is on: at a start the main window asks
 * getCompany() before the user picks a company, and the company then picked must be opened.
 */
public class BddTransportTest {

	/**
	 * Reads the schema the shared connection is on from the server itself, so the checks follow
	 * USE statements rather than any field.
	 */
	private static String base() throws Exception {
		ResultSet rs = BddTransport.getInstance().getConnection().createStatement().executeQuery("SELECT DATABASE()");
		rs.next();
		return rs.getString(1);
	}

	@Test
	public void companyGivenBeforeAnyChoiceIsTheOneOpened() throws Exception {
		Societe first = TestBases.company("Alpha");
		Societe second = TestBases.company("Beta");
		BddTransport bdd = BddTransport.getInstance();
		// a new session: no company yet, the connection on the main base
		bdd.societeCourante = null;
		bdd.executeCmd("USE " + TestBases.MAIN);

		// With no company chosen, getCompany() must both return Alpha and move the connection onto
		// Alpha's base. changeDB then moves it again, by company name.
		assertEquals("Alpha", bdd.getCompany().getNomSociete());
		assertEquals(first.getNomBase(), base());
		bdd.changeDB("Beta", true);
		assertEquals(second.getNomBase(), base());
	}
}
