/*
 * An array-backed stack that grows by one slot per push when full. size reports the array's
 * capacity. An empty pop returns null and resets the position to that capacity, so later pops
 * return the retained elements again, starting from the top.
 */
package com.oracle.cx.mobilesdk.utils;

import java.util.Arrays;

public class ORAStack<T> {

    private Object[] elements = new Object[0];
    private int currentElementPosition = 0;

    public T getElement() {
        if (currentElementPosition >= 1) {
            return (T) elements[--currentElementPosition];
        } else {
            currentElementPosition = size();
        }

        return null;
    }

    public T addElement(T element) {
        if (currentElementPosition == elements.length) {
            increaseSize();
        }

        elements[currentElementPosition++] = element;
        return element;
    }

    public int size() {
        return elements.length;
    }

    private void increaseSize() {
        elements = Arrays.copyOf(elements, elements.length + 1);
    }

}
