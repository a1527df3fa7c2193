package unnamed;

/**
 * The error log: messages go to the current System.err.
 */
public class ZeroGb
{
  public static void g(String message)
  {
    // System.err is read at each call, so messages follow any setErr redirect.
    System.err.println(message);
  }

  public static void c(String message, Throwable throwable)
  {
    System.err.println(message);
    throwable.printStackTrace(System.err);
  }
}
