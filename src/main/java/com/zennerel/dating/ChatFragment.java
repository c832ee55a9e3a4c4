/*
 * Drives a one-to-one chat screen. The contact id lives in the fragment arguments, and onResume
 * builds a paging ChatAdapter over the message list. Text, photo, audio and video messages are
 * added to the adapter first, then sent through the activity's api, and each server reply goes to
 * ChatResponseCallback. A shared AtomicBoolean click lock is handed to the input and menu buttons,
 * and showMenu and hideMenu clear it again. An audio-mode flag, switched by touches and the back
 * key in the custom EditText, decides whether hiding the attachment menu brings the activity
 * content back. Session data (config, point balance, premium flag, photo access) is read from the
 * App singleton throughout.
 */
package com.zennerel.dating;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zennerel.backend.models.Image;
import com.zennerel.dating.list.LoadingListLayout;
import com.zennerel.dating.widgets.ChatListView;

import api.UnreadableFileException;
import api.ErrorCode;
import api.Request;
import api.Response;
import app.response.CheckStatusResponse;
import app.response.GiftItem.GiftOption;
import app.response.MessagesResponse;
import app.response.BalanceResponse;
import app.response.MessageResponse;
import api.model.AppConfig;
import api.model.MediaFile;
import api.model.ChatMessage;
import api.model.PollEvent;
import api.model.ServiceProduct;
import api.model.UserProfile;
import api.model.MediaClip;

import args.ImageArgument;
import args.LongArgKey;
import app.attrs.ActionClickListener;
import app.attrs.ActivityResult;
import app.attrs.AudioRecorder;
import app.attrs.RecaptchaHelper;
import app.attrs.GiphyLoader;
import app.attrs.AudioPlayerDialog;
import app.attrs.VideoPlayerDialog;
import app.attrs.ChatAdapter;
import app.attrs.EmptyRequestListener;
import app.attrs.OrderType;
import app.attrs.PhotoAccess;
import app.attrs.ContactStore;
import app.attrs.ProfileListener;
import app.attrs.SessionManager;
import adapters.ArrayAdapterBase;
import util.ResourceUtils;
import util.ViewFinder;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Serves as the adapter host for paging, the profile listener that redraws rows, the IME send
 * handler, and the click handler for rows tagged with a ChatMessage and for the resend and
 * check-read buttons.
 */
public class ChatFragment extends Fragment implements View.OnClickListener,
        TextView.OnEditorActionListener, ArrayAdapterBase.AdapterHost, ProfileListener {

    /**
     * Only the contact id is kept in the arguments, so it survives fragment recreation;
     * onCreateView resolves it back to a UserProfile each time the view is built.
     */
    private static final LongArgKey CONTACT_ID_KEY = new LongArgKey("contactId");
    private SKNotifyEditText messageInput;
    private ImageButton sendButton;
    private LoadingListLayout messageList;
    private UserProfile contact;
    private ChatAdapter messageAdapter;
    private View newMessageLabel;
    private ViewGroup controlPanel;
    private ViewGroup menuContainer;
    private ImageButton menuButton;
    private View photoButton;
    private View galleryButton;
    private View giftButton;
    private View drawButton;
    private View audioButton;
    private View videoButton;
    private View contentView;
    private View audioRecorderView;
    private TextView pointsView;
    /**
     * Set by onCreateContextMenu and read by onContextItemSelected; it keeps the text of the last
     * long-pressed row until another row replaces it.
     */
    private String copiedText;
    private AudioRecorder audioRecorder;
    /**
     * Milliseconds: the config value in seconds times 1000, so the 60-second fallback gives 60000.
     */
    private int maxAudioDuration;
    /**
     * True while the message input has been touched; in this state hideMenu leaves the activity
     * content hidden.
     */
    private boolean audioMode;
    /**
     * Point cost of a read check, taken from the service price list in onResume and forced to 0
     * for premium users.
     */
    private int checkReadCount;
    /**
     * One lock instance is passed to every ActionClickListener in onCreateView, so all of them
     * share the same flag; showMenu and hideMenu set it back to false.
     */
    private AtomicBoolean clickLocked = new AtomicBoolean(false);

    public ChatFragment() {
        // The bundle must exist before setContact writes the contact id into it, which newInstance
        // does right after construction.
        setArguments(new Bundle());
        setHasOptionsMenu(true);
    }

    /**
     * Sends the tagged message again through resendPaidMessage; the reply goes to the same
     * callback as a fresh send, so it can be flagged, charged or sent to captcha again.
     */
    private void resendMessage(ChatMessage msg) {
        BaseActivity activity = (BaseActivity) getActivity();
        activity.api.resendPaidMessage(contact.getId(),
                msg, new ChatResponseCallback(activity, messageAdapter));
    }

    /**
     * Adds an empty AUDIO placeholder to the adapter before uploading, so it shows at once; the
     * recorder's id is turned into a permanent file and a content Uri for the upload.
     */
    private void sendAudio(String attrsId) {
        BaseActivity activity = (BaseActivity) getActivity();
        ChatMessage msg = new ChatMessage("");
        msg.setType(ChatMessage.MessageType.AUDIO);
        messageAdapter.addNewMessage(msg);
        File file = App.getInstance().getPermanentFile(attrsId);
        ContentResolver cr = App.getInstance().getContentResolver();
        Uri uri = App.getInstance().getFileUri(file);
        int duration = (int) file.length();
        activity.api.sendAudio(contact.getId(),
                msg, cr, uri, attrsId, duration, new ChatResponseCallback(activity, messageAdapter));
    }

    /**
     * Handles the reply to every outgoing message. A success charges the message price locally, a
     * failure may retry with a captcha, and any other failure flags the message so it is drawn as
     * failed.
     */
    private static class ChatResponseCallback extends ActivityCallback {

        private final ChatAdapter adapter;

        public ChatResponseCallback(BaseActivity activity, ChatAdapter adapter) {
            super(activity);
            this.adapter = adapter;
        }

        /**
         * Retry after a captcha. It uses the ids the server sent back in the error JSON, and on
         * success it resets the adapter so the list reloads with the server's copy of the message.
         */
        private void sendMessageToServer(long contactId, long attachmentId, String giphyId,
                                         String audioAttrsId, String videoAttrsId, String captcha) {
            activity.api.sendRecaptchaChat(captcha, contactId, attachmentId, giphyId,
                    audioAttrsId, videoAttrsId, new ActivityCallback(activity) {
                        @Override
                        protected void onSuccess(Request request, Response response) {
                            // reloaded once the server has taken the message
                            adapter.reset();
                        }
                    });
        }

        @Override
        protected void onFailure(Request request, Response response) {
            ErrorCode errorCode = ErrorCode.fromCode(response.getCode());
            // Only a CAPTCHA_NEED failure with a JSON body takes the retry path and returns early;
            // when the body is null it falls through and the message is flagged like any other
            // failure.
            if (errorCode == ErrorCode.CAPTCHA_NEED) {
                JSONObject json = response.getJson();
                if (json != null) {
                    final long contactId = json.optLong("contactId");
                    // When attachmentId is absent it defaults to -1, the same value
                    // sendMessageWithCost passes in that position.
                    final long attachmentId = json.optLong("attachmentId", -1L);
                    final String giphyId = json.optString("giphyId");
                    final String audioAttrsId = json.optString("audioMeta");
                    final String videoAttrsId = json.optString("videoMeta");
                    // The token reaches the lambda as an Object and is cast to String before the
                    // retry.
                    RecaptchaHelper.requestRecaptchaToken(activity, captcha ->
                            sendMessageToServer(contactId, attachmentId, giphyId,
                                    audioAttrsId, videoAttrsId, (String) captcha));
                    return;
                }
            }
            // The failure reply is cast to MessageResponse to get the message it refers to; that
            // message is flagged and the list redrawn before any error-specific handling.
            MessageResponse msgResponse = (MessageResponse) response;
            ChatMessage msg = msgResponse.getChatMessage();
            msg.setFlagged(true);
            adapter.notifyDataSetChanged();
            // An unpaid service opens MoneyActivity and returns, so the default failure handling
            // in super is skipped for this case.
            if (errorCode == ErrorCode.SERVICE_NOT_PAID) {
                MoneyActivity.startWithCost(activity, App.getInstance().getSession().getUser(), 0, true);
                return;
            }
            super.onFailure(request, response);
        }

        @Override
        protected void onSuccess(Request request, Response response) {
            MessageResponse msgResponse = (MessageResponse) response;
			// A message the server marks as not paid sends the user to MoneyActivity, and no
			// points are taken off locally.
			boolean isLocked = msgResponse.getChatMessage().isNotPaid();
			if (isLocked) {
				MoneyActivity.startWithCost(activity, App.getInstance().getSession().getUser(), 0, true);
			} else {
	            SessionManager session = App.getInstance().getSession();
	            // Price is 0 when config is missing, so nothing is deducted. Example: balance 50
	            // and price 5 give setSessionType(45), and the points label then shows 45.
	            int pointCost = 0;
	            if (session.getConfig() != null) {
	                pointCost = session.getConfig().getMessagePrice();
	            }
	            if (pointCost > 0) {
	                session.setSessionType(session.getSessionType() - pointCost);
	                adapter.getChatFragment().updatePointsView();
	            }
			}
            // Runs on both branches so the delivered message's new state is redrawn before the
            // list scrolls to it.
            adapter.notifyDataSetChanged();
            this.adapter.scrollToBottom();
        }
    }

    /**
     * Asks the server for read statuses of this chat and applies them to the adapter's messages.
     */
    private void checkRead() {
        BaseActivity activity = (BaseActivity) getActivity();
        activity.api.checkChatRead(contact.getId(), new ActivityCallback(activity) {
            @Override
            protected void onSuccess(Request request, Response response) {
                CheckStatusResponse checkResponse = (CheckStatusResponse) response;
                messageAdapter.updateMessageStatuses(checkResponse.getStatuses());
            }
        });
    }

    /**
     * Posts a text message with the value from consumePendingPosition as its cost argument; the
     * reply goes to ChatResponseCallback.
     */
    private void sendMessageWithCost(ChatMessage msg, int pointCost) {
        BaseActivity activity = (BaseActivity) getActivity();
        activity.api.sendChatMessage(
                contact.getId(), msg, -1L, pointCost,
                new ChatResponseCallback(activity, messageAdapter));
    }

    /**
     * Same placeholder-then-upload steps as sendAudio, with the file name passed as the media id.
     */
    private void sendVideo(File file) {
        BaseActivity activity = (BaseActivity) getActivity();
        ChatMessage msg = new ChatMessage("");
        msg.setType(ChatMessage.MessageType.VIDEO);
        messageAdapter.addNewMessage(msg);
        ContentResolver cr = App.getInstance().getContentResolver();
        Uri uri = App.getInstance().getFileUri(file);
        int duration = (int) file.length();
        activity.api.sendVideo(contact.getId(),
                msg, cr, uri, file.getName(), duration, new ChatResponseCallback(activity, messageAdapter));
    }

    /**
     * GONE rather than INVISIBLE, so a hidden feature button takes no room in the menu layout.
     */
    private void setVisible(View view, boolean visible) {
        if (visible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * The second argument is never read; callers pass INVISIBLE. In audio mode the keyboard is
     * hidden first, and that also leaves audio mode through hideKeyboard. The activity content is
     * always hidden while the menu is open.
     */
    private void showMenu(int contentVisibility, int unused, int audioRecorderVisibility) {
        if (audioMode) {
            hideKeyboard();
        }
        this.contentView.setVisibility(contentVisibility);
        this.audioRecorderView.setVisibility(audioRecorderVisibility);
        this.menuContainer.setVisibility(View.VISIBLE);
        unlockClick();
        ((UserActivity) getActivity()).hideContent();
    }

    private void unlockClick() {
        clickLocked.set(false);
    }

    /**
     * Finds the CHECK_MESSAGE_READ service by a case-insensitive name match and skips null
     * entries. It returns 1 when the list is null or has no match, so a read check is never priced
     * at 0 here.
     */
    private int findCheckReadCount() {
        SessionManager session = App.getInstance().getSession();
        List<ServiceProduct> items = session.getServicePrices();
        String key = OrderType.CHECK_MESSAGE_READ.getCode();
        if (items != null) {
            for (ServiceProduct item : items) {
                if (item != null && key.equalsIgnoreCase(item.getServiceName())) {
                    return item.getCostInPoints();
                }
            }
        }
        return 1;
    }

    /**
     * Chooses the check-read button label. When config makes checks premium-only, premium users
     * get the free label and others the plain label. Otherwise a positive cost is formatted in,
     * e.g. 3 gives message_check_format with 3. A cost of 0, as for premium users after onResume,
     * gives the free label.
     */
    private String getCheckLabel() {
        SessionManager session = App.getInstance().getSession();

		boolean subscribed = false;
		if (session.getConfig() != null && session.getConfig().isCheckMessagesOnlyForPremium()) {
			subscribed = true;
		}
        boolean autoCheckRead = session.getUser().isPremium();

        if (subscribed) {
			if (autoCheckRead) {
				return getResources().getString(R.string.message_check_free_format);
			} else {
				return getResources().getString(R.string.message_check);
			}
		} else {
			if (checkReadCount > 0) {
				return getResources().getString(R.string.message_check_format, checkReadCount);
			} else {
				return getResources().getString(R.string.message_check_free_format);
			}
        }
    }

    /**
     * Inner panels go INVISIBLE and the container GONE. The activity content comes back only
     * outside audio mode, so it stays hidden while the user types.
     */
    private void hideMenu() {
        this.contentView.setVisibility(View.INVISIBLE);
        this.audioRecorderView.setVisibility(View.INVISIBLE);
        this.menuContainer.setVisibility(View.GONE);
        unlockClick();
        if (!audioMode) {
            ((UserActivity) getActivity()).showContent();
        }
    }

    public static ChatFragment newInstance(UserProfile contact) {
        // Marks the cached app state stale, so the next onResume builds a new adapter instead of
        // reusing the old one.
        App.getInstance().getAppState().setStale(true);
        ChatFragment fragment = new ChatFragment();
        fragment.setContact(contact);
        return fragment;
    }

    /**
     * Returns whether it closed the menu, so the caller can tell whether the event was used.
     */
    public boolean closeMenuIfOpen() {
        if (menuContainer.getVisibility() == View.VISIBLE) {
            hideMenu();
            return true;
        }
        return false;
    }

    /**
     * Only a message the adapter accepts causes a scroll or the new-message label. It scrolls only
     * when the list is already at the bottom; otherwise the label shows until onScroll reaches the
     * end. The unread count is reset and the chat marked read even when the message was not added.
     */
    protected void onNewMessage(PollEvent event) {
        if (messageAdapter.addNewMessage(event.getMessage())) {
            if (((ChatListView) messageList.getListView()).isAtBottom()) {
                messageAdapter.scrollToBottom();
            } else {
                newMessageLabel.setVisibility(View.VISIBLE);
            }
        }
        contact.resetNewMessagesCount();
        BaseActivity activity = (BaseActivity) getActivity();
        activity.api.markChatRead(contact.getId(), new ActivityCallback(activity));
    }

    /**
     * Stores only the id; the contact object is looked up again in onCreateView.
     */
    public void setContact(UserProfile contact) {
        CONTACT_ID_KEY.put(getArguments(), contact.getId());
    }

    /**
     * Asks before ordering a gift. The order goes out only when showMoneyIfNeeded returns false.
     * The adapter's last message is then swapped for a gift message stamped with server time
     * without waiting for the reply; the balance changes only on success, through applyBonus.
     */
    public void showGiftDialog(final GiftOption gift) {
        final BaseActivity activity = (BaseActivity) getActivity();
        final SessionManager session = App.getInstance().getSession();
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.send_gift);
        String msg = getResources().getString(R.string.give_gift_question, contact.getName());
        builder.setMessage(msg);
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                int price = gift.getCostInPoints();
                if (!AppUtils.showMoneyIfNeeded(getActivity(), price)) {
                    activity.api.orderGift(contact.getId(), gift.getId(), new ActivityCallback(activity) {
                        @Override
                        protected void onSuccess(Request request, Response response) {
                            BalanceResponse purchase = (BalanceResponse) response;
                            session.applyBonus(purchase);
                        }
                    });
                    messageAdapter.removeLastMessage();
                    Date messageTime = new Date(session.getServerTime());
                    ChatMessage chatMsg = new ChatMessage(gift, messageTime);
                    messageAdapter.addNewMessage(chatMsg);
                    messageAdapter.scrollToBottom();
                }
            }
        });
        builder.setNegativeButton(android.R.string.no, null);
        builder.show();
    }

    /**
     * Clears audio mode and shows the activity content again.
     */
    protected void exitAudioMode() {
        audioMode = false;
        ((UserActivity) getActivity()).showContent();
    }

    /**
     * Sets the flag before hideMenu, so hideMenu keeps the activity content hidden; then hides it
     * outright.
     */
    protected void enterAudioMode() {
        audioMode = true;
        hideMenu();
        ((UserActivity) getActivity()).hideContent();
    }

    /**
     * The balance label is shown only when config sets a positive message price; otherwise it is
     * removed from the layout.
     */
    public void updatePointsView() {
        AppConfig appConfig = App.getInstance().getSession().getConfig();
        if (appConfig != null && appConfig.getMessagePrice() > 0) {
            int points = App.getInstance().getSession().getSessionType();
            pointsView.setText(Integer.toString(points));
            pointsView.setVisibility(View.VISIBLE);
        } else {
            pointsView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadMore(ArrayAdapterBase source, int page) {
        BaseActivity activity = (BaseActivity) getActivity();
        activity.api.loadChatMessages(contact.getId(),
                page, 20, new ActivityCallback(activity) {
                    @Override
                    protected void onSuccess(Request request, Response response) {
                        MessagesResponse messages = (MessagesResponse) response;
                        messageAdapter.addPage(messages.getTotal(), messages.getItems());
                        GiftOption newGift = messages.getGiftProposal();
                        if (newGift != null) {
                            ChatMessage chatMsg = new ChatMessage(newGift);
                            messageAdapter.addNewMessage(chatMsg);
                        }
                    }
                });
    }

    @Override
    public void onProfileLoaded(UserProfile profile) {
        // The profile can load before onResume has built the adapter, so a null adapter is
        // skipped.
        if (messageAdapter != null) {
            messageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        Uri uri = null;
        if (requestCode == 5) {
            uri = data.getData();
            sendVideo(new File(uri.getPath()));
        } else {
            if (requestCode == 2) {
                uri = data.getData();
            } else {
                ActivityResult result = App.getPhotoChooser().handleActivityResult(getActivity(), requestCode, resultCode, data);
                if (result != null) {
                    uri = result.getUri();
                }
            }
            if (uri != null) {
                SendPhotoDialog dialog = new SendPhotoDialog();
                dialog.setPhotoUri(uri);
                dialog.show(getFragmentManager(), "sendPhotoDialog");
            }
        }
    }

    @Override
    public void onClick(View source) {
        // Three click sources: the resend button, the check-read button, and message rows whose
        // tag holds the ChatMessage to open.
        if (source.getId() == R.id.resend_btn) {
            Object chatMessage = source.getTag();
            if (chatMessage instanceof ChatMessage) {
                resendMessage((ChatMessage) chatMessage);
            }
        } else if (source.getId() == R.id.check_read_btn) {
			SessionManager session = App.getInstance().getSession();
			
			boolean subscribed = false;
			// When config makes read checks premium-only, premium users check for free and others
			// are sent to PremiumActivity. Otherwise the check costs checkReadCount points and
			// runs only when showMoneyIfNeeded returns false.
			if (session.getConfig() != null && session.getConfig().isCheckMessagesOnlyForPremium()) {
				subscribed = true;
			}

			if (subscribed) {
				boolean autoCheckRead = session.getUser().isPremium();
				if (autoCheckRead) {
					messageAdapter.markLastMessageFailed();
					checkRead();
				} else {
					PremiumActivity.start(getActivity(), false, R.string.premium_header_check_message);
				}
			} else {
				boolean needToPay = AppUtils.showMoneyIfNeeded(getActivity(), checkReadCount);
				if (!needToPay) {
					messageAdapter.markLastMessageFailed();
					checkRead();
				}
			}
        } else {
            Object chatMessage = source.getTag();
            if (chatMessage instanceof ChatMessage) {
                ChatMessage msg = (ChatMessage) chatMessage;
                if (msg.isAudio()) {
                    MediaClip clip = msg.getAudio();
                    if (clip != null) {
                        AudioPlayerDialog.showPlayer(getActivity(), clip);
                    }
                } else if (msg.isVideo()) {
                    MediaFile video = msg.getVideo();
                    if (video != null) {
                        VideoPlayerDialog.show(getActivity(), video);
                    }
                } else if (msg.isGiphy()) {
                    String giphy = msg.getText();
                    if (giphy != null) {
                        GiphyLoader.openGif(getActivity(), giphy);
                    }
                } else if (msg.isGift()) {
					// Nothing to open for these messages
				} else {
                    Image image = msg.getImage();
                    if (image != null) {
                        // Opening an incoming image from a contact without user-level permission
                        // records that photo as allowed and saves the set to chat prefs, so the
                        // next opening finds it allowed. Outgoing images are never recorded.
                        PhotoAccess profile = App.getInstance().getSession().getPhotoAccess();
						boolean accessToImageIsNeeded = msg.isIncome() &&
								!profile.isUserAllowed(contact.getId()) &&
								!profile.isPhotoAllowed(image.getId());
						if (accessToImageIsNeeded) {
                            profile.allowPhoto(image.getId());
                            profile.save(App.getChatPrefs());
                        }
                        PrivatePhotoActivity.start(getActivity(), image);
                    }
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (copiedText != null) {
            ClipboardManager cm;
            cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText("Chat message", copiedText));
            return true;
        }
        return false;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        TextView textLbl = (TextView) v.findViewById(R.id.text);
        if (textLbl != null) {
            menu.add(android.R.string.copy);
            copiedText = textLbl.getText().toString();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.chat_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_fragment, container, false);
        if (savedInstanceState != null) {
            Bundle photoChooserState = savedInstanceState.getBundle("photoChooser");
            if (photoChooserState != null) {
                App.getPhotoChooser().restoreState(photoChooserState);
            }
        }
        final BaseActivity activity = (BaseActivity) getActivity();
        long contactId = CONTACT_ID_KEY.get(getArguments());
        contact = App.getInstance().getAppState().getContact(contactId);
        if (contact == null) {
            contact = new UserProfile(contactId);
            App.getApiSession().loadProfile(contact, EmptyRequestListener.getInstance());
        }
        messageList = ViewFinder.find(view, R.id.list_group);
        newMessageLabel = ViewFinder.find(view, R.id.new_message_lbl);
        newMessageLabel.setVisibility(View.INVISIBLE);
        newMessageLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (messageAdapter != null) {
                    messageAdapter.scrollToBottom();
                }
            }
        });
        messageList.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The last item is visible exactly when the first visible index plus the visible
                // count equals the total, e.g. 15 + 5 == 20; then the new-message label is hidden.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    newMessageLabel.setVisibility(View.INVISIBLE);
                }
            }
        });
        ViewGroup inputPanelContainer = ViewFinder.find(view, R.id.flow_container);
        controlPanel = ViewFinder.find(inputPanelContainer, R.id.control_panel);
        menuContainer = ViewFinder.find(inputPanelContainer, R.id.menu);
        menuButton = ViewFinder.find(controlPanel, R.id.menu_btn);
        menuButton.setOnClickListener(new ActionClickListener(clickLocked) {
            @Override
            public void onGuardedClick(View v) {
				// The visibility of contentView stands for whether the menu is open, since the
				// audio panel opens the menu with contentView INVISIBLE.
				if (contentView.getVisibility() == View.VISIBLE) {
					hideMenu();
				} else {
					showMenu(View.VISIBLE, View.INVISIBLE, View.INVISIBLE);
				}
            }
        });
        messageInput = ViewFinder.find(controlPanel, R.id.message);
        messageInput.setOnEditorActionListener(this);
        messageInput.setShowHideListener(this);
        sendButton = ViewFinder.find(controlPanel, R.id.send);
        sendButton.setOnClickListener(new ActionClickListener(clickLocked) {
            @Override
            public void onGuardedClick(View v) {
                // A restricted account gets the keyboard hidden and the restriction shown instead
                // of a send.
                if (activity.isRestricted()) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
                    activity.showRestriction(contact);
                } else {
                    String txt = messageInput.getText().toString().trim();
                    if (txt.length() > 0) {
                        // Until the app records a first sent chat message, the text goes to
                        // MessageWarnDialog instead of being sent directly.
                        if (App.getInstance().isChatMsgSent()) {
                            sendText(txt);
                        } else {
                            MessageWarnDialog.show(getActivity(), txt);
                        }
                    }
                    reenable();
                }
            }
        });
        pointsView = ViewFinder.find(controlPanel, R.id.points);
        pointsView.setOnClickListener(new ActionClickListener(clickLocked) {
            @Override
            public void onGuardedClick(View v) {
                SessionManager session = App.getInstance().getSession();
                // Passes whether messages cost points, using the same rule as updatePointsView.
                boolean paying = (session.getConfig() != null && (session.getConfig().getMessagePrice() > 0));
                MoneyActivity.startWithCost(getContext(), session.getUser(), 0, paying);
            }
        });
        photoButton = ViewFinder.find(menuContainer, R.id.photo_btn);
        photoButton.setOnClickListener(new ActionClickListener(clickLocked) {
            @Override
            public void onGuardedClick(View v) {
                if (activity.isRestricted()) {
                    activity.showRestriction(contact);
                } else {
                    App.getPhotoChooser().takePhoto(ChatFragment.this);
                }
            }
        });
        galleryButton = ViewFinder.find(menuContainer, R.id.gallery_btn);
        galleryButton.setOnClickListener(new ActionClickListener(clickLocked) {
            @Override
            public void onGuardedClick(View v) {
                if (activity.isRestricted()) {
                    activity.showRestriction(contact);
                } else {
                    App.getPhotoChooser().pickFromGallery(ChatFragment.this);
                }
            }
        });
        giftButton = ViewFinder.find(menuContainer, R.id.gift_btn);
        giftButton.setOnClickListener(new ActionClickListener(clickLocked) {
            @Override
            public void onGuardedClick(View v) {
                hideMenu();
                ((UserActivity) getActivity()).showTab(UserActivity.Screen.GIVE_GIFT);
            }
        });
        drawButton = ViewFinder.find(menuContainer, R.id.draw_btn);
        drawButton.setOnClickListener(new ActionClickListener(clickLocked) {
            @Override
            public void onGuardedClick(View v) {
                if (activity.isRestricted()) {
                    activity.showRestriction(contact);
                } else {
                    // Code 2 is handled in onActivityResult as a drawn image.
                    DrawPictureActivity.start(ChatFragment.this, 2);
                }
            }
        });
        audioButton = ViewFinder.find(menuContainer, R.id.audio_btn);
        audioButton.setOnClickListener(new ActionClickListener(clickLocked) {
            @Override
            public void onGuardedClick(View v) {
                if (activity.isRestricted()) {
                    activity.showRestriction(contact);
                } else {
                    final String permission = Manifest.permission.RECORD_AUDIO;
                    if (ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                        // Code 123 matches the branch in onRequestPermissionsResult that opens the
                        // audio panel once access is granted.
                        requestPermissions(new String[]{permission}, 123);
                    } else {
                        showMenu(View.INVISIBLE, View.INVISIBLE, View.VISIBLE);
                    }
                }
            }
        });
        videoButton = ViewFinder.find(menuContainer, R.id.video_btn);
        videoButton.setOnClickListener(new ActionClickListener(clickLocked) {
            @Override
            public void onGuardedClick(View v) {
                if (activity.isRestricted()) {
                    activity.showRestriction(contact);
                } else {
                    hideMenu();
                    // Code 5 is handled in onActivityResult as a captured video.
                    VideoCapture.startForResult(ChatFragment.this, 5);
                }
            }
        });
        contentView = ViewFinder.find(menuContainer, R.id.content);
        audioRecorderView = ViewFinder.find(menuContainer, R.id.audio_recorder);
        AppConfig appConfig = App.getInstance().getSession().getConfig();
        // Each feature button shows only when the device has the hardware and, for audio and
        // video, config enables it; a missing config hides both recorders.
        setVisible(photoButton, AppUtils.hasCamera(activity));
        setVisible(audioButton, AppUtils.hasMicrophone(activity) && appConfig != null && appConfig.isRecordAudioEnabled());
        setVisible(videoButton, AppUtils.hasCamera(activity) && appConfig != null && appConfig.isRecordVideoEnabled());
        // The 60-second fallback applies only when config is missing.
        maxAudioDuration = 1000 * (appConfig != null ? appConfig.getMaxAudioDurationSec() : 60);
        audioRecorder = new AudioRecorder(this, maxAudioDuration);
        audioRecorder.bindViews(audioRecorderView);
        // Loads saved photo grants from chat prefs so the image-opening checks in onClick see
        // earlier grants.
        PhotoAccess profile = App.getInstance().getSession().getPhotoAccess();
        if (profile != null) {
            profile.load(App.getChatPrefs());
        }
        return view;
    }

    @Override
    public void onDestroy() {
        // The adapter is released here and whenever onResume replaces it.
        if (messageAdapter != null) {
            messageAdapter.release();
        }
        super.onDestroy();
    }

    /**
     * Asks whether to send a picked photo now. The Uri is kept in the arguments so it survives
     * recreation. On yes it sends through the fragment tagged with the CHAT screen name, and only
     * when that fragment is a visible ChatFragment; otherwise the photo is dropped.
     */
    public static class SendPhotoDialog extends DialogFragment
            implements DialogInterface.OnClickListener {

        private static final ImageArgument PHOTO_URI_KEY = new ImageArgument("photo");

        public SendPhotoDialog() {
            setArguments(new Bundle());
        }

        public void setPhotoUri(Uri uri) {
            PHOTO_URI_KEY.put(getArguments(), uri);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            FragmentManager manager = getFragmentManager();
            Fragment lastFragment = manager.findFragmentByTag(UserActivity.Screen.CHAT.name());
            if (lastFragment instanceof ChatFragment && lastFragment.isVisible()) {
                Uri uri = (Uri) PHOTO_URI_KEY.get(getArguments());
                ChatFragment chatFragment = (ChatFragment) lastFragment;
                chatFragment.sendPhoto(uri);
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.send_photo_now);
            builder.setPositiveButton(R.string.yes, this);
            builder.setNegativeButton(R.string.no, null);
            return builder.create();
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            sendButton.performClick();
            hideKeyboard();
            exitAudioMode();
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the clear item is handled here. It deletes the chat on the server and resets the
        // adapter once the server confirms.
        if (id != R.id.clear) {
            // Call super for the unhandled item.
            return super.onOptionsItemSelected(item);
        }
        BaseActivity activity = (BaseActivity) getActivity();
        activity.api.deleteChatContact(contact.getId(), new ActivityCallback(activity) {
            @Override
            protected void onSuccess(Request request, Response response) {
                // reloaded once the server has cleared the chat
                messageAdapter.reset();
            }
        });
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The recorder is released on every pause; onResume prepares it again when record
        // permission is held.
        audioRecorder.releaseRecorder();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Check if we have a result.
        boolean hasResult = grantResults.length > 0;
        // Check if the result has been granted.
        boolean isGranted = hasResult && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        // If we are granted, we can continue the flow.
        if (isGranted) {
            // Code 124 takes a photo once camera access is granted. Code 123 posts to a Handler,
            // so the audio panel opens after the permission callback has returned.
            if (requestCode == 124) {
                App.getPhotoChooser().takePhoto(this);
            } else if (requestCode == 123) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        /*
                         *  Open the audio menu.
                         */
                        showMenu(View.INVISIBLE, View.INVISIBLE, View.VISIBLE);
                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        int messageCount = contact.getNewMessagesCount();
        if (messageCount > 0) {
            App.getInstance().getSession().subtractUnreadMessages(messageCount);
            contact.resetNewMessagesCount();
        }
        ContactStore profileCache = App.getInstance().getAppState();
        // A new adapter is built on first resume, when the cache is stale (as after newInstance),
        // or when it needs a refresh; any old adapter is released first. Check cost is computed
        // before the adapter is made because getCheckLabel reads it.
        if (profileCache.isStale() || profileCache.needsRefresh() || messageAdapter == null) {
            if (messageAdapter != null) {
                this.messageAdapter.release();
            }
            checkReadCount = findCheckReadCount();
            if (App.getInstance().getSession().getUser().isPremium()) {
                checkReadCount = 0;
            }
            messageAdapter = new ChatAdapter(this, contact, getCheckLabel());
            String noMessages = getResources().getString(R.string.no_messages, contact.getName());
            messageAdapter.attach(this.messageList, null, new ArrayList<>());
            messageAdapter.setEmptyText(noMessages);
            profileCache.setStale(false);
        } else {
            messageAdapter.notifyDataSetChanged();
        }
        // Enable audio only when the record permission is already granted.
        if (ResourceUtils.hasPermission(getContext(), "android.permission.RECORD_AUDIO")) {
            audioRecorder.prepareRecorder();
        }
        // Each resume ends with the balance refreshed and the attachment menu closed.
        updatePointsView();
        hideMenu();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key onCreateView reads back from.
        Bundle photoChooserState = new Bundle();
        App.getPhotoChooser().saveState(photoChooserState);
        outState.putBundle("photoChooser", photoChooserState);
    }

    /**
     * Adds the message to the adapter at once and clears the input. consumePendingPosition is read
     * after clearing, and reading it resets the stored paste point for the next send.
     */
    public void sendText(String text) {
        ChatMessage msg = new ChatMessage(text);
        messageAdapter.addNewMessage(msg);
        this.messageInput.setText("");
        int pointCost = messageInput.consumePendingPosition();
        sendMessageWithCost(msg, pointCost);
    }

    /**
     * A null Uri still adds a message, just without an image. When the file cannot be read a
     * snackbar is shown and the placeholder stays in the list.
     */
    public void sendPhoto(Uri uri) {
        ChatMessage msg = new ChatMessage("");
        if (uri != null) {
            msg.setImage(new Image(uri));
        }
        messageAdapter.addNewMessage(msg);
        BaseActivity activity = (BaseActivity) getActivity();
        try {
            activity.api.attachPhoto(contact.getId(),
                    uri, App.getInstance().getContentResolver(), msg, new ChatResponseCallback(activity, messageAdapter));
        } catch (UnreadableFileException e) {
            AppUtils.showSnackbarResId(activity, R.string.cant_send_photo);
        }
    }

    /**
     * The value from getStartTime is treated as a length in milliseconds. At 1500 or less only a
     * short-audio notice is shown and nothing is sent. Above maxAudioDuration the confirm dialog
     * uses the max-duration text, e.g. 61000 against 60000.
     */
    public void onAudioRecordFinished() {
        long duration = audioRecorder.getStartTime();
        if (duration <= 1500) {
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.short_audio_title);
            builder.setMessage(R.string.short_audio_msg);
            builder.setNeutralButton(android.R.string.ok, null);
            builder.show();
        } else {
            hideMenu();
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.send_audio_title);
            if (duration > maxAudioDuration) {
                builder.setMessage(R.string.send_max_duration_audio_msg);
            } else {
                builder.setMessage(R.string.send_audio_msg);
            }
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendAudio(audioRecorder.getLastRecordingPath());
                }
            });
            builder.setNegativeButton(R.string.no, null);
            builder.show();
        }
    }

    /**
     * Hiding the keyboard also leaves audio mode and shows the activity content.
     */
    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
        exitAudioMode();
    }

    /**
     * Marks the adapter's last message as read; it does nothing before the first onResume has
     * built an adapter.
     */
    protected void refreshMessages() {
        if (messageAdapter != null) {
            messageAdapter.markLastMessageRead();
        }
    }

    /**
     * Message input that records touch positions and reports focus changes to the fragment.
     * setShowHideListener must run before any touch or back key reaches it, since both handlers
     * call chatFragment without a null check.
     */
    public static class SKNotifyEditText extends EditText {

        private float lastX;
        private float lastY;
        private float pendingX;
        private float pendingY;
        private ChatFragment chatFragment;

        public SKNotifyEditText(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public int consumePendingPosition() {
            // Packs the stored paste point into one int. Example: pendingX 12.5 and pendingY 30
            // give 125030. It returns 0 when nothing was pasted since the last read.
            int value = (int) (pendingX * 10000 + pendingY);
            pendingX = 0;
            pendingY = 0;
            return value;
        }

        @Override
        public boolean onKeyPreIme(int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                chatFragment.exitAudioMode();
            }
            return super.onKeyPreIme(keyCode, event);
        }

        @Override
        public boolean onTextContextMenuItem(int id) {
            boolean retVal = super.onTextContextMenuItem(id);
            // Only a paste copies the last touch point into the pending pair; other text menu
            // actions leave it as it was.
            if (id == android.R.id.paste) {
                pendingX = lastX;
                pendingY = lastY;
            }
            return retVal;

        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            lastX = event.getX();
            lastY = event.getY();
            // Only the initial press enters audio mode; moves and releases just update the stored
            // coordinates.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                chatFragment.enterAudioMode();
            }
            return super.onTouchEvent(event);
        }

        public void setShowHideListener(ChatFragment chatFragment) {
            this.chatFragment = chatFragment;
        }

        public SKNotifyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }
    }
}
