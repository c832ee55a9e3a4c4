package com.zennerel.dating;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import androidx.appcompat.view.ActionMode;

import com.zennerel.dating.list.LoadingListLayout;

import adapters.ArrayAdapterBase;
import adapters.SimpleListAdapter;
import api.Request;
import api.Response;
import api.model.PollEvent;
import api.model.UserProfile;
import app.attrs.ActionClickListener;
import app.response.ContactsResponse;
import args.BooleanArgument;
import util.ViewFinder;

import java.util.ArrayList;

/**
 * Lists the user's chat contacts in a paged list and keeps them in step with incoming message
 * notifications. onResume either refreshes the existing adapter or rebuilds it from an empty list
 * when the app state or the intent asks for a refresh. Pages of 20 contacts are then loaded
 * through onLoadMore. A long press checks a row and opens a contextual action mode that can delete
 * or block and unblock that contact. A plain tap opens the chat with that user and ends any action
 * mode.
 */
public class ChatsListActivity extends BaseActivity implements ArrayAdapterBase.AdapterHost {
	protected static final BooleanArgument REFRESH_KEY = new BooleanArgument("refresh");

	public static void start(Context context) {
		// Marks the app state as needing a refresh, so the next onResume builds a fresh adapter
		// instead of reusing the old list.
		App.getInstance().getAppState().setNeedsRefresh(true);

		BaseActivity.startActivityClass(context, ChatsListActivity.class);
	}

	@Override
	protected void handleNotification(PollEvent poll) {
		final int unread = poll.getUnreadCount();
		boolean found = false;
		long contact = poll.getContactId();
		for (int i = 0; i < adapter.getCount(); i++) {
			UserProfile profile = (UserProfile)adapter.getItem(i);
			if (profile.getUserId() == contact) {
				profile.setNewMessagesCount(poll.getContactUnreadCount());
				adapter.notifyDataSetChanged();
				found = true;
				break;
			}
		}

		if (!found) {
			adapter.insertAt(0, poll.getUser());
			adapter.getListView().setSelection(0);
		}

		session.setUnreadMessageCount(unread);
		showMessageNotification(poll.getMessage(), poll.getUser());
	}

	private LoadingListLayout listLayout;
	private ArrayAdapterBase adapter;
	private ActionMode actionMode;

	@Override
	public void onLoadMore(ArrayAdapterBase adapter, int total) {
		// The page number is 1-based and derived from how many items are already loaded. With 40
		// loaded, 40 / 20 + 1 asks for page 3. If total is not a multiple of 20, integer division
		// repeats the partly loaded page.
		api.loadChatContacts(total / 20 + 1, 20, new ActivityCallback(this) {
			@Override
			public void onSuccess(Request request, Response response) {
				ContactsResponse contactsResponse = (ContactsResponse)response;
				ChatsListActivity.this.adapter.addPage(
						contactsResponse.getTotal(),
						contactsResponse.getItems()
				);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.chats_list_activity);
		listLayout = (LoadingListLayout) ViewFinder.fromActivity(this, R.id.list_group);

		Button emptyButton = (Button)ViewFinder.fromActivity(this, R.id.empty_btn);
		emptyButton.setOnClickListener(new ActionClickListener(busy) {
			@Override
			public void onGuardedClick(View view) {
				FlirtsActivity.start(ChatsListActivity.this, false);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.chats_menu, menu);

		return true;
	}

	@Override
	protected void onDestroy() {
		if (adapter != null) {
			// Releasing the adapter when the activity is destroyed matches the release done before
			// a rebuild in onResume.
			adapter.release();
		}
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);

		// Replacing the intent lets onResume read the refresh flag from the newest launch rather
		// than the first one.
		setIntent(newIntent);
	}

	@Override
	protected void onResume() {
		super.onResume();

		cancelNotifications();
		Intent intent = getIntent();

		// The current list is kept only when neither the app state nor the intent asks for a
		// refresh and an adapter already exists. On the first resume adapter is null, so a new
		// list is always built.
		if (!appState.needsRefresh() && !REFRESH_KEY.get(intent) && adapter != null) {
			adapter.notifyDataSetChanged();
			return;
		} else {
			if (adapter != null) {
				adapter.release();
			}

			adapter = new SimpleListAdapter(this, R.layout.chat_list_item);
			// The new list starts empty; addPage in onLoadMore fills it page by page.
			adapter.attach(listLayout, null, new ArrayList<>());

			adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					UserProfile profile = (UserProfile)parent.getAdapter().getItem(position);
					adapter.notifyDataSetChanged();
					UserActivity.startWithUser(ChatsListActivity.this, profile, UserActivity.Screen.CHAT);
					if (actionMode != null) {
						actionMode.finish();
					}
					// Clears the checked row left by a long press so it isn't still highlighted on
					// return.
					adapter.getListView().clearChoices();
				}
			});

			adapter.getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					adapter.getListView().setItemChecked(position, true);
					if (actionMode == null) {
						// The first long press opens the action mode. Later ones invalidate it so
						// onPrepareActionMode updates the block icon for the newly checked row.
						actionMode = startSupportActionMode(actionModeCallback);
					} else {
						actionMode.invalidate();
					}
					return true;
				}
			});
		}

		// Both refresh flags are cleared after every resume, so the next resume reuses this list
		// unless something sets a flag again.
		appState.setNeedsRefresh(false);
		REFRESH_KEY.put(intent, false);
	}

	private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Inflate a menu resource providing context menu items
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.chats_list_action_mode, menu);
			return true;
		}

		// Sets the block icon to match the checked contact's black list state
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			int position = adapter.getListView().getCheckedItemPosition();
			if (position < 0) {
				return false;
			}
			UserProfile profile = (UserProfile)adapter.getItem(position);
			if (profile == null) {
				return false;
			}
			for (int i = 0; i < menu.size(); i += 1) {
				MenuItem menuItem = menu.getItem(i);
				if (menuItem.getItemId() == R.id.block) {
					if (profile.isInBlackList()) {
						menuItem.setIcon(R.drawable.ng_unblock_chat_icon);
					} else {
						menuItem.setIcon(R.drawable.ng_block_chat_icon);
					}
					break;
				}
			}

			// Returns false even after changing an icon; the menu was still changed in place.
			return false;
		}

		// Called when the user selects a contextual menu item
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			int position = adapter.getListView().getCheckedItemPosition();
			if (position < 0) {
				return false;
			}
			UserProfile profile = (UserProfile)adapter.getItem(position);

			if (item.getItemId() == R.id.remove) {
				api.deleteChatContact(profile.getUserId(), new ActivityCallback(ChatsListActivity.this));
				// The row and its unread messages are removed locally right away, without waiting
				// for the delete request's result.
				adapter.removeAt(position);
				session.subtractUnreadMessages(profile.getNewMessagesCount());

				mode.finish();
				return true;
			}

			if (item.getItemId() == R.id.block) {
				if (profile.isInBlackList()) {
					api.unblockUser(profile.getUserId(), new ActivityCallback(ChatsListActivity.this));
				} else {
					api.blockUser(profile.getUserId(), new ActivityCallback(ChatsListActivity.this));
				}
				// The local black-list flag flips at once, so the next action mode shows the
				// opposite icon whatever the server replies.
				profile.toggleBlackList();

				mode.finish();

				return true;

			}
			return false;
		}

		// Called when the user exits the action mode
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			adapter.getListView().clearChoices();
			adapter.notifyDataSetChanged();

			// Clearing the field lets the next long press start a new action mode rather than
			// invalidating a finished one.
			actionMode = null;
		}
	};
}
