/*
 * Obtains one position fix through the Baidu location client and returns longitude, latitude and
 * where the fix came from. initialize creates the client and registers MyLocationListener. Every
 * execute, whatever its action, stores the callback in cc, sets the options and starts the client
 * on the UI thread. The listener stops the client and answers cc once it accepts a result. When
 * Baidu reports a failure, the listener falls back to the system LocationManager's last known
 * position.
 */
package bingo.touch.core.plugin;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百度地图定位服务插件
 * 返回结果：类型为json格式的对象
 * {
 * longitude : 经度
 * latitude : 纬度
 * locFrom : baidu 或 native
 * locType : gps 或 network
 * }
 */
public class LocationPlugin extends CordovaPlugin {
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();
	/**
	 * Holds only the latest execute's callback, so overlapping requests are all answered through
	 * the most recent one.
	 */
	public CallbackContext cc = null;

	@Override
	public void onDestroy() {
		// Stops the client so no further results arrive after the plugin is destroyed.
		mLocationClient.stop();
		super.onDestroy();
	}

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		Log.e("dddffsf","sfsd");
		mLocationClient = new LocationClient(cordova.getActivity()); //声明LocationClient类
		mLocationClient.registerLocationListener(myListener); //注册监听函数
	}
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
			throws JSONException {
		this.cc = callbackContext;
        cordova.getActivity().runOnUiThread(new Runnable(){
            public void run() {
                setLocationOption();
                mLocationClient.start();
            }
        });

		return true;
	}
    //设置相关参数
	private void setLocationOption(){
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); //打开gps
		option.setCoorType("bd09ll"); //设置坐标类型
		option.setServiceName("com.baidu.location.service_v2.9");
		option.setPoiExtraInfo(true);
		option.setAddrType("all");
		// A 3000 ms scan span makes the client report repeatedly, which is why the listener stops
		// it once it accepts a result.
		option.setScanSpan(3000);
		option.setPriority(1); //设置首选定位方式
		option.setPoiNumber(10); //最多返回POI个数
		option.disableCache(true);//禁止启用缓存定位
		mLocationClient.setLocOption(option);
	}

	/**
	 * Shared across all requests and never cleared, so keys from an earlier answer stay unless
	 * they are overwritten.
	 */
	private JSONObject result = new JSONObject();

	/**
	 * Implementation of BDLocationListener Interface
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {

			if (location == null){
				mLocationClient.stop();
				cc.error("定位失败，请检查定位服务是否开启");
				return;
			}

			int locType = location.getLocType();
			Log.w("Location", "location type:" + locType);
			// Only these three codes count as success. Codes outside them and outside 162–167 send
			// no callback and leave the client running.
			if((locType == 61)//gps
					|| (locType == 65)
					|| (locType == 161)){//网络

				mLocationClient.stop();
				try{
					result.put("longitude", location.getLongitude());
					result.put("latitude", location.getLatitude());
					result.put("locFrom", "baidu");
					if(61 == locType){
						result.put("locType", "gps");
					}else if(161 == locType){
						result.put("locType", "network");
					}else{
						// Code 65 carries no locType, so the stale value left by an earlier
						// request must be dropped from the shared result.
						result.remove("locType");
					}
					cc.success(result);
				}catch(JSONException e){
					cc.error(e.getMessage());
					e.printStackTrace();
				}

			}else if(locType >= 162 && locType <= 167 ){
				// 百度定位失败时，改用系统gps或网络定位的最后已知位置
				Log.w("Location", "Baidu locate failed.");
				// Baidu is stopped before the fallback, so only the system's cached position is
				// used from here.
				mLocationClient.stop();
				LocationManager lm = (LocationManager)cordova.getActivity().getSystemService(Context.LOCATION_SERVICE);

				boolean gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
				// GPS is preferred whenever its provider is enabled; if it has no last known
				// location, the request fails without trying the network provider.
				if(gpsEnabled){
					Location LocationByGPS = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					if(LocationByGPS != null){
						try {
							result.put("longitude", LocationByGPS.getLongitude());
							result.put("latitude", LocationByGPS.getLatitude());
							result.put("locFrom", "native");
							result.put("locType", "gps");
							cc.success(result);
						}catch(JSONException e){
							cc.error(e.getMessage());
							e.printStackTrace();
						}
					}else{
						cc.error("定位失败，请检查定位服务是否开启");
					}

				}else if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){

					Location LocationByNetWork = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					if(LocationByNetWork != null){
						try{
							result.put("longitude", LocationByNetWork.getLongitude());
							result.put("latitude", LocationByNetWork.getLatitude());
							result.put("locFrom", "native");
							result.put("locType", "network");
							cc.success(result);
						}catch(JSONException e){
							cc.error(e.getMessage());
							e.printStackTrace();
						}
					}else{
						cc.error("定位失败，请检查定位服务是否开启");
					}
				}else{
					cc.error("定位失败，请检查定位服务是否开启");
				}
			}
		}
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
