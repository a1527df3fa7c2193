package com.zerog.util.jvm;

/**
 * A VM filter of the form vendor:type:version. Any field may be empty and trailing fields may be
 * left off; an empty field accepts any VM.
 */
public class Filter {
  private static final String FIELD_DELIMITER = ":";

  private String  vendor = "";
  private String  type = "";
  private Version version;

  /**
   * @returns the filter, or null when it has more than three fields or an invalid version
   */
  public static Filter parse(String filterStr) {
    // A limit of -1 keeps trailing empty fields, so "::" gives three fields and "a:b:1.4:" gives
    // four, which is rejected.
    String[] fields = filterStr.split(FIELD_DELIMITER, -1);
    Filter   filter = new Filter();

    if( fields.length > 3 ) return null;

    filter.vendor = fields[0];
    if( fields.length > 1 ) filter.type = fields[1];
    // A blank version field leaves version null instead of failing isValid.
    if( fields.length > 2 && !ValidatorUtils.isEmpty(fields[2]) ) {
      if( !Version.isValid(fields[2]) ) return null;
      filter.version = Version.parse(fields[2]);
    }

    return filter;
  }

  public String getVendor() {
    return vendor;
  }

  public String getType() {
    return type;
  }

  /**
   * @returns the version pattern, or null when the filter gives none
   */
  public Version getVersion() {
    return version;
  }
}
