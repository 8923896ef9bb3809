/*
 * Previews one picked upload image passed as "tmpImg" and lets the user decide whether its
 * location is shown. onCreate shows the address, the creation time, a sharp preview and a blurred
 * copy as the background, and the checkbox strikes through the address while unchecked. Confirming
 * writes the checkbox state into the same TmpUploadImage as 1 or 0 and returns it under
 * "new_tmp_upload_image" with RESULT_OK; leaving by the toolbar returns no result data.
 */
package com.belbenex.lvke.activity.note;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.base.BaseActivity;

import com.bumptech.glide.request.RequestOptions;
import com.belbenex.lvke.R;
import com.belbenex.lvke.bean.TmpUploadImage;
import com.belbenex.lvke.utils.GlideHelper;

/**对已经选择的图片进行显示和位置显示设置的页面*/
public class HandleImageActivity extends BaseActivity implements View.OnClickListener {

    private ImageView imageView;//用于图片显示
    private TmpUploadImage tmpImage;//已经选择好的图片，包含了图片的一些信息

    private void onBackClick(View v) {
        finish();
    }

    /**在动画下执行完成结束这个活动*/
    @Override
    public void finish() {
        // All exits here use the fade transition.
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**此方法的监听器设置写在了onCreate里面*/
    @Override
    public void onClick(View view) {
        CheckBox checkBoxLocation = findViewById(R.id.cb_show_location);//根据checkbox是否选中来决定是否显示位置
        switch (view.getId()) {
            // Checked maps to 1 and unchecked to 0, written into the received object, which is
            // then sent back as the result.
            case R.id.ib_ok: {
                if (!checkBoxLocation.isChecked()) {
                    tmpImage.setShowLocation(0);
                } else {
                    tmpImage.setShowLocation(1);
                }
                Intent intent = new Intent();
                intent.putExtra("new_tmp_upload_image", tmpImage);
                setResult(RESULT_OK, intent);
                finish();
                break;
            }
            case R.id.tmp_pic_location_setting: {
                // Tapping the location row toggles the checkbox, whose change listener then
                // updates the strike-through.
                checkBoxLocation.setChecked(!checkBoxLocation.isChecked());
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.handle_image);//连接到xml
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackClick(v));//lambda表达式简写的监听器
        //上为toolbar的设计


        imageView = findViewById(R.id.iv_content);

        findViewById(R.id.ib_ok).setOnClickListener(this);
        findViewById(R.id.tmp_pic_location_setting).setOnClickListener(this);//获取上面的两个控件并设置监听器

        final TmpUploadImage tmpImg = getIntent().getParcelableExtra("tmpImg");//获得一个TmpUploadImage类的数据（图片）
        // Without an image the activity closes, and the return keeps the code below from
        // dereferencing null.
        if (tmpImg == null) {
            Toast.makeText(getApplicationContext(), "参数错误", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        tmpImage = tmpImg;//保存到成员变量
        String url = tmpImg.getOriginalPath();//获取原始图片的路径
        TextView tvAddress = findViewById(R.id.pic_address);
        TextView tvPicCreatetime = findViewById(R.id.pic_creattime);
        // Only an exact empty string counts as no address; then the row used to toggle location
        // display is hidden.
        if ("".equals(tmpImg.getAddress())) {//首先判断是否有地址
            tvAddress.setText("此照片无位置信息，可在照片上传完毕后手动添加地址。");
            findViewById(R.id.tmp_pic_location_setting).setVisibility(View.GONE);
        } else {
            tvAddress.setText(tmpImg.getAddress());
            findViewById(R.id.tmp_pic_location_setting).setVisibility(View.VISIBLE);
        }
        tvPicCreatetime.setText(tmpImg.getCreaTime());//设置图片的创建时间

        // 设置位置是否显示的监听器
        CheckBox cbShowLocation = findViewById(R.id.cb_show_location);
        // Registered before the initial setChecked below, so that call can apply the
        // strike-through when it changes the checkbox state.
        cbShowLocation.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                // 显示地址
                tvAddress.setPaintFlags(tvAddress.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                // 不显示地址
                tvAddress.setPaintFlags(tvAddress.getPaintFlags()
                        | Paint.STRIKE_THRU_TEXT_FLAG);//添加了一条中划线
            }
        });
        // Only a value of 1 starts checked; on confirm the value becomes 0 or 1.
        cbShowLocation.setChecked(tmpImg.getShowLocation() == 1);//设置了初始情况下的CheckBox的值——是否选中

        ImageView ivCardBg = findViewById(R.id.iv_pic_bg);
        ///这里是用了Glide插件——图片加载
        GlideHelper.getRequestManager(getApplicationContext()).load(url).override(300).into(imageView);
        GlideHelper.getRequestManager(getApplicationContext()).load(url).apply(RequestOptions.bitmapTransform(new jp.wasabeef.glide.transformations.BlurTransformation(25, 3))).into(ivCardBg);

    }

    @Override
    protected void onDestroy() {
        // Clears the drawable before clearing Glide's memory cache so the view no longer holds the
        // bitmap.
        imageView.setImageDrawable(null);// 释放图片
        GlideHelper.getGlide(getApplicationContext()).clearMemory();
        super.onDestroy();
    }
}
