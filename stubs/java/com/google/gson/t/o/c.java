/*
 * Stand-in: the accessor that b_2 picks on Java 9 and later. Gson holds its own under another name,
 * package-private, so it can't be had from the served library. Where the module system refuses
 * access, the member stays as it was and the caller's own access check reports it.
 */
package com.google.gson.t.o;

import java.lang.reflect.AccessibleObject;

final class c extends b_2 {
  @Override
  public void a(AccessibleObject ao) {
    try {
      ao.setAccessible(true);
    } catch (RuntimeException refused) {
      // InaccessibleObjectException or SecurityException: left inaccessible.
    }
  }
}
