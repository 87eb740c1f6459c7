/*
 * Maps filter option constants and Boolean values to resource keys and resolves them through
 * ResourceManager, falling back to toString or String.valueOf. The static maps hold only base
 * keys; the Text and Icon suffixes are added when a key is requested. Localized Boolean converters
 * built on these maps are wrapped into converters for BoolWrapper.
 */
package com.talvora.syntheticafx;

import com.talvora.syntheticafx.filter.ComparisonType;
import com.talvora.syntheticafx.filter.PatternModel;
import com.talvora.syntheticafx.filter.RangeType;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javafx.util.StringConverter;

public class FilterResourceLookup {
    
    /**
     * Converts one way only: toString looks up a key for the Boolean, and fromString always throws
     * UnsupportedOperationException.
     */
    private static class LocalizedBooleanStringConverter extends StringConverter<Boolean> {

        Map<Boolean, String> lookup;
        
        public LocalizedBooleanStringConverter(Map<Boolean, String> lookup) {
            this.lookup = lookup;
        }
        
        @Override
        public String toString(Boolean object) {
            String key = lookup.get(object);
            // Passes String.valueOf(object) as the second argument, for example "true" for
            // Boolean.TRUE, or "null" for null when the map has no key for it.
            return ResourceManager.get(key, String.valueOf(object));
        }

        @Override
        public Boolean fromString(String string) {
            throw new UnsupportedOperationException("PENDING: this converter doesn't support back path");
        }
        
    }
  // -------------------- Resource lookups
    private static Map<Object, String> lookup;
    static {
        // The keys are mixed: enum constants and one String, "emptyRule", share a single map
        // because lookups go through Object.
        lookup = new HashMap();
        lookup.put(ComparisonType.BEFORE, "FilterOption.less");
        lookup.put(ComparisonType.BEFORE_EQUAL, "FilterOption.lessEqual");
        lookup.put(ComparisonType.AFTER, "FilterOption.greater");
        lookup.put(ComparisonType.AFTER_EQUAL, "FilterOption.greaterEqual");
        lookup.put(ComparisonType.EQUAL, "FilterOption.equal");
        lookup.put(ComparisonType.NOT_EQUAL, "FilterOption.unequal");
        lookup.put(RangeType.ALL_INCLUSIVE, "FilterOption.allInclusive");
        lookup.put(RangeType.FROM_INCLUSIVE, "FilterOption.fromInclusive");
        lookup.put(RangeType.TO_INCLUSIVE, "FilterOption.toInclusive");
        lookup.put(RangeType.NONE_INCLUSIVE, "FilterOption.noneInclusive");
        
        lookup.put(PatternModel.MatchRule.CONTAINS, "FilterOption.contains");
        lookup.put(PatternModel.MatchRule.ENDS_WITH, "FilterOption.endsWith");
        lookup.put(PatternModel.MatchRule.EQUALS, "FilterOption.equals");
        lookup.put(PatternModel.MatchRule.STARTS_WITH, "FilterOption.startsWith");
        lookup.put("emptyRule", "FilterOption.notFilterable");
        
    }
 
    private static Map<Boolean, String> yesNoLookup;
    static {
        yesNoLookup = new HashMap();
        // HashMap allows a null key; here null stands for the "all" choice, which neither true nor
        // false covers.
        yesNoLookup.put(null, "FilterOption.allText");
        yesNoLookup.put(Boolean.TRUE, "FilterOption.yesText");
        yesNoLookup.put(Boolean.FALSE, "FilterOption.noText");
    }
 
    private static Map<Boolean, String> trueFalseLookup;
    static {
        trueFalseLookup = new HashMap();
        trueFalseLookup.put(null, "FilterOption.allText");
        trueFalseLookup.put(Boolean.TRUE, "FilterOption.trueText");
        trueFalseLookup.put(Boolean.FALSE, "FilterOption.falseText");
    }
 
    /**
     * For example, ComparisonType.BEFORE gives "FilterOption.lessText". An unmapped rule gives its
     * own toString with no suffix, and a null rule throws NullPointerException at toString.
     */
    public static String getMatchRuleTextKey(Object matchRule) {
        String base = lookup.get(matchRule);
        if (base != null) {
            base += "Text";
        }
        if (base == null) {
            base = matchRule.toString();
        }
        return base;
    }
    
    public static String getMatchRuleText(Object matchRule) {
        String key = getMatchRuleTextKey(matchRule);
        return ResourceManager.get(key, matchRule.toString());
    }
    
    /**
     * Unlike the text key, the Icon suffix is also added on the fallback path, so an unmapped rule
     * "x" gives "xIcon".
     */
    public static String getMatchRuleIconKey(Object matchRule) {
        String base = lookup.get(matchRule);
        if (base == null) {
            base = matchRule.toString();
        }
        return base + "Icon";
    }
    
    public static StringConverter<Boolean> TRUE_FALSE_CONVERTER = new LocalizedBooleanStringConverter(trueFalseLookup);
    public static StringConverter<Boolean> YES_NO_CONVERTER = new LocalizedBooleanStringConverter(yesNoLookup);
    
    
    public static StringConverter<BoolWrapper> createYesNoConverter() {
        return doCreateBooleanConverter(YES_NO_CONVERTER);
    }
    
    public static StringConverter<BoolWrapper> createTrueFalseConverter() {
        return doCreateBooleanConverter(TRUE_FALSE_CONVERTER);
    }
    
    public static StringConverter<BoolWrapper> createBooleanConverter(StringConverter<Boolean> base) {
        // A null base falls back to the true/false converter.
        return doCreateBooleanConverter(base != null ? base : TRUE_FALSE_CONVERTER);
    }
    
    private static StringConverter<BoolWrapper> doCreateBooleanConverter(final StringConverter<Boolean> base) {
        Objects.requireNonNull(base, "base converter must not be null");
        return new StringConverter<BoolWrapper>() {
    
            @Override
            public String toString(BoolWrapper wrapper) {
                // A null wrapper is treated as a null Boolean, which the shared converters render
                // through the allText key.
                Boolean value = wrapper != null ? wrapper.getValue() : null;
                return base != null ? base.toString(value) :  TRUE_FALSE_CONVERTER.toString(value);
            }
    
            @Override
            public BoolWrapper fromString(String string) {
                // With either shared converter, fromString throws UnsupportedOperationException,
                // so this path works only with a base converter that supports parsing.
                Boolean bool = base != null ? base.fromString(string) : TRUE_FALSE_CONVERTER.fromString(string);
                return BoolWrapper.getWrapperFor(bool);
            }
            
        };
    }
    
    
    private FilterResourceLookup() {
        // not meant to be instantiated
    }

}
