package com.talvora.syntheticafx;

import javafx.event.Event;
import javafx.event.EventTarget;
import javafx.event.EventType;

/**
 * {@code InternalWindowEvent} is an event that occurs for the InternalWindow.
 */
public class InternalWindowEvent extends Event {
	
    /**
     * An event type that indicates an internal window event.
     */
	public static final EventType<InternalWindowEvent> ANY =
			new EventType<InternalWindowEvent>(Event.ANY, "INTERNAL_WINDOW");
	
	/**
	 * An event type that indicates the window is about to be shown.
	 */
	public static final EventType<InternalWindowEvent> WINDOW_SHOWING =
			new EventType<InternalWindowEvent>(ANY, "INTERNAL_WINDOW_SHOWING");
	
	/**
	 * An event type that indicates the window was shown.
	 */
	public static final EventType<InternalWindowEvent> WINDOW_SHOWN =
			new EventType<InternalWindowEvent>(ANY, "INTERNAL_WINDOW_SHOWN");
	
	/**
	 * An event type that indicates the window is about to be hidden.
	 */
	public static final EventType<InternalWindowEvent> WINDOW_HIDING =
			new EventType<InternalWindowEvent>(ANY, "INTERNAL_WINDOW_HIDING");
	
	/**
	 * An event type that indicates the window was hidden.
	 */
	public static final EventType<InternalWindowEvent> WINDOW_HIDDEN =
			new EventType<InternalWindowEvent>(ANY, "INTERNAL_WINDOW_HIDDEN");
	
	/**
	 * An event type that indicates a request to close the window.
	 */
	public static final EventType<InternalWindowEvent> WINDOW_CLOSE_REQUEST =
			new EventType<InternalWindowEvent>(ANY, "INTERNAL_WINDOW_CLOSE_REQUEST");
	
	/**
	 * creates a new instance of {@code InternalWindowEvent}.
	 *
     * @param source the source used for the internal window event
	 * @param eventType the type of the event
	 */
	public InternalWindowEvent(InternalWindow source, EventType<? extends Event> eventType) {
		// The window is both source and target of the event.
		super(source, source, eventType);		
	}
	
	/**
	 * Creates a duplicate internal window event, with the supplied source, target and type.
	 * @param newSource the new source of the copied event
	 * @param newTarget the new target of the copied event
	 * @param newType the new event type
	 * @return the copied event
	 */
	public InternalWindowEvent copyFor(Object newSource, EventTarget newTarget, EventType<InternalWindowEvent> newType) {
		// copyFor returns a copy, so overwriting the protected eventType field leaves the original
		// event's type unchanged.
		InternalWindowEvent e = copyFor(newSource, newTarget);
        e.eventType = newType;
        return e;
	}
	
	@Override public InternalWindowEvent copyFor(Object newSource, EventTarget newTarget) {
		// The cast holds because Event.copyFor clones this event, which keeps its runtime class.
		return (InternalWindowEvent)super.copyFor(newSource, newTarget);
	}
	
	@SuppressWarnings("unchecked") 
	@Override public EventType<InternalWindowEvent> getEventType() {
		// The constructor accepts any EventType<? extends Event>. The cast is unchecked and does
		// not throw here, so it is correct only when one of the InternalWindowEvent types was
		// passed.
		return (EventType<InternalWindowEvent>) super.getEventType();
	}
	
	@Override 
	public String toString() { 
		StringBuilder sb = new StringBuilder("InternalWindowEvent [");
		sb.append("source = ").append(getSource());
		sb.append(", target = ").append(getTarget());
		sb.append(", eventType = ").append(getEventType());
		sb.append(", consumed = ").append(isConsumed());
		
		return sb.append("]").toString();
	}
}
