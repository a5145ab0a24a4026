/*
 * Records one voice clip from the microphone as an AMR-NB file, lets the user play or delete it,
 * and uploads it when the user pulls the scroll view down, then returns the outcome to the caller.
 * Tapping private_letter opens a full-screen popup. Pressing its touch area starts recording
 * through startVoice, and releasing it stops recording through stopVoice and shows the play row.
 * The pull gesture calls imVoiceSend, which hands an UploadSinglePhotoTask to PhotoUploader. The
 * result arrives in handleUploadMessage, and on success backStep finishes with result code 3000.
 * The methods share voicePath, isRecording, mediaRecorder and uploadTask, and the back key cancels
 * a running upload before it can leave.
 */
package com.teltazo.android.ux.im;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltazo.android.R;
import com.teltazo.android.app.AppHelper;
import com.teltazo.android.app.FamilyActivity;
import com.teltazo.android.app.Utilities;
import com.teltazo.android.service.cache.PicCache;
import com.teltazo.android.service.photo.PhotoUploadListener;
import com.teltazo.android.service.photo.PhotoUploader;
import com.teltazo.android.service.photo.UploadSinglePhotoTask;
import com.teltazo.cloud.CloudSession;
import com.teltazo.cloud.vo.family.HomeAccount;
import com.teltazo.cloud.vo.pic.HomeCloudFile;
import com.teltazo.cloud.vo.pic.HomePicCard;
import com.teltazo.util.SizeUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.io.File;

/**
 * 弹出录音，压缩成AMR格式进行发送
 */
public class ImVoiceSendActivity extends FamilyActivity implements
        View.OnClickListener, View.OnLongClickListener, PhotoUploadListener {

    /**
     * Created in startVoice and released and set to null by stopVoice, the error listener,
     * backStep or onDestroy, so it is non-null only while a recording is live.
     */
    private MediaRecorder mediaRecorder;
    /**
     * Set by startVoice and reused by playback, delete and send, so those three always act on the
     * latest recording.
     */
    private String voicePath = "";
    private TextView showTips;
    private TextView voiceSize;
    private LinearLayout playVoice;
    private ImageView voiceIcon;
    /**
     * True only between a successful start() and the next stop or recorder error; it gates
     * stopVoice and whether releasing the touch closes the popup.
     */
    private boolean isRecording;
    /**
     * Each new play replaces this preview player; onDestroy releases whatever is left.
     */
    private MediaPlayer tempMediaPlayer = null;
    /**
     * Stays null when the session has no card, which blocks sending and changes the cache
     * directory key.
     */
    private HomeAccount homeAccount;

    PullToRefreshScrollView mPullRefreshScrollView;
    ScrollView mScrollView;

    private boolean isUpload = false;//录音是否发送成功
    /**
     * Reset to empty on delete, on stopSending and on a failed upload, so the caller only receives
     * it after a success.
     */
    private String voiceMsg = "";//发送成功后返回给调用方的数据
    public PopupWindow popupWindow;
    //以下用于发送到服务器
    UploadSinglePhotoTask uploadTask = null;
    /**
     * Cleared at the start of each send; on a failure the task's message is appended after a
     * semicolon if text is already present.
     */
    private String uploadFileErrorMsg = null;
    /**
     * Kept in a field because the success branch of handleUploadMessage reads it again to build
     * voiceMsg.
     */
    private HomeCloudFile cFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the layout is inflated with it.
        setTheme(R.style.Transparent);
        setContentView(R.layout.voice_im_send);

        mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The pull gesture is the send action, so imVoiceSend must end the refresh state itself
        // with onRefreshComplete on every path it takes.
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                imVoiceSend();
            }
        });

        initLabels();
        mScrollView = mPullRefreshScrollView.getRefreshableView();
        mScrollView.setFillViewport(true);

        // Both arrow views get one twelfth of dm.heightPixels; for example, 1920 gives a height of
        // 160 px.
        LinearLayout.LayoutParams diyImageWH = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dm.heightPixels / 12);
        View private_letter = findViewById(R.id.private_letter);
        private_letter.setOnClickListener(this);

        ImageView directmessagesUp = (ImageView) findViewById(R.id.directmessages_up);
        FrameLayout directmessagesDown = (FrameLayout) findViewById(R.id.directmessages_down);
        directmessagesUp.setLayoutParams(diyImageWH);
        directmessagesDown.setLayoutParams(diyImageWH);

        // If there is no session or no card, homeAccount stays null, and startVoice then falls
        // back to the directory key "1".
        CloudSession cs = AppHelper.getCloudSession();
        if (cs != null) {
            HomePicCard myCard = cs.getMyHomePicCard();
            if (myCard != null && myCard.getHomeAccount() != null)
                homeAccount = myCard.getHomeAccount();

        }

        // Tapping the play row starts or stops playback, and a long press offers to delete the
        // clip.
        playVoice = (LinearLayout) findViewById(R.id.playVoice);
        playVoice.setOnClickListener(this);
        playVoice.setOnLongClickListener(this);
        voiceIcon = (ImageView) findViewById(R.id.voiceIcon);
        showTips = (TextView) findViewById(R.id.showTips);
        voiceSize = (TextView) findViewById(R.id.voiceSize);

    }

    private void initLabels() {
        mPullRefreshScrollView.getLoadingLayoutProxy().setPullLabel("语音...");
        mPullRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel("发送...");
        mPullRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel("发送语音");
    }

    /**
     * Builds a new full-screen popup on every call and wires its touch area so that press-and-hold
     * records and release stops.
     */
    public void voicePopWindown() {

        View popupWindow_view = getLayoutInflater().inflate(R.layout.voice_pop, null, false);
        popupWindow = new PopupWindow(findViewById(R.id.main), dm.widthPixels,
                dm.heightPixels, true);
        popupWindow.setContentView(popupWindow_view);
        popupWindow.setAnimationStyle(R.style.AnimationTop);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(popupWindow_view, Gravity.TOP, 0, 0);

        LinearLayout operateLayout = (LinearLayout) popupWindow_view.findViewById(R.id.operateLayout);
        // Back only dismisses the popup; returning false lets the key event continue.
        operateLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_BACK) {
                    popupWindow.dismiss();
                }

                return false;
            }
        });


        final TextView alert = (TextView) popupWindow_view.findViewById(R.id.alert);
        //自己定义的话筒
        final ImageView microphone = (ImageView) popupWindow_view.findViewById(R.id.microphone);
        //语音动画
        final ImageView loadingVoice = (ImageView) popupWindow_view.findViewById(R.id.loadingVoice);

        alert.setVisibility(View.VISIBLE);

        FrameLayout addVoiceView = (FrameLayout) popupWindow_view.findViewById(R.id.addVoiceView);
        // Returning true claims the gesture, so the view keeps receiving the later events of the
        // same touch after ACTION_DOWN.
        addVoiceView.setOnTouchListener(new View.OnTouchListener() {

            @SuppressWarnings("deprecation")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        microphone.setVisibility(View.VISIBLE);
                        alert.setVisibility(View.GONE);

                        loadingVoice.setImageResource(R.drawable.voicepress);
                        // 200 dp converted to pixels for the animated image, so its size is the
                        // same on any screen density.
                        int diyWHValue = Utilities.dip2px(ImVoiceSendActivity.this, 200);

                        FrameLayout.LayoutParams diyWH = new FrameLayout.LayoutParams(diyWHValue, diyWHValue);
                        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(ImVoiceSendActivity.this, R.anim.rotate);
                        loadingVoice.startAnimation(hyperspaceJumpAnimation);
                        loadingVoice.setLayoutParams(diyWH);
                        startVoice();
                        break;

                    case MotionEvent.ACTION_UP:
                        microphone.setVisibility(View.GONE);
                        alert.setVisibility(View.VISIBLE);
                        loadingVoice.setImageResource(R.drawable.voiceup);
                        int diyValue = Utilities.dip2px(ImVoiceSendActivity.this, 200);

                        FrameLayout.LayoutParams diyVoideWH = new FrameLayout.LayoutParams(diyValue, diyValue);

                        loadingVoice.setAnimation(null);
                        loadingVoice.setLayoutParams(diyVoideWH);
                        // The play row appears and the popup closes only if recording really
                        // started. stopVoice runs after this check because it clears isRecording.
                        if (isRecording) {
                            playVoice.setVisibility(View.VISIBLE);
                            popupWindow.dismiss();
                        }
                        stopVoice();
                        break;

                    default:
                        break;

                }
                return true;
            }

        });

    }

    /**
     * Needs mounted external storage and deletes any earlier temp clip first, so each recording
     * replaces the only stored clip.
     */
    public void startVoice() {
        if (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {
            // 取得音频录制存放的目录
            String path = PicCache.cvt2PathName(homeAccount == null ? "1" : ""+homeAccount.getHomeAcctNo());
            // The directory is keyed by the account number, or by "1" when no account is known.
            File cartDir = PicCache.getCartPath(path);


            // A fixed file name means only one clip is kept per directory.
            voicePath = cartDir.getPath() + "/tempImVoice.amr";
            File file = new File(voicePath);
            if (file.exists()) {
                file.delete();
            }

            try {
                mediaRecorder = new MediaRecorder();
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                mediaRecorder.setOutputFile(file.getAbsolutePath());

                // On a recorder error, stop() can throw, so the throw is caught; the recorder is
                // then released and the flag cleared so that stopVoice does nothing later.
                mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                    @Override
                    public void onError(MediaRecorder mr, int what, int extra) {
                        try {
                            mediaRecorder.stop();
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                        mediaRecorder.release();
                        mediaRecorder = null;
                        isRecording = false;
                        Toast.makeText(ImVoiceSendActivity.this,
                                "录音发生错误", Toast.LENGTH_LONG).show();
                    }
                });

                // prepare must follow all the setters and come before start. Any failure goes to
                // the catch, which releases the half-built recorder.
                mediaRecorder.prepare();
                mediaRecorder.start();
                isRecording = true;
                showTips.setText("录音 ... ");
                voiceSize.setText("0 K");

            } catch (Exception e) {
                if (mediaRecorder != null) {
                    mediaRecorder.release();
                    mediaRecorder = null;
                }
                Toast.makeText(this, "录音发生错误", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }

        } else {
            Toast.makeText(getApplicationContext(), R.string.sureSDCard, Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Does nothing unless recording. MediaRecorder.stop throws a RuntimeException when no valid
     * audio was captured, so the throw is caught and release still runs.
     */
    protected void stopVoice() {
        if (isRecording) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mediaRecorder.release();
            mediaRecorder = null;
            isRecording = false;
            Toast.makeText(this, "下拉发送", Toast.LENGTH_LONG).show();
            showTips.setText("点击可重录");
            // The size stays 0 when the file is missing, and SizeUtil formats whatever length was
            // found.
            long fileSize = 0L;
            File file = new File(voicePath);
            if (file.exists()) {
                fileSize = file.length();
            }
            voiceSize.setText(SizeUtil.getSize(fileSize));
        }

    }

    /**
     * Works as a toggle: a playing clip is stopped and released and the idle visuals come back;
     * otherwise any finished player is released and a new one plays voicePath.
     */
    public void playVoice() {
        playVoice.setBackgroundResource(R.drawable.table_green_bg);
        voiceIcon.setImageResource(R.drawable.play_voice);
        if (tempMediaPlayer != null && tempMediaPlayer.isPlaying()) {
            tempMediaPlayer.stop();
            tempMediaPlayer.release();
            voiceIcon.setImageResource(R.drawable.voiceicon);
            playVoice.setBackgroundResource(R.drawable.table_bg);
            tempMediaPlayer = null;

        } else {
            if (tempMediaPlayer != null) {
                tempMediaPlayer.release();
            }
            tempMediaPlayer = new MediaPlayer();
            try {
                tempMediaPlayer.setDataSource(voicePath);
                tempMediaPlayer.prepare(); // 准备
                tempMediaPlayer.start(); // 开始或恢复播放

                // When playback completes only the visuals reset; the player stays referenced
                // until the next tap or onDestroy releases it.
                tempMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        voiceIcon.setImageResource(R.drawable.voiceicon);
                        playVoice.setBackgroundResource(R.drawable.table_bg);

                    }
                });

            } catch (Exception e) {
                // If the data source or prepare fails, the new player is released and the row goes
                // back to idle.
                e.printStackTrace();
                Toast.makeText(this, "播放失败", Toast.LENGTH_LONG).show();
                tempMediaPlayer.release();
                voiceIcon.setImageResource(R.drawable.voiceicon);
                playVoice.setBackgroundResource(R.drawable.table_bg);
                tempMediaPlayer = null;
            }

        }
    }

    @Override
    public boolean onLongClick(View v) {
        // The long press asks for confirmation, and on confirm the row is hidden, the file deleted
        // and the send result reset.
        switch (v.getId()) {
            case R.id.playVoice:
                Utilities.dialog(this, getResources().getString(R.string.deleteVoice), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        playVoice.setVisibility(View.GONE);
                        File file = new File(voicePath);
                        if (file.exists())
                            file.delete();

                        isUpload = false;
                        voiceMsg = "";
                        voiceSize.setText("0 K");
                    }
                }, null);

                break;
        }


        // Returning true consumes the long press, so onClick does not also fire.
        return true;
    }

    @Override
    protected void onDestroy() {
        // Frees the microphone and the player when the activity goes away; stop() may throw here
        // for the same reason as in stopVoice.
        if (isRecording && mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mediaRecorder.release();
            mediaRecorder = null;

        }
        if (tempMediaPlayer != null) {
            tempMediaPlayer.release();
            tempMediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {


        switch (v.getId()) {

            case R.id.playVoice:
                // The playing visuals are set before playVoice, which sets them again and reverts
                // them if this tap stops playback.
                voiceIcon.setImageResource(R.drawable.play_voice);
                playVoice.setBackgroundResource(R.drawable.table_green_bg);

                playVoice();
                break;

            case R.id.private_letter:
                voicePopWindown();
                break;
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // While an upload is running, the first back press only cancels it, and a later press
        // leaves through backStep. Returning true stops the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(uploadTask != null) {
                stopSending();
            } else {
                backStep();
            }
            return true;
        } else
            return super.onKeyDown(keyCode, event);

    }

    //返回上一页，并带回发送结果
    public void backStep() {
        // Stops any live recording, and cancels and detaches a running upload so a late result
        // does not reach the finished activity, then returns isUpload and voiceMsg with code 3000.
        if (isRecording) {
            mediaRecorder.stop();
            mediaRecorder.release();
            mediaRecorder = null;
            isRecording = false;
        }
        if(uploadTask != null) { //关闭任务
            uploadTask.cancel();
            uploadTask.setPhotoUploadListener(null);
        }

        Intent intent = new Intent();
        intent.putExtra("isUpload", isUpload);
        intent.putExtra("voiceMsg", voiceMsg);
        setResult(3000, intent);
        this.finish();
    }

    //停止上传！！！
    private void stopSending() {
        // The listener is detached so a cancelled task's message is ignored. Clearing uploadTask
        // makes the next back press leave the screen.
        if(uploadTask != null) {
            uploadTask.cancel();
            uploadTask.setPhotoUploadListener(null);
        }
        mPullRefreshScrollView.onRefreshComplete();
        uploadTask = null;
        showTips.setText("点击可重录");
        //重置发送结果
        isUpload = false;
        voiceMsg = "";
    }


    //发送录音到服务
    private void imVoiceSend() {
        // A file shorter than 10 bytes counts as no recording; a missing file gives size 0 and
        // ends the pull with a toast.
        long fileSize = 0;
        File file = new File(voicePath);
        if (file.exists()) {
            fileSize = file.length();
        }
        if (fileSize < 10) {
            mPullRefreshScrollView.onRefreshComplete();
            Toast.makeText(this, "没有录音！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Without an account the file cannot be tagged with an owner, so sending is refused and
        // the pull is ended.
        if (homeAccount == null) {
            mPullRefreshScrollView.onRefreshComplete();
            Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
            return;
        }
        uploadFileErrorMsg = null;
        uploadTask = new UploadSinglePhotoTask(this);
        // The fields get fixed values before upload, and the same object is later read back for
        // the result string.
        cFile = new HomeCloudFile();
        cFile.setHomeAcctNo(homeAccount.getHomeAcctNo());
        cFile.setFileNo(1L);
        cFile.setFileType(3); //聊天语音
        cFile.setRefType(1);
        cFile.setRefNo(0L);
        uploadTask.cFile = cFile;
        uploadTask.picFile = new File(voicePath);
        // The upload runs through PhotoUploader, and its result comes back to this listener in
        // handleUploadMessage.
        PhotoUploader.startUpload(uploadTask);
        showTips.setText("轻触回退键  取消发送");
    }

    @Override
    public void handleUploadMessage(Message msg) {

        // The pull spinner ends and uploadTask is cleared before any checks, so the back key
        // leaves normally whatever the result.
        mPullRefreshScrollView.onRefreshComplete(); //finish sending
        uploadTask = null;

        UploadSinglePhotoTask task = (UploadSinglePhotoTask) msg.obj;
        if(task == null)
            return;

        // A cancelled task leaves isUpload and voiceMsg as stopSending reset them.
        if(task.isCancel()) //if cancel then stop here
            return;

        // A non-zero msg.what means failure: the error is shown and the clip is kept, so the user
        // can pull again.
        if (msg.what != 0) {
            if (uploadFileErrorMsg != null)
                uploadFileErrorMsg = uploadFileErrorMsg + ";" + task.getErrorMessage();
            else
                uploadFileErrorMsg = task.getErrorMessage();
            isUpload = false;
            voiceMsg = "";
            Utilities.showErr(this, uploadFileErrorMsg);
            showTips.setText("点击可重录");
        } else {
            isUpload = true;
            // If, for example, cFile holds account 42 and file number 7, voiceMsg becomes "42/7",
            // and backStep returns it at once.
            voiceMsg = cFile.getHomeAcctNo() + "/" + cFile.getFileNo();
            backStep();
        }
    }

}
