/*
 * Precondition checks that throw RNFTException with a String.format message when a check fails;
 * the template is only formatted on failure.
 */
package com.ralveto.util;

import com.ralveto.exception.RNFTException;

public class RalveToValidation {
  public static void checkState(boolean state,
                                String template,
                                Object... args) throws RNFTException {
    if (!state) {
      throw new RNFTException(String.format(template, args));
    }
  }

  public static void checkNotNull(Object value,
                                  String template,
                                  Object... args) throws RNFTException {
    if (value == null) {
      throw new RNFTException(String.format(template, args));
    }
  }

  public static void checkNotNull(Object value,
                                  String valueName) throws RNFTException {
    // For example, a valueName of "baseUrl" produces the message "'baseUrl' cannot be null.".
    checkNotNull(value, "'%s' cannot be null.", valueName);
  }
}
