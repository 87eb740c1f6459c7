/*
 * Tests that place a DecoratorPane or RootLayer over a text field shown in a Frame, then compare
 * the scene bounds of the owner, the decorator, the layer and its clip. The checks cover placement
 * set by property and by CSS, following the owner when it moves, visibility that follows tabs and
 * ancestors, and clipping to tab content and to split pane items.
 */
package com.talvora.syntheticafx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

/**
 * RootLayer and DecoratorPane over an owner inside a Frame's RootPane.
 */
class DecoratorPaneTest {

    /**
     * Layout bounds are turned into scene coordinates, so nodes under different parents can be
     * compared.
     */
    private static Bounds inScene(Node node) {
        return node.localToScene(node.getLayoutBounds());
    }

    /**
     * The assertions compare the decorator's center with a corner of the owner, so its size does
     * not enter them.
     */
    private static Region decorator() {
        Region decorator = new Region();
        decorator.setPrefSize(10, 10);
        return decorator;
    }

    private static Frame showFrame(Node content) {
        Frame frame = new Frame(null, "Decorated", content, 400, 300);
        frame.show();
        return frame;
    }

    @Test
    void decoratorSitsAtOwnersCornerAndFollowsIt() {
        TextField owner = FX.call(TextField::new);
        VBox box = new VBox(owner);
        Region decorator = decorator();
        FX.run(() -> {
            // 40 px of padding keeps the owner's corners away from the edge of the frame content.
            box.setPadding(new Insets(40));
            showFrame(box);
            DecoratorPane pane = DecoratorPane.install(owner, decorator);
            // TOP_RIGHT with an x offset of -3 puts the decorator's center 3 px left of the
            // owner's right edge and on its top edge, within 0.5 px.
            pane.setDecoratorPosition(Pos.TOP_RIGHT);
            pane.setDecoratorXOffset(-3);
        });
        FX.pause(100);
        FX.run(() -> {
            assertEquals(inScene(owner).getMaxX() - 3, inScene(decorator).getCenterX(), 0.5);
            assertEquals(inScene(owner).getMinY(), inScene(decorator).getCenterY(), 0.5);
            // Padding of 60 moves the owner down by 20 px, and the decorator's center must move to
            // the owner's new top.
            box.setPadding(new Insets(60));
        });
        FX.pause(100);
        FX.run(() -> assertEquals(inScene(owner).getMinY(), inScene(decorator).getCenterY(), 0.5));
    }

    @Test
    void cssPlacesTheDecorator() throws Exception {
        File css = File.createTempFile("decorator", ".css");
        // The stylesheet sets bottom-left with a y offset of 2, so the center lands on the owner's
        // left edge, 2 px below its bottom.
        Files.writeString(css.toPath(), ".decorator-pane { -sfx-decorator-position: bottom-left; -sfx-decorator-yoffset: 2; }\n");
        TextField owner = FX.call(TextField::new);
        VBox box = new VBox(owner);
        Region decorator = decorator();
        FX.run(() -> {
            box.setPadding(new Insets(40));
            showFrame(box).getScene().getStylesheets().add(css.toURI().toString());
            DecoratorPane.install(owner, decorator);
        });
        FX.pause(100);
        FX.run(() -> {
            assertEquals(inScene(owner).getMinX(), inScene(decorator).getCenterX(), 0.5);
            assertEquals(inScene(owner).getMaxY() + 2, inScene(decorator).getCenterY(), 0.5);
        });
    }

    @Test
    void layerIsHiddenWithItsTabAndClippedToTheTabContent() {
        TextField owner = FX.call(TextField::new);
        // The owner sits in the second tab while the first one is selected, so the installed layer
        // starts out hidden.
        Tab first = new Tab("first", new Region());
        Tab second = new Tab("second", new VBox(owner));
        TabPane tabs = FX.call(() -> new TabPane(first, second));
        RootLayer[] layer = new RootLayer[1];
        FX.run(() -> {
            showFrame(tabs);
            layer[0] = new RootLayer(owner);
            layer[0].getContent().getChildren().add(new Region());
            layer[0].install();
            assertFalse(layer[0].isVisible());
            tabs.getSelectionModel().select(second);
        });
        FX.pause(100);
        FX.run(() -> {
            assertTrue(layer[0].isVisible());
            // The layer's child gets exactly the owner's scene bounds.
            assertEquals(inScene(owner), inScene(layer[0].getContent().getChildren().get(0)));
            // The clip keeps the layer inside the tab content, below the tab headers.
            Bounds clip = layer[0].localToScene(layer[0].getClip().getBoundsInLocal());
            // The owner is the first child of the tab's VBox, so its top is the top of the tab
            // content and therefore the top of the clip.
            assertEquals(inScene(owner).getMinY(), clip.getMinY(), 0.5);
            tabs.getSelectionModel().select(first);
            assertFalse(layer[0].isVisible());
        });
    }

    @Test
    void layerFollowsTheVisibilityOfTheNewAncestorsAfterAnAncestorMoves() {
        TextField owner = FX.call(TextField::new);
        VBox inner = new VBox(owner);
        VBox first = new VBox(inner);
        VBox second = new VBox();
        FX.run(() -> {
            second.setVisible(false);
            showFrame(new VBox(first, second));
            RootLayer layer = new RootLayer(owner);
            layer.install();
            assertTrue(layer.getContent().isVisible());
            // Moving the owner's parent under the hidden box must hide the layer content at once,
            // and showing that box must show it again.
            second.getChildren().add(inner);
            assertFalse(layer.getContent().isVisible());
            second.setVisible(true);
            assertTrue(layer.getContent().isVisible());
        });
    }

    @Test
    void layerInASplitPaneItemIsClippedToTheItemAfterTheDividerMoves() {
        TextField owner = FX.call(TextField::new);
        VBox left = new VBox(owner);
        SplitPane split = FX.call(() -> new SplitPane(left, new Region()));
        RootLayer[] layer = new RootLayer[1];
        FX.run(() -> {
            showFrame(split);
            layer[0] = new RootLayer(owner);
            layer[0].install();
        });
        FX.pause(100);
        // Narrowing the left item to 20% must shrink the clip, whose right edge may pass the
        // item's right edge by at most 0.5 px; a failure prints both bounds.
        FX.run(() -> split.setDividerPositions(0.2));
        FX.pause(100);
        FX.run(() -> {
            Bounds clip = layer[0].localToScene(layer[0].getClip().getBoundsInLocal());
            assertTrue(clip.getMaxX() <= inScene(left).getMaxX() + 0.5, clip + " " + inScene(left));
        });
    }
}
