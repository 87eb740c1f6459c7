/*
 * Tests the window types built on RootPane: top-level Frame and Dialog stages, and InternalFrame
 * and InternalDialog nodes inside a DesktopPane or an owner's root pane. Title-pane buttons are
 * found by style class through titleButton(), and mouse input is simulated by firing synthetic
 * MouseEvents straight at nodes through mouse() and drag(). Blocking showAndWait() calls are
 * queued with Platform.runLater, and flags set after they return tell the test thread when to read
 * the result. Tests share no fields; each builds its own windows.
 */
package com.talvora.syntheticafx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * Frames, dialogs and internal windows on their RootPane.
 */
class WindowsTest {

    /**
     * The title pane is the top node of the content pane; the lookup returns the first node with
     * the style class, and the cast throws if it is not a Button.
     */
    private static Button titleButton(FXWindow window, String styleClass) {
        return (Button) window.getRootPane().getContentPane().getTop().lookup("." + styleClass);
    }

    /** Fires a primary-button mouse event at the node's local point, screen = scene coordinates. */
    private static void mouse(Node node, EventType<MouseEvent> type, double localX, double localY) {
        // Event.fireEvent dispatches straight to node without picking, so the event reaches it
        // even if another node covers that point; the coordinates matter only to the handlers.
        Point2D p = node.localToScene(localX, localY);
        Event.fireEvent(node, new MouseEvent(type, p.getX(), p.getY(), p.getX(), p.getY(), MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, false, false, false, null));
    }

    /**
     * A press followed by one drag to the shifted point, with no release; drag(label, 5, 5, 50,
     * 20) moves by 50 and 20.
     */
    private static void drag(Node node, double fromX, double fromY, double dx, double dy) {
        mouse(node, MouseEvent.MOUSE_PRESSED, fromX, fromY);
        mouse(node, MouseEvent.MOUSE_DRAGGED, fromX + dx, fromY + dy);
    }

    /**
     * The 600 by 400 scene is the area a maximized internal frame later fills exactly.
     */
    private static DesktopPane showDesktop() {
        DesktopPane desktop = new DesktopPane();
        Stage stage = new Stage();
        stage.setScene(new Scene(desktop, 600, 400));
        stage.show();
        return desktop;
    }

    /**
     * A 200 by 150 frame holding a label, added to the desktop before it is placed and shown.
     */
    private static InternalFrame showFrame(DesktopPane desktop, String title, double x, double y) {
        InternalFrame frame = new InternalFrame(title, new Label(title), 200, 150);
        desktop.getChildren().add(frame);
        frame.relocate(x, y);
        frame.show();
        return frame;
    }

    @Test
    void frameTitlePaneFollowsFlagsAndCloseButtonCloses() {
        Frame frame = FX.call(() -> {
            Frame f = new Frame(null, "Main", new Label("content"));
            f.getIcons().add(new WritableImage(32, 32));
            f.show();
            return f;
        });
        FX.run(() -> {
            // The frame draws its own title pane, so the stage itself has no native decoration.
            assertEquals(StageStyle.UNDECORATED, frame.getStyle());
            Region titlePane = (Region) frame.getRootPane().getContentPane().getTop();
            frame.setTitle("Renamed");
            assertEquals("Renamed", ((Label) titlePane.lookup(".title-label")).getText());
            // The 32 by 32 icon is displayed at a fit height of 16.
            assertEquals(16, ((ImageView) titlePane.lookup(".icon-button .image-view")).getFitHeight());
            assertTrue(titleButton(frame, "iconify-button").isVisible());
            assertTrue(titleButton(frame, "maximize-button").isVisible());
            assertFalse(titleButton(frame, "full-screen-button").isVisible());
            frame.setMaximizable(false);
            // Each flag toggles its title button's visibility; closable is turned back on before
            // the close button is fired, which must hide the stage.
            frame.setFullScreenable(true);
            frame.setClosable(false);
            assertFalse(titleButton(frame, "maximize-button").isVisible());
            assertTrue(titleButton(frame, "full-screen-button").isVisible());
            assertFalse(titleButton(frame, "close-button").isVisible());
            frame.setClosable(true);
            titleButton(frame, "close-button").fire();
            assertFalse(frame.isShowing());
        });
    }

    @Test
    void nativeDecorationDrawsNoTitlePane() {
        FX.run(() -> {
            // The flag is static, so the finally block resets it even when an assertion fails,
            // leaving later frames undecorated.
            Frame.setNativeDecorationEnabled(true);
            try {
                Frame frame = new Frame(null, "Native");
                assertEquals(StageStyle.DECORATED, frame.getStyle());
                assertNull(frame.getRootPane().getContentPane().getTop());
            } finally {
                Frame.setNativeDecorationEnabled(false);
            }
        });
    }

    @Test
    void dialogActionSetsConvertedResultAndCloses() {
        AtomicBoolean returned = new AtomicBoolean();
        Dialog<String> dialog = FX.call(() -> {
            Dialog<String> d = new Dialog<>(null, "Stage dialog", Modality.APPLICATION_MODAL, null, -1, -1);
            // Maps the action type to the result, so pressing the OK button yields "converted OK".
            d.setResultConverter(type -> "converted " + type);
            DialogAction ok = new DialogAction(DialogActionType.OK);
            d.getActionMap().put(DialogActionType.OK, ok);
            Button okButton = new Button();
            ok.bindButton(okButton);
            d.setContent(okButton);
            return d;
        });
        // showAndWait() blocks until the dialog closes, so it is queued with runLater, and
        // returned marks when it has come back.
        Platform.runLater(() -> {
            dialog.showAndWait();
            returned.set(true);
        });
        FX.waitFor(dialog::isShowing, 5000);
        FX.run(() -> {
            assertFalse(titleButton(dialog, "maximize-button").isVisible());
            ((Button) dialog.getContent()).fire();
        });
        FX.waitFor(returned::get, 5000);
        // Read only after returned is set, so the dialog has already closed through the OK action.
        assertEquals("converted OK", dialog.getResult());
    }

    @Test
    void cssFxmlContentIsLoadedIntoTheDialog() throws Exception {
        // A temporary directory holds the FXML and the stylesheet; the CSS url is resolved against
        // the stylesheet's own location, so "view.fxml" names the file beside it.
        File dir = Files.createTempDirectory("rootpane").toFile();
        Files.writeString(new File(dir, "view.fxml").toPath(), "<?import javafx.scene.control.Label?>\n"
                + "<?import javafx.scene.layout.VBox?>\n"
                + "<VBox xmlns:fx=\"http://javafx.com/fxml\"><Label fx:id=\"message\" text=\"from fxml\"/></VBox>\n");
        File css = new File(dir, "view.css");
        Files.writeString(css.toPath(), ".view-dialog { -sfx-fxml-content: url(\"view.fxml\"); }\n");
        AtomicInteger inits = new AtomicInteger();
        Dialog<Object> dialog = FX.call(() -> {
            Dialog<Object> d = new Dialog<>(null, "FXML");
            d.getScene().getStylesheets().add(css.toURI().toString());
            // The anonymous loader is created for style class view-dialog and the dialog's root
            // pane and counts init calls; after show() exactly one call and the loaded label are
            // expected.
            new FxmlContentLoader("view-dialog", d.getRootPane(), null, null) {
                @Override
                public void init(Pane pane, java.net.URL location, java.util.ResourceBundle resources) {
                    inits.incrementAndGet();
                }
            };
            d.show();
            return d;
        });
        FX.run(() -> {
            assertEquals(1, inits.get());
            assertEquals("from fxml", ((Label) dialog.getContent().lookup("#message")).getText());
            assertTrue(dialog.getContent().getStyleClass().contains("content"));
            // The dialog must be at least as wide as its content's preferred width, within one
            // pixel.
            assertTrue(dialog.getWidth() > dialog.getContent().prefWidth(-1) - 1);
            dialog.hide();
        });
    }

    @Test
    void internalFrameCloseRequestCanBeVetoedAndMaximizeRestores() {
        List<EventType<?>> events = new ArrayList<>();
        InternalFrame frame = FX.call(() -> {
            InternalFrame f = new InternalFrame("Doc", new Label("text"), 200, 150);
            // Records every InternalWindowEvent type in order, checked after showing and after
            // closing.
            f.addEventHandler(InternalWindowEvent.ANY, e -> events.add(e.getEventType()));
            DesktopPane desktop = showDesktop();
            desktop.getChildren().add(f);
            f.relocate(30, 40);
            // Adding a frame to the desktop does not make it visible; only show() does.
            assertFalse(f.isVisible());
            f.show();
            return f;
        });
        FX.pause(100);
        FX.run(() -> {
            assertEquals(List.of(InternalWindowEvent.WINDOW_SHOWING, InternalWindowEvent.WINDOW_SHOWN), events);
            assertEquals(200, frame.getWidth());
            // A consumed close request vetoes the close, so the frame stays visible.
            frame.setOnCloseRequest(Event::consume);
            titleButton(frame, "close-button").fire();
            assertTrue(frame.isVisible());
            titleButton(frame, "maximize-button").fire();
            assertTrue(frame.isMaximized());
        });
        FX.pause(100);
        FX.run(() -> {
            // Maximized, the frame fills the 600 by 400 desktop from its origin; maximizing again
            // restores 30, 40 and 200 by 150.
            assertEquals(new Point2D(0, 0), new Point2D(frame.getLayoutX(), frame.getLayoutY()));
            assertEquals(600, frame.getWidth());
            assertEquals(400, frame.getHeight());
            titleButton(frame, "maximize-button").fire();
        });
        FX.pause(100);
        FX.run(() -> {
            assertEquals(30, frame.getLayoutX());
            assertEquals(40, frame.getLayoutY());
            assertEquals(200, frame.getWidth());
            assertEquals(150, frame.getHeight());
            frame.setOnCloseRequest(null);
            events.clear();
            titleButton(frame, "close-button").fire();
            assertFalse(frame.isVisible());
            // Without the veto, closing fires the close request, then hiding and hidden, in that
            // order.
            assertEquals(List.of(InternalWindowEvent.WINDOW_CLOSE_REQUEST, InternalWindowEvent.WINDOW_HIDING,
                    InternalWindowEvent.WINDOW_HIDDEN), events);
        });
    }

    @Test
    void internalFrameMovesByTitlePaneAndResizesByBorder() {
        InternalFrame[] frames = FX.call(() -> {
            DesktopPane desktop = showDesktop();
            return new InternalFrame[] { showFrame(desktop, "One", 30, 40), showFrame(desktop, "Two", 100, 100) };
        });
        InternalFrame frame = frames[0];
        FX.pause(100);
        FX.run(() -> {
            // A press selects the frame, deselects the other and brings it to the front.
            frames[1].setSelected(true);
            // Pressing the title label selects this frame, deselects frame Two and moves this
            // frame to index 1, the front of the desktop's two children; dragging by 50 and 20
            // moves it from 30, 40 to 80, 60.
            drag(frame.getRootPane().getContentPane().getTop().lookup(".title-label"), 5, 5, 50, 20);
            assertTrue(frame.isSelected());
            assertFalse(frames[1].isSelected());
            assertSame(frame, frame.getParent().getChildrenUnmodifiable().get(1));
            assertEquals(80, frame.getLayoutX());
            assertEquals(60, frame.getLayoutY());
            // The padding gives the root pane a 4-pixel border band; the drags below press inside
            // it.
            frame.getRootPane().setPadding(new Insets(4));
        });
        FX.pause(100);
        FX.run(() -> {
            RootPane root = frame.getRootPane();
            // From the bottom-right corner, +30 and +10 grows the frame from 200 by 150 to 230 by
            // 160.
            drag(root, root.getWidth() - 1, root.getHeight() - 1, 30, 10);
            // With resizing disabled, the top-left drag by -20 changes nothing, so the position
            // stays at 80 and the size at 230 by 160.
            frame.setWindowResizable(false);
            drag(root, 1, 1, -20, -20);
        });
        FX.pause(100);
        FX.run(() -> {
            assertEquals(230, frame.getWidth());
            assertEquals(160, frame.getHeight());
            assertEquals(80, frame.getLayoutX());
        });
    }

    @Test
    void iconifiedInternalFrameShowsOnlyItsTitlePane() {
        InternalFrame frame = FX.call(() -> showFrame(showDesktop(), "Icon", 10, 10));
        FX.pause(100);
        FX.run(() -> titleButton(frame, "iconify-button").fire());
        FX.pause(100);
        FX.run(() -> {
            assertTrue(frame.isIconified());
            // Iconified, the content is out of the scene graph and the frame is only as tall as
            // its title pane; deiconifying restores the height of 150.
            assertNull(frame.getContent().getScene());
            assertEquals(frame.getRootPane().getContentPane().getTop().getLayoutBounds().getHeight(), frame.getHeight(), 0.5);
            titleButton(frame, "iconify-button").fire();
        });
        FX.pause(100);
        FX.run(() -> assertEquals(150, frame.getHeight()));
    }

    @Test
    void modalInternalDialogReturnsResultOfPressedButton() {
        AtomicReference<Object> result = new AtomicReference<>();
        AtomicBoolean returned = new AtomicBoolean();
        AtomicInteger clicksBehind = new AtomicInteger();
        Button behind = FX.call(() -> new Button("behind"));
        // The owner pane becomes the host frame's content; the dialog is expected on that window's
        // root pane, which the wait below detects.
        BorderPane owner = new BorderPane(behind);
        InternalDialog<Object> dialog = FX.call(() -> {
            Frame frame = new Frame(null, "Host", owner, 500, 400);
            frame.show();
            InternalDialog<Object> d = new InternalDialog<>(owner, "Question", null);
            HBox buttons = new HBox();
            // OK's button comes first and CANCEL's second, so child 1 of the HBox is the cancel
            // button.
            for (DialogActionType type : new DialogActionType[] { DialogActionType.OK, DialogActionType.CANCEL }) {
                DialogAction action = new DialogAction(type);
                d.getActionMap().put(type, action);
                Button button = new Button();
                action.bindButton(button);
                buttons.getChildren().add(button);
            }
            d.setContent(buttons);
            // Counts clicks that reach the button behind the dialog.
            behind.setOnMouseClicked(e -> clicksBehind.incrementAndGet());
            return d;
        });
        Platform.runLater(() -> {
            dialog.showAndWait();
            result.set(dialog.getResult());
            returned.set(true);
        });
        FX.waitFor(() -> dialog.getParent() == FXUtilities.getRootPane(owner), 5000);
        FX.pause(100);
        FX.run(() -> {
            assertFalse(returned.get());
            // The modal dialog takes window focus and is centred on the owner within a pixel; a
            // click on the button behind it must be swallowed.
            assertTrue(dialog.isWindowFocused());
            Bounds d = dialog.localToScene(dialog.getLayoutBounds());
            Bounds o = owner.localToScene(owner.getLayoutBounds());
            assertEquals(o.getCenterX(), d.getCenterX(), 1);
            assertEquals(o.getCenterY(), d.getCenterY(), 1);
            mouse(behind, MouseEvent.MOUSE_CLICKED, 2, 2);
            assertEquals(0, clicksBehind.get());
            ((Button) ((HBox) dialog.getContent()).getChildren().get(1)).fire();
        });
        FX.waitFor(returned::get, 5000);
        // With no result converter set, the result is the pressed action's type itself.
        assertEquals(DialogActionType.CANCEL, result.get());
        FX.run(() -> {
            // After hiding, the dialog has left the root pane and clicks reach the button behind
            // again.
            assertNull(dialog.getParent());
            mouse(behind, MouseEvent.MOUSE_CLICKED, 2, 2);
            assertEquals(1, clicksBehind.get());
        });
        // shown again, it waits once more and its hide exits only the new loop
        returned.set(false);
        // A second showAndWait() must wait again; pressing OK, child 0, ends only this new wait
        // with OK as the result.
        Platform.runLater(() -> {
            dialog.showAndWait();
            result.set(dialog.getResult());
            returned.set(true);
        });
        FX.waitFor(() -> dialog.getParent() != null, 5000);
        FX.run(() -> ((Button) ((HBox) dialog.getContent()).getChildren().get(0)).fire());
        FX.waitFor(returned::get, 5000);
        assertEquals(DialogActionType.OK, result.get());
    }
}
