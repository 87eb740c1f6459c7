/*
 * A rule-based column filter whose input is a single FilterField of strings: the field's value is
 * bound both ways to the model's matchValue, and a MenuItemController fills the field's option
 * menu with one item per model rule. The selected rule's text becomes the field's prompt and
 * option button tooltip.
 */
package com.talvora.syntheticafx;

import com.talvora.syntheticafx.filter.PatternFilterModel;

import java.util.logging.Logger;

import javafx.scene.Node;

public class PatternColumnFilter<S> extends RuleBasedColumnFilter<S, String> {

    private FilterField<String> filterField;

    public PatternColumnFilter() {
        this(new PatternFilterModel<>());
    }

    public PatternColumnFilter(PatternFilterModel<S> model) {
        super(model);
    }

    @Override
    protected Node createFilterNode() {
        filterField = new FilterField<>();
        styleNode(filterField);

        return filterField;
    }

    @Override
    protected void installFilterNode(Node filterNode) {
        // The bidirectional binding carries changes both ways between field and model, which is
        // why installMatchValueListener below does nothing.
        filterField.valueProperty().bindBidirectional(getFilterModel().matchValueProperty());
        filterField.incrementalProperty().bind(incrementalProperty());
        // The field itself is the OptionControl whose menu items the controller replaces with the
        // rule actions.
        createAndInstallMenuItemController(filterField);
    }

    @Override
    protected void installMatchValueListener() {
        // handled in filterField
    }

    protected FilterField<String> getFilterField() {
        if (filterField == null) {
            getFilterNode(); // creates the filter node on demand
        }
        return filterField;
    }

    @Override
    protected void updateFieldStates() {
        // Falls back to the empty-rule text when no action is selected.
        String text = getSelectedText();
        getFilterField().setPromptText(text);
        getFilterField().setOptionButtonTooltipText(text);
    }

    private static final Logger LOG = Logger.getLogger(PatternColumnFilter.class.getName());

}
