package com.talvora.syntheticafx;

import javafx.css.converter.EnumConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.css.CssMetaData;
import javafx.css.PseudoClass;
import javafx.css.Styleable;
import javafx.css.StyleableObjectProperty;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.BorderStroke;

/**
 * The pane allows to define a pane optionally containing a title along the pane
 * border. The way how the title is drawn depends on the value of
 * {@link #titlePositionProperty()} and how the border is drawn depends on the
 * {@link #borderProperty}. For example if the vposition is set to
 * {@link VPos#TOP}, then the title is drawn on the top.
 *
 */
public class TitledBorderPane extends BorderPane {

    /**
     * The first marks a pane whose title is null; the other three follow the vertical part of the
     * title position, so stylesheets can draw the border to match.
     */
    private static final PseudoClass TITLELESS_PSEUDOCLASS = PseudoClass.getPseudoClass("titleless");
    private static final PseudoClass TOP_PSEUDOCLASS = PseudoClass.getPseudoClass("top");
    private static final PseudoClass CENTER_PSEUDOCLASS = PseudoClass.getPseudoClass("center");
    private static final PseudoClass BOTTOM_PSEUDOCLASS = PseudoClass.getPseudoClass("bottom");

    private Label titleLabel;
    private ObjectProperty<Pos> titlePosition;

    /**
     * Create a TitledBorderPane
     */
    public TitledBorderPane() {
        this(null);
    }

    /**
     * Create a TitledBorderPane with given title
     *
     * @param title The title
     */
    public TitledBorderPane(String title) {
        this(title, null);
    }

    /**
     * Create a TitledBorderPane with given title and content
     *
     * @param title The title
     * @param content The content
     */
    public TitledBorderPane(String title, Node content) {
        getStyleClass().setAll("titled-border-pane");
        // The default CENTER_LEFT position never invalidates the property, so its state is set here.
        pseudoClassStateChanged(CENTER_PSEUDOCLASS, true);
        // The text listener is attached inside createTitleLabel, before the text is set below, so
        // the titleless state and visibility already follow the first title.
        titleLabel = createTitleLabel();
        titleLabel.setText(title);

        if (content != null) {
            setContent(content);
        }

        // Added after the content so it is drawn on top of it; being unmanaged, it takes no room
        // in the BorderPane layout.
        getChildren().add(titleLabel);
    }

    private Label createTitleLabel() {
        Label label = new Label();
        // Unmanaged so BorderPane ignores it when sizing and placing children; layoutChildren
        // places it by hand over the border.
        label.setManaged(false);
        label.getStyleClass().add("border-title");
        // Only null hides the title and sets titleless; any non-null text, even one with no
        // characters, keeps the label visible.
        label.textProperty().addListener((ChangeListener) (ObservableValue observable, Object oldValue, Object newValue) -> {
            pseudoClassStateChanged(TITLELESS_PSEUDOCLASS, newValue == null);
            titleLabel.setVisible(newValue != null);
            requestLayout();
        });
        return label;
    }

    /**
     * Set the content
     *
     * @param node The content
     *
     * @see #getContent()
     * @see #ContentProperty()
     */
    public void setContent(Node node) {
        setCenter(node);
    }

    /**
     * Returns the content
     *
     * @return The current content
     *
     * @see #setContent(javafx.scene.Node)
     * @see #ContentProperty()
     */
    public Node getContent() {
        return getCenter();
    }

    /**
     * Returns the content property of the pane
     *
     * @return The content property
     *
     * @see #getContent()
     * @see #setContent(javafx.scene.Node)
     */
    public ObjectProperty<Node> ContentProperty() {
        return centerProperty();
    }

    /**
     * Returns the current title of the pane
     *
     * @return The current title
     *
     * @see #setTitle(java.lang.String)
     * @see #titleProperty()
     */
    public String getTitle() {
        return titleLabel.getText();
    }

    /**
     * Returns the title property of the pane
     *
     * @return The title property
     *
     * @see #setTitle(java.lang.String)
     * @see #getTitle()
     */
    public StringProperty titleProperty() {
        return titleLabel.textProperty();
    }

    /**
     * Set the title of the pane
     *
     * @param title The title to set
     *
     * @see #getTitle()
     * @see #titleProperty()
     */
    public void setTitle(String title) {
        titleLabel.setText(title);
    }

    /**
     * The position of the title.
     *
     * Note that the position is applied to the border!
     *
     * @param value The position of the title
     *
     * @see #titlePositionProperty()
     * @see #getTitlePosition()
     */
    public final void setTitlePosition(Pos value) {
        titlePositionProperty().set(value);
    }

    /**
     * Returns the current value of the TitlePosition property
     *
     * @return The position
     *
     * @see #setTitlePosition(javafx.geometry.Pos)
     * @see #titlePositionProperty()
     */
    public final Pos getTitlePosition() {
        // Before the property exists the default is returned without creating it, matching its
        // initial value and the CSS default.
        return titlePosition == null ? Pos.CENTER_LEFT : titlePosition.get();
    }

    /**
     * The position of the title.
     *
     * Note that the position is applied to the border!
     *
     * Default value is {@link Pos#CENTER_LEFT}
     *
     * @return The position property
     *
     * @see #setTitlePosition(javafx.geometry.Pos)
     * @see #getTitlePosition()
     */
    public final ObjectProperty<Pos> titlePositionProperty() {
        if (titlePosition == null) {
            titlePosition = new StyleableObjectProperty<Pos>(Pos.CENTER_LEFT) {

                @Override
                public CssMetaData<? extends Styleable, Pos> getCssMetaData() {
                    return StyleableProperties.TITLE_POSITION;
                }

                @Override
                protected void invalidated() {
                    // Only the vertical part picks the pseudo-class; a BASELINE position clears
                    // all three.
                    final VPos pos = get().getVpos();
                    pseudoClassStateChanged(TOP_PSEUDOCLASS, VPos.TOP == pos);
                    pseudoClassStateChanged(CENTER_PSEUDOCLASS, VPos.CENTER == pos);
                    pseudoClassStateChanged(BOTTOM_PSEUDOCLASS, VPos.BOTTOM == pos);
                    TitledBorderPane.this.requestLayout();
                }

                @Override
                public Object getBean() {
                    return TitledBorderPane.this;
                }

                @Override
                public String getName() {
                    return "titlePosition";
                }
            };
        }
        return titlePosition;
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        final Border border = getBorder();
        // A border of images alone has no stroke to place the title on.
        if (border != null && !border.getStrokes().isEmpty()) {

            final HPos hpos = getTitlePosition().getHpos();
            final VPos vpos = getTitlePosition().getVpos();

            // Only the first stroke places the title; any further strokes are ignored here.
            final BorderStroke stroke = border.getStrokes().get(0);

            final double labelHeight = titleLabel.prefHeight(-1);
            // Height of the band above the content: stroke top width plus stroke top inset plus
            // top padding, e.g. 2 + 8 + 10 = 20.
            final double top = stroke.getWidths().getTop() + stroke.getInsets().getTop() + getPadding().getTop();
            Insets insets = null;
            if (vpos == VPos.TOP) {
                // The label ends exactly where the stroke begins, sitting just outside the line;
                // with inset 8 and label height 16 it spans -8 to 8, above the pane's top edge.
                final double i = stroke.getInsets().getTop() - labelHeight;
                // Left and right insets stop at the inner edge of the stroke's sides, so LEFT or
                // RIGHT alignment keeps the title off the vertical lines.
                insets = new Insets(i, stroke.getInsets().getRight() + stroke.getWidths().getRight(), 0, stroke.getInsets().getLeft() + stroke.getWidths().getLeft());
            } else if (vpos == VPos.CENTER) {
                // The area shrinks to the stroke itself, so the label is centred on the line; with
                // inset 8, width 2 and padding 10 the area is 8 to 10 and the label centre sits at
                // 9.
                final double i = stroke.getInsets().getTop();
                final double j = getPadding().getTop();
                insets = new Insets(i, stroke.getInsets().getRight() + stroke.getWidths().getRight(), j, stroke.getInsets().getLeft() + stroke.getWidths().getLeft());
            } else if (vpos == VPos.BOTTOM) {
                // Negative when the label is taller than the padding, extending the area down so
                // the label starts right below the stroke; with top 20, padding 10 and label
                // height 16 it spans 10 to 26, reaching into the content.
                final double i = getPadding().getTop() - labelHeight;
                insets = new Insets(0, stroke.getInsets().getRight() + stroke.getWidths().getRight(), i, stroke.getInsets().getLeft() + stroke.getWidths().getLeft());
            }

            // The area is the full width by the band above the content; vpos also sets the
            // alignment inside it.
            layoutInArea(titleLabel, 0, 0, getLayoutBounds().getWidth(), top, 0, insets, hpos, vpos);

        }
    }

    /**
     * Returns the CssMetaData associated with this class.
     *
     * @return The CssMetaData list
     */
    public static List<CssMetaData<? extends Styleable, ?>> getClassCssMetaData() {
        return TitledBorderPane.StyleableProperties.STYLEABLES;
    }

    @Override
    public List<CssMetaData<? extends Styleable, ?>> getCssMetaData() {
        return getClassCssMetaData();
    }

    private static class StyleableProperties {

        private static final CssMetaData<TitledBorderPane, Pos> TITLE_POSITION
                = new CssMetaData<TitledBorderPane, Pos>("-sfx-title-position", new EnumConverter<>(Pos.class), Pos.CENTER_LEFT) {

                    @Override
                    public boolean isSettable(TitledBorderPane pane) {
                        // A bound property cannot be set, so CSS must leave it alone; a property
                        // not yet created counts as settable.
                        if (pane.titlePosition == null || !pane.titlePosition.isBound()) {
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public StyleableObjectProperty<Pos> getStyleableProperty(TitledBorderPane pane) {
                        // The cast holds because titlePositionProperty always creates a
                        // StyleableObjectProperty.
                        return (StyleableObjectProperty<Pos>) pane.titlePositionProperty();
                    }
                };

        private static final List<CssMetaData<? extends Styleable, ?>> STYLEABLES;

        static {
            final List<CssMetaData<? extends Styleable, ?>> styleables
                    = new ArrayList<>(BorderPane.getClassCssMetaData());
            styleables.add(TITLE_POSITION);
            STYLEABLES = Collections.unmodifiableList(styleables);
        }
    }

}
