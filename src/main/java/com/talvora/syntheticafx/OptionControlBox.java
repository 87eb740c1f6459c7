/*
 * Lays out a row of caller-supplied nodes next to an optional clear button and an option button
 * that opens a menu. It also routes keyboard shortcuts to clear and popup actions. Subclasses
 * supply the value through getProperty and decide what clearing means, and the box uses that value
 * to judge emptiness. Both buttons are created lazily on first request. setNodes rebuilds the
 * whole child list, while the clearable and position properties move the buttons in place
 * afterwards. Children change only through the private super list, because getChildren is exposed
 * read-only.
 */
package com.talvora.syntheticafx;

import javafx.css.converter.BooleanConverter;
import javafx.css.converter.EnumConverter;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.css.CssMetaData;
import javafx.css.Styleable;
import javafx.css.StyleableBooleanProperty;
import javafx.css.StyleableObjectProperty;
import javafx.css.StyleableProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.MenuItem;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;

/**
 * T bounds what setNodes accepts, while getNodes hands the nodes back as plain Node.
 */
public abstract class OptionControlBox<T extends Node> extends HBox implements OptionControl {

	/**
	 * Nodes placed between the buttons; null until setNodes runs, and null again after
	 * removeNodes.
	 */
	private Node[] nodes;

	private ActionMenuButton optionButton;
	/**
	 * Left null until first requested; the getters read null as the default, so a plain query
	 * never builds a property.
	 */
	private BooleanProperty  optionButtonVisible;
	private ObjectProperty<HPos> optionButtonPosition;   

	private Button clearButton;
	/**
	 * The CSS isSettable check reads this field directly, so null is treated as not bound.
	 */
	private BooleanProperty clearable;
	private ObjectProperty<HPos> clearButtonPosition;

	/**
	 * Maps each key combination to a command name for callAction; registering an equal combination
	 * again replaces its command.
	 */
	private Map<KeyCodeCombination, String> keyShortcuts;


	public OptionControlBox() {
		getStyleClass().add("option-control-box");
		setAlignment(Pos.CENTER);
		
		// Must exist before the registerShortcut calls below, which write into it.
		this.keyShortcuts = new HashMap<>();
		
		// Ctrl+Delete clears; Ctrl+F4, Ctrl+Up and Ctrl+Down toggle the popup; plain Down only
		// opens it.
		registerShortcut(
				new KeyCodeCombination(KeyCode.DELETE, KeyCombination.CONTROL_DOWN),
				"clearValue");
		registerShortcut(
				new KeyCodeCombination(KeyCode.F4, KeyCombination.CONTROL_DOWN),
				"togglePopup");
		registerShortcut(
				new KeyCodeCombination(KeyCode.UP, KeyCombination.CONTROL_DOWN),
				"togglePopup");
		registerShortcut(
				new KeyCodeCombination(KeyCode.DOWN, KeyCombination.CONTROL_DOWN),
				"togglePopup");
		registerShortcut(
				new KeyCodeCombination(KeyCode.DOWN),
				"openPopup");

		// Runs on release. A KeyCodeCombination requires modifiers it does not list to be
		// released, so Ctrl+Down matches only the togglePopup entry and not the plain Down one.
		this.addEventHandler(KeyEvent.KEY_RELEASED, e -> {
			for (Map.Entry<KeyCodeCombination, String> entry : keyShortcuts.entrySet()) {
				if (  entry.getKey().match(e) ) {
					String command = entry.getValue();
					// A combination registered with a null action is skipped, and the event is
					// then left unconsumed.
					if ( command != null ) {
						callAction(command);
						e.consume();
					}
				}
			}
		});
	}
	
	public void registerShortcut(KeyCodeCombination combination, String action) {
		keyShortcuts.put(combination, action);
	}


    /**
     * clearValue runs only while clearable. Popup commands run only while the menu is enabled and
     * isShowing reports false. For example, togglePopup with the menu open calls hideMenu.
     * closePopup has no default shortcut but works once registered.
     */
    protected void callAction(String name) {
        if (isClearable() && "clearValue".equals(name)) {
            clearValue();
        }
        
        if (isMenuEnabled() && !isShowing()) {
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
     * Hook that can block popup commands in callAction; here it never blocks.
     */
    protected boolean isShowing() {
    	return false;
    }

	@Override
	public abstract void clearValue();
	
    /**
     * Empty means the value is null or its toString result has no characters; any other value,
     * such as the number 0, is non-empty.
     */
    protected boolean isEmpty() {
        return !(getProperty().getValue() != null && !getProperty().getValue().toString().equals(""));
    }

    /**
     * Also handed to the clear button, which watches it.
     */
    public abstract ObservableValue<?> getProperty();

	/**
	 * Rebuilds the children from scratch, adding the clear button again while clearable is true.
	 * The option button goes before the nodes for LEFT and after them for RIGHT; any other
	 * position leaves it out.
	 */
	private void installNodes() {
		// Starting from an empty list means a repeated setNodes leaves neither stale nodes nor
		// duplicate buttons.
		getSuperChildren().clear();
		
		if ( getOptionButtonPosition() == HPos.LEFT ) {
			getSuperChildren().add(getOptionButton());
		}
		
		getSuperChildren().addAll(nodes);
		
		if ( getOptionButtonPosition() == HPos.RIGHT ) {
			getSuperChildren().add(getOptionButton());
		}
		
		// Goes through addLeadingNode and addTrailingNode so the clear button lands inside an
		// option button already at that end.
		if ( isClearable() ) {
			if ( getClearButtonPosition() == HPos.LEFT ) {
				addLeadingNode( getClearButton() );
			} else {
				addTrailingNode( getClearButton() );
			}
		}
		
		// Swaps the option button's style classes between the menu and plain look; setAll drops
		// any other classes it carried.
		if ( optionButton != null ) {
			menuEnabledProperty().addListener((o, ov, nv) -> getOptionButton().getStyleClass()
					.setAll(nv ? "option-menu-button" : "option-button"));
		}
	}
	
	public Node[] getNodes() {
		return nodes;
	}

	/**
	 * The array is stored as passed, not copied, and the children are rebuilt at once.
	 */
	public void setNodes(T... nodes) {
		this.nodes = nodes;
		installNodes();
	}
	
	/**
	 * Takes out only the stored nodes; both buttons stay in place.
	 */
	public void removeNodes() {
		for (Node n : nodes) {
			getSuperChildren().remove(n);
		}
		nodes = null;
	}
	
	/**
	 * Outside code sees a read-only view, so it cannot reorder or drop the buttons.
	 */
	@Override
    public ObservableList<Node> getChildren(){
        return super.getChildrenUnmodifiable();
    }
    
    private ObservableList<Node> getSuperChildren() {
        return super.getChildren();
    }
    
    /**
     * Keeps the option button outermost: a left clear button goes right after an option button at
     * index 0.
     */
    private void addLeadingNode(Node n) {
    	if ( n == clearButton && !getSuperChildren().isEmpty() && getSuperChildren().get(0) == optionButton ) {
    		getSuperChildren().add(1, n);
    	} else {
    		getSuperChildren().add(0, n);
    	}
    }
    
    /**
     * Mirror of addLeadingNode: [field, option] becomes [field, clear, option], while other nodes
     * are simply appended.
     */
    private void addTrailingNode(Node n) {
    	if ( n == clearButton && !getSuperChildren().isEmpty() && getSuperChildren().get(getSuperChildren().size()-1) == optionButton )
    		getSuperChildren().add(getSuperChildren().size()-1, n);
    	else
    		getSuperChildren().add(n);
    }
    
    /**
     * Does nothing if the node is not a child.
     */
    private void removeNode(Node n) {
    	getSuperChildren().remove(n);    	
    }
    
    /**
     * The handler is attached to the option button, so it fires on that button's action.
     */
    public void setOnAction(EventHandler<ActionEvent> handler) {
    	getOptionButton().setOnAction(handler);
    }
    
    @Override
    public void showMenu() {
    	// Both showMenu and hideMenu do nothing while the menu is disabled.
    	if ( isMenuEnabled() ) {
    		getOptionButton().show();
    	}
    }
    @Override
    public void hideMenu() {
    	if ( isMenuEnabled() ) {
    		getOptionButton().hide();
    	}
    }
    @Override
	public boolean isMenuShowing() {
		return menuShowingProperty().get();
	}
    @Override
	public ReadOnlyBooleanProperty menuShowingProperty() {
		// The showing state belongs to the option button's popup, so listeners follow that popup.
		return getOptionButton().showingProperty();
	}
    
	@Override
	public ObservableList<MenuItem> getMenuItems() {
		return getOptionButton().getItems();
	}
    

	protected Button getClearButton() {
	    if (clearButton == null) {
	        clearButton = createClearButton();
	    }
	    return clearButton;
	}

	protected Button createClearButton() {
	    // The predicate ignores its argument and asks isEmpty on this box.
	    return new ClearButton(this, getProperty(), n -> isEmpty() );
	}
	
    protected ActionMenuButton getOptionButton() {
    	if ( optionButton == null) {
    		optionButton = createOptionButton();
    	}
       return optionButton;
    }
    
    protected ActionMenuButton createOptionButton() {
    	// The tooltip accessors below cast to OptionButton, so they rely on this type.
    	return new OptionButton(this);
    }
    




	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void setClearable(boolean value) {
		clearableProperty().set(value);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean isClearable() {
		return ( clearable == null ) ? false : clearable.get();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final BooleanProperty clearableProperty() {
		if ( clearable == null ) {
			// Invalidation fires only when the value changes, so turning clearable on adds the
			// button once on the configured side, and turning it off removes it.
			clearable = new StyleableBooleanProperty(false) {
				@Override
				public CssMetaData<? extends Styleable, Boolean> getCssMetaData() {
					return StyleableProperties.CLEARABLE;
				}
				@Override
				protected void invalidated() {
					if ( get() ) {
						if ( getClearButtonPosition() == HPos.LEFT ) {
				    		addLeadingNode( getClearButton() );
				    	} else {
				    		addTrailingNode( getClearButton() );				    		
				    	}
					} else {
						// getClearButton creates the button even on removal; removing an absent
						// button does nothing.
						removeNode( getClearButton() );
					}
				}
				@Override
				public Object getBean() {
					return OptionControlBox.this;
				}
				@Override
				public String getName() {
					return "clearable";
				}
			};
		}
		return clearable;
	}
	

    /**
     * {@inheritDoc}
     */
	@Override
    public final void setClearButtonPosition(HPos hpos) {
		clearButtonPositionProperty().set(hpos);
    }
	
    /**
     * {@inheritDoc}
     */
	@Override
    public final HPos getClearButtonPosition() {
		// RIGHT matches both the property's initial value and the CSS default.
		return (clearButtonPosition == null) ? HPos.RIGHT : clearButtonPosition.get();
    }
	
    /**
     * {@inheritDoc}
     */
	@Override
    public final ObjectProperty<HPos> clearButtonPositionProperty() {
    	if ( clearButtonPosition == null ) {
    		clearButtonPosition = new StyleableObjectProperty<HPos>(HPos.RIGHT) {
				@Override
				public CssMetaData<? extends Styleable, HPos> getCssMetaData() {
					return StyleableProperties.CLEAR_BUTTON_POSITION;
				}
				@Override
				protected void invalidated() {
					// While not clearable the new position is only stored; clearable's own
					// invalidation reads it when the button is next added.
					if ( !isClearable() ) return;
					Button b = getClearButton();
					// A Parent's children list rejects duplicates, so the button must come out
					// before it is re-added.
					removeNode(b);
					if ( get() == HPos.LEFT )
			    		addLeadingNode(b);
			    	else
			    		addTrailingNode(b);
				}
				@Override
				public Object getBean() {
					return OptionControlBox.this;
				}
				@Override
				public String getName() {
					return "clearButtonPosition";
				}
    		};
    	}
    	return clearButtonPosition;
    }
    
    
    /**
     * {@inheritDoc}
     */
	@Override
	public final void setMenuEnabled(boolean value) {
		// The menu-enabled state lives on the option button, so each of these calls creates the
		// button if needed.
		getOptionButton().setMenuEnabled(value);
	}
    
    /**
     * {@inheritDoc}
     */
	@Override
	public final boolean isMenuEnabled() {
		return getOptionButton().isMenuEnabled();
	}
    
    /**
     * {@inheritDoc}
     */
	@Override
	public final BooleanProperty menuEnabledProperty() {
		return getOptionButton().menuEnabledProperty();
	}

	
    /**
     * {@inheritDoc}
     */
	@Override
	public final void setOptionButtonVisible(boolean value) {
		optionButtonVisibleProperty().set(value);
	}
    
    /**
     * {@inheritDoc}
     */
	@Override
	public final boolean isOptionButtonVisible() {
		return optionButtonVisible == null ? true : optionButtonVisible.get();
	}
    
    /**
     * {@inheritDoc}
     */
	@Override
    public final BooleanProperty optionButtonVisibleProperty() {
    	if ( optionButtonVisible == null ) {
    		optionButtonVisible = new SimpleBooleanProperty(OptionControlBox.this, "optionButtonVisible", true) {
    			@Override
    			protected void invalidated() {
    				// setManaged(false) also makes the HBox stop reserving space, so a hidden
    				// button leaves no gap.
    				ButtonBase b = getOptionButton();
    				boolean visible = get();
    				b.setVisible( visible );
    				b.setManaged( visible );
    				OptionControlBox.this.requestLayout();
    			}
    		};
    	}
    	return optionButtonVisible;
    }

    
    /**
     * {@inheritDoc}
     */
	@Override
	public final String getOptionButtonTooltipText() {
		return ((OptionButton)getOptionButton()).getTooltipText();
	}
	
    /**
     * {@inheritDoc}
     */
	@Override
	public final void setOptionButtonTooltipText(String text) {
		((OptionButton)getOptionButton()).setTooltipText(text);
	}
	
    /**
     * {@inheritDoc}
     */
	@Override
	public StringProperty optionButtonTooltipTextProperty() {
		return ((OptionButton)getOptionButton()).tooltipTextProperty();
	}
	
    
    /**
     * {@inheritDoc}
     */
	@Override
    public final void setOptionButtonPosition(HPos hpos) {
		optionButtonPositionProperty().set(hpos);
    }
	
    /**
     * {@inheritDoc}
     */
	@Override
    public final HPos getOptionButtonPosition() {
		return optionButtonPosition == null ? HPos.LEFT : optionButtonPosition.get();
    }
	
    /**
     * {@inheritDoc}
     */
	@Override
    public final ObjectProperty<HPos> optionButtonPositionProperty() {
    	if ( optionButtonPosition == null ) {
    		optionButtonPosition = new StyleableObjectProperty<HPos>(HPos.LEFT) {
				@Override
				public CssMetaData<? extends Styleable, HPos> getCssMetaData() {
					return StyleableProperties.OPTION_BUTTON_POSITION;
				}
    			@Override
    			protected void invalidated() {
    				// Any value other than RIGHT, including CENTER, re-adds the button as a
    				// leading node here.
    				ButtonBase b = getOptionButton();
					removeNode(b);
					if ( get() == HPos.RIGHT )
						addTrailingNode(b);
					else
						addLeadingNode(b);
				}
				@Override
				public Object getBean() {
					return OptionControlBox.this;
				}
				@Override
				public String getName() {
					return "optionButtonPosition";
				}
    		};
    	}
    	return optionButtonPosition;
    }
    
	
	// STYLESHEET PROPERTIES --------------------------------------------------

	private static class StyleableProperties {
        /**
         * Bound properties report not settable, so a stylesheet never overrides a binding.
         */
        private static final CssMetaData<OptionControlBox<?>, Boolean>CLEARABLE =
                new CssMetaData<OptionControlBox<?>, Boolean>("-sfx-clearable",
                    BooleanConverter.getInstance(), false)
            {
                @Override
                public boolean isSettable(OptionControlBox<?> box) {
                    return box.clearable == null ||
                             !box.clearable.isBound();
                }

                @Override
                public StyleableProperty<Boolean> getStyleableProperty(OptionControlBox<?> box) {
                    return (StyleableProperty<Boolean>)box.clearableProperty();
                }
            };
        private static final CssMetaData<OptionControlBox<?>, HPos>CLEAR_BUTTON_POSITION =
                new CssMetaData<OptionControlBox<?>, HPos>("-sfx-clear-button-position",
                    new EnumConverter<HPos>(HPos.class), HPos.RIGHT)
            {
                @Override
                public boolean isSettable(OptionControlBox<?> box) {
                    return box.clearButtonPosition == null ||
                             !box.clearButtonPosition.isBound();
                }

                @Override
                public StyleableObjectProperty<HPos> getStyleableProperty(OptionControlBox<?> box) {
                    return (StyleableObjectProperty<HPos>)box.clearButtonPositionProperty();
                }
            };
        private static final CssMetaData<OptionControlBox<?>, HPos>OPTION_BUTTON_POSITION =
                new CssMetaData<OptionControlBox<?>, HPos>("-sfx-option-button-position",
                    new EnumConverter<HPos>(HPos.class), HPos.LEFT)
            {
                @Override
                public boolean isSettable(OptionControlBox<?> box) {
                    return box.optionButtonPosition == null ||
                             !box.optionButtonPosition.isBound();
                }

                @Override
                public StyleableObjectProperty<HPos> getStyleableProperty(OptionControlBox<?> box) {
                    return (StyleableObjectProperty<HPos>)box.optionButtonPositionProperty();
                }
            };
        private static final List<CssMetaData<? extends Styleable, ?>> STYLEABLES;
        static {
        	// Starts from HBox's metadata so inherited CSS properties keep working, then appends
        	// the three box properties.
        	java.util.ArrayList<CssMetaData<? extends Styleable, ?>> styleables =
                new java.util.ArrayList<CssMetaData<? extends Styleable, ?>>(HBox.getClassCssMetaData());
        	styleables.add(CLEARABLE);
        	styleables.add(CLEAR_BUTTON_POSITION);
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

	@Override
	public List<CssMetaData<? extends Styleable, ?>> getCssMetaData() {
		// Every instance reports the shared class-level list.
		return getClassCssMetaData();
	}
	
}
