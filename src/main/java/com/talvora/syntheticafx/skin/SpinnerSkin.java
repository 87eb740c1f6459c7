/*
 * Lays out a Spinner's editor and its two arrow buttons in one of six arrangements, picked from
 * the control's style classes. The constructor and a style-class listener set layoutMode through
 * updateLayoutMode. Each layout pass reads that mode and places the buttons on top of an editor
 * that fills the whole area. The buttons' distance from the edges comes from the lazily created
 * buttonXOffset property. CSS can set it through -sfx-spinner-button-xoffset, because the metadata
 * list this skin reports includes that entry.
 */
package com.talvora.syntheticafx.skin;

import com.talvora.syntheticafx.FXUtilities;
import com.sun.javafx.scene.control.behavior.SpinnerBehavior;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.beans.property.DoubleProperty;
import javafx.collections.ListChangeListener;
import javafx.css.CssMetaData;
import javafx.css.StyleConverter;
import javafx.css.Styleable;
import javafx.css.StyleableDoubleProperty;
import javafx.css.StyleableProperty;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.control.Spinner;
import javafx.scene.control.TextField;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;

public class SpinnerSkin<T> extends javafx.scene.control.skin.SpinnerSkin<T> {

	/**
	 * Button arrangements; ARROWS_ON_RIGHT_VERTICAL is the default when none of the matching style
	 * classes is present.
	 */
	private enum LayoutMode {
		ARROWS_ON_RIGHT_VERTICAL, ARROWS_ON_LEFT_VERTICAL,
		ARROWS_ON_RIGHT_HORIZONTAL, ARROWS_ON_LEFT_HORIZONTAL,
		SPLIT_ARROWS_VERTICAL, SPLIT_ARROWS_HORIZONTAL
	};

	/**
	 * Created only on the first call to buttonXOffsetProperty, whether from code or from CSS;
	 * while it is null the offset reads as 0.
	 */
	private DoubleProperty buttonXOffset;

	/**
	 * Set in the constructor before any layout pass, and set again whenever the style classes
	 * change.
	 */
	private LayoutMode layoutMode;

	public SpinnerSkin(Spinner<T> spinner) {
		this(spinner, null);
	}

	/**
	 * Reads the mode once now and re-reads it on every style-class change; a changed mode is used
	 * from the next layout pass on.
	 */
	private SpinnerSkin(Spinner<T> spinner, SpinnerBehavior<T> behavior) {
		super(spinner);
		updateLayoutMode();
		spinner.getStyleClass().addListener((ListChangeListener<String>) c -> updateLayoutMode());
	}

	/**
	 * The editor takes the whole area in layoutChildren, so it goes behind the arrow buttons,
	 * which JavaFX 21 adds before it.
	 */
	@Override
	public void install() {
		super.install();
		getSkinnable().getEditor().toBack();
	}

	/**
	 * Checks the classes in a fixed order, so when several are present the first match here wins;
	 * for example, arrows-on-left-horizontal together with split-arrows-vertical gives
	 * ARROWS_ON_LEFT_HORIZONTAL.
	 */
	private void updateLayoutMode() {
		List<String> styleClass = getSkinnable().getStyleClass();
		if (styleClass.contains("arrows-on-left-vertical")) {
			layoutMode = LayoutMode.ARROWS_ON_LEFT_VERTICAL;
		} else if (styleClass.contains("arrows-on-left-horizontal")) {
			layoutMode = LayoutMode.ARROWS_ON_LEFT_HORIZONTAL;
		} else if (styleClass.contains("arrows-on-right-horizontal")) {
			layoutMode = LayoutMode.ARROWS_ON_RIGHT_HORIZONTAL;
		} else if (styleClass.contains("split-arrows-vertical")) {
			layoutMode = LayoutMode.SPLIT_ARROWS_VERTICAL;
		} else if (styleClass.contains("split-arrows-horizontal")) {
			layoutMode = LayoutMode.SPLIT_ARROWS_HORIZONTAL;
		} else {
			layoutMode = LayoutMode.ARROWS_ON_RIGHT_VERTICAL;
		}
	}

	@Override
	protected void layoutChildren(final double x, final double y, final double w, final double h) {

		final Spinner<T> spinner = getSkinnable();

		TextField textField = spinner.getEditor();

		// The buttons and arrows are found by style class; the casts and size calls below need all
		// four nodes to exist with these types.
		final StackPane incrementArrowButton = (StackPane) FXUtilities.findNodeByStyleClass("increment-arrow-button", spinner);
		final Region incrementArrow = (Region)spinner.lookup(".increment-arrow");
		final StackPane decrementArrowButton = (StackPane)spinner.lookup(".decrement-arrow-button");
		final Region decrementArrow = (Region)spinner.lookup(".decrement-arrow");

		// Each button's width is its snapped horizontal insets plus its arrow's preferred width,
		// and the wider of the two is shared so both buttons match; insets of 4 and 4 around
		// arrows 7 and 8 wide give 15 and 16, so buttonWidth is 16.
		double incrementArrowButtonWidth = incrementArrowButton.snappedLeftInset() + snapSize(incrementArrow.prefWidth(-1)) + incrementArrowButton.snappedRightInset();
		double decrementArrowButtonWidth = decrementArrowButton.snappedLeftInset() + snapSize(decrementArrow.prefWidth(-1)) + decrementArrowButton.snappedRightInset();
		double buttonWidth = Math.max(incrementArrowButtonWidth, decrementArrowButtonWidth);

		double buttonXOffset = getButtonXOffset();

		// The editor covers the full area, and the buttons placed below sit on top of it.
		textField.resizeRelocate(x, y, w, h);

		if ((layoutMode == LayoutMode.ARROWS_ON_RIGHT_VERTICAL) || (layoutMode == LayoutMode.ARROWS_ON_LEFT_VERTICAL)) {
			// With x=0, w=100, buttonWidth=16 and offset 2, buttons on the right start at 82 and
			// buttons on the left start at 2.
			double buttonStartX = (layoutMode == LayoutMode.ARROWS_ON_RIGHT_VERTICAL) ? x + w - buttonWidth - buttonXOffset : x + buttonXOffset;

			// Flooring gives increment the smaller half and decrement the remainder, so the two
			// heights sum to h; h=25 yields 12 and 13.
			double halfHeight = Math.floor(h / 2);

			incrementArrowButton.resize(buttonWidth, halfHeight);
			positionInArea(incrementArrowButton, buttonStartX, y, buttonWidth,
					halfHeight, 0, HPos.CENTER, VPos.CENTER);

			decrementArrowButton.resize(buttonWidth, h - halfHeight);
			positionInArea(decrementArrowButton, buttonStartX, y+halfHeight, buttonWidth,
					h - halfHeight, 0, HPos.CENTER, VPos.CENTER);
		} else if ((layoutMode == LayoutMode.ARROWS_ON_RIGHT_HORIZONTAL) || (layoutMode == LayoutMode.ARROWS_ON_LEFT_HORIZONTAL)) {
			// The buttons sit side by side with increment first; on the right, with x=0, w=100,
			// buttonWidth=16 and offset 2, they span 66–82 and 82–98.
			double buttonStartX = (layoutMode == LayoutMode.ARROWS_ON_RIGHT_HORIZONTAL) ? (x + w - (buttonWidth * 2)) - buttonXOffset : x + buttonXOffset;
			incrementArrowButton.resize(buttonWidth, h);
			positionInArea(incrementArrowButton, buttonStartX, y, buttonWidth, h,
					0, HPos.CENTER, VPos.CENTER);
			decrementArrowButton.resize(buttonWidth, h);
			positionInArea(decrementArrowButton, buttonStartX + buttonWidth, y, buttonWidth,
					h, 0, HPos.CENTER, VPos.CENTER);
		} else if (layoutMode == LayoutMode.SPLIT_ARROWS_HORIZONTAL) {
			// Increment goes to the left edge and decrement to the right edge, each inset by the
			// offset: 2 and 82 for x=0, w=100, buttonWidth=16 and offset 2.
			double incButtonStartX = x + buttonXOffset;
			double decButtonStartX = (x + w - buttonWidth) - buttonXOffset;

			incrementArrowButton.resize(buttonWidth, h);
			positionInArea(incrementArrowButton, incButtonStartX, y, buttonWidth, h,
					0, HPos.CENTER, VPos.CENTER);
			decrementArrowButton.resize(buttonWidth, h);
			positionInArea(decrementArrowButton, decButtonStartX, y, buttonWidth, h,
					0,HPos.CENTER, VPos.CENTER);

		} else if (layoutMode == LayoutMode.SPLIT_ARROWS_VERTICAL) {
			// In this mode the heights come from the arrows' preferred heights plus vertical
			// insets, and the larger height is shared; each button's width is the area width minus
			// the offset on both sides.
			double incrementArrowButtonHeight = incrementArrowButton.snappedTopInset() + snapSize(incrementArrow.prefHeight(-1)) + incrementArrowButton.snappedBottomInset();
			double decrementArrowButtonHeight = decrementArrowButton.snappedTopInset() + snapSize(decrementArrow.prefHeight(-1)) + decrementArrowButton.snappedBottomInset();
			double buttonHeight = Math.max(incrementArrowButtonHeight, decrementArrowButtonHeight);

			double buttonStartX = x + buttonXOffset;

			incrementArrowButton.resize(w - (buttonXOffset * 2), buttonHeight);
			// Positioning in the full area with LEFT/TOP and LEFT/BOTTOM puts increment at the top
			// edge and decrement at the bottom edge, both starting at x plus the offset.
			positionInArea(incrementArrowButton, buttonStartX, y, w, h, 0, HPos.LEFT, VPos.TOP);
			decrementArrowButton.resize(w - (buttonXOffset * 2), buttonHeight);
			positionInArea(decrementArrowButton, buttonStartX, y, w, h, 0, HPos.LEFT, VPos.BOTTOM);

		} else {
			super.layoutChildren(x, y, w, h);
		}

	}

	public final void setButtonXOffset(double value) {
		buttonXOffsetProperty().set(value);
	}

	/**
	 * Returns 0 without creating the property if it was never requested.
	 */
	public final double getButtonXOffset() {
		return buttonXOffset == null ? 0 : buttonXOffset.get();
	}

	/**
	 * invalidated requests layout, so any change from code or CSS re-runs layoutChildren; the bean
	 * is the Spinner, which matches the CssMetaData target type.
	 */
	public final DoubleProperty buttonXOffsetProperty() {
		if (buttonXOffset == null) {
			buttonXOffset = new StyleableDoubleProperty(0) {
				@Override public CssMetaData<? extends Styleable, Number> getCssMetaData() {
					return StyleableProperties.BUTTON_XOFFSET;
				}
				@Override protected void invalidated() {
					getSkinnable().requestLayout();
				}
				@Override public Object getBean() {
					return SpinnerSkin.this.getSkinnable();
				}
				@Override public String getName() {
					return "buttonXOffset";
				}
			};
		}
		return buttonXOffset;
	}

	private static class StyleableProperties {

		/**
		 * A size-converted CSS value with default 0. Both callbacks cast the node's skin to this
		 * class, so the Spinner must be skinned by a SpinnerSkin.
		 */
		private static final CssMetaData<Spinner<?>, Number> BUTTON_XOFFSET = new CssMetaData<Spinner<?>, Number>("-sfx-spinner-button-xoffset", StyleConverter.getSizeConverter(), 0) {
			@Override public boolean isSettable(Spinner<?> node) {
				SpinnerSkin<?> skin = (SpinnerSkin<?>)node.getSkin();
				// A bound property reports itself as not CSS-settable, which keeps CSS from
				// overriding a binding.
				if ((skin.buttonXOffset != null) && skin.buttonXOffset.isBound()) {
					return false;
				}
				return true;
			}
			@SuppressWarnings("unchecked")
			@Override public StyleableProperty<Number> getStyleableProperty(Spinner<?> node) {
				SpinnerSkin<?> skin = (SpinnerSkin<?>)node.getSkin();
				return (StyleableProperty<Number>)skin.buttonXOffsetProperty();
			}
		};

		private static final List<CssMetaData<? extends Styleable, ?>> STYLEABLES;

		static {
			// Spinner's own metadata plus the offset entry, wrapped as an unmodifiable list and
			// shared by every instance.
			final List<CssMetaData<? extends Styleable, ?>> styleables = new ArrayList<>(Spinner.getClassCssMetaData());
			styleables.add(BUTTON_XOFFSET);
			STYLEABLES = Collections.unmodifiableList(styleables);
		}
	}

	public static List<CssMetaData<? extends Styleable, ?>> getClassCssMetaData() {
		return StyleableProperties.STYLEABLES;
	}

	@Override
	public List<CssMetaData<? extends Styleable, ?>> getCssMetaData() {
		return getClassCssMetaData();
	}

}
