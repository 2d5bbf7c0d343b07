/*
 * Fills each row of a ListView with one exercise's summary: its start date and time, distance in
 * kilometres or miles, calories, duration and steps, with parts of the row shown or hidden by
 * exercise type. For exercise types 2, 3 and 4, the row's map view is tagged with the exercise id
 * and an AsyncTask is started. The task loads that exercise's track points off the main thread,
 * smooths them and converts their coordinates. Back on the UI thread, it finds the map by that
 * tag, fits the camera to the track and draws start and end markers and a red route line. A
 * configuration value read in the constructor decides whether the Baidu or the Google map engine
 * is used, and it is fixed for the life of the adapter.
 */
package com.smile.android.wristbanddemo.exercise;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.greendao.bean.ExercisePointData;
import com.smile.android.wristbanddemo.greendao.bean.ExerciseStatisticData;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;
import com.smile.android.wristbanddemo.utility.UtilDate;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 运动列表信息的适配器
 */

public class ExerciseItemAdapter extends BaseAdapter{
    private static final String TAG="ExerciseItemAdapter";
    private static final boolean DEBUG=true;

    private Context context;
    private LayoutInflater inflater;
    /**
     * Taken from the parent passed to getView; the map tasks search it for the map view tagged
     * with their exercise id. Until the first getView call it is null, and a task that finishes
     * then draws nothing.
     */
    private ListView listView;
    /**
     * Overwritten with the current row's exercise type on every getView call and read only within
     * that same call.
     */
    private int exerciseTypeMap=2;
    /**
     * The backing list for all rows; it is replaced in place by addItem and emptied by clean, so
     * the list object itself never changes.
     */
    private List<ExerciseStatisticData> statisticDatas=new ArrayList<>();
    /**
     * 1 shows distances in kilometres; any other value shows miles. It is re-read from the
     * configuration on every addItem call.
     */
    private int unitType= 1;

    /**
     * The only message code handled by MapHandler.
     */
    private static final int MSG_GOOGLE_HAS_READY = 201;


    /**
     * The two values mapType can hold; the switch in getView acts only on these.
     */
    private static final int TYPE_BAIDU = 101;
    private static final int TYPE_GOOGLE = 102;
    private int mapType;

    //百度地图
    private CoordinateConverter converter;
    /**
     * Supplies the duration text, the two track-smoothing passes and the coordinate conversion
     * used by the Google task.
     */
    private ExerciseCalculationUtils mCalculationUtils;

    /**
     * Target of sendMessage; it holds this adapter only through a WeakReference.
     */
    private MapHandler mapHandler;
    private GlobalGreenDAO mGlobalGreenDAO;

    /**
     * Reads the map-engine setting once. Changing the setting later has no effect on an adapter
     * that already exists.
     */
    public ExerciseItemAdapter(Context context){
        this.context=context;
        mapHandler=new MapHandler(this);
        mCalculationUtils =ExerciseCalculationUtils.getInstance(context);
        mGlobalGreenDAO=GlobalGreenDAO.getInstance();

        converter=new CoordinateConverter();
        int mapEngineValue=SPWristbandConfigInfo.getMapEngineValue(context);
        // Any engine value other than the Google one, including an unknown value, selects Baidu.
        mapType=mapEngineValue==SPWristbandConfigInfo.MAP_ENGINE_VALUE_GOOGLE?TYPE_GOOGLE : TYPE_BAIDU;

        inflater= LayoutInflater.from(context);

    }

    /**
     * Replaces the contents rather than appending to them, and refreshes the unit setting. It does
     * not call notifyDataSetChanged, so the ListView shows the new data only after that is called.
     */
    public void addItem(List<ExerciseStatisticData> datas){
        statisticDatas.clear();
        statisticDatas.addAll(datas);
        unitType=SPWristbandConfigInfo.getUnitValue(context);
    }
    /**
     * Returns the backing list itself, so changes made through it change the rows without the
     * ListView being notified.
     */
    public List<ExerciseStatisticData> getItemList(){
        return statisticDatas;
    }


    @Override
    public int getCount() {
        return statisticDatas.size();
    }

    @Override
    public Object getItem(int i) {
        return statisticDatas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are positions, not database ids, so an id changes whenever the list is replaced.
        return i;
    }

    /**
     * Builds or reuses a row with the ViewHolder pattern, then fills it from the exercise at the
     * position. Map drawing is asynchronous, so this method returns before any route is drawn.
     */
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        View mView=null;
        // Kept so the map tasks can later find their map view among the list's children.
        if (viewGroup!=null){
            listView=(ListView) viewGroup;
        }
        // A recycled row still carries its holder in its tag, which lets it skip inflation and all
        // findViewById calls.
        if (view==null){
            holder=new ViewHolder();
            mView=inflater.inflate(R.layout.listitem_exercise_data,null);
            holder.ivExerciseType=(ImageView) mView.findViewById(R.id.ivExerciseType);
            holder.tvStartYMD=(TextView) mView.findViewById(R.id.tvStartYMD);
            holder.tvStartHM=(TextView) mView.findViewById(R.id.tvStartHM);

            holder.tmvBaiduMap=(TextureMapView)mView.findViewById(R.id.tmvBaiduMap);
            holder.mvGoogleMap=(MapView)mView.findViewById(R.id.mvGoogleMap);

            holder.tvDistanceValue=(TextView) mView.findViewById(R.id.tvDistanceValue);
            holder.tvDistanceUnit=(TextView) mView.findViewById(R.id.tvDistanceUtil);
            holder.tvCalorieValue=(TextView) mView.findViewById(R.id.tvCalorieValue);
            holder.tvDurationValue=(TextView) mView.findViewById(R.id.tvDurationValue);
            holder.tvStepValue= (TextView) mView.findViewById(R.id.tvStepValue);

            holder.stepContainer=(RelativeLayout) mView.findViewById(R.id.rl_stepContainer);
            holder.distanceContainer=(RelativeLayout) mView.findViewById(R.id.rl_distance_container);


            // Must happen on the new-row path, or the recycled branch below would get a null
            // holder.
            mView.setTag(holder);
        }else{
            holder=(ViewHolder)view.getTag();
            mView=view;
        }

        int exerciseType=0;
        long startTimeStamp;
        Date startDate;
        String date_ymd;
        String date_hm;
        DecimalFormat decimalFormat;
        DecimalFormat decimalFormatInteger;
        double distanceKm;
        double distanceM;

        String distance;
        String calorie;
        String duration;
        String step;
        double calorieDoule;
        double calorieKm;

        // Any exception while filling the row is only printed, so the row is returned with
        // whatever fields were set before the failure.
        try{
            //运动类型
            ExerciseStatisticData statisticData=statisticDatas.get(position);
            exerciseType=statisticData.getExerciseType();
            //开始时间
            startTimeStamp=statisticData.getStartTime();
            // The stored start time is in seconds; Date needs milliseconds.
            startDate=new Date(startTimeStamp*1000);
            date_ymd= UtilDate.Date2String(startDate,"yyyy/MM/dd");
            date_hm=UtilDate.Date2String(startDate,"HH:mm");

            //保留两位小数
            decimalFormat=new DecimalFormat("######0.00");
            // With the pattern "#", DecimalFormat writes no fraction and rounds half-even, for
            // example 123.456 gives "123".
            decimalFormatInteger =new DecimalFormat("#");
            //距离
            distanceM=statisticData.getTotalDistance();
            distanceKm=distanceM/1000.0;
            // Two decimals of kilometres, for example 1234 m gives 1.234 and then "1.23".
            distance = decimalFormat.format(distanceKm);

            //卡路里
            int calories=statisticData.getTotalCalories();
            // Both branches divide by 1000. Totals above 100000 drop the decimals, so 123456 gives
            // "123", while 5500 gives "5.50".
            if (calories>100000){
                calorieDoule=calories;
                calorieKm=calorieDoule/1000.0;
                calorie=decimalFormatInteger.format(calorieKm);
            }else{
                calorieDoule=calories;
                calorieKm=calorieDoule/1000.0;
                calorie=decimalFormat.format(calorieKm);
            }
            //时间
            int durationS=statisticData.getTotalDuration();
            // The duration is passed in seconds and formatted by the calculation utility.
            duration = mCalculationUtils.showTimeCount(durationS);

            //步数
            step = String.valueOf(statisticData.getTotalStep()) ;
            exerciseTypeMap=exerciseType;
            // Uses the non-short-circuit |, so all three comparisons run; only types 2, 3 and 4
            // get a map.
            boolean isHaveMap= (exerciseTypeMap==2)
                    |   (exerciseTypeMap==3)
                    |   (exerciseTypeMap==4);
            if (isHaveMap){

                switch (mapType){
                    case TYPE_BAIDU:
                        holder.tmvBaiduMap.setVisibility(View.VISIBLE);
                        holder.mvGoogleMap.setVisibility(View.GONE);
                        long exerciseId= statisticData.getId();
                        // The id is boxed to a Long, and findViewWithTag compares with equals. If
                        // a recycled row gets a new id, a running task for the old id no longer
                        // finds that view.
                        holder.tmvBaiduMap.setTag(exerciseId);
                        // A new task starts on every getView call for a map row, including when a
                        // row is only rebound during scrolling.
                        new MapTaskBaidu().execute(exerciseId);
                        break;
                    case TYPE_GOOGLE:
                        holder.tmvBaiduMap.setVisibility(View.GONE);
                        holder.mvGoogleMap.setVisibility(View.VISIBLE);

                        long mapId= statisticData.getId();
                        holder.mvGoogleMap.setTag(mapId);
                        new MapTaskGoogle().execute(mapId);
                        break;

                }
            }else{
                holder.tmvBaiduMap.setVisibility(View.GONE);
                holder.mvGoogleMap.setVisibility(View.GONE);
            }


            holder.ivExerciseType.setImageLevel(exerciseType);
            holder.tvStartYMD.setText(date_ymd);
            holder.tvStartHM.setText(date_hm);
            // This reads the unit value cached by addItem. Before the first addItem call it is 1,
            // which shows kilometres.
            if (unitType==1){
                holder.tvDistanceValue.setText(distance);
                holder.tvDistanceUnit.setText(context.getResources().getString(R.string.run_distance_unit));
            }else{
                //英里
                decimalFormat=new DecimalFormat("######0.00");
                // Metres are turned into miles with the factor 0.62137, for example 1234 m gives
                // 0.76677 and then "0.77".
                double mileDistance = distanceM * 0.62137 /1000.0;
                holder.tvDistanceValue.setText(decimalFormat.format(mileDistance));
                holder.tvDistanceUnit.setText(context.getResources().getString(R.string.run_distance_unit_mile));
            }
            holder.tvCalorieValue.setText(calorie);
            holder.tvDurationValue.setText(duration);
            holder.tvStepValue.setText(step);

            // Default keeps both the steps and distance blocks. Type 3 hides only steps, and types
            // 6 to 11 and 13 hide both.
            switch (exerciseType){
                default:
                    holder.stepContainer.setVisibility(View.VISIBLE);
                    holder.distanceContainer.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    holder.stepContainer.setVisibility(View.GONE);
                    holder.distanceContainer.setVisibility(View.VISIBLE);
                    break;
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 13:
                    holder.stepContainer.setVisibility(View.GONE);
                    holder.distanceContainer.setVisibility(View.GONE);
                    break;
            }

        }catch (Exception ex){
            // Because mView was assigned before the try, a row is still returned after a failure.
            ex.printStackTrace();
        }

        return mView;
    }

    /**
     * Unlike addItem, this notifies the ListView, so the rows disappear at once.
     */
    public void clean(){
        statisticDatas.clear();
        notifyDataSetChanged();
    }

    /**
     * 绘制地图起点终点
     */
    public void drawStartBaidu(  List<LatLng> pointsGPS84, final BaiduMap baiduMap){
        // Despite the variable's name, this is the caller's list unchanged, and no conversion
        // happens here.
        List<LatLng> latLngsGCJ02  = pointsGPS84;

        //清除覆盖物
        baiduMap.clear();
        // The map is cleared before this check, so a track with zero or one point leaves an empty
        // map with no markers.
        if (latLngsGCJ02.size()<=1){
            Log.e(TAG,"Baidu: 没有运动起点和中点数据。");
            return;
        }

        double latN = latLngsGCJ02.get(0).latitude;
        double lonE = latLngsGCJ02.get(0).longitude;

        double latS = latLngsGCJ02.get(0).latitude;
        double lonW = latLngsGCJ02.get(0).longitude;
        // Finds the bounding box of the track. It starts from the first point, so index 0 is
        // compared with itself harmlessly.
        for (int i = 0; i < latLngsGCJ02.size(); i++){
            double lat = latLngsGCJ02.get(i).latitude;
            double lon = latLngsGCJ02.get(i).longitude;

            if (lat > latN) {
                latN = lat;
            }
            if (lat<latS){
                latS=lat;
            }
            if (lon > lonE) {
                lonE = lon;
            }
            if (lon<lonW){
                lonW=lon;
            }
        }
        LatLng NE, SW, CENTER;
        NE=new LatLng(latN,lonE);
        SW=new LatLng(latS,lonW);
        // The camera centre is the midpoint of the box, not the mean of the points.
        CENTER=new LatLng((latN+latS)/2,(lonE+lonW)/2);

        int levelList[]={10000000, 5000000, 2000000, 1000000, 500000, 200000, 100000, 50000, 25000,
                20000, 10000, 5000, 2000, 1000, 500, 200, 100, 50, 20};
        // The length of the box diagonal in metres, truncated to an int; it picks the zoom level
        // below.
        int distance= (int)DistanceUtil.getDistance(NE,SW);
        int i=0;
        // Stops at the first entry smaller than the diagonal. For 3000 m, entries down to 5000 are
        // not smaller and 2000 is, at index 12.
        for (; i < levelList.length; i++) {
            if (levelList[i] < distance) break;
        }
        // Continuing the example, index 12 gives level 14. A diagonal of 20 m or less runs past
        // the array, giving 21; one over 10000000 m gives 2.
        int mLevel= i+2;
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(CENTER,mLevel));

        //添加覆盖物
        LatLng startPoint=latLngsGCJ02.get(0);
        BitmapDescriptor bitmapStartPoint= BitmapDescriptorFactory.fromResource(R.mipmap.img_exercise_start_point);
        // The start and end markers share zIndex 8 and can be dragged. The route line is added
        // after them, by drawMyRouteBaidu.
        OverlayOptions startPointOptions=new MarkerOptions()
                .position(startPoint)
                .icon(bitmapStartPoint)
                .zIndex(8)
                .draggable(true);

        LatLng endPoint = latLngsGCJ02.get(latLngsGCJ02.size()-1);
        BitmapDescriptor endPointDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.img_exercise_stop_point);
        OverlayOptions stopPointOptions = new MarkerOptions()
                .position(endPoint)
                .icon(endPointDescriptor)
                .zIndex(8)
                .draggable(true);

        List<OverlayOptions> pointOptionsList=new ArrayList<OverlayOptions>();
        pointOptionsList.add(startPointOptions);
        pointOptionsList.add(stopPointOptions);
        // Both markers are added in one call; only the start and end points get one.
        baiduMap.addOverlays(pointOptionsList);

        // Gets the same at-least-two-point list that passed the size check above.
        drawMyRouteBaidu(latLngsGCJ02,baiduMap);
    }

    /**
     * 绘制地图起点终点
     */
    public void drawStartGoogle(  List<com.google.android.gms.maps.model.LatLng> pointsGPS84, final GoogleMap googleMap){
        // Mirrors drawStartBaidu for Google Maps, but measures the diagonal with getDistance in
        // this class instead of DistanceUtil.
        List<com.google.android.gms.maps.model.LatLng> latLngsGCJ02  = pointsGPS84;

        //清除覆盖物
        googleMap.clear();
        // Returns silently after clearing; unlike the Baidu path, nothing is logged.
        if (latLngsGCJ02.size()<=1){
            return;
        }

        double latN = latLngsGCJ02.get(0).latitude;
        double lonE = latLngsGCJ02.get(0).longitude;

        double latS = latLngsGCJ02.get(0).latitude;
        double lonW = latLngsGCJ02.get(0).longitude;

        for (int i = 0; i < latLngsGCJ02.size(); i++){
            double lat = latLngsGCJ02.get(i).latitude;
            double lon = latLngsGCJ02.get(i).longitude;

            if (lat > latN) {
                latN = lat;
            }
            if (lat<latS){
                latS=lat;
            }
            if (lon > lonE) {
                lonE = lon;
            }
            if (lon<lonW){
                lonW=lon;
            }
        }
        com.google.android.gms.maps.model.LatLng NE;
        com.google.android.gms.maps.model.LatLng SW;
        com.google.android.gms.maps.model.LatLng CENTER;
        NE=new com.google.android.gms.maps.model.LatLng(latN,lonE);
        SW=new com.google.android.gms.maps.model.LatLng(latS,lonW);
        CENTER=new com.google.android.gms.maps.model.LatLng((latN+latS)/2,(lonE+lonW)/2);

        int levelList[]={10000000, 5000000, 2000000, 1000000, 500000, 200000, 100000, 50000, 25000,
                20000, 10000, 5000, 2000, 1000, 500, 200, 100, 50, 20};
        // Truncated to whole metres before the same levelList search, so both engines pick zoom
        // levels with one rule.
        int distance= (int)getDistance(NE,SW);
        int i=0;
        for (; i < levelList.length; i++) {
            if (levelList[i] < distance) break;
        }
        int mLevel= i+2;
        // animateCamera moves the camera with an animation, not at once.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(CENTER,mLevel));

        //添加覆盖物
        com.google.android.gms.maps.model.LatLng startPoint=latLngsGCJ02.get(0);
        com.google.android.gms.maps.model.BitmapDescriptor bitmapStartPoint= com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.mipmap.img_exercise_start_point);
        com.google.android.gms.maps.model.MarkerOptions startPointOptions= new com.google.android.gms.maps.model.MarkerOptions()
                .position(startPoint)
                .icon(bitmapStartPoint)
                .zIndex(8.0F)
                .draggable(true);

        com.google.android.gms.maps.model.LatLng endPoint = latLngsGCJ02.get(latLngsGCJ02.size()-1);
        com.google.android.gms.maps.model.BitmapDescriptor endPointDescriptor = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.mipmap.img_exercise_stop_point);
        com.google.android.gms.maps.model.MarkerOptions stopPointOptions = new com.google.android.gms.maps.model.MarkerOptions()
                .position(endPoint)
                .icon(endPointDescriptor)
                .zIndex(8.0F)
                .draggable(true);

        // Each marker is added separately, because GoogleMap.addMarker takes one MarkerOptions.
        googleMap.addMarker(startPointOptions);
        googleMap.addMarker(stopPointOptions);

        // Draws the line from the same list, with no distance filtering.
        drawMyRouteGoogle(latLngsGCJ02,googleMap);
    }

    /**
     * Thins the track before drawing: a point is kept only if it lies at least 0.5 m from the last
     * kept point. For example, points 0.3 m and 0.6 m from the start keep only the second. The
     * caller must pass at least one point, since index 0 is read before the loop.
     */
    protected void drawMyRouteBaidu(List<LatLng> pointsGCJ02,BaiduMap baiduMap){
        List<LatLng> points_filtered=new ArrayList<>();
        double distance=0.0;
        LatLng lastPoint=pointsGCJ02.get(0);
        points_filtered.add(lastPoint);
        for (int i=0;i<pointsGCJ02.size();i++){
            if (i>0){
                distance= DistanceUtil.getDistance(lastPoint,pointsGCJ02.get(i));
                if (distance>=0.5){
                    points_filtered.add(pointsGCJ02.get(i));
                    lastPoint=pointsGCJ02.get(i);
                }
            }
        }
        // The final point is always appended so the line ends where the track ends, even if the
        // filter already kept it, in which case it appears twice.
        points_filtered.add(pointsGCJ02.get(pointsGCJ02.size()-1));

        // The colour is ARGB, so 0xAA gives a partly transparent red, 10 wide.
        OverlayOptions polylineOptions=new PolylineOptions()
                .color(0xAAFF0000)
                .width(10)
                .points(points_filtered);

        baiduMap.addOverlay(polylineOptions);
    }

    /**
     * Draws every point unfiltered, as a geodesic line following great circles. A null map is
     * skipped.
     */
    protected void drawMyRouteGoogle(List<com.google.android.gms.maps.model.LatLng> pointsGCJ02,GoogleMap googleMap){
        if (googleMap!=null){
            com.google.android.gms.maps.model.PolylineOptions lineOptions=new com.google.android.gms.maps.model.PolylineOptions().geodesic(true);
            lineOptions.addAll(pointsGCJ02);
            lineOptions.color(0xAAFF0000);
            lineOptions.width(10.0F);
            googleMap.addPolyline(lineOptions);
        }

    }
    //计算两个坐标点之间 的距离 返回值单位为米
    public double getDistance(com.google.android.gms.maps.model.LatLng startPt, com.google.android.gms.maps.model.LatLng endPt)
    {
        // The coordinates in radians. The formula is the spherical law of cosines on a
        // 6371 km sphere, scaled to metres.
        double lat1 = (Math.PI/180)*startPt.latitude;
        // Example: two points on one meridian, one degree of latitude apart, give acos(cos 1°),
        // which is 0.017453 rad; times 6371 that is 111.19 km.
        double lat2 = (Math.PI/180)*endPt.latitude;
        double lon1 = (Math.PI/180)*startPt.longitude;
        double lon2 = (Math.PI/180)*endPt.longitude;

        //地球半径
        double R = 6371;

        //两点间距离 km，如果想要米的话，结果*1000就可以了
        double d =  Math.acos(Math.sin(lat1)*Math.sin(lat2)+Math.cos(lat1)*Math.cos(lat2)*Math.cos(lon2-lon1))* R;

        // Turns kilometres into metres, so the example returns about 111195.
        return d*1000;
    }

    /**
     * 单独消息
     */
    private void sendMessage(int what,Object obj,int arg1,int arg2){
        // A value of -1 leaves arg1 or arg2 unset, so they keep Message's default of 0; a null obj
        // is likewise left out.
        if (mapHandler!=null){
            Message msg=Message.obtain();
            msg.what=what;
            // Because -1 means "unset", a real argument of -1 can't be sent.
            if (arg1!=-1){
                msg.arg1=arg1;
            }

            if (arg2!=-1){
                msg.arg2=arg2;
            }

            if (obj!=null){
                msg.obj=obj;
            }
            mapHandler.sendMessage(msg);
        }else{
            Log.e(TAG,  "handler is null, can't send message");
        }
    }


    /**
     * Holds the row's child views so recycled rows skip findViewById. Only one of the two map
     * views is made visible, by mapType.
     */
    private class ViewHolder{
        public ImageView ivExerciseType;
        public TextView tvStartYMD;
        public TextView tvStartHM;

        public TextureMapView tmvBaiduMap;
        public MapView mvGoogleMap;

        public TextView tvDistanceValue;
        public TextView tvDistanceUnit;
        public TextView tvCalorieValue;
        public TextView tvDurationValue;
        public TextView tvStepValue;

        public RelativeLayout distanceContainer;
        public RelativeLayout stepContainer;
    }



    /**
     * Loads, smooths and converts one exercise's track off the UI thread, then draws it on the
     * Baidu map of the row tagged with the same id.
     */
    class MapTaskBaidu extends AsyncTask<Long,Void,List<LatLng>>{

        /**
         * Set in doInBackground and read in onPostExecute. AsyncTask makes values written in the
         * background visible in onPostExecute.
         */
        private long exerciseId;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected List<LatLng> doInBackground(Long... params){
            // Only the first id passed to execute is used.
            exerciseId=params[0];
            List<ExercisePointData> exercisePointDatas=new ArrayList<>();
            List<LatLng> latLngs=new ArrayList<>();
            // A null or empty result skips all processing, so an empty list reaches drawStartBaidu
            // and only clears the map.
            exercisePointDatas=mGlobalGreenDAO.loadExercisePointDataByExerciseId(exerciseId);
            List<Map<String,Object>> points=new ArrayList<Map<String, Object>>();
            if (exercisePointDatas != null && exercisePointDatas.size()>0){
                for (int i = 0; i< exercisePointDatas.size(); i++){
                    Map<String,Object> pointMap=new HashMap<>();
                    pointMap.put("TimeStamp", exercisePointDatas.get(i).getTimeStamp());
                    pointMap.put("LAT", exercisePointDatas.get(i).getLatitude());
                    pointMap.put("LON", exercisePointDatas.get(i).getLongitude());
                    points.add(pointMap);
                }

                // Both smoothing passes get the key/value maps built above, with keys "TimeStamp",
                // "LAT" and "LON", in this order: the median filter first, then Savitzky-Golay.
                mCalculationUtils.optimalPointByAverageMedianFilteringAlgorithm(points);
                mCalculationUtils.optimalPointBySavitzkyGolay(points);
                // The size is read after smoothing, so the loop converts whatever points the list
                // holds by then.
                int pSize=points.size();
                if (pSize>0){
                    for (int i=0;i<pSize;i++){
                        LatLng latLng_gps84=new LatLng((Double)points.get(i).get("LAT") ,
                                (Double)(points.get(i).get("LON")));
                        // coord must come before convert, because convert works on the coordinate
                        // set last. The converter is a field shared by every Baidu task.
                        converter.coord(latLng_gps84);
                        LatLng latLng_gcj02=converter.convert();
                        latLngs.add(latLng_gcj02);
                    }
                }
            }

            return latLngs;
        }

        @Override
        protected void onPostExecute(List<LatLng> latLngPolygon) {
            super.onPostExecute(latLngPolygon);

            if (listView!=null){
                // The lookup runs only when the task finishes. If the row has been recycled for
                // another exercise, no view matches and nothing is drawn.
                final TextureMapView mapView=(TextureMapView) listView.findViewWithTag(exerciseId);

                if (mapView!=null){
                    //地图初始化
                    BaiduMap mBaiduMap=mapView.getMap();
                    mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);  //普通地图
                    mapView.showZoomControls(false);    //隐藏放大缩小键
                    mapView.showScaleControl(false);
                    com.baidu.mapapi.map.UiSettings ui=mBaiduMap.getUiSettings();
                    ui.setCompassEnabled(false);
                    ui.setAllGesturesEnabled(false);


                    // Receives possibly empty data; drawStartBaidu handles that by clearing the
                    // map.
                    drawStartBaidu(latLngPolygon,mBaiduMap);
                }
            }

        }

    }
    /**
     * Mirrors MapTaskBaidu for Google Maps, but converts coordinates with the calculation utility
     * and draws only once getMapAsync reports the map ready.
     */
    class MapTaskGoogle extends AsyncTask<Long,Void,List<com.google.android.gms.maps.model.LatLng>>{
        private long exerciseId;

        @Override
        protected List<com.google.android.gms.maps.model.LatLng> doInBackground(Long... params) {
            exerciseId=params[0];
            List<ExercisePointData> exercisePointDatas=new ArrayList<>();
            List<com.google.android.gms.maps.model.LatLng> latLngs=new ArrayList<>();
            exercisePointDatas=mGlobalGreenDAO.loadExercisePointDataByExerciseId(exerciseId);
            List<Map<String,Object>> points=new ArrayList<Map<String, Object>>();
            if (exercisePointDatas != null && exercisePointDatas.size()>0){
                for (int i = 0; i< exercisePointDatas.size(); i++){
                    Map<String,Object> pointMap=new HashMap<>();
                    pointMap.put("TimeStamp", exercisePointDatas.get(i).getTimeStamp());
                    pointMap.put("LAT", exercisePointDatas.get(i).getLatitude());
                    pointMap.put("LON", exercisePointDatas.get(i).getLongitude());
                    points.add(pointMap);
                }

                mCalculationUtils.optimalPointByAverageMedianFilteringAlgorithm(points);
                mCalculationUtils.optimalPointBySavitzkyGolay(points);
                int pSize=points.size();
                if (pSize>0){
                    for (int i=0;i<pSize;i++){
                        // The returned array holds the latitude at index 0 and the longitude at
                        // index 1.
                        double[]latLon_GC02=mCalculationUtils.gps84_To_Gcj02((Double)points.get(i).get("LAT"),(Double) points.get(i).get("LON"));
                        com.google.android.gms.maps.model.LatLng latLng_gcj02= new com.google.android.gms.maps.model.LatLng(latLon_GC02[0], latLon_GC02[1]);
                        latLngs.add(latLng_gcj02);
                    }
                }

            }

            return latLngs;
        }

        @Override
        protected void onPostExecute(final List<com.google.android.gms.maps.model.LatLng> latLngPolygon) {
            super.onPostExecute(latLngPolygon);

            if(listView!=null){
                // The same tag lookup as the Baidu task, so a recycled row draws nothing for the
                // old id.
                final MapView mapView=(MapView) listView.findViewWithTag(exerciseId);

                if (mapView!=null){
                    // The map is available only in the callback, so setup and drawing happen
                    // there, after onPostExecute has returned.
                    mapView.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            //地图初始化
                            UiSettings ui=googleMap.getUiSettings();
                            ui.setAllGesturesEnabled(false);
                            ui.setCompassEnabled(false);
                            ui.setMyLocationButtonEnabled(false);
                            ui.setZoomControlsEnabled(false);
                            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                            // This runs on the main thread, like the other getMapAsync callbacks,
                            // with the list captured from onPostExecute.
                            drawStartGoogle(latLngPolygon,googleMap);
                        }
                    });

                }
            }
        }
    }

    /**
     * Static and holding the adapter only weakly, so queued messages do not keep the adapter
     * reachable.
     */
    static class MapHandler extends Handler {
        WeakReference<ExerciseItemAdapter> mWeakReference;

        public MapHandler(ExerciseItemAdapter activity){
            mWeakReference=new WeakReference<ExerciseItemAdapter>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // A message that arrives after the adapter has been collected is dropped, because
            // get() then returns null.
            ExerciseItemAdapter mAdapter=mWeakReference.get();
            if (mAdapter!=null){
                switch (msg.what){
                    case MSG_GOOGLE_HAS_READY:

                        break;
                }
            }

        }
    }
}
