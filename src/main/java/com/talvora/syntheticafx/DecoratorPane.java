/*
 * Hosts decorator nodes as children of a content layer and computes where the first decorator sits
 * relative to the decorated owner node. The decorator position and the two offsets are lazily
 * created styleable properties, so CSS and code share one value. Any change to them requests a new
 * layout. Position maths uses the owner's layout bounds and baseline together with the decorator's
 * preferred size. The nested metadata holder exposes the three properties to CSS alongside the
 * metadata inherited from the parent layer.
 */
package com.talvora.syntheticafx;

import javafx.css.converter.EnumConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.css.CssMetaData;
import javafx.css.StyleConverter;
import javafx.css.Styleable;
import javafx.css.StyleableDoubleProperty;
import javafx.css.StyleableObjectProperty;
import javafx.geometry.HPos;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.Node;

public class DecoratorPane extends RootLayer {

	/**
	 * Null until first requested through its property accessor; getters report TOP_LEFT while it
	 * is null.
	 */
	private ObjectProperty<Pos>   decoratorPosition;
	/**
	 * Null until first requested; getDecoratorXOffset reports 0 while it is null.
	 */
	private DoubleProperty        decoratorXOffset;
	/**
	 * Null until first requested; getDecoratorYOffset reports 0 while it is null.
	 */
	private DoubleProperty        decoratorYOffset;

    /**
     * @param owner
     */
    public DecoratorPane(final Node owner) {
        this(owner,null);
    }

    /**
     * Creates a new DecoratorPane.
     * @param owner the underlying Node that is decorated by this DecoratorPane
     * @param decorator the Node used
     */
    public DecoratorPane(final Node owner, final Node decorator) {
    	// The pane and its content layer both skip picking on bounds, so clicks on empty areas
    	// fall through to the owner and reach only the decorator shapes.
    	super(owner,true,false);
    	this.getStyleClass().setAll("decorator-pane");
    	this.getContent().getStyleClass().setAll("decorator-pane-content");
    	this.setPickOnBounds(false);
    	this.getContent().setPickOnBounds(false);
    	if ( decorator!=null ) {
	    	// The decorator becomes the first content child when added here, which makes it the
	    	// node the position methods measure.
	    	addDecorator(decorator);
    	}
    }

    /**
     * Installs the decorator pane within the scene graph.
     * @param decorator
     * @param owner
     */
    public static DecoratorPane install(final Node owner, final Node decorator) {
    	// Built empty, then given the decorator before install, so the decorator is already a
    	// child when the layer enters the scene graph.
    	DecoratorPane decoPane = new DecoratorPane(owner);
    	decoPane.addDecorator(decorator);
    	decoPane.install();
    	return decoPane;
    }

    /**
     * {@inheritDoc}
     */
    @Override
	public void install() {
		super.install();
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public void uninstall() {
		super.uninstall();
	}

	/**
	 * Adds a Node that acts as a decorator.
	 * @param decorator
	 */
	public final void addDecorator(final Node decorator) {
		// Appends, so only the first decorator ever added drives getDecoratorXPos and
		// getDecoratorYPos; later ones are children without their own positioning.
		getContent().getChildren().add(decorator);
	}

	/**
	 * Removes the given Node acting as a decorator.
	 * @param decorator
	 */
	public final void removeDecorator(final Node decorator) {
		// Removing the first decorator promotes the next child to be the one used for positioning.
		getContent().getChildren().remove(decorator);
	}

	/**
     * Defines the position of the Decorator relative to the Owner. The default position is TOP_LEFT.
     */
    public final void setDecoratorPosition(final Pos position) {
    	this.decoratorPositionProperty().set(position);
    }
    public final Pos getDecoratorPosition() {
        // Reads the default without allocating the property, so panes never styled or set keep the
        // field null.
        return decoratorPosition==null ? Pos.TOP_LEFT : decoratorPosition.get();
    }
    /**
     * Creating the property here lets CSS metadata and setters share one instance; the anonymous
     * subclass binds it to its CssMetaData entry and names this pane as its bean.
     */
    final ObjectProperty<Pos> decoratorPositionProperty() {
    	if ( decoratorPosition==null ) {
    		decoratorPosition = new StyleableObjectProperty<Pos>(Pos.TOP_LEFT) {
    			@Override
    			public CssMetaData<? extends Styleable,Pos> getCssMetaData() {
    				return StyleableProperties.DECORATOR_POSITION;
    			}
                @Override
                protected void invalidated() {
                    // Any value change, from code or a stylesheet, forces a new layout pass so the
                    // decorator is repositioned.
                    requestLayout();
                }
    			@Override
    			public Object getBean() {
    				return DecoratorPane.this;
    			}
    			@Override
    			public String getName() {
    				return "decoratorPosition"; // $NON-NLS-1$
    			}
    		};
    	}
    	return decoratorPosition;
    }

    /**
     * Defines the horizontal offset of the Decorator relative to the Owner. The default is 0.
     */
    public final void setDecoratorXOffset(final double value) {
    	this.decoratorXOffsetProperty().set(value);
    }
    public final double getDecoratorXOffset() {
        return decoratorXOffset==null ? 0 : decoratorXOffset.get();
    }
    /**
     * Same lazy pattern as the position property, starting at 0 and linked to the x-offset CSS
     * entry.
     */
    final DoubleProperty decoratorXOffsetProperty() {
    	if ( decoratorXOffset==null ) {
    		decoratorXOffset = new StyleableDoubleProperty(0) {
    			@Override
    			public CssMetaData<? extends Styleable,Number> getCssMetaData() {
    				return StyleableProperties.DECORATOR_XOFFSET;
    			}
                @Override
                protected void invalidated() {
                    requestLayout();
                }
    			@Override
    			public Object getBean() {
    				return DecoratorPane.this;
    			}
    			@Override
    			public String getName() {
    				return "decoratorXOffset"; // $NON-NLS-1$
    			}
    		};
    	}
    	return decoratorXOffset;
    }

    /**
     * Defines the vertical offset of the Decorator relative to the Owner. The default is 0.
     */
    public final void setDecoratorYOffset(final double value) {
    	this.decoratorYOffsetProperty().set(value);
    }
    public final double getDecoratorYOffset() {
        return decoratorYOffset==null ? 0 : decoratorYOffset.get();
    }
    /**
     * Same lazy pattern as the position property, starting at 0 and linked to the y-offset CSS
     * entry.
     */
    final DoubleProperty decoratorYOffsetProperty() {
    	if ( decoratorYOffset==null ) {
    		decoratorYOffset = new StyleableDoubleProperty(0) {
    			@Override
    			public CssMetaData<? extends Styleable,Number> getCssMetaData() {
    				return StyleableProperties.DECORATOR_YOFFSET;
    			}
                @Override
                protected void invalidated() {
                    requestLayout();
                }
    			@Override
    			public Object getBean() {
    				return DecoratorPane.this;
    			}
    			@Override
    			public String getName() {
    				return "decoratorYOffset"; // $NON-NLS-1$
    			}
    		};
    	}
    	return decoratorYOffset;
    }

    /**
     * Get the offset for the decorator (x)
     *
     * @return x of the decorator node
     */
    double getDecoratorXPos() {

        // With no decorator there is nothing to centre, so the offset is 0.
        if(getContent().getChildren().size() == 0) {
            return 0.0;
        }

        final Node decorator = getContent().getChildren().get(0);
        final Node node = getOwner();

        double x = 0.0;

        // Center the decorator horizontally on the anchor point
        x -= decorator.prefWidth(0.0) / 2.0;

    	// Update x based on position
    	final HPos pos = getDecoratorPosition().getHpos();

    	// LEFT keeps the anchor at the owner's left edge; CENTER and RIGHT move it across the
    	// owner's layout width. For a 16-wide decorator on a 100-wide owner with RIGHT, x = -8 +
    	// 100 = 92.
    	if (pos != HPos.LEFT) {

    		if (pos == HPos.CENTER) {
    			x +=  node.getLayoutBounds().getWidth() / 2.0;
    		} else if (pos == HPos.RIGHT) {
    			x += node.getLayoutBounds().getWidth();
    		}
    	}

    	return x;
    }

    /**
     * Get the offset for the decorator (y)
     *
     * @return y value of the decorator
     */
    double getDecoratorYPos() {

        if(getContent().getChildren().size() == 0) {
            return 0.0;
        }

        final Node decorator = getContent().getChildren().get(0);
        final Node node = getOwner();

        double y = 0.0;

        // Center the decorator vertically on the anchor point
        y -= decorator.prefHeight(0.0) / 2.0;

    	// Update y based on position
    	final VPos pos = getDecoratorPosition().getVpos();

    	// TOP keeps the anchor at the owner's top edge; the other vertical positions shift it down
    	// from there.
    	if (pos != VPos.TOP) {

    		if (pos == VPos.CENTER) {
    			y += node.getLayoutBounds().getHeight() / 2.0;
    		} else if (pos == VPos.BASELINE) {
	    		// Adding back half the height cancels the centring, so the result is owner
	    		// baseline minus decorator baseline: with baselines 12 and 10, y = 2 and the two
	    		// baselines line up.
	    		y += node.getBaselineOffset() +
	    			 decorator.prefHeight(0.0) / 2.0 -
	    			 decorator.getBaselineOffset();
    		} else if(pos == VPos.BOTTOM) {
    			y += node.getLayoutBounds().getHeight();
    		}
    	}

    	return y;
    }

    /*
	 ***************************************************************************
	 *                                                                         *
	 * Stylesheet Handling                                                     *
	 *                                                                         *
	 **************************************************************************
	 */

    private static class StyleableProperties
    {
    	/**
    	 * The CSS property is read through an enum converter for Pos, defaulting to TOP_LEFT.
    	 */
    	private static final CssMetaData<DecoratorPane,Pos> DECORATOR_POSITION =
    		new CssMetaData<DecoratorPane,Pos>("-sfx-decorator-position", new EnumConverter<Pos>(Pos.class), Pos.TOP_LEFT) { //$NON-NLS-1$
    		@Override
    		public boolean isSettable(final DecoratorPane styleable) {
    			// CSS may style the value only while it is unset or unbound; a bound property
    			// keeps its binding.
    			return styleable.decoratorPosition==null || !styleable.decoratorPosition.isBound();
    		}
    		@Override
    		public StyleableObjectProperty<Pos> getStyleableProperty(final DecoratorPane styleable) {
    			// Asking for the styleable property forces the lazy property into existence.
    			return (StyleableObjectProperty<Pos>)styleable.decoratorPositionProperty();
    		}
        };

    	private static final CssMetaData<DecoratorPane,Number> DECORATOR_XOFFSET =
    		new CssMetaData<DecoratorPane,Number>("-sfx-decorator-xoffset", StyleConverter.getSizeConverter(), 0) { //$NON-NLS-1$
    		@Override
    		public boolean isSettable(final DecoratorPane styleable) {
    			return styleable.decoratorXOffset==null || !styleable.decoratorXOffset.isBound();
    		}
    		@Override
    		public StyleableDoubleProperty getStyleableProperty(final DecoratorPane styleable) {
    			return (StyleableDoubleProperty)styleable.decoratorXOffsetProperty();
    		}
        };

    	private static final CssMetaData<DecoratorPane,Number> DECORATOR_YOFFSET =
    		new CssMetaData<DecoratorPane,Number>("-sfx-decorator-yoffset", StyleConverter.getSizeConverter(), 0) { //$NON-NLS-1$
    		@Override
    		public boolean isSettable(final DecoratorPane styleable) {
    			return styleable.decoratorYOffset==null || !styleable.decoratorYOffset.isBound();
    		}
    		@Override
    		public StyleableDoubleProperty getStyleableProperty(final DecoratorPane styleable) {
    			return (StyleableDoubleProperty)styleable.decoratorYOffsetProperty();
    		}
        };

        private static final List<CssMetaData<? extends Styleable, ?>> STYLEABLES;
        static {
        	// Starts from the parent layer's metadata so inherited styleable properties still
        	// apply, then appends the three decorator entries.
        	final List<CssMetaData<? extends Styleable, ?>> styleables = new ArrayList<CssMetaData<? extends Styleable, ?>>(RootLayer.getClassCssMetaData());
        	styleables.add(DECORATOR_POSITION);
        	styleables.add(DECORATOR_XOFFSET);
        	styleables.add(DECORATOR_YOFFSET);
            // Wrapped unmodifiable because the same list is shared by every instance through
            // getCssMetaData.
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
