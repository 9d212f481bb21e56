/*
 * Shows a message dialog that can't be cancelled and whose content is HTML. Links in it become
 * LinkSpan taps, and img tags are loaded asynchronously through Universal Image Loader. setSpanned
 * parses the HTML with UrlImageGetter, swaps each URLSpan for a LinkSpan and keeps the last link
 * URL in jumpUrl, which the OK button then opens. A link tap and an OK tap with a link both send a
 * heartbeat with code 1005, the message id and an array of type and raw content before starting an
 * ACTION_VIEW intent. Loaded images are drawn through ScaledBitmapDrawable at 100 by 100 dp.
 */
package com.milero.sdk.view.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.milero.sdk.api.SdkApi;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.ui.SdkBaseDialog;
import com.milero.sdk.util.LogUtil;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.util.Utils;
import com.milero.sdk.util.ViewUtil;

public class MsgDialog extends SdkBaseDialog {
    public static final int PAY = 1;
    public static final int INVALID_TIME = 2;
    public TextView titleTextView, contentTextView;
    public Button okButton;
    /**
     * Stays empty until setSpanned finds a link. With several links the last one is kept, so links
     * a then b leave b here.
     */
    public String jumpUrl = "";

    public MsgDialog(final Context context, String title, final String content, final boolean isPay, String confirm, final String msgId, final String msgType) {
        super(context, ResourceUtil.getStyleId(context, "ppa_waite_dialog"));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        // Back and outside taps can't close it. Only the OK button does, and only when isPay is
        // false.
        setCancelable(false);
        View v = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "ppa_msg_dialog"), null);
        setContentView(v);
        titleTextView = (TextView) v.findViewById(ResourceUtil.getId(context, "title"));
        contentTextView = (TextView) v.findViewById(ResourceUtil.getId(context, "content"));
        okButton = (Button) v.findViewById(ResourceUtil.getId(context, "ok"));
        okButton.setText(confirm);

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no link in the content the button sends no heartbeat and opens nothing; it
                // only closes the dialog for non-pay messages.
                if(!TextUtils.isEmpty(jumpUrl))
                {
                    SdkApi.sendNewHeartbeat(SdkCore.get().getApp(),1005,msgId,new String[]{msgType,content});
                    // A failure to start the activity, such as no app that handles the URL, is
                    // caught and printed, so the click handler still reaches the cancel step.
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW",Uri.parse(jumpUrl));
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // For pay messages the dialog is left showing, and nothing in this class closes
                // it.
                if (!isPay) {
                    cancel();
                }
            }
        });

        titleTextView.setText(title);
        setSpanned(context,contentTextView, content,msgId,msgType);
    }
    public void setSpanned(Context context, TextView tv, String html, String msgId, String msgType) {
        SpannableStringBuilder stringBuilder;
        // Parsing calls the image getter once per img tag. Each call gets back a placeholder
        // drawable that is filled in later.
        Spanned spanned = Html.fromHtml(html, new UrlImageGetter(context, tv), null);
        stringBuilder = new SpannableStringBuilder(spanned);
        // Each replacement reuses the start and end of the span it replaces, so the positions of
        // the other spans in the builder stay valid during the loop.
        URLSpan[] urlSpans = stringBuilder.getSpans(0, spanned.length(), URLSpan.class);
        for (URLSpan urlSpan : urlSpans) {
            int start = stringBuilder.getSpanStart(urlSpan);
            int end = stringBuilder.getSpanEnd(urlSpan);
            jumpUrl = urlSpan.getURL();
            LinkSpan linkSpan = new LinkSpan(context,urlSpan.getURL(),msgId, msgType, html);
            // the LinkSpan takes the URLSpan's place, or a tap would go to the URLSpan first
            stringBuilder.removeSpan(urlSpan);
            stringBuilder.setSpan(linkSpan,start, end,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        tv.setText(stringBuilder);
        // LinkMovementMethod is needed for taps to reach ClickableSpan.onClick.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * Reports the tap with a heartbeat and opens its URL. content holds the whole source HTML,
     * which is sent with the heartbeat.
     */
    public static class LinkSpan extends ClickableSpan {

        public Context context;
        public String url;
        public String msgId,msgType,content;

        public LinkSpan(Context context, String url,String msgId,String msgType,String content) {
            this.url = url;
            this.msgId = msgId;
            this.msgType = msgType;
            this.content = content;
            this.context = context;
        }

        @Override
        public void onClick(View widget) {
            LogUtil.e("open:"+url);
            SdkApi.sendNewHeartbeat(SdkCore.get().getApp(),1005,msgId,new String[]{msgType,content});
            try {
                Intent intent = new Intent("android.intent.action.VIEW",Uri.parse(url));
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Returns an empty ScaledBitmapDrawable at once and fills it when ImageLoader delivers the
     * bitmap.
     */
    public static class UrlImageGetter implements Html.ImageGetter {

        public Bitmap bitmap;

        public TextView textView;

        public UrlImageGetter(Context context, TextView target) {
            this.textView = target;
        }

        @Override
        public Drawable getDrawable(String source) {
            final ScaledBitmapDrawable drawable = new ScaledBitmapDrawable(textView);
            ImageLoader.getInstance().loadImage(source, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The bounds become 100 by 100 dp only once the bitmap arrives. Until then
                    // they stay empty, so the placeholder takes no space.
                    drawable.bitmap = loadedImage;
                    bitmap = loadedImage;
                    drawable.setBounds(0, 0, ViewUtil.dpToPx(100, textView), ViewUtil.dpToPx(100, textView));
                    textView.invalidate();
                    // Setting the same text again makes the TextView lay out its spans anew so the
                    // new bounds take effect; invalidate only redraws.
                    textView.setText(textView.getText());
                }
            });

            return drawable;
        }
    }

    /**
     * Draws its own bitmap field, not the BitmapDrawable's bitmap, scaled to 100 by 100 dp, and
     * draws nothing while the field is null.
     */
    public static class ScaledBitmapDrawable extends BitmapDrawable {

        public View view;

        public Bitmap bitmap;

        public ScaledBitmapDrawable(TextView view) {
            this.view = view;
        }

        @Override
        public void draw(Canvas canvas) {
            if (bitmap != null) {
                // The scaled result replaces the field, so each draw scales the previous result
                // rather than the loaded image.
                bitmap = Utils.scaleBitmap(bitmap, ViewUtil.dpToPx(100, view), ViewUtil.dpToPx(100, view));
                canvas.drawBitmap(bitmap, 0, 0, getPaint());
            }
        }
    }
}
