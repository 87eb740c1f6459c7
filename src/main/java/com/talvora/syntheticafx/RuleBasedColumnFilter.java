package com.talvora.syntheticafx;

import com.talvora.syntheticafx.filter.FilterModel;

import java.util.List;
import java.util.Objects;
import java.util.logging.Logger;

import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.ToggleGroup;

/**
 * Base class for <code>ColumnFilter</code>s supporting complex matching based on named
 * <emph>rules</emph> of the model. Each rule is represented by an <code>Action</code>,
 * the mapping between this action and its rule is stored in the
 * action's properties.
 *
 * @param   <S> the type (of bean) of an item in the ColumnFilter context
 */
public abstract class RuleBasedColumnFilter<S, T> extends ColumnFilter<S, T> {

    /**
     * key for accessing the match rule associated with an Action in its properties.
     */
    private static String RULE = "rule";

    /** resource key for the String representation of a matchRule without any rule.*/
    private static String EMPTY_RULE = "emptyRule";

    /**
     * the controller for the text field menu.
     */
    private MenuItemController menuItemController;

    /**
     * @param matchModel the model to control
     */
    public RuleBasedColumnFilter(FilterModel<S, T> matchModel) {
        // A null formatterFactory means no TextFormatterFactory is supplied.
        this(matchModel, null);
    }

    /**
     * Instantiates/wires with the filterModel and the formatterFactory and
     * installs the matchRule listener.
     *
     * @param filterModel dependency
     * @param formatterFactory dependency
     */
    public RuleBasedColumnFilter(FilterModel<S, T> filterModel,
            TextFormatterFactory<T> formatterFactory) {
        super(filterModel, formatterFactory);
        // Installed in the constructor so rule changes on the model reach the menu selection from
        // the start.
        installMatchRuleListener();
    }

    //----------------------------------- model - bound menu items
    /**
     * Installs a listener on matchRuleProperty to correctly update
     * the field.
     *
     */
    protected void installMatchRuleListener() {
        getFilterModel().matchRuleProperty().addListener((ChangeListener<Object>) (src, ov, nv) -> {
            matchRuleChanged(ov);
        });
    }

    /**
     * Callback from matchRule listener. Synchronizes the selectedAction to the
     * new rule by selecting the corresponding action.
     * <p>
     *
     * Here: map model rule to action selection.
     *
     * @param ov the old model's matchRule value
     */
    protected void matchRuleChanged(Object ov) {
        // The new value is read from the model rather than the listener arguments.
        Object rule = getFilterModel().getMatchRule();
        if (rule != null) {
            // A rule with no matching action yields null and so clears the selection.
            Action action = findAction(getActions(), rule);
            setSelectedAction(action);
        } else {
            setSelectedAction(null);
        }

    }

    /**
     * Creates and returns an ObservableList of Actions based on the
     * match rules of the FilterModel, each with its rule stored under the
     * RULE key. Uses the same toggleGroup for all actions which allows the
     * controller to correctly select the MenuItems.
     * 
     * 
     * @return an observableList of actions corresponding to the rules.
     * @see #findAction(List, Object)
     */
    protected ObservableList<Action> createActionsFromRules() {
        // A new ToggleGroup per call; the controller rejects actions from mixed groups, so all
        // actions must come from a single call.
        ObservableList<Action> actions = FXCollections.observableArrayList();
        Object matchRule = getFilterModel().getMatchRule();
        ToggleGroup group = new ToggleGroup();
        for (Object rule : getFilterModel().getMatchRules()) {
            Action action = new ActionBase(getMatchRuleText(rule));
            action.getProperties().put(RULE, rule);
            action.setToggleGroup(group);
            // Preselects the action of the model's current rule, so after install the controller's
            // selection already matches the model.
            action.setSelected(rule.equals(matchRule));
            actions.add(action);
        }
        return actions;
    }

    /**
     * Finds and returns the action which maps to the given matchRule or null if none.
     * Returns the first of potentially many actions matching.
     * 
     * @param actions the actions to search
     * @param matchRule the rule of the action to find
     * @return the first action matching the rule or null.
     * 
     * @see #getMatchRule(Action) 
     */
    protected Action findAction(List<Action> actions, Object matchRule) {
        // Compared with matchRule.equals, so matchRule must not be null; callers check that first.
        return actions.stream()
                .filter(action -> matchRule.equals(getMatchRule(action)))
                .findFirst()
                .orElse(null);
    }

    /**
     * Returns the rule associated with the given action. Assumes that every action
     * in the list has its rule stored as a property value of the action. 
     * 
     * @param action a rule parameterized action
     * @return the rule associated with the given action.
     * @throws NullPointerException if the action is null or if it doesn't have 
     *    a properties entry which has the agreed identifying key    
     */
    protected Object getMatchRule(Action action) {
        Objects.requireNonNull(action, "action must not be null");
        // A missing rule entry throws instead of mapping the action to a null rule.
        return Objects.requireNonNull(action.getProperties().get(RULE), 
                "the action must have a rule in its properties");
    }

    /**
     * Creates and installs a menuItemController for this. In most
     * cases, subclasses will want to call this from installFilterNode. The 
     * controller needs reference to the optionControl it is responsible to
     * populate.
     * 
     * @param optionControl  The optionControl to be passed to the controller. 
     */
    protected void createAndInstallMenuItemController(OptionControl optionControl) {
        // Order matters: the controller must exist before install, which reads it through
        // getMenuItemController.
        setMenuItemController(createMenuItemController());
        installMenuItemController(optionControl);
        installMatchRulesListener();
    }

    protected void installMatchRulesListener() {
        // Any change to the model's rules rebuilds every action rather than applying the change.
        getFilterModel().getMatchRules().addListener((ListChangeListener<Object>) c -> {
            matchRulesChanged(c);
        });
        
    }
    
    /**
     * Replaces the controller's actions with actions newly created from the
     * model's rules.
     * 
     * @param c
     */
    protected void matchRulesChanged(ListChangeListener.Change<? extends Object> c) {
        // setAll fires one list change, so the controller reinstalls its menu items once.
        getMenuItemController().getActions().setAll(createActionsFromRules());
    }

    /**
     * Sets the given optionControl to the menuItemController and installs it.
     *
     * @param control The optionControl to be passed to the controller.
     */
    private void installMenuItemController(OptionControl control) {
        getMenuItemController().setOptionControl(control);
        installMenuItemController();
    }

    /**
     * Sets the actions created from the rules to the menuItemController and
     * listens to its selectedAction property.
     *
     */
    protected void installMenuItemController() {
        ObservableList<Action> actions = createActionsFromRules();
        // Setting the actions before adding the listener means the initial selection does not call
        // selectedActionChanged.
        getMenuItemController().getActions().setAll(actions);
        // Menu selection is written back to the model's matchRule; together with matchRuleChanged
        // this keeps both in step.
        getMenuItemController().selectedActionProperty().addListener(
                (ChangeListener<Action>) (src, ov, nv) -> {
                    selectedActionChanged(ov);
                });
        updateFieldStates();
    }

    /**
     * Creates and returns a menuItemController for this rule-based filter.
     * <p>
     *
     * Subclasses may override to return a specialized type.
     *
     * @return a new MenuItemController instance for use with this rule-based filter.
     */
    protected MenuItemController createMenuItemController() {
        return new MenuItemController();
    }

    /**
     * @param controller the MenuItemController to use.
     */
    protected void setMenuItemController(MenuItemController controller) {
        this.menuItemController = controller;
    }

    /**
     * @return the inner menuItemController to use.
     */
    protected MenuItemController getMenuItemController() {
        // The controller is created while the node is installed, so building the node first avoids
        // returning null.
        if (menuItemController == null) {
            getFilterNode();    // creates the filter node on demand
        }
        return menuItemController;
    }

    /**
     * Called from MenuItemController when its selectedAction property changed.
     *
     * @param ov
     */
    protected void selectedActionChanged(Action ov) {
        Action nv = getSelectedAction();
        // A null selection clears the model's rule.
        Object matchRule = nv != null ? getMatchRule(nv) : null;
        getFilterModel().setMatchRule(matchRule);
        updateFieldStates();
    }

    /**
     * Here: no-op. Subclasses should update any states of their field depending
     * on the actionController's state.
     */
    protected void updateFieldStates() {
        // no-op
    }

    /**
     * Returns the action selected in the menuItemController. May be null if no action is
     * selected.
     *
     * @return the selected action or null
     */
    protected Action getSelectedAction() {
        return getMenuItemController().getSelectedAction();
    }

    /**
     * Sets the given action to be the actionController's selected.
     *
     * @param action the action to select
     */
    protected void setSelectedAction(Action action) {
        getMenuItemController().setSelectedAction(action);
    }

    /**
     * Returns a localized text representing the current rule's state. Convenience.
     *
     * @return the text to show for current selectedAction or
     *      <code>matchRuleText(emptyRule)</code> if no action is selected.
     */
    protected String getSelectedText() {
        // With no action selected the text for the emptyRule resource key is used.
        return getSelectedAction() != null ? getSelectedAction().getText() :
                getMatchRuleText(EMPTY_RULE);
    }

    /**
     * Returns the actions of the menuItemController.
     *
     * @return the menuItemController's actions.
     */
    protected ObservableList<Action> getActions() {
        return getMenuItemController().getActions();
    }

    /**
     * Returns a localized text representing the given matchRule.
     *
     * @param matchRule the matchRule to represent
     * @return a text representation for the given matchRule
     */
    protected String getMatchRuleText(Object matchRule) {
       return FilterResourceLookup.getMatchRuleText(matchRule);
    }


    private static final Logger LOG = Logger.getLogger(RuleBasedColumnFilter.class.getName());
}
