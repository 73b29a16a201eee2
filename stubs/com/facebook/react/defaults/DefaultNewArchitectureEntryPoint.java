// Stand-in for React Native's DefaultNewArchitectureEntryPoint: nothing loads the new
// architecture here.
package com.facebook.react.defaults;

public final class DefaultNewArchitectureEntryPoint {
  /**
   * Fixed false here. In React Native, load() sets it.
   */
  public static final boolean fabricEnabled = false;

  private DefaultNewArchitectureEntryPoint() {}
}
