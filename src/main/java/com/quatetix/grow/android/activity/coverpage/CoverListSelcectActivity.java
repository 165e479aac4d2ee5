/*
 * Lets the user pick a cover image for the current identity: a principal's school, a teacher's
 * class or a child. requestData posts a LoadHttpAsyncEvent, onEventAsync fetches the server list,
 * and the FreshActMainEvent it posts reaches onEventMainThread, which calls refreshListView. That
 * call always puts a fixed entry at index 0, which opens SelectCoverPageImageActivity; every later
 * row is a server cover. Tapping a cover posts an UpdateHeadImageEvent, whose handler asks the
 * server to make it the default. On success the url is written to the local entity and returned as
 * the activity result; on failure the check marks are put back.
 */
package com.quatetix.grow.android.activity.coverpage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.BaseActivity;
import com.quatetix.grow.android.db.entity.Child;
import com.quatetix.grow.android.db.entity.Identity;
import com.quatetix.grow.android.db.entity.Principal;
import com.quatetix.grow.android.db.entity.SchoolClass;
import com.quatetix.grow.android.db.entity.TeacherClassRelation;
import com.quatetix.grow.android.dbservice.ChildDBService;
import com.quatetix.grow.android.dbservice.PrincipalDBService;
import com.quatetix.grow.android.dbservice.SchoolClassDBService;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.util.BtnClickUtils;
import com.quatetix.grow.android.util.DebugUtils;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.JsonParseUtil;
import com.quatetix.grow.android.util.NetworkUtil;
import com.quatetix.grow.android.util.StringUtil;
import com.quatetix.grow.android.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoverListSelcectActivity extends BaseActivity {
    /**
     * The four result codes are distinct bits (1, 2, 4, 8), so onEventMainThread can test them
     * with a mask.
     */
    private static final int CONTENT_NONE = 1;
    private static final int CONTENT_HAVE = 2;
    private static final int SUBMIT_COVER_SUCCESS = 4;
    private static final int SUBMIT_COVER_FAIL = 8;
    private static final String LOG_TAG = "CoverListSelcectActivity";

    /**
     * Request code used by the fixed first row when it starts SelectCoverPageImageActivity, and
     * matched in onActivityResult.
     */
    private final int EDIT_COVER_INFO = 0x00;
    /**
     * Index into coverList, which counts the fixed entry at index 0, so a real selection is 1 or
     * more and -1 means nothing is selected.
     */
    private int selectPosition = -1;   //被选中图片在list中的位置
    private String selectImageUrl = ""; //选中图片的链接地址，通过这个地址用来获得list中的选中图片
    /**
     * Row index read from the tapped image's tag; it becomes the new selectPosition.
     */
    private int clickPosition;
    /**
     * Set to each position that getView binds and copied into that row's holder and image tag.
     */
    private int listPosition;
    /**
     * Blocks further cover taps and the first row's click while a set-default request is in
     * flight. It is cleared on failure; on success the activity finishes.
     */
    private boolean isSubmitting = false;
    /**
     * When true, a teacher's class comes from the identity itself (a TeacherClassRelation) instead
     * of the application's index class.
     */
    private boolean isFromFindIndexOrMyTeacher = false;


    private List<CoverEntity> coverList = new ArrayList<CoverEntity>();
    private BaseApplication app;
    private Identity identity;
    private long roleId;

    private ListView list_view;

    private Button head_btn_left, head_btn_right;
    private TextView head_title;
    private CoverPageAdapter coverPageAdapter;
    private ImageLoader mImageLoader;
    private DisplayImageOptions coverOptions;
    // 2: principal, 1: teacher, 3: parent
    private int identityType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, because initData sets the title, listeners and
        // adapter on the views that initView looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coverpage_select);

        initView();
        initData();
    }

    private void initView() {
        head_title = (TextView) findViewById(R.id.head_title);
        head_btn_left = (Button) findViewById(R.id.head_btn_left);
        head_btn_right = (Button) findViewById(R.id.head_btn_right);
        list_view = (ListView) findViewById(R.id.list_view);

    }

    private void initData() {
        app = BaseApplication.getInstance();
        identity = app.getCurrentIdentity();
        roleId = app.getIdentityId();
        identityType = app.getIdentityType();
        // Null when the caller passed no "coverUrl" extra; refreshListView checks for null before
        // matching against it.
        selectImageUrl = getIntent().getStringExtra("coverUrl");
        isFromFindIndexOrMyTeacher = getIntent().getBooleanExtra("isFromFindIndexOrMyTeacher", false);
        mImageLoader = app.getImageLoader();
        coverOptions = app.getCoverImageOptions();

        head_title.setText("更换封面");
        head_btn_right.setVisibility(View.GONE);

        head_btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!BtnClickUtils.isFastDoubleClick()) {
                    finish();
                }
            }
        });


        // The adapter has to exist before requestData, because each refreshListView branch hands
        // the list to it or notifies it.
        coverPageAdapter = new CoverPageAdapter();
        list_view.setAdapter(coverPageAdapter);

        requestData();

    }


    public void requestData() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            eventBus.post(new LoadHttpAsyncEvent());
        } else {

            // Without a network no request is made and the list shows only the fixed first row.
            refreshListView(CONTENT_NONE);
        }
    }

    private class LoadHttpAsyncEvent {
    }



        /**
         * The request sends no parameters. If the body is empty, "result" is missing or empty,
         * "result" is anything but 0, or the JSON fails to parse, control reaches the final post
         * and the list falls back to CONTENT_NONE.
         */
        public void onEventAsync(LoadHttpAsyncEvent event){
        String url = GrowBookUtils.getBaseUrl(this) + "cover/getCover";
        List<NameValuePair> values = new ArrayList<NameValuePair>();
        String str = BaseRequest.postRequest(url, values);
        DebugUtils.d(LOG_TAG, "str == " + str);

        if (StringUtil.hasLength(str)) {
            try {
                JSONObject obj = new JSONObject(str);

                int res = -1;
                if (obj.getString("result") != null) {
                    String resS = obj.getString("result");
                    if (StringUtil.hasLength(resS)) {
                        res = Integer.parseInt(resS);
                    }
                }

                switch (res) {
                    case 0:
                        JSONArray dataObj = obj.getJSONArray("data");
                        // The parsed list replaces coverList here; the fixed first entry is added
                        // later by refreshListView. For example, three covers from the server
                        // become four rows.
                        coverList = JsonParseUtil.parseCoverEntitys(dataObj);
                        eventBus.post(new FreshActMainEvent(CONTENT_HAVE));
                        // Returning here skips the CONTENT_NONE post at the end of the method.
                        return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        eventBus.post(new FreshActMainEvent(CONTENT_NONE));

        }

    private class FreshActMainEvent {
        public int type;

        public FreshActMainEvent(int type){
            this.type = type;
        }
    }

    public void onEventMainThread(FreshActMainEvent event) {
        // Each code is a single bit, so exactly one branch matches; the checks run from
        // CONTENT_HAVE down to SUBMIT_COVER_FAIL.
        if ((event.type & CONTENT_HAVE) == CONTENT_HAVE) {
            refreshListView(CONTENT_HAVE);
        } else if ((event.type & CONTENT_NONE) == CONTENT_NONE) {
            refreshListView(CONTENT_NONE);
        } else if ((event.type & SUBMIT_COVER_SUCCESS) == SUBMIT_COVER_SUCCESS) {
            refreshListView(SUBMIT_COVER_SUCCESS);
        } else if ((event.type & SUBMIT_COVER_FAIL) == SUBMIT_COVER_FAIL) {
            refreshListView(SUBMIT_COVER_FAIL);
        }
    }

    /**
     * Every branch works on coverList, which is the same list object the adapter holds after
     * setCoverPageList. Changing entries and then calling notifyDataSetChanged is therefore enough
     * to redraw the list.
     */
    private void refreshListView(int flag) {
        switch (flag) {
            case CONTENT_HAVE:
                CoverEntity coverEntity = new CoverEntity();
                coverEntity.setKind(0);
                // Inserting at index 0 shifts the server covers to indexes 1 through n, which is
                // why the loop below and selectPosition start at 1.
                coverList.add(0, coverEntity);

                if (selectImageUrl != null && StringUtil.hasLength(selectImageUrl)) {
                    for (int i = 1; i < coverList.size(); i++) {
                        if (coverList.get(i).getCoverUrl().equals(selectImageUrl)) {
                            coverList.get(i).setSelect(true);
                            // If several covers share the url, all of them are marked and
                            // selectPosition ends on the last one.
                            selectPosition=i;
                        }
                    }
                }
                coverPageAdapter.setCoverPageList(coverList);
                break;
            case CONTENT_NONE:
                // Any covers loaded earlier are dropped, leaving only the fixed entry; getView
                // then hides that row's bottom part, since the list size is 1.
                coverList.clear();
                CoverEntity coverEntity0 = new CoverEntity();
                coverEntity0.setKind(0);
                coverList.add(0, coverEntity0);
                coverPageAdapter.setCoverPageList(coverList);
                break;
            case SUBMIT_COVER_SUCCESS:
                // selectImageUrl was set by the submit handler once the request succeeded, so it
                // is the cover the server just accepted.
                saveCoverImg(selectImageUrl, true);
                Intent intent = new Intent();
                intent.putExtra("coverUrl", selectImageUrl);
                setResult(RESULT_OK, intent);
                finish();
                // Applies the bottom exit animation after finish(), so the closing screen slides
                // out the way it came in.
                Utils.exitBottomAnim(this);
                break;
            case SUBMIT_COVER_FAIL:
                // selectImageUrl still holds the last accepted cover, so the marks are restored
                // from it.
                selectPosition = -1;
                for (int i = 1; i < coverList.size(); i++) {
                    boolean match = selectImageUrl != null && StringUtil.hasLength(selectImageUrl)
                            && selectImageUrl.equals(coverList.get(i).getCoverUrl());
                    coverList.get(i).setSelect(match);
                    if (match) {
                        selectPosition = i;
                    }
                }
                // Rebinds the visible rows so their checkboxes match the restored flags. For
                // example, if the accepted cover is at index 2 and index 4 was tapped, 4 is
                // unmarked, 2 is marked and selectPosition becomes 2.
                coverPageAdapter.notifyDataSetChanged();
                Toast.makeText(this, "更换封面失败", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    //返回图片
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from the picker are accepted only with RESULT_OK and a "coverUrl" extra.
        // Otherwise this screen stays open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case EDIT_COVER_INFO:
                    if (data != null && data.hasExtra("coverUrl")) {
                        // The picker's url is stored locally, and its Intent is passed back
                        // unchanged as this activity's result.
                        saveCoverImg(data.getStringExtra("coverUrl"), false);

                        setResult(RESULT_OK, data);
                        finish();
                        Utils.exitBottomAnim(this);
                    }
                    break;
            }
        }
    }

    /**
     * Writes the url onto the local record chosen by identityType: 2 updates the principal, 1
     * updates the school class, and 3 updates the child. Any other type writes nothing. The casts
     * assume the identity matches its type. For a teacher, a null class means nothing is saved.
     */
    private void saveCoverImg(String bgPicUrl, boolean refreshFlag) {
        if (identityType == 2) {
            Principal principal = (Principal) identity;
            principal.setBgPicUrl(bgPicUrl);
            PrincipalDBService.getInstance().saveOrUpdate(principal);
        } else if (identityType == 1) {
            SchoolClass sc;
            if (isFromFindIndexOrMyTeacher) {
                sc = ((TeacherClassRelation) identity).getSchoolClass();
            } else {
                sc = app.getIndexSchoolClass();
            }
            if (sc != null) {
                sc.setBgPicUrl(bgPicUrl);
                SchoolClassDBService.getInstance().saveOrUpdate(sc);
            }
        } else if (identityType == 3) {
            Child child = (Child) identity;

            child.setBgPicUrl(bgPicUrl);
            ChildDBService.getInstance().saveOrUpdate(child);
        }
    }

    /**
     * Sends coverId plus one owner id chosen by identityType: schoolId for 2, schoolClassId for 1,
     * childId for 3. A teacher without a class fails at once, with no request sent. Only a
     * "result" of 0 counts as success; an empty body or a JSON error is a failure.
     */
    public void onEventAsync(UpdateHeadImageEvent event){
        String url = GrowBookUtils.getBaseUrl(this);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("coverId", event.coverId + ""));
        url += "cover/setDefaultCover";
        if (identityType == 2) {
            params.add(new BasicNameValuePair("schoolId", ((Principal) identity).getSchoolId() + ""));
        } else if (identityType == 1) {
            SchoolClass sc;
            if (isFromFindIndexOrMyTeacher) {
                sc = ((TeacherClassRelation) identity).getSchoolClass();
            } else {
                sc = app.getIndexSchoolClass();
            }
            if (sc == null) {
                this.isSubmitting = false;
                // Returning keeps the request below from running without a class id.
                eventBus.post(new FreshActMainEvent(SUBMIT_COVER_FAIL));
                return;
            }
            params.add(new BasicNameValuePair("schoolClassId", sc.getId() + ""));
        } else if (identityType == 3) {
            params.add(new BasicNameValuePair("childId", ((Child) identity).getId() + ""));
        }

        String str = BaseRequest.postRequest(url, params);

        boolean flag = false;
        if (str != null && StringUtil.hasLength(str)) {
            try {
                JSONObject obj = new JSONObject(str);
                int res = -1;
                if (obj.getString("result") != null) {
                    String resS = obj.getString("result");
                    if (StringUtil.hasLength(resS)) {
                        res = Integer.parseInt(resS);
                    }
                }
                switch (res) {
                    case 0:
                        flag = true;
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (flag) {
            // Stored after the request succeeds so the success branch of refreshListView can save
            // and return this url.
            this.selectImageUrl = event.imageUrl;
            eventBus.post(new FreshActMainEvent(SUBMIT_COVER_SUCCESS));
        } else {
            this.isSubmitting = false;
            eventBus.post(new FreshActMainEvent(SUBMIT_COVER_FAIL));
        }

    }

    /**
     * Carries the id and url of the tapped cover. The url is kept so it can become selectImageUrl
     * only after the server accepts it.
     */
    private class UpdateHeadImageEvent {

        public long coverId;
        public String imageUrl;

        public UpdateHeadImageEvent(long coverId, String imageUrl){
            this.coverId = coverId;
            this.imageUrl = imageUrl;
        }
    }

    public class CoverPageAdapter extends BaseAdapter {

        /**
         * Null until setCoverPageList is first called, so getCount returns 0 before data arrives.
         */
        List<CoverEntity> coverEntityList;

        private Context context;

        public CoverPageAdapter() {
            context = CoverListSelcectActivity.this;
        }

        public List<CoverEntity> getCoverPageList() {
            return coverEntityList;
        }

        public void setCoverPageList(List<CoverEntity> coverEntityList) {
            this.coverEntityList = coverEntityList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (coverEntityList != null && coverEntityList.size() > 0) {
                return coverEntityList.size();
            } else {
                return 0;
            }
        }

        @Override
        public CoverEntity getItem(int position) {
            return coverEntityList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        /**
         * A kind of 0 maps to view type 0, the fixed first row. Every other kind, 1 or otherwise,
         * maps to type 1, an image cell. These are the only two values, which matches
         * getViewTypeCount.
         */
        @Override
        public int getItemViewType(int position) {
            CoverEntity coverEntity = getItem(position);
            int kind = 1;
            if (coverEntity.getKind() == 0) {
                kind = 0;
            } else if (coverEntity.getKind() == 1) {
                kind = 1;
            }
            return kind;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CoverViewHolder0 holder0 = null;
            CoverViewHolder1 holder1 = null;
            // listPosition is shared by all rows, so it is written on every bind and read back
            // only inside this call.
            listPosition = position;
            final CoverEntity cover = getItem(position);

            final int type = getItemViewType(position);
            Log.i("getView", "position==" + position + " type==" + type);
            if (convertView == null) {
                switch (type) {
                    case 0:
                        convertView = LayoutInflater.from(context).inflate(R.layout.item_cover_one, null);
                        holder0 = new CoverViewHolder0();
                        holder0.ll_cover_top = (LinearLayout) convertView.findViewById(R.id.ll_cover_top);
                        holder0.ll_bottom = (LinearLayout) convertView.findViewById(R.id.ll_bottom);
                        convertView.setTag(holder0);

                        holder0.position = listPosition;
                        break;
                    case 1:
                        convertView = LayoutInflater.from(context).inflate(R.layout.item_cover_two, null);
                        holder1 = new CoverViewHolder1();
                        holder1.cover_grid_image = (ImageView) convertView.findViewById(R.id.cover_grid_image);
                        holder1.cover_checkbox = (CheckBox) convertView.findViewById(R.id.cover_checkbox);
                        convertView.setTag(holder1);

                        holder1.position = listPosition;
                        // The image's tag holds the row index. It is reset on every reuse, so a
                        // recycled view reports its current row when tapped.
                        holder1.cover_grid_image.setTag(listPosition);
                        break;
                }

            } else {
                switch (type) {
                    case 0:
                        holder0 = (CoverViewHolder0) convertView.getTag();

                        holder0.position = listPosition;
                        break;
                    case 1:
                        holder1 = (CoverViewHolder1) convertView.getTag();

                        holder1.position = listPosition;
                        holder1.cover_grid_image.setTag(listPosition);
                        break;
                }
            }

            switch (type) {
                case 0:
                    // With only the fixed entry (no network, or an empty or failed load), the
                    // bottom part of the first row is hidden.
                    if (coverEntityList.size() == 1) {
                        holder0.ll_bottom.setVisibility(View.GONE);
                    } else {
                        holder0.ll_bottom.setVisibility(View.VISIBLE);
                    }

                    holder0.ll_cover_top.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!BtnClickUtils.isFastDoubleClick()) {
                                // While a submission is pending, the picker cannot be opened.
                                if (!isSubmitting) {
                                    Intent intent = new Intent(CoverListSelcectActivity.this, SelectCoverPageImageActivity.class);
                                    startActivityForResult(intent, EDIT_COVER_INFO);
                                    Utils.enterBottomAnim(CoverListSelcectActivity.this);//跳转页面底部进出动画
                                }
                            }
                        }
                    });
                    break;

                case 1:

                    // Images load through the shared loader with the application's cover display
                    // options; the "m" and 0 arguments are passed through to
                    // GrowBookUtils.getCoverImageUrl.
                    mImageLoader.displayImage(GrowBookUtils.getCoverImageUrl(context, cover.getCoverUrl(), "m", 0), holder1.cover_grid_image, coverOptions);

                    // Both checked state and visibility are set in each branch, so a recycled cell
                    // never keeps the previous row's mark.
                    if (cover.isSelect()) {
                        holder1.cover_checkbox.setChecked(true);
                        holder1.cover_checkbox.setVisibility(View.VISIBLE);
                    } else {
                        holder1.cover_checkbox.setChecked(false);
                        holder1.cover_checkbox.setVisibility(View.GONE);
                    }

                    holder1.cover_grid_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!BtnClickUtils.isFastDoubleClick()) {
                                if (!isSubmitting) {
                                    // Set before anything else, so a second tap on another cover
                                    // is ignored until this request ends.
                                    isSubmitting = true;
                                    clickPosition = (Integer) v.getTag();

                                    if (selectPosition != -1) {
                                        // The old entry is unmarked in the data whether or not its
                                        // row is on screen. An off-screen row picks up the change
                                        // the next time getView binds it.
                                        coverEntityList.get(selectPosition).setSelect(false);
                                        //得到上一次选中的CheckBox
                                        int beforeFirstPo = list_view.getFirstVisiblePosition();
                                        list_view.getLastVisiblePosition();

                                        // getChildAt counts only the rows currently on screen, so
                                        // the list index is shifted by the first visible position.
                                        // For example, selectPosition 7 with row 5 at the top
                                        // gives child 2. An off-screen row gives null.
                                        int brforeRelativePo = selectPosition - beforeFirstPo;
                                        View beforeConvertView = list_view.getChildAt(brforeRelativePo);
                                        if (beforeConvertView != null) {
                                            CheckBox cover_checkbox = (CheckBox) beforeConvertView.findViewById(R.id.cover_checkbox);

                                            cover_checkbox.setChecked(false);
                                            cover_checkbox.setVisibility(View.GONE);
                                        }
                                    }

                                    selectPosition = clickPosition;

                                    //点击事件，自己画出（可快速显示），不用重绘缩略图区域
                                    int firstPo = list_view.getFirstVisiblePosition();
                                    list_view.getLastVisiblePosition();
                                    int relativePo = clickPosition - firstPo;
                                    View convertView = list_view.getChildAt(relativePo);
                                    if (convertView != null) {
                                        // The new entry is marked in the data and its checkbox
                                        // shown at once, without waiting for a rebind. This only
                                        // happens when its row is on screen.
                                        coverEntityList.get(clickPosition).setSelect(true);
                                        CheckBox cover_checkbox = (CheckBox) convertView.findViewById(R.id.cover_checkbox);
                                        cover_checkbox.setChecked(true);
                                        cover_checkbox.setVisibility(View.VISIBLE);
                                    }


                                    if (NetworkUtil.isNetworkAvailable(CoverListSelcectActivity.this)) {

                                        // The network result arrives as FreshActMainEvent. Without
                                        // a network, nothing is sent and the marks are restored as
                                        // on a failed request.
                                        eventBus.post(new UpdateHeadImageEvent(coverEntityList.get((Integer) v.getTag()).getId(),
                                                coverEntityList.get((Integer) v.getTag()).getCoverUrl()));
                                    } else {
                                        // Cleared directly, because the failure branch of
                                        // refreshListView does not reset it.
                                        isSubmitting = false;
                                        refreshListView(SUBMIT_COVER_FAIL);
                                    }
                                }
                            }
                        }
                    });

                    break;
            }
            return convertView;
        }
    }

    private static class CoverViewHolder0 {
        LinearLayout ll_cover_top;
        LinearLayout ll_bottom;
        int position;
    }

    private static class CoverViewHolder1 {
        ImageView cover_grid_image;
        CheckBox cover_checkbox;
        int position;
    }
}
