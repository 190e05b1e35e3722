// Stands in for the JFKit library (com.jackfelle.jfkit), which no registry serves: written from the app's callers.
package com.jackfelle.jfkit.utilities;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.TypedValue;

import com.jackfelle.jfkit.data.Blocks;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class Utilities
{
	private Utilities() {}

	// Blocks

	public interface IfLetBlock<T> extends Blocks.BlockWithObject<T> {}

	public interface IfLetGetBlock<T, R>
	{
		R a(T object);
	}

	public interface Getter<T>
	{
		T get();
	}

	public interface CollectionFilter<T>
	{
		boolean b(T item);

		default boolean isAcceptable(T item) {
			return b(item);
		}
	}

	public interface ElementComparator<T>
	{
		boolean compare(T element, T value);
	}

	// Objects

	public static boolean areObjectsEqual(Object obj1, Object obj2) {
		return Objects.equals(obj1, obj2);
	}

	public static int hashCode(Object obj) {
		return (obj == null) ? 0 : obj.hashCode();
	}

	public static <T> T replaceIfNull(T value, T replacement) {
		return (value == null) ? replacement : value;
	}

	public static <T> T replaceIfNull(T value, Getter<? extends T> replacementGetter) {
		return (value == null) ? replacementGetter.get() : value;
	}

	/** The object as an instance of the class, or null if it isn't one. */
	public static <T> T filterByType(Object obj, Class<T> type) {
		return type.isInstance(obj) ? type.cast(obj) : null;
	}

	public static <T> T castOrNull(Class<T> type, Object obj) {
		return filterByType(obj, type);
	}

	public static <T> T safeCast(Class<T> type, Object obj) {
		return filterByType(obj, type);
	}

	// Weak references

	public static <T> WeakReference<T> weakWrapObject(T obj) {
		return (obj == null) ? null : new WeakReference<>(obj);
	}

	public static <T> WeakReference<T> weakReference(T obj) {
		return weakWrapObject(obj);
	}

	public static <T> T unwrapObject(Reference<T> reference) {
		return (reference == null) ? null : reference.get();
	}

	public static <T> T unwrap(Reference<T> reference) {
		return unwrapObject(reference);
	}

	/** Runs the block with the referenced object, if it is still there. */
	public static <T> void q(Reference<T> reference, Blocks.BlockWithObject<? super T> block) {
		ifLet(unwrapObject(reference), block, null);
	}

	// If let

	/** Runs block with the object when it isn't null, else elseBlock (if any). */
	public static <T> void ifLet(T obj, Blocks.BlockWithObject<? super T> block, Blocks.Block elseBlock) {
		if (obj != null) {
			if (block != null)
				block.a_5(obj);
		} else if (elseBlock != null) {
			elseBlock.b();
		}
	}

	public static <T> void ifNotNull(T obj, Blocks.BlockWithObject<? super T> block, Blocks.Block elseBlock) {
		ifLet(obj, block, elseBlock);
	}

	/** The block's result for the object, or null when the object is null. */
	public static <T, R> R j(T obj, IfLetGetBlock<T, R> block) {
		return (obj == null) ? null : block.a(obj);
	}

	// Collections

	public static <T> T getFirstListItem(List<T> list) {
		return (list == null || list.isEmpty()) ? null : list.get(0);
	}

	public static <T> T getLastListItem(List<T> list) {
		return (list == null || list.isEmpty()) ? null : list.get(list.size() - 1);
	}

	/** The last item met when going through the collection; null if it is empty. */
	public static <T> T f(Collection<T> collection) {
		if (collection == null)
			return null;
		if (collection instanceof List)
			return getLastListItem((List<T>) collection);
		T retObj = null;
		for (T item : collection)
			retObj = item;
		return retObj;
	}

	public static <T> T getFirstArrayItem(T[] array) {
		return (array == null || array.length == 0) ? null : array[0];
	}

	public static <T> T getFirstObject(Collection<T> collection) {
		if (collection == null)
			return null;
		Iterator<T> iterator = collection.iterator();
		return iterator.hasNext() ? iterator.next() : null;
	}

	public static boolean isNullOrEmptyList(List<?> list) {
		return list == null || list.isEmpty();
	}

	/** Makes the list hold the new items, in their order. */
	public static <T> void replaceItemsInList(List<T> list, List<? extends T> newItems) {
		replaceContents(list, newItems);
	}

	public static <T> void replaceContents(Collection<T> collection, Collection<? extends T> newItems) {
		if (collection == null || collection == newItems)
			return;
		collection.clear();
		if (newItems != null)
			collection.addAll(newItems);
	}

	public static boolean areListsDeeplyEqual(List<?> list1, List<?> list2) {
		if (list1 == list2)
			return true;
		if (list1 == null || list2 == null || list1.size() != list2.size())
			return false;
		for (int i = 0; i < list1.size(); i++)
			if (!areObjectsEqual(list1.get(i), list2.get(i)))
				return false;
		return true;
	}

	/** The entries of the map that the filter accepts. */
	public static <K, V> Map<K, V> c(Map<K, V> map, CollectionFilter<Map.Entry<K, V>> filter) {
		Map<K, V> retObj = new LinkedHashMap<>();
		if (map == null)
			return retObj;
		for (Map.Entry<K, V> entry : map.entrySet())
			if (filter.b(entry))
				retObj.put(entry.getKey(), entry.getValue());
		return retObj;
	}

	public static <K, V> HashMap<K, V> newMapWithDefaultValues(Collection<K> keys, V value) {
		HashMap<K, V> retObj = new HashMap<>();
		if (keys != null)
			for (K key : keys)
				retObj.put(key, value);
		return retObj;
	}

	/** The items keyed by what the getter gives for each. */
	public static <K, V> Map<K, V> getAsMap(Collection<V> items, IfLetGetBlock<V, K> keyGetter) {
		Map<K, V> retObj = new LinkedHashMap<>();
		if (items != null)
			for (V item : items)
				retObj.put(keyGetter.a(item), item);
		return retObj;
	}

	public static <E extends Enum<E>> EnumSet<E> newEnumSet(Collection<E> items, Class<E> type) {
		return (items == null || items.isEmpty()) ? EnumSet.noneOf(type) : EnumSet.copyOf(items);
	}

	public static <E extends Enum<E>> EnumSet<E> newEnumSet(E[] items, Class<E> type) {
		EnumSet<E> retObj = EnumSet.noneOf(type);
		if (items != null)
			for (E item : items)
				if (item != null)
					retObj.add(item);
		return retObj;
	}

	/** The first value that the filter accepts, or null. */
	public static <T> T seekEnumValue(T[] values, CollectionFilter<T> filter) {
		if (values != null)
			for (T value : values)
				if (filter.b(value))
					return value;
		return null;
	}

	public static <T> boolean contains(T[] array, T value, ElementComparator<T> comparator) {
		if (array != null)
			for (T element : array)
				if (comparator.compare(element, value))
					return true;
		return false;
	}

	// Closing

	/** Closes it; a failure goes to the failure block. Whether it closed (true for null). */
	public static boolean close(Closeable closeable, Blocks.FailureBlock failureBlock) {
		if (closeable == null)
			return true;
		try {
			closeable.close();
			return true;
		} catch (IOException exception) {
			if (failureBlock != null)
				failureBlock.i(exception);
			return false;
		}
	}

	// Conversions

	public static float getPixelsFromPoints(Context context, float points) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, points, context.getResources().getDisplayMetrics());
	}

	public static float getPointsFromPixels(Context context, float pixels) {
		return pixels / context.getResources().getDisplayMetrics().density;
	}

	/** A color given as "#RRGGBB", "RRGGBB" or "#AARRGGBB"; null when it can't be read. */
	public static Integer parseColorHexString(String string) {
		if (string == null || string.isEmpty())
			return null;
		try {
			return Color.parseColor(string.startsWith("#") ? string : "#" + string);
		} catch (IllegalArgumentException exception) {
			return null;
		}
	}

	// Parcels

	public static boolean readBooleanFromParcel(Parcel parcel) {
		return parcel.readInt() != 0;
	}

	public static void writeBooleanToParcel(Parcel parcel, boolean value) {
		parcel.writeInt(value ? 1 : 0);
	}

	public static String readOptionalStringFromParcel(Parcel parcel) {
		return readBooleanFromParcel(parcel) ? parcel.readString() : null;
	}

	public static void writeOptionalStringToParcel(Parcel parcel, String value) {
		writeBooleanToParcel(parcel, value != null);
		if (value != null)
			parcel.writeString(value);
	}

	public static Integer readOptionalIntegerFromParcel(Parcel parcel) {
		return readBooleanFromParcel(parcel) ? parcel.readInt() : null;
	}

	public static void writeOptionalIntegerToParcel(Parcel parcel, Integer value) {
		writeBooleanToParcel(parcel, value != null);
		if (value != null)
			parcel.writeInt(value);
	}

	public static Uri readOptionalURIFromParcel(Parcel parcel) {
		String string = readOptionalStringFromParcel(parcel);
		return (string == null) ? null : Uri.parse(string);
	}

	public static void writeOptionalURIToParcel(Parcel parcel, Uri value) {
		writeOptionalStringToParcel(parcel, (value == null) ? null : value.toString());
	}

	public static <T> T readOptionalTypedObjectFromParcel(Parcel parcel, Parcelable.Creator<T> creator) {
		return readBooleanFromParcel(parcel) ? creator.createFromParcel(parcel) : null;
	}

	public static void writeOptionalTypedObjectToParcel(Parcel parcel, Parcelable value, int flags) {
		writeBooleanToParcel(parcel, value != null);
		if (value != null)
			value.writeToParcel(parcel, flags);
	}

	public static void u(Parcel parcel, Parcelable value) {
		writeOptionalTypedObjectToParcel(parcel, value, 0);
	}

	public static <T> ArrayList<T> readOptionalTypedListFromParcel(Parcel parcel, Parcelable.Creator<T> creator) {
		return readBooleanFromParcel(parcel) ? parcel.createTypedArrayList(creator) : null;
	}

	public static <T extends Parcelable> void writeOptionalTypedListToParcel(Parcel parcel, List<T> value) {
		writeBooleanToParcel(parcel, value != null);
		if (value != null)
			parcel.writeTypedList(value);
	}

	public static <T> HashSet<T> readOptionalTypedSetFromParcel(Parcel parcel, Parcelable.Creator<T> creator) {
		ArrayList<T> list = readOptionalTypedListFromParcel(parcel, creator);
		return (list == null) ? null : new HashSet<>(list);
	}

	public static <T extends Parcelable> void writeOptionalTypedSetToParcel(Parcel parcel, Set<T> value) {
		writeOptionalTypedListToParcel(parcel, (value == null) ? null : new ArrayList<>(value));
	}

	public static JSONObject readJSONObjectFromParcel(Parcel parcel) {
		String string = readOptionalStringFromParcel(parcel);
		if (string == null)
			return null;
		try {
			return new JSONObject(string);
		} catch (JSONException exception) {
			return null;
		}
	}

	public static void writeJSONObjectToParcel(Parcel parcel, JSONObject value) {
		writeOptionalStringToParcel(parcel, (value == null) ? null : value.toString());
	}

	/** A copy of the object, made by writing it to a parcel and reading it back. */
	public static <T> T copy(Parcelable obj, Parcelable.Creator<T> creator) {
		if (obj == null)
			return null;
		Parcel parcel = Parcel.obtain();
		try {
			obj.writeToParcel(parcel, 0);
			parcel.setDataPosition(0);
			return creator.createFromParcel(parcel);
		} finally {
			parcel.recycle();
		}
	}
}
