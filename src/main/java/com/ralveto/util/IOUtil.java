/*
 * Closes a Closeable while ignoring any IOException; other exceptions still propagate.
 */
package com.ralveto.util;

import java.io.Closeable;
import java.io.IOException;

public class IOUtil {
  public static void closeQuietly(Closeable closeable) {
    try {
      closeable.close();
    } catch (IOException ignored) {
    }
  }
}
