/*
 * A dialog that shows the splash layout with a progress bar animated from 20 to 100 over ten
 * seconds. show does all the setup. On KitKat and later it puts both the owning activity's window
 * and the dialog window into sticky immersive mode. It then sets the window animation, inflates
 * the layout, starts the bar animation and only then calls the base show.
 */
package com.brivario.utils;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

import com.brivario.mcbingo.R;

public class AndroidSplashDialog extends Dialog
{
	public AndroidSplashDialog(@NonNull final Context context) {
		super(context);
		// mActivity is set only when the context is an Activity; otherwise show leaves the host
		// window's system bars unchanged.
		mActivity = context instanceof Activity ? (Activity)context : null;
	}

	public AndroidSplashDialog(@NonNull final Context context, @StyleRes final int themeResId)
	{
		super(context, themeResId);
		if(context instanceof Activity) {
			mActivity = (Activity)context;
		} else {
			mActivity = null;
		}
	}

	protected AndroidSplashDialog(@NonNull final Context context, final boolean cancelable, @Nullable final OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
		if(context instanceof Activity) {
			mActivity = (Activity)context;
		} else {
			mActivity = null;
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public void show() {
		final Window window = getWindow();
		// The immersive sticky flags need KitKat. Older devices show the dialog with the normal
		// system bars.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			final int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			if(mActivity != null) {
				mActivity.getWindow().getDecorView().setSystemUiVisibility(flags);

			}
			if(window != null) {
				// The dialog window is marked not focusable and gets the same immersive flags as
				// the activity's window.
				window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
				window.getDecorView().setSystemUiVisibility(flags);
			}
		}
		if(window != null) {
			window.getAttributes().windowAnimations = R.style.DialogAnimation;
		}
		setContentView(getLayoutInflater().inflate(R.layout.android_splash, null));
		System.out.println("STARTING ANIM");

		mLoaderBar = findViewById(R.id.loaderProgress);
		mLoaderBar.setMax(100);
		mLoaderBar.setProgress(20);
		mLoaderBar.invalidate();

		System.out.println("SET TO " + mLoaderBar.getProgress());
		// The bar runs linearly from its current value to its maximum, so with the 20 and 100 set
		// above it shows 60 after 5000 of the 10000 ms.
		final ObjectAnimator anim = ObjectAnimator.ofInt(mLoaderBar, "progress", mLoaderBar.getProgress(),
			mLoaderBar.getMax());
		anim.setDuration(10000);
		anim.setInterpolator(new LinearInterpolator());
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(final ValueAnimator animation) {
				final int animProgress = (int)animation.getAnimatedValue();
				mLoaderBar.setProgress(animProgress);
			}
		});
		anim.start();
		// The base show is called last, after the content view, window animation and animator are
		// in place.
		super.show();
	}

	@Nullable
	private final Activity mActivity;
	private ProgressBar mLoaderBar;
}
