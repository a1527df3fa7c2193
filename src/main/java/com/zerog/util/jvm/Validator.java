package com.zerog.util.jvm;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class Validator {
  private static final String       FILTER_LIST_DELIMITER = " ";

  private static final String       VM_VALIDATOR_CLASS = "com.zerog.util.jvm.Validator";
  private static final int          VENDOR_CHECK = 1;
  private static final int          FILTER_CHECK = 2;

  /**
   * In milliseconds. A candidate VM that has not finished within this time counts as hung.
   */
  private static final int          JVM_TIMEOUT = 15000;//15 seconds
  private static Hashtable   vendorMappings = new Hashtable();

  //

  private Introspector              jvmIntrospector;
  private Vector                    filters;

  static {
	  // Lets a filter of "HP" match VMs that report the full vendor name.
	  vendorMappings.put("HP", "Hewlett-Packard");
  }

//--------------------------------------------------

  /**
   * Creates an instance of Validator which performs validation
   * requests by looking for VMs that pass the filters
   * delimited by a space (' ') and are executable
   */
  public Validator() {
    this(new Vector());
  }

  /**
   * Creates an instance of Validator which performs validation
   * requests by looking for VMs that pass the filters
   * delimited by a space (' ') and are executable
   */
  public Validator(Vector filters) {
	this(new RunningVMIntrospector(), filters);
  }
	
  /**
   * The introspector used by checkVendor, checkType and checkVersion; tests can pass their own to
   * replace the running VM.
   */
  public Validator(Introspector jvmIntrospector, Vector filters) {
    this.jvmIntrospector = jvmIntrospector;
    this.filters         = filters;
  }

  /**
   * Tests VMs at filesystem locations specifed for executability and
   * checks for intersection with Filters this validator was constructed with.
   * @param candidateVMLocations -
   *                  filesystem locations of VM executables to run on
   * @returns Vector of VMs (represented by String)
   *          all of which are executable and are consistent with this Validator's
   *          filters
   */
  public Vector validate(Collection candidateVMLocations) {
    return this.validateVM(candidateVMLocations, filters);
  }

  /**
   * Tests VMs at filesystem locations specifed for executability and
   * checks for intersection with Filters specified
   * @param candidateVMLocations -
   *                  filesystem locations of VM executables to run on
   * @param filters -
   *                  collection of Filter objects to determine compatible VMs
   *                  represented by String
   * @returns Vector - subset of candidateVMLocations (represented by String)
   *          all of which are executable and are consistent with
   *          the filters specified
   */
  public synchronized Vector validateVM(Collection candidateVMLocations, Vector filters) {
    Vector        validatedVMs = new Vector();

    String currentVM;
    for( Iterator vmItr = candidateVMLocations.iterator(); vmItr.hasNext(); ) {
      // Order is kept: the result lists passing VMs in the order the collection iterated them.
      if( this.validateVM((currentVM = (String)vmItr.next()), filters) )
        validatedVMs.add(currentVM);
    }

    return validatedVMs;
  }
	
  /**
   * Tests for executability
   * @param candidateVMLocation -
   *        filesystem location of VM executable to run on
   * @returns true: VM is executable and is consistent with this validator's filters
   */
  public boolean validateVM(String candidateVMLocation) {
    return this.validateVM(candidateVMLocation, filters);
  }		

  /**
   * Tests for executability by running this class on the candidate VM
   * with the given filters.
   *
   * @param candidateVMLocation -
   *        filesystem location of VM executable to run on
   * @param filters - collection of Filter objects to determine compatible VMs
   *        represented by String
   * @returns true: VM is executable and is consistent with this validator's filters
   */
  public synchronized boolean validateVM(String candidateVMLocation, Vector filters) {

    String absolutePath = null;

    // Checked first so that a missing file never starts a process.
    if( !(new File(candidateVMLocation).exists()) ) return false;

    try {
      absolutePath = new File(candidateVMLocation).getAbsolutePath();

      String   classPath;

      classPath = System.getProperty("java.class.path");

      /*
       * Build the command line for the check on the candidate VM
       */

      Vector     cmdLine;
      Process    validatorProcess;

      cmdLine = new Vector();
      cmdLine.add(absolutePath);
      cmdLine.add("-cp");
      // The child runs this same class with the current class path, so Validator must be loadable
      // from it.
      cmdLine.add(classPath);
      cmdLine.add(VM_VALIDATOR_CLASS);
      cmdLine.add(Integer.toString(FILTER_CHECK));
      cmdLine.add(absolutePath);
      // Each filter element is passed as one argument; main requires at least one passing filter
      // from every argument.
      cmdLine.addAll(filters);

      try {
        validatorProcess = Runtime.getRuntime().exec((String[] )cmdLine.toArray( new String[0] ) );

        //Drain the child process's stdout/stderr
        Thread t = new Thread(new Runnable(){
          public void run() {
            StreamRedirector sr1 =
                new StreamRedirector( System.out, validatorProcess.getInputStream() );
            StreamRedirector sr2 =
                new StreamRedirector( System.err, validatorProcess.getErrorStream() );

            sr1.start();
            sr2.start();

            try {
              sr1.join();
              sr2.join();
            } catch (Exception e) {
            }
          }
        });

        t.start();

        if ( t.isAlive() ) {
          // Waits for the drain thread, which ends only when both child streams close; the child
          // may not have exited by then, so its exit status is waited for below.
          t.join(JVM_TIMEOUT);//wait X milliseconds for inner java process to finish
          if ( t.isAlive() ) { //timeout, something is hung
            t.interrupt();
            validatorProcess.destroy();
            // Thrown out of the method; it is not turned into false like IOException is.
            throw new ValidatorTimeoutException();
          }
        }

        // Exit code 0 is the child's way of saying every filter list matched.
        return validatorProcess.waitFor() == 0;
      } catch (IOException ioe) {
        return false;
      }
    } catch ( InterruptedException ie ) {
      return false;
    }
  }

  /**
   * Validates a Filter against an VM at specified filesystem location
   * @param vmLocation - filesystem location of VM to probe
   * @param filter - desired metadata to test against
   * @returns whether JVM filter equals metadata obtained from VM
   * @see checkVendor, checkType, and checkVersion
   */
  public boolean checkFilter(String vmLocation, Filter filter) {
    if( filter == null )
    	return true;
    // Each present field must pass; empty or null fields are skipped, so an empty filter accepts
    // any VM.
    if (!ValidatorUtils.isEmpty(filter.getVendor()) && !checkVendor(filter.getVendor()))
      return false;
    if (!ValidatorUtils.isEmpty(filter.getType()) && !checkType(vmLocation, filter.getType()))
      return false;
    if (filter.getVersion() != null && !checkVersion(filter.getVersion()))
      return false;

    return true;
  }

  /**
   * Validates the vendor of VM under use
   * @param vendor - desired vendor
   * @returns whether jvmIntrospector vendor begins with string
   *          specified (case-insensitive), also trying the mapped
   *          vendor name from vendorMappings.
   */
  public boolean checkVendor(String vendor) {
    // A prefix match ignoring case, so "Sun" accepts "Sun Microsystems Inc.".
    if( jvmIntrospector.getVendor().toLowerCase().startsWith(vendor.toLowerCase()) ) { 
      return true;   
    }
    else if( vendorMappings.containsKey(vendor.trim().toUpperCase()) )
	    return this.checkVendor((String)vendorMappings.get(vendor.trim().toUpperCase()) );

    return false;
  }

  /**
   * Validates the type of VM under use
   * @param type - desired type of VM ("ALL", "JDK" or "JRE")
   * @returns whether the type equals the type reported by the jvmIntrospector
   */
  public boolean checkType(String jvmLocation, String type) {
    // "ALL" skips the introspector; otherwise the type must equal "JDK" or "JRE", ignoring case.
    if( type.equalsIgnoreCase("ALL") ) return true;
    else return type.equalsIgnoreCase(jvmIntrospector.getType(jvmLocation));
  }

  /**
   * Validates the version of VM under use.
   * A version ending in '+' accepts that version or later, a version ending
   * in '*' accepts any version starting with the given positions, any other
   * version must match exactly.
   * @param version - desired version of VM under use
   * @returns whether the introspected VM version matches the specified version
   */
  public boolean checkVersion(Version version) {
    return version.match(jvmIntrospector.getVersion());
  }

/**
 * @returns Returns the vendorMappings.
 */
public static Hashtable getVendorMappings() {
	return vendorMappings;
}
/**
 * @param vendorMappings The vendorMappings to set.
 */
public static void setVendorMappings(Hashtable vendorMappings) {
	Validator.vendorMappings = vendorMappings;
}

  //-------------------

  /**
   * Validates vm, given types metadata specified as arg#2
   */
  public static void main(String argv[]) {
    Validator      v;
    Filter         filter;
    int            checkType;
    String[]       filters;

    if( argv.length < 1 )
      System.exit(1);

    v = new Validator();
    // A non-numeric first argument throws NumberFormatException, and the child exits non-zero.
    checkType = Integer.parseInt(argv[0]);
    switch( checkType ) {
      case VENDOR_CHECK:
        if( argv.length < 2 )
          System.exit(1);

        // argv[1] is the vendor text here; in FILTER_CHECK mode it is the VM path instead.
        System.exit(v.checkVendor(argv[1])==true ? 0 : 1);
        break;

      case FILTER_CHECK:
        // argv[1], the VM path, is required; with no filter list any VM that runs passes
        if( argv.length < 2 )
          System.exit(1);

        // every filter list argument needs at least one passing filter
        breakout:
        for( int i = 2; i < argv.length; i++ ) {
          // Filters inside one argument are alternatives; arguments are all required together.
          filters = argv[i].split(FILTER_LIST_DELIMITER);
          for( int k = 0; k < filters.length; k++ ) {
            filter = Filter.parse(filters[k]);
            // Unparsable filters (null) are skipped, not counted as failures.
            if( filter != null && v.checkFilter(argv[1], filter)==true )
              continue breakout;
          }

          System.exit(1);
        }
          System.exit(0);
        break;

      default: break;
    }

    // Reached only for unknown check types, which fail.
    System.exit(1);
  }
}
