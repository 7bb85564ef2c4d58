/*
 * Base class for data holders that broadcast database changes. Listeners register through a Swing
 * EventListenerList. fireDBChanged first passes null to the setList of each entity class whose
 * table name matches the changed table, then hands the event to the registered DataListener
 * objects. The clearing runs before notification, so a listener that reads those lists during its
 * callback finds them already reset.
 */
package fr.bradevio.data;

import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.AgencyType;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.ConsumptionEval;
import fr.bradevio.data.bdd.ConsumptionEvalCriteria;
import fr.bradevio.data.bdd.DriverAnalyticCode;
import fr.bradevio.data.bdd.EmployeeObligationType;
import fr.bradevio.data.bdd.EmployeeObligationTypeGroup;
import fr.bradevio.data.bdd.EmployeeType;
import fr.bradevio.data.bdd.ExpensesType;
import fr.bradevio.data.bdd.Garage;
import fr.bradevio.data.bdd.IcontactCompany;
import fr.bradevio.data.bdd.IcontactPerson;
import fr.bradevio.data.bdd.InterventionType;
import fr.bradevio.data.bdd.JourType;
import fr.bradevio.data.bdd.Region;
import fr.bradevio.data.bdd.RoundType;
import fr.bradevio.data.bdd.TypeActivite;
import fr.bradevio.data.bdd.TypeContrat;
import fr.bradevio.data.bdd.Utilisateur;
import fr.bradevio.data.bdd.VehicleAffectation;
import fr.bradevio.data.bdd.VehicleAnalyticCode;
import fr.bradevio.data.bdd.VehicleBody;
import fr.bradevio.data.bdd.VehicleModel;
import fr.bradevio.data.bdd.VehicleType;
import fr.bradevio.data.bdd.Vehicule;

import javax.swing.event.EventListenerList;

import transpo.system.TimsLogger;

public abstract class LBasedData {
	/**
	 * Holds listeners as class/listener pairs; fireDBChanged notifies only entries registered
	 * under DataListener.class.
	 */
	protected EventListenerList listenerList = new EventListenerList();
	private transient boolean notifyingListeners;

	public void addDataListener(DataListener listener) {
		listenerList.add(DataListener.class, listener);
	}

	public void removeDataListener(DataListener listener) {
		listenerList.remove(DataListener.class, listener);
	}

	/**
	 * Matching uses exact, case-sensitive String.equals against a mix of literal names and each
	 * class's own table constant, so "t_agence" and "T_AGENCE" count as different tables. A null
	 * table name throws NullPointerException before any listener runs.
	 */
	public void fireDBChanged(DataEvent e) {
		// section pour gérer tout ce qui est cache
		if (e.getTable().equals(JourType.table)) {
			JourType.setList(null);
		}

		if (e.getTable().equals("t_agence")) {
			Agence.setList(null);
		}
		if (e.getTable().equals("region")) {
			Region.setList(null);
		}
		if (e.getTable().equals("type_contrat")) {
			TypeContrat.setList(null);
		}
		if (e.getTable().equals(TypeActivite.table)) {
			TypeActivite.setList(null);
		}
		if (e.getTable().equals("t_conducteur")) {
			Conducteur.setList(null);
		}
		if (e.getTable().equals("t_vehicule")) {
			Vehicule.setList(null);
		}
		if (e.getTable().equals("T_FRAIS")) {
			ExpensesType.setList(null);
		}
		if (e.getTable().equals("VEHICLE_TYPE")) {
			VehicleType.setList(null);
		}
		if (e.getTable().equals("VEHICLE_AFFECTATION")) {
			VehicleAffectation.setList(null);
		}
		if (e.getTable().equals("BODY_TYPE")) {
			VehicleBody.setList(null);
		}
		if (e.getTable().equals("VEHICLE_MODEL")) {
			VehicleModel.setList(null);
		}
		if (e.getTable().equals("VEHICLE_ANALYTIC_CODE")) {
			VehicleAnalyticCode.setList(null);
		}
		if (e.getTable().equals("DRIVER_ANALYTIC_CODE")) {
			DriverAnalyticCode.setList(null);
		}

		if (e.getTable().equals("EMPLOYEE_TYPE")) {
			EmployeeType.setList(null);
		}

		if (e.getTable().equals("AGENCY_TYPE")) {
			AgencyType.setList(null);
		}
		if (e.getTable().equals("GARAGE")) {
			Garage.setList(null);
		}
		if (e.getTable().equals("ROUND_TYPE")) {
			RoundType.setList(null);
		}
		if (e.getTable().equals("EMPLOYEE_OBLIGATION_TYPE")) {
			EmployeeObligationType.setList(null);
		}
		if (e.getTable().equals("EMPLOYEE_OBLIGATION_TYPE_GROUP")) {
			EmployeeObligationTypeGroup.setList(null);
		}
		if (e.getTable().equals("INTERVENTION_TYPE")) {
			InterventionType.setList(null);
		}
		if (e.getTable().equals("t_utilisateur")) {
			Utilisateur.setList(null);
		}
		if (e.getTable().equals("CONSUMPTION_EVAL")) {
			ConsumptionEval.setList(null);
		}
		if (e.getTable().equals("CONSUMPTION_CRITERIA")) {
			ConsumptionEvalCriteria.setList(null);
		}
		if (e.getTable().equals(IcontactCompany.table)) {
			IcontactCompany.setList(null);
		}
		if (e.getTable().equals(IcontactPerson.table)) {
			IcontactPerson.setList(null);
		}

		if (e.getTable().equals("region")) {
		}

		notifyingListeners = true;
		try {
			// getListenerList returns the internal pairs array [class0, listener0, class1,
			// listener1, ...]. Stepping back two at a time from length-2 visits listeners from the
			// most recently added to the first; with three listeners the length is 6 and i takes
			// 4, 2, 0.
			Object[] listeners = listenerList.getListenerList();
			for (int i = listeners.length - 2; i >= 0; i -= 2) {
				if (listeners[i] == DataListener.class) {
					((DataListener) listeners[i + 1]).changeUpdate(e);
				}
			}
		} catch (Exception ex) {
			TimsLogger.warn("BddChangeUpdate : " + ex);
			ex.printStackTrace();
		} finally {
			notifyingListeners = false;
		}
	}

}
