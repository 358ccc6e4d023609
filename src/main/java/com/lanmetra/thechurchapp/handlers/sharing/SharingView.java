package com.lanmetra.thechurchapp.handlers.sharing;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.android.Facebook;
import com.lanmetra.facebook.FacebookHandler;
import com.lanmetra.facebook.FacebookListener;
import com.lanmetra.facebook.FacebookLoginCallback;
import com.lanmetra.facebook.FacebookSessionManager;
import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.util.AppContext;
import com.lanmetra.util.ViewInflater;

/**
 * Row of share buttons (Facebook, Twitter, email, buy) bound to one SharingContent. It also
 * listens for Facebook login results so a share can proceed once login completes.
 */
public class SharingView extends LinearLayout implements FacebookListener {
	private View view;
	private int style;
	private SharingContent sharing;
	private Activity activity;
	
	public SharingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// The context must be an Activity; the cast throws otherwise, and the activity is needed
		// to start navigation and the login dialog.
		activity = (Activity)context;
		
		// handle facebook login results
		FacebookSessionManager.getInstance().addSessionListener(this);
		
		// get a reference to the actual view
		view = ViewInflater.inflate(R.layout.sharing, this, activity);
		
		// get the buttons
		final ImageButton facebookButton = (ImageButton) view.findViewById(R.id.facebook);
		final ImageButton twitterButton = (ImageButton) view.findViewById(R.id.twitter);
		final ImageButton emailButton = (ImageButton) view.findViewById(R.id.email);
		final ImageButton buyButton = (ImageButton) view.findViewById(R.id.buy);
		
		// facebook button handler
		facebookButton.setOnClickListener(new FacebookClickListener(this));
		
		// twitter button handler
		twitterButton.setOnClickListener(new TwitterClickListener(this));
		
		// email button handler
		emailButton.setOnClickListener(new EmailClickListener(this));
		
		// buy button handler
		buyButton.setOnClickListener(new BuyClickListener(this));
	}
	
	// helper method to deal with toggling button visibility
	private void setButtonVisibility(int buttonId, Object property) {
	    // A button is hidden when there is no content, or when its property is null or prints as
	    // an empty string; any other value shows it.
	    int visibility = (sharing == null || property == null || property.toString().equals("")) ? GONE : VISIBLE;
        ((ImageButton)view.findViewById(buttonId)).setVisibility(visibility);
	}
	
	// show/hide 'Buy'/Shop button
	private void showBuyButton() {
		// The buy button's visibility follows buyUrl, which is the same field openBuyPage
		// navigates to.
		setButtonVisibility(R.id.buy, sharing.buyUrl);
	}
	
	// show/hide email button
	private void showEmailButton() {
		setButtonVisibility(R.id.email, sharing.emailText);
	}
	
	// ask user to login to facebook
	private void getAuthorizationToShareOnFacebook() {
		Log.d("SharingView", "Showing facebook login dialog.");

		String[] permissions = new String[] {"publish_stream"};
		// Starts the login flow with a publish permission; the result arrives through the listener
		// registered in the constructor.
		getFacebook().authorize(activity, permissions, -1, new FacebookLoginCallback());
	}
	
	// get a reference to the global facebook object
	private Facebook getFacebook() {
		return FacebookSessionManager.getInstance().getSession();
	}
	
	// show/hide Facebook button
	private void showFacebookButton() {
		setButtonVisibility(R.id.facebook, sharing.facebookText);
	}
	
	// show/hide twitter button
	private void showTwitterButton() {
		setButtonVisibility(R.id.twitter, sharing.twitterText);
	}
	
	// start sharing on facebook
	protected void shareOnFacebook() {
		// if we are already logged in then simply share; otherwise, ask the user to login first
		if (getFacebook().isSessionValid()) {
			// Already logged in, so post straight away with no dialog.
			onSessionOpened();
		} else {
			getAuthorizationToShareOnFacebook();
		}
	}
	
	// Facebook auth error
	@Override
	public void onFacebookAuthFailed(String error) {
		Log.d("SharingView", "Facebook authentication failed: " + error);
	}
	
	// do the actual twitter posting. we call a twitter handler to navigate to an intent
	protected void shareOnTwitter() {
		// The twitter button is only visible when twitterText is non-empty, so trim below relies
		// on setSharing having run first.
		String twitterText = sharing.twitterText;
		// A null tweetUrl leaves the handler's url null, so no link is appended.
		String twitterUrl = sharing.tweetUrl == null ? null : sharing.tweetUrl.toString();
		
		// The handler is created with an empty Uri and carries its data in fields instead.
		TwitterHandler handler = (TwitterHandler)NavigationHandler.CreateHandler("twitter", Uri.EMPTY);
		handler.status = twitterText.trim();
		handler.url = twitterUrl;
		
		handler.navigate(activity);
	}
	
	// do the actual facebook posting. we call a facebook handler to navigate to it
	@Override
	public void onSessionOpened() {	
		FacebookHandler handler = (FacebookHandler)NavigationHandler.CreateHandler("facebook", Uri.EMPTY);
		// Text posted is facebookText, whose non-empty value also decides the facebook button's
		// visibility.
		handler.post = sharing.facebookText;

		handler.navigate(activity);
	}
	
	// share the email content
	protected void sendEmail() {
		AppContext.sendEmail(activity, sharing.emailText, sharing.emailSubject);
	}
	
	// go to a URL via internal browser
	protected void openBuyPage() {
		// Opens buyUrl, the same value that governs the buy button's visibility.
		NavigationHandler.navigate("internalBrowser", sharing.buyUrl, activity);
	}

	public SharingContent getSharing() {return sharing;}
	
	public int getStyle() {return style;}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	// a view taken off its window is gone: it no longer handles facebook login results
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		FacebookSessionManager.getInstance().removeSessionListener(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		
		// Each button is looked up again here, so buttons toggled GONE still get the new enabled
		// state.
		final ImageButton facebookButton = (ImageButton) view.findViewById(R.id.facebook);
		final ImageButton twitterButton = (ImageButton) view.findViewById(R.id.twitter);
		final ImageButton emailButton = (ImageButton) view.findViewById(R.id.email);
		final ImageButton buyButton = (ImageButton) view.findViewById(R.id.buy);
		
		facebookButton.setEnabled(enabled);
		twitterButton.setEnabled(enabled);
		emailButton.setEnabled(enabled);
		buyButton.setEnabled(enabled);
	}
	
	public void setSharing(SharingContent sharing) {
		this.sharing = sharing;
		
		// With null content the button visibility is left as it was; only non-null content
		// refreshes all four buttons.
		if(sharing != null){			
			showBuyButton();
			showEmailButton();
			showFacebookButton();
			showTwitterButton();
		}
	}
	
	public void setStyle(int style) {
		this.style = style;
		
		// Only the twitter, facebook and email icons change with style; the buy button keeps its
		// image.
		if(view != null){
			final ImageView twitterButton = (ImageView) view.findViewById(R.id.twitter);
			final ImageView facebookButton = (ImageView) view.findViewById(R.id.facebook);
			final ImageView emailButton = (ImageView) view.findViewById(R.id.email);
			
			switch(this.style){			
				// Style 1 uses the event icon set; every other value falls back to the default
				// icons.
				case 1:
					twitterButton.setImageResource(R.drawable.button_twitter_events);
					facebookButton.setImageResource(R.drawable.button_facebook_events);
					emailButton.setImageResource(R.drawable.button_email_events);
					break;
				default:
					twitterButton.setImageResource(R.drawable.button_twitter);
					facebookButton.setImageResource(R.drawable.button_facebook);
					emailButton.setImageResource(R.drawable.button_email);
			}
			invalidate();
		}
		
	}
}
