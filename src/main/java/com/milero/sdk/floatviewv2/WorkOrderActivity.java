/*
 * Feedback form activity. It reads the logged-in account name, lets the user pick one image
 * through the system content picker, and sends a work order on submit. An attached image is
 * uploaded first, and the address that comes back is appended to the description before the order
 * is created; without an image the order is sent straight away. The picked bitmap is kept in a
 * field between the picker result and the submit.
 */
package com.milero.sdk.floatviewv2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.milero.sdk.api.ApiHelper;
import com.milero.sdk.api.SdkApi;
import com.milero.sdk.config.ApiConfig;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.net.HttpListener;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.util.ToastUtil;

import java.io.InputStream;

/**
 * 问题反馈（客服工单）：类型、联系方式、问题描述，可附一张图片，图片先上传，地址附在描述后
 */
public class WorkOrderActivity extends Activity {
    /**
     * Request code that onActivityResult checks to recognise the picker result.
     */
    public static final int REQUEST_PICK_IMAGE = 0x31;
    /**
     * File type value passed with the image upload.
     */
    public static final int FILE_TYPE_IMAGE = 1;

    /**
     * Stays empty when no user is logged in, and the empty name is then both displayed and sent
     * with the order.
     */
    private String account = "";
    private RadioGroup typeGroup;
    private EditText contactEdit, phoneEdit, emailEdit, contentEdit;
    private ImageView imageView;
    /**
     * The last image that decoded successfully; a failed later pick keeps the previous one.
     */
    private Bitmap picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "ppa_workorder"));
        if (AccountManager.get().getUser() != null) {
            account = AccountManager.get().getUser().getUser_name();
        }
        ((TextView) view("ppa_workorder_account")).setText(
                getString(ResourceUtil.getStringId(this, "ppa_workorder_account"), account));
        typeGroup = (RadioGroup) view("ppa_workorder_types");
        contactEdit = (EditText) view("ppa_workorder_contact");
        phoneEdit = (EditText) view("ppa_workorder_phone");
        emailEdit = (EditText) view("ppa_workorder_email");
        contentEdit = (EditText) view("ppa_workorder_content");
        imageView = (ImageView) view("ppa_workorder_image");

        view("ppa_workorder_back").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        view("ppa_workorder_pick").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
            }
        });
        view("ppa_workorder_submit").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Resolves the id by name through ResourceUtil before looking the view up.
     */
    private View view(String idName) {
        return findViewById(ResourceUtil.getId(this, idName));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, a cancelled picker and results without a content URI.
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Bitmap bitmap = null;
        // Try-with-resources closes the stream even when decoding throws.
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Covers both a thrown exception and a stream that BitmapFactory could not decode, since
        // that also leaves null.
        if (bitmap == null) {
            ToastUtil.show(this, ResourceUtil.getString(this, "ppa_workorder_image_read_fail"));
            return;
        }
        picture = bitmap;
        imageView.setImageBitmap(bitmap);
        imageView.setVisibility(View.VISIBLE);
    }

    private void submit() {
        final String content = contentEdit.getText().toString().trim();
        // The content is trimmed first, so a description of only spaces counts as empty.
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show(this, ResourceUtil.getString(this, "ppa_workorder_content_empty"));
            return;
        }
        if (picture == null) {
            send(content);
            return;
        }
        // 上传的回调在网络线程，回到主线程再提交工单
        ApiHelper.uploadImage(this, ApiConfig.getUploadUrl(), picture, FILE_TYPE_IMAGE, new HttpListener() {
            @Override
            public void onSucceed(int requestId, String tag, final String url) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: the description "lag" and the uploaded address "u" are sent as
                        // "lag\nu".
                        send(content + "\n" + url);
                    }
                });
            }

            @Override
            public void onFailed(int requestId, String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(WorkOrderActivity.this,
                                ResourceUtil.getString(WorkOrderActivity.this, "ppa_workorder_upload_fail"));
                    }
                });
            }
        });
    }

    private void send(String content) {
        View checked = typeGroup.findViewById(typeGroup.getCheckedRadioButtonId());
        // The type is the checked child's 1-based position in the group, defaulting to 1; checking
        // the third button gives index 2 and type 3.
        int orderType = checked == null ? 1 : typeGroup.indexOfChild(checked) + 1;
        SdkApi.createWorkOrder(this, account, orderType, contactEdit.getText().toString().trim(),
                phoneEdit.getText().toString().trim(), emailEdit.getText().toString().trim(), content);
    }
}
