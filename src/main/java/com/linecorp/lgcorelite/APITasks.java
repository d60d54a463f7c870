package com.linecorp.lgcorelite;

import android.util.Log;

import com.linecorp.lgcorelite.enums.LGCoreLiteError;
import com.linecorp.lgcorelite.enums.LGCoreLiteErrorMsg;
import com.linecorp.lgcorelite.listener.LGCoreLiteSocialGraphListener;
import com.linecorp.lgcorelite.model.LGErrorResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.elvivan.android.sdk.LineSdkContext;
import jp.elvivan.android.sdk.api.ApiRequestFuture;
import jp.elvivan.android.sdk.api.FutureStatus;
import jp.elvivan.android.sdk.exception.LineSdkApiError;
import jp.elvivan.android.sdk.exception.LineSdkApiException;
import jp.elvivan.android.sdk.model.User;
import jp.elvivan.android.sdk.model.Users;

/**
 * Background tasks behind LGCoreLite.getMyNonGameFriends: two batch tasks page through all friends
 * and all friends who play the same channel, and the non-game task reports the friends who are not
 * among the game friends.
 */
final class APITasks {

	private static final String TAG = "APITasks";

	/** Entries asked for per page while a batch task walks a whole list. */
	private static final int DISPLAY_PER_PAGE = 100;

	/**
	 * Creates threads as needed and reuses idle ones. Tasks block on network pages, so none waits
	 * for a free thread.
	 */
	private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

	private APITasks() {
	}

	static ExecutorService getAPITaskExecutor() {
		return sExecutor;
	}

	/**
	 * Pages through a whole list, blocking on each page, so it runs off the UI thread. The
	 * listener, when given, gets the whole list or the mapped error.
	 */
	abstract static class FriendBatchTask implements Runnable {
		final LineSdkContext lineSdkContext;
		final LGCoreLiteSocialGraphListener listener;
		final List<User> users = new ArrayList<User>();
		/** The page that failed, or null when the whole list was read. */
		ApiRequestFuture<Users> failedPage;

		FriendBatchTask(LineSdkContext lineSdkContext, LGCoreLiteSocialGraphListener listener) {
			this.lineSdkContext = lineSdkContext;
			this.listener = listener;
		}

		abstract ApiRequestFuture<Users> request(int start, int display);

		abstract void report(int status, String statusMessage, Users users);

		/**
		 * With total 250: start 1 reads 100, start 101 reads 100, start 201 reads 50, and 250 >=
		 * 250 stops.
		 */
		@Override
		public void run() {
			// start is 1-based, as LGCoreLite requires of its callers.
			int start = 1;
			while (true) {
				ApiRequestFuture<Users> page = request(start, DISPLAY_PER_PAGE);
				// Blocks this thread until the page has finished.
				page.await();
				if (page.getStatus() != FutureStatus.SUCCESS) {
					failedPage = page;
					break;
				}
				Users result = page.getResponseObject();
				// A successful page is taken to carry a non-null userList.
				users.addAll(result.userList);
				start += result.count;
				// count == 0 ends the loop even when total says more remain, so an empty page
				// cannot cause an endless loop. total comes from the latest page.
				if (result.count == 0 || users.size() >= result.total) {
					break;
				}
			}
			// Without a listener, nothing is reported and mapError does not run, so an expired
			// token causes no logout here.
			if (listener != null) {
				LGErrorResponse error = mapError(lineSdkContext, failedPage);
				// After a failure the listener gets an empty list, not the pages read before it.
				report(error.code(), error.msg(), failedPage == null ? toUsers(users) : toUsers(new ArrayList<User>()));
			}
		}
	}

	static final class GetMyFriendBatchTask extends FriendBatchTask {
		GetMyFriendBatchTask(LineSdkContext lineSdkContext, LGCoreLiteSocialGraphListener listener) {
			super(lineSdkContext, listener);
		}

		@Override
		ApiRequestFuture<Users> request(int start, int display) {
			return lineSdkContext.getApiClient().getFriends(start, display, null);
		}

		@Override
		void report(int status, String statusMessage, Users users) {
			listener.onGetMyFriendsAsyncComplete(status, statusMessage, users);
		}
	}

	static final class GetMyGameFriendBatchTask extends FriendBatchTask {
		GetMyGameFriendBatchTask(LineSdkContext lineSdkContext, LGCoreLiteSocialGraphListener listener) {
			super(lineSdkContext, listener);
		}

		@Override
		ApiRequestFuture<Users> request(int start, int display) {
			return lineSdkContext.getApiClient().getSameChannelFriend(start, display, null);
		}

		@Override
		void report(int status, String statusMessage, Users users) {
			listener.onGetMyGameFriendsAsyncComplete(status, statusMessage, users);
		}
	}

	/**
	 * Reads both lists, then reports once the friends whose mid is not among the game friends.
	 */
	static final class GetNonGameFriendBatchTask implements Runnable {
		private final LineSdkContext lineSdkContext;
		private final GetMyFriendBatchTask friendTask;
		private final GetMyGameFriendBatchTask gameFriendTask;
		private final LGCoreLiteSocialGraphListener listener;

		GetNonGameFriendBatchTask(LineSdkContext lineSdkContext, GetMyFriendBatchTask friendTask,
				GetMyGameFriendBatchTask gameFriendTask, LGCoreLiteSocialGraphListener listener) {
			this.lineSdkContext = lineSdkContext;
			this.friendTask = friendTask;
			this.gameFriendTask = gameFriendTask;
			this.listener = listener;
		}

		@Override
		public void run() {
			// Both lists are read on this thread, one after the other. A sub-task that has its own
			// listener also reports to it.
			friendTask.run();
			// Game friends are read only if the friend list succeeded, so only one failure is ever
			// reported.
			if (friendTask.failedPage == null) {
				gameFriendTask.run();
			}
			// A friend-list failure takes precedence over a game-friend failure.
			ApiRequestFuture<Users> failedPage = friendTask.failedPage != null ? friendTask.failedPage : gameFriendTask.failedPage;
			List<User> nonGameFriends = new ArrayList<User>();
			if (failedPage == null) {
				Set<String> gameFriendMids = new HashSet<String>();
				for (User user : gameFriendTask.users) {
					gameFriendMids.add(user.mid);
				}
				for (User user : friendTask.users) {
					if (!gameFriendMids.contains(user.mid)) {
						nonGameFriends.add(user);
					}
				}
			}
			LGErrorResponse error = mapError(lineSdkContext, failedPage);
			// The listener is called without a null check, so it must be non-null.
			listener.onGetMyNonGameFriendsAsyncComplete(error.code(), error.msg(), toUsers(nonGameFriends));
		}
	}

	private static Users toUsers(List<User> users) {
		// Presents the whole list as one result. The extra values are its size, apart from the
		// second, which is 0 when the list is empty and 1 otherwise.
		return new Users(users.size(), users.isEmpty() ? 0 : 1, users.size(), users.size(), users);
	}

	/**
	 * The error mapping that LGSocialGraph uses for friends: an expired token logs out first, and
	 * a null future (nothing failed) maps to NONE.
	 */
	private static LGErrorResponse mapError(LineSdkContext lineSdkContext, ApiRequestFuture<Users> failedPage) {
		// The checks run in this order. An expired token is tested before NOT_FOUND, so it is the
		// case that logs out.
		if (failedPage == null) {
			return LGErrorResponse.create(LGCoreLiteError.NONE.getCode(), LGCoreLiteErrorMsg.NONE.getMsg());
		}
		Throwable cause = failedPage.getCause();
		// A null cause also fails instanceof and maps to UNKNOWN.
		if (!(cause instanceof LineSdkApiException)) {
			Log.e(TAG, "Uncatched Error.");
			return LGErrorResponse.create(LGCoreLiteError.UNKNOWN.getCode(), LGCoreLiteErrorMsg.UNKNOWN_ERROR.getMsg());
		}
		LineSdkApiException apiException = (LineSdkApiException) cause;
		if (apiException.isAccessTokenExpired()) {
			Log.e(TAG, "The access token was already expired.");
			// Side effect: the stored login is cleared before the error is returned.
			lineSdkContext.getAuthManager().logout();
			return LGErrorResponse.create(LGCoreLiteError.EXPIRED_ACCESS_TOKEN.getCode(), LGCoreLiteErrorMsg.EXPIRED_ACCESSTOKEN.getMsg());
		}
		if (apiException.apiError == LineSdkApiError.NOT_FOUND_ACCESS_TOKEN) {
			return LGErrorResponse.create(LGCoreLiteError.NOT_EXIST_ACCESS_TOKEN.getCode(), LGCoreLiteErrorMsg.NOT_EXIST_ACCESSTOKEN.getMsg());
		}
		// A server error without a body falls through to the exception message below.
		if (apiException.apiError == LineSdkApiError.SERVER_ERROR && apiException.serverError != null) {
			return LGErrorResponse.create(LGCoreLiteError.CHANNEL_API_FAIL.getCode(), apiException.serverError.statusMessage);
		}
		return LGErrorResponse.create(LGCoreLiteError.CHANNEL_API_FAIL.getCode(), apiException.getMessage());
	}
}
