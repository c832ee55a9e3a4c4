/*
 * Launches a screen whose whole content comes from the want_date_list_activity layout.
 */
package com.zennerel.dating;

import android.content.Context;
import android.os.Bundle;

public class WantDateListActivity extends BaseActivity
{

	public static void start(Context context)
	{
		BaseActivity.launchActivity(context, WantDateListActivity.class);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.want_date_list_activity);
	}

}
