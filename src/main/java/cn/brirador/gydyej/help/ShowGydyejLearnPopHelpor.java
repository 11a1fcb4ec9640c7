/*
 * Shows a full-screen popup for choosing a date range for learning records and reports a search
 * back through a Handler. doShowSearchView builds the popup on its first call and reuses it, so
 * the start and end texts are seeded only then; later calls keep whatever the user last picked.
 * Tapping a date field opens a date dialog that writes into that field, search posts message -44
 * and dismisses, and reset only dismisses. The receiver reads the chosen range through
 * getStartDateStr and getEndDateStr.
 */
package cn.brirador.gydyej.help;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.brirador.gydyej.actions.R;
import cn.brirador.gydyej.utils.ShowFlagHelper;

import java.io.Serializable;

public class ShowGydyejLearnPopHelpor implements Serializable {

	private static final long serialVersionUID = 1L;
	private PopupWindow popupWindow;
	private Handler handler;
	private Context context;
	private TextView startTextView;
	private TextView endTextView;
	/**
	 * One listener serves all four buttons and dispatches on view id; any other id is ignored.
	 */
	private OnClickListener listeners = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.gydyej_learn_record_startdate) {
				ShowFlagHelper.doSetDateDialog(context, startTextView);
			} else if (v.getId() == R.id.gydyej_learn_record_enddate) {
				ShowFlagHelper.doSetDateDialog(context, endTextView);
			} else if (v.getId() == R.id.gydyej_learn_record_search) {
				// No payload is attached, so the chosen dates have to be read through the getters.
				handler.sendEmptyMessage(-44);
				doDimissView();
			}else if (v.getId() == R.id.gydyej_learn_record_resit) {
				doDimissView();
			}
		}
	};

	public ShowGydyejLearnPopHelpor(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void doShowSearchView(View basicView, String startDate, String endDate) {
		if (popupWindow == null) {
			View contentView = LayoutInflater.from(context).inflate(
					R.layout.show_gydyej_learn_record_pop, null);
			popupWindow = new PopupWindow(contentView);
			popupWindow.setWidth(LayoutParams.MATCH_PARENT);
			popupWindow.setHeight(LayoutParams.MATCH_PARENT);
			// Focusable with outside touches off, the popup takes key input and a tap outside it
			// does not close it.
			popupWindow.setOutsideTouchable(false);
			popupWindow.setFocusable(true);

			startTextView = (TextView) contentView
					.findViewById(R.id.gydyej_learn_record_startdate);
			endTextView = (TextView) contentView
					.findViewById(R.id.gydyej_learn_record_enddate);
			startTextView.setOnClickListener(listeners);
			endTextView.setOnClickListener(listeners);
			contentView.findViewById(R.id.gydyej_learn_record_search).setOnClickListener(listeners);
			contentView.findViewById(R.id.gydyej_learn_record_resit).setOnClickListener(listeners);
			startTextView.setText(startDate);
			endTextView.setText(endDate);

		}
		// Anchored directly below basicView with no offset.
		popupWindow.showAsDropDown(basicView, 0, 0);
	}

	public void doDimissView() {
		// Does nothing if the popup was never built.
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	public String getStartDateStr() {
		// The text views are created in doShowSearchView, so calling this before the first show
		// throws NullPointerException.
		return startTextView.getText().toString();
	}
	
	public String getEndDateStr() {
		return endTextView.getText().toString();
	}
}
