/*
 * EditText that shows a clear icon as its right compound drawable while there is text, driven by a
 * TextWatcher. A tap released over the icon empties the field, which in turn hides the icon, and
 * then calls the optional listener.
 */
package cn.brirador.gydyej.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import cn.brirador.gydyej.actions.R;

/**
 * 带清除图标的输入框：有内容时显示图标，点击图标清空内容并通知 onClearnListenner
 */
public class ClearEditText extends EditText {
	private Drawable clearDrawable;
	private onClearnListenner clearnListenner;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		clearDrawable = getResources().getDrawable(R.drawable.search_clear);
		// Bounds are required because setCompoundDrawables, unlike the intrinsic-bounds variant,
		// draws the drawable at whatever bounds it already has.
		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
		setClearIconVisible(false);
		// textWatcher is a field initialised right after super() returns, so it is already set
		// here.
		addTextChangedListener(textWatcher);
	}

	public void setOnClearnListenner(onClearnListenner clearnListenner) {
		this.clearnListenner = clearnListenner;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The icon is drawable index 2 and is null while hidden, so taps do nothing special on an
		// empty field. The x range is the icon strip: with width 400, paddingRight 10 and total
		// right padding 50, it accepts 350 < x < 390.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()
				&& event.getX() < getWidth() - getPaddingRight()) {
			setText("");
			if (clearnListenner != null) {
				clearnListenner.onClearnEvent();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] drawables = getCompoundDrawables();
		// Keeps the other three drawables unchanged.
		setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
	}

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			setClearIconVisible(s.length() > 0);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	public interface onClearnListenner {
		void onClearnEvent();
	}
}
