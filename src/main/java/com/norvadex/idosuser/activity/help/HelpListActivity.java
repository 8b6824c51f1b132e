/*
 * Loads the help entries for the current user and fills two places with them. The last entry's
 * content goes into the bottom text view, and the entries before it become list rows. Tapping a
 * row opens HelpDetailActivity with that entry as a Serializable extra. The list field is filled
 * by the request callback, and the row-tap handler and the adapter-click callback both index into
 * it by position.
 */
package com.norvadex.idosuser.activity.help;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.adapter.help.HelpListAdapter;
import com.norvadex.idosuser.base.Bean.BaseResultBean;
import com.norvadex.idosuser.base.activity.BaseActivity;
import com.norvadex.idosuser.base.net.ApiNew;
import com.norvadex.idosuser.base.net.BasicResponse;
import com.norvadex.idosuser.base.net.DefaultObserver;
import com.norvadex.idosuser.base.utils.EncryptUtils;
import com.norvadex.idosuser.bean.help.HelpListBean;
import com.norvadex.idosuser.imp.AdapterClickImp;
import com.norvadex.idosuser.service.MainService;
import com.norvadex.idosuser.utils.UserInfoUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HelpListActivity extends BaseActivity implements View.OnClickListener, AdapterClickImp {
    private TextView backTextView,bottomEditText;
    private ListView listView;
    /**
     * After a load it no longer holds the last response entry, so its positions line up with the
     * adapter's rows.
     */
    private List<HelpListBean> list;
    @Override
    protected View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_help_list,null);
        backTextView = getViewByID(view,R.id.tv_help_list_back);
        listView = getViewByID(view,R.id.lv_help_list_list);
        bottomEditText = getViewByID(view,R.id.et_help_list_bottom_text);
        return view;
    }

    @Override
    protected void initValues() {
        listView.setDividerHeight(0);
        getHelpList();
    }

    @Override
    protected void initListeners() {
        backTextView.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getPageContext(), HelpDetailActivity.class);
                // HelpDetailActivity reads this back under the same "detail" key and casts it to
                // HelpListBean.
                intent.putExtra("detail",(Serializable) list.get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_help_list_back:
                finish();
                break;
        }
    }

    @Override
    public void onAdapterClick(int position, View view) {
        // The adapter reports clicks on child views inside a row here, because this activity is
        // passed to it as the click target.
        switch (view.getId()){
            case R.id.tv_item_help_list_title:
                list.get(position).getFile_type();
                break;
        }
    }

    /**
     * Builds the same request shape as other screens: an encrypted parameter string from the user
     * id, two fixed strings, the user id, the current time in seconds and the access token.
     */
    private void getHelpList(){
        Map<String,Object> map = new HashMap();
        map.put("user_id",UserInfoUtils.getUserID(getPageContext()));
        String params = EncryptUtils.paramEncrypt(getPageContext(),map);
        ApiNew.getInstance().create(MainService.class).getHelpList("5", "18",UserInfoUtils.getUserID(getPageContext()),TimeUtils.getNowMills()/1000+"",UserInfoUtils.getAccessToken(getPageContext()),params)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this,false) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> t) {
                        BaseResultBean data = t.getData();
                        list = GsonUtils.fromJson(GsonUtils.toJson(data.getResponsedata()), GsonUtils.getListType(HelpListBean.class));
                        // the last entry holds the bottom text, not a list item
                        if(list.size() > 0){
                            HelpListBean helpListBean = list.get(list.size() - 1);
                            bottomEditText.setText(helpListBean.getContent());
                            // The removal happens before the adapter is built, so the bottom entry
                            // never appears as a row.
                            list.remove(list.size() - 1);
                        }
                        HelpListAdapter helpListAdapter = new HelpListAdapter(getPageContext(),list,HelpListActivity.this);
                        listView.setAdapter(helpListAdapter);

                    }

                    @Override
                    public void onFail(BasicResponse<BaseResultBean> basicResponse, int errorcode) {
                    }
                });

    }
}
