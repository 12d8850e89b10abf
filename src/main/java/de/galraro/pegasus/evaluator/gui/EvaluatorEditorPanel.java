/*
 * Swing panel for editing a script with syntax highlighting, keeping a list of named variables,
 * and showing a live evaluation preview below the editor. Edits in the editor and clicks on the
 * option checkboxes go through scriptChanged, which cancels the pending TimerTask and schedules a
 * new one on a single daemon Timer thread. That task calls testScript(false) and posts the result
 * text back to the preview area on the event thread. The variable list is shared between the event
 * thread and the timer thread, and each evaluation converts it through Converter first. The tab
 * panels talk back to this panel only through the callbacks installed in the constructor.
 */
package de.galraro.pegasus.evaluator.gui;

import de.galraro.pegasus.api.vo.ClassType;
import de.galraro.pegasus.evaluator.bo.ConvertExeption;
import de.galraro.pegasus.evaluator.bo.Converter;
import de.galraro.pegasus.evaluator.bo.JexlParser;
import de.galraro.pegasus.evaluator.bo.PegasusEvaluator;
import de.galraro.pegasus.evaluator.bo.PegasusEvaluatorParseException;
import de.galraro.pegasus.evaluator.gui.overview.DateFormatOverviewPanel;
import de.galraro.pegasus.evaluator.gui.overview.FunctionOverviewPanel;
import de.galraro.pegasus.evaluator.gui.overview.VariableOverviewPanel;
import de.galraro.pegasus.evaluator.util.IconUtil;
import de.galraro.pegasus.evaluator.vo.EvaluatorOptions;
import de.galraro.pegasus.evaluator.vo.EvaluatorScript;
import de.galraro.pegasus.evaluator.vo.Variable;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;

public class EvaluatorEditorPanel extends JPanel {

    private static final Logger LOG = LogManager.getLogger(EvaluatorEditorPanel.class);
    private static final ResourceBundle BUNDLE = ResourceBundle
            .getBundle("de/galraro/pegasus/evaluator/res/bundles/Bundle");
    /**
     * Quiet time in milliseconds after the last keystroke before the auto-evaluation runs, as used
     * by Timer.schedule.
     */
    private static final long EXECUTE_DELAY = 500;

    /**
     * A copy-on-write list, because the timer thread iterates it in prepareVarsForParsing while
     * the event thread may replace entries; each iteration works on a snapshot. Names are not
     * unique: appending the same key twice leaves two entries, and the later one wins when they
     * are put into a map.
     */
    private final List<Variable> vars = new CopyOnWriteArrayList<>();
    /**
     * Daemon, so it does not keep the JVM alive; java.util.Timer runs all its tasks one after
     * another on this one thread.
     */
    private final Timer timer = new Timer("pegasus-autoexec", true);
    /**
     * Holds the text last passed through setScript or getScript; typing alone does not update it.
     */
    private String script = "";
    private RSyntaxTextArea editor;
    /**
     * The evaluation task currently scheduled, kept so the next change can cancel it before it
     * runs.
     */
    private TimerTask keyPressTimer = null;

    private JButton btnTest;
    private JCheckBox cbxCaseSensetiveVars;
    private JCheckBox cbxConvertVarsToString;
    private JCheckBox cbxEmptyVars;
    private DateFormatOverviewPanel dateFormatOverviewPanel;
    private FunctionOverviewPanel functionOverview;
    private JSplitPane jspMain;
    private JScrollPane jspResultPreview;
    private JPanel pnlEditor;
    private JPanel pnlEditorContainer;
    private JPanel pnlTop;
    private JPanel pnlVariables;
    private JTextArea taResultPreview;
    private JTabbedPane tbpMain;
    private VariableOverviewPanel variableOverviewPanel;

    /**
     * Each shorter constructor fills in an empty script, an empty variable map or the default
     * options, and delegates to the full one.
     */
    public EvaluatorEditorPanel() {
        this("", Collections.emptyMap());
    }

    public EvaluatorEditorPanel(final Map<String, Object> vars) {
        this("", vars);
    }

    public EvaluatorEditorPanel(final String script) {
        this(script, Collections.emptyMap());
    }

    public EvaluatorEditorPanel(final String script, final Map<String, Object> vars) {
        this(script, vars, EvaluatorOptions.DEFAULT);
    }

    /**
     * The order matters: the components must exist before initEditor adds to pnlEditor, and
     * setScript runs an immediate evaluation, so the options and variables have to be in place
     * first.
     */
    public EvaluatorEditorPanel(final String script, final Map<String, Object> vars, final EvaluatorOptions options) {
        initComponents();
        initEditor();
        setOptions(options);
        // The Map overload appends and does not evaluate; the first preview comes from setScript
        // below.
        setVariables(vars);
        setScript(script);
        // The variable panel replaces the whole list through the private List overload, which also
        // re-evaluates.
        variableOverviewPanel.setVariablesCallback(this::setVariables);
        variableOverviewPanel.setVariableSelectionCallback(this::insertTextAtCaret);
        variableOverviewPanel.setAutoFillVariablesCallback(this::variablesFromScriptText);
        functionOverview.setFunctionSelectionCallback(this::insertTextAtCaret);
        // Function selections can ask for the variable or expression currently selected in the
        // editor.
        functionOverview.setVariableSelectionCallback(this::getSelectedVariable);
        dateFormatOverviewPanel.setDateFormatSelectionCallback(this::insertTextAtCaret);
        // Deferred to the event queue so the focus request runs after the caller has built the
        // panel and added it to a window.
        SwingUtilities.invokeLater(() -> editor.requestFocus());
    }

    /**
     * Builds a vertical split: a tab pane at the top (variables, functions, date formats) and the
     * editor container at the bottom. pnlEditor is left empty here and filled by initEditor.
     */
    private void initComponents() {

        this.jspMain = new JSplitPane();
        this.pnlTop = new JPanel();
        this.tbpMain = new JTabbedPane();
        this.pnlVariables = new JPanel();
        this.variableOverviewPanel = new VariableOverviewPanel();
        this.functionOverview = new FunctionOverviewPanel();
        this.dateFormatOverviewPanel = new DateFormatOverviewPanel();
        this.pnlEditorContainer = new JPanel();
        this.pnlEditor = new JPanel();
        this.btnTest = new JButton();
        this.jspResultPreview = new JScrollPane();
        this.taResultPreview = new JTextArea();
        this.cbxCaseSensetiveVars = new JCheckBox();
        this.cbxEmptyVars = new JCheckBox();
        this.cbxConvertVarsToString = new JCheckBox();

        this.jspMain.setDividerLocation(400);
        this.jspMain.setOrientation(JSplitPane.VERTICAL_SPLIT);
        // Gives the top part two thirds of any extra height when the split pane is resized.
        this.jspMain.setResizeWeight(0.66);

        final GroupLayout pnlVariablesLayout = new GroupLayout(this.pnlVariables);
        this.pnlVariables.setLayout(pnlVariablesLayout);
        pnlVariablesLayout.setHorizontalGroup(pnlVariablesLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(this.variableOverviewPanel, GroupLayout.DEFAULT_SIZE, 620, Short.MAX_VALUE));
        pnlVariablesLayout.setVerticalGroup(pnlVariablesLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(pnlVariablesLayout.createSequentialGroup()
                        .addComponent(this.variableOverviewPanel, GroupLayout.DEFAULT_SIZE, 355, Short.MAX_VALUE)
                        .addContainerGap()));
        this.tbpMain.addTab(BUNDLE.getString("EvaluatorEditorPanel.pnlVariables.TabConstraints.tabTitle"), this.pnlVariables);
        this.tbpMain.addTab(BUNDLE.getString("EvaluatorEditorPanel.functionOverview.TabConstraints.tabTitle"), this.functionOverview);
        this.tbpMain.addTab(BUNDLE.getString("EvaluatorEditorPanel.dateFormatOverviewPanel.TabConstraints.tabTitle"),
                this.dateFormatOverviewPanel);

        final GroupLayout pnlTopLayout = new GroupLayout(this.pnlTop);
        this.pnlTop.setLayout(pnlTopLayout);
        pnlTopLayout.setHorizontalGroup(
                pnlTopLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.tbpMain));
        pnlTopLayout.setVerticalGroup(pnlTopLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, pnlTopLayout.createSequentialGroup()
                        .addComponent(this.tbpMain, GroupLayout.DEFAULT_SIZE, 396, Short.MAX_VALUE).addContainerGap()));

        this.jspMain.setLeftComponent(this.pnlTop);

        this.pnlEditorContainer.setPreferredSize(new Dimension(376, 166));

        final GroupLayout pnlEditorLayout = new GroupLayout(this.pnlEditor);
        this.pnlEditor.setLayout(pnlEditorLayout);
        // These gap-only groups are replaced by the GridLayout that initEditor sets on pnlEditor.
        pnlEditorLayout.setHorizontalGroup(pnlEditorLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 0, Short.MAX_VALUE));
        pnlEditorLayout.setVerticalGroup(
                pnlEditorLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 169, Short.MAX_VALUE));

        this.btnTest.setIcon(IconUtil.getIcon("start"));
        this.btnTest.setText(BUNDLE.getString("EvaluatorEditorPanel.btnTest.text"));
        // The button evaluates on the event thread and shows the result in a dialog.
        this.btnTest.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                EvaluatorEditorPanel.this.btnTestActionPerformed(evt);
            }
        });

        // With no scroll bars and line wrapping in the text area, a long preview wraps inside the
        // space the layout gives it instead of scrolling.
        this.jspResultPreview.setBorder(null);
        this.jspResultPreview.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        this.jspResultPreview.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

        this.taResultPreview.setEditable(false);
        // The read-only area takes the panel background so the preview reads like a label.
        this.taResultPreview.setBackground(this.pnlTop.getBackground());
        this.taResultPreview.setColumns(20);
        this.taResultPreview.setLineWrap(true);
        this.taResultPreview.setRows(1);
        this.taResultPreview.setTabSize(4);
        this.taResultPreview.setBorder(null);
        this.jspResultPreview.setViewportView(this.taResultPreview);

        this.cbxCaseSensetiveVars.setText(BUNDLE.getString("EvaluatorEditorPanel.cbxCaseSensetiveVars.text"));
        // All three option checkboxes re-evaluate at once, without the typing delay.
        this.cbxCaseSensetiveVars.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                EvaluatorEditorPanel.this.cbxCaseSensetiveVarsActionPerformed(evt);
            }
        });

        this.cbxEmptyVars.setText(BUNDLE.getString("EvaluatorEditorPanel.cbxEmptyVars.text"));
        this.cbxEmptyVars.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                EvaluatorEditorPanel.this.cbxEmptyVarsActionPerformed(evt);
            }
        });

        this.cbxConvertVarsToString.setText(BUNDLE.getString("EvaluatorEditorPanel.cbxConvertVarsToString.text"));
        this.cbxConvertVarsToString.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                EvaluatorEditorPanel.this.cbxConvertVarsToStringActionPerformed(evt);
            }
        });

        final GroupLayout pnlEditorContainerLayout = new GroupLayout(this.pnlEditorContainer);
        this.pnlEditorContainer.setLayout(pnlEditorContainerLayout);
        // Row layout: checkboxes on top, the editor taking the spare height, and the preview
        // beside the fixed-width test button at the bottom.
        pnlEditorContainerLayout.setHorizontalGroup(
                pnlEditorContainerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(this.pnlEditor, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(pnlEditorContainerLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(pnlEditorContainerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(pnlEditorContainerLayout.createSequentialGroup()
                                                .addComponent(this.jspResultPreview)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(this.btnTest, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(pnlEditorContainerLayout.createSequentialGroup()
                                                .addComponent(this.cbxCaseSensetiveVars)
                                                .addGap(18, 18, 18)
                                                .addComponent(this.cbxEmptyVars)
                                                .addGap(18, 18, 18)
                                                .addComponent(this.cbxConvertVarsToString)
                                                .addGap(0, 22, Short.MAX_VALUE)))
                                .addContainerGap()));
        pnlEditorContainerLayout.setVerticalGroup(
                pnlEditorContainerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(pnlEditorContainerLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(pnlEditorContainerLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(this.cbxCaseSensetiveVars)
                                        .addComponent(this.cbxEmptyVars)
                                        .addComponent(this.cbxConvertVarsToString))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(this.pnlEditor, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(
                                        pnlEditorContainerLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                .addComponent(this.btnTest, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(this.jspResultPreview))
                                .addContainerGap()));

        this.jspMain.setRightComponent(this.pnlEditorContainer);

        final GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.jspMain));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(this.jspMain, GroupLayout.DEFAULT_SIZE, 640, Short.MAX_VALUE));
    }

    /**
     * Synchronous on the event thread, so the UI waits until the script finishes.
     */
    private void btnTestActionPerformed(final ActionEvent evt) {
        testScript(true);
    }

    /**
     * A checkbox click is a single change, so there is no burst to wait for and evaluation runs
     * with no delay.
     */
    private void cbxCaseSensetiveVarsActionPerformed(final ActionEvent evt) {
        scriptChanged(false);
    }

    private void cbxEmptyVarsActionPerformed(final ActionEvent evt) {
        scriptChanged(false);
    }

    private void cbxConvertVarsToStringActionPerformed(final ActionEvent evt) {
        scriptChanged(false);
    }

    /**
     * Builds a name-to-value map with each value converted to its variable's type. A variable that
     * fails to convert is left out of the map and reported, so the script then sees it as
     * undefined; for example "a" converting fine and "b" failing gives a map holding only "a".
     */
    private Map<String, Object> prepareVarsForParsing() {
        final Map<String, Object> preparedVars = new HashMap<>();
        vars.forEach(v -> {
            try {
                preparedVars.put(v.getName(), Converter.getInstance().convert(v.getCls(), v.getValue()));
            } catch (final ConvertExeption ex) {
                LOG.error("Error converting " + v.getValue() + " into " + v.getCls(), ex);
                // Shown on the event thread, since testScript(false) also calls this method from
                // the timer thread during auto-evaluation.
                SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(this, "Error converting " + v.getValue() + " into " + v.getCls(),
                        BUNDLE.getString("TestTitel"), JOptionPane.ERROR_MESSAGE));
            }
        });
        return preparedVars;
    }

    /**
     * Debounces evaluations: every call drops the pending task and schedules a new one, so only
     * the latest state is evaluated unless an earlier task has already started.
     */
    private void scriptChanged(final boolean withDelay) {

        // Runs on each change, so the variable panel always matches using the checkbox's current
        // case mode.
        variableOverviewPanel.setCaseSensitive(cbxCaseSensetiveVars.isSelected());

        final String currentText = taResultPreview != null ? taResultPreview.getText() : null;
        // The "..." placeholder marks a pending evaluation; it is posted only when not already
        // shown, which avoids one queued update per keystroke.
        if (currentText != null && !currentText.equals("...")) {
            // Posted before the task below can post its result, so the event queue applies the
            // placeholder first and the result then replaces it.
            SwingUtilities.invokeLater(() -> taResultPreview.setText("..."));
        }

        // cancel stops only a task that has not started; one already running still posts its
        // result, but the newer task runs after it on the same timer thread, so the last text
        // shown comes from the newest state.
        if (keyPressTimer != null) {
            keyPressTimer.cancel();
        }
        // Removes cancelled tasks from the timer queue so fast typing does not pile them up.
        timer.purge();
        keyPressTimer = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread, so testScript reads the editor text and the variables
                // off the event thread.
                final String result = testScript(false);
                SwingUtilities.invokeLater(() -> {
                    taResultPreview.setText(result);
                    // Moves the caret to the start so a wrapped result shows from its first line.
                    taResultPreview.setCaretPosition(0);
                });
            }
        };
        // Example: typing three characters 100 ms apart cancels two tasks, and a single evaluation
        // runs 500 ms after the last key.
        timer.schedule(keyPressTimer, withDelay ? EXECUTE_DELAY : 0);
    }

    private void initEditor() {
        // Two rows and ten columns only set the preferred size; the GridLayout below stretches the
        // editor to fill pnlEditor.
        editor = new RSyntaxTextArea("", 2, 10);
        editor.setSyntaxEditingStyle("text/javascript");
        editor.setCodeFoldingEnabled(true);

        // Inserts and removes trigger delayed evaluation. When setScript calls setText, these
        // events schedule delayed tasks, which setScript's own scriptChanged(false) then cancels
        // and replaces with an immediate run.
        editor.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(final DocumentEvent e) {
                scriptChanged(true);
            }

            @Override
            public void removeUpdate(final DocumentEvent e) {
                scriptChanged(true);
            }

            @Override
            public void changedUpdate(final DocumentEvent e) {
                // Nothing to do here
            }
        });

        // The true argument turns on the line number gutter.
        final RTextScrollPane sp = new RTextScrollPane(editor, true);
        pnlEditor.add(sp);
        // A single-column GridLayout makes the scroll pane fill the whole panel, replacing the
        // GroupLayout from initComponents.
        pnlEditor.setLayout(new GridLayout(0, 1));
    }

    /**
     * Evaluates the editor text as a String-typed script, using the checkbox options and the
     * converted variables. It returns either the result or an error message, which the preview
     * shows in the same way. Only the button path passes true, so the dialogs open only on the
     * event thread.
     */
    private String testScript(final boolean showResultPanel) {
        final String tmpScript = editor.getText();

        try {
            final var evalScript = new EvaluatorScript<>(tmpScript, String.class);
            final var jexlParser = new JexlParser<>(evalScript);
            jexlParser.setEvaluatorOptions(EvaluatorOptions.DEFAULT
                    .caseSensitiveVars(isCaseSensitive())
                    .undefAsEmpty(isUndefAsEmpty())
                    .convertVarsToString(isConvertVarsToString()));
            jexlParser.setVars(prepareVarsForParsing());
            final var result = jexlParser.parse();

            if (showResultPanel) {
                final ResultDisplayPanel rs = new ResultDisplayPanel();
                rs.setResult(result);
                JOptionPane.showMessageDialog(this, rs, BUNDLE.getString("TestTitel"), JOptionPane.PLAIN_MESSAGE);
            }
            return result;
        } catch (final Throwable ex) {
            LOG.error(ex.getMessage());
            var error = "";
            // Keeps only the text after the first "<init>" marker. The -1 limit keeps trailing
            // empty strings, so index 1 exists even when the marker ends the message; for example
            // "x<init>@1:5 bad" becomes "@1:5 bad".
            if (ex.getMessage() != null && ex.getMessage().contains("<init>")) {
                error = ex.getMessage().split("<init>", -1)[1];
            } else {
                error = ex.getMessage();
            }
            if (showResultPanel) {
                JOptionPane.showMessageDialog(this, error, BUNDLE.getString("TestTitel"), JOptionPane.ERROR_MESSAGE);
            }
            return error;
        }
    }

    /**
     * Syncs the field from the editor; because it goes through setScript, it also re-sets the text
     * and triggers an immediate evaluation.
     */
    public String getScript() {
        setScript(editor.getText());
        return script;
    }

    /**
     * Final because the constructor calls it.
     */
    public final void setScript(final String script) {
        editor.setText(script);
        this.script = script;
        scriptChanged(false);
    }

    /**
     * JCheckBox.setSelected fires no ActionEvent, so setting options does not re-evaluate by
     * itself; the next change or setScript does.
     */
    public void setOptions(final EvaluatorOptions options) {
        setCaseSensitive(options.isCaseSensitiveVars());
        setConvertVarsToString(options.isConvertVarsToString());
        setUndefAsEmpty(options.isUndefAsEmpty());
    }

    /**
     * Built from the current checkbox states, so it reflects any clicks the user made after
     * setOptions.
     */
    public EvaluatorOptions getOptions() {
        return EvaluatorOptions.DEFAULT
                .caseSensitiveVars(isCaseSensitive())
                .convertVarsToString(isConvertVarsToString())
                .undefAsEmpty(isUndefAsEmpty());
    }

    public boolean isCaseSensitive() {
        return cbxCaseSensetiveVars.isSelected();
    }

    public void setCaseSensitive(final boolean caseSensitive) {
        cbxCaseSensetiveVars.setSelected(caseSensitive);
    }

    public boolean isConvertVarsToString() {
        return cbxConvertVarsToString.isSelected();
    }

    public void setConvertVarsToString(final boolean convertVarsToString) {
        cbxConvertVarsToString.setSelected(convertVarsToString);
    }

    public boolean isUndefAsEmpty() {
        return cbxEmptyVars.isSelected();
    }

    public void setUndefAsEmpty(final boolean undefAsEmpty) {
        cbxEmptyVars.setSelected(undefAsEmpty);
    }

    /**
     * Appends one Variable per map entry without clearing the list, then hands the list to the
     * variable panel; it does not trigger an evaluation.
     */
    public final void setVariables(final Map<String, Object> vars) {
        final String[] names = vars.keySet().toArray(new String[0]);
        for (final String name : names) {
            this.vars.add(new Variable(name, vars.get(name)));
        }
        variableOverviewPanel.setVars(this.vars);
    }

    /**
     * Callback target for the variable panel: it replaces the whole list and re-evaluates at once.
     */
    private void setVariables(final List<Variable> vars) {
        this.vars.clear();
        this.vars.addAll(vars);
        scriptChanged(false);
    }

    /**
     * Rebuilds the list in its original order, replacing every entry whose name matches with a
     * copy that carries the new type; other entries are kept as they are. Neither the preview nor
     * the variable panel is refreshed.
     */
    public void setVariableType(final String name, final ClassType classtype) {
        final List<Variable> tmpVars = new ArrayList<>();
        for (final Iterator<Variable> iterator = vars.iterator(); iterator.hasNext(); ) {
            Variable next = iterator.next();
            if (next.getName().equals(name)) {
                next = new Variable(next.getName(), next.getValue(), classtype);
            }
            tmpVars.add(next);
        }
        vars.clear();
        tmpVars.forEach(var -> vars.add(var));
    }

    public void setVariableType(final String name, final Type type) {
        final List<Variable> tmpVars = new ArrayList<>();
        for (final Iterator<Variable> iterator = vars.iterator(); iterator.hasNext(); ) {
            Variable next = iterator.next();
            if (next.getName().equals(name)) {
                // Builds the ClassType from the runtime class of the current value, so the
                // matching variable must hold a non-null value, or getClass throws a
                // NullPointerException.
                next = new Variable(next.getName(), next.getValue(), new ClassType(next.getValue().getClass(), type));
            }
            tmpVars.add(next);
        }
        vars.clear();
        tmpVars.forEach(var -> vars.add(var));
    }

    /**
     * Returns raw values, except values typed as Date, which are converted first; a duplicate name
     * keeps the value of its last entry.
     */
    public Map<String, Object> getVariables() {
        final Map<String, Object> retVars = new HashMap<>();
        for (final Variable v : vars) {
            retVars.put(v.getName(), checkIfDate(v.getValue(), v.getCls()));
        }
        return retVars;
    }

    /**
     * Converts only when the type equals ClassType(Date.class). A null value or type, any other
     * type, or a failed conversion gives back the original object.
     */
    private Object checkIfDate(final Object o, final ClassType cls) {
        if (o != null && cls != null) {
            if (!cls.equals(new ClassType(Date.class))) {
                return o;
            }
            try {
                return Converter.getInstance().convert(cls, o);
            } catch (final Throwable ex) {
                LOG.error(ex);
                return o;
            }
        }
        return o;
    }

    private void insertTextAtCaret(final String text) {
        final String selectedText = editor.getSelectedText();
        // A selection made only of whitespace counts as no selection, so the text is inserted at
        // the caret and the spaces stay.
        if (selectedText == null || selectedText.isBlank()) {
            editor.insert(text, editor.getCaretPosition());
        } else {
            editor.replaceSelection(text);
        }
    }

    /**
     * Adds a variable for each name the script uses that is not in the list yet, with the
     * placeholder value name + "_value". For example, a script using a and b with only a defined
     * adds b holding "b_value". It returns the live list itself and does not re-evaluate.
     */
    private List<Variable> variablesFromScriptText() {
        final Set<String> requestVariables = PegasusEvaluator.getInstance().getVariablesFromScript(editor.getText());
        for (final Variable var : vars) {
            requestVariables.remove(var.getName());
        }
        for (final String rVar : requestVariables) {
            vars.add(new Variable(rVar, rVar + "_value"));
        }
        return vars;
    }

    /**
     * Evaluates the selected text as an expression of any type; a non-null result becomes a
     * Variable named by the selection text. If parsing fails or the result is null, it falls back
     * to a variable whose name exactly equals the selection. With no usable selection it returns
     * null.
     */
    private Variable getSelectedVariable() {

        final String selectedText = editor.getSelectedText();
        if (selectedText != null && !selectedText.isBlank()) {

            try {
                final var evalScript = new EvaluatorScript<>(selectedText, Object.class);
                final var jexlParser = new JexlParser<>(evalScript);
                jexlParser.setEvaluatorOptions(EvaluatorOptions.DEFAULT
                        .caseSensitiveVars(isCaseSensitive())
                        .undefAsEmpty(isUndefAsEmpty())
                        .convertVarsToString(isConvertVarsToString()));
                jexlParser.setVars(prepareVarsForParsing());
                final var result = jexlParser.parse();
                if (result != null) {
                    return new Variable(selectedText, result);
                }
            } catch (final PegasusEvaluatorParseException e) {
                // Nichts zu tuen
            }

            // The exact name match is case-sensitive whatever the checkbox says, and the first
            // match wins.
            for (final Variable var : vars) {
                if (var.getName().equals(selectedText)) {
                    return var;
                }
            }
            return null;
        } else {
            return null;
        }
    }
}
