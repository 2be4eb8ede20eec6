/*
 * Shows a poll's answers and sends votes. onViewCreated reads the poll from the arguments and
 * renderPoll binds answer views whose click listener is this fragment. A vote or cancel stores its
 * request tag in voteRequestId; when that tag succeeds, the poll is fetched again under
 * loadRequestId, and that result replaces poll and is re-rendered. The static accessors give the
 * posted Runnable in renderPoll access to the fields.
 */
package app.ui.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.commands.AddVoteCommand;
import com.welvevik.vkfree.ui.adapter.AuthorHolder;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.welvevik.vkfree.utils.StringUtils;
import com.vk.sdk.api.model.VKApiPoll;

import java.util.ArrayList;

import api.IntentFactory;
import api.VkSession;
import app.feed.PostAttachmentViews;
import app.vk.task.ApiTask;

public class PollViewFragment extends BaseFragment
		implements View.OnClickListener, ListDialogFragment.Callback {

	private VKApiPoll poll;
	private LinearLayout pollLayout;
	private LayoutInflater inflater;

	private String voteRequestId;
	private String loadRequestId;

	static LayoutInflater getInflater(PollViewFragment pvf) {
		return pvf.inflater;
	}

	static VKApiPoll getPoll(PollViewFragment pvf) {
		return pvf.poll;
	}

	static LinearLayout getPollLayout(PollViewFragment pvf) {
		return pvf.pollLayout;
	}

	public static PollViewFragment newInstance27(VKApiPoll poll,
												 AuthorHolder authorHolder) {

		Bundle args = new Bundle();
		args.putParcelable("arg.poll", poll);
		args.putParcelable("arg.author", authorHolder);
		PollViewFragment f = new PollViewFragment();
		f.setArguments(args);
		return f;
	}

	/**
	 * forAny means a tap on an answer's vote bar: it opens a menu instead of voting. The menu
	 * lists voters unless the poll is anonymous, and a cancel option once the user has voted; an
	 * anonymous poll not yet voted on gives an empty list and no dialog.
	 */
	private void handleVote(AddVoteCommand.VoteHolder h, boolean forAny) {

		if (forAny) {
			int[] rh;
			if (h.voted) {
				if (h.anonymous) {
					rh = new int[]{R.string.cancel_vote_label};
				} else {
					rh = new int[]{R.string.voters_label,
							R.string.cancel_vote_label};
				}
			} else {
				if (h.anonymous) {
					rh = new int[]{};
				} else {
					rh = new int[]{R.string.voters_label};
				}
			}
			if (rh.length > 0) {
				ListDialogFragment dialog = ListDialogFragment.newInstanceWithExtra(
						R.id.poll_answer_dialog,
						R.string.label_poll, rh, h);
				dialog.show(getFragmentManager(), "poll_answer_dialog");
			}
			return;
		}
		showLoading();
		// A direct vote sends just this one answer id.
		ArrayList<Long> answerIds = new ArrayList<>();
		answerIds.add(h.answerId);
		voteRequestId =
				VkSession.addVote(h.ownerId,
						h.pollId, answerIds, h.isBoard,
						commandReceiver);
	}

	private void renderPoll() {

		// Posting defers the rebuild to the UI thread's queue, so callers from any lifecycle step
		// or response callback get the same ordering.
		pollLayout.post(new Runnable() {
			@Override
			public void run() {

				getPollLayout(PollViewFragment.this).removeAllViews();
				PostAttachmentViews.bindPollAnswers(getInflater(PollViewFragment.this),
						getPollLayout(PollViewFragment.this),
						getPoll(PollViewFragment.this), PollViewFragment.this, false);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_view_poll, container, false);
		pollLayout = (LinearLayout) view.findViewById(R.id.poll_layout);
		return view;
	}

	@Override
	public void onItemSelected(int id, int index, Parcelable extra) {

		if (id == R.id.poll_answer_dialog) {
			AddVoteCommand.VoteHolder h = (AddVoteCommand.VoteHolder) extra;
			// index is compared with the string resource ids that handleVote passed as the menu
			// items.
			switch (index) {
				case R.string.cancel_vote_label: {
					showLoading();
					voteRequestId =
							VkSession.deletePollVote(h.ownerId, h.pollId,
									h.answerId, h.isBoard, commandReceiver);
					break;
				}

				case R.string.voters_label: {
					startActivity(IntentFactory.openVotersList(h));
					break;
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onViewCreated(View v, Bundle bundle) {

		super.onViewCreated(v, bundle);
		inflater = LayoutInflater.from(v.getContext());
		// The poll argument is required; it is read again on each view creation.
		poll = getArguments().getParcelable("arg.poll");
		renderPoll();
	}

	@Override
	public void onCommandError(String tag, ExceptionWithErrorCode reason,
							   ApiTask<?> command) {

		super.onCommandError(tag, reason, command);
		setLoadingVisible(false);
	}

	@Override
	public void onClick(View v) {

		Object value = v.getTag(R.id.view_type_post);
		Object tagObject = v.getTag(R.id.view_type_post_param);
		switch (v.getId()) {
			case R.id.btn_vote: {
				if (value != null) {
					int type = (Integer) value;
					switch (type) {
						// Multiple-choice vote: every checked answer id is sent in one request.
						// Owner, poll and board flags come from the last checked holder; with
						// nothing checked, no request is sent.
						case 8: {
							// collect every checked answer of a multiple-choice poll
							ArrayList<Long> answerIds = new ArrayList<>();
							AddVoteCommand.VoteHolder h = null;
							for (int i = 0; i < pollLayout.getChildCount(); ++i) {
								View vp = pollLayout.getChildAt(i);
								if (vp instanceof LinearLayout) {
									AppCompatCheckBox cb = (AppCompatCheckBox) vp
											.findViewById(R.id.checkbox_answer);
									if (cb != null && cb.isChecked()) {
										h = (AddVoteCommand.VoteHolder) cb.getTag(R.id.view_type_post_param);
										answerIds.add(h.answerId);
									}
								}
							}
							if (h != null) {
								showLoading();
								voteRequestId =
										VkSession.addVote(h.ownerId, h.pollId, answerIds, h.isBoard, commandReceiver);
							}
							break;
						}

						// Single-choice vote on the answer whose holder is tagged on the button.
						case 7: {
							handleVote((AddVoteCommand.VoteHolder) tagObject, false);
							break;
						}
					}
				}
				break;
			}

			case R.id.vote_bar: {
				handleVote((AddVoteCommand.VoteHolder) tagObject, true);
				break;
			}
		}
	}

	@Override
	public void onCommandSuccess(String tag, Object result) {

		// Tags are compared as text, so a null stored id matches no response.
		if (StringUtils.isSameText(voteRequestId, tag)) {
			loadRequestId = VkSession.fetchPollById(poll.id,
					poll.owner_id, poll.is_board,
					commandReceiver);
		} else if (StringUtils.isSameText(loadRequestId, tag)) {
			poll = (VKApiPoll) result;
			renderPoll();
		}
		// Loading is hidden after any response, including the vote response before the follow-up
		// fetch returns.
		setLoadingVisible(false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
}
