/*
 * Gives a text field a typed value that follows its TextFormatter. The field's own valueProperty
 * is bound both ways to the formatter's value, so setValue and a committed edit update each other.
 * When the field is incremental, every text change calls commitValue, which runs the text through
 * the converter into that value. Replacing the TextFormatter moves the two-way binding from the
 * old formatter to the new one.
 */
package com.talvora.syntheticafx;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.TextFormatter;
import javafx.util.StringConverter;

/**
 * Text field with a typed value backed by a TextFormatter. The converter
 * of the formatter must return null for empty text. If incremental, the
 * value is committed on every text change.
 */
public class FilterField<T> extends OptionTextField {

    private ObjectProperty<T> valueProperty;
    private BooleanProperty incremental;


    public FilterField() {
        // A null converter falls back to IDENTITY_STRING_CONVERTER in the next constructor.
        this((StringConverter<T>) null);
    }

    public FilterField(StringConverter<T> converter) {
        this(new TextFormatter(converter != null ? converter 
                : IDENTITY_STRING_CONVERTER));
    }

    public FilterField(TextFormatter<T> formatter) {
        init(formatter);
        setMenuEnabled(true);
    }

    private void init(TextFormatter<T> formatter) {
        // The converter is checked before the formatter is installed, so a converter that fails
        // the empty-text rule makes construction throw IllegalArgumentException.
        checkConverter(formatter);
        setTextFormatter(formatter);
        textProperty().addListener((src, ov, nv) -> textPropertyChanged(ov));
        valueProperty = new SimpleObjectProperty(this, "value");
        // When the formatter is replaced, the new converter is checked first, and the previous
        // formatter is restored if the check throws. The value binding is then moved from the old
        // formatter's value to the current one, and a null new formatter throws
        // NullPointerException.
        textFormatterProperty().addListener((src, ov, nv) -> {
            try {
               checkConverter(getFormatter());
            } catch (Exception e) {
                setTextFormatter(ov);
            }
            if (ov != null) {
                valueProperty.unbindBidirectional((ObjectProperty) ov.valueProperty());
            }
            if (nv == null) throw new NullPointerException("TextFormatter must not be null");
            valueProperty.bindBidirectional(getFormatter().valueProperty());
        });
        // Binds the value once at construction; the listener above takes over for later formatter
        // replacements.
        valueProperty.bindBidirectional(getFormatter().valueProperty());
        incremental = new SimpleBooleanProperty(this, "incremental", true);
    }

    protected void checkConverter(TextFormatter<T> formatter) {
        // The converter must map empty text to null, so that an empty field yields a null value;
        // any non-null result is rejected.
        T value = formatter.getValueConverter().fromString("");
        if (value != null) throw new IllegalArgumentException(
                "the converter must return null for empty text, but was: " + value);

    }

    protected void textPropertyChanged(String ov) {
        if (isIncremental()) {
            // Committing pushes the text through the converter into the formatter's value, which
            // reaches valueProperty through the two-way binding.
            commitValue();
        }
    }


//------------------------------ generic value ...        
    public BooleanProperty incrementalProperty() {
        return incremental;
    }
    public void setIncremental(boolean incr) {
        incrementalProperty().set(incr);
    }
    public boolean isIncremental() {
        return incrementalProperty().get();
    }
    
    public ObjectProperty<T> valueProperty() {
        return valueProperty;
    }
    public void setValue(T value) {
        valueProperty().set(value);
    }
    public T getValue() {
        return valueProperty().get();
    }
    
    public TextFormatter<T> getFormatter() {
        return (TextFormatter<T>) getTextFormatter();
    }



// ------------------------ default converter for strings.    
    public static StringConverter<String> IDENTITY_STRING_CONVERTER = new StringConverter<String>() {

        @Override
        public String toString(String object) {
            return object == null ? "" : object;
        }

        @Override
        public String fromString(String string) {
            // Empty text becomes null to meet checkConverter's rule; null stays null and any other
            // text is returned unchanged.
            if ((string != null) && string.isEmpty()) {
                string = null;
            }
            return string;
        }

    };


    
    
}
