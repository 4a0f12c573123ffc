/*
 * Builds a search field from an inflated layout holding an edit text and a close icon, and reports
 * to SearchView listeners. Every text change goes to onQueryTextChange, and a non-empty search
 * action goes to onQueryTextSubmit. A close-icon click clears the text and calls onClose. The hint
 * comes from the hint styled attribute or from setHint.
 */
package com.melriro.telematics.leaderboard.view.create;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.StyleableRes;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.view.utilities.UiUtils;

public class ImsSearchView extends RelativeLayout {

	private EditText editText;
	private ImageView closeIcon;
	private SearchView.OnQueryTextListener queryListener;
	private SearchView.OnCloseListener closeListener;

	public ImsSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs, 0);
	}

	public ImsSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context, attrs, defStyleAttr);
	}

	private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
		View root = LayoutInflater.from(getContext()).inflate(LayoutRes.layout_searchview, this, true);
		editText = root.findViewById(ViewIds.edit_text);
		ImageView searchIcon = root.findViewById(ViewIds.search_icon);
		closeIcon = root.findViewById(ViewIds.close_icon);

		// The TypedArray is recycled right after the hint is read, as the framework requires. A
		// missing or empty hint keeps whatever the layout sets.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableRes.ImsSearchView, defStyleAttr, 0);
		String hint = typedArray.getString(StyleableRes.ImsSearchView_hint);
		typedArray.recycle();

		if (hint != null && !hint.isEmpty()) {
			editText.setHint(hint);
		}

		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {

				boolean handled = false;

				// Only the keyboard's search action is consumed. Focus is cleared and the keyboard
				// hidden even for empty text, which is not submitted; other actions return false.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					CharSequence content = ImsSearchView.this.editText.getText();
					String searchText = content.toString();

					ImsSearchView.this.clearFocus();

					if (queryListener != null && !searchText.isEmpty()) {
						queryListener.onQueryTextSubmit(searchText);
					}
					handled = true;
				}

				return handled;
			}
		});

		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// The icon is shown whenever characters are inserted without replacing any; e.g.
				// typing a letter gives before 0 and count 1. Deleting text never hides it; only a
				// close click does.
				if (before == 0 && count > 0) {
					ImsSearchView.this.closeIcon.setVisibility(VISIBLE);
				}

				if (queryListener != null) {
					queryListener.onQueryTextChange(s.toString());
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		closeIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				ImsSearchView.this.closeIcon.setVisibility(GONE);
				// Clearing the text fires onTextChanged, so the query listener gets an empty
				// onQueryTextChange before onClose runs.
				editText.setText("");
				ImsSearchView.this.clearFocus();

				if(closeListener != null){
					closeListener.onClose();
				}
			}
		});
	}

	@Override
	public void clearFocus() {
		// Focus is cleared on the inner edit text, where typing happens, and the soft keyboard is
		// hidden using this view's window token.
		editText.clearFocus();
		UiUtils.hideSoftInput(getContext(), getWindowToken());
	}

	public void setHint(String hint){
		editText.setHint(hint);
	}

	public void setOnCloseListener(SearchView.OnCloseListener listener) {
		closeListener = listener;
	}

	public void setOnQueryTextListener(SearchView.OnQueryTextListener listener) {
		queryListener = listener;
	}
}
