/*
 * Holds a command's display and state values in lazily created JavaFX properties and wires them
 * into buttons and menu items, so one instance drives every control bound to it. Binding makes the
 * instance the control's onAction handler, binds text, disable, mnemonic parsing, tooltip, graphic
 * and accelerator one way from the action, and binds selected and toggle group both ways; handle
 * then forwards events to the delegate handler. The action's observable properties map is copied
 * into each bound control and kept in sync by a per-control listener, while the control's own
 * entries are saved in oldProperties. Unbinding undoes these steps and restores the saved entries.
 */
package com.talvora.syntheticafx;

import java.util.HashMap;
import java.util.Map;

import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.MapChangeListener;
import javafx.collections.ObservableMap;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.CheckBox;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCombination;

/**
 * 实现{@link Action}自定义动作接口基类
 */
public class ActionBase implements Action
{
  // ========================================事件处理相关========================================
  private EventHandler<ActionEvent> handler;

  /**
   * A plain value kept for callers; nothing in this class reads it beyond getType.
   */
  private ActionType type;

  // ========================================显示文字相关========================================
  private StringProperty text;

  /**
   * Leaves handler and type null; the text property is still created because the main constructor
   * always calls setText, while the other properties wait for their first accessor call.
   */
  public ActionBase()
  {
    this(null, null, null);
  }

  public ActionBase(ActionType type)
  {
    this(null, type, null);
  }

  public ActionBase(String text)
  {
    this(null, null, text);
  }

  public ActionBase(ActionType type, String text)
  {
    this(null, type, text);
  }

  public ActionBase(EventHandler<ActionEvent> handler, String text)
  {
    this(handler, null, text);
  }

  public ActionBase(EventHandler<ActionEvent> handler, ActionType type, String text)
  {
    setHandler(handler);
    setType(type);
    setText(text);
  }

  /**
   * Invoked when a specific event of the type for which this handler is
   * registered happens.
   * 
   * @param event
   *          the event which occurred
   */
  @Override
  public void handle(ActionEvent event)
  {
    // Events are dropped when there is no delegate or the action is disabled; the disabled check
    // also covers direct calls to handle, not only clicks on controls whose disable is bound.
    EventHandler<ActionEvent> h = getHandler();
    if (h != null && !isDisable())
    {
      h.handle(event);
    }
  }

  @Override
  public void setHandler(EventHandler<ActionEvent> handler)
  {
    this.handler = handler;
  }

  @Override
  public EventHandler<ActionEvent> getHandler()
  {
    return handler;
  }

  @Override
  public ActionType getType()
  {
    return type;
  }

  @Override
  public void setType(ActionType type)
  {
    this.type = type;
  }

  @Override
  public void bindButton(ButtonBase b)
  {
    // -1 for both sizes reaches ImageView fitWidth and fitHeight, where values of zero or less
    // mean the image keeps its own size.
    bindButton(b, -1, -1);
  }

  @Override
  public void bindButton(ButtonBase b, int imageWidth, int imageHeight)
  {
    bindButton(b, imageWidth, imageHeight, true);
  }

  @Override
  public void bindButton(ButtonBase b, int imageWidth, int imageHeight, boolean showText)
  {
    bindButton(b, imageWidth, imageHeight, showText, true);
  }

  @Override
  public void bindButton(ButtonBase b, int imageWidth, int imageHeight, boolean showText, boolean bindGraphics)
  {
    // Setting this instance as onAction also marks the control as bound: unbindButton checks
    // onAction for null, and the properties listener checks it is still this instance.
    b.setOnAction(this);
    if (showText)
    {
      // A one-way binding, so the button's text can no longer be set directly until unbindButton
      // releases it.
      b.textProperty().bind(textProperty());
    }
    else
    {
      // Without showText the text is only cleared, not bound, so later changes to the action text
      // do not reach this button.
      b.setText(null);
    }

    b.disableProperty().bind(disableProperty());

    // Toggle is tested first because ToggleButton and RadioButton implement it; CheckBox does not,
    // so it gets only the selected binding. The bindings are two-way, so selecting one bound
    // control updates the action and, through it, every other bound control.
    if (b instanceof Toggle)
    {
      ((Toggle)b).selectedProperty().bindBidirectional(selectedProperty());
      ((Toggle)b).toggleGroupProperty().bindBidirectional(toggleGroupProperty());
      // Reads the field, not isToggle, so the flag is switched on only when no toggle property
      // exists yet; an earlier setToggle(false) is left as it is.
      if (toggle == null)
      {
        setToggle(true);
      }
    }
    else if (b instanceof CheckBox)
    {
      ((CheckBox)b).selectedProperty().bindBidirectional(selectedProperty());
    }

    b.mnemonicParsingProperty().bind(mnemonicParsingProperty());

    // Each button gets its own Tooltip, shown only while the tooltip text is non-null and
    // non-empty; for example setTooltipText("") makes the binding yield null so no empty tooltip
    // appears.
    b.tooltipProperty().bind(new ObjectBinding<Tooltip>()
    {
      private Tooltip tooltip = new Tooltip();

      {
        // Calling tooltipTextProperty here creates the field before the next line reads
        // tooltipText directly; swapping the two lines would bind to a null field.
        bind(tooltipTextProperty());
        tooltip.textProperty().bind(tooltipText);
      }

      @Override
      protected Tooltip computeValue()
      {
        String text = tooltipTextProperty().get();
        return text == null || text.isEmpty() ? null : tooltip;
      }
    });

    if (bindGraphics)
    {
      // A separate ImageView per control is needed because a JavaFX node can sit in the scene
      // graph only once; the binding yields null while the action has no image, so the control
      // then shows no graphic.
      b.graphicProperty().bind(new ObjectBinding<Node>()
      {
        private ImageView iv = new ImageView();

        {
          bind(imageProperty());
          iv.imageProperty().bind(ActionBase.this.imageProperty());
          // The fit sizes are fixed at bind time; changing them needs an unbind and a new bind.
          iv.setFitWidth(imageWidth);
          iv.setFitHeight(imageHeight);
        }

        @Override
        protected ImageView computeValue()
        {
          Image image = getImage();
          return image == null ? null : iv;
        }
      });
    }

    // Each control's original properties are kept under the control, for its own unbind.
    getOldProperties().put(b, new HashMap<>(b.getProperties()));
    // Action entries overwrite control entries with the same key.
    b.getProperties().putAll(getProperties());
    // unbindButton removes the listener; unbound some other way, it removes itself at the first
    // change after.
    MapChangeListener<Object, Object> listener = new MapChangeListener<Object, Object>()
    {
      @Override
      public void onChanged(MapChangeListener.Change<? extends Object, ? extends Object> change)
      {
        if (b.getOnAction() != ActionBase.this)
        {
          getProperties().removeListener(this);
          return;
        }
        // The control's map is replaced wholesale, so its own earlier entries disappear here until
        // unbind restores them. Example: control {a=1} and action {b=2} give {a=1, b=2} after
        // binding; adding c=3 to the action gives {b=2, c=3}; unbindButton restores {a=1}.
        b.getProperties().clear();
        b.getProperties().putAll(getProperties());
      }
    };
    propertiesListeners.put(b, listener);
    getProperties().addListener(listener);
  }

  @Override
  public void unbindButton(ButtonBase b)
  {
    // An unbound control has a null onAction and is left untouched, so a second unbind returns
    // here.
    if (b.getOnAction() == null)
    {
      return;
    }
    b.setOnAction(null);

    b.textProperty().unbind();

    b.disableProperty().unbind();

    // The group binding is removed before setToggleGroup(null); in the other order the null would
    // flow back through the two-way binding and clear the action's group for every other bound
    // control.
    if (b instanceof Toggle)
    {
      ((Toggle)b).toggleGroupProperty().unbindBidirectional(toggleGroupProperty());
      ((Toggle)b).setToggleGroup(null);
      ((Toggle)b).selectedProperty().unbindBidirectional(selectedProperty());
    }
    else if (b instanceof CheckBox)
    {
      ((CheckBox)b).selectedProperty().unbindBidirectional(selectedProperty());
    }

    b.mnemonicParsingProperty().unbind();

    b.tooltipProperty().unbind();

    b.graphicProperty().unbind();

    // Restores what was saved when this control was bound.
    b.getProperties().clear();
    // remove returns the map saved by bindButton and drops it from oldProperties.
    b.getProperties().putAll((Map<?, ?>)getOldProperties().remove(b));
    // Stops this control from receiving further changes to the action's properties.
    getProperties().removeListener(propertiesListeners.remove(b));
  }

  @Override
  public void bindMenuItem(MenuItem mi)
  {
    bindMenuItem(mi, -1, -1);
  }

  @Override
  public void bindMenuItem(MenuItem mi, int imageWidth, int imageHeight)
  {
    bindMenuItem(mi, imageWidth, imageHeight, true);
  }

  @Override
  public void bindMenuItem(MenuItem mi, int imageWidth, int imageHeight, boolean bindGraphics)
  {
    // Follows the same steps as bindButton, except that menu items also take the accelerator and
    // get no tooltip or showText option.
    mi.setOnAction(this);

    mi.textProperty().bind(textProperty());

    mi.disableProperty().bind(disableProperty());

    mi.acceleratorProperty().bind(acceleratorProperty());

    // RadioMenuItem is a Toggle; CheckMenuItem is not, so it only shares the selected state.
    if (mi instanceof Toggle)
    {
      ((Toggle)mi).selectedProperty().bindBidirectional(selectedProperty());
      ((Toggle)mi).toggleGroupProperty().bindBidirectional(toggleGroupProperty());
      if (toggle == null)
      {
        setToggle(true);
      }
    }
    else if (mi instanceof CheckMenuItem)
    {
      ((CheckMenuItem)mi).selectedProperty().bindBidirectional(selectedProperty());
    }

    mi.mnemonicParsingProperty().bind(mnemonicParsingProperty());

    if (bindGraphics)
    {
      mi.graphicProperty().bind(new ObjectBinding<Node>()
      {
        private ImageView iv = new ImageView();

        {
          bind(imageProperty());
          iv.imageProperty().bind(ActionBase.this.imageProperty());
          iv.setFitWidth(imageWidth);
          iv.setFitHeight(imageHeight);
        }

        @Override
        protected ImageView computeValue()
        {
          Image image = getImage();

          return image == null ? null : iv;
        }
      });
    }

    // Shares the saved-properties map with bindButton, keyed by the item.
    getOldProperties().put(mi, new HashMap<>(mi.getProperties()));
    mi.getProperties().putAll(getProperties());
    MapChangeListener<Object, Object> listener = new MapChangeListener<Object, Object>()
    {
      @Override
      public void onChanged(MapChangeListener.Change<? extends Object, ? extends Object> change)
      {
        if (mi.getOnAction() != ActionBase.this)
        {
          getProperties().removeListener(this);
          return;
        }
        mi.getProperties().clear();
        mi.getProperties().putAll(getProperties());
      }
    };
    propertiesListeners.put(mi, listener);
    getProperties().addListener(listener);
  }

  @Override
  public void unbindMenuItem(MenuItem mi)
  {
    if (mi.getOnAction() == null)
    {
      return;
    }

    mi.setOnAction(null);

    mi.textProperty().unbind();

    mi.disableProperty().unbind();

    mi.acceleratorProperty().unbind();

    // Same order as in unbindButton: the group is unbound before being set to null so the action's
    // group survives.
    if (mi instanceof Toggle)
    {
      ((Toggle)mi).toggleGroupProperty().unbindBidirectional(toggleGroupProperty());
      ((Toggle)mi).setToggleGroup(null);
      ((Toggle)mi).selectedProperty().unbindBidirectional(selectedProperty());
    }
    else if (mi instanceof CheckMenuItem)
    {
      ((CheckMenuItem)mi).selectedProperty().unbindBidirectional(selectedProperty());
    }

    mi.mnemonicParsingProperty().unbind();

    mi.graphicProperty().unbind();

    mi.getProperties().clear();
    mi.getProperties().putAll((Map<?, ?>)getOldProperties().remove(mi));
    getProperties().removeListener(propertiesListeners.remove(mi));
  }

  // ========================================显示文字相关========================================
  @Override
  public final String getText()
  {
    // Getters read the field and return a default without creating the property; here the default
    // is null.
    return text == null ? null : text.get();
  }

  @Override
  public final void setText(String value)
  {
    textProperty().set(value);
  }

  @Override
  public StringProperty textProperty()
  {
    if (text == null)
    {
      text = new SimpleStringProperty(this, "text");
    }
    return text;
  }

  // ========================================显示图像相关========================================
  private ObjectProperty<Image> image;

  /**
   * Returns the {@link Image} to use as the
   * {@link javafx.scene.control.ButtonBase#graphicProperty() graphic}.
   * 
   * @return the image
   */
  @Override
  public final Image getImage()
  {
    return image == null ? null : image.get();
  }

  /**
   * Sets the {@link Image} to use as the
   * {@link javafx.scene.control.ButtonBase#graphicProperty() graphic}.
   * 
   * @param value
   *          the image
   */
  @Override
  public final void setImage(Image value)
  {
    imageProperty().set(value);
  }

  @Override
  public ObjectProperty<Image> imageProperty()
  {
    if (image == null)
    {
      image = new SimpleObjectProperty<>(this, "image");
    }
    return image;
  }

  // ========================================是否禁用相关========================================
  private BooleanProperty disable;

  @Override
  public final boolean isDisable()
  {
    // Not disabled until a disable property exists and is set.
    return disable == null ? false : disable.get();
  }

  @Override
  public final void setDisable(boolean value)
  {
    disableProperty().set(value);
  }

  @Override
  public BooleanProperty disableProperty()
  {
    if (disable == null)
    {
      disable = new SimpleBooleanProperty(this, "disable");
    }
    return disable;
  }

  // ========================================是否选中相关========================================
  private BooleanProperty selected;

  public final boolean isSelected()
  {
    return selected == null ? false : selected.get();
  }

  public final void setSelected(boolean value)
  {
    selectedProperty().set(value);
  }

  public BooleanProperty selectedProperty()
  {
    if (selected == null)
    {
      selected = new SimpleBooleanProperty(this, "selected");
    }
    return selected;
  }

  // ========================================助记符相关========================================
  private BooleanProperty mnemonicParsing;

  /**
   * Gets the mnemonicParsing property.
   * 
   * @return true if mnemonic parsing should be enabled.
   */
  public final boolean isMnemonicParsing()
  {
    // Defaults to true, the same initial value the property is created with below, so the result
    // does not change when the property is first created.
    return mnemonicParsing == null ? true : mnemonicParsing.get();
  }

  /**
   * Sets the mnemonicParsing property.
   * 
   * @param value
   *          true if mnemonic parsing should be enabled.
   */
  public final void setMnemonicParsing(boolean value)
  {
    mnemonicParsingProperty().set(value);
  }

  public BooleanProperty mnemonicParsingProperty()
  {
    if (mnemonicParsing == null)
    {
      mnemonicParsing = new SimpleBooleanProperty(this, "mnemonicParsing", true);
    }
    return mnemonicParsing;
  }

  // ========================================提示信息相关========================================
  private StringProperty tooltipText;

  public final String getTooltipText()
  {
    return tooltipText == null ? null : tooltipText.get();
  }

  public final void setTooltipText(String text)
  {
    tooltipTextProperty().set(text);
  }

  public StringProperty tooltipTextProperty()
  {
    if (tooltipText == null)
    {
      tooltipText = new SimpleStringProperty(this, "tooltipText");
    }
    return tooltipText;
  }

  // ========================================切换相关========================================
  private BooleanProperty toggle;

  public final boolean isToggle()
  {
    // False until setToggle, or a bind of a Toggle control while no toggle property exists, sets
    // it.
    return toggle == null ? false : toggle.get();
  }

  public final void setToggle(boolean value)
  {
    toggleProperty().set(value);
  }

  public BooleanProperty toggleProperty()
  {
    if (toggle == null)
    {
      toggle = new SimpleBooleanProperty(this, "toggle");
    }
    return toggle;
  }

  // ========================================切换组相关========================================
  private ObjectProperty<ToggleGroup> toggleGroup;

  /**
   * Returns the toggle group to which this toggle belongs.
   */
  public final ToggleGroup getToggleGroup()
  {
    return toggleGroup == null ? null : toggleGroup.get();
  }

  /**
   * Adds this toggle to a group.
   * 
   * @param value
   *          the group to add this toggle to
   */
  public final void setToggleGroup(ToggleGroup value)
  {
    toggleGroupProperty().set(value);
  }

  public ObjectProperty<ToggleGroup> toggleGroupProperty()
  {
    if (toggleGroup == null)
    {
      toggleGroup = new SimpleObjectProperty<>(this, "toggleGroup");
    }
    return toggleGroup;
  }

  // ========================================快捷键相关========================================
  private ObjectProperty<KeyCombination> accelerator;

  public final KeyCombination getAccelerator()
  {
    return accelerator == null ? null : accelerator.get();
  }

  public final void setAccelerator(KeyCombination value)
  {
    acceleratorProperty().set(value);
  }

  /**
   * Unlike the other property accessors this one is final and cannot be overridden.
   */
  public final ObjectProperty<KeyCombination> acceleratorProperty()
  {
    if (accelerator == null)
    {
      accelerator = new SimpleObjectProperty<>(this, "accelerator");
    }
    return accelerator;
  }

  /**
   * Entries the action pushes into every bound control's own properties map.
   */
  private ObservableMap<Object, Object> properties;

  @Override
  public ObservableMap<Object, Object> getProperties()
  {
    if (properties == null)
    {
      properties = FXCollections.observableHashMap();
    }
    return properties;
  }

  /**
   * Values are HashMap snapshots of each control's properties taken at bind time, keyed by the
   * control.
   */
  private ObservableMap<Object, Object> oldProperties;

  /**
   * The listener that carries the action's properties to each bound control, removed on unbind.
   */
  private Map<Object, MapChangeListener<Object, Object>> propertiesListeners = new HashMap<>();

  /**
   * Holds each bound control's properties as they were before binding, keyed by the control, for
   * restoring on unbind.
   */
  private ObservableMap<Object, Object> getOldProperties()
  {
    if (oldProperties == null)
    {
      oldProperties = FXCollections.observableHashMap();
    }
    return oldProperties;
  }
}
