/*
 * Holds, for one contact, which user ids and which photo ids are allowed, and stores them in
 * SharedPreferences as a JSON object under the contact id. A null set means nothing has been
 * allowed, and the allow methods create each set on first use. load replaces a set only when its
 * array is present. save writes both sets into one string: for contact 42 with user 5 allowed, it
 * stores {"allowedUsers":[5]} under "42".
 */
package app.attrs;

import android.content.SharedPreferences;
import android.util.Log;

import com.zennerel.dating.App;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import util.ResourceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoAccess implements Serializable
{
	private final long contactId;
	/**
	 * Raw sets of boxed Long ids; lookups autobox the long argument, so they match ids added by
	 * the allow methods and by readIds.
	 */
	private Set allowedUsers;
	private Set allowedPhotos;

    public PhotoAccess(long contactId)
    {
        this.contactId = contactId;
    }

	/**
	 * optLong turns an entry that is not a number into 0 instead of failing.
	 */
	private void readIds(JSONArray jsonArray, Collection collector)
	{
		for (int i = 0; i < jsonArray.length(); i++)
			collector.add(jsonArray.optLong(i));
	}

    public void allowPhoto(long photoId)
    {
        if(allowedPhotos == null)
            allowedPhotos = new HashSet();

        allowedPhotos.add(photoId);
    }

    public void allowUser(long userId)
    {
        if(allowedUsers == null)
            allowedUsers = new HashSet();

        allowedUsers.add(userId);
    }

    public boolean isPhotoAllowed(long photoId)
    {
        if(allowedPhotos == null)
            return false;
        else
            return allowedPhotos.contains(photoId);
    }

    public boolean isUserAllowed(long userId)
    {
        if(allowedUsers == null)
            return false;
        else
            return allowedUsers.contains(userId);
    }

    public void load(SharedPreferences privacy)
    {
        if(privacy == null)
            return;

        String key = Long.toString(contactId);
        String privacyJson = privacy.getString(key, null);
        if(privacyJson == null)
            return;

		// If the stored text is not valid JSON, the error is logged, both arrays stay null and the
		// current sets are kept.
		JSONArray jsonAllowedUsers = null;
		JSONArray jsonAllowedPhotos = null;
        try
        {
            JSONObject jsonPrivacy = new JSONObject(privacyJson);
            jsonAllowedUsers = jsonPrivacy.optJSONArray("allowedUsers");
            jsonAllowedPhotos = jsonPrivacy.optJSONArray("allowedPhotos");
        }
        catch(JSONException exception)
        {
            Log.e(App.TAG, exception.getMessage(), exception);
        }

        if(jsonAllowedUsers != null)
		{
			// A set read from storage replaces any ids allowed earlier on this object.
			allowedUsers = new HashSet(jsonAllowedUsers.length());
			readIds(jsonAllowedUsers, allowedUsers);
		}

        if(jsonAllowedPhotos != null)
		{
			allowedPhotos = new HashSet();
			readIds(jsonAllowedPhotos, allowedPhotos);
		}
    }

    public void save(SharedPreferences privacy)
    {
        // Nothing is written when neither set exists, so any stored entry for this contact stays
        // as it was.
        if(allowedUsers == null && allowedPhotos == null)
            return;

        JSONObject jsonPrivacy = new JSONObject();
        if(allowedUsers != null) try
        {
            jsonPrivacy.put("allowedUsers", new JSONArray(allowedUsers));
        }
        catch(JSONException exception)
        {
            Log.e(App.TAG, exception.getMessage(), exception);
        }

        if(allowedPhotos != null) try
        {
            jsonPrivacy.put("allowedPhotos", new JSONArray(allowedPhotos));
        }
        catch(JSONException exception)
        {
            Log.e(App.TAG, exception.getMessage(), exception);
        }

        SharedPreferences.Editor editor = privacy.edit();
        editor.putString(Long.toString(contactId), jsonPrivacy.toString());
        ResourceUtils.applyEditor(editor);
    }
}
