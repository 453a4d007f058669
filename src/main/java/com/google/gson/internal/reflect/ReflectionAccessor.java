package com.google.gson.internal.reflect;

import com.google.gson.internal.JavaVersion;

import java.lang.reflect.AccessibleObject;

/**
 * Abstracts access to private members.
 * The implementation is chosen by the running Java version.
 */
public abstract class ReflectionAccessor {
  /**
   * Chosen once when the class loads: Java 8 and older get PreJava9ReflectionAccessor, Java 9 and
   * newer get UnsafeReflectionAccessor.
   */
  private static final ReflectionAccessor instance = 
      JavaVersion.getMajorJavaVersion() < 9 ? new PreJava9ReflectionAccessor() : new UnsafeReflectionAccessor();

  public static ReflectionAccessor getInstance() {
    return instance;
  }

  /** Makes the given member accessible. **/
  public abstract void makeAccessible(AccessibleObject ao);
}
