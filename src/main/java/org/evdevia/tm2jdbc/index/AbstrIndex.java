/*
 * Base class for the TMAPI index implementations: it holds the topic map and the business-object
 * register that subclasses query through getBoRegister and getTopicMapPOJO. A flag tracks the
 * index's open state. It starts false, open() sets it after checking that the topic map and
 * register are usable, and close() clears it together with both references. isOpen needs all of
 * these to hold, including that the topic map itself is not closed.
 */
package org.evdevia.tm2jdbc.index;

import org.evdevia.tm2jdbc.core.TopicMapImpl;
import org.evdevia.tm2jdbc.dataaccess.IBORegister;
import org.evdevia.tm2jdbc.pojos.ITopicMap;
import org.tmapi.index.Index;

public abstract class AbstrIndex implements Index {

    private IBORegister boRegister;
    private TopicMapImpl topicMap;
    /**
     * Starts false, so an index reports isOpen false until open() has succeeded.
     */
    private boolean open;

    protected AbstrIndex(TopicMapImpl theTopicMap, IBORegister theBoRegister) {
        topicMap = theTopicMap;
        boRegister = theBoRegister;
        open = false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.tmapi.index.Index#close()
     */
    public void close() {
        // Dropping both references makes isOpen false and open() throw from now on, so a closed
        // index cannot be reopened.
        boRegister = null;
        topicMap = null;
        open = false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.tmapi.index.Index#isAutoUpdated()
     */
    public boolean isAutoUpdated() {
        // Always true, because every query goes straight to the register rather than to a cached
        // snapshot, so there is nothing to rebuild.
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.tmapi.index.Index#isOpen()
     */
    public boolean isOpen() {
        // Checked on every call, so the index reports itself closed as soon as its topic map
        // closes, even if close() was never called here.
        return open && boRegister != null && topicMap != null && !topicMap.isClosed();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.tmapi.index.Index#open()
     */
    public void open() {
        if (topicMap == null || topicMap.isClosed()) {
            throw new IllegalStateException("The underlying TopicMap for this Index is closed.");
        }
        if (boRegister == null) {
            throw new IllegalStateException("The BORegister for this Index is null.");
        }
        open = true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.tmapi.index.Index#reindex()
     */
    public void reindex() {
        // Runs the same checks as open() but changes no state; it throws IllegalStateException if
        // close() has run or the topic map has closed.
        if (topicMap == null || topicMap.isClosed()) {
            throw new IllegalStateException("The underlying TopicMapSystem for this index is invalid or closed.");
        }
        if (boRegister == null) {
            throw new IllegalStateException("The Index appears to be closed.");
        }
        // No-op apart from the state checks
    }

    protected IBORegister getBoRegister() {
        return boRegister;
    }

    protected ITopicMap getTopicMapPOJO() {
        // Must not be called after close(), since topicMap is then null and this dereference
        // throws NullPointerException.
        return topicMap.getPojo();
    }

}
