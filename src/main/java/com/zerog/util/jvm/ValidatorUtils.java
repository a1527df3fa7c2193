package com.zerog.util.jvm;

/**
 * String helpers shared by Version and Validator.
 */
public class ValidatorUtils {

  /**
   * @returns true for null or blank text
   */
  public static boolean isEmpty(String str) {
    // Text of only whitespace counts as empty after trim.
    return str == null || str.trim().length() == 0;
  }

  /**
   * @returns how often ch occurs in str
   */
  public static int getCharCount(String str, char ch) {
    int count = 0;
    // A null str throws NullPointerException here.
    for (int i = 0; i < str.length(); i++) {
      if (str.charAt(i) == ch) count++;
    }
    return count;
  }
}
