/*
 * Lets the user swipe through a list of images at full screen and choose which of them to select.
 * The caller passes the image list, the images selected earlier, the current selection, a start
 * page and a cap on how many images may be selected. Each page change refreshes the check box from
 * two maps: images selected earlier, which stay locked, and the current selection. The check box
 * edits the current selection in place. The sure and back buttons return it to the caller as a
 * result with RESULT_OK.
 */
package com.quatetix.grow.android.activity.deskcalendar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.BaseActivity;
import com.quatetix.grow.android.activity.selectimage.ImageItem;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.StringUtil;
import com.quatetix.grow.android.widget.HackyViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 查看大图 ， 选择大图
 */
public class Calendar_SelectImageBigActivity extends BaseActivity {

    
    /**
     * Top and bottom bars, which a tap on the photo shows or hides together.
     */
    private RelativeLayout topLayout;
    private RelativeLayout bottomLayout;
    private CheckBox checkBox;
    private TextView selectPicNum;
    private Button sureBtn;
    private Button backBtn;
    private HackyViewPager viewPager;
    
    private MyPagerAdapter mPagerAdpater;
    /**
     * Images being paged through; a pager index is an index into this list.
     */
    private ArrayList<ImageItem> imageItemList;
    /**
     * Current selection keyed by image id; the LinkedHashMap keeps insertion order, so the
     * returned list follows the order of selection, and items with the same id count once.
     */
    private Map<String, ImageItem> map = new LinkedHashMap<String, ImageItem>();
    /**
     * Images selected before this screen opened; their check box is shown checked and disabled so
     * they cannot be removed here.
     */
    private Map<String , ImageItem> selectedItemMap = new LinkedHashMap<String , ImageItem>() ;

    private BaseApplication app;
    private DisplayImageOptions options;
    private ImageLoader mImageLoader;
    
    /**
     * Index of the page on screen, set by onPageSelected and read by clickBoxSelectItem to find
     * the item to toggle.
     */
    private int position = 0;
    /**
     * Cap on the size of map; if the extra is absent it stays 0, so every attempt to check a box
     * is refused.
     */
    private int total_Image = 0;
    
    private Dialog alertDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);   
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        setContentView(R.layout.activity_select_image_big);
        total_Image = getIntent().getIntExtra("total_Image", 0);
        initViews();
        setUpListener();
        // initData runs last because it calls setCheckBoxStatus, which needs the views found by
        // initViews.
        initData();
    }
    
    private void initViews() {
        topLayout = (RelativeLayout)findViewById(R.id.top_layout);
        bottomLayout = (RelativeLayout)findViewById(R.id.bottom_layout);
        checkBox = (CheckBox)findViewById(R.id.check_box);
        selectPicNum = (TextView)findViewById(R.id.select_pic_num);
        sureBtn = (Button)findViewById(R.id.sure_btn);
        backBtn = (Button)findViewById(R.id.back_btn);
        viewPager = (HackyViewPager)findViewById(R.id.viewpager);
    }

    private void setUpListener() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // Keeps the shared index in step with the pager so the check box acts on the
                // visible image.
                position = arg0;
                setCheckBoxStatus(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }});
        
        checkBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The CheckBox has already toggled before onClick runs, so this is the new state
                // the user asked for.
                boolean isChecked = ((CheckBox)v).isChecked() ;
                // Only a new check is capped; unchecking always goes through. With a cap of 12 and
                // 12 chosen, checking is reverted and the dialog is shown.
                if (isChecked && map.size() >= total_Image) {
                    showMostPhotoNumDialog();
                    ((CheckBox)v).setChecked(false);
                } else {
                    clickBoxSelectItem(isChecked);
                }
            }
        });
        
        sureBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming needs at least one chosen image; back does not.
                if (map != null && map.size() == 0) {
                    showOnePhotoNumDialog();
                    return ;
                }
                finishSelectImage(true);
            }
        });
        
        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finishSelectImage(false) ;
            }
        });
    }

    private void initData() {
        imageItemList = getIntent().getParcelableArrayListExtra("imageItemList");
        // With no image list there is nothing to page through, so the screen closes and the rest
        // of setup is skipped.
        if (imageItemList == null) {
            finish();
        } else {
            ArrayList<ImageItem> selectedPicList = getIntent().getParcelableArrayListExtra("selectedPicList");
            if (selectedPicList != null) {
                // Seeds a counter from the clock so that items without an id get distinct keys:
                // with a clock of 1000, the first such item gets temp_1001 and the next temp_1002.
                long tempImageId = System.currentTimeMillis();
                for (ImageItem imageItem : selectedPicList) {
                    tempImageId ++ ;
                      if (StringUtil.hasLength(imageItem.getImageId())) {
                          selectedItemMap.put(imageItem.getImageId(), imageItem);
                      } else {
                          selectedItemMap.put("temp_"+tempImageId, imageItem);
                      }
                 }
            }
            ArrayList<ImageItem> selectPicList = getIntent().getParcelableArrayListExtra("selectPicList");
            if (selectPicList != null) {
                // The counter starts at the size of the passed list, before its items go into map.
                selectPicNum.setText(String.valueOf(selectPicList.size()));
                for (ImageItem imageItem : selectPicList) {
                    map.put(imageItem.getImageId(), imageItem);
                }
            }
            position = getIntent().getIntExtra("position", 0);
            
            app = (BaseApplication) getApplication();
            mImageLoader = app.getImageLoader();
            options = app.getViewPageImageOptions(); 
            
            mPagerAdpater = new MyPagerAdapter() ;
            viewPager.setAdapter(mPagerAdpater);
            // The listener does not run for the opening page here, so the check box is set
            // directly.
            viewPager.setCurrentItem(position);
            setCheckBoxStatus(position);
        }
    }
    
    /**
     * Passing true marks the result with a finish extra and confirms the choice. Passing false
     * returns the image list as well, which carries the select types changed on this screen.
     */
    private void finishSelectImage(boolean flag) {
        ArrayList<ImageItem> selectPicList = new ArrayList<ImageItem>() ;
        for(ImageItem item : map.values()) {
            selectPicList.add(item) ;
        }
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("selectPicList", selectPicList);
        if (flag) {
            intent.putExtra("finish", "finish");
        } else {
            intent.putParcelableArrayListExtra("imageItemList", imageItemList);
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
    
    /**
     * Precondition: position must be a valid index into imageItemList. A locked earlier choice
     * wins over the current selection.
     */
    private void setCheckBoxStatus(int position) {
        ImageItem item = imageItemList.get(position);
        if (selectedItemMap.get(item.getImageId()) != null) {
            checkBox.setChecked(true);
            checkBox.setEnabled(false);  
        } else {
            checkBox.setEnabled(true);
            if (map.get(item.getImageId()) != null) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        }
    }
    
    private void clickBoxSelectItem(boolean isChecked) {
        // Changes the shared item in imageItemList, so the back result also carries the new select
        // type.
        ImageItem item = imageItemList.get(position);
        if (isChecked) {
            // Sets select type 1 when the item is checked and 0 when it is unchecked, and keeps
            // map in step with the box.
            item.setSelectType(1) ;
            map.put(item.getImageId(), item);
        } else {
            item.setSelectType(0) ;
            map.remove(item.getImageId());
        }
        // The counter shows the size of map, so duplicate ids are not counted twice.
        selectPicNum.setText(String.valueOf(map.size()));
    }
    
    /**
     * Builds a new notice dialog on each call, stores it in alertDialog and shows it; its button
     * dismisses it.
     */
    private void showOnePhotoNumDialog() {
        alertDialog = null;
        if (alertDialog == null) {
            alertDialog = new Dialog(this, R.style.FullHeightDialog);
            alertDialog.setContentView(R.layout.more200_tip_layout);
            alertDialog.setCanceledOnTouchOutside(false);
            
            TextView tv_more_select_title = (TextView) alertDialog.findViewById(R.id.tv_more_select_title);
            TextView tv_more_select_content = (TextView) alertDialog.findViewById(R.id.tv_more_select_content);
            tv_more_select_title.setText("提示");
            tv_more_select_content.setText("至少选择1张照片!");
            
            Button sureBtn = (Button) alertDialog.findViewById(R.id.sure_btn) ;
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
     * Same dialog layout as showOnePhotoNumDialog, shown when a new check would pass the cap.
     */
    private void showMostPhotoNumDialog() {
        alertDialog = null;
        if (alertDialog == null) {
            alertDialog = new Dialog(this, R.style.FullHeightDialog);
            alertDialog.setContentView(R.layout.more200_tip_layout);
            alertDialog.setCanceledOnTouchOutside(false);
            
            TextView tv_more_select_title = (TextView) alertDialog.findViewById(R.id.tv_more_select_title);
            TextView tv_more_select_content = (TextView) alertDialog.findViewById(R.id.tv_more_select_content);
            tv_more_select_title.setText("提示");
            tv_more_select_content.setText("您的12张照片都选完啦！");
            
            Button sureBtn = (Button) alertDialog.findViewById(R.id.sure_btn) ;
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
     * Makes one zoomable PhotoView per page, and each image is loaded from a local file path.
     */
    private class MyPagerAdapter extends PagerAdapter { 

        @Override
        public int getCount() {
            return imageItemList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so identity is the test.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view once the pager drops it, so only the pages the pager keeps
            // stay in the container.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            // The image loader draws into the view later, so the page appears before its bitmap
            // has loaded.
            mImageLoader.displayImage(GrowBookUtils.getLocalUrl(imageItemList.get(position).getImagePath()),
                    photoView, options);
            photoView.setOnPhotoTapListener(photoTapListener);
            container.addView(photoView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            return photoView;
        }
    }
    
    /**
     * Shared by every page, so a tap on any photo toggles the bars.
     */
    private PhotoViewAttacher.OnPhotoTapListener photoTapListener = new PhotoViewAttacher.OnPhotoTapListener() {
        @Override
        public void onPhotoTap(View arg0, float arg1, float arg2) {
            // Only the top bar's visibility decides; the bottom bar is set to match it.
            if (topLayout.getVisibility() == View.GONE) {
                topLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
            } else {
                topLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
            }
        }
    };
}
