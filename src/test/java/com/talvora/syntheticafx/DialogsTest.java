/*
 * Tests of the dialogs made by DialogFactory. Each show call blocks until its dialog closes, so
 * open starts it on the FX thread through Platform.runLater and returns a future. The test then
 * finds the dialog window by its title, looks up nodes by id, checks texts and states, and fires a
 * button or key. Finally it reads the dialog's return value from the future, with a timeout.
 */
package com.talvora.syntheticafx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.util.Pair;

/**
 * The DialogFactory dialogs, shown with the Standard theme, which names their FXML views.
 */
class DialogsTest {

    @BeforeAll
    static void installTheme() {
        // The theme is installed once for the whole class, before any dialog is shown.
        FX.run(() -> SyntheticaFX.init("com.talvora.syntheticafx.SyntheticaFXStandard"));
    }

    /** Starts a blocking show call on the FX thread; the future completes when it returns. */
    private static <T> CompletableFuture<T> open(Supplier<T> show) {
        // runLater returns at once, so the test thread goes on to find the window while the show
        // call blocks on the FX thread; an error from the call completes the future exceptionally,
        // and get rethrows it wrapped in an ExecutionException.
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(show.get());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        return result;
    }

    /** Waits for the showing dialog window with the given title and returns its scene root. */
    private static Parent window(String title) {
        FX.waitFor(() -> stage(title) != null, 5000);
        return FX.call(() -> stage(title).getScene().getRoot());
    }

    private static Stage stage(String title) {
        // Returns the first showing Stage whose title equals the given one, or null; calling
        // equals on the given title keeps a Stage with a null title from matching.
        for (Window w : Window.getWindows()) {
            if (w instanceof Stage && w.isShowing() && title.equals(((Stage) w).getTitle())) {
                return (Stage) w;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T> T node(Parent root, String id) {
        // Finds the first node with this id under the root, or null; because the cast is
        // unchecked, a wrong type shows up only as a ClassCastException where the result is
        // assigned.
        return (T) root.lookup("#" + id);
    }

    private static <T> T result(CompletableFuture<T> future) throws Exception {
        // Fails with a TimeoutException if the dialog has not closed and returned within 5
        // seconds.
        return future.get(5, TimeUnit.SECONDS);
    }

    @Test
    void confirmReturnsThePressedButtonAndHidesUnusedOnes() throws Exception {
        // YES_NO_CANCEL with NO as the preset makes the no button the default one, while all three
        // buttons stay visible.
        CompletableFuture<ActionType> three = open(() -> DialogFactory.showConfirm(null, "Save changes?", "Unsaved work",
                "Three", DialogFactory.ConfirmDialogController.Type.YES_NO_CANCEL, DialogActionType.NO));
        Parent root = window("Three");
        FX.run(() -> {
            Button yes = node(root, "okYesButton");
            Button no = node(root, "noButton");
            Button cancel = node(root, "cancelButton");
            assertEquals("Yes", yes.getText());
            assertEquals("Unsaved work", ((Label) node(root, "descriptionLabel")).getText());
            assertTrue(no.isDefaultButton());
            assertTrue(yes.isVisible() && no.isVisible() && cancel.isVisible());
            // Firing a button closes the dialog and makes that button's action the return value.
            no.fire();
        });
        assertEquals(DialogActionType.NO, result(three));

        // With no description and YES_NO, the cancel button is hidden and unmanaged so it takes no
        // room, and the message pane has no bottom node.
        CompletableFuture<ActionType> two = open(() -> DialogFactory.showConfirm(null, "Delete?", null,
                "Two", DialogFactory.ConfirmDialogController.Type.YES_NO, DialogActionType.YES));
        Parent root2 = window("Two");
        FX.run(() -> {
            Button cancel = node(root2, "cancelButton");
            assertFalse(cancel.isVisible());
            assertFalse(cancel.isManaged());
            assertNull(((BorderPane) node(root2, "messagePane")).getBottom());
            ((Button) node(root2, "okYesButton")).fire();
        });
        assertEquals(DialogActionType.YES, result(two));

        CompletableFuture<ActionType> enter = open(() -> DialogFactory.showConfirm(null, "Delete it?", null,
                "Enter", DialogFactory.ConfirmDialogController.Type.YES_NO, DialogActionType.NO));
        Parent root3 = window("Enter");
        // Keys are sent only once the default no button holds the focus; a whole stroke, press and
        // then release of Enter, goes to the focus owner, and the dialog must return NO.
        FX.waitFor(() -> ((Button) node(root3, "noButton")).isFocused(), 5000);
        FX.run(() -> {
            Node focused = root3.getScene().getFocusOwner();
            for (EventType<KeyEvent> type : List.of(KeyEvent.KEY_PRESSED, KeyEvent.KEY_RELEASED)) {
                Event.fireEvent(focused, new KeyEvent(type, "", "", KeyCode.ENTER, false, false, false, false));
            }
        });
        assertEquals(DialogActionType.NO, result(enter));
    }

    @Test
    void inputReturnsTheTextOnOkAndNullOnCancel() throws Exception {
        // The preset text fills the input, and OK returns the text as edited.
        CompletableFuture<String> ok = open(() -> DialogFactory.showInput(null, "Name?", null, "Input", "preset"));
        Parent root = window("Input");
        FX.run(() -> {
            TextInputControl input = node(root, "inputControl");
            assertEquals("preset", input.getText());
            input.setText("typed");
            ((Button) node(root, "okButton")).fire();
        });
        assertEquals("typed", result(ok));

        CompletableFuture<String> cancel = open(() -> DialogFactory.showInput(null, "Name?", null, "Input", "preset"));
        Parent root2 = window("Input");
        FX.run(() -> {
            ((TextInputControl) node(root2, "inputControl")).setText("dropped");
            ((Button) node(root2, "cancelButton")).fire();
        });
        // Cancel returns null, whatever the input holds.
        assertNull(result(cancel));
    }

    @Test
    void loginStaysDisabledWhileTheUserNameIsBlank() throws Exception {
        // No user name is preset and the password is "pw"; the window title and the label text
        // come from the dialog itself.
        CompletableFuture<Pair<String, String>> login = open(() -> DialogFactory.showLogin(null, "Sign in", null, null, "pw"));
        Parent root = window("Login");
        FX.run(() -> {
            Button button = node(root, "loginButton");
            TextField user = node(root, "userNameField");
            assertEquals("Username", ((Label) node(root, "userNameLabel")).getText());
            assertTrue(button.isDisabled());
            // A name made only of spaces counts as blank and keeps the button disabled.
            user.setText("   ");
            assertTrue(button.isDisabled());
            user.setText("joe");
            assertFalse(button.isDisabled());
            button.fire();
        });
        // The result pairs the user name with the password.
        assertEquals(new Pair<>("joe", "pw"), result(login));
    }

    @Test
    void detailsButtonTogglesTheDetailsPane() throws Exception {
        TextArea details = FX.call(() -> new TextArea("stack trace"));
        // The details node passed to the constructor is the same one getDetailsContent returns.
        assertSame(details, FX.call(() -> new DetailsDialog<ActionType>(null, "New", details).getDetailsContent()));
        CompletableFuture<ActionType> closed = open(() -> DialogFactory.showDetails(null, "It failed", "See details",
                "Failure", details));
        Parent root = window("Failure");
        Button toggle = FX.call(() -> node(root, "detailsButton"));
        Pane pane = FX.call(() -> node(root, "detailsPane"));
        // The collapsed stage height is taken before the first toggle, so the later blocks can
        // compare against it.
        double collapsed = FX.call(() -> {
            assertEquals("Show Details", toggle.getText());
            assertFalse(pane.isVisible());
            assertTrue(((Pane) node(root, "detailsContentPane")).getChildren().contains(details));
            double height = stage("Failure").getHeight();
            toggle.fire();
            return height;
        });
        FX.pause(100);
        double expanded = FX.call(() -> {
            // Once shown, the details pane is visible and managed, the button reads Hide Details
            // and the stage is taller.
            assertTrue(pane.isVisible() && pane.isManaged());
            assertEquals("Hide Details", toggle.getText());
            double height = stage("Failure").getHeight();
            assertTrue(height > collapsed);
            toggle.fire();
            return height;
        });
        FX.pause(100);
        FX.run(() -> {
            // Toggled again, the pane is neither visible nor managed, and the stage is shorter
            // than when it was expanded.
            assertFalse(pane.isVisible() || pane.isManaged());
            assertEquals("Show Details", toggle.getText());
            assertTrue(stage("Failure").getHeight() < expanded);
            ((Button) node(root, "okButton")).fire();
        });
        assertEquals(DialogActionType.OK, result(closed));
    }

    @Test
    void internalInfoReturnsOk() throws Exception {
        // The host frame holds the pane that the internal dialog is shown over.
        BorderPane owner = FX.call(() -> {
            BorderPane pane = new BorderPane(new Label("behind"));
            new Frame(null, "Host", pane, 500, 400).show();
            return pane;
        });
        CompletableFuture<ActionType> info = open(() -> DialogFactory.showInternalInfo(owner, "Saved", null, null));
        // The internal dialog is looked up in the host's scene, not among the windows, and the
        // wait lasts until that dialog holds its OK button.
        FX.waitFor(() -> owner.getScene().getRoot().lookup(".internal-dialog #okButton") != null, 5000);
        FX.run(() -> {
            Parent dialog = (Parent) owner.getScene().getRoot().lookup(".internal-dialog");
            // The dialog's title is Information, and its message label shows the given text.
            assertEquals("Information", ((InternalDialog<?>) dialog).getRootPane().getTitle());
            assertEquals("Saved", ((Label) node(dialog, "messageLabel")).getText());
            ((Button) node(dialog, "okButton")).fire();
        });
        assertEquals(DialogActionType.OK, result(info));
    }
}
