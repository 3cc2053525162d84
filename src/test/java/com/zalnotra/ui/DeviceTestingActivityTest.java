/*
 * Exercises the device check screen under Robolectric. Each test joins a room with chosen
 * properties, grants chosen permissions, starts DeviceTestingActivity through open, then reads
 * views, stored preferences and the room manager's state. The microphone level comes from
 * LevelShadow, so a meter's value is fixed by the amplitude the test sets. The recorder file on
 * external storage shows whether the microphone is held. Helpers read a view's visibility, its
 * text, the resource a drawable was made from, the meter's private index and the next started
 * activity.
 */
package com.zalnotra.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.classroomsdk.manage.WBSession;
import com.talkcloud.room.TKNotificationCenter;
import com.talkcloud.room.TKRoomManager;
import com.zalnotra.R;
import com.zalnotra.room.RoomClient;
import com.zalnotra.room.RoomSession;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;
import org.tkwebrtc.EglBase;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceTestingActivityTest.LevelShadow.class)
public class DeviceTestingActivityTest {
    /** MediaRecorder with the microphone level that a test sets. */
    @Implements(MediaRecorder.class)
    public static class LevelShadow extends ShadowMediaRecorder {
        /**
         * Static, so the test can set the level without reaching the recorder that the activity
         * creates.
         */
        static int amplitude;

        @Implementation
        protected int getMaxAmplitude() {
            return amplitude;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The activity's recording target; whether it exists is how the tests tell whether the
     * microphone is held.
     */
    private final File recorder = new File(Environment.getExternalStorageDirectory(), "recorder");
    private ActivityController<DeviceTestingActivity> controller;
    private DeviceTestingActivity activity;

    /**
     * Each joinRoom call makes a new local user and replaces the room properties, so a second open
     * in one test starts with no publishstate. Granted permissions add to those already granted,
     * and idle(0) runs the work the activity posted during setup.
     */
    private void open(int roomType, boolean showAssistantAV, String... granted) throws Exception {
        TKRoomManager.getInstance().joinRoom("me",
                new JSONObject().put("roomtype", roomType).put("isShowAssistantAV", showAssistantAV));
        shadowOf(app).grantPermissions(granted);
        controller = Robolectric.buildActivity(DeviceTestingActivity.class).setup();
        activity = controller.get();
        idle(0);
    }

    private void open(String... granted) throws Exception {
        open(0, false, granted);
    }

    /**
     * idleFor advances the looper's clock and runs the tasks due within that many milliseconds; 0
     * runs only what is already due.
     */
    private static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private int shown(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int drawn(int id) {
        // Gives the drawable resource the ImageView was set from, so icon checks compare resource
        // ids.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private int meter(int id) {
        // Reads DeviceTestingVolumeView's private index by reflection, because the view has no
        // getter for it.
        return ReflectionHelpers.getField(activity.findViewById(id), "index");
    }

    private String started() {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launchesFullScreenWithThePortraitPanelOnAPhone() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage("com.zalnotra");
        assertEquals(DeviceTestingActivity.class.getName(), launch.getComponent().getClassName());
        open();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        // Masking with both flags checks that each of them is set, whatever other window flags are
        // present.
        int flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertEquals(flags, activity.getWindow().getAttributes().flags & flags);
        assertEquals(View.VISIBLE, shown(R.id.ll_microphone_speaker));
        assertEquals(View.GONE, shown(R.id.ll_microphone_speaker_land));
        assertEquals(View.GONE, shown(R.id.divider_view));
    }

    @Test
    @Config(qualifiers = "large-land")
    public void aTabletFollowsTheSensorWithTheLandscapePanel() throws Exception {
        open();
        // The large-land qualifiers make DeviceUtil.isPad true and the screen landscape, so the
        // orientation is left to the sensor and the landscape panel is shown with its divider.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        assertEquals(View.VISIBLE, shown(R.id.ll_microphone_speaker_land));
        assertEquals(View.GONE, shown(R.id.ll_microphone_speaker));
        assertEquals(View.VISIBLE, shown(R.id.divider_view));
    }

    @Test
    public void theCameraPreviewPlaysOnlyWithPermission() throws Exception {
        open();
        // Without camera permission the renderer stays INVISIBLE behind the placeholder image, and
        // no publishstate is set.
        assertEquals(View.INVISIBLE, shown(R.id.surfaceViewRenderer));
        assertEquals(View.VISIBLE, shown(R.id.img_video_back));
        assertEquals(R.drawable.tk_device_camera_disable, drawn(R.id.iv_camera_state));
        assertEquals(activity.getString(R.string.camera_preview_disable), text(R.id.tv_camera_state));
        assertNull(TKRoomManager.getInstance().getMySelf().properties.get("publishstate"));

        // The second open builds a new activity with the camera granted. The renderer then plays
        // the local video for peer me, and publishstate becomes 1.
        open(Manifest.permission.CAMERA);
        assertEquals(View.VISIBLE, shown(R.id.surfaceViewRenderer));
        assertEquals(View.GONE, shown(R.id.img_video_back));
        assertEquals(R.drawable.tk_device_camera_enable, drawn(R.id.iv_camera_state));
        assertEquals(activity.getColor(R.color.color_camera_preview_enable),
                ((TextView) activity.findViewById(R.id.tv_camera_state)).getCurrentTextColor());
        assertEquals(1, TKRoomManager.getInstance().getMySelf().properties.get("publishstate"));
        assertSame(activity.findViewById(R.id.surfaceViewRenderer), TKRoomManager.getInstance().getVideoRenderer("me"));
    }

    @Test
    public void theMicrophoneMetersFollowTheLevelEvery700msOnlyWithPermission() throws Exception {
        // The amplitude is set to the maximum before open, so a meter still at 0 shows that no
        // level was read without the permission.
        LevelShadow.amplitude = 32767;
        open();
        idle(700);
        assertFalse(recorder.exists());
        assertEquals(0, meter(R.id.volume_land));
        assertEquals(View.VISIBLE, shown(R.id.iv_microphone_state_land));
        assertEquals(activity.getString(R.string.microphone_preview_describe_disable), text(R.id.tv_microphone_state));

        open(Manifest.permission.RECORD_AUDIO);
        assertTrue(recorder.exists());
        assertEquals(View.GONE, shown(R.id.iv_microphone_state));
        // Amplitude -> index: a ratio to 600 of 1 gives 0; up to 15 dB as it is; above, times 2/3.
        int[][] levels = {{3000, 13}, {1199, 0}, {3600, 15}, {4200, 10}, {32767, 22}};
        // The pairs follow that rule in integer steps: 3000/600 = 5 gives 20*log10(5) = 13.98,
        // kept as 13; 3600/600 = 6 gives 15; 4200/600 = 7 gives 16.9, kept as 16, and 16*2/3 = 10.
        for (int[] level : levels) {
            LevelShadow.amplitude = level[0];
            idle(700);
            assertEquals(level[1], meter(R.id.volume));
            assertEquals(level[1], meter(R.id.volume_land));
        }

        // In the background the microphone is let go and the meters stand; back, they move again.
        controller.pause();
        assertFalse(recorder.exists());
        LevelShadow.amplitude = 3000;
        idle(700);
        // The meter still holds 22 from the 32767 reading taken before the pause, although the
        // amplitude is now 3000.
        assertEquals(22, meter(R.id.volume));
        controller.resume();
        idle(700);
        assertEquals(13, meter(R.id.volume));
    }

    @Test
    public void theMediaVolumeShowsAsAPercentageAndFollowsTheSystem() throws Exception {
        AudioManager audio = app.getSystemService(AudioManager.class);
        // With Robolectric's music maximum of 15, a volume of 7 shows as 7*100/15 = 46.67,
        // truncated to 46.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        open();
        assertEquals(46, ((SeekBar) activity.findViewById(R.id.seek_testing_voice_land)).getProgress());
        assertEquals("46%", text(R.id.tv_seek_testing_voice));
        assertEquals(R.drawable.tk_device_testing_icon_yinliang, drawn(R.id.img_testing_voice));

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        // The broadcast makes the observer read the volume again as 0, which switches the icon to
        // the muted one.
        volumeChanged(AudioManager.STREAM_MUSIC);
        assertEquals(0, ((SeekBar) activity.findViewById(R.id.seek_testing_voice)).getProgress());
        assertEquals("0%", text(R.id.tv_seek_testing_voice_land));
        assertEquals(R.drawable.tk_device_testing_icon_yinliang_no, drawn(R.id.img_testing_voice_land));

        // Another stream's change is not the media volume's.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 15, 0);
        // 15 is the maximum, so a music change would read 100%; the label staying at 0% shows that
        // the ring broadcast was filtered out.
        volumeChanged(AudioManager.STREAM_RING);
        assertEquals("0%", text(R.id.tv_seek_testing_voice));
    }

    private void volumeChanged(int stream) {
        // Sends the action and the extra that VolumeChangeObserver listens for; idle(0) delivers
        // the broadcast on the main looper.
        app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION")
                .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", stream));
        idle(0);
    }

    @Test
    public void thePreviewSwitchTogglesItsIconAndTheStoredFlag() throws Exception {
        open();
        // The switch's state is kept under isPreview in the RoomNuberAndNick preferences. Each
        // read uses the opposite of the expected value as its default, so a missing key fails the
        // check.
        SharedPreferences preferences = app.getSharedPreferences("RoomNuberAndNick", 0);
        activity.findViewById(R.id.iv_judge_preview).performClick();
        assertEquals(R.drawable.tk_video_preview_disable, drawn(R.id.iv_judge_preview));
        assertFalse(preferences.getBoolean("isPreview", true));
        activity.findViewById(R.id.iv_judge_preview).performClick();
        assertEquals(R.drawable.tk_video_preview_enable, drawn(R.id.iv_judge_preview));
        assertTrue(preferences.getBoolean("isPreview", false));
    }

    @Test
    public void okOpensOneToOneAndKeepsTheRoom() throws Exception {
        open(Manifest.permission.CAMERA);
        TKRoomManager room = TKRoomManager.getInstance();
        List<Integer> posted = new ArrayList<>();
        // Records the ids posted to observers of 1024; after OK the list must hold that id exactly
        // once.
        TKNotificationCenter.getInstance().addObserver((id, args) -> posted.add(id), 1024);
        activity.findViewById(R.id.txt_testing_ok).performClick();
        assertEquals(OneToOneActivity.class.getName(), started());
        assertTrue(activity.isFinishing());
        assertEquals(List.of(1024), posted);
        // OK stops the local video but keeps the room: after destroy, the same room manager still
        // holds the joined user.
        assertNull(room.getVideoRenderer("me"));
        controller.pause().stop().destroy();
        assertSame(room, TKRoomManager.getInstance());
        assertNotNull(room.getMySelf());
    }

    @Test
    public void okOpensOneToManyWithAssistantAudioVideoOrInAnotherRoomType() throws Exception {
        // With room type 0, showing the assistants' audio and video is enough to lead to the
        // one-to-many screen; room type 3 leads there without it.
        open(0, true);
        activity.findViewById(R.id.txt_testing_ok).performClick();
        assertEquals(OneToManyActivity.class.getName(), started());
        open(3, false);
        activity.findViewById(R.id.txt_testing_ok).performClick();
        assertEquals(OneToManyActivity.class.getName(), started());
    }

    @Test
    public void backTearsTheRoomDown() throws Exception {
        open(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        TKRoomManager room = TKRoomManager.getInstance();
        room.registerRoomObserver(new Object());
        RoomSession session = RoomSession.getInstance();
        WBSession whiteboard = WBSession.getInstance();
        // getPreEgl creates the EglBase if needed; teardown must release it and drop it, so a
        // later call makes a new one.
        EglBase egl = RoomClient.getInstance().getPreEgl();
        // onKeyDown returning true shows that the activity consumes the back key instead of
        // passing it on.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.isFinishing());
        // Teardown is checked after the full lifecycle has run: the recorder, user, observer,
        // renderer and EGL are gone, and every singleton is replaced.
        controller.pause().stop().destroy();
        assertFalse(recorder.exists());
        assertNull(room.getMySelf());
        assertNull(room.getRoomObserver());
        assertNull(room.getVideoRenderer("me"));
        assertTrue(egl.getEglBaseContext().isReleased());
        assertNotSame(egl, RoomClient.getInstance().getPreEgl());
        assertNotSame(session, RoomSession.getInstance());
        assertNotSame(whiteboard, WBSession.getInstance());
        assertNotSame(room, TKRoomManager.getInstance());
    }

    @Test
    public void rotationSwitchesThePanelsAndSizesOk() throws Exception {
        open();
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        idle(0);
        // Getting the same instance back after configurationChange shows the activity handles the
        // rotation itself instead of being recreated.
        assertSame(activity, controller.get());
        assertEquals(View.VISIBLE, shown(R.id.ll_microphone_speaker_land));
        assertEquals(View.GONE, shown(R.id.ll_microphone_speaker));
        int topWidth = activity.findViewById(R.id.ll_layout_top).getWidth();
        assertTrue(topWidth > 0);
        // The OK button is sized to 380/600 of the top bar's width: a 600-pixel bar gives 380, and
        // a 900-pixel one gives 570.
        assertEquals(topWidth * 380 / 600, activity.findViewById(R.id.txt_testing_ok).getLayoutParams().width);
    }

    @Test
    public void aConfigurationBroadcastClosesTheScreenUnlessARotationCameFirst() throws Exception {
        open();
        Intent changed = new Intent("android.intent.action.CONFIGURATION_CHANGED");
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // A CONFIGURATION_CHANGED broadcast that comes right after a rotation leaves the screen
        // open.
        app.sendBroadcast(changed);
        idle(0);
        assertFalse(activity.isFinishing());
        // After a pause and resume, the same broadcast with no rotation before it finishes the
        // activity.
        controller.pause().resume();
        app.sendBroadcast(changed);
        idle(0);
        assertTrue(activity.isFinishing());
    }
}
