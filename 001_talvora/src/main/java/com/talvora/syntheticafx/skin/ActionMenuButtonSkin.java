package com.talvora.syntheticafx.skin;

import com.talvora.syntheticafx.ActionMenuButton;
import com.talvora.syntheticafx.behavior.ActionMenuButtonBehavior;
import com.sun.javafx.scene.control.behavior.MenuButtonBehavior;
import com.sun.javafx.scene.control.skin.ContextMenuContent;
import com.sun.javafx.scene.control.skin.MenuButtonSkinBase;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.MenuButton;
import javafx.stage.WindowEvent;

/**
 * An ActionMenuButtonSkin.
 */
public class ActionMenuButtonSkin extends MenuButtonSkinBase<MenuButton, MenuButtonBehavior> implements SyntheticaSkin {

    /** Key of the property set on the menu button when its popup auto-hides. */
    private static final String AUTOHIDE = "autoHide";

    /**
     * Instantiates a new action menu button skin.
     *
     * @param button the button
     */
    public ActionMenuButtonSkin(ActionMenuButton button) {
        // The behavior is created here for the given button and passed to the second constructor,
        // which hands it to the base skin.
        this(button, new ActionMenuButtonBehavior(button));
    }

    /**
     * Instantiates a new action menu button skin.
     *
     * @param button the button
     * @param behavior the behavior
     */
    public ActionMenuButtonSkin(ActionMenuButton button, MenuButtonBehavior behavior) {
        super(button, behavior);
        // The autoHide property is only ever added, never removed here, so it stays set after the
        // first auto-hide until other code clears it.
        this.popup.setOnAutoHide(new EventHandler<Event>() {
            @Override
            public void handle(Event event) {
                final MenuButton menuButton = getSkinnable();
                // Set property if not already set
                if (!menuButton.getProperties().containsKey(AUTOHIDE)) {
                    menuButton.getProperties().put(AUTOHIDE, Boolean.TRUE);
                }
            }
        });
        this.popup.setOnShown((WindowEvent e) -> {
            // The popup skin node is cast to ContextMenuContent; focusing it on show lets the
            // keyboard work inside the menu at once.
            final ContextMenuContent cmContent = (ContextMenuContent) this.popup.getSkin().getNode();
            if (cmContent != null) {
                cmContent.requestFocus();
            }
        });
        // A default action that opens the menu is installed only when no handler exists yet, so a
        // handler set before skinning is kept.
        if (button.getOnAction() == null) {
            button.setOnAction((ActionEvent e) -> {
                button.show();
            });
        }
        this.label.setLabelFor(button);
    }

    /** {@inheritDoc} */
    @Override
    protected void handleControlPropertyChanged(String property) {
        // While the menu is disabled, SHOWING and POPUP_VISIBLE changes are swallowed so the popup
        // never opens; all other properties pass through.
        if (!((ActionMenuButton) this.getSkinnable()).isMenuEnabled()
                && ("SHOWING".equals(property) || "POPUP_VISIBLE".equals(property))) {
            // Do not respond to request to show menu
            return;
        }
        super.handleControlPropertyChanged(property);
    }

}
