/*
 * Shows one forum module's conversations as a paged list and reports the tapped one to the host
 * activity. onCreate stores the application context, and onActivityCreated builds the list with a
 * spacer header and a loading footer, then starts a ConversationLoadTask unless one already
 * exists. Each task fetches page pageIndex + 1 off the UI thread and then appends the rows to
 * ConversationAdapter. It advances pageIndex and drops the footer once a short page arrives.
 * Scrolling to the end, the refresh menu item and a result from the new-conversation screen each
 * start another task. The refresh and new-conversation paths first reset pageIndex and hasMore.
 */
package com.wellaren.fragment.forum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.wellaren.activity.forum.ForumNewConversationActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.context.ApplicationContext;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.hollywood.gossip.y.news212411.R;

import lib.common.api.ForumApi;
import lib.common.helper.BackgroundTask;
import android.os.AsyncTask.Status;
import lib.common.helper.MenuIconTinter;
import lib.common.data.forum.Conversation;
import lib.common.data.forum.ConversationList;
import lib.common.data.forum.ForumModule;
import lib.common.util.ColorTools;
import lib.common.util.DateHelper;
import lib.common.util.DisplayUtils;
import lib.common.util.ErrorReporter;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class ForumConversationBoxFragment extends Fragment {

	public ApplicationContext appContext;
	/**
	 * Read from the "ARG_MODULE_ID" argument, then passed on to the sign-in and new-conversation
	 * screens and to the selection listener.
	 */
	public long moduleId;
	public ForumModule forumModule;
	public ListView listView;
	public ConversationAdapter adapter;
	public TextView emptyView;
	public OnConversationSelectedListener listener;
	public View footerView;
	/**
	 * Index of the last page loaded successfully; -1 means none, so the next request asks for page
	 * 0.
	 */
	public int pageIndex = -1;
	/**
	 * Requested page length; a page shorter than this is taken as the last one.
	 */
	public int pageSize = 20;
	/**
	 * Cleared when a short page arrives; while false, scrolling no longer starts loads.
	 */
	public boolean hasMore = true;
	public boolean loading = false;
	/**
	 * Latest load task; the scroll and refresh paths start a new one only when this is null or
	 * FINISHED, so their requests do not overlap.
	 */
	public ConversationLoadTask loadTask;

	/**
	 * Implemented by the host activity, which receives the module id and the id of the tapped
	 * conversation.
	 */
	public interface OnConversationSelectedListener {
		public void onConversationSelected(Long moduleId, String conversationId);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			// A host without the interface fails here with a message naming the activity, instead
			// of failing later on the first tap.
			listener = (OnConversationSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnConversationSelectedListener");
		}
	}

	/**
	 * Resolves the theme's action bar size in pixels, returning -1 when the attribute yields no
	 * dimension.
	 */
	public int getActionBarHeight() {
		// Calculate ActionBar height
		TypedValue tv = new TypedValue();
		int[] attrs = {com.just.agentweb.R.attr.actionBarSize};
		TypedArray typedArray = getActivity().obtainStyledAttributes(tv.data, attrs);
		int actionBarHeight = typedArray.getDimensionPixelSize(0, -1);
		typedArray.recycle();
		return actionBarHeight;
	}

	/**
	 * Waits until the fade-out finishes before setting the bar GONE, so the animation stays
	 * visible until then.
	 */
	public class ProgressHideListener implements Animation.AnimationListener {
		public ProgressBar progressBar;

		public ProgressHideListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	/**
	 * Does nothing when the view is already gone, which happens when a task finishes after the
	 * view was destroyed.
	 */
	public final void hideProgress() {
		try {
			if (getView() != null) {
				ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
				Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
				fadeOut.setAnimationListener(new ProgressHideListener(progress));
				progress.startAnimation(fadeOut);
			}

		} catch (Exception ex) {
			ErrorReporter.logException(ex);
		}
	}

	/**
	 * There is no view check here, so calling this without a view ends in the catch and is only
	 * logged.
	 */
	public final void showProgress() {
		try {

			ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
			progress.setVisibility(View.VISIBLE);

		} catch (Exception ex) {
			ErrorReporter.logException(ex);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		final View view = getView();
		try {
			AppCompatActivity activity = (AppCompatActivity) getActivity();
			ActionBar actionBar = activity.getSupportActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);

			// The module must have been put in the arguments by whoever created this fragment;
			// forumManager resolves it to the module used for the login check.
			moduleId = getArguments().getLong("ARG_MODULE_ID");
			forumModule = appContext.forumManager.getForumModule(moduleId);

			emptyView =  (TextView) view.findViewById(R.id.empty);
			emptyView.setVisibility(View.GONE);
			if (appContext.themeManager.isDarkTheme()) {
				emptyView.setTextColor(getResources().getColor(R.color.main_text_dark));
			} else {
				emptyView.setTextColor(getResources().getColor(R.color.main_text_light));
			}
			
			listView = (ListView) view.findViewById(R.id.list);
			listView.setVisibility(View.GONE);

			// Header view keeps the list content below the action bar
			View header = new View(getActivity());
			// Height is the action bar size plus 2 dp, so the first row starts just below an
			// overlaid bar.
			header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getActionBarHeight() + DisplayUtils.dpToPx(appContext, 2.0F)));
			header.setMinimumHeight(getActionBarHeight());
			header.setClickable(true);
			// Added as not selectable, so it takes adapter position 0 and every real row is
			// shifted by one; openConversation relies on this.
			listView.addHeaderView(header, null, false);
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					openConversation(position);
				}

			});

			listView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					if (hasMore) {
						// True when the last visible row is the last row, i.e. the footer is on
						// screen; e.g. first 15 + 6 visible = 21 total triggers a load.
						if (visibleItemCount > 0 && totalItemCount > 0
								&& firstVisibleItem + visibleItemCount == totalItemCount) {
							if (!loading) {
								// A task that is still running blocks the load, as does a null
								// task; only a finished one is replaced.
								if(loadTask != null && loadTask.getStatus() == Status.FINISHED) {
									loadTask = new ConversationLoadTask();
									loadTask.execute();
								}
							}
						}
					}
				}

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}
			});

			if (hasMore) {
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				// Inflated against the list so its layout params fit, but not attached until
				// addFooterView.
				footerView = inflater.inflate(R.layout.footer_loading, listView, false);
				listView.addFooterView(footerView, null, false);
			}

			// An existing task means this fragment instance already loaded data, so the adapter is
			// reattached instead of reloading; a task still running attaches the adapter itself in
			// onPostExecute.
			if (loadTask != null) {
				// Check if prev data task has finished load task
				if (loadTask.getStatus() == Status.FINISHED) {
					// Check if adapter exist
					if (adapter != null) {
						if (adapter.getCount() > 0) {
							listView.setAdapter(adapter);
							listView.setVisibility(View.VISIBLE);
							emptyView.setVisibility(View.GONE);
						} else {
							listView.setAdapter(adapter);
							listView.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);
						}
					} else {
						// if no adapter exist
						listView.setAdapter(adapter);
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				}
			} else {
				// First creation: request page 0.
				loadTask = new ConversationLoadTask();
				loadTask.execute();
			}

		} catch (Exception e) {
			ErrorReporter.logException(e);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 8 is the request code used when opening the new conversation screen; RESULT_FIRST_USER
		// triggers a reload from page 0.
		if (requestCode == 8 && resultCode == Activity.RESULT_FIRST_USER) {
			// Reload conversations
			if (adapter != null) {
				adapter.clear();
				adapter.notifyDataSetChanged();
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
			}
			// With pageIndex back at -1 the next task asks for page 0, and hasMore re-enables
			// scroll paging.
			pageIndex = -1;
			hasMore = true;
			// The footer was removed once the last page was seen, so it is re-added; the count
			// check avoids adding it twice.
			if (listView.getFooterViewsCount() == 0) listView.addFooterView(footerView, null, false);
			loadTask = new ConversationLoadTask();
			loadTask.execute();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// Set here because onActivityCreated and the load task read it.
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.forum_conversationbox_option_menu, menu);

		try {
			MenuItem refreshMenuItem = menu.findItem(R.id.menu_refresh);
			MenuItem newConversationMenuItem = menu.findItem(R.id.menu_new_conversation);
			
			// Icon tint is chosen from the theme's action bar colour: white when the bar calls for
			// white content, grey600 otherwise.
			if(ColorTools.getContrastColor(appContext.themeManager.getThemeConfig().ActionBarBgColor) == Color.WHITE) {
				refreshMenuItem.setIcon(R.drawable.refresh);
				MenuIconTinter.tint(appContext, refreshMenuItem, com.just.agentweb.R.color.white);
				
				newConversationMenuItem.setIcon(R.drawable.pencil_outline);
				MenuIconTinter.tint(appContext, newConversationMenuItem, com.just.agentweb.R.color.white);
			} else {
				refreshMenuItem.setIcon(R.drawable.refresh);
				MenuIconTinter.tint(appContext, refreshMenuItem, R.color.grey600);
			
				newConversationMenuItem.setIcon(R.drawable.pencil_outline);
				MenuIconTinter.tint(appContext, newConversationMenuItem, R.color.grey600);
			}

		} catch (Exception ex) {
			ErrorReporter.logException(ex);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment

		return inflater.inflate(R.layout.forum_conversation_box, null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {

		case R.id.menu_new_conversation: {

			// A signed-out user is sent to sign in first; only a signed-in user opens the compose
			// screen with request code 8.
			if (forumModule.isLoggedIn() == false) {
				Intent newIntent = new Intent(appContext, ForumSignInActivity.class);
				newIntent.putExtra("ARG_MODULE_ID", moduleId);
				appContext.startActivity(newIntent);
			} else {
				// Show NewConversation activity
				Intent newIntent = new Intent(appContext, ForumNewConversationActivity.class);
				newIntent.putExtra("ARG_MODULE_ID", moduleId);
				getActivity().startActivityForResult(newIntent, 8);
			}

			break;
		}
		case R.id.menu_refresh: {

			// Refresh is ignored while a load is still running.
			if (loadTask == null || loadTask.getStatus() == Status.FINISHED) {
				// Reload conversations
				if (adapter != null) {
					adapter.clear();
					adapter.notifyDataSetChanged();
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.GONE);
				}
				pageIndex = -1;
				hasMore = true;
				if (listView.getFooterViewsCount() == 0) listView.addFooterView(footerView, null, false);
				loadTask = new ConversationLoadTask();
				loadTask.execute();
			}

			break;
		}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
		// Re-enabled every time the menu is prepared, so refresh never stays greyed out.
		refreshItem.setEnabled(true);

		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Makes sure the options menu items are shown whenever the fragment resumes.
		setMenuVisibility(true);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	public final void openConversation(int position) {
		// Position is offset by the list header view
		Conversation conversation = adapter.getItem(position - 1);
		appContext.forumSession.selectedConversation = conversation;
		listener.onConversationSelected(moduleId, conversation.conversationId);
	}

	/**
	 * Row child views are looked up once and kept in the row's tag, so recycled rows skip
	 * findViewById.
	 */
	public class ViewHolder {
		public TextView titleView;
		public TextView authorView;
		public SimpleDraweeView iconView;
		public TextView shortContentView;
		public TextView timeView;
	}

	/**
	 * Rows are inflated from layoutResId, the dark or light card chosen by the load task, and
	 * bound from conversations.
	 */
	public class ConversationAdapter extends ArrayAdapter<Conversation> {

		public ApplicationContext appContext;
		public List<Conversation> conversations;
		public LayoutInflater inflater;
		public int layoutResId;

		public ConversationAdapter(Context context, int textViewResourceId, List<Conversation> objects, int layoutResId) {
			super(context, textViewResourceId, objects);

			this.appContext = (ApplicationContext) context.getApplicationContext();
			// ArrayAdapter keeps the given list as its backing store, so items appended through
			// addAll are also seen through this field.
			this.conversations = objects;
			this.layoutResId = layoutResId;
			inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				ViewHolder viewHolder;
				if (convertView == null) {
					convertView = inflater.inflate(layoutResId, null, false);
					viewHolder = new ViewHolder();
					viewHolder.authorView = (TextView) convertView.findViewById(R.id.conversationauthor);
					viewHolder.timeView = (TextView) convertView.findViewById(R.id.conversationtime);
					viewHolder.titleView = (TextView) convertView.findViewById(R.id.conversationtitle);
					viewHolder.shortContentView = (TextView) convertView.findViewById(R.id.shortcontent);
					viewHolder.iconView = (SimpleDraweeView) convertView.findViewById(R.id.usericon);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

				// userInfo maps author names to per-user maps that may carry "icon_url" and
				// "username".
				Conversation conversation = conversations.get(position);
				String displayName = null;
				// See if we find the author in userInfo
				if (conversation.userInfo != null) {
					String iconUrl = null;
					if (conversation.userInfo.containsKey(conversation.authorName)) {
						HashMap<String, Object> user = (HashMap<String, Object>) conversation.userInfo.get(conversation.authorName);
						if (user.containsKey("icon_url")) {
							iconUrl = (String) user.get("icon_url");
						}
						if (user.containsKey("username")) {
							// The username arrives as bytes and is decoded with the platform
							// default charset; without it the raw authorName is shown.
							displayName = new String((byte[]) user.get("username"));
						}
					}
					if (iconUrl != null && iconUrl.length() > 0) {
						Uri uri = Uri.parse(iconUrl);
						// Passing the old controller lets Fresco reuse it when the row is
						// recycled.
						DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).setOldController(viewHolder.iconView.getController()).build();
						viewHolder.iconView.setController(controller);
					} else {
						if(appContext.themeManager.isDarkTheme()) {
							// An absent or empty icon URL falls back to the default avatar for the
							// current theme.
							viewHolder.iconView.setImageResource(R.drawable.default_avatar_dark);					
						} else {
							viewHolder.iconView.setImageResource(R.drawable.default_avatar_light);	
						}

					}
				} else {
					// Without userInfo a recycled row gets the default avatar too, not the previous author's.
					viewHolder.iconView.setImageResource(appContext.themeManager.isDarkTheme() ? R.drawable.default_avatar_dark : R.drawable.default_avatar_light);
				}

				if (displayName == null) {
					displayName = conversation.authorName;
				}

				viewHolder.authorView.setText(displayName);
				if (conversation.date != null) {
					Date time = conversation.date;
					viewHolder.timeView.setVisibility(View.VISIBLE);
					// Conversations from today show only the time, older ones show the date.
					if(DateHelper.isSameDay(time, new Date())) {
						viewHolder.timeView.setText(DateHelper.formatTime(appContext, time, TimeZone.getDefault()));
					} else {
						viewHolder.timeView.setText(DateHelper.formatDate(appContext,  time, TimeZone.getDefault()));
					}
				} else {
					// A recycled row is cleared instead of keeping the previous row's time.
					viewHolder.timeView.setVisibility(View.VISIBLE);
					viewHolder.timeView.setText("");
				}

				if (appContext.themeManager.isDarkTheme()) {
					viewHolder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
					viewHolder.timeView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
					viewHolder.authorView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
					viewHolder.shortContentView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
				} else {
					viewHolder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
					viewHolder.timeView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
					viewHolder.authorView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
					viewHolder.shortContentView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
				}

				// An empty title hides the view so the row does not reserve a blank line.
				if (conversation.title != null && conversation.title.length() > 0) {
					viewHolder.titleView.setVisibility(View.VISIBLE);
					viewHolder.titleView.setText(conversation.title);
				} else {
					viewHolder.titleView.setVisibility(View.GONE);
				}

			} catch (Exception ex) {
				ErrorReporter.logException(ex);
			}
			return convertView;
		}
	}

	/**
	 * Fetches one page per instance: onPreExecute hides the empty text and shows progress,
	 * doInBackground calls forumManager, and onPostExecute merges the rows into the adapter or
	 * reports the error.
	 */
	public class ConversationLoadTask extends BackgroundTask<Void, Void, ForumApi.ApiResponse<ConversationList>> {

		@Override
		public void onPreExecute() {

			emptyView.setVisibility(View.GONE);
			// Show the progress bar while loading
			showProgress();

		}

		@Override
		public ForumApi.ApiResponse<ConversationList> doInBackground(Void... params) {
			try {
				// pageIndex only moves forward on success, so a failed page is requested again
				// next time.
				int pageToLoad = pageIndex + 1;
				return appContext.forumManager.getConversations(moduleId, pageToLoad, pageSize);

			} catch (Exception ex) {
				ErrorReporter.logException(ex);
				// A null result makes onPostExecute take the error branch.
				return null;
			}

		}

		@Override
		public void onPostExecute(ForumApi.ApiResponse<ConversationList> result) {
			// A fragment that is no longer added has no views to update, so the result is dropped.
			if (!isAdded()) {
				return;
			}

			// Check if result is ok
			if (result != null && result.success && result.data != null && result.data.conversations != null && result.data.conversations.size() >= 0) {

				// pageIndex Increament for next one
				pageIndex++;

				// The first successful page creates the adapter over its own list; later pages are
				// appended to it.
				if (adapter == null) {

					// Create new ConversationAdapter
					if (appContext.themeManager.isDarkTheme()) {
						adapter = new ConversationAdapter(appContext, R.layout.forum_conversation_box, result.data.conversations, R.layout.forum_conversation_box_card_dark);
					} else {
						adapter = new ConversationAdapter(appContext, R.layout.forum_conversation_box, result.data.conversations, R.layout.forum_conversation_box_card_light);
					}

					listView.setAdapter(adapter);
				} else {
					// Add to prev dataAdapter
					adapter.addAll(result.data.conversations);
					// Covers an adapter kept from earlier loads while the list view was rebuilt.
					if (listView.getAdapter() == null) {
						listView.setAdapter(adapter);
					}
				}

				// If result size is small than it disable more loading
				if (result.data.conversations.size() < pageSize) {
					// E.g. with pageSize 20, a page of 13 ends paging; a full page of 20 keeps it
					// on, and an empty page after it then ends it.
					hasMore = false;
				}

				if (hasMore == false) {
					// Without the footer the last row is real content, so the end-of-list check in
					// onScroll stays tied to loadable pages.
					listView.removeFooterView(footerView);
				}

				// Check if data empty then show emptyView
				if (adapter != null && adapter.getCount() != 0) {
					listView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				} else {
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}

				// Keep Scroll Position to top and keep scroll bar below header
				if (pageIndex == 0) {
					// Only after page 0, so appending later pages does not jump the list back up.
					listView.setSelectionAfterHeaderView();
				}

				// Set state to load more
				loading = false;

				hideProgress();

			} else {
				// A failed page hides the whole list, including pages already loaded, and shows
				// the empty view.
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				String errorMessage;
				if (result != null && result.message != null && result.message.length() > 0) {
					errorMessage = result.message;
				} else {
					// Used when the response is missing or carries no message.
					errorMessage = getString(R.string.standard_error_message);
				}
				Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
			}

			hideProgress();
		}

		@Override
		public void onProgressUpdate(Void... values) {

		}

	}
}
