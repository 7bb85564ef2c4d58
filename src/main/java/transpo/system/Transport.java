/*
 * Starts the desktop transport application. main reads the command-line arguments into static
 * flags and system properties. init then prepares the temporary folder, logging, resources, time
 * zone, data folder and database connection. main next checks the licence, brings the database
 * schema to the version named in the resources and opens the first window on the event thread. The
 * public static fields are state shared with the rest of the program. getArgs must run before init
 * because init reads savePath and apiMode, and init must run before any use of res, bdd or conn.
 */
package transpo.system;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.connexion.ConnexionUI;
import fr.bradevio.connexion.Maintenance;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.VersionManager;
import fr.bradevio.data.bdd.Configuration;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.prefs.Preferences;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.ProgressBarIndetermine;
import transpo.system.ui.resources.Fmresources;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.sync.SynchronizedOptionDialog;
import transpo.system.util.FileManager;
import transpo.system.util.Fonctions;
import transpo.system.util.GetFile;
import transpo.system.util.messaging.MessageSystemManager;

public class Transport {
	/**
	 * Created by init and queried for the executableVersion, databaseVersion and identification
	 * strings; null until then.
	 */
	public static Fmresources res = null;

	/**
	 * Working folder for temporary files. When init takes it from java.io.tmpdir it gets a
	 * trailing separator, but a value from the temp argument is kept as given, so it must already
	 * end with one because file names are appended to it directly.
	 */
	public static String savePath = null;

	public static BddTransport bdd = null;

	public static ConnexionSettings conn = null;

	public static PerformanceScanner ps = null;

	/**
	 * Debug level from the debug argument or a config file. Any value of 1 or more skips the
	 * licence check, and a value above 1 also skips the connection window at launch.
	 */
	public static int debug = 0;

	public static int safe = 0;

	/**
	 * Non-zero means running without interactive setup: getArgs sets the message level to 2, and
	 * init and main skip the Java warning dialog, the data-folder setup and the licence check.
	 */
	public static int apiMode = 0;

	/**
	 * Set only at the very end of a successful init, so a later call only logs a warning.
	 */
	public static boolean init = false;

	/**
	 * Name of the user preference node whose Licence and Activation keys main removes.
	 */
	public static final String preference = "TIMS";

	/**
	 * Created and disposed only inside event-thread runnables; the queue runs them in order, so
	 * each dispose finds the bar created by an earlier posted task.
	 */
	private static ProgressBarIndetermine pb = null;

	/**
	 * Set to true only after a successful schema upgrade in main.
	 */
	public static boolean showPopup;

	/**
	 * Appends sup after args and handles each entry by the lower-cased prefix of its name, so the
	 * first matching branch wins and "debugLevel=2" is taken as debug. A non-numeric value for
	 * api, debug or safe throws NumberFormatException out of this method.
	 */
	public static void getArgs(String[] args, String... sup) {
		String[] merged = new String[args.length + sup.length];
		System.arraycopy(args, 0, merged, 0, args.length);
		System.arraycopy(sup, 0, merged, args.length, sup.length);
		TimsLogger.info("loading " + merged.length + " args");

		if (merged.length > 0) {
			for (int i = 0; i < merged.length; i++) {
				String arg = merged[i].toLowerCase();
				// Text after the first '='. With no '=' indexOf gives -1, so the whole entry is
				// the value: "verbose" gives val "verbose".
				String val = merged[i].substring(merged[i].indexOf("=") + 1).trim();

				// lf only switches decoration on; any value other than true is ignored.
				if (arg.startsWith("lf")) {
					if (val.compareToIgnoreCase("true") == 0) {
						setLFDecorated(true);
					}
				} else {
					if (arg.startsWith("api")) {
						apiMode = Integer.parseInt(val);
						MessageSystemManager.setMessageLevel(2);
						TimsLogger.info("apiMode mode = " + apiMode + " activé");
					} else {
						if (arg.startsWith("debug")) {
							debug = Integer.parseInt(val);
							TimsLogger.info("debug mode " + debug + " activé");
						} else {
							if (arg.startsWith("safe")) {
								safe = Integer.parseInt(val);
								TimsLogger.info("safe mode " + safe + " activé");
							} else {
								if (arg.startsWith("local")) {
									String lg = val;
									LanguageTranslator.getInstance().setLocale(lg);
								} else if (arg.startsWith("temp")) {
									savePath = val;
									TimsLogger.info("temp = " + savePath);
								} else if (arg.startsWith("config")) {
									String configFile = val;
									TimsLogger.info("loading configuration file " + configFile);

									// Every key of the file becomes a system property with trimmed
									// key and value. Keys starting with debug (case-sensitive) or
									// API (any case) also set the matching flag. Any exception,
									// including a bad number, stops the loop, so properties
									// already copied stay set.
									try {
										FileInputStream in = new FileInputStream(configFile);
										Properties props = new Properties();
										props.load(in);

										for (Map.Entry<Object, Object> param : props.entrySet()) {
											System.setProperty(param.getKey().toString().trim(),
													param.getValue().toString().trim());

											if (param.getKey().toString().trim().startsWith("debug")) {
												debug = Integer.parseInt(param.getValue().toString().trim());
												TimsLogger.info("debug mode " + debug + " activé (from config file)");
											}

											if (param.getKey().toString().trim().toUpperCase().startsWith("API")) {
												apiMode = Integer.parseInt(param.getValue().toString().trim());
												TimsLogger.info("apiMode mode " + apiMode + " activé (from config file)");
											}
										}

										TimsLogger.info(props.entrySet().size() + " parameters loaded from " + configFile);
									} catch (Exception e) {
										TimsLogger.error("unable to load parameters from " + configFile);
										e.printStackTrace();
									}
								} else{
									// Key upper-cased but value left as is, and only text before
									// the first '=' is the key: "url = a=b" sets property URL to
									// "a=b".
									TimsLogger.info("additional parameter : " + merged[i].split("=")[0].trim() + " = " + val);
									System.setProperty(merged[i].split("=")[0].trim().toUpperCase(), val);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * initialisation de l'application
	 *
	 */
	public static void init() {
		if (!init) {
			// Instantiated first so the translated strings are ready for the dialogs below.
			LanguageTranslator.getInstance();

			if (savePath == null) {
				savePath = System.getProperty("java.io.tmpdir");
				if (!savePath.endsWith(File.separator))
					savePath += File.separator;
			}

			// This property value replaces the temporary folder with a fixed path, even one given
			// by the temp argument.
			if (System.getProperty("company", "PGH").equals("salvesen")) {
				savePath = "C:/windows/temp/";
			}

			try {
				// A logger failure is only printed; start-up goes on.
				new TimsLogger();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			res = new Fmresources();

			// Runs after res and the logger exist, since it logs and may show a translated dialog.
			checkJavaVersion();

			// Proves the temporary folder is writable by deleting any old test file and creating a
			// fresh one; either failure shows an error and exits.
			boolean right = true;
			File tmp = new File(savePath + "testTims.txt");

			try {
				if (tmp.exists() && !tmp.delete()) {
					TimsLogger.warn("#Transport.init# impossible de supprimer " + tmp.getAbsolutePath());
					right = false;
				}

				if (!tmp.createNewFile()) {
					TimsLogger.warn("#Transport.init# impossible de créer " + tmp.getAbsolutePath());
					tmp.delete();
					right = false;
				}
			} catch (Exception ex) {
				TimsLogger.warn("#Transport.init# impossible de créer testTims.txt ");
				right = false;
			}

			if (!right) {
				JOptionPane.showMessageDialog(null, LanguageTranslator.getString("exception.security.temp"), "", JOptionPane.ERROR_MESSAGE);
				System.exit(0);
			} else {
				tmp.delete();
			}

			// Forces Europe/Paris for every later date computation in this JVM, the
			// database connection included: it keeps the time zone it opens with, so this runs
			// before the first connection below.
			if (!TimeZone.getDefault().getID().equals("Europe/Paris")) {
				TimsLogger.warn("La timezone n'est pas sur paris (" + TimeZone.getDefault().getID() + ")");
				TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
			}

			// Data-folder setup happens only in interactive mode with no URL property. right still
			// holds the temporary-folder result here, so when this block is skipped the check
			// below passes.
			if (apiMode == 0 && System.getProperty("URL") == null) {
				Configuration sv = new Configuration(true);

				// Adds the software_version row with the current executable version when it is
				// missing; main updates it later.
				if (!sv.load("software_version")) {
					sv = new Configuration(true, 0, "software_version", res.getResourceString("executableVersion"), true, false);
					sv.insert();
				}

				Configuration cfg = new Configuration(true);

				if (!cfg.load("data.path")) {
					TimsLogger.error("Transport.init# unable to find archive path");
					// "undefined" is the marker that makes the user choose a folder below.
					cfg = new Configuration(true, 0, "data.path", "undefined", true, false);
					cfg.insert();
				}

				String archivePath = cfg.getEval();

				if (archivePath.equals("undefined")) {
					TimsLogger.error("Transport.init# archive path undefined");

					try {
						// Runs on the event thread and blocks until the user has chosen; the
						// answer is the session's folder even where data.path cannot be stored yet.
						SwingUtilities.invokeAndWait(new Thread() {
							public void run() {
								// Default folder under the working directory: with user.dir
								// /home/u it is /home/u/data/ plus a trailing separator.
								String defaultPath = System.getProperty("user.dir") + File.separator + "data" + File.separator;
								GetFile gf;
								String[] choix = { LanguageTranslator.getString("data.default.path"), LanguageTranslator.getString("data.customize.path") };
								int intChoix = -1;
								intChoix = JOptionPane.showOptionDialog(null, LanguageTranslator.getString("data.path.undefined"),	LanguageTranslator
										.getString("generics.configuration"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, choix, null);

								// Index 1 of choix is the custom-folder option. The loop asks
								// again each time the folder picker returns no path, and stops
								// once a path is chosen.
								while (intChoix == 1) {
									gf = new GetFile(LanguageTranslator.getString("data.define.default"), LanguageTranslator.getString("button.defineDefaultPath"), true, null);
									gf.run();

									if (gf.getCheminSave() == null) {
										intChoix = JOptionPane.showOptionDialog(null, LanguageTranslator.getString("data.path.undefined"), LanguageTranslator
												.getString("generics.configuration"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, choix, null);
									} else {
										String path = gf.getCheminSave() + File.separator;
										FileManager.ARCHIVE_DIRECTORY = path;
										
										// Existing files move from the default folder only to a
										// writable new folder. If it is not writable, the break
										// leaves intChoix at 1 with ARCHIVE_DIRECTORY already set
										// to it. The access check after this block then fails and
										// the program exits.
										if (!path.equals(defaultPath)) {
											if (Fonctions.checkAccess(new File(path))) {
												try {
													Fonctions.moveDir(defaultPath, path);
												} catch (Exception ex) {
													TimsLogger.error("Impossible de déplacer les fichiers");
												}
											} else {
												break;
											}
										}

										Configuration cfg = new Configuration(true);
										cfg.load("data.path");
										cfg.setEval(path);
										cfg.update();
										break;
									}
								}

								// Covers index 0 (default) and -1 (dialog closed): both store the
								// default folder.
								if (intChoix != 1) {
									FileManager.ARCHIVE_DIRECTORY = defaultPath;
									Configuration cfg = new Configuration(true);
									cfg.load("data.path");
									cfg.setEval(defaultPath);
									cfg.update();
								}
							}
						});

						// Read back through the static field, because the anonymous class cannot
						// assign this local variable.
						archivePath = FileManager.ARCHIVE_DIRECTORY;
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				FileManager.ARCHIVE_DIRECTORY = archivePath;
				tmp = new File(archivePath);
				// Replaces the temporary-folder result with the data-folder result, so a folder
				// without access ends the start-up below.
				right = Fonctions.checkAccess(tmp);
			}

			if (!right) {
				JOptionPane.showMessageDialog(null, LanguageTranslator.getString("exception.security.data", tmp.getAbsolutePath()), "", JOptionPane.ERROR_MESSAGE);
				System.exit(0);
			}

			TimsLogger.debug("SGBDR is " + System.getProperty("SGBDR", "mysql"));
			
			if (System.getProperty("horoquartz", "0").equals("1")) {
				TimsLogger.info("Module HOROQUARTZ actif");
			}

			// The connection settings load their defaults from the database singleton, so bdd is
			// obtained first.
			ps = new PerformanceScanner();
			bdd = BddTransport.getInstance();
			conn = ConnexionSettings.getInstance();
			conn.loadDefault(BddTransport.getInstance());

			Date curTime = new Date();

			// Gap between the PC clock and the database clock: 7300000 ms is 2 h 1 min 40 s, so a
			// gap of exactly 2 h still passes.
			if (Math.abs(curTime.getTime() - BddTransport.getInstance().getDate().getTime()) > 7300000L) {
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
				TimsLogger.warn("Heure de la base différente de plus de 2 h à l'heure du PC " + sdf.format(curTime) + ") != " + sdf.format(BddTransport.getInstance().getDate()));

				String[] options = { LanguageTranslator.getString("message.keepOnAnyway"), LanguageTranslator.getString("button.quit") };
				SynchronizedOptionDialog dialog = new SynchronizedOptionDialog(null, LanguageTranslator.getString("message.wrongTime"), LanguageTranslator.getString("message.error"), null, options);

				try {
					// Blocks until the user answers. Option 1 is the quit button; if the dialog
					// throws, start-up goes on with the gap.
					SwingUtilities.invokeAndWait(dialog);

					if (dialog.getOption() == 1) {
						System.exit(0);
					} else {
						TimsLogger.info("Transport.init# on continue avec le décalage horaire");
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			init = true;
			TimsLogger.info("TIMS VERSION " + res.getResourceString("executableVersion") + ", file data saved in " + savePath);
		} else {
			TimsLogger.warn("#Transport.init()# initialization ever done. Can't be done several times");
		}
	}

	/**
	 * <p>
	 * avertit si la version de java est la 7 ou antérieure
	 */
	private static void checkJavaVersion() {
		// Major Java version as an int. Versions up to 7 are logged as a warning, and a dialog is
		// shown only in interactive mode.
		int version = Fonctions.getJavaVersion(null);
		TimsLogger.info("#Transport.checkJavaVersion# Java version is " + version);
		if (version <= 7) {
			TimsLogger.warn("#Transport.checkJavaVersion# version 7 ou antérieure");
			if(apiMode == 0){
				try {
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
		        			JOptionPane.showMessageDialog(null, LanguageTranslator.getString("java.version.warning"), LanguageTranslator.getString("java.version.message"), JOptionPane.WARNING_MESSAGE);
		        		}
		        	});
				}catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	public static void main(String[] args) {
		// Registered before getArgs or any component exists, so every list box created later uses
		// this UI class.
		UIManager.put("MultiListBoxUI", "fr.bradevio.component.ui.metal.MetalMultiListBoxUI");
		getArgs(args);
		init();
		TimsLogger.debug("#Transport.main# init is OK, we now check version...");

		// A non-empty maj property starts the maintenance handling with the dureeMaj property.
		if (System.getProperty("maj") != null && !System.getProperty("maj").equals("")) {
			new Maintenance(System.getProperty("maj"), System.getProperty("dureeMaj"));
		}

		// Licence checked only with no URL property, debug below 1 and no api mode.
		if (System.getProperty("URL") == null && debug < 1 && apiMode == 0) {
			LicenceManager lm = LicenceManager.getInstance();

			// Any state other than AUTHORIZED ends the program. Pressing OK first removes the
			// stored Licence and Activation keys, while Cancel leaves them.
			if (lm.getAuthorized() != LicenceManager.AUTHORIZED) {
				if (lm.getAuthorized() == LicenceManager.END_EVALUATION) {
					if (JOptionPane.showConfirmDialog(null, LanguageTranslator.getString("connexion.evaluationEnd"),
							LanguageTranslator.getString("connexion.error"), JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
						Preferences tmp = Preferences.userRoot().node(preference);
						tmp.remove("Licence");
						tmp.remove("Activation");
					}
				} else if (JOptionPane.showConfirmDialog(null, LanguageTranslator.getString("connexion.licenceError"),
						LanguageTranslator.getString("connexion.error"), JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
					Preferences tmp = Preferences.userRoot().node(preference);
					tmp.remove("Licence");
					tmp.remove("Activation");
				}

				System.exit(0);
			}
		}

		// Stored schema version, compared below with the databaseVersion resource.
		Configuration cfg = new Configuration(true);
		cfg.load("database_version");
		Configuration.loadList(null, true);

		// With no URL property this instance may upgrade the schema; with one it only refuses a
		// mismatched version.
		if (System.getProperty("URL") == null) {
			// Unless this property is set to something other than 0, an error dialog is shown and
			// the program exits from the event thread.
			if (System.getProperty("mysql5", "0").equals("0")) {
				try {
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							JOptionPane.showMessageDialog(null, LanguageTranslator.getString("connexion.error.mysql4"),
									LanguageTranslator.getString("connexion.error"), JOptionPane.ERROR_MESSAGE);
							System.exit(0);
						}
					});
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			// An upgrade runs when the stored version is missing, is "*" or differs from the
			// expected one.
			if (cfg.getEval() == null || cfg.getEval().equals("*") || !cfg.getEval().equals(res.getResourceString("databaseVersion"))) {
				TimsLogger.debug("#Transport# Version " + cfg.getEval() + " != " + res.getResourceString("databaseVersion"));

				// Posted without waiting, so the upgrade below runs while the bar shows; the later
				// invokeAndWait tasks dispose it because the queue keeps order.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						pb = new ProgressBarIndetermine(null, LanguageTranslator.getString("versionning.processing"));
						pb.setVisible(true);
					}
				});

				VersionManager tmp = new VersionManager(res.getResourceString("databaseVersion"), cfg.getEval());

				// Versioning runs only if both the load and the validity check return 1; otherwise
				// only the corrupted message is shown and start-up goes on.
				if (tmp.loadFiles() == 1 && tmp.isValidFiles() == 1) {
					// On failure the user may save the version files to a chosen folder, and the
					// program then exits whatever the choice.
					if (tmp.doVersionning() != 1) {
						try {
							SwingUtilities.invokeAndWait(new Runnable() {
								public void run() {
									pb.dispose();
									JOptionPane.showMessageDialog(null, LanguageTranslator.getString("versionning.failed"),
											LanguageTranslator.getString("versionning.failed"), JOptionPane.ERROR_MESSAGE);
								}
							});

							GetFile choix = new GetFile("Sauvegarder les fichiers dans", null, true, null);
							SwingUtilities.invokeAndWait(choix);

							if (choix.getCheminSave() != null) {
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										pb = new ProgressBarIndetermine(null, LanguageTranslator.getString("download.copy"));
										pb.setVisible(true);
									}
								});
								// The chosen folder gets a "/" appended before the files are
								// written there.
								tmp.saveVersionFile(choix.getCheminSave() + "/");

								SwingUtilities.invokeAndWait(new Runnable() {
									public void run() {
										pb.dispose();
										JOptionPane.showMessageDialog(null, LanguageTranslator.getString("download.export.succeed"),
												LanguageTranslator.getString("message.done"), JOptionPane.INFORMATION_MESSAGE);
									}
								});
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}

						System.exit(0);
					} else {
						try {
							SwingUtilities.invokeAndWait(new Runnable() {
								public void run() {
									pb.dispose();
									JOptionPane.showMessageDialog(null, LanguageTranslator.getString("versionning.succeed"), LanguageTranslator.getString("versionning.succeed"), JOptionPane.INFORMATION_MESSAGE);
								}
							});
							showPopup = true;
						} catch (Exception ex) {
							ex.printStackTrace();
						}

						// Connection settings are reloaded because the upgrade changed the
						// database.
						conn.loadDefault(BddTransport.getInstance());
					}
				} else {
					try {
						SwingUtilities.invokeAndWait(new Runnable() {
							public void run() {
								pb.dispose();
								JOptionPane.showMessageDialog(null, LanguageTranslator.getString("versionning.corrupted"), LanguageTranslator.getString("versionning.corrupted"), JOptionPane.INFORMATION_MESSAGE);
							}
						});
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		} else {
			if (!res.getResourceString("databaseVersion").equals(cfg.getEval())) {
				// With no stored version, one is worked out from the version files when they are
				// valid, only for the log message; otherwise "unknown version" is logged.
				if (cfg.getEval() == null) {
					VersionManager tmp = new VersionManager(res.getResourceString("databaseVersion"), cfg.getEval());

					if (tmp.loadFiles() == 1 && tmp.isValidFiles() == 1) {
						cfg.setEval(tmp.evaluateDBVersion());
					} else {
						cfg.setEval("unknown version");
					}
				}

				TimsLogger.error("#Transport# Version " + cfg.getEval() + " is required (" + res.getResourceString("databaseVersion") + " is launched)");

				try {
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							JOptionPane.showMessageDialog(null, LanguageTranslator.getString("connexion.master.error"),LanguageTranslator.getString("connexion.error"), JOptionPane.ERROR_MESSAGE);

							// Without debug a mismatch ends the program; in debug mode the user
							// may force the connection.
							if (debug == 0) {
								System.exit(0);
							} else {
								int option = JOptionPane.showConfirmDialog(null, "Mode debug, voulez-vous forcer la connexion (attention, cela peut provoquer des problèmes)", LanguageTranslator.getString("connexion.error"), JOptionPane.YES_NO_OPTION);

								if (option != JOptionPane.YES_OPTION) {
									System.exit(0);
								}
							}
						}
					});
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		// Records the running executable version as software_version on each start without a URL
		// property.
		if (System.getProperty("URL") == null) {
			cfg = new Configuration(true);
			cfg.load("software_version");
			cfg.setEval(res.getResourceString("executableVersion"));
			cfg.update();

			// On a new main base the data folder was chosen at init, before the versioning made
			// the configuration table: it is stored now, so that it is not asked again.
			if (apiMode == 0 && !new Configuration(true).load("data.path"))
				new Configuration(true, 0, "data.path", FileManager.ARCHIVE_DIRECTORY, true, false).insert();
		}

		TimsLogger.debug("#Transport.main# ok, we now launch program...");

		// The first window opens on the event thread. The connection window appears only when
		// identification is "1", debug is at most 1 and a URL property is set; otherwise the main
		// frame opens directly.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (res.getResourceString("identification").equals("1") && debug <= 1 && System.getProperty("URL") != null) {
					ConnexionUI connexionUI = ConnexionUI.getInstance();
					connexionUI.setVisible(true);
				} else {
					MainFrameTransport.getInstance().setVisible(true);
				}
			}
		});
	}

	/**
	 * Only true changes anything, and it affects frames and dialogs created later, which is why
	 * getArgs calls it before any window exists.
	 */
	protected static void setLFDecorated(boolean LFDecorated) {
		if (LFDecorated) {
			JFrame.setDefaultLookAndFeelDecorated(true);
			JDialog.setDefaultLookAndFeelDecorated(true);
		}
	}
}
