/*
 * Stand-in: the accessor that b_2 picks before Java 9. Gson holds its own under another name,
 * package-private, so it can't be had from the served library.
 */
package com.google.gson.t.o;

import java.lang.reflect.AccessibleObject;

final class a_2 extends b_2 {
  @Override
  public void a(AccessibleObject ao) {
    ao.setAccessible(true);
  }
}
