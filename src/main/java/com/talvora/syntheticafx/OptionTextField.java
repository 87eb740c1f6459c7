package com.talvora.syntheticafx;

import com.talvora.syntheticafx.behavior.OptionTextFieldBehavior;
import com.talvora.syntheticafx.skin.OptionTextFieldSkin;
import javafx.css.converter.EnumConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.css.CssMetaData;
import javafx.css.Styleable;
import javafx.css.StyleableObjectProperty;
import javafx.geometry.HPos;
import javafx.scene.Node;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Skin;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;

/**
 * An extended XTextField with an option menu button.
 */
public class OptionTextField extends XTextField implements OptionControl {

    private ActionMenuButton optionButton;
    private BooleanProperty optionButtonVisible;
    private ObjectProperty<HPos> optionButtonPosition;

    ////////////////////////////////////////////////////////////////////////////
    //
    // Constructors
    //
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Constructs a OptionTextField with an empty text string and a styleClass
     * identical to itself.
     */
    public OptionTextField() {

        this("");

    }

    /**
     * Constructs a OptionTextField with the provided text string and a
     * styleClass identical to itself.
     * 
     * @param text the initial text
     */
    public OptionTextField(String text) {

        super(text);

        getStyleClass().add("option-text-field");

        registerShortcut(new KeyCodeCombination(KeyCode.F4), "togglePopup");
        registerShortcut(new KeyCodeCombination(KeyCode.F4, KeyCombination.CONTROL_DOWN), "togglePopup");
        registerShortcut(new KeyCodeCombination(KeyCode.UP, KeyCombination.CONTROL_DOWN), "togglePopup");
        registerShortcut(new KeyCodeCombination(KeyCode.DOWN, KeyCombination.CONTROL_DOWN), "togglePopup");

        registerShortcut(new KeyCodeCombination(KeyCode.DOWN), "openPopup");

        // The default position is read before optionButtonPosition exists, so this is always LEFT
        // unless a subclass overrides; later changes are handled by the property's invalidated().
        if (getOptionButtonPosition() == HPos.RIGHT) {

            addTrailingNode(getOptionButton());

        } else {

            addLeadingNode(getOptionButton());

        }

        // Calling menuEnabledProperty() here also creates the option button, so the button exists
        // before any menu call.
        menuEnabledProperty().addListener(
                (ChangeListener) (ObservableValue observable, Object oldValue, Object newValue) -> {

                    // setAll replaces every style class on the button, dropping any class added to
                    // it elsewhere, so it carries only one of the two names.
                    getOptionButton().getStyleClass().setAll((Boolean) newValue ? "option-menu-button" : "option-button");

        });

    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // XTextField overrides
    //
    ////////////////////////////////////////////////////////////////////////////

    @Override
    protected void callAction(String name) {

        // The base action runs first; the menu handling below only adds to it and never replaces
        // it.
        super.callAction(name);

        if (isMenuEnabled()) {

            // Open and close act only when they would change state, so a repeated DOWN while the
            // menu is open does nothing.
            if ("openPopup".equals(name) && !isMenuShowing()) {

                showMenu();

            } else if ("closePopup".equals(name) && isMenuShowing()) {

                hideMenu();

            } else if ("togglePopup".equals(name)) {

                if (isMenuShowing()) {

                    hideMenu();

                } else {

                    showMenu();

                }

            }

        }

    }

    /**
     * The skin and behavior are created as a pair for this control on each call.
     */
    @Override
    protected Skin<?> createDefaultSkin() {

        return new OptionTextFieldSkin(this, new OptionTextFieldBehavior(this));

    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // OptionControl implementation
    //
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Display the menu.
     */
    @Override
    public void showMenu() {

        // With the menu disabled, show and hide are no-ops rather than errors.
        if(isMenuEnabled())
            getOptionButton().show();
    }

    /**
     * Hide the menu.
     */
    @Override
    public void hideMenu() {

        if(isMenuEnabled())
            getOptionButton().hide();
    }

    /**
     * Returns true if the menu is being displayed.
     * 
     * @return true if the menu is being displayed.
     */
    @Override
    public boolean isMenuShowing() {

        return menuShowingProperty().get();

    }

    /**
     * Returns the boolean property representing the visibility of the menu.
     * 
     * @return ReadOnlyBooleanProperty
     */
    @Override
    public ReadOnlyBooleanProperty menuShowingProperty() {

        return getOptionButton().showingProperty();

    }

    /**
     * Returns the MenuItems available in the menu.
     * 
     * @return the menu items
     */
    @Override
    public ObservableList<MenuItem> getMenuItems() {

        return getOptionButton().getItems();

    }

    /**
     * Returns the ActionMenuButton used to implement the menu.
     * 
     * @return ActionMenuButton
     */
    protected ActionMenuButton getOptionButton() {

        // The button is created on first use and kept, so every property that delegates to it
        // shares one instance; subclasses may supply a different one via createOptionButton().
        if (optionButton == null) {

            optionButton = createOptionButton();

        }

        return optionButton;

    }

    /**
     * Creates the ActionMenuButton used to implement the menu.
     * 
     * @return ActionMenuButton
     */
    protected ActionMenuButton createOptionButton() {

        return new OptionButton(this);

    }


    /**
     * The clear and option buttons are always kept when removable nodes are filtered, so they
     * survive calls that clear decorations.
     */
    @Override
    protected Predicate<Node> isRemovableNode() {

        final Node clearButton = getClearButton();
        final Node optionButton = getOptionButton();

        Predicate<Node> filter = new Predicate<Node>() {

            @Override
            public boolean test(Node n) {

                if (n == clearButton || n == optionButton) {

                    return false;

                } else {

                    return true;

                }
            }

        };

        return filter;

    }
    
    /**
     * Enables/disables the  menu.
     * 
     * @param value true to enable the menu
     */
    @Override
    final public void setMenuEnabled(boolean value) {
        // Menu enablement is stored on the option button, not on this control, so calling this
        // creates the button.
        getOptionButton().setMenuEnabled(value);
    }

    /**
     * Returns true if the option menu is enabled.
     * 
     * @return true if the option menu is enabled
     */
    @Override
    final public boolean isMenuEnabled() {
        return getOptionButton().isMenuEnabled();
    }

    /**
     * Returns the menuEnabled property.
     * 
     * @return the menuEnabled property
     */
    @Override
    public final BooleanProperty menuEnabledProperty() {
        return getOptionButton().menuEnabledProperty();
    }

    /**
     * Sets the visibility of the option button.
     * 
     * @param value true to show the option button
     */
    @Override
    final public void setOptionButtonVisible(boolean value) {
        optionButtonVisibleProperty().set(value);
    }

    /**
     * Returns true if the option button is visible.
     * 
     * @return true if the option button is visible
     */
    @Override
    final public boolean isOptionButtonVisible() {
        // Returns the default of true without creating the property, so reading visibility never
        // allocates it.
        return optionButtonVisible == null ? true : optionButtonVisible.get();
    }

    /**
     * Returns the optionButtonVisible property.
     * 
     * @return the optionButtonVisible property
     */
    @Override
    final public BooleanProperty optionButtonVisibleProperty() {

        if (optionButtonVisible == null) {

            // Visibility and managed state change together so a hidden button also gives up its
            // layout space.
            optionButtonVisible = new SimpleBooleanProperty(this, "optionButtonVisible", true) {

                @Override
                protected void invalidated() {
                    ButtonBase button = getOptionButton();
                    boolean visible = get();
                    button.setVisible(visible);
                    button.setManaged(visible);
                    requestLayout();
                }

            };

        }

        return optionButtonVisible;

    }

    /**
     * Returns the String used to represent the tooltip text of the option 
     * button.
     * 
     * @return String 
     */
    @Override
    final public String getOptionButtonTooltipText() {
        // This cast assumes createOptionButton() returns an OptionButton; a subclass returning
        // another ActionMenuButton will fail here with a ClassCastException.
        return ((OptionButton)getOptionButton()).getTooltipText();
    }

    /**
     * Sets the String used to represent the tooltip text of the option button.
     * 
     * @param text the tooltip text
     */
    @Override
    final public void setOptionButtonTooltipText(String text) {
        ((OptionButton)getOptionButton()).setTooltipText(text);
    }

    /**
     * Returns the optionButtonTooltipText property.
     * 
     * @return the optionButtonTooltipText property
     */
    @Override
    public StringProperty optionButtonTooltipTextProperty() {
        return ((OptionButton)getOptionButton()).tooltipTextProperty();
    }

    /**
     * Sets the position of the option button.
     * 
     * @param hpos the horizontal position
     */
    @Override
    final public void setOptionButtonPosition(HPos hpos) {
        optionButtonPositionProperty().set(hpos);
    }

    /**
     * Returns the option button position.
     * 
     * @return the option button position
     */
    @Override
    final public HPos getOptionButtonPosition() {

        // Returns the default of LEFT without creating the property, which must match the initial
        // value and the CSS default below.
        return optionButtonPosition == null ? HPos.LEFT : optionButtonPosition.get();

    }

    /**
     * Returns the optionButtonPosition property.
     * 
     * @return the optionButtonPosition property
     */
    @Override
    final public ObjectProperty<HPos> optionButtonPositionProperty() {

        if (optionButtonPosition == null) {

            // Styleable, so a stylesheet can set the position through -sfx-option-button-position.
            optionButtonPosition = new StyleableObjectProperty<HPos>(HPos.LEFT) {

                @Override
                public CssMetaData<? extends Styleable, HPos> getCssMetaData() {
                    return StyleableProperties.OPTION_BUTTON_POSITION;
                }

                @Override
                protected void invalidated() {
                    // The button is removed from both sides first so it never ends up in both
                    // lists, and a repeated set does not add it twice.
                    ButtonBase button = getOptionButton();
                    removeTrailingNode(button);
                    removeLeadingNode(button);

                    if (get() == HPos.RIGHT) {

                        addTrailingNode(button);

                    } else {

                        addLeadingNode(button);
                    }
                }

                @Override
                public Object getBean() {
                    return OptionTextField.this;
                }

                @Override
                public String getName() {
                    return "optionButtonPosition";
                }
            };

        }

        return optionButtonPosition;

    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // Stylesheet Handling
    //
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Lazily initialized holder of the CSS metadata.
     */
    private static class StyleableProperties {

        private static final CssMetaData<OptionTextField, HPos> OPTION_BUTTON_POSITION
                = new CssMetaData<OptionTextField, HPos>("-sfx-option-button-position", new EnumConverter<>(HPos.class), HPos.LEFT) {

                    @Override
                    public boolean isSettable(OptionTextField control) {

                        // CSS may set the position unless the property is bound; a missing
                        // property counts as settable and is created by getStyleableProperty.
                        if (control.optionButtonPosition == null || !control.optionButtonPosition.isBound()) {
                            return true;

                        } else {

                            return false;
                        }

                    }

                    @Override
                    public StyleableObjectProperty<HPos> getStyleableProperty(OptionTextField control) {
                        // This cast holds because the property is always created as a
                        // StyleableObjectProperty.
                        return (StyleableObjectProperty<HPos>) control.optionButtonPositionProperty();

                    }

                };

        private static final List<CssMetaData<? extends Styleable, ?>> STYLEABLES;

        static {

            // The superclass metadata is copied so this class adds its entry without changing the
            // parent list; the result cannot be modified.
            List<CssMetaData<? extends Styleable, ?>> styleables
                    = new ArrayList<>(XTextField.getClassCssMetaData());
            styleables.add(OPTION_BUTTON_POSITION);
            STYLEABLES = Collections.unmodifiableList(styleables);

        }

    }

    /**
     * @return The CssMetaData associated with this class, which may include the
     * CssMetaData of its super classes.
     */
    public static List<CssMetaData<? extends Styleable, ?>> getClassCssMetaData() {
        return StyleableProperties.STYLEABLES;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<CssMetaData<? extends Styleable, ?>> getControlCssMetaData() {
        return getClassCssMetaData();
    }

}
