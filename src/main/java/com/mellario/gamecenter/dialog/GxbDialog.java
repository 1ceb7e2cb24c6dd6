/*
 * DialogFragment that shows a message with OK and Exit buttons and a checkbox. newInstance stores
 * the message in the arguments bundle, setClickListener registers an optional callback, and
 * onCreateDialog inflates the layout and wires the buttons. OK runs the callback, saves the
 * checkbox state through GameCenterSettings and dismisses; Exit dismisses and ends the process.
 */
package com.mellario.gamecenter.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mellario.gamecenter.GameCenterSettings;
import com.mellario.gamecenter.R;

public class GxbDialog extends DialogFragment {

	/**
	 * Held only in this fragment instance, so a fragment recreated from its arguments starts with
	 * no listener.
	 */
	private OnClickListener clickListener = null;

	/**
	 * New instance GxbDialog.
	 *
	 * @param message the message
	 */
	public static GxbDialog newInstance(String message) {
		GxbDialog dialog = new GxbDialog();
		Bundle args = new Bundle();
		// Stored under the "message" key so onCreateDialog can read it back from getArguments.
		args.putString("message", message);
		dialog.setArguments(args);
		return dialog;
	}

	/**
	 * Sets the listener.
	 *
	 * @param listener the new listener
	 */
	public void setClickListener(OnClickListener listener) {
		clickListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Context context = getActivity();
		final Dialog dialog = new Dialog(context, R.style.dialog_style);
		// Only outside touches are blocked here; setCancelable is left at its default.
		dialog.setCanceledOnTouchOutside(false);
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater.inflate(R.layout.dialog_gxb, null);

		final TextView msgView = (TextView) view.findViewById(R.id.msg);
		String message = getArguments().getString("message");
		// A null message keeps whatever text the layout defines for the msg view.
		if(message != null){
			msgView.setText(message);
		}
		
		Button btnOk = (Button) view.findViewById(R.id.okBtn);
		Button btnExit = (Button) view.findViewById(R.id.exitBtn);
		final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
		// Starts checked, so pressing OK without touching the box saves true.
		checkBox.setChecked(true);
		
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (clickListener != null) {
					clickListener.onClick(view);
				}
				// Runs after the callback, using the Activity captured when the dialog was built.
				GameCenterSettings.setNotipAskManualCheck(checkBox.isChecked(), context);
				dialog.dismiss();
			}
		});
		btnExit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Ends the whole process, not just this dialog.
				System.exit(0);
			}
		});
		dialog.setContentView(view);
		return dialog;
	}
}
