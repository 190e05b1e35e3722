/*
 * Holds integer constants for the video package: overlayLayoutId is the layout OverlayWindow
 * inflates for its overlay view, and every other field is named after its own value.
 */
package com.dorvano.video;

/**
 * Abstract, with only static fields, so it is used through its static members and is never
 * instantiated directly.
 */
public abstract class ResourceIds {
  /**
   * A blank final set in the static initializer, so unlike the fields below it is not a
   * compile-time constant: readers load it at run time, and it cannot serve as a switch case
   * label.
   */
  public static final int overlayLayoutId;

  /**
   * Each of these is a compile-time constant, so classes that read it get the value copied in when
   * they are compiled; changing one here needs those classes recompiled, and since the name
   * repeats the value, both should change together.
   */
  public static final int resId2131623936 = 2131623936;
  public static final int resId2131623937 = 2131623937;
  public static final int resId2131623938 = 2131623938;
  public static final int resId2131623939 = 2131623939;
  public static final int resId2131623940 = 2131623940;
  public static final int resId2131623941 = 2131623941;
  public static final int resId2131623942 = 2131623942;
  public static final int resId2131623943 = 2131623943;
  public static final int resId2131623944 = 2131623944;
  public static final int resId2131623945 = 2131623945;
  public static final int resId2131623946 = 2131623946;
  public static final int resId2131623947 = 2131623947;
  public static final int resId2131623948 = 2131623948;
  public static final int resId2131623949 = 2131623949;
  public static final int resId2131623950 = 2131623950;
  public static final int resId2131623951 = 2131623951;
  public static final int resId2131623952 = 2131623952;
  public static final int resId2131623953 = 2131623953;
  public static final int resId2131623954 = 2131623954;
  public static final int resId2131623955 = 2131623955;
  public static final int resId2131623956 = 2131623956;
  public static final int resId2131623957 = 2131623957;
  public static final int resId2131623958 = 2131623958;
  public static final int resId2131623959 = 2131623959;
  public static final int resId2131623960 = 2131623960;
  public static final int resId2131623961 = 2131623961;
  public static final int resId2131623962 = 2131623962;
  public static final int resId2131623963 = 2131623963;
  public static final int resId2131623964 = 2131623964;
  public static final int resId2131623979 = 2131623979;
  public static final int resId2131624001 = 2131624001;
  public static final int resId2131624002 = 2131624002;
  public static final int resId2131624003 = 2131624003;
  public static final int resId2131624004 = 2131624004;
  public static final int resId2131624005 = 2131624005;
  public static final int resId2131624006 = 2131624006;
  public static final int resId2131624007 = 2131624007;
  public static final int resId2131624008 = 2131624008;
  public static final int resId2131624009 = 2131624009;
  public static final int resId2131624010 = 2131624010;
  public static final int resId2131624011 = 2131624011;
  public static final int resId2131624012 = 2131624012;
  public static final int resId2131624013 = 2131624013;
  public static final int resId2131624014 = 2131624014;
  public static final int resId2131624015 = 2131624015;
  public static final int resId2131624065 = 2131624065;
  public static final int resId2131624066 = 2131624066;
  public static final int resId2131624069 = 2131624069;
  public static final int resId2131624070 = 2131624070;
  public static final int resId2131624071 = 2131624071;
  public static final int resId2131624072 = 2131624072;
  public static final int resId2131624073 = 2131624073;
  public static final int resId2131624074 = 2131624074;
  public static final int resId2131624075 = 2131624075;
  public static final int resId2131624076 = 2131624076;
  public static final int resId2131624077 = 2131624077;
  public static final int resId2131624078 = 2131624078;
  public static final int resId2131624079 = 2131624079;
  public static final int resId2131624080 = 2131624080;
  public static final int resId2131624081 = 2131624081;
  public static final int resId2131624082 = 2131624082;
  public static final int resId2131624083 = 2131624083;
  public static final int resId2131624084 = 2131624084;
  public static final int resId2131624085 = 2131624085;
  public static final int resId2131624086 = 2131624086;
  public static final int resId2131624087 = 2131624087;
  public static final int resId2131624088 = 2131624088;
  public static final int resId2131624089 = 2131624089;
  public static final int resId2131624090 = 2131624090;
  public static final int resId2131624091 = 2131624091;
  public static final int resId2131624092 = 2131624092;
  public static final int resId2131624093 = 2131624093;
  public static final int resId2131624102 = 2131624102;
  public static final int resId2131624103 = 2131624103;
  public static final int resId2131624104 = 2131624104;
  public static final int resId2131624105 = 2131624105;
  public static final int resId2131624106 = 2131624106;
  public static final int resId2131624107 = 2131624107;
  public static final int resId2131624108 = 2131624108;
  public static final int resId2131624109 = 2131624109;
  public static final int resId2131624110 = 2131624110;
  public static final int resId2131624111 = 2131624111;
  public static final int resId2131624112 = 2131624112;
  public static final int resId2131624113 = 2131624113;
  public static final int resId2131624114 = 2131624114;
  public static final int resId2131624115 = 2131624115;
  public static final int resId2131624116 = 2131624116;
  public static final int resId2131624117 = 2131624117;
  public static final int resId2131624118 = 2131624118;
  public static final int resId2131624119 = 2131624119;
  public static final int resId2131624120 = 2131624120;
  public static final int resId2131624121 = 2131624121;
  public static final int resId2131624122 = 2131624122;
  public static final int resId2131624123 = 2131624123;
  public static final int resId2131624124 = 2131624124;
  public static final int resId2131624125 = 2131624125;
  public static final int resId2131624126 = 2131624126;
  public static final int resId2131624127 = 2131624127;
  public static final int resId2131624128 = 2131624128;
  public static final int resId2131624129 = 2131624129;
  public static final int resId2131624130 = 2131624130;
  public static final int resId2131624131 = 2131624131;
  public static final int resId2131624132 = 2131624132;
  public static final int resId2131624133 = 2131624133;
  public static final int resId2131624134 = 2131624134;
  public static final int resId2131624135 = 2131624135;
  public static final int resId2131624142 = 2131624142;
  public static final int resId2131624143 = 2131624143;
  public static final int resId2131624147 = 2131624147;
  public static final int resId2131624148 = 2131624148;
  public static final int resId2131624167 = 2131624167;
  public static final int resId2131624187 = 2131624187;
  public static final int resId2131624188 = 2131624188;
  public static final int resId2131624189 = 2131624189;
  public static final int resId2131624194 = 2131624194;

  static {
    // Runs once when the class is initialized, before any code can read overlayLayoutId.
    overlayLayoutId = 2131624193;
  }
}
