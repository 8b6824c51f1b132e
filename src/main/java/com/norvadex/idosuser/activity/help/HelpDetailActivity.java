/*
 * Shows one help entry received as a serialized extra: its title, its content, and either a video
 * player or an image. The media is sized to the full screen width with a 16:9 height. For video,
 * the JzvdStd player is set up and started, and a poster frame is read on a separate thread. Back
 * presses and pauses go through the player's static helpers, so the player handles the press first
 * and playback is released when the screen pauses.
 */
package com.norvadex.idosuser.activity.help;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import cn.jzvd.JzvdStd;

import com.blankj.utilcode.util.ScreenUtils;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.base.activity.BaseActivity;
import com.norvadex.idosuser.base.oss.MyOssUtils;
import com.norvadex.idosuser.base.utils.GlideImageUtils;
import com.norvadex.idosuser.bean.help.HelpListBean;

import java.io.IOException;
import java.util.HashMap;

public class HelpDetailActivity extends BaseActivity implements View.OnClickListener{
    private VideoView videoView;
    private TextView backTextView,contentTextView,titleTextView;
    private ImageView imageView;
    private JzvdStd jzvdStd;
    @Override
    protected View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_help_detail,null);
        backTextView = getViewByID(view,R.id.tv_help_detail_back);
        contentTextView = getViewByID(view,R.id.tv_help_detail_content);
        titleTextView = getViewByID(view,R.id.tv_help_detail_title);
        videoView = getViewByID(view,R.id.vd_help_detail);
        imageView = getViewByID(view,R.id.img_help_detail);
        jzvdStd = getViewByID(view,R.id.jz_help_detail);
        return view;
    }

    @Override
    protected void initValues() {
        // HelpListActivity puts the entry under the "detail" key; the cast assumes a HelpListBean
        // is stored there.
        HelpListBean helpListBean = (HelpListBean) getIntent().getSerializableExtra("detail");
        contentTextView.setText(helpListBean.getContent());
        titleTextView.setText(helpListBean.getTitle());
        int width = ScreenUtils.getScreenWidth();
        // Integer division runs before the multiply: a 1080 px width gives 1080/16 = 67, then 67*9
        // = 603 px, not 607.5.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, width/16*9);

        // A file type of 1 selects the video player; any other value is shown as an image loaded
        // from file_url as is.
        if(1 == helpListBean.getFile_type()){
            jzvdStd.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            // The stored file_url is turned into a playable address by MyOssUtils; the player and
            // the poster thread both use this value.
            final String videoUrl = MyOssUtils.getInstance().getImgUrl(getPageContext(),helpListBean.getFile_url());
            jzvdStd.setUp(videoUrl,"");
            Uri uri = Uri.parse(helpListBean.getFile_url());
            // The poster is a frame read from the same resolved address. Reading it fetches the
            // video, so it runs on its own thread and the frame is set on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap poster = getNetVideoBitmap(videoUrl);
                    jzvdStd.post(new Runnable() {
                        @Override
                        public void run() {
                            // posterImageView belongs to the player; a null frame passed here
                            // leaves the poster empty.
                            jzvdStd.posterImageView.setImageBitmap(poster);
                        }
                    });
                }
            }).start();
            // Playback starts without waiting for the poster, which appears whenever the
            // background read finishes.
            jzvdStd.startVideo();
            jzvdStd.setLayoutParams(params);
        }else {
            jzvdStd.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            GlideImageUtils.loadImage(helpListBean.getFile_url(),imageView);
            imageView.setLayoutParams(params);

        }
    }

    @Override
    protected void initListeners() {
        backTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_help_detail_back:
                finish();
                break;
        }
    }

    /**
     * Reads one frame of a remote video. Returns null when the address is rejected or the stream
     * cannot be read or decoded. The retriever is released on every path.
     */
    public static Bitmap getNetVideoBitmap(String videoUrl) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            //根据url获取缩略图
            retriever.setDataSource(videoUrl, new HashMap());
            bitmap = retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                // release declares IOException, so it gets its own catch inside finally; a failure
                // there is only logged and the frame read so far is still returned.
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    @Override
    public void onBackPressed() {
        // backPress returns true when the player handled the press itself, and then the activity
        // does not close.
        if (JzvdStd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing the activity releases every player, so playback does not go on in the
        // background.
        JzvdStd.releaseAllVideos();
    }
}
