package com.talvora.syntheticafx;

import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseEvent;

/**
 * Option menu button
 */
class OptionButton extends ActionMenuButton {
	private StringProperty tooltipText;

	public OptionButton(final Node node) {
		getStyleClass().setAll("option-menu-button");

		// Any click hands focus to the given node, since the button itself is not focus
		// traversable.
		addEventHandler(MouseEvent.ANY, (event) -> {
			if (event.getEventType() == MouseEvent.MOUSE_CLICKED) {
				node.requestFocus();
			}
		});

		setFocusTraversable(false);

		// tooltip is only shown when a non-empty text is set
		tooltipProperty().bind(new ObjectBinding<Tooltip>() {
			// A single Tooltip is reused. The binding only switches between it and null.
			private Tooltip tooltip = new Tooltip();
			
			{
				// Calling tooltipTextProperty() first creates the lazy property, so the next line
				// can read the field without a null. Swapping the two lines throws
				// NullPointerException.
				this.bind(tooltipTextProperty());
				tooltip.textProperty().bind(OptionButton.this.tooltipText);
			}
			
			@Override
			protected Tooltip computeValue() {
				String text = tooltipTextProperty().get();
				
				return (text == null || text.isEmpty()) ? null : tooltip; 
			}
		});
	}

    /**
     * Gets the tooltip text of the button.
     *
     * @return the tooltip text, or null if none was set
     */
    public final String getTooltipText() {
        // Does not create the property, so this stays null until a text or the property is
        // requested.
        return tooltipText == null ? null : tooltipText.get();
    }

    /**
     * Sets the tooltip text of the button. 
     *
     * @param value The tooltip text.
     */
    public final void setTooltipText(String value) {
        tooltipTextProperty().set(value);
    }

    /**
     * Provides the tooltip text property of the button.
     *
     * @return The tooltip text
     */
    public StringProperty tooltipTextProperty() {
        if (tooltipText == null) {
            tooltipText = new SimpleStringProperty(this, "tooltipText");
        }    
        return tooltipText;
    }
}
