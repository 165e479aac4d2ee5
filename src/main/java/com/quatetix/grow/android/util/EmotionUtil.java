package com.quatetix.grow.android.util;

import android.app.Application;
import android.content.Context;
import android.text.SpannableString;

import com.quatetix.grow.android.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The emotion table of res/raw/emotion.txt, one "[name],emoji" a line. Typed emotion codes are
 * sent and shown as the system emoji they stand for.
 */
public class EmotionUtil {
	private static final EmotionUtil instance = new EmotionUtil();
	private final Map<String, String> emotions = new LinkedHashMap<String, String>();

	public static EmotionUtil getInstace() {
		return instance;
	}

	public void getFileText(Application app) {
		Map<String, String> table = new LinkedHashMap<String, String>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					app.getResources().openRawResource(R.raw.emotion), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				int comma = line.indexOf(',');
				if (comma > 0) {
					table.put(line.substring(0, comma), line.substring(comma + 1));
				}
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		synchronized (emotions) {
			emotions.putAll(table);
		}
	}

	/** Replaces every emotion code in text with its system emoji. */
	public String getExpressionSystemString(String text) {
		if (text == null) {
			return null;
		}
		synchronized (emotions) {
			for (Map.Entry<String, String> e : emotions.entrySet()) {
				text = text.replace(e.getKey(), e.getValue());
			}
		}
		return text;
	}

	public SpannableString getExpressionString(Context context, String text) {
		return new SpannableString(text == null ? "" : getExpressionSystemString(text));
	}
}
