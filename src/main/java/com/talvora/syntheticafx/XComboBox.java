/*
 * Extends the JavaFX combo box with a clear button, keyboard shortcuts and two ordered lists of
 * extra nodes for its leading and trailing sides. The constructor installs a key-release handler
 * that looks up the shortcut map and passes each matching action name to callAction, which clears
 * the value only while clearable is true. The clearable and clearButtonPosition properties are
 * created lazily and can be styled from CSS. Their invalidation hooks move a single, lazily built
 * clear button into or out of the node lists. The class only keeps these lists in order and does
 * not lay them out itself.
 */
package com.talvora.syntheticafx;

import com.talvora.syntheticafx.skin.XComboBoxListViewSkin;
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
import javafx.scene.control.ComboBox;
import javafx.scene.control.Skin;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;

public class XComboBox<T> extends ComboBox<T> implements ClearableControl {
    /**
     * The list is never replaced, so listeners attached to it stay valid. Its order depends on the
     * innermost flag passed to addLeadingNode.
     */
    private ObservableList<Node> leadingNodes = FXCollections.observableArrayList();
    private ObservableList<Node> trailingNodes = FXCollections.observableArrayList();
    /**
     * Built on the first call to getClearButton and reused after that, so every add, move and
     * remove acts on the same instance.
     */
    private Button clearButton;
    /**
     * Both style properties stay null until first requested. Their getters report the defaults
     * without creating them.
     */
    private BooleanProperty clearable;
    private ObjectProperty<HPos> clearButtonPosition;
    /**
     * Each combination maps to one action name. Registering the same combination again replaces
     * the earlier action.
     */
    private Map<KeyCodeCombination, String> keyShortcuts;

    public XComboBox() {
        // Starts with an empty, modifiable item list.
        this(FXCollections.observableArrayList());
    }
    
    public XComboBox(ObservableList<T> items) {
        super(items);
        
        // Added next to ComboBox's own style classes so stylesheets can select this control.
        getStyleClass().add("x-combo-box");
        
        keyShortcuts = new HashMap<>();
        // Ctrl+Delete is registered by default, but it clears the value only when the control is
        // clearable.
        registerShortcut(
                new KeyCodeCombination(KeyCode.DELETE, KeyCombination.CONTROL_DOWN), "clearValue");
        
        // Matching runs on key release. Each matching entry with a non-null action runs and
        // consumes the event, even when callAction ignores the name, for example Ctrl+Delete while
        // clearable is false. An entry whose action is null neither runs nor consumes the event.
        addEventHandler(KeyEvent.KEY_RELEASED, e -> {
            for (Map.Entry<KeyCodeCombination, String> entry : keyShortcuts.entrySet()) {
                if (entry.getKey().match(e)) {
                    final String command = entry.getValue();
                    if (command != null) {
                        callAction(command);
                        e.consume();
                    }
                }
            }
        });
    }
    
    /* allows keyboard shortcuts */
    
    public void registerShortcut(KeyCodeCombination combination, String action) {
        keyShortcuts.put(combination, action);
    }
    
    /**
     * Only "clearValue" is recognised and every other name does nothing. The method is protected,
     * so an override can handle more names registered through registerShortcut.
     */
    protected void callAction(String name) {
        if (isClearable() && "clearValue".equals(name)) {
            clearValue();
        }
    }
    
    /* allows customization of left and right side of full combo-box,
        eg adding clear button/dropdown icons etc. */
    
    public void addLeadingNode(Node n) {
        addLeadingNode(n, false);
    }
    
    /**
     * With innermost true the node is appended to the leading list, otherwise it goes to index 0.
     * Adding A then B gives [B, A] by default and [A, B] with innermost true.
     */
    public void addLeadingNode(Node n, boolean innermost) {
        if (innermost) {
            getLeadingNodes().add(n);
        } else {
            getLeadingNodes().add(0, n);
        }
    }
    
    public void removeLeadingNode(Node n) {
        getLeadingNodes().remove(n);
    }
    
    public ObservableList<Node> getLeadingNodes() {
        return leadingNodes;
    }
    
    public void addTrailingNode(Node n) {
        addTrailingNode(n, false);
    }
    
    /**
     * The reverse of addLeadingNode: innermost true inserts at index 0, otherwise the node is
     * appended. Adding A then B gives [A, B] by default and [B, A] with innermost true.
     */
    public void addTrailingNode(Node n, boolean innermost) {
        if (innermost) {
            getTrailingNodes().add(0, n);
        } else {
            getTrailingNodes().add(n);
        }
    }
    
    public void removeTrailingNode(Node n) {
        getTrailingNodes().remove(n);
    }
    
    public void removeAllNodes() {
        // Empties both lists except for the clear button, which stays in place.
        Predicate<Node> filter = isRemovableNode();
        getLeadingNodes().removeIf(filter);
        getTrailingNodes().removeIf(filter);
    }
    
    protected Predicate<Node> isRemovableNode() {
        // getClearButton builds the button if it does not exist yet, so the predicate always
        // compares against a real instance.
        Node clearButton = getClearButton();
        Predicate<Node> filter = new Predicate<Node>() {
            @Override
            public boolean test(Node n) {
                // The comparison is by identity, so only that exact button instance is kept.
                if (n != clearButton) {
                    return true;
                }
                return false;
            }
        };
        return filter;
    }
    
    public ObservableList<Node> getTrailingNodes() {
        return trailingNodes;
    }
    
    @Override
    protected Skin<?> createDefaultSkin() {
        // Supplies XComboBoxListViewSkin in place of the ComboBox default, handing it this
        // control.
        return new XComboBoxListViewSkin<>(this);
    }
    
    /* clear button support, based on the editor's text */
    
    private boolean isEmpty() {
        // A null text counts as empty.
        final String text = editorProperty().getValue().getText();
        return text == null || text.isEmpty();
    }
    
    protected Button getClearButton() {
        // Because creation is lazy, the editor's text property is first read only when a clear
        // button is needed.
        if (clearButton == null) {
            clearButton = createClearButton();
        }
        return clearButton;
    }
    
    protected Button createClearButton() {
        // The predicate ignores its argument and re-reads the editor text, so emptiness follows
        // the current typed text rather than the selected value.
        return new ClearButton(this,
                editorProperty().getValue().textProperty(), n -> isEmpty());
    }
    
    @Override
    public void clearValue() {
        // Only the value is set to null. Items are not touched here.
        setValue(null);
    }

    /* additional css property - determines whether to allow clearing values */
    
    @Override
    public final void setClearable(boolean value) {
        clearableProperty().set(value);
    }
    
    @Override
    public final boolean isClearable() {
        // Returns false without creating the property, which matches the CSS default of FALSE.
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
                    // When clearable becomes true, the button is added at the outer end of the
                    // side that clearButtonPosition names. When it becomes false, the button is
                    // removed from that side. Any position other than LEFT counts as the trailing
                    // side.
                    if (get()) {
                        if (getClearButtonPosition() == HPos.LEFT) {
                            XComboBox.this.addLeadingNode(getClearButton());
                        } else {
                            XComboBox.this.addTrailingNode(getClearButton());
                        }
                    } else {
                        if (getClearButtonPosition() == HPos.LEFT) {
                            XComboBox.this.removeLeadingNode(getClearButton());
                        } else {
                            XComboBox.this.removeTrailingNode(getClearButton());
                        }
                    }
                }

                @Override
                public Object getBean() {
                    return XComboBox.this;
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
    public final void setClearButtonPosition(HPos hpos) {
        clearButtonPositionProperty().set(hpos);
    }
    
    @Override
    public final HPos getClearButtonPosition() {
        // Defaults to RIGHT without creating the property, so the button goes to the trailing list
        // unless changed.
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
                    // While clearable is false the button is in neither list. The new position
                    // takes effect when clearable later becomes true.
                    if (!isClearable()) {
                        return;
                    }
                    Button b = getClearButton();
                    // The button is removed from both lists first, so it ends up in exactly one
                    // list. For example, switching from LEFT to RIGHT takes it out of the leading
                    // list and appends it to the trailing list.
                    removeTrailingNode(b);
                    removeLeadingNode(b);
                    if (get() == HPos.LEFT) {
                        addLeadingNode(b);
                    } else {
                        addTrailingNode(b);
                    }
                }

                @Override
                public Object getBean() {
                    return XComboBox.this;
                }

                @Override
                public String getName() {
                    return "clearButtonPosition";
                }
            };
        }
        return clearButtonPosition;
    }

    /* css bindings */
    
    private static class StyleableProperties {
        private static final CssMetaData<XComboBox<?>, Boolean> CLEARABLE =
            new CssMetaData<XComboBox<?>, Boolean>("-sfx-clearable",
                BooleanConverter.getInstance(), Boolean.FALSE) {
                @Override
                public boolean isSettable(XComboBox<?> combo) {
                    // CSS may set the value while the property does not exist yet or is not bound.
                    // A bound property keeps its bound value.
                    return combo.clearable == null || !combo.clearable.isBound();
                }

                @Override
                public StyleableProperty<Boolean> getStyleableProperty(XComboBox<?> combo) {
                    // Creates the lazy property so the CSS engine has a target to style.
                    return (StyleableProperty<Boolean>) combo.clearableProperty();
                }
            };
            
            /**
             * EnumConverter accepts HPos constant names. The default is RIGHT.
             */
            private static final CssMetaData<XComboBox<?>, HPos> CLEAR_BUTTON_POSITION =
                    new CssMetaData<XComboBox<?>, HPos>("-sfx-clear-button-position",
                        new EnumConverter<>(HPos.class),
                        HPos.RIGHT) {
                        @Override
                        public boolean isSettable(XComboBox<?> combo) {
                            return combo.clearButtonPosition == null
                                        || !combo.clearButtonPosition.isBound();
                        }
        
                        @Override
                        public StyleableObjectProperty<HPos> getStyleableProperty(
                                XComboBox<?> combo) {
                            return (StyleableObjectProperty<HPos>)
                                    combo.clearButtonPositionProperty();
                        }
                    };
        
        private static final List<CssMetaData<? extends Styleable, ?>> STYLEABLES;
        
        static {
            // The ComboBox metadata comes first, then the two added entries. The list is built
            // once, when the holder class loads, and cannot be modified.
            final List<CssMetaData<? extends Styleable, ?>> styleables = new ArrayList<>(
                    ComboBox.getClassCssMetaData());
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
        // Returning the extended list lets the CSS engine see the two added properties on each
        // instance.
        return getClassCssMetaData();
    }
}
