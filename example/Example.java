/*
 * Starts a JavaFX application whose start method installs a theme, builds five controls in a
 * vertical box and shows them in a Frame. The theme is installed before any control is created,
 * and the frame is sized to its content before it is shown.
 */
import com.talvora.syntheticafx.DialogFactory;
import com.talvora.syntheticafx.Frame;
import com.talvora.syntheticafx.OptionComboBox;
import com.talvora.syntheticafx.SearchField;
import com.talvora.syntheticafx.SyntheticaFX;
import com.talvora.syntheticafx.XDatePicker;
import com.talvora.syntheticafx.XTextField;

import javafx.application.Application;
import javafx.collections.FXCollections;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * Installs the Standard theme and opens a Frame with a few of the library's controls.
 */
public class Example extends Application {

    @Override
    public void start(Stage primaryStage) {
        SyntheticaFX.init("com.talvora.syntheticafx.SyntheticaFXStandard");

        XTextField textField = new XTextField("Clear me");
        textField.setClearable(true);

        SearchField searchField = new SearchField();
        searchField.setPromptText("Search");
        // Prints the field's current text each time the field fires an action event.
        searchField.setOnAction(e -> System.out.println("Search: " + searchField.getText()));

        OptionComboBox<String> comboBox = new OptionComboBox<>(FXCollections.observableArrayList("Red", "Green", "Blue"));
        comboBox.getMenuItems().add(new MenuItem("Reset"));

        XDatePicker datePicker = new XDatePicker();

        Frame frame = new Frame(null, "Example");
        Button info = new Button("Info");
        // The handler reads the frame when clicked, so the dialog opens over the shown frame.
        info.setOnAction(e -> DialogFactory.showInfo(frame, "Hello from the library.", "A message dialog.", null));

        // Places the controls in a column with 10 pixels between neighbours.
        VBox box = new VBox(10, textField, searchField, comboBox, datePicker, info);
        box.setPadding(new Insets(12));
        frame.setContent(box);
        // Fits the frame to the box's preferred size before it appears.
        frame.sizeToScene();
        frame.show();
    }

    public static void main(String[] args) {
        // Creates an Example instance and calls start on the JavaFX application thread.
        launch(args);
    }
}
