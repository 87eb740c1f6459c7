package com.talvora.syntheticafx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.geometry.Bounds;
import javafx.geometry.HPos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ComboBoxBase;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.VBox;
import javafx.scene.robot.Robot;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.Window;

import com.talvora.syntheticafx.skin.XTextFieldSkin;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Jobs 13-18: the action menu button and the fields with side nodes, clear and option buttons,
 * driven with real mouse clicks and key strokes.
 */
public class FieldsTest {

    private static Robot robot;
    private Stage stage;

    @BeforeAll
    public static void theme() {
        robot = FX.call(Robot::new);
        SyntheticaFX.init("com.talvora.syntheticafx.SyntheticaFXStandard");
    }

    @AfterEach
    public void close() {
        FX.run(() -> stage.hide());
    }

    /** Job 13: with menuEnabled false a click fires the action and opens no menu; with true it opens the menu. */
    @Test
    public void actionMenuButton() {
        AtomicInteger fired = new AtomicInteger();
        ActionMenuButton button = FX.call(() -> new ActionMenuButton("Go", null, new MenuItem("Item")));
        FX.run(() -> {
            button.setOnAction(e -> fired.incrementAndGet());
            button.setMenuEnabled(false);
        });
        show(button);
        click(button);
        FX.waitFor(() -> fired.get() == 1, 3000);
        FX.pause(200);
        FX.run(() -> {
            assertFalse(button.isShowing());
            assertFalse(menuShowing());
            button.setMenuEnabled(true);
        });
        click(button);
        FX.waitFor(FieldsTest::menuShowing, 3000);
        FX.run(() -> {
            assertTrue(button.isShowing());
            assertEquals(1, fired.get());
            button.hide();
        });
    }

    /**
     * Job 14: typed text goes in at the caret, the clear button shows once there is text, takes the
     * click and clears; Ctrl+Delete clears. A click in the text finds the character behind the
     * leading clear button.
     */
    @Test
    public void xTextFieldClearButton() {
        XTextField field = FX.call(XTextField::new);
        FX.run(() -> field.setClearable(true));
        show(field);
        Node clear = FX.call(() -> field.lookup(".clear-button"));
        FX.run(() -> assertFalse(clear.isManaged()));
        click(field);
        type(KeyCode.A, KeyCode.B);
        FX.waitFor(() -> "ab".equals(field.getText()) && clear.getOpacity() == 1, 3000);
        FX.run(() -> assertInside(clear, field));
        click(clear);
        FX.waitFor(() -> field.getText().isEmpty(), 3000);

        FX.run(() -> {
            // a value that comes back while the button fades out shows it again
            field.setText("MMMM");
            field.setText("");
            field.setText("MMMM");
            field.setClearButtonPosition(HPos.LEFT);
        });
        FX.pause(300);
        FX.waitFor(() -> clear.getOpacity() == 1, 3000);
        FX.run(() -> {
            Text text = (Text) field.lookup("Text");
            Bounds b = text.localToScreen(text.getLayoutBounds());
            // a quarter into the third character
            robot.mouseMove(b.getMinX() + b.getWidth() * 9 / 16, b.getCenterY());
            robot.mouseClick(MouseButton.PRIMARY);
        });
        FX.waitFor(() -> field.getCaretPosition() == 2, 3000);
        FX.run(() -> assertInside(clear, field));

        withRobot(r -> {
            r.keyPress(KeyCode.CONTROL);
            r.keyPress(KeyCode.DELETE);
            r.keyRelease(KeyCode.DELETE);
            r.keyRelease(KeyCode.CONTROL);
        });
        FX.waitFor(() -> field.getText().isEmpty(), 3000);

        // a skin set later (as CSS does) takes over the side nodes
        FX.run(() -> {
            field.setSkin(new XTextFieldSkin(field));
            assertSame(field, clear.getParent());
        });
    }

    /** Job 15: F4 opens and closes the option menu, Down opens it. */
    @Test
    public void optionTextFieldMenuKeys() {
        OptionTextField field = FX.call(OptionTextField::new);
        FX.run(() -> field.getMenuItems().add(new MenuItem("Item")));
        show(field);
        click(field);
        type(KeyCode.F4);
        FX.waitFor(() -> field.isMenuShowing() && menuShowing(), 3000);
        type(KeyCode.F4);
        FX.waitFor(() -> !field.isMenuShowing() && !menuShowing(), 3000);
        type(KeyCode.DOWN);
        FX.waitFor(() -> field.isMenuShowing() && menuShowing(), 3000);
        FX.run(field::hideMenu);
    }

    /** Job 16: in AUTO mode typing fires one action after the delay; clear() cancels it. */
    @Test
    public void searchFieldAutoMode() {
        AtomicInteger fired = new AtomicInteger();
        SearchField field = FX.call(SearchField::new);
        FX.run(() -> {
            field.setSearchMode(SearchField.SearchMode.AUTO);
            field.setSearchDelay(300);
            field.setOnAction(e -> fired.incrementAndGet());
        });
        show(field);
        click(field);
        type(KeyCode.A, KeyCode.B, KeyCode.C);
        FX.waitFor(() -> fired.get() == 1, 3000);
        FX.pause(600);
        FX.run(() -> {
            assertEquals("abc", field.getText());
            assertEquals(1, fired.get());
        });
        type(KeyCode.D);
        FX.run(field::clear);
        FX.pause(900);
        FX.run(() -> assertEquals(1, fired.get()));
    }

    /** Job 17: the clear buttons of a combo box and a date picker clear their values. */
    @Test
    public void comboBoxAndDatePickerClearButtons() {
        XComboBox<String> combo = FX.call(() -> new XComboBox<>(FXCollections.observableArrayList("a", "b")));
        XDatePicker picker = FX.call(() -> new XDatePicker(LocalDate.of(2024, 5, 17)));
        FX.run(() -> {
            combo.setEditable(true);
            combo.setValue("b");
            combo.setClearable(true);
            picker.setClearable(true);
        });
        show(combo, picker);
        for (Node control : new Node[] {combo, picker}) {
            Node clear = FX.call(() -> control.lookup(".clear-button"));
            FX.waitFor(() -> clear.isManaged() && clear.getOpacity() == 1, 3000);
            FX.run(() -> assertInside(clear, control));
            click(clear);
            FX.waitFor(() -> ((ComboBoxBase<?>) control).getValue() == null, 3000);
            FX.run(() -> assertFalse(((ComboBoxBase<?>) control).isShowing()));
            // the arrow button still opens the popup
            click(FX.call(() -> control.lookup(".arrow-button")));
            FX.waitFor(((ComboBoxBase<?>) control)::isShowing, 3000);
            FX.run(((ComboBoxBase<?>) control)::hide);
        }
    }

    /**
     * Job 18: a caller's box gets a clear button that clears its value and an option button with a
     * menu; made clearable before its nodes are set, it keeps the clear button.
     */
    @Test
    public void optionControlBox() {
        TextField text = FX.call(() -> new TextField("x"));
        OptionControlBox<TextField> box = FX.call(() -> new OptionControlBox<TextField>() {
            @Override
            public void clearValue() {
                text.clear();
            }

            @Override
            public ObservableValue<?> getProperty() {
                return text.textProperty();
            }
        });
        FX.run(() -> {
            box.setClearable(true);
            box.setNodes(text);
            box.getMenuItems().add(new MenuItem("Item"));
        });
        show(box);
        Node clear = FX.call(() -> box.lookup(".clear-button"));
        FX.run(() -> assertSame(box, clear.getParent()));
        click(clear);
        FX.waitFor(() -> text.getText().isEmpty() && !clear.isManaged(), 3000);
        click(FX.call(() -> box.lookup(".option-menu-button")));
        FX.waitFor(() -> box.isMenuShowing() && menuShowing(), 3000);
        FX.run(box::hideMenu);
    }

    private void show(Node... nodes) {
        FX.run(() -> {
            stage = new Stage();
            stage.setScene(new Scene(new VBox(10, nodes), 300, 200));
            stage.show();
            stage.toFront();
        });
        FX.pause(300);
    }

    private static void click(Node node) {
        withRobot(r -> {
            Bounds b = node.localToScreen(node.getLayoutBounds());
            r.mouseMove(b.getCenterX(), b.getCenterY());
            r.mouseClick(MouseButton.PRIMARY);
        });
    }

    private static void type(KeyCode... codes) {
        withRobot(r -> {
            for (KeyCode code : codes) {
                r.keyPress(code);
                r.keyRelease(code);
            }
        });
    }

    private static void withRobot(Consumer<Robot> steps) {
        FX.run(() -> steps.accept(robot));
        FX.pause(200);
    }

    /** The node is a child of the control and lies within its bounds. */
    private static void assertInside(Node node, Node control) {
        Bounds b = control.sceneToLocal(node.localToScene(node.getLayoutBounds()));
        assertTrue(control.getLayoutBounds().contains(b), b + " in " + control.getLayoutBounds());
        assertSame(control, node.getParent());
    }

    private static boolean menuShowing() {
        return Window.getWindows().stream().anyMatch(w -> w instanceof ContextMenu && w.isShowing());
    }
}
