package com.talvora.syntheticafx;

import com.sun.javafx.event.EventUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ObjectPropertyBase;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableBooleanValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.css.CssMetaData;
import javafx.css.PseudoClass;
import javafx.css.Styleable;
import javafx.css.StyleableProperty;
import javafx.css.StyleableStringProperty;
import javafx.css.converter.URLConverter;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.event.EventType;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.InputEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

/**
 * The root of every window of the library: the scene root of a {@link Frame} or {@link Dialog}
 * and the only child of an {@link InternalFrame} or {@link InternalDialog}. It holds the content
 * pane (title pane on top, content in the center) and the window properties, draws the title
 * pane and lets the window be moved by its title pane and resized by its border, which is the
 * pane's own padding. {@link RootLayer}s and shown internal dialogs are added to its children
 * above the content pane.
 * <p>The default style class is "root-pane"; the content pane has "content-pane", the title pane
 * "title-pane", its label "title-label" and its buttons "title-pane-button" plus "icon-button",
 * "iconify-button", "maximize-button", "full-screen-button" or "close-button", each holding a
 * Region "graphic". Pseudo-classes: maximized, iconified, selected, internal.</p>
 */
public class RootPane extends Region {

    private static final PseudoClass MAXIMIZED_PSEUDO_CLASS = PseudoClass.getPseudoClass("maximized"); //NOI18N
    private static final PseudoClass ICONIFIED_PSEUDO_CLASS = PseudoClass.getPseudoClass("iconified"); //NOI18N
    private static final PseudoClass SELECTED_PSEUDO_CLASS = PseudoClass.getPseudoClass("selected"); //NOI18N
    private static final PseudoClass INTERNAL_PSEUDO_CLASS = PseudoClass.getPseudoClass("internal"); //NOI18N

    /**
     * Exactly one of stage and window is set: stage for a Frame or Dialog, window for an
     * InternalFrame or InternalDialog.
     */
    private final Stage stage;
    private final InternalWindow window;
    private final BorderPane contentPane;
    private Node content;

    private final StringProperty title;
    private final ObservableList<Image> icons;
    private final BooleanProperty windowResizable = new SimpleBooleanProperty(this, "windowResizable", true); //NOI18N
    private final BooleanProperty closable = new SimpleBooleanProperty(this, "closable", true); //NOI18N
    private final BooleanProperty maximizable;
    private final BooleanProperty iconifiable;
    private final BooleanProperty fullScreenable = new SimpleBooleanProperty(this, "fullScreenable"); //NOI18N
    private final DoubleProperty menuButtonIconHeight = new SimpleDoubleProperty(this, "menuButtonIconHeight", 16); //NOI18N
    private final ReadOnlyBooleanWrapper windowFocused = new ReadOnlyBooleanWrapper(this, "windowFocused"); //NOI18N

    private final BooleanProperty maximized = new SimpleBooleanProperty(this, "maximized") { //NOI18N
        @Override
        protected void invalidated() {
            pseudoClassStateChanged(MAXIMIZED_PSEUDO_CLASS, get());
            Region node = (Region) window;
            if (get()) {
                // Un-iconify first: that puts the content back and restores the pref height, so
                // the height saved below is the full one and not USE_COMPUTED_SIZE.
                if (isIconified()) {
                    setIconified(false);
                }
                // Pref size is saved rather than the current size, so a window sized by its parent
                // gets the same sizing back on restore.
                restoreBounds = new double[] { node.getLayoutX(), node.getLayoutY(), node.getPrefWidth(), node.getPrefHeight() };
                Region parent = (Region) node.getParent();
                node.relocate(0, 0);
                // Bound, so the window keeps filling the parent when the parent is resized.
                node.prefWidthProperty().bind(parent.widthProperty());
                node.prefHeightProperty().bind(parent.heightProperty());
            } else {
                node.prefWidthProperty().unbind();
                node.prefHeightProperty().unbind();
                // invalidated runs only when the value changes and the property starts false, so
                // this branch always follows a true one that filled restoreBounds.
                node.relocate(restoreBounds[0], restoreBounds[1]);
                node.setPrefSize(restoreBounds[2], restoreBounds[3]);
            }
        }
    };

    private final BooleanProperty iconified = new SimpleBooleanProperty(this, "iconified") { //NOI18N
        @Override
        protected void invalidated() {
            pseudoClassStateChanged(ICONIFIED_PSEUDO_CLASS, get());
            Region node = (Region) window;
            if (get()) {
                // Un-maximize first: that unbinds the pref height, so setting it below does not
                // fail on a bound property, and the height saved is the restored one rather than
                // the parent's.
                if (isMaximized()) {
                    setMaximized(false);
                }
                // Without its content the window's computed height is the title pane's.
                restoreHeight = node.getPrefHeight();
                // The content stays in the content field and is put back by the else branch and by
                // setContent.
                contentPane.setCenter(null);
                node.setPrefHeight(USE_COMPUTED_SIZE);
            } else {
                contentPane.setCenter(content);
                // If the pref height was USE_COMPUTED_SIZE before iconifying, it goes back to
                // being computed.
                node.setPrefHeight(restoreHeight);
            }
        }
    };

    private final BooleanProperty selected = new SimpleBooleanProperty(this, "selected") { //NOI18N
        @Override
        protected void invalidated() {
            pseudoClassStateChanged(SELECTED_PSEUDO_CLASS, get());
            if (get()) {
                // One selected frame per parent, shown in front of its siblings.
                Node node = (Node) window;
                node.toFront();
                Parent parent = node.getParent();
                if (parent != null) {
                    for (Node n : parent.getChildrenUnmodifiable()) {
                        if (n != node && n instanceof FXInternalFrame) {
                            ((FXInternalFrame) n).setSelected(false);
                        }
                    }
                }
            }
        }
    };

    private final ObjectProperty<EventHandler<InternalWindowEvent>> onCloseRequest = new ObjectPropertyBase<EventHandler<InternalWindowEvent>>() {
        @Override
        protected void invalidated() {
            // Registered as this pane's property handler for the type; a null value removes it.
            setEventHandler(InternalWindowEvent.WINDOW_CLOSE_REQUEST, get());
        }

        @Override
        public Object getBean() {
            return RootPane.this;
        }

        @Override
        public String getName() {
            return "onCloseRequest"; //NOI18N
        }
    };

    private final StyleableStringProperty fxmlContent = new StyleableStringProperty() {
        @Override
        public CssMetaData<? extends Styleable, String> getCssMetaData() {
            return StyleableProperties.FXML_CONTENT;
        }

        @Override
        public Object getBean() {
            return RootPane.this;
        }

        @Override
        public String getName() {
            return "fxmlContent"; //NOI18N
        }
    };

    /** Bounds (x, y, pref width, pref height) of an internal window before it was maximized. */
    private double[] restoreBounds;
    private double restoreHeight;
    /** The region an internal dialog is kept centered on until it is moved. */
    private Region centerRegion;
    /** The root pane an internal dialog is shown in. */
    private RootPane host;
    /** Added to the host of a modal dialog: input aimed outside the dialog is consumed. */
    private final EventHandler<InputEvent> modalFilter = this::consumeOutsideWindow;

    // Mouse press state for moving and resizing; pressBounds holds x, y, width and height.
    private double pressScreenX;
    private double pressScreenY;
    private double[] pressBounds;
    private Cursor resizeCursor;

    /**
     * Creates the root pane of a stage window.
     *
     * @param stage the Frame or Dialog whose scene root this pane becomes
     * @param content the content, may be null
     * @param decorated whether the pane draws the title pane
     * @param nativeDecoration if true the system decoration is used and no title pane is drawn,
     * otherwise the stage is made undecorated
     */
    public RootPane(Stage stage, Node content, boolean decorated, boolean nativeDecoration) {
        this(stage, null, content, decorated && !nativeDecoration);
        if (nativeDecoration) {
            // The system decoration resizes the window, so no border is needed.
            setPadding(Insets.EMPTY);
        } else {
            // JavaFX allows the stage style only before the stage is first shown, so this
            // constructor must run before then.
            stage.initStyle(StageStyle.UNDECORATED);
        }
        // A stage window's maximized state belongs to the Stage; this pane's own maximized
        // property stays unchanged and only the pseudo-class follows the stage.
        stage.maximizedProperty().addListener(o -> pseudoClassStateChanged(MAXIMIZED_PSEUDO_CLASS, stage.isMaximized()));
    }

    /**
     * Creates the root pane of an internal window. The window stays hidden until
     * {@link #show()}.
     *
     * @param window the InternalFrame or InternalDialog that holds this pane
     * @param content the content, may be null
     * @param decorated whether the pane draws the title pane
     */
    public RootPane(InternalWindow window, Node content, boolean decorated) {
        this(null, window, content, decorated);
        pseudoClassStateChanged(INTERNAL_PSEUDO_CLASS, true);
        ((Node) window).setVisible(false);
        // A click selects the window.
        addEventFilter(MouseEvent.MOUSE_PRESSED, e -> setSelected(true));
    }

    private RootPane(Stage stage, InternalWindow window, Node content, boolean titlePaneShown) {
        this.stage = stage;
        this.window = window;
        getStyleClass().setAll("root-pane"); //NOI18N
        // Maximize and iconify buttons are shown by default only for frames, not for dialogs.
        boolean frame = stage instanceof FXFrame || window instanceof FXInternalFrame;
        maximizable = new SimpleBooleanProperty(this, "maximizable", frame); //NOI18N
        iconifiable = new SimpleBooleanProperty(this, "iconifiable", frame); //NOI18N
        // For a stage window the Stage's own property and list are used, so setTitle and getIcons
        // change the stage itself.
        title = stage != null ? stage.titleProperty() : new SimpleStringProperty(this, "title"); //NOI18N
        icons = stage != null ? stage.getIcons() : FXCollections.observableArrayList();

        contentPane = new BorderPane();
        contentPane.getStyleClass().setAll("content-pane"); //NOI18N
        if (titlePaneShown) {
            contentPane.setTop(createTitlePane());
        }
        getChildren().add(contentPane);
        setContent(content);

        // Resizing by the border.
        addEventHandler(MouseEvent.MOUSE_MOVED, e -> setCursor(getResizeCursor(e.getX(), e.getY())));
        addEventHandler(MouseEvent.MOUSE_EXITED, e -> setCursor(null));
        // Also runs after the title pane's press handler as the event bubbles; a press inside the
        // border leaves resizeCursor null, so a drag that starts there does not resize.
        addEventHandler(MouseEvent.MOUSE_PRESSED, e -> {
            recordPress(e);
            resizeCursor = getResizeCursor(e.getX(), e.getY());
        });
        addEventHandler(MouseEvent.MOUSE_DRAGGED, e -> {
            if (resizeCursor != null) {
                // The whole drag distance is applied to the bounds saved at the press, not step by
                // step, so rounding and the minimum-size clamps do not pile up during a drag.
                resize(resizeCursor, e.getScreenX() - pressScreenX, e.getScreenY() - pressScreenY);
            }
        });

        // One listener instance is moved from the old scene to the new one, so it is never
        // registered twice.
        InvalidationListener focusListener = o -> updateWindowFocused();
        sceneProperty().addListener((o, oldScene, newScene) -> {
            if (oldScene != null) {
                oldScene.focusOwnerProperty().removeListener(focusListener);
            }
            if (newScene != null) {
                newScene.focusOwnerProperty().addListener(focusListener);
            }
            // Recomputed at once because the new scene's focus owner may already be set.
            updateWindowFocused();
        });
    }

    private Region createTitlePane() {
        HBox titlePane = new HBox();
        titlePane.getStyleClass().setAll("title-pane"); //NOI18N
        titlePane.setAlignment(Pos.CENTER_LEFT);

        ImageView iconView = new ImageView();
        iconView.setPreserveRatio(true);
        iconView.fitHeightProperty().bind(menuButtonIconHeight);
        // The binding depends on icons, so the shown image follows the first icon as the list
        // changes; an empty list shows none.
        iconView.imageProperty().bind(Bindings.createObjectBinding(() -> icons.isEmpty() ? null : icons.get(0), icons));
        // The icon button is shown only while there is at least one icon.
        Button iconButton = createTitlePaneButton("icon-button", Bindings.isNotEmpty(icons), null); //NOI18N
        ((StackPane) iconButton.getGraphic()).getChildren().add(iconView);

        Label titleLabel = new Label();
        titleLabel.getStyleClass().add("title-label"); //NOI18N
        titleLabel.textProperty().bind(title);
        // The label takes all spare width, which keeps the buttons at the right edge.
        titleLabel.setMaxWidth(Double.MAX_VALUE);
        HBox.setHgrow(titleLabel, Priority.ALWAYS);

        Button iconifyButton = createTitlePaneButton("iconify-button", iconifiable, e -> { //NOI18N
            if (stage != null) {
                stage.setIconified(true);
            } else {
                setIconified(!isIconified());
            }
        });
        Button maximizeButton = createTitlePaneButton("maximize-button", maximizable, e -> { //NOI18N
            if (stage != null) {
                stage.setMaximized(!stage.isMaximized());
            } else {
                setMaximized(!isMaximized());
            }
        });
        Button fullScreenButton = createTitlePaneButton("full-screen-button", fullScreenable, //NOI18N
                e -> stage.setFullScreen(!stage.isFullScreen()));
        Button closeButton = createTitlePaneButton("close-button", closable, e -> requestClose()); //NOI18N

        titlePane.getChildren().addAll(iconButton, titleLabel, iconifyButton, maximizeButton, fullScreenButton, closeButton);

        // Dragging the title pane moves the window.
        titlePane.addEventHandler(MouseEvent.MOUSE_PRESSED, this::recordPress);
        titlePane.addEventHandler(MouseEvent.MOUSE_DRAGGED, e -> {
            // A maximized or full-screen window is not moved; a move also ends centering on a
            // region.
            if (!isWindowMaximized()) {
                centerRegion = null;
                setWindowBounds(pressBounds[0] + e.getScreenX() - pressScreenX, pressBounds[1] + e.getScreenY() - pressScreenY,
                        pressBounds[2], pressBounds[3]);
            }
        });
        return titlePane;
    }

    private Button createTitlePaneButton(String styleClass, ObservableBooleanValue shown, EventHandler<ActionEvent> handler) {
        Region graphic = new StackPane();
        graphic.getStyleClass().setAll("graphic"); //NOI18N
        Button button = new Button(null, graphic);
        button.getStyleClass().addAll("title-pane-button", styleClass); //NOI18N
        // Keyboard traversal skips these buttons.
        button.setFocusTraversable(false);
        button.visibleProperty().bind(shown);
        // A hidden button takes no space in the title pane.
        button.managedProperty().bind(button.visibleProperty());
        button.setOnAction(handler);
        return button;
    }

    private void recordPress(MouseEvent e) {
        pressScreenX = e.getScreenX();
        pressScreenY = e.getScreenY();
        // For an internal window the current width and height are saved, not the pref size.
        pressBounds = stage != null ?
                new double[] { stage.getX(), stage.getY(), stage.getWidth(), stage.getHeight() } :
                new double[] { ((Region) window).getLayoutX(), ((Region) window).getLayoutY(), ((Region) window).getWidth(), ((Region) window).getHeight() };
    }

    private boolean isWindowMaximized() {
        // For a stage window full screen counts as maximized, so it is neither moved nor resized.
        return stage != null ? stage.isMaximized() || stage.isFullScreen() : isMaximized();
    }

    /**
     * The resize cursor for a point on the border (the pane's insets), or null inside it or while
     * the window cannot be resized.
     */
    private Cursor getResizeCursor(double x, double y) {
        // An iconified window shows only its title pane and is never resized by its border.
        if (!isWindowResizable() || isWindowMaximized() || isIconified()) {
            return null;
        }
        Insets insets = getInsets();
        boolean west = x < insets.getLeft();
        // The border is the pane's insets; with width 400 and right inset 4, x from 396 on is
        // east.
        boolean east = x >= getWidth() - insets.getRight();
        boolean north = y < insets.getTop();
        boolean south = y >= getHeight() - insets.getBottom();
        // Corners are checked first, so a point both north and west gets NW_RESIZE.
        if (north) {
            return west ? Cursor.NW_RESIZE : east ? Cursor.NE_RESIZE : Cursor.N_RESIZE;
        } else if (south) {
            return west ? Cursor.SW_RESIZE : east ? Cursor.SE_RESIZE : Cursor.S_RESIZE;
        } else if (west) {
            return Cursor.W_RESIZE;
        } else if (east) {
            return Cursor.E_RESIZE;
        }
        return null;
    }

    private void resize(Cursor c, double dx, double dy) {
        double x = pressBounds[0];
        double y = pressBounds[1];
        double w = pressBounds[2];
        double h = pressBounds[3];
        if (c == Cursor.E_RESIZE || c == Cursor.NE_RESIZE || c == Cursor.SE_RESIZE) {
            // Dragging the east side keeps x and clamps the width to the pane's minimum width.
            w = Math.max(minWidth(-1), w + dx);
        } else if (c == Cursor.W_RESIZE || c == Cursor.NW_RESIZE || c == Cursor.SW_RESIZE) {
            w = Math.max(minWidth(-1), w - dx);
            // Dragging the west side keeps the right edge fixed: pressed at x 100, width 300, with
            // dx 50 the width is 250 and x is 150; with min width 200 and dx 150 the width stays
            // 200 and x is 200.
            x = pressBounds[0] + pressBounds[2] - w;
        }
        if (c == Cursor.S_RESIZE || c == Cursor.SW_RESIZE || c == Cursor.SE_RESIZE) {
            h = Math.max(minHeight(-1), h + dy);
        } else if (c == Cursor.N_RESIZE || c == Cursor.NW_RESIZE || c == Cursor.NE_RESIZE) {
            h = Math.max(minHeight(-1), h - dy);
            // Same for the north side: the bottom edge stays where it was at the press.
            y = pressBounds[1] + pressBounds[3] - h;
        }
        // A user resize ends centering on a region.
        centerRegion = null;
        setWindowBounds(x, y, w, h);
    }

    private void setWindowBounds(double x, double y, double w, double h) {
        if (stage != null) {
            stage.setX(x);
            stage.setY(y);
            stage.setWidth(w);
            stage.setHeight(h);
        } else {
            ((Node) window).relocate(x, y);
            resizeWindow(w, h);
        }
    }

    /**
     * Asks the window to close: a stage gets a close request as from its system button, an
     * internal window gets {@link InternalWindowEvent#WINDOW_CLOSE_REQUEST} and is hidden unless
     * the event was consumed.
     */
    private void requestClose() {
        if (stage != null) {
            stage.fireEvent(new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST));
        } else if (EventUtil.fireEvent(this, new InternalWindowEvent(window, InternalWindowEvent.WINDOW_CLOSE_REQUEST)) != null) {
            hide();
        }
    }

    /**
     * Fired at this pane, so handlers on the pane and on its internal window both receive it.
     */
    private void fireWindowEvent(EventType<InternalWindowEvent> type) {
        fireEvent(new InternalWindowEvent(window, type));
    }

    private void consumeOutsideWindow(InputEvent e) {
        // Applied as a filter on the host, so consumed input never reaches its target outside the
        // dialog; targets that are not Nodes pass.
        if (e.getTarget() instanceof Node && !isInside((Node) e.getTarget(), (Node) window)) {
            e.consume();
        }
    }

    private void updateWindowFocused() {
        Node focusOwner = getScene() == null ? null : getScene().getFocusOwner();
        // A stage window counts the whole pane, so any focus owner in its scene counts; an
        // internal window counts only nodes under it.
        windowFocused.set(focusOwner != null && isInside(focusOwner, window != null ? (Node) window : this));
    }

    private static boolean isInside(Node node, Node ancestor) {
        for (Node n = node; n != null; n = n.getParent()) {
            if (n == ancestor) {
                return true;
            }
        }
        return false;
    }

    /**
     * This build is no evaluation copy.
     *
     * @return false
     */
    public static boolean isEvalCopy() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ObservableList<Node> getChildren() {
        // Region offers this list only as protected; the public override lets other classes add
        // root layers and dialogs.
        return super.getChildren();
    }

    /**
     * Returns the pane holding the title pane (top, a Region, null without title pane) and the
     * content (center).
     */
    public BorderPane getContentPane() {
        return contentPane;
    }

    public void setContent(Node content) {
        this.content = content;
        // While iconified the content is only saved; un-iconifying puts it into the content pane.
        if (!isIconified()) {
            contentPane.setCenter(content);
        }
    }

    public Node getContent() {
        return content;
    }

    /**
     * Returns true for the root pane of an InternalFrame or InternalDialog.
     */
    public boolean isInternal() {
        return window != null;
    }

    /**
     * Returns the Stage whose scene root this pane is; null for the root pane of an internal
     * window, so that an action inside an internal dialog never closes the stage around it.
     */
    public Stage getStage() {
        return stage;
    }

    /**
     * The title; for a stage window this is the Stage's title property.
     */
    public StringProperty titleProperty() {
        return title;
    }

    public void setTitle(String value) {
        title.set(value);
    }

    public String getTitle() {
        return title.get();
    }

    /**
     * The window icons; for a stage window these are the Stage's icons. The first one is shown in
     * the title pane.
     */
    public ObservableList<Image> getIcons() {
        return icons;
    }

    public DoubleProperty menuButtonIconHeightProperty() {
        return menuButtonIconHeight;
    }

    public void setMenuButtonIconHeight(double value) {
        menuButtonIconHeight.set(value);
    }

    public double getMenuButtonIconHeight() {
        return menuButtonIconHeight.get();
    }

    /**
     * Whether dragging the border resizes the window.
     */
    public BooleanProperty windowResizableProperty() {
        return windowResizable;
    }

    public void setWindowResizable(boolean value) {
        windowResizable.set(value);
    }

    public boolean isWindowResizable() {
        return windowResizable.get();
    }

    /**
     * Whether the close button is shown.
     */
    public BooleanProperty closableProperty() {
        return closable;
    }

    public void setClosable(boolean value) {
        closable.set(value);
    }

    public boolean isClosable() {
        return closable.get();
    }

    /**
     * Whether the maximize button is shown; true by default for frames.
     */
    public BooleanProperty maximizableProperty() {
        return maximizable;
    }

    public void setMaximizable(boolean value) {
        maximizable.set(value);
    }

    public boolean isMaximizable() {
        return maximizable.get();
    }

    /**
     * Whether the iconify button is shown; true by default for frames.
     */
    public BooleanProperty iconifiableProperty() {
        return iconifiable;
    }

    public void setIconifiable(boolean value) {
        iconifiable.set(value);
    }

    public boolean isIconifiable() {
        return iconifiable.get();
    }

    /**
     * Whether the full screen button is shown; false by default.
     */
    public BooleanProperty fullScreenableProperty() {
        return fullScreenable;
    }

    public void setFullScreenable(boolean value) {
        fullScreenable.set(value);
    }

    public boolean isFullScreenable() {
        return fullScreenable.get();
    }

    /**
     * Whether an internal window fills its parent; false restores the earlier bounds.
     */
    public BooleanProperty maximizedProperty() {
        return maximized;
    }

    public void setMaximized(boolean value) {
        maximized.set(value);
    }

    public boolean isMaximized() {
        return maximized.get();
    }

    /**
     * Whether an internal window shows only its title pane.
     */
    public BooleanProperty iconifiedProperty() {
        return iconified;
    }

    public void setIconified(boolean value) {
        iconified.set(value);
    }

    public boolean isIconified() {
        return iconified.get();
    }

    /**
     * Whether an internal window is the selected one of its parent; a click selects it.
     */
    public BooleanProperty selectedProperty() {
        return selected;
    }

    public void setSelected(boolean value) {
        selected.set(value);
    }

    public boolean isSelected() {
        return selected.get();
    }

    /**
     * Handler called when the close button of an internal window is pressed; consuming the event
     * keeps the window open.
     */
    public ObjectProperty<EventHandler<InternalWindowEvent>> onCloseRequestProperty() {
        return onCloseRequest;
    }

    public void setOnCloseRequest(EventHandler<InternalWindowEvent> value) {
        onCloseRequest.set(value);
    }

    public EventHandler<InternalWindowEvent> getOnCloseRequest() {
        return onCloseRequest.get();
    }

    /**
     * True while the focus owner is inside the window.
     */
    public ReadOnlyBooleanProperty windowFocusedProperty() {
        return windowFocused.getReadOnlyProperty();
    }

    public boolean isWindowFocused() {
        return windowFocused.get();
    }

    /**
     * The URL of the FXML content, set by the theme's CSS as {@code -sfx-fxml-content: url(...)}.
     */
    public StringProperty fxmlContentProperty() {
        return fxmlContent;
    }

    /**
     * Shows an internal window: a frame in the parent it was put in, a dialog over its owner in
     * the root pane that holds the owner. A modal dialog keeps the rest of that pane from taking
     * input while it is shown.
     */
    public void show() {
        Node node = (Node) window;
        // WINDOW_SHOWING is fired before the dialog is added to its host or made visible.
        fireWindowEvent(InternalWindowEvent.WINDOW_SHOWING);
        if (window instanceof FXInternalDialog) {
            FXInternalDialog<?> dialog = (FXInternalDialog<?>) window;
            // The host is the root pane that holds the owner, not this pane.
            host = FXUtilities.getRootPane(dialog.getOwner());
            host.getChildren().add(node);
            if (dialog.isModal()) {
                // InputEvent.ANY covers mouse, key and every other input event in the host.
                host.addEventFilter(InputEvent.ANY, modalFilter);
            }
        }
        // Made visible before requestFocus, since an invisible node cannot take focus.
        node.setVisible(true);
        if (window instanceof FXInternalDialog) {
            node.requestFocus();
        }
        fireWindowEvent(InternalWindowEvent.WINDOW_SHOWN);
    }

    /**
     * Hides an internal window; a dialog is removed from the root pane it was shown in.
     */
    public void hide() {
        Node node = (Node) window;
        fireWindowEvent(InternalWindowEvent.WINDOW_HIDING);
        // Hidden before removal; a frame has no host and stays in its parent, hidden.
        node.setVisible(false);
        // host is reset, so a second hide does not touch the former host again.
        if (host != null) {
            host.removeEventFilter(InputEvent.ANY, modalFilter);
            host.getChildren().remove(node);
            host = null;
        }
        fireWindowEvent(InternalWindowEvent.WINDOW_HIDDEN);
    }

    /**
     * Centers a stage window on its owner once it is shown and its size is known.
     */
    public void centerOnOwner(Window owner) {
        // The handler removes itself, so only the first showing centers; the stage size is known
        // only then.
        stage.addEventHandler(WindowEvent.WINDOW_SHOWN, new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent event) {
                stage.removeEventHandler(WindowEvent.WINDOW_SHOWN, this);
                // With the owner at x 100, width 800, and a stage width of 400, x is 300.
                stage.setX(owner.getX() + (owner.getWidth() - stage.getWidth()) / 2);
                stage.setY(owner.getY() + (owner.getHeight() - stage.getHeight()) / 2);
            }
        });
    }

    /**
     * Keeps an internal dialog centered on the region, in the root pane it is shown in, until it
     * is moved or resized by the user.
     */
    public void centerOnRegion(Region region) {
        centerRegion = region;
        ((Region) window).requestLayout();
    }

    /**
     * Resizes the window; -1 stands for the preferred width or height.
     */
    public void resizeWindow(double width, double height) {
        if (stage != null) {
            // sizeToScene sets both dimensions from the scene; a given width or height then
            // overrides its part, so (500, -1) gives width 500 and the scene's height.
            if (width < 0 || height < 0) {
                stage.sizeToScene();
            }
            if (width >= 0) {
                stage.setWidth(width);
            }
            if (height >= 0) {
                stage.setHeight(height);
            }
        } else {
            // USE_COMPUTED_SIZE is -1, so -1 makes the parent size the window to its preferred size.
            ((Region) window).setPrefSize(width, height);
        }
    }

    /**
     * Lays every {@link RootLayer} child over the bounds of its clipping node, its content over
     * the owner, and the decorators of a {@link DecoratorPane} at their position relative to the
     * owner plus the offsets.
     */
    public void layoutRootLayer() {
        for (Node n : getChildren()) {
            if (n instanceof RootLayer) {
                RootLayer layer = (RootLayer) n;
                // The layer takes the clipping node's coordinates, in which RootLayer computes its
                // clip.
                Bounds clipBounds = FXUtilities.getBoundsInRootPane(layer.getClippingNode(), this, false);
                Bounds ownerBounds = FXUtilities.getBoundsInRootPane(layer.getOwner(), this, false);
                layer.resizeRelocate(clipBounds.getMinX(), clipBounds.getMinY(), clipBounds.getWidth(), clipBounds.getHeight());
                // With the clip at (10, 20) and the owner at (50, 60), the content goes to (40,
                // 40) with the owner's size.
                layer.getContent().resizeRelocate(ownerBounds.getMinX() - clipBounds.getMinX(), ownerBounds.getMinY() - clipBounds.getMinY(),
                        ownerBounds.getWidth(), ownerBounds.getHeight());
                if (layer instanceof DecoratorPane) {
                    DecoratorPane decoratorPane = (DecoratorPane) layer;
                    // Every decorator gets the same position, in content coordinates, relative to
                    // the owner.
                    double x = decoratorPane.getDecoratorXPos() + decoratorPane.getDecoratorXOffset();
                    double y = decoratorPane.getDecoratorYPos() + decoratorPane.getDecoratorYOffset();
                    for (Node decorator : decoratorPane.getContent().getChildren()) {
                        // Sized before it is placed, so a decorator shown for the first time has
                        // its pref size.
                        decorator.autosize();
                        decorator.relocate(x, y);
                    }
                }
            }
        }
    }

    @Override
    protected void layoutChildren() {
        double left = snappedLeftInset();
        double top = snappedTopInset();
        // The content pane fills the area inside the insets; the insets form the resize border.
        contentPane.resizeRelocate(left, top, getWidth() - left - snappedRightInset(), getHeight() - top - snappedBottomInset());
        // Laid out now, so the owners of the root layers are in place below.
        contentPane.layout();
        for (Node n : getChildren()) {
            // Other children are not laid out here; root layers are done by layoutRootLayer below.
            if (n instanceof FXInternalWindow) {
                // An internal dialog shown in this pane.
                n.autosize();
                Region region = ((FXInternalWindow) n).getRootPane().centerRegion;
                if (region != null) {
                    Bounds b = FXUtilities.getBoundsInRootPane(region, this, false);
                    // Centered on the region, with the top-left kept at or past 0: a 200-wide
                    // dialog over a 600-wide region at x 0 goes to x 200, a dialog wider than the
                    // region to x 0.
                    n.relocate(Math.max(0, snapPositionX(b.getMinX() + (b.getWidth() - n.getLayoutBounds().getWidth()) / 2)),
                            Math.max(0, snapPositionY(b.getMinY() + (b.getHeight() - n.getLayoutBounds().getHeight()) / 2)));
                }
            }
        }
        // Last, so the layers see the content and dialogs in their final places.
        layoutRootLayer();
    }

    @Override
    protected double computeMinWidth(double height) {
        // The sizes are the content pane's plus the insets; the given height or width is not used.
        return snappedLeftInset() + contentPane.minWidth(-1) + snappedRightInset();
    }

    @Override
    protected double computeMinHeight(double width) {
        return snappedTopInset() + contentPane.minHeight(-1) + snappedBottomInset();
    }

    @Override
    protected double computePrefWidth(double height) {
        return snappedLeftInset() + contentPane.prefWidth(-1) + snappedRightInset();
    }

    @Override
    protected double computePrefHeight(double width) {
        return snappedTopInset() + contentPane.prefHeight(-1) + snappedBottomInset();
    }

    /*
     ***************************************************************************
     *                                                                         *
     * Stylesheet Handling                                                     *
     *                                                                         *
     **************************************************************************
     */

    private static class StyleableProperties {
        /**
         * CSS property -sfx-fxml-content, a url(...) whose string form becomes the value.
         */
        private static final CssMetaData<RootPane, String> FXML_CONTENT =
            new CssMetaData<RootPane, String>("-sfx-fxml-content", URLConverter.getInstance()) { //NOI18N
            @Override
            public boolean isSettable(RootPane styleable) {
                // CSS does not override the property while it is bound.
                return !styleable.fxmlContent.isBound();
            }

            @Override
            public StyleableProperty<String> getStyleableProperty(RootPane styleable) {
                return styleable.fxmlContent;
            }
        };

        private static final List<CssMetaData<? extends Styleable, ?>> STYLEABLES;
        static {
            // Region's own CSS properties stay in the list, so padding and the like can still be
            // styled.
            final List<CssMetaData<? extends Styleable, ?>> styleables = new ArrayList<CssMetaData<? extends Styleable, ?>>(Region.getClassCssMetaData());
            styleables.add(FXML_CONTENT);
            STYLEABLES = Collections.unmodifiableList(styleables);
        }
    }

    /**
     * @return The CssMetaData associated with this class, which may include the
     * CssMetaData of its super classes.
     */
    public static List<CssMetaData<? extends Styleable, ?>> getClassCssMetaData() {
        return StyleableProperties.STYLEABLES;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<CssMetaData<? extends Styleable, ?>> getCssMetaData() {
        return getClassCssMetaData();
    }
}
