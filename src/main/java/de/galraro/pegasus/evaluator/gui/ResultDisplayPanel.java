/*
 * A panel holding one read-only, line-wrapping text area inside a scroll pane that fills the panel
 * in both directions. Callers push text through setResult, which replaces the whole content.
 */
package de.galraro.pegasus.evaluator.gui;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows the result of a script test read-only, so it can be selected and copied.
 */
public class ResultDisplayPanel extends JPanel {

    private final JScrollPane jspResult = new JScrollPane();
    private final JTextArea taResult = new JTextArea();

    public ResultDisplayPanel() {
        this.taResult.setEditable(false);
        this.taResult.setColumns(40);
        this.taResult.setRows(5);
        this.taResult.setLineWrap(true);
        this.jspResult.setViewportView(this.taResult);

        final GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The scroll pane gets a default minimum, a preferred size of 400 by 120 and an unbounded
        // maximum, so it starts at that size and stretches with the panel.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(this.jspResult, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(this.jspResult, GroupLayout.DEFAULT_SIZE, 120, Short.MAX_VALUE));
    }

    public void setResult(final String result) {
        this.taResult.setText(result);
        // Moving the caret back to 0 shows the top of a long result instead of leaving the view
        // where setText put the caret.
        this.taResult.setCaretPosition(0);
    }
}
