/*
 * Hosts the game. onCreate makes the window full-screen landscape, derives a scale factor from the
 * screen size, loads UI, card and translation assets into static holders, then creates the game
 * view and a banner ad view. onResume places both views in one RelativeLayout, with the ad at the
 * top, and reloads the ad. onPause and onResume stop and restart accelerometer readings, and a
 * sharp X-and-Z movement between two readings sets the game view's gestureState to 1.
 */
package eu.ixderio.game.makao;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import eu.ixderio.game.makao.support.Translations;

public class MakaoActivity extends Activity implements SensorEventListener {
    private RelativeLayout gameLayout;
    private GameView game = null;
    private int screenWidth, screenHeight;
    private float scale;
    private AdView adView;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private float lastX, lastY, lastZ;
    private boolean sensorPrimed;

    /**
     * Linear scan by equals. onResume runs on every resume and uses this check so each view is
     * added to the layout only once.
     */
    private boolean hasChild(ViewGroup group, View child) {
        int childCount = group.getChildCount();
        boolean found = false;
        for (int i = 0; i < childCount; i++) {
            if (child.equals(group.getChildAt(i))) {
                found = true;
                break;
            }
        }
        return found;
    }

    private void loadAssets() {
        AssetManager assets = getAssets();
        GameAssets.loadUiAssets(assets, screenWidth, screenHeight, scale);
        GameAssets.loadCardAssets(this, assets, screenWidth, screenHeight,
                scale);
        Translations.loadLanguages(assets);
    }

    /**
     * The Handler is created on the calling thread; 100 ms later the ad view is made visible and a
     * fresh request is loaded, so each call starts a new load.
     */
    public void showAdDelayed() {
        Handler handler = new Handler();
        Runnable timedTask = new Runnable() {
            @Override
            public void run() {
                adView.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
        };

        handler.postDelayed(timedTask, 100);
    }

    /**
     * Shows the ad view stretched across the width and pinned to the top of its RelativeLayout
     * parent.
     */
    public void showAd() {
        adView.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams adParams = new RelativeLayout.
                LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        adView.setLayoutParams(adParams);
    }

    @Override
    public void onConfigurationChanged(Configuration conf) {
        super.onConfigurationChanged(conf);
        setContentView(gameLayout);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {

            }
        });

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int densityDpi = displayMetrics.densityDpi;
        int widthPixels = displayMetrics.widthPixels;
        screenWidth = widthPixels;
        int heightPixels = displayMetrics.heightPixels;
        screenHeight = heightPixels;
        float xdpi = displayMetrics.xdpi;
        float ydpi = displayMetrics.ydpi;
        // Diagonal in inches, from pixel size over dpi on each axis: 1280 x 800 at 160 dpi on both
        // axes gives sqrt(8^2 + 5^2), about 9.43.
        double diagonalInches = Math.sqrt((widthPixels / xdpi * (widthPixels / xdpi)) + ((heightPixels / ydpi) * (heightPixels / ydpi)));

        // Pick an effective dpi from the screen height for the common sizes.
        int dpi = densityDpi;
        // Heights that are not listed and are below 480 keep the reported densityDpi. Above 480
        // the dpi grows with height: 720 gives 340 and scale 2.125, while 480 gives 240 and scale
        // 1.5.
        if (screenHeight == 240)
            dpi = 110;
        else if (screenHeight == 320)
            dpi = 160;
        else if (screenHeight == 480)
            dpi = 240;
        else if (screenHeight > 480)
            dpi = screenHeight / 2 - 20;
        scale = dpi / 160.0F;
        // Assets are loaded with the height from before the adjustment below, so on those older
        // systems the game view gets a height 50 px smaller than the one passed to the asset
        // loaders.
        loadAssets();
        if (Build.VERSION.SDK_INT < 14) {
            if (screenHeight > 700 && diagonalInches > 6.5D)
                screenHeight -= 50;
        }

        adView = new AdView(this);
        adView.setAdSize(AdSize.i);
        adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
        adView.setBackgroundColor(0);
        // The game view receives the device densityDpi, not the adjusted dpi behind scale.
        if (game == null)
            game = new GameView(this, screenWidth, screenHeight, scale,
                    densityDpi);

        // Starts unprimed so the first reading only sets the baseline.
        sensorPrimed = false;
        sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (game != null) {
            if (gameLayout == null)
                gameLayout = new RelativeLayout(this);
            if (!hasChild(gameLayout, game))
                gameLayout.addView(game);
            if (!hasChild(gameLayout, adView)) {
                RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                gameLayout.addView(adView, adParams);
            }
            setContentView(gameLayout);
            showAdDelayed();
        }
        // Paired with the unregister in onPause so readings stop while paused. The first reading
        // after a pause is a new baseline.
        sensorPrimed = false;
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        float deltaX;
        float deltaY;
        float deltaZ;
        if (!sensorPrimed) {
            lastX = x;
            lastY = y;
            lastZ = z;
            sensorPrimed = true;
        } else {
            deltaX = Math.abs(lastX - x);
            deltaY = Math.abs(lastY - y);
            deltaZ = Math.abs(lastZ - z);
            // Changes below 2 on an axis are zeroed as noise. Example: (0, 0, 9.8) followed by (3,
            // 0, -1) gives deltaX 3 and deltaZ 10.8, which counts as a shake.
            if (deltaX < 2.0f) deltaX = 0.0f;
            if (deltaY < 2.0f) deltaY = 0.0f;

            if (deltaZ < 2.0f) deltaZ = 0.0f;

            lastX = x;
            lastY = y;
            lastZ = z;
            // A strong movement on the X and Z axes counts as a shake.
            if ((deltaX > 2.0f && deltaZ > 8.0f) && (game != null)) {
                // Only raised here; this class never resets it.
                game.gestureState = 1;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }
}
