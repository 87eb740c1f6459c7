package com.talvora.syntheticafx;

import com.talvora.syntheticafx.filter.FilterModel;

import java.util.function.Predicate;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.layout.Region;

/**
 * Base class of the filters of an {@link XTableColumn}: a FilterModel, whose
 * predicate over the items is the filter's predicate, and the node that edits
 * it in the table's filter row, made on demand.
 *
 * @param <S> the type of the items
 * @param <T> the type of the cell values
 */
public abstract class ColumnFilter<S, T> {

    private final FilterModel<S, T> filterModel;
    private final TextFormatterFactory<T> textFormatterFactory;
    /**
     * Defaults to true: values are committed on every change.
     */
    private final BooleanProperty incremental = new SimpleBooleanProperty(this, "incremental", true);
    private Node filterNode;

    public ColumnFilter(FilterModel<S, T> filterModel) {
        this(filterModel, null);
    }

    /**
     * @param filterModel the model to edit
     * @param textFormatterFactory the factory of the formatters of the filter's
     *     fields, may be null
     */
    public ColumnFilter(FilterModel<S, T> filterModel, TextFormatterFactory<T> textFormatterFactory) {
        this.filterModel = filterModel;
        this.textFormatterFactory = textFormatterFactory;
        // Called from the constructor, so an override runs before any subclass field is set. The
        // listener also covers changes made before the node exists.
        installMatchValueListener();
    }

    public FilterModel<S, T> getFilterModel() {
        return filterModel;
    }

    public TextFormatterFactory<T> getTextFormatterFactory() {
        return textFormatterFactory;
    }

    /**
     * Returns the filter node, created and installed on the first call.
     */
    public Node getFilterNode() {
        if (filterNode == null) {
            // Assigned before the install, so that a call from there gets this node.
            filterNode = createFilterNode();
            // Runs once per filter, because the node is cached in the field.
            installFilterNode(filterNode);
        }
        return filterNode;
    }

    protected abstract Node createFilterNode();

    /**
     * Wires the new filter node to the model. Here: no-op.
     */
    protected void installFilterNode(Node node) {
    }

    /**
     * Calls matchValueChanged on changes of the model's match value.
     */
    protected void installMatchValueListener() {
        // Only the old value is passed; overrides read the new value from the model.
        getFilterModel().matchValueProperty().addListener((src, ov, nv) -> matchValueChanged(ov));
    }

    /**
     * Here: no-op. Subclasses update their node.
     */
    protected void matchValueChanged(T ov) {
    }

    public ReadOnlyObjectProperty<Predicate<S>> predicateProperty() {
        return getFilterModel().predicateProperty();
    }
    public Predicate<S> getPredicate() {
        return predicateProperty().get();
    }

    /**
     * Clears the model, so that the predicate is ALWAYS_TRUE.
     */
    public void clear() {
        getFilterModel().clear();
    }

    /**
     * True to commit the node's value on every change, bound to the table's
     * incrementalFilter.
     */
    public BooleanProperty incrementalProperty() {
        return incremental;
    }

    /**
     * Styles an input node of the filter: it fills the width it is given.
     */
    protected void styleNode(Node node) {
        // Nodes that are not Regions are left as they are.
        if (node instanceof Region) {
            ((Region) node).setMaxWidth(Double.MAX_VALUE);
        }
    }

    /**
     * Styles the children of a container of input nodes.
     */
    protected void styleChildren(Parent parent) {
        // Only direct children are styled; deeper descendants are not reached.
        parent.getChildrenUnmodifiable().forEach(this::styleNode);
    }
}
