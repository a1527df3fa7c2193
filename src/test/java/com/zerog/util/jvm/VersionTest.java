/*
 * Tests Version parsing, validation and matching: a trailing + accepts that version and later, a
 * trailing * accepts versions sharing the leading parts given, and a plain version matches only
 * itself.
 */
package com.zerog.util.jvm;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class VersionTest {

  @Test
  void parsesNumbersAndMatches() {
    Version version = Version.parse("1.4.2_05");
    assertEquals("1.4.2_05", version.toString());
    assertTrue(Version.isValid("1.4.2_05"));
    // Each part after the first takes two decimal digits: 1, 04, 02, 05 give 1040205.
    assertEquals(1040205, version.toNumber());
    assertEquals("1.4.2", version.subVersion(true, false));
    assertTrue(Version.parse("1.4+").match("1.4.2_05"));
  }

  @Test
  void plusAcceptsThatVersionAndLater() {
    Version pattern = Version.parse("1.4+");
    assertTrue(pattern.match("1.4"));
    // Parts compare numerically, so 17 is later than 1.
    assertTrue(pattern.match("17.0.21"));
    assertFalse(pattern.match("1.3.1_20"));
  }

  @Test
  void starAcceptsOnlyTheGivenPositions() {
    assertTrue(Version.parse("1.4*").match("1.4.2_05"));
    assertFalse(Version.parse("1.4*").match("1.5.0"));
    assertTrue(Version.parse("1.4.2*").match("1.4.2_05"));
    assertFalse(Version.parse("1.4.2*").match("1.4.1"));
    assertTrue(Version.parse("1.*").match("1.4.2_05"));
    // 1.* fixes only the first part, so 17.0.2 fails.
    assertFalse(Version.parse("1.*").match("17.0.2"));
  }

  @Test
  void withoutWildcardOnlyTheSameVersionMatches() {
    assertTrue(Version.parse("1.4.2").match("1.4.2"));
    assertFalse(Version.parse("1.4.2").match("1.4.2_05"));
    assertFalse(Version.parse("1.4.2").match("1.5.2"));
  }

  @Test
  void isValidRejectsMalformedText() {
    assertTrue(Version.isValid("1.8+"));
    assertTrue(Version.isValid("1.4*"));
    assertFalse(Version.isValid(""));
    // Valid text has two or three numeric parts, an update only after the third part, and a
    // wildcard only at the end.
    assertFalse(Version.isValid("17"));
    assertFalse(Version.isValid("1.2.3.4"));
    assertFalse(Version.isValid("1..4"));
    assertFalse(Version.isValid("1.4+.2"));
    assertFalse(Version.isValid("1.4_2"));
    assertFalse(Version.isValid("1.x"));
  }
}
