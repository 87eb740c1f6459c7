package com.talvora.syntheticafx;

import javafx.animation.Animation;
import javafx.animation.FadeTransition;
import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBoxBase;
import javafx.scene.input.MouseEvent;
import javafx.util.Callback;
import javafx.util.Duration;

/**
 * Clear button
 *
 */
class ClearButton extends Button {
    /**
     * Duration of the fade that runs when the button appears or disappears after the value
     * changes.
     */
    private static final Duration CLEAR_BUTTON_FADE_DURATION = Duration.millis(250.0);

    public ClearButton(final Node owner, final ObservableValue<?> property, final Callback<Node, Boolean> isEmpty) {
        getStyleClass().setAll("clear-button"); // $NON-NLS-1$;

        setOnAction(e -> {
            // Empty selection
            if (owner instanceof ClearableControl) {
                ((ClearableControl) owner).clearValue();

                // Consumed only for combo boxes, so the action stops here instead of travelling up
                // the dispatch chain to the combo box, which has action handlers of its own.
                if (owner instanceof ComboBoxBase) {
                    e.consume();
                }
            }
        });

        // Give the emptying field focus
        addEventHandler(MouseEvent.ANY, e -> {
                // Registered for every mouse event type, but only a completed click moves focus to
                // the owner. Presses and releases pass through.
                if (e.getEventType() == MouseEvent.MOUSE_CLICKED) {
                    owner.requestFocus();
                }
            });

        // Set initial button visibility
        final boolean empty = isEmpty.call(owner);
        // An empty value starts the button unmanaged, so it takes no layout space, and fully
        // transparent. No fade runs on construction.
        setManaged(!empty);
        setOpacity(empty ? 0 : 1);

        // Keeps Tab navigation on the owner so focus never stops on the button.
        setFocusTraversable(false);

        final FadeTransition fader = new FadeTransition(CLEAR_BUTTON_FADE_DURATION, this);
        fader.setCycleCount(1);

        // Track field value changes to hide/show the clear button
        property.addListener(new InvalidationListener() {
            @Override public void invalidated(final Observable o) {
                final boolean empty = isEmpty.call(owner);
                setManaged(!empty);
                // A running fade counts as the state it fades to. So a fade-in already under way is
                // not restarted, emptying the value during it still triggers a hide, and a value
                // during a hide triggers a show.
                final boolean buttonVisible = fader.getStatus() == Animation.Status.STOPPED ? getOpacity() > 0 : fader.getToValue() > 0;
                if (empty && buttonVisible) {
                    setButtonVisible(false);
                } else if (!empty && !buttonVisible) {
                    setButtonVisible(true);
                }
            }

            /**
             * @param visible Should the clear button be displayed
             */
            private void setButtonVisible(final boolean visible) {

                // Stop any active transition
                if (fader.getStatus() != Animation.Status.STOPPED) {
                    fader.stop();
                }

                fader.setFromValue(visible ? 0 : 1);
                fader.setToValue(visible ? 1 : 0);
                fader.play();
            }
        });
    }
}
