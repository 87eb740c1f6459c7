/*
 * Checks that each of two themes gives the standard controls the expected skin classes and reports
 * versions matching its resource bundles, then checks focus regions, tab pseudo-classes and basic
 * input under the standard theme. Every test initialises a theme and calls showControls(), which
 * fills the shared controls map, tabPane and stage afresh, and each test hides the stage when
 * done. The Order annotations fix the sequence, and the last two tests initialise the standard
 * theme themselves after the Modena test has run.
 */
package com.talvora.syntheticafx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ResourceBundle;

import com.talvora.product.Version;

import javafx.css.PseudoClass;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Control;
import javafx.scene.control.MenuButton;
import javafx.scene.control.PasswordField;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Slider;
import javafx.scene.control.Spinner;
import javafx.scene.control.SplitMenuButton;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.VBox;
import javafx.scene.robot.Robot;
import javafx.stage.Stage;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Job 1: themes install CSS that gives the standard controls the library's skins.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class ThemeTest {

    /**
     * Package prefix of the expected skins; a map value such as "ButtonSkin" is appended to it to
     * form the full class name.
     */
    private static final String SKINS = "com.talvora.syntheticafx.skin.";

    private Stage stage;
    /**
     * Maps each shown control to its expected skin's simple name; insertion order fixes the VBox
     * order and makes the Button the first key. PasswordField shares TextFieldSkin with TextField.
     */
    private final Map<Control, String> controls = new LinkedHashMap<>();
    private TabPane tabPane;

    @Test
    @Order(1)
    public void standardTheme() {
        checkTheme("com.talvora.syntheticafx.SyntheticaFXStandard", "SyntheticaFXStandard", "SyntheticaFX Standard Theme");
    }

    @Test
    @Order(2)
    public void modenaTheme() {
        checkTheme("com.talvora.syntheticafx.SyntheticaFXModena", "SyntheticaFXModena", "SyntheticaFX Modena Theme");
    }

    /** The skins keep a "focus" region while focused and mark tab headers and the content side. */
    @Test
    @Order(3)
    public void skinFocusAndTabStates() {
        FX.run(() -> SyntheticaFX.init("com.talvora.syntheticafx.SyntheticaFXStandard"));
        showControls();
        for (Control c : controls.keySet()) {
            // These three are left out of the focus-region check.
            if (c instanceof Spinner || c instanceof TabPane || c instanceof XTextField) {
                continue;
            }
            FX.run(c::requestFocus);
            FX.waitFor(() -> focusRegion(c) != null, 5000);
            FX.run(() -> {
                Node focus = focusRegion(c);
                // The focus region must cover the whole control, within half a pixel each way.
                assertEquals(c.getWidth(), focus.getLayoutBounds().getWidth(), 0.5, c.toString());
                assertEquals(c.getHeight(), focus.getLayoutBounds().getHeight(), 0.5, c.toString());
            });
        }
        // Moving focus to the Button must remove the region from every other control; skip(1)
        // leaves out the Button itself.
        FX.run(() -> controls.keySet().iterator().next().requestFocus());
        FX.waitFor(() -> controls.keySet().stream().skip(1).allMatch(c -> focusRegion(c) == null), 5000);

        FX.run(() -> {
            Node[] headers = tabPane.lookupAll(".tab").toArray(new Node[0]);
            assertEquals(3, headers.length);
            assertTrue(headers[0].getPseudoClassStates().contains(PseudoClass.getPseudoClass("first")));
            assertTrue(headers[1].getPseudoClassStates().contains(PseudoClass.getPseudoClass("middle")));
            assertTrue(headers[2].getPseudoClassStates().contains(PseudoClass.getPseudoClass("last")));
            // remove(1, 3) drops B and C, the end being exclusive, so A is left alone and must
            // carry "single".
            tabPane.getTabs().remove(1, 3);
            assertTrue(tabPane.lookup(".tab").getPseudoClassStates().contains(PseudoClass.getPseudoClass("single")));
            tabPane.getTabs().add(new Tab("D", new VBox()));
            // Index 1 is the new tab D; its content's parent must carry "top", the side the tabs
            // are on, and not "left".
            tabPane.getSelectionModel().select(1);
            Node content = tabPane.getTabs().get(1).getContent().getParent();
            assertTrue(content.getPseudoClassStates().contains(PseudoClass.getPseudoClass("top")));
            assertFalse(content.getPseudoClassStates().contains(PseudoClass.getPseudoClass("left")));
            stage.hide();
        });
    }

    /** Under a theme, typed keys reach a text field once and the spinner's arrows take clicks. */
    @Test
    @Order(4)
    public void themedFieldAndSpinnerTakeInput() {
        FX.run(() -> SyntheticaFX.init("com.talvora.syntheticafx.SyntheticaFXStandard"));
        showControls();
        Robot robot = FX.call(Robot::new);
        // Exact class equality excludes TextField subclasses such as PasswordField.
        Control field = controls.keySet().stream().filter(c -> c.getClass() == TextField.class).findFirst().get();
        Spinner<?> spinner = (Spinner<?>) controls.keySet().stream().filter(c -> c instanceof Spinner).findFirst().get();
        FX.run(() -> {
            ((TextField) field).clear();
            // The field is cleared first, so a single A key typed without shift must leave exactly
            // "a", proving the key arrived once.
            field.requestFocus();
            robot.keyType(KeyCode.A);
            // Screen bounds of the increment arrow; the robot clicks at their centre.
            Bounds b = spinner.lookup(".increment-arrow-button").localToScreen(
                    spinner.lookup(".increment-arrow-button").getLayoutBounds());
            robot.mouseMove(b.getCenterX(), b.getCenterY());
            robot.mouseClick(MouseButton.PRIMARY);
        });
        FX.pause(200);
        FX.run(() -> {
            assertEquals("a", ((TextField) field).getText());
            // The spinner starts at 5 with the default step of 1, so one click gives 6.
            assertEquals(6, spinner.getValue());
            stage.hide();
        });
    }

    /**
     * Compares every control's skin class name against SKINS plus its map value, then checks both
     * version objects and that toString ends with "[name, id V<theme version>, SyntheticaFX
     * V<library version>]".
     */
    private void checkTheme(String className, String id, String name) {
        SyntheticaFX theme = FX.call(() -> SyntheticaFX.init(className));
        showControls();
        FX.run(() -> {
            for (Map.Entry<Control, String> e : controls.entrySet()) {
                assertEquals(SKINS + e.getValue(), e.getKey().getSkin().getClass().getName());
            }
            stage.hide();
        });

        assertVersion(id + "Version", theme.getVersion());
        assertVersion("SyntheticaFXVersion", SyntheticaFX.getSyntheticaFXVersion());
        assertTrue(theme.toString().endsWith(" [" + name + ", " + id + " V" + theme.getVersion()
                + ", SyntheticaFX V" + SyntheticaFX.getSyntheticaFXVersion() + "]"), theme.toString());
    }

    /**
     * Rebuilds the expected text from the bundle's major, minor, revision and build keys as
     * "major.minor.revision Build build", and checks the build number separately as an int;
     * parseInt throws on a non-numeric build value.
     */
    private static void assertVersion(String bundle, Version v) {
        ResourceBundle rb = ResourceBundle.getBundle("com/talvora/syntheticafx/resources/" + bundle);
        assertEquals(rb.getString("major") + "." + rb.getString("minor") + "." + rb.getString("revision")
                + " Build " + rb.getString("build"), v.toString());
        assertEquals(Integer.parseInt(rb.getString("build")), v.getBuild());
    }

    /**
     * Searches only direct children, not the whole subtree, and returns null when none has the
     * "focus" style class.
     */
    private static Node focusRegion(Control c) {
        return c.getChildrenUnmodifiable().stream().filter(n -> n.getStyleClass().contains("focus"))
                .findFirst().orElse(null);
    }

    /**
     * Clears the map and creates new controls and a new stage on each call, so tests never share
     * control instances; the VBox spaces them 4 pixels apart.
     */
    private void showControls() {
        FX.run(() -> {
            controls.clear();
            controls.put(new Button("Button"), "ButtonSkin");
            controls.put(new ToggleButton("Toggle"), "ToggleButtonSkin");
            controls.put(new CheckBox("Check"), "CheckBoxSkin");
            controls.put(new RadioButton("Radio"), "RadioButtonSkin");
            controls.put(new TextField("text"), "TextFieldSkin");
            controls.put(new PasswordField(), "TextFieldSkin");
            controls.put(new TextArea("area"), "TextAreaSkin");
            controls.put(new Slider(), "SliderSkin");
            controls.put(new Spinner<Integer>(0, 10, 5), "SpinnerSkin");
            controls.put(new ChoiceBox<String>(), "ChoiceBoxSkin");
            controls.put(new ComboBox<String>(), "ComboBoxListViewSkin");
            controls.put(new MenuButton("Menu"), "MenuButtonSkin");
            controls.put(new SplitMenuButton(), "SplitMenuButtonSkin");
            tabPane = new TabPane(new Tab("A", new VBox()), new Tab("B", new VBox()), new Tab("C", new VBox()));
            controls.put(tabPane, "TabPaneSkin");
            controls.put(new XTextField(), "XTextFieldSkin");
            VBox box = new VBox(4);
            box.getChildren().addAll(controls.keySet());
            stage = new Stage();
            stage.setScene(new Scene(box));
            stage.show();
        });
        FX.pause(100);
    }
}
