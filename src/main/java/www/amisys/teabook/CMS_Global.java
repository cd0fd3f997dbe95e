/*
 * Holds shared static values; url is the base address that server request paths are appended to.
 */
package www.amisys.teabook;

public class CMS_Global {

    public static String CmpCode = "";

    public static String CmpName = "";

    public static String CompanyName = "";

    public static String LastSync="";

    public static Integer ctr = 0;

     public static String url = "https://app-server.example/android/tea_001/";


}
