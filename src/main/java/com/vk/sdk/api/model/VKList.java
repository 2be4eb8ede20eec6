/*
 * Backs java.util.List with a private ArrayList and adds reading from VK JSON and parcelling.
 * Items come in through fill, either from a bare array with a Parser or from an object with
 * "count" and "items"; parse finds the item class from the subclass's generic type. writeToParcel
 * writes the class name, count and items, in that order, so that CREATOR can rebuild the same
 * subclass and readItems can read the rest back. count is kept apart from the items, so the list's
 * own edits leave it unchanged.
 */
package com.vk.sdk.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * A list of models read from VK's {"count": n, "items": [...]} (or from a bare array). {@link #count} is
 * the total on the server, which may exceed the items read.
 */
public class VKList<T extends VKApiModel> extends VKApiModel implements java.util.List<T> {
    /**
     * Set from JSON and raised by fill when more items were read; add, remove and clear do not
     * change it.
     */
    public int count;
    /**
     * All List methods act on this list, so the object is the list of its items.
     */
    private final ArrayList<T> items = new ArrayList<>();

    public VKList() {
    }

    /**
     * Skips the class name written first by writeToParcel, then reads count and items in the same
     * order.
     */
    public VKList(Parcel in) {
        in.readString();
        readItems(in);
    }

    /** Makes one item from its JSON. */
    public interface Parser<D> {
        D parseObject(JSONObject source) throws Exception;
    }

    /** Makes items of the given class with its parse(). */
    public static class ReflectParser<D extends VKApiModel> implements Parser<D> {
        /**
         * The concrete class to make; parseObject calls its no-argument constructor and then
         * parse.
         */
        private final Class<? extends D> clazz;

        public ReflectParser(Class<? extends D> clazz) {
            this.clazz = clazz;
        }

        @Override
        public D parseObject(JSONObject source) throws Exception {
            // Unchecked, since parse is declared to return a VKApiModel; the class given decides
            // what comes back.
            @SuppressWarnings("unchecked")
            D item = (D) clazz.newInstance().parse(source);
            return item;
        }
    }

    /**
     * Appends to the items already held. A null array does nothing, entries that are not objects
     * and null results are skipped, and any parser exception stops the loop as an
     * IllegalStateException.
     */
    public void fill(JSONArray from, Parser<? extends T> parser) {
        if (from == null) {
            return;
        }
        for (int i = 0; i < from.length(); i++) {
            JSONObject object = from.optJSONObject(i);
            if (object == null) {
                continue;
            }
            try {
                T item = parser.parseObject(object);
                if (item != null) {
                    items.add(item);
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        // count never goes below the items held: count 100 with 20 items read stays 100, and count
        // 0 from a bare array with 3 items becomes 3.
        count = Math.max(count, items.size());
    }

    public void fill(JSONArray from, Class<? extends T> clazz) {
        fill(from, new ReflectParser<T>(clazz));
    }

    /** From {"count", "items"}; a root object that holds them under "response" is unwrapped. */
    public void fill(JSONObject from, Class<? extends T> clazz) {
        if (from == null) {
            return;
        }
        // Takes the inner object when the root wraps the data under "response".
        JSONObject response = from.optJSONObject("response");
        if (response != null) {
            from = response;
        }
        fields = from;
        // Set before the items are read so that the Math.max step in fill keeps the server total;
        // a missing "count" gives 0 and then the number of items read.
        count = from.optInt("count");
        fill(from.optJSONArray("items"), clazz);
    }

    /** The item class of a subclass declared as {@code X extends VKList<Item>}. */
    @SuppressWarnings("unchecked")
    Class<? extends T> itemClass() {
        for (Class<?> c = getClass(); c != VKList.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (arg instanceof Class) {
                    return (Class<? extends T>) arg;
                }
            }
        }
        throw new IllegalStateException(getClass() + " has no item class");
    }

    @Override
    public VKApiModel parse(JSONObject response) throws JSONException {
        // Depends on itemClass, so a plain new VKList<>() cannot parse; the subclass must name its
        // item class.
        fill(response, itemClass());
        return this;
    }

    public int getCount() {
        return count;
    }

    /**
     * Linear search that returns the first Identifiable item with that id; items that are not
     * Identifiable are skipped, and null comes back when nothing matches.
     */
    public T getById(int id) {
        for (T item : items) {
            if (item instanceof Identifiable && ((Identifiable) item).getId() == id) {
                return item;
            }
        }
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The class name goes first so that CREATOR can make the same subclass; the order name,
        // count, items must match readItems.
        dest.writeString(getClass().getName());
        dest.writeInt(count);
        dest.writeList(items);
    }

    private void readItems(Parcel in) {
        count = in.readInt();
        // Uses this class's loader so the item classes can be found while reading the list.
        in.readList(items, getClass().getClassLoader());
    }

    /**
     * Rebuilds any subclass from its stored name, which needs that subclass to have a no-argument
     * constructor; a reflection failure becomes an IllegalStateException.
     */
    public static final Parcelable.Creator<VKList> CREATOR = new Parcelable.Creator<VKList>() {
        @Override
        public VKList createFromParcel(Parcel source) {
            try {
                VKList list = (VKList) Class.forName(source.readString()).newInstance();
                list.readItems(source);
                return list;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public VKList[] newArray(int size) {
            return new VKList[size];
        }
    };

    // java.util.List over the items

    @Override public int size() { return items.size(); }
    @Override public boolean isEmpty() { return items.isEmpty(); }
    @Override public boolean contains(Object o) { return items.contains(o); }
    @Override public java.util.Iterator<T> iterator() { return items.iterator(); }
    @Override public Object[] toArray() { return items.toArray(); }
    @Override public <E> E[] toArray(E[] a) { return items.toArray(a); }
    /**
     * Adds the item but leaves count as it was, so count can differ from size() after edits.
     */
    @Override public boolean add(T t) { return items.add(t); }
    @Override public boolean remove(Object o) { return items.remove(o); }
    @Override public boolean containsAll(java.util.Collection<?> c) { return items.containsAll(c); }
    @Override public boolean addAll(java.util.Collection<? extends T> c) { return items.addAll(c); }
    @Override public boolean addAll(int index, java.util.Collection<? extends T> c) { return items.addAll(index, c); }
    @Override public boolean removeAll(java.util.Collection<?> c) { return items.removeAll(c); }
    @Override public boolean retainAll(java.util.Collection<?> c) { return items.retainAll(c); }
    /**
     * Empties the items but keeps count, so getCount may stay above zero afterwards.
     */
    @Override public void clear() { items.clear(); }
    @Override public T get(int index) { return items.get(index); }
    @Override public T set(int index, T element) { return items.set(index, element); }
    @Override public void add(int index, T element) { items.add(index, element); }
    @Override public T remove(int index) { return items.remove(index); }
    @Override public int indexOf(Object o) { return items.indexOf(o); }
    @Override public int lastIndexOf(Object o) { return items.lastIndexOf(o); }
    @Override public java.util.ListIterator<T> listIterator() { return items.listIterator(); }
    @Override public java.util.ListIterator<T> listIterator(int index) { return items.listIterator(index); }
    @Override public java.util.List<T> subList(int from, int to) { return items.subList(from, to); }
}
