/*
 * Callback that receives a UserProfile once it has loaded.
 */
package app.attrs;

import api.model.UserProfile;

public interface ProfileListener {

	void onProfileLoaded(UserProfile profile);
}
