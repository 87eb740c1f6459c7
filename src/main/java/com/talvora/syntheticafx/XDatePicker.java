/*
 * Extends the JavaFX date picker with a clear button, keyboard shortcuts and ordered leading and
 * trailing node lists. A key-release handler installed in the constructor looks up the shortcut
 * map and forwards matching action names to callAction, which clears the date only while clearable
 * is true. The clearable and clearButtonPosition properties are created lazily and are styleable
 * through CSS. Their invalidation hooks place one lazily built clear button in the leading or
 * trailing list, or remove it. The class keeps the lists in order but does not lay them out
 * itself.
 */
package com.talvora.syntheticafx;

import com.talvora.syntheticafx.skin.XDatePickerSkin;
import javafx.css.converter.BooleanConverter;
import javafx.css.converter.EnumConverter;

import java.time.LocalDate;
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
import javafx.scene.control.DatePicker;
import javafx.scene.control.Skin;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;

public class XDatePicker extends DatePicker implements ClearableControl {
    /**
     * The list objects are never replaced, so listeners on them stay attached. Their element order
     * depends on the innermost flag of the add methods.
     */
    private ObservableList<Node> leadingNodes = FXCollections.observableArrayList();
    private ObservableList<Node> trailingNodes = FXCollections.observableArrayList();
    /**
     * Created once by getClearButton and reused, so each list operation refers to the same button.
     */
    private Button clearButton;
    /**
     * These stay null until first requested. isClearable and getClearButtonPosition return
     * defaults without creating them.
     */
    private BooleanProperty clearable;
    private ObjectProperty<HPos> clearButtonPosition;
    /**
     * A combination holds at most one action name. A second registerShortcut call with the same
     * combination overwrites the first.
     */
    private Map<KeyCodeCombination, String> keyShortcuts;
    
    public XDatePicker() {
        // Starts with no date selected.
        this(null);
    }
    
    public XDatePicker(LocalDate date) {
        super(date);
        
        // Sits beside DatePicker's own style classes so stylesheets can target this control.
        getStyleClass().add("x-date-picker");
        
        keyShortcuts = new HashMap<>();
        // Ctrl+Delete is registered by default and clears the date only while clearable is true.
        registerShortcut(
                new KeyCodeCombination(KeyCode.DELETE, KeyCombination.CONTROL_DOWN), "clearValue");
        
        // Matching runs on key release. Each match with a non-null action calls callAction and
        // consumes the event, even if callAction does nothing with that name, such as Ctrl+Delete
        // while clearable is false. A null action neither runs nor consumes the event.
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
     * Only "clearValue" is acted on and other names are ignored. The method is protected, so an
     * override can handle further names.
     */
    protected void callAction(String name) {
        if (isClearable() && "clearValue".equals(name)) {
            clearValue();
        }
    }
    
    /* allows customization of left and right side of full date-picker,
        eg adding clear button/dropdown icons etc. */
    
    public void addLeadingNode(Node n) {
        addLeadingNode(n, false);
    }
    
    /**
     * innermost true appends the node to the leading list, false inserts it at index 0. Adding A
     * then B gives [B, A] by default and [A, B] with innermost true.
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
     * The reverse of the leading case: innermost true inserts at index 0, false appends. Adding A
     * then B gives [A, B] by default and [B, A] with innermost true.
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
        // Keeps only the clear button in either list and drops every other node.
        Predicate<Node> filter = isRemovableNode();
        getLeadingNodes().removeIf(filter);
        getTrailingNodes().removeIf(filter);
    }
    
    protected Predicate<Node> isRemovableNode() {
        // Builds the clear button if needed, so the predicate compares against an existing
        // instance.
        Node clearButton = getClearButton();
        Predicate<Node> filter = new Predicate<Node>() {
            @Override
            public boolean test(Node n) {
                // The test is by reference, so only that exact button survives.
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
        // Supplies XDatePickerSkin instead of the DatePicker default, passing this control.
        return new XDatePickerSkin(this);
    }
    
    /* clear button support, based on the editor's text */
    
    private boolean isEmpty() {
        final String text = editorProperty().getValue().getText();
        // A null text counts as empty, the same as "".
        return text == null || text.isEmpty();
    }
    
    protected Button getClearButton() {
        if (clearButton == null) {
            // Lazy creation defers reading the editor's text property until a clear button is
            // first needed.
            clearButton = createClearButton();
        }
        return clearButton;
    }
    
    protected Button createClearButton() {
        // The predicate ignores its argument and checks the current editor text, so typed text
        // counts as non-empty even before it is turned into a date.
        return new ClearButton(this,
                editorProperty().getValue().textProperty(), n -> isEmpty());
    }
    
    @Override
    public void clearValue() {
        // Only the date value is set to null.
        setValue(null);
    }

    /* additional css property - determines whether to allow clearing values */
    
    @Override
    public final void setClearable(boolean value) {
        clearableProperty().set(value);
    }
    
    @Override
    public final boolean isClearable() {
        // Returns false without creating the property, matching the CSS default.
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
                    // When clearable turns true, the button is added at the outer end of the side
                    // that clearButtonPosition names. When it turns false, the button is removed
                    // from that side. Any value other than LEFT means the trailing side.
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
                    return XDatePicker.this;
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
        // Defaults to RIGHT without creating the property, so the button goes to the trailing side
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
                    // While clearable is false the button is in neither list. The position is
                    // applied once clearable becomes true.
                    if (!isClearable()) {
                        return;
                    }
                    Button b = getClearButton();
                    // The button is removed from both sides before it is added, so it appears
                    // exactly once. For example, switching from RIGHT to LEFT takes it out of the
                    // trailing list and inserts it at index 0 of the leading list.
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
                    return XDatePicker.this;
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
        private static final CssMetaData<XDatePicker, Boolean> CLEARABLE =
            new CssMetaData<XDatePicker, Boolean>("-sfx-clearable",
                BooleanConverter.getInstance(), Boolean.FALSE) {
                @Override
                public boolean isSettable(XDatePicker picker) {
                    // CSS may write the value while the property is uncreated or unbound. A bound
                    // property ignores CSS.
                    return picker.clearable == null || !picker.clearable.isBound();
                }

                @Override
                public StyleableProperty<Boolean> getStyleableProperty(XDatePicker picker) {
                    // Creates the lazy property so CSS has something to style.
                    return (StyleableProperty<Boolean>) picker.clearableProperty();
                }
            };
            
            /**
             * EnumConverter reads HPos constant names. The default is RIGHT.
             */
            private static final CssMetaData<XDatePicker, HPos> CLEAR_BUTTON_POSITION =
                    new CssMetaData<XDatePicker, HPos>("-sfx-clear-button-position",
                        new EnumConverter<>(HPos.class),
                        HPos.RIGHT) {
                        @Override
                        public boolean isSettable(XDatePicker picker) {
                            return picker.clearButtonPosition == null
                                        || !picker.clearButtonPosition.isBound();
                        }
        
                        @Override
                        public StyleableObjectProperty<HPos> getStyleableProperty(
                                XDatePicker picker) {
                            return (StyleableObjectProperty<HPos>)
                                    picker.clearButtonPositionProperty();
                        }
                    };
        
        private static final List<CssMetaData<? extends Styleable, ?>> STYLEABLES;
        
        static {
            // Inherited DatePicker entries come first, then the two added ones. The list is built
            // once, when the holder class loads, and is read-only.
            final List<CssMetaData<? extends Styleable, ?>> styleables = new ArrayList<>(
                    DatePicker.getClassCssMetaData());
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
        // Exposes the extended list so the CSS engine sees the two added properties on each
        // instance.
        return getClassCssMetaData();
    }
}
