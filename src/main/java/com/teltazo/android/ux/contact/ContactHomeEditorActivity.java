/*
 * Shows one home account's profile in a form and sends edits to the server. It loads the account
 * for the "curHomeAcct" extra from the cloud session and fills the fields. The edit button
 * validates the region, phone and password, checks that something changed, then posts every field
 * on a background thread. The reply comes back through handleMessage with event 1000. On success
 * the account object and the local database are updated and isUpdate is set; if a new header photo
 * exists it is uploaded next, and handleUploadMessage ends the flow. Every exit goes through
 * backPage, which returns isUpdate to the caller.
 */
package com.teltazo.android.ux.contact;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltazo.android.R;
import com.teltazo.android.app.AppHelper;
import com.teltazo.android.app.FamilyActivity;
import com.teltazo.android.app.Utilities;
import com.teltazo.android.service.contact.FamilyManager;
import com.teltazo.android.service.photo.PhotoUploadListener;
import com.teltazo.android.service.photo.PhotoUploader;
import com.teltazo.android.service.photo.UploadSinglePhotoTask;
import com.teltazo.android.service.ws.HttpTask;
import com.teltazo.android.service.ws.JSONParse;
import com.teltazo.android.service.ws.URIs;
import com.teltazo.android.ux.widget.SwitchButton;
import com.teltazo.cloud.vo.family.HomeAccount;
import com.teltazo.cloud.vo.pic.HomeCloudFile;
import com.teltazo.sqlite.service.FamilyService;
import com.teltazo.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 家庭帐户资料
 */
public class ContactHomeEditorActivity extends FamilyActivity implements PhotoUploadListener {

    private TextView editDetail;//编辑家庭资料
    private EditText homeName;//家庭会话的群名称
    private EditText locName;//家庭所在地区
    private ImageView homePhoto;//家头像
    private TextView homeAcctNo;//家庭帐号
    private EditText telNo;//家电话
    private EditText homeAddr;//家路址

    private EditText homePassword;//家帐户的操作密码 6-12
    private SwitchButton enableFamilyAssistance;//是否加入家庭互助
    /**
     * setEditMode branches on this field, and nothing in this class sets it to false.
     */
    private Boolean isEditMode = true;//true:编辑   false:查看   暂时都用编辑
    /**
     * Set to true only after the server accepts the update, before any photo upload; backPage
     * hands it back to the caller.
     */
    private Boolean isUpdate = false;//传回给上层, true:有更新操作
    /**
     * Starts as the stored restricted value, which may be null. isEdited compares it with that
     * value, and editHomeAcct sends "N" when it is null.
     */
    private String tagAssistance;//加入家庭互助的标志 N:加入  Y:不加入
    private long curHomeAcct = 0;//当前家庭帐号

    /**
     * Built in handleMessage just before a header upload starts, and read again in
     * handleUploadMessage when the upload succeeds.
     */
    private HomeCloudFile cFile;
    /**
     * The same path is handed to headerPhotoCreator and read back as the file to upload, so both
     * must keep using this value.
     */
    private String photoFileName;
    public PopupWindow popupWindow;
    private FamilyService familyService;
    private HomeAccount editingHomeAcct;//编辑的家庭帐户对象
    private HeaderPhotoCreator headerPhotoCreator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.home_info_editor);
        Intent intent = getIntent();
        // The launching intent must carry extras. A missing key yields 0.
        curHomeAcct = intent.getExtras().getLong("curHomeAcct", 0);
        // The result of getHomePicCardByAcct is used without a null check, so the home must
        // already be present in the cloud session.
        editingHomeAcct = AppHelper.getCloudSession().getHomePicCardByAcct(curHomeAcct).getHomeAccount();
        this.photoFileName = FamilyManager.getHeaderPhotoFileName(curHomeAcct, 0);

        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ContactHomeEditorActivity.this.backPage();
            }
        });

        TextView title = (TextView) findViewById(R.id.title);
        title.setText("家庭资料");

        editDetail = (TextView) findViewById(R.id.editDetail);
        editDetail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The checks run in order (region, phone, password, changes), and the first
                // failure shows a warning and stops without sending anything.
                if ("".equals(locName.getText().toString().trim())) {
                    Utilities.showWarn(ContactHomeEditorActivity.this, "地区不能为空");
                    return;
                }
                if ("".equals(telNo.getText().toString().trim())) {
                    Utilities.showWarn(ContactHomeEditorActivity.this, "请输入电话号码");
                    return;
                }

                //密码: 不能为空, 且不少于6位 (与原密码相同时除外)
                if ("".equals(homePassword.getText().toString().trim())
                        || (homePassword.getText().toString().trim().length() < 6 &&
                        !homePassword.getText().toString().trim().equals(editingHomeAcct.getPassword()))
                ) {
                    Utilities.showWarn(ContactHomeEditorActivity.this, "请输入 6-12位  验证码");
                    return;
                }

                // Prevents a server request when nothing differs from the loaded account or no new
                // photo exists.
                if (!isEdited()) {
                    Utilities.showWarn(ContactHomeEditorActivity.this, "数据没有修改！");
                    return;
                }

                editHomeAcct();
            }
        });

        // init finds the views, so it must run before anything reads them, including the click
        // handler above.
        init();

        this.familyService = new FamilyService(this);

    }

    /**
     * The argument is not read. Edit mode enables the four text fields with the edit background
     * and attaches the photo click handler; view mode only disables and greys the fields.
     */
    public void setEditMode(Boolean isEdit) {

        if (!isEditMode) {//非编辑模式,禁用控件
            locName.setBackgroundColor(getResources().getColor(R.color.pageBg));
            locName.setEnabled(false);
            telNo.setBackgroundColor(getResources().getColor(R.color.pageBg));
            telNo.setEnabled(false);
            homeAddr.setBackgroundColor(getResources().getColor(R.color.pageBg));
            homeAddr.setEnabled(false);

            homePassword.setBackgroundColor(getResources().getColor(R.color.pageBg));
            homePassword.setEnabled(false);

        } else {

            homePhoto.setOnClickListener(editPhoto);

            locName.setBackgroundResource(R.drawable.bg_edittext);
            locName.setEnabled(true);
            telNo.setBackgroundResource(R.drawable.bg_edittext);
            telNo.setEnabled(true);
            homeAddr.setBackgroundResource(R.drawable.bg_edittext);
            homeAddr.setEnabled(true);

            homePassword.setBackgroundResource(R.drawable.bg_edittext);
            homePassword.setEnabled(true);
        }
    }

    /**
     * 初始化家庭资料
     */
    private void init() {
        TextView homeType = (TextView) findViewById(R.id.home_type);
        this.homeName = (EditText) findViewById(R.id.homeName);
        this.homePhoto = (ImageView) findViewById(R.id.photo);
        homePhoto.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.locName = (EditText) findViewById(R.id.locName);
        this.homeAcctNo = (TextView) findViewById(R.id.homeAcctNo);
        this.telNo = (EditText) findViewById(R.id.telNo);
        this.homeAddr = (EditText) findViewById(R.id.homeAddr);

        this.homePassword = (EditText) findViewById(R.id.homePassword);

        this.enableFamilyAssistance = (SwitchButton) findViewById(R.id.enableFamilyAssistance);

        // Must exist before onActivityResult or isEdited run, since both call it without a null
        // check.
        headerPhotoCreator = new HeaderPhotoCreator(this, dm, curHomeAcct, 0, homePhoto, photoFileName);

        // If no cached bitmap is found for index 0, the photo keeps the CENTER_INSIDE scaling set
        // above. Otherwise it switches to FIT_XY.
        Map<String, Object> photoMap = FamilyManager.getPhotoByNo(0);
        if (photoMap != null) {
            Bitmap photo = (Bitmap) photoMap.get("photoBitmap");
            if (photo != null) {
                homePhoto.setScaleType(ImageView.ScaleType.FIT_XY);
                homePhoto.setImageBitmap(photo);
            }
        }

        // Runs after every view is found, so the fields it styles are non-null.
        setEditMode(isEditMode);
        // When the account is missing, the fields stay blank and no listener is attached to the
        // switch.
        if (editingHomeAcct != null) {
            String familyName = AppHelper.getCloudSession().getFamilyName(curHomeAcct);
            homeType.setText(familyName);
            homeName.setText(editingHomeAcct.getHomeName());
            locName.setText(editingHomeAcct.getLocName());
            homeAcctNo.setText(editingHomeAcct.getHomeAcctNo() + "");
            telNo.setText(editingHomeAcct.getPhoneNo());
            homeAddr.setText(editingHomeAcct.getStreetAddress());
            homePassword.setText(editingHomeAcct.getPassword());

            tagAssistance = editingHomeAcct.getRestricted();
            // The switch is checked when restricted is null or "N". tagAssistance still keeps the
            // raw value, so a null stays null until the user toggles.
            enableFamilyAssistance.setChecked((editingHomeAcct.getRestricted() == null || editingHomeAcct.getRestricted().equals("N")) ? true : false);
            enableFamilyAssistance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checked maps to "N" and unchecked to "Y", which is the encoding sent as
                    // "restricted".
                    ContactHomeEditorActivity.this.tagAssistance = isChecked ? "N" : "Y";
                }
            });

        }

    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result so headerPhotoCreator can handle the picture the user chose.
        headerPhotoCreator.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns true at the first difference, checking the new photo first. Each text field has two
     * checks: the stored value is empty and the input is not, or the stored value is non-null and
     * differs from the trimmed input. For example, stored null with input "" is not a change, and
     * stored "Home" with input " Home " is also not a change.
     */
    private boolean isEdited() {

        if (headerPhotoCreator.isCreated()) {
            return true;
        } else if (StringUtil.isEmpty(editingHomeAcct.getHomeName()) &&
                !homeName.getText().toString().trim().isEmpty()) {
            return true;
        } else if (editingHomeAcct.getHomeName() != null &&
                !editingHomeAcct.getHomeName().equals(homeName.getText().toString().trim())) {
            return true;
        } else if (StringUtil.isEmpty(editingHomeAcct.getLocName()) &&
                !locName.getText().toString().trim().isEmpty()) {
            return true;
        } else if (editingHomeAcct.getLocName() != null &&
                !editingHomeAcct.getLocName().equals(locName.getText().toString().trim())) {
            return true;
        } else if (StringUtil.isEmpty(editingHomeAcct.getPhoneNo()) &&
                !telNo.getText().toString().trim().isEmpty()) {
            return true;
        } else if (editingHomeAcct.getPhoneNo() != null &&
                !editingHomeAcct.getPhoneNo().equals(telNo.getText().toString().trim())) {
            return true;
        } else if (StringUtil.isEmpty(editingHomeAcct.getStreetAddress()) &&
                !homeAddr.getText().toString().trim().isEmpty()) {
            return true;
        } else if (editingHomeAcct.getStreetAddress() != null &&
                !editingHomeAcct.getStreetAddress().equals(homeAddr.getText().toString().trim())) {
            return true;
        } else if (StringUtil.isEmpty(editingHomeAcct.getPassword()) &&
                !homePassword.getText().toString().trim().isEmpty()) {
            return true;
        } else if (editingHomeAcct.getPassword() != null &&
                !editingHomeAcct.getPassword().equals(homePassword.getText().toString().trim())) {
            return true;
        } else if (StringUtil.compareSting(tagAssistance, editingHomeAcct.getRestricted()) != 0) {
            return true;
        }

        return false;
    }

    /**
     * Shows the loading dialog and tags the task with event 1000 so handleMessage can recognise
     * the reply. The request runs on a new thread and does not block the UI.
     */
    private void editHomeAcct() {
        showLoadingDialogView(this, "提交中... ");
        httpTask = new HttpTask(URIs.httpsUrls + URIs.FAMILY_UPDATE_HOME, this);
        httpTask.setEvent(1000);

        ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair("homeName", homeName.getText().toString().trim()));
        param.add(new BasicNameValuePair("locName", locName.getText().toString().trim()));
        param.add(new BasicNameValuePair("phoneNo", telNo.getText().toString().trim()));
        param.add(new BasicNameValuePair("streetAddress", homeAddr.getText().toString().trim()));
        // The password goes out as typed, without trimming, which is the same value
        // updateData4Client stores locally.
        param.add(new BasicNameValuePair("password", homePassword.getText() + ""));
        // If the account is null, the account number falls back to "1".
        param.add(new BasicNameValuePair("homeAcctNo", editingHomeAcct == null ? "1" : editingHomeAcct.getHomeAcctNo() + ""));
        param.add(new BasicNameValuePair("restricted", tagAssistance == null ? "N" : tagAssistance));

        httpTask.putParamList(param);
        new Thread(httpTask).start();
    }

    /**
     * Copies the values that were just sent into the account and saves it through familyService.
     * Only called after the server accepts the update.
     */
    private void updateData4Client() {

        editingHomeAcct.setHomeName(homeName.getText().toString().trim());
        editingHomeAcct.setLocName(locName.getText().toString().trim());
        editingHomeAcct.setPhoneNo(telNo.getText().toString().trim());
        editingHomeAcct.setStreetAddress(homeAddr.getText().toString().trim());
        editingHomeAcct.setPassword(homePassword.getText() + "");
        editingHomeAcct.setRestricted(tagAssistance);
        familyService.updateHomeAccount(editingHomeAcct);

    }

    //上传头像失败时的错误信息
    private String uploadFileErrorMsg = null;

    @Override
    public void handleUploadMessage(Message msg) {
        UploadSinglePhotoTask task = (UploadSinglePhotoTask) msg.obj;
        if (task == null) {
            return;
        }
        if (msg.what != 0) {
            if (this.uploadFileErrorMsg != null) {
                this.uploadFileErrorMsg += (";" + task.getErrorMessage());
            } else {
                this.uploadFileErrorMsg = task.getErrorMessage();
            }
        } else {

            // cFile is non-null here because handleMessage sets it before starting the upload.
            editingHomeAcct.setHeaderImg(cFile.getFileNo());
            familyService.updateHeaderPhoto(cFile);
        }

        stopLoadingDialog();
        String msgResult = this.getResources().getString(R.string.editSuccess);
        if (this.uploadFileErrorMsg != null) {
            msgResult = this.uploadFileErrorMsg;
        }
        Utilities.showSuccessWithOK(this, msgResult,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ContactHomeEditorActivity.this.backPage();

                    }
                });
    }

    /**
     * 资源释放, 并且携带是否有更新的标志(isUpdate)返回给上层
     */
    public void backPage() {
        // Reached from the back arrow, the back key and every result dialog, so the caller always
        // receives result code 2111 with isUpdate.
        stopLoadingDialog();

        Intent intent = new Intent();
        intent.putExtra("isUpdate", isUpdate);
        this.setResult(2111, intent);
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so the result is set before finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPage();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void handleMessage(Message msg) {
        HttpTask task = (HttpTask) msg.obj;
        if (task == null) {
            return;
        }
        if (msg.what == 50) {
            String result = task.getResult();
            try {

                if (task.getEvent() == 1000) {
                    stopLoadingDialog();
                    // Local data and isUpdate change only when checkMessage accepts the result.
                    if (JSONParse.checkMessage(this, result)) {
                        updateData4Client();
                        isUpdate = true;

                        // With a new photo, a second loading dialog stays open until
                        // handleUploadMessage shows the final result.
                        if (headerPhotoCreator.isCreated()) {
                            //upload header
                            showLoadingDialogView(this, "提交头像... ");
                            UploadSinglePhotoTask uploadTask = new UploadSinglePhotoTask(this);
                            cFile = new HomeCloudFile();
                            cFile.setHomeAcctNo(curHomeAcct);
                            // These fixed values travel with the upload, and the file number is
                            // later stored as the account's header image.
                            cFile.setFileNo(1L);
                            cFile.setFileType(1);
                            cFile.setRefType(0);
                            cFile.setRefNo(0L);
                            uploadTask.cFile = cFile;
                            uploadTask.picFile = new File(this.photoFileName);
                            PhotoUploader.startUpload(uploadTask);
                        } else {
                            String msgResult = this.getResources().getString(R.string.editSuccess);
                            Utilities.showSuccessWithOK(this, msgResult,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ContactHomeEditorActivity.this.backPage();
                                        }
                                    });
                        }
                    }
                }
            } catch (Exception e) {
                // For event 1000 the loading dialog was already stopped before parsing, so a
                // thrown exception leaves no dialog open.
                e.printStackTrace();
            }
        } else if (msg.what == 51) {
            stopLoadingDialog();
            Utilities.showSuccessWithOK(this, "无法连接服务器, 再试一次",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ContactHomeEditorActivity.this.backPage();
                        }
                    });

        }
    }

    /**
     * 切换 头像的编辑
     */
    public View.OnClickListener editPhoto = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            headerPhotoCreator.showPickDialog();
        }
    };

}
