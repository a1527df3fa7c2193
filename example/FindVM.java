import com.zerog.common.io.NullOutputStream;
import com.zerog.util.DebugOutputConfig;
import com.zerog.util.jvm.Validator;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.Vector;

/**
 * Applies the lax.* redirects, then prints the VM paths given after the filter list that run and
 * pass it.
 */
public class FindVM {
  public static void main(String[] args) {
    DebugOutputConfig.configStdInStdOutStdErrOnSupportedPlatforms();

    Vector<String> filters = new Vector<String>();
    // args[0] is a single filter string; with no arguments this throws
    // ArrayIndexOutOfBoundsException.
    filters.add(args[0]);
    // validate copies each candidate's own output to System.out; a non-Java program such as ls
    // prints there, so it is dropped while validating
    PrintStream out = System.out;
    System.setOut(new PrintStream(new NullOutputStream()));
    Vector found = new Validator(filters).validate(Arrays.asList(args).subList(1, args.length));
    // Restored before printing, or the found paths would go to the null stream too.
    System.setOut(out);
    for (Object vm : found) {
      System.out.println(vm);
    }
  }
}
