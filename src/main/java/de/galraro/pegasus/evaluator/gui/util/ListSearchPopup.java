package de.galraro.pegasus.evaluator.gui.util;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;

/**
 * Type-to-search for a list: the typed text is gathered while the list has focus, shown in a
 * small popup just above the list and handed to the search consumer at each change. Backspace
 * shortens the text; Escape, Enter or focus loss end the search. No key event is consumed, so the
 * list's own key handlers still see Enter.
 */
public class ListSearchPopup {
    private final JList<?> list;
    private final Consumer<String> searchCallback;
    private final JLabel lblSearch = new JLabel();
    private Popup popup = null;
    private String search = "";

    public ListSearchPopup(JList<?> list, Consumer<String> searchCallback) {
        this.list = list;
        this.searchCallback = searchCallback;
        lblSearch.setOpaque(true);
        lblSearch.setBackground(Color.WHITE);
        lblSearch.setForeground(Color.BLACK);
        lblSearch.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
                BorderFactory.createEmptyBorder(2, 4, 2, 4)));
    }

    /**
     * Call once per list: each call adds another pair of listeners, so every key would be counted
     * twice.
     */
    public void register() {
        list.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent evt) {
                keyTypedInList(evt);
            }
        });
        list.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                // Losing focus ends the search so the popup never stays behind.
                endSearch();
            }
        });
    }

    private void keyTypedInList(KeyEvent evt) {
        char c = evt.getKeyChar();
        // The Escape key char equals VK_ESCAPE, so both Enter and Escape arrive as typed
        // characters.
        if (c == '\n' || c == KeyEvent.VK_ESCAPE) {
            endSearch();
            return;
        }
        // Backspace on an empty search does nothing and does not call back.
        if (c == '\b') {
            if (search.isEmpty()) {
                return;
            }
            search = search.substring(0, search.length() - 1);
        } else if (!Character.isISOControl(c) && !evt.isControlDown() && !evt.isAltDown()) {
            search += c;
        } else {
            return;
        }

        // When backspace removes the last character the search ends; the callback never gets an
        // empty string.
        if (search.isEmpty()) {
            endSearch();
            return;
        }
        // If the list is not showing, the popup is skipped but the callback still runs.
        showPopup();
        searchCallback.accept(search);
    }

    private void showPopup() {
        // A Popup can't be moved or resized, so the old one is hidden and a new one made for each
        // change.
        hidePopup();
        // convertPointToScreen needs the list on screen.
        if (!list.isShowing()) {
            return;
        }
        lblSearch.setText(search);
        Point location = list.getVisibleRect().getLocation();
        SwingUtilities.convertPointToScreen(location, list);
        // Places the label just above the top left of the list's visible area.
        int y = location.y - lblSearch.getPreferredSize().height;
        popup = PopupFactory.getSharedInstance().getPopup(list, lblSearch, location.x, y);
        popup.show();
    }

    private void hidePopup() {
        if (popup != null) {
            popup.hide();
            popup = null;
        }
    }

    private void endSearch() {
        search = "";
        hidePopup();
    }
}
