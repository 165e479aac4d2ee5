/*
 * Shows a preview dialog anchored to the bottom of the screen and sends its content to WeChat as
 * an image or webpage message, either to a chat session or to the timeline. A show method first
 * loads the shared state (type, bitmap, url, titles, content, weiXinFlag and, for one overload,
 * urlTypes and objectId) and opens the dialog. A tap on the session or timeline row then reads
 * that state, may report the share through WeiXinEndTask or record it in the "weixin_success"
 * preferences, and hands off to sendWxImg or sendWxUrl, which build the SDK request, drop the
 * bitmap reference and dismiss. The api object is created in onCreate, which runs on the first
 * show, so showWithWebPageSigle and showWithWebPageFriends, which send at once without showing,
 * create it themselves. The OnceLoaded methods fetch a picture with the application's image loader
 * and call a show method from its callback.
 */
package com.quatetix.grow.android.weixin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.db.entity.GrowData;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.util.BtnClickUtils;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.HealthPicUtil;
import com.quatetix.grow.android.util.NetworkUtil;
import com.quatetix.grow.android.util.StringUtil;
import com.quatetix.grow.android.util.Utils;
import com.quatetix.grow.android.widget.SquareLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Acts as its own click listener for the session row, the timeline row and the cancel button;
 * whichever show method ran last decides what a tap sends.
 */
public class ShareDialog extends Dialog implements View.OnClickListener{

    private static final String TAG_LOG = ShareDialog.class.getName();

    /**
     * Passed to both createWXAPI and registerApp in each of the three places the api object is
     * built.
     */
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";

    /**
     * Selects what a share tap does before sending when the network is up: WEIXIN_FLAG (0) starts
     * WeiXinEndTask, WEIXIN_SUCCESS_FLAG (1) rewrites the "weixin_success" preferences, and
     * WEIXIN_FLAG_NONE (-1), like any other value, does neither.
     */
    public static final int WEIXIN_FLAG_NONE = -1;
    public static final int WEIXIN_FLAG = 0;
    public static final int WEIXIN_SUCCESS_FLAG = 1;
    /**
     * Values kept in shareFlag for the chosen scene, 1 for a chat session and 2 for the timeline,
     * and stored under "types" in the preferences; SHARE_FLAG_ONE shares the number 1 with
     * WEIXIN_SUCCESS_FLAG but is compared against a different field.
     */
    public static final int SHARE_FLAG_ONE = 1;
    public static final int SHARE_FLAG_TWO =2;



    private Context context;


    /** 分享到朋友圈 */
    private View timeLineView;

    /** 分享到聊天界面 */
    private View sessionView;

    /** 微信相关的 */
    private IWXAPI api;

    /** 设置 bitmap */
    private Bitmap bitmap;

    private Bitmap bmp1;
    private Bitmap bmp2;

    private SquareLayout squareLayout;

    private ImageView shareImg1;

    private TextView tv_time;

    private ImageView shareImg;

    private TextView shareText;

    /**
     * Full-screen picture dialog built lazily by showBigPic; it is set back to null when its back
     * button closes it, so the next call builds a fresh one.
     */
    private Dialog showPicdialog;

    /** 参考:{@link GrowBookUtils} */
    private int dataType = 0;


    /** 分享的类型 */
    private String type = "";

    /**
     * Description of the webpage message; it may be empty or null, since only showWithWebPageSigle
     * and showWithWebPageFriends substitute a default text.
     */
    private String content;
    /**
     * Target address of the webpage message, set by each webpage show method.
     */
    private String url;
    /**
     * Title of the webpage message; sendWxUrl uses a fixed title when this has no length, and the
     * overloads without a title parameter reset it to empty so a title from an earlier share is
     * not reused.
     */
    private String titles = "";
    /**
     * Starts at WEIXIN_FLAG; every show method sets it again before a tap can read it.
     */
    private int weiXinFlag = 0;
    private int shareFlag = SHARE_FLAG_ONE;
    /**
     * urlTypes and objectId are set only by the seven-argument showWithWebPage and otherwise keep
     * the previous call's values; they are read only when writing the "weixin_success"
     * preferences.
     */
    private String urlTypes = "";
    private String objectId = "";

    /**
     * Cover frame shown only for audio and video data in the five-argument showWithWebPage; the
     * other show methods, except showWithWebPageFriends, hide it.
     */
    RelativeLayout ll_cover_layout0;


    private Drawable audioDrawable;
    private Drawable videoDrawable;



    /**
     * Builds the layout and wires the three clickable views, but does not create the api object;
     * that waits for onCreate.
     */
    public ShareDialog(Context context) {
        super(context, R.style.dialog);

        this.context = context;

        // 初始化布局
        this.setContentView(R.layout.dialog_share);

        // Widening the window to full width and pinning it to the bottom takes effect only once lp
        // is passed back through setAttributes below.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();  //获取对话框当前的参值
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;                //宽度
        lp.gravity = Gravity.BOTTOM;
        audioDrawable = BaseApplication.getInstance().getAudioDrawable();
        videoDrawable = BaseApplication.getInstance().getVideoDrawable();
        dialogWindow.setAttributes(lp);	//设置属性
        sessionView = findViewById(R.id.session_layout);
        timeLineView = findViewById(R.id.timeLine_layout);
        squareLayout = (SquareLayout) findViewById(R.id.squareLayout);
        shareImg = (ImageView) findViewById(R.id.imageview);
        ll_cover_layout0 = (RelativeLayout) findViewById(R.id.ll_cover_layout0);

        shareImg1 = (ImageView) findViewById(R.id.imageview1);
        tv_time = (TextView) findViewById(R.id.tv_time);


        shareText = (TextView) findViewById(R.id.share_text);
        sessionView.setOnClickListener(this);
        timeLineView.setOnClickListener(this);
        findViewById(R.id.share_cancel_btn).setOnClickListener(this);
    }

    /**
     * Runs once, on the first show, and creates the WeChat api used by both send methods; until
     * then api is null.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(getContext(), WX_APP_ID,true);
        api.registerApp(WX_APP_ID);

    }

    /**
     * Handles both share rows the same way apart from shareFlag and the target scene. The network
     * check only gates the report or the preferences write; the message is sent even when the
     * network is down. Taps in quick succession are dropped by BtnClickUtils.
     */
    public void onClick(View v) {
        if (BtnClickUtils.isFastDoubleClick()) {
            return;
        }
        // Stays -1 when type is neither "img" nor "webpage"; then nothing is sent and the dialog
        // stays open.
        int action = -1;
        switch (v.getId()){
            case R.id.session_layout:
                shareFlag = SHARE_FLAG_ONE;
                sessionView.setBackgroundResource(R.color.light_grey_bg);
                timeLineView.setBackgroundResource(R.color.white);
                if (NetworkUtil.isNetworkAvailable(context)) {
                    android.util.Log.i("ShareDialog", "weiXinFlag==" + weiXinFlag);

                    // WeiXinEndTask is started before the message is sent and runs on its own
                    // thread, so it does not wait for WeChat's answer.
                    if (weiXinFlag == WEIXIN_FLAG) {
                        new WeiXinEndTask().execute("");
                    } else if (weiXinFlag == WEIXIN_SUCCESS_FLAG) {
                        SharedPreferences mySharedSuccessPreferences = context.getSharedPreferences("weixin_success", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editorSuccess = mySharedSuccessPreferences.edit();
                        // clear() removes every key in the file, so after commit it holds only
                        // these three. The empty-string prefix turns each value into text:
                        // shareFlag 1 is stored as "1", and a null field would be stored as the
                        // string "null".
                        editorSuccess.clear();
                        editorSuccess.putString("urlTypes", "" + urlTypes);
                        editorSuccess.putString("types", "" + shareFlag);
                        editorSuccess.putString("objectId", "" + objectId);
                        editorSuccess.commit();
                    }
                }


                // type is always a non-null literal here, either the initial "" or one set by a
                // show method, which a String switch requires.
                switch (type) {
                    case "img":
                        action = 0;
                        break;
                    case "webpage":
                        action = 1;
                        break;
                }
                switch (action) {
                    case 0:
                        sendWxImg(SendMessageToWX.Req.WXSceneSession);
                        break;
                    case 1:
                        // For media data types this swaps the held bitmap for a capture of
                        // squareLayout as currently drawn, so the thumbnail matches the preview;
                        // other types keep the bitmap set by the show method.
                        setBitmap();
                        sendWxUrl(SendMessageToWX.Req.WXSceneSession);
                        break;
                }
                break;

            // Same steps as the session branch, with shareFlag 2 and the timeline scene.
            case R.id.timeLine_layout:
                shareFlag = SHARE_FLAG_TWO;
                timeLineView.setBackgroundResource(R.color.light_grey_bg);
                sessionView.setBackgroundResource(R.color.white);
                if (NetworkUtil.isNetworkAvailable(context)) {
                    android.util.Log.i("ShareDialog", "weiXinFlag==" + weiXinFlag + " urlTypes==" + urlTypes + " shareFlag==" + shareFlag + " objectId==" + objectId);

                    if (weiXinFlag == WEIXIN_FLAG) {
                        new WeiXinEndTask().execute("");
                    } else if (weiXinFlag == WEIXIN_SUCCESS_FLAG) {
                        SharedPreferences mySharedSuccessPreferences = context.getSharedPreferences("weixin_success", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editorSuccess = mySharedSuccessPreferences.edit();
                        editorSuccess.clear();
                        editorSuccess.putString("urlTypes", "" + urlTypes);
                        editorSuccess.putString("types", "" + shareFlag);
                        editorSuccess.putString("objectId", "" + objectId);
                        editorSuccess.commit();
                    }
                }

                // share to timeline|选中之后就调用分享
                switch (type) {
                    case "img":
                        action = 0;
                        break;
                    case "webpage":
                        action = 1;
                        break;
                }
                switch (action) {
                    case 0:
                        sendWxImg(SendMessageToWX.Req.WXSceneTimeline);
                        break;
                    case 1:
                        setBitmap();
                        sendWxUrl(SendMessageToWX.Req.WXSceneTimeline);
                        break;
                }
                break;
            case R.id.share_cancel_btn:
                dismiss();
                break;
        }
    }

    /**
     * Reads dataType, which only the five-argument showWithWebPage sets, so after another overload
     * it holds the value left by the last such call, or 0 if there was none.
     */
    private void setBitmap() {
        if(GrowBookUtils.isMediaData(dataType)){
            //取得图片的Bitmap
            squareLayout.setDrawingCacheEnabled(true);
            squareLayout.buildDrawingCache();
            bitmap = squareLayout.getDrawingCache();
            android.util.Log.i(TAG_LOG,"this.bitmap=="+bitmap);
        }
    }

    /**
     * 分享一个包含图片的分享UI
     * @param bitmap
     */
    public void showWithImg(Bitmap bitmap) {
        // Image mode: a tap sends bitmap both as the full picture and as its thumbnail.
        this.type = "img";
        // Always WEIXIN_FLAG here, so a tap on either row starts WeiXinEndTask when the network is
        // up.
        weiXinFlag = WEIXIN_FLAG;
        sessionView.setBackgroundResource(R.color.white);
        timeLineView.setBackgroundResource(R.color.white);
        shareText.setVisibility(View.GONE);
        shareImg.setVisibility(View.VISIBLE);
        shareImg1.setVisibility(View.GONE);
        tv_time.setVisibility(View.GONE);
        ll_cover_layout0.setVisibility(View.GONE);
        shareText.setText("");
        // bitmap is null when the picture failed to load; the dialog then opens with an empty
        // image view.
        this.bitmap = bitmap;
        shareImg.setImageBitmap(bitmap);
        // Replaces any earlier listener with one that does nothing, so a tap on the picture has no
        // effect.
        shareImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        show();
    }

    /**
     * Scales width and height independently, so the aspect ratio is not kept: a 600x400 bitmap
     * asked for 300x300 gets sw 0.5 and sh 0.75. A zero target size or a null bitmap returns the
     * input as is; the last createBitmap argument turns on filtering for a smoother result.
     */
    public static Bitmap scaleWithWH(Bitmap bitmap, double newWidth, double newHeight) {
        //如果给的宽高任一值为0，不予处理
        if (newWidth == 0 || newHeight == 0 || bitmap == null) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        //计算缩放比
        Matrix mt = new Matrix();
        float sw = (float) (newWidth / w);
        float sh = (float) (newHeight / h);
        mt.postScale(sw, sh);
        //返回缩放后的图片
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, mt, true);
    }

    /**
     * Turns bitmap into a square 300 density-independent pixels wide and stamps gText and a small
     * bmp along its bottom edge. Positions scale with density: at density 2 the square is 600x600
     * px, the text is 100 px with its baseline at 540 and x at 140, and bmp is drawn 120x120 at
     * (20, 450). bitmap and gText must not be null.
     */
    public Bitmap drawTextToBitmap(Context gContext,
                                   Bitmap bitmap, Bitmap bmp, String gText) {
        Resources resources = gContext.getResources();
        float scale = resources.getDisplayMetrics().density;
        bitmap = scaleWithWH(bitmap,300*scale,300*scale);
        android.graphics.Bitmap.Config bitmapConfig = bitmap.getConfig();
        // set default bitmap config if none
        if (bitmapConfig == null) {
            bitmapConfig = android.graphics.Bitmap.Config.ARGB_8888;
        }
        // the bitmap may be immutable,
        // so we need to convert it to mutable one
        bitmap = bitmap.copy(bitmapConfig, true);

        // Despite its name, w holds the height; both the text and the icon are placed from the
        // bottom edge.
        int w = bitmap.getHeight();
        Canvas canvas = new Canvas(bitmap);
        // new antialised Paint
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // text color - white
        paint.setColor(Color.WHITE);
        // text size in pixels
        paint.setTextSize((int) (50 * scale));
        paint.setDither(true); //获取跟清晰的图像采样
        paint.setFilterBitmap(true);//过滤一些
        // draw text near the bottom left of the Canvas
        Rect bounds = new Rect();
        paint.getTextBounds(gText, 0, gText.length(), bounds);

        int x = 70;
        float y = w - 30 * scale;
        canvas.drawText(gText, x * scale, y, paint);

        // The icon spans 10 to 70 dp across, so the text starting at 70 dp sits just to its right;
        // its 60 dp height runs from 75 to 15 dp above the bottom, around the text baseline at 30
        // dp.
        canvas.drawBitmap(scaleWithWH(bmp,60*scale,60*scale),10*scale,w-75*scale,null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        // 恢复
        canvas.restore();
        return bitmap;
    }

    /**
     * 分享一个网页的分享UI
     * @param url 网页地址
     * @param bitmap 缩略图，没有就是默认图片
     * @param content 没有值就不显示
     */
    public void showWithWebPage(String url,Bitmap bitmap, String content, int dataType,long time) {
        this.type = "webpage";
        // The only place dataType is set; setBitmap reads it again when a row is tapped.
        this.dataType = dataType;
        this.titles = "";
        weiXinFlag = WEIXIN_FLAG;
        sessionView.setBackgroundResource(R.color.white);
        timeLineView.setBackgroundResource(R.color.white);
        shareText.setVisibility(View.VISIBLE);
        shareText.setText("");

        shareImg.setVisibility(View.VISIBLE);
        shareImg1.setVisibility(View.GONE);
        tv_time.setVisibility(View.GONE);
        ll_cover_layout0.setVisibility(View.GONE);

        // With no bitmap, audio and video get a drawn cover and a duration label instead of a
        // thumbnail, and this.bitmap is left unchanged; setBitmap supplies the thumbnail at tap
        // time if isMediaData accepts dataType.
        if (bitmap == null){

            if (GrowBookUtils.isAudioData(dataType)){
                ll_cover_layout0.setVisibility(View.VISIBLE);
                ll_cover_layout0.setBackgroundResource(R.drawable.audio_index_grid_item_layout_cover_bg);
                tv_time.setVisibility(View.VISIBLE);
                shareImg.setVisibility(View.VISIBLE);
                shareImg1.setVisibility(View.VISIBLE);
                shareImg1.setImageResource(R.drawable.audio_index_btn_bg_s);
                shareImg.setImageResource(R.drawable.audio_index_grid_item_bg);
                tv_time.setText(Utils.formatDataDuration(time));
            }else if (GrowBookUtils.isVideoData(dataType)){
                ll_cover_layout0.setVisibility(View.VISIBLE);
                ll_cover_layout0.setBackgroundResource(R.drawable.video_index_grid_item_layout_cover_bg);
                tv_time.setVisibility(View.VISIBLE);
                shareImg.setVisibility(View.VISIBLE);
                shareImg1.setVisibility(View.VISIBLE);
                shareImg1.setImageResource(R.drawable.video_index_play_btn_s);
                tv_time.setText(Utils.formatDataDuration(time));
            }else {
                this.bitmap = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.comment_record_content_ico);
                tv_time.setVisibility(View.GONE);
                shareImg.setImageBitmap(this.bitmap);
            }
        } else {
            shareImg.setVisibility(View.VISIBLE);
            shareImg1.setVisibility(View.GONE);
            // For video the given bitmap is shown under the play button but not stored, so the
            // thumbnail is again left to setBitmap.
            if (GrowBookUtils.isVideoData(dataType)){
                ll_cover_layout0.setVisibility(View.VISIBLE);
                ll_cover_layout0.setBackgroundResource(R.drawable.video_index_grid_item_layout_cover_bg);
                tv_time.setVisibility(View.VISIBLE);
                shareImg.setVisibility(View.VISIBLE);
                shareImg1.setVisibility(View.VISIBLE);
                shareImg1.setImageResource(R.drawable.video_index_play_btn_s);
                tv_time.setText(Utils.formatDataDuration(time));
                shareImg.setImageBitmap(bitmap);
            }else {
                tv_time.setVisibility(View.GONE);
                this.bitmap = bitmap;
                shareImg.setImageBitmap(this.bitmap);
            }

        }

        this.url = url;
        // Clears any listener left behind by showWithImg.
        shareImg.setOnClickListener(null);

        // Empty or null content hides the text line, yet it is still stored and sent as the
        // description.
        if (!StringUtil.hasLength(content)) {
            shareText.setVisibility(View.GONE);
        }else {
            shareText.setVisibility(View.VISIBLE);
        }
        this.content = content;

        shareText.setText(content);
        show();
    }

    /**
     * Loads the thumbnail at imageUrl in the background and opens the dialog as showWithWebPage
     * once it arrives, or without a thumbnail if it cannot be loaded.
     */
    public void showWithWebPageOnceLoaded(final String url, String imageUrl, final String content, final int dataType, final long time) {
        BaseApplication.getInstance().getImageLoader().loadImage(imageUrl, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                showWithWebPage(url, loadedImage, content, dataType, time);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // A failed load takes the no-thumbnail path of showWithWebPage: the audio or video
                // cover, or the default icon for other data.
                onLoadingComplete(imageUri, view, null);
            }
        });
    }

    /**
     * Loads the picture at imageUrl in the background and opens the dialog as showWithImg once it
     * arrives, or without a picture if it cannot be loaded.
     */
    public void showWithImgOnceLoaded(String imageUrl) {
        BaseApplication.getInstance().getImageLoader().loadImage(imageUrl, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                showWithImg(loadedImage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // A failed load still opens the dialog, with shareImg cleared and bitmap null.
                onLoadingComplete(imageUri, view, null);
            }
        });
    }

    /**
     * Loads the head picture at headUrl in the background, draws the growth data into a height
     * picture (type 1) or a weight picture, and opens the dialog with it; without the head if it
     * cannot be loaded. Nothing opens when no picture could be drawn.
     */
    public void showGrowDataOnceLoaded(final Activity activity, String headUrl, DisplayImageOptions options, final GrowData gd, final String name, final Date date) {
        BaseApplication.getInstance().getImageLoader().loadImage(headUrl, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap head) {
                // A growth record of type 1 becomes a height picture and any other type a weight
                // picture; head is null when the head picture failed to load.
                Bitmap bitmap = gd.getType() == 1 ? HealthPicUtil.drawHeight(activity, head, name, date, gd.getValue())
                        : HealthPicUtil.drawWeight(activity, head, name, date, gd.getValue());
                if (bitmap != null) {
                    showWithImg(bitmap);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                onLoadingComplete(imageUri, view, null);
            }
        });
    }

    /** A picture that arrives after its screen has closed opens no dialog. */
    @Override
    public void show() {
        // getOwnerActivity is null unless the dialog was built on an Activity context or given an
        // owner; in that case the dialog is shown without the check.
        if (getOwnerActivity() != null && getOwnerActivity().isFinishing()) {
            return;
        }
        super.show();
    }

    /**
     * 分享一个网页的分享UI
     * @param url 网页地址
     * @param bitmap 缩略图，没有就是默认图片
     * @param content 没有值就不显示
     */
    public void showWithWebPage(String url,Bitmap bitmap, String content,int weiXinFlag) {
        // Unlike the five-argument overload, this leaves dataType alone, so setBitmap still acts
        // on whatever dataType the last such call set.
        this.type = "webpage";
        // The caller picks what a tap does before sending; see WEIXIN_FLAG.
        this.weiXinFlag = weiXinFlag;
        this.titles = "";
        sessionView.setBackgroundResource(R.color.white);
        timeLineView.setBackgroundResource(R.color.white);
        shareText.setVisibility(View.VISIBLE);
        shareText.setText("");

        shareImg.setVisibility(View.VISIBLE);
        shareImg1.setVisibility(View.GONE);
        tv_time.setVisibility(View.GONE);
        ll_cover_layout0.setVisibility(View.GONE);

        // A null bitmap falls back to the default icon, which is then also the thumbnail.
        if (bitmap == null){
            this.bitmap = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.comment_record_content_ico);
        } else {
            this.bitmap = bitmap;

        }
        shareImg.setImageBitmap(this.bitmap);

        shareImg.setOnClickListener(null);

        if (!StringUtil.hasLength(content)) {
            shareText.setVisibility(View.GONE);
        }else {
            shareText.setVisibility(View.VISIBLE);
        }
        this.content = content;
        this.url = url;
        shareText.setText(content);
        show();
    }

    /**
     * 分享一个网页的分享UI
     * @param url 网页地址
     * @param bitmap 缩略图，没有就是默认图片
     * @param content 没有值就不显示
     */
    public void showWithWebPage(String url,Bitmap bitmap,String title, String content,int weiXinFlag,String urlTypes,String objectId) {
        this.type = "webpage";
        this.weiXinFlag = weiXinFlag;
        // The only setter of urlTypes and objectId; a tap writes them to the "weixin_success"
        // preferences when weiXinFlag is WEIXIN_SUCCESS_FLAG.
        this.urlTypes = urlTypes;
        this.objectId = objectId;
        sessionView.setBackgroundResource(R.color.white);
        timeLineView.setBackgroundResource(R.color.white);
        shareText.setVisibility(View.VISIBLE);
        shareText.setText("");

        shareImg.setVisibility(View.VISIBLE);
        shareImg1.setVisibility(View.GONE);
        tv_time.setVisibility(View.GONE);
        ll_cover_layout0.setVisibility(View.GONE);

        if (bitmap == null){
            this.bitmap = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.comment_record_content_ico);
        } else {
            this.bitmap = bitmap;

        }
        shareImg.setImageBitmap(this.bitmap);

        shareImg.setOnClickListener(null);

        if (!StringUtil.hasLength(content)) {
            shareText.setVisibility(View.GONE);
        }else {
            shareText.setVisibility(View.VISIBLE);
        }

        // A null or empty title makes sendWxUrl use its default title.
        this.titles = title;
        this.content = content;
        this.url = url;
        shareText.setText(content);
        show();
    }

    /**
     * 分享一个网页的分享UI
     * @param url 网页地址
     * @param bitmap 缩略图，没有就是默认图片
     * @param content 没有值就是默认值
     */
    public void showWithWebPageSigle(String url,Bitmap bitmap,String title, String content) {
        // Sends at once without showing the dialog, so onCreate may not have run yet and the api
        // object is built here.
        api = WXAPIFactory.createWXAPI(getContext(),WX_APP_ID,true);
        api.registerApp(WX_APP_ID);
        this.type = "webpage";
        // With WEIXIN_FLAG_NONE the network block below only logs: no report is started and no
        // preferences are written.
        this.weiXinFlag = WEIXIN_FLAG_NONE;
        sessionView.setBackgroundResource(R.color.white);
        timeLineView.setBackgroundResource(R.color.white);
        shareText.setVisibility(View.VISIBLE);
        shareText.setText("");

        shareImg.setVisibility(View.VISIBLE);
        shareImg1.setVisibility(View.GONE);
        tv_time.setVisibility(View.GONE);
        ll_cover_layout0.setVisibility(View.GONE);

        if (bitmap == null){
            this.bitmap = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.comment_record_content_ico);
        } else {
            this.bitmap = bitmap;

        }
        shareImg.setImageBitmap(this.bitmap);

        shareImg.setOnClickListener(null);

        if (!StringUtil.hasLength(content)) {
            // Unlike the other webpage overloads, empty content is replaced by a default text
            // rather than hidden.
            content = "时光宝盒";
        }

        this.titles = title;
        this.content = content;
        this.url = url;

        // Marks the session row as selected and mirrors the session branch of onClick, but without
        // the fast-click guard or setBitmap, so the given or default bitmap is what gets sent.
        shareFlag = SHARE_FLAG_ONE;
        sessionView.setBackgroundResource(R.color.light_grey_bg);
        timeLineView.setBackgroundResource(R.color.white);
        if (NetworkUtil.isNetworkAvailable(context)) {
            android.util.Log.i("ShareDialog", "weiXinFlag==" + weiXinFlag);

            if (weiXinFlag == WEIXIN_FLAG) {
                new WeiXinEndTask().execute("");
            } else if (weiXinFlag == WEIXIN_SUCCESS_FLAG) {
                SharedPreferences mySharedSuccessPreferences = context.getSharedPreferences("weixin_success", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorSuccess = mySharedSuccessPreferences.edit();
                editorSuccess.clear();
                editorSuccess.putString("urlTypes", "" + urlTypes);
                editorSuccess.putString("types", "" + shareFlag);
                editorSuccess.putString("objectId", "" + objectId);
                editorSuccess.commit();
            }
        }
        int action = -1;

        // type was set to "webpage" above, so this reaches sendWxUrl.
        switch (type) {
            case "img":
                action = 0;
                break;
            case "webpage":
                action = 1;
                break;
        }
        switch (action) {
            case 0:
                sendWxImg(SendMessageToWX.Req.WXSceneSession);
                break;
            case 1:
                sendWxUrl(SendMessageToWX.Req.WXSceneSession);
                break;
        }
    }

    /**
     * 分享一个网页的分享UI
     * @param url 网页地址
     * @param bitmap 缩略图，没有就是默认图片
     * @param content 没有值就是默认值
     */
    public void showWithWebPageFriends(String url,Bitmap bitmap,String title, String content) {
        // Timeline twin of showWithWebPageSigle; it also builds its own api object, and it leaves
        // the text, time and cover views as the previous show left them.
        api = WXAPIFactory.createWXAPI(getContext(),WX_APP_ID,true);
        api.registerApp(WX_APP_ID);
        this.type = "webpage";
        this.weiXinFlag = WEIXIN_FLAG_NONE;

        if (bitmap == null){
            this.bitmap = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.comment_record_content_ico);
        } else {
            this.bitmap = bitmap;

        }
        shareImg.setImageBitmap(this.bitmap);

        shareImg.setOnClickListener(null);

        if (!StringUtil.hasLength(content)) {
            content = "时光宝盒";
        }

        this.titles = title;
        this.content = content;
        this.url = url;

        // shareFlag 2 marks the timeline scene, matching WXSceneTimeline below.
        shareFlag = SHARE_FLAG_TWO;
        timeLineView.setBackgroundResource(R.color.light_grey_bg);
        sessionView.setBackgroundResource(R.color.white);
        if (NetworkUtil.isNetworkAvailable(context)) {
            android.util.Log.i("ShareDialog",  "weiXinFlag==" + weiXinFlag + " urlTypes==" + urlTypes + " shareFlag==" + shareFlag + " objectId==" + objectId);

            if (weiXinFlag == WEIXIN_FLAG) {
                new WeiXinEndTask().execute("");
            } else if (weiXinFlag == WEIXIN_SUCCESS_FLAG) {
                SharedPreferences mySharedSuccessPreferences = context.getSharedPreferences("weixin_success", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorSuccess = mySharedSuccessPreferences.edit();
                editorSuccess.clear();
                editorSuccess.putString("urlTypes", "" + urlTypes);
                editorSuccess.putString("types", "" + shareFlag);
                editorSuccess.putString("objectId", "" + objectId);
                editorSuccess.commit();
            }
        }
        int action = -1;

        switch (type) {
            case "img":
                action = 0;
                break;
            case "webpage":
                action = 1;
                break;
        }
        switch (action) {
            case 0:
                sendWxImg(SendMessageToWX.Req.WXSceneTimeline);
                break;
            case 1:
                sendWxUrl(SendMessageToWX.Req.WXSceneTimeline);
                break;
        }
    }

    /**
     * Reads url, titles, content and bitmap as left by the last show method and setBitmap, and
     * needs api to exist. Afterwards it drops the bitmap references and dismisses, so each share
     * needs a fresh show call to set a bitmap again.
     */
    public void sendWxUrl(int targetScene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        if (StringUtil.hasLength(titles)) {
            msg.title = titles;
        } else {
            msg.title = "时光宝盒";
        }
        msg.description = content;
        // The thumbnail is whatever Util.thumbNailByteArray returns for the held bitmap; the log
        // below reads its length, so that result must not be null.
        msg.thumbData = Util.thumbNailByteArray(bitmap);

        android.util.Log.i(TAG_LOG, "略缩图大小：" + msg.thumbData.length);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The tag is "webpage" followed by the current millisecond clock value.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = targetScene;
        api.sendReq(req);

        bitmap = null;
        bmp1 = null;
        bmp2 = null;
        // The dialog closes right after the request is handed over, without waiting for WeChat's
        // answer.
        ShareDialog.this.dismiss();
    }

    /**
     * Sends bitmap as the full image and derives the thumbnail from it too; both depend on the
     * bitmap set by showWithImg.
     */
    private void sendWxImg(int targetScene) {
        WXImageObject imgObj = new WXImageObject(bitmap);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        msg.thumbData = Util.thumbNailByteArray(bitmap);
        android.util.Log.i(TAG_LOG, "略缩图大小：" + msg.thumbData.length);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = targetScene;
        api.sendReq(req);

        bitmap = null;
        bmp1 = null;
        bmp2 = null;
        ShareDialog.this.dismiss();
    }

    /**
     * Tags each request with the message kind followed by the current time in milliseconds, or
     * just the time for a null kind; two calls in the same millisecond get the same tag.
     */
    private  String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Opens the held bitmap full screen, building the picture dialog on first use or after it was
     * closed through its back button.
     */
    private void showBigPic(){
        if(showPicdialog == null){
            showPicdialog = new Dialog(context, R.style.dialog);
            // 初始化布局
            showPicdialog.setContentView(R.layout.dialog_comment_big_pic);
            Window dialogWindow = showPicdialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();  //获取对话框当前的参值
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;                //宽度
            lp.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
            dialogWindow.setAttributes(lp);	//设置属性
            showPicdialog.findViewById(R.id.top_btn_left).setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    showPicdialog.dismiss();
                    showPicdialog = null;
                }

            });
            PhotoView pv =  (PhotoView)showPicdialog.findViewById(R.id.big_img);
            // Each tap on the picture toggles the top bar; the show state lives in the listener,
            // so it starts over at true whenever the dialog is rebuilt.
            pv.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener(){
                private boolean show = true;

                @Override
                public void onPhotoTap(View arg0, float arg1, float arg2) {
                    if(show){
                        showPicdialog.findViewById(R.id.top_layout).setVisibility(View.GONE);
                    }else{
                        showPicdialog.findViewById(R.id.top_layout).setVisibility(View.VISIBLE);
                    }
                    show = !show;
                }

            });
        }

        // Looked up again because the earlier reference exists only while the dialog is being
        // built; the picture is refreshed on every call, even when the dialog is reused.
        PhotoView pv =  (PhotoView)showPicdialog.findViewById(R.id.big_img);
        pv.setImageBitmap(bitmap);
        showPicdialog.show();
    }

    /** 微信分享成功完毕后的网络请求 */
    class WeiXinEndTask extends android.os.AsyncTask<String, Integer, String>{
        @Override
        protected String doInBackground(String... arg0) {
            // A missing key is posted as an empty string.
            SharedPreferences sharedPreferences= context.getSharedPreferences("weixin", Context.MODE_PRIVATE);
            String sourceId = sharedPreferences.getString("sourceId", "");
            String sourceType = sharedPreferences.getString("sourceType", "");
            String targetType = sharedPreferences.getString("targetType", "");
            String targetId = sharedPreferences.getString("targetId", "");

            android.util.Log.i(TAG_LOG,"sourceId="+sourceId+" sourceType="+sourceType+" targetType="+targetType+" targetId="+targetId);

            String shareUrl = GrowBookUtils.getBaseUrl(context);
            // The path is appended with no separator, so the base URL must already end with one.
            shareUrl += "wx/share/shareSuccess";
            android.util.Log.i(TAG_LOG, "url==" + shareUrl);

            List<NameValuePair> values = new ArrayList<NameValuePair>();
            values.add(new BasicNameValuePair("sourceId", "" + sourceId));
            values.add(new BasicNameValuePair("sourceType", "" + sourceType));
            values.add(new BasicNameValuePair("targetType", "" + targetType));
            values.add(new BasicNameValuePair("targetId", "" + targetId));
            String str = BaseRequest.postRequest(shareUrl, values);
            android.util.Log.i(TAG_LOG, "str==" + str);
            // A null reply from BaseRequest becomes an empty string, so onPostExecute always gets
            // text.
            if (str == null) {
                str = "";
            }
            return str;
        }

        @Override
        protected void onPostExecute(String result){
            android.util.Log.i(TAG_LOG, "result==" + result);
        }
    }



}
