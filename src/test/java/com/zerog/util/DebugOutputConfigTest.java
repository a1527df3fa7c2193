/*
 * Exercises DebugOutputConfig's redirection of standard input, output and error, both from the
 * lax.stdin/stdout/stderr.redirect system properties and from direct calls, and its $...$ variable
 * substitution. Tests swap the process-wide streams and set properties, so the fields capture the
 * original streams and restore() puts them back and clears the three lax properties after every
 * test. One test starts a child VM whose entry point is this class's main, passing a unique marker
 * so its lines can be found in the console log.
 */
package com.zerog.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DebugOutputConfigTest {

  /**
   * Captured when the test instance is created, before any test swaps the process-wide streams, so
   * restore() has the originals to reinstate.
   */
  final InputStream in = System.in;
  final PrintStream out = System.out;
  final PrintStream err = System.err;

  @TempDir
  Path dir;

  /**
   * Runs after each test; without it a redirect made by one test would leak into every later test
   * in the same VM.
   */
  @AfterEach
  void restore() {
    System.setIn(in);
    System.setOut(out);
    System.setErr(err);
    System.clearProperty("lax.stdin.redirect");
    System.clearProperty("lax.stdout.redirect");
    System.clearProperty("lax.stderr.redirect");
  }

  /**
   * Reads the whole file as UTF-8 so assertions can compare exact contents, line separators
   * included.
   */
  static String read(Path file) throws Exception {
    return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
  }

  /** Run in a child VM by the Mac test: applies the lax.* properties and prints a marker. */
  public static void main(String[] args) {
    // The child VM gets os.name, os.version and both lax redirects on its command line, so this
    // call sees them as system properties.
    DebugOutputConfig.configStdInStdOutStdErrOnSupportedPlatforms();
    System.out.println(args[0] + " out");
    System.err.println(args[0] + " err");
  }

  @Test
  void supportedPlatformAppliesTheLaxProperties() throws Exception {
    Path file = dir.resolve("out.txt");
    // The spaces around the path check that the value is trimmed before use as a file name;
    // "console" for stderr is expected to leave System.err as it was, and with no stdin property
    // System.in reads as already at its end (-1).
    System.setProperty("lax.stdout.redirect", " " + file + " ");
    System.setProperty("lax.stderr.redirect", "console");

    DebugOutputConfig.configStdInStdOutStdErrOnSupportedPlatforms();
    System.out.println("hello");

    assertEquals("hello" + System.lineSeparator(), read(file));
    assertSame(err, System.err);
    assertEquals(-1, System.in.read());
  }

  @Test
  void macConsoleRedirectAppendsToTheConsoleLog() throws Exception {
    // Both markers are expected at the very end of this log, output line before error line; the
    // nanoTime marker keeps lines from earlier runs from matching.
    Path log = new File("/var/tmp/console.log").toPath();
    String marker = "marker-" + System.nanoTime();
    String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    // Uses the running VM's own java binary and class path so the child can load this test class
    // and DebugOutputConfig.
    Process child = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
        "-Dos.name=Mac OS X", "-Dos.version=10.5", "-Dlax.stdout.redirect=console",
        "-Dlax.stderr.redirect=console", DebugOutputConfigTest.class.getName(), marker).start();
    assertEquals(0, child.waitFor());

    String text = read(log);
    assertTrue(text.endsWith(marker + " out" + System.lineSeparator() + marker + " err" + System.lineSeparator()));
  }

  @Test
  void configuresStdinStdoutAndStderr() throws Exception {
    Path input = Files.write(dir.resolve("in.txt"), "x".getBytes());
    Path file = dir.resolve("made/out.txt");
    Files.createDirectories(file.getParent());
    // The file already holds "old " so that passing true after the stdout target shows appending
    // rather than truncation, giving "old new".
    Files.write(file, "old ".getBytes());

    DebugOutputConfig.configStdInStdOutStdErr(input.toString(), file.toString(), true, "", false);
    System.out.print("new");
    System.err.print("dropped");

    assertEquals('x', System.in.read());
    assertEquals("old new", read(file));

    // The stderr target lies under directories a/b that do not exist yet, so the call is expected
    // to create them before opening the file.
    DebugOutputConfig.configStdInStdOutStdErr("console", "console", false,
        dir.resolve("a/b/err.txt").toString(), false);
    System.err.print("err");
    assertEquals("err", read(dir.resolve("a/b/err.txt")));
  }

  @Test
  void identicalTargetsWithVariablesShareOneStream() throws Exception {
    // $/$ stands for the file separator, so the target resolves to dir/x.log; the same target for
    // stdout and stderr is expected to yield one shared stream.
    System.setProperty("lax.nl.env.exact_case.Dir", dir.toString());
    String target = "$lax.nl.env.exact_case.Dir$$/$x.log";

    DebugOutputConfig.configStdInStdOutStdErr("", target, false, target, false);
    System.out.println("1");
    System.out.println("2");
    System.err.println("3");
    System.err.println("4");

    // Identity, not just equality: both names refer to one PrintStream, which is why 1 to 4 land
    // in the file in write order.
    assertSame(System.out, System.err);
    assertEquals(String.join(System.lineSeparator(), "1", "2", "3", "4", ""), read(dir.resolve("x.log")));
    System.clearProperty("lax.nl.env.exact_case.Dir");
  }

  @Test
  void stdoutFallsBackToATempFileWhenItsTargetCannotBeOpened() throws Exception {
    // Autoflush makes the fallback notice readable from the buffer at once.
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    System.setErr(new PrintStream(log, true));

    // A directory cannot be opened as an output file, so stdout is expected to fall back to a
    // lax-...-out.txt temp file whose path is announced on stderr.
    DebugOutputConfig.configStdInStdOutStdErr("console", dir.toString(), false, "console", false);
    System.out.print("saved");

    Matcher matcher = Pattern.compile("will be placed in file: (.*lax-.*-out\\.txt)").matcher(log.toString());
    assertTrue(matcher.find(), log.toString());
    // trim strips a trailing carriage return that '.' would capture where lines end in CRLF.
    Path fallback = new File(matcher.group(1).trim()).toPath();
    assertEquals("saved", read(fallback));
    // The fallback file lies outside the @TempDir, so it is deleted here or it would remain.
    Files.delete(fallback);
  }

  @Test
  void substitutesVariables() {
    // A prop. prefix reads the system property ignoring case (JAVA.VERSION finds java.version),
    // lax.nl.env.exact_case. names match case exactly, and other names also ignore case
    // (LOWER.NAME finds lower.name).
    System.setProperty("lax.nl.env.exact_case.Name", "exact");
    System.setProperty("lower.name", "lower");

    assertEquals(System.getProperty("java.version") + "/exact/lower",
        DebugOutputConfig.substituteVariables("$prop.JAVA.VERSION$/$lax.nl.env.exact_case.Name$/$LOWER.NAME$"));
    // Under exact case a lower-case name misses the property set as Name, and the result is the
    // empty string rather than null.
    assertEquals("", DebugOutputConfig.getVariable("lax.nl.env.exact_case.name"));
    System.clearProperty("lax.nl.env.exact_case.Name");
    System.clearProperty("lower.name");
  }

  @Test
  void separatorVariablesAndLoneDollars() {
    String sep = File.separator;
    // $/$ and $\$ each become File.separator, a lone $ with no closing $ stays literal, and $$ is
    // an empty name that vanishes, leaving "ab".
    assertEquals("a" + sep + "b" + sep + "c", DebugOutputConfig.substituteVariables("a$/$b$\\$c"));
    assertEquals("cost $5", DebugOutputConfig.substituteVariables("cost $5"));
    assertEquals("ab", DebugOutputConfig.substituteVariables("a$$b"));
  }
}
