package com.zerog.util.jvm;

import java.io.File;
import java.io.IOException;

/**
 * Implements Introspector interface such that methods make requests
 * of the running VM (that is, the VM this introspector is running on).
 *
 */
public class RunningVMIntrospector implements Introspector {
	private static final String VENDOR_JVM_PROP = "java.vm.vendor";
	private static final String VERSION_JVM_PROP = "java.version";
	private static final String JAVAHOME_JVM_PROP = "java.home";


        public String getVendor() {
		return System.getProperty(VENDOR_JVM_PROP);
	}

	public String getVersion() {
		return System.getProperty(VERSION_JVM_PROP);
	}

	/**
	 * The path is resolved canonically first, so a symlinked java binary is judged by the
	 * directory it really lives in.
	 */
	public String getType(String jvmLocation) {
		File   canonicalFile = null;
		String        type   = "UNKNOW";
		File binFile;

		try {
		        // Only an unresolvable path gives "UNKNOW"; an existing path that resolves but has
		        // no javac next to it is reported as "JRE".
		        canonicalFile = new File(jvmLocation).getCanonicalFile();
                } catch( IOException ioe ) {
			return type;
                }

		/**
		 * a file +javac+ found in the same directory as the java binary
		 * indicates this VM is a JDK not a JRE
		 */
		binFile = new File(canonicalFile.getParent(), "javac");
		if( binFile.exists() ) {
                        type = "JDK";
		} else {
			// Windows binaries carry the .exe suffix, so both names are checked before deciding it
			// is a JRE.
			binFile = new File(canonicalFile.getParent(), "javac.exe");
			if( binFile.exists() ) {
                                type = "JDK";
			} else {
				type = "JRE";
                        }
		}

		return type;
	}
}
