package com.talvora.syntheticafx.skin;

import com.talvora.syntheticafx.ActionMenuButton;
import com.talvora.syntheticafx.behavior.ActionMenuButtonBehavior;
import com.sun.javafx.scene.control.ContextMenuContent;
import com.sun.javafx.scene.control.ListenerHelper;
import com.sun.javafx.scene.control.behavior.MenuButtonBehavior;

import java.lang.reflect.Field;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.skin.MenuButtonSkinBase;
import javafx.scene.input.MouseEvent;
import javafx.stage.WindowEvent;

/**
 * An ActionMenuButtonSkin.
 */
public class ActionMenuButtonSkin extends MenuButtonSkinBase<MenuButton> implements SyntheticaSkin {

    /** Key of the property set on the menu button when its popup auto-hides. */
    private static final String AUTOHIDE = "autoHide";

    /** The base skin's popup, which JavaFX 21 keeps package-private. */
    private final ContextMenu popup;

    private final MenuButtonBehavior behavior;

    /**
     * Instantiates a new action menu button skin.
     *
     * @param button the button
     */
    public ActionMenuButtonSkin(ActionMenuButton button) {
        // The behavior is created here for the given button and passed to the second constructor,
        // which hands it the mouse presses and releases.
        this(button, new ActionMenuButtonBehavior(button));
    }

    /**
     * Instantiates a new action menu button skin.
     *
     * @param button the button
     * @param behavior the behavior
     */
    public ActionMenuButtonSkin(ActionMenuButton button, MenuButtonBehavior behavior) {
        super(holdBackMenu(button));
        this.popup = (ContextMenu) getBaseField("popup");
        this.behavior = behavior;
        // JavaFX 21: the base skin hands mouse presses and releases only to a behavior of its own
        // package, so they are handed to the given behavior here (removed again on dispose).
        ListenerHelper lh = ListenerHelper.get(this);
        lh.addEventHandler(button, MouseEvent.MOUSE_PRESSED, e -> behavior.mousePressed(e, false));
        lh.addEventHandler(button, MouseEvent.MOUSE_RELEASED, e -> behavior.mouseReleased(e, false));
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
        ((Label) getBaseField("label")).setLabelFor(button);
    }

    /**
     * While the menu is disabled, a request to show it is taken back so the popup never opens.
     * JavaFX 21's base skin opens the popup from a showing listener of its own, so this listener is
     * added before the base skin is built, to run ahead of that one.
     */
    private static ActionMenuButton holdBackMenu(ActionMenuButton button) {
        button.showingProperty().addListener((o, wasShowing, showing) -> {
            if (showing && !button.isMenuEnabled()) {
                // Do not respond to request to show menu
                button.hide();
            }
        });
        return button;
    }

    /**
     * Reads a field of MenuButtonSkinBase that JavaFX 21 keeps package-private.
     */
    private Object getBaseField(String name) {
        try {
            Field f = MenuButtonSkinBase.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(this);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void dispose() {
        super.dispose();
        behavior.dispose();
    }

}
