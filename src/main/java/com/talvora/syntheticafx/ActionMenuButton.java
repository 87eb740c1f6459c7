/*
 * A MenuButton whose default skin and behavior are ActionMenuButtonSkin and
 * ActionMenuButtonBehavior, created together for this button, and which adds a menuEnabled flag as
 * a JavaFX property. The flag reads true until set, matching the initial value the property is
 * created with. The shorter constructors chain down to the full one, the three-argument form
 * passing a null items array.
 */
package com.talvora.syntheticafx;

import com.talvora.syntheticafx.behavior.ActionMenuButtonBehavior;
import com.talvora.syntheticafx.skin.ActionMenuButtonSkin;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.Node;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Skin;

public class ActionMenuButton extends MenuButton
{

  public ActionMenuButton()
  {
    this(null);
  }

  public ActionMenuButton(String text)
  {
    this(text, null);
  }

  public ActionMenuButton(String text, Node graphic)
  {
    this(text, graphic, null);
  }

  public ActionMenuButton(String text, Node graphic, MenuItem... items)
  {
    super(text, graphic, items);
  }

  @Override
  protected Skin<?> createDefaultSkin()
  {
    return new ActionMenuButtonSkin(this, new ActionMenuButtonBehavior(this));
  }

  private BooleanProperty menuEnabled;

  public final void setMenuEnabled(boolean value)
  {
    menuEnabledProperty().set(value);
  }

  public final boolean isMenuEnabled()
  {
    // Returns true without creating the property when it has never been accessed.
    return menuEnabled == null ? true : menuEnabled.get();
  }

  /**
   * Indicates that the menu of the MenuButton is currently enabled.
   * 
   * @return {@code BooleanProperty} that can be used for binding callbacks
   *         directly against the enabled state of the menu.
   */
  public final BooleanProperty menuEnabledProperty()
  {
    if (menuEnabled == null)
    {
      menuEnabled = new SimpleBooleanProperty(this, "menuEnabled", true);
    }
    return menuEnabled;
  }
}
