// Stand-in for the platform's server connection, which is not available here. Sign-in is not
// rebuilt: the signed-in user is -DuserID=..., by default the system's user name.
package com.indigo.sahara.communicator;

public class ZConnection {

	public static class UserProfile {

		public String getUserId() {
			return System.getProperty("userID", System.getProperty("user.name"));
		}
	}

	private static final ZConnection INSTANCE = new ZConnection();

	private final UserProfile userProfile = new UserProfile();

	public static ZConnection getInstance() {
		return INSTANCE;
	}

	public UserProfile getUserProfile() {
		return userProfile;
	}
}
