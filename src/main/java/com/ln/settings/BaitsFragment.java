/*
 * Runs a screen where the user earns baits by watching a full-screen ad, with a bottom banner that
 * also pays a bonus and is hidden for a cooldown after use. onCreateView resets the per-view
 * flags, starts loading both ads and starts a one-second timer whose messages run tick() on the
 * main thread. A play-button press sets preLoading and launchTimestamp, and tick() then moves
 * through preLoaded(), done() and awardBaits() as the ad loads, fails or times out. Award and
 * banner timestamps stored in BaitsManager drive the 15-minute cooldowns and the countdown
 * caption.
 */
package com.ln.settings;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.preference.PreferenceFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.Real.koi.Fish.Wallpaper.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ln.models.BaitsManager;

import java.util.Timer;
import java.util.TimerTask;

public class BaitsFragment extends PreferenceFragment {

    private InterstitialAd mInterstitialAd;
    private AdView mBannerAd;
    /**
     * True while waiting for the interstitial to load or fail after the one-second pre-load delay
     * has passed; tick() clears it as soon as it calls done().
     */
    private boolean loading;
    /**
     * Set by the play button and cleared by tick() once DELAYED_MS has passed since
     * launchTimestamp.
     */
    private boolean preLoading;
    private boolean adLoaded;
    private boolean adFailed;
    private boolean adClosed;
    private boolean buttonClicked;
    private boolean adBlocked;
    private boolean bannerBlocked;
    private boolean interstitialAdClicked;
    private long launchTimestamp;
    private long adClosedTimestamp;
    /**
     * Bait count currently shown in the counter; the difference between BaitsManager's total and
     * this value is the award shown and animated.
     */
    private int baitStatistic;
    private View mContentView;
    private CountDownTimer countDownTimer;

    /**
     * Only used as Message.what so handleMessage can tell tick messages apart.
     */
    private final static int MESSAGE_TICK = 10000;

    private final static int DELAYED_MS = 1000;
    private final static int AD_TIMEOUT_MS = 15000;
    /**
     * Cooldown of 15 * 60 * 1000 = 900000 ms (15 minutes), applied separately to the interstitial
     * award and to the banner bonus.
     */
    private final static int AWARD_THRESHOLD = 15 * 60 * 1000;

    private Timer tickTimer;

    /**
     * LAUNCHMODE enables the animated play button; TICKMODE disables it and shows the wait
     * countdown.
     */
    private static enum UIMODE {
        LAUNCHMODE, TICKMODE
    };

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loading = false;
        preLoading = false;
        adLoaded = false;
        adFailed = false;
        adClosed = false;
        buttonClicked = false;
        interstitialAdClicked = false;
        baitStatistic = BaitsManager.getInstance().getBaitsNum();
        // Long.MAX_VALUE makes "now minus timestamp" negative, so the delay and timeout checks in
        // tick() cannot pass before a real timestamp is set.
        adClosedTimestamp = Long.MAX_VALUE;
        launchTimestamp = Long.MAX_VALUE;
        // Placeholder with zero duration, so updateStatisticBar can call cancel() before any real
        // count-up timer exists.
        countDownTimer = new CountDownTimer(0, 0) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
            }
        };

        ((KoiPondSettings) getActivity()).updateActionBar(R.string.pref_upgrades_gifts, R.drawable.gifts);

        mContentView = inflater.inflate(R.layout.baits_fragment, container, false);

        // Blocked while less than 900000 ms have passed since the last award; for example, an
        // award 600000 ms ago leaves 300000 ms of cooldown.
        adBlocked = ((System.currentTimeMillis() - BaitsManager.getInstance().getAwardTimestamp()) < AWARD_THRESHOLD);
        bannerBlocked = ((System.currentTimeMillis() - BaitsManager.getInstance().getBannerTimestamp()) < AWARD_THRESHOLD);
        TextView baitsCountView = (TextView) (mContentView.findViewById(R.id.baits_count));
        baitsCountView.setText(String.valueOf(baitStatistic));

        /** Fullscreen Interstitial Ads */
        mInterstitialAd = new InterstitialAd(this.getActivity());
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdFailedToLoad(int errorCode) {
                adFailed = true;
            }

            public void onAdClosed() {
                adClosed = true;
                adClosedTimestamp = System.currentTimeMillis();
            }

            public void onAdLoaded() {
                adLoaded = true;
            }

            @Override
            public void onAdLeftApplication() {
                // Pays the bonus for leaving the app from the interstitial at most once per view,
                // and starts the award cooldown.
                if (!interstitialAdClicked) {
                    interstitialAdClicked = true;
                    BaitsManager.getInstance().award(BaitsManager.BaitQuantity.BONUS);
                    BaitsManager.getInstance().setAwardTimestamp(System.currentTimeMillis());
                }
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);

        /** Banner Ads */
        final AdRequest bannerAdRequest = new AdRequest.Builder().build();
        FrameLayout bannerLayout = (FrameLayout) mContentView.findViewById(R.id.banner_container);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams
                ( FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        mBannerAd = new AdView(getActivity());
        bannerLayout.addView(mBannerAd, layoutParams);
        mBannerAd.setAdUnitId(getString(R.string.banner_ad_unit_id));
        mBannerAd.setAdSize(AdSize.SMART_BANNER);
        mBannerAd.loadAd(bannerAdRequest);
        mBannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                updateStatisticBar();
            }

            @Override
            public void onAdLeftApplication() {
                // The banner bonus starts its own cooldown and hides the banner at once; tick()
                // shows it again once the banner timestamp is more than 900000 ms old.
                BaitsManager.getInstance().setBannerTimestamp(System.currentTimeMillis());
                BaitsManager.getInstance().award(BaitsManager.BaitQuantity.BONUS);
                bannerBlocked = true;
                mBannerAd.setVisibility(View.INVISIBLE);
            }
        });
        mBannerAd.setVisibility(bannerBlocked ? View.INVISIBLE : View.VISIBLE);

        /** Mimic the tick message */
        Handler guiHandler = new Handler (new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                if (msg.what == MESSAGE_TICK) {
                    tick();
                }
                return false;
            }
        });

        tickTimer = new Timer();

        // Fires right away and then every DELAYED_MS (1000 ms), so all time-based checks in tick()
        // are checked at one-second resolution.
        tickTimer.schedule(new TimerTask() {
            public void run() {
                Message msg = new Message();
                msg.what = MESSAGE_TICK;
                guiHandler.sendMessage(msg);
            }
        }, 0, 1 * DELAYED_MS);
        
        mContentView.findViewById(R.id.play_button).setOnClickListener(new View.OnClickListener() {
        	
        	@Override
        	public void onClick(View v) {
        		// buttonClicked keeps tick() from switching back to launch mode for the rest of
        		// this view's life.
        		buttonClicked = true;
                loading = false;
                preLoading = true;
                launchTimestamp = System.currentTimeMillis();

                View playButton = mContentView.findViewById(R.id.play_button);
                TextView watchAdHint = (TextView) (mContentView.findViewById(R.id.watch_ad_hint));
        		View loadingArea = mContentView.findViewById (R.id.loading_area);
                loadingArea.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.INVISIBLE);
                watchAdHint.setVisibility(View.INVISIBLE);
        	}
		});

        /** Initial UI mode */
        if (adBlocked) {
            switchUIMode(UIMODE.TICKMODE);
        } else {
            switchUIMode(UIMODE.LAUNCHMODE);
        }
        updateUI();

        return mContentView;
    }

    /** handle tick message */
    private void tick() {
        long stamp = System.currentTimeMillis();
        boolean state;

        state = ((stamp - BaitsManager.getInstance().getAwardTimestamp()) < AWARD_THRESHOLD);

        // XOR reacts only when the blocked state has changed since the last tick; when the
        // cooldown ends and the button was not pressed in this view, the play button is enabled
        // again.
        if (adBlocked ^ state) {
            adBlocked = state;
            if (adBlocked == false && buttonClicked == false) {
                switchUIMode(UIMODE.LAUNCHMODE);
            }
        }

        state = ((stamp - BaitsManager.getInstance().getBannerTimestamp()) < AWARD_THRESHOLD);
        if (bannerBlocked ^ state) {
            bannerBlocked = state;
            mBannerAd.setVisibility(bannerBlocked ? View.INVISIBLE : View.VISIBLE);
        }

        /** Actions triggered by time */
        if (preLoading && (stamp - launchTimestamp) >= DELAYED_MS) {
            preLoading = false;
            preLoaded();
        }

        // Three exits from waiting: ad loaded, ad failed, or AD_TIMEOUT_MS (15000 ms) since the
        // button press; each clears loading first so done() runs once.
        if (loading && adLoaded) {
            loading = false;
            done();
        }

        if (loading && adFailed) {
            loading = false;
            done();
        }

        if (loading && (stamp - launchTimestamp) >= AD_TIMEOUT_MS) {
            loading = false;
            done();
        }

        // One second after the interstitial is closed, the larger MEDIUM award is given.
        if (adClosed && (stamp - adClosedTimestamp) >= DELAYED_MS) {
            adClosed = false;
            awardBaits(BaitsManager.BaitQuantity.MEDIUM);
        }

        updateUI();
    }

    /** Methods which implement actions automatically **/
    private void preLoaded() {
        if (adFailed || adLoaded) {
            loading = false;
            done();
        } else {
            loading = true ;
        }
    }

    /**
     * A failed load or a timeout without any ad awards FEW at once; a loaded ad is shown, and its
     * later close leads tick() to the MEDIUM award.
     */
    private void done() {
        if (adFailed) {
            awardBaits(BaitsManager.BaitQuantity.FEW);
        } else if (adLoaded) {
            mInterstitialAd.show();
        } else {
            if (!adFailed && !adLoaded) {
                awardBaits(BaitsManager.BaitQuantity.FEW);
            }
        }
    }

    private void awardBaits(BaitsManager.BaitQuantity quantity) {
        // Stamps the award time first, which blocks new ads until 900000 ms have passed.
        BaitsManager.getInstance().setAwardTimestamp(System.currentTimeMillis());
        BaitsManager.getInstance().award(quantity);

        View loadingArea = mContentView.findViewById(R.id.loading_area);
        View awardArea = mContentView.findViewById(R.id.baits_award_area);
        TextView awardCountView = (TextView) (mContentView.findViewById(R.id.baits_award_count));
        loadingArea.setVisibility(View.INVISIBLE);
        awardArea.setVisibility(View.VISIBLE);
        // Shows only what this screen has added so far: for example, a total of 27 against a
        // displayed 22 shows 5.
        int awardSum = BaitsManager.getInstance().getBaitsNum() - baitStatistic;
        awardCountView.setText(String.valueOf(awardSum));

        // scale and fade in the award area
        AnimationSet animationSet = new AnimationSet(true);
        // Pivot at the centre, so the area grows from 90% to full size around its middle while
        // fading in over 500 ms.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.9f, 1f, 0.9f, 1f, awardArea.getWidth() / 2, awardArea.getHeight() / 2);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setInterpolator(new AccelerateInterpolator());
        animationSet.setDuration(500);
        awardArea.setAnimation(animationSet);
        animationSet.start();
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The counter animation starts only after the award area has finished appearing.
                updateStatisticBar();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Only changes the play button, the wait caption and the hint; the loading and award areas are
     * left as they are.
     */
    private void switchUIMode(UIMODE uimode) {
        View playButton = mContentView.findViewById(R.id.play_button);
        TextView waitView = (TextView) (mContentView.findViewById(R.id.wait));
        TextView watchAdHint = (TextView) (mContentView.findViewById(R.id.watch_ad_hint));

        switch (uimode) {
            case LAUNCHMODE:
                playButton.setEnabled(true);
                playButton.setBackgroundResource(R.drawable.baits_frag_play_button_bg);
                ((AnimationDrawable) playButton.getBackground()).start();
                waitView.setVisibility(View.INVISIBLE);
                watchAdHint.setVisibility(View.VISIBLE);
                break;

            case TICKMODE:
                playButton.setEnabled(false);
                playButton.setBackgroundResource(R.drawable.play_button_blocked);
                waitView.setVisibility(View.VISIBLE);
                watchAdHint.setVisibility(View.INVISIBLE);
                break;
        }
    }

    private void updateUI() {
        /** Customized message */
        TextView waitView = (TextView) (mContentView.findViewById(R.id.wait));
        if (adBlocked) {
            long lastTimestamp = BaitsManager.getInstance().getAwardTimestamp();
            // Milliseconds left in the cooldown: an award 145000 ms ago leaves 900000 - 145000 =
            // 755000 ms, shown as "12:35".
            long timeRest = AWARD_THRESHOLD - (System.currentTimeMillis() - lastTimestamp);

            String caption = getString(R.string.wait_hint) + msToMin(timeRest);
            waitView.setText(caption);
        }
    }

    /**
     * Formats milliseconds as zero-padded minutes and seconds, dropping the remainder: 65500
     * becomes s=65, min=1, sec=5, giving "01:05".
     */
    private String msToMin(long time) {
        long s = time / 1000;
        long min = s / 60;
        long sec = s % 60;
        return (min < 10 ? "0" + min : String.valueOf(min)) + ":" +
                (sec < 10 ? "0" + sec : String.valueOf(sec));
    }

    /**
     * Counts the displayed bait number up to the current total over one second, updating about
     * every 5 ms.
     */
    private void updateStatisticBar() {
        // Cancels any count-up still running so two timers never write to the counter at once.
        countDownTimer.cancel();
        final int awardCount = BaitsManager.getInstance().getBaitsNum() - baitStatistic;
        final TextView baitsCountView = (TextView) (mContentView.findViewById(R.id.baits_count));
        final int cachedBaits = BaitsManager.getInstance().getBaitsNum();
        countDownTimer = new CountDownTimer(1000, 5) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isAdded()) {
                    // Subtracts the part of the award not yet counted: with cachedBaits 25 and
                    // awardCount 5, at 500 ms left this gives (int) 22.5 = 22.
                    baitStatistic = (int) (cachedBaits - awardCount*(millisUntilFinished/1000f));
                    baitsCountView.setText(String.valueOf(baitStatistic));
                }
            }

            @Override
            public void onFinish() {
                // isAdded() skips updates once the fragment is detached, since the timer can still
                // fire after that.
                if (isAdded()) {
                    baitStatistic = cachedBaits;
                    baitsCountView.setText(String.valueOf(baitStatistic));
                }
            }
        };
        countDownTimer.start();
    }

    @Override
	public void onDestroyView() {
		super.onDestroyView();
        // Stops the tick timer, the count-up and the banner together with the view, so no
        // callbacks touch the views after destruction.
        if (tickTimer != null) {
            tickTimer.cancel();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBannerAd != null) {
            mBannerAd.destroy();
        }
	}
}
