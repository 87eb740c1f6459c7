/*
 * Shows a TitledBorderPane and a CanvasPane in real stages after the standard theme is applied,
 * then checks laid-out positions, pseudo-class states and snapshot pixels. Each test builds and
 * shows its stage inside FX.call, then pauses or polls so that CSS and layout have run before it
 * reads geometry. Each test hides its own window at the end.
 */
package com.talvora.syntheticafx;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.css.PseudoClass;
import javafx.geometry.BoundingBox;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.SnapshotParameters;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.Label;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderImage;
import javafx.scene.layout.BorderRepeat;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Jobs 19 and 20: TitledBorderPane and CanvasPane.
 */
public class PanesTest {

    @BeforeAll
    public static void theme() {
        // The theme is applied on the FX thread once, before any test shows a stage.
        FX.run(() -> SyntheticaFX.init("com.talvora.syntheticafx.SyntheticaFXStandard"));
    }

    /** The title sits on the top border at titlePosition, set from CSS or code; a default pane is :center. */
    @Test
    public void titledBorderPaneTitlePosition() {
        TitledBorderPane pane = FX.call(() -> {
            TitledBorderPane p = new TitledBorderPane("Title", new Label("content"));
            // line from y 12 to 14, content from 38
            p.setStyle("-fx-border-color: black; -fx-border-width: 2; -fx-border-insets: 12; "
                    + "-fx-padding: 24; -sfx-title-position: bottom-right;");
            // The pane is shown inside the callable, so it is in a scene when FX.pause lets CSS
            // apply the inline style.
            show(p, 300, 200);
            return p;
        });
        // A short pause lets a pulse apply the style, including -sfx-title-position, and lay out
        // the title.
        FX.pause(100);
        FX.run(() -> {
            Node title = pane.lookup(".border-title");
            Bounds b = laidOut(title);
            assertEquals(Pos.BOTTOM_RIGHT, pane.getTitlePosition());
            assertTrue(pane.getPseudoClassStates().contains(PseudoClass.getPseudoClass("bottom")));
            // For bottom-right, the title's top sits on the line's inner edge at y 14, and its
            // right edge sits at 300 - 12 - 2 = 286, inside the right line.
            assertEquals(14, b.getMinY(), 1);
            assertEquals(286, b.getMaxX(), 1);
            assertTrue(pane.getContent().getBoundsInParent().getMinY() >= 38);

            pane.setTitlePosition(Pos.TOP_CENTER);
            // Calling layout() directly places the title at once, without waiting for a pulse.
            pane.layout();
            b = laidOut(title);
            assertTrue(pane.getPseudoClassStates().contains(PseudoClass.getPseudoClass("top")));
            assertFalse(pane.getPseudoClassStates().contains(PseudoClass.getPseudoClass("bottom")));
            // For top-center, the title's bottom rests on the line's outer edge at y 12, and its
            // centre is at 150, half the 300 width.
            assertEquals(12, b.getMaxY(), 1);
            assertEquals(150, (b.getMinX() + b.getMaxX()) / 2, 1);

            pane.setTitlePosition(Pos.CENTER_LEFT);
            pane.layout();
            b = laidOut(title);
            // For center-left, the title's vertical centre is 13, the middle of the 12 to 14 line,
            // and its left edge is 14, just inside the left line.
            assertEquals(13, (b.getMinY() + b.getMaxY()) / 2, 1);
            assertEquals(14, b.getMinX(), 1);

            pane.setTitle(null);
            assertFalse(title.isVisible());
            assertTrue(pane.getPseudoClassStates().contains(PseudoClass.getPseudoClass("titleless")));
            TitledBorderPane untitled = new TitledBorderPane();
            assertFalse(untitled.lookup(".border-title").isVisible());
            assertTrue(untitled.getPseudoClassStates().contains(PseudoClass.getPseudoClass("titleless")));
            assertTrue(untitled.getPseudoClassStates().contains(PseudoClass.getPseudoClass("center")));
            // a border of images alone lays out without placing the title
            untitled.setBorder(new Border(new BorderImage(new WritableImage(3, 3), BorderWidths.DEFAULT,
                    Insets.EMPTY, BorderWidths.DEFAULT, false, BorderRepeat.STRETCH, BorderRepeat.STRETCH)));
            untitled.layout();
            pane.getScene().getWindow().hide();
        });
    }

    /** The canvas fills the pane inside its insets; the handler draws on layout and redraw. */
    @Test
    public void canvasPaneDrawsAtItsSize() {
        List<double[]> calls = new CopyOnWriteArrayList<>();
        // offset is a one-element array so that the handler, which captures it, sees the value
        // changed later to 20.
        double[] offset = {0};
        CanvasPane pane = FX.call(() -> {
            CanvasPane p = new CanvasPane((source, gc, x, y, w, h) -> {
                calls.add(new double[] {x, y, w, h});
                gc.setFill(Color.RED);
                gc.fillRect(offset[0], 0, 10, 10);
            });
            p.setPadding(new Insets(5));
            // The 300 by 200 StackPane is capped at 200 by 100; taking 5 of padding off each side
            // leaves a 190 by 90 canvas placed at (5, 5).
            p.setMaxSize(200, 100);
            show(new StackPane(p), 300, 200);
            return p;
        });
        // The first draw happens during layout after the stage shows, so the test polls for it
        // instead of reading at once.
        FX.waitFor(() -> !calls.isEmpty(), 5000);
        FX.run(() -> {
            Canvas canvas = pane.getCanvas();
            // The handler gets x and y of 0, so its numbers are in canvas coordinates, not the
            // pane's padded ones.
            assertArrayEquals(new double[] {0, 0, 190, 90}, calls.get(calls.size() - 1));
            assertEquals(190, canvas.getWidth());
            assertEquals(90, canvas.getHeight());
            assertEquals(5, canvas.getLayoutX());
            assertEquals(5, canvas.getLayoutY());
            assertEquals(Color.RED, pixel(canvas, 5, 5));
            // Shrinking to 150 by 80 should give a 140 by 70 canvas, so the wait below keys on a
            // recorded width of 140.
            pane.setMaxSize(150, 80);
        });
        FX.waitFor(() -> calls.get(calls.size() - 1)[2] == 140, 5000);
        FX.run(() -> {
            Canvas canvas = pane.getCanvas();
            assertEquals(70, canvas.getHeight());
            int n = calls.size();
            offset[0] = 20;
            pane.setAutoClear(false);
            pane.redraw();
            // redraw() calls the handler right away, exactly once, with the current canvas size.
            assertEquals(n + 1, calls.size());
            assertArrayEquals(new double[] {0, 0, 140, 70}, calls.get(n));
            assertEquals(Color.RED, pixel(canvas, 5, 5));
            // With autoClear off, the earlier square at x 0 to 10 stays and the new one at x 20 to
            // 30 is added, so both pixels are red.
            assertEquals(Color.RED, pixel(canvas, 25, 5));
            pane.setAutoClear(true);
            pane.redraw();
            // With autoClear on, the canvas is cleared before drawing, so only the square at x 20
            // remains.
            assertEquals(Color.TRANSPARENT, pixel(canvas, 5, 5));
            assertEquals(Color.RED, pixel(canvas, 25, 5));
            pane.getScene().getWindow().hide();
        });
    }

    /** Layout position and size, leaving out the theme's translation of the title. */
    private static Bounds laidOut(Node n) {
        return new BoundingBox(n.getLayoutX(), n.getLayoutY(), n.getLayoutBounds().getWidth(),
                n.getLayoutBounds().getHeight());
    }

    private static Color pixel(Canvas canvas, int x, int y) {
        SnapshotParameters params = new SnapshotParameters();
        // A transparent fill lets cleared pixels read as TRANSPARENT instead of the default white
        // snapshot background.
        params.setFill(Color.TRANSPARENT);
        return canvas.snapshot(params, null).getPixelReader().getColor(x, y);
    }

    private static void show(javafx.scene.Parent root, double w, double h) {
        Stage stage = new Stage();
        stage.setScene(new Scene(root, w, h));
        stage.show();
    }
}
