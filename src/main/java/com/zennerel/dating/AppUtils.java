/*
 * Collects static helpers that the app's screens call for images, snackbars, counters and
 * navigation. Bitmap helpers read through a ContentResolver, sample large images down by powers of
 * two and write JPEGs at full quality; their errors are logged under App.TAG rather than thrown.
 * The purchase, profile, money and offer helpers read the shared session from App.getInstance()
 * and pick which screen or flow to start. The URL loaders skip null or empty URLs and, when a
 * spinner is given, store it on the image view under R.id.wait_tag for the image loader.
 */
package com.zennerel.dating;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import api.Gender;
import app.attrs.AdOffer;
import app.attrs.SessionManager;
import images.ImageTarget;
import api.model.UserProfile;
import util.ViewFinder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Declared abstract and holds only static members, so it is never instantiated.
 */
public abstract class AppUtils
{
	private static final Drawable TRANSPARENT_DRAWABLE = new ColorDrawable(Color.TRANSPARENT);

	/**
	 * Adds the file to the device's shared image collection under its own name with an empty
	 * description; a missing file is only logged, so the caller gets no sign of failure.
	 */
	public static void insertImageToGallery(ContentResolver resolver, File file)
	{
		try
		{
			MediaStore.Images.Media.insertImage(resolver, file.getPath(), file.getName(), "");
		}
		catch (FileNotFoundException e)
		{
			Log.e(App.TAG, e.getMessage(), e);
		}
	}

	/**
	 * Builds, but does not create on disk, a File named <name>_yyyyMMdd_HHmmss.jpg in the
	 * app-specific external pictures directory, so two calls with the same name within one second
	 * give the same path.
	 */
	public static File createImageFile(Context context, String name)
	{
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String fileName = name + "_" + df.format(new Date()) + ".jpg";
		File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName);
		return file;
	}

	/**
	 * Decodes in two passes: the first reads only the bounds, the second decodes with the chosen
	 * sample size. When any step throws, the exception is logged and the last assigned bitmap is
	 * returned, which can be null.
	 */
	public static Bitmap decodeSampledBitmap(ContentResolver resolver, Uri uri, int width, int height)
	{
		Bitmap bitmap = null;
		try
		{
			// calculate subsample
			InputStream stream = resolver.openInputStream(uri);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			bitmap = BitmapFactory.decodeStream(stream, null, options);
			stream.close();

			// Halves both sides while each half is still above the target and doubles the sample
			// size; e.g. 4000x3000 toward 800x600 goes 2000x1500 (2), then 1000x750 (4), then
			// stops because 500 is not above 800.
			int subsample = 1;
			int originalWidth = options.outWidth;
			int originalHeight = options.outHeight;
			while ((originalWidth / 2 > width) && (originalHeight / 2 > height))
			{
				originalWidth /= 2;
				originalHeight /= 2;
				subsample *= 2;
			}

			// A fresh stream is opened because the first pass consumed and closed the previous
			// one.
			stream = resolver.openInputStream(uri);
			options = new BitmapFactory.Options();
			options.inSampleSize = subsample;
			bitmap = BitmapFactory.decodeStream(stream, null, options);
			stream.close();
		}
		catch (Exception e)
		{
			Log.e(App.TAG, e.getMessage(), e);
		}
		return bitmap;
	}

	public static DisplayMetrics getDisplayMetrics(Context context)
	{
		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = windowManager.getDefaultDisplay();
		display.getMetrics(metrics);
		return metrics;
	}

	/**
	 * Assumes the id exists under parent; a missing view makes setOnClickListener throw.
	 */
	public static View findAndSetClick(View parent, int id, View.OnClickListener listener)
	{
		View button = parent.findViewById(id);
		button.setOnClickListener(listener);
		return button;
	}

	public static boolean hasCamera(Context context)
	{
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
	}

	public static boolean hasMicrophone(Context context)
	{
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
	}

	/**
	 * Writes at JPEG quality 100 and replaces any file at fullPath; I/O errors are logged, not
	 * rethrown.
	 */
	public static void saveBitmapAsJpeg(Bitmap bitmap, String fullPath)
	{
		try (FileOutputStream out = new FileOutputStream(fullPath))
		{
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		catch (IOException e)
		{
			Log.e(App.TAG, e.getMessage(), e);
		}
	}

	public static void loadImageTarget(View view, ImageTarget target)
	{
		App.getImageLoader().load(view, target, false);
	}

	/**
	 * A count above maxCount shows maxCount with a plus, e.g. 120 with maxCount 99 shows 99+; zero
	 * or negative counts leave the text unchanged and apply defaultVisibility.
	 */
	public static void setCountText(TextView view, int count, int maxCount, int defaultVisibility)
	{
		if (count > maxCount)
		{
			view.setText(maxCount + "+");
			view.setVisibility(View.VISIBLE);
		}
		else if (count > 0)
		{
			String text = Integer.toString(count);
			view.setText(text);
			view.setVisibility(View.VISIBLE);
		}
		else
		{
			view.setVisibility(defaultVisibility);
		}
	}

	/**
	 * The snackbar is anchored to the activity's content root, so callers need no view from their
	 * own layout.
	 */
	public static void showSnackbarResId(Activity activity, int messageId)
	{
		View view = ViewFinder.find(activity, android.R.id.content);
		showSnackbarResIdOnView(view, messageId);
	}

	public static void showSnackbarText(Activity activity, String messageText)
	{
		View view = ViewFinder.find(activity, android.R.id.content);
		showSnackbarTextOnView(view, messageText);
	}

	public static void showSnackbarResIdOnView(View view, int messageId)
	{
		final Snackbar snackbar = Snackbar.make(view, messageId, Snackbar.LENGTH_SHORT);
		snackbar.show();
	}

	public static void showSnackbarTextOnView(View view, String messageText)
	{
		final Snackbar snackbar = Snackbar.make(view, messageText, Snackbar.LENGTH_SHORT);
		snackbar.show();
	}

	public static void openPurchase(BaseActivity activity, boolean forSend, boolean forRead, boolean autoBack)
	{
		openPurchaseWithFilter(activity, forSend, forRead, autoBack, null, null);
	}

	/**
	 * Each call builds a new PurchaseFlow; gender and date go to its Facebook login path, and
	 * openPurchase passes null for both.
	 */
	public static void openPurchaseWithFilter(BaseActivity activity, boolean forSend, boolean forRead, boolean autoBack, Gender gender, Date date)
	{
		PurchaseFlow handler = new PurchaseFlow(activity, forSend, forRead, autoBack);
		handler.loginWithFacebook(gender, date);
	}

	public static void openPurchaseWithLinks(BaseActivity activity, String firstLink, String secondLink, boolean forSend, boolean forRead, boolean autoBack)
	{
		PurchaseFlow handler = new PurchaseFlow(activity, forSend, forRead, autoBack);
		handler.loginWithEmail(firstLink, secondLink);
	}

	/**
	 * Picks the route from the app's stored login state: the Facebook route when isFbLogin is
	 * true, otherwise the stored login and password become the two link arguments.
	 */
	public static void openPurchaseAuto(BaseActivity activity, boolean forSend, boolean forRead, boolean autoBack)
	{
		App app = App.getInstance();
		if (app.isFbLogin())
		{
			openPurchase(activity, forSend, forRead, autoBack);
		}
		else
		{
			openPurchaseWithLinks(activity, app.getLogin(), app.getPassword(), forSend, forRead, autoBack);
		}
	}

	/**
	 * Compares user ids with the session's current user: the same id opens the own-profile screen,
	 * any other id opens the gallery for that user.
	 */
	public static void openProfile(Context context, UserProfile user)
	{
		App app = App.getInstance();
		SessionManager sessionManager = app.getSessionManager();
		UserProfile currentUser = sessionManager.getCurrentUser();
		if (currentUser.getUserId() == user.getUserId())
		{
			ProfileActivity.start(context);
		}
		else
		{
			UsersGalleryActivity.startForUser(context, user);
		}
	}
	
	/**
	 * Returns true after starting the money screen with the cost when the balance is below
	 * requiredAmount; e.g. balance 50 and cost 80 opens it and returns true, while cost 50 starts
	 * nothing and returns false.
	 */
	public static boolean showMoneyIfNeeded(Context context, int requiredAmount)
	{
		App app = App.getInstance();
		SessionManager sessionManager = app.getSessionManager();
		int balance = sessionManager.getBalance();
		boolean cancelled = false;
		if (requiredAmount > balance)
		{
			UserProfile currentUser = sessionManager.getCurrentUser();
			MoneyActivity.startWithCost(context, currentUser, requiredAmount, false);
			cancelled = true;
		}
		return cancelled;
	}

	/**
	 * Does nothing when the session holds no ad offer.
	 */
	public static void openAdOffer(Activity activity)
	{
		App app = App.getInstance();
		SessionManager sessionManager = app.getSessionManager();
		AdOffer offer = sessionManager.getAdOffer();
		if (offer != null)
		{
			offer.showOfferwall(activity);
		}
	}

	public static void loadImage(View view, String imageUrl)
	{
		loadImageWithFlag(view, imageUrl, false);
	}

	/**
	 * Null or empty URLs are skipped, so the view keeps whatever it already showed.
	 */
	public static void loadImageWithFlag(View view, String imageUrl, boolean flag)
	{
		if (imageUrl != null && imageUrl.length() > 0)
		{
			App.getImageLoader().loadUrl(imageUrl, view, flag);
		}
	}

	/**
	 * The parent must contain a ProgressBar with id R.id.wait; it is hidden for an empty URL and
	 * shown while a load runs.
	 */
	public static void loadImageWithSpinner(View imgView, View parent, String imageUrl)
	{
		if (imageUrl == null || imageUrl.length() <= 0)
		{
			ProgressBar spinner = parent.findViewById(R.id.wait);
			spinner.setVisibility(View.INVISIBLE);
		}
		else
		{
			ProgressBar spinner = parent.findViewById(R.id.wait);
			spinner.setVisibility(View.VISIBLE);
			// the spinner is kept on the image view so the loader can hide it when done
			imgView.setTag(R.id.wait_tag, spinner);
			App.getImageLoader().loadUrl(imageUrl, imgView, false);
		}
	}

	/**
	 * Takes the spinner directly and allows null, in which case nothing is shown or stored on the
	 * image view.
	 */
	public static void loadImageWithProgress(View imgView, ProgressBar spinner, String imageUrl)
	{
		if (imageUrl == null || imageUrl.length() <= 0)
		{
			if (spinner != null)
			{
				spinner.setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			if (spinner != null)
			{
				spinner.setVisibility(View.VISIBLE);
				imgView.setTag(R.id.wait_tag, spinner);
			}
			App.getImageLoader().loadUrl(imageUrl, imgView, false);
		}
	}
}
