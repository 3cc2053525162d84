package com.zalnotra;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.talkcloud.room.TKRoomManager;
import com.zalnotra.ui.DeviceTestingActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start, the host's part: joins a room in the room manager stand-in, grants camera and
 * microphone as a user who allowed both, opens the device check, prints what it shows and writes
 * a screenshot to target/device-testing.png. Run it with mvn test -Dtest=DeviceTestingStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceTestingStart {
    @Test
    public void start() throws Exception {
        TKRoomManager.getInstance().joinRoom("me", new JSONObject().put("roomtype", 0));
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Activity activity = Robolectric.buildActivity(DeviceTestingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Camera: " + text(activity, R.id.tv_camera_state));
        System.out.println("Microphone: " + text(activity, R.id.tv_microphone_state));
        System.out.println("Media volume: " + text(activity, R.id.tv_seek_testing_voice));

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/device-testing.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/device-testing.png");
    }

    private static CharSequence text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }
}
