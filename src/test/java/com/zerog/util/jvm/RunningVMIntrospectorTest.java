/*
 * Checks that RunningVMIntrospector reports the running VM's vendor and version, and classifies a
 * java binary as JDK when javac or javac.exe sits beside it, JRE otherwise.
 */
package com.zerog.util.jvm;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RunningVMIntrospectorTest {

  @Test
  void introspectsRunningVMAndJavaBinaryType(@TempDir Path dir) throws Exception {
    RunningVMIntrospector introspector = new RunningVMIntrospector();
    assertEquals(System.getProperty("java.vm.vendor"), introspector.getVendor());
    assertEquals(System.getProperty("java.version"), introspector.getVersion());

    // Only the files' presence matters; the empty java file is never run. A path containing a NUL
    // character gives UNKNOW.
    File java = Files.createFile(dir.resolve("java")).toFile();
    assertEquals("JRE", introspector.getType(java.getPath()));
    Files.createFile(dir.resolve("javac.exe"));
    assertEquals("JDK", introspector.getType(java.getPath()));
    Files.createFile(dir.resolve("javac"));
    assertEquals("JDK", introspector.getType(java.getPath()));
    assertEquals("UNKNOW", introspector.getType("bad\0path"));
  }
}
