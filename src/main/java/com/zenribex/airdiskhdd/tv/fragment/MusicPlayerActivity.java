package com.zenribex.airdiskhdd.tv.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.minolix.aodplayer.api.AodPlayer;
import com.minolix.aodplayer.impl.MediaPlayerImpl;
import com.minolix.aodplayer.util.CommonAsync;
import com.minolix.aodplayer.util.FileUtil;
import com.zenribex.airdiskhdd.tv.R;
import com.zenribex.airdiskhdd.utils.GlideApp;
import com.umeng.analytics.MobclickAgent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import me.yokeyword.fragmentation.SupportActivity;

public class MusicPlayerActivity extends SupportActivity implements View.OnKeyListener {
    @BindView(R.id.iv_music_player_header_image)
    ImageView iv_music_player_header_image;
    @BindView(R.id.iv_music_player_back)
    ImageView iv_music_player_back;
    @BindView(R.id.iv_music_player_pre)
    ImageView iv_music_player_pre;
    @BindView(R.id.iv_music_player_play)
    ImageView iv_music_player_play;
    @BindView(R.id.iv_music_player_next)
    ImageView iv_music_player_next;
    @BindView(R.id.iv_music_player_playmode)
    ImageView iv_music_player_playmode;
    @BindView(R.id.tv_music_statu)
    TextView tv_music_statu;
    @BindView(R.id.sb_music_player_prg)
    SeekBar sb_music_player_prg;
    @BindView(R.id.tv_music_player_start_time)
    TextView tv_music_player_start_time;
    @BindView(R.id.tv_music_player_end_time)
    TextView tv_music_player_end_time;
    @BindView(R.id.tv_music_player_song_name)
    TextView tv_music_player_song_name;
    @BindView(R.id.tv_music_palyer_singer_name)
    TextView tv_music_palyer_singer_name;

    private CommonAsync mCommonAsync;
    /**
     * The album art setSingerImage decoded last, the only header bitmap this screen may recycle.
     */
    private Bitmap mAlbumArt;
    /**
     * 0 means no playback listener is attached; attachPlayerListener and removePlayerListener use
     * it to register at most once.
     */
    private long mCookie = 0;
    /**
     * Replaced in updateView by the stored mode; every change is also pushed to the player and
     * saved.
     */
    private int curPlayMode = AodPlayer.MODE_SINGLE;
    /**
     * Runs the album-art decode tasks; a cached pool creates threads as they are needed.
     */
    private ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Created together with the activity, so runnables posted here run on the main thread.
     */
    private Handler mHandler = new Handler();
    /**
     * -1 until initData registers the status listener; onDestroy uses it to unregister.
     */
    private long cookie_status = -1;


    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity Context start this screen.
     */
    public static void startActivty(Context context) {
        Intent mIntent = new Intent(context, MusicPlayerActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mIntent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_music_player;
    }

    @Override
    public boolean useDefaultImmersion() {
        return false;
    }

    @Override
    public Object newP() {
        return null;
    }


    @Override
    public void initData(Bundle savedInstanceState) {
        // The current player state is shown before the listener is attached, so later callbacks
        // overwrite it. The play button then takes focus for D-pad use.
        updateView();
        attachPlayerListener();
        setListener();
        iv_music_player_play.requestFocus();
        // Make the header image square, sized by its measured height.
        ViewTreeObserver vto = iv_music_player_header_image.getViewTreeObserver();
        // Runs once: the listener removes itself and sets the width equal to the measured height.
        // For example, a measured height of 480 px gives 480×480. Returning true lets the draw go
        // ahead.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                iv_music_player_header_image.getViewTreeObserver().removeOnPreDrawListener(this);
                ViewGroup.LayoutParams params = iv_music_player_header_image.getLayoutParams();
                int height = iv_music_player_header_image.getMeasuredHeight();
                if (params != null) {
                    params.width = height;
                    params.height = height;
                    iv_music_player_header_image.setLayoutParams(params);
                }
                return true;
            }
        });
        // Finishes the screen when the player reports status 0. The AtomicBoolean lets finish()
        // run at most once, even if 0 arrives repeatedly or from several threads.
        cookie_status = AodPlayer.getInstance().addAodPlayerStatusListener(new AodPlayer.OnAodPlayerStatusListener() {
            private AtomicBoolean distinct = new AtomicBoolean(false);

            @Override
            public void status(int stutas) {
                if (stutas == 0 && distinct.compareAndSet(false, true)) {
                    finish();
                }
            }
        });
    }

    /**
     * Placeholder text and a zeroed progress bar, shown while the next or previous track loads so
     * the old title and times are not left on screen.
     */
    private void resetView() {
        tv_music_player_song_name.setText(getString(R.string.DM_airdisk_loading_music));
        tv_music_statu.setText(getString(R.string.DM_music_loading));
        tv_music_palyer_singer_name.setText("");
        sb_music_player_prg.setProgress(0);
        tv_music_player_start_time.setText("00:00");
        tv_music_player_end_time.setText("00:00");
    }

    /**
     * Does nothing if a listener is already attached.
     */
    public void attachPlayerListener() {
        if (mCookie == 0) {
            mCookie = AodPlayer.getInstance().attachListener(mMusicPlayerListener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onPageStart("Catalog_Browse_Music");

        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, "Catalog_Browse_Music");

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Catalog_Browse_Music");
        MobclickAgent.onPause(this);
    }

    /**
     * Resets the cookie to 0, so a second call does nothing and a later attach works again.
     */
    public void removePlayerListener() {
        if (mCookie != 0) {
            AodPlayer.getInstance().removeListener(mCookie);
            mCookie = 0;
        }
    }

    private void updateView() {
        AodPlayer mAodPlayer = AodPlayer.getInstance();
        if (mAodPlayer.getIsPlaying()) {
            setCtrlBtnState(MediaPlayerImpl.STATE_PLAYING);
        } else {
            setCtrlBtnState(MediaPlayerImpl.STATE_PAUSED);
        }
        String filePath = mAodPlayer.getCurPlayPath();
        if (filePath != null) {
            String fileName = getFileName(filePath);
            tv_music_player_song_name.setText(fileName);
            if (filePath.startsWith("file://")) {
                tv_music_palyer_singer_name.setText(FileUtil.getSingerNameByPath(filePath));
                setSingerImage(filePath);
            } else {
                GlideApp.with(this)
                        .load(filePath + "&THUMBNAIL=small")
                        .centerCrop()
                        .error(R.drawable.music_default)
                        .placeholder(R.drawable.music_default)
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .into(iv_music_player_header_image);
            }
        }

        // The stored mode (MODE_ORDER if nothing is stored) is applied to the icon and to the
        // player.
        setPlayMode(getPlayModeByMemory());
    }

    /**
     * "?KID" is cut before the extension is stripped, so a dot inside that suffix is never taken
     * as the extension. For example, a decoded "Song.One.mp3?KID=7" becomes "Song.One.mp3" and
     * then "Song.One".
     */
    private String getFileName(String url) {
        String filename = FileUtil.getFileNameFromPath(url);
        //解转码
        filename = FileUtil.decode(filename);
        if (filename.contains("?KID")) {
            filename = filename.substring(0, filename.indexOf("?KID"));
        }
        if (filename.contains(".")) {
            filename = filename.substring(0, filename.lastIndexOf("."));
        }
        return filename;
    }

    /**
     * Any previous CommonAsync is destroyed before the new one starts, so mCommonAsync refers only
     * to the latest decode.
     */
    private void setSingerImage(final String filePath) {
        CommonAsync.Runnable mRunnable = new CommonAsync.Runnable() {
            @Override
            public Object run() {
                // The decode is done in run, which the task executes through FULL_TASK_EXECUTOR.
                return FileUtil.createAlbumArt(getBaseContext(), filePath);
            }

            @Override
            public void stop() {

            }
        };

        CommonAsync.CommonAsyncListener mCommonAsyncListener = new CommonAsync.CommonAsyncListener() {
            @Override
            public void onError() {
            }

            @Override
            public void onResult(final Object ret) {

                // A null or non-Bitmap result is ignored, and the current image stays.
                if (ret != null && ret instanceof Bitmap) {
                    // The update is posted through mHandler, which was created with the activity,
                    // so the views are touched on the main thread. The album art decoded here
                    // before is recycled before the new one replaces it; the default art and
                    // Glide's images are shared, so they are never recycled here.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap tmp = mAlbumArt;
                            mAlbumArt = (Bitmap) ret;
                            // The isRecycled check keeps a bitmap that was already recycled from
                            // being recycled again.
                            if (tmp != null && !tmp.isRecycled()) {
                                tmp.recycle();
                            }
                            iv_music_player_header_image.setImageBitmap((Bitmap) ret);
                        }
                    });
                }
            }


            @Override
            public void onDestory() {
            }
        };

        if (mCommonAsync != null) {
            mCommonAsync.destory();
        }

        mCommonAsync = new CommonAsync(mRunnable, mCommonAsyncListener);
        mCommonAsync.executeOnExecutor(FULL_TASK_EXECUTOR);
    }


    /**
     * Example: 3,725,000 ms is 3725 s, which gives hour 1, minute 2, second 5 and "01:02:05".
     * 65,000 ms has hour 0 and gives "01:05".
     */
    private static String formatTime(int milliseconds) {
        int second = milliseconds / 1000;
        int hour = second / 60 / 60;
        int minute = second / 60 % 60;
        second = second % 60;
        if (hour == 0) {
            return String.format("%02d:%02d", minute, second);
        } else {
            return String.format("%02d:%02d:%02d", hour, minute, second);
        }
    }


    /**
     * Only PAUSED and PLAYING change the button and status text; any other state leaves them as
     * they are.
     */
    private void setCtrlBtnState(int state) {
        if (state == MediaPlayerImpl.STATE_PAUSED) {
            iv_music_player_play.setImageResource(R.drawable.sel_music_player_play1);
            tv_music_statu.setText(getString(R.string.DM_music_pausing));
        } else if (state == MediaPlayerImpl.STATE_PLAYING) {
            iv_music_player_play.setImageResource(R.drawable.sel_music_player_stop1);
            tv_music_statu.setText(getString(R.string.DM_music_playing));
        }
    }

    /**
     * With a single file in the list, next and previous restart it with seekTo(0). Play toggles
     * from the player's own state and updates the button at once. Back pops the screen, detaches
     * the listener and stops playback.
     */
    @OnClick({R.id.iv_music_player_back, R.id.iv_music_player_next, R.id.iv_music_player_play, R.id.iv_music_player_pre})
    public void onClick(View v) {
        if (v.getId() == R.id.iv_music_player_next) {
            if (AodPlayer.getInstance().getFileList().size() == 1) {
                AodPlayer.getInstance().seekTo(0);
            } else {
                resetView();
                AodPlayer.getInstance().playNext();
            }
        } else if (v.getId() == R.id.iv_music_player_pre) {
            if (AodPlayer.getInstance().getFileList().size() == 1) {
                AodPlayer.getInstance().seekTo(0);
            } else {
                resetView();
                AodPlayer.getInstance().playPre();
            }
        } else if (v.getId() == R.id.iv_music_player_play) {
            boolean bIsPlaying = AodPlayer.getInstance().getIsPlaying();
            if (bIsPlaying) {
                AodPlayer.getInstance().pause();
                setCtrlBtnState(MediaPlayerImpl.STATE_PAUSED);
            } else {
                AodPlayer.getInstance().rePlay();
                setCtrlBtnState(MediaPlayerImpl.STATE_PLAYING);
            }
        } else if (v.getId() == R.id.iv_music_player_back) {
            pop();
            removePlayerListener();
            AodPlayer.getInstance().stop();
        }
    }

    /**
     * Receives the player's playback callbacks while attached through mCookie.
     */
    private MediaPlayerImpl.MusicPlayerListener mMusicPlayerListener = new MediaPlayerImpl.MusicPlayerListener() {

        @Override
        public void onProgressChanged(String filePath, int duration, int position) {
            // A duration of 0 or less is skipped, which avoids dividing by zero. Example: position
            // 30,000 of 120,000 ms sets progress 25.
            if (duration > 0) {
                sb_music_player_prg.setProgress(position * 100 / duration);
                tv_music_player_start_time.setText(formatTime(position));
                tv_music_player_end_time.setText(formatTime(duration));
            }
        }

        @Override
        public void onPlayFileChanged(String filePath) {
            sb_music_player_prg.setProgress(0);
            tv_music_player_song_name.setText(String.format(getString(R.string.DM_music_song_name), getFileName(filePath)));
            tv_music_palyer_singer_name.setText("unknow");
            if (filePath.startsWith("file://")) {
                tv_music_palyer_singer_name.setText(FileUtil.getSingerNameByPath(filePath));
                setSingerImage(filePath);
            } else {
                GlideApp.with(getBaseContext())
                        .load(filePath + "&THUMBNAIL=small")
                        .centerCrop()
                        .error(R.drawable.music_default)
                        .placeholder(R.drawable.music_default)
                        .transition(new DrawableTransitionOptions().crossFade(new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true)))
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .into(iv_music_player_header_image);
            }
        }


        @Override
        public void onPlayStateChanged(int state) {
            setCtrlBtnState(state);
            sb_music_player_prg.setEnabled(true);
            iv_music_player_play.setEnabled(true);
        }

    };

    /**
     * SharedPreferences file and key that hold the play mode between runs.
     */
    private String PREFERENCE_NAME = "com_airdiskpro_music_dialog";
    private String KEY = "play_mode";

    private void savePlayModeToMemory(int mode) {
        SharedPreferences preferences = getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // commit() writes synchronously on the calling thread.
        preferences.edit().putInt(KEY, mode).commit();
    }

    private int getPlayModeByMemory() {
        SharedPreferences preferences = getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return preferences.getInt(KEY, AodPlayer.MODE_ORDER);
    }

    /**
     * Cycles ORDER → RANDOM → SINGLE → ORDER. An unrecognised current mode becomes SINGLE, and the
     * icon is not changed.
     */
    private void selectPlayMode() {
        int mode_set = AodPlayer.MODE_SINGLE;
        switch (curPlayMode) {
            case AodPlayer.MODE_SINGLE:
                mode_set = AodPlayer.MODE_ORDER;
                iv_music_player_playmode.setImageResource(R.drawable.sel_music_player_order);
                break;
            case AodPlayer.MODE_RANDOM:
                mode_set = AodPlayer.MODE_SINGLE;
                iv_music_player_playmode.setImageResource(R.drawable.sel_music_player_single);
                break;
            case AodPlayer.MODE_ORDER:
                mode_set = AodPlayer.MODE_RANDOM;
                iv_music_player_playmode.setImageResource(R.drawable.sel_music_player_random);
                break;
        }
        curPlayMode = mode_set;
        AodPlayer.getInstance().setPlayMode(curPlayMode);
        savePlayModeToMemory(curPlayMode);
    }

    /**
     * A mode outside the three known ones is still applied and saved, but the icon is left
     * unchanged.
     */
    private void setPlayMode(int mode) {
        switch (mode) {
            case AodPlayer.MODE_SINGLE:
                iv_music_player_playmode.setImageResource(R.drawable.sel_music_player_single);
                break;
            case AodPlayer.MODE_RANDOM:
                iv_music_player_playmode.setImageResource(R.drawable.sel_music_player_random);
                break;
            case AodPlayer.MODE_ORDER:
                iv_music_player_playmode.setImageResource(R.drawable.sel_music_player_order);
                break;
            default:
                break;
        }

        curPlayMode = mode;
        AodPlayer.getInstance().setPlayMode(curPlayMode);
        savePlayModeToMemory(curPlayMode);
    }

    /**
     * Only these four buttons get the key listener; the back button relies on onClick.
     */
    private void setListener() {
        iv_music_player_pre.setOnKeyListener(this);
        iv_music_player_play.setOnKeyListener(this);
        iv_music_player_next.setOnKeyListener(this);
        iv_music_player_playmode.setOnKeyListener(this);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean handled = false;
        int action = event.getAction();
        if (action != KeyEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.iv_music_player_back:
                    break;
                case R.id.iv_music_player_pre:
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            if (AodPlayer.getInstance().getFileList().size() == 1) {
                                AodPlayer.getInstance().seekTo(0);
                            } else {
                                resetView();
                                AodPlayer.getInstance().playPre();
                            }
                            handled = true;
                            break;
                    }
                    break;
                case R.id.iv_music_player_play:
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            boolean bIsPlaying = AodPlayer.getInstance().getIsPlaying();
                            if (bIsPlaying) {
                                AodPlayer.getInstance().pause();
                                setCtrlBtnState(MediaPlayerImpl.STATE_PAUSED);
                            } else {
                                AodPlayer.getInstance().rePlay();
                                setCtrlBtnState(MediaPlayerImpl.STATE_PLAYING);
                            }
                            handled = true;
                            break;
                    }
                    break;
                case R.id.iv_music_player_next:
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            if (AodPlayer.getInstance().getFileList().size() == 1) {
                                AodPlayer.getInstance().seekTo(0);
                            } else {
                                resetView();
                                AodPlayer.getInstance().playNext();
                            }
                            handled = true;
                            break;
                    }
                    break;
                case R.id.iv_music_player_playmode:
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            selectPlayMode();
                            handled = true;
                            break;
                    }
                    break;
            }
        }

        return handled;
    }

    /**
     * Both listeners are removed and playback is stopped before the base class tears down.
     */
    @Override
    protected void onDestroy() {
        removePlayerListener();
        AodPlayer.getInstance().stop();
        AodPlayer.getInstance().removeAodPlayerStatusListener(cookie_status);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }
}
