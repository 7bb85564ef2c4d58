/*
 * Stand-in for com.hexidec.ekit.EkitCore, the HTML editor component of the Ekit library, which no
 * package registry serves. It is an HTML editing pane on the JDK's own HTML editor kit, with up to
 * three tool bars built from a list of action codes separated by '|', '*' starting the next tool
 * bar (main, format, styles), SP a separator. Codes handled: NW new, OP open, SV save, PR print,
 * CT cut, CP copy, PS paste, UN undo, RE redo, BL bold, IT italic, UD underline, SK strike-through,
 * SU superscript, SB subscript, AL AC AR AJ alignment, UL OL lists, LK link, ST paragraph style,
 * FO font; other codes are left out.
 */
package com.hexidec.ekit;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.undo.UndoManager;

public class EkitCore extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final String[] STYLE_NAMES = { "Paragraphe", "Titre 1", "Titre 2", "Titre 3", "Pr\u00e9format\u00e9" };
	private static final HTML.Tag[] STYLE_TAGS = { HTML.Tag.P, HTML.Tag.H1, HTML.Tag.H2, HTML.Tag.H3, HTML.Tag.PRE };
	private static final String[] FONTS = { "Arial", "Verdana", "Times New Roman", "Courier New" };

	private final JTextPane pane = new JTextPane();
	private final HTMLEditorKit kit = new HTMLEditorKit();
	private final UndoManager undo = new UndoManager();
	private final JToolBar[] toolBars = { new JToolBar(), new JToolBar(), new JToolBar() };

	/**
	 * Builds the editor. The document comes from documentFile, else rawHtml; styleSheetFile or
	 * styleSheetUrl add CSS rules; showToolBars and multiBar decide whether the tool bars show and
	 * whether the '*' groups go to three bars or all to the main one. The other arguments are taken
	 * for the callers' sake and not used here.
	 */
	public EkitCore(boolean embedded, String documentFile, String styleSheetFile, String rawHtml, Object document,
			URL styleSheetUrl, boolean showToolBars, boolean showSource, boolean menuIcons, boolean exclusiveEdit,
			String language, String country, boolean base64, boolean debug, boolean spellCheck, boolean multiBar,
			String toolBarCodes, boolean enterBreak) {
		super(new BorderLayout());
		pane.setEditorKit(kit);
		pane.getDocument().addUndoableEditListener(undo);
		pane.addPropertyChangeListener("document", e -> {
			pane.getDocument().addUndoableEditListener(undo);
			undo.discardAllEdits();
		});
		try {
			if (styleSheetFile != null) {
				kit.getStyleSheet().importStyleSheet(new File(styleSheetFile).toURI().toURL());
			}
			if (styleSheetUrl != null) {
				kit.getStyleSheet().importStyleSheet(styleSheetUrl);
			}
			if (documentFile != null) {
				rawHtml = new String(Files.readAllBytes(new File(documentFile).toPath()), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			System.err.println("EkitCore: " + e.getMessage());
		}
		setDocumentText(rawHtml);
		add(new JScrollPane(pane), BorderLayout.CENTER);

		int bar = 0;
		for (String code : (toolBarCodes == null ? "" : toolBarCodes).split("\\|")) {
			if (code.equals("*")) {
				bar = multiBar ? Math.min(bar + 1, 2) : bar;
			} else {
				addTool(toolBars[bar], code);
			}
		}
		for (JToolBar toolBar : toolBars) {
			toolBar.setFloatable(false);
			toolBar.setVisible(showToolBars);
		}
	}

	/**
	 * Replaces the document by the given HTML.
	 */
	public void setDocumentText(String html) {
		HTMLDocument doc = (HTMLDocument) kit.createDefaultDocument();
		try {
			kit.read(new StringReader(html == null ? "" : html), doc, 0);
		} catch (IOException | BadLocationException e) {
			System.err.println("EkitCore: " + e.getMessage());
		}
		pane.setDocument(doc);
		pane.setCaretPosition(0);
	}

	/**
	 * The HTML inside the body element of the document.
	 */
	public String getDocumentBody() {
		String html = pane.getText();
		int start = html.indexOf("<body");
		int end = html.lastIndexOf("</body>");
		if (start < 0 || end < 0) {
			return html.trim();
		}
		return html.substring(html.indexOf('>', start) + 1, end).trim();
	}

	public JToolBar getToolBarMain(boolean isShowing) {
		return showing(toolBars[0], isShowing);
	}

	public JToolBar getToolBarFormat(boolean isShowing) {
		return showing(toolBars[1], isShowing);
	}

	public JToolBar getToolBarStyles(boolean isShowing) {
		return showing(toolBars[2], isShowing);
	}

	private JToolBar showing(JToolBar toolBar, boolean isShowing) {
		toolBar.setVisible(isShowing && toolBar.getComponentCount() > 0);
		return toolBar;
	}

	private void addTool(JToolBar toolBar, String code) {
		switch (code) {
		case "SP": toolBar.addSeparator(); break;
		case "NW": button(toolBar, "Nouveau", new Command(() -> setDocumentText(""))); break;
		case "OP": button(toolBar, "Ouvrir", new Command(this::open)); break;
		case "SV": button(toolBar, "Enregistrer", new Command(this::save)); break;
		case "PR": button(toolBar, "Imprimer", new Command(this::print)); break;
		case "CT": button(toolBar, "Couper", new DefaultEditorKit.CutAction()); break;
		case "CP": button(toolBar, "Copier", new DefaultEditorKit.CopyAction()); break;
		case "PS": button(toolBar, "Coller", new DefaultEditorKit.PasteAction()); break;
		case "UN": button(toolBar, "Annuler", new Command(() -> { if (undo.canUndo()) undo.undo(); })); break;
		case "RE": button(toolBar, "R\u00e9tablir", new Command(() -> { if (undo.canRedo()) undo.redo(); })); break;
		case "BL": button(toolBar, "G", new Toggle(StyleConstants.Bold)); break;
		case "IT": button(toolBar, "I", new Toggle(StyleConstants.Italic)); break;
		case "UD": button(toolBar, "S", new Toggle(StyleConstants.Underline)); break;
		case "SK": button(toolBar, "B", new Toggle(StyleConstants.StrikeThrough)); break;
		case "SU": button(toolBar, "x\u00b2", new Toggle(StyleConstants.Superscript)); break;
		case "SB": button(toolBar, "x\u2082", new Toggle(StyleConstants.Subscript)); break;
		case "AL": button(toolBar, "Gauche", new StyledEditorKit.AlignmentAction("left", StyleConstants.ALIGN_LEFT)); break;
		case "AC": button(toolBar, "Centre", new StyledEditorKit.AlignmentAction("center", StyleConstants.ALIGN_CENTER)); break;
		case "AR": button(toolBar, "Droite", new StyledEditorKit.AlignmentAction("right", StyleConstants.ALIGN_RIGHT)); break;
		case "AJ": button(toolBar, "Justifi\u00e9", new StyledEditorKit.AlignmentAction("justify", StyleConstants.ALIGN_JUSTIFIED)); break;
		case "UL": button(toolBar, "Liste", new HTMLEditorKit.InsertHTMLTextAction("ul", "<ul><li></li></ul>", HTML.Tag.BODY, HTML.Tag.UL)); break;
		case "OL": button(toolBar, "Liste num.", new HTMLEditorKit.InsertHTMLTextAction("ol", "<ol><li></li></ol>", HTML.Tag.BODY, HTML.Tag.OL)); break;
		case "LK": button(toolBar, "Lien", new Command(this::link)); break;
		case "ST":
			JComboBox<String> styles = new JComboBox<String>(STYLE_NAMES);
			styles.addActionListener(e -> paragraphStyle(STYLE_TAGS[styles.getSelectedIndex()]));
			toolBar.add(styles);
			break;
		case "FO":
			JComboBox<String> fonts = new JComboBox<String>(FONTS);
			fonts.addActionListener(e -> new StyledEditorKit.FontFamilyAction("font", (String) fonts.getSelectedItem())
					.actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, "font")));
			toolBar.add(fonts);
			break;
		default:
			break;
		}
	}

	/**
	 * A tool bar button whose action works on this editor's pane, wherever the focus is.
	 */
	private void button(JToolBar toolBar, String label, Action action) {
		JButton button = new JButton(label);
		button.addActionListener(e -> action.actionPerformed(new ActionEvent(pane, e.getID(), e.getActionCommand())));
		button.setFocusable(false);
		toolBar.add(button);
	}

	private void open() {
		JFileChooser chooser = new JFileChooser();
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			try {
				setDocumentText(new String(Files.readAllBytes(chooser.getSelectedFile().toPath()), StandardCharsets.UTF_8));
			} catch (IOException e) {
				JOptionPane.showMessageDialog(this, e.getMessage());
			}
		}
	}

	private void save() {
		JFileChooser chooser = new JFileChooser();
		if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			try {
				Files.write(chooser.getSelectedFile().toPath(), pane.getText().getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
				JOptionPane.showMessageDialog(this, e.getMessage());
			}
		}
	}

	private void print() {
		try {
			pane.print();
		} catch (PrinterException e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}

	/**
	 * Turns the selection into a link to an address that the user types.
	 */
	private void link() {
		String text = pane.getSelectedText();
		String href = JOptionPane.showInputDialog(this, "Adresse du lien");
		if (href == null || href.isEmpty()) {
			return;
		}
		try {
			int at = pane.getSelectionStart();
			pane.getDocument().remove(at, pane.getSelectionEnd() - at);
			String label = text == null || text.isEmpty() ? href : text;
			kit.insertHTML((HTMLDocument) pane.getDocument(), at, "<a href=\"" + escape(href) + "\">" + escape(label) + "</a>", 0, 0, HTML.Tag.A);
		} catch (BadLocationException | IOException e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Gives the paragraphs of the selection another tag (p, h1, ...).
	 */
	private void paragraphStyle(HTML.Tag tag) {
		HTMLDocument doc = (HTMLDocument) pane.getDocument();
		int start = pane.getSelectionStart();
		int end = pane.getSelectionEnd();
		Element paragraph = doc.getParagraphElement(start);
		int from = paragraph.getStartOffset();
		SimpleAttributeSet name = new SimpleAttributeSet();
		name.addAttribute(StyleConstants.NameAttribute, tag);
		doc.setParagraphAttributes(from, Math.max(end - from, 1), name, false);
	}

	/**
	 * An action without its own label, running a piece of the editor.
	 */
	private static class Command extends AbstractAction {

		private static final long serialVersionUID = 1L;
		private final Runnable body;

		Command(Runnable body) {
			this.body = body;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			body.run();
		}
	}

	/**
	 * Switches a character attribute (bold, italic, ...) on the selection or for the next typing.
	 */
	private static class Toggle extends StyledEditorKit.StyledTextAction {

		private static final long serialVersionUID = 1L;
		private final Object attribute;

		Toggle(Object attribute) {
			super(attribute.toString());
			this.attribute = attribute;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			JTextComponent editor = getEditor(e);
			if (editor instanceof javax.swing.JEditorPane) {
				AttributeSet current = getStyledEditorKit((javax.swing.JEditorPane) editor).getInputAttributes();
				SimpleAttributeSet change = new SimpleAttributeSet();
				change.addAttribute(attribute, !Boolean.TRUE.equals(current.getAttribute(attribute)));
				setCharacterAttributes((javax.swing.JEditorPane) editor, change, false);
			}
		}
	}
}
