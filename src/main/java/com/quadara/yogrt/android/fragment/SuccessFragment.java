/*
 * Shows the signed-in account's YOID and password after a register or login, and can render them
 * with a timestamp into a PNG on external storage. onCreateView reads the access token and closes
 * the activity when there is none. The save button collects any storage permissions not yet
 * granted and requests them, or posts the save runnable at once; onRequestPermissionsResult posts
 * it once both are granted. The runnable inflates a separate layout off-screen, sizes it to the
 * screen, draws it onto a white bitmap, writes the file and asks the media scanner to index it.
 * The activity is closed only after the write succeeds.
 */
package com.quadara.yogrt.android.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadara.yogrt.android.AccessToken;
import com.quadara.yogrt.android.YogrtSdk2;
import com.quadara.yogrt.android.sdk.R;
import com.quadara.yogrt.android.utils.Tools;
import com.quadara.yogrt.android.widget.CustomButton2View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SuccessFragment extends  BaseLoginFragment implements View.OnClickListener{

    /**
     * Lets onRequestPermissionsResult recognise the request made in onClick.
     */
    private final static int REQUEST_PERMISSION = 11;

    private TextView mTxtSuccess;
    private TextView mTxtYoid;
    private TextView mTxtPassword;
    private CustomButton2View btnSaveAlbum;
    private static final String[] PERMISSIONS ={
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Rebuilt on each click so it holds only the permissions still missing.
     */
    private List<String> mPermissionList = new ArrayList<>();
    AccessToken mAccessToken;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
       mAccessToken= YogrtSdk2.getInstance().getAccessToken();
        // Without a token there is nothing to show, so the activity is closed and no view is
        // returned.
        if(mAccessToken==null) {
            getActivity().finish();
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_success, container, false);
        mTxtSuccess = (TextView) view.findViewById(R.id.txt_success);
        mTxtYoid = (TextView) view.findViewById(R.id.txt_yoid);
        mTxtPassword = (TextView) view.findViewById(R.id.txt_password);
        btnSaveAlbum = (CustomButton2View) view.findViewById(R.id.btn_save_album);
        // A missing new_user argument counts as a login.
        boolean isNew=getArguments().getBoolean("new_user",false);
        if(isNew) {
            mTxtSuccess.setText(R.string.register_suc);
        }
        else {
            mTxtSuccess.setText(R.string.login_suc);
        }
        // saveAlbumToLocal strips these exact prefixes again, so a change to them must be made in
        // both places.
        mTxtYoid.setText("YOID: "+mAccessToken.getUid());
        mTxtPassword.setText("PASSWORD: "+mAccessToken.getPassword());
        btnSaveAlbum.setOnClickListener(this);
        return view;
    }

    @Override
    public void FragmentFinish() {

    }

    @Override
    protected void showLoading() {

    }

    @Override
    protected void hideLoading() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_save_album) {
            mPermissionList.clear();
            for (int i = 0; i < PERMISSIONS.length; i++) {
                if (ActivityCompat.checkSelfPermission(getContext(), PERMISSIONS[i]) != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(PERMISSIONS[i]);
                }
            }
            // Missing permissions are requested first, and the save then waits for
            // onRequestPermissionsResult.
            if (!mPermissionList.isEmpty()) {
                String[] permissions = mPermissionList.toArray(new String[mPermissionList.size()]);
                requestPermissions(permissions, REQUEST_PERMISSION);

            } else {
                new Handler().post(runnable);
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode== REQUEST_PERMISSION) {
            // It checks both permissions again instead of reading grantResults, so the save runs
            // only if both are now held.
            if ((ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)==
                    PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)==
                    PackageManager.PERMISSION_GRANTED)) {
                new Handler().post(runnable);
            } else {
                Tools.showToast(getActivity(), R.string.save_album_fail);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Posting this to a Handler runs the save later on the main thread, after the current event
     * finishes.
     */
    final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            saveAlbumToLocal();
        }
    };

    /**
     * In landscape the screen sides are swapped, so the image always has portrait dimensions:
     * 1920x1080 landscape gives width 1080 and height 1920.
     */
    private void saveAlbumToLocal(){
        DisplayMetrics metric = getContext().getResources().getDisplayMetrics();
        int width = metric.widthPixels;
        int height = metric.heightPixels;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = metric.heightPixels;
            height = metric.widthPixels;
        }
        // Inflated without a parent, the view is never attached, so it must be measured and laid
        // out by hand before drawing.
        View view= LayoutInflater.from(getActivity()).inflate(R.layout.archive_save_to_album, null, false);
        TextView txtYoid = (TextView) view.findViewById(R.id.txt_yoid);
        TextView txtPassword = (TextView)view.findViewById(R.id.txt_password);
        TextView txtTime = (TextView)view.findViewById(R.id.txt_time);
        txtYoid.setText(String.valueOf(mTxtYoid.getText()).replace("YOID: ",""));
        txtPassword.setText(String.valueOf(mTxtPassword.getText()).replace("PASSWORD: ", ""));
        txtTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
        layoutView(view, width, height);
        viewSaveToImage(view.findViewById(R.id.layout_album));
    }

    /**
     * Measures with an exact width and a height of at most 10000, then lays out at the measured
     * size, so the final height comes from the content. The height argument only affects the first
     * layout call.
     */
    private void layoutView(View v, int width, int height) {
        // 指定整个View的大小 参数是左上角 和右下角的坐标
        v.layout(0, 0, width, height);
        int measuredWidth = View.MeasureSpec.makeMeasureSpec(width,
                View.MeasureSpec.EXACTLY);
        int measuredHeight = View.MeasureSpec.makeMeasureSpec(10000,
                View.MeasureSpec.AT_MOST);
        /** 当然，measure完后，并不会实际改变View的尺寸，需要调用View.layout方法去进行布局。 按示例调用layout函数后，View的大小将会变成你想要设置成的大小。 */
        v.measure(measuredWidth, measuredHeight);
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());

    }

    /**
     * The file is written to the storage root under the current time in milliseconds; PNG is
     * lossless, so the quality value 90 has no effect.
     */
    private void viewSaveToImage(View view) {
        Log.i("fc", "view save to image begin");
        Bitmap cachebmp = loadBitmapFromView(view);
        FileOutputStream fos = null;
        try {
            boolean isHasSDCard = Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED);
            // An unmounted card is thrown into the same failure path as a write error.
            if (isHasSDCard) {
                File sdRoot = Environment.getExternalStorageDirectory();
                Log.i("fc", sdRoot.toString());
                File file = new File(sdRoot, System.currentTimeMillis() + ".png");
                fos = new FileOutputStream(file);
                cachebmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
                fos.close();
                // The broadcast asks the media scanner to index the new file so galleries can list
                // it.
                getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE , Uri.parse("file://" + file.getPath())));
                Tools.showToast(getActivity(), R.string.save_album_suc);
            } else {
                throw new Exception("创建文件失败!");

            }
        } catch (Exception e) {
            e.printStackTrace();
            // the screen stays open, so the YOID and password can still be noted
            Tools.showToast(getActivity(), R.string.save_album_fail);
            return;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after a successful write, so the activity closes only once the credentials
        // are saved.
        view.destroyDrawingCache();
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * 把一个View转换成图片
     * @param v
     * @return
     */
    private Bitmap loadBitmapFromView(View v) {

        // The bitmap takes the size given by the earlier layout, so layoutView must run first.
        int w = v.getWidth();
        int h = v.getHeight();
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(Color.WHITE);
        /** 如果不设置canvas画布为白色，则生成透明 */
        v.layout(0, 0, w, h); //将View的大小设置成目标bitmap的大小
        v.draw(c);
        return bmp;
    }
}
