/*
 * Tests Validator's filter, type and vendor checks, its list validation, and its command-line
 * entry point run in a child VM. All checks target the current VM's java binary, so expected
 * results come from that VM's own properties rather than fixed values.
 */
package com.zerog.util.jvm;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class ValidatorTest {

  static final String JAVA = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";

  static final Validator VALIDATOR = new Validator();

  /** An introspector that reports the given vendor, so vendor mappings can be checked. */
  static Validator validatorForVendor(final String vendor) {
    // A fixed vendor lets vendor aliases be tested without a VM from that vendor.
    return new Validator(new Introspector() {
      public String getVendor() { return vendor; }
      public String getType(String jvmLocation) { return "JRE"; }
      public String getVersion() { return "1.4.2"; }
    }, new Vector());
  }

  static int runCommand(String... args) throws Exception {
    // Runs Validator's main in a child VM and returns its exit code; inheritIO shows the child's
    // output in the test log.
    Vector command = new Vector(Arrays.asList(JAVA, "-cp", System.getProperty("java.class.path"), "com.zerog.util.jvm.Validator"));
    command.addAll(Arrays.asList(args));
    return new ProcessBuilder(command).inheritIO().start().waitFor();
  }

  @Test
  void filtersAreCheckedAgainstTheRunningVM() {
    String vendor = System.getProperty("java.vm.vendor");
    // A lower-cased three-letter prefix of the real vendor matches, type ALL accepts either kind,
    // and 1.8+ accepts this VM if it is 1.8 or later.
    assertTrue(VALIDATOR.checkFilter(JAVA, Filter.parse(vendor.substring(0, 3).toLowerCase() + ":ALL:1.8+")));
    assertTrue(VALIDATOR.checkFilter(JAVA, Filter.parse("::")));
    assertFalse(VALIDATOR.checkFilter(JAVA, Filter.parse("::99.0+")));
    assertFalse(VALIDATOR.checkFilter(JAVA, Filter.parse("Nobody")));
    assertTrue(VALIDATOR.checkType(JAVA, "all"));
    // JDK is expected exactly when javac sits beside the java binary.
    assertEquals(new File(new File(JAVA).getParentFile(), "javac").exists(), VALIDATOR.checkType(JAVA, "JDK"));
  }

  @Test
  void filterParseReturnsNullForTooManyFieldsOrBadVersion() {
    // Four fields, a non-numeric part and a one-part version each give null; an empty version
    // field leaves the version null instead.
    assertNull(Filter.parse("a:b:1.4:d"));
    assertNull(Filter.parse("::1.x"));
    assertNull(Filter.parse("Sun::17"));
    assertNull(Filter.parse(":JRE:").getVersion());
    assertEquals("JRE", Filter.parse(":JRE").getType());
  }

  @Test
  void hpAlsoTriesHewlettPackard() {
    // The short vendor name matches the long introspected name, even with a leading space, but not
    // another vendor's name.
    assertTrue(validatorForVendor("Hewlett-Packard Company").checkVendor("hp"));
    assertTrue(validatorForVendor("Hewlett-Packard Company").checkVendor(" hp"));
    assertFalse(validatorForVendor("Sun Microsystems Inc.").checkVendor(" hp"));
  }

  @Test
  void commandExitsZeroOnlyWhenChecksPass() throws Exception {
    assertEquals(0, runCommand("1", System.getProperty("java.vm.vendor").toUpperCase()));
    assertEquals(1, runCommand("1", "Nobody"));
    // Every filter argument must pass, while inside one argument any space-separated filter
    // suffices: ::1.8+ rescues the first argument here, but nothing rescues Nobody ::99.0+ below.
    assertEquals(0, runCommand("2", JAVA, "Nobody ::1.8+", "::1.4+"));
    assertEquals(1, runCommand("2", JAVA, "::1.8+", "Nobody ::99.0+"));
    assertEquals(0, runCommand("2", JAVA));
    assertEquals(1, runCommand("2"));
  }

  @Test
  void validateKeepsInOrderTheVMsThatRunAndPass() {
    // A missing path and a program that is not Java are dropped, leaving the working binary in
    // input order; with no filters any VM that runs is kept.
    Vector filters = new Vector(Arrays.asList("::1.8+"));
    assertEquals(Arrays.asList(JAVA), new Validator(filters).validate(Arrays.asList("/nonexistent/java", JAVA, "/bin/ls")));
    assertEquals(Arrays.asList(JAVA), new Validator().validate(Arrays.asList(JAVA)));
  }
}
