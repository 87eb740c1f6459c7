package com.talvora.syntheticafx;

import java.math.BigDecimal;
import java.math.BigInteger;

import javafx.scene.control.TextFormatter;
import javafx.util.StringConverter;
import javafx.util.converter.BigDecimalStringConverter;
import javafx.util.converter.BigIntegerStringConverter;
import javafx.util.converter.ByteStringConverter;
import javafx.util.converter.DoubleStringConverter;
import javafx.util.converter.FloatStringConverter;
import javafx.util.converter.IntegerStringConverter;
import javafx.util.converter.LongStringConverter;
import javafx.util.converter.ShortStringConverter;

/**
 * Factory for customized <code>TextFormatter</code>s. 
 * <p>
 * Provides constant instances for Integer, Float, Double, Byte, Long,
 * BigDecimal, BigInteger and Short.
 *  
 * @param <T> the type of the client bean's property to match
 */

public interface TextFormatterFactory<T> {
    /**
     * Default instances using IntegerStringConverter, FloatStringConverter
     * and DoubleStringConverter. 
     */
    TextFormatterFactory<Integer> INTEGER_TEXTFORMATTER_FACTORY = new DefaultFactory<>(new IntegerStringConverter());
    /**
     * Shared constants; each call to createTextFormatter still returns a new TextFormatter.
     */
    TextFormatterFactory<Float> FLOAT_TEXTFORMATTER_FACTORY = new DefaultFactory<>(new FloatStringConverter());
    TextFormatterFactory<Double> DOUBLE_TEXTFORMATTER_FACTORY = new DefaultFactory<>(new DoubleStringConverter());
    
    /**
     * Default instances for byte, long, bigDecimal, bigInteger, short.
     */
    TextFormatterFactory<Byte> BYTE_TEXTFORMATTER_FACTORY = new DefaultFactory<>(new ByteStringConverter());
    TextFormatterFactory<Long> LONG_TEXTFORMATTER_FACTORY = new DefaultFactory<>(new LongStringConverter());
    TextFormatterFactory<BigDecimal> BIGDECIMAL_TEXTFORMATTER_FACTORY = new DefaultFactory<>(new BigDecimalStringConverter());
    TextFormatterFactory<BigInteger> BIGINTEGER_TEXTFORMATTER_FACTORY = new DefaultFactory<>(new BigIntegerStringConverter());
    TextFormatterFactory<Short> SHORT_TEXTFORMATTER_FACTORY = new DefaultFactory<>(new ShortStringConverter());
    
    /**
     * Create and return a customized TextFormatter. 
     * 
     * @return a new (filter) TextFormatter instance.
     */
    TextFormatter<T> createTextFormatter();

    //++ static default implementations for default formatters
    
    /**
     * Default implementation creating a TextFormatter with the given
     * StringConverter.
     */
    static class DefaultFactory<T> implements TextFormatterFactory<T>{

        /**
         * One converter is shared by every TextFormatter this factory creates, so it must hold no
         * per-field state.
         */
        final StringConverter<T> converter;
        
        public DefaultFactory(StringConverter<T> converter) {
            // The converter is stored as given; a null converter is passed on to every
            // TextFormatter created.
            this.converter = converter;
        }

        @Override
        public TextFormatter<T> createTextFormatter() {
            // A new TextFormatter per call, because a formatter can be attached to only one text
            // input at a time.
            return new TextFormatter<T>(converter);
        }
        
        
    }
    
}
