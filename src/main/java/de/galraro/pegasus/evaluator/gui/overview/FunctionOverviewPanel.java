/*
 * Shows a searchable list of the documented Pegasus functions and, below it, a detail view for the
 * selected one, and can hand a ready-made call text to the surrounding code. The constructor
 * builds the components first, then loads the function descriptions into docs, then setupUI fills
 * the list model and hides the detail sections. Selection changes are deferred through the Swing
 * event queue to listValueChanged, which shows or hides each section depending on which
 * documentation parts the function has. A double click or Enter is deferred to functionSelected,
 * which builds a call such as "name(a, b)". It may put in a variable from
 * variableSelectionCallback and passes the text to functionSelectionCallback.
 */
package de.galraro.pegasus.evaluator.gui.overview;

import de.galraro.pegasus.api.util.doc.PegasusFunctionsDocumentation;
import de.galraro.pegasus.api.vo.doc.MethodDescription;
import de.galraro.pegasus.api.vo.doc.ParameterDescription;
import de.galraro.pegasus.evaluator.gui.util.ListSearchPopup;
import de.galraro.pegasus.evaluator.vo.Variable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FunctionOverviewPanel extends JPanel {
    /**
     * Used for the "select a function" prompt shown before anything is chosen; initComponents
     * loads the same bundle again into a local variable.
     */
    private final ResourceBundle bundle = ResourceBundle.getBundle("de/galraro/pegasus/evaluator/res/bundles/Bundle");
    /**
     * Filled once in the constructor; its order is both the list order and the order the search
     * popup scans, so the first prefix match here is the first match shown in the list.
     */
    private final List<MethodDescription> docs = new ArrayList<>();
    /**
     * Captures the leading identifier of a parameter type and ignores a trailing generic part,
     * e.g. "List<String>" gives "List" and "int" gives "int". A dotted name like "java.util.List"
     * does not match because \w excludes dots, so the full type string is kept.
     */
    private final Pattern mainClassPattern = Pattern.compile("^(\\w+)(<.+?>)?$");

    /**
     * While null, choosing a function builds the call text but delivers it nowhere.
     */
    private Consumer<String> functionSelectionCallback = null;
    /**
     * Asked for a variable each time a function is chosen; null here, or a null result, means only
     * parameter names go into the call.
     */
    private Supplier<Variable> variableSelectionCallback = null;


    /**
     * initComponents must run first because setupUI configures the components it creates, and docs
     * must be filled before setupUI copies them into the list model.
     */
    public FunctionOverviewPanel() {
        initComponents();

        docs.addAll(PegasusFunctionsDocumentation.readMethodDescriptions());
        setupUI();
    }

    public Consumer<String> getFunctionSelectionCallback() {
        return functionSelectionCallback;
    }

    public void setFunctionSelectionCallback(Consumer<String> functionSelectionCallback) {
        this.functionSelectionCallback = functionSelectionCallback;
    }

    public Supplier<Variable> getVariableSelectionCallback() {
        return variableSelectionCallback;
    }

    /**
     * The supplier is queried lazily in functionSelected, so it can return whatever variable is
     * current at the moment of the double click or Enter.
     */
    public void setVariableSelectionCallback(Supplier<Variable> variableSelectionCallback) {
        this.variableSelectionCallback = variableSelectionCallback;
    }

    private void setupUI() {

        // Triples the mouse-wheel and arrow step of the detail scroll pane, relative to its
        // current increment.
        scpDetails.getVerticalScrollBar().setUnitIncrement(scpDetails.getVerticalScrollBar().getUnitIncrement()*3);

        // method list renderer
        lstMethods.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // DefaultListCellRenderer returns itself, which is a JLabel, so the cast always
                // holds and the label keeps the default selection colours.
                JLabel lbl = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

                // Values of any other type keep the plain text the default renderer already set.
                if (value instanceof MethodDescription md) {
                    String text = md.htmlShortDescription();
                    // Deprecated functions stay in the list and selectable, but are drawn struck
                    // through inside the HTML label.
                    if (md.isDeprecated())
                        text = "<strike>" + text + "</strike>";
                    lbl.setText("<html>" + text + "</html>");
                }
                return lbl;
            }
        });

        // list search popup
        ListSearchPopup lsp = new ListSearchPopup(lstMethods, search -> {
            // Case-insensitive prefix match on the function name; the first hit is selected and
            // scrolled into view, and if nothing matches the current selection stays as it is.
            for (MethodDescription doc : docs) {
                if (doc.getName().toLowerCase().startsWith(search.toLowerCase())) {
                    lstMethods.setSelectedValue(doc, true);
                    break;
                }
            }
        });
        lsp.register();


        // The model gets its own copy of the entries, so later changes to docs would not show in
        // the list.
        DefaultListModel<MethodDescription> listMdl = new DefaultListModel<>();
        listMdl.addAll(docs);
        lstMethods.setModel(listMdl);

        // Replaces the designer placeholder in the short-description label until a function is
        // picked.
        lblMethodShortDesc.setText(bundle.getString("FunctionOverviewPanel.SelectFunction"));
        // Every detail section starts hidden; listValueChanged makes each visible only when the
        // selected function has content for it.
        lblMethodDetail.setVisible(false);
        tpMethodDetail.setVisible(false);
        lblDeprecated.setVisible(false);
        lblParams.setVisible(false);
        tpParams.setVisible(false);
        lblReturns.setVisible(false);
        tpReturns.setVisible(false);
        lblExamples.setVisible(false);
        tpExamples.setVisible(false);
    }

    /**
     * Runs later on the event thread after a selection event; a cleared selection returns early
     * and leaves the previous details on screen.
     */
    private void listValueChanged() {
        MethodDescription md = lstMethods.getSelectedValue();
        if (md == null) return;

        lblMethodShortDesc.setText("<html>" + md.htmlShortDescription() + "</html>");

        lblMethodDetail.setVisible(true);
        tpMethodDetail.setVisible(true);
        // The red deprecated marker sits beside the detail heading in row 0 and is shown only for
        // deprecated functions.
        lblDeprecated.setVisible(md.isDeprecated());
        tpMethodDetail.setText("<html>" + md.getDoc() + "</html>");

        // params
        if (!md.getParameters().isEmpty()) {
            lblParams.setVisible(true);
            tpParams.setVisible(true);

            // Parameters are joined with a blank line between them, e.g. a:String with doc "x" and
            // b:int with no doc give "<b>a</b> : <i>String</i><br>x<br><br><b>b</b> :
            // <i>int</i><br>".
            String paramsText = "";
            for (ParameterDescription param : md.getParameters()) {
                if (!paramsText.isEmpty())
                    paramsText += "<br><br>";

                paramsText += "<b>" + param.getName() + "</b> : <i>" + param.getType() + "</i><br>";
                // A null parameter doc adds nothing, leaving just the name and type line.
                paramsText += param.getDoc() != null ? param.getDoc() : "";
            }
            tpParams.setText("<html>" + paramsText + "</html>");
        } else {
            lblParams.setVisible(false);
            tpParams.setVisible(false);
        }

        // Null, empty and whitespace-only return docs all hide the returns section, so no empty
        // heading is shown.
        if (md.getReturnDoc() != null && !md.getReturnDoc().isBlank()) {
            lblReturns.setVisible(true);
            tpReturns.setVisible(true);
            tpReturns.setText("<html>" + md.getReturnDoc() + "</html>");
        } else {
            lblReturns.setVisible(false);
            tpReturns.setVisible(false);
        }

        // The example text is wrapped in <code> so it renders in a monospace style.
        if (md.getUsageExample() != null && !md.getUsageExample().isBlank()) {
            lblExamples.setVisible(true);
            tpExamples.setVisible(true);
            tpExamples.setText("<html><code>" + md.getUsageExample() + "</code></html>");
        } else {
            lblExamples.setVisible(false);
            tpExamples.setVisible(false);
        }

        //scroll to top
        SwingUtilities.invokeLater(() -> {
            scpDetails.getVerticalScrollBar().setValue(0);
            scpDetails.getHorizontalScrollBar().setValue(0);
        });
    }

    /**
     * Builds a call template from the selected function, e.g. for name "f" with parameters (text:
     * String, count: int) and a variable s of class String it produces "f(s, count)"; without a
     * fitting variable it gives "f(text, count)".
     */
    private void functionSelected() {
        MethodDescription md = lstMethods.getSelectedValue();
        if (md == null) return;

        // The supplier is called only when set; a null variable makes variableFitsParam false for
        // every parameter.
        Variable var = variableSelectionCallback == null ? null : variableSelectionCallback.get();
        String selectedFunction = md.getName();
        selectedFunction += "(";
        boolean varUsed = false;
        for (int i = 0; i < md.getParameters().size(); i++) {
            if (i > 0) selectedFunction += ", ";
            ParameterDescription param = md.getParameters().get(i);

            // varUsed stops the variable from being used twice: only the first parameter whose
            // type fits gets its name, later fitting ones keep their parameter names.
            if (variableFitsParam(param, var) && !varUsed) {
                selectedFunction += var.getName();
                varUsed = true;
            } else
                selectedFunction += param.getName();
        }
        selectedFunction += ")";

        // The text is built even without a callback, but is then simply dropped.
        if (functionSelectionCallback != null)
            functionSelectionCallback.accept(selectedFunction);
    }

    /**
     * True when the parameter type names the variable's class, by simple name ("String") or by
     * canonical name ("java.lang.String"); a null variable or parameter never fits.
     */
    private boolean variableFitsParam(ParameterDescription param, Variable var) {
        if (var == null || param == null)
            return false;

        String requiredClassName = param.getType();
        // With ^ and $ anchors, find() only succeeds on a whole-string match; on failure
        // requiredClassName keeps the full type text, which lets dotted types match the canonical
        // name.
        Matcher mainClassMatcher = mainClassPattern.matcher(param.getType());
        if (mainClassMatcher.find())
            requiredClassName = mainClassMatcher.group(1);


        // Only the exact class is compared, so a parameter typed as a supertype or interface of
        // the variable's class does not match.
        return requiredClassName.equals(var.getCls().getCls().getSimpleName())
                || requiredClassName.equals(var.getCls().getCls().getCanonicalName());

    }

    /**
     * Builds a vertical split: the top holds the method list and the short-description label, the
     * bottom holds a scroll pane around a grid-bag panel with the heading and text-pane pairs in
     * rows 0 to 8.
     */
    private void initComponents() {

        jspMain = new JSplitPane();
        pnlOverview = new JPanel();
        scpMethodsList = new JScrollPane();
        lstMethods = new JList<>();
        lblMethodShortDesc = new JLabel();
        pnlDetails = new JPanel();
        scpDetails = new JScrollPane();
        pnlMethodDetails = new JPanel();
        lblMethodDetail = new JLabel();
        lblDeprecated = new JLabel();
        tpMethodDetail = new JTextPane();
        lblParams = new JLabel();
        tpParams = new JTextPane();
        lblReturns = new JLabel();
        tpReturns = new JTextPane();
        lblExamples = new JLabel();
        tpExamples = new JTextPane();
        lblDummySpace = new JLabel();

        jspMain.setDividerLocation(120);
        jspMain.setOrientation(JSplitPane.VERTICAL_SPLIT);
        // The top part gets 10% of any extra height, so resizing mainly grows the detail area.
        jspMain.setResizeWeight(0.1);
        jspMain.setToolTipText("");

        lstMethods.setBorder(null);
        // Single selection keeps getSelectedValue unambiguous for both the detail view and the
        // call builder.
        lstMethods.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Mouse, key and selection events are each forwarded to a handler that defers the real
        // work with invokeLater.
        lstMethods.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                lstMethodsMouseClicked(evt);
            }
        });
        lstMethods.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                lstMethodsKeyTyped(evt);
            }
        });
        lstMethods.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                lstMethodsValueChanged(evt);
            }
        });
        scpMethodsList.setViewportView(lstMethods);

        lblMethodShortDesc.setFont(new Font("Segoe UI", Font.BOLD, 14));
        // Designer placeholder; setupUI overwrites it with the bundle prompt before the panel is
        // shown.
        lblMethodShortDesc.setText("methodA (String paramA, int paramB)");

        GroupLayout pnlOverviewLayout = new GroupLayout(pnlOverview);
        pnlOverview.setLayout(pnlOverviewLayout);
        pnlOverviewLayout.setHorizontalGroup(pnlOverviewLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(pnlOverviewLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(pnlOverviewLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(scpMethodsList, GroupLayout.DEFAULT_SIZE, 504, Short.MAX_VALUE)
                                .addComponent(lblMethodShortDesc, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addContainerGap())
        );
        pnlOverviewLayout.setVerticalGroup(pnlOverviewLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(pnlOverviewLayout.createSequentialGroup()
                        .addComponent(scpMethodsList, GroupLayout.DEFAULT_SIZE, 84, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(lblMethodShortDesc)
                        .addContainerGap())
        );

        jspMain.setTopComponent(pnlOverview);

        scpDetails.setBorder(null);

        pnlMethodDetails.setLayout(new GridBagLayout());

        // A local bundle that shadows the field of the same name; both load the same base name.
        ResourceBundle bundle = ResourceBundle.getBundle("de/galraro/pegasus/evaluator/res/bundles/Bundle"); // NOI18N
        lblMethodDetail.setText(bundle.getString("FunctionOverviewDialog.lblMethodDetail.text")); // NOI18N
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // RELATIVE makes this label the next-to-last cell of row 0, leaving the last cell for the
        // deprecated marker at gridx 1.
        gridBagConstraints.gridwidth = GridBagConstraints.RELATIVE;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.insets = new Insets(0, 3, 0, 0);
        pnlMethodDetails.add(lblMethodDetail, gridBagConstraints);

        lblDeprecated.setFont(new Font("Segoe UI", Font.BOLD, 12));
        lblDeprecated.setForeground(Color.red);
        lblDeprecated.setText(bundle.getString("FunctionOverviewDialog.lblDeprecated.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_END;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        pnlMethodDetails.add(lblDeprecated, gridBagConstraints);

        tpMethodDetail.setEditable(false);
        tpMethodDetail.setContentType("text/html");
        // Placeholder HTML; the pane stays hidden until listValueChanged replaces the text with
        // real documentation.
        tpMethodDetail.setText("<html>\r\nmethodA does some stuff\n</html>\r\n");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.weightx = 1.0;
        // Extra vertical space is shared by weight: detail 1.0, parameters 0.75, returns 0.5 and
        // examples 0.5, while the heading labels get none.
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 8, 0, 0);
        pnlMethodDetails.add(tpMethodDetail, gridBagConstraints);

        lblParams.setText(bundle.getString("FunctionOverviewDialog.lblParams.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.insets = new Insets(0, 3, 0, 0);
        pnlMethodDetails.add(lblParams, gridBagConstraints);

        tpParams.setEditable(false);
        tpParams.setContentType("text/html");
        tpParams.setText("<html>\r\n<b>paramA</b> : <i>String</i><br>\nDescription<br><br>\n<b>paramA</b> : <i>String</i><br>\nDescription\n</html>\r\n");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 0.75;
        gridBagConstraints.insets = new Insets(0, 8, 0, 0);
        pnlMethodDetails.add(tpParams, gridBagConstraints);

        lblReturns.setText(bundle.getString("FunctionOverviewDialog.lblReturns.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.insets = new Insets(0, 3, 0, 0);
        pnlMethodDetails.add(lblReturns, gridBagConstraints);

        tpReturns.setEditable(false);
        tpReturns.setContentType("text/html");
        tpReturns.setText("<html>\r\nAnswer to the Ultimate Question of Life, the Universe, and Everything\n</html>\r\n");
        // A small preferred size keeps short return texts from taking up a tall block when laid
        // out.
        tpReturns.setPreferredSize(new Dimension(120, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new Insets(0, 8, 0, 0);
        pnlMethodDetails.add(tpReturns, gridBagConstraints);

        lblExamples.setText(bundle.getString("FunctionOverviewDialog.lblExamples.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.insets = new Insets(0, 3, 0, 0);
        pnlMethodDetails.add(lblExamples, gridBagConstraints);

        tpExamples.setEditable(false);
        tpExamples.setContentType("text/html");
        tpExamples.setFont(new Font("Segoe UI", Font.PLAIN, 14));
        tpExamples.setText("<html>\r\n<code>\nmethodA(\"What is the answer?\", 0);<br>\nmethodA(\"Are you sure?\", 0)\n</code>\n</html>\r\n");
        // A small preferred height, like the returns pane, sized for about two lines of example
        // code.
        tpExamples.setPreferredSize(new Dimension(120, 38));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new Insets(0, 8, 0, 0);
        pnlMethodDetails.add(tpExamples, gridBagConstraints);

        // A spacer label in the last row, anchored top-left and given no weight.
        lblDummySpace.setText("             ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        pnlMethodDetails.add(lblDummySpace, gridBagConstraints);

        scpDetails.setViewportView(pnlMethodDetails);

        GroupLayout pnlDetailsLayout = new GroupLayout(pnlDetails);
        pnlDetails.setLayout(pnlDetailsLayout);
        pnlDetailsLayout.setHorizontalGroup(pnlDetailsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(pnlDetailsLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(scpDetails, GroupLayout.DEFAULT_SIZE, 504, Short.MAX_VALUE)
                        .addContainerGap())
        );
        pnlDetailsLayout.setVerticalGroup(pnlDetailsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(pnlDetailsLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(scpDetails, GroupLayout.DEFAULT_SIZE, 309, Short.MAX_VALUE)
                        .addContainerGap())
        );

        // In a vertical split the right component is shown as the bottom part.
        jspMain.setRightComponent(pnlDetails);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jspMain, GroupLayout.Alignment.TRAILING)
        );
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jspMain))
        );
    }

    /**
     * Only a double click counts as choosing the function; single clicks just change the selection
     * and thus the details.
     */
    private void lstMethodsMouseClicked(MouseEvent evt) {
        if (evt.getClickCount() == 2) {
            SwingUtilities.invokeLater(this::functionSelected);
        }
    }

    /**
     * Deferred so listValueChanged reads the selection after the list has finished processing the
     * event.
     */
    private void lstMethodsValueChanged(ListSelectionEvent evt) {
        SwingUtilities.invokeLater(this::listValueChanged);
    }

    /**
     * The Enter key arrives as the typed character '\n', giving keyboard users the same action as
     * a double click.
     */
    private void lstMethodsKeyTyped(KeyEvent evt) {
        if (evt.getKeyChar() == '\n') {
            SwingUtilities.invokeLater(this::functionSelected);
        }
    }

    /**
     * Components created in initComponents; fields referenced from setupUI are assumed non-null
     * because the constructor calls initComponents first.
     */
    private JSplitPane jspMain;
    private JLabel lblDeprecated;
    private JLabel lblDummySpace;
    private JLabel lblExamples;
    private JLabel lblMethodDetail;
    private JLabel lblMethodShortDesc;
    private JLabel lblParams;
    private JLabel lblReturns;
    private JList<MethodDescription> lstMethods;
    private JPanel pnlDetails;
    private JPanel pnlMethodDetails;
    private JPanel pnlOverview;
    private JScrollPane scpDetails;
    private JScrollPane scpMethodsList;
    private JTextPane tpExamples;
    private JTextPane tpMethodDetail;
    private JTextPane tpParams;
    private JTextPane tpReturns;
}
