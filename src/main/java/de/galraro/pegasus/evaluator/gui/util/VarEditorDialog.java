/*
 * A modal dialog that loads one Variable through setVar, lets the user change its name, type and
 * value, and writes them back into that same object only when Save passes its checks. Save rejects
 * an empty name and any name already used by another entry of the vars list, compared with or
 * without case as the constructor says. setVar turns the current value into a String through
 * Converter, and Save stores the raw text. Callers must call setVar before showing the dialog,
 * because Save writes into that variable, and read isSave afterwards to learn whether it changed.
 */
package de.galraro.pegasus.evaluator.gui.util;

import de.galraro.pegasus.api.vo.ClassType;
import de.galraro.pegasus.evaluator.bo.Converter;
import de.galraro.pegasus.evaluator.util.EvaluatorTypeNameNormalizer;
import de.galraro.pegasus.evaluator.util.StringPreEvaluation;
import de.galraro.pegasus.evaluator.vo.Variable;

import java.awt.Component;
import java.awt.Frame;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Modal dialog to edit a variable's name, type and value. The value is edited as text and
 * converted to the type when the script runs. Save changes the given variable; Cancel leaves it
 * as it was.
 */
public class VarEditorDialog extends JDialog {

    /**
     * The types Converter turns a String into.
     */
    private static final List<Class<?>> TYPES = List.of(String.class, Integer.class, Long.class, Float.class, Double.class,
            Boolean.class, Date.class, Instant.class, LocalDate.class, LocalDateTime.class, ZonedDateTime.class,
            StringPreEvaluation.class);

    /**
     * Labels and error messages come from this bundle; a missing key throws
     * MissingResourceException when the dialog is built or when a check fails.
     */
    private final ResourceBundle bundle = ResourceBundle.getBundle("de/galraro/pegasus/evaluator/res/bundles/Bundle");
    /**
     * Decides whether two names that differ only in case count as the same name in the duplicate
     * check.
     */
    private final boolean caseSensitive;
    /**
     * Names checked for duplicates; the edited variable may itself be in this list and is skipped
     * by identity, not by equals.
     */
    private final List<Variable> vars;
    /**
     * Starts with the fixed types; setVar appends any other type it meets, so that type can still
     * be selected.
     */
    private final DefaultComboBoxModel<ClassType> typeMdl = new DefaultComboBoxModel<>();
    /**
     * The variable being edited; Save changes it in place, so anyone holding the same object sees
     * the new name, type and value.
     */
    private Variable var;
    /**
     * Stays false on Cancel, on closing the window and if Save never succeeds.
     */
    private boolean save = false;

    public VarEditorDialog(Frame owner, boolean caseSensitive, List<Variable> vars) {
        // true makes the dialog modal, so setVisible(true) blocks until it is disposed, after
        // which isSave can be read.
        super(owner, true);
        this.caseSensitive = caseSensitive;
        this.vars = vars;
        for (Class<?> type : TYPES) {
            typeMdl.addElement(new ClassType(type));
        }
        // setLocationRelativeTo runs after initComponents has packed the dialog, so centring uses
        // its final size.
        initComponents();
        setLocationRelativeTo(owner);
    }

    public void setVar(Variable var) {
        this.var = var;
        txtName.setText(var.getName());
        // A variable without a type is shown as String; getIndexOf compares with equals, so a type
        // equal to one already listed is reused instead of being added twice.
        ClassType cls = var.getCls() == null ? new ClassType(String.class) : var.getCls();
        if (typeMdl.getIndexOf(cls) < 0) {
            typeMdl.addElement(cls);
        }
        typeMdl.setSelectedItem(cls);
        // A null value becomes an empty field; any other value is turned into its String form for
        // editing.
        txtValue.setText(var.getValue() == null ? "" : Converter.getInstance().convert(new ClassType<>(String.class), var.getValue()));
    }

    public Variable getVar() {
        return var;
    }

    public boolean isSave() {
        return save;
    }

    /**
     * Hides name and type, so only the value can be changed.
     */
    protected void setValueOnly() {
        // The hidden name and type fields keep what setVar put there, so Save writes the old name
        // and type back unchanged.
        lblName.setVisible(false);
        txtName.setVisible(false);
        lblType.setVisible(false);
        cbxType.setVisible(false);
        // pack shrinks the dialog to the rows still visible.
        pack();
    }

    private void btnSaveActionPerformed() {
        // Leading and trailing blanks are dropped, so a name made only of spaces counts as empty.
        String name = txtName.getText().trim();
        if (name.isEmpty()) {
            JOptionPane.showMessageDialog(this, bundle.getString("VarEditorDialog.EmptyName"), getTitle(), JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The edited variable is skipped by reference, so keeping its own name is allowed. Example
        // with caseSensitive false: renaming to COUNT while another variable is called count is
        // refused.
        for (Variable other : vars) {
            if (other != var && (caseSensitive ? other.getName().equals(name) : other.getName().equalsIgnoreCase(name))) {
                // The bundle text is used as a format string with the rejected name as its one
                // argument.
                JOptionPane.showMessageDialog(this, bundle.getString("VarEditorDialog.DuplicateName").formatted(name), getTitle(), JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        // Fields are written only after every check has passed, so a refused Save leaves the
        // variable untouched.
        var.setName(name);
        var.setCls((ClassType) typeMdl.getSelectedItem());
        // The value is stored as the typed String, whatever type is selected.
        var.setValue(txtValue.getText());
        save = true;
        // save is set before dispose because a modal setVisible returns as the dialog closes, and
        // the caller reads isSave right after.
        dispose();
    }

    private void initComponents() {
        lblName = new JLabel(bundle.getString("VarEditorDialog.lblName.text"));
        txtName = new JTextField(25);
        lblType = new JLabel(bundle.getString("VarEditorDialog.lblType.text"));
        cbxType = new JComboBox<>(typeMdl);
        lblValue = new JLabel(bundle.getString("VarEditorDialog.lblValue.text"));
        txtValue = new JTextField(25);
        btnSave = new JButton(bundle.getString("VarEditorDialog.btnSave.text"));
        btnCancel = new JButton(bundle.getString("VarEditorDialog.btnCancel.text"));

        // Combo entries show the shortened type name instead of the text ClassType gives.
        cbxType.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                JLabel lbl = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value instanceof ClassType ct) {
                    lbl.setText(EvaluatorTypeNameNormalizer.normalizeTypeName(ct.toString()));
                }
                return lbl;
            }
        });
        btnSave.addActionListener(evt -> btnSaveActionPerformed());
        btnCancel.addActionListener(evt -> dispose());
        // Pressing Enter in a text field triggers Save, since it is the default button.
        getRootPane().setDefaultButton(btnSave);
        // Closing the window acts like Cancel: the dialog goes away with save still false.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        // Horizontally, labels and fields form two columns, with the button row aligned to the
        // trailing edge below them.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(lblName)
                                .addComponent(lblType)
                                .addComponent(lblValue))
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(txtName)
                                .addComponent(cbxType)
                                .addComponent(txtValue)))
                .addGroup(layout.createSequentialGroup()
                        .addComponent(btnSave)
                        .addComponent(btnCancel)));
        // Vertically, there is one baseline-aligned row each for name, type, value and the
        // buttons.
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(lblName)
                        .addComponent(txtName))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(lblType)
                        .addComponent(cbxType))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(lblValue)
                        .addComponent(txtValue))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(btnSave)
                        .addComponent(btnCancel)));
        // Both buttons get the same size.
        layout.linkSize(btnSave, btnCancel);
        pack();
    }

    /**
     * These components are created in initComponents, which the constructor calls, so they are
     * non-null once construction ends.
     */
    private JButton btnCancel;
    private JButton btnSave;
    private JComboBox<ClassType> cbxType;
    private JLabel lblName;
    private JLabel lblType;
    private JLabel lblValue;
    private JTextField txtName;
    private JTextField txtValue;
}
