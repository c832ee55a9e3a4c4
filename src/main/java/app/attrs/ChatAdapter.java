/*
 * Binds the messages of one conversation to recycled ChatMessageItem rows, and shows the read and
 * unread status labels on at most one row each. The fragment is the click listener for the message
 * box, check-read and resend views, and each view's tag carries the message. Gift buttons open the
 * fragment's gift dialog. Messages are only appended at the end. The methods that act on the last
 * message change it in place and call notifyDataSetChanged, so getView rebinds the status labels.
 */
package app.attrs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import api.model.ChatMessage;
import api.model.UserProfile;
import app.response.CheckStatusResponse;
import app.response.GiftItem;

import com.zennerel.dating.App;
import com.zennerel.dating.AppUtils;
import com.zennerel.dating.ChatFragment;
import com.zennerel.dating.ChatMessageItem;
import com.zennerel.dating.R;

import adapters.ArrayAdapterBase;

import java.util.Date;
import java.util.List;

/**
 * List adapter for one conversation. readRowIndex and unreadRowIndex hold a row as its distance
 * from the end of the list (getCount() - position). A value of -1 means no such row has been bound
 * since the last reset.
 */
public class ChatAdapter extends ArrayAdapterBase {
    private int readRowIndex = -1;
    private int unreadRowIndex = -1;
    private ChatFragment chatFragment;
    private final UserProfile contact;
    /**
     * Text for the check-read button. getView shows the button only on the last row, for an
     * outgoing message that has no checked, read or unread state.
     */
    private String checkReadLabel;

    private View.OnClickListener profileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppUtils.openProfile(chatFragment.getActivity(), contact);
        }
    };

    /**
     * The tag is the message's proposal, set in getView. A tag that is not a GiftItem.GiftOption,
     * null included, makes the click do nothing.
     */
    private View.OnClickListener giftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof GiftItem.GiftOption) {
                chatFragment.showGiftDialog((GiftItem.GiftOption) tag);
            }
        }
    };

    public ChatAdapter(ChatFragment chatFragment, UserProfile contact, String checkReadLabel) {
        super(chatFragment);
        this.chatFragment = chatFragment;
        this.contact = contact;
        this.checkReadLabel = checkReadLabel;
    }

    @Override
    public void reset() {
        // Both indices are cleared along with the list, so the first read row and the first unread
        // row bound afterwards claim their labels again.
        readRowIndex = -1;
        unreadRowIndex = -1;
        super.reset();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMessage msg = (ChatMessage) getItem(position);

        ChatMessageItem view;

        // Rows are recycled, so findViews and setContact run only for newly inflated rows.
        // Everything below is rebound on every call.
        if (convertView instanceof ChatMessageItem) {
            view = (ChatMessageItem) convertView;
        } else {
            view = (ChatMessageItem) inflater.inflate(R.layout.chat_message_item, parent, false);
            view.findViews();
            view.setContact(contact);
        }

        view.bindMessage(msg, position);

        View messageBox = view.getMessageGroup();
        messageBox.setTag(msg);
        // Message box, check-read button and resend button all go to the fragment. The tags set
        // here are what tell it which message was clicked.
        messageBox.setOnClickListener(chatFragment);
        Button checkReadButton = view.getCheckReadButton();
        checkReadButton.setOnClickListener(chatFragment);
        TextView checkReadStatus = view.getCheckReadStatus();
        View sendGiftButton = view.getSendGiftButton();
        sendGiftButton.setTag(msg.getProposal());
        sendGiftButton.setOnClickListener(giftClickListener);
        //重新发送的按钮
        View resendButton = view.getResendButton();
        resendButton.setTag(msg);
        resendButton.setOnClickListener(chatFragment);

        // A recycled row may have been registered for an earlier text message, so a non-text
        // message must unregister it. Otherwise the context menu would linger on that row.
        if (msg.isText()) {
            chatFragment.registerForContextMenu(messageBox);
        } else {
            chatFragment.unregisterForContextMenu(messageBox);
        }

        // Incoming, gift, gift-proposal, wish and unpaid messages never show a status or the
        // check-read button.
        if (msg.isIncome() || msg.isGift() || msg.isProposeGift() ||
                msg.isWishEat() || msg.isWishMusic() || msg.isWishMovie() ||
                msg.isWishDrink() || msg.isWishWalk() || msg.isNotPaid()) {
            checkReadStatus.setVisibility(View.GONE);
            checkReadButton.setVisibility(View.GONE);
        } else if (msg.isChecked()) {
            // markLastMessageFailed sets this checked state, so the row shows the R.string.sending
            // text.
            checkReadStatus.setText(R.string.sending);
            checkReadStatus.setVisibility(View.VISIBLE);
            checkReadButton.setVisibility(View.GONE);
        }
        else if (msg.isRead()) {
            // The read label goes on the first read row bound after a reset, on the row that held
            // it before, or on the last row. Example with 10 items: binding position 9 sets
            // readRowIndex to 1. A read row at position 7 then matches neither test and stays
            // blank. After insertMessage the count is 11 and readRowIndex is 2, so 11 - 2 still
            // points at position 9.
            if (readRowIndex == -1 || position == getCount() - readRowIndex || position == getCount() - 1) {
                readRowIndex = getCount() - position;
                if (msg.getReadDate() != null)
                    checkReadStatus.setText(checkReadButton.getResources().getString(R.string.message_read_format, msg.getReadDate()));
                else
                    checkReadStatus.setText(R.string.message_read);
                checkReadStatus.setVisibility(View.VISIBLE);
                checkReadButton.setVisibility(View.GONE);
            } else {
                checkReadStatus.setVisibility(View.GONE);
                checkReadButton.setVisibility(View.GONE);
            }
        } else if (msg.isUnread()) {
            // Works like the read label but with no last-row case. Example: 10 items, unread row
            // at 9, so unreadRowIndex is 1. After an append the count is 11 and 11 - 1 is position
            // 10, the new last row.
            if (unreadRowIndex == -1 || position == getCount() - unreadRowIndex) {
                unreadRowIndex = getCount() - position;
                checkReadStatus.setText(R.string.message_unread);
                checkReadStatus.setVisibility(View.VISIBLE);
                checkReadButton.setVisibility(View.GONE);
            } else {
                checkReadStatus.setVisibility(View.GONE);
                checkReadButton.setVisibility(View.GONE);
            }
        } else if (position == getCount() - 1) {
            checkReadButton.setText(checkReadLabel);
            checkReadStatus.setVisibility(View.GONE);
            checkReadButton.setVisibility(View.VISIBLE);
        } else {
            checkReadStatus.setVisibility(View.GONE);
            checkReadButton.setVisibility(View.GONE);
        }

        return view;
    }

    public void insertMessage(ChatMessage message) {
        // unreadRowIndex is not adjusted here.
        if (readRowIndex != -1)
            ++readRowIndex;
        insertAt(getCount(), message);
    }

    public boolean addNewMessage(ChatMessage message) {
        // Compares only with the current last message by id. An id equal to an earlier message is
        // still appended. Returns true when the message was added.
        if (getCount() == 0 || message.getId() != ((ChatMessage) getItem(getCount() - 1)).getId()) {
            insertMessage(message);
            return true;
        }
        return false;
    }

    public ChatFragment getChatFragment() {
        return chatFragment;
    }

    /** The text the list shows while the conversation has no messages. */
    public void setEmptyText(String text) {
        ((TextView) listLayout.getEmptyView()).setText(text);
    }

    /**
     * Does nothing on an empty list or when the last message is incoming. The read date comes from
     * the session's server clock.
     */
    public void markLastMessageRead() {
        int itemCount = getCount();
        if (itemCount > 0) {
            ChatMessage msg = (ChatMessage) getItem(itemCount - 1);
            if (!msg.isIncome()) {
                msg.markRead(true);
                SessionManager session = App.getInstance().getSessionState();
                msg.setReadDate(new Date(session.getServerTime()));
                notifyDataSetChanged();
            }
        }
    }

    public void removeLastMessage() {
        int itemCount = getCount();
        if (itemCount > 0) {
            removeAt(itemCount - 1);
        }
    }

    public void scrollToBottom() {
        ListView listView = listLayout.getListView();
        // Selects the last row so the ListView scrolls to it.
        listView.setSelection(super.getCount() - 1);
    }

    /**
     * Marks the last outgoing message as checked, which makes getView show the sending text on its
     * row.
     */
    public void markLastMessageFailed() {
        ChatMessage msg = (ChatMessage) getItem(getCount() - 1);
        if (!msg.isIncome()) {
            msg.markAsChecked();
            notifyDataSetChanged();
        }
    }

    /**
     * Restamps the last outgoing message with the server-clock time. Does nothing when the list is
     * empty, the item is null or there is no session.
     */
    public void setLastMessageTime() {
        int itemCount = getCount();
        if (itemCount > 0) {
            ChatMessage msg = (ChatMessage) getItem(getCount() - 1);
            if (msg != null && !msg.isIncome()) {
                SessionManager session = App.getInstance().getSessionState();
                if (session != null) {
                    msg.setDate(new Date(session.getServerTime()));
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Only the last message is matched against the statuses. Entries for other ids are ignored.
     * The raw list is cast, so each element must be a CheckStatusResponse.MessageReadStatus or the
     * loop throws ClassCastException.
     */
    public void updateMessageStatuses(List statuses) {
        ChatMessage msg = (ChatMessage) getItem(getCount() - 1);
        for (CheckStatusResponse.MessageReadStatus status : (List<CheckStatusResponse.MessageReadStatus>) statuses) {
            if (status.getMessageId() == msg.getId()) {
                msg.markRead(status.getRead());
                msg.setReadDate(status.getReadDate());
                notifyDataSetChanged();
            }
        }
    }
}
