/*
 * Shows and edits one family member's profile, chosen by the "personNo" intent extra. onCreate
 * loads the HomePerson record and the header-photo file name from FamilyManager, wires the back
 * and save buttons, then calls init, which binds the views, fills them from the record and hands
 * photo picking to HeaderPhotoCreator. Saving writes the trimmed name fields and the phone text
 * into that HomePerson object and sets isUpdate. Every exit, whether from the back icon, the save
 * button or the hardware back key, goes through backPage, which returns isUpdate and personNo to
 * the caller.
 */
package com.teltazo.android.ux.contact;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltazo.android.R;
import com.teltazo.android.app.FamilyActivity;
import com.teltazo.android.app.Utilities;
import com.teltazo.android.service.contact.FamilyManager;
import com.teltazo.cloud.vo.family.HomePerson;

import java.io.File;
import java.util.Map;

/**
 * @Description: 家庭关联人资料管理
 */
public class HomePersonCreatorActivity extends FamilyActivity {

    private TextView editDetail;
    private EditText lastName, firstName, telNo;
    private TextView role;
    private ImageView personPhoto;
    private HeaderPhotoCreator headerPhotoCreator;
    private String photoFileName;
    public PopupWindow popupWindow;
    public File uploadfile;

    private Boolean isEditMode = true;//是否可编辑
    private Boolean isUpdate = false;

    private int personNo = 1;
    private HomePerson homePerson = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_person_creator);

        // getExtras() must not be null here; if the "personNo" key is absent, Bundle.getInt yields
        // 0.
        personNo = getIntent().getExtras().getInt("personNo");
        homePerson = FamilyManager.getPersonByNo(personNo);
        photoFileName = FamilyManager.getHeaderPhotoFileName(1L, personNo);

        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPage();
            }
        });
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("成员资料");

        editDetail = (TextView) findViewById(R.id.editDetail);
        editDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The save is blocked only when both name parts trim to empty; for example, a last
                // name of "  " with a first name of "Li" still passes.
                if ("".equals(lastName.getText().toString().trim()) && "".equals(firstName.getText().toString().trim())) {
                    Utilities.showWarn(HomePersonCreatorActivity.this, "姓名不能为空");
                    return;
                }

                if ("".equals(telNo.getText().toString().trim())) {
                }
                // editPerson runs before backPage so that the result intent already carries
                // isUpdate as true.
                editPerson();
                backPage();
            }
        });

        //找回密码功能
        findViewById(R.id.person_pwd_ll).setVisibility(View.GONE);

        init();
    }

    /**
     * Branches on the isEditMode field. When it is false, the three text fields take the page
     * background and are disabled. Otherwise, tapping the photo opens the picker through editPhoto
     * and the fields get the edit-text style.
     */
    public void setEditMode(Boolean isEdit){
        if(!isEditMode){
            lastName.setBackgroundColor(getResources().getColor(R.color.pageBg));
            lastName.setEnabled(false);
            firstName.setBackgroundColor(getResources().getColor(R.color.pageBg));
            firstName.setEnabled(false);
            telNo.setBackgroundColor(getResources().getColor(R.color.pageBg));
            telNo.setEnabled(false);
        }else{
            personPhoto.setOnClickListener(editPhoto);
            lastName.setBackgroundResource(R.drawable.bg_edittext);
            lastName.setEnabled(true);
            firstName.setBackgroundResource(R.drawable.bg_edittext);
            firstName.setEnabled(true);
            telNo.setBackgroundResource(R.drawable.bg_edittext);
            telNo.setEnabled(true);
        }
    }

    /**
     * Must run after setContentView because every view is looked up by id. headerPhotoCreator is
     * built before setEditMode, so the editPhoto listener has a target.
     */
    private void init() {

        role = (TextView) findViewById(R.id.role);
        personPhoto = (ImageView) findViewById(R.id.photo);
        // CENTER_INSIDE fits the placeholder image; it switches to FIT_XY only when a stored
        // bitmap is found under "photoBitmap".
        personPhoto.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        lastName = (EditText) findViewById(R.id.lastName);
        firstName = (EditText) findViewById(R.id.firstName);
        telNo = (EditText) findViewById(R.id.telNo);

        headerPhotoCreator = new HeaderPhotoCreator(this, dm, homePerson.getHomeAcctNo(), personNo, personPhoto, photoFileName);

        Map<String, Object> photoMap = FamilyManager.getPhotoByNo(personNo);
        if (photoMap != null) {
            Bitmap photo = (Bitmap) photoMap.get("photoBitmap");
            if (photo != null) {
                personPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
                personPhoto.setImageBitmap(photo);
            }
        }
        // Runs after the view lookups above, because setEditMode dereferences those fields.
        setEditMode(isEditMode);

        if (homePerson != null) {
            role.setText(homePerson.getRoleName());
            lastName.setText(homePerson.getLastName());
            firstName.setText(homePerson.getFirstName());
            if (homePerson.getPhoneNo() != null) {
                // Prefixing with "" turns the stored phone value into display text.
                telNo.setText("" + homePerson.getPhoneNo());
            }
        }


    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on so that HeaderPhotoCreator can finish the pick started from
        // showPickDialog.
        headerPhotoCreator.onActivityResult(requestCode, resultCode, data);
    }

    public View.OnClickListener editPhoto = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            headerPhotoCreator.showPickDialog();
        }
    };

    private void editPerson() {

        homePerson.setLastName(lastName.getText().toString().trim());
        homePerson.setFirstName(firstName.getText().toString().trim());
        // Unlike the names, the phone text is stored untrimmed.
        homePerson.setPhoneNo("" + telNo.getText());

        isUpdate = true;//编辑成功
    }

    public void backPage() {
        Intent intent = new Intent();
        intent.putExtra("isUpdate", isUpdate);
        intent.putExtra("personNo", personNo);
        // The result is sent with code 2102 on every exit, with isUpdate false when nothing was
        // saved.
        setResult(2102, intent);
        finish();
    }

    /**
     * 返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Routing the back key through backPage means the caller always gets the result intent
        // rather than a plain finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPage();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
