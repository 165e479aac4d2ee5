/*
 * Lets the user edit the text description of one stored resource, showing a thumbnail, or an audio
 * background, beside the editor. initData reads the content, resource id and type, image path and
 * data type from Intent extras. The confirm button checks the network and the length, then posts a
 * SaveAsyncEvent. Its handler, onEventAsync, writes the text into the matching local table and
 * sends it to the server unless Utils.isLocalData says the record is local. It then returns the
 * text to the caller with RESULT_OK, while the back button finishes without setting a result.
 */
package com.quatetix.grow.android.activity.act;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.BaseActivity;
import com.quatetix.grow.android.db.entity.ActivityResource;
import com.quatetix.grow.android.db.entity.AlbumResource;
import com.quatetix.grow.android.db.entity.BlogResource;
import com.quatetix.grow.android.db.entity.CookBookResource;
import com.quatetix.grow.android.db.entity.NoticeResource;
import com.quatetix.grow.android.dbservice.ActivityResourceDBService;
import com.quatetix.grow.android.dbservice.AlbumResourceDBService;
import com.quatetix.grow.android.dbservice.BlogResourceDBService;
import com.quatetix.grow.android.dbservice.CookBookResourceDBService;
import com.quatetix.grow.android.dbservice.NoticeResourceDBService;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.NetworkUtil;
import com.quatetix.grow.android.util.StringUtil;
import com.quatetix.grow.android.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 编辑活动等资源的描述
 */
public class EditActResourceContentActivity extends BaseActivity implements View.OnClickListener {
    private TextView headTitle;
    private Button headBtnLeft, headBtnRight;
    private EditText editText;
    private ImageLoader mImageLoader;
    private DisplayImageOptions options;
    private ImageView iamgeView;

    /**
     * Server-side id of the resource; it defaults to 0 when the extra is missing and is sent as
     * the "id" request parameter.
     */
    private long resourceId;
    /**
     * Selects the local table and server endpoint in onEventAsync (4, 5, 6, 11 or 13); 0, the
     * default, skips both.
     */
    private int resourceType;
    private String resourceUrl;
    /**
     * Defaults to 1 and is only used by GrowBookUtils.isAudioData to choose which preview image to
     * show.
     */
    private int dataType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_record_resource_content);
        initViews();
        initData();
    }

    private void initViews() {
        headTitle = (TextView) findViewById(R.id.head_title);
        headBtnLeft = (Button) findViewById(R.id.head_btn_left);
        headBtnRight = (Button) findViewById(R.id.head_btn_right);
        editText = (EditText) findViewById(R.id.editText);
        iamgeView = (ImageView) findViewById(R.id.iamgeView);

        headTitle.setText("编辑信息");
        headBtnRight.setBackgroundResource(R.drawable.bt_sure);

        headBtnLeft.setOnClickListener(this);
        headBtnRight.setOnClickListener(this);
    }

    private void initData(){
        mImageLoader = BaseApplication.getInstance().getImageLoader();
        options = BaseApplication.getInstance().getMainPageGridViewImageOptions();

        String content = getIntent().getStringExtra("content");
        resourceId = getIntent().getLongExtra("resourceId", 0);
        resourceType = getIntent().getIntExtra("resourceType", 0);
        resourceUrl = getIntent().getStringExtra("resourceUrl");
        dataType = getIntent().getIntExtra("dataType", 1);
        if(StringUtil.hasLength(content)) {
            editText.setText(content);
        }

        if(resourceUrl != null) {
            mImageLoader.displayImage(GrowBookUtils.getImageUrl(this, resourceUrl, "s", 0), iamgeView, options);
        }

        String imageUrl = "";
        // Audio items get a bundled background drawable instead of a thumbnail; other types use
        // the small ("s") server image, but only when an image path was passed.
        if(GrowBookUtils.isAudioData(dataType)) {
            imageUrl = GrowBookUtils.getLocalDrawableUrl(R.drawable.audio_bg);
        } else {
            if(resourceUrl != null) {
                imageUrl = GrowBookUtils.getImageUrl(this, resourceUrl, "s",0);
            }
        }
        // The check is against null only, so the image loader is still called when neither branch
        // above assigned a URL.
        if(imageUrl != null) {
            mImageLoader.displayImage(imageUrl, iamgeView, options);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_btn_left:
                finish();
                Utils.exitBottomAnim(this);
                break;

            case R.id.head_btn_right:
                // The && short-circuits, so validate runs only after the network check passes; if
                // either check fails, no event is posted and the screen stays open.
                if(NetworkUtil.isNetworkAvailable(this) && validate()) {
                    eventBus.post(new SaveAsyncEvent());
                }
                break;
        }
    }

    /**
     * Rejects descriptions longer than 500 characters after trimming and shows a message. For
     * example, 501 characters returns false and exactly 500 passes. onEventAsync saves the
     * untrimmed text, not this trimmed copy.
     */
    private boolean validate(){
        boolean result = true;
        String content = editText.getText().toString().trim();
        if(content.length() > 500){
            showMsg("描述内容大于500字");
            return false;
        }
        return result;
    }

    /**
     * Handles the event posted from onClick and reads the current text straight from the EditText.
     * The matching local record is updated before any request is sent. If no local record is
     * found, or the type matches no case, id stays null, and that null is what Utils.isLocalData
     * receives.
     */
    public void onEventAsync(SaveAsyncEvent event){
        String url = GrowBookUtils.getBaseUrl(this);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        String content = editText.getText().toString();
        Long id = null;
        Log.d("DevTag", "resourceType is :" + resourceType);
        // Without a resource type only the local result is returned
        if (resourceType != 0) {
            switch (resourceType) {
                // Each case looks up the local row by resourceId, changes only its content and
                // appends that type's edit path to the base URL. For example, type 11 posts to the
                // base URL plus blog/editBlogResource.
                case 5:
                    ActivityResource ar = ActivityResourceDBService.getInstance().findById(resourceId);
                    if (ar != null) {
                        id = ar.getId();
                        ar.setContent(content);
                        ar.update();
                    }
                    url += "activity/editActivityResource";
                    break;

                case 6:
                    NoticeResource nr = NoticeResourceDBService.getInstance().findById(resourceId);
                    if (nr != null) {
                        id = nr.getId();
                        nr.setContent(content);
                        nr.update();
                    }
                    url += "notice/editNoticeResource";
                    break;

                case 4:
                    AlbumResource car = AlbumResourceDBService.getInstance().findById(resourceId);
                    if (car != null) {
                        id = car.getId();
                        car.setContent(content);
                        car.update();
                    }
                    url += "album/resource/edit";
                    break;

                case 11:
                    BlogResource br = BlogResourceDBService.getInstance().findById(resourceId);
                    if (br != null) {
                        id = br.getId();
                        br.setContent(content);
                        br.update();
                    }
                    url += "blog/editBlogResource";
                    break;

                case 13:
                    CookBookResource cbr = CookBookResourceDBService.getInstance().findById(resourceId);
                    if (cbr != null) {
                        id = cbr.getId();
                        cbr.setContent(content);
                        cbr.update();
                    }
                    url += "cookBook/editCookBookResource";
                    break;
            }
            // The request sends the passed resourceId rather than the local row id, and the
            // content goes under the key "contents"; the return value of postRequest is not
            // checked.
            if(!Utils.isLocalData(id)) {
                params.add(new BasicNameValuePair("id", resourceId + ""));
                params.add(new BasicNameValuePair("contents", content));
                BaseRequest.postRequest(url, params);
            }
        }

        // The edited text goes back to the caller with RESULT_OK whether or not a server request
        // was made.
        Intent intent = new Intent();
        intent.putExtra("content", content);
        setResult(RESULT_OK, intent);
        finish();
        Utils.exitBottomAnim(this);
    }

    /**
     * Carries no data; it only triggers onEventAsync, which reads the form fields itself.
     */
    private class SaveAsyncEvent{
    }
}
