/*
 * Keeps a single Canvas as the pane's only child, sized to the area inside the pane's insets, and
 * paints it through a pluggable DrawHandler. layoutChildren resizes the canvas and repaints only
 * when the whole-pixel size changes; redraw repaints at the current size on request. Each paint
 * clears the canvas first unless autoClear is off.
 */
package com.talvora.syntheticafx;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.layout.Pane;

public class CanvasPane extends Pane
{
  private ObjectProperty<Canvas> canvas;

  private ObjectProperty<DrawHandler<CanvasPane>> drawHandler;

  private BooleanProperty autoClear;

  public CanvasPane()
  {
    this(null, null, null);
  }

  public CanvasPane(Canvas canvas)
  {
    this(canvas, null, null);
  }

  public CanvasPane(DrawHandler<CanvasPane> drawHandler)
  {
    this(null, drawHandler, null);
  }

  public CanvasPane(DrawHandler<CanvasPane> drawHandler, Boolean autoClear)
  {
    this(null, drawHandler, autoClear);
  }

  /**
   * A null canvas is replaced by a new empty one; a null drawHandler or autoClear leaves that
   * property uncreated, so the defaults of no handler and auto-clear on apply.
   */
  public CanvasPane(Canvas canvas, DrawHandler<CanvasPane> drawHandler, Boolean autoClear)
  {
    getStyleClass().setAll("canvas-pane");
    if (canvas == null)
    {
      canvas = new Canvas();
    }
    setCanvas(canvas);
    if (drawHandler != null)
    {
      setDrawHandler(drawHandler);
    }
    if (autoClear != null)
    {
      setAutoClear(autoClear);
    }
  }

  public final void setCanvas(Canvas value)
  {
    canvasProperty().set(value);
  }

  public final Canvas getCanvas()
  {
    return canvas == null ? null : canvas.get();
  }

  public final ObjectProperty<Canvas> canvasProperty()
  {
    if (canvas == null)
    {
      canvas = new SimpleObjectProperty<Canvas>(this, "canvas")
      {
        @Override
        protected void invalidated()
        {
          // Replaces all children, so the pane shows only the current canvas.
          getChildren().setAll(getCanvas());
        }
      };
    }
    return canvas;
  }

  public final void setDrawHandler(DrawHandler<CanvasPane> value)
  {
    drawHandlerProperty().set(value);
  }

  public final DrawHandler<CanvasPane> getDrawHandler()
  {
    return drawHandler == null ? null : drawHandlerProperty().get();
  }

  public final ObjectProperty<DrawHandler<CanvasPane>> drawHandlerProperty()
  {
    if (drawHandler == null)
    {
      drawHandler = new SimpleObjectProperty<>(this, "drawHandler");
    }
    return drawHandler;
  }

  public final void setAutoClear(boolean value)
  {
    autoClearProperty().set(value);
  }

  public final boolean isAutoClear()
  {
    return autoClear == null ? true : autoClear.get();
  }

  public BooleanProperty autoClearProperty()
  {
    if (autoClear == null)
    {
      autoClear = new SimpleBooleanProperty(this, "autoClear", true);
    }
    return autoClear;
  }

  @Override
  protected void layoutChildren()
  {
    Canvas canvas = getCanvas();
    // Insets and size are truncated to whole pixels. Example: width 100.6 with left and right
    // insets of 2.5 gives 100 - 2 - 2 = 96 as the canvas width.
    int top = (int)snappedTopInset();
    int right = (int)snappedRightInset();
    int bottom = (int)snappedBottomInset();
    int left = (int)snappedLeftInset();
    int w = (int)getWidth() - left - right;
    int h = (int)getHeight() - top - bottom;
    canvas.setLayoutX(left);
    canvas.setLayoutY(top);

    // Repainting only on a size change keeps layout passes that leave the size alone from
    // redrawing; other content changes need a call to redraw.
    if (w != canvas.getWidth() || h != canvas.getHeight())
    {
      canvas.setWidth(w);
      canvas.setHeight(h);
      draw(canvas.getGraphicsContext2D(), w, h);
    }
  }

  public void redraw()
  {
    Canvas canvas = getCanvas();
    // Uses the size set by the last layout, truncated to int.
    draw(canvas.getGraphicsContext2D(), (int)canvas.getWidth(), (int)canvas.getHeight());
  }

  /**
   * Override point for subclasses; the handler gets origin 0,0 and the full canvas size, after an
   * optional clear of that same area.
   */
  protected void draw(GraphicsContext gc, int w, int h)
  {
    if (isAutoClear())
    {
      gc.clearRect(0, 0, w, h);
    }
    DrawHandler<CanvasPane> dh = getDrawHandler();
    if (dh != null)
    {
      dh.draw(this, gc, 0, 0, w, h);
    }
  }
}
