/*
 * Sends user feedback. The user picks one of three categories by tapping an image and types some
 * text, and the debounced submit view then builds a signed request and closes the screen once the
 * server accepts it. The chosen category lives in the type field, which the image clicks set and
 * addFeedBack reads.
 */
package com.norvadex.idosuser.activity.usercenter;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.base.Bean.BaseResultBean;
import com.norvadex.idosuser.base.activity.BaseActivity;
import com.norvadex.idosuser.base.hint.BaseTipUtils;
import com.norvadex.idosuser.base.net.ApiNew;
import com.norvadex.idosuser.base.net.BasicResponse;
import com.norvadex.idosuser.base.net.DefaultObserver;
import com.norvadex.idosuser.base.utils.EncryptUtils;
import com.norvadex.idosuser.service.UserCenterService;
import com.norvadex.idosuser.utils.UserInfoUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    private TextView backTextView;
    private TextView submitTextView;
    private EditText contentEditText;
    private ImageView type1ImageView;
    private ImageView type2ImageView;
    private ImageView type3ImageView;
    /**
     * Sent as category_id; it starts at 1 to match the first image, and only the three image
     * clicks change it to 1, 2 or 3.
     */
    private int type = 1;

    @Override
    protected View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_feed_back, null);
        backTextView = getViewByID(view, R.id.tv_feed_back_back);
        submitTextView = getViewByID(view, R.id.tv_feed_back_submit);
        type1ImageView = getViewByID(view, R.id.img_feed_back1);
        type2ImageView = getViewByID(view, R.id.img_feed_back2);
        type3ImageView = getViewByID(view, R.id.img_feed_back3);
        contentEditText = getViewByID(view, R.id.et_feed_back_content);
        return view;
    }

    @Override
    protected void initValues() {

    }

    @Override
    protected void initListeners() {
        backTextView.setOnClickListener(this);
        // Any tap on submit within 900 ms of the last accepted one is ignored, so a double tap
        // does not send the feedback twice.
        ClickUtils.applySingleDebouncing(submitTextView, 900, this);
        type1ImageView.setOnClickListener(this);
        type2ImageView.setOnClickListener(this);
        type3ImageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_feed_back_back:
                finish();
                break;
            case R.id.tv_feed_back_submit:
                addFeedBack();
                break;
            case R.id.img_feed_back1:
                // Each category click sets type and swaps all three images, so only the chosen one
                // shows its selected drawable.
                type = 1;
                type1ImageView.setImageResource(R.drawable.feed_back1_select);
                type2ImageView.setImageResource(R.drawable.feed_back2);
                type3ImageView.setImageResource(R.drawable.feed_back3);
                break;
            case R.id.img_feed_back2:
                type = 2;
                type1ImageView.setImageResource(R.drawable.feed_back1);
                type2ImageView.setImageResource(R.drawable.feed_back2_select);
                type3ImageView.setImageResource(R.drawable.feed_back3);
                break;
            case R.id.img_feed_back3:
                type = 3;
                type1ImageView.setImageResource(R.drawable.feed_back1);
                type2ImageView.setImageResource(R.drawable.feed_back2);
                type3ImageView.setImageResource(R.drawable.feed_back3_select);
                break;
            default:
                break;
        }
    }

    private void addFeedBack() {
        // Empty or whitespace-only text stops here with a hint, and no request is sent.
        String content = contentEditText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            BaseTipUtils.showHint("请输入您的体验或想法");
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("category_id", type);
        params.put("title", "用户反馈");
        // The content is URL-encoded before it enters the map that addEncodeString processes.
        params.put("content", URLEncoder.encode(content));
        params.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        Map<String, Object> p = EncryptUtils.addEncodeString(getPageContext(), params);
        // The timestamp (in seconds) and the token are added after addEncodeString runs, so they
        // are not part of what it computed from params.
        p.put("tamptime", TimeUtils.getNowMills() / 1000);
        p.put("access_token", UserInfoUtils.getAccessToken(getPageContext()));
        // The map is sent as a JSON string wrapped by getUnencryptRequest; on success the server's
        // message is shown and the screen closes.
        ApiNew.getInstance()
                .create(UserCenterService.class)
                .addFeedBack(EncryptUtils.getUnencryptRequest(new JSONObject(p).toString()))
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> response) {
                        BaseTipUtils.showSuccess(response.getData().getResponsemsg());
                        finish();
                    }
                });
    }
}
