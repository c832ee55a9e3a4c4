/*
 * Asks a user for a birthday during registration through a date picker dialog and then opens the
 * purchase flow filtered by that date. The chosen date is kept in a field, echoed into the text
 * view as year-month-day, and used to preset the picker when it is opened again. Every touch is
 * recorded for RegistrationActivity's touch handler before normal dispatch.
 */
package com.zennerel.dating;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import app.attrs.ActionClickListener;
import util.ViewFinder;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ChooseBirthdayActivity extends BaseActivity {
	/**
	 * A chosen date of 1 May 1990 is displayed as "1990-05-01".
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

	private TextView dateEdit;

	public static void start(Context context) {
		BaseActivity.startActivityClass(context, ChooseBirthdayActivity.class);
	}

	public ChooseBirthdayActivity() {
		super(false);
	}

	protected void hideKeyboard(View view) {
		InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(
				Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		RegistrationActivity.TouchHandler.recordTouch(event);
		return super.dispatchTouchEvent(event);
	}

	private Date birthday;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_birthday_activity);

		dateEdit = (TextView)ViewFinder.fromActivity(this, R.id.date_edit);
		dateEdit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{

				DatePickerFragment dialog = new DatePickerFragment();
				dialog.setOnDateChosenListener(new DatePickerFragment.DateSetListener() {
					@Override
					public void onDateChosen(Date date) {
						birthday = date;
						dateEdit.setText(DATE_FORMAT.format(birthday));
					}
				});
				// On the first open birthday is still null; later opens start from the last chosen
				// date.
				dialog.setInitialDate(birthday);
				dialog.show(getSupportFragmentManager(), "datePicker");
				// The soft keyboard is closed, since the date comes from the dialog rather than
				// typed input.
				hideKeyboard(view);
			}
		});

		Button nextButton = (Button)ViewFinder.fromActivity(this, R.id.next_btn);
		nextButton.setOnClickListener(new ActionClickListener(busy) {
			@Override
			public void onGuardedClick(View view) {
				if (birthday == null) {
					AppUtils.showSnackbarResIdOnView(view, R.string.not_valid_birthday);
					// Without a date the click shows an error and re-enables the guarded button,
					// so the user can pick a date and press again.
					reenable();
					return;
				}

				AppUtils.openPurchaseWithFilter(ChooseBirthdayActivity.this, true, true, false, null, birthday);
			}
		});
	}
}
