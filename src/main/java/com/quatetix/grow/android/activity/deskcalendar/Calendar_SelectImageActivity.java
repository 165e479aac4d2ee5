/*
 * Lets the user pick photos from the device's albums, or take a new one with the camera, and
 * returns the result to the calling activity. Albums come from AlbumHelper and are shown one at a
 * time in a grid whose first cell is a camera tile, with the chosen album's images after it.
 * Photos passed in as already chosen go into selectedItemMap and are drawn checked but locked,
 * while new picks go into selectItemMap, capped by the total_Image extra. Tapping a photo opens a
 * full-size viewer that sends back the whole new selection, which replaces selectItemMap.
 * Submitting returns the new picks as selectPicList, while a camera shot returns a single
 * photograph extra and finishes at once.
 */
package com.quatetix.grow.android.activity.deskcalendar;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.BaseActivity;
import com.quatetix.grow.android.activity.selectimage.AlbumHelper;
import com.quatetix.grow.android.activity.selectimage.ImageBucket;
import com.quatetix.grow.android.activity.selectimage.ImageItem;
import com.quatetix.grow.android.util.Constant;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.StorageUtil;
import com.quatetix.grow.android.util.StringUtil;
import com.quatetix.grow.android.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Calendar_SelectImageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message code that makes mHandler redraw the count label from selectItemMap's size.
     */
    private static final int RESET_SELECT_IMG_COUNT = 1;

    /**
     * Request code for the camera intent; a successful result ends this screen with a single
     * photograph extra.
     */
    private static final int PHOTOGRAPH = 3;

    /**
     * Request code for the full-size viewer, whose result carries the updated new selection.
     */
    private static final int VIEW_BIG_IMAGE = 4;
    private BaseApplication app;
    private ImageLoader mImageLoader;
    private DisplayImageOptions options;
    private Dialog alertDialog;
    private Dialog bucketDialog;
    private Button skipBtn;
    private LinearLayout skipLay;
    private Button bucketBtn;
    private Button submitBtn;
    private TextView selectNum;
    private GridView gridView;
    private long accountId;
    private MyBucketAdapter mBucketAdapter;
    private List<ImageBucket> bucketList;
    private ImageBucket bucket;
    private SelectImageGridViewAdapter gridAdapter;
    /**
     * Full path the camera is told to write to; set just before launching the camera and read back
     * when it returns.
     */
    private String tempPhotoPath;
    //包装了图片信息的列表
    private ArrayList<ImageItem> imageItemList = new ArrayList<ImageItem>();
    //刚进入选择图片界面 时图片显示的列表
    private ArrayList<ImageItem> gridPicList = new ArrayList<ImageItem>();
    //如果传入有已选择的图片，则包装到此列表
    private Map<String, ImageItem> selectedItemMap = new LinkedHashMap<>();
    //新选中的图片，包装到此列表
    private Map<String, ImageItem> selectItemMap = new LinkedHashMap<>();

    /**
     * Upper limit on new picks, read from the intent; with the default 0 every checkbox tap hits
     * the limit dialog, because 0 >= 0.
     */
    private int total_Image = 0;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RESET_SELECT_IMG_COUNT:
                    selectNum.setText(selectItemMap.size() + "");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_image);
        //传入进来的已有的图片
        ArrayList<ImageItem> selectPicList = getIntent().getParcelableArrayListExtra("selectPicList");
        // initViews must run before initData because selectBucket writes to bucketBtn, and
        // selectedItemMap is filled first so the grid can lock those photos on its first draw.
        initSelectedItemMap(selectPicList);
        initViews();
        initData();
    }

    private void initSelectedItemMap(ArrayList<ImageItem> selectedPicList) {
        selectedItemMap.clear();
        if (selectedPicList != null) {
            // Items with no image id get a key of "temp_" plus a counter seeded from the clock, so
            // each keeps its own entry; three id-less items at clock T get temp_T+1, temp_T+2 and
            // temp_T+3. Items that share a real id keep only the last one.
            long tempImageId = System.currentTimeMillis();
            for (ImageItem item : selectedPicList) {
                tempImageId += 1;
                if (StringUtil.hasLength(item.getImageId())) {
                    selectedItemMap.put(item.getImageId(), item);
                } else {
                    selectedItemMap.put("temp_" + tempImageId, item);
                }
            }
        }
    }

    private void initViews() {
        bucketBtn = (Button) findViewById(R.id.bucket_btn);
        submitBtn = (Button) findViewById(R.id.submit_btn);
        skipLay = (LinearLayout) findViewById(R.id.skip_layout);
        skipBtn = (Button) findViewById(R.id.skip_btn);

        /** 已选择计数 */
        selectNum = (TextView) findViewById(R.id.select_count_textview);
        gridView = (GridView) findViewById(R.id.gridview);

        bucketBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        skipBtn.setOnClickListener(this);
        //这次选择图片，是否显示跳过
        boolean flag = getIntent().getBooleanExtra("flag", false);
        // The skip row is only ever made visible here; without the flag it keeps whatever
        // visibility the layout gives it.
        if (flag) {
            skipLay.setVisibility(View.VISIBLE);
        }
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 holds the null sentinel added by resetGridViewList, which marks the
                // camera tile.
                if (gridPicList.get(position) == null) {//选择照相

                    // Frees the image loader's in-memory bitmaps before the camera app takes over.
                    mImageLoader.clearMemoryCache();
                    String camera_path = StorageUtil.getCacheDirectory(Calendar_SelectImageActivity.this)
                            + File.separator
                            + Constant.TEMP_PATH + accountId
                            + File.separator + Constant.ORIGINAL_PATH;
                    Utils.createFileNomedia(camera_path);

                    String local_filename = System.currentTimeMillis() + ".jpg";
                    // The timestamp file name is appended with no extra separator, so
                    // tempPhotoPath is exactly camera_path followed by the name.
                    tempPhotoPath = camera_path + local_filename;
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tempPhotoPath)));
                    startActivityForResult(intent, PHOTOGRAPH);
                } else {
                    Intent intent = new Intent(Calendar_SelectImageActivity.this, Calendar_SelectImageBigActivity.class);
                    // The viewer gets the album's images, the locked earlier picks and the current
                    // new picks, each list rebuilt from map values.
                    intent.putParcelableArrayListExtra("imageItemList", imageItemList);
                    intent.putParcelableArrayListExtra("selectedPicList",
                            getSelectPicList(selectedItemMap));
                    intent.putParcelableArrayListExtra("selectPicList", getSelectPicList(selectItemMap));
                    // The camera tile shifts grid positions by one, so grid position 5 maps to
                    // index 4 of imageItemList.
                    intent.putExtra("position", position - 1);
                    intent.putExtra("total_Image", total_Image);
                    startActivityForResult(intent, VIEW_BIG_IMAGE);
                }
            }
        });
    }

    private void initData() {
        app = (BaseApplication) getApplication();
        accountId = app.getAccountId();
        mImageLoader = app.getImageLoader();
        options = app.getMainPageGridViewImageOptions();
        //各个bucket下的所有图片
        AlbumHelper helper = AlbumHelper.getHelper();
        helper.init(getApplicationContext());
        bucketList = helper.getImagesBucketList(true, false);
        // Sorted by ImageBucket's natural order, so index 0 is whichever bucket sorts first.
        Collections.sort(bucketList);
        // Starts with index 0 marked, matching the selectBucket(0) call below.
        mBucketAdapter = new MyBucketAdapter(0);

        //默认选择第一个bucket
        selectBucket(0);
        total_Image = getIntent().getIntExtra("total_Image", 0);
        // Keeps loading images during slow scrolls but pauses loading while the grid is flung.
        gridView.setOnScrollListener(new PauseOnScrollListener(mImageLoader, false, true));
        // The adapter reads the gridPicList field directly, so in-place changes to that list show
        // after notifyDataSetChanged.
        gridAdapter = new SelectImageGridViewAdapter(gridPicList);
        gridView.setAdapter(gridAdapter);
    }

    /**
     * 刷新bucket按钮显示方面
     */
    private void selectBucket(int position) {
        // With no albums, a placeholder bucket is added so that bucketList.get(0) cannot fail on a
        // device with no photos.
        if (bucketList.isEmpty()) {
            ImageBucket temp = new ImageBucket();
            temp.setBucketId("1");
            temp.setBucketName("所有照片");
            temp.setCount(1);
            bucketList.add(temp);
        }
        bucket = bucketList.get(position);
        Log.i("TAG","BucketId" + bucket.getBucketId());
        bucketBtn.setText(bucket.getBucketName());
        // The bucket's images are copied into imageItemList, so clearing it on the next album
        // switch leaves the bucket's own list intact.
        imageItemList.clear();
        imageItemList.addAll(bucket.getImageList());
        resetGridViewList();
    }

    private void refreshGridView(int position) {
        selectBucket(position);
        // selectBucket rebuilds gridPicList in place, so the grid must be told its data changed.
        gridAdapter.notifyDataSetChanged();
    }

    private void resetGridViewList() {
        gridPicList.clear();
        // The null at index 0 is the camera tile; both the click listener and getItemViewType test
        // for it.
        gridPicList.add(null);
        gridPicList.addAll(imageItemList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bucket_btn:
                showBucketListpopWindow();
                break;
            case R.id.submit_btn:
                finishSelectImage();
                break;
            case R.id.skip_btn:
                // Closes without setResult, so the caller receives RESULT_CANCELED.
                finish();
                Utils.exitBottomAnim(this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, leaving the selection and tempPhotoPath as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                //拍照回来，图片地址传回
                case PHOTOGRAPH:
                    // The shot is wrapped from its path alone, with no image id, and returned on
                    // its own; any grid picks are not sent back.
                    ImageItem imageItem = new ImageItem();
                    imageItem.setImagePath(tempPhotoPath);
                    //已选 标记为拍照  上传区分
                    imageItem.setSelectType(1);
                    Intent intent = new Intent();
                    intent.putExtra("photograph", imageItem);
                    setResult(RESULT_OK, intent);
                    finish();
                    Utils.exitBottomAnim(Calendar_SelectImageActivity.this);
                    break;
                //从大图界面回来
                case VIEW_BIG_IMAGE:
                    // The viewer's list replaces the whole new selection rather than merging into
                    // it.
                    ArrayList<ImageItem> selectPicList = data.getParcelableArrayListExtra("selectPicList");
                    initSelectItemMap(selectPicList);
                    // The presence of the finish extra, whatever its value, means the viewer asked
                    // to submit, so the same path as the submit button is taken.
                    if (data.hasExtra("finish")) {
                        finishSelectImage();
                    } else {
                        gridAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    private void initSelectItemMap(ArrayList<ImageItem> selectPicList) {
        selectItemMap.clear();
        if (selectPicList != null) {
            for (ImageItem item : selectPicList) {
                // Unlike initSelectedItemMap there is no temporary key, so items are keyed by id
                // as given and a repeated id keeps only the last item.
                selectItemMap.put(item.getImageId(), item);
            }
        }
        // The label is refreshed through the handler after each rebuild, including when the list
        // is null and the map ends up empty.
        mHandler.sendEmptyMessage(RESET_SELECT_IMG_COUNT);
    }

    /**
     * 完成，退出选择图片界面
     */
    private void finishSelectImage() {
        // Only new picks count here: an empty selectItemMap shows the at-least-one dialog even
        // when earlier picks exist in selectedItemMap.
        if ((null != getSelectPicList(selectItemMap)) && getSelectPicList(selectItemMap).size() > 0) {
            Intent intent = new Intent();
            // The returned list holds only the new picks; the locked earlier picks are not
            // included.
            intent.putParcelableArrayListExtra("selectPicList", getSelectPicList(selectItemMap));
            setResult(RESULT_OK, intent);
            finish();
            Utils.exitBottomAnim(Calendar_SelectImageActivity.this);
        } else {
            //选择的图片为空
            showOnePhotoNumDialog();
        }
    }

    /**
     * Builds a new list on each call; because both maps are LinkedHashMaps, the order is the order
     * in which items were put in.
     */
    private ArrayList<ImageItem> getSelectPicList(Map<String, ImageItem> map) {
        ArrayList<ImageItem> selectPicList = new ArrayList<ImageItem>();
        for (ImageItem  imageItem: map.values()) {
            selectPicList.add(imageItem);
        }
        return selectPicList;
    }

    /**
     * 显示bucket
     */
    private void showBucketListpopWindow() {
        // The dialog is built once and reused, so later calls only show it, and its rows reflect
        // mBucketAdapter's current state.
        if (bucketDialog == null) {
            bucketDialog = new Dialog(this, R.style.FullHeightDialog);
            bucketDialog.setCanceledOnTouchOutside(true);
            bucketDialog.setContentView(R.layout.popupwindow_bucket_list);
            ListView listView = (ListView) bucketDialog.findViewById(R.id.list_view);
            listView.setAdapter(mBucketAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Marks the tapped row, rebuilds the grid for that album, then closes the
                    // dialog; grid selections carry over because they are keyed by image id.
                    mBucketAdapter.setSelectedIndex(position);
                    mBucketAdapter.notifyDataSetChanged();
                    refreshGridView(position);
                    bucketDialog.dismiss();
                }
            });

            Window window = bucketDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();

            // Top-left gravity together with MATCH_PARENT width and height makes the list fill the
            // window.
            window.setGravity(Gravity.TOP | Gravity.LEFT);

            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;

            window.setAttributes(lp);
        }
        bucketDialog.show();
    }

    private void showOnePhotoNumDialog() {

        // A fresh dialog is built on every call and stored in alertDialog, which
        // showMostPhotoNumDialog also uses, so the sure button always dismisses the most recent
        // one.
        alertDialog = null;
        if (null == alertDialog) {
            alertDialog = new Dialog(Calendar_SelectImageActivity.this, R.style.FullHeightDialog);
            alertDialog.setContentView(R.layout.more200_tip_layout);
            alertDialog.setCanceledOnTouchOutside(false);
            TextView tv_more_select_title = (TextView) alertDialog.findViewById(R.id.tv_more_select_title);
            TextView tv_more_select_content = (TextView) alertDialog.findViewById(R.id.tv_more_select_content);
            tv_more_select_title.setText("提示");
            tv_more_select_content.setText("至少选择1张照片!");
            Button sureBtn = (Button) alertDialog.findViewById(R.id.sure_btn);
            sureBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        }
        alertDialog.show();
    }

    /**
     * Shown when a checkbox tap would push selectItemMap past total_Image.
     */
    private void showMostPhotoNumDialog() {

        alertDialog = null;
        if (null == alertDialog) {
            alertDialog = new Dialog(Calendar_SelectImageActivity.this, R.style.FullHeightDialog);
            alertDialog.setContentView(R.layout.more200_tip_layout);
            alertDialog.setCanceledOnTouchOutside(false);
            TextView tv_more_select_title = (TextView) alertDialog.findViewById(R.id.tv_more_select_title);
            TextView tv_more_select_content = (TextView) alertDialog.findViewById(R.id.tv_more_select_content);
            tv_more_select_title.setText("提示");
            tv_more_select_content.setText("您的12张照片都选完啦！");
            Button sureBtn = (Button) alertDialog.findViewById(R.id.sure_btn);
            sureBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        }
        alertDialog.show();
    }


      @Override
    public void onBackPressed() {
        // Back finishes without a result, then plays the same exit animation as the other exits.
        super.onBackPressed();
        Utils.exitBottomAnim(this);
    }

    /**
     * Caches one album row's views so recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        ImageView imageView;
        TextView name;
        TextView count;
        RadioButton checkedRadioBtn;
        View line;
    }

    private class MyBucketAdapter extends BaseAdapter {
        /**
         * Position of the album whose radio button shows checked; it tracks the position in
         * bucketList, not the bucket itself.
         */
        private int selectedIndex = -1;
        private LayoutInflater inflater;

        public MyBucketAdapter(int index) {
            selectedIndex = index;
            inflater = getLayoutInflater();
        }

        public void setSelectedIndex(int index) {
            selectedIndex = index;
        }

        @Override
        public int getCount() {
            return bucketList.size();
        }

        @Override
        public ImageBucket getItem(int position) {
            return bucketList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageBucket bucket = getItem(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_select_image_list_item, null);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
                holder.name = (TextView) convertView.findViewById(R.id.name_textview);
                holder.count = (TextView) convertView.findViewById(R.id.count_textview);
                holder.checkedRadioBtn = (RadioButton) convertView.findViewById(R.id.checked_radio_btn);
                holder.line = convertView.findViewById(R.id.line);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Uses the first image as the bucket cover; a bucket with an empty list shows no cover.
            if (!bucket.getImageList().isEmpty()) {
                mImageLoader.displayImage(GrowBookUtils.getLocalUrl(bucket.getImageList().get(0).getImagePath()),
                        holder.imageView, options);
            } else {
                mImageLoader.displayImage(null, holder.imageView, options);
            }
            holder.name.setText(bucket.getBucketName());
            holder.count.setText(bucket.getCount() + "张照片");
            // Both branches set the radio button, so a recycled row never keeps another row's
            // checked state.
            if (selectedIndex == position) {
                holder.checkedRadioBtn.setChecked(true);
            } else {
                holder.checkedRadioBtn.setChecked(false);
            }
            // The divider is hidden only on the last row.
            if (position == getCount() - 1) {
                holder.line.setVisibility(View.GONE);
            } else {
                holder.line.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }


    private class SelectImageGridViewAdapter extends BaseAdapter {
        /**
         * Two view types keep recycled views matched to their layout: photo cells and the camera
         * tile.
         */
        private static final int TYPE_MAIN = 0;
        private static final int TYPE_PHOTOGRAPH = 1;
        private static final int TYPE_COUNT = 2;
        private LayoutInflater inflater;

        public SelectImageGridViewAdapter(List<ImageItem> list) {
            inflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            return gridPicList.size();
        }

        @Override
        public ImageItem getItem(int position) {
            return gridPicList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // A null item is the camera tile; every other item is a photo cell.
            return getItem(position) == null ? TYPE_PHOTOGRAPH : TYPE_MAIN;
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_COUNT;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GridHolder gridHolder = null;
            final ImageItem imageItem = getItem(position);
            int type = getItemViewType(position);
            // The camera tile's holder carries nothing, so gridHolder stays null for it and is
            // used only for photo cells.
            if (convertView == null) {
                switch (type) {
                    case TYPE_MAIN:
                        convertView = inflater.inflate(R.layout.activity_select_image_grid_item, null);
                        gridHolder = new GridHolder();
                        gridHolder.imageView = (ImageView) convertView.findViewById(R.id.grid_image);
                        gridHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                        convertView.setTag(gridHolder);
                        break;
                    case TYPE_PHOTOGRAPH:
                        convertView = inflater.inflate(R.layout.activity_select_image_grid_item_take_photo, null);
                        PhotoHolder photoHodler = new PhotoHolder();
                        convertView.setTag(photoHodler);
                        break;
                }
            } else {
                switch (type) {
                    case TYPE_MAIN:
                        gridHolder = (GridHolder) convertView.getTag();
                        break;
                    case TYPE_PHOTOGRAPH:
                        PhotoHolder modler = (PhotoHolder) convertView.getTag();
                        break;
                }
            }
            if (type == TYPE_MAIN) {
                mImageLoader.displayImage(GrowBookUtils.getLocalUrl(imageItem.getImagePath()), gridHolder.imageView,
                        options);
                // Earlier picks are drawn checked and disabled, so they cannot be toggled and
                // never enter selectItemMap.
                if (selectedItemMap.get(imageItem.getImageId()) != null) {
                    gridHolder.checkBox.setChecked(true);
                    gridHolder.checkBox.setEnabled(false);
                } else {
                    gridHolder.checkBox.setEnabled(true);
                    if (selectItemMap.get(imageItem.getImageId()) != null) {
                        gridHolder.checkBox.setChecked(true);
                    } else {
                        gridHolder.checkBox.setChecked(false);
                    }
                    // A new listener is set on each bind so it captures this row's imageItem,
                    // replacing any left on a recycled view.
                    gridHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // CheckBox toggles itself before this listener runs, so each branch
                            // forces the final state to match the map.
                            if (selectItemMap.get(imageItem.getImageId()) != null) {
                                ((CheckBox) v).setChecked(false);
                                selectItemMap.remove(imageItem.getImageId());
                            } else {
                                // With total_Image 3 and 3 picks, a fourth tap unchecks the box
                                // and shows the limit dialog; with 2 picks the tap is accepted and
                                // the count becomes 3.
                                if (selectItemMap.size() >= total_Image) {
                                    ((CheckBox) v).setChecked(false);
                                    showMostPhotoNumDialog();
                                } else {
                                    ((CheckBox) v).setChecked(true);
                                    selectItemMap.put(imageItem.getImageId(), imageItem);
                                }
                            }
                            // The count is refreshed after every tap, including a rejected one.
                            mHandler.sendEmptyMessage(RESET_SELECT_IMG_COUNT);
                        }
                    });
                }
            }

            return convertView;
        }

        /**
         * Caches a photo cell's image and checkbox views.
         */
        private class GridHolder {
            ImageView imageView;
            CheckBox checkBox;
        }

        /**
         * Empty tag for the camera tile; the view type is enough to tell it apart.
         */
        private class PhotoHolder {

        }
    }

}
