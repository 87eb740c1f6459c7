package com.talvora.syntheticafx;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.Shape;

/**
 * {@link RootPane} allows components to be added outside of the owners visible
 * bounds. However, sometimes it is necessary that some containers
 * (TabPane, TitledPane, ScrollPane, SplitPane) should clip their contents.
 * <br>
 * With the {@code RootLayer} it is possible to implement components,
 * which are rendered on {@link RootPane}, but which are part of
 * hierarchy, which content could be clipped.
 * The owner of {@code RootLayer} is used to find the clipping ancestors.
 * Bounds of these clipping ancestors are used to clip the content pane.
 * <br>
 * On installation the clipping ancestors are searched and
 * particular layout handlers are installed, which relayout the
 * content.
 * <br>
 */
public class RootLayer extends Pane implements FXRootLayer
{
    /**
     * Keys for entries stored in other nodes' property maps. The class name prefix keeps them
     * apart from entries that other code puts in the same maps.
     */
    private static final String LAST_FOCUS_TRAVERSABLE_PROPERTY = RootLayer.class.getSimpleName() + ".LastFocusTraversable";
    private static final String TABPANE_SELECTION_LISTENER_PROPERTY = RootLayer.class.getSimpleName() + ".TabPaneSelectionListener";
    private static final String SCROLLPANE_CHANGE_LISTENER_PROPERTY = RootLayer.class.getSimpleName() + ".ScrollPaneChangeListener";
    private static final String CONTENT_CLIPPING_HANDLER_PROPERTY = RootLayer.class.getSimpleName() + ".ContentClippingHandler";
    private static final String OLD_VISIBILITY_PROPERTY = "OldVisibility";
    /**
     * The owner is held weakly, so this layer does not keep it alive. getOwner() can return null
     * once the owner is collected, and install() rejects that case.
     */
    private WeakReference<Node> owner;
    private boolean ownerFocusTraversable;
    private boolean clipOnOwner;
    private boolean clipOnAncestor;
    private boolean ownerIsAncestor;
    private RootPane root;
    private Pane content;
    private List<Node> ancestorControls;
    private InvalidationListener ownerBoundsListener;
    private ChangeListener<Boolean> visibilityListener;
    private ChangeListener<Parent> parentListener;
    /**
     * Works as a set of the nodes that carry visibilityListener, so the same listener is never
     * added to a node twice. Weak keys let detached ancestors be collected.
     */
    private WeakHashMap<Node,Object> visibilityListeners;
    private BooleanProperty fitContentToSize;
    
    /**
     * {@code RootLayer} object owned by given node and clipping 
     * its content to nearest ancestor and own layout bounds.
     * 
     * @param owner     owner of root layer, which find clip node and 
     * for which clip bounds are used
     */
    public RootLayer(Node owner) 
    {
        // The owner and its children lose focus traversal on install, and the content is clipped
        // to the owner.
        this(owner, false, true);
        setFitContentToSize(true);
    }
    
    /**
     * {@code RootLayer} object owned by given node and clipping 
     * its content to nearest ancestor and own layout bounds.
     * 
     * @param owner     owner of root layer, who find clip node and 
     * for it clip bounds are used
     * @param ownerFocusTraversable new value of focus traversable property 
     * of owner and all children. If {@code false}, owner and all children of 
     * owner can't obtain focus.
     * @param clipOnOwner {@code true}, content of this layer will be clipped by 
     * owner layout bounds
     */
    public RootLayer(Node owner, boolean ownerFocusTraversable, boolean clipOnOwner)
    {
        // Clips to the nearest clipping ancestor. The owner itself is not counted as one of those
        // ancestors.
        this(owner, ownerFocusTraversable, clipOnOwner, true, false);
    }
    
    RootLayer(Node owner, boolean ownerFocusTraversable, boolean clipOnOwner, boolean clipOnAncestor, boolean ownerIsAncestor)
    {
        this.owner = new WeakReference<Node>(owner);
        this.ownerFocusTraversable = ownerFocusTraversable;
        this.clipOnOwner = clipOnOwner;
        this.clipOnAncestor = clipOnAncestor;
        this.ownerIsAncestor = ownerIsAncestor;
        getStyleClass().setAll("root-layer");
        setMouseTransparent(false);
        // When fitContentToSize is true, every child of the content is sized to the owner's layout
        // bounds. Otherwise the default Pane layout applies.
        content = new Pane()
        {
            @Override
            protected void layoutChildren() 
            {
                if(isFitContentToSize())
                {
                    Bounds bounds = getOwner().getLayoutBounds();
                    double w = bounds.getWidth();
                    double h = bounds.getHeight();
                    for(Node n : getChildren())
                    {
                        n.resize(w, h);
                    }
                }
                else
                {
                    super.layoutChildren();
                }
            }
        };
        // Unmanaged, so the layout of this layer never moves or resizes the content pane.
        content.setManaged(false);
        content.getStyleClass().setAll("root-layer-content");
        getChildren().add(content);
    }
    
    /** {@inheritDoc } */
    @Override
    public Node getOwner()
    {
        return owner.get();
    }
    
    /** {@inheritDoc } */
    @Override
    public Node getClippingNode()
    {
        // The nearest found ancestor is the clipping node. Without ancestors, for example when
        // clipOnAncestor is false, the owner is used.
        return ancestorControls != null && !ancestorControls.isEmpty() ? 
                ancestorControls.get(0) : 
                getOwner();
    }
    
    /** {@inheritDoc } */
    @Override
    public Pane getContent()
    {
        return content;
    }
    
    /** {@inheritDoc } */
    @Override
    public boolean isClipOnOwner()
    {
        return clipOnOwner;
    }
    
    /** {@inheritDoc } */
    @Override
    public boolean isClipOnAncestor()
    {
        return clipOnAncestor;
    }
    
    /**
     * Adds this layer to the {@link RootPane} of the owner and installs
     * the clipping, visibility and focus handling.
     */
    public void install()
    {
        Node owner = getOwner();
        if(owner == null) throw new IllegalArgumentException("Owner node is null!");
        root = FXUtilities.getRootPane(owner);
        if(root == null) throw new RuntimeException("RootPane not available or installed!");
        root.getChildren().add(this);
        ownerBoundsListener = new InvalidationListener() 
        {
            @Override
            public void invalidated(Observable o)
            {
                root.layoutRootLayer();
            }
        };
        // The owner can resize without moving, so a relayout of the root layers is requested to
        // keep the content in line with it.
        owner.layoutBoundsProperty().addListener(ownerBoundsListener);
        List<ObjectProperty<Rectangle>> clippingAncestorBounds = null;
        if(isClipOnAncestor())
        {
            clippingAncestorBounds = new ArrayList<ObjectProperty<Rectangle>>();
            Node ancestor = owner;
            ancestorControls = new ArrayList<Node>();
            // Each pass climbs to the next TabPane, TitledPane, ScrollPane or SplitPane. The loop
            // ends when none is found. With ownerIsAncestor, the first pass skips the lookup and
            // takes the owner itself as the first ancestor.
            while(ancestor != null)
            {
                if(!ownerIsAncestor || !ancestorControls.isEmpty()) ancestor = FXUtilities.getAncestorOfClass(ancestor, TabPane.class, TitledPane.class, ScrollPane.class, SplitPane.class);
                if(ancestor != null) ancestorControls.add(ancestor);
                if(ancestor instanceof ScrollPane) installScrollPaneSupport((ScrollPane)ancestor);
                // The final null ancestor is not a Region, so the last pass adds no handler. Entry
                // i of clippingAncestorBounds belongs to entry i of ancestorControls.
                if(ancestor instanceof Region)
                {
                    // if there are more then one ancestors, use for preparation ancestors content pane. Otherwise use owner
                    int size = ancestorControls.size();
                    ContentClippingHandler<Region> contentClippingHandler = new ContentClippingHandler<Region>(
                            size == 1 ? owner : ancestorControls.get(size-2), 
                            (Region)ancestor);
                    clippingAncestorBounds.add(contentClippingHandler.install());    
                }    
            }
            // start from most ancestor and install TabPane support
            for(int i=ancestorControls.size()-1; i>=0; i--)
            {
                ancestor = ancestorControls.get(i);
                if(ancestor instanceof TabPane) installTabPaneSupport((TabPane)ancestor);
            }
        }
        // This layer's own clip is the root content area combined with the ancestor bounds.
        // Clipping to the owner goes on the content pane instead.
        installClipping(clippingAncestorBounds);
        if(isClipOnOwner())
        {
            if(owner instanceof Region)
            {
                Region region = (Region)owner;
                // The rectangle starts at 0,0 and its size is bound to the owner's size, so it
                // follows later resizes.
                ObjectProperty<Rectangle> boundsProperty = new SimpleObjectProperty<Rectangle>(owner, "ownerClippingBounds", new Rectangle(region.getWidth(), region.getHeight()));
                boundsProperty.get().widthProperty().bind(region.widthProperty());
                boundsProperty.get().heightProperty().bind(region.heightProperty());
                // An existing binding of the content clip is left as it is.
                if(!content.clipProperty().isBound()) content.clipProperty().bind(boundsProperty);
            }
            else
            {
                // The rectangle takes the owner's layout size once, at install. Nothing here
                // updates it afterwards.
                Bounds bounds = owner.getLayoutBounds();
                ObjectProperty<Rectangle> boundsProperty = new SimpleObjectProperty<Rectangle>(owner, "ownerClippingBounds", new Rectangle(bounds.getWidth(), bounds.getHeight()));
                content.clipProperty().bind(boundsProperty);
            }
        }
        // uninstall() restores only the nodes that were changed here.
        if(!ownerFocusTraversable) setOwnerAndChildrenFocusableTraversable(owner, false);
        visibilityListeners = new WeakHashMap<Node,Object>();
        // The content is shown only while the owner and every ancestor are visible.
        visibilityListener = (ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> 
        {
            content.visibleProperty().setValue(ownerIsVisible(getOwner()));
        };
        installVisibilityListener(owner);
        // When a node in the chain gets a new parent, the listeners move from the old ancestor
        // chain to the new one, and the content follows the visibility of the new chain.
        parentListener = (ObservableValue<? extends Parent> observable, Parent oldValue, Parent newValue) -> 
        {
            uninstallVisibilityListener(oldValue);
            uninstallParentListener(oldValue);
            installVisibilityListener(newValue);
            installParentListener(newValue);
            content.visibleProperty().setValue(ownerIsVisible(getOwner()));
        };
        installParentListener(owner);
        content.visibleProperty().setValue(ownerIsVisible(owner));    
    }
    
    /**
     * Removes this layer from the {@link RootPane} and uninstalls all
     * handlers installed by {@link #install()}.
     */
    public void uninstall()
    {
        // Requires a previous install(). root and the listeners used here are set there.
        Node owner = getOwner();
        root.getChildren().remove(this);
        content.clipProperty().unbind();
        clipProperty().unbind();
        owner.layoutBoundsProperty().removeListener(ownerBoundsListener);
        uninstallParentListener(owner);
        uninstallVisibilityListener(owner);
        if(!ownerFocusTraversable) setOwnerAndChildrenFocusableTraversable(owner, true);
        if(ancestorControls != null)
        {
            for(Node n : ancestorControls)
            {
                ContentClippingHandler<?> h = (ContentClippingHandler<?>)n.getProperties().get(CONTENT_CLIPPING_HANDLER_PROPERTY);
                if(h != null) h.uninstall();
                if(n instanceof TabPane) uninstallTabPaneSupport((TabPane)n);
                else if(n instanceof ScrollPane) uninstallScrollPaneSupport((ScrollPane)n);
            }
        }
        ancestorControls = null;
        root = null;
    }
    
    /** Prüft rekursiv, ob Owner sichtbar ist. */
    private boolean ownerIsVisible(Node node)
    {
        // Reaching past the top of the scene graph counts as visible. For example, a visible owner
        // under a hidden parent gives false.
        if(node == null) return true;
        if(!node.isVisible()) return false;
        return ownerIsVisible(node.getParent());
    }
    
    /** Installiert den Parent-Listener auf dem Knoten und VisibilityListener auf den darüber liegenden. */
    private void installParentListener(Node node)
    {
        // The parent property of this node and of each node above it is watched, so a move
        // anywhere in the chain reaches the parent listener.
        if(node == null) return;
        node.parentProperty().addListener(parentListener);
        installVisibilityListener(node.getParent());
        installParentListener(node.getParent());
    }
    
    /** Deinstalliert Listener vom Owner und von darüber liegenden. */
    private void uninstallParentListener(Node node)
    {
        if(node == null) return;
        node.parentProperty().removeListener(parentListener);
        uninstallParentListener(node.getParent());
    }
    
    /** Installiert VisibilityListener auf der Owner-Ebene und aller darüber liegenden. */
    private void installVisibilityListener(Node node)
    {
        // Stops at the first node already registered, so a chain shared with an earlier call is
        // not walked twice.
        if(node == null || visibilityListeners.keySet().contains(node)) return;
        visibilityListeners.put(node, visibilityListener);
        node.visibleProperty().addListener(visibilityListener);
        installVisibilityListener(node.getParent());
    }
    
    /** Deinstalliert VisibilityListener vom Owner und von darüber liegenden Eltern. */
    private void uninstallVisibilityListener(Node node)
    {
        if(node == null || !visibilityListeners.keySet().contains(node)) return;
        visibilityListeners.remove(node);
        node.visibleProperty().removeListener(visibilityListener);
        uninstallVisibilityListener(node.getParent());
    }
    
    private void installClipping(List<ObjectProperty<Rectangle>> clippingAncestorBounds)
    {
        BorderPane rootContent = root.getContentPane();
        // A new Region has height 0, so no title offset is applied. A non-null top must be a
        // Region.
        Region titlePane = rootContent.getTop() == null ? 
                new Region() : 
                (Region)rootContent.getTop();
        ObjectBinding<Shape> clipRect = new ObjectBinding<Shape>()
        {
            {
                bind(widthProperty(), heightProperty(), visibleProperty(), rootContent.layoutXProperty(), rootContent.layoutYProperty(), rootContent.widthProperty(), rootContent.heightProperty(), layoutXProperty(), layoutYProperty(), titlePane.heightProperty());
                // An ancestor's content may change its bounds while nothing else here changes.
                if(clippingAncestorBounds != null)
                {
                    for(ObjectProperty<Rectangle> bounds : clippingAncestorBounds)
                    {
                        bind(bounds.get().xProperty(), bounds.get().yProperty(), bounds.get().widthProperty(), bounds.get().heightProperty());
                    }
                }
            }
            
            @Override
            protected Shape computeValue()
            {
                Shape clipRect = null;
                if(clippingAncestorBounds != null && !clippingAncestorBounds.isEmpty())
                {
                    // The nearest ancestor's bounds are the base. The bounds of each farther
                    // ancestor are converted into the clipping node's coordinates before they are
                    // intersected.
                    clipRect = clippingAncestorBounds.get(0).get();
                    Node clippingNode = getClippingNode();
                    for(int i=1; i<clippingAncestorBounds.size(); i++)
                    {
                        clipRect = Shape.intersect(
                                clipRect, 
                                FXUtilities.convertRectangleProperty(
                                    ancestorControls.get(i),
                                    clippingAncestorBounds.get(i),
                                    clippingNode).get());
                    }
                }
                // Converts the root content area into this layer's coordinates, leaving out the
                // title. For example, content at (0,0) sized 800x600, a title of height 30 and a
                // layer at (100,50) give x=-100, y=-20, w=800, h=570.
                double x = rootContent.layoutXProperty().get() - layoutXProperty().get();
                double y = (rootContent.layoutYProperty().get() + titlePane.heightProperty().get()) - layoutYProperty().get();
                double w = rootContent.widthProperty().get();
                double h = rootContent.heightProperty().get() - titlePane.heightProperty().get();
                Rectangle rootContentBounds = new Rectangle(x, y, w, h);
                return clipRect == null ? rootContentBounds : Shape.intersect(rootContentBounds, clipRect);
            }
        };
        clipProperty().bind(clipRect);
    }
    
    /** Rekursiv für die Owner und deren Child-Knoten die Fokussierbarkeit setzen */
    private void setOwnerAndChildrenFocusableTraversable(Node owner, boolean traversable)
    {
        // Only nodes marked when traversal was turned off are restored. Nodes that were never
        // traversable stay that way.
        if(traversable)
        {
            Object val = owner.getProperties().get(LAST_FOCUS_TRAVERSABLE_PROPERTY);
            if(val != null)
            {
                owner.setFocusTraversable(true);
                owner.getProperties().remove(LAST_FOCUS_TRAVERSABLE_PROPERTY);
            }
        }
        else if(owner.isFocusTraversable() && !owner.focusTraversableProperty().isBound())
        {
            owner.getProperties().put(LAST_FOCUS_TRAVERSABLE_PROPERTY, owner.isFocusTraversable());
            owner.setFocusTraversable(traversable);
        }
        // The recursion goes only through the children of Regions.
        if(owner instanceof Region)
        {
            for(Node n : ((Region)owner).getChildrenUnmodifiable())
            {
                setOwnerAndChildrenFocusableTraversable(n, traversable);
            }
        }
    }
    
    // installiert Support für TabPane
    private void installTabPaneSupport(TabPane tabPane)
    {
        Node owner = getOwner();
        Tab ownerTab = null;
        // Looks for the tab whose content is the owner or, through findNode, contains it. ownerTab
        // stays null if no such tab exists.
        for(Tab tab : tabPane.getTabs())
        {
            if(tab.getContent() == owner || FXUtilities.findNode(owner, (Parent)tab.getContent()) != null)
            {
                ownerTab = tab;
                break;
            }
        }
        setVisible(tabPane.getSelectionModel().getSelectedItem() == ownerTab);
        ChangeListener<Tab> tabPaneSelectionListener = new ChangeListener<Tab>()
        {
            @Override
            public void changed(ObservableValue<? extends Tab> observable, Tab oldValue, Tab newValue)
            {
                // The listener reads its owner tab back from the TabPane's properties, where it is
                // stored under the listener itself.
                Object ownerTab = tabPane.getProperties().get(this);
                // If this TabPane is the clipping node, visibility follows the selection directly.
                // Otherwise the earlier visibility is saved when the tab is left and restored when
                // it is selected again, so a hidden state set by another TabPane survives.
                if(getClippingNode() == tabPane) setVisible(newValue == ownerTab);
                else
                {
                    if(newValue == ownerTab)
                    {
                        Boolean visible = (Boolean)getProperties().get(OLD_VISIBILITY_PROPERTY);
                        setVisible(visible == null ? true : visible);
                    }
                    else if(oldValue == ownerTab)
                    {
                        getProperties().put(OLD_VISIBILITY_PROPERTY, isVisible());
                        setVisible(false);
                    }
                }   
            }
        };
        tabPane.getProperties().put(tabPaneSelectionListener, ownerTab);
        tabPane.getSelectionModel().selectedItemProperty().addListener(tabPaneSelectionListener);
        // The map is kept per TabPane and keyed by layer, so several layers can share one TabPane.
        FXUtilities.addToPropertyMap(TABPANE_SELECTION_LISTENER_PROPERTY, tabPane, this, tabPaneSelectionListener);
    }
    
    // uninstalliert Support für TabPane
    private void uninstallTabPaneSupport(TabPane tabPane)
    {
        Map<RootLayer,ChangeListener<Tab>> map = (Map<RootLayer,ChangeListener<Tab>>)tabPane.getProperties().get(TABPANE_SELECTION_LISTENER_PROPERTY);
        ChangeListener<Tab> tabPaneSelectionListener = map.get(this);
        tabPane.getProperties().remove(tabPaneSelectionListener);
        tabPane.getSelectionModel().selectedItemProperty().removeListener(tabPaneSelectionListener);
        map.remove(this);
        // The map entry is removed once the last layer has left.
        if(map.isEmpty()) tabPane.getProperties().remove(TABPANE_SELECTION_LISTENER_PROPERTY);
    }
    
    // installs support of ScrollPane
    private void installScrollPaneSupport(ScrollPane scrollPane)
    {
        // Scrolling moves the owner without changing its layout bounds, so the scroll values
        // trigger the relayout.
        ChangeListener<Number> scrollPaneChangeListener = new ChangeListener<Number>()
        {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue)
            {
                root.layoutRootLayer();
            }
        };
        scrollPane.vvalueProperty().addListener(scrollPaneChangeListener);
        scrollPane.hvalueProperty().addListener(scrollPaneChangeListener);
        FXUtilities.addToPropertyMap(SCROLLPANE_CHANGE_LISTENER_PROPERTY, scrollPane, this, scrollPaneChangeListener);
    }
    
    // uninstalls support of ScrollPane
    private void uninstallScrollPaneSupport(ScrollPane scrollPane)
    {
        Map<RootLayer,ChangeListener<Number>> map = (Map<RootLayer,ChangeListener<Number>>)scrollPane.getProperties().get(SCROLLPANE_CHANGE_LISTENER_PROPERTY);
        ChangeListener<Number> scrollPaneChangeListener = map.get(this);
        scrollPane.hvalueProperty().removeListener(scrollPaneChangeListener);
        scrollPane.vvalueProperty().removeListener(scrollPaneChangeListener);
        map.remove(this);
        if(map.isEmpty()) scrollPane.getProperties().remove(SCROLLPANE_CHANGE_LISTENER_PROPERTY);
    }
    
    /**
     * If its set to {@code true}, content of this {@code RootLayer} tries 
     * to resize to current size of its owner.
     * 
     * @param value if {@code true} resize content to 
     * current owner size
     */
    public final void setFitContentToSize(boolean value)
    {
        fitContentToSizeProperty().set(value);
    }
    
    /**
     * Returns {@code true} if content of this {@code RootLayer} tries 
     * to fit to current size of its owner.
     * 
     * @return {@code true} if resize to current size of owner
     */
    public final boolean isFitContentToSize()
    {
        // false until the property has been created.
        return fitContentToSize == null ? false : fitContentToSize.get();
    }
      
    /**
     * Property indicates if {@link #getContent()} should be resized
     * to the current size of its {@link #getOwner()}.
     * 
     * @return {@code BooleanProperty} 
     */
    public BooleanProperty fitContentToSizeProperty()
    {
        if(fitContentToSize == null)
        {
            fitContentToSize = new SimpleBooleanProperty(this, "fitContentToSize")
            {
                @Override
                protected void invalidated()
                {
                    // A change resizes the children at once through the content's layoutChildren.
                    content.requestLayout();
                }
            };
        }
        return fitContentToSize;
    }
    
    /**
     * Instances of this class compute and update clipping bounds of a 
     * specific clipping ancestor node. The bounds are taken from the direct 
     * child of the clipping ancestor which contains {@code node}, or from 
     * {@code node} itself if no such child is found.
     * 
     * @param <T> the type of clipping ancestor node
     */
    private class ContentClippingHandler<T extends Region>
    {
        private Node node;
        protected T clippingAncestor;
        
        public ContentClippingHandler(Node node, T clippingAncestor)
        {
            this.node = node;
            this.clippingAncestor = clippingAncestor;
            // Only one handler is kept per ancestor. A later handler for the same ancestor
            // replaces this one.
            clippingAncestor.getProperties().put(CONTENT_CLIPPING_HANDLER_PROPERTY, this);
        }
        
        /** Instalation des Handlers */
        public ObjectProperty<Rectangle> install()
        {
            ObjectProperty<Rectangle> boundsProperty = null;
            Region paneContent = getContent();
            // If the node is not found below the ancestor, a Region node gives a rectangle at 0,0
            // with its size. Otherwise the rectangle follows the child's layout position and size
            // inside the ancestor.
            if(paneContent == null && node instanceof Region)
            {
                paneContent = (Region)node;
                boundsProperty = new SimpleObjectProperty<Rectangle>(paneContent, "contentClippingBounds", new Rectangle(paneContent.getWidth(), paneContent.getHeight()));
                boundsProperty.get().widthProperty().bind(paneContent.widthProperty());
                boundsProperty.get().heightProperty().bind(paneContent.heightProperty());
            }
            else
            {
                boundsProperty = new SimpleObjectProperty<Rectangle>(paneContent, "contentClippingBounds", new Rectangle(paneContent.getWidth(), paneContent.getHeight()));
                boundsProperty.get().xProperty().bind(paneContent.layoutXProperty());
                boundsProperty.get().yProperty().bind(paneContent.layoutYProperty());
                boundsProperty.get().widthProperty().bind(paneContent.widthProperty());
                boundsProperty.get().heightProperty().bind(paneContent.heightProperty());
            }
            return boundsProperty;
        }
        
        /** Sucht ausgehend vom Knoten das direkte Kind des Ancestors */
        private Region getContent()
        {
            Node n = node;
            Region content = null;
            // Walks up from node and returns the Region on that path whose parent is the ancestor.
            // Returns null if no such Region is reached.
            Parent p = node.getParent();
            while(p != null)
            {
                if(p == clippingAncestor && n instanceof Region)
                {
                    content = (Region)n;
                    break;
                }
                n = p;
                p = n.getParent();
            }
            return content;
        }
        
        /** Deinstalliert den Handler */
        public void uninstall()
        {
            // The two-argument remove clears the entry only if it still refers to this handler.
            clippingAncestor.getProperties().remove(CONTENT_CLIPPING_HANDLER_PROPERTY, this);
            clippingAncestor = null;
            node = null;
        }
    }
}
