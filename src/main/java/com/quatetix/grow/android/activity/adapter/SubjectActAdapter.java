/*
 * Renders a list of activities, each row showing a date, a title prefixed by its type name,
 * optional text, the attached media and an upload progress bar. getView builds a ViewHolder and a
 * set of click listeners once per inflated row and stores them as tags. On reuse it fetches them
 * back and updates their position, so clicks report the current row to SubjectActsActivity. Media
 * takes one of two forms: a single audio, video or image view sized from the resource's own
 * dimensions, or a grid of up to nine items fed to an IndexResourceGridItemAdapter. Pixel sizes
 * are computed once in the constructor from the screen width minus both horizontal margins.
 */
package com.quatetix.grow.android.activity.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.indexfragment.adapter.IndexResourceGridItemAdapter;
import com.quatetix.grow.android.activity.my.SubjectActsActivity;
import com.quatetix.grow.android.db.entity.Activiti;
import com.quatetix.grow.android.db.entity.ActivityResource;
import com.quatetix.grow.android.db.entity.RecordResource;
import com.quatetix.grow.android.util.DateUtil;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.ScreenUtil;
import com.quatetix.grow.android.util.StringUtil;
import com.quatetix.grow.android.util.Utils;
import com.quatetix.grow.android.widget.NoScrollGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SubjectActAdapter extends BaseAdapter {

    private ArrayList<Activiti> list = new ArrayList<Activiti>();
    private LayoutInflater inflater;
    private DisplayImageOptions options;
    private SubjectActsActivity ctx;
    private ImageLoader mImageLoader;

    /**
     * Grid width used only for exactly four resources: two thirds of the usable width, e.g. (1080
     * - 96) * 2 / 3 = 656 px when the margins add up to 96.
     */
    private int oneImageGridWidth = 0;
    /**
     * Fraction of the full screen width, not of the usable width, given to a portrait single image
     * or video.
     */
    private static final float SINGLE_IMAGE_WIDTH_RATIO = 0.6f;

    private int screenWidth = 0;
    /**
     * Fallback height for a single video or image of unknown size: 16:9 of the usable width, e.g.
     * 984 * 9 / 16 = 553 px.
     */
    private int videoImageHeight = 0;
    /**
     * Both side margins together, subtracted from the screen width to get the usable row width.
     */
    private int itemHorizontalSpace = 0;
    /**
     * All pixel sizes are fixed here for the adapter's lifetime.
     */
    public SubjectActAdapter(SubjectActsActivity con, ArrayList<Activiti> list) {

        ctx = con;
        inflater = LayoutInflater.from(con);
        setList(list);
        mImageLoader = BaseApplication.getInstance().getImageLoader();
        options = BaseApplication.getInstance().getHeadImageOptions();

        itemHorizontalSpace = con.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin) * 2;
        screenWidth = ScreenUtil.screenWidthPixels(ctx);
        videoImageHeight = (screenWidth - itemHorizontalSpace) * 9/16;
        oneImageGridWidth = (screenWidth - itemHorizontalSpace) * 2 / 3;


    }

    /**
     * A null list is ignored and keeps the current data; otherwise a shallow copy replaces it, so
     * the Activiti objects stay shared with the caller.
     */
    public void setList(ArrayList<Activiti> list) {

        if (list != null) {
            this.list = (ArrayList<Activiti>) list.clone();
            notifyDataSetChanged();
        }
    }

    /**
     * Empties only the copy held here; the caller's list is untouched.
     */
    public void clearList() {
        if (list != null) {
            list.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Activiti getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        IndexResourceGridItemAdapter gvAdapter;
        SubjectActsActivity.MySingleResourceClickListener singleResourceClickListener;
        SubjectActsActivity.MyContentClickListener contentClickListener;
        SubjectActsActivity.MyClipBoardLongClickListener clipBoardLongClickListener;
        SubjectActsActivity.MyGridViewItemOnclickListener gvItemOnClickListener;
        SubjectActsActivity.MyNoScrollGridViewBlankClickListener noScrollGridBlankClickListener;
        Activiti act = getItem(position);

        // The listeners are inner instances of the activity, created once per inflated row; later
        // binds change only their position.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_subject_acts_list_item_new, parent,
                    false);

            holder = new ViewHolder();
            holder.view_left=convertView.findViewById(R.id.view_left);
            holder.down_icon=(ImageView) convertView.findViewById(R.id.down_icon);
            holder.end_day=(TextView) convertView.findViewById(R.id.end_day);
            holder.tv_day = (TextView) convertView.findViewById(R.id.tv_date);

            holder.recordName = (TextView) convertView.findViewById(R.id.record_name);
            holder.recordContent = (TextView) convertView.findViewById(R.id.record_content);
            holder.mGridView = (NoScrollGridView) convertView.findViewById(R.id.my_gridview);
            holder.ll_uplod = (LinearLayout) convertView.findViewById(R.id.ll_uplod);
            holder.tv_uplod_percent = (TextView) convertView.findViewById(R.id.tv_uplod_percent);
            holder.tv_uplod_count = (TextView) convertView.findViewById(R.id.tv_uplod_count);
            holder.uplod_progress_bar = (ProgressBar) convertView.findViewById(R.id.uplod_progress_bar);

            holder.mImageView = (ImageView) convertView.findViewById(R.id.my_imageview);
            holder.llAudioResourceLayout = convertView.findViewById(R.id.ll_single_audio_layout);
            holder.tvAudioDuration = (TextView) convertView.findViewById(R.id.tv_audio_duration);
            holder.llVideoResourceLayout = convertView.findViewById(R.id.ll_single_video_layout);
            holder.mVideoImage = (ImageView) convertView.findViewById(R.id.my_video_image);
            holder.tvVideoDuration = (TextView) convertView.findViewById(R.id.tv_video_duration);

            gvAdapter = new IndexResourceGridItemAdapter(ctx);
            holder.mGridView.setAdapter(gvAdapter);

            clipBoardLongClickListener = ctx.new MyClipBoardLongClickListener();
            holder.recordName.setOnLongClickListener(clipBoardLongClickListener);
            holder.recordContent.setOnLongClickListener(clipBoardLongClickListener);

            contentClickListener = ctx.new MyContentClickListener();
            holder.recordName.setOnClickListener(contentClickListener);
            holder.recordContent.setOnClickListener(contentClickListener);

            gvItemOnClickListener = ctx.new MyGridViewItemOnclickListener();
            holder.mGridView.setOnItemClickListener(gvItemOnClickListener);

            noScrollGridBlankClickListener = ctx.new MyNoScrollGridViewBlankClickListener();
            holder.mGridView.setOnNoItemClickListener(noScrollGridBlankClickListener);

            singleResourceClickListener = ctx.new MySingleResourceClickListener();
            holder.mImageView.setOnClickListener(singleResourceClickListener);
            holder.llAudioResourceLayout.setOnClickListener(singleResourceClickListener);
            holder.llVideoResourceLayout.setOnClickListener(singleResourceClickListener);

            // The holder is the default tag. Each listener and the grid adapter are stored under a
            // view id as key, and the else branch must read them back with the same key. The
            // pairing goes by key only: the video layout id holds the grid item listener, and the
            // audio layout id holds the blank-area listener.
            convertView.setTag(holder);
            convertView.setTag(holder.mGridView.getId(), gvAdapter);
            convertView.setTag(holder.recordName.getId(), clipBoardLongClickListener);
            convertView.setTag(holder.recordContent.getId(), contentClickListener);
            convertView.setTag(holder.mImageView.getId(), singleResourceClickListener);
            convertView.setTag(holder.llVideoResourceLayout.getId(), gvItemOnClickListener);
            convertView.setTag(holder.llAudioResourceLayout.getId(), noScrollGridBlankClickListener);

        } else {
            // For a recycled row, each cast depends on its key holding the object stored under
            // that key above.
            holder = (ViewHolder) convertView.getTag();
            clipBoardLongClickListener = (SubjectActsActivity.MyClipBoardLongClickListener) convertView
                    .getTag(holder.recordName.getId());
            gvAdapter = (IndexResourceGridItemAdapter) convertView.getTag(holder.mGridView.getId());
            contentClickListener = (SubjectActsActivity.MyContentClickListener) convertView.getTag(holder.recordContent
                    .getId());
            singleResourceClickListener = (SubjectActsActivity.MySingleResourceClickListener) convertView.getTag(holder.mImageView
                    .getId());
            gvItemOnClickListener = (SubjectActsActivity.MyGridViewItemOnclickListener) convertView.getTag(holder.llVideoResourceLayout
                    .getId());
            noScrollGridBlankClickListener = (SubjectActsActivity.MyNoScrollGridViewBlankClickListener) convertView.getTag(holder
                    .llAudioResourceLayout.getId());
        }

        holder.tv_day.setText(DateUtil.parseDateToString(act.getStartAt(), "M月d日"));
        // These views are set on every bind because a recycled row may still carry another item's
        // state.
        holder.view_left.setVisibility(View.VISIBLE);
        holder.end_day.setVisibility(View.GONE);

            holder.down_icon.setVisibility(View.GONE);
            holder. view_left.setBackgroundColor(Color.parseColor("#71dbe2"));
            holder.tv_day.setTextColor(Color.parseColor("#71dbe2"));

        String activiTypeName = act.getActivityTypeName();

        // With a type name the title reads 【Type】Name; with an empty or null type name only the
        // name is shown.
        holder.recordName
                .setText(StringUtil.hasLength(activiTypeName) ? "【" + activiTypeName + "】"
                        + act.getName() : act.getName());

        if (TextUtils.isEmpty(act.getContent())) {
            holder.recordContent.setVisibility(View.GONE);
        } else {
            holder.recordContent.setText(act.getContent());
            holder.recordContent.setVisibility(View.VISIBLE);
        }

        // Updated on each bind because the listener belongs to the recycled row, not to the item.
        contentClickListener.setPosition(position);

        List<ActivityResource> rList = act.getActivityResourceList();

        if ((rList != null) && (!rList.isEmpty())) {
            LinearLayout.LayoutParams params;

            // Exactly one resource gets a dedicated view chosen by its data type; two or more use
            // the grid.
            if (rList.size() == 1) {

                holder.mGridView.setVisibility(View.GONE);

                // The entry is used as a RecordResource; a null entry skips every update in this
                // branch.
                RecordResource rr = rList.get(0);
                if(rr!=null) {
                    if(GrowBookUtils.isAudioData(rr.getDataType())) {
                        holder.mImageView.setVisibility(View.GONE);
                        holder.llAudioResourceLayout.setVisibility(View.VISIBLE);
                        holder.llVideoResourceLayout.setVisibility(View.GONE);
                        holder.tvAudioDuration.setText(Utils.formatDataDuration(rr.getDataTime()));
                    }else if(GrowBookUtils.isVideoData(rr.getDataType())){
                        LinearLayout.LayoutParams videoLayoutparams = (LinearLayout.LayoutParams) holder
                                .llVideoResourceLayout.getLayoutParams();

                        // Sizing is the same as in the image branch below. Unless both dimensions
                        // are positive, the view is the usable width by videoImageHeight. A
                        // portrait resource gets 60% of the screen width, a landscape or square
                        // one the usable width, and the height keeps the aspect ratio. E.g. with
                        // screen 1080 and margins 96, a 720x1280 video gives width (int)(1080*0.6)
                        // = 648 and height 648*1280/720 = 1152.
                        int viewWidth = screenWidth - itemHorizontalSpace;
                        int viewHeight = videoImageHeight;
                        if (rr.getHeight() > 0 && rr.getWidth() > 0) {
                            if(rr.getHeight()>rr.getWidth()){
                                viewWidth = (int) (screenWidth * SINGLE_IMAGE_WIDTH_RATIO);
                            }else{
                                viewWidth = screenWidth - itemHorizontalSpace;
                            }
                            viewHeight = viewWidth*rr.getHeight()/rr.getWidth();
                        }
                        videoLayoutparams.width = viewWidth;
                        videoLayoutparams.height = viewHeight;
                        holder.llVideoResourceLayout.setLayoutParams(videoLayoutparams);
                        holder.mImageView.setVisibility(View.GONE);
                        holder.llAudioResourceLayout.setVisibility(View.GONE);
                        holder.llVideoResourceLayout.setVisibility(View.VISIBLE);
                        holder.tvVideoDuration.setText(Utils.formatDataDuration(rr.getDataTime()));
                        // The video shows a still built through GrowBookUtils.getImageUrl with the
                        // resource's rotation, loaded into the cover image.
                        String imageUrl = GrowBookUtils.getImageUrl(ctx, rr.getResourceUrl(), "m", rr.getRotate());
                        mImageLoader.displayImage(imageUrl, holder.mVideoImage, options);
                    }else{
                        LinearLayout.LayoutParams mImageViewParams = (LinearLayout.LayoutParams) holder
                                .mImageView.getLayoutParams();
                        // Same sizing as the video case; e.g. a 1920x1080 image on the same screen
                        // gets 984 by 984*1080/1920 = 553.
                        int viewWidth = screenWidth - itemHorizontalSpace;
                        int viewHeight = videoImageHeight;
                        if (rr.getHeight() > 0 && rr.getWidth() > 0) {
                            if(rr.getHeight()>rr.getWidth()){
                                viewWidth = (int) (screenWidth * SINGLE_IMAGE_WIDTH_RATIO);
                            }else{
                                viewWidth = screenWidth - itemHorizontalSpace;
                            }
                            viewHeight = viewWidth*rr.getHeight()/rr.getWidth();
                        }
                        mImageViewParams.width = viewWidth;
                        mImageViewParams.height = viewHeight;
                        holder.mImageView.setLayoutParams(mImageViewParams);
                        holder.mImageView.setVisibility(View.VISIBLE);
                        holder.llAudioResourceLayout.setVisibility(View.GONE);
                        holder.llVideoResourceLayout.setVisibility(View.GONE);

                        String imageUrl = GrowBookUtils.getImageUrl(ctx, rr.getResourceUrl(), "m", rr.getRotate());
                        mImageLoader.displayImage(imageUrl, holder.mImageView, options);
                    }
                    // The image, audio and video views all share this listener, so one position
                    // update covers them.
                    singleResourceClickListener.setPosition(position);
                }
            } else {
                params = (LinearLayout.LayoutParams) holder.mGridView.getLayoutParams();
                holder.mImageView.setVisibility(View.GONE);
                holder.llAudioResourceLayout.setVisibility(View.GONE);
                holder.llVideoResourceLayout.setVisibility(View.GONE);
                holder.mGridView.setVisibility(View.VISIBLE);
                int cn;
                // Four items use a narrower two-column grid; any other count of two or more uses
                // three columns at full width.
                if (rList.size() == 4) {
                    cn = 2;
                    params.width = oneImageGridWidth;
                } else {
                    cn = 3;
                    params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                }
                holder.mGridView.setNumColumns(cn);
                holder.mGridView.setLayoutParams(params);
                // Only the first nine are shown; subList is a view of the activity's list, not a
                // copy.
                if (rList.size() > 9)
                    rList = rList.subList(0, 9);
                gvAdapter.setrList(rList);

                gvItemOnClickListener.setPosition(position);
                noScrollGridBlankClickListener.setPosition(position);
            }

            // The upload row appears only when unUplodCount is positive. It is read as the total
            // and isUplodCount as the finished part, shown as finished/total and as a percentage.
            if (act.getUnUplodCount() != null && act.getUnUplodCount() > 0) {

                // A finished count above the total is reset to 0 on the Activiti itself, so the
                // item keeps the change.
                if (act.getUnUplodCount() < act.getIsUplodCount()) {
                    act.setIsUplodCount(0);
                }
                int isUplodCount = toScale(act.getIsUplodCount(), act.getUnUplodCount());

                holder.ll_uplod.setVisibility(View.VISIBLE);
                holder.tv_uplod_percent.setText(isUplodCount + "%");
                holder.tv_uplod_count.setText(act.getIsUplodCount() + "/" + act.getUnUplodCount());
                holder.uplod_progress_bar.setProgress(isUplodCount);

                // Once finished equals total, the row is hidden again after being filled in.
                if (act.getUnUplodCount().intValue() == act.getIsUplodCount().intValue()) {
                    holder.ll_uplod.setVisibility(View.GONE);
                }

            } else {
                holder.ll_uplod.setVisibility(View.GONE);
            }

        } else {
            // With no resources, every media view and the upload row are hidden.
            holder.mGridView.setVisibility(View.GONE);// 没有图片的隐藏
            holder.mImageView.setVisibility(View.GONE);
            holder.llAudioResourceLayout.setVisibility(View.GONE);
            holder.llVideoResourceLayout.setVisibility(View.GONE);
            holder.ll_uplod.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Returns value/Count as a whole percentage, rounded half up on the first decimal. Equal
     * values return 100 without dividing, so 0 of 0 gives 100. Otherwise the ratio times 100 is
     * formatted to two decimals with US symbols so Double.parseDouble can read the dot, then cut
     * to one decimal, and that tenth digit picks ceiling or truncation. E.g. 1 of 8: 12.50 ->
     * "12.5", digit 5 -> 13; 1 of 3: 33.33 -> "33.3", digit 3 -> 33.
     */
    private static int toScale(int value, int Count) {

        DecimalFormat df;
        int valueCount;

        if (value == Count) {
            return 100;
        } else {
            df = new DecimalFormat("##.00", new DecimalFormatSymbols(Locale.US));
            Double aa = (double) value / Count * 100;

            double bb = Double.parseDouble(df.format(aa));
            BigDecimal bd = new BigDecimal(bb);
            String str = bd.setScale(1, BigDecimal.ROUND_DOWN).toString();
            Integer nn = Integer.valueOf(str.substring(str.length() - 1, str.length()));
            float count;
            if (nn >= 5) {
                count = Float.parseFloat(bd.setScale(0, BigDecimal.ROUND_CEILING).toString());
            } else {
                count = Float.parseFloat(bd.setScale(0, BigDecimal.ROUND_DOWN).toString());
            }

            // count is a float such as 13.0; the part before the dot becomes the result.
            valueCount = Integer.parseInt(("" + count).split("\\.")[0]);
        }

        return valueCount;
    }

    /**
     * Holds the views of one row, looked up once at inflation and reused with the row.
     */
    private class ViewHolder {

        ImageView down_icon;
        ImageView mImageView;
        NoScrollGridView mGridView;
        TextView recordName;
        TextView recordContent;
        LinearLayout ll_uplod;
        TextView tv_uplod_percent;
        TextView tv_uplod_count;
        ProgressBar uplod_progress_bar;
        TextView tv_day;
        TextView end_day;
        TextView activityTypeName;

        View llAudioResourceLayout;
        View llVideoResourceLayout;

        View view_left;

        TextView tvAudioDuration;
        ImageView mVideoImage;
        TextView tvVideoDuration;
    }

}
