/*
 * Shows a sorted list of Variable objects and lets the user add them, edit their settings, edit
 * their value, remove them or replace them all through buttons, a right-click menu and keyboard
 * shortcuts. Each edit runs a dialog, writes the result into varMdl and then calls varsChanged,
 * which copies the model into vars, sorts it, rebuilds the model, passes vars to variablesCallback
 * and restores the selection. setVars replaces the whole list without calling variablesCallback.
 * Double-click or Enter hands the selected variable's name to variableSelectionCallback. The
 * constructor must run initComponents before setupUI, because setupUI uses the list and buttons
 * created there.
 */
package de.galraro.pegasus.evaluator.gui.overview;

import de.galraro.pegasus.api.vo.ClassType;
import de.galraro.pegasus.evaluator.gui.util.ListSearchPopup;
import de.galraro.pegasus.evaluator.gui.util.VarDisplay;
import de.galraro.pegasus.evaluator.gui.util.VarEditorDialog;
import de.galraro.pegasus.evaluator.gui.util.VarEditorMiniDialog;
import de.galraro.pegasus.evaluator.util.IconUtil;
import de.galraro.pegasus.evaluator.vo.Variable;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;

public class VariableOverviewPanel extends JPanel {

	/**
	 * These key codes serve both as the menu accelerators shown in setupUI and as the keys checked
	 * in lstVariablesKeyReleased. The first two need Ctrl; Delete is used without a modifier.
	 */
	private static final int SHORTCUT_EDIT_VAR = KeyEvent.VK_R;
	private static final int SHORTCUT_EDIT_VALUE = KeyEvent.VK_E;
	private static final int SHORTCUT_REMOVE_VAR = KeyEvent.VK_DELETE;

	private final ResourceBundle bundle = ResourceBundle.getBundle("de/galraro/pegasus/evaluator/res/bundles/Bundle");
	/**
	 * Sorted copy of the list contents, kept in the same order as varMdl after every setVars or
	 * varsChanged. The type-ahead search walks it, and it is handed to VarEditorDialog and to
	 * variablesCallback.
	 */
	private final List<Variable> vars = new ArrayList<>();
	/**
	 * Backs lstVariables; add, edit and remove change this model first, and varsChanged then
	 * rebuilds it in sorted order.
	 */
	private final DefaultListModel<Variable> varMdl = new DefaultListModel<>();
	private final JPopupMenu contextMenu = new JPopupMenu();

	private Consumer<String> variableSelectionCallback = null;
	/**
	 * Receives the sorted vars after each add, edit or remove; setVars and the auto-fill button do
	 * not call it.
	 */
	private Consumer<List<Variable>> variablesCallback = null;
	/**
	 * Supplies the variables that the auto-fill button loads through setVars; when it is null the
	 * button does nothing.
	 */
	private Supplier<List<Variable>> autoFillVariablesCallback = null;

	/**
	 * Only passed on to VarEditorDialog; the type-ahead search ignores it.
	 */
	private boolean caseSensitive = false;

	public VariableOverviewPanel() {
		initComponents();
		setupUI();
	}

	public void setVariableSelectionCallback(Consumer<String> variableSelectionCallback) {
		this.variableSelectionCallback = variableSelectionCallback;
	}

	public void setVariablesCallback(Consumer<List<Variable>> variablesCallback) {
		this.variablesCallback = variablesCallback;
	}

	public Supplier<List<Variable>> getAutoFillVariablesCallback() {
		return autoFillVariablesCallback;
	}

	public void setAutoFillVariablesCallback(Supplier<List<Variable>> autoFillVariablesCallback) {
		this.autoFillVariablesCallback = autoFillVariablesCallback;
	}

	public void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}

	/**
	 * sort(null) uses the natural ordering of Variable. The selection is not restored here, and no
	 * callback is notified.
	 */
	public void setVars(List<Variable> vars) {
		this.vars.clear();
		this.vars.addAll(vars);
		this.vars.sort(null);

		varMdl.clear();
		varMdl.addAll(this.vars);
	}

	private void setupUI() {
		lstVariables.setModel(varMdl);
		lstVariables.setCellRenderer(VarDisplay.asListCellRenderer());
		// Starts the panel with an empty list.
		setVars(new ArrayList<>());

		// ListSearchPopup
		ListSearchPopup lsp = new ListSearchPopup(lstVariables, search -> {
			// Selects and scrolls to the first variable, in sorted order, whose name starts with
			// the typed text, compared in lower case; for example "ab" matches "AbC".
			for(Variable var : vars) {
				if(var.getName().toLowerCase().startsWith(search.toLowerCase())) {
					lstVariables.setSelectedValue(var, true);
					break;
				}
			}
		});
		lsp.register();

		// PopupMenu
		JMenuItem mitEdit = new JMenuItem(bundle.getString("VariableOverviewPanel.VarSettings"), IconUtil.getIcon("tune"));
		// Same Ctrl+R as the key handler, so the menu shows the shortcut that already works on the
		// list.
		mitEdit.setAccelerator(KeyStroke.getKeyStroke(SHORTCUT_EDIT_VAR, InputEvent.CTRL_MASK));
		mitEdit.addActionListener(e -> editVariable());
		contextMenu.add(mitEdit);

		JMenuItem mitValueEdit = new JMenuItem(bundle.getString("VariableOverviewPanel.EditValue"), IconUtil.getIcon("edit"));
		mitValueEdit.setAccelerator(KeyStroke.getKeyStroke(SHORTCUT_EDIT_VALUE, InputEvent.CTRL_MASK));
		mitValueEdit.addActionListener(e -> quickEditVariable());
		contextMenu.add(mitValueEdit);

		JMenuItem mitRemove = new JMenuItem(bundle.getString("VariableOverviewPanel.Remove"), IconUtil.getIcon("delete"));
		mitRemove.setAccelerator(KeyStroke.getKeyStroke(SHORTCUT_REMOVE_VAR, 0));
		mitRemove.addActionListener(e -> removeVariable());
		contextMenu.add(mitRemove);

		// Clears the placeholder text set in initComponents, so the buttons show only their icons.
		btnAdd.setText("");
		btnEdit.setText("");
		btnValue.setText("");
		btnRemove.setText("");
		btnAutoFillVariables.setText("");
	}

	/**
	 * Add and auto-fill are never disabled here; they don't depend on a selection.
	 */
	private void enableVarButtons(boolean enable) {
		btnEdit.setEnabled(enable);
		btnRemove.setEnabled(enable);
		btnValue.setEnabled(enable);
	}

	/**
	 * Does nothing when no row is selected or no callback is set; otherwise it passes only the
	 * name, not the Variable.
	 */
	private void variableSelected() {
		Variable var = lstVariables.getSelectedValue();
		if(var == null) {
			return;
		}
		if(variableSelectionCallback == null) {
			return;
		}

		variableSelectionCallback.accept(var.getName());
	}

	/**
	 * The selection is read before the model is cleared, because clearing it drops the selection.
	 */
	private void varsChanged() {
		Variable selVar = lstVariables.getSelectedValue();

		// Copy model entries and re-sort
		List<Variable> newVars = new ArrayList<>();
		for(int i = 0; i < varMdl.getSize(); i++) {
			newVars.add(varMdl.elementAt(i));
		}

		vars.clear();
		vars.addAll(newVars);
		vars.sort(null);

		varMdl.clear();
		varMdl.addAll(vars);

		// Notify listener
		variablesCallback.accept(vars);

		// Restore selection
		if(selVar != null) {
			// setSelectedValue finds the entry by equality and scrolls to it. A renamed variable
			// may have moved in the sort, so the index alone would point at the wrong row.
			lstVariables.setSelectedValue(selVar, true);
		}
	}

	/**
	 * Opens the full settings dialog on the selected variable. On save, the result replaces the
	 * entry at the selected index before varsChanged re-sorts the list.
	 */
	private void editVariable() {
		Variable sel = lstVariables.getSelectedValue();
		if(sel == null) {
			return;
		}

		// Receives the current list and the case setting along with the owner frame.
		VarEditorDialog dlg = new VarEditorDialog(getParentFrame(), caseSensitive, vars);
		dlg.setTitle(bundle.getString("VariableOverviewPanel.VarSettings"));
		dlg.setVar(sel);
		dlg.setVisible(true);

		// Callback
		if(dlg.isSave()) {
			Variable var = dlg.getVar();
			varMdl.set(lstVariables.getSelectedIndex(), var);
			varsChanged();
		}
	}

	/**
	 * New variables start with the String type. A saved one is appended to the end of the model,
	 * and varsChanged then sorts it into place.
	 */
	private void addVariable() {
		Variable newVar = new Variable();
		newVar.setCls(new ClassType(String.class));

		VarEditorDialog dlg = new VarEditorDialog(getParentFrame(), caseSensitive, vars);
		dlg.setTitle(bundle.getString("VariableOverviewPanel.VarSettings"));
		dlg.setVar(newVar);
		dlg.setVisible(true);

		// Callback
		if(dlg.isSave()) {
			Variable var = dlg.getVar();
			varMdl.addElement(var);
			varsChanged();
		}
	}

	/**
	 * Same flow as editVariable but uses the smaller value dialog, which gets neither vars nor
	 * caseSensitive.
	 */
	private void quickEditVariable() {
		Variable sel = lstVariables.getSelectedValue();
		if(sel == null) {
			return;
		}

		VarEditorMiniDialog dlg = new VarEditorMiniDialog(getParentFrame());
		dlg.setTitle(bundle.getString("VariableOverviewPanel.EditValue"));
		dlg.setVar(sel);
		dlg.setVisible(true);

		// Callback
		if(dlg.isSave()) {
			Variable var = dlg.getVar();
			varMdl.set(lstVariables.getSelectedIndex(), var);
			varsChanged();
		}
	}

	private void removeVariable() {
		Variable sel = lstVariables.getSelectedValue();
		if(sel == null) {
			return;
		}

		// Deletion request
		String msg = bundle.getString("VariableOverviewPanel.DeleteMsg");
		// The DeleteMsg text needs a format placeholder for the variable name.
		msg = msg.formatted(sel.getName());
		int result = JOptionPane.showConfirmDialog(getParentFrame(),
				msg,
				bundle.getString("VariableOverviewPanel.DeleteTitle"), JOptionPane.YES_NO_OPTION);
		if(result == JOptionPane.YES_OPTION) {
			varMdl.remove(lstVariables.getSelectedIndex());
			varsChanged();
		}
		// Runs whether the user answered yes or no, so the buttons stay off until the next
		// selection change turns them back on.
		enableVarButtons(false);
	}

	/**
	 * Walks up the parent chain and returns the nearest enclosing Frame, or null if the panel
	 * isn't inside one. The dialogs use the result as their owner.
	 */
	private Frame getParentFrame() {
		Component comp = this;
		Frame frame = null;
		while((comp = comp.getParent()) != null) {
			if(comp instanceof Frame frm) {
				frame = frm;
				break;
			}
		}

		return frame;
	}

	private void initComponents() {
		lblEnterScript = new javax.swing.JLabel();
		lblAvailVars = new javax.swing.JLabel();
		scpVariables = new javax.swing.JScrollPane();
		lstVariables = new javax.swing.JList<>();
		btnAdd = new javax.swing.JButton();
		btnEdit = new javax.swing.JButton();
		btnRemove = new javax.swing.JButton();
		btnValue = new javax.swing.JButton();
		btnAutoFillVariables = new javax.swing.JButton();

		ResourceBundle bundle = ResourceBundle.getBundle("de/galraro/pegasus/evaluator/res/bundles/Bundle"); // NOI18N
		lblEnterScript.setText(bundle.getString("VariableOverviewPanel.lblEnterScript.text")); // NOI18N

		lblAvailVars.setText(bundle.getString("VariableOverviewPanel.lblAvailVars.text")); // NOI18N

		lstVariables.setBorder(null);
		// Single selection keeps getSelectedValue and getSelectedIndex pointing to the same one
		// entry that the edit and remove methods work on.
		lstVariables.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		lstVariables.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				lstVariablesMouseClicked(evt);
			}
		});
		lstVariables.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyReleased(java.awt.event.KeyEvent evt) {
				lstVariablesKeyReleased(evt);
			}
			public void keyTyped(java.awt.event.KeyEvent evt) {
				lstVariablesKeyTyped(evt);
			}
		});
		lstVariables.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
			public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
				lstVariablesValueChanged(evt);
			}
		});
		scpVariables.setViewportView(lstVariables);

		btnAdd.setIcon(IconUtil.getIcon("add"));
		btnAdd.setText("+");
		btnAdd.setToolTipText(bundle.getString("VariableOverviewPanel.btnAdd.toolTipText")); // NOI18N
		btnAdd.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnAddActionPerformed(evt);
			}
		});

		btnEdit.setIcon(IconUtil.getIcon("tune"));
		btnEdit.setText("...");
		btnEdit.setToolTipText(bundle.getString("VariableOverviewPanel.btnEdit.toolTipText")); // NOI18N
		// The buttons that act on a selection start disabled until the first selection event.
		btnEdit.setEnabled(false);
		btnEdit.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnEditActionPerformed(evt);
			}
		});

		btnRemove.setIcon(IconUtil.getIcon("delete"));
		btnRemove.setText("-");
		btnRemove.setToolTipText(bundle.getString("VariableOverviewPanel.btnRemove.toolTipText")); // NOI18N
		btnRemove.setEnabled(false);
		btnRemove.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnRemoveActionPerformed(evt);
			}
		});

		btnValue.setIcon(IconUtil.getIcon("edit"));
		btnValue.setText("V");
		btnValue.setToolTipText(bundle.getString("VariableOverviewPanel.btnValue.toolTipText")); // NOI18N
		btnValue.setEnabled(false);
		btnValue.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnValueActionPerformed(evt);
			}
		});

		btnAutoFillVariables.setIcon(IconUtil.getIcon("var"));
		btnAutoFillVariables.setText("O");
		btnAutoFillVariables.setToolTipText(bundle.getString("VariableOverviewPanel.btnAutoFillVariables.toolTipText")); // NOI18N
		btnAutoFillVariables.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnAutoFillVariablesActionPerformed(evt);
			}
		});

		// Horizontally, the scrolled list takes the spare width, with the button column at its
		// right edge. Vertically, a stretchable gap pushes btnRemove to the bottom, apart from the
		// other buttons.
		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(layout.createSequentialGroup()
								.addContainerGap()
								.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addGroup(layout.createSequentialGroup()
												.addComponent(scpVariables, javax.swing.GroupLayout.DEFAULT_SIZE, 427, Short.MAX_VALUE)
												.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
												.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
														.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
																.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
																		.addComponent(btnAdd, GroupLayout.Alignment.TRAILING)
																		.addComponent(btnEdit, GroupLayout.Alignment.TRAILING)
																		.addComponent(btnRemove, GroupLayout.Alignment.TRAILING))
																.addComponent(btnValue, GroupLayout.Alignment.TRAILING))
														.addComponent(btnAutoFillVariables, GroupLayout.Alignment.TRAILING)))
										.addGroup(layout.createSequentialGroup()
												.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
														.addComponent(lblEnterScript)
														.addComponent(lblAvailVars))
												.addGap(0, 0, Short.MAX_VALUE)))
								.addContainerGap())
		);
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(layout.createSequentialGroup()
								.addContainerGap()
								.addComponent(lblEnterScript)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(lblAvailVars)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(scpVariables, javax.swing.GroupLayout.DEFAULT_SIZE, 183, Short.MAX_VALUE)
										.addGroup(layout.createSequentialGroup()
												.addComponent(btnAdd)
												.addGap(18, 18, 18)
												.addComponent(btnEdit)
												.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
												.addComponent(btnValue)
												.addGap(18, 18, 18)
												.addComponent(btnAutoFillVariables)
												.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
												.addComponent(btnRemove)))
								.addContainerGap())
		);
	}

	private void lstVariablesKeyTyped(KeyEvent evt) {
		// Enter in the list acts like a double-click. invokeLater runs the callback after the
		// current event is handled.
		if(evt.getKeyChar()=='\n') {
			SwingUtilities.invokeLater(this::variableSelected);
		}
	}

	private void lstVariablesMouseClicked(MouseEvent evt) {
		if(evt.getClickCount()==2) {
			SwingUtilities.invokeLater(this::variableSelected);
		}
		if(SwingUtilities.isRightMouseButton(evt)) {
			// A right-click first selects the row under the pointer, so the menu actions work on
			// that row. The menu is shown later, after the selection is in place.
			lstVariables.setSelectedIndex(lstVariables.locationToIndex(evt.getPoint()));
			SwingUtilities.invokeLater(()->contextMenu.show(lstVariables, evt.getX(), evt.getY()));
		}
	}

	private void btnEditActionPerformed(ActionEvent evt) {
		SwingUtilities.invokeLater(this::editVariable);
	}

	private void btnValueActionPerformed(ActionEvent evt) {
		SwingUtilities.invokeLater(this::quickEditVariable);
	}

	/**
	 * Ctrl+R and Ctrl+E run the edits directly on key release. Delete only removes when Ctrl is
	 * not held.
	 */
	private void lstVariablesKeyReleased(KeyEvent evt) {
		if(evt.isControlDown()) {
			if(evt.getKeyCode() == SHORTCUT_EDIT_VAR) {
				editVariable();
			}
			else if(evt.getKeyCode() == SHORTCUT_EDIT_VALUE) {
				quickEditVariable();
			}
		}
		else if(evt.getKeyCode() == SHORTCUT_REMOVE_VAR) {
			removeVariable();
		}
	}

	private void btnAddActionPerformed(ActionEvent evt) {
		addVariable();
	}

	private void btnRemoveActionPerformed(ActionEvent evt) {
		removeVariable();
	}

	private void lstVariablesValueChanged(ListSelectionEvent evt) {
		// Turns the buttons on for any selection change, even one that leaves nothing selected;
		// the action methods then return early because there is no selection.
		enableVarButtons(true);
	}

	private void btnAutoFillVariablesActionPerformed(ActionEvent evt) {
		if(autoFillVariablesCallback != null) {
			// Replaces the list with the supplier's result and sorts it, but does not notify
			// variablesCallback.
			setVars(autoFillVariablesCallback.get());
		}
	}

	// Variables declaration - do not modify
	private javax.swing.JButton btnAdd;
	private javax.swing.JButton btnEdit;
	private javax.swing.JButton btnRemove;
	private javax.swing.JButton btnValue;
	private javax.swing.JButton btnAutoFillVariables;
	private javax.swing.JScrollPane scpVariables;
	private javax.swing.JLabel lblAvailVars;
	private javax.swing.JLabel lblEnterScript;
	private javax.swing.JList<Variable> lstVariables;
	// End of variables declaration

}
