/*
 * Holds a list of API objects parsed from a JSON array and merges each parsed item into the list
 * by equality. It also offers Matcher-based lookups that scan in index order. Subclasses supply
 * newObject to build an empty item from its reader, and getNull as the fallback for out-of-range
 * reads.
 */
package com.ixdezo.api.ixdeZo.base;

import dev.matrix.networking.readers.JsonArrayReader;
import dev.matrix.networking.readers.JsonObjectReader;

import java.util.ArrayList;
import java.util.List;

public abstract class ApiArray<T extends ApiObject> extends ArrayList<T> implements ApiType {

    /**
     * Appends to whatever the list already holds and does not clear it first. Each item is built
     * by newObject and then filled by set from the same reader, so an item equal to an earlier one
     * replaces it in place.
     */
    public void set(JsonArrayReader array) {
        int count = array.length();
        for (int i = 0; i < count; ++i) {
            JsonObjectReader item = array.getObject(i);
            T object = newObject(item);
            object.set(item);
            addUnique(object);
        }
    }

    /**
     * Uses equals through ArrayList.indexOf, so only the first equal element is replaced and it
     * keeps its position; with no match the object goes to the end.
     */
    public void addUnique(T object) {
        int index = indexOf(object);
        if (index >= 0) {
            set(index, object);
        } else {
            add(object);
        }
    }

    @Override
    public boolean isValid() {
        return this.size() > 0;
    }

    @Override
    public T get(int index) {
        // An index of -1 or of size() yields getNull() rather than an IndexOutOfBoundsException.
        return index >= 0 && index < size() ? super.get(index) : getNull();
    }

    public int indexOf(Matcher<T> matcher) {
        return indexOf(this, matcher);
    }

    public T find(Matcher<T> matcher) {
        return find(this, matcher);
    }

    public List<T> findAll(Matcher<T> matcher) {
        return findAll(this, matcher);
    }

    public static <T extends ApiObject> int indexOf(List<T> list, Matcher<T> matcher) {
        int count = list.size();
        for (int i = 0; i < count; ++i) if (matcher.matches(list.get(i))) return i;
        return -1;
    }

    public static <T extends ApiObject> T find(List<T> list, Matcher<T> matcher) {
        int index = indexOf(list, matcher);
        // Returns plain null when nothing matches, not getNull().
        return index >= 0 ? list.get(index) : null;
    }

    public static <T extends ApiObject> List<T> findAll(List<T> list, Matcher<T> matcher) {
        List<T> result = new ArrayList<T>();
        int count = list.size();
        for (int i = 0; i < count; ++i) {
            T object = list.get(i);
            if (matcher.matches(object)) result.add(object);
        }
        return result;
    }

    protected abstract T getNull();
    protected abstract T newObject(JsonObjectReader reader);
}
