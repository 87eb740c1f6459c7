/*
 * Adds an option button to a combo box; the button can act as a plain button or open a drop-down
 * menu of items. The menu state, the item list, the tooltip and whether the menu is enabled are
 * all read from and written to that one button, which is created lazily. Its visibility and its
 * side are kept in properties whose invalidation hooks add, remove or hide the button in the
 * editor area. The position can also be set from CSS through a class-level metadata list. Keyboard
 * actions are routed through callAction, which drives the menu only while the combo popup is
 * closed.
 */
package com.talvora.syntheticafx;

import com.talvora.syntheticafx.skin.OptionComboBoxListViewSkin;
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
import javafx.collections.FXCollections;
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

public class OptionComboBox<T> extends XComboBox<T> implements OptionControl {

    public OptionComboBox() {
        this(FXCollections.observableArrayList());
    }

    /**
     * The button's side is read before the position property exists, so a fresh box gets HPos.LEFT
     * and puts the button among the leading nodes.
     */
    public OptionComboBox(ObservableList<T> items) {
        super(items);

        getStyleClass().add("option-combo-box");

        registerShortcut(
                new KeyCodeCombination(KeyCode.F4, KeyCombination.CONTROL_DOWN), TOGGLE_POPUP);
        registerShortcut(
                new KeyCodeCombination(KeyCode.UP, KeyCombination.CONTROL_DOWN), TOGGLE_POPUP);
        registerShortcut(
                new KeyCodeCombination(KeyCode.DOWN, KeyCombination.CONTROL_DOWN), TOGGLE_POPUP);
        registerShortcut(
                new KeyCodeCombination(KeyCode.DOWN),
                OPEN_POPUP);

        if (getOptionButtonPosition() == HPos.RIGHT)
            addTrailingNode(getOptionButton());
        else addLeadingNode(getOptionButton());

        // setAll replaces every style class on the button, so it ends up with exactly one of the
        // two classes, matching whether it opens a menu.
        menuEnabledProperty().addListener((obs, ov, nv) -> {
            getOptionButton().getStyleClass().setAll(
                    new String[]{nv ? "option-menu-button" : "option-button"});
        });
    }

    @Override
    protected void callAction(String name) {
        super.callAction(name);
        if (isMenuEnabled() && !isShowing()) {
            if (OPEN_POPUP.equals(name)) {
                if (!isMenuShowing() && isEditable()) showMenu();
            } else if (CLOSE_POPUP.equals(name)) {
                if (isMenuShowing()) hideMenu();
            } else if (TOGGLE_POPUP.equals(name)) {
                if (isMenuShowing()) hideMenu();
                else showMenu();
            }
        }
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new OptionComboBoxListViewSkin<>(this);
    }

    @Override
    public void showMenu() {
        if (isMenuEnabled()) getOptionButton().show();
    }

    @Override
    public void hideMenu() {
        if (isMenuEnabled()) getOptionButton().hide();
    }

    @Override
    public boolean isMenuShowing() {
        return menuShowingProperty().get();
    }

    @Override
    public ReadOnlyBooleanProperty menuShowingProperty() {
        return getOptionButton().showingProperty();
    }

    @Override
    public ObservableList<MenuItem> getMenuItems() {
        return getOptionButton().getItems();
    }

    // lazy initialization
    private ActionMenuButton optionButton;

    /**
     * Created on first call. The constructor calls this itself, so the button exists once
     * construction is done.
     */
    protected ActionMenuButton getOptionButton() {
        if (optionButton == null) optionButton = createOptionButton();
        return optionButton;
    }

    /**
     * Subclasses may supply another button, but the tooltip methods cast it to OptionButton, so
     * any other type makes them throw ClassCastException.
     */
    protected ActionMenuButton createOptionButton() {
        return new OptionButton(this);
    }


    @Override
    protected Predicate<Node> isRemovableNode() {
        super.isRemovableNode();
        Node clearButton = getClearButton();
        Node optionButton = getOptionButton();
        Predicate<Node> filter = new Predicate<Node>() {
            @Override
            public boolean test(Node n) {
                if (n != clearButton && n != optionButton) return true;
                return false;
            }
        };
        return filter;
    }


    @Override
    public final void setMenuEnabled(boolean value) {
        getOptionButton().setMenuEnabled(value);
    }

    @Override
    public final boolean isMenuEnabled() {
        return getOptionButton().isMenuEnabled();
    }

    @Override
    public final BooleanProperty menuEnabledProperty() {
        return getOptionButton().menuEnabledProperty();
    }

    // ==== begin custom optionButtonVisibleProperty
    private BooleanProperty optionButtonVisible;

    @Override
    public final void setOptionButtonVisible(boolean value) {
        optionButtonVisibleProperty().set(value);
    }

    @Override
    public final boolean isOptionButtonVisible() {
        // Reports the default of true without creating the property.
        return optionButtonVisible == null ? true : optionButtonVisible.get();
    }

    @Override
    public final BooleanProperty optionButtonVisibleProperty() {
        if (optionButtonVisible == null) {
            optionButtonVisible = new SimpleBooleanProperty(this,
                    "optionButtonVisible", true) {
                // Sets visible and managed together, so a hidden button also gives up its layout
                // space; requestLayout then lays the box out again.
                protected void invalidated() {
                    ButtonBase b = getOptionButton();
                    boolean visible = get();
                    b.setVisible(visible);
                    b.setManaged(visible);
                    requestLayout();
                }
            };
        }
        return optionButtonVisible;
    }
    // ==== end custom optionButtonVisibleProperty ====

    @Override
    public final String getOptionButtonTooltipText() {
        return ((OptionButton) getOptionButton()).getTooltipText();
    }

    @Override
    public final void setOptionButtonTooltipText(String text) {
        ((OptionButton) getOptionButton()).setTooltipText(text);
    }

    @Override
    public StringProperty optionButtonTooltipTextProperty() {
        return ((OptionButton) getOptionButton()).tooltipTextProperty();
    }

    // === begin StyleableProperty

    private ObjectProperty<HPos> optionButtonPosition;

    @Override
    public final void setOptionButtonPosition(HPos hpos) {
        optionButtonPositionProperty().set(hpos);
    }

    /**
     * Returns HPos.LEFT until the property is first created, which is the same as the property's
     * own initial value.
     */
    @Override
    public final HPos getOptionButtonPosition() {
        return optionButtonPosition == null ? HPos.LEFT
                : optionButtonPosition.get();
    }

    @Override
    public final ObjectProperty<HPos> optionButtonPositionProperty() {
        if (optionButtonPosition == null) {
            optionButtonPosition = new StyleableObjectProperty<HPos>(HPos.LEFT) {

                @Override
                public CssMetaData<? extends Styleable, HPos> getCssMetaData() {
                    return StyleableProperties.OPTION_BUTTON_POSITION;
                }

                // Removes the button from both sides before adding it again, so it never sits on
                // both sides at once. RIGHT puts it among the trailing nodes; any other value,
                // CENTER included, puts it among the leading ones.
                @Override
                protected void invalidated() {
                    ButtonBase b = getOptionButton();
                    removeTrailingNode(b);
                    removeLeadingNode(b);
                    if (get() == HPos.RIGHT)
                        addTrailingNode(b);
                    else addLeadingNode(b);
                }

                @Override
                public Object getBean() {
                    return OptionComboBox.this;
                }

                @Override
                public String getName() {
                    return "optionButtonPosition";
                }
            };
        }
        return optionButtonPosition;
    }
    // === end styleableProperty====


    // === begin CssMetaData ===

    private static class StyleableProperties {
        /**
         * Maps the CSS key -sfx-option-button-position onto the position property. EnumConverter
         * turns the CSS value into an HPos, and LEFT is the default.
         */
        private static final CssMetaData<OptionComboBox<?>, HPos> OPTION_BUTTON_POSITION =
                new CssMetaData<OptionComboBox<?>, HPos>("-sfx-option-button-position",
                        new EnumConverter<HPos>(HPos.class), HPos.LEFT) {
                    @Override
                    public boolean isSettable(OptionComboBox<?> combo) {
                        // CSS may set the position only if the property does not exist yet or is
                        // not bound, so a binding made in code wins over a stylesheet.
                        return combo.optionButtonPosition == null
                                || !combo.optionButtonPosition.isBound();
                    }

                    @Override
                    public StyleableObjectProperty<HPos> getStyleableProperty(OptionComboBox<?> combo) {
                        return (StyleableObjectProperty<HPos>) combo.optionButtonPositionProperty();
                    }
                };

        private static final List<CssMetaData<? extends Styleable, ?>> STYLEABLES;

        static {
            // Copies the parent's metadata and adds the position entry; the list is then made
            // read-only.
            final List<CssMetaData<? extends Styleable, ?>> styleables =
                    new ArrayList<>(XComboBox.getClassCssMetaData());
            styleables.add(OPTION_BUTTON_POSITION);
            STYLEABLES = Collections.unmodifiableList(styleables);
        }

    }

    public static List<CssMetaData<? extends Styleable, ?>> getClassCssMetaData() {
        return StyleableProperties.STYLEABLES;
    }

    @Override
    public List<CssMetaData<? extends Styleable, ?>> getControlCssMetaData() {
        return getClassCssMetaData();
    }

    // === end CssMetaData ===

}
