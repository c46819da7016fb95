package licenceserver;

/**
 * Stand-in for the licence server that J2ABMIDletActivity.checkLicense() asks. The real server
 * cannot be reached, so this one refuses every request.
 */
public class LicenceServer {

	/**
	 * Always false: no installation is licensed by this stand-in.
	 */
	public static boolean isLicensed(String packageName) {
		return false;
	}
}
