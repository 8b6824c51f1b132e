/*
 * Shows the staff list for either a distributor or a company account, chosen by the "type" intent
 * extra, and lets the user search it, add or edit a member in UserManagerAddActivity, and remove
 * one after a confirmation popup. initValues picks the loader (getUserList for type 1,
 * getUserList2 otherwise) and the name and logo keys read from SPUtils. The same type branch
 * repeats on pull-to-refresh, on a successful return from the editor and in delete. Loaders
 * replace both list and filterList and rebuild the adapter, and filterPhone narrows list into a
 * new filterList. Item clicks and delete buttons both index into filterList, so positions match
 * what the adapter shows.
 */
package com.norvadex.idosuser.activity.usercenter;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.google.gson.reflect.TypeToken;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.adapter.usercenter.UserManagerAdapter;
import com.norvadex.idosuser.base.Bean.BaseResultBean;
import com.norvadex.idosuser.base.activity.BaseActivity;
import com.norvadex.idosuser.base.hint.BaseTipUtils;
import com.norvadex.idosuser.base.loading.XLoadingView;
import com.norvadex.idosuser.base.net.ApiNew;
import com.norvadex.idosuser.base.net.BasicResponse;
import com.norvadex.idosuser.base.net.DefaultObserver;
import com.norvadex.idosuser.base.utils.EncryptUtils;
import com.norvadex.idosuser.base.utils.GlideImageUtils;
import com.norvadex.idosuser.bean.usermanager.UserManagerListBean;
import com.norvadex.idosuser.imp.AdapterClickImp;
import com.norvadex.idosuser.imp.PBBaseWindowListener;
import com.norvadex.idosuser.service.UserCenterService;
import com.norvadex.idosuser.utils.BaseDialogUtils;
import com.norvadex.idosuser.utils.UserInfoUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserManagerActivity extends BaseActivity implements View.OnClickListener, AdapterClickImp {

    private TextView backTextView;
    private TextView addTextView;
    private TextView companyNameTextView;
    private EditText searchEditText;
    private ListView listView;
    private ImageView logoImageView;
    private SmartRefreshLayout refreshLayout;
    private XLoadingView xLoadingView;

    private UserManagerAdapter adapter;

    /**
     * 1 selects the distributor-side endpoints and preference keys; any other value selects the
     * company side. It is read once in initValues and forwarded to the editor screen.
     */
    private int type;

    /**
     * Full result of the last successful load; null until the first response arrives, which
     * filterPhone checks before filtering.
     */
    private List<UserManagerListBean> list;
    /**
     * Rows currently shown. After a load it is the same object as list, not a copy; after a search
     * it is a new subset. Click and delete positions are looked up here.
     */
    private List<UserManagerListBean> filterList = new ArrayList<>();

    /**
     * Shared by both the add and the edit launches, so onActivityResult reloads after either one.
     */
    private static final int REQUEST_CODE_EDIT_USER = 10;

    @Override
    protected View initView() {
        View contentView = View.inflate(getPageContext(), R.layout.activity_user_manager, null);
        backTextView = getViewByID(contentView, R.id.tv_user_manager_back);
        addTextView = getViewByID(contentView, R.id.tv_user_manager_add);
        companyNameTextView = getViewByID(contentView, R.id.tv_user_manager_company_name);
        searchEditText = getViewByID(contentView, R.id.et_user_manager_name);
        listView = getViewByID(contentView, R.id.lv_user_manager);
        refreshLayout = getViewByID(contentView, R.id.srl_user_manager);
        logoImageView = getViewByID(contentView, R.id.tv_user_manager_logo);

        return contentView;
    }

    @Override
    protected void initValues() {
        listView.setDividerHeight(0);

        // A missing extra defaults to 1, which takes the distributor branch.
        type = getIntent().getIntExtra("type", 1);
        if (1 == type) {
            getUserList();
            companyNameTextView.setText(SPUtils.getInstance().getString("distributor_name"));
            GlideImageUtils.loadImage(SPUtils.getInstance().getString("distributor_imglogo"), logoImageView);
        } else {
            getUserList2();
            companyNameTextView.setText(SPUtils.getInstance().getString("company_name"));
            GlideImageUtils.loadImage(SPUtils.getInstance().getString("company_imglogo"), logoImageView);
        }
    }

    @Override
    protected void initListeners() {
        backTextView.setOnClickListener(this);
        addTextView.setOnClickListener(this);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke, including deletions; clearing the box passes an empty
                // string, which every username contains, so all rows come back.
                filterPhone(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getPageContext(), UserManagerAddActivity.class);
                intent.putExtra("type", type);
                // position comes from the adapter built over filterList, so while a search is
                // active this picks the filtered row, not the row at that index in list.
                intent.putExtra("bean", filterList.get(position));
                startActivityForResult(intent, REQUEST_CODE_EDIT_USER);
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                if (1 == type) {
                    getUserList();
                } else {
                    getUserList2();
                }
                // Called right after the request is issued, so the refresh indicator closes
                // without waiting for the response; the list updates later in onSuccess.
                UserManagerActivity.this.refreshLayout.finishRefresh();
            }
        });
        // The whole list arrives in one response, so only pull-to-refresh is enabled.
        refreshLayout.setEnableLoadMore(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_user_manager_back:
                finish();
                break;
            case R.id.tv_user_manager_add:
                Intent intent = new Intent(getPageContext(), UserManagerAddActivity.class);
                intent.putExtra("type", type);
                startActivityForResult(intent, REQUEST_CODE_EDIT_USER);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or backed-out editor returns do nothing; only RESULT_OK for this request code
        // triggers a reload.
        if (RESULT_OK == resultCode) {
            if (requestCode == REQUEST_CODE_EDIT_USER) {
                if (1 == type) {
                    getUserList();
                } else {
                    getUserList2();
                }
            }
        }
    }

    @Override
    public void onAdapterClick(int position, View view) {
        switch (view.getId()) {
            case R.id.img_item_user_manager_del:
                // The first listener only closes the popup; the second closes it and then deletes
                // the tapped row's user.
                BaseDialogUtils.showBaseHintWindow(getPageContext(), getBaseTopLayout(), "",
                        "您确定要移除该员工吗？", new PBBaseWindowListener() {
                            @Override
                            public void onClick(PopupWindow mPopupWindow, View view) {
                                mPopupWindow.dismiss();
                            }
                        }, new PBBaseWindowListener() {
                            @Override
                            public void onClick(PopupWindow mPopupWindow, View view) {
                                mPopupWindow.dismiss();
                                if (1 == type) {
                                    // position is resolved against whatever filterList holds when
                                    // the confirm button is tapped.
                                    delUser(filterList.get(position).getUser_id());
                                } else {
                                    delUser2(filterList.get(position).getUser_id());
                                }
                            }
                        });
                break;
        }
    }

    /**
     * Loads the distributor's staff list. The signature from EncryptUtils.paramEncrypt covers only
     * distributor_id and user_id, though the call also sends two fixed values, a timestamp and the
     * access token.
     */
    private void getUserList() {
        Map<String, Object> params = new HashMap<>();
        String distributorId = SPUtils.getInstance().getString("distributor_id");
        params.put("distributor_id", distributorId);
        params.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        String sign = EncryptUtils.paramEncrypt(getPageContext(), params);
        // The timestamp is in whole seconds: 12,345,678 ms becomes "12345". Work runs on the io
        // scheduler and results arrive on the main thread, so onSuccess may touch views;
        // bindToLifecycle ties the subscription to this activity.
        ApiNew.getInstance().create(UserCenterService.class).getUserList(distributorId, "5", "18",
                UserInfoUtils.getUserID(getPageContext()), TimeUtils.getNowMills() / 1000 + "", UserInfoUtils.getAccessToken(getPageContext()),
                sign).subscribeOn(Schedulers.io()).compose(this.bindToLifecycle()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this, false) {

                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> response) {
                        BaseResultBean data = response.getData();
                        // Re-encoding the untyped payload to JSON and parsing it with a TypeToken
                        // yields a typed List<UserManagerListBean>.
                        list = GsonUtils.fromJson(GsonUtils.toJson(data.getResponsedata()), new TypeToken<List<UserManagerListBean>>() {
                        }.getType());

                        // Resets filterList to the full list; text already in the search box is
                        // not reapplied to the new data.
                        filterList = list;

                        adapter = new UserManagerAdapter(getPageContext(), list, UserManagerActivity.this);
                        adapter.setType(1);
                        listView.setAdapter(adapter);
                    }

                    @Override
                    public void onFail(BasicResponse<BaseResultBean> response, int errorCode) {
                        // Both failure overrides only defer to DefaultObserver, so this observer
                        // adds no handling of its own and list keeps its previous value.
                        super.onFail(response, errorCode);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Company-side twin of getUserList: same request shape and parsing, but keyed by company_id,
     * calling getUserList2 and marking the adapter with 2.
     */
    private void getUserList2() {
        Map<String, Object> params = new HashMap<>();
        String companyId = SPUtils.getInstance().getString("company_id");
        params.put("company_id", companyId);
        params.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        String sign = EncryptUtils.paramEncrypt(getPageContext(), params);
        ApiNew.getInstance().create(UserCenterService.class).getUserList2(companyId, "5","18",
                UserInfoUtils.getUserID(getPageContext()), TimeUtils.getNowMills() / 1000 + "", UserInfoUtils.getAccessToken(getPageContext()),
                sign).subscribeOn(Schedulers.io()).compose(this.bindToLifecycle()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this, false) {

                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> response) {
                        BaseResultBean data = response.getData();
                        list = GsonUtils.fromJson(GsonUtils.toJson(data.getResponsedata()), new TypeToken<List<UserManagerListBean>>() {
                        }.getType());
                        filterList = list;
                        adapter = new UserManagerAdapter(getPageContext(), list, UserManagerActivity.this);
                        adapter.setType(2);
                        listView.setAdapter(adapter);
                    }

                    @Override
                    public void onFail(BasicResponse<BaseResultBean> response, int errorCode) {
                        super.onFail(response, errorCode);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                });
    }

    /**
     * Removes one distributor staff member; the signed params name the target as delete_user_id
     * alongside the caller's user_id. On success it shows the server's message and reloads through
     * getUserList, which rebuilds filterList.
     */
    private void delUser(String userID) {
        Map<String, Object> params = new HashMap<>();
        params.put("delete_user_id", userID);
        params.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        String sign = EncryptUtils.paramEncrypt(getPageContext(), params);
        ApiNew.getInstance().create(UserCenterService.class).delUser(userID, "5", "18",
                UserInfoUtils.getUserID(getPageContext()), TimeUtils.getNowMills() / 1000 + "", UserInfoUtils.getAccessToken(getPageContext()),
                sign).subscribeOn(Schedulers.io()).compose(this.bindToLifecycle()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this) {

                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> response) {
                        BaseResultBean data = response.getData();
                        BaseTipUtils.showSuccess(data.getResponsemsg());
                        getUserList();
                    }
                });
    }

    /**
     * Company-side version of delUser; it reloads with getUserList2 so the screen stays on the
     * same branch it was opened with.
     */
    private void delUser2(String userID) {
        Map<String, Object> params = new HashMap<>();
        params.put("delete_user_id", userID);
        params.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        String sign = EncryptUtils.paramEncrypt(getPageContext(), params);
        ApiNew.getInstance().create(UserCenterService.class).delUser2(userID, "5", "18",
                UserInfoUtils.getUserID(getPageContext()), TimeUtils.getNowMills() / 1000 + "", UserInfoUtils.getAccessToken(getPageContext()),
                sign).subscribeOn(Schedulers.io()).compose(this.bindToLifecycle()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this) {

                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> response) {
                        BaseResultBean data = response.getData();
                        BaseTipUtils.showSuccess(data.getResponsemsg());
                        getUserList2();
                    }
                });
    }

    /**
     * Keeps rows whose username contains the typed text as a case-sensitive substring, in server
     * order; only getUsername is compared. For usernames "ali", "Lily" and "bob" with input "li",
     * only "ali" is kept.
     */
    private void filterPhone(String phone) {
        // The user list may not have been loaded yet
        if (list == null) {
            return;
        }
        filterList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getUsername().contains(phone)) {
                filterList.add(list.get(i));
            }
        }

        // Rebuilt over the new filterList so adapter positions line up with filterList for item
        // clicks and deletes.
        adapter = new UserManagerAdapter(getPageContext(), filterList, UserManagerActivity.this);
        adapter.setType(type);
        listView.setAdapter(adapter);
    }

}
