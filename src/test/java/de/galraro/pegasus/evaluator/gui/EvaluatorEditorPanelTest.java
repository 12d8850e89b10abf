/*
 * Drives EvaluatorEditorPanel inside a real JFrame as a user would: setting scripts, clicking
 * buttons found by text or tooltip, answering the modal dialogs that appear, and reading the live
 * preview. Component access runs on the event dispatch thread through invokeAndWait, while clicks
 * are queued with invokeLater so a click that opens a modal dialog does not block the test thread.
 * Results that appear later are polled with waitFor, and after each test every window is disposed
 * so no dialog carries over to the next test.
 */
package de.galraro.pegasus.evaluator.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.galraro.pegasus.api.util.doc.PegasusFunctionsDocumentation;
import de.galraro.pegasus.api.vo.ClassType;
import de.galraro.pegasus.api.vo.doc.MethodDescription;
import de.galraro.pegasus.evaluator.bo.PegasusEvaluator;
import de.galraro.pegasus.evaluator.vo.EvaluatorOptions;
import de.galraro.pegasus.evaluator.vo.Variable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The panel as an embedding program uses it, under a display (xvfb-run). Every modal dialog a
 * test opens is answered or closed by the test.
 */
class EvaluatorEditorPanelTest {

    /**
     * Assigned by show on the event dispatch thread and read afterwards by the test thread.
     */
    private JFrame frame;
    private EvaluatorEditorPanel panel;
    private RSyntaxTextArea editor;
    private JTextArea preview;

    @AfterEach
    void closeWindows() throws Exception {
        // Disposing every window, dialogs included, keeps dialog from finding one left open by an
        // earlier test.
        onEdt(() -> {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
        });
    }

    private void show(String script, Map<String, Object> vars) throws Exception {
        onEdt(() -> {
            frame = new JFrame();
            panel = new EvaluatorEditorPanel(script, vars);
            frame.add(panel);
            frame.setSize(900, 700);
            frame.setVisible(true);
        });
        // RSyntaxTextArea is itself a JTextArea, so the preview is found as the first JTextArea
        // that is not one.
        editor = find(panel, RSyntaxTextArea.class, c -> true);
        preview = find(panel, JTextArea.class, c -> !(c instanceof RSyntaxTextArea));
    }

    private static void onEdt(Runnable runnable) throws Exception {
        SwingUtilities.invokeAndWait(runnable);
    }

    /**
     * Checks the condition on the event dispatch thread up to 100 times, first at once and then
     * every 50 ms, so roughly five seconds at most, and fails if it never held; the one-element
     * array lets the lambda set the flag.
     */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        boolean[] met = new boolean[1];
        for (int i = 0; i < 100 && !met[0]; i++) {
            Thread.sleep(i == 0 ? 0 : 50);
            onEdt(() -> met[0] = condition.getAsBoolean());
        }
        assertTrue(met[0]);
    }

    private void previewShows(String expected) throws Exception {
        waitFor(() -> expected.equals(preview.getText()));
    }

    /**
     * Depth-first search in component order that returns the first match or null; a caller that
     * uses a null result gets a NullPointerException.
     */
    private static <T extends Component> T find(Container root, Class<T> type, Predicate<T> filter) {
        for (Component child : root.getComponents()) {
            if (type.isInstance(child) && filter.test(type.cast(child))) {
                return type.cast(child);
            }
            if (child instanceof Container container) {
                T found = find(container, type, filter);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The topmost showing dialog, once there is one.
     */
    private static JDialog dialog() throws Exception {
        JDialog[] found = new JDialog[1];
        waitFor(() -> {
            for (Window window : Window.getWindows()) {
                // A showing dialog that owns no showing window is the topmost, so an error dialog
                // opened over an add dialog wins over its owner.
                if (window instanceof JDialog d && d.isShowing() && Arrays.stream(d.getOwnedWindows()).noneMatch(Window::isShowing)) {
                    found[0] = d;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static void click(Container root, String textOrTip) {
        AbstractButton button = find(root, AbstractButton.class, b -> textOrTip.equals(b.getText()) || textOrTip.equals(b.getToolTipText()));
        // invokeAndWait would not return while a modal dialog opened by doClick stays open, so the
        // click is only queued.
        SwingUtilities.invokeLater(button::doClick);
    }

    /**
     * Gathers JLabel text depth first, one label per line; a JLabel's own children are not
     * searched.
     */
    private static String labels(Container root) {
        StringBuilder text = new StringBuilder();
        for (Component child : root.getComponents()) {
            if (child instanceof JLabel label) {
                text.append(label.getText()).append('\n');
            } else if (child instanceof Container container) {
                text.append(labels(container));
            }
        }
        return text.toString();
    }

    /**
     * Dispatches a synthetic left-button MOUSE_CLICKED event whose click count lets 2 act as a
     * double click.
     */
    private static void mouseClicks(Component target, int x, int y, int count) throws Exception {
        onEdt(() -> target.dispatchEvent(new MouseEvent(target, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, x, y, count, false,
                MouseEvent.BUTTON1)));
    }

    private static void types(Component target, char c) throws Exception {
        // KEY_TYPED with VK_UNDEFINED carries only the character, as real typed keys do.
        onEdt(() -> target.dispatchEvent(new KeyEvent(target, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c)));
    }

    @SuppressWarnings("unchecked")
    private JList<Variable> variableList() {
        // The variable list is the JList that is empty or starts with a Variable; the functions
        // list fails this test because it starts with a MethodDescription.
        return find(panel, JList.class, l -> l.getModel().getSize() == 0 || l.getModel().getElementAt(0) instanceof Variable);
    }

    private List<String> listedNames() {
        List<String> names = new ArrayList<>();
        JList<Variable> list = variableList();
        for (int i = 0; i < list.getModel().getSize(); i++) {
            names.add(list.getModel().getElementAt(i).getName());
        }
        return names;
    }

    /**
     * Pairs are name, value in turn and kept in insertion order; an odd count would fail on the
     * missing value.
     */
    private static Map<String, Object> vars(Object... nameValues) {
        Map<String, Object> vars = new LinkedHashMap<>();
        for (int i = 0; i < nameValues.length; i += 2) {
            vars.put((String) nameValues[i], nameValues[i + 1]);
        }
        return vars;
    }

    @Test
    void editorPreviewTestButtonAndOptions() throws Exception {
        show("Upper(name)", vars("name", "pegasus", "a", 5));
        // The preview follows the script without any click: Upper(name) shows PEGASUS.
        previewShows("PEGASUS");

        onEdt(() -> editor.setText("name + '!'"));
        previewShows("pegasus!");
        // Test opens a dialog whose ResultDisplayPanel holds the evaluated text.
        click(panel, "Test");
        JDialog result = dialog();
        assertEquals("pegasus!", find(find(result, ResultDisplayPanel.class, p -> true), JTextArea.class, t -> true).getText());
        onEdt(result::dispose);

        onEdt(() -> editor.setText("Upper(1, 2, 3)"));
        click(panel, "Test");
        JDialog error = dialog();
        // An invalid function call opens an error dialog whose labels carry the evaluator's
        // message.
        assertTrue(labels(error).contains("unsolvable function/method"), labels(error));
        onEdt(error::dispose);

        onEdt(() -> editor.setText("NAME"));
        previewShows("pegasus");
        // Each checkbox flips one option: with case-sensitive names NAME no longer finds name and
        // the preview turns empty, and without undefAsEmpty it shows the undefined-variable error.
        click(panel, "Case-sensitive variables");
        previewShows("");
        click(panel, "Undefined variables as empty");
        waitFor(() -> preview.getText().contains("variable 'NAME' is undefined"));
        onEdt(() -> panel.setScript("a + a"));
        click(panel, "Variables as strings");
        previewShows("55");

        assertEquals("a + a", panel.getScript());
        // getOptions reflects the three toggled flags on top of the default.
        assertEquals(EvaluatorOptions.DEFAULT.caseSensitiveVars(true).undefAsEmpty(false).convertVarsToString(true), panel.getOptions());
        assertEquals(vars("name", "pegasus", "a", 5), panel.getVariables());

        onEdt(() -> {
            // With type Integer the string "41" is converted before evaluation, so count + 1
            // previews 42 once string conversion is off again.
            panel.setVariables(vars("count", "41"));
            panel.setVariableType("count", new ClassType<>(Integer.class));
            panel.setConvertVarsToString(false);
            panel.setScript("count + 1");
        });
        previewShows("42");

        onEdt(() -> {
            // count is still available after this setVariables call, so count + 2 previews 43,
            // while converting x to Integer opens an error dialog.
            panel.setVariables(vars("bad", "x"));
            panel.setVariableType("bad", new ClassType<>(Integer.class));
            panel.setScript("count + 2");
        });
        previewShows("43");
        JDialog convertError = dialog();
        assertTrue(labels(convertError).contains("Error converting x"), labels(convertError));
        onEdt(convertError::dispose);
    }

    @Test
    void variablesTab() throws Exception {
        show("", vars("price", 2, "name", "pegasus"));
        // The list is sorted by name rather than by insertion order.
        assertEquals(List.of("name", "price"), listedNames());

        click(panel, "Add variable");
        JDialog add = dialog();
        onEdt(() -> find(add, JTextField.class, f -> true).setText("Price"));
        // Price clashes with price, so names compare case-insensitively; the refusal appears over
        // the add dialog, which stays open.
        click(add, "Save");
        JDialog refused = dialog();
        assertTrue(labels(refused).contains("A variable named Price already exists."));
        onEdt(refused::dispose);
        onEdt(() -> {
            find(add, JTextField.class, f -> true).setText("answer");
            // The value field is the text field still empty after the name was set; 41 as Integer
            // plus price 2 then previews 43.
            find(add, JComboBox.class, c -> true).setSelectedItem(new ClassType<>(Integer.class));
            find(add, JTextField.class, f -> f.getText().isEmpty()).setText("41");
        });
        click(add, "Save");
        waitFor(() -> listedNames().equals(List.of("answer", "name", "price")));
        onEdt(() -> panel.setScript("answer + price"));
        previewShows("43");

        onEdt(() -> variableList().setSelectedIndex(0));
        // Edit refuses an empty name with a message; the name is then restored and the value set
        // to 40, giving 40 + 2 = 42.
        click(panel, "Edit variable (Ctrl+R)");
        JDialog edit = dialog();
        onEdt(() -> find(edit, JTextField.class, f -> f.getText().equals("answer")).setText(""));
        click(edit, "Save");
        JDialog emptyName = dialog();
        assertTrue(labels(emptyName).contains("Please enter a name."));
        onEdt(emptyName::dispose);
        onEdt(() -> find(edit, JTextField.class, f -> f.getText().isEmpty()).setText("answer"));
        onEdt(() -> find(edit, JTextField.class, f -> f.getText().equals("41")).setText("40"));
        click(edit, "Save");
        previewShows("42");

        // After sorting index 2 is price; the quick value dialog sets it to 10, so answer + price
        // previews 50.
        onEdt(() -> variableList().setSelectedValue(variableList().getModel().getElementAt(2), false));
        click(panel, "Edit value (Ctrl+E)");
        JDialog quick = dialog();
        onEdt(() -> find(quick, JTextField.class, f -> f.isShowing()).setText("10"));
        click(quick, "Save");
        previewShows("50");

        onEdt(() -> variableList().setSelectedIndex(1));
        click(panel, "Remove variable (Delete)");
        JDialog ask = dialog();
        assertTrue(labels(ask).contains("Remove the variable name?"));
        // Answering No leaves all three variables in place.
        click(ask, "No");
        waitFor(() -> !ask.isShowing());
        assertEquals(List.of("answer", "name", "price"), listedNames());
        onEdt(() -> variableList().setSelectedIndex(0));
        onEdt(() -> variableList().setSelectedIndex(1));
        click(panel, "Remove variable (Delete)");
        // Yes removes name, the variable selected at index 1.
        click(dialog(), "Yes");
        waitFor(() -> listedNames().equals(List.of("answer", "price")));

        onEdt(() -> panel.setScript("answer + width * height"));
        // Each undefined variable is added with its name plus _value as placeholder, as width
        // shows, and the list stays sorted.
        click(panel, "Add the undefined variables of the script");
        waitFor(() -> listedNames().equals(List.of("answer", "height", "price", "width")));
        assertEquals("width_value", panel.getVariables().get("width"));

        JList<Variable> list = variableList();
        // Typing selects by name prefix: w picks width, a further x that matches no name keeps
        // width, two backspaces clear the prefix and p picks price.
        types(list, 'w');
        assertEquals("width", list.getSelectedValue().getName());
        types(list, 'x');
        assertEquals("width", list.getSelectedValue().getName());
        types(list, '\b');
        types(list, '\b');
        types(list, 'p');
        assertEquals("price", list.getSelectedValue().getName());

        onEdt(() -> panel.setScript(""));
        // Enter inserts the selected name into the empty editor, and a double click on the first
        // row appends answer, giving priceanswer.
        types(list, '\n');
        waitFor(() -> editor.getText().equals("price"));
        onEdt(() -> list.setSelectedIndex(0));
        mouseClicks(list, 5, 5, 2);
        waitFor(() -> editor.getText().equals("priceanswer"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void functionsTab() throws Exception {
        show("", vars("text", "pegasus"));
        // The functions list is the JList starting with a MethodDescription; it holds one entry
        // per description that PegasusFunctionsDocumentation reads.
        JList<MethodDescription> functions = find(panel, JList.class, l -> l.getModel().getSize() > 0 && l.getModel().getElementAt(0) instanceof MethodDescription);
        assertEquals(PegasusFunctionsDocumentation.readMethodDescriptions().size(), functions.getModel().getSize());

        int upper = -1;
        for (int i = 0; i < functions.getModel().getSize(); i++) {
            if (functions.getModel().getElementAt(i).getName().equals("Upper")) {
                upper = i;
            }
        }
        final int index = upper;
        onEdt(() -> {
            // Tab index 1 holds the functions; selecting Upper shows its signature with the return
            // type in HTML italics.
            find(panel, JTabbedPane.class, t -> true).setSelectedIndex(1);
            functions.setSelectedIndex(index);
        });
        waitFor(() -> labels(panel).contains("Upper (String source) : <i>String</i>"));
        JTextPane params = find(panel, JTextPane.class, p -> p.getText().contains("<b>source</b>"));
        String paramsText = params.getDocument().getText(0, params.getDocument().getLength());
        // The parameter pane's plain text must not contain the word null.
        assertFalse(paramsText.contains("null"), paramsText);

        // Enter inserts the call with its parameter names; later, with the editor text selected, a
        // double click wraps the selection as the argument.
        types(functions, '\n');
        waitFor(() -> editor.getText().equals("Upper(source)"));

        onEdt(() -> {
            editor.setText("text");
            editor.selectAll();
        });
        mouseClicks(functions, 5, 5, 2);
        waitFor(() -> editor.getText().equals("Upper(text)"));
    }

    @Test
    void dateFormatsTab() throws Exception {
        show("", Map.of());
        JTable formats = find(panel, JTable.class, t -> true);
        // The table has 15 rows; the first column holds a quoted pattern and the second today's
        // date formatted with that pattern.
        assertEquals(15, formats.getRowCount());
        assertEquals("\"yyyy-MM-dd\"", formats.getValueAt(0, 0));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), formats.getValueAt(0, 1));

        onEdt(() -> formats.setRowSelectionInterval(1, 1));
        // A y of one row height plus 2 lands inside the second row, whose quoted pattern the
        // double click inserts.
        mouseClicks(formats, 5, formats.getRowHeight() + 2, 2);
        waitFor(() -> editor.getText().equals("\"dd.MM.yyyy\""));
    }

    @Test
    void debugFunctionShowsADialog() throws Exception {
        // DEBUG blocks on a modal dialog until OK, so the parse runs off the test thread; the
        // future stays unfinished while the dialog is open and then yields the script's last
        // value.
        CompletableFuture<String> result = CompletableFuture.supplyAsync(() -> {
            try {
                return PegasusEvaluator.getInstance().parse("DEBUG('Check', 'hello'); 'done'");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        JDialog debug = dialog();
        assertEquals("Check", debug.getTitle());
        assertTrue(labels(debug).contains("hello"));
        assertFalse(result.isDone());
        click(debug, "OK");
        assertEquals("done", result.get());
    }
}
