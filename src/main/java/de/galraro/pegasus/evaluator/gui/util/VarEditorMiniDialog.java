package de.galraro.pegasus.evaluator.gui.util;

import java.awt.Frame;
import java.util.Collections;

/**
 * Modal dialog to edit only a variable's value; its name and type are kept.
 */
public class VarEditorMiniDialog extends VarEditorDialog {

    public VarEditorMiniDialog(Frame owner) {
        // The empty list means the duplicate check never fires; name and type keep the values from
        // setVar.
        super(owner, false, Collections.emptyList());
        setValueOnly();
    }
}
