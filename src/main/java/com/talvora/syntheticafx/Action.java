/*
 * Describes a UI command that is itself the action-event handler for the buttons and menu items
 * bound to it. Text, image, disabled, selected, toggle group, mnemonic, tooltip and accelerator
 * state live once in the command as JavaFX properties and flow out to every bound control. A
 * control is attached with a bindButton or bindMenuItem overload and detached with the matching
 * unbind method. Events reach the delegate handler set through setHandler.
 */
package com.talvora.syntheticafx;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableMap;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.scene.input.KeyCombination;

/**
 * Action接口主要完成三个功能：
 * <ol>
 * <li>与窗体框架中的应用层对象相统一。当有新的菜单项、按钮、快捷键定义时，均可在Action接口的实现类中定义。</li>
 * <li>操作与视图分离。当有按钮和菜单项的显示文字改变时，无需更改事件处理方法。</li>
 * <li>操作的激活状态统一管理。激活和禁止按钮、菜单项等业务操作可以在Action接口的实现类中统一管理，无需在视图中设置。</li>
 * </ol>
 */
public interface Action extends EventHandler<ActionEvent>
{
  @Override
  public void handle(ActionEvent event);

  /**
   * 事件响应代理
   */
  public void setHandler(EventHandler<ActionEvent> handler);

  /**
   * 事件响应代理
   */
  public EventHandler<ActionEvent> getHandler();

  /**
   * A tag value; ActionMap is keyed by ActionType.
   */
  public void setType(ActionType type);

  public ActionType getType();

  public void bindButton(ButtonBase b);

  /**
   * The sizes are fit sizes for the image shown as the control's graphic; ActionBase passes -1 for
   * both from the shorter overloads.
   */
  public void bindButton(ButtonBase b, int imageWidth, int imageHeight);

  public void bindButton(ButtonBase b, int imageWidth, int imageHeight, boolean showText);

  /**
   * In ActionBase, showText false leaves the control with no text, and bindGraphics false leaves
   * the control's graphic as it is.
   */
  public void bindButton(ButtonBase b, int imageWidth, int imageHeight, boolean showText, boolean bindGraphics);

  public void unbindButton(ButtonBase b);

  public void bindMenuItem(MenuItem mi);

  public void bindMenuItem(MenuItem mi, int imageWidth, int imageHeight);

  public void bindMenuItem(MenuItem mi, int imageWidth, int imageHeight, boolean bindGraphics);

  public void unbindMenuItem(MenuItem mi);

  public String getText();

  public void setText(String text);

  public StringProperty textProperty();

  public Image getImage();

  public void setImage(Image image);

  public ObjectProperty<Image> imageProperty();

  public boolean isDisable();

  public void setDisable(boolean disable);

  public BooleanProperty disableProperty();

  public boolean isSelected();

  public void setSelected(boolean selected);

  public BooleanProperty selectedProperty();

  public boolean isMnemonicParsing();

  public void setMnemonicParsing(boolean mnemonicParsing);

  public BooleanProperty mnemonicParsingProperty();

  public String getTooltipText();

  public void setTooltipText(String text);

  public StringProperty tooltipTextProperty();

  public boolean isToggle();

  public void setToggle(boolean toggle);

  public BooleanProperty toggleProperty();

  public ToggleGroup getToggleGroup();

  public void setToggleGroup(ToggleGroup toggleGroup);

  public ObjectProperty<ToggleGroup> toggleGroupProperty();

  public KeyCombination getAccelerator();

  public void setAccelerator(KeyCombination accelerator);

  public ObjectProperty<KeyCombination> acceleratorProperty();

  /**
   * In ActionBase these entries are copied into each bound control's own properties map and kept
   * in step while it stays bound.
   */
  public ObservableMap<Object, Object> getProperties();
}
