/*
 * Runs a pre-room device check: a camera preview drawn by TKRoomManager into a
 * SurfaceViewRenderer, a microphone meter fed by a MediaRecorder sampled on a Handler, and a
 * speaker volume readout fed by VolumeChangeObserver. onCreate builds the views, picks the
 * landscape or portrait layout and registers a configuration-change receiver. Each onResume
 * re-checks the camera and audio permissions and starts preview and recording, and onPause stops
 * recording. The OK button opens one of two room activities and keeps the room alive. Any other
 * exit leaves the room and tears down the room and whiteboard sessions in onDestroy.
 */
package com.zalnotra.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.classroomsdk.manage.WBSession;
import com.zalnotra.R;
import com.zalnotra.room.RoomClient;
import com.zalnotra.room.RoomControler;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomSession;
import com.zalnotra.tools.DeviceUtil;
import com.zalnotra.tools.VolumeChangeObserver;
import com.talkcloud.room.TKNotificationCenter;
import com.talkcloud.room.TKRoomManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.tkwebrtc.EglBase;
import org.tkwebrtc.RendererCommon;
import org.tkwebrtc.SurfaceViewRenderer;

/**
 * Implements VolumeChangeListener so the observer created in onResume can report media volume
 * changes back through onVolumeChanged.
 */
public class DeviceTestingActivity extends Activity implements VolumeChangeObserver.VolumeChangeListener {
    private ImageView img_video_back;
    /**
     * Taken from RoomClient in initView rather than created here; the renderer is initialised with
     * its context.
     */
    private EglBase eglBase;
    private SurfaceViewRenderer surfaceViewRenderer;

    private ImageView iv_camera_state;
    private TextView tv_camera_state;

    /**
     * Portrait and landscape meters are always set together, and screenLand/screenVertical decide
     * which container is visible.
     */
    private DeviceTestingVolumeView volume;
    private DeviceTestingVolumeView volume_land;

    private ImageView iv_microphone_state;
    private TextView tv_microphone_state;

    private ImageView iv_microphone_state_land;
    private TextView tv_microphone_state_land;

    private ImageView img_testing_voice;
    private ImageView img_testing_voice_land;

    private SeekBar seek_testing_voice;
    private SeekBar seek_testing_voice_land;

    private TextView tv_seek_testing_voice;
    private TextView tv_seek_testing_voice_land;

    private Button txt_testing_ok;
    /**
     * Clicking it flips isPreview and stores the new value in preferences; on this screen it
     * changes only the icon.
     */
    private ImageView iv_judge_preview;//视频预览

    /**
     * Starts as true on each creation, whatever value was stored before.
     */
    private boolean isPreview = true;
    private VolumeChangeObserver mVolumeChangeObserver;

    private RelativeLayout ll_microphone_speaker_land;
    private LinearLayout ll_microphone_speaker;
    private View divider_view;
    private LinearLayout ll_layout_top;

    /**
     * Captured once in onCreate and reused by screenLand/screenVertical, which change only its
     * width and set it back on the OK button.
     */
    private LinearLayout.LayoutParams testingOkLayoutParams;

    //是否是点击确定按钮关闭DeviceTestingActivity
    private boolean isClickOkButton;

    /**
     * Set by onConfigurationChanged and cleared in onPause; LocaleChangeReceiver closes the screen
     * only while it is false.
     */
    private boolean mHorizontalVerticalChange; // 检测横竖屏切换

    private LocaleChangeReceiver mLocaleChangeReceiver;
    private IntentFilter intentFilter;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tablets may follow the sensor; phones are pinned to portrait, and the request is skipped
        // when portrait is already set.
        if (DeviceUtil.isPad(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must come before setContentView, or Android rejects the window feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置当前窗体为全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tk_activity_device_testing);
        initView();

        // The cast assumes the OK button's parent in tk_activity_device_testing is a LinearLayout;
        // initView has to run first so txt_testing_ok is set.
        testingOkLayoutParams = (LinearLayout.LayoutParams) txt_testing_ok.getLayoutParams();
        // The initial layout is chosen from the current configuration, since
        // onConfigurationChanged only reports later changes.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){//横屏
            screenLand();
        }else{
            screenVertical();
        }
        intentFilter= new IntentFilter();
        intentFilter.addAction("android.intent.action.CONFIGURATION_CHANGED");
        mLocaleChangeReceiver=new LocaleChangeReceiver();
        // Paired with unregisterReceiver at the end of onDestroy.
        registerReceiver(mLocaleChangeReceiver,intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-checked on every resume because permissions can change while the screen is in the
        // background; these methods only check the grant and update the UI.
        requestCameraPermissions();
        requestAudioPermissions();

        // The observer of the previous resume is let go before a new one is registered.
        if (mVolumeChangeObserver != null) {
            mVolumeChangeObserver.unregisterReceiver();
        }
        //获取系统媒体音量变化监听器实例
        mVolumeChangeObserver = new VolumeChangeObserver(this);
        //设置系统媒体音量变化监听器响应接口实现
        mVolumeChangeObserver.setVolumeChangeListener(this);
        //注册系统媒体音量变化监听器
        mVolumeChangeObserver.registerReceiver();
        //获取当前媒体音量
        setVolume(mVolumeChangeObserver.getCurrentMusicVolume());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The microphone is let go in the background; onResume starts recording again.
        mHandler.removeCallbacks(mUpdateMicStatusTimer);
        stopRecord();
        // Clears the rotation marker so a configuration broadcast received after this pause closes
        // the screen.
        mHorizontalVerticalChange=false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Swaps the microphone and speaker panel and resizes the OK button for the new
        // orientation, then marks the change as a rotation for LocaleChangeReceiver.
        if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE){//横屏
            screenLand();
        }else{
            screenVertical();

        }
        mHorizontalVerticalChange=true;
    }


    /**
     * Below API 23 the camera is treated as granted and the preview starts at once. Otherwise a
     * missing CAMERA grant hides the renderer behind the placeholder image and shows the disabled
     * state.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestCameraPermissions() {
        List<String> permissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    permissions.add(Manifest.permission.CAMERA);
                }
            }
            //申请CAMERA权限
            if (permissions.size() > 0) {
                // 设置视频渲染view不显示
                surfaceViewRenderer.setVisibility(View.INVISIBLE);
                // The placeholder image covers the area where the video would be while the camera
                // is unavailable.
                img_video_back.setVisibility(View.VISIBLE);
                // 设置摄像头为✘状态
                iv_camera_state.setImageResource(R.drawable.tk_device_camera_disable);
                tv_camera_state.setText(R.string.camera_preview_disable);
                tv_camera_state.setTextColor(getResources().getColor(R.color.color_camera_preview_disable));
            } else {
                // 初始化视频渲染view
                initSurfaceView();
            }
        } else {
            // 初始化视频渲染view
            initSurfaceView();
        }
    }

    /**
     * Maps the RECORD_AUDIO grant state to hasAudioPermissions: granted, or below API 23, starts
     * the meter, and missing shows the microphone as disabled.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestAudioPermissions() {
        List<String> permissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    permissions.add(Manifest.permission.RECORD_AUDIO);
                }
            }
            //申请RECORD_AUDIO权限
            if (permissions.size() > 0) {
                hasAudioPermissions(false);
            } else {
                hasAudioPermissions(true);
            }
        } else {
            hasAudioPermissions(true);
        }
    }

    /**
     * 初始化视频渲染view
     */
    private void initSurfaceView() {
        // Runs on each resume with a camera grant, so the renderer is shown, the publish state is
        // set and playback is requested again every time.
        surfaceViewRenderer.setVisibility(View.VISIBLE);
        img_video_back.setVisibility(View.GONE);
        //设置摄像头为✔︎状态
        iv_camera_state.setImageResource(R.drawable.tk_device_camera_enable);
        tv_camera_state.setText(R.string.camera_preview_enable);
        tv_camera_state.setTextColor(getResources().getColor(R.color.color_camera_preview_enable));

        // 动态更新发布状态的属性
        TKRoomManager.getInstance().changeUserProperty(
                TKRoomManager.getInstance().getMySelf().peerId,
                TKRoomManager.getInstance().getMySelf().peerId,
                "publishstate", 1);

        // Queued through post so playVideo runs on a later pass of the UI thread, after the
        // renderer has been made visible.
        surfaceViewRenderer.post(new Runnable() {
            @Override
            public void run() {
                TKRoomManager.getInstance().playVideo("", surfaceViewRenderer, RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
            }
        });
    }

    /**
     * 是否拥有录音权限
     *
     * @param flag
     */
    private void hasAudioPermissions(boolean flag) {
        // Both orientation variants of the icon and label are updated so a rotation shows the same
        // state.
        if (flag) {
            //设置麦克风为✔︎状态
            iv_microphone_state.setVisibility(View.GONE);
            iv_microphone_state_land.setVisibility(View.GONE);
            tv_microphone_state.setText(R.string.microphone_preview_describe);
            tv_microphone_state_land.setText(R.string.microphone_preview_describe);
            tv_microphone_state.setTextColor(getResources().getColor(R.color.color_camera_preview_enable));
            tv_microphone_state_land.setTextColor(getResources().getColor(R.color.color_camera_preview_enable));
            // Last, so that a recorder that fails to start can show the microphone as not working.
            startRecord();
        } else {
            // Releasing the recorder first ends the meter loop, because updateMicStatus stops
            // reposting once mMediaRecorder is null. The meters are then zeroed so no stale level
            // remains.
            stopRecord();
            volume.setIndex(0);
            volume_land.setIndex(0);

            // 设置麦克风为✘状态
            iv_microphone_state.setVisibility(View.VISIBLE);
            iv_microphone_state_land.setVisibility(View.VISIBLE);
            tv_microphone_state.setText(R.string.microphone_preview_describe_disable);
            tv_microphone_state_land.setText(R.string.microphone_preview_describe_disable);
            tv_microphone_state.setTextColor(getResources().getColor(R.color.color_camera_preview_disable));
            tv_microphone_state_land.setTextColor(getResources().getColor(R.color.color_camera_preview_disable));
        }
    }

    /**
     * 初始化 View
     */
    private void initView() {
        img_video_back = findViewById(R.id.img_video_back);
        surfaceViewRenderer = findViewById(R.id.surfaceViewRenderer);
        // The renderer must be initialised with the EGL context before any frame is played into it
        // by initSurfaceView.
        eglBase = RoomClient.getInstance().getPreEgl();
        surfaceViewRenderer.init(eglBase.getEglBaseContext(), null);
        RoomClient.getInstance().setPreEglMap(eglBase, true);

        iv_camera_state = findViewById(R.id.iv_camera_state);
        tv_camera_state = findViewById(R.id.tv_camera_state);
        volume = findViewById(R.id.volume);
        volume_land = findViewById(R.id.volume_land);
        iv_microphone_state = findViewById(R.id.iv_microphone_state);
        tv_microphone_state = findViewById(R.id.tv_microphone_state);
        iv_microphone_state_land = findViewById(R.id.iv_microphone_state_land);
        tv_microphone_state_land = findViewById(R.id.tv_microphone_state_land);
        img_testing_voice = findViewById(R.id.img_testing_voice);
        img_testing_voice_land = findViewById(R.id.img_testing_voice_land);
        seek_testing_voice = findViewById(R.id.seek_testing_voice);
        seek_testing_voice_land = findViewById(R.id.seek_testing_voice_land);
        tv_seek_testing_voice = findViewById(R.id.tv_seek_testing_voice);
        tv_seek_testing_voice_land = findViewById(R.id.tv_seek_testing_voice_land);
        txt_testing_ok = findViewById(R.id.txt_testing_ok);
        iv_judge_preview = findViewById(R.id.iv_judge_preview);
        ll_microphone_speaker_land = findViewById(R.id.ll_microphone_speaker_land);
        ll_microphone_speaker = findViewById(R.id.ll_microphone_speaker);
        divider_view = findViewById(R.id.divider_view);
        ll_layout_top = findViewById(R.id.ll_layout_top);

        // Seek bars run from 0 to 100 so they take the percentage computed in setVolume directly.
        volume.setIndex(0);
        volume_land.setIndex(0);
        seek_testing_voice.setMax(100);
        seek_testing_voice_land.setMax(100);

        iv_judge_preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPreview) {
                    iv_judge_preview.setImageResource(R.drawable.tk_video_preview_disable);
                } else {
                    iv_judge_preview.setImageResource(R.drawable.tk_video_preview_enable);
                }
                isPreview = !isPreview;
                // commit writes synchronously on the UI thread, so the stored value is on disk
                // before the click returns.
                SharedPreferences preferences = getSharedPreferences("RoomNuberAndNick", MODE_PRIVATE); // 存入数据
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("isPreview", isPreview);
                editor.commit();
            }
        });

        txt_testing_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag tells onDestroy to skip leaving the room, and disabling the button
                // blocks a second click from starting the room screen twice.
                isClickOkButton = true;
                txt_testing_ok.setClickable(false);
                Intent intent;
                // Room type 0 without assistant audio and video goes to OneToOneActivity, and
                // every other case goes to OneToManyActivity.
                if (RoomInfo.getInstance().getRoomType() == 0 && !RoomControler.isShowAssistantAV()) {
                    // 一对一
                    intent = new Intent(DeviceTestingActivity.this, OneToOneActivity.class);
                } else {
                    intent = new Intent(DeviceTestingActivity.this, OneToManyActivity.class);
                }
                startActivity(intent);
                // The local renderer is released here because onDestroy skips that step when the
                // OK flag is set.
                releaseSurfaceView();
                TKNotificationCenter.getInstance().postNotificationName(1024);
                finish();
            }
        });
    }

    /**
     * The width is computed in a posted runnable because getWidth is 0 until layout has run.
     */
    private void screenLand() {
        ll_microphone_speaker_land.setVisibility(View.VISIBLE);
        ll_microphone_speaker.setVisibility(View.GONE);
        divider_view.setVisibility(View.VISIBLE);

        ll_layout_top.post(new Runnable() {
            @Override
            public void run() {
                // Multiplies before dividing to keep integer precision: a 1200 px top bar gives
                // 1200 * 380 / 600 = 760 px.
                testingOkLayoutParams.width = ll_layout_top.getWidth() * 380/600;
                txt_testing_ok.setLayoutParams(testingOkLayoutParams);
            }
        });
    }

    /**
     * The null check covers a renderer already cleared by releaseSurfaceView. The OK button is
     * sized to the measured video width once layout has run.
     */
    private void screenVertical() {
        ll_microphone_speaker_land.setVisibility(View.GONE);
        ll_microphone_speaker.setVisibility(View.VISIBLE);
        divider_view.setVisibility(View.GONE);

        if (surfaceViewRenderer != null) {
            surfaceViewRenderer.post(new Runnable() {
                @Override
                public void run() {
                    testingOkLayoutParams.width = surfaceViewRenderer.getWidth();
                    txt_testing_ok.setLayoutParams(testingOkLayoutParams);
                }
            });
        }
    }

    /**
     * Called by VolumeChangeObserver when the system media volume changes.
     */
    @Override
    public void onVolumeChanged(int volume) {
        setVolume(volume);
    }

    private void setVolume(int volume) {
        // Integer percentage of the media stream maximum, which must be non-zero: volume 7 of 15
        // gives 700 / 15 = 46, shown as "46%".
        int percentage = (volume * 100) / (mVolumeChangeObserver.getMaxMusicVolume());
        // Only a computed 0% shows the muted icon, so volume 1 of a maximum over 100 would also
        // count as muted.
        if (percentage == 0) {
            img_testing_voice.setImageResource(R.drawable.tk_device_testing_icon_yinliang_no);
            img_testing_voice_land.setImageResource(R.drawable.tk_device_testing_icon_yinliang_no);
        } else {
            img_testing_voice.setImageResource(R.drawable.tk_device_testing_icon_yinliang);
            img_testing_voice_land.setImageResource(R.drawable.tk_device_testing_icon_yinliang);
        }
        seek_testing_voice.setProgress(percentage);
        seek_testing_voice_land.setProgress(percentage);
        tv_seek_testing_voice.setText(percentage + "%");
        tv_seek_testing_voice_land.setText(percentage + "%");
    }

    //声明MediaRecorder对象
    private MediaRecorder mMediaRecorder = null;
    //语音录制存放文件
    private File recorderFile;

    /**
     * Reuses a recorder left from an earlier call or creates one. The MediaRecorder state machine
     * needs this order: source, output format, encoder, output file, prepare, start.
     */
    public void startRecord() {
        if (mMediaRecorder == null)
            mMediaRecorder = new MediaRecorder();
        try {
            // 设置麦克风
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // recorderFileExists also assigns recorderFile, so it has to run before createNewFile,
            // or the first call would dereference null.
            if (recorderFileExists()) {
                recorderFile.delete();//删除文件
            }
            // Creates an empty file at the recorder path, and any I/O failure here lands in the
            // IOException handler below.
            recorderFile.createNewFile();//创建新文件
            /* 设置输出格式 */
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            /* 设置编码格式 */
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
            /* 设置输出文件的路径 */
            mMediaRecorder.setOutputFile(recorderFile.getAbsolutePath());
            /*最长录制时间 10分钟*/
            mMediaRecorder.setMaxDuration(1000*60*10);
            /*准备录制*/
            mMediaRecorder.prepare();
            /*开始录制*/
            mMediaRecorder.start();
            // Starts the polling loop. If any step above throws, the loop never starts, the recorder
            // is released and the microphone is shown as not working.
            updateMicStatus();
        } catch (IllegalStateException e) {
            // hasAudioPermissions(false) calls stopRecord, which releases the half-configured
            // recorder, so the next startRecord begins with a new one.
            hasAudioPermissions(false);
        } catch (IOException e) {
            hasAudioPermissions(false);
        }
    }

    /**
     * Can be called repeatedly: with no recorder only the file check and delete run. It is reached
     * from onPause, onDestroy and the failure path of startRecord.
     */
    public void stopRecord() {
        if (recorderFileExists()) {//存在录制文件就删除
            recorderFile.delete();
        }
        if (mMediaRecorder != null) {
            try {
                // stop throws if recording never started, so that case is ignored and the recorder
                // is still reset and released.
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                // 录制未成功开始时 stop 会抛出异常
            }
            mMediaRecorder.reset();
            mMediaRecorder.release();
            // Clearing the field ends the updateMicStatus loop and makes the next startRecord
            // build a new recorder.
            mMediaRecorder = null;
        }
    }

    //判断录制文件recorder是否存在
    private boolean recorderFileExists() {
        // Rebuilds the path under the external storage root on every call and stores it in
        // recorderFile, which startRecord and stopRecord then use.
        recorderFile = new File(Environment.getExternalStorageDirectory() + "/recorder");
        return recorderFile.exists();
    }

    /**
     * Milliseconds between meter samples.
     */
    private int SPACE = 700;// 间隔取样时间
    /**
     * Amplitude divisor applied before the decibel step in updateMicStatus.
     */
    private int BASE = 600; // 振幅
    private int db = 0;
    /**
     * Created on the thread that builds the activity, so the posted samples run on the UI thread
     * and can touch the meters.
     */
    private Handler mHandler = new Handler();

    /**
     * Each run calls updateMicStatus, which reposts this runnable, so samples repeat every SPACE
     * ms until the recorder is null or the callbacks are removed.
     */
    private Runnable mUpdateMicStatusTimer = new Runnable() {
        public void run() {
            updateMicStatus();
        }
    };

    //振幅与db计算,获取音量,mMediaRecorder.getMaxAmplitude()可以获取音量值
    private void updateMicStatus() {
        if (mMediaRecorder != null) {
            // getMaxAmplitude gives the peak since the previous call, and integer division by BASE
            // makes any peak below 1200 count as silence. For example, a peak of 6000 gives ratio
            // 10.
            int ratio = mMediaRecorder.getMaxAmplitude() / BASE;
            if (ratio > 1) {
                // Ratio 10 gives 20 * log10(10) = 20 dB, and the full peak of 32767 gives ratio 54
                // and 34 dB.
                db = (int) (20 * Math.log10(ratio));
            } else {
                db = 0;
            }
            int index = db;
            // Levels above 15 are scaled by two thirds, so 20 dB becomes index 13 and 34 dB
            // becomes index 22, while 15 and below pass through unchanged.
            if (db > 15) {
                index = db * 2 / 3;
            }
            volume.setIndex(index);
            volume_land.setIndex(index);
            mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes without setting isClickOkButton, so onDestroy goes through the full room
        // teardown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Guarded so a second call does not release the renderer twice. Clearing the field makes
     * screenVertical skip its resize afterwards, and playback of the local peer's video is stopped
     * each time.
     */
    private void releaseSurfaceView(){
        if (surfaceViewRenderer != null) {
            surfaceViewRenderer.release();
            surfaceViewRenderer = null;
        }
        TKRoomManager.getInstance()
                .unPlayVideo(TKRoomManager.getInstance().getMySelf().peerId);
    }

    @Override
    protected void onDestroy() {
        // Expects onResume to have run at least once, because that is where mVolumeChangeObserver
        // is created.
        mVolumeChangeObserver.unregisterReceiver();
        mHandler.removeCallbacks(mUpdateMicStatusTimer);
        // The handler is dropped after its callbacks are removed, so no meter sample runs after
        // destruction.
        mHandler = null;
        stopRecord();

        // The OK path leaves the room and its sessions running for the room activity it started,
        // and only the click state is restored.
        if (isClickOkButton) { // 点击的确定按钮结束本界面
            isClickOkButton = false;
            txt_testing_ok.setClickable(true);
        } else {
            // Any other exit tears everything down in order: renderer and local playback, then
            // leaving the room, clearing the room observer, resetting video and room sessions,
            // releasing the whiteboard, and destroying the room manager.
            releaseSurfaceView();
            TKRoomManager.getInstance().leaveRoom();
            // 清除渲染数据
            TKRoomManager.getInstance().registerRoomObserver(null);
            RoomClient.getInstance().onResetVideo();
            RoomSession.getInstance().onStop();
            RoomSession.getInstance().resetRoomSession();
            WBSession.getInstance().onRelease();
            TKRoomManager.getInstance().destroy();
        }
        unregisterReceiver(mLocaleChangeReceiver);
        super.onDestroy();

    }

    //配置变化（非横竖屏切换）时关闭本界面
    public class LocaleChangeReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.CONFIGURATION_CHANGED")) {
                // A configuration change that follows a rotation since the last pause is ignored,
                // and any other one, such as a locale change, finishes the activity.
                if(!mHorizontalVerticalChange){
                    finish();
                }
            }
        }
    }
}
