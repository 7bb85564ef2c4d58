-- Main base (tims, or the INSTANCE setting), version 2.1.0: users, profiles, rights, sheets,
-- companies, configuration and the other tables that the code names with
-- BddTransport.getBaseDefault(true). Run by VersionManager (version/version.xml) on the main base;
-- plain statements, each ended by ';' at a line end (Fonctions.executeSqlFromFile).

CREATE TABLE ACTION_PRIORITY (
  ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  NAME VARCHAR(255),
  CODE VARCHAR(255),
  ARCHIVED INT
);

CREATE TABLE ACTION_STATE (
  ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  NAME VARCHAR(255),
  CODE VARCHAR(255),
  ARCHIVED INT
);

CREATE TABLE ACTION_TYPE (
  ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  NAME VARCHAR(255),
  CODE VARCHAR(255),
  ARCHIVED INT
);

CREATE TABLE automatic_warning (
  ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  NAME VARCHAR(255),
  CALCULATION_CLASS VARCHAR(255),
  FREQUENCY INT,
  EXECUTION_DATE INT
);

CREATE TABLE COMPANY_ACTION (
  ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  COMPANY_ID INT,
  ACTION_DATE DATETIME,
  STATE_ID INT,
  MANAGER_ID INT,
  PRODUCT_ID INT,
  ACTION_TYPE_ID INT,
  PRIORITY_ID INT,
  CONTACT_ID INT,
  PROBLEM TEXT,
  SOLVE TEXT,
  LENGTH_TEL INT,
  LENGTH_INTERV INT,
  COST DOUBLE
);

CREATE TABLE COMPANY_WARNING_ACTIVATION (
  ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  ID_WARNING INT,
  ID_COMPANY INT
);

CREATE TABLE configuration (
  ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  VALUE VARCHAR(255),
  EVAL VARCHAR(255),
  ENABLED INT,
  EDITABLE INT,
  USER_ID INT
);

CREATE TABLE connexion (
  CLE_USER INT,
  CONNEXION DATETIME,
  DECONNEXION DATETIME,
  CLOSED INT,
  VERSION VARCHAR(255)
);

CREATE TABLE CONTRACT_STATE (
  ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  NAME VARCHAR(255),
  CODE VARCHAR(255)
);

CREATE TABLE DEV_ACTION (
  ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  ACTION_DATE DATETIME,
  DESCRIPTION TEXT,
  STATE_ID INT,
  MANAGER_ID INT,
  CATEGORY_ID INT,
  DETECTION_VERSION_ID INT,
  CORRECTION_VERSION_ID INT,
  TYPE_ID INT,
  PRIORITY_ID INT,
  PROBLEM TEXT,
  SOLVE TEXT,
  LENGTH_INTERV INT,
  KEYWORDS VARCHAR(255),
  VIEW_LEVEL INT,
  COMPANY_ID INT
);

CREATE TABLE DEV_CATEGORY (
  ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  NAME VARCHAR(100)
);

CREATE TABLE DEV_PRODUCT (
  ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  NAME VARCHAR(100)
);

CREATE TABLE DEV_STATE (
  ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  NAME VARCHAR(255),
  CODE VARCHAR(255),
  ARCHIVED INT
);

CREATE TABLE DEV_TYPE (
  ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  NAME VARCHAR(255),
  CODE VARCHAR(255),
  ARCHIVED INT
);

CREATE TABLE DROIT_RAPPORT (
  CLE INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CLE_PROFIL INT,
  CLE_RAPPORT INT,
  ENABLE INT
);

CREATE TABLE icontact_company (
  ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  NAME VARCHAR(255),
  ADDRESS VARCHAR(255),
  POSTAL_CODE VARCHAR(255),
  CITY VARCHAR(255),
  PHONE VARCHAR(255),
  FAX VARCHAR(255),
  WEB VARCHAR(255),
  REGION_ID INT,
  MANAGER_ID INT,
  CONTRACT_NUMBER VARCHAR(255),
  CONTRACT_STATE_ID INT,
  CONTRACT_COST DOUBLE,
  COMM TEXT,
  IS_CLIENT INT
);

CREATE TABLE icontact_person (
  ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  COMPANY_ID INT,
  FIRST_NAME VARCHAR(255),
  LAST_NAME VARCHAR(255),
  PHONE VARCHAR(255),
  MAIL VARCHAR(255)
);

CREATE TABLE PRODUCT (
  ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  NAME VARCHAR(255),
  CODE VARCHAR(255),
  ARCHIVED INT
);

CREATE TABLE REGION (
  ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  NAME VARCHAR(255),
  CODE VARCHAR(255)
);

CREATE TABLE REPORT (
  ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CLASS VARCHAR(255),
  CUSTOMIZED_NAME VARCHAR(255),
  FILE_NAME VARCHAR(255),
  MINIMUM_VERSION INT,
  MODULE INT,
  TRANSLATION_ID VARCHAR(255),
  TYPE INT
);

CREATE TABLE t_droit (
  CLE_DROIT INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CLE_FICHE INT,
  CLE_PROFIL INT,
  CONSULTATION INT,
  MODIFICATION INT,
  ECRITURE INT,
  SUPPRESSION INT
);

CREATE TABLE t_fiche (
  CLE_FICHE INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  NOM_FICHE VARCHAR(255),
  DROIT_DEFAUT VARCHAR(255)
);

CREATE TABLE t_profil (
  CLE_PROFIL INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  NOM_PROFIL VARCHAR(255),
  DEFAUT INT
);

CREATE TABLE t_restriction (
  ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CLE_USER INT,
  CLE_AGENCE INT,
  CLE_SOCIETE INT,
  CLE_RESTRICTION INT
);

CREATE TABLE t_societe (
  CLE_SOCIETE INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  COMPANY_NAME VARCHAR(100),
  CODE VARCHAR(20),
  BASE_NAME VARCHAR(64),
  PHONE VARCHAR(30),
  FAX VARCHAR(30),
  MAIL VARCHAR(100),
  ADDRESS VARCHAR(255),
  CITY VARCHAR(100),
  POSTAL_CODE VARCHAR(20),
  COUNTRY_ID INT DEFAULT 0,
  DIRECTOR_LAST_NAME VARCHAR(100),
  DIRECTOR_FIRST_NAME VARCHAR(100),
  FTP_DIRECTORY VARCHAR(255),
  USER_DB_PWD VARCHAR(255),
  NOM_BASE VARCHAR(255)
);

CREATE TABLE t_utilisateur (
  CLE_UTILISATEUR INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  NOM_UTILISATEUR VARCHAR(255),
  PRENOM_UTILISATEUR VARCHAR(255),
  LOGIN_UTILISATEUR VARCHAR(255),
  PASSWORD_UTILISATEUR VARCHAR(255),
  CLE_PROFIL INT,
  ANCIEN_PASSE VARCHAR(255),
  CLE_AGENCE INT,
  CLE_CHAUFFEUR INT,
  NOM_SOCIETE VARCHAR(255),
  ENABLE INT,
  ALERTED INT,
  EMAIL VARCHAR(255),
  RESTRICTION_SOCIETE INT,
  RESTRICTION_AGENCE INT,
  RESTRICTION_CONDUCTEUR INT,
  ADRESSE VARCHAR(255),
  ARCHIVAGE INT DEFAULT 0,
  CHANGEMENT_PASSE DATE,
  CODE_POSTAL VARCHAR(255),
  LAST_ACTIVATION_ACTION DATETIME,
  TELEPHONE VARCHAR(255),
  USER_FUNCTION VARCHAR(255),
  VILLE VARCHAR(255)
);

CREATE TABLE TASK_ACTIVATION (
  ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CONNECTOR_ID INT,
  COMPANY_ID INT,
  URL VARCHAR(255),
  USER VARCHAR(255),
  PASSWORD VARCHAR(255),
  ACTIVE INT,
  PROCESS_TYPE INT
);

CREATE TABLE task_connector (
  ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  NAME VARCHAR(255),
  CONNECTOR_CLASS VARCHAR(255),
  PROCESS_AVAILABLE INT
);

CREATE TABLE TASK_PARAMETER (
  ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  TASK_ACTIVATION_ID INT,
  NAME VARCHAR(255),
  VALUE VARCHAR(255)
);

CREATE TABLE TASK_REPORT (
  ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  TASK_ACTIVATION_ID INT,
  REPORT_TYPE INT,
  REPORT TEXT,
  REPORT_DATETIME DATETIME
);

CREATE TABLE USER_MESSAGE (
  ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  NAME VARCHAR(255),
  MESSAGE TEXT,
  CREATION_DATE DATETIME
);

CREATE TABLE USER_MESSAGE_ACTIVATION (
  ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  MESSAGE_ID INT,
  USER_ID INT,
  VALIDATED INT DEFAULT 0,
  VALIDATION_DATE DATETIME
);

CREATE TABLE USER_WARNING_ACTIVATION (
  ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  ID_WARNING INT,
  ID_USER INT
);

CREATE TABLE USER_WIDGET (
  ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  WIDGET_ID INT,
  USER_ID INT,
  POSITION INT
);

-- Rows the start and the login need: the stored database version (Transport.main,
-- VersionManager.doVersionning), the sheets of the rights, profile 1 (the profile of the default
-- user, Utilisateur()) with every right on every sheet, and its administrator.
INSERT INTO configuration (VALUE, EVAL, ENABLED, EDITABLE, USER_ID) VALUES ('database_version', '2.1.0', 1, 0, 0);
INSERT INTO t_profil (CLE_PROFIL, NOM_PROFIL, DEFAUT) VALUES (1, 'Administrateur', 0);
INSERT INTO t_fiche (NOM_FICHE, DROIT_DEFAUT) VALUES
  ('ACCIDENT', '1000'),
  ('ACCIDENT_FINANCIAL', '1000'),
  ('ACTIVITE', '1000'),
  ('ADMINISTRATION', '0000'),
  ('ADMIN_PGH', '0000'),
  ('AGENCE', '1000'),
  ('ATTACHMENT', '1000'),
  ('BODY', '1000'),
  ('CALENDRIER', '1000'),
  ('CAL_PREVISION', '1000'),
  ('COMMENTAIRE', '1000'),
  ('COMPANY_CARD', '1000'),
  ('CONDUCTEUR', '1000'),
  ('CONSOMMATION', '1000'),
  ('CONSUMPTION_CRITERIA', '1000'),
  ('DAY_TYPE', '1000'),
  ('DRIVER_ANALYTIC_CODE', '1000'),
  ('EMPLOYEE_OBLIGATION', '1000'),
  ('EMPLOYEE_OBLIGATION_TYPE', '1000'),
  ('EXPENSES_VALIDATION', '1000'),
  ('EXPORT_PAIE', '1000'),
  ('FAULT', '1000'),
  ('FRAIS', '1000'),
  ('IMPORT_ACTIVITY', '1000'),
  ('INFRACTION', '1000'),
  ('INTERVENTION', '1000'),
  ('INTERVENTION_TYPE', '1000'),
  ('PAY_PERIOD', '1000'),
  ('PERMIS', '1000'),
  ('PLACE', '1000'),
  ('PLANNING', '1000'),
  ('POSITION', '1000'),
  ('RAPPORT', '1000'),
  ('REGION', '1000'),
  ('REGLEMENTATION', '1000'),
  ('SCAN', '1000'),
  ('SOCIETE', '1000'),
  ('TABLEAU DE BORD', '1000'),
  ('TAILLE_AGENCE', '1000'),
  ('TOURNEE', '1000'),
  ('TYPE_ACTIVITE', '1000'),
  ('TYPE_AGENCE', '1000'),
  ('TYPE_PAIE', '1000'),
  ('TYPE_PERSONNEL', '1000'),
  ('VEHICLE_AFFECTATION', '1000'),
  ('VEHICLE_ANALYTIC_CODE', '1000'),
  ('VEHICLE_ATTACHMENT', '1000'),
  ('VEHICLE_MODEL', '1000'),
  ('VEHICLE_TYPE', '1000'),
  ('VEHICULE', '1000');
INSERT INTO t_droit (CLE_FICHE, CLE_PROFIL, CONSULTATION, MODIFICATION, ECRITURE, SUPPRESSION)
  SELECT CLE_FICHE, 1, 1, 1, 1, 1 FROM t_fiche;
INSERT INTO t_utilisateur (NOM_UTILISATEUR, PRENOM_UTILISATEUR, USER_FUNCTION, LOGIN_UTILISATEUR, PASSWORD_UTILISATEUR,
  ANCIEN_PASSE, CLE_PROFIL, CLE_AGENCE, CLE_CHAUFFEUR, NOM_SOCIETE, ENABLE, ALERTED, RESTRICTION_SOCIETE,
  RESTRICTION_AGENCE, RESTRICTION_CONDUCTEUR, ARCHIVAGE)
  VALUES ('Admin', 'Admin', 'Responsable', 'Administrateur', 'Admin', 'Admin;', 1, 0, 0, 'AUCUNE', 1, 0, 0, 0, 0, 0);

-- The reports of the report dialog (DialogRapport), one row per report class of transport.report
-- that it runs (CLASS), under the translation id the code knows it by: FILE_NAME is the template
-- report/FILE_NAME.jasper, or the DynamicJasper page report/FILE_NAME of the generated reports;
-- TYPE 1 driver, 2 vehicle; MODULE -1, or the licence module (0 accidents, 1 consumption). Profile
-- 1 sees every report.
INSERT INTO REPORT (TRANSLATION_ID, CUSTOMIZED_NAME, FILE_NAME, CLASS, MINIMUM_VERSION, MODULE, TYPE) VALUES
  ('aac', 'Activité par agence', 'aac', 'transport.report.Aac', 2, -1, 1),
  ('accident-graphic', 'Accidents par responsabilité', 'accidentGraphic', 'transport.report.AccidentGraphic', 2, 0, 1),
  ('accident-cost-graphic', 'Coût des accidents', 'accidentGraphic', 'transport.report.AccidentGraphic', 2, 0, 1),
  ('accidentList', 'Liste des accidents', 'templateLandscape.jrxml', 'transport.report.AccidentReportList', 2, 0, 1),
  ('accidentSynthesis', 'Synthèse des accidents', 'templateLandscape.jrxml', 'transport.report.AccidentSynthesis', 2, 0, 1),
  ('unfilledAccident', 'Accidents incomplets', 'templatePortrait.jrxml', 'transport.report.UnfilledAccident', 2, 0, 1),
  ('attestation', 'Attestation d''activités', 'attestation', 'transport.report.Attestation', 1, -1, 1),
  ('ssa', 'Synthèse des services', 'serviceSynthesis', 'transport.report.AutoServiceSynthese', 2, -1, 1),
  ('dss', 'Synthèse des services et véhicules', 'nddsServiceSynthesis', 'transport.report.NDDSServiceSynthese', 2, -1, 1),
  ('dssa', 'Relevé d''activité', 'nddsServiceSynthesis', 'transport.report.AutoNDDSServiceSynthese', 2, -1, 1),
  ('dsr', 'Feuille de service et véhicules', 'nddsServiceReport', 'transport.report.NDDSServiceReport', 2, -1, 1),
  ('card', 'Renouvellement des cartes', 'templatePortrait.jrxml', 'transport.report.CardRenewal', 1, -1, 1),
  ('cardDetail', 'Détail des cartes', 'templatePortrait.jrxml', 'transport.report.CardDetail', 1, -1, 1),
  ('consumption', 'Consommation', 'templatePortrait.jrxml', 'transport.report.ConsumptionReport', 2, 1, 1),
  ('controle', 'Contrôle des temps', 'controle', 'transport.report.Controle', 3, -1, 1),
  ('exportC01', 'Export des heures C01', 'templatePortrait.jrxml', 'transport.report.CustomHourExporterC01', 3, -1, 1),
  ('rj', 'Rapport journalier', 'dailyReport', 'transport.report.DailyReport', 1, -1, 1),
  ('dayExportPaieOnline', 'Export des absences', 'templatePortrait.jrxml', 'transport.report.DayExportPaieOnline', 3, -1, 1),
  ('dayExport', 'Export des évènements', 'templatePortrait.jrxml', 'transport.report.DayExporter', 3, -1, 1),
  ('dayPrint', 'Graphiques des journées', 'dayPrint', 'transport.report.DayPrint', 1, -1, 1),
  ('dayCcmx', 'Export des évènements CCMX', 'templatePortrait.jrxml', 'transport.report.DayToCcmxCayon', 3, -1, 1),
  ('distribution', 'Heures distribution', 'distribution', 'transport.report.Distribution', 3, -1, 1),
  ('driverKm', 'Kilomètres par conducteur', 'templatePortrait.jrxml', 'transport.report.DriverKmSynthesis', 2, -1, 1),
  ('drivingPermission', 'Autorisation de conduite', 'drivingPermission', 'transport.report.DrivingPermission', 2, -1, 1),
  ('analyticExpenses', 'Frais analytiques', 'templateLandscape.jrxml', 'transport.report.DynamicAnalyticExpenses', 3, -1, 1),
  ('expenses', 'Frais', 'templateLandscape.jrxml', 'transport.report.DynamicDriverExpenses', 3, -1, 1),
  ('rf-cay', 'Frais condensés', 'templatePortrait.jrxml', 'transport.report.DynamicExpenseCondensed', 3, -1, 1),
  ('rf-cay-m', 'Frais condensés mensuels', 'templatePortrait.jrxml', 'transport.report.DynamicExpenseCondensed', 3, -1, 1),
  ('sexpense', 'Synthèse des frais', 'templatePortrait.jrxml', 'transport.report.DynamicExpenseSynthesis', 3, -1, 1),
  ('hardness', 'Rapport de pénibilité', 'templateLandscape.jrxml', 'transport.report.DynamicHardnessCounter', 3, -1, 1),
  ('offenceChallenge', 'Challenge des infractions', 'templatePortrait.jrxml', 'transport.report.DynamicOffenceChallenge', 2, -1, 1),
  ('soffence', 'Synthèse des infractions', 'templatePortrait.jrxml', 'transport.report.DynamicOffenceSynthesis', 2, -1, 1),
  ('soffence-gravity', 'Synthèse des infractions par gravité', 'templatePortrait.jrxml', 'transport.report.DynamicOffenceSynthesisByGravity', 2, -1, 1),
  ('ss', 'Services', 'templateLandscape.jrxml', 'transport.report.DynamicService', 2, -1, 1),
  ('sv', 'Synthèse des véhicules', 'templateLandscape.jrxml', 'transport.report.DynamicVehicleSynthesis', 2, -1, 1),
  ('expenseSynthesis', 'Frais par conducteur', 'expenseSynthesis', 'transport.report.ExpenseSynthesis', 3, -1, 1),
  ('fault', 'Anomalies', 'templatePortrait.jrxml', 'transport.report.FaultReport', 2, -1, 1),
  ('globalActivity', 'Synthèse globale d''activité', 'templatePortrait.jrxml', 'transport.report.GlobalActivitySynthesis', 2, -1, 1),
  ('sh', 'Suivi des heures', 'hourCalculation', 'transport.report.HourCalculation', 3, -1, 1),
  ('pp', 'Pré-paie', 'hourCalculation', 'transport.report.HourCalculation', 3, -1, 1),
  ('hourExportPaieOnline', 'Export des heures', 'templatePortrait.jrxml', 'transport.report.HourExportPaieOnline', 3, -1, 1),
  ('hourExport', 'Export des heures du mois', 'templatePortrait.jrxml', 'transport.report.HourExporter', 3, -1, 1),
  ('rsm', 'Saisies manuelles', 'manualInput', 'transport.report.ManualInput', 1, -1, 1),
  ('rhn', 'Heures de nuit', 'night', 'transport.report.Night', 2, -1, 1),
  ('ri', 'Infractions', 'offence', 'transport.report.Offence', 2, -1, 1),
  ('ci', 'Courrier d''infractions', 'offence', 'transport.report.Offence', 2, -1, 1),
  ('offenceAlert', 'Alerte des infractions', 'templateOff.jrxml', 'transport.report.OffenceAlert', 2, -1, 1),
  ('payChecking', 'Contrôle de la paie', 'templatePortrait.jrxml', 'transport.report.PayChecking', 3, -1, 1),
  ('payExport', 'Export de paie', 'templatePortrait.jrxml', 'transport.report.PayExport', 3, -1, 1),
  ('payExportVia', 'Export de paie Via', 'templatePortrait.jrxml', 'transport.report.PayExportVia', 3, -1, 1),
  ('projection', 'Projection des heures', 'projection', 'transport.report.Projection', 3, -1, 1),
  ('rc', 'Repos compensateur', 'reposCompensateur', 'transport.report.ReposCompensateur', 3, -1, 1),
  ('roundAnalysis', 'Analyse des tournées', 'templateLandscape.jrxml', 'transport.report.RoundAnalysis', 2, -1, 1),
  ('rs', 'Services par conducteur', 'serviceReport', 'transport.report.ServiceReport', 2, -1, 1),
  ('timeMCcmx', 'Export des heures du mois CCMX', 'templatePortrait.jrxml', 'transport.report.TimeMToCcmxCayon', 3, -1, 1),
  ('timeCcmx', 'Export des heures CCMX', 'templatePortrait.jrxml', 'transport.report.TimeToCcmxCayon', 3, -1, 1),
  ('traction', 'Heures traction', 'traction', 'transport.report.Traction', 3, -1, 1),
  ('rm', 'Modifications', 'update', 'transport.report.Update', 2, -1, 1),
  ('vehicleLocation', 'Location des véhicules', 'templatePortrait.jrxml', 'transport.report.VehicleLocation', 2, -1, 2),
  ('voffence', 'Infractions des véhicules', 'templatePortrait.jrxml', 'transport.report.VehicleOffence', 2, -1, 2),
  ('vehicleTIPP', 'TIPP des véhicules', 'templatePortrait.jrxml', 'transport.report.VehicleTIPP', 2, -1, 2);
INSERT INTO DROIT_RAPPORT (CLE_PROFIL, CLE_RAPPORT, ENABLE) SELECT 1, ID, 1 FROM REPORT;

-- The automatic warnings that the server program runs (ServerCore.runAutomaticWarnings), one row
-- per calculation class of transpo.system.automatic, named by a translation key: FREQUENCY 0
-- daily, 1 weekly, 2 monthly, on the EXECUTION_DATE day of the week (1 = Monday) or of the month.
INSERT INTO automatic_warning (NAME, CALCULATION_CLASS, FREQUENCY, EXECUTION_DATE) VALUES
  ('automatic.AEAutoDownload', 'transpo.system.automatic.AEAutoDownload', 0, 1),
  ('automatic.AECardDownload', 'transpo.system.automatic.AECardDownload', 0, 1),
  ('automatic.AEUevDownload', 'transpo.system.automatic.AEUevDownload', 0, 1),
  ('automatic.ARAutoCardDownload', 'transpo.system.automatic.ARAutoCardDownload', 0, 1),
  ('automatic.ARAutoDownload', 'transpo.system.automatic.ARAutoDownload', 0, 1),
  ('automatic.ARCardRenewal', 'transpo.system.automatic.ARCardRenewal', 2, 1),
  ('automatic.ARConsumption', 'transpo.system.automatic.ARConsumption', 2, 1),
  ('automatic.ARLOffenceLetter', 'transpo.system.automatic.ARLOffenceLetter', 2, 1),
  ('automatic.ARNDDSServiceGenerator', 'transpo.system.automatic.ARNDDSServiceGenerator', 2, 1),
  ('automatic.ARObligation', 'transpo.system.automatic.ARObligation', 1, 1),
  ('automatic.AROffence', 'transpo.system.automatic.AROffence', 2, 1),
  ('automatic.AROffenceLetter', 'transpo.system.automatic.AROffenceLetter', 2, 1),
  ('automatic.AROffenceSynthesisBG', 'transpo.system.automatic.AROffenceSynthesisBG', 2, 1),
  ('automatic.ARProjection', 'transpo.system.automatic.ARProjection', 2, 1),
  ('automatic.ARServiceGenerator', 'transpo.system.automatic.ARServiceGenerator', 2, 1),
  ('automatic.ARUevIntervention', 'transpo.system.automatic.ARUevIntervention', 1, 1),
  ('automatic.ARUevOffence', 'transpo.system.automatic.ARUevOffence', 2, 1),
  ('automatic.ARVuAnalyze', 'transpo.system.automatic.ARVuAnalyze', 2, 1),
  ('automatic.AWCardDownload', 'transpo.system.automatic.AWCardDownload', 0, 1),
  ('automatic.AWLDownload', 'transpo.system.automatic.AWLDownload', 2, 1),
  ('automatic.AWUevDownload', 'transpo.system.automatic.AWUevDownload', 0, 1),
  ('automatic.AWVehicleOffence', 'transpo.system.automatic.AWVehicleOffence', 0, 1),
  ('automatic.MissingActivity', 'transpo.system.automatic.MissingActivity', 2, 1),
  ('automatic.WaitingDisc', 'transpo.system.automatic.WaitingDisc', 0, 1);
