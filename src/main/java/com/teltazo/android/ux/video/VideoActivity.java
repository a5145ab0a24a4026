/*
 * Records a portrait MP4 clip from the camera and microphone into the home account's cart folder
 * and hands its path back to the caller as an activity result. onCreate reads the home account
 * from the cloud session and wires up the views. The record button toggles between start(), which
 * opens the camera and configures and starts a MediaRecorder, and stop(), which ends the recording
 * and releases both. isRecording and recordSuccess are the shared state: backPage() stops any
 * running recording, then returns videoPath only when recordSuccess is set, and otherwise deletes
 * the file and returns an empty path.
 */
package com.teltazo.android.ux.video;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltazo.android.R;
import com.teltazo.android.app.AppHelper;
import com.teltazo.android.app.FamilyActivity;
import com.teltazo.android.service.cache.PicCache;
import com.teltazo.cloud.CloudSession;
import com.teltazo.cloud.vo.family.HomeAccount;
import com.teltazo.cloud.vo.pic.HomePicCard;

import java.io.File;

public class VideoActivity extends FamilyActivity {
    private MediaRecorder mediaRecorder;//MediaRecorder录制器对象
    private SurfaceView sv_view;//显示控件对象
    private Button btn_Video;//开始录制按钮
    private Camera mCamera;//相机对象
    private boolean isRecording = false;//录制状态 ,默认false
    /**
     * Reset to false at each start() and set to true only after a clean stop; backPage() uses it
     * to choose between returning the file and deleting it.
     */
    private boolean recordSuccess = false;
    /**
     * Absolute path of tempVideo.mp4 in the cart folder, assigned in start(); it stays empty until
     * a recording has been started.
     */
    private String videoPath = "";
    /**
     * Stays null when there is no session or card; start() then uses "1" as the folder key.
     */
    HomeAccount homeAccount;
    private ImageView voideImage;


    /**
     * 20000 ms gives a 20-second cap, passed to setMaxDuration.
     */
    private int MAX_DURATION_MS = 20000;// 录制的最长时间(毫秒)
    /**
     * 1024 * 1024 = 1,048,576 bytes, so the recorder's limit is whichever of about 1 MB or 20 s is
     * reached first.
     */
    private long MAX_FILESIZE_BYTES = 1024 * 1024;// 最大文件大小(byte)

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_record);
        //取出home账户
        CloudSession cs = AppHelper.getCloudSession();
        if (cs != null) {
            HomePicCard myCard = cs.getMyHomePicCard();
            if (myCard != null && myCard.getHomeAccount() != null)
                homeAccount = myCard.getHomeAccount();
        }
        // Both the back arrow and the submit text go through backPage(), so leaving by either one
        // applies the same result and file cleanup rules.
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                backPage();
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("视频录制");
        TextView submit = (TextView) findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                backPage();
            }
        });

        voideImage = (ImageView) findViewById(R.id.voideImage);
        btn_Video = (Button) findViewById(R.id.btn_Video);
        sv_view = (SurfaceView) findViewById(R.id.sv_view);

        // The button shows the start drawable while idle and the over drawable while recording.
        btn_Video.setBackgroundResource(R.drawable.start);
        btn_Video.setOnClickListener(click);//开始录制的监听事件

        //初始化SurfaceView
        sv_view.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); // 这是视频录制，而不是直接显示视频

    }

    /**
     * Makes sure the fcp/video folder under external storage exists; mkdirs also creates any
     * missing parents, and its result is not checked.
     */
    public void createSDCardDir() {
        File log = Environment.getExternalStorageDirectory();
        String createPath = log.getPath() + "/fcp/video";
        File path1 = new File(createPath);
        if (!path1.exists()) {
            path1.mkdirs();
        }
    }

    @SuppressLint("NewApi")
    protected void start() {
        // 开始录制方法
        try {
            // When external storage is not mounted, nothing is recorded and no state changes.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                /*
                 * 1.创建MediaRecorder对象 2.创建Camera对象 3.解锁相机 4.配置MediaRecorder对象
                 * 5.配置输出设置 6.设置视频预览源
				 */
                String path = PicCache.cvt2PathName(homeAccount == null ? "1"
                        : "" + homeAccount.getHomeAcctNo());
                // The file name is fixed, so each recording for the same account replaces the
                // previous one; any existing tempVideo.mp4 is deleted first.
                File cartDir = PicCache.getCartPath(path);
                videoPath = cartDir.getPath() + "/tempVideo.mp4";
                File file = new File(videoPath);

                if (file.exists())
                    file.delete();
                recordSuccess = false;

                // 1.创建MediaRecorder对象
                mediaRecorder = new MediaRecorder();

                mediaRecorder.reset();
                // 2.创建Camera对象
                mCamera = Camera.open();
                // ***设置方向
                Camera.Parameters parameters = mCamera.getParameters();
                // The preview is rotated 90 degrees for portrait use, and setOrientationHint(90)
                // below tags the output so players rotate it the same way.
                parameters.set("orientation", "portrait");
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                mCamera.setDisplayOrientation(90);// 角度
                // 3.解锁相机
                mCamera.unlock();
                // 4.配置MediaRecorder对象
                mediaRecorder.setCamera(mCamera);
                // Unlocking the camera above is what lets the recorder take it over. The
                // MediaRecorder state machine needs the sources set before setOutputFormat and the
                // encoders after it; reordering these calls makes the setters throw
                // IllegalStateException.
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 从麦克采集音频信息
                mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);// 从相机采集视频
                mediaRecorder
                        .setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);// 设置文件的格式
                mediaRecorder
                        .setAudioEncoder(MediaRecorder.AudioEncoder.AAC);// 设置音频的编码格式
                mediaRecorder.setOrientationHint(90); // 视频翻转90度，能够正常播放
                mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);// 设置视频的编码格式
                // 5.配置输出设置
                mediaRecorder.setOutputFile(file.getAbsolutePath());

                // 6.设置视频预览源

                Surface mSurface = sv_view.getHolder().getSurface();


                // Preview frames are drawn on the push-buffer surface set up in onCreate.
                mediaRecorder.setPreviewDisplay(mSurface);


                mediaRecorder.setMaxDuration(MAX_DURATION_MS);
                mediaRecorder.setMaxFileSize(MAX_FILESIZE_BYTES);

                mediaRecorder
                        .setOnErrorListener(new MediaRecorder.OnErrorListener() {

                            // On a recorder error the recording is abandoned: the recorder and
                            // camera are released and isRecording is cleared, while recordSuccess
                            // stays false, so backPage() will delete the file.
                            public void onError(MediaRecorder mr, int what,
                                                int extra) {

                                if (mediaRecorder != null) {
                                    // stop() can throw RuntimeException here; it is caught so that
                                    // the release below still runs.
                                    try {
                                        mediaRecorder.stop();
                                    } catch (RuntimeException e) {
                                        e.printStackTrace();
                                    }
                                }
                                releaseRecorderAndCamera();
                                isRecording = false;
                                Toast.makeText(VideoActivity.this, "录制出错",
                                        Toast.LENGTH_SHORT).show();

                            }
                        });

                // 7.准备
                mediaRecorder.prepare();
                // 8.开始
                mediaRecorder.start();
                isRecording = true;
                Toast.makeText(this, "开始录像", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any failure, such as a busy camera or prepare() failing, is printed, the recorder and
            // camera are released, and isRecording remains false.
            e.printStackTrace();
            releaseRecorderAndCamera();
        }

    }

    private View.OnClickListener click = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_Video) {
                if (!isRecording) {
                    // voideImage is hidden so the camera preview can be seen.
                    voideImage.setVisibility(View.GONE);
                    // 未录制
                    start();
                    // start() reports failure only through isRecording, so the drawable is chosen
                    // from it: over after a successful start, or start again if it failed.
                    btn_Video.setBackgroundResource(isRecording ? R.drawable.over : R.drawable.start);
                } else {
                    // 已录制
                    stop();
                    btn_Video.setBackgroundResource(R.drawable.start);
                }
            }
        }
    };

    // 停止录制
    private void stop() {
        try {
            // recordSuccess becomes true only here, so only a recording that is ended through stop()
            // counts as a result for backPage().
            if (isRecording) {
                // stopped starts as true, so if the recorder is already null the recording still
                // counts as successful.
                boolean stopped = true;
                if (mediaRecorder != null) {
                    try {
                        // MediaRecorder.stop throws RuntimeException when no valid data was
                        // recorded, for example when stop follows start almost at once; the clip
                        // is then marked as failed.
                        mediaRecorder.stop();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        stopped = false;
                    }
                }
                // Releasing sets both fields to null, so the next start() opens a fresh camera and
                // recorder.
                releaseRecorderAndCamera();
                isRecording = false;
                recordSuccess = stopped;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Because of the null checks, calls after the first do nothing, and neither released object
     * can be reused.
     */
    private void releaseRecorderAndCamera() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    // 释放资源
    @Override
    protected void onDestroy() {
        // Stopping here releases the camera when the activity is destroyed mid-recording; no
        // result is sent on this path.
        if (isRecording) {
            stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is consumed and routed to backPage(), which finishes the activity itself.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPage();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public void backPage() {
        if (isRecording) {
            stop();
        }
        // Both branches use result code 1000, so the caller can tell success from failure only by
        // whether the videoPath extra is empty.
        if (recordSuccess) {
            Intent intent = new Intent();
            intent.putExtra("videoPath", videoPath);
            setResult(1000, intent);
            finish();
        } else {
            // A clip that was not stopped cleanly, because of an error, a failed stop or no stop
            // at all, is removed from the cart folder.
            File file = new File(videoPath);
            if (file.exists())
                file.delete();
            Intent intent = new Intent();
            intent.putExtra("videoPath", "");
            setResult(1000, intent);
            finish();
        }
    }

}
