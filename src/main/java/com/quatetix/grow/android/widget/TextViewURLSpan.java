/*
 * Makes a clickable text span that carries the identity of the person behind a piece of text and
 * hands it to a callback when tapped. getLikeNameString uses it to build a slash-separated list of
 * liker names in which each name is its own span. Drawing uses a color from the app resources,
 * with no underline.
 */
package com.quatetix.grow.android.widget;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.db.entity.Like;
import com.quatetix.grow.android.myentity.CommentReplyTarget;

import java.util.List;

public class  TextViewURLSpan extends ClickableSpan{ 
	private long operatorId;   //触发动作者ID
	private String operatorName; //触发动作者名字
	private int operatorType; //触发动作者类型
	private int indexPosition;
	private int itemPosition;
	private TextURLSpanCallBack textUrlCallBack;
	
	
	public TextViewURLSpan(TextURLSpanCallBack textUrlCallBack, long operatorId, int operatorType, String operatorName, int indexPosition, int itemPosition){
		this.textUrlCallBack = textUrlCallBack;
		this.operatorId = operatorId;
		this.operatorType = operatorType;
		this.operatorName = operatorName;
		this.indexPosition = indexPosition;
		this.itemPosition=itemPosition;
	}
	
    /**
     * Runs whenever the text is drawn; the color is looked up through the application singleton
     * each time.
     */
    @Override
    public void updateDrawState(TextPaint ds) {   
      ds.setColor(BaseApplication.getInstance().getApplicationContext().getResources().getColor(R.color.comment_name_text_color));   
      ds.setUnderlineText(false);
    }   
  
	@Override
	public void onClick(View widget) {
		// Builds the reply target from the stored identity and passes both positions on; spans
		// built by getLikeNameString always pass -1 as itemPosition.
		CommentReplyTarget crt = CommentReplyTarget.getInstance(operatorId, operatorType, operatorName);
		textUrlCallBack.textUrlOnClick(crt, indexPosition, itemPosition);
	}
	
	/**
	 * Example: likers A, B and C give "A / B / C" with gray separators and each name clickable; an
	 * empty list yields an empty builder. position becomes the indexPosition of every span.
	 */
	public static CharSequence getLikeNameString(TextURLSpanCallBack tvSpanCallBack, List<Like> likeList, int position){
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		
		for(int i=0; i<likeList.size(); i++){
			Like like = likeList.get(i);
			if(i>0){
				SpannableString sstr = new SpannableString(" / ");
				ForegroundColorSpan strColor = new ForegroundColorSpan(Color.parseColor("#888888"));  
				// Exclusive-exclusive spans do not grow over text appended right after them, so
				// the gray stops at the separator and the next name keeps only its own span.
				sstr.setSpan(strColor, 0, sstr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
				ssb.append(sstr);
			}
			SpannableString sp = new SpannableString(like.getOperatorName());
			ClickableSpan likeName = new TextViewURLSpan(tvSpanCallBack,
					like.getLikerId(), like.getLikerType(), like.getOperatorName(), position, -1); 
			sp.setSpan(likeName, 0, like.getOperatorName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.append(sp);
		}
		
		return ssb;
	}

	
	public interface TextURLSpanCallBack{
		public void textUrlOnClick(CommentReplyTarget crt, int indexPosition, int position);
	}
	
}
