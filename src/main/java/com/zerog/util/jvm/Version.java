/*
 * Holds a Java version as four text positions, release, major, minor and patch, parsed from
 * strings such as "1.4.2_05". parse splits on '.' and, in the third token only, moves the part
 * after '_' into patch. toNumber folds the positions into one int, release*1000000 + major*10000 +
 * minor*100 + patch. match uses that number for exact and '+' patterns and compares version
 * prefixes as text for '*' patterns. isValid checks pattern syntax on its own, while parse does no
 * validation.
 */
package com.zerog.util.jvm;

import java.util.StringTokenizer;

/**
 * Java version number which supports the wildcards
 * '*' and '+'
 */
public class Version {

	/**
	 * For "1.4.2_05" the fields hold "1", "4", "2" and "05". A trailing wildcard stays inside the
	 * last field parsed, so "1.4+" gives major "4+".
	 */
	private String release;
	private String major;
	private String minor;
	private String patch;

  public Version() {

    this.major = null;
    this.minor = null;
    this.patch = null;
    this.release = null;
  }

	public String getMajor() {
		return major;
	}
	public void setMajor(String major) {
		this.major = major;
	}
	public String getMinor() {
		return minor;
	}
	public void setMinor(String minor) {
		this.minor = minor;
	}
	public String getPatch() {
		return patch;
	}
	public void setPatch(String patch) {
		this.patch = patch;
	}
	public String getRelease() {
		return release;
	}
	public void setRelease(String release) {
		this.release = release;
	}

	public String toString() {
    String   versStr;

    // Rebuilds the dotted form with the wildcard still at the end, which match relies on when it
    // tests endsWith("+") or endsWith("*").
    versStr = this.release + "." + this.major;
    if (!ValidatorUtils.isEmpty(this.minor)) {
      versStr += "." + this.minor;
    }
    if (!ValidatorUtils.isEmpty(this.patch)) {
      versStr += "_" + this.patch;
    }

    return versStr;
	}

  private String toStringWithoutWildcards() {
    return removeNonDigitEndingChars(toString());
  }

  private String removeNonDigitEndingChars(String str) {
    // Strips every trailing non-digit, so "1.4+" becomes "1.4" and "1.4.*" becomes "1.4". Null
    // stays null.
    while (str != null && str.length() > 0 && !Character.isDigit(str.charAt(str.length()-1))) {
      str = str.substring(0, str.length() - 1);
    }

    return str;
  }

  public String subVersion(boolean includeMinor, boolean includePatch) {
    String   versStr;

    // For "1.4.2_05", (true,false) gives "1.4.2" and (false,false) gives "1.4".
    versStr = this.release + "." + this.major;
    if (!ValidatorUtils.isEmpty(this.minor) && includeMinor) {
      versStr += "." + this.minor;
    }
    if (!ValidatorUtils.isEmpty(this.patch) && includePatch) {
      versStr += "_" + this.patch;
    }

    return versStr;
  }

	public boolean match(String currentVersion) {

    Version   current;

    // The running VM's version is parsed the same way as the pattern, so suffixes such as "-ea"
    // are dropped first.
    current = Version.parse(currentVersion);
    
    // check the + wildcard. If the current version is part of the acceptable range then return true
    if (this.toString().endsWith("+")) {
      // For pattern "1.4+" and current "1.5.0_06", 1050006 >= 1040000, so the result is true.
      return current.toNumber() >= this.toNumber();
    }

    // check the * wildcard: the current version, cut down to the positions
    // given in this version, must equal this version without the wildcard
    if (this.toString().endsWith("*")) {
      // The major, minor and patch positions are compared only where this pattern gives digits,
      // e.g. "1.4*" compares just release.major with "1.4" and "1.*" just the release with "1".
      boolean   checkMajor = !ValidatorUtils.isEmpty(removeNonDigitEndingChars(this.getMajor()));
      boolean   checkMinor = !ValidatorUtils.isEmpty(removeNonDigitEndingChars(this.getMinor()));
      boolean   checkPatch = !ValidatorUtils.isEmpty(removeNonDigitEndingChars(this.getPatch()));

      // For pattern "1.4.2*", checkMinor is true and checkPatch false, so current "1.4.2_05" gives
      // subVersion "1.4.2", which equals "1.4.2" and so matches.
      return (checkMajor ? current.subVersion(checkMinor, checkPatch) : current.getRelease()).equals(this.toStringWithoutWildcards());
    }

    // from this point on, no wildcards available so request comparison by simple numeric representation
    // and return result of (current.toNumber == this.toNumber)
    return current.toNumber() == this.toNumber();
	}

  public int toNumber() {
    // Reparsing the text without its wildcard keeps parseInt from seeing '+' or '*'. For
    // "1.4.2_05" the sum is 1000000 + 40000 + 200 + 5 = 1040205.
    Version   version = Version.parse(this.toStringWithoutWildcards());
    int       num = 0;

    if (!ValidatorUtils.isEmpty(version.getRelease())) {
      num += Integer.parseInt(version.getRelease()) * 1000000;
    }
    if (!ValidatorUtils.isEmpty(version.getMajor())) {
      num += Integer.parseInt(version.getMajor()) * 10000;
    }
    if (!ValidatorUtils.isEmpty(version.getMinor())) {
      num += Integer.parseInt(version.getMinor()) * 100;
    }
    if (!ValidatorUtils.isEmpty(version.getPatch())) {
      num += Integer.parseInt(version.getPatch());
    }

    return num;
  }

  public static Version parse(String versionStr) {

    versionStr = versionStr.trim();

    Version   version = new Version();

    // Drops trailing characters other than digits, '+' and '*', so "1.6.0_10-ea" becomes
    // "1.6.0_10". Empty input, or input with none of those characters, ends in a
    // StringIndexOutOfBoundsException.
    for (char lastChar = versionStr.charAt(versionStr.length()-1);
         !Character.isDigit(lastChar) && (lastChar != '+') && (lastChar != '*');
         lastChar = versionStr.charAt(versionStr.length()-1)) {

      versionStr = versionStr.substring(0, versionStr.length() - 1);
    }

    // StringTokenizer skips empty tokens, so "1..4" parses like "1.4". Tokens after the third are
    // ignored.
    StringTokenizer   toker = new StringTokenizer(versionStr, ".");
    while (toker.hasMoreTokens()) {
      String  token = toker.nextToken();

      if (ValidatorUtils.isEmpty(version.getRelease())) {
        version.setRelease(token);
      } else if (ValidatorUtils.isEmpty(version.getMajor())) {
        version.setMajor(token);
      } else if (ValidatorUtils.isEmpty(version.getMinor())) {
        int   underscoreIndex = token.indexOf("_");
        if (underscoreIndex > -1) {
          version.setMinor(token.substring(0, underscoreIndex));
          version.setPatch(token.substring(underscoreIndex + 1, token.length()));
        } else {
          version.setMinor(token);
        }
      }
    }

    return version;
  }

  public static boolean isValid(String versionStr) {

    if (ValidatorUtils.isEmpty(versionStr)) return false;

    // Counts are taken before trimming. Either one or two dots and at most one underscore are
    // accepted.
    int    dots = ValidatorUtils.getCharCount(versionStr, '.');
    int    underscores = ValidatorUtils.getCharCount(versionStr, '_');

    if ((dots < 1) || (dots > 2) || (underscores > 1)) return false;

    versionStr = versionStr.trim();

    for (int i = 0; i < versionStr.length(); i++) {

      char   ch = versionStr.charAt(i);

      // A dot may not be first, last or follow another dot. '*' and '+' are allowed only as the
      // last character. '_' must follow a digit, come after the second of exactly two dots, and
      // not be last. So "1.4.2_05" and "1.4+" pass, while "1.4_05" and "+1.4" fail.
      boolean validChar = Character.isDigit(ch) ||
                          ((ch == '.') && (i > 0) && (i < versionStr.length() - 1) && (versionStr.charAt(i-1) != '.')) ||
                          ((ch == '*') && ((i > 0) && (i == versionStr.length() - 1))) ||
                          ((ch == '+') && ((i > 0) && (i == versionStr.length() - 1))) ||
                          ((ch == '_') && ((i > 0) && (versionStr.indexOf('.', i+1) < 0) && (ValidatorUtils.getCharCount(versionStr, '.') == 2) && ((i < versionStr.length()-1)) && (Character.isDigit(versionStr.charAt(i-1)))));

      if (!validChar) return false;
    }

    return true;
  }

	public int hashCode() {
		final int PRIME = 31;
		int result = 1;
		// Uses the same four fields as equals, so equal versions hash alike.
		result = PRIME * result + ((major == null) ? 0 : major.hashCode());
		result = PRIME * result + ((minor == null) ? 0 : minor.hashCode());
		result = PRIME * result + ((patch == null) ? 0 : patch.hashCode());
		result = PRIME * result + ((release == null) ? 0 : release.hashCode());
		return result;
	}

	/**
	 * Fields are compared as text, so "1.4.2" and "1.4.02" are unequal even though toNumber gives
	 * 1040200 for both.
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final Version other = (Version) obj;
		if (major == null) {
			if (other.major != null)
				return false;
		} else if (!major.equals(other.major))
			return false;
		if (minor == null) {
			if (other.minor != null)
				return false;
		} else if (!minor.equals(other.minor))
			return false;
		if (patch == null) {
			if (other.patch != null)
				return false;
		} else if (!patch.equals(other.patch))
			return false;
		if (release == null) {
			if (other.release != null)
				return false;
		} else if (!release.equals(other.release))
			return false;
		return true;
	}

}
