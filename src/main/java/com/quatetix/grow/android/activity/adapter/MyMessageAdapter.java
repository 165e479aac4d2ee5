/*
 * Shows a list of message records as rows whose layout depends on each message's kind: comments,
 * likes, account-merge requests, attendance and leave notices, machine notices and official
 * notices. getItemViewType maps each message's type code (and, for type 5, its object type) to one
 * of eight row kinds. getView uses that kind three times: to inflate a layout and cache its views
 * in a holder, to fetch the holder back from a recycled row, and to fill the row from the message.
 * The hosting activity supplies the click listener classes and gets content clicks back by
 * position. Header image loading and its display options come from the shared application
 * instance.
 */
package com.quatetix.grow.android.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.my.MyMessageActivity;
import com.quatetix.grow.android.db.entity.Message;
import com.quatetix.grow.android.util.DateUtil;
import com.quatetix.grow.android.util.EmotionUtil;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.StringUtil;
import com.quatetix.grow.android.widget.SquareLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Objects;

public class MyMessageAdapter extends BaseAdapter {

    /**
     * Owns its own shallow copy of the caller's list, made in setList, so later changes to the
     * caller's list show only after setList is called again.
     */
    private ArrayList<Message> mList = new ArrayList<Message>();

    /**
     * Must be greater than the largest ITEM_TYPE_ value (7), because a list view expects every
     * view type to lie in 0 to count-1.
     */
    private static final int TYPE_COUNT = 8;

    /**
     * Row kind for null messages and for any type or object type not mapped below; it gets a
     * placeholder layout with nothing bound.
     */
    private static final int ITEM_TYPE_NULL = 0;

    private static final int ITEM_TYPE_MACHINE = 1;

    private static final int ITEM_TYPE_MERGE_RELATION = 2;//合并账号

    private static final int ITEM_TYPE_LIKE_RECORD  = 3;//赞

    private static final int ITEM_TYPE_COMMENT_RECORD = 4;//评论

    private static final int ITEM_TYPE_ATTENDANCE = 5;//考勤

    private static final int ITEM_TYPE_ABSENCE = 6;//请假

    private static final int ITEM_TYPE_SYSTEM = 7;//官方消息

    private LayoutInflater inflater;
    private MyMessageActivity ctx;
    private ImageLoader mImageLoader;
    private DisplayImageOptions options;

    /**
     * Takes the activity itself rather than a plain Context, because rows call back into it and
     * build its inner listener classes.
     */
    public MyMessageAdapter(MyMessageActivity ctx, ArrayList<Message> list) {
        this.ctx = ctx;
        inflater = LayoutInflater.from(ctx);
        options = BaseApplication.getInstance().getHeadImageOptions();
        mImageLoader = BaseApplication.getInstance().getImageLoader();
        setList(list);
    }

    /**
     * A null argument is ignored: the old rows stay and no refresh is sent. Otherwise the list is
     * cloned, so the adapter's rows do not share the ArrayList object with the caller.
     */
    public void setList(ArrayList<Message> list) {
        if (list != null) {
            mList = (ArrayList<Message>) list.clone();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Message getItem(int position) {
        return mList.get(position);
    }

    /**
     * The row position doubles as the id, so ids are not stable across calls to setList.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    // Maps the message type (and, for type 5, the object type) to a row layout type
    @Override
    public int getItemViewType(int position) {
        // Stays ITEM_TYPE_NULL unless a case below matches, so a null entry or an unmapped code
        // falls back to the placeholder row.
        int result = ITEM_TYPE_NULL;
        Message mes = getItem(position);
        if (mes == null) {
            // do nothing
        } else {
            int sourceType = mes.getObjectType();
            switch (mes.getType()) {
                case 2:
                    result = ITEM_TYPE_COMMENT_RECORD;
                    break;
                case 4:
                    result = ITEM_TYPE_MERGE_RELATION;
                    break;
                case 3:
                    result = ITEM_TYPE_LIKE_RECORD;
                    break;
                // Type 5 is split further by object type: 21 gives ATTENDANCE (5) and 22 gives
                // ABSENCE (6). Any other object type, for example 30, leaves result at 0 and the
                // row shows the placeholder.
                case 5:
                    switch (sourceType) {
                        case 21:
                            result = ITEM_TYPE_ATTENDANCE;
                            break;
                        case 22:
                            result = ITEM_TYPE_ABSENCE;
                            break;
                        default:
                            break;
                    }
                    break;

                case 1:
                    result = ITEM_TYPE_MACHINE;
                    break;
                case 15:
                    result = ITEM_TYPE_SYSTEM;
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * Holder for comment rows; it caches the views looked up once at inflation so that recycled
     * rows skip findViewById.
     */
    private class Viewholder{
        ImageView headImage;
        TextView name;
        TextView title;
        TextView content;
        TextView date;
        ImageView resourceImage;
        ImageView resourceImage1;
        SquareLayout squareLayout;
    }

    /**
     * Holder for account-merge rows. The agree and ignore listeners are kept in separate keyed
     * view tags, not in this holder.
     */
    private class ViewHolder1{
        TextView name;
        TextView content;
        TextView time;
        Button agreeBtn;
        Button ignoreBtn;
    }

    private class ViewHolder2{
        TextView tv;
        TextView time;
    }

    private class ViewHolder3 {
        ImageView headImage;
        TextView name;
        TextView title;
        TextView date;
        ImageView resourceImage;
        ImageView resourceImage1;
        SquareLayout squareLayout;
    }

    private class ViewHolder10{
        TextView name;
        TextView content;
        TextView reason;
        TextView date;
        ImageView headImage;
    }

    private class ViewHolder11 {
        ImageView headImage;
        TextView name;
        TextView content;
        Button btn_call;
        TextView date;
    }

    /**
     * A recycled convertView always comes from a row of the same view type, so the casts of getTag
     * in the reuse branch match the holder stored when that row was built. NULL and SYSTEM rows
     * store no holder at all.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Message mes = getItem(position);
        Viewholder holder = null;
        ViewHolder1 holder1 = null;
        ViewHolder2 holder2 = null;
        ViewHolder3 holder3 = null;
        ViewHolder10 holder10 = null;
        ViewHolder11 holder11 = null;
        MyMessageActivity.AcceptClickListener acceptClickListener = null;
        MyMessageActivity.IgnoreClickListener ignoreClickListener = null;
        MyMessageActivity.CallClickListener callClickListener = null;
        TextView tv;
        TextView time;
        // The kind is computed once and drives all three switches, so a row is built, fetched back
        // and bound for the same kind.
        final int type = getItemViewType(position);
        if (convertView == null) {
            switch (type) {
                case ITEM_TYPE_COMMENT_RECORD:
                    convertView = inflater.inflate(R.layout.activity_my_message_list_item, parent, false);
                    holder = new Viewholder();
                    holder.headImage = (ImageView) convertView.findViewById(R.id.head_image);
                    holder.name = (TextView) convertView.findViewById(R.id.name_textview);
                    holder.content = (TextView) convertView.findViewById(R.id.content_textview);
                    // The position is kept on the content view so its click handler reports the
                    // row it currently shows; the reuse branch rewrites it for each bind.
                    holder.content.setTag(position);
                    holder.content.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Reads the Integer position tag set at build or reuse time and passes
                            // it to the activity.
                            if( v instanceof TextView) {
                                int pos = (Integer) v.getTag();
                                ctx.contentClicked(pos);
                            }
                        }

                    });
                    holder.content.setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {
                            if(v instanceof TextView) {
                                ctx.contentLongClicked(((TextView)v).getText().toString());
                            }
                            // Returning false means the long click is not marked as consumed.
                            return false;
                        }

                    });
                    holder.date = (TextView) convertView.findViewById(R.id.date_textview);
                    holder.squareLayout = (SquareLayout) convertView.findViewById(R.id.squareLayout);
                    holder.resourceImage = (ImageView) convertView.findViewById(R.id.resource_image);
                    holder.resourceImage1 = (ImageView) convertView.findViewById(R.id.resource_image1);
                    holder.title = (TextView) convertView.findViewById(R.id.tv_title);
                    convertView.setTag(holder);
                    break;
                case ITEM_TYPE_MERGE_RELATION:
                    convertView = inflater.inflate(R.layout.activity_my_message_list_item_relate, parent, false);
                    holder1 = new ViewHolder1();
                    holder1.name = (TextView) convertView.findViewById(R.id.name_textview);
                    holder1.content = (TextView) convertView.findViewById(R.id.content_textview);
                    holder1.agreeBtn = (Button) convertView.findViewById(R.id.agree_btn);
                    holder1.ignoreBtn = (Button) convertView.findViewById(R.id.ignore_btn);
                    holder1.time = (TextView) convertView.findViewById(R.id.tv_time);

                    // requireNonNull fails at once if the activity is null, before the inner
                    // listener instance is built against it.
                    acceptClickListener = Objects.requireNonNull(ctx).new AcceptClickListener();
                    holder1.agreeBtn.setOnClickListener(acceptClickListener);
                    ignoreClickListener = ctx.new IgnoreClickListener();
                    holder1.ignoreBtn.setOnClickListener(ignoreClickListener);

                    convertView.setTag(holder1);

                    // Keeps each listener in a view tag keyed by its button's resource id, so a
                    // recycled row can get the same listener back and only reset its position.
                    convertView.setTag(holder1.agreeBtn.getId(), acceptClickListener);
                    convertView.setTag(holder1.ignoreBtn.getId(), ignoreClickListener);
                    break;
                case ITEM_TYPE_LIKE_RECORD:
                    convertView = inflater.inflate(R.layout.activity_my_message_list_item_like, parent, false);
                    holder3 = new ViewHolder3();
                    holder3.headImage = (ImageView) convertView.findViewById(R.id.head_image);
                    holder3.squareLayout = (SquareLayout) convertView.findViewById(R.id.squareLayout);
                    holder3.resourceImage = (ImageView) convertView.findViewById(R.id.resource_image);
                    holder3.resourceImage1 = (ImageView) convertView.findViewById(R.id.resource_image1);
                    holder3.name = (TextView) convertView.findViewById(R.id.name_textview);
                    holder3.date = (TextView) convertView.findViewById(R.id.date_textview);
                    holder3.title = (TextView) convertView.findViewById(R.id.tv_title);
                    convertView.setTag(holder3);
                    break;
                case ITEM_TYPE_ATTENDANCE:
                    convertView = inflater.inflate(R.layout.activity_my_message_list_item_attendance, parent, false);
                    holder10 = new ViewHolder10();
                    holder10.headImage = (ImageView) convertView.findViewById(R.id.head_image);
                    holder10.name = (TextView) convertView.findViewById(R.id.name_textview);
                    holder10.content = (TextView) convertView.findViewById(R.id.content_textview);
                    holder10.reason = (TextView) convertView.findViewById(R.id.reason);
                    holder10.date = (TextView) convertView.findViewById(R.id.date_textview);
                    convertView.setTag(holder10);
                    break;
                case ITEM_TYPE_ABSENCE:
                    convertView = inflater.inflate(R.layout.activity_my_message_list_item_callteacher, parent, false);
                    holder11 = new ViewHolder11();
                    holder11.headImage = (ImageView) convertView.findViewById(R.id.head_image);
                    holder11.name = (TextView) convertView.findViewById(R.id.name_textview);
                    holder11.content = (TextView) convertView.findViewById(R.id.content_textview);
                    holder11.btn_call = (Button) convertView.findViewById(R.id.call);
                    holder11.date = (TextView) convertView.findViewById(R.id.date_textview);

                    callClickListener = Objects.requireNonNull(ctx).new CallClickListener();
                    holder11.btn_call.setOnClickListener(callClickListener);

                    convertView.setTag(holder11);
                    convertView.setTag(holder11.btn_call.getId(), callClickListener);
                    break;
                // Uses the same layout as MACHINE rows but caches no holder, so its views are
                // looked up again each time the row is bound.
                case ITEM_TYPE_SYSTEM:
                    convertView = inflater.inflate(R.layout.activity_my_message_list_item_system, parent, false);
                    break;

                case ITEM_TYPE_MACHINE:
                    convertView = inflater.inflate(R.layout.activity_my_message_list_item_system, parent, false);
                    holder2 = new ViewHolder2();
                    holder2.tv = (TextView) convertView.findViewById(R.id.notice_content);
                    holder2.time = (TextView) convertView.findViewById(R.id.admin_time);
                    convertView.setTag(holder2);
                    break;
                // Null or unmapped messages only get the placeholder layout; the binding switch
                // below has no case for them, so a null message is never dereferenced.
                case ITEM_TYPE_NULL:
                    convertView = inflater.inflate(R.layout.class_room_list_item_null2, parent, false);
                    break;
                default:
                    break;
            }
        } else {
            switch (type) {
                case ITEM_TYPE_COMMENT_RECORD:
                    holder = (Viewholder) convertView.getTag();
                    // Refreshes the position tag, since this recycled row may now show a different
                    // message than when it was built.
                    holder.content.setTag(position);
                    break;
                case ITEM_TYPE_MERGE_RELATION:
                    holder1 = (ViewHolder1) convertView.getTag();
                    // Fetches the listeners stored under the button ids when the row was built, so
                    // binding can reset their position without creating new ones.
                    acceptClickListener = (MyMessageActivity.AcceptClickListener)convertView.getTag(holder1.agreeBtn.getId());
                    ignoreClickListener = (MyMessageActivity.IgnoreClickListener)convertView.getTag(holder1.ignoreBtn.getId());
                    break;
                case ITEM_TYPE_LIKE_RECORD:
                    holder3 = (ViewHolder3) convertView.getTag();
                    break;
                case ITEM_TYPE_ATTENDANCE:
                    holder10 = (ViewHolder10)convertView.getTag();
                    break;
                case ITEM_TYPE_ABSENCE:
                    holder11 = (ViewHolder11)convertView.getTag();
                    // The call listener is reused from the row's keyed tag and gets a new phone
                    // number during binding.
                    callClickListener = (MyMessageActivity.CallClickListener)convertView.getTag(holder11.btn_call.getId());
                    break;
                case ITEM_TYPE_SYSTEM:
                    break;

                case ITEM_TYPE_MACHINE:
                    holder2 = (ViewHolder2) convertView.getTag();
                    break;
                default:
                    break;
            }
        }

        switch (type) {
            case ITEM_TYPE_COMMENT_RECORD:
                // Sender name and relation are joined with no separator.
                holder.name.setText(mes.getSenderName() + mes.getSenderRelation());
                // Every row kind formats its creation time with this same pattern, giving month,
                // day, an AM/PM marker and a 24-hour time.
                holder.date.setText(DateUtil.parseDateToString(mes.getCreateAt(), "MM月dd日 aHH:mm"));
                // Content is passed through the emotion helper before display, not set as raw
                // text.
                holder.content.setText(EmotionUtil.getInstace()
                        .getExpressionString(ctx, mes.getContent()));
                mImageLoader.displayImage(GrowBookUtils.getHeadUrl(ctx, mes.getSenderHeadUrl()),
                        holder.headImage, options);
                // Object types 1 to 6 and 10 to 13 show audio, an image or a title; types 7 and 8
                // show a height or weight icon. For any other object type the resource area is
                // left as it was.
                switch (mes.getObjectType()) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                        // Audio takes priority: the square shows the audio background in the
                        // second image view, and both the first image and the title are hidden.
                        if (GrowBookUtils.isAudioData(mes.getDataType())) {
                            holder.squareLayout.setVisibility(View.VISIBLE);
                            holder.resourceImage.setVisibility(View.GONE);
                            holder.resourceImage1.setVisibility(View.VISIBLE);
                            holder.resourceImage1.setBackgroundResource(R.drawable.audio_bg);
                            holder.title.setVisibility(View.GONE);
                        } else if (StringUtil.hasLength(mes.getObjectImageUrl()) && !"null".equals(mes.getObjectImageUrl())) {
                            holder.squareLayout.setVisibility(View.VISIBLE);
                            holder.resourceImage.setVisibility(View.VISIBLE);
                            holder.resourceImage1.setVisibility(View.GONE);
                            holder.title.setVisibility(View.GONE);
                            mImageLoader.displayImage(GrowBookUtils.getImageUrl(ctx,mes.getObjectImageUrl(),
                                    "s",mes.getObjectImageRotate()), holder.resourceImage, options);
                        } else {
                            // INVISIBLE, not GONE, so the square still takes up its space and the
                            // title shows without changing the row's layout.
                            holder.squareLayout.setVisibility(View.INVISIBLE);
                            holder.title.setVisibility(View.VISIBLE);
                            // A missing title, or the text "null", gives an empty string, so a
                            // recycled row never keeps a previous message's title.
                            if(StringUtil.hasLength(mes.getTitle()) && !mes.getTitle().equals("null")) {
                                holder.title.setText(mes.getTitle());
                            } else {
                                holder.title.setText("");
                            }
                        }
                        break;
                    case 7:
                    case 8:
                        holder.squareLayout.setVisibility(View.VISIBLE);
                        holder.resourceImage.setVisibility(View.GONE);
                        holder.resourceImage1.setVisibility(View.VISIBLE);
                        holder.title.setVisibility(View.GONE);
                        // Defaults to the height icon; growth data type 2 switches it to the
                        // weight icon. The local drawable is loaded through the image loader like
                        // a remote URL.
                        int drawableId = R.drawable.height;
                        if( mes.getGrowDataType() == 2) {
                            drawableId = R.drawable.weight;
                        }
                        mImageLoader.displayImage(GrowBookUtils.getLocalDrawableUrl(drawableId), holder.resourceImage1, options);
                        break;

                    default:
                        break;
                }

                break;
            case ITEM_TYPE_MERGE_RELATION:
                // Merge rows show the sender's phone number in place of a name.
                holder1.name.setText(mes.getSenderPhone());
                holder1.content.setText(mes.getContent());
                holder1.time.setText(DateUtil.parseDateToString(mes.getCreateAt(), "MM月dd日 aHH:mm"));
                // Status 1 shows an agreed label and status 2 an ignored label; both disable agree
                // and hide ignore. Any other status restores the actionable buttons, because a
                // recycled row may have been disabled for an earlier message.
                switch (mes.getStatus()) {
                    case 1:
                        holder1.agreeBtn.setText("已同意");
                        holder1.agreeBtn.setEnabled(false);
                        holder1.ignoreBtn.setVisibility(View.GONE);
                        break;
                    case 2:
                        holder1.agreeBtn.setText("已忽略");
                        holder1.agreeBtn.setEnabled(false);
                        holder1.ignoreBtn.setVisibility(View.GONE);
                        break;
                    default:
                        holder1.agreeBtn.setText("同意");
                        holder1.agreeBtn.setEnabled(true);
                        holder1.ignoreBtn.setVisibility(View.VISIBLE);
                        // Positions are given to the listeners only for actionable rows; disabled
                        // rows keep whatever position their listeners last held.
                        acceptClickListener.setPosition(position);
                        ignoreClickListener.setPosition(position);
                        break;
                }
                break;
            case ITEM_TYPE_LIKE_RECORD:
                holder3.name.setText(mes.getSenderName() + mes.getSenderRelation());
                holder3.date.setText(DateUtil.parseDateToString(mes.getCreateAt(), "MM月dd日 aHH:mm"));
                mImageLoader.displayImage(GrowBookUtils.getHeadUrl(ctx, mes.getSenderHeadUrl()),
                        holder3.headImage, options);
                switch (mes.getObjectType()) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                        if (GrowBookUtils.isAudioData(mes.getDataType())) {
                            holder3.squareLayout.setVisibility(View.VISIBLE);
                            holder3.resourceImage.setVisibility(View.GONE);
                            holder3.resourceImage1.setVisibility(View.VISIBLE);
                            holder3.title.setVisibility(View.GONE);
                        } else if (StringUtil.hasLength(mes.getObjectImageUrl()) && !"null".equals(mes.getObjectImageUrl())) {
                            holder3.squareLayout.setVisibility(View.VISIBLE);
                            holder3.resourceImage.setVisibility(View.VISIBLE);
                            holder3.resourceImage1.setVisibility(View.GONE);
                            holder3.title.setVisibility(View.GONE);
                            mImageLoader.displayImage(GrowBookUtils.getImageUrl(ctx,mes.getObjectImageUrl(),
                                    "s",mes.getObjectImageRotate()), holder3.resourceImage, options);
                        } else {
                            holder3.squareLayout.setVisibility(View.INVISIBLE);
                            holder3.title.setVisibility(View.VISIBLE);
                            if(StringUtil.hasLength(mes.getTitle()) && !mes.getTitle().equals("null")) {
                                holder3.title.setText(mes.getTitle());
                            } else {
                                holder3.title.setText("");
                            }
                        }
                        break;
                    case 7:
                    case 8:
                        // Unlike comment rows, like rows show the growth icon in the first image
                        // view and hide the second.
                        holder3.squareLayout.setVisibility(View.VISIBLE);
                        holder3.resourceImage1.setVisibility(View.GONE);
                        holder3.resourceImage.setVisibility(View.VISIBLE);
                        holder3.title.setVisibility(View.GONE);
                        int drawableId = R.drawable.height;
                        if( mes.getGrowDataType() == 2) {
                            drawableId = R.drawable.weight;
                        }
                        mImageLoader.displayImage(GrowBookUtils.getLocalDrawableUrl(drawableId), holder3.resourceImage, options);
                        break;
                    default:
                        break;
                }
                break;
            case ITEM_TYPE_ATTENDANCE:
                holder10.name.setText(mes.getSenderName() + mes.getSenderRelation());
                // Attendance rows show the message title as the main line and the content as the
                // reason.
                holder10.content.setText(mes.getTitle());//请假或补签
                holder10.reason.setText(mes.getContent());//请假或补签原因
                holder10.date.setText(DateUtil.parseDateToString(mes.getCreateAt(), "MM月dd日 aHH:mm"));
                mImageLoader.displayImage(GrowBookUtils.getHeadUrl(ctx, mes.getSenderHeadUrl()),
                        holder10.headImage, options);
                break;
            case ITEM_TYPE_ABSENCE:
                holder11.name.setText(mes.getSenderName() + mes.getSenderRelation());
                holder11.content.setText(mes.getContent());
                holder11.date.setText(DateUtil.parseDateToString(mes.getCreateAt(), "MM月dd日 aHH:mm"));
                mImageLoader.displayImage(GrowBookUtils.getHeadUrl(ctx, mes.getSenderHeadUrl()),
                        holder11.headImage, options);
                // Set on every bind so the call button dials the sender of the message this row
                // now shows.
                callClickListener.setPhoneNumber(mes.getSenderPhone());
                break;
            case ITEM_TYPE_SYSTEM:
                // No holder exists for this kind, so the views are looked up in the row each time.
                tv = (TextView) convertView.findViewById(R.id.notice_content);
                time = (TextView) convertView.findViewById(R.id.admin_time);
                tv.setText(mes.getContent());
                time.setText(DateUtil.parseDateToString(mes.getCreateAt(), "MM月dd日 aHH:mm"));
                break;

            case ITEM_TYPE_MACHINE:
                holder2.tv.setText(mes.getContent());
                holder2.time.setText(DateUtil.parseDateToString(mes.getCreateAt(), "MM月dd日 aHH:mm"));
                break;
            default:
                break;
        }
        return convertView;
    }
}
