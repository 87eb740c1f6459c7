/*
 * Extends XDatePicker with an option button that opens a menu, placing it through the parent's
 * leading and trailing node methods. The constructor registers popup shortcuts, places the button
 * by optionButtonPosition, and keeps its style class in step with menuEnabled. callAction handles
 * popup commands after the parent's own handling. isRemovableNode keeps the clear and option
 * buttons out of what the parent may remove. The option button position is styleable from CSS
 * along with the parent's properties.
 */
package com.talvora.syntheticafx;

import com.talvora.syntheticafx.skin.OptionDatePickerSkin;
import javafx.css.converter.EnumConverter;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.StringProperty;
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

public class OptionDatePicker extends XDatePicker implements OptionControl {

    /**
     * Created lazily by getOptionButton and reused afterwards.
     */
    private ActionMenuButton optionButton;
    private BooleanProperty  optionButtonVisible;
    private ObjectProperty<HPos> optionButtonPosition;    
    
    public OptionDatePicker() {
        // Starts with no date.
        this(null);
    }
    
    public OptionDatePicker(LocalDate date) {
        super(date);
        getStyleClass().add("option-date-picker");
        
		// Registered through the parent; no clear shortcut is added here.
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


        // The position field is still null at this point, so this reads the LEFT default and adds
        // a leading button; later changes go through the property's invalidation.
        if ( getOptionButtonPosition() == HPos.RIGHT)
        	addTrailingNode( getOptionButton() );
        else
        	addLeadingNode( getOptionButton() );
        
			// Keeps the button's style class at option-menu-button while the menu is enabled and
			// option-button otherwise.
			menuEnabledProperty().addListener((o, ov, nv) -> getOptionButton().getStyleClass()
					.setAll(nv ? "option-menu-button" : "option-button"));
    }
    
    @Override
    protected void callAction(String name) {
        // The parent's handling runs first; the popup commands below then run only while the menu
        // is enabled and isShowing reports false.
        super.callAction(name);
        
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
    
    @Override
    protected Skin<?> createDefaultSkin() {
        return new OptionDatePickerSkin(this);
    }

    @Override
    public void showMenu() {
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
		return getOptionButton().showingProperty();
	}
    
	@Override
	public ObservableList<MenuItem> getMenuItems() {
		return getOptionButton().getItems();
	}
    

    protected ActionMenuButton getOptionButton() {
    	if ( optionButton == null) {
    		optionButton = createOptionButton();
    	}
       return optionButton;
    }
    
    protected ActionMenuButton createOptionButton() {
    	return new OptionButton(this);
    }
    
    @Override
    protected Predicate<Node> isRemovableNode() {
		// Fetched once, so the predicate compares by identity against these exact instances.
		Node clearButton = getClearButton();
		Node optionButton = getOptionButton();
		Predicate<Node> filter = new Predicate<Node>() {
			@Override
			public boolean test(Node n) {
				// Returns false for the two buttons and true for any other node.
				if ( n == clearButton || n == optionButton)
	    			return false;
	    		return true;
			} 
		};
		return filter;
    }
        

    
    /*************************************************************************
     * OptionControl
     * (Drop-Down Arrow Button)
     ************************************************************************/

    
    /**
     * {@inheritDoc}
     */
    public final void setMenuEnabled(boolean value) {
    	// The enabled state is held by the option button, so this creates it if needed.
    	getOptionButton().setMenuEnabled(value);
    }
    
    /**
     * {@inheritDoc}
     */
    public final boolean isMenuEnabled() {
    	return getOptionButton().isMenuEnabled();
    }
    
    /**
     * {@inheritDoc}
     */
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
    		// Defaults to true; a change toggles visibility and layout management together, then
    		// asks for a new layout.
    		optionButtonVisible = new SimpleBooleanProperty(OptionDatePicker.this, "optionButtonVisible", true) {
    			@Override
    			protected void invalidated() {
    				ButtonBase b = getOptionButton();
    				boolean visible = get();
    				b.setVisible( visible );
    				b.setManaged( visible );
    				OptionDatePicker.this.requestLayout();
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
    				ButtonBase b = getOptionButton();
					// Removed from both ends because the earlier side is not recorded; then it is
					// re-added, with every value other than RIGHT going to the leading side.
					removeTrailingNode(b);
					removeLeadingNode(b);
					if ( get() == HPos.RIGHT )
						addTrailingNode(b);
					else
						addLeadingNode(b);
				}
				@Override
				public Object getBean() {
					return OptionDatePicker.this;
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
         * Maps the -sfx-option-button-position CSS property, defaulting to LEFT; it is unsettable
         * while the property is bound.
         */
        private static final CssMetaData<OptionDatePicker, HPos>OPTION_BUTTON_POSITION =
                new CssMetaData<OptionDatePicker, HPos>("-sfx-option-button-position",
                    new EnumConverter<HPos>(HPos.class), HPos.LEFT)
            {
                @Override
                public boolean isSettable(OptionDatePicker picker) {
                    return picker.optionButtonPosition == null ||
                             !picker.optionButtonPosition.isBound();
                }

                @Override
                public StyleableObjectProperty<HPos> getStyleableProperty(OptionDatePicker picker) {
                    return (StyleableObjectProperty<HPos>)picker.optionButtonPositionProperty();
                }
            };
        private static final List<CssMetaData<? extends Styleable, ?>> STYLEABLES;
        static {
        	java.util.ArrayList<CssMetaData<? extends Styleable, ?>> styleables =
                new java.util.ArrayList<CssMetaData<? extends Styleable, ?>>(XDatePicker.getClassCssMetaData());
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
	public List<CssMetaData<? extends Styleable, ?>> getControlCssMetaData() {
		return getClassCssMetaData();
	}

}
