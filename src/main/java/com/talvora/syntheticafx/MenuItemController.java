package com.talvora.syntheticafx;

import java.util.List;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;

/**
 * A controller which creates RadioMenuItems bound to its actions and sets them
 * as the menuItems of an optionControl. All actions must share the same
 * toggleGroup; the selected toggle of that group is synchronized with the
 * selectedAction property of this controller.
 */
public class MenuItemController {

    /**
     * The actions of this controller. The associated MenuItems.
     */
    private ObservableList<Action> actions;

    /**
     * The selected action. Client controlled by means of getter/setter or
     * binding to the property.
     */
    private ObjectProperty<Action> selectedAction;

    /**
     * The scope of the menuItems controlled by this.
     */
    private ObjectProperty<OptionControl> optionControl;

    /**
     * The toggleGroup of the RadioMenuItems added to the optionControl.
     */
    private ToggleGroup selectController;

    /**
     * Listener to the selectedToggle property of the selectController. This
     * listener is wrapped in a weak listener.
     */
    private ChangeListener<Toggle> selectedToggleListener;

    /**
     * Weak listener for the selectController's selection state.
     */
    private WeakChangeListener<Toggle> weakSelectedToggleListener;

    /**
     * Starts with no optionControl; actions can still be added and are bound once a control is
     * set.
     */
    public MenuItemController() {
        this(null);
    }

    public MenuItemController(OptionControl optionControl) {
        // init must run first: setOptionControl fires the optionControl listener, which reads the
        // actions list and selectController created here.
        init();
        setOptionControl(optionControl);
        // With no actions this clears the selection; the listener in init only reacts to later
        // list changes.
        actionsChanged(null);
    }

    private void init() {
        // invalidated fires on every effective change, including through a binding, so selection
        // pushes to the toggles however it was set.
        selectedAction = new SimpleObjectProperty<Action>(this, "selectedAction", null) {

            @Override
            protected void invalidated() {
                selectedActionInvalidated();
            }
        };

        optionControl = new SimpleObjectProperty<OptionControl>(this, "optionControl", null);
        optionControl.addListener((ChangeListener<OptionControl>) (src, ov, nv) -> {
            optionControlChanged(ov);
        });

        actions = FXCollections.observableArrayList();
        actions.addListener((ListChangeListener.Change<? extends Action> change) -> {
            actionsChanged(change);
        });

        // A strong reference is held in this field because the WeakChangeListener alone would let
        // it be collected and the selectedToggle listener would silently stop firing.
        selectedToggleListener = (ObservableValue<? extends Toggle> src, Toggle ov, Toggle nv) -> {
            selectedToggleChanged(ov);
        };
        weakSelectedToggleListener = new WeakChangeListener<>(selectedToggleListener);
    }

    /**
     * @return the property holding the optionControl
     */
    public ObjectProperty<OptionControl> optionControlProperty() {
        return optionControl;
    }

    /**
     * Sets the control to scope.
     */
    public void setOptionControl(OptionControl control) {
        optionControlProperty().set(control);
    }

    /**
     * Returns the optionControl, null if not set yet.
     */
    public OptionControl getOptionControl() {
        return optionControlProperty().get();
    }

    /**
     * Callback from optionControl property.
     */
    protected void optionControlChanged(OptionControl ov) {
        // Items from the previous control are cleared so the same RadioMenuItems are never shown
        // in two controls.
        if (ov != null) {
            ov.getMenuItems().clear();
        }
        // With no group yet, a full reinstall runs so any existing actions still get bound;
        // otherwise the existing toggles are moved over.
        if (selectController == null) {
            actionsChanged(null);
        } else {
            setMenuItemsToControl(selectController);
        }
    }

    /**
     * @return the property holding the selected action
     */
    public ObjectProperty<Action> selectedActionProperty() {
        return selectedAction;
    }

    /**
     * Sets the selected action - select the corresponding toggle.
     */
    public void setSelectedAction(Action selected) {
        selectedActionProperty().set(selected);
    }

    /**
     * Returns the selected action. Bindable. May be null if none of the
     * actions is currently in selected state.
     */
    public Action getSelectedAction() {
        return selectedActionProperty().get();
    }

    /**
     * Callback method of the selectedAction property.
     *
     */
    protected void selectedActionInvalidated() {
        Action selected = getSelectedAction();
        // Selecting the action selects its toggle, which feeds back through selectedToggleChanged
        // with the same action, so the property settles without looping.
        if (selected != null) {
            selected.setSelected(true);
        } else if (selectController != null) {
            selectController.selectToggle(null);
        }
    }

    /**
     * Callback from change listener to selectedToggle property of the
     * selectController. Translates the new value into a change of this
     * selectedAction. A null toggle is ignored while any toggle of the group
     * is still selected.
     */
    void selectedToggleChanged(Toggle ov) {
        // The old value from the listener is ignored; the group's current selection is read again.
        Toggle nv = selectController.getSelectedToggle();
        // While switching, the group can report null for a moment before the next toggle is
        // selected; such a transient null is skipped so selectedAction does not flicker to null.
        if ((nv == null) && hasSelectedToggle(selectController)) {
            return;
        }
        if (nv != null) {
            // Relies on every toggle being a MenuItem whose onAction handler is the Action it was
            // bound to, as bindMenuItem sets it up.
            setSelectedAction((Action) ((MenuItem) nv).getOnAction());
        } else {
            setSelectedAction(null);
        }
    }

    /**
     * True when at least one toggle in the group is selected, regardless of the group's
     * selectedToggle value.
     */
    protected boolean hasSelectedToggle(ToggleGroup selectController) {
        int selectedCount = 0;
        for (Toggle toggle : selectController.getToggles()) {
            if (toggle.isSelected()) {
                selectedCount++;
            }
        }
        if (selectedCount > 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns the list of actions controlled by this.
     */
    public ObservableList<Action> getActions() {
        return actions;
    }

    /**
     * Callback from the content list change listener which installs the new
     * items.
     *
     * @param change
     */
    protected void actionsChanged(ListChangeListener.Change<? extends Action> change) {
        // The change itself is ignored; every list change rebuilds all menu items from scratch.
        installActions();
    }

    /**
     * Synchronizes the controlled optionItems/this selectedAction by means of a
     * ToggleGroup. 1. removes all menuItems from the optionControl and resets the
     * selectController. 2. creates RadioMenuItems bound to the actions and
     * installs their toggleGroup as selectController. 3. resets the
     * selectedAction if no toggle is selected. 4. sets the toggles as menuItems
     * of the optionControl.
     *
     */
    private void installActions() {
        // Items must be unbound while selectController still points at the old group, so this runs
        // before uninstallSelectController.
        removeMenuItems();
        uninstallSelectController();
        ToggleGroup group = installAndBindSelectController();
        // An empty list or a group with nothing selected clears selectedAction, so it never keeps
        // an action that is no longer listed.
        if (group == null || group.getSelectedToggle() == null) {
            setSelectedAction(null);
        }
        if (group != null) {
            setMenuItemsToControl(group);
        }

    }

    /**
     * Creates RadioMenuItems bound to each action in actions, returns the
     * installed toggleGroup. First binds a toggleGroup of one of the Actions,
     * then binds all actions directly to MenuItems.
     *
     * @return the actions toggleGroup or null if actions is empty
     */
    private ToggleGroup installAndBindSelectController() {
        if (getActions().isEmpty()) {
            return null;
        }
        // The first action decides the group; all others are checked against it below.
        ToggleGroup toggleGroup = installSelectController(getActions().get(0));
        if (toggleGroup == null) {
            throw new IllegalStateException("toggleGroup must not be null");
        }
        getActions().stream().forEach(action -> {
            ToggleGroup groupOfAction = action.getToggleGroup();
            // Every action must share exactly that group; a null or different group throws and
            // leaves the actions without menu items.
            if (!(groupOfAction != null && groupOfAction == toggleGroup)) {
                throw new IllegalStateException("expected single toggleGroup: " + toggleGroup + " but was: " + groupOfAction);
            }
            // A fresh RadioMenuItem per action each time; the old ones were unbound in
            // removeMenuItems.
            RadioMenuItem radio = new RadioMenuItem();
            action.bindMenuItem(radio);
        });
        return toggleGroup;
    }

    private void uninstallSelectController() {
        if (selectController != null) {
            // Detaching the listener keeps changes in a group no longer in use from reaching this
            // controller.
            selectController.selectedToggleProperty().removeListener(weakSelectedToggleListener);
            selectController = null;
        }
    }

    /**
     * Sets the selectController to the action's toggleGroup, adds a listener to
     * the selectedToggle property. If the the selectController is not null and
     * different from action's toggleGroup, throws an exception.
     *
     * @param action
     * @return the action's toggleGroup
     */
    @SuppressWarnings("unchecked")
    private ToggleGroup installSelectController(Action action) {
        ToggleGroup toggleGroup = action.getToggleGroup();
        if (toggleGroup == null) {
            throw new IllegalStateException("action must have toggleGroup: " + action);
        }
        // Only the first install attaches the listener; reinstalling the same group adds none, and
        // a different group is refused.
        if (selectController == null) {
            selectController = toggleGroup;
            selectController.selectedToggleProperty().addListener(weakSelectedToggleListener);
        } else if (selectController != toggleGroup) {
            throw new IllegalStateException("competing toggleGroups: " + selectController + " / " + toggleGroup);
        }
        return toggleGroup;
    }

    /**
     * Removes all menuItems from the optionControl and unbinds the
     * RadioMenuItems of the selectController from their actions.
     */
    private void removeMenuItems() {
        if (getOptionControl() != null) {
            getOptionControl().getMenuItems().clear();
        }
        if (selectController != null) {
            // Copied into a list first, because unbinding may remove the radio from the group's
            // toggles while they are iterated.
            List<RadioMenuItem> radios = selectController.getToggles().stream()
                    .filter(m -> m instanceof RadioMenuItem)
                    .map(r -> (RadioMenuItem) r)
                    .collect(Collectors.toList());
            radios.stream().forEach(radio -> {
                // Assumes each radio's onAction is its Action, as set by bindMenuItem.
                Action action = (Action) radio.getOnAction();
                action.unbindMenuItem(radio);
            });
        }
    }

    /**
     * Sets the toggles of the given group as the menuItems of the
     * optionControl.
     */
    private void setMenuItemsToControl(ToggleGroup group) {
        if (getOptionControl() != null) {
            // Menu item order follows the group's toggle order, which is the order actions were
            // bound.
            getOptionControl().getMenuItems().setAll(group.getToggles().stream().map(p -> (MenuItem) p).collect(Collectors.toList()));
        }
    }

    /**
     * Adds/removes RadioMenuItems to the optionControl's menuItems according
     * to the given change and binds the selectController.
     * <p>
     * Currently not registered.
     */
    @SuppressWarnings({"unused", "unchecked"})
    private void installActionsFromChange(ListChangeListener.Change<? extends Action> change) {
        change.reset();
        while (change.next()) {
            if (change.wasRemoved()) {
                int from = change.getFrom();
                ToggleGroup currentGroup = selectController;
                if (currentGroup == null) {
                    throw new IllegalStateException("unexpected null group on removed");
                }
                for (Action action : change.getRemoved()) {
                    if (currentGroup != action.getToggleGroup()) {
                        throw new IllegalStateException("unexpected toggleGroup on removed");
                    }
                    RadioMenuItem item = (RadioMenuItem) currentGroup.getToggles().get(from);
                    if (action != item.getOnAction()) {
                        throw new IllegalStateException("unexpected toggle:" + item);
                    }
                    action.unbindMenuItem(item);
                    if (getOptionControl() != null) {
                        getOptionControl().getMenuItems().remove(from);
                    }
                }
                continue;
            }
            if (change.wasAdded()) {
                Action firstAdded = change.getAddedSubList().get(0);
                ToggleGroup group = installSelectController(firstAdded);
                if (group == null) {
                    throw new IllegalStateException("group must not be null");
                }
                for (int i = 0; i < change.getAddedSize(); i++) {
                    RadioMenuItem item = new RadioMenuItem();
                    change.getAddedSubList().get(i).bindMenuItem(item);
                    if (getOptionControl() != null) {
                        getOptionControl().getMenuItems().add(i + change.getFrom(), item);
                    }
                }
            }
        }
        if (change.getList().isEmpty()) {
            uninstallSelectController();
        }
        if ((selectController == null) || (selectController.getSelectedToggle() == null)) {
            setSelectedAction(null);
        }
    }

    private static final Logger LOG = Logger.getLogger(MenuItemController.class.getName());
}
