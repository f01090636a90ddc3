package si.ralvelix.hhone;

public final class BuildConfig {
  public static String decode(String string) {
    return decrypt(string);
  }
  public static String decrypt(String string) {
    final char[] o=string.toCharArray();
    for (int A=o.length-1; A >= 0; A-=2) {
      o[A]^=5;
    }
    for (int A=o.length-1-1; A >= 0; A-=2) {
      o[A]^=0x5E;
    }
    return new String(o);
  }
  public static final boolean DEBUG=false;
  public static final String APPLICATION_ID="si.ralvelix.hhone";
  public static final String BUILD_TYPE="release";
  public static final int VERSION_CODE=400008000;
  public static final String VERSION_NAME="4.0.8.0";
}
