/*
 * The Builder's setters only store text and listeners; create() then builds a new dialog each time
 * as a padded, white, vertical layout: an optional title, the message, and a row of whichever
 * buttons were set. Each button forwards its click to its listener, or dismisses the dialog when
 * it has none.
 */
package com.zalvebex.tl.upgrade;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Message dialog with an optional title and up to two buttons, built with its Builder. The
 * views are made in code. Builder.msgTextView is the message view of the last dialog created,
 * so a caller can update the text (e.g. a download percentage) while the dialog shows.
 */
public class CustomDialogs extends Dialog
{
	public CustomDialogs(Context context)
	{
		super(context);
	}

	public static class Builder
	{
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		/**
		 * Replaced on every create(), so after two dialogs are built from one Builder it refers to
		 * the second one's message.
		 */
		public TextView msgTextView;

		public Builder(Context context)
		{
			this.context = context;
		}

		public Builder setMessage(String message)
		{
			this.message = message;
			return this;
		}

		/**
		 * A null title shows no title line.
		 */
		public Builder setTitle(String title)
		{
			this.title = title;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener)
		{
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener)
		{
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CustomDialogs create()
		{
			// Made before the views so the button click handlers can capture it.
			final CustomDialogs dialog = new CustomDialogs(context);
			// Android requires window features to be requested before setContentView, which comes
			// last here.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			// 16 dp in pixels, truncated: at density 1.5 this gives 24 px, used for the outer
			// padding and the message's top and bottom gap.
			int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(pad, pad, pad, pad);
			layout.setBackgroundColor(Color.WHITE);

			if (title != null)
			{
				TextView titleView = new TextView(context);
				titleView.setText(title);
				titleView.setTextColor(Color.BLACK);
				titleView.setTextSize(20);
				titleView.setGravity(Gravity.CENTER);
				layout.addView(titleView, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			msgTextView = new TextView(context);
			msgTextView.setText(message);
			msgTextView.setTextColor(Color.DKGRAY);
			msgTextView.setTextSize(16);
			msgTextView.setPadding(0, pad, 0, pad);
			layout.addView(msgTextView, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			LinearLayout buttons = new LinearLayout(context);
			buttons.setOrientation(LinearLayout.HORIZONTAL);
			// Width 0 with weight 1 splits the row evenly between both buttons, positive on the
			// left; a lone button takes the whole width.
			if (positiveButtonText != null)
			{
				buttons.addView(makeButton(dialog, positiveButtonText, positiveButtonClickListener,
						DialogInterface.BUTTON_POSITIVE), new LinearLayout.LayoutParams(
						0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
			if (negativeButtonText != null)
			{
				buttons.addView(makeButton(dialog, negativeButtonText, negativeButtonClickListener,
						DialogInterface.BUTTON_NEGATIVE), new LinearLayout.LayoutParams(
						0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
			// With no button text set, the row is left out entirely rather than added empty.
			if (buttons.getChildCount() > 0)
			{
				layout.addView(buttons, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			dialog.setContentView(layout);
			return dialog;
		}

		private Button makeButton(final CustomDialogs dialog, String text,
				final DialogInterface.OnClickListener listener, final int which)
		{
			Button button = new Button(context);
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// A given listener replaces the default dismiss, so it must close the dialog
					// itself; which is BUTTON_POSITIVE or BUTTON_NEGATIVE, letting one listener
					// serve both buttons.
					if (listener != null)
					{
						listener.onClick(dialog, which);
					}
					else
					{
						dialog.dismiss();
					}
				}
			});
			return button;
		}
	}
}
