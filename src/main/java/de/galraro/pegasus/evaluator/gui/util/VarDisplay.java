/*
 * A list cell renderer that keeps the default look, colours and selection, and only rewrites the
 * text of Variable cells as the name, the shortened type in brackets when one is set, and the
 * value. Any other value is drawn the default way.
 */
package de.galraro.pegasus.evaluator.gui.util;

import de.galraro.pegasus.evaluator.util.EvaluatorTypeNameNormalizer;
import de.galraro.pegasus.evaluator.vo.Variable;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Shows a variable as "name (Type) = value", with the short type name.
 */
public class VarDisplay extends DefaultListCellRenderer {

    /**
     * Each call builds a new renderer, typed for Object so it fits a JList of any element type.
     */
    public static ListCellRenderer<Object> asListCellRenderer() {
        return new VarDisplay();
    }

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        JLabel lbl = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value instanceof Variable var) {
            // Example: a Variable named count with value 3 and no type renders as "count = 3"; a
            // null value prints as null.
            String type = var.getCls() == null ? "" : " (" + EvaluatorTypeNameNormalizer.normalizeTypeName(var.getCls().toString()) + ")";
            lbl.setText(var.getName() + type + " = " + var.getValue());
        }
        return lbl;
    }
}
