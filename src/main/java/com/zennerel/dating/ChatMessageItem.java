/*
 * Renders one chat message row. A propose-gift message shows only a gift offer panel with a send
 * button. Every other message shows a bubble whose content is chosen by the message kind: audio,
 * video, wink, gift, one of five wish activities, Giphy, or text with an optional photo. Each
 * bindMessage first resets every view that any branch changes, then applies one branch. After that
 * it sets the status line and aligns the bubble left for incoming and right for outgoing messages.
 * setContact must be called before binding, because the gift, wish and photo branches read the
 * contact. The row's buttons are exposed through getters for the host to wire up.
 */
package com.zennerel.dating;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennerel.backend.models.Image;

import api.model.ChatMessage;
import api.model.MediaFile;
import api.model.UserProfile;
import api.model.Wish;
import app.attrs.GiphyLoader;
import app.attrs.PhotoAccess;
import app.attrs.SmileyParser;
import binding.Bindable;
import images.ImageCache;
import images.ImageTarget;
import util.ResourceUtils;
import util.ViewFinder;

import java.io.IOException;
import java.util.Date;

public class ChatMessageItem extends RelativeLayout implements Bindable {
	private LinearLayout containerGroup;
	private LinearLayout messageBubble;

	public ChatMessageItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDefaults();
	}

	public ChatMessageItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDefaults();
	}

	private UserProfile contact;

	private TextView textView;
	private ImageView attachedImage;
	private ImageView videoIcon;
	private TextView checkStatusView;

	private ViewGroup proposeGiftContainer;
	private GiveGiftListItem giveGiftItem;
	private ImageView giphyImage;

	private TextView whenView;
	private Button checkReadButton;
	private Button sendGiftButton;
	private Button resendButton;
	private ViewGroup attachedGroup;

	public ViewGroup getMessageGroup() {
		return messageBubble;
	}

	private void initDefaults() {
	}

	/**
	 * Builds the wish text from the contact's name and the draft's usage string, using incoming or
	 * outgoing wording. The value of draft.getLimit() is placed as the end-side compound drawable
	 * resource.
	 */
	private void showActivity(boolean income, Wish.WishDraft draft) {
		Resources res = getResources();
		String message;
		if (income) {
			message = res.getString(
					R.string.wish_join_income,
					contact.getName(),
					res.getString(draft.getUsage())
			);
		} else {
			message = res.getString(
					R.string.wish_join_outcome,
					contact.getName(),
					res.getString(draft.getUsage())
			);
		}
		textView.setText(message);
		textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, draft.getLimit(), 0);
		textView.setVisibility(VISIBLE);
	}


	@Override
	public void findViews() {
		// Most lookups are scoped to the container or bubble rather than the whole row, so ids are
		// resolved inside those groups.
		containerGroup = ViewFinder.fromView(this, R.id.container);

		messageBubble = ViewFinder.fromView(containerGroup, R.id.message);
		textView = ViewFinder.fromView(messageBubble, R.id.text);
		attachedImage = ViewFinder.fromView(messageBubble, R.id.attached);
		giphyImage = ViewFinder.fromView(messageBubble, R.id.giphy);
		videoIcon = ViewFinder.fromView(messageBubble, R.id.video_icon);

		whenView = ViewFinder.fromView(containerGroup, R.id.when);
		checkReadButton = ViewFinder.fromView(containerGroup, R.id.check_read_btn);
		checkStatusView = ViewFinder.fromView(containerGroup, R.id.check_status);
		attachedGroup = ViewFinder.fromView(containerGroup, R.id.attached_group);

		proposeGiftContainer = ViewFinder.fromView(this, R.id.propose_gift_container);
		giveGiftItem = ViewFinder.fromView(proposeGiftContainer, R.id.propose_gift);
		// The nested gift item caches its own children here; bindGift on it needs them.
		giveGiftItem.findViews();
		sendGiftButton = ViewFinder.fromView(proposeGiftContainer, R.id.send_gift_btn);

		resendButton = ViewFinder.fromView(containerGroup, R.id.resend_btn);
	}

	@Override
	public void bind(Object object, int position) {
		bindMessage((ChatMessage)object, position);
	}

	public void bindMessage(ChatMessage message, int position) {
		// A gift proposal replaces the whole message layout and returns early. The bubble's views,
		// the status line and the alignment keep whatever the last bind left, hidden behind the
		// collapsed container.
		if (message.isProposeGift()) {
			giveGiftItem.bindGift(message.getProposal(), position);
			containerGroup.setVisibility(GONE);
			proposeGiftContainer.setVisibility(VISIBLE);
			return;
		} else {
			containerGroup.setVisibility(VISIBLE);
			proposeGiftContainer.setVisibility(GONE);
		}

		textView.setText("");
		textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		textView.setVisibility(GONE);
		// Reset because the gift branch centres the text, and the audio and wink branches centre the
		// bubble.
		textView.setGravity(Gravity.TOP | Gravity.START);
		messageBubble.setGravity(Gravity.TOP | Gravity.START);
		// The position tag is set on each bind so code that reads the attached image can map it
		// back to its row.
		attachedImage.setTag(R.id.position_tag, position);
		attachedImage.setImageDrawable(null);
		attachedImage.setVisibility(GONE);
		// CENTER_INSIDE is the default; only the gift branch switches to FIT_CENTER, so it must be
		// reset here.
		attachedImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		videoIcon.setVisibility(GONE);
		giphyImage.setVisibility(GONE);
		attachedGroup.setVisibility(GONE);
		resendButton.setVisibility(GONE);
		// The first matching flag wins, so a message that reports several kinds is drawn as the
		// earliest one in this chain.
		if (message.isAudio()) {
			textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ng_audio_message, 0, 0, 0);
			messageBubble.setGravity(Gravity.CENTER_HORIZONTAL);
			textView.setVisibility(VISIBLE);
		} else if (message.isVideo()) {
			// The static video icon stays as a placeholder when the message has no video file, or
			// until the preview loads.
			attachedImage.setImageResource(R.drawable.video_icon);
			final MediaFile video = message.getVideo();
			if (video != null) {
				AppUtils.loadImageWithSpinner(attachedImage, messageBubble, video.getPreviewUrl());
			}
			attachedImage.setVisibility(VISIBLE);
			videoIcon.setVisibility(VISIBLE);
			attachedGroup.setVisibility(VISIBLE);
		} else if (message.isWink()) {
			textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ng_wink, 0, 0, 0);
			messageBubble.setGravity(Gravity.CENTER_HORIZONTAL);
			textView.setVisibility(VISIBLE);
		} else if (message.isGift()) {
			String giftText;
			if (message.isIncome()) {
				giftText = getResources().getString(R.string.income_chat_gift, contact.getName());
			} else {
				giftText = getResources().getString(R.string.outcome_chat_gift, contact.getName());
			}

			textView.setText(giftText);
			textView.setGravity(Gravity.CENTER_HORIZONTAL);
			attachedImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
			final Image image = message.getImage();
			if (image != null) {
				AppUtils.loadImageWithSpinner(attachedImage, messageBubble, image.getFullUrl());
			}
			textView.setVisibility(VISIBLE);
			attachedImage.setVisibility(VISIBLE);
			attachedGroup.setVisibility(VISIBLE);
		} else if (message.isWishEat()) {
			showActivity(message.isIncome(), Wish.WishDraft.EAT);
		} else if (message.isWishMusic()) {
			showActivity(message.isIncome(), Wish.WishDraft.MUSIC);
		} else if (message.isWishMovie()) {
			showActivity(message.isIncome(), Wish.WishDraft.MOVIE);
		} else if (message.isWishDrink()) {
			showActivity(message.isIncome(), Wish.WishDraft.DRINK);
		} else if (message.isWishWalk()) {
			showActivity(message.isIncome(), Wish.WishDraft.WALK);
		} else if (message.isGiphy()) {
			// A Giphy message passes its text to the loader in place of a URL or id, and the
			// loader fills giphyImage.
			GiphyLoader.loadGif(message.getText(), giphyImage);
			giphyImage.setVisibility(VISIBLE);
			attachedGroup.setVisibility(VISIBLE);
		} else {
			String text = message.getText();
			Spannable spannableString;
			if (text != null && text.length() > 0) {
				spannableString = SmileyParser.insertSmileys(text, getContext());
				textView.setText(spannableString);
			} else {
				textView.setText("");
			}
			final Image image = message.getImage();
			if (image != null) {
				// A photo with no local Uri is remote. It shows the adult placeholder and loads
				// the real image only when the message is outgoing, that photo id is allowed, or
				// the whole contact is allowed.
				Uri attached = image.getLocalUri();
				if (attached == null) {
					attachedImage.setImageResource(R.drawable.ng_adult_icon);
					PhotoAccess photoAccess = App.getInstance().getSessionState().getPhotoAccess();
					if (!message.isIncome()
							|| photoAccess.isPhotoAllowed(image.getId())
							|| photoAccess.isUserAllowed(contact.getUserId())) {
						AppUtils.loadImageWithSpinner(attachedImage, messageBubble, image.getUrl());
					}

				} else {
					try {
						// A local photo is decoded once, at 160 dp, and kept in the app memory
						// cache under its Uri string. Later binds of the same Uri reuse it. If
						// decoding fails, the slot stays empty but still visible, since the
						// drawable was cleared above.
						ImageCache cache = App.getMemoryCache();
						String key = attached.toString();
						ImageTarget drawable = cache.get(key);
						if (drawable == null) {
							drawable = ImageTarget.decode(getContext().getApplicationContext(), attached, ResourceUtils.dp2px(getResources(), 160));
							cache.put(key, drawable);
						}
						attachedImage.setImageDrawable(drawable);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				attachedImage.setVisibility(VISIBLE);
				attachedGroup.setVisibility(VISIBLE);
			} else {
				textView.setVisibility(VISIBLE);
			}
		}

		Date sentTime = message.getDate();
		// Not-paid wins over any date and shows "not sent". With no date, a flagged message also
		// reads "not sent", and an unflagged one reads "sending".
		if (message.isNotPaid()) {
			whenView.setText(R.string.not_sent);
		} else if (sentTime != null) {
			String when = App.getInstance().formatTimeAgo(sentTime);
			whenView.setText(when);
		} else {
			if (message.isFlagged()) {
				whenView.setText(R.string.not_sent);
			} else {
				whenView.setText(R.string.sending);
			}
		}

		// The resend button was hidden in the reset above, so it appears only on not-paid
		// messages.
		if (message.isNotPaid()) {
			resendButton.setVisibility(VISIBLE);
		}

		if (message.isIncome()) {
			containerGroup.setGravity(Gravity.LEFT);
			messageBubble.setBackgroundResource(R.drawable.d5_chat_income_bg);
		} else {
			containerGroup.setGravity(Gravity.RIGHT);
			messageBubble.setBackgroundResource(R.drawable.d5_chat_outcome_bg);
		}
	}

	public Button getCheckReadButton() {
		return checkReadButton;
	}

	public TextView getCheckReadStatus() {
		return checkStatusView;
	}

	public Button getResendButton() {
		return resendButton;
	}

	public Button getSendGiftButton() {
		return sendGiftButton;
	}

	public void setContact(UserProfile contact) {
		this.contact = contact;
	}
}
