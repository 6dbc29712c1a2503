/*
 * Builds a two-button alert whose message is a string resource id carried in the fragment's
 * arguments, so the text comes back when the system recreates the fragment. Exit and Minimize each
 * hand off to the host activity.
 */
package com.calteto.search;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Asks, at the root of a tab, whether to exit the app or only minimize it.
 */
public class ExitMinimizeDailog extends DialogFragment {

	public static ExitMinimizeDailog newInstance(int title) {
		ExitMinimizeDailog dialog = new ExitMinimizeDailog();
		Bundle args = new Bundle();
		args.putInt("title", title);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setMessage(getArguments().getInt("title"))
				.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
					// Casts the host to RadioSearchMainActivity, so a tap on a copy of this dialog
					// shown from any other activity throws ClassCastException.
					public void onClick(DialogInterface dialog, int which) {
						((RadioSearchMainActivity) getActivity()).exitApplication();
					}
				})
				.setNegativeButton("Minimize", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						((RadioSearchMainActivity) getActivity()).minimizeApplication();
					}
				}).create();
	}
}
