/*
 * Runs an attendance clock-in screen: it ticks a digital clock, asks ClockModel for the user's
 * clock-in rules, draws each allowed site as a circle and marker on a Baidu map, then receives a
 * location fix every two seconds. Control follows a fixed chain: granted permissions lead to
 * initBaiduMap, then getClockInfo, whose reply on handler runs clockUi, which finally starts
 * locationClient. Each fix passes through mHandler, which measures the distance to every site and
 * sets isInCompany, showing the clock button inside a range and the map outside. A tap checks
 * network, GPS and isInCompany, asks the server for the current status, may ask the user to
 * confirm, and redraws the status panel from the reply.
 */
package com.alrovan.clockPlugin;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.CoordUtil;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.inner.Point;
import com.baidu.mapapi.utils.DistanceUtil;
import com.alrovan.clockPlugin.base.IView;
import com.alrovan.clockPlugin.entity.Clock;
import com.alrovan.clockPlugin.entity.ClockInfo;
import com.alrovan.clockPlugin.entity.IsClock;
import com.alrovan.clockPlugin.entity.Position;
import com.alrovan.clockPlugin.entity.PositionAll;
import com.alrovan.clockPlugin.entity.User;
import com.alrovan.clockPlugin.util.DialogUtil;
import com.alrovan.clockPlugin.util.LoadingDialog;
import com.alrovan.clockPlugin.util.MResource;
import com.qw.soul.permission.SoulPermission;
import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.bean.Permissions;
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * @Project com.alrovan.clockPlugin
 * @File com.alrovan.clockPlugin.ClockActivity
 * @Note //打卡界面
 */
public class ClockActivity extends AppCompatActivity implements SensorEventListener, IView {

    /**
     * Every view is resolved by resource name through MResource in init, not through R constants.
     */
    private ImageView ivBack, ivMenu, ivThirdImg;
    private TextView tvTime, tvTime2, tvState, tvClockTime, tvThirdState, tvThirdToast, tvThirdTime, tvThirdUpdate;
    private LinearLayout linOne, linClockScope, linThird;
    private LinearLayout linClock;
    private MapView mapView;
    private Context context;
    private User user;
    /**
     * Changed only by the network callback registered in isConnect(), or forced true below
     * Lollipop; until the first onAvailable it stays false, so early taps report no network.
     */
    private boolean isConnect;
    private ConnectivityManager.NetworkCallback networkCallback;

    private LoadingDialog loadingDialog;
    /**
     * Previous raw azimuth from the orientation sensor, kept so onSensorChanged can skip small
     * changes.
     */
    private double lastX;
    /**
     * Latest heading and position; the location listener and the sensor listener each rebuild
     * MyLocationData from these, so neither drops the other's part.
     */
    private float mCurrentDirection;
    private double mCurrentLat;
    private double mCurrentLon;
    /**
     * Zoom used for the first camera move in clockUi; after that getZoomScale replaces it on every
     * fix.
     */
    private float mZoomScale = 18;
    private LocationClientOption locationClientOption;
    private BaiduMap baiduMap;
    private LocationClient locationClient;
    private MyLocationData locData;
    private SensorManager mSensorManager;
    /**
     * Midpoint of the current fix and the nearest site, written by getZoomScale and read right
     * after by setMapZoomScale.
     */
    private LatLng mCenterPos;
    private ClockInfo clockInfo;
    /**
     * Sites with coordinates and radius, rebuilt by every clockUi call; mDistanceList holds
     * distances at the same indices, which getMin relies on.
     */
    private List<Position> positionList;
    private IsClock isClock;
    private Clock clock;
    private List<Double> mDistanceList; //获取距基站距离 集合
    /**
     * Gate for clocking: true only while the last fix lay within some site's range. Location
     * updates start only in clockUi, so it can become true only after clockInfo has arrived.
     */
    private boolean isInCompany = false; //判断当前是否在基站范围内

    /**
     * Receives server replies posted by ClockModel, keyed by what: 0 carries ClockInfo, 1 the
     * current IsClock status, 2 the Clock record of a successful clock-in; other codes are
     * ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 0: //获取当前用户的打卡信息
                    clockInfo = (ClockInfo) msg.obj;
                    // A flag other than "true" means clocking is not allowed now, so the server
                    // message is shown instead of building the map.
                    if (clockInfo.getClockFlag().equals("true")) {
                        clockUi();
                    } else {
                        Toast.makeText(context, "" + clockInfo.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1: //判断当前打卡状态
                    isClock = (IsClock) msg.obj;
                    // The status picks the branch in dialog: 1 clocks at once, 2 and 3 ask for
                    // confirmation first.
                    dialog(Integer.valueOf(isClock.getStatus()));
                    break;
                case 2: //打卡成功 更新打卡ui
                    Toast.makeText(context, "打卡成功", Toast.LENGTH_SHORT).show();
                    clock = (Clock) msg.obj;
                    // Only clock time, status and rule time are copied into the cached clockInfo;
                    // its coordinates stay as received, so clockUi rebuilds the same sites and
                    // switches the panel, e.g. status "1" becoming "2" shows the normal check-in
                    // result.
                    clockInfo.setClockTime(clock.getClockTime());
                    clockInfo.setClockStatus(clock.getClockStatus());
                    clockInfo.setRuleTime(clock.getRuleTime());
                    clockUi();
                    break;
            }
        }
    };

    /**
     * Called on each fix, every two seconds per setScanSpan; it stores the position for the sensor
     * listener, moves the location dot, then forwards the raw BDLocation to mHandler for the range
     * check.
     */
    private BDAbstractLocationListener BDAbListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {

            //位置获取成功 标注当前位置 交给mHandler计算距离并设置地图聚焦
            mCurrentLat = location.getLatitude();
            mCurrentLon = location.getLongitude();
            // 构造定位数据
            locData = new MyLocationData.Builder().direction(mCurrentDirection)// 方向
                    .latitude(location.getLatitude()).longitude(location.getLongitude()).build();
            // 设置定位数据
            baiduMap.setMyLocationData(locData);
            // 配置定位图层显示方式
            baiduMap.setMyLocationConfiguration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));

            // what stays 0; mHandler treats every message it handles as a location.
            Message message = new Message();
            message.obj = location;
            mHandler.sendMessage(message);
        }

    };

    /**
     * mHandler also runs the one-second clock Runnable, but posted Runnables execute directly and
     * never reach handleMessage, so every message arriving here is a location fix.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //计算 当前位置到配置的中心点的距离
            BDLocation location = (BDLocation) msg.obj;
            LatLng LocationPoint = new LatLng(location.getLatitude(), location.getLongitude());
            // A fresh list each fix keeps indices aligned with positionList, e.g. three sites give
            // distances [120.5, 980.0, 40.2] at indices 0 to 2.
            mDistanceList = new ArrayList<>();
            for (int i = 0; i < positionList.size(); i++) {
                mDistanceList.add(DistanceUtil.getDistance(positionList.get(i).getLatLng(), LocationPoint));
            }
            //每次定位重新判断是否在范围内
            isInCompany = false;
            //若在范围内显示打卡UI
            for (int i = 0; i < positionList.size(); i++) {
                if (mDistanceList.get(i) <= (positionList.get(i).getRange())) {
                    mapView.setVisibility(View.GONE);
                    linClockScope.setVisibility(View.VISIBLE);
                    isInCompany = true;
                    break;
                }
            }

            if (!isInCompany) {
                //若不在范围内显示地图
                linClockScope.setVisibility(View.GONE);
                mapView.setVisibility(View.VISIBLE);
                isInCompany = false;
            }

            // 根据当前位置设置地图聚焦
            setMapZoomScale(LocationPoint);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The map SDK is initialized and set to BD09LL before setContentView inflates the MapView;
        // this is the same system the location client is asked to return in
        // getLocationClientOption.
        SDKInitializer.initialize(getApplicationContext());
        SDKInitializer.setCoordType(CoordType.BD09LL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().setStatusBarColor(Color.parseColor("#4577BE"));
        }
        // init must run before initMap, which uses mapView and the tvTime views it looks up.
        setContentView(MResource.getIdByName(this, "layout", "activity_clock"));
        init();
        initMap();
        // Only warns; the permission and map setup started in initMap continue either way.
        if (!isLocServiceEnable(context)) {
            DialogUtil.showDialog(context, "请前往设置开启GPS定位", new DialogUtil.OnDialogListener() {
                @Override
                public void onPositive() {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }

                @Override
                public void onNegative() {
                    Toast.makeText(context, "定位失败 请开启GPS定位", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Reached only when isInCompany is true, which implies clockInfo is set; the flag is checked
     * again against the last fetched info, and the status query's reply arrives as message 1.
     */
    private void clock() {
        if (clockInfo.getClockFlag().equals("true")) {
            ClockModel.isClock(handler, context, user);
        } else {
            Toast.makeText(context, "" + clockInfo.getMsg(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Codes other than 1, 2 or 3 do nothing. Declining the late or early dialog leaves the state
     * unchanged, so the user can tap again.
     */
    private void dialog(Integer code) {
        switch (code) {
            case 1:
                ClockModel.clock(handler, context, user);
                break;
            case 2:
                DialogUtil.showDialogToast(context, "你迟到了", isClock.getClockTime(), new DialogUtil.OnDialogListener() {
                    @Override
                    public void onPositive() {
                        ClockModel.clock(handler, context, user);
                    }

                    @Override
                    public void onNegative() {

                    }
                });
                break;
            case 3:
                DialogUtil.showDialogToast(context, "你早退了", isClock.getClockTime(), new DialogUtil.OnDialogListener() {
                    @Override
                    public void onPositive() {
                        ClockModel.clock(handler, context, user);
                    }

                    @Override
                    public void onNegative() {

                    }
                });
                break;
        }
    }

    /**
     * Each call, after the first fetch and after every successful clock-in, rebuilds positionList,
     * adds a circle and marker per site to the map, recentres on the first site and calls
     * locationClient.start.
     */
    private void clockUi() {
        // An empty coordinate list stops here, so locationClient never starts, no fix arrives and
        // isInCompany stays false, blocking every clock attempt.
        if (clockInfo.getCoordinate().size() == 0) {
            Toast.makeText(context, "没有配置打卡地点 不能打卡", Toast.LENGTH_SHORT).show();
        } else {
            positionList = new ArrayList<>();
            for (int i = 0; i < clockInfo.getCoordinate().size(); i++) {
                // Latitude, longitude and range arrive as strings and are parsed here; a value
                // that does not parse throws and aborts the rest of the UI build.
                LatLng latLng = new LatLng(
                        Double.valueOf(clockInfo.getCoordinate().get(i).getLatitude()),
                        Double.valueOf(clockInfo.getCoordinate().get(i).getLongitude()));
                Position position = new Position(latLng, Integer.valueOf(clockInfo.getCoordinate().get(i).getRange()));
                positionList.add(position);

                //显示 定位点范围
                setCircleOptions(latLng, position.getRange());

                //显示 定位点图标
                setMarkerOptions(latLng, MResource.getIdByName(context, "mipmap", "ic_clock_position"));
            }


            MapStatus mapStatus = new MapStatus.Builder().target(positionList.get(0).getLatLng()).zoom(mZoomScale).build();
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
            baiduMap.animateMapStatus(mapStatusUpdate);
            // Starting location only now ensures positionList exists before mHandler's first fix
            // reads it.
            locationClient.start();

            tvClockTime.setText(clockInfo.getRuleTime());

            // Status codes: 1 and 4 show the check-in or check-out button; 2 and 3 show a normal
            // or late check-in result, 5 and 6 a normal or early check-out result. Any other value
            // leaves both panels as they were.
            if ("1".equals(clockInfo.getClockStatus())) {
                linOne.setVisibility(View.VISIBLE);
                linThird.setVisibility(View.GONE);
                tvState.setText("上班打卡");
            } else if ("2".equals(clockInfo.getClockStatus())) {
                linOne.setVisibility(View.GONE);
                linThird.setVisibility(View.VISIBLE);

                tvThirdState.setText("上班·正常");
                tvThirdState.setTextColor(Color.parseColor("#5B7D29"));
                tvThirdToast.setText(clockInfo.getRuleTime());
                tvThirdToast.setTextColor(Color.parseColor("#5B7D29"));
                tvThirdTime.setText(clockInfo.getClockTime());
                tvThirdTime.setTextColor(Color.parseColor("#000000"));
                ivThirdImg.setImageResource(MResource.getIdByName(this, "mipmap", "ic_clock_zc"));
            } else if ("3".equals(clockInfo.getClockStatus())) {
                linOne.setVisibility(View.GONE);
                linThird.setVisibility(View.VISIBLE);

                tvThirdState.setText("上班·迟到");
                tvThirdState.setTextColor(Color.parseColor("#000000"));
                tvThirdToast.setText(clockInfo.getRuleTime());
                tvThirdToast.setTextColor(Color.parseColor("#000000"));
                tvThirdTime.setText(clockInfo.getClockTime());
                tvThirdTime.setTextColor(Color.parseColor("#BB544B"));
                ivThirdImg.setImageResource(MResource.getIdByName(this, "mipmap", "ic_clock_zt_cd"));
                // Only the late check-in branch hides tvThirdUpdate.
                tvThirdUpdate.setVisibility(View.GONE);
            } else if ("4".equals(clockInfo.getClockStatus())) {
                linOne.setVisibility(View.VISIBLE);
                linThird.setVisibility(View.GONE);
                tvState.setText("下班打卡");
            } else if ("5".equals(clockInfo.getClockStatus())) {
                linOne.setVisibility(View.GONE);
                linThird.setVisibility(View.VISIBLE);

                tvThirdState.setText("下班·正常");
                tvThirdState.setTextColor(Color.parseColor("#5B7D29"));
                tvThirdToast.setText(clockInfo.getRuleTime());
                tvThirdToast.setTextColor(Color.parseColor("#5B7D29"));
                tvThirdTime.setText(clockInfo.getClockTime());
                tvThirdTime.setTextColor(Color.parseColor("#000000"));
                ivThirdImg.setImageResource(MResource.getIdByName(this, "mipmap", "ic_clock_zc"));
            } else if ("6".equals(clockInfo.getClockStatus())) {
                linOne.setVisibility(View.GONE);
                linThird.setVisibility(View.VISIBLE);

                tvThirdState.setText("下班·早退");
                tvThirdState.setTextColor(Color.parseColor("#000000"));
                tvThirdToast.setText(clockInfo.getRuleTime());
                tvThirdToast.setTextColor(Color.parseColor("#000000"));
                tvThirdTime.setText(clockInfo.getClockTime());
                tvThirdTime.setTextColor(Color.parseColor("#BB544B"));
                ivThirdImg.setImageResource(MResource.getIdByName(this, "mipmap", "ic_clock_zt_cd"));
            }
        }
    }

    /**
     * 初始化
     */
    private void init() {

        // Set first because the click handlers, dialogs and both handlers use it.
        context = this;
        loadingDialog = new LoadingDialog.Builder(context).create();
        Intent intent = getIntent();
        // Credentials and server details come in as extras; User bundles them for every ClockModel
        // call.
        if (intent != null) {
            user = new User(intent.getStringExtra("name"), intent.getStringExtra("pass"),
                    intent.getStringExtra("serviceName"), intent.getStringExtra("baseUrl"), intent.getStringExtra("header"));
        }
        ivBack = findViewById(MResource.getIdByName(this, "id", "iv_back"));
        ivMenu = findViewById(MResource.getIdByName(this, "id", "iv_menu"));
        mapView = findViewById(MResource.getIdByName(this, "id", "bmapView"));

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ivMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        linOne = findViewById(MResource.getIdByName(this, "id", "lin_one"));

        tvTime = findViewById(MResource.getIdByName(this, "id", "tv_time"));
        tvTime2 = findViewById(MResource.getIdByName(this, "id", "tv_time2"));

        linClock = findViewById(MResource.getIdByName(this, "id", "lin_clock"));
        // linClock and tvThirdUpdate run the same chain: network flag, then GPS provider, then
        // isInCompany, and only then clock().
        linClock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isConnect) {
                    Toast.makeText(context, "请检查网络是否连接", Toast.LENGTH_SHORT).show();
                } else {
                    if (!isLocServiceEnable(context)) {
                        DialogUtil.showDialog(context, "请前往设置开启GPS定位", new DialogUtil.OnDialogListener() {
                            @Override
                            public void onPositive() {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(intent);
                            }

                            @Override
                            public void onNegative() {
                                Toast.makeText(context, "定位失败 请开启GPS定位", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        if (isInCompany) {
                            clock();
                        } else {
                            Toast.makeText(context, "未在打卡范围内 禁止打卡", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });


        linClockScope = findViewById(MResource.getIdByName(this, "id", "lin_clock_scope"));
        tvState = findViewById(MResource.getIdByName(this, "id", "tv_state"));

        View view = findViewById(MResource.getIdByName(this, "id", "tv_point"));
        // Attaches the flash animation to the tv_point view.
        Animation animation = AnimationUtils.loadAnimation(this, MResource.getIdByName(this, "anim", "flash"));
        view.setAnimation(animation);
        tvClockTime = findViewById(MResource.getIdByName(this, "id", "tv_clock_time"));


        linThird = findViewById(MResource.getIdByName(this, "id", "lin_third"));
        tvThirdState = findViewById(MResource.getIdByName(this, "id", "tv_third_state"));
        tvThirdToast = findViewById(MResource.getIdByName(this, "id", "tv_third_toast"));
        tvThirdTime = findViewById(MResource.getIdByName(this, "id", "tv_third_time"));
        ivThirdImg = findViewById(MResource.getIdByName(this, "id", "iv_third_img"));

        tvThirdUpdate = findViewById(MResource.getIdByName(this, "id", "tv_third_update"));
        // Same checks as linClock, so this link clocks again through clock() with the server's
        // current status.
        tvThirdUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isConnect) {
                    Toast.makeText(context, "请检查网络是否连接", Toast.LENGTH_SHORT).show();
                } else {
                    if (!isLocServiceEnable(context)) {
                        DialogUtil.showDialog(context, "请前往设置开启GPS定位", new DialogUtil.OnDialogListener() {
                            @Override
                            public void onPositive() {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(intent);
                            }

                            @Override
                            public void onNegative() {
                                Toast.makeText(context, "定位失败 请开启GPS定位", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        if (isInCompany) {
                            clock();
                        } else {
                            Toast.makeText(context, "未在打卡范围内 禁止打卡", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }


    /**
     * Below Lollipop no callback is registered and the device counts as online. Otherwise the
     * default NetworkRequest matches any network; onAvailable and onLost flip isConnect, and
     * networkCallback is kept so onDestroy can unregister it.
     */
    private void isConnect() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);//获取系统的连接服务
            NetworkRequest request = new NetworkRequest.Builder().build();//包含请求网络的的要求参数
            if (cm != null) {
                cm.requestNetwork(request, networkCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        super.onAvailable(network);
                        isConnect = true;
                        // While neither status panel is visible, no clock info has been shown yet,
                        // so the fetch is repeated when a network appears; runOnUiThread keeps it
                        // on the main thread with handler and the views.
                        if (linOne.getVisibility() == View.GONE && linThird.getVisibility() == View.GONE) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ClockModel.getClockInfo(handler, context, user);
                                }
                            });
                        }
                    }

                    @Override
                    public void onLost(Network network) {
                        super.onLost(network);
                        isConnect = false;
                    }
                });
            }
        } else {
            isConnect = true;
        }
    }

    /**
     * 设置覆盖区域
     *
     * @param mDestinationPoint
     */
    private void setCircleOptions(LatLng mDestinationPoint, int range) {
        // range is used directly as the circle radius, the same metre value mHandler compares
        // distances against.
        if (mDestinationPoint != null) {
            //构建圆形覆盖物的Option对象
            OverlayOptions ooCircle = new CircleOptions()
                    .fillColor(0x4057FFF8)
                    .center(mDestinationPoint)
                    .stroke(new Stroke(1, 0xB7FFFFFF))
                    .radius(range);
            baiduMap.addOverlay(ooCircle);
        }
    }

    /**
     * 设置覆盖物
     *
     * @param ll
     */
    private void setMarkerOptions(LatLng ll, int icon) {
        // icon is a drawable id resolved through MResource; a null point draws nothing.
        if (ll != null) {
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(icon);
            OverlayOptions ooD = new MarkerOptions().position(ll).icon(bitmap);
            baiduMap.addOverlay(ooD);
        }
    }

    /**
     * 显示文字 setTextOption
     *
     * @param point
     * @param str
     * @param color
     */
    private void setTextOption(LatLng point, String str, String color) {
        // Shows str in a bold, centred TextView as an info window at point with a y offset of 170;
        // color must be a string Color.parseColor accepts, such as "#000000".
        if (point != null) {
            TextView tv = new TextView(getApplicationContext());
            tv.setPadding(0, 23, 0, 0);
            tv.setTypeface(Typeface.DEFAULT_BOLD);
            tv.setTextSize(14);
            tv.setGravity(Gravity.CENTER);
            tv.setText(str);
            tv.setTextColor(Color.parseColor(color));
            InfoWindow mInfoWindow = new InfoWindow(tv, point, 170);
            baiduMap.showInfoWindow(mInfoWindow);
        }
    }

    /**
     * 根据点的坐标设置聚焦点并设置聚焦大小
     *
     * @param ll
     */
    private void setMapZoomScale(LatLng ll) {
        // With no sites the camera centres on the fix itself; otherwise on mCenterPos, the
        // midpoint of fix and nearest site, which getZoomScale sets just before it is read here.
        if (positionList.size() == 0) {
            mZoomScale = getZoomScale(ll);
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(ll, mZoomScale));
        } else {
            mZoomScale = getZoomScale(ll);
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(mCenterPos, mZoomScale));
        }
    }

    /**
     * 计算地图放大级别
     */
    private float getZoomScale(LatLng LocationPoint) {
        //添加所有坐标点
        List<Double> longItems = new ArrayList<>();
        // Collects the fix and the nearest site, takes the bounding box of those points, stores
        // its centre in mCenterPos and turns the corner-to-corner distance into a zoom level.
        List<Double> latItems = new ArrayList<>();
        //当前点
        if (LocationPoint != null) {
            longItems.add(LocationPoint.longitude);
            latItems.add(LocationPoint.latitude);
        }

        //距离最近的基站的点
        if (positionList.size() != 0)  {
            // getMin builds and sorts the site list on each call, so it runs twice here; both
            // calls return the same nearest site.
            longItems.add(getMin().longitude);
            latItems.add(getMin().latitude);
        }

        //找出x，y的最大最小值
        double maxlong = longItems.get(0);
        double minlong = longItems.get(0);
        double maxlat = latItems.get(0);
        double minlat = latItems.get(0);
        for (int i = 0; i < longItems.size(); i++) {
            maxlong = Math.max(maxlong, longItems.get(i));
            minlong = Math.min(minlong, longItems.get(i));
        }
        for (int i = 0; i < latItems.size(); i++) {
            maxlat = Math.max(maxlat, latItems.get(i));
            minlat = Math.min(minlat, latItems.get(i));
        }
        //计算中心点
        double x0 = (maxlat + minlat) / 2;
        double y0 = (maxlong + minlong) / 2;
        // jl is the diagonal distance truncated to a whole number; getDistance gives -1 when a
        // point cannot be converted.
        int jl = (int) getDistance(new LatLng(maxlat, maxlong), new LatLng(minlat, minlong));
        mCenterPos = new LatLng(x0, y0);
        //设置可视化范围
        //层级: 取第一个小于两点距离的级别
        int distance[] = {2500000, 2000000, 1000000, 500000, 200000, 100000, 50000, 25000, 20000, 10000, 5000, 2000, 1000, 500, 100, 50, 20, 0};
        int i;
        // Counts entries not below jl, and zoom is that count plus 4. E.g. jl = 3000: the eleven
        // entries 2500000 down to 5000 are ≥ 3000, 2000 is not, so i = 11 and zoom = 15. jl = 0 or
        // -1 passes all eighteen, giving 22; jl above 2500000 gives 4.
        for (i = 0; i < distance.length && distance[i] >= jl; i++) {
        }
        float zoom = i + 4;
        return zoom;
    }

    /**
     * Projects both points with CoordUtil.ll2point and measures between the projected points;
     * returns -1 if either point is null or a projection comes back null.
     */
    public double getDistance(LatLng start, LatLng end) {
        double distance = -1;
        if ((start != null) && (end != null)) {
            Point startPoint = CoordUtil.ll2point(start);
            Point endPoint = CoordUtil.ll2point(end);
            if ((startPoint != null) && (endPoint != null)) {
                distance = CoordUtil.getDistance(startPoint, endPoint);
            }
        }
        return distance;
    }

    /**
     * 初始化地图控件 开始刷新时间 获取传感器与权限
     */
    private void initMap() {
        // Child view 1 of the MapView is removed and the scale and zoom controls hidden before any
        // map setup.
        mapView.removeViewAt(1);
        mapView.showScaleControl(false);
        mapView.showZoomControls(false);

        // Starts the clock ticker; run reposts itself every second until onDestroy clears
        // mHandler.
        mHandler.post(run);
        //实例化传感器管理器
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        // All map and location work waits for permission(); baiduMap stays null until it is
        // granted, which onResume and onStop check before touching the sensor.
        permission();
    }

    /**
     * 获取权限
     */
    private void permission() {
        // Asks for storage and both location permissions together. The success path keeps its
        // order: initBaiduMap creates baiduMap and locationClient before getClockInfo's reply can
        // reach clockUi, which uses both.
        SoulPermission.getInstance().checkAndRequestPermissions(Permissions.build(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), new CheckRequestPermissionsListener() {
            @Override
            public void onAllPermissionOk(Permission[] allPermissions) {
                initBaiduMap();
                mSensorManager.registerListener(ClockActivity.this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_UI);

                //获取当前用户的打卡信息
                ClockModel.getClockInfo(handler, context, user);

                //检查网络
                isConnect();
            }

            @Override
            public void onPermissionDenied(Permission[] refusedPermissions) {
                Toast.makeText(context, "请检查权限是否开启", Toast.LENGTH_SHORT).show();
                // Any refusal closes the screen, so the activity does not go on without these
                // permissions.
                finish();
            }
        });
    }

    /**
     * 更新设备当前时间
     */
    private Runnable run = new Runnable() {
        @Override
        public void run() {
            // Both formatters use the default locale and time zone; HH gives the 24-hour hour.
            SimpleDateFormat formatter = new SimpleDateFormat("HH");
            SimpleDateFormat formatter2 = new SimpleDateFormat("mm");
            Date curDate = new Date(System.currentTimeMillis());//获取当前时间
            tvTime.setText(formatter.format(curDate));
            // tvTime shows the hour and tvTime2 the minute; ticks are a second apart, so the
            // display can lag a minute change by up to a second.
            tvTime2.setText(formatter2.format(curDate));
            //每秒执行一次
            mHandler.postDelayed(run, 1000);
        }
    };

    /**
     * 判断GPS是否开启
     *
     * @param context
     * @return true 表示开启
     */
    public boolean isLocServiceEnable(Context context) {
        // Checks only the GPS provider; other location providers being on does not count as
        // enabled.
        boolean gps = false;
        LocationManager locationManager = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        // 获取GPS信息
        gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return gps;
    }

    /**
     * 对地图进行初始化
     */
    private void initBaiduMap() {
        //获取百度地图对象
        baiduMap = mapView.getMap();
        //设置普通地图
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        //开始定位图层
        baiduMap.setMyLocationEnabled(true);
        //定位初始化
        //定位的SDK的选项
        getLocationClientOption();

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // DATA_X is index 0, the azimuth in degrees for the orientation sensor.
        double x = event.values[SensorManager.DATA_X];
        // lastX is updated on every event, so the one-degree threshold compares consecutive
        // readings: 10, 10.8, 11.6 never triggers because each step is 0.8, while 10 then 11.5
        // does.
        if (Math.abs(x - lastX) > 1.0) {
            // Truncated to whole degrees, e.g. 123.7 becomes 123.
            mCurrentDirection = (int) x;
            locData = new MyLocationData.Builder()
                    .direction(mCurrentDirection)
                    .latitude(mCurrentLat)
                    .longitude(mCurrentLon)
                    .build();
            // baiduMap is set here because the listener is registered only after initBaiduMap, or
            // by onResume once baiduMap exists.
            baiduMap.setMyLocationData(locData);
        }
        lastX = x;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * 设置百度地图的设置信息
     */
    public void getLocationClientOption() {
        //设置定位SDK的必要参数
        locationClientOption = new LocationClientOption();
        //设置定位模式，高精度
        locationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //返回的定位结果是百度经纬度
        locationClientOption.setCoorType("bd09ll");
        //设置发起定位请求的间隔时间为2000ms
        locationClientOption.setScanSpan(2 * 1000);
        //设置是否返回地址信息
        locationClientOption.setIsNeedAddress(true);
        //是否返回位置语义化信息
        locationClientOption.setIsNeedLocationDescribe(true);
        //设置是否需要设备方向
        locationClientOption.setNeedDeviceDirect(true);
        //设置GPS有效时是否输出GPS结果
        locationClientOption.setLocationNotify(true);
        //设置stop的时候是否不杀死定位进程
        locationClientOption.setIgnoreKillProcess(true);
        //不需要位置语义化信息
        locationClientOption.setIsNeedLocationDescribe(false);
        //设置是否需要POI结果
        locationClientOption.setIsNeedLocationPoiList(false);
        //设置是否忽略缓存异常
        locationClientOption.SetIgnoreCacheException(false);
        // 设置是否开启gps
        locationClientOption.setOpenGps(true);
        // 设置是否需要海拔高度信息
        locationClientOption.setIsNeedAltitude(false);
        //创建百度的定位对象
        locationClient = new LocationClient(this);
        // 设置定位参数
        locationClient.setLocOption(locationClientOption);
        // 注册位置监听器
        // 获取地理位置是在BDAbListener的回调中
        locationClient.registerLocationListener(BDAbListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //重新绘制加载地图
        mapView.onResume();
        // The sensor is registered again only once the map exists; before permission is granted
        // baiduMap is null and registration is left to permission().
        if (baiduMap != null) {
            //开启方向传感器
            mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //暂停地图的绘制
        mapView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The sensor stays unregistered while the screen is hidden; onResume registers it again.
        if (baiduMap != null) {
            //关闭方向传感器
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        //关闭定位
        if (BDAbListener != null && locationClient != null) {
            // Listener removal and location stop come before mapView.onDestroy, so no further fix
            // is delivered for a destroyed map.
            locationClient.unRegisterLocationListener(BDAbListener);
        }
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.stop();
        }
        if (networkCallback != null) {
            ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
        }
        mapView.onDestroy();
        mapView = null;

        if (mHandler != null) {
            // Stops the one-second ticker and drops queued location fixes, so neither touches views
            // or the map after the activity is gone.
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void showLoading() {
        // IView callbacks that show and dismiss the LoadingDialog built in init.
        loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        loadingDialog.dismiss();
    }

    /**
     * Pairs each site with the distance at the same index from the latest fix, sorts by ascending
     * distance and returns the closest site's coordinates; ties keep list order, since
     * Collections.sort is stable. E.g. distances [120.5, 980.0, 40.2] return site 2.
     */
    private LatLng getMin() {
        List<PositionAll> positionAllList = new ArrayList<>();
        for (int i = 0; i < positionList.size(); i++) {
            positionAllList.add(new PositionAll(positionList.get(i).getLatLng(), mDistanceList.get(i)));
        }
        //排序 比大小 获取最小的值
        Collections.sort(positionAllList, new Comparator<PositionAll>() {
            @Override
            public int compare(PositionAll o1, PositionAll o2) {
                return o1.getDistance() < o2.getDistance() ? -1 : o1.getDistance() > o2.getDistance() ? 1 : 0;
            }
        });

        return positionAllList.get(0).getLatLng();
    }
}
