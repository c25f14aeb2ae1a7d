/*
 * Checks that ORAStack returns added elements newest first and null once drained.
 */
package com.oracle.cx.mobilesdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ORAStackTest {
  @Test
  public void elementsComeFromTheTopDownThenNullThenFromTheTopAgain() {
    ORAStack<String> stack = new ORAStack<>();
    assertNull(stack.getElement());
    stack.addElement("first");
    stack.addElement("second");
    stack.addElement("third");
    assertEquals("third", stack.getElement());
    assertEquals("second", stack.getElement());
    assertEquals("first", stack.getElement());
    // After the null, the next call gives "third" again, so draining does not lose the elements.
    assertNull(stack.getElement());
    assertEquals("third", stack.getElement());
  }
}
