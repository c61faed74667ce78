/*
 * Shows one dictionary entry in an alert dialog: the word, its HTML meaning rendered as styled
 * text, and a "new" marker when the entry is flagged. The share button sends the word and meaning
 * plus a share footer string. The copy button puts the same text on the clipboard and shows a
 * toast.
 */
package com.brinenix.apps.dictionary.kbbi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brinenix.api.Utils;
import com.brinenix.apps.dictionary.kbbi.model.Dictionary;

public class DetailDialog extends DialogFragment {
	private Dictionary mDict;

	public static DetailDialog newInstance(Dictionary dict) {
		DetailDialog detail = new DetailDialog();
		detail.setDictionary(dict);
		return detail;
	}

	public void setDictionary(Dictionary dict) {
		mDict = dict;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The entry is held only in a field, not in arguments, so retaining the instance keeps it
		// through configuration changes.
		setRetainInstance(true);

		View view = getActivity().getLayoutInflater().inflate(R.layout.detail, null);
		((TextView) view.findViewById(R.id.word)).setText(mDict.getWord());
		((TextView) view.findViewById(R.id.meaning)).setText(Html.fromHtml(mDict.getMeaning()));

		if (!mDict.isNew())
			view.findViewById(R.id.mnew).setVisibility(View.GONE);

		// Concatenating the parsed HTML turns it into plain text, so the shared and copied message
		// carries no markup.
		final String msg = mDict.getWord() + " : " + Html.fromHtml(mDict.getMeaning());

		return new AlertDialog.Builder(getActivity()).setTitle(R.string.app_name)
			.setIcon(R.drawable.ic_launcher).setView(view)
			.setPositiveButton(R.string.share_btn,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Utils.share(getActivity(), msg + "\n\n"
							+ getResources().getString(R.string.share_item));
					}
				}
			)
			.setNegativeButton(R.string.copy_btn,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						Utils.clipboard(getActivity(), msg);
						Toast.makeText(getActivity(), R.string.copied, Toast.LENGTH_SHORT).show();
					}
				}
			)
		.create();
	}
}
