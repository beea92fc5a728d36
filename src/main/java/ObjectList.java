/** This class represents a list of objects, and works in a similar way to java.util.ArrayList. */
public class ObjectList {
  /** The number of elements in the list. */
private int size;

  /** An array of elements in this list. */
private Object[] elements;

  /**
   * Constructs a new list with the given initial capacity. If more objects are added, the list
   * becomes larger.
   */
  public ObjectList(int initialCapacity) {
    elements = new Object[initialCapacity];
  }

  /** Constructs a new list with an initial capacity of 10. */
  public ObjectList() {
    this(10);
  }

  /**
   * Adds an object to the list.
   *
   * @param data
   *            The object that must be added.
   */
  public void add(Object data) {
    // Null is ignored and the size stays unchanged, so add never stores null.
    if (null==data)
    	return;
    ensureCapacity(size + 1);
    elements[size++] = data;
  }

  /**
   * Returns a copy of this list.
   */
  public ObjectList copy() {
    ObjectList list = new ObjectList();
    list.size = size;
    // The copy's array is sized exactly to its elements, e.g. 3 elements give capacity 3. Later
    // adds grow it.
    list.elements = new Object[size];
    copyTo(list.elements);
    return list;
  }

  /**
   * Copies this list to the array.
   */
  public void copyTo(Object[] array) {
    System.arraycopy(elements, 0, array, 0, size);
  }

  /**
   * Returns the element at the given index, or null if the index is out of range.
   */
  public final Object get(int index) {
    // Out-of-range indexes, including negative ones, return null instead of throwing.
    if (!(index >= 0 && index < size)) {
      return null;
    }
    return elements[index];
  }

  /**
   * Makes sure it is possible to store the given number of elements. Makes the list larger if
   * neccesary.
   */
  private void ensureCapacity(int requiredSize) {
    int length = elements.length;
    if (requiredSize > length) {
      Object[] oldElements = elements;
      // Capacity doubles, e.g. 10 grows to 20. When doubling falls short, as with capacity 0 (0 *
      // 2 = 0), the required size is used instead.
      int newSize = length * 2;
      if (newSize < requiredSize) {
        newSize = requiredSize;
      }
      elements = new Object[newSize];
      // Only the first size slots hold elements, so only they are copied.
      System.arraycopy(oldElements, 0, elements, 0, size);
    }
  }

  /** Returns the last element in the list. */
  public Object getLast() {
    return elements[size - 1];
  }

  /**
   * Inserts an object at the given index.
   */
  public void insert(Object data, int index) {
    if (index > size) {
      throw new ArrayIndexOutOfBoundsException(
          new StringBuffer().append(index).append(" > ").append(size).toString());
    }
    ensureCapacity(size + 1);
    // Shifts the tail one slot right, e.g. size 4 and index 1 moves 3 elements. An index equal to
    // size appends.
    System.arraycopy(elements, index, elements, index + 1, size - index);
    elements[index] = data;
    size++;
  }

  /** Returns true if this list is empty. */
  public boolean isEmpty() {
    return size == 0;
  }

  /**
   * Removes an object from this list.
   *
   * @param object
   *            The object that must be removed.
   */
  public void remove(Object object) {
    if (null==object)
    	return;
    for (int i = 0; i < size; i++) {
      // Matching uses equals and removes only the first occurrence.
      if (object.equals(elements[i])) {
        removeAt(i);
        return;
      }
    }
  }

  /**
   * Removes all elements from this list.
   */
  public void clear() {
    for (int i = 0; i < elements.length; i++) {
      elements[i] = null;
    }
    // Capacity resets to 10 whatever the previous length was.
    elements = new Object[10];
    System.gc();
    size = 0;
  }

  /**
   * Removes an object from this list using the index.
   *
   * @param index
   *            The index of the object that must be removed.
   */
  public void removeAt(int index) {
    if (!(index >= 0 && index <= size)) {
      throw new ArrayIndexOutOfBoundsException(new StringBuffer().append(index).append(" index <> ").append(size)
          .toString());
    }
    int numMoved = size - 1 - index;
    System.arraycopy(elements, index + 1, elements, index, numMoved);
    // Clears the freed last slot so the list keeps no extra reference.
    elements[--size] = null;
  }

  /**
   * Replaces an object in this list.
   */
  public void set(Object data, int index) {
    if (index >= size) {
      throw new ArrayIndexOutOfBoundsException(
          new StringBuffer().append(index).append(" >= ").append(size).toString());
    }
    elements[index] = data;
  }

  /**
   * Sets the size of this list.
   */
  public void setSize(int size) {
    if (size <= this.size) {
      // Shrinking clears slots past the new size. Growing leaves the new slots null.
      for (int i = size; i < this.size; i++) {
        elements[i] = null;
      }
    } else {
      ensureCapacity(size);
    }
    this.size = size;
  }

  /**
   * Returns the number of elements in this list.
   */
  public final int getSize() {
    return size;
  }

  /**
   * Converts this list to an array.
   */
  public Object[] toArray() {
    Object[] list = new Object[size];
    copyTo(list);
    return list;
  }

  /**
   * Returns an element converted to a boolean.
   */
  public boolean getBoolean(int index) {
    try {
      // "true" in any letter case gives true. A missing element gives false because the exception
      // is caught.
      return "true".equals(get(index).toString().toLowerCase());
    } catch (Exception exception) {
      return false;
    }
  }

  /**
   * Returns an element converted to an int.
   */
  public int getInt(int index) {
    try {
      return Integer.parseInt(getString(index));
    } catch (ClassCastException cce) {
      try {
        return ((Integer) get(index)).intValue();
      } catch (NumberFormatException nfe) {
        throw new NumberFormatException("NumberIllegalFormat");
      }
    }
  }

  /**
   * Returns an element converted to a String.
   */
  public String getString(int index) {
    try {
      // A missing index makes get return null, and the caught exception turns that into "".
      return get(index).toString();
    } catch (Exception exception) {
      return "";
    }
  }
}
