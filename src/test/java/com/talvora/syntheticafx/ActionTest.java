/*
 * Tests of ActionBase bound to buttons, toggle buttons, check boxes and menu items. Each test
 * binds controls to an action and checks that the action's text, image, tooltip, accelerator,
 * disable state, properties and selection reach every bound control. It also checks that unbinding
 * detaches a control, gives back its own properties and lets it be garbage collected.
 */
package com.talvora.syntheticafx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.input.KeyCombination;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

/**
 * Job 12: actions bound to buttons and menu items.
 */
public class ActionTest {

    /** A button and a menu item bound to one action follow it; unbinding frees and restores them. */
    @Test
    public void buttonAndMenuItemFollowAction() {
        FX.run(() -> {
            AtomicInteger fired = new AtomicInteger();
            // The handler only counts firings, so the count shows how often the action ran; the
            // text keeps its underscore when it is copied to the controls.
            ActionBase action = new ActionBase(e -> fired.incrementAndGet(), "_Open");
            Button button = new Button("plain");
            // Each control starts with one property of its own, so the check after unbinding can
            // show that only the action's entries are removed.
            button.getProperties().put("own", 1);
            MenuItem item = new MenuItem("item");
            item.getProperties().put("mine", 2);
            Stage stage = new Stage();
            stage.setScene(new Scene(new VBox(new MenuBar(new Menu("File", null, item)), button)));
            stage.show();

            // The controls are bound before the setters below run, so those values must reach
            // controls that are already bound, not only be copied at bind time.
            action.bindButton(button);
            action.bindMenuItem(item);
            WritableImage image = new WritableImage(4, 4);
            action.setImage(image);
            action.setTooltipText("Opens");
            action.setAccelerator(KeyCombination.keyCombination("Shortcut+O"));
            action.getProperties().put("k", "v");

            assertEquals("_Open", button.getText());
            assertEquals("_Open", item.getText());
            assertSame(image, ((ImageView) button.getGraphic()).getImage());
            assertSame(image, ((ImageView) item.getGraphic()).getImage());
            assertEquals("Opens", button.getTooltip().getText());
            assertEquals(KeyCombination.keyCombination("Shortcut+O"), item.getAccelerator());
            assertEquals("v", button.getProperties().get("k"));
            assertEquals("v", item.getProperties().get("k"));
            // One firing from each control runs the one handler twice.
            button.fire();
            item.fire();
            assertEquals(2, fired.get());

            action.setDisable(true);
            assertTrue(button.isDisable());
            assertTrue(item.isDisable());
            // While the action is disabled, calling its handler directly does not run the counting
            // handler, so the count stays at 2.
            action.handle(null);
            assertEquals(2, fired.get());
            // An empty tooltip text leaves the button with no tooltip at all, and a null image
            // leaves it with no graphic.
            action.setTooltipText("");
            assertNull(button.getTooltip());
            action.setImage(null);
            assertNull(button.getGraphic());

            // unbinding one control restores its own properties, not the other's
            action.unbindButton(button);
            // The button is back to its single own entry: the copied "k" entry is gone, and
            // entries added to the action later no longer reach it, while the item that is still
            // bound gets them.
            assertEquals(Map.of("own", 1), button.getProperties());
            action.getProperties().put("k2", "v2");
            assertEquals(Map.of("own", 1), button.getProperties());
            assertEquals("v2", item.getProperties().get("k2"));
            // A JavaFX property that is still bound throws when it is set, so these setters
            // succeed only if unbinding released text and disable; the action handler must be gone
            // too.
            button.setText("free");
            button.setDisable(false);
            assertNull(button.getOnAction());

            action.unbindMenuItem(item);
            assertEquals(Map.of("mine", 2), item.getProperties());
            item.setAccelerator(null);
            item.setText("free");
            stage.hide();
        });
    }

    /** Unbound controls are no longer held by the action. */
    @Test
    public void unboundControlsAreReleased() throws Exception {
        ActionBase action = new ActionBase("Open");
        List<WeakReference<Object>> refs = FX.call(() -> {
            Button button = new Button();
            MenuItem item = new MenuItem();
            action.bindButton(button);
            action.bindMenuItem(item);
            action.unbindButton(button);
            action.unbindMenuItem(item);
            // Only weak references leave the lambda, so nothing in the test holds the controls
            // strongly.
            return List.of(new WeakReference<>(button), new WeakReference<>(item));
        });
        // Runs at most 20 rounds of collection with 50 ms pauses, and stops early once both
        // references are cleared.
        for (int i = 0; i < 20 && refs.stream().anyMatch(r -> r.get() != null); i++) {
            System.gc();
            Thread.sleep(50);
        }
        assertTrue(refs.stream().allMatch(r -> r.get() == null));
        // Keeps the action reachable until here, so cleared references show that the action let go
        // of the controls, not that it was collected along with them.
        Reference.reachabilityFence(action);
    }

    /** Toggle actions share a group through their controls; a check box shares selection. */
    @Test
    public void togglesShareSelectionAndGroup() {
        FX.run(() -> {
            ToggleGroup group = new ToggleGroup();
            ActionBase left = new ActionBase("Left");
            ActionBase right = new ActionBase("Right");
            left.setToggleGroup(group);
            right.setToggleGroup(group);
            ToggleButton leftButton = new ToggleButton("x");
            ToggleButton rightButton = new ToggleButton();
            RadioMenuItem rightItem = new RadioMenuItem();
            // A new action is not a toggle; binding a toggle control makes it one, as checked
            // after the binds.
            assertFalse(left.isToggle());
            // With these arguments the button's own text "x" is replaced by null, not by the
            // action's text.
            left.bindButton(leftButton, -1, -1, false);
            right.bindButton(rightButton);
            ActionBase bold = new ActionBase("Bold");
            CheckBox check = new CheckBox();
            bold.bindButton(check);

            assertTrue(left.isToggle());
            assertNull(leftButton.getText());
            assertSame(group, leftButton.getToggleGroup());
            leftButton.setSelected(true);
            assertTrue(left.isSelected());
            // Selecting through the action selects its button, and the shared group deselects the
            // other button and with it the other action.
            right.setSelected(true);
            assertTrue(rightButton.isSelected());
            assertFalse(leftButton.isSelected());
            assertFalse(left.isSelected());
            // A check box has no toggle group but still passes its selection to the action.
            check.setSelected(true);
            assertTrue(bold.isSelected());

            // Unbinding takes the button out of the group while the action keeps its group and
            // selection, so deselecting the freed button no longer changes the action.
            right.unbindButton(rightButton);
            assertNull(rightButton.getToggleGroup());
            assertSame(group, right.getToggleGroup());
            rightButton.setSelected(false);
            assertTrue(right.isSelected());
            // A newly bound radio menu item takes on the action's current selection and group.
            right.bindMenuItem(rightItem);
            assertTrue(rightItem.isSelected());
            assertSame(group, rightItem.getToggleGroup());
        });
    }
}
