package com.talvora.syntheticafx;

import com.talvora.syntheticafx.behavior.SearchFieldBehavior;
import com.talvora.syntheticafx.skin.SearchFieldSkin;

import javafx.application.Platform;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.scene.control.Skin;

/**
 * A SearchField is an extended inputfield, for searching texts.
 * Usually you will add the searching code inside a method bound to an action
 * event.
 * <br>
 * The search type and delay will be defined by {@link SearchMode}.
 * With mode {@code SearchMode.AUTO} and a positive delay, an action event
 * will be fired after the defined delay, in case the text has not changed
 * again during the delay.
 * The mode {@code SearchMode.MANUAL} does not initiate any action
 * while writing.
 * The default value for the delay is {@code 400} (milliseconds).
 * <br>
 * If the delay is reached, the value will be committed.
 */
public class SearchField extends OptionTextField 
{
    /**
     * Created lazily. The getters return MANUAL and 400 while these are null.
     */
    private SimpleObjectProperty<SearchMode> searchModeProperty;
    private IntegerProperty searchDelayProperty;
    /**
     * The delay thread started by the latest text change. Each new change replaces it.
     */
    private Thread searchDelayThread;

    /**
     * Creates a new SearchField with emtpy String as text.
     */
    public SearchField()
    {
        this("");
    }

    /**
     * Creates a new SearchField with given String as text.
     * @param text the initials text content
     */
    public SearchField(String text) 
    {
        super(text);
        getStyleClass().add("search-field");
        // In AUTO mode with a positive delay, every text change restarts the timer. For example,
        // typing "a" then "b" within 400 ms fires one event, 400 ms after "b". A delay of 0 or
        // less starts no timer.
        textProperty().addListener((ChangeListener) (ObservableValue observable, Object oldValue, Object newValue) -> {
            if(getSearchMode() == SearchMode.AUTO && getSearchDelay() > 0)
            {
                // cancel a pending delayed search
                if(searchDelayThread != null && !searchDelayThread.isInterrupted())
                {
                    searchDelayThread.interrupt();
                }
                // fire event by searchDelay-thread
                searchDelayThread = new SearchDelayThread(getSearchDelay());
                searchDelayThread.start();
            }
        });
        // Any action, including the delayed one, cancels a pending timer, so one edit never fires
        // twice.
        addEventHandler(ActionEvent.ACTION, evt -> {
            if(searchDelayThread != null)
            {
                searchDelayThread.interrupt();
                searchDelayThread = null;
            }
        });
        setMenuEnabled(false);
    }

    /*
     * Create a SkinBase instance.
     */
    @Override
    protected Skin<?> createDefaultSkin() 
    {
        return new SearchFieldSkin(this, new SearchFieldBehavior(this));
    }

    /**
     * Creates the option button.
     * @return the option button
     */
    @Override
    protected ActionMenuButton createOptionButton()
    {
        return super.createOptionButton();
    }

    /**
     * Clears the text and cancels a pending delayed search.
     */
    @Override
    public void clear()
    {
        // Clearing changes the text, which in AUTO mode starts a timer. That timer is cancelled
        // next, so clearing fires no delayed search.
        super.clear();
        // cancel a pending delayed search
        if(searchDelayThread != null)
        {
            searchDelayThread.interrupt();
            searchDelayThread = null;
        }
    }
    
    /**
     * Sets the property searchMode. Default is
     * {@link SearchMode#MANUAL}.
     * 
     * @param mode the desired search mode
     * @see #getSearchMode()
     * @see #searchModeProperty()
     */
    public final void setSearchMode(SearchMode mode) 
    {
        searchModeProperty().set(mode);
    }

    /**
     * Returns the property searchMode. Default is
     * {@link SearchMode#MANUAL}. 
     * 
     * @return current value of property searchMode
     * 
     * @see #setSearchMode(SearchMode)
     * @see #searchModeProperty()
     */
    public final SearchMode getSearchMode() 
    {
        return searchModeProperty == null ?
                SearchMode.MANUAL :
                searchModeProperty.get();
    }

    /**
     * Let the value of this property be set to {@code AUTO} for 
     * activating kind of incremental search.
     * If value equals {@code MANUAL}, no action event is fired while 
     * writing.
     * Default is {@code MANUAL}.
     * 
     * @return  property searchMode
     * @see #setSearchMode(SearchMode)
     */
    public final SimpleObjectProperty<SearchMode> searchModeProperty() 
    {
        if(searchModeProperty == null)
        {
            searchModeProperty = new SimpleObjectProperty<>(this, "searchMode", SearchMode.MANUAL);
        }
        return searchModeProperty;
    }

    /**
     * Sets the property searchDelay. Default is {@code 400}.
     * 
     * @param delay     the number of milliseconds to wait for new key
     * @see #getSearchDelay()
     * @see #searchDelayProperty()
     */
    public final void setSearchDelay(int delay) 
    {
        searchDelayProperty().set(delay);
    }

    /**
     * Returns the property searchDelay. Default is {@code 400}. 
     * @return the count of milliseconds after which the search process 
     * will be fired, if the text has not changed again.
     * @see #setSearchDelay(int)
     * @see #searchDelayProperty()
     */
    public final int getSearchDelay() 
    {
        return searchDelayProperty == null ?
                400 : 
                searchDelayProperty.get();
    }

    /**
     * Gets the delay time in milliseconds.
     * @return  the property searchDelay
     * @see #setSearchDelay(int)
     */
    public final IntegerProperty searchDelayProperty() 
    {
        if(searchDelayProperty == null)
        {
            searchDelayProperty = new SimpleIntegerProperty(this, "searchDeleay", 400);
        }
        return searchDelayProperty;
    }

    /**
     * The {@code searchMode} defines if the search field is firing 
     * its {@link ActionEvent} while writing.
     */
    public enum SearchMode
    {
        /**
         * In this mode, the search field fires an action event and commits 
         * its value after the search delay, if the text has not changed 
         * again in the meantime.
         */
        AUTO,
        /**
         * In this mode, the search field fires no action event while writing.
         */
        MANUAL;
    }
    /**
     * Implements a small delay thread.
     */
    private class SearchDelayThread extends Thread
    {
        private int delay;

        /**
         * 
         * @param delay             the count of milliseconds 
         */
        public SearchDelayThread(int delay)
        {
            this.delay = delay;
            // A daemon thread, so a pending timer does not keep the JVM running.
            setDaemon(true);
        }

        @Override
        public void run()
        {
            try 
            {
                sleep(delay);
                // The event is fired on the FX application thread.
                Platform.runLater(() -> {
                    // Checks this thread's own flag, so an interrupt that arrives after the sleep
                    // but before this task runs still suppresses the event.
                    if(!isInterrupted())
                    {
                        SearchField field = SearchField.this;
                        field.fireEvent(new ActionEvent(field, null));
                        field.commitValue();
                        // Drops the reference so a later action does not interrupt a thread that
                        // has already finished.
                        searchDelayThread = null;
                    }
                });
            } catch (InterruptedException ex) {
                // cancelled by a newer search or an action
            }
        }
    }
}
