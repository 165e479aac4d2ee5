package com.quatetix.grow.android.widget;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the html text in the TextView with every link replaced by this span, so a tap on a link
 * runs onClick instead of opening its href.
 */
public abstract class MyURLSpan extends ClickableSpan {

	public MyURLSpan(Context context, TextView textView, String html) {
		SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html));
		for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
			text.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					MyURLSpan.this.onClick(widget);
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					MyURLSpan.this.updateDrawState(ds);
				}
			}, text.getSpanStart(span), text.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			text.removeSpan(span);
		}
		textView.setText(text);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
