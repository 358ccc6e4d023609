/*
 * Screen for writing and publishing a feed post. onCreateView creates the UI-thread Handler and
 * requests the user's profile. It then prefills the editor from the FacebookHandler's post and
 * wires the close, logout and post buttons. Each Graph request goes through FacebookSessionManager
 * with a GraphRequestListener, which posts the reply through this Handler to a callback that calls
 * handleUserResponse or handlePostResponse here. A successful post swaps the editor for a success
 * view and closes the activity three seconds later; a failed one hides the spinner and shows a
 * toast.
 */
package com.lanmetra.facebook;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.handlers.common.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookPostFragment extends BaseFragment {
    /**
     * Copied from the FacebookHandler in loadInitialPost; null when the handler's post was never
     * set.
     */
    private String initialPost;
    /**
     * Package-private so LogoutClickListener can pass it to logout. It is created in onCreateView
     * on the UI thread, and every request response is delivered through it.
     */
    Handler handler;

    /**
     * Public no-argument constructor, which Android requires to re-instantiate fragments.
     */
    public FacebookPostFragment() {
        super();
    }

    /**
     * The lint check against non-default fragment constructors is suppressed. The handler passed
     * here is what loadInitialPost later casts to FacebookHandler.
     */
    @SuppressLint("ValidFragment")
    public FacebookPostFragment(FacebookHandler fbHandler) {
        super(fbHandler);
    }
    
    private void setSpinnerVisibility(final int visibility) {
        ((ProgressBar) findView(R.id.posting_spinner)).setVisibility(visibility);
    }
    
    private void setViewVisibility(final int id, final int visibility) {
        findView(id).setVisibility(visibility);
    }
    
    private void showUserName(final String userName) {
        final String name = String.format("Hello, %s", userName);
        ((TextView) findView(R.id.title)).setText(name);
    }
    
    /* package-protected */ void handleUserResponse(final String response, final Object state) {
        // The title becomes "Hello, <name>"; for example {"name":"Test User"} gives "Hello, Test
        // User". On a JSON or FacebookError the name stays empty, giving "Hello, ".
        Log.d(FacebookPostFragment.class.getSimpleName(), "Got response: " + response);
        String message = "";
        try {
            // Util.parseJson can throw FacebookError as well as JSONException, hence the two catch
            // blocks.
            final JSONObject json = Util.parseJson(response);
            // org.json getString throws JSONException when "name" is absent, which also takes the
            // empty-name path.
            message = json.getString("name");
        } catch (JSONException e) {
            Log.w(FacebookPostFragment.class.getSimpleName(), "JSON Error in response");
        } catch (FacebookError e) {
            Log.w(FacebookPostFragment.class.getSimpleName(), "Facebook Error: " + e.getMessage());
        }
        showUserName(message);
    }
    

            
    /* package-protected */ void handlePostResponse(final String response, final Object state) {
        Log.d(FacebookPostFragment.class.getSimpleName(), "Wall Post response: " + response);
        // Each of the three paths ends in exactly one of showSuccess or showFailure, and both hide
        // the spinner.
        String message;
        try {
            final JSONObject json = Util.parseJson(response);
            // A reply such as {"id":"123_456"} yields "Successfully posted. Post Id: 123_456". A
            // reply without "id" throws JSONException and is shown as a failure.
            final String id = json.getString("id");
            message = "Successfully posted. Post Id: " + id;
            showSuccess(message);
        } catch (JSONException e) {
            message = "JSON Error in response";
            // The detailed message is only logged; the toast shows a fixed string resource.
            showFailure(message);
            
        } catch (FacebookError e) {
            message = "Facebook Error: " + e.getMessage();
            showFailure(message);
        }
    }

    /* package-protected */ void postMessage(final String message) {
        Log.d(FacebookPostFragment.class.getSimpleName(), "Posting to facebook: " + message);
        // The spinner stays visible until showSuccess or showFailure runs for a completed
        // response.
        setSpinnerVisibility(View.VISIBLE);
        final Bundle params = new Bundle();
        // The Graph "me/feed" POST takes the text under the "message" key, and an empty editor
        // sends an empty string.
        params.putString("message", message);
        // The handler field must already exist, so this may only run after onCreateView. The reply
        // reaches handlePostResponse on that handler's thread.
        FacebookSessionManager.getInstance().request("me/feed", params, "POST", new GraphRequestListener(handler, createPostCallback()));
    }
    
    private void showSuccess(final String message) {
        Log.d(FacebookPostFragment.class.getSimpleName(), message);
        setSpinnerVisibility(View.GONE);
        setViewVisibility(R.id.edit_text_container, View.GONE);
        setViewVisibility(R.id.post_button, View.GONE);
        setViewVisibility(R.id.success_text_container, View.VISIBLE);
        // Posted on the same UI-thread Handler, so the activity finishes 3000 ms later and the
        // success view stays visible in the meantime.
        handler.postDelayed(new FinishActivityRunnable(this), 3000);
    }
    
    private void showFailure(final String message) {
        Log.d(FacebookPostFragment.class.getSimpleName(), message);
        setSpinnerVisibility(View.GONE);
        // getString needs the fragment attached to its activity.
        final String failedInstructions = this.getString(R.string.facebook_failed_instructions);
        Toast.makeText(getActivity(), failedInstructions, Toast.LENGTH_LONG).show();
    }

    private void loadInitialPost() {
        // super.handler is the base class's navigation handler, distinct from this class's Handler
        // field of the same name. The fragment must have been built with a FacebookHandler for
        // this cast to succeed.
        initialPost = ((FacebookHandler) super.handler).post;
        Log.d(FacebookPostFragment.class.getSimpleName(), "Initial Facebook Post: " + initialPost);
    }

    private void setupCloseButton() {
        ((ImageButton)findView(R.id.close)).setOnClickListener(
            new CloseClickListener(this));
    }

    private void loadUserInfo() {
        // Runs at view creation, and its reply fills the title through FacebookUserInfoCallback
        // and handleUserResponse.
        FacebookSessionManager.getInstance().get("me", new GraphRequestListener(handler, createUserInfoCallback()));
    }

    /**
     * Typed as NoOpResponseCallback, the common base of both callback classes, which
     * GraphRequestListener accepts as a ResponseCallback.
     */
    private NoOpResponseCallback createUserInfoCallback() {
        return new FacebookUserInfoCallback(this);
    }

    private void setupLogoutButton() {
        ((TextView)findView(R.id.logout)).setOnClickListener(new LogoutClickListener(this));
    }

    private void fillPostText() {
        ((EditText)findView(R.id.text)).setText(initialPost);
    }

    /**
     * Read by PostClickListener at click time, so it includes any edits made to the prefilled
     * text.
     */
    String getPostText() {
        return ((EditText)findView(R.id.text)).getText().toString();
    }

    private void setupPostButton() {
        ((Button)findView(R.id.post_button)).setOnClickListener(new PostClickListener(this));
    }

    private NoOpResponseCallback createPostCallback() {
        return new PostResponseCallback(this);
    }
    
    /* package-protected */ void closeFragment(){
        // Finishes the whole hosting activity. The close button, the logout button and the delayed
        // success runnable all call it.
        this.getActivity().finish();
    }
    
	@Override
	public int getLayoutId(){
		return R.layout.facebook_post;
	}
	
	@Override
	public int getBackgroundColor() {
		return R.color.overlay_sharing_black;
	}  

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
		setBackgroundColor(getBackgroundColor());
        // Must be created before loadUserInfo because the request listener captures it.
        // Constructing it here binds it to the calling UI thread's Looper.
        handler = new Handler();
        loadUserInfo();
        // Stretches the hosting window to fill the screen and keeps the soft keyboard hidden when
        // the screen opens.
        getActivity().getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Must precede fillPostText, which copies initialPost into the editor.
        loadInitialPost();
        setupCloseButton();
        setupLogoutButton();
        fillPostText();
        setupPostButton();
        return view;
    }
}
