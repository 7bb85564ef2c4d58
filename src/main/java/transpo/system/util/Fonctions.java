package transpo.system.util;

import fr.bradevio.component.JFittedComboBox;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.VersionManager;
import fr.bradevio.data.bdd.Accident;
import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.CardDownload;
import fr.bradevio.data.bdd.ChangementActivite;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.CustomReport;
import fr.bradevio.data.bdd.DriverAttachment;
import fr.bradevio.data.bdd.DriverDayAnomaly;
import fr.bradevio.data.bdd.DriverExpenses;
import fr.bradevio.data.bdd.EmployeeObligation;
import fr.bradevio.data.bdd.EmployeeObligationType;
import fr.bradevio.data.bdd.ExpensesType;
import fr.bradevio.data.bdd.ExternalDay;
import fr.bradevio.data.bdd.GNSSPlace;
import fr.bradevio.data.bdd.Intervention;
import fr.bradevio.data.bdd.InterventionType;
import fr.bradevio.data.bdd.OffencePart;
import fr.bradevio.data.bdd.OffenceThreshold;
import fr.bradevio.data.bdd.OffenceType;
import fr.bradevio.data.bdd.Report;
import fr.bradevio.data.bdd.Service;
import fr.bradevio.data.bdd.Societe;
import fr.bradevio.data.bdd.UevDownload;
import fr.bradevio.data.bdd.UevEventsFaults;
import fr.bradevio.data.bdd.UevSession;
import fr.bradevio.data.bdd.Vehicule;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.jsmartcard.DriverCardProperty;
import transpo.system.traitement.TraitementTempsService;
import transpo.system.uev.UEVProperty;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.DialogIntervention;
import transpo.system.ui.views.ParametersTable;
import transpo.system.ui.views.conducteur.DialogEmployeeObligation;
import transpo.system.util.messaging.MessageSystemManager;
import transpo.ui.calendrier.JCalendrier;

import transport.offence.CalculInfractionPrincipal;
import transport.report.AccidentReport;
import transport.report.CustomReportFactory;
import transport.report.DynamicGeneric;
import transport.report.generator.DJGenerator;

/**
 * Shared helpers of the program: layout and screens, tachograph byte decoding, time rules,
 * offence thresholds, expenses rules, files and system, reports.
 */
public class Fonctions {

	/**
	 * Key of the symmetric cipher of the company database passwords.
	 */
	private static final String DECRYPT_KEY = "TIMS-societe-utl";

	/**
	 * Largest attachment accepted, in megabytes.
	 */
	private static final int MAX_FILE_SIZE = 10;

	/**
	 * Names of the generation 2 vehicle unit record types, indexed by type (UEVProperty.RT_*).
	 */
	private static final String[] VU_RECORD_TYPES = { "", "ActivityChangeInfo", "CardSlotStatus", "CurrentDateTime",
			"MemberStateCertificate", "OdometerValueMidnight", "DateOfDayDownloaded", "SensorPaired", "Signature",
			"SpecificConditionRecord", "VehicleIdentificationNumber", "VehicleRegistrationNumber", "VuCalibrationRecord",
			"VuCardIWRecord", "VuCardRecord", "VuCertificate", "VuCompanyLocksRecord", "VuControlActivityRecord",
			"VuDetailedSpeedBlock", "VuDownloadablePeriod", "VuDownloadActivityData", "VuEventRecord", "VuGNSSADRecord",
			"VuITSConsentRecord", "VuFaultRecord", "VuIdentification", "VuOverSpeedingControlData",
			"VuOverSpeedingEventRecord", "VuPlaceDailyWorkPeriodRecord", "VuTimeAdjustmentGNSSRecord",
			"VuTimeAdjustmentRecord", "VuPowerSupplyInterruptionRecord", "SensorPairedRecord",
			"SensorExternalGNSSCoupledRecord" };

	/**
	 * Widths of the columns hidden by hideColumn, given back by showColumn.
	 */
	private static final Map<TableColumn, Integer> hiddenWidths = new WeakHashMap<TableColumn, Integer>();

	// -----------------------------------------------------------------------------------
	// ----------------------------------- LAYOUT AND SCREENS ----------------------------
	// -----------------------------------------------------------------------------------

	/**
	 * Cell at gridx, gridy, one cell wide and high, filling the room it is given: callers put
	 * their tables and lists there without further constraints.
	 */
	public static GridBagConstraints getGridBagConstraints(int gridx, int gridy) {
		return getGridBagConstraints(gridx, gridy, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH, -1, null);
	}

	/**
	 * The span is given height first, then width. A negative fill or anchor (RELATIVE, -1) keeps
	 * the default (NONE, CENTER); null insets keep no margin.
	 */
	public static GridBagConstraints getGridBagConstraints(int gridx, int gridy, int gridheight, int gridwidth,
			double weightx, double weighty, int fill, int anchor, Insets insets) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = gridx;
		gbc.gridy = gridy;
		gbc.gridheight = gridheight;
		gbc.gridwidth = gridwidth;
		gbc.weightx = weightx;
		gbc.weighty = weighty;
		if (fill >= 0)
			gbc.fill = fill;
		if (anchor >= 0)
			gbc.anchor = anchor;
		if (insets != null)
			gbc.insets = insets;
		return gbc;
	}

	/**
	 * Icon from the class path (images/...), else from a file or an http address.
	 */
	public static ImageIcon getIcon(String path) {
		URL url = Fonctions.class.getClassLoader().getResource(path);
		if (url != null)
			return new ImageIcon(url);
		try {
			if (path.startsWith("http"))
				return new ImageIcon(new URL(path.replace('\\', '/')));
		} catch (MalformedURLException ex) {
			TimsLogger.warn("#Fonctions.getIcon# " + ex.getMessage());
		}
		return new ImageIcon(path);
	}

	/**
	 * Same image scaled to width x height.
	 */
	public static ImageIcon getIcon(String path, int width, int height) {
		ImageIcon icon = getIcon(path);
		if (icon.getImage() == null || icon.getIconWidth() <= 0)
			return icon;
		return new ImageIcon(icon.getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH));
	}

	public static Image createImage(String path, String description) {
		ImageIcon icon = getIcon(path);
		icon.setDescription(description);
		return icon.getImage();
	}

	public static Icon getSuccessStatusIcon() {
		return getIcon(Transport.res.getResourceString("icone_valid"));
	}

	public static Icon getErrorStatusIcon() {
		return UIManager.getIcon("OptionPane.errorIcon");
	}

	/**
	 * Null wording gives the default save wording.
	 */
	public static void showSuccessMessage(Component parent, String message) {
		MessageSystemManager.information(parent, message == null ? LanguageTranslator.getString("message.saveSucceed") : message,
				LanguageTranslator.getString("message.done"));
	}

	public static void showErrorMessage(Component parent, String message) {
		MessageSystemManager.error(parent, message == null ? LanguageTranslator.getString("message.saveError") : message,
				LanguageTranslator.getString("message.error"));
	}

	/**
	 * Centres the texts and numbers of the table; renderers set for a column or for another class
	 * (colours, check boxes) are kept.
	 */
	public static void centrerTable(JTable table) {
		DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		for (Class<?> type : new Class<?>[] { Object.class, Number.class, Float.class, Double.class })
			table.setDefaultRenderer(type, renderer);
	}

	public static void hideColumn(TableColumn column) {
		if (column.getMaxWidth() != 0)
			hiddenWidths.put(column, column.getPreferredWidth());
		column.setMinWidth(0);
		column.setMaxWidth(0);
		column.setPreferredWidth(0);
	}

	public static void showColumn(TableColumn column) {
		Integer width = hiddenWidths.remove(column);
		column.setMaxWidth(Integer.MAX_VALUE);
		column.setMinWidth(15);
		column.setPreferredWidth(width == null ? 75 : width.intValue());
	}

	/**
	 * Enables or disables the panel and everything it holds.
	 */
	public static void setEnabled(JPanel panel, boolean enabled) {
		setEnabled((Container) panel, enabled);
	}

	private static void setEnabled(Container container, boolean enabled) {
		container.setEnabled(enabled);
		for (Component component : container.getComponents()) {
			if (component instanceof Container)
				setEnabled((Container) component, enabled);
			else
				component.setEnabled(enabled);
		}
	}

	/**
	 * Combo box whose popup is as wide as its longest item.
	 */
	public static JComboBox getCustomizedCB() {
		return new JFittedComboBox();
	}

	public static JSlider getSlider(int orientation, int min, int max, int value, int majorTick, int minorTick, String name,
			boolean paintTicks, boolean paintLabels, boolean snapToTicks, ChangeListener listener) {
		JSlider slider = new JSlider(orientation, min, max, value);
		slider.setName(name);
		slider.setMajorTickSpacing(majorTick);
		slider.setMinorTickSpacing(minorTick);
		slider.setPaintTicks(paintTicks);
		slider.setPaintLabels(paintLabels);
		slider.setSnapToTicks(snapToTicks);
		if (listener != null)
			slider.addChangeListener(listener);
		return slider;
	}

	public static void setCbEditor(TableColumn column, String[] values) {
		column.setCellEditor(new DefaultCellEditor(new JComboBox(values)));
	}

	/**
	 * Ends the edition in progress so that the typed value reaches the model.
	 */
	public static void commit(JTable table) {
		if (table.isEditing() && table.getCellEditor() != null)
			table.getCellEditor().stopCellEditing();
	}

	/**
	 * Shows the calendar under the field and writes the chosen day (dd/MM/yyyy) in it.
	 * 
	 * @return true when a day was chosen
	 */
	public static boolean afficheCalendrier(JTextField field) {
		JCalendrier.affiche(field, new java.awt.Point(0, field.getHeight()));
		if (!JCalendrier.clicked())
			return false;
		field.setText(JCalendrier.getDate());
		return true;
	}

	/**
	 * Writes the content of a data line to the debug log.
	 */
	public static void afficheMap(Map<?, ?> map) {
		StringBuilder toPrint = new StringBuilder();
		for (Map.Entry<?, ?> entry : map.entrySet())
			toPrint.append(entry.getKey()).append(" => ").append(entry.getValue()).append(" ; ");
		TimsLogger.debug(toPrint.toString());
	}

	/**
	 * Opens the intervention dialog on the intervention, or on a new one for the vehicle.
	 */
	public static void showDialogInterv(Intervention toShow, Vehicule vehicle) {
		DialogIntervention dialog = new DialogIntervention(MainFrameTransport.getInstance());
		if (toShow != null)
			dialog.setIntervention(toShow);
		else
			dialog.setSelectedVehicle(vehicle);
		dialog.setVisible(true);
	}

	/**
	 * Opens the obligation dialog on the obligation, or on a new one for the driver.
	 */
	public static void showDialogObligation(EmployeeObligation toShow, Conducteur driver) {
		DialogEmployeeObligation dialog = new DialogEmployeeObligation(MainFrameTransport.getInstance());
		dialog.setSelectedDriver(driver);
		if (toShow != null)
			dialog.setEmployeeObligation(toShow);
		dialog.setVisible(true);
	}

	/**
	 * Opens the list of values of a definition table (vehicle bodies, agency sizes...), over the
	 * creation dialog that asks for it when there is one, so that its modality does not block it.
	 */
	public static void define(Class<?> dataType) {
		java.awt.Window active = java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
		if (active instanceof java.awt.Dialog)
			new ParametersTable((java.awt.Dialog) active, dataType).setVisible(true);
		else
			new ParametersTable(MainFrameTransport.getInstance(), dataType).setVisible(true);
	}

	/**
	 * Keeps an hour typed as HHhMM: digits only, the "h" after the hours, minutes below 60.
	 */
	public static void verifSaisieHeure(KeyEvent e, JTextField field) {
		if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE || e.getKeyCode() == KeyEvent.VK_DELETE || e.isActionKey())
			return;
		String digits = field.getText().replaceAll("[^0-9]", "");
		if (digits.length() > 4)
			digits = digits.substring(0, 4);
		String text = digits.length() >= 2 ? digits.substring(0, 2) + "h" + digits.substring(2) : digits;
		if (!text.equals(field.getText()))
			field.setText(text);
		boolean wrong = digits.length() >= 3 && digits.charAt(2) > '5';
		field.setBackground(wrong ? new java.awt.Color(255, 192, 203) : java.awt.Color.white);
	}

	/**
	 * @return the chosen files, or null when the choice is cancelled
	 */
	public static File[] selectFile(int selectionMode, File directory, String title, String approveText, boolean multiple) {
		JFileChooser choix = new JFileChooser(directory == null ? new File(System.getProperty("user.home")) : directory);
		choix.setFileSelectionMode(selectionMode);
		choix.setMultiSelectionEnabled(multiple);
		choix.setDialogTitle(title);
		choix.setApproveButtonText(approveText);
		if (choix.showOpenDialog(MainFrameTransport.getInstance()) != JFileChooser.APPROVE_OPTION)
			return null;
		return multiple ? choix.getSelectedFiles() : new File[] { choix.getSelectedFile() };
	}

	/**
	 * Attachments above MAX_FILE_SIZE megabytes are refused with a message.
	 */
	public static boolean checkFileSize(File file) {
		if (file.length() <= MAX_FILE_SIZE * 1024L * 1024L)
			return true;
		MessageSystemManager.error(MainFrameTransport.getInstance(),
				LanguageTranslator.getString("attachment.tooBig", String.valueOf(MAX_FILE_SIZE)),
				LanguageTranslator.getString("attachment.title"));
		return false;
	}

	/**
	 * Asks for a picture and stores it in the driver's folder as his photo.
	 * 
	 * @return the new photo, null when nothing changed
	 */
	public static ImageIcon changeDriverPhoto(Conducteur driver) {
		JFileChooser choix = new JFileChooser(System.getProperty("user.home"));
		choix.setFileFilter(new FileNameExtensionFilter("jpg, png", "jpg", "jpeg", "png"));
		choix.setDialogTitle(LanguageTranslator.getString("driver.change.photo"));
		if (choix.showOpenDialog(MainFrameTransport.getInstance()) != JFileChooser.APPROVE_OPTION)
			return null;
		File chosen = choix.getSelectedFile();
		if (!checkFileSize(chosen))
			return null;
		String name = chosen.getName().toLowerCase().endsWith(".png") ? "photo.png" : "photo.jpg";
		String stored = FileManager.moveFile(driver, chosen, name, true);
		if (stored == null)
			return null;
		boolean known = false;
		for (DriverAttachment attachment : DriverAttachment.loadList(driver.getCleConducteur()))
			known |= stored.equals(attachment.getDocumentName());
		if (!known)
			new DriverAttachment(0, driver.getCleConducteur(), stored).insert();
		return getIcon(FileManager.getFilePath(driver) + stored, Conducteur.PHOTO_WIDTH, Conducteur.PHOTO_HEIGHT);
	}

	// -----------------------------------------------------------------------------------
	// ----------------------------------- BYTES OF TACHOGRAPH FILES AND CARDS -----------
	// -----------------------------------------------------------------------------------

	/**
	 * Unsigned big-endian number on length bytes from offset, e.g. 01 02 gives 258.
	 */
	public static int bytesToInt(byte[] buffer, int offset, int length) {
		int value = 0;
		for (int x = offset; x < offset + length; x++)
			value = (value << 8) | (buffer[x] & 0xFF);
		return value;
	}

	public static int bytesToInt(byte[] buffer) {
		return bytesToInt(buffer, 0, buffer.length);
	}

	public static int oneByteToInt(byte value) {
		return value & 0xFF;
	}

	public static String getStringFromBuffer(byte[] buffer, int offset, int length) {
		return getStringFromBuffer(buffer, offset, length, 0);
	}

	/**
	 * Text of length bytes. Mode 0: plain text at offset. Mode 1: a name, the byte at offset is
	 * its code page (ISO-8859-n), the text (35 bytes at most) follows. Mode 2: a card number, after
	 * the card type and the issuing member state bytes.
	 */
	public static String getStringFromBuffer(byte[] buffer, int offset, int length, int mode) {
		Charset charset = StandardCharsets.ISO_8859_1;
		if (mode == 1) {
			int codePage = buffer[offset] & 0xFF;
			if (codePage > 1 && codePage <= 16 && Charset.isSupported("ISO-8859-" + codePage))
				charset = Charset.forName("ISO-8859-" + codePage);
		}
		int begin = Math.min(offset + mode, buffer.length);
		int end = Math.min(begin + (mode == 1 ? Math.min(length, 35) : length), buffer.length);
		return new String(buffer, begin, end - begin, charset).trim();
	}

	public static String parseHexAscii(byte[] buffer) {
		return parseHexAscii(buffer, 0, -1);
	}

	/**
	 * Hexadecimal text of the bytes from begin to end included; end -1 means the last byte.
	 */
	public static String parseHexAscii(byte[] buffer, int begin, int end) {
		StringBuilder hex = new StringBuilder();
		// no bytes (a vehicle day without activities), no text
		if (buffer == null)
			return hex.toString();
		int last = (end == -1 || end >= buffer.length) ? buffer.length - 1 : end;
		for (int x = begin; x <= last; x++)
			hex.append(String.format("%02X", buffer[x] & 0xFF));
		return hex.toString();
	}

	/**
	 * Bits of the bytes from begin to end included; end -1 means the last byte.
	 */
	public static String parseBinaryAscii(byte[] buffer, int begin, int end) {
		StringBuilder bits = new StringBuilder();
		int last = (end == -1 || end >= buffer.length) ? buffer.length - 1 : end;
		for (int x = begin; x <= last; x++)
			bits.append(Integer.toBinaryString((buffer[x] & 0xFF) | 0x100).substring(1));
		return bits.toString();
	}

	public static String hexify(byte[] buffer) {
		return parseHexAscii(buffer);
	}

	/**
	 * Hexadecimal bytes separated by spaces, e.g. "90 00".
	 */
	public static String prettyHexify(byte[] buffer) {
		StringBuilder hex = new StringBuilder();
		for (byte b : buffer)
			hex.append(hex.length() == 0 ? "" : " ").append(String.format("%02X", b & 0xFF));
		return hex.toString();
	}

	/**
	 * Bytes of a hexadecimal command, e.g. "00A4" gives 0x00 0xA4.
	 */
	public static byte[] parseStringToByteArray(String hex) {
		String clean = hex.replaceAll("\\s", "");
		byte[] bytes = new byte[clean.length() / 2];
		for (int x = 0; x < bytes.length; x++)
			bytes[x] = (byte) Integer.parseInt(clean.substring(2 * x, 2 * x + 2), 16);
		return bytes;
	}

	/**
	 * Frame of a hexadecimal command, one character a byte, as the serial link sends it.
	 */
	public static String parseString(String hex) {
		return new String(parseStringToByteArray(hex), StandardCharsets.ISO_8859_1);
	}

	public static String HtoIConverter(String hex) {
		return parseString(hex);
	}

	/**
	 * Hexadecimal text of a frame (one character a byte), e.g. "\u0090\u0000" gives "9000".
	 */
	public static String parseAscii(String frame) {
		StringBuilder hex = new StringBuilder();
		for (int x = 0; x < frame.length(); x++)
			hex.append(String.format("%02X", frame.charAt(x) & 0xFF));
		return hex.toString();
	}

	/**
	 * Status word of a card answer, its two last bytes, e.g. "9000".
	 */
	public static String returnIntCode(byte[] answer) {
		if (answer == null || answer.length < 2)
			return "0000";
		return parseHexAscii(answer, answer.length - 2, answer.length - 1);
	}

	/**
	 * Latitude in degrees of 12 hexadecimal digits (latitude then longitude, 3 bytes each).
	 */
	public static float getLatitudeFromHex(String hexCoordinate) {
		return sexagesimalToDecimal((bytesToInt(parseStringToByteArray(hexCoordinate), 0, 3) << 8) >> 8);
	}

	public static float getLongitudeFromHex(String hexCoordinate) {
		return sexagesimalToDecimal((bytesToInt(parseStringToByteArray(hexCoordinate), 3, 3) << 8) >> 8);
	}

	/**
	 * Same reading as the card GNSS places: the last digit is divided by 3600, the two before by
	 * 60, the rest are degrees, e.g. 45301 gives 45 + 30/60 + 1/3600.
	 */
	private static float sexagesimalToDecimal(int value) {
		return value / 1000 + (value / 10 % 100) / 60f + (value % 10) / 3600f;
	}

	public static String getVuRecordTypeLibelle(int recordType) {
		if (recordType > 0 && recordType < VU_RECORD_TYPES.length)
			return VU_RECORD_TYPES[recordType];
		return "0x" + Integer.toHexString(recordType);
	}

	/**
	 * Wording of an event or fault type, key eventType.XX with XX its hexadecimal code.
	 */
	public static String getLibelleEventFault(int typeId) {
		return LanguageTranslator.getString(String.format("eventType.%02X", typeId));
	}

	/**
	 * Category of an event or fault type, its high hexadecimal digit: 0 general events, 1 vehicle
	 * unit security, 2 sensor security, 3 recording equipment faults, 4 card faults.
	 */
	public static String getCategorieEventFault(int typeId) {
		return LanguageTranslator.getString("eventCategory." + (typeId >> 4));
	}

	/**
	 * Generation of the vehicle unit read in the vehicle's last download, "?" without one.
	 */
	public static String getGeneration(Vehicule vehicle) {
		Vector<UevDownload> downloads = UevDownload.getTelechargementUEV(0, vehicle.getCleVehicule(), null, null);
		UevDownload last = null;
		for (UevDownload download : downloads) {
			if (last == null || download.getTelechargement().after(last.getTelechargement()))
				last = download;
		}
		if (last == null)
			return "?";
		File file = FileManager.getFile(vehicle, last.getFichier());
		try {
			return file == null ? "?" : String.valueOf(UEVProperty.getVuGeneration(file.getAbsolutePath()));
		} catch (IOException ex) {
			TimsLogger.warn("#Fonctions.getGeneration# " + ex.getMessage());
			return "?";
		}
	}

	/**
	 * Driver card files (C1B).
	 */
	public static FileFilter getC1BDetector() {
		return new FileFilter() {
			public boolean accept(File file) {
				return file.isFile() && file.getName().toUpperCase().endsWith(".C1B");
			}
		};
	}

	/**
	 * Vehicle unit files (V1B).
	 */
	public static FileFilter getV1BDetector() {
		return new FileFilter() {
			public boolean accept(File file) {
				return file.isFile() && file.getName().toUpperCase().endsWith(".V1B");
			}
		};
	}

	/**
	 * Copies a download of another format (DDD, TGD...) in the temporary folder under the name of
	 * a C1B or V1B file: a vehicle unit file starts with 0x76, a card file with the card
	 * identification. The file is given back unchanged when it is neither.
	 */
	public static File convertTo1B(File file) {
		try {
			byte[] buffer = Files.readAllBytes(file.toPath());
			String base = file.getName().contains(".") ? file.getName().substring(0, file.getName().lastIndexOf('.')) : file.getName();
			String name;
			if (buffer.length > 1 && (buffer[0] & 0xFF) == 0x76) {
				name = base + ".V1B";
				if ((buffer[1] & 0xFF) < 0x20) {
					try {
						name = UEVProperty.extractFileNameG1(buffer);
					} catch (Exception ex) {
						TimsLogger.debug("#Fonctions.convertTo1B# no identification in " + file.getName());
					}
				} else {
					// second generation: registration padded to 16 (after the country of the last
					// calibration when there is one) and the unit's date, the name VuProcessingG2 reads
					try {
						transpo.system.uev.object.VuFile vu = transpo.system.uev.VuFileParserG2.parseFile(buffer, file.getName());
						int nation = 0;
						if (vu.getTechnical() != null && !vu.getTechnical().getVuCalibrationList().isEmpty())
							nation = vu.getTechnical().getVuCalibrationList().get(vu.getTechnical().getVuCalibrationList().size() - 1)
									.getVehicleRegistrationIdentification().getNationNumeric();
						String vuName = fr.bradevio.data.bdd.Pays.LIBELLE[nation < fr.bradevio.data.bdd.Pays.LIBELLE.length ? nation : 0][0]
								+ vu.getIdentification().getVehicleRegistrationIdentification().getVehicleRegistrationNumber();
						while (vuName.length() < 16)
							vuName += "_";
						name = vuName + ConversionTime.dateToString(vu.getIdentification().getCurrentDateTime(), "yyMMddHHmm") + ".V1B";
					} catch (Exception ex) {
						TimsLogger.debug("#Fonctions.convertTo1B# no identification in " + file.getName());
					}
				}
			} else if (buffer.length > 1 && bytesToInt(buffer, 0, 2) == DriverCardProperty.idIcc) {
				name = new DriverCardProperty().extractFileName(buffer, new Date(file.lastModified()));
			} else {
				return file;
			}
			File converted = new File(Transport.savePath, name);
			Files.copy(file.toPath(), converted.toPath(), StandardCopyOption.REPLACE_EXISTING);
			TimsLogger.info("#Fonctions.convertTo1B# " + file.getName() + " => " + converted.getAbsolutePath());
			return converted;
		} catch (Exception ex) {
			TimsLogger.warn("#Fonctions.convertTo1B# " + file.getName() + " : " + ex.getMessage());
			return file;
		}
	}

	// -----------------------------------------------------------------------------------
	// ----------------------------------- TIMES AND RULES -------------------------------
	// -----------------------------------------------------------------------------------

	/**
	 * An activity counts for work unless it is rest (4) or unknown (7).
	 */
	public static boolean isActiv(int typeId) {
		return typeId != 4 && typeId != 7;
	}

	/**
	 * Minutes of debut..fin (minutes of the day) inside the window begin..end; a window with
	 * begin after end runs over midnight (21h..6h), as does an activity ending before it starts.
	 */
	public static int getTempsCumul(int debut, int fin, int begin, int end) {
		int[][] activity = fin >= debut ? new int[][] { { debut, fin } } : new int[][] { { debut, 1440 }, { 0, fin } };
		int[][] window = begin <= end ? new int[][] { { begin, end } } : new int[][] { { begin, 1440 }, { 0, end } };
		int total = 0;
		for (int[] a : activity)
			for (int[] w : window)
				total += Math.max(0, Math.min(a[1], w[1]) - Math.max(a[0], w[0]));
		return total;
	}

	public static int getTimeBetween(ActiviteConducteur activity, int begin, int end) {
		return getTempsCumul(activity.getHeureDebut(), activity.getHeureFin(), begin, end);
	}

	/**
	 * Night minutes of the activity, between night.begin and night.end (21h and 6h by default,
	 * as in the reports).
	 */
	public static int getTempsNuit(ActiviteConducteur activity) {
		int begin = Integer.parseInt(System.getProperty("night.begin", String.valueOf(21 * 60)));
		int end = Integer.parseInt(System.getProperty("night.end", String.valueOf(6 * 60)));
		return getTimeBetween(activity, begin, end);
	}

	/**
	 * Start of the day: start of its first working activity, "0" without one.
	 */
	public static String getHeureDebut(Vector<ActiviteConducteur> activities) {
		for (ActiviteConducteur activity : activities) {
			if (isActiv(activity.getCleType()))
				return String.valueOf(activity.getHeureDebut());
		}
		return "0";
	}

	/**
	 * End of the day: end of its last working activity, "1440" without one.
	 */
	public static String getHeureFin(Vector<ActiviteConducteur> activities) {
		for (int x = activities.size() - 1; x >= 0; x--) {
			if (isActiv(activities.get(x).getCleType()))
				return String.valueOf(activities.get(x).getHeureFin());
		}
		return "1440";
	}

	/**
	 * Sorts the activities by start hour, in place.
	 */
	public static Vector<ActiviteConducteur> sortActivitiesList(Vector<ActiviteConducteur> activities) {
		Collections.sort(activities, new Comparator<ActiviteConducteur>() {
			public int compare(ActiviteConducteur a, ActiviteConducteur b) {
				return a.getHeureDebut() - b.getHeureDebut();
			}
		});
		return activities;
	}

	/**
	 * Marks an activity changed on the graphic.
	 */
	public static void setGraphicOrigin(ActiviteConducteur activity) {
		activity.setTypeSource(LanguageTranslator.getString("generics.graphic"));
		activity.setNomSource("");
		activity.setModification(1);
	}

	/**
	 * Summer time starts at 0h on the last Sunday of March of the day's year.
	 */
	public static Date getDateHeureEte(Date day) {
		return getLastSunday(day, Calendar.MARCH);
	}

	/**
	 * Winter time starts at 0h on the last Sunday of October of the day's year.
	 */
	public static Date getDateHeureHiver(Date day) {
		return getLastSunday(day, Calendar.OCTOBER);
	}

	private static Date getLastSunday(Date day, int month) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(day);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		while (cal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY)
			cal.add(Calendar.DAY_OF_MONTH, -1);
		return ConversionTime.dateTruncate(cal.getTime());
	}

	/**
	 * Minutes between universal and local time on the day: 120 in summer time, 60 otherwise; the
	 * changing days keep the offset in force at 0h.
	 */
	public static int getTimeAdjustement(Date day) {
		Date date = ConversionTime.dateTruncate(day);
		Date summer = getDateHeureEte(date);
		Date winter = getDateHeureHiver(date);
		if (date.after(summer) && date.before(winter))
			return 120;
		return winter.equals(date) ? 120 : 60;
	}

	/**
	 * Current date and hour for the logs.
	 */
	public static String getDateHeure() {
		return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
	}

	/**
	 * Threshold thresholdName of the part partName of the offence type, null when absent.
	 */
	public static OffenceThreshold getOffenceThreshold(OffenceType type, String partName, String thresholdName) {
		if (type != null && type.getParts() != null) {
			for (OffencePart part : type.getParts()) {
				if (part.getName().equals(partName) && part.getThresholds() != null) {
					for (OffenceThreshold threshold : part.getThresholds()) {
						if (threshold.getName().equals(thresholdName))
							return threshold;
					}
				}
			}
		}
		TimsLogger.warn("#Fonctions.getOffenceThreshold# " + (type == null ? "null" : type.getName()) + " / " + partName + " / "
				+ thresholdName + " not found");
		return null;
	}

	/**
	 * Wording of an offence gravity.
	 */
	public static String getTypeWording(int gravity) {
		switch (gravity) {
		case 0:
			return LanguageTranslator.getString("generics.information");
		case 1:
			return LanguageTranslator.getString("offence.minor");
		case 2:
			return LanguageTranslator.getString("offence.serious");
		case 3:
			return LanguageTranslator.getString("offence.verySerious");
		default:
			return LanguageTranslator.getString("generics.unknown");
		}
	}

	/**
	 * Title of the seniority column, with the unit set by senority.accuracy.
	 */
	public static String getSenorityWording() {
		int accuracy = Integer.parseInt(System.getProperty("senority.accuracy", "1"));
		String unit = accuracy == 0 ? "generics.day" : (accuracy == 1 ? "generics.month" : "generics.year");
		return LanguageTranslator.getString("generics.senority") + " (" + LanguageTranslator.getString(unit) + ")";
	}

	/**
	 * Recalculates the offences of the driver from begin to end, on the card data and on the
	 * modified data.
	 * 
	 * @return 0 when calculated, 1 when a calculation failed
	 */
	public static int offenceCalculation(Conducteur driver, Date begin, Date end, boolean ui) {
		String sBegin = ConversionTime.dateToString(begin, "yyyy-MM-dd");
		String sEnd = ConversionTime.dateToString(end, "yyyy-MM-dd");
		int errors = 0;
		for (int brute : new int[] { 1, -1 }) {
			fr.bradevio.data.bdd.Offence.delete(0, driver.getCleConducteur(), begin, end, brute == 1);
			Transport.bdd.updateDriverOffenceDate(sBegin, 0, driver.getCleConducteur(), brute == 1);
			if (brute == 1)
				driver.setDernierCalculBrut(sBegin);
			else
				driver.setDernierCalculModifie(sBegin);
			Vector<Conducteur> drivers = new Vector<Conducteur>();
			drivers.add(driver);
			CalculInfractionPrincipal cip = new CalculInfractionPrincipal(sEnd, drivers, brute);
			cip.setUI(ui);
			cip.run();
			errors += cip.getErrors().size();
		}
		return errors == 0 ? 0 : 1;
	}

	/**
	 * Recalculates the services (and expenses) of the driver from begin to end (yyyy-MM-dd).
	 */
	public static void reloadService(int driverId, String begin, String end) {
		try {
			TraitementTempsService tts = new TraitementTempsService(driverId, begin, end, true);
			tts.loadActivite();
			tts.calculService();
			tts.saveListe();
		} catch (Exception ex) {
			TimsLogger.error("#Fonctions.reloadService# " + driverId + " " + begin + " " + end + " : " + ex);
		}
	}

	/**
	 * Average service of a worked day of the driver over the period, in minutes.
	 */
	public static int getAvgValue(Conducteur driver, Date begin, Date end) {
		int workedTime = 0;
		int workedDay = 0;
		for (Service service : Service.getService(0, driver.getCleConducteur(), begin, end)) {
			workedTime += service.getService();
			workedDay += 1 + ConversionTime.getNbJourBetween(service.getBeginDate(), service.getEndDate(), "yyyy-MM-dd HH:mm:ss");
		}
		return workedDay == 0 ? 0 : workedTime / workedDay;
	}

	/**
	 * Saves the activities of a driver's day(s) over what is stored, then recalculates services
	 * and offences.
	 * 
	 * @return 2 when saved, 4 on error
	 */
	public static int saveDriverActivities(Vector<ActiviteConducteur> activities, Conducteur driver, int km, String source) {
		if (activities == null || activities.size() == 0)
			return 4;
		TreeMap<String, Vector<ActiviteConducteur>> days = new TreeMap<String, Vector<ActiviteConducteur>>();
		for (ActiviteConducteur activity : activities) {
			if (!days.containsKey(activity.getDateJour()))
				days.put(activity.getDateJour(), new Vector<ActiviteConducteur>());
			days.get(activity.getDateJour()).add(activity);
		}
		String dayFile = Transport.savePath + File.separator + "day" + System.currentTimeMillis() + ".txt";
		try {
			FileWriter writer = new FileWriter(dayFile);
			int dayKm = km;
			for (Map.Entry<String, Vector<ActiviteConducteur>> day : days.entrySet()) {
				new GestionChevauchement(sortActivitiesList(day.getValue()), driver, day.getKey(), dayKm, writer, source);
				dayKm = 0;
			}
			writer.close();
			if (System.getProperty("SGBDR", "mysql").equals("mysql") && new File(dayFile).length() != 0)
				Transport.bdd.loadDay(dayFile);
			String first = days.firstKey();
			String last = days.lastKey();
			reloadService(driver.getCleConducteur(), first, last);
			offenceCalculation(driver, ConversionTime.stringToDate(first, "yyyy-MM-dd"), ConversionTime.stringToDate(last, "yyyy-MM-dd"), false);
			return 2;
		} catch (Exception ex) {
			TimsLogger.error("#Fonctions.saveDriverActivities# " + ex);
			return 4;
		} finally {
			new File(dayFile).delete();
		}
	}

	/**
	 * Minutes where a working activity of one day overlaps a working activity of the other.
	 */
	public static int findOverrunActivities(Vector<ActiviteConducteur> existing, Vector<ActiviteConducteur> imported) {
		int overrun = 0;
		for (ActiviteConducteur a : existing) {
			if (!isActiv(a.getCleType()))
				continue;
			for (ActiviteConducteur b : imported) {
				if (isActiv(b.getCleType()))
					overrun += getTempsCumul(a.getHeureDebut(), a.getHeureFin(), b.getHeureDebut(), b.getHeureFin());
			}
		}
		return overrun;
	}

	/**
	 * Day made of the stored working activities, the imported ones filling the rest of the day.
	 * 
	 * @return null when one of the days is missing
	 */
	public static Vector<ActiviteConducteur> mergeForImport(DriverDayAnomaly anomaly) {
		Vector<ActiviteConducteur> initial = anomaly.getInitial();
		Vector<ActiviteConducteur> imported = anomaly.getImported();
		if (initial == null || imported == null)
			return null;
		Set<Integer> bounds = new TreeSet<Integer>();
		for (ActiviteConducteur activity : initial) {
			bounds.add(activity.getHeureDebut());
			bounds.add(activity.getHeureFin());
		}
		for (ActiviteConducteur activity : imported) {
			bounds.add(activity.getHeureDebut());
			bounds.add(activity.getHeureFin());
		}
		Vector<ActiviteConducteur> merged = new Vector<ActiviteConducteur>();
		Integer previous = null;
		for (Integer bound : bounds) {
			if (previous != null) {
				ActiviteConducteur from = findActivity(initial, previous);
				ActiviteConducteur other = findActivity(imported, previous);
				if (from == null || (!isActiv(from.getCleType()) && other != null && isActiv(other.getCleType())))
					from = other;
				if (from != null) {
					ActiviteConducteur last = merged.isEmpty() ? null : merged.lastElement();
					if (last != null && last.getCleType() == from.getCleType() && last.getHeureFin() == previous) {
						last.setHeureFin(bound);
					} else {
						ActiviteConducteur piece = new ActiviteConducteur(from);
						piece.setHeureDebut(previous);
						piece.setHeureFin(bound);
						merged.add(piece);
					}
				}
			}
			previous = bound;
		}
		return merged;
	}

	private static ActiviteConducteur findActivity(Vector<ActiviteConducteur> activities, int minute) {
		for (ActiviteConducteur activity : activities) {
			if (activity.getHeureDebut() <= minute && minute < activity.getHeureFin())
				return activity;
		}
		return null;
	}

	// ----------------------------------- EXPENSES RULES --------------------------------

	/**
	 * Period rule: the service starts and ends within the hours of the expense type (-1 is no
	 * limit, a window may run over midnight) on one of its days (0 Monday .. 6 Sunday).
	 */
	public static boolean shouldAddExpensesByBeginEnd(ExpensesType type, Date day, int heureDebut, int heureFin) {
		if (type.getBeginAfter() == -1 && type.getBeginBefore() == -1 && type.getEndAfter() == -1 && type.getEndBefore() == -1)
			return false;
		if (type.getEnabledDay() != null && day != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(day);
			if (!type.getEnabledDay().contains((cal.get(Calendar.DAY_OF_WEEK) + 5) % 7))
				return false;
		}
		return isInWindow(heureDebut, type.getBeginAfter(), type.getBeginBefore())
				&& isInWindow(heureFin, type.getEndAfter(), type.getEndBefore());
	}

	private static boolean isInWindow(int hour, int after, int before) {
		if (after == -1 && before == -1)
			return true;
		if (after == -1)
			return hour < before;
		if (before == -1)
			return hour >= after;
		if (after <= before)
			return hour >= after && hour < before;
		return hour >= after || hour < before;
	}

	/**
	 * Cumul rule: the working time of the activities numBegin..numEnd within the hours after ..
	 * before of the expense type reaches its total.
	 */
	public static boolean shouldAddExpensesByAmount(ExpensesType type, Vector<ActiviteConducteur> activities, int numBegin, int numEnd) {
		if (type.getCumulService() == 0)
			return false;
		int total = 0;
		for (int x = numBegin; x <= numEnd && x < activities.size(); x++) {
			ActiviteConducteur activity = activities.get(x);
			if (isActiv(activity.getCleType()))
				total += getCumulTime(type, activity.getHeureDebut(), activity.getHeureFin());
		}
		return total >= type.getCumulService();
	}

	/**
	 * Same rule on the activity changes of a disc between heureDebut and heureFin.
	 */
	public static boolean shouldAddExpensesByAmount(ExpensesType type, int heureDebut, int heureFin, Vector<ChangementActivite> changes) {
		if (type.getCumulService() == 0 || changes == null)
			return false;
		int total = 0;
		for (int x = 0; x < changes.size(); x++) {
			if (!isActiv(changes.get(x).getTypeActivite()))
				continue;
			int begin = Math.max(changes.get(x).getHeure(), heureDebut);
			int end = Math.min(x < changes.size() - 1 ? changes.get(x + 1).getHeure() : 1440, heureFin);
			if (end > begin)
				total += getCumulTime(type, begin, end);
		}
		return total >= type.getCumulService();
	}

	private static int getCumulTime(ExpensesType type, int debut, int fin) {
		if (type.getCumulApres() == type.getCumulAvant())
			return fin - debut;
		return getTempsCumul(debut, fin, type.getCumulApres(), type.getCumulAvant());
	}

	/**
	 * Position rule: during the service the driver went further than the type's distance (km)
	 * from his home or his agency.
	 */
	public static boolean shouldAddExpenseByPosition(ExpensesType type, Service service, Conducteur driver) {
		if (type.getMaxDistance() == -1)
			return false;
		List<float[]> references = new ArrayList<float[]>();
		if (type.isFromHome() && (driver.getLatitude() != 0 || driver.getLongitude() != 0))
			references.add(new float[] { driver.getLatitude(), driver.getLongitude() });
		Agence agency = Agence.find(null, driver.getCleAgence());
		if (type.isFromAgency() && agency != null && (agency.getLatitude() != 0 || agency.getLongitude() != 0))
			references.add(new float[] { agency.getLatitude(), agency.getLongitude() });
		if (references.isEmpty())
			return false;
		List<Integer> drivers = new ArrayList<Integer>();
		drivers.add(driver.getCleConducteur());
		ArrayList<GNSSPlace> places = GNSSPlace.getGnssDriverPlaces(drivers,
				ConversionTime.stringToDate(service.getBeginDate(), "yyyy-MM-dd HH:mm:ss"),
				ConversionTime.stringToDate(service.getEndDate(), "yyyy-MM-dd HH:mm:ss"));
		for (GNSSPlace place : places) {
			for (float[] reference : references) {
				if (getDistanceBetweenGnssPosition(reference[0], reference[1], place.getLatitude(), place.getLongitude()) > type.getMaxDistance() * 1000)
					return true;
			}
		}
		return false;
	}

	/**
	 * Removes the expenses that another expense of the list excludes (its quencher list).
	 */
	public static void checkExpenseQuenchers(Vector<DriverExpenses> expenses) {
		Set<Integer> excluded = new HashSet<Integer>();
		for (DriverExpenses expense : expenses) {
			ExpensesType type = null;
			for (ExpensesType tmp : ExpensesType.getList()) {
				if (tmp.getCle() == expense.getExpensesId())
					type = tmp;
			}
			if (type != null && type.getQuencher() != null)
				excluded.addAll(type.getQuencher());
		}
		for (int x = expenses.size() - 1; x >= 0; x--) {
			if (excluded.contains(expenses.get(x).getExpensesId())) {
				TimsLogger.debug("#Fonctions.checkExpenseQuenchers# expense " + expenses.get(x).getExpensesId() + " excluded");
				expenses.remove(x);
			}
		}
	}

	// ----------------------------------- INTERVENTIONS AND OBLIGATIONS ----------------

	/**
	 * Next intervention of the same type after the given one: its day plus the type's period
	 * (days), or sooner when the vehicle's daily kilometres reach the type's kilometres; late when
	 * that day is past.
	 * 
	 * @return the given intervention when the type has neither period nor kilometres
	 */
	public static Intervention getNextIntervention(Intervention last, Vehicule vehicle) {
		Intervention next = computeNextIntervention(last, vehicle);
		return next == null ? last : next;
	}

	private static Intervention computeNextIntervention(Intervention last, Vehicule vehicle) {
		InterventionType type;
		try {
			type = InterventionType.getInterventionType(last.getTypeId());
		} catch (Exception ex) {
			TimsLogger.warn("#Fonctions.getNextIntervention# type " + last.getTypeId() + " not found");
			return null;
		}
		Date next = null;
		if (type.getPeriodExpiration() > 0)
			next = ConversionTime.addDay(last.getDay(), type.getPeriodExpiration());
		if (type.getKmExpiration() > 0 && vehicle != null && vehicle.getAverageDailyKm() > 0) {
			int kmLeft = last.getKm() + type.getKmExpiration() - vehicle.getLastKnownKm();
			Date byKm = ConversionTime.addDay(ConversionTime.dateTruncate(new Date()), kmLeft / vehicle.getAverageDailyKm());
			if (next == null || byKm.before(next))
				next = byKm;
		}
		if (next == null)
			return null;
		int state = next.before(ConversionTime.dateTruncate(new Date())) ? Intervention.SUGGESTED_AND_LATE : Intervention.SUGGESTED;
		return new Intervention(0, last.getTypeId(), last.getVehicleId(), next, last.getKm() + type.getKmExpiration(), null,
				type.getMoCost(), type.getDefaultCost(), state, null);
	}

	/**
	 * Next interventions after the last ones, within begin..end (null is no limit). A last
	 * intervention still scheduled is kept as it is when withScheduled is set, else left out.
	 */
	public static Vector<Intervention> getNextIntervention(Vector<Intervention> lasts, Vector<Vehicule> vehicles, boolean withScheduled,
			Date begin, Date end) {
		Vector<Intervention> nexts = new Vector<Intervention>();
		for (Intervention last : lasts) {
			Intervention next = null;
			if (last.getState() == Intervention.SCHEDULED) {
				next = withScheduled ? last : null;
			} else if (last.getState() != Intervention.CANCELLED) {
				Vehicule vehicle = null;
				for (Vehicule tmp : vehicles == null ? new Vector<Vehicule>() : vehicles) {
					if (tmp.getCleVehicule() == last.getVehicleId())
						vehicle = tmp;
				}
				next = computeNextIntervention(last, vehicle);
			}
			if (next != null && isInPeriod(next.getDay(), begin, end))
				nexts.add(next);
		}
		return nexts;
	}

	/**
	 * Next obligations after the last ones: at their expiry, or their day plus the type's period
	 * (days); within begin..end (null is no limit). A last obligation still scheduled is kept as it
	 * is when withScheduled is set, else left out.
	 */
	public static Vector<EmployeeObligation> getNextObligation(Vector<EmployeeObligation> lasts, boolean withScheduled, Date begin, Date end) {
		Vector<EmployeeObligation> nexts = new Vector<EmployeeObligation>();
		Date today = ConversionTime.dateTruncate(new Date());
		for (EmployeeObligation last : lasts) {
			EmployeeObligation next = null;
			if (last.getState() == EmployeeObligation.SCHEDULED) {
				next = withScheduled ? last : null;
			} else if (last.getState() != EmployeeObligation.CANCELLED) {
				Date day = last.getExpiration();
				try {
					EmployeeObligationType type = EmployeeObligationType.getObligationType(last.getTypeId());
					if (day == null && type.getPeriodExpiration() > 0)
						day = ConversionTime.addDay(last.getDay(), type.getPeriodExpiration());
				} catch (Exception ex) {
					TimsLogger.warn("#Fonctions.getNextObligation# type " + last.getTypeId() + " not found");
				}
				if (day != null)
					next = new EmployeeObligation(0, last.getTypeId(), last.getDriverId(), day, null, last.getLength(), null, null, 0f,
							day.before(today) ? EmployeeObligation.SUGGESTED_AND_LATE : EmployeeObligation.SUGGESTED, null);
			}
			if (next != null && isInPeriod(next.getDay(), begin, end))
				nexts.add(next);
		}
		return nexts;
	}

	private static boolean isInPeriod(Date day, Date begin, Date end) {
		Date date = ConversionTime.dateTruncate(day);
		return (begin == null || !date.before(ConversionTime.dateTruncate(begin))) && (end == null || !date.after(ConversionTime.dateTruncate(end)));
	}

	// -----------------------------------------------------------------------------------
	// ----------------------------------- VALUES ----------------------------------------
	// -----------------------------------------------------------------------------------

	/**
	 * True when the two texts differ; null and empty are the same.
	 */
	public static boolean fieldChange(String first, String second) {
		return !(first == null ? "" : first).equals(second == null ? "" : second);
	}

	public static boolean fieldChange(Date first, Date second) {
		if (first == null || second == null)
			return first != second;
		return first.getTime() != second.getTime();
	}

	public static boolean fieldChange(boolean first, boolean second) {
		return first != second;
	}

	public static boolean isInt(String value) {
		try {
			Integer.parseInt(value);
			return true;
		} catch (NumberFormatException ex) {
			return false;
		}
	}

	public static boolean isFloat(String value) {
		try {
			Float.parseFloat(value);
			return true;
		} catch (NumberFormatException ex) {
			return false;
		} catch (NullPointerException ex) {
			return false;
		}
	}

	/**
	 * Number typed with a point or a comma; an empty text is 0.
	 */
	public static Float parseFloat(String value) {
		if (value == null || value.trim().equals(""))
			return 0f;
		try {
			return Float.valueOf(value.trim().replace(',', '.'));
		} catch (NumberFormatException ex) {
			TimsLogger.warn("#Fonctions.parseFloat# " + value + " is not a number");
			return 0f;
		}
	}

	/**
	 * Values joined by the separator, "" for none.
	 */
	public static String vectorToString(Vector<?> values, String separator) {
		StringBuilder joined = new StringBuilder();
		if (values != null) {
			for (Object value : values)
				joined.append(joined.length() == 0 ? "" : separator).append(value);
		}
		return joined.toString();
	}

	/**
	 * First letter of each word, e.g. "Repas midi" gives "Rm".
	 */
	public static String getFirstLetters(String text) {
		StringBuilder letters = new StringBuilder();
		if (text != null) {
			for (String word : text.trim().split("\\s+")) {
				if (word.length() != 0)
					letters.append(word.charAt(0));
			}
		}
		return letters.toString();
	}

	/**
	 * Parameters of the cut of the scanned discs, "x,y;x,y;..." gives one {x, y} a disc; six
	 * discs at least, the missing ones at 0,0.
	 */
	public static int[][] getCroppingParameters(String parameters) {
		String[] pairs = parameters.split(";");
		int[][] cropping = new int[Math.max(6, pairs.length)][2];
		for (int x = 0; x < pairs.length; x++) {
			String[] values = pairs[x].split(",");
			for (int y = 0; y < 2 && y < values.length; y++)
				cropping[x][y] = isInt(values[y].trim()) ? Integer.parseInt(values[y].trim()) : 0;
		}
		return cropping;
	}

	/**
	 * Distance in metres between two GNSS positions in degrees.
	 */
	public static int getDistanceBetweenGnssPosition(float lat1, float lon1, float lat2, float lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return (int) Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
	}

	/**
	 * Position of an address from the geocoding service (setting geocoding.url).
	 * 
	 * @return {longitude, latitude}, null when the address is not found or no service is set
	 */
	public static float[] getCoordinates(String address) throws IOException {
		if (System.getProperty("geocoding.url") == null)
			return null;
		URL url = new URL(System.getProperty("geocoding.url") + URLEncoder.encode(address, "UTF-8"));
		URLConnection connection = url.openConnection();
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(5000);
		connection.setRequestProperty("User-Agent", "TIMS");
		String answer;
		try (InputStream in = connection.getInputStream()) {
			answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Matcher lat = Pattern.compile("\"lat\"\\s*:\\s*\"?(-?[0-9.]+)").matcher(answer);
		Matcher lon = Pattern.compile("\"lon\"\\s*:\\s*\"?(-?[0-9.]+)").matcher(answer);
		if (!lat.find() || !lon.find())
			return null;
		return new float[] { Float.parseFloat(lon.group(1)), Float.parseFloat(lat.group(1)) };
	}

	/**
	 * Order of the drivers in the services list (each once), the services being sorted first when
	 * an order is given.
	 */
	public static Vector<Integer> reorder(Vector<Service> services, Comparator<Service> order) {
		if (order != null)
			Collections.sort(services, order);
		Vector<Integer> drivers = new Vector<Integer>();
		for (Service service : services) {
			if (!drivers.contains(service.getDriverId()))
				drivers.add(service.getDriverId());
		}
		return drivers;
	}

	/**
	 * A fault is an external day whose length differs from the card service.
	 */
	public static boolean isFault(Service service, ExternalDay day) {
		return service.getService() != day.getTotal();
	}

	/**
	 * Adds to data the days without activity of the vehicle while it moved (its odometer changed
	 * between two active days), with the company sessions open then, unless a power supply
	 * interruption covers them; active days after the last download are left. The missing
	 * downloads, when given, are added as one-day lines.
	 */
	public static void sort(ArrayList<Map<String, ?>> data, ArrayList<String> missingDownloads, Vehicule vehicle,
			SortedMap<Date, Integer> activeDay, Vector<UevSession> sessions, Date lastDownload, ArrayList<UevEventsFaults> interruptions) {
		Agence agency = Agence.find(null, vehicle.getAgencyId());
		Date previous = null;
		int previousKm = 0;
		for (Map.Entry<Date, Integer> day : activeDay.entrySet()) {
			if (lastDownload != null && day.getKey().after(lastDownload))
				break;
			if (previous != null && ConversionTime.getDaysBetween(previous, day.getKey()) > 1
					&& (previousKm == 0 || day.getValue() > previousKm)) {
				Date begin = ConversionTime.addDay(previous, 1);
				Date end = ConversionTime.addDay(day.getKey(), -1);
				boolean explained = false;
				for (UevEventsFaults interruption : interruptions)
					explained |= !interruption.getBegin().after(begin) && !interruption.getEnd().before(ConversionTime.addDay(end, 1));
				if (!explained) {
					String open = "";
					if (sessions != null) {
						for (UevSession session : sessions) {
							if (!session.getOpen().after(ConversionTime.addDay(end, 1)) && (session.getClose() == null || !session.getClose().before(begin)))
								open += (open.length() == 0 ? "" : ", ") + String.valueOf(session.getCompany()).trim();
						}
					}
					data.add(getMissingLine(vehicle, agency, begin, end, previousKm == 0 ? 0 : day.getValue() - previousKm, open));
				}
			}
			previous = day.getKey();
			previousKm = day.getValue();
		}
		if (missingDownloads != null) {
			for (String missing : missingDownloads) {
				Date date = ConversionTime.stringToDate(missing, "dd/MM/yyyy");
				data.add(getMissingLine(vehicle, agency, date, date, 0, ""));
			}
		}
	}

	private static Map<String, Object> getMissingLine(Vehicule vehicle, Agence agency, Date begin, Date end, int km, String sessions) {
		Map<String, Object> line = new HashMap<String, Object>();
		line.put("IMMATRICULATION", vehicle.getRegistrationNumber());
		line.put("AGENCE", agency == null ? LanguageTranslator.getString("generics.unknown") : agency.getDescription());
		line.put("DEBUT", ConversionTime.dateToString(begin, "dd/MM/yyyy"));
		line.put("FIN", ConversionTime.dateToString(end, "dd/MM/yyyy"));
		line.put("DUREE", ConversionTime.getDaysBetween(begin, end) + 1);
		line.put("KM", km);
		line.put("SESSION", sessions);
		line.put("DATE ENTREE", ConversionTime.dateFromBDDToFrance(vehicle.getDateEntree(), false, true));
		line.put("DATE SORTIE", ConversionTime.dateFromBDDToFrance(vehicle.getDateSortie(), false, true));
		return line;
	}

	// -----------------------------------------------------------------------------------
	// ----------------------------------- PASSWORDS -------------------------------------
	// -----------------------------------------------------------------------------------

	public static String getDecryptKey() {
		return DECRYPT_KEY;
	}

	/**
	 * AES cipher of the password, in base 64.
	 */
	public static String encryptPassword(String password, String key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, getSecretKey(key));
			return Base64.getEncoder().encodeToString(cipher.doFinal(password.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception ex) {
			TimsLogger.error("#Fonctions.encryptPassword# " + ex);
			return null;
		}
	}

	public static String decryptPassword(String encrypted, String key) {
		if (encrypted == null)
			return null;
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, getSecretKey(key));
			return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
		} catch (Exception ex) {
			TimsLogger.error("#Fonctions.decryptPassword# " + ex);
			return null;
		}
	}

	private static SecretKeySpec getSecretKey(String key) throws Exception {
		return new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), 16), "AES");
	}

	/**
	 * MD5 of the text in lower case hexadecimal, the check of the server scripts.
	 */
	public static String md5ciphering(String text) {
		try {
			return parseHexAscii(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))).toLowerCase();
		} catch (Exception ex) {
			TimsLogger.error("#Fonctions.md5ciphering# " + ex);
			return "";
		}
	}

	// -----------------------------------------------------------------------------------
	// ----------------------------------- FILES AND SYSTEM ------------------------------
	// -----------------------------------------------------------------------------------

	public static void copy(String from, String to) throws IOException {
		File destination = new File(to);
		if (destination.getParentFile() != null)
			destination.getParentFile().mkdirs();
		Files.copy(new File(from).toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Copies the file, the original being deleted afterwards when delete is set.
	 */
	public static boolean copyLocalFile(File from, File to, boolean delete) {
		try {
			copy(from.getAbsolutePath(), to.getAbsolutePath());
			if (delete && !from.delete())
				TimsLogger.warn("#Fonctions.copyLocalFile# unable to delete " + from.getAbsolutePath());
			return true;
		} catch (IOException ex) {
			TimsLogger.warn("#Fonctions.copyLocalFile# " + from.getAbsolutePath() + " to " + to.getAbsolutePath() + " : " + ex);
			return false;
		}
	}

	/**
	 * Same copy without message; a file given by its name alone is taken in the archive folder.
	 */
	public static boolean silentCopy(String from, File to, boolean delete) {
		File source = new File(from);
		if (!source.isAbsolute() && !source.exists())
			source = new File(FileManager.ARCHIVE_DIRECTORY + from);
		return source.exists() && copyLocalFile(source, to, delete);
	}

	public static void deleteFile(String... files) {
		for (String file : files) {
			File toDelete = new File(file);
			if (toDelete.exists() && !toDelete.delete())
				TimsLogger.warn("#Fonctions.deleteFile# unable to delete " + file);
		}
	}

	/**
	 * Moves the files and folders of a folder into another.
	 */
	public static void moveDir(String from, String to) throws IOException {
		File source = new File(from);
		File destination = new File(to);
		destination.mkdirs();
		File[] files = source.listFiles();
		if (files == null)
			return;
		for (File file : files) {
			File target = new File(destination, file.getName());
			if (file.isDirectory()) {
				moveDir(file.getAbsolutePath(), target.getAbsolutePath());
				file.delete();
			} else {
				Files.move(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	/**
	 * The folder exists (it is created when missing) and a file can be written in it.
	 */
	public static boolean checkAccess(File directory) {
		if (!directory.exists() && !directory.mkdirs())
			return false;
		try {
			File test = File.createTempFile("tims", ".tmp", directory);
			return test.delete();
		} catch (IOException ex) {
			TimsLogger.warn("#Fonctions.checkAccess# " + directory.getAbsolutePath() + " : " + ex.getMessage());
			return false;
		}
	}

	/**
	 * Reports the downloads of the driver whose file is not in his folder; a file left in the
	 * archive folder is moved into it.
	 */
	public static void lookForFiles(Conducteur driver) {
		for (CardDownload download : CardDownload.getTelechargement(0, driver.getCleConducteur(), null, null))
			lookForFile(FileManager.getFilePath(driver), download.getFichier());
	}

	public static void lookForFiles(Vehicule vehicle) {
		for (UevDownload download : UevDownload.getTelechargementUEV(0, vehicle.getCleVehicule(), null, null))
			lookForFile(FileManager.getFilePath(vehicle), download.getFichier());
	}

	private static void lookForFile(String directory, String fileName) {
		if (directory.startsWith("http") || new File(directory, fileName).exists())
			return;
		if (!silentCopy(fileName, new File(directory, fileName), true))
			TimsLogger.warn("#Fonctions.lookForFiles# missing file " + directory + fileName);
	}

	/**
	 * Address of a server page: a relative path is taken under HOME_PATH.
	 */
	public static URL getURL(String base, String file) throws MalformedURLException {
		return getURL(base, file, "");
	}

	public static URL getURL(String base, String file, String parameters) throws MalformedURLException {
		String url = file.startsWith("http") ? file : (base == null ? "http://" + System.getProperty("HOME_PATH") : base) + file.replace('\\', '/');
		return new URL((url + (parameters == null ? "" : parameters)).replace(" ", "%20"));
	}

	/**
	 * Sends the file to the server page, waiting for its answer when wait is set.
	 * 
	 * @return false when the server failed
	 */
	public static boolean transfer(File file, String finalName, URL url, boolean wait) {
		CopyFileServeur cfs = new CopyFileServeur(file, finalName, url);
		cfs.start();
		if (!wait)
			return true;
		try {
			cfs.join();
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		}
		return cfs.isSuccess();
	}

	/**
	 * Sends the three pay export files to the FTP server of the settings ftp.host, ftp.user,
	 * ftp.password and ftp.directory.
	 * 
	 * @return "" when sent, else the error
	 */
	public static String FTPTransfer(File... files) {
		String host = System.getProperty("ftp.host");
		if (host == null)
			return LanguageTranslator.getString("ftp.transfer") + " : ftp.host";
		for (File file : files) {
			try {
				URL url = new URL("ftp://" + URLEncoder.encode(System.getProperty("ftp.user", "anonymous"), "UTF-8") + ":"
						+ URLEncoder.encode(System.getProperty("ftp.password", ""), "UTF-8") + "@" + host + "/"
						+ System.getProperty("ftp.directory", "") + file.getName() + ";type=i");
				URLConnection connection = url.openConnection();
				connection.setDoOutput(true);
				try (java.io.OutputStream out = connection.getOutputStream()) {
					Files.copy(file.toPath(), out);
				}
			} catch (IOException ex) {
				TimsLogger.error("#Fonctions.FTPTransfer# " + file.getName() + " : " + ex);
				return file.getName() + " : " + ex.getMessage();
			}
		}
		return "";
	}

	/**
	 * Runs an outside program with these variables added to its environment, its output written
	 * in out.
	 */
	public static void executeScript(String[] command, Map<String, String> environment, boolean wait, PrintStream out) throws IOException, InterruptedException {
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
		builder.environment().putAll(environment);
		final Process process = builder.start();
		final InputStream in = process.getInputStream();
		final PrintStream output = out;
		Thread copy = new Thread() {
			public void run() {
				try {
					in.transferTo(output);
				} catch (IOException ex) {
					TimsLogger.error("#Fonctions.executeScript# " + ex);
				}
				output.close();
			}
		};
		copy.start();
		if (wait) {
			process.waitFor();
			copy.join();
		}
	}

	/**
	 * Runs a SQL file statement by statement on the connection of the program. Comments are
	 * skipped, a ";" inside quotes stays in its statement.
	 * 
	 * @return "" when every statement ran, else the statements in error
	 */
	public static String executeSqlFromFile(String fileName, BddTransport database) {
		File file = new File(fileName);
		if (!file.exists())
			file = new File(fileName.replace('\\', File.separatorChar));
		String script;
		try {
			script = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException ex) {
			TimsLogger.error("#Fonctions.executeSqlFromFile# " + fileName + " : " + ex);
			return "unable to read " + fileName;
		}
		StringBuilder errors = new StringBuilder();
		for (String statement : splitSql(script)) {
			if (!database.executeCmd(statement))
				errors.append(statement).append(";\r\n");
		}
		return errors.toString();
	}

	private static List<String> splitSql(String script) {
		List<String> statements = new ArrayList<String>();
		StringBuilder current = new StringBuilder();
		char quote = 0;
		for (int x = 0; x < script.length(); x++) {
			char c = script.charAt(x);
			if (quote != 0) {
				current.append(c);
				if (c == '\\' && x + 1 < script.length())
					current.append(script.charAt(++x));
				else if (c == quote)
					quote = 0;
			} else if (c == '\'' || c == '"' || c == '`') {
				quote = c;
				current.append(c);
			} else if (c == '#' || (c == '-' && script.startsWith("-- ", x)) || (c == '-' && script.startsWith("--\n", x))) {
				while (x < script.length() && script.charAt(x) != '\n')
					x++;
				current.append('\n');
			} else if (c == '/' && script.startsWith("/*", x) && !script.startsWith("/*!", x)) {
				int end = script.indexOf("*/", x + 2);
				x = end == -1 ? script.length() : end + 1;
				current.append(' ');
			} else if (c == ';') {
				if (current.toString().trim().length() != 0)
					statements.add(current.toString().trim());
				current.setLength(0);
			} else {
				current.append(c);
			}
		}
		if (current.toString().trim().length() != 0)
			statements.add(current.toString().trim());
		return statements;
	}

	/**
	 * Runs the versioning of the current company for the version: the SQL file
	 * version/company/NOM_BASE-version.sql when there is one.
	 * 
	 * @return false when the file reported errors
	 */
	public static boolean executeCompanyVersionning(String version) {
		Societe company = BddTransport.getInstance().getCompany();
		File file = new File("version" + File.separator + "company" + File.separator + company.getNomBase() + "-" + version + ".sql");
		if (!file.exists()) {
			TimsLogger.debug("#Fonctions.executeCompanyVersionning# nothing for " + company.getNomSociete() + " in " + version);
			return true;
		}
		String results = executeSqlFromFile(file.getPath(), BddTransport.getInstance());
		if (!results.equals(""))
			TimsLogger.warn("#Fonctions.executeCompanyVersionning# " + file.getPath() + " : " + results);
		return results.equals("");
	}

	/**
	 * Maintenance of every company: creates the missing archive folders of the drivers and
	 * vehicles and moves the card downloads left in the archive folder into the drivers' folders.
	 */
	public static void maintenance() {
		new Thread("maintenance") {
			public void run() {
				Societe current = BddTransport.getInstance().getCompany();
				for (Societe company : Societe.loadList(null)) {
					TimsLogger.info("#Fonctions.maintenance# " + company.getNomSociete());
					BddTransport.getInstance().changeDB(company, false);
					VersionManager manager = new VersionManager(Transport.res.getResourceString("databaseVersion"), null);
					manager.createDriver();
					manager.createUev();
					manager.reorderCard();
				}
				BddTransport.getInstance().changeDB(current, true);
			}
		}.start();
	}

	/**
	 * Recalculates the offences of every driver of every company up to today, on the card data
	 * ("1") or on the modified data (other values).
	 */
	public static void doForAllSociete(final String brute) {
		new Thread("allCompanies") {
			public void run() {
				Societe current = BddTransport.getInstance().getCompany();
				String today = ConversionTime.dateToString(new Date(), "yyyy-MM-dd");
				for (Societe company : Societe.loadList(null)) {
					TimsLogger.info("#Fonctions.doForAllSociete# " + company.getNomSociete());
					BddTransport.getInstance().changeDB(company, false);
					CalculInfractionPrincipal cip = new CalculInfractionPrincipal(today, Conducteur.loadList(), "1".equals(brute) ? 1 : -1);
					cip.setUI(false);
					cip.run();
				}
				BddTransport.getInstance().changeDB(current, true);
			}
		}.start();
	}

	public static int getJavaVersion(String version) {
		String value = version == null ? System.getProperty("java.version") : version;
		String[] parts = value.split("[._-]");
		int major = Integer.parseInt(parts[0]);
		return major == 1 && parts.length > 1 ? Integer.parseInt(parts[1]) : major;
	}

	public static boolean isJava64() {
		return System.getProperty("os.arch", "").contains("64");
	}

	/**
	 * Loads a native library (name.dll) from the library path or the working folder.
	 */
	public static boolean loadLibrary(String library) {
		String name = library.toLowerCase().endsWith(".dll") ? library.substring(0, library.length() - 4) : library;
		try {
			File local = new File(library);
			if (local.exists())
				System.load(local.getAbsolutePath());
			else
				System.loadLibrary(name);
			return true;
		} catch (Throwable ex) {
			TimsLogger.warn("#Fonctions.loadLibrary# " + library + " : " + ex);
			return false;
		}
	}

	public static void pause(int seconds) {
		try {
			Thread.sleep(seconds * 1000L);
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		}
	}

	// -----------------------------------------------------------------------------------
	// ----------------------------------- REPORTS ---------------------------------------
	// -----------------------------------------------------------------------------------

	public static boolean tblToReport(CustomReport report, DJGenerator generator, ArrayList<Map<String, ?>> data) {
		return tblToReport(report, generator, data, "\u00e9cran", null);
	}

	public static boolean tblToReport(CustomReport report, DJGenerator generator, ArrayList<Map<String, ?>> data, String out) {
		return tblToReport(report, generator, data, out, null);
	}

	/**
	 * Report of the table lines: on screen ("écran"), or written as out (pdf, xls) in the folder
	 * (asked when null) under the report name.
	 * 
	 * @return false when the generation failed
	 */
	public static boolean tblToReport(CustomReport report, DJGenerator generator, ArrayList<Map<String, ?>> data, String out, String folder) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("OUT", out);
		if (folder != null)
			params.put("DESTINATION", folder);
		DynamicGeneric dg = new DynamicGeneric();
		dg.setValues(null, null, null, null, null, params);
		dg.setCustomReport(report);
		if (generator != null)
			dg.setGenerator(generator);
		dg.setData(new ArrayList<Map<String, ?>>(data));
		try {
			dg.process();
			return true;
		} catch (Exception ex) {
			TimsLogger.error("#Fonctions.tblToReport# " + report.getName() + " : " + ex);
			return false;
		}
	}

	/**
	 * List of the drivers as a report.
	 */
	public static void driversToReport(String out) {
		ArrayList<Map<String, ?>> data = new ArrayList<Map<String, ?>>();
		for (Conducteur driver : Conducteur.loadList()) {
			Map<String, Object> line = new HashMap<String, Object>();
			line.put(LanguageTranslator.getString("generics.agency"), getAgencyName(driver.getCleAgence()));
			line.put(LanguageTranslator.getString("user.firstName"), driver.getPrenom());
			line.put(LanguageTranslator.getString("user.lastName"), driver.getNom());
			line.put(LanguageTranslator.getString("user.registration"), driver.getMatricule());
			line.put(LanguageTranslator.getString("generics.cardNumber"), driver.getNumeroCarte());
			line.put(LanguageTranslator.getString("generics.expiry"), ConversionTime.dateFromBDDToFrance(driver.getDateFinValiditeCarte(), false, true));
			line.put(LanguageTranslator.getString("generics.last.download"), ConversionTime.dateFromBDDToFrance(driver.getDernierTelechargement(), false, true));
			data.add(line);
		}
		tblToReport(CustomReportFactory.getDriversReport(), null, data, out);
	}

	/**
	 * List of the vehicles as a report.
	 */
	public static void vehiclesToReport(String out) {
		ArrayList<Map<String, ?>> data = new ArrayList<Map<String, ?>>();
		for (Vehicule vehicle : Vehicule.loadList(0)) {
			Map<String, Object> line = new HashMap<String, Object>();
			line.put(LanguageTranslator.getString("generics.agency"), getAgencyName(vehicle.getAgencyId()));
			line.put(LanguageTranslator.getString("vehicle.identificationNumber"), vehicle.getIdentificationNumber());
			line.put(LanguageTranslator.getString("vehicle.brand"), vehicle.getBrand());
			line.put(LanguageTranslator.getString("vehicle.registrationNumber"), vehicle.getRegistrationNumber());
			line.put(LanguageTranslator.getString("generics.designation"), vehicle.getDesignation());
			line.put(LanguageTranslator.getString("generics.last.download"), ConversionTime.dateFromBDDToFrance(vehicle.getDateTelechargement(), false, true));
			line.put(LanguageTranslator.getString("vehicle.vuBrand"), vehicle.getVuBrand());
			line.put(LanguageTranslator.getString("vehicle.vuVersion"), vehicle.getVuVersion());
			data.add(line);
		}
		tblToReport(CustomReportFactory.getVehiclesReport(), null, data, out);
	}

	private static String getAgencyName(int agencyId) {
		Agence agency = Agence.find(null, agencyId);
		return agency == null ? LanguageTranslator.getString("generics.unknown") : agency.getDescription();
	}

	/**
	 * Accident sheet on screen (template report/accident.jasper).
	 */
	public static void generateReport(Accident accident, Vector<Agence> agencies, Vector<Conducteur> drivers, Vector<Vehicule> vehicles) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("OUT", "\u00e9cran");
		params.put("ACCIDENT", accident);
		AccidentReport report = new AccidentReport();
		report.setValues(null, new Report(0, "accident", LanguageTranslator.getString("report.accident"), "accident",
				AccidentReport.class.getName(), 0, -1, 0), agencies, drivers, vehicles, params);
		report.process();
	}
}
