/*
 * Redirects the JVM's standard input, output and error streams according to the
 * lax.stdin.redirect, lax.stdout.redirect and lax.stderr.redirect system properties.
 * configStdInStdOutStdErrOnSupportedPlatforms reads and trims those properties and maps a
 * "console" value on Mac OS X to a log file path, writing the new path back to the property. It
 * then calls configStdInStdOutStdErr only when os.name contains one of the listed platform names.
 * configStdInStdOutStdErr replaces each stream: an empty value discards it, "console" leaves it as
 * it is, and any other value is a file path. Output paths first have $name$ variables expanded
 * through substituteVariables and getVariable.
 */
package com.zerog.util;

import com.zerog.common.io.NullInputStream;
import com.zerog.common.io.NullOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

import unnamed.ZeroGb;

public class DebugOutputConfig
{
  private static final String      userName = System.getProperty("user.name");
  /**
   * Built once at class initialization from user.name, so for a user name u the path is
   * /Library/Logs/Console/u/console.log.
   */
  private static final String      MAC_103_LOG_FILE = "/Library/Logs/Console/" + userName + "/console.log";

  /**
   * These three are captured when the class is initialized, before any redirection done here, so
   * the earlier streams stay reachable afterwards.
   */
  public static final InputStream  originalSTDIN  = System.in;
  public static final PrintStream  originalSTDOUT = System.out;
  public static final PrintStream  originalSTDERR = System.err;
  private static final String      osVersion      = System.getProperty("os.version", "");
  /**
   * Lowercased once so every platform test below can use plain substring matching.
   */
  private static final String      osName          = System.getProperty("os.name").toLowerCase();
  /**
   * Reads osName, which is already set because static fields initialize in textual order and
   * osName is declared above.
   */
  private static final boolean     isMacOSX         = isMacOSX();
  /**
   * Each entry is matched as a substring of the lowercase os.name, so "bsd" also matches "netbsd"
   * and "windows" matches any Windows name.
   */
  private static final String      SUPPORTED_PLATFORMS[] = {"unix",
                                                            "irix",
                                                            "netbsd",
                                                            "freebsd",
                                                            "bsdi",
                                                            "bsd",
                                                            "unixware",
                                                            "aix",
                                                            "dg/ux",
                                                            "dgux",
                                                            "osf1",
                                                            "linux",
                                                            "machten",
                                                            "nextstep",
                                                            "rhapsody",
                                                            "mac os x",
                                                            "hp-ux",
                                                            "hpux",
                                                            "sunos",
                                                            "solaris",
                                                            "windows"};
  /**
   * Compared case-insensitively wherever it is used, so "Console" and "CONSOLE" behave the same.
   */
  public static final String      CONSOLE_REDIRECT = "console";

  /**
   * The same character both opens and closes a variable name, as in $prop.user.home$.
   */
  private static final String      VAR_DELIMITER = "$";
  private static final String      JAVA_PROP_PREFIX = "prop.";
  /**
   * Variable names with this prefix are looked up with their case kept, unlike every other name.
   */
  private static final String      SYS_PROP_EXACTCASE_PREFIX = "lax.nl.env.exact_case.";

  //--------

  public DebugOutputConfig()
  {
  }

  //--------

  //On Mac OS X a "console" redirect is mapped onto the system console log file.
  //The redirection itself is only applied on the platforms listed in SUPPORTED_PLATFORMS.
  public static void configStdInStdOutStdErrOnSupportedPlatforms()
  {
    // An unset property becomes "", and configStdInStdOutStdErr then discards that stream, so
    // leaving a property out silences it on supported platforms.
    String  stdoutRedirect = System.getProperty("lax.stdout.redirect", "");
    String  stderrRedirect = System.getProperty("lax.stderr.redirect", "");
    String  stdinRedirect = System.getProperty("lax.stdin.redirect", "");
    boolean stdoutAppend = false;
    boolean stderrAppend = false;

    stdoutRedirect = stdoutRedirect.trim();
    stderrRedirect = stderrRedirect.trim();
    stdinRedirect = stdinRedirect.trim();

    // For os.version "10.3.9" stdout goes to the per-user log, for "10.4.11" it stays "console"
    // and the stream is left alone, and for any other version it goes to MAC_LOG_FILE. Rewriting
    // the property lets later readers see the real path. Append is set in all three cases so the
    // shared log is not truncated.
    if(isMacOSX && stdoutRedirect.equalsIgnoreCase(CONSOLE_REDIRECT)) {
      if(osVersion.startsWith("10.3")) {
        stdoutRedirect = MAC_103_LOG_FILE;
        System.setProperty("lax.stdout.redirect", stdoutRedirect);
      } else if(osVersion.startsWith("10.4")) {
        // do nothing.
      } else {
        stdoutRedirect = MAC_LOG_FILE;
        System.setProperty("lax.stdout.redirect", stdoutRedirect);
      }
      stdoutAppend = true;
    }

    // Mirrors the stdout case, so when both are "console" they map to the same path, and stderr
    // then shares System.out after expansion.
    if(isMacOSX && stderrRedirect.equalsIgnoreCase(CONSOLE_REDIRECT)) {
      if(osVersion.startsWith("10.3")) {
        stderrRedirect = MAC_103_LOG_FILE;
        System.setProperty("lax.stderr.redirect", stderrRedirect);
      } else if(osVersion.startsWith("10.4")) {
        // do nothing.
      } else {
        stderrRedirect = MAC_LOG_FILE;
        System.setProperty("lax.stderr.redirect", stderrRedirect);
      }
      stderrAppend = true;
    }

    //Now, configure the stdIn/Out/Err on the supported platforms only
    for (int i = 0; i < SUPPORTED_PLATFORMS.length; i++) {
      // The break makes the redirection run at most once even if several entries match. On an
      // unlisted platform no stream is touched, not even for empty properties.
      if (osName.indexOf(SUPPORTED_PLATFORMS[i]) != -1) {
        configStdInStdOutStdErr(stdinRedirect, stdoutRedirect, stdoutAppend,
                                stderrRedirect, stderrAppend);
        break;
      }
    }
  }

  //-----

  public static void configStdInStdOutStdErr(String  stdinRedirect,
                                             String  stdoutRedirect,
                                             boolean stdoutAppend,
                                             String  stderrRedirect,
                                             boolean stderrAppend)
  {
    //----------
    //  Set stdin.
    //----------
    if( stdinRedirect != null && !stdinRedirect.equals("") )
    {
      // Unlike stdout and stderr, the stdin path is used without variable expansion. If the file
      // is missing, ZeroGb.g is called and System.in stays unchanged.
      if( !stdinRedirect.toLowerCase().equals(CONSOLE_REDIRECT) )
      {
        // special case, if the stdin should read from a file:
        try
        {
          System.setIn(new FileInputStream(stdinRedirect));
        }
        catch( FileNotFoundException exc )
        {
          ZeroGb.g("Error reading stdin from file: "+stdinRedirect);
        }
      }
    }
    else
    {
      // A null or empty value gives an input stream built from NullInputStream in place of the
      // console.
      System.setIn(new NullInputStream());
    }

    //----------
    //  Set stdout.
    //----------
    if( stdoutRedirect != null && !stdoutRedirect.equals("") )
    {
      if( !stdoutRedirect.toLowerCase().equals(CONSOLE_REDIRECT) )
      {
        // The expanded path is stored back into stdoutRedirect, which the stderr comparison below
        // depends on.
        stdoutRedirect = DebugOutputConfig.substituteVariables(stdoutRedirect);
        try
        {
          File    stdoutFile = new File(stdoutRedirect);
          File    stdoutParent = stdoutFile.getParentFile();

          //Make sure that the parent directory exists.
          if( stdoutParent != null )
          {
            // The result of mkdirs is ignored. If the directory still cannot be created, opening
            // the file throws and the fallback below is taken.
            stdoutParent.mkdirs();
          }

          System.setOut(createPrintStream(stdoutRedirect, stdoutAppend));
        }
        catch( Exception exc )
        {
          // Falls back to a fresh file named lax-…-out.txt in the default temporary directory,
          // opened without append. If that also fails, System.out keeps its previous value.
          try
          {
            File     stdoutFile = File.createTempFile("lax-", "-out.txt");
            String   newFile = stdoutFile.getAbsolutePath();
        
            ZeroGb.g("Error redirecting stdout to '" + stdoutRedirect + "'. Output will be placed in file: "+newFile);
            System.setOut(createPrintStream(newFile, false));
          }
          catch( IOException io_e )
          {
            ZeroGb.c("Unable to create stdout output file.", io_e);
          }
        }
      }
    }
    else
    {
      // Everything written to stdout is then dropped by the NullOutputStream.
      System.setOut(new PrintStream(new NullOutputStream()));
    }

    //----------
    //  Set stderr.
    //----------
    if( stderrRedirect != null && !stderrRedirect.equals("") )
    {
      if( !stderrRedirect.toLowerCase().equals(CONSOLE_REDIRECT) )
      {
        String   stderrFile = DebugOutputConfig.substituteVariables(stderrRedirect);

        // Compared after variable expansion, as stdoutRedirect was expanded: both targets must
        // expand to the same text. Sharing System.out also makes stderr follow the stdout
        // fallback file.
        if( stderrFile.equals(stdoutRedirect) )
        {
          // special case, if the stdout and stderr should go to the same place:
          System.setErr(System.out);
        }
        else
        {
          try
          {
            File    stderrFileObject = new File(stderrFile);
            File    stderrFileParent = stderrFileObject.getParentFile();

            //Make sure that the parent directory exists.
            if( stderrFileParent != null )
            {
              stderrFileParent.mkdirs();
            }

            System.setErr(createPrintStream(stderrFile, stderrAppend));
          }
          catch( Exception exc )
          {
            try
            {
              File     stderrFileObject = File.createTempFile("lax-", "-err.txt");
              String   newFile = stderrFileObject.getAbsolutePath();

              ZeroGb.g("Error redirecting stderr to '" + stderrFile + "'. Output will be placed in file: "+newFile);
              System.setErr(createPrintStream(newFile, false));
            }
            catch( IOException io_e )
            {
              ZeroGb.c("Unable to create stderr output file.", io_e);
            }
          }
        }
      }
    }
    else
    {
      // Everything written to stderr is then dropped by the NullOutputStream.
      System.setErr(new PrintStream(new NullOutputStream()));
    }
  }

  //------------------


  private static PrintStream createPrintStream(String redirectFileName, boolean append)
    throws FileNotFoundException
  {
    // With append true, output is added after any existing content. With false, the file is
    // truncated first. A missing directory or an unwritable path throws FileNotFoundException to
    // the caller.
    return new PrintStream(new FileOutputStream(redirectFileName, append));
  }

  //--------

  //Replaces each $name$ with the value of the named variable; a lone '$' is kept as is.
  public static String substituteVariables(String text)
  {
    // Scans left to right, copying text between delimiters unchanged. For
    // "$prop.user.home$/out.txt" the name "prop.user.home" is replaced by the user.home property,
    // giving a path ending in "/out.txt". An empty or blank name such as "$$" or "$ $" is removed
    // without output.
    String   varName, result = "";
    int      varIndex, index = 0, lastIndex = -1;

    while( (varIndex = text.indexOf(VAR_DELIMITER, index)) > -1 )
    {
      result += text.substring(index, varIndex);
      // The closing delimiter is searched for only after the opening one. Without it, the opening
      // '$' is copied and scanning resumes on the next character.
      if( (lastIndex = text.indexOf(VAR_DELIMITER, varIndex + 1)) > -1 )
      {
        varName = text.substring(varIndex + 1, lastIndex);
        if( !varName.trim().equals("") )
          result += DebugOutputConfig.getVariable(varName);
        index = lastIndex + 1;
      }
      else
      {
        result += VAR_DELIMITER;
        index = varIndex + 1;
      }
    }
    // Appends whatever follows the last consumed delimiter, or the whole text when there was none.
    result += text.substring(index);

    return result;
  }

  //-------

  public static String getVariable(String  varName)
  {
     // "$/$" or "$\$" gives the platform separator, so "logs$/$out.txt" becomes "logs/out.txt" on
     // Unix and "logs\out.txt" on Windows.
     if( varName.equals("\\") || varName.equals("/") )
      return System.getProperty("file.separator", "/");

    String  value;

    // The prefix is stripped and the rest lowercased, so "$prop.User.Home$" reads the user.home
    // property. A name with the exact-case prefix is looked up whole and unchanged. Any other name
    // is lowercased. A missing property yields "".
    if( varName.toLowerCase().startsWith(JAVA_PROP_PREFIX) )
      value = System.getProperty(varName.toLowerCase().substring(
                                                          JAVA_PROP_PREFIX.length()),
                                 "");
    else if( varName.toLowerCase().startsWith(SYS_PROP_EXACTCASE_PREFIX) )
      value = System.getProperty(varName, "");
    else value = System.getProperty(varName.toLowerCase(), "");

    return value;
  }
  
  //------------
  
  private static final String      MAC_LOG_FILE = "/var/tmp/console.log";

  //-------------

  private static boolean isMacOSX()
  {
    // True when the lowercase os.name contains both "mac" and "x", as "mac os x" does.
    return DebugOutputConfig.osName.indexOf("mac") != -1 &&  DebugOutputConfig.osName.indexOf("x") != -1;
  }
}
