/*
 * Checks the node search, ancestor, root pane, coordinate and snapshot helpers of FXUtilities, the
 * null rules of BooleanObjectBinding and how ResourceManager merges a bundle. The two FXUtilities
 * tests build their nodes and a Stage, so they run entirely inside FX.run on the FX thread. The
 * binding and resource tests touch no scene and run on the test thread.
 */
package com.talvora.syntheticafx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import com.talvora.syntheticafx.binding.BooleanObjectBinding;

import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Point2D;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TitledPane;
import javafx.scene.image.Image;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

/**
 * Job 22: FXUtilities, BooleanObjectBinding and ResourceManager.
 */
public class HelpersTest {

    /** Searches reach into container content, including tabs that are not selected. */
    @Test
    public void fxUtilitiesFindsNodesAndAncestors() {
        // An assertion that fails inside this block is an AssertionError, which FX.call rethrows
        // to the test thread as an Error, so the test still fails normally.
        FX.run(() -> {
            Label deep = new Label("deep");
            deep.setId("deep");
            Button target = new Button();
            target.getStyleClass().add("target");
            HBox row = new HBox(target);
            CheckBox check = new CheckBox();
            // Each searched node sits behind a different control's content: deep in the
            // ScrollPane, target in the second tab's row, check in the TitledPane.
            VBox root = new VBox(new ScrollPane(new VBox(deep)),
                    new TabPane(new Tab("1", new Pane()), new Tab("2", row)),
                    new TitledPane("t", new VBox(check)));
            root.setId("root");

            assertSame(target, FXUtilities.findNode(target, root));
            assertSame(check, FXUtilities.findNodeByClass(CheckBox.class, root));
            assertSame(target, FXUtilities.findNodeByStyleClass("target", root));
            assertSame(deep, FXUtilities.findNodeById("deep", root));
            // Null here, although root's id is "root", shows that the search covers root's
            // descendants and never matches root itself.
            assertNull(FXUtilities.findNodeById("root", root));
            // A node that is not in the tree gives null instead of an exception.
            assertNull(FXUtilities.findNode(new Label(), root));

            // Pane matches row, which is an HBox, so the class test accepts subclasses; row is
            // target's nearest such ancestor.
            assertSame(row, FXUtilities.getAncestorOfClass(target, Pane.class));
            // row is itself an HBox, yet the result is null, so the node passed in is never
            // counted as its own ancestor.
            assertNull(FXUtilities.getAncestorOfClass(row, HBox.class));
            // Wrapping row in outer gives target the ancestor chain row, then outer, for the
            // multi-class lookups below.
            VBox outer = new VBox(row);
            // With several classes, the nearest ancestor matching any of them wins: row matches
            // HBox before outer matches VBox.
            assertSame(row, FXUtilities.getAncestorOfClass(target, VBox.class, HBox.class));
            // row matches neither VBox nor TabPane, so the walk goes on to outer; with TabPane and
            // ScrollPane, nothing on the chain matches and the result is null.
            assertSame(outer, FXUtilities.getAncestorOfClass(target, VBox.class, TabPane.class));
            assertNull(FXUtilities.getAncestorOfClass(target, TabPane.class, ScrollPane.class));

            // The Stage only feeds the RootPane constructor and is never shown.
            Stage stage = new Stage();
            RootPane rootPane = new RootPane(stage, outer, true, false);
            assertSame(rootPane, FXUtilities.getRootPane(target));
            // Unlike findNodeById, getRootPane counts the node it is given, so a RootPane finds
            // itself; deep's chain holds no RootPane.
            assertSame(rootPane, FXUtilities.getRootPane(rootPane));
            assertNull(FXUtilities.getRootPane(deep));
        });
    }

    /** Points convert between two nodes' coordinates; nodeAsImage centres the node in the image. */
    @Test
    public void fxUtilitiesConvertsAndSnapshots() {
        FX.run(() -> {
            Region a = new Region();
            a.relocate(30, 40);
            Region b = new Region();
            b.relocate(10, 10);
            Pane inner = new Pane(a);
            inner.relocate(100, 0);
            Stage stage = new Stage();
            stage.setScene(new Scene(new Pane(inner, b), 300, 200));
            stage.show();
            // a is at (30, 40) inside inner at (100, 0), so a's point (5, 5) is scene point (135,
            // 45), which is (125, 35) relative to b at (10, 10).
            assertEquals(new Point2D(125, 35), FXUtilities.convertPointRelativeTo(a, b, new Point2D(5, 5)));
            assertEquals(125, FXUtilities.convertXRelativeTo(a, b, 5));
            // Going the other way, b's y of 5 is scene y 15, which is 15 - 40 = -25 in a's
            // coordinates.
            assertEquals(-25, FXUtilities.convertYRelativeTo(b, a, 5));
            stage.hide();

            Region red = new Region();
            red.setPrefSize(40, 20);
            red.setBackground(new Background(new BackgroundFill(Color.RED, null, null)));
            // Centring the 40 by 20 region in a 100 by 60 image places it at x 30 to 70 and y 20
            // to 40. The two points below fall inside that rectangle and the two after fall just
            // outside it.
            Image image = FXUtilities.nodeAsImage(red, 100, 60);
            assertEquals(100, image.getWidth());
            assertEquals(60, image.getHeight());
            assertEquals(Color.RED, image.getPixelReader().getColor(32, 22));
            assertEquals(Color.RED, image.getPixelReader().getColor(68, 38));
            assertEquals(Color.TRANSPARENT, image.getPixelReader().getColor(28, 18));
            assertEquals(Color.TRANSPARENT, image.getPixelReader().getColor(72, 42));
            // Passing -1 for both sizes yields an image at the node's own size, here its preferred
            // 40 by 20.
            Image own = FXUtilities.nodeAsImage(red, -1, -1);
            assertEquals(40, own.getWidth());
            assertEquals(20, own.getHeight());
        });
    }

    /** And/or give false while a side is null, not(null) is true, and the value follows its sources. */
    @Test
    public void booleanObjectBindingNullRules() {
        // a starts out null and b starts out true, so and, or and isEqualTo are false, while not
        // and and.not() are true.
        SimpleObjectProperty<Boolean> a = new SimpleObjectProperty<>();
        SimpleObjectProperty<Boolean> b = new SimpleObjectProperty<>(true);
        BooleanObjectBinding and = BooleanObjectBinding.and(a, b);
        BooleanObjectBinding or = BooleanObjectBinding.or(a, b);
        BooleanObjectBinding not = BooleanObjectBinding.not(a);
        BooleanObjectBinding notAnd = and.not();
        assertFalse(and.get());
        assertFalse(or.get());
        assertTrue(not.get());
        assertTrue(notAnd.get());
        assertFalse(BooleanObjectBinding.isEqualTo(a, b).get());

        a.set(true);
        assertTrue(and.get());
        assertTrue(or.get());
        assertFalse(not.get());
        assertFalse(notAnd.get());
        assertTrue(BooleanObjectBinding.isEqualTo(a, b).get());
        // With a true and b false, and gives false, or gives true and isNotEqualTo gives true.
        b.set(false);
        assertFalse(and.get());
        assertTrue(or.get());
        assertTrue(BooleanObjectBinding.isNotEqualTo(a, b).get());

        // After dispose the binding stops following its sources: b going back to true would make a
        // and b true, but and keeps its last value of false.
        and.dispose();
        b.set(true);
        assertFalse(and.get());
    }

    /** Bundle values are added, but entries already present keep their values. */
    @Test
    public void resourceManagerKeepsExistingEntries() {
        String bundle = "com/talvora/syntheticafx/resources/SyntheticaFXVersion";
        // Putting "major" before addBundle means the bundle meets an existing entry, and the
        // assertion below shows that entry wins.
        ResourceManager.put("major", "mine");
        ResourceManager.addBundle(bundle);
        assertEquals("mine", ResourceManager.get("major", null));
        // "minor" was never put, so its value must come from the bundle; it is compared with
        // ResourceBundle's own lookup, not a fixed string.
        assertEquals(ResourceBundle.getBundle(bundle).getString("minor"), ResourceManager.get("minor", null));
        assertEquals("none", ResourceManager.get("HelpersTest.missing", "none"));
        // Naming a bundle that does not exist ends in MissingResourceException, the same exception
        // ResourceBundle.getBundle throws.
        assertThrows(MissingResourceException.class, () -> ResourceManager.addBundle("com/talvora/none"));
    }
}
