/*
 * Shows a fixed set of SimpleDateFormat patterns in a read-only table, each beside an example of
 * that pattern applied to the moment the panel was built. The constructor first builds the
 * designer components, then setupUI swaps in a filled model whose headers come from the resource
 * bundle. A double-click on a row sends that row's quoted pattern text to the registered callback.
 * The callback therefore has to be set before the user can double-click.
 */
package de.galraro.pegasus.evaluator.gui.overview;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

public class DateFormatOverviewPanel extends javax.swing.JPanel {
    /**
     * Stays null until setDateFormatSelectionCallback is called; dateFormatSelected calls it
     * directly.
     */
    private java.util.function.Consumer<String> dateFormatSelectionCallback = null;

    /**
     * List order is row order. Every entry must be a valid SimpleDateFormat pattern, because
     * setupUI builds a formatter for each one while the constructor runs.
     */
    private final List<String> dateFormats = new ArrayList<>(Arrays.asList("yyyy-MM-dd",
                                                                          "dd.MM.yyyy",
                                                                          "MM/dd/yyyy",
                                                                          "dd. MMM yyyy",
                                                                          "dd. MMMM yy",
                                                                          "E, dd. MMM yy",
                                                                          "EEEE, dd. MMMM yyyy",
                                                                          "yyyy-MM-dd'T'HH:mm:ss.SSSX",
                                                                          "yyyy-MM-dd'T'HH:mm:ss.SSSXX",
                                                                          "dd.MM.yyyy HH:mm:ss",
                                                                          "dd.MM.yyyy HH:mm:ss z",
                                                                          "MM/dd/yyyy hh:mm:ss a",
                                                                          "HH:mm:ss",
                                                                          "hh:mm:ss a",
                                                                          "HH:mm:ss (zzzz)"));

    public DateFormatOverviewPanel() {
        // Must run before setupUI, which uses tblDateFormats and so needs it to exist.
        initComponents();
        setupUI();
    }

    public void setDateFormatSelectionCallback(java.util.function.Consumer<String> dateFormatSelectionCallback) {
        this.dateFormatSelectionCallback = dateFormatSelectionCallback;
    }

    private void setupUI() {
        final ResourceBundle bundle = ResourceBundle.getBundle("de/galraro/pegasus/evaluator/res/bundles/Bundle");

        // Starts with zero rows and uses localized headers in place of the designer's plain
        // "Format" and "Example". It keeps DefaultTableModel's Object column class, so the null
        // default editor set for Object.class below leaves the cells uneditable.
        final javax.swing.table.DefaultTableModel tblMdl = new javax.swing.table.DefaultTableModel(new String[] { bundle.getString("DateFormatOverviewPanel.Format"), bundle.getString("DateFormatOverviewPanel.Example") }, 0);
        tblDateFormats.setDefaultEditor(Object.class, null);
        // Turns off single-cell selection and keeps row selection, so a click highlights the whole
        // row.
        tblDateFormats.setCellSelectionEnabled(false);
        tblDateFormats.setRowSelectionAllowed(true);

        // One shared instant, so every example row shows the same moment.
        final Date now = new Date();

        for (final String dateFormat : dateFormats) {
            // Column 0 holds the pattern wrapped in double quotes, for example "dd.MM.yyyy"
            // including the quotes, and this quoted text is what the callback later receives. The
            // example uses the default locale and time zone, so text fields such as MMMM, EEEE and
            // zzzz vary between systems.
            tblMdl.addRow(new String[] {"\"" + dateFormat + "\"", new SimpleDateFormat(dateFormat).format(now)});
        }

        tblDateFormats.setModel(tblMdl);
    }

    private void dateFormatSelected() {
        // Returns -1 when no row is selected, and the method then does nothing.
        final int selRow = tblDateFormats.getSelectedRow();
        if (selRow < 0) {
            return;
        }

        final String selFmt = tblDateFormats.getValueAt(selRow, 0).toString();
        dateFormatSelectionCallback.accept(selFmt);
    }

    @SuppressWarnings("unchecked")
    // Generated Code
    private void initComponents() {

        lblDateDisclaimer = new javax.swing.JLabel();
        scpDateFormats = new javax.swing.JScrollPane();
        tblDateFormats = new javax.swing.JTable();

        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("de/galraro/pegasus/evaluator/res/bundles/Bundle"); // NOI18N
        lblDateDisclaimer.setText(bundle.getString("DateFormatOverviewPanel.lblDateDisclaimer.text")); // NOI18N

        // Placeholder model; setupUI replaces it right after construction.
        tblDateFormats.setModel(new javax.swing.table.DefaultTableModel(
                new Object [][] {

                },
                new String [] {
                        "Format", "Example"
                }
        ) {
            Class[] types = new Class [] {
                    java.lang.String.class, java.lang.String.class
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }
        });
        tblDateFormats.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_ALL_COLUMNS);
        tblDateFormats.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        tblDateFormats.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                tblDateFormatsMouseClicked(evt);
            }
        });
        scpDateFormats.setViewportView(tblDateFormats);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                        .addComponent(scpDateFormats, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                                        .addComponent(lblDateDisclaimer, javax.swing.GroupLayout.DEFAULT_SIZE, 399, Short.MAX_VALUE))
                                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(lblDateDisclaimer)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(scpDateFormats, javax.swing.GroupLayout.DEFAULT_SIZE, 259, Short.MAX_VALUE)
                                .addContainerGap())
        );
    }

    private void tblDateFormatsMouseClicked(java.awt.event.MouseEvent evt) {
        // Reacts only when the click count is exactly two, so single and triple clicks are
        // ignored.
        if (evt.getClickCount() == 2) { // Doppelklick
            // Defers the callback until the current mouse event has finished being handled.
            javax.swing.SwingUtilities.invokeLater(this::dateFormatSelected);
        }
    }

    private javax.swing.JScrollPane scpDateFormats;
    private javax.swing.JLabel lblDateDisclaimer;
    private javax.swing.JTable tblDateFormats;
}
