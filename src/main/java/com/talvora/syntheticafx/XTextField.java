/*
 * Extends a TextField with two observable node lists for content before and after the text, a
 * clear button built on first use, and keyboard shortcuts mapped to command strings. A key-release
 * handler installed by the constructor checks each registered combination and hands a matching
 * command to callAction, which acts on "clearValue" only while the field is clearable. The
 * clearable and clearButtonPosition properties are created on first access. Their invalidated
 * handlers move the one clear button between the leading and trailing lists, and both properties
 * can also be set from CSS through the nested metadata.
 */
package com.talvora.syntheticafx;

import com.talvora.syntheticafx.behavior.XTextFieldBehavior;
import com.talvora.syntheticafx.skin.XTextFieldSkin;
import javafx.css.converter.BooleanConverter;
import javafx.css.converter.EnumConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.css.CssMetaData;
import javafx.css.Styleable;
import javafx.css.StyleableBooleanProperty;
import javafx.css.StyleableObjectProperty;
import javafx.css.StyleableProperty;
import javafx.geometry.HPos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Skin;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;

/**
 * A text field with leading and trailing nodes, an optional clear button and
 * configurable keyboard shortcuts.
 *
 */
public class XTextField extends TextField implements ClearableControl {
    /**
     * Changed by the add and remove methods and by the clear button's property handlers;
     * getLeadingNodes returns this same instance, and the field is never reassigned.
     */
    private ObservableList<Node> leadingNodes = FXCollections.observableArrayList();
    private ObservableList<Node> trailingNodes = FXCollections.observableArrayList();
    /**
     * Built on the first call to getClearButton and reused after that, so the identity test in
     * isRemovableNode and the remove calls all see one instance.
     */
    private Button clearButton;
    /**
     * Left null until clearableProperty is called; until then isClearable returns false without
     * creating the property.
     */
    private BooleanProperty clearable;
    private ObjectProperty<HPos> clearButtonPosition;
    /**
     * Holds one command per key combination; registering an equal combination again replaces its
     * command.
     */
    private Map<KeyCodeCombination, String> keyShortcuts;

    /**
     * Create an empty text field.
     */
    public XTextField() {
        this("");
    }

    /**
     * Create a text field with a text value set
     * @param s initial value for text field
     */
    public XTextField(String s) {
        super(s);
        // The style class lets stylesheets target this control and the -sfx- properties declared
        // below.
        getStyleClass().add("x-text-field");
        
        // enable clear value keyboard shortcut
        keyShortcuts = new HashMap<>();
        // Ctrl+Delete is registered for every field, but it clears the text only when the field is
        // clearable, as callAction checks.
        registerShortcut(new KeyCodeCombination(KeyCode.DELETE,KeyCombination.CONTROL_DOWN), "clearValue");
        
        // Runs on KEY_RELEASED, so a shortcut fires when the key comes up; every matching entry
        // with a non-null command runs and consumes the event, while a null command neither runs
        // nor consumes.
        this.addEventHandler(KeyEvent.KEY_RELEASED, e -> {
            for (Map.Entry<KeyCodeCombination, String> entry : keyShortcuts.entrySet()) {
                if (entry.getKey().match(e)) {
                    String command = entry.getValue();
                    if (command != null) {
                        callAction(command);
                        e.consume();
                    }
                }
            }
        });
    }
    
    /**
     * A null action keeps the combination in the map, but the key handler then skips it.
     */
    public void registerShortcut(KeyCodeCombination comb, String action) {
        keyShortcuts.put(comb, action);
    }
    
    /**
     * Only "clearValue" is handled, and only while clearable; any other command, or a call on a
     * field that is not clearable, is dropped without effect.
     */
    protected void callAction(String command) {
        if (isClearable() && "clearValue".equals(command)) {
            clearValue();
        }
    }

    public void addLeadingNode(Node node) {
        addLeadingNode(node, false);
    }

    /**
     * Without preserve the node goes to index 0, ahead of earlier leading nodes; with preserve it
     * is appended after them. Adding A and then B without preserve gives [B, A].
     */
    public void addLeadingNode(Node node, boolean preserve) {
        if (preserve) {
            getLeadingNodes().add(node);
        } else {
            getLeadingNodes().add(0, node);
        }
    }

    public void removeLeadingNode(Node node) {
        getLeadingNodes().remove(node);
    }

    public ObservableList<Node> getLeadingNodes() {
        return leadingNodes;
    }

    public void addTrailingNode(Node node) {
        addTrailingNode(node, false);
    }

    /**
     * This mirrors addLeadingNode: by default the node is appended, and with preserve it is
     * inserted at index 0. Adding A and then B without preserve gives [A, B].
     */
    public void addTrailingNode(Node node, boolean preserve) {
        if (preserve) {
            getTrailingNodes().add(0, node);
        } else {
            getTrailingNodes().add(node);
        }
    }

    public void removeTrailingNode(Node node) {
        getTrailingNodes().remove(node);
    }

    /**
     * Empties both lists except for the clear button, so a clearable field keeps its button.
     */
    public void removeAllNodes() {
        Predicate<Node> isRemovable = isRemovableNode();
        getLeadingNodes().removeIf(isRemovable);
        getTrailingNodes().removeIf(isRemovable);
    }

    protected Predicate<Node> isRemovableNode() {
        // getClearButton creates the button here if it does not exist yet; the test compares by
        // identity, so only this exact instance is kept.
        final Node clearButton = getClearButton();
        Predicate<Node> isRemovable = new Predicate<Node>() {
            @Override
            public boolean test(Node node) {
                if (node != clearButton) {
                    return true;
                }
                return false;
            }
        };
        return isRemovable;
    }

    public ObservableList<Node> getTrailingNodes() {
        return trailingNodes;
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        // The new behavior object is passed to the skin together with this control.
        return new XTextFieldSkin(this, new XTextFieldBehavior(this));
    }

    private boolean isEmpty() {
        String text = getText();
        // Null and "" are both treated as empty; text made only of whitespace counts as non-empty.
        if (text == null || text.isEmpty()) {
            return true;
        }
        return false;
    }

    protected Button getClearButton() {
        if (clearButton == null) {
            clearButton = createClearButton();
        }
        return clearButton;
    }

    protected Button createClearButton() {
        // The lambda ignores its argument and reads the field's current text each time it is
        // tested.
        return new ClearButton(this, textProperty(), (value) -> isEmpty());
    }

    @Override
    public void clearValue() {
        clear();
    }

    @Override
    public final void setClearable(boolean value) {
        clearableProperty().set(value);
    }

    @Override
    public final boolean isClearable() {
        // Returns false when the property was never created, without creating it.
        return clearable == null ? false : clearable.get();
    }

    @Override
    public final BooleanProperty clearableProperty() {
        if (clearable == null) {
            clearable = new StyleableBooleanProperty(false) {

                @Override
                public CssMetaData<? extends Styleable, Boolean> getCssMetaData() {
                    return StyleableProperties.CLEARABLE;
                }

                @Override
                protected void invalidated() {
                    // The current position picks the list. Because the same button instance is
                    // added or removed, turning clearable on and then off leaves both lists as
                    // they were.
                    if (get()) {
                        if (getClearButtonPosition() == HPos.LEFT) {
                            addLeadingNode(getClearButton());
                        } else {
                            addTrailingNode(getClearButton());
                        }
                    } else {
                        if (getClearButtonPosition() == HPos.LEFT) {
                            removeLeadingNode(getClearButton());
                        } else {
                            removeTrailingNode(getClearButton());
                        }
                    }
                }

                @Override
                public Object getBean() {
                    return XTextField.this;
                }

                @Override
                public String getName() {
                    return "clearable";
                }
            };
        }
        return clearable;
    }

    @Override
    public final void setClearButtonPosition(HPos value) {
        clearButtonPositionProperty().set(value);
    }

    @Override
    public final HPos getClearButtonPosition() {
        // Returns RIGHT when the property was never created, the same as the property's initial
        // value and the CSS default.
        return clearButtonPosition == null ? HPos.RIGHT : clearButtonPosition.get();
    }

    @Override
    public final ObjectProperty<HPos> clearButtonPositionProperty() {
        if (clearButtonPosition == null) {
            clearButtonPosition = new StyleableObjectProperty<HPos>(HPos.RIGHT) {

                @Override
                public CssMetaData<? extends Styleable, HPos> getCssMetaData() {
                    return StyleableProperties.CLEAR_BUTTON_POSITION;
                }

                @Override
                protected void invalidated() {
                    // When the field is not clearable the button is in neither list;
                    // clearableProperty's handler reads the new position once clearable turns on.
                    if (!isClearable()) {
                        return;
                    }
                    Button b = getClearButton();
                    // The old position is not known here, so the button is removed from both lists
                    // first; removing a node that is absent leaves the list unchanged.
                    removeTrailingNode(b);
                    removeLeadingNode(b);
                    // The default add methods are used, so the button goes to index 0 of the
                    // leading list or to the end of the trailing list.
                    if (get() == HPos.LEFT) {
                        addLeadingNode(b);
                    } else {
                        addTrailingNode(b);
                    }
                }

                @Override
                public Object getBean() {
                    return XTextField.this;
                }

                @Override
                public String getName() {
                    return "clearButtonPosition";
                }
            };
        }
        return clearButtonPosition;
    }

    // CSS
    private static class StyleableProperties {
        private static final CssMetaData<XTextField, Boolean> CLEARABLE
                = new CssMetaData<XTextField, Boolean>("-sfx-clearable",
                        BooleanConverter.getInstance(), Boolean.FALSE) {
                    @Override
                    public boolean isSettable(XTextField n) {
                        // CSS must not override a bound value, so a bound clearable is reported as
                        // not settable; a property that has not been created yet counts as
                        // settable.
                        if (n.clearable != null && n.clearable.isBound()) {
                            return false;
                        }
                        return true;
                    }

                    @Override
                    public StyleableProperty<Boolean> getStyleableProperty(XTextField n) {
                        // The cast holds because clearableProperty returns a
                        // StyleableBooleanProperty; when CSS first reaches the property, this call
                        // creates it.
                        return (StyleableProperty<Boolean>) n.clearableProperty();
                    }
                };

        private static final CssMetaData<XTextField, HPos> CLEAR_BUTTON_POSITION
                = new CssMetaData<XTextField, HPos>("-sfx-clear-button-position",
                        new EnumConverter<HPos>(HPos.class), HPos.RIGHT) {
                    @Override
                    public boolean isSettable(XTextField n) {
                        // Same rule as for clearable: a bound position is left alone by CSS.
                        if (n.clearButtonPosition != null && n.clearButtonPosition.isBound()) {
                            return false;
                        }
                        return true;
                    }

                    @Override
                    public StyleableObjectProperty<HPos> getStyleableProperty(XTextField n) {
                        return (StyleableObjectProperty<HPos>) n.clearButtonPositionProperty();
                    }
                };

        private static final List<CssMetaData<? extends Styleable, ?>> STYLEABLES;
        static {
            // Starts from TextField's own metadata so the inherited CSS properties keep working,
            // then adds the two -sfx- entries. The list is made unmodifiable because every
            // instance shares it.
            final List<CssMetaData<? extends Styleable, ?>> styleables
                    = new ArrayList<>(TextField.getClassCssMetaData());
            styleables.add(CLEARABLE);
            styleables.add(CLEAR_BUTTON_POSITION);
            STYLEABLES = Collections.unmodifiableList(styleables);
        }
    }

    public static List<CssMetaData<? extends Styleable, ?>> getClassCssMetaData() {
        return StyleableProperties.STYLEABLES;
    }

    @Override
    public List<CssMetaData<? extends Styleable, ?>> getControlCssMetaData() {
        // Every instance returns the same shared class-level list.
        return getClassCssMetaData();
    }
    
    
}
