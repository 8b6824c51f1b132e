/*
 * Shows the goods on offer at one station and sends a tapped item either to a reservation screen
 * or to a camera-based buying screen. The station id and name come in as intent extras. initView
 * binds the views, and initValues shows the name and starts the goods request. The request's
 * success callback stores the parsed entries in the list field and builds the adapter from that
 * same list. Because of this, the tap handler set up in initListeners indexes the same entries, by
 * position, that the rows display.
 */
package com.norvadex.idosuser.activity.goods;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.norvadex.idosuser.R;
import com.norvadex.idosuser.activity.buy.ReserveActivity;
import com.norvadex.idosuser.activity.buy.ScanBuyActivity;
import com.norvadex.idosuser.adapter.goods.StationGoodsListAdapter;
import com.norvadex.idosuser.base.Bean.BaseResultBean;
import com.norvadex.idosuser.base.activity.BaseActivity;
import com.norvadex.idosuser.base.constact.PermissionParam;
import com.norvadex.idosuser.base.hint.BaseTipUtils;
import com.norvadex.idosuser.base.net.ApiNew;
import com.norvadex.idosuser.base.net.BasicResponse;
import com.norvadex.idosuser.base.net.DefaultObserver;
import com.norvadex.idosuser.base.utils.EncryptUtils;
import com.norvadex.idosuser.base.utils.TurnsUtils;
import com.norvadex.idosuser.bean.goods.StationGoodsListBean;
import com.norvadex.idosuser.imp.PBBaseWindowListener;
import com.norvadex.idosuser.service.MainService;
import com.norvadex.idosuser.utils.BaseDialogUtils;
import com.norvadex.idosuser.utils.UserInfoUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StationGoodsListActivity extends BaseActivity implements View.OnClickListener{

    private TextView backTextView,stationNameTextView;
    private ListView listView;
    /**
     * Assigned only in the request's success callback; onItemClick reads it by row position, which
     * matches because the adapter is built from this same reference.
     */
    private List<StationGoodsListBean> list;
    @Override
    protected View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_station_goods_list,null);
        backTextView = getViewByID(view,R.id.tv_station_goods_list_back);
        stationNameTextView = getViewByID(view,R.id.tv_station_goods_list_station_name);
        listView = getViewByID(view,R.id.lv_station_goods_list);
        return view;
    }

    @Override
    protected void initValues() {
        stationNameTextView.setText(getIntent().getStringExtra("station_name"));
        // A zero divider height removes the gap between rows.
        listView.setDividerHeight(0);
        getStationList();
    }

    @Override
    protected void initListeners() {
        backTextView.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Goods of type 2 open the reservation screen without a stock check; every other
                // type must have stock and the camera permission before its screen opens.
                if(2 == list.get(position).getGoodstype_id()){
                    Intent intent = new Intent(getPageContext(), ReserveActivity.class);
                    // The id extra arrives as a string and is forwarded as an int, with 0 passed
                    // as the fallback argument; for example "12" becomes 12.
                    intent.putExtra("station_id",TurnsUtils.getInt(getIntent().getStringExtra("station_id"),0));
                    intent.putExtra("station_name",getIntent().getStringExtra("station_name"));
                    // Only this path forwards the short station name; the scanning screen gets
                    // just the id and name.
                    intent.putExtra("station_short_name",getIntent().getStringExtra("station_short_name"));
                    startActivity(intent);
                }else {
                    // A current amount of 0 or below shows the failure hint instead of opening the
                    // scanner.
                    if(list.get(position).getCurrent_amount() > 0 ){
                        // request() triggers the permission prompt, and the scanning screen opens
                        // only from onGranted.
                        PermissionUtils.permission(PermissionParam.PERMISSIONS_CAMERA_READ).callback(new PermissionUtils.SimpleCallback() {
                            @Override
                            public void onGranted() {
                                Intent intent = new Intent(getPageContext(), ScanBuyActivity.class);
                                intent.putExtra("station_id",TurnsUtils.getInt(getIntent().getStringExtra("station_id"),0));
                                intent.putExtra("station_name",getIntent().getStringExtra("station_name"));
                                startActivity(intent);
                            }

                            @Override
                            public void onDenied() {
                                // On denial a two-button popup appears: the cancel button only
                                // closes it, and the other button sends the user to the app's
                                // system settings page.
                                BaseDialogUtils.showBaseHintBtnStrWindow(getPageContext(), getBaseTopLayout(), "", getString(R.string.permission_camera_read), getString(R.string.base_cancel), "去设置", new PBBaseWindowListener() {
                                    @Override
                                    public void onClick(PopupWindow popupWindow, View view) {
                                        popupWindow.dismiss();
                                    }
                                }, new PBBaseWindowListener() {
                                    @Override
                                    public void onClick(PopupWindow popupWindow, View view) {
                                        // The popup is dismissed before the hint is shown and the
                                        // settings page is launched.
                                        popupWindow.dismiss();
                                        BaseTipUtils.showHint(R.string.permission_camera_read);
                                        PermissionUtils.launchAppDetailsSettings();
                                    }
                                });
                            }
                        }).request();

                    }else {
                        BaseTipUtils.showFail("来晚一步，卖完了哟~");
                    }
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
            // Only the back view is registered with this listener, so it is the only id handled
            // here.
            switch (v.getId()){
                case R.id.tv_station_goods_list_back:
                    finish();
                    break;
            }
    }

    /**
     * Sends the station id and user id twice: as an encrypted parameter string and as plain
     * arguments. The plain arguments also include two fixed strings, the current time in whole
     * seconds and the access token. For example, 123456789 ms becomes "123456".
     */
    private void getStationList(){
        String station_id = getIntent().getStringExtra("station_id");
        Map<String,Object> map = new HashMap();
        map.put("user_id", UserInfoUtils.getUserID(getPageContext()));
        map.put("station_id",station_id);
        String params = EncryptUtils.paramEncrypt(getPageContext(),map);
        // The call runs on the io scheduler and its result is observed on the main thread, so the
        // callback can set the adapter; bindToLifecycle ties the stream to this activity's
        // lifecycle.
        ApiNew.getInstance().create(MainService.class).getStationList(station_id,"5", "18",UserInfoUtils.getUserID(getPageContext()),TimeUtils.getNowMills()/1000+"",UserInfoUtils.getAccessToken(getPageContext()),params)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<BaseResultBean>>(this,false) {
                    @Override
                    public void onSuccess(BasicResponse<BaseResultBean> t) {
                        BaseResultBean data = t.getData();
                        // The response data is serialized back to JSON and parsed as a list of
                        // StationGoodsListBean, turning the generic payload into typed entries.
                        list = GsonUtils.fromJson(GsonUtils.toJson(data.getResponsedata()), GsonUtils.getListType(StationGoodsListBean.class));
                        StationGoodsListAdapter stationGoodsListAdapter = new StationGoodsListAdapter(getPageContext(),list);
                        // Each successful load installs a new adapter over the fresh list.
                        listView.setAdapter(stationGoodsListAdapter);
                    }
                });
    }
}
