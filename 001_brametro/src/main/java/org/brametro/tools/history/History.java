package org.brametro.tools.history;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;

/**
 * The last entries used, most recent first, without duplicates and at most maxSize of them. The
 * list is saved to a file with the version of the program that wrote it; a file written by another
 * version is not read back, as its entries may no longer deserialize.
 *
 * @param <T> type of the entries
 */
public class History<T extends Serializable> {

    private static final Logger logger = Logger.getLogger(History.class);

    private final int maxSize;
    private final List<T> entries = new ArrayList<T>();
    private final EventListenerList listenerList = new EventListenerList();

    public History(int maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * Puts the entry first; an equal entry already kept is removed and the oldest entries beyond
     * maxSize are dropped.
     */
    public void add(T entry) {
        entries.remove(entry);
        entries.add(0, entry);
        while (entries.size() > maxSize) {
            entries.remove(entries.size() - 1);
        }
        fireChanged();
    }

    public int size() {
        return entries.size();
    }

    public T get(int index) {
        return entries.get(index);
    }

    /**
     * Replaces the entries by those saved in the file. A missing file, a file of another version
     * or one that cannot be read leaves the history empty.
     */
    @SuppressWarnings("unchecked")
    public void load(File file, String version) {
        entries.clear();
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                final Object fileVersion = in.readObject();
                if (version.equals(fileVersion)) {
                    final List<T> read = (List<T>) in.readObject();
                    entries.addAll(read.subList(0, Math.min(maxSize, read.size())));
                } else {
                    logger.info("History " + file + " of version " + fileVersion + " ignored");
                }
            } catch (IOException | ClassNotFoundException | ClassCastException e) {
                logger.warn("History " + file + " not read", e);
                entries.clear();
            }
        }
        fireChanged();
    }

    public void save(File file, String version) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(version);
            out.writeObject(new ArrayList<T>(entries));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot save the history to " + file, e);
        }
    }

    void addChangeListener(ChangeListener listener) {
        listenerList.add(ChangeListener.class, listener);
    }

    private void fireChanged() {
        final ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener listener : listenerList.getListeners(ChangeListener.class)) {
            listener.stateChanged(event);
        }
    }
}
