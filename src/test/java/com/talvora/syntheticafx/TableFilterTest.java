/*
 * Exercises column filtering on an XTableView of five fixed rows. Most tests call show() to build
 * the table, change filter input through type() or menu items, compare the remaining row names
 * from names() with an expected set, and hide the stage with close(). The fields table, name, city
 * and age are reassigned by every show(), so field() and names() work only after it.
 * IntRangeFilter is a small RangeAwareColumnFilter subclass used by one test; the last test only
 * reads texts from the filter resource lookup.
 */
package com.talvora.syntheticafx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvora.syntheticafx.filter.Boundaries;
import com.talvora.syntheticafx.filter.ComparableFilterModel;
import com.talvora.syntheticafx.filter.FilterModel;
import com.talvora.syntheticafx.filter.PatternModel;
import com.talvora.syntheticafx.filter.RangeType;

import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Jobs 23 and 24: table filtering, typed and range filters.
 */
public class TableFilterTest {

    /**
     * One immutable row; names are unique, so names() can identify rows by name alone.
     */
    public record Row(String name, String city, Integer age) {
    }

    /** The table under test with its columns: name, a "place" column holding city, and age. */
    private XTableView<Row> table;
    /**
     * Replaced on every show(); city is not a direct table column but nested under the filterless
     * Place column.
     */
    private XTableColumn<Row, String> name;
    private XTableColumn<Row, String> city;
    private XTableColumn<Row, Integer> age;

    /**
     * Runs once before any test, so every table that show() builds is created after the standard
     * theme is initialised.
     */
    @BeforeAll
    public static void theme() {
        FX.run(() -> SyntheticaFX.init("com.talvora.syntheticafx.SyntheticaFXStandard"));
    }

    /**
     * Wraps value applied to the row in a new SimpleObjectProperty per cell; for Anna's row,
     * column("Age", Row::age) yields 31.
     */
    private <T> XTableColumn<Row, T> column(String text, Function<Row, T> value) {
        XTableColumn<Row, T> column = new XTableColumn<>(text);
        column.setCellValueFactory(c -> new SimpleObjectProperty<>(value.apply(c.getValue())));
        return column;
    }

    /** Shows an XTableView of five rows: name and age columns, city nested under "place". */
    private void show() {
        FX.run(() -> {
            // With this data "an", ignoring case, matches Anna, Hannah and Jan; Berlin holds Anna
            // and Hannah, Bonn holds Bernd and Maria, and age 42 holds Bernd and Jan.
            table = new XTableView<>(FXCollections.observableArrayList(
                    new Row("Anna", "Berlin", 31), new Row("Bernd", "Bonn", 42), new Row("Hannah", "Berlin", 25),
                    new Row("Jan", "Hamburg", 42), new Row("Maria", "Bonn", 58)));
            name = column("Name", Row::name);
            name.setColumnFilter(new PatternColumnFilter<>());
            city = column("City", Row::city);
            city.setColumnFilter(new PatternColumnFilter<>());
            // A grouping column with no cell value and no filter, so the filter row gets three
            // nodes, not four.
            XTableColumn<Row, Object> place = new XTableColumn<>("Place");
            place.getColumns().add(city);
            age = column("Age", Row::age);
            // The Integer formatter factory turns typed digits into an Integer match value that is
            // compared with the ages.
            age.setColumnFilter(new SimpleColumnFilter<>(new FilterModel<>(),
                    TextFormatterFactory.INTEGER_TEXTFORMATTER_FACTORY));
            // Place sits second, so the column menu lists its nested column as "Place, City" in
            // second position.
            table.getColumns().setAll(List.of(name, place, age));
            Stage stage = new Stage();
            stage.setScene(new Scene(table, 500, 300));
            stage.show();
        });
        FX.pause(100);
    }

    private <T> FilterField<T> field(XTableColumn<Row, T> column) {
        // The cast checks only the FilterField class; any other kind of filter node makes this
        // throw ClassCastException.
        return (FilterField<T>) column.getColumnFilter().getFilterNode();
    }

    /** Replaces the field's text the way typing does, which commits only while incremental. */
    private static void type(FilterField<?> field, String text) {
        // Replaces the range from 0 to the current length, so no earlier text remains; an empty
        // string empties the field and switches that column's filter off.
        field.replaceText(0, field.getLength(), text);
    }

    private Set<String> names() {
        return table.getItems().stream().map(Row::name).collect(Collectors.toSet());
    }

    private void close() {
        FX.run(() -> table.getScene().getWindow().hide());
    }

    /** The filter row holds one filter node per leaf column, widens it to fit, and hides with filterRowVisible. */
    @Test
    public void filterRowShowsFilterNodes() {
        show();
        FX.run(() -> {
            Set<Node> headers = table.lookupAll(".filter-column-header");
            assertEquals(3, headers.size());
            for (XTableColumn<Row, ?> column : List.of(name, city, age)) {
                Node node = column.getColumnFilter().getFilterNode();
                // The node's grandparent must be one of the headers, and its width must come
                // within 20 pixels of the column's.
                assertTrue(headers.stream().anyMatch(h -> node.getParent().getParent() == h), column.getText());
                assertTrue(node.getLayoutBounds().getWidth() > column.getWidth() - 20, column.getText());
            }
            // a double click on the column's border fits the column to its filter node as well
            field(age).setPrefWidth(150);
            // The age column's resize border is found by its "TableColumn" property; the press
            // carries click count 2 and primaryButtonDown, and must widen the column to the
            // field's preferred 150 pixels.
            Node border = table.lookupAll("Rectangle").stream()
                    .filter(r -> r.getProperties().get("TableColumn") == age).findFirst().get();
            Event.fireEvent(border, new MouseEvent(MouseEvent.MOUSE_PRESSED, 0, 0, 0, 0,
                    MouseButton.PRIMARY, 2, false, false, false, false, true, false, false, false, false, false, null));
            assertTrue(age.getWidth() >= 150, "" + age.getWidth());

            Node header = table.lookup(".x-table-header");
            Node filterRow = table.lookup(".nested-filter-column-header");
            assertTrue(filterRow.isVisible());
            double height = header.getLayoutBounds().getHeight();

            table.setFilterRowVisible(false);
            // layout() recomputes the header at once, so its height can be compared in the same
            // block; it must shrink by more than 10 pixels.
            table.layout();
            assertFalse(filterRow.isVisible());
            assertTrue(header.getLayoutBounds().getHeight() < height - 10);
        });
        close();
    }

    /** Typing into a PatternColumnFilter filters; another rule from its option menu changes the match. */
    @Test
    public void patternFilterTypingAndRule() {
        show();
        FX.run(() -> {
            FilterField<String> field = field(name);
            // The Contains rule ignores case: "an" keeps Anna through its capital A, as well as
            // Hannah and Jan.
            type(field, "an");
            assertEquals(Set.of("Anna", "Hannah", "Jan"), names());
            assertEquals("Contains", field.getPromptText());

            RadioMenuItem startsWith = (RadioMenuItem) field.getMenuItems().stream()
                    .filter(item -> "Starts with".equals(item.getText())).findFirst().get();
            assertEquals(4, field.getMenuItems().size());
            // Selecting the radio item sets the model's match rule; with "an" still typed, only
            // Anna starts with it, ignoring case, and the prompt text follows the rule.
            startsWith.setSelected(true);
            assertSame(PatternModel.MatchRule.STARTS_WITH, name.getColumnFilter().getFilterModel().getMatchRule());
            assertEquals(Set.of("Anna"), names());
            assertEquals("Starts with", field.getPromptText());
        });
        close();
    }

    /** Two column filters combine with and, or with andFilters false; ALWAYS_TRUE filters are left out. */
    @Test
    public void filtersCombineWithAndOr() {
        show();
        FX.run(() -> {
            FilterController controller = table.getFilterController();
            type(field(name), "an");
            type(field(city), "berlin");
            // Under and, the name filter matches Anna, Hannah, Jan and the city filter matches
            // Anna, Hannah, leaving the two Berlin rows.
            assertEquals(Set.of("Anna", "Hannah"), names());
            controller.setAndFilters(false);
            // Under or the union is Anna, Hannah and Jan, since both Berlin rows also match the
            // name.
            assertEquals(Set.of("Anna", "Hannah", "Jan"), names());
            type(field(city), "");
            // The empty city filter is left out rather than matching every row; under or, a
            // match-all filter would bring back all five rows.
            assertEquals(Set.of("Anna", "Hannah", "Jan"), names());
            assertFalse(controller.isCleared());
        });
        close();
    }

    /** The corner button, the column menu's clear item and its accelerator clear every filter. */
    @Test
    public void cornerButtonAndMenuClearFilters() {
        show();
        FX.run(() -> table.setTableMenuButtonVisible(true));
        FX.pause(100);
        FX.run(() -> {
            FilterController controller = table.getFilterController();
            Button corner = (Button) table.lookup(".filter-header-clear-button");
            assertTrue(corner.isDisabled());
            type(field(name), "an");
            type(field(age), "42");
            // Name "an" gives Anna, Hannah, Jan; age 42 gives Bernd, Jan; only Jan meets both.
            assertEquals(Set.of("Jan"), names());
            assertFalse(corner.isDisabled());
            // Clears both filters, empties the name field and brings back all five rows.
            corner.fire();
            assertTrue(controller.isCleared());
            assertEquals("", field(name).getText());
            assertEquals(5, table.getItems().size());

            type(field(city), "bonn");
            assertEquals(2, table.getItems().size());
            // the column menu is rebuilt on column changes, with the filter items once
            city.setVisible(false);
            Node menuButton = table.lookup(".show-hide-columns-button");
            // A single primary press opens the column menu as a ContextMenu window, looked up in
            // the next block.
            Event.fireEvent(menuButton, new MouseEvent(MouseEvent.MOUSE_PRESSED, 0, 0, 0, 0,
                    MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, false, false, false, null));
        });
        FX.pause(100);
        FX.run(() -> {
            ContextMenu menu = (ContextMenu) Window.getWindows().stream()
                    .filter(w -> w instanceof ContextMenu).findFirst().get();
            List<String> texts = menu.getItems().stream().map(MenuItem::getText).collect(Collectors.toList());
            // one check item per leaf column, then the separator and the filter items
            assertEquals(List.of("Name", "Place, City", "Age"), texts.subList(0, 3));
            // Three column items, the separator and two filter items give six; the hidden City
            // column is still listed.
            assertEquals(6, texts.size());
            MenuItem clear = menu.getItems().stream()
                    .filter(item -> "Clear Filters".equals(item.getText())).findFirst().get();
            assertEquals(KeyCombination.valueOf("Shortcut+Shift+Delete"), clear.getAccelerator());
            // Fired with the Bonn filter active, it empties that filter and all five rows return.
            clear.fire();
            assertTrue(table.getFilterController().isCleared());
            assertEquals(5, table.getItems().size());
            CheckMenuItem filterRow = (CheckMenuItem) menu.getItems().get(4);
            assertEquals("Filter Row", filterRow.getText());
            filterRow.setSelected(false);
            assertFalse(table.isFilterRowVisible());
            menu.hide();
            // the clear item's accelerator works from the keyboard
            type(field(city), "bonn");
            // Runs the action straight from the scene's accelerator map, which requires the item's
            // accelerator to stay registered on the table's scene after the menu hides; otherwise
            // get() returns null and run() throws.
            table.getScene().getAccelerators().get(clear.getAccelerator()).run();
            assertTrue(table.getFilterController().isCleared());
        });
        close();
    }

    /** The filter of a hidden column counts only while includeHidden and filterable, also when these change later. */
    @Test
    public void hiddenColumnFilterCountsWhileIncludeHidden() {
        show();
        FX.run(() -> {
            FilterController controller = table.getFilterController();
            type(field(city), "bonn");
            city.setVisible(false);
            // includeHidden is on by default, so the hidden city filter still keeps only Bernd and
            // Maria.
            assertEquals(Set.of("Bernd", "Maria"), names());
            controller.setIncludeHidden(false);
            assertEquals(5, table.getItems().size());
            // showing or hiding the column then changes which filters apply
            city.setVisible(true);
            // Showing city again applies its Bonn filter at once; hiding it drops the filter
            // again.
            assertEquals(2, table.getItems().size());
            city.setVisible(false);
            assertEquals(5, table.getItems().size());
            controller.setIncludeHidden(true);
            assertEquals(2, table.getItems().size());
            // after those changes a replaced filter is still taken once
            name.setColumnFilter(new PatternColumnFilter<>());
            // Exactly three filters, one per leaf column, with no leftover entry for the replaced
            // name filter.
            assertEquals(3, controller.getFilters().size());
            // a column that is not filterable does not count either
            city.setFilterable(false);
            // A non-filterable column's filter is ignored even with includeHidden on; restoring it
            // brings back the two Bonn rows.
            assertEquals(5, table.getItems().size());
            city.setFilterable(true);
            assertEquals(2, table.getItems().size());
        });
        close();
    }

    /** An Integer SimpleColumnFilter filters by number; with incrementalFilter off only on commit. */
    @Test
    public void integerSimpleFilterFiltersByNumber() {
        show();
        FX.run(() -> {
            FilterField<Integer> field = field(age);
            // SimpleColumnFilter shows no option button, so this field offers no rule menu.
            assertFalse(field.isOptionButtonVisible());
            type(field, "42");
            // The formatter turns "42" into Integer 42, which keeps Bernd and Jan.
            assertEquals(Integer.valueOf(42), age.getColumnFilter().getFilterModel().getMatchValue());
            assertEquals(Set.of("Bernd", "Jan"), names());

            table.setIncrementalFilter(false);
            type(field, "58");
            // With incrementalFilter off, new text alone leaves the previous result until
            // commitValue pushes 58, leaving only Maria.
            assertEquals(Set.of("Bernd", "Jan"), names());
            field.commitValue();
            assertEquals(Set.of("Maria"), names());
        });
        close();
    }

    /** A caller's range filter: two Integer fields, the upper one shown for range rules. */
    static class IntRangeFilter extends RangeAwareColumnFilter<Row, Integer, FilterField<Integer>> {

        /**
         * ComparableFilterModel supplies the comparison and range rules; the Integer formatter
         * factory gives both fields Integer values.
         */
        IntRangeFilter() {
            super(new ComparableFilterModel<>(), TextFormatterFactory.INTEGER_TEXTFORMATTER_FACTORY);
        }

        @Override
        protected FilterField<Integer> createInputField(boolean filter) {
            FilterField<Integer> field = new FilterField<>(getTextFormatterFactory().createTextFormatter());
            field.valueProperty().addListener(o -> updateMatchValues());
            return field;
        }

        /**
         * Ignores node and only attaches the menu item controller to the filter field, which gives
         * that field the rule items the test counts.
         */
        @Override
        protected void installFilterNode(Node node) {
            createAndInstallMenuItemController(getFilterField());
        }

        @Override
        protected void updateFieldStates() {
            getToField().setVisible(isRangeRule());
        }

        @Override
        protected void updateFieldValues() {
        }

        @Override
        protected Integer getFilterFieldValue() {
            return getFilterField().getValue();
        }

        /**
         * An empty to field yields null, which the test shows leaves the range without an upper
         * bound.
         */
        @Override
        protected Integer getToFieldValue() {
            return getToField().getValue();
        }
    }

    /** A RangeAwareColumnFilter filters with a comparison rule and with a between rule. */
    @Test
    public void rangeAwareFilterFiltersBetween() {
        show();
        FX.run(() -> {
            IntRangeFilter filter = new IntRangeFilter();
            age.setColumnFilter(filter);
            assertTrue(table.lookup(".filter-box") != null);
            // The initial rule is not a range rule, so the to field starts hidden.
            assertFalse(filter.getToField().isVisible());
            List<String> rules = filter.getFilterField().getMenuItems().stream()
                    .map(MenuItem::getText).collect(Collectors.toList());
            assertEquals(10, rules.size());
            assertTrue(rules.contains("Greater than") && rules.contains("Between, both inclusive"));

            // The initial rule keeps only ages equal to 42: Bernd and Jan.
            type(filter.getFilterField(), "42");
            assertEquals(Set.of("Bernd", "Jan"), names());

            // With ALL_INCLUSIVE and 42 to 58, Bernd and Jan at 42 and Maria at 58 all stay.
            filter.getFilterModel().setMatchRule(RangeType.ALL_INCLUSIVE);
            assertTrue(filter.getToField().isVisible());
            type(filter.getToField(), "58");
            Boundaries<Integer> range = filter.getFilterModel().getMatchRange();
            assertEquals(List.of(42, 58), List.of(range.getFrom(), range.getTo()));
            assertEquals(Set.of("Bernd", "Jan", "Maria"), names());
            // NONE_INCLUSIVE excludes both ends, and no age lies strictly between 42 and 58, so no
            // row remains.
            filter.getFilterModel().setMatchRule(RangeType.NONE_INCLUSIVE);
            assertEquals(0, table.getItems().size());
            // Only the exclusive lower bound is left: ages above 42, which is Maria's 58 alone.
            type(filter.getToField(), "");
            assertEquals(Set.of("Maria"), names());

            // Clearing through the controller also resets this custom filter, so all five rows
            // return.
            table.getFilterController().clear();
            assertEquals(5, table.getItems().size());
        });
        close();
    }

    /** The option texts and the boolean converters come from the table bundle. */
    @Test
    public void resourceLookupTexts() {
        FX.run(() -> {
            new XTableView<Row>();
            assertEquals("Ends with", FilterResourceLookup.getMatchRuleText(PatternModel.MatchRule.ENDS_WITH));
            assertEquals("Not filterable", FilterResourceLookup.getMatchRuleText("emptyRule"));
            // The yes/no converter shows NULL as "All" and a true wrapper as "Yes"; the true/false
            // converter shows FALSE as "False".
            assertEquals("All", FilterResourceLookup.createYesNoConverter().toString(BoolWrapper.NULL));
            assertEquals("Yes", FilterResourceLookup.createYesNoConverter().toString(BoolWrapper.getWrapperFor(true)));
            assertEquals("False", FilterResourceLookup.createTrueFalseConverter().toString(BoolWrapper.FALSE));
        });
    }
}
