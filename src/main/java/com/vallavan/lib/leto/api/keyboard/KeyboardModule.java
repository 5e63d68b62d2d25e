/*
 * Drives an on-screen text input bar from script calls. The constructor inflates a bar holding one
 * text field, adds it hidden at the bottom of the activity's decor view, and registers for layout,
 * editor-action and text-change callbacks. showKeyboard configures the field from JSON and shows
 * the bar and input method. hideKeyboard hides both and reports the final text as
 * onKeyboardComplete. While the bar is visible, text changes are sent as onKeyboardInput and the
 * listed action keys as onKeyboardConfirm, while onGlobalLayout keeps the bar above whatever
 * covers the window's bottom.
 */
package com.vallavan.lib.leto.api.keyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vallavan.lib.leto.api.AbsModule;
import com.vallavan.lib.leto.api.LetoApi;
import com.vallavan.lib.leto.interfaces.IApiCallback;
import com.vallavan.lib.leto.utils.UIUtil;
import com.pelnefen.game.base.util.MResource;

import org.json.JSONException;
import org.json.JSONObject;

@LetoApi(names = {
        "showKeyboard",
        "hideKeyboard",
        "updateKeyboard"
})
public class KeyboardModule extends AbsModule implements TextWatcher, ViewTreeObserver.OnGlobalLayoutListener, TextView.OnEditorActionListener {
	
	private ViewGroup mDecorView;
	private View mInputBar;
	private EditText mInputText;
	private boolean mHideOnImeAction;
	
	public KeyboardModule(Context context) {
		super(context);
		// The context must be an Activity, or this cast fails.
		mDecorView = (ViewGroup) ((Activity)mContext).getWindow().getDecorView();
		mInputBar = LayoutInflater.from(mContext).inflate(MResource.getIdByName(mContext, "R.layout.leto_input_bar"), null);
		mInputText = mInputBar.findViewById(MResource.getIdByName(mContext, "R.id.input"));
		mInputText.setOnEditorActionListener(this);
		mInputText.addTextChangedListener(this);
		mHideOnImeAction = true;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM;
		// The starting margin only clears the soft buttons bar; onGlobalLayout replaces it on the
		// next layout pass.
		params.bottomMargin = UIUtil.getSoftButtonsBarHeight((Activity) mContext);
		mDecorView.addView(mInputBar, params);
		// The bar's visibility is the shared state that showKeyboard, hideKeyboard and
		// onTextChanged test.
		mInputBar.setVisibility(View.GONE);
		mDecorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}
	
	public void showKeyboard(String jsCallbackId, String data, IApiCallback callback) {
		try {
			JSONObject json = new JSONObject(data);
			String defaultValue = json.optString("defaultValue", "");
			// A maxLength of zero or less means no length limit.
			int maxLength = json.optInt("maxLength", 0);
			boolean multiple = json.optBoolean("multiple", false);
			boolean confirmHold = json.optBoolean("confirmHold", false);
			String confirmType = json.optString("confirmType", "done");
			// This is set before the visibility check, so a repeat call while the bar is open
			// still changes whether the action key closes it.
			mHideOnImeAction = !confirmHold;
			/*
			 * If the keyboard is already shown, keep it as it is.
			 */
			if(mInputBar.getVisibility() == View.VISIBLE) {
				// When the bar is already open, the text, filters and action type stay untouched,
				// yet the call reports success code 0.
				callback.onResult(packageResultData(jsCallbackId, 0, null));
				return;
			}
			mInputText.setText(defaultValue);
			// Puts the cursor after the default text, so "abc" leaves it at position 3.
			mInputText.setSelection(defaultValue.length());
			mInputText.setMaxLines(multiple ? 4 : 1);
			mInputText.setMinLines(1);
			mInputText.setSingleLine(!multiple);
			if(maxLength > 0) {
				mInputText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
			} else {
				// An empty filter array clears a length limit left from an earlier showing.
				mInputText.setFilters(new InputFilter[] { });
			}
			switch (confirmType) {
				case "send":
					mInputText.setImeOptions(EditorInfo.IME_ACTION_SEND);
					break;
				case "search":
					mInputText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
					break;
				case "next":
					mInputText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
					break;
				case "go":
					mInputText.setImeOptions(EditorInfo.IME_ACTION_GO);
					break;
				case "done":
					mInputText.setImeOptions(EditorInfo.IME_ACTION_DONE);
					break;
				// Unknown confirmType values map to IME_NULL, which onEditorAction still treats as
				// a confirm.
				default:
					mInputText.setImeOptions(EditorInfo.IME_NULL);
			}
			mInputBar.setVisibility(View.VISIBLE);
			// Focus comes first so the input method has a target to attach to.
			mInputText.requestFocus();
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(mInputText, InputMethodManager.SHOW_IMPLICIT);
			callback.onResult(packageResultData(jsCallbackId, 0, null));
			return;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only when data fails to parse as JSON, giving result code 1.
		callback.onResult(packageResultData(jsCallbackId, 1, null));
	}
	
	public void hideKeyboard(String jsCallbackId, String data, IApiCallback callback) {
		// When the bar is hidden, only the success callback runs, so onKeyboardComplete fires once
		// per showing.
		if(mInputBar.getVisibility() == View.VISIBLE) {
			mInputBar.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mInputBar.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
			// The bar is hidden before this event, so later text changes no longer produce
			// onKeyboardInput.
			notifyServiceSubscribeHandler("onKeyboardComplete", wrapInJson(mInputText.getText().toString()));
		}
		callback.onResult(packageResultData(jsCallbackId, 0, null));
	}
	
	public void updateKeyboard(String jsCallbackId, String data, IApiCallback callback) {
		try {
			JSONObject json = new JSONObject(data);
			String value = json.optString("value", "");
			// While the bar is visible, this triggers onTextChanged and sends onKeyboardInput with
			// the new value.
			mInputText.setText(value);
			callback.onResult(packageResultData(jsCallbackId, 0, null));
			return;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callback.onResult(packageResultData(jsCallbackId, 1, null));
	}
	
	@Override
	public void onGlobalLayout() {
		Rect frame = new Rect();
		mDecorView.getWindowVisibleDisplayFrame(frame);
		// The gap between the decor's bottom and the visible frame's bottom is how much the soft
		// keyboard and navigation bar cover. Using it as the bottom margin lifts the bar above them:
		// decor 1920, visible bottom 1200 gives a margin of 720.
		int h = mDecorView.getHeight() - frame.bottom;
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mInputBar.getLayoutParams();
		// setLayoutParams requests a new layout, which calls this listener again; skipping equal
		// margins stops an endless relayout loop.
		if(params.bottomMargin != h) {
			params.bottomMargin = h;
			mInputBar.setLayoutParams(params);
		}
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
			case EditorInfo.IME_NULL:
			case EditorInfo.IME_ACTION_SEND:
			case EditorInfo.IME_ACTION_SEARCH:
			case EditorInfo.IME_ACTION_NEXT:
			case EditorInfo.IME_ACTION_GO:
			case EditorInfo.IME_ACTION_DONE:
				// Other action ids send no confirm event but still reach the hide check.
				notifyServiceSubscribeHandler("onKeyboardConfirm", wrapInJson(mInputText.getText().toString()));
		}
		// Without confirmHold the action key closes the input bar as hideKeyboard does.
		if(mHideOnImeAction) {
			// The callback id is null here and the empty lambda discards the result.
			hideKeyboard(null, null, result -> { });
		}
		// Returning true while the bar stays open consumes the action, so the editor skips its
		// default handling. Returning false after hiding leaves that handling in place.
		return !mHideOnImeAction;
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if(mInputBar.getVisibility() == View.VISIBLE) {
			// Text set by showKeyboard before the bar becomes visible is therefore not reported.
			notifyServiceSubscribeHandler("onKeyboardInput", wrapInJson(s.toString()));
		}
	}
	
	@Override
	public void afterTextChanged(Editable s) {
	}
	
	// Builds the {"value": text} payload shared by all three keyboard events.
	private JSONObject wrapInJson(String value) {
		JSONObject json = new JSONObject();
		try {
			json.put("value", value);
		} catch (JSONException e) {
		}
		return json;
	}
	
}
