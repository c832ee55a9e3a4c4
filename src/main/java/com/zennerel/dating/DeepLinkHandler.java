/*
 * Routes in-app deep links to screens and hands any other link to the system. A link with the
 * custom scheme prefix has its remainder matched against fixed section names, each opening an
 * activity, a dialog or the ad offer; links without the prefix go out as an ACTION_VIEW intent.
 * isKnownLink checks the same names through SECTIONS, so that array and the branches of
 * openDeepLink need to list the same sections.
 */
package com.zennerel.dating;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import app.attrs.OrderType;
import app.attrs.SessionManager;
import api.model.UserProfile;

public abstract class DeepLinkHandler
{
	private static final String[] SECTIONS = {
		"contacts",
		"gifts",
		"money",
		"profile",
		"notifications",
		"lookatme",
		"favourites",
		"flirts",
		"orderViewGuests",
		"orderViewWhoFavMe",
		"userProfile",
		"downloadApps",
		"flirtbuzz",
		"offerWall",
		"premium",
		"facebookLike"
	};

	/**
	 * Null or empty links do nothing, and a scheme link whose section matches no branch also does
	 * nothing.
	 */
	public static void openDeepLink(BaseActivity activity, String deeplink, UserProfile user)
	{
		if (deeplink != null && deeplink.length() > 0)
		{
			if (deeplink.startsWith("meet24://"))
			{
				// strip the "meet24://" scheme prefix
				String section = deeplink.substring(9, deeplink.length());

				if ("contacts".equals(section))
				{
					ChatsListActivity.start(activity);
				}
				else if ("gifts".equals(section))
				{
					App app = App.getInstance();
					SessionManager sessionManager = app.getSessionManager();
					UserProfile currentUser = sessionManager.getCurrentUser();
					ViewGiftsActivity.start(activity, currentUser);
				}
				else if ("money".equals(section))
				{
					MoneyActivity.start(activity, user);
				}
				else if ("profile".equals(section))
				{
					App app = App.getInstance();
					SessionManager sessionManager = app.getSessionManager();
					UserProfile currentUser = sessionManager.getCurrentUser();
					ProfileActivity.start(activity);
				}
				else if ("notifications".equals(section))
				{
					WishesActivity.start(activity);
				}
				else if ("lookatme".equals(section))
				{
					LookAtMeActivity.start(activity);
				}
				else if ("favourites".equals(section))
				{
					FavoritesActivity.start(activity);
				}
				else if ("flirts".equals(section))
				{
					FlirtsActivity.start(activity, true);
				}
				else if ("orderViewGuests".equals(section))
				{
					PaymentsDialog.show(activity, OrderType.VIEW_GUESTS);
				}
				else if ("orderViewWhoFavMe".equals(section))
				{
					PaymentsDialog.show(activity, OrderType.VIEW_FAV_ME);
				}
				else if ("downloadApps".equals(section))
				{
					AppUtils.openAdOffer(activity);
				}
				else if ("userProfile".equals(section))
				{
					if (user != null)
					{
						AppUtils.openProfile(activity, user);
					}
				}
				else if ("flirtbuzz".equals(section))
				{
					NewsfeedActivity.start(activity);
				}
				else if ("facebookLike".equals(section))
				{
					activity.openFacebookLike();
				}
				else if ("offerWall".equals(section))
				{
					AppUtils.openAdOffer(activity);
				}
				else if ("premium".equals(section))
				{
					PremiumActivity.start(activity, false, 0);
				}
			}
			else
			{
				Uri uri = Uri.parse(deeplink);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);

				// A link that no installed app can handle is dropped instead of crashing the
				// activity.
				try
				{
					activity.startActivity(intent);
				}
				catch (ActivityNotFoundException e)
				{
					// no application can open this link
				}
			}
		}
	}

	/**
	 * Returns false only for a scheme link whose section is not in SECTIONS; any other string,
	 * null included, counts as known.
	 */
	public static boolean isKnownLink(String deeplink)
	{
		if (deeplink != null && deeplink.startsWith("meet24://"))
		{
			String section = deeplink.substring(9, deeplink.length());
			for (String known : SECTIONS)
			{
				if (known.equals(section))
				{
					return true;
				}
			}
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * Both checks compare the whole link, so any extra characters after the section make them
	 * false.
	 */
	public static boolean isDownloadAppsLink(String deeplink)
	{
		return "meet24://downloadApps".equals(deeplink);
	}

	public static boolean isPremiumLink(String deeplink)
	{
		return "meet24://premium".equals(deeplink);
	}
}
