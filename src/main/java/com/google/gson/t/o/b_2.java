package com.google.gson.t.o;

import com.google.gson.internal.JavaVersion;

import java.lang.reflect.AccessibleObject;

/**
 * Abstracts access to private members.
 * The implementation is chosen by the running Java version.
 */
public abstract class b_2 {
  private static final b_2 a = 
      JavaVersion.getMajorJavaVersion() < 9 ? new a_2() : new c();

  public static b_2 a() {
    return a;
  }

  /** Makes the given member accessible. **/
  public abstract void a(AccessibleObject ao);
}
