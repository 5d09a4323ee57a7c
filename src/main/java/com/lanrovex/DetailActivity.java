/*
 * Shows one question at a time from the shared collection list, with paging, liking, favouriting,
 * sharing and a delayed answer reveal. onCreate reads the list from AppStateManager and picks a
 * layout by whether the first item has an answer. initViews then wires the buttons, sets
 * currentIndex to the selected item and calls showQuestion. currentIndex is shared by the paging,
 * like and header code, while showQuestion redraws the question, like and favourite buttons and
 * restarts a five-second timer that sets keepReading. Votes go through VoteService, whose callback
 * posts to a Handler that updates the item and the database on the thread that created it.
 */
package com.lanrovex;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdSize;
import com.facebook.ads.NativeAdView;
import com.google.android.gms.plus.PlusOneButton;
import com.libwork.libcommon.db.models.KPCollection;
import com.libwork.libcommon.NativeAdLoader;
import com.libwork.libcommon.AppPreferences;
import com.libwork.libcommon.CommonUtils;
import com.lanrovex.utils.AppStateManager;
import com.lanrovex.utils.ClipboardHelper;
import com.lanrovex.utils.MessageHelper;
import com.lanrovex.utils.ShareHelper;
import com.xihan.chotoder_chora.R;

import java.util.List;

public class DetailActivity extends BaseActivity {

    /**
     * Holds at most one spinner. showProgressDialog dismisses any earlier one before replacing it,
     * and dismissProgressDialog clears the field.
     */
    private ProgressDialog progressDialog = null;
    TextView nextButton;

    TextView prevButton;
    private PlusOneButton plusOneButton;
    private TextView questionText;
    private TextView answerText;
    private TextView likeButton;
    TextView seeAnswerButton;
    private TextView favButton;

    /**
     * List taken from AppStateManager. Like and favourite actions change its items in place and
     * then write them through DatabaseHelper.
     */
    private List<KPCollection> collections;
    private TextView currentQuestionText;
    private CountDownTimer mAnswerHideTimerCountDownTimer;
    /**
     * False for the first five seconds after each showQuestion. While it is false, the see-answer
     * button opens a warning dialog instead of revealing the answer.
     */
    private volatile boolean keepReading = false;
    /**
     * Position of the shown question in collections, moved by one by the paging buttons. It is -1
     * when indexOf in initViews does not find the selected item.
     */
    int currentIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	collections = AppStateManager.getInstance(DetailActivity.this).getCollections();
	// The first item decides the layout for the whole list, and a non-empty answer picks the
	// layout with an answer. If get(0) throws, for example on an empty list, the answer layout is
	// used. For example, a first answer of "" selects chapter_item_detail_screen.
	try {
	    if (collections.get(0).answer != null && collections.get(0).answer.length() > 0) {
		setContentView(R.layout.chapter_item_detail_screen_ans);
	    } else {
		setContentView(R.layout.chapter_item_detail_screen);
	    }
	} catch (Exception e) {
	    setContentView(R.layout.chapter_item_detail_screen_ans);
	}
	// Must follow setContentView, because initViews looks up every view in the layout chosen
	// above.
	initViews();
	CommonUtils.onNavigate(DetailActivity.this);
    }

    public void showProgressDialog(String text, boolean cancelable) {
	if (progressDialog != null) {
	    progressDialog.dismiss();
	    progressDialog = null;
	}
	progressDialog = new ProgressDialog(DetailActivity.this);
	progressDialog.setMessage(text);
	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	progressDialog.setCancelable(cancelable);
	progressDialog.show();

    }

    public void dismissProgressDialog() {
	if (progressDialog != null) {
	    progressDialog.dismiss();
	    progressDialog = null;
	}
    }

    public void initViews() {
	try {
	    // Ad setup failures are swallowed, so the screen still opens without a banner.
	    getAdManager().loadBanner(DetailActivity.this, com.google.android.gms.ads.AdSize.BANNER, AdSize.BANNER_HEIGHT_50, null,
		    findViewById(R.id.adHolder), null);
	    getAdManager().showAds();
	} catch (Exception e) {
	}
	findViewById(R.id.backbtn).setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		onBackPressed();
	    }
	});
	plusOneButton = findViewById(R.id.plus_one_button);

	final View thisDetailView = findViewById(R.id.chapter_item_detail);

	questionText = thisDetailView
		.findViewById(R.id.questionTextView);
	// If the chosen layout has no answerTextView, answerText is null. The try around the
	// answerText calls in showQuestion keeps that from stopping the rest of the redraw.
	try {
	    answerText = thisDetailView
		    .findViewById(R.id.answerTextView);

	} catch (Exception e) {
	}
	currentQuestionText = thisDetailView
		.findViewById(R.id.currentqtv);

	thisDetailView.findViewById(R.id.det_shareitem_btn).setOnClickListener(
		new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
			// The share text is the question, a URL and a tag, joined by spaces. Each part falls
			// back to a string resource when the preference is missing. It is copied to the
			// clipboard before ShareHelper runs, and the chooser opens only when ShareHelper
			// returns a non-null result.
			final String str = questionText.getText().toString() + " "
				+ AppPreferences.getInstance(DetailActivity.this).getString("GPLUS_URL",
					getResources().getString(R.string.apphttp_url)) + " "
				+ AppPreferences.getInstance(DetailActivity.this).getString("GPLUS_TAG",
					getResources().getString(R.string.defaulttag));
			ClipboardHelper.getInstance().copy(DetailActivity.this, str);
			MessageHelper.showToast(
				DetailActivity.this,
				getResources().getString(
					R.string.copyandshare_bntext), Toast.LENGTH_LONG);
			ShareHelper.shareText(DetailActivity.this,
				str, new com.libwork.libcommon.Callback<String>() {

				    @Override
				    public void onComplete(String result, String... extras) {
					if (result != null) {
					    Intent shareIntent = new Intent();
					    shareIntent
						    .setAction(Intent.ACTION_SEND);
					    shareIntent
						    .putExtra(
							    Intent.EXTRA_SUBJECT,
							    CommonUtils.getShareSubject(DetailActivity.this));
					    shareIntent.putExtra(
						    Intent.EXTRA_TEXT, result);
					    shareIntent.setType("text/plain");
					    DetailActivity.this
						    .startActivity(Intent
							    .createChooser(
								    shareIntent,
								    getString(R.string.share_using)));
					}
				    }
				});
		    }
		});

	thisDetailView.findViewById(R.id.det_appshareitem_btn)
		.setOnClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
			try {
			    ShareHelper
				    .shareApp(DetailActivity.this);
			} catch (Exception e) {
			}
		    }
		});

	thisDetailView.findViewById(R.id.det_rateitem_btn).setOnClickListener(
		new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
			// The rated flag is stored before the store page opens, so it stays set even when
			// openUrl fails. The URL is the format string filled with this app's package name.
			AppPreferences.getInstance(DetailActivity.this).putBoolean(
				"USER_RATE_GIVEN", true);
			try {
			    CommonUtils.openUrl(
				    DetailActivity.this,
				    String.format(
					    getString(R.string.appirator_market_url),
					    getApplicationContext()
						    .getPackageName()));
			} catch (Exception e) {

			}
		    }
		});

	likeButton = thisDetailView.findViewById(R.id.det_likeitem_btn);
	likeButton.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {

		// Votes only for an in-range item not already liked. Without a network, the click does
		// nothing and shows no message.
		if (collections.size() > currentIndex && currentIndex >= 0
			&& !collections.get(currentIndex).liked
			.equalsIgnoreCase("true")) {
		    if (CommonUtils.isNetworkAvailable(DetailActivity.this)) {
			try {

			    // The index is captured at click time because the user may page to another
			    // question before the service answers.
			    final int votedIndex = currentIndex;
			    // what 0 means the vote failed and 1 means it was collected. Any other value only
			    // reaches super.handleMessage.
			    final Handler voteResultHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
				    switch (msg.what) {
				    case 0:
					dismissProgressDialog();
					MessageHelper.showToast(
						DetailActivity.this,
						getResources()
							.getString(
								R.string.votenotecollected_bntext),
						Toast.LENGTH_SHORT, Gravity.CENTER_VERTICAL);
					break;
				    case 1:

					dismissProgressDialog();

					// The vote applies to the question it was given on, even when another is on
					// screen now; the button changes only while that question shows. For example,
					// 4 likes become 5 and the button shows "5".
					collections
						.get(votedIndex).likes = collections
						.get(votedIndex).likes + 1;
					collections.get(votedIndex).liked = "true";
					if (votedIndex == currentIndex) {
					    likeButton
						    .setBackgroundResource(R.drawable.likeitem_btn_disable);
					    likeButton.setEnabled(false);
					    likeButton
						    .setText(""
							    + collections
							    .get(votedIndex).likes);
					}
					com.libwork.libcommon.db.DatabaseHelper
						.getInstance(DetailActivity.this)
						.update(collections
							.get(votedIndex));

					MessageHelper.showToast(
						DetailActivity.this,
						getResources()
							.getString(
								R.string.votecollected_bntext),
						Toast.LENGTH_SHORT, Gravity.CENTER_VERTICAL);

					break;

				    }
				    super.handleMessage(msg);
				}
			    };
			    // Cancelable, and dismissed again when the vote's answer is handled.
			    // dismissProgressDialog checks for null, so repeated calls do nothing.
			    showProgressDialog("Updating your vote...",
				    true);
			    // The id is passed twice as a string, with "true" as the vote value. The vote is
			    // reported as collected only when the service answered.
			    com.libwork.libcommon.VoteService
				    .getInstance(DetailActivity.this).sendVote(
					    DetailActivity.this,
					    new com.libwork.libcommon.Callback<String>() {
						@Override
						public void onComplete(String result, String... extras) {
						    // A null result posts 0 and anything else posts 1, so all UI and
						    // database work runs on the Handler's thread, not in the callback.
						    voteResultHandler.sendEmptyMessage(result != null ? 1 : 0);
						}
					    },
					    ""
						    + collections
						    .get(currentIndex).id,
					    ""
						    + collections
						    .get(currentIndex).id,
					    "true");

			} catch (Exception e) {
			    e.printStackTrace();
			}

		    }
		}
	    }

	});

	// The click listener is set again by each showQuestion call, bound to the index being shown.
	favButton = thisDetailView.findViewById(R.id.det_favitem_btn);

	nextButton = thisDetailView
		.findViewById(R.id.next_btn);
	prevButton = thisDetailView
		.findViewById(R.id.prev_btn);
	nextButton.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {

		// Paging changes currentIndex before redrawing. showQuestion disables next at the last
		// item, so a tap cannot move past the end.
		CommonUtils.onNavigate(DetailActivity.this);
		CommonUtils.onContentShown(DetailActivity.this);
		currentIndex++;
		showQuestion(currentIndex);

	    }

	});
	prevButton.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {

		CommonUtils.onNavigate(DetailActivity.this);
		CommonUtils.onContentShown(DetailActivity.this);
		currentIndex--;
		showQuestion(currentIndex);

	    }

	});
	try {
	    seeAnswerButton = thisDetailView
		    .findViewById(R.id.seeans_btn);

	    seeAnswerButton.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		    // Before the timer ends, a dialog with a native ad appears: "see answer" reveals the
		    // answer and closes it, and "wait more" only closes it. After the timer ends, the
		    // answer is shown directly.
		    if (!keepReading) {

			View dialoglayout = getLayoutInflater().inflate(
				R.layout.warning_dialog, null);

			try {
			    // A new loader is created for each dialog. When loading fails, ShareHelper shows a
			    // fallback ad in the view the listener receives.
			    final NativeAdLoader dialogAdLoader = new NativeAdLoader();
			    dialogAdLoader.setActive(true);
			    dialogAdLoader.setAdType(NativeAdView.Type.HEIGHT_120);
			    dialogAdLoader.setPlacementId(getString(R.string.fb_common_dialog_banner_ad_id));
			    dialogAdLoader.load(
				    (LinearLayout) dialoglayout
					    .findViewById(R.id.adFrameLayoutHolder),
				    DetailActivity.this,
				    new NativeAdLoader.Listener() {

					@Override
					public void onResult(
						boolean isAdLoaded,
						View v) {
					    if (!isAdLoaded) {
						ShareHelper.showFallbackAd(
							DetailActivity.this,
							v);
					    }
					}
				    });
			} catch (Exception e) {

			}

			final Dialog dialog = new Dialog(DetailActivity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(dialoglayout);
			dialoglayout.findViewById(R.id.seeanswerbtn)
				.setOnClickListener(new View.OnClickListener() {

				    @Override
				    public void onClick(View v) {
					if (answerText.getVisibility() == View.INVISIBLE) {
					    answerText.setVisibility(View.VISIBLE);
					}
					dialog.dismiss();
				    }
				});
			dialoglayout.findViewById(R.id.waitmorebtn)
				.setOnClickListener(new View.OnClickListener() {

				    @Override
				    public void onClick(View v) {
					dialog.dismiss();
				    }
				});
			dialog.show();

		    } else {
			if (answerText.getVisibility() == View.INVISIBLE) {
			    answerText.setVisibility(View.VISIBLE);
			}
		    }
		}
	    });
	} catch (Exception e) {

	}

	thisDetailView.findViewById(R.id.backbtn).setOnClickListener(
		new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
			onBackPressed();
		    }
		});

	// If the selected item is not in the list, indexOf gives -1. showQuestion(-1) then draws no
	// question, disables prev, and enables next whenever the list has more than one item, so one
	// tap moves to index 0.
	currentIndex = AppStateManager.getInstance(DetailActivity.this).getCollections()
		.indexOf(AppStateManager.getInstance(DetailActivity.this).getSelectedCollection());

	showQuestion(currentIndex);

	final LinearLayout promoHolder = thisDetailView
		.findViewById(R.id.content_HolderLL2);
	final View mainView = thisDetailView.findViewById(R.id.content_HolderLL);

	// The heights are read inside this Runnable; getMeasuredHeight returns 0 before the views have
	// been measured.
	CommonUtils.runAfterLayout(mainView, new Runnable() {

	    @Override
	    public void run() {
		int firstHolderHeight = mainView.findViewById(R.id.content_HolderLL1)
			.getMeasuredHeight();

		int secondHolderHeight = mainView.findViewById(
			R.id.content_HolderLL2)
			.getMeasuredHeight();

		// swap the heights when the second holder is taller than the first
		if (secondHolderHeight > firstHolderHeight) {
		    // For example, if LL1 measures 200 and LL2 measures 300, LL2 is set to 200 and LL1 to
		    // 300.
		    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mainView.findViewById(
			    R.id.content_HolderLL2)
			    .getLayoutParams();
		    lp.height = firstHolderHeight;
		    mainView.findViewById(
			    R.id.content_HolderLL2)
			    .setLayoutParams(lp);

		    LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) mainView.findViewById(
			    R.id.content_HolderLL1)
			    .getLayoutParams();
		    lp2.height = secondHolderHeight;
		    mainView.findViewById(
			    R.id.content_HolderLL1)
			    .setLayoutParams(lp2);

		}
		try {
		    if (collections.get(0).answer == null
			    || collections.get(0).answer.length() <= 0) {
			// secondHolderHeight holds the height measured before any swap. The promo appears
			// only when that exceeds 100 px and the first item has no answer.
			if (secondHolderHeight > 100) {
			    getAdManager().showPromo(promoHolder,
				    R.layout.smallpromo_itemlayout, View.GONE);
			} else {
			    promoHolder.setVisibility(View.INVISIBLE);
			}
		    }

		} catch (Exception e) {
		}

	    }
	});

	CommonUtils.onContentShown(DetailActivity.this);

    }

    /**
     * Each caller passes currentIndex as index. The header is built from currentIndex, and the
     * content from index.
     */
    private void showQuestion(int index) {

	// the answer can be revealed without a warning only after five seconds
	try {
	    // Cancelling the old timer stops an earlier question's countdown from setting keepReading
	    // early for this one.
	    if (mAnswerHideTimerCountDownTimer != null) {
		mAnswerHideTimerCountDownTimer.cancel();
	    }

	    keepReading = false;

	    mAnswerHideTimerCountDownTimer = new CountDownTimer(5000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
		    keepReading = true;
		}
	    }.start();
	} catch (Exception e) {
	}
	// The buttons follow currentIndex. With 10 items and index 9, next is disabled and prev
	// enabled, and with a single item both are disabled.
	if (currentIndex <= 0) {
	    prevButton.setEnabled(false);
	} else {
	    prevButton.setEnabled(true);
	}

	if (currentIndex >= collections.size() - 1) {
	    nextButton.setEnabled(false);
	} else {
	    nextButton.setEnabled(true);
	}
	// For an out-of-range index, only the button states above change, and the previous content
	// stays on screen.
	if (index < 0 || index > collections.size() - 1) {

	} else {

	    // The header shows the 1-based position, formatted by MessageHelper, before the chapter
	    // title; index 2 gives position "3".
	    currentQuestionText.setText("[ "
		    + MessageHelper.formatNumber("" + (currentIndex + 1), false)
		    + " ] "
		    + AppStateManager.getInstance(DetailActivity.this)
		    .getSelectedChapter().title);
	    // Questions flagged as HTML by CommonUtils.isHtml are rendered with Html.fromHtml, and
	    // others are shown as plain text.
	    if (CommonUtils.isHtml(collections.get(index).question)) {
		questionText.setText(Html.fromHtml(collections.get(index).question));
	    } else {
		questionText.setText(collections.get(index).question);
	    }
	    try {
		// The answer is hidden on every redraw, matching the timer restart above.
		answerText.setVisibility(View.INVISIBLE);
		answerText.setText(collections.get(index).answer);
	    } catch (Exception e) {

	    }

	    // liked and favorite are strings, and only a case-insensitive "true" counts as set; any
	    // other value enables the button.
	    if (collections.get(index).liked.equalsIgnoreCase("true")) {
		likeButton.setEnabled(false);
		likeButton
			.setBackgroundResource(R.drawable.likeitem_btn_disable);
	    } else {
		likeButton.setEnabled(true);
		likeButton.setBackgroundResource(R.drawable.likeitem_btn_normal);
	    }

	    likeButton.setText("" + collections.get(index).likes);

	    View.OnClickListener l = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		    // The item is read at click time from the captured index, so the toggle changes the
		    // question that was shown when the listener was set.
		    KPCollection collection = collections.get(index);
		    if (!collection.favorite.equalsIgnoreCase("true")) {

			collection.favorite = "true";
			((TextView) v).setCompoundDrawablesWithIntrinsicBounds(CommonUtils
				.getDrawable(
					DetailActivity.this,
					R.drawable.fav_undo_selector_button),
				null, null, null);

			com.libwork.libcommon.db.DatabaseHelper.getInstance(DetailActivity.this)
				.update(collection);

			MessageHelper.showToast(
				DetailActivity.this,
				getResources().getString(
					R.string.favadded_bntext),
				Toast.LENGTH_SHORT, Gravity.CENTER_VERTICAL);

		    } else {

			collection.favorite = "false";
			((TextView) v).setCompoundDrawablesWithIntrinsicBounds(CommonUtils
				.getDrawable(
					DetailActivity.this,
					R.drawable.fav_do_selector_button),
				null, null, null);

			com.libwork.libcommon.db.DatabaseHelper.getInstance(DetailActivity.this)
				.update(collection);

			MessageHelper.showToast(
				DetailActivity.this,
				getResources()
					.getString(R.string.favremoved_bntext),
				Toast.LENGTH_SHORT, Gravity.CENTER_VERTICAL);

		    }
		}
	    };

	    favButton.setOnClickListener(l);

	    // fav_do means the item is not a favourite yet, and fav_undo means it already is. The
	    // click handler flips the same drawables when it toggles.
	    if (collections.size() > index && index >= 0
		    && !collections.get(index).favorite.equalsIgnoreCase("true")) {
		favButton.setCompoundDrawablesWithIntrinsicBounds(
			CommonUtils.getDrawable(this, R.drawable.fav_do_selector_button), null,
			null, null);
	    } else {
		favButton.setCompoundDrawablesWithIntrinsicBounds(
			CommonUtils.getDrawable(this, R.drawable.fav_undo_selector_button), null,
			null, null);
	    }
	}
    }

    @Override
    protected void onDestroy() {

	super.onDestroy();
	// Dismissing the spinner here stops a vote dialog from outliving the destroyed activity's
	// window.
	dismissProgressDialog();
    }

    @Override
    public void onPause() {

	super.onPause();
    }

    @Override
    protected void onStart() {

	super.onStart();
    }

    @Override
    protected void onStop() {

	super.onStop();
    }

    @Override
    public void onResume() {

	// Refresh the state of the +1 button each time we receive focus.
	plusOneButton.initialize("https://play.google.com/store/apps/details?id="
		+ getApplicationContext().getPackageName(), 0);
	CommonUtils.onActivityResumed(DetailActivity.this);
	super.onResume();
    }

    @Override
    public void onBackPressed() {
	// Back reports a navigation through onNavigate, the same call made on paging and in onCreate.
	CommonUtils.onNavigate(DetailActivity.this);
	super.onBackPressed();
    }

}
