/*
 * Keeps the ad app id in one public, non-final static field that any code can read or reassign.
 */
package zalmenix.s9player.edge.ads;

public class AdConfig {

    public static String adAppId = "YOUR_AD_APP_ID";

}
