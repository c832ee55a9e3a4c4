/*
 * A compound view showing an icon and text in H:MM:SS form. startCountdown runs a one-second
 * CountDownTimer up to the wish's validThru time, while showCount shows a fixed whole-hour value.
 * Each view holds one timer, starting a new one cancels the old, and callers use cancelTimer when
 * the view goes out of use. The children are found in onFinishInflate, so both methods need
 * inflation to have finished.
 */
package com.zennerel.dating;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.attrs.SessionManager;
import api.model.Wish;
import util.ViewFinder;

import java.util.Locale;

public class WishTimerView extends LinearLayout
{
	private TextView textView;
	private ImageView iconView;
	private CountDownTimer countDownTimer;

	public WishTimerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public void cancelTimer()
	{
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	public void showCount(Wish.WishDraft wishDraft, int count)
	{
		// The draft's getLimit value is used as the icon's drawable resource.
		iconView.setImageResource(wishDraft.getLimit());
        // Example: count 5 gives "5:00:00".
        String timeText = String.format(Locale.ENGLISH, "%1$d:%2$02d:%3$02d", count, 0, 0);
		
		textView.setText(timeText);
	}
	
	public void startCountdown(Wish wish, SessionManager session)
	{
		iconView.setImageResource(wish.getDraft().getLimit());
		cancelTimer();
        // The expiry time goes through toServerTime before the device clock is subtracted.
        long endTimeMilliseconds = session.toServerTime(wish.getValidThru().getTime());
        // For an already expired wish this is zero or negative, and CountDownTimer then goes
        // straight to onFinish, showing 0:00:00.
        long millisInFuture = endTimeMilliseconds - System.currentTimeMillis();
		
        countDownTimer = new CountDownTimer(millisInFuture, 1000L)
        {
            @Override
            public void onFinish()
            {
                // Makes the final display read 0:00:00.
                onTick(0);
            }
            
            @Override
            public void onTick(long millisUntilFinished)
            {
                // Example: 3,725,000 ms is 3725 s, 62 min and 1 h, which gives "1:02:05"; hours
                // are not wrapped, so 30 hours reads "30:00:00".
                long seconds = millisUntilFinished / 1000L;
                long minutes = seconds / 60L;
                long hours = minutes / 60L;
                String timerText = String.format(Locale.ENGLISH, "%1$d:%2$02d:%3$02d", hours, (minutes % 60), (seconds % 60));
                
            	textView.setText(timerText);
            }
        };
        countDownTimer.start();
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		textView = (TextView)ViewFinder.findIn(this, R.id.text);
		iconView = (ImageView)ViewFinder.findIn(this, R.id.icon);
	}

	public WishTimerView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
}
